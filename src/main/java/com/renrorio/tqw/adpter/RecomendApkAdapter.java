/*
 * Builds cells for a list of recommended apps, each showing an icon, a name and a formatted
 * download count. getView inflates a new cell on each call. It sizes the icon from the screen
 * width in the DisplayMetrics passed to the constructor, then loads the icon through the shared
 * Universal Image Loader with options from ImageLoaderConfigFactory.
 */
package com.renrorio.tqw.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.renrorio.tqw.utils.NumFormat;
import com.renrorio.tqw.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecomendApkAdapter extends BaseAdapter {

	private Context context;
	private List<ApkBean> list;
	private DisplayMetrics dm;

	private ImageLoader imageLoader;
	private ImageLoaderConfigFactory configFactory;
	
	public RecomendApkAdapter(Context context,List<ApkBean> list,DisplayMetrics dm){
		this.context=context;
		this.list=list;
		this.dm=dm;
		
		imageLoader=ImageLoader.getInstance();
		configFactory=ImageLoaderConfigFactory.instance();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflating with a null root means the layout's own root layout parameters are not applied
		// until the list attaches the view.
		View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.recomend_apk_item, null);
		RoundAngleImageView icon_iv = (RoundAngleImageView) view.findViewById(R.id.recomend_apk_item_icon);
		TextView name_tv = (TextView) view.findViewById(R.id.recomend_apk_item_name);
		TextView down_num = (TextView) view.findViewById(R.id.recomend_apk_down_num);
		
		
		// The icon size follows pixel-width buckets: 320–480 px gets 60 dp, 481–960 gets 65 dp,
		// and above 960 gets 70 dp. Widths of 319 or less keep the size from the layout. For
		// example, a 720 px wide screen at density 2.0 gives a 65 × 2 = 130 px square.
		if(dm.widthPixels>319&&dm.widthPixels<481){
			// LinearLayout.LayoutParams matches a LinearLayout parent for the icon, and the
			// gravity centres it horizontally.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					(int)(60*dm.density), (int)(60*dm.density));
			p.gravity = Gravity.CENTER_HORIZONTAL;
			icon_iv.setLayoutParams(p); 
		}else if(dm.widthPixels>480&&dm.widthPixels<961){
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					(int)(65*dm.density), (int)(65*dm.density));
			p.gravity = Gravity.CENTER_HORIZONTAL;
			icon_iv.setLayoutParams(p); 
		}else if(dm.widthPixels>960){
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					(int)(70*dm.density), (int)(70*dm.density));
			p.gravity = Gravity.CENTER_HORIZONTAL;
			icon_iv.setLayoutParams(p); 
		}
		
		ApkBean bean=list.get(position);
		// An empty icon URL skips loading and leaves the image view as it was inflated.
		if(!TextUtils.isEmpty(bean.getIcon())){
			imageLoader.displayImage(bean.getIcon(), icon_iv, configFactory.getApkIconOptions());
		}
		name_tv.setText(bean.getName());
		// The count arrives as a string and may be empty or the literal text "null"; both leave
		// the count view blank. Any other value must be a decimal integer, or parseInt throws.
		if(!TextUtils.isEmpty(bean.getDownCount())&&!"null".equals(bean.getDownCount())){
			int downNum=Integer.parseInt(bean.getDownCount());
			down_num.setText(NumFormat.formatS(downNum));
		}		
		return view;
	}

}
