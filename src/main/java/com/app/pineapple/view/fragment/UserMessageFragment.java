/*
 * Loads the user's messages one page at a time through DataRequest.getUserMessage and receives the
 * results as GetUserMessageEvent. Pulling to refresh restarts at page 1 and replaces the rows, and
 * reaching the end of the list asks for the next page and appends it. The event carries no page
 * number, so mCurrentType records which kind of request is pending. Only one request runs at a
 * time: a refresh asked for during a page load, or a load asked for during a refresh, waits and is
 * started by the other request's reply handler.
 */
package com.app.pineapple.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.common.event.GetUserMessageEvent;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.UserMessageAdapter;
import com.app.pineapple.widget.LoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * Comments others left on the user's posts, paged.
 */
public class UserMessageFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.LoadingListener {

    private static final int LIST_VIEW_INIT = 0;
    private static final int LIST_VIEW_LOAD = 1;

    private Context mContext;
    private DataRequest mDataRequest;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreListView mListView;
    private UserMessageAdapter mAdapter;
    /**
     * Holds the page last asked for. It starts at 1 and steps back when an appended page fails, so
     * a retry asks for the same page again.
     */
    private int mCurrentPage = 1;
    /**
     * Whether the pending request replaces the list or appends to it.
     */
    private int mCurrentType = LIST_VIEW_INIT;

    public static UserMessageFragment newInstance() {
        return new UserMessageFragment();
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
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new UserMessageAdapter(mContext);
        mListView.setAdapter(mAdapter);
        // Fetches page 1 as soon as the list and its adapter exist.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (mListView.isLoading()) {
            // A page load is pending: its reply starts this refresh, so the two replies do not mix.
            mSwipeRefreshLayout.setRefreshing(true);
            return;
        }
        mCurrentPage = 1;
        // The type is set before the request is sent, so the reply is handled as a replacement.
        mCurrentType = LIST_VIEW_INIT;
        mDataRequest.getUserMessage(mCurrentPage);
    }

    @Override
    public void load() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            // A refresh is pending: its reply starts this load.
            return;
        }
        mCurrentPage++;
        mCurrentType = LIST_VIEW_LOAD;
        mDataRequest.getUserMessage(mCurrentPage);
    }

    @Subscribe
    public void onEventMainThread(GetUserMessageEvent event) {
        switch (mCurrentType) {
            case LIST_VIEW_INIT:
                // The spinner is stopped before load() runs; otherwise load would still see a
                // refresh pending and return again.
                mSwipeRefreshLayout.setRefreshing(false);
                // After a failed refresh, the old rows stay on screen and mCurrentPage stays at 1.
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.resetList(event.messageList);
                }
                if (mListView.isLoading()) {
                    load();
                }
                break;
            case LIST_VIEW_LOAD:
                // loadFinish clears the list's loading flag first, so the deferred onRefresh below
                // is not put off again by its own isLoading check.
                mListView.loadFinish();
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.additionList(event.messageList);
                } else {
                    // For example, if page 4 fails, mCurrentPage drops back to 3, and the next
                    // load asks for page 4 again.
                    mCurrentPage--;
                }
                if (mSwipeRefreshLayout.isRefreshing()) {
                    onRefresh();
                }
                break;
        }
    }
}
