/*
 * Loads one page of recommended items and delivers them through a GetRecommentEvent on EventBus,
 * caching each successful page in the local recommend table. getData posts loading-on, then queues
 * a Volley POST to the same list endpoint BoluoListRequest uses, but with type "2", order "1" and
 * the user's stored location. The callbacks post loading-off first, then the result event. On
 * success the list is posted before a background thread inserts it into the database.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.database.BoluoDbManager;
import com.app.common.database.DBOpenHelper;
import com.app.common.event.GetRecommentEvent;
import com.app.common.event.ShowLoadingEvent;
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

public class RecommendRequest
{
    
    private static final String TAG = "RecommendRequest";

    /**
     * Returns immediately. Callers need ShowLoadingEvent and GetRecommentEvent subscribers to see
     * the outcome. page is sent as its decimal string.
     */
    public static void getData(final Context context, final int page)
    {
        
        EventBus.getDefault().post(new ShowLoadingEvent(true));
        
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.server.example:8081/index.php?s=/Api/Artic/getList.html",
            new Response.Listener<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    // Cleared before parsing, so a non-JSON body still stops the indicator.
                    EventBus.getDefault().post(new ShowLoadingEvent(false));
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt returns 0 for a missing or non-numeric "status". That lands in
                        // case 0, which is a failure unless info is "-2".
                        int status = jsonObject.optInt("status");
                        String result = jsonObject.optString("info");
                        LogTool.i(TAG, "result: " + result);
                        switch (status)
                        {
                            case 0:
                                if (result.equals("-2")) // "-2" is reported as success with no data
                                {
                                    EventBus.getDefault().post(new GetRecommentEvent(true, null));
                                }
                                else
                                {
                                    EventBus.getDefault().post(new GetRecommentEvent(false, null));
                                }
                                break;
                            // Statuses 1 and 2 are treated alike: "info" holds a JSON array of
                            // items.
                            case 1:
                            case 2:
                                // success
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<Pineapple>>(){}.getType();
                                final ArrayList<Pineapple> pineapples = gson.fromJson(result, listType);
                                // Posted before the cache write, so subscribers get the page
                                // without waiting on the database.
                                EventBus.getDefault().post(new GetRecommentEvent(true, pineapples));
                                final BoluoDbManager dbManager = new BoluoDbManager(context);
                                // A new thread per response runs the inserts. The final list and
                                // the manager are captured by the Runnable.
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        for (Pineapple boluo : pineapples)
                                        {
                                            dbManager.addMessage(DBOpenHelper.Recomment_TableName, boluo);
                                        }
                                    }
                                }).start();
                                break;
                            // Any other status, for example 3, is reported as a failure.
                            default:
                                EventBus.getDefault().post(new GetRecommentEvent(false, null));
                                break;
                        }
                    }
                    catch (JSONException e)
                    {
                        LogTool.i(TAG, e.getMessage());
                        EventBus.getDefault().post(new GetRecommentEvent(false, null));
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    EventBus.getDefault().post(new ShowLoadingEvent(false));
                    String errorMessage = VolleyErrorHelper.getMessage(error);
                    LogTool.i(TAG, errorMessage);
                    EventBus.getDefault().post(new GetRecommentEvent(false, null));
                }
            })
        {
            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError
            {
                String uid = SPUtils.getString(context, "USER_UID", "0");
                // Location comes from stored preferences rather than parameters, so it is whatever
                // was last saved. "0" is sent for each coordinate when none is stored.
                String longitude = SPUtils.getString(context, "USER_LOCATION_LONGITUDE", "0");
                String latitude = SPUtils.getString(context, "USER_LOCATION_LATITUDE", "0");
                Map<String, String> params = new HashMap<String, String>();
                // type "2" with order "1" distinguishes this request from the new and hot lists,
                // which use type "1".
                params.put("order", "1");
                params.put("type", "2");
                params.put("longitude", longitude);
                params.put("latitude", latitude);
                params.put("page", String.valueOf(page));
                params.put("content_type", "0");
                params.put("uid", uid);
                return params;
            }
        };
        
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }
}
