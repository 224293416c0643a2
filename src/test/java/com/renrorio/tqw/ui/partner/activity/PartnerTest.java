package com.renrorio.tqw.ui.partner.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorio.tqw.AppTest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The partner tests' common steps: user 1 (a partner) is signed in. */
public abstract class PartnerTest extends AppTest {

    /**
     * Runs before every test, so requests go out as user 1, the uid seen in the invite link.
     */
    @Before
    public void logIn() {
        UserInfo u = new UserInfo();
        u.setId("1");
        SharedPerferenceUtil.setUserInfo(RuntimeEnvironment.getApplication(), u);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Toasts may follow a server reply, so this polls instead of reading once.
     */
    static void waitToast(String text) {
        idleUntil(() -> text.equals(toast()));
    }

    static <T extends Activity> T open(Class<T> c, Intent in) {
        return Robolectric.buildActivity(c, in).setup().get();
    }

    /** The screen the activity started last, opened with the intent it was started with. */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
        // is opened once.
        return open(c, shadowOf(from).getNextStartedActivity());
    }

    /** The partner home once its figures have come. */
    static PartnerIndexActivity home() {
        PartnerIndexActivity a = open(PartnerIndexActivity.class, null);
        idleUntil(() -> text(a, R.id.tv_money).equals("1200"));
        return a;
    }
}
