package com.app.common.event;

/**
 * Class name : NotifyListDataEvent.java <br>
 * Description : 通知列表数据发生改变 <br>
 */
public class NotifyListDataEvent {
}
