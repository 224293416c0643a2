package com.renrorio.tqw.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.renrorio.tqw.ui.partner.config.Config;

import java.io.File;

/** Opens the system camera or gallery for a photo; the result comes back to the activity. */
public class FunctionUtil {

	/** The camera saves its shot as Config.CAMERA_TEMP + name; request code 922. */
	public static void useSystemCamera(Activity activity, String name) {
		File dir = new File(Config.CAMERA_TEMP);
		// Creates the folder if needed. It returns false when the folder already exists, and that
		// result is ignored.
		dir.mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the image to this file, and the result intent may
		// carry no data; read the file instead.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, name)));
		activity.startActivityForResult(intent, Config.REQUEST_CAMERA);
	}

	/** The gallery hands back the picked image's uri; request code 911. */
	public static void useSystemPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Only images from external storage are offered.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, Config.REQUEST_PHOTO);
	}
}
