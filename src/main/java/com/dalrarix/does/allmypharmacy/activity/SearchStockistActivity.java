/*
 * Searches stockists by name within the logged-in city, lists them ten at a time in a RecyclerView
 * and opens the home and city screens on request. A text change that leaves the box empty or
 * longer than two characters cancels this screen's pending requests, clears the list and fetches
 * offset 0. The adapter's load-more callback appends a null loading row and fetches the next ten.
 * getSearchStockistData posts the search text, offset and city, and its handlers turn the reply's
 * data array into SearchStockistDAO rows in the list the adapter shows, or undo the paging step on
 * failure. index, end and count1 carry paging state between these callbacks.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.SearchStockistAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.SearchStockistDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchStockistActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView homeIconIv,searchStcIv;
    private TextView stoCityNameTv;
    private Toolbar mToolbar;
    private RecyclerView recyclerView;
    private SearchStockistAdapter searchStockistAdapter;
    private EditText searchEt;
    private LinearLayout stcLocationLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Rows bound by searchStockistAdapter, which receives this same list. A null entry marks the
     * loading row, and each change here is followed by a notify call or setAdapter.
     */
    private ArrayList<SearchStockistDAO> searchStockistDAOS;
    /**
     * Reused for each row built in onResponse; it ends up pointing at the last row added.
     */
    private SearchStockistDAO searchStockistDAO;
    private ProgressDialog progressDialog;
    /**
     * List size, loading row included, when the latest load-more began, and 0 after a text change.
     * A non-zero value tells the reply handlers to drop the last row.
     */
    private int index = 0;
    /**
     * Becomes index + 10 at each load-more and is not reset on a text change, so it is 10 only
     * until the first load-more.
     */
    private int end = 10;
    /**
     * The offset sent as "from", stepping 0, 10, 20 as pages load; a page that can't be fetched
     * takes its 10 back.
     */
    private int count1 = 0;
    private String cityId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_stockist);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        homeIconIv.setOnClickListener(this);
        stoCityNameTv = (TextView) findViewById(R.id.stoCityNameTv);
        // Both the city id sent with each request and the shown city name come from stored global
        // values, read once here.
        cityId = CommonUtility.getGlobalString(SearchStockistActivity.this, "login_city_id");
        stoCityNameTv.setText(CommonUtility.getGlobalString(SearchStockistActivity.this, "login_city"));
        searchEt = (EditText) findViewById(R.id.searchEt);
        searchEt.requestFocus();
        stcLocationLayout = (LinearLayout) findViewById(R.id.stcLocationLayout);
        stcLocationLayout.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.stoRecyclerView);
        layoutManager = new LinearLayoutManager(SearchStockistActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        progressDialog = new ProgressDialog(SearchStockistActivity.this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        searchStockistDAOS = new ArrayList<>();

        searchStcIv = (ImageView) findViewById(R.id.searchStcIv);
        searchStcIv.setOnClickListener(this);

        // The adapter gets the RecyclerView and this list; later pages are fetched from the
        // load-more callback set on it.
        searchStockistAdapter = new SearchStockistAdapter(recyclerView,searchStockistDAOS,SearchStockistActivity.this);
        searchStockistAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                searchStockistDAOS.add(null);
                searchStockistAdapter.notifyItemInserted(searchStockistDAOS.size() - 1);
                //Load more data for reyclerview
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with 10 rows shown, adding the loading row makes index 11 and
                        // end 21, and count1 moves from 0 to 10, which becomes the "from" offset.
                        index = searchStockistDAOS.size();
                        end = index + 10;
                        count1 = count1 + 10;
                        // The connectivity check guards load-more only; text-change searches are
                        // sent without it.
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getSearchStockistData(count1);
                        } else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            searchStockistDAOS.remove(searchStockistDAOS.size() - 1);
                            // notifyItemRemoved gets the new size, which is where the loading row
                            // sat.
                            searchStockistAdapter.notifyItemRemoved(searchStockistDAOS.size());
                            count1 = count1 - 10;
                            searchStockistAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });

        //TextChanged Event of Textview..
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only an empty box or more than two characters triggers a search. An empty box
                // lists all stockists for the city. Each accepted change drops the requests still
                // unanswered, clears the list and asks again from offset 0.
                if (s.length()>2){
                    // Requests are tagged with this activity, so cancelAll drops every pending
                    // request of the screen, including a load-more whose loading row the clear
                    // below removes.
                    VolleyHelper.getInstance(SearchStockistActivity.this).cancelAll(SearchStockistActivity.this);
                    searchStockistDAOS.clear();
                    index=0;
                    count1=0;
                    // Reattaching the adapter refreshes the view from the emptied list.
                    recyclerView.setAdapter(searchStockistAdapter);
                    getSearchStockistData(count1);
                }else if (s.length()==0){
                    VolleyHelper.getInstance(SearchStockistActivity.this).cancelAll(SearchStockistActivity.this);
                    searchStockistDAOS.clear();
                    index=0;
                    count1=0;
                    recyclerView.setAdapter(searchStockistAdapter);
                    getSearchStockistData(count1);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    //Method to get search stockist data from server
    public void getSearchStockistData(int num) {
        // getParams reads searchEt when Volley builds the body, so the text sent is what the box
        // holds at send time. No retry policy is set, so Volley's default timeout and retries
        // apply.
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://android.backend.example/amp/json_backend.php",
                new Response.Listener<String>()
                {
                    JSONObject jsonObject;
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("SEARC_stoc_RESS :"+response);
                            progressDialog.dismiss();
                            // The reply must be a JSON object holding a "data" array. This parse
                            // comes before the loading row is removed, so a reply of any other
                            // shape keeps that row and only prints the exception.
                            jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (index != 0) {
                                searchStockistDAOS.remove(searchStockistDAOS.size() - 1);
                                searchStockistAdapter.notifyItemRemoved(searchStockistDAOS.size());
                            }
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    searchStockistDAO = new SearchStockistDAO();
                                    searchStockistDAO.setStockistId(jsonObject.getString("stockistid"));
                                    searchStockistDAO.setStcName(jsonObject.getString("stockistname"));
                                    searchStockistDAO.setStcAddress(jsonObject.getString("stkaddress"));
                                    // "" and "null" in any letter case become an empty string, and
                                    // other values are kept; stkmobno, stkmobno2 and stkmobno3
                                    // follow the same rule. A missing key throws, leaving rows
                                    // already added in the list without a notify.
                                    if(!jsonObject.getString("stkphno").equalsIgnoreCase("") && !jsonObject.getString("stkphno").equalsIgnoreCase("null") && jsonObject.getString("stkphno") != null)
                                        searchStockistDAO.setStcLandlineNum(jsonObject.getString("stkphno"));
                                    else
                                        searchStockistDAO.setStcLandlineNum("");
                                    if(!jsonObject.getString("stkmobno").equalsIgnoreCase("") && !jsonObject.getString("stkmobno").equalsIgnoreCase("null") && jsonObject.getString("stkmobno") != null)
                                        searchStockistDAO.setStcNumber(jsonObject.getString("stkmobno"));
                                    else
                                        searchStockistDAO.setStcNumber("");
                                    if(!jsonObject.getString("stkmobno2").equalsIgnoreCase("") && !jsonObject.getString("stkmobno2").equalsIgnoreCase("null") && jsonObject.getString("stkmobno2") != null)
                                        searchStockistDAO.setStcNumber2(jsonObject.getString("stkmobno2"));
                                    else
                                        searchStockistDAO.setStcNumber2("");
                                    if(!jsonObject.getString("stkmobno3").equalsIgnoreCase("") && !jsonObject.getString("stkmobno3").equalsIgnoreCase("null") && jsonObject.getString("stkmobno3") != null)
                                        searchStockistDAO.setStcNumber3(jsonObject.getString("stkmobno3"));
                                    else
                                        searchStockistDAO.setStcNumber3("");
                                    // Coordinates, contact person and city name are copied as
                                    // received, "null" included.
                                    searchStockistDAO.setLatittue(jsonObject.getString("lat"));
                                    searchStockistDAO.setLongitute(jsonObject.getString("lng"));
                                    searchStockistDAO.setStcContactPerson(jsonObject.getString("stkcontactperson"));
                                    searchStockistDAO.setStcCity(jsonObject.getString("cityname"));


                                    searchStockistDAOS.add(searchStockistDAO);
                                }
                                // Holds only for a first page fetched before any load-more, as end
                                // stays above 10 after one.
                                if (index == 0 && end == 10) {
                                    recyclerView.setAdapter(searchStockistAdapter);
                                }
                                // One full refresh after the batch is appended.
                                searchStockistAdapter.notifyDataSetChanged();
                                searchStockistAdapter.setLoaded();

                            } else {
                                // An empty data array, as with no match at offset 0 or a request
                                // past the last page; any loading row was already removed above.
                                Toast toast = Toast.makeText(getApplicationContext(), "More Data Not Found", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed page takes its loading row away and is asked for again at the
                        // next scroll.
                        progressDialog.dismiss();
                        // A failed first page leaves the list and count1 untouched.
                        if (index != 0) {
                            searchStockistDAOS.remove(searchStockistDAOS.size() - 1);
                            searchStockistAdapter.notifyItemRemoved(searchStockistDAOS.size());
                            count1 = count1 - 10;
                        }
                        searchStockistAdapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();

                // The backend action, the name typed so far (empty when the box is), the offset
                // and the city.
                params.put("action","stockistsearch");
                params.put("stockistname", searchEt.getText().toString());
                params.put("from", String.valueOf(num));
                params.put("cityid",cityId);

                Log.e("para..",".."+params.toString());
                return params;
            }
        };
        // The tag lets cancelAll in the text watcher find this request.
        postRequest.setTag(SearchStockistActivity.this);

        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public void onClick(View v) {
        // homeIconIv and stcLocationLayout open other screens on top of this one; any other view,
        // searchStcIv included, falls through with no action.
        int id = v.getId();
        switch (id){
            case R.id.homeIconIv:
                Intent home_intent = new Intent(SearchStockistActivity.this, HomeActivity.class);
                startActivity(home_intent);
                break;

            case R.id.stcLocationLayout:
                Intent city_intent = new Intent(SearchStockistActivity.this, CityActivity.class);
                startActivity(city_intent);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in initialize, finishes this screen; the item is still
        // passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
