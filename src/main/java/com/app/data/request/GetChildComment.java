/*
 * Fetches one page of replies under a parent comment and delivers them as a
 * GetChildCommentListEvent on EventBus. getChildComment queues a Volley POST with the parent id
 * and the page. On status 1 the "info" array is parsed into ChildComment objects and posted
 * together with the parent id. Status 0, bad JSON and network errors post a failed event. Unlike
 * the list requests, it sends no user id and posts no loading-on event.
 */
package com.app.data.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.common.event.GetChildCommentListEvent;
import com.app.common.event.ShowLoadingEvent;
import com.app.common.model.ChildComment;
import com.app.common.util.LogTool;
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

public class GetChildComment
{
    private static final String TAG = "GetChildComment";
    
    /**
     * pid identifies the parent comment and is echoed back on the success event. page is sent as
     * text, so 2 becomes "2".
     */
    public static void getChildComment(final Context context, final String pid, final int page)
    {
        // Logs the inputs before queueing, for example "pid: 42 page:1".
        LogTool.i(TAG, "pid: " + pid + " page:" + page);
        
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.server.example:8081/index.php?s=/Api/Artic/getCommentList2.html",
            new Response.Listener<String>()
            {
                
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing or non-numeric "status" reads as 0, giving a failed event.
                        int status = jsonObject.optInt("status");
                        String result = jsonObject.optString("info");
                        LogTool.i(TAG, "result: " + result);
                        switch (status)
                        {
                            case 0:
                                EventBus.getDefault().post(new GetChildCommentListEvent(false));
                                break;
                            case 1:
                                // success
                                Gson gson = new Gson();
                                // The TypeToken keeps the ArrayList element type, so Gson builds
                                // ChildComment objects rather than generic maps.
                                Type listType = new TypeToken<ArrayList<ChildComment>>()
                                {
                                }.getType();
                                ArrayList<ChildComment> childComments = gson.fromJson(result, listType);
                                GetChildCommentListEvent childEvent = new GetChildCommentListEvent(true);
                                // The parent id is attached so a subscriber showing several
                                // comments can tell which one these replies belong to.
                                childEvent.commentId = pid;
                                childEvent.childComments = childComments;
                                EventBus.getDefault().post(childEvent);
                                break;
                            // Other statuses post no event.
                            default:
                                break;
                        }
                    }
                    catch (JSONException e)
                    {
                        EventBus.getDefault().post(new GetChildCommentListEvent(false));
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
                    LogTool.i(TAG, errorMessage);
                    EventBus.getDefault().post(new GetChildCommentListEvent(false));
                }
            })
        {
            @Override
            protected Map<String, String> getParams()
                throws AuthFailureError
            {
                // Built when Volley creates the request body. Only pid and page are sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("pid", pid);
                params.put("page", String.valueOf(page));
                return params;
            }
        };
        
        DataRequest.getInstance(context).getRequestQueue().add(request);
    }
}
