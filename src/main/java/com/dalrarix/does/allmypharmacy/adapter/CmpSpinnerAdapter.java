/*
 * Backs a spinner with a list of CmpSpinnerDAO items and shows each name in a cmp_spinner_row
 * view. The count, item and id lookups all read the list directly. getView recycles rows and keeps
 * their TextView in a ViewHolder attached as the tag.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.dao.CmpSpinnerDAO;

import java.util.ArrayList;

public class CmpSpinnerAdapter extends BaseAdapter {

    private ArrayList<CmpSpinnerDAO> cmpSpinnerDAOS;
    private CmpSpinnerDAO cmpSpinnerDAO;
    private Context context;
    LayoutInflater inflater;

    public CmpSpinnerAdapter(Activity activity, ArrayList<CmpSpinnerDAO> cmpSpinnerDAOS){
        this.context = activity;
        this.cmpSpinnerDAOS = cmpSpinnerDAOS;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list throws here, so the adapter needs a list from construction onward.
        return cmpSpinnerDAOS.size();
    }

    @Override
    public Object getItem(int i) {
        return cmpSpinnerDAOS.get(i);
    }

    @Override
    public long getItemId(int i) {
        // indexOf finds the first element equal to the item at i, so duplicate entries share the
        // id of their earliest position.
        return cmpSpinnerDAOS.indexOf(getItem(i));
    }

    private static class ViewHolder{
        private TextView cmpNameTv;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if(view == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the row's XML root layout parameters are ignored when it is
            // inflated.
            view = inflater.inflate(R.layout.cmp_spinner_row,null);

            viewHolder = new ViewHolder();
            viewHolder.cmpNameTv = (TextView)view.findViewById(R.id.cmpNameTv);

            view.setTag(viewHolder);

        }else{
            viewHolder = (ViewHolder)view.getTag();
        }

        // Exceptions from the lookup or from setText are caught and dropped, so a failing position
        // shows the recycled row's old text.
        try{
            cmpSpinnerDAO = cmpSpinnerDAOS.get(i);

            viewHolder.cmpNameTv.setText(cmpSpinnerDAO.getCmpName());

        }catch (Exception e){}
        return view;
    }
}
