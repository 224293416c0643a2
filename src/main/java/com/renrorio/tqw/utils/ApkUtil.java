package com.renrorio.tqw.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.bean.DownTask;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.service.DownloadService;

import java.io.File;

/**
 * Queues app downloads with DownloadService and hands apps to the system to install, open and
 * uninstall.
 */
public class ApkUtil {

	/** Queues the app as a waiting ("4") task, its download path becoming the task's url. */
	public static void down(Context context, ApkBean bean) {
		DownTask task = new DownTask();
		task.setId(bean.getId());
		task.setName(bean.getName());
		task.setIcon(bean.getIcon());
		task.setSize(bean.getSize());
		task.setVersion(bean.getVersion());
		task.setUrl(bean.getDownPath());
		task.setState("4");
		down(context, task);
	}

	/** Starts the service and sends it the task; DownloadManagerActivity listens to the same broadcast. */
	public static void down(Context context, DownTask task) {
		// Starts the service, if it is not already running, before the task goes out by broadcast.
		context.startService(new Intent(context, DownloadService.class));
		Intent intent = new Intent(Constant.Action.ACTION_DOWNLOAD);
		// DownTask travels as an Intent extra under the key "task", so it must stay Serializable
		// or Parcelable.
		intent.putExtra("task", task);
		context.sendBroadcast(intent);
	}

	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package MIME type makes the system installer take the file.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets this start from any Context, not only an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void open(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A package with no launcher activity gives null and is silently ignored.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void uninstall(String packageName, Context context) {
		// The system asks the user to confirm; nothing here learns the outcome.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Whether the package is installed. */
	public static boolean judge(Context context, String packageName) {
		try {
			// Flags 0: only existence matters, and a missing package throws NameNotFoundException.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Whether the app is in the download queue (running or waiting). */
	public static boolean isDowning(String id) {
		// This is a linear scan of the service's static list, true at the first task with the same
		// id.
		for (int i = 0; i < DownloadService.downTask.size(); i++) {
			if (DownloadService.downTask.get(i).getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	public static String getClientVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Empty string when the app's own package can't be found.
			return "";
		}
	}
}
