package com.renrorio.tqw.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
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
        record("1", "1.0", "com.example.app1", null);
        UpdateManagerActivity a = Robolectric.buildActivity(UpdateManagerActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.update_manager_lv);
        idleUntil(() -> lv.getAdapter() != null);
        assertEquals("升级", ((TextView) row(lv, 0).findViewById(R.id.update_item_down_text)).getText().toString());

        row(lv, 0).findViewById(R.id.update_item_down).performClick();
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        idleUntil(() -> lv.getAdapter().getCount() == 0 && shadowOf(app).peekNextStartedActivity() != null);

        ApkBean saved = db.queryByID("1", app);
        assertEquals("1", db.queryState("1"));
        assertEquals("com.example.app1", saved.getPackageName()); // read from the downloaded file
        assertEquals("1.1", saved.getVersion());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new java.io.File(saved.getSavePath())), install.getData());
        assertEquals(5, ranges("app1.apk").stream().filter(r -> r.startsWith("bytes=")).count());
    }
}
