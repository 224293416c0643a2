/*
 * Tests the women's-day gift screens against the test server, with payment going through the
 * stubs' PayTask. The areas covered are the list reached from the home ad, its refresh, an
 * exchange sent by express through the address screen, and the history. The login, stock and coin
 * checks and the count dialog's limits are covered too. The private helpers build list rows from
 * the adapter, read and click views by id, and fetch a gift's server record. open() returns only
 * once the list has rows. logIn() writes the user id straight into the user_info preferences. Some
 * tests call logIn() after opening a screen and expect the next tap to see the new login.
 */
package com.renrorio.tqw.ui.womenday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renrorio.tqw.AppTest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.LoginActivity;
import com.renrorio.tqw.ui.MainActivity;
import com.renrorio.tqw.ui.SelectAddressActivity;
import com.renrorio.tqw.view.CustomProgressDialog;
import com.renrorio.tqw.view.ExchangeDialog;
import com.renrorio.tqw.view.ExchangeSuccussDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Women's-day gift exchange (issue 8): the gift list, an exchange paid through PayUtil, the history. */
public class WomenDayTest extends AppTest {

    private static void logIn() {
        // commit() writes synchronously, so the id is stored before the next step runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putString("id", "1").commit();
    }

    /** The gift screen, once its list has come from the server. */
    private static WomenDayActivity open() {
        WomenDayActivity a = Robolectric.buildActivity(WomenDayActivity.class).setup().get();
        // Waits for any row at all; each test then asserts its own counts.
        idleUntil(() -> ((ListView) a.findViewById(R.id.lv_goods)).getAdapter().getCount() > 0);
        return a;
    }

    private static View row(Activity a, int position) {
        ListView lv = a.findViewById(R.id.lv_goods);
        // Each call builds a fresh row with no view to reuse, so a row reflects the adapter's data
        // at that moment; tests call row() again after a change rather than keeping the view.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(View v, int id) {
        v.findViewById(id).performClick();
    }

    /** Taps a gift's exchange button and returns the count dialog it opened. */
    private static Dialog exchange(Activity a, int position) {
        click(row(a, position), R.id.tv_exchange);
        // Returns whatever dialog opened last. When the user is signed out the tap goes to login
        // instead, and callers ignore the result then.
        return ShadowDialog.getLatestDialog();
    }

    private JsonObject gift(int id) {
        // The server keeps gift ids as strings, so the int is turned into one.
        return server.find("gifts", "id", "" + id);
    }

    @Test
    public void homePageAdOpensGiftsShownByIdAndRefreshedOnPull() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager top = m.findViewById(R.id.home_top_ads);
        // The ad pager gets its adapter only after the home data arrives, so the layout pass below
        // has pages to place.
        idleUntil(() -> top.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the pages out
        for (int i = 0; i < top.getChildCount(); i++) {
            if (top.getChildAt(i).getLeft() == 0) { // page 0, the copy of the last ad: women's day
                top.getChildAt(i).performClick();
            }
        }
        // Only the started intent's target is checked; open() then builds the gift screen on its
        // own.
        assertEquals(WomenDayActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        WomenDayActivity a = open();
        assertEquals(3, ((ListView) a.findViewById(R.id.lv_goods)).getAdapter().getCount());
        assertEquals("丝巾(原价99.0)", text(row(a, 0), R.id.tv_name));
        // The price reads as coins plus cash for one piece; the address screen doubles both
        // figures when the count is 2.
        assertEquals("100淘企币+10.0现金", text(row(a, 0), R.id.tv_money));
        assertEquals("3", text(row(a, 0), R.id.tv_count));
        // gift 2 is sold out
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.rl_no).getVisibility());
        assertEquals("护手霜(原价39.0)", text(row(a, 2), R.id.tv_name));
        // This test never signs in, and the history link is expected to stay invisible.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_right).getVisibility());

