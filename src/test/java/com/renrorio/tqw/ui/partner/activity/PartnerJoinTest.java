/*
 * Drives the two steps toward becoming a partner against the test server. The first step is the
 * real-name check, with ID number validation and one camera photo for each side of the card. The
 * second is the deposit paid through the PayTask in the stubs. photo() acts as the camera: it
 * picks the camera entry in the picker dialog and writes a JPEG where the capture intent says. It
 * then hands RESULT_OK back to the activity. Each test ends by reading the server's tables to
 * check the user's new type and the records the app sent.
 */
package com.renrorio.tqw.ui.partner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.renrorio.tqw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class PartnerJoinTest extends PartnerTest {

    /** The device's media provider as far as a camera request needs it (it scans the target file). */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Reports the provider as loaded. The remaining operations do nothing and return null or
         * 0.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Picks a side's photo from the camera, which saves a picture (of the given width) where it was told. */
    private static void photo(CheckRealNameActivity a, int button, int width) throws Exception {
        click(a, button);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        // Fails if the dialog's camera entry started anything but an image capture, such as a
        // gallery pick.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A wider bitmap gives a bigger file: 60 by 40 for the front and 600 by 40 for the
            // back, a difference the last check of the real-name test relies on.
            Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the activity must find the photo in the file it
        // named itself.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void realNameGoesWithBothPhotosAndPutsTheUserInReview() throws Exception {
        // Starting the user at type 5 makes the later value 4 show that submitting changed it on
        // the server.
        server.find("users", "user_id", "1").addProperty("type", "5");
        // The media provider is registered before the activity opens, so the camera path finds it
        // under MediaStore.AUTHORITY.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        CheckRealNameActivity a = open(CheckRealNameActivity.class, null);
        type(a, R.id.et_user_name, "张三");
        // A 17-digit number must be refused; the 18-digit one below passes.
        type(a, R.id.et_user_id, "11010119900101123");
        click(a, R.id.tv_btn_submit);
        assertEquals("请输入正确的身份证号", toast());
        type(a, R.id.et_user_id, "110101199001011234");
        click(a, R.id.tv_btn_submit);
        // Once the ID number is valid, the missing front photo is the next thing refused.
        assertEquals("请上传你的身份证正面照片", toast());
        photo(a, R.id.tv_select_photo_face, 60);
        photo(a, R.id.tv_select_photo_con, 600);
        click(a, R.id.tv_btn_submit);
        // The upload finishes asynchronously, so the toast and result are read only after the
        // screen closes.
        idleUntil(a::isFinishing);
        assertEquals("提交成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("4", server.find("users", "user_id", "1").get("type").getAsString());
        JsonObject sent = server.table("realname_requests").get(0).getAsJsonObject();
        assertEquals("110101199001011234", sent.get("idcard").getAsString());
        assertTrue(sent.get("front_bytes").getAsInt() > 0);
        assertTrue(sent.get("back_bytes").getAsInt() > sent.get("front_bytes").getAsInt()); // two photos, not one twice
    }

    @Test
    public void depositNeedsTheRulesAgreedAndMakesAPartnerOnlyWhenPaid() {
        server.find("users", "user_id", "1").addProperty("type", "2"); // passed the real-name check
        // Drops the first partner row, so the cash check at the end finds a row for user 1 that
        // the paid deposit created.
        server.table("partners").remove(0);
        PartnerCostActivity a = open(PartnerCostActivity.class, null);
        assertEquals("file:///android_asset/rule_reson.html", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        click(a, R.id.tv_alipay);
        // Without the agreement box ticked, the pay button is refused before any order reaches the
        // server.
        assertEquals("请先勾选同意该协议", toast());
        ((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
        click(a, R.id.tv_alipay);
        // Without payNext() the PayTask used here answers unpaid, yet the order is already stored
        // with type 1 and paid false, and the screen stays open.
        waitToast("支付失败");
        JsonObject order = server.table("partner_orders").get(0).getAsJsonObject();
        assertEquals("1", order.get("type").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
        assertFalse(a.isFinishing());

        // Only this order is paid: pay() clears the flag and posts the success to the order's
        // notify_url, after which the user becomes type 1 with a partner row holding 0 cash.
        PayTask.payNext();
        click(a, R.id.tv_alipay);
        idleUntil(a::isFinishing);
        assertEquals("1", server.find("users", "user_id", "1").get("type").getAsString());
        assertEquals(0, server.find("partners", "uid", "1").get("cash").getAsInt());
    }
}
