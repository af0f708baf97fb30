package com.app.common.event;

/**
 * Class name : NotifyTipsEvent.java <br>
 * Description : 通知显示新评论提示 <br>
 */
public class NotifyTipsEvent {
}
