package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;

import java.util.ArrayList;

/**
 * The paged lists of stockists, reps, companies and divisions: a null entry is drawn as the loading
 * row, the scroll listener asks for more rows, and a tap on a row opens its detail screen.
 */
public abstract class LoadMoreRowAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private int lastVisibleItem, totalItemCount, visibleThreshold = 5;
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;
    protected Activity activity;
    private ArrayList<T> rows;

    public LoadMoreRowAdapter(RecyclerView recyclerView, ArrayList<T> rows, Activity activity) {
        this.activity = activity;
        this.rows = rows;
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

    /** Shows one row's values in the holder. */
    protected abstract void bind(RowViewHolder holder, T row);

    /** The detail screen of one row, with the extras it reads. */
    protected abstract Intent detailIntent(T row);

    /** The non-empty numbers, joined by commas. */
    static String numbers(String... numbers) {
        StringBuilder sb = new StringBuilder();
        for (String number : numbers) {
            if (number != null && !number.equals("") && !number.equals("null")) {
                sb.append(sb.length() > 0 ? ", " : "").append(number);
            }
        }
        return sb.toString();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            return new LoadingViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false));
        }
        return new RowViewHolder(LayoutInflater.from(activity).inflate(R.layout.trade_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RowViewHolder) {
            final T row = rows.get(position);
            bind((RowViewHolder) holder, row);
            ((RowViewHolder) holder).tradeCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivity(detailIntent(row));
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return rows == null ? 0 : rows.size();
    }

    /** Must be called after each page arrives; until then no further page is asked for. */
    public void setLoaded() {
        isLoading = false;
    }

    static class RowViewHolder extends RecyclerView.ViewHolder {
        CardView tradeCv;
        TextView tradeNameTv, tradeSubTv, tradeAddressTv, tradeNumberTv, tradeCityTv;

        RowViewHolder(View itemView) {
            super(itemView);
            tradeCv = (CardView) itemView.findViewById(R.id.tradeCv);
            tradeNameTv = (TextView) itemView.findViewById(R.id.tradeNameTv);
            tradeSubTv = (TextView) itemView.findViewById(R.id.tradeSubTv);
            tradeAddressTv = (TextView) itemView.findViewById(R.id.tradeAddressTv);
            tradeNumberTv = (TextView) itemView.findViewById(R.id.tradeNumberTv);
            tradeCityTv = (TextView) itemView.findViewById(R.id.tradeCityTv);
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }
}
