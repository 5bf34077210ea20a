/*
 * Lets the user add a division under one of the category's companies. On open it loads the
 * companies for the "category_id" extra into a spinner with a "companyspinner" POST, and on submit
 * it posts the division's fields as "adddivision". The spinner listener keeps companyId in step
 * with the selected row, and onClick refuses to submit until companyId is set and name, address
 * and mobile are filled. Both requests go to BASE_URL through VolleyHelper; only the submit shows
 * the blocking dialog, which its listeners dismiss, and a success toast is followed by finish().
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.CmpSpinnerAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.CmpSpinnerDAO;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a division in the current city to a company of the category (extra "category_id"), the
 * company chosen from the category's companies (companyspinner; adddivision).
 */
public class AddDivisionActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private ImageView homeIconIv;
    private LinearLayout medLocationLayout;
    private TextView mediCityNameTv;
    private EditText divisionNameEt, divAddressEt, divPhoneEt, divMobileEt, divRemarkEt;
    private Spinner cmpSpinner;
    private ArrayList<CmpSpinnerDAO> cmpSpinnerDAOs;
    private Button submitButton;
    private ProgressDialog progressDialog;
    /**
     * One endpoint serves the spinner load and the submit; both send form parameters whose
     * "action" picks the operation.
     */
    private String BASE_URL = "https://backend.example/amp/json_backend.php";
    /**
     * companyId stays "" until the spinner reports a selection, and that empty value is what
     * blocks submitting in onClick.
     */
    private String categoryId = "", companyId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_division);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Add Division");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        medLocationLayout = (LinearLayout) findViewById(R.id.medLocationLayout);
        mediCityNameTv = (TextView) findViewById(R.id.mediCityNameTv);
        // The city name is read through CommonUtility under "login_city"; the city id sent on
        // submit is read under "login_city_id".
        mediCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));
        homeIconIv.setOnClickListener(this);
        medLocationLayout.setOnClickListener(this);

        divisionNameEt = (EditText) findViewById(R.id.divisionNameEt);
        divAddressEt = (EditText) findViewById(R.id.divAddressEt);
        divPhoneEt = (EditText) findViewById(R.id.divPhoneEt);
        divMobileEt = (EditText) findViewById(R.id.divMobileEt);
        divRemarkEt = (EditText) findViewById(R.id.divRemarkEt);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);

        // Used only for the submit; the company list loads without it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        // null when the extra is absent; sent as "category_id" for the company list.
        categoryId = getIntent().getStringExtra("category_id");

        cmpSpinner = (Spinner) findViewById(R.id.cmpSpinner);
        cmpSpinnerDAOs = new ArrayList<CmpSpinnerDAO>();
        // A Spinner selects its first row once an adapter with rows is set and reports it here, so
        // after a successful load companyId already holds the first company's id without a tap.
        // The position indexes cmpSpinnerDAOs, the same list handed to the adapter.
        cmpSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                companyId = cmpSpinnerDAOs.get(position).getCmpId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With no connection the spinner stays empty, companyId stays "", and every submit stops
        // at "Select company first!".
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            getCmpSpinnerData();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called directly on the main thread, not through an AsyncTask; Volley runs the network call
     * on its own threads and delivers the listener back on the main thread.
     */
    public void getCmpSpinnerData() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects a JSON array of objects with "mcompanyid" and "companyname";
                            // a bad element throws, the adapter is never set and the spinner stays
                            // empty. An empty array gives an adapter with no rows, so no selection
                            // fires.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                CmpSpinnerDAO cmpSpinnerDAO = new CmpSpinnerDAO();
                                cmpSpinnerDAO.setCmpId(jsonObject.getString("mcompanyid"));
                                cmpSpinnerDAO.setCmpName(jsonObject.getString("companyname"));
                                cmpSpinnerDAOs.add(cmpSpinnerDAO);
                            }
                            cmpSpinner.setAdapter(new CmpSpinnerAdapter(AddDivisionActivity.this, cmpSpinnerDAOs));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failure here is silent, with no toast and no retry; the user sees an empty
                    // spinner.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "companyspinner");
                params.put("category_id", categoryId);
                return params;
            }
        };
        VolleyHelper.getInstance(AddDivisionActivity.this).addToRequestQueue(postRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeIconIv:
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.medLocationLayout:
                startActivity(new Intent(this, CityActivity.class));
                break;
            case R.id.submitButton:
                // Checks the company first, then name, address and mobile; phone and remark are
                // optional. Whitespace-only text trims to length 0 and counts as empty, e.g. "  "
                // fails the name check.
                if (companyId.length() == 0) {
                    Toast.makeText(AddDivisionActivity.this, "Select company first!", Toast.LENGTH_SHORT).show();
                } else if (divisionNameEt.getText().toString().trim().length() == 0) {
                    divisionNameEt.requestFocus();
                    divisionNameEt.setError("Enter division name first!");
                } else if (divAddressEt.getText().toString().trim().length() == 0) {
                    divAddressEt.requestFocus();
                    divAddressEt.setError("Enter address first!");
                } else if (divMobileEt.getText().toString().trim().length() == 0) {
                    divMobileEt.requestFocus();
                    divMobileEt.setError("Enter mobile number first!");
                } else if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                    progressDialog.show();
                    new AddDivisionTask().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground only builds and enqueues the request, returning before the reply; the
     * listeners below run later on the main thread.
     */
    public class AddDivisionTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Closed before parsing so it never stays up on a malformed reply;
                                // a JSONException, including one for a missing "status" or "msg",
                                // only prints a stack trace and leaves the form open.
                                progressDialog.dismiss();
                                System.out.println("add_division_response :" + response);
                                JSONObject jsonObject = new JSONObject(response);
                                // Case-insensitive, so "success" matches too; any other status
                                // shows a generic toast and keeps the entered data.
                                if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                                    Toast.makeText(AddDivisionActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    Toast.makeText(AddDivisionActivity.this, "Some thing went wrong\nPlease try again", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or HTTP failure only closes the dialog; the form is kept
                            // for another try.
                            progressDialog.dismiss();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "adddivision");
                    params.put("mcompanyid", companyId);
                    params.put("divisionname", divisionNameEt.getText().toString().trim());
                    params.put("address", divAddressEt.getText().toString().trim());
                    params.put("phoneno", divPhoneEt.getText().toString().trim());
                    params.put("mobileno", divMobileEt.getText().toString().trim());
                    params.put("remark", divRemarkEt.getText().toString().trim());
                    params.put("cityid", CommonUtility.getGlobalString(AddDivisionActivity.this, "login_city_id"));
                    params.put("sysloginid", CommonUtility.getGlobalString(AddDivisionActivity.this, "login_user_id"));
                    return params;
                }
            };
            VolleyHelper.getInstance(AddDivisionActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }
}
