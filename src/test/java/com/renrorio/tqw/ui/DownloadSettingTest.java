/*
 * Checks SettingActivity's two switches and its clear-cache action. The install switch starts
 * checked, a click turns each switch off in SharedPerferenceUtil, and a new SettingActivity reads
 * both back unchecked. The cache part marks external storage mounted, writes a 20 KiB file into
 * the external cache directory, and after confirmation expects a toast with the freed size and the
 * file gone.
 */
package com.renrorio.tqw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.renrorio.tqw.DownloadAppTest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.view.MySwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class DownloadSettingTest extends DownloadAppTest {

    @Test
    public void togglesPersistAndTheCacheIsCleared() throws Exception {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        MySwitchButton install = a.findViewById(R.id.setting_install_now);
        assertTrue(install.isChecked());
        install.performClick();
        ((MySwitchButton) a.findViewById(R.id.setting_delete_file)).performClick();
        assertFalse(SharedPerferenceUtil.getInstallAfterDownLoad(app));
        assertFalse(SharedPerferenceUtil.getDeleteAfterInstall(app));
        // A second activity shows the stored values, proving the clicks were saved and not only
        // drawn on the first screen.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((MySwitchButton) again.findViewById(R.id.setting_install_now)).isChecked());
        assertFalse(((MySwitchButton) again.findViewById(R.id.setting_delete_file)).isChecked());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cached = new File(app.getExternalCacheDir(), "pic");
        // 20 * 1024 is 20480 bytes, which the toast reports as 0.02 MB.
        Files.write(cached.toPath(), new byte[20 * 1024]);
        again.findViewById(R.id.setting_clear_cache).performClick();
        confirm();
        assertEquals("已清除缓存0.02MB", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
    }
}
