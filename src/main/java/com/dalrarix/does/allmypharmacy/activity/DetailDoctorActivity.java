/*
 * Shows one doctor's details taken from the launching Intent's extras. From there the user can
 * call a listed number, open the map, images or comments screens, and submit a rating. It also
 * loads a paged list of ratings and one advertisement through Volley POST requests to a JSON
 * backend. initialize, run from onCreate, binds the views, fills them from the extras, asks for
 * the first ratings page, and starts the banner, interstitial and advert loads. The fields count,
 * index and end hold the paging state shared by the load-more listener, getRatingListData and
 * addRattingData. ratingBar2 and alertDialog tie the rating popup to the request that saves it.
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

public class DetailDoctorActivity extends AppCompatActivity implements View.OnClickListener
{
    private Toolbar mToolbar;
    private ImageView homeIconIv,advIv;
    private TextView mediNameTv,mediAddressTv,mediCityNameTv,phoneNumTv,mobileNumTv,mobileNumTv2,giveRatingTv,mobileNumTv3,commentTv,specNameTv,contactPersonTv;
    private CardView geoLocationCv,imagesCv,nearLocationCv;
    private RatingBar ratingBar,ratingBar2;
    private LinearLayout medLocationLayout;
    private EditText ratingEt;
    /**
     * Holds whichever popup was built last, advert or rating. The dismiss calls in the cancel
     * buttons and in addRattingData's response close that popup.
     */
    AlertDialog alertDialog;
    private RecyclerView rattingRv;
    private RatingListAdapter ratingListAdapter;
    /**
     * doctorId goes out with every ratings request and is passed to the images and comments
     * screens. docLat and docLng gate and feed the map screen. doc_Name is filled from the
     * doc_address extra. Every request here posts to BASE_URL and picks its operation with the
     * action parameter.
     */
    private String doctorId="",docLat="",docLng="",doc_Name="",BASE_URL = "https://android.backend.example/amp/json_backend.php";
    /**
     * count is the from offset sent to the server; it starts at 0 and moves by 10 per load-more.
     * index is the list size when load-more fired, so 0 marks the first page. end is sent as the
     * to value.
     */
    private int count = 0,index=0,end=10;
    private LinearLayoutManager layoutManager;
    private Bundle bundle;
    private ProgressDialog progressDialog;
    /**
     * Backs the adapter. While a load-more page is in flight, a null entry at the end of this list
     * marks the loading row.
     */
    private ArrayList<RatingListDAO> ratingListDAOS;
    private RatingListDAO ratingListDAO;
    /**
     * Filled from the first advert record. They stay empty until that response arrives, so a popup
     * opened earlier shows Not Available.
     */
    private String imageName="",imageNumber="",imageAddress="",imageLink="",imageMessage="";
    /**
     * Raw mobile numbers from the extras, read later by the click handlers and passed to callMob.
     */
    private String noMob="",noMob2="",noMob3="";
    private PublisherAdView mAdView;
    /**
     * Shown as soon as it finishes loading, through the AdListener set in initialize.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_doctor);

        // All view binding and every network load start here, so setContentView above must run
        // first.
        initialize();
    }

    public void initialize()
    {
        mToolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The toolbar's title text is hidden; the up arrow it enables is handled in
        // onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeIconIv=(ImageView)findViewById(R.id.homeIconIv);

        medLocationLayout=(LinearLayout)findViewById(R.id.medLocationLayout);
        mediCityNameTv=(TextView)findViewById(R.id.mediCityNameTv);
        // The city label shows the value stored under login_city by CommonUtility.
        mediCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));

        medLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);

        mediNameTv=(TextView)findViewById(R.id.mediNameTv);
        mediAddressTv=(TextView)findViewById(R.id.mediAddressTv);
        phoneNumTv=(TextView)findViewById(R.id.phoneNumTv);
        mobileNumTv=(TextView)findViewById(R.id.mobileNumTv);
        mobileNumTv2=(TextView)findViewById(R.id.mobileNumTv2);
        mobileNumTv3=(TextView)findViewById(R.id.mobileNumTv3);
        giveRatingTv=(TextView)findViewById(R.id.giveRatingTv);
        specNameTv=(TextView)findViewById(R.id.specNameTv);
        commentTv=(TextView)findViewById(R.id.commentTv);
        contactPersonTv=(TextView)findViewById(R.id.contactPersonTv);
        ratingBar=(RatingBar)findViewById(R.id.ratingBar);
        geoLocationCv=(CardView)findViewById(R.id.geoLocationCv);
        imagesCv=(CardView)findViewById(R.id.imagesCv);
        nearLocationCv=(CardView)findViewById(R.id.nearLocationCv);
        rattingRv=(RecyclerView)findViewById(R.id.rattingRv);
        advIv=(ImageView)findViewById(R.id.advIv);
        layoutManager = new LinearLayoutManager(this);
        // The layout manager is set now; the adapter is attached only when the first ratings page
        // arrives.
        rattingRv.setLayoutManager(layoutManager);

        ratingListDAOS=new ArrayList<>();

        geoLocationCv.setOnClickListener(this);
        imagesCv.setOnClickListener(this);
        nearLocationCv.setOnClickListener(this);
        giveRatingTv.setOnClickListener(this);
        commentTv.setOnClickListener(this);
        mobileNumTv.setOnClickListener(this);
        mobileNumTv2.setOnClickListener(this);
        mobileNumTv3.setOnClickListener(this);
        phoneNumTv.setOnClickListener(this);

        // The dialog cannot be cancelled by the user. It is closed only by the response and error
        // listeners of the requests that show it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        mAdView = (PublisherAdView) findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        // The banner loads at once; onPause, onResume and onDestroy below pause, resume and
        // destroy it.
        mAdView.loadAd(adRequest);

        bundle=getIntent().getExtras();
        // With no extras, doctorId stays empty and the views keep their layout text. The ratings
        // request below still goes out, with an empty doctorid.
        if(bundle != null)
        {
            doctorId=bundle.getString("doc_id");
            mediNameTv.setText(bundle.getString("doc_name"));
            // The doc_degree extra is expected to be present. Empty or the literal text null means
            // no degree; otherwise it is appended in brackets, e.g. name X and degree Y give "X
            // (Y)".
            if(!bundle.getString("doc_degree").equals("") && !bundle.getString("doc_degree").equals("null"))
            {
                mediNameTv.setText(bundle.getString("doc_name")+"  "+ "("+ bundle.getString("doc_degree") +")");

            }
            mediAddressTv.setText(bundle.getString("doc_address"));
            mobileNumTv.setText(bundle.getString("mobile_num"));
            phoneNumTv.setText(bundle.getString("phone_num"));
            specNameTv.setText(bundle.getString("doc_speci"));
            // These three strings feed the call handlers. The checks below call equalsIgnoreCase
            // on mobile_num2 and mobile_num3 directly, so both extras are expected.
            noMob=getIntent().getStringExtra("mobile_num");
            noMob2=getIntent().getStringExtra("mobile_num2");
            noMob3=getIntent().getStringExtra("mobile_num3");
            // mobileNumTv2 carries the separators so the three number views read as one comma
            // list. For example, 222 and 333 give ", 222, " followed by 333. An empty second with
            // 333 gives ", ". Both empty give nothing.
            if(!getIntent().getStringExtra("mobile_num2").equalsIgnoreCase(""))
            {
                if(!getIntent().getStringExtra("mobile_num3").equalsIgnoreCase(""))
                {
                    mobileNumTv2.setText(", "+getIntent().getStringExtra("mobile_num2")+", ");
                }
                else
                {
                    mobileNumTv2.setText(", "+getIntent().getStringExtra("mobile_num2"));
                }
            }
            else
            {
                if(!getIntent().getStringExtra("mobile_num3").equalsIgnoreCase(""))
                {
                    mobileNumTv2.setText(", ");
                }
                else
                {
                    mobileNumTv2.setText("");
                }
            }
            // The third number view is hidden when there is no third number, so it cannot be
            // tapped.
            if(!getIntent().getStringExtra("mobile_num3").equalsIgnoreCase(""))
            {
                mobileNumTv3.setVisibility(View.VISIBLE);
                mobileNumTv3.setText(getIntent().getStringExtra("mobile_num3"));
            }
            else
            {
                mobileNumTv3.setVisibility(View.GONE);
                mobileNumTv3.setText("");
            }
            contactPersonTv.setText(bundle.getString("cnt_person"));
            docLat=bundle.getString("doc_lat");
            docLng=bundle.getString("doc_lng");
            doc_Name=bundle.getString("doc_address");
            // The rating is set only when the text is not empty and not null. Float.parseFloat
            // throws NumberFormatException on any other non-numeric text.
            if(!bundle.getString("doc_rating").equals("") && !bundle.getString("doc_rating").equals("null"))
            {
                ratingBar.setRating(Float.parseFloat(bundle.getString("doc_rating")));
            }
        }

        // The first page is asked for with count 0. Without a network only a toast is shown and
        // the progress dialog is never opened.
        if (CheckConnection.haveNetworkConnection(getApplicationContext()))
        {
            progressDialog.show();
            getRatingListData(count);
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }

        // The adapter receives the RecyclerView and the shared list. It is attached to the view
        // later, in getRatingListData or addRattingData.
        ratingListAdapter = new RatingListAdapter(rattingRv, ratingListDAOS, this);

        ratingListAdapter.setOnLoadMoreListener
        (
            new OnLoadMoreListener()
            {
                @Override
                public void onLoadMore()
                {
                    // A null entry is appended as the loading row. Every path that ends this load,
                    // whether success, empty page, error or no network, removes it again from the
                    // end of the list.
                    ratingListDAOS.add(null);
                    ratingListAdapter.notifyItemInserted(ratingListDAOS.size() - 1);
                    //  Load more data for reyclerview
                    new Handler().post
                    (
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Example: after a first page of 10 rows, the placeholder makes
                                // the size 11. That gives index 11, end 21 and count 10, so the
                                // request asks from 10 to 21.
                                index=ratingListDAOS.size();
                                end=index+10;
                                count=count+10;
                                if (CheckConnection.haveNetworkConnection(getApplicationContext()))
                                {
                                    getRatingListData(count);
                                }
                                else
                                {
                                    //Nothing is asked: remove loading item, the same page is asked for at the next scroll
                                    ratingListDAOS.remove(ratingListDAOS.size() - 1);
                                    // After the removal, size equals the position the placeholder
                                    // had, so that is the position reported as removed.
                                    ratingListAdapter.notifyItemRemoved(ratingListDAOS.size());
                                    // The increment is undone so that the next scroll asks for the
                                    // same offset again.
                                    count=count-10;
                                    // setLoaded lets the adapter call onLoadMore again.
                                    ratingListAdapter.setLoaded();
                                    Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    );
                }
            }
        );

        mInterstitialAd = new InterstitialAd(this);
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getString(R.string.type_add));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest1);
        // The listener shows the ad the moment it loads; showInterstitial checks isLoaded once
        // more before showing.
        mInterstitialAd.setAdListener(new AdListener()
        {
            public void onAdLoaded()
            {
                showInterstitial();
            }
        });

        // The task only queues a Volley request; the advert fields are filled later, in that
        // request's response listener.
        GetAdvertiseTask getAdvertiseTask=new GetAdvertiseTask();
        getAdvertiseTask.execute();

        advIv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The advert popup is rebuilt on each tap from the image fields as they stand at
                // that moment.
                View alertView = LayoutInflater.from(DetailDoctorActivity.this).inflate(R.layout.adv_popup, null);
                final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(DetailDoctorActivity.this);
                alertBuilder.setView(alertView);
                alertDialog = alertBuilder.create();

                ImageView cancelIv = (ImageView) alertView.findViewById(R.id.cancelIv);
                TextView nameTv = (TextView) alertView.findViewById(R.id.nameTv);
                TextView contactNumTv = (TextView) alertView.findViewById(R.id.contactNumTv);
                TextView addressTv = (TextView) alertView.findViewById(R.id.addressTv);
                TextView linkTv = (TextView) alertView.findViewById(R.id.linkTv);
                TextView messageTv = (TextView) alertView.findViewById(R.id.messageTv);
                LinearLayout messageLayout=(LinearLayout)alertView.findViewById(R.id.messageLayout);

                nameTv.setText(imageName);
                // The literal text null, as well as empty text, counts as missing and shows Not
                // Available.
                if(imageNumber.equals("null") || imageNumber.equals(""))
                {
                    contactNumTv.setText("Not Available");
                }
                else
                {
                    contactNumTv.setText(imageNumber);
                }

                if(imageAddress.equals("null") || imageAddress.equals(""))
                {
                    addressTv.setText("Not Available");
                }
                else
                {
                    addressTv.setText(imageAddress);
                }

                // With no link, the link view is hidden, so its click listener below cannot open
                // an empty address.
                if(imageLink.equals("null") || imageLink.equals(""))
                {
                    linkTv.setVisibility(View.GONE);
                }
                else
                {
                    linkTv.setText(imageLink);
                }

                // The whole message row is hidden when there is no message, not just the text.
                if(imageMessage.equals("null") || imageMessage.equals(""))
                {
                    messageLayout.setVisibility(View.GONE);
                }
                else
                {
                    messageTv.setText(imageMessage);
                }

                linkTv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Opens imageLink, turned into a Uri by CommonUtility.webUri, in whatever
                        // activity handles ACTION_VIEW.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, CommonUtility.webUri(imageLink));
                        startActivity(browserIntent);
                    }
                });
                cancelIv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });


    }

    private void showInterstitial()
    {
        // isLoaded is checked first because show needs a loaded ad.
        if (mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
        }

    }

    @Override
    public void onClick(View v)
    {
        // One handler serves every view registered with this in initialize; advIv has its own
        // anonymous listener.
        int id=v.getId();
        switch(id)
        {
            case R.id.homeIconIv:

                Intent home_intent=new Intent(this,HomeActivity.class);
                startActivity(home_intent);

                break;

            case R.id.medLocationLayout:

                Intent city_intent=new Intent(this,CityActivity.class);
                startActivity(city_intent);

                break;

            case R.id.mobileNumTv:

                // Only empty is rejected here. callMob rejects the literal null after the user
                // confirms.
                if(!noMob.equals(""))
                {
                    Log.e("Mobi..1",".."+noMob);
                    callMob(noMob);
                }

                break;
            case R.id.phoneNumTv:

                // This number is read from the TextView's current text, not from a field. If the
                // user taps Yes while CALL_PHONE is not granted, nothing happens.
                if(phoneNumTv.getText().toString().length()!=0)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Do you want to call?");
                    alertDialogBuilder
                            .setMessage("Yes or No!")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + phoneNumTv.getText().toString()));
                                    if (ActivityCompat.checkSelfPermission(DetailDoctorActivity.this,
                                            Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                                    {
                                        startActivity(intent);
                                    }
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                else
                {
                    Toast.makeText(this,"Number not found",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.mobileNumTv2:

                if(!noMob2.equals(""))
                {
                    Log.e("Mobi..2",".."+noMob2);
                    callMob(noMob2);
                }

                break;

            case R.id.mobileNumTv3:

                if(!noMob3.equals(""))
                {
                    Log.e("Mobi..3",".."+noMob3);
                    callMob(noMob3);
                }

                break;

            case R.id.geoLocationCv:

                // Only the latitude is checked; the longitude and the address in doc_Name are
                // passed as they are.
                if(!docLat.trim().equals("null") && !docLat.trim().equals(""))
                {
                    Intent map_intent=new Intent(this,MapActivity.class);
                    map_intent.putExtra("come_from","doctor");
                    map_intent.putExtra("lat",docLat);
                    map_intent.putExtra("lng",docLng);
                    map_intent.putExtra("data_name",doc_Name);
                    startActivity(map_intent);
                }
                else
                {
                   Toast.makeText(this,"Location not found",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.imagesCv:

                Intent hos_intent=new Intent(this,ImagesListActivity.class);
                hos_intent.putExtra("come_from","doctor");
                // The images and comments screens both receive come_from doctor and the id under
                // the key comman_id.
                hos_intent.putExtra("comman_id",doctorId);
                startActivity(hos_intent);

                break;

            case R.id.nearLocationCv:

                // This card only shows a toast.
                Toast.makeText(this,"Near Location Clicked",Toast.LENGTH_SHORT).show();
                break;

            case R.id.giveRatingTv:

                // The rating popup is rebuilt on each tap. ratingBar2 and alertDialog then point
                // at it, so addRattingData can read its rating and close it.
                View alertView = LayoutInflater.from(this).inflate(R.layout.ratting_popup, null);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setView(alertView);
                alertDialog = alertBuilder.create();

                ImageView cancelIv = (ImageView) alertView.findViewById(R.id.cancelIv);
                Button saveButton = (Button) alertView.findViewById(R.id.saveButton);
                ratingBar2 = (RatingBar) alertView.findViewById(R.id.ratingBar);

                saveButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // String.valueOf of a float zero is "0.0", so this rejects a bar the user
                        // never touched.
                        if (String.valueOf(ratingBar2.getRating()).equals("0.0"))
                        {
                            Toast.makeText(DetailDoctorActivity.this, "Give ratting first!", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            addRattingData();
                        }
                    }
                });
                cancelIv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();

                break;

            case R.id.commentTv:

                Intent comment_intent=new Intent(this,CommentListActivity.class);
                comment_intent.putExtra("comman_id",doctorId);
                comment_intent.putExtra("come_from","doctor");
                startActivity(comment_intent);

                break;

            default:

                break;
        }
    }

    /**
     * Asks for confirmation before calling. nob is final so the Yes listener can read it. Empty or
     * the literal null gives a toast after Yes, and a missing CALL_PHONE permission makes Yes do
     * nothing.
     */
    public void callMob(final String nob)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Do you want to call?");
        alertDialogBuilder
                .setMessage("yes or No!")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if(!nob.equals("") && !nob.equals("null"))
                        {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + nob));
                            if (ActivityCompat.checkSelfPermission(DetailDoctorActivity.this,
                                    Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                            {
                                startActivity(intent);
                            }
                        }
                        else
                        {
                            Toast.makeText(DetailDoctorActivity.this,"Number not found",Toast.LENGTH_SHORT).show();
                        }

                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Saves the rating from the popup. On success it reloads the ratings list from the start so
     * the new entry shows.
     */
    public void addRattingData()
    {
        progressDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL, new Response.Listener<String>()
        {
            JSONObject jsonObject;

            @Override
            public void onResponse(String response)
            {
                try
                {
                    progressDialog.dismiss();
                    // Both dialogs are closed before the response is parsed, so they close even
                    // when parsing fails.
                    alertDialog.dismiss();
                    jsonObject = new JSONObject(response);
                    System.out.println("RATTING_RESPONSE " + jsonObject.toString());
                    // The status is compared without regard to case. On success the list is
                    // cleared and index and count go back to 0. The reload then takes the
                    // first-page path and removes no placeholder.
                    if (jsonObject.getString("status").equalsIgnoreCase("Success"))
                    {
                        Toast.makeText(DetailDoctorActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        ratingListDAOS.clear();
                        index=0;
                        count=0;
                        // The adapter is attached here because getRatingListData only attaches it
                        // while end is still 10, and any earlier load-more changed end.
                        rattingRv.setAdapter(ratingListAdapter);
                        getRatingListData(count);
                    }
                    else
                    {
                        // On any other status, the status text itself is shown.
                        Toast.makeText(DetailDoctorActivity.this, jsonObject.getString("status"), Toast.LENGTH_LONG).show();
                    }
                }

                catch (Exception e)
                {
                    // Any exception, such as a missing status or msg key, is only printed; the
                    // dialogs are already closed.
                    e.printStackTrace();
                }
            }
        },

        new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network error only the progress dialog closes. The rating popup stays open,
                // so Save can be tapped again.
                progressDialog.dismiss();
            }
        })
        {
            // Volley calls this when it builds the request body, so the rating is read from
            // ratingBar2 at that moment. The user id is the value stored under login_user_id.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "doctor_ratingadd");
                params.put("doctorid", doctorId);
                params.put("rating", String.valueOf(ratingBar2.getRating()));
                params.put("sysloginid", CommonUtility.getGlobalString(DetailDoctorActivity.this, "login_user_id"));
                System.out.println("ratting_param " + params.toString());
                return params;
            }
        };

        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    /**
     * Asks for one ratings page starting at number. The to value is read from end when Volley
     * builds the body, not when this method is called.
     */
    public void getRatingListData(final int number)
    {
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL, new Response.Listener<String>()
        {
            JSONArray jsonArray;
            @Override
            public void onResponse(String response)
            {
                try
                {
                    progressDialog.dismiss();
                    // A non-zero index means this is a load-more page, so the last row is the
                    // placeholder added in onLoadMore.
                    if (index != 0)
                    {
                        //Remove loading item
                        ratingListDAOS.remove(ratingListDAOS.size() - 1);
                        ratingListAdapter.notifyItemRemoved(ratingListDAOS.size());
                    }
                    System.out.println("RATING_RESSSS " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    jsonArray = jsonObject.getJSONArray("data");

                    // Each record must carry custname and rating. A missing key throws
                    // JSONException, which leaves the rows added so far with no change
                    // notification sent.
                    if(jsonArray.length()>0)
                    {
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            jsonObject= jsonArray.getJSONObject(i);
                            ratingListDAO=new RatingListDAO();
                            ratingListDAO.setName(jsonObject.getString("custname"));
                            ratingListDAO.setRatting(jsonObject.getString("rating"));
                            ratingListDAOS.add(ratingListDAO);
                        }
                        // Attached only on the first load, while index is 0 and end still holds
                        // its starting 10.
                        if(index==0 && end==10)
                        {
                            rattingRv.setAdapter(ratingListAdapter);
                        }
                        ratingListAdapter.notifyDataSetChanged();
                        // setLoaded re-enables load-more once the new rows are shown.
                        ratingListAdapter.setLoaded();
                    }
                    else
                    {
                        //result size 0 means there is no more data available at server
                        ratingListAdapter.notifyDataSetChanged();
                        // An empty page notifies the adapter and closes the dialog; it does not
                        // call setLoaded.
                        progressDialog.dismiss();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        },

        new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.dismiss();
                // A first-page failure has no placeholder to remove and leaves count alone. A
                // load-more failure removes the placeholder and steps count back, so the same page
                // is asked for next time.
                if (index != 0)
                {
                    //Remove loading item, the failed page is asked for again at the next scroll
                    ratingListDAOS.remove(ratingListDAOS.size() - 1);
                    ratingListAdapter.notifyItemRemoved(ratingListDAOS.size());
                    count=count-10;
                }
                // Called on both failure paths so that scrolling can trigger load-more again.
                ratingListAdapter.setLoaded();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "doctor_ratinglist");
                params.put("doctorid", doctorId);
                params.put("from", String.valueOf(number));
                params.put("to",String.valueOf(end));
                System.out.println("ratting_para " + params.toString());
                return params;
            }
        };

        // Each attempt waits up to 30000 ms, with Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    /**
     * doInBackground only builds and queues a Volley request and returns null. The response is
     * handled in that request's listener, which fills the image fields and loads advIv.
     */
    public class GetAdvertiseTask extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected Void doInBackground(Void... voids)
        {
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL, new Response.Listener<String>()
            {
                JSONObject jsonObject;
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        System.out.println("ADVERTISE_RESS :"+response);
                        jsonObject=new JSONObject(response);
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        if(jsonArray.length()>0)
                        {
                            // Only the first advert record is used. Its mediapath is trimmed and
                            // appended to the media host to form the image address.
                            String imageStr=jsonArray.getJSONObject(0).getString("mediapath").trim();
                            imageName=jsonArray.getJSONObject(0).getString("advertisementname");
                            imageAddress=jsonArray.getJSONObject(0).getString("address");
                            imageNumber=jsonArray.getJSONObject(0).getString("mobileno").trim();
                            imageLink=jsonArray.getJSONObject(0).getString("url").trim();
                            imageMessage=jsonArray.getJSONObject(0).getString("message");

                            System.out.println("IMAGE_STR " + imageStr);
                            Picasso.with(DetailDoctorActivity.this).load("http://media.backend.example/"+imageStr)
                            .into(advIv, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess()
                                {
                                    // advIv becomes visible only after Picasso has placed the
                                    // image; if loading fails, it is left as it was.
                                    advIv.setVisibility(View.VISIBLE);
                                }
                                @Override
                                public void onError()
                                {

                                }
                            });
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {

                }
            })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "advertisementlistview");
                    // adlocid is a fixed value; cityid is the value stored under login_city_id.
                    params.put("adlocid", "30");
                    params.put("cityid",CommonUtility.getGlobalString(DetailDoctorActivity.this,"login_city_id"));
                    return params;
                }
            };

            VolleyHelper.getInstance(DetailDoctorActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        //respond to menu item selection
        if (id == android.R.id.home)
        {
            // The up arrow finishes the activity; the call to super still runs for every item.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        // The banner is paused before super.onPause, resumed after super.onResume and destroyed
        // before super.onDestroy. Each call is guarded against a null view.
        if (mAdView != null)
        {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mAdView != null)
        {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy()
    {
        if (mAdView != null)
        {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
