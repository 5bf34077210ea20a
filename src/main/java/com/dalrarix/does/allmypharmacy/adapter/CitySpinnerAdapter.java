/*
 * Backs a spinner with a list of CitySpinnerDAO items and shows each city name in a
 * city_spinner_row view. The count, the items and the ids all come straight from the list. getView
 * reuses rows through a ViewHolder stored in each view's tag.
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
import com.dalrarix.does.allmypharmacy.dao.CitySpinnerDAO;

import java.util.ArrayList;

public class CitySpinnerAdapter extends BaseAdapter {

    private ArrayList<CitySpinnerDAO> citySpinnerDAOs;
    private CitySpinnerDAO citySpinnerDAO;
    private Context context;
    LayoutInflater inflater;

    public CitySpinnerAdapter(Activity activity, ArrayList<CitySpinnerDAO> citySpinnerDAOs){
        this.context = activity;
        this.citySpinnerDAOs = citySpinnerDAOs;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must be non-null, because size() is called on it here.
        return citySpinnerDAOs.size();
    }

    @Override
    public Object getItem(int i) {
        return citySpinnerDAOs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the index of the first element equal to the item at i, so this is i unless an
        // equal element appears earlier in the list.
        return citySpinnerDAOs.indexOf(getItem(i));
    }

    private static class ViewHolder{
        private TextView city_text;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if(view == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout parameters set on the row's XML root
            // are not applied.
            view = inflater.inflate(R.layout.city_spinner_row,null);

            viewHolder = new ViewHolder();
            viewHolder.city_text = (TextView)view.findViewById(R.id.city_text);

            view.setTag(viewHolder);

        }else{
            viewHolder = (ViewHolder)view.getTag();
        }

        // Any exception thrown while reading the item or setting its text is swallowed, and the
        // row keeps whatever text it showed before.
        try{
            citySpinnerDAO = citySpinnerDAOs.get(i);

            viewHolder.city_text.setText(citySpinnerDAO.getCityName());

        }catch (Exception e){}
        return view;
    }
}
