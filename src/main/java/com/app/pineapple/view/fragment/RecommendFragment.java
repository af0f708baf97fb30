/*
 * Lists recommended Pineapple items in a pull-to-refresh list that loads more pages on scroll.
 * Unlike the hot and new lists, it sends no coordinates and has no write button. getData,
 * onRefresh and load set mCurrentPage and mCurrentType before calling getRecommend, and the
 * GetRecommentEvent handler uses mCurrentType to replace or append rows. A refresh and a load each
 * wait while the other is pending and are started by its reply. Support and cancel replies update
 * items in place.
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
import android.widget.Toast;

import com.app.common.IntentKeys;
import com.app.common.event.CancelSupportEvent;
import com.app.common.event.GetRecommentEvent;
import com.app.common.event.SupportBoluoFinishEvent;
import com.app.common.model.Pineapple;
import com.app.common.util.NetworkUtil;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.RecommendAdapter;
import com.app.pineapple.view.DetailActivity;
import com.app.pineapple.widget.LoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class RecommendFragment extends Fragment implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.LoadingListener{

    private Context mContext;
    private DataRequest mDataRequest;

    /**
     * These are the two values of mCurrentType, read when a reply arrives: INIT replaces the rows
     * and LOAD appends them.
     */
    private static final int LIST_VIEW_INIT=0;

    private static final int LIST_VIEW_LOAD=1;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Holds the last page requested; it is reset to 1 by getData and onRefresh and raised by load.
     */
    private int mCurrentPage=1;

    private int mCurrentType=LIST_VIEW_INIT;

    private LoadMoreListView mListView;

    private RecommendAdapter mAdapter;

    public static RecommendFragment newInstance(){
        return new RecommendFragment();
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
        // Events are received only while the fragment is resumed.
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
        View view=inflater.inflate(R.layout.fragment_default_list,container,false);

        mSwipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_1,
                R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4);

        mListView=(LoadMoreListView)view.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        // The list triggers load and exposes isLoading, which onRefresh checks before sending
        // anything.
        mListView.setLoadingListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Until this runs the adapter is null, a case the reply handlers test for.
        mAdapter=new RecommendAdapter(mContext);
        mListView.setAdapter(mAdapter);

        getData();
    }

    /**
     * Resets to page 1 in INIT mode, asks for the locally stored recommend list, then requests
     * page 1.
     */
    public void getData(){
        mCurrentPage=1;
        mCurrentType=LIST_VIEW_INIT;
        mDataRequest.getLocalRecommendList();
        mDataRequest.getRecommend(mCurrentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Pineapple pineapple=(Pineapple)parent.getItemAtPosition(position);
        Intent intent=new Intent(mContext, DetailActivity.class);
        intent.putExtra(IntentKeys.BOLUO_ID,pineapple.getId());
        // The detail screen receives the item id and FRAGMENT_ITEM_ID 2.
        intent.putExtra(IntentKeys.FRAGMENT_ITEM_ID,2);
        startActivity(intent);
    }


    @Override
    public void onRefresh() {
        if(mListView.isLoading()){
            // A page load is pending: its reply starts this refresh, so the two replies do not mix.
            mSwipeRefreshLayout.setRefreshing(true);
            return;
        }
        // Offline, the spinner is turned off at once because no reply is expected.
        if(NetworkUtil.isConnected(mContext)) {
           mCurrentPage = 1;
           mCurrentType = LIST_VIEW_INIT;
           mDataRequest.getRecommend(mCurrentPage);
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
            // A failed reply steps the page counter back.
            mCurrentPage++;
            mCurrentType=LIST_VIEW_LOAD;
            mDataRequest.getRecommend(mCurrentPage);
        }else{
            // When offline, a toast is shown, the counter is left alone and the load attempt is
            // ended.
            Toast.makeText(mContext,"网络连接失败",Toast.LENGTH_SHORT).show();
            mListView.loadFinish();
        }
    }

    @Subscribe
    public void onEventMainThread(GetRecommentEvent event){
        switch (mCurrentType){
            // INIT turns the spinner off and replaces the rows only on success, so the old rows
            // stay after a failure. A load held back meanwhile is sent next.
            case LIST_VIEW_INIT:
                mSwipeRefreshLayout.setRefreshing(false);
                if(event.isSuccess&&mAdapter!=null){
                    mAdapter.resetList(event.pineappleList);
                }
                if(mListView.isLoading()){
                    load();
                }
                break;
            case LIST_VIEW_LOAD:
                // LOAD appends on success. On failure it steps the counter back and shows
                // request_failed, so if page 5 fails the counter returns to 4 and the next scroll
                // asks for 5 again. A refresh held back meanwhile runs next.
                mListView.loadFinish();
                if(event.isSuccess&&mAdapter!=null){
                    mAdapter.additionList(event.pineappleList);
                }else{
                    mCurrentPage--;
                    Toast.makeText(mContext,R.string.request_failed,Toast.LENGTH_SHORT).show();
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
            // A successful vote stores "1" for good or "2" for bad on the item before the adapter
            // updates it. A failure shows a toast for that vote.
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
            // A cancelled vote resets the flag to "0".
            event.pineapple.setIs_support("0");
            mAdapter.updatePineapple(event.pineapple);
        }else{
            Toast.makeText(mContext,R.string.cancel_failed,Toast.LENGTH_SHORT).show();
        }
    }
}
