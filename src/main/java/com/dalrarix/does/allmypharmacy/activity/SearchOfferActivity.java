/*
 * Searches offers in the logged-in city for a term of at least three characters and shows them as
 * a list that asks for the next page when the user scrolls. A search starts from the keyboard's
 * search action or from the search icon; both run the same check, putting an error on the field
 * for shorter input, and for valid input they show the progress dialog, clear the list and ask for
 * offset 0. The adapter's load-more callback adds a null row and asks for the next offset; the
 * response handler removes that row before parsing and appends the parsed offers, while the error
 * handler removes it and rolls the offset back. The list, the counters index, end and count, and
 * the adapter are shared by all these callbacks.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.OfferListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.OfferListDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchOfferActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar mToolbar;
    private EditText searchOfferEt;
    private ImageView searchOfferIv;
    private ProgressDialog progressDialog;
    private OfferListDAO offerListDAO;
    private ArrayList<OfferListDAO> offerListDAOs;
    /**
     * Offset sent as "from": 0 for a new search, raised by ten for each scroll-triggered page and
     * lowered again when that page cannot be fetched.
     */
    private int count = 0;
    /**
     * index is the list size, loading row included, when a scroll page began, and 0 for a new
     * search; end is index plus ten and starts at 10.
     */
    private int index = 0, end = 10;
    private LinearLayoutManager layoutManager;
    private OfferListAdapter offerListAdapter;
    private RecyclerView offerRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_offer);
        initialize();
    }

    public void initialize(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Search Offer");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        offerRv = (RecyclerView) findViewById(R.id.offerRv);
        layoutManager = new LinearLayoutManager(SearchOfferActivity.this);
        offerRv.setLayoutManager(layoutManager);
        searchOfferEt = (EditText) findViewById(R.id.searchOfferEt);
        searchOfferEt.requestFocus();
        searchOfferIv = (ImageView) findViewById(R.id.searchOfferIv);
        searchOfferIv.setOnClickListener(this);
        offerListDAOs = new ArrayList<OfferListDAO>();
        progressDialog = new ProgressDialog(SearchOfferActivity.this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        // The adapter is handed this same list object, so changes made here reach the view only
        // through the notify calls that follow them.
        offerListAdapter = new OfferListAdapter(offerRv, offerListDAOs,this);
        offerListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry marks the pending page at the end of the list until a handler
                // removes it.
                offerListDAOs.add(null);
                offerListAdapter.notifyItemInserted(offerListDAOs.size()-1);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: ten offers plus the null row give index 11, end 21 and count
                        // 10, so the next request asks from offset 10.
                        index = offerListDAOs.size();
                        end = index + 10;
                        count = count+10;
                        if(CheckConnection.haveNetworkConnection(getApplicationContext())){
                            getOfferListData(count);
                        }
                        else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            offerListDAOs.remove(offerListDAOs.size() - 1);
                            offerListAdapter.notifyItemRemoved(offerListDAOs.size());
                            count = count-10;
                            offerListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(),"Network is not available",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // Only the search action is handled and consumed, even when the input is rejected; any
        // other editor action returns false and gets the default handling.
        searchOfferEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Empty input and one- or two-character input get different error messages and
                    // send nothing; three or more characters start a new search from offset 0, the
                    // same steps the search icon takes.
                    if(searchOfferEt.getText().toString().length() == 0){
                        searchOfferEt.requestFocus();
                        searchOfferEt.setError("Enter some character for search!");
                    }
                    else if(searchOfferEt.getText().toString().length() < 3) {
                        searchOfferEt.requestFocus();
                        searchOfferEt.setError("Enter minimum three character for search!");
                    }
                    else {
                        // Resetting index to 0 tells the response handler that this page has no
                        // loading row to remove.
                        progressDialog.show();
                        offerListDAOs.clear();
                        index = 0;
                        count = 0;
                        offerRv.setAdapter(offerListAdapter);
                        getOfferListData(count);
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the screen; the item still reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only the search icon is wired to this listener, and it repeats the editor-action checks.
        switch (v.getId()){
            case R.id.searchOfferIv:
                if(searchOfferEt.getText().toString().length() == 0){
                    searchOfferEt.requestFocus();
                    searchOfferEt.setError("Enter some character for search!");
                }
                else if(searchOfferEt.getText().toString().length() < 3) {
                    searchOfferEt.requestFocus();
                    searchOfferEt.setError("Enter minimum three character for search!");
                }
                else {
                    progressDialog.show();
                    offerListDAOs.clear();
                    index = 0;
                    count = 0;
                    offerRv.setAdapter(offerListAdapter);
                    getOfferListData(count);
                }
                break;
        }
    }

    /**
     * Posts one search page from offset number with a 30-second timeout; the handlers share index
     * and count with the load-more callback.
     */
    public void getOfferListData(final int number){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject;
                        try {
                            progressDialog.dismiss();
                            // The loading row is removed before the response is parsed, so it goes
                            // even when parsing then fails.
                            if(index != 0){
                                offerListDAOs.remove(offerListDAOs.size() - 1);
                                offerListAdapter.notifyItemRemoved(offerListDAOs.size());
                            }
                            System.out.println("SEARCH_OFFER_RESSSS "+response);
                            jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if(jsonArray.length() > 0){
                                // Each array entry becomes one OfferListDAO; a missing key throws
                                // and ends parsing in the catch below.
                                for(int i=0; i<jsonArray.length(); i++){
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    offerListDAO = new OfferListDAO();
                                    offerListDAO.setOfferid(jsonObject1.getString("offerid"));
                                    offerListDAO.setOffername(jsonObject1.getString("offername"));
                                    offerListDAO.setProductname(jsonObject1.getString("productname"));
                                    offerListDAO.setPrice(jsonObject1.getString("price"));
                                    offerListDAO.setOfferPrice(jsonObject1.getString("offerprice"));
                                    offerListDAO.setPack(jsonObject1.getString("pack"));
                                    offerListDAO.setQuantity(jsonObject1.getString("quantity"));
                                    offerListDAO.setCustName(jsonObject1.getString("custname"));
                                    offerListDAO.setFirmName(jsonObject1.getString("firmname"));
                                    offerListDAO.setContactNum(jsonObject1.getString("mobileno"));
                                    offerListDAO.setAddress(jsonObject1.getString("address"));
                                    // An expiry in year-month-day form is shown as day, short
                                    // month name, two spaces and four-digit year; SimpleDateFormat
                                    // built without a locale uses the device default for the month
                                    // name.
                                    String inputPattern = "yyyy-MM-dd";
                                    String outputPattern = "dd MMM  yyyy";
                                    SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
                                    SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
                                    String inputString = jsonObject1.getString("expirydate");
                                    // If the date cannot be parsed, str stays null and null is
                                    // stored as the expiry date.
                                    String str = null;
                                    try {
                                        Date date = inputFormat.parse(inputString);
                                         str  = outputFormat.format(date);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    offerListDAO.setExpirydate(str);
                                    offerListDAOs.add(offerListDAO);
                                }
                                // end is 10 only before the first scroll load, so only a first
                                // search page fetched before any scrolling re-attaches the
                                // adapter.
                                if(index == 0 && end == 10){
                                    offerRv.setAdapter(offerListAdapter);
                                }
                                offerListAdapter.notifyDataSetChanged();
                                offerListAdapter.setLoaded();
                            }
                            else {
                                // Notifying here makes a new search with no results show an empty
                                // list, since the list was cleared before the request.
                                offerListAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                                Toast toast = Toast.makeText(getApplicationContext(),"More Data Not Found",Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP | Gravity.CENTER,0,300);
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
                        // A failed page takes its loading row away and is asked for again at the
                        // next scroll; the user is told it failed.
                        progressDialog.dismiss();
                        // A new search has index 0 and added no loading row, so nothing is removed
                        // and the offset stays at 0.
                        if(index != 0){
                            offerListDAOs.remove(offerListDAOs.size() - 1);
                            offerListAdapter.notifyItemRemoved(offerListDAOs.size());
                            count = count-10;
                        }
                        offerListAdapter.setLoaded();
                        Toast.makeText(getApplicationContext(),"Something went wrong \n Please try again",Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it builds the request body, so the search text and
                // the stored city id are read at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "offersearch");
                params.put("from", String.valueOf(number));
                params.put("cityid", CommonUtility.getGlobalString(SearchOfferActivity.this,"login_city_id"));
                params.put("searchdata",searchOfferEt.getText().toString());
                return params;
            }
        };
        // DefaultRetryPolicy takes the first timeout in milliseconds; retries use Volley's default
        // count and backoff multiplier.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
