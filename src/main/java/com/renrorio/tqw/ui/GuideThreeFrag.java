/*
 * A guide page fragment whose jump button calls the CanceJumpLister supplied through setListener;
 * GuidActivity uses that callback to cancel its pending launch of MainActivity.
 */
package com.renrorio.tqw.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrorio.tqw.R;

public class GuideThreeFrag extends Fragment {

	private CanceJumpLister listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_guide3, null);
		view.findViewById(R.id.guide_jump).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// setListener must have been called before a click, since the listener is
						// used without a null check.
						listener.cancelJump();
					}
				});
		return view;
	}

	public void setListener(CanceJumpLister listener) {
		this.listener = listener;
	}

	public interface CanceJumpLister {
		public void cancelJump();
	}

}
