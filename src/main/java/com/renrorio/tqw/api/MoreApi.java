/*
 * Fetches help entries and sends feedback for the More tab, each request running as a task on the
 * shared ThreadPoolManager and reporting through the Handler given to the constructor. Both public
 * methods go through post, which builds the address from string resources and returns MyHttpUtil's
 * raw reply text. Results arrive on the handler's thread, not the pool thread.
 */
package com.renrorio.tqw.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.CommenProblemInfo;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.ThreadPoolManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The More tab's common problems and feedback; replies reach the caller's handler as what + obj, 100 when the server can't be reached. */
public class MoreApi {

	/**
	 * Used to resolve string resources and to read the stored user's id.
	 */
	private Context context;
	private Handler handler;

	public MoreApi(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** The common problems: what 1 with a List of CommenProblemInfo. */
	public void getcommenProblems() {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			public void run() {
				// An empty map, so the request carries no parameters.
				String result = post(R.string.url_questions, new HashMap<String, String>());
				try {
					// A reply that isn't a JSON object with a DATA array, or an entry missing
					// title or content, throws JSONException and ends in 100; no partial list is
					// sent.
					JSONArray data = new JSONObject(result).getJSONArray("DATA");
					List<CommenProblemInfo> list = new ArrayList<CommenProblemInfo>();
					for (int i = 0; i < data.length(); i++) {
						CommenProblemInfo info = new CommenProblemInfo();
						info.setTitle(data.getJSONObject(i).getString("title"));
						info.setContent(data.getJSONObject(i).getString("content"));
						list.add(info);
					}
					// An empty DATA array still sends what 1, with an empty list.
					handler.obtainMessage(1, list).sendToTarget();
				} catch (JSONException e) {
					handler.sendEmptyMessage(100);
				}
			}
		});
	}

	/** Sends the user's feedback: what 1 with the server's ResultBean. */
	public void sendFeedback(final String content) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// The stored user is read when the task runs on the pool thread, not when
				// sendFeedback is called.
				params.put("uid", SharedPerferenceUtil.getUserInfo(context).getId());
				params.put("content", content);
				String result = post(R.string.url_feedback, params);
				// Only an empty or null reply counts as unreachable; any other text goes to
				// JSONParser.getResult as it is.
				if (TextUtils.isEmpty(result)) {
					handler.sendEmptyMessage(100);
				} else {
					handler.obtainMessage(1, JSONParser.getResult(result)).sendToTarget();
				}
			}
		});
	}

	private String post(int url, Map<String, String> params) {
		// Joins the base address resource and the endpoint resource as written, with no separator
		// added.
		return MyHttpUtil.doPost(context.getString(R.string.ip).concat(context.getString(url)), params);
	}
}
