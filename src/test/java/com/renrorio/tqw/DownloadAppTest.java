package com.renrorio.tqw;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.bean.DownTask;
import com.renrorio.tqw.db.DBOperate;
import com.renrorio.tqw.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Base of the download tests: the download service runs, as it does after the app's first download. */
public abstract class DownloadAppTest extends AppTest {

    protected Application app;
    protected DBOperate db;
    protected DownloadService service;

    @Before
    public void startDownloadService() {
        app = RuntimeEnvironment.getApplication();
        // AppTest's @Before runs first and clears the static instance, so this opens on this
        // test's database.
        db = DBOperate.instance(app);
        // downTask is static and outlives each test; clearing it keeps one test's queue out of the
        // next.
        DownloadService.downTask.clear();
        // ApkUtil.down starts the service, but Robolectric runs no started service: it runs from here
        service = Robolectric.buildService(DownloadService.class).create().get();
    }

    /** Ends with an empty queue and the service's queue thread asleep, so nothing runs into the next test. */
    @After
    public void leaveQueueIdle() {
        // Read by reflection, so the service must keep its queue thread in a field named "thread".
        Thread queue = ReflectionHelpers.getField(service, "thread");
        // WAITING means the thread is parked in an untimed wait; a sleeping or running thread
        // reports another state.
        idleUntil(() -> DownloadService.downTask.isEmpty() && queue.getState() == Thread.State.WAITING);
    }

    /** A download of a file the server stand-in serves under /files/. */
    protected DownTask task(String id, String name, String file) {
        DownTask task = new DownTask();
        task.setId(id);
        task.setName(name);
        task.setUrl(app.getString(R.string.ip) + "files/" + file);
        task.setState("4");
        return task;
    }

    /** Keeps an app in the local table as a finished download, as the service does. */
    protected ApkBean record(String id, String version, String pkg, String savePath) {
        ApkBean bean = new ApkBean();
        bean.setId(id);
        bean.setName("app" + id);
        bean.setSize("1M");
        bean.setVersion(version);
        bean.setPackageName(pkg);
        bean.setSavePath(savePath);
        db.insert(bean, "1");
        return bean;
    }

    /** Installs an app with a launcher screen on the device. */
    protected void install(String pkg) {
        // Registers the activity; the filter below makes it resolvable as a launcher entry.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Where the service saves an app's file when there is no SD card (as Robolectric has none). */
    protected File saved(String name) {
        return new File(app.getFilesDir().getAbsolutePath() + name + ".apk");
    }

    /** The Range headers the server was asked for a file with, in order ("" for the whole file). */
    protected List<String> ranges(String file) {
        List<String> out = new ArrayList<String>();
        for (JsonElement e : server.table("downloads")) {
            // Rows for other files are skipped, and the order is the order in which the server
            // logged the requests.
            if (e.getAsJsonObject().get("file").getAsString().equals(file)) {
                out.add(e.getAsJsonObject().get("range").getAsString());
            }
        }
        return out;
    }

    /** Presses the positive button of the dialog on screen. */
    protected static void confirm() {
        // Acts only on the latest dialog shown; the idle then runs what the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of a list on screen, laid out. */
    protected static View row(ListView lv, int i) {
        // Lays out the adapter rows; without this, the list has no children under Robolectric.
        shadowOf(lv).populateItems();
        return lv.getChildAt(i);
    }
}
