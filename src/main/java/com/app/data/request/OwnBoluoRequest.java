/*
 * Loads one page of the items posted by the current user and reports them through a
 * GetOwnBoluoEvent on EventBus. getData queues a Volley POST carrying the stored user id and the
 * page number. Status 1 posts success with the list parsed from the "info" field. Status 0,
 * invalid JSON and network errors post failure with a null list. It posts no loading events and
 * does not cache results.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.event.GetOwnBoluoEvent;
import com.app.common.model.Pineapple;
import com.app.common.util.LogTool;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.data.VolleyErrorHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnBoluoRequest
{
    
    private static final String TAG = "OwnBoluoRequest";

    /**
     * Returns at once, and results reach subscribers later through Volley's callbacks. page is
     * sent as its decimal string.
     */
    public static void getData(final Context context, final int page)
    {
        
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.server.example:8081/index.php?s=/Api/Artic/getMyList.html",
            new Response.Listener<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing or non-numeric "status" reads as 0, the failure case.
                        int status = jsonObject.optInt("status");
                        String result = jsonObject.optString("info");
                        switch (status)
                        {
                            case 0:
                                EventBus.getDefault().post(new GetOwnBoluoEvent(false, null));
                                break;
                            case 1:
                                // success
                                Gson gson = new Gson();
                                // The TypeToken is needed so Gson keeps Pineapple as the list
                                // element type.
                                Type listType = new TypeToken<ArrayList<Pineapple>>()
                                {
                                }.getType();
                                ArrayList<Pineapple> pineapples = gson.fromJson(result, listType);
                                EventBus.getDefault().post(new GetOwnBoluoEvent(true, pineapples));
                                break;
                            // Any other status posts nothing.
                            default:
                                break;
                        }
                    }
                    catch (JSONException e)
                    {
                        EventBus.getDefault().post(new GetOwnBoluoEvent(false, null));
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
                    EventBus.getDefault().post(new GetOwnBoluoEvent(false, null));
                }
            })
        {
            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError
            {
                // The user id is read when Volley builds the body. "0" is sent when none is
                // stored.
                String uid = SPUtils.getString(context, "USER_UID", "0");
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("page", String.valueOf(page));
                return params;
            }
        };
        
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }
}
