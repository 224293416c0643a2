package com.renrorio.tqw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorio.tqw.db.DBOperate;
import com.renrorio.tqw.server.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Base of the app's tests: the server stand-in runs, with its seed state, before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.get();
        // Restores the seed state, so no test sees data written by an earlier one.
        server.reset();
        // the table helper is one static instance: open it on this test's database, not the last test's
        ReflectionHelpers.setStaticField(DBOperate.class, "instance", null);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The text a view of the screen shows, "" while the view is not there. */
    protected static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Runs the main looper until the condition holds (replies arrive from real threads); fails after 10 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Checked before each idle, so a condition that never holds fails after 10 s instead
            // of hanging.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Robolectric's main looper runs posted work only when told to; idle runs what is due
            // now.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives the real worker threads time to post their replies.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs anything the last reply posted after the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
