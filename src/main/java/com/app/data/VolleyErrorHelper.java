/*
 * Tests the error's class in turn and returns the first matching message; anything unmatched, such
 * as a plain VolleyError, gives the generic text.
 */
package com.app.data;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Turns a Volley error into a short message for the log.
 */
public class VolleyErrorHelper
{
    public static String getMessage(VolleyError error)
    {
        if (error instanceof TimeoutError)
        {
            return "网络请求超时";
        }
        // NoConnectionError is a NetworkError
        if (error instanceof NetworkError)
        {
            return "网络连接失败";
        }
        if (error instanceof ServerError || error instanceof AuthFailureError)
        {
            if (error.networkResponse != null)
            {
                // Example: a ServerError whose response carries status 500 gives "服务器错误: 500";
                // without a response the status part is left off.
                return "服务器错误: " + error.networkResponse.statusCode;
            }
            return "服务器错误";
        }
        if (error instanceof ParseError)
        {
            return "数据解析失败";
        }
        return "未知错误";
    }
}
