/*
 * Posts the stored user id and a page number to the message endpoint through the shared Volley
 * queue and reports the outcome as a GetUserMessageEvent on EventBus. A status of 1 means the info
 * field holds a JSON array, which Gson turns into an ArrayList of Message. Status 0, a malformed
 * body or a network error posts the failure event with a null list. The page is chosen by the
 * caller, and the reply does not say which page it answers, so callers must track that themselves.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.event.GetUserMessageEvent;
import com.app.common.model.Message;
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

public class UserMessageRequest
{
    
    private static final String TAG = "UserMessageRequest";

    /**
     * page is sent as its decimal text; for example, 2 is sent as "2". The result arrives later as
     * an event, not as a return value.
     */
    public static void getData(final Context context, final int page)
    {
        
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.server.example:8081/index.php?s=/Api/Artic/getMessage.html",
            new Response.Listener<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt gives 0 for a missing or non-numeric status, so such a reply
                        // counts as a failure.
                        int status = jsonObject.optInt("status");
                        // optString turns the info array into its JSON text, which is what Gson
                        // reads below.
                        String result = jsonObject.optString("info");
                        LogTool.i(TAG, "result: " + result);
                        switch (status)
                        {
                            case 0:
                                EventBus.getDefault().post(new GetUserMessageEvent(false, null));
                                break;
                            case 1:
                                // success
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass keeps the element type at
                                // runtime, so Gson builds Message objects. Passing plain
                                // ArrayList.class would give untyped maps instead.
                                Type listType = new TypeToken<ArrayList<Message>>()
                                {
                                }.getType();
                                ArrayList<Message> messages = gson.fromJson(result, listType);
                                EventBus.getDefault().post(new GetUserMessageEvent(true, messages));
                                break;
                            default:
                                break;
                        }
                    }
                    catch (JSONException e)
                    {
                        // The body could not be parsed as a JSON object, so the failure event is
                        // posted with no list.
                        EventBus.getDefault().post(new GetUserMessageEvent(false, null));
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
                    // Any Volley error also ends in the failure event, so the subscriber's waiting
                    // state is cleared.
                    EventBus.getDefault().post(new GetUserMessageEvent(false, null));
                }
            })
        {
            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError
            {
                // This is read when Volley builds the body, so a uid stored after getData was
                // called is still used. If no uid is stored, "0" is sent.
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
