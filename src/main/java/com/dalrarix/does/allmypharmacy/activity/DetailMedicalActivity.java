/*
 * Shows one pharmacy's details taken from intent extras and lets the user call its numbers, open
 * its map location, images and comments, and rate it. It also lists its ratings page by page from
 * a POST backend. Every backend call is a Volley request on a shared queue, and responses update
 * this activity's fields and views on the main thread. Rating paging runs on three counters,
 * count, index and end. The load-more listener, the list response and the rating-save response all
 * read and reset them, with a null placeholder appended to the list while a page is in flight. A
 * banner, an interstitial and a server-chosen advert image are loaded alongside.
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so one switch on view id in onClick serves the views registered
 * in initialize; the advert image has a separate listener.
 */
public class DetailMedicalActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private TextView medi_nameTv, medi_addTv, phone_numTv, mobile_numTv, mediCityNameTv, commentTv, contactPersonTv, mobile_numTv2, mobile_numTv3;
    private LinearLayout medicalLocationLayout;
    private CardView geoLocationCv, imagesCv, nearLocationCv;
    private Bundle bundle;
    /**
     * Filled from the extras in initialize; medi_name is read from the medi_address extra and is
     * sent to the map screen as its data_name.
     */
    private String medical_id = "", medi_lat = "", medi_lng = "", medi_name = "";
    private ImageView homeIconIv, advIv;
    /**
     * Single endpoint for all three requests in this class; the action parameter in each request's
     * getParams picks the backend operation.
     */
    private String BASE_URL = "https://android.pharmacy.example/amp/json_backend.php";
    private ProgressDialog progressDialog;
    private RecyclerView rattingRv;
    private RatingListAdapter ratingListAdapter;
    private ArrayList<RatingListDAO> ratingListDAOS;
    private RatingListDAO ratingListDAO;
    private LinearLayoutManager layoutManager;
    /**
     * Reassigned both by the advert popup and by the rating popup, so it refers to whichever was
     * opened last; addRattingData's response dismisses that one.
     */
    AlertDialog alertDialog;
    private RatingBar ratingBar, ratingBar2;
    private EditText ratingEt;
    /**
     * Offset sent as from for the latest rating page, moved in steps of 10: up before a load-more
     * request, back down when that request cannot run or fails, and back to 0 after a rating is
     * saved.
     */
    private int count = 0;
    /**
     * index is the list size, loading placeholder included, when a load-more began, and it is 0
     * for a first page, which tells the response whether a placeholder must be removed; end is
     * index plus 10 and, together with index, marks the very first load.
     */
    private int index = 0, end = 10;
    /**
     * Set by GetAdvertiseTask from the first advert record and read when the advert popup opens;
     * until a response arrives they stay empty and the popup shows its fallbacks.
     */
    private String image_name = "", image_number = "", image_address = "", image_link = "", image_message = "";
    /**
     * Raw numbers from the extras used for dialing, while the text views show them with
     * separators.
     */
    private String noMob = "", noMob2 = "", noMob3 = "";

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_medical);
        // All setup happens after setContentView, since initialize looks up views in that layout.
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        medicalLocationLayout = (LinearLayout) findViewById(R.id.medLocationLayout);
        mediCityNameTv = (TextView) findViewById(R.id.mediCityNameTv);
        // The city label comes from the globally stored login_city string, not from the extras.
        mediCityNameTv.setText(CommonUtility.getGlobalString(DetailMedicalActivity.this, "login_city"));
        medicalLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);

        medi_nameTv = (TextView) findViewById(R.id.mediNameTv);
        medi_addTv = (TextView) findViewById(R.id.mediAddressTv);
        mobile_numTv = (TextView) findViewById(R.id.mobileNumTv);
        mobile_numTv2 = (TextView) findViewById(R.id.mobileNumTv2);
        mobile_numTv3 = (TextView) findViewById(R.id.mobileNumTv3);
        phone_numTv = (TextView) findViewById(R.id.phoneNumTv);
        giveRatingTv = (TextView) findViewById(R.id.giveRatingTv);
        commentTv = (TextView) findViewById(R.id.commentTv);
        contactPersonTv = (TextView) findViewById(R.id.contactPersonTv);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        geoLocationCv = (CardView) findViewById(R.id.geoLocationCv);
        imagesCv = (CardView) findViewById(R.id.imagesCv);
        nearLocationCv = (CardView) findViewById(R.id.nearLocationCv);
        rattingRv = (RecyclerView) findViewById(R.id.rattingRv);
        advIv = (ImageView) findViewById(R.id.advIv);
        layoutManager = new LinearLayoutManager(this);
        rattingRv.setLayoutManager(layoutManager);
        ratingListDAOS = new ArrayList<>();

        geoLocationCv.setOnClickListener(this);
        imagesCv.setOnClickListener(this);
        nearLocationCv.setOnClickListener(this);
        giveRatingTv.setOnClickListener(this);
        commentTv.setOnClickListener(this);
        phone_numTv.setOnClickListener(this);
        mobile_numTv.setOnClickListener(this);
        mobile_numTv2.setOnClickListener(this);
        mobile_numTv3.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setMessage("Please wait");
        // Not cancelable, so it stays up until a response or error listener dismisses it.
        progressDialog.setCancelable(false);

        mAdView = (PublisherAdView) findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Everything below that reads extras runs only when extras were passed; the screen
        // otherwise keeps its layout defaults and an empty medical_id.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            medi_nameTv.setText(bundle.getString("medi_name"));
            phone_numTv.setText(bundle.getString("phone_num"));
            mobile_numTv.setText(bundle.getString("mobile_num"));
            // The literal text null, not a Java null, marks a missing address; the extra itself
            // must be present, or calling equals on it throws.
            if (!bundle.getString("medi_address").equals("null")) {
                medi_addTv.setText(bundle.getString("medi_address"));
            } else {
                medi_addTv.setText("");
            }
            if (!bundle.getString("cnt_person").equals("null")) {
                contactPersonTv.setText(bundle.getString("cnt_person"));
            } else {
                contactPersonTv.setText("");
            }

            // Raw values are kept here for callMob, while the views below get formatted text.
            noMob = getIntent().getStringExtra("mobile_num");
            noMob2 = getIntent().getStringExtra("mobile_num2");
            noMob3 = getIntent().getStringExtra("mobile_num3");

            // Separators depend on which extra numbers exist. With mobile_num2 A and mobile_num3
            // B, the second view shows ", A, " and the third B. With only B, it shows ", " before
            // B. With only A, it shows ", A" and the third view is gone.
            if (!getIntent().getStringExtra("mobile_num2").equalsIgnoreCase("")) {
                if (!getIntent().getStringExtra("mobile_num3").equalsIgnoreCase("")) {
                    mobile_numTv2.setText(", " + getIntent().getStringExtra("mobile_num2") + ", ");
                } else {
                    mobile_numTv2.setText(", " + getIntent().getStringExtra("mobile_num2"));
                }
            } else {
                if (!getIntent().getStringExtra("mobile_num3").equalsIgnoreCase("")) {
                    mobile_numTv2.setText(", ");
                } else {
                    mobile_numTv2.setText("");
                }
            }

            // The third view is hidden rather than just emptied when there is no third number, so
            // no blank gap is left in the row.
            if (!getIntent().getStringExtra("mobile_num3").equalsIgnoreCase("")) {
                mobile_numTv3.setVisibility(View.VISIBLE);
                mobile_numTv3.setText(getIntent().getStringExtra("mobile_num3"));
            } else {
                mobile_numTv3.setVisibility(View.GONE);
                mobile_numTv3.setText("");
            }

            // The address extra, not the name, goes into medi_name.
            medi_name = bundle.getString("medi_address");
            medical_id = bundle.getString("medical_id");
            medi_lat = bundle.getString("medi_lat");
            medi_lng = bundle.getString("medi_lng");
            Log.e("lat..lng.", ".." + medi_lat + ".." + medi_lng);

            // Only a value that is neither empty nor the text null is parsed; text that is not a
            // number would make parseFloat throw.
            if (!bundle.getString("medi_rating").equals("") && !bundle.getString("medi_rating").equals("null")) {
                ratingBar.setRating(Float.parseFloat(bundle.getString("medi_rating")));
            }
        }

        /**HIT API FOR RATING LIST*/
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            // The dialog is shown only for the first page; later pages show the placeholder row
            // instead.
            progressDialog.show();
            // Requests from 0 to 10. The request is only queued here, and its response is
            // delivered on the main thread after initialize returns, so the adapter created below
            // already exists when the response uses it.
            getRatingListData(count);
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
        // The adapter gets the same list object that the responses append to, so notify calls are
        // enough to show new rows.
        ratingListAdapter = new RatingListAdapter(rattingRv, ratingListDAOS, this);
        ratingListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // A null entry is appended as the loading row; both list listeners remove the last
                // entry again when index is not 0.
                ratingListDAOS.add(null);
                ratingListAdapter.notifyItemInserted(ratingListDAOS.size() - 1);

                // The page request is made on a later turn of the main looper, after the
                // placeholder insertion has been posted to the adapter.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: after a first page of 10 rows plus the placeholder, the size is
                        // 11, so index becomes 11, end 21, and count moves from 0 to 10, which
                        // asks for from 10 to 20.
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

