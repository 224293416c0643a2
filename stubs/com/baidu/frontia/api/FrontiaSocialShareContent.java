// Stand-in for the content of a Frontia share (title, text, link, image); the share stand-in sends nothing, so nothing is kept.
package com.baidu.frontia.api;

import android.graphics.Bitmap;
import android.net.Uri;

public class FrontiaSocialShareContent {

	public void setTitle(String title) {
	}

	public void setContent(String content) {
	}

	public void setLinkUrl(String linkUrl) {
	}

	public void setImageData(Bitmap imageData) {
	}

	public void setImageUri(Uri imageUri) {
	}
}
