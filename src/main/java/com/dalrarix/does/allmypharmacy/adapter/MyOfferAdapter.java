/*
 * Shows the signed-in user's offers in a RecyclerView, one card per MyOfferDAO with name, product,
 * MRP, offer price, pack, quantity and expiry date. onCreateViewHolder inflates my_offer_row and
 * MyViewHolder looks up its views once; onBindViewHolder fills them from the entry at the position
 * and attaches the click handler that hands every field, plus the state and city ids, to
 * AddOfferActivity. The list is held by reference, so the caller changes it and then notifies the
 * adapter.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.activity.AddOfferActivity;
import com.dalrarix.does.allmypharmacy.dao.MyOfferDAO;

import java.util.ArrayList;

/**
 * The signed-in user's own offers; a tap on a row opens AddOfferActivity to edit that offer.
 */
public class MyOfferAdapter extends RecyclerView.Adapter<MyOfferAdapter.MyViewHolder> {

    private ArrayList<MyOfferDAO> myOfferDAOs;
    /**
     * Pass an Activity: the click handler starts AddOfferActivity from this context without the
     * new-task flag that a non-activity context requires.
     */
    private Context context;

    public MyOfferAdapter(Context context, ArrayList<MyOfferDAO> myOfferDAOs) {
        this.context = context;
        this.myOfferDAOs = myOfferDAOs;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_offer_row, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // final so the anonymous listener below captures this row's offer; the listener is
        // replaced on every bind, so a recycled card opens the offer it currently shows.
        final MyOfferDAO myOfferDAO = myOfferDAOs.get(position);
        holder.offerNameTv.setText(myOfferDAO.getOffername());
        holder.productNameTv.setText(myOfferDAO.getProductname());
        holder.mrpTv.setText(myOfferDAO.getPrice());
        holder.offerPriceTv.setText(myOfferDAO.getOfferPrice());
        holder.packTv.setText(myOfferDAO.getPack());
        holder.qntTv.setText(myOfferDAO.getQuantity());
        holder.expiryDateTv.setText(myOfferDAO.getExpirydate());

        holder.myOfferCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keys AddOfferActivity reads in edit mode
                Intent intent = new Intent(context, AddOfferActivity.class);
                // The come_from value marks this launch as an edit, and offer_id names which offer
                // is being edited.
                intent.putExtra("come_from", "edit_offer");
                intent.putExtra("offer_id", myOfferDAO.getOfferid());
                intent.putExtra("offer_name", myOfferDAO.getOffername());
                intent.putExtra("product_name", myOfferDAO.getProductname());
                intent.putExtra("prd_mrp", myOfferDAO.getPrice());
                intent.putExtra("prd_pack", myOfferDAO.getPack());
                intent.putExtra("prd_qnt", myOfferDAO.getQuantity());
                intent.putExtra("offer_price", myOfferDAO.getOfferPrice());
                intent.putExtra("expiry_date", myOfferDAO.getExpirydate());
                // The state and city ids are not shown on the card but are passed along so the
                // edit form receives the offer's location.
                intent.putExtra("state_id", myOfferDAO.getStateId());
                intent.putExtra("city_id", myOfferDAO.getCityId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Exactly the caller's list size; no loading row or header is added here.
        return myOfferDAOs.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        CardView myOfferCv;
        TextView offerNameTv, productNameTv, mrpTv, offerPriceTv, packTv, qntTv, expiryDateTv;

        public MyViewHolder(View itemView) {
            super(itemView);
            myOfferCv = (CardView) itemView.findViewById(R.id.myOfferCv);
            offerNameTv = (TextView) itemView.findViewById(R.id.offerNameTv);
            productNameTv = (TextView) itemView.findViewById(R.id.productNameTv);
            mrpTv = (TextView) itemView.findViewById(R.id.mrpTv);
            offerPriceTv = (TextView) itemView.findViewById(R.id.offerPriceTv);
            packTv = (TextView) itemView.findViewById(R.id.packTv);
            qntTv = (TextView) itemView.findViewById(R.id.qntTv);
            expiryDateTv = (TextView) itemView.findViewById(R.id.expiryDateTv);
        }
    }
}
