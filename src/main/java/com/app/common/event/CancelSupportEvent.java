package com.app.common.event;

import com.app.common.model.Pineapple;

/**
 * Class name : CancelSupportEvent.java <br>
 * Description : 取消赞 <br>
 */
public class CancelSupportEvent {

    /**
     * True when the cancel request succeeded.
     */
    public boolean isSuccess;
    public Pineapple pineapple;
}
