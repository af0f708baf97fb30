package com.app.common.event;

/**
 * Class name : DeleteOwnBoluoEvent.java <br>
 * Description : 删除自己的菠萝的结果 <br>
 */
public class DeleteOwnBoluoEvent {

    /**
     * boluoId tells subscribers which item this result is for.
     */
    public DeleteOwnBoluoEvent(boolean success, String boluoId) {
        this.isSuccess = success;
        this.boluoId = boluoId;
    }

    public boolean isSuccess;

    public String boluoId;
}
