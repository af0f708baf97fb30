/*
 * Shows the hot list of Pineapple items in a pull-to-refresh list that asks for further pages as
 * it scrolls, with requests sent through the shared DataRequest and replies arriving as EventBus
 * events. getData, onRefresh and load each set mCurrentPage and mCurrentType before asking for a
 * page. The GetHotListEvent handler reads mCurrentType to decide whether a reply replaces the list
 * or is appended to it. onRefresh and load hold back while the other is pending, and the reply to
 * the first one starts the second. Support and cancel events update the matching item in the
 * adapter in place.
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
import com.app.common.event.GetHotListEvent;
import com.app.common.event.SupportBoluoFinishEvent;
import com.app.common.model.Pineapple;
import com.app.common.util.NetworkUtil;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.HotDataAdapter;
import com.app.pineapple.view.DetailActivity;
import com.app.pineapple.widget.LoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class HotFragment extends Fragment implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.LoadingListener{

    private Context mContext;
    private DataRequest mDataRequest;

    /**
     * Values of mCurrentType: with INIT the next list reply replaces the adapter's rows, with LOAD
     * it is appended to them.
     */
    private static final int LIST_VIEW_INIT=0;

    private static final int LIST_VIEW_LOAD=1;

    /**
     * Number of the last page asked for, starting at 1; load raises it and a failed load reply
     * lowers it again.
     */
    private int mCurrentPage=1;

    private int mCurrentType=LIST_VIEW_INIT;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private LoadMoreListView mListView;

    private HotDataAdapter mAdapter;

    private ImageButton mWriteButton;

    public static HotFragment newInstance(){
        return new HotFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity();
        mDataRequest=DataRequest.getInstance(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is subscribed only between onResume and onPause, so events posted while it
        // is paused do not reach it.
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

        mWriteButton=(ImageButton)view.findViewById(R.id.write);

        mSwipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_1,
                R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4);

        // The list both triggers load through the loading listener and supplies the isLoading flag
        // that onRefresh and the reply handler check.
        mListView=(LoadMoreListView)view.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mListView.setLoadingListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter exists only from here on, which is why the event handlers check it for null.
        mAdapter=new HotDataAdapter(mContext);
        mListView.setAdapter(mAdapter);

        mWriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMsgFragment msgFragment=new SendMsgFragment();
                msgFragment.show(getChildFragmentManager(),"SendMsgFragment");
            }
        });
        getData();
    }

    /**
     * Resets to page 1 in INIT mode, asks for the locally stored hot list, then requests page 1
     * with the stored coordinates; a coordinate that was never saved is sent as "0".
     */
    public void getData(){
        mCurrentPage=1;
        mCurrentType=LIST_VIEW_INIT;
        mDataRequest.getLocalHotList();
        String longitude=SPUtils.getString(mContext,"USER_LOCATION_LONGITUDE","0");
        String latitude=SPUtils.getString(mContext,"USER_LOCATION_LATITUDE","0");
        mDataRequest.getHotList(mCurrentPage,longitude,latitude);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Pineapple pineapple=(Pineapple)parent.getItemAtPosition(position);
        Intent intent=new Intent(mContext, DetailActivity.class);
        // The clicked row's id goes to DetailActivity with a fixed FRAGMENT_ITEM_ID of 1, where
        // the New and Recommend lists pass 0 and 2.
        intent.putExtra(IntentKeys.BOLUO_ID,pineapple.getId());
        intent.putExtra(IntentKeys.FRAGMENT_ITEM_ID, 1);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        if(mListView.isLoading()){
            // A page load is pending: its reply starts this refresh, so the two replies do not mix.
            mSwipeRefreshLayout.setRefreshing(true);
            return;
        }
        if(NetworkUtil.isConnected(mContext)) {
            mCurrentPage = 1;
            mCurrentType = LIST_VIEW_INIT;
            String longitude=SPUtils.getString(mContext,"USER_LOCATION_LONGITUDE","0");
            String latitude=SPUtils.getString(mContext,"USER_LOCATION_LATITUDE","0");
            mDataRequest.getHotList(mCurrentPage, longitude, latitude);
            // Besides page 1, a refresh also calls getNewComment.
            mDataRequest.getNewComment();
        }else{
            // When offline the spinner is stopped and the list shown is kept.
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
            mDataRequest.getHotList(mCurrentPage,longitude,latitude);
        }else{
            Toast.makeText(mContext,"网络连接失败",Toast.LENGTH_SHORT).show();
            // When offline the page counter is left as it was, and loadFinish ends this load
            // attempt so a later scroll can try again.
            mListView.loadFinish();
        }
    }

    @Subscribe
    public void onEventMainThread(GetHotListEvent event){
        // The reply is handled by the type set by the last request, not by anything in the event
        // itself.
        switch (mCurrentType){
            case LIST_VIEW_INIT:
                // INIT stops the spinner and replaces the rows only on success, so a failed page 1
                // keeps what is shown. A load that was held back during the refresh is sent now.
                mSwipeRefreshLayout.setRefreshing(false);
                if(event.isSuccess&&mAdapter!=null){
                    mAdapter.resetList(event.pineappleList);
                }
                if(mListView.isLoading()){
                    load();
                }
                break;
            case LIST_VIEW_LOAD:
                mListView.loadFinish();
                if(event.isSuccess&&mAdapter!=null){
                    mAdapter.additionList(event.pineappleList);
                }else{
                    // After a failure, or with no adapter yet, the page counter steps back. For
                    // example, if load moved it from 3 to 4, a failed reply restores 3 and the
                    // next load asks for page 4 again.
                    mCurrentPage--;
                }
                // A refresh that was held back during this load starts now.
                if(mSwipeRefreshLayout.isRefreshing()){
                    onRefresh();
                }
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(SupportBoluoFinishEvent event){
        if(event.isSuccess&&mAdapter!=null){
            // A successful vote marks the item "1" for good or "2" for bad before the adapter
            // redraws it. A failure leaves the item unchanged and shows the toast for that vote.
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
            // A successful cancel resets the item's support flag to "0".
            event.pineapple.setIs_support("0");
            mAdapter.updatePineapple(event.pineapple);
        }else{
            Toast.makeText(mContext,R.string.cancel_failed,Toast.LENGTH_SHORT).show();
        }
    }
}
