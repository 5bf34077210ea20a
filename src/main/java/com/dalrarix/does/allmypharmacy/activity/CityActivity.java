/*
 * Lists the cities of the state stored as "login_state_id" and lets the user pick one. initialize
 * binds an empty list to CityAdapter and sets the click handlers. When online, it shows a blocking
 * dialog and runs GetCityTask. That task only builds and enqueues a Volley POST with action
 * "city"; Volley performs the call, and its listener appends the parsed cities to the shared list.
 * Tapping a row stores that city's id and name as "login_city_id" and "login_city", the values
 * other screens read, and opens HomeActivity. The search text opens SearchCityActivity.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.CityAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.CityDAO;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The city picker: the cities of the current state, and a way to the city search. Picking a city
 * makes it the current city and opens HomeActivity.
 */
public class CityActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private ListView cityListView;
    private TextView citySearchTv;
    private ProgressDialog progressDialog;
    /**
     * The adapter holds this same list, and cities are appended in reply order, so a row position
     * is also the index of its city here.
     */
    private ArrayList<CityDAO> cityDAOs;
    private CityAdapter cityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cityListView = (ListView) findViewById(R.id.cityListView);
        citySearchTv = (TextView) findViewById(R.id.citySearchTv);
        // Starts empty; rows appear only after the city request succeeds.
        cityDAOs = new ArrayList<CityDAO>();
        cityAdapter = new CityAdapter(cityDAOs, this);
        cityListView.setAdapter(cityAdapter);

        citySearchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent search_intent = new Intent(CityActivity.this, SearchCityActivity.class);
                startActivity(search_intent);
            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes cityDAOs directly because the adapter was built on this very
                // list.
                CityDAO cityDAO = cityDAOs.get(i);
                // CategoryActivity and CompDivListActivity read these keys, showing "login_city"
                // and sending "login_city_id", so a pick here changes what they display and
                // request.
                CommonUtility.setGlobalString(CityActivity.this, "login_city_id", cityDAO.getCityId());
                CommonUtility.setGlobalString(CityActivity.this, "login_city", cityDAO.getCityName());
                // The list holds the cities of login_state_id, so the state stays as it is.
                Toast.makeText(CityActivity.this, cityDAO.getCityName() + " Selected", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(CityActivity.this, HomeActivity.class);
                // This activity is not finished, so pressing back from HomeActivity returns to the
                // city list.
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(CityActivity.this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        // Not cancelable, so the dialog stays until a GetCityTask listener dismisses it.
        progressDialog.setCancelable(false);

        // Offline, no request is made and the list stays empty until the screen is opened again.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            new GetCityTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in initialize; finish closes the picker without
        // changing the stored city.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground only enqueues the request and returns at once; the network work runs on
     * Volley's own threads. The listeners therefore run later on the main thread, where touching
     * the dialog and adapter is allowed.
     */
    public class GetCityTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Dismissed before parsing, so a malformed reply cannot leave the
                            // dialog on screen.
                            progressDialog.dismiss();
                            try {
                                // Writes the whole raw reply to standard output.
                                System.out.println("CITY_RESS :" + response);
                                // Expects a top-level array of objects with "cityid" and
                                // "cityname". For example, a two-element array yields two rows.
                                JSONArray jsonArray = new JSONArray(response);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    CityDAO cityDAO = new CityDAO();
                                    cityDAO.setCityId(jsonObject.getString("cityid"));
                                    cityDAO.setCityName(jsonObject.getString("cityname"));
                                    cityDAOs.add(cityDAO);
                                }
                                // Skipped if a JSONException is thrown part way through, though
                                // the cities already appended stay in the list.
                                cityAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            // Unlike a parse failure, which is only logged, a network error tells
                            // the user to try again.
                            Toast.makeText(getApplicationContext(), "Something went wrong \n Please try again", Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "city");
                    // The state id is read when Volley builds the body, so it reflects the value
                    // stored at send time.
                    params.put("stateid", CommonUtility.getGlobalString(CityActivity.this, "login_state_id"));
                    return params;
                }
            };
            VolleyHelper.getInstance(CityActivity.this).addToRequestQueue(postRequest);
            // The task has no result, and onPostExecute is not overridden.
            return null;
        }
    }
}
