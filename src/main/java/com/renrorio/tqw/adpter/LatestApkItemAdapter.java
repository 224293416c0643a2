/*
 * Binds a list of ApkBean rows to a layout with icon, name, version, size, a preview button and a
 * download button whose label and image follow each bean's numeric state string. Progress comes in
 * through ChangeProgressShowData, which stores one apk id with its progress and total and
 * refreshes the list. getView then shows a percentage on the matching row and moves that bean to
 * state 2, or to 0 or 3 once progress equals total. Clicking the download button acts on the
 * current state, writes the next state into the bean and refreshes, so rendering and clicks share
 * that state string.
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
import com.renrorio.tqw.utils.ThreadPoolManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class LatestApkItemAdapter extends BaseAdapter {

	private Context context;
	private List<ApkBean> list;
	private ImageLoader imageLoader;
	private ThreadPoolManager manager;
	private DBOperate dbHelper;
	private ImageLoaderConfigFactory configFactory;
	/**
	 * Id of the one row whose progress is drawn. It is set by ChangeProgressShowData and set to
	 * null when that download ends or is cancelled, after which no row matches it.
	 */
	private String apkid = "";
	/**
	 * Latest progress and total for apkid; only their ratio and whether they are equal are used.
	 */
	private int pro, total;

	public LatestApkItemAdapter(Context context, List<ApkBean> list) {
		this.context = context;
		this.list = list;
		this.manager = ThreadPoolManager.getInstance();
		this.dbHelper = DBOperate.instance(context);
		this.imageLoader = ImageLoader.getInstance();
		this.configFactory = ImageLoaderConfigFactory.instance();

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

	private class Holder {
		private ImageView icon;
		private TextView name;
		private TextView size;
		private TextView version;
		private LinearLayout look_btn;
		private ImageView look_img;
		private TextView look_text;
		private LinearLayout down_btn;
		private ImageView down_img;
		private TextView down_text;
	}

	/**
	 * 更新进度数据
	 */
	public void ChangeProgressShowData(String apkid, int pro, int total) {
		// A call for another id replaces the previous one, so progress is drawn on one row at a
		// time.
		this.apkid = apkid;
		this.pro = pro;
		this.total = total;
		notifyDataSetChanged();
	}

	/**
	 * Kept as a field and reassigned on every getView call.
	 */
	Holder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New rows inflate the layout once and cache their child views in a Holder tag. Recycled
		// rows reuse that tag, so every property set below must be set on each call or it keeps
		// the previous row's value.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.apk_latest_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.apk_latest_item_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.apk_latest_item_name);
			holder.version = (TextView) convertView
					.findViewById(R.id.apk_latest_item_version);
			holder.size = (TextView) convertView
					.findViewById(R.id.apk_latest_item_size);
			holder.look_btn = (LinearLayout) convertView
					.findViewById(R.id.apk_latest_item_look_btn);
			holder.look_img = (ImageView) convertView
					.findViewById(R.id.apk_latest_item_look_img);
			holder.look_text = (TextView) convertView
					.findViewById(R.id.apk_latest_item_look_text);
			holder.down_btn = (LinearLayout) convertView
					.findViewById(R.id.apk_latest_item_down_btn);
			holder.down_img = (ImageView) convertView
					.findViewById(R.id.apk_latest_item_down_img);
			holder.down_text = (TextView) convertView
					.findViewById(R.id.apk_latest_item_down_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ApkBean bean = list.get(position);
		if (!TextUtils.isEmpty(bean.getIcon())) {
			imageLoader.displayImage(bean.getIcon(), holder.icon,
					configFactory.getApkIconOptions());
		}
		// Preview views are enabled only when the bean has a look path. Both branches set the
		// views because rows are recycled.
		if (TextUtils.isEmpty(bean.getLookPath())) {
			holder.look_btn.setEnabled(false);
			holder.look_img.setEnabled(false);
			holder.look_text.setEnabled(false);
		} else {
			holder.look_btn.setEnabled(true);
			holder.look_img.setEnabled(true);
			holder.look_text.setEnabled(true);
		}

		holder.name.setText(bean.getName());
		holder.version.setText("版本:" + bean.getVersion());
		holder.size.setText(bean.getSize());

		// Maps the state to the button's label and image: -1 download, 0 install, 1 open, 3
		// continue, 4 waiting. State 2 has no case here and is drawn by the progress block below.
		// A non-numeric state makes parseInt throw NumberFormatException.
		if (!TextUtils.isEmpty(bean.getState())) {
			switch (Integer.parseInt(bean.getState())) {
			case -1:// 下载
				holder.down_text.setText("下载");
				holder.down_img.setImageResource(R.drawable.down_btn);
				break;
			case 0:// 安装
				holder.down_text.setText("安装");
				holder.down_img.setImageResource(R.drawable.apk_install);
				break;
			case 1:// 已安装
				holder.down_text.setText("打开");
				holder.down_img.setImageResource(R.drawable.apk_open);
				break;
			case 3:// 继续
				holder.down_text.setText("继续");
				holder.down_img.setImageResource(R.drawable.down_continue);
				break;
			case 4:// 等待
				holder.down_text.setText("等待");
				holder.down_img.setImageResource(R.drawable.down_stop);
				break;
			}
		}

		// For the tracked row, the bean is marked as downloading (2) and a percentage replaces the
		// label. For example, pro 30 and total 120 give (30/120)*100 = 25, shown as "25%". The
		// float cast keeps 30/120 from truncating to 0 before the scaling.
		if (bean.getId().equals(apkid)) {
			bean.setState("2");
			// A zero total skips the percentage, since the ratio would be undefined.
			if (total != 0) {
				int percent = (int) (((float) pro / (float) total) * 100f);
				holder.down_text.setText(percent + "%");
				holder.down_img.setImageResource(R.drawable.down_stop);
			}
			// Equal progress and total end tracking. Both zero puts the row in continue state (3);
			// an equal non-zero pair, such as 120 of 120, puts it in install state (0). Clearing
			// apkid stops later refreshes from marking the row again.
			if (pro == total) {
				if (pro == 0) {
					bean.setState("3");
					holder.down_text.setText("继续");
					holder.down_img.setImageResource(R.drawable.down_continue);
					apkid = null;
				} else {
					bean.setState("0");
					holder.down_text.setText("安装");
					holder.down_img.setImageResource(R.drawable.apk_install);
					apkid = null;
				}
			}
		}

		// Listeners are set on every call so that a recycled view acts on the bean now bound to
		// it.
		holder.look_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(bean.getLookPath())) {
					Intent intent = new Intent(context, ApkLookActivity.class);
					intent.putExtra("look_path", bean.getLookPath());
					intent.putExtra("apk_name", bean.getName());
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "该应用暂未提供预览功能", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// Each click acts on the current state, stores the next state and refreshes so the first
		// switch redraws the button. States -1 and 3 start a download and go to waiting (4).
		// States 2 and 4 broadcast a cancel carrying the apk id and go to 3 and -1 respectively.
		holder.down_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(bean.getState())) {
					switch (Integer.parseInt(bean.getState())) {
					case -1:
						ApkUtil.down(context, bean);
						bean.setState("4");
						break;
					case 0:
						// Looks for a file named after the bean plus ".apk": in the cache path
						// when the SD card is available, otherwise with the name appended to the
						// app files directory path. Installation starts only if that file exists.
						File file = null;
						if (SDCardUtil.isSDCardAvailable()) {
							file = new File(Constant.Path.APK_CACHE_PATH,
									new StringBuilder().append(bean.getName())
											.append(".apk").toString());
						} else {
							String apkPath = new StringBuilder(context
									.getFilesDir().getAbsolutePath())
									.append(bean.getName()).append(".apk")
									.toString();
							file = new File(apkPath);
						}
						if (file.exists()) {
							ApkUtil.installApk(context, file);
						}
						break;
					case 1:
						// The package name comes from the local database row for this id. The app
						// is opened only when that row and its package name exist.
						ApkBean dbBean = dbHelper.queryByID(bean.getId(),
								context);
						dbHelper.close();
						if (dbBean != null
								&& !TextUtils.isEmpty(dbBean.getPackageName())) {
							ApkUtil.open(context, dbBean.getPackageName());
						}
						break;
					case 2:
						Intent intent = new Intent(
								Constant.Action.ACTION_CANCELDOWNLOAD);
						intent.putExtra("apkid", bean.getId());
						context.sendBroadcast(intent);
						bean.setState("3");
						// Clearing apkid detaches the row from progress updates, so the next
						// refresh shows "continue" from state 3 rather than a percentage.
						apkid = null;
						break;
					case 3:// 继续
						ApkUtil.down(context, bean);
						bean.setState("4");
						break;
					case 4:
						Intent intent2 = new Intent(
								Constant.Action.ACTION_CANCELDOWNLOAD);
						intent2.putExtra("apkid", bean.getId());
						context.sendBroadcast(intent2);
						bean.setState("-1");
						break;
					}
				}
				notifyDataSetChanged();
			}
		});

		return convertView;
	}
}
