/*
 * Asks the server whether a newer build exists by POSTing this app's versionCode, and reports
 * through a CheckUpdateEvent on EventBus. Status 1 means an update exists: the info string is
 * parsed by Gson into an AppInfo carried by the event. Status 0, a reply that is not valid JSON
 * and a network error all post a failed event with a null AppInfo, so subscribers cannot tell "no
 * update" from an error by this event.
 */
package com.app.data.request;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.event.CheckUpdateEvent;
import com.app.common.model.AppInfo;
import com.app.common.util.LogTool;
import com.app.data.DataRequest;
import com.app.data.VolleyErrorHelper;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdate
{
    private static final String TAG = "CheckUpdate";

    public static void getData(final Context context)
    {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.server.example:8081/index.php?s=/Api/Index/checkUpdate.html",
            new Response.Listener<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt gives 0 when status is missing, which counts as no update.
                        int status = jsonObject.optInt("status");
                        String result = jsonObject.optString("info");
                        LogTool.i(TAG, "result: " + result);
                        // Statuses other than 0 and 1 post no event at all.
                        switch (status)
                        {
                            case 0:
                                EventBus.getDefault().post(new CheckUpdateEvent(false, null));
                                break;
                            case 1:
                                // a newer version
                                Gson gson = new Gson();
                                // info holds the new version's JSON; its keys must match AppInfo's
                                // field names version, content and androidPath.
                                AppInfo appInfo = gson.fromJson(result, AppInfo.class);
                                EventBus.getDefault().post(new CheckUpdateEvent(true, appInfo));
                                break;
                            default:
                                break;
                        }
                    }
                    catch (JSONException e)
                    {
                        EventBus.getDefault().post(new CheckUpdateEvent(false, null));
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
                    EventBus.getDefault().post(new CheckUpdateEvent(false, null));
                }
            })
        {
            // Called when Volley builds the request body, so the version is read each time a
            // request is sent.
            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError
            {
                // Sent as-is when the package lookup below fails.
                String version = "0";
                try
                {
                    // versionCode is the integer build number, not versionName; for example
                    // versionCode 12 is sent as "12".
                    version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    LogTool.i(TAG, e.getMessage());
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("version", version);
                return params;
            }
        };
        
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }
}
