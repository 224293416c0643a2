/*
 * Bundles a ProtectBusinessActivity.ViewHolder with two Protected references, next and removeP, so
 * they travel as one object; the accessors store and return them unchanged, and each is null until
 * set.
 */
package com.renrorio.tqw.ui.partner.bean;

import com.renrorio.tqw.ui.partner.activity.ProtectBusinessActivity;

public class PartnerBack {

	private ProtectBusinessActivity.ViewHolder vh;

	private Protected next;

	private Protected removeP;

	public ProtectBusinessActivity.ViewHolder getVh() {
		return vh;
	}

	public void setVh(ProtectBusinessActivity.ViewHolder vh) {
		this.vh = vh;
	}

	public Protected getNext() {
		return next;
	}

	public void setNext(Protected next) {
		this.next = next;
	}

	public Protected getRemoveP() {
		return removeP;
	}

	public void setRemoveP(Protected removeP) {
		this.removeP = removeP;
	}
}
