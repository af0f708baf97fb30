/*
 * Shows the user's own items as a paged list with pull-to-refresh and load-more at the end, and
 * opens a detail screen when an item is tapped. Requests go out through
 * DataRequest.getOwnBoluoList with a page number. Replies come back later as GetOwnBoluoEvent on
 * the EventBus. mCurrentPage and mCurrentType link the two sides: getData, onRefresh and load set
 * them, and the reply handler reads them to decide whether to replace or append. Delete replies
 * arrive as DeleteOwnBoluoEvent and remove the item from the adapter.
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
import com.app.common.event.DeleteOwnBoluoEvent;
import com.app.common.event.GetOwnBoluoEvent;
import com.app.common.model.Pineapple;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.OwnBoluoAdapter;
import com.app.pineapple.view.DetailActivity;
import com.app.pineapple.widget.LoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class UserSendFragment extends Fragment implements
        AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.LoadingListener {

    private DataRequest mDataRequest;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreListView mListView;
    private OwnBoluoAdapter mAdapter;
    private Context mContext;

    /**
     * One-based number of the last requested page. A reload resets it to 1 and each load adds one,
     * so after two successful loads it is 3.
     */
    private int mCurrentPage = 1;
    /**
     * Kind of the pending request: LIST_VIEW_INIT replaces the list with page 1, and
     * LIST_VIEW_LOAD appends the next page.
     */
    private int mCurrentType = LIST_VIEW_INIT;

    private static final int LIST_VIEW_INIT = 0;
    private static final int LIST_VIEW_LOAD = 1;


    public static UserSendFragment newInstance() {
        return new UserSendFragment();
    }


    public UserSendFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mDataRequest = DataRequest.getInstance(mContext);
        // The subscription lives from onCreate to onDestroy, so list and delete replies that
        // arrive while the fragment is paused are still delivered here.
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
        View root = inflater.inflate(R.layout.fragment_default_list, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.refresh_color_1,
                R.color.refresh_color_2,
                R.color.refresh_color_3,
                R.color.refresh_color_4
        );
        mListView = (LoadMoreListView) root.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mListView.setLoadingListener(this);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter is made each time the view is created. The event handlers test mAdapter
        // for null and skip the list update when it is missing.
        mAdapter = new OwnBoluoAdapter(mContext);
        mListView.setAdapter(mAdapter);
        getData();
    }


    /**
     * Starts a first-page reload in the same way as onRefresh, but without its isLoading check and
     * without turning on the spinner.
     */
    private void getData() {
        mCurrentPage = 1;
        mCurrentType = LIST_VIEW_INIT;
        mDataRequest.getOwnBoluoList(mCurrentPage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, DetailActivity.class);
        // The item comes from the parent's adapter and is cast to Pineapple. The FRAGMENT_ITEM_ID
        // extra is always 1 for this list.
        Pineapple pineapple = (Pineapple) parent.getItemAtPosition(position);
        intent.putExtra(IntentKeys.BOLUO_ID, pineapple.getId());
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
        mCurrentPage = 1;
        mCurrentType = LIST_VIEW_INIT;
        mDataRequest.getOwnBoluoList(mCurrentPage);
    }

    @Override
    public void load() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            // A refresh is pending: its reply starts this load.
            return;
        }
        // The counter moves ahead before the request. If page 2 was the last one loaded, this asks
        // for 3, and a failed reply sets it back to 2.
        mCurrentPage++;
        mCurrentType = LIST_VIEW_LOAD;
        mDataRequest.getOwnBoluoList(mCurrentPage);
    }

    @Subscribe
    public void onEventMainThread(GetOwnBoluoEvent event) {
        // A single mode field serves every reply, so a refresh and a page load wait for each
        // other's reply and only one of them is pending at a time.
        switch (mCurrentType) {
            case LIST_VIEW_LOAD:
                mListView.loadFinish();
                // The page counter was already advanced in load() and is stepped back on failure,
                // so the next load asks for the page that failed again.
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.additionList(event.pineappleList);
                } else {
                    mCurrentPage--;
                }
                // A refresh that onRefresh put off while this load was pending, leaving only its
                // spinner on, is now started.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    onRefresh();
                }
                break;
            case LIST_VIEW_INIT:
                // This also clears the spinner after getData's first request. A failed reload
                // leaves the current rows unchanged.
                mSwipeRefreshLayout.setRefreshing(false);
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.resetList(event.pineappleList);
                }
                // The spinner was turned off just above, so load() now passes its isRefreshing
                // check and issues the page load that was skipped while this reply was pending.
                if (mListView.isLoading()) {
                    load();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(DeleteOwnBoluoEvent deleteBoluoEvent) {
        // The success toast and row removal need both a successful reply and an adapter. If the
        // adapter is missing, the failure toast is shown even when the delete succeeded.
        if (deleteBoluoEvent.isSuccess && mAdapter != null) {
            Toast.makeText(mContext, R.string.handle_success, Toast.LENGTH_SHORT).show();
            mAdapter.deleteItem(deleteBoluoEvent.boluoId);
        } else {
            Toast.makeText(mContext, R.string.handle_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
