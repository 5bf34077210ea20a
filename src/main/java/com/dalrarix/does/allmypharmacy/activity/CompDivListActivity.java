/*
 * Shows a paged list of company divisions from a backend request chosen by the "div_state" extra.
 * Every request sends type "division", the stored city id and a "from" offset. The first page
 * attaches the adapter to the RecyclerView once rows arrive. On load-more, the adapter's listener
 * appends a null placeholder row and then posts a request for offset count + 10. The response
 * removes that placeholder whenever index is non-zero, appends the rows and calls setLoaded.
 * index, end and count are shared by the listener and both response paths, so each path must
 * restore them consistently.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.CompDivListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.CompDivListDAO;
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
 * Paged list of the company divisions of one source, which the "div_state" extra chooses (stockist,
 * mr, company, medicine or uses) with that source's id. A row opens DetailCompanyDivisionActivity.
 */
public class CompDivListActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private RecyclerView recyclerView;
    private ArrayList<CompDivListDAO> compDivListDAOs;
    private CompDivListAdapter compDivListAdapter;
    private ProgressDialog progressDialog;
    private ImageView homeIconIv;
    private TextView divCityNameTv;
    private LinearLayout divLocationLayout;
    /**
     * Kept because getParams reads the id extras from it each time a request body is built.
     */
    private Bundle bundle;
    private String divState = "";
    /**
     * count is the offset sent as "from" and steps by ten. index is the list size when the latest
     * load-more began, with 0 meaning none yet. end is index + 10.
     */
    private int index = 0, end = 10, count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comp_div_list);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        homeIconIv.setOnClickListener(this);
        divCityNameTv = (TextView) findViewById(R.id.divCityNameTv);
        divCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));
        divLocationLayout = (LinearLayout) findViewById(R.id.divLocationLayout);
        divLocationLayout.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.divRecyclerView);
        // No adapter is set here; getDivisionData attaches it after the first non-empty page.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras at all, divState stays empty, no branch in getParams matches, and
            // only the common fields are sent.
            divState = bundle.getString("div_state");
        }

        compDivListDAOs = new ArrayList<>();
        compDivListAdapter = new CompDivListAdapter(recyclerView, compDivListDAOs, this);
        compDivListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry is the loading row at the end of the list. Each path that
                // finishes or abandons this load removes it again.
                compDivListDAOs.add(null);
                compDivListAdapter.notifyItemInserted(compDivListDAOs.size() - 1);
                // Posting defers the request until the current callback has returned, so the list
                // is not changed further inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // index includes the placeholder. For example, after a first page of 10
                        // rows it becomes 11, and end becomes 21, while count becomes 10.
                        index = compDivListDAOs.size();
                        end = index + 10;
                        // count grows by ten per page whatever number of rows actually arrived, so
                        // "from" runs 0, 10, 20.
                        count = count + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getDivisionData(count);
                        } else {
                            // Offline: removes the placeholder, undoes the count step and calls
                            // setLoaded, leaving the list as it was before this load-more.
                            compDivListDAOs.remove(compDivListDAOs.size() - 1);
                            compDivListAdapter.notifyItemRemoved(compDivListDAOs.size());
                            count = count - 10;
                            compDivListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            // count is 0 here, giving from=0 for the first page.
            getDivisionData(count);
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    public void getDivisionData(final int number) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            // A non-zero index means a load-more is in progress, so the last
                            // element is the null placeholder. On the first load index is 0 and
                            // nothing is removed.
                            if (index != 0) {
                                compDivListDAOs.remove(compDivListDAOs.size() - 1);
                                compDivListAdapter.notifyItemRemoved(compDivListDAOs.size());
                            }
                            // Expects a top-level array of division objects. Each field is read
                            // with getString, so a missing key throws, and the rows already added
                            // stay without a refresh.
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    CompDivListDAO compDivListDAO = new CompDivListDAO();
                                    compDivListDAO.setDivId(jsonObject.getString("divisionid"));
                                    compDivListDAO.setDivName(jsonObject.getString("divisionname"));
                                    compDivListDAO.setCompanyName(jsonObject.getString("companyname"));
                                    compDivListDAO.setDivAddress(jsonObject.getString("address"));
                                    compDivListDAO.setDivMobile(jsonObject.getString("mobileno"));
                                    compDivListDAO.setDivPhone(jsonObject.getString("phoneno"));
                                    compDivListDAO.setDivRemark(jsonObject.getString("remark"));
                                    compDivListDAO.setDivCity(jsonObject.getString("cityname"));
                                    compDivListDAO.setDivState(jsonObject.getString("statename"));
                                    compDivListDAOs.add(compDivListDAO);
                                }
                                // True only before any load-more has run, so the adapter is
                                // attached once, on the first non-empty page. An empty first page
                                // leaves the RecyclerView without an adapter.
                                if (index == 0 && end == 10) {
                                    recyclerView.setAdapter(compDivListAdapter);
                                }
                                compDivListAdapter.notifyDataSetChanged();
                                compDivListAdapter.setLoaded();
                            } else {
                                // An empty page only shows this toast, and count keeps its
                                // advanced value.
                                Toast.makeText(CompDivListActivity.this, "More Data Not Found", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // During paging, drops the placeholder and rolls count back. For example,
                        // a failed request at from=20 returns count to 10, so the next load-more
                        // asks for 20 again.
                        if (index != 0) {
                            compDivListDAOs.remove(compDivListDAOs.size() - 1);
                            compDivListAdapter.notifyItemRemoved(compDivListDAOs.size());
                            count = count - 10;
                        }
                        compDivListAdapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // div_state picks both the action and which extra is sent as the id; "company" and
                // "medicine" share an action, and "medicine" also sends a medicine id.
                if (divState.equals("stockist")) {
                    params.put("action", "stkdivision");
                    params.put("stockistid", bundle.getString("stc_id"));
                } else if (divState.equals("mr")) {
                    params.put("action", "mr_medicine");
                    params.put("mrid", bundle.getString("mr_id"));
                } else if (divState.equals("company")) {
                    params.put("action", "cmpmedicine");
                    params.put("companyid", bundle.getString("company_id"));
                } else if (divState.equals("medicine")) {
                    params.put("action", "cmpmedicine");
                    params.put("companyid", bundle.getString("compny_id"));
                    params.put("medicineid", bundle.getString("medicine_id"));
                } else if (divState.equals("uses")) {
                    params.put("action", "primaryusedetail");
                    params.put("primaryuse", bundle.getString("uses_name"));
                }
                // These fields are added for every source.
                params.put("type", "division");
                params.put("cityid", CommonUtility.getGlobalString(CompDivListActivity.this, "login_city_id"));
                // Only the start offset is sent; no end bound goes with it.
                params.put("from", String.valueOf(number));
                return params;
            }
        };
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
                // Opens a new HomeActivity while this list stays on the back stack.
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.divLocationLayout:
                // Opens the city picker; a city chosen there is stored and used by later requests.
                startActivity(new Intent(this, CityActivity.class));
                break;
        }
    }
}
