/*
 * Drives paging with one flag. When a scroll comes to rest at the end, onScrollStateChanged sets
 * isLoading, shows the footer and calls the listener. It does not call the listener again until
 * the owner calls loadFinish, which clears the flag and hides the footer. The logic matches
 * LoadMoreListView, but on an expandable list.
 */
package com.app.pineapple.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.app.pineapple.R;

/**
 * An ExpandableListView that calls LoadingListener.load() once when a scroll comes to rest on the
 * last row, and shows a loading footer until loadFinish().
 */
public class LoadMoreExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface LoadingListener {
        void load();
    }

    private LoadingListener mLoadingListener;
    private View mLoadingView;
    private boolean isLoading = false;

    public LoadMoreExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The footer row stays in the list permanently, and only its inner load_more view is shown
        // or hidden.
        View footer = LayoutInflater.from(context).inflate(R.layout.view_load_more, this, false);
        mLoadingView = footer.findViewById(R.id.load_more);
        mLoadingView.setVisibility(View.GONE);
        // Passing false makes the footer unselectable, so it cannot be tapped like a row.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        mLoadingListener = loadingListener;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void loadFinish() {
        isLoading = false;
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the footer, so this becomes true once the footer row is visible. For
        // example, with 20 rows and the footer, the count is 21, and a last visible position of 20
        // triggers the load.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1
                && !isLoading && mLoadingListener != null) {
            // The flag is set before the listener runs, so idle scroll states that arrive before
            // loadFinish do not start a second load.
            isLoading = true;
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingListener.load();
        }
    }

    /**
     * Only the rest state matters here; this per-frame callback is required by the interface and
     * left empty.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
