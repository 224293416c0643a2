/*
 * Covers a partner's income list and withdrawals against the fake server. It pages the income list
 * and opens one record, takes a withdrawal from the form through the fee dialog to the records
 * list, and walks the form's checks in order. Screens are reached from the partner home with click
 * and next, or opened directly with an intent that carries the extras the form reads. Balances are
 * checked in the partners row for uid 1.
 */
package com.renrorio.tqw.ui.partner.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renrorio.tqw.R;
import com.renrorio.tqw.view.CashTipsDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PartnerCashTest extends PartnerTest {

    /**
     * Partner 1's cash as the server holds it, as a string such as "1200".
     */
    private String cash() {
        return server.find("partners", "uid", "1").get("cash").getAsString();
    }

    @Test
    public void incomeListPagesAndOpensOneRecord() {
        PartnerIndexActivity h = home();
        click(h, R.id.tv_incomrecord);
        IncomeActivity a = next(h, IncomeActivity.class);
        ListView lv = (ListView) a.findViewById(R.id.lv_income_detail);
        // The first page holds 8 rows with a total of 530; pulling the scroll view loads one more
        // row.
        idleUntil(() -> lv.getAdapter().getCount() == 8);
        assertEquals("530", text(a, R.id.tv_totle_income));
        ((PullToRefreshScrollView) a.findViewById(R.id.content_scrollview)).pull(true);
        idleUntil(() -> lv.getAdapter().getCount() == 9);
        // Opening the first row shows its detail once the money view reads +60.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.lay_item_content).performClick();
        IncomeDetailActivity d = next(a, IncomeDetailActivity.class);
        idleUntil(() -> text(d, R.id.tv_money).equals("+60"));
        assertEquals("北京餐饮通", text(d, R.id.tv_com_name));
        assertEquals("李四 13800000011  推荐", text(d, R.id.tv_groom));
        assertEquals("150元", text(d, R.id.tv_partner_money));
    }

    @Test
    public void withdrawalLowersTheBalanceAndShowsInTheRecords() {
        PartnerIndexActivity h = home();
        click(h, R.id.iv_gocash);
        ApplyCashActivity a = next(h, ApplyCashActivity.class);
        // The form shows the per-withdrawal limit and the tries left today.
        assertEquals("1.每笔限额5000元，本日还可申请三次", text(a, R.id.tv_apply_count));
        type(a, R.id.et_user_acount, "13800000001");
        type(a, R.id.et_user_cash, "150");
        ((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
        click(a, R.id.tv_btn_submit);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CashTipsDialog);
        Dialog tips = ShadowDialog.getLatestDialog();
        // The dialog shows a 1% fee on 150: 1.50 charged and 148.50 paid out.
        assertEquals("1.50元", ((TextView) tips.findViewById(R.id.tv_trouble)).getText().toString());
        assertEquals("148.50元", ((TextView) tips.findViewById(R.id.tv_realcash)).getText().toString());
        tips.findViewById(R.id.tv_submmit).performClick();
        idleUntil(a::isFinishing);
        assertEquals("提现申请已提交", toast());
        // Cash falls by the full 150, fee included: 1200 − 150 = 1050, and the home screen
        // refreshes to match.
        assertEquals("1050", cash());
        idleUntil(() -> text(h, R.id.tv_money).equals("1050"));
        click(a, R.id.tv_more);
        CashRecordActivity r = next(a, CashRecordActivity.class);
        ListView records = ((PullToRefreshListView) r.findViewById(R.id.pull_listview)).getRefreshableView();
        // The list counts one row ahead of the 3 records, so position 1 holds the first record.
        idleUntil(() -> records.getAdapter().getCount() == 1 + 3);
        TextView first = (TextView) records.getAdapter().getView(1, null, records).findViewById(R.id.tv_result);
        assertEquals("处理中", first.getText().toString());
        click(a, R.id.tv_protocol);
        WithdrawCashProtocolActivity p = next(a, WithdrawCashProtocolActivity.class);
        // The protocol screen loads a bundled HTML asset into its WebView.
        assertEquals("file:///android_asset/withdrawCash.html", shadowOf((WebView) p.findViewById(R.id.web_protocol)).getLastLoadedUrl());
    }

    @Test
    public void withdrawalChecksStopAtTheFirstFaultAndTheDailyLimitHolds() {
        // Opened directly with the extras the form reads; remain 0 in the intent does not stop the
        // client-side checks.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ApplyCashActivity.class).putExtra("truename", "张三")
                .putExtra("most", "5000").putExtra("remain", "0").putExtra("cash", "1200");
        ApplyCashActivity a = open(ApplyCashActivity.class, in);
        // Each case fixes the fault of the case before it, so the loop walks the checks in order.
        // They are: account empty, not an account, amount empty, leading zero, a lone dot, above
        // the 1200 cash, below 100, and agreement not ticked.
        String[][] cases = {{"", "150", "请输入支付宝账号"}, {"abc", "150", "请输入正确支付宝账号"},
                {"ab@example.com", "", "请输入提现金额"}, {"ab@example.com", "0150", "输入提现金额不合法"},
                {"ab@example.com", ".", "输入提现金额不合法"},
                {"ab@example.com", "1300", "提现金额已超过可提现金额"}, {"ab@example.com", "99", "提现金额不少于100元"},
                {"ab@example.com", "150", "请先勾选同意淘企网提现服务协议"}};
        for (String[] c : cases) {
            type(a, R.id.et_user_acount, c[0]);
            type(a, R.id.et_user_cash, c[1]);
            click(a, R.id.tv_btn_submit);
            assertEquals(c[2], toast());
        }
        // The server's own remain is 0, so a form that passes every client check is refused only
        // after the fee dialog is confirmed, and cash stays 1200.
        server.find("partners", "uid", "1").addProperty("remain", "0");
        ((CheckBox) a.findViewById(R.id.cb_agree)).setChecked(true);
        click(a, R.id.tv_btn_submit);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CashTipsDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_submmit).performClick();
        waitToast("本日提现次数已用完");
        assertEquals("1200", cash());
    }
}
