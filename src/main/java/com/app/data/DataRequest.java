/*
 * Single app-wide entry point that callers use to fetch or change data. Most methods pass the
 * application context to a static request class, which, as CancelCommentSupport and CheckUpdate
 * do, queues a Volley request on the shared queue from getRequestQueue and later posts a result
 * event on EventBus. The getLocal methods and getBoluoDetail instead read cached rows through
 * BoluoDbManager on a background thread via readLocal, then post on the main thread.
 * getBoluoDetail chains both paths: the cached row first, then the server.
 */
package com.app.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.common.database.BoluoDbManager;
import com.app.common.database.DBOpenHelper;
import com.app.common.event.GetBoluoDetailEvent;
import com.app.common.event.GetHotListEvent;
import com.app.common.event.GetNewListEvent;
import com.app.common.event.GetRecommentEvent;
import com.app.common.model.Pineapple;
import com.app.common.util.NetworkUtil;
import com.app.data.request.BoluoDetailRequest;
import com.app.data.request.BoluoListRequest;
import com.app.data.request.CancelCommentSupport;
import com.app.data.request.CancelSupport;
import com.app.data.request.CheckUpdate;
import com.app.data.request.DeleteOwnBoluo;
import com.app.data.request.DeleteOwnComment;
import com.app.data.request.GetChildComment;
import com.app.data.request.GetCommentList;
import com.app.data.request.GetFullScore;
import com.app.data.request.GetNewComment;
import com.app.data.request.OwnBoluoRequest;
import com.app.data.request.OwnCommentRequest;
import com.app.data.request.RecommendRequest;
import com.app.data.request.ReportBoluo;
import com.app.data.request.SendBoluo;
import com.app.data.request.SendChildComment;
import com.app.data.request.SendComment;
import com.app.data.request.SupportBoluo;
import com.app.data.request.SupportComment;
import com.app.data.request.UserInfoRequest;
import com.app.data.request.UserMessageRequest;

import de.greenrobot.event.EventBus;

/**
 * Entry point for every data call: network calls go to their request class, the local ones read
 * the cached tables. Results arrive as events.
 */
public class DataRequest
{
    /**
     * Created lazily inside the synchronized getInstance, so the process has one instance.
     */
    private static DataRequest mInstance;
    
    private Context mContext;
    
    private RequestQueue mRequestQueue;
    
    private DataRequest(Context context)
    {
        // The application context is kept, so this static singleton does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
    }
    
