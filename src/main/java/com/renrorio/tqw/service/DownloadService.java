/*
 * Runs a background download queue for APK files. A broadcast receiver adds tasks to the shared
 * static downTask list or cancels them. A worker thread takes the head of the list, and download()
 * hands a DownLoadTask to a thread pool. Its listener adds up progress, records finished or
 * cancelled files through DBOperate, and wakes the worker for the next task. A second thread reads
 * the progress counter every two seconds to refresh a custom notification and broadcast progress,
 * and the list head stays in place until its download finishes, fails, is cancelled or has its URL
 * rejected.
 */
package com.renrorio.tqw.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.bean.DownTask;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.db.DBOperate;
import com.renrorio.tqw.ui.DownloadManagerActivity;
import com.renrorio.tqw.utils.ApkUtil;
import com.renrorio.tqw.utils.DownLoadTask;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SDCardUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能说明:下载类
 */
@SuppressLint("NewApi")
public class DownloadService extends Service {
	private NotificationManager notifyManager;
	private Notification notification;
	private RemoteViews remoteViews;
	private ThreadPoolManager manager;
	private DBOperate apkHelper;

	/**
	 * Download queue shared by the receiver, the worker thread and the listener; index 0 is the
	 * task currently being downloaded.
	 */
	public static List<DownTask> downTask = new ArrayList<DownTask>();
	private File file = null;
	private boolean isCanShow = true;
	/**
	 * Turns numeric codes into toasts: 12 for a download error, 100 for a download start and 101
	 * for a rejected URL.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				showToast("连接服务器失败");

				break;
			case 12:
				showToast("下载失败");

				if (!NetworkUtil.isNetworkConnected(DownloadService.this)) {
					showToast("网络不可用");
				}
				break;
			case 100:
				// Throttles the start toast: once one is shown, a helper thread turns it back on
				// after 2000 * 3 = 6000 ms, so tasks that start within six seconds of each other
				// show only the first toast.
				if (isCanShow) {
					showToast("开始下载" + task.getName() + "\n下载完成后存放在"
							+ Constant.Path.APK_CACHE_PATH);
					isCanShow = false;
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(2000 * 3);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							isCanShow = true;
						}
					}).start();

				}
				break;
			case 101:
				showToast("下载链接断开");
				break;

			}
		};
	};
	/**
	 * Handles queue requests: ACTION_DOWNLOAD enqueues the serialized "task" extra, and
	 * ACTION_CANCELDOWNLOAD removes either the task named by "apkid" or, with no id, the running
	 * one.
	 */
	private BroadcastReceiver downReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("Tag", "path=cdxcdx");

