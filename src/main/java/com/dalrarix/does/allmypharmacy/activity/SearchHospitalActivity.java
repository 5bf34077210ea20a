/*
 * Shows a paged, searchable list of hospitals for the city id saved under "login_city_id", loaded
 * as JSON by Volley POST. Each text change that starts a search cancels this activity's requests,
 * clears the list and calls getHospitalListData for offset 0. When the adapter reports the end of
 * the list through onLoadMore, a null loading row is appended, the offset grows by 10 and the next
 * page is requested. count1 and index are shared by that handler and the two response listeners,
 * which use them to drop the loading row and to undo the offset of a failed page.
 */
package com.dalrarix.does.allmypharmacy.activity;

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
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.HospitalListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.HospitalListDAO;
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
 * Searches the hospitals of the saved city by part of a name or speciality: a request when the text has
 * more than 2 characters (or is cleared), ten rows a page, more on scrolling.
 */
public class SearchHospitalActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private EditText searchHospitalEt;
    private RecyclerView hospitalRv;
    private LinearLayoutManager layoutManager;
    private ArrayList<HospitalListDAO> hospitalListDAOs;
    private HospitalListAdapter hospitalListAdapter;
    /**
     * count1 is the "from" offset of the last page asked for. index is 0 after a new search, and
     * each scrolled page sets it to the list size including the loading row, so a nonzero value
     * means the row is last.
     */
    private int count1 = 0, index = 0;
    /**
     * Read once in initialize and sent unchanged with every request.
     */
    private String cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_hospital);
        initialize();
    }

    /**
     * The adapter wraps the list object created here, and the listeners below clear and fill that
     * same list in place, so it must not be replaced.
     */
    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchHospitalEt = (EditText) findViewById(R.id.searchHospitalEt);
        searchHospitalEt.requestFocus();
        hospitalRv = (RecyclerView) findViewById(R.id.hospitalRv);
        layoutManager = new LinearLayoutManager(this);
        hospitalRv.setLayoutManager(layoutManager);
        hospitalListDAOs = new ArrayList<>();
        cityId = CommonUtility.getGlobalString(this, "login_city_id");

        hospitalListAdapter = new HospitalListAdapter(hospitalRv, hospitalListDAOs, this);
        hospitalListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry is the loading row. Both listeners and the offline branch remove
                // size() - 1, so it has to be the last element.
                hospitalListDAOs.add(null);
                hospitalListAdapter.notifyItemInserted(hospitalListDAOs.size() - 1);
                // The page request is posted to run on the main thread after this callback
                // returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: 10 rows plus the loading row give index 11 and count1 10, so
                        // the request asks for from=10.
                        index = hospitalListDAOs.size();
                        count1 = count1 + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getHospitalListData(count1);
                        } else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            hospitalListDAOs.remove(hospitalListDAOs.size() - 1);
                            // Once the row is removed, size() is the position it had.
                            hospitalListAdapter.notifyItemRemoved(hospitalListDAOs.size());
                            count1 = count1 - 10;
                            hospitalListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        searchHospitalEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box or three or more characters starts a new search. One or two
                // characters leave the shown results alone. An empty box sends an empty search
                // text from offset 0.
                if (s.length() > 2 || s.length() == 0) {
                    // Requests carry this activity as their tag, so this cancels pages still
                    // queued for the previous text before the list is cleared.
                    VolleyHelper.getInstance(SearchHospitalActivity.this).cancelAll(SearchHospitalActivity.this);
                    hospitalListDAOs.clear();
                    index = 0;
                    count1 = 0;
                    // Re-setting the adapter makes the RecyclerView rebind to the emptied list.
                    hospitalRv.setAdapter(hospitalListAdapter);
                    getHospitalListData(count1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void getHospitalListData(final int number) {
        // The text is captured once: it goes into the body and is compared with the box when the
        // reply arrives.
        final String searchText = searchHospitalEt.getText().toString();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // a reply to an earlier text: the list was cleared for the newer one
                        if (!searchText.equals(searchHospitalEt.getText().toString())) {
                            return;
                        }
                        try {
                            // A scrolled page still has its loading row last; it is removed before
                            // the new rows are added.
                            if (index != 0) {
                                hospitalListDAOs.remove(hospitalListDAOs.size() - 1);
                                hospitalListAdapter.notifyItemRemoved(hospitalListDAOs.size());
                            }
                            // Text that is not a JSON array, or a row missing one of the keys
                            // below, ends in the catch, which only prints the trace.
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    HospitalListDAO hospitalListDAO = new HospitalListDAO();
                                    hospitalListDAO.setHospitalId(jsonObject.getString("hospitalid"));
                                    hospitalListDAO.setHospitalName(jsonObject.getString("hospitalname"));
                                    hospitalListDAO.setContactPerson(jsonObject.getString("contactperson"));
                                    hospitalListDAO.setOtherOne(jsonObject.getString("other1"));
                                    hospitalListDAO.setOtherTwo(jsonObject.getString("other2"));
                                    // The four phone fields go through number(), so a JSON null
                                    // becomes "".
                                    hospitalListDAO.setContactNumber(number(jsonObject.getString("phoneno")));
                                    hospitalListDAO.setMobNo(number(jsonObject.getString("mobno")));
                                    hospitalListDAO.setMobNo2(number(jsonObject.getString("mobno2")));
                                    hospitalListDAO.setMobNo3(number(jsonObject.getString("mobno3")));
                                    hospitalListDAO.setAddress(jsonObject.getString("address"));
                                    hospitalListDAO.setRating(jsonObject.getString("rating"));
                                    // The coordinates are stored as getString returns them; a JSON
                                    // null comes back as the text "null".
                                    hospitalListDAO.setLatitute(jsonObject.getString("lat"));
                                    hospitalListDAO.setLongitute(jsonObject.getString("lng"));
                                    hospitalListDAOs.add(hospitalListDAO);
                                }
                                hospitalListAdapter.notifyDataSetChanged();
                                hospitalListAdapter.setLoaded();
                            } else {
                                // An empty array skips setLoaded(). The toast also shows when a
                                // new search has no hits.
                                hospitalListAdapter.notifyDataSetChanged();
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
                        // A failed page takes its loading row away and is asked for again at the
                        // next scroll.
                        if (index != 0) {
                            hospitalListDAOs.remove(hospitalListDAOs.size() - 1);
                            hospitalListAdapter.notifyItemRemoved(hospitalListDAOs.size());
                            // Example: a failed request for from=30 brings count1 back to 20, and
                            // the next scroll asks for 30 again. At index 0 the offset stays 0.
                            count1 = count1 - 10;
                        }
                        hospitalListAdapter.setLoaded();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "search_hospital");
                // The offset is 0 for a new search and 10 more per scrolled page.
                params.put("from", String.valueOf(number));
                params.put("cityid", cityId);
                params.put("searchhospital", searchText);
                return params;
            }
        };
        postRequest.setTag(SearchHospitalActivity.this);
        // This sets a 30-second timeout with Volley's default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    /** A phone field as the lists keep it: "" for an empty value or JSON null. */
    private static String number(String value) {
        // The check ignores case, so "NULL" is also blanked.
        return value.equalsIgnoreCase("null") ? "" : value;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in initialize. The event is still handed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
