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
import com.dalrarix.does.allmypharmacy.activity.DetailGenericActivity;
import com.dalrarix.does.allmypharmacy.dao.GenericDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;

import java.util.ArrayList;

/**
 * Generic rows with a loading row for null entries; scrolling near the end asks for the next page.
 * A row opens DetailGenericActivity.
 */
public class GenericAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener onLoadMoreListener;

    private Activity activity;
    private ArrayList<GenericDAO> genericDAOS;

    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean isLoading;

    public GenericAdapter(RecyclerView recyclerView, ArrayList<GenericDAO> genericDAOS, Activity activity) {
        this.activity = activity;
        this.genericDAOS = genericDAOS;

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
        return genericDAOS.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.generic_row, parent, false);
            return new GenericViewHolder(view);
        }
        View loadingLayout = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
        return new LoadingViewHolder(loadingLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GenericViewHolder) {
            final GenericDAO genericDAO = genericDAOS.get(position);
            GenericViewHolder myHolder = (GenericViewHolder) holder;
            myHolder.genericNameTv.setText(genericDAO.getGenericname());
            myHolder.genericDetailTv.setText(genericDAO.getGenericDetail());

            myHolder.genericCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DetailGenericActivity.class);
                    intent.putExtra("generic_id", genericDAO.getGenericid());
                    intent.putExtra("generic_name", genericDAO.getGenericname());
                    intent.putExtra("generic_detail", genericDAO.getGenericDetail());
                    activity.startActivity(intent);
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return genericDAOS == null ? 0 : genericDAOS.size();
    }

    static class GenericViewHolder extends RecyclerView.ViewHolder {
        public TextView genericNameTv, genericDetailTv;
        public CardView genericCv;

        public GenericViewHolder(View itemView) {
            super(itemView);
            genericNameTv = (TextView) itemView.findViewById(R.id.genericNameTv);
            genericDetailTv = (TextView) itemView.findViewById(R.id.genericDetailTv);
            genericCv = (CardView) itemView.findViewById(R.id.genericCv);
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
