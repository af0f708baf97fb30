/*
 * Compares the download id in each download-complete broadcast with the id saved under
 * APP_DOWNLOAD_ID. For a match, it asks DownloadManager for the finished file's content URI and
 * starts an activity that opens the file as an Android package.
 */
package com.app.pineapple.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.app.common.util.SPUtils;

/**
 * Opens the installer for the update APK once the download UpdateUtil started has finished.
 * MainActivity registers it for DownloadManager.ACTION_DOWNLOAD_COMPLETE.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String storedId = SPUtils.getString(context, "APP_DOWNLOAD_ID");
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // The same broadcast fires for every finished download. A missing stored id, or a
        // different id, ends here; the extra defaults to -1 when it is absent.
        if (TextUtils.isEmpty(storedId) || id != Long.parseLong(storedId)) {
            return;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Null unless the download finished successfully.
        Uri uri = manager.getUriForDownloadedFile(id);
        if (uri == null) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because a receiver's context is not an activity. The read grant lets
        // the opened activity read the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
