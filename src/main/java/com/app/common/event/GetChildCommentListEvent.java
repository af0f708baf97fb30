/*
 * Sets only the success flag; commentId and childComments stay null until assigned after
 * construction.
 */
package com.app.common.event;

import com.app.common.model.ChildComment;

import java.util.ArrayList;

public class GetChildCommentListEvent {

    public GetChildCommentListEvent(boolean success) {
        this.isSuccess = success;
    }

    public boolean isSuccess;

    public String commentId;

    public ArrayList<ChildComment> childComments;
}
