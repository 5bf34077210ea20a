/*
 * Shows a scrolling list of medicines fetched page by page from one POST endpoint, either for a
 * browse mode picked by the "medicine_state" intent extra or for the text typed in a search box.
 * initialize wires the views, loads the first page and registers two triggers: the adapter's
 * load-more callback, which appends a null footer row and asks for the next page, and a debounced
 * text watcher, which clears the list and starts a new search. The three fetch methods follow one
 * pattern: their Volley callbacks drop the footer when index is nonzero, parse the JSON into
 * MedicinesDAO rows appended to medicinesDAOS, attach the adapter on a first page and call
 * setLoaded. Paging state lives in fields they all share: index and end for the footer and
 * first-page checks, count1 as the offset for mode and search queries, and fromValue with tableNum
 * as a cursor the stockist endpoint hands back.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.MedicinesAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.MedicinesDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the location row, the home icon and the search card;
 * onClick decides which of them act.
 */
public class MedicineListActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String REQUEST_URL = "https://backend.example/amp/json_backend.php";

    private Toolbar mToolbar;
    private ImageView homeIconIv;
    private LinearLayout medLocationLayout;
    private LinearLayoutManager layoutManager;
    private TextView mediCityNameTv;
    private ProgressDialog progressDialog;
    private RecyclerView medicinesRv;
    /**
     * Backing list shared with the adapter; besides medicine rows it holds one trailing null entry
     * while a load-more request is in flight.
     */
    private ArrayList<MedicinesDAO> medicinesDAOS;
    private MedicinesAdapter medicinesAdapter;
    /**
     * Scratch slot reused by every response loop for the row being filled; each iteration assigns
     * a new object before it is added.
     */
    private MedicinesDAO medicinesDAO;
    /**
     * index is the list size just after a footer row was appended, and is 0 for the first load and
     * after a new search; every handler reads a nonzero index as "a footer sits at the end, remove
     * it". end is index plus 10 and is only read, together with index, to spot the very first
     * load.
     */
    private int index = 0, end = 10;
    private Bundle bundle;
    /**
     * Offset sent as "from" for the mode and search queries. It grows by 10 per load-more, goes
     * back by 10 when that page could not be asked for or failed, and resets to 0 on a new search.
     */
    private int count1 = 0;
    /**
     * Mode key from the "medicine_state" extra: "stockist" routes to getStockistMedicinestData,
     * and any other value goes to getMedicinesListData, where it picks the action and parameters.
     */
    private String medicineState = "";
    private PublisherAdView mAdView;
    private CardView searchCv;
    private EditText searchEt;
    /**
     * Paging cursor for the stockist endpoint only: both are copied from the "from" and "tablno"
     * fields of each stockist response and sent back unchanged on the next request.
     */
    private int fromValue = 0, tableNum = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_medicine);
        initialize();
    }

    /**
     * Must run after setContentView, since every view lookup below reads the inflated layout.
     */
    public void initialize() {

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeIconIv = findViewById(R.id.homeIconIv);
        medLocationLayout = findViewById(R.id.medLocationLayout);
        mediCityNameTv = findViewById(R.id.mediCityNameTv);
        searchCv = findViewById(R.id.searchCv);
        searchEt = findViewById(R.id.searchEt);

        // Focuses the search box so typing can start a search at once.
        searchEt.requestFocus();
        // Shows the city name stored under "login_city" through CommonUtility; tapping this row
        // opens CityActivity.
        mediCityNameTv.setText(CommonUtility.getGlobalString(this,
                "login_city"));
        medLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);
        searchCv.setOnClickListener(this);

        medicinesRv = findViewById(R.id.medicinesRv);
        medicinesDAOS = new ArrayList<>();
        layoutManager = new LinearLayoutManager(this);
        medicinesRv.setLayoutManager(layoutManager);
        // Non-cancelable dialog shown only for the first load; the response and error handlers of
        // all three fetches dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");

        mAdView = findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        bundle = getIntent().getExtras();
        if (bundle != null) {
            medicineState = bundle.getString("medicine_state");
            System.out.println("category_id " + getIntent().getStringExtra("category_id"));
        }

        // Without a connection nothing is requested and no adapter is attached to medicinesRv, so
        // the list stays empty until the search checker or a later response attaches one.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {

            // The request is queued here, before medicinesAdapter is built below; its callbacks
            // use that adapter, so they must not run before initialize returns.
            progressDialog.show();
            if (medicineState.equals("stockist")) {
                getStockistMedicinestData();
            } else {
                getMedicinesListData(count1);
            }

        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }

        medicinesAdapter = new MedicinesAdapter(medicinesRv, medicinesDAOS, MedicineListActivity.this);
        // The listener picks the query from the box content at scroll time, so a typed but not yet
        // debounced text already switches paging to search.
        medicinesAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // The null entry is the loading footer; whichever handler receives the page
                // removes it again, because index will be nonzero.
                medicinesDAOS.add(null);
                medicinesAdapter.notifyItemInserted(medicinesDAOS.size() - 1);

                //load more data for recyclerview
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Run on a later turn of the looper via Handler.post. Example: with 10
                        // rows plus the footer, index becomes 11, end 21 and count1 goes from 0 to
                        // 10, so the next mode or search request sends "from" = 10. The stockist
                        // path ignores count1 and sends its own cursor.
                        index = medicinesDAOS.size();
                        end = index + 10;
                        count1 = count1 + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            // Any search text pages through search results, as the debounced
                            // search runs for text of any length. An empty box pages through the
                            // mode list.
                            if (searchEt.getText().toString().length() == 0) {
                                if (medicineState.equals("stockist")) {
                                    getStockistMedicinestData();
                                } else {
                                    getMedicinesListData(count1);
                                }
                            } else {
                                getSearchMedicinesListData(count1);
                            }
                        } else {
                            // Nothing is asked: the footer goes and the same page is asked for at
                            // the next scroll.
                            medicinesDAOS.remove(medicinesDAOS.size() - 1);
                            medicinesAdapter.notifyItemRemoved(medicinesDAOS.size());
                            count1 = count1 - 10;
                            medicinesAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // One-element array so the anonymous watcher and runnable, which can only capture final
        // locals, can still write the last edit time.
        final long[] last_text_edit = {0};
        final Handler handler = new Handler();
        // Starts a fresh search: clears rows and resets index and count1 so the response treats it
        // as a first page with no footer to remove, and attaches the adapter itself, since end may
        // no longer be 10 after earlier load-more calls.
        final Runnable input_finish_checker = new Runnable() {
            public void run() {
                // The runnable runs 1000 ms after an edit and any later change cancels it, so this
                // check normally passes: an edit at t=300 ms posts it for t=1300, and 1300 > 300 +
                // 500. There is no network check here, unlike the first load and load-more.
                if (System.currentTimeMillis() > (last_text_edit[0] + 1000 - 500)) {
                    //text editing is finished, start a new search
                    medicinesDAOS.clear();
                    index = 0;
                    count1 = 0;
                    medicinesRv.setAdapter(medicinesAdapter);
                    getSearchMedicinesListData(count1);
                }
            }
        };
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change cancels a pending search, so only the last edit of a burst schedules
                // one.
                handler.removeCallbacks(input_finish_checker);

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text schedules a search; clearing the box cancels any pending one
                // in onTextChanged and leaves the current rows as they are.
                if (s.length() > 0) {
                    last_text_edit[0] = System.currentTimeMillis();
                    handler.postDelayed(input_finish_checker, 1000);
                }
            }
        });
    }


    /**
     * Fetches one page of the current mode starting at offset number; the response body must be a
     * bare JSON array of medicine objects.
     */
    public void getMedicinesListData(final int number) {

        // The listener, error listener and getParams are anonymous classes that read and write the
        // activity's shared paging fields rather than any local state.
        StringRequest postRequest = new StringRequest(Request.Method.POST, REQUEST_URL,
                new Response.Listener<String>() {
                    JSONArray jsonArray;
                    JSONObject jsonObject;

                    @Override
                    public void onResponse(String response) {

                        try {

                            // The dialog and the footer are cleared before parsing, so a body that
                            // fails to parse below still leaves no spinner and no footer behind.
                            progressDialog.dismiss();
                            if (index != 0) {
                                medicinesDAOS.remove(medicinesDAOS.size() - 1);
                                medicinesAdapter.notifyItemRemoved(medicinesDAOS.size());
                            }

                            System.out.println("MEDICINES_RESSSS " + response);

                            // An empty array is read as the end of the data and only shows a
                            // toast; no rows are added.
                            jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);

                                    // Every key is read with getString, so a missing key throws
                                    // JSONException into the catch below and ends the loop
                                    // partway.
                                    medicinesDAO = new MedicinesDAO();
                                    medicinesDAO.setMedicineid(jsonObject.getString("medicineid"));
                                    medicinesDAO.setMedicinename(jsonObject.getString("medicinename"));
                                    medicinesDAO.setMcompanyid(jsonObject.getString("mcompanyid"));
                                    medicinesDAO.setPack(jsonObject.getString("pack"));
                                    medicinesDAO.setMrp(jsonObject.getString("mrp"));
                                    medicinesDAO.setDivisionid(jsonObject.getString("divisionid"));
                                    medicinesDAO.setPrimaryUse(jsonObject.getString("primaryuse"));
                                    medicinesDAO.setGenericFormula(jsonObject.getString("genericformula"));
                                    medicinesDAO.setMcompanyname(jsonObject.getString("companyname"));
                                    medicinesDAO.setCmpAddress(jsonObject.getString("cmpaddress"));
                                    medicinesDAO.setCmpPhone(jsonObject.getString("companyphno"));
                                    medicinesDAO.setCmpMobile(jsonObject.getString("companymobno"));
                                    medicinesDAO.setCmpCity(jsonObject.getString("cmp_cityname"));
                                    medicinesDAO.setCmpState(jsonObject.getString("cmp_statename"));
                                    medicinesDAO.setDivisionname(jsonObject.getString("divisionname"));

                                    medicinesDAOS.add(medicinesDAO);
                                }
                                // True only for the first load from initialize, before any
                                // load-more has changed index or end; later pages reuse the
                                // adapter already attached.
                                if (index == 0 && end == 10) {
                                    medicinesRv.setAdapter(medicinesAdapter);
                                }
                                medicinesAdapter.notifyDataSetChanged();
                                // Also called by each error handler and by the offline branch of
                                // load-more, so every path that consumed a load-more call reports
                                // back to the adapter.
                                medicinesAdapter.setLoaded();
                            } else {
                                // Reached for the first page as well as for later ones, so a mode
                                // with no medicines at all shows the same "More Data Not Found"
                                // toast.
                                medicinesAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                                Toast toast = Toast.makeText(getApplicationContext(), "More Data Not Found", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
                                toast.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are silent apart from closing the dialog. A failed page takes
                        // its footer row away and is asked for again at the next scroll.
                        progressDialog.dismiss();
                        if (index != 0) {
                            medicinesDAOS.remove(medicinesDAOS.size() - 1);
                            medicinesAdapter.notifyItemRemoved(medicinesDAOS.size());
                            count1 = count1 - 10;
                        }
                        medicinesAdapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body; "from" comes from the number
                // captured at call time, while intent extras and the stored city id are read at
                // that moment.
                Map<String, String> params = new HashMap<>();

                // Each mode sends its own action name plus the id extra it needs; a state matching
                // none of these branches posts an empty map.
                if (medicineState.equals("category")) {
                    params.put("action", "allmedicine");
                    params.put("medcategoryid", getIntent().getStringExtra("category_id"));
                    params.put("from", String.valueOf(number));
                    params.put("cityid", CommonUtility.getGlobalString(MedicineListActivity.this, "login_city_id"));
                } else if (medicineState.equals("company")) {
                    params.put("action", "cmpmedicine");
                    params.put("companyid", getIntent().getStringExtra("company_id"));
                    params.put("from", String.valueOf(number));
                    params.put("cityid", CommonUtility.getGlobalString(MedicineListActivity.this, "login_city_id"));
                    params.put("type", "medicine");
                } else if (medicineState.equals("mr")) {
                    params.put("action", "mr_medicine");
                    params.put("type", "medicine");
                    params.put("from", String.valueOf(number));
                    params.put("cityid", CommonUtility.getGlobalString(MedicineListActivity.this, "login_city_id"));
                    params.put("mrid", getIntent().getStringExtra("mr_id"));

                } else if (medicineState.equals("division")) {
                    params.put("action", "div_medicine");
                    params.put("type", "medicine");
                    params.put("from", String.valueOf(number));
                    params.put("cityid", CommonUtility.getGlobalString(MedicineListActivity.this, "login_city_id"));
                    params.put("divisionid", getIntent().getStringExtra("div_id"));

                } else if (medicineState.equals("generic")) {
                    params.put("action", "genmedicine");
                    params.put("type", "medicine");
                    params.put("from", String.valueOf(number));
                    params.put("cityid", CommonUtility.getGlobalString(MedicineListActivity.this, "login_city_id"));
                    params.put("genericid", getIntent().getStringExtra("generic_id"));

                } else if (medicineState.equals("singleGeneric")) {
                    // This branch and the two after it send no cityid, unlike the category,
                    // company, mr, division and generic modes.
                    params.put("action", "singlegeneric");
                    params.put("genericid", getIntent().getStringExtra("generic_id"));
                    params.put("from", String.valueOf(number));

                } else if (medicineState.equals("combGeneric")) {
                    params.put("action", "combinationgeneric");
                    params.put("genericid", getIntent().getStringExtra("generic_id"));
                    params.put("from", String.valueOf(number));

                } else if (medicineState.equals("uses")) {

                    params.put("action", "primaryusedetail");
                    params.put("primaryuse", getIntent().getStringExtra("uses_name"));
                    params.put("from", String.valueOf(number));
                    params.put("type", "medicine");
                }

                System.out.println("PRAM_IS " + params.toString());

                return params;
            }

        };

        // Each attempt may wait 30 seconds before Volley retries or calls the error listener;
        // retry count and backoff stay at Volley's defaults.
        int socketTimeout = 30000; // 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        postRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(MedicineListActivity.this).addToRequestQueue(postRequest);

    }


    /**
     * Fetches one page of search results for the box text starting at offset number; the body is a
     * JSON object whose "data" field holds the array.
     */
    public void getSearchMedicinesListData(final int number) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, REQUEST_URL,
                new Response.Listener<String>() {
                    JSONArray jsonArray;
                    JSONObject jsonObject;

                    @Override
                    public void onResponse(String response) {

                        try {

                            progressDialog.dismiss();
                            // Zero for the first page of a new search, because the checker reset
                            // index, so no row is removed then.
                            if (index != 0) {
                                medicinesDAOS.remove(medicinesDAOS.size() - 1);
                                medicinesAdapter.notifyItemRemoved(medicinesDAOS.size());
                            }

                            System.out.println("SEARCH_MEDICINES_RESSSS " + response);

                            // jsonObject is reused: it first holds the whole response, then each
                            // row in the loop.
                            jsonObject = new JSONObject(response);
                            jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);

                                    medicinesDAO = new MedicinesDAO();
                                    medicinesDAO.setMedicineid(jsonObject.getString("medicineid"));
                                    medicinesDAO.setMedicinename(jsonObject.getString("medicinename"));
                                    medicinesDAO.setMcompanyid(jsonObject.getString("mcompanyid"));
                                    medicinesDAO.setPack(jsonObject.getString("pack"));
                                    medicinesDAO.setMrp(jsonObject.getString("mrp"));
                                    medicinesDAO.setDivisionid(jsonObject.getString("divisionid"));
                                    medicinesDAO.setDivisionname(jsonObject.getString("divisionname"));
                                    medicinesDAO.setPrimaryUse(jsonObject.getString("primaryuse"));
                                    medicinesDAO.setGenericFormula(jsonObject.getString("genericformula"));
                                    medicinesDAO.setMcompanyname(jsonObject.getString("companyname"));
                                    medicinesDAO.setCmpAddress(jsonObject.getString("cmpaddress"));
                                    medicinesDAO.setCmpPhone(jsonObject.getString("companyphno"));
                                    medicinesDAO.setCmpMobile(jsonObject.getString("companymobno"));
                                    // Search rows take the company city and state from "cityname"
                                    // and "statename" instead of the "cmp_" keys the mode list
                                    // reads.
                                    medicinesDAO.setCmpCity(jsonObject.getString("cityname"));
                                    medicinesDAO.setCmpState(jsonObject.getString("statename"));

                                    medicinesDAOS.add(medicinesDAO);
                                }
                                if (index == 0 && end == 10) {
                                    medicinesRv.setAdapter(medicinesAdapter);
                                }
                                medicinesAdapter.notifyDataSetChanged();
                                medicinesAdapter.setLoaded();
                            } else {
                                medicinesAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                                // Shown both when a search matches nothing and when paging runs
                                // past the last match.
                                Toast.makeText(MedicineListActivity.this, "More Data Not Found", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    // Mirrors the mode list's error handler, including stepping count1 back by 10
                    // for a failed later page.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        if (index != 0) {
                            medicinesDAOS.remove(medicinesDAOS.size() - 1);
                            medicinesAdapter.notifyItemRemoved(medicinesDAOS.size());
                            count1 = count1 - 10;
                        }
                        medicinesAdapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "medicinesearch");
                // The text is read when the body is built, so the query is whatever the box holds
                // at send time, not when the search was scheduled.
                params.put("medicinename", searchEt.getText().toString());
                System.out.println("medicinename_is  " + searchEt.getText().toString());
                params.put("from", String.valueOf(number));

                Log.e("PRAM_IS ", ".." + params.toString());
                return params;
            }

        };

        int socketTimeout = 30000; // 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        postRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(MedicineListActivity.this).addToRequestQueue(postRequest);

    }

    /**
     * Fetches the next batch of a stockist's medicines; it takes no offset because paging follows
     * the server's own "from" and "tablno" cursor.
     */
    public void getStockistMedicinestData() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, REQUEST_URL,
                new Response.Listener<String>() {
                    JSONArray jsonArray;
                    JSONObject jsonObject;

                    @Override
                    public void onResponse(String response) {

                        try {

                            progressDialog.dismiss();
                            if (index != 0) {
                                medicinesDAOS.remove(medicinesDAOS.size() - 1);
                                medicinesAdapter.notifyItemRemoved(medicinesDAOS.size());
                            }

                            System.out.println("STOCK_MEDICINES_RESSSS " + response);

                            jsonObject = new JSONObject(response);
                            // The cursor is stored before the rows are read, so the next request
                            // continues from the server's position even when this batch is empty.
                            tableNum = Integer.parseInt(jsonObject.getString("tablno"));
                            fromValue = Integer.parseInt(jsonObject.getString("from"));

                            jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);

                                    medicinesDAO = new MedicinesDAO();
                                    medicinesDAO.setMedicineid(jsonObject.getString("medicineid"));
                                    medicinesDAO.setMedicinename(jsonObject.getString("medicinename"));
                                    medicinesDAO.setMcompanyid(jsonObject.getString("mcompanyid"));
                                    medicinesDAO.setPack(jsonObject.getString("pack"));
                                    medicinesDAO.setMrp(jsonObject.getString("mrp"));
                                    medicinesDAO.setDivisionid(jsonObject.getString("divisionid"));
                                    // Stockist rows carry no primary use, generic formula, city or
                                    // state.
                                    medicinesDAO.setMcompanyname(jsonObject.getString("companyname"));
                                    medicinesDAO.setCmpAddress(jsonObject.getString("cmpaddress"));
                                    medicinesDAO.setCmpPhone(jsonObject.getString("companyphno"));
                                    medicinesDAO.setCmpMobile(jsonObject.getString("companymobno"));
                                    medicinesDAO.setDivisionname(jsonObject.getString("divisionname"));

                                    medicinesDAOS.add(medicinesDAO);
                                }
                                if (index == 0 && end == 10) {
                                    medicinesRv.setAdapter(medicinesAdapter);
                                }
                                medicinesAdapter.notifyDataSetChanged();
                                medicinesAdapter.setLoaded();
                            } else {
                                medicinesAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                                Toast.makeText(MedicineListActivity.this, "Data Not Found", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    // Stockist paging does not read count1; fromValue and tableNum change only on
                    // a successful response, so the next load-more re-sends the same cursor.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        if (index != 0) {
                            medicinesDAOS.remove(medicinesDAOS.size() - 1);
                            medicinesAdapter.notifyItemRemoved(medicinesDAOS.size());
                            count1 = count1 - 10;
                        }
                        medicinesAdapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                params.put("action", "stkmedicion");
                // The first request sends the field start values, 0 and -1; later ones echo what
                // the previous response returned.
                params.put("from", String.valueOf(fromValue));
                params.put("stockistid", getIntent().getStringExtra("stc_id"));
                params.put("tablno", String.valueOf(tableNum));

                System.out.println("stk_param "+params);

                return params;
            }

        };

        int socketTimeout = 30000; // 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        postRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(MedicineListActivity.this).addToRequestQueue(postRequest);

    }

    /**
     * The home item is the up arrow enabled in initialize; it closes this screen and still passes
     * the item on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * searchCv is registered in initialize but has no case here, so tapping the card runs no code
     * in this method.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.medLocationLayout:
                Intent city_intent = new Intent(this, CityActivity.class);
                startActivity(city_intent);
                break;
            case R.id.homeIconIv:
                // Starts HomeActivity with default intent flags, so this screen stays on the back
                // stack beneath it.
                Intent home_intent = new Intent(this, HomeActivity.class);
                startActivity(home_intent);
                break;
        }
    }

    /**
     * The ad view is paused before and resumed after the activity's own lifecycle step; the null
     * checks cover a layout without an adView.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Destroys the ad view before the activity itself is torn down, matching the pause order
     * above.
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
