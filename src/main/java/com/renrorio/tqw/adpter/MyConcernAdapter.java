/*
 * Lists the industries the user follows, with icon, name and browse count, and lets each one be
 * unfollowed after a confirmation dialog. Unfollowing posts the industry id, the stored user id
 * and action 2 to the industry concern endpoint from a ThreadPoolManager task. The reply goes to
 * the main-thread handler, which removes the row at the returned position when the code is "0".
 * The handler also shows toasts for timeout (100), failure (101) and no network (102), and hides
 * the progress dialog after each message.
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
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.IndustryBean;
import com.renrorio.tqw.bean.ResultBean;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.NumFormat;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.ThreadPoolManager;
import com.renrorio.tqw.view.CustomProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Desc 我的关注适配器
 */
public class MyConcernAdapter extends BaseAdapter {

	private Context context;
	private List<IndustryBean> list;
	private ThreadPoolManager manager;
	private ImageLoader imageLoader;
	private ImageLoaderConfigFactory configFactory;
	/**
	 * Built on first use and reused; hidden rather than dismissed between requests.
	 */
	protected CustomProgressDialog dialog;

	public MyConcernAdapter(Context context, List<IndustryBean> list) {
		this.context = context;
		this.list = list;
		this.manager = ThreadPoolManager.getInstance();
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
		private TextView look_num;
		private LinearLayout delete_btn;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// New rows cache their child views in a Holder tag, and recycled rows reuse it.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.my_concern_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.my_concern_item_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.my_concern_item_name);
			holder.look_num = (TextView) convertView
					.findViewById(R.id.my_concern_item_looknum);
			holder.delete_btn = (LinearLayout) convertView
					.findViewById(R.id.my_concern_item_delete);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final IndustryBean bean = list.get(position);
		// Captured for the worker task, which sends it back in arg1 as the index to remove.
		final int pos = position;
		if (!TextUtils.isEmpty(bean.getIcon())) {
			imageLoader.displayImage(bean.getIcon(), holder.icon,
					configFactory.getApkIconOptions());
		}
		holder.name.setText(bean.getName());

		// The browse count is shown only when it is non-empty and not the literal text "null". It
		// is parsed as an int before NumFormat formats it, so a non-numeric count throws
		// NumberFormatException.
		if (!TextUtils.isEmpty(bean.getLookNum())
				&& !"null".equals(bean.getLookNum())) {
			holder.look_num.setText("浏览（"
					+ NumFormat.format(Integer.parseInt(bean.getLookNum()))
					+ "）");
		}

		holder.delete_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("确认删除该条关注？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no connection no request is made and only message 102 is sent.
						if (NetworkUtil.isNetworkConnected(context)) {
							startProgressDialog();
							// A timeout message is posted 20 seconds ahead; it is cleared only by
							// a server reply, not by a failed request.
							handler.sendEmptyMessageDelayed(100, 20000);
							manager.addTask(new Runnable() {

								@Override
								public void run() {
									// Runs off the main thread; its only way back to the views is
									// through handler messages.
									Map<String, String> params = new HashMap<String, String>();
									String userId = SharedPerferenceUtil
											.getUserInfo(context).getId();
									params.put("indusid", bean.getId());
									params.put("uid", userId);
									params.put("action", "2");
									String result = MyHttpUtil
											.doPost(
													context.getString(R.string.ip)
															.concat(context
																	.getString(R.string.url_industry_concern)),
													params);
									// An empty result is reported as 101. Otherwise the parsed
									// ResultBean is sent in obj, with the row index in arg1.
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
	 * Created on the constructing thread, so message handling and the list changes happen there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				showToast(context.getString(R.string.connect_out_time));
				break;
			case 101:
				showToast(context.getString(R.string.connect_fail));
				break;
			case 102:
				showToast(context.getString(R.string.no_network));
				break;

			// Clears the pending timeout, then removes the index from arg1 only on code "0". For
			// example, code "0" with arg1 0 drops the first row and refreshes.
			case 1:
				handler.removeMessages(100);
				ResultBean bean = (ResultBean) msg.obj;
				int pos = msg.arg1;
				if ("0".equals(bean.getCode())) {
					showToast("删除成功");
					list.remove(pos);
					notifyDataSetChanged();
				} else {
					showToast("删除失败");
				}
				break;

			default:
				break;
			}
			// Runs for every message, so the dialog is also hidden after a timeout, a failure or
			// no network.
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
			// hide keeps the instance so it can be shown again by the next request.
			dialog.hide();
		}
	}

	public void showToast(String content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}

}
