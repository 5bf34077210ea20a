/*
 * Adds one shared row layout, trade_list_row, to LoadMoreAdapter for several row types. createRow
 * inflates it into a RowViewHolder, and bindRow lets the subclass fill it through bind and wires
 * the card tap to the intent from detailIntent. numbers joins phone fields for display.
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

import java.util.ArrayList;

/**
 * The paged lists of stockists, reps, companies and divisions, on one row layout; a tap on a row
 * opens its detail screen.
 */
public abstract class LoadMoreRowAdapter<T> extends LoadMoreAdapter<T> {

    public LoadMoreRowAdapter(RecyclerView recyclerView, ArrayList<T> rows, Activity activity) {
        super(recyclerView, rows, activity);
    }

    /** Shows one row's values in the holder. */
    protected abstract void bind(RowViewHolder holder, T row);

    /** The detail screen of one row, with the extras it reads. */
    protected abstract Intent detailIntent(T row);

    /** The non-empty numbers, joined by commas. */
    static String numbers(String... numbers) {
        StringBuilder sb = new StringBuilder();
        for (String number : numbers) {
            // Null, empty and "null" text are skipped, and a comma and space go only between kept
            // numbers. So ("1", "null", "2") gives "1, 2", and skipping every value gives "".
            if (number != null && !number.equals("") && !number.equals("null")) {
                sb.append(sb.length() > 0 ? ", " : "").append(number);
            }
        }
        return sb.toString();
    }

    @Override
    protected RecyclerView.ViewHolder createRow(ViewGroup parent) {
        return new RowViewHolder(LayoutInflater.from(activity).inflate(R.layout.trade_list_row, parent, false));
    }

    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, final T row) {
        // bind runs before the listener is set, and the listener is replaced on every bind, so a
        // recycled card opens the row it now shows.
        bind((RowViewHolder) holder, row);
        ((RowViewHolder) holder).tradeCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // detailIntent is built at tap time, from the row captured at bind.
                activity.startActivity(detailIntent(row));
            }
        });
    }

    /**
     * Five text views and the card; each subclass decides what each line means.
     */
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
}
