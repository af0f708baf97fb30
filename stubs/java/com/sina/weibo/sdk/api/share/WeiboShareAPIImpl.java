// Stand-in for the Weibo SDK's IWeiboShareAPI implementation. There is no Weibo to hand the post
// to: registering and sending log what would happen (tag "WeiboShareAPI") and report success.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.util.Log;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

class WeiboShareAPIImpl implements IWeiboShareAPI {
    private static final String TAG = "WeiboShareAPI";
    private final String mAppKey;

    WeiboShareAPIImpl(String appKey) {
        mAppKey = appKey;
    }

    @Override
    public boolean registerApp() {
        Log.i(TAG, "registered app=" + mAppKey);
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
        WeiboMultiMessage message = request.multiMessage;
        WebpageObject webpage = message.mediaObject;
        Log.i(TAG, "app=" + mAppKey + " scene=weibo"
                + " title=" + webpage.title
                + " text=" + message.textObject.text
                + " url=" + webpage.actionUrl
                + " thumb=" + (webpage.thumbData == null ? 0 : webpage.thumbData.length) + " bytes");
        return true;
    }
}
