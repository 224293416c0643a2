/*
 * RecyclerView adapter for a numbered list of question-and-answer entries. onCreateViewHolder
 * inflates one item layout per holder, MyViewHolder finds its three text views once, and
 * onBindViewHolder fills them from the entry at the bound position.
 */
package com.renrorio.tqw.adpter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.CommenProblemInfo;

import java.util.List;

public class CommenProblemAdapter extends RecyclerView.Adapter<CommenProblemAdapter.MyViewHolder> {

    /**
     * The caller's list is kept by reference, so the item count and bound entries follow whatever
     * that list holds when the view asks.
     */
    private List<CommenProblemInfo> list;

    public CommenProblemAdapter(List<CommenProblemInfo> list){
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int pos) {
        CommenProblemInfo bean = list.get(pos);
        // The number shown comes from the position, not the entry: position 0 reads "1、" and
        // position 4 reads "5、".
        holder.id.setText((pos+1)+"、");
        // Title and content are trimmed before display, so a null title or content throws here.
        holder.title.setText(bean.getTitle().trim());
        holder.content.setText(bean.getContent().trim());
    }

    @Override
    public CommenProblemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.commen_problem_item,parent,false);
        return new MyViewHolder(v);
    }

    /**
     * Holds the three text views of one item so binding needs no repeated view lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView id;
        public TextView title;
        public TextView content;

        public MyViewHolder(View itemView) {
            super(itemView);
            id = (TextView) itemView.findViewById(R.id.commen_problem_item_id);
            title = (TextView) itemView.findViewById(R.id.commen_problem_item_title);
            content = (TextView) itemView.findViewById(R.id.commen_problem_item_content);
        }

    }
}
