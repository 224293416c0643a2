/*
 * Drives the events tab of MainActivity under Robolectric and checks how its list pages, fails and
 * recovers. tab() builds the activity and switches to the tab. It stores the activity, the
 * pull-to-refresh view and its inner ListView in fields that every later pull and count relies on,
 * so it must run before any of them. Setup waits for a first page of ten events. The tests then
 * pull from the end to fetch the next page, open and share an event, or set the server's events
 * entry to "down" and check that the page that failed is fetched again on the next pull.
 */
package com.renrorio.tqw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrorio.tqw.AppTest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ActionInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Events tab (issue 6): the event list paged by pulling from its end, an event's page and its share. */
public class EventListTest extends AppTest {

    private MainActivity host;
    private PullToRefreshListView pull;
    private ListView list;

    /** The events tab, with its first page loaded. */
    @Before
    public void openTab() {
        tab();
        // Ten rows mark the first page; the tests below count from this baseline.
        idleUntil(() -> events() == 10);
    }

    @Test
    public void pagesEventsAndOpensAndSharesOne() {
        // pull(true) pulls from the list's end; the second page adds two events, so the count goes
        // from 10 to 12.
        assertTrue(pull.pull(true));
        idleUntil(() -> events() == 12);
        // Positions given to performItemClick count the list's header rows as well as the events.
        list.performItemClick(null, 12, 0);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals("年终答谢", ((ActionInfo) detail.getSerializableExtra("action_info")).getName());
        // Robolectric only records started activities, so the recorded Intent is replayed into a
        // real ActionDetailActivity.
        ActionDetailActivity page = Robolectric.buildActivity(ActionDetailActivity.class, detail).setup().get();
        page.findViewById(R.id.page_right_menu).performClick();
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals("感恩回馈", share.getStringExtra("content"));
        RedemShareActivity s = Robolectric.buildActivity(RedemShareActivity.class, share).setup().get();
        s.findViewById(R.id.redem_share_weixin).performClick();
        assertEquals(s.getString(R.string.share_succeed), ShadowToast.getTextOfLatestToast());
        // past the last page: nothing more
        assertTrue(pull.pull(true));
        // A pull after the last page gives the no-more-data toast rather than new rows.
        idleUntil(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedPullLoadsTheSamePageOnTheNextPull() {
        JsonElement events = server.state.get("events");
        // The string "down" replaces the events data so the next events request fails; the
        // JsonElement saved above is put back afterwards.
        server.state.addProperty("events", "down");
        assertTrue(pull.pull(true));
        idleUntil(() -> "服务器连接异常".equals(ShadowToast.getTextOfLatestToast()));
        server.state.add("events", events);
        assertTrue(pull.pull(true));
        // Reaching 12 after the retry shows the failure did not advance the page: 10 + 2, with the
        // second page fetched once.
        idleUntil(() -> events() == 12);
    }

    @Test
    public void failedFirstPageIsLoadedByThePull() {
        JsonElement events = server.state.get("events");
        server.state.addProperty("events", "down");
        // A new MainActivity is built so that its first-page load runs while events is down.
        tab();
        idleUntil(() -> "服务器连接异常".equals(ShadowToast.getTextOfLatestToast()));
        server.state.add("events", events);
        assertTrue(pull.pull(true));
        idleUntil(() -> events() > 0);
        // Waiting for any rows, then asserting exactly ten, shows the pull fetched the first page
        // and not the second.
        assertEquals(10, events());
    }

    private void tab() {
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.main_tab_action).performClick();
        // Runs the tab switch's fragment transaction now, so the fragment's views exist before
        // findViewById.
        host.getSupportFragmentManager().executePendingTransactions();
        pull = (PullToRefreshListView) host.findViewById(R.id.action_lv);
        list = pull.getRefreshableView();
    }

    private int events() {
        // Subtracts header rows so that the result is the number of events alone.
        return list.getCount() - list.getHeaderViewsCount();
    }
}
