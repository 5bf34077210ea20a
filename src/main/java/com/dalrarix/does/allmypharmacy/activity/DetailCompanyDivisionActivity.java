/*
 * Shows one company division's details, which arrive as extras on the launching intent, and lets
 * the user call its numbers, open lists filtered by this division, or view an advertisement popup.
 * initialize fills the views from the extras and routes most taps to this activity's onClick. It
 * also loads a banner ad and starts GetAdvertiseTask. That task posts to the backend, stores the
 * first advertisement's fields in the image strings and loads its picture into advIv. The advIv
 * click handler later reads those same strings to build the popup, and the lifecycle overrides
 * pass pause, resume and destroy on to the banner ad view.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailCompanyDivisionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set from the div_id extra in initialize; the category card cases in onClick read that extra
     * from the intent again rather than using this field.
     */
    private String divisionId = "";
    private Toolbar mToolbar;
    private TextView dDivNameTv, dDivAddressTv, dDivLandlineTv, dMobileTv, dDivRemarkTv, dDivCityTv, dDivStateTv, dmCityNameTv, dComNameTv;
    private ImageView homeIconIv;
    private LinearLayout dmLocationLayout;
    private CardView divMedicineCv, divStockistCv, divCompCv, divMrCv, divGenericCv;
    private PublisherAdView mAdView;
    private ImageView advIv;
    /**
     * Holds the advertisement popup so the cancel icon's listener can dismiss it; onClick declares
     * a local variable with the same name for its call dialogs, which hides this field inside that
     * method.
     */
    AlertDialog alertDialog;
    /**
     * Endpoint that GetAdvertiseTask posts its form parameters to.
     */
    private String BASE_URL = "https://android.pharmacy-backend.example/amp/json_backend.php";
    /**
     * These advertisement details are copied from the first entry of the backend response and stay
     * empty strings until a response with at least one entry arrives; the popup treats empty text
     * or the literal text "null" as missing.
     */
    private String imageName = "";
    private String imageNumber = "";
    private String imageAddress = "";
    private String imageLink = "";
    private String imageMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_company_division);
        // initialize must run after setContentView, because every findViewById call in it needs
        // the inflated layout.
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The toolbar hides its title text, and its up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dDivNameTv = (TextView) findViewById(R.id.dDivNameTv);
        dDivAddressTv = (TextView) findViewById(R.id.dDivAddressTv);
        dDivLandlineTv = (TextView) findViewById(R.id.dDivLandlineTv);
        dMobileTv = (TextView) findViewById(R.id.dMobileTv);
        dDivRemarkTv = (TextView) findViewById(R.id.dDivRemarkTv);
        dDivCityTv = (TextView) findViewById(R.id.dDivCityTv);
        dDivStateTv = (TextView) findViewById(R.id.dDivStateTv);
        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        dmCityNameTv = (TextView) findViewById(R.id.dmCityNameTv);
        dComNameTv = (TextView) findViewById(R.id.dComNameTv);
        dmLocationLayout = (LinearLayout) findViewById(R.id.dmLocationLayout);
        // The city shown in the location bar comes from a stored global string, not from the
        // intent.
        dmCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));
        divMedicineCv = (CardView) findViewById(R.id.divMedicineCv);
        divStockistCv = (CardView) findViewById(R.id.divStockistCv);
        divCompCv = (CardView) findViewById(R.id.divCompCv);
        divMrCv = (CardView) findViewById(R.id.divMrCv);
        divGenericCv = (CardView) findViewById(R.id.divGenericCv);
        advIv = (ImageView) findViewById(R.id.advIv);
        divMedicineCv.setOnClickListener(this);
        divStockistCv.setOnClickListener(this);
        divCompCv.setOnClickListener(this);
        divMrCv.setOnClickListener(this);
        divGenericCv.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);
        dDivLandlineTv.setOnClickListener(this);
        dMobileTv.setOnClickListener(this);
        dmLocationLayout.setOnClickListener(this);

        divisionId = getIntent().getStringExtra("div_id");

        // Each detail view shows its extra as given; the landline and mobile text set here is
        // exactly what the call dialogs later dial.
        dDivNameTv.setText(getIntent().getStringExtra("div_name"));
        dComNameTv.setText(getIntent().getStringExtra("comp_name"));
        dDivAddressTv.setText(getIntent().getStringExtra("div_address"));
        dMobileTv.setText(getIntent().getStringExtra("div_mobile"));
        dDivLandlineTv.setText(getIntent().getStringExtra("div_phone"));
        dDivRemarkTv.setText(getIntent().getStringExtra("div_remark"));
        dDivCityTv.setText(getIntent().getStringExtra("div_city"));
        dDivStateTv.setText(getIntent().getStringExtra("div_state"));

        mAdView = (PublisherAdView) findViewById(R.id.adView);
        // Initiate a generic request to load it with an ad
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Starts the advertisement request; the details the popup reads are assigned in the
        // response handler before the image load begins, so advIv becomes visible only after its
        // details are filled in.
        new GetAdvertiseTask().execute();

        advIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup view is inflated without a parent and then handed to the dialog
                // builder, which attaches it.
                View view = LayoutInflater.from(DetailCompanyDivisionActivity.this).inflate(R.layout.adv_popup, null);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(DetailCompanyDivisionActivity.this);
                alertBuilder.setView(view);
                alertDialog = alertBuilder.create();
                ImageView cancelIv = (ImageView) view.findViewById(R.id.cancelIv);
                TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
                TextView contactNumTv = (TextView) view.findViewById(R.id.contactNumTv);
                TextView addressTv = (TextView) view.findViewById(R.id.addressTv);
                TextView linkTv = (TextView) view.findViewById(R.id.linkTv);
                TextView messageTv = (TextView) view.findViewById(R.id.messageTv);
                LinearLayout messageLayout = (LinearLayout) view.findViewById(R.id.messageLayout);
                nameTv.setText(imageName);
                // Empty text or the literal text "null" counts as absent: the number and the
                // address fall back to "Not Available", while the link and message views are
                // hidden instead.
                if (!imageNumber.equals("null") && !imageNumber.equals("")) {
                    contactNumTv.setText(imageNumber);
                } else {
                    contactNumTv.setText("Not Available");
                }
                if (!imageAddress.equals("null") && !imageAddress.equals("")) {
                    addressTv.setText(imageAddress);
                } else {
                    addressTv.setText("Not Available");
                }
                if (!imageLink.equals("null") && !imageLink.equals("")) {
                    linkTv.setText(imageLink);
                } else {
                    linkTv.setVisibility(View.GONE);
                }
                if (!imageMessage.equals("null") && !imageMessage.equals("")) {
                    messageTv.setText(imageMessage);
                } else {
                    messageLayout.setVisibility(View.GONE);
                }
                linkTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the advertised link in whatever app handles ACTION_VIEW for the
                        // URI that CommonUtility.webUri builds from imageLink.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, CommonUtility.webUri(imageLink));
                        startActivity(browserIntent);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity and returns to whatever launched it; the call still
        // falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // One dispatcher serves every view registered with setOnClickListener(this) in initialize,
        // so a new clickable view needs both a registration there and a case here.
        int id = v.getId();
        switch (id) {
            case R.id.homeIconIv:
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                break;

            case R.id.dmLocationLayout:
                Intent city_intent = new Intent(this, CityActivity.class);
                startActivity(city_intent);
                break;

            // Asks for confirmation before dialing; setCancelable(false) means only Yes or No can
            // close the dialog.
            case R.id.dDivLandlineTv:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Do you want to call?");
                alertDialogBuilder.setMessage("yes or No!").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The number is read from the TextView when Yes is pressed, so it is the
                        // div_phone value set in initialize; empty text or "null" shows a toast
                        // instead.
                        if (!dDivLandlineTv.getText().toString().equals("") && !dDivLandlineTv.getText().toString().equals("null")) {
                            Intent intent = new Intent(Intent.ACTION_CALL);

                            intent.setData(Uri.parse("tel:" + dDivLandlineTv.getText().toString()));
                            // ACTION_CALL dials straight away, so it is started only when
                            // CALL_PHONE is already granted; otherwise pressing Yes has no visible
                            // effect.
                            if (ActivityCompat.checkSelfPermission(DetailCompanyDivisionActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(DetailCompanyDivisionActivity.this, "Number not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                // This local variable hides the alertDialog field, so the reference to the
                // advertisement popup is left untouched.
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;

            // Same confirm-then-dial flow as the landline case, but it uses the mobile number set
            // from the div_mobile extra.
            case R.id.dMobileTv:
                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(this);
                alertDialogBuilder1.setTitle("Do you want to call?");
                alertDialogBuilder1.setMessage("yes or No!").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!dMobileTv.getText().toString().equals("") && !dMobileTv.getText().toString().equals("null")) {
                            Intent intent = new Intent(Intent.ACTION_CALL);

                            intent.setData(Uri.parse("tel:" + dMobileTv.getText().toString()));
                            if (ActivityCompat.checkSelfPermission(DetailCompanyDivisionActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(DetailCompanyDivisionActivity.this, "Number not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog1 = alertDialogBuilder1.create();
                alertDialog1.show();
                break;

            // Each category card opens a list screen with a state extra set to "division" and the
            // division id taken again from this activity's intent; for example, tapping
            // divMedicineCv sends medicine_state=division plus the div_id extra.
            case R.id.divMedicineCv:
                Intent medi_intent = new Intent(this, MedicineListActivity.class);
                medi_intent.putExtra("medicine_state", "division");
                medi_intent.putExtra("div_id", getIntent().getStringExtra("div_id"));
                startActivity(medi_intent);
                break;

            case R.id.divStockistCv:
                Intent stock_intent = new Intent(this, StockistListActivity.class);
                stock_intent.putExtra("stockist_state", "division");
                stock_intent.putExtra("div_id", getIntent().getStringExtra("div_id"));
                startActivity(stock_intent);
                break;

            case R.id.divCompCv:
                Intent comp_intent = new Intent(this, CompanyListActivity.class);
                comp_intent.putExtra("company_state", "division");
                comp_intent.putExtra("div_id", getIntent().getStringExtra("div_id"));
                startActivity(comp_intent);
                break;

            case R.id.divMrCv:
                Intent mr_intent = new Intent(this, MrListActivity.class);
                mr_intent.putExtra("mr_state", "division");
                mr_intent.putExtra("div_id", getIntent().getStringExtra("div_id"));
                startActivity(mr_intent);
                break;

            case R.id.divGenericCv:
                Intent generic_intent = new Intent(this, GenericListActivity.class);
                generic_intent.putExtra("generic_state", "division");
                generic_intent.putExtra("div_id", getIntent().getStringExtra("div_id"));
                startActivity(generic_intent);
                break;
        }
    }

    @Override
    public void onPause() {
        // Pauses the ad before the activity itself pauses; onResume uses the reverse order and
        // resumes the ad after super.onResume.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ad view before the activity is torn down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * doInBackground only builds a Volley request, hands it to the shared queue and returns at
     * once; Volley runs the network call and the response callbacks, not this task.
     */
    public class GetAdvertiseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL, new Response.Listener<String>() {
                // Kept as a field of the listener, so each response replaces the object parsed
                // from the one before.
                JSONObject jsonObject;

                @Override
                public void onResponse(String response) {
                    try {
                        System.out.println("ADVERTISE_RESS :" + response);
                        jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Only the first entry of data is used, and an empty array leaves the
                        // fields and advIv as they were. A missing key or a malformed body throws
                        // JSONException, which is printed; any fields assigned before the failing
                        // key keep their new values.
                        if (jsonArray.length() > 0) {
                            // mediapath is trimmed and then appended to the media host to form the
                            // image URL passed to Picasso below.
                            String imageStr = jsonArray.getJSONObject(0).getString("mediapath").trim();
                            imageName = jsonArray.getJSONObject(0).getString("advertisementname");
                            imageAddress = jsonArray.getJSONObject(0).getString("address");
                            imageNumber = jsonArray.getJSONObject(0).getString("mobileno").trim();
                            imageLink = jsonArray.getJSONObject(0).getString("url");
                            imageMessage = jsonArray.getJSONObject(0).getString("message");

                            System.out.println("IMAGE_STR " + imageStr);
                            Picasso.with(DetailCompanyDivisionActivity.this).load("http://media.pharmacy-backend.example/" + imageStr).into(advIv, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // The ad image is revealed only after Picasso loads it
                                    // successfully; on error its visibility is left unchanged.
                                    advIv.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Network and server errors are ignored, so advIv and the stored details simply
                // stay as they were.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "advertisementlistview");
                    params.put("adlocid", "8");
                    params.put("cityid", CommonUtility.getGlobalString(DetailCompanyDivisionActivity.this, "login_city_id"));
                    return params;
                }
            };
            // VolleyHelper.getInstance supplies the queue that actually runs the request.
            VolleyHelper.getInstance(DetailCompanyDivisionActivity.this).addToRequestQueue(postRequest);

            // The task produces no result of its own, because the work finishes later in the
            // Volley callbacks.
            return null;
        }
    }
}
