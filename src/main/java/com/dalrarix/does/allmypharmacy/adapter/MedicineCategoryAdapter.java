/*
 * Supplies category rows to an AdapterView through a BaseAdapter. Each row shows the category name
 * and an icon chosen by matching that name. Tapping a card opens one of six list activities,
 * picked by the static CategoryActivity.categoryString, and passes the category id plus a
 * "<kind>_state" extra set to "category". Views are recycled through a ViewHolder kept in the
 * view's tag. The click listener is attached once per inflated view and finds its row through the
 * position stored on the card's tag.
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
import com.dalrarix.does.allmypharmacy.activity.CategoryActivity;
import com.dalrarix.does.allmypharmacy.activity.CompanyListActivity;
import com.dalrarix.does.allmypharmacy.activity.GenericListActivity;
import com.dalrarix.does.allmypharmacy.activity.MedicineListActivity;
import com.dalrarix.does.allmypharmacy.activity.MrListActivity;
import com.dalrarix.does.allmypharmacy.activity.StockistListActivity;
import com.dalrarix.does.allmypharmacy.activity.UsesListActivity;
import com.dalrarix.does.allmypharmacy.dao.MedicineCategoryDAO;

import java.util.ArrayList;

public class MedicineCategoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MedicineCategoryDAO> medicineCategoryDAOs;
    /**
     * Overwritten on each getView call with the item being bound, so it only ever holds the most
     * recently bound category.
     */
    private MedicineCategoryDAO medicineCategoryDAO;
    LayoutInflater inflater;
    public MedicineCategoryAdapter(Activity context, ArrayList<MedicineCategoryDAO> medicineCategoryDAOs)
    {
        this.context = context;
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
        // Returns the first index indexOf finds for this item. That equals the position unless an
        // equal item appears earlier; for example, with equal items at 0 and 3, position 3 gets id
        // 0.
        return medicineCategoryDAOs.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating with a null parent means the layout_ attributes on the XML root are not
            // applied.
            convertView =  ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.medicine_category_row, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView)convertView.findViewById(R.id.nameTv);
            holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
            holder.categoryCv = (CardView) convertView.findViewById(R.id.categoryCv);
            // Set up only when a view is first inflated. Because views are reused for other rows,
            // the position is read from the tag at click time rather than captured here.
            holder.categoryCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the card is recycled, so the bound position is read from its tag
                    int itemPosition = (Integer) view.getTag();
                    // categoryString must not be null. If it matches none of the six values, the
                    // tap does nothing.
                    if (CategoryActivity.categoryString.equals("medicines")) {
                        Intent medicine_intent = new Intent(context, MedicineListActivity.class);
                        medicine_intent.putExtra("category_id", medicineCategoryDAOs.get(itemPosition).getCategoryId());
                        medicine_intent.putExtra("medicine_state", "category");
                        context.startActivity(medicine_intent);
                    } else if (CategoryActivity.categoryString.equals("company")) {
                        Intent company_intent = new Intent(context, CompanyListActivity.class);
                        company_intent.putExtra("category_id", medicineCategoryDAOs.get(itemPosition).getCategoryId());
                        company_intent.putExtra("company_state", "category");
                        context.startActivity(company_intent);
                    } else if (CategoryActivity.categoryString.equals("stockist")) {
                        Intent stockist_intent = new Intent(context, StockistListActivity.class);
                        stockist_intent.putExtra("category_id", medicineCategoryDAOs.get(itemPosition).getCategoryId());
                        stockist_intent.putExtra("stockist_state", "category");
                        context.startActivity(stockist_intent);
                    } else if (CategoryActivity.categoryString.equals("generic")) {
                        Intent generic_intent = new Intent(context, GenericListActivity.class);
                        generic_intent.putExtra("category_id", medicineCategoryDAOs.get(itemPosition).getCategoryId());
                        generic_intent.putExtra("generic_state", "category");
                        context.startActivity(generic_intent);
                    } else if (CategoryActivity.categoryString.equals("uses")) {
                        Intent uses_intent = new Intent(context, UsesListActivity.class);
                        uses_intent.putExtra("category_id", medicineCategoryDAOs.get(itemPosition).getCategoryId());
                        uses_intent.putExtra("uses_state", "category");
                        context.startActivity(uses_intent);
                    } else if (CategoryActivity.categoryString.equals("mr")) {
                        Intent mr_intent = new Intent(context, MrListActivity.class);
                        mr_intent.putExtra("category_id", medicineCategoryDAOs.get(itemPosition).getCategoryId());
                        mr_intent.putExtra("mr_state", "category");
                        context.startActivity(mr_intent);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for both fresh and recycled views, and before the try block, so the tag matches the
        // bound row even if binding below fails.
        holder.categoryCv.setTag(position);
        // Any exception, such as a null name, is swallowed, and the row keeps whatever it showed
        // before. Names are trimmed before matching. A name other than the three known ones leaves
        // the icon the recycled view already had.
        try {
            medicineCategoryDAO = medicineCategoryDAOs.get(position);
            holder.nameTv.setText(medicineCategoryDAOs.get(position).getCategoryName());
            if (medicineCategoryDAOs.get(position).getCategoryName().trim().equals("Allopathic")) {
                holder.imageView.setImageResource(R.drawable.allopathy_icon);
            } else if (medicineCategoryDAOs.get(position).getCategoryName().trim().equals("Ayurvedic")) {
                holder.imageView.setImageResource(R.drawable.ayurveda_icon);
            } else if (medicineCategoryDAOs.get(position).getCategoryName().trim().equals("Homeopathic")) {
                holder.imageView.setImageResource(R.drawable.homeopathy_icon);
            }
        } catch (Exception e) {}
        return convertView;
    }

    /**
     * Cached child views of one row, stored in the row view's tag so findViewById runs only when a
     * row is inflated.
     */
    private static class ViewHolder {
        private CardView categoryCv;
        private TextView nameTv;
        private ImageView imageView;
    }
}