			if (action.equals(Constant.Action.ACTION_DOWNLOAD)) {

				isFirst = true;
				// isExist stays true only when no queued task has the same id, so true means the
				// task is new and duplicates are dropped.
				boolean isExist = true;
				DownTask task = (DownTask) intent.getExtras().getSerializable(
						"task");
				if (task != null) {
					Log.i("Tag", "get task");
					if (downTask.size() > 0) {

						for (int i = downTask.size() - 1; i > -1; i--) {

							if (downTask.get(i).getId().equals(task.getId())) {
								isExist = false;
								break;
							}
						}
					}
					if (isExist) {
						downTask.add(task);
						showToast("成功加入下载队列");
						// Only an idle worker needs waking; a busy worker already checks the queue
						// once a second.
						if (!isDowning) {
							Log.i("Tag", "thread start");
							synchronized (thread) {
								thread.notify();
							}

						}
					}
				}

			} else if (action.equals(Constant.Action.ACTION_CANCELDOWNLOAD)) {

				if (intent.hasExtra("apkid")) {

					String id = intent.getStringExtra("apkid");

					Log.i("Tag", "id" + id);
					if (id != null) {

						// The id belongs to the running download, so it is recorded with state "2"
						// before being dropped, with "未知" for an unknown size and "1.0" for a
						// missing version.
						if (task != null && id.equals(task.getId())) {

							ApkBean bean = new ApkBean();
							bean.setId(task.getId());
							bean.setName(task.getName());
							bean.setIcon(task.getIcon());

							if (task.getSize() != null) {
								bean.setSize(task.getSize());
							} else {
								bean.setSize("未知");
							}
							bean.setSavePath(file.getAbsolutePath());

							if (!TextUtils.isEmpty(task.getVersion())) {
								bean.setVersion(task.getVersion());
							} else {
								bean.setVersion("1.0");
							}
							allTotal = 0;
							progressValue = 0;
							if (downTask != null && downTask.size() > 0) {
								downTask.remove(0);
								task = new DownTask();

							}
							cancleDownload();
							Log.i("Tag", "id=" + bean.getId());
							apkHelper.insert(bean, "2");
							apkHelper.close();
						} else {
							// Otherwise a queued task is removed. The break right after remove
							// stops the for-each loop from carrying on over the changed list,
							// which would throw ConcurrentModificationException.
							for (DownTask task : downTask) {
								if (task.getId().equals(id)) {
									downTask.remove(task);
									break;
								}
							}

						}
					}
				} else {
					// With no apkid, the running download at the queue head is cancelled.
					allTotal = 0;
					progressValue = 0;
					if (downTask != null && downTask.size() > 0) {
						downTask.remove(0);
						task = new DownTask();

					}
					cancleDownload();
				}

				if (!isDowning) {
					synchronized (thread) {
						thread.notify();
					}
				}
			}

		}
	};

	private MyDownloadThread thread;

	/**
	 * Running amount downloaded for the current task, seeded from getTotalDown and raised by each
	 * listener update.
	 */
	public int progressValue;
	private int allTotal;

	private int currentLength;

	public DownLoadTask downLoadTask;

	public MySendThread send;

	private DownTask task;

	private boolean isDowning = false;

	private boolean isFirst = true;
	/**
	 * Set while progress updates are arriving; MySendThread reports progress only while it is
	 * true.
	 */
	private boolean update = false;

	@Override
	public void onCreate() {
		super.onCreate();

		allTotal = 0;
		currentLength = 0;

		manager = ThreadPoolManager.getInstance();
		apkHelper = DBOperate.instance(this);
		thread = new MyDownloadThread();
		send = new MySendThread();

		thread.start();

		initNotifation();

		IntentFilter downFilter = new IntentFilter();
		downFilter.addAction(Constant.Action.ACTION_DOWNLOAD);
		downFilter.addAction(Constant.Action.ACTION_CANCELDOWNLOAD);
		// Only senders holding the DOWNLOAD permission can reach the receiver.
		registerReceiver(downReceiver, downFilter, "com.renrorio.tqw.permission.DOWNLOAD", null);

	}

	@Override
	public void onDestroy() {
		// Unregisters first so that no new request arrives, then cancels the transfer and
		// interrupts both threads, whose sleep or wait then returns.
		unregisterReceiver(downReceiver);
		cancleDownload();
		thread.interrupt();
		send.interrupt();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Prepares the target file for the current task and starts it on the thread pool. The worker
	 * calls this, and it returns at once; completion arrives through the listener.
	 */
	public void download() {

		if (task != null) {
			if (TextUtils.isEmpty(task.getName())) {

				// An unnamed task gets a timestamp name, for example "TQW-1700000000000", so the
				// .apk file name is never empty.
				task.setName("TQW-" + System.currentTimeMillis());
			}
			task.setState("2");

			String apkPath = null;
			if (SDCardUtil.isSDCardAvailable()) {
				file = new File(Constant.Path.APK_CACHE_PATH,
						task.getName() + ".apk");

			} else {
				apkPath = getFilesDir().getAbsolutePath() + task.getName()
						+ ".apk";
				file = new File(apkPath);
			}

			// Creates the parent folders and an empty file ahead of time; an IOException here is
			// only logged.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Only URLs starting with "http" (which includes https) are downloaded; any other URL
			// takes the else branch.
			if (!TextUtils.isEmpty(task.getUrl())
					&& task.getUrl().startsWith("http")) {

				// 文件下载
				downLoadTask = new DownLoadTask(DownloadService.this,
						task.getUrl(), file.getAbsolutePath(), 5);

				progressValue = downLoadTask.getTotalDown();

				downLoadTask.setListener(new DownLoadTask.DownloadListener() {

					@Override
					public void update(int total, int len, int threadId) {

						update = true;
						allTotal = total;
						// The first update of a task shows the notification at 0 and starts the
						// progress thread if it is not alive.
						if (isFirst) {
							showNotifyInfo(0);
							isFirst = false;
							if (!send.isAlive()) {
								send.start();
							}
							
						}
						progressValue += len;

					}

					@Override
					public void downloadFinish(int ok) {

						if (ok > 0) { // every slice succeeded (one slice for a file under 5 bytes)
							// Runs before task is replaced, because keepDownLoadApkPath reads both
							// task and file.
							keepDownLoadApkPath();

							updateDownPro(allTotal);
							if (downTask.size() > 0) {
								downTask.remove(0);
							}

							if (notifyManager != null) {
								notifyManager.cancel(100);

							}
							if (SharedPerferenceUtil
									.getInstallAfterDownLoad(DownloadService.this)) {
								ApkUtil.installApk(DownloadService.this, file);

							}
							task = new DownTask();
							isDowning = false;
							synchronized (thread) {

								thread.notify();

							}
						}
					}

					@Override
					public void downloadError(int errCode) {
						// Resets the counters, drops the failed head and wakes the worker, so one
						// failure does not stall the queue.
						update = false;
						isFirst = false;
						progressValue = 0;
						allTotal = 0;
						updateDownPro(0);
						if (downTask.size() > 0) {
							downTask.remove(0);
						}
						task = new DownTask();
						isDowning = false;
						synchronized (thread) {

							thread.notify();

						}
						Message.obtain(handler, 12).sendToTarget();
						if (notifyManager != null) {
							notifyManager.cancel(100);

						}
					}

				});
				if (manager != null) {
					// The start toast is sent before the task is queued, so it reads this task's
					// name.
					handler.sendEmptyMessage(100);
					manager.addTask(downLoadTask);

				}
			} else {
				// Rejected URL: the task is removed and its state reset, and cancleDownload leaves
				// the worker free to take the next task.
				handler.sendEmptyMessage(101);
				allTotal = 0;
				updateDownPro(0);
				downTask.remove(task);
				task = new DownTask();
				cancleDownload();
			}
		}
	}

	/**
	 * Reads the downloaded archive to get its package name. A row with state "1" is written only
	 * when the file parses and the task has both an id and a name.
	 */
	private void keepDownLoadApkPath() {
		PackageManager pm = this.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			String packageName = info.packageName;
			String version = info.versionName;

			if (packageName != null && task.getId() != null
					&& task.getName() != null) {
				ApkBean object = new ApkBean();

				object.setId(task.getId());
				object.setName(task.getName());

				object.setIcon(task.getIcon());
				if (task.getSize() != null) {
					object.setSize(task.getSize());
				} else {
					object.setSize("未知");
				}

				object.setPackageName(packageName);
				object.setSavePath(file.getAbsolutePath());
				// A version given by the task wins; otherwise the archive's versionName is used.
				if (TextUtils.isEmpty(task.getVersion())) {
					object.setVersion(version);

				} else {
					object.setVersion(task.getVersion());
				}
				apkHelper.insert(object, "1");
				apkHelper.close();

			}

		}
	}

	/**
	 * Stops any running transfer and clears the running flags and notification 100, so the worker
	 * sees the service as idle.
	 */
	public void cancleDownload() {

		if (downLoadTask != null) {
			downLoadTask.cancel();
			downLoadTask = null;
		}

		isFirst = false;
		update = false;
		isDowning = false;
		if (notifyManager != null) {
			notifyManager.cancel(100);

		}

	}

	/**
	 * Builds the single notification, with a custom layout, that showNotifyInfo refreshes under id
	 * 100.
	 */
	public void initNotifation() {

		notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(
				android.R.drawable.stat_sys_download, "正在下载",
				System.currentTimeMillis());
		remoteViews = new RemoteViews(getPackageName(),
				R.layout.notification_layout);
		notification.contentView = remoteViews;
		// Tapping the notification opens DownloadManagerActivity; FLAG_AUTO_CANCEL then dismisses
		// it.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				100, new Intent(this,
						DownloadManagerActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pendingIntent;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_LIGHTS;

	}

	/**
	 * Shows the bar until dowmCount reaches allTotal. For example, 500 of 2000 draws the bar at
	 * 500/2000, while 2000 of 2000 hides the bar and shows "下载完成".
	 */
	public void showNotifyInfo(int dowmCount) {

		if (task != null && task.getName() != null) {
			remoteViews.setTextViewText(R.id.notification_title, "正在下载:"
					+ task.getName());
			if (dowmCount >= allTotal) {

				remoteViews.setTextViewText(R.id.notification_state, "下载完成");

				remoteViews.setProgressBar(R.id.notification_progress, 0, 0,
						false);

				remoteViews.setViewVisibility(R.id.notification_progress,
						View.GONE);

				remoteViews.setViewVisibility(R.id.notification_state, View.VISIBLE);

			} else {

				remoteViews.setProgressBar(R.id.notification_progress,
						allTotal, dowmCount, false);
				remoteViews
						.setViewVisibility(R.id.notification_progress, View.VISIBLE);

				remoteViews.setViewVisibility(R.id.notification_state, View.GONE);

			}
		} else {
			remoteViews.setTextViewText(R.id.notification_state, "有新下载任务");
		}

		notifyManager.notify(100, notification);

	}

	/**
	 * 
	 *下载线程
	 */
	private class MyDownloadThread extends Thread {

		@Override
		public void run() {

			// The worker starts the head task when idle and then sleeps 1 s. It blocks on its own
			// monitor when the queue is empty, and the receiver and listener wake it through
			// synchronized(thread).
			while (true) {
				if (downTask.size() > 0) {
					if (!isDowning) {

						// The head is read, not removed, so index 0 stays the running task until
						// finish, error or cancel removes it.
						task = downTask.get(0);
						isDowning = true;
						download();

					}
				} else {
					synchronized (this) {

						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							return; // interrupted by onDestroy
						}

					}
					continue;
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return; // interrupted by onDestroy
				}

			}
		}
	}

	/**
	 * 
	 *发送下载进新线程
	 */
	public class MySendThread extends Thread {

		@Override
		public void run() {

			// Polls the shared counters every two seconds and reports progress only while a
			// transfer is sending updates.
			while (true) {

				if (update) {
					if (progressValue>0 && progressValue<allTotal) { // the whole file is reported by downloadFinish
						
						updateDownPro(progressValue);
					}
				}

				// pause between polls so the loop does not spin while idle
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return; // interrupted by onDestroy
				}
			}

		}

	}

	/**
	 * 更新下载进展
	 * 
	 * @param progress
	 */
	public void updateDownPro(int progress) {
		// Refreshes the notification and broadcasts ACTION_SENDPROGRESS with apk_id, progress and
		// total (allTotal); nothing is sent without a task id.
		if (task != null && task.getId() != null) {
			
			showNotifyInfo(progress);
			Intent inbroad = new Intent(Constant.Action.ACTION_SENDPROGRESS);
			Bundle bundle = new Bundle();
			bundle.putString("apk_id", task.getId());
			bundle.putInt("progress", progress);
			bundle.putInt("total", allTotal);
			inbroad.putExtras(bundle);
			sendBroadcast(inbroad);
		}
	}

	/**
	 * Broadcasts ACTION_DOWNFAIL carrying the current task's apk_id.
	 */
	private void sendDownFail() {
		if (task != null && task.getId() != null) {
			Intent intent = new Intent(Constant.Action.ACTION_DOWNFAIL);
			intent.putExtra("apk_id", task.getId());
			sendBroadcast(intent);
		}
	}

	public void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

}
