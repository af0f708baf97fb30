package com.app.slidingtablelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per ViewPager page, titled from the pager adapter. A tap shows its page, and
 * the selected tab is underlined.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Stays 0 until setCustomTabView runs, and setViewPager inflates with it, so setCustomTabView
     * must be called first.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private final TabStrip mTabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the scroll view's width, so the zero-width, weight-1 tabs share
        // the whole row instead of collapsing.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each tab is inflated from layoutResId, and its title goes into the TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only the first colour is used, so at least one must be passed.
        mTabStrip.mPaint.setColor(colors[0]);
        mTabStrip.invalidate();
    }

    /**
     * Builds the tabs from the pager's adapter, so the adapter must be set first.
     */
    public void setViewPager(final ViewPager viewPager) {
        // Cleared first so a second call replaces the tabs instead of appending to them.
        mTabStrip.removeAllViews();
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            TextView title = (TextView) tabView.findViewById(mTabViewTextViewId);
            title.setText(viewPager.getAdapter().getPageTitle(i));
            // The listener needs a fixed copy, since i keeps changing after this pass.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Equal widths across the strip.
            mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabStrip.select(position);
            }
        });
        // onPageSelected only reports later changes, so the page already showing is marked here.
        mTabStrip.select(viewPager.getCurrentItem());
    }

    /**
     * Holds the tabs and draws the underline below the selected one, over the tabs' backgrounds.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint mPaint = new Paint();
        private final int mThickness;
        private int mSelectedPosition;

        TabStrip(Context context) {
            super(context);
            // 3 dp in pixels, truncated by the cast: density 2.0 gives 6 px, density 1.5 gives 4
            // px.
            mThickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void select(int position) {
            // Kept for dispatchDraw. setSelected lets each tab's own selected-state drawables
            // follow the page.
            mSelectedPosition = position;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The tabs are drawn first, so the underline lands on top of them.
            super.dispatchDraw(canvas);
            // This is null before any tabs exist or when the position is past the last tab, and
            // then no underline is drawn.
            View tab = getChildAt(mSelectedPosition);
            if (tab != null) {
                canvas.drawRect(tab.getLeft(), getHeight() - mThickness, tab.getRight(), getHeight(), mPaint);
            }
        }
    }
}
