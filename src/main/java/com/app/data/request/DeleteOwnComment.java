/*
 * Sends a delete request for one comment by id, together with the stored user uid, and turns the
 * server reply into a DeleteOwnCommentEvent on the EventBus. The event carries the requested id
 * and a success flag. The flag is true only for status 1. It is false for status 0, for a body
 * that isn't JSON, and for a network or HTTP error reported by Volley. getData returns as soon as
 * the request is queued.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.event.DeleteOwnCommentEvent;
import com.app.common.util.LogTool;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.data.VolleyErrorHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteOwnComment
{
    private static final String TAG = "DeleteOwnComment";

    public static void getData(final Context context, final String id)
    {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.server.example:8081/index.php?s=/Api/Artic/deleteComment.html",
            new Response.Listener<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        // A body that isn't valid JSON throws here and lands in the catch below,
                        // which reports failure for this id.
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.optInt("status");
                        String result = jsonObject.optString("info");
                        // The "info" text is only logged; the outcome depends on the status alone.
                        LogTool.i(TAG, result);
                        switch (status)
                        {
                            case 0:
                                EventBus.getDefault().post(new DeleteOwnCommentEvent(false, id));
                                break;
                            case 1:
                                EventBus.getDefault().post(new DeleteOwnCommentEvent(true, id));
                                break;
                            // A status other than 0 or 1 posts no event.
                            default:
                                break;
                        }
                    }
                    catch (JSONException e)
                    {
                        EventBus.getDefault().post(new DeleteOwnCommentEvent(false, id));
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
                    EventBus.getDefault().post(new DeleteOwnCommentEvent(false, id));
                }
            })
        {
            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError
            {
                // This is evaluated when Volley assembles the POST body. "0" is sent when no uid
                // has been saved under USER_UID.
                String uid = SPUtils.getString(context, "USER_UID", "0");
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("uid", uid);
                return params;
            }
        };
        
        // Queuing hands the request to the shared queue from DataRequest, and the network call
        // itself runs off the caller's thread.
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }
}
