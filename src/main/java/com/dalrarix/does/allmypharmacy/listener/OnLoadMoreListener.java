package com.dalrarix.does.allmypharmacy.listener;

/** Called by a list when it is scrolled to its end, to load the next page. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
