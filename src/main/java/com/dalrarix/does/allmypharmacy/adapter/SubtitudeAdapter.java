/*
 * Lists substitute medicines in a paged RecyclerView by filling LoadMoreAdapter's createRow with a
 * subtitude_row holder and bindRow with name, company, pack, price, status and remark. Each bind
 * also sets the card's tap handler, which starts DetailMedicinesActivity with the medicine's ids,
 * name, price, pack, primary use, generic formula and company, taken from the bound SubtitudeDAO.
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
import com.dalrarix.does.allmypharmacy.activity.DetailMedicinesActivity;
import com.dalrarix.does.allmypharmacy.dao.SubtitudeDAO;

import java.util.ArrayList;

/**
 * Substitute medicine rows with a loading row for null entries; scrolling near the end asks for the next page.
 * A row opens DetailMedicinesActivity.
 */
public class SubtitudeAdapter extends LoadMoreAdapter<SubtitudeDAO> {

    public SubtitudeAdapter(RecyclerView recyclerView, ArrayList<SubtitudeDAO> subtitudeDAOs, Activity activity) {
        super(recyclerView, subtitudeDAOs, activity);
    }

    @Override
    protected RecyclerView.ViewHolder createRow(ViewGroup parent) {
        return new SubtitudeViewHolder(LayoutInflater.from(activity).inflate(R.layout.subtitude_row, parent, false));
    }

    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, final SubtitudeDAO subtitudeDAO) {
        // The cast depends on createRow always returning a SubtitudeViewHolder.
        SubtitudeViewHolder myHolder = (SubtitudeViewHolder) holder;
        myHolder.subNameTv.setText(subtitudeDAO.getMedicinename());
        myHolder.subCompanyTv.setText(subtitudeDAO.getCompanyname());
        myHolder.subPackTv.setText(subtitudeDAO.getPack());
        // Only the price gets a prefix: the escaped currency sign and a space before the raw MRP
        // text, so an MRP of "42.50" shows as that sign followed by " 42.50".
        myHolder.subPriceTv.setText("\u20b9 " + subtitudeDAO.getMrp());
        myHolder.subStatusTv.setText(subtitudeDAO.getStatus());
        myHolder.subRemarkTv.setText(subtitudeDAO.getRemark());

        // Replaced on each bind so a recycled card opens the medicine it now shows.
        myHolder.subtitudeCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DetailMedicinesActivity.class);
                // Both the medicine id and its company id are sent; status and remark are shown on
                // the row but not passed on.
                intent.putExtra("medi_id", subtitudeDAO.getMedicineid());
                intent.putExtra("company_id", subtitudeDAO.getMcompanyid());
                intent.putExtra("medi_name", subtitudeDAO.getMedicinename());
                // The extra carries the bare MRP string, without the currency prefix added to the
                // row's text.
                intent.putExtra("medi_price", subtitudeDAO.getMrp());
                intent.putExtra("medi_pack", subtitudeDAO.getPack());
                intent.putExtra("primary_use", subtitudeDAO.getPrimaryuse());
                intent.putExtra("generic_formula", subtitudeDAO.getGenericFormula());
                intent.putExtra("medi_company", subtitudeDAO.getCompanyname());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Static holder; its six text views and the card are found once per inflated row.
     */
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
}
