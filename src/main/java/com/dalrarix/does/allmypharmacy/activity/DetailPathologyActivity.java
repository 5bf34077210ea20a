/*
 * Shows one pathology lab's details from the launching Intent's extras and lets the user call its
 * numbers, open its map, images and comments, and rate it. Ratings are listed ten at a time: the
 * first page is requested during setup, and later pages are requested when the adapter's load-more
 * listener fires. Three operations (list ratings, add a rating, fetch an advert) are POSTs to one
 * endpoint, told apart by the "action" parameter. Their Volley responses arrive later on the main
 * thread and change shared fields such as the rating list, the paging counters, the advert text
 * and the popup dialog. Ad views and the interstitial are loaded in setup and follow the
 * activity's lifecycle.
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
 * Handles every tappable view in its own onClick switch; the advert image and the popup buttons
 * have their own listeners.
 */
public class DetailPathologyActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private ImageView homeIconIv, advIv;
    private LinearLayout medLocationLayout;
    private TextView mediCityNameTv, mediNameTv, mediAddressTv, mobileNumTv, phoneNumTv, giveRatingTv;
    private TextView mobileNumTv2, mobileNumTv3;
    private TextView commentTv, contactPersonTv, serviceNameTv, docNameTv;
    private RatingBar ratingBar, ratingBar2;
    private EditText ratingEt;
    private CardView geoLocationCv, imagesCv, nearLocationCv;
    private Bundle bundle;

    private RecyclerView rattingRv;
    private LinearLayoutManager layoutManager;
    private ProgressDialog progressDialog;
    private ArrayList<RatingListDAO> ratingListDAOS;
    private RatingListDAO ratingListDAO;
    private RatingListAdapter ratingListAdapter;
    /**
     * Default to empty so that requests and the map check still get strings when the Intent has no
     * extras; with extras they are replaced by the bundle's values.
     */
    private String pathologyId = "", pathoLat = "", pathoLng = "", path_Name = "";
    /**
     * Every backend call posts to this one URL, and the "action" parameter picks the operation.
     */
    private String BASE_URL = "https://android.example/amp/json_backend.php";
    /**
     * Holds whichever popup was built last, the advert popup or the rating popup, and its cancel
     * buttons and the rating response dismiss this field.
     */
    AlertDialog alertDialog;
    /**
     * count is the "from" offset of the next rating page, and index is the list size when a
     * further page is requested; 0 marks the first page, which has no loading row.
     */
    private int count = 0, index = 0;
    /**
     * Equals index plus 10 after each load-more; the first page is the only one where it is still
     * 10 with index 0.
     */
    private int end = 10;

    private PublisherAdView mAdView;
    InterstitialAd mInterstitialAd;

    /**
     * Filled from the first advert record once the advert response arrives; until then the popup
     * shows these empty values as "Not Available".
     */
    private String imageName = "", imageNumber = "", imageAddress = "", imageLink = "", imageMessage = "";
    /**
     * Raw numbers from the Intent, kept apart from the formatted separators shown in the text
     * views so that calls use the bare number.
     */
    private String noMob = "", noMob2 = "", noMob3 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pathology);
        initialize();
    }

    /**
     * Must run after setContentView, because it looks up every view and reads the extras before
     * the first rating request and the adverts are started.
     */
    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        medLocationLayout = (LinearLayout) findViewById(R.id.medLocationLayout);
        mediCityNameTv = (TextView) findViewById(R.id.mediCityNameTv);
        mediCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));
        medLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);

        mediNameTv = (TextView) findViewById(R.id.mediNameTv);
        mediAddressTv = (TextView) findViewById(R.id.mediAddressTv);
        mobileNumTv = (TextView) findViewById(R.id.mobileNumTv);
        mobileNumTv2 = (TextView) findViewById(R.id.mobileNumTv2);
        mobileNumTv3 = (TextView) findViewById(R.id.mobileNumTv3);
        phoneNumTv = (TextView) findViewById(R.id.phoneNumTv);
        giveRatingTv = (TextView) findViewById(R.id.giveRatingTv);
        commentTv = (TextView) findViewById(R.id.commentTv);
        contactPersonTv = (TextView) findViewById(R.id.contactPersonTv);
        serviceNameTv = (TextView) findViewById(R.id.serviceNameTv);
        docNameTv = (TextView) findViewById(R.id.docNameTv);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        //Card
        geoLocationCv = (CardView) findViewById(R.id.geoLocationCv);
        imagesCv = (CardView) findViewById(R.id.imagesCv);
        nearLocationCv = (CardView) findViewById(R.id.nearLocationCv);

        advIv = (ImageView) findViewById(R.id.advIv);

        geoLocationCv.setOnClickListener(this);
        phoneNumTv.setOnClickListener(this);
        mobileNumTv.setOnClickListener(this);
        mobileNumTv2.setOnClickListener(this);
        mobileNumTv3.setOnClickListener(this);
        imagesCv.setOnClickListener(this);
        nearLocationCv.setOnClickListener(this);
        giveRatingTv.setOnClickListener(this);
        commentTv.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        rattingRv = (RecyclerView) findViewById(R.id.rattingRv);
        layoutManager = new LinearLayoutManager(this);
        rattingRv.setLayoutManager(layoutManager);
        mAdView = (PublisherAdView) findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        ratingListDAOS = new ArrayList<>();

        // Without extras the detail views stay empty and the id stays "", so the rating request
        // sends an empty id.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            mediNameTv.setText(bundle.getString("pathology_name"));
            mediAddressTv.setText(bundle.getString("pathology_address"));
            phoneNumTv.setText(bundle.getString("phone_num"));
            mobileNumTv.setText(bundle.getString("mobile_num"));
            serviceNameTv.setText(bundle.getString("remark"));
            docNameTv.setText(bundle.getString("doctor"));

            // Kept unformatted for callMob; the text views below get commas added.
            noMob = getIntent().getStringExtra("mobile_num");
            noMob2 = getIntent().getStringExtra("mobile_num2");
            noMob3 = getIntent().getStringExtra("mobile_num3");

            // Builds the separators so the three numbers read as a list. With num2 "111" and num3
            // "222", mobileNumTv2 shows ", 111, " and mobileNumTv3 shows "222"; with num2 empty
            // and num3 "222" it shows ", " and then "222". The caller must supply both extras,
            // empty when absent, because they are compared without a null check.
            if (!getIntent().getStringExtra("mobile_num2").equalsIgnoreCase("")) {
                if (!getIntent().getStringExtra("mobile_num3").equalsIgnoreCase("")) {
                    mobileNumTv2.setText(", " + getIntent().getStringExtra("mobile_num2") + ", ");
                } else {
                    mobileNumTv2.setText(", " + getIntent().getStringExtra("mobile_num2"));
                }
            } else {
                if (!getIntent().getStringExtra("mobile_num3").equalsIgnoreCase("")) {
                    mobileNumTv2.setText(", ");
                } else {
                    mobileNumTv2.setText("");
                }
            }

            // The third number view is hidden when it has no number, so it takes no space and
            // cannot be tapped.
            if (!getIntent().getStringExtra("mobile_num3").equalsIgnoreCase("")) {
                mobileNumTv3.setVisibility(View.VISIBLE);
                mobileNumTv3.setText(getIntent().getStringExtra("mobile_num3"));
            } else {
                mobileNumTv3.setVisibility(View.GONE);
                mobileNumTv3.setText("");
            }

            contactPersonTv.setText(bundle.getString("cnt_person"));

            // These values feed the backend requests, the map screen, and the image and comment
            // screens.
            pathologyId = bundle.getString("pathology_id");
            pathoLat = bundle.getString("pathology_lat");
            pathoLng = bundle.getString("pathology_lng");
            path_Name = bundle.getString("pathology_address");

            // The server may send an empty string or the text "null". For example "3.5" shows
            // three and a half stars; anything else must parse as a float.
            if (!bundle.getString("pathology_rating").equals("") && !bundle.getString("pathology_rating").equals("null")) {
                ratingBar.setRating(Float.parseFloat(bundle.getString("pathology_rating")));
            }
        }

        // The first page (from 0, to 10) is requested only when a network is available; with no
        // network the list stays empty until a rating is added.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            getRatingListData(count);
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }

        // Created after the first request is queued, which works because the Volley response is
        // delivered later on the main thread, after this method has returned.
        ratingListAdapter = new RatingListAdapter(rattingRv, ratingListDAOS, this);
        ratingListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry is the loading row at the end of the list; each later response or
                // failure removes it again when index is not 0.
                ratingListDAOS.add(null);
                ratingListAdapter.notifyItemInserted(ratingListDAOS.size() - 1);
                // Posting defers the paging work until after the current scroll callback, so the
                // inserted loading row is counted in ratingListDAOS.size().
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, with 10 ratings plus the loading row, index becomes 11, end
                        // 21 and count 10, so the request asks for from 10 to 20.
                        index = ratingListDAOS.size();
                        end = index + 10;
                        count = count + 10;

                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getRatingListData(count);
                        } else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            ratingListDAOS.remove(ratingListDAOS.size() - 1);
                            ratingListAdapter.notifyItemRemoved(ratingListDAOS.size());
                            count = count - 10;
                            ratingListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        //Ads
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.type_add));

        AdRequest adRequest2 = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest2);

        // Shows the interstitial as soon as it finishes loading, so it appears over this screen
        // without any user action.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });

        // The task's background step only queues a Volley request; the image and text are set in
        // that request's response on the main thread.
        new GetAdvertiseTask().execute();

        // The popup reads the advert fields at tap time, so it shows whatever the latest advert
        // response stored.
        advIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(DetailPathologyActivity.this);
                View layout = inflater.inflate(R.layout.adv_popup, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(DetailPathologyActivity.this);
                builder.setView(layout);
                alertDialog = builder.create();

                ImageView cancelIv = (ImageView) layout.findViewById(R.id.cancelIv);
                TextView nameTv = (TextView) layout.findViewById(R.id.nameTv);
                TextView contactNumTv = (TextView) layout.findViewById(R.id.contactNumTv);
                TextView addressTv = (TextView) layout.findViewById(R.id.addressTv);
                TextView linkTv = (TextView) layout.findViewById(R.id.linkTv);
                TextView messageTv = (TextView) layout.findViewById(R.id.messageTv);
                LinearLayout messageLayout = (LinearLayout) layout.findViewById(R.id.messageLayout);

                nameTv.setText(imageName);

                // The server may send empty or the text "null"; either one shows "Not Available"
                // instead of the number.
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

                // Hidden when there is no link, so its click listener below can only fire for a
                // non-empty link.
                if (!imageLink.equals("null") && !imageLink.equals("")) {
                    linkTv.setText(imageLink);
                } else {
                    linkTv.setVisibility(View.GONE);
                }

                // The whole message block is hidden when there is no message, not just the text.
                if (!imageMessage.equals("null") && !imageMessage.equals("")) {
                    messageTv.setText(imageMessage);
                } else {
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
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Called from onAdLoaded, and the isLoaded check keeps show from running on an ad that has not
     * loaded.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeIconIv:
                Intent home_intent = new Intent(this, HomeActivity.class);
                startActivity(home_intent);
                break;

            case R.id.medLocationLayout:
                Intent city_intent = new Intent(this, CityActivity.class);
                startActivity(city_intent);
                break;

            case R.id.phoneNumTv:
                // The landline is taken from the view text, which came from "phone_num"; an empty
                // view gives a toast instead of the dialog.
                if (phoneNumTv.getText().toString().length() != 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Do you want to call?");
                    alertDialogBuilder
                            .setMessage("Yes or No!")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + phoneNumTv.getText().toString()));
                                    // The call starts only when CALL_PHONE is already granted;
                                    // otherwise tapping Yes closes the dialog without calling.
                                    if (ActivityCompat.checkSelfPermission(DetailPathologyActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                        startActivity(intent);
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
                } else {
                    Toast.makeText(this, "Number not found", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.mobileNumTv:
                // Only an empty string is filtered here; callMob also filters the text "null" when
                // Yes is tapped.
                if (!noMob.equals("")) {
                    Log.e("Mobi..1", ".." + noMob);
                    callMob(noMob);
                }
                break;

            case R.id.mobileNumTv2:
                if (!noMob2.equals("")) {
                    Log.e("Mobi..2", ".." + noMob2);
                    callMob(noMob2);
                }
                break;

            case R.id.mobileNumTv3:
                if (!noMob3.equals("")) {
                    Log.e("Mobi..3", ".." + noMob3);
                    callMob(noMob3);
                }
                break;

            // The map screen opens only when a latitude is present and is not the text "null". It
            // receives the address stored in path_Name as its name, along with the literal
            // "doctor" as come_from.
            case R.id.geoLocationCv:
                if (!pathoLat.trim().equals("null") && !pathoLat.trim().equals("")) {
                    Intent map_intent = new Intent(this, MapActivity.class);
                    map_intent.putExtra("come_from", "doctor");
                    map_intent.putExtra("lat", pathoLat);
                    map_intent.putExtra("lng", pathoLng);
                    map_intent.putExtra("data_name", path_Name);
                    startActivity(map_intent);
                } else {
                    Toast.makeText(this, "Location not found", Toast.LENGTH_SHORT).show();
                }
                break;

            // The images and comments screens receive this lab's id under "comman_id" and
            // "pathology" as come_from.
            case R.id.imagesCv:
                Intent hos_intent = new Intent(this, ImagesListActivity.class);
                hos_intent.putExtra("come_from", "pathology");
                hos_intent.putExtra("comman_id", pathologyId);
                startActivity(hos_intent);
                break;

            case R.id.nearLocationCv:
                Toast.makeText(this, "Near Location Clicked", Toast.LENGTH_SHORT).show();
                break;

            // Each tap builds a new popup and stores it in alertDialog, replacing any earlier
            // popup there; the save path dismisses it through that field.
            case R.id.giveRatingTv:
                LayoutInflater inflater = LayoutInflater.from(this);
                View layout = inflater.inflate(R.layout.ratting_popup, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(layout);
                alertDialog = builder.create();

                ImageView cancelIv = (ImageView) layout.findViewById(R.id.cancelIv);
                Button saveButton = (Button) layout.findViewById(R.id.saveButton);
                // Kept in a field so that addRattingData's getParams can read the chosen stars
                // when Volley builds the request body.
                ratingBar2 = (RatingBar) layout.findViewById(R.id.ratingBar);

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A bar with no stars gives 0.0f, whose string is "0.0", so a rating of
                        // zero is refused and nothing is sent.
                        if (String.valueOf(ratingBar2.getRating()).equals("0.0")) {
                            Toast.makeText(DetailPathologyActivity.this, "Give ratting first!", Toast.LENGTH_SHORT).show();
                        } else {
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
                Intent comment_intent = new Intent(this, CommentListActivity.class);
                comment_intent.putExtra("comman_id", pathologyId);
                comment_intent.putExtra("come_from", "pathology");
                startActivity(comment_intent);
                break;
        }
    }

    /**
     * Shows the confirm dialog for one of the three mobile numbers; nob is final so the Yes
     * listener can use it.
     */
    public void callMob(final String nob) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Do you want to call?");
        alertDialogBuilder
                .setMessage("yes or No!")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Catches the text "null" as well as empty, and shows "Number not found"
                        // instead of dialing.
                        if (!nob.equals("") && !nob.equals("null")) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + nob));
                            if (ActivityCompat.checkSelfPermission(DetailPathologyActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(DetailPathologyActivity.this, "Number not found", Toast.LENGTH_SHORT).show();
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
     * Posts the chosen rating, and on success reloads the rating list from its first page. The
     * progress dialog is shown before queuing and dismissed in both listeners.
     */
    public void addRattingData() {
        progressDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL, new Response.Listener<String>() {
            JSONObject jsonObject;

            @Override
            public void onResponse(String response) {
                try {
                    progressDialog.dismiss();
                    // Closes the rating popup, which is still the dialog held in alertDialog while
                    // its save button is in use.
                    alertDialog.dismiss();
                    jsonObject = new JSONObject(response);
                    System.out.println("RATTING_RESPONSE " + jsonObject.toString());
                    // Only a status of "Success" in any letter case counts. Otherwise the status
                    // text itself is shown, and the list is left as it was.
                    if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                        Toast.makeText(DetailPathologyActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        // Resets paging to the first page, so a later scroll starts again from
                        // offset 10.
                        ratingListDAOS.clear();
                        index = 0;
                        count = 0;
                        // The adapter is set again here because the list response sets it only
                        // when end is still 10, which is no longer true once a page has been
                        // loaded.
                        rattingRv.setAdapter(ratingListAdapter);
                        getRatingListData(count);
                    } else {
                        Toast.makeText(DetailPathologyActivity.this, jsonObject.getString("status"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "pathology_ratingadd");
                params.put("pathologyid", pathologyId);
                // For example, four stars gives "4.0", the float as text.
                params.put("rating", String.valueOf(ratingBar2.getRating()));
                params.put("sysloginid", CommonUtility.getGlobalString(DetailPathologyActivity.this, "login_user_id"));
                System.out.println("ratting_param " + params.toString());
                return params;
            }
        };
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    /**
     * Asks for ratings from number to number+10, so 0 gives from 0, to 10. The response appends
     * them to ratingListDAOS and refreshes the adapter; the same request serves both the first
     * page and every later one.
     */
    public void getRatingListData(int number) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    JSONArray jsonArray;

                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            // Pages after the first have a loading row at the end, which must go
                            // before the new items are appended.
                            if (index != 0) {
                                ratingListDAOS.remove(ratingListDAOS.size() - 1);
                                ratingListAdapter.notifyItemRemoved(ratingListDAOS.size());
                            }
                            System.out.println("RATING_RESSSS " + response);
                            // Only custname and rating are read from each record in "data"; a
                            // missing key throws JSONException and leaves the list unchanged.
                            jsonArray = new JSONObject(response).getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    ratingListDAO = new RatingListDAO();
                                    ratingListDAO.setName(jsonObject.getString("custname"));
                                    ratingListDAO.setRatting(jsonObject.getString("rating"));
                                    ratingListDAOS.add(ratingListDAO);
                                }
                                // The adapter is attached to the RecyclerView only on the very
                                // first load; later pages only notify it.
                                if (index == 0 && end == 10) {
                                    rattingRv.setAdapter(ratingListAdapter);
                                }
                                ratingListAdapter.notifyDataSetChanged();
                                // Clears the adapter's loading state so the next scroll to the end
                                // can ask for another page.
                                ratingListAdapter.setLoaded();
                            } else {
                                ratingListAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page takes its loading row away and is asked for again at the next
                // scroll.
                progressDialog.dismiss();
                // Only pages after the first roll back count, because only those moved it forward
                // by 10 when the loading row was added.
                if (index != 0) {
                    ratingListDAOS.remove(ratingListDAOS.size() - 1);
                    ratingListAdapter.notifyItemRemoved(ratingListDAOS.size());
                    count = count - 10;
                }
                ratingListAdapter.setLoaded();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "pathology_ratinglist");
                params.put("pathologyid", pathologyId);
                params.put("from", String.valueOf(number));
                // The "to" bound is always ten past "from", matching the ten added to count on
                // each load-more.
                params.put("to", String.valueOf(number + 10));
                System.out.println("ratting_para " + params);
                return params;
            }
        };
        // Gives the rating list a 30 second socket timeout while keeping Volley's default retry
        // count and backoff.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow, enabled in initialize, closes this screen and returns to the
        // previous one.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The banner ad is paused before the activity pauses and resumed after it resumes, so it does
     * not run while hidden.
     */
    @Override
    public void onPause() {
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
        // Releases the banner ad before the activity is torn down; the null check covers a destroy
        // that happens before initialize set the view.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Queues the advert request from doInBackground and returns null, so there is nothing for
     * onPostExecute to use.
     */
    public class GetAdvertiseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL, new Response.Listener<String>() {
                JSONObject jsonObject;

                @Override
                public void onResponse(String response) {
                    try {
                        System.out.println("ADVERTISE_RESS :" + response);
                        jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            // Only the first advert in "data" is used. The other fields are
                            // trimmed, but the message is stored as sent.
                            String imageStr = jsonArray.getJSONObject(0).getString("mediapath").trim();
                            imageName = jsonArray.getJSONObject(0).getString("advertisementname").trim();
                            imageAddress = jsonArray.getJSONObject(0).getString("address").trim();
                            imageNumber = jsonArray.getJSONObject(0).getString("mobileno").trim();
                            imageLink = jsonArray.getJSONObject(0).getString("url").trim();
                            imageMessage = jsonArray.getJSONObject(0).getString("message");
                            System.out.println("IMAGE_STR " + imageStr);
                            // The image address is the fixed host followed by the media path.
                            // advIv is made visible only when the image loads; a failed load
                            // leaves its visibility as it was.
                            Picasso.with(DetailPathologyActivity.this).load("http://amp.example/" + imageStr).into(advIv, new com.squareup.picasso.Callback() {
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
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The city id comes from the stored login settings, so the adverts returned
                    // depend on the city chosen there.
                    params.put("action", "advertisementlistview");
                    params.put("adlocid", "28");
                    params.put("cityid", CommonUtility.getGlobalString(DetailPathologyActivity.this, "login_city_id"));
                    return params;
                }
            };
            VolleyHelper.getInstance(DetailPathologyActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }
}
