/*
 * Lets the user pick a province, city and district on three linked wheels and returns the choice
 * to the caller as result extras. CityUtil supplies an array of province names, plus maps from
 * province name to city names and from city name to district names. Changing the province rebuilds
 * the city wheel and then the district wheel, and changing the city rebuilds only the district
 * wheel. The three cur*Name fields hold the current selection and are kept in step by these
 * rebuilds and by onChanged. The confirm button reads them into the result Intent.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.utils.CityUtil;
import com.renrorio.wheelview.adapter.ArrayWheelAdapter;
import com.renrorio.wheelview.widget.OnWheelChangedListener;
import com.renrorio.wheelview.widget.WheelView;

import java.util.HashMap;
import java.util.Map;

public class SelectAddressActivity extends StsActivity implements
		View.OnClickListener, OnWheelChangedListener {
	// 地址选择控件
	private TextView title;
	private WheelView provinceWheelView, cityWheelView, districtWheelView;
	private Button cancel, confirm;

	// 地址数据源
	private CityUtil cityUtil;
	private String[] provinceDatas;
	/**
	 * Keyed by province name to give city names; districtDatasMap is keyed by city name. Both
	 * empty maps are replaced by CityUtil's maps in initData.
	 */
	private Map<String, String[]> citisDatasMap = new HashMap<String, String[]>();
	private Map<String, String[]> districtDatasMap = new HashMap<String, String[]>();

	// 当前选择地址项
	private String curProvinceName;
	private String curCityName;
	private String curDistrictName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_address);
		cityUtil = new CityUtil(this);
		init();
		initData();
	}

	private void init() {
		// The "from" extra only picks the prompt text. It defaults to 5 when absent, and any code
		// other than 5, 121 or 10 falls through to the last prompt.
		int from = getIntent().getIntExtra("from", 5);
		title = (TextView) findViewById(R.id.pop_address_title);
		provinceWheelView = (WheelView) findViewById(R.id.pop_province_select);
		cityWheelView = (WheelView) findViewById(R.id.pop_city_select);
		districtWheelView = (WheelView) findViewById(R.id.pop_district_select);
		cancel = (Button) findViewById(R.id.pop_address_cancel);
		confirm = (Button) findViewById(R.id.pop_address_confirm);
		if (from == 5) {
			title.setText("请选择你的现居地址");
		} else if (from == 121) {
			title.setText("请选择你的收货地址");
		} else if (from == 10) {
			title.setText("请选择企业地址");
		} else {
			title.setText("请选择你的家乡");
		}
		
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);

		// All three wheels share one listener, and onChanged tells them apart by reference.
		provinceWheelView.addChangingListener(this);
		cityWheelView.addChangingListener(this);
		districtWheelView.addChangingListener(this);
	}

	private void initData() {
		provinceDatas = cityUtil.getmProvinceDatas();
		citisDatasMap = cityUtil.getmCitisDatasMap();
		districtDatasMap = cityUtil.getmDistrictDatasMap();

		provinceWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this,
				R.layout.wheelview_item, R.id.wheelview_item_text,
				provinceDatas));

		provinceWheelView.setVisibleItems(5);
		cityWheelView.setVisibleItems(5);
		districtWheelView.setVisibleItems(5);
		// Must run after provinceDatas is loaded. Through updateAreas it fills all three wheels
		// and all three current names before the user touches anything.
		updateCities();
	}

	private void updateAreas() {
		// Reads the city index, which is 0 right after updateCities resets it, or the user's
		// position after a scroll.
		int pCurrent = cityWheelView.getCurrentItem();
		// A province without cities has the "" placeholder set in updateCities.
		curCityName = citisDatasMap.containsKey(curProvinceName)
				? citisDatasMap.get(curProvinceName)[pCurrent] : "";
		// A city with no district entry gets a single "" item. The wheel then still has content
		// and curDistrictName becomes "".
		String[] areas = districtDatasMap.get(curCityName);
		if (areas == null) {
			areas = new String[] { "" };
		}
		districtWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this,
				R.layout.wheelview_item, R.id.wheelview_item_text, areas));
		// Each new city starts at its first district, so curDistrictName is taken from areas[0].
		districtWheelView.setCurrentItem(0);
		curDistrictName = areas[0];
	}

	private void updateCities() {
		int pCurrent = provinceWheelView.getCurrentItem();
		// Assumes provinceDatas is non-null and that the wheel index lies within it.
		curProvinceName = provinceDatas[pCurrent];
		String[] cities = citisDatasMap.get(curProvinceName);
		if (cities == null) {
			// A province with no cities gets a single "" item, matching the "" that updateAreas
			// assigns to curCityName in that case.
			cities = new String[] { "" };
		}
		cityWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this,
				R.layout.wheelview_item, R.id.wheelview_item_text, cities));
		// Resets the city index before updateAreas reads it, so a stale index from the previous
		// province is never applied to the new city array.
		cityWheelView.setCurrentItem(0);
		updateAreas();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_address_cancel:
			finish();
			break;
		case R.id.pop_address_confirm:
			Intent intent = new Intent();
			// Empty parts simply vanish from the joined text: province "P", city "C" and district
			// "" give "PC".
			String text = curProvinceName + curCityName + curDistrictName;
			intent.putExtra("text", text);
			intent.putExtra("province", curProvinceName);
			intent.putExtra("city", curCityName);
			intent.putExtra("district", curDistrictName);
			setResult(RESULT_OK, intent);

			finish();
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Province changes cascade through updateCities into updateAreas, while city changes
		// rebuild districts only.
		if (wheel == provinceWheelView) {
			updateCities();
		} else if (wheel == cityWheelView) {
			updateAreas();
		} else if (wheel == districtWheelView) {
			// A city without districts has the "" placeholder set in updateAreas.
			curDistrictName = districtDatasMap.containsKey(curCityName)
					? districtDatasMap.get(curCityName)[newValue] : "";
		}
	}
}
