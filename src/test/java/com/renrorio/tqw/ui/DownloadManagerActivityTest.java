/*
 * Exercises DownloadManagerActivity's downloading list, fed by the update manager or by
 * ApkUtil.down, and its downloaded list, built from the records in db. While a test holds the lock
 * on server inside a synchronized block, the first download stays in flight, so rows can be
 * clicked mid-download; the held requests are answered once the block ends. ranges() gives the
 * requests made for a file, and its counts show whether a download ran twice or a cancelled one
 * ran at all. Package broadcasts and direct InstallAndUninstallReceiver calls check that each row
 * follows installs and removals of its own package only.
 */
package com.renrorio.tqw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.tqw.DownloadAppTest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.bean.DownTask;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.receiver.InstallAndUninstallReceiver;
import com.renrorio.tqw.utils.ApkUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

public class DownloadManagerActivityTest extends DownloadAppTest {

    /**
     * Reads a row's TextView as a String; the cast fails if the id names another kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lets the service's queue thread take its next look at the queue (it looks every second). */
    private static void queueLooks() {
        // The 1.5 s wall-clock wait is half a second longer than the one-second interval, so at
        // least one look falls inside it.
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void queuedDownloadsArePausedCancelledAndResumed() {
        record("1", "1.0", "com.example.app1", null);
        record("2", "1.0", "com.example.app2", null);
        UpdateManagerActivity updates = Robolectric.buildActivity(UpdateManagerActivity.class).setup().get();
        ListView updateList = updates.findViewById(R.id.update_manager_lv);
        // The update list fills in later, and both apps must be listed before the update-all
        // button can queue them.
        idleUntil(() -> updateList.getAdapter() != null && updateList.getAdapter().getCount() == 2);
        DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.downloading_lv);
        assertNull(lv.getAdapter()); // nothing downloading yet
        synchronized (server) { // the stand-in answers nothing until released: the first download stays in flight
            updates.findViewById(R.id.update_manager_allupdate).performClick();
            // Waits until both tasks are listed and the task at position 0, app1, reports state
            // "2"; app1 then has a request held while app2 waits behind it.
            idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2
                    && "2".equals(((DownTask) lv.getAdapter().getItem(0)).getState()));
            // The no-data view sits beside the list in the same parent and is hidden once tasks
            // are listed.
            assertEquals(View.GONE, ((View) lv.getParent()).findViewById(R.id.show_noData).getVisibility());
            // Row 1, app2, shows "等待", the label of a queued task.
            assertEquals("等待", text(row(lv, 1), R.id.downloading_item_down_text));

            row(lv, 1).findViewById(R.id.downloading_item_down_btn).performClick(); // cancel the waiting one
            // The queue thread gets a look between the cancel and the pause; the final count of
            // zero app2 requests shows it never started the cancelled task.
            queueLooks();
            row(lv, 0).findViewById(R.id.downloading_item_down_btn).performClick(); // pause the running one
            // The test waits for app1's record to reach state "2" before it reads the row labels.
            idleUntil(() -> "2".equals(db.queryState("1")));
            // The paused row and the cancelled row end up with the same "继续" label.
            assertEquals("继续", text(row(lv, 0), R.id.downloading_item_down_text));
            assertEquals("继续", text(row(lv, 1), R.id.downloading_item_down_text));
            // The service's notification is read by reflection from its field named notification,
            // and its content intent must lead to this activity.
            PendingIntent open = ((android.app.Notification) ReflectionHelpers.getField(service, "notification")).contentIntent;
            assertEquals(DownloadManagerActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
        }
        // Leaving the synchronized block releases the server, which then answers the requests the
        // paused download had made, six for app1.apk.
        idleUntil(() -> ranges("app1.apk").size() >= 6); // the paused download's requests, answered now
        // Another look of the queue thread, so any second copy of the download would have time to
        // add requests before the count.
        queueLooks();
        assertEquals(6, ranges("app1.apk").size()); // no second copy of the download ran
        // The late answers do not move the record out of state "2".
        assertEquals("2", db.queryState("1"));

        row(lv, 0).findViewById(R.id.downloading_item_down_btn).performClick(); // continue
        // Resuming ends with state "1" and app1's row gone, leaving only the cancelled app2 row.
        idleUntil(() -> "1".equals(db.queryState("1")) && lv.getAdapter().getCount() == 1);
        // The resumed download adds six more requests, twelve in all, while app2 never sent one.
        assertEquals(12, ranges("app1.apk").size());
        assertEquals(0, ranges("app2.apk").size());
    }

