/*
 * Displays blood bank records in a RecyclerView as cards showing name, contact person, address,
 * call numbers and a rating, and shows a progress row for any null list element. The constructor
 * attaches a scroll listener that asks the registered OnLoadMoreListener for more data as the end
 * of the list nears. The isLoading flag then blocks further requests until setLoaded is called.
 * Tapping a number opens a confirmation dialog that starts a phone call, and tapping a card opens
 * DetailBloodbankActivity with the record's fields as extras.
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
import com.dalrarix.does.allmypharmacy.activity.DetailBloodbankActivity;
import com.dalrarix.does.allmypharmacy.dao.BooldbankListDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;

import java.util.ArrayList;

public class BooldbankListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * The caller's list is kept by reference; a null element marks the loading row, and a null
     * list counts as empty.
     */
    private ArrayList<BooldbankListDAO> booldbankListDAOs;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * How many positions short of the end the load request fires; see the worked example in the
     * scroll listener.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a load is requested and cleared only by setLoaded, so only one request is made per
     * batch.
     */
    private boolean isLoading;

    public BooldbankListAdapter(final RecyclerView recyclerView, ArrayList<BooldbankListDAO> booldbankListDAOs, Activity mactivity){

        // The activity inflates the rows, shows the call dialog and starts the call and detail
        // screens.
        this.activity = mactivity;
        this.booldbankListDAOs = booldbankListDAOs;

        // The cast requires the RecyclerView to have a LinearLayoutManager set before this adapter
        // is built; any other manager throws ClassCastException here.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Fires once the last visible position plus the threshold reaches the item count:
                // with 20 items and position 15 visible, 20 <= 15 + 5, so a load starts; at
                // position 14 it waits.
                if(!isLoading && totalItemCount <= (lastVisibleItem+visibleThreshold)){

                    if(onLoadMoreListener!=null){
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so nothing more is requested until
                    // setLoaded resets it.
                    isLoading = true;
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener){
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Null elements become the loading row, and every other element becomes a blood bank card.
        return booldbankListDAOs.get(position)== null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder=null;
        if(viewType ==VIEW_TYPE_ITEM){
            View view = LayoutInflater.from(activity).inflate(R.layout.booldbank_list_row,parent,false);
            viewHolder = new UserViewHolder(view);
        }else if(viewType== VIEW_TYPE_LOADING){
            View view = LayoutInflater.from(activity).inflate(R.layout.item_loading,parent,false);
            viewHolder = new LoadingViewHolder(view);
        }
        // getItemViewType yields only these two codes, so one of the two branches above always
        // supplies the holder.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof UserViewHolder){
            final BooldbankListDAO booldbankListDAO = booldbankListDAOs.get(position);
            final UserViewHolder userViewHolder = (UserViewHolder) holder;

            userViewHolder.nameTv.setText(booldbankListDAO.getBloodbankName());
            userViewHolder.contactPrsTv.setText(booldbankListDAO.getContachPerson());
            userViewHolder.addressTv.setText(booldbankListDAO.getAddress());

            // The numbers are copied onto the holder so the click listeners read the values from
            // the latest bind, because a recycled holder is rebound with another record.
            userViewHolder.noMob = booldbankListDAO.getMobileNum();
            userViewHolder.noMob2 = booldbankListDAO.getMobileNum2();
            userViewHolder.noMob3 = booldbankListDAO.getMobileNum3();
            userViewHolder.pho = booldbankListDAO.getPhoneno();

            // equalsIgnoreCase is called on these values, so the DAO getters must return non-null
            // strings, and empty text means no number. A trailing comma is added when any mobile
            // number is present: phone "123" with only mobile2 "456" shows "123, ".
            if(!userViewHolder.pho.equalsIgnoreCase("")){
                if(!userViewHolder.noMob.equalsIgnoreCase("") || !userViewHolder.noMob2.equalsIgnoreCase("") || !userViewHolder.noMob3.equalsIgnoreCase("")){
                    userViewHolder.numberTv.setText(booldbankListDAO.getPhoneno()+", ");
                }else{
                    userViewHolder.numberTv.setText(booldbankListDAO.getPhoneno());
                }
            } else {
                userViewHolder.numberTv.setText("");
            }

            // The first mobile number gets a trailing comma only when the second or third is
            // non-empty, which separates it from the text after it.
            if(!userViewHolder.noMob.equalsIgnoreCase("")){
                if(userViewHolder.noMob2.equalsIgnoreCase("") && userViewHolder.noMob3.equalsIgnoreCase("")){
                    userViewHolder.mobileTv.setText(booldbankListDAO.getMobileNum());
                }else{
                    userViewHolder.mobileTv.setText(booldbankListDAO.getMobileNum() + ", ");
                }
            } else {
                userViewHolder.mobileTv.setText("");
            }
            userViewHolder.mobileTv2.setText(booldbankListDAO.getMobileNum2());

            userViewHolder.numberTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  if(!userViewHolder.pho.equalsIgnoreCase("")){
                      callMob(userViewHolder.pho);
                  }
                }
            });

            userViewHolder.mobileTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!userViewHolder.noMob.equalsIgnoreCase("")) {
                        callMob(userViewHolder.noMob);
                    }
                }
            });

            userViewHolder.mobileTv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!userViewHolder.noMob2.equalsIgnoreCase("")){
                        callMob(userViewHolder.noMob2);
                    }
                }
            });

            // Empty text or the literal "null" gives zero stars; any other text is parsed as a
            // float, and non-numeric text throws NumberFormatException.
            if(!booldbankListDAO.getRating().equals("") && !booldbankListDAO.getRating().equals("null")){
                userViewHolder.ratingBar.setRating(Float.parseFloat(booldbankListDAO.getRating()));
            } else {
                userViewHolder.ratingBar.setRating(0);
            }

            if(booldbankListDAO.getContachPerson().equals("")){
                userViewHolder.contactPrsTv.setVisibility(View.GONE);
            }else{
                userViewHolder.contactPrsTv.setVisibility(View.VISIBLE);
            }

            // The whole call row is hidden when the phone, mobile and mobile2 values are all
            // empty.
            if(booldbankListDAO.getMobileNum().equals("") && booldbankListDAO.getPhoneno().equals("") &&
                    booldbankListDAO.getMobileNum2().equals("")){
                userViewHolder.callLayout.setVisibility(View.GONE);
            }else{
                userViewHolder.callLayout.setVisibility(View.VISIBLE);
            }

            // The listener captures the DAO from this bind, and each rebind sets a new listener,
            // so a card opens the record it currently shows.
            userViewHolder.bloodbankCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the id, the displayed fields and the coordinates as string-keyed
                    // extras, so the receiving activity must read these same keys.
                    Intent destail = new Intent(activity, DetailBloodbankActivity.class);
                    destail.putExtra("bb_id", booldbankListDAO.getBloodbankId());
                    destail.putExtra("bb_name", booldbankListDAO.getBloodbankName());
                    destail.putExtra("cnt_person", booldbankListDAO.getContachPerson());
                    destail.putExtra("phone_num", booldbankListDAO.getPhoneno());
                    destail.putExtra("mobile_num", booldbankListDAO.getMobileNum());
                    destail.putExtra("mobile_num2", booldbankListDAO.getMobileNum2());
                    destail.putExtra("mobile_num3", booldbankListDAO.getMobileNum3());
                    destail.putExtra("bb_address", booldbankListDAO.getAddress());
                    destail.putExtra("bb_rating", booldbankListDAO.getRating());
                    destail.putExtra("bb_lat", booldbankListDAO.getLatitute());
                    destail.putExtra("bb_lng", booldbankListDAO.getLongitute());

                    Log.e("lat..lng.",".." + booldbankListDAO.getLatitute() + "..." + booldbankListDAO.getLongitute());

                    activity.startActivity(destail);
                }
            });

        }else if(holder instanceof  LoadingViewHolder){
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder)holder;
            // Indeterminate mode keeps the bar animating without any progress values.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Looks up the row's views once and holds the bound record's numbers; these strings start
     * empty, so a click before the first bind places no call.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder{
        TextView nameTv, numberTv, contactPrsTv, mobileTv, mobileTv2, mobileTv3, addressTv;
        RatingBar ratingBar;
        CardView bloodbankCv;
        LinearLayout callLayout;

        String noMob = "", noMob2 = "", noMob3 = "", pho = "";
        public UserViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView)itemView.findViewById(R.id.nameTv);
            addressTv = (TextView)itemView.findViewById(R.id.addressTv);
            numberTv = (TextView)itemView.findViewById(R.id.numberTv);
            bloodbankCv = (CardView)itemView.findViewById(R.id.bloodbankCv);
            ratingBar = (RatingBar)itemView.findViewById(R.id.ratingBar);
            mobileTv = (TextView)itemView.findViewById(R.id.mobileTv);
            mobileTv2 = (TextView)itemView.findViewById(R.id.mobileTv2);
            mobileTv3 = (TextView)itemView.findViewById(R.id.mobileTv3);
            contactPrsTv = (TextView)itemView.findViewById(R.id.contactPrsTv);
            callLayout = (LinearLayout)itemView.findViewById(R.id.callLayout);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder{
        public ProgressBar progressBar;

        public LoadingViewHolder(View view){
            super(view);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Asks for confirmation before dialling; setCancelable(false) means the dialog closes only
     * through Yes or No, not through the back key or an outside touch.
     */
    public void callMob(final String nob){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("Do you want to call?");
        alertDialogBuilder
                .setMessage("yes or No!")
                .setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // The literal "null" is treated like empty text, and either one only shows
                        // a toast.
                        if(!nob.equals("") && !nob.equals("null")){
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + nob));
                            // Only place the call when the permission is already granted
                            if (ActivityCompat.checkSelfPermission(activity,
                                    Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                activity.startActivity(callIntent);
                            }
                        }else{
                            Toast.makeText(activity, "Number not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                })

                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {

                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so the RecyclerView shows nothing instead of throwing.
        return booldbankListDAOs == null? 0 : booldbankListDAOs.size();
    }

    /**
     * Call this once a requested batch has been handled; until then the scroll listener makes no
     * further onLoadMore calls.
     */
    public void setLoaded(){
        isLoading = false;
    }
}
