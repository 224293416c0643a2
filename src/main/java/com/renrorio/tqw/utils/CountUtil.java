/*
 * Builds a map of analytics parameters for one page view and posts it on a pool thread. count()
 * first calls initParams(), which replaces the static params map with the IP, user name or id,
 * location, OS info and page name. count() then adds keys for the chosen type and hands a Runnable
 * to ThreadPoolManager that posts the map to the count URL.
 */
package com.renrorio.tqw.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.Location;
import com.renrorio.tqw.bean.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class CountUtil {

	private static Map<String, String> params;

	public static void initParams(Context context, String page) {

		// A new map on each call keeps keys from an earlier count type, such as app_id or ad_id,
		// from carrying over.
		params = new HashMap<String, String>();
		String ip = NetworkUtil.getIp(context);
		UserInfo info = SharedPerferenceUtil.getUserInfo(context);
		String l_uid = SharedPerferenceUtil.getVirtualId(context);
		Location loction = SharedPerferenceUtil.getLocation(context);

		params.put("ip", ip);

		// Falls back to the device build user when the stored user has no name.
		if (!TextUtils.isEmpty(info.getName())) {
			params.put("user_name", info.getName());
		} else {
			params.put("user_name", android.os.Build.USER);
		}

		// A stored user id goes under user_id. Without one, the virtual id goes under l_uid, so
		// only one of the two keys is ever present.
		if (!TextUtils.isEmpty(info.getId())) {
			params.put("user_id", info.getId());
		} else {
			params.put("l_uid", l_uid);
		}

		params.put("OS", "android");
		params.put("version", android.os.Build.VERSION.SDK);
		params.put("lon", loction.getLongitude());
		params.put("lat", loction.getLatitude());
		params.put("page_name", page);

		params.put("type", "2");
	}

	/**
	 * type selects the extra keys. 0 adds none, 1 adds indus_id, 2 adds app_id and 3 adds ad_id
	 * with isAdCOUNT set to "1". Any other value sends only the base parameters.
	 */
	public static void count(final Context context, String page, int type,
			String id) {

		initParams(context, page);

		switch (type) {

		case 0:

			params.put("isAdCOUNT", "0");

			break;
		case 2:

			params.put("isAdCOUNT", "0");

			params.put("app_id", id);

			break;
		case 1:
			params.put("isAdCOUNT", "0");

			params.put("indus_id", id);

			break;
		case 3:

			params.put("isAdCOUNT", "1");

			params.put("ad_id", id);

			break;
		default:
			break;
		}

		ThreadPoolManager manager = ThreadPoolManager.getInstance();

		manager.addTask(new Runnable() {

			public void run() {

				// The endpoint is the ip string resource followed by the url_count resource.
				MyHttpUtil.doPost(context.getString(R.string.ip).concat(
						context.getString(R.string.url_count)), params);

			}
		});
	}

}
