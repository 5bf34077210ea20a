/*
 * Maps StockistDAO records onto LoadMoreRowAdapter's shared trade row and builds the intent for a
 * stockist's detail screen. bind fills name, contact person, address, merged numbers and city;
 * detailIntent passes twelve fields to the static detail method, which SearchStockistAdapter also
 * calls, so both lists send identical extras.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dalrarix.does.allmypharmacy.activity.DetailStockistActivity;
import com.dalrarix.does.allmypharmacy.dao.StockistDAO;

import java.util.ArrayList;

/** Stockist rows; a tap opens DetailStockistActivity. */
public class StockistAdapter extends LoadMoreRowAdapter<StockistDAO> {

    public StockistAdapter(RecyclerView recyclerView, ArrayList<StockistDAO> stockistDAOs, Activity activity) {
        super(recyclerView, stockistDAOs, activity);
    }

    @Override
    protected void bind(RowViewHolder holder, StockistDAO row) {
        holder.tradeNameTv.setText(row.getStcName());
        holder.tradeSubTv.setText(row.getStcContactPerson());
        holder.tradeAddressTv.setText(row.getStcAddress());
        // Landline then the three mobiles, in the same order the search adapter uses.
        holder.tradeNumberTv.setText(numbers(row.getStcLandlineNum(), row.getStcNumber(), row.getStcNumber2(), row.getStcNumber3()));
        holder.tradeCityTv.setText(row.getStcCity());
    }

    @Override
    protected Intent detailIntent(StockistDAO row) {
        return detail(activity, row.getStockistId(), row.getStcName(), row.getStcAddress(), row.getStcLandlineNum(),
                row.getStcNumber(), row.getStcNumber2(), row.getStcNumber3(), row.getStcContactPerson(),
                row.getStcCity(), row.getStcState(), row.getLatittue(), row.getLongitute());
    }

    /** DetailStockistActivity with the extras it reads ("stc_lanline" as it spells it). */
    static Intent detail(Activity activity, String id, String name, String address, String landline, String mob,
                         String mob2, String mob3, String person, String city, String state, String lat, String lng) {
        // Package-private and static so other adapters in this package can build the same intent
        // without an instance; changing a key here changes it for both callers.
        Intent intent = new Intent(activity, DetailStockistActivity.class);
        intent.putExtra("stc_id", id);
        intent.putExtra("stc_name", name);
        intent.putExtra("stc_address", address);
        intent.putExtra("stc_lanline", landline);
        intent.putExtra("stc_mob", mob);
        intent.putExtra("stc_mob2", mob2);
        intent.putExtra("stc_mob3", mob3);
        intent.putExtra("stc_person", person);
        intent.putExtra("stc_city", city);
        intent.putExtra("stc_state", state);
        // Latitude and longitude travel as the strings the DAO holds, not as parsed numbers.
        intent.putExtra("stc_lat", lat);
        intent.putExtra("stc_lng", lng);
        return intent;
    }
}
