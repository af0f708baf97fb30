// Stand-in for the WeChat SDK's IWXAPI implementation. There is no WeChat to hand the message to:
// sending logs what would be shared (tag "WXAPI") and reports it sent.
package com.tencent.mm.sdk.openapi;

import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

class WXApiImpl implements IWXAPI {
    private static final String TAG = "WXAPI";
    private static final String[] SCENES = {"session", "timeline", "favorite"};
    private final String mAppId;

    WXApiImpl(String appId) {
        mAppId = appId;
    }

    @Override
    public boolean sendReq(SendMessageToWX.Req req) {
        WXMediaMessage message = req.message;
        Log.i(TAG, "app=" + mAppId + " scene=" + SCENES[req.scene]
                + " title=" + message.title
                + " description=" + message.description
                + " url=" + message.mediaObject.webpageUrl
                + " thumb=" + (message.thumbData == null ? 0 : message.thumbData.length) + " bytes");
        return true;
    }
}
