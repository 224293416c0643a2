/*
 * Loads the province, city and district data once, in the constructor, and exposes it through
 * three getters. Each line adds its city to its province's list and puts its districts under the
 * city name. A LinkedHashMap keeps provinces and cities in file order, and the lists become arrays
 * only after the whole file is read.
 */
package com.renrorio.tqw.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区数据: read from assets/city_data.txt, one city a line: "province city district district ...".
 * District lists are keyed by city name alone, as SelectAddressActivity looks them up.
 */
public class CityUtil {

	private String[] mProvinceDatas;
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

	public CityUtil(Context context) {
		Map<String, List<String>> cities = new LinkedHashMap<String, List<String>>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					context.getAssets().open("city_data.txt"), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				// Trimming and then splitting on runs of whitespace lets columns be separated by
				// any mix of spaces and tabs; a line "P C D1 D2" gives f = [P, C, D1, D2].
				String[] f = line.trim().split("\\s+");
				// Blank lines and lines that hold only a province are skipped.
				if (f.length < 2) {
					continue;
				}
				if (!cities.containsKey(f[0])) {
					cities.put(f[0], new ArrayList<String>());
				}
				cities.get(f[0]).add(f[1]);
				// A city seen twice keeps only the districts of its last line, and the same city
				// name under two provinces shares one entry. A city line with no districts maps to
				// an empty array.
				mDistrictDatasMap.put(f[1], Arrays.copyOfRange(f, 2, f.length));
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mProvinceDatas = cities.keySet().toArray(new String[0]);
		for (Map.Entry<String, List<String>> e : cities.entrySet()) {
			mCitisDatasMap.put(e.getKey(), e.getValue().toArray(new String[0]));
		}
	}

	public String[] getmProvinceDatas() {
		return mProvinceDatas;
	}

	public Map<String, String[]> getmCitisDatasMap() {
		return mCitisDatasMap;
	}

	public Map<String, String[]> getmDistrictDatasMap() {
		return mDistrictDatasMap;
	}
}
