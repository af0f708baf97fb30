/*
 * Tests BoluoDbManager on Robolectric's SQLite. It covers upserting posts by id into a named
 * table, reading a table's list (capped at ten rows), reading one row by id, and opening a
 * version-1 database file. The @Before hook nulls DBOpenHelper's static instance by reflection.
 * Each test then gets a new helper and opens the database file afresh instead of reusing an open
 * one.
 */
package com.app.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.app.common.model.Pineapple;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BoluoDbManagerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void resetHelper() throws Exception {
        // The upgrade test depends on this reset: it writes its own version-1 file, and only a new
        // helper will open that file and run the upgrade.
        Field instance = DBOpenHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Pineapple post(String id, String title) {
        Pineapple pineapple = new Pineapple();
        pineapple.setId(id);
        pineapple.setTitle(title);
        // Support is set to the title's length, so the four-character title in the second upsert
        // gives the expected support of 4.
        pineapple.setSupport(title.length());
        return pineapple;
    }

    @Test
    public void upsertsByIdAndReturnsAtMostTenRows() {
        BoluoDbManager db = new BoluoDbManager(mContext);
        // Records how many close-guard errors exist so far; the last assertion fails if a cursor
        // opened in between was never closed.
        int open = ShadowCloseGuard.getErrors().size();
        db.addMessage("boluo_new", post("5", "旧"));
        db.addMessage("boluo_new", post("5", "新的标题"));
        assertEquals(1, db.getBoluoList("boluo_new").size());
        assertEquals("新的标题", db.getBoluo("boluo_new", "5").getTitle());
        assertEquals(4, db.getBoluo("boluo_new", "5").getSupport());

        // Both null-id posts are kept, so the row count goes from one to three; null ids never
        // replace each other.
        db.addMessage("boluo_new", post(null, "无"));
        db.addMessage("boluo_new", post(null, "无"));
        assertEquals(3, db.getBoluoList("boluo_new").size());
        // An unknown id gives an empty Pineapple whose id is null, not a null result.
        assertNull(db.getBoluo("boluo_new", "404").getId());

        for (int i = 0; i < 9; i++) {
            db.addMessage("boluo_new", post(String.valueOf(100 + i), "多"));
        }
        // Three rows plus nine new ids make twelve stored rows, yet the list returns only ten.
        assertEquals(10, db.getBoluoList("boluo_new").size());
        assertTrue(db.getBoluoList("boluo_hot").isEmpty());
        // Every cursor is closed again.
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void upgradeFromVersionOneRecreatesTheTables() {
        File file = mContext.getDatabasePath("pineapple.db");
        file.getParentFile().mkdirs();
        // Writes a version-1 file whose table lacks the later columns and holds one row; after the
        // manager opens it, the list is empty and a full post can be stored and read back.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE boluo_new (_id integer primary key, title TEXT)");
        old.execSQL("INSERT INTO boluo_new (title) VALUES ('旧版')");
        old.setVersion(1);
        old.close();

        BoluoDbManager db = new BoluoDbManager(mContext);
        assertTrue(db.getBoluoList("boluo_new").isEmpty());
        db.addMessage("boluo_new", post("5", "新版"));
        assertEquals("新版", db.getBoluo("boluo_new", "5").getTitle());
    }
}
