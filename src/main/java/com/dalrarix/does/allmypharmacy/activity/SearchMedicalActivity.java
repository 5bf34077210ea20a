/*
 * Searches medical stores in the user's saved city and shows them in a paged RecyclerView. Typing
 * drives it: at more than two characters, or when the field is emptied, pending requests are
 * cancelled, the list and offsets are reset and the first page is posted to the backend. Scrolling
 * to the end makes the adapter call the load-more listener, which appends a null loading row,
 * moves the offset on by 10 and asks for the next page. The response and error handlers share
 * index, count1 and the list with those callers: they take the loading row off when index is
 * non-zero, append parsed rows and call setLoaded.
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
import com.dalrarix.does.allmypharmacy.adapter.MedicalListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.MedicalListDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMedicalActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar mToolbar;
    private EditText searchMedicalEt;
    private ImageView searchMedicalIv;
    private RecyclerView medicalRv;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list shared with the adapter; besides parsed rows it may hold one trailing null
     * while a further page is loading.
     */
    private ArrayList<MedicalListDAO>medicalListDAOs;
    /**
     * Scratch reference, replaced by a new object for each parsed row before it is appended.
     */
    private MedicalListDAO medicalListDAO;
    private MedicalListAdapter medicalListAdapter;
    private ProgressDialog progressDialog;
    /**
     * count1 is the offset sent as "from"; index is the list size when the latest load-more began,
     * and non-zero means a loading row sits at the end; end is index plus 10. Example: after a
     * first page of 10 rows, a scroll adds the null row (size 11), so index=11, end=21 and
     * count1=10.
     */
    private int count1 = 0, index = 0, end = 10;
    /**
     * City id read from stored app settings under "login_city_id" and sent with every search.
     */
    private String cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_medical);
        initialize();
    }

    public void initialize(){
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchMedicalEt = findViewById(R.id.searchMedicalEt);
        searchMedicalEt.requestFocus();
        searchMedicalIv = findViewById(R.id.searchMedicalIv);
        searchMedicalIv.setOnClickListener(this);
        medicalRv = findViewById(R.id.medicalRv);
        layoutManager = new LinearLayoutManager(this);
        medicalRv.setLayoutManager(layoutManager);
        medicalListDAOs = new ArrayList<>();
        cityId = CommonUtility.getGlobalString(SearchMedicalActivity.this, "login_city_id");
        progressDialog = new ProgressDialog(SearchMedicalActivity.this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        // The adapter is given the RecyclerView and this same list, so each change to
        // medicalListDAOs here is followed by a notify call to keep the view in step.
        medicalListAdapter = new MedicalListAdapter(medicalRv, medicalListDAOs, this);
        medicalListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // placeholder item while the next page loads
                medicalListDAOs.add(null);
                // Position size-1 is the null row just added at the end.
                medicalListAdapter.notifyItemInserted(medicalListDAOs.size()-1);
                Handler handler = new Handler();
                // The offset update and request run as a later message on this thread's looper,
                // after the insert notification has been handled.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // index counts the loading row, so it stays non-zero until the next reset;
                        // the response handlers use that to know a row must be taken off.
                        index = medicalListDAOs.size();
                        end = index + 10;
                        // Next offset: pages are requested in steps of 10, so the second page asks
                        // from=10 and the third from=20.
                        count1 = count1 + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())){
                            getMedicalListData(count1);
                        } else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            medicalListDAOs.remove(medicalListDAOs.size() - 1);
                            // After removal the old last position equals the new size, which is
                            // why size() is passed as the removed position.
                            medicalListAdapter.notifyItemRemoved(medicalListDAOs.size());
                            count1 = count1 - 10;
                            medicalListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        searchMedicalEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches run only from three characters up; one or two characters leave the
                // current list and requests untouched.
                if(s.length() > 2) {
                    // Answers still due for earlier text are dropped, not appended.
                    VolleyHelper.getInstance(SearchMedicalActivity.this).cancelAll(SearchMedicalActivity.this);
                    medicalListDAOs.clear();
                    index = 0;
                    count1 = 0;
                    // Reattaching the adapter makes the RecyclerView rebind from the cleared list
                    // before the first page arrives.
                    medicalRv.setAdapter(medicalListAdapter);
                    getMedicalListData(count1);
                } else if (s.length() == 0){
                    VolleyHelper.getInstance(SearchMedicalActivity.this).cancelAll(SearchMedicalActivity.this);
                    medicalListDAOs.clear();
                    index = 0;
                    count1 = 0;
                    medicalRv.setAdapter(medicalListAdapter);
                    getMedicalListData(count1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    public void getMedicalListData(final int number) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                new Response.Listener<String>()
                {
                    JSONArray jsonArray;

                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            // A non-zero index means this answer is for a load-more page, so the
                            // trailing null row is removed before rows are appended; a first page
                            // has no such row.
                            if (index != 0) {
                                medicalListDAOs.remove(medicalListDAOs.size() - 1);
                                medicalListAdapter.notifyItemRemoved(medicalListDAOs.size());
                            }

                            System.out.println("SEAR_MEDICAL_RESSSS "+response);

                            // The body is read as a bare JSON array; anything else ends in the
                            // catch with only a stack trace, after the dialog and loading row have
                            // already been dealt with.
                            jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    medicalListDAO = new MedicalListDAO();

                                    medicalListDAO.setMedicalid(jsonObject.getString("medicalid"));
                                    medicalListDAO.setMedicalName(jsonObject.getString("medicalname"));
                                    medicalListDAO.setContactPerson(jsonObject.getString("contactperson"));
                                    medicalListDAO.setMedicalAddress(jsonObject.getString("address"));
                                    // Phone numbers that are blank or the literal text "null" are
                                    // stored as empty strings; the same rule is used for the three
                                    // mobile numbers below.
                                    if(!jsonObject.getString("phoneno").equalsIgnoreCase("") && !jsonObject.getString("phoneno").equalsIgnoreCase("null") && jsonObject.getString("phoneno")!= null) {
                                        medicalListDAO.setNumber(jsonObject.getString("phoneno"));
                                    } else {
                                        medicalListDAO.setNumber("");
                                    }
                                    if(!jsonObject.getString("mobno").equalsIgnoreCase("") && !jsonObject.getString("mobno").equalsIgnoreCase("null") && jsonObject.getString("mobno")!= null) {
                                        medicalListDAO.setMobile(jsonObject.getString("mobno"));
                                    } else {
                                        medicalListDAO.setMobile("");
                                    }
                                    if(!jsonObject.getString("mobno2").equalsIgnoreCase("") && !jsonObject.getString("mobno2").equalsIgnoreCase("null") && jsonObject.getString("mobno2")!= null) {
                                        medicalListDAO.setMobile2(jsonObject.getString("mobno2"));
                                    } else {
                                        medicalListDAO.setMobile2("");
                                    }
                                    if(!jsonObject.getString("mobno3").equalsIgnoreCase("") && !jsonObject.getString("mobno3").equalsIgnoreCase("null") && jsonObject.getString("mobno3")!= null) {
                                        medicalListDAO.setMobile3(jsonObject.getString("mobno3"));
                                    } else {
                                        medicalListDAO.setMobile3("");
                                    }
                                    medicalListDAO.setRating(jsonObject.getString("rating"));
                                    // Coordinates are blanked only when both lat and lng are the
                                    // literal "null"; if just one is, both raw strings are kept.
                                    if(jsonObject.getString("lat").equals("null") && jsonObject.getString("lng").equals("null")) {
                                        medicalListDAO.setLatitute("");
                                        medicalListDAO.setLongitute("");
                                    } else {
                                        medicalListDAO.setLatitute(jsonObject.getString("lat"));
                                        medicalListDAO.setLongitute(jsonObject.getString("lng"));
                                    }
                                    medicalListDAOs.add(medicalListDAO);
                                }
                                // Reattaches the adapter only while index and end hold their start
                                // values; later pages rely on notifyDataSetChanged.
                                if (index == 0 && end == 10){
                                    medicalRv.setAdapter(medicalListAdapter);
                                }
                                medicalListAdapter.notifyDataSetChanged();
                                // setLoaded lets the adapter fire load-more again on the next
                                // scroll to the end.
                                medicalListAdapter.setLoaded();
                            } else {
                                // An empty array means no rows at this offset; setLoaded is not
                                // called on this path and count1 keeps its advanced value.
                                medicalListAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                                Toast toast = Toast.makeText(getApplicationContext(), "More Data Not Found", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 300);
                                toast.show();
                            }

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
                        // Only load-more pages have a loading row and an advanced count1 to undo;
                        // a failed first page leaves the offset at 0.
                        if (index != 0) {
                            medicalListDAOs.remove(medicalListDAOs.size() - 1);
                            medicalListAdapter.notifyItemRemoved(medicalListDAOs.size());
                            count1 = count1 - 10;
                        }
                        // Called on every failure so a later scroll can try again.
                        medicalListAdapter.setLoaded();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action","search_medical");
                // "from" is the row offset worked out by the caller, 0 for a new search.
                params.put("from", String.valueOf(number));
                params.put("cityid", cityId);
                // The text is read when Volley builds the request body, so a load-more page uses
                // whatever the field holds at that moment.
                params.put("searchmedical", searchMedicalEt.getText().toString());
                System.out.println("search_medi_para "+params);
                return params;
            }
        };
        // The activity itself is the tag, which is what cancelAll in the text watcher matches to
        // drop older searches.
        postRequest.setTag(SearchMedicalActivity.this);
        int socketTimeout = 30000;// 30 seconds
        // 30-second socket timeout with Volley's default retry count and backoff multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the event is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
