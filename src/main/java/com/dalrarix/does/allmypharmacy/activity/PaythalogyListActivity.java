/*
 * Shows a scrolling list of pathology labs for the city saved at login, fetched from a backend in
 * pages of ten and appended as the user scrolls. The first page is requested from initialize.
 * Later pages come from the adapter's load-more callback, which adds a null loading row and raises
 * count before calling getPatholotgyListData with count as the "from" offset. The response and
 * error listeners remove that null row again. The response listener turns the reply into
 * PathologyListDAO rows and calls setLoaded so another page can be asked for. The count, index and
 * end fields are shared by these callbacks.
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
import com.dalrarix.does.allmypharmacy.adapter.PathologyListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.PathologyListDAO;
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

public class PaythalogyListActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView homeIconIv;
    private Toolbar mToolbar;
    private LinearLayout medLocationLayout;
    private TextView mediCityNameTv;
    private CardView searchCv;
    private RecyclerView pathologyRv;
    private PathologyListAdapter pathologyListAdapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<PathologyListDAO> pathologyListDAOs;
    private PathologyListDAO pathologyListDAO;
    private String cityId;
    private ProgressDialog progressDialog;
/**
 * Offset sent as the "from" parameter. It is 0 for the first page, goes up by 10 before each later
 * page, and goes down by 10 again when that page cannot be fetched.
 */
