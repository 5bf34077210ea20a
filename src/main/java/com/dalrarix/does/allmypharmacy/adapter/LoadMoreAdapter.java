/*
 * Base of the paged lists. It keeps the caller's row list, shows null entries as a loading spinner
 * and real entries through the subclass's createRow and bindRow, and watches scrolling. The scroll
 * listener, added in the constructor, fires onLoadMore and sets isLoading; the caller then appends
 * the page and calls setLoaded, which reopens the trigger.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;

import java.util.ArrayList;

/**
 * A paged list: a null entry is drawn as the loading row, and scrolling within five rows of the end
 * asks the listener for the next page, once, until setLoaded() is called.
 */
public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * visibleThreshold is how many rows before the end the next page is asked for; the other two
     * values are refreshed on each scroll event.
     */
    private int lastVisibleItem, totalItemCount, visibleThreshold = 5;
    /**
     * Shared by the scroll listener and setLoaded; it stays true from a request until setLoaded is
     * called.
     */
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;
    protected Activity activity;
    private ArrayList<T> rows;

    public LoadMoreAdapter(RecyclerView recyclerView, ArrayList<T> rows, Activity activity) {
        this.activity = activity;
        this.rows = rows;
        // The RecyclerView must already have a LinearLayoutManager or a subclass of it. Any other
        // type fails this cast, and having none leaves null, which fails on the first scroll.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // With 20 items and position 15 last visible, 20 <= 15 + 5, so the request fires;
                // with position 14 last visible, it waits. isLoading is set even when no listener
                // is attached, so a listener added later is not called until setLoaded.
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

    /** The holder of one row, inflated from the list's row layout. */
    protected abstract RecyclerView.ViewHolder createRow(ViewGroup parent);

    /** Shows one row's values in its holder. */
    protected abstract void bindRow(RecyclerView.ViewHolder holder, T row);

    @Override
    public int getItemViewType(int position) {
        // Only a null entry becomes the loading row, wherever it sits in the list.
        return rows.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            return new LoadingViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false));
        }
        return createRow(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        } else {
            bindRow(holder, rows.get(position));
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

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }
}
