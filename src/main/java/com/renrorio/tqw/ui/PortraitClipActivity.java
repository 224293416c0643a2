package com.renrorio.tqw.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 头像裁剪: the picture is shot or picked as in SelectPicActivity, then its middle square is
 * clipped, scaled to a portrait and handed back as the Bitmap "data".
 */
public class PortraitClipActivity extends SelectPicActivity {

	private static final int SIZE = 160;

	@Override
	protected void done(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Example: a short side of 3000 gives 3000 / 160 = 18, which the decoder rounds down to
		// 16. That is about 187 pixels, still at least 160 on the short side.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / SIZE);
		options.inJustDecodeBounds = false;
		Bitmap picture = BitmapFactory.decodeFile(path, options);
		// An unreadable file gives no result, and finish still runs.
		if (picture != null) {
			int side = Math.min(picture.getWidth(), picture.getHeight());
			Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
					(picture.getHeight() - side) / 2, side, side);
			// The centre square is scaled to exactly 160×160.
			setResult(RESULT_OK, new Intent().putExtra("data", Bitmap.createScaledBitmap(square, SIZE, SIZE, true)));
		}
		finish();
	}
}
