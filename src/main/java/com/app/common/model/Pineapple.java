/*
 * Mutable data holder for one post, with a getter and setter for every field. It is also what
 * BoluoDbManager.getBoluo returns for a cached row, and DataRequest.getBoluoDetail treats one
 * whose id is null as no row at all, so the id must be set whenever the object stands for real
 * data. The counts are ints, the position is kept as strings, and the vote state is a string code.
 */
package com.app.common.model;

/**
 * Class name : Pineapple.java <br>
 * Description : 菠萝(一条消息) <br>
 */
public class Pineapple {

    /**
     * 菠萝ID
     */
    private String id;

    /**
     * 标题
     */
    private String title;

    /**
     * 内容
     */
    private String content;

    /**
     * 发布人的ID
     */
    private String uid;

    /**
     * 当前用户是否赞过："0"没有，"1"赞，"2"踩
     */
    private String is_support;

    /**
     * 经度
     */
    private String longitude;

    /**
     * 纬度
     */
    private String latitude;

    /**
     * 赞数
     */
    private int support;

    /**
     * 踩数
     */
    private int against;

    /**
     * 评论数
     */
    private int comment;

    /**
     * 创建时间(秒)
     */
    private int createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * A string code, "0", "1" or "2" as noted on the field, so compare it with equals rather than
     * ==.
     */
    public String getIs_support() {
        return is_support;
    }

    public void setIs_support(String is_support) {
        this.is_support = is_support;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public int getAgainst() {
        return against;
    }

    public void setAgainst(int against) {
        this.against = against;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    /**
     * Seconds, held as an int unlike the long used by Comment and Message; widen to long before
     * multiplying by 1000, since for example 1500000000 * 1000 does not fit in an int.
     */
    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

}
