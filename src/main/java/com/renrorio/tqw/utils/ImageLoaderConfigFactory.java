/*
 * Eagerly created singleton that builds Universal Image Loader display options for five kinds of
 * image: app icons, user heads, app pictures, and small and big ads. Each getter builds a new
 * DisplayImageOptions, stores it in the shared options field and returns it, so the field holds
 * only the latest one. Every set resets the view first and shows one placeholder drawable while
 * loading, for an empty URI and on failure.
 */
package com.renrorio.tqw.utils;

import com.renrorio.tqw.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderConfigFactory {

	private static ImageLoaderConfigFactory factory = new ImageLoaderConfigFactory();
	private DisplayImageOptions options;

	private ImageLoaderConfigFactory() {

	}

	public static ImageLoaderConfigFactory instance() {
		return factory;
	}

	public DisplayImageOptions getApkIconOptions() {

		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.loading_small)
				.showImageForEmptyUri(R.drawable.loading_small)
				.showImageOnFail(R.drawable.loading_small).cacheInMemory(true)
				.cacheOnDisk(true).build();

		return options;
	}

	public DisplayImageOptions getHeadOptions() {

		// Head images use neither the memory cache nor the disk cache, so they reload each time.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.no_head)
				.showImageForEmptyUri(R.drawable.no_head)
				.showImageOnFail(R.drawable.no_head).build();
		return options;
	}

	public DisplayImageOptions getApkPicOptions() {

		// App pictures are cached in memory only.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.loading_apk)
				.showImageForEmptyUri(R.drawable.loading_apk)
				.showImageOnFail(R.drawable.loading_apk).cacheInMemory(true)
				.build();

		return options;
	}

	public DisplayImageOptions getSmallAdsOptions() {

		// Small ads are drawn with corners rounded by a 20 pixel radius.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.loading_ad_small)
				.showImageForEmptyUri(R.drawable.loading_ad_small)
				.showImageOnFail(R.drawable.loading_ad_small)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		return options;
	}

	public DisplayImageOptions getBigAdsOptions() {

		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.loading_ad)
				.showImageForEmptyUri(R.drawable.loading_ad)
				.showImageOnFail(R.drawable.loading_ad).cacheInMemory(true)
				.cacheOnDisk(true).build();

		return options;
	}

}
