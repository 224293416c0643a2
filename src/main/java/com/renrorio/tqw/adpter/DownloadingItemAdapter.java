/*
 * List adapter for apps being downloaded. Each row shows the app's details plus either its size or
 * a progress bar, and one button that pauses, resumes or cancels a wait. Progress for one task at
 * a time is pushed in through ChangeProgressShowData, and getView applies it only to the row whose
 * id matches. State strings on each DownTask drive both display and clicks: "2" is set while
 * progress is shown, "3" shows the continue label, and "4" shows the wait label. Both getView and
 * the click handler change a bean's state, so the state lasts between redraws.
 */
package com.renrorio.tqw.adpter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.DownTask;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.utils.ApkUtil;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.renrorio.tqw.utils.ThreadPoolManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DownloadingItemAdapter extends BaseAdapter {

    private List<DownTask> list;
    private Context context;
    private ImageLoader imageLoader;
    private ImageLoaderConfigFactory configFactory;
    private ThreadPoolManager manager;

    public DownloadingItemAdapter(Context context, List<DownTask> list) {
        this.context = context;
        this.list = list;
        manager = ThreadPoolManager.getInstance();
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

    /**
     * Holds the most recent progress report for a single task: apkid is its id, pro the bytes done
     * and total the full size. apkid is set to null whenever that task stops being tracked.
     */
    private int pro;
    private int total;
    private String apkid = "";

    /**
     * 更新ui
     *
     * @param progress 已下载文件大小
     * @param len      文件总大小
     */
    public void ChangeProgressShowData(String apkid, int progress, int len) {
        // A new report replaces the previous task's values. Rows of other tasks keep showing
        // whatever their beans' states say.
        this.apkid = apkid;
        this.pro = progress;
        this.total = len;
        notifyDataSetChanged();
    }

    /**
     * The holder field is shared by all getView calls and reassigned at the start of each one.
     */
    Holder holder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloading_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.downloading_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.downloading_item_name);
            holder.version = (TextView) convertView.findViewById(R.id.downloading_item_version);
            holder.size = (TextView) convertView.findViewById(R.id.downloading_item_size);
            holder.progressbar = (ProgressBar) convertView.findViewById(R.id.downloading_item_progress);
            holder.down_btn = (LinearLayout) convertView.findViewById(R.id.downloading_item_down_btn);
            holder.down_img = (ImageView) convertView.findViewById(R.id.downloading_item_down_img);
            holder.down_text = (TextView) convertView.findViewById(R.id.downloading_item_down_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final DownTask bean = list.get(position);
        final int pos = position;
        if (!TextUtils.isEmpty(bean.getIcon())) {
            imageLoader.displayImage(bean.getIcon(), holder.icon, configFactory.getApkIconOptions());
        }
        holder.name.setText(bean.getName());
        holder.version.setText("版本:" + bean.getVersion());
        holder.size.setText("大小:" + bean.getSize());

        Log.i("Tag", "pid = " + bean.getId() + "/state = " + bean.getState());
        // A recycled row starts again as the layout does; the state and the progress below change it.
        holder.size.setVisibility(View.VISIBLE);
        holder.progressbar.setVisibility(View.GONE);
        holder.down_text.setText("暂停");
        holder.down_img.setImageResource(R.drawable.down_stop);
        // Only states 3 and 4 change the defaults set just above. Any other state, including "2",
        // keeps the pause label until the progress check below applies.
        if (!TextUtils.isEmpty(bean.getState())) {
            switch (Integer.parseInt(bean.getState())) {
                case 3://继续
                    holder.size.setVisibility(View.VISIBLE);
                    holder.progressbar.setVisibility(View.GONE);
                    holder.down_text.setText("继续");
                    holder.down_img.setImageResource(R.drawable.down_continue);
                    break;
                case 4://等待
                    holder.down_text.setText("等待");
                    holder.down_img.setImageResource(R.drawable.down_stop);
                    break;
                default:
                    break;
            }
        }
        // After a pause or reset apkid is null, so equals never matches and no row shows progress
        // until the next report arrives.
        if (bean.getId().equals(apkid)) {//id相同
            // With a known total and no pause, the row is marked "2" and shows a percentage. For
            // example, pro 3,000,000 of total 12,000,000 gives (3e6/12e6)*100 = 25%. The float
            // cast avoids integer division, which would give 0 until the download completes. The
            // bar uses total as max and pro as progress, both in bytes.
            if (total != 0 && !"3".equals(bean.getState())) {
                bean.setState("2");
                int p = (int) ((float) pro / (float) total * 100);
                holder.down_text.setText(p + "%");
                holder.size.setVisibility(View.GONE);
                holder.progressbar.setVisibility(View.VISIBLE);
                holder.progressbar.setMax(total);
                holder.progressbar.setProgress(pro);
                holder.down_img.setImageResource(R.drawable.down_stop);
                Log.i("Tag", "pos = " + pos);
            }
            // A report of 0 of 0 for this task turns the row back to paused ("3") and clears
            // apkid, so later redraws stop applying that report.
            if (pro == total && pro == 0) {//如果大小都为0
                bean.setState("3");
                holder.size.setVisibility(View.VISIBLE);
                holder.progressbar.setVisibility(View.GONE);
                holder.down_text.setText("继续");
                holder.down_img.setImageResource(R.drawable.down_continue);
                apkid = null;
            }
        }
        holder.down_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(bean.getState())) {
                    switch (Integer.parseInt(bean.getState())) {
                        // Pausing broadcasts a cancel carrying the task id. The row is marked
                        // paused right away, without waiting for any reply, and apkid is cleared
                        // so the stale progress is not applied again.
                        case 2://暂停
                            Intent intent = new Intent(Constant.Action.ACTION_CANCELDOWNLOAD);
                            intent.putExtra("apkid", bean.getId());
                            context.sendBroadcast(intent);
                            bean.setState("3");
                            apkid = null;
                            break;
                        // Resuming hands the task to ApkUtil.down and marks it waiting ("4"). The
                        // next progress report for its id moves it to "2" on redraw.
                        case 3://继续
                            ApkUtil.down(context, bean);
                            bean.setState("4");
                            break;
                        // Clicking a waiting task puts it back to paused and broadcasts the same
                        // cancel as a pause.
                        case 4:
                            bean.setState("3");
                            apkid = null;
                            Intent cintent = new Intent(Constant.Action.ACTION_CANCELDOWNLOAD);
                            cintent.putExtra("apkid", bean.getId());
                            context.sendBroadcast(cintent);
                            break;
                        default:
                            break;
                    }
                }
                // Redrawing after every click, even when the state was empty or unknown, makes
                // each row's label match its bean's new state.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Caches one downloading row's views: the app details, the progress bar, and the pause or
     * continue button with its image and label.
     */
    private class Holder {

        private ImageView icon;
        private TextView name;
        private TextView version;
        private TextView size;
        private ProgressBar progressbar;
        private LinearLayout down_btn;
        private ImageView down_img;
        private TextView down_text;

    }

}
