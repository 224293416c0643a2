/*
 * Shows the number of protected enterprises and the new-enterprise value from the shared partner
 * index. It opens ProtectBusinessActivity from either row or from the protect button. Like the
 * other partner fragments, it registers with the default EventBus when its view is created and
 * unregisters when the view is destroyed. It fills its text views whenever a PARTNER_INDEX event
 * delivers a PartnerIndexInfo.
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
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.observer.EventCenter;
import com.renrorio.tqw.ui.partner.activity.ProtectBusinessActivity;
import com.renrorio.tqw.ui.partner.bean.PartnerIndexInfo;
import com.renrorio.tqw.ui.partner.config.EventBusResultCode;

import de.greenrobot.event.EventBus;

public class ProtectBusinessFragment extends Fragment implements OnClickListener {

    private RelativeLayout lay_protect_com, lay_newprotect_com;
    private TextView tv_protect_com_num, tv_protect_com_name, tv_btn_protect;
    /**
     * Holds the last PARTNER_INDEX payload; in this fragment only setData reads it.
     */
    private PartnerIndexInfo info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_protectbusiness, null);
        // Undone in onDestroyView, so this fragment handles events only while its view is alive.
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tv_protect_com_num = (TextView) view.findViewById(R.id.tv_protect_com_num);
        tv_protect_com_name = (TextView) view.findViewById(R.id.tv_protect_com_name);
        tv_btn_protect = (TextView) view.findViewById(R.id.tv_btn_protect);
        tv_btn_protect.setOnClickListener(this);
        lay_protect_com = (RelativeLayout) view.findViewById(R.id.lay_protect_com);
        lay_newprotect_com = (RelativeLayout) view.findViewById(R.id.lay_newprotect_com);
        lay_protect_com.setOnClickListener(this);
        lay_newprotect_com.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so setData can update views directly. Events with other result
     * codes are ignored.
     */
    public void onEventMainThread(EventCenter event) {
        if (event.getResultCode() == EventBusResultCode.PARTNER_INDEX) {
            info = (PartnerIndexInfo) event.getMsg();
            setData();
        }
    }

    private void setData() {
        // Appending "" makes each value a String, so setText uses its CharSequence overload and
        // shows the value as text.
        tv_protect_com_num.setText(info.getAll_enterprise() + "");
        tv_protect_com_name.setText(info.getNew_enterprise() + "");
    }

    @Override
    public void onClick(View v) {
        // All three targets start the same activity without extras. Other ids do nothing.
        switch (v.getId()) {
            case R.id.lay_protect_com:
                startActivity(new Intent(getActivity(), ProtectBusinessActivity.class));
                break;
            case R.id.lay_newprotect_com:
                startActivity(new Intent(getActivity(), ProtectBusinessActivity.class));
                break;
            case R.id.tv_btn_protect:
                startActivity(new Intent(getActivity(), ProtectBusinessActivity.class));
                break;

            default:
                break;
        }

    }
}
