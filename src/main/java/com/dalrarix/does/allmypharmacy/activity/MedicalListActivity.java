/*
 * Shows a paged list of medical stores for the saved login city, fetched from a JSON backend by
 * POST with a "from" offset. onCreate calls initialize, which wires the views and the ad, asks for
 * the first page at offset 0 when a network is present, and builds the adapter whose load-more
 * callback adds a null loading row and asks for the next offset. getMedicalListData's response
 * listener drops that row on later pages, parses each JSON object into a MedicalListDAO and calls
 * setLoaded; its error listener drops the row and steps the offset back. The fields count, index
 * and end are shared by the callback and both listeners.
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
import com.dalrarix.does.allmypharmacy.adapter.MedicalListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.MedicalListDAO;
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

public class MedicalListActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView medicalRv;
    private LinearLayoutManager layoutManager;
    private ArrayList<MedicalListDAO> medicalListDAOs;
    private MedicalListDAO medicalListDAO;
    private MedicalListAdapter medicalListAdapter;

    private Toolbar mToolbar;
    private LinearLayout medLocationLayout;
    private TextView mediCityNameTv;
    private ImageView homeIconIv;
    private CardView searchCv;

    private ProgressDialog progressDialog;
    /**
     * Offset sent as "from": 0 for the first page, raised by 10 before each load-more request and
     * lowered by 10 when that request cannot go out or fails.
     */
    private int count = 0;
    /**
     * List size, counting the loading row, when the latest load-more began; 0 means only the first
     * page has been asked for, so there is no loading row to remove.
     */
    private int index = 0;
    private String cityId;
    /**
     * Set to index + 10 on each load-more; index 0 with end 10 marks the first page, which is the
     * only one that attaches the adapter.
     */
    private int end = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_list);
        initialize();
    }

    private PublisherAdView mAdView;
    /**
     * Runs once from onCreate; the first request is queued before the adapter exists, which works
     * because Volley delivers the response on the main thread after this method has returned.
     */
    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // homeicon
        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        medLocationLayout = (LinearLayout) findViewById(R.id.medLocationLayout);
        mediCityNameTv = (TextView) findViewById(R.id.mediCityNameTv);
        searchCv = (CardView) findViewById(R.id.searchCv);

        // setting
        mediCityNameTv.setText(CommonUtility.getGlobalString(this,"login_city"));
        medLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);
        searchCv.setOnClickListener(this);
        medicalRv = (RecyclerView) findViewById(R.id.medicalRv);
        layoutManager = new LinearLayoutManager(this);
        medicalRv.setLayoutManager(layoutManager);
        medicalListDAOs = new ArrayList<>();
        cityId = CommonUtility.getGlobalString(this,"login_city_id");
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        // google ads
        mAdView = (PublisherAdView) findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Without a network no request is made, and the adapter is never set on the RecyclerView
        // because only a response attaches it, so the list stays empty.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            // progressDialog
            progressDialog.show();
            getMedicalListData(count);
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }

        // adapter
        medicalListAdapter = new MedicalListAdapter(medicalRv, medicalListDAOs, this);
        medicalListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // placeholder item for the loading row
                medicalListDAOs.add(null);
                medicalListAdapter.notifyItemInserted(medicalListDAOs.size() - 1);
                // Posting runs the paging step on a later pass of the main looper, after the
                // loading row's insert notice.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: after a first page of 10 rows the loading row makes the size
                        // 11, so index becomes 11, end 21 and count 10, and the request asks for
                        // from=10.
                        index = medicalListDAOs.size();
                        end = index + 10;
                        count = count + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getMedicalListData(count);
                        } else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            medicalListDAOs.remove(medicalListDAOs.size() - 1);
                            medicalListAdapter.notifyItemRemoved(medicalListDAOs.size());
                            // Restoring count makes the next scroll ask for the same offset again.
                            count = count - 10;
                            // Lets the adapter fire onLoadMore again.
                            medicalListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

        });

    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than these three ids do nothing.
        int id = v.getId();
        switch (id) {
            // navigate to home activity
            case R.id.homeIconIv:
                // Home and city screens are started on top of this one without finishing it, so
                // back returns here.
                Intent home_intent = new Intent(this, HomeActivity.class);
                startActivity(home_intent);
                break;

            // navigate to city activity
            case R.id.medLocationLayout:
                Intent city_intent = new Intent(this, CityActivity.class);
                startActivity(city_intent);
                break;

            // navigate to SearchMedicalActivity activity
            case R.id.searchCv:
                Intent search_intent = new Intent(this, SearchMedicalActivity.class);
                // get category id from intent
                search_intent.putExtra("category_id",getIntent().getStringExtra("category_id"));
                startActivity(search_intent);
                break;
        }
    }

    // getMedicalListData from server
    public void getMedicalListData( final int number) {
        // Form fields come from getParams below; the body is expected to be a JSON array of store
        // objects.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    JSONArray jsonArray;
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Runs for every page, though only the first page showed the dialog.
                            progressDialog.dismiss();
                            // drop the loading placeholder row
                            if (index != 0) {
                            medicalListDAOs.remove(medicalListDAOs.size() - 1);
                            medicalListAdapter.notifyItemRemoved(medicalListDAOs.size());
                            }
                            System.out.println("MEDICAL_RESSSS " + response);
                            // A body that is not a JSON array, or an object missing any key read
                            // below, ends in the catch, which only prints the stack trace.
                            jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    medicalListDAO = new MedicalListDAO();
                                    medicalListDAO.setMedicalid(jsonObject.getString("medicalid"));
                                    medicalListDAO.setMedicalName(jsonObject.getString("medicalname"));
                                    medicalListDAO.setContactPerson(jsonObject.getString("contactperson"));
                                    medicalListDAO.setMedicalAddress(jsonObject.getString("address"));
                                    // An empty value or the literal text null is stored as an
                                    // empty string, so the adapter only ever gets real numbers or
                                    // "".
                                    if (!jsonObject.getString("phoneno").equalsIgnoreCase("") && !jsonObject.getString("phoneno").equalsIgnoreCase("null") && jsonObject.getString("phoneno") != null) {
                                        medicalListDAO.setNumber(jsonObject.getString("phoneno"));
                                    } else {
                                        medicalListDAO.setNumber("");
                                    }

                                    if (!jsonObject.getString("mobno").equalsIgnoreCase("") && !jsonObject.getString("mobno").equalsIgnoreCase("null") && jsonObject.getString("mobno") != null) {
                                        medicalListDAO.setMobile(jsonObject.getString("mobno"));
                                    } else {
                                        medicalListDAO.setMobile("");
                                    }

                                    if (!jsonObject.getString("mobno2").equalsIgnoreCase("") && !jsonObject.getString("mobno2").equalsIgnoreCase("null") && jsonObject.getString("mobno2") != null) {
                                        medicalListDAO.setMobile2(jsonObject.getString("mobno2"));
                                    } else {
                                        medicalListDAO.setMobile2("");
                                    }

                                    if (!jsonObject.getString("mobno3").equalsIgnoreCase("") && !jsonObject.getString("mobno3").equalsIgnoreCase("null") && jsonObject.getString("mobno3") != null) {
                                        medicalListDAO.setMobile3(jsonObject.getString("mobno3"));
                                    } else {
                                        medicalListDAO.setMobile3("");
                                    }

                                    medicalListDAO.setRating(jsonObject.getString("rating"));

                                    // Coordinates are blanked only when both are the text null; if
                                    // just one is, both raw strings are kept.
                                    if (jsonObject.getString("lat").equals("null") && jsonObject.getString("lng").equals("null")) {
                                        medicalListDAO.setLatitute("");
                                        medicalListDAO.setLongitute("");
                                    } else {
                                        medicalListDAO.setLatitute(jsonObject.getString("lat"));
                                        medicalListDAO.setLongitute(jsonObject.getString("lng"));
                                    }
                                    // Each parsed row is appended after the existing ones, so
                                    // pages stack in request order.
                                    medicalListDAOs.add(medicalListDAO);
                                }

                                // Later pages only notify; the adapter is already attached.
                                if (index == 0 && end==10) {
                                medicalRv.setAdapter(medicalListAdapter);
                                }
                                medicalListAdapter.notifyDataSetChanged();
                                medicalListAdapter.setLoaded();
                            } else {
                                // An empty array leaves count raised and does not call setLoaded,
                                // unlike the branch with data.
                                medicalListAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                                Toast.makeText(MedicalListActivity.this, "More Data Not Found", Toast.LENGTH_SHORT).show();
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
                        // A failed first page has no loading row and keeps count at 0.
                        if (index != 0) {
                            medicalListDAOs.remove(medicalListDAOs.size() - 1);
                            medicalListAdapter.notifyItemRemoved(medicalListDAOs.size());
                            count = count - 10;
                        }
                        medicalListAdapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // "cityid" is put twice; the second put replaces the first, so the sent value is
                // the saved login_city_id, not the category_id extra.
                Map<String, String> params = new HashMap<>();
                params.put("action", "medicallist");
                params.put("cityid", getIntent().getStringExtra("category_id"));
                // number is the offset captured when the request was built, so later changes to
                // count do not alter this request.
                params.put("from",String.valueOf(number));
                params.put("cityid",CommonUtility.getGlobalString(MedicalListActivity.this,"login_city_id"));
                System.out.println("medical_para " + params);
                return params;
            }
        };
        // 30000 ms is the first timeout; DefaultRetryPolicy retries DEFAULT_MAX_RETRIES times,
        // growing the timeout by DEFAULT_BACKOFF_MULT each time before the error listener runs.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        // The request is sent asynchronously through VolleyHelper's queue; both listeners run
        // later.
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow, enabled in initialize, closes this screen; the call still falls
        // through to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, following the
        // activity's lifecycle.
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
        // Destroying the ad before super.onDestroy frees its resources while the activity is still
        // valid.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
