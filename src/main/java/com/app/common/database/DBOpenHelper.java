/*
 * Creates and upgrades the SQLite file behind the item cache: four tables sharing one schema, with
 * public names so callers can address them. Android calls onCreate when the file does not yet
 * exist, and onUpgrade when the stored version is lower than DATABASE_VERSION. getDBOpenHelper
 * hands out one shared instance.
 */
package com.app.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Class name : DBOpenHelper.java <br>
 * Description : 数据库辅助类 <br>
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public static final String HotBoluo_TableName = "boluo_hot";

    public static final String NewBoluo_TableName = "boluo_new";
    
    public static final String Recomment_TableName = "recomment";
    
    public static final String Story_TableName = "story";

    private static final String DATABASE_NAME = "pineapple.db";
    
    private static final int DATABASE_VERSION = 2;

    /**
     * Created on first request; the helper keeps the Context from that first call.
     */
    private static DBOpenHelper instance;

    /**
     * The class lock makes the null check and the creation atomic, so two threads calling at once
     * still get one instance.
     */
    public static DBOpenHelper getDBOpenHelper(Context context){
        synchronized (DBOpenHelper.class) {
            if(instance == null){
                instance = new DBOpenHelper(context);
            }
            return instance;
        }
    }
    
    private DBOpenHelper(Context context){
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       
        db.execSQL(createBoluoTable(NewBoluo_TableName));
        db.execSQL(createBoluoTable(HotBoluo_TableName));
        db.execSQL(createBoluoTable(Recomment_TableName));
        db.execSQL(createBoluoTable(Story_TableName));
    }

    /**
     * Builds the shared schema: an autoincrement _id plus the eleven columns BoluoDbManager uses.
     * IF NOT EXISTS lets the statement run without error on a table that already exists.
     */
    private String createBoluoTable(String tableName){
        return "CREATE TABLE IF NOT EXISTS "+ tableName +" (_id integer primary key autoincrement, " +
                "boluoId INTEGER, " +
                "title TEXT, " +
                "content TEXT, " +
                "support INTEGER, " +
                "uid TEXT, " +
                "against INTEGER, " +
                "comment INTEGER, " +
                "createTime INTEGER, " +
                "is_support TEXT, " +
                "longitude TEXT, " +
                "latitude TEXT)";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version 1 file is rebuilt: its four tables are dropped and recreated, which
        // discards any cached rows.
        if(oldVersion == 1){
            db.execSQL("DROP TABLE IF EXISTS " + NewBoluo_TableName);
            db.execSQL("DROP TABLE IF EXISTS " + HotBoluo_TableName);
            db.execSQL("DROP TABLE IF EXISTS " + Recomment_TableName);
            db.execSQL("DROP TABLE IF EXISTS " + Story_TableName);
            db.execSQL(createBoluoTable(NewBoluo_TableName));
            db.execSQL(createBoluoTable(HotBoluo_TableName));
            db.execSQL(createBoluoTable(Recomment_TableName));
            db.execSQL(createBoluoTable(Story_TableName));
        }
        
    }
}
