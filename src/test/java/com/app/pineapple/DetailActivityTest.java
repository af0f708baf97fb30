/*
 * Opens DetailActivity for seeded posts against the local API server. It checks the head (title,
 * text, distance, map marker, vote icons), the paged expandable comment list with its replies,
 * votes on posts and comments, comments and replies through the SendCommentFragment dialog,
 * reporting, sharing and the map tap. open() starts the activity with a post id and a fragment
 * item id and waits until the map has a marker, which shows the post's coordinates are in. The row
 * helpers scroll a packed position into view before reading its view, because the list only holds
 * views for rows on screen. Network loss is simulated by clearing the active network in the
 * ConnectivityManager's shadow.
 */
package com.app.pineapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.app.common.database.BoluoDbManager;
import com.app.common.database.DBOpenHelper;
import com.app.common.model.ChildComment;
import com.app.common.model.Comment;
import com.app.common.model.Pineapple;
import com.app.data.DataRequest;
import com.app.pineapple.view.DetailActivity;
import com.app.pineapple.view.LocationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class DetailActivityTest extends ApiTestBase {

    /**
     * Post 1's shares must contain this URL, followed by a space, in their logged messages.
     */
    private static final String SHARE_LINK = "http://share.example:8081/index.php?s=/share/index/index/id/1";

    /** SEED plus 评论1..评论11 on post 1 (评论11 newest), 回复1..回复9 under 评论11 and 答1 under 评论1. */
    @Override
    protected String seed() {
        // Each extra object starts with a comma so it can be appended to the seed's comments
        // array.
        StringBuilder extra = new StringBuilder();
        for (int i = 1; i <= 11; i++) {
            // createTime i - 2000 makes higher numbers newer, so 評论11 is the newest of post 1's
            // comments and heads the list, while 评论1 is the oldest.
            extra.append(",{\"postIndex\":0,\"uid\":\"").append(20 + i).append("\",\"content\":\"评论").append(i)
                    .append("\",\"createTime\":").append(i - 2000).append('}');
        }
        for (int i = 1; i <= 9; i++) {
            // parentIndex counts positions in the whole comments array, where the seed's own
            // comment sits at 0, so 11 is 评论11 and 1 is 评论1.
            extra.append(",{\"postIndex\":0,\"parentIndex\":11,\"uid\":\"").append(40 + i)
                    .append("\",\"content\":\"回复").append(i).append("\",\"createTime\":").append(i - 1000).append('}');
        }
        extra.append(",{\"postIndex\":0,\"parentIndex\":1,\"uid\":\"50\",\"content\":\"答1\",\"createTime\":-900}");
        // Cuts the seed's closing "]}" (two characters), inserts the extra comments and closes the
        // array and object again.
        return SEED.substring(0, SEED.length() - 2) + extra + "]}";
    }

    private DetailActivity open(String id, int fragmentId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("boluo_id", id).putExtra("fragment_item_id", fragmentId);
        final DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The marker only appears once the post's coordinates are known, so this waits for the
        // detail to load from the cache or the server.
        waitUntil(() -> !map(activity).getMapScreenMarkers().isEmpty());
        return activity;
    }

    private static AMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.map_view)).getMap();
    }

    private static ExpandableListView list(Activity activity) {
        return (ExpandableListView) activity.findViewById(R.id.list_view);
    }

    private static String group(ExpandableListView list, int position) {
        // Reads the group's content from the adapter, so it works whether or not that row is on
        // screen.
        return ((Comment) list.getExpandableListAdapter().getGroup(position)).getContent();
    }

    private static String replies(ExpandableListView list, int position) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(position); i++) {
            texts.add(((ChildComment) adapter.getChild(position, i)).getContent());
        }
        // Joins the reply texts with commas, e.g. "回复1,回复2", for compact comparisons.
        return String.join(",", texts);
    }

    private static int groups(ExpandableListView list) {
        // Counts zero until the first page sets an adapter, so the waits can poll it before the
        // list has data.
        return list.getExpandableListAdapter() == null ? 0 : list.getExpandableListAdapter().getGroupCount();
    }

    /** The list's displayed view for a packed group or child position, scrolled into view. */
    private static View row(ExpandableListView list, long packed) {
        // The flat position counts groups and the children of expanded groups, so it differs from
        // the group index once a group is open.
        int flat = list.getFlatListPosition(packed);
        scrollTo(list, flat);
        // getChildAt indexes only the views on screen, hence the offset by the first visible
        // position.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static int icon(View view, int id) {
        // Robolectric's shadow remembers which resource a drawable was made from, so icons are
        // compared by resource id.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static DialogFragment commentDialog(Activity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("SendCommentFragment");
    }

    @Test
    public void detailShowsThePostAndPagesItsComments() throws Exception {
        // Caches post 1 with support 7 before opening, so the screen first shows cached data and
        // then the server's count of 3 from SEED.
        Pineapple cached = new Pineapple();
        cached.setId("1");
        cached.setTitle("猫");
        cached.setContent("楼下的猫");
        cached.setLatitude("0.01");
        cached.setLongitude("0");
        cached.setSupport(7);
        cached.setIs_support("0");
        new BoluoDbManager(RuntimeEnvironment.getApplication()).addMessage("boluo_new", cached);
        DetailActivity activity = open("1", 0);
        View head = (View) activity.findViewById(R.id.map_view).getParent();
        assertEquals("猫", text(head, R.id.title));
        assertEquals("楼下的猫", text(head, R.id.content));
        // 0.01 degrees of latitude is about 1.11 km, which is the distance from 0,0 to the post.
        assertEquals("1.11km", text(head, R.id.distance));
        LatLng marker = map(activity).getMapScreenMarkers().get(0).getPosition();
        assertEquals(0.01, marker.latitude, 1e-9);
        assertEquals(0, marker.longitude, 1e-9);
        assertEquals(0.01, map(activity).getCameraPosition().target.latitude, 1e-9);
        assertEquals(R.drawable.icon_good, icon(activity.findViewById(R.id.good), R.id.good_icon));
        assertEquals(R.drawable.icon_bad, icon(activity.findViewById(R.id.bad), R.id.bad_icon));
        // The server's count replaces the cached one.
        final View root = activity.getWindow().getDecorView();
        waitUntil(() -> "3".equals(text(root, R.id.support_count)));

        final ExpandableListView list = list(activity);
        // The first page holds ten of post 1's eleven comments.
        waitUntil(() -> groups(list) == 10);
        // Scrolls the first group into view so its avatar ImageView exists and can be checked.
        final ImageView avatar = (ImageView) row(list, ExpandableListView.getPackedPositionForGroup(0)).findViewById(R.id.user_avatar);
        waitUntil(() -> {
            // ImageLoader hands its results on 100 ms later.
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            return avatar.getDrawable() instanceof BitmapDrawable;
        });
        assertEquals("评论11", text(row(list, ExpandableListView.getPackedPositionForGroup(0)), R.id.content));
        // A group with replies starts expanded but shows only the first two of its nine replies.
        assertTrue(list.isGroupExpanded(0));
        assertEquals("回复1", text(row(list, ExpandableListView.getPackedPositionForChild(0, 0)), R.id.content));
        assertEquals("回复1,回复2", replies(list, 0));
        // The oldest comment on the first page is 评论2, at position 9; 评论1 is left for the next
        // page.
        assertEquals("评论2", group(list, 9));

        // A comment sent outside the UI does not appear until a refresh; settle lets its request
        // finish first.
        DataRequest.getInstance(activity).sendComment("1", "新评论");
        settle();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_layout);
        // The list is scrolled to the top so the pull is taken as a refresh rather than as a list
        // scroll.
        scrollTo(list, 0);
        pullDown(swipe);
        // The refresh reloads the first page, with the new comment on top and the count still ten.
        waitUntil(() -> "新评论".equals(group(list, 0)) && groups(list) == 10);

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, the pull shows the network toast at once and shows the retry
        // footer instead of sending a request.
        shadowOf(manager).setActiveNetworkInfo(null);
        pullDown(swipe);
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        View footer = activity.findViewById(R.id.foot_view);
        assertEquals(View.VISIBLE, footer.getVisibility());
        shadowOf(manager).setActiveNetworkInfo(network);
        // Retrying with the network back hides the footer at once and runs the refresh until the
        // spinner stops.
        footer.findViewById(R.id.load_again).performClick();
        assertEquals(View.GONE, footer.getVisibility());
        waitUntil(() -> !swipe.isRefreshing());

        // Scrolling to the end loads the next page, twelve comments in all, ending with 评论1, which
        // is expanded with its reply 答1.
        scrollToEnd(list);
        waitUntil(() -> groups(list) == 12);
        assertEquals("评论1", group(list, 11));
        assertTrue(list.isGroupExpanded(11));
        assertEquals("答1", text(row(list, ExpandableListView.getPackedPositionForChild(11, 0)), R.id.content));

        // Offline with the API down, the cached post stays open with the retry footer.
        mServer.stop();
        shadowOf(manager).setActiveNetworkInfo(null);
        // open() still returns because the cached row supplies the coordinates for the marker.
        DetailActivity offline = open("1", 0);
        settle();
        // Without a server reply the detail stays open, unlike the unknown post that the server
        // answers in another test.
        assertFalse(offline.isFinishing());
        assertEquals("猫", text((View) offline.findViewById(R.id.map_view).getParent(), R.id.title));
        View offlineFooter = offline.findViewById(R.id.foot_view);
        assertEquals(View.VISIBLE, offlineFooter.getVisibility());
        // The restarted server listens on a new port, and startServer points the proxy at it, so
        // the retry reaches it.
        startServer(seed());
        shadowOf(manager).setActiveNetworkInfo(network);
        offlineFooter.findViewById(R.id.load_again).performClick();
        waitUntil(() -> groups(list(offline)) == 10);

        // Pulled and tapped before its post arrives, then opened offline from a cached row whose
        // coordinates are the text "null"; with no stored user location its marker is at 0,0.
        cached.setId("2");
        cached.setLatitude("null");
        cached.setLongitude("null");
        new BoluoDbManager(RuntimeEnvironment.getApplication()).addMessage("boluo_new", cached);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("boluo_id", "2");
        // The open transaction holds back the cached read.
        SQLiteDatabase database = DBOpenHelper.getDBOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        database.beginTransaction();
        // Built while the transaction blocks the cached read, so the post is still unknown when
        // the pull and taps below happen.
        final DetailActivity early = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        final SwipeRefreshLayout earlySwipe = (SwipeRefreshLayout) early.findViewById(R.id.swipe_layout);
        pullDown(earlySwipe);
        // A pull before the post is known starts no refresh.
        assertFalse(earlySwipe.isRefreshing());
        early.findViewById(R.id.good).performClick();
        early.findViewById(R.id.comment).performClick();
        shadowOf(manager).setActiveNetworkInfo(null);
        // The network is cut before the read is released, so the load that follows fails and the
        // footer shows.
        database.endTransaction();
        final View earlyFooter = early.findViewById(R.id.foot_view);
        waitUntil(() -> earlyFooter.getVisibility() == View.VISIBLE);
        assertEquals(0, map(early).getMapScreenMarkers().get(0).getPosition().longitude, 1e-9);
        // The comment tap made before the post was known opened no dialog.
        assertNull(commentDialog(early));
        shadowOf(manager).setActiveNetworkInfo(network);
        earlyFooter.findViewById(R.id.load_again).performClick();
        // Post 2 has the one seeded comment, so the retry ends with one group.
        waitUntil(() -> groups(list(early)) == 1);
    }

    @Test
    public void unknownPostClosesTheDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("boluo_id", "99");
        final DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Post 99 is not in the seed, and the activity finishes itself after the server's answer.
        waitUntil(activity::isFinishing);
    }

    @Test
    public void votesOnThePostAndCancelsWithTheOtherIcon() throws Exception {
        final DetailActivity activity = open("1", 0);
        final View root = activity.getWindow().getDecorView();
        final View good = activity.findViewById(R.id.good);
        final View bad = activity.findViewById(R.id.bad);
        // Starting from the seeded support of 3, a good vote raises it to 4 and checks the good
        // icon.
        good.performClick();
        waitUntil(() -> "4".equals(text(root, R.id.support_count)));
        assertEquals(R.drawable.icon_good_checked, icon(good, R.id.good_icon));

        // A second tap on good changes neither the count nor the toast.
        good.performClick();
        settle();
        assertEquals("4", text(root, R.id.support_count));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Tapping bad while good is checked cancels the good vote, bringing the count back to 3
        // and unchecking good.
        bad.performClick();
        waitUntil(() -> "3".equals(text(root, R.id.support_count)));
        assertEquals(R.drawable.icon_good, icon(good, R.id.good_icon));

        // From neutral, bad checks its icon; good then cancels it, leaving both unchecked and the
        // count at 3 throughout.
        bad.performClick();
        waitUntil(() -> icon(bad, R.id.bad_icon) == R.drawable.icon_bad_checked);
        good.performClick();
        waitUntil(() -> icon(bad, R.id.bad_icon) == R.drawable.icon_bad);
        assertEquals(R.drawable.icon_good, icon(good, R.id.good_icon));
        assertEquals("3", text(root, R.id.support_count));
    }

    @Test
    public void commentsOnThePostAndRepliesToAComment() throws Exception {
        final DetailActivity activity = open("2", 0);
        final ExpandableListView list = list(activity);
        // Post 2 starts with its one seeded comment.
        waitUntil(() -> groups(list) == 1);

        activity.findViewById(R.id.comment).performClick();
        waitUntil(() -> commentDialog(activity) != null && commentDialog(activity).getView() != null);
        View dialog = commentDialog(activity).getView();
        ((EditText) dialog.findViewById(R.id.message_content)).setText("好");
        // The title shows the typed length out of 140, so one character gives (1/140).
        assertEquals("回复(1/140)", text(dialog, R.id.title));
        dialog.findViewById(R.id.send).performClick();
        // The new comment goes to the top, and the dialog fragment is gone after sending.
        waitUntil(() -> groups(list) == 2 && "好".equals(group(list, 0)));
        assertNull(commentDialog(activity));

        // Tapping the older comment, now group 1, opens the dialog as a reply to it.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 0);
        waitUntil(() -> commentDialog(activity) != null && commentDialog(activity).getView() != null);
        dialog = commentDialog(activity).getView();
        ((EditText) dialog.findViewById(R.id.message_content)).setText("同意");
        dialog.findViewById(R.id.send).performClick();
        // The reply shows under that comment, and its group is expanded.
        waitUntil(() -> "同意".equals(replies(list, 1)));
        assertEquals("我有伞", group(list, 1));
        assertTrue(list.isGroupExpanded(1));
    }

    @Test
    public void votesOnACommentAndCancelsWithTheOtherIcon() throws Exception {
        DetailActivity activity = open("2", 0);
        final ExpandableListView list = list(activity);
        waitUntil(() -> groups(list) == 1);
        final long first = ExpandableListView.getPackedPositionForGroup(0);

        // On a comment, good raises the count from 0 to 1; bad then cancels it back to 0 with both
        // icons unchecked.
        row(list, first).findViewById(R.id.good_icon).performClick();
        waitUntil(() -> "1".equals(text(row(list, first), R.id.count)));
        assertEquals(R.drawable.icon_good_checked, icon(row(list, first), R.id.good_icon));

        row(list, first).findViewById(R.id.bad_icon).performClick();
        waitUntil(() -> "0".equals(text(row(list, first), R.id.count)));
        assertEquals(R.drawable.icon_good, icon(row(list, first), R.id.good_icon));
        assertEquals(R.drawable.icon_bad, icon(row(list, first), R.id.bad_icon));
    }

    @Test
    public void showMoreLoadsTheNextPagesOfReplies() throws Exception {
        DetailActivity activity = open("1", 0);
        final ExpandableListView list = list(activity);
        waitUntil(() -> groups(list) == 10);
        // Only the last loaded reply row shows show-more; the first reply row hides it.
        assertEquals(View.GONE, row(list, ExpandableListView.getPackedPositionForChild(0, 0))
                .findViewById(R.id.show_more).getVisibility());

        row(list, ExpandableListView.getPackedPositionForChild(0, 1)).findViewById(R.id.show_more).performClick();
        // Show-more adds four replies, 2 to 6; the next tap adds the remaining three, 6 to 9.
        waitUntil(() -> "回复1,回复2,回复3,回复4,回复5,回复6".equals(replies(list, 0)));

        row(list, ExpandableListView.getPackedPositionForChild(0, 5)).findViewById(R.id.show_more).performClick();
        waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(0) == 9);
        assertEquals("回复1,回复2,回复3,回复4,回复5,回复6,回复7,回复8,回复9", replies(list, 0));
    }

    @Test
    public void reportFromTheMenuIsSentAfterConfirming() throws Exception {
        DetailActivity activity = open("1", 0);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);
        // performIdentifierAction returns true only if the report item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_report, 0));
        // Confirming the alert sends the report; success shows the toast checked below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareBarSendsThePostAndHides() throws Exception {
        DetailActivity activity = open("1", 0);
        View bar = activity.findViewById(R.id.share_bar);
        // Four share targets, then cancel and the bar's main area; each tap must hide the bar
        // again.
        int[] targets = {R.id.share_wechat, R.id.share_wechat_friends, R.id.share_wechat_favorite, R.id.share_weibo,
                R.id.cancel, R.id.main};
        for (int target : targets) {
            activity.findViewById(R.id.share).performClick();
            assertEquals(View.VISIBLE, bar.getVisibility());
            bar.findViewById(target).performClick();
            assertEquals(View.GONE, bar.getVisibility());
        }
        List<ShadowLog.LogItem> wx = ShadowLog.getLogsForTag("WXAPI");
        // The three share scenes log under one tag in the order session, timeline, favorite; the
        // other share's last log entry is checked separately.
        assertEquals(3, wx.size());
        String[] scenes = {"session", "timeline", "favorite"};
        for (int i = 0; i < scenes.length; i++) {
            // The trailing space makes the URL match end exactly at the link.
            assertTrue(wx.get(i).msg, wx.get(i).msg.contains("scene=" + scenes[i] + " title=猫 description=楼下的猫 url=" + SHARE_LINK + " "));
        }
        List<ShadowLog.LogItem> weibo = ShadowLog.getLogsForTag("WeiboShareAPI");
        assertTrue(weibo.get(weibo.size() - 1).msg.contains("title=猫 text=楼下的猫 url=" + SHARE_LINK + " "));
    }

    @Test
    public void mapTapOpensTheLocationOnlyFromNewAndHot() throws Exception {
        // With fragment item id 1, the map tap opens the location screen with the post's
        // coordinates as strings.
        DetailActivity activity = open("1", 1);
        activity.findViewById(R.id.map_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("show_location", 0));
        assertEquals("0.01", intent.getStringExtra("show_lat"));
        assertEquals("0", intent.getStringExtra("show_lng"));

        // With fragment item id 2, the map tap starts no activity.
        activity = open("4", 2);
        activity.findViewById(R.id.map_view).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
