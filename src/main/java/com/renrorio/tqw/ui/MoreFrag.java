/*
 * Inflates the "more" menu and routes each of its five entries to its own activity. setEvent
 * registers the fragment itself as click listener on every entry after the layout is inflated, and
 * onClick picks the target class by view id and then starts it.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrorio.tqw.R;

/**
 * 功能：更多
 *
 */
public class MoreFrag extends StsFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// parentView is the inherited field setEvent searches for ids, so it has to be assigned
		// before setEvent runs.
		parentView = inflater.inflate(R.layout.frag_more, container, false);
		setEvent();
		return parentView;
	}
	
	private void setEvent() {
		parentView.findViewById(R.id.more_app_manage).setOnClickListener(this);
		parentView.findViewById(R.id.more_system_setting).setOnClickListener(this);
		parentView.findViewById(R.id.more_common_problem).setOnClickListener(this);
		parentView.findViewById(R.id.more_feedback).setOnClickListener(this);
		parentView.findViewById(R.id.more_about_taoqi).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.more_app_manage:
			intent.setClass(getActivity(), ManagerActivity.class);
			break;
		case R.id.more_system_setting:
			intent.setClass(getActivity(), SettingActivity.class);
			break;
		case R.id.more_common_problem:
			intent.setClass(getActivity(), CommenProblemActivity.class);
			break;
		case R.id.more_feedback:
			intent.setClass(getActivity(), FeedbackActivity.class);
			break;
		case R.id.more_about_taoqi:
			intent.setClass(getActivity(), AboutActivity.class);
			break;
		default:
			break;
		}
		// Each case only sets the target class; this one startActivity after the switch launches
		// it.
		startActivity(intent);
	}

}
