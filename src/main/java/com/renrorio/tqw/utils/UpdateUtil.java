/*
 * Downloads an update APK in the background, shows its progress in a notification and by
 * broadcast, and starts installation when the download completes. All state is static and shared.
 * The constructor resets the flags and stores the Context. downApk then picks the target file,
 * builds the notification and runs a DownLoadTask on a thread pool, whose listener adds each chunk
 * to progressVaue. Once there is progress, a MySendThread redraws the notification and broadcasts
 * every two seconds until keepon goes false. Success clears the stored update state and installs;
 * failure goes through the handler, which shows a toast and clears that state.
 */
package com.renrorio.tqw.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renrorio.tqw.R;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.ui.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateUtil {
	
	/**
	 * Null until downApk starts a download, and null again after cancleDown; isDowning relies on
	 * this.
	 */
	public static DownLoadTask downLoadTask;
	
	/**
	 * Bytes received so far, including any the task already had when a download resumes.
	 */
	public static int progressVaue;

	public static File file;
	public static Context context;
	
	public static final int DOWN_ERROR = 12;
	
	
	public static String clientVersion;
	static NotificationManager manager;
	static Notification notification;
	static RemoteViews remoteViews;
	public static MySendThread send;
	static boolean update = true;
	
	/**
	 * Total size as reported by the task's update callback; it stays 0 until the first callback.
	 */
	static int alltotal=0;
	static boolean first=true;//用于判断进度线程是否尚未启动
	/**
	 * Loop condition of the progress thread; it is cleared on finish, on error and on cancel.
	 */
	static boolean keepon = true;
	/**
	 * Last percentage drawn, compared in updateDownPro so the notification is redrawn only when
	 * the value grows.
	 */
	static int currentlength=0;
	private String size="";
	
	/**
	 * Created when the class loads; it turns result codes into toasts, and DOWN_ERROR also clears
	 * the "UpdateState" flag.
	 */
	static  Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case -1:
				ToastMsg("已是最新版本");
				break;

			case 2:
				ToastMsg("连接服务器失败");
				break;
			case DOWN_ERROR:
				ToastMsg("下载失败,连接中断");
				SharedPerferenceUtil.clearUpdateState(context);
				break;
			}
		}

	};

	String path;

	/**
	 * Each instance resets keepon and update and makes a new progress thread, since a Thread can
	 * be started only once. The Context becomes the static one that ToastMsg and the notification
	 * use.
	 */
	public UpdateUtil(Context con,String path,String size) {
		update = true;
		keepon = true;
		context = con;
		this.path = path;
		this.size = size;
		send = new MySendThread();
	}
	
	/**
	 * Needs context set by the constructor first. It zeroes progress and shows a bar at 0 of 100.
	 * FLAG_NO_CLEAR keeps the user from swiping the notification away, and id 110 is reused by
	 * updateDownPro and by both cancel calls.
	 */
	public static void initNotifation (){
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(android.R.drawable.stat_sys_download, "正在下载",System.currentTimeMillis());
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
		notification.contentIntent = PendingIntent.getActivity(context, 100, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView = remoteViews;
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.defaults = 8;
		remoteViews.setProgressBar(R.id.notification_progress, 100, 0, false);
		
		currentlength=0;
		progressVaue=0;
	}
	
	/**
	 * Redraws only when the percentage rises: 42 after 40 is drawn, while a repeated 42 or a drop
	 * is skipped. currentlength is stored either way.
	 */
	public void updateDownPro(int Pro){
		if(Pro>currentlength){
			remoteViews.setTextViewText(R.id.notification_title, "正在下载更新("+size+"):  "+Pro+"%");
			remoteViews.setProgressBar(R.id.notification_progress, 100, Pro, false);
			manager.notify(110, notification);
		}
		currentlength=Pro;
	}
	
	public class MySendThread extends Thread {
		public void run() {
			while (keepon) {
				// The multiplication is done in long, so 30,000,000 bytes times 100 does not
				// overflow int before the division; 15,000,000 of 30,000,000 gives 50.
				updateDownPro((int) (progressVaue * 100L / alltotal));
				Intent inbroad = new Intent(Constant.Action.ACTION_UPDATE_PROGRESS);
				Bundle bundle=new Bundle();
				bundle.putInt("progress", progressVaue);
				bundle.putInt("total", alltotal);
				inbroad.putExtras(bundle);
				// Receivers get raw byte counts, not the percentage.
				context.sendBroadcast(inbroad);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void downApk() {
		//有sd卡时存放在TQW目录中，否则存放在data中
		if (isSDCardAvailable()) {
			file = new File(Constant.Path.TQW_PATH);//存放在TQW目录中
		} else {
			String apkpath = context.getFilesDir().getAbsolutePath()+"/淘企网.apk";
			file = new File(apkpath);//将apk存放在data中
			Log.i("filepath", apkpath);

		}
		
		initNotifation ();
		ToastMsg("开始下载");
		first=true;
		
		// Creates missing parent folders and an empty file before the task writes to it; a
		// creation failure is only logged and the download still goes ahead.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 启动子线程去下载
		if (!"".equals(path)&&path!=null) {
			//启动多线程下载
			downLoadTask = new DownLoadTask(context, path, file.getAbsolutePath(), 5);
	        int num=Runtime.getRuntime().availableProcessors();  
	        ExecutorService exec=Executors.newFixedThreadPool(num*4);// 线程数为处理器数的4倍
	        progressVaue = downLoadTask.getTotalDown(); // a resumed update counts what it already has
	        downLoadTask.setListener(new DownLoadTask.DownloadListener() {
				
				@Override
				public void update(int total, int len, int threadid) {
					alltotal = total; // known before the progress thread divides by it
					// On a fresh download progressVaue is still 0 at the first chunk, so the
					// thread starts on the second callback; a resumed download starts it on the
					// first. The first flag keeps start from being called twice.
					if(progressVaue > 0)
					if (first) {
						send.start();
						first = false;
					}
					progressVaue+=len;
	
				}
				
				@Override
				public void downloadFinish(int totalSucess) {
					if(totalSucess>0){ // every slice succeeded (one slice for a file under 5 bytes)
						SharedPerferenceUtil.clearUpdateState(context);
						manager.cancel(110);
						keepon = false;
						// the last value, on which the update's dialog closes
						context.sendBroadcast(new Intent(Constant.Action.ACTION_UPDATE_PROGRESS)
								.putExtra("progress", progressVaue).putExtra("total", alltotal));
						ApkUtil.installApk(context, file);//提示安装
					}else{
						Log.i("Tag", "totalSucess="+totalSucess);
						Message.obtain(handler,DOWN_ERROR).sendToTarget();
					}
					
				}
				
				@Override
				public void downloadError(int type) {
					Log.i("Tag", "type="+type);
					keepon = false;
					// Setting first here stops a late update callback from starting the progress
					// thread after the failure.
					first = false;
					Message.obtain(handler,DOWN_ERROR).sendToTarget();
				}
			});
	        exec.execute(downLoadTask);
		} else {
			ToastMsg("下载失败");
		}
	}
	
	/** Whether an update download runs: from downApk until it ends, fails or is cancelled. */
	public static boolean isDowning() {
		return downLoadTask != null && keepon;
	}

	/**
	 * Works before downApk or after a finish because each step checks for null; nulling
	 * downLoadTask makes isDowning false even if keepon is set again.
	 */
	public void cancleDown() {
		//取消下载
		if (downLoadTask != null) {
			downLoadTask.cancel();
			downLoadTask = null;
		}
		keepon = false;
		if (manager != null) {
			manager.cancel(110);
		}

	}

	
	/** Compares versions part by part, numbers as numbers ("1.10" is newer than "1.9"); below 0 when v1 is older. */
	public static int compareVersion(String v1, String v2) {
		// Comparing "1.2" with "1.2.0" gives 0, because a missing part counts as "0". Parts of up
		// to 9 digits are subtracted as ints, which cannot overflow. Anything else, such as
		// "0-beta" against "0", falls back to String.compareTo.
		String[] a = v1.split("\\."), b = v2.split("\\.");
		for (int i = 0; i < a.length || i < b.length; i++) {
			String x = i < a.length ? a[i] : "0", y = i < b.length ? b[i] : "0";
			int differ = x.matches("\\d{1,9}") && y.matches("\\d{1,9}") ? Integer.parseInt(x) - Integer.parseInt(y) : x.compareTo(y);
			if (differ != 0) {
				return differ;
			}
		}
		return 0;
	}

	/**
	 * Uses the static context, so an UpdateUtil must have been constructed first.
	 */
	public static void ToastMsg(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	/**
	 * Shows its own toast when there is no network, so callers need not show one.
	 */
	public static boolean hasNetwork(Context context){
		boolean result = false;
		ConnectivityManager connectivityManager =
		(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = connectivityManager.getActiveNetworkInfo();
		if(workinfo != null && workinfo.isAvailable()){
			result = true;
		}else{
			Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
		}
		return result;
	}
public static boolean isSDCardAvailable(){
	return Environment.getExternalStorageState().
	equals(Environment.MEDIA_MOUNTED);
	}
}
