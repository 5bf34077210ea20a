/*
 * Shows a scrolling list of blood banks for the city stored under "login_city_id", loaded page by
 * page from a backend through Volley POST requests. The first page is requested from initialize().
 * Later pages start from the adapter's load-more callback, which appends a null row as a loading
 * indicator and raises the "from" offset by 10. getBloodbankListData removes that null row when
 * the reply or error arrives, parses the JSON array into BooldbankListDAO rows and appends them to
 * the list it shares with the adapter. Fields count, index and end carry the paging state between
 * these callbacks, and a banner ad follows the activity's pause, resume and destroy.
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
import com.dalrarix.does.allmypharmacy.adapter.BooldbankListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.BooldbankListDAO;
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

public class BloodBanckListActivity extends AppCompatActivity implements View.OnClickListener{

    private Toolbar mToolbar;
    private ImageView homeIconIv;

    private ProgressDialog progressDialog;
    private LinearLayoutManager layoutManager;
    private LinearLayout medLocationLayout;
    private TextView mediCityNameTv;
    private CardView searchCv;

    /**
     * Holds the row being built inside the parse loop; a fresh object is assigned for each JSON
     * element.
     */
    private BooldbankListDAO booldbankListDAO;
    private RecyclerView bloodbankRv;
    /**
     * This same list backs the adapter, so changes here must be followed by an adapter notify
     * call. A null entry at the end stands for the loading row.
     */
    private ArrayList<BooldbankListDAO> booldbankListDAOs;
    private BooldbankListAdapter booldbankListAdapter;

    private String cityId;
    /**
     * count is the offset sent as "from". index is the list size, placeholder included, when a
     * load-more started; non-zero means a null row sits at the end. index 0 with end 10 marks the
     * first page.
     */
    private int count = 0, index = 0, end = 10;

    private PublisherAdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_banck_list);

        initialize();
    }

    public void initialize() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);

        medLocationLayout = (LinearLayout) findViewById(R.id.medLocationLayout);
        mediCityNameTv = (TextView) findViewById(R.id.mediCityNameTv);

        searchCv = (CardView) findViewById(R.id.searchCv);


        // The city name is read from the globally stored "login_city" string and shown in the
        // location bar.
        mediCityNameTv.setText(CommonUtility.getGlobalString(BloodBanckListActivity.this, "login_city"));

        medLocationLayout.setOnClickListener(this);

        homeIconIv.setOnClickListener(this);
        searchCv.setOnClickListener(this);

        bloodbankRv = (RecyclerView) findViewById(R.id.bloodbankRv);

        layoutManager = new LinearLayoutManager(BloodBanckListActivity.this);

        bloodbankRv.setLayoutManager(layoutManager);

        booldbankListDAOs = new ArrayList<>();

        cityId = CommonUtility.getGlobalString(BloodBanckListActivity.this, "login_city_id");

        progressDialog = new ProgressDialog(BloodBanckListActivity.this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        mAdView = (PublisherAdView) findViewById(R.id.adView);

        // Create an ad request.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);


        // With no network nothing is requested and the list stays empty. The adapter is still
        // created below, and a request started here can only answer after initialize() returns,
        // because Volley delivers on the main thread.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            getBloodbankListData(count);
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }

        booldbankListAdapter = new BooldbankListAdapter(bloodbankRv, booldbankListDAOs, BloodBanckListActivity.this);
        // Each load-more adds a loading row, then asks for the next offset; the reply handler
        // removes that row again.
        booldbankListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add null , so the adapter will check view_type and show progress bar at bottom

                booldbankListDAOs.add(null);

                // Notifying at the last position makes the adapter show the null row as the
                // loading view.
                booldbankListAdapter.notifyItemInserted(booldbankListDAOs.size() - 1);

                // post() runs the paging step as a separate main-thread message, after the
                // insertion above has been handled.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: 10 rows plus the null row give index 11 and end 21, and count
                        // goes from 0 to 10, so the request asks "from" 10.
                        index = booldbankListDAOs.size();
                        end = index + 10;

                        count = count + 10;

                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getBloodbankListData(count);
                        } else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            booldbankListDAOs.remove(booldbankListDAOs.size() - 1);
                            booldbankListAdapter.notifyItemRemoved(booldbankListDAOs.size());
                            count = count - 10;
                            booldbankListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }


                    }
                });
            }


        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.homeIconIv:

                // No intent flags are set, so HomeActivity opens on top and this screen stays on
                // the back stack.
                Intent home_intent = new Intent(BloodBanckListActivity.this, HomeActivity.class);
                startActivity(home_intent);

                break;

            case R.id.medLocationLayout:

                Intent city_intent = new Intent(BloodBanckListActivity.this, CityActivity.class);
                startActivity(city_intent);

                break;

            case R.id.searchCv:

                Intent search_intent = new Intent(BloodBanckListActivity.this, SearchBloodBankActivity.class);
                startActivity(search_intent);

                break;

        }

    }

    /**
     * number is the row offset sent to the server. The reply replaces nothing: parsed rows are
     * appended to the shared list, and the adapter is only attached on the first page.
     */
    public void getBloodbankListData(final int number) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.pharmacy-backend.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONArray jsonArray;
                        try {

                            progressDialog.dismiss();

                            // After a load-more, index is non-zero and the last entry is the null
                            // loading row, so it is removed before new rows are appended. On the
                            // first page index is 0 and nothing is removed.
                            if (index != 0) {
                                booldbankListDAOs.remove(booldbankListDAOs.size() - 1);
                                booldbankListAdapter.notifyItemRemoved(booldbankListDAOs.size());

                            }

                            System.out.println("BOOL_RESSSS " + response);

                            // A reply that is not a JSON array throws JSONException, which is
                            // caught and printed below; no rows are added.
                            jsonArray = new JSONArray(response);

                            if (jsonArray.length() > 0) {

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    booldbankListDAO = new BooldbankListDAO();

                                    booldbankListDAO.setBloodbankId(jsonObject.getString("bloodbankid"));

                                    booldbankListDAO.setBloodbankName(jsonObject.getString("bloodbankname"));

                                    booldbankListDAO.setContachPerson(jsonObject.getString("contactperson"));

                                    // An empty value or the text "null" in any case is stored as
                                    // an empty string. getString throws when a key is absent,
                                    // which ends parsing of the rest of the page.
                                    if (!jsonObject.getString("phoneno").equalsIgnoreCase("") && !jsonObject.getString("phoneno").equalsIgnoreCase("null") && jsonObject.getString("phoneno") != null) {

                                        booldbankListDAO.setPhoneno(jsonObject.getString("phoneno"));

                                    } else {

                                        booldbankListDAO.setPhoneno("");

                                    }

                                    if (!jsonObject.getString("mobno").equalsIgnoreCase("") && !jsonObject.getString("mobno").equalsIgnoreCase("null") && jsonObject.getString("mobno") != null) {

                                        booldbankListDAO.setMobileNum(jsonObject.getString("mobno"));

                                    } else {

                                        booldbankListDAO.setMobileNum("");

                                    }

                                    if (!jsonObject.getString("mobno2").equalsIgnoreCase("") && !jsonObject.getString("mobno2").equalsIgnoreCase("null") && jsonObject.getString("mobno2") != null) {

                                        booldbankListDAO.setMobileNum2(jsonObject.getString("mobno2"));

                                    } else {

                                        booldbankListDAO.setMobileNum2("");

                                    }

                                    if (!jsonObject.getString("mobno3").equalsIgnoreCase("") && !jsonObject.getString("mobno3").equalsIgnoreCase("null") && jsonObject.getString("mobno3") != null) {

                                        booldbankListDAO.setMobileNum3(jsonObject.getString("mobno3"));

                                    } else {

                                        booldbankListDAO.setMobileNum3("");

                                    }

                                    booldbankListDAO.setAddress(jsonObject.getString("address"));

                                    booldbankListDAO.setRating(jsonObject.getString("rating"));

                                    // Both coordinates are cleared only when lat and lng are both
                                    // the text "null". If just one is "null", both raw strings are
                                    // kept.
                                    if (jsonObject.getString("lat").equals("null") && jsonObject.getString("lng").equals("null")) {
                                        booldbankListDAO.setLatitute("");
                                        booldbankListDAO.setLongitute("");
                                    } else {
                                        booldbankListDAO.setLatitute(jsonObject.getString("lat"));
                                        booldbankListDAO.setLongitute(jsonObject.getString("lng"));
                                    }

                                    booldbankListDAOs.add(booldbankListDAO);

                                }

                                // end stays 10 until the first load-more, so the adapter is
                                // attached only when the first page arrives. Later pages rely on
                                // the notify call alone.
                                if (index == 0 && end == 10) {
                                    bloodbankRv.setAdapter(booldbankListAdapter);
                                }

                                booldbankListAdapter.notifyDataSetChanged();
                                // Marks the load as finished so the adapter can ask for more
                                // again.
                                booldbankListAdapter.setLoaded();

                            } else {

                                // An empty array adds no rows. After a load-more, the loading row
                                // has already been removed above.
                                booldbankListAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                                Toast.makeText(BloodBanckListActivity.this, "More Data Not Found", Toast.LENGTH_SHORT).show();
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
                        // On a later page, count is rolled back so the next scroll repeats the
                        // same offset. Example: count 20 becomes 10 again. A first-page failure
                        // changes nothing but closes the dialog.
                        if (index != 0) {
                            booldbankListDAOs.remove(booldbankListDAOs.size() - 1);
                            booldbankListAdapter.notifyItemRemoved(booldbankListDAOs.size());
                            count = count - 10;
                        }
                        booldbankListAdapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "bloodbanklist");
                // The city id is read from stored settings when the request is sent, so a city
                // chosen in the meantime is used.
                params.put("from", String.valueOf(number));
                params.put("cityid", CommonUtility.getGlobalString(BloodBanckListActivity.this, "login_city_id"));

                System.out.println("blood_para " + params);

                return params;
            }

        };
        // Each attempt waits up to 30000 ms; Volley's default retry count and backoff multiplier
        // are kept.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        postRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // The Up button finishes this activity, returning to whatever is below it, instead of
            // starting a new screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The ad is paused before the activity itself pauses.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            // Releases the ad view before the activity is torn down.
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
