/*
 * Shows a paged list of hot posts for the latitude and longitude given to newInstance.
 * Pull-to-refresh reloads page 1 and load-more fetches later pages. Each request goes through the
 * shared DataRequest, and its reply arrives as a GetHotListEvent. mCurrentType is set just before
 * each request and tells the handler whether to replace the list or append to it. Refresh and
 * load-more do not run together: the one started second waits, and the reply to the first one
 * starts it. Like and cancel replies update single rows in place, and events are received only
 * between onResume and onPause.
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
import com.app.common.event.GetHotListEvent;
import com.app.common.event.SupportBoluoFinishEvent;
import com.app.common.model.Pineapple;
import com.app.common.util.NetworkUtil;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.HotDataAdapter;
import com.app.pineapple.view.DetailActivity;
import com.app.pineapple.widget.LoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class SliverHotFragment extends Fragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadingListener{

    /**
     * Values of mCurrentType: INIT means the pending reply replaces the list, LOAD means it is
     * appended.
     */
    private static final int LIST_VIEW_INIT = 0;
    private static final int LIST_VIEW_LOAD = 1;

    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreListView mListView;
    private HotDataAdapter mAdapter;
    private DataRequest mDataRequest;
    /**
     * Last page requested, starting at 1; every refresh resets it to 1.
     */
    private int mCurrentPage = 1;
    private String mLat;
    private String mLng;
    private int mCurrentType = LIST_VIEW_INIT;

    public static SliverHotFragment newInstance(String lat, String lng) {
        SliverHotFragment sliverHotFragment = new SliverHotFragment();
        Bundle bundle = new Bundle();
        bundle.putString(IntentKeys.SLIVER_LAT, lat);
        bundle.putString(IntentKeys.SLIVER_LNG, lng);
        sliverHotFragment.setArguments(bundle);
        return sliverHotFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mDataRequest = DataRequest.getInstance(mContext);
        Bundle bundle = getArguments();
        // The arguments are read without a null check, so the fragment must be built through
        // newInstance.
        mLat = bundle.getString(IntentKeys.SLIVER_LAT);
        mLng = bundle.getString(IntentKeys.SLIVER_LNG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and unregistered on pause, so replies posted while the
        // fragment is paused do not reach it.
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

        mAdapter = new HotDataAdapter(mContext);
        mListView.setAdapter(mAdapter);

        getData();
    }

    /**
     * Requests page 1 without the network check that onRefresh makes; it is public so callers can
     * reload the list.
     */
    public void getData(){
        mCurrentPage = 1;
        mCurrentType = LIST_VIEW_INIT;
        mDataRequest.getHotList(mCurrentPage, mLng, mLat);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, DetailActivity.class);
        intent.putExtra(IntentKeys.BOLUO_ID, ((Pineapple)parent.getItemAtPosition(position)).getId());
        // Passes the fixed value 1 under FRAGMENT_ITEM_ID; the new-list fragment passes 0 here.
        intent.putExtra(IntentKeys.FRAGMENT_ITEM_ID, 1);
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
            mDataRequest.getHotList(mCurrentPage, mLng, mLat);
        } else {
            // When offline, the spinner is stopped at once because no reply will arrive to stop
            // it.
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
            // The page is advanced before the request; a failed reply steps it back, so the next
            // load asks for the failed page again.
            mCurrentPage++;
            mCurrentType = LIST_VIEW_LOAD;
            mDataRequest.getHotList(mCurrentPage, mLng, mLat);
        } else {
            // When offline, the footer is closed at once and the page number is left unchanged.
            mListView.loadFinish();
        }
    }

    @Subscribe
    public void onEventMainThread(GetHotListEvent event){
        // The branch depends on the type of the last request, not on anything carried in the
        // event.
        switch (mCurrentType){
            case LIST_VIEW_INIT:
                mSwipeRefreshLayout.setRefreshing(false);
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.resetList(event.pineappleList);
                }
                // A load-more that started during the refresh was held back; it runs now, after
                // page 1 has been put in place.
                if (mListView.isLoading()) {
                    load();
                }
                break;
            case LIST_VIEW_LOAD:
                mListView.loadFinish();
                // A success appends the page. Any other outcome, including a reply that arrives
                // with no adapter, undoes the increment made in load.
                if (event.isSuccess && mAdapter != null){
                    mAdapter.additionList(event.pineappleList);
                } else {
                    mCurrentPage--;
                }
                // A refresh requested during this load was held back with its spinner on; it runs
                // now.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    onRefresh();
                }
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(SupportBoluoFinishEvent event){
        if (event.isSuccess && mAdapter != null){
            // The event's post is marked "1" for a like or "2" for a dislike before it is handed
            // to the adapter.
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
            // "0" clears the post's like or dislike mark.
            event.pineapple.setIs_support("0");
            mAdapter.updatePineapple(event.pineapple);
        } else {
            Toast.makeText(mContext, R.string.cancel_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
