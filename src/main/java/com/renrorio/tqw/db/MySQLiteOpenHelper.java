/*
 * Creates the app's local SQLite database "tqw" and rebuilds it on version change. It holds five
 * tables: downloaded apk records, cached home-screen ads, apps and industries, and per-thread
 * download progress. SQLiteOpenHelper calls onCreate when the file does not exist yet and
 * onUpgrade when the stored version is below 2. onUpgrade drops every table and then reuses
 * onCreate, so both paths end with the same empty schema.
 */
package com.renrorio.tqw.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 名称:数据库辅助类<br/>
 * 功能:实现对数据库的创建<br/>
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {
    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public MySQLiteOpenHelper(Context context) {
        // Version 2 is what makes devices holding an older file go through onUpgrade; raising it
        // again wipes all five tables the same way.
        super(context, "tqw", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite does not enforce the varchar lengths given here, so longer values are stored
        // whole.
        String sqlDownApk = "create table down_apk(_id integer primary key autoincrement,"
                + "apk_id varchar(10),"
                + "name varchar(50),"
                + "icon varchar(120),"
                + "size varchar(10),"
                + "down_state verchar(2),"
                + "down_delete verchar(2),"
                + "version varchar(30),"
                + "package_name varchar(50),"
                + "save_path varchar(120))";
        String sqlHomeAds = "create table home_ads(_id integer primary key autoincrement,"
                + "apk_id varchar(10),"
                + "apk_name varchar(50),"
                + "path varchar(120),"
                + "ad_type integer,"
                + "ad_position integer not null)";
        String sqlHomeApk = "create table home_apk(_id integer primary key autoincrement,"
                + "apk_id varchar(10),"
                + "type varchar(2),"
                + "icon varchar(120),"
                + "name varchar(50),"
                + "down_path varchar(120),"
                + "look_path varchar(120))";
        String sqlHomeIndustry = "create table home_industry(_id integer primary key autoincrement,"
                + "industry_id varchar(10),"
                + "industry_name varchar(50),"
                + "industry_icon varchar(120))";

        // Rows carry a thread id, the bytes done so far and the download path; this is the only
        // one of the five tables without an apk_id or industry_id column.
        String sqlDownloadingApk = "create table downloading(_id integer primary key autoincrement,"
                + "thread_id integer,"
                + "down_length integer,"
                + "down_path varchar(120))";

        db.execSQL(sqlDownApk);
        db.execSQL(sqlHomeAds);
        db.execSQL(sqlHomeApk);
        db.execSQL(sqlHomeIndustry);
        db.execSQL(sqlDownloadingApk);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped whatever oldVersion and newVersion are, so cached and download
        // records are lost on upgrade; "if exists" keeps a missing table from making the drop
        // fail.
        db.execSQL("drop table if exists down_apk");
        db.execSQL("drop table if exists home_ads");
        db.execSQL("drop table if exists home_apk");
        db.execSQL("drop table if exists home_industry");
        db.execSQL("drop table if exists downloading");
        onCreate(db);
    }

}
