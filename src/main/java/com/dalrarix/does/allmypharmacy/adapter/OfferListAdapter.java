/*
 * Fills LoadMoreAdapter's row hooks for the offer list: createRow inflates offer_list_row into an
 * OfferViewHolder and bindRow copies eleven OfferListDAO fields, from the offer name and prices to
 * the firm, customer, contact number and address, into its text views. bindRow sets no click
 * listener, so unlike MyOfferAdapter the rows open nothing.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.dao.OfferListDAO;

import java.util.ArrayList;

/**
 * The city's offers (list and search), shown in full on each row; a null entry is the loading row.
 * Scrolling near the end asks the listener for the next page until setLoaded() is called.
 */
public class OfferListAdapter extends LoadMoreAdapter<OfferListDAO> {

    public OfferListAdapter(RecyclerView recyclerView, ArrayList<OfferListDAO> offerListDAOs, Activity activity) {
        super(recyclerView, offerListDAOs, activity);
    }

    @Override
    protected RecyclerView.ViewHolder createRow(ViewGroup parent) {
        return new OfferViewHolder(LayoutInflater.from(activity).inflate(R.layout.offer_list_row, parent, false));
    }

    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, final OfferListDAO offerListDAO) {
        // The cast depends on createRow returning an OfferViewHolder; any other holder type there
        // would throw ClassCastException here.
        OfferViewHolder myHolder = (OfferViewHolder) holder;
        myHolder.offerNameTv.setText(offerListDAO.getOffername());
        myHolder.productNameTv.setText(offerListDAO.getProductname());
        // Prices, pack, quantity and expiry are shown as the raw strings the DAO holds, with no
        // formatting or currency sign, unlike the substitute list.
        myHolder.mrpTv.setText(offerListDAO.getPrice());
        myHolder.offerPriceTv.setText(offerListDAO.getOfferPrice());
        myHolder.packTv.setText(offerListDAO.getPack());
        myHolder.qntTv.setText(offerListDAO.getQuantity());
        myHolder.expiryDateTv.setText(offerListDAO.getExpirydate());
        // The seller's firm, name, contact number and address sit on the row itself, since a tap
        // opens no detail screen.
        myHolder.firmNameTv.setText(offerListDAO.getFirmName());
        myHolder.custNameTv.setText(offerListDAO.getCustName());
        myHolder.contactNumTv.setText(offerListDAO.getContactNum());
        myHolder.addressTv.setText(offerListDAO.getAddress());
    }

    /**
     * Static holder; all eleven text views are found once when the row is inflated and reused on
     * every bind.
     */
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
}
