/*
 * Drives the lottery screens against the server tables. The tests cover sign-up with its phone and
 * invitation-code checks, and the hub whose game buttons follow each game's state. They also cover
 * the scratch, turntable and shake games, each checked against the draw the server records for the
 * phone. scratch() and turntable() store PHONE as the registration phone before building the game
 * activity. stock() sets a prize's stock, which the tests set to 0 to narrow what a draw can give.
 * Results are awaited with idleUntil, since the screens change only after the server answers.
 */
package com.renrorio.tqw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrorio.tqw.AppTest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.view.LotteryView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Lottery games (issue 6): sign-up, the hub of games, scratch card, turntable and shake. */
public class EventGamesTest extends AppTest {

    /** The phone the seed has signed up. */
    private static final String PHONE = "13800000001";

    @Test
    public void signsUpThenEntersAnOpenGame() {
        ActionRegistrationActivity reg = Robolectric.buildActivity(ActionRegistrationActivity.class).setup().get();
        // The first number is rejected at once: its toast is read right after the click, with no
        // wait.
        type(reg, R.id.action_registration_phone, "12900000002");
        click(reg, R.id.action_registration_submit);
        assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.action_registration_phone, "13900000002");
        // TQ9999 gets an error toast from the server's answer, so it is awaited; TQ0001 is
        // accepted.
        type(reg, R.id.action_registration_code, "TQ9999");
        click(reg, R.id.action_registration_submit);
        idleUntil(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        type(reg, R.id.action_registration_code, "TQ0001");
        click(reg, R.id.action_registration_submit);
        // A successful sign-up finishes the activity and leaves a registration row for the phone.
        idleUntil(reg::isFinishing);
        assertNotNull(server.find("registrations", "phone", "13900000002"));

        ActionLotteryActivity hub = Robolectric.buildActivity(ActionLotteryActivity.class).setup().get();
        // The test waits for button 1 to become enabled, which happens after the game list loads.
        idleUntil(() -> hub.findViewById(R.id.action_lottery1).isEnabled());
        click(hub, R.id.action_lottery1);
        Intent game = shadowOf(hub).getNextStartedActivity();
        assertEquals(ActionScratchActivity.class.getName(), game.getComponent().getClassName());
        // Button 1 opens the scratch game with action_id "1", and a participants row for the phone
        // appears only later.
        assertEquals("1", game.getStringExtra("action_id"));
        idleUntil(() -> server.find("participants", "phone", "13900000002") != null);
    }

    @Test
    public void closedGameStaysShutUntilARefreshFindsItOpen() {
        // With state 1 on the server, game 2's button stays disabled and shows the t2_un image;
        // setting state 2 and refreshing enables it.
        game("2").addProperty("state", 1);
        ActionLotteryActivity hub = Robolectric.buildActivity(ActionLotteryActivity.class).setup().get();
        idleUntil(() -> hub.findViewById(R.id.action_lottery1).isEnabled());
        assertFalse(hub.findViewById(R.id.action_lottery2).isEnabled());
        assertEquals(R.drawable.t2_un, shadowOf(((android.widget.ImageView) hub.findViewById(R.id.action_lottery2))
                .getDrawable()).getCreatedFromResId());
        game("2").addProperty("state", 2);
        // Clicking action_right_text reloads the games from the server.
        click(hub, R.id.action_right_text);
        idleUntil(() -> hub.findViewById(R.id.action_lottery2).isEnabled());
    }

    @Test
    public void refreshWithFewerGamesKeepsTheGamesTheButtonsOpen() {
        ActionLotteryActivity hub = Robolectric.buildActivity(ActionLotteryActivity.class).setup().get();
        idleUntil(() -> hub.findViewById(R.id.action_lottery2).isEnabled());
        // Index 2 is removed before index 1 so the indexes stay valid; after remove(1) the old
        // index 2 would have moved to 1.
        server.table("games").remove(2);
        server.table("games").remove(1);
        click(hub, R.id.action_right_text);
        // The refresh is done once the hub's dialog field is back to null.
        idleUntil(() -> hub.dialog == null);
        // Button 2 still opens game 2 although the refreshed list holds one game.
        click(hub, R.id.action_lottery2);
        assertEquals("2", shadowOf(hub).getNextStartedActivity().getStringExtra("action_id"));
    }

    @Test
    public void scratchShowsTheDrawnPrize() {
        ActionScratchActivity a = scratch();
        // The scratch text fills in after the draw, and it must be the name of the prize recorded
        // for PHONE.
        idleUntil(() -> text(a, R.id.action_scratch_sv).length() > 0);
        JsonObject draw = server.find("draws", "phone", PHONE);
        assertEquals(server.find("prizes", "id", draw.get("prize_id").getAsString()).get("name").getAsString(),
                text(a, R.id.action_scratch_sv));
    }

