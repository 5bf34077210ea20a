/*
 * Binds doctor rows into the paged list of LoadMoreAdapter, which supplies the loading row and the
 * call for the next page. bindRow copies the three numbers into the holder, writes them with
 * separating commas, and sets click listeners that read the holder's copies at tap time. callMob
 * asks through a dialog before dialing with ACTION_CALL. A tap elsewhere on the card starts
 * DetailDoctorActivity with the row's fields, including a third mobile number that the row itself
 * does not show.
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
import com.dalrarix.does.allmypharmacy.activity.DetailDoctorActivity;
import com.dalrarix.does.allmypharmacy.dao.DoctorListDAO;

import java.util.ArrayList;

/**
 * Doctor rows (name, degree, speciality, address, numbers, stars); a null entry is the loading row at
 * the bottom, and the scroll listener asks for more data near the end of the list. A tap on a row opens
 * DetailDoctorActivity, a tap on a number dials it after a confirm dialog.
 */
public class DoctorListAdapter extends LoadMoreAdapter<DoctorListDAO> {

    public DoctorListAdapter(RecyclerView recyclerView, ArrayList<DoctorListDAO> doctorListDAOs, Activity activity) {
        super(recyclerView, doctorListDAOs, activity);
    }

    @Override
    protected RecyclerView.ViewHolder createRow(ViewGroup parent) {
        return new UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.doctor_list_row, parent, false));
    }

    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, final DoctorListDAO doctorListDAO) {
        // The cast holds because the base class passes only holders made by createRow; loading
        // holders never reach bindRow.
        final UserViewHolder userViewHolder = (UserViewHolder) holder;

        String degree = doctorListDAO.getDegree();
        // The degree is shown only when it is neither empty nor the text "null", so name X with
        // degree "MBBS" reads "X  (MBBS)".
        if (!degree.equals("") && !degree.equals("null")) {
            userViewHolder.nameTv.setText(doctorListDAO.getDoctorName() + "  (" + degree + ")");
        } else {
            userViewHolder.nameTv.setText(doctorListDAO.getDoctorName());
        }
        userViewHolder.specialityTv.setText(doctorListDAO.getSpeciality());
        userViewHolder.addressTv.setText(doctorListDAO.getAddress());

        // The numbers are kept on the holder, so the listeners below dial whatever the holder last
        // bound. A recycled holder therefore dials its new row's numbers, not the old ones.
        userViewHolder.pho = doctorListDAO.getPhoneNum();
        userViewHolder.noMob = doctorListDAO.getMobileNum();
        userViewHolder.noMob2 = doctorListDAO.getMobileNum2();

        // each number with a trailing "," when another one follows
        userViewHolder.numberTv.setText(userViewHolder.pho + (!userViewHolder.pho.equals("")
                && !(userViewHolder.noMob + userViewHolder.noMob2).equals("") ? "," : ""));
        // With pho "1", noMob "" and noMob2 "3", the three views read "1,", "" and "3": a comma
        // follows a number whenever any later number is non-empty.
        userViewHolder.mobileTv.setText(userViewHolder.noMob + (!userViewHolder.noMob.equals("")
                && !userViewHolder.noMob2.equals("") ? "," : ""));
        userViewHolder.mobileTv2.setText(userViewHolder.noMob2);

        // Listeners are set again on every bind. Each one ignores an empty number, but the text
        // "null" still reaches callMob, which answers it after Yes with the "Number not found"
        // toast.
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

        // Empty or "null" ratings show zero stars. Any other text is parsed as a float, and a
        // non-numeric one throws NumberFormatException.
        if (!doctorListDAO.getRating().equals("") && !doctorListDAO.getRating().equals("null")) {
            userViewHolder.ratingBar.setRating(Float.parseFloat(doctorListDAO.getRating()));
        } else {
            userViewHolder.ratingBar.setRating(0);
        }
        // The call strip is hidden only when the three numbers joined together are empty.
        userViewHolder.callLayout.setVisibility((userViewHolder.pho + userViewHolder.noMob + userViewHolder.noMob2).equals("")
                ? View.GONE : View.VISIBLE);

        userViewHolder.doctorCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These key names must match the ones DetailDoctorActivity reads; latitude and
                // longitude are passed as the row holds them.
                Intent intent = new Intent(activity, DetailDoctorActivity.class);
                intent.putExtra("doc_id", doctorListDAO.getDoctorId());
                intent.putExtra("doc_name", doctorListDAO.getDoctorName());
                intent.putExtra("doc_degree", doctorListDAO.getDegree());
                intent.putExtra("doc_speci", doctorListDAO.getSpeciality());
                intent.putExtra("cnt_person", doctorListDAO.getContactPerson());
                intent.putExtra("phone_num", doctorListDAO.getPhoneNum());
                intent.putExtra("mobile_num", doctorListDAO.getMobileNum());
                intent.putExtra("mobile_num2", doctorListDAO.getMobileNum2());
                intent.putExtra("mobile_num3", doctorListDAO.getMobileNum3());
                intent.putExtra("doc_address", doctorListDAO.getAddress());
                intent.putExtra("doc_rating", doctorListDAO.getRating());
                intent.putExtra("doc_lat", doctorListDAO.getLatitute());
                intent.putExtra("doc_lng", doctorListDAO.getLongitute());
                activity.startActivity(intent);
            }
        });
    }

    /** Asks before dialing; without the CALL_PHONE permission, Yes does nothing. */
    public void callMob(final String nob) {
        // A new dialog is built on each call. It is not cancelable, so only Yes or No closes it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle("Do you want to call?");
        alertDialogBuilder
                .setMessage("yes or No!")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // An empty or "null" number never builds the call intent; it shows a toast
                        // instead.
                        if (!nob.equals("") && !nob.equals("null")) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + nob));
                            // ACTION_CALL places the call directly without showing the dialer, so
                            // startActivity runs only when the permission is granted. No
                            // permission request is made here.
                            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                activity.startActivity(intent);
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
        alertDialogBuilder.create().show();
    }

    /**
     * Holds the row views plus the three numbers last bound, which the click listeners read at tap
     * time.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv, specialityTv, addressTv, numberTv, mobileTv, mobileTv2;
        CardView doctorCv;
        RatingBar ratingBar;
        LinearLayout callLayout;
        String noMob = "", noMob2 = "", pho = "";

        public UserViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.nameTv);
            specialityTv = (TextView) itemView.findViewById(R.id.specialityTv);
            addressTv = (TextView) itemView.findViewById(R.id.addressTv);
            numberTv = (TextView) itemView.findViewById(R.id.numberTv);
            mobileTv = (TextView) itemView.findViewById(R.id.mobileTv);
            mobileTv2 = (TextView) itemView.findViewById(R.id.mobileTv2);
            doctorCv = (CardView) itemView.findViewById(R.id.doctorCv);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            callLayout = (LinearLayout) itemView.findViewById(R.id.callLayout);
        }
    }
}
