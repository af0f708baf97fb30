/*
 * Shows the user's management screen: a toolbar whose back icon finishes the activity, and a
 * three-page pager with titled tabs for messages, the user's posts and their comments. The tab
 * strip is a SlidingTabLayout attached to that pager.
 */
package com.app.pineapple.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.app.pineapple.R;
import com.app.pineapple.adapter.TabPagerAdapter;
import com.app.pineapple.view.fragment.UserCommentFragment;
import com.app.pineapple.view.fragment.UserMessageFragment;
import com.app.pineapple.view.fragment.UserSendFragment;
import com.app.slidingtablelayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class UserManagerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_manager);
        initTopBar();
        initSlidingTable();
    }

    private void initTopBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.drawer_manager);
        toolbar.setBackgroundResource(R.color.default_actionbar);
        toolbar.setNavigationIcon(R.drawable.ic_actionbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initSlidingTable() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        List<String> tabNames = new ArrayList<>();
        // Titles are added at fixed indexes 0 to 2, and these must match the order of the
        // fragments below, because the adapter pairs them by position.
        tabNames.add(0, getString(R.string.tab_user_messages));
        tabNames.add(1, getString(R.string.tab_user_talkings));
        tabNames.add(2, getString(R.string.tab_user_comments));

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(UserMessageFragment.newInstance());
        fragments.add(UserSendFragment.newInstance());
        fragments.add(UserCommentFragment.newInstance());
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabNames, fragments);
        viewPager.setAdapter(tabPagerAdapter);
        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        // The tabs use a custom view whose text goes in R.id.name, and the selected-tab indicator
        // uses the action bar color.
        tabLayout.setCustomTabView(R.layout.view_sliding_tab, R.id.name);
        tabLayout.setViewPager(viewPager);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.default_actionbar));
    }
}
