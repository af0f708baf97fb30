package com.app.common.event;

import com.app.common.model.AppInfo;

/**
 * Class name : CheckUpdateEvent.java <br>
 * Description : 检查更新的结果，有新版本时 appInfo 为新版本信息 <br>
 */
public class CheckUpdateEvent {

    /**
     * CheckUpdate posts appInfo as null whenever isSuccess is false.
     */
    public CheckUpdateEvent(boolean success, AppInfo appInfo) {
        this.isSuccess = success;
        this.appInfo = appInfo;
    }

    public boolean isSuccess;

    public AppInfo appInfo;
}
