package com.app.pineapple;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.app.common.database.BoluoDbManager;
import com.app.common.model.Pineapple;
import com.app.data.DataRequest;
import com.app.pineapple.view.DetailActivity;
import com.app.pineapple.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends ApiTestBase {

    private static String titleAt(ListView list, int position) {
        return ((Pineapple) list.getItemAtPosition(position)).getTitle();
    }

    private void sendPosts(String... titles) throws Exception {
        for (String title : titles) {
            DataRequest.getInstance(RuntimeEnvironment.getApplication()).sendBoluo(title, title + "内容", false);
            settle();
        }
    }

    @Test
    public void newTabShowsCachedRowsWhenTheApiIsDown() throws Exception {
        Pineapple cached = new Pineapple();
        cached.setId("900");
        cached.setTitle("缓存");
        cached.setIs_support("0");
        new BoluoDbManager(RuntimeEnvironment.getApplication()).addMessage("boluo_new", cached);
        mServer.stop();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) page(activity, 0).findViewById(R.id.list_view);
        waitUntil(() -> list.getCount() == 2 && "缓存".equals(titleAt(list, 0)));
        pullDown(page(activity, 0).findViewById(R.id.swipe_layout));
        settle();
        assertEquals("缓存", titleAt(list, 0));
    }

    @Test
    public void newTabLoadsNewestFirstRefreshesLoadsMoreAndOpensDetail() throws Exception {
        sendPosts("多0", "多1", "多2", "多3", "多4", "多5", "多6", "多7", "多8", "多9");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) page(activity, 0).findViewById(R.id.list_view);
        waitUntil(() -> list.getCount() == 11 && "多9".equals(titleAt(list, 0)));

        sendPosts("新的");
        pullDown(page(activity, 0).findViewById(R.id.swipe_layout));
        waitUntil(() -> list.getCount() == 11 && "新的".equals(titleAt(list, 0)));

        scrollToEnd(list);
        waitUntil(() -> list.getCount() == 15);
        assertEquals("远方", titleAt(list, 13));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("fragment_item_id", -1));
    }
}
