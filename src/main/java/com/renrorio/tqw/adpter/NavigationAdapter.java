package com.renrorio.tqw.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** Pages of fragments, one each: the download manager's tabs, the guide, the partner home. */
public class NavigationAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> list;

	public NavigationAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// The same fragment instance is returned each time. FragmentPagerAdapter asks only for
		// positions it holds no fragment for yet.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
