/*
 * Shows a paged list of companies for the user's stored city, loaded by POST requests through the
 * Volley queue that VolleyHelper provides. The company_state intent extra picks which query
 * getParams sends, and other extras supply the ids. initialize builds the views and sends the
 * first request, and the adapter's load-more callback then adds a null loading row and asks for
 * the next page. The fields index, end and count are shared by that callback and the two response
 * listeners. Those listeners remove the loading row, append the parsed rows and call setLoaded so
 * the adapter can ask for more. Taps open the search, home and city screens, and a banner ad
 * follows the activity's lifecycle.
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
import com.dalrarix.does.allmypharmacy.adapter.CompanyListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.CompanyListDAO;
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

public class CompanyListActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ArrayList<CompanyListDAO> companyListDAOs;
    private CompanyListAdapter companyListAdapter;
    private ProgressDialog progressDialog;
    private ImageView homeIconIv;
    /**
     * count is the row offset sent as from and moves by ten per page. index is the list size,
     * loading row included, when a further page is asked for; it stays 0 until the first scroll,
     * which is how the listeners tell the first load from later ones. end is index plus ten.
     */
    private int  index = 0, end=10, count = 0;
    private CardView searchComCv;
    private TextView comCityNameTv;
    /**
     * Selects the query in getParams; a value that matches no branch there leaves the parameter
     * map empty.
     */
    private String cmpState="";
    /**
     * The intent extras are kept because getParams reads ids from them each time a request body is
     * built.
     */
    private Bundle bundle;
    private LinearLayout cmpLocationLayout;
    private PublisherAdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_list);
        initialize();
    }

    public void initialize(){

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The title is hidden and the home arrow is shown; a tap on the arrow reaches
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        homeIconIv=(ImageView)findViewById(R.id.homeIconIv);
        recyclerView = (RecyclerView)findViewById(R.id.cmpRecyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        homeIconIv.setOnClickListener(this);
        comCityNameTv=(TextView)findViewById(R.id.comCityNameTv);
        // The city label comes from the stored login_city value, the same store from which
        // getParams reads login_city_id.
        comCityNameTv.setText(CommonUtility.getGlobalString(this,"login_city"));
        cmpLocationLayout =(LinearLayout)findViewById(R.id.cmpLocationLayout);
        searchComCv=(CardView)findViewById(R.id.searchComCv);
        searchComCv.setOnClickListener(this);
        cmpLocationLayout.setOnClickListener(this);

        companyListDAOs = new ArrayList<>();
        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        // The dialog can't be cancelled, so the screen stays blocked until a response, an error or
        // the offline branch dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        mAdView = (PublisherAdView) findViewById(R.id.adView);
        // The ad request carries no targeting and loads while the list request runs.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

        bundle = getIntent().getExtras();
        if (bundle != null)
             cmpState = bundle.getString("company_state");

        // The request is queued before companyListAdapter is created below; its response arrives later
        // on the main thread, after initialize has finished.
        if(CheckConnection.haveNetworkConnection(getApplicationContext()))
            getCompanyData(count);
        else {
            // Offline at start, the list stays empty and no adapter is attached, because only a
            // successful response attaches it.
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(),"Network is not available",Toast.LENGTH_LONG).show();
        }


        // The adapter wraps the same list that the listeners change, so each add or remove there
        // is followed by a matching notify call.
        companyListAdapter = new CompanyListAdapter(recyclerView,companyListDAOs,this);
        companyListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry stands for the loading row at the end of the list, and the
                // listeners remove it whenever index is nonzero.
                companyListDAOs.add(null);
                companyListAdapter.notifyItemInserted(companyListDAOs.size() - 1);
                // The rest runs on a later pass of the main thread's loop, after the inserted
                // loading row has been announced.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // After a first page of ten rows plus the loading row the size is 11, so
                        // index becomes 11, end becomes 21 and count becomes 10, and rows are
                        // asked for from offset 10.
                        index=companyListDAOs.size();
                        end=index+10;
                        count+=10;
                        if(CheckConnection.haveNetworkConnection(getApplicationContext()))
                            getCompanyData(count);
                        else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            companyListDAOs.remove(companyListDAOs.size() - 1);
                            companyListAdapter.notifyItemRemoved(companyListDAOs.size());
                            count-=10;
                            companyListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(),"Network is not available",Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });

    }

    /**
     * Queues one POST for the page that starts at startPoint. The listeners read index, end and
     * count as they are when the reply arrives, not as they were when the request was made.
     */
    public void getCompanyData(final int startPoint){

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://pharmacy-backend.example/amp/json_backend.php",
                new Response.Listener<String>()
                {
                    JSONArray jsonArray;
                    @Override
                    public void onResponse(String response) {
                        try {

                            // The dialog is dismissed on every reply, although it is only shown
                            // for the first page.
                            progressDialog.dismiss();

                            // A nonzero index means this page came from a scroll, so the last
                            // entry is the null loading row added then.
                            if(index!=0) {
                                companyListDAOs.remove(companyListDAOs.size() - 1);
                                companyListAdapter.notifyItemRemoved(companyListDAOs.size());
                            }
                            System.out.println("Company_RESS :"+response);
                            // The reply must be a JSON array of objects. Malformed text or a
                            // missing key throws JSONException, which is only printed, after the
                            // dialog and the loading row are already gone.
                            jsonArray =new JSONArray(response);
                            // An empty array means no rows remain at this offset; a toast is shown
                            // and setLoaded is not called.
                            if(jsonArray.length()>0) {
                                for (int i=0; i<jsonArray.length(); i++){
                                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                                    CompanyListDAO companyListDAO=new CompanyListDAO();

                                    // Every key is read with getString, so each object must carry
                                    // all six fields.
                                    companyListDAO.setCmpId(jsonObject.getString("mcompanyid"));
                                    companyListDAO.setCmpName(jsonObject.getString("companyname"));
                                    companyListDAO.setCmpAddress(jsonObject.getString("cmpaddress"));
                                    companyListDAO.setCmpLandlineNum(jsonObject.getString("companyphno"));
                                    companyListDAO.setCmpNumber(jsonObject.getString("companymobno"));
                                    companyListDAO.setCity(jsonObject.getString("cityname"));

                                    companyListDAOs.add(companyListDAO);
                                }
                                // Only the first page, before any scroll, attaches the adapter to
                                // the RecyclerView; later pages only notify it.
                                if (index == 0 && end == 10) {
                                    recyclerView.setAdapter(companyListAdapter);
                                }
                                // notifyDataSetChanged redraws all rows after the whole batch is
                                // added, and setLoaded lets the adapter ask for the next page.
                                companyListAdapter.notifyDataSetChanged();
                                companyListAdapter.setLoaded();
                            }else
                                Toast.makeText(CompanyListActivity.this,"More Data Not Found",Toast.LENGTH_SHORT).show();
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
                        if(index!=0) {
                            companyListDAOs.remove(companyListDAOs.size() - 1);
                            companyListAdapter.notifyItemRemoved(companyListDAOs.size());
                            count-=10;
                        }
                        companyListAdapter.setLoaded();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<>();
                if(cmpState.equals("category")) {

                    params.put("action", "allcompany");
                    params.put("medcategoryid", getIntent().getStringExtra("category_id"));
                    params.put("cityid",CommonUtility.getGlobalString(CompanyListActivity.this,"login_city_id"));
                    params.put("from",String.valueOf(startPoint));

                } else if(cmpState.equals("medicine")) {

                    params.put("action", "cmpmedicine");
                    // The medicine, division, generic and uses branches read ids from bundle,
                    // while category, stockist and mr read the intent directly; both hold the same
                    // extras.
                    params.put("companyid",bundle.getString("compny_id"));
                    params.put("medicineid",bundle.getString("medicine_id"));
                    params.put("from",String.valueOf(startPoint));
                    params.put("cityid",CommonUtility.getGlobalString(CompanyListActivity.this,"login_city_id"));
                    params.put("type","company");

                } else if(cmpState.equals("stockist")){

                    params.put("action", "allcompany");
                    // The stockist query sends a fixed category id of 1 together with the stockist
                    // id.
                    params.put("medcategoryid","1");
                    params.put("cityid",CommonUtility.getGlobalString(CompanyListActivity.this,"login_city_id"));
                    params.put("from",String.valueOf(startPoint));
                    params.put("stockistid",getIntent().getStringExtra("stc_id"));

                } else if(cmpState.equals("mr")){

                    params.put("action","mr_medicine");
                    params.put("type","company");
                    params.put("from",String.valueOf(startPoint));
                    params.put("cityid",CommonUtility.getGlobalString(CompanyListActivity.this,"login_city_id"));
                    params.put("mrid",getIntent().getStringExtra("mr_id"));

                } else if(cmpState.equals("division")){
                    params.put("action","div_medicine");
                    params.put("type","company");
                    params.put("from",String.valueOf(startPoint));
                    params.put("cityid",CommonUtility.getGlobalString(CompanyListActivity.this,"login_city_id"));
                    params.put("divisionid",bundle.getString("div_id"));

                } else if(cmpState.equals("generic")){

                    // The generic and uses queries send no cityid, so their results are not
                    // limited to the stored city.
                    params.put("action","genericcompany");
                    params.put("from",String.valueOf(startPoint));
                    params.put("genericid",bundle.getString("generic_id"));

                } else if(cmpState.equals("uses")){

                    params.put("action","primaryusedetail");
                    params.put("primaryuse",bundle.getString("uses_name"));
                    params.put("from",String.valueOf(startPoint));
                    params.put("type","company");
                }
                System.out.println("company_param "+ params);
                return params;
            }
        };

        // The request goes through the queue returned by VolleyHelper.getInstance.
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen and returns to whatever started it; no parent screen
        // is built.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each tap opens a new screen on top of this one without finishing it, so back returns
        // here with the list as it was.
        int id=v.getId();

        switch (id){

            case R.id.searchComCv:
                Intent search_intent=new Intent(CompanyListActivity.this,SearchCompanyActivity.class);
                startActivity(search_intent);
                break;

            case R.id.homeIconIv:
                Intent home_intent=new Intent(CompanyListActivity.this,HomeActivity.class);
                startActivity(home_intent);
                break;

            case R.id.cmpLocationLayout:
                Intent city_intent=new Intent(CompanyListActivity.this,CityActivity.class);
                startActivity(city_intent);
                break;
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // The banner follows the activity: it pauses here before the activity pauses, resumes
        // after it resumes, and is destroyed before it is destroyed.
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

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
