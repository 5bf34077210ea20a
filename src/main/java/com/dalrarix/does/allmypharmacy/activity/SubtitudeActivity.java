/*
 * Shows a paged list of substitute medicines for one medicine and company in the user's saved
 * city, fetched from a JSON backend at offsets that advance by ten. initialize wires the views,
 * shows a blocking progress dialog and schedules the first fetch through a Timer that hands
 * control back to the main thread. The adapter's load-more callback appends a null placeholder
 * row, advances the offset and fetches again. getSubtitudeData posts the offset, turns the JSON
 * array response into SubtitudeDAO rows, removes the placeholder and tells the adapter that
 * loading has finished. The index, end and count fields carry the paging state between the
 * callback and the response handlers.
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.SubtitudeAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.SubtitudeDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubtitudeActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    private Toolbar mToolbar;
    private ImageView homeIconIv;
    private Bundle bundle;
    private ArrayList<SubtitudeDAO> subtitudeDAOs;
    private SubtitudeAdapter subtitudeAdapter;
    private SubtitudeDAO subtitudeDAO;
    private LinearLayoutManager layoutManager;
    private TextView subtCityNameTv;
    private ProgressDialog progressDialog;
    private LinearLayout subLocationLayout;

    /**
     * Set to the list size, placeholder included, before each load-more. It stays 0 only for the
     * first fetch, so a nonzero value tells the handlers that a placeholder sits at the end of the
     * list.
     */
    private int index = 0;
    /**
     * Always index + 10 after a load-more. It is read only to recognise the first page (index 0,
     * end 10).
     */
    private int end = 10;
    /**
     * Offset sent to the backend as "from". It starts at 0, goes up by 10 for each load-more and
     * goes back down by 10 when a load-more fails.
     */
    private int count = 0;
    private String medicineState = "";
    private int fromValue = 0;
    private int tableNum = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subtitude);
        initialize();
    }

    public void initialize() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.subtitudeRv);
        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        homeIconIv.setOnClickListener(this);
        subtCityNameTv = (TextView) findViewById(R.id.subtCityNameTv);
        // The header shows the city name stored under "login_city". The matching "login_city_id"
        // is what getParams sends.
        subtCityNameTv.setText(CommonUtility.getGlobalString(SubtitudeActivity.this, "login_city"));

        subLocationLayout = (LinearLayout) findViewById(R.id.subLocationLayout);
        subLocationLayout.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        subtitudeDAOs = new ArrayList<>();

        progressDialog = new ProgressDialog(this);
        // The user cannot dismiss the dialog. Only the response and error handlers close it, so
        // the first fetch must reach one of them.
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");

        // These extras are read later in getParams ("subtitude_state", "compny_id",
        // "medicine_id"). They must be present before the first request is built.
        bundle = getIntent().getExtras();

        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            // The Handler is created here on the main thread, so posts to it run there. The Timer
            // task runs on the Timer's own thread and only forwards the fetch back to the main
            // thread.
            final Handler handler = new Handler();
            final Timer timer = new Timer();
            final TimerTask doAsynchronousTask = new TimerTask() {

                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                getSubtitudeData(count);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };
            // Delay 0 runs the task once, right away. The posted fetch still runs only after
            // initialize returns, so subtitudeAdapter below is already set when the response
            // arrives.
            timer.schedule(doAsynchronousTask, 0);
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }


        subtitudeAdapter = new SubtitudeAdapter(recyclerView, subtitudeDAOs, SubtitudeActivity.this);
        subtitudeAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry serves as the placeholder row. The response handler or error
                // handler removes it, and so does the offline branch below.
                subtitudeDAOs.add(null);
                subtitudeAdapter.notifyItemInserted(subtitudeDAOs.size() - 1);

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: after a first page of 10 rows, the list holds 11 entries with
                        // the placeholder. That gives index 11, end 21 and count 10, so the next
                        // request asks for from=10.
                        index = subtitudeDAOs.size();
                        end = index + 10;
                        count = count + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getSubtitudeData(count);
                        } else {
                            // Offline rollback: drop the placeholder, restore the offset and call
                            // setLoaded so that a later scroll can trigger load-more again.
                            subtitudeDAOs.remove(subtitudeDAOs.size() - 1);
                            subtitudeAdapter.notifyItemRemoved(subtitudeDAOs.size());
                            count = count - 10;
                            subtitudeAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });


    }


    /**
     * number is the offset sent as "from". Each row in the response is appended to subtitudeDAOs,
     * and the adapter shows that list.
     */
    public void getSubtitudeData(final int number) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.pharmacy.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    JSONArray jsonArray;

                    @Override
                    public void onResponse(String response) {
                        // response
                        try {
                            System.out.println("SUBTI_RESSSS " + response);
                            progressDialog.dismiss();

                            // Remove loading item
                            if (index != 0) {
                                // Removes the null placeholder added by onLoadMore. On the first
                                // fetch index is 0 and no placeholder exists, so nothing is
                                // removed.
                                subtitudeDAOs.remove(subtitudeDAOs.size() - 1);
                                subtitudeAdapter.notifyItemRemoved(subtitudeDAOs.size());
                            }

                            System.out.println("SUBTI_RESSSS " + response);
                            // The body must be a top-level JSON array. Each element needs every
                            // key read below, because getString throws JSONException on a missing
                            // key and stops the loop at that row.
                            jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    subtitudeDAO = new SubtitudeDAO();
                                    subtitudeDAO.setMedicineid(jsonObject.getString("medicineid"));
                                    subtitudeDAO.setMedicinename(jsonObject.getString("medicinename"));
                                    subtitudeDAO.setMcompanyid(jsonObject.getString("mcompanyid"));
                                    subtitudeDAO.setPack(jsonObject.getString("pack"));
                                    subtitudeDAO.setMrp(jsonObject.getString("mrp"));
                                    subtitudeDAO.setPrimaryuse(jsonObject.getString("primaryuse"));
                                    subtitudeDAO.setDivisionid(jsonObject.getString("divisionid"));
                                    subtitudeDAO.setGenericFormula(jsonObject.getString("genericformula"));
                                    subtitudeDAO.setCompanyname(jsonObject.getString("companyname"));
                                    subtitudeDAO.setStatus(jsonObject.getString("status"));
                                    subtitudeDAO.setRemark(jsonObject.getString("remark"));
                                    subtitudeDAO.setCmpaddress(jsonObject.getString("cmpaddress"));
                                    subtitudeDAO.setCompanyphno(jsonObject.getString("companyphno"));
                                    subtitudeDAO.setCompanymobno(jsonObject.getString("companymobno"));
                                    subtitudeDAO.setCityname(jsonObject.getString("cityname"));
                                    subtitudeDAO.setStatename(jsonObject.getString("statename"));

                                    subtitudeDAOs.add(subtitudeDAO);


                                }

                                // The adapter is attached to the RecyclerView only on the first
                                // page. Later pages reuse it and only notify it of changes.
                                if (index == 0 && end == 10) {
                                    recyclerView.setAdapter(subtitudeAdapter);
                                }

                                subtitudeAdapter.notifyDataSetChanged();
                                subtitudeAdapter.setLoaded();
                            } else {
                                // An empty page adds no rows and only shows a toast. In this
                                // branch the adapter is neither attached nor marked as loaded.
                                subtitudeAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                                Toast.makeText(SubtitudeActivity.this, "More Data Not Found", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        progressDialog.dismiss();
                        // On a failed load-more, remove the placeholder and step count back by 10
                        // so that the next attempt asks for the same offset. On the first fetch
                        // only the dialog is closed.
                        if (index != 0) {
                            subtitudeDAOs.remove(subtitudeDAOs.size() - 1);
                            subtitudeAdapter.notifyItemRemoved(subtitudeDAOs.size());
                            count = count - 10;
                        }
                        subtitudeAdapter.setLoaded();

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                Log.e("para_subti", params.toString());
                // Parameters are filled only when the state extra is "medicine". For any other
                // state an empty map is posted.
                if (bundle.getString("subtitude_state").equals("medicine")) {
                    params.put("action", "cmpmedicine");
                    params.put("companyid", bundle.getString("compny_id"));
                    params.put("medicineid", bundle.getString("medicine_id"));
                    params.put("from", String.valueOf(number));
                    params.put("cityid", CommonUtility.getGlobalString(SubtitudeActivity.this, "login_city_id"));
                    params.put("type", "substitute");
                    Log.e("para_subti", params.toString());
                }
                return params;
            }
        };
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
        // Sets a socket timeout of 1000000 ms, with Volley's default retry count and backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(1000000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the caller.
        if (item.getItemId() == android.R.id.home) {

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The home icon opens HomeActivity. The location row opens CityActivity so the user can
        // change the city shown in the header.
        switch (id) {
            case R.id.homeIconIv:
                Intent home_intent = new Intent(this, HomeActivity.class);
                startActivity(home_intent);
                break;
            case R.id.subLocationLayout:
                Intent city_intent = new Intent(this, CityActivity.class);
                startActivity(city_intent);
                break;
        }
    }
}
