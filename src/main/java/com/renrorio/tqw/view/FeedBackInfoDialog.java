package com.renrorio.tqw.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.renrorio.tqw.R;

/**
 * Asks for one feedback text on a protected company. Submit hands over to the listener, which
 * reads getContent(); the caller closes the dialog once the feedback is in. Cancel closes it.
 */
public class FeedBackInfoDialog extends Dialog implements View.OnClickListener {

	private EditText et_content;
	private OnSubmitListener submitListener;

	public FeedBackInfoDialog(Context context) {
		super(context, R.style.photo_dialog);
		setContentView(R.layout.dialog_feedback);
		et_content = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.tv_btn_submit).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	/**
	 * Despite its name, this sets the listener and replaces any earlier one.
	 */
	public void OnSubmitListener(OnSubmitListener submitListener) {
		this.submitListener = submitListener;
	}

	public String getContent() {
		// Trimmed, so input that is only whitespace gives "".
		return et_content.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		// Any click other than cancel counts as submit. With no listener, submit does nothing and
		// the dialog stays open.
		if (v.getId() == R.id.tv_cancel) {
			dismiss();
		} else if (submitListener != null) {
			submitListener.onSubmit();
		}
	}

	public interface OnSubmitListener {
		void onSubmit();
	}
}
