package com.app.common.event;

/**
 * Class name : ShowLoadingEvent.java <br>
 * Description : 显示或隐藏加载框 <br>
 */
public class ShowLoadingEvent {

    /**
     * This event holds no request id, only whether to show or hide.
     */
    public ShowLoadingEvent(boolean show) {
        this.isShow = show;
    }

    public boolean isShow;
}
