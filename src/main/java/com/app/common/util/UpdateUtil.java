package com.app.common.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * Class name : UpdateUtil.java <br>
 * Description : 下载新版本安装包 <br>
 */
public class UpdateUtil {

    /**
     * The download id is kept under APP_DOWNLOAD_ID for DownloadReceiver, which opens the APK when
     * the download completes.
     */
    public static void startDownload(Context context, String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The APK MIME type tells the system which app can open the finished file.
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle("菠萝更新");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(request);
        // The id is stored as a string, so DownloadReceiver must read it with getString and not
        // getLong.
        SPUtils.putString(context, "APP_DOWNLOAD_ID", String.valueOf(id));
    }
}
