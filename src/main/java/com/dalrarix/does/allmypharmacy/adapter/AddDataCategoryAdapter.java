/*
 * Backs a list of medicine categories, drawing each row from medicine_category_row with the
 * category name and, for three known names, a matching icon. Tapping a row's card opens the add
 * screen for a company, division or medicine, chosen by the static
 * AddDataCategoryActivity.categoryString, and passes that row's category id as "category_id".
 * getView reuses recycled rows through a ViewHolder kept in the row's tag. It also stores the
 * current position in the card's tag so the one click listener set at inflation reads the right
 * row.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.activity.AddCompanyActivity;
import com.dalrarix.does.allmypharmacy.activity.AddDataCategoryActivity;
import com.dalrarix.does.allmypharmacy.activity.AddDivisionActivity;
import com.dalrarix.does.allmypharmacy.activity.AddMedicineActivity;
import com.dalrarix.does.allmypharmacy.dao.MedicineCategoryDAO;

import java.util.ArrayList;

public class AddDataCategoryAdapter extends BaseAdapter {
    private Context context;
    LayoutInflater inflater;
    private ArrayList<MedicineCategoryDAO> medicineCategoryDAOs;
    private MedicineCategoryDAO medicineCategoryDAO;

    /**
     * The list is held by reference, not copied, so the caller owns changes to it and must call
     * notifyDataSetChanged after making them.
     */
    public AddDataCategoryAdapter(Activity activity, ArrayList<MedicineCategoryDAO> medicineCategoryDAOs) {
        this.context = activity;
        this.medicineCategoryDAOs = medicineCategoryDAOs;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return medicineCategoryDAOs.size();
    }

    @Override
    public Object getItem(int position) {
        return medicineCategoryDAOs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the first index holding an element equal to this one, which is position unless
        // an equal element appears earlier in the list.
        return medicineCategoryDAOs.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh view is inflated and given a holder and a click listener; a recycled view
        // carries its holder in its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root layout params from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.medicine_category_row, null);
            viewHolder = new ViewHolder();
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.categoryCv = convertView.findViewById(R.id.categoryCv);
           viewHolder. categoryCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the row the card shows now; a recycled card was first inflated for another row
                    int position = (Integer) v.getTag();
                    Intent cmp_intent = null;
                    // categoryString is read at tap time rather than when the row was built, and
                    // any other value makes the tap do nothing.
                    if (AddDataCategoryActivity.categoryString.equals("Company")) {
                            cmp_intent = new Intent(context, AddCompanyActivity.class);
                             cmp_intent.putExtra("category_id", medicineCategoryDAOs.get(position).getCategoryId());
                            context.startActivity(cmp_intent);
                        }else if (AddDataCategoryActivity.categoryString.equals("Division")) {
                         cmp_intent = new Intent(context, AddDivisionActivity.class);
                         cmp_intent.putExtra("category_id", medicineCategoryDAOs.get(position).getCategoryId());
                            context.startActivity(cmp_intent);
                    }else if (AddDataCategoryActivity.categoryString.equals("Medicine")) {
                            cmp_intent = new Intent(context, AddMedicineActivity.class);
                            cmp_intent.putExtra("category_id", medicineCategoryDAOs.get(position).getCategoryId());
                            context.startActivity(cmp_intent);
                    }
                }
            });
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every call, for new and recycled views alike, so the listener always sees the row
        // currently bound.
        viewHolder.categoryCv.setTag(position);
        // Any exception here, such as trim on a null name, is dropped, and the row is returned as
        // far as it was filled before the throw.
        try {
            medicineCategoryDAO = medicineCategoryDAOs.get(position);
            viewHolder.nameTv.setText(medicineCategoryDAOs.get(position).getCategoryName());
            // Names are compared after trimming, so " Ayurvedic " still matches; for any other
            // name the image is not set in this call.
            if (medicineCategoryDAOs.get(position).getCategoryName().trim().equals("Allopathic")) {
                viewHolder.imageView.setImageResource(R.drawable.allopathy_icon);
            } else if (medicineCategoryDAOs.get(position).getCategoryName().trim().equals("Ayurvedic")) {
                viewHolder.imageView.setImageResource(R.drawable.ayurveda_icon);
            } else if (medicineCategoryDAOs.get(position).getCategoryName().trim().equals("Homeopathic")) {
                viewHolder.imageView.setImageResource(R.drawable.homeopathy_icon);
            }
        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private TextView nameTv;
        private ImageView imageView;
        private CardView categoryCv;
    }
}
