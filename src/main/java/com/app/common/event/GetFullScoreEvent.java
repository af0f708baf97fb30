package com.app.common.event;

/**
 * Class name : GetFullScoreEvent.java <br>
 * Description : 取到最高赞数(热门列表的满格数) <br>
 */
public class GetFullScoreEvent {

    /**
     * Every subscriber receives this same instance, and its fields are public and mutable.
     */
    public GetFullScoreEvent(boolean success, int fullScore) {
        this.isSuccess = success;
        this.fullScore = fullScore;
    }

    public boolean isSuccess;

    public int fullScore;
}
