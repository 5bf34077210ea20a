/*
 * Searches a list of medical "uses" on a backend, filtered by the category id passed in the
 * Intent, and shows the results in a RecyclerView that pages in 10 more rows as the user scrolls.
 * Typing more than two characters, or clearing the field, cancels requests in flight, empties the
 * list and fetches from offset 0. Scrolling to the end fires the adapter's load-more listener,
 * which appends a null placeholder row and asks getUsesData for the next offset. The response and
 * error handlers then remove that placeholder. The list, index, end and count1 are shared by the
 * text watcher, the load-more listener and both request callbacks, and index tells the callbacks
 * whether a placeholder is present.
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
import com.dalrarix.does.allmypharmacy.adapter.UsesListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.UsesListDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUsesActivity extends AppCompatActivity implements View.OnClickListener{

    private Toolbar mToolbar;
    private ProgressDialog progressDialog;
    private ImageView homeIconIv,searchUsesIv;
    private TextView mediCityNameTv;
    private LinearLayout medLocationLayout;
    private RecyclerView usesListRv;
    private EditText searchUsesEt;
    private LinearLayoutManager layoutManager;
    private UsesListAdapter usesListAdapter;
    private ArrayList<UsesListDAO> usesListDAOS;
    private UsesListDAO usesListDAO;
    /**
     * Size of the list, placeholder included, when the latest load-more began; 0 marks a fresh
     * search, and the request callbacks treat a non-zero value as meaning the last row is a null
     * placeholder to remove.
     */
    private int  index= 0;
    /**
     * Set to index plus 10 on each load-more; onResponse attaches the adapter only while index is
     * 0 and end is still 10.
     */
    private int end = 10;
    /**
     * Offset sent as "from": raised by 10 per page requested, lowered by 10 when that page cannot
     * be fetched, and reset to 0 by a new search, e.g. 0 to 10 on the second page and back to 0 if
     * offline.
     */
    private int count1 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_uses);

        initialize();
    }

    public void initialize(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        medLocationLayout = (LinearLayout) findViewById(R.id.medLocationLayout);
        mediCityNameTv = (TextView) findViewById(R.id.mediCityNameTv);
        mediCityNameTv.setText(CommonUtility.getGlobalString(SearchUsesActivity.this,"login_city"));

        searchUsesEt = (EditText) findViewById(R.id.searchUsesEt);
        searchUsesEt.requestFocus();
        searchUsesIv = (ImageView) findViewById(R.id.searchUsesIv);

        medLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);
        searchUsesIv.setOnClickListener(this);

        usesListRv = (RecyclerView) findViewById(R.id.usesRv);
        layoutManager = new LinearLayoutManager(this);
        usesListRv.setLayoutManager(layoutManager);

        usesListDAOS = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        usesListAdapter = new UsesListAdapter(usesListRv, usesListDAOS, this);

        usesListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add null , so the adapter will check view_type and show progress bar at bottom
                usesListDAOS.add(null);
                // Only the new last position is announced, so the adapter adds just the progress
                // row.
                usesListAdapter.notifyItemInserted(usesListDAOS.size() - 1);

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // With 10 rows plus the placeholder the size is 11, so index becomes 11,
                        // end 21, and count1 goes from 0 to 10, asking the server for rows from
                        // 10.
                        index = usesListDAOS.size();
                        end = index + 10;
                        count1 = count1 + 10;
                        if(CheckConnection.haveNetworkConnection(getApplicationContext())){
                            getUsesData(count1);
                        }
                        else {
                            // Offline: drop the placeholder, undo the offset bump and call
                            // setLoaded so the adapter knows this load is over.
                            usesListDAOS.remove(usesListDAOS.size() - 1);
                            usesListAdapter.notifyItemRemoved(usesListDAOS.size());
                            count1 = count1 - 10;
                            usesListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });


            }
        });


            searchUsesEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Lengths 1 and 2 do nothing. Cancelling by this activity's tag first means a
                    // late reply for an older term cannot append to the list being rebuilt; the
                    // list and offsets are then reset and offset 0 is fetched.
                    if(s.length()>2){
                        VolleyHelper.getInstance(SearchUsesActivity.this).cancelAll(SearchUsesActivity.this);
                        usesListDAOS.clear();
                        index = 0;
                        count1 = 0;
                        usesListRv.setAdapter(usesListAdapter);
                        getUsesData(count1);
                    }
                    else if(s.length()==0){
                        VolleyHelper.getInstance(SearchUsesActivity.this).cancelAll(SearchUsesActivity.this);
                        usesListDAOS.clear();
                        index = 0;
                        count1 = 0;
                        usesListRv.setAdapter(usesListAdapter);
                        getUsesData(count1);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {


                }
            });


    }

    /**
     * Posts one page request from startPoint and appends the reply to usesListDAOS, so a fresh
     * search must clear the list before calling it.
     */
    public void getUsesData(final int startPoint){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
            new Response.Listener<String>() {
                JSONArray jsonArray;
                @Override
                public void onResponse(String response) {
                    try {
                        progressDialog.dismiss();
                        // index is non-zero only during a load-more, when the last row is the null
                        // placeholder from onLoadMore.
                        if(index != 0) {
                            usesListDAOS.remove(usesListDAOS.size() - 1);
                            usesListAdapter.notifyItemRemoved(usesListDAOS.size());
                        }
                        System.out.println("uses_RESS :"+response);
                        jsonArray = new JSONArray(response);
                        // An empty array, as when paging past the last result, shows only a toast.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject =  jsonArray.getJSONObject(i);
                                usesListDAO = new UsesListDAO();
                                usesListDAO.setUsesName(jsonObject.getString("primaryuse"));
                                usesListDAOS.add(usesListDAO);
                            }
                            // The adapter is attached here only for the first page, while end has
                            // never been raised.
                            if (index == 0 && end == 10) {
                                usesListRv.setAdapter(usesListAdapter);
                            }

                            // A full refresh is used because several rows were appended at once.
                            usesListAdapter.notifyDataSetChanged();
                            usesListAdapter.setLoaded();
                        }else {
                            Toast toast= Toast.makeText(getApplicationContext(),"More Data Not Found", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 300);
                            toast.show();
                        }

                    }catch (JSONException e){
                        // A malformed reply is only logged; by this point the placeholder has
                        // already been removed.
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    // Same placeholder removal as onResponse, and the offset is rolled back so the
                    // next load-more asks for the same page again.
                    if(index != 0) {
                        usesListDAOS.remove(usesListDAOS.size() - 1);
                        usesListAdapter.notifyItemRemoved(usesListDAOS.size());
                        count1 = count1 - 10;
                    }
                    usesListAdapter.setLoaded();
                }
            }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String>  params = new HashMap<String, String>();
                params.put("action", "primaryuse");
                // Volley calls getParams when it builds the body, so the search term is read from
                // the field at send time, not at creation.
                params.put("medcategoryid", getIntent().getStringExtra("category_id"));
                params.put("primaryuse", searchUsesEt.getText().toString());
                params.put("from", String.valueOf(startPoint));
                return params;
            }
        };
        // The tag lets cancelAll in the text watcher drop every pending search from this screen.
        postRequest.setTag(SearchUsesActivity.this);
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow just closes this screen.
        if(item.getItemId()== android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the location layout and home icon open other screens, and this activity is not
        // finished when they do.
        switch (id){
            case R.id.medLocationLayout:
                Intent city_intent = new Intent(this,CityActivity.class);
                startActivity(city_intent);
                break;

            case R.id.homeIconIv:
                Intent home_intent = new Intent(this,HomeActivity.class);
                startActivity(home_intent);
                break;
        }

    }
}
