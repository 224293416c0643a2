/*
 * Keeps three kinds of data in one SQLite database through a single helper: downloaded apps in
 * down_apk, a cache of the home page's ads, apps and industries, and the per-thread byte counts of
 * downloads in progress. Every public method fetches the database again through db(), so a close()
 * between calls only makes the next call reopen it. Reads walk a cursor into fresh beans and close
 * it in a finally block. The down_apk list reads also ask ApkUtil.judge whether each package is
 * installed. The home-cache saves only append rows, so saving the same list twice without the
 * matching delete stores it twice.
 */
package com.renrorio.tqw.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrorio.tqw.bean.AdBean;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.bean.DownloadingInfo;
import com.renrorio.tqw.bean.IndustryBean;
import com.renrorio.tqw.utils.ApkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称:数据库操作类<br/>
 * 功能:下载记录、首页缓存和断点续传记录的增删改查<br/>
 * One instance serves the whole app. Callers close it after their operation while other threads
 * still use it, so every operation reopens the database and runs under the instance's lock.
 */
public class DBOperate {

    /**
     * The one shared object, created by the first call to instance() and never replaced
     * afterwards.
     */
    private static DBOperate instance;
    private final MySQLiteOpenHelper helper;

    /**
     * Keeps the application context rather than the caller's, so the long-lived helper does not
     * hold on to a screen that has finished.
     */
    private DBOperate(Context context) {
        helper = new MySQLiteOpenHelper(context.getApplicationContext());
    }

    /**
     * Synchronized on the class, so two threads that ask first at the same moment still get one
     * object. The context only matters on the first call; later calls ignore it.
     */
    public static synchronized DBOperate instance(Context context) {
        if (instance == null) {
            instance = new DBOperate(context);
        }
        return instance;
    }

    /**
     * Holds the instance lock, so it cannot close the database in the middle of another method.
     * The next operation opens it again through db().
     */
    public synchronized void close() {
        helper.close();
    }

    /**
     * Not synchronized itself; it is only reached from synchronized methods, including through
     * queryApks.
     */
    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    // ---- down_apk: downloaded apps ----

    /** Saves a download by apk id with its state ("1" finished, "2" paused), shown again. */
    public synchronized void insert(ApkBean bean, String state) {
        ContentValues values = new ContentValues();
        values.put("apk_id", bean.getId());
        values.put("name", bean.getName());
        values.put("icon", bean.getIcon());
        values.put("size", bean.getSize());
        values.put("version", bean.getVersion());
        values.put("package_name", bean.getPackageName());
        values.put("save_path", bean.getSavePath());
        values.put("down_state", state);
        values.put("down_delete", "0");
        SQLiteDatabase db = db();
        // Update first and insert only when no row matched, so there is one row per apk id. For
        // example, saving id "7" with "2" and then with "1" leaves a single row in state "1".
        if (db.update("down_apk", values, "apk_id=?", new String[]{bean.getId()}) == 0) {
            db.insert("down_apk", null, values);
        }
    }

