/*
 * Event object reporting a vote on one comment: whether it succeeded, which comment, whether the
 * vote was good or not, and the comment's new support count.
 */
package com.app.common.event;

/**
 * Class name : SupportCommentFinishEvent.java <br>
 * Description : 赞/踩一条评论的结果，supportCount 为评论新的赞数 <br>
 */
public class SupportCommentFinishEvent {

    public SupportCommentFinishEvent(boolean success, String commentId, boolean isGood, int supportCount) {
        this.isSuccess = success;
        this.commentId = commentId;
        this.isGood = isGood;
        this.supportCount = supportCount;
    }

    public boolean isSuccess;

    public String commentId;

    public boolean isGood;

    public int supportCount;
}