    @Test
    public void aRowLeftByAFinishedDownloadShowsTheNextTasksOwnState() {
        DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.downloading_lv);
        synchronized (server) { // app1 stays in flight: its progress and its end are reported as the service does
            // Both tasks are queued straight through ApkUtil.down, without the update manager;
            // app1 comes first and its requests stay unanswered.
            ApkUtil.down(app, task("1", "app1", "app1.apk"));
            ApkUtil.down(app, task("2", "app2", "app2.apk"));
            idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
            // The same Intent is sent twice: the later putExtra replaces progress and keeps total
            // at 200.
            Intent progress = new Intent(Constant.Action.ACTION_SENDPROGRESS).putExtra("apk_id", "1");
            app.sendBroadcast(progress.putExtra("progress", 50).putExtra("total", 200));
            // The row shows progress over total: 50 of 200 gives "25%".
            idleUntil(() -> "25%".equals(text(row(lv, 0), R.id.downloading_item_down_text)));
            // progress equal to total, 200 of 200, ends app1 and removes its row.
            app.sendBroadcast(progress.putExtra("progress", 200));
            idleUntil(() -> lv.getAdapter().getCount() == 1);
            View waiting = row(lv, 0); // app2, drawn in the row app1 had
            assertEquals("等待", text(waiting, R.id.downloading_item_down_text));
            // The reused row must show app2's own waiting state: size shown, progress bar hidden,
            // nothing left over from app1's progress.
            assertEquals(View.VISIBLE, waiting.findViewById(R.id.downloading_item_size).getVisibility());
            assertEquals(View.GONE, waiting.findViewById(R.id.downloading_item_progress).getVisibility());
        }
    }

    @Test
    public void downloadedAppsAreInstalledOpenedHiddenAndCleared() throws Exception {
        File apk = saved("app2");
        Files.write(apk.toPath(), new byte[] {1});
        record("1", "1.1", "com.example.app1", null);
        // Only app2 has a saved file while app1 is installed, so the two rows get different
        // labels.
        record("2", "2.0", "com.example.app2", apk.getPath());
        install("com.example.app1");
        DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.downloaded_lv);
        // Row 0, app1, is installed and labelled "打开"; row 1, app2, has a file but no package and
        // is labelled "安装".
        assertEquals("打开", text(row(lv, 0), R.id.downloaded_item_ope_text));
        assertEquals("安装", text(row(lv, 1), R.id.downloaded_item_ope_text));

        // The install button hands the saved file to the system installer as ACTION_VIEW with a
        // file URI.
        row(lv, 1).findViewById(R.id.downloaded_item_ope_btn).performClick();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        // The open button launches an activity of the installed app's own package.
        row(lv, 0).findViewById(R.id.downloaded_item_ope_btn).performClick();
        assertEquals("com.example.app1", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // Deleting a row hides it after confirmation but keeps the record: db.queryDown still
        // returns app2 and db.getNum still counts two.
        row(lv, 0).findViewById(R.id.downloaded_item_delete_btn).performClick();
        confirm();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("2", db.queryDown("1", app).get(0).getId()); // hidden, still recorded
        assertEquals(2, db.getNum("1"));

        // Clear-all after confirmation brings the count to zero and hides the whole downloaded
        // section.
        a.findViewById(R.id.download_all_delete).performClick();
        confirm();
        assertEquals(0, db.getNum("1"));
        assertEquals(View.GONE, a.findViewById(R.id.downloaded_content).getVisibility());
    }

    @Test
    public void anInstalledPackageShowsAsOpenAndItsFileIsDeleted() throws Exception {
        File apk = saved("app2");
        Files.write(apk.toPath(), new byte[] {1});
        record("2", "2.0", "com.example.app2", apk.getPath());
        // Robolectric registers the manifest's receivers by their actions only, so it delivers no
        // package broadcast (which has data) to InstallAndUninstallReceiver: it is called as the system would
        DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.downloaded_lv);
        // Before the install the only row offers "安装".
        assertEquals("安装", text(row(lv, 0), R.id.downloaded_item_ope_text));

        install("com.example.app2"); // the system installs the app and tells the apps
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app2"));
        // The broadcast reaches the open activity, and the direct onReceive call does the
        // receiver's part.
        app.sendBroadcast(added);
        new InstallAndUninstallReceiver().onReceive(app, added);
        // The file may go only later, so the test waits for it, then expects the row relabelled
        // "打开" and the record at state "1".
        idleUntil(() -> !apk.exists()); // "delete after install" is on by default
        assertEquals("打开", text(row(lv, 0), R.id.downloaded_item_ope_text));
        assertEquals("1", db.queryState("2"));
    }

    @Test
    public void anAppInstalledOrRemovedChangesOnlyItsOwnRow() {
        record("2", "2.0", "com.example.app2", null);
        // One id, 12, contains the other, 2, and the assertions check that only app12's row
        // changes.
        record("12", "1.2", "com.example.app12", null);
        DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.downloaded_lv);
        install("com.example.app12");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app12")));
        // After the add only row 1 turns to "打开", while row 0 keeps "安装".
        idleUntil(() -> "打开".equals(text(row(lv, 1), R.id.downloaded_item_ope_text)));
        assertEquals("安装", text(row(lv, 0), R.id.downloaded_item_ope_text));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app12")));
        // Removing app12 drops just its row, leaving app2 as the only item.
        idleUntil(() -> lv.getAdapter().getCount() == 1);
        assertEquals("2", ((ApkBean) lv.getAdapter().getItem(0)).getId());
    }

    @Test
    public void aDownloadFinishedAfterTheLastAppWasUninstalledIsListed() {
        record("2", "2.0", "com.example.app2", null);
        DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        // Removing app2, the only record, empties the list and hides the downloaded section.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.app2")));
        idleUntil(() -> a.findViewById(R.id.downloaded_content).getVisibility() == View.GONE);

        // A download that finishes while the section is hidden must make it visible again, listing
        // app1.
        ApkUtil.down(app, task("1", "app1", "app1.apk"));
        idleUntil(() -> a.findViewById(R.id.downloaded_content).getVisibility() == View.VISIBLE);
        assertEquals("app1", ((ApkBean) ((ListView) a.findViewById(R.id.downloaded_lv)).getAdapter().getItem(0)).getName());
    }
}
