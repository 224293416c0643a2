// Stand-in for the haomama ImageUtil: re-encodes a picture as a JPEG, lowering the quality until it is small.
package com.taoqi.haomama.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	private static final int MAX_BYTES = 200 * 1024;

	/**
	 * Writes path's picture to a new "compress_" file beside it (one for each call), at the highest
	 * JPEG quality (down from 90 in steps of 10) that fits in 200 KB. A file that does not decode is
	 * returned as it is.
	 */
	public static File compressFileByQuality(String path) {
		File source = new File(path);
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return source;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		do {
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			quality -= 10;
		} while (out.size() > MAX_BYTES && quality > 0);
		try {
			File target = File.createTempFile("compress_", "_" + source.getName(), source.getParentFile());
			FileOutputStream file = new FileOutputStream(target);
			out.writeTo(file);
			file.close();
			return target;
		} catch (IOException e) {
			return source;
		}
	}
}
