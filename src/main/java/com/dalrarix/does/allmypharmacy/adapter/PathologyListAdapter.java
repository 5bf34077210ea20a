/*
 * Shows pathology labs in a paged RecyclerView through LoadMoreAdapter's createRow and bindRow
 * hooks, with tappable phone numbers, a star rating and a tap-through to the lab's detail screen.
 * bindRow stores the lab's four numbers on the UserViewHolder, builds comma-separated texts from
 * them and wires click listeners that read those holder fields back at tap time. A number tap goes
 * through callMob, which confirms in a dialog before firing ACTION_CALL; a card tap starts
 * DetailPathologyActivity with the DAO's fields as extras.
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
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.activity.DetailPathologyActivity;
import com.dalrarix.does.allmypharmacy.dao.PathologyListDAO;

import java.util.ArrayList;

/**
 * Adapter for the pathology lab list with load-more paging. A null entry in the list is the loading
 * row; a tap on a lab opens DetailPathologyActivity.
 */
public class PathologyListAdapter extends LoadMoreAdapter<PathologyListDAO> {

    public PathologyListAdapter(RecyclerView recyclerView, ArrayList<PathologyListDAO> pathologyListDAOs, Activity activity) {
        super(recyclerView, pathologyListDAOs, activity);
    }

    @Override
    protected RecyclerView.ViewHolder createRow(ViewGroup parent) {
        return new UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.pathology_list_row, parent, false));
    }

    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, final PathologyListDAO pathologyListDAO) {
        // final so the click listeners below can read the holder's number fields when tapped.
        final UserViewHolder userViewHolder = (UserViewHolder) holder;

        userViewHolder.nameTv.setText(pathologyListDAO.getPathologyName());
        userViewHolder.contactPrsTv.setText(pathologyListDAO.getContactPerson());
        userViewHolder.serviceTv.setText(pathologyListDAO.getService());
        userViewHolder.addressTv.setText(pathologyListDAO.getAddress());

        // Kept on the holder, not only in the views, so each listener dials the bare number
        // without the ", " shown on screen; a recycled holder gets all four overwritten on each
        // bind.
        userViewHolder.pho = pathologyListDAO.getPhoneno();
        userViewHolder.noMob = pathologyListDAO.getMobno();
        userViewHolder.noMob2 = pathologyListDAO.getMobno2();
        userViewHolder.noMob3 = pathologyListDAO.getMobno3();

        // A trailing ", " only when another number follows.
        if (!userViewHolder.pho.equals("") && !(userViewHolder.noMob + userViewHolder.noMob2 + userViewHolder.noMob3).equals("")) {
            userViewHolder.numberTv.setText(userViewHolder.pho + ", ");
        } else {
            userViewHolder.numberTv.setText(userViewHolder.pho);
        }
        // Same rule for the first mobile, which looks only at the second and third. Example: pho
        // "0755", noMob "", noMob2 "98" gives numberTv "0755, ", mobileTv "" and mobileTv2 "98".
        if (!userViewHolder.noMob.equals("") && !(userViewHolder.noMob2 + userViewHolder.noMob3).equals("")) {
            userViewHolder.mobileTv.setText(userViewHolder.noMob + ", ");
        } else {
            userViewHolder.mobileTv.setText(userViewHolder.noMob);
        }
        // Only three numbers get a view; noMob3 affects the separators above and goes to the
        // detail screen but is never shown on the row.
        userViewHolder.mobileTv2.setText(userViewHolder.noMob2);

        // Each listener checks its own stored number, so tapping an empty number view opens no
        // dialog.
        userViewHolder.numberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!userViewHolder.pho.equals("")) {
                    callMob(userViewHolder.pho);
                }
            }
        });
        userViewHolder.mobileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!userViewHolder.noMob.equals("")) {
                    callMob(userViewHolder.noMob);
                }
            }
        });
        userViewHolder.mobileTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!userViewHolder.noMob2.equals("")) {
                    callMob(userViewHolder.noMob2);
                }
            }
        });

        // A blank rating or the literal text "null" shows zero stars; anything else is parsed as a
        // float, so "3.5" gives three and a half stars.
        if (!pathologyListDAO.getRating().equals("") && !pathologyListDAO.getRating().equals("null")) {
            userViewHolder.ratingBar.setRating(Float.parseFloat(pathologyListDAO.getRating()));
        } else {
            userViewHolder.ratingBar.setRating(0);
        }

        // An empty contact person collapses its line; the call row is hidden only when the
        // landline and first two mobiles are all empty, so a lab whose only number is noMob3 shows
        // no call row.
        userViewHolder.contactPrsTv.setVisibility(pathologyListDAO.getContactPerson().equals("") ? View.GONE : View.VISIBLE);
        userViewHolder.callLayout.setVisibility((userViewHolder.pho + userViewHolder.noMob + userViewHolder.noMob2).equals("") ? View.GONE : View.VISIBLE);

        // Re-set on every bind so a recycled card opens the lab it now shows; getService() travels
        // as remark, and the coordinates and raw rating string go along unchanged.
        userViewHolder.pathologyCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, DetailPathologyActivity.class);
                intent.putExtra("pathology_id", pathologyListDAO.getPathologyId());
                intent.putExtra("pathology_name", pathologyListDAO.getPathologyName());
                intent.putExtra("pathology_address", pathologyListDAO.getAddress());
                intent.putExtra("phone_num", pathologyListDAO.getPhoneno());
                intent.putExtra("mobile_num", pathologyListDAO.getMobno());
                intent.putExtra("mobile_num2", pathologyListDAO.getMobno2());
                intent.putExtra("mobile_num3", pathologyListDAO.getMobno3());
                intent.putExtra("remark", pathologyListDAO.getService());
                intent.putExtra("doctor", pathologyListDAO.getDoctors());
                intent.putExtra("cnt_person", pathologyListDAO.getContactPerson());
                intent.putExtra("pathology_lat", pathologyListDAO.getLatitue());
                intent.putExtra("pathology_lng", pathologyListDAO.getLongitute());
                intent.putExtra("pathology_rating", pathologyListDAO.getRating());
                activity.startActivity(intent);
            }
        });
    }

    /** Asks before dialling; the call is placed only when CALL_PHONE is already granted. */
    public void callMob(final String nob) {
        // A new builder and dialog are made on each call, with the activity as their context.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("Do you want to call?");
        alertDialogBuilder
                .setMessage("yes or No!")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Repeats the empty and "null" check because callMob is public and may get
                        // numbers the row listeners did not filter; only this branch shows the
                        // toast.
                        if (!nob.equals("") && !nob.equals("null")) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + nob));
                            // When CALL_PHONE is missing, Yes just closes the dialog: nothing here
                            // requests the permission or tells the user.
                            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                activity.startActivity(callIntent);
                            }
                        } else {
                            Toast.makeText(activity, "Number not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No only dismisses the dialog.
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv, contactPrsTv, serviceTv, addressTv, numberTv, mobileTv, mobileTv2;
        RatingBar ratingBar;
        CardView pathologyCv;
        LinearLayout callLayout;
        /**
         * Start as empty strings; bindRow overwrites all four on every bind, and the listeners
         * read them when tapped.
         */
        String pho = "", noMob = "", noMob2 = "", noMob3 = "";

        public UserViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.nameTv);
            contactPrsTv = (TextView) itemView.findViewById(R.id.contactPrsTv);
            serviceTv = (TextView) itemView.findViewById(R.id.serviceTv);
            addressTv = (TextView) itemView.findViewById(R.id.addressTv);
            numberTv = (TextView) itemView.findViewById(R.id.numberTv);
            mobileTv = (TextView) itemView.findViewById(R.id.mobileTv);
            mobileTv2 = (TextView) itemView.findViewById(R.id.mobileTv2);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            pathologyCv = (CardView) itemView.findViewById(R.id.pathologyCv);
            callLayout = (LinearLayout) itemView.findViewById(R.id.callLayout);
        }
    }
}
