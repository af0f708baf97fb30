package com.app.common.event;

/**
 * Class name : NotifyCommentEvent.java <br>
 * Description : 通知评论 <br>
 */
public class NotifyCommentEvent {
    // 无参数，通知刷新
}
