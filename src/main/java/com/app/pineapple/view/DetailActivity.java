/*
 * Shows one item's detail screen: a header with a map marker, title, content and distance, a
 * pageable list of comments with their replies, vote buttons, and share and report actions.
 * onCreate builds the views and asks DataRequest for the item. Each reply comes back as an
 * EventBus event handled by one of the onEventMainThread methods. The item reply stores
 * mPineapple, creates the comment adapter and requests comment page 1. Pull-to-refresh and
 * load-more share mCurrentPage and mCurrentType and wait for each other, so only one comment
 * request is pending at a time.
 */
package com.app.pineapple.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.app.common.IntentKeys;
import com.app.common.database.DBOpenHelper;
import com.app.common.event.CancelCommentSupportEvent;
import com.app.common.event.CancelSupportEvent;
import com.app.common.event.GetBoluoDetailEvent;
import com.app.common.event.GetChildCommentListEvent;
import com.app.common.event.GetCommentListEvent;
import com.app.common.event.NotifyCommentEvent;
import com.app.common.event.ReportBoluoEvent;
import com.app.common.event.SupportBoluoFinishEvent;
import com.app.common.event.SupportCommentFinishEvent;
import com.app.common.model.Comment;
import com.app.common.model.Pineapple;
import com.app.common.util.DecimalUtils;
import com.app.common.util.NetworkUtil;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.pineapple.R;
import com.app.pineapple.adapter.CommentAdapter;
import com.app.pineapple.util.ShareUtils;
import com.app.pineapple.view.fragment.SendCommentFragment;
import com.app.pineapple.widget.LoadMoreExpandableListView;
import com.app.pineapple.widget.PineShareBar;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * Acts as the listener for both the list's load-more callback (load) and the swipe layout's
 * refresh callback (onRefresh), which coordinate through mCurrentType and the two widgets' busy
 * flags.
 */
