package com.app.common.event;

/**
 * Class name : DeleteOwnCommentEvent.java <br>
 * Description : 删除自己的评论的结果 <br>
 */
public class DeleteOwnCommentEvent {

    /**
     * commentId tells subscribers which comment this result is for.
     */
    public DeleteOwnCommentEvent(boolean success, String commentId) {
        this.isSuccess = success;
        this.commentId = commentId;
    }

    public boolean isSuccess;

    public String commentId;
}
