package com.app.common.event;

/**
 * Class name : ReportBoluoEvent.java <br>
 * Description : 举报菠萝的结果 <br>
 */
public class ReportBoluoEvent {

    /**
     * This event has no id, so a subscriber cannot tell which report the result is for.
     */
    public ReportBoluoEvent(boolean success) {
        this.isSuccess = success;
    }

    public boolean isSuccess;
}
