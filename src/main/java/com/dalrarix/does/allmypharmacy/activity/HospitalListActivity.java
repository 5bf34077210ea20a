/*
 * Lists the hospitals of the saved city and grows the list as the user scrolls, fetching each page
 * by a POST with action "hospitallist". initialize wires the views and queues the first request at
 * offset 0, then builds the adapter, whose load-more callback appends a null loading row and asks
 * for the next offset. getHospitalListData's reply listener removes that row, turns each JSON
 * object into a HospitalListDAO with its phone fields normalized, and calls setLoaded. Its error
 * listener removes the row and winds count back. index, end and count are state shared by the
 * callback and both listeners.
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
import com.dalrarix.does.allmypharmacy.adapter.HospitalListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.HospitalListDAO;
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
 * Handles clicks on the home icon, the city row and the search card itself.
 */
public class HospitalListActivity extends AppCompatActivity implements View.OnClickListener{
    private PublisherAdView mAdView;
    private ImageView homeIconIv;
    private CardView searchCv;
    private LinearLayout medLocationLayout;
    private TextView mediCityNameTv;
    private RecyclerView hospitalRv;
    private HospitalListAdapter hospitalListAdapter;
    /**
     * Backing list that the adapter reads; while a page is in flight its last entry is a null
     * loading row.
     */
    private ArrayList<HospitalListDAO> hospitalListDAOs;
    private Toolbar mToolbar;
    private LinearLayoutManager layoutManager;
    private String cityId;
    /**
     * Reused for each parsed row; every loop pass builds a new instance before adding it to the
     * list.
     */
    private HospitalListDAO hospitalListDAO;
    private ProgressDialog progressDialog;
    /**
     * Offset sent as "from": 0 for the first page, then 10 more per load-more, and 10 less again
     * when a load-more cannot be sent or fails.
     */
    private int count = 0;
    /**
     * List size, loading row included, when the latest load-more began. While it is 0, the
     * listeners know no loading row exists.
     */
    private int index = 0;
    /**
     * Kept at index + 10; it is read only in the first-page check of the reply listener.
     */
    private int end = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_list);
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
        // The header shows the saved city name, while each request reads the saved city id.
        mediCityNameTv.setText(CommonUtility.getGlobalString(HospitalListActivity.this,"login_city"));
        medLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);
        searchCv.setOnClickListener(this);
        hospitalRv = (RecyclerView)findViewById(R.id.hospitalRv);
        layoutManager = new LinearLayoutManager(this);
        hospitalRv.setLayoutManager(layoutManager);
        hospitalListDAOs = new ArrayList<>();
        cityId = CommonUtility.getGlobalString(this,"login_city_id");
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        // The dialog blocks the screen until the first reply or error dismisses it.
        progressDialog.setCancelable(false);
        mAdView = (PublisherAdView)findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The first request is queued before hospitalListAdapter is built, and its reply attaches
        // the adapter.
        if(CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            getHospitalListData(count);
        }
        else
            Toast.makeText(getApplicationContext(),"Network is not available",Toast.LENGTH_LONG).show();

        // Built over the same list that the listeners change, so each change is shown through the
        // notify calls made after it.
        hospitalListAdapter = new HospitalListAdapter(hospitalRv,hospitalListDAOs,this);
        hospitalListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null row must be the last element, since both listeners and the offline
                // branch remove the final entry.
                hospitalListDAOs.add(null);
                hospitalListAdapter.notifyItemInserted(hospitalListDAOs.size()-1);

                // The page request runs on a later turn of this thread's looper, after the loading
                // row's insertion has been notified.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: 10 hospitals plus the loading row give index = 11 and end = 21,
                        // and count goes from 0 to 10, so from=10 is asked.
                        index = hospitalListDAOs.size();
                        end = index + 10;
                        count = count + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getHospitalListData(count);
                        } else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            hospitalListDAOs.remove(hospitalListDAOs.size() - 1);
                            hospitalListAdapter.notifyItemRemoved(hospitalListDAOs.size());
                            count = count - 10;
                            hospitalListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.homeIconIv:
                Intent home_intent = new Intent(HospitalListActivity.this,HomeActivity.class);
                startActivity(home_intent);
                break;
            case R.id.medLocationLayout:
                Intent city_intent = new Intent(HospitalListActivity.this,CityActivity.class);
                startActivity(city_intent);
                break;
            case R.id.searchCv:
                // Opens the hospital search with no extras.
                Intent search_intent = new Intent(HospitalListActivity.this,SearchHospitalActivity.class);
                startActivity(search_intent);
                break;
            default:
                break;
        }
    }

    /**
     * Sends one POST for the page starting at number. The reply adds rows and re-arms the adapter,
     * and the error path undoes the load-more's changes.
     */
    public void getHospitalListData(final int number){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://android.backend.example/amp/json_backend.php",
                new Response.Listener<String>()
                {
                    JSONArray jsonArray;
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            // Only after a load-more is the last entry a null loading row;
                            // removing it first keeps it from ending up in the middle of the new
                            // rows.
                            if(index != 0) {
                                hospitalListDAOs.remove(hospitalListDAOs.size() - 1);
                                hospitalListAdapter.notifyItemRemoved(hospitalListDAOs.size());
                            }
                            System.out.println("HOS_RESSSS "+response);
                            // A reply that is not a JSON array throws JSONException, which is only
                            // printed; the loading row is already gone by then.
                            jsonArray = new JSONArray(response);
                            if(jsonArray.length() > 0){
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    hospitalListDAO = new HospitalListDAO();
                                    // Plain fields are copied as text. A missing key makes
                                    // getString throw, which ends parsing with earlier rows kept
                                    // in the list.
                                    hospitalListDAO.setHospitalId(jsonObject.getString("hospitalid"));
                                    hospitalListDAO.setHospitalName(jsonObject.getString("hospitalname"));
                                    hospitalListDAO.setContactPerson(jsonObject.getString("contactperson"));
                                    hospitalListDAO.setOtherOne(jsonObject.getString("other1"));
                                    hospitalListDAO.setOtherTwo(jsonObject.getString("other2"));
                                    // A blank phone value, or the text "null" in any case (which
                                    // is how getString renders a JSON null), is stored as "", so
                                    // the adapter always sees one empty form.
                                    if(!jsonObject.getString("phoneno").equalsIgnoreCase("") && !jsonObject.getString("phoneno").equalsIgnoreCase("null") && jsonObject.getString("phoneno")!=null){
                                        hospitalListDAO.setContactNumber(jsonObject.getString("phoneno"));
                                    }
                                    else{
                                        hospitalListDAO.setContactNumber("");
                                    }
                                    // mobno, mobno2 and mobno3 follow the same rule as phoneno.
                                    if(!jsonObject.getString("mobno").equalsIgnoreCase("") && !jsonObject.getString("mobno").equalsIgnoreCase("null") && jsonObject.getString("mobno")!=null) {
                                        hospitalListDAO.setMobNo(jsonObject.getString("mobno"));
                                    }
                                    else{
                                        hospitalListDAO.setMobNo("");
                                    }
                                    if(!jsonObject.getString("mobno2").equalsIgnoreCase("") && !jsonObject.getString("mobno2").equalsIgnoreCase("null") && jsonObject.getString("mobno2")!=null){
                                        hospitalListDAO.setMobNo2(jsonObject.getString("mobno2"));
                                    }
                                    else{
                                        hospitalListDAO.setMobNo2("");
                                    }
                                    if(!jsonObject.getString("mobno3").equalsIgnoreCase("") && !jsonObject.getString("mobno3").equalsIgnoreCase("null") && jsonObject.getString("mobno3")!=null){
                                        hospitalListDAO.setMobNo3(jsonObject.getString("mobno3"));
                                    }
                                    else{
                                        hospitalListDAO.setMobNo3("");
                                    }
                                    hospitalListDAO.setAddress(jsonObject.getString("address"));
                                    hospitalListDAO.setRating(jsonObject.getString("rating"));
                                    // The coordinates are kept as the strings received, with no
                                    // number parsing here.
                                    hospitalListDAO.setLatitute(jsonObject.getString("lat"));
                                    hospitalListDAO.setLongitute(jsonObject.getString("lng"));
                                    hospitalListDAOs.add(hospitalListDAO);
                                }
                                // True only before any load-more, so the first non-empty page
                                // attaches the adapter once.
                                if (index == 0 && end == 10)
                                    hospitalRv.setAdapter(hospitalListAdapter);

                                hospitalListAdapter.notifyDataSetChanged();
                                // Re-arms the adapter so that the next scroll can trigger
                                // onLoadMore.
                                hospitalListAdapter.setLoaded();
                            }
                            else{
                                // An empty array shows a toast, and count stays at the offset that
                                // was asked for.
                                hospitalListAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                                Toast.makeText(HospitalListActivity.this, "More Data Not Found", Toast.LENGTH_SHORT).show();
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
                        // A failed page takes its loading row away and is asked for again at the
                        // next scroll.
                        progressDialog.dismiss();
                        // A failed first page added no loading row, so only load-more failures
                        // remove a row and take 10 off count.
                        if(index != 0) {
                            hospitalListDAOs.remove(hospitalListDAOs.size() - 1);
                            hospitalListAdapter.notifyItemRemoved(hospitalListDAOs.size());
                            count = count - 10;
                        }
                        // Re-arms the adapter on every error so that the next scroll can retry.
                        hospitalListAdapter.setLoaded();
                    }
                }
        ){

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","hospitallist");
                params.put("from",String.valueOf(number));
                params.put("cityid", CommonUtility.getGlobalString(HospitalListActivity.this, "login_city_id"));
                System.out.println("medical_para "+params);
                return params;
            }

        };
        // 30000 ms per attempt, with Volley's default retry count and backoff multiplier.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        // Queued through the VolleyHelper instance obtained for this context.
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes the activity; the superclass is still called afterwards.
                finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            // The banner pauses before the superclass call, resumes after it, and is destroyed
            // before the activity.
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
