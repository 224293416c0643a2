/*
 * Lists downloads in progress, starting from a copy of DownloadService's shared task list taken
 * when the view is created. The host activity feeds it through add, which looks the task up in
 * that service list, and through changeProgress, which drops a finished task or passes progress to
 * the adapter. The no-data panel appears when the list is empty and is hidden once a task is
 * added.
 */
package com.renrorio.tqw.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.DownloadingItemAdapter;
import com.renrorio.tqw.bean.DownTask;
import com.renrorio.tqw.service.DownloadService;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFrag extends Fragment {
	private ListView lv;
	private DownloadingItemAdapter adapter;
	private List<DownTask> list;
	private RelativeLayout show_nodata;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.frag_downloading, null);
		lv = (ListView) parentView.findViewById(R.id.downloading_lv);
		show_nodata = (RelativeLayout)parentView.findViewById(R.id.show_noData);
		TextView show_nodata_text = (TextView)parentView.findViewById(R.id.show_nodata_text);
		show_nodata_text.setText("没有正在下载的应用");
		initData();
		return parentView;
	}

	public void initData(){
		// The new list holds the same task objects, so removals here do not change
		// DownloadService.downTask.
		list= new ArrayList<DownTask>();
		for(int i=0; i<DownloadService.downTask.size(); i++){
			list.add(DownloadService.downTask.get(i));
		}
		if(list != null && list.size() != 0){
		adapter = new DownloadingItemAdapter(getActivity(), list); 
		lv.setAdapter(adapter);}
		else
			show_nodata.setVisibility(View.VISIBLE);
	}
	
	public void changeProgress(String apkId,int pro,int total){
		// Uses the same completion rule as the activity: equal nonzero values such as 50 of 50; 0
		// of 0 from a cancel goes to the adapter instead.
		if(pro == total && pro != 0){
			for(int i=0; i<list.size(); i++){
				if(apkId.equals(list.get(i).getId())){
					list.remove(i);
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}else{
			if(adapter != null){
				adapter.ChangeProgressShowData(apkId, pro, total);
			}
		}
		if(list == null || list.size() == 0){
			show_nodata.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Needs the list built by initData, so it must not be called before onCreateView.
	 */
	public void add(String apkId){
		boolean isAdd = true;
		for(int i=0; i<list.size(); i++){
			if(apkId.equals(list.get(i).getId())){
				isAdd = false;
				break;
			}
		}
		if(isAdd){
			// An id that DownloadService.downTask does not hold is not added.
			for(int i=0;i<DownloadService.downTask.size(); i++){
				if(apkId.equals(DownloadService.downTask.get(i).getId())){
					list.add(DownloadService.downTask.get(i));
					if(adapter != null)
						adapter.notifyDataSetChanged();
					else // the first task of an empty list
						lv.setAdapter(adapter = new DownloadingItemAdapter(getActivity(), list));
					show_nodata.setVisibility(View.GONE);
					break;
				}
			}
		}
	}
	
	public int getSize(){
		return list != null ? list.size() : 0;
	}
}
