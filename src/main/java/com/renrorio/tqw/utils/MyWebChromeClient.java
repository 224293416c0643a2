package com.renrorio.tqw.utils;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient with the file-chooser hooks of a page's file input: the screens override
 * openFileChooser. Newer WebViews ask through onShowFileChooser, which is passed on to the same
 * hooks. Progress goes to the wrapped client.
 */
public class MyWebChromeClient extends WebChromeClient {

	private WebChromeClient client;

	public MyWebChromeClient(WebChromeClient client) {
		this.client = client;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// client must not be null, since progress is always forwarded.
		client.onProgressChanged(view, newProgress);
	}

	/**
	 * These do nothing here; the screens override them to answer uploadMsg.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
	}

	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		// Only the first accept type is passed on; none gives "".
		String[] types = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
		openFileChooser(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				// The picked uri is wrapped in a one-element array, and null (a cancel) stays
				// null.
				filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
			}
		}, types == null || types.length == 0 ? "" : types[0], "");
		// true tells the WebView this client owns the chooser and will answer the callback.
		return true;
	}
}
