/*
 * Base fragment that holds the helpers its subclasses share. These are a progress dialog created
 * lazily, a long toast, a no-network panel with a settings button and a reload button, and the
 * thread-pool manager singleton fetched in onCreate. Subclasses must assign parentView before
 * calling setNoNetwork.
 */
package com.renrorio.tqw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renrorio.tqw.R;
import com.renrorio.tqw.utils.ThreadPoolManager;
import com.renrorio.tqw.view.CustomProgressDialog;

public class StsFragment extends Fragment implements View.OnClickListener{

	protected View parentView;
	public CustomProgressDialog dialog;
	protected RelativeLayout show_nonetwork;
	ThreadPoolManager manager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager=ThreadPoolManager.getInstance();
	}
	public void setNoNetwork()
	{
		// parentView must already hold the inflated layout, or these lookups throw a
		// NullPointerException.
		show_nonetwork=(RelativeLayout)parentView.findViewById(R.id.show_nonetwork);
		parentView.findViewById(R.id.show_nonetwork_setnet).setOnClickListener(this);
		// The reload button shares this listener, but the base onClick only handles the settings
		// button, so any reload behaviour has to come from a subclass override.
		parentView.findViewById(R.id.show_nonetwork_reload).setOnClickListener(this);
	}

	public void startProgressDialog() {
		// An existing dialog is reused. Only this variant makes it non-cancellable by touching
		// outside.
		if (dialog == null) {
			dialog = CustomProgressDialog.createDialog(getActivity());
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.show();
	}

	public void startProgressDialog(Context c) {
		if (dialog == null) {
			dialog = CustomProgressDialog.createDialog(c);
		}
		dialog.show();
	}
	public void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Nulling the field makes the next start call build a new dialog instead of showing a
			// dismissed one.
			dialog = null;
		}
	}

	public void showToast(String content) {
		Toast.makeText(getActivity(), content, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.show_nonetwork_setnet) {
			// Opens the system APN settings screen.
			Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
			getActivity().startActivity(intent);
		}
	}

}
