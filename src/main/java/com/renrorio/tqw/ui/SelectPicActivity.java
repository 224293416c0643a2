package com.renrorio.tqw.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.renrorio.tqw.R;
import com.renrorio.tqw.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片: shoots a picture with the camera app or picks one from the gallery (the system's
 * intents) and hands back its file path as "photo_path".
 */
public class SelectPicActivity extends Activity implements View.OnClickListener {

	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_layout);
		photoFile = new File(Constant.Path.PHOTO_PATH); // a camera app can write there
		photoFile.getParentFile().mkdirs();
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// Deleted first, so that exists() below reflects what the camera app wrote.
			photoFile.delete();
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(camera, TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked picture is copied into photoFile, so both ways end at the same path.
		if (resultCode == RESULT_OK && requestCode == PICK_PHOTO && data != null && data.getData() != null) {
			copy(data.getData());
		}
		// done runs only when the file exists. A cancel or a failed copy finishes with no result.
		if (resultCode == RESULT_OK && photoFile.exists()) {
			done(photoFile.getPath());
		} else {
			finish();
		}
	}

	/** Copies the picked picture into the file this screen hands back. */
	private void copy(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(photoFile);
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream. A read of 0 also ends the loop.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			// A partial copy is removed so it is never handed back.
			photoFile.delete();
		}
	}

	/** Hands the picture's path back to the caller. */
	protected void done(String path) {
		setResult(RESULT_OK, new Intent().putExtra("photo_path", path));
		finish();
	}
}
