// Stand-in for Frontia social sign-in: every platform signs in at once with a fixed account derived from the platform name.
package com.baidu.frontia.api;

import android.app.Activity;

import com.baidu.frontia.FrontiaUser;

import java.util.HashSet;
import java.util.Set;

public class FrontiaAuthorization {

	public enum MediaType {
		QZONE, SINAWEIBO, QQWEIBO, QQFRIEND, WEIXIN, WEIXIN_FRIEND, WEIXIN_TIMELINE
	}

	private final Set<String> authorized = new HashSet<String>();

	public void enableSSO(String mediaType, String appKey) {
	}

	public void authorize(Activity activity, String mediaType, FrontiaAuthorizationListener.AuthorizationListener listener) {
		authorized.add(mediaType);
		listener.onSuccess(new FrontiaUser());
	}

	/** The account of the given platform: id is the platform name in lower case, name "&lt;id&gt; user", no picture. */
	public void getUserInfo(String mediaType, FrontiaAuthorizationListener.UserInfoListener listener) {
		String id = mediaType.toLowerCase();
		listener.onSuccess(new FrontiaUser.FrontiaUserDetail(id, id + " user", null));
	}

	public boolean clearAuthorizationInfo(String mediaType) {
		return authorized.remove(mediaType);
	}
}
