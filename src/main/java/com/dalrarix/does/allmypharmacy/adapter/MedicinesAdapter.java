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
import com.dalrarix.does.allmypharmacy.dao.MedicinesDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;

import java.util.ArrayList;

/**
 * Medicine rows with a loading row for null entries; scrolling near the end asks for the next page.
 * A row opens DetailMedicinesActivity.
 */
public class MedicinesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener onLoadMoreListener;

    private Activity activity;
    private ArrayList<MedicinesDAO> medicinesDAOS;

    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean isLoading;

    public MedicinesAdapter(RecyclerView recyclerView, ArrayList<MedicinesDAO> medicinesDAOS, Activity activity) {
        this.activity = activity;
        this.medicinesDAOS = medicinesDAOS;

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
        return medicinesDAOS.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.medicines_row, parent, false);
            return new MedicineViewHolder(view);
        }
        View loadingLayout = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
        return new LoadingViewHolder(loadingLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MedicineViewHolder) {
            final MedicinesDAO medicinesDAO = medicinesDAOS.get(position);
            MedicineViewHolder myHolder = (MedicineViewHolder) holder;
            myHolder.medicineNameTv.setText(medicinesDAO.getMedicinename());
            myHolder.medicineCompanyTv.setText(medicinesDAO.getMcompanyname());
            myHolder.medicinePackTv.setText(medicinesDAO.getPack());
            myHolder.medicinePriceTv.setText("\u20b9 " + medicinesDAO.getMrp());

            myHolder.medicineCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DetailMedicinesActivity.class);
                    intent.putExtra("medi_id", medicinesDAO.getMedicineid());
                    intent.putExtra("company_id", medicinesDAO.getMcompanyid());
                    intent.putExtra("medi_name", medicinesDAO.getMedicinename());
                    intent.putExtra("medi_price", medicinesDAO.getMrp());
                    intent.putExtra("medi_pack", medicinesDAO.getPack());
                    intent.putExtra("primary_use", medicinesDAO.getPrimaryUse());
                    intent.putExtra("generic_formula", medicinesDAO.getGenericFormula());
                    intent.putExtra("medi_company", medicinesDAO.getMcompanyname());
                    intent.putExtra("medi_division", medicinesDAO.getDivisionname());
                    activity.startActivity(intent);
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return medicinesDAOS == null ? 0 : medicinesDAOS.size();
    }

    static class MedicineViewHolder extends RecyclerView.ViewHolder {
        public TextView medicineNameTv, medicineCompanyTv, medicinePackTv, medicinePriceTv;
        public CardView medicineCv;

        public MedicineViewHolder(View itemView) {
            super(itemView);
            medicineNameTv = (TextView) itemView.findViewById(R.id.medicineNameTv);
            medicineCompanyTv = (TextView) itemView.findViewById(R.id.medicineCompanyTv);
            medicinePackTv = (TextView) itemView.findViewById(R.id.medicinePackTv);
            medicinePriceTv = (TextView) itemView.findViewById(R.id.medicinePriceTv);
            medicineCv = (CardView) itemView.findViewById(R.id.medicineCv);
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
