/*
 * Lets the user fill in a new company's name, address, phone, mobile and remark, then posts them
 * as an "addcompany" action. The post also carries the category id from the launching intent and
 * the city and user ids read through CommonUtility. initialize wires the views and reads the
 * extra, and onClick validates the form, checks the network, shows the blocking dialog and starts
 * AddCompanyTask. The task only enqueues a Volley POST; the response listener closes the dialog,
 * toasts the outcome and finishes the activity on success.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Adds a company of the category (extra "category_id") in the current city (addcompany). */
public class AddCompanyActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private ImageView homeIconIv;
    private LinearLayout medLocationLayout;
    private TextView mediCityNameTv;
    private EditText companyNameEt, cmpAddressEt, cmpPhoneEt, cmpMobileEt, cmpRemarkEt;
    private Button submitButton;
    private ProgressDialog progressDialog;
    /**
     * Set from the "category_id" extra in initialize; getStringExtra gives null when that extra is
     * absent.
     */
    private String categoryId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_company);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Add Company");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        medLocationLayout = (LinearLayout) findViewById(R.id.medLocationLayout);
        mediCityNameTv = (TextView) findViewById(R.id.mediCityNameTv);
        // The current city name is read through CommonUtility under "login_city"; tapping the
        // location layout opens CityActivity.
        mediCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));
        homeIconIv.setOnClickListener(this);
        medLocationLayout.setOnClickListener(this);

        companyNameEt = (EditText) findViewById(R.id.companyNameEt);
        cmpAddressEt = (EditText) findViewById(R.id.cmpAddressEt);
        cmpPhoneEt = (EditText) findViewById(R.id.cmpPhoneEt);
        cmpMobileEt = (EditText) findViewById(R.id.cmpMobileEt);
        cmpRemarkEt = (EditText) findViewById(R.id.cmpRemarkEt);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);

        // Non-cancelable, so it stays up while a request is in flight, and only the Volley
        // listeners dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        categoryId = getIntent().getStringExtra("category_id");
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
                // Fields are checked in the order name, address, mobile, and only the first empty
                // one gets focus and an error; text of only spaces trims to length 0 and counts as
                // empty, e.g. "   " fails the name check. Phone and remark may be left blank.
                if (companyNameEt.getText().toString().trim().length() == 0) {
                    companyNameEt.requestFocus();
                    companyNameEt.setError("Enter company name first!");
                } else if (cmpAddressEt.getText().toString().trim().length() == 0) {
                    cmpAddressEt.requestFocus();
                    cmpAddressEt.setError("Enter address first!");
                } else if (cmpMobileEt.getText().toString().trim().length() == 0) {
                    cmpMobileEt.requestFocus();
                    cmpMobileEt.setError("Enter mobile number first!");
                } else if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                    progressDialog.show();
                    new AddCompanyTask().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen, returning to the activity below it, and the item is
        // still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground only builds and enqueues the request and returns before any reply; Volley
     * delivers its listeners on the main thread, which is why they can touch the dialog and call
     * finish().
     */
    public class AddCompanyTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String url = "https://backend.example/amp/json_backend.php";
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Dismissed before parsing so the dialog closes even when the body
                                // is not valid JSON; a JSONException then only prints a stack
                                // trace and the form stays open.
                                progressDialog.dismiss();
                                System.out.println("add_company_response :" + response);
                                JSONObject jsonObject = new JSONObject(response);
                                // Compared ignoring case, so "success" or "SUCCESS" also count; a
                                // missing "status" or "msg" key throws JSONException and lands in
                                // the catch.
                                if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                                    Toast.makeText(AddCompanyActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    Toast.makeText(AddCompanyActivity.this, "Some thing went wrong\nPlease try again", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or HTTP error the dialog is closed and nothing else is
                            // shown, leaving the entered data for another try.
                            progressDialog.dismiss();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "addcompany");
                    params.put("category_id", categoryId);
                    params.put("companyname", companyNameEt.getText().toString().trim());
                    params.put("cmpaddress", cmpAddressEt.getText().toString().trim());
                    params.put("companyphno", cmpPhoneEt.getText().toString().trim());
                    params.put("companymobno", cmpMobileEt.getText().toString().trim());
                    params.put("remark", cmpRemarkEt.getText().toString().trim());
                    params.put("cityid", CommonUtility.getGlobalString(AddCompanyActivity.this, "login_city_id"));
                    params.put("sysloginid", CommonUtility.getGlobalString(AddCompanyActivity.this, "login_user_id"));
                    return params;
                }
            };
            VolleyHelper.getInstance(AddCompanyActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }
}
