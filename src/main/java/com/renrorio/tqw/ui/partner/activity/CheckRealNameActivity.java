/*
 * Collects a real name, an ID card number and two ID card photos (front and back), checks them,
 * and uploads them as a multipart POST whose JSON reply is passed to MyHandler as a Message.
 * Tapping either photo button first stores side 0 or 1 with SharedPerferenceUtil.setSides and then
 * opens PhotoDialog. onActivityResult reads that stored side back to choose which preview and
 * which path field (pathFace or pathCon) receive the picture. So setSides must run before each
 * dialog is shown. Submitting requires both paths to be set.
 */
package com.renrorio.tqw.ui.partner.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.partner.config.Config;
import com.renrorio.tqw.ui.partner.view.flingswipe.PhotoDialog;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.taoqi.haomama.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckRealNameActivity extends StsActivity implements
		View.OnClickListener {

	private TextView tv_back, tv_title;
	private EditText et_user_name, et_user_id;
	private ImageView iv_idcard_con, iv_idcard_face;// 选择头像
	private TextView tv_select_photo_face, tv_select_photo_con;
	private TextView tv_btn_submit;
	/**
	 * Sent by saveBitmapToFile. Its handler case does nothing except fall through to stopping the
	 * progress dialog.
	 */
	private static final int MSG_WHAT_SAVE_FILE = 9999;
	private String uid;
	private String name;
	private String cardNum;
	/**
	 * Starts at 360. getBitmapDegree overwrites it only for EXIF rotations of 90, 180 or 270, and
	 * otherwise returns whatever value it last held.
	 */
	private int degree = 360;
	private int count = 0;
	/**
	 * Side codes compared with SharedPerferenceUtil.getSides in onActivityResult. These must match
	 * the 0 and 1 passed to setSides in onClick.
	 */
	private int[] states = { 0, 1 };// 正面，反面
	private Bitmap avatarBitmap;
	/**
	 * Receives both the upload reply and the file-saved notice on the main thread.
	 */
	private MyHandler handler = new MyHandler(this);
	/**
	 * Paths of the compressed image files that are uploaded as "front" and "back". They are set
	 * only by the gallery and camera branches of onActivityResult.
	 */
	private String pathFace, pathCon;
	private PhotoDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_realname);
		initView();
		initData();
	}

	private void initData() {
		// Read once at creation and later sent as the "uid" body parameter.
		uid = SharedPerferenceUtil.getUserInfo(this).getId();
		tv_title.setText("实名认证");
	}

	private void initView() {
		dialog = new PhotoDialog(this);

		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_user_id = (EditText) findViewById(R.id.et_user_id);
		iv_idcard_face = (ImageView) findViewById(R.id.iv_idcard_face);
		iv_idcard_con = (ImageView) findViewById(R.id.iv_idcard_con);
		tv_select_photo_face = (TextView) findViewById(R.id.tv_select_photo_face);
		tv_select_photo_con = (TextView) findViewById(R.id.tv_select_photo_con);
		tv_btn_submit = (TextView) findViewById(R.id.tv_btn_submit);
		tv_btn_submit.setOnClickListener(this);
		tv_select_photo_face.setOnClickListener(this);
		tv_select_photo_con.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_btn_submit:
			checkSubmit();
			break;
		case R.id.tv_select_photo_face:
			// Records which side is being picked so that the result lands in the face slot.
			SharedPerferenceUtil.setSides(this, 0);
			dialog.show();
			break;
		case R.id.tv_select_photo_con:
			SharedPerferenceUtil.setSides(this, 1);
			dialog.show();
			break;
		}
	}

	/**
	 * Runs the checks in a fixed order. The first failure shows a toast and returns, so the
	 * progress dialog and upload start only when every check passes.
	 */
	private void checkSubmit() {
		name = et_user_name.getText().toString().trim();
		cardNum = et_user_id.getText().toString().trim();
		// 检验
		if (TextUtils.isEmpty(name)) {
			showToast("请输入您的真实姓名");
			return;
		}
		if (TextUtils.isEmpty(cardNum)) {
			showToast("请输入您的身份证号");
			return;
		}
		// Only the shape of the number is checked; see isIdentity.
		if (!isIdentity(cardNum)) {
			showToast("请输入正确的身份证号");
			return;
		}
		if (TextUtils.isEmpty(pathFace)) {
			showToast("请上传你的身份证正面照片");
			return;
		}
		if (TextUtils.isEmpty(pathCon)) {
			showToast("请上传你的身份证反面照片");
			return;
		}
		if (!NetworkUtil
				.isNetworkConnected(CheckRealNameActivity.this)) {
			showToast("网络错误，请检查您的网络");
			return;
		}
		// The progress dialog is stopped in MyHandler after a reply message arrives.
		startProgressDialog();
		postPicture();
	}

	// 实名认证
	private void postPicture() {
		// Passing File objects as body parameters turns the request into a multipart upload of
		// both compressed photos alongside the text fields.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("idcard", cardNum);
		params.addBodyParameter("name", name);
		params.addBodyParameter("front", new File(pathFace));
		params.addBodyParameter("back", new File(pathCon));
		Log.v("file_path", "");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				getString(R.string.url_partner_check_realname), params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						Log.e("MSG", "onLoading");
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onStart() {
						Log.e("MSG", "onStart");
						super.onStart();
					}

					@Override
					public void onFailure(HttpException exception, String arg1) {
						Log.e("MSG", "onFailure : " + exception.getMessage()
								+ " arg1:" + arg1);
						// Code 1 makes MyHandler show the network-error toast.
						handler.sendEmptyMessage(1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("MSG", "onSuccess" + responseInfo.result);
						// RESULT becomes msg.what and MSG becomes msg.obj. A reply without RESULT
						// gives optInt's default of 0 and is handled as success. If the reply is
						// not valid JSON, no message is sent and the progress dialog stays up.
						Message msg = new Message();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String str = json.optString("MSG");
							int code = json.optInt("RESULT");
							msg.obj = str;
							msg.what = code;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Gallery pick: the content Uri is resolved to a file path, the file is compressed by
		// ImageUtil, and the compressed file is decoded for the preview.
		if (requestCode == Config.REQUEST_PHOTO
				&& resultCode == RESULT_OK) {
			if (data != null && data.getData() != null) {

				File compressImage = ImageUtil.compressFileByQuality(getImagePath(data.getData()));// 压缩
				avatarBitmap = BitmapFactory.decodeFile(compressImage.getPath());

				if (avatarBitmap != null) {
					// The two side checks are independent. A stored side other than 0 or 1 leaves
					// both slots unchanged even though the bitmap was decoded.
					if (SharedPerferenceUtil.getSides(this) == states[0]) {
						iv_idcard_face.setImageBitmap(avatarBitmap);
						pathFace = compressImage.getPath();
					}
					if (SharedPerferenceUtil.getSides(this) == states[1]) {
						iv_idcard_con.setImageBitmap(avatarBitmap);
						pathCon = compressImage.getPath();
					}
				}
			}
		} else if (requestCode == Config.REQUEST_CAMERA
				&& resultCode == RESULT_OK) {

			// The subsampled bitmap is only the preview. The uploaded file is the separately
			// compressed copy of the same camera file.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 5; // 宽高缩为原来的五分之一
			avatarBitmap = BitmapFactory.decodeFile(Config.CAMERA_TEMP
					+ Config.CAMERA_FILENAME, options);
			File compressImage = ImageUtil
					.compressFileByQuality(Config.CAMERA_TEMP
							+ Config.CAMERA_FILENAME);
			if (avatarBitmap != null) {
				if (SharedPerferenceUtil.getSides(this) == states[0]) {
					iv_idcard_face.setImageBitmap(avatarBitmap);
					pathFace = compressImage.getPath();
				}
				if (SharedPerferenceUtil.getSides(this) == states[1]) {
					iv_idcard_con.setImageBitmap(avatarBitmap);
					pathCon = compressImage.getPath();
				}
			}
		} else if (requestCode == Config.REQUEST_CROP
				&& resultCode == RESULT_OK) {
			// Crop result: the current bitmap is written back over the camera temp file and shown
			// again. pathFace and pathCon are not changed here.
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {

					if (avatarBitmap != null) {
						saveBitmapToFile(avatarBitmap);
						if (SharedPerferenceUtil.getSides(CheckRealNameActivity.this) == states[0]) {
							iv_idcard_face.setImageBitmap(avatarBitmap);
						}
						if (SharedPerferenceUtil.getSides(CheckRealNameActivity.this) == states[1]) {
							iv_idcard_con.setImageBitmap(avatarBitmap);
						}
					}

				}
			}
		}
	}

	/**
	 * Static, with a weak reference, so that queued messages do not keep a finished activity
	 * alive. Messages that arrive after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<Activity> mActivity;

		public MyHandler(Activity ac) {
			this.mActivity = new WeakReference<Activity>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CheckRealNameActivity activity = (CheckRealNameActivity) mActivity
					.get();
			if (activity == null)
				return;
			// 0 means success: toast, RESULT_OK, and finish. 1 is the local network-failure code.
			// Any other code shows the server's MSG text.
			switch (msg.what) {
			case 0:
				activity.showToast("提交成功");
				activity.setResult(RESULT_OK);
				activity.finish();
				break;
			case 1:
				activity.showToast("网络错误，请检查您的网络");
				break;

			case MSG_WHAT_SAVE_FILE:
				break;
			default:
				activity.showToast(msg.obj.toString());
				break;
			}
			// Runs after every handled message, including MSG_WHAT_SAVE_FILE.
			activity.stopProgressDialog();
		}

	}

	/**
	 * 保存图片到本机
	 * 
	 * @param avatarBitmap
	 */
	private void saveBitmapToFile(Bitmap avatarBitmap) {
		try {
			// The directory is created first so that the FileOutputStream can open the file. The
			// JPEG is written at quality 100 and replaces any earlier camera file.
			File f = new File(Config.CAMERA_TEMP);
			if (!f.exists()) {
				f.mkdirs();
			}
			f = new File(Config.CAMERA_TEMP + Config.CAMERA_FILENAME);
			FileOutputStream out = new FileOutputStream(f);
			avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			Message msg = handler.obtainMessage();
			msg.what = MSG_WHAT_SAVE_FILE;
			msg.obj = new File(Config.CAMERA_TEMP + Config.CAMERA_FILENAME);
			handler.sendMessage(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the DATA column for the picked Uri and returns the value from the first row.
	 */
	private String getImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor systemCursor = managedQuery(uri, proj, null, null, null);
		int pictureIndex = systemCursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		systemCursor.moveToFirst();
		Log.i("Tag", "ImagePaht=" + systemCursor.getString(pictureIndex));
		return systemCursor.getString(pictureIndex);
	}

	/**
	 * 身份证号验证，包括15/18位，每位代表什么意思
	 * 
	 * @param identity
	 * @return
	 */
	public static boolean isIdentity(String identity) {
		// Any other length, or an empty string, returns false. A 15-character value is a nonzero
		// digit, 7 digits, month 00–12, day 00–31 and 3 digits (8+2+2+3). An 18-character value is
		// a nonzero digit, 5 digits, a 4-digit year starting 1–9, month, day, 3 digits and a final
		// digit or uppercase X (6+4+2+2+3+1). For example, month 13 fails the month group, and a
		// lowercase x at the end fails. No check-digit arithmetic is done.
		boolean retValue = false;
		Pattern pattern;
		if (!TextUtils.isEmpty(identity)) {
			if (identity.length() == 15) {
				pattern = Pattern
						.compile("^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$");
				retValue = pattern.matcher(identity).matches();
			} else if (identity.length() == 18) {
				pattern = Pattern
						.compile("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$");
				retValue = pattern.matcher(identity).matches();
			}

		}
		return retValue;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * 读取图片的旋转角度
	 * 
	 * @param path
	 * @return
	 */
	private int getBitmapDegree(String path) {
		// If the file cannot be read, the IOException is printed and the previous degree is
		// returned.
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("MSG", degree + "");
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 * 
	 * @param bm
	 * @param degree
	 * @return
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		// If createBitmap throws OutOfMemoryError, the input bitmap is returned unrotated. When a
		// new bitmap is made, the input is recycled, so callers must use only the returned bitmap.
		// When createBitmap hands back the same instance, the input is not recycled.
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}
}
