/*
 * Renders notifications in a paged RecyclerView by filling LoadMoreAdapter's two hooks: createRow
 * inflates notification_list_row into a NotificationViewHolder and bindRow writes message, date
 * and time into it. The tap handler, set on each bind, reads the bound NotificationListDAO and
 * starts the detail screen with msg, mobile and, when present, url.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.activity.DetailNotificationActivity;
import com.dalrarix.does.allmypharmacy.dao.NotificationListDAO;

import java.util.ArrayList;

/**
 * Notification rows with scroll auto loading; a null entry is the loading row. A row opens
 * DetailNotificationActivity with the message, its number and its link.
 */
public class NotificationListAdapter extends LoadMoreAdapter<NotificationListDAO> {

    public NotificationListAdapter(RecyclerView recyclerView, ArrayList<NotificationListDAO> notificationListDAOS, Activity activity) {
        super(recyclerView, notificationListDAOS, activity);
    }

    @Override
    protected RecyclerView.ViewHolder createRow(ViewGroup parent) {
        return new NotificationViewHolder(LayoutInflater.from(activity).inflate(R.layout.notification_list_row, parent, false));
    }

    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, final NotificationListDAO notificationListDAO) {
        // The cast relies on createRow above, which returns a NotificationViewHolder.
        NotificationViewHolder myHolder = (NotificationViewHolder) holder;
        myHolder.notiMsgTv.setText(notificationListDAO.getNoti_msg());
        myHolder.notiDateTv.setText(notificationListDAO.getNoti_date());
        myHolder.notiTimeTv.setText(notificationListDAO.getNoti_time());

        // Set again on every bind, through the final parameter, so a recycled card opens the
        // notification now bound to it.
        myHolder.notificationCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DetailNotificationActivity.class);
                intent.putExtra("msg", notificationListDAO.getNoti_msg());
                // The mobile number is put as is; unlike url it is sent even when empty or null.
                intent.putExtra("mobile", notificationListDAO.getMobileNumber());
                // a message without a link has linkUrl "": sent as no link, so the detail hides it
                if (notificationListDAO.getLinkUrl() != null && !notificationListDAO.getLinkUrl().equals("")) {
                    intent.putExtra("url", notificationListDAO.getLinkUrl());
                }
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Static so it holds no reference to the adapter; its views are looked up once per inflated
     * row.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView notiMsgTv, notiDateTv, notiTimeTv;
        public CardView notificationCv;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            notiMsgTv = (TextView) itemView.findViewById(R.id.notiMsgTv);
            notiDateTv = (TextView) itemView.findViewById(R.id.notiDateTv);
            notiTimeTv = (TextView) itemView.findViewById(R.id.notiTimeTv);
            notificationCv = (CardView) itemView.findViewById(R.id.notificationCv);
        }
    }
}
