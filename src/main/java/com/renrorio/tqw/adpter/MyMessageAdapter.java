/*
 * Feeds a RecyclerView with message rows in two layouts, chosen by each MessageInfo's type.
 * getItemViewType hands that type to onCreateViewHolder, which inflates the action layout for
 * TYPE_ACTION and the normal layout for anything else. onBindViewHolder then fills whichever
 * holder it receives. Action rows have a "look detail" view that opens ActionDetailActivity with
 * the message's content, and for messages in state 2 it also calls UserApi.alertMsgState with the
 * message id.
 */
package com.renrorio.tqw.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.UserApi;
import com.renrorio.tqw.bean.ActionInfo;
import com.renrorio.tqw.bean.MessageInfo;
import com.renrorio.tqw.ui.ActionDetailActivity;

import java.util.List;

public class MyMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * These values are compared with MessageInfo.getType(). onCreateViewHolder tests only
     * TYPE_ACTION, so type 2 or any other number gets the normal layout.
     */
    private static final int TYPE_NORMAL=2;
    private static final int TYPE_ACTION=1;

    private Handler handler;
    private Context context;
    private List<MessageInfo> list;
    /**
     * Built once in the constructor and shared by the click listeners of every action row.
     */
    private UserApi api;

    public MyMessageAdapter(Context context,List<MessageInfo> list){
        this.context=context;
        this.list=list;
        api=new UserApi(context, handler);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The raw message type becomes the view type, so RecyclerView hands action holders only to
        // action rows and normal holders to all other rows.
        return list.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MessageInfo bean=list.get(position);
        // Branching on the holder's class instead of on the position's type keeps the cast in step
        // with what onCreateViewHolder actually built.
        if(holder instanceof ActionViewHolder){
            ActionViewHolder mHolder=(ActionViewHolder)holder;
            mHolder.time.setText(bean.getTime());
            mHolder.name.setText(bean.getName());
            mHolder.intro.setText(bean.getIntro());
            mHolder.lookDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The bean is captured as final, so the listener acts on the row it was bound
                    // with; each rebind replaces the listener. Only name, intro and url are copied
                    // into the fresh ActionInfo.
                    ActionInfo info=new ActionInfo();
                    info.setName(bean.getName());
                    info.setIntro(bean.getIntro());
                    info.setUrl(bean.getUrl());
                    Intent intent=new Intent(context, ActionDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The extra is stored under "action_info", so a receiver must read it with
                    // that same key.
                    bundle.putSerializable("action_info", info);
                    intent.putExtras(bundle);
                    // This uses the adapter's context, so that context must be able to start an
                    // activity.
                    context.startActivity(intent);
                    // state 2 marks a message that has not been read yet
                    if(bean.getState()==2){
                        api.alertMsgState(bean.getId());
                    }
                }
            });
        }else{
            NormalViewHolder mHolder=(NormalViewHolder)holder;
            mHolder.time.setText(bean.getTime());
            mHolder.name.setText(bean.getName());
            mHolder.intro.setText(bean.getIntro());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v=null;
        // viewType is the value getItemViewType returned for this position.
        if(viewType==TYPE_ACTION){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_message_item_action, parent, false);
            holder=new ActionViewHolder(v);
        }else{
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_message_item_normal, parent, false);
            holder=new NormalViewHolder(v);
        }
        return holder;
    }

    /**
     * Holds the four views of my_message_item_action. lookDetail is the view that takes the detail
     * click.
     */
    public static class ActionViewHolder extends RecyclerView.ViewHolder {

        public TextView time;
        public TextView name;
        public TextView intro;
        public TextView lookDetail;

        public ActionViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView .findViewById(R.id.my_message_item_action_time);
            name=(TextView) itemView .findViewById(R.id.my_message_item_action_name);
            intro=(TextView) itemView .findViewById(R.id.my_message_item_action_intro);
            lookDetail=(TextView) itemView .findViewById(R.id.my_message_item_action_look);
        }
    }

    public static class NormalViewHolder extends RecyclerView.ViewHolder {

        public TextView time;
        public TextView name;
        public TextView intro;

        public NormalViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView .findViewById(R.id.my_message_item_normal_time);
            name=(TextView) itemView .findViewById(R.id.my_message_item_normal_name);
            intro=(TextView) itemView .findViewById(R.id.my_message_item_normal_intro);
        }
    }

}
