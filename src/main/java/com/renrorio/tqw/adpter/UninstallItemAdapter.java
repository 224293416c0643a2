/*
 * Shows installed apps with icon, name, version and size, each with a delete button that asks for
 * confirmation before uninstalling. On confirmation, the package name goes to ApkUtil.uninstall
 * and any file at the bean's save path is deleted. A bean without a package name only shows a
 * failure toast. ChangeProgressShowData stores an id with a progress pair and asks the list to
 * redraw.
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
import com.renrorio.tqw.utils.ApkUtil;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.renrorio.tqw.utils.ThreadPoolManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class UninstallItemAdapter extends BaseAdapter {
	
	private Context context;
	private List<ApkBean> list;
	private ThreadPoolManager manager;
	private ImageLoader imageLoader;
	private ImageLoaderConfigFactory configFactory;
	
	private String apkid="";
	private int pro;
	private int total;
	
	public UninstallItemAdapter(Context context,List<ApkBean> list){
		this.context=context;
		this.list=list;
		manager=ThreadPoolManager.getInstance();
		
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
	
	/**
	 * Updates the stored id and counts. notifyDataSetChanged then makes the list call getView
	 * again for its visible rows.
	 */
	public void ChangeProgressShowData(String apkid,int pro,int total){
		this.apkid=apkid;
		this.pro=pro;
		this.total=total;
		this.notifyDataSetChanged();
	}

	/**
	 * This one field holds the holder of whichever row getView is binding. It is reassigned on
	 * every call and is only meaningful during that call.
	 */
	Holder holder=null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			holder=new Holder();
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.uninstall_manager_item, null);
			holder.icon=(ImageView)convertView.findViewById(R.id.uninstall_item_icon);
			holder.name=(TextView)convertView.findViewById(R.id.uninstall_item_name);
			holder.size=(TextView)convertView.findViewById(R.id.uninstall_item_size);
			holder.version=(TextView)convertView.findViewById(R.id.uninstall_item_version);
			holder.delete_btn=(LinearLayout)convertView.findViewById(R.id.uninstall_item_delete);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		
		final ApkBean bean=list.get(position);
		
		if(!TextUtils.isEmpty(bean.getIcon())){
			imageLoader.displayImage(bean.getIcon(), holder.icon, configFactory.getApkIconOptions());
		}
		holder.name.setText(bean.getName());
		// The labels "版本：" (version) and "大小:" (size) go before the bean's values.
		holder.version.setText("版本："+bean.getVersion());
		holder.size.setText("大小:"+bean.getSize());
		
		// A new listener is set on every bind, so a recycled row's button acts on the bean it now
		// shows.
		holder.delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
		        builder.setTitle("提示");
		        builder.setMessage("您确定卸载该应用？");
		        builder.setPositiveButton("立即卸载", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Without a package name, nothing is uninstalled or deleted, and a "卸载失败"
						// (uninstall failed) toast appears.
						if(!TextUtils.isEmpty(bean.getPackageName())){
							ApkUtil.uninstall(bean.getPackageName(),context);
							try{
								// Only an existing regular file at the save path is deleted, so a
								// directory there is left alone. Any exception is printed, not
								// shown to the user.
								if(!TextUtils.isEmpty(bean.getSavePath())){
									File file=new File(bean.getSavePath());
									if(file.exists()&&file.isFile()){
										file.delete();
									}
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}else{
							Toast.makeText(context, "卸载失败", Toast.LENGTH_SHORT).show();
						}
					}
		        });
		        // A null listener lets the "取消" (cancel) button simply close the dialog.
		        builder.setNegativeButton("取消", null);
		        AlertDialog alertDialog=builder.create();
		        alertDialog.show();
			}
		});
		
		return convertView;
	}

	private class Holder{
		private ImageView icon;
		private TextView name;
		private TextView size;
		private TextView version;
		private LinearLayout delete_btn;
	}
}
