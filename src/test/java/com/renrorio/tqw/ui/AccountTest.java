/*
 * Runs the account screens end to end under Robolectric against the test server inherited from
 * AppTest. Each test starts an activity and fills its fields. It then waits with idleUntil for a
 * toast, a dialog or the screen finishing, and checks the rows the server stored or the user saved
 * through SharedPerferenceUtil. opened starts whatever screen the parent last asked for, and
 * returns hands the child's result back, so a child must be opened before it finishes.
 * Verification codes are read from the server's codes table, so a code has to be requested before
 * it is typed.
 */
package com.renrorio.tqw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrorio.tqw.AppTest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.wheelview.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** Accounts (issue 4): log in, register, recover a password, edit and finish the profile. */
public class AccountTest extends AppTest {

    @Test
    public void logsInWithNameAndPassword() {
        // Both empty-field toasts are asserted with no idling, because the checks run before any
        // request is sent.
        LoginActivity a = start(LoginActivity.class, null);
        click(a, R.id.login_btn);
        assertEquals("账户不能为空", toast());
        type(a, R.id.login_name_et, "taoqi");
        click(a, R.id.login_btn);
        assertEquals("密码不能为空", toast());
        type(a, R.id.login_password_et, "000000");
        click(a, R.id.login_btn);
        // A wrong password needs the server's answer, so its toast is awaited rather than asserted
        // at once.
        idleUntil(() -> "用户名或密码错误".equals(toast()));
        type(a, R.id.login_password_et, "123456");
        click(a, R.id.login_btn);
        // With the right password the screen finishes with RESULT_OK and the saved user carries id
        // "1".
        idleUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("1", SharedPerferenceUtil.getUserInfo(a).getId());
    }

    @Test
    public void signsInThroughSinaOrQqAndFinishesANewAccount() {
        // the seed user carries the Sina account: it logs in at once
        LoginActivity known = start(LoginActivity.class, null);
        // The Sina image logs the seed user in directly: no dialog, only the screen finishing.
        click(known, R.id.login_threesina_img);
        idleUntil(known::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(known).getResultCode());
        // A fresh profile screen reads the profile from the server, so the seed user's name
        // appearing shows the Sina login resolved to that account.
        EditInfoActivity me = start(EditInfoActivity.class, null); // the server knows the account by its Sina number
        idleUntil(() -> text(me, R.id.edit_user_name).equals("taoqi"));
        // the QQ account is new: it is asked to bind a phone
        LoginActivity a = start(LoginActivity.class, null);
        click(a, R.id.login_threeqq_img);
        // An unknown QQ account raises a dialog, and confirming it opens FinishRegisterActivity
        // with the intent the login screen started.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        confirmDialog();
        FinishRegisterActivity f = opened(a, FinishRegisterActivity.class);
        type(f, R.id.finish_register_phone_et, "13900000002");
        click(f, R.id.finish_register_getcode_btn);
        // The code and password fields stay hidden until the code request succeeds, so they are
        // typed only after the layout turns visible.
        idleUntil(() -> f.findViewById(R.id.finish_register_other_layout).getVisibility() == View.VISIBLE);
        type(f, R.id.finish_register_code_et, code("13900000002"));
        type(f, R.id.finish_register_password_et, "abcdef");
        type(f, R.id.finish_register_repassword_et, "abcdef");
        click(f, R.id.finish_register_submit_btn);
        idleUntil(f::isFinishing);
        // The server's row for the new phone links the QQ number and the chosen password.
        JsonObject u = server.find("users", "phone", "13900000002");
        assertEquals("q_qzone", u.get("third_num").getAsString());
        assertEquals("abcdef", u.get("passwd").getAsString());
    }

