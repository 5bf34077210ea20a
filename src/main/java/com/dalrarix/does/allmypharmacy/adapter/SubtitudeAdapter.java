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
import com.dalrarix.does.allmypharmacy.activity.DetailMedicinesActivity;
import com.dalrarix.does.allmypharmacy.dao.SubtitudeDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;

import java.util.ArrayList;

/**
 * Substitute medicine rows with a loading row for null entries; scrolling near the end asks for the next page.
 * A row opens DetailMedicinesActivity.
 */
public class SubtitudeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener onLoadMoreListener;

    private Activity activity;
    private ArrayList<SubtitudeDAO> subtitudeDAOs;

    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean isLoading;

    public SubtitudeAdapter(RecyclerView recyclerView, ArrayList<SubtitudeDAO> subtitudeDAOs, Activity activity) {
        this.activity = activity;
        this.subtitudeDAOs = subtitudeDAOs;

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
        return subtitudeDAOs.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.subtitude_row, parent, false);
            return new SubtitudeViewHolder(view);
        }
        View loadingLayout = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
        return new LoadingViewHolder(loadingLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SubtitudeViewHolder) {
            final SubtitudeDAO subtitudeDAO = subtitudeDAOs.get(position);
            SubtitudeViewHolder myHolder = (SubtitudeViewHolder) holder;
            myHolder.subNameTv.setText(subtitudeDAO.getMedicinename());
            myHolder.subCompanyTv.setText(subtitudeDAO.getCompanyname());
            myHolder.subPackTv.setText(subtitudeDAO.getPack());
            myHolder.subPriceTv.setText("\u20b9 " + subtitudeDAO.getMrp());
            myHolder.subStatusTv.setText(subtitudeDAO.getStatus());
            myHolder.subRemarkTv.setText(subtitudeDAO.getRemark());

            myHolder.subtitudeCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DetailMedicinesActivity.class);
                    intent.putExtra("medi_id", subtitudeDAO.getMedicineid());
                    intent.putExtra("company_id", subtitudeDAO.getMcompanyid());
                    intent.putExtra("medi_name", subtitudeDAO.getMedicinename());
                    intent.putExtra("medi_price", subtitudeDAO.getMrp());
                    intent.putExtra("medi_pack", subtitudeDAO.getPack());
                    intent.putExtra("primary_use", subtitudeDAO.getPrimaryuse());
                    intent.putExtra("generic_formula", subtitudeDAO.getGenericFormula());
                    intent.putExtra("medi_company", subtitudeDAO.getCompanyname());
                    activity.startActivity(intent);
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return subtitudeDAOs == null ? 0 : subtitudeDAOs.size();
    }

    static class SubtitudeViewHolder extends RecyclerView.ViewHolder {
        public TextView subNameTv, subCompanyTv, subPackTv, subPriceTv, subStatusTv, subRemarkTv;
        public CardView subtitudeCv;

        public SubtitudeViewHolder(View itemView) {
            super(itemView);
            subNameTv = (TextView) itemView.findViewById(R.id.subNameTv);
            subCompanyTv = (TextView) itemView.findViewById(R.id.subCompanyTv);
            subPackTv = (TextView) itemView.findViewById(R.id.subPackTv);
            subPriceTv = (TextView) itemView.findViewById(R.id.subPriceTv);
            subStatusTv = (TextView) itemView.findViewById(R.id.subStatusTv);
            subRemarkTv = (TextView) itemView.findViewById(R.id.subRemarkTv);
            subtitudeCv = (CardView) itemView.findViewById(R.id.subtitudeCv);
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
