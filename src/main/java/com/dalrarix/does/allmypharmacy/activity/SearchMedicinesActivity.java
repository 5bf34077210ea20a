/*
 * Searches medicines by name and lists them in a paged RecyclerView. A search starts from the
 * keyboard's search action or the search icon; both paths check for at least three characters
 * before clearing the list, resetting the offsets, showing the progress dialog and asking for
 * offset 0. Scrolling to the end makes the adapter call the load-more listener, which appends a
 * null loading row and asks for the next offset in steps of 10. The response and error handlers
 * share index, count and the list with those paths, removing the loading row when index is
 * non-zero and calling setLoaded to allow further paging.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.MedicinesAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.MedicinesDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMedicinesActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar mToolbar;
    private EditText searchMedicinEt;
    private ImageView searchMedIv;
    private RecyclerView medicineSrcRv;
    /**
     * Backing list shared with the adapter; while a further page loads it ends with one null
     * entry.
     */
    private ArrayList<MedicinesDAO> medicinesDAOS;
    /**
     * Scratch reference, replaced by a new object for every parsed row.
     */
    private MedicinesDAO medicinesDAO;
    private MedicinesAdapter medicinesAdapter;
    private ProgressDialog progressDialog;
    private LinearLayoutManager layoutManager;
    /**
     * count is the "from" offset; index is the list size when a load-more began, and non-zero
     * means a loading row is at the end; end is index plus 10. After a 10-row first page, a scroll
     * gives index=11, end=21 and count=10.
     */
    private int index = 0, end = 10, count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_medicines);
        initialize();
    }

    public void initialize() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Search Medicines");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchMedicinEt = findViewById(R.id.searchMedicinEt);
        searchMedicinEt.requestFocus();
        medicineSrcRv = findViewById(R.id.medicineSrcRv);
        searchMedIv = findViewById(R.id.searchMedIv);
        layoutManager = new LinearLayoutManager(this);
        medicineSrcRv.setLayoutManager(layoutManager);
        medicinesDAOS = new ArrayList<>();
        progressDialog = new ProgressDialog(SearchMedicinesActivity.this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        // The user can't dismiss the dialog; the response, error and parse-failure paths close it.
        progressDialog.setCancelable(false);

        searchMedIv.setOnClickListener(this);


        // The adapter works on the same list object, so each change to medicinesDAOS here is
        // followed by a notify call.
        medicinesAdapter = new MedicinesAdapter(medicineSrcRv, medicinesDAOS, this);
        medicinesAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // placeholder item while the next page loads
                medicinesDAOS.add(null);
                medicinesAdapter.notifyItemInserted(medicinesDAOS.size()-1);
                Handler handler = new Handler();
                // The offset update and request run as a later message on this thread, after the
                // insert has been notified.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // index counts the null row, so it stays non-zero until a new search
                        // resets it.
                        index = medicinesDAOS.size();
                        end = index + 10;
                        // Offsets advance by 10 per scroll: 0, then 10, then 20.
                        count = count + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())){
                            getMedicinesListData(count);
                        } else {
                            // Offline: the loading row is removed, the offset step is undone and
                            // paging is re-enabled, so the next scroll asks for the same offset.
                            medicinesDAOS.remove(medicinesDAOS.size() - 1);
                            // After removal the old last position equals the new size.
                            medicinesAdapter.notifyItemRemoved(medicinesDAOS.size());
                            count = count - 10;
                            medicinesAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        searchMedicinEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled; other actions return false and
                // keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchMedicinEt.getText().toString().length() == 0) {
                        searchMedicinEt.requestFocus();
                        searchMedicinEt.setError("Enter some character for search!");
                    } else if (searchMedicinEt.getText().toString().length() < 3) {
                        searchMedicinEt.requestFocus();
                        searchMedicinEt.setError("Enter minimum three character for search!");
                    } else {
                        // A valid search drops all rows and starts again from offset 0.
                        progressDialog.show();
                        medicinesDAOS.clear();
                        index = 0;
                        count = 0;
                        medicineSrcRv.setAdapter(medicinesAdapter);
                        getMedicinesListData(count);
                    }
                    // Returning true consumes the search action, even when the text was rejected.
                    handled = true;
                }
                return handled;
            }
        });
    }

    public void getMedicinesListData (final int number){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                new Response.Listener<String>()
                {
                    JSONObject jsonObject;

                    @Override
                    public void onResponse(String response) {
                        try {

                            System.out.println("SEARC_MED_RESS :"+response);

                            // The body must be an object holding a "data" array; bad JSON or a
                            // missing key goes to the catch before the loading row is removed.
                            jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // For load-more pages (index non-zero) the trailing null row is
                            // removed before new rows are added.
                            if (index != 0) {
                                medicinesDAOS.remove(medicinesDAOS.size() - 1);
                                medicinesAdapter.notifyItemRemoved(medicinesDAOS.size());
                            }

                            progressDialog.dismiss();
                            if(jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    medicinesDAO = new MedicinesDAO();
                                    // Each field is copied as its raw string; getString throws on
                                    // a missing key, which sends the whole page to the catch.
                                    medicinesDAO.setMedicineid(jsonObject1.getString("medicineid"));
                                    medicinesDAO.setMedicinename(jsonObject1.getString("medicinename"));
                                    medicinesDAO.setMcompanyid(jsonObject1.getString("mcompanyid"));
                                    medicinesDAO.setPack(jsonObject1.getString("pack"));
                                    medicinesDAO.setMrp(jsonObject1.getString("mrp"));
                                    medicinesDAO.setDivisionid(jsonObject1.getString("divisionid"));
                                    medicinesDAO.setDivisionname(jsonObject1.getString("divisionname"));
                                    medicinesDAO.setPrimaryUse(jsonObject1.getString("primaryuse"));
                                    medicinesDAO.setGenericFormula(jsonObject1.getString("genericformula"));
                                    medicinesDAO.setMcompanyname(jsonObject1.getString("companyname"));
                                    medicinesDAO.setCmpAddress(jsonObject1.getString("cmpaddress"));
                                    medicinesDAO.setCmpPhone(jsonObject1.getString("companyphno"));
                                    medicinesDAO.setCmpMobile(jsonObject1.getString("companymobno"));
                                    medicinesDAO.setCmpCity(jsonObject1.getString("cityname"));
                                    medicinesDAO.setCmpState(jsonObject1.getString("statename"));
                                    medicinesDAOS.add(medicinesDAO);
                                }

                                // Reattaches the adapter only while index and end hold their start
                                // values; later pages rely on notifyDataSetChanged.
                                if (index == 0 && end == 10){
                                    medicineSrcRv.setAdapter(medicinesAdapter);
                                }
                                medicinesAdapter.notifyDataSetChanged();
                                // Lets the adapter trigger load-more again on the next scroll to
                                // the end.
                                medicinesAdapter.setLoaded();
                            } else {
                                // An empty data array leaves count advanced and does not call
                                // setLoaded.
                                medicinesAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                                Toast toast = Toast.makeText(getApplicationContext(), "More Data Not Found", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 300);
                                toast.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Closes the dialog; the loading row and the adapter's loading state
                            // are left as they were.
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Only a load-more page has a loading row and an advanced count to undo; a
                        // failed first page keeps offset 0.
                        if (index != 0) {
                            medicinesDAOS.remove(medicinesDAOS.size() - 1);
                            medicinesAdapter.notifyItemRemoved(medicinesDAOS.size());
                            count = count - 10;
                        }
                        // Called on every failure so a later scroll can ask again.
                        medicinesAdapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","medicinesearch");
                // Read when the body is built, so a load-more page uses whatever the field holds
                // then.
                params.put("medicinename",searchMedicinEt.getText().toString());
                System.out.println("medicinename_is  "+searchMedicinEt.getText().toString());
                params.put("from",String.valueOf(number));
                return params;
            }
        };
        // Queued with Volley's default retry policy.
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the event still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // An icon tap runs the same length checks and reset as the keyboard's search action.
            case R.id.searchMedIv:
                if (searchMedicinEt.getText().toString().length()== 0){
                    searchMedicinEt.requestFocus();
                    searchMedicinEt.setError("Enter some character for search!");
                } else if (searchMedicinEt.getText().toString().length()< 3){
                    searchMedicinEt.requestFocus();
                    searchMedicinEt.setError("Enter minimum three character for search!");
                } else {
                    progressDialog.show();
                    medicinesDAOS.clear();
                    index = 0;
                    count = 0;
                    medicineSrcRv.setAdapter(medicinesAdapter);
                    getMedicinesListData(count);
                }
                break;
        }
    }
}
