/*
 * Shows one generic medicine's name and detail, taken from the launching intent, and offers cards
 * that open medicine, company and stockist lists for that generic. It also loads a banner ad and
 * fetches a single advertisement record from the backend. Data flows one way: intent extras fill
 * the header and genericId, and each card click forwards genericId with a mode string. The
 * GetAdvertiseTask response callback writes the image* fields and the advIv image. The advIv click
 * listener later reads those same fields to fill a popup, so the popup shows whatever the last
 * successful response stored.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick implementation serves every tappable view registered in initialize, telling
 * them apart by view id.
 */
public class DetailGenericActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private TextView genericNameTv, genericDetailTv, genCityNameTv;
    private Bundle bundle;
    private CardView genMedicineCv, genSingleCv, genCombinationCv, genCompanyCv, genStockistCv;
    private PublisherAdView mAdView;
    /**
     * Starts empty and is replaced from the extras; Bundle.getString yields null when the
     * "generic_id" key is absent, and that value is forwarded unchanged to the list screens.
     */
    private String genericId = "";
    private LinearLayout genericLocLayout;
    private ImageView homeIconIv;

    private ImageView advIv;
    private String BASE_URL = "https://android.pharmacy-backend.example/amp/json_backend.php";
    /**
     * Shared between the advertisement response callback, which writes them, and the advIv popup,
     * which reads them; because they start empty, a tap before any response shows "Not Available"
     * for number and address and hides link and message.
     */
    private String imageName ="", imageNumber ="", imageAddress = "", imageLink = "", imageMessage = "";
    /**
     * Held as a field so the cancel icon's listener can dismiss the dialog; it is replaced by a
     * new dialog on every tap of advIv.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combination_gen);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The title text is set, but the next call turns title display off, so the toolbar shows
        // only the Up arrow and its own child views.
        getSupportActionBar().setTitle("Detail Generic");
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        genCityNameTv = (TextView) findViewById(R.id.genCityNameTv);
        genericNameTv = (TextView) findViewById(R.id.genericNameTv);
        genericDetailTv = (TextView) findViewById(R.id.genericDetailTv);
        // The city label reads the stored "login_city" value, and the advertisement request later
        // sends the matching "login_city_id".
        genCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));
        genericLocLayout = (LinearLayout) findViewById(R.id.genericLocLayout);
        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);

        genMedicineCv = (CardView) findViewById(R.id.genMedicineCv);
        genSingleCv = (CardView) findViewById(R.id.genSingleCv);
        genCombinationCv = (CardView) findViewById(R.id.genCombinationCv);
        genCompanyCv = (CardView) findViewById(R.id.genCompanyCv);
        genStockistCv = (CardView) findViewById(R.id.genStockistCv);
        advIv = (ImageView) findViewById(R.id.advIv);

        genericLocLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);
        genMedicineCv.setOnClickListener(this);
        genSingleCv.setOnClickListener(this);
        genCombinationCv.setOnClickListener(this);
        genCompanyCv.setOnClickListener(this);
        genStockistCv.setOnClickListener(this);

        //Ad Mob
        mAdView = (PublisherAdView) findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // With no extras, the name and detail views keep their layout text and genericId stays "".
        bundle = getIntent().getExtras();
        if (bundle != null) {
            genericNameTv.setText(bundle.getString("generic_name"));
            genericDetailTv.setText(bundle.getString("generic_detail"));
            genericId = bundle.getString("generic_id");
        }

        // Started only after advIv is bound, because the response callback loads the image into
        // advIv.
        new GetAdvertiseTask().execute();

        advIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh popup view and dialog are built on each tap, so the text always reflects
                // the current image* values.
                View view = LayoutInflater.from(DetailGenericActivity.this).inflate(R.layout.adv_popup, null);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(DetailGenericActivity.this);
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
                // Both an empty string and the literal text "null" count as missing; for example,
                // a mobileno of "null" shows "Not Available".
                if (!imageNumber.equals("null") && !imageNumber.equals("")) {
                    contactNumTv.setText(imageNumber);
                } else{ contactNumTv.setText("Not Available"); }

                if (!imageAddress.equals("null") && !imageAddress.equals("")) {
                    addressTv.setText(imageAddress);
                } else{ addressTv.setText("Not Available"); }

                // A missing link hides the link view, and a missing message hides the whole
                // message row, instead of showing placeholder text.
                if (!imageLink.equals("null") && !imageLink.equals("")) {
                    linkTv.setText(imageLink);
                } else{ linkTv.setVisibility(View.GONE);}

                if (!imageMessage.equals("null") && !imageMessage.equals("")) {
                    messageTv.setText(imageMessage);
                } else {
                    messageLayout.setVisibility(View.GONE);
                }

                linkTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the stored link through CommonUtility.webUri in whatever app
                        // handles ACTION_VIEW for that URI.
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
        // This is called when the Home (Up) button is pressed
        // in the Action Bar.
        if (item.getItemId() == android.R.id.home) {
            // finish() closes this screen, but the call still falls through to super, whose result
            // is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.homeIconIv:
                    Intent intent = new Intent(DetailGenericActivity.this, HomeActivity.class);
                    startActivity(intent);
                    break;
                case R.id.genericLocLayout:
                    Intent city_intent = new Intent(DetailGenericActivity.this, CityActivity.class);
                    startActivity(city_intent);
                    break;
                case R.id.genMedicineCv:
                    Intent medi_intent = new Intent(DetailGenericActivity.this, MedicineListActivity.class);
                    // Each of the three medicine cards opens the same MedicineListActivity,
                    // differing only in the "medicine_state" value ("generic", "singleGeneric" or
                    // "combGeneric") sent with genericId.
                    medi_intent.putExtra("generic_id", genericId);
                    medi_intent.putExtra("medicine_state", "generic");
                    startActivity(medi_intent);
                    break;
                case R.id.genSingleCv:
                    Intent single_intent = new Intent(DetailGenericActivity.this, MedicineListActivity.class);
                    single_intent.putExtra("generic_id", genericId);
                    single_intent.putExtra("medicine_state", "singleGeneric");
                    startActivity(single_intent);
                    break;
                case R.id.genCombinationCv:
                    Intent comb_intent = new Intent(DetailGenericActivity.this, MedicineListActivity.class);
                    comb_intent.putExtra("generic_id", genericId);
                    comb_intent.putExtra("medicine_state", "combGeneric");
                    startActivity(comb_intent);
                    break;
                case R.id.genCompanyCv:
                    Intent com_intent = new Intent(DetailGenericActivity.this, CompanyListActivity.class);
                    // The company and stockist screens receive their own state keys, both set to
                    // "generic", together with genericId.
                    com_intent.putExtra("company_state", "generic");
                    com_intent.putExtra("generic_id", genericId);
                    startActivity(com_intent);
                    break;
                case R.id.genStockistCv:
                    Intent stockist_intent = new Intent(DetailGenericActivity.this, StockistListActivity.class);
                    stockist_intent.putExtra("stockist_state", "generic");
                    stockist_intent.putExtra("generic_id", genericId);
                    startActivity(stockist_intent);
                    break;
        }
    }


    /** Called when leaving the activity */
    @Override
    public void onPause() {
        if (mAdView != null) {
            // The ad is paused before the superclass pause, mirroring onResume, which resumes it
            // only after super.onResume.
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            // The ad view is destroyed before the activity tears down its views.
            mAdView.destroy();
        }
        super.onDestroy();
    }


    public class GetAdvertiseTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            // doInBackground only builds and enqueues the request and then returns at once; the
            // network work and the callbacks below run later through Volley, not on this task's
            // thread.
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,new Response.Listener<String>() {
                JSONObject jsonObject;
                @Override
                public void onResponse(String response) {
                    try {
                        System.out.println("ADVERTISE_RESS :"+response);
                        jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Only the first element of "data" is used; an empty array leaves every
                        // image* field and advIv unchanged.
                        if (jsonArray.length() > 0)
                        {

                            // Each getString throws JSONException when its key is missing. The
                            // fields are assigned in order, so if "url" is absent, name, address
                            // and number are already updated, while link and message keep their
                            // old values. No image is loaded in that case.
                            String imageStr = jsonArray.getJSONObject(0).getString("mediapath").trim();
                            imageName = jsonArray.getJSONObject(0).getString("advertisementname");
                            imageAddress = jsonArray.getJSONObject(0).getString("address");
                            imageNumber = jsonArray.getJSONObject(0).getString("mobileno").trim();
                            imageLink = jsonArray.getJSONObject(0).getString("url").trim();
                            imageMessage = jsonArray.getJSONObject(0).getString("message");
                            System.out.println("IMAGE_STR "+imageStr);

                            // The trimmed mediapath is appended to the media host. advIv is made
                            // visible only after a successful load, so on a failed load it keeps
                            // its layout visibility.
                            Picasso.with(DetailGenericActivity.this).load("http://media.pharmacy-backend.example/"+imageStr).into(advIv, new com.squareup.picasso.Callback() {

                                @Override
                                public void onSuccess() {
                                    advIv.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onError() {

                                }
                            });


                        }


                    } catch (JSONException e) {
                        // Malformed JSON or a missing key ends up here. Any fields assigned before
                        // the failure stay set.
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {
                //en cas de problemes
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // For a POST StringRequest, Volley sends these pairs as the form-encoded
                    // request body.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "advertisementlistview");
                    params.put("adlocid", "14");
                    // The city id comes from the same global store as the "login_city" label shown
                    // in the header.
                    params.put("cityid", CommonUtility.getGlobalString(DetailGenericActivity.this,"login_city_id"));
                    return params;
                }
            };
            // Hands the request to the queue obtained from VolleyHelper; the task's own result is
            // always null.
            VolleyHelper.getInstance(DetailGenericActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }

}
