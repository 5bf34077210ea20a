/*
 * Searches blood banks in the city saved under "login_city_id" and shows them ten rows at a time
 * in a RecyclerView. Typing more than two characters, or clearing the field, cancels this
 * activity's pending requests, empties the list and asks for rows from offset 0. Scrolling to the
 * end, through the adapter's load-more listener, appends a null loading row and asks for the next
 * offset. getBloodbankListData sends the POST, and its listeners turn the JSON array into rows.
 * The fields count1, index and end are shared by these paths, and index == 0 marks a first page
 * with no loading row to take away.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.BooldbankListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.BooldbankListDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBloodBankActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * count1 is the offset sent as "from" and moves in steps of 10. index is the list size,
     * loading row included, when the last page was asked for, and 0 for a first page. end is index
     * + 10 and is only compared with 10 when a page arrives.
     */
    private int count1 = 0, index = 0, end = 10;
    private EditText searchBloodEt;
    private ImageView searchBloodIv;
    /**
     * Read once in initialize, so a city chosen while this activity exists is only used once the
     * activity is created again.
     */
    private String cityId;
    /**
     * Holds the rows shown; a null entry at the end is the loading row added by load-more.
     */
    private ArrayList<BooldbankListDAO> booldbankListDAOs;
    private RecyclerView bloodbankRv;
    private BooldbankListDAO booldbankListDAO;
    private BooldbankListAdapter booldbankListAdapter;
    private LinearLayoutManager layoutManager;
    private Toolbar mToolbar;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_blood_bank);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchBloodEt = (EditText) findViewById(R.id.searchBloodEt);
        searchBloodEt.requestFocus();
        searchBloodIv = (ImageView) findViewById(R.id.searchBloodIv);
        bloodbankRv = (RecyclerView) findViewById(R.id.bloodbankRv);
        layoutManager = new LinearLayoutManager(this);
        bloodbankRv.setLayoutManager(layoutManager);
        cityId = CommonUtility.getGlobalString(this, "login_city_id");
        booldbankListDAOs = new ArrayList<BooldbankListDAO>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        // Not cancellable by the user; both response listeners dismiss it.
        progressDialog.setCancelable(false);
        searchBloodIv.setOnClickListener(this);
        booldbankListAdapter = new BooldbankListAdapter(bloodbankRv, booldbankListDAOs, this);

        booldbankListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // placeholder item shows the loading row until the next page arrives
                booldbankListDAOs.add(null);
                booldbankListAdapter.notifyItemInserted(booldbankListDAOs.size() - 1);

                // The page request runs in a later message on this thread's looper, after the
                // insert above has been notified, and it reads the list size with the null row
                // included.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: ten rows plus the loading row give index 11 and end 21, and
                        // count1 goes from 0 to 10, so the rows from offset 10 are asked for.
                        index = booldbankListDAOs.size();
                        end = index + 10;

                        count1 = count1 + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getBloodbankListData(count1);

                        } else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            booldbankListDAOs.remove(booldbankListDAOs.size() - 1);
                            // Notified at the size after removal, which is the position the
                            // loading row had.
                            booldbankListAdapter.notifyItemRemoved(booldbankListDAOs.size());
                            count1 = count1 - 10;
                            booldbankListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }


                    }
                });
            }
        });

        searchBloodEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Only lengths above two or exactly zero start a search; at one or two characters
                // the list and pending requests stay as they were. A cleared field still sends a
                // request, with an empty searchbloodbank value, from offset 0.
                if (cs.length() > 2) {
                    // Answers still due for earlier text are dropped, not appended.
                    VolleyHelper.getInstance(SearchBloodBankActivity.this).cancelAll(SearchBloodBankActivity.this);
                    booldbankListDAOs.clear();
                    // index 0 tells the response listener there is no loading row to remove; end
                    // is left as the last load-more set it.
                    index = 0;
                    count1 = 0;
                    // Setting the adapter again makes the RecyclerView rebind from the now empty
                    // list.
                    bloodbankRv.setAdapter(booldbankListAdapter);
                    // No network check here, unlike load-more; a failure goes to the error
                    // listener.
                    getBloodbankListData(count1);

                } else if (cs.length() == 0) {
                    VolleyHelper.getInstance(SearchBloodBankActivity.this).cancelAll(SearchBloodBankActivity.this);
                    booldbankListDAOs.clear();
                    index = 0;
                    count1 = 0;
                    bloodbankRv.setAdapter(booldbankListAdapter);
                    getBloodbankListData(count1);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.searchBloodIv:
                break;
        }
    }

    /**
     * Asks the server for the page starting at offset number, for the saved city and the field's
     * current text, and handles the answer in the two listeners below.
     */
    public void getBloodbankListData(final int number) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    JSONArray jsonArray;

                    @Override
                    public void onResponse(String response) {
                        try {

                            progressDialog.dismiss();

                            // A non-zero index means this page came from load-more, so the last
                            // item is its null loading row; it is removed before the new rows are
                            // appended.
                            if (index != 0) {
                                booldbankListDAOs.remove(booldbankListDAOs.size() - 1);
                                booldbankListAdapter.notifyItemRemoved(booldbankListDAOs.size());
                            }

                            System.out.println("BOOL_RESSSS " + response);
                            // A body that is not a JSON array throws JSONException, caught below,
                            // after the loading row is already gone.
                            jsonArray = new JSONArray(response);

                            if(jsonArray.length()>0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // getString throws JSONException when a key is absent, so an
                                    // object lacking any of these keys ends the parse at that
                                    // object.
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    booldbankListDAO = new BooldbankListDAO();
                                    booldbankListDAO.setBloodbankId(jsonObject.getString("bloodbankid"));
                                    booldbankListDAO.setBloodbankName(jsonObject.getString("bloodbankname"));
                                    booldbankListDAO.setContachPerson(jsonObject.getString("contactperson"));


                                    // A value that is empty or the text "null" in any case is
                                    // stored as an empty string; mobno, mobno2 and mobno3 follow
                                    // the same rule.
                                    if (!(jsonObject.getString("phoneno").equalsIgnoreCase("")) &&
                                            !(jsonObject.getString("phoneno").equalsIgnoreCase("null")) &&
                                            (jsonObject.getString("phoneno") != null)) {
                                        booldbankListDAO.setPhoneno(jsonObject.getString("phoneno"));

                                    } else {
                                        booldbankListDAO.setPhoneno("");
                                    }
                                    if (!(jsonObject.getString("mobno").equalsIgnoreCase("")) &&
                                            !(jsonObject.getString("mobno").equalsIgnoreCase("null")) &&
                                            (jsonObject.getString("mobno") != null)) {
                                        booldbankListDAO.setMobileNum(jsonObject.getString("mobno"));

                                    } else {
                                        booldbankListDAO.setMobileNum("");
                                    }
                                    if (!(jsonObject.getString("mobno2").equalsIgnoreCase("")) &&
                                            !(jsonObject.getString("mobno2").equalsIgnoreCase("null")) &&
                                            (jsonObject.getString("mobno2") != null)) {
                                        booldbankListDAO.setMobileNum2(jsonObject.getString("mobno2"));

                                    } else {
                                        booldbankListDAO.setMobileNum2("");
                                    }
                                    if (!(jsonObject.getString("mobno3").equalsIgnoreCase("")) &&
                                            !(jsonObject.getString("mobno3").equalsIgnoreCase("null")) &&
                                            (jsonObject.getString("mobno3") != null)) {
                                        booldbankListDAO.setMobileNum3(jsonObject.getString("mobno3"));

                                    } else {
                                        booldbankListDAO.setMobileNum3("");
                                    }
                                    booldbankListDAO.setAddress(jsonObject.getString("address"));
                                    booldbankListDAO.setRating(jsonObject.getString("rating"));
                                    // Coordinates are blanked only when both are the text "null";
                                    // if just one is, both raw values are kept, so lat "12.3" with
                                    // lng "null" stores "12.3" and "null".
                                    if (jsonObject.getString("lat").equals("null") && jsonObject.getString("lng").equals("null")) {
                                        booldbankListDAO.setLatitute("");
                                        booldbankListDAO.setLongitute("");

                                    } else {
                                        booldbankListDAO.setLatitute(jsonObject.getString("lat"));
                                        booldbankListDAO.setLongitute(jsonObject.getString("lng"));
                                    }
                                    // Rows go after those already shown, so pages build up in the
                                    // order they arrive.
                                    booldbankListDAOs.add(booldbankListDAO);
                                }
                                // True only for a first page before any load-more has run, since
                                // the text watcher resets index but not end; a search after
                                // scrolling uses the adapter the watcher set.
                                if (index == 0 && end == 10) {
                                    bloodbankRv.setAdapter(booldbankListAdapter);
                                }
                                booldbankListAdapter.notifyDataSetChanged();
                                booldbankListAdapter.setLoaded();
                            }else{
                                // An empty array, on a first page or a later one, adds no rows and
                                // shows a short toast near the top of the screen, 300 pixels down.
                                booldbankListAdapter.notifyDataSetChanged();

                                progressDialog.dismiss();
                                Toast toast =Toast.makeText(getApplicationContext(),"More Data Not Found",Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,300);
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
                        // next scroll.
                        progressDialog.dismiss();
                        // Only a load-more page has a loading row and an advanced offset to roll
                        // back; a failed first page leaves the list as the text watcher emptied
                        // it.
                        if (index != 0) {
                            booldbankListDAOs.remove(booldbankListDAOs.size() - 1);
                            booldbankListAdapter.notifyItemRemoved(booldbankListDAOs.size());
                            count1 = count1 - 10;
                        }
                        booldbankListAdapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these when it builds the request body, so searchbloodbank carries
                // the field's text at that moment, not when the request was created.
                Map<String, String> params = new HashMap<>();

                params.put("action", "search_bloodbank");
                params.put("from", String.valueOf(number));
                params.put("cityid", cityId);
                params.put("searchbloodbank", searchBloodEt.getText().toString());
                System.out.println("blood_para " + params);
                return params;
            }
        };
        // cancelAll in the text watcher matches this tag, so only this activity's requests are
        // dropped.
        postRequest.setTag(SearchBloodBankActivity.this);
        // Each try waits up to 30000 ms, with Volley's default retry count and backoff multiplier.
        int socketTimeout = 30000;// 30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
