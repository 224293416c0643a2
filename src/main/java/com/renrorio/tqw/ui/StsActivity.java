/*
 * Gives each screen the shared ThreadPoolManager, taken in onCreate, so a subclass must call
 * super.onCreate before posting tasks. It also offers long toasts and a single progress dialog
 * that is reused while it is showing.
 */
package com.renrorio.tqw.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.renrorio.tqw.utils.ThreadPoolManager;
import com.renrorio.tqw.view.CustomProgressDialog;

/** Base of the app's screens: the worker pool, toasts and the progress dialog (like StsFragment). */
public class StsActivity extends Activity {

	public CustomProgressDialog dialog;
	ThreadPoolManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = ThreadPoolManager.getInstance();
	}

	public void startProgressDialog() {
		if (dialog == null) {
			dialog = CustomProgressDialog.createDialog(this);
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.show();
	}

	public void stopProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			// Dropped after dismissing, so the next startProgressDialog builds a new dialog.
			dialog = null;
		}
	}

	public void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}
}
