/*
 * Shows a list of advertisement cards, each with an image loaded by Picasso, and opens a detail
 * popup when a card is tapped. onCreateViewHolder inflates a row, and MyViewHolder looks up its
 * image, spinner and card. onBindViewHolder fills in the image and attaches the click listener.
 * The popup shows the name, contact number, address, link and message, and lets the user open the
 * link in WenViewActivity or place a phone call after a yes/no confirmation. The alertDialog field
 * holds the popup most recently created, and the link, cancel and call actions dismiss that popup.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.activity.WenViewActivity;
import com.dalrarix.does.allmypharmacy.dao.HomeOneDAO;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeOneAdapter extends RecyclerView.Adapter<HomeOneAdapter.MyViewHolder> {

    /**
     * Backing list, held as passed in; its size is the item count and each index maps to one row.
     */
    private ArrayList<HomeOneDAO> homeOneDAOs;
    private Context context;
    /**
     * Set on each card tap to the newly created popup, so it refers to the last popup opened; the
     * link, cancel and confirmed-call handlers close whichever dialog it holds at that moment.
     */
    AlertDialog alertDialog;

    public HomeOneAdapter(Context context, ArrayList<HomeOneDAO> homeOneDAOs) {
        this.context = context;
        this.homeOneDAOs = homeOneDAOs;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout parameters but not attached (false), because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_one_row, parent, false);
        final MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // An empty string and the literal text "null" both mean there is no image. The card is
        // then cleared: no picture, no spinner, and no load of the row it showed before.
        if (!homeOneDAOs.get(position).getImage().equals("")&& !homeOneDAOs.get(position).getImage().equals("null")){
            // The stored image value is appended to a fixed base address. Both callback branches
            // hide the spinner, so it disappears whether the image arrives or fails to load.
            Picasso.with(context).load("http://images.example/"+homeOneDAOs.get(position).getImage()) .into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {
                    holder.imgProgress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    holder.imgProgress.setVisibility(View.GONE);
                }
            });
        } else {
            Picasso.with(context).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
            holder.imgProgress.setVisibility(View.GONE);
        }
        // A new listener replaces the old one on each bind and reads the row at the position given
        // to this bind, so a recycled card opens the popup for its current row.
        holder.advCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup layout is inflated fresh on every tap, so views hidden with GONE for
                // one row never carry over to the next popup.
                View view1 = LayoutInflater.from(context).inflate(R.layout.adv_popup,null);
                AlertDialog.Builder alertbuilder = new AlertDialog.Builder(context);
                alertbuilder.setView(view1);
                alertDialog = alertbuilder.create();
                ImageView cancelIv = (ImageView)view1.findViewById(R.id.cancelIv);
                TextView nameTv = (TextView)view1.findViewById(R.id.nameTv);
                TextView contactNumTv = (TextView)view1.findViewById(R.id.contactNumTv);
                TextView addressTv = (TextView)view1.findViewById(R.id.addressTv);
                TextView linkTv = (TextView)view1.findViewById(R.id.linkTv);
                TextView messageTv = (TextView)view1.findViewById(R.id.messageTv);
                LinearLayout messageLayout = (LinearLayout)view1.findViewById(R.id.messageLayout);

                nameTv.setText(homeOneDAOs.get(position).getName());
                // Empty text and the literal text "null" both count as missing. In that case the
                // number and address show "Not Available", while the link and message views are
                // hidden instead.
                if (homeOneDAOs.get(position).getNumber().equals("null") || homeOneDAOs.get(position).getNumber().equals("")){
                    contactNumTv.setText("Not Available");
                }else {
                    contactNumTv.setText(homeOneDAOs.get(position).getNumber());
                }

                if (homeOneDAOs.get(position).getAddress().equals("null") || homeOneDAOs.get(position).getAddress().equals("")){
                    addressTv.setText("Not Available");
                }else {
                    addressTv.setText(homeOneDAOs.get(position).getAddress());
                }

                if (homeOneDAOs.get(position).getLink().equals("null") || homeOneDAOs.get(position).getLink().equals("")){
                    linkTv.setVisibility(View.GONE);
                }else {
                    linkTv.setText(homeOneDAOs.get(position).getLink());
                }

                if (homeOneDAOs.get(position).getMessage().equals("null") || homeOneDAOs.get(position).getMessage().equals("")){
                    messageLayout.setVisibility(View.GONE);
                }else {
                    messageTv.setText(homeOneDAOs.get(position).getMessage());
                }
                // Opens the link, trimmed of surrounding whitespace, in WenViewActivity under the
                // "url_link" extra, then closes the popup.
                linkTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(context, WenViewActivity.class);
                        browserIntent.putExtra("url_link",homeOneDAOs.get(position).getLink().trim());
                        context.startActivity(browserIntent);
                        alertDialog.dismiss();
                    }
                });

                // Tapping the number asks for confirmation in a second dialog stacked over the
                // popup; the popup stays open unless the call starts.
                contactNumTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                        // set title
                        alertDialogBuilder.setTitle("Do you want to call?");

                        // set dialog message
                        alertDialogBuilder
                                .setMessage("yes or No!")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The number is checked again here, so tapping "Not
                                        // Available" and confirming shows a toast rather than
                                        // dialing.
                                        if (!homeOneDAOs.get(position).getNumber().equals("") && !homeOneDAOs.get(position).getNumber().equals("null")) {
                                            Intent intent = new Intent(Intent.ACTION_CALL);
                                            intent.setData(Uri.parse("tel:" + homeOneDAOs.get(position).getNumber()));
                                            // ACTION_CALL needs the CALL_PHONE permission; if it
                                            // is not granted, no call starts and the popup is left
                                            // open.
                                            if (ActivityCompat.checkSelfPermission(context,
                                                    Manifest.permission.CALL_PHONE)
                                                    == PackageManager.
                                                    PERMISSION_GRANTED) {
                                                context.startActivity(intent);
                                                // This is the alertDialog field, the info popup; the
                                                // local alertDialog declared further down is not yet
                                                // in scope here.
                                                alertDialog.dismiss();
                                            }
                                        } else {
                                            Toast.makeText(context, "Number not found", Toast.LENGTH_SHORT).show();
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
                });

                cancelIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });


                alertDialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return homeOneDAOs.size();
    }

    /**
     * Holds the three views a row needs, looked up once when the row is inflated so binding does
     * not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        public ProgressBar imgProgress;
        CardView advCv;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.imageView);
            imgProgress = (ProgressBar)itemView.findViewById(R.id.imgProgress);
            advCv = (CardView)itemView.findViewById(R.id.advCv);

        }
    }
}