    /**
     * Only the first call's Context matters; later calls ignore their argument and return the
     * existing instance.
     */
    public static synchronized DataRequest getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new DataRequest(context);
        }
        return mInstance;
    }
    
    /**
     * Built on first use and shared by every request class, which adds its request here.
     */
    public RequestQueue getRequestQueue()
    {
        if (mRequestQueue == null)
        {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }
    
    public void supportBoluo(String id, boolean isGood)
    {
        SupportBoluo.getData(mContext, id, isGood);
    }
    
    public void cancelSupport(String id)
    {
        CancelSupport.getData(mContext, id);
    }
    
    /**
     * Posts the cached row of tableName first (when there is one), then asks the server: always
     * without a cached row, only while connected after one.
     */
    public void getBoluoDetail(final String tableName, final String id)
    {
        // A one-element array so the anonymous LocalRead can set a flag that the later Runnable
        // reads; readLocal runs read before posting next, so the flag is set in time.
        final boolean[] hasCached = new boolean[1];
        readLocal(new LocalRead()
        {
            @Override
            public Object read(BoluoDbManager dbManager)
            {
                Pineapple cached = dbManager.getBoluo(tableName, id);
                // The result is dereferenced, so getBoluo must return a Pineapple even on a miss;
                // a null id marks the miss, and then no event is posted.
                hasCached[0] = cached.getId() != null;
                return hasCached[0] ? new GetBoluoDetailEvent(true, cached) : null;
            }
        }, new Runnable()
        {
            @Override
            public void run()
            {
                // Example: no cached row leaves hasCached false, so the server is asked whatever
                // the network state; with a cached row and no connection, subscribers get only the
                // cached event.
                if (!hasCached[0] || NetworkUtil.isConnected(mContext))
                {
                    BoluoDetailRequest.getData(mContext, id);
                }
            }
        });
    }
    
    public void getNewList(int page, String longitude, String latitude)
    {
        // The same request class serves both lists, told apart by the constant, as getHotList does
        // with HOT_BOLUO.
        BoluoListRequest.getBoluoList(mContext, BoluoListRequest.NEW_BOLUO, page, longitude, latitude);
    }
    
    public void getHotList(int page, String longitude, String latitude)
    {
        BoluoListRequest.getBoluoList(mContext, BoluoListRequest.HOT_BOLUO, page, longitude, latitude);
    }
    
    public void getRecommend(int page)
    {
        RecommendRequest.getData(mContext, page);
    }
    
    public void sendComment(String id, String content)
    {
        SendComment.getData(mContext, id, content);
    }
    
    public void sendChildComment(String id, String content, String commentId)
    {
        SendChildComment.getData(mContext, id, content, commentId);
    }
    
    public void getChildComment(String commentId, int page)
    {
        GetChildComment.getChildComment(mContext, commentId, page);
    }
    
    public void getOwnBoluoList(int page)
    {
        OwnBoluoRequest.getData(mContext, page);
    }
    
    public void getCommentList(String id, int page)
    {
        GetCommentList.getData(mContext, id, page);
    }
    
    public void supportComment(String commentId, boolean isGood)
    {
        SupportComment.getData(mContext, commentId, isGood);
    }
    
    public void cancelCommentSupport(String commentId)
    {
        CancelCommentSupport.getData(mContext, commentId);
    }
    
    public void reportBoluo(String id)
    {
        ReportBoluo.getData(mContext, id);
    }
    
    public void sendBoluo(String title, String content, boolean isStory)
    {
        // isStory travels as the form value "1" or "0" that SendBoluo receives.
        SendBoluo.getData(mContext, title, content, isStory ? "1" : "0");
    }
    
    public void getOwnCommentList(int page)
    {
        OwnCommentRequest.getData(mContext, page);
    }
    
    public void deleteOwnBoluo(String id)
    {
        DeleteOwnBoluo.getData(mContext, id);
    }
    
    public void deleteOwnComment(String id)
    {
        DeleteOwnComment.getData(mContext, id);
    }
    
    public void getNewComment()
    {
        GetNewComment.getData(mContext);
    }
    
    public void getUserMessage(int page)
    {
        UserMessageRequest.getData(mContext, page);
    }
    
    public void getUserInfo()
    {
        UserInfoRequest.getData(mContext);
    }
    
    public void checkUpdate()
    {
        CheckUpdate.getData(mContext);
    }
    
    public void getFullColor()
    {
        GetFullScore.getData(mContext);
    }
    
    public void getLocalNewList()
    {
        // Always posts a success event with whatever the table holds, even an empty list; next is
        // null, so nothing follows.
        readLocal(new LocalRead()
        {
            @Override
            public Object read(BoluoDbManager dbManager)
            {
                return new GetNewListEvent(true, dbManager.getBoluoList(DBOpenHelper.NewBoluo_TableName));
            }
        }, null);
    }
    
    public void getLocalHotList()
    {
        readLocal(new LocalRead()
        {
            @Override
            public Object read(BoluoDbManager dbManager)
            {
                return new GetHotListEvent(true, dbManager.getBoluoList(DBOpenHelper.HotBoluo_TableName));
            }
        }, null);
    }
    
    public void getLocalRecommendList()
    {
        readLocal(new LocalRead()
        {
            @Override
            public Object read(BoluoDbManager dbManager)
            {
                return new GetRecommentEvent(true, dbManager.getBoluoList(DBOpenHelper.Recomment_TableName));
            }
        }, null);
    }
    
    /**
     * Runs on the background thread, so an implementation must not touch views.
     */
    private interface LocalRead
    {
        /** Returns the event to post, or null to post none. */
        Object read(BoluoDbManager dbManager);
    }
    
    /**
     * Runs the read on a new thread, then posts its event on the main thread (EventBus delivers on
     * the posting thread) and runs next there, if given.
     */
    private void readLocal(final LocalRead localRead, final Runnable next)
    {
        // A new thread per call, so concurrent reads run in parallel, each with its own
        // BoluoDbManager.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final Object event = localRead.read(new BoluoDbManager(mContext));
                // The event goes out before next runs, so in getBoluoDetail subscribers see the
                // cached row before the server request is queued.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A null from read means there is nothing to report, as getBoluoDetail
                        // returns on a cache miss.
                        if (event != null)
                        {
                            EventBus.getDefault().post(event);
                        }
                        if (next != null)
                        {
                            next.run();
                        }
                    }
                });
            }
        }).start();
    }
}
