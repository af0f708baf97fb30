/*
 * Backs a ViewPager with fragments supplied up front. FragmentPagerAdapter calls getItem for a
 * position only when it holds no fragment for that position yet, and getCount fixes the number of
 * pages at the size of the fragment list.
 */
package com.app.pineapple.adapter;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of fragments; titles match the fragments by index and may be null.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<String> mTitles;
    private List<Fragment> mFragments;

    public TabPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When titles are given, the list must have an entry for every fragment position, because
        // get(position) runs for each page.
        return mTitles == null ? null : mTitles.get(position);
    }
}
