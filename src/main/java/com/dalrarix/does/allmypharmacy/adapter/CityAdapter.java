/*
 * Shows each CityDAO as a city_row card with its name, in a list backed by ArrayAdapter.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.dao.CityDAO;

import java.util.ArrayList;

public class CityAdapter extends ArrayAdapter<CityDAO>{

    private ArrayList<CityDAO> cityDAOs;
    Context mContext;

    /**
     * Caches the row's views so that findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder{
        TextView cityTv;
        CardView cityCv;
    }

    public CityAdapter(ArrayList<CityDAO> cityDAOs, Context context) {
        super(context, R.layout.city_row, cityDAOs);
        this.cityDAOs = cityDAOs;
        this.mContext = context;
    }

    private int lastPosition = -1;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem reads from the list passed to the ArrayAdapter constructor, which is the same
        // list held in cityDAOs.
        CityDAO cityDAO = getItem(position);
        ViewHolder viewHolder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is stored as the tag; otherwise the holder is read back from the recycled row's
        // tag.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.city_row, parent, false);

            viewHolder.cityTv = (TextView)convertView.findViewById(R.id.cityTv);
            viewHolder.cityCv = (CardView)convertView.findViewById(R.id.cityCv);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.cityTv.setText(cityDAO.getCityName());

        return convertView;
    }
}
