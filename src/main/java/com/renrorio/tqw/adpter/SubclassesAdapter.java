/*
 * Lists industry subcategories and highlights one selected row. getView reuses recycled rows
 * through a tagged ViewHolder. It colours each row by comparing the row's position with selectPos,
 * which callers change through setSelectPos.
 */
package com.renrorio.tqw.adpter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.IndustryBean;

import java.util.List;

public class SubclassesAdapter extends BaseAdapter {

    private List<IndustryBean> list;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectPos is called.
     */
    private int selectPos;
    private LayoutInflater inflater;
    private Context context;

    public SubclassesAdapter(Context context, List<IndustryBean> list) {
        this.list = list;
        Log.i("Tag", "size:" + list.size());
        inflater = LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	 // The parent's context is used for the colour lookups below, in place of the field of the
    	 // same name.
    	 Context context = parent.getContext();
        Log.i("Tag", "position:" + position + "  " + list.get(position).getName());
        ViewHolder h;
        // A new row is inflated only when there is no view to recycle. Its looked-up views are
        // stored as the view's tag, so later calls skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.industry_sub_classes_item, null);
            h = new ViewHolder();
            h.layout = (RelativeLayout) convertView.findViewById(R.id.industry_sub_classes_item_layout);
            h.name = (TextView) convertView.findViewById(R.id.industry_sub_classes_item_name);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        h.name.setText(list.get(position).getName());
        // Both branches set the background and the text colour, because a recycled row may still
        // carry the highlight from the position it showed before.
        if (selectPos == position) {
            h.layout.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
            h.name.setTextColor(context.getResources().getColor(R.color.blue));
        }else{
            h.layout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            h.name.setTextColor(context.getResources().getColor(R.color.text_app_name));
        }
        return convertView;
    }

    /**
     * Only stores the position. The caller must call notifyDataSetChanged for the list to repaint
     * the highlight.
     */
    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }

    class ViewHolder {
        RelativeLayout layout;
        TextView name;
    }
}
