// Stand-in for the support-v7 RecyclerView: a ScrollView over a vertical LinearLayout holding one adapter-built, bound row per item.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/** The rows are the children of getChildAt(0), rebuilt on setAdapter and notifyDataSetChanged. */
public class RecyclerView extends ScrollView {

	public abstract static class Adapter<VH extends ViewHolder> {
		private RecyclerView attached;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public final void notifyDataSetChanged() {
			if (attached != null) attached.buildRows();
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class LayoutManager {
	}

	private final LinearLayout rows;
	private Adapter adapter;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setHasFixedSize(boolean hasFixedSize) {
	}

	/**
	 * Ignored here, and rows always stack vertically; the real RecyclerView lays out nothing until
	 * a LayoutManager is set.
	 */
	public void setLayoutManager(LayoutManager layout) {
	}

	@SuppressWarnings("unchecked")
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) this.adapter.attached = null;
		this.adapter = adapter;
		if (adapter != null) adapter.attached = this;
		buildRows();
	}

	@SuppressWarnings("unchecked")
	private void buildRows() {
		rows.removeAllViews();
		// Every item gets a bound row at once, unlike the real RecyclerView, which creates and
		// recycles rows only as they come on screen.
		for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
			ViewHolder vh = adapter.onCreateViewHolder(rows, adapter.getItemViewType(i));
			adapter.onBindViewHolder(vh, i);
			rows.addView(vh.itemView);
		}
	}
}
