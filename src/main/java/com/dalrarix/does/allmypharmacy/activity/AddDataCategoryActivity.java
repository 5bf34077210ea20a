/*
 * Fetches the medicine categories with a "medcategory" POST as soon as the screen opens and shows
 * them in a ListView through AddDataCategoryAdapter. initialize reads the "category" extra into
 * the static categoryString, sets the title from it and, when a connection exists, starts
 * GetCategoryTask. The task only enqueues the Volley request; its listener fills
 * medicineCategoryDAOs and attaches the adapter.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.AddDataCategoryAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.MedicineCategoryDAO;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add data: lists the medicine categories; AddDataCategoryAdapter opens the add form for
 * categoryString ("Company", "Division" or "Medicine", from the caller's "category" extra).
 */
public class AddDataCategoryActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity and keeps its last value; initialize overwrites it only
     * when the "category" extra is present, so a launch without it reuses the previous value, or
     * "" the first time.
     */
    public static String categoryString = "";

    private Toolbar mToolbar;
    private ListView categoryLv;
    private ArrayList<MedicineCategoryDAO> medicineCategoryDAOs;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_data_category);
        initialize();
    }

    public void initialize() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("category") != null) {
            categoryString = bundle.getString("category");
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // For example, an extra of "Division" gives the title "Add Division"; with an empty
        // categoryString it reads "Add ".
        getSupportActionBar().setTitle("Add " + categoryString);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        categoryLv = (ListView) findViewById(R.id.categoryLv);
        medicineCategoryDAOs = new ArrayList<MedicineCategoryDAO>();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        // Without a connection only a toast is shown and the list stays empty; nothing on this
        // screen retries.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            new GetCategoryTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class GetCategoryTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String url = "https://backend.example/amp/json_backend.php";
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Dismissed first, so the dialog closes whatever the body holds.
                                progressDialog.dismiss();
                                System.out.println("Category_RESS :" + response);
                                // The body must be a JSON array of objects, each with "categoryid"
                                // and "categoryname". One bad element throws JSONException, the
                                // loop stops and no adapter is set, so the list stays empty even
                                // for rows already parsed.
                                JSONArray jsonArray = new JSONArray(response);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    MedicineCategoryDAO medicineCategoryDAO = new MedicineCategoryDAO();
                                    medicineCategoryDAO.setCategoryId(jsonObject.getString("categoryid"));
                                    medicineCategoryDAO.setCategoryName(jsonObject.getString("categoryname"));
                                    // Rows are appended to the list created in initialize and it
                                    // is never cleared; one request is made per onCreate, so it
                                    // starts empty.
                                    medicineCategoryDAOs.add(medicineCategoryDAO);
                                }
                                // The adapter is attached once, after every row is parsed, so rows
                                // appear in the server's order.
                                categoryLv.setAdapter(new AddDataCategoryAdapter(AddDataCategoryActivity.this, medicineCategoryDAOs));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request only closes the dialog; no message is shown.
                            progressDialog.dismiss();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "medcategory");
                    return params;
                }
            };
            VolleyHelper.getInstance(AddDataCategoryActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }
}
