/*
 * Maps SearchStockistDAO rows onto LoadMoreRowAdapter's shared trade row for stockist search
 * results. bind fills name, contact person, address, merged numbers and city; detailIntent reuses
 * StockistAdapter.detail, so search results and the stockist list open DetailStockistActivity with
 * the same extras.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dalrarix.does.allmypharmacy.dao.SearchStockistDAO;

import java.util.ArrayList;

/** Stockist rows of the search; a tap opens DetailStockistActivity. */
public class SearchStockistAdapter extends LoadMoreRowAdapter<SearchStockistDAO> {

    public SearchStockistAdapter(RecyclerView recyclerView, ArrayList<SearchStockistDAO> searchStockistDAOs, Activity activity) {
        super(recyclerView, searchStockistDAOs, activity);
    }

    @Override
    protected void bind(RowViewHolder holder, SearchStockistDAO row) {
        holder.tradeNameTv.setText(row.getStcName());
        holder.tradeSubTv.setText(row.getStcContactPerson());
        holder.tradeAddressTv.setText(row.getStcAddress());
        // Landline first, then the three mobiles, merged by the inherited numbers(...) into one
        // text.
        holder.tradeNumberTv.setText(numbers(row.getStcLandlineNum(), row.getStcNumber(), row.getStcNumber2(), row.getStcNumber3()));
        holder.tradeCityTv.setText(row.getStcCity());
    }

    @Override
    protected Intent detailIntent(SearchStockistDAO row) {
        // The argument order must match detail's parameter list; all are Strings, so swapping two
        // still compiles but sends the wrong extras.
        return StockistAdapter.detail(activity, row.getStockistId(), row.getStcName(), row.getStcAddress(), row.getStcLandlineNum(),
                row.getStcNumber(), row.getStcNumber2(), row.getStcNumber3(), row.getStcContactPerson(),
                row.getStcCity(), row.getStcState(), row.getLatittue(), row.getLongitute());
    }
}
