/*
 * Checks the update manager against the server's app list. In the first test, clicking a listed
 * app's update button starts DownloadService, downloads the file in range requests, records the
 * package and version read from the file, and hands the file to the installer. The second test
 * shows versions compared as numbers, so 1.10 is newer than 1.9, and shows that a removal
 * broadcast for a package with no record leaves the list unchanged.
 */
package com.renrorio.tqw.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.tqw.DownloadAppTest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.service.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DownloadUpdateManagerTest extends DownloadAppTest {

    @Test
    public void updatingAnAppDownloadsItInSlicesRecordsItAndHandsItToTheInstaller() {
        // Recorded at 1.0, below the 1.1 the downloaded file turns out to hold.
        record("1", "1.0", "com.example.app1", null);
        UpdateManagerActivity a = Robolectric.buildActivity(UpdateManagerActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.update_manager_lv);
        idleUntil(() -> lv.getAdapter() != null);
        assertEquals("升级", ((TextView) row(lv, 0).findViewById(R.id.update_item_down_text)).getText().toString());

        row(lv, 0).findViewById(R.id.update_item_down).performClick();
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The wait ends once app1 has left the update list and an activity, the installer, has
        // been started.
        idleUntil(() -> lv.getAdapter().getCount() == 0 && shadowOf(app).peekNextStartedActivity() != null);

        ApkBean saved = db.queryByID("1", app);
        assertEquals("1", db.queryState("1"));
        assertEquals("com.example.app1", saved.getPackageName()); // read from the downloaded file
        assertEquals("1.1", saved.getVersion());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets the recorded save path as a file URI.
        assertEquals(Uri.fromFile(new java.io.File(saved.getSavePath())), install.getData());
        // Five requests carry a "bytes=" range, one per slice of the file.
        assertEquals(5, ranges("app1.apk").stream().filter(r -> r.startsWith("bytes=")).count());
    }

    @Test
    public void versionsAreComparedAsNumbersAndAnotherAppsUninstallLeavesTheList() {
        record("1", "1.9", "com.example.app1", null);
        record("2", "2.10", "com.example.app2", null);
        // 1.10 against 1.9: as numbers 10 > 9, so newer, although the text "1.10" sorts before
        // "1.9".
        server.find("apps", "id", "1").addProperty("version", "1.10"); // newer
        // 2.9 against 2.10: 9 < 10, so older, and app2 is not listed.
        server.find("apps", "id", "2").addProperty("version", "2.9"); // older
        UpdateManagerActivity a = Robolectric.buildActivity(UpdateManagerActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.update_manager_lv);
        idleUntil(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("1", ((ApkBean) lv.getAdapter().getItem(0)).getId());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other"))); // not kept by the market
        // The main looper is drained so the broadcast is handled before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
    }
}
