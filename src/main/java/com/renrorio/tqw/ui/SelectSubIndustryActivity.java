/*
 * Shows the sub-industries that SelectIndustryActivity passes in the "sub_list" extra. It returns
 * the tapped item's name and id under "text" and "id", the same keys as the parent's own leaf
 * result, so the parent can forward the Intent unchanged.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.SelectSubIndustryAdapter;
import com.renrorio.tqw.bean.IndustryBean;

import java.util.List;

public class SelectSubIndustryActivity extends StsActivity {
	private LinearLayout back_btn;
	private TextView title;
	private ListView select_sub_industry_lv;
	private SelectSubIndustryAdapter adapter;
	private List<IndustryBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sub_industry);
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		select_sub_industry_lv = (ListView) findViewById(R.id.select_sub_industry_lv);
		title.setText("选择行业");
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Unchecked cast of the serialized list. Without extras, list stays null and is handed
			// to the adapter as is.
			list = (List<IndustryBean>) bundle.getSerializable("sub_list");
		}
		adapter = new SelectSubIndustryAdapter(list);
		select_sub_industry_lv.setAdapter(adapter);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		select_sub_industry_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The position indexes list directly, which assumes the adapter shows the list in
				// its original order.
				intent.putExtra("text", list.get(position).getName());
				intent.putExtra("id", list.get(position).getId());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
