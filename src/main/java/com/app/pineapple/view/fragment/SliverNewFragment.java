/*
 * Shows a paged list of new posts for the latitude and longitude passed to newInstance, using the
 * same paging scheme as the hot list. Requests go through the shared DataRequest, and their
 * replies arrive as GetNewListEvent. mCurrentType, set just before each request, makes the handler
 * either replace the rows with page 1 or append a further page. While a refresh or a load-more is
 * pending, the other one is postponed, and the pending one's reply starts it. Like and cancel
 * replies update single rows, and events are received only while the fragment is resumed.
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
import com.app.common.event.GetNewListEvent;
import com.app.common.event.SupportBoluoFinishEvent;
import com.app.common.model.Pineapple;
import com.app.common.util.NetworkUtil;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.NewDataAdapter;
import com.app.pineapple.view.DetailActivity;
import com.app.pineapple.widget.LoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class SliverNewFragment extends Fragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadingListener{

    /**
     * INIT marks a pending refresh whose reply replaces the list; LOAD marks a pending page whose
     * reply is appended.
     */
    private static final int LIST_VIEW_INIT = 0;
    private static final int LIST_VIEW_LOAD = 1;

    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreListView mListView;
    private NewDataAdapter mAdapter;
    private DataRequest mDataRequest;
    private String mLat;
    private String mLng;
    /**
     * Last page requested, starting at 1; it is reset to 1 by getData and onRefresh.
     */
    private int mCurrentPage = 1;
    private int mCurrentType = LIST_VIEW_INIT;

    public static SliverNewFragment newInstance(String lat, String lng) {
        SliverNewFragment sliverNewFragment = new SliverNewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(IntentKeys.SLIVER_LAT, lat);
        bundle.putString(IntentKeys.SLIVER_LNG, lng);
        sliverNewFragment.setArguments(bundle);
        return sliverNewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mDataRequest = DataRequest.getInstance(mContext);
        Bundle bundle = getArguments();
        // getArguments is used without a null check, so the fragment must be created through
        // newInstance.
        mLat = bundle.getString(IntentKeys.SLIVER_LAT);
        mLng = bundle.getString(IntentKeys.SLIVER_LNG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed only while resumed; a reply that arrives during a pause is not handled here.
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
        View view = inflater.inflate(R.layout.fragment_default_list, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_1, R.color.refresh_color_2,
                R.color.refresh_color_3, R.color.refresh_color_4);

        mListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mListView.setLoadingListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new NewDataAdapter(mContext);
        mListView.setAdapter(mAdapter);

        getData();
    }

    /**
     * Loads page 1 unconditionally, skipping the connectivity check that onRefresh makes.
     */
    public void getData(){
        mCurrentPage = 1;
        mCurrentType = LIST_VIEW_INIT;
        mDataRequest.getNewList(mCurrentPage, mLng, mLat);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, DetailActivity.class);
        intent.putExtra(IntentKeys.BOLUO_ID, ((Pineapple)parent.getItemAtPosition(position)).getId());
        // Passes the fixed value 0 under FRAGMENT_ITEM_ID; the hot-list fragment passes 1 here.
        intent.putExtra(IntentKeys.FRAGMENT_ITEM_ID, 0);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        if (mListView.isLoading()) {
            // A page load is pending: its reply starts this refresh, so the two replies do not mix.
            mSwipeRefreshLayout.setRefreshing(true);
            return;
        }
        if (NetworkUtil.isConnected(mContext)){
            mCurrentPage = 1;
            mCurrentType = LIST_VIEW_INIT;
            mDataRequest.getNewList(mCurrentPage, mLng, mLat);
        } else {
            // No request is made while offline, so the spinner is turned off here.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void load() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            // A refresh is pending: its reply starts this load.
            return;
        }
        if(NetworkUtil.isConnected(mContext)) {
            // Incremented before the request; a failed reply steps it back, so the page is retried.
            mCurrentPage++;
            mCurrentType = LIST_VIEW_LOAD;
            mDataRequest.getNewList(mCurrentPage, mLng, mLat);
        } else {
            // Offline: the load-more footer is closed and mCurrentPage stays where it was.
            mListView.loadFinish();
        }
    }

    @Subscribe
    public void onEventMainThread(GetNewListEvent event){
        // Chooses the branch from the last request's type; the event itself does not say which
        // request it answers.
        switch (mCurrentType){
            case LIST_VIEW_INIT:
                mSwipeRefreshLayout.setRefreshing(false);
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.resetList(event.pineappleList);
                }
                // Runs a load-more that was held back while this refresh was pending.
                if (mListView.isLoading()) {
                    load();
                }
                break;
            case LIST_VIEW_LOAD:
                mListView.loadFinish();
                // On success the page is appended. A failure, or a missing adapter, moves
                // mCurrentPage back by one, so 4 becomes 3 again.
                if (event.isSuccess && mAdapter != null){
                    mAdapter.additionList(event.pineappleList);
                } else {
                    mCurrentPage--;
                }
                // A refresh that was requested during the load kept its spinner on; it runs now.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    onRefresh();
                }
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(SupportBoluoFinishEvent event){
        if (event.isSuccess && mAdapter != null){
            // The event's post gets "1" after a like or "2" after a dislike, then the adapter
            // redraws it.
            event.pineapple.setIs_support(event.isGood? "1": "2");
            mAdapter.updatePineapple(event.pineapple);
        } else {
            Toast.makeText(mContext, event.isGood? R.string.support_good_failed:
                    R.string.support_bad_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(CancelSupportEvent event){
        if (event.isSuccess && mAdapter != null){
            // "0" marks the post as neither liked nor disliked.
            event.pineapple.setIs_support("0");
            mAdapter.updatePineapple(event.pineapple);
        } else {
            Toast.makeText(mContext, R.string.cancel_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