    @Test
    public void registersWithCodeInviteCodeAndHeadPicture() {
        RegisterActivity a = start(RegisterActivity.class, null);
        // the head picture: picked in the gallery, clipped to a portrait
        click(a, R.id.register_head_img);
        // Clicking the head image opens the clip screen, which picks a gallery photo in the steps
        // below.
        PortraitClipActivity clip = opened(a, PortraitClipActivity.class);
        click(clip, R.id.btn_pick_photo);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 300 by 200 PNG is encoded in memory so the clip screen has real image bytes to decode.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content resolver will answer the picked Uri with those PNG bytes when the clip
        // screen opens it.
        shadowOf(clip.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // getNextStartedActivity takes the gallery intent off the queue, and the result hands back
        // the picked Uri as if the gallery returned it.
        shadowOf(clip).receiveResult(shadowOf(clip).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        returns(clip, a);
        // the SMS code, with its countdown
        type(a, R.id.register_phone_et, "13900000003");
        Button getcode = a.findViewById(R.id.register_getcode_btn);
        getcode.performClick();
        idleUntil(() -> "验证码已发送".equals(toast()));
        // Two seconds of countdown pass, and the button must stay disabled while it counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(getcode.isEnabled());
        // drawn frames move the clock on while the reply is awaited, so the count may be further down
        String left = getcode.getText().toString();
        // The label must be whole seconds followed by 秒, and no more than 118.
        assertTrue(left, left.matches("\\d+秒") && Integer.parseInt(left.replace("秒", "")) <= 118);
        type(a, R.id.register_vercode_et, code("13900000003"));
        type(a, R.id.register_password_et, "abcdef");
        type(a, R.id.register_repassword_et, "abcdef");
        type(a, R.id.register_invite_code_et, "TQ0001");
        click(a, R.id.register_finish_btn);
        // the invite code is looked up and its owner confirmed
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The invite code is resolved on the server, and the dialog names its owner's phone.
        assertEquals("您的邀请人是:13800000001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirmDialog();
        idleUntil(a::isFinishing);
        JsonObject u = server.find("users", "phone", "13900000003");
        // The new row keeps the invite code, and the new user's id is the one saved locally.
        assertEquals("TQ0001", u.get("inviter").getAsString());
        String id = u.get("user_id").getAsString();
        assertEquals(id, SharedPerferenceUtil.getUserInfo(a).getId());
        // The head picture is uploaded after registration finishes, so its row under the new id is
        // awaited rather than checked at once.
        idleUntil(() -> server.find("heads", "uid", id) != null);
    }

    @Test
    public void recoversThePasswordByPhoneOrEmail() {
        // The from extra selects the channel: 1 recovers by phone, 2 by email.
        recover(1, "13800000001", "654321");
        // Both recoveries target user 1, so the second password replaces the first.
        recover(2, "taoqi@example.com", "765432");
    }

    private void recover(int from, String number, String password) {
        FindPwdActivity a = start(FindPwdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FindPwdActivity.class).putExtra("from", from));
        type(a, R.id.findpwd_number_et, number);
        click(a, R.id.findpwd_getcode_btn);
        // The code row must exist before code() reads it, hence the wait on both the row and the
        // toast.
        idleUntil(() -> server.find("codes", "to", number) != null && "验证码已发送".equals(toast()));
        type(a, R.id.findpwd_code_et, code(number));
        type(a, R.id.findpwd_password_et, password);
        type(a, R.id.findpwd_repassword_et, password);
        click(a, R.id.findpwd_finish_btn);
        idleUntil(a::isFinishing);
        // The seed user's stored password must equal the one just set.
        assertEquals(password, server.find("users", "user_id", "1").get("passwd").getAsString());
    }

    @Test
    public void editsTheProfileAndShowsItAfterReload() {
        // Only the id is stored locally; the profile itself is fetched from the server.
        signedIn();
        EditInfoActivity a = start(EditInfoActivity.class, null);
        idleUntil(() -> text(a, R.id.edit_user_name).equals("taoqi"));
        // name
        click(a, R.id.edit_user_name_layout);
        // The name is edited in EditHobbyActicity, whose field and confirm button use the
        // pop_hobby ids.
        EditHobbyActicity name = opened(a, EditHobbyActicity.class);
        type(name, R.id.pop_hobby_et, "淘气");
        click(name, R.id.pop_hobby_confirm);
        returns(name, a);
        // sex, on the wheel of the popup
        click(a, R.id.edit_user_sex_layout);
        PopupWindow sex = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) sex.getContentView().findViewById(R.id.pop_sex_select)).setCurrentItem(1);
        sex.getContentView().findViewById(R.id.pop_sex_confirm).performClick();
        // where one lives, on the region wheels
        click(a, R.id.edit_user_now_address_layout);
        SelectAddressActivity address = opened(a, SelectAddressActivity.class);
        ((WheelView) address.findViewById(R.id.pop_province_select)).setCurrentItem(2);
        ((WheelView) address.findViewById(R.id.pop_city_select)).setCurrentItem(1);
        click(address, R.id.pop_address_confirm);
        returns(address, a);
        // industry, then its sub-industry
        click(a, R.id.edit_user_industry_layout);
        SelectIndustryActivity industry = opened(a, SelectIndustryActivity.class);
        ListView industries = industry.findViewById(R.id.select_industry_lv);
        idleUntil(() -> industries.getAdapter() != null);
        // Item 1 of the industry list opens the sub-industry list, whose item 1 is shown later as
        // 西餐.
        industries.performItemClick(null, 1, 1);
        SelectSubIndustryActivity sub = opened(industry, SelectSubIndustryActivity.class);
        ((ListView) sub.findViewById(R.id.select_sub_industry_lv)).performItemClick(null, 1, 1);
        // The sub-industry's result must reach the industry screen before the industry screen's
        // result reaches the profile, so the order matters.
        returns(sub, industry);
        returns(industry, a);
        // leaving saves it; the server's answer is shown
        click(a, R.id.page_back_btn);
        idleUntil(() -> "修改成功".equals(toast()));
        // A new activity reloads from the server, so the assertions below prove the changes were
        // stored there.
        EditInfoActivity again = start(EditInfoActivity.class, null);
        idleUntil(() -> text(again, R.id.edit_user_name).equals("淘气"));
        assertEquals("女", text(again, R.id.edit_user_sex));
        assertEquals("广东深圳市福田区", text(again, R.id.edit_user_now_address));
        assertEquals("西餐", text(again, R.id.edit_user_industry));
    }