    @Test
    public void scratchWithNoPrizeLeftThanks() {
        // With prizes 11 and 12 at zero stock the scratch shows "谢谢参与".
        stock("11", 0);
        stock("12", 0);
        ActionScratchActivity a = scratch();
        idleUntil(() -> "谢谢参与".equals(text(a, R.id.action_scratch_sv)));
    }

    @Test
    public void turntableStopsWithThePrizeWon() {
        // Prize 22 gets zero stock before the wheel is started.
        stock("22", 0);
        ActionTurntableActivity a = turntable();
        LotteryView wheel = (LotteryView) a.findViewById(R.id.action_turntable_lottery);
        click(a, R.id.action_turntable_start);
        // The draw for PHONE is read once the wheel is spinning.
        idleUntil(wheel::isRoating);
        String won = server.find("draws", "phone", PHONE).get("prize_id").getAsString();
        // Prize ids count from 21, so id 23 gives i = 2, and the stop angle 270 - (2 + 0.5) * 90 =
        // 45 lands mid-segment.
        int i = Integer.parseInt(won) - 21;
        // the wheel has no surface to turn on here: stop it in the middle of segment i (of four)
        wheel.proRotateStop(270 - (i + 0.5f) * 90);
        // The result shows in a popup window, which is awaited on the application.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String name = server.find("prizes", "id", won).get("name").getAsString();
        // The popup holds the won prize's name inside fixed text.
        assertEquals("恭喜，您获得了" + name + "!",
                ((TextView) pop.getContentView().findViewById(R.id.action_pop_haslottery_tv)).getText().toString());
    }

    @Test
    public void turntableKeepsDrawingWhenItsSurfaceChangesAgain() {
        LotteryView wheel = (LotteryView) turntable().findViewById(R.id.action_turntable_lottery);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(wheel).getFakeSurfaceHolder();
        // surfaceCreated is called by hand before any surfaceChanged, in the order the platform
        // uses.
        wheel.surfaceCreated(holder);
        try {
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
            // the window is resized
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 800, 480);
            // After a second surfaceChanged with the sizes swapped to 800x480, the drawing thread
            // must still exist.
            assertTrue(wheel.threadIsExist());
        } finally {
            // surfaceDestroyed runs in finally, so the wheel is told its surface is gone whether
            // or not the assertion passed.
            wheel.surfaceDestroyed(holder);
        }
    }

    @Test
    public void shakeOfTheDeviceDraws() {
        // With prize 32 at zero stock, the shake is expected to draw prize 31.
        stock("32", 0);
        SharedPerferenceUtil.setRegistrationPhone(RuntimeEnvironment.getApplication(), PHONE);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the activity is built, so it is already present when
        // the activity looks for one.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActionShakeActivity a = Robolectric.buildActivity(ActionShakeActivity.class).setup().get();
        // One event with x = 22, y = 3, z = 9.8 goes to every listener registered for the sensor,
        // and is enough to set off the draw.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {22f, 3f, 9.8f}).build());
        idleUntil(() -> "恭喜您中奖了!".equals(text(a, R.id.action_shake_result)));
        assertEquals("31", server.find("draws", "phone", PHONE).get("prize_id").getAsString());
    }

    /**
     * Stores PHONE, opens game 2 and returns only once the content view is visible.
     */
    private ActionTurntableActivity turntable() {
        SharedPerferenceUtil.setRegistrationPhone(RuntimeEnvironment.getApplication(), PHONE);
        Intent intent = new Intent().putExtra("action_id", "2");
        ActionTurntableActivity a = Robolectric.buildActivity(ActionTurntableActivity.class, intent).setup().get();
        idleUntil(() -> a.findViewById(R.id.action_turntable_content).getVisibility() == View.VISIBLE);
        return a;
    }

    /**
     * Opens game 1 for PHONE and touches the scratch view at (20, 20) with ACTION_DOWN, which
     * starts the scratch; callers wait for the result themselves.
     */
    private ActionScratchActivity scratch() {
        SharedPerferenceUtil.setRegistrationPhone(RuntimeEnvironment.getApplication(), PHONE);
        Intent intent = new Intent().putExtra("action_id", "1");
        ActionScratchActivity a = Robolectric.buildActivity(ActionScratchActivity.class, intent).setup().get();
        a.findViewById(R.id.action_scratch_sv).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        return a;
    }

    /**
     * Returns the server's own row, so a property added to it changes what the next load or
     * refresh receives.
     */
    private JsonObject game(String id) {
        return server.find("games", "id", id);
    }

    /**
     * Writes the stock straight into the prize row, taking effect on the next draw.
     */
    private void stock(String prize, int n) {
        server.find("prizes", "id", prize).addProperty("stock", n);
    }

}