public class DetailActivity extends BaseActivity implements LoadMoreExpandableListView.LoadingListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Values of mCurrentType: INIT marks a page-1 request whose reply replaces the list, LOAD
     * marks a next-page request whose reply appends to it.
     */
    private static final int LIST_VIEW_INIT = 0;
    private static final int LIST_VIEW_LOAD = 1;
    /**
     * Holds this activity, for use inside anonymous listeners where this means the listener.
     */
    private Context mContext;
    private DataRequest mDataRequest;
    /**
     * Null until a successful GetBoluoDetailEvent arrives; many click handlers return early while
     * it is null.
     */
    private Pineapple mPineapple;
    private TextView mTitleName;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LoadMoreExpandableListView mListView;
    /**
     * Retry footer, shown when a comment request cannot be sent because the device is offline.
     */
    private View footView;
    private CommentAdapter mAdapter;
    /**
     * Tab index from the intent, defaulting to 0; it picks the data table and title in
     * getTableName, enables map clicks for 0 and 1, and hides the distance for 2.
     */
    private int mFragmentId;
    private TextView mTitleView;
    private TextView mContentView;
    private TextView mDistanceView;
    private ImageView mGoodIcon;
    private ImageView mBadIcon;
    private TextView mSupportCountView;
    private PineShareBar mShareBar;

    private IWeiboShareAPI mIWeiboShareAPI;
    private IWXAPI mIWXAPI;
    /**
     * One-based page of the last comment request; load() advances it and a failed load reply steps
     * it back.
     */
    private int mCurrentPage = 1;
    private int mCurrentType = LIST_VIEW_INIT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        mContext = this;
        mDataRequest = DataRequest.getInstance(mContext);
        // Read before initTopBar and initData because getTableName, called from initData, switches
        // on it.
        mFragmentId = getIntent().getIntExtra(IntentKeys.FRAGMENT_ITEM_ID, 0);
        initTopBar();
        // initView inflates the list header, which assigns mMapView, so it must run before the
        // mMapView calls below.
        initView();
        // Sends the item request now, but its reply is only handled once onResume registers with
        // EventBus.
        initData();

        mMapView.onCreate(savedInstanceState);

        aMap = mMapView.getMap();
        // Logo position and zoom buttons are set on the map before any marker is added.
        aMap.getUiSettings().setLogoPosition(2);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Only tabs 0 and 1 let a map tap open the full location screen; other tabs leave the map
        // without a click handler.
        if (mFragmentId == 0 || mFragmentId == 1) {
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap before the detail reply arrives has no coordinates to pass, so it is
                    // ignored.
                    if (mPineapple == null) {
                        return;
                    }
                    Intent intent = new Intent(mContext, LocationActivity.class);
                    // The location is passed as the item's raw latitude and longitude strings,
                    // unparsed.
                    intent.putExtra(IntentKeys.SHOW_LOCATION, 1);
                    intent.putExtra(IntentKeys.SHOW_LAT, mPineapple.getLatitude());
                    intent.putExtra(IntentKeys.SHOW_LNG, mPineapple.getLongitude());
                    startActivity(intent);
                }
            });
        }

        mIWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
        // The Weibo API is registered once here and reused by the share listeners wired in the
        // detail reply.
        mIWeiboShareAPI.registerApp();

        mIWXAPI = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_boluo_detail, menu);
        return true;
    }

    /**
     * Assigned in initHeadView, not in onCreate, because the map lives inside the list header.
     */
    private MapView mMapView;
    private AMap aMap;

    /**
     * Adds one marker and centres the camera on it, two levels below the map's maximum zoom; with
     * a maximum of 19 the camera goes to level 17. isMessage picks green over blue.
     */
    private void showLocationAtMap(LatLng latLng, boolean isMessage) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.draggable(true);
        markerOptions.position(latLng);
        markerOptions.icon(isMessage ? BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN) :
                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
        aMap.addMarker(markerOptions);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getMaxZoomLevel() - 2));
    }

    private void initTopBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar's own title is cleared so only the custom title TextView shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        mTitleName = (TextView) findViewById(R.id.title);
        mTitleName.setText(R.string.boluo_detail_title);
        toolbar.setBackgroundResource(R.color.default_actionbar);
        toolbar.setNavigationIcon(R.drawable.ic_actionbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the report item is handled; returning false for other items lets the
                // default menu handling run.
                switch (item.getItemId()) {
                    case R.id.action_report:
                        showReportDialog();
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Confirming sends a report request for the current item; the result arrives as
     * ReportBoluoEvent and is shown as a toast.
     */
    private void showReportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);
        builder.setTitle(R.string.action_report);
        builder.setMessage(R.string.report_dialog_message);
        builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog can be confirmed before the detail reply arrives, in which case there
                // is no id to report.
                if (mPineapple == null) {
                    return;
                }
                mDataRequest.reportBoluo(mPineapple.getId());
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.refresh_color_1,
                R.color.refresh_color_2,
                R.color.refresh_color_3,
                R.color.refresh_color_4
        );

        mListView = (LoadMoreExpandableListView) findViewById(R.id.list_view);
        mListView.setLoadingListener(this);
        // Tapping a top-level comment opens the reply composer aimed at that comment instead of
        // toggling the group, so groups never collapse by tap.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Comment comment = (Comment) mAdapter.getGroup(groupPosition);
                if (comment != null) {
                    SendCommentFragment commentFragment = new SendCommentFragment();
                    // mPineapple is not checked here; the adapter, and so its groups, only exist
                    // after the detail reply has set mPineapple.
                    commentFragment.init(mPineapple.getId(), comment.getId());
                    commentFragment.show(getSupportFragmentManager(), "SendCommentFragment");
                    return true;
                }
                return false;
            }
        });
        // Tapping a child reply also targets its parent group comment, so replies stay one level
        // deep.
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Comment comment = (Comment) mAdapter.getGroup(groupPosition);
                if (comment != null) {
                    SendCommentFragment commentFragment = new SendCommentFragment();
                    commentFragment.init(mPineapple.getId(), comment.getId());
                    commentFragment.show(getSupportFragmentManager(), "SendCommentFragment");
                    return true;
                }
                return false;
            }
        });

        // The header and footer are added before any adapter is set; the adapter is only attached
        // in the detail reply.
        mListView.addHeaderView(initHeadView());
        mListView.addFooterView(getFootView());

        mSupportCountView = (TextView) findViewById(R.id.support_count);
        mGoodIcon = (ImageView) findViewById(R.id.good_icon);
        mBadIcon = (ImageView) findViewById(R.id.bad_icon);
        mShareBar = (PineShareBar) findViewById(R.id.share_bar);
        // The share bar starts hidden; the share button shows it and each share target hides it
        // again.
        mShareBar.setVisibility(View.GONE);
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareBar.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPineapple == null) {
                    return;
                }
                SendCommentFragment commentFragment = new SendCommentFragment();
                // A null parent id means a comment on the item itself rather than a reply to a
                // comment.
                commentFragment.init(mPineapple.getId(), null);
                commentFragment.show(getSupportFragmentManager(), "SendCommentFragment");
            }
        });
        // "0": no vote, "1": supported, "2": against
        findViewById(R.id.good).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPineapple == null) {
                    return;
                }
                // Tapping good with no vote casts a support vote; tapping it while the vote is
                // against cancels the vote instead of switching it, and tapping it while already
                // supported does nothing.
                switch (mPineapple.getIs_support()) {
                    case "0":
                        mDataRequest.supportBoluo(mPineapple.getId(), true);
                        break;
                    case "2":
                        mDataRequest.cancelSupport(mPineapple.getId());
                        break;
                }
            }
        });
        findViewById(R.id.bad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPineapple == null) {
                    return;
                }
                // Mirrors the good button: no vote casts an against vote, a support vote is
                // cancelled, and an existing against vote is left as is.
                switch (mPineapple.getIs_support()) {
                    case "0":
                        mDataRequest.supportBoluo(mPineapple.getId(), false);
                        break;
                    case "1":
                        mDataRequest.cancelSupport(mPineapple.getId());
                        break;
                }
            }
        });
    }

    private View initHeadView() {
        View headView = LayoutInflater.from(mContext).inflate(R.layout.view_message_detail_head, null);
        mMapView = (MapView) headView.findViewById(R.id.map_view);
        mTitleView = (TextView) headView.findViewById(R.id.title);
        mContentView = (TextView) headView.findViewById(R.id.content);
        mDistanceView = (TextView) headView.findViewById(R.id.distance);
        // The intent is read again here instead of using mFragmentId, whose value is the same; tab
        // 2 has no distance line.
        if (getIntent().getIntExtra(IntentKeys.FRAGMENT_ITEM_ID, 0) == 2) {
            mDistanceView.setVisibility(View.GONE);
        }
        return headView;
    }

    private View getFootView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_message_detail_foot, null);
        footView = view.findViewById(R.id.foot_view);
        // The retry footer starts hidden and is only shown when a comment request is skipped for
        // lack of network.
        footView.setVisibility(View.GONE);
        Button loadAgainBtn = (Button) footView.findViewById(R.id.load_again);
        loadAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the footer and restarts from page 1 instead of retrying the page that
                // failed.
                footView.setVisibility(View.GONE);
                onRefresh();
            }
        });
        return view;
    }

    private void initData() {
        // The id is sent as given; a missing extra is passed to the request as null.
        final String boluoId = getIntent().getStringExtra(IntentKeys.BOLUO_ID);
        mDataRequest.getBoluoDetail(getTableName(), boluoId);
    }

    /**
     * Maps the tab index to a data table and also sets the screen title as a side effect, so it
     * needs mTitleName from initTopBar. Tabs 2 and 3 share one table but get different titles; any
     * other index keeps the default table and title.
     */
    private String getTableName() {
        String tableName = DBOpenHelper.NewBoluo_TableName;
        switch (mFragmentId) {
            case 0:
                mTitleName.setText(R.string.boluo_detail_title);
                tableName = DBOpenHelper.NewBoluo_TableName;
                break;
            case 1:
                mTitleName.setText(R.string.boluo_detail_title);
                tableName = DBOpenHelper.HotBoluo_TableName;
                break;
            case 2:
                mTitleName.setText(R.string.tab_advices);
                tableName = DBOpenHelper.Recomment_TableName;
                break;
            case 3:
                mTitleName.setText(R.string.tab_stores);
                tableName = DBOpenHelper.Recomment_TableName;
                break;
        }
        return tableName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Registration lasts only while the activity is resumed, so EventBus replies posted while
        // it is paused are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is owned by this activity and must be told of each lifecycle step: create,
        // resume, pause, destroy.
        mMapView.onDestroy();
    }

    @Override
    public void onRefresh() {
        if (mPineapple == null) {
            // The detail reply asks for page 1 itself.
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (mListView.isLoading()) {
            // A page load is pending: its reply starts this refresh, so the two replies do not mix.
            mSwipeRefreshLayout.setRefreshing(true);
            return;
        }
        if (NetworkUtil.isConnected(mContext)) {
            // Page 1 with INIT tells the reply handler to replace the whole list.
            mCurrentPage = 1;
            mCurrentType = LIST_VIEW_INIT;
            mDataRequest.getCommentList(mPineapple.getId(), mCurrentPage);
        } else {
            Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
            // Offline: nothing is requested and the retry footer is shown instead.
            footView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void load() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            // A refresh is pending: its reply starts this load.
            return;
        }
        // Offline, or before the detail reply, the footer spinner is ended at once so the list
        // does not stay in loading state. For example, from page 3 this requests page 4; a failed
        // reply returns it to 3.
        if (mPineapple != null && NetworkUtil.isConnected(mContext)) {
            // The page is advanced before the request; a failed reply steps it back.
            mCurrentPage++;
            mCurrentType = LIST_VIEW_LOAD;
            mDataRequest.getCommentList(mPineapple.getId(), mCurrentPage);
        } else {
            mListView.loadFinish();
        }
    }

    @Subscribe
    public void onEventMainThread(GetBoluoDetailEvent event) {
        // A failed detail request closes the screen, since nothing else can be shown without the
        // item.
        if (event.isSuccess) {
            mPineapple = event.pineapple;
            String msgLat = mPineapple.getLatitude();
            String msgLng = mPineapple.getLongitude();
            // Coordinates that are empty or contain the text null are treated as missing; both
            // must be present for the item's own position to be used.
            if (!TextUtils.isEmpty(msgLat) && !TextUtils.isEmpty(msgLng) && !msgLat.contains("null") && !msgLng.contains("null")) {
                LatLng messageLatLng = new LatLng(Double.valueOf(msgLat), Double.valueOf(msgLng));
                showLocationAtMap(messageLatLng, true);
            } else {
                // With no item location, the marker falls back to the stored user position ("0"
                // when none is stored). It is still drawn in green, the same as an item marker.
                String lat = SPUtils.getString(mContext, "USER_LOCATION_LATITUDE", "0");
                String lng = SPUtils.getString(mContext, "USER_LOCATION_LONGITUDE", "0");
                LatLng userLatlng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
                showLocationAtMap(userLatlng, true);
            }
            mTitleView.setText(mPineapple.getTitle());
            mContentView.setText(mPineapple.getContent());

            // When the content already begins with the title, the title view is made invisible but
            // keeps its space, so the text is not shown twice.
            if (mPineapple.getContent().startsWith(mPineapple.getTitle())) {
                mTitleView.setVisibility(View.INVISIBLE);
            }

            // Tab 2 hides this view in initHeadView, but the text is still computed and set.
            mDistanceView.setText(getDistance() + "km");

            // Each share target hides the bar and sends the item's title, content, a per-item link
            // built from its id, and the app logo bitmap to one of the share APIs.
            mShareBar.setShareWechatClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareBar.setVisibility(View.GONE);
                    Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_logo_share)).getBitmap();
                    ShareUtils.shareToWx(mIWXAPI, mPineapple.getTitle(), mPineapple.getContent(), "http://share.example:8081/index.php?s=/share/index/index/id/" + mPineapple.getId(), bitmap);
                }
            });
            mShareBar.setShareWechatFavoritesListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareBar.setVisibility(View.GONE);
                    Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_logo_share)).getBitmap();
                    ShareUtils.shareToWxFavorite(mIWXAPI, mPineapple.getTitle(), mPineapple.getContent(), "http://share.example:8081/index.php?s=/share/index/index/id/" + mPineapple.getId(), bitmap);
                }
            });
            mShareBar.setShareWechatFriendsListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareBar.setVisibility(View.GONE);
                    Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_logo_share)).getBitmap();
                    ShareUtils.shareToWxFriend(mIWXAPI, mPineapple.getTitle(), mPineapple.getContent(), "http://share.example:8081/index.php?s=/share/index/index/id/" + mPineapple.getId(), bitmap);
                }
            });
            mShareBar.setShareWeiboListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareBar.setVisibility(View.GONE);
                    Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_logo_share)).getBitmap();
                    ShareUtils.shareToWb(mIWeiboShareAPI, DetailActivity.this, mPineapple.getTitle(), mPineapple.getContent(), "http://share.example:8081/index.php?s=/share/index/index/id/" + mPineapple.getId(), bitmap);
                }
            });

            // A new adapter is built for each successful detail reply, so any earlier comment list
            // is dropped.
            mAdapter = new CommentAdapter(mContext, mPineapple);
            mListView.setAdapter(mAdapter);

            // Same page-1 request as onRefresh, but without its pending-load check, since nothing
            // can be loading before the adapter exists.
            if (NetworkUtil.isConnected(mContext)) {
                mCurrentPage = 1;
                mCurrentType = LIST_VIEW_INIT;
                mDataRequest.getCommentList(mPineapple.getId(), mCurrentPage);
            } else {
                footView.setVisibility(View.VISIBLE);
            }

            // Sets the vote icons and count from the item as first received.
            updateSupport();

        } else {
            finish();
        }
    }

    /**
     * Returns the straight-line distance between the stored user position and the item, in
     * kilometres, formatted by DecimalUtils. Missing item coordinates fall back to the user's,
     * giving 0; for example, 2500 metres becomes 2.5 before formatting.
     */
    private String getDistance() {
        String lat = SPUtils.getString(mContext, "USER_LOCATION_LATITUDE", "0");
        String lng = SPUtils.getString(mContext, "USER_LOCATION_LONGITUDE", "0");

        String msgLat = mPineapple.getLatitude();
        String msgLng = mPineapple.getLongitude();

        if (TextUtils.isEmpty(msgLat) || msgLat.contains("null")) {
            msgLat = lat;
        }

        if (TextUtils.isEmpty(msgLng) || msgLng.contains("null")) {
            msgLng = lng;
        }

        // Both stored values default to "0", so with no stored user position the distance is
        // measured from latitude 0, longitude 0.
        LatLng userLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
        LatLng messageLatLng = new LatLng(Double.valueOf(msgLat), Double.valueOf(msgLng));
        float distance = AMapUtils.calculateLineDistance(userLatLng, messageLatLng);
        // calculateLineDistance returns metres, so dividing by 1000.0 gives kilometres.
        return DecimalUtils.getDecimalNumber(distance / 1000.0);
    }

    /**
     * mCurrentType tells the result apart: INIT replaces the list and stops the swipe spinner,
     * LOAD appends and ends the load-more footer. A refresh and a load-more wait for each other's
     * reply, so only one of them is pending at a time.
     */
    @Subscribe
    public void onEventMainThread(GetCommentListEvent event) {
        switch (mCurrentType) {
            case LIST_VIEW_INIT:
                // The spinner stops whether the request succeeded or failed; on failure the old
                // list stays.
                mSwipeRefreshLayout.setRefreshing(false);
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.resetList(event.commentList);
                    // Every group on page 1 is expanded so replies show without a tap.
                    for (int i = 0; i < event.commentList.size(); i++) {
                        mListView.expandGroup(i);
                    }
                }
                // A load-more that arrived while this refresh was pending was held back in load();
                // it is started now.
                if (mListView.isLoading()) {
                    load();
                }
                break;
            case LIST_VIEW_LOAD:
                mListView.loadFinish();
                if (event.isSuccess && mAdapter != null) {
                    mAdapter.additionList(event.commentList);
                    // Only the groups just appended are expanded: with 20 groups before and 5 new
                    // comments, the count becomes 25 and groups 20 to 24 are expanded.
                    for (int i = mAdapter.getGroupCount() - event.commentList.size(); i < mAdapter.getGroupCount(); i++) {
                        mListView.expandGroup(i);
                    }
                } else {
                    mCurrentPage--;
                }
                // A refresh requested while this load was pending was held back in onRefresh; it
                // is started now, resetting to page 1.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    onRefresh();
                }
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(SupportBoluoFinishEvent event) {
        if (event.isSuccess) {
            // Takes the new count from the server reply and sets the vote state locally from the
            // direction the user voted.
            mPineapple.setSupport(event.pineapple.getSupport());
            mPineapple.setIs_support(event.isGood ? "1" : "2");
            updateSupport();
        } else {
            Toast.makeText(mContext, R.string.handle_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(CancelSupportEvent event) {
        if (event.isSuccess && mAdapter != null) {
            mPineapple.setSupport(event.pineapple.getSupport());
            // A cancelled vote always returns to the no-vote state, whichever way the user had
            // voted.
            mPineapple.setIs_support("0");
            updateSupport();
        } else {
            Toast.makeText(mContext, R.string.handle_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(NotifyCommentEvent event) {
        // Any comment notification reloads the comment list from page 1 through the same path as a
        // pull-to-refresh.
        onRefresh();
    }

    /**
     * Redraws both vote icons from the vote state and shows the total count; a value other than
     * "0", "1" or "2" leaves the icons as they were.
     */
    private void updateSupport() {
        switch (mPineapple.getIs_support()) {
            case "0":
                mGoodIcon.setImageResource(R.drawable.icon_good);
                mBadIcon.setImageResource(R.drawable.icon_bad);
                break;
            case "1":
                mGoodIcon.setImageResource(R.drawable.icon_good_checked);
                mBadIcon.setImageResource(R.drawable.icon_bad);
                break;
            case "2":
                mGoodIcon.setImageResource(R.drawable.icon_good);
                mBadIcon.setImageResource(R.drawable.icon_bad_checked);
                break;
        }
        mSupportCountView.setText(String.valueOf(mPineapple.getSupport()));
    }

    @Subscribe
    public void onEventMainThread(SupportCommentFinishEvent event) {
        if (event.isSuccess && mAdapter != null) {
            // The adapter finds the comment by id and applies the vote direction and new count.
            mAdapter.updateComment(event.commentId, event.isGood, event.supportCount);
        } else {
            Toast.makeText(mContext, R.string.handle_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(CancelCommentSupportEvent event) {
        if (event.isSuccess && mAdapter != null) {
            Comment comment = event.comment;
            // The comment object from the event is marked as no vote before being handed to the
            // adapter.
            comment.setIs_support("0");
            mAdapter.updateComment(comment);
        } else {
            Toast.makeText(mContext, R.string.handle_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(ReportBoluoEvent event) {
        if (event.isSuccess) {
            Toast.makeText(mContext, R.string.handle_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.handle_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(GetChildCommentListEvent event) {
        // Replies are added under the comment with the given id; without an id or an adapter the
        // event is ignored.
        if (event.isSuccess && mAdapter != null && event.commentId != null) {
            mAdapter.additionChildList(event.commentId, event.childComments);
        }
    }

}
