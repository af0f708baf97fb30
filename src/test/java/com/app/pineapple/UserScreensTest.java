/*
 * Robolectric tests of UserManagerActivity's three tabs (messages, my posts and my comments), of
 * LocationActivity's map marker and nearby lists, and of SettingActivity's notification switch.
 * seed() adds data for uid 0: ten posts far from the others and two comments, so the manager lists
 * have more than one page. Helpers open the manager at a tab and keep its controller for pause and
 * resume. Other helpers confirm the delete dialog and read which post a click opened.
 */
package com.app.pineapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.app.common.model.Comment;
import com.app.common.model.Pineapple;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.pineapple.view.DetailActivity;
import com.app.pineapple.view.LocationActivity;
import com.app.pineapple.view.SettingActivity;
import com.app.pineapple.view.UserManagerActivity;
import com.app.pineapple.widget.LoadMoreListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserScreensTest extends ApiTestBase {

    /** SEED plus ten newer posts of uid 0 far from the others, and two comments of uid 0. */
    @Override
    protected String seed() {
        StringBuilder posts = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            posts.append(",{\"title\":\"我").append(i).append("\",\"uid\":\"0\",\"latitude\":\"50\",\"longitude\":\"50\"}");
        }
        // The first replace puts the ten posts just before the end of the posts array, and the
        // second adds two comments at the end of the comments array. Both need these exact
        // substrings in SEED. "好远" gets createTime -10, which is later than -20, so it lists
        // first.
        return SEED.replace("}],\"comments\":[", "}" + posts + "],\"comments\":[")
                .replace("}]}", "},{\"postIndex\":0,\"uid\":\"0\",\"content\":\"我也看到了\",\"createTime\":-20},"
                        + "{\"postIndex\":2,\"uid\":\"0\",\"content\":\"好远\",\"createTime\":-10}]}");
    }

    private static String titleAt(ListView list, int position) {
        return ((Pineapple) list.getItemAtPosition(position)).getTitle();
    }

    private static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity activity, int position) {
        return (ListView) page(activity, position).findViewById(R.id.list_view);
    }

    /**
     * Kept so a test can pause and resume the manager while a request is in flight.
     */
    private ActivityController<UserManagerActivity> mManager;

    private UserManagerActivity managerAtTab(int tab) {
        mManager = Robolectric.buildActivity(UserManagerActivity.class).setup();
        UserManagerActivity activity = mManager.get();
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(tab).performClick();
        return activity;
    }

    private void confirmDelete(View row) {
        row.findViewById(R.id.delete).performClick();
        // Confirms through the positive button of the latest alert dialog, which is the one the
        // delete tap opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String openedPostId(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // Consumes the next started intent, so each call checks a different click.
        return intent.getStringExtra("boluo_id");
    }

    @Test
    public void managerShowsThreeTabsAndMessagesOnMyPosts() throws Exception {
        UserManagerActivity activity = managerAtTab(0);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("消息", text(tabs.getChildAt(0), R.id.name));
        assertEquals("我的菠萝", text(tabs.getChildAt(1), R.id.name));
        assertEquals("我的评论", text(tabs.getChildAt(2), R.id.name));
        final ListView list = list(activity, 0);
        // The wait also needs a laid-out child, because the first row's content is read from its
        // view.
        waitUntil(() -> list.getCount() == 2 && list.getChildCount() > 0);
        assertEquals("我有伞", text(list.getChildAt(0), R.id.content));

        tabs.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
    }

    @Test
    public void myPostsListRefreshLoadMoreOpenAndDelete() throws Exception {
        UserManagerActivity activity = managerAtTab(1);
        final ListView list = list(activity, 1);
        // The first page holds the ten newest posts of uid 0, count 11, with 我9 on top.
        waitUntil(() -> list.getCount() == 11 && "我9".equals(titleAt(list, 0)));
        // A failed load asks the same page again next time.
        mServer.stop();
        scrollToEnd(list);
        // The failed load must end before the server restarts, so the next scroll makes a new
        // request.
        waitUntil(() -> !((LoadMoreListView) list).isLoading());
        startServer(seed());
        scrollToEnd(list);
        // The retry asks for the same page and appends one post, taking the count from 11 to 12.
        waitUntil(() -> list.getCount() == 12);

        DataRequest.getInstance(RuntimeEnvironment.getApplication()).sendBoluo("新", "新内容", false);
        settle();
        list.setSelection(0);
        // The refresh is pulled only once the list is at its top.
        waitUntil(() -> !list.canScrollVertically(-1));
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(activity, 1).findViewById(R.id.swipe_layout);
        pullDown(swipe);
        // The reply still lands while the screen is paused.
        mManager.pause();
        // A refresh replaces the list with page 1 again. The count is back at 11, with "新" first.
        waitUntil(() -> list.getCount() == 11 && "新".equals(titleAt(list, 0)) && !swipe.isRefreshing());
        mManager.resume();
        // A refresh pulled while a load is pending runs after it.
        scrollToEnd(list);
        scrollTo(list, 0);
        pullDown(swipe);
        waitUntil(() -> !swipe.isRefreshing() && !((LoadMoreListView) list).isLoading());
        assertEquals(11, list.getCount());
        // After a refresh the next load asks page 2 again.
        scrollToEnd(list);
        // "新" pushed 我0 off page 1, so page 2 now holds 我0 and 雨, and the count reaches 13.
        waitUntil(() -> list.getCount() == 13);
        assertEquals("我0", titleAt(list, 10));
        assertEquals("雨", titleAt(list, 11));

        // Selecting position 11 brings 雨's row on screen so it can be clicked and then deleted.
        list.setSelection(11);
        waitUntil(() -> row(list, 11) != null);
        list.performItemClick(row(list, 11), 11, 0);
        assertEquals("2", openedPostId(activity));
        confirmDelete(row(list, 11));
        // The delete removes 雨, the count drops to 12, and 我0 stays at index 10.
        waitUntil(() -> list.getCount() == 12);
        assertEquals("我0", titleAt(list, 10));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCommentsListOpenTheirPostAndDelete() throws Exception {
        UserManagerActivity activity = managerAtTab(2);
        final ListView list = list(activity, 2);
        // Two comments plus one extra item make three. The newer "好远" is on top.
        waitUntil(() -> list.getCount() == 3 && list.getChildCount() > 1);
        assertEquals("好远", text(list.getChildAt(0), R.id.content));
        assertEquals("我也看到了", text(list.getChildAt(1), R.id.content));

        list.performItemClick(list.getChildAt(1), 1, 0);
        // The comment made on postIndex 0 opens post id "1".
        assertEquals("1", openedPostId(activity));
        // Deletes "好远", leaving "我也看到了" as the only comment item.
        confirmDelete(list.getChildAt(0));
        waitUntil(() -> list.getCount() == 2);
        assertEquals("我也看到了", ((Comment) list.getItemAtPosition(0)).getContent());
    }

    @Test
    public void locationShowsMarkerAndPostsNearThePoint() throws Exception {
        SPUtils.putString(RuntimeEnvironment.getApplication(), "USER_LOCATION_LATITUDE", "39.9");
        // The saved user location, 39.9 and 116.4, sets both the single marker and the camera
        // target.
        SPUtils.putString(RuntimeEnvironment.getApplication(), "USER_LOCATION_LONGITUDE", "116.4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class).putExtra("show_location", 0);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        AMap map = ((MapView) activity.findViewById(R.id.map_view)).getMap();
        assertEquals(1, map.getMapScreenMarkers().size());
        LatLng marker = map.getMapScreenMarkers().get(0).getPosition();
        assertEquals(39.9, marker.latitude, 1e-9);
        assertEquals(116.4, marker.longitude, 1e-9);
        assertEquals(39.9, map.getCameraPosition().target.latitude, 1e-9);
        final ListView newList = list(activity, 0);
        final ListView hotList = list(activity, 1);
        waitUntil(() -> newList.getCount() == 2 && hotList.getCount() == 2);
        // Both nearby lists around the saved point hold only "远方". The posts of uid 0 at latitude
        // and longitude 50 are not listed.
        assertEquals("远方", titleAt(newList, 0));
        assertEquals("远方", titleAt(hotList, 0));
        // Offline, a load ends at once; a refresh pulled while a load is pending runs after it.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, a load-more ends at once. The saved info is restored afterwards.
        shadowOf(manager).setActiveNetworkInfo(null);
        scrollToEnd(newList);
        assertFalse(((LoadMoreListView) newList).isLoading());
        shadowOf(manager).setActiveNetworkInfo(network);
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitUntil(() -> hotList.getChildCount() > 0);
        final SwipeRefreshLayout hotSwipe = (SwipeRefreshLayout) page(activity, 1).findViewById(R.id.swipe_layout);
        scrollToEnd(hotList);
        // With the network back, the load is still pending when the refresh is pulled. Both
        // finish, and the count stays at 2.
        assertTrue(((LoadMoreListView) hotList).isLoading());
        scrollTo(hotList, 0);
        pullDown(hotSwipe);
        waitUntil(() -> !hotSwipe.isRefreshing() && !((LoadMoreListView) hotList).isLoading());
        settle();
        assertEquals(2, hotList.getCount());

        // show_location 1 with show_lat and show_lng centres the screen on that point instead of
        // the saved location. Near 0.01, 0 the list holds "雨" and "猫".
        intent.putExtra("show_location", 1).putExtra("show_lat", "0.01").putExtra("show_lng", "0");
        LocationActivity shown = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        LatLng point = ((MapView) shown.findViewById(R.id.map_view)).getMap().getMapScreenMarkers().get(0).getPosition();
        assertEquals(0.01, point.latitude, 1e-9);
        final ListView nearList = list(shown, 0);
        waitUntil(() -> nearList.getCount() == 3);
        assertEquals("雨", titleAt(nearList, 0));
        assertEquals("猫", titleAt(nearList, 1));
    }

    @Test
    public void settingSwitchTurnsNotificationOnAndOffAndKeepsIt() {
        Switch toggle = (Switch) Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.notification_switch);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        // Reading with a false default means only a stored true passes this check.
        assertTrue(SPUtils.getBoolean(RuntimeEnvironment.getApplication(), "NEW_COMMENT_NOTIFICATION", false));

        Switch again = (Switch) Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.notification_switch);
        // A fresh activity shows the stored value, so the setting persists across launches.
        assertTrue(again.isChecked());
        again.performClick();
        // The true default here likewise means only a stored false passes.
        assertFalse(SPUtils.getBoolean(RuntimeEnvironment.getApplication(), "NEW_COMMENT_NOTIFICATION", true));
    }
}
