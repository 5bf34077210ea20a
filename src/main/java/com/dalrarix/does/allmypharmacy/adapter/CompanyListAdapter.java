/*
 * Fills the shared trade row with one company and builds the intent for its detail screen; paging,
 * the loading row and the tap handling come from LoadMoreRowAdapter.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dalrarix.does.allmypharmacy.activity.DetailCompanyActivity;
import com.dalrarix.does.allmypharmacy.dao.CompanyListDAO;

import java.util.ArrayList;

/** Company rows; a tap opens DetailCompanyActivity. */
public class CompanyListAdapter extends LoadMoreRowAdapter<CompanyListDAO> {

    public CompanyListAdapter(RecyclerView recyclerView, ArrayList<CompanyListDAO> companyListDAOs, Activity activity) {
        super(recyclerView, companyListDAOs, activity);
    }

    @Override
    protected void bind(RowViewHolder holder, CompanyListDAO row) {
        holder.tradeNameTv.setText(row.getCmpName());
        // Companies have no sub line, so it is always set empty.
        holder.tradeSubTv.setText("");
        holder.tradeAddressTv.setText(row.getCmpAddress());
        // The landline comes before the mobile number, so "0123" and "98" give "0123, 98".
        holder.tradeNumberTv.setText(numbers(row.getCmpLandlineNum(), row.getCmpNumber()));
        holder.tradeCityTv.setText(row.getCity());
    }

    @Override
    protected Intent detailIntent(CompanyListDAO row) {
        Intent intent = new Intent(activity, DetailCompanyActivity.class);
        // These key names must match the ones the detail screen reads.
        intent.putExtra("cmp_id", row.getCmpId());
        intent.putExtra("cmp_name", row.getCmpName());
        intent.putExtra("cmp_address", row.getCmpAddress());
        intent.putExtra("cmp_ladline", row.getCmpLandlineNum());
        intent.putExtra("cmp_mob", row.getCmpNumber());
        intent.putExtra("cmp_city", row.getCity());
        return intent;
    }
}
