/*
 * Holds one child comment's data. The class only has getters: nothing in it assigns a field. So
 * each String getter returns null, and each number getter returns 0, until the field is set by
 * other means.
 */
package com.app.common.model;

/**
 * Class name : ChildComment.java <br>
 * Description : 子评论 <br>
 */
public class ChildComment {

    /**
     * 评论ID，自动生成
     */
    private String id;

    /**
     * 评论新闻ID(菠萝ID)
     */
    private String news_id;

    /**
     * 发评论的人的ID
     */
    private String uid;

    /**
     * 评论的内容
     */
    private String content;

    /**
     * 经度
     */
    private String longitude;

    /**
     * 纬度
     */
    private String latitude;

    /**
     * 创建时间，自动生成
     */
    private long create_time;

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
     * 评论的ID
     */
    private String pid;
    
    /**
     * 页码
     */
    private int page;

    public String getId() {
        return id;
    }

    public String getNews_id() {
        return news_id;
    }

    public String getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * Returned as a long, unlike the int counters below.
     */
    public long getCreate_time() {
        return create_time;
    }

    public int getSupport() {
        return support;
    }

    public int getAgainst() {
        return against;
    }

    public int getComment() {
        return comment;
    }

    /**
     * Separate from getId: the class reads id and pid from different fields, so the two values can
     * differ.
     */
    public String getPid() {
        return pid;
    }

    /**
     * Holds a page number alongside the comment's own data; it stays 0 unless set.
     */
    public int getPage() {
        return page;
    }

}
