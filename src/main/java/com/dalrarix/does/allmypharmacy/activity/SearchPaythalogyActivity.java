/*
 * Searches pathology labs of the logged-in city and lists them ten at a time in a RecyclerView. A
 * text change that leaves the box empty or longer than two characters cancels this screen's
 * pending requests, empties the list and fetches offset 0. The adapter's load-more callback
 * appends a null loading row and fetches the next ten. Both paths call getPatholotgyListData,
 * whose reply handlers turn the JSON array into PathologyListDAO rows in the list the adapter
 * shows, or undo the paging step on failure. The fields index, end and count1 carry paging state
 * from the callbacks to those handlers.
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
import com.dalrarix.does.allmypharmacy.adapter.PathologyListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.PathologyListDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPaythalogyActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar mToolbar;
    private EditText searchPathoEt;
    private ImageView searchPathoIv;
    private RecyclerView pathologyRv;
    private PathologyListAdapter pathologyListAdapter;
    /**
     * Scratch reference for the row being built in onResponse; after a page it points at the last
     * row added.
     */
    private PathologyListDAO pathologyListDAO;
    /**
     * The list pathologyListAdapter displays. Each add, remove or clear here is paired with a
     * notify call or a setAdapter so the view matches it. A null entry is the loading row.
     */
    private ArrayList<PathologyListDAO> pathologyListDAOs;
    private LinearLayoutManager layoutManager;
    /**
     * Offset sent as "from". It is 0 for a new search and is raised by 10 at each load-more, so
     * pages are asked at 0, 10, 20 and on. It is lowered by 10 again when a page can't be fetched.
     */
    private int count1=0;
    /**
     * List size, loading row included, when the latest load-more began; the text watcher resets it
     * to 0. Reply handlers take a non-zero value to mean a loading row sits at the end.
     */
    private int index=0;
    /**
     * Set to index + 10 at each load-more and never reset by the text watcher, so it equals 10
     * only until the first load-more.
     */
    private int end = 10;
    private ProgressDialog progressDialog;
    /**
     * Read once from the stored global value and sent as cityid with every request.
     */
    private String cityId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_paythalogy);

        initialize();
    }

    public void initialize(){

        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchPathoEt = (EditText)findViewById(R.id.searchPathoEt);
        searchPathoEt.requestFocus();
        searchPathoIv = (ImageView)findViewById(R.id.searchPathoIv);
        pathologyRv = (RecyclerView)findViewById(R.id.pathologyRv);
        layoutManager = new LinearLayoutManager(SearchPaythalogyActivity.this);
        pathologyRv.setLayoutManager(layoutManager);
        cityId = CommonUtility.getGlobalString(SearchPaythalogyActivity.this,"login_city_id");
        pathologyListDAOs = new ArrayList<>();
        progressDialog = new ProgressDialog(SearchPaythalogyActivity.this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        searchPathoIv.setOnClickListener(this);

        // The adapter is given pathologyListDAOs itself, so the rows changed here are the rows it
        // binds.
        pathologyListAdapter = new PathologyListAdapter(pathologyRv,pathologyListDAOs,SearchPaythalogyActivity.this);
        pathologyListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null row is the placeholder for the page being fetched. The response, or the
                // failure of the request, removes it again, because index is non-zero by then; a
                // scroll while offline removes it at once.
                pathologyListDAOs.add(null);
                pathologyListAdapter.notifyItemInserted(pathologyListDAOs.size() - 1);
                //Load more data for reyclerview
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs as a posted message after onLoadMore returns. Example: a first page
                        // of 10 rows plus the loading row gives index 11 and end 21, and count1
                        // goes from 0 to 10, so the request asks from offset 10.
                        index = pathologyListDAOs.size();
                        end = index + 10;
                        count1=count1 + 10;
                        // Only load-more checks connectivity first; the text watcher sends its
                        // requests without this check.
                        if(CheckConnection.haveNetworkConnection(getApplicationContext())){
                            getPatholotgyListData(count1);
                        }else{
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            pathologyListDAOs.remove(pathologyListDAOs.size() - 1);
                            // The removed row's position equals the new size.
                            pathologyListAdapter.notifyItemRemoved(pathologyListDAOs.size());
                            count1=count1 - 10;
                            pathologyListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(),"Network is not available",Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });

        //TextChanged Event of Textview..
        searchPathoEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Lengths 1 and 2 do nothing, so the list keeps its earlier results. An empty box
                // reloads the unfiltered list. Every accepted change drops the replies still due
                // for earlier keystrokes, clears the rows and restarts at offset 0.
                if (s.length()>2){
                    // Every request of this screen carries the activity as its tag, so this drops
                    // pending first pages and load-mores alike, and their replies never reach the
                    // handlers.
                    VolleyHelper.getInstance(SearchPaythalogyActivity.this).cancelAll(SearchPaythalogyActivity.this);
                    pathologyListDAOs.clear();
                    index=0;
                    count1=0;
                    // Reattaching the adapter makes the RecyclerView rebind from the now-empty
                    // list before the new page arrives.
                    pathologyRv.setAdapter(pathologyListAdapter);
                    getPatholotgyListData(count1);
                }else if (s.length()==0){
                    VolleyHelper.getInstance(SearchPaythalogyActivity.this).cancelAll(SearchPaythalogyActivity.this);
                    pathologyListDAOs.clear();
                    index=0;
                    count1=0;
                    pathologyRv.setAdapter(pathologyListAdapter);
                    getPatholotgyListData(count1);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Searching is driven by the text watcher; a tap on searchPathoIv reaches this empty handler
     * and does nothing.
     */
    @Override
    public void onClick(View v) {
    }

    //Method to Get Patho Data from Server
    public void getPatholotgyListData(int number){
        // The search text is read in getParams, which Volley calls when it builds the body, so the
        // request carries the box's content at send time rather than at this call.
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://android.backend.example/amp/json_backend.php",
                new Response.Listener<String>()
                {
                    JSONArray jsonArray;
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            // This runs before parsing, so even a reply that fails to parse takes
                            // the loading row away when index is non-zero.
                            if(index!=0){
                                pathologyListDAOs.remove(pathologyListDAOs.size() - 1);
                                pathologyListAdapter.notifyItemRemoved(pathologyListDAOs.size());
                            }
                            System.out.println("PAYTHA_RESSSS "+response);

                            // The reply must be a bare JSON array of row objects; any other text
                            // throws and is only printed in the catch.
                            jsonArray = new JSONArray(response);
                            if(jsonArray.length()>0){
                                for(int i =0;i<jsonArray.length();i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    pathologyListDAO = new PathologyListDAO();
                                    pathologyListDAO.setPathologyId(jsonObject.getString("pathologyid"));
                                    pathologyListDAO.setPathologyName(jsonObject.getString("pathologyname"));
                                    pathologyListDAO.setContactPerson(jsonObject.getString("contactperson"));
                                    pathologyListDAO.setService(jsonObject.getString("service"));
                                    pathologyListDAO.setDoctors(jsonObject.getString("other"));
                                    // An empty value or the text "null" in any letter case becomes
                                    // "", and anything else is kept; for example "NULL" gives ""
                                    // and "0123" stays. mobno, mobno2 and mobno3 follow the same
                                    // rule. A missing key makes getString throw, leaving the rows
                                    // parsed so far in the list without a notify.
                                    if(!jsonObject.getString("phoneno").equalsIgnoreCase("") && !jsonObject.getString("phoneno").equalsIgnoreCase("null") && jsonObject.getString("phoneno") != null)
                                        pathologyListDAO.setPhoneno(jsonObject.getString("phoneno"));
                                    else
                                        pathologyListDAO.setPhoneno("");
                                    if(!jsonObject.getString("mobno").equalsIgnoreCase("") && !jsonObject.getString("mobno").equalsIgnoreCase("null") && jsonObject.getString("mobno") != null)
                                        pathologyListDAO.setMobno(jsonObject.getString("mobno"));
                                    else
                                        pathologyListDAO.setMobno("");
                                    if(!jsonObject.getString("mobno2").equalsIgnoreCase("") && !jsonObject.getString("mobno2").equalsIgnoreCase("null") && jsonObject.getString("mobno2") != null)
                                        pathologyListDAO.setMobno2(jsonObject.getString("mobno2"));
                                    else
                                        pathologyListDAO.setMobno2("");
                                    if(!jsonObject.getString("mobno3").equalsIgnoreCase("") && !jsonObject.getString("mobno3").equalsIgnoreCase("null") && jsonObject.getString("mobno3") != null)
                                        pathologyListDAO.setMobno3(jsonObject.getString("mobno3"));
                                    else
                                        pathologyListDAO.setMobno3("");
                                    pathologyListDAO.setAddress(jsonObject.getString("address"));
                                    pathologyListDAO.setRating(jsonObject.getString("rating"));
                                    // When lat and lng are both "null" both coordinates are
                                    // cleared. Otherwise lat and lng are copied as received.
                                    if (jsonObject.getString("lat").equals("null") && jsonObject.getString("lng").equals("null")){
                                        pathologyListDAO.setLatitue("");
                                        pathologyListDAO.setLongitute("");
                                    }
                                    else{
                                        pathologyListDAO.setLatitue(jsonObject.getString("lat"));
                                        pathologyListDAO.setLongitute(jsonObject.getString("lng"));
                                    }

                                    pathologyListDAOs.add(pathologyListDAO);
                                }
                                // True only for a first page fetched before any load-more has run,
                                // since end stays above 10 afterwards; the text watcher has
                                // already set the adapter on its own path.
                                if(index==0 && end==10){
                                    pathologyRv.setAdapter(pathologyListAdapter);
                                }
                                pathologyListAdapter.notifyDataSetChanged();
                                pathologyListAdapter.setLoaded();
                            }else{
                                // Reached when the offset has no rows, including a search with no
                                // match at offset 0; any loading row was removed above.
                                pathologyListAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                                Toast toast = Toast.makeText(getApplicationContext(), "More Data Not Found", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
                                toast.show();
                            }
                        }catch (JSONException e){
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
                        // A failed first page (index 0) leaves the list and count1 as they are.
                        if(index!=0){
                            pathologyListDAOs.remove(pathologyListDAOs.size() - 1);
                            pathologyListAdapter.notifyItemRemoved(pathologyListDAOs.size());
                            count1=count1 - 10;
                        }
                        pathologyListAdapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();

                // Four fields: the backend action, the offset, the city and the search text, which
                // is empty when the box is empty.
                params.put("action","search_pathology");
                params.put("from", String.valueOf(number));
                params.put("cityid", cityId);
                params.put("searchpathology", searchPathoEt.getText().toString());

                System.out.println("blood_para "+params);
                return params;
            }
        };
        // The tag matched by cancelAll in the text watcher.
        postRequest.setTag(SearchPaythalogyActivity.this);
        // Each attempt may take 30 seconds; the retry count and backoff multiplier stay at
        // Volley's defaults.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initialize closes this screen; the item still goes on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
