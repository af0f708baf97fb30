/*
 * Event object telling subscribers whether fetching the user's messages succeeded, with the
 * messages received; both public fields are set by the constructor.
 */
package com.app.common.event;

import com.app.common.model.Message;

import java.util.ArrayList;

/**
 * Class name : GetUserMessageEvent.java <br>
 * Description : 取用户消息列表的结果 <br>
 */
public class GetUserMessageEvent {

    public GetUserMessageEvent(boolean success, ArrayList<Message> messageList) {
        this.isSuccess = success;
        this.messageList = messageList;
    }

    public boolean isSuccess;

    public ArrayList<Message> messageList;
}
