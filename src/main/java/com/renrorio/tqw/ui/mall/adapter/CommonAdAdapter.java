/*
 * Feeds advertisement images to a ViewPager, cycling through them when there is more than one ad.
 * A page position picks its view from a pool of six ImageViews by position % 6 and its ad by
 * position % ad count, and instantiateItem and destroyItem use the same slot. Each view carries
 * its Advertisement as a tag, which the click handler reads to open a product detail or a picture
 * browser.
 */
package com.renrorio.tqw.ui.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.PictureBrowserActivity;
import com.renrorio.tqw.ui.mall.activity.ProductDetailActivity;
import com.renrorio.tqw.ui.mall.bean.Advertisement;
import com.renrorio.tqw.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告栏位
 */
public class CommonAdAdapter extends PagerAdapter {

	private Context context;
	/**
	 * Preallocated views reused for all pages; position 7 uses slot 1. The pool is filled only
	 * when a context is given, and the modulo needs it non-empty.
	 */
	private List<ImageView> imageViewList;
	private List<Advertisement> adImageList;
	private int mCount;
	private boolean isClick = true;

	public CommonAdAdapter(Context context, List<Advertisement> adImageList,boolean isClick) {
		this.context = context;
		this.adImageList = adImageList;
		this.isClick = isClick;
		this.mCount = adImageList.size();
		Log.i("info", "==mCount===" + mCount);
		imageViewList = new ArrayList<ImageView>();

		if (context != null) {

			for (int i = 0; i < 6; i++) {
				ImageView civ = new ImageView(context);
				civ.setImageResource(R.drawable.loading_ad);
				imageViewList.add(civ);
			}
		}
	}

	@Override
	public int getCount() {
		// More than one ad gives a practically endless count so the pager can loop; a single ad
		// stays at one page, and an empty list has none.
		return adImageList.size() <= 1 ? adImageList.size() : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.i("info", "=======" + String.valueOf(imageViewList.get(position % imageViewList.size())));
		container.removeView(imageViewList.get(position % imageViewList.size()));

	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView iv = imageViewList.get(position % imageViewList.size());
		// With three ads, position 7 shows ad 7 % 3 = 1.
		String url = adImageList.get(position % adImageList.size()).getPic();
		iv.setTag(adImageList.get(position % adImageList.size()));
		int width = DensityUtil.getScreenWidth(container.getContext());
		// The view is three quarters of the screen width tall: 1080 px wide gives 810 px, and
		// FIT_XY stretches the image to that box.
		iv.setLayoutParams(new ViewGroup.LayoutParams(width, width * 3 / 4));
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(url, iv);
		if (isClick) {
			iv.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View view) {

					Advertisement advertisement = (Advertisement) view.getTag();

					// An ad with a non-empty type and a product id other than "0" opens
					// ProductDetailActivity when its type is "1"; any ad with a non-empty type
					// returns here whether or not a screen was opened.
					if (advertisement != null && !TextUtils.isEmpty(advertisement.getType1())) {
						if (!advertisement.getProductId().equals("0")) {
							if (advertisement.getType1().equals("1")) {
								Intent intent = new Intent(context, ProductDetailActivity.class);
								intent.putExtra("id", advertisement.getProductId());
								context.startActivity(intent);
							}
							if (advertisement.getType1().equals("3")) {
							}
							if (advertisement.getType1().equals("4")) {
							}
							if (advertisement.getType1().equals("2")) {
							}
							if (advertisement.getType1().equals("5")) {
							}
						}
						return;
					}else{
						// Ads without a tag or a type open the picture browser on all ad URLs,
						// starting at this page's ad.
						if (adImageList != null && adImageList.size() > 0) {
							Intent intent = new Intent(context, PictureBrowserActivity.class);
							ArrayList<String> urlList = new ArrayList<String>();
							for (int i = 0; i < adImageList.size(); i++) {
								urlList.add(adImageList.get(i).getPic());

							}
							intent.putStringArrayListExtra("urls", urlList);
							intent.putExtra("pos", position % adImageList.size());
							context.startActivity(intent);
						}
					}
					
					
				}
			});
		}
		container.addView(iv);

		return iv;
	}

}
