/*
 * Shows a swipeable gallery of image URLs passed in the launching Intent, opening at a given index
 * and keeping a "current/total" label in step with the page the user is on.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.renrorio.tqw.R;

import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class PictureBrowserActivity extends StsActivity {
	private UrlPagerAdapter urlPagerAdapter;
	private List<String> photoList;
	private GalleryViewPager personal_album_viewer;
	private int position; // 当前在第几页
	private Intent intent;
	private TextView personal_album_position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_album);
		this.initWidget();
	}

	/**
	 * 初始化Widget
	 */
	private void initWidget() {
		this.personal_album_viewer = (GalleryViewPager) findViewById(R.id.personal_album_viewer);
		this.personal_album_position = (TextView) findViewById(R.id.personal_album_position);
		intent = this.getIntent();
		// Extras: "urls" is the list of image addresses and "pos" the zero-based start page,
		// defaulting to 0. With no list or an empty one, the pager gets no adapter and the label
		// is never set.
		photoList = intent.getStringArrayListExtra("urls");
		this.position = intent.getIntExtra("pos", 0);
		if (null != photoList && photoList.size() > 0) {
			urlPagerAdapter = new UrlPagerAdapter(PictureBrowserActivity.this, photoList);
			this.personal_album_viewer.setAdapter(urlPagerAdapter);
			// Keeps up to three pages loaded on each side of the visible one, so nearby images are
			// ready when swiped to.
			this.personal_album_viewer.setOffscreenPageLimit(3);
			this.personal_album_viewer.setCurrentItem(this.position);
			this.personal_album_viewer.setPageMargin(30);
			// The label is 1-based: pos 2 with five URLs reads "3/5". It is set here because the
			// listener below is attached after setCurrentItem and does not report the start page.
			this.personal_album_position.setText(String.valueOf(this.position + 1) + "/" + photoList.size());

			/*** A.设置照片切换的监听 */
			this.personal_album_viewer
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int arg0) {
							position = arg0;
							personal_album_position.setText(String.valueOf(position + 1) + "/" + photoList.size());
						}
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}
						public void onPageScrollStateChanged(int arg0) {
						}
					});
		}
	}
}
