/*
 * Event object carrying whether loading the user's info succeeded and the UserInfo received, both
 * set by the constructor.
 */
package com.app.common.event;

import com.app.common.model.UserInfo;

/**
 * Class name : GetUserInfoFinishEvent.java <br>
 * Description : 取用户信息的结果 <br>
 */
public class GetUserInfoFinishEvent {

    public GetUserInfoFinishEvent(boolean success, UserInfo userInfo) {
        this.isSuccess = success;
        this.userInfo = userInfo;
    }

    public boolean isSuccess;

    public UserInfo userInfo;
}
