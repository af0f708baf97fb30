/*
 * Loads one page of the "new" or "hot" item list from the server and delivers it through EventBus,
 * caching successful pages in a local database. getBoluoList posts loading-on and queues a Volley
 * POST whose "order" parameter is chosen from the type. The callbacks post loading-off, followed
 * by a GetNewListEvent or GetHotListEvent chosen by the same type. On success the parsed list is
 * posted first and then written item by item to the matching table on a background thread.
 * Subscribers may therefore see the list before the cache holds it.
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
import com.app.common.event.GetHotListEvent;
import com.app.common.event.GetNewListEvent;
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

public class BoluoListRequest
{
    private static final String TAG = "BoluoListRequest";
    
    /**
     * Passed as type to select the newest list. It is sent as order "1" and cached in the NewBoluo
     * table.
     */
    public static final int NEW_BOLUO = 1;
    
    /**
     * Selects the hot list. It is sent as order "2" and cached in the HotBoluo table.
     */
    public static final int HOT_BOLUO = 2;
    
    /**
     * type should be NEW_BOLUO or HOT_BOLUO. Any other value still sends a request, but without an
     * "order" parameter. A response then posts no list event, while a network error is reported as
     * a GetNewListEvent. page is sent as its decimal string, and longitude and latitude are sent
     * as given.
     */
    public static void getBoluoList(final Context context, final int type, final int page, final String longitude, final String latitude)
    {
        EventBus.getDefault().post(new ShowLoadingEvent(true));
        
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.server.example:8081/index.php?s=/Api/Artic/getList.html",
            new Response.Listener<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    EventBus.getDefault().post(new ShowLoadingEvent(false));
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing or non-numeric "status" reads as 0 and lands in the failure
                        // branch below.
                        int status = jsonObject.optInt("status");
                        String result = jsonObject.optString("info");
                        LogTool.i(TAG, "result: " + result);
                        switch (status)
                        {
                            case 0:
                                switch (type)
                                {
                                    case NEW_BOLUO:
                                        // An "info" of "-2" under status 0 is reported as success
                                        // with a null list, which subscribers must tell apart from
                                        // a loaded page. Any other info is a failure and is
                                        // logged.
                                        if (result.equals("-2"))
                                        {
                                            EventBus.getDefault().post(new GetNewListEvent(true, null));
                                        }
                                        else {
                                            EventBus.getDefault().post(new GetNewListEvent(false, null));
                                            LogTool.i(TAG, "getList failed: " + result);
                                        }
                                        break;
                                    case HOT_BOLUO:
                                        // Same "-2" rule as the new list, posted as a hot-list
                                        // event instead.
                                        if (result.equals("-2"))
                                        {
                                            EventBus.getDefault().post(new GetHotListEvent(true, null));
                                        }
                                        else
                                        {
                                            EventBus.getDefault().post(new GetHotListEvent(false, null));
                                            LogTool.i(TAG, "getList failed: " + result);
                                        }
                                    default:
                                        break;
                                }
                                break;
                            // Statuses 1 and 2 both mean "info" holds a JSON array of items. It is
                            // parsed with a TypeToken because a plain class literal cannot carry
                            // the ArrayList element type.
                            case 1:
                            case 2:
                                // success
                                Gson gson = new Gson();
                                Type listType = new TypeToken<ArrayList<Pineapple>>()
                                {
                                }.getType();
                                final ArrayList<Pineapple> pineapples = gson.fromJson(result, listType);
                                // Created here on the response callback and captured by the worker
                                // thread below. The list and the manager are final so the
                                // anonymous Runnable can use them.
                                final BoluoDbManager dbManager = new BoluoDbManager(context);
                                switch (type)
                                {
                                    case NEW_BOLUO:
                                        
                                        // Posted before the cache write starts, so the UI gets the
                                        // page without waiting for the database.
                                        EventBus.getDefault().post(new GetNewListEvent(true, pineapples));
                                        // A new thread is started for each response, so the
                                        // inserts run off the thread that delivered the response.
                                        new Thread(new Runnable()
                                        {
                                            
                                            @Override
                                            public void run()
                                            {
                                                for (Pineapple item : pineapples)
                                                {
                                                    dbManager.addMessage(DBOpenHelper.NewBoluo_TableName, item);
                                                }
                                            }
                                        }).start();
                                        break;
                                    case HOT_BOLUO:
                                        
                                        // Same order as the new list: post first, then cache into
                                        // the hot table.
                                        EventBus.getDefault().post(new GetHotListEvent(true, pineapples));
                                        new Thread(new Runnable()
                                        {
                                            
                                            @Override
                                            public void run()
                                            {
                                                for (Pineapple item : pineapples)
                                                {
                                                    dbManager.addMessage(DBOpenHelper.HotBoluo_TableName, item);
                                                }
                                            }
                                        }).start();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            // Any other status posts only the loading-off event above.
                            default:
                                break;
                        }
                    }
                    catch (JSONException e)
                    {
                        LogTool.i(TAG, "getList:" + e.getMessage());
                        // The parse failure is reported on the list event matching the type. Other
                        // types post nothing here.
                        switch (type)
                        {
                            case NEW_BOLUO:
                                EventBus.getDefault().post(new GetNewListEvent(false, null));
                                break;
                            case HOT_BOLUO:
                                EventBus.getDefault().post(new GetHotListEvent(false, null));
                            default:
                                break;
                        }
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    EventBus.getDefault().post(new ShowLoadingEvent(false));
                    String errorMessage = VolleyErrorHelper.getMessage(error);
                    LogTool.i(TAG, "getList:" + errorMessage);
                    // Unlike the response path, network errors for any type other than HOT_BOLUO,
                    // including unknown values, are reported as a new-list failure.
                    switch (type)
                    {
                        case HOT_BOLUO:
                            EventBus.getDefault().post(new GetHotListEvent(false, null));
                            break;
                        default:
                            EventBus.getDefault().post(new GetNewListEvent(false, null));
                            break;
                    }
                }
            })
        {
            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError
            {
                // Read when Volley builds the POST body. "0" is sent when no user id is stored.
                String uid = SPUtils.getString(context, "USER_UID", "0");
                Map<String, String> params = new HashMap<String, String>();
                switch (type)
                {
                    case NEW_BOLUO:
                        params.put("order", "1");
                        break;
                    case HOT_BOLUO:
                        params.put("order", "2");
                        break;
                    default:
                        break;
                }
                // Fixed values are sent with every list request. RecommendRequest uses the same
                // endpoint but with type "2".
                params.put("type", "1");
                params.put("longitude", longitude);
                params.put("latitude", latitude);
                // For example, page 3 is sent as "3".
                params.put("page", String.valueOf(page));
                params.put("content_type", "0");
                params.put("uid", uid);
                return params;
            }
        };
        
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }
}
