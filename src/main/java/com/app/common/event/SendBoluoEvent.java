package com.app.common.event;

/**
 * Class name : SendBoluoEvent.java <br>
 * Description : 发布菠萝的结果 <br>
 */
public class SendBoluoEvent {

    /**
     * This event carries only the outcome, and the sent item does not come back with it.
     */
    public SendBoluoEvent(boolean success) {
        this.isSuccess = success;
    }

    public boolean isSuccess;
}
