/*
 * Searches medical representatives by name within the logged-in city and shows the results as a
 * paged list that grows as the user scrolls. Typing more than two characters, or clearing the
 * field, cancels this screen's pending requests, empties the shared list and fetches the first
 * page; one or two characters do nothing. The adapter's load-more callback appends a null row and
 * asks for the next page at an offset ten higher, and the response or error handler later removes
 * that row again. The list, the index and offset counters and the adapter are shared by all these
 * callbacks, so a search reset must put them back together.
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
import com.dalrarix.does.allmypharmacy.adapter.MrListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.MrListDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMrActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar mToolbar;
    private LinearLayout mrLocationLayout;
    private EditText searchMrEt;
    private ImageView homeIconIv,searchMrIv;
    private TextView mrCityNameTv;
    private ProgressDialog progressDialog;
    private MrListDAO mrListDAO;
    private ArrayList<MrListDAO> mrListDAOs;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MrListAdapter mrListAdapter;
    /**
     * index is the list size, loading row included, when the latest scroll-triggered page began,
     * and is 0 for a first page; end is index plus ten and starts at 10; count1 is the offset sent
     * as "from", stepping by ten per page.
     */
    private int index = 0, end = 10,count1 = 0;
    /**
     * Read once in initialize and sent as the city filter with every search request.
     */
    private String cityId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_mr);
        initialize();
    }

    public void initialize(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.mrListRv);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        homeIconIv.setOnClickListener(this);
        mrCityNameTv = (TextView) findViewById(R.id.mrCityNameTv);
        mrCityNameTv.setText(CommonUtility.getGlobalString(SearchMrActivity.this,"login_city"));
        cityId = CommonUtility.getGlobalString(SearchMrActivity.this,"login_city_id");
        mrLocationLayout  = (LinearLayout) findViewById(R.id.mrLocationLayout);
        searchMrEt = (EditText) findViewById(R.id.searchMrEt);
        searchMrEt.requestFocus();
        searchMrIv = (ImageView) findViewById(R.id.searchMrIv);
        searchMrIv.setOnClickListener(this);
        mrLocationLayout.setOnClickListener(this);
        progressDialog = new ProgressDialog(SearchMrActivity.this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        mrListDAOs = new ArrayList<MrListDAO>();
        // The adapter is handed this same list object, so each add, remove and clear below is
        // followed by a notify call for the view to match it.
        mrListAdapter = new MrListAdapter(recyclerView, mrListDAOs,SearchMrActivity.this);
        mrListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry marks the pending page at the end of the list until the response or
                // error handler removes it.
                mrListDAOs.add(null);
                mrListAdapter.notifyItemInserted(mrListDAOs.size()-1);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Worked example: after a first page of ten rows the list holds 11 entries
                        // with the null row, so index becomes 11, end 21 and count1 10, and the
                        // server is asked from offset 10. Because index is now non-zero, the
                        // handlers know a loading row has to come off.
                        index = mrListDAOs.size();
                        end = index + 10;
                        count1 = count1 + 10;
                        if(CheckConnection.haveNetworkConnection(getApplicationContext())){
                            getMrListData(count1);
                        }
                        else {
                            // Offline: the loading row is taken out and count1 rolled back, so the
                            // next scroll asks for the same offset again.
                            mrListDAOs.remove(mrListDAOs.size() - 1);
                            mrListAdapter.notifyItemRemoved(mrListDAOs.size());
                            count1 = count1 - 10;
                            mrListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(),"Network is not available",Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });

        searchMrEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Three or more characters start a new search; lengths one and two leave the
                // current list and requests as they are.
                if(s.length() > 2){
                    // Cancelling requests tagged with this activity keeps an older response from
                    // appending to the list that is cleared next; index 0 then tells the response
                    // handler there is no loading row to remove.
                    VolleyHelper.getInstance(SearchMrActivity.this).cancelAll(SearchMrActivity.this);
                    mrListDAOs.clear();
                    index = 0;
                    count1 = 0;
                    recyclerView.setAdapter(mrListAdapter);
                    getMrListData(count1);
                }
                else if(s.length() == 0){
                    VolleyHelper.getInstance(SearchMrActivity.this).cancelAll(SearchMrActivity.this);
                    mrListDAOs.clear();
                    index = 0;
                    count1 = 0;
                    recyclerView.setAdapter(mrListAdapter);
                    getMrListData(count1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Posts one search page starting at offset number; the handlers below read index to decide
     * whether a loading row must come off the end before parsed rows are appended.
     */
    public void getMrListData(final int number){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject;
                        try {
                            progressDialog.dismiss();
                            jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            System.out.println("Search_MR_RESS :" + response);
                            // Only scroll-triggered requests leave index non-zero, and those are
                            // the ones that added a null row; a new search puts index back to 0.
                            if(index != 0){
                                mrListDAOs.remove(mrListDAOs.size() - 1);
                                mrListAdapter.notifyItemRemoved(mrListDAOs.size());
                            }
                            if(jsonArray.length() > 0){
                                for(int i=0; i<jsonArray.length(); i++){
                                    // A missing key makes getString throw, which ends parsing of
                                    // this response in the catch below.
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    mrListDAO = new MrListDAO();
                                    mrListDAO.setMrId(jsonObject1.getString("mrid"));
                                    mrListDAO.setMrName(jsonObject1.getString("mrname"));
                                    mrListDAO.setMrAddress(jsonObject1.getString("mraddress"));
                                    mrListDAO.setMrRemark(jsonObject1.getString("remark"));
                                    // An empty value or the literal text null in any letter case
                                    // is stored as an empty string; the three mobile numbers below
                                    // follow the same rule.
                                    if(!jsonObject1.getString("mrphno").equalsIgnoreCase("") && !jsonObject1.getString("mrphno").equalsIgnoreCase("null") && jsonObject1.getString("mrphno") != null){
                                        mrListDAO.setMrPhone(jsonObject1.getString("mrphno"));
                                    }
                                    else {
                                        mrListDAO.setMrPhone("");
                                    }
                                    if(!jsonObject1.getString("mrmobno").equalsIgnoreCase("") && !jsonObject1.getString("mrmobno").equalsIgnoreCase("null") && jsonObject1.getString("mrmobno") != null){
                                        mrListDAO.setMrNumber(jsonObject1.getString("mrmobno"));
                                    }
                                    else {
                                        mrListDAO.setMrNumber("");
                                    }
                                    if(!jsonObject1.getString("mrmobno2").equalsIgnoreCase("") && !jsonObject1.getString("mrmobno2").equalsIgnoreCase("null") && jsonObject1.getString("mrmobno2") != null){
                                        mrListDAO.setMrNumber2(jsonObject1.getString("mrmobno2"));
                                    }
                                    else {
                                        mrListDAO.setMrNumber2("");
                                    }
                                    if(!jsonObject1.getString("mrmobno3").equalsIgnoreCase("") && !jsonObject1.getString("mrmobno3").equalsIgnoreCase("null") && jsonObject1.getString("mrmobno3") != null){
                                        mrListDAO.setMrNumber3(jsonObject1.getString("mrmobno3"));
                                    }
                                    else {
                                        mrListDAO.setMrNumber3("");
                                    }
                                    mrListDAO.setCompanyName(jsonObject1.getString("companyname"));
                                    mrListDAO.setMrCity(jsonObject1.getString("cityname"));
                                    mrListDAO.setMrState(jsonObject1.getString("statename"));
                                    mrListDAOs.add(mrListDAO);
                                }
                                // end keeps its starting 10 only until the first scroll load, so
                                // the adapter is re-attached here only for a first page fetched
                                // before any scrolling.
                                if(index == 0 && end == 10){
                                    recyclerView.setAdapter(mrListAdapter);
                                }
                                mrListAdapter.notifyDataSetChanged();
                                mrListAdapter.setLoaded();
                            }
                            else {
                                // An empty page leaves the list as it stands, its loading row
                                // already removed above, and shows this toast near the top of the
                                // screen.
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
                        progressDialog.dismiss();
                        // A failed scroll page gives back its loading row and its offset, so the
                        // next scroll retries the same page; a failed first page leaves the list
                        // as it was cleared.
                        if(index != 0){
                            mrListDAOs.remove(mrListDAOs.size() - 1);
                            mrListAdapter.notifyItemRemoved(mrListDAOs.size());
                            count1 = count1 - 10;
                        }
                        // The adapter is told the load is over in both cases.
                        mrListAdapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "mrsearch");
                // Volley calls getParams when it builds the request body, so the name sent is the
                // field's text at that moment.
                params.put("mrname",searchMrEt.getText().toString());
                params.put("from", String.valueOf(number));
                params.put("cityid",cityId);
                Log.e("mr_para ",".."+params.toString());
                return params;
            }
        };
        // This tag is what the cancelAll calls in the text watcher match against.
        postRequest.setTag(SearchMrActivity.this);

        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The home icon opens the home screen and the location row opens the city screen; each
        // starts a new activity without finishing this one.
        switch (v.getId()){
            case R.id.homeIconIv:
                Intent home_intent = new Intent(SearchMrActivity.this,HomeActivity.class);
                startActivity(home_intent);
                break;
            case R.id.mrLocationLayout:
                Intent city_intent = new Intent(SearchMrActivity.this,CityActivity.class);
                startActivity(city_intent);
                break;
        }
    }
}
