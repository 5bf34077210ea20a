/*
 * Shows one stockist's details taken from the launching Intent's extras, and sends taps on its
 * cards to list, map, image and city screens, each tagged as coming from a stockist. onCreate
 * calls initialize, which binds the views, fills the texts, copies the phone numbers and
 * coordinates into fields, loads a banner ad and queues a POST for a server advertisement. The
 * advertisement reply fills the image* fields, and advIv is made visible once Picasso loads the
 * picture; tapping it opens a popup built from those fields. Phone taps pass through a Yes/No
 * dialog before a direct call Intent is started.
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
import android.util.Log;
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

/**
 * Registered as the click listener for the cards, the home icon, the city layout and the phone
 * texts, so the single switch in onClick handles all of them.
 */
public class DetailStockistActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private ImageView homeIconIv,advIv;
    private LinearLayout dstoLocationLayout;
    private TextView dstoCityNameTv,stcNameTv,stcAddressTv,stcLandlineTv,stcMobTv,stcMobTv2,stcMobTv3,stcLocationTv,
                        stcPincodeTv,stocCityTv,stocStateTv;
    private CardView stoMedicineCv,stoCompanyCv,stoMrCv,stoDivCv,stoGenericCv,geoLocationCv,imagesCv,nearLocationCv;
    private PublisherAdView mAdView;
    /**
     * The coordinate, id and name defaults are replaced in initialize by Intent extras; BASE_URL
     * is the endpoint GetAdvertiseTask posts to.
     */
    private String stcLat="",stcLng="",stockistId="",stock_Name="",BASE_URL="https://api.pharmacy.example/amp/json_backend.php";
    /**
     * Filled from the first advertisement in the server reply; until then they stay empty, and the
     * popup treats empty the same as the text "null".
     */
    private String imageName ="",imageNumber="",imageAddress="",imageLink="",imageMessage="";
    /**
     * Kept as a field so the popup's cancel icon listener can dismiss the dialog; each tap on
     * advIv replaces it with a new one.
     */
    AlertDialog alertDialog;
    /**
     * Raw numbers from the extras, kept apart from the comma-decorated text in stcMobTv2 so
     * onClick dials them without separators.
     */
    private String noMob="",noMob2="",noMob3="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_stockist);
        initialize();
    }

    /**
     * Called once from onCreate after setContentView, so every findViewById here resolves against
     * activity_detail_stockist.
     */
    public void initialize() {

        mToolbar = findViewById(R.id.toolbar);
        // setSupportActionBar must run before getSupportActionBar, which otherwise has no toolbar
        // to return.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeIconIv=findViewById(R.id.homeIconIv);
        homeIconIv.setOnClickListener(this);

        stcNameTv=findViewById(R.id.stcNameTv);
        stcAddressTv=findViewById(R.id.stcAddressTv);
        stcLandlineTv=findViewById(R.id.stcLandlineTv);
        stcMobTv=findViewById(R.id.stcMobTv);
        stcMobTv2=findViewById(R.id.stcMobTv2);
        stcMobTv3=findViewById(R.id.stcMobTv3);
        stcLocationTv=findViewById(R.id.stcLocationTv);
        stcPincodeTv=findViewById(R.id.stcPincodeTv);
        stocCityTv=findViewById(R.id.stocCityTv);
        stocStateTv=findViewById(R.id.stocStateTv);

        dstoCityNameTv=findViewById(R.id.dstoCityNameTv);
        // The header shows the city saved by CommonUtility under "login_city".
        dstoCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));

        dstoLocationLayout=findViewById(R.id.dstoLocationLayout);
        dstoLocationLayout.setOnClickListener(this);

        stoMedicineCv=findViewById(R.id.stoMedicineCv);
        stoCompanyCv=findViewById(R.id.stoCompanyCv);
        stoMrCv=findViewById(R.id.stoMrCv);
        stoDivCv=findViewById(R.id.stoDivCv);
        stoGenericCv=findViewById(R.id.stoGenericCv);
        geoLocationCv=findViewById(R.id.geoLocationCv);
        imagesCv=findViewById(R.id.imagesCv);
        nearLocationCv=findViewById(R.id.nearLocationCv);

        advIv=findViewById(R.id.advIv);

        stoMedicineCv.setOnClickListener(this);
        stoCompanyCv.setOnClickListener(this);
        stoMrCv.setOnClickListener(this);
        stoDivCv.setOnClickListener(this);
        stoGenericCv.setOnClickListener(this);
        geoLocationCv.setOnClickListener(this);
        imagesCv.setOnClickListener(this);
        nearLocationCv.setOnClickListener(this);

        stcNameTv.setText(getIntent().getStringExtra("stc_name"));
        stcAddressTv.setText(getIntent().getStringExtra("stc_address"));
        stcLandlineTv.setText(getIntent().getStringExtra("stc_lanline"));
        stcMobTv.setText(getIntent().getStringExtra("stc_mob"));

        // Stored separately because the visible text of the second number is decorated below.
        noMob = getIntent().getStringExtra("stc_mob");
        noMob2 = getIntent().getStringExtra("stc_mob2");
        noMob3 = getIntent().getStringExtra("stc_mob3");

        // Builds the comma separators between the three numbers. With mob2 "111" and mob3 "222",
        // stcMobTv2 shows ", 111, " and stcMobTv3 shows "222"; with only mob3 it shows ", " so the
        // third still follows a comma; with neither it is blank.
        if ( !getIntent().getStringExtra("stc_mob2").equalsIgnoreCase("")){

            if (!getIntent().getStringExtra("stc_mob3").equalsIgnoreCase("")) {
                stcMobTv2.setText(", " + getIntent().getStringExtra("stc_mob2") +", ");
            } else {
                stcMobTv2.setText(", " + getIntent().getStringExtra("stc_mob2"));
            }
        } else {
            if (!getIntent().getStringExtra("stc_mob3").equalsIgnoreCase("")) {
                stcMobTv2.setText(", ");
            }
            else {
                stcMobTv2.setText("");
            }
        }

        // A missing third number is set to GONE so it takes no room in the row.
        if ( !getIntent().getStringExtra("stc_mob3").equalsIgnoreCase("")){
            stcMobTv3.setVisibility(View.VISIBLE);
            stcMobTv3.setText(getIntent().getStringExtra("stc_mob3"));
        } else {
            stcMobTv3.setVisibility(View.GONE);
            stcMobTv3.setText("");
        }


        stcLocationTv.setText(getIntent().getStringExtra("stc_person"));
        stocCityTv.setText(getIntent().getStringExtra("stc_city"));
        stocStateTv.setText(getIntent().getStringExtra("stc_state"));
        // Sent to the images list under the key "comman_id".
        stockistId = getIntent().getStringExtra("stc_id");

        stcLat = getIntent().getStringExtra("stc_lat");
        stcLng = getIntent().getStringExtra("stc_lng");
        // stock_Name is read from the "stc_address" extra, and this is the value MapActivity
        // receives as "data_name".
        stock_Name = getIntent().getStringExtra("stc_address");

        stcLandlineTv.setOnClickListener(this);
        stcMobTv.setOnClickListener(this);
        stcMobTv2.setOnClickListener(this);
        stcMobTv3.setOnClickListener(this);

        //Google Ads..
        mAdView = findViewById(R.id.adView);
        // An empty request with default settings; the ad view is paused, resumed and destroyed
        // with the activity below.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Server Ads..

        new GetAdvertiseTask().execute();

        // The popup reads the image* fields at tap time, so it shows whatever the last
        // advertisement reply stored.
        advIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflated with no parent because the AlertDialog hosts the view.
                View view = LayoutInflater.from(DetailStockistActivity.this).inflate(R.layout.adv_popup, null);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(DetailStockistActivity.this);
                alertBuilder.setView(view);
                alertDialog = alertBuilder.create();
                ImageView cancelIv = view.findViewById(R.id.cancelIv);
                TextView nameTv=view.findViewById(R.id.nameTv);
                TextView contactNumTv=view.findViewById(R.id.contactNumTv);
                TextView addressTv=view.findViewById(R.id.addressTv);
                TextView linkTv=view.findViewById(R.id.linkTv);
                TextView messageTv=view.findViewById(R.id.messageTv);
                LinearLayout messageLayout = view.findViewById(R.id.messageLayout);
                nameTv.setText(imageName);
                // A blank value or the literal text "null" counts as missing, so the row shows
                // "Not Available" instead.
                if (imageNumber.equals("null")||imageNumber.equals("")){
                    contactNumTv.setText("Not Available");
                } else {
                    contactNumTv.setText(imageNumber);
                }


                if (imageAddress.equals("null")||imageAddress.equals("")){
                    addressTv.setText("Not Available");
                } else {
                    addressTv.setText(imageAddress);
                }

                // With no link the text is hidden, so the browser listener below is never reached.
                if (imageLink.equals("null")||imageLink.equals("")){
                    linkTv.setVisibility(View.GONE);
                } else {
                    linkTv.setText(imageLink);
                }

                // messageLayout holds the message row, so hiding it removes the whole block rather
                // than leaving an empty text.
                if (imageMessage.equals("null")||imageMessage.equals("")){
                    messageLayout.setVisibility(View.GONE);
                } else {
                    messageTv.setText(imageMessage);
                }

                linkTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // CommonUtility.webUri turns the stored link into the Uri for the browser
                        // Intent.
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

        // The up arrow closes this screen and returns to the one below it; super still runs for
        // other items.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id){

            // Starts HomeActivity with no flags, so this screen stays on the back stack beneath
            // it.
            case R.id.homeIconIv: {
                Intent home_intent = new Intent(this, HomeActivity.class);
                startActivity(home_intent);
                break;
            }

            case R.id.dstoLocationLayout: {
                Intent city_intent = new Intent(this, CityActivity.class);
                startActivity(city_intent);
                break;
            }

            // Each list screen receives a "*_state" extra of "stockist" and the stockist id read
            // again from this Intent.
            case R.id.stoMedicineCv:{
                Intent medicine_intent = new Intent(this, MedicineListActivity.class);
                medicine_intent.putExtra("medicine_state","stockist");
                medicine_intent.putExtra("stc_id",getIntent().getStringExtra("stc_id"));
                startActivity(medicine_intent);
                break;
            }
            case R.id.stoCompanyCv:{
                Intent cmp_intent = new Intent(this, CompanyListActivity.class);
                cmp_intent.putExtra("company_state","stockist");
                cmp_intent.putExtra("stc_id",getIntent().getStringExtra("stc_id"));
                startActivity(cmp_intent);
                break;
            }
            case R.id.stoMrCv:{
                Intent mr_intent = new Intent(this, MrListActivity.class);
                mr_intent.putExtra("mr_state","stockist");
                mr_intent.putExtra("stc_id",getIntent().getStringExtra("stc_id"));
                startActivity(mr_intent);
                break;
            }
            case R.id.stoDivCv:{
                Intent div_intent = new Intent(this, CompDivListActivity.class);
                div_intent.putExtra("div_state","stockist");
                div_intent.putExtra("stc_id",getIntent().getStringExtra("stc_id"));
                startActivity(div_intent);
                break;
            }
            // Generic medicines and near location only show a toast.
            case R.id.stoGenericCv:{
                Toast.makeText(this,"Comming Soon...", Toast.LENGTH_SHORT).show();
                break;
            }

            case R.id.geoLocationCv: {

                // The latitude alone decides whether a map opens: blank or "null" gives a toast,
                // otherwise MapActivity gets both coordinates as strings with come_from set to
                // "medical".
                if (stcLat.trim().equals("null") || stcLat.trim().equals("")) {
                    Toast.makeText(this, "Location not found", Toast.LENGTH_SHORT).show();
                } else {
                    Intent map_intent = new Intent(this, MapActivity.class);
                    map_intent.putExtra("come_from", "medical");
                    map_intent.putExtra("lat", stcLat);
                    map_intent.putExtra("lng", stcLng);
                    map_intent.putExtra("data_name", stock_Name);
                    startActivity(map_intent);

                }

                break;
            }


            case R.id.imagesCv:{
                Intent hos_intent = new Intent(this, ImagesListActivity.class);
                hos_intent.putExtra("come_from","stockist");
                hos_intent.putExtra("comman_id",stockistId);
                startActivity(hos_intent);
                break;
            }

            case R.id.nearLocationCv:{
                Toast.makeText(this,"Near Location Comming Soon", Toast.LENGTH_SHORT).show();
                break;
            }

            // The landline is read from the displayed text when Yes is pressed, whereas the mobile
            // numbers come from the stored fields.
            case R.id.stcLandlineTv:{
                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(this);
                alertDialogBuilder1.setTitle("Do you want to call?");
                alertDialogBuilder1.setMessage("yes or No!").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (stcLandlineTv.getText().toString().equals("") ||
                                        stcLandlineTv.getText().toString().equals("null")){
                                    Toast.makeText(DetailStockistActivity.this,"Number not found", Toast.LENGTH_SHORT).show();
                                } else {
                                    // ACTION_CALL places the call directly instead of opening the
                                    // dialer, which is why CALL_PHONE is checked before starting
                                    // it.
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + stcLandlineTv.getText().toString()));
                                    // Only call when the permission is already granted
                                    if (ActivityCompat.checkSelfPermission(DetailStockistActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                        startActivity(intent);
                                    }
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog1 = alertDialogBuilder1.create();
                alertDialog1.show();
                break;
            }

            case R.id.stcMobTv:{
                // An empty mobile number is ignored without a dialog; the text "null" gets past
                // this check and is caught inside callMob.
                if ( !noMob.equals("")){
                    Log.e("Mobi..1", ".."+noMob);
                    callMob(noMob);
                }
                break;
            }

            case R.id.stcMobTv2:{
                if ( !noMob2.equals("")){
                    Log.e("Mobi..2", ".."+noMob2);
                    callMob(noMob2);
                }
                break;
            }
            case R.id.stcMobTv3:{
                if ( !noMob3.equals("")){
                    Log.e("Mobi..3", ".."+noMob3);
                    callMob(noMob3);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Shared by the three mobile numbers: it asks for confirmation in a dialog that can't be
     * dismissed by tapping outside, rechecks the number for blank or "null" on Yes, and builds a
     * tel: Uri from it.
     */
    public void callMob(final String nob){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Do you want to call?");
        alertDialogBuilder.setMessage("yes or No!").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (nob.equals("")||nob.equals("null")){
                            Toast.makeText(DetailStockistActivity.this,"Number not found", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + nob));
                            // Only call when the permission is already granted
                            if (ActivityCompat.checkSelfPermission(DetailStockistActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                startActivity(intent);
                            }
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // This local dialog shadows the alertDialog field, so the advertisement popup held there
        // is left untouched.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // Pausing the ad view before super.onPause keeps it from running work while the screen is
        // hidden; the null check guards a view that was never bound.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * doInBackground only builds a Volley request and queues it, then returns at once; the network
     * call and both listeners run through Volley's queue, whose callbacks are delivered on the
     * main thread, so they can touch advIv.
     */
    public class GetAdvertiseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                    new Response.Listener<String>()
                    {
                        // Held by the listener and replaced on every response.
                        JSONObject jsonObject;
                        @Override
                        public void onResponse(String response) {
                            try {
                                System.out.println("ADVERTISE_RESS :" +response);
                                // The reply must be an object with a "data" array; a parse failure
                                // or missing key lands in the catch, leaving any fields already
                                // assigned in place.
                                jsonObject = new JSONObject(response);

                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                // Only the first advertisement is used; an empty array leaves the
                                // fields and advIv unchanged.
                                if (jsonArray.length() > 0) {

                                    // The trimmed media path is appended to a fixed media host
                                    // prefix to form the image address.
                                    String imageStr = jsonArray.getJSONObject(0).getString("mediapath").trim();
                                    imageName = jsonArray.getJSONObject(0).getString("advertisementname");
                                    imageAddress = jsonArray.getJSONObject(0).getString("address");
                                    imageNumber = jsonArray.getJSONObject(0).getString("mobileno");
                                    imageLink = jsonArray.getJSONObject(0).getString("url").trim();
                                    imageMessage = jsonArray.getJSONObject(0).getString("message");
                                    System.out.println("IMAGE_STR " +imageStr);
                                    // advIv becomes visible only after a successful load; on error
                                    // its visibility is left as it was.
                                    Picasso.with(DetailStockistActivity.this).load("http://media.pharmacy.example/"+imageStr).into(advIv, new Callback() {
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
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Network errors are dropped, so the screen simply shows no server
                        // advertisement.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "advertisementlistview");
                    params.put("adlocid", "11");
                    return params;
                }
            };
            // Queued on the shared VolleyHelper instance, which sends the request.
            VolleyHelper.getInstance(DetailStockistActivity.this).addToRequestQueue(postRequest);




            return null;
        }
    }
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        // The ad view resumes after super.onResume, mirroring the order in onPause.
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroying the ad view before super.onDestroy releases it while the activity is still
        // intact.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
