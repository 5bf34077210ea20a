/*
 * Shows one blood bank's details passed in by the launching intent, lets the user call its
 * numbers, open its map, images and comments, submit a star rating, and page through its ratings
 * from a backend. initialize fills the views from the extras, asks for the first ten ratings, and
 * wires the adapter's load-more callback to fetch ten more at a time. It also starts the banner,
 * interstitial and advertisement requests. Paging state lives in count, index and end, which the
 * load-more callback, getRatingListData's handlers and addRattingData's reset after a successful
 * post all share. Every backend call is a POST form through one Volley queue, and its action
 * parameter picks the operation.
 */
package com.dalrarix.does.allmypharmacy.activity;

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

public class DetailBloodbankActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private ImageView homeIconIv;
    private TextView mediCityNameTv;
    private LinearLayout medLocationLayout;
    private Bundle bundle;
    private TextView mediNameTv, mediAddressTv, mobileNumTv,mobileNumTv2,mobileNumTv3, phoneNumTv, giveRatingTv, contactPersonTv, commentTv;
    private RatingBar ratingBar;
    private CardView geoLocationCv, imagesCv, nearLocationCv;
    /**
     * Filled from the intent extras in initialize and read later by the click handlers and the
     * request parameters; they stay empty strings when no extras arrive.
     */
    private String bloodbankId = "", bbLat = "", bbLng = "", bb_name = "";
    private PublisherAdView mAdView;
    /**
     * Holds whichever popup was built last, the advertisement one or the rating one;
     * addRattingData's response dismisses the one held at that moment.
     */
    AlertDialog alertDialog;
    private RatingBar ratingBar2;
    private EditText ratingEt;
    private RecyclerView rattingRv;
    private RatingListAdapter ratingListAdapter;
    private RatingListDAO ratingListDAO;
    private ArrayList<RatingListDAO> ratingListDAOS;
    private ProgressDialog progressDialog;
    /**
     * The rating list, the rating post and the advertisement lookup all post to this one endpoint,
     * told apart by their action parameter.
     */
    private String BASE_URL = "https://api.example/amp/json_backend.php";
    private LinearLayoutManager layoutManager;
    /**
     * count is the from offset of the next ratings page, index is the list size when a load-more
     * began (0 for the first or a reset load), and end is index plus ten.
     */
    private int count = 0, index = 0, end = 10;
    private ImageView advIv;
    /**
     * Details of the first advertisement returned, set by GetAdvertiseTask and shown in the popup
     * that opens when advIv is tapped.
     */
    private String imageName="",imageNumber="",imageAddress="",imageLink="",imageMessage="";
    InterstitialAd mInterstitialAd;
    /**
     * Raw mobile numbers from the extras, kept apart from the text views because mobileNumTv2
     * shows separator commas around its number.
     */
    private  String noMob="",noMob2="",noMob3="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_bloodbank);
        // All view lookup, extra handling and request start-up happen in initialize, so the layout
        // must be set first.
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The title is hidden because the toolbar shows the login city and a home icon instead;
        // the up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        medLocationLayout = (LinearLayout) findViewById(R.id.medLocationLayout);
        mediCityNameTv = (TextView) findViewById(R.id.mediCityNameTv);
        mediCityNameTv.setText(CommonUtility.getGlobalString(DetailBloodbankActivity.this, "login_city"));
        medLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);
        mediNameTv = (TextView) findViewById(R.id.mediNameTv);
        mediAddressTv = (TextView) findViewById(R.id.mediAddressTv);
        mobileNumTv = (TextView) findViewById(R.id.mobileNumTv);
        mobileNumTv2 = (TextView) findViewById(R.id.mobileNumTv2);
        mobileNumTv3 = (TextView) findViewById(R.id.mobileNumTv3);
        phoneNumTv = (TextView) findViewById(R.id.phoneNumTv);
        giveRatingTv = (TextView) findViewById(R.id.giveRatingTv);
        contactPersonTv = (TextView) findViewById(R.id.contactPersonTv);
        commentTv = (TextView) findViewById(R.id.commentTv);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        geoLocationCv = (CardView) findViewById(R.id.geoLocationCv);
        imagesCv = (CardView) findViewById(R.id.imagesCv);
        nearLocationCv = (CardView) findViewById(R.id.nearLocationCv);
        rattingRv = (RecyclerView) findViewById(R.id.rattingRv);
        advIv = (ImageView) findViewById(R.id.advIv);
        layoutManager = new LinearLayoutManager(DetailBloodbankActivity.this);
        rattingRv.setLayoutManager(layoutManager);
        // The adapter is built on this same list further down, so rows are added and removed here
        // and the adapter is told through notify calls.
        ratingListDAOS=new ArrayList<>();
        geoLocationCv.setOnClickListener(this);
        imagesCv.setOnClickListener(this);
        nearLocationCv.setOnClickListener(this);
        giveRatingTv.setOnClickListener(this);
        commentTv.setOnClickListener(this);
        phoneNumTv.setOnClickListener(this);
        mobileNumTv.setOnClickListener(this);
        mobileNumTv2.setOnClickListener(this);
        mobileNumTv3.setOnClickListener(this);

        // One shared non-cancelable dialog covers the first page load and the rating post; each
        // response or error path dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        mAdView = (PublisherAdView) findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        bundle = getIntent().getExtras();
        if (bundle != null) {
            mediNameTv.setText(bundle.getString("bb_name"));
            mediAddressTv.setText(bundle.getString("bb_address"));
            phoneNumTv.setText(bundle.getString("phone_num"));
            mobileNumTv.setText(bundle.getString("mobile_num"));
            // These three extras are read as strings and compared with equalsIgnoreCase, so the
            // launcher is expected to send mobile_num2 and mobile_num3 as empty strings when
            // absent.
            noMob = getIntent().getStringExtra("mobile_num");
            noMob2 = getIntent().getStringExtra("mobile_num2");
            noMob3 = getIntent().getStringExtra("mobile_num3");
            // Builds the comma separators between the three numbers: with both second and third
            // set the middle view reads ", N2, ", with only the second ", N2", with only the third
            // ", ", and with neither it is blank.
            if(!getIntent().getStringExtra("mobile_num2").equalsIgnoreCase("")){
                if(!getIntent().getStringExtra("mobile_num3").equalsIgnoreCase("")) {
                    mobileNumTv2.setText(", "+getIntent().getStringExtra("mobile_num2")+", ");
                } else{
                    mobileNumTv2.setText(", "+getIntent().getStringExtra("mobile_num2"));
                }
            } else {
                if(!getIntent().getStringExtra("mobile_num3").equalsIgnoreCase("")) {
                    mobileNumTv2.setText(", ");
                } else{
                    mobileNumTv2.setText("");
                }
            }

            // The third number view is removed from the layout when there is no third number, so
            // no stray space is left.
            if(!getIntent().getStringExtra("mobile_num3").equalsIgnoreCase("")){
                mobileNumTv3.setVisibility(View.VISIBLE);
                mobileNumTv3.setText(getIntent().getStringExtra("mobile_num3"));
            } else {
                mobileNumTv3.setVisibility(View.GONE);
                mobileNumTv3.setText("");
            }
            contactPersonTv.setText(bundle.getString("cnt_person"));
            bloodbankId=bundle.getString("bb_id");
            bbLat = bundle.getString("bb_lat");
            bbLng = bundle.getString("bb_lng");
            // bb_name takes the bb_address extra; it is what the map screen receives as data_name.
            bb_name = bundle.getString("bb_address");
            // Both an empty string and the literal text null mean no rating yet; anything else
            // must parse as a float for the star bar.
            if (!bundle.getString("bb_rating").equals("") && !bundle.getString("bb_rating").equals("null"))
                ratingBar.setRating(Float.parseFloat(bundle.getString("bb_rating")));
        }

        // Without a network no request is made and the progress dialog is never shown; the list
        // stays empty until a rating is posted.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            getRatingListData(count);
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }

        // The adapter is created after the first request is queued; Volley delivers the response
        // later on the main thread, after initialize has returned, so the adapter exists by then.
        ratingListAdapter = new RatingListAdapter(rattingRv, ratingListDAOS, DetailBloodbankActivity.this);
        ratingListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry acts as the loading row at the end of the list; the response or
                // error path of getRatingListData removes it.
                ratingListDAOS.add(null);
                ratingListAdapter.notifyItemInserted(ratingListDAOS.size() - 1);
                // Posting defers the fetch to a later pass of the main loop, after the insertion
                // above has been dispatched.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        //Load more data for reyclerview
                        index = ratingListDAOS.size();
                        // Example: after a first page of ten, the list holds eleven with the null,
                        // so index becomes 11, end 21 and count 10, and the request asks for from
                        // 10 to 20.
                        end = index + 10;
                        count = count + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getRatingListData(count);
                        } else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            ratingListDAOS.remove(ratingListDAOS.size() - 1);
                            ratingListAdapter.notifyItemRemoved(ratingListDAOS.size());
                            // Rolls count back so the next scroll asks for the same offset again.
                            count = count - 10;
                            ratingListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // The interstitial is shown as soon as it finishes loading, through the listener below,
        // with no other trigger.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.type_add));

        AdRequest adRequest2 = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest2);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
        // The task's background step only queues a Volley request; the parsed result arrives later
        // on the main thread.
        new GetAdvertiseTask().execute();

        advIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any field that is empty or the literal text null shows Not Available for number
                // and address, or hides the link or message row.
                View view = LayoutInflater.from(DetailBloodbankActivity.this).inflate(R.layout.adv_popup, null);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(DetailBloodbankActivity.this);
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
                if(imageNumber.equals("null")||imageNumber.equals("")){
                    contactNumTv.setText("Not Available");
                }else{
                    contactNumTv.setText(imageNumber);
                }

                if(imageAddress.equals("null")||imageAddress.equals("")){
                    addressTv.setText("Not Available");
                }else{
                    addressTv.setText(imageAddress);
                }

                if(imageLink.equals("null")||imageLink.equals("")){
                    linkTv.setVisibility(View.GONE);
                }else{
                    linkTv.setText(imageLink);
                }
                if(imageMessage.equals("null")||imageMessage.equals("")){
                    messageLayout.setVisibility(View.GONE);
                }else{
                    messageTv.setText(imageMessage);
                }
                linkTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link text is handed to CommonUtility.webUri to build the address the
                        // browser opens.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, CommonUtility.webUri(imageLink));
                        startActivity(browserIntent);
                    }
                });
                cancelIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the field, which at this moment holds this popup, since it was
                        // assigned just above when the popup was built.
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /*chk interstial*/
    private void showInterstitial() {
        // Guarded because show is only allowed once an ad has loaded.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Routes every registered click in this screen by view id; the advertisement image has its
        // own listener and does not come here.
        switch (id) {
            case R.id.homeIconIv:
                Intent home_intent = new Intent(DetailBloodbankActivity.this, HomeActivity.class);
                startActivity(home_intent);
                break;
            case R.id.medLocationLayout:
                Intent city_intent = new Intent(DetailBloodbankActivity.this, CityActivity.class);
                startActivity(city_intent);
                break;

            case R.id.mobileNumTv:
                // An empty number gives no reaction at all; callMob also rejects the literal text
                // null after the user confirms.
                if(!noMob.equals("")) {
                    Log.e("Mobi..1",".."+noMob);
                    callMob(noMob);
                }
                break;
            case R.id.phoneNumTv:
                // The landline number is taken from the view text rather than from a field, so it
                // is whatever initialize put there.
                if (phoneNumTv.getText().toString().length() != 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DetailBloodbankActivity.this);
                    alertDialogBuilder.setTitle("Do you want to call?");
                    alertDialogBuilder
                            .setMessage("Yes or No!")
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent intent = new Intent(Intent.ACTION_CALL);
                                            intent.setData(Uri.parse("tel:" + phoneNumTv.getText().toString()));
                                            // Without the CALL_PHONE grant the handler returns and
                                            // no call is placed.
                                            if (ActivityCompat.checkSelfPermission(DetailBloodbankActivity.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                return;
                                            }
                                            startActivity(intent);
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
                    Toast.makeText(DetailBloodbankActivity.this, "Number not found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.mobileNumTv2:
                if(!noMob2.equals("")) {
                    Log.e("Mobi..2",".."+noMob2);
                    callMob(noMob2);
                }
                break;
            case R.id.mobileNumTv3:
                if(!noMob3.equals("")) {
                    Log.e("Mobi..3",".."+noMob3);
                    callMob(noMob3);
                }
                break;
            case R.id.geoLocationCv:
                // Only the latitude is checked for empty or null; the longitude is passed along as
                // it came.
                if (!bbLat.trim().equals("null") && !bbLat.trim().equals("")) {
                    Intent map_intent = new Intent(DetailBloodbankActivity.this, MapActivity.class);
                    map_intent.putExtra("come_from", "bloodbank");
                    map_intent.putExtra("lat", bbLat);
                    map_intent.putExtra("lng", bbLng);
                    map_intent.putExtra("data_name", bb_name);
                    startActivity(map_intent);
                } else {
                    Toast.makeText(DetailBloodbankActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imagesCv:
                Intent hos_intent = new Intent(DetailBloodbankActivity.this, ImagesListActivity.class);
                hos_intent.putExtra("come_from", "bloodbank");
                hos_intent.putExtra("comman_id", bloodbankId);
                startActivity(hos_intent);
                break;
            case R.id.nearLocationCv:
                // This card shows only a toast and opens no screen.
                Toast.makeText(DetailBloodbankActivity.this, "Near Location Clicked", Toast.LENGTH_SHORT).show();
                break;

            case R.id.giveRatingTv:
                // The popup's RatingBar is kept in ratingBar2 because addRattingData reads its
                // value when the request is built.
                View view = LayoutInflater.from(this).inflate(R.layout.ratting_popup, null);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setView(view);
                alertDialog = alertBuilder.create();
                ImageView cancelIv = (ImageView) view.findViewById(R.id.cancelIv);
                Button saveButton = (Button) view.findViewById(R.id.saveButton);
                ratingBar2=(RatingBar)view.findViewById(R.id.ratingBar);

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An untouched bar gives 0.0f, whose string form is 0.0, so submitting
                        // with no stars only shows a toast.
                        if(String.valueOf(ratingBar2.getRating()).equals("0.0")){
                            Toast.makeText(DetailBloodbankActivity.this, "Give ratting first!",Toast.LENGTH_SHORT).show();
                        }else{
                            addRattingData();
                        }
                    }
                });

                cancelIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();

                break;

            case R.id.commentTv:
                Intent comment_intent = new Intent(DetailBloodbankActivity.this, CommentListActivity.class);
                comment_intent.putExtra("comman_id", bloodbankId);
                comment_intent.putExtra("come_from", "bloodbank");
                startActivity(comment_intent);
                break;
        }
    }

    /**
     * Asks for confirmation before dialing; the number must be neither empty nor the literal text
     * null, and the call needs the CALL_PHONE grant.
     */
    public void callMob(final String nob) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DetailBloodbankActivity.this);
        alertDialogBuilder.setTitle("Do you want to call?");
        alertDialogBuilder
                .setMessage("yes or No!")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(!nob.equals("") && !nob.equals("null")){
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + nob));
                            if (ActivityCompat.checkSelfPermission(DetailBloodbankActivity.this, android.Manifest.permission.CALL_PHONE) !=
                                    PackageManager.PERMISSION_GRANTED) {
                                // Without the permission the dialog closes and nothing happens.
                                return;
                            }
                            startActivity(intent);
                        } else {
                            Toast.makeText(DetailBloodbankActivity.this, "Number not found", Toast.LENGTH_SHORT).show();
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

    /**
     * Posts the chosen star value for this blood bank and the logged-in user; on success it
     * reloads the ratings from the start so the new entry appears.
     */
    public void addRattingData() {
        progressDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    JSONObject jsonObject;

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Both dialogs are dismissed before parsing, so a malformed response
                            // still closes them.
                            progressDialog.dismiss();
                            alertDialog.dismiss();
                            jsonObject = new JSONObject(response);
                            System.out.println("RATTING_RESPONSE " + jsonObject.toString());

                            if (jsonObject.getString("status").equalsIgnoreCase("Success")){
                                Toast.makeText(DetailBloodbankActivity.this, jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                                // Resets paging to the first page: index and count go to 0 and the
                                // adapter is reattached, because end is not reset and
                                // getRatingListData only attaches the adapter when end is 10.
                                ratingListDAOS.clear();
                                index=0;
                                count=0;
                                rattingRv.setAdapter(ratingListAdapter);
                                getRatingListData(count);
                            }else{
                                // On a non-success reply the status value itself is shown as the
                                // toast text.
                                Toast.makeText(DetailBloodbankActivity.this, jsonObject.getString("status"),Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed post leaves the rating popup open so the user can try again.
                        progressDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "bloodbank_ratingadd");
                params.put("bloodbankid", bloodbankId);
                // getParams runs when Volley builds the request body, so it sends the bar's value
                // at that time, not at the time of the click.
                params.put("rating", String.valueOf(ratingBar2.getRating()));
                params.put("sysloginid", CommonUtility.getGlobalString(DetailBloodbankActivity.this, "login_user_id"));
                System.out.println("ratting_param "+params.toString());
                return params;
            }
        };
        VolleyHelper.getInstance(DetailBloodbankActivity.this).addToRequestQueue(postRequest);
    }

    /**
     * Fetches ten ratings starting at number and appends them to the shared list; whether a
     * loading row needs removing is decided from index.
     */
    public void getRatingListData(final int number) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    JSONArray jsonArray;

                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            // A nonzero index means this page came from load-more, so the null
                            // loading row at the end is dropped before new rows are added.
                            if (index != 0) {
                                ratingListDAOS.remove(ratingListDAOS.size() - 1);
                                ratingListAdapter.notifyItemRemoved(ratingListDAOS.size());
                            }
                            System.out.println("RATING_RESSSS " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            jsonArray = jsonObject.getJSONArray("data");
                            // Only the custname and rating fields of each entry are kept; a
                            // missing key throws JSONException and the rest of the page is
                            // skipped.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    ratingListDAO = new RatingListDAO();
                                    ratingListDAO.setName(jsonObject1.getString("custname"));
                                    ratingListDAO.setRatting(jsonObject1.getString("rating"));
                                    ratingListDAOS.add(ratingListDAO);
                                }
                                // True only for the first load from initialize, where the adapter
                                // is attached once the first rows exist.
                                if (index == 0 && end == 10) {
                                    rattingRv.setAdapter(ratingListAdapter);
                                }
                                ratingListAdapter.notifyDataSetChanged();
                                // setLoaded is called only when rows arrive; an empty page just
                                // refreshes the list and does not call it.
                                ratingListAdapter.setLoaded();
                            } else {
                                ratingListAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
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
                        // The loading row and the rollback of count apply only to load-more pages;
                        // a failed first page just clears the loading state.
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
                Map<String, String> params = new HashMap<>();
                params.put("action", "bloodbank_ratinglist");
                params.put("bloodbankid", bloodbankId);
                params.put("from", String.valueOf(number));
                // The window is always ten wide: number 20 asks for from 20 to 30.
                params.put("to", String.valueOf(number + 10));
                return params;
            }
        };
        // Each attempt may wait 30 seconds, and Volley's default retry count and backoff apply on
        // top of that.
        int socketTimeout = 30000; // 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(DetailBloodbankActivity.this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes, so it only
        // runs while the screen is in the foreground.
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
        // The banner is released before the activity is torn down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Loads one advertisement for the current city and shows its image in advIv; the popup fields
     * it fills are read by advIv's click listener.
     */
    public class GetAdvertiseTask extends AsyncTask<Void, Void, Void> {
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
                                JSONArray jsonArray=jsonObject.getJSONArray("data");
                                if (jsonArray.length()>0) {
                                    // Only the first entry of the data array is used; any others
                                    // are ignored.
                                    String imageStr=jsonArray.getJSONObject(0).getString("mediapath").trim();
                                    imageName=jsonArray.getJSONObject(0).getString("advertisementname").trim();
                                    imageAddress=jsonArray.getJSONObject(0).getString("address").trim();
                                    imageNumber=jsonArray.getJSONObject(0).getString("mobileno").trim();
                                    imageLink=jsonArray.getJSONObject(0).getString("url").trim();
                                    imageMessage=jsonArray.getJSONObject(0).getString("message").trim();
                                    System.out.println("IMAGE_STR "+imageStr);
                                    // advIv is made visible only after the image loads, so the
                                    // popup can only be opened once the fields above are set; a
                                    // failed load leaves it as it was.
                                    Picasso.with(DetailBloodbankActivity.this).load("http://media.example/"+imageStr).into(advIv, new com.squareup.picasso.Callback() {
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
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "advertisementlistview");
                    // The location id is a fixed value; the city id comes from the login stored by
                    // CommonUtility.
                    params.put("adlocid", "26");
                    params.put("cityid", CommonUtility.getGlobalString(DetailBloodbankActivity.this, "login_city_id"));
                    return params;
                }
            };
            VolleyHelper.getInstance(DetailBloodbankActivity.this).addToRequestQueue(postRequest);
            // The returned value is unused; the work finishes in the Volley callbacks.
            return null;
        }
    }
}
