/*
 * Binds generic entries into the paged list of LoadMoreAdapter, which handles the loading row and
 * the request for the next page. createRow inflates generic_row. bindRow fills the name and
 * detail, and sets the card's tap to open the detail screen with the row's id, name and detail.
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
import com.dalrarix.does.allmypharmacy.activity.DetailGenericActivity;
import com.dalrarix.does.allmypharmacy.dao.GenericDAO;

import java.util.ArrayList;

/**
 * Generic rows with a loading row for null entries; scrolling near the end asks for the next page.
 * A row opens DetailGenericActivity.
 */
public class GenericAdapter extends LoadMoreAdapter<GenericDAO> {

    public GenericAdapter(RecyclerView recyclerView, ArrayList<GenericDAO> genericDAOS, Activity activity) {
        super(recyclerView, genericDAOS, activity);
    }

    @Override
    protected RecyclerView.ViewHolder createRow(ViewGroup parent) {
        return new GenericViewHolder(LayoutInflater.from(activity).inflate(R.layout.generic_row, parent, false));
    }

    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, final GenericDAO genericDAO) {
        // The cast holds because the base class passes only holders made by createRow; loading
        // holders never reach bindRow.
        GenericViewHolder myHolder = (GenericViewHolder) holder;
        myHolder.genericNameTv.setText(genericDAO.getGenericname());
        myHolder.genericDetailTv.setText(genericDAO.getGenericDetail());

        // The listener is replaced on each bind and captures this row, so a recycled card opens
        // the row it shows now.
        myHolder.genericCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DetailGenericActivity.class);
                // These key names must match the ones DetailGenericActivity reads.
                intent.putExtra("generic_id", genericDAO.getGenericid());
                intent.putExtra("generic_name", genericDAO.getGenericname());
                intent.putExtra("generic_detail", genericDAO.getGenericDetail());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Holder for generic_row: the two text views and the card that takes the tap.
     */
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
}
