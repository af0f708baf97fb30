/*
 * Shows the newest Pineapple items in a pull-to-refresh list that asks for more pages on scroll,
 * using the same request and reply scheme as the hot list. Requests go through DataRequest with
 * the stored coordinates, and GetNewListEvent replies are handled according to the mCurrentType
 * that the last request set: INIT replaces the rows, LOAD appends them. A refresh and a page load
 * never run side by side here, because each holds back while the other is pending and is restarted
 * by the other's reply. This list also refreshes itself when a NotifyListDataEvent arrives, and it
 * updates items in place after support or cancel replies.
 */
package com.app.pineapple.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.app.common.IntentKeys;
import com.app.common.event.CancelSupportEvent;
import com.app.common.event.GetNewListEvent;
import com.app.common.event.NotifyListDataEvent;
import com.app.common.event.SupportBoluoFinishEvent;
import com.app.common.model.Pineapple;
import com.app.common.util.LogTool;
import com.app.common.util.NetworkUtil;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.NewDataAdapter;
import com.app.pineapple.view.DetailActivity;
import com.app.pineapple.widget.LoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class NewFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.LoadingListener {

    private Context mContext;
    private DataRequest mDataRequest;

    /**
     * mCurrentType takes one of these two values; replies read it to choose between replacing and
     * appending.
     */
    private final static  int LIST_VIEW_INIT=0;

    private final static int LIST_VIEW_LOAD=1;

    /**
     * Number of the last page requested. It returns to 1 on every getData or refresh, rises by one
     * per load, and drops back after a failed load.
     */
    private int mCurrentPage=1;

    private int mCurrentType=LIST_VIEW_INIT;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private LoadMoreListView mListView;

    private NewDataAdapter mAdapter;

    private ImageButton mWriteButton;

    public static NewFragment newInstance(){
        return new NewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity, kept here, serves as the context for requests, preferences, toasts
        // and intents.
        mContext=getActivity();
        mDataRequest=DataRequest.getInstance(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only while the fragment is resumed, so replies and notifications
        // posted while it is paused are missed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_list_have_write,container,false);

        mSwipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_layout);
        mWriteButton=(ImageButton)view.findViewById(R.id.write);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_1,
                R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4);
        // The list calls load for the next page and reports isLoading, which decides whether a
        // refresh is deferred.
        mListView=(LoadMoreListView)view.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mListView.setLoadingListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created only after the view, so handlers check it for null before
        // touching the rows.
        mAdapter=new NewDataAdapter(mContext);
        mListView.setAdapter(mAdapter);

        mWriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SendMsgFragment msgFragment=new SendMsgFragment();
                msgFragment.show(getChildFragmentManager(),"SendMsgFragment");
            }
        });

        getData();
    }
    /**
     * Reloads from the start: the local copy of the list is requested first, then network page 1
     * with the saved longitude and latitude, each defaulting to "0".
     */
    public void getData(){
        mCurrentPage=1;
        mCurrentType=LIST_VIEW_INIT;
        mDataRequest.getLocalNewList();
        String longitude=SPUtils.getString(mContext,"USER_LOCATION_LONGITUDE","0");
        String latitude=SPUtils.getString(mContext,"USER_LOCATION_LATITUDE","0");
        mDataRequest.getNewList(mCurrentPage,longitude,latitude);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Pineapple pineapple=(Pineapple)parent.getItemAtPosition(position);
        Intent intent=new Intent(mContext, DetailActivity.class);
        intent.putExtra(IntentKeys.BOLUO_ID,pineapple.getId());
        // Opens the detail screen for the clicked item with FRAGMENT_ITEM_ID 0; the hot and
        // recommend lists pass 1 and 2.
        intent.putExtra(IntentKeys.FRAGMENT_ITEM_ID,0);
        startActivity(intent);
    }


    @Override
    public void onRefresh() {
        if(mListView.isLoading()){
            // A page load is pending: its reply starts this refresh, so the two replies do not mix.
            mSwipeRefreshLayout.setRefreshing(true);
            return;
        }
        // With a connection the counter resets to page 1 in INIT mode and new comments are fetched
        // as well. Without one, the spinner is stopped at once because no reply will come.
        if(NetworkUtil.isConnected(mContext)) {
            mCurrentPage = 1;
            mCurrentType = LIST_VIEW_INIT;
            String longitude=SPUtils.getString(mContext,"USER_LOCATION_LONGITUDE","0");
            String latitude=SPUtils.getString(mContext,"USER_LOCATION_LATITUDE","0");
            mDataRequest.getNewList(mCurrentPage,longitude,latitude);
            mDataRequest.getNewComment();
        }else{
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void load() {
        if(mSwipeRefreshLayout.isRefreshing()){
            // A refresh is pending: its reply starts this load.
            return;
        }
        if(NetworkUtil.isConnected(mContext)){
            // The page is advanced before the request; a failed reply steps it back.
            mCurrentPage++;
            mCurrentType=LIST_VIEW_LOAD;
            String longitude=SPUtils.getString(mContext,"USER_LOCATION_LONGITUDE","0");
            String latitude=SPUtils.getString(mContext,"USER_LOCATION_LATITUDE","0");
            mDataRequest.getNewList(mCurrentPage, longitude, latitude);
        }else{
            Toast.makeText(mContext,"网络连接失败",Toast.LENGTH_SHORT).show();
            // Offline, the counter stays put and loadFinish ends the attempt.
            mListView.loadFinish();
        }
    }


    @Subscribe
    public void onEventMainThread(GetNewListEvent event){
        // mCurrentType comes from whichever request was sent last, so it alone decides whether
        // this reply replaces or extends the list.
        switch (mCurrentType){
            case LIST_VIEW_INIT:
                // INIT stops the spinner and replaces the rows only on success. A load deferred
                // during the refresh is sent afterwards.
                mSwipeRefreshLayout.setRefreshing(false);
                if(event.isSuccess&&mAdapter!=null){
                    mAdapter.resetList(event.pineappleList);
                }
                if(mListView.isLoading()){
                    load();
                }
                break;
            case LIST_VIEW_LOAD:
                // LOAD appends the page on success. Otherwise it undoes load's increment, so that
                // a failed page 2 leaves the counter at 1 and the next scroll retries page 2. A
                // deferred refresh then runs.
                mListView.loadFinish();
                if(event.isSuccess&&mAdapter!=null){
                    mAdapter.additionList(event.pineappleList);
                }else{
                    mCurrentPage--;
                }
                if(mSwipeRefreshLayout.isRefreshing()){
                    onRefresh();
                }
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(SupportBoluoFinishEvent event){
        if(event.isSuccess&&mAdapter!=null){
            // On success the item's support flag becomes "1" for a good vote or "2" for a bad one,
            // and the adapter redraws that item. On failure a toast matching the vote is shown.
            event.pineapple.setIs_support(event.isGood?"1":"2");
            mAdapter.updatePineapple(event.pineapple);
        }else{
            int text=event.isGood?R.string.support_good_failed:R.string.support_bad_failed;
            Toast.makeText(mContext,text,Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(CancelSupportEvent event){
        if(event.isSuccess&&mAdapter!=null){
            // A successful cancel sets the flag back to "0"; a failure only shows a toast.
            event.pineapple.setIs_support("0");
            mAdapter.updatePineapple(event.pineapple);
        }else{
            Toast.makeText(mContext,R.string.cancel_failed,Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(NotifyListDataEvent event){
        // The notification is logged and handled like a pull-to-refresh, so it is deferred in the
        // same way if a page load is pending.
        LogTool.i(getClass().getName(),event.getClass().getName());
        onRefresh();
    }
}
