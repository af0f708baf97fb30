package com.app.pineapple;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.app.common.database.DBOpenHelper;
import com.app.data.DataRequest;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.ApiServer;

/**
 * Runs each test against a fresh in-process API stand-in reached through the JVM's proxy
 * settings, with the app's singletons (request queue, database helper, event bus) made anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {

    /** Two user posts near 0,0 (one by the app's uid 0), one far away, one editors' post. */
    protected static final String SEED = "{\"posts\":["
            + "{\"title\":\"猫\",\"content\":\"楼下的猫\",\"uid\":\"11\",\"type\":1,\"latitude\":\"0.01\",\"longitude\":\"0\",\"support\":3,\"createTime\":-600},"
            + "{\"title\":\"雨\",\"content\":\"下雨了\",\"uid\":\"0\",\"type\":1,\"latitude\":\"0\",\"longitude\":\"0.02\",\"support\":9,\"createTime\":-60},"
            + "{\"title\":\"远方\",\"content\":\"很远的地方\",\"uid\":\"12\",\"type\":1,\"latitude\":\"39.9\",\"longitude\":\"116.4\",\"support\":1,\"createTime\":-1200},"
            + "{\"title\":\"市集\",\"content\":\"周末市集\",\"uid\":\"1\",\"type\":2,\"latitude\":\"0\",\"longitude\":\"0\",\"support\":5,\"createTime\":-300}],"
            + "\"comments\":[{\"postIndex\":1,\"uid\":\"13\",\"content\":\"我有伞\",\"createTime\":-30}]}";

    protected ApiServer mServer;

    @Before
    public void startServer() throws Exception {
        // The app keeps these three as statics. Clearing them keeps each test off the previous
        // test's queue, database and subscribers.
        clearStatic(DataRequest.class, "mInstance");
        clearStatic(DBOpenHelper.class, "instance");
        clearStatic(EventBus.class, "defaultInstance");
        // Requests go through the JVM's HTTP proxy, so they reach the local server whatever host
        // their URL names. The port is set on every start.
        System.setProperty("http.proxyHost", "127.0.0.1");
        startServer(seed());
    }

    /** Starts a server on that seed and points the app's requests at it. */
    protected void startServer(String seed) throws Exception {
        // Port 0 takes a free port, so a restarted server usually gets a new one.
        mServer = ApiServer.start(0, seed);
        // Set again on every start because the port changes, which is why tests restart through
        // this method.
        System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
    }

    /** Stops the server and drops the replies still on their way, so none reaches the next test. */
    @After
    public void stopServer() {
        RequestQueue queue = DataRequest.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        // Matches every request, so no reply fetched before the stop is delivered to a later test.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        queue.stop();
        mServer.stop();
    }

    protected String seed() {
        return SEED;
    }

    /** Runs the main looper until the condition holds, failing after five seconds. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        // 250 rounds of 20 ms is five seconds of sleeping, not counting the idle runs.
        for (int i = 0; i < 250; i++) {
            // Replies are handed to the app on the main looper, so it is run before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Runs the main looper for a while, for replies that should change nothing. */
    protected void settle() throws Exception {
        // 25 rounds of 20 ms, about half a second. Sleeping before each idle gives worker threads
        // time to post their replies.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The root view of the pager page at that position. */
    protected static View page(Activity activity, int position) {
        // The tag FragmentPagerAdapter gives each page: "android:switcher:" plus the pager id, a
        // colon, and the position.
        return activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
    }

    /** A finger pulling the view down from its top. */
    protected static void pullDown(View view) {
        long time = SystemClock.uptimeMillis();
        // A 390 px downward drag, from y 10 to y 400, within 100 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /** Scrolls the list to its last row and lets the scroll come to rest. */
    protected static void scrollToEnd(ListView list) {
        // Stops once the last row is visible. The cap of 100 half-height steps bounds the loop if
        // the list never gets there, for example at height 0.
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Scrolls the list to that flat position and lays it out at once, without running the looper. */
    protected static void scrollTo(ListView list, int flat) {
        list.setSelection(flat);
        // Measured at its current size and laid out at once, so getChildAt sees the rows for the
        // new selection.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
