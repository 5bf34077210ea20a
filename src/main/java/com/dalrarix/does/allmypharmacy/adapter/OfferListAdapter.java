package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.dao.OfferListDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;

import java.util.ArrayList;

/**
 * The city's offers (list and search), shown in full on each row; a null entry is the loading row.
 * Scrolling near the end asks the listener for the next page until setLoaded() is called.
 */
public class OfferListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener onLoadMoreListener;

    private Activity activity;
    private ArrayList<OfferListDAO> offerListDAOs;

    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean isLoading;

    public OfferListAdapter(RecyclerView recyclerView, ArrayList<OfferListDAO> offerListDAOs, Activity activity) {
        this.activity = activity;
        this.offerListDAOs = offerListDAOs;

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();
                if (!isLoading
                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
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
        return offerListDAOs.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View offerCv = LayoutInflater.from(activity).inflate(R.layout.offer_list_row, parent, false);
            viewHolder = new OfferViewHolder(offerCv);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View loadingLayout = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            viewHolder = new LoadingViewHolder(loadingLayout);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OfferViewHolder) {
            OfferListDAO offerListDAO = offerListDAOs.get(position);
            OfferViewHolder myHolder = (OfferViewHolder) holder;
            myHolder.offerNameTv.setText(offerListDAO.getOffername());
            myHolder.productNameTv.setText(offerListDAO.getProductname());
            myHolder.mrpTv.setText(offerListDAO.getPrice());
            myHolder.offerPriceTv.setText(offerListDAO.getOfferPrice());
            myHolder.packTv.setText(offerListDAO.getPack());
            myHolder.qntTv.setText(offerListDAO.getQuantity());
            myHolder.expiryDateTv.setText(offerListDAO.getExpirydate());
            myHolder.firmNameTv.setText(offerListDAO.getFirmName());
            myHolder.custNameTv.setText(offerListDAO.getCustName());
            myHolder.contactNumTv.setText(offerListDAO.getContactNum());
            myHolder.addressTv.setText(offerListDAO.getAddress());
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return offerListDAOs == null ? 0 : offerListDAOs.size();
    }

    static class OfferViewHolder extends RecyclerView.ViewHolder {
        public TextView offerNameTv, productNameTv, mrpTv, offerPriceTv, packTv, qntTv, expiryDateTv,
                firmNameTv, custNameTv, contactNumTv, addressTv;

        public OfferViewHolder(View itemView) {
            super(itemView);

            offerNameTv = (TextView) itemView.findViewById(R.id.offerNameTv);
            productNameTv = (TextView) itemView.findViewById(R.id.productNameTv);
            mrpTv = (TextView) itemView.findViewById(R.id.mrpTv);
            offerPriceTv = (TextView) itemView.findViewById(R.id.offerPriceTv);
            packTv = (TextView) itemView.findViewById(R.id.packTv);
            qntTv = (TextView) itemView.findViewById(R.id.qntTv);
            expiryDateTv = (TextView) itemView.findViewById(R.id.expiryDateTv);
            firmNameTv = (TextView) itemView.findViewById(R.id.firmNameTv);
            custNameTv = (TextView) itemView.findViewById(R.id.custNameTv);
            contactNumTv = (TextView) itemView.findViewById(R.id.contactNumTv);
            addressTv = (TextView) itemView.findViewById(R.id.addressTv);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Call this once the requested page has been added, so the next scroll near the end loads again.
     */
    public void setLoaded() {
        isLoading = false;
    }
}
