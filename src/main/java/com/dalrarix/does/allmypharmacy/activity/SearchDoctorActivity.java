/*
 * Shows a paged, searchable list of doctors for the city id saved under "login_city_id", fetched
 * as JSON by Volley POST. Each text change that starts a search cancels this activity's pending
 * requests, empties the list and calls getDoctorListData for offset 0. Scrolling to the end makes
 * the adapter call onLoadMore, which appends a null loading row, raises the offset by 10 and asks
 * for the next page. The fields count1 and index are shared by that scroll handler and both
 * response listeners, which use them to remove the loading row and to roll the offset back after a
 * failed page.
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
import com.dalrarix.does.allmypharmacy.adapter.DoctorListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.DoctorListDAO;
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
 * Searches the doctors of the saved city by part of a name or speciality: a request when the text has
 * more than 2 characters (or is cleared), ten rows a page, more on scrolling.
 */
public class SearchDoctorActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private EditText searchDoctorEt;
    private RecyclerView doctorRv;
    private LinearLayoutManager layoutManager;
    private ArrayList<DoctorListDAO> doctorListDAOs;
    private DoctorListAdapter doctorListAdapter;
    /**
     * count1 is the row offset sent as "from". index is 0 after a new search, and each scrolled
     * page sets it to the list size with the loading row included, so a nonzero index tells the
     * listeners that a loading row sits last.
     */
    private int count1 = 0, index = 0;
    /**
     * Read once here; every request of this screen sends this same value.
     */
    private String cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_doctor);
        initialize();
    }

    /**
     * The adapter is built on the list while it is still empty, and the listeners below add to it
     * and clear it in place, so this one list object has to be kept for the life of the screen.
     */
    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchDoctorEt = (EditText) findViewById(R.id.searchDoctorEt);
        searchDoctorEt.requestFocus();
        doctorRv = (RecyclerView) findViewById(R.id.doctorRv);
        layoutManager = new LinearLayoutManager(this);
        doctorRv.setLayoutManager(layoutManager);
        doctorListDAOs = new ArrayList<>();
        cityId = CommonUtility.getGlobalString(this, "login_city_id");

        doctorListAdapter = new DoctorListAdapter(doctorRv, doctorListDAOs, this);
        doctorListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry is the loading row. It must be the last element, because the
                // offline branch and both listeners remove index size() - 1.
                doctorListDAOs.add(null);
                doctorListAdapter.notifyItemInserted(doctorListDAOs.size() - 1);
                // The page is requested from a posted Runnable, which runs on the main thread
                // after this callback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a first page of 10 rows plus the loading row gives index 11 and
                        // count1 10, so the request asks for from=10.
                        index = doctorListDAOs.size();
                        count1 = count1 + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getDoctorListData(count1);
                        } else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            doctorListDAOs.remove(doctorListDAOs.size() - 1);
                            // After the removal, size() equals the position the loading row had,
                            // which is the position the adapter is told about.
                            doctorListAdapter.notifyItemRemoved(doctorListDAOs.size());
                            count1 = count1 - 10;
                            doctorListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        searchDoctorEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only an empty box or three or more characters starts a search. With 1 or 2
                // characters the earlier results stay on screen. Clearing the box sends an empty
                // search text from offset 0.
                if (s.length() > 2 || s.length() == 0) {
                    // Every request here is tagged with this activity, so this drops the pages
                    // still queued for the older text before the list is emptied.
                    VolleyHelper.getInstance(SearchDoctorActivity.this).cancelAll(SearchDoctorActivity.this);
                    doctorListDAOs.clear();
                    index = 0;
                    count1 = 0;
                    // Setting the same adapter again makes the RecyclerView rebind to the list
                    // that was just cleared.
                    doctorRv.setAdapter(doctorListAdapter);
                    getDoctorListData(count1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void getDoctorListData(final int number) {
        // The text is read once and used both in the request body and to recognise replies that
        // arrive after the box has changed.
        final String searchText = searchDoctorEt.getText().toString();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // a reply to an earlier text: the list was cleared for the newer one
                        if (!searchText.equals(searchDoctorEt.getText().toString())) {
                            return;
                        }
                        try {
                            // On a scrolled page the loading row is still last. It is taken out
                            // before the new rows are appended where it stood.
                            if (index != 0) {
                                doctorListDAOs.remove(doctorListDAOs.size() - 1);
                                doctorListAdapter.notifyItemRemoved(doctorListDAOs.size());
                            }
                            // A reply that is not a JSON array, or a row missing any key read
                            // below, ends in the catch, which only prints the trace.
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    DoctorListDAO doctorListDAO = new DoctorListDAO();
                                    doctorListDAO.setDoctorId(jsonObject.getString("doctorid"));
                                    doctorListDAO.setDoctorName(jsonObject.getString("doctorname"));
                                    doctorListDAO.setDegree(jsonObject.getString("degree"));
                                    doctorListDAO.setContactPerson(jsonObject.getString("contactperson"));
                                    doctorListDAO.setSpeciality(jsonObject.getString("doctorspeci"));
                                    // The four phone fields pass through number(), so a JSON null
                                    // is stored as "".
                                    doctorListDAO.setPhoneNum(number(jsonObject.getString("phoneno")));
                                    doctorListDAO.setMobileNum(number(jsonObject.getString("mobno")));
                                    doctorListDAO.setMobileNum2(number(jsonObject.getString("mobno2")));
                                    doctorListDAO.setMobileNum3(number(jsonObject.getString("mobno3")));
                                    doctorListDAO.setAddress(jsonObject.getString("address"));
                                    doctorListDAO.setRating(jsonObject.getString("rating"));
                                    // org.json returns a JSON null as the text "null". The
                                    // coordinates are blanked only when both are null; otherwise
                                    // both are kept as sent.
                                    if (jsonObject.getString("lat").equals("null") && jsonObject.getString("lng").equals("null")) {
                                        doctorListDAO.setLatitute("");
                                        doctorListDAO.setLongitute("");
                                    } else {
                                        doctorListDAO.setLatitute(jsonObject.getString("lat"));
                                        doctorListDAO.setLongitute(jsonObject.getString("lng"));
                                    }
                                    doctorListDAOs.add(doctorListDAO);
                                }
                                doctorListAdapter.notifyDataSetChanged();
                                doctorListAdapter.setLoaded();
                            } else {
                                // An empty array skips setLoaded(). The toast also shows when a
                                // brand-new search finds nothing.
                                doctorListAdapter.notifyDataSetChanged();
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
                            doctorListDAOs.remove(doctorListDAOs.size() - 1);
                            doctorListAdapter.notifyItemRemoved(doctorListDAOs.size());
                            // Example: a failed request for from=20 puts count1 back to 10, and
                            // the next scroll raises it to 20 again. A failed first page (index 0)
                            // leaves count1 untouched.
                            count1 = count1 - 10;
                        }
                        doctorListAdapter.setLoaded();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "search_doctor");
                // The page offset is 0 for a new search and 10 more for each scrolled page.
                params.put("from", String.valueOf(number));
                params.put("cityid", cityId);
                params.put("searchdoctor", searchText);
                return params;
            }
        };
        postRequest.setTag(SearchDoctorActivity.this);
        // This sets a 30-second timeout with Volley's default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    /** A phone field as the lists keep it: "" for an empty value or JSON null. */
    private static String number(String value) {
        // The comparison ignores case, so "NULL" is blanked as well.
        return value.equalsIgnoreCase("null") ? "" : value;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in initialize. The call still goes on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
