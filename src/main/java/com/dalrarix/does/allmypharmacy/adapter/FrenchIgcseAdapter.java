/*
 * Lists franchise rows from a fixed list, with no paging or loading row. onBindViewHolder fills
 * the text views and passes each of the three numbers to showNumber. showNumber hides an absent
 * number, or shows it with a listener that opens the callMob dialog. callMob dials through
 * ACTION_CALL after Yes, and shows a toast when the call permission is missing.
 */
package com.dalrarix.does.allmypharmacy.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.dao.FrenchigcseDAO;

import java.util.ArrayList;

/**
 * Franchise rows: name, firm, address, contact person and the numbers to call.
 */
public class FrenchIgcseAdapter extends RecyclerView.Adapter<FrenchIgcseAdapter.FrenchViewHolder> {

    private Activity activity;
    /**
     * This is the caller's own list, kept by reference, so changes to it appear only after the
     * caller notifies the adapter.
     */
    private ArrayList<FrenchigcseDAO> frenchigcseDAOS;

    public FrenchIgcseAdapter(ArrayList<FrenchigcseDAO> frenchigcseDAOS, Activity activity) {
        this.activity = activity;
        this.frenchigcseDAOS = frenchigcseDAOS;
    }

    @Override
    public FrenchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.french_igcse_row, parent, false);
        return new FrenchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FrenchViewHolder holder, int position) {
        // Positions map one to one onto the list, since no loading entries are mixed in.
        FrenchigcseDAO frenchigcseDAO = frenchigcseDAOS.get(position);
        holder.frenchNameTv.setText(frenchigcseDAO.getFrechName());
        holder.firmNameTv.setText(frenchigcseDAO.getFirmName());
        holder.frenchAddressTv.setText(frenchigcseDAO.getAddress());
        holder.contactPersonTv.setText(frenchigcseDAO.getContactPerson());
        showNumber(holder.contactNumTv, frenchigcseDAO.getContactNum());
        showNumber(holder.contactNumTwoTv, frenchigcseDAO.getContactNumTwo());
        showNumber(holder.personNumTv, frenchigcseDAO.getPersonNum());
    }

    /**
     * Empty or "null" text hides the view. Any other text is shown and given a listener that
     * captures this number.
     */
    private void showNumber(TextView numberTv, final String number) {
        if (number.equals("") || number.equals("null")) {
            // A hidden view cannot be tapped, so a listener left on a recycled holder from an
            // earlier row never fires.
            numberTv.setVisibility(View.GONE);
        } else {
            // Visibility is set back explicitly because a recycled holder may have been hidden for
            // an earlier row.
            numberTv.setVisibility(View.VISIBLE);
            numberTv.setText(number);
            numberTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callMob(number);
                }
            });
        }
    }

    /**
     * Asks for confirmation before dialling.
     */
    public void callMob(final String nob) {
        // The dialog is not cancelable, so it closes only through Yes or No.
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("Do you want to call?");
        alertDialogBuilder.setMessage("yes or No!")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The number is not checked here; showNumber never attaches this dialog to
                        // an empty or "null" number.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + nob));
                        // ACTION_CALL places the call directly, so it starts only when CALL_PHONE
                        // is granted. Otherwise the toast reports it, and no permission request is
                        // made.
                        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            activity.startActivity(callIntent);
                        } else {
                            Toast.makeText(activity, "Call permission not granted", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.create().show();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return frenchigcseDAOS == null ? 0 : frenchigcseDAOS.size();
    }

    /**
     * Holds the seven text views of french_igcse_row; showNumber shows or hides the three number
     * views for each row.
     */
    static class FrenchViewHolder extends RecyclerView.ViewHolder {
        public TextView frenchNameTv, firmNameTv, frenchAddressTv, contactPersonTv, contactNumTv, contactNumTwoTv, personNumTv;

        public FrenchViewHolder(View itemView) {
            super(itemView);
            frenchNameTv = (TextView) itemView.findViewById(R.id.frenchNameTv);
            firmNameTv = (TextView) itemView.findViewById(R.id.firmNameTv);
            frenchAddressTv = (TextView) itemView.findViewById(R.id.frenchAddressTv);
            contactPersonTv = (TextView) itemView.findViewById(R.id.contactPersonTv);
            contactNumTv = (TextView) itemView.findViewById(R.id.contactNumTv);
            contactNumTwoTv = (TextView) itemView.findViewById(R.id.contactNumTwoTv);
            personNumTv = (TextView) itemView.findViewById(R.id.personNumTv);
        }
    }
}
