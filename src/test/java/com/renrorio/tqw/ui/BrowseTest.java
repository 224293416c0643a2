/*
 * Covers search, industry pages, the latest and recommended lists, app details, comments, QR
 * scanning and a web page's file input. Tests seed the server's tables by copying app 1 through
 * addApps or ad 6, drive the screens, and read the outcome from toasts, list adapters, started
 * intents and the concerns, collects and comments tables. Here opened takes the started intent off
 * the queue and returns passes the child's own intent back, so the two helpers pair without
 * reading the parent's queue again. Three tests hold the server's monitor so lifecycle steps or
 * broadcasts run before any reply.
 */
package com.renrorio.tqw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrorio.tqw.AppTest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.db.DBOperate;
import com.renrorio.tqw.service.DownloadService;
import com.renrorio.tqw.utils.MyWebChromeClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Browsing apps (issue 5): search, industry pages, app lists, app detail, comments, scanning, web pages. */
public class BrowseTest extends AppTest {

    @Test
    public void searchPagesHotAppsAndShowsHitsAdPopupAndEmptyState() {
        // With eight type-2 copies added, the hot grid first lists nine apps, and the toggle then
        // narrows it to one.
        addApps(8, "2");
        SearchActivity a = start(SearchActivity.class, null);
        GridView hot = a.findViewById(R.id.search_hot_search_gv);
        idleUntil(() -> hot.getAdapter() != null);
        assertEquals(9, hot.getAdapter().getCount());
        click(a, R.id.search_hot_search_toggle);
        idleUntil(() -> hot.getAdapter().getCount() == 1);

        click(a, R.id.search_btn);
        // An empty keyword is refused before any request.
        assertEquals("搜索词不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.search_et, "淘汽");
        click(a, R.id.search_btn);
        ListView result = a.findViewById(R.id.search_result_lv);
        idleUntil(() -> result.getAdapter() != null);
        assertEquals("淘汽助手", ((ApkBean) result.getAdapter().getItem(0)).getName());
        // The first hit is shown in a popup that opens on its own with the search result.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("淘汽助手", ((TextView) popup.getContentView().findViewById(R.id.search_dialog_apk_name)).getText());
        // The popup's look button starts the preview screen with that app's look_path and name.
        popup.getContentView().findViewById(R.id.search_dialog_apk_look).performClick();
        Intent look = shadowOf(a).getNextStartedActivity();
        assertEquals("http://127.0.0.1:28080/files/look1.html", look.getStringExtra("look_path"));
        assertEquals("淘汽助手", look.getStringExtra("apk_name"));

        // the row's download button follows the download: waiting, its progress, stopped
        click(row(result), R.id.apk_item_down_btn);
        assertEquals("等待", text(row(result), R.id.apk_item_down_text));
        assertEquals(DownloadService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        // A progress of 50 out of a total of 200 is drawn as 25%.
        a.sendBroadcast(new Intent(Constant.Action.ACTION_SENDPROGRESS).putExtra("apk_id", "1")
                .putExtra("progress", 50).putExtra("total", 200));
        idleUntil(() -> "25%".equals(text(row(result), R.id.apk_item_down_text)));
        // A second tap stops the download, and the row offers to continue (继续).
        click(row(result), R.id.apk_item_down_btn);
        assertEquals("继续", text(row(result), R.id.apk_item_down_text));

        type(a, R.id.search_et, "没有这个");
        click(a, R.id.search_btn);
        idleUntil(() -> a.findViewById(R.id.search_no_data).getVisibility() == View.VISIBLE);
        assertEquals("推荐热门搜索", text(a, R.id.search_hot_hint));
        // A search with no hits hides the result list and shows the no-data view with the
        // hot-search hint.
        assertEquals(View.GONE, result.getVisibility());
    }

    @Test
    public void searchPopupOffersThePreviewOfEachFirstResult() {
        JsonObject app = server.find("apps", "id", "1").deepCopy();
        app.addProperty("id", "101");
        app.addProperty("name", "无预览");
        // Copy 101 has an empty preview address, so its popup's look button must be disabled.
        app.addProperty("look_address", "");
        server.table("apps").add(app);
        SearchActivity a = start(SearchActivity.class, new Intent().putExtra("keyword", "无预览"));
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View look = popup.getContentView().findViewById(R.id.search_dialog_apk_look);
        assertFalse(look.isEnabled());
        popup.dismiss();
        type(a, R.id.search_et, "淘汽");
        click(a, R.id.search_btn);
        // The same popup object is shown again for the next search, and its look button is enabled
        // for an app that has a preview.
        idleUntil(popup::isShowing);
        assertTrue(look.isEnabled());
    }

    @Test
    public void searchLeftBeforeItsReplyOpensNoPopup() {
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("keyword", "淘汽"));
        synchronized (server) { // the stand-in answers under its lock: the search is pending
            c.setup();
            // The search is sent at setup, but the screen is left and destroyed before its reply
            // can arrive.
            click(c.get(), R.id.search_back_btn);
            c.pause().stop().destroy();
        }
        ListView result = c.get().findViewById(R.id.search_result_lv);
        // Once the lock is released the late reply still fills the list, yet no popup may open for
        // the destroyed screen.
        idleUntil(() -> result.getAdapter() != null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void industryPageLogsInToFollowAndFiltersBySubIndustry() {
        IndustryInfoActivity a = start(IndustryInfoActivity.class, industry("1", "汽车"));
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.industry_info_lv)).getRefreshableView();
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(1 + 2, list.getCount()); // the pull header, the ads header, app 1
        click(a, R.id.industry_info_concern); // logged out: asks to log in first
        logIn(a);

        click(a, R.id.industry_info_concern);
        idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // Following writes a concerns row for user 1 and industry 1; unfollowing removes it.
        assertNotNull(concern("1", "1"));
        click(a, R.id.industry_info_concern);
        idleUntil(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(concern("1", "1"));

        click(a, R.id.industry_info_right_menu);
        ListView subs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.insustry_sub_classes_lv);
        // Industry 1 has two sub-industries in the right-hand popup.
        assertEquals(2, subs.getCount());
        subs.performItemClick(null, 0, 0); // 汽车服务 has no apps yet
        idleUntil(() -> a.findViewById(R.id.show_noData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void industryListPagesByPullingUntilNoMoreData() {
        addApps(10, "2");
        IndustryInfoActivity a = start(IndustryInfoActivity.class, industry("1", "汽车"));
        PullToRefreshListView ptr = a.findViewById(R.id.industry_info_lv);
        ListView list = ptr.getRefreshableView();
        idleUntil(() -> list.getAdapter() != null);
        // Industry 1 holds app 1 and the ten copies, eleven in all; the first page shows ten of
        // them below two headers, giving 12 rows.
        assertEquals(2 + 10, list.getCount());
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null); // a pull while offline ends, and the next one asks for the same page
        ptr.pull(true);
        idleUntil(() -> a.getString(R.string.no_network).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(cm).setActiveNetworkInfo(online);
        ptr.pull(true);
        // The pull after going back online loads the eleventh app, giving 13 rows.
        idleUntil(() -> list.getCount() == 2 + 11);
        ptr.pull(true);
        idleUntil(() -> a.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2 + 11, list.getCount());
        // Row 12 is the last app, copy 10, whose id is 100 + 10 = 110.
        list.performItemClick(null, 2 + 10, 0);
        assertEquals("110", shadowOf(a).getNextStartedActivity().getStringExtra("apkId"));
    }

    @Test
    public void adCarouselsTurnWhenTheirAdsArriveAfterTheFirstTick() throws Exception {
        for (String place : new String[] {"2", "3"}) { // a second ad on each screen
            JsonObject ad = server.find("ads", "id", "6").deepCopy();
            ad.addProperty("place", place);
            server.table("ads").add(ad);
        }
        RecommendApkActivity rec;
        IndustryInfoActivity ind;
        synchronized (server) { // the stand-in answers under its lock: the ads come after the first tick
            rec = start(RecommendApkActivity.class, null);
            ind = start(IndustryInfoActivity.class, industry("1", "汽车"));
            // The lock is held for 1.5 seconds, so the first carousel tick passes before either
            // screen has its ads.
            Thread.sleep(1500);
        }
        ViewPager r = rec.findViewById(R.id.recommend_apk_ads);
        ViewPager i = ind.findViewById(R.id.industry_info_ads);
        // With two ads each, both pagers must still advance to page 1 once the ads arrive.
        idleUntil(() -> r.getCurrentItem() == 1 && i.getCurrentItem() == 1);
    }

    @Test
    public void installAndDownloadBroadcastsBeforeTheRepliesLeaveTheScreensLoading() {
        ApkBean local = new ApkBean();
        local.setId("2");
        local.setPackageName("com.example.app2");
        // A local record of app 2 with a package name lets the install broadcast below match an
        // app.
        DBOperate.instance(RuntimeEnvironment.getApplication()).insert(local, "1");
        ApkInfoActivity info;
        RecommendApkActivity rec;
        synchronized (server) { // the stand-in answers under its lock: no reply has come yet
            info = start(ApkInfoActivity.class, new Intent().putExtra("apkId", "2"));
            rec = start(RecommendApkActivity.class, null);
            rec.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app2")));
            // The progress broadcast carries no progress or total extras, and like the other two
            // it comes before any list data.
            rec.sendBroadcast(new Intent(Constant.Action.ACTION_SENDPROGRESS).putExtra("apk_id", "2"));
            rec.sendBroadcast(new Intent(Constant.Action.ACTION_CANCELDOWNLOAD).putExtra("apkid", "2"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView r = rec.findViewById(R.id.recomend_apk_lv);
        // Both screens must still fill once the replies come, showing the early broadcasts did not
        // break them.
        idleUntil(() -> r.getAdapter() != null && "餐饮通".equals(text(info, R.id.apk_info_name_tv)));
    }

    @Test
    public void latestAndRecommendedListsOpenTheirApps() {
        LatestApkActivity latest = start(LatestApkActivity.class, null);
        ListView l = latest.findViewById(R.id.latest_apk_lv);
        idleUntil(() -> l.getAdapter() != null);
        assertEquals(1, l.getCount());
        l.performItemClick(null, 0, 0);
        assertEquals("1", shadowOf(latest).getNextStartedActivity().getStringExtra("apkId"));

        RecommendApkActivity rec = start(RecommendApkActivity.class, null);
        ListView r = rec.findViewById(R.id.recomend_apk_lv);
        idleUntil(() -> r.getAdapter() != null
                && ((ViewPager) rec.findViewById(R.id.recommend_apk_ads)).getAdapter() != null);
        assertEquals(1 + 1, r.getCount()); // the ads header, app 2
        r.performItemClick(null, 1, 0);
        assertEquals("2", shadowOf(rec).getNextStartedActivity().getStringExtra("apkId"));
    }

    @Test
    public void appDetailShowsItselfAndItsCommentsAndIsFavouritedDownloadedAndShared() {
        ApkInfoActivity a = start(ApkInfoActivity.class, new Intent().putExtra("apkId", "1"));
        idleUntil(() -> "淘汽助手".equals(text(a, R.id.apk_info_name_tv)));
        assertEquals("发布者：淘企科技", text(a, R.id.apk_info_author_tv));
        // The seed app 1 is rated 4.5 stars and has one comment.
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.apk_info_fraction_star)).getRating(), 0.01);
        ListView comments = a.findViewById(R.id.apk_info_comment_lv);
        idleUntil(() -> comments.getAdapter() != null);
        assertEquals(1, comments.getCount());

        GridView shots = a.findViewById(R.id.apk_info_gv);
        shots.performItemClick(null, 1, 0);
        PictureBrowserActivity pics = opened(a, PictureBrowserActivity.class);
        // Tapping screenshot 1 opens the browser at the second picture of two.
        assertEquals("2/2", text(pics, R.id.personal_album_position));

        assertEquals("下载", text(a, R.id.apk_info_down_tv));
        click(a, R.id.apk_info_down_layout);
        assertEquals("等待", text(a, R.id.apk_info_down_tv));
        assertEquals(DownloadService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());

        click(a, R.id.apk_info_share_btn);
        ShareActivity share = opened(a, ShareActivity.class);
        click(share, R.id.share_sina_layout);
        // Sharing through Sina reports success and closes the share screen.
        assertEquals(a.getString(R.string.share_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());

        click(a, R.id.apk_info_collect_btn); // logged out: asks to log in first
        logIn(a);
        click(a, R.id.apk_info_collect_btn);
        // After logging in, the collect button reads as collected and a collects row exists.
        idleUntil(() -> "已收藏".equals(text(a, R.id.apk_info_collect_text)));
        assertNotNull(collect("1", "1"));
    }

    @Test
    public void commentIsSentOnceTheAppIsDownloadedAndShowsInTheList() {
        ApkInfoActivity a = start(ApkInfoActivity.class, new Intent().putExtra("apkId", "2"));
        ListView comments = a.findViewById(R.id.apk_info_comment_lv);
        idleUntil(() -> "餐饮通".equals(text(a, R.id.apk_info_name_tv)));
        click(a, R.id.apk_info_comment_btn);
        // App 2 is not in the local database, so commenting is refused until it is inserted.
        assertEquals("下载后才可评论", ShadowToast.getTextOfLatestToast());
        ApkBean local = new ApkBean();
        local.setId("2");
        DBOperate.instance(a).insert(local, "1");

        click(a, R.id.apk_info_comment_btn);
        SendCommentActivity send = opened(a, SendCommentActivity.class);
        click(send, R.id.send_comment_send);
        // An empty comment is refused before any request.
        assertEquals("评论内容为空", ShadowToast.getTextOfLatestToast());
        ((RatingBar) send.findViewById(R.id.send_comment_score)).setRating(4);
        type(send, R.id.send_comment_content, "不错");
        click(send, R.id.send_comment_send);
        idleUntil(send::isFinishing);
        // Index 1 is the first row after the table's seed row, which is the comment just sent.
        JsonObject sent = server.table("comments").get(1).getAsJsonObject();
        assertEquals("不错", sent.get("content").getAsString());
        // The rating of 4 is sent as the string 4.
        assertEquals("4", sent.get("score").getAsString());
        returns(send, a);
        idleUntil(() -> comments.getAdapter() != null);
        // After the result returns, the comment list of app 2 holds one entry.
        assertEquals(1, comments.getCount());
    }

    @Test
    public void scannedWebLinkOpensInTheWebPage() throws Exception {
        CaptureActivity a = start(CaptureActivity.class, null);
        Camera.Size size = a.camera.getParameters().getPreviewSize();
        String link = "http://127.0.0.1:28080/files/about.html";
        BitMatrix qr = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, size.width, size.height);
        // The preview frame is in NV21 layout: width times height luminance bytes, then half that
        // again for colour, e.g. 640 by 480 gives 460,800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is written: dark modules as 0 and light ones as 255,
                // which is enough for the decoder.
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(a.camera).invokePreviewCallback(frame);
        // A decoded web link closes the scanner and opens ShowWebActivity, which must load exactly
        // that link.
        idleUntil(a::isFinishing);
        ShowWebActivity web = opened(a, ShowWebActivity.class);
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.show_web_wv)).getLastLoadedUrl());
    }

    @Test
    public void webPageFileInputPicksAPhotoThroughSelectPic() {
        ShowWebActivity a = start(ShowWebActivity.class, new Intent().putExtra("url", "http://127.0.0.1:28080/files/about.html"));
        WebView wv = a.findViewById(R.id.show_web_wv);
        // A one-element array lets the lambda store the Uris the chooser hands back.
        Uri[][] picked = new Uri[1][];
        ((MyWebChromeClient) shadowOf(wv).getWebChromeClient()).onShowFileChooser(wv,
                (ValueCallback<Uri[]>) value -> picked[0] = value, null);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
        // SelectPicActivity's photo_path result becomes the single Uri passed to the web page's
        // callback.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", "/sdcard/a.jpg"));
        assertEquals("/sdcard/a.jpg", picked[0][0].getPath());
    }

    /** Adds n copies of app 1 (ids 101, 102, ...) in industry 1, of the given list type. */
    private void addApps(int n, String type) {
        // Ids run from 101 to 100 + n, so five copies get ids 101 to 105, each named 应用 followed
        // by its number.
        for (int i = 1; i <= n; i++) {
            JsonObject app = server.find("apps", "id", "1").deepCopy();
            app.addProperty("id", String.valueOf(100 + i));
            app.addProperty("name", "应用" + i);
            app.addProperty("type", type);
            server.table("apps").add(app);
        }
    }

    private static Intent industry(String id, String name) {
        return new Intent().putExtra("industry_id", id).putExtra("industry_name", name);
    }

    private JsonElement concern(String uid, String indusid) {
        return mark("concerns", uid, "indusid", indusid);
    }

    private JsonElement collect(String uid, String appid) {
        return mark("collects", uid, "appid", appid);
    }

    /**
     * Scans the table and returns the first row whose uid and id field match, or null when none
     * does.
     */
    private JsonElement mark(String table, String uid, String field, String id) {
        for (JsonElement e : server.table(table)) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("uid").getAsString().equals(uid) && m.get(field).getAsString().equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** Accepts the login prompt of the given screen and logs in as the seed user. */
    private static void logIn(Activity from) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The login screen starts after the dialog's listener runs, so it is awaited before opened
        // takes its intent.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        LoginActivity login = opened(from, LoginActivity.class);
        type(login, R.id.login_name_et, "taoqi");
        type(login, R.id.login_password_et, "123456");
        click(login, R.id.login_btn);
        idleUntil(login::isFinishing);
        // Hands the login result back, which lets the caller's next click act as the seed user.
        returns(login, from);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the given one opened last, started with its intent. */
    private static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Hands a finished screen's result back to the screen that opened it. */
    private static void returns(Activity screen, Activity from) {
        // opened started the child with the intent it took off the parent's queue, so the child's
        // own intent identifies the request being answered.
        shadowOf(from).receiveResult(screen.getIntent(),
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The first row of a list as its adapter draws it now. */
    private static View row(ListView list) {
        // With no view to reuse, the adapter builds a fresh row, so each call shows the current
        // download state.
        return list.getAdapter().getView(0, null, list);
    }

    private static void click(View v, int id) {
        v.findViewById(id).performClick();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
