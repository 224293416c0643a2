/*
 * Adapter for the latest apps that shows a rounded icon and a name per item, with the icon size
 * chosen by screen width. getView inflates a new view on every call rather than reusing
 * convertView. It sizes and centres the icon horizontally using the caller's DisplayMetrics, then
 * loads the icon asynchronously through Universal Image Loader with the shared apk icon options.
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
import com.renrorio.tqw.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LatestApkAdapter extends BaseAdapter {

    private List<ApkBean> list;
    private Context context;
    private ImageLoader imageLoader;
    private ImageLoaderConfigFactory configFactory;
    private DisplayMetrics dm;

    /**
     * The list and metrics are kept by reference. Sizing reads dm each time a row is built, and
     * the rows follow the caller's list.
     */
    public LatestApkAdapter(Context context, List<ApkBean> list, DisplayMetrics dm) {
        this.context = context;
        this.list = list;
        this.dm = dm;
        imageLoader = ImageLoader.getInstance();
        configFactory = ImageLoaderConfigFactory.instance();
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.latest_apk_item, null);
        RoundAngleImageView icon_iv = (RoundAngleImageView) view.findViewById(R.id.latest_apk_item_icon);
        TextView name_tv = (TextView) view.findViewById(R.id.latest_apk_item_name);

        // Widths of 320–480 px get a 60 dp icon, 481–960 px get 65 dp, and wider screens get 70
        // dp, each scaled by density. For example, 1080 px at density 3.0 is above 960 and gives a
        // 210 px square. Widths below 320 keep the layout's size.
        if (dm.widthPixels > 319 && dm.widthPixels < 481) {
            int w = (int) (60 * dm.density);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, w);
            p.gravity = Gravity.CENTER_HORIZONTAL;
            icon_iv.setLayoutParams(p);
        } else if (dm.widthPixels > 480 && dm.widthPixels < 961) {
            int w = (int) (65 * dm.density);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, w);
            p.gravity = Gravity.CENTER_HORIZONTAL;
            icon_iv.setLayoutParams(p);
        } else if (dm.widthPixels > 960) {
            int w = (int) (70 * dm.density);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, w);
            p.gravity = Gravity.CENTER_HORIZONTAL;
            icon_iv.setLayoutParams(p);
        }

        ApkBean bean = list.get(position);

        // An empty icon URL skips loading. Because the view is freshly inflated, the icon then
        // stays as the layout defines it rather than showing an earlier row's image.
        if (!TextUtils.isEmpty(bean.getIcon()))
            imageLoader.displayImage(bean.getIcon(), icon_iv, configFactory.getApkIconOptions());
        name_tv.setText(bean.getName());
        return view;
    }
}
