package com.renrorio.tqw.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.renrorio.tqw.R;
import com.renrorio.tqw.parser.ParserCategory;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.ThreadPoolManager;

import org.json.JSONException;
import org.json.JSONObject;

/** The industries with their children: message 1 with a List of IndustryBean, or 100 on a server error. */
public class CategoryApi {

	private Context context;
	private Handler handler;

	public CategoryApi(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void getCategory() {
		final String url = context.getString(R.string.ip) + context.getString(R.string.url_industry_classes);
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				// The industries request posts no parameters.
				String result = MyHttpUtil.doPost(url, null);
				try {
					if (!TextUtils.isEmpty(result)) {
						// return skips the error message once the list is sent.
						handler.obtainMessage(1, new ParserCategory().getCategory(new JSONObject(result))).sendToTarget();
						return;
					}
				} catch (JSONException e) {
					// a reply that is not JSON counts as a server error
				}
				// Reached for an empty reply or one that fails to parse as JSON.
				handler.sendEmptyMessage(100);
			}
		});
	}
}
