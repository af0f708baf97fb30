/*
 * Runs the app's main screen: a three-page pager kept in step with a bottom bar, and a left drawer
 * showing the user's points and avatar, with buttons that open other screens. onCreate builds the
 * views and asks DataRequest for an update check and a full-color count. Results come back as
 * EventBus events, which this activity receives only between onResume and onPause. The handlers
 * store results in SPUtils preferences and refresh the views from them. Preference flags drive the
 * two red "new comment" tips. A second back press within 2.5 seconds exits.
 */
package com.app.pineapple.view;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.app.common.IntentKeys;
import com.app.common.cache.BitmapCache;
import com.app.common.event.CheckUpdateEvent;
import com.app.common.event.GetFullScoreEvent;
import com.app.common.event.GetNewCommentEvent;
import com.app.common.event.GetUserInfoFinishEvent;
import com.app.common.event.NotifyTipsEvent;
import com.app.common.model.AppInfo;
import com.app.common.model.UserInfo;
import com.app.common.util.LogTool;
import com.app.common.util.SPUtils;
import com.app.common.util.UpdateUtil;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.TabPagerAdapter;
import com.app.pineapple.receiver.DownloadReceiver;
import com.app.pineapple.view.fragment.HotFragment;
import com.app.pineapple.view.fragment.NewFragment;
import com.app.pineapple.view.fragment.RecommendFragment;
import com.app.pineapple.widget.PineBottomBar;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private ImageView mUserAvatar;
    /**
     * mRedTips is the tip inside the drawer and mToolBarTips is the one on the toolbar; notifyTip
     * sets both from their own preference flags.
     */
    private TextView mUserPoints, mRedTips;
    private DrawerLayout mDrawerLayout;
    private View mLeftDrawerView;
    private TextView  mToolBarTips;
    private PineBottomBar mBottomBar;
    private Context mContext;
    private RequestQueue mRequestQueue;
    /**
     * A new receiver is made in each onResume and unregistered in onPause, so it only hears
     * download-complete broadcasts while the screen is in front.
     */
    private DownloadReceiver mDownloadReceiver;
    /**
     * Set by the first back press and cleared by backTask after 2500 ms; while it is true, the
     * next back press exits.
     */
    private boolean isClose = false;
    private Timer backTimer;
    private DataRequest mDataRequest;
    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        mDataRequest = DataRequest.getInstance(mContext);
        mRequestQueue = mDataRequest.getRequestQueue();
        // initTopBar has to run before onResume, because it assigns mRedTips and mToolBarTips,
        // which notifyTip reads there.
        initTopBar();
        initWidget();
        initUserData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // The tip views are refreshed from preferences on each resume, so flags changed while
        // another screen was open show up on return.
        notifyTip();
        mDownloadReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mDownloadReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (mDownloadReceiver != null) {
            unregisterReceiver(mDownloadReceiver);
        }
    }

    private void initUserData() {
        mDataRequest.checkUpdate();
        mDataRequest.getFullColor();
    }

    private void updateUserInfo() {
        // The score falls back to "100" when none is stored yet; it is shown after a fixed label
        // prefix.
        String userScore = SPUtils.getString(mContext, "APP_USER_SCORE", "100");
        mUserPoints.setText("积分:" + userScore);
        String userIcon = SPUtils.getString(mContext, "USER_ICON");
        ImageLoader imageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
        // The same drawable is used as the placeholder while loading and as the image on error.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(mUserAvatar,
                R.drawable.booo1, R.drawable.booo1);
        imageLoader.get(userIcon, listener);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initTopBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer listener reads mLeftDrawerView, which is assigned further down; this works
        // because the callback only fires after setup is done.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // If another drawer opens while the left one is open, the left one is closed so
                // that only one stays open.
                if (mDrawerLayout.isDrawerOpen(mLeftDrawerView) && drawerView != mLeftDrawerView) {
                    mDrawerLayout.closeDrawer(mLeftDrawerView);
                }
                if (drawerView == mLeftDrawerView) {
                    // Each time the left drawer opens, user info is fetched again; the answer
                    // arrives as GetUserInfoFinishEvent, which stores it and redraws points and
                    // avatar.
                    mDataRequest.getUserInfo();
                    mToolBarTips.setVisibility(View.GONE);
                    // Opening the drawer counts as seeing the toolbar tip, so its flag is cleared
                    // and notifyTip hides it; the drawer tip keeps its own flag.
                    SPUtils.putBoolean(getApplication(), "NEW_COMMENT_TITLE_SHOW_TIPS", false);
                    notifyTip();
                }
                super.onDrawerOpened(drawerView);
            }
        };
        drawerToggle.syncState();
        mDrawerLayout.setDrawerListener(drawerToggle);
        mLeftDrawerView = findViewById(R.id.drawer_view);
        mToolBarTips = (TextView) findViewById(R.id.toolbar_tip);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.app_name);
        toolbar.setBackgroundResource(R.color.default_actionbar);

        mUserAvatar = (ImageView) findViewById(R.id.user_avatar);
        mUserPoints = (TextView) findViewById(R.id.user_points);
        Button managerBtn = (Button) findViewById(R.id.manager);
        Button locationBtn = (Button) findViewById(R.id.location);
        Button settingBtn = (Button) findViewById(R.id.setting);
        mRedTips = (TextView) findViewById(R.id.tip);

        managerBtn.setOnClickListener(this);
        locationBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);

    }

    private void notifyTip() {
        // Both flags default to false, so nothing is shown until an event sets them.
        if (SPUtils.getBoolean(mContext, "NEW_COMMENT_SHOW_TIPS", false)) {
            mRedTips.setVisibility(View.VISIBLE);
        } else {
            mRedTips.setVisibility(View.GONE);
        }
        if (SPUtils.getBoolean(mContext, "NEW_COMMENT_TITLE_SHOW_TIPS", false)) {
            mToolBarTips.setVisibility(View.VISIBLE);
        } else {
            mToolBarTips.setVisibility(View.GONE);
        }
    }


    private void initWidget() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mBottomBar = (PineBottomBar) findViewById(R.id.bottom_bar);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(NewFragment.newInstance());
        fragments.add(HotFragment.newInstance());
        fragments.add(RecommendFragment.newInstance());
        // null is passed for tab titles, because this pager has no tab strip and the bottom bar
        // shows the pages.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), null, fragments);
        mViewPager.setAdapter(tabPagerAdapter);
        // Swiping the pager checks the matching bottom-bar item, and each bottom button sets the
        // pager page; pages 0, 1 and 2 must stay in the same order as the fragments list.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mBottomBar.checkItem(position);
            }
        });
        mBottomBar.setNewButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(0);
            }
        });
        mBottomBar.setHotButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(1);
            }
        });
        mBottomBar.setEventButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(2);
            }
        });
        // The start page is set on both the pager and the bar, since setting it on the pager alone
        // may not fire onPageSelected for page 0.
        mViewPager.setCurrentItem(0);
        mBottomBar.checkItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manager:
                startActivity(new Intent(mContext, UserManagerActivity.class));
                closeDrawer();
                // Opening the manager screen counts as seeing the new comments, so the drawer tip
                // flag is cleared and the tips are refreshed.
                SPUtils.putBoolean(mContext, "NEW_COMMENT_SHOW_TIPS", false);
                notifyTip();
                break;
            case R.id.location:
                Intent intent = new Intent(mContext, LocationActivity.class);
                intent.putExtra(IntentKeys.SHOW_LOCATION, 0);
                startActivity(intent);
                closeDrawer();
                break;
            case R.id.setting:
                startActivity(new Intent(mContext, SettingActivity.class));
                closeDrawer();
                break;
            default:
                break;
        }
    }

    private void closeDrawer() {
        // The drawer closes 500 ms after the click rather than right away; the Handler posts to
        // the main thread, where onClick runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawers();
                }
            }
        }, 500);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showDialog(final AppInfo appInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The dialog can't be cancelled with back or an outside tap, so only one of its two
        // buttons closes it.
        builder.setCancelable(false);
        builder.setMessage(appInfo.getContent());
        builder.setTitle("更新");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The download is started from the path in the update info; DownloadReceiver
                // handles the completion broadcast, but only while this activity is resumed.
                UpdateUtil.startDownload(mContext, appInfo.getAndroidPath());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Subscribe
    public void onEventMainThread(CheckUpdateEvent event) {
        // When the check fails, nothing is shown.
        if (event.isSuccess) {
            showDialog(event.appInfo);
        }
    }

    @Subscribe
    public void onEventMainThread(GetFullScoreEvent event) {
        if (event.isSuccess) {
            SPUtils.putInt(mContext, "APP_FULL_COLOR_COUNT", event.fullScore);
        }
    }

    @Subscribe
    public void onEventMainThread(GetUserInfoFinishEvent event) {
        if (event.isSuccess) {
            UserInfo userInfo = event.userInfo;
            // Every field is written to preferences before updateUserInfo runs, because it reads
            // score and icon back from there and not from the event.
            SPUtils.putString(mContext, "APP_USER_NAME", userInfo.getName());
            SPUtils.putString(mContext, "APP_USER_SCORE", userInfo.getScore());
            SPUtils.putString(mContext, "USER_RANGE", userInfo.getRange());
            SPUtils.putString(mContext, "USER_ICON", userInfo.getLevelicon());
            updateUserInfo();
        } else {
            Toast.makeText(mContext, "获取用户详情失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(NotifyTipsEvent event) {
        // This handler sets only the toolbar tip; the drawer tip flag is set by the sender, and
        // mRedTips changes only at the next notifyTip, on resume or when the drawer opens.
        mToolBarTips.setVisibility(View.VISIBLE);
        SPUtils.putBoolean(getApplication(), "NEW_COMMENT_TITLE_SHOW_TIPS", true);
    }

    @Subscribe
    public void onEventMainThread(GetNewCommentEvent event) {
        LogTool.i(TAG, "GetNewCommentEvent: " + event.isSuccess + " count: " + event.newComments);
        // Tips are raised only when the fetch succeeded, a comment list came back, and the user
        // turned on NEW_COMMENT_NOTIFICATION, which defaults to false.
        if (event.isSuccess && event.newComments != null
                && SPUtils.getBoolean(getApplication(), "NEW_COMMENT_NOTIFICATION", false)) {
            SPUtils.putBoolean(getApplication(), "NEW_COMMENT_SHOW_TIPS", true);
            // This activity is itself subscribed, so the post comes back to the NotifyTipsEvent
            // handler above.
            EventBus.getDefault().post(new NotifyTipsEvent());
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s shows the toast and sets isClose; a press at 1 s exits. If the
        // second press comes at 3 s, backTask has already cleared isClose, so the toast shows
        // again and a new 2.5 s window starts.
        if (isClose) {
            if (backTimer != null) {
                // Cancelling the timer and task before exiting stops the pending reset from
                // running after the activity has gone.
                backTimer.cancel();
                backTask.cancel();
            }
            super.onBackPressed();
        } else {
            isClose = true;
            Toast.makeText(this, "再点击将退出", Toast.LENGTH_SHORT).show();
            // A TimerTask can be scheduled once only, so each first press gets a new backTask on
            // the one timer.
            if (backTimer == null) {
                backTimer = new Timer();
            }
            backTask = new TimerTask() {

                @Override
                public void run() {
                    isClose = false;
                }
            };
            backTimer.schedule(backTask, 2500);
        }
    }

    /**
     * The pending reset task from the last first press; onBackPressed replaces it on each first
     * press and cancels it on exit.
     */
    TimerTask backTask;
}
