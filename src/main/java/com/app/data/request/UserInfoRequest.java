/*
 * Posts the stored user id to the user info endpoint through the shared Volley queue and reports
 * the outcome as a GetUserInfoFinishEvent on EventBus instead of a return value. The reply is a
 * JSON object: its status picks success or failure, and its info field holds the user data, which
 * Gson turns into a UserInfo. A malformed reply or a network error posts the failure event with a
 * null user.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.event.GetUserInfoFinishEvent;
import com.app.common.model.UserInfo;
import com.app.common.util.LogTool;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.data.VolleyErrorHelper;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest
{
    private static final String TAG = "UserInfoRequest";

    /**
     * Returns at once after queueing the request, so callers must subscribe to
     * GetUserInfoFinishEvent to get the result.
     */
    public static void getData(final Context context)
    {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.server.example:8081/index.php?s=/Api/User/getInfo.html",
            new Response.Listener<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt gives 0 for a missing or non-numeric status, so such a reply
                        // takes the failure branch.
                        int status = jsonObject.optInt("status");
                        // optString gives the info value as text whether it arrives as a nested
                        // object or as a string, and Gson parses that text below. A missing info
                        // gives an empty string.
                        String result = jsonObject.optString("info");
                        LogTool.i(TAG, "result: " + result);
                        switch (status)
                        {
                            case 0:
                                EventBus.getDefault().post(new GetUserInfoFinishEvent(false, null));
                                break;
                            case 1:
                                Gson gson = new Gson();
                                UserInfo userInfo = gson.fromJson(result, UserInfo.class);
                                EventBus.getDefault().post(new GetUserInfoFinishEvent(true, userInfo));
                                break;
                            default:
                                break;
                        }
                    }
                    catch (JSONException e)
                    {
                        // The body was not a JSON object, so the failure event is posted with no
                        // user.
                        EventBus.getDefault().post(new GetUserInfoFinishEvent(false, null));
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
                    // Network, timeout and HTTP errors end here and also post the failure event,
                    // so subscribers handle all failures in one place.
                    EventBus.getDefault().post(new GetUserInfoFinishEvent(false, null));
                }
            })
        {
            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError
            {
                // Volley calls getParams when it builds the request body, so the uid read here is
                // the one stored at send time. If no uid has been stored, "0" is sent.
                String uid = SPUtils.getString(context, "USER_UID", "0");
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                return params;
            }
        };
        
        // The request goes on the queue owned by the shared DataRequest instance, not on a queue
        // of its own.
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }
}
