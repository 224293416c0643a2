/*
 * Covers the mall: its home page of banner, category pages and product blocks, a category's
 * product grid, a product's detail and purchase dialog, and the exchange records with their
 * detail. The static helpers give the tests a common way to log in through the "user_info"
 * preferences. They also read a TextView from an activity, dialog or view, and check the next
 * started Intent against its expected class. Other helpers unwrap a list's header adapter and wait
 * for a toast. Several tests make one request fail with server.fail, wait for the retry toast,
 * call server.reset and pull again to see the same page arrive.
 */
package com.renrorio.tqw.ui.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renrorio.tqw.AppTest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.LoginActivity;
import com.renrorio.tqw.ui.PictureBrowserActivity;
import com.renrorio.tqw.ui.mall.bean.Advertisement;
import com.renrorio.tqw.ui.mall.bean.SimpleProperty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MallBrowseTest extends AppTest {

    static void logIn() {
        // commit writes synchronously, so the id is stored before any activity built next reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putString("id", "1").commit();
    }

    static String text(Object from, int id) {
        // Anything that is neither an Activity nor a Dialog is treated as a View.
        View v = from instanceof Activity ? ((Activity) from).findViewById(id)
                : from instanceof Dialog ? ((Dialog) from).findViewById(id) : ((View) from).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static Intent next(Activity a, Class<?> expected) {
        // Each call consumes one recorded Intent, so consecutive calls return the activities in
        // the order they were started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    static Intent waitNext(Activity a, Class<?> expected) {
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, expected);
    }

    /** The rows of a pull-to-refresh list (its first row is the pull header). */
    static ListAdapter rows(PullToRefreshListView pull) {
        // The list adds a header row, so its adapter is a HeaderViewListAdapter; the wrapped
        // adapter holds only the data rows.
        return ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    static void waitToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mallHomeShowsBannerCategoriesAndBlocksAndOpensWhatIsTapped() {
        MallIndexActivity a = Robolectric.buildActivity(MallIndexActivity.class).setup().get();
        ListView blocks = a.findViewById(R.id.listview);
        ViewPager cate = a.findViewById(R.id.vp_cate);
        ViewPager banner = a.findViewById(R.id.pager_ad);
        // The blocks, categories and banner arrive in separate replies, so the wait covers all
        // three.
        idleUntil(() -> blocks.getAdapter().getCount() == 2 && cate.getAdapter() != null && banner.getAdapter() != null);
        // nine categories: two pages of at most eight
        assertEquals(2, cate.getAdapter().getCount());
        View block = blocks.getAdapter().getView(0, null, blocks);
        assertEquals("热门兑换", text(block, R.id.tv_tag));
        GridView products = block.findViewById(R.id.product_gridview);
        assertEquals(4, products.getAdapter().getCount());
        // The more link shows when a block has products beyond the four in its grid.
        assertEquals(View.VISIBLE, block.findViewById(R.id.lay_more).getVisibility());
        block.findViewById(R.id.tv_more).performClick(); // the block's category
        Intent more = next(a, ProductListActivity.class);
        // The more link opens the block's own category, passing its id and name.
        assertEquals("1", more.getStringExtra("id"));
        assertEquals("热门兑换", more.getStringExtra("name"));

        products.getAdapter().getView(1, null, products).findViewById(R.id.lay_product_id).performClick();
        assertEquals("2", next(a, ProductDetailActivity.class).getStringExtra("id"));
        // The ViewPager has built its second page as a neighbour of the first, so getChildAt(1) is
        // that page's grid; its first cell is the ninth category.
        GridView page2 = (GridView) cate.getChildAt(1);
        page2.getAdapter().getView(0, null, page2).findViewById(R.id.lay_class).performClick();
        Intent list = next(a, ProductListActivity.class);
        assertEquals("9", list.getStringExtra("id"));
        assertEquals("其他", list.getStringExtra("name"));
        // the banner: a product link, and a picture without a link
        assertEquals(2, banner.getChildCount());
        for (int i = 0; i < banner.getChildCount(); i++) {
            View ad = banner.getChildAt(i);
            ad.performClick();
            // The Advertisement is kept in the view's tag; type1 "1" links to a product, and other
            // types open the picture browser.
            boolean link = "1".equals(((Advertisement) ad.getTag()).getType1());
            Intent opened = next(a, link ? ProductDetailActivity.class : PictureBrowserActivity.class);
            // A picture banner passes every banner URL, checked through ArrayList.toString.
            assertEquals(link ? "1" : "[http://127.0.0.1:28080/files/banner1.png, http://127.0.0.1:28080/files/banner2.png]",
                    link ? opened.getStringExtra("id") : opened.getStringArrayListExtra("urls").toString());
        }
        // no third page of blocks
        ((PullToRefreshScrollView) a.findViewById(R.id.content_scrollview)).pull(true);
        // With both seed blocks shown, a pull from the end reports there is nothing more.
        waitToast("没有更多了");
        // the records need a login
        a.findViewById(R.id.tv_record).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitNext(a, LoginActivity.class);
    }

    @Test
    public void aFailedPageOfBlocksIsAskedForAgain() {
        // Adds blocks 3 to 9, seven of them; with the seed's two that makes nine, one more than
        // the first page of eight.
        Runnable nineBlocks = () -> {
            for (int i = 3; i <= 9; i++) {
                JsonObject b = new JsonObject();
                b.addProperty("id", "" + i);
                b.addProperty("title", "分组" + i);
                server.table("mall_blocks").add(b);
            }
        };
        nineBlocks.run();
        MallIndexActivity a = Robolectric.buildActivity(MallIndexActivity.class).setup().get();
        ListView blocks = a.findViewById(R.id.listview);
        idleUntil(() -> blocks.getAdapter().getCount() == 8);
        server.fail("url_mall_index_pro");
        ((PullToRefreshScrollView) a.findViewById(R.id.content_scrollview)).pull(true);
        waitToast("网络错误，请重试");
        server.reset();
        // Run again because the test expects server.reset() to drop the added blocks as well as
        // the failure.
        nineBlocks.run();
        ((PullToRefreshScrollView) a.findViewById(R.id.content_scrollview)).pull(true);
        // Nine rows means the failed pull did not skip a page: the eight kept plus the one on the
        // second page.
        idleUntil(() -> blocks.getAdapter().getCount() == 9);
    }

    @Test
    public void categoryListPagesUpAndReloadsDown() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class).putExtra("id", "1").putExtra("name", "生活");
        ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class, in).setup().get();
        PullToRefreshGridView pull = a.findViewById(R.id.pull_gridview);
        GridView grid = pull.getRefreshableView();
        idleUntil(() -> grid.getAdapter().getCount() == 8);
        assertEquals("生活", text(a, R.id.tv_title));
        // a failed page is asked for again
        server.fail("url_mall_product_list");
        pull.pull(true);
        waitToast("网络错误，请重试");
        server.reset();
        pull.pull(true);
        // The second page adds two products to the eight; index 9 is the last of them.
        idleUntil(() -> grid.getAdapter().getCount() == 10);
        assertEquals("充电宝", text(grid.getAdapter().getView(9, null, grid), R.id.tv_product1_name));
        pull.pull(true);
        waitToast("没有更多了");
        pull.pull(false);
        // pull(false) reloads from the first page, so the count drops back to eight instead of
        // growing.
        idleUntil(() -> grid.getAdapter().getCount() == 8);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void productDetailShowsTheProductAndBuysWithTheChosenPropertyAndCount() {
        logIn();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", "1");
        ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class, in).setup().get();
        idleUntil(() -> "保温杯".equals(text(a, R.id.tv_product_name)));
        assertEquals("¥30", text(a, R.id.tv_price));
        assertEquals("库存：20", text(a, R.id.tv_surplus));
        // the album: two pictures, a point each
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_point)).getChildCount());

        a.findViewById(R.id.tv_exchange).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Submitting before a property is chosen only shows a toast and starts nothing.
        d.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择相关属性", ShadowToast.getTextOfLatestToast());
        ListView props = d.findViewById(R.id.listview);
        GridView values = props.getAdapter().getView(0, null, props).findViewById(R.id.gridview);
        // Picks the first property's second value, and iv_add raises the count to 2, so the total
        // is 2 × 30 = 60.0.
        values.getAdapter().getView(1, null, values).performClick();
        d.findViewById(R.id.iv_add).performClick();
        assertEquals("¥60.0", text(d, R.id.tv_exchange_price));
        d.findViewById(R.id.tv_submit).performClick();

        Intent order = next(a, FillinOederActivity.class);
        assertEquals("1", order.getStringExtra("product_id"));
        assertEquals(2, order.getIntExtra("count", 0));
        // The unit price travels as the string "30", apart from the count.
        assertEquals("30", order.getStringExtra("danjia"));
        SimpleProperty chosen = ((List<SimpleProperty>) order.getSerializableExtra("property")).get(0);
        assertEquals("颜色 蓝", chosen.getTitle() + " " + chosen.getValues());
    }

    @Test
    public void aProductWithoutPicturesOpensAndItsTotalKeepsToTheCent() {
        logIn();
        JsonObject umbrella = server.find("mall_products", "product_id", "2");
        // Without an album the product must still open; the price 19.9 is set to test rounding.
        umbrella.remove("album");
        umbrella.addProperty("pricex", "19.9");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", "2");
        ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class, in).setup().get();
        idleUntil(() -> "折叠雨伞".equals(text(a, R.id.tv_product_name)));
        a.findViewById(R.id.tv_exchange).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.iv_add).performClick();
        d.findViewById(R.id.iv_add).performClick();
        // Two adds give a count of three; in double arithmetic 3 × 19.9 is 59.699999999999996, so
        // the label must round to the cent to read 59.7.
        assertEquals("¥59.7", text(d, R.id.tv_exchange_price));
    }

    @Test
    public void recordsPageUpAndOpenTheirDetail() {
        logIn();
        MallIndexActivity home = Robolectric.buildActivity(MallIndexActivity.class).setup().get();
        home.findViewById(R.id.tv_record).performClick();
        // With a login the records link opens ExchangeRecordActivity directly, with no dialog.
        next(home, ExchangeRecordActivity.class);

        // Built on its own, since the Intent checked above carries nothing the list needs.
        ExchangeRecordActivity a = Robolectric.buildActivity(ExchangeRecordActivity.class).setup().get();
        PullToRefreshListView pull = a.findViewById(R.id.pull_record);
        ListView list = pull.getRefreshableView();
        idleUntil(() -> rows(pull).getCount() == 8);
        View first = rows(pull).getView(0, null, list);
        assertEquals("M20160309", text(first, R.id.tv_order_num));
        assertEquals("鼠标垫", text(first, R.id.tv_product_name));
        // The freight of 8 is shown beside the row's price.
        assertEquals("（含运费8元）", text(first, R.id.tv_text));
        server.fail("url_mall_record_list");
        pull.pull(true);
        waitToast("网络错误，请重试");
        server.reset();
        pull.pull(true);
        // The retry brings the one record on the second page: 8 + 1 = 9.
        idleUntil(() -> rows(pull).getCount() == 9);
        pull.pull(true);
        waitToast("没有更多了");

        // The row inflated before the pulls still opens the detail of its order.
        first.findViewById(R.id.lay_content).performClick();
        Intent in = next(a, ExchangeDetailActivity.class);
        assertEquals("M20160309", in.getStringExtra("ordernum"));
        ExchangeDetailActivity d = Robolectric.buildActivity(ExchangeDetailActivity.class, in).setup().get();
        idleUntil(() -> "M20160309".equals(text(d, R.id.tv_order_num)));
        assertEquals("待发货", text(d, R.id.tv_state));
        assertEquals("鼠标垫  ¥38 ×1", text(d, R.id.tv_product_name));
        // The paid sum adds the freight: 38 × 1 + 8 = 46.
        assertEquals("实付：¥46", text(d, R.id.tv_cash));
        assertTrue(text(d, R.id.tv_post_cash).contains("运费8元"));
    }
}
