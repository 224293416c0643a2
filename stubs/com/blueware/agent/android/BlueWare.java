// Stand-in for the BlueWare monitoring agent: does nothing.
package com.blueware.agent.android;

import android.app.Application;

public class BlueWare {

	public static BlueWare withApplicationToken(String token) {
		return new BlueWare();
	}

	public void start(Application application) {
	}
}
