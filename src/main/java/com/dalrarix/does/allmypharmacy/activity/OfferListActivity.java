/*
 * Shows a paged list of offers for the city stored under "login_city_id". Pages are fetched by
 * POST from a JSON backend through VolleyHelper and appended to a RecyclerView adapter that calls
 * back for more when the user scrolls. Two more requests start when the screen opens: one reads
 * the user's offer count into myOfferLimit, the other loads a banner advert whose details feed a
 * popup. The floating button opens the add-offer screen only after checks on stored permission,
 * paid days, that count and an end date. Each refusal loads an interstitial ad and shows a contact
 * popup. The paging fields count, index and end are shared by the load-more listener and the
 * response handlers, so any change to one side must keep the other in step.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.OfferListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.OfferListDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferListActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private RecyclerView offerListRv;
    private OfferListDAO offerListDAO;
    /**
     * Rows backing the adapter. Before a later page is requested, a null is appended as the
     * loading row. The response or error handler removes it again, so at most one null sits at the
     * end while a page is in flight.
     */
    private ArrayList<OfferListDAO> offerListDAOs;
    private LinearLayoutManager layoutManager;
    private OfferListAdapter offerListAdapter;
    /**
     * count is the offset sent as "from": it starts at 0, grows by 10 per load-more and drops back
     * by 10 when a page cannot be asked for or fails. index is the list size, loading row
     * included, when the latest load-more began; 0 means only the first page has been asked for,
     * so there is no loading row to remove. end is index plus 10 and is only read by the
     * first-page check in the response handler.
     */
    private int count=0, index=0, end=10;
    private ImageView homeIconIv;
    private CardView searchOfferCv;
    private LinearLayout offerLocationLayout;
    private FloatingActionButton floatinButton;
    private TextView offerCityNameTv;
    private ProgressDialog progressDialog;
    private ImageView advIv;
    /**
     * Only the advert request reads this field; the page and offer-limit requests pass the same
     * URL as a literal.
     */
    private String BASE_URL ="https://android.backend.example/amp/json_backend.php";
    AlertDialog alertDialog;
    /**
     * Details of the first advert, filled by GetAdvertiseTask. They start as "" so a popup opened
     * before the reply arrives shows "Not Available". The popup also treats the literal text
     * "null" as missing.
     */
    private String imageName="", imageNumber="", imageAddress="", imageLink="";
    InterstitialAd mInterstitialAd;
    /**
     * Offer count from the "offerlimit" reply. It stays 0 until that reply succeeds, and the
     * add-offer check allows adding only while it is below the stored "offer_limit".
     */
    private int myOfferLimit=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_list);
        initialize();
    }

    /**
     * Binds the views and routes clicks to this activity's onClick. It then starts the first page,
     * the offer-limit and advert requests, and sets up the load-more and advert-popup listeners.
     */
    public void initialize(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        offerListRv=(RecyclerView)findViewById(R.id.offerListRv);
        layoutManager= new LinearLayoutManager(this);
        offerListRv.setLayoutManager(layoutManager);
        offerListDAOs = new ArrayList<OfferListDAO>();
        homeIconIv=(ImageView)findViewById(R.id.homeIconIv);
        homeIconIv.setOnClickListener(this);
        searchOfferCv=(CardView)findViewById(R.id.searchOfferCv);
        searchOfferCv.setOnClickListener(this);
        offerLocationLayout=(LinearLayout)findViewById(R.id.offerLocationLayout);
        offerLocationLayout.setOnClickListener(this);
        floatinButton=(FloatingActionButton)findViewById(R.id.floatinButton);
        floatinButton.setOnClickListener(this);
        offerCityNameTv=(TextView)findViewById(R.id.offerCityNameTv);
        advIv=(ImageView) findViewById(R.id.advIv);

        offerCityNameTv.setText(CommonUtility.getGlobalString(OfferListActivity.this,"login_city"));

        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        // Without a connection nothing is fetched: the progress dialog never shows, and since the
        // adapter is only attached in the page response, the RecyclerView has no adapter. The
        // advert request below still runs either way.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            getOfferListData(count);
            new GetMyOfferDataTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
        offerListAdapter = new OfferListAdapter(offerListRv, offerListDAOs, OfferListActivity.this);
        // Called by the adapter when more rows are wanted. The loading row is inserted at once,
        // and the rest is posted to a Handler, so it runs after this call returns.
        offerListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                offerListDAOs.add(null);
                offerListAdapter.notifyItemInserted(offerListDAOs.size() - 1);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Worked example: after a first page of 10 rows plus the loading row, size
                        // is 11, so index = 11, end = 21 and count goes from 0 to 10, asking for
                        // from=10.
                        index = offerListDAOs.size();
                        end = index + 10;
                        count=count+10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getOfferListData(count);
                        } else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            offerListDAOs.remove(offerListDAOs.size() - 1);
                            offerListAdapter.notifyItemRemoved(offerListDAOs.size());
                            count=count-10;
                            offerListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        new GetAdvertiseTask().execute();
        // The popup reads the advert fields at click time, so its text depends on whether
        // GetAdvertiseTask has replied yet. The name is shown as is; number, address and link fall
        // back when blank or "null", and a missing link hides its view.
        advIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(OfferListActivity.this);
                final View promptsView = li.inflate(R.layout.adv_popup, null);
                AlertDialog.Builder alertBuilder =new  AlertDialog.Builder(OfferListActivity.this);
                alertBuilder.setView(promptsView);
                // Stored in the field so cancelIv's listener can dismiss the current popup; each
                // click builds a new dialog.
                alertDialog=alertBuilder.create();

                ImageView cancelIv=(ImageView) promptsView.findViewById(R.id.cancelIv);
                TextView nameTv=(TextView)promptsView.findViewById(R.id.nameTv);
                TextView contactNumTv=(TextView)promptsView.findViewById(R.id.contactNumTv);
                TextView addressTv=(TextView)promptsView.findViewById(R.id.addressTv);
                TextView linkTv=(TextView)promptsView.findViewById(R.id.linkTv);

                nameTv.setText(imageName);
                if ((!imageNumber.equals("null")) && (!imageNumber.equals(""))) {
                    contactNumTv.setText(imageNumber);
                }else {
                    contactNumTv.setText("Not Available");
                }
                if ((!imageAddress.equals("null")) && (!imageAddress.equals(""))) {
                    addressTv.setText(imageAddress);
                }else {
                    addressTv.setText("Not Available");
                }
                if ((!imageLink.equals("null")) && (!imageLink.equals(""))) {
                    linkTv.setText(imageLink);
                }else {
                    linkTv.setVisibility(View.GONE);
                }

                linkTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link goes through CommonUtility.webUri before being opened with
                        // ACTION_VIEW, so any browser-capable app may handle it.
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
        // The Up arrow starts HomeActivity instead of finishing this one, and the item is still
        // passed on to super.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(OfferListActivity.this, HomeActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        // Routes the views registered in initialize by their id; any other id falls through the
        // switch with no effect.
        switch (v.getId()) {

            case R.id.offerLocationLayout:
                Intent city_intent = new Intent(OfferListActivity.this, CityActivity.class);
                startActivity(city_intent);
                break;
            case R.id.homeIconIv:
                Intent home_intent = new Intent(OfferListActivity.this, HomeActivity.class);
                startActivity(home_intent);
                break;
            case R.id.floatinButton:
                // The add-offer checks run in order: "offer_permission" must be "1", and
                // "remdays_status" must not be "0" or blank after trimming. myOfferLimit must be
                // below the parsed "offer_limit", and now must be before "offer_enddate". Example:
                // with "offer_limit" of "5", a count of 3 passes and 5 is refused. The first
                // failing check picks the toast and popup text.
                if(CommonUtility.getGlobalString(OfferListActivity.this,"offer_permission").equals("1")){
                    if(CommonUtility.getGlobalString(OfferListActivity.this,"remdays_status").trim().equals("0")||
                            CommonUtility.getGlobalString(OfferListActivity.this,"remdays_status").trim().equals("")){
                        Toast.makeText(OfferListActivity.this,"Your paid days complete",Toast.LENGTH_LONG).show();
                        // Each refusal branch starts an interstitial load, which shows itself when
                        // loaded, then shows the contact popup with a message matching the branch.
                        fullSizeAdd();
                        contactPersonPopup("Your paid days complete, Please Contact Us");
                    }else {
                        if(myOfferLimit < Integer.parseInt(CommonUtility.getGlobalString(OfferListActivity.this,"offer_limit"))) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date strDate = null;
                            try {
                                strDate = sdf.parse(CommonUtility.getGlobalString(OfferListActivity.this, "offer_enddate"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // The end date is parsed as yyyy-MM-dd with no time, giving midnight
                            // at the start of that day in the default time zone. So from that
                            // midnight on, the end date itself already counts as expired.
                            if (System.currentTimeMillis() < strDate.getTime()) {
                                Intent add_intent = new Intent(OfferListActivity.this, AddOfferActivity.class);
                                // "come_from" = "add_offer" tells AddOfferActivity which flow
                                // started it.
                                add_intent.putExtra("come_from", "add_offer");
                                startActivity(add_intent);
                            } else {
                                Toast.makeText(OfferListActivity.this, "Your offer days has been expire", Toast.LENGTH_SHORT).show();
                                fullSizeAdd();
                                contactPersonPopup("Your offer days has been expire, Please Contact Here");
                            }
                        }else {
                            Toast.makeText(OfferListActivity.this,"You have no offer limit",Toast.LENGTH_LONG).show();
                            fullSizeAdd();
                            contactPersonPopup("You have no offer limit, Please Contact Us");
                        }
                    }
                }else {
                    Toast.makeText(OfferListActivity.this,"You have not permission to add offer",Toast.LENGTH_LONG).show();
                    fullSizeAdd();
                    contactPersonPopup("You have not permission to add offer, If you are Chemist please Contact Us");
                }

                break;
            case R.id.searchOfferCv:
                Intent offer_intent = new Intent(OfferListActivity.this, SearchOfferActivity.class);
                startActivity(offer_intent);
                break;
        }
    }


    /**
     * Posts one page request with number as the "from" offset. The listener appends the parsed
     * rows, and the error handler undoes the load-more step.
     */
    public void getOfferListData(final int number){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://android.backend.example/amp/json_backend.php",
                new Response.Listener<String>()
                {
                    JSONArray jsonArray;
                    @Override
                    public void onResponse(String response) {
                        try
                        {
                            // Only the first load showed this dialog; dismissing it again for
                            // later pages does nothing visible.
                            progressDialog.dismiss();
                            // A non-zero index means a load-more added the loading row, so it is
                            // removed before new rows go in. After removal, its old position
                            // equals the new size.
                            if (index != 0) {
                                offerListDAOs.remove(offerListDAOs.size() - 1);
                                offerListAdapter.notifyItemRemoved(offerListDAOs.size());
                            }
                            System.out.println("OFFER_RESSSS "+response);
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing "data" array or field throws JSONException into the catch
                            // below, which only prints the trace. setLoaded is not reached in that
                            // case.
                            jsonArray=jsonObject.getJSONArray("data");
                            if(jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    offerListDAO = new OfferListDAO();
                                    offerListDAO.setOfferid(jsonObject1.getString("offerid"));
                                    offerListDAO.setOffername(jsonObject1.getString("offername"));
                                    offerListDAO.setProductname(jsonObject1.getString("productname"));
                                    offerListDAO.setPrice(jsonObject1.getString("price"));
                                    offerListDAO.setOfferPrice(jsonObject1.getString("offerprice"));
                                    offerListDAO.setPack(jsonObject1.getString("pack"));
                                    offerListDAO.setQuantity(jsonObject1.getString("quantity"));
                                    offerListDAO.setCustName(jsonObject1.getString("custname"));
                                    offerListDAO.setFirmName(jsonObject1.getString("firmname"));
                                    offerListDAO.setContactNum(jsonObject1.getString("mobileno"));
                                    offerListDAO.setAddress(jsonObject1.getString("address"));

                                    // The expiry date is reparsed from yyyy-MM-dd and shown as
                                    // day, short month name and year, with two spaces before the
                                    // year. If parsing fails, the row keeps a null expiry date.
                                    String inputPattern = "yyyy-MM-dd";
                                    String outputPattern = "dd MMM  yyyy";
                                    SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
                                    SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
                                    String str = null;
                                    try {
                                        Date date = inputFormat.parse(jsonObject1.getString("expirydate"));
                                        str = outputFormat.format(date);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    offerListDAO.setExpirydate(str);

                                    offerListDAOs.add(offerListDAO);
                                }

                                // Holds only for the first response, since any load-more makes
                                // index non-zero. The adapter is attached once, and later pages
                                // only notify.
                                if (index == 0 && end == 10) {
                                    offerListRv.setAdapter(offerListAdapter);
                                }
                                offerListAdapter.notifyDataSetChanged();
                                // Clears the adapter's loading flag so a further scroll can call
                                // onLoadMore again.
                                offerListAdapter.setLoaded();
                            }else {
                                offerListAdapter.notifyDataSetChanged();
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
                        // A failed page takes its loading row away and is asked for again at the
                        // next scroll; the user is told it failed.
                        progressDialog.dismiss();
                        // On the first page index is 0, so there is no loading row, and count is
                        // still 0 and stays so.
                        if (index != 0) {
                            offerListDAOs.remove(offerListDAOs.size() - 1);
                            offerListAdapter.notifyItemRemoved(offerListDAOs.size());
                            count=count-10;
                        }
                        offerListAdapter.setLoaded();
                        Toast.makeText(OfferListActivity.this, "Something went wrong \n Please try again", Toast.LENGTH_LONG).show();
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "viewofferlist");
                params.put("from", String.valueOf(number));
                params.put("cityid", CommonUtility.getGlobalString(OfferListActivity.this,"login_city_id"));
                System.out.println("offer_para "+params);
                return params;
            }
        };
        // Each attempt may wait 30,000 ms; Volley's default retry count and backoff multiplier
        // apply on top.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(OfferListActivity.this).addToRequestQueue(postRequest);
    }


    /**
     * doInBackground only builds the request and hands it to VolleyHelper. It returns null at once
     * without waiting, and the reply is handled in the listener below.
     */
    public class GetMyOfferDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://android.backend.example/amp/json_backend.php",
                    new Response.Listener<String>()
                    {
                        JSONObject jsonObject;
                        @Override
                        public void onResponse(String response) {
                            try
                            {
                                System.out.println("my_offer_limit:"+response);
                                jsonObject = new JSONObject(response);
                                // Only a "success" status updates the count, taken from the first
                                // element of "data". Errors and other statuses leave myOfferLimit
                                // at its previous value.
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                    String limit = jsonObject1.getString("offerlimit");
                                    myOfferLimit = Integer.parseInt(limit);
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
                    }
            )
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("action", "offerlimit");
                    // The request identifies the user by the stored "login_user_id".
                    params.put("sysloginid", CommonUtility.getGlobalString(OfferListActivity.this,"login_user_id"));
                    System.out.println("offer_param "+params.toString());
                    return params;
                }
            };
            VolleyHelper.getInstance(OfferListActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }


    /**
     * Same pattern as GetMyOfferDataTask: the background step only enqueues the request, and the
     * listener fills the advert fields and loads the banner image.
     */
    public class GetAdvertiseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                    new Response.Listener<String>()
                    {
                        JSONObject jsonObject;
                        @Override
                        public void onResponse(String response) {
                            try
                            {
                                System.out.println("ADVERTISE_RESS :"+response);
                                jsonObject = new JSONObject(response);
                                JSONArray jsonArray=jsonObject.getJSONArray("data");
                                // Only the first advert is used. Its text fields are stored before
                                // the image loads, so the popup shows them even if the image
                                // fails.
                                if(jsonArray.length() > 0) {
                                    String imageStr = jsonArray.getJSONObject(0).getString("mediapath").trim();
                                    imageName = jsonArray.getJSONObject(0).getString("advertisementname").trim();
                                    imageAddress = jsonArray.getJSONObject(0).getString("address").trim();
                                    imageNumber = jsonArray.getJSONObject(0).getString("mobileno").trim();
                                    imageLink = jsonArray.getJSONObject(0).getString("url").trim();

                                    System.out.println("IMAGE_STR "+imageStr);
                                    // mediapath is appended to a fixed host to form the image URL.
                                    // advIv is set VISIBLE only in onSuccess, so a failed load
                                    // leaves its visibility as the layout set it.
                                    Picasso.with(OfferListActivity.this).load("http://amp.backend.example/"+imageStr).into(advIv, new com.squareup.picasso.Callback() {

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
                    }
            )
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("action", "advertisementlistview");
                    params.put("adlocid", "26");
                    return params;
                }
            };
            VolleyHelper.getInstance(OfferListActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }

    /**
     * Builds a contact popup showing message that cannot be dismissed by touching outside it. The
     * contact button opens FrenchIgcseActivity and closes the popup; the other button and the
     * cancel icon just close it.
     */
    public void contactPersonPopup(String message){
        LayoutInflater li = LayoutInflater.from(OfferListActivity.this);
        final View promptsView = li.inflate(R.layout.contact_app_popup, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OfferListActivity.this);
        alertDialogBuilder.setView(promptsView);
        // This local dialog shadows the alertDialog field, so showing it never replaces the advert
        // popup's reference.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);

        Button contactButton = (Button) promptsView.findViewById(R.id.contactButton);
        Button notButton = (Button) promptsView.findViewById(R.id.notButton);
        ImageView cancelIv=(ImageView)promptsView.findViewById(R.id.cancelIv);
        TextView msgTv=(TextView)promptsView.findViewById(R.id.msgTv);

        msgTv.setText(message);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fre_intent=new Intent(OfferListActivity.this,FrenchIgcseActivity.class);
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
     * Each call makes a new InterstitialAd and stores it in mInterstitialAd. It is shown from
     * onAdLoaded, so it appears only once loading completes and not at all if loading fails.
     */
    public void fullSizeAdd(){
        mInterstitialAd = new InterstitialAd(this);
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
        // isLoaded guards show(), so a call before loading completes does nothing.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    @Override
    public void onBackPressed() {
        // super finishes this activity by default; HomeActivity is then started rather than
        // returning to whatever was below.
        super.onBackPressed();
        Intent intent = new Intent(OfferListActivity.this, HomeActivity.class);
        startActivity(intent);
    }
}
