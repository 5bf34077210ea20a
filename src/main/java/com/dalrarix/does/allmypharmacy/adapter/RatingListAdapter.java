/*
 * Shows the name and star rating of each RatingListDAO in a paged RecyclerView, filling
 * LoadMoreAdapter's createRow with a rating_list_row holder and bindRow with the two values. The
 * rows get no click handler.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.dao.RatingListDAO;

import java.util.ArrayList;

/**
 * The ratings of a place: name and stars. A null entry is the loading row at the bottom; the scroll
 * listener asks for more data near the end of the list.
 */
public class RatingListAdapter extends LoadMoreAdapter<RatingListDAO> {

    public RatingListAdapter(RecyclerView recyclerView, ArrayList<RatingListDAO> ratingListDAOs, Activity activity) {
        super(recyclerView, ratingListDAOs, activity);
    }

    @Override
    protected RecyclerView.ViewHolder createRow(ViewGroup parent) {
        return new UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.rating_list_row, parent, false));
    }

    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, final RatingListDAO ratingListDAO) {
        UserViewHolder userViewHolder = (UserViewHolder) holder;
        userViewHolder.nameTv.setText(ratingListDAO.getName());
        // The rating arrives as text: "4" gives four stars, while text that is not a number, such
        // as "" or "null", throws NumberFormatException and shows zero stars instead of crashing
        // the list.
        try {
            userViewHolder.ratingBar.setRating(Float.parseFloat(ratingListDAO.getRatting()));
        } catch (NumberFormatException e) {
            userViewHolder.ratingBar.setRating(0);
        }
    }

    /**
     * Static holder; the name and rating views are found once per inflated row.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        RatingBar ratingBar;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.nameTv);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
        }
    }
}
