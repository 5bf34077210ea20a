/*
 * Shows a paged list of medicine primary uses for the category id passed in the launching intent's
 * "category_id" extra. initialize wires up the toolbar, the navigation clicks, the banner ad and
 * the RecyclerView, then fetches the first page with getUsesData(0) if a network is present. Each
 * page comes from a form POST whose "from" field is the running offset, and the reply is parsed
 * into UsesListDAO rows appended to the shared list the adapter displays. When the adapter asks
 * for more, a null placeholder row is appended and the paging counters advance by ten; the
 * response or error handler later removes that placeholder and tells the adapter loading is
 * finished.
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
import com.dalrarix.does.allmypharmacy.adapter.UsesListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.UsesListDAO;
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

public class UsesListActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView usesListRv;
    private UsesListAdapter usesListAdapter;
    private ArrayList<UsesListDAO> usesListDAOS;
    private Toolbar mToolbar;
    private ImageView homeIconIv;
    private LinearLayoutManager layoutManager;
    private UsesListDAO usesListDAO;
    /**
     * index is the list size when a further page was requested and stays 0 until the first
     * load-more; end is index plus 10; count is the offset sent as "from". After a first page of
     * 10 rows, a load-more appends the placeholder (size 11), so index becomes 11, end 21 and
     * count 10.
     */
    private int index = 0, end = 10, count = 0;
    private ProgressDialog progressDialog;
    private Bundle bundle;
    private String usesState = "";
    private TextView mediCityNameTv;
    private LinearLayout medLocationLayout;
    private CardView usesSearchCv;
    private PublisherAdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uses_list);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        medLocationLayout = (LinearLayout) findViewById(R.id.medLocationLayout);
        mediCityNameTv = (TextView) findViewById(R.id.mediCityNameTv);
        // The city name comes from a stored global string keyed "login_city"; tapping the location
        // layout opens CityActivity.
        mediCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));
        usesSearchCv = (CardView) findViewById(R.id.usesSearchCv);

        medLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);
        usesSearchCv.setOnClickListener(this);

        usesListRv = (RecyclerView) findViewById(R.id.usesRv);
        layoutManager = new LinearLayoutManager(this);
        usesListRv.setLayoutManager(layoutManager);
        usesListDAOS = new ArrayList<>();
        // It is not cancellable and is shown only for the first page; both the response and error
        // handlers dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        mAdView = findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        bundle = getIntent().getExtras();
        if (bundle != null) {
            usesState = bundle.getString("uses_state");
        }
        // When offline, nothing is requested and the list stays empty apart from a toast, with no
        // retry.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            getUsesData(count);
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }

        // The adapter is built after the first request is queued. The response handler uses it,
        // which works because Volley delivers responses on the main thread, and that thread can
        // only run them after this method returns.
        usesListAdapter = new UsesListAdapter(usesListRv, usesListDAOS, UsesListActivity.this);
        usesListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry is appended as a placeholder row while the next page loads; every
                // handler that ends a load-more removes the last element, expecting it to be this
                // placeholder.
                usesListDAOS.add(null);
                usesListAdapter.notifyItemInserted(usesListDAOS.size() - 1);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // index counts the placeholder, so it is nonzero from here on, and that is
                        // what tells the handlers to remove the placeholder.
                        index = usesListDAOS.size();
                        end = index + 10;
                        count += 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getUsesData(count);
                        } else {
                            // Offline rollback removes the placeholder, restores the offset and
                            // marks loading finished, so a later scroll can try again.
                            usesListDAOS.remove(usesListDAOS.size() - 1);
                            usesListAdapter.notifyItemRemoved(usesListDAOS.size());
                            count -= 10;
                            usesListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

    }

    /**
     * startPoint is sent as "from"; the page size itself is not set here, while the client steps
     * the offset by ten.
     */
    public void getUsesData(final int startPoint) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://android.backend.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    JSONArray jsonArray;

                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            // On a load-more response the placeholder is removed before parsing,
                            // so it is gone even if parsing then fails.
                            if (index != 0) {
                                usesListDAOS.remove(usesListDAOS.size() - 1);
                                usesListAdapter.notifyItemRemoved(usesListDAOS.size());
                            }
                            System.out.println("uses_RESS :" + response);
                            jsonArray = new JSONArray(response);
                            // An empty array means no further rows, and only a toast is shown.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            usesListDAO = new UsesListDAO();
                                            // Each object must carry a "primaryuse" string; a
                                            // missing key throws JSONException, which stops the
                                            // loop and keeps the rows already added.
                                            usesListDAO.setUsesName(jsonObject.getString("primaryuse"));
                                            usesListDAOS.add(usesListDAO);
                                }
                                // Only the first page (index 0, end 10) attaches the adapter to
                                // the RecyclerView; later pages just notify the adapter that is
                                // already attached.
                                if (index == 0 && end == 10) {
                                    usesListRv.setAdapter(usesListAdapter);
                                }
                                usesListAdapter.notifyDataSetChanged();
                                usesListAdapter.setLoaded();
                            } else {
                                Toast.makeText(UsesListActivity.this, "More Data Not Found", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // When a load-more fails, the placeholder is removed and count steps back by ten
                // so the next attempt asks for the same offset; a failed first page leaves the
                // list empty.
                if (index != 0) {
                    usesListDAOS.remove(usesListDAOS.size() - 1);
                    usesListAdapter.notifyItemRemoved(usesListDAOS.size());
                    count -= 10;
                }
                usesListAdapter.setLoaded();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "allprimaryuse");
                // The category id is read again from the launching intent on every request, so all
                // pages use the same category.
                params.put("medcategoryid", getIntent().getStringExtra("category_id"));
                params.put("from", String.valueOf(startPoint));
                return params;
            }
        };
        // Adding request to request queue
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This id is the toolbar's up arrow enabled in initialize; pressing it closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Each case starts a new screen without finishing this one; the search screen receives the
        // same category id.
        switch (v.getId()) {


            case R.id.homeIconIv:
                intent = new Intent(UsesListActivity.this, HomeActivity.class);
                startActivity(intent);
                break;

            case R.id.usesSearchCv:
                intent = new Intent(this, SearchUsesActivity.class);
                intent.putExtra("category_id", getIntent().getStringExtra("category_id"));
                startActivity(intent);
                break;

            case R.id.medLocationLayout:
                intent = new Intent(this, CityActivity.class);
                startActivity(intent);
                break;
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // The ad is paused before the superclass pause and, in onResume, resumed after the
        // superclass resume, so it is active only between the activity's own resume and pause.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }
}
