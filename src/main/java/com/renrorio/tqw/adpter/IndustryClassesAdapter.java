/*
 * Adapter for industry categories that shows an icon and a name per item, with the icon size
 * chosen by screen width. getView inflates a new view on every call rather than reusing
 * convertView. It sizes the icon from the DisplayMetrics given to the constructor and loads the
 * icon asynchronously through Universal Image Loader with the shared apk icon options.
 */
package com.renrorio.tqw.adpter;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.IndustryBean;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class IndustryClassesAdapter extends BaseAdapter {

    private List<IndustryBean> list;
    private ImageLoader imageLoader;
    private ImageLoaderConfigFactory configFactory;
    /**
     * Screen metrics supplied by the caller. Only widthPixels and density are read, and only when
     * sizing the icon.
     */
    private DisplayMetrics dm;

    public IndustryClassesAdapter(List<IndustryBean> list, DisplayMetrics dm) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.industry_classes_item, null);
        ImageView icon_iv = (ImageView) view.findViewById(R.id.industry_classes_item_icon);
        TextView name_tv = (TextView) view.findViewById(R.id.industry_classes_item_name);

        // Widths of 320–480 px get a 50 dp icon, 481–960 px get 55 dp, and wider screens get 60
        // dp, each converted to pixels by density. For example, 720 px wide at density 2.0 falls
        // in the middle range and gives a 110 px square. Widths below 320 keep the layout's own
        // icon size.
        if (dm.widthPixels > 319 && dm.widthPixels < 481) {
            int w = (int) (50 * dm.density);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, w);
            p.gravity = Gravity.CENTER;
            icon_iv.setLayoutParams(p);
        } else if (dm.widthPixels > 480 && dm.widthPixels < 961) {
            int w = (int) (55 * dm.density);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, w);
            p.gravity = Gravity.CENTER;
            icon_iv.setLayoutParams(p);
        } else if (dm.widthPixels > 960) {
            int w = (int) (60 * dm.density);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, w);
            p.gravity = Gravity.CENTER;
            icon_iv.setLayoutParams(p);
        }

        IndustryBean bean = list.get(position);
        // The icon is requested for every entry, with no check for an empty URL, and loads
        // asynchronously into the fresh image view.
        imageLoader.displayImage(bean.getIcon(), icon_iv, configFactory.getApkIconOptions());
        name_tv.setText(bean.getName());
        return view;
    }
}