    /** The stored download state of an apk, or null. */
    public synchronized String queryState(String id) {
        Cursor c = db().query("down_apk", new String[]{"down_state"}, "apk_id=?", new String[]{id}, null, null, null);
        try {
            // With no matching row, moveToFirst is false and the result is null. If several rows
            // match, only the first is read.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public synchronized boolean isExist(String id) {
        // A row whose down_state is NULL also counts as absent, because queryState returns null
        // for it too.
        return queryState(id) != null;
    }

    /** The stored apk; an empty bean when there is none. */
    public synchronized ApkBean queryByID(String id, Context context) {
        List<ApkBean> list = queryApks("apk_id=?", new String[]{id}, context);
        // Never null: a missing apk yields a bean whose fields are all unset.
        return list.isEmpty() ? new ApkBean() : list.get(0);
    }

    /** The stored apk with this package name, or null. */
    public synchronized ApkBean queryByPackageName(String packageName) {
        Cursor c = db().query("down_apk", null, "package_name=?", new String[]{packageName}, null, null, null);
        try {
            // readApk does not set the bean's state, so unlike the list queries this bean carries
            // no installed flag.
            return c.moveToFirst() ? readApk(c) : null;
        } finally {
            c.close();
        }
    }

    /** Every apk with this download state; bean state "1" when installed, else "0". */
    public synchronized List<ApkBean> query(String state, Context context) {
        return queryApks("down_state=?", new String[]{state}, context);
    }

    /** Like query, without the rows the user hid. */
    public synchronized List<ApkBean> queryDown(String state, Context context) {
        // In SQL a NULL down_delete makes the test unknown, so such a row would also be left out;
        // insert always writes "0".
        return queryApks("down_state=? and down_delete!='1'", new String[]{state}, context);
    }

    public synchronized int getNum(String state) {
        Cursor c = db().rawQuery("select count(*) from down_apk where down_state=?", new String[]{state});
        try {
            // count(*) always returns exactly one row; the 0 only covers an empty cursor.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Hides a downloaded apk from the list. */
    public synchronized boolean setApkIsShow(String id) {
        ContentValues values = new ContentValues();
        values.put("down_delete", "1");
        // False when no row has this apk id.
        return db().update("down_apk", values, "apk_id=?", new String[]{id}) > 0;
    }

    public synchronized void delete(String id) {
        db().delete("down_apk", "apk_id=?", new String[]{id});
    }

    public synchronized void deleteAll() {
        db().delete("down_apk", null, null);
    }

    private List<ApkBean> queryApks(String where, String[] args, Context context) {
        List<ApkBean> list = new ArrayList<ApkBean>();
        // Ordering by _id keeps insertion order. A row saved again through insert keeps its first
        // place, because it is updated rather than re-added.
        Cursor c = db().query("down_apk", null, where, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                ApkBean bean = readApk(c);
                // The bean's state comes from the device on every read, not from the stored
                // down_state.
                bean.setState(ApkUtil.judge(context, bean.getPackageName()) ? "1" : "0");
                list.add(bean);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static ApkBean readApk(Cursor c) {
        ApkBean bean = new ApkBean();
        bean.setId(c.getString(c.getColumnIndexOrThrow("apk_id")));
        bean.setName(c.getString(c.getColumnIndexOrThrow("name")));
        bean.setIcon(c.getString(c.getColumnIndexOrThrow("icon")));
        bean.setSize(c.getString(c.getColumnIndexOrThrow("size")));
        bean.setVersion(c.getString(c.getColumnIndexOrThrow("version")));
        bean.setPackageName(c.getString(c.getColumnIndexOrThrow("package_name")));
        bean.setSavePath(c.getString(c.getColumnIndexOrThrow("save_path")));
        return bean;
    }

    // ---- the home page's cache ----

    /** Caches the ads of a position (1 top, 2 middle). */
    public synchronized void saveHomeAds(List<AdBean> list, int position) {
        // Each ad is a separate insert with no transaction, so if one fails, the rows stored
        // before it stay.
        for (AdBean ad : list) {
            ContentValues values = new ContentValues();
            values.put("apk_id", ad.getApkId());
            values.put("apk_name", ad.getName());
            values.put("path", ad.getPath());
            values.put("ad_type", ad.getType());
            values.put("ad_position", position);
            db().insert("home_ads", null, values);
        }
    }

    public synchronized List<AdBean> getHomeAds(int position) {
        List<AdBean> list = new ArrayList<AdBean>();
        // Ordered by _id, so the ads come back in the order the saved list had.
        Cursor c = db().query("home_ads", null, "ad_position=?", new String[]{String.valueOf(position)}, null, null, "_id");
        try {
            while (c.moveToNext()) {
                AdBean ad = new AdBean();
                ad.setApkId(c.getString(c.getColumnIndexOrThrow("apk_id")));
                ad.setName(c.getString(c.getColumnIndexOrThrow("apk_name")));
                ad.setPath(c.getString(c.getColumnIndexOrThrow("path")));
                ad.setType(c.getInt(c.getColumnIndexOrThrow("ad_type")));
                list.add(ad);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized void deleteHomeAds(int position) {
        db().delete("home_ads", "ad_position=?", new String[]{String.valueOf(position)});
    }

    /** Caches the home page's apps of a type (2 latest, 4 recommended). */
    public synchronized void saveHomeApk(List<ApkBean> list, int type) {
        for (ApkBean apk : list) {
            ContentValues values = new ContentValues();
            values.put("apk_id", apk.getId());
            // The type is stored as text, matching the String.valueOf(type) used when reading and
            // deleting.
            values.put("type", String.valueOf(type));
            values.put("icon", apk.getIcon());
            values.put("name", apk.getName());
            values.put("down_path", apk.getDownPath());
            values.put("look_path", apk.getLookPath());
            db().insert("home_apk", null, values);
        }
    }

    public synchronized List<ApkBean> getHomeApkByType(int type) {
        List<ApkBean> list = new ArrayList<ApkBean>();
        Cursor c = db().query("home_apk", null, "type=?", new String[]{String.valueOf(type)}, null, null, "_id");
        try {
            while (c.moveToNext()) {
                ApkBean apk = new ApkBean();
                apk.setId(c.getString(c.getColumnIndexOrThrow("apk_id")));
                apk.setIcon(c.getString(c.getColumnIndexOrThrow("icon")));
                apk.setName(c.getString(c.getColumnIndexOrThrow("name")));
                apk.setDownPath(c.getString(c.getColumnIndexOrThrow("down_path")));
                apk.setLookPath(c.getString(c.getColumnIndexOrThrow("look_path")));
                list.add(apk);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized void deleteHomeApk(int type) {
        db().delete("home_apk", "type=?", new String[]{String.valueOf(type)});
    }

    public synchronized void saveHomeIndustries(List<IndustryBean> list) {
        for (IndustryBean industry : list) {
            ContentValues values = new ContentValues();
            values.put("industry_id", industry.getId());
            values.put("industry_name", industry.getName());
            values.put("industry_icon", industry.getIcon());
            db().insert("home_industry", null, values);
        }
    }

    public synchronized List<IndustryBean> getHomeIndustries() {
        List<IndustryBean> list = new ArrayList<IndustryBean>();
        Cursor c = db().query("home_industry", null, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                IndustryBean industry = new IndustryBean();
                industry.setId(c.getString(c.getColumnIndexOrThrow("industry_id")));
                industry.setName(c.getString(c.getColumnIndexOrThrow("industry_name")));
                industry.setIcon(c.getString(c.getColumnIndexOrThrow("industry_icon")));
                list.add(industry);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized void deleteHomeIndustries() {
        db().delete("home_industry", null, null);
    }

    // ---- downloading: per-thread progress of a download, for resuming ----

    public synchronized void downloadingInsert(DownloadingInfo info) {
        ContentValues values = new ContentValues();
        values.put("thread_id", info.getThreadId());
        values.put("down_length", info.getDownLength());
        values.put("down_path", info.getDownPath());
        // A plain insert with no duplicate check. Inserting the same thread and url twice gives
        // two rows, and downLoadingUpdate then changes both.
        db().insert("downloading", null, values);
    }

    /** The saved slices of a download, in thread order. */
    public synchronized List<DownloadingInfo> downLoadingQuery(String url) {
        List<DownloadingInfo> list = new ArrayList<DownloadingInfo>();
        // Sorted by thread_id, so index i of the list is the slice of thread i when the ids run
        // from 0.
        Cursor c = db().query("downloading", null, "down_path=?", new String[]{url}, null, null, "thread_id");
        try {
            while (c.moveToNext()) {
                DownloadingInfo info = new DownloadingInfo();
                info.setThreadId(c.getInt(c.getColumnIndexOrThrow("thread_id")));
                info.setDownLength(c.getInt(c.getColumnIndexOrThrow("down_length")));
                info.setDownPath(c.getString(c.getColumnIndexOrThrow("down_path")));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized void downLoadingUpdate(int downLength, int threadId, String url) {
        ContentValues values = new ContentValues();
        values.put("down_length", downLength);
        // Updates only; if no row exists for this thread and url, nothing is saved, so
        // downloadingInsert must run first for each thread.
        db().update("downloading", values, "thread_id=? and down_path=?", new String[]{String.valueOf(threadId), url});
    }

    public synchronized void downLoadingDelete(String url) {
        // Removes every thread's slice of this url at once.
        db().delete("downloading", "down_path=?", new String[]{url});
    }
}
