/*
 * Backs a Spinner with state names from StateSpinnerDAO, one row per entry in list order. It
 * reuses city_spinner_row and its city_text view, so layout changes there affect both this adapter
 * and MoreCityAdapter.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.dao.StateSpinnerDAO;

import java.util.ArrayList;

/** Spinner adapter showing state names, in the same plain row as the city spinner. */
public class StateSpinnerAdapter extends BaseAdapter {

    private ArrayList<StateSpinnerDAO> stateSpinnerDAOs;
    private LayoutInflater inflater;

    public StateSpinnerAdapter(Activity activity, ArrayList<StateSpinnerDAO> stateSpinnerDAOs) {
        this.stateSpinnerDAOs = stateSpinnerDAOs;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return stateSpinnerDAOs.size();
    }

    @Override
    public Object getItem(int i) {
        return stateSpinnerDAOs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position is the id; any record-level identity has to come from getItem(i).
        return i;
    }

    /**
     * BaseAdapter's drop-down view falls back to this method, so the opened spinner list shows the
     * same plain row.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses a recycled row and only swaps its text.
        if (view == null) {
            view = inflater.inflate(R.layout.city_spinner_row, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.city_text)).setText(stateSpinnerDAOs.get(i).getStateName());
        return view;
    }
}
