/*
 * Shows a page with a back button and three rows; tapping a row opens the download, update or
 * uninstall manager page, and the back button closes this page. onCreate finds the views by id and
 * registers the activity itself as the single click listener, so onClick tells the four sources
 * apart by view id.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.utils.CountUtil;

public class ManagerActivity extends StsActivity implements View.OnClickListener {

	private LinearLayout back_btn;
	private TextView title;
	private RelativeLayout manager_download,manager_update,manager_uninstall;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager);
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		manager_update = (RelativeLayout) findViewById(R.id.manager_update);
		manager_download = (RelativeLayout) findViewById(R.id.manager_download);
		manager_uninstall = (RelativeLayout) findViewById(R.id.manager_uninstall);
		
		CountUtil.count(this, "管理", 0, null);
		title.setText(getString(R.string.menu_manager));
		// All four views share this activity as listener, so a new clickable row needs both a
		// registration here and a matching case in onClick.
		back_btn.setOnClickListener(this);
		manager_update.setOnClickListener(this);
		manager_download.setOnClickListener(this);
		manager_uninstall.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// A fresh Intent is built on every click; ids not listed fall to default, where nothing is
		// started.
		switch (v.getId()) {
		case R.id.manager_download:
			intent.setClass(ManagerActivity.this, DownloadManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.manager_update:
			intent.setClass(ManagerActivity.this, UpdateManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.manager_uninstall:
			intent.setClass(ManagerActivity.this, UninstallManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.page_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

}
