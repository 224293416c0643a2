/*
 * Puts a string on the system clipboard as a plain-text clip labelled "text", replacing the
 * current primary clip.
 */
package com.renrorio.tqw.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class MyTextUtils {

	/**
	 * 拷贝text
	 */
	public static void copyText(Context mCont, String text) {
		ClipboardManager cmb = (ClipboardManager) mCont.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setPrimaryClip(ClipData.newPlainText("text", text));
	}

}
