/*
 * Reacts to packages being installed or removed on the device, using the download records kept by
 * DBOperate. After an install, it deletes the saved apk file when the user setting for deleting
 * after install is on. After a full removal, it deletes the package's record and its saved apk
 * file.
 */
package com.renrorio.tqw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.db.DBOperate;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import java.io.File;

/**
 * 名称:安装、卸载监听<br/>
 * 功能:监听应用的安装和卸载的方法<br/>
 */
public class InstallAndUninstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DBOperate dbHelper = DBOperate.instance(context);
        String action = intent.getAction();
        if (action.equals("android.intent.action.PACKAGE_ADDED")) {
            // The data string has the form "package:<name>", and "package:" is 8 characters, so
            // this leaves just the package name.
            String packageName = intent.getDataString().substring(8);
            ApkBean mApk = dbHelper.queryByPackageName(packageName);
            if (SharedPerferenceUtil.getDeleteAfterInstall(context)) {
                // A package the app never downloaded has no record, so nothing is deleted.
                if (mApk != null && !TextUtils.isEmpty(mApk.getSavePath())) {
                    File file = new File(mApk.getSavePath());
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
        } else if (action.equals("android.intent.action.PACKAGE_REMOVED")
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) { // an upgrade in place keeps its record
            String packageName = intent.getDataString().substring(8);
            ApkBean mApk = dbHelper.queryByPackageName(packageName);
            Log.i("Tag", "pn=" + packageName);
            if (mApk != null && !TextUtils.isEmpty(mApk.getId())) {
                Log.i("Tag", "id=" + mApk.getId());
                dbHelper.delete(mApk.getId());
            }
            if (mApk != null && !TextUtils.isEmpty(mApk.getSavePath())) {
                File file = new File(mApk.getSavePath());
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        }
        // Runs after either branch or neither, so the database is closed on each broadcast.
        dbHelper.close();
    }

}
