/*
 * Drives DataRequest calls against a local HttpServer that answers every path with one canned JSON
 * body, then checks the event each call posts on the EventBus. startReply sets http.proxyPort to
 * this server's port, replacing the port ApiTestBase set, so requests reach it instead of the
 * seeded server. reply() stores the body, clears mEvent, runs the request and runs the main looper
 * until a subscriber captures the posted event. Across the calls, status 1 carries data. Status 0
 * is an empty success or a failure depending on the call and its info. Unknown statuses, non-JSON
 * bodies and a stopped server all yield failed events.
 */
package com.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.common.event.CheckUpdateEvent;
import com.app.common.event.GetBoluoDetailEvent;
import com.app.common.event.GetCommentListEvent;
import com.app.common.event.GetHotListEvent;
import com.app.common.event.GetNewCommentEvent;
import com.app.common.event.GetNewListEvent;
import com.app.common.event.GetRecommentEvent;
import com.app.common.event.SupportBoluoFinishEvent;
import com.app.common.event.SupportCommentFinishEvent;
import com.app.pineapple.ApiTestBase;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RequestStatusTest extends ApiTestBase {

    /**
     * Bound to an ephemeral loopback port; it is stopped after each test, and in one test midway
     * so requests find no server.
     */
    private HttpServer mReply;

    /**
     * Volatile because the server's handler thread reads it while the test thread sets it before
     * each request.
     */
    private volatile String mBody;

    /**
     * Set by the subscribers; reply() resets it to null so the wait only ends on the event from
     * the request just run.
     */
    private Object mEvent;

    @Before
    public void startReply() throws Exception {
        mReply = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mReply.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = mBody.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The content length is the UTF-8 byte count, not the character count, because the
            // bodies hold Chinese titles.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        mReply.start();
        System.setProperty("http.proxyPort", String.valueOf(mReply.getAddress().getPort()));
        // Registered after the base class has cleared the default EventBus, so the subscribers
        // attach to the bus that getDefault() now returns.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopReply() {
        // JUnit runs this before the base class's @After, which then cancels queued requests and
        // stops the seeded server.
        mReply.stop(0);
    }

    @Subscribe
    public void onEvent(GetNewListEvent event) {
        mEvent = event;
    }

    @Subscribe
    public void onEvent(GetHotListEvent event) {
        mEvent = event;
    }

    @Subscribe
    public void onEvent(GetCommentListEvent event) {
        mEvent = event;
    }

    @Subscribe
    public void onEvent(GetNewCommentEvent event) {
        mEvent = event;
    }

    @Subscribe
    public void onEvent(CheckUpdateEvent event) {
        mEvent = event;
    }

    @Subscribe
    public void onEvent(SupportCommentFinishEvent event) {
        mEvent = event;
    }

    @Subscribe
    public void onEvent(GetRecommentEvent event) {
        mEvent = event;
    }

    @Subscribe
    public void onEvent(GetBoluoDetailEvent event) {
        mEvent = event;
    }

    @Subscribe
    public void onEvent(SupportBoluoFinishEvent event) {
        mEvent = event;
    }

    private static DataRequest api() {
        return DataRequest.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Answers the next request with body, runs it and returns the event it posted. */
    @SuppressWarnings("unchecked")
    private <T> T reply(String body, Runnable request) throws Exception {
        mBody = body;
        mEvent = null;
        request.run();
        // waitUntil fails the test after about five seconds if nothing arrives, so each request
        // run here must post one of the subscribed event types.
        waitUntil(() -> mEvent != null);
        // Unchecked cast: the caller's T must match the event the request posts, or a
        // ClassCastException is thrown in the caller.
        return (T) mEvent;
    }

    private GetNewListEvent newList(String body) throws Exception {
        return reply(body, () -> api().getNewList(1, "0", "0"));
    }

    private GetHotListEvent hotList(String body) throws Exception {
        return reply(body, () -> api().getHotList(1, "0", "0"));
    }

    @Test
    public void requestsPostTheirEventForEachStatus() throws Exception {
        // Status 1 with an array of rows is a success that carries the parsed list, here two
        // posts.
        String rows = "{\"status\":1,\"info\":[{\"id\":\"7\",\"title\":\"猫\"},{\"id\":\"8\",\"title\":\"雨\"}]}";
        // Status 0 with info "-2" means no rows: both list calls report success with a null list.
        String empty = "{\"status\":0,\"info\":\"-2\"}";
        // Status 0 with info "-1" is reported as a failure.
        String failed = "{\"status\":0,\"info\":\"-1\"}";

        GetNewListEvent newRows = newList(rows);
        assertTrue(newRows.isSuccess);
        assertEquals("雨", newRows.pineappleList.get(1).getTitle());
        GetHotListEvent hotRows = hotList(rows);
        assertTrue(hotRows.isSuccess);
        assertEquals(2, hotRows.pineappleList.size());

        GetNewListEvent newEmpty = newList(empty);
        assertTrue(newEmpty.isSuccess);
        assertNull(newEmpty.pineappleList);
        GetHotListEvent hotEmpty = hotList(empty);
        assertTrue(hotEmpty.isSuccess);
        assertNull(hotEmpty.pineappleList);

        assertFalse(newList(failed).isSuccess);
        assertFalse(hotList(failed).isSuccess);
        // A body that is not JSON still yields an event, marked failed, rather than no event.
        assertFalse(newList("<html>").isSuccess);
        assertFalse(hotList("<html>").isSuccess);

        // Status 3 is neither 0 nor 1, and these three calls report it as a failure.
        String unknown = "{\"status\":3,\"info\":\"\"}";
        assertFalse(this.<GetRecommentEvent>reply(unknown, () -> api().getRecommend(1)).isSuccess);
        assertFalse(this.<GetBoluoDetailEvent>reply(unknown, () -> api().getBoluoDetail("boluo_new", "9")).isSuccess);
        assertFalse(this.<SupportBoluoFinishEvent>reply(unknown, () -> api().supportBoluo("7", true)).isSuccess);

        // With the server stopped, the proxy port refuses connections, and the list calls still
        // post failed events, so the waits do not time out.
        mReply.stop(0);
        assertFalse(newList(rows).isSuccess);
        assertFalse(hotList(rows).isSuccess);
    }

    @Test
    public void emptyCommentPageIsAnEmptyList() throws Exception {
        // Unlike the post lists, an empty comment page gives an empty list instead of null.
        GetCommentListEvent event = reply("{\"status\":0,\"info\":\"-2\"}", () -> api().getCommentList("7", 1));
        assertTrue(event.isSuccess);
        assertEquals(0, event.commentList.size());
    }

    @Test
    public void newCommentCountIsNullWhenNoneAndTheCountOtherwise() throws Exception {
        // For the new-comment count, status 0 is a success with no count, and status 1 passes info
        // through as the count text.
        GetNewCommentEvent none = reply("{\"status\":0,\"info\":\"\"}", () -> api().getNewComment());
        assertTrue(none.isSuccess);
        assertNull(none.newComments);
        GetNewCommentEvent some = reply("{\"status\":1,\"info\":\"3\"}", () -> api().getNewComment());
        assertTrue(some.isSuccess);
        assertEquals("3", some.newComments);
    }

    @Test
    public void checkUpdateFailsOnStatusZeroAndCarriesTheNewVersion() throws Exception {
        // checkUpdate treats status 0 as a failure, unlike the new-comment call.
        CheckUpdateEvent none = reply("{\"status\":0,\"info\":\"\"}", () -> api().checkUpdate());
        assertFalse(none.isSuccess);
        CheckUpdateEvent update = reply("{\"status\":1,\"info\":{\"version\":\"9\",\"content\":\"修复\","
                + "\"androidPath\":\"http://files.example/app.apk\"}}", () -> api().checkUpdate());
        assertTrue(update.isSuccess);
        assertEquals("修复", update.appInfo.getContent());
        assertEquals("http://files.example/app.apk", update.appInfo.getAndroidPath());
    }

    @Test
    public void supportCommentCarriesTheNewSupportCount() throws Exception {
        // The event takes the comment id and the new support count from the info object.
        SupportCommentFinishEvent event = reply("{\"status\":1,\"info\":{\"id\":\"4\",\"support\":6}}",
                () -> api().supportComment("4", true));
        assertTrue(event.isSuccess);
        assertEquals("4", event.commentId);
        assertEquals(6, event.supportCount);
    }
}
