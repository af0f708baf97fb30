/*
 * Robolectric tests of MainActivity's three tabs (new, hot and event) as they load from the
 * server, and of their fallback to rows cached in BoluoDbManager when the server is stopped.
 * Further tests check that the bottom buttons stay in sync with the ViewPager, and that the drawer
 * shows the score and avatar. Others cover comment tips that depend on the
 * NEW_COMMENT_NOTIFICATION setting, and the update dialog through to the download and installer
 * intent. The last ones check support bars scaled by the stored full score and the double-back
 * exit. List counts here run one above the number of posts, as the hot tab shows: four titles give
 * a count of five.
 */
package com.app.pineapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.app.common.database.BoluoDbManager;
import com.app.common.model.Pineapple;
import com.app.common.util.SPUtils;
import com.app.data.DataRequest;
import com.app.pineapple.view.DetailActivity;
import com.app.pineapple.view.MainActivity;
import com.app.pineapple.view.UserManagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ApiTestBase {

    private static String titleAt(ListView list, int position) {
        return ((Pineapple) list.getItemAtPosition(position)).getTitle();
    }

    private void sendPosts(String... titles) throws Exception {
        // Each post is sent and settled before the next, so later titles are newer. Its content is
        // the title followed by "内容".
        for (String title : titles) {
            DataRequest.getInstance(RuntimeEnvironment.getApplication()).sendBoluo(title, title + "内容", false);
            settle();
        }
    }

    /** Taps the toolbar's navigation button. */
    private static void openDrawer(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);
        // The button is identified by comparing each ImageButton child's drawable with the
        // navigation icon by reference. If no child matches, nothing is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }
    }

    private static void assertMarked(Activity activity, int buttonId) {
        // Asserts that exactly one of the three bottom buttons is selected: the given one.
        for (int id : new int[]{R.id.new_button, R.id.hot_button, R.id.event_button}) {
            assertEquals(id == buttonId, activity.findViewById(id).isSelected());
        }
    }

    private static int barWidth(ListView list, int position) {
        // Takes a child index, not an adapter position, and returns the divider's layout width,
        // which serves as the row's support bar.
        return list.getChildAt(position).findViewById(R.id.divider).getLayoutParams().width;
    }

    private void restartServer(String appVersion) throws Exception {
        mServer.stop();
        // Drops SEED's final character, its closing brace, then appends an "app" object and a new
        // closing brace. This relies on SEED ending with '}'.
        startServer(SEED.substring(0, SEED.length() - 1) + ",\"app\":{\"version\":\"" + appVersion
                + "\",\"content\":\"新版本\",\"androidPath\":\"http://api.server.example:8081/app.apk\"}}");
    }

    @Test
    public void newTabShowsCachedRowsWhenTheApiIsDown() throws Exception {
        Pineapple cached = new Pineapple();
        cached.setId("900");
        cached.setTitle("缓存");
        cached.setIs_support("0");
        new BoluoDbManager(RuntimeEnvironment.getApplication()).addMessage("boluo_new", cached);
        // With the server stopped, the only data available is the row cached under "boluo_new".
        mServer.stop();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) page(activity, 0).findViewById(R.id.list_view);
        waitUntil(() -> list.getCount() == 2 && "缓存".equals(titleAt(list, 0)));
        pullDown(page(activity, 0).findViewById(R.id.swipe_layout));
        // A refresh that fails keeps the cached row instead of clearing the list.
        settle();
        assertEquals("缓存", titleAt(list, 0));
    }

    @Test
    public void newTabLoadsNewestFirstRefreshesLoadsMoreAndOpensDetail() throws Exception {
        sendPosts("多0", "多1", "多2", "多3", "多4", "多5", "多6", "多7", "多8", "多9");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) page(activity, 0).findViewById(R.id.list_view);
        // Ten sent posts plus the three seeded ones exceed one page. The first page holds the ten
        // newest, count 11, with 多9 on top.
        waitUntil(() -> list.getCount() == 11 && "多9".equals(titleAt(list, 0)));

        sendPosts("新的");
        pullDown(page(activity, 0).findViewById(R.id.swipe_layout));
        // A refresh replaces the page rather than prepending. The count stays 11, with "新的" first.
        waitUntil(() -> list.getCount() == 11 && "新的".equals(titleAt(list, 0)));

        scrollToEnd(list);
        // Loading more appends the four older posts, taking the count from 11 to 15, with "远方" at
        // index 13.
        waitUntil(() -> list.getCount() == 15);
        assertEquals("远方", titleAt(list, 13));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // fragment_item_id tells DetailActivity which tab opened it: 0 for new, 1 for hot.
        assertEquals(0, intent.getIntExtra("fragment_item_id", -1));
    }

    @Test
    public void hotTabLoadsMostSupportedFirstAndOpensDetail() throws Exception {
        sendPosts("新");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) page(activity, 1).findViewById(R.id.list_view);
        // The hot tab orders by support, so the freshly sent "新", which has no support, comes
        // after the three seeded posts.
        waitUntil(() -> list.getCount() == 5 && "雨".equals(titleAt(list, 0)));
        assertEquals("猫", titleAt(list, 1));
        assertEquals("远方", titleAt(list, 2));
        assertEquals("新", titleAt(list, 3));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("fragment_item_id", -1));

        // The first row's view, bound again to a post with no content, shows none.
        mServer.stop();
        // Inserts a post "空" with support 99 and no content at the head of the posts array, so it
        // becomes the first hot row.
        startServer(SEED.replace("{\"posts\":[", "{\"posts\":[{\"title\":\"空\",\"support\":99},"));
        pullDown(page(activity, 1).findViewById(R.id.swipe_layout));
        waitUntil(() -> "空".equals(((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString()));
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void hotTabShowsCachedRowsWhenTheApiIsDown() throws Exception {
        Pineapple cached = new Pineapple();
        cached.setId("900");
        cached.setTitle("缓存");
        cached.setIs_support("0");
        new BoluoDbManager(RuntimeEnvironment.getApplication()).addMessage("boluo_hot", cached);
        mServer.stop();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) page(activity, 1).findViewById(R.id.list_view);
        waitUntil(() -> list.getCount() == 2 && "缓存".equals(titleAt(list, 0)));
    }

    @Test
    public void eventTabShowsEditorsPostsAndToastsAFailedLoadMore() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        final ListView list = (ListView) page(activity, 2).findViewById(R.id.list_view);
        waitUntil(() -> list.getCount() == 2 && "市集".equals(titleAt(list, 0)));

        mServer.stop();
        scrollToEnd(list);
        // A failed load-more toasts "请求失败" and keeps the two existing items.
        waitUntil(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getCount());
    }

    @Test
    public void bottomBarShowsItsPageAndAPageChangeMarksItsButton() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertMarked(activity, R.id.new_button);
        activity.findViewById(R.id.event_button).performClick();
        assertEquals(2, pager.getCurrentItem());
        activity.findViewById(R.id.hot_button).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertMarked(activity, R.id.hot_button);
        activity.findViewById(R.id.new_button).performClick();
        assertEquals(0, pager.getCurrentItem());

        // Changing the page on the pager directly, not through a button, also moves the mark.
        pager.setCurrentItem(2);
        assertMarked(activity, R.id.event_button);
    }

    @Test
    public void openingTheDrawerShowsTheScoreAndClearsTheToolbarTip() throws Exception {
        // The tip flag is set before launch so that the toolbar tip starts visible.
        SPUtils.putBoolean(RuntimeEnvironment.getApplication(), "NEW_COMMENT_TITLE_SHOW_TIPS", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View toolbarTip = activity.findViewById(R.id.toolbar_tip);
        assertEquals(View.VISIBLE, toolbarTip.getVisibility());

        openDrawer(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawer_view).getVisibility());
        assertEquals(View.GONE, toolbarTip.getVisibility());
        final TextView points = (TextView) activity.findViewById(R.id.user_points);
        // The score comes from the server as 109 and is shown with the "积分:" prefix.
        waitUntil(() -> "积分:109".equals(points.getText().toString()));
        // The served 48x48 avatar replaces the 96x96 fallback booo1.
        final ImageView avatar = (ImageView) activity.findViewById(R.id.user_avatar);
        waitUntil(() -> {
            // ImageLoader hands its results on 100 ms later.
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            // The two avatars are told apart by bitmap width alone.
            return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 48;
        });
    }

    @Test
    public void refreshRaisesCommentTipsOnlyWithTheSettingOnAndTheManagerClearsThem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(activity, 0).findViewById(R.id.swipe_layout);
        final View toolbarTip = activity.findViewById(R.id.toolbar_tip);
        View drawerTip = activity.findViewById(R.id.tip);
        pullDown(swipe);
        // MainActivity logs each getNewComment reply.
        waitUntil(() -> ShadowLog.getLogsForTag("MainActivity").size() >= 1 && !swipe.isRefreshing());
        // With NEW_COMMENT_NOTIFICATION unset, a finished refresh leaves the toolbar tip hidden.
        assertEquals(View.GONE, toolbarTip.getVisibility());

        // Once the setting is on, the next refresh shows the toolbar tip, and the drawer tip is
        // visible when the drawer opens.
        SPUtils.putBoolean(activity, "NEW_COMMENT_NOTIFICATION", true);
        pullDown(swipe);
        waitUntil(() -> toolbarTip.getVisibility() == View.VISIBLE);
        openDrawer(activity);
        assertEquals(View.VISIBLE, drawerTip.getVisibility());

        activity.findViewById(R.id.manager).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserManagerActivity.class.getName(), intent.getComponent().getClassName());
        // Opening the manager screen hides the drawer tip.
        assertEquals(View.GONE, drawerTip.getVisibility());
    }

    @Test
    public void newerVersionOffersTheUpdateDownloadsItAndOpensTheInstaller() throws Exception {
        // Version "2" is served, which is above the app's version, so a dialog titled "更新" is
        // expected.
        restartServer("2");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowDownloadManager downloads = Shadow.extract(activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The activity stores the download id as a string under APP_DOWNLOAD_ID. The test parses
        // it to find the queued request and check its URI.
        long id = Long.parseLong(SPUtils.getString(activity, "APP_DOWNLOAD_ID"));
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(id));
        assertEquals("http://api.server.example:8081/app.apk", request.getUri().toString());
        // Marking the request successful and broadcasting completion with that id makes the
        // activity start an ACTION_VIEW intent. It carries the APK MIME type and a data URI ending
        // in the id.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(String.valueOf(id), install.getData().getLastPathSegment());

        // No dialog when the API's version is not above the app's.
        controller.pause().stop().destroy();
        restartServer("1");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The wait needs two CheckUpdate entries across both launches. The latest dialog must
        // still be the first one, so the second launch showed none.
        waitUntil(() -> ShadowLog.getLogsForTag("CheckUpdate").size() >= 2);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void fullScoreIsStoredAndScalesTheSupportBars() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The full score, 9 here, is stored under APP_FULL_COLOR_COUNT before the rows are
        // checked.
        waitUntil(() -> SPUtils.getInt(activity, "APP_FULL_COLOR_COUNT", 0) == 9);
        final ListView list = (ListView) page(activity, 0).findViewById(R.id.list_view);
        pullDown(page(activity, 0).findViewById(R.id.swipe_layout));
        final int width = activity.getResources().getDisplayMetrics().widthPixels;
        // After a refresh, each bar is its support over the full score times the screen width. The
        // first row fills the whole width.
        waitUntil(() -> list.getChildCount() > 1 && barWidth(list, 0) == width);
        assertEquals("猫", titleAt(list, 1));
        // "猫" has support 3, so its bar is 3/9 of the width; on a 1080 px screen that is 360.
        assertEquals((int) (3f / 9 * width), barWidth(list, 1));
    }

    @Test
    public void backTwiceLeavesAndOnceAsksAgain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only toasts and does not finish.
        activity.onBackPressed();
        assertEquals("再点击将退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Each press after the 2.5 s window asks again.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(2600);
            // The toast is reset so the next assertion sees a new toast, not the earlier one.
            ShadowToast.reset();
            activity.onBackPressed();
            assertEquals("再点击将退出", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
        // A second press within the window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
