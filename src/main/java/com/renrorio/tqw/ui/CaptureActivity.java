/*
 * Opens the camera in onResume and releases it in onPause; the preview starts once both the camera
 * and the surface exist, whichever comes second. onPreviewFrame hands at most one frame at a time
 * to the worker pool, where ZXing decodes its grayscale bytes. The result comes back on the UI
 * thread, clears the decoding flag and, when text was read, is routed and the scanner closes.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renrorio.tqw.R;

/**
 * QR code scanner (home page): shows the camera's preview and decodes its frames one at a time on
 * a worker thread. A web link read opens in ShowWebActivity; any other text is shown as a toast.
 */
public class CaptureActivity extends StsActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	Camera camera;
	private SurfaceHolder holder;
	private boolean decoding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera is in use and returns null when there is no
			// back-facing camera; both cases close the screen.
			camera = Camera.open();
		} catch (RuntimeException e) {
			showToast("无法打开相机");
			finish();
			return;
		}
		if (camera == null) {
			showToast("无法打开相机");
			finish();
			return;
		}
		camera.setPreviewCallback(this);
		// The holder is only set after surfaceCreated, so on a first start the preview waits for
		// that callback instead.
		if (holder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release so that no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			// Only the on-screen preview is turned for portrait; the frames given to the decoder
			// keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.startPreview();
		} catch (Exception e) {
			showToast("无法打开相机");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder h) {
		holder = h;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder h) {
		holder = null;
	}

	/** One frame at a time: frames that come while one is being decoded are skipped. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding || camera == null) {
			return;
		}
		decoding = true;
		// The size is read here on the UI thread, because the camera may be released before the
		// task runs.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				String text = null;
				try {
					Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
							new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
					text = result.getText();
				} catch (Exception e) {
					// no code in this frame
				}
				final String read = text;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Cleared on the UI thread so the next frame can be taken. The isFinishing
						// check stops a second result from opening again after finish().
						decoding = false;
						if (read != null && !isFinishing()) {
							open(read);
						}
					}
				});
			}
		});
	}

	private void open(String text) {
		if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent = new Intent(this, ShowWebActivity.class);
			intent.putExtra("url", text);
			startActivity(intent);
		} else {
			showToast(text);
		}
		// The scanner closes after one result, whichever way it was routed.
		finish();
	}
}