    @Test
    public void finishesAProfileFieldOnceForTheReward() {
        // Blanking the seed user's sex makes that field count as unfinished.
        server.find("users", "user_id", "1").addProperty("sex", "");
        signedIn();
        FinishInfoActivity a = start(FinishInfoActivity.class, null);
        // The balance starts at 120; finishing one field adds 10, giving 130.
        idleUntil(() -> text(a, R.id.finish_info_money_tv).equals("120"));
        click(a, R.id.finish_info_sex);
        // Confirming without moving the wheel keeps index 0, stored as 男.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_sex_confirm).performClick();
        idleUntil(() -> text(a, R.id.finish_info_money_tv).equals("130"));
        assertEquals("完善成功，获得10金币", toast());
        assertEquals("男", server.find("users", "user_id", "1").get("sex").getAsString());
        // The field is now done, so a second click is refused locally with no request.
        click(a, R.id.finish_info_sex);
        assertEquals("此条目已完善", toast());
    }

    @Test
    public void refusesABadPhoneShortOrUnequalPasswordsAndAWrongCode() {
        RegisterActivity a = start(RegisterActivity.class, null);
        // A number starting 128 fails the phone check before any code is asked for.
        type(a, R.id.register_phone_et, "12800000000");
        click(a, R.id.register_getcode_btn);
        assertEquals("手机号码输入有误", toast());
        type(a, R.id.register_phone_et, "13900000009");
        click(a, R.id.register_getcode_btn);
        idleUntil(() -> "验证码已发送".equals(toast()));
        // Picks a code that cannot match the real one: 000001 if the real code is 000000,
        // otherwise 000000.
        type(a, R.id.register_vercode_et, code("13900000009").equals("000000") ? "000001" : "000000");
        type(a, R.id.register_password_et, "abcdef");
        type(a, R.id.register_repassword_et, "abcdeg");
        click(a, R.id.register_finish_btn);
        // Unequal passwords are rejected before the length check and before the code is checked.
        assertEquals("两次输入密码不一致，请重新输入", toast());
        type(a, R.id.register_password_et, "abc");
        type(a, R.id.register_repassword_et, "abc");
        click(a, R.id.register_finish_btn);
        // The three-letter password fails the length check.
        assertEquals("密码长度须大于6位，请重新输入", toast());
        type(a, R.id.register_password_et, "abcdef");
        type(a, R.id.register_repassword_et, "abcdef");
        click(a, R.id.register_finish_btn);
        // Only with valid passwords does the request go out; the server rejects the code and
        // stores no user.
        idleUntil(() -> "验证码错误".equals(toast()));
        assertFalse(a.isFinishing());
        assertNull(server.find("users", "phone", "13900000009"));
    }

