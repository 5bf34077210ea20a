/*
 * Shows a paged list of hospitals in a RecyclerView with a loading row at the end, and requests
 * the next page as the user scrolls near the bottom. A null entry in the list marks the loading
 * row; every other entry becomes a card with name, address, phone numbers and rating. The
 * constructor's scroll listener calls the OnLoadMoreListener and sets isLoading, which blocks
 * further calls until setLoaded is invoked, so a caller must call setLoaded once a page has been
 * added. Tapping a number asks for confirmation through callMob before dialing, and tapping the
 * card opens DetailHospitalActivity with the hospital's fields as extras.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.Manifest;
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
import com.dalrarix.does.allmypharmacy.activity.DetailHospitalActivity;
import com.dalrarix.does.allmypharmacy.dao.HospitalListDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;

import java.util.ArrayList;

public class HospitalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private ArrayList<HospitalListDAO> hospitalListDAOs;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment a load is requested until setLoaded clears it; it starts false, so the
     * first qualifying scroll can trigger a load.
     */
    private boolean isLoading;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * How many rows from the end the last visible row may be before another page is requested.
     */
    private int visibleThreshold = 5;

    public HospitalListAdapter(RecyclerView recyclerView, ArrayList<HospitalListDAO> hospitalListDAOs, Activity activity) {
        this.activity = activity;
        this.hospitalListDAOs = hospitalListDAOs;

        // The RecyclerView must already have a LinearLayoutManager when the adapter is
        // constructed, or this cast fails; the listener keeps using this one instance.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager
                                .findLastVisibleItemPosition();
                        // Example: with 20 items and the last visible position at 15, 20 <= 15 + 5
                        // holds, so a load is requested; at position 14 it does not. isLoading is
                        // set even when no listener is registered, so scrolling requests nothing
                        // more until setLoaded.
                        if (!isLoading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // End has been reached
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
        // A null slot in the list is drawn as the spinner row; any other entry is a hospital card.
        return hospitalListDAOs.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only if a view type other than the two declared ones arrives; getItemViewType
        // returns only those two.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.hospital_list_row, parent, false);
            viewHolder = new UserViewHolder(view);
        }
        else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }

        return viewHolder;
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            final HospitalListDAO hospitalListDAO = hospitalListDAOs.get(position);
            final UserViewHolder userViewHolder = (UserViewHolder)holder;

            userViewHolder.nameTv.setText(hospitalListDAO.getHospitalName());
            userViewHolder.addressTv.setText(hospitalListDAO.getAddress());
            // The numbers are copied into the holder so the click listeners below read the values
            // of the row this holder was last bound to.
            userViewHolder.noMob = hospitalListDAO.getMobNo();
            userViewHolder.noMob2 = hospitalListDAO.getMobNo2();
            userViewHolder.noMob3 = hospitalListDAO.getMobNo3();
            userViewHolder.pho = hospitalListDAO.getContactNumber();

            // Commas separate numbers split over several views. Example: contact "111", first
            // mobile "222" and the others empty gives "111," and "222"; with every mobile empty
            // the contact shows as "111" alone.
            if (!userViewHolder.pho .equalsIgnoreCase("")) {
                if (userViewHolder.noMob.equalsIgnoreCase("") && userViewHolder.noMob2.equalsIgnoreCase("") && userViewHolder.noMob3.equalsIgnoreCase("")) {
                    userViewHolder.numberTv .setText(hospitalListDAO.getContactNumber());
                } else {
                    userViewHolder.numberTv .setText(hospitalListDAO.getContactNumber() + ",");
                }
            } else {
                userViewHolder.numberTv.setText("");
            }

            // The first mobile gets a trailing comma only when the second or third mobile is
            // non-empty.
            if (!userViewHolder.noMob.equalsIgnoreCase("")) {
                if (userViewHolder.noMob2.equalsIgnoreCase("") && userViewHolder.noMob3.equalsIgnoreCase("")) {
                    userViewHolder.mobileTv .setText(hospitalListDAO.getMobNo());
                } else {
                    userViewHolder.mobileTv .setText(hospitalListDAO.getMobNo() + ",");
                }
            } else {
                userViewHolder.mobileTv.setText("");
            }

            // The second mobile is shown as it is, with no comma and no empty check, so an empty
            // value leaves the view blank.
            userViewHolder.mobileTv2 .setText(hospitalListDAO.getMobNo2());

            // Each listener calls callMob only for a non-empty number, so tapping a blank number
            // view does nothing.
            userViewHolder.numberTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!userViewHolder.pho .equalsIgnoreCase("")) {
                        callMob(userViewHolder.pho );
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

            // Empty text and the literal "null" give zero stars; any other value is parsed with
            // Float.parseFloat.
            if (!hospitalListDAO.getRating().equals("") && !hospitalListDAO.getRating().equals("null")){
                userViewHolder.ratingBar.setRating(Float.parseFloat(hospitalListDAO.getRating()));
            } else {
                userViewHolder.ratingBar.setRating(0);
            }
            // The call area is hidden only when the contact number and the first two mobiles are
            // all empty.
            if (hospitalListDAO.getContactNumber().equals("") && hospitalListDAO.getMobNo().equals("") && hospitalListDAO.getMobNo2().equals("")){
                userViewHolder.callLayout.setVisibility(View.GONE);
            }else {
                userViewHolder.callLayout.setVisibility(View.VISIBLE);
            }

            userViewHolder.medicalCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row's fields to the detail screen as extras under the keys below,
                    // which that screen must read with the same names.
                    Intent intent = new Intent(activity, DetailHospitalActivity.class);
                    intent.putExtra("hos_id",hospitalListDAO.getHospitalId());
                    intent.putExtra("hos_name",hospitalListDAO.getHospitalName());
                    intent.putExtra("cnt_person",hospitalListDAO.getContactPerson());
                    intent.putExtra("hos_number",hospitalListDAO.getContactNumber());
                    intent.putExtra("hos_mobno",hospitalListDAO.getMobNo());
                    intent.putExtra("hos_mobno2",hospitalListDAO.getMobNo2());
                    intent.putExtra("hos_mobno3",hospitalListDAO.getMobNo3());
                    intent.putExtra("hos_address",hospitalListDAO.getAddress());
                    intent.putExtra("hos_rating",hospitalListDAO.getRating());
                    intent.putExtra("hos_lat",hospitalListDAO.getLatitute());
                    intent.putExtra("hos_lng",hospitalListDAO.getLongitute());
                    intent.putExtra("ohter_one",hospitalListDAO.getOtherOne());
                    intent.putExtra("other_two",hospitalListDAO.getOtherTwo());

                    Log.e("lat..lng.",".."+hospitalListDAO.getLatitute()+"..."+hospitalListDAO.getLongitute());

                    activity.startActivity(intent);
                }
            });
        }
        else if (holder instanceof  LoadingViewHolder) {
            // The spinner row has no data; it is only set to spin indefinitely.
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Static, so it holds no reference to the adapter; the four string fields start empty and are
     * overwritten on each bind.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv,addressTv,numberTv,mobileTv,mobileTv2,mobileTv3;
        CardView medicalCv;
        RatingBar ratingBar;
        LinearLayout callLayout;
        String noMob="", noMob2="", noMob3="", pho="";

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
     * Asks the user to confirm, then dials nob with ACTION_CALL. The dialog cannot be dismissed by
     * tapping outside or pressing back, so the user must pick Yes or No. Empty text or the literal
     * "null" shows a toast instead of dialing; if the CALL_PHONE permission is not granted,
     * nothing happens after Yes.
     */
    public void callMob(final String nob){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // set title
        alertDialogBuilder.setTitle("Do you want to call?");

        // set dialog message
        alertDialogBuilder
                .setMessage("yes or No!")
                .setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        if (!nob.equals("") && !nob.equals("null")) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + nob));
                            if (ActivityCompat.checkSelfPermission(activity,
                                    Manifest.permission.CALL_PHONE)
                                    == PackageManager.
                                    PERMISSION_GRANTED) {
                                activity.startActivity(intent);
                            }
                        }else {
                            Toast.makeText(activity,"Number not found",Toast.LENGTH_SHORT).show();
                        }
                    }
                }) .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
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
        // A null list counts as zero rows.
        return hospitalListDAOs == null ? 0 : hospitalListDAOs.size();
    }

    /**
     * Must be called after new data has been added, or the scroll listener will never request
     * another page.
     */
    public void setLoaded() {
        isLoading = false;
    }

}
