/*
 * Lets the user add a medicine by picking a company and one of its divisions and filling in name,
 * pack, MRP, primary use and generic formula. These are posted as "addmedicine" together with the
 * "category_id" extra. The spinners load in a chain: initialize requests the category's companies,
 * a company selection requests that company's divisions, and a division selection sets divisionId.
 * companyId and divisionId are the shared state the listeners set and getParams sends. Submitting
 * shows a non-cancelable dialog and enqueues AddMedicineTask's request, and a success reply
 * finishes the screen.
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
 * Adds a medicine of the category (extra "category_id"): its company chosen from the category's
 * companies (companyspinner), its division from that company's (divisionspinner; addmedicine).
 */
public class AddMedicineActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private ImageView homeIconIv;
    private LinearLayout medLocationLayout;
    private TextView mediCityNameTv;
    private EditText medicineNameEt, packEt, mrpEt, primaryUseEt, genericFormulaEt;
    private Spinner cmpSpinner, divisionSpinner;
    // divisions are shown with the same id/name rows as companies
    private ArrayList<CmpSpinnerDAO> cmpSpinnerDAOs, divisionSpinnerDAOs;
    private Button submitButton;
    private ProgressDialog progressDialog;
    /**
     * One endpoint serves all three requests; the "action" parameter picks the company list, the
     * division list or the insert.
     */
    private String BASE_URL = "https://backend.example/amp/json_backend.php";
    /**
     * All start as "", so the first company selection always differs from companyId and triggers
     * the first division load.
     */
    private String categoryId = "", companyId = "", divisionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medicine);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Add Medicine");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        medLocationLayout = (LinearLayout) findViewById(R.id.medLocationLayout);
        mediCityNameTv = (TextView) findViewById(R.id.mediCityNameTv);
        mediCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));
        homeIconIv.setOnClickListener(this);
        medLocationLayout.setOnClickListener(this);

        medicineNameEt = (EditText) findViewById(R.id.medicineNameEt);
        packEt = (EditText) findViewById(R.id.packEt);
        mrpEt = (EditText) findViewById(R.id.mrpEt);
        primaryUseEt = (EditText) findViewById(R.id.primaryUseEt);
        genericFormulaEt = (EditText) findViewById(R.id.genericFormulaEt);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        // null when the extra is absent; sent both for the company list and with the new medicine.
        categoryId = getIntent().getStringExtra("category_id");

        cmpSpinner = (Spinner) findViewById(R.id.cmpSpinner);
        cmpSpinnerDAOs = new ArrayList<CmpSpinnerDAO>();
        divisionSpinner = (Spinner) findViewById(R.id.divisionSpinner);
        divisionSpinnerDAOs = new ArrayList<CmpSpinnerDAO>();
        // Positions index divisionSpinnerDAOs, which matches the current adapter because the
        // division response replaces the field and the adapter together.
        divisionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Because a Spinner selects its first row when a non-empty adapter is set,
                // divisionId becomes the first division's id as soon as the list is shown.
                divisionId = divisionSpinnerDAOs.get(position).getCmpId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        cmpSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reload the division list when another company is selected (the spinner may repeat a selection)
                if (!cmpSpinnerDAOs.get(position).getCmpId().equals(companyId)) {
                    // For example, companyId is "" at first, so the automatic selection of row 0
                    // (say id "7") passes the check, sets companyId to "7", clears divisionId and
                    // loads the divisions for "7"; reselecting that row does nothing.
                    companyId = cmpSpinnerDAOs.get(position).getCmpId();
                    // Cleared so a division of the previous company is not sent with the new one;
                    // it stays "" until the new list arrives and a row is selected.
                    divisionId = "";
                    getDivisionSpinnerData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Without a connection neither spinner loads, companyId stays "" and submit stops at
        // "Select company first!".
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            getCmpSpinnerData();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the main thread; Volley makes the network call on its own threads and delivers the
     * listener back on the main thread.
     */
    public void getCmpSpinnerData() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects objects with "mcompanyid" and "companyname"; a bad element
                            // throws and no adapter is set, so no company is selected and no
                            // division load starts.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                CmpSpinnerDAO cmpSpinnerDAO = new CmpSpinnerDAO();
                                cmpSpinnerDAO.setCmpId(jsonObject.getString("mcompanyid"));
                                cmpSpinnerDAO.setCmpName(jsonObject.getString("companyname"));
                                cmpSpinnerDAOs.add(cmpSpinnerDAO);
                            }
                            cmpSpinner.setAdapter(new CmpSpinnerAdapter(AddMedicineActivity.this, cmpSpinnerDAOs));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Silent on failure; the company spinner stays empty.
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
        VolleyHelper.getInstance(AddMedicineActivity.this).addToRequestQueue(postRequest);
    }

    /**
     * Called only from the company listener after companyId is updated, and it sends the companyId
     * current when Volley builds the body.
     */
    public void getDivisionSpinnerData() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects objects with "divisionid" and "divisionname", stored in the
                            // same id/name holder used for companies.
                            JSONArray jsonArray = new JSONArray(response);
                            // cleared only now: the spinner keeps its rows until the new ones are set
                            divisionSpinnerDAOs = new ArrayList<CmpSpinnerDAO>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                CmpSpinnerDAO divisionSpinnerDAO = new CmpSpinnerDAO();
                                divisionSpinnerDAO.setCmpId(jsonObject.getString("divisionid"));
                                divisionSpinnerDAO.setCmpName(jsonObject.getString("divisionname"));
                                divisionSpinnerDAOs.add(divisionSpinnerDAO);
                            }
                            // If the company has no divisions the adapter is empty, no selection
                            // fires and divisionId stays "" from the company change.
                            divisionSpinner.setAdapter(new CmpSpinnerAdapter(AddMedicineActivity.this, divisionSpinnerDAOs));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // A failed division load changes nothing on screen; the previous rows stay,
                    // and divisionId keeps the "" set on the company change until a row is
                    // selected.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "divisionspinner");
                params.put("mcompanyid", companyId);
                return params;
            }
        };
        VolleyHelper.getInstance(AddMedicineActivity.this).addToRequestQueue(postRequest);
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
                // Checks the company, then name, pack and MRP; primary use and generic formula are
                // optional, and the division is not checked, so divisionId may go out as "".
                // Whitespace-only text trims to empty, e.g. " " fails the pack check.
                if (companyId.length() == 0) {
                    Toast.makeText(AddMedicineActivity.this, "Select company first!", Toast.LENGTH_SHORT).show();
                } else if (medicineNameEt.getText().toString().trim().length() == 0) {
                    medicineNameEt.requestFocus();
                    medicineNameEt.setError("Enter medicine name first!");
                } else if (packEt.getText().toString().trim().length() == 0) {
                    packEt.requestFocus();
                    packEt.setError("Enter pack first!");
                } else if (mrpEt.getText().toString().trim().length() == 0) {
                    mrpEt.requestFocus();
                    mrpEt.setError("Enter MRP first!");
                } else if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                    progressDialog.show();
                    new AddMedicineTask().execute();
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
     * Enqueues the insert and returns at once; the listeners run later on the main thread.
     */
    public class AddMedicineTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Closed before parsing so a malformed reply cannot leave it
                                // showing; JSON errors, including a missing "status" or "msg",
                                // only print a stack trace and keep the form.
                                progressDialog.dismiss();
                                System.out.println("add_medicine_response :" + response);
                                JSONObject jsonObject = new JSONObject(response);
                                // Matched ignoring case; any other status shows a generic toast
                                // and keeps the form.
                                if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                                    Toast.makeText(AddMedicineActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    Toast.makeText(AddMedicineActivity.this, "Some thing went wrong\nPlease try again", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or HTTP failure only closes the dialog.
                            progressDialog.dismiss();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "addmedicine");
                    params.put("category_id", categoryId);
                    params.put("medicinename", medicineNameEt.getText().toString().trim());
                    params.put("mcompanyid", companyId);
                    params.put("divisionid", divisionId);
                    params.put("pack", packEt.getText().toString().trim());
                    params.put("mrp", mrpEt.getText().toString().trim());
                    params.put("primaryuse", primaryUseEt.getText().toString().trim());
                    params.put("genericformula", genericFormulaEt.getText().toString().trim());
                    return params;
                }
            };
            VolleyHelper.getInstance(AddMedicineActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }
}
