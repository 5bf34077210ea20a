/*
 * Sets up the signed-in main menu: it shows the stored city name and gives each menu view a click
 * listener that starts its screen. It also asks for the call permission if it is missing and loads
 * the city's advertisements into a horizontal list. openOnClick and addDataOnClick each attach one
 * listener per view. GetAdvertiseTask queues the advert request, whose main-thread callback
 * appends to homeOneDAOs and notifies the adapter.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.HomeOneAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.HomeOneDAO;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hub after sign-in: the current city (its row opens the city list), the city's adverts as
 * cards, and one entry to each screen nothing else starts.
 */
public class HomeActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView homeCityNameTv;
    private ProgressDialog progressDialog;

    private RecyclerView homeAdvRv;
    /**
     * The list the advert adapter was built with; the advert response appends to it.
     */
    private ArrayList<HomeOneDAO> homeOneDAOs;
    private HomeOneAdapter homeOneAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initialize();
    }

    public void initialize() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeCityNameTv = (TextView) findViewById(R.id.homeCityNameTv);
        // Set only in initialize, so the text shows the city stored when this activity was
        // created.
        homeCityNameTv.setText(CommonUtility.getGlobalString(HomeActivity.this, "login_city"));

        // One line an entry: a tap starts its screen.
        openOnClick(R.id.homeLocationLayout, CityActivity.class);
        openOnClick(R.id.homeTypesTv, TypesActivity.class);
        openOnClick(R.id.homeSearchMedicineTv, SearchMedicinesActivity.class);
        openOnClick(R.id.homeDoctorTv, DoctorListActivity.class);
        openOnClick(R.id.homeHospitalTv, HospitalListActivity.class);
        openOnClick(R.id.homeMedicalTv, MedicalListActivity.class);
        openOnClick(R.id.homeBloodBankTv, BloodBanckListActivity.class);
        openOnClick(R.id.homePathologyTv, PaythalogyListActivity.class);
        openOnClick(R.id.homeOfferTv, OfferListActivity.class);
        openOnClick(R.id.homeMyOfferTv, MyOfferActivity.class);
        openOnClick(R.id.homeNotificationTv, NotificationActivity.class);
        openOnClick(R.id.homeProfileTv, ProfileActivity.class);
        // The three add entries open the same screen and differ only in the category extra.
        addDataOnClick(R.id.homeAddCompanyTv, "Company");
        addDataOnClick(R.id.homeAddDivisionTv, "Division");
        addDataOnClick(R.id.homeAddMedicineTv, "Medicine");

        homeAdvRv = (RecyclerView) findViewById(R.id.homeAdvRv);
        // Horizontal and not reversed, so adverts scroll sideways in the order the server sent
        // them.
        homeAdvRv.setLayoutManager(new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false));
        homeOneDAOs = new ArrayList<>();
        homeOneAdapter = new HomeOneAdapter(HomeActivity.this, homeOneDAOs);
        homeAdvRv.setAdapter(homeOneAdapter);

        progressDialog = new ProgressDialog(HomeActivity.this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        // Not cancellable; it closes only in the advert callbacks.
        progressDialog.setCancelable(false);

        // The call buttons of the app check CALL_PHONE; this is where it is asked for.
        if (ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // The request does not block: the menu is already wired and the advert load below
            // starts whatever the user answers.
            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        }

        // Without a network a toast shows, the advert list stays empty and nothing retries.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            new GetAdvertiseTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    /** Add data: the categories, for a Company, Division or Medicine form (AddDataCategoryActivity.categoryString). */
    private void addDataOnClick(int viewId, final String category) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category string travels as the category extra; each view's listener captures
                // its own value.
                startActivity(new Intent(HomeActivity.this, AddDataCategoryActivity.class).putExtra("category", category));
            }
        });
    }

    /**
     * Taking the target class keeps each menu entry to one call; the intent carries no extras.
     */
    private void openOnClick(int viewId, final Class<?> screen) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, screen));
            }
        });
    }

    /**
     * doInBackground only queues the request and returns null; the parsing and adapter update run
     * in Volley's main-thread callbacks.
     */
    public class GetAdvertiseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The dialog is closed before the try, so any parse failure still
                            // closes it.
                            progressDialog.dismiss();
                            try {
                                System.out.println("HOME_ADVERTISE_RESS :" + response);
                                // Here the array sits under a data key of a JSON object; a missing
                                // key or a body that is not an object throws, and no adverts show.
                                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    HomeOneDAO homeOneDAO = new HomeOneDAO();
                                    // Only the media path is trimmed; the other fields are stored
                                    // as sent.
                                    homeOneDAO.setImage(jsonObject.getString("mediapath").trim());
                                    homeOneDAO.setName(jsonObject.getString("advertisementname"));
                                    homeOneDAO.setNumber(jsonObject.getString("mobileno"));
                                    homeOneDAO.setAddress(jsonObject.getString("address"));
                                    homeOneDAO.setLink(jsonObject.getString("url"));
                                    homeOneDAO.setMessage(jsonObject.getString("message"));
                                    homeOneDAOs.add(homeOneDAO);
                                }
                                // A missing key in any object throws before this line, so rows
                                // already added are not shown.
                                homeOneAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            // A network error closes the dialog and shows a retry message; nothing
                            // retries by itself.
                            Toast.makeText(getApplicationContext(), "Something went wrong \n Please try again", Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "advertisementlistview");
                    params.put("adlocid", "1");
                    // The city id stored at login chooses which adverts come back; adlocid is
                    // always sent as 1.
                    params.put("cityid", CommonUtility.getGlobalString(HomeActivity.this, "login_city_id"));
                    return params;
                }
            };
            VolleyHelper.getInstance(HomeActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this screen; the super call still runs.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
