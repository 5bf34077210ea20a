/*
 * Feeds a list of city records to an AdapterView as plain text rows, one per MoreCityDAO, in list
 * order. Each row shows only getCityName() in the city_text view of city_spinner_row, the same
 * layout StateSpinnerAdapter uses.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.dao.MoreCityDAO;

import java.util.ArrayList;

/** The city names of the choose-city popup; the popup's list handles the taps. */
public class MoreCityAdapter extends BaseAdapter {

    /**
     * Held as given, not copied, so later changes to the caller's list show once the adapter is
     * notified.
     */
    private ArrayList<MoreCityDAO> moreCityDAOs;
    private LayoutInflater inflater;

    public MoreCityAdapter(Activity activity, ArrayList<MoreCityDAO> moreCityDAOs) {
        this.moreCityDAOs = moreCityDAOs;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return moreCityDAOs.size();
    }

    @Override
    public Object getItem(int i) {
        return moreCityDAOs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a slot, not a city, and changes if the
        // list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row keeps its layout; only its text is replaced below.
        if (view == null) {
            view = inflater.inflate(R.layout.city_spinner_row, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.city_text)).setText(moreCityDAOs.get(i).getCityName());
        return view;
    }
}
