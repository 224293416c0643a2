/*
 * Offers two tappable rows that both open PartnerShareActivity, and tells that screen which row
 * was chosen through an integer "type" extra. onCreateView inflates the layout, and initview makes
 * this fragment the click listener for both rows, so onClick picks the action by view id.
 */
package com.renrorio.tqw.ui.partner.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.partner.activity.PartnerShareActivity;

public class InvitePartnerFragment extends Fragment implements OnClickListener {


    private RelativeLayout lay_link;
    private RelativeLayout lay_qrcode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null instead of container inflates the view without attaching it; the fragment
        // manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_qrcode, null);
        initview(view);
        return view;
    }

    private void initview(View view) {
        lay_qrcode = (RelativeLayout) view.findViewById(R.id.lay_qrcode);
        lay_link = (RelativeLayout) view.findViewById(R.id.lay_link);

        lay_qrcode.setOnClickListener(this);
        lay_link.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), PartnerShareActivity.class);
        // One intent serves both rows: lay_qrcode sends type 0 and lay_link sends type 1. Any
        // other id leaves the intent unused and starts nothing.
        switch (v.getId()) {
            case R.id.lay_qrcode:
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.lay_link:
                intent.putExtra("type", 1);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
