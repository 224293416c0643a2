// Stand-in for the Baidu Frontia SDK entry: hands out the sign-in and share stand-ins; the current account is not kept.
package com.baidu.frontia;

import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {
	private static final FrontiaAuthorization AUTHORIZATION = new FrontiaAuthorization();
	private static final FrontiaSocialShare SOCIAL_SHARE = new FrontiaSocialShare();

	public static FrontiaAuthorization getAuthorization() {
		return AUTHORIZATION;
	}

	public static FrontiaSocialShare getSocialShare() {
		return SOCIAL_SHARE;
	}

	public static void setCurrentAccount(FrontiaUser user) {
	}
}