    @Test
    public void findPwdLetsTheCodeBeAskedAgainAfterAFailedRequest() {
        // a broken row makes the server fail (HTTP 500): the app gets an empty reply
        server.table("users").add(JsonParser.parseString("{\"phone\": null}"));
        FindPwdActivity a = start(FindPwdActivity.class, null);
        type(a, R.id.findpwd_number_et, "13900000004");
        Button getcode = a.findViewById(R.id.findpwd_getcode_btn);
        getcode.performClick();
        // The button is disabled while the request is pending.
        assertFalse(getcode.isEnabled());
        idleUntil(() -> a.getString(R.string.connect_fail).equals(toast()));
        // The failure turns the button back on, so a code can be asked for again.
        assertTrue(getcode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the failure ends the wait for a reply
        // After 61 more seconds the latest toast is still the failure, so no later toast replaced
        // it.
        assertEquals(a.getString(R.string.connect_fail), toast());
    }

    @Test
    public void editInfoOpensItsPickersOnlyOnceTheProfileIsLoaded() {
        // The profile request fails, so the screen has no profile to edit.
        server.fail("url_get_userinfo");
        signedIn();
        EditInfoActivity a = start(EditInfoActivity.class, null);
        idleUntil(() -> a.getString(R.string.connect_fail).equals(toast()));
        click(a, R.id.edit_user_sex_layout);
        // No popup means the sex picker refused to open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        click(a, R.id.edit_user_birthday_layout);
        // The birthday click must not show a date picker either.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        click(a, R.id.edit_user_now_address_layout);
        SelectAddressActivity address = opened(a, SelectAddressActivity.class);
        click(address, R.id.pop_address_confirm);
        returns(address, a); // a pick before the profile has loaded is dropped, not a crash
    }

    @Test
    public void finishInfoLetsAFieldBeSetAgainAfterAFailedSubmit() {
        server.find("users", "user_id", "1").addProperty("sex", "");
        // Only the submit fails; the profile itself still loads, with the balance shown.
        server.fail("url_alter_user_message");
        signedIn();
        FinishInfoActivity a = start(FinishInfoActivity.class, null);
        idleUntil(() -> text(a, R.id.finish_info_money_tv).equals("120"));
        click(a, R.id.finish_info_sex);
        PopupWindow sex = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sex.getContentView().findViewById(R.id.pop_sex_confirm).performClick();
        idleUntil(() -> a.getString(R.string.connect_fail).equals(toast()));
        click(a, R.id.finish_info_sex);
        // A second click gets the failure toast again, not the already-finished toast, so the
        // field was not marked done.
        assertEquals(a.getString(R.string.connect_fail), toast());
        // The sex popup stays open after the failed submit.
        assertTrue(sex.isShowing());
    }

    /**
     * Saves a user holding only id 1 as the local login, so screens that need a signed-in user
     * fetch the seed user's profile.
     */
    private void signedIn() {
        UserInfo me = new UserInfo();
        me.setId("1");
        SharedPerferenceUtil.setUserInfo(RuntimeEnvironment.getApplication(), me);
    }

    /** Taps the positive button of the dialog on screen (its listener runs from the main looper). */
    private static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the code the server sent to the given phone or email; it throws when no code row
     * exists yet.
     */
    private String code(String to) {
        return server.find("codes", "to", to).get("code").getAsString();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start and resume; a null intent leaves the
        // launch intent to Robolectric.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the given one opened last, started with its intent. */
    private static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // peek leaves the intent queued, so returns can take the same intent with
        // getNextStartedActivity and match the result to it.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Hands a finished screen's result back to the screen that opened it. */
    private static void returns(Activity screen, Activity from) {
        // Fails at once if the child has not finished, since a result before finishing would not
        // be delivered.
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(),
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
