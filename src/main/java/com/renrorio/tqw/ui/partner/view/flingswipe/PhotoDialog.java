/*
 * Bottom dialog offering camera, gallery or cancel, built from a layout in the constructor. By
 * default each button goes to the dialog's own onClick, which launches the matching action through
 * FunctionUtil and then dismisses. setPhotoClick and setCameraClick replace that handler for one
 * button.
 */
package com.renrorio.tqw.ui.partner.view.flingswipe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.partner.config.Config;
import com.renrorio.tqw.utils.DensityUtil;
import com.renrorio.tqw.utils.FunctionUtil;

public class PhotoDialog extends Dialog implements View.OnClickListener {

	private View view;// 对话框布局
	private TextView tv_cancel;
	private TextView tv_camera;
	private TextView tv_photo;
	private Activity activity;
	
	

	public PhotoDialog(Context context) {
		super(context, R.style.photo_dialog);
		// The context must be an Activity; otherwise this cast throws ClassCastException.
		this.activity = (Activity) context;
		init();
	}

	private void init() {
		view = getLayoutInflater().inflate(R.layout.dialog_camera_or_photo, null);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_camera = (TextView) view.findViewById(R.id.tv_camera);
		tv_photo = (TextView) view.findViewById(R.id.tv_photo);

		tv_cancel.setOnClickListener(this);
		tv_camera.setOnClickListener(this);
		tv_photo.setOnClickListener(this);
		// 设置对话框位置
		setContentView(view);
		// Window attributes are changed after setContentView, pinning the dialog to the bottom
		// edge at the full screen width from DensityUtil.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = DensityUtil.getScreenWidth(activity);
		getWindow().setAttributes(params);
	}

	public void setPhotoClick(android.view.View.OnClickListener l) {
		// Replaces the listener set in init, so tapping photo no longer runs onClick, and the
		// dialog is not dismissed unless the new listener does it.
		tv_photo.setOnClickListener(l);
	}

	public void setCameraClick(android.view.View.OnClickListener l) {
		tv_camera.setOnClickListener(l);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_camera:
			// Passes the activity and Config.CAMERA_FILENAME to FunctionUtil, then closes the
			// dialog so it is gone when the activity regains focus.
			FunctionUtil.useSystemCamera(activity,Config.CAMERA_FILENAME);
			dismiss();
			break;
		case R.id.tv_photo:
			FunctionUtil.useSystemPhoto(activity);
			dismiss();
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		}
	}

}
