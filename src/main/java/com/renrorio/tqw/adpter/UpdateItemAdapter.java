/*
 * Shows apps with updates and drives each app's download button through states stored as a string
 * in ApkBean. getView labels the button from that state. If the row is the one named by apkid,
 * getView overrides the label with the live percentage fed in through ChangeProgressShowData. A
 * click either starts a download through ApkUtil.down or broadcasts ACTION_CANCELDOWNLOAD with the
 * app id, then moves the bean to its next state and redraws the list.
 */
package com.renrorio.tqw.adpter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.utils.ApkUtil;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.renrorio.tqw.utils.ThreadPoolManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UpdateItemAdapter extends BaseAdapter {
	
	private Context context;
	private List<ApkBean> list;
	private ThreadPoolManager manager;
	private ImageLoader imageLoader;
	private ImageLoaderConfigFactory configFactory;
	
	/**
	 * The id of the app whose progress is shown. ChangeProgressShowData sets it, and it is cleared
	 * to null once that download pauses.
	 */
	private String apkid="";
	private int pro;
	private int total;
	
	public UpdateItemAdapter(Context context,List<ApkBean> list){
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
	 * Called with an app id and its done and total counts. Each call redraws the list, so the
	 * matching row shows the new percentage.
	 */
	public void ChangeProgressShowData(String apkid,int pro,int total){
		this.apkid=apkid;
		this.pro=pro;
		this.total=total;
		this.notifyDataSetChanged();
	}

	Holder holder=null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			holder=new Holder();
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.update_manager_item, null);
			holder.icon=(ImageView)convertView.findViewById(R.id.update_item_icon);
			holder.name=(TextView)convertView.findViewById(R.id.update_item_name);
			holder.size=(TextView)convertView.findViewById(R.id.update_item_size);
			holder.version=(TextView)convertView.findViewById(R.id.update_item_version);
			holder.down_btn=(LinearLayout)convertView.findViewById(R.id.update_item_down);
			holder.down_img=(ImageView)convertView.findViewById(R.id.update_item_down_img);
			holder.down_text=(TextView)convertView.findViewById(R.id.update_item_down_text);

			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		
		final ApkBean bean=list.get(position);
		
		if(!TextUtils.isEmpty(bean.getIcon())){
			imageLoader.displayImage(bean.getIcon(), holder.icon, configFactory.getApkIconOptions());
		}
		holder.name.setText(bean.getName());
		holder.version.setText("版本："+bean.getVersion());
		holder.size.setText("大小:"+bean.getSize());
		
		// States: -1 upgrade, 2 downloading, 3 paused, 4 waiting. The progress block below shows
		// the percentage over state 2's label.
		if(!TextUtils.isEmpty(bean.getState())){
			// A non-empty state must be an integer string, or parseInt throws. Numbers outside the
			// four cases set no label here.
			switch (Integer.parseInt(bean.getState())) {
			case -1:
				holder.down_text.setText("升级");
				holder.down_img.setImageResource(R.drawable.down_btn);
				break;
			case 2:
				holder.down_text.setText("暂停");
				holder.down_img.setImageResource(R.drawable.down_stop);
				break;
			case 3:
				holder.down_text.setText("继续");
				holder.down_img.setImageResource(R.drawable.down_continue);
				break;
			case 4:
				holder.down_text.setText("等待");
				holder.down_img.setImageResource(R.drawable.down_stop);
				break;
			}
		}
		
		// Binding has side effects: the matched bean is forced into state 2, so a click on it
		// pauses the download. apkid may be null here, which equals treats as no match.
		if(bean.getId().equals(apkid)){
			bean.setState("2");
			if(total!=0){
				// The float cast avoids integer division. With pro 350 and total 1000 the row
				// shows 35%, where integer division would give 0.
				int p=(int)((float)pro/total*100);
				holder.down_text.setText(p+"%");
				holder.down_img.setImageResource(R.drawable.down_stop);
			}
			// Done and total both zero is taken as a stopped download. The row moves to paused
			// state 3, and apkid is cleared so later redraws do not force it back to state 2.
			if(pro==total&&pro==0){
				bean.setState("3");
				holder.down_text.setText("继续");
				holder.down_img.setImageResource(R.drawable.down_continue);
				apkid=null;
			}
		}
		
		holder.down_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!TextUtils.isEmpty(bean.getState())){
					// Click transitions: -1 and 3 start a download and move to waiting state 4; 2
					// cancels and moves to paused state 3; 4 cancels the wait and returns to
					// upgrade state -1.
					switch (Integer.parseInt(bean.getState())) {
						case -1:
							ApkUtil.down(context,bean);
							bean.setState("4");
							break;
						case 2:
							Intent intent2=new Intent(Constant.Action.ACTION_CANCELDOWNLOAD);
							intent2.putExtra("apkid", bean.getId());
							context.sendBroadcast(intent2);
							bean.setState("3");
							// Clearing apkid keeps the progress block from turning this row back
							// to state 2 on the next redraw.
							apkid=null;
							break;
						case 3:
							ApkUtil.down(context,bean);
							bean.setState("4");
							break;
						case 4:
							Intent intent=new Intent(Constant.Action.ACTION_CANCELDOWNLOAD);
							intent.putExtra("apkid", bean.getId());
							context.sendBroadcast(intent);
							bean.setState("-1");
							break;
					}
				}
				// Redraws every row, so the new state's label and icon appear right away.
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}

	private class Holder{
		private ImageView icon;
		private TextView name;
		private TextView size;
		private TextView version;
		private LinearLayout down_btn;
		private ImageView down_img;
		private TextView down_text;
	}
}
