/*
 * Fetches one item's details from the server by id and reports the outcome through EventBus
 * instead of a return value. getData posts a loading-on event and queues a Volley POST carrying
 * the id and the stored user id. Each callback first posts loading-off and then a
 * GetBoluoDetailEvent. That event is a success carrying the item parsed by Gson from the "info"
 * field when status is 1, and a failure with null otherwise.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.event.GetBoluoDetailEvent;
import com.app.common.event.ShowLoadingEvent;
import com.app.common.model.Pineapple;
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

public class BoluoDetailRequest
{
    private static final String TAG = "BoluoDetailRequest";

    /**
     * Returns at once, and the result arrives later through Volley's callbacks. Callers must
     * already subscribe to GetBoluoDetailEvent and ShowLoadingEvent before calling.
     */
    public static void getData(final Context context, final String id)
    {
        EventBus.getDefault().post(new ShowLoadingEvent(true));
        
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.server.example:8081/index.php?s=/Api/Artic/getInfo.html",
            new Response.Listener<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    // Loading is switched off before parsing, so the indicator clears even when
                    // the body turns out not to be JSON.
                    EventBus.getDefault().post(new ShowLoadingEvent(false));
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt yields 0 when "status" is missing or not a number, so a body like
                        // {"info":"x"} takes the failure case 0.
                        int status = jsonObject.optInt("status");
                        // For status 1, "info" holds the item's JSON, which optString returns as
                        // text. For other statuses it is only logged.
                        String result = jsonObject.optString("info");
                        LogTool.i(TAG, "result: " + result);
                        switch (status)
                        {
                            case 0:
                                EventBus.getDefault().post(new GetBoluoDetailEvent(false, null));
                                break;
                            case 1:
                                // success
                                Gson gson = new Gson();
                                Pineapple item = gson.fromJson(result, Pineapple.class);
                                EventBus.getDefault().post(new GetBoluoDetailEvent(true, item));
                                break;
                            // Any status other than 0 or 1, for example 2, is also reported as a
                            // failure.
                            default:
                                EventBus.getDefault().post(new GetBoluoDetailEvent(false, null));
                                break;
                        }
                    }
                    catch (JSONException e)
                    {
                        EventBus.getDefault().post(new GetBoluoDetailEvent(false, null));
                        LogTool.i(TAG, e.getMessage());
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    EventBus.getDefault().post(new ShowLoadingEvent(false));
                    String errorMessage = VolleyErrorHelper.getMessage(error);
                    LogTool.i(TAG, "getData failed: " + errorMessage);
                    EventBus.getDefault().post(new GetBoluoDetailEvent(false, null));
                }
            })
        {
            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError
            {
                // Read when Volley builds the request body, not when getData runs. "0" is sent if
                // no user id is stored.
                String uid = SPUtils.getString(context, "USER_UID", "0");
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("uid", uid);
                return params;
            }
        };
        
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }
}
