/*
 * Casts a positive or negative vote on an item and reports the result by posting a
 * SupportBoluoFinishEvent on the default EventBus. getData queues a Volley POST and returns, and
 * the listeners run later. Each event carries the success flag and the caller's isGood choice, so
 * subscribers know which vote the result belongs to. On success it also carries the updated item
 * parsed from the response. The form fields add the stored uid and location, read through SPUtils.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.event.SupportBoluoFinishEvent;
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

public class SupportBoluo {
    private static final String TAG = "SupportBoluo";

    public static void getData(final Context context, final String id,final boolean isGood) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.server.example:8081/index.php?s=/Api/Artic/support.html", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // optInt gives 0 when "status" is absent, which falls into the failure case.
                    int status = jsonObject.optInt("status");
                    String info = jsonObject.optString("info");
                    LogTool.i(TAG, info);
                    switch (status) {
                        case 0:
                            EventBus.getDefault().post(new SupportBoluoFinishEvent(false, isGood, null));
                            break;
                        case 1:
                            // On success the "info" field holds the item as JSON text, and Gson
                            // maps it into a Pineapple that is passed on with the event.
                            Gson gson = new Gson();
                            Pineapple pineapple = gson.fromJson(info, Pineapple.class);
                            EventBus.getDefault().post(new SupportBoluoFinishEvent(true, isGood, pineapple));
                            break;
                        // Any status other than 0 and 1 is also treated as a failed vote, so every
                        // parsed reply posts exactly one event.
                        default:
                            EventBus.getDefault().post(new SupportBoluoFinishEvent(false, isGood, null));
                            break;
                    }
                } catch (JSONException e) {
                    // An unparseable body reports failure, with no item attached.
                    EventBus.getDefault().post(new SupportBoluoFinishEvent(false, isGood, null));
                    LogTool.i(TAG, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String error = VolleyErrorHelper.getMessage(volleyError);
                LogTool.i(TAG, error);
                EventBus.getDefault().post(new SupportBoluoFinishEvent(false, isGood,null));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String uid = SPUtils.getString(context, "USER_UID", "0");
                String longitude = SPUtils.getString(context, "USER_LOCATION_LONGITUDE", "0");
                String latitude = SPUtils.getString(context, "USER_LOCATION_LATITUDE", "0");
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                // The vote goes to the server as "1" for positive and "2" for negative, the same
                // codes CommentAdapter reads from a comment's is_support.
                params.put("type", isGood ? "1" : "2");
                params.put("uid", uid);
                params.put("longitude", longitude);
                params.put("latitude", latitude);
                return params;
            }
        };
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }
}
