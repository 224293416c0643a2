/*
 * Covers the launch flow: the splash fetches a virtual id, the main screen shows tabs and an
 * unread dot, and the My tab handles daily sign-in and log-out. It also covers logging in from the
 * home page or failing to, and the self-update: its download, the one-day rule for a declined
 * offer, and version comparison. logIn() is shared with StartScreensTest. It stores the user and
 * stamps the update-decline time with now, so no update dialog covers the screens those tests use.
 * The update tests skip it, so MainActivity or AboutActivity offers the version the server
 * reports.
 */
package com.renrorio.tqw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.renrorio.tqw.AppTest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.view.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start, the main screen's tabs, the My tab and the self-update. */
public class StartTest extends AppTest {

    /** A stored user who declined today's update offer. */
    static void logIn(String id) {
        UserInfo user = new UserInfo();
        user.setId(id);
        SharedPerferenceUtil.setUserInfo(RuntimeEnvironment.getApplication(), user);
        // A decline time of now keeps the update offer away for a day;
        // aDeclinedUpdateIsOfferedAgainOnlyAfterADay shows the one-day rule.
        SharedPerferenceUtil.setVersionTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis());
    }

    @Test
    public void splashFetchesAVirtualIdAndOpensTheMainScreen() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // peekNextStartedActivity waits without consuming, so the Intent is still there for the
        // assertion that follows.
        idleUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        // The virtual id from the server's reply is kept in shared preferences.
        assertEquals("v1", SharedPerferenceUtil.getVirtualId(loading));
    }

    @Test
    public void tabsSwitchAndTheUnreadDotShows() {
        logIn("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // User 1 has unread messages in the seed, so the dot on the main tab turns visible once
        // they are checked.
        idleUntil(() -> main.findViewById(R.id.main_hasmsg).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.main_tab_more).performClick();
        // The More fragment's views do not exist until its transaction runs, so findViewById is
        // null before then.
        idleUntil(() -> main.findViewById(R.id.more_feedback) != null);
        assertTrue(main.findViewById(R.id.more_feedback).isShown());
        // isShown is false when the view or any ancestor is not visible, so this checks that the
        // home page is no longer on screen.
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
        // The sign-in button reads its not-yet-signed text once the profile has loaded.
        idleUntil(() -> "立即签到".equals(text(main, R.id.user_registration_tv)));

        main.findViewById(R.id.user_registration_tv).performClick();
        idleUntil(() -> "已签到".equals(text(main, R.id.user_registration_tv)));
        // Signing in takes the streak to three days and earns one coin: the server's money and the
        // shown coins both go from 120 to 121.
        assertEquals("已连续签到3天", text(main, R.id.user_days_tv));
        assertEquals("1", server.find("users", "user_id", "1").get("isSign").getAsString());
        assertEquals("121", server.find("users", "user_id", "1").get("money").getAsString());
        assertEquals("121", text(main, R.id.tv_coin)); // the coin the sign-in earned is added

        main.findViewById(R.id.user_exitlogin_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> main.findViewById(R.id.user_login).getVisibility() == View.VISIBLE);
        // After log-out the stored user's id reads as empty.
        assertEquals("", SharedPerferenceUtil.getUserInfo(main).getId());
    }

    @Test
    public void loggingInFromTheHomePageBeforeTheMyTabWasOpened() {
        // No logIn here, so the home page treats the user as a visitor.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // what the home page's scratch-card ad asks a visitor
        ((HomeFrag) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).loginHintDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.login_name_et, "taoqi");
        type(login, R.id.login_password_et, "123456");
        click(login, R.id.login_btn);
        idleUntil(login::isFinishing);
        // Robolectric does not return results between activities, so the login's result code is
        // handed to MainActivity by hand.
        shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);

        main.findViewById(R.id.main_tab_my).performClick(); // the My tab loads the profile when first shown
        idleUntil(() -> "taoqi".equals(text(main, R.id.tv_user_name)));
    }

    @Test
    public void aFailedLogInLeavesTheMyTabLoggedOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_my).performClick();
        // The wait ends once the My fragment's view exists.
        idleUntil(() -> main.findViewById(R.id.user_login) != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_name_et, "taoqi");
        type(login, R.id.login_password_et, "wrong");
        click(login, R.id.login_btn);
        idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // the My tab refreshes after the reply, and its profile request is refused too
        Handler myTab = ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.main_content), "handler");
        idleUntil(() -> !myTab.hasMessages(100));
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_login).getVisibility());
        // The log-out button stays hidden because no profile was loaded.
        assertEquals(View.GONE, main.findViewById(R.id.user_exitlogin_btn).getVisibility());
    }

    @Test
    public void signInAsksAUserWithoutPhoneToFinishRegistering() {
        // Blanking user 1's phone makes sign-in ask to finish registering; the positive button
        // opens FinishRegisterActivity.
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
        // No stored decline time, so the main screen offers the update as soon as the version
        // check replies.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        // A progress broadcast of 300 out of 1000; idling the main looper once delivers it to the
        // dialog.
        main.sendBroadcast(new Intent(Constant.Action.ACTION_UPDATE_PROGRESS).putExtra("progress", 300).putExtra("total", 1000));
        shadowOf(Looper.getMainLooper()).idle();
        // The bar is expected to show the raw 300 that was sent.
        assertEquals(300, ((ProgressBar) dialog.findViewById(R.id.update_dialog_progress)).getProgress());
        // Confirming starts the download; the wait below ends at the ACTION_VIEW Intent that hands
        // the file to the installer.
        dialog.findViewById(R.id.update_dialog_confirm).performClick();
        idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The APK MIME type sends the file to the package installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
        // getPackageArchiveInfo parses the file, so a download that is not a real package fails
        // here.
        assertTrue(main.getPackageManager().getPackageArchiveInfo(install.getData().getPath(), 0) != null);
        idleUntil(() -> !dialog.isShowing()); // the last progress closes the dialog
    }

    @Test
    public void aDeclinedUpdateIsOfferedAgainOnlyAfterADay() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog offered = ShadowDialog.getLatestDialog();
        // Cancelling records the decline time and closes the dialog.
        offered.findViewById(R.id.update_dialog_cancle).performClick();
        assertFalse(offered.isShowing());

        // Clears the latest dialog, so the next check sees only dialogs from the second activity.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // An offer that is correctly held back never appears, so there is nothing to wait for; a
        // fixed wait lets the check's reply arrive first.
        sleepAndIdle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        // 86400000 ms is 24 × 60 × 60 × 1000, one day, so the decline is a full day old and the
        // offer comes back.
        SharedPerferenceUtil.setVersionTime(first, System.currentTimeMillis() - 86400000L);
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void aVersionWithATwoDigitPartIsNewer() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.renrorio.tqw").versionName = "1.9";
        // Installed 1.9 against the server's 1.10: compared part by part, 10 > 9 makes it newer,
        // while a string comparison would put "1.10" before "1.9".
        server.state.getAsJsonObject("app_version").addProperty("version", "1.10");
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The About screen applies the same comparison and names 1.10 in its update row.
        idleUntil(() -> "点击更新到1.10版本".equals(text(about, R.id.about_version_update)));
    }

    @Test
    public void theAboutUpdateRowTappedDuringTheDownloadShowsItsDialogAgain() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idleUntil(() -> !text(about, R.id.about_version_update).isEmpty()); // the update is offered
        synchronized (server) { // the stand-in answers nothing until released: the download stays in flight
            click(about, R.id.about_version_update);
            UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.update_dialog_confirm).performClick(); // download
            dialog.findViewById(R.id.update_dialog_confirm).performClick(); // on in the background
            // Tapping the update row mid-download must bring back the same dialog instance,
            // showing again, rather than a second one.
            click(about, R.id.about_version_update);
            assertSame(dialog, ShadowDialog.getLatestDialog());
            assertTrue(dialog.isShowing());
        }
        // Once the server can answer, the download completes and the installer Intent is started.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null); // installed
    }

    /** Lets the update check's reply arrive. */
    private static void sleepAndIdle() {
        // 1500 ms of wall-clock time, since idleUntil alone would return at once with nothing
        // queued.
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }
}
