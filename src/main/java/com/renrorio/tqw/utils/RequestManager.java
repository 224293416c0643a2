/*
 * Keeps one Volley RequestQueue behind a synchronized getInstance, and builds it from the
 * application context so the queue holds no activity.
 */
package com.renrorio.tqw.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全应用共用一个Volley请求队列
 */
public class RequestManager {

	private static RequestManager instance;
	private Context app;
	private RequestQueue queue;

	private RequestManager(Context context) {
		app = context.getApplicationContext();
		queue = Volley.newRequestQueue(app);
	}

	public static synchronized RequestManager getInstance(Context context) {
		// 一个应用一个队列
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new RequestManager(context);
		}
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		queue.add(request);
	}
}
