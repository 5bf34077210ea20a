/*
 * Collects a name, mobile number, state and city, then registers them with the server. onCreate
 * first checks the stored "otp_verify" flag, and when it is "yes" it jumps to HomeActivity without
 * inflating this form. Otherwise initialize loads the state list. Selecting a state records its
 * code, clears the chosen city and loads that state's cities, and selecting a city records its
 * code. Submit checks the fields in order and, with a network, runs RegisterTask, whose "register"
 * request opens OTPActivity on success; stateId and cityId link the spinners, the submit check and
 * the request.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.CitySpinnerAdapter;
import com.dalrarix.does.allmypharmacy.adapter.StateSpinnerAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.CitySpinnerDAO;
import com.dalrarix.does.allmypharmacy.dao.StateSpinnerDAO;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in form: name, mobile number, state and city. Registering sends an OTP to the number and
 * opens OTPActivity. A user whose OTP was already confirmed goes straight to HomeActivity.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private EditText nameEt, mobileEt;
    private Spinner stateSpinner, citySpinner;
    private Button submitButton;
    private StateSpinnerAdapter stateSpinnerAdapter;
    private CitySpinnerAdapter citySpinnerAdapter;
    private StateSpinnerDAO stateSpinnerDAO;
    private CitySpinnerDAO citySpinnerDAO;
    private ArrayList<StateSpinnerDAO> stateSpinnerDAOs;
    private ArrayList<CitySpinnerDAO> citySpinnerDAOs;
    private ProgressDialog progressDialog;
    /**
     * stateId and cityId stay null until a spinner selection sets them, and onClick refuses to
     * register while either is null.
     */
    private String stateId, cityId, myDeviceId;

    private String BASE_URL = "https://backend.example/amp/json_backend.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so a verified user never sees the form.
        if (CommonUtility.getGlobalString(this, "otp_verify").equals("yes")) {
            Intent home_intent = new Intent(RegisterActivity.this, HomeActivity.class);
            startActivity(home_intent);
            finish();
            // Returning stops initialize from running on an activity that is already finishing.
            return;
        }
        setContentView(R.layout.activity_register);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Register");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameEt = (EditText) findViewById(R.id.nameEt);
        mobileEt = (EditText) findViewById(R.id.mobileEt);
        stateSpinner = (Spinner) findViewById(R.id.regStateSpinner);
        citySpinner = (Spinner) findViewById(R.id.regCitySpinner);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");

        // The server's device id from the splash screen; "" when its reply came too late.
        myDeviceId = getIntent().getStringExtra("my_device_id");
        if (myDeviceId == null) {
            myDeviceId = "";
        }

        // Both lists exist before any request, so the listeners and replies below can use them.
        stateSpinnerDAOs = new ArrayList<StateSpinnerDAO>();
        citySpinnerDAOs = new ArrayList<CitySpinnerDAO>();

        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            // Without a network no state request is sent, the spinners stay empty and submit stops
            // at the state check.
            getStateSpinnerData();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reload the city list for the newly selected state
                if (!stateSpinnerDAOs.get(position).getStateCode().equals(stateId)) {
                    stateId = stateSpinnerDAOs.get(position).getStateCode();
                    // Cleared so that a city of the previous state cannot be sent with the new
                    // state; submit reports "Select city first!" until the new list arrives and a
                    // city is selected.
                    cityId = null;
                    getCitySpinnerData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the current citySpinnerDAOs, which is replaced together with the
                // adapter, so the position matches the list on screen.
                cityId = citySpinnerDAOs.get(position).getCityCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sends "action=state" and fills the state spinner from a JSON array of objects with stateid
     * and statename; initialize is the only caller.
     */
    public void getStateSpinnerData() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    JSONArray jsonArray;

                    @Override
                    public void onResponse(String response) {
                        try {
                            jsonArray = new JSONArray(response);
                            System.out.println("State_spinner :" + response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                stateSpinnerDAO = new StateSpinnerDAO();
                                stateSpinnerDAO.setStateCode(jsonObject.getString("stateid"));
                                stateSpinnerDAO.setStateName(jsonObject.getString("statename"));
                                // Entries are appended without clearing the list first.
                                stateSpinnerDAOs.add(stateSpinnerDAO);
                            }
                            // The adapter is only set after the loop, so an empty reply, a parse
                            // error or a failed request leaves the spinner without items and
                            // stateId null.
                            if (stateSpinnerDAOs.size() > 0) {
                                stateSpinnerAdapter = new StateSpinnerAdapter(RegisterActivity.this, stateSpinnerDAOs);
                                stateSpinner.setAdapter(stateSpinnerAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "state");
                return params;
            }
        };
        VolleyHelper.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    public void getCitySpinnerData() {
        // The state this request is for, fixed now; both the request body and the staleness check
        // use it, not the live stateId.
        final String forStateId = stateId;
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    JSONArray jsonArray;

                    @Override
                    public void onResponse(String response) {
                        // A reply for a state no longer selected is dropped.
                        if (!forStateId.equals(stateId)) {
                            return;
                        }
                        try {
                            jsonArray = new JSONArray(response);
                            System.out.println("City_spinner :" + response);
                            // A new list is built and then handed to a new adapter, so
                            // citySpinnerDAOs and the spinner's adapter change together.
                            citySpinnerDAOs = new ArrayList<CitySpinnerDAO>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                citySpinnerDAO = new CitySpinnerDAO();
                                citySpinnerDAO.setCityCode(jsonObject.getString("cityid"));
                                citySpinnerDAO.setCityName(jsonObject.getString("cityname"));
                                citySpinnerDAOs.add(citySpinnerDAO);
                            }
                            // An empty reply still sets an empty adapter, which leaves cityId
                            // null.
                            citySpinnerAdapter = new CitySpinnerAdapter(RegisterActivity.this, citySpinnerDAOs);
                            citySpinner.setAdapter(citySpinnerAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failed city request leaves the previous city list on screen, while cityId
                    // stays null from the state change.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "city");
                params.put("stateid", forStateId);
                return params;
            }
        };
        VolleyHelper.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.submitButton:
                // Checks run in this order and stop at the first failure: blank name, blank
                // mobile, no state, no city. For the text fields only the emptiness of the trimmed
                // text is tested.
                if (nameEt.getText().toString().trim().length() == 0) {
                    nameEt.requestFocus();
                    Toast.makeText(RegisterActivity.this, "Enter name first!", Toast.LENGTH_SHORT).show();
                } else if (mobileEt.getText().toString().trim().length() == 0) {
                    mobileEt.requestFocus();
                    Toast.makeText(RegisterActivity.this, "Enter mobile number first!", Toast.LENGTH_SHORT).show();
                } else if (stateId == null) {
                    Toast.makeText(RegisterActivity.this, "Select state first!", Toast.LENGTH_SHORT).show();
                } else if (cityId == null) {
                    Toast.makeText(RegisterActivity.this, "Select city first!", Toast.LENGTH_SHORT).show();
                } else {
                    if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                        progressDialog.show();
                        // The dialog shown here is dismissed by one of the two listeners inside
                        // RegisterTask.
                        new RegisterTask().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Builds and queues the "register" request from a background thread; Volley performs it and
     * calls the listeners on the main thread, and the task itself returns nothing.
     */
    public class RegisterTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            final String mobile = mobileEt.getText().toString().trim();
            // Mobile, state and city are captured when the task runs, so later edits do not change
            // what is sent or which number goes to OTPActivity; the name is read from nameEt only
            // when getParams is called.
            final String forStateId = stateId, forCityId = cityId;
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                    new Response.Listener<String>() {
                        JSONObject jsonObject;

                        @Override
                        public void onResponse(String response) {
                            try {
                                // Dismissed first, so the dialog goes away even when the JSON
                                // below fails to parse.
                                progressDialog.dismiss();
                                System.out.println("register_response :" + response);
                                jsonObject = new JSONObject(response);
                                // The comparison ignores case, and any other status gives the
                                // retry toast; a missing "status" key throws into the catch with
                                // no message shown.
                                if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                                    Intent otp_intent = new Intent(RegisterActivity.this, OTPActivity.class);
                                    otp_intent.putExtra("mobile_num", mobile);
                                    // The server's "msg" is passed on as "message"; if that key is
                                    // missing, getString throws before startActivity and
                                    // OTPActivity does not open.
                                    otp_intent.putExtra("message", jsonObject.getString("msg"));
                                    startActivity(otp_intent);
                                } else {
                                    Toast.makeText(RegisterActivity.this, "Some thing went wrong\nPlease try again", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "register");
                    params.put("custname", nameEt.getText().toString().trim());
                    params.put("mobile", mobile);
                    params.put("stateid", forStateId);
                    params.put("cityid", forCityId);
                    // This is "" when the splash screen supplied no id, because of the null check
                    // in initialize.
                    params.put("deviceid", myDeviceId);
                    return params;
                }
            };
            VolleyHelper.getInstance(RegisterActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }
}
