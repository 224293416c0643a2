// Stand-in for the TouchGallery URL adapter: one ImageView page per URL, loaded with Universal Image Loader.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UrlPagerAdapter extends PagerAdapter {
	private final Context context;
	private final List<String> urls;

	public UrlPagerAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// In this stub each page is a plain ImageView loaded by Universal Image Loader, unlike
		// TouchGallery, whose pages are zoomable touch views that download their own image and
		// show progress.
		ImageView page = new ImageView(context);
		page.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().displayImage(urls.get(position), page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
