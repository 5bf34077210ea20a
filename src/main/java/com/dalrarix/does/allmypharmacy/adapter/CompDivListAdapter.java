/*
 * Fills the shared trade row with one company division and builds the intent for its detail
 * screen; paging, the loading row and the tap handling come from LoadMoreRowAdapter.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dalrarix.does.allmypharmacy.activity.DetailCompanyDivisionActivity;
import com.dalrarix.does.allmypharmacy.dao.CompDivListDAO;

import java.util.ArrayList;

/** Company division rows; a tap opens DetailCompanyDivisionActivity. */
public class CompDivListAdapter extends LoadMoreRowAdapter<CompDivListDAO> {

    public CompDivListAdapter(RecyclerView recyclerView, ArrayList<CompDivListDAO> compDivListDAOs, Activity activity) {
        super(recyclerView, compDivListDAOs, activity);
    }

    @Override
    protected void bind(RowViewHolder holder, CompDivListDAO row) {
        // The sub line carries the company name, so a division row reads as the division name over
        // its company.
        holder.tradeNameTv.setText(row.getDivName());
        holder.tradeSubTv.setText(row.getCompanyName());
        holder.tradeAddressTv.setText(row.getDivAddress());
        // The phone number comes before the mobile number. Empty or "null" values are dropped, so
        // a row with only a mobile number shows just that number with no comma.
        holder.tradeNumberTv.setText(numbers(row.getDivPhone(), row.getDivMobile()));
        holder.tradeCityTv.setText(row.getDivCity());
    }

    @Override
    protected Intent detailIntent(CompDivListDAO row) {
        // These key names must match the ones the detail screen reads. Remark and state go only to
        // the detail screen and are not shown in the row.
        Intent intent = new Intent(activity, DetailCompanyDivisionActivity.class);
        intent.putExtra("div_id", row.getDivId());
        intent.putExtra("div_name", row.getDivName());
        intent.putExtra("comp_name", row.getCompanyName());
        intent.putExtra("div_address", row.getDivAddress());
        intent.putExtra("div_mobile", row.getDivMobile());
        intent.putExtra("div_phone", row.getDivPhone());
        intent.putExtra("div_remark", row.getDivRemark());
        intent.putExtra("div_city", row.getDivCity());
        intent.putExtra("div_state", row.getDivState());
        return intent;
    }
}
