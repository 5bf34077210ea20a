/*
 * Shows pharmacy records in a RecyclerView that loads more rows as the user scrolls. A null entry
 * in the list is drawn as a spinner row, and a scroll listener calls the load-more listener once
 * when the last visible row comes within five rows of the end. Each data row shows name, address,
 * phone numbers and a rating. Tapping a number opens a confirmation dialog that places a call, and
 * tapping the card opens DetailMedicalActivity with the record's fields as extras. After new
 * results are appended, the caller must call setLoaded so that the next approach to the end can
 * trigger another load.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.activity.DetailMedicalActivity;
import com.dalrarix.does.allmypharmacy.dao.MedicalListDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;

import java.util.ArrayList;

public class MedicalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * visibleThreshold is how many rows from the end a load is triggered. The other two are
     * refreshed from the layout manager on every scroll event.
     */
    private int lastVisibleItem, totalItemCount,visibleThreshold = 5;
    /**
     * Set to true as soon as a load is triggered and cleared only by setLoaded. While it is true,
     * scrolling never calls the listener again.
     */
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;
    private Activity activity;
    private ArrayList<MedicalListDAO> medicalListDAOs;

    public MedicalListAdapter(RecyclerView recyclerView, ArrayList<MedicalListDAO> medicalListDAOs,Activity activity) {
        this.activity=activity;
        this.medicalListDAOs = medicalListDAOs;
        // The RecyclerView must already have a LinearLayoutManager when the adapter is built,
        // because the cast happens here and every scroll callback uses the result.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example with 20 rows: if the last visible position is 15, then 20 <= 15 + 5 and
                // a load fires; at 14 it does not. isLoading is set even when no listener is
                // registered, so a listener added later gets nothing until setLoaded.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the marker for the loading row. Any non-null record is a normal item.
        return medicalListDAOs.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(activity).inflate(R.layout.medical_list_row, parent, false);
            vh = new UserViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            vh = new LoadingViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MedicalListAdapter.UserViewHolder) {
            final MedicalListDAO medicalListDAO = medicalListDAOs.get(position);
            final UserViewHolder userViewHolder = (UserViewHolder) holder;

            userViewHolder.nameTv.setText(medicalListDAO.getMedicalName());
            userViewHolder.addressTv.setText(medicalListDAO.getMedicalAddress());
            // The numbers are stored on the holder so the click listeners below read the values of
            // whatever record the holder currently shows. The getters must not return null, or the
            // equalsIgnoreCase calls throw.
            userViewHolder.noMob = medicalListDAO.getMobile();
            userViewHolder.noMob2 = medicalListDAO.getMobile2();
            userViewHolder.noMob3 = medicalListDAO.getMobile3();
            userViewHolder.pho = medicalListDAO.getNumber();


            // A trailing comma is added when a later number exists, so the fields read as a list.
            // Example: number "123" and mobile "987" show as "123," and "987".
            if (!userViewHolder.pho.equalsIgnoreCase("")) {
                if (userViewHolder.noMob.equalsIgnoreCase("") && userViewHolder.noMob2.equalsIgnoreCase("") && userViewHolder.noMob3.equalsIgnoreCase("")) {
                    userViewHolder.numberTv.setText(medicalListDAO.getNumber());
                } else {
                    userViewHolder.numberTv.setText(medicalListDAO.getNumber() + ",");
                }
            } else {
                userViewHolder.numberTv.setText("");
            }
            // The mobile gets a comma if mobile2 or mobile3 is present. mobileTv2 always shows
            // mobile2 without a comma, and mobileTv3 is given no text here.
            if (!userViewHolder.noMob.equalsIgnoreCase("")) {

                    if (userViewHolder.noMob2.equalsIgnoreCase("") && userViewHolder.noMob3.equalsIgnoreCase("")) {
                        userViewHolder.mobileTv.setText(medicalListDAO.getMobile());
                    } else {
                        userViewHolder.mobileTv.setText(medicalListDAO.getMobile() + ",");
                    }

            } else {
                userViewHolder.mobileTv.setText("");
            }
            userViewHolder.mobileTv2.setText(medicalListDAO.getMobile2());


            // The listeners are replaced on every bind and read the holder fields at click time. A
            // recycled holder therefore dials the record it is bound to now.
            userViewHolder.numberTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!userViewHolder.pho.equalsIgnoreCase("")) {
                        callMob(userViewHolder.pho);
                    }
                }
            });
            userViewHolder.mobileTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!userViewHolder.noMob.equalsIgnoreCase("")) {
                        callMob(userViewHolder.noMob);
                    }
                }
            });
            userViewHolder.mobileTv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!userViewHolder.noMob2.equalsIgnoreCase("")) {
                        callMob(userViewHolder.noMob2);
                    }
                }
            });
            // An empty rating or the text "null" shows zero stars. Otherwise the string is parsed,
            // for example "3.5" gives 3.5 stars, and a non-numeric value would throw
            // NumberFormatException.
            if (!medicalListDAO.getRating().equals("") && !medicalListDAO.getRating().equals("null")) {
                userViewHolder.ratingBar.setRating(Float.parseFloat(medicalListDAO.getRating()));
            } else {
                userViewHolder.ratingBar.setRating(0);
            }
            // The call area is hidden only when number, mobile and mobile2 are all empty. mobile3
            // is not considered here.
            if (medicalListDAO.getNumber().equals("") && medicalListDAO.getMobile().equals("") && medicalListDAO.getMobile2().equals("")) {
                userViewHolder.callLayout.setVisibility(View.GONE);
            } else {
                userViewHolder.callLayout.setVisibility(View.VISIBLE);
            }
            userViewHolder.medicalCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, DetailMedicalActivity.class);
                    // These extra keys are the contract with DetailMedicalActivity, which must
                    // read the same names.
                    intent.putExtra("medical_id", medicalListDAO.getMedicalid());
                    intent.putExtra("medi_name", medicalListDAO.getMedicalName());
                    intent.putExtra("phone_num", medicalListDAO.getNumber());
                    intent.putExtra("mobile_num", medicalListDAO.getMobile());
                    intent.putExtra("mobile_num2", medicalListDAO.getMobile2());
                    intent.putExtra("mobile_num3", medicalListDAO.getMobile3());
                    intent.putExtra("cnt_person", medicalListDAO.getContactPerson());
                    intent.putExtra("medi_address", medicalListDAO.getMedicalAddress());
                    intent.putExtra("medi_rating", medicalListDAO.getRating());
                    intent.putExtra("medi_lat", medicalListDAO.getLatitute());
                    intent.putExtra("medi_lng", medicalListDAO.getLongitute());
                    Log.e("Address..", ".." + medicalListDAO.getMedicalAddress() + "......" + medicalListDAO.getMedicalName());
                    activity.startActivity(intent);
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Asks for confirmation before dialing. The dialog cannot be dismissed by back or an outside
     * tap, only by its buttons. On "Yes", an empty number or the text "null" shows a toast
     * instead. If CALL_PHONE is not already granted, nothing happens, because no permission
     * request is made here.
     */
    public void callMob(final String nob) {
        // AlertDialog.Builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // set alert dialog widget
        alertDialogBuilder.setTitle("Do you want to call?");
        // set dialog message
        alertDialogBuilder.setMessage("yes or No!")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!nob.equals("") && !nob.equals("null")) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + nob));
                            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                activity.startActivity(callIntent);
                            }
                        } else {
                            Toast.makeText(activity, "Number not found", Toast.LENGTH_SHORT).show();
                        }
                    }

                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as having no rows.
        return medicalListDAOs == null ? 0 : medicalListDAOs.size();
    }

    /**
     * Re-arms the scroll trigger. Call it after the load-more results have been added to the list.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Static, so it holds no adapter reference. The number strings start empty, so the click
     * checks work even before the first bind.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv, addressTv, numberTv, mobileTv,mobileTv2, mobileTv3;
        LinearLayout callLayout;
        CardView medicalCv;
        RatingBar ratingBar;
        String pho="",noMob="",noMob2="",noMob3="";

        public UserViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.nameTv);
            addressTv = (TextView) itemView.findViewById(R.id.addressTv);
            numberTv = (TextView) itemView.findViewById(R.id.numberTv);
            mobileTv = (TextView) itemView.findViewById(R.id.mobileTv);
            mobileTv2 = (TextView) itemView.findViewById(R.id.mobileTv2);
            mobileTv3 = (TextView) itemView.findViewById(R.id.mobileTv3);
            medicalCv = (CardView) itemView.findViewById(R.id.medicalCv);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            callLayout = (LinearLayout) itemView.findViewById(R.id.callLayout);
        }
    }

    /**
     * Holds only the spinner shown for the null placeholder entry.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }
}
