package com.app.common.model;

/**
 * Class name : AppInfo.java <br>
 * Description : 应用的最新版本信息 <br>
 */
public class AppInfo {

    /**
     * 版本号
     */
    private String version;

    /**
     * 更新说明
     */
    private String content;

    /**
     * 安卓安装包的下载地址
     */
    private String androidPath;

    /**
     * Gson fills these fields by name from the info JSON in CheckUpdate, so renaming a field loses
     * its value.
     */
    public String getContent() {
        return content;
    }

    public String getAndroidPath() {
        return androidPath;
    }

}
