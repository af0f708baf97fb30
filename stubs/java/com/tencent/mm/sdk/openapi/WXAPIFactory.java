// Stand-in for the WeChat SDK's WXAPIFactory: creates the IWXAPI for an app id.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored here, unlike the WeChat SDK.
        return new WXApiImpl(appId);
    }
}
