/*
 * Event object telling subscribers whether fetching a comment list succeeded, with the comments
 * received; both public fields are set by the constructor.
 */
package com.app.common.event;

import com.app.common.model.Comment;

import java.util.ArrayList;

/**
 * Class name : GetCommentListEvent.java <br>
 * Description : 取评论列表的结果 <br>
 */
public class GetCommentListEvent {

    public GetCommentListEvent(boolean success, ArrayList<Comment> commentList) {
        this.isSuccess = success;
        this.commentList = commentList;
    }

    public boolean isSuccess;

    public ArrayList<Comment> commentList;
}
