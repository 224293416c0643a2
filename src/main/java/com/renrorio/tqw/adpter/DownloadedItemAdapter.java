/*
 * List adapter for downloaded apps. Each row shows the icon, name, version and size, an action
 * button that installs or opens the app according to the record's state, and a delete button.
 * Deleting asks for confirmation and updates the record through DBOperate; only when that succeeds
 * is the entry removed from the list passed in. Installing looks for the saved .apk file and
 * passes it to ApkUtil. Opening reads the package name from the database by id and launches it
 * through ApkUtil.
 */
package com.renrorio.tqw.adpter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.db.DBOperate;
import com.renrorio.tqw.utils.ApkUtil;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.renrorio.tqw.utils.SDCardUtil;
import com.renrorio.tqw.utils.ThreadPoolManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class DownloadedItemAdapter extends BaseAdapter {

    private List<ApkBean> list;
    private Context context;
    private ImageLoader imageLoader;
    private ImageLoaderConfigFactory configFactory;
    private ThreadPoolManager manager;
    private DBOperate dbHelper;

    /**
     * The thread pool, the database helper, the image loader and the option factory are all
     * obtained from their shared instances, not created per adapter.
     */
    public DownloadedItemAdapter(Context context, List<ApkBean> list) {
        this.context = context;
        this.list = list;
        manager = ThreadPoolManager.getInstance();
        dbHelper = DBOperate.instance(context);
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
        // Each call overwrites the stored id and sizes with one task's values.
        // notifyDataSetChanged then makes the list redraw its visible rows.
        this.apkid = apkid;
        this.pro = progress;
        this.total = len;
        notifyDataSetChanged();
    }

    /**
     * A single holder field is shared by all getView calls. Each call reassigns it before use, and
     * the click listeners capture bean and pos rather than the holder.
     */
    Holder holder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloaded_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.downloaded_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.downloaded_item_name);
            holder.version = (TextView) convertView.findViewById(R.id.downloaded_item_version);
            holder.size = (TextView) convertView.findViewById(R.id.downloaded_item_size);
            holder.delete_btn = (LinearLayout) convertView.findViewById(R.id.downloaded_item_delete_btn);
            holder.ope_btn = (LinearLayout) convertView.findViewById(R.id.downloaded_item_ope_btn);
            holder.ope_img = (ImageView) convertView.findViewById(R.id.downloaded_item_ope_img);
            holder.ope_text = (TextView) convertView.findViewById(R.id.downloaded_item_ope_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // bean and pos are made final so the click listeners created below capture this row's
        // entry and the position it had when it was bound.
        final ApkBean bean = list.get(position);
        final int pos = position;
        // The icon is requested only for a non-empty URL, and it loads asynchronously using the
        // shared apk icon options.
        if (!TextUtils.isEmpty(bean.getIcon())) {
            imageLoader.displayImage(bean.getIcon(), holder.icon, configFactory.getApkIconOptions());
        }
        holder.name.setText(bean.getName());
        holder.version.setText("版本:" + bean.getVersion());
        holder.size.setText("大小:" + bean.getSize());
        // State "0" shows the install label and image. Every other value, null included, shows the
        // open label and image.
        if ("0".equals(bean.getState())) {
            holder.ope_text.setText("安装");
            holder.ope_img.setImageResource(R.drawable.apk_install);
        } else {
            holder.ope_text.setText("打开");
            holder.ope_img.setImageResource(R.drawable.apk_open);
        }

        holder.delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage("您确定要删除该条记录？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // setApkIsShow reports success as a boolean. Only on true is the entry
                        // removed at the captured position and the list redrawn, which rebinds the
                        // visible rows so their listeners pick up the shifted positions.
                        if (dbHelper.setApkIsShow(bean.getId())) {
                            list.remove(pos);
                            notifyDataSetChanged();
                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                        // The database helper is closed after either outcome. The open branch
                        // below also closes it right after its query.
                        dbHelper.close();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
            }
        });
        holder.ope_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty state makes the click do nothing. A non-numeric state makes parseInt
                // throw.
                if (!TextUtils.isEmpty(bean.getState())) {
                    switch (Integer.parseInt(bean.getState())) {
                        case 0://安装
                            File file;
                            // The .apk is looked for by the app's name. It is looked for in the
                            // cache directory when the SD card is available, and otherwise at a
                            // path built from the app's internal files directory.
                            if (SDCardUtil.isSDCardAvailable()) {
                                file = new File(Constant.Path.APK_CACHE_PATH, bean.getName() + ".apk");
                            } else {
                                String apkPath = context.getFilesDir().getAbsolutePath() + bean.getName() + ".apk";
                                file = new File(apkPath);
                            }
                            // Installation starts only if the file exists; otherwise the click has
                            // no visible effect.
                            if (file.exists()) {
                                ApkUtil.installApk(context, file);
                            }
                            break;
                        case 1://打开
                            // The package name is read fresh from the database by id rather than
                            // from the row bean. The app opens only when the record exists and its
                            // package name is non-empty.
                            ApkBean dbBean = dbHelper.queryByID(bean.getId(), context);
                            dbHelper.close();
                            if (dbBean != null && !TextUtils.isEmpty(dbBean.getPackageName())) {
                                ApkUtil.open(context, dbBean.getPackageName());
                            }
                            break;
                        // States other than 0 and 1 ignore the click.
                        default:
                            break;
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the child views of one downloaded row: display fields, the delete button, and the
     * action button with its image and label.
     */
    private class Holder {

        private ImageView icon;
        private TextView name;
        private TextView version;
        private TextView size;
        private LinearLayout delete_btn;
        private LinearLayout ope_btn;
        private ImageView ope_img;
        private TextView ope_text;

    }

}
