// Stand-in for the support-v7 LinearLayoutManager: the vertical list layout, which is the only one the RecyclerView stand-in draws.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

	/**
	 * Lays out nothing; the real one arranges the rows.
	 */
	public LinearLayoutManager(Context context) {
	}
}
