/*
 * Exercises the partner's protected-company screens against the fake server. It covers the
 * swipeable card stack, feedback per company, adding from the public pool, resending a failed
 * company and entering a new one. Cards come from the SwipeFlingAdapterView that is the first
 * child of R.id.ll, and swipes are fed to it as raw touch events. Results between screens are
 * passed by hand with receiveResult, and outcomes are read back from the protected, public_pool
 * and company_feedback tables.
 */
package com.renrorio.tqw.ui.partner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.partner.view.flingswipe.SwipeFlingAdapterView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PartnerCompanyTest extends PartnerTest {

    /**
     * Opens the list with no intent and waits until the count view shows the expected number,
     * because the list loads from the server.
     */
    private static ProtectBusinessActivity companies(String count) {
        ProtectBusinessActivity a = open(ProtectBusinessActivity.class, null);
        idleUntil(() -> text(a, R.id.tv_protect_num).equals(count));
        return a;
    }

    private static SwipeFlingAdapterView cards(Activity a) {
        return (SwipeFlingAdapterView) ((ViewGroup) a.findViewById(R.id.ll)).getChildAt(0);
    }

    /** The card on top of the stack. */
    private static View top(Activity a) {
        SwipeFlingAdapterView cards = cards(a);
        // A ViewGroup draws later children over earlier ones, so the last child is the card on
        // top.
        return cards.getChildAt(cards.getChildCount() - 1);
    }

    private static String name(View card) {
        return ((TextView) card.findViewById(R.id.tv_name)).getText().toString();
    }

    private static void swipeLeft(Activity a) {
        SwipeFlingAdapterView cards = cards(a);
        // All three events share one timestamp and the same y; x goes 400, 250, 100, a 300-pixel
        // drag to the left.
        long t = SystemClock.uptimeMillis();
        float x = 400, y = 20;
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, -150}, {MotionEvent.ACTION_UP, -300}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], x + step[1], y, 0);
            cards.dispatchTouchEvent(e);
            // Each event from MotionEvent.obtain is recycled after dispatch, returning it to the
            // pool.
            e.recycle();
        }
    }

    private JsonObject company(String eid) {
        return server.find("protected", "eid", eid);
    }

    @Test
    public void cardsSwipeByAndOneIsRemoved() {
        ProtectBusinessActivity a = companies("3");
        // With three companies, the top card is number 1; one left swipe brings up the next card.
        assertEquals("北京汽修厂", name(top(a)));
        assertEquals("NO.1", ((TextView) top(a).findViewById(R.id.tv_position)).getText().toString());
        swipeLeft(a);
        assertEquals("海淀书店", name(top(a)));
        // Removal asks for confirmation; afterwards the count drops to 2 and eid 2 is gone, so the
        // second card was eid 2.
        top(a).findViewById(R.id.tv_remove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> text(a, R.id.tv_protect_num).equals("2"));
        assertNull(company("2"));
    }

    @Test
    public void feedbackOnACompanyIsListedAndAdded() {
        ProtectBusinessActivity p = companies("3");
        top(p).findViewById(R.id.tv_feedback).performClick();
        ComFeedbackActivity a = next(p, ComFeedbackActivity.class);
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.pull_listview)).getRefreshableView();
        // The feedback list counts one extra row ahead of the items: 1 + 1 is one feedback, and 1
        // + 2 after adding one.
        idleUntil(() -> lv.getAdapter().getCount() == 1 + 1);
        click(a, R.id.tv_addfeedback);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_content)).setText("已签约");
        d.findViewById(R.id.tv_btn_submit).performClick();
        idleUntil(() -> lv.getAdapter().getCount() == 1 + 2);
        assertEquals("反馈成功", toast());
        assertFalse(d.isShowing());
        // The new feedback is stored as the second row of company_feedback.
        assertEquals("已签约", server.table("company_feedback").get(1).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void companiesTickedInThePublicPoolGoIntoProtection() {
        ProtectBusinessActivity p = companies("3");
        click(p, R.id.tv_addfrom_public);
        // The pool screen is opened by hand from the captured request, so its result can be fed
        // back to the list later.
        Intent request = shadowOf(p).getNextStartedActivity();
        AddProtectComActivity a = open(AddProtectComActivity.class, request);
        GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.pull_gridview)).getRefreshableView();
        // A page of 8, then the last 2: the pool holds 10 companies.
        idleUntil(() -> grid.getAdapter().getCount() == 8);
        ((PullToRefreshGridView) a.findViewById(R.id.pull_gridview)).pull(true);
        idleUntil(() -> grid.getAdapter().getCount() == 10);
        type(a, R.id.et_name, "车");
        click(a, R.id.tv_search);
        // Searching for 车 narrows the list to 3, and the first two are ticked.
        idleUntil(() -> grid.getAdapter().getCount() == 3);
        for (int i = 0; i < 2; i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.lay_content).performClick();
        }
        click(a, R.id.tv_addto_protect);
        idleUntil(a::isFinishing);
        // Result 100 means added; feeding it back makes the list reload: 3 + 2 = 5, the pool keeps
        // 10 − 2 = 8, and one of the moved companies gets eid 5.
        assertEquals(100, shadowOf(a).getResultCode());
        shadowOf(p).receiveResult(request, 100, null);
        idleUntil(() -> text(p, R.id.tv_protect_num).equals("5"));
        assertEquals(8, server.table("public_pool").size());
        assertEquals("顺义车行", company("5").get("name").getAsString());
    }

    @Test
    public void anEmptyPoolSaysSoAndHasNothingToAdd() {
        // Replaces the pool table with an empty array before the screen loads.
        server.state.add("public_pool", new JsonArray());
        AddProtectComActivity a = open(AddProtectComActivity.class, null);
        waitToast("公共库中暂无企业");
        click(a, R.id.tv_addto_protect);
        // Adding with nothing ticked only shows a toast.
        assertEquals("没有选中的企业", toast());
    }

    @Test
    public void aFailedCompanyIsSentAgainCorrected() {
        ProtectBusinessActivity p = companies("3");
        // Two swipes reach the third card, whose iv_pass_phone marker is visible.
        swipeLeft(p);
        swipeLeft(p);
        assertEquals("西城茶社", name(top(p)));
        assertEquals(View.VISIBLE, top(p).findViewById(R.id.iv_pass_phone).getVisibility());
        top(p).findViewById(R.id.tv_replay).performClick();
        AddNewComActivity a = next(p, AddNewComActivity.class);
        // The edit screen is prefilled from the card, with the phone as stored (0106), which is
        // then replaced.
        assertEquals("0106", ((EditText) a.findViewById(R.id.et_phone)).getText().toString());
        type(a, R.id.et_phone, "01060000003");
        type(a, R.id.et_address_detail, "西单3号");
        click(a, R.id.tv_btn_submit);
        idleUntil(a::isFinishing);
        assertEquals(100, shadowOf(a).getResultCode());
        // Resubmitting keeps eid 3, sets state to 2 and saves the new tel.
        assertEquals("2", company("3").get("state").getAsString());
        assertEquals("01060000003", company("3").get("tel").getAsString());
    }

    @Test
    public void aNewCompanyTakesItsIndustryAndAddressFromThePickers() {
        AddNewComActivity a = open(AddNewComActivity.class, null);
        type(a, R.id.et_name, "石景山书店");
        type(a, R.id.et_phone, "01060000005");
        type(a, R.id.et_con_name, "陈店长");
        type(a, R.id.et_address_detail, "古城5号");
        click(a, R.id.tv_btn_submit);
        // Name, phone, contact and address alone are refused, because industry and area come only
        // from the picker screens.
        assertEquals("请填写完整的企业信息", toast());
        click(a, R.id.tv_trade);
        // The industry picker's result carries an id and a label; the label is stored as
        // indus_name.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", "12").putExtra("text", "汽车配件"));
        click(a, R.id.tv_area);
        Intent area = shadowOf(a).getNextStartedActivity();
        // The area picker is started with from = 10.
        assertEquals(10, area.getIntExtra("from", 0));
        shadowOf(a).receiveResult(area, Activity.RESULT_OK, new Intent().putExtra("text", "北京北京石景山区")
                .putExtra("province", "北京").putExtra("city", "北京").putExtra("district", "石景山区"));
        click(a, R.id.tv_btn_submit);
        idleUntil(a::isFinishing);
        JsonObject c = company("5");
        assertEquals("汽车配件", c.get("indus_name").getAsString());
        // The district from the area result is stored under country, and the new company is saved
        // as eid 5 with state 2.
        assertEquals("石景山区", c.get("country").getAsString());
        assertEquals("2", c.get("state").getAsString());
    }
}
