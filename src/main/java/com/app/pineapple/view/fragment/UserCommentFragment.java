/*
 * Shows the paged list returned by getOwnCommentList, with pull-to-refresh and load-more. It uses
 * the same INIT/LOAD scheme as the post lists: mCurrentType, set before each request, tells the
 * GetOwnCommentEvent handler whether to replace the rows or append to them, and whichever of
 * refresh and load-more starts second waits for the first one's reply. Unlike the post lists, it
 * takes no arguments, makes no network checks and stays subscribed from onCreate to onDestroy. A
 * DeleteOwnCommentEvent removes one row, and tapping a row opens DetailActivity.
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
import com.app.common.event.DeleteOwnCommentEvent;
import com.app.common.event.GetOwnCommentEvent;
import com.app.common.model.Comment;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.UserCommentAdapter;
import com.app.pineapple.view.DetailActivity;
import com.app.pineapple.widget.LoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class UserCommentFragment extends Fragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, LoadMoreListView.LoadingListener{
    /**
     * INIT: the pending reply replaces the list. LOAD: the pending reply is appended.
     */
    private static final int LIST_VIEW_INIT = 0;
    private static final int LIST_VIEW_LOAD = 1;

    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private UserCommentAdapter mAdapter;
    private LoadMoreListView mListView;
    private DataRequest mDataRequest;
    /**
     * Last page requested, starting at 1.
     */
    private int mCurrentPage = 1;
    private int mCurrentType = LIST_VIEW_INIT;

    public static UserCommentFragment newInstance() {
        return new UserCommentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mDataRequest = DataRequest.getInstance(mContext);
        // Subscribed until onDestroy, so replies that arrive while paused still end the spinner.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
        mListView.setLoadingListener(this);
        mListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new UserCommentAdapter(mContext);
        mListView.setAdapter(mAdapter);

        getData();
    }

    /**
     * Called from onViewCreated to fill the list with page 1.
     */
    private void getData(){
        mCurrentPage = 1;
        mCurrentType = LIST_VIEW_INIT;
        mDataRequest.getOwnCommentList(mCurrentPage);
    }

    @Override
    public void onRefresh() {
        if (mListView.isLoading()) {
            // A page load is pending: its reply starts this refresh, so the two replies do not mix.
            mSwipeRefreshLayout.setRefreshing(true);
            return;
        }
        // No connectivity check is made, so the spinner stops only when a reply arrives.
        mCurrentPage = 1;
        mCurrentType = LIST_VIEW_INIT;
        mDataRequest.getOwnCommentList(mCurrentPage);
    }

    @Override
    public void load() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            // A refresh is pending: its reply starts this load.
            return;
        }
        // Advanced without a network check and stepped back on failure.
        mCurrentPage++;
        mCurrentType = LIST_VIEW_LOAD;
        mDataRequest.getOwnCommentList(mCurrentPage);
    }

    @Subscribe
    public void onEventMainThread(GetOwnCommentEvent event){
        // The branch is taken from the type of the last request sent, not from the event.
        switch (mCurrentType){
            case LIST_VIEW_INIT:
                mSwipeRefreshLayout.setRefreshing(false);
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.resetList(event.commentList);
                }
                // A load-more held back during the refresh starts now.
                if (mListView.isLoading()) {
                    load();
                }
                break;
            case LIST_VIEW_LOAD:
                mListView.loadFinish();
                // Appends on success. A failure, or the absence of an adapter, steps the page
                // back, for example from 3 to 2.
                if (event.isSuccess && mAdapter != null){
                    mAdapter.additionList(event.commentList);
                } else {
                    mCurrentPage--;
                }
                // A refresh requested during the load was kept waiting with its spinner on; it
                // runs now.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    onRefresh();
                }
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(DeleteOwnCommentEvent event){
        if (event.isSuccess && mAdapter != null){
            Toast.makeText(mContext, R.string.handle_success, Toast.LENGTH_SHORT).show();
            // The success toast is shown first, then the row matching commentId is removed.
            mAdapter.deleteItem(event.commentId);
        } else {
            Toast.makeText(mContext, R.string.handle_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, DetailActivity.class);
        // Passes the comment's getNewsId value as BOLUO_ID, not the comment's own id, with
        // FRAGMENT_ITEM_ID fixed at 1 as in the hot list.
        intent.putExtra(IntentKeys.BOLUO_ID, ((Comment)parent.getItemAtPosition(position)).getNewsId());
        intent.putExtra(IntentKeys.FRAGMENT_ITEM_ID, 1);
        startActivity(intent);
    }
}
