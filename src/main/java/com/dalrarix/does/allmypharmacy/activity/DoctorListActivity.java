/*
 * Shows a paged list of doctors for the city saved under "login_city_id", fetching ten rows at a
 * time by POST and appending them to one growing list behind a RecyclerView adapter. initialize()
 * asks for the first page with offset 0 and then creates the adapter, whose load-more callback
 * appends a null placeholder row and asks for the next offset. Both Volley listeners share the
 * fields count, index and end with that callback: a response drops the placeholder when index is
 * nonzero and adds parsed rows, while a failure also steps count back so the same page is asked
 * for again. The ad view follows the activity's pause, resume and destroy.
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
import com.dalrarix.does.allmypharmacy.adapter.DoctorListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.DoctorListDAO;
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

public class DoctorListActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;

    private ImageView homeIconIv;
    private LinearLayout medLocationLayout;
    private TextView mediCityNameTv;
    private CardView searchCv;

    private RecyclerView doctorRv;
    private LinearLayoutManager layoutManager;
    private ArrayList<DoctorListDAO> doctorListDAOs;
    private DoctorListDAO doctorListDAO;
    private DoctorListAdapter doctorListAdapter;

    private String cityId;
    private ProgressDialog progressDialog;

    private PublisherAdView mAdView;
    /**
     * count is the offset sent as "from" and grows by 10 per load-more; index is the list size
     * when the last load-more began (0 until then); end is index + 10, so index 0 with end 10
     * marks the first page.
     */
    private int count = 0, index = 0, end = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_list);
        initialize();
    }

   /* Intializing UI Components */

    public void initialize() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);

        // The toolbar's own title is hidden; the city name and icons found below fill it instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        medLocationLayout = (LinearLayout) findViewById(R.id.medLocationLayout);
        mediCityNameTv = (TextView) findViewById(R.id.mediCityNameTv);

        searchCv = (CardView) findViewById(R.id.searchCv);

        // The city label and cityId are both read through CommonUtility under their "login_city"
        // keys.
        mediCityNameTv.setText(CommonUtility.getGlobalString(DoctorListActivity.this, "login_city"));

        medLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);
        searchCv.setOnClickListener(this);

        doctorRv = (RecyclerView) findViewById(R.id.doctorRv);
        layoutManager = new LinearLayoutManager(DoctorListActivity.this);
        doctorRv.setLayoutManager(layoutManager);

        doctorListDAOs = new ArrayList<>();

        cityId = CommonUtility.getGlobalString(DoctorListActivity.this, "login_city_id");

        // The dialog cannot be cancelled and is shown only for the first page; both listeners
        // dismiss it.
        progressDialog = new ProgressDialog(DoctorListActivity.this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        mAdView = (PublisherAdView) findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // With no network the first page is never asked for and the list stays empty until a
        // load-more.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            getDoctorListData(count);
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }

        // The adapter is built after the first request is queued; the response listener runs later
        // on the main thread, so the adapter exists by the time it is used.
        doctorListAdapter = new DoctorListAdapter(doctorRv, doctorListDAOs, this);
        doctorListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry is the loading row; the response or error listener removes it
                // again by taking the last element.
                doctorListDAOs.add(null);
                doctorListAdapter.notifyItemInserted(doctorListDAOs.size() - 1);

                // The offset bookkeeping runs on a later pass of the main thread's queue, after
                // onLoadMore has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: after a first page of 10 rows the list holds 11 with the
                        // loading row, so index becomes 11, end 21, count 10, and the request asks
                        // from 10.
                        index = doctorListDAOs.size();
                        end = index + 10;
                        count = count + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getDoctorListData(count);
                        } else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            doctorListDAOs.remove(doctorListDAOs.size() - 1);
                            doctorListAdapter.notifyItemRemoved(doctorListDAOs.size());
                            // Undoes the step above so count again matches the rows actually
                            // loaded.
                            count = count - 10;
                            doctorListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

    }

  /* OnClick Events of the Controls */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.homeIconIv:
                Intent home_intent = new Intent(DoctorListActivity.this, HomeActivity.class);
                startActivity(home_intent);
                break;

            case R.id.medLocationLayout:
                Intent city_intent = new Intent(DoctorListActivity.this, CityActivity.class);
                startActivity(city_intent);
                break;

            case R.id.searchCv:
                Intent search_intent = new Intent(DoctorListActivity.this, SearchDoctorActivity.class);
                startActivity(search_intent);
                break;

        }

    }

    /**
     * Queues one POST for the page starting at number; the result arrives in the listeners, which
     * update doctorListDAOs and the adapter.
     */
    public void getDoctorListData(int number) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                new Response.Listener<String>() {

                    JSONArray jsonArray;

                    @Override
                    public void onResponse(String response) {

                        try {

                            progressDialog.dismiss();

                            // On a load-more page the last element is the null loading row,
                            // removed before new rows are appended; on the first page index is 0
                            // and nothing is removed.
                            if (index != 0) {
                                doctorListDAOs.remove(doctorListDAOs.size() - 1);
                                doctorListAdapter.notifyItemRemoved(doctorListDAOs.size());
                            }

                            System.out.println("DOCTOR_RESSSS " + response);

                            jsonArray = new JSONArray(response);

                            // An empty array means no more rows: nothing is added and only the
                            // toast is shown.
                            if (jsonArray.length() > 0) {

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    doctorListDAO = new DoctorListDAO();

                                    doctorListDAO.setDoctorId(jsonObject.getString("doctorid"));
                                    doctorListDAO.setDoctorName(jsonObject.getString("doctorname"));
                                    doctorListDAO.setDegree(jsonObject.getString("degree"));
                                    doctorListDAO.setContactPerson(jsonObject.getString("contactperson"));
                                    doctorListDAO.setSpeciality(jsonObject.getString("doctorspeci"));

                                    // The phone and mobile fields are stored as "" when the server
                                    // sends an empty string or the text "null", and as read
                                    // otherwise.
                                    if (!jsonObject.getString("phoneno").equalsIgnoreCase("") && !jsonObject.getString("phoneno").equalsIgnoreCase("null") && jsonObject.getString("phoneno") != null) {
                                        doctorListDAO.setPhoneNum(jsonObject.getString("phoneno"));
                                    } else {
                                        doctorListDAO.setPhoneNum("");
                                    }

                                    if (!jsonObject.getString("mobno").equalsIgnoreCase("") && !jsonObject.getString("mobno").equalsIgnoreCase("null") && jsonObject.getString("mobno") != null) {
                                        doctorListDAO.setMobileNum(jsonObject.getString("mobno"));
                                    } else {
                                        doctorListDAO.setMobileNum("");
                                    }

                                    if (!jsonObject.getString("mobno2").equalsIgnoreCase("") && !jsonObject.getString("mobno2").equalsIgnoreCase("null") && jsonObject.getString("mobno2") != null) {
                                        doctorListDAO.setMobileNum2(jsonObject.getString("mobno2"));
                                    } else {
                                        doctorListDAO.setMobileNum2("");
                                    }

                                    if (!jsonObject.getString("mobno3").equalsIgnoreCase("") && !jsonObject.getString("mobno3").equalsIgnoreCase("null") && jsonObject.getString("mobno3") != null) {
                                        doctorListDAO.setMobileNum3(jsonObject.getString("mobno3"));
                                    } else {
                                        doctorListDAO.setMobileNum3("");
                                    }

                                    doctorListDAO.setAddress(jsonObject.getString("address"));
                                    doctorListDAO.setRating(jsonObject.getString("rating"));

                                    // The position is cleared only when both lat and lng are the
                                    // text "null"; if only one is, both are stored as read.
                                    if (jsonObject.getString("lat").equals("null") && jsonObject.getString("lng").equals("null")) {
                                        doctorListDAO.setLatitute("");
                                        doctorListDAO.setLongitute("");
                                    } else {
                                        doctorListDAO.setLatitute(jsonObject.getString("lat"));
                                        doctorListDAO.setLongitute(jsonObject.getString("lng"));
                                    }

                                    doctorListDAOs.add(doctorListDAO);
                                }

                                // The adapter is attached only on the first page; later pages just
                                // notify the already attached adapter.
                                if (index == 0 && end == 10) {
                                    doctorRv.setAdapter(doctorListAdapter);
                                }
                                doctorListAdapter.notifyDataSetChanged();
                                doctorListAdapter.setLoaded();

                            } else {
                                doctorListAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                                Toast.makeText(DoctorListActivity.this, "More Data Not Found", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            // A malformed reply only prints the trace; the dialog was already
                            // dismissed at the top of the try block.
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
                        // For a load-more page the loading row is removed and count steps back by
                        // 10, so the next scroll asks for the same offset; a failed first page
                        // leaves count at 0.
                        if (index != 0) {
                            doctorListDAOs.remove(doctorListDAOs.size() - 1);
                            doctorListAdapter.notifyItemRemoved(doctorListDAOs.size());
                            count = count - 10;
                        }
                        // Clears the adapter's loading state so another load-more can fire.
                        doctorListAdapter.setLoaded();

                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "doctorlist");
                params.put("from", String.valueOf(number));
                // The city id is read again when the body is built, so it follows the current
                // stored value rather than the cityId field.
                params.put("cityid", CommonUtility.getGlobalString(DoctorListActivity.this, "login_city_id"));

                System.out.println("blood_para " + params);
                return params;
            }
        };

        // Each attempt waits up to 30 seconds, with Volley's default retry count and backoff.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);

        // The request goes onto the queue obtained from VolleyHelper; this method returns at once.
        VolleyHelper.getInstance(DoctorListActivity.this).addToRequestQueue(postRequest);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's back arrow closes this screen; the item still goes to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The ad view is paused before the activity itself and destroyed before super.onDestroy(),
        // while resume happens after super.onResume().
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
