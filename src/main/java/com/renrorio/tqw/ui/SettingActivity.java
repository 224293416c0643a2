/*
 * Settings screen. Its two switches write their state to shared preferences as soon as they
 * change, and a clear-cache row asks for confirmation. On confirm it sums the sizes of the files
 * directly inside the app's external cache directory, shows that size in MB or a nothing-to-clear
 * toast, then deletes those files. Size and deletion both skip the work unless external storage is
 * mounted.
 */
package com.renrorio.tqw.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.view.MySwitchButton;

import java.io.File;
import java.math.BigDecimal;

public class SettingActivity extends StsActivity implements View.OnClickListener {
	private LinearLayout back_btn;
	private TextView title;
	private MySwitchButton delete_file, install_now;
	private RelativeLayout clear_cache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
		CountUtil.count(this, "设置", 0, null);
	}

	private void init() {
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		delete_file = (MySwitchButton) findViewById(R.id.setting_delete_file);
		install_now = (MySwitchButton) findViewById(R.id.setting_install_now);
		clear_cache = (RelativeLayout) findViewById(R.id.setting_clear_cache);
		title.setText(getString(R.string.menu_setting));
		back_btn.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		// The saved states are applied before the listeners are attached, so setting the initial
		// state does not write back to preferences.
		delete_file.setChecked(SharedPerferenceUtil.getDeleteAfterInstall(this));
		install_now.setChecked(SharedPerferenceUtil.getInstallAfterDownLoad(this));
		delete_file.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPerferenceUtil.setDeleteAfterInstall(SettingActivity.this, isChecked);
			}
		});
		install_now.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPerferenceUtil.setInstallAfterDownLoad(SettingActivity.this, isChecked);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_back_btn:
			finish();
			break;
		case R.id.setting_clear_cache:
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.clear_data_title))
			.setMessage(getString(R.string.clear_data_message))
			.setNegativeButton(getString(R.string.clear_data_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.setPositiveButton(getString(R.string.clear_data_sure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// getExternelCacheSize returns whole KB, and dividing by 1024.0 then rounding
					// half-up to two places gives MB. For example, 3145728 bytes becomes 3072 KB
					// and then 3.0 MB.
					double size = new BigDecimal(getExternelCacheSize(SettingActivity.this)/1024.0+"").setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					// Sizes below 0.005 MB round to 0 here, so a cache of a few KB reports that
					// there is nothing to clear.
					if(size == 0) {
						showToast(getString(R.string.noneed_to_clear));
					} else {
						showToast(getString(R.string.clear_data) + size + "MB");
					}
					// Deletion runs whatever size was reported.
					cleanExternalCache(SettingActivity.this);
				}
			}).create().show();
			break;
		}
	}
	@SuppressWarnings("deprecation")
	private double getExternelCacheSize(Context context) {
		double size = 0;
		// Returns 0 when external storage is not mounted.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			size = showLength(context.getExternalCacheDir());
		}
		return size;
	}
	private Double showLength(File directorys) {

		long length = 0;
		// Only direct children are counted; nested directories are not descended into.
		if (directorys != null && directorys.exists() && directorys.isDirectory()) { 
			File[] files = directorys.listFiles();
	        for (File subFile : files) { 
	        	length += subFile.length();
	        } 
		}
		// Integer division happens before the cast, so bytes are truncated to whole KB, and 1023
		// bytes counts as 0.
		return (double)(length/1024);
	} 
	/**
	 * 删除外部私有文件
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	private void cleanExternalCache(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }
	private void deleteFilesByDirectory(File directory) {
        Log.v("Tag", "file dir:"+directory);
        // Deletes only the directory's direct children and does not recurse into subdirectories.
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }
}
