// Stand-in for xUtils' HttpRequest: only the method names the app sends with.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
