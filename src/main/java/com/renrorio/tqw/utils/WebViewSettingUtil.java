package com.renrorio.tqw.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The app's settings for its web pages: scripts and storage on, pages fit the screen, links stay in the view. */
public class WebViewSettingUtil {

	private Context context;

	public WebViewSettingUtil(Context context) {
		this.context = context;
	}

	public void setWebViewAttrs(WebView webView) {
		WebSettings s = webView.getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		s.setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any url starting with "http", https included, loads in this WebView.
				if (url.startsWith("http")) {
					return false;
				}
				// tel:, mailto: and the like go to the apps that handle them
				try {
					// This may throw if context is not an Activity or no app handles the url;
					// either way the link is dropped.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					// nothing handles it
				}
				// true: the WebView never loads non-http urls itself.
				return true;
			}
		});
	}
}
