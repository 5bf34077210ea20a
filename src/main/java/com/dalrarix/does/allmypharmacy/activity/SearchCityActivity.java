/*
 * Lets the user find a city by typing its name and stores the chosen one as the app's current
 * city. Each change to the field cancels this activity's pending requests. Any non-empty text then
 * clears the list and, when a network is present, runs SearchCityTask, which queues a POST
 * carrying the text; its listener appends the returned cities and sets a fresh adapter. Tapping a
 * row stores the city id, name and state id as global strings and opens HomeActivity.
 * searchCityDAOs is the one list shared by the watcher, the listener and the click handler.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.SearchCityAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.SearchCityDAO;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCityActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private ListView cityListView;
    /**
     * Filled only by the response listener and emptied only by the text watcher.
     */
    private ArrayList<SearchCityDAO> searchCityDAOs;
    private SearchCityDAO searchCityDAO;
    private SearchCityAdapter searchCityAdapter;
    private EditText searchCityTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_city);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        cityListView = (ListView) findViewById(R.id.searchCityListView);
        searchCityDAOs = new ArrayList<SearchCityDAO>();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchCityTv= (EditText) findViewById(R.id.searchCityTv);

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes searchCityDAOs directly, because every adapter set on this
                // list view wraps that same list.
                SearchCityDAO searchCityDAO = searchCityDAOs.get(i);
                // SearchBloodBankActivity reads login_city_id once when it is created, so it picks
                // up this choice when it is next created.
                CommonUtility.setGlobalString(SearchCityActivity.this, "login_city_id", searchCityDAO.getCityId());
                CommonUtility.setGlobalString(SearchCityActivity.this, "login_city", searchCityDAO.getCityName());
                CommonUtility.setGlobalString(SearchCityActivity.this, "login_state_id", searchCityDAO.getStateId());
                Toast.makeText(SearchCityActivity.this, searchCityDAO.getCityName() + " Selected", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(SearchCityActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });
        // Set before any search, so the list view starts empty; each response replaces this
        // adapter with a new one over the same list.
        searchCityAdapter = new SearchCityAdapter(searchCityDAOs, this);
        cityListView.setAdapter(searchCityAdapter);

        searchCityTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // the answers of earlier keystrokes would land in the list cleared below
                VolleyHelper.getInstance(SearchCityActivity.this).cancelAll(SearchCityActivity.this);
                // Three or more characters and one or two characters take the same steps, since
                // the zero-millisecond sleep in the last branch adds no wait; only an empty field
                // skips the server.
                if (searchCityTv.getText().toString().length() >= 3) {
                    searchCityDAOs.clear();
                    // Notified at once, so the old rows disappear before the task's answer
                    // arrives.
                    searchCityAdapter.notifyDataSetChanged();
                    // city search

                    if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                        // returns true if internet available
                        new SearchCityTask().execute();
                    } else {

                        Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                    }


                } else if (searchCityTv.getText().toString().length() == 0) {

                    // An empty field clears the list without asking the server; the cancel above
                    // has already dropped any pending search.
                    searchCityDAOs.clear();
                    searchCityAdapter.notifyDataSetChanged();
                } else {
                    try {
                        Thread.sleep(0);
                        searchCityDAOs.clear();
                        searchCityAdapter.notifyDataSetChanged();
                        // city search
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            // returns true if internet available
                            new SearchCityTask().execute();
                        } else {

                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
    /**
     * The background step only builds and queues the request; Volley sends it, and the listeners
     * handle the answer.
     */
    public class SearchCityTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                    new Response.Listener<String>() {
                        JSONArray jsonArray;

                        @Override
                        public void onResponse(String response) {
                            try {
                                System.out.println("SEAR_CITY_RESS :" + response);
                                // A body that is not a JSON array, or an object without cityid,
                                // cityname or stateid, throws JSONException, which is only
                                // printed; rows parsed before it stay in the list.
                                jsonArray = new JSONArray(response);
                                String[] city_name = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    searchCityDAO = new SearchCityDAO();
                                    searchCityDAO.setCityId(jsonObject.getString("cityid"));
                                    searchCityDAO.setCityName(jsonObject.getString("cityname"));
                                    searchCityDAO.setStateId(jsonObject.getString("stateid"));
                                    // Rows are appended to whatever the list holds, because
                                    // clearing is left to the text watcher.
                                    searchCityDAOs.add(searchCityDAO);
                                }
                                // A new adapter over the same list is set in place of notifying
                                // the old one.
                                searchCityAdapter = new SearchCityAdapter(searchCityDAOs, SearchCityActivity.this);
                                cityListView.setAdapter(searchCityAdapter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        // Errors are ignored: the list stays as the watcher cleared it, and no
                        // message is shown.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "searchcity");
                    // Volley reads this when it builds the request body, so the text sent is the
                    // field's content at that moment.
                    params.put("searchitem", searchCityTv.getText().toString());
                    return params;
                }
            };
            postRequest.setTag(SearchCityActivity.this);
            // an earlier keystroke's search sent from this thread after the text watcher's cancel
            // is dropped here (the searches are sent one after another)
            VolleyHelper.getInstance(SearchCityActivity.this).cancelAll(SearchCityActivity.this);
            VolleyHelper.getInstance(SearchCityActivity.this).addToRequestQueue(postRequest);
            return null;
        }


    }

}
