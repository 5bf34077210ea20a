/*
 * Shows the medicine categories fetched from the backend in a single POST request with action
 * "medcategory". initialize sets up the toolbar and reads the "category" extra into the static
 * categoryString. It shows the stored city name and the back label, and binds an empty list to
 * MedicineCategoryAdapter. Only when a network connection exists does it show a blocking progress
 * dialog and call getCategoryData. That method's response listener fills the same list the adapter
 * holds and refreshes it. Its error listener only closes the dialog. The home icon opens
 * HomeActivity and the location row opens CityActivity.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.MedicineCategoryAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.MedicineCategoryDAO;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The medicine categories (Allopathic, Ayurvedic, Homeopathic). The "category" extra names the kind
 * of list a tapped category opens (MedicineCategoryAdapter reads it from categoryString), and
 * "back_value" is its label.
 */
public class CategoryActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it outlives this activity and holds whatever the most recently created
     * CategoryActivity read from its intent. It is assigned in initialize before the adapter is
     * built.
     */
    public static String categoryString = "";

    private Toolbar mToolbar;
    private ImageView homeIconIv;
    private LinearLayout categoryLocationLayout;
    private TextView categoryCityNameTv, categoryBackTv;
    private ListView categoryLv;
    private ProgressDialog progressDialog;
    /**
     * The adapter holds this same list instance, and getCategoryData appends to it. Assigning a
     * new list here later would leave the adapter showing the old one.
     */
    private ArrayList<MedicineCategoryDAO> medicineCategoryDAOS;
    private MedicineCategoryAdapter medicineCategoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // getSupportActionBar is only non-null here because setSupportActionBar was called on the
        // line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getStringExtra returns null when the extra is absent, so categoryString can become null.
        categoryString = getIntent().getStringExtra("category");
        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        categoryLocationLayout = (LinearLayout) findViewById(R.id.categoryLocationLayout);
        categoryCityNameTv = (TextView) findViewById(R.id.categoryCityNameTv);
        categoryBackTv = (TextView) findViewById(R.id.categoryBackTv);
        // "login_city" is the name CityActivity stores when a city is picked, read back through
        // CommonUtility.
        categoryCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));
        categoryBackTv.setText(getIntent().getStringExtra("back_value"));
        homeIconIv.setOnClickListener(this);
        categoryLocationLayout.setOnClickListener(this);

        categoryLv = (ListView) findViewById(R.id.categoryLv);
        medicineCategoryDAOS = new ArrayList<>();
        medicineCategoryAdapter = new MedicineCategoryAdapter(this, medicineCategoryDAOS);
        categoryLv.setAdapter(medicineCategoryAdapter);

        // Not cancelable, so the dialog blocks the screen until one of the request listeners
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");

        // With no connection no request is sent and the list stays empty. Nothing retries later;
        // the screen must be opened again.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            getCategoryData();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Expects the reply to be a top-level JSON array of objects. For example,
     * [{"categoryid":"1","categoryname":"A"}] adds exactly one row.
     */
    public void getCategoryData() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing, so a malformed reply still clears the
                            // dialog.
                            progressDialog.dismiss();
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                MedicineCategoryDAO medicineCategoryDAO = new MedicineCategoryDAO();
                                medicineCategoryDAO.setCategoryId(jsonObject.getString("categoryid"));
                                medicineCategoryDAO.setCategoryName(jsonObject.getString("categoryname"));
                                // Rows are only appended and the list is never cleared, so each
                                // successful call adds its rows after the existing ones.
                                medicineCategoryDAOS.add(medicineCategoryDAO);
                            }
                            // If a later element throws JSONException, this refresh is skipped,
                            // although the rows appended before it stay in the list.
                            medicineCategoryAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request shows no message and leaves the list empty.
                        progressDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "medcategory");
                return params;
            }
        };
        // The request goes on the queue that VolleyHelper provides, and Volley delivers both
        // listeners on the main thread.
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in initialize; finish returns to the previous
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeIconIv:
                // Starts a new HomeActivity without intent flags, so this screen stays on the back
                // stack.
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.categoryLocationLayout:
                startActivity(new Intent(this, CityActivity.class));
                break;
        }
    }
}
