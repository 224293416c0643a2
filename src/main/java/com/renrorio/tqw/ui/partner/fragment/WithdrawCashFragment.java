/*
 * Shows the partner's cash balance, income totals and profit ranking, and links to the withdrawal
 * and income-record screens. initView looks up the views and attaches listeners, and only then
 * does the fragment register with the default EventBus. onEventMainThread stores each
 * PARTNER_INDEX payload in info, and setData writes it to the text views. The click handlers read
 * that same info: the withdraw image forwards name and amount fields as string extras to
 * ApplyCashActivity, while the income link and all four rows hand the whole object to
 * IncomeActivity. The subscription ends in onDestroyView.
 */
package com.renrorio.tqw.ui.partner.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.observer.EventCenter;
import com.renrorio.tqw.ui.partner.activity.ApplyCashActivity;
import com.renrorio.tqw.ui.partner.activity.IncomeActivity;
import com.renrorio.tqw.ui.partner.bean.PartnerIndexInfo;
import com.renrorio.tqw.ui.partner.config.EventBusResultCode;

import de.greenrobot.event.EventBus;

/**
 * 提现
 *
 */
public class WithdrawCashFragment extends Fragment implements OnClickListener {

    private TextView tv_money, tv_incomrecord, tv_rank, tv_totleincom, tv_monthincom, tv_waitincom;
    private RelativeLayout lay_totleincome, lay_monthincome, lay_waitincome, lay_rank;
    private ImageView iv_gocash;
    /**
     * Latest partner index payload. It is set only in onEventMainThread and shared by setData and
     * every click handler.
     */
    private PartnerIndexInfo info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_partner_index, null);
        initView(view);
        // Matched by the unregister in onDestroyView, so events reach this fragment only while its
        // views exist.
        EventBus.getDefault().register(this);
        return view;
    }

    private void initView(View view) {
        tv_incomrecord = (TextView) view.findViewById(R.id.tv_incomrecord);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        tv_totleincom = (TextView) view.findViewById(R.id.tv_totleincom);
        tv_monthincom = (TextView) view.findViewById(R.id.tv_monthincom);
        tv_waitincom = (TextView) view.findViewById(R.id.tv_waitincom);
        tv_rank = (TextView) view.findViewById(R.id.tv_rank);

        // Underlines the income-record label; setFlags replaces any other paint flags with this
        // one.
        tv_incomrecord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        iv_gocash = (ImageView) view.findViewById(R.id.iv_gocash);

        lay_totleincome = (RelativeLayout) view.findViewById(R.id.lay_totleincome);
        lay_monthincome = (RelativeLayout) view.findViewById(R.id.lay_monthincome);
        lay_waitincome = (RelativeLayout) view.findViewById(R.id.lay_waitincome);
        lay_rank = (RelativeLayout) view.findViewById(R.id.lay_rank);
        lay_totleincome.setOnClickListener(this);
        lay_monthincome.setOnClickListener(this);
        lay_waitincome.setOnClickListener(this);
        lay_rank.setOnClickListener(this);

        iv_gocash.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //申请提现
                Intent intent = new Intent(getActivity(), ApplyCashActivity.class);
                // Each getter result is concatenated with "", so every extra is a String. A null
                // result would arrive as the text "null".
                intent.putExtra("truename", info.getTruename() + "");
                intent.putExtra("most", info.getMost() + "");
                intent.putExtra("remain", info.getRemain() + "");
                intent.putExtra("cash", info.getCash() + "");
                startActivity(intent);
            }
        });

        tv_incomrecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //收入记录
                goIncomeAcitivity();
            }
        });
    }

    /**
     * Shared by the underlined link and all four summary rows, so every route to IncomeActivity
     * carries the same payload.
     */
    private void goIncomeAcitivity() {
        Intent intent = new Intent(getActivity(), IncomeActivity.class);
        // The whole info object travels as a single extra, so IncomeActivity receives every field
        // rather than a chosen few.
        intent.putExtra("info", info);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Income, monthly, pending and rank rows all lead to the same income screen. Unknown ids
        // do nothing.
        switch (id) {
            case R.id.lay_totleincome:
                goIncomeAcitivity();
                break;
            case R.id.lay_monthincome:
                goIncomeAcitivity();
                break;
            case R.id.lay_waitincome:
                goIncomeAcitivity();
                break;
            case R.id.lay_rank:
                goIncomeAcitivity();
                break;

            default:
                break;
        }
    }

    private void setData() {
        // The balance and the ranking are shown as plain strings; only the three income amounts
        // get the "¥ " prefix.
        tv_money.setText(info.getCash() + "");
        tv_totleincom.setText("¥ " + info.getAll_profit());
        tv_monthincom.setText("¥ " + info.getMonth_profit());
        tv_waitincom.setText("¥ " + info.getWait_grant());
        tv_rank.setText(info.getProfit_ranking() + "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so setData can update views directly. Only PARTNER_INDEX results
     * replace info, and their message is cast to PartnerIndexInfo.
     */
    public void onEventMainThread(EventCenter event) {
        if (event.getResultCode() == EventBusResultCode.PARTNER_INDEX) {
            info = (PartnerIndexInfo) event.getMsg();
            setData();
        }
    }

}
