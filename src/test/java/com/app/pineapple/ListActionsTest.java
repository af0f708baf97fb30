/*
 * Robolectric tests that drive the first page of MainActivity and a DetailActivity against the
 * server and check their results. They cover voting from a list row, the post dialog and the reply
 * dialog. The row, icon and text helpers read whatever row is on screen at an adapter position.
 * rowIs packs one row's count and both icon states into a single condition, which waitUntil can
 * poll while replies arrive.
 */
package com.app.pineapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.common.model.Pineapple;
import com.app.pineapple.view.DetailActivity;
import com.app.pineapple.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ListActionsTest extends ApiTestBase {

    private static View row(ListView list, int position) {
        // Converts an adapter position into a child index by subtracting the first visible
        // position. For example, position 11 with position 8 at the top gives child 3. A row that
        // is off screen yields null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static int icon(View row, int id) {
        // Returns the resource id the drawable was built from, so a checked icon can be told from
        // an unchecked one by comparing against R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean rowIs(ListView list, String count, int good, int bad) {
        // Only the first row is checked, which is the row every vote in these tests targets.
        View row = row(list, 0);
        return count.equals(text(row, R.id.count)) && icon(row, R.id.good_icon) == good && icon(row, R.id.bad_icon) == bad;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private ListView newList(MainActivity activity) throws Exception {
        final ListView list = (ListView) page(activity, 0).findViewById(R.id.list_view);
        // Tests act only once four items are listed, so every row and item they read exists.
        waitUntil(() -> list.getCount() == 4);
        return list;
    }

    @Test
    public void votesFromTheNewListAndCancelsWithTheOtherIcon() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = newList(activity);
        assertEquals("雨", ((Pineapple) list.getItemAtPosition(0)).getTitle());

        row(list, 0).findViewById(R.id.good_icon).performClick();
        // A good vote on an unvoted row raises the count to 10 and checks the good icon.
        waitUntil(() -> rowIs(list, "10", R.drawable.icon_good_checked, R.drawable.icon_bad));
        // "1": a second good does nothing (a sent vote would fail and toast)
        row(list, 0).findViewById(R.id.good_icon).performClick();
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("10", text(row(list, 0), R.id.count));

        row(list, 0).findViewById(R.id.bad_icon).performClick();
        // A bad tap on a good-voted row undoes the good vote. The count goes back to 9, neither
        // icon is checked, and the item's is_support becomes "0".
        waitUntil(() -> rowIs(list, "9", R.drawable.icon_good, R.drawable.icon_bad));
        assertEquals("0", ((Pineapple) list.getItemAtPosition(0)).getIs_support());

        row(list, 0).findViewById(R.id.bad_icon).performClick();
        // A bad vote checks the bad icon but leaves the count at 9, so only good votes move the
        // count.
        waitUntil(() -> rowIs(list, "9", R.drawable.icon_good, R.drawable.icon_bad_checked));
        // "2": good cancels the bad vote
        row(list, 0).findViewById(R.id.good_icon).performClick();
        waitUntil(() -> rowIs(list, "9", R.drawable.icon_good, R.drawable.icon_bad));

        // With the server stopped, the vote request fails. A toast appears and the count stays at
        // 9.
        mServer.stop();
        row(list, 0).findViewById(R.id.good_icon).performClick();
        waitUntil(() -> string(R.string.support_good_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9", text(row(list, 0), R.id.count));
    }

    @Test
    public void writesAPostWithCounterCapAndEmptyRefusal() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = newList(activity);
        page(activity, 0).findViewById(R.id.write).performClick();
        settle();
        // A pager adapter tags page 0's fragment "android:switcher:<pager id>:0". The dialog lives
        // in that fragment's child fragment manager, not the activity's.
        final Fragment newFragment = activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        DialogFragment dialog = (DialogFragment) newFragment.getChildFragmentManager().findFragmentByTag("SendMsgFragment");
        View view = dialog.getView();
        EditText content = (EditText) view.findViewById(R.id.message_content);

        content.append("春天来了");
        // The title shows the typed length over 140, here four characters.
        assertEquals("写菠萝(4/140)", text(view, R.id.title));
        content.setText("");
        // Appending 150 characters leaves 140, so the limit is enforced on input and not only
        // shown in the title.
        content.append("长".repeat(150));
        assertEquals(140, content.length());
        assertEquals("写菠萝(140/140)", text(view, R.id.title));

        // Whitespace-only text counts as empty. Sending it toasts and leaves the dialog open.
        content.setText("   ");
        view.findViewById(R.id.send).performClick();
        settle();
        assertEquals(string(R.string.content_empty), ShadowToast.getTextOfLatestToast());
        assertNotNull(newFragment.getChildFragmentManager().findFragmentByTag("SendMsgFragment"));

        ((EditText) view.findViewById(R.id.message_title)).setText("春天");
        content.setText("春天来了");
        view.findViewById(R.id.send).performClick();
        // A valid send adds the post at the top, taking the count from 4 to 5, and dismisses the
        // dialog.
        waitUntil(() -> list.getCount() == 5 && "春天".equals(((Pineapple) list.getItemAtPosition(0)).getTitle()));
        assertNull(newFragment.getChildFragmentManager().findFragmentByTag("SendMsgFragment"));
    }

    @Test
    public void replyDialogCountsCapsAndRefusesEmptyText() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("boluo_id", "1").putExtra("fragment_item_id", 0);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        final View list = activity.findViewById(R.id.list_view);
        // The reply dialog is opened only after the post's title "猫" has been bound.
        waitUntil(() -> "猫".equals(text(list, R.id.title)));
        activity.findViewById(R.id.comment).performClick();
        settle();
        View view = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("SendCommentFragment")).getView();
        EditText content = (EditText) view.findViewById(R.id.message_content);

        content.append("长".repeat(150));
        assertEquals(140, content.length());
        assertEquals("回复(140/140)", text(view, R.id.title));
        // A single space is refused just as "   " is in the post dialog.
        content.setText(" ");
        view.findViewById(R.id.send).performClick();
        settle();
        assertEquals(string(R.string.content_empty), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("SendCommentFragment"));
    }
}
