// Stand-in for Frontia social sharing: every share succeeds at once.
package com.baidu.frontia.api;

import android.content.Context;

public class FrontiaSocialShare {

	public void setContext(Context context) {
	}

	public void setClientId(String mediaType, String clientId) {
	}

	public void share(FrontiaSocialShareContent content, String mediaType, FrontiaSocialShareListener listener, boolean ignoreCheck) {
		listener.onSuccess();
	}
}
