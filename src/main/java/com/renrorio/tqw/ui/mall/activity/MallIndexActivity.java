/*
 * Builds the mall home screen. onCreate wires the views, creates MallApi with a MyHandler, and,
 * when the network is up, fires three requests: banners, categories and the first product page.
 * Replies arrive as Messages whose code picks how MyHandler appends the data (1 banners, 2
 * products, 3 categories, 5 no data, 100 error); every handled message then closes the progress
 * dialog and the pull-refresh. Pulling up advances page and asks for the next product page, and
 * MyHandler steps page back after an empty or failed reply. subList cuts a list into fixed-size
 * blocks for the category pager.
 */
package com.renrorio.tqw.ui.mall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.MallApi;
import com.renrorio.tqw.ui.LoginActivity;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.mall.adapter.CateItemAdapter;
import com.renrorio.tqw.ui.mall.adapter.CatePagerAdapter;
import com.renrorio.tqw.ui.mall.adapter.ClassViewPagerAdapter;
import com.renrorio.tqw.ui.mall.adapter.MallClassAdapter;
import com.renrorio.tqw.ui.mall.adapter.ProductAdapter;
import com.renrorio.tqw.ui.mall.bean.Advertisement;
import com.renrorio.tqw.ui.mall.bean.Category;
import com.renrorio.tqw.ui.mall.bean.ProductLevel1;
import com.renrorio.tqw.ui.mall.view.AutoViewPagerPointRelative;
import com.renrorio.tqw.ui.mall.view.MyNoSlideBarGridView;
import com.renrorio.tqw.ui.mall.view.UnScrollAbleGridView;
import com.renrorio.tqw.utils.DensityUtil;
import com.renrorio.tqw.utils.ListViewUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.Utility;
import com.renrorio.tqw.view.NoScrollListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 商城首页
 */
public class MallIndexActivity extends StsActivity implements View.OnClickListener {
    /**
     * Banner carousel; initView sizes it to the screen width and half that height.
     */
    private AutoViewPagerPointRelative auto;
    private PullToRefreshScrollView content_scrollview;
    private ViewPager vpCate;
    private RadioGroup rgVp;
    private CatePagerAdapter cateAdapter;
    private TextView tv_back;
    private TextView tv_record;
    private MallApi api;
    private NoScrollListView listview;
    private RelativeLayout lay_titlebar;
    List<Category> categories;
    /**
     * 商品主页列表
     */
    private List<ProductLevel1> list;
    private ProductAdapter adapter;
    /**
     * 轮播图
     */
    private List<Advertisement> imageList;

    /**
     * 1-based index of the last requested product page, raised by onPullUpToRefresh and lowered
     * again by MyHandler on codes 5 and 100.
     */
    private int page = 1;// 默认第一页
    /**
     * Page size sent with every product request; initCate uses a separate local of the same value
     * for categories per pager page.
     */
    private final int pageNum = 8;// 每页展示的数量

    /**
     * 商品类别相关
     */
    private ViewPager viewpager;
    private List<View> mViewList;
    private ClassViewPagerAdapter mListAdapter;

    private LinearLayout ll_point;// 菜单的点集合

