// Stand-in for the Baidu location client: start() hands the platform LocationManager's last known fix (any provider) to the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * This stub ignores the options, unlike Baidu's client, which applies settings such as the
	 * scan span and address lookup to the fixes it makes.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * Here start hands on one platform last-known fix, or nothing if there is none, rather than
	 * fresh Baidu fixes.
	 */
	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				Location fix = null;
				for (String provider : lm.getProviders(false)) {
					Location l = lm.getLastKnownLocation(provider);
					if (l != null && (fix == null || l.getTime() > fix.getTime())) fix = l;
				}
				if (!started || fix == null) return;
				BDLocation location = new BDLocation(fix);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) listener.onReceiveLocation(location);
			}
		});
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
