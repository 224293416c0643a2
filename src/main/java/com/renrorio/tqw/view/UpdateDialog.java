/*
 * Dialog that shows a VersionBean's version, size and HTML-formatted update notes, and passes the
 * taps on its two buttons to a caller-supplied CustomClickListener. During a download, changeValue
 * relabels the buttons and reveals the progress bar, and setCurProgress moves the bar. The views
 * are looked up in onCreate, which runs when the dialog is first shown, so both update methods are
 * meant for after that.
 */
package com.renrorio.tqw.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.VersionBean;

public class UpdateDialog extends AlertDialog {
	private VersionBean version;

	private TextView mVersion;
	private TextView mSize;
	private TextView mMessage;
	private ProgressBar mProgress;
	private Button cancle;
	private Button confirm;
	private CustomClickListener clickListener;


	public UpdateDialog(Context context, VersionBean info) {
		super(context);
		version = info;
	}

	@Override
	@SuppressLint("CutPasteId")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);
		mVersion = (TextView) findViewById(R.id.update_dialog_version);
		mSize = (TextView) findViewById(R.id.update_dialog_size);
		mMessage = (TextView) findViewById(R.id.update_dialog_content);
		mProgress = (ProgressBar) findViewById(R.id.update_dialog_progress);
		cancle = (Button) findViewById(R.id.update_dialog_cancle);
		confirm = (Button) findViewById(R.id.update_dialog_confirm);

		mVersion.setText("版本：示例应用" + version.getVersion());
		mSize.setText("大小：" + version.getSize());
		mMessage.setText(Html.fromHtml(version.getUpdateContent()));

		// One listener serves both buttons and tells them apart by view id.
		cancle.setOnClickListener(listener);
		confirm.setOnClickListener(listener);
	}
	
	/**
	 * Uses views bound in onCreate and has no null check, so it must not run before the dialog is
	 * shown.
	 */
	public void changeValue(){
		cancle.setText("取消");
		confirm.setText("后台下载");
		
		mProgress.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Calls made before onCreate are ignored. The maximum is set before the progress, so for
	 * example (512, 2048) shows a quarter-filled bar.
	 */
	public void setCurProgress(int downloadCount,int totalCount) {
		if (mProgress != null) {
			mProgress.setMax(totalCount);
			mProgress.setProgress(downloadCount);
		}
	}
	
	public void setClickListener(CustomClickListener listener) {
		this.clickListener = listener;
	}
	
	public interface CustomClickListener {
		public void cancel();
		public void confirm();
	}
	
	/**
	 * Taps do nothing until setClickListener has supplied a listener.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				switch (v.getId()) {
				case R.id.update_dialog_cancle:
					clickListener.cancel();
					break;
				case R.id.update_dialog_confirm:
					clickListener.confirm();
					break;
				default:
					break;
				}
			}
		}
	};

}