    /**
     * Collects the categories from each code 3 reply; initClass splits it into blocks of 8.
     */
    private List<Category> totle; // 所有分类集合
    /**
     * One inner list per category pager page, filled by initClass from subList(totle, 8).
     */
    private List<List<Category>> lists; // 截取后返回的所有list

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mallindex);
        /* 初始化view */
        initView();
        /* 实例化数据变量 */
        initDatas();
        /*********************** 获取数据 **************************/
        if (NetworkUtil.isNetworkConnected(this)) {
            // MyHandler calls stopProgressDialog for every message it handles, so the first of the
            // three replies to arrive closes this dialog.
            startProgressDialog();
            api.requestMallIndex();  // 轮播图
            api.requestIndexClass();  // 商品类别
            api.requestIndexProduct(page, pageNum); // 商品信息
        } else {
            // No request is sent here, so page stays at 1 and the first pull-up asks for page 2.
            this.showToast("网络错误，请检查您的网络");
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        // 轮播图
        auto = (AutoViewPagerPointRelative) this.findViewById(R.id.auto);
        // 整个页面滚动控件
        content_scrollview = (PullToRefreshScrollView) this.findViewById(R.id.content_scrollview);
        // 设置viewpagr，展示多种类的控件
        vpCate = (ViewPager) this.findViewById(R.id.vp_cate);
        // 设置上拉加载监听
        content_scrollview.setOnRefreshListener(new OnScrollPullListener());
        // 设置PullToRefreshScrollView 支持的模式，这里拉动方式为 上拉
        content_scrollview.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

        // 分类页指示器
        rgVp = (RadioGroup) this.findViewById(R.id.rg_vp);
        // 返回
        tv_back = (TextView) this.findViewById(R.id.tv_back);
        //兑换记录
        tv_record = (TextView) this.findViewById(R.id.tv_record);
        // 下滑列表
        listview = (NoScrollListView) this.findViewById(R.id.listview);
        //设置子项焦点，允许有父层滚动
        listview.setFocusable(false);

        // 商品类别
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        ll_point = (LinearLayout) findViewById(R.id.ll_point_class);

        // Example: on a screen 1080 px wide the banner becomes 1080 x 540 px, because the height
        // is the width times 0.5 cast to int.
        android.view.ViewGroup.LayoutParams lp = auto.getLayoutParams();
        lp.width = DensityUtil.getScreenWidth(MallIndexActivity.this);
        lp.height = (int) (DensityUtil.getScreenWidth(MallIndexActivity.this) * 0.5f);
        auto.setLayoutParams(lp);
        tv_back.setOnClickListener(this);
        tv_record.setOnClickListener(this);

        lay_titlebar = (RelativeLayout) findViewById(R.id.lay_titlebar);
        lay_titlebar.setBackgroundColor(Color.rgb(0x44, 0x99, 0xee));
    }

    /**
     * Builds the category pager with one UnScrollAbleGridView per block of 8 categories and one
     * RadioButton per page as its indicator. Each CateItemAdapter receives the full list, the page
     * size and its own page index.
     */
    private void initCate(List<Category> categories) {

        // 每页展示的分类数量
        int pageNum = 8;
        // Multiplying by 1.0 forces floating division so that a partial last page still counts.
        // For example, 19 categories give ceil(2.375) = 3 pages and 16 give 2. An empty list gives
        // 0, so no grids or buttons are built.
        int pageCount = (int) Math.ceil(categories.size() * 1.0 / pageNum);
        Log.i("categories", "======categories============" + categories.toString());

        ArrayList<View> views = new ArrayList<>();
        //铺GridView
        for (int i = 0; i < pageCount; i++) {
            UnScrollAbleGridView gridView = new UnScrollAbleGridView(this, 4);

            CateItemAdapter cateItemAdapter = new CateItemAdapter(categories, pageNum, i);
            gridView.setAdapter(cateItemAdapter);
            views.add(gridView);
        }

        cateAdapter = new CatePagerAdapter(views);
        vpCate.setAdapter(cateAdapter);

        //铺RadioButton
        for (int i = 0; i < pageCount; i++) {
            RadioButton rb = new RadioButton(this);
            // Removing the button drawable leaves only the selector background, so each indicator
            // is drawn as a 20 x 20 px dot with 5 px margins.
            rb.setButtonDrawable(null);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(5, 5, 5, 5);
            lp.height = 20;
            lp.width = 20;
            rb.setLayoutParams(lp);
            rb.setBackgroundResource(R.drawable.selector_rb_cate);
            rgVp.addView(rb);
        }
        // The first dot is checked only if at least one page exists, since getChildAt returns null
        // on an empty group.
        if (rgVp.getChildAt(0) != null) {
            ((RadioButton) rgVp.getChildAt(0)).setChecked(true);
        }
        vpCate.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) rgVp.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Runs after initView because it binds the adapter to listview. The lists are created here
     * once, and MyHandler appends to them rather than replacing them, so the adapter and the
     * banner keep the same list objects.
     */
    private void initDatas() {
        lists = new ArrayList<List<Category>>();
        mViewList = new ArrayList<View>();

        totle = new ArrayList<Category>();

        // 网络请求类
        api = new MallApi(this, new MyHandler(this));

        // 轮播图
        imageList = new ArrayList<Advertisement>();

        // 商品信息列表
        list = new ArrayList<ProductLevel1>();
        // 适配器
        adapter = new ProductAdapter(list, this);
        listview.setAdapter(adapter);

    }

    /**
     * Picks a pager height of 200 dp when lists holds more than 4 blocks and 100 dp otherwise. The
     * size is read before addAll runs, so the check sees whatever lists held beforehand.
     */
    private void initClass() {
        if (lists != null) {
            if (lists.size() > 4) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) viewpager.getLayoutParams();
                linearParams.height = Utility.dip2px(this, 200);
                viewpager.setLayoutParams(linearParams);
            } else {
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewpager.getLayoutParams();
                linearParams.height = Utility.dip2px(this, 100);
                viewpager.setLayoutParams(linearParams);
            }

            // Example: 19 categories become blocks of 8, 8 and 3, which gives three inflated
            // pages.
            lists.addAll(subList(totle, 8));

            for (int i = 0; i < lists.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_viewpager_class, null);

                // 适配器——类别
                MallClassAdapter malladapter = new MallClassAdapter(lists.get(i), this);

                MyNoSlideBarGridView gridview_class = (MyNoSlideBarGridView) view.findViewById(R.id.gridview_class);
                gridview_class.setAdapter(malladapter);

                mViewList.add(view);
            }

            // 小标点
            initPoint();

            mListAdapter = new ClassViewPagerAdapter(mViewList);
            viewpager.setAdapter(mListAdapter);
            viewpager.setOnPageChangeListener(new VpChangeListener());

            // Lights the first dot to match previousEnabledPosition's starting value of 0.
            ll_point.getChildAt(0).setEnabled(true);

        }
    }

    /**
     * 原来选中的位置
     */
    private int previousEnabledPosition = 0;

    /**
     * 小标点
     */
    private void initPoint() {
        // The dot row is shown only when there are at least two pages.
        if (mViewList.size() > 1) {
            ll_point.setVisibility(View.VISIBLE);
        } else {
            ll_point.setVisibility(View.GONE);
        }

        for (int i = 0; i < mViewList.size(); i++) {
            ImageView pointView = new ImageView(this);
            LinearLayout.LayoutParams pointParam = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10));
            pointParam.setMargins(DensityUtil.dip2px(this, 10), 0, 0, 0);
            pointView.setLayoutParams(pointParam);
            pointView.setBackgroundResource(R.drawable.selector_mall_class_point);
            // Every dot starts disabled; the selector drawable shows the current page through the
            // enabled state, which VpChangeListener switches.
            pointView.setEnabled(false);

            ll_point.addView(pointView);
        }
    }

    /**
     * VP监听器
     */
    final class VpChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            int newPosition = position;
            // Only two dots change per page switch: the one remembered in previousEnabledPosition
            // and the newly selected one.
            ll_point.getChildAt(previousEnabledPosition).setEnabled(false);
            ll_point.getChildAt(newPosition).setEnabled(true);

            previousEnabledPosition = newPosition;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * 拆分集合
     *
     * @param <T>       泛型
     * @param list      要拆分的集合
     * @param blockSize 拆分因子
     */

    public static <T> List<List<T>> subList(List<T> list, int blockSize) {
        // Cuts list into consecutive blocks of blockSize, with the remainder as a shorter last
        // block. Example: 19 items with blockSize 8 give batchSize 2 and remain 3, which yields
        // ranges [0,8), [8,16) and [16,19). A list of 8 or fewer items, including an empty one, is
        // returned as a single block that is the list itself. A null list or a blockSize of 0 or
        // less gives an empty result. The blocks come from List.subList, so they are views backed
        // by the source list and are not copies.
        List<List<T>> lists = new ArrayList<List<T>>();
        if (list != null && blockSize > 0) {
            int listSize = list.size();
            if (listSize > blockSize) {
                int batchSize = listSize / blockSize;
                int remain = listSize % blockSize;
                for (int i = 0; i < batchSize; i++) {
                    int fromIndex = i * blockSize;
                    int toIndex = fromIndex + blockSize;
                    lists.add(list.subList(fromIndex, toIndex));
                }
                if (remain > 0) {
                    lists.add(list.subList(listSize - remain, listSize));
                }
            } else {
                lists.add(list);
            }
        }
        return lists;
    }

    /**
     * 接受请求返回值，显示数据
     */
    private class MyHandler extends Handler {
        /**
         * A weak reference means queued messages do not by themselves keep the activity from being
         * collected.
         */
        private final WeakReference<Activity> mActivity;

        public MyHandler(MallIndexActivity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            MallIndexActivity ac = (MallIndexActivity) mActivity.get();
            super.handleMessage(msg);

            if (mActivity != null) {
                // The codes come from MallApi: 100 error, 1 banners, 2 products, 3 categories, 5
                // no data.
                switch (msg.what) {
                    case 100:// 网络请求错误，请重试
                        ac.showToast("网络错误，请重试");
                        break;
                    case 1:// 轮播图
                        // New banners are appended to the list the carousel already holds, and the
                        // same list is also stored as the view's tag.
                        ac.imageList.addAll((List<Advertisement>) msg.obj);
                        ac.auto.setImgList(ac.imageList, true, "#FFFFFF", "#0094EE", true);
                        ac.auto.setTag(ac.imageList);
                        break;
                    case 2:// 商品信息列表
                        // Each product page is appended in arrival order, and the adapter, bound
                        // to this same list, is told to refresh. ListViewUtil.updateListViewHeight
                        // is then run on the list, which sits inside the scroll view.
                        ac.list.addAll((List<ProductLevel1>) msg.obj);
                        ac.adapter.notifyDataSetChanged();
                        ListViewUtil.updateListViewHeight(ac.listview);
                        break;
                    case 3:// 商品类别
                        // totle keeps every category received, but initCate is given only this
                        // reply's list.
                        ac.totle.addAll((List<Category>) msg.obj);
                        categories = (List<Category>) msg.obj;
                        ac.initCate(categories);
                        Log.i("categories", categories.size() + "");
                        break;
                    case 5:// 没有数据（第一页显示返回信息，其余页提示没有更多）
                        // page is already advanced before the request in onPullUpToRefresh, so
                        // page 1 means the first load. That load shows the server's own message,
                        // and later pages show a fixed "no more" hint. page is stepped back after
                        // an empty or failed reply, so the next pull asks for the same page again.
                        if (page == 1) {
                            ac.showToast(msg.obj.toString());
                        } else {
                            ac.showToast("没有更多了");
                        }
                        break;
                }
                // The page > 1 guard keeps page at its minimum of 1 when the first load fails or
                // returns nothing.
                if ((msg.what == 5 || msg.what == 100) && page > 1) {
                    page--;
                }
                // This runs for every message, including codes not matched above, so any reply
                // ends both the dialog and the pull indicator.
                ac.stopProgressDialog();
                ac.content_scrollview.onRefreshComplete();
            }
        }
    }

    /**
     * 上拉加载
     */
    final class OnScrollPullListener implements PullToRefreshBase.OnRefreshListener2<ScrollView> {

        /**
         * Left empty because initView sets the mode to pull-up only.
         */
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            if (NetworkUtil.isNetworkConnected(MallIndexActivity.this)) {
                // page is raised before the request so the request carries the new value. Example:
                // from page 1 the pull asks for page 2 with 8 items.
                page++;
                api.requestIndexProduct(page, pageNum);
            } else {
                MallIndexActivity.this.showToast("网络错误，请检查你的网络");
                // No request is sent, so MyHandler will not end the refresh; ending it here stops
                // the pull indicator. page is not raised on this path.
                content_scrollview.onRefreshComplete();
            }
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_record:
                // An empty or null stored user id is treated as logged out; TextUtils.isEmpty
                // covers both cases.
                String id = SharedPerferenceUtil.getUserInfo(MallIndexActivity.this).getId();
                if (TextUtils.isEmpty(id)) {
                    loginHintDialog();
                } else {
                    startActivity(new Intent(MallIndexActivity.this, ExchangeRecordActivity.class));
                }
                break;

        }

    }

    /**
     * Asks the user whether to log in now. The positive button opens LoginActivity with the extra
     * "from" set to 1 and request code 100, and the negative button only dismisses the dialog.
     */
    public void loginHintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("您还未登录，现在去登录吗？");
        builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MallIndexActivity.this, LoginActivity.class);
                intent.putExtra("from", 1);
                MallIndexActivity.this.startActivityForResult(intent, 100);
            }
        });
        builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
