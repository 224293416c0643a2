/*
 * Binds ApkBean rows and drives each row's download button from the bean's state string. Progress
 * reaches the adapter through ChangeProgressShowData, which stores one app id with its byte counts
 * and redraws the list. getView then marks the matching bean as downloading and prints its
 * percentage; when the counts meet, it moves the bean to paused or downloaded. A button click runs
 * down, which starts, cancels, installs or opens by state and changes the bean's state before the
 * list is redrawn.
 */
package com.renrorio.tqw.adpter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.db.DBOperate;
import com.renrorio.tqw.ui.ApkLookActivity;
import com.renrorio.tqw.utils.ApkUtil;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.renrorio.tqw.utils.SDCardUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * App rows of the search, recommended and industry lists: icon, name, size, intro, a preview button
 * and a download button whose label follows the bean's state ("-1" none, "0" downloaded, "1"
 * installed, "2" downloading, "3" paused, "4" waiting), as on the latest-apps list.
 */
public class ApkItemAdapter extends BaseAdapter {

	private Context context;
	private List<ApkBean> list;
	/** The app whose download progress came last; null once that download ended. */
	private String apkid;
	/**
	 * Bytes received and total size for the app named by apkid.
	 */
	private int pro, total;

	public ApkItemAdapter(Context context, List<ApkBean> list) {
		this.context = context;
		this.list = list;
	}

	/** Shows a download's progress (pro of total bytes; 0 of 0 = stopped) on its row. */
	public void ChangeProgressShowData(String apkid, int pro, int total) {
		this.apkid = apkid;
		this.pro = pro;
		this.total = total;
		// Redraws every visible row, so each getView compares its bean's id with apkid and only
		// the matching row takes the new progress.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.apk_item, parent, false);
		}
		final ApkBean bean = list.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.apk_item_icon);
		if (!TextUtils.isEmpty(bean.getIcon())) {
			ImageLoader.getInstance().displayImage(bean.getIcon(), icon,
					ImageLoaderConfigFactory.instance().getApkIconOptions());
		}
		((TextView) convertView.findViewById(R.id.apk_item_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.apk_item_size)).setText(bean.getSize());
		((TextView) convertView.findViewById(R.id.apk_item_intro)).setText(bean.getIntro());
		// The preview button and its icon and text are disabled when the bean has no preview path;
		// the click handler still checks the path and shows a toast when it is empty.
		boolean canLook = !TextUtils.isEmpty(bean.getLookPath());
		LinearLayout look_btn = (LinearLayout) convertView.findViewById(R.id.apk_item_look_btn);
		look_btn.setEnabled(canLook);
		convertView.findViewById(R.id.apk_item_look_img).setEnabled(canLook);
		convertView.findViewById(R.id.apk_item_look_text).setEnabled(canLook);
		TextView down_text = (TextView) convertView.findViewById(R.id.apk_item_down_text);
		ImageView down_img = (ImageView) convertView.findViewById(R.id.apk_item_down_img);

		// Example: pro 512 of total 2048 gives (int)(0.25 * 100) = "25%" with the stop icon. When
		// pro reaches 2048, the bean becomes "0" (downloaded) and apkid is cleared, so later
		// redraws leave the row alone. A report of 0 of 0 skips the percentage and sets "3".
		if (bean.getId() != null && bean.getId().equals(apkid)) {
			bean.setState("2");
			if (total != 0) {
				down_text.setText((int) ((float) pro / total * 100) + "%");
				down_img.setImageResource(R.drawable.down_stop);
			}
			if (pro == total) {
				bean.setState(pro == 0 ? "3" : "0");
				apkid = null;
			}
		}
		// A row in state "2" keeps the percentage text set above; every other state gets its fixed
		// label and icon.
		if (!"2".equals(bean.getState())) {
			showState(bean.getState(), down_text, down_img);
		}

		look_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(bean.getLookPath())) {
					Intent intent = new Intent(context, ApkLookActivity.class);
					intent.putExtra("look_path", bean.getLookPath());
					intent.putExtra("apk_name", bean.getName());
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "该应用暂未提供预览功能", Toast.LENGTH_SHORT).show();
				}
			}
		});
		convertView.findViewById(R.id.apk_item_down_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				down(bean);
				// down has already changed the bean's state, so this redraw relabels the button at
				// once, before any progress arrives.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private void showState(String state, TextView text, ImageView img) {
		if ("0".equals(state)) {
			text.setText("安装");
			img.setImageResource(R.drawable.apk_install);
		} else if ("1".equals(state)) {
			text.setText("打开");
			img.setImageResource(R.drawable.apk_open);
		} else if ("3".equals(state)) {
			text.setText("继续");
			img.setImageResource(R.drawable.down_continue);
		} else if ("4".equals(state)) {
			text.setText("等待");
			img.setImageResource(R.drawable.down_stop);
		} else {
			text.setText("下载");
			img.setImageResource(R.drawable.down_btn);
		}
	}

	/** The download button: start or continue, stop, install or open, by state. */
	private void down(ApkBean bean) {
		String state = bean.getState();
		// Not downloaded yet or paused: the download is handed to ApkUtil.down and the row shows
		// "waiting" (4) until progress for this id comes in.
		if ("-1".equals(state) || "3".equals(state)) {
			ApkUtil.down(context, bean);
			bean.setState("4");
		} else if ("2".equals(state) || "4".equals(state)) {
			// Downloading or waiting: a broadcast with the app id asks for the download to stop,
			// and the row turns to "continue" (3). apkid is cleared so the next redraw no longer
			// forces the row back to state "2".
			Intent intent = new Intent(Constant.Action.ACTION_CANCELDOWNLOAD);
			intent.putExtra("apkid", bean.getId());
			context.sendBroadcast(intent);
			bean.setState("3");
			apkid = null;
		} else if ("0".equals(state)) {
			// Downloaded: the apk is looked up by the app's name, in the SD card cache when a card
			// is available and otherwise beside the app's files directory path; nothing happens
			// when the file does not exist.
			File file = SDCardUtil.isSDCardAvailable() ? new File(Constant.Path.APK_CACHE_PATH, bean.getName() + ".apk")
					: new File(context.getFilesDir().getAbsolutePath() + bean.getName() + ".apk");
			if (file.exists()) {
				ApkUtil.installApk(context, file);
			}
		} else if ("1".equals(state)) {
			// Installed: the package name comes from the local database record for the app's id,
			// and the app is opened only when that record exists and has a package name.
			DBOperate dbHelper = DBOperate.instance(context);
			ApkBean local = dbHelper.queryByID(bean.getId(), context);
			dbHelper.close();
			if (local != null && !TextUtils.isEmpty(local.getPackageName())) {
				ApkUtil.open(context, local.getPackageName());
			}
		}
	}
}
