/*
 * Read-only data holder for one user message as parsed from JSON; the position stays as latitude
 * and longitude strings, and createTime is in seconds, the unit TimeUtils.getTimeStrToNow expects.
 */
package com.app.common.model;

/**
 * Class name : Message.java <br>
 * Description : 用户消息(别人对自己菠萝的评论) <br>
 */
public class Message {

    /**
     * 消息内容
     */
    private String content;

    /**
     * 纬度
     */
    private String latitude;

    /**
     * 经度
     */
    private String longitude;

    /**
     * 创建时间(秒)
     */
    private long createTime;

    public String getContent() {
        return content;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public long getCreateTime() {
        return createTime;
    }

}
