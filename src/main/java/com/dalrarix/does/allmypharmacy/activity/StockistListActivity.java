/*
 * Shows a paged list of stockists for one city, fetched by POST from the backend ten rows at a
 * time, with the query chosen by the stockist_state extra. initialize loads the first page at
 * offset 0 and builds the adapter, whose load-more listener adds a null loading row and asks for
 * the next offset. The response handler in getStockistData removes that row, appends the parsed
 * rows and re-arms the adapter. moreCityPopup lists cities for the saved state; picking one resets
 * the counters, the row list and the adapter, then reloads. The row list and the index and count
 * counters are shared by all these paths.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.MoreCityAdapter;
import com.dalrarix.does.allmypharmacy.adapter.StockistAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.MoreCityDAO;
import com.dalrarix.does.allmypharmacy.dao.StockistDAO;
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
 * Clicks on the home icon, the city button, the location bar and the search card all come to this
 * class's onClick, which is why initialize registers each of those views with this.
 */
public class StockistListActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Rows shown in the list. While a next page is being fetched, a null sits at the end as the
     * loading row; the response and error handlers remove it when index is non-zero.
     */
    private ArrayList<StockistDAO> stockistDAOs;
    private ArrayList<MoreCityDAO> moreCityDAOS;
    private ProgressDialog progressDialog;
    private StockistAdapter stockistAdapter;
    /** Asks for the next page; each adapter of the list, also one made for a new city, gets it. */
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * count is the offset sent as from and steps by 10 per page. index is the list size, loading
     * row included, when the last load-more began, and stays 0 for a first page. end is index + 10
     * and is only read together with index to spot the first page.
     */
    private int index = 0, end = 10, count = 0;

    private ImageView homeIconIv;
    private StockistDAO stockistDAO;
    /**
     * Extras of the starting intent. Their stockist_state value picks the request parameters in
     * both getParams methods, so the activity needs that extra to be present.
     */
    private Bundle bundle;
    private TextView stoCityNameTv;
    private Button chooseCityBtn;
    MoreCityAdapter moreCityAdapter;
    /**
     * Reused holder for each city parsed from the city search reply; the click handler reads
     * cities from moreCityDAOS, not from this field.
     */
    MoreCityDAO moreCityDAO = null;
    int stcStatus = 0;
    private LinearLayout stcLocationLayout;
    private CardView stcSearchCv;
    /**
     * cityId starts as the saved login city and is replaced when a city is picked in the popup;
     * stateId is the saved login state and only goes to the city search.
     */
    private String cityId = "", stateId = "";
    // AdView
    private PublisherAdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stockist_list);
        initialize();
    }

    public void initialize() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up arrow shown here is handled in onOptionsItemSelected, which closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        homeIconIv.setOnClickListener(this);

        stoCityNameTv = (TextView) findViewById(R.id.stoCityNameTv);
        chooseCityBtn = (Button) findViewById(R.id.chooseCityBtn);
        // The label shows the saved login city; picking another city in the popup does not change
        // it.
        stoCityNameTv.setText(CommonUtility.getGlobalString(StockistListActivity.this, "login_city"));
        stateId = CommonUtility.getGlobalString(StockistListActivity.this, "login_state_id");

        stcLocationLayout = (LinearLayout) findViewById(R.id.stcLocationLayout);
        stcSearchCv = (CardView) findViewById(R.id.stcSearchCv);
        stcSearchCv.setOnClickListener(this);
        stcLocationLayout.setOnClickListener(this);
        chooseCityBtn.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.stoRecyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // One non-cancelable dialog is shared by the first load, the city search and the reload
        // after a city pick; every response and error handler dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        mAdView = (PublisherAdView) findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Read before the first getStockistData call below, whose getParams puts cityId into the
        // request body.
        cityId = CommonUtility.getGlobalString(StockistListActivity.this, "login_city_id");

        stockistDAOs = new ArrayList<>();
        bundle = getIntent().getExtras();
        // The first page is fetched at offset count, which is 0 here. Without a network nothing is
        // asked, and no adapter is ever attached, since that only happens in the response.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            getStockistData(count);
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }

        // The adapter is built after the first request is queued, and the response handler uses
        // stockistAdapter, so it relies on this assignment having run first. The listener is also
        // kept in onLoadMoreListener so the new adapter made after a city pick can reuse it.
        stockistAdapter = new StockistAdapter(recyclerView, stockistDAOs, StockistListActivity.this);
        stockistAdapter.setOnLoadMoreListener(onLoadMoreListener = new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null is the loading row. Adding it first makes index, set from the list size
                // in the posted runnable, non-zero, which tells the response to remove it.
                // Example: with 10 rows, the size becomes 11, so index is 11, end 21 and count 10,
                // and the request asks from 10.
                stockistDAOs.add(null);
                stockistAdapter.notifyItemInserted(stockistDAOs.size() - 1);
                // The Handler uses the looper of the thread running onLoadMore, so the fetch
                // starts in a later message, after this callback has returned.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        index = stockistDAOs.size();
                        end = index + 10;
                        // count rises by ten per page instead of following the list size, so it
                        // stays the server offset even though index counts the loading row.
                        count = count + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getStockistData(count);
                        } else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            stockistDAOs.remove(stockistDAOs.size() - 1);
                            stockistAdapter.notifyItemRemoved(stockistDAOs.size());
                            count = count - 10;
                            stockistAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });


    }

    /**
     * Queues one POST for the page that starts at offset number; results come back through the
     * listeners below, which change the same list and counters as the load-more path. Example: the
     * first call passes 0 and the reply's rows become the whole list; later calls pass 10, 20 and
     * so on.
     */
    public void getStockistData(final int number) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    JSONArray jsonArray;

                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            System.out.println("STOCKIST_RESS :" + response);
                            jsonArray = new JSONArray(response);
                            // A non-zero index means a load-more put a loading row at the end. It
                            // must go before new rows are appended, or the null would stay between
                            // two pages.
                            if (index != 0) {
                                stockistDAOs.remove(stockistDAOs.size() - 1);
                                // The size after the removal equals the removed row's former
                                // position, which is the position notifyItemRemoved needs.
                                stockistAdapter.notifyItemRemoved(stockistDAOs.size());
                            }
                            // An empty array only shows the message, and the rows already shown
                            // stay in place.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    stockistDAO = new StockistDAO();

                                    stockistDAO.setStockistId(jsonObject.getString("stockistid"));
                                    stockistDAO.setStcName(jsonObject.getString("stockistname"));
                                    stockistDAO.setStcAddress(jsonObject.getString("stkaddress"));
                                    // Empty values and the text null, in any letter case, become
                                    // an empty string. The same test guards the landline and the
                                    // three mobile numbers below.
                                    if (!jsonObject.getString("stkphno").equalsIgnoreCase("") && !jsonObject.getString("stkphno").equalsIgnoreCase("null") && jsonObject.getString("stkphno") != null) {
                                        stockistDAO.setStcLandlineNum(jsonObject.getString("stkphno"));
                                    } else {
                                        stockistDAO.setStcLandlineNum("");
                                    }
                                    if (!jsonObject.getString("stkmobno").equalsIgnoreCase("") && !jsonObject.getString("stkmobno").equalsIgnoreCase("null") && jsonObject.getString("stkmobno") != null) {
                                        stockistDAO.setStcNumber(jsonObject.getString("stkmobno"));
                                    } else {
                                        stockistDAO.setStcNumber("");
                                    }
                                    if (!jsonObject.getString("stkmobno2").equalsIgnoreCase("") && !jsonObject.getString("stkmobno2").equalsIgnoreCase("null") && jsonObject.getString("stkmobno2") != null) {
                                        stockistDAO.setStcNumber2(jsonObject.getString("stkmobno2"));
                                    } else {
                                        stockistDAO.setStcNumber2("");
                                    }
                                    if (!jsonObject.getString("stkmobno3").equalsIgnoreCase("") && !jsonObject.getString("stkmobno3").equalsIgnoreCase("null") && jsonObject.getString("stkmobno3") != null) {
                                        stockistDAO.setStcNumber3(jsonObject.getString("stkmobno3"));
                                    } else {
                                        stockistDAO.setStcNumber3("");
                                    }
                                    stockistDAO.setLatittue(jsonObject.getString("lat"));
                                    stockistDAO.setLongitute(jsonObject.getString("lng"));
                                    stockistDAO.setStcContactPerson(jsonObject.getString("stkcontactperson"));

                                    stockistDAO.setStcCity(jsonObject.getString("cityname"));

                                    stockistDAOs.add(stockistDAO);
                                }
                                // Only the first page attaches the adapter to the list. After a
                                // city pick, end may keep a larger value from earlier paging, and
                                // there the pick handler has already attached the new adapter.
                                if (index == 0 && end == 10) {
                                    recyclerView.setAdapter(stockistAdapter);
                                }
                                stockistAdapter.notifyDataSetChanged();
                                stockistAdapter.setLoaded();
                            } else {
                                Toast.makeText(StockistListActivity.this, "No more Stockist found in this city\nPlease change your city", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed page takes its loading row away and is asked for again at the
                        // next scroll.
                        progressDialog.dismiss();
                        // The offset is rolled back only when a loading row was present. A failed
                        // first page keeps count at 0, so there is nothing to undo.
                        if (index != 0) {
                            stockistDAOs.remove(stockistDAOs.size() - 1);
                            stockistAdapter.notifyItemRemoved(stockistDAOs.size());
                            count = count - 10;
                        }
                        stockistAdapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                if (bundle.getString("stockist_state").equals("category")) {
                    params.put("action", "allstockist");
                    // The category and mr branches read their ids through getIntent(), which holds
                    // the same extras as bundle.
                    params.put("medcategoryid", getIntent().getStringExtra("category_id"));
                    params.put("cityid", cityId);
                    params.put("from", String.valueOf(number));
                } else if (bundle.getString("stockist_state").equals("medicines")) {
                    // The medicines mode sends both the company and the medicine id, while the
                    // company mode below sends only the company id; both use the cmpmedicine
                    // action with type stockist.
                    params.put("action", "cmpmedicine");
                    params.put("companyid", bundle.getString("compny_id"));
                    params.put("medicineid", bundle.getString("medicine_id"));
                    params.put("cityid", cityId);
                    params.put("from", String.valueOf(number));
                    params.put("type", "stockist");
                } else if (bundle.getString("stockist_state").equals("company")) {
                    params.put("action", "cmpmedicine");
                    params.put("companyid", bundle.getString("compny_id"));
                    params.put("from", String.valueOf(number));
                    params.put("cityid", cityId);
                    System.out.println("MY_CITY_IDDDDD " + cityId);
                    System.out.println("MY_CITY_IDDDDD_CMP " + bundle.getString("compny_id"));
                    params.put("type", "stockist");
                } else if (bundle.getString("stockist_state").equals("mr")) {
                    params.put("action", "mr_medicine");
                    params.put("type", "stockist");
                    params.put("from", String.valueOf(number));
                    params.put("cityid", cityId);
                    params.put("mrid", getIntent().getStringExtra("mr_id"));
                } else if (bundle.getString("stockist_state").equals("division")) {
                    params.put("action", "div_medicine");
                    params.put("type", "stockist");
                    params.put("from", String.valueOf(number));
                    params.put("cityid", cityId);
                    params.put("divisionid", bundle.getString("div_id"));
                } else if (bundle.getString("stockist_state").equals("generic")) {
                    System.out.println("STC_GENERIC_ID " + bundle.getString("generic_id"));
                    params.put("action", "genericstockist");
                    params.put("genericid", bundle.getString("generic_id"));
                    params.put("from", String.valueOf(number));
                    params.put("cityid", cityId);
                } else if (bundle.getString("stockist_state").equals("uses")) {
                    // The uses mode sends the use name itself rather than an id, and the city
                    // search in moreCityPopup has no branch for it.
                    params.put("action", "primaryusedetail");
                    params.put("primaryuse", bundle.getString("uses_name"));
                    params.put("cityid", cityId);
                    params.put("from", String.valueOf(number));
                    params.put("type", "stockist");
                }
                System.out.println("STK_PARAM " + params);
                return params;
            }
        };
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow closes this screen, while the home icon in onClick starts
        // HomeActivity on top of it instead.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // No case finishes this activity, so it stays in the back stack under each screen it
        // opens.
        switch (v.getId()) {
            case R.id.homeIconIv: {
                Intent home_intent = new Intent(StockistListActivity.this, HomeActivity.class);
                startActivity(home_intent);
                break;
            }
            case R.id.chooseCityBtn: {
                moreCityPopup();
                break;
            }
            case R.id.stcLocationLayout: {
                Intent city_intent = new Intent(StockistListActivity.this, CityActivity.class);
                startActivity(city_intent);
                break;
            }
            case R.id.stcSearchCv: {
                Intent search_intent = new Intent(StockistListActivity.this, SearchStockistActivity.class);
                startActivity(search_intent);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Builds a city picker dialog, queues a city search for the saved state and the current mode,
     * and shows the dialog at once; the list fills when the reply arrives.
     */
    public void moreCityPopup() {
        LayoutInflater inflater = LayoutInflater.from(StockistListActivity.this);
        View promptsView = inflater.inflate(R.layout.more_city_popup, null);

        RelativeLayout layout = (RelativeLayout) promptsView.findViewById(R.id.moreLayout);
        final ImageView cancelIv = (ImageView) promptsView.findViewById(R.id.cancelIv);
        final ListView moreCityLv = (ListView) promptsView.findViewById(R.id.moreCityLv);

        // A fresh list for each opening, so cities from an earlier popup are not mixed in; the
        // item click handler reads positions from this list.
        moreCityDAOS = new ArrayList<>();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StockistListActivity.this);
        alertDialogBuilder.setView(promptsView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Touching outside does not close the picker; in code, the cancel icon, a pick and an
        // empty city reply close it.
        alertDialog.setCanceledOnTouchOutside(false);

        moreCityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes moreCityDAOS because the list view's adapter was built from
                // that same list.
                MoreCityDAO moreCityDAO = moreCityDAOS.get(position);
                // Picking a city restarts paging from offset 0. The list is cleared and a new
                // adapter, with the same load-more listener, replaces the old one, so no rows or
                // loading row from the previous city remain. The old adapter's scroll listener is
                // dropped, so only the new one asks for pages.
                stockistDAOs.clear();
                stcStatus = 1;
                cityId = moreCityDAO.getCityId();
                index = 0;
                count = 0;
                recyclerView.clearOnScrollListeners();
                stockistAdapter = new StockistAdapter(recyclerView, stockistDAOs, StockistListActivity.this);
                stockistAdapter.setOnLoadMoreListener(onLoadMoreListener);
                recyclerView.setAdapter(stockistAdapter);
                progressDialog.show();
                // count and index are both 0 here, so the new city loads from offset 0 and its
                // response removes no row.
                getStockistData(count);
                alertDialog.dismiss();
            }
        });

        // The progress dialog shows while the city search runs and is dismissed by either handler
        // below.
        progressDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    JSONObject jsonObject;

                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            System.out.println("CITY_RESS :" + response);
                            jsonObject = new JSONObject(response);
                            // The city reply is an object whose data array holds cityid and
                            // cityname pairs, unlike the stockist reply, which is a bare array.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                moreCityDAO = new MoreCityDAO();
                                moreCityDAO.setCityId(jsonObject1.getString("cityid"));
                                moreCityDAO.setCityName(jsonObject1.getString("cityname"));
                                moreCityDAOS.add(moreCityDAO);
                            }
                            // With no cities the picker closes and a message appears; otherwise
                            // the list view gets a new adapter over moreCityDAOS.
                            if (jsonArray.length() > 0) {
                                moreCityAdapter = new MoreCityAdapter(StockistListActivity.this, moreCityDAOS);
                                moreCityLv.setAdapter(moreCityAdapter);
                            } else {
                                alertDialog.dismiss();
                                Toast.makeText(StockistListActivity.this, "City Not Found", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed city search only hides the progress dialog; the picker stays
                        // open with an empty list.
                        progressDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Every mode except generic uses the stockistcitysearch action with a type, an id
                // and the state id; generic sends its own action and genericid. The uses mode has
                // no branch, so it sends an empty map.
                if (bundle.getString("stockist_state").equals("category")) {
                    params.put("action", "stockistcitysearch");
                    params.put("type", "medicinecategory");
                    params.put("stateid", stateId);
                    params.put("id", getIntent().getStringExtra("category_id"));
                } else if (bundle.getString("stockist_state").equals("medicines")) {
                    params.put("action", "stockistcitysearch");
                    params.put("type", "medicine");
                    params.put("stateid", stateId);
                    params.put("id", bundle.getString("medicine_id"));
                } else if (bundle.getString("stockist_state").equals("company")) {
                    params.put("action", "stockistcitysearch");
                    params.put("type", "company");
                    params.put("stateid", stateId);
                    params.put("id", bundle.getString("compny_id"));
                } else if (bundle.getString("stockist_state").equals("mr")) {
                    params.put("action", "stockistcitysearch");
                    params.put("type", "mr");
                    params.put("id", bundle.getString("mr_id"));
                    params.put("stateid", stateId);
                } else if (bundle.getString("stockist_state").equals("division")) {
                    params.put("action", "stockistcitysearch");
                    params.put("type", "division");
                    params.put("stateid", stateId);
                    params.put("id", bundle.getString("div_id"));
                } else if (bundle.getString("stockist_state").equals("generic")) {
                    params.put("action", "genericstockistcity");
                    params.put("genericid", bundle.getString("generic_id"));
                    params.put("stateid", stateId);
                }

                System.out.println("stck_city_sarch " + params.toString());
                return params;
            }
        };
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);

        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The ad view is paused when the activity leaves the foreground and resumed in onResume,
        // so it follows the activity's own state.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // The ad view is destroyed before the activity finishes its own teardown.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

}
