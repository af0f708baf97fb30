/*
 * Posts a comment on an item and reports success or failure as a SendCommentEvent on EventBus.
 * getData queues a Volley POST with the item id, the text, pid, the stored user id and the stored
 * location. Status 1 posts success, while status 0, invalid JSON and network errors post failure.
 * No item data is parsed from the response.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.event.SendCommentEvent;
import com.app.common.util.LogTool;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.data.VolleyErrorHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendChildComment
{
    private static final String TAG = "SendChildComment";

    /**
     * pineappleId is sent as "id" and pid as "pid", both unchanged. The method returns before the
     * server answers.
     */
    public static void getData(final Context context, final String pineappleId, final String content, final String pid)
    {
        
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.server.example:8081/index.php?s=/Api/Artic/addComment.html",
            new Response.Listener<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing or non-numeric "status" reads as 0, which is a failure.
                        int status = jsonObject.optInt("status");
                        String result = jsonObject.optString("info");
                        // The server's info text is only logged and is not passed to subscribers.
                        LogTool.i(TAG, result);
                        switch (status)
                        {
                            case 0:
                                EventBus.getDefault().post(new SendCommentEvent(false));
                                break;
                            case 1:
                               EventBus.getDefault().post(new SendCommentEvent(true));
                                break;
                            // Other statuses post no event.
                            default:
                                break;
                        }
                    }
                    catch (JSONException e)
                    {
                        EventBus.getDefault().post(new SendCommentEvent(false));
                        LogTool.i(TAG, e.getMessage());
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    String errorMessage = VolleyErrorHelper.getMessage(error);
                    LogTool.i(TAG, errorMessage);
                    EventBus.getDefault().post(new SendCommentEvent(false));
                }
            })
        {
            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError
            {
                // The user id and both coordinates are read from preferences when Volley builds
                // the body. Each defaults to "0" when nothing is stored.
                String uid = SPUtils.getString(context, "USER_UID", "0");
                String longitude = SPUtils.getString(context, "USER_LOCATION_LONGITUDE", "0");
                String latitude = SPUtils.getString(context, "USER_LOCATION_LATITUDE", "0");
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", pineappleId);
                params.put("uid", uid);
                params.put("content", content);
                params.put("longitude", longitude);
                params.put("latitude", latitude);
                params.put("pid", pid);
                return params;
            }
        };
        
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }
}
