/*
 * Shows a chosen "uses" entry with the user's stored city, lets five cards open list screens
 * filtered by that entry, and shows a banner ad plus a sponsored image. onCreate inflates the
 * layout and calls initialize, which wires the views, keeps the intent extras in bundle and starts
 * GetAdvertiseTask. That task queues a Volley POST whose response fills the image* fields and
 * loads the picture into advIv with Picasso. The advIv tap handler reads those same fields to
 * build its popup, so a tap before a response has been parsed sees their initial empty strings.
 * The banner ad view follows the activity lifecycle through onPause, onResume and onDestroy.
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the location row, home icon and five cards share one onClick
 * that branches on the view id; advIv and popup buttons use their own anonymous listeners instead.
 */
public class DetailUsesActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    /**
     * Intent extras captured in initialize and read again in onClick to pass "uses_name" on to the
     * list screens.
     */
    private Bundle bundle;
    private LinearLayout usesLocationLayout;
    private TextView usesCityNameTv,usesNameTv;
    private ImageView homeIconIv;

    private CardView usesMedicineCv,usesCompanyCv,usesDivCv,usesMrCv,usesStockistCv;

    private String BASE_URL="https://api.example/backend/json_backend.php";
    /**
     * Reassigned on every advIv tap, so the cancel icon of the newest popup dismisses the dialog
     * stored here at that moment.
     */
    AlertDialog alertDialog;

    private ImageView advIv;
    /**
     * Start as empty strings and are overwritten from the first item of the advertisement
     * response; the popup treats both "" and the text "null" as absent, since org.json getString
     * turns a JSON null into "null".
     */
    private String imageName="",imageNumber="",imageAddress="",imageLink="",imageMessage="";

    private PublisherAdView mAdView;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_uses);
        initialize();

    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The title is hidden and the up arrow shown; pressing the arrow reaches
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        usesLocationLayout=(LinearLayout)findViewById(R.id.usesLocationLayout);
        usesCityNameTv=(TextView)findViewById(R.id.usesCityNameTv);
        homeIconIv=(ImageView) findViewById(R.id.homeIconIv);
        usesNameTv=(TextView)findViewById(R.id.usesNameTv);
        // The city label comes from the globally stored "login_city" value, not from the intent.
        usesCityNameTv.setText(CommonUtility.getGlobalString(DetailUsesActivity.this, "login_city"));

        usesMedicineCv=(CardView)findViewById(R.id.usesMedicineCv);
        usesCompanyCv=(CardView)findViewById(R.id.usesCompanyCv);
        usesDivCv=(CardView)findViewById(R.id.usesDivCv);
        usesMrCv=(CardView)findViewById(R.id.usesMrCv);
        usesStockistCv=(CardView)findViewById(R.id.usesStockistCv);

        advIv=(ImageView)findViewById(R.id.advIv);
        // Each of these six views is routed to this activity's onClick, which picks the target
        // screen by view id.
        usesLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);
        usesMedicineCv.setOnClickListener(this);
        usesCompanyCv.setOnClickListener(this);
        usesDivCv.setOnClickListener(this);
        usesMrCv.setOnClickListener(this);
        usesStockistCv.setOnClickListener(this);

        mAdView = (PublisherAdView) findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // May be null when the activity is started without extras; the name label is then left as
        // set by the layout.
        bundle=getIntent().getExtras();
        if(bundle!=null){
            usesNameTv.setText(bundle.getString("uses_name"));
        }

        // doInBackground only builds and queues the request; Volley runs the network call and
        // delivers onResponse on the main thread, where the views can be touched.
        new GetAdvertiseTask().execute();

        advIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh popup view and dialog are built on every tap, so the text reflects
                // whatever the image* fields hold at tap time.
                View view = LayoutInflater.from(DetailUsesActivity.this).inflate(R.layout.adv_popup, null);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(DetailUsesActivity.this);

                alertBuilder.setView(view);
                alertDialog = alertBuilder.create();

                ImageView cancelIv=(ImageView)view.findViewById(R.id.cancelIv);
                TextView nameTv=(TextView)view.findViewById(R.id.nameTv);
                TextView contactNumTv=(TextView)view.findViewById(R.id.contactNumTv);
                TextView addressTv=(TextView)view.findViewById(R.id.addressTv);
                TextView linkTv=(TextView)view.findViewById(R.id.linkTv);
                TextView messageTv=(TextView)view.findViewById(R.id.messageTv);
                LinearLayout messageLayout=(LinearLayout)view.findViewById(R.id.messageLayout);

                nameTv.setText(imageName);

                // For example a response with "mobileno": null stores "null" here, so the popup
                // shows "Not Available" instead of the literal text.
                if(imageNumber.equals("null") || imageNumber.equals("")){
                    contactNumTv.setText("Not Available");
                }else{
                    contactNumTv.setText(imageNumber);
                }

                if(imageAddress.equals("null") || imageAddress.equals("")){
                    addressTv.setText("Not Available");
                }else{
                    addressTv.setText(imageAddress);
                }

                // With no link the text view is hidden; its click listener is still attached below
                // but cannot be reached.
                if(imageLink.equals("null") || imageLink.equals("")){
                    linkTv.setVisibility(View.GONE);
                }else{
                    linkTv.setText(imageLink);
                }

                // The whole message row, label included, is hidden when there is no message.
                if(imageMessage.equals("null") || imageMessage.equals("")){
                    messageLayout.setVisibility(View.GONE);
                }else{
                    messageTv.setText(imageMessage);
                }

                linkTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
    public void onClick(View v) {
        // Ids not listed in the switch fall through and do nothing.
        int id = v.getId();
        switch (id) {
            case R.id.homeIconIv:
                Intent home_intent=new Intent(this,HomeActivity.class);
                startActivity(home_intent);

                break;
            case R.id.usesLocationLayout:
                Intent city_intent=new Intent(this,CityActivity.class);
                startActivity(city_intent);

                break;
            case R.id.usesMedicineCv:
                Intent medi_intent=new Intent(this,MedicineListActivity.class);
                // Each list screen gets a "<kind>_state" extra set to "uses" together with the
                // same "uses_name" this screen received.
                medi_intent.putExtra("medicine_state","uses");
                medi_intent.putExtra("uses_name",bundle.getString("uses_name"));
                startActivity(medi_intent);
                break;
            case R.id.usesCompanyCv:
                Intent cmp_intent=new Intent(this,CompanyListActivity.class);
                cmp_intent.putExtra("company_state","uses");
                cmp_intent.putExtra("uses_name",bundle.getString("uses_name"));
                startActivity(cmp_intent);
                break;
            case R.id.usesDivCv:
                Intent div_intent=new Intent(this,CompDivListActivity.class);
                div_intent.putExtra("div_state","uses");
                div_intent.putExtra("uses_name",bundle.getString("uses_name"));
                startActivity(div_intent);
                break;
            case R.id.usesMrCv:
                Intent mr_intent=new Intent(this,MrListActivity.class);
                mr_intent.putExtra("mr_state","uses");
                mr_intent.putExtra("uses_name",bundle.getString("uses_name"));
                startActivity(mr_intent);
                break;
            case R.id.usesStockistCv:
                Intent stk_intent=new Intent(this,StockistListActivity.class);
                stk_intent.putExtra("stockist_state","uses");
                stk_intent.putExtra("uses_name",bundle.getString("uses_name"));
                startActivity(stk_intent);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // finish() closes the screen on the up arrow; the call still falls through to super, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) { finish();}
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a modal with the given message; touches outside are ignored, so only the contact
     * button, the not button or the cancel icon close it.
     */
    public void contactPersonPopup(String statusMsg) {
        View promptsView = LayoutInflater.from(this).inflate(R.layout.contact_app_popup, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);

        Button contactButton = (Button) promptsView.findViewById(R.id.contactButton);
        Button notButton = (Button) promptsView.findViewById(R.id.notButton);
        ImageView cancelIv = (ImageView) promptsView.findViewById(R.id.cancelIv);
        TextView msgTv=(TextView)promptsView.findViewById(R.id.msgTv);

        msgTv.setText(statusMsg);

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts FrenchIgcseActivity and then dismisses the dialog, so the popup does not
                // remain over this screen.
                Intent fre_intent=new Intent(DetailUsesActivity.this,FrenchIgcseActivity.class);
                startActivity(fre_intent);
                alertDialog.dismiss();
            }
        });

        notButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Runs doInBackground on a background thread, but the work there is only queueing a Volley
     * request; no onPostExecute is defined, so the returned null is unused.
     */
    public class GetAdvertiseTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            // A form POST to BASE_URL whose body fields come from getParams below.
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                    new Response.Listener<String>()
                    {
                        JSONObject jsonObject;

                        @Override
                        public void onResponse(String response) {
                            try {
                                System.out.println("ADVERTISE_RESS :" +response);
                                jsonObject=new JSONObject(response);
                                // A missing "data" key throws JSONException, which is caught and
                                // printed, leaving the advertisement fields unchanged.
                                JSONArray jsonArray=jsonObject.getJSONArray("data");
                                // Only the first array entry is used; an empty array leaves the
                                // fields at their previous values and advIv untouched.
                                if(jsonArray.length()>0){
                                    // Each getString throws if its key is missing, so assignment
                                    // stops at the first absent key: for example a missing
                                    // "message" keeps the new name, address, number and link but
                                    // skips loading the image.
                                    String imageStr=jsonArray.getJSONObject(0).getString("mediapath").trim();

                                    imageName=jsonArray.getJSONObject(0).getString("advertisementname");
                                    imageAddress=jsonArray.getJSONObject(0).getString("address");
                                    imageNumber=jsonArray.getJSONObject(0).getString("mobileno");
                                    imageLink=jsonArray.getJSONObject(0).getString("url").trim();
                                    imageMessage=jsonArray.getJSONObject(0).getString("message");

                                    System.out.println("IMAGE_STR " +imageStr);

                                    // The image URL is the fixed media host followed by the
                                    // trimmed "mediapath" value; advIv is only made visible in
                                    // onSuccess, so a failed load leaves its visibility as before.
                                    Picasso.with(DetailUsesActivity.this)
                                            .load("http://media.example/"+imageStr)
                                            .into(advIv, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    advIv.setVisibility(View.VISIBLE);
                                                }

                                                @Override
                                                public void onError() {

                                                }
                                            });
                                }
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Errors are ignored; the advertisement simply stays hidden.
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "advertisementlistview");
                    params.put("adlocid", "17");
                    params.put("cityid", CommonUtility.getGlobalString(DetailUsesActivity.this, "login_city_id"));

                    return params;
                }
            };

            // The request joins the queue held by the VolleyHelper instance for this context; the
            // task returns at once without waiting for the response.
            VolleyHelper.getInstance(DetailUsesActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }


    /**
     * Builds a new interstitial with the ad unit id from the type_add string resource and requests
     * an ad; once it loads, the listener calls showInterstitial to display it.
     */
    public void fullSizeAdd() {
        mInterstitialAd = new InterstitialAd(DetailUsesActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.type_add));
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    private void showInterstitial() {
        // Guards show() so it is called only when the interstitial reports a loaded ad.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause, resumed after super.onResume, and destroyed
        // before super.onDestroy; the null checks cover a view that was never found.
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
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
