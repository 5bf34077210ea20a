/*
 * Shows a paged list of generic medicines fetched from a JSON backend. The filter is chosen by the
 * "generic_state" extra (category, MR, company, division or stockist) together with the matching
 * id extra. initialize wires the views, queues the first POST at offset 0 and then builds the
 * adapter. The adapter's load-more callback appends a null loading row and asks for the next
 * offset. getGenericMedicinesListData's listeners drop that row, append the parsed rows and call
 * setLoaded so the adapter can fire again; the fields index, end and count are shared between that
 * callback and those listeners.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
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
import com.dalrarix.does.allmypharmacy.adapter.GenericAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.GenericDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the home icon, the city row and the search card.
 */
public class GenericListActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView homeIconIv;
    private LinearLayout medLocationLayout;
    private TextView mediCityNameTv;
    private CardView searchCv;
    private GenericDAO genericDAO;
    private RecyclerView medicinesRv;
    /**
     * Size of the list, loading row included, when the latest load-more began. It stays 0 until
     * the first load-more, and both listeners read 0 as "there is no loading row to remove".
     */
    private int index = 0;
    /**
     * Set to index + 10 at each load-more and read only in the check index == 0 && end == 10,
     * which picks out the first page.
     */
    private int end = 10;
    /**
     * Offset sent as "from". It grows by 10 on every load-more (0, 10, 20, ...) however many rows
     * each page returned, and goes back by 10 when that page could not be asked for or failed.
     */
    private int count = 0;
    /**
     * Non-cancelable dialog shown only before the first request; both the reply and the error
     * listener dismiss it.
     */
    private ProgressDialog progressDialog;
    private GenericAdapter genericAdapter;
    private Bundle bundle;
    /**
     * Picks the request filter in getParams; it keeps "" when the activity was started without
     * extras, and "" matches no branch there.
     */
    private String genericState = "";
    private int fromValue = 0;
    /**
     * Backing list shared with the adapter; while a page is in flight its last entry is null,
     * standing for the loading row.
     */
    private ArrayList<GenericDAO> genericDAOS;
    private Toolbar mToolbar;
    private int tableNum = -1;
    private LinearLayoutManager layoutManager;
    private PublisherAdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_list);
        initialize();
    }

    public void initialize(){
        mToolbar =(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeIconIv = (ImageView)findViewById(R.id.homeIconIv);
        medLocationLayout = (LinearLayout)findViewById(R.id.medLocationLayout);
        mediCityNameTv = (TextView)findViewById(R.id.mediCityNameTv);
        searchCv = (CardView)findViewById(R.id.searchCv);
        // Shows the city name stored under "login_city"; requests read "login_city_id" separately
        // when they are built.
        mediCityNameTv.setText(CommonUtility.getGlobalString(GenericListActivity.this,"login_city"));
        medLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);
        searchCv.setOnClickListener(this);
        medicinesRv = (RecyclerView)findViewById(R.id.medicinesRv);
        //Generic Data
        genericDAOS = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this);
        medicinesRv.setLayoutManager(layoutManager);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        // The banner's pause, resume and destroy calls are tied to the activity lifecycle methods
        // at the end of the class.
        mAdView = (PublisherAdView)findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // getExtras gives null when the intent carries no extras, hence the check.
        bundle = getIntent().getExtras();
        if(bundle != null){
            genericState = bundle.getString("generic_state");
        }
        // The first request is queued before the adapter is built; the adapter is attached to the
        // RecyclerView only later, by the reply listener.
        if(CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            // count is still 0 here, so the first page is asked for with from=0.
            getGenericMedicinesListData(count);
        }
        else
            Toast.makeText(getApplicationContext(),"Network is not available",Toast.LENGTH_LONG).show();

        // The adapter works over the same list that the listeners fill, so their adds and removes
        // reach the screen through the notify calls.
        genericAdapter = new GenericAdapter(medicinesRv, genericDAOS, this);
        genericAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null loading row must stay last, because every later removal takes the
                // list's final element.
                genericDAOS.add(null);
                genericAdapter.notifyItemInserted(genericDAOS.size() - 1);

                //Load Data
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with 10 rows shown, the loading row makes the size 11, so index
                        // = 11, end = 21 and count goes from 0 to 10, which asks for from=10.
                        index = genericDAOS.size();
                        end = index + 10;
                        count = count + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getGenericMedicinesListData(count);
                        } else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            genericDAOS.remove(genericDAOS.size() - 1);
                            genericAdapter.notifyItemRemoved(genericDAOS.size());
                            count = count - 10;
                            genericAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Queues one POST for the page starting at offset number. The listeners below update the list,
     * the adapter and count when it answers or fails.
     */
    public void getGenericMedicinesListData(final int number){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://android.backend.example/amp/json_backend.php",
                new Response.Listener<String>()
                {
                    JSONArray jsonArray;
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            // index is non-zero only after a load-more, when the last entry is the
                            // null loading row. In the example it sits at position 10, and
                            // removing it brings the size back to 10 before the new rows go in.
                            if(index != 0) {
                                genericDAOS.remove(genericDAOS.size() - 1);
                                genericAdapter.notifyItemRemoved(genericDAOS.size());
                            }
                            System.out.println("Generic_RESSSS "+response);
                            // A reply that is not a JSON array throws JSONException, which is only
                            // printed; the loading row has already been removed by then.
                            jsonArray = new JSONArray(response);
                            if(jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    genericDAO = new GenericDAO();
                                    // getString throws JSONException on a missing key, which stops
                                    // the loop; rows added before that stay in the list.
                                    genericDAO.setGenericDetail(jsonObject.getString("gendetails"));
                                    genericDAO.setGenericid(jsonObject.getString("genericid"));
                                    genericDAO.setGenericname(jsonObject.getString("genericname"));
                                    genericDAOS.add(genericDAO);
                                }
                                // True only while no load-more has run, so the adapter is attached
                                // by the first non-empty page.
                                if (index == 0 && end == 10)
                                    medicinesRv.setAdapter(genericAdapter);

                                genericAdapter.notifyDataSetChanged();
                                // Lets the adapter raise onLoadMore again.
                                genericAdapter.setLoaded();
                            }
                            else{
                                // An empty array ends the paging for now: count keeps its advanced
                                // value and a toast tells the user there is nothing more.
                                genericAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                                Toast.makeText(GenericListActivity.this, "More Data Not Found", Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // A failed page takes its loading row away and is asked for again at the
                        // next scroll.
                        if(index != 0) {
                            genericDAOS.remove(genericDAOS.size() - 1);
                            genericAdapter.notifyItemRemoved(genericDAOS.size());
                            count = count - 10;
                        }
                        // Called whether or not a row was removed, so that a later scroll can ask
                        // again.
                        genericAdapter.setLoaded();
                    }
                }
        ){

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                if(genericState.equals("category")){
                    params.put("action","allgeneric");
                    params.put("gencategoryid", getIntent().getStringExtra("category_id"));
                    params.put("from",String.valueOf(number));
                    params.put("cityid", CommonUtility.getGlobalString(GenericListActivity.this,"login_city_id"));
                }
                else if(genericState.equals("mr")){
                    params.put("action","mr_medicine");
                    params.put("type","generic");
                    params.put("from",String.valueOf(number));
                    params.put("cityid",CommonUtility.getGlobalString(GenericListActivity.this,"login_city_id"));
                    params.put("mrid",getIntent().getStringExtra("mr_id"));
                }
                else if(genericState.equals("company")){
                    params.put("action","cmpmedicine");
                    params.put("companyid",getIntent().getStringExtra("company_id"));
                    params.put("from",String.valueOf(number));
                    params.put("cityid",CommonUtility.getGlobalString(GenericListActivity.this,"login_city_id"));
                    params.put("type","generic");
                }
                else if(genericState.equals("division")){
                    params.put("action","div_medicine");
                    params.put("divisionid",getIntent().getStringExtra("div_id"));
                    params.put("from",String.valueOf(number));
                    params.put("cityid",CommonUtility.getGlobalString(GenericListActivity.this,"login_city_id"));
                    params.put("type","generic");
                }
                else if(genericState.equals("stockist")){
                    params.put("action","stkdivision");
                    params.put("stockistid",getIntent().getStringExtra("stc_id"));
                    params.put("from",String.valueOf(number));
                    params.put("cityid",CommonUtility.getGlobalString(GenericListActivity.this,"login_city_id"));
                    params.put("type","generic");
                }

                System.out.println("GENERIC_PARAM "+params.toString());
                return params;
            }

        };
        // Volley takes the timeout in milliseconds, so each attempt gets 30 seconds, with Volley's
        // default retry count and backoff multiplier.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        // The request is handed to the queue held by the VolleyHelper instance for this context.
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow closes this screen. With no break, the call still goes on to
            // the superclass, which is harmless with a single case.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.homeIconIv:
                Intent home_intent = new Intent(GenericListActivity.this,HomeActivity.class);
                startActivity(home_intent);
                break;
            case R.id.medLocationLayout:
                Intent city_intent = new Intent(GenericListActivity.this,CityActivity.class);
                startActivity(city_intent);
                break;
            case R.id.searchCv:
                Intent search_intent = new Intent(GenericListActivity.this,SearchGenericActivity.class);
                // Forwards the category id; getStringExtra gives null when this screen was opened
                // without one.
                search_intent.putExtra("category_id",getIntent().getStringExtra("category_id"));
                startActivity(search_intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            // The ad is paused before the superclass call, resumed after it, and destroyed before
            // the activity is destroyed.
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
