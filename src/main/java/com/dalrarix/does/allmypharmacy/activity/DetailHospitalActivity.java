/*
 * Shows one hospital's details from the launching Intent's extras and lets the user call its
 * numbers, open its map, images and comments, and rate it. It also pages through the hospital's
 * ratings list from a backend over Volley. initialize wires the views and clicks, fills texts from
 * the extras, queues the first ratings page and an advertisement request, and loads the banner and
 * interstitial ads. The fields count, index and end are shared by the load-more listener,
 * getRatingListData's callbacks and addRattingData; together they pick the slice the next ratings
 * request asks for and whether a trailing null loading row must be removed. Advertisement details
 * land in the image fields from GetAdvertiseTask's response and are read later by the
 * advertisement popup.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.RatingListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.RatingListDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for its fixed views; onClick tells them apart by view id.
 */
public class DetailHospitalActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;

    //Call Activity's Initialization All Design Variables

    private TextView giveRatingTv, contactPresonTv, commentTv, doctorsTv, specialityTv, mediCityNameTv, mediNameTv,
            mediAddressTv, phoneNumTv, mobileNumTv, mobileNumTv2, mobileNumTv3;

    private ImageView homeIconIv, advIv;

    private CardView geoLocationCv, imagesCv, nearLocationCv;

    private LinearLayoutManager layoutManager;

    private LinearLayout medLocationLayout;

    private RatingBar ratingBar, ratingBar2;

    /**
     * Extras of the launching Intent, or null when it was started without any.
     */
    private Bundle bundle;

    /**
     * Shown before the first ratings page and before a rating post, and closed only by the request
     * callbacks.
     */
    private ProgressDialog progressDialog;

    private RecyclerView rattingRv;

    /**
     * Backing list shared with ratingListAdapter. While a further page loads, its last element is
     * a null that the adapter shows as a loading row.
     */
    private ArrayList<RatingListDAO> ratingListDAOS;

    private RatingListAdapter ratingListAdapter;

    /**
     * Holds the row being parsed; each parsed rating gets a new object before it is added to the
     * list.
     */
    private RatingListDAO ratingListDAO;

    /**
     * hospitalId goes with every ratings request and to the images and comment screens. hosLat and
     * hosLng feed the map screen. hos_Name holds the hos_address extra.
     */
    private String hospitalId = "", hosLat = "", hosLng = "", hos_Name = "";

    /**
     * Every POST here goes to this one endpoint, and the "action" parameter chooses what the
     * backend does.
     */
    private String BASE_URL = "https://backend.example/amp/json_backend.php";

    /**
     * count is the offset sent as "from" and end is sent as "to". index is the list size when the
     * last load-more began; 0 marks the first page or a reset, which has no loading row to remove.
     */
    private int count = 0, index = 0, end =10;

    //Ad Banner...and Interstitial

    private PublisherAdView mAdView;

    /**
     * Shown by its listener as soon as it finishes loading.
     */
    InterstitialAd mInterstitialAd;

    EditText ratingEt;

    /**
     * Holds the most recently built popup, either the advertisement popup or the rating popup. The
     * cancel icons and the rating response dismiss it through this field.
     */
    AlertDialog alertDialog;

    /**
     * Filled from the first advertisement in GetAdvertiseTask's response and read when advIv is
     * tapped; they stay "" until that response arrives.
     */
    private String imageName = "", imageNumber = "", imageAddress = "", imageLink = "", imageMessage ="";
    /**
     * Raw mobile numbers from the extras, used by the call handlers. The text views show versions
     * with comma separators instead.
     */
    private String noMob = "",noMob2="",noMob3="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initialize, because initialize looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_hospital);
        initialize();
    }

    public void initialize(){

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The title is hidden and the up arrow enabled; onOptionsItemSelected handles that arrow
        // by finishing.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeIconIv = findViewById(R.id.homeIconIv);
        medLocationLayout = findViewById(R.id.medLocationLayout);
        mediCityNameTv = findViewById(R.id.mediCityNameTv);
        // The city name comes from the stored global setting "login_city", not from the extras.
        mediCityNameTv.setText(CommonUtility.getGlobalString(DetailHospitalActivity.this,"login_city"));

        medLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);

        mediNameTv = findViewById(R.id.mediNameTv);
        mediAddressTv = findViewById(R.id.mediAddressTv);
        phoneNumTv = findViewById(R.id.phoneNumTv);
        mobileNumTv = findViewById(R.id.mobileNumTv);
        mobileNumTv2 = findViewById(R.id.mobileNumTv2);
        mobileNumTv3 = findViewById(R.id.mobileNumTv3);


        giveRatingTv = findViewById(R.id.giveRatingTv);
        contactPresonTv = findViewById(R.id.contactPresonTv);
        commentTv = findViewById(R.id.commentTv);
        doctorsTv = findViewById(R.id.doctorsTv);
        specialityTv = findViewById(R.id.specialityTv);

        ratingBar = findViewById(R.id.ratingBar);

        geoLocationCv = findViewById(R.id.geoLocationCv);
        imagesCv = findViewById(R.id.imagesCv);
        nearLocationCv = findViewById(R.id.nearLocationCv);

        rattingRv = findViewById(R.id.rattingRv);

        advIv = findViewById(R.id.advIv);

        layoutManager = new LinearLayoutManager(DetailHospitalActivity.this);
        rattingRv.setLayoutManager(layoutManager);

        ratingListDAOS = new ArrayList<>();

        geoLocationCv.setOnClickListener(this);
        imagesCv.setOnClickListener(this);
        nearLocationCv.setOnClickListener(this);
        giveRatingTv.setOnClickListener(this);
        commentTv.setOnClickListener(this);
        mobileNumTv.setOnClickListener(this);
        mobileNumTv2.setOnClickListener(this);
        mobileNumTv3.setOnClickListener(this);
        phoneNumTv.setOnClickListener(this);

        mAdView = findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        progressDialog = new ProgressDialog(DetailHospitalActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setMessage("Please wait");
        // Because the dialog cannot be cancelled, the user cannot close it with back while a
        // request runs; only the callbacks dismiss it.
        progressDialog.setCancelable(false);

        bundle = getIntent().getExtras();
        // Without extras no text is filled and hospitalId stays "", so the ratings requests send
        // an empty hospitalid.
        if (bundle!=null){

            mediNameTv.setText(bundle.getString("hos_name"));
            mediAddressTv.setText(bundle.getString("hos_address"));
            phoneNumTv.setText(bundle.getString("hos_number"));
            mobileNumTv.setText(bundle.getString("hos_mobno"));
            // The key "ohter_one" is read exactly as spelled here, so the sender must use the same
            // spelling.
            doctorsTv.setText(bundle.getString("ohter_one"));
            specialityTv.setText(bundle.getString("other_two"));

            //For call Functionality

            noMob = getIntent().getStringExtra("hos_mobno");
            noMob2 = getIntent().getStringExtra("hos_mobno2");
            noMob3 = getIntent().getStringExtra("hos_mobno3");

            // Separators make the three numbers read as one comma list. With hos_mobno2 "A" and
            // hos_mobno3 "B", mobileNumTv2 shows ", A, " and mobileNumTv3 shows "B". With only B
            // it shows ", " before B, with only A it shows ", A", and with neither it is blank.
            if (!getIntent().getStringExtra("hos_mobno2").equalsIgnoreCase("")){
                if (!getIntent().getStringExtra("hos_mobno3").equalsIgnoreCase("")){
                    mobileNumTv2.setText(", " + getIntent().getStringExtra("hos_mobno2") + ", ");
                }else {
                    mobileNumTv2.setText(", " + getIntent().getStringExtra("hos_mobno2"));
                }
            }else {
                if (!getIntent().getStringExtra("hos_mobno3").equalsIgnoreCase("")){
                    mobileNumTv2.setText(", ");
                }else {
                    mobileNumTv2.setText("");
                }
            }

            // GONE also removes the view's space, so an empty third number leaves no gap after the
            // list.
            if (!getIntent().getStringExtra("hos_mobno3").equalsIgnoreCase("")){
                mobileNumTv3.setVisibility(View.VISIBLE);
                mobileNumTv3.setText(getIntent().getStringExtra("hos_mobno3"));
            }else {
                mobileNumTv3.setVisibility(View.GONE);
                mobileNumTv3.setText("");
            }

            contactPresonTv.setText(bundle.getString("cnt_person"));
            hospitalId = bundle.getString("hos_id");
            hosLat = bundle.getString("hos_lat");
            hosLng = bundle.getString("hos_lng");
            // hos_Name takes the address extra, and the map screen receives it as data_name.
            hos_Name = bundle.getString("hos_address");

            // The rating extra may hold the text "null", and the bar is then left at its layout
            // value. Otherwise "3.5" is parsed to 3.5 stars.
            if (!bundle.getString("hos_rating").equals("") && !bundle.getString("hos_rating").equals("null")){
                ratingBar.setRating(Float.parseFloat(bundle.getString("hos_rating")));
            }

        }
        // Note : Call Hospital Rating List Method
        if(CheckConnection.haveNetworkConnection(getApplicationContext()))
        {
            // The first page is requested with count 0 and end 10, so the request body has from=0
            // and to=10.
            progressDialog.show();
            getRatingListData(count);
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }

        // The adapter is built after the first request is queued. Volley delivers responses on the
        // main thread, so the response handler runs only after initialize returns and finds the
        // adapter set. The adapter is attached to the RecyclerView in that handler.
        ratingListAdapter = new RatingListAdapter(rattingRv, ratingListDAOS, this);
        ratingListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // This null is the loading row; getRatingListData's callbacks remove it again
                // whenever index is not 0.
                ratingListDAOS.add(null);
                ratingListAdapter.notifyItemInserted(ratingListDAOS.size() - 1);

                // Posting defers the request until onLoadMore has returned to the main loop, after
                // the loading row was inserted.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: after a first page of 10 rows plus the null row, size is 11, so
                        // index becomes 11, end 21 and count 10. The next request then sends
                        // from=10 and to=21.
                        index = ratingListDAOS.size();
                        end = index + 10;
                        count = count + 10;
                        if(CheckConnection.haveNetworkConnection(getApplicationContext()))
                        {
                            getRatingListData(count);

                        }
                        else
                        {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            ratingListDAOS.remove(ratingListDAOS.size() - 1);
                            // The removal notice uses the new size, which is the former position
                            // of the null row.
                            ratingListAdapter.notifyItemRemoved(ratingListDAOS.size());
                            // This undoes the +10 above, so the next scroll computes the same
                            // offset again.
                            count = count - 10;
                            // Clearing the loading flag lets the adapter call onLoadMore again on
                            // a later scroll.
                            ratingListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });


        //Note : For show Interstitial Ad

        mInterstitialAd = new InterstitialAd(this);
        // The ad unit id is taken from the string resource type_add.
        mInterstitialAd.setAdUnitId(getString(R.string.type_add));
        AdRequest ad = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(ad);

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                showInterstitial();
            }
        });

        // The task only queues a Volley request, and the advertisement is handled in that
        // request's callbacks.
        new GetAdvertiseTask().execute();//Advertise Banner

        advIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built fresh on each tap from the image fields as they are at that
                // moment. Before the advertisement response arrives, those fields are "" and both
                // contact and address read "Not Available".
                final View view = LayoutInflater.from(DetailHospitalActivity.this).inflate(R.layout.adv_popup,null);

                final AlertDialog.Builder builder = new AlertDialog.Builder(DetailHospitalActivity.this);
                builder.setView(view);
                alertDialog = builder.create();
                ImageView cancelIv = view.findViewById(R.id.cancelIv);
                TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
                TextView contactNumTv = (TextView) view.findViewById(R.id.contactNumTv);
                TextView addressTv = (TextView) view.findViewById(R.id.addressTv);
                TextView linkTv = (TextView) view.findViewById(R.id.linkTv);
                TextView messageTv = (TextView) view.findViewById(R.id.messageTv);
                LinearLayout messageLayout = (LinearLayout) view.findViewById(R.id.messageLayout);

                nameTv.setText(imageName);

                // The text "null" and an empty string both count as absent, because the backend's
                // JSON may carry null as text.
                if(!imageNumber.equals("null") && !imageNumber.equals("")){
                    contactNumTv.setText(imageNumber);
                }else {
                    contactNumTv.setText("Not Available");
                }

                if(!imageAddress.equals("null") && !imageAddress.equals("")){
                    addressTv.setText(imageAddress);
                }else {
                    addressTv.setText("Not Available");
                }

                // When the link is absent the view is hidden, so its click listener below cannot
                // open an empty link.
                if(!imageLink.equals("null") && !imageLink.equals("")){
                    linkTv.setText(imageLink);
                }else {
                    linkTv.setVisibility(View.GONE);
                }

                if(!imageMessage.equals("null") && !imageMessage.equals("")){
                    messageTv.setText(imageMessage);
                }else {
                    messageLayout.setVisibility(View.GONE);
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
                        // This dismisses through the shared field, which this popup set when it
                        // was created.
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        });

    }

    //Call When Receives Interstitial Ad

    private void showInterstitial() {
        // The guard keeps show from running on an ad that is not yet loaded.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id){

            case R.id.homeIconIv:
                // finish is not called, so this screen stays under the home screen on the back
                // stack.
                Intent home_intent = new Intent(DetailHospitalActivity.this,HomeActivity.class);
                startActivity(home_intent);
                break;

            case R.id.medLocationLayout:
                Intent city_intent = new Intent(DetailHospitalActivity.this,CityActivity.class);
                startActivity(city_intent);
                break;

            case R.id.mobileNumTv:

                // The raw extra is used here, not the displayed text, so the comma separators
                // never reach the dialer. An empty number skips the dialog altogether.
                if (!noMob.equals("")) {
                    Log.e("Mobi..1",".."+noMob);
                    callMob(noMob);
                }
                break;
            case R.id.phoneNumTv:

                // This branch dials the displayed text, which is the hos_number extra, and empty
                // text only gives a toast.
                if (phoneNumTv.getText().toString().length() != 0) {
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DetailHospitalActivity.this);
                    alertDialogBuilder.setTitle("Do you want to call?");
                    alertDialogBuilder.setMessage("Yes or No!")
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent(Intent.ACTION_CALL);
                                            intent.setData(Uri.parse("tel:" + phoneNumTv.getText().toString()));
                                            // ACTION_CALL dials directly and needs CALL_PHONE at
                                            // runtime. When that permission is not granted,
                                            // tapping Yes ends with no call and no message.
                                            if (ActivityCompat.checkSelfPermission(DetailHospitalActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                // PERMISSION NOT GRANTED
                                            }
                                            else {
                                                startActivity(intent);
                                            }

                                        }
                                    })

                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    Toast.makeText(DetailHospitalActivity.this, "Number not found", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.mobileNumTv2:

                if (!noMob2.equals("")) {
                    Log.e("Mobi..2",".."+noMob2);
                    callMob(noMob2);
                }
                break;

            case R.id.mobileNumTv3:

                if (!noMob3.equals("")) {
                    Log.e("Mobi..3",".."+noMob3);
                    callMob(noMob3);
                }
                break;

            case R.id.geoLocationCv:
                // Only the latitude is checked. When it is blank or the text "null", a toast is
                // shown instead of the map.
                if(!hosLat.trim().equals("null") && !hosLat.trim().equals("")){
                    Intent map_intent = new Intent(DetailHospitalActivity.this,MapActivity.class);
                    map_intent.putExtra("come_from","hospital");
                    map_intent.putExtra("lat",hosLat);
                    map_intent.putExtra("lng",hosLng);
                    map_intent.putExtra("data_name",hos_Name);
                    startActivity(map_intent);
                }else {
                    Toast.makeText(DetailHospitalActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.imagesCv:
                Intent hos_intent = new Intent(DetailHospitalActivity.this,ImagesListActivity.class);
                hos_intent.putExtra("come_from","hospital");
                // The key "comman_id" is sent exactly as spelled, as it is for the comment screen
                // too.
                hos_intent.putExtra("comman_id",hospitalId);
                startActivity(hos_intent);
                break;

            case R.id.nearLocationCv:
                // This card only shows a toast.
                Toast.makeText(DetailHospitalActivity.this, "Near Location Clicked", Toast.LENGTH_SHORT).show();
                break;

            case R.id.giveRatingTv:

                // The popup's bar is kept in ratingBar2, because addRattingData reads the rating
                // from it when it builds the request.
                final View view = LayoutInflater.from(DetailHospitalActivity.this).inflate(R.layout.ratting_popup,null);

                final AlertDialog.Builder builder = new AlertDialog.Builder(DetailHospitalActivity.this);
                builder.setView(view);
                alertDialog = builder.create();

                ImageView cancelIv = view.findViewById(R.id.cancelIv);
                Button saveButton = view.findViewById(R.id.saveButton);
                ratingBar2 = view.findViewById(R.id.ratingBar);

                //Save Button On Click!

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A float zero turns into "0.0", so an untouched bar gives a toast, and
                        // any nonzero star count is posted.
                        if(String.valueOf(ratingBar2.getRating()).equals("0.0")){
                            Toast.makeText(DetailHospitalActivity.this, "Give ratting first!", Toast.LENGTH_SHORT).show();
                        }else {
                            addRattingData();
                        }

                    }
                });

                //Cancel Icon On Click!

                cancelIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
                break;

            case R.id.commentTv:
                // The comment screen receives the same id and source keys as the images screen.
                Intent comment_intent = new Intent(DetailHospitalActivity.this,CommentListActivity.class);
                comment_intent.putExtra("comman_id",hospitalId);
                comment_intent.putExtra("come_from","hospital");
                startActivity(comment_intent);
                break;

            default:
                break;

        }

    }

    //Call Functionality

    public void callMob(final String nob) {
        // When Yes is tapped, the number is checked again for "" and "null" before a call intent
        // is built. This is the only check for numbers that hold the text "null".
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DetailHospitalActivity.this);
        alertDialogBuilder.setTitle("Do you want to call?");
        alertDialogBuilder.setMessage("yes or No!")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (!nob.equals("") && !nob.equals("null")) {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + nob));

                                    if (ActivityCompat.checkSelfPermission(DetailHospitalActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        // PERMISSION NOT GRANTED
                                    } else {
                                        startActivity(intent);
                                    }
                                } else {
                                    Toast.makeText(DetailHospitalActivity.this, "Number not found", Toast.LENGTH_SHORT).show();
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
    }


    //Method For Get Advertise Store Task !

    public class GetAdvertiseTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... params) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                    new Response.Listener<String>() {
                        JSONObject jsonObject;
                        @Override
                        public void onResponse(String response) {
                            try {
                                System.out.println("ADVERTISE_RESS :"+response);
                                jsonObject = new JSONObject(response);
                                // When "data" is missing, a JSONException is thrown and caught
                                // below, so no advertisement is shown and the fields stay "".
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if(jsonArray.length() > 0){
                                    // The loop runs once and reads element 0; any further
                                    // advertisements in the array are ignored.
                                    for(int i = 0; i<1; i++){
                                            String imageStr = jsonArray.getJSONObject(0).getString("mediapath").trim();

                                            imageName = jsonArray.getJSONObject(0).getString("advertisementname");
                                            imageAddress = jsonArray.getJSONObject(0).getString("address");
                                            imageNumber = jsonArray.getJSONObject(0).getString("mobileno");
                                            imageLink = jsonArray.getJSONObject(0).getString("url").trim();
                                            imageMessage = jsonArray.getJSONObject(0).getString("message");

                                            System.out.println("IMAGE_STR " +imageStr);

                                            // The image URL is the media host plus the trimmed
                                            // mediapath. advIv becomes visible only after a
                                            // successful load, and after an error it keeps its
                                            // layout visibility.
                                            Picasso.with(DetailHospitalActivity.this)
                                                    .load("http://media.example/"+imageStr)
                                                    .into(advIv, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            advIv.setVisibility(View.VISIBLE);
                                                        }

                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "advertisementlistview");
                    // adlocid is sent as a fixed value, and cityid comes from the stored global
                    // setting "login_city_id".
                    params.put("adlocid", "24");
                    params.put("cityid", CommonUtility.getGlobalString(DetailHospitalActivity.this,"login_city_id"));

                    return params;
                }
            };
            VolleyHelper.getInstance(DetailHospitalActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }

    //Method for add Rating Details !

    public void addRattingData(){
        // The progress dialog stays up until one of the two callbacks dismisses it.
        progressDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {

                    JSONObject jsonObject;

                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            // The rating popup is closed before the response is parsed, so it
                            // closes on a failure status as well as on success.
                            alertDialog.dismiss();
                            System.out.println("RATTING_RESPONSE " + response);
                            jsonObject = new JSONObject(response);
                            // When the status is "Success" (in any letter case), the list is
                            // cleared and reloaded from offset 0 so the new rating shows. Since
                            // index is 0, no loading row is removed. The adapter is attached again
                            // for the reloaded list.
                            if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                                Toast.makeText(DetailHospitalActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();

                                ratingListDAOS.clear();
                                index = 0;
                                count = 0;
                                rattingRv.setAdapter(ratingListAdapter);
                                getRatingListData(count);
                            } else {
                                // On any other status, the status text itself is shown to the
                                // user.
                                Toast.makeText(DetailHospitalActivity.this, jsonObject.getString("status"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the progress dialog closes, and the rating popup
                        // stays open so the user can try again.
                        progressDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "hospital_ratingadd");
                params.put("hospitalid", hospitalId);
                // The description is always sent empty. The rating goes as float text, for example
                // "4.0", and sysloginid comes from the stored "login_user_id".
                params.put("desc", "");
                params.put("rating", String.valueOf(ratingBar2.getRating()));
                params.put("sysloginid", CommonUtility.getGlobalString(DetailHospitalActivity.this,"login_user_id"));

                return params;
            }
        };
        VolleyHelper.getInstance(DetailHospitalActivity.this).addToRequestQueue(postRequest);
    }


    //Method Call Hospital Rating List !

    public void getRatingListData(final int number){

        // Asks for ratings with "from" set to number and "to" set to the end field, and appends
        // the parsed rows to the shared list.
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {

                    JSONArray jsonArray;

                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            // A nonzero index means a load-more null row sits at the end, and it
                            // is removed before new rows are appended.
                            if (index != 0) {
                                ratingListDAOS.remove(ratingListDAOS.size() - 1);
                                ratingListAdapter.notifyItemRemoved(ratingListDAOS.size());
                            }
                            System.out.println("RATING_RESSSS " + response);

                            JSONObject jsonObject = new JSONObject(response);
                            jsonArray = jsonObject.getJSONArray("data");
                            // An empty page appends nothing and only refreshes the list.
                            if (jsonArray.length()>0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    ratingListDAO = new RatingListDAO();
                                    ratingListDAO.setName(obj.getString("custname"));
                                    ratingListDAO.setRatting(obj.getString("rating"));
                                    ratingListDAOS.add(ratingListDAO);
                                }

                                // The adapter is attached only for the first page; later pages
                                // just notify it.
                                if (index == 0 && end == 10) {
                                    rattingRv.setAdapter(ratingListAdapter);
                                }
                                ratingListAdapter.notifyDataSetChanged();
                                // setLoaded runs after the notify, so the adapter can fire the
                                // next load-more once the new rows are laid out.
                                ratingListAdapter.setLoaded();

                            }else{
                                ratingListAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            // On a parse failure the loading row has already been removed, so the
                            // list shows what was loaded before.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed page takes its loading row away and is asked for again at the
                        // next scroll.
                        progressDialog.dismiss();
                        // Only a load-more request has a loading row and an advanced count to
                        // undo. The first page, where index is 0, leaves count at 0.
                        if (index != 0) {
                            ratingListDAOS.remove(ratingListDAOS.size() - 1);
                            ratingListAdapter.notifyItemRemoved(ratingListDAOS.size());
                            count = count - 10;
                        }
                        ratingListAdapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "hospital_ratinglist");
                params.put("hospitalid", hospitalId);
                params.put("from", String.valueOf(number));
                params.put("to", String.valueOf(end));

                System.out.println("ratting_para "+params);

                return params;
            }
        };
        // Each attempt waits up to 30 seconds, with Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 30000; //30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(DetailHospitalActivity.this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow arrives with the id android.R.id.home and closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The banner follows the activity lifecycle: it pauses before super, resumes after it, and
        // is destroyed with the activity.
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
