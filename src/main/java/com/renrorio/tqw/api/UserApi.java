package com.renrorio.tqw.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.renrorio.tqw.R;
import com.renrorio.tqw.parser.ParserUser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.ThreadPoolManager;

import java.util.HashMap;
import java.util.Map;

/** The signed-in user's messages; replies reach the caller's handler as what + obj. */
public class UserApi {

	private Context context;
	private Handler handler;

	public UserApi(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** Whether the user has unread messages: what 2 with a Boolean. */
	public void hasMsg() {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			public void run() {
				// No empty-reply check here: whatever came back goes to getHasMsg, and 2 is always
				// sent.
				String result = post(R.string.url_unread_msg, uid());
				handler.obtainMessage(2, new ParserUser().getHasMsg(result)).sendToTarget();
			}
		});
	}

	/** The user's messages: what 1 with a List of MessageInfo, or 100 when the server can't be reached. */
	public void getMsgs() {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			public void run() {
				String result = post(R.string.url_msg_list, uid());
				// Only an empty reply is 100; any other text goes to getMsgs.
				if (TextUtils.isEmpty(result)) {
					handler.sendEmptyMessage(100);
				} else {
					handler.obtainMessage(1, new ParserUser().getMsgs(result)).sendToTarget();
				}
			}
		});
	}

	/** Marks a message read; nothing is reported back. */
	public void alertMsgState(final String msgId) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			public void run() {
				// uid() builds a fresh map, so adding "id" doesn't leak into other requests.
				Map<String, String> params = uid();
				params.put("id", msgId);
				// The reply is dropped; a failure is neither reported nor retried.
				post(R.string.url_alert_msg_state, params);
			}
		});
	}

	private Map<String, String> uid() {
		Map<String, String> params = new HashMap<String, String>();
		// Read when the task runs, on the pool thread.
		params.put("uid", SharedPerferenceUtil.getUserInfo(context).getId());
		return params;
	}

	private String post(int url, Map<String, String> params) {
		return MyHttpUtil.doPost(context.getString(R.string.ip).concat(context.getString(url)), params);
	}
}
