/*
 * Fetches one page of comments for an item and delivers them as a GetCommentListEvent on the
 * EventBus. The POST body carries the item id, the page number as text and the stored uid. The
 * reply's "status" picks the branch, and its "info" field holds either the comment data or a code.
 * On status 1 the text is parsed with Gson into Comment objects. A status 0 with info "-2" becomes
 * a success with an empty list, while every other failure posts false with a null list, so
 * subscribers must check the flag before touching the list.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.event.GetCommentListEvent;
import com.app.common.model.Comment;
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

public class GetCommentList
{
    private static final String TAG = "GetCommentList";

    public static void getData(final Context context, final String id, final int page)
    {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.server.example:8081/index.php?s=/Api/Artic/getCommentList.html",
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
                        LogTool.i(TAG, "result: " + result);
                        switch (status)
                        {
                            case 0:
                                // Here the subscriber sees success with zero comments rather than
                                // a failure.
                                if (result.equals("-2")) // "-2" is an empty page
                                {
                                    EventBus.getDefault().post(new GetCommentListEvent(true, new ArrayList<Comment>()));
                                }
                                else
                                {
                                    EventBus.getDefault().post(new GetCommentListEvent(false, null));
                                }
                                break;
                            case 1:
                                // success
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass keeps the generic element type
                                // at run time, so Gson builds Comment objects rather than untyped
                                // maps.
                                Type listType = new TypeToken<ArrayList<Comment>>()
                                {
                                }.getType();
                                // optString returns the JSON text of "info" even when it is a
                                // nested array, so Gson parses that text again into the list.
                                ArrayList<Comment> commentList = gson.fromJson(result, listType);
                                EventBus.getDefault().post(new GetCommentListEvent(true, commentList));
                                break;
                            default:
                                break;
                        }
                    }
                    catch (JSONException e)
                    {
                        // Malformed JSON in the outer reply is reported as failure with a null
                        // list.
                        EventBus.getDefault().post(new GetCommentListEvent(false, null));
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
                    EventBus.getDefault().post(new GetCommentListEvent(false, null));
                }
            })
        {
            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError
            {
                String uid = SPUtils.getString(context, "USER_UID", "0");
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                // The page number is sent as decimal text; for example, page 3 becomes "3".
                params.put("page", String.valueOf(page));
                params.put("uid", uid);
                return params;
            }
        };
        
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }
}
