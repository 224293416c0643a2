/*
 * Runs an order form for one mall product. It reads the product id, chosen attributes, count and
 * unit price from the launching Intent, then sends Volley POSTs whose callbacks fill the views:
 * pre-order balances and shipping options, product detail, and, on demand, the delivery list.
 * Quantity buttons, the tqb checkbox and the shipping wheel change the running total mPaid by
 * deltas instead of recomputing it, so mCurUse, isOver, mOverTag, mRemainTag and lastPostMoney
 * must stay in step with each change. On checkout the form is validated, putMap snapshots the
 * order fields, and the chosen payment path submits through MallApi, WeChatPayUtil or the balance
 * screen. MallApi replies come back through MyHandler, whose message codes route to payment,
 * toasts, password dialogs or a resubmit.
 */
package com.renrorio.tqw.ui.mall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.renrorio.tqw.R;
import com.renrorio.tqw.api.MallApi;
import com.renrorio.tqw.bean.DetailBean;
import com.renrorio.tqw.bean.PayBean;
import com.renrorio.tqw.observer.EventCenter;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.mall.bean.SimpleProperty;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.PayUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.wepay.WeChatPayUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.wheelview.adapter.BaseWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillinOederActivity extends StsActivity implements View.OnClickListener {
    private EditText et_contact, et_phone, et_address, et_conditions;
    private ImageView iv_product_icon, iv_add, iv_reduce;
    private Button btn_buy_now;
    private TextView tv_product_price, fillback, cash_remain, goodName, tv_tqb_limit, tv_count, tv_total_count,
            tv_paid, tv_xiaoji, tv_tq_remain, tv_dixian_money, char_address_num, char_comment_num, deliver_money, tv_deliver_method;
    private TextView tv_title;
    private LinearLayout layoutAttrs, layout_method;
    private LayoutInflater inflater;
    private CheckBox cb_dixan_or_not;
    /**
     * Order values that putMap copies into the request map. type starts at "2" and becomes "1"
     * while the tqb checkbox is checked. claim starts at "1" and is replaced by the chosen
     * shipping option's "type"; payment is set by the tapped pay row.
     */
    private String product_id, uid, gid, num, property, payment, type = "2", name, phone, address, claim = "1", express, postage,
            remark, tqb_limit, money, express_type, users_id, orderNo;
    private RequestQueue requestQueue;
    /**
     * Computed from the runtime class, so a subclass would log under its own simple name.
     */
    private String TAG = FillinOederActivity.this.getClass().getSimpleName();
    private int mCurrCount;//正在选择购买商品的数量
    /**
     * Unit price parsed from the "danjia" extra; every quantity step adds or removes a multiple of
     * it.
     */
    private double mDanjia;
    private ImageView iv_chioce;
    /**
     * Subtotal as count × unit price, with no postage and no tqb deduction.
     */
    private double mXiaoji;
    /**
     * Filled by deliverReQueset with "express=price=type=address" strings. Whether it is null
     * decides if tapping the method row loads options or opens the wheel.
     */
    private ArrayList<String> methods;
    /**
     * Last shipping fee computed by setDefaultPostMethod or by the wheel adapter while it binds
     * rows.
     */
    private int price;
    /**
     * Shipping options from the pre-order reply, one JSON string each, indexed by shipPos.
     */
    private List<String> shipList;
    /**
     * Format template; its single %s is filled with mCurUse.
     */
    private String mStr = "使用%s个淘企币兑换";
    /**
     * User's tqb balance, from the pre-order reply or handler message 6.
     */
    private int mTqbRemain;
    /**
     * Per-item tqb cap from the pre-order reply; each added item deducts at most this much.
     */
    private int mTqbLimit;
    /**
     * User's cash balance, shown in the pay dialog and compared with the amount due before a
     * balance payment.
     */
    private int mCurrCash;
    private Intent intent;
    private MallApi api;
    private DetailBean detailBean;
    /**
     * Stock count from the product detail reply. It stays 0 until that reply arrives, so until
     * then the quantity and buy buttons show the sold-out toast.
     */
    private int mCount;
    private AlertDialog alertDialog;
    private Intent balanceIntent;
    /**
     * Amount due, kept by adding and subtracting deltas. It includes postage and, when checked,
     * the tqb deduction.
     */
    private double mPaid;
    private PayBean payBean = new PayBean();
    /**
     * Count reached before the item at which the remaining tqb first dropped below one item's cap.
     * mRemainTag holds the tqb left at that point, and isOver says whether that threshold is set;
     * the reduce branch uses all three to undo addCount exactly.
     */
    private int mOverTag = 0;
    private int mRemainTag = 0;
    private Boolean isOver = false;
    /**
     * Index into shipList of the option last selected on the wheel; getPostMoney reads tier prices
     * from it.
     */
    private int shipPos = 0;
    /**
     * Postage for the current count and shipping option.
     */
    private int totalPostMoeny;
    private int mTagCount;
    /**
     * First-item fee for express_type "2"; mContinue is the fee for each further item.
     */
    protected int mFirst;
    private WheelView mWheelView;
    private Dialog wheelDialog;
    /**
     * Two decimals with no forced integer digit, so 12.5 shows as "12.50" and 0.5 as ".50".
     */
    private DecimalFormat df;
    /**
     * tqb deduction currently applied, read back from tv_dixian_money. The checkbox adds or
     * subtracts exactly this from mPaid.
     */
    private double mDuiHuan;
    private AlertDialog balance_dialog;
    private double lastChoice;
    /**
     * Postage already counted in mPaid. Each change adds (new − lastPostMoney) so postage is never
     * counted twice.
     */
    private int lastPostMoney;

    //钱包余额支付
    private void goBalancePay() {
        // Starts the balance screen only when the submit reply gave both an order number and an
        // amount. Request code 1 lets onActivityResult finish this screen when that screen returns
        // 1.
        if (!TextUtils.isEmpty(orderNo) && !TextUtils.isEmpty(money)) {
            balanceIntent.setClass(this, BalancePayActivity.class);
            startActivityForResult(balanceIntent, 1);
        }
    }

    /**
     * Reached from handler message 3.
     */
    public void Verify() {
        startActivity(new Intent(this, VerifyPasswordActivity.class));
    }

    //付款
    public void payProgerss(JSONObject payObj) {
        // Filled before branching so the Alipay path has the order number, amount and product
        // name. The name comes from detailBean, which only the product detail reply sets.
        setPayBean(payObj);
        // Payment "3" has no branch here; the WeChat path starts directly from onClick with the
        // order map.
        if (payment.equals("1")) {//1 余额支付 2 支付宝支付 3 微信
            orderNo = payObj.optString("orderNo");//订单编号
            money = payObj.optString("money");//订单金额
            Log.i("info", "FillinOederActivity********cashPay****RESULT********" + orderNo);
            Log.i("info", "FillinOederActivity********cashPay****RESULT********" + money);
            // A new Intent is built per payment so goBalancePay sees this order's extras.
            balanceIntent = new Intent();
            balanceIntent.putExtra("orderNo", orderNo);
            balanceIntent.putExtra("money", money);
            goBalancePay();
        }
        if (payment.equals("2")) {
            goAlipay();
        }
    }

    /**
     * Extra key carrying the user id to the recharge screen.
     */
    public static final String USERID = "userid";
    protected int mContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue must exist before the requests below are added. EventBus registration is
        // paired with the unregister in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_fillin_order);
        df = new DecimalFormat("#.00");
        initData();
        // findView must run before getData, because getData adds attribute chips to layoutAttrs
        // and doProgress writes to views. Both network requests are asynchronous; the progress
        // dialog is closed by the detail reply.
        findView();
        getData();
        doProgress();
        setListeners();
        startProgressDialog();
        preOrderReQueste();
        detialReQueste();
    }

    /**
     * Copies the submit reply's order number and amount into payBean with the product name, for
     * PayUtil.
     */
    public void setPayBean(JSONObject payObj) {
        String orderNo = payObj.optString("orderNo");
        String money = payObj.optString("money");
        payBean.setOrderNum(orderNo);
        payBean.setPrice(String.valueOf(money));
        payBean.setName(detailBean.getDATA().getName());
    }

    //    -------------------------------------支付宝支付-------------------------------------------------------//
    private void goAlipay() {
        Log.e("info", "====zhifubao ==payBean========" + payBean.toString());
        PayUtil payUtil = new PayUtil(this, payBean);
        // Starts Alipay against the product-purchase URL resource; success ends this screen with
        // result 1, the same code the balance path returns.
        payUtil.zhiFuBaoPayWithUrl(R.string.url_our_buy_alipay1); //支付宝商品支付
        payUtil.setPayListener(new PayUtil.PaySuccessListener() {
            @Override
            public void success() {
                setResult(1);
                finish();
            }
        });
    }

    private void initData() {
        // The handler holds this activity weakly, and MallApi reports its results through it.
        api = new MallApi(this, new MyHandler(this));
    }

    @Override
    protected void onResume() {//判断网络状态
        super.onResume();
        // Re-checked on every resume, so returning from settings with a connection closes the
        // network dialog.
        netWorkState();
    }

    private void netWorkState() {
        boolean networkConnected = NetworkUtil.isNetworkConnected(this);
        if (!networkConnected) {
            showPoolNetworkDialog();
        } else {
            // alertDialog is shared with the pay-method dialog, so this dismisses whichever one
            // was shown last.
            if (alertDialog != null) alertDialog.dismiss();
        }
    }

    /**
     * Binds the layout views. Only the back label gets its click listener here; the rest are wired
     * in setListeners and the dialogs.
     */
    public void findView() {
        /**
         * 收货信息
         */
        et_contact = (EditText) findViewById(R.id.et_contact);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        /**
         * 商品信息
         */
        iv_product_icon = (ImageView) findViewById(R.id.iv_product_icon);
        tv_product_price = (TextView) findViewById(R.id.tv_product_price);
        /**
         * 回退键
         */
        fillback = (TextView) findViewById(R.id.tv_back);
        fillback.setOnClickListener(this);
        /**
         * 添加商品数量
         */
        iv_add = (ImageView) findViewById(R.id.iv_add);
        tv_count = (TextView) findViewById(R.id.tv_count);
        iv_reduce = (ImageView) findViewById(R.id.iv_reduce);
        tv_total_count = (TextView) findViewById(R.id.tv_total_count);//结算总数量
        goodName = (TextView) findViewById(R.id.goodName);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("订单填写");
        /**
         * 商品动态属性
         */
        layoutAttrs = (LinearLayout) findViewById(R.id.attrs);
        tv_tqb_limit = (TextView) findViewById(R.id.tqb_limit);
        tv_xiaoji = (TextView) findViewById(R.id.xiao_ji);
        /*
        * 使用淘企币
        * */
        tv_tq_remain = (TextView) findViewById(R.id.tv_tq_remain);
        cb_dixan_or_not = (CheckBox) findViewById(R.id.cb_dixan_or_not);
        tv_dixian_money = (TextView) findViewById(R.id.tv_dixian_money);
        /**
         * 结算
         */
        btn_buy_now = (Button) findViewById(R.id.btn_buy_now);
        tv_paid = (TextView) findViewById(R.id.tv_paid);
        /*
        * 配送方式，留言字数评论
        * */
        iv_chioce = (ImageView) findViewById(R.id.iv_chioce);
        char_address_num = (TextView) findViewById(R.id.char_address_num);
        char_comment_num = (TextView) findViewById(R.id.char_comment_num);
        et_conditions = (EditText) findViewById(R.id.et_conditions);
        /*
        * 配送方式
        * */
        tv_deliver_method = (TextView) findViewById(R.id.tv_deliver_method);
        deliver_money = (TextView) findViewById(R.id.deliver_money);
        layout_method = (LinearLayout) findViewById(R.id.layout_method);

    }

    public void getData() {
        // Both product_id and gid come from the same extra. uid comes from stored user info, not
        // from the Intent.
        Intent intent = getIntent();
        if (intent != null) {
            uid = SharedPerferenceUtil.getUserInfo(this).getId();
            product_id = intent.getStringExtra("product_id");
            gid = intent.getStringExtra("product_id");
            /**
             *动态增加属性
             */
            List<SimpleProperty> simpleProperty = new ArrayList<SimpleProperty>();
            simpleProperty.clear();
            // addAll needs a non-null list, so the launching Intent must carry the "property"
            // extra.
            List<SimpleProperty> smList = (List<SimpleProperty>) intent.getSerializableExtra("property");
            simpleProperty.addAll(smList);
            if (simpleProperty != null) {
                Log.e(TAG, "属性值===========" + simpleProperty.toString());
                Log.e(TAG, "属性值======simpleProperty.size()=====" + simpleProperty.size());
                JSONArray jsonProer = new JSONArray();
                for (int i = 0; i < simpleProperty.size(); i++) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("id", simpleProperty.get(i).getId());
                        obj.put("title", simpleProperty.get(i).getTitle());
                        obj.put("value", simpleProperty.get(i).getValues());
                        jsonProer.put(obj);
                        // Rebuilt on each pass, so after the loop property holds the whole array
                        // of {id, title, value}.
                        property = jsonProer.toString();
                        Log.i("info", "555555555555555555555" + property);
                        String value = simpleProperty.get(i).getValues();
                        // One chip per attribute, showing its value.
                        addAttrsView(value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // count defaults to 0. "danjia" must be a numeric string, or Double.valueOf throws.
            mCurrCount = intent.getIntExtra("count", 0);
            mDanjia = Double.valueOf((intent.getStringExtra("danjia")));
            mXiaoji = mDanjia;
            // Starts at 0 because the pre-order reply replays addCount for the initial count and
            // builds mPaid from there.
            mPaid = 0;
        }
    }

    private void addAttrsView(String values) {
        TextView textView = new TextView(this);
        textView.setText(values);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.drawable.shape_fill_in_size_color);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not dp.
        layoutParams.setMargins(5, 5, 5, 5);
        textView.setLayoutParams(layoutParams);
        layoutAttrs.addView(textView);
    }

    /**
     * Shows the count and price before any reply arrives. For example, a count of 2 at 9.9 shows
     * "￥19.80". With count 0, tv_count keeps its layout text.
     */
    public void doProgress() {
        /*
        * 显示初始数量和金额
        * */
        if (mCurrCount != 0) {
            tv_count.setText(mCurrCount + "");
        }
        tv_xiaoji.setText("￥" + df.format(mCurrCount * mDanjia));
        tv_paid.setText(df.format(mCurrCount * mDanjia) + "");
        tv_total_count.setText(mCurrCount + "");
    }

    private void setListeners() {
        iv_add.setOnClickListener(this);
        iv_reduce.setOnClickListener(this);
        btn_buy_now.setOnClickListener(this);
        iv_chioce.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        layout_method.setOnClickListener(this);
        /*
        * 是否使用淘企币
        * */
        cb_dixan_or_not.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                mIsChecked = b;
                if (b) {
                    type = "1";
                    //使用淘企币
                    mPaid -= mDuiHuan;
                } else {//不使用淘企币
                    type = "2";
                    mPaid += mDuiHuan;
                }
                tv_paid.setText(df.format(mPaid) + "");
            }
        });
        /*
        * 地址栏输入自定义监听器
        * */
        et_address.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            // Character cap shared by the address watcher's checks.
            private int limt = 200;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;// 将即将改变之前的值复制给temp
                System.out.println("s=" + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the live character counter after each edit.
                int number = s.length();
                char_address_num.setText("" + number);// 设置文字
                selectionStart = et_address.getSelectionStart();
                selectionEnd = et_address.getSelectionEnd();
                // 超出字数上限时删掉刚输入的字符
                if (temp.length() > limt) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_address.setText(s);
                    et_address.setSelection(tempSelection);
                }
            }
        });
        /*
        * 备注栏输入自定义监听器
        * */
        et_conditions.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            private int limt = 200;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;// 将即将改变之前的值复制给temp
                System.out.println("s=" + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = s.length();
                char_comment_num.setText("" + number);// 设置文字
                selectionStart = et_conditions.getSelectionStart();
                selectionEnd = et_conditions.getSelectionEnd();
                // 超出字数上限时删掉刚输入的字符
                if (temp.length() > limt) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    et_conditions.setText(s);
                    et_conditions.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * Adds one item and its share of the tqb deduction. Example: remain 25, cap 10, unit price 30,
     * checked. Adds 1 and 2 each cost 20 (mCurUse goes 10, then 20). Add 3 records mOverTag=2 and
     * mRemainTag=5, costs 25, and mCurUse becomes 25. Add 4 costs the full 30.
     */
    private void addCount() {
        Log.e("FUCK", "=====mOverTag1=============" + mOverTag + "============mRemainTag=======" + mRemainTag);
        Log.e("FUCK", "=====mTqbRemain=============" + mTqbRemain + "============mCurUse=======" + mCurUse + "============mTqbLimit=======" + mTqbLimit);
        // Records the threshold only once, the first time the tqb left cannot cover a full cap.
        if ((mTqbRemain - mCurUse) < mTqbLimit && !isOver) {
            mRemainTag = mTqbRemain - mCurUse;
            mOverTag = mCurrCount;
            isOver = true;
            Log.e("FUCK", "=====mOverTag2=============" + mOverTag + "============mRemainTag=======" + mRemainTag);
        }
        mCurrCount++;
        // Three cases for the new item: tqb used up, so full price; partial tqb left, so price
        // minus what is left; otherwise price minus the cap.
        if (mIsChecked) {//表示进行了使用淘企币
            if (mCurUse >= mTqbRemain) {
                mPaid += mDanjia;
            } else if ((mTqbRemain - mCurUse) < mTqbLimit) {
                mPaid += (mDanjia - (mTqbRemain - mCurUse));//余额不足淘企币兑换
            } else {
                mPaid += (mDanjia - mTqbLimit);
            }
        } else {
            mPaid += mDanjia;
        }
        Log.e("FUCK", "=====paid1=============" + mPaid + "============mRemainTag=======" + mDanjia);
        // Postage can depend on count, so the delta is applied after the item price.
        getPostMoney();
        tv_count.setText(mCurrCount + "");
        mXiaoji = mCurrCount * mDanjia;
        tv_paid.setText(df.format(mPaid) + "");
        tv_xiaoji.setText(df.format(mXiaoji) + "");
        tv_total_count.setText(mCurrCount + "");
        /*
        * 使用淘企币
        * */
        Log.i("info", "=====mTqbRemain=====" + mTqbRemain);
        // mCurUse grows by the cap until the next step would reach the balance, then is clamped to
        // the whole balance.
        if (mCurUse + mTqbLimit < mTqbRemain) {
            mCurUse += mTqbLimit;
            tv_tqb_limit.setText(String.format(mStr, mCurUse));
            tv_dixian_money.setText(mCurUse + "");
            tv_tq_remain.setText((mTqbRemain - mCurUse) + "");
            mTagCount = mCurrCount;
        } else {
            mCurUse = mTqbRemain;
            tv_tqb_limit.setText(String.format(mStr, mCurUse));
            tv_dixian_money.setText(mCurUse + "");
            tv_tq_remain.setText((mTqbRemain - mCurUse) + "");
        }
        // Taken from the label so the checkbox toggles exactly the shown deduction.
        mDuiHuan = Double.valueOf((tv_dixian_money.getText().toString()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_reduce://****减法
                Log.e("FUCK", "=====mCurUse=============" + mCurUse + "============mPaid=======" + mPaid);
                // mCount is 0 until the detail reply arrives, so reducing is blocked until stock
                // is known.
                if (mCount <= 0) {
                    Toast.makeText(this, "抱歉，该商品卖完啦，暂无法购买", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The count never drops below 1.
                if (mCurrCount != 1) {
                    mCurrCount--;
                    tv_count.setText(mCurrCount + "");
                    tv_total_count.setText(mCurrCount + "");
                    // Reverses addCount's price step. Above mOverTag the item was full price; at
                    // mOverTag it used the partial remainder; below it the threshold is cleared
                    // and the item used a full cap.
                    if (mIsChecked) {
                        if (isOver) {
                            if (mCurrCount > mOverTag) {
                                mPaid -= mDanjia;
                            } else if (mCurrCount == mOverTag) {
                                mPaid -= (mDanjia - mRemainTag);
                            } else {
                                isOver = false;
                                mPaid -= (mDanjia - mTqbLimit);
                            }
                        } else {
                            mPaid -= (mDanjia - mTqbLimit);
                        }
                    } else {
                        mPaid -= mDanjia;
                    }

                    getPostMoney();
                    tv_paid.setText(df.format(mPaid) + "");
                    mXiaoji = mCurrCount * mDanjia;
                    tv_xiaoji.setText(df.format(mXiaoji) + "");
                    Log.e("FUCK", "==isOver===" + isOver);
                    // Reverses the mCurUse step the same way. Continuing the addCount example from
                    // 4 items: at 3 mCurUse is 25, at 2 it is 25−5=20, at 1 it is 10.
                    if (isOver) {
                        Log.e("FUCK", "=====mOverTag=============4===" + mOverTag + "============mCurrCount=======" + mCurrCount);
                        if (mCurrCount > mOverTag) {
                            Log.e("FUCK", "=====mOverTag=============3===" + mOverTag + "============mPaid=======" + mPaid);
                            Log.e("FUCK", "=====mCurUse=============1===" + mCurUse + "============mPaid=======" + mPaid);
                            mCurUse = mTqbRemain;
                        } else if (mCurrCount == mOverTag) {
                            Log.e("FUCK", "=====mCurUse=============2===" + mCurUse + "============mPaid=======" + mPaid);
                            mCurUse = (mTqbRemain - mRemainTag);
                        } else {
                            Log.e("FUCK", "=====mCurUse=============3===" + mCurUse + "============mPaid=======" + mPaid);
                            mCurUse = mCurUse - mTqbLimit;
                        }
                    } else {
                        mCurUse = mCurUse - mTqbLimit;
                    }
                    tv_tqb_limit.setText(String.format(mStr, mCurUse));
                    // Written as a double string such as "20.0", which still parses into mDuiHuan
                    // below.
                    tv_dixian_money.setText(Double.valueOf(mCurUse) + "");
                    tv_tq_remain.setText((mTqbRemain - mCurUse) + "");
                    mDuiHuan = Double.valueOf((tv_dixian_money.getText().toString()));
                }
                break;
            case R.id.iv_add:
                if (mCount <= 0) {
                    Toast.makeText(this, "抱歉，该商品卖完啦，暂无法购买", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The count stays below stock and may reach at most 100, since 99 is the last
                // count allowed before the increment.
                if (mCurrCount < mCount && mCurrCount <= 99) {
                    addCount();
                    Log.e("FUCK", "=====mCurUse=============" + mCurUse + "============mPaid=======" + mPaid);
                }
                break;
            case R.id.layout_method:
                // The first tap only sets methods and starts the delivery request; a later tap
                // opens the wheel.
                if (methods == null) {
                    deliverReQueset();
                } else {
                    showWheelView();
                }
                break;
            case R.id.iv_chioce:
                // This entry checks shipList instead. shipList comes from the pre-order reply,
                // while showWheelView itself requires methods to be set.
                if (shipList == null) {
                    deliverReQueset();
                } else {
                    showWheelView();
                }
                break;
            case R.id.btn_buy_now://****结算支付
                // Validation runs first and copies the form into fields that putMap reads.
                if (isPreOK()) {
                    if (mCount <= 0) {
                        Toast.makeText(this, "抱歉，该商品卖完啦，暂无法购买", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    showPayMethodDialog();
                }
                break;
            case R.id.weixin_pay:
                // WeChat pays straight from the order map without the MallApi submit used by the
                // other two methods.
                payment = "3";
                putMap();
                WeChatPayUtil instance = new WeChatPayUtil(FillinOederActivity.this);
                instance.pay_weixin(mMap);
                alertDialog.dismiss();
                break;
            case R.id.alipay:
                // Submits through MallApi. A successful reply arrives as handler message 0, and
                // payProgerss then takes the Alipay branch.
                payment = "2";
                putMap();
                startProgressDialog();
                api.orderSubmitReQueste(mMap);
                alertDialog.dismiss();
                break;
            case R.id.pocket_balance:
                payment = "1";
                putMap();
                String cash_remain = this.cash_remain.getText().toString();
                // Both amounts are truncated to whole numbers before comparing. For example, a
                // balance of 50 and a due amount of "50.80" compare as 50 < 50, which is false, so
                // the payment proceeds.
                int remain = Double.valueOf(cash_remain).intValue();
                String totalPaid = tv_paid.getText().toString();
                int total = Double.valueOf(totalPaid).intValue();
                if (remain < total) {
                    balance_dialog = new AlertDialog.Builder(this).setTitle("您的余额已不足，是否充值？").setNegativeButton("暂不，更换其他支付方式", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            balance_dialog.dismiss();
                        }
                    }).setPositiveButton("前往充值", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            intent = new Intent(FillinOederActivity.this, ReChargerActivity.class);
                            intent.putExtra(USERID, uid);
                            // Request code 2. A recharge screen result of 123 or 321 reloads the
                            // balances in onActivityResult.
                            startActivityForResult(intent, 2);
                        }
                    }).create();
                    balance_dialog.show();
                } else {
                    startProgressDialog();
                    // Checks whether a payment password is set; MallApi reports the outcome
                    // through MyHandler.
                    api.judgeIsSetPwd(uid);
                }
                alertDialog.dismiss();
                break;
            case R.id.iv_cancle:
                wheelDialog.dismiss();
                break;
            case R.id.btn_reload:
                netWorkState();
                break;
        }
    }

    /**
     * express_type "1" uses the tiers of the selected option. "2" is first plus continue per
     * further item, e.g. first 8, continue 2 and 3 items give 8+2×2=12. Anything else, including
     * pickup "3" or no option yet, is 0.
     */
    private void getPostMoney() {
        if ("1".equals(express_type)) {
            String shipStr = shipList.get(shipPos);
            totalPostMoeny = getPostFee(shipStr, mCurrCount);
        } else if ("2".equals(express_type)) {
            totalPostMoeny = mFirst + (mCurrCount - 1) * mContinue;
        } else {
            totalPostMoeny = 0;
        }
        // A 0 fee leaves the label alone, so a pickup address shown there stays.
        if (totalPostMoeny != 0) {
            deliver_money.setText(totalPostMoeny + "元");
        }
        // Only the change in postage goes into mPaid.
        mPaid += (totalPostMoeny - lastPostMoney);
        lastPostMoney = totalPostMoeny;
        postage = totalPostMoeny + "";
    }

    /**
     * Returns the fee of the tier whose inclusive begin..end holds curCount. With tiers 1..3→10
     * and 4..10→15, a count of 4 gives 15. A later matching tier overrides an earlier one, and no
     * match or bad JSON gives 0.
     */
    private int getPostFee(String shipStr, int curCount) {
        int fee = 0;
        JSONArray priceArr;
        try {
            priceArr = new JSONObject(shipStr).optJSONArray("price");
            if (priceArr != null) {
                for (int i = 0; i < priceArr.length(); i++) {
                    JSONObject obj = priceArr.optJSONObject(i);
                    int begin = obj.optInt("begin");
                    int end = obj.optInt("end");
                    if (begin <= curCount && curCount <= end) {
                        fee = obj.optInt("fee");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "======fee=========fee===========" + fee);
        return fee;
    }

    /**
     * Built by putMap and reused by handler message 4 to resubmit the same order.
     */
    private HashMap<String, String> mMap;
    private boolean mIsChecked;
    /**
     * tqb applied over all items so far, capped at mTqbRemain.
     */
    private int mCurUse;

    /**
     * Snapshots the fields at call time. num, name, phone, address and remark are set by isPreOK,
     * so this must follow a successful isPreOK. express, claim and postage come from the shipping
     * choice.
     */
    private void putMap() {
        mMap = new HashMap<>();
        mMap.put("uid", uid);//用户ID
        mMap.put("gid", gid);//商品ID
        mMap.put("num", num);//数量
        mMap.put("property", property);//商品属性
        mMap.put("payment", payment);//支付方式
        mMap.put("type", type);//是否使用淘企币
        mMap.put("name", name);//购买人姓名
        mMap.put("phone", phone);//电话
        mMap.put("address", address);//收货地址
        mMap.put("claim", claim);//发货要求
        mMap.put("express", express);//发货方式
        mMap.put("postage", postage);//加的运费
        mMap.put("remark", remark);//备注
        mMap.put("tqb_limit", tqb_limit);//兑换淘企币金额
        mMap.put("pid", users_id);//商家的用户ID
    }

    /**
     * Copies the form into fields, then stops at the first failing check in order (name, phone
     * present, phone format, address) and shows its toast.
     */
    private boolean isPreOK() {//验证填写订单信息
        boolean valid = false;
        phone = et_phone.getText().toString();
        name = et_contact.getText().toString();
        address = et_address.getText().toString();
        num = tv_total_count.getText().toString();
        remark = et_conditions.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("收货人姓名不能为空");
        } else if (TextUtils.isEmpty(phone)) {
            showToast("手机号码不能为空");
        } else if (!isPhone(phone)) {
            showToast("电话号码不合法");
        } else if (TextUtils.isEmpty(address)) {
            showToast("收货地址不能为空");
        } else valid = true;

        return valid;
    }

    private boolean isPhone(String str) {   //匹配手机号码是否合法
        // For example, "13812345678" matches, while a 12-digit number or one starting "12" does
        // not.
        String regExp = "[1][34578]\\d{9}";      // "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }


    /**
     * Opens a bottom dialog half the screen tall, with a wheel over shipList. Selecting a row
     * switches the shipping option and reprices postage for the current count.
     */
    private void showWheelView() {
        /*
        * wheelView配送方式选择
        * */
        if (methods != null) {
            inflater = LayoutInflater.from(this);
            final View view = inflater.inflate(R.layout.dialog_select_deliver_method, null);
            wheelDialog = new Dialog(FillinOederActivity.this, R.style.Dialog_Fullscreen);
            wheelDialog.setContentView(view);
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = wheelDialog.getWindow().getAttributes();
            p.height = (int) (d.getHeight() * 0.5);
            p.width = d.getWidth();
            p.gravity = Gravity.BOTTOM;
            wheelDialog.getWindow().setAttributes(p);
            mWheelView = (WheelView) view.findViewById(R.id.wheelview);
            mWheelView.setWheelData(shipList);
            mWheelView.setSkin(WheelView.Skin.Holo);
            mWheelView.setWheelClickable(false);
            mWheelView.setLoop(false);
            WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
            style.holoBorderColor = Color.rgb(153, 153, 153);
            style.selectedTextSize = 16;
            style.selectedTextZoom = 0.8f;
            style.selectedTextColor = Color.BLACK;
            mWheelView.setStyle(style);
            mWheelView.setWheelAdapter(new BaseWheelAdapter<String>() {

                @Override
                protected View bindView(int position, View convertView, ViewGroup parent) {
                    //position 是条目在 shipList 中的索引
                    View itemView = LayoutInflater.from(FillinOederActivity.this).inflate(R.layout.item_deliver, null);
                    TextView shanmen = (TextView) itemView.findViewById(R.id.shang_men);
                    TextView method_name = (TextView) itemView.findViewById(R.id.method_name);
                    TextView method_money = (TextView) itemView.findViewById(R.id.method_money);
                    TextView address = (TextView) itemView.findViewById(R.id.address);
                    String shipStr = shipList.get(position);
                    try {
                        JSONObject shipObj = new JSONObject(shipStr);
                        String addr = shipObj.optString("address");
                        Log.e(TAG, "=====setWheelAdapter==" + addr);
                        if (!TextUtils.isEmpty(addr)) {
                            shanmen.setText("上门自取 免费");
                            address.setText("地点:" + addr);
                        } else {
                            String express = shipObj.optString("express");
                            String express_type = shipObj.optString("express_type");
                            if ("1".equals(express_type)) {//阶梯配送
                                price = getPostFee(shipStr, mCurrCount);
                            }
                            if ("2".equals(express_type)) {//首重继重式
                                int first = shipObj.optInt("first");
                                int next = shipObj.optInt("continue");
                                price = first + (mCurrCount - 1) * next;
                            }
                            method_name.setText(express + " ");
                            method_money.setText(price + " 元");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return itemView;
                }
            });
            mWheelView.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener<String>() {
                @Override
                public void onItemClick(int position, String shipStr) {
                    Log.e(TAG, "=====onItemClick==shipStr==" + shipStr);
                }
            });
            mWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener<String>() {

                @Override
                public void onItemSelected(int position, String shipStr) {
                    // Stores the position for getPostMoney, recomputes postage and applies only
                    // the delta to mPaid. A pickup option sets express_type "3" so later quantity
                    // changes keep postage at 0.
                    if (!TextUtils.isEmpty(shipStr)) {
                        shipPos = position;
                        Log.e(TAG, "====onItemSelected==shipStr==" + shipStr);
                        try {
                            JSONObject shipObj = new JSONObject(shipStr);
                            String addr = shipObj.optString("address");
                            if (!TextUtils.isEmpty(addr)) {
                                express_type = "3";
                                totalPostMoeny = 0;//免费送货
                                deliver_money.setText(addr);
                            } else {
                                express_type = shipObj.optString("express_type");
                                if ("1".equals(express_type)) {//阶梯配送
                                    totalPostMoeny = getPostFee(shipStr, mCurrCount);
                                    deliver_money.setText(totalPostMoeny + "元");
                                } else if ("2".equals(express_type)) {//首重继重式
                                    mFirst = shipObj.optInt("first");
                                    mContinue = shipObj.optInt("continue");
                                    totalPostMoeny = mFirst + (mCurrCount - 1) * mContinue;
                                    deliver_money.setText(totalPostMoeny + "元");
                                } else {
                                    totalPostMoeny = 0;
                                }
                            }
                            String ex = shipObj.optString("express");
                            tv_deliver_method.setText(ex);
                            mPaid += (totalPostMoeny - lastPostMoney);
                            tv_paid.setText(df.format(mPaid) + "");
                            lastPostMoney = totalPostMoeny;
                            // The option's "type", "express" and fee become the claim, express and
                            // postage values sent with the order.
                            claim = shipObj.optString("type");
                            express = shipObj.optString("express");
                            postage = String.valueOf(totalPostMoeny);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            view.findViewById(R.id.btn_ensure).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    wheelDialog.dismiss();
                }
            });
            // Routed to onClick, where the iv_cancle case dismisses the wheel.
            view.findViewById(R.id.iv_cancle).setOnClickListener(this);
            wheelDialog.show();
        }
    }

    //    --------------------------------网络异常提示对话框------------------------------------------//
    private AlertDialog initDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(true);
        return dialogBuilder.create();
    }

    private void showPoolNetworkDialog() {
        // Replaces the shared alertDialog reference; the reload button calls netWorkState again.
        alertDialog = initDialog();
        inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.info_pool_network, null);
        alertDialog.setView(view);
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //设置宽，高
        params.width = getResources().getDisplayMetrics().widthPixels;
        // Height is fixed at 300 pixels.
        params.height = 300;
        params.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(params);
        view.findViewById(R.id.btn_reload).setOnClickListener(this);
        alertDialog.show();
    }


    /*
    * 支付方式选择对话框
    * */
    private void showPayMethodDialog() {
        alertDialog = initDialog();
        inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_pay_method, null);
        alertDialog.setView(view);
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //设置宽，高
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = 300;
        params.gravity = Gravity.CENTER;
        alertDialog.getWindow().setAttributes(params);
        LinearLayout linear_balance = (LinearLayout) view.findViewById(R.id.pocket_balance);
        cash_remain = (TextView) linear_balance.findViewById(R.id.cash_remain);
        cash_remain.setText(mCurrCash + "");
        linear_balance.setOnClickListener(this);
        view.findViewById(R.id.weixin_pay).setOnClickListener(this);
        view.findViewById(R.id.alipay).setOnClickListener(this);
        alertDialog.show();
    }

    private void deliverReQueset() {//配送方式
        String url = getString(R.string.url_deliver);
        // methods is set before the reply, so a later tap opens the wheel even if this request is
        // still pending or failed.
        methods = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e(TAG, "==配送方式====" + s);
                if (!TextUtils.isEmpty(s)) {
                    JSONArray data;
                    try {
                        data = new JSONObject(s).getJSONArray("DATA");
                        for (int i = 0; i < data.length(); i++) {
                            String express = data.getJSONObject(i).getString("express");//快递模式
                            String price = data.getJSONObject(i).getString("price");//快递模式每个对应的费用
                            String type = data.getJSONObject(i).getString("type");
                            String address = data.getJSONObject(i).optString("address");
                            //设置默认的快递模式和对应的费用
                            //默认只显示第一个快递费用
                            if (i == 0 && !TextUtils.isEmpty(express) && !TextUtils.isEmpty(price)) {
                                tv_deliver_method.setText(express + " ");
                                deliver_money.setText(price + "元");
                                // The first delivery option's price replaces the postage in mPaid
                                // through lastPostMoney. price must be an integer string or
                                // Integer.valueOf throws.
                                lastChoice = Integer.valueOf(price);
                                // lastChoice holds the first option's fee; the difference from
                                // lastPostMoney keeps postage counted once.
                                mPaid += lastChoice - lastPostMoney;
                                lastPostMoney = Integer.valueOf(price);
                                tv_paid.setText(df.format(mPaid) + "");
                                claim = type;
                                FillinOederActivity.this.express = express;
                                postage = price;
                            }
                            // Each option is stored as a "="-joined string.
                            methods.add(express + "=" + price + "=" + type + "=" + address);//添加到集合中
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("product_id", product_id);
                Log.e(TAG, "==product_id===" + product_id);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Loads balances, the per-item tqb cap and shipping options. It then rebuilds the tqb
     * bookkeeping and mPaid by replaying the initial count.
     */
    private void preOrderReQueste() {//获取预下单信息
        String url = getString(R.string.url_preOrder);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.i("info", "====onResponse=========" + result);
                JSONObject goodsDetail;
                try {
                    goodsDetail = new JSONObject(result);
                    if (goodsDetail.optInt("RESULT") == 0) {
                        JSONObject data = goodsDetail.optJSONObject("DATA");
                        /*
                         * 1.cash为用户当前余额
                         * 2.tqb为用户可使用淘企币余额
                         * 3.tqb_limit为当前商品使用淘企币上限
                         *
                         * */
                        mCurrCash = data.optInt("cash");
                        mTqbRemain = data.optInt("tqb");
                        mTqbLimit = data.optInt("tqb_limit");
                        tqb_limit = String.valueOf(mTqbLimit);
                        // Finds the first item count within the current count whose total caps
                        // reach the balance. For example, cap 10, balance 25 and count 3 give 3.
                        int sum = mTqbLimit;
                        int i = 1;
                        for (; i <= mCurrCount; i++) {
                            if (sum >= mTqbRemain) {
                                mTagCount = i;
                                break;
                            }
                            sum += mTqbLimit;
                        }
                        Log.e("FUCK", "=======mTagCount===" + mTagCount);
                        int count = mCurrCount;
                        // Starting from 0 and calling addCount count times rebuilds mCurUse, the
                        // threshold fields and mPaid exactly as if the user had tapped add.
                        mCurrCount = 0;
                        for (int k = 0; k < count; k++) {
                            addCount();
                        }
                        tv_tqb_limit.setText(String.format(mStr, mCurUse));
                        tv_dixian_money.setText(mCurUse + "");
                        tv_tq_remain.setText((mTqbRemain - mCurUse) + "");
                        //初始化数据
                        JSONArray shipArray = data.optJSONArray("shipping");
                        shipList = new ArrayList<String>();
                        for (int j = 0; j < shipArray.length(); j++) {
                            //初始化默认选择项
                            if (j == 0) {
                                setDefaultPostMethod(shipArray, j);
                            }
                            //存放配送信息
                            shipList.add(shipArray.optJSONObject(j).toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map;
                map = new HashMap<>();
                map.put("product_id", product_id);
                map.put("uid", uid);
                return map;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Applies one shipping option as the current choice: a pickup costs 0 and shows its address,
     * tiered or first-plus-continue options are priced for the current count. It then adds the fee
     * to mPaid and records it in lastPostMoney.
     */
    protected void setDefaultPostMethod(JSONArray shipArray, int i) {
        JSONObject shipObj = shipArray.optJSONObject(i);
        String addr = shipObj.optString("address");
        shipObj.optString("");
        if (!TextUtils.isEmpty(addr)) {
            deliver_money.setText(addr);
            price = 0;
        } else {
            express_type = shipObj.optString("express_type");
            if ("1".equals(express_type)) {//阶梯配送
                price = getPostFee(shipObj.toString(), mCurrCount);
                Log.e(TAG, "setDefaultPostMethod===fee=========" + price);
            } else if ("2".equals(express_type)) {//首重继重式
                mFirst = shipObj.optInt("first");
                mContinue = shipObj.optInt("continue");
                price = mFirst + (mCurrCount - 1) * mContinue;
            } else {
                price = 0;
            }
            deliver_money.setText(price + " 元");
        }
        String express = shipObj.optString("express");
        String type = shipObj.optString("type");
        tv_deliver_method.setText(express);
        lastPostMoney = price;
        // Adds the whole fee rather than a delta, relying on no postage having been counted before
        // the default is set.
        mPaid += lastPostMoney;
        claim = type;
        postage = String.valueOf(price);
        tv_paid.setText(df.format(mPaid) + "");
        this.express = express;
    }


    /**
     * Fetches product details with Gson. It fills the icon, name and price, keeps the seller id
     * that putMap sends as "pid", and sets the stock count mCount, whose "count" must be an
     * integer string.
     */
    private void detialReQueste() {
        String url = getString(R.string.url_mall_product_detail);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                stopProgressDialog();
                Gson gson = new Gson();
                detailBean = gson.fromJson(s, DetailBean.class);
                ImageLoader imageLoader = ImageLoader.getInstance();
                DetailBean.DATABean data = detailBean.getDATA();
                String picUrl = data.getHeadpic();
                imageLoader.displayImage(picUrl, iv_product_icon);
                goodName.setText(data.getName());
                tv_product_price.setText("¥" + data.getPricex() + "元");
                users_id = data.getUsers_id();
                mCount = Integer.valueOf(detailBean.getDATA().getCount());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "===========preOrderReQueste====volleyError======" + volleyError.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("product_id", product_id);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Shown on handler message 2; the negative button only closes it.
     */
    private void showPsdLockedDialog() {
        new AlertDialog.Builder(this).setMessage("你的密码已经被锁定").setPositiveButton("找回密码", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                FillinOederActivity.this.startActivity(new Intent(FillinOederActivity.this, FindPasswordActivity.class));
            }
        }).setNegativeButton("更换支付方式", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("info", "----requestCode------" + requestCode);
        Log.i("info", "----resultCode------" + resultCode);
        // Request 1 is the balance payment; its success result 1 is passed up and this screen
        // closes.
        if (requestCode == 1 && resultCode == 1) {
            setResult(1);
            FillinOederActivity.this.finish();
        }
        // After recharging, either result code starts a fresh pre-order load through MallApi.
        if (requestCode == 2 && resultCode == 123) {
            startProgressDialog();
            api.preOrderReQueste(product_id);
        }
        if (requestCode == 2 && resultCode == 321) {
            startProgressDialog();
            api.preOrderReQueste(product_id);
        }
    }

    /**
     * Receives MallApi results on the main thread. 0 starts payment, 1 and 5 show the message, 2
     * shows the locked-password dialog, 3 opens verification, 4 resubmits mMap, and 6 stores the
     * new cash and tqb balances. The progress dialog is closed after each message.
     */
    private class MyHandler extends Handler {
        private final WeakReference<Activity> mActivity;
        private JSONObject payObj;

        public MyHandler(FillinOederActivity fillinOederActivity) {
            mActivity = new WeakReference(fillinOederActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference avoids holding the activity alive for queued messages.
            FillinOederActivity ac = (FillinOederActivity) mActivity.get();
            super.handleMessage(msg);
            if (mActivity != null) {
                switch (msg.what) {
                    case 0:
                        payObj = (JSONObject) msg.obj;
                        ac.payProgerss(payObj);
                        break;
                    case 1:
                        ac.showToast(msg.obj.toString());
                        break;
                    case 2:
                        ac.showPsdLockedDialog();//密码已被锁定，找回密码
                        break;
                    case 3:
                        ac.Verify();
                        break;
                    case 4:
                        ac.startProgressDialog();
                        ac.api.orderSubmitReQueste(mMap);
                        break;
                    case 5:
                        ac.showToast(msg.obj.toString());
                        break;
                    case 6:
                        ac.mCurrCash = msg.arg1;//余额
                        ac.mTqbRemain = msg.arg2;//淘企币余额
                        Log.i("info", "======mCurrCash===1====" + mCurrCash);
                        Log.i("info", "=====mTqbRemain====1===" + mTqbRemain);
                        ac.showToast(msg.obj.toString());
                    case 10:
                        ac.showToast(msg.obj.toString());
                        break;
                }
                ac.stopProgressDialog();
            }
        }
    }

    /**
     * Called by EventBus for EventCenter events. Code 5 carries a Boolean, and false closes this
     * screen with result 199.
     */
    public void onEventMainThread(EventCenter event) {
        Log.i("onEventMainThread", "=========onEventMainThread========" + event.getResultCode());
        int resultCode = event.getResultCode();
        if (resultCode == 5) {
            boolean isCharge = (boolean) event.getMsg();
            if (!isCharge) {
                setResult(199);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate so EventBus keeps no reference after destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Closes the shared dialog before the screen finishes.
        if (alertDialog != null)
            alertDialog.dismiss();
        FillinOederActivity.this.finish();
        super.onBackPressed();
    }


}
