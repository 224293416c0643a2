/*
 * Builds LoadingActivity in Robolectric and waits for it to start its next screen. It then builds
 * MainActivity from that intent, waits for the home list to get an adapter, and prints the main
 * screen. idleUntil keeps the main looper running while server replies come from other threads.
 * print walks the visible view tree depth first and indents one space per level; printRow prints
 * each list row's texts with a fixed prefix.
 */
package com.renrorio.tqw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renrorio.tqw.ui.LoadingActivity;
import com.renrorio.tqw.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The app's start (README), not a test: LoadingActivity runs in Robolectric against the server
 * stand-in, its timer opens MainActivity, and what the main screen then shows is printed.
 * Run with: mvn -B -ntp test -Dtest=Start
 */
public class Start extends AppTest {

    @Test
    public void run() {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // peek leaves the intent in place; getNextStartedActivity then takes it.
        idleUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        Intent next = shadowOf(loading).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View home = main.findViewById(R.id.home_latest_list);
        idleUntil(() -> ((AdapterView<?>) home).getAdapter() != null);
        // This advances the clock by one second, so work posted with a delay of up to that long
        // runs before printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        print(main.getWindow().getDecorView(), "");
    }

    /** Prints the texts that are shown, and for each list its rows, indented by nesting. */
    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        // Rows come from getView with a null convertView instead of the laid-out children, so rows
        // that are off screen print too. The return keeps those children from printing a second
        // time.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                printRow(list.getAdapter().getView(i, null, list), indent + "  - ");
            }
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }

    private static void printRow(View row, String indent) {
        // Fresh rows are not attached, so isShown would be false for them; only the row's own
        // visibility is checked.
        if (row.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text is printed; any other group is searched for its text views. A list
        // nested in a row is not expanded as a list.
        if (row instanceof TextView && ((TextView) row).getText().length() > 0) {
            System.out.println(indent + ((TextView) row).getText());
        } else if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                printRow(((ViewGroup) row).getChildAt(i), indent);
            }
        }
    }
}
