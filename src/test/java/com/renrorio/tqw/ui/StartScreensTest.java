/*
 * Covers the screens the My and More tabs open: favourites and follows, messages, common problems,
 * feedback and about. It also covers the handling of an opened push notification. Logging in
 * reuses StartTest.logIn, which stores a user id and a fresh update-decline time. Most tests build
 * an activity directly and wait with idleUntil for its data to arrive. They then click views and
 * check the Intent Robolectric recorded or the server tables the app changed.
 */
package com.renrorio.tqw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.tqw.AppTest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ActionInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** The screens the My and More tabs open, and push. */
public class StartScreensTest extends AppTest {

    /** Removes the first row of a list through its delete button and the confirming dialog. */
    private static void deleteFirstRow(ListView lv, int deleteId) {
        // Waits until the adapter is set and holds the seed's single row; before that, getView(0)
        // has nothing to inflate.
        idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        // getView inflates a fresh row for position 0 instead of using the on-screen child, so the
        // test relies on the adapter wiring the delete button there.
        lv.getAdapter().getView(0, null, lv).findViewById(deleteId).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row disappears only after the server's reply has been handled.
        idleUntil(() -> lv.getAdapter().getCount() == 0);
    }

    @Test
    public void favouritesAndFollowsAreListedAndRemoved() {
        StartTest.logIn("1"); // the seed gives user 1 one favourite and one follow

        MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
        deleteFirstRow((ListView) collect.findViewById(R.id.my_collect_lv), R.id.my_collect_item_delete);
        // The server table is checked as well, so a row hidden only on screen would fail.
        assertEquals(0, server.table("collects").size());

        MyConcernActivity concern = Robolectric.buildActivity(MyConcernActivity.class).setup().get();
        deleteFirstRow((ListView) concern.findViewById(R.id.my_attention_lv), R.id.my_concern_item_delete);
        assertEquals(0, server.table("concerns").size());
    }

    @Test
    public void messagesAreListedAndAnEventMessageOpensTheEvent() {
        StartTest.logIn("1");
        // Message 2 starts in state 2; after its event is opened the test expects the server to
        // set it to 1.
        server.find("messages", "id", "2").addProperty("state", 2);
        MyMessageActivity a = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        // The message rows sit in the first child of my_message_rv, not directly in it.
        ViewGroup rows = (ViewGroup) ((ViewGroup) a.findViewById(R.id.my_message_rv)).getChildAt(0);
        idleUntil(() -> rows.getChildCount() == 2);
        assertEquals("欢迎", ((TextView) rows.getChildAt(0).findViewById(R.id.my_message_item_normal_name)).getText().toString());

        // The second row is the event message; its look button carries the event as an ActionInfo
        // extra.
        rows.getChildAt(1).findViewById(R.id.my_message_item_action_look).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ActionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("新活动", ((ActionInfo) detail.getSerializableExtra("action_info")).getName());
        idleUntil(() -> server.find("messages", "id", "2").get("state").getAsInt() == 1);

        // Storing user 2 before building a new activity gives a list with no rows, which shows
        // show_noData.
        StartTest.logIn("2"); // a user without messages sees the empty state
        MyMessageActivity none = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        idleUntil(() -> none.findViewById(R.id.show_noData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void commonProblemsAreShownAndTheCallButtonDials() {
        CommenProblemActivity a = Robolectric.buildActivity(CommenProblemActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) a.findViewById(R.id.commen_problem_rv)).getChildAt(0);
        idleUntil(() -> rows.getChildCount() == 2);
        assertEquals("如何下载应用？", ((TextView) rows.getChildAt(0).findViewById(R.id.commen_problem_item_title)).getText().toString());

        a.findViewById(R.id.commen_problem_call).performClick();
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void feedbackIsSentAndEmptyFeedbackRefused() {
        StartTest.logIn("1");
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.feedback_et)).setText("   ");
        a.findViewById(R.id.feedback_send).performClick();
        assertEquals("反馈意见不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.feedback_et)).setText("希望多一些应用");
        a.findViewById(R.id.feedback_send).performClick();
        // The activity finishes itself on success; only then is the saved feedback looked up.
        idleUntil(a::isFinishing);
        assertEquals("希望多一些应用", server.table("feedbacks").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void aboutShowsTheCompanyAndOpensItsSite() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idleUntil(() -> a.findViewById(R.id.about_web_layout).getVisibility() == View.VISIBLE);
        assertEquals("淘企网是企业应用市场。", ((TextView) a.findViewById(R.id.about_introduce_tv)).getText().toString());
        // The update row becomes shown only after the version check's reply, which names version
        // 9.9.
        idleUntil(() -> a.findViewById(R.id.about_version_update).isShown());
        assertEquals("点击更新到9.9版本", text(a, R.id.about_version_update));

        a.findViewById(R.id.about_web).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowWebActivity.class.getName(), web.getComponent().getClassName());
        // The about page's address is passed on to ShowWebActivity in the url extra.
        assertEquals("http://127.0.0.1:28080/web/about.html", web.getStringExtra("url"));
    }

    @Test
    public void anOpenedPushNotificationBringsUpTheMainScreen() throws Exception {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // Limiting the broadcast to the app's package sends it to the app's own receiver.
        push.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        push.putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("url", "http://127.0.0.1:28080/web/a.html").toString());
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the Intent, so the second wait below sees only the
        // Intent the second broadcast starts.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Starting an activity from a broadcast receiver's context needs FLAG_ACTIVITY_NEW_TASK,
        // as Android requires outside an activity.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        push.removeExtra(JPushInterface.EXTRA_EXTRA); // a notification with no custom payload
        // The same action with only an alert text and no JSON payload must still open the main
        // screen.
        RuntimeEnvironment.getApplication().sendBroadcast(push.putExtra("cn.jpush.android.ALERT", "新消息"));
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