//FOR INTERSTITIAL
        mInterstitialAd = new InterstitialAd(this);
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getString(R.string.type_add));

        AdRequest adRequest2 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest2);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The interstitial is shown as soon as it finishes loading, so it can appear over
                // the screen at any moment after opening.
                showInterstitial();
            }
        });

        // Fetches the city's advert; advIv is made visible only once its image loads.
        new GetAdvertiseTask().execute();

        advIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup view is inflated on each tap, so the current image_ fields are
                // always what it shows.
                View view = LayoutInflater.from(DetailMedicalActivity.this).inflate(R.layout.adv_popup, null);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(DetailMedicalActivity.this);
                alertBuilder.setView(view);

                alertDialog = alertBuilder.create();

                ImageView cancelIv = (ImageView) view.findViewById(R.id.cancelIv);
                TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
                TextView contactNumTv = (TextView) view.findViewById(R.id.contactNumTv);
                TextView addressTv = (TextView) view.findViewById(R.id.addressTv);
                TextView linkTv = (TextView) view.findViewById(R.id.linkTv);
                TextView messageTv = (TextView) view.findViewById(R.id.messageTv);
                LinearLayout messageLayout = (LinearLayout) view.findViewById(R.id.messageLayout);

                nameTv.setText(image_name);
                // The text null and the empty value both count as missing; contact and address
                // then show Not Available, while the link and message sections are hidden.
                if (!image_number.equals("null") && !image_number.equals("")) {
                    contactNumTv.setText(image_number);
                } else {
                    contactNumTv.setText("Not Available");
                }
                if (!image_address.equals("null") && !image_address.equals("")) {
                    addressTv.setText(image_address);
                } else {
                    addressTv.setText("Not Available");
                }
                if (!image_link.equals("null") && !image_link.equals("")) {
                    linkTv.setText(image_link);
                } else {
                    linkTv.setVisibility(View.GONE);
                }
                if (!image_message.equals("null") && !image_message.equals("")) {
                    messageTv.setText(image_message);
                } else {
                    messageLayout.setVisibility(View.GONE);
                }
                linkTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The browser intent is built from the current image_link at tap time.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, CommonUtility.webUri(image_link));
                        startActivity(browserIntent);
                    }
                });
                cancelIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                // The popup closes through cancelIv or by the default outside-touch and back
                // behaviour, since it is not set non-cancelable.
                alertDialog.show();
            }
        });
    }

    /**
     * Guards against show being called before a successful load.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Each case handles one view registered in initialize; other ids fall through with no
        // action.
        int id = v.getId();
        switch (id) {
            case R.id.homeIconIv:
                // Starts HomeActivity without intent flags, so this activity stays on the back
                // stack beneath it.
                Intent home_intent = new Intent(DetailMedicalActivity.this, HomeActivity.class);
                startActivity(home_intent);
                break;
            case R.id.medLocationLayout:
                Intent city_intent = new Intent(DetailMedicalActivity.this, CityActivity.class);
                startActivity(city_intent);
                break;
            case R.id.mobileNumTv:
                // Only a non-empty number opens the confirm dialog; callMob then also rejects the
                // text null.
                if (!noMob.equals("")) {
                    Log.e("Mobi..1", ".." + noMob);
                    callMob(noMob);
                }
                break;
            case R.id.phoneNumTv:
                // Checks what the view shows, not a stored field; unlike callMob, the text null
                // would pass this check.
                if (phone_numTv.getText().toString().length() != 0) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DetailMedicalActivity.this);
                    alertDialogBuilder.setTitle("Do you want to call?");
                    alertDialogBuilder
                            .setMessage("Yes or No!")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    final Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + phone_numTv.getText().toString()));
                                    // The call starts only when CALL_PHONE is already granted;
                                    // otherwise pressing Yes just closes the dialog.
                                    if (ActivityCompat.checkSelfPermission(DetailMedicalActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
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
                    Toast.makeText(DetailMedicalActivity.this, "Number not found", Toast.LENGTH_SHORT).show();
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
            case R.id.geoLocationCv:
                // Only the latitude is checked; the longitude is passed on as it is.
                if (!medi_lat.trim().equals("null") && !medi_lat.trim().equals("")) {
                    Intent map_intent = new Intent(DetailMedicalActivity.this, MapActivity.class);
                    map_intent.putExtra("come_from", "medical");
                    map_intent.putExtra("lat", medi_lat);
                    map_intent.putExtra("lng", medi_lng);
                    map_intent.putExtra("data_name", medi_name);
                    Log.e("lat..lng2.", ".." + medi_lat + ".." + medi_lng);

                    startActivity(map_intent);
                } else {
                    Toast.makeText(DetailMedicalActivity.this, "Location not found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imagesCv:
                // The images screen gets this pharmacy's id under comman_id and come_from medical,
                // to know which record and which kind of record to list.
                Intent hos_intent = new Intent(DetailMedicalActivity.this, ImagesListActivity.class);
                hos_intent.putExtra("come_from", "medical");
                hos_intent.putExtra("comman_id", medical_id);
                startActivity(hos_intent);
                break;
            case R.id.giveRatingTv:
                // The rating popup is rebuilt on each tap, so ratingBar2 always points at the bar
                // in the newest popup.
                View view = LayoutInflater.from(DetailMedicalActivity.this).inflate(R.layout.ratting_popup, null);

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(DetailMedicalActivity.this);
                alertBuilder.setView(view);

                alertDialog = alertBuilder.create();

                ImageView cancelIv = (ImageView) view.findViewById(R.id.cancelIv);
                Button saveButton = (Button) view.findViewById(R.id.saveButton);
                ratingBar2 = (RatingBar) view.findViewById(R.id.ratingBar);

                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A float of zero turns into the text 0.0, so an untouched bar is refused
                        // and only a rating above zero is sent.
                        if (String.valueOf(ratingBar2.getRating()).equals("0.0")) {
                            Toast.makeText(DetailMedicalActivity.this, "Give ratting first!", Toast.LENGTH_SHORT).show();
                        } else {
                            addRattingData();
                        }
                    }
                });
                cancelIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
                break;
            case R.id.commentTv:
                // Passes the same comman_id and come_from pair as the images screen.
                Intent comment_intent = new Intent(DetailMedicalActivity.this, CommentListActivity.class);
                comment_intent.putExtra("comman_id", medical_id);
                comment_intent.putExtra("come_from", "medical");
                startActivity(comment_intent);
                break;
        }
    }

    /**
     * Shared by all three mobile number views; nob is captured by the dialog listener, so the
     * number checked on Yes is the one tapped.
     */
    public void callMob(final String nob) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DetailMedicalActivity.this);
        alertDialogBuilder.setTitle("Do you want to call?");
        alertDialogBuilder
                .setMessage("yes or No!")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Checks the number again at confirm time, where the text null is also
                        // refused.
                        if (!nob.equals("") && !nob.equals("null")) {
                            final Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + nob));
                            if (ActivityCompat.checkSelfPermission(DetailMedicalActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(DetailMedicalActivity.this, "Number not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The background thread does nothing but queue a Volley request; networking then runs on
     * Volley's threads, and the listeners run on the main thread.
     */
    public class GetAdvertiseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                    new Response.Listener<String>() {
                        private JSONObject jsonObject;

                        @Override
                        public void onResponse(String response) {
                            try {
                                System.out.println("ADVERTISE_RESS :" + response);
                                jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Only the first advert record is used; an empty data array leaves
                                // the advert hidden and the fields unchanged.
                                if (jsonArray.length() > 0) {
                                    final String imageStr = jsonArray.getJSONObject(0).getString("mediapath").trim();
                                    image_name = jsonArray.getJSONObject(0).getString("advertisementname").trim();
                                    image_address = jsonArray.getJSONObject(0).getString("address").trim();
                                    image_number = jsonArray.getJSONObject(0).getString("mobileno").trim();
                                    image_link = jsonArray.getJSONObject(0).getString("url").trim();
                                    // Unlike the other advert values, the message is not trimmed.
                                    image_message = jsonArray.getJSONObject(0).getString("message");

                                    System.out.println("IMAGE_STR " + imageStr);
                                    // The image address is a fixed host followed by the returned
                                    // mediapath; a failed load takes the empty onError path, and
                                    // advIv keeps its earlier visibility.
                                    Picasso.with(DetailMedicalActivity.this).load("http://amp.pharmacy.example/" + imageStr).into(advIv, new Callback() {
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
                                // A malformed body or missing key ends handling here, and any
                                // fields set before the failing key keep their new values.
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "advertisementlistview");
                    // cityid comes from the stored login city id, so the advert follows the user's
                    // chosen city.
                    params.put("adlocid", "22");
                    params.put("cityid", CommonUtility.getGlobalString(DetailMedicalActivity.this, "login_city_id"));
                    return params;
                }
            };
            VolleyHelper.getInstance(DetailMedicalActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }

    /**
     * Shows the progress dialog and posts the rating; on success the list is emptied and reloaded
     * from the first page.
     */
    public void addRattingData() {
        progressDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    private JSONObject jsonObject;

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Both dialogs are dismissed before parsing, so they close even when
                            // the body cannot be read.
                            progressDialog.dismiss();
                            alertDialog.dismiss();
                            jsonObject = new JSONObject(response);
                            // The status is compared without case; on any other status, that
                            // status text is shown as the toast.
                            if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                                Toast.makeText(DetailMedicalActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                // Resets paging for a fresh first page. end is not reset, so the
                                // adapter is attached here rather than through the first-page
                                // check in getRatingListData.
                                ratingListDAOS.clear();
                                index = 0;
                                count = 0;
                                rattingRv.setAdapter(ratingListAdapter);
                                getRatingListData(count);
                            } else {
                                Toast.makeText(DetailMedicalActivity.this, jsonObject.getString("status"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Catches any exception, not just JSON ones; the list is then left as
                            // it was before the save.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the progress dialog closes; the rating popup
                        // stays open so the user can press save again.
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "medical_ratingadd");
                params.put("medicalid", medical_id);
                // The float rating is sent as text, for example 3.5 or 4.0.
                params.put("rating", String.valueOf(ratingBar2.getRating()));
                params.put("sysloginid", CommonUtility.getGlobalString(DetailMedicalActivity.this, "login_user_id"));
                return params;
            }
        };
        VolleyHelper.getInstance(DetailMedicalActivity.this).addToRequestQueue(postRequest);
    }

    /**
     * Requests ten ratings from offset number and appends them to the shared list; the first-page
     * setup, placeholder removal and loaded flag all depend on index and end, set by the caller's
     * path.
     */
    public void getRatingListData(final int number) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    private JSONArray jsonArray;

                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            // A page that came through load-more ends with the null placeholder,
                            // which is taken out before new rows are added.
                            if (index != 0) {
                                ratingListDAOS.remove(ratingListDAOS.size() - 1);
                                ratingListAdapter.notifyItemRemoved(ratingListDAOS.size());
                            }
                            System.out.println("RATING_RESSSS "+response);
                            JSONObject jsonObject = new JSONObject(response);
                            jsonArray = jsonObject.getJSONArray("data");
                            // Each record keeps its custname and rating as text; the adapter
                            // decides how they are shown.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    ratingListDAO = new RatingListDAO();
                                    ratingListDAO.setName(object.getString("custname"));
                                    ratingListDAO.setRatting(object.getString("rating"));

                                    ratingListDAOS.add(ratingListDAO);
                                }
                                // True only for the very first load, when the adapter has not yet
                                // been set on the list.
                                if (index == 0 && end == 10) {
                                    rattingRv.setAdapter(ratingListAdapter);
                                }
                                ratingListAdapter.notifyDataSetChanged();
                                ratingListAdapter.setLoaded();
                            } else {
                                ratingListAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            // A malformed body after a load-more leaves the placeholder already
                            // removed but does not call setLoaded.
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
                        // count is decremented only for load-more pages, since a first page
                        // already asked for offset 0.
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "medical_ratinglist");
                params.put("medicalid", medical_id);
                // Example: number 10 gives from 10 and to 20.
                params.put("from", String.valueOf(number));
                params.put("to", String.valueOf(number + 10));
                System.out.println("ratting_para "+params);
                return params;
            }
        };

        // Rating pages wait up to 30 seconds per attempt, with Volley's default retry count and
        // backoff multiplier.
        int socketTimeout = 30000; //30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        postRequest.setRetryPolicy(policy);

        // The shared queue from VolleyHelper serves all three requests in this class.
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    /**
     * set back position
     **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, going back to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Declared here but assigned in initialize, like mAdView below.
     */
    private TextView giveRatingTv;
    /**
     * For AdMob
     */
    private PublisherAdView mAdView;

    @Override
    public void onPause() {
        // The banner is paused before the activity itself pauses.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner resumes only after the activity has resumed.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Releasing the banner before super.onDestroy frees the ad view while the activity is
        // still intact.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
