/*
 * Binds medicine entries into the paged list of LoadMoreAdapter, which supplies the loading row
 * and the next-page request. createRow inflates medicines_row. bindRow shows name, company, pack
 * and price, and sets the card's tap to open DetailMedicinesActivity with the row's ids, names,
 * price, pack, use, formula and division.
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
import com.dalrarix.does.allmypharmacy.dao.MedicinesDAO;

import java.util.ArrayList;

/**
 * Medicine rows with a loading row for null entries; scrolling near the end asks for the next page.
 * A row opens DetailMedicinesActivity.
 */
public class MedicinesAdapter extends LoadMoreAdapter<MedicinesDAO> {

    public MedicinesAdapter(RecyclerView recyclerView, ArrayList<MedicinesDAO> medicinesDAOS, Activity activity) {
        super(recyclerView, medicinesDAOS, activity);
    }

    @Override
    protected RecyclerView.ViewHolder createRow(ViewGroup parent) {
        return new MedicineViewHolder(LayoutInflater.from(activity).inflate(R.layout.medicines_row, parent, false));
    }

    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, final MedicinesDAO medicinesDAO) {
        // The cast holds because loading holders never reach bindRow; only holders from createRow
        // do.
        MedicineViewHolder myHolder = (MedicineViewHolder) holder;
        myHolder.medicineNameTv.setText(medicinesDAO.getMedicinename());
        myHolder.medicineCompanyTv.setText(medicinesDAO.getMcompanyname());
        myHolder.medicinePackTv.setText(medicinesDAO.getPack());
        // The price is shown as the MRP text after the rupee sign and a space, so "120" reads "₹
        // 120". The value is not parsed, so any text passes through.
        myHolder.medicinePriceTv.setText("\u20b9 " + medicinesDAO.getMrp());

        // The listener is replaced on each bind and captures this row, so a recycled card opens
        // the medicine it now shows.
        myHolder.medicineCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DetailMedicinesActivity.class);
                // Both the medicine id and its company id are passed, along with the division name
                // that the row does not show. These key names must match the ones the detail
                // screen reads.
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
    }

    /**
     * Holder for medicines_row: four text views and the card that takes the tap.
     */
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
}
