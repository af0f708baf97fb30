/*
 * Event object telling subscribers whether fetching the user's own comments succeeded, with the
 * comments received; both public fields are set by the constructor.
 */
package com.app.common.event;

import com.app.common.model.Comment;

import java.util.ArrayList;

/**
 * Class name : GetOwnCommentEvent.java <br>
 * Description : 取自己的评论列表的结果 <br>
 */
public class GetOwnCommentEvent {

    public GetOwnCommentEvent(boolean success, ArrayList<Comment> commentList) {
        this.isSuccess = success;
        this.commentList = commentList;
    }

    public boolean isSuccess;

    public ArrayList<Comment> commentList;
}
