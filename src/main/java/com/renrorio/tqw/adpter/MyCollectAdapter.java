/*
 * Shows the user's collected apps with icon, name, industry, size and score, and lets each row be
 * deleted after a confirmation dialog. A deletion posts the app id, the stored user id and action
 * 2 to the collect endpoint from a ThreadPoolManager task. The reply reaches the main thread
 * through the handler, which removes the row by position when the code is "0". The same handler
 * reports no network (102), failure (101) and timeout (100), and hides the progress dialog after
 * each message.
 */
package com.renrorio.tqw.adpter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.bean.ResultBean;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.ThreadPoolManager;
import com.renrorio.tqw.view.CustomProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Desc 我的收藏适配器
 */
public class MyCollectAdapter extends BaseAdapter {

	private Context context;
	private List<ApkBean> apkList;
	private ThreadPoolManager manager;
	private ImageLoader imageLoader;
	private ImageLoaderConfigFactory configFactory;
	/**
	 * Built on first use and reused; it is hidden between requests rather than dismissed.
	 */
	protected CustomProgressDialog dialog;

	public MyCollectAdapter(Context context, List<ApkBean> apkList) {
		this.context = context;
		this.apkList = apkList;
		this.manager = ThreadPoolManager.getInstance();
		this.imageLoader = ImageLoader.getInstance();
		this.configFactory = ImageLoaderConfigFactory.instance();
	}

	@Override
	public int getCount() {
		return apkList.size();
	}

	@Override
	public Object getItem(int position) {
		return apkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class Holder {
		private ImageView icon;
		private TextView name;
		private TextView industry;
		private TextView size;
		private RatingBar score;
		private LinearLayout delete_btn;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// New rows cache their child views in a Holder tag, and recycled rows reuse it.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.my_collect_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.my_collect_item_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.my_collect_item_name);
			holder.industry = (TextView) convertView
					.findViewById(R.id.my_collect_item_industry);
			holder.size = (TextView) convertView
					.findViewById(R.id.my_collect_item_size);
			holder.score = (RatingBar) convertView
					.findViewById(R.id.my_collect_item_score);
			holder.delete_btn = (LinearLayout) convertView
					.findViewById(R.id.my_collect_item_delete);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ApkBean bean = apkList.get(position);
		// Captured for the worker task, which returns it in arg1 so that the handler knows which
		// index to remove.
		final int pos = position;
		if (!TextUtils.isEmpty(bean.getIcon())) {
			imageLoader.displayImage(bean.getIcon(), holder.icon,
					configFactory.getApkIconOptions());
		}

		holder.name.setText(bean.getName());
		holder.industry.setText(bean.getIndustryName());
		// Float.valueOf throws if the score is null or not numeric.
		holder.score.setRating(Float.valueOf(bean.getScore()));
		holder.size.setText(bean.getSize());

		holder.delete_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("确认删除该条收藏？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no connection no request is made and only message 102 is sent.
						if (NetworkUtil.isNetworkConnected(context)) {
							startProgressDialog();
							// A timeout message is posted 20 seconds ahead; it is removed when a
							// server reply (what 1) or an empty reply (101) arrives.
							handler.sendEmptyMessageDelayed(100, 20000);
							manager.addTask(new Runnable() {

								@Override
								public void run() {
									// Runs off the main thread, so results go back only through
									// handler messages.
									Map<String, String> params = new HashMap<String, String>();
									String userId = SharedPerferenceUtil
											.getUserInfo(context).getId();
									params.put("appid", bean.getId());
									params.put("uid", userId);
									params.put("action", "2");
									String result = MyHttpUtil
											.doPost(
													context.getString(R.string.ip)
															.concat(context
																	.getString(R.string.url_apk_collect)),
													params);
									// An empty result is reported as 101. Otherwise the parsed
									// ResultBean travels in obj, with the row index in arg1.
									if (!TextUtils.isEmpty(result)) {
										ResultBean bean = JSONParser
												.getResult(result);
										Message msg = handler.obtainMessage();
										msg.obj = bean;
										msg.what = 1;
										msg.arg1 = pos;
										handler.sendMessage(msg);
									} else {
										handler.sendEmptyMessage(101);
									}
								}
							});
						} else {
							handler.sendEmptyMessage(102);
						}
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});

		return convertView;
	}

	/**
	 * Created on the thread that constructs the adapter, so handleMessage runs there and can
	 * change the list and the views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				showToast(context.getString(R.string.connect_out_time));
				break;
			case 101:
				handler.removeMessages(100);
				showToast(context.getString(R.string.connect_fail));
				break;
			case 102:
				showToast(context.getString(R.string.no_network));
				break;

			// Removes the index from arg1 only when the server code is "0". For example, code "0"
			// with arg1 2 drops the third row and refreshes.
			case 1:
				handler.removeMessages(100);
				ResultBean bean = (ResultBean) msg.obj;
				int pos = msg.arg1;
				if ("0".equals(bean.getCode())) {
					showToast("删除成功");
					apkList.remove(pos);
					notifyDataSetChanged();
				} else {
					showToast("删除失败");
				}
				break;

			default:
				break;
			}
			// Runs for every message, so the dialog is also hidden on timeout, failure or no
			// network.
			stopProgressDialog();
		}

	};

	// 显示进度框
	public void startProgressDialog() {
		if (dialog == null) {
			dialog = CustomProgressDialog.createDialog(context);
		}
		// Outside touches cannot cancel the dialog while a request runs.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	// 隐藏进度框
	public void stopProgressDialog() {
		if (dialog != null) {
			// hide keeps the dialog instance so the next startProgressDialog can show it again.
			dialog.hide();
		}
	}

	public void showToast(String content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}

}
