/*
 * Uploads a Bitmap by HTTP POST inside a Runnable passed to ThreadPoolManager, then reports the
 * outcome to a single listener. uploadFile encodes the image with comp, writes those bytes as the
 * whole request body, and reads the reply line by line. The listener gets 200 with the joined
 * body, any other status with "", or -1 after an I/O error, so it must be set before the task
 * runs.
 */
package com.renrorio.tqw.utils;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UploadFileUtil {
	
	private OnUploadListener onUploadListener;
	private ThreadPoolManager manager = ThreadPoolManager.getInstance();

	/**
	 * 上传该文件
	 * 
	 * @param bitmap
	 *            需要上传的Bitmap
	 * @param requestURL
	 *            请求的Api
	 */
	public void uploadFile(final Bitmap bitmap, final String requestURL) {
		// A null bitmap does nothing and calls no listener.
		if (bitmap != null) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					DataOutputStream dos = null;
					try {
						URL url = new URL(requestURL);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches(false);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Charset", "utf-8");
						conn.setRequestProperty("connection", "keep-alive");
						conn.setRequestProperty("Content-Type",
								"multipart/form-data");


						dos = new DataOutputStream(conn.getOutputStream());

						// The raw JPEG bytes form the whole body; no form fields are written
						// around them.
						dos.write(comp(bitmap));

						dos.flush();
						if (conn.getResponseCode() == 200) {
							InputStreamReader in = new InputStreamReader(conn
									.getInputStream());
							BufferedReader br = new BufferedReader(in);
							StringBuffer result = new StringBuffer();
							String line;
							// readLine strips line breaks, so a reply of several lines arrives
							// joined into one string.
							while ((line = br.readLine()) != null) {
								result.append(line);
							}
							onUploadListener.onUploadDone(200,
									result.toString());
							br.close();
							in.close();
						} else {
							onUploadListener.onUploadDone(conn.getResponseCode(), "");
						}
					} catch (MalformedURLException e) {
						// A malformed URL only prints the stack trace; the listener is not called.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						onUploadListener.onUploadDone(-1, "");
					} finally {
						if (dos != null) { // 关闭OutputStream
							try {
								dos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 质量压缩
	 * 
	 * @param image
	 * @return
	 */
	public byte[] comp(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps full JPEG quality, and the whole encoded image is held in memory.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	public interface OnUploadListener {
		/**
		 * 上传完成
		 * 
		 * @param responseCode
		 *            服务器响应码
		 * @param message
		 */
		void onUploadDone(int responseCode, String message);
	}

	public void setOnUploadListener(OnUploadListener onUploadListener) {
		this.onUploadListener = onUploadListener;
	}

}
