/*
 * Exercises the points features on the My tab: scratch cards that award points, and turning points
 * into coins. Before each test user "1" is stored in shared preferences, and that user's server
 * row is kept in user so assertions can read the live integral. myTab() keeps the
 * ActivityController as well as the activity, so a test can pause and resume the main screen.
 * open() replays the next started Intent into the expected activity after checking its class.
 * scratch() sends one touch to the scratch view to uncover the card.
 */
package com.renrorio.tqw.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrorio.tqw.AppTest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Points on the My tab (issue 6): scratch cards for points and the exchange of points for coins. */
public class EventPointsTest extends AppTest {

    private JsonObject user;
    private ActivityController<MainActivity> main;
    private MainActivity m;

    /** The seed user is logged in. */
    @Before
    public void logIn() {
        UserInfo info = new UserInfo();
        info.setId("1");
        SharedPerferenceUtil.setUserInfo(RuntimeEnvironment.getApplication(), info);
        // Kept as the live server row, so integral reflects what the app's requests changed.
        user = server.find("users", "user_id", "1");
    }

    @Test
    public void doublingCardShowsDoubledPointsThenTriesRunOut() {
        user.addProperty("doubling", "1");
        // A doubling user and one 5-point prize: the card should read 5×2=10 points.
        server.state.add("scratch_points", JsonParser.parseString("[{\"points\": 5}]"));
        myTab();
        idleUntil(() -> m.findViewById(R.id.user_guajiang).getVisibility() == View.VISIBLE);
        m.findViewById(R.id.user_guajiang).performClick();
        MonkeyCardActivity card = scratch(open(m, MonkeyCardActivity.class));
        idleUntil(() -> "5积分×2=10积分".equals(text(card)));
        assertEquals("310", user.get("integral").getAsString());
        // Built directly rather than from the My tab; the seeded single prize is spent, so this
        // card shows the no-prize text.
        GuajiangActivity again = scratch(Robolectric.buildActivity(GuajiangActivity.class).setup().get());
        idleUntil(() -> "谢谢参与".equals(text(again)));
    }

    @Test
    public void exchangesPointsForCoinsShownOnTheMyTab() {
        myTab();
        TextView coins = (TextView) m.findViewById(R.id.tv_coin);
        idleUntil(() -> "120".equals(coins.getText().toString()));
        m.findViewById(R.id.lay_invite).performClick();
        // Pausing here lets main.resume() below play the return to the My tab, when the coin count
        // is expected to reload.
        main.pause();
        ExchangeActivity page = open(m, ExchangeActivity.class);
        page.findViewById(R.id.exchange_redem).performClick();
        ExchangePop pop = open(page, ExchangePop.class);
        ((EditText) pop.findViewById(R.id.exchange_integration_et)).setText("25");
        // The pop shows the coins for 25 points as soon as the text is set, before anything is
        // sent.
        assertEquals("2", ((TextView) pop.findViewById(R.id.exchange_coin)).getText().toString());
        pop.findViewById(R.id.exchange_btn).performClick();
        // The pop finishes itself once the exchange reply has arrived.
        idleUntil(pop::isFinishing);
        assertEquals("兑换成功，获得2淘企币", ShadowToast.getTextOfLatestToast());
        assertEquals("280", user.get("integral").getAsString());
        // back on the My tab
        main.resume();
        // 120 coins plus the 2 just exchanged give 122.
        idleUntil(() -> "122".equals(coins.getText().toString()));
    }

    private void myTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        m = main.get();
        m.findViewById(R.id.main_tab_my).performClick();
        m.getSupportFragmentManager().executePendingTransactions();
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with a clear message if a different screen was started than the one about to be
        // built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T extends Activity> T scratch(T a) {
        a.findViewById(R.id.guajiang_rubberview).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        return a;
    }

    private static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.guajiang_rubberview)).getText().toString();
    }
}
