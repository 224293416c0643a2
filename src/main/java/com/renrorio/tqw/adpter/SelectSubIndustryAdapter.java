package com.renrorio.tqw.adpter;

import com.renrorio.tqw.bean.IndustryBean;

import java.util.List;

/** The rows of the sub-industries of SelectSubIndustryActivity: one name each, as the industries' rows. */
public class SelectSubIndustryAdapter extends SelectIndustryAdapter {

	/**
	 * Adds nothing, so the rows look like the industries' rows.
	 */
	public SelectSubIndustryAdapter(List<IndustryBean> list) {
		super(list);
	}
}
