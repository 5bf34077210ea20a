/*
 * Binds a list of inbox messages to rows that show sender name, time and message text.
 * MyViewHolder looks up the three text views once per inflated row, and onBindViewHolder copies
 * the entry at the given position into them.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.dao.InboxDAO;

import java.util.ArrayList;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.MyViewHolder> {

    private ArrayList<InboxDAO> inboxDAOs;
    private Context context;

    public InboxAdapter(Context context, ArrayList<InboxDAO> inboxDAOs) {
        this.context = context;
        this.inboxDAOs = inboxDAOs;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout parameters but not attached, since
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inbox_list_row,parent,false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The literal text "null" shows no name or time, so a recycled row keeps nothing of the
        // message it showed before. The message text is always set.
        if (!inboxDAOs.get(position).getName().equals("null")){
            holder.msgNameTv.setText(inboxDAOs.get(position).getName());
        } else {
            holder.msgNameTv.setText("");
        }
        if (!inboxDAOs.get(position).getTime().equals("null")) {
            holder.msgTimeTv.setText(inboxDAOs.get(position).getTime());
        } else {
            holder.msgTimeTv.setText("");
        }
        // Unlike name and time, the message is set without checking for "null", so that text would
        // show as it is.
        holder.msgTv.setText(inboxDAOs.get(position).getMessage());
    }

    @Override
    public int getItemCount() {
        // One row per list entry; the list is read on each call, so changes show once the adapter
        // is notified.
        return inboxDAOs.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        TextView msgTimeTv,msgTv,msgNameTv;

        public MyViewHolder(View itemView) {
            super(itemView);
            msgNameTv = (TextView) itemView.findViewById(R.id.msgNameTv);
            msgTimeTv = (TextView)itemView.findViewById(R.id.msgTimeTv);
            msgTv = (TextView)itemView.findViewById(R.id.msgTv);
        }
    }
}
