package com.app.common.event;

/**
 * Class name : SendCommentEvent.java <br>
 * Description : 发送评论的结果 <br>
 */
public class SendCommentEvent {

    /**
     * This event carries only the outcome, and no comment data comes back with it.
     */
    public SendCommentEvent(boolean success) {
        this.isSuccess = success;
    }

    public boolean isSuccess;
}
