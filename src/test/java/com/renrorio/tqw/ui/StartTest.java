package com.renrorio.tqw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renrorio.tqw.AppTest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.view.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start, the main screen's tabs, the My tab and the self-update. */
public class StartTest extends AppTest {

    /** A stored user who declined today's update offer. */
    static void logIn(String id) {
        UserInfo user = new UserInfo();
        user.setId(id);
        SharedPerferenceUtil.setUserInfo(RuntimeEnvironment.getApplication(), user);
        SharedPerferenceUtil.setVersionTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
    }

    @Test
    public void splashFetchesAVirtualIdAndOpensTheMainScreen() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        idleUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        assertEquals("v1", SharedPerferenceUtil.getVirtualId(loading));
    }

    @Test
    public void tabsSwitchAndTheUnreadDotShows() {
        logIn("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> main.findViewById(R.id.main_hasmsg).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.main_tab_more).performClick();
        idleUntil(() -> main.findViewById(R.id.more_feedback) != null);
        assertTrue(main.findViewById(R.id.more_feedback).isShown());
        assertFalse(main.findViewById(R.id.home_search_et).isShown());
        main.findViewById(R.id.main_tab_my).performClick();
        idleUntil(() -> "taoqi".equals(text(main, R.id.tv_user_name)));
        assertEquals("120", text(main, R.id.tv_coin));
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_hasmsg).getVisibility());
    }

    @Test
    public void signInOnceADayAndLogOut() {
        logIn("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_my).performClick();
        idleUntil(() -> "立即签到".equals(text(main, R.id.user_registration_tv)));

        main.findViewById(R.id.user_registration_tv).performClick();
        idleUntil(() -> "已签到".equals(text(main, R.id.user_registration_tv)));
        assertEquals("已连续签到3天", text(main, R.id.user_days_tv));
        assertEquals("1", server.find("users", "user_id", "1").get("isSign").getAsString());
        assertEquals("121", server.find("users", "user_id", "1").get("money").getAsString());

        main.findViewById(R.id.user_exitlogin_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> main.findViewById(R.id.user_login).getVisibility() == View.VISIBLE);
        assertEquals("", SharedPerferenceUtil.getUserInfo(main).getId());
    }

    @Test
    public void signInAsksAUserWithoutPhoneToFinishRegistering() {
        server.find("users", "user_id", "1").addProperty("phone", "");
        logIn("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_my).performClick();
        idleUntil(() -> "立即签到".equals(text(main, R.id.user_registration_tv)));
        main.findViewById(R.id.user_registration_tv).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(FinishRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selfUpdateDownloadsTheNewAppAndHandsItToTheInstaller() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.update_dialog_confirm).performClick();
        idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
        assertTrue(main.getPackageManager().getPackageArchiveInfo(install.getData().getPath(), 0) != null);
    }

    @Test
    public void aDeclinedUpdateIsOfferedAgainOnlyAfterADay() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog offered = ShadowDialog.getLatestDialog();
        offered.findViewById(R.id.update_dialog_cancle).performClick();
        assertFalse(offered.isShowing());

        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        sleepAndIdle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        SharedPerferenceUtil.setVersionTime(first, System.currentTimeMillis() - 86400000L);
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    /** Lets the update check's reply arrive. */
    private static void sleepAndIdle() {
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }
}
