/*
 * Drives the manager hub and the uninstall manager under Robolectric. The first test checks which
 * activity each hub button starts, then builds UninstallManagerActivity from the intent the hub
 * sent and uninstalls a listed app through it. The second test keeps the uninstall list open while
 * tell() sends package changes of app1, so every assertion sees the list after the broadcast was
 * handled. A recorded app is listed only while its package is installed, and the replacing pair of
 * an upgrade must neither drop the app nor list it twice.
 */
package com.renrorio.tqw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.renrorio.tqw.DownloadAppTest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.receiver.InstallAndUninstallReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class DownloadAppManagerTest extends DownloadAppTest {

    @Test
    public void theHubOpensTheManagersAndAnInstalledAppIsUninstalled() throws Exception {
        ManagerActivity hub = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        hub.findViewById(R.id.manager_download).performClick();
        // getNextStartedActivity removes the intent it returns, so each assertion checks the
        // activity started by the click just before it.
        assertEquals(DownloadManagerActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.manager_update).performClick();
        assertEquals(UpdateManagerActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.manager_uninstall).performClick();
        // Kept so the uninstall manager is built with the intent the hub really sent, not an empty
        // one.
        Intent uninstall = shadowOf(hub).getNextStartedActivity();

        File apk = saved("app1");
        // One byte is enough for the file to exist, so the later check that it is gone shows the
        // delete click removed it.
        Files.write(apk.toPath(), new byte[] {1});
        record("1", "1.1", "com.example.app1", apk.getPath());
        record("2", "2.0", "com.example.app2", null); // downloaded, never installed: not listed
        install("com.example.app1");
        UninstallManagerActivity a = Robolectric.buildActivity(UninstallManagerActivity.class, uninstall).setup().get();
        ListView lv = a.findViewById(R.id.uninstall_manager_lv);
        // The count is 1 of two records: app2 has a record but no installed package.
        assertEquals(1, lv.getAdapter().getCount());

        row(lv, 0).findViewById(R.id.uninstall_item_delete).performClick();
        // The system delete request is checked only after confirm(), and the saved file is already
        // gone before any removal broadcast arrives.
        confirm();
        // The request is read from the application's started activities, not from the activity's
        // own queue.
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.app1", delete.getDataString());
        assertFalse(apk.exists());

        shadowOf(app.getPackageManager()).removePackage("com.example.app1"); // the system uninstalls it and tells the apps
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app1")));
        // The row goes only after the broadcast is handled, so the test waits instead of checking
        // at once; app1's record is then gone from the database too.
        idleUntil(() -> lv.getAdapter().getCount() == 0);
        assertNull(db.queryState("1"));
    }

    @Test
    public void theListFollowsAnAppInstalledUpgradedAndUninstalledWhileItIsOpen() {
        // app1 is recorded but not installed, so the list starts empty and the no-data view shows.
        record("1", "1.1", "com.example.app1", null);
        UninstallManagerActivity a = Robolectric.buildActivity(UninstallManagerActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.uninstall_manager_lv);
        assertEquals(View.VISIBLE, a.findViewById(R.id.show_noData).getVisibility());

        install("com.example.app1");
        // A non-replacing add, as for a fresh install, shows the list with app1 in it.
        tell(Intent.ACTION_PACKAGE_ADDED, false);
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(1, lv.getAdapter().getCount());
        // After the replacing pair the count stays 1.
        tell(Intent.ACTION_PACKAGE_REMOVED, true); // an upgrade in place: removed and added, both replacing
        tell(Intent.ACTION_PACKAGE_ADDED, true);
        assertEquals(1, lv.getAdapter().getCount());
        // A replacing removal handed straight to InstallAndUninstallReceiver must leave record 1
        // in the database.
        new InstallAndUninstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:com.example.app1")).putExtra(Intent.EXTRA_REPLACING, true)); // as the system calls it
        assertTrue(db.isExist("1"));
        // Only after the package is gone from the package manager does a non-replacing removal
        // empty the list.
        shadowOf(app.getPackageManager()).removePackage("com.example.app1");
        tell(Intent.ACTION_PACKAGE_REMOVED, false);
        assertEquals(0, lv.getAdapter().getCount());
    }

    /** What the system tells the apps of a change of app1. */
    private void tell(String action, boolean replacing) {
        // EXTRA_REPLACING is always set, false included, and the main looper is drained right
        // after, so callers can assert without waiting.
        app.sendBroadcast(new Intent(action, Uri.parse("package:com.example.app1")).putExtra(Intent.EXTRA_REPLACING, replacing));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
