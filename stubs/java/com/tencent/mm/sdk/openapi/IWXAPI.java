// Stand-in for the WeChat SDK's IWXAPI: the handle a share request is sent through.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean sendReq(SendMessageToWX.Req req);
}
