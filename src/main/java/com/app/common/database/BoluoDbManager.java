/*
 * Saves Pineapple records to, and reads them from, one of the item tables created by DBOpenHelper;
 * each call's tableName argument picks the table. Every method uses one SQLiteDatabase opened in
 * the constructor. addMessage looks the row up by boluoId, then updates or inserts it, with both
 * paths getting their column values from getContentValues. Reads copy each column back onto a
 * Pineapple's setters, either for one ID or for up to ten rows of a table.
 */
package com.app.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.common.model.Pineapple;
import com.app.common.util.LogTool;

import java.util.ArrayList;

/**
 * Class name : BoluoDbManager.java <br>
 * Description : 菠萝数据库管理 <br>
 */
public class BoluoDbManager {

    private final static String TAG = "BoluoDbManager";
  
    private SQLiteDatabase db;

    /**
     * The helper is a process-wide singleton, so every manager works on the same database.
     */
    public BoluoDbManager(Context context) {
        DBOpenHelper helper = DBOpenHelper.getDBOpenHelper(context);
        db = helper.getReadableDatabase();
    }

    /**
     * Acts as an upsert keyed on boluoId. With id "42" and a matching row, that row is updated;
     * with no match, a new row is inserted. A null id skips the lookup, so each such call adds
     * another row.
     */
    public void addMessage(String tableName, Pineapple pineapple) {
        String id = pineapple.getId();
        Cursor cursor = id != null ? getPineappleById(tableName, id) : null;
        if(cursor != null && cursor.getCount() > 0){
            updateMessageById(tableName, pineapple);
        }else{
            insertMessage(tableName, pineapple);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Maps Pineapple getters onto column names, so insert and update write the same eleven columns
     * and leave _id to the database.
     */
    private ContentValues getContentValues(Pineapple pineapple) {
        ContentValues values = new ContentValues();
        values.put("boluoId", pineapple.getId());
        values.put("title", pineapple.getTitle());
        values.put("content", pineapple.getContent());
        values.put("support", pineapple.getSupport());
        values.put("uid", pineapple.getUid());
        values.put("against", pineapple.getAgainst());
        values.put("comment", pineapple.getComment());
        values.put("createTime", pineapple.getCreateTime());
        values.put("is_support", pineapple.getIs_support());
        values.put("longitude", pineapple.getLongitude());
        values.put("latitude", pineapple.getLatitude());
        return values;
    }

    private void insertMessage(String tableName, Pineapple pineapple){
        ContentValues values = getContentValues(pineapple);
        db.insert(tableName, null, values);
    }
    
    public void updateMessageById(String tableName, Pineapple pineapple){
        ContentValues values = getContentValues(pineapple);
        // Every row with this boluoId is overwritten; if no row matches, nothing changes.
        db.update(tableName, values, "boluoId = ?", new String[] { String.valueOf(pineapple.getId()) });
    }

    private Cursor getPineappleById(String tableName, String id) {
        return db.query(tableName, null, "boluoId = ?", new String[] { id }, null, null, null, null);
    }

    private Cursor getCursor(String tableName) {
         return db.query(tableName, null, null, null, null, null, null, null);
    }

    private Cursor getPageCursor(String tableName) {
        return db.rawQuery("select * from " + tableName + null, null);
    }

    /**
     * Always returns a new Pineapple. When no row matches, no setter is called, so a miss is not
     * signalled by null.
     */
    public Pineapple getBoluo(String tableName, String id) {
        Pineapple newPineapple = new Pineapple();
        Cursor cursor = getPineappleById(tableName, id);
        LogTool.i(TAG, "size: " + cursor.getCount());
        // Each matching row writes into the same object, so if several rows share the ID, the last
        // row read wins.
        while (cursor.moveToNext()) {
            newPineapple.setId(cursor.getString(cursor.getColumnIndex("boluoId")));
            newPineapple.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            newPineapple.setContent(cursor.getString(cursor.getColumnIndex("content")));
            newPineapple.setSupport(cursor.getInt(cursor.getColumnIndex("support")));
            newPineapple.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            newPineapple.setAgainst(cursor.getInt(cursor.getColumnIndex("against")));
            newPineapple.setComment(cursor.getInt(cursor.getColumnIndex("comment")));
            newPineapple.setCreateTime(cursor.getInt(cursor.getColumnIndex("createTime")));
            newPineapple.setIs_support(cursor.getString(cursor.getColumnIndex("is_support")));
            newPineapple.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
            newPineapple.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
        }
        cursor.close();
        return newPineapple;
    }
    
    /**
     * The query has no ORDER BY, so rows come in the cursor's default order, one Pineapple per
     * row. The loop stops at ten rows: a table of 25 rows gives the first 10 read, and a table of
     * 4 gives all 4.
     */
    public ArrayList<Pineapple> getBoluoList(String tableName) {
        ArrayList<Pineapple> pineapples = new ArrayList<Pineapple>();
        Cursor cursor = getCursor(tableName);
        while (cursor.moveToNext()) {
            
            Pineapple newPineapple = new Pineapple();
            
            newPineapple.setId(cursor.getString(cursor.getColumnIndex("boluoId")));
            newPineapple.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            newPineapple.setContent(cursor.getString(cursor.getColumnIndex("content")));
            newPineapple.setSupport(cursor.getInt(cursor.getColumnIndex("support")));
            newPineapple.setUid(cursor.getString(cursor.getColumnIndex("uid")));
            newPineapple.setAgainst(cursor.getInt(cursor.getColumnIndex("against")));
            newPineapple.setComment(cursor.getInt(cursor.getColumnIndex("comment")));
            newPineapple.setCreateTime(cursor.getInt(cursor.getColumnIndex("createTime")));
            newPineapple.setIs_support(cursor.getString(cursor.getColumnIndex("is_support")));
            newPineapple.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
            newPineapple.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
            pineapples.add(newPineapple);
            
            // 最多取10条
            if (pineapples.size() == 10) {
                break;
            }
        }
        cursor.close();
        return pineapples;
        
    }
    
}
