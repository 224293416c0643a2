/*
 * Downloads one URL into a file with several ranged HTTP threads and saves each thread's progress
 * in a database so a later task can resume. The constructor loads the saved per-thread lengths.
 * run() reads the size from a first connection, and start() splits the file into slices and
 * launches a DownloadThread for each unfinished slice. run() is then the single consumer of
 * mainQueue: it counts success and stop messages, adds update lengths to threadDownLenght and
 * writes them to the database. Spent messages go back to mainBuffer through recyle(), and workers
 * poll there before creating new ones.
 */
package com.renrorio.tqw.utils;

import android.content.Context;
import android.util.Log;

import com.renrorio.tqw.bean.DownloadingInfo;
import com.renrorio.tqw.db.DBOperate;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public class DownLoadTask implements Runnable {

	private static final String TAG = "Tag";
	/**
	 * 链接超时时间
	 */
	public static final int CONNECT_TIMEOUT = 5000;

	/**
	 * 发生错误
	 */
	public static final int ERROR = 0;

	/**
	 * 文件路径错误
	 */
	public static final int ERROR_FILENOTFOUND = 0;

	/**
	 * 连接异常
	 */
	public static final int ERROR_CONNECTEXCEPTION = 0;

	/**
	 * 错误线程
	 */
	public static final int ERROR_THREAD = 0;

	/**
	 * 线程数
	 */
	public int threadCount = 5;

	/**
	 * 线程集合
	 */
	private List<DownloadThread> threads;
	/**
	 * 消息队列
	 */
	private ArrayBlockingQueue<DownMessage> mainQueue;
	/**
	 * Pool of spent messages; workers take one from here before creating a new DownMessage.
	 */
	private ArrayBlockingQueue<DownMessage> mainBuffer;
	private DownloadListener listener;
	private String url = "";
	private String savePath;
	private DBOperate dbHelper;
	/**
	 * True while run() keeps consuming messages. An error message or cancel() clears it, and it
	 * also gates recyle().
	 */
	private boolean flag;

	/**
	 * 断点续传
	 */
	private Map<Integer, Integer> downloadedLength;

	/**
	 * Bytes written per thread id, seeded from the database and grown by each update; this running
	 * total is what gets saved back.
	 */
	private int[] threadDownLenght;

	/**
	 * 总共下载的数据
	 */
	private int totalDown;

	private DownLoadTask(Context context) {

		// Each queue holds at most 100 messages, so a worker's put() blocks while mainQueue is
		// full until run() takes one.
		mainQueue = new ArrayBlockingQueue<DownMessage>(100);
		mainBuffer = new ArrayBlockingQueue<DownMessage>(100);

		downloadedLength = new ConcurrentHashMap<Integer, Integer>();

		// Sized with the default threadCount; the public constructor sizes it again with its own.
		threadDownLenght = new int[threadCount];

		dbHelper = DBOperate.instance(context);

	}

	public DownLoadTask(Context context, String url, String savePath,
			int threadCount) {
		this(context);

		this.url = url;
		this.savePath = savePath;
		this.threadCount = threadCount;
		threadDownLenght = new int[threadCount];

		initDownLength();

	}

	/**
	 * Restores progress saved for this URL. Rows are copied into threadDownLenght and
	 * downloadedLength by their stored thread id.
	 */
	public void initDownLength() {

		List<DownloadingInfo> infos = dbHelper.downLoadingQuery(url);

		for (int i = 0; i < infos.size(); i++) {

			DownloadingInfo info = infos.get(i);

			// totalDown is the sum of all saved rows; for example, rows of 100 and 250 give 350.
			totalDown += info.getDownLength();

			// The stored thread id indexes the array, so an id at or above threadCount throws
			// ArrayIndexOutOfBoundsException.
			threadDownLenght[info.getThreadId()] = info.getDownLength();

			downloadedLength.put(info.getThreadId(), info.getDownLength());
		}

	}

	public int getTotalDown() {
		return totalDown;
	}

	public void run() {

		HttpURLConnection connection = null;

		int success_count = 0; // 成功线程数
		int stop_count = 0; // 停止线程数

		try {

			URL requestUrl = new URL(url);
			connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);

			// getContentLength returns -1 when the server sends no length, which skips the
			// download and ends in downloadError.
			int length = connection.getContentLength();
			int responseCode = connection.getResponseCode();

			if (HttpURLConnection.HTTP_OK == responseCode && length >= 0) {

				// "rwd" writes content through synchronously. setLength sizes the file up front so
				// each worker can seek to its own offset.
				RandomAccessFile file = new RandomAccessFile(savePath, "rwd");

				Log.i(TAG, "length=" + length);

				file.setLength(length);

				start(length);
				success_count = threadCount - threads.size(); // slices completed before a resume

				flag = true;

				// The loop ends when every slice has succeeded, when flag is cleared, or when stop
				// messages reach threadCount.
				while (threadCount != success_count && flag) {

					if (threadCount == stop_count) {
						break;
					}

					// take() blocks until a worker posts a message.
					DownMessage msg = mainQueue.take();

					switch (msg.type) {

					case DownMessage.MSG_SUCCESS:
						success_count++;
						break;

					case DownMessage.MSG_STOP:
						stop_count++;
						break;

					case DownMessage.MSG_UPDATE:

						if (listener != null) {
							// The listener gets the full length, this chunk's byte count and the
							// thread id, not a running total.
							listener.update(length, msg.data, msg.threadId);
						}

						if (msg.threadId < threadCount) {

							threadDownLenght[msg.threadId] += msg.data;

							dbHelper.downLoadingUpdate(
									threadDownLenght[msg.threadId],
									msg.threadId, url);

						}

						break;

					// One error tells every worker to stop; each checks its flag after its next
					// read.
					case DownMessage.MSG_ERROR:
						flag = false;

						for (DownloadThread t : threads) {
							t.canleDown();
						}

						break;
					}

					// The handled message goes back to the pool for workers to reuse.
					recyle(msg);

				}

			}

		} catch (Throwable cause) {
			if (cause instanceof ConnectException) {
				Log.e(TAG, "连接异常", cause);
			} else if (cause instanceof FileNotFoundException) {
				Log.e(TAG, "文件路径错误", cause);
			} else if (cause instanceof SocketTimeoutException) {
				Log.e(TAG, "连接超时", cause);
			} else {
				Log.e(TAG, cause + "");
			}
		} finally {

			if (connection != null) {
				connection.disconnect();
			}

			if (listener != null) {

				// Finish is reported only when every slice succeeded, and the saved progress rows
				// are then deleted so the next run starts fresh. Any other exit with a listener
				// still set reports ERROR.
				if (success_count == threadCount) {

					listener.downloadFinish(success_count);

					dbHelper.downLoadingDelete(url);

				} else {
					listener.downloadError(ERROR);
				}

			}

			release();

		}

	}

	private void start(int length) throws FileNotFoundException {

		// A body shorter than threadCount bytes falls back to one thread; for example, length 3
		// with 5 threads.
		if (length < threadCount) {
			// 直接用单线程下载
			threadCount = 1;
		}

		threads = new ArrayList<DownloadThread>();

		int start = 0;

		if (threadCount > 1) {

			// Each slice is length / threadCount bytes, and the last slice also takes the
			// remainder. For example, length 1003 with 5 threads gives size 200 and slices 0-199,
			// 200-399 and so on, up to 800-1002.
			int size = length / threadCount;

			for (int i = 0; i < threadCount; i++) {

				// With n saved rows, slices 0 to n-1 start at their slice offset plus the saved
				// length for that id.
				if (i < downloadedLength.size()) {
					start = i * size + downloadedLength.get(i);
				} else {
					start = i * size;
				}

				int end = 0;

				if (i == threadCount - 1) {
					end = length - 1;
				} else {
					end = (i + 1) * size - 1;
				}

				// A slice whose saved start has passed its end is complete and gets no worker; run()
				// counts it as a success.
				if (start <= end) {

					DownloadThread downloadThread = new DownloadThread(start,
							end, new RandomAccessFile(savePath, "rwd"), url, i,
							mainQueue, mainBuffer);

					// Progress rows are inserted only on a fresh download, when nothing was
					// restored; resumed runs update the existing rows.
					if (downloadedLength.size() == 0) {

						DownloadingInfo info = new DownloadingInfo();

						info.setDownLength(0);
						info.setThreadId(i);
						info.setDownPath(url);

						dbHelper.downloadingInsert(info);

					}

					threads.add(downloadThread);

					downloadThread.start();

				}

			}

		} else {

			// The single-thread path inserts no progress row and ignores saved progress, always
			// starting at byte 0.
			DownloadThread downloadThread = new DownloadThread(0, length - 1,
					new RandomAccessFile(savePath, "rwd"), url, 0, mainQueue,
					mainBuffer);

			threads.add(downloadThread);

			downloadThread.start();

		}

	}

	/**
	 * 取消下载
	 * */
	public void cancel() {
		// Clearing flag makes run() leave its loop and stops recycling; release() then signals
		// each worker to stop.
		flag = false;
		release();
	}

	public void release() {

		if (threads != null) {

			for (DownloadThread t : threads) {
				t.canleDown();
			}

		}

		mainQueue = null;
		mainBuffer = null;
		listener = null;

	}

	public void recyle(DownMessage msg) {

		// Messages return to the pool only while the task runs; type and threadId are reset to -1
		// before reuse.
		if (flag) {
			msg.type = -1;
			msg.threadId = -1;
			mainBuffer.offer(msg);
		}

	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public interface DownloadListener {

		void update(int total, int data, int threadId);

		void downloadError(int errorType);

		void downloadFinish(int status);

	}

	/**
	 * Fetches one byte range using a Range header and writes it at the same offset through its own
	 * file handle. It posts an update per chunk, then success or error, and always a final stop.
	 */
	public static class DownloadThread extends Thread {

		private int start, end;
		private RandomAccessFile file;
		private String url;
		private int threadId;
		private ArrayBlockingQueue<DownMessage> queue;
		private ArrayBlockingQueue<DownMessage> bufferMsg;
		private DownMessage msg;
		private boolean flag = true;

		public DownloadThread(int start, int end, RandomAccessFile file,
				String url, int threadId,
				ArrayBlockingQueue<DownMessage> queue,
				ArrayBlockingQueue<DownMessage> bufferMsg) {
			this.start = start;
			this.end = end;
			this.file = file;
			this.url = url;
			this.threadId = threadId;
			this.queue = queue;
			this.bufferMsg = bufferMsg;
		}

		public void canleDown() {
			// Checked only after each read returns, so a worker blocked in read() stops after that
			// read.
			flag = false;
		}

		public void run() {

			HttpURLConnection connection = null;
			BufferedInputStream bufferedInputStream = null;

			try {

				file.seek(start);
				URL requestUrl = new URL(url);
				connection = (HttpURLConnection) requestUrl.openConnection();
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setRequestProperty("Range", "bytes=" + start + "-"
						+ end);

				int code = connection.getResponseCode();

				// Accepts 200 as well as 206.
				if (code == HttpURLConnection.HTTP_PARTIAL
						|| code == HttpURLConnection.HTTP_OK) {

					bufferedInputStream = new BufferedInputStream(
							connection.getInputStream(), 8192);

					byte[] b = new byte[8192];
					int len = 0;

					while ((len = bufferedInputStream.read(b)) != -1) {

						if (!flag) {
							break;
						}

						file.write(b, 0, len);
						sendMessage(DownMessage.MSG_UPDATE, len);
					}

					// 下载成功

					sendMessage(DownMessage.MSG_SUCCESS, 0);

				} else {
					// A response other than 200 or 206 posts an error with data 10.
					sendMessage(DownMessage.MSG_ERROR, 10);
				}

			} catch (Exception e) {
				e.printStackTrace();

				try {
					sendMessage(DownMessage.MSG_ERROR, 0);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}

			} finally {

				try {
					// A stop message follows every outcome, success or error.
					sendMessage(DownMessage.MSG_STOP, 0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (file != null) {

					try {
						file.close();
					} catch (IOException e) {
						;
					}

				}

				file = null;

				if (bufferedInputStream != null) {
					try {
						bufferedInputStream.close();
					} catch (IOException ex) {
						;
					}
				}

				if (connection != null) {
					connection.disconnect();
				}

				// 释放资源
				release();

			}

		}

		private void sendMessage(int type, int data) throws InterruptedException {

			// Reuses a pooled message when the buffer has one. put() blocks while mainQueue is
			// full, and nothing is sent once release() has nulled the queue.
			if (bufferMsg != null) {
				msg = bufferMsg.poll();
			}

			if (msg == null) {
				msg = new DownMessage(type, data, threadId);
			} else {
				msg.type = type;
				msg.data = data;
				msg.threadId = threadId;
			}

			if (queue != null && msg != null) {
				queue.put(msg);
			}

		}

		private void release() {
			file = null;
			queue = null;
			bufferMsg = null;
		}

	}

	/**
	 * Holds a URL, save path and per-thread lengths. length is not set by the constructor and
	 * stays 0 until setLength.
	 */
	public static class DownInfo {

		private String url = "";

		private String savePath;

		private int length;

		private Map<Integer, Integer> threads;

		public DownInfo(String url, String savePath,
				Map<Integer, Integer> threads) {
			this.url = url;
			this.savePath = savePath;
			this.threads = threads;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getSavePath() {
			return savePath;
		}

		public void setSavePath(String savePath) {
			this.savePath = savePath;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}

		public Map<Integer, Integer> getThreads() {
			return threads;
		}

		public void setThreads(Map<Integer, Integer> threads) {
			this.threads = threads;
		}

	}

	/**
	 * Type codes match the switch in run(); for updates, data carries the chunk's byte count.
	 */
	public static class DownMessage {

		public static final int MSG_SUCCESS = 0;
		public static final int MSG_UPDATE = 1;
		public static final int MSG_ERROR = 2;
		public static final int MSG_STOP = 3;
		private int data;
		private int type;
		private int threadId;

		public DownMessage(int type, int data, int threadId) {
			this.type = type;
			this.data = data;
			this.threadId = threadId;
		}

	}

}
