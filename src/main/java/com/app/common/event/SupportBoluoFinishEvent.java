package com.app.common.event;

import com.app.common.model.Pineapple;

/**
 * Class name : SupportBoluoFinishEvent.java <br>
 * Description : 赞了一个菠萝的通知 <br>
 */
public class SupportBoluoFinishEvent {

    /**
     * Takes success first, then isGood, then the Pineapple. Swapping the two booleans at a call
     * site compiles but mixes up the outcome flag and the isGood flag.
     */
    public SupportBoluoFinishEvent(boolean success, boolean isGood, Pineapple pineapple) {
        this.isSuccess = success;
        this.pineapple = pineapple;
        this.isGood = isGood;
    }

    public boolean isSuccess;

    public boolean isGood;

    public Pineapple pineapple;

}
