/*
 * Shows a paged list of generics, fetched by Volley POST with the search text, an optional
 * category from the launching intent and a row offset. Both the text watcher and the search icon
 * reach newSearch, which checks the network, cancels this activity's requests, empties the list
 * and shows a blocking progress dialog before asking for offset 0. Scrolling to the end makes the
 * adapter call onLoadMore, which appends a null loading row and asks for the next 10 rows. The
 * fields index and count link that row and offset to the response listeners, which remove the row
 * and, on failure, put the offset back.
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
import com.dalrarix.does.allmypharmacy.adapter.GenericAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.GenericDAO;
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
 * Searches the generics of a category (the "category_id" extra; all categories without one) as the
 * user types three or more characters; clearing the box lists them all.
 */
public class SearchGenericActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private ProgressDialog progressDialog;
    /**
     * The home icon, the search icon and the location bar below are all routed to onClick.
     */
    private ImageView homeIconIv, searchGenericIv;
    private TextView mediCityNameTv;
    private LinearLayout medLocationLayout;
    private RecyclerView genericRv;
    private EditText searchGenericEt;
    private GenericAdapter genericAdapter;
    private ArrayList<GenericDAO> genericDAOS;
    /**
     * index is 0 after newSearch, and each scrolled page sets it to the list size with the loading
     * row included, so a nonzero value means a loading row is last.
     */
    private int index = 0;
    /**
     * count is the row offset sent as "from"; it goes up by 10 for each scrolled page.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_generic);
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
        // The saved city name is only displayed; it is not part of the search request.
        mediCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));
        searchGenericEt = (EditText) findViewById(R.id.searchGenericEt);
        searchGenericEt.requestFocus();
        searchGenericIv = (ImageView) findViewById(R.id.searchGenericIv);

        medLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);
        searchGenericIv.setOnClickListener(this);

        genericRv = (RecyclerView) findViewById(R.id.genericRv);
        genericRv.setLayoutManager(new LinearLayoutManager(this));
        genericDAOS = new ArrayList<>();
        // One dialog serves the whole screen. Only newSearch shows it and either listener
        // dismisses it, so scrolled pages load without it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        genericAdapter = new GenericAdapter(genericRv, genericDAOS, this);
        genericAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry is the loading row. It must stay last, since the listeners and
                // the offline branch remove size() - 1.
                genericDAOS.add(null);
                genericAdapter.notifyItemInserted(genericDAOS.size() - 1);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with 10 rows and the loading row, index becomes 11 and count
                        // 10, so the request asks for from=10.
                        index = genericDAOS.size();
                        count = count + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getGenericData(count);
                        } else {
                            // When offline, the loading row is taken back out and count returns to
                            // its old value, so a later scroll asks for the same page.
                            genericDAOS.remove(genericDAOS.size() - 1);
                            genericAdapter.notifyItemRemoved(genericDAOS.size());
                            count = count - 10;
                            genericAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        searchGenericEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an empty box or three or more characters calls newSearch. With 1 or 2
                // characters the current list is left as it is.
                if (s.length() > 2 || s.length() == 0) {
                    newSearch();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Without a network nothing is reset: the old list stays and only a toast shows.
     */
    private void newSearch() {
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            // Pending requests carry this activity as their tag. Cancelling them first keeps their
            // replies out of the list that is about to be cleared.
            VolleyHelper.getInstance(SearchGenericActivity.this).cancelAll(SearchGenericActivity.this);
            genericDAOS.clear();
            index = 0;
            count = 0;
            genericRv.setAdapter(genericAdapter);
            // The dialog is not cancelable, so it stays up until a reply or an error dismisses it.
            progressDialog.show();
            getGenericData(count);
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    public void getGenericData(final int startPoint) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed before parsing, so a reply that fails to
                            // parse still frees the screen.
                            progressDialog.dismiss();
                            // On a scrolled page the loading row is last and is removed before the
                            // new rows are appended.
                            if (index != 0) {
                                genericDAOS.remove(genericDAOS.size() - 1);
                                genericAdapter.notifyItemRemoved(genericDAOS.size());
                            }
                            // A reply that is not a JSON array, or a row missing one of the three
                            // keys, goes to the catch, which only prints the trace.
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    GenericDAO genericDAO = new GenericDAO();
                                    genericDAO.setGenericDetail(jsonObject.getString("gendetails"));
                                    genericDAO.setGenericid(jsonObject.getString("genericid"));
                                    genericDAO.setGenericname(jsonObject.getString("genericname"));
                                    genericDAOS.add(genericDAO);
                                }
                                genericAdapter.notifyDataSetChanged();
                                genericAdapter.setLoaded();
                            } else {
                                // An empty array skips setLoaded(). The toast also shows when a
                                // new search finds nothing.
                                genericAdapter.notifyDataSetChanged();
                                Toast toast = Toast.makeText(getApplicationContext(), "More Data Not Found", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 300);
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
                        progressDialog.dismiss();
                        // Example: a failed page for from=20 puts count back to 10, and the next
                        // scroll raises it to 20 again. A failed new search (index 0) leaves count
                        // at 0.
                        if (index != 0) {
                            genericDAOS.remove(genericDAOS.size() - 1);
                            genericAdapter.notifyItemRemoved(genericDAOS.size());
                            count = count - 10;
                        }
                        genericAdapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the category extra
                // and the box text are read then, not when getGenericData was called.
                String categoryId = getIntent().getStringExtra("category_id");
                Map<String, String> params = new HashMap<>();
                params.put("action", "search_generic");
                params.put("searchgeneric", searchGenericEt.getText().toString());
                params.put("gencategoryid", categoryId == null ? "" : categoryId);
                params.put("from", String.valueOf(startPoint));
                return params;
            }
        };
        // The tag lets newSearch's cancelAll reach this request. No retry policy is set here, so
        // Volley's default one applies.
        postRequest.setTag(SearchGenericActivity.this);
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in initialize. The event is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The location bar opens CityActivity and the home icon opens HomeActivity, both without
        // finishing this screen. The search icon needs at least three characters; otherwise it
        // sets an error on the box and does not search.
        switch (v.getId()) {
            case R.id.medLocationLayout:
                startActivity(new Intent(this, CityActivity.class));
                break;
            case R.id.homeIconIv:
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.searchGenericIv:
                if (searchGenericEt.getText().toString().length() < 3) {
                    searchGenericEt.setError("Enter minimum three character for search!");
                } else {
                    newSearch();
                }
                break;
        }
    }
}
