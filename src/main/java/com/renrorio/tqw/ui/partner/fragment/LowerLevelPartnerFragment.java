/*
 * Shows counts of lower-level partners, and opens LowerLevelPartnerActivity when any count row or
 * the underlined check link is tapped. The fragment registers with the default EventBus in
 * onCreateView and unregisters in onDestroyView, so it receives events only while its view exists.
 * onEventMainThread stores the PartnerIndexInfo carried by a PARTNER_INDEX event in info and
 * refreshes the text views. goLowerPartener later reads that same info to pass the totals on to
 * the activity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.observer.EventCenter;
import com.renrorio.tqw.ui.partner.activity.LowerLevelPartnerActivity;
import com.renrorio.tqw.ui.partner.bean.PartnerIndexInfo;
import com.renrorio.tqw.ui.partner.config.EventBusResultCode;

import de.greenrobot.event.EventBus;

/**
 * 下级合伙人
 *
 */
public class LowerLevelPartnerFragment extends Fragment implements OnClickListener {

    private TextView tv_checkpartner, tv_newpartner, tv_monthpartner, tv_totlepartner;
    private RelativeLayout lay_totlepartner, lay_monthpartner, lay_newpartner;
    /**
     * Latest partner index payload. Only onEventMainThread sets it; setData and goLowerPartener
     * read it.
     */
    private PartnerIndexInfo info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lowerlevelpartner, null);
        // Paired with the unregister in onDestroyView, so each created view has exactly one
        // subscription.
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tv_totlepartner = (TextView) view.findViewById(R.id.tv_totlepartner);
        tv_monthpartner = (TextView) view.findViewById(R.id.tv_monthpartner);
        tv_newpartner = (TextView) view.findViewById(R.id.tv_newpartner);
        tv_checkpartner = (TextView) view.findViewById(R.id.tv_checkpartner);

        lay_totlepartner = (RelativeLayout) view.findViewById(R.id.lay_totlepartner);
        lay_monthpartner = (RelativeLayout) view.findViewById(R.id.lay_monthpartner);
        lay_newpartner = (RelativeLayout) view.findViewById(R.id.lay_newpartner);


        lay_totlepartner.setOnClickListener(this);
        lay_monthpartner.setOnClickListener(this);
        lay_newpartner.setOnClickListener(this);

        // setFlags replaces the paint's whole flag set with the underline flag rather than adding
        // it to the existing flags.
        tv_checkpartner.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_checkpartner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goLowerPartener();
            }
        });
    }

    /**
     * Reads the total and monthly partner counts from info and passes them as the "totle" and
     * "month" extras.
     */
    private void goLowerPartener() {
        Intent intent = new Intent(getActivity(), LowerLevelPartnerActivity.class);
        intent.putExtra("totle", info.getAll_partner());
        intent.putExtra("month", info.getMonth_partner());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All three rows open the same screen with the same extras. Ids not listed fall through to
        // default and do nothing.
        switch (id) {
            case R.id.lay_totlepartner:
                goLowerPartener();
                break;
            case R.id.lay_monthpartner:
                goLowerPartener();
                break;
            case R.id.lay_newpartner:
                goLowerPartener();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for every posted EventCenter. Only PARTNER_INDEX
     * results are used, and their message is cast to PartnerIndexInfo.
     */
    public void onEventMainThread(EventCenter event) {
        if (event.getResultCode() == EventBusResultCode.PARTNER_INDEX) {
            info = (PartnerIndexInfo) event.getMsg();
            setData();
        }
    }

    private void setData() {
        // The total and monthly counts get a trailing 人 suffix, while the new-partner value is
        // passed to setText unchanged.
        tv_totlepartner.setText(info.getAll_partner() + "人");
        tv_monthpartner.setText(info.getMonth_partner() + "人");
        tv_newpartner.setText(info.getNew_partner());
    }
}
