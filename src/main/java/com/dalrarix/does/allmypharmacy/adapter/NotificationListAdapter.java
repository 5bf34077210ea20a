package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.activity.DetailNotificationActivity;
import com.dalrarix.does.allmypharmacy.dao.NotificationListDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;

import java.util.ArrayList;

/**
 * Notification rows with scroll auto loading; a null entry is the loading row. A row opens
 * DetailNotificationActivity with the message, its number and its link.
 */
public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener onLoadMoreListener;

    private Activity activity;
    private ArrayList<NotificationListDAO> notificationListDAOS;

    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean isLoading;

    public NotificationListAdapter(RecyclerView recyclerView, ArrayList<NotificationListDAO> notificationListDAOS, Activity activity) {
        this.activity = activity;
        this.notificationListDAOS = notificationListDAOS;

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        return notificationListDAOS.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View notificationCv = LayoutInflater.from(activity).inflate(R.layout.notification_list_row, parent, false);
            viewHolder = new NotificationViewHolder(notificationCv);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View loadingLayout = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            viewHolder = new LoadingViewHolder(loadingLayout);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotificationViewHolder) {
            final NotificationListDAO recentlyModel = notificationListDAOS.get(position);
            NotificationViewHolder myHolder = (NotificationViewHolder) holder;
            myHolder.notiMsgTv.setText(recentlyModel.getNoti_msg());
            myHolder.notiDateTv.setText(recentlyModel.getNoti_date());
            myHolder.notiTimeTv.setText(recentlyModel.getNoti_time());

            myHolder.notificationCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DetailNotificationActivity.class);
                    intent.putExtra("msg", recentlyModel.getNoti_msg());
                    intent.putExtra("mobile", recentlyModel.getMobileNumber());
                    // a message without a link has linkUrl "": sent as no link, so the detail hides it
                    if (recentlyModel.getLinkUrl() != null && !recentlyModel.getLinkUrl().equals("")) {
                        intent.putExtra("url", recentlyModel.getLinkUrl());
                    }
                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return notificationListDAOS == null ? 0 : notificationListDAOS.size();
    }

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

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    public void setLoaded() {
        isLoading = false;
    }
}