private int count=0;
    /**
     * List size when the last load-more began, counting its null loading row. A value of 0 means
     * the first page, which has no loading row to remove.
     */
    private int index=0;
    /**
     * Set to index plus 10 at each load-more. Together with index == 0 it marks the first
     * response, the only one that attaches the adapter.
     */
    private int end=10;
    private PublisherAdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paythalogy_list);
        initialize();
    }

    /**
     * Wires the toolbar, the clickable views and the ad. It then starts the first page request if
     * a network is present, and finally builds the paging adapter over the shared
     * pathologyListDAOs list.
     */
    public void initialize()
    {
        mToolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        homeIconIv=(ImageView)findViewById(R.id.homeIconIv);
        medLocationLayout=(LinearLayout)findViewById(R.id.medLocationLayout);
        mediCityNameTv=(TextView)findViewById(R.id.mediCityNameTv);
        searchCv=(CardView) findViewById(R.id.searchCv);
        //city name
        mediCityNameTv.setText(CommonUtility.getGlobalString(PaythalogyListActivity.this,"login_city"));
        medLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);
        searchCv.setOnClickListener(this);
        //recyclerView
        pathologyRv = (RecyclerView)findViewById(R.id.pathologyRv);
        layoutManager=new LinearLayoutManager(this);
        pathologyRv.setLayoutManager(layoutManager);
        pathologyListDAOs=new ArrayList<>();
        // Read once here, but the request builds its parameters by reading the city id from the
        // stored settings again each time.
        cityId= CommonUtility.getGlobalString(this,"login_city_id");
        progressDialog = new ProgressDialog(PaythalogyListActivity.this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        // The user cannot cancel it, so it stays until a response or error listener dismisses it.
        // When offline it is never shown.
        progressDialog.setCancelable(false);

        // Ad view
        mAdView = (PublisherAdView) findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Without a network only a toast appears and no page is requested, so the list stays empty
        // here.
        if(CheckConnection.haveNetworkConnection(getApplicationContext()))
        {
            progressDialog.show();
            // This only queues the request. Volley delivers the response later, after onCreate has
            // finished and the adapter below exists, so the listener can use pathologyListAdapter.
            getPatholotgyListData(count);
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Network is not available",Toast.LENGTH_LONG).show();
        }

        // pathology adapter with paging
        pathologyListAdapter = new PathologyListAdapter(pathologyRv, pathologyListDAOs, PaythalogyListActivity.this);
       // Runs when the adapter asks for more rows: it adds a placeholder item and then fetches the
       // next page in a posted Runnable.
       pathologyListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The placeholder always goes last, so every later removal takes the item at
                // size() - 1.
                pathologyListDAOs.add(null);
                pathologyListAdapter.notifyItemInserted(pathologyListDAOs.size() - 1);
                // Load data
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Worked example: after a first page of 10 rows the list holds those 10
                        // plus the null row. So index = 11, end = 21, and count goes from 0 to 10,
                        // asking the backend for rows from offset 10.
                        index = pathologyListDAOs.size();
                        end = index + 10;
                        count = count + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getPatholotgyListData(count);
                        } else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            pathologyListDAOs.remove(pathologyListDAOs.size() - 1);
                            pathologyListAdapter.notifyItemRemoved(pathologyListDAOs.size());
                            count = count - 10;
                            pathologyListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });



    }

    /**
     * listeners for class
     */
    public void onClick(View v) {
        // Each branch opens another screen without finishing this one.
        int id = v.getId();
        switch (id)
        {
            case R.id.medLocationLayout:

                Intent city_intent = new Intent(PaythalogyListActivity.this, CityActivity.class);
                startActivity(city_intent);
                break;

            case R.id.searchCv:

                Intent search_intent = new Intent(PaythalogyListActivity.this, SearchPaythalogyActivity.class);
                startActivity(search_intent);
                break;

            case R.id.homeIconIv:
                Intent home_intent = new Intent(PaythalogyListActivity.this, HomeActivity.class);
                startActivity(home_intent);

                break;
        }
    }
    /**
     * loads a page of the pathology list from the api, starting at the given offset
     */
    public void getPatholotgyListData(final int number) {
        String url_patho_list="https://backend.example/amp/json_backend.php";

        // Volley POST. Both listeners first dismiss the progress dialog and, when index is not 0,
        // remove the load-more placeholder.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url_patho_list,
                new Response.Listener<String>() {
                    JSONArray jsonArray;
                    @Override
                    public void onResponse(String response) {

                        // The dialog and placeholder are handled before parsing, so a
                        // JSONException below still leaves neither of them on screen.
                        try {
                            // response
                            progressDialog.dismiss();

                            // remove the loading placeholder added by load more
                            if(index!=0) {
                                pathologyListDAOs.remove(pathologyListDAOs.size() - 1);
                                pathologyListAdapter.notifyItemRemoved(pathologyListDAOs.size());
                            }

                            System.out.println("PAYTHA_RESSSS " +response);

                            // The body must be a JSON array of lab objects; anything else throws
                            // and is only logged in the catch.
                            jsonArray=new JSONArray(response);
                            // An empty array means there are no more rows: nothing is added and a
                            // toast reports it.
                            if(jsonArray.length()>0) {
                                for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                pathologyListDAO=new PathologyListDAO();
                               pathologyListDAO.setPathologyId(jsonObject.getString("pathologyid"));
                                pathologyListDAO.setPathologyName(jsonObject.getString("pathologyname"));
                                pathologyListDAO.setContactPerson(jsonObject.getString("contactperson"));
                                pathologyListDAO.setService(jsonObject.getString("service"));
                                pathologyListDAO.setRemark(jsonObject.getString("remark"));
                                pathologyListDAO.setDoctors(jsonObject.getString("other"));

                                // A missing phone number, sent as an empty string or as the text
                                // "null" in any case, is stored as an empty string. mobno, mobno2
                                // and mobno3 below follow the same rule.
                                if((jsonObject.getString("phoneno").equalsIgnoreCase("")  || jsonObject.getString("phoneno").equalsIgnoreCase("null") || (jsonObject.getString("phoneno"))==null))
                                {
                                pathologyListDAO.setPhoneno("");
                                }
                                else
                                {
                                    pathologyListDAO.setPhoneno(jsonObject.getString("phoneno"));
                                }

                                if( (jsonObject.getString("mobno").equalsIgnoreCase("")) || jsonObject.getString("mobno").equalsIgnoreCase("null") || (jsonObject.getString("mobno")==null))
                                {
                                    pathologyListDAO.setMobno("");
                                }
                                else
                                {
                                    pathologyListDAO.setMobno(jsonObject.getString("mobno"));
                                }

                                if((jsonObject.getString("mobno2").equalsIgnoreCase("")) || jsonObject.getString("mobno2").equalsIgnoreCase("null") || (jsonObject.getString("mobno2")==null))
                                {
                                    pathologyListDAO.setMobno2("");
                                }
                                else
                                {
                                    pathologyListDAO.setMobno2(jsonObject.getString("mobno2"));
                                }
                                if( (jsonObject.getString("mobno3").equalsIgnoreCase("")) || jsonObject.getString("mobno3").equalsIgnoreCase("null") || (jsonObject.getString("mobno3")==null))
                                {
                                    pathologyListDAO.setMobno3("");
                                }
                                else
                                {
                                    pathologyListDAO.setMobno3(jsonObject.getString("mobno3"));
                                }
                                pathologyListDAO.setAddress(jsonObject.getString("address"));
                                pathologyListDAO.setRating(jsonObject.getString("rating"));
                                // Coordinates are blanked only when both equal the text "null". If
                                // just one does, both raw strings are kept as sent.
                                if((jsonObject.getString("lat").equals("null")) && (jsonObject.getString("lng").equals("null")))
                                {
                                    pathologyListDAO.setLatitue("");
                                    pathologyListDAO.setLongitute("");
                                }
                                else {
                                    pathologyListDAO.setLatitue(jsonObject.getString("lat"));
                                    pathologyListDAO.setLongitute(jsonObject.getString("lng"));
                                }
                                pathologyListDAOs.add(pathologyListDAO);
                            }
                                // True only for the first page (index 0 and end 10, as
                                // initialized), so the adapter is attached once and later pages
                                // only notify it.
                                if (index == 0 && end == 10) {
                                    pathologyRv.setAdapter(pathologyListAdapter);
                                }

                                pathologyListAdapter.notifyDataSetChanged();

                                // Clears the adapter's loading state so a later scroll to the end
                                // can request another page.
                                pathologyListAdapter.setLoaded();
                            }
                            else
                            {
                                pathologyListAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                                Toast.makeText(PaythalogyListActivity.this, "More Data Not Found", Toast.LENGTH_SHORT).show();
                            }



                        }
                        catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error){
                        // A failed page takes its loading row away and is asked for again at the
                        // next scroll.
                        progressDialog.dismiss();
                        // count is lowered only when index is not 0, because the first request
                        // never raised it above 0.
                        if(index!=0) {
                            pathologyListDAOs.remove(pathologyListDAOs.size() - 1);
                            pathologyListAdapter.notifyItemRemoved(pathologyListDAOs.size());
                            count = count - 10;
                        }
                        pathologyListAdapter.setLoaded();
                    }
                }

        ) {
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();

                params.put("action","pathologylist");
                // Offset of the first row wanted, taken from count when the request was made; for
                // example, 20 for the third page.
                params.put("from",String.valueOf(number));
                // Read from the stored settings when Volley builds the body, not from the cityId
                // field.
                params.put("cityid",CommonUtility.getGlobalString(PaythalogyListActivity.this,"login_city_id"));
                System.out.println("blood_para "+params);
                return params;
            }
        };
        int socketTimeout = 30000;//30 seconds
        // Each attempt waits up to 30 seconds; the retry count and backoff keep Volley's defaults.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }
    /**
     * closes the screen when the toolbar home button is pressed
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId()==android.R.id.home) {
            // After finish() the item is still passed on to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause, resumed after super.onResume and destroyed before
        // super.onDestroy, so it follows the activity's lifecycle.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
