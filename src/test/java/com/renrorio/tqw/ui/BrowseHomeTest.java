/*
 * Checks the home and categories tabs of the main screen. Each test starts MainActivity and waits
 * until its grids, ad pager and middle ads are filled from the server. It then clicks items and
 * checks each activity MainActivity started, in order, through next. loadedHome bundles the wait
 * for every home section, and swipeTo returns the page view the pager is actually showing, so
 * clicks land on a real ad. The offline test loads home online first so the local tables hold
 * data, then starts a new screen with no network.
 */
package com.renrorio.tqw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renrorio.tqw.AppTest;
import com.renrorio.tqw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Browsing apps (issue 5): the home page and the categories tab of the main screen. */
public class BrowseHomeTest extends AppTest {

    @Test
    public void homePageShowsTheServersListsAndOpensAdsAppsAndSearch() {
        MainActivity m = loadedHome();
        // The seed data gives four industry classes on the home grid.
        assertEquals(4, grid(m, R.id.home_industry_classes).getCount());
        // The recommended list starts with app 2, the latest list with app 1.
        assertEquals("2", ((com.renrorio.tqw.bean.ApkBean) grid(m, R.id.home_recommed_list).getAdapter().getItem(0)).getId());
        assertEquals("1", ((com.renrorio.tqw.bean.ApkBean) grid(m, R.id.home_latest_list).getAdapter().getItem(0)).getId());
        ViewPager top = m.findViewById(R.id.home_top_ads);
        assertEquals(3 + 2, top.getAdapter().getCount()); // three ads and the copies at both ends
        // Page 0 is the copy of the last ad, so page 1 is the first real ad, which links to app 1.
        swipeTo(top, 1).performClick(); // the first ad: app 1
        assertEquals("1", next(m, ApkInfoActivity.class).getStringExtra("apkId"));
        // The second middle ad links to a web page, passed on as the url extra.
        m.findViewById(R.id.home_midle_ad2).performClick(); // a web page
        assertEquals("http://127.0.0.1:28080/files/mall.html", next(m, ShowWebActivity.class).getStringExtra("url"));
        grid(m, R.id.home_latest_list).performItemClick(null, 0, 0);
        assertEquals("1", next(m, ApkInfoActivity.class).getStringExtra("apkId"));
        ((EditText) m.findViewById(R.id.home_search_et)).setText("淘汽");
        m.findViewById(R.id.home_search_btn).performClick();
        assertEquals("淘汽", next(m, SearchActivity.class).getStringExtra("keyword"));
        m.findViewById(R.id.home_saoyisao).performClick();
        next(m, CaptureActivity.class);
    }

    @Test
    public void homePageOfflineShowsWhatTheLocalTablesKept() {
        loadedHome();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the new screen below must read from the local tables.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity m = start();
        idleUntil(() -> grid(m, R.id.home_latest_list).getAdapter() != null
                && m.findViewById(R.id.home_midle_ads).getVisibility() == View.VISIBLE);
        assertEquals(4, grid(m, R.id.home_industry_classes).getCount());
        // The latest list shows the app stored while online, by name.
        assertEquals("淘汽助手", ((com.renrorio.tqw.bean.ApkBean) grid(m, R.id.home_latest_list).getAdapter().getItem(0)).getName());
        assertEquals(3 + 2, ((ViewPager) m.findViewById(R.id.home_top_ads)).getAdapter().getCount());
    }

    @Test
    public void topAdsTurnWhenTheyArriveAfterTheFirstTick() throws Exception {
        MainActivity m;
        synchronized (server) { // the stand-in answers under its lock: the ads come after the first tick
            m = start();
            // The sleep happens while holding the lock, so the first carousel tick passes before
            // any ad reply.
            Thread.sleep(5500);
        }
        ViewPager top = m.findViewById(R.id.home_top_ads);
        idleUntil(() -> top.getAdapter() != null);
        swipeTo(top, 2);
        // The pager must move from page 2 to 3 on its own, showing the timer kept running once the
        // ads arrived.
        idleUntil(() -> top.getCurrentItem() == 3);
    }

    @Test
    public void categoriesTabListsIndustriesWithChildrenAndOpensTheirPages() {
        MainActivity m = start();
        m.findViewById(R.id.main_tab_class).performClick();
        idleUntil(() -> m.findViewById(R.id.category_rv) != null
                && ((ViewGroup) ((ViewGroup) m.findViewById(R.id.category_rv)).getChildAt(0)).getChildCount() == 4);
        ViewGroup rv = m.findViewById(R.id.category_rv);
        View car = ((ViewGroup) rv.getChildAt(0)).getChildAt(0);
        assertEquals("汽车", ((TextView) car.findViewById(R.id.category_item_name)).getText());
        ViewGroup children = car.findViewById(R.id.category_item_subcategory);
        assertEquals(2, children.getChildCount());
        // The second child category opens the industry page with the parent id 1, child id 12 and
        // the child's name.
        children.getChildAt(1).performClick();
        Intent sub = next(m, IndustryInfoActivity.class);
        assertEquals("1", sub.getStringExtra("industry_id"));
        assertEquals("12", sub.getStringExtra("sub_id"));
        assertEquals("汽车配件", sub.getStringExtra("industry_name"));
        IndustryInfoActivity page = Robolectric.buildActivity(IndustryInfoActivity.class, sub).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.industry_info_concern).getVisibility()); // no follow for a child
        idleUntil(() -> page.findViewById(R.id.show_noData).getVisibility() == View.VISIBLE); // it has no apps yet
        car.findViewById(R.id.category_item_all).performClick();
        // The all entry opens the same page without a sub_id extra.
        assertNull(next(m, IndustryInfoActivity.class).getStringExtra("sub_id"));
    }

    private MainActivity loadedHome() {
        MainActivity m = start();
        idleUntil(() -> grid(m, R.id.home_recommed_list).getAdapter() != null
                && grid(m, R.id.home_latest_list).getAdapter() != null
                && grid(m, R.id.home_industry_classes).getAdapter() != null
                && ((ViewPager) m.findViewById(R.id.home_top_ads)).getAdapter() != null
                && m.findViewById(R.id.home_midle_ads).getVisibility() == View.VISIBLE);
        return m;
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static GridView grid(MainActivity m, int id) {
        return m.findViewById(id);
    }

    /** Swipes the pager to the next page and back to the given one; returns that page. */
    private static View swipeTo(ViewPager pager, int item) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the pages out
        // Stepping to the next page and back without animation forces the pager to scroll to the
        // wanted item.
        pager.setCurrentItem(item + 1, false);
        pager.setCurrentItem(item, false);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge sits at the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The intent of the screen opened last, which must be the given one. */
    private static Intent next(MainActivity m, Class<?> screen) {
        // Takes the intent off the queue, so successive calls see the activities in the order they
        // were started.
        Intent intent = shadowOf(m).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
