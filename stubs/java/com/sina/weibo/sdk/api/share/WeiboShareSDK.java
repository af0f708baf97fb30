// Stand-in for the Weibo SDK's WeiboShareSDK: creates the IWeiboShareAPI for an app key.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        // The context is ignored here, unlike the Weibo SDK.
        return new WeiboShareAPIImpl(appKey);
    }
}
