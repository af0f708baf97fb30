/*
 * Asks the server for a single whole number and posts it as a GetFullScoreEvent on the EventBus.
 * It sends no POST parameters, so no uid is read. Status 1 yields true with the number parsed from
 * "info". Status 0, a non-JSON body and a Volley error all yield false with 0, so a score of 0 can
 * only be told apart from a failure by the flag.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.event.GetFullScoreEvent;
import com.app.common.util.LogTool;
import com.app.data.DataRequest;
import com.app.data.VolleyErrorHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFullScore
{
    private static final String TAG = "GetFullScore";

    public static void getData(final Context context)
    {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.server.example:8081/index.php?s=/Api/Artic/getFullColor.html",
            new Response.Listener<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.optInt("status");
                        String result = jsonObject.optString("info");
                        LogTool.i(TAG, result);
                        switch (status)
                        {
                            case 0:
                                EventBus.getDefault().post(new GetFullScoreEvent(false, 0));
                                break;
                            case 1:
                                // the highest support of any post
                                EventBus.getDefault().post(new GetFullScoreEvent(true, Integer.parseInt(result)));
                                break;
                            // A status other than 0 or 1 posts no event.
                            default:
                                break;
                        }
                    }
                    catch (JSONException e)
                    {
                        // Every failure path in this class posts 0 as the value, matching the
                        // status-0 branch.
                        EventBus.getDefault().post(new GetFullScoreEvent(false, 0));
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
                    EventBus.getDefault().post(new GetFullScoreEvent(false, 0));
                }
            });
        
        // The request is queued and getData returns at once; the event follows later.
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }
}
