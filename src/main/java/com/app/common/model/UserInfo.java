package com.app.common.model;

/**
 * Class name : UserInfo.java <br>
 * Description : 用户信息 <br>
 */
public class UserInfo {

    /**
     * 用户名
     */
    private String name;

    /**
     * 积分
     */
    private String score;

    /**
     * 可见范围(公里)
     */
    private String range;

    /**
     * 头像地址
     */
    private String levelicon;

    public String getName() {
        return name;
    }

    /**
     * Score and range come as strings, so parse them before any arithmetic and expect parsing to
     * fail on empty text.
     */
    public String getScore() {
        return score;
    }

    public String getRange() {
        return range;
    }

    public String getLevelicon() {
        return levelicon;
    }

}