        gift(1).addProperty("number", 1);
        ((PullToRefreshScrollView) a.findViewById(R.id.pull_sv)).pull(false);
        idleUntil(() -> text(row(a, 0), R.id.tv_count).equals("1"));
    }

    @Test
    public void giftSentByExpressIsOrderedFromTheAddressScreenAndPaid() {
        logIn();
        server.find("users", "user_id", "1").addProperty("money", "300");
        WomenDayActivity a = open();
        Dialog d = exchange(a, 0);
        // Raises the count from 1 to 2 before committing, which gives 200 coins plus 20.0 cash on
        // the address screen.
        click(d.getWindow().getDecorView(), R.id.iv_count_add);
        click(d.getWindow().getDecorView(), R.id.tv_btn_commit);
        Intent toAddress = shadowOf(a).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), toAddress.getComponent().getClassName());

        AddressActivity ad = Robolectric.buildActivity(AddressActivity.class, toAddress).setup().get();
        assertEquals("200淘企币+20.0现金", text(ad.getWindow().getDecorView(), R.id.tv_price));
        ((TextView) ad.findViewById(R.id.et_name)).setText("王芳");
        ((TextView) ad.findViewById(R.id.et_phone)).setText("13800000001");
        ad.findViewById(R.id.lay_area).performClick();
        Intent toArea = shadowOf(ad).getNextStartedActivity();
        assertEquals(SelectAddressActivity.class.getName(), toArea.getComponent().getClassName());
        // The area picker is started with from=121, and its answer comes back in the "text" extra.
        assertEquals(121, toArea.getIntExtra("from", 0));
        // The returned area is joined to the detail line with no separator in the stored order
        // address, as the assertion further down shows.
        shadowOf(ad).receiveResult(toArea, Activity.RESULT_OK, new Intent().putExtra("text", "北京 北京 朝阳区"));
        ((TextView) ad.findViewById(R.id.et_area_detail)).setText("建国路1号");
        // too few coins: the spinner covers the pay button until the server answers, and the screen stays
        server.find("users", "user_id", "1").addProperty("money", "150");
        ad.findViewById(R.id.tv_gopay).performClick();
        // The spinner is expected to be showing right after the tap, before the server answers.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        idleUntil(() -> "淘企币不足".equals(ShadowToast.getTextOfLatestToast()));
        // After the coin error, the spinner must be gone and the address screen still open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || ad.isFinishing());
        server.find("users", "user_id", "1").addProperty("money", "300");
        // The flag set here makes only the next pay() succeed, so this second tap is the one that
        // gets paid.
        PayTask.payNext();
        ad.findViewById(R.id.tv_gopay).performClick();
        idleUntil(ad::isFinishing);
        // Result code 100 tells the gift screen the exchange went through, and it is fed back to
        // that screen further down.
        assertEquals(100, shadowOf(ad).getResultCode());
        // Stock was 3, and the 2 pieces ordered leave 1.
        assertEquals(1, gift(1).get("number").getAsInt());
        // Row 1 is checked because the table already holds an order in row 0; the history test
        // shows that one.
        JsonObject order = server.table("gift_orders").get(1).getAsJsonObject();
        assertEquals("北京 北京 朝阳区建国路1号", order.get("address").getAsString());
        assertEquals("2", order.get("number").getAsString());
        assertTrue(order.get("paid").getAsBoolean());
        assertEquals("100", server.find("users", "user_id", "1").get("money").getAsString()); // 2 x 100 coins

        shadowOf(a).receiveResult(toAddress, 100, null);
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success instanceof ExchangeSuccussDialog && success.isShowing());
        click(success.getWindow().getDecorView(), R.id.tv_tips_btn);
        // After the success dialog's button, the list must reload and show the new stock.
        idleUntil(() -> text(row(a, 0), R.id.tv_count).equals("1"));
    }

    @Test
    public void historyShowsTheUsersOrdersWithDelivery() {
        logIn();
        WomenDayActivity a = open();
        a.findViewById(R.id.tv_right).performClick();
        Intent toHistory = shadowOf(a).getNextStartedActivity();
        ExChangeHistoryActivity h = Robolectric.buildActivity(ExChangeHistoryActivity.class, toHistory).setup().get();
        ListView lv = h.findViewById(R.id.elv_history);
        // Signed in as user 1, the history is expected to hold exactly one order.
        idleUntil(() -> lv.getAdapter().getCount() == 1);
        View item = lv.getAdapter().getView(0, null, lv);
        assertEquals("丝巾 x1", text(item, R.id.tv_name));
        assertEquals("已发货", text(item, R.id.tv_state));
        assertEquals("快递单号：SF1000000001", text(item, R.id.tv_express_num));
        click(item, R.id.ll_head);
        // Clicking the item's header must make its express section visible.
        assertEquals(View.VISIBLE, item.findViewById(R.id.ll_express).getVisibility());
        // no orders left: the server sends no DATA, and the list is empty
        server.state.remove("gift_orders");
        ExChangeHistoryActivity none = Robolectric.buildActivity(ExChangeHistoryActivity.class, toHistory).setup().get();
        // The loading dialog field going back to null marks that the empty answer was handled, so
        // the count is read only then.
        idleUntil(() -> none.dialog == null);
        assertEquals(0, ((ListView) none.findViewById(R.id.elv_history)).getAdapter().getCount());
    }

    @Test
    public void exchangeNeedsLoginStockAndPayment() {
        WomenDayActivity a = open();
        exchange(a, 2);
        // Signed out, the exchange button goes to LoginActivity instead of ordering.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        logIn();
        // a gift picked up at the shop is ordered at once; payment answers unpaid, so no success dialog
        click(exchange(a, 2).getWindow().getDecorView(), R.id.tv_btn_commit);
        idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The stock drops to 4 on the server even though payment failed, and the order stays
        // unpaid.
        assertEquals(4, gift(3).get("number").getAsInt());
        assertEquals("请到北京市朝阳区门店自提",
                server.table("gift_orders").get(1).getAsJsonObject().get("pickup_address").getAsString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ExchangeSuccussDialog);

        // stock gone meanwhile: the server's message, no payment
        gift(3).addProperty("number", 0);
        click(exchange(a, 2).getWindow().getDecorView(), R.id.tv_btn_commit);
        // The stock error comes from the server, because this screen's list still shows the old
        // stock.
        idleUntil(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        // coins short: the server's message, no order
        gift(3).addProperty("number", 5);
        server.find("users", "user_id", "1").addProperty("money", "10");
        click(exchange(a, 2).getWindow().getDecorView(), R.id.tv_btn_commit);
        idleUntil(() -> "淘企币不足".equals(ShadowToast.getTextOfLatestToast()));
        // Only the pickup order was added to the existing one; the stock and coin refusals left no
        // order behind.
        assertEquals(2, server.table("gift_orders").size());
    }

    @Test
    public void countStaysBetweenOneAndTheStock() {
        logIn();
        WomenDayActivity a = open();
        ExchangeDialog d = (ExchangeDialog) exchange(a, 0);
        View v = d.getWindow().getDecorView();
        // Reducing from 1 leaves the count at 1.
        click(v, R.id.iv_count_reduce);
        assertEquals(1, d.getGiftCount());
        // Three taps from 1 would reach 4, but the count stops at gift 1's stock of 3 and the add
        // button then stops taking clicks.
        for (int i = 0; i < 3; i++) {
            click(v, R.id.iv_count_add);
        }
        assertEquals("3", text(v, R.id.tv_num));
        assertFalse(v.findViewById(R.id.iv_count_add).isClickable());
        click(v, R.id.iv_count_reduce);
        click(v, R.id.tv_btn_commit);
        // After one reduce, the count of 2 travels to the next screen as the "count" extra.
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("count", 0));
    }
}
