// Stand-in for xUtils' HttpUtils: a real multipart POST on a worker thread, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private final Handler main = new Handler(Looper.getMainLooper());

	/**
	 * The method argument is ignored: every request is sent as a multipart POST, unlike xUtils,
	 * which sends with the method it is given.
	 */
	public <T> void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		callBack.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final byte[] body = multipart(params);
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(60000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(body.length);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					OutputStream out = conn.getOutputStream();
					for (int off = 0; off < body.length; off += 8192) {
						final int sent = Math.min(body.length, off + 8192);
						out.write(body, off, sent - off);
						main.post(new Runnable() {
							public void run() {
								callBack.onLoading(body.length, sent, true);
							}
						});
					}
					out.close();
					final int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; in != null && (n = in.read(buf)) > 0;) {
						reply.write(buf, 0, n);
					}
					final String text = reply.toString("UTF-8");
					main.post(new Runnable() {
						@SuppressWarnings("unchecked")
						public void run() {
							if (code == HttpURLConnection.HTTP_OK) {
								callBack.onSuccess(new ResponseInfo<T>((T) text));
							} else {
								callBack.onFailure(new HttpException("HTTP " + code), text);
							}
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(String.valueOf(e)), e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private static final String BOUNDARY = "----xutils-stand-in-boundary";

	private static byte[] multipart(RequestParams params) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object[] field : params.fields) {
			String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"";
			if (field[1] instanceof File) {
				File file = (File) field[1];
				out.write((head + "; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
			} else {
				out.write((head + "\r\n\r\n" + (field[1] == null ? "" : field[1])).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
