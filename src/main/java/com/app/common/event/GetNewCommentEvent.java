package com.app.common.event;

/**
 * Class name : GetNewCommentEvent.java <br>
 * Description : 新评论数，没有新评论时 newComments 为 null <br>
 */
public class GetNewCommentEvent {

    /**
     * The count arrives as text, so check it for null before parsing or showing it.
     */
    public GetNewCommentEvent(boolean success, String newComments) {
        this.isSuccess = success;
        this.newComments = newComments;
    }

    public boolean isSuccess;

    public String newComments;
}
