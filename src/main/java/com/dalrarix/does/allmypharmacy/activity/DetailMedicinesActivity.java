/*
 * Shows one medicine's details taken from the launching intent's extras, and shows or hides its
 * company and division from stored paid-status preferences. It also loads a banner ad and a
 * city-specific advertisement image. initialize wires the views and reads the extras, then starts
 * GetAdvertiseTask, whose Volley response fills the image fields that the advIv popup reads later.
 * The stockist, company, MR and division cards each run the same three-step preference check
 * before opening a list activity with the medicine and company ids. A failed step starts an
 * interstitial and shows a contact popup with the reason, and lifecycle overrides forward pause,
 * resume and destroy to the banner.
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
import android.widget.Button;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for most views, dispatching on view id in onClick.
 */
public class DetailMedicinesActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView homeIconIv,advIv;
    private TextView dmCityNameTv,mediNameTv,mediCompanyTv,mediDivisionTv,mediPriceTv,mediPacTv,primaryUseTv,genericTv;
    private LinearLayout dmLocationLayout;
    private Toolbar mToolbar;
    private CardView stockistCv,companyCv,mrCardView,companyDivCv,subtitudeCv;


    /**
     * Holds the advertisement popup so its cancel icon can dismiss it; it is replaced each time
     * advIv is clicked.
     */
    AlertDialog alertDialog;
    /**
     * Start empty and are overwritten from the extras only when a bundle exists; Bundle.getString
     * returns null for a missing key, so they can end up null.
     */
    private String medicineId="",companyId="";
    /**
     * Endpoint that GetAdvertiseTask posts its form parameters to.
     */
    private String BASE_URL = "https://android.backend.example/amp/json_backend.php";
    /**
     * Filled from the first advertisement record when the response arrives; until then they stay
     * empty, so the popup would show its fallbacks.
     */
    private String imageName="",imageNumber="",imageAddress="",imageLink="",imageMessage="";
    
    /**
     * Replaced with a new instance on every fullSizeAdd call; showInterstitial reads whichever
     * instance was created last.
     */
    InterstitialAd mInterstitialAd;
    private PublisherAdView mAdView;

    private Bundle bundle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize, because every findViewById there depends on
        // it.
        setContentView(R.layout.activity_detail_medicines);
        initialize();
    }

    public void initialize(){
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The title is hidden and the up arrow is shown; a press on the arrow reaches
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        stockistCv = (CardView)findViewById(R.id.stockistCv);
        companyCv = (CardView)findViewById(R.id.companyCv);
        mrCardView = (CardView)findViewById(R.id.mrCardView);
        companyDivCv = (CardView)findViewById(R.id.companyDivCv);
        subtitudeCv = (CardView)findViewById(R.id.subtitudeCv);
        homeIconIv = (ImageView)findViewById(R.id.homeIconIv);
        dmLocationLayout = (LinearLayout)findViewById(R.id.dmLocationLayout);
        dmCityNameTv =(TextView)findViewById(R.id.dmCityNameTv);

        mediNameTv = (TextView)findViewById(R.id.mediNameTv);
        mediCompanyTv = (TextView)findViewById(R.id.mediCompanyTv);
        mediDivisionTv = (TextView)findViewById(R.id.mediDivisionTv);
        mediPriceTv = (TextView)findViewById(R.id.mediPriceTv);
        mediPacTv = (TextView)findViewById(R.id.mediPacTv);
        primaryUseTv = (TextView)findViewById(R.id.primaryUseTv);
        genericTv = (TextView)findViewById(R.id.genericTv);
        advIv = (ImageView)findViewById(R.id.advIv);

        // The city label comes from the stored "login_city" preference, not from the extras.
        dmCityNameTv.setText(CommonUtility.getGlobalString(this,"login_city"));
        // Each of these views shares this activity's onClick, which dispatches on the view id.
        dmLocationLayout.setOnClickListener(this);
        stockistCv.setOnClickListener(this);
        companyCv.setOnClickListener(this);
        mrCardView.setOnClickListener(this);
        companyDivCv.setOnClickListener(this);
        subtitudeCv.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);
    
        /** ADD SHOW **/
        mAdView = (PublisherAdView)findViewById(R.id.adView);
        // Banner request with default settings; the lifecycle overrides below pause, resume and
        // destroy this view.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // With no extras, no medicine fields are set, the advertisement task never starts and
        // advIv gets no click listener.
        bundle = getIntent().getExtras();
        if (bundle!=null){
            medicineId = bundle.getString("medi_id");
            companyId = bundle.getString("company_id");
            mediNameTv.setText(bundle.getString("medi_name"));
            // Prefixes the price extra with a currency sign and a space; a missing price extra
            // shows as the text "null".
            mediPriceTv.setText("\u20b9 "+bundle.getString("medi_price"));
            mediPacTv.setText(bundle.getString("medi_pack"));
            primaryUseTv.setText(bundle.getString("primary_use"));
            genericTv.setText(bundle.getString("generic_formula"));

            // Company and division are hidden only when paid_status is "Yes" (ignoring case and
            // surrounding spaces) and remdays_status trims to "0". Example: paid " yes " with
            // remdays "0" hides both, while paid "Yes" with remdays "5", or paid "No", shows them.
            // Unlike the card checks below, an empty remdays_status still shows them here.
            if(CommonUtility.getGlobalString(this,"paid_status").trim().equalsIgnoreCase("Yes")){
                if(!CommonUtility.getGlobalString(this,"remdays_status").trim().equals("0")) {
                    mediCompanyTv.setText(bundle.getString("medi_company"));
                    mediDivisionTv.setText(bundle.getString("medi_division"));
                }else {
                    mediCompanyTv.setVisibility(View.GONE);
                    mediDivisionTv.setVisibility(View.GONE);
                }

            }else{
                mediCompanyTv.setText(bundle.getString("medi_company"));
                mediDivisionTv.setText(bundle.getString("medi_division"));
            }

            // Runs the advertisement fetch; the image fields and advIv visibility change only when
            // the response comes back.
            new GetAdvertiseTask().execute();



            System.out.println("COMBI_MED " +bundle.getString("medi_id"));
            System.out.println("COMBI_MED_COM " +bundle.getString("company_id"));


            // The popup reads the image fields at click time, so it always reflects the latest
            // response. advIv is made visible only after its image loads, and by then the fields
            // are already set.
            advIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater alertInflater = LayoutInflater.from(DetailMedicinesActivity.this);
                    // A fresh popup layout is inflated on every click, so visibility changes made
                    // below never carry over to the next popup.
                    View promptsView = alertInflater.inflate(R.layout.adv_popup, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DetailMedicinesActivity.this);
                    alertDialogBuilder.setView(promptsView);

                    alertDialog = alertDialogBuilder.create();
                    ImageView cancelIv = (ImageView)promptsView.findViewById(R.id.cancelIv);
                    TextView nameTv = (TextView)promptsView.findViewById(R.id.nameTv);
                    TextView contactNumTv = (TextView)promptsView.findViewById(R.id.contactNumTv);
                    TextView addressTv = (TextView)promptsView.findViewById(R.id.addressTv);
                    TextView linkTv = (TextView)promptsView.findViewById(R.id.linkTv);
                    TextView messageTv = (TextView)promptsView.findViewById(R.id.messageTv);
                    LinearLayout messageLayout =(LinearLayout)promptsView.findViewById(R.id.messageLayout);


                    nameTv.setText(imageName);

                    // Treats both an empty value and the literal text "null" as absent, and shows
                    // "Not Available" instead.
                    if(imageNumber.equals("null") || imageNumber.equals("")){
                        contactNumTv.setText("Not Available");
                    }else {
                        contactNumTv.setText(imageNumber);
                    }

                    if(imageAddress.equals("null") || imageAddress.equals("")){
                        addressTv.setText("Not Available");
                    }else {
                        addressTv.setText(imageAddress);
                    }
                    // With no link the link text is hidden, so its click handler below can never
                    // fire.
                    if(imageLink.equals("null") || imageLink.equals("")){
                        linkTv.setVisibility(View.GONE);
                    }else {
                        linkTv.setText(imageLink);
                    }
                    // The whole message row is hidden, not just its text, when there is no
                    // message.
                    if(imageMessage.equals("null") || imageMessage.equals("")){
                        messageLayout.setVisibility(View.GONE);
                    }else {
                        messageTv.setText(imageMessage);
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
                            // Dismisses through the field, which at this point holds the popup
                            // created in this same click.
                            alertDialog.dismiss();

                        }
                    });


                    alertDialog.show();
                }
            });
        }



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; super still runs for every item, and its result is
        // returned.
        if(item.getItemId()== android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.stockistCv:
                System.out.println("MYIDDDDDDDD log "+CommonUtility.getGlobalString(this,"log_device_id"));
                System.out.println("MYIDDDDDDDD pkg "+CommonUtility.getGlobalString(this,"pkg_device_id"));

                // The gate has three steps: paid_status must be "Yes", remdays_status must be
                // neither "0" nor empty after trimming, and log_device_id must equal pkg_device_id
                // after trimming. Example: "Yes", "12", "abc" and "abc " pass and open the list,
                // while "Yes" with "0" gives the "paid days complete" message.
                if(CommonUtility.getGlobalString(this,"paid_status").trim().equalsIgnoreCase("Yes")){
                    if(!CommonUtility.getGlobalString(this,"remdays_status").trim().equals("0") && !CommonUtility.getGlobalString(this,"remdays_status").trim().equals("")) {
                        if(CommonUtility.getGlobalString(this,"log_device_id").trim().equals(CommonUtility.getGlobalString(this,"pkg_device_id").trim())){
                            Intent intent = new Intent(DetailMedicinesActivity.this,StockistListActivity.class);
                            // The company id goes under the key "compny_id" as spelled; extras are
                            // matched by exact key.
                            intent.putExtra("medicine_id",medicineId);
                            intent.putExtra("compny_id",companyId);
                            // The stockist screen gets "medicines" as its state value, while the
                            // other cards pass "medicine".
                            intent.putExtra("stockist_state","medicines");
                            startActivity(intent);
                        }else{
                            // Each failing branch starts an interstitial load and shows the popup
                            // at once; the ad is shown over it only if it finishes loading.
                            fullSizeAdd();
                            contactPersonPopup("You are already login another device, Please contact nearest franchise or Us");
                        }
                    }else {
                        fullSizeAdd();
                        contactPersonPopup("Your paid days complete, Please contact nearest franchise or Us");
                    }

                }else {
                    fullSizeAdd();
                    contactPersonPopup("For free trial version, If you are Chemist, Pharma Stockist or M.R. please contact nearest franchise or Us");
                }
                break;
            case R.id.homeIconIv:
                // Starts HomeActivity on top without finishing this screen, so back returns here.
                Intent home_intent = new Intent(DetailMedicinesActivity.this,HomeActivity.class);
                startActivity(home_intent);
                break;
            case R.id.dmLocationLayout:
                // Opens city selection; the city label here was set once in initialize and is not
                // reread on return.
                Intent city_intent = new Intent(DetailMedicinesActivity.this,CityActivity.class);
                startActivity(city_intent);
                break;
            case R.id.companyCv:

                // Same three-step gate as the stockist card, but it opens CompanyListActivity with
                // state "medicine".
                if(CommonUtility.getGlobalString(this,"paid_status").trim().equalsIgnoreCase("Yes")){
                    if(!CommonUtility.getGlobalString(this,"remdays_status").trim().equals("0") && !CommonUtility.getGlobalString(this,"remdays_status").trim().equals("")) {
                        if(CommonUtility.getGlobalString(this,"log_device_id").trim().equals(CommonUtility.getGlobalString(this,"pkg_device_id").trim())){
                            Intent company_intent = new Intent(DetailMedicinesActivity.this,CompanyListActivity.class);
                            company_intent.putExtra("medicine_id",medicineId);
                            company_intent.putExtra("compny_id",companyId);
                            company_intent.putExtra("company_state","medicine");
                            startActivity(company_intent);
                        }else{
                            fullSizeAdd();
                            contactPersonPopup("You are already login another device, Please contact nearest franchise or Us");
                        }
                    }else {
                        fullSizeAdd();
                        contactPersonPopup("Your paid days complete, Please contact nearest franchise or Us");
                    }

                }else {
                    fullSizeAdd();
                    contactPersonPopup("For free trial version, If you are Chemist, Pharma Stockist or M.R. please contact nearest franchise or Us");
                }
                break;
            case R.id.mrCardView:
                // Same gate, opening MrListActivity; only the order of its extras differs from the
                // other cards.
                if(CommonUtility.getGlobalString(this,"paid_status").trim().equalsIgnoreCase("Yes")){
                    if(!CommonUtility.getGlobalString(this,"remdays_status").trim().equals("0") && !CommonUtility.getGlobalString(this,"remdays_status").trim().equals("")) {
                        if(CommonUtility.getGlobalString(this,"log_device_id").trim().equals(CommonUtility.getGlobalString(this,"pkg_device_id").trim())){
                            Intent mr_intent = new Intent(DetailMedicinesActivity.this,MrListActivity.class);
                            mr_intent.putExtra("mr_state","medicine");
                            mr_intent.putExtra("medicine_id",medicineId);
                            mr_intent.putExtra("compny_id",companyId);
                            startActivity(mr_intent);
                        }else{
                            fullSizeAdd();
                            contactPersonPopup("You are already login another device, Please contact nearest franchise or Us");
                        }
                    }else {
                        fullSizeAdd();
                        contactPersonPopup("Your paid days complete, Please contact nearest franchise or Us");
                    }

                }else {
                    fullSizeAdd();
                    contactPersonPopup("For free trial version, If you are Chemist, Pharma Stockist or M.R. please contact nearest franchise or Us");
                }
                break;
            case R.id.companyDivCv:
                // Same gate, opening CompDivListActivity with "div_state" set to "medicine".
                if(CommonUtility.getGlobalString(this,"paid_status").trim().equalsIgnoreCase("Yes")){
                    if(!CommonUtility.getGlobalString(this,"remdays_status").trim().equals("0") && !CommonUtility.getGlobalString(this,"remdays_status").trim().equals("")) {
                        if(CommonUtility.getGlobalString(this,"log_device_id").trim().equals(CommonUtility.getGlobalString(this,"pkg_device_id").trim())){
                            Intent div_intent = new Intent(DetailMedicinesActivity.this,CompDivListActivity.class);
                            div_intent.putExtra("medicine_id",medicineId);
                            div_intent.putExtra("compny_id",companyId);
                            div_intent.putExtra("div_state","medicine");
                            startActivity(div_intent);
                        }else{
                            fullSizeAdd();
                            contactPersonPopup("You are already login another device, Please contact nearest franchise or Us");
                        }
                    }else {
                        fullSizeAdd();
                        contactPersonPopup("Your paid days complete, Please contact nearest franchise or Us");
                    }

                }else {
                    fullSizeAdd();
                    contactPersonPopup("For free trial version, If you are Chemist, Pharma Stockist or M.R. please contact nearest franchise or Us");
                }
                break;
            case R.id.subtitudeCv:
                // The substitute card only shows a short toast, whatever the paid status.
                Toast.makeText(this, "Comming Soon...", Toast.LENGTH_SHORT).show();
                break;
        }
    }
    /**
     * Builds a new contact dialog each call, with the given reason as its message. The dialog is a
     * final local rather than the alertDialog field, so the advertisement popup reference is left
     * untouched.
     */
    public void contactPersonPopup(String statusMsg) {
        LayoutInflater alertInflater = LayoutInflater.from(this);
        View promptsView = alertInflater.inflate(R.layout.contact_app_popup, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // A touch outside does not close it, so the user must pick one of its three controls.
        alertDialog.setCanceledOnTouchOutside(false);
        Button contactButton = (Button) promptsView.findViewById(R.id.contactButton);
        Button notButton = (Button) promptsView.findViewById(R.id.notButton);
        ImageView cancelIv = (ImageView) promptsView.findViewById(R.id.cancelIv);
        TextView msgTv = (TextView)promptsView.findViewById(R.id.msgTv);
        msgTv.setText(statusMsg);

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact button opens FrenchIgcseActivity first and then dismisses the
                // dialog; the other two controls only dismiss.
                Intent fre_intent = new Intent(DetailMedicinesActivity.this,FrenchIgcseActivity.class);
                startActivity(fre_intent);
                alertDialog.dismiss();
            }
        });
        notButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                alertDialog.dismiss();
            }
        });
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
    /**
     * Creates a new interstitial on each call, starts loading it, and shows it automatically from
     * the listener once it loads. Repeated failed card clicks therefore each start their own load.
     */
    public void fullSizeAdd(){
        mInterstitialAd = new InterstitialAd(this);

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.type_add));

        AdRequest adRequest = new AdRequest.Builder().build();

        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);

        // The listener replaces any default and only reacts to a successful load; load failures
        // are silently ignored.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }
    private void showInterstitial() {
        // Guards show() so it runs only when the current instance reports a loaded ad.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /** 
     * Pause add**/
    
    @Override
    public void onPause() {
        // The banner is paused before the activity itself pauses, and resumed after it resumes.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }
    
    /** 
    * Resume Add**/
    
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }
    /** 
     * Destroy add**/ 
    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy, and the null check covers a banner that
        // was never assigned.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

  
    /**
     * doInBackground only builds the POST request and hands it to the Volley queue, then returns
     * at once. The real work happens later in the listener callbacks, which write the image fields
     * and advIv.
     */
    public class GetAdvertiseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                    new Response.Listener<String>() {
                        JSONObject jsonObject;
                        @Override
                        public void onResponse(String response) {
                            try {
                                System.out.println("ADVERTISE_RESS :"+response);
                                jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // An empty data array leaves every field and advIv unchanged.
                                if(jsonArray.length()>0){
                                    // Only the first record is used, and mediapath and url are
                                    // trimmed while the other fields keep their spacing.
                                    final String imageStr = jsonArray.getJSONObject(0).getString("mediapath").trim();
                                    // These getString calls run one by one, so a missing key
                                    // throws partway through. Fields set before it keep their new
                                    // values, later ones keep their old values, and the image load
                                    // is skipped.
                                    imageName = jsonArray.getJSONObject(0).getString("advertisementname");
                                    imageAddress = jsonArray.getJSONObject(0).getString("address");
                                    imageNumber = jsonArray.getJSONObject(0).getString("mobileno");
                                    imageLink = jsonArray.getJSONObject(0).getString("url").trim();
                                    imageMessage = jsonArray.getJSONObject(0).getString("message");

                                    System.out.println("IMAGE_STR "+imageStr);
                                    // The image URL is a fixed host prefix plus the returned
                                    // mediapath; advIv becomes visible only when Picasso reports
                                    // success.
                                    Picasso.with(DetailMedicinesActivity.this).load("http://amp.backend.example/"+imageStr).into(advIv, new com.squareup.picasso.Callback() {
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
                                // Covers a non-JSON body or a missing "data" key, as well as
                                // missing record keys; the error is only printed.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Form fields sent with the POST: a fixed action and adlocid, plus the city id
                    // read from the stored preference when the request body is built.
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "advertisementlistview");
                    params.put("adlocid", "5");
                    params.put("cityid", CommonUtility.getGlobalString(DetailMedicinesActivity.this,"login_city_id"));

                    return params;
                }
            };
            // VolleyHelper.getInstance supplies the shared queue, which sends the request; this
            // task does not wait for it.
            VolleyHelper.getInstance(DetailMedicinesActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }


}
