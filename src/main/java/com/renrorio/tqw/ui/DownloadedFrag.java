/*
 * Lists finished downloads loaded from DBOperate and keeps them in step with events pushed in by
 * the host activity. add, remove and changeState edit the in-memory list and refresh the adapter,
 * switching between the list panel and an empty panel as needed. add and remove also report the
 * new size to the registered NumChangeListener. The clear-all button deletes every database record
 * after confirmation and drops the list, so the next add starts a fresh list and adapter.
 */
package com.renrorio.tqw.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.DownloadedItemAdapter;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.db.DBOperate;

import java.util.ArrayList;
import java.util.List;

public class DownloadedFrag extends Fragment {
	private RelativeLayout downloaded_content,show_nodata;
	private ListView downloaded_lv;
	private Button download_all_delete;
	private DownloadedItemAdapter adapter;
	private List<ApkBean> list;
	private DBOperate dbHelper;
	/**
	 * Set by the host and may be null, so every call to it is guarded.
	 */
	private NumChangeListener listener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.frag_downloaded, null);
		downloaded_content = (RelativeLayout)parentView.findViewById(R.id.downloaded_content);
		downloaded_lv = (ListView)parentView.findViewById(R.id.downloaded_lv);
		download_all_delete = (Button)parentView.findViewById(R.id.download_all_delete);
		show_nodata = (RelativeLayout)parentView.findViewById(R.id.show_noData);
		initData();
		download_all_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("提示");
				builder.setMessage("您确定要清除全部记录？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dbHelper.deleteAll();
						// With list set to null, getSize returns 0 and the next add builds a new
						// list and adapter.
						list = null;
						downloaded_content.setVisibility(View.GONE);
						show_nodata.setVisibility(View.VISIBLE);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
		return parentView;
	}
	
	private void initData(){
		dbHelper = DBOperate.instance(getActivity());
		// Only records matching "1" are loaded; an empty result shows the no-data panel and leaves
		// the adapter null.
		list = dbHelper.queryDown("1",getActivity());
		if(list != null && list.size()!= 0){
			adapter = new DownloadedItemAdapter(getActivity(), list);
			downloaded_lv.setAdapter(adapter);
		}else{
			downloaded_content.setVisibility(View.GONE);
			show_nodata.setVisibility(View.VISIBLE);
		}
	}
	
	public void add(String apkId){
		// The record is read before the duplicate check and is used only if the id is not already
		// listed.
		ApkBean bean = dbHelper.queryByID(apkId,getActivity());
		boolean isAdd=true;
		if(list!= null){
			// Ids already in the list are skipped, so a repeated completion broadcast does not add
			// a second row.
			for(int i=0; i<list.size(); i++){
				if(apkId.equals(list.get(i).getId())){
					isAdd = false;
					break;
				}
			}
		}
		if(isAdd){
			// The first item after an empty or cleared screen needs a new adapter; any added item
			// brings the list panel back.
			if((list == null) || (adapter == null)){
				 list = new ArrayList<ApkBean>();
				 // A bean without an id is not appended, but the panel below is still shown and
				 // the count is still reported.
				 if(!TextUtils.isEmpty(bean.getId())){
					 list.add(bean);
				 }
				 adapter = new DownloadedItemAdapter(getActivity(), list);
				 downloaded_lv.setAdapter(adapter);
			}else{
				 if(!TextUtils.isEmpty(bean.getId())){
					 list.add(bean);
				 }
				 if(adapter != null)
					 adapter.notifyDataSetChanged();
			}
			downloaded_content.setVisibility(View.VISIBLE);
			show_nodata.setVisibility(View.GONE);
			if(listener != null)
				listener.changeNum(list.size());
		}
	}
	
	public void remove(String apkId){
		if(list != null){
			for(int i=0; i<list.size();i++){
				// Matches the item of this id. After a removal the index still
				// advances, so the element that slides into slot i is not checked.
				if(apkId.equals(list.get(i).getId())){
					list.remove(i);
				}
			}
		}
		if(list == null || list.size()== 0){
			downloaded_content.setVisibility(View.GONE);
			show_nodata.setVisibility(View.VISIBLE);
		}
		// Refreshes even when the list has become empty, so the removed row disappears.
		if(adapter != null)		
			adapter.notifyDataSetChanged();
		if(listener != null)
			listener.changeNum(getSize());
	}
	
	public void changeState(String apkId){
		if(list != null && adapter != null){
			for(int i=0; i<list.size();i++){
				if(apkId.equals(list.get(i).getId())){
					// Every row with this id is updated, and the adapter refreshes after each
					// match.
					list.get(i).setState("1");
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public int getSize(){
		// A null list, before initData runs or after clear-all, counts as 0.
		return list != null ? list.size() : 0;
	}
	
	public void setListener(NumChangeListener listener) {
		this.listener = listener;
	}

	public interface NumChangeListener{
		public void changeNum(int num);
	}
}
