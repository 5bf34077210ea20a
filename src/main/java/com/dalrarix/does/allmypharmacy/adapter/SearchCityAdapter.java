/*
 * Displays city search results in a list, one city_row per SearchCityDAO showing its name in
 * cityTv. The list is given to ArrayAdapter's constructor, so getCount and getItem come from
 * ArrayAdapter and read that same list.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.dao.SearchCityDAO;

import java.util.ArrayList;

/**
 * The cities found by the city search, each name in the same card row as the city list.
 */
public class SearchCityAdapter extends ArrayAdapter<SearchCityDAO> {

    private ArrayList<SearchCityDAO> searchCityDAOs;
    Context mContext;

    public SearchCityAdapter(ArrayList<SearchCityDAO> searchCityDAOs, Context context) {
        super(context, R.layout.city_row, searchCityDAOs);
        this.searchCityDAOs = searchCityDAOs;
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when no recycled row is given; a recycled row keeps its layout and only
        // gets the new city name.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.city_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.cityTv)).setText(getItem(position).getCityName());
        return convertView;
    }
}
