/*
 * Shows a notification message passed in Intent extras, together with an optional phone number and
 * an optional link. The number view appears only when the "mobile" extra has at least 10
 * characters. Tapping it opens a Yes/No dialog that either calls or asks for the CALL_PHONE
 * permission. The link opens in WenViewActivity through a "url_link" extra, and the home icon and
 * location bar open other screens.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;

public class DetailNotificationActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private ImageView homeIconIv;
    private LinearLayout medLocationLayout;
    private TextView mediCityNameTv, motiMsgTv, mNumberTv, mLinkTv;
    private Bundle bundle;
    /**
     * mobNumber and linkName are overwritten only with non-null extras, so they stay "" when an
     * extra is absent; msgString takes whatever "msg" holds.
     */
    private String msgString = "", mobNumber = "", linkName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_notification);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        medLocationLayout = (LinearLayout) findViewById(R.id.medLocationLayout);
        mediCityNameTv = (TextView) findViewById(R.id.mediCityNameTv);
        motiMsgTv = (TextView) findViewById(R.id.motiMsgTv);
        mNumberTv = (TextView) findViewById(R.id.mNumberTv);
        mLinkTv = (TextView) findViewById(R.id.mLinkTv);

        mNumberTv.setOnClickListener(this);
        mLinkTv.setOnClickListener(this);
        mediCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));
        medLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);

        // With no extras at all, every view keeps its layout state, so the number and link views
        // stay visible.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            msgString = bundle.getString("msg");
            motiMsgTv.setText(msgString);
            if (bundle.getString("mobile") != null) {
                mobNumber = bundle.getString("mobile");
                // Only the length is checked, not the content. "98765" hides the view, while any
                // string of 10 or more characters is shown as it is.
                if (mobNumber.length() >= 10) {
                    mNumberTv.setText(mobNumber);
                } else {
                    mNumberTv.setVisibility(View.GONE);
                }
            } else {
                mNumberTv.setVisibility(View.GONE);
            }
            if (bundle.getString("url") != null) {
                linkName = bundle.getString("url");
                mLinkTv.setText(linkName);
            } else {
                mLinkTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.homeIconIv:
                Intent home_intent = new Intent(this, HomeActivity.class);
                startActivity(home_intent);
                break;
            case R.id.medLocationLayout:
                Intent city_intent = new Intent(this, CityActivity.class);
                startActivity(city_intent);
                break;
            case R.id.mNumberTv:
                // call mobile numbers
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Do you want to call?");
                // set dialog message
                alertDialogBuilder
                        .setMessage("yes or No!")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                // Repeats the 10-character rule at tap time. When there were no
                                // extras, mobNumber is still "" while the view is visible, so Yes
                                // shows the toast.
                                if (mobNumber.length() >= 10) {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + mobNumber));
                                    if (ActivityCompat.checkSelfPermission(DetailNotificationActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        // not granted yet: ask for it, as home does; the call follows at the next Yes
                                        ActivityCompat.requestPermissions(DetailNotificationActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                        return;
                                    }
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(DetailNotificationActivity.this, "Number not found", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;
            case R.id.mLinkTv:
                // Passes the "url" extra on unchanged; when that extra was absent, this view is
                // hidden and cannot be tapped.
                Intent browserIntent = new Intent(this, WenViewActivity.class);
                browserIntent.putExtra("url_link", linkName);
                startActivity(browserIntent);
                break;
        }
    }

    /**
     * Go previous activity when click on back arrow button
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the item is still passed to super afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
