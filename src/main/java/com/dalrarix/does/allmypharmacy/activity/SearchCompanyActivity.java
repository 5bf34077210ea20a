/*
 * Lists the companies of the stored login city that match the search box, one page at a time.
 * search restarts from offset 0, and typing triggers it at three or more characters or when the
 * box is emptied. The adapter's load-more callback appends a null placeholder and asks for the
 * next offset, ten past the previous one. Each reply to getCompanyData is first checked against
 * the current box text. It then removes the placeholder when it was a load-more, appends the
 * companies and calls setLoaded. index and count1 are shared by these paths.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.CompanyListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.CompanyListDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches companies of the login city by part of their name (three characters or more, or an
 * empty box for all), with paged results. A reply for text no longer in the box is dropped.
 */
public class SearchCompanyActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private ImageView homeIconIv, searchCmpIv;
    private TextView comCityNameTv;
    private LinearLayout cmpLocationLayout;
    private EditText searchCmpEt;
    private RecyclerView recyclerView;
    private ArrayList<CompanyListDAO> companyListDAOs;
    private CompanyListAdapter companyListAdapter;
    /**
     * index is 0 for a fresh search and the list size including the placeholder for a load-more;
     * count1 is the "from" value last requested.
     */
    private int index = 0, count1 = 0;
    /**
     * Read once in initialize, so a changed login city shows here only when the screen is created
     * again.
     */
    private String cityId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        homeIconIv.setOnClickListener(this);
        comCityNameTv = (TextView) findViewById(R.id.comCityNameTv);
        comCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));
        cityId = CommonUtility.getGlobalString(this, "login_city_id");
        cmpLocationLayout = (LinearLayout) findViewById(R.id.cmpLocationLayout);
        cmpLocationLayout.setOnClickListener(this);
        searchCmpEt = (EditText) findViewById(R.id.searchCmpEt);
        searchCmpIv = (ImageView) findViewById(R.id.searchCmpIv);
        searchCmpIv.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.cmpRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        companyListDAOs = new ArrayList<>();
        companyListAdapter = new CompanyListAdapter(recyclerView, companyListDAOs, this);
        companyListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry at the end marks a page in progress; the reply, error and offline
                // paths below remove it again when index is nonzero.
                companyListDAOs.add(null);
                companyListAdapter.notifyItemInserted(companyListDAOs.size() - 1);
                // Posting runs the rest on a later pass of the main loop, after the insertion has
                // been notified.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // At least 1 here because of the placeholder, which tells the reply to
                        // remove it.
                        index = companyListDAOs.size();
                        // Offsets go 0, 10, 20 and so on: the second page asks for from=10.
                        count1 = count1 + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getCompanyData(count1);
                        } else {
                            // Offline: the placeholder comes back out and the offset is rolled
                            // back, so the next load-more asks for the same page; setLoaded is
                            // called as in the reply paths.
                            companyListDAOs.remove(companyListDAOs.size() - 1);
                            companyListAdapter.notifyItemRemoved(companyListDAOs.size());
                            count1 = count1 - 10;
                            companyListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        searchCmpEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: "a" and "ab" send nothing, "abc" and any longer text search, and
                // deleting everything searches with an empty string.
                if (s.length() > 2 || s.length() == 0) {
                    search();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** Starts the list over from the first page for the text in the box; unanswered requests are dropped. */
    private void search() {
        // getCompanyData tags its requests with this activity, and the same object is passed here,
        // so pending requests for older text are cancelled.
        VolleyHelper.getInstance(SearchCompanyActivity.this).cancelAll(SearchCompanyActivity.this);
        companyListDAOs.clear();
        index = 0;
        count1 = 0;
        // Setting the adapter again makes the view redraw from the list that was just emptied.
        recyclerView.setAdapter(companyListAdapter);
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            getCompanyData(count1);
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    public void getCompanyData(final int number) {
        // The text is fixed when the request is built; it is both sent and compared with the box
        // when the reply arrives.
        final String text = searchCmpEt.getText().toString();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Example: a reply for "asp" that arrives after the box reads "aspi" is
                        // ignored, so results for old text never mix with the new ones.
                        if (!text.equals(searchCmpEt.getText().toString())) {
                            return;
                        }
                        try {
                            // Only a load-more puts a placeholder at the end; on a first page
                            // there is nothing to remove.
                            if (index != 0) {
                                companyListDAOs.remove(companyListDAOs.size() - 1);
                                companyListAdapter.notifyItemRemoved(companyListDAOs.size());
                            }
                            JSONArray jsonArray = new JSONArray(response);
                            // An empty page adds nothing and shows the toast; setLoaded is called
                            // only when rows were added.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    CompanyListDAO companyListDAO = new CompanyListDAO();
                                    companyListDAO.setCmpId(jsonObject.getString("mcompanyid"));
                                    companyListDAO.setCmpName(jsonObject.getString("companyname"));
                                    companyListDAO.setCmpAddress(jsonObject.getString("cmpaddress"));
                                    companyListDAO.setCmpLandlineNum(jsonObject.getString("companyphno"));
                                    companyListDAO.setCmpNumber(jsonObject.getString("companymobno"));
                                    companyListDAO.setCity(jsonObject.getString("cityname"));
                                    companyListDAOs.add(companyListDAO);
                                }
                                companyListAdapter.notifyDataSetChanged();
                                companyListAdapter.setLoaded();
                            } else {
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
                        if (index != 0) {
                            companyListDAOs.remove(companyListDAOs.size() - 1);
                            companyListAdapter.notifyItemRemoved(companyListDAOs.size());
                            // A failed page gives back its offset: count1 20 becomes 10, so the
                            // next load-more asks for 20 again.
                            count1 = count1 - 10;
                        }
                        companyListAdapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "search_company");
                params.put("searchcompany", text);
                params.put("from", String.valueOf(number));
                params.put("cityid", cityId);
                return params;
            }
        };
        // The same tag that cancelAll in search receives.
        postRequest.setTag(SearchCompanyActivity.this);
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeIconIv:
                // Opens HomeActivity without closing this screen; CityActivity below opens the
                // same way.
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.cmpLocationLayout:
                startActivity(new Intent(this, CityActivity.class));
                break;
            case R.id.searchCmpIv:
                // Works like typing: it restarts from the first page with the current text, even
                // when that text is shorter than three characters.
                search();
                break;
        }
    }
}
