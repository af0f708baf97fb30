/*
 * Data holder for one comment as parsed from JSON; Gson fills the private fields by name, as
 * CancelCommentSupport does, so the field names must match the server's keys. Apart from the
 * constructor-free parsing, only the vote state and the support count can be changed afterwards,
 * through their setters.
 */
package com.app.common.model;

import java.util.ArrayList;

/**
 * Class name : Comment.java <br>
 * Description : 评论 <br>
 */
public class Comment {

    /**
     * 评论ID
     */
    private String id;

    /**
     * 评论的菠萝ID
     */
    private String newsId;

    /**
     * 发评论的人的ID
     */
    private String uid;

    /**
     * 评论的内容
     */
    private String content;

    /**
     * 当前用户是否赞过："0"没有，"1"赞，"2"踩
     */
    private String is_support;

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

    /**
     * 赞数
     */
    private int support;

    /**
     * 回复总数
     */
    private int count;

    /**
     * 已取到的回复，JSON里没有时为null
     */
    private ArrayList<ChildComment> reply;

    public String getId() {
        return id;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getUid() {
        return uid;
    }

    public String getContent() {
        return content;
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

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public int getCount() {
        return count;
    }

    /**
     * May be null when the JSON has no reply key, so check before iterating; getCount gives the
     * total replies and can exceed this list's size.
     */
    public ArrayList<ChildComment> getReply() {
        return reply;
    }

}
