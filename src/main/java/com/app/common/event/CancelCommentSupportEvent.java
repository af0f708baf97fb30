package com.app.common.event;

import com.app.common.model.Comment;

/**
 * Class name : CancelCommentSupportEvent.java <br>
 * Description : 取消评论的赞/踩，comment 为更新后的评论 <br>
 */
public class CancelCommentSupportEvent {

    /**
     * CancelCommentSupport posts this with comment null on every failure, so check isSuccess
     * first.
     */
    public CancelCommentSupportEvent(boolean success, Comment comment) {
        this.isSuccess = success;
        this.comment = comment;
    }

    public boolean isSuccess;

    public Comment comment;
}
