/*
 * Builds share requests for two SDKs from the same inputs: a title, a description, a link and a
 * bitmap scaled to a thumbnail. The three WeChat methods differ only in the scene they pass to
 * sendToWx, which wraps the link in a web page message and sends it through IWXAPI. shareToWb
 * sends the description as text together with a web page object through the Weibo API, using the
 * calling activity.
 */
package com.app.pineapple.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Shares an item as a web page link to WeChat (chat, moments or favorites) or Weibo.
 */
public class ShareUtils {
    /**
     * Side length, in pixels, of the square thumbnail. The source is stretched without keeping its
     * aspect ratio, so a 300 by 150 image becomes 100 by 100.
     */
    private static final int THUMB_SIZE = 100;

    public static void shareToWx(IWXAPI api, String title, String description, String url, Bitmap bitmap) {
        sendToWx(api, title, description, url, bitmap, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareToWxFriend(IWXAPI api, String title, String description, String url, Bitmap bitmap) {
        sendToWx(api, title, description, url, bitmap, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void shareToWxFavorite(IWXAPI api, String title, String description, String url, Bitmap bitmap) {
        sendToWx(api, title, description, url, bitmap, SendMessageToWX.Req.WXSceneFavorite);
    }

    public static void shareToWb(IWeiboShareAPI api, Activity activity, String title, String description, String url, Bitmap bitmap) {
        WebpageObject webpage = new WebpageObject();
        webpage.title = title;
        webpage.description = description;
        webpage.actionUrl = url;
        // The full-size bitmap is scaled first, so each share builds its own thumbnail.
        webpage.setThumbImage(getThumb(bitmap));

        TextObject text = new TextObject();
        // The description is sent twice: as the post text and inside the web page card.
        text.text = description;

        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = text;
        message.mediaObject = webpage;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction tag that identifies this
        // request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        api.sendRequest(activity, request);
    }

    /**
     * scene chooses where WeChat posts the link: the chat session, the moments timeline or
     * favorites, as picked by the three public wrappers.
     */
    private static void sendToWx(IWXAPI api, String title, String description, String url, Bitmap bitmap, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        message.setThumbImage(getThumb(bitmap));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // Without a scene, the request would not say which of the three destinations is meant.
        req.scene = scene;
        api.sendReq(req);
    }

    // The share services take only a small thumbnail.
    private static Bitmap getThumb(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
    }
}
