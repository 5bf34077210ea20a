/*
 * Shows franchise contacts for the city stored at login. On create it posts a franchiselist
 * request with that city id and, when the JSON array arrives on the main thread, appends one row
 * per object to the list the adapter was built with, then notifies the adapter. There is no paging
 * or reload: the list is filled once per activity.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.FrenchIgcseAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.FrenchigcseDAO;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The franchises of the user's city, each with its numbers to call: the way out of the paid-package
 * popups.
 */
public class FrenchIgcseActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private RecyclerView frenchRv;
    private ProgressDialog progressDialog;
    /**
     * Filled only by the franchise response, which appends rows to this same instance; the adapter
     * was built with it before the request was sent.
     */
    private ArrayList<FrenchigcseDAO> frenchigcseDAOS;
    private FrenchIgcseAdapter frenchIgcseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_french_igcse);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Contact Franchise");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        frenchRv = (RecyclerView) findViewById(R.id.frenchRv);
        frenchRv.setLayoutManager(new LinearLayoutManager(this));
        frenchigcseDAOS = new ArrayList<>();
        // The adapter is bound to the empty list at once, so the screen shows an empty list while
        // the request runs.
        frenchIgcseAdapter = new FrenchIgcseAdapter(frenchigcseDAOS, this);
        frenchRv.setAdapter(frenchIgcseAdapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");

        // Without a network a toast shows, the list stays empty and nothing retries.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            getFranchiseData();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called directly on the main thread: Volley sends the request on its own threads and delivers
     * the response back to the main thread, where the adapter is updated.
     */
    public void getFranchiseData() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is closed first, so it goes away even when parsing
                            // throws.
                            progressDialog.dismiss();
                            JSONArray jsonArray = new JSONArray(response);
                            // An empty array gives a Data Not Found toast; a body that is not a
                            // JSON array only prints a stack trace and shows nothing.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    FrenchigcseDAO frenchigcseDAO = new FrenchigcseDAO();
                                    frenchigcseDAO.setFrenchId(jsonObject.getString("frenchid"));
                                    frenchigcseDAO.setFrechName(jsonObject.getString("frenchname"));
                                    frenchigcseDAO.setFirmName(jsonObject.getString("firmname"));
                                    frenchigcseDAO.setAddress(jsonObject.getString("address"));
                                    frenchigcseDAO.setContactNum(jsonObject.getString("contactno"));
                                    frenchigcseDAO.setContactNumTwo(jsonObject.getString("contactno2"));
                                    frenchigcseDAO.setContactPerson(jsonObject.getString("contactperson"));
                                    // Every object must carry all eight keys. getString throws on
                                    // a missing one, which stops the loop, and since the notify
                                    // call runs only after the loop, rows added before the failure
                                    // are not shown.
                                    frenchigcseDAO.setPersonNum(jsonObject.getString("personno"));
                                    frenchigcseDAOS.add(frenchigcseDAO);
                                }
                                frenchIgcseAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(FrenchIgcseActivity.this, "Data Not Found", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only closes the dialog, with no message.
                        progressDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "franchiselist");
                // The city id stored under login_city_id at sign-in chooses which franchises come
                // back.
                params.put("cityid", CommonUtility.getGlobalString(FrenchIgcseActivity.this, "login_city_id"));
                return params;
            }
        };
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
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
