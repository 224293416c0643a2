/*
 * Drives the mall's order flow in Robolectric against the fake `server` that AppTest exposes: the
 * order page's totals and postage, its form checks, and each way of paying. Most tests start from
 * order(), which logs in and opens FillinOederActivity as the product page would. They then call
 * buy(), which fills the buyer fields and returns the pay-method dialog. Each pay screen is opened
 * by hand from the intent the previous screen started, and results are fed back with
 * receiveResult, because Robolectric only records started activities and does not launch them.
 * Outcomes are checked both on screen and in the server's users, mall_orders, mall_paypwd and
 * mall_codes tables.
 */
package com.renrorio.tqw.ui.mall.activity;

import static com.renrorio.tqw.ui.mall.activity.MallBrowseTest.logIn;
import static com.renrorio.tqw.ui.mall.activity.MallBrowseTest.next;
import static com.renrorio.tqw.ui.mall.activity.MallBrowseTest.rows;
import static com.renrorio.tqw.ui.mall.activity.MallBrowseTest.waitNext;
import static com.renrorio.tqw.ui.mall.activity.MallBrowseTest.text;
import static com.renrorio.tqw.ui.mall.activity.MallBrowseTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrorio.tqw.AppTest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.mall.bean.SimpleProperty;
import com.renrorio.tqw.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wx.wheelview.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class MallOrderTest extends AppTest {

    /** The order page as the product page opens it (colour 蓝), once the balances and the product have come. */
    private static FillinOederActivity order(String productId, int count, String price) {
        // Logs in before the page is built, because setup() runs create through resume and the
        // page sends its requests then.
        logIn();
        // A single property with value 蓝 goes into the intent; the first test checks that it is
        // drawn as the first row under attrs.
        SimpleProperty blue = new SimpleProperty();
        blue.setId("1");
        blue.setTitle("颜色");
        blue.setValues("蓝");
        ArrayList<SimpleProperty> property = new ArrayList<SimpleProperty>();
        property.add(blue);
        // The unit price travels as a string under danjia, for example order("2", 1, "15.5"),
        // alongside the product id, the property list and the count.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), FillinOederActivity.class).putExtra("product_id", productId)
                .putExtra("property", property).putExtra("count", count).putExtra("danjia", price);
        FillinOederActivity a = Robolectric.buildActivity(FillinOederActivity.class, in).setup().get();
        // Price and delivery method arrive asynchronously, so the page is returned only once both
        // views have text; callers can then assert totals at once.
        idleUntil(() -> !text(a, R.id.tv_product_price).isEmpty() && !text(a, R.id.tv_deliver_method).isEmpty());
        return a;
    }

    /** Fills the form and taps buy: the pay-method dialog. */
    private static Dialog buy(FillinOederActivity a) {
        // Valid contact, phone and address let every form check pass, so the click opens the pay
        // dialog instead of showing a toast.
        type(a, R.id.et_contact, "张三");
        type(a, R.id.et_phone, "13800000001");
        type(a, R.id.et_address, "北京市海淀区1号");
        a.findViewById(R.id.btn_buy_now).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Builds the activity and runs it through resume with the given intent; the tests pass in
     * intents captured by waitNext or getNextStartedActivity.
     */
    private static <T extends Activity> T open(Class<T> c, Intent in) {
        return Robolectric.buildActivity(c, in).setup().get();
    }

    /**
     * Casts the latest dialog, so a screen that showed some other kind of dialog makes this throw
     * ClassCastException.
     */
    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private JsonObject user() {
        return server.find("users", "user_id", "1");
    }

    /**
     * Newest row of mall_orders; the table must not be empty, because get(-1) throws.
     */
    private JsonObject lastOrder() {
        JsonArray orders = server.table("mall_orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    /**
     * Seeds pay password 123456 for user 1 with the given count of wrong tries: 0 leaves every
     * try, and 3 makes the server report it locked.
     */
    private void payPassword(int wrong) {
        JsonObject pwd = new JsonObject();
        pwd.addProperty("uid", "1");
        pwd.addProperty("pwd", "123456");
        pwd.addProperty("wrong", wrong);
        server.table("mall_paypwd").add(pwd);
    }

    @Test
    public void orderPageTotalsGoodsPostageAndCoinsAndChecksTheBuyer() {
        FillinOederActivity a = order("1", 2, "30");
        assertEquals("保温杯", text(a, R.id.goodName));
        assertEquals("蓝", ((TextView) ((LinearLayout) a.findViewById(R.id.attrs)).getChildAt(0)).getText().toString());
        // 2 × 30 and the first delivery method's postage: first 10 + continued 3
        assertEquals("顺丰快递", text(a, R.id.tv_deliver_method));
        assertEquals("73.00", text(a, R.id.tv_paid));
        assertEquals("使用20个淘企币兑换", text(a, R.id.tqb_limit));
        // Ticking the coin box takes the 20 coins off the total: 73.00 − 20 = 53.00.
        a.findViewById(R.id.cb_dixan_or_not).performClick();
        assertEquals("53.00", text(a, R.id.tv_paid));

        // With nothing typed, the contact name is reported first; a phone of 12345 then fails the
        // phone check.
        a.findViewById(R.id.btn_buy_now).performClick();
        assertEquals("收货人姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_contact, "张三");
        type(a, R.id.et_phone, "12345");
        a.findViewById(R.id.btn_buy_now).performClick();
        assertEquals("电话号码不合法", ShadowToast.getTextOfLatestToast());
        // buy() then fills valid fields, and the dialog shows the user's cash of 50.
        assertEquals("50", MallBrowseTest.text(buy(a), R.id.cash_remain));
    }

    @Test
    public void postageFollowsTheDeliveryMethodAndTheCount() {
        // Appends another shipping method with first 20 and continued 5; the totals below show
        // that its rates never reach the method that is picked.
        JsonObject ems = new JsonObject();
        for (String[] kv : new String[][] {{"express", "EMS"}, {"express_type", "2"}, {"type", "1"}, {"first", "20"}, {"continue", "5"}}) {
            ems.addProperty(kv[0], kv[1]);
        }
        server.table("mall_shipping").add(ems);
        FillinOederActivity a = order("1", 1, "30");
        // One item: 30 plus the first method's first-item postage of 10.
        assertEquals("40.00", text(a, R.id.tv_paid));
        // the first tap fetches the methods: the postage already counted is not added again
        a.findViewById(R.id.layout_method).performClick();
        idleUntil(() -> text(a, R.id.tv_deliver_method).equals("顺丰快递 "));
        assertEquals("40.00", text(a, R.id.tv_paid));
        // Two items: 60 + 10 + 3 = 73.00.
        a.findViewById(R.id.iv_add).performClick();
        assertEquals("73.00", text(a, R.id.tv_paid));

        a.findViewById(R.id.layout_method).performClick();
        // The second tap shows the method dialog; the same wheel is reused for each later pick.
        WheelView<?> wheel = ShadowDialog.getLatestDialog().findViewById(R.id.wheelview);
        // tiers: 1-2 items 8, 3 and more 12
        wheel.performItemClick(null, 1, 1);
        // The tiered method at two items gives 60 + 8 = 68.00; a third item moves to the 12 tier:
        // 90 + 12 = 102.00.
        assertEquals("68.00", text(a, R.id.tv_paid));
        a.findViewById(R.id.iv_add).performClick();
        assertEquals("102.00", text(a, R.id.tv_paid));
        // pickup is free whatever the count
        wheel.performItemClick(null, 2, 2);
        // For pickup, the postage view shows the pickup address instead of an amount.
        assertEquals("北京市朝阳区建国路1号", text(a, R.id.deliver_money));
        a.findViewById(R.id.iv_add).performClick();
        // Four items at 30 with no postage.
        assertEquals("120.00", text(a, R.id.tv_paid));
        // back to first 10 + continued 3: the other rows the wheel draws keep their own rates
        wheel.performItemClick(null, 0, 0);
        // Renders rows 0 to 3 after row 0 is picked; five items then cost 150 + 10 + 4 × 3 =
        // 172.00, which proves the picked rates survive.
        for (int i = 0; i < 4; i++) {
            wheel.getAdapter().getView(i, null, wheel);
        }
        a.findViewById(R.id.iv_add).performClick();
        assertEquals("172.00", text(a, R.id.tv_paid));
    }

    @Test
    public void aPayPasswordIsSetAfterTheLoginPasswordIsChecked() {
        FillinOederActivity a = order("1", 1, "30");
        // No mall_paypwd row is seeded, so choosing the balance leads to the login-password check
        // first.
        buy(a).findViewById(R.id.pocket_balance).performClick();
        VerifyPasswordActivity v = open(VerifyPasswordActivity.class, waitNext(a, VerifyPasswordActivity.class));
        // A wrong login password shows a toast and keeps the screen open; 123456 passes and opens
        // PayPasswordActivity.
        type(v, R.id.et_pwd, "654321");
        v.findViewById(R.id.tv_submit).performClick();
        waitToast("密码错误");
        type(v, R.id.et_pwd, "123456");
        v.findViewById(R.id.tv_submit).performClick();
        PayPasswordActivity p = open(PayPasswordActivity.class, waitNext(v, PayPasswordActivity.class));
        // Both fields must match; a mismatched submit shows a toast and saves nothing.
        type(p, R.id.et_pwd, "123456");
        type(p, R.id.et_password, "123457");
        p.findViewById(R.id.tv_submit).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(p, R.id.et_password, "123456");
        p.findViewById(R.id.tv_submit).performClick();
        // The screen closes once the server has stored the new pay password.
        idleUntil(p::isFinishing);
        assertEquals("123456", server.find("mall_paypwd", "uid", "1").get("pwd").getAsString());
    }

    @Test
    public void anOrderPaidFromTheBalanceLowersItAndShowsAsARecord() {
        // The pay password is seeded with no wrong tries, so the balance option goes straight to
        // BalancePayActivity.
        payPassword(0);
        FillinOederActivity a = order("1", 1, "30");
        buy(a).findViewById(R.id.pocket_balance).performClick();
        Intent pay = waitNext(a, BalancePayActivity.class);
        // The amount passed on is the full total: 30 plus 10 postage.
        assertEquals("40", pay.getStringExtra("money"));
        BalancePayActivity b = open(BalancePayActivity.class, pay);
        type(b, R.id.et_pwd, "123456");
        b.findViewById(R.id.tv_submit).performClick();
        idleUntil(b::isFinishing);
        // Result code 1 reports success, and the user's cash drops from 50 to 10.
        assertEquals(1, shadowOf(b).getResultCode());
        assertEquals(10, user().get("cash").getAsInt());
        // Feeding that result back to the order page makes it finish.
        shadowOf(a).receiveResult(pay, 1, null);
        assertTrue(a.isFinishing());

        ExchangeRecordActivity r = Robolectric.buildActivity(ExchangeRecordActivity.class).setup().get();
        PullToRefreshListView records = r.findViewById(R.id.pull_record);
        // Waits for 8 record rows; the first row is the order just paid, matched by the orderNo
        // extra.
        idleUntil(() -> rows(records).getCount() == 8);
        assertEquals(pay.getStringExtra("orderNo"), MallBrowseTest.text(rows(records).getView(0, null, records.getRefreshableView()), R.id.tv_order_num));
    }

    @Test
    public void aWrongPayPasswordIsRefused() {
        payPassword(0);
        // An unpaid order M1 for 40 goes straight into mall_orders, so BalancePayActivity can be
        // opened without the order page.
        JsonObject o = new JsonObject();
        for (String[] kv : new String[][] {{"order_no", "M1"}, {"uid", "1"}, {"gid", "1"}, {"num", "1"}, {"tqb", "0"}, {"money", "40"}, {"status", "0"}}) {
            o.addProperty(kv[0], kv[1]);
        }
        server.table("mall_orders").add(o);
        logIn();
        BalancePayActivity b = open(BalancePayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BalancePayActivity.class).putExtra("orderNo", "M1").putExtra("money", "40"));
        type(b, R.id.et_pwd, "111111");
        b.findViewById(R.id.tv_submit).performClick();
        // With no earlier wrong tries, one wrong entry leaves two; the screen stays open, cash
        // stays 50 and the order stays at status 0.
        waitToast("支付密码错误，还可输入2次");
        assertFalse(b.isFinishing());
        assertEquals(50, user().get("cash").getAsInt());
        assertEquals("0", o.get("status").getAsString());
    }

    @Test
    public void aLockedPayPasswordIsClearedBySmsCode() {
        // Three wrong tries are recorded, so the server treats the pay password as locked.
        payPassword(3);
        FillinOederActivity a = order("1", 1, "30");
        buy(a).findViewById(R.id.pocket_balance).performClick();
        // The lock alert comes after a server reply, so the wait checks the dialog's type, that it
        // is showing, and its message.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && "你的密码已经被锁定".equals(String.valueOf(shadowOf(alert()).getMessage())));
        alert().getButton(Dialog.BUTTON_POSITIVE).performClick();
        Intent find = waitNext(a, FindPasswordActivity.class);

        FindPasswordActivity f = open(FindPasswordActivity.class, find);
        type(f, R.id.et_phone, "13800000001");
        // Submitting a wrong code before asking for one fails with a toast and opens nothing.
        type(f, R.id.et_yzcode, "x");
        f.findViewById(R.id.tv_submit).performClick();
        waitToast("验证码错误");
        f.findViewById(R.id.tv_getcode).performClick(); // after a failed submit: a code is sent, nothing opens yet
        waitToast("验证码已发送");
        // Once a code is sent, the button turns into a countdown starting at 59 seconds.
        assertEquals("59秒后可重发", text(f, R.id.tv_getcode));
        assertNull(shadowOf(f).getNextStartedActivity());
        // asked again within the minute: the server's message is shown
        FindPasswordActivity g = open(FindPasswordActivity.class, find);
        type(g, R.id.et_phone, "13800000001");
        g.findViewById(R.id.tv_getcode).performClick();
        waitToast("验证码已发送，请稍后再试");
        type(g, R.id.et_yzcode, server.find("mall_codes", "phone", "13800000001").get("code").getAsString());
        g.findViewById(R.id.tv_submit).performClick();
        // A correct code opens PayPasswordActivity and deletes user 1's locked pay-password row.
        waitNext(g, PayPasswordActivity.class);
        assertNull(server.find("mall_paypwd", "uid", "1"));
    }

    @Test
    public void aShortBalanceOffersATopUpAndThenShowsTheNewBalance() {
        FillinOederActivity a = order("1", 2, "30");
        // Two items cost 73, more than the 50 in cash, so choosing the balance shows an alert
        // whose positive button opens ReChargerActivity.
        buy(a).findViewById(R.id.pocket_balance).performClick();
        alert().getButton(Dialog.BUTTON_POSITIVE).performClick();
        Intent topUp = waitNext(a, ReChargerActivity.class);
        // The server's cash is raised before the result arrives; 123 is the code ReChargerActivity
        // returns after an Alipay top-up, and it makes the page fetch the balance again.
        user().addProperty("cash", 200);
        shadowOf(a).receiveResult(topUp, 123, null);
        waitToast("余额已更新");
        assertEquals("200", MallBrowseTest.text(buy(a), R.id.cash_remain));
    }

    @Test
    public void anOrderIsPaidByAlipayOnlyWhenAlipaySaysSoAndForTheWholeAmount() {
        FillinOederActivity a = order("2", 1, "15.5");
        // Product 2 at 15.5 plus 10 postage gives 25.50.
        assertEquals("25.50", text(a, R.id.tv_paid));
        // Without PayTask.payNext the Alipay attempt fails, so the page stays open and the new
        // order keeps status 0.
        buy(a).findViewById(R.id.alipay).performClick();
        waitToast("支付失败");
        assertFalse(a.isFinishing());
        assertEquals("0", lastOrder().get("status").getAsString());

        // After payNext the payment succeeds: the page finishes with result 1, and the last order
        // holds the whole 25.5 with status 1.
        PayTask.payNext();
        buy(a).findViewById(R.id.alipay).performClick();
        idleUntil(a::isFinishing);
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals("25.5", lastOrder().get("money").getAsString());
        assertEquals("1", lastOrder().get("status").getAsString());
    }

    @Test
    public void anOrderIsPaidByWeChatOnlyWhenWeChatSaysSo() {
        FillinOederActivity a = order("1", 1, "30");
        // WXPayEntryActivity reports the outcome when opened from the intent the order page
        // started; without WXAPIFactory.payNext it reports failure.
        buy(a).findViewById(R.id.weixin_pay).performClick();
        open(WXPayEntryActivity.class, waitNext(a, WXPayEntryActivity.class));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // an unpaid WeChat top-up in between leaves no top-up pending
        ReChargerActivity w = Robolectric.buildActivity(ReChargerActivity.class).setup().get();
        type(w, R.id.et_charge_money, "30");
        w.findViewById(R.id.btn_ensure_recharge).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin_pay).performClick();
        open(WXPayEntryActivity.class, waitNext(w, WXPayEntryActivity.class));

        WXAPIFactory.payNext();
        buy(a).findViewById(R.id.weixin_pay).performClick();
        open(WXPayEntryActivity.class, waitNext(a, WXPayEntryActivity.class));
        assertTrue(a.isFinishing());
        // 199 is the order page's result code for WeChat; the server marks the order paid a little
        // later, hence the wait.
        assertEquals(199, shadowOf(a).getResultCode());
        idleUntil(() -> "1".equals(lastOrder().get("status").getAsString())); // WeChat told the server
    }

    @Test
    public void theWalletIsToppedUpByAlipayOrWeChat() {
        logIn();
        ReChargerActivity r = Robolectric.buildActivity(ReChargerActivity.class).setup().get();
        // A lone dot counts as zero and is refused with a toast.
        type(r, R.id.et_charge_money, ".");
        r.findViewById(R.id.btn_ensure_recharge).performClick();
        assertEquals("充值金额不能等于0哦", ShadowToast.getTextOfLatestToast());
        type(r, R.id.et_charge_money, "100");
        r.findViewById(R.id.btn_ensure_recharge).performClick();
        // Alipay is primed before the dialog choice; the screen then finishes with 123, and cash
        // rises 50 + 100 = 150.
        PayTask.payNext();
        ShadowDialog.getLatestDialog().findViewById(R.id.alipay).performClick();
        idleUntil(r::isFinishing);
        assertEquals(123, shadowOf(r).getResultCode());
        assertEquals(150, user().get("cash").getAsInt());

        ReChargerActivity w = Robolectric.buildActivity(ReChargerActivity.class).setup().get();
        type(w, R.id.et_charge_money, "30");
        w.findViewById(R.id.btn_ensure_recharge).performClick();
        // The WeChat top-up finishes with 321, and the server adds 30 to reach 180.
        WXAPIFactory.payNext();
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin_pay).performClick();
        open(WXPayEntryActivity.class, waitNext(w, WXPayEntryActivity.class));
        assertTrue(w.isFinishing());
        assertEquals(321, shadowOf(w).getResultCode());
        idleUntil(() -> user().get("cash").getAsInt() == 180); // WeChat told the server
    }
}
