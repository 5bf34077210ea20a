/*
 * Binds medical rep records into the shared trade row of LoadMoreRowAdapter and builds the intent
 * for a rep's detail screen. The two overrides fill the base class's hooks: bind maps MrListDAO
 * fields onto the row's name, subtitle, address, number and city views, and detailIntent maps them
 * onto intent extras.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dalrarix.does.allmypharmacy.activity.DetailMrActivity;
import com.dalrarix.does.allmypharmacy.dao.MrListDAO;

import java.util.ArrayList;

/** Medical rep rows; a tap opens DetailMrActivity. */
public class MrListAdapter extends LoadMoreRowAdapter<MrListDAO> {

    public MrListAdapter(RecyclerView recyclerView, ArrayList<MrListDAO> mrListDAOs, Activity activity) {
        super(recyclerView, mrListDAOs, activity);
    }

    @Override
    protected void bind(RowViewHolder holder, MrListDAO row) {
        holder.tradeNameTv.setText(row.getMrName());
        holder.tradeSubTv.setText(row.getCompanyName());
        holder.tradeAddressTv.setText(row.getMrAddress());
        // The phone and the three mobile numbers go through the inherited numbers(...) into the
        // single text of the number view.
        holder.tradeNumberTv.setText(numbers(row.getMrPhone(), row.getMrNumber(), row.getMrNumber2(), row.getMrNumber3()));
        holder.tradeCityTv.setText(row.getMrCity());
    }

    @Override
    protected Intent detailIntent(MrListDAO row) {
        Intent intent = new Intent(activity, DetailMrActivity.class);
        // Every field shown on the row, plus remark and state, travels as a string extra under an
        // mr_ key; renaming a key here without the receiving screen breaks the hand-off.
        intent.putExtra("mr_id", row.getMrId());
        intent.putExtra("mr_name", row.getMrName());
        intent.putExtra("mr_address", row.getMrAddress());
        intent.putExtra("mr_company", row.getCompanyName());
        intent.putExtra("mr_phone", row.getMrPhone());
        intent.putExtra("mr_mob", row.getMrNumber());
        intent.putExtra("mr_mob2", row.getMrNumber2());
        intent.putExtra("mr_mob3", row.getMrNumber3());
        intent.putExtra("mr_remark", row.getMrRemark());
        intent.putExtra("mr_city", row.getMrCity());
        intent.putExtra("mr_state", row.getMrState());
        return intent;
    }
}
