/*
 * Shows a paged list of medical representatives, fetched by Volley POST requests for the search
 * mode given in the intent extra mr_state. initialize wires the views, reads the city and state
 * ids saved at login, and asks for the first page at offset 0. After that, the adapter's load-more
 * listener adds a null loading row and asks for the next offset in steps of 10. getMrListData
 * turns each JSON array response into MrListDAO rows, removing the loading row first when a later
 * page is pending. moreCityPopup fetches the state's cities into a dialog; picking one empties the
 * list, attaches a fresh adapter and restarts paging at offset 0 for that city.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.MoreCityAdapter;
import com.dalrarix.does.allmypharmacy.adapter.MrListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.MoreCityDAO;
import com.dalrarix.does.allmypharmacy.dao.MrListDAO;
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

/**
 * One click listener serves the home icon, location row, choose-city button and search card, and
 * onClick tells them apart by view id.
 */
public class MrListActivity extends AppCompatActivity implements View.OnClickListener
{
    private Toolbar mToolbar;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private ProgressDialog progressDialog;

    /**
     * Holds the intent extras, kept so getParams can read the id that matches mr_state at each
     * request. It is null when the activity was started without extras.
     */
    private Bundle bundle;

    /**
     * A new adapter replaces this on each city pick, and the listeners read the field each time,
     * so they always use the current one.
     */
    private MrListAdapter mrListAdapter;

    /** Asks for the next page; each adapter of the list, also one made for a new city, gets it. */
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Backing list shared with every adapter made here. A null entry at the end stands for the
     * loading row while a later page is pending.
     */
    private ArrayList<MrListDAO> mrListDAOs;

    private MrListDAO mrListDAO;

    /**
     * Paging state. count is the offset sent as from and moves in steps of 10. index is the list
     * size when a later page was asked for, so a nonzero index means a loading row must be
     * removed. end is index plus 10 and, together with index, marks the first page. Example: with
     * 10 rows shown, a scroll adds the null row, so index is 11, end is 21 and from is 10.
     */
    private int index = 0, end = 10, count = 0;

    private Button chooseCityBtn;

    private CardView searchMrCv;

    private LinearLayout mrLocationLayout;

    private ImageView homeIconIv;

    private TextView mrCityNameTv;

    MoreCityAdapter moreCityAdapter;

    /**
     * mrState picks the request branch in getParams and stays empty without extras. cityId starts
     * as the city saved at login and is replaced by the city picked in the popup. stateId limits
     * the popup's city search.
     */
    private String mrState = "", cityId = "", stateId = "";

    /**
     * Cities of the open popup, rebuilt on each popup. A tapped position indexes straight into
     * this list because the dialog's adapter is built over it.
     */
    private ArrayList<MoreCityDAO> moreCityDAOS;

    MoreCityDAO moreCityDAO;

    /**
     * Set to 1 when a city is picked from the popup.
     */
    private int mrStatus = 0;

    private PublisherAdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mr_list);

        initialize();
    }

    /**
     * Builds mrListAdapter, which the response and error listeners use. The first request is
     * queued before the adapter exists, but its listeners run only once the response is in, after
     * this method has returned.
     */
    public void initialize()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.mrListRv);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        homeIconIv = (ImageView)findViewById(R.id.homeIconIv);
        homeIconIv.setOnClickListener(this);

        mrCityNameTv = (TextView) findViewById(R.id.mrCityNameTv);

        searchMrCv = (CardView) findViewById(R.id.searchMrCv);
        chooseCityBtn = (Button) findViewById(R.id.chooseCityBtn);

        // The header shows the city name saved at login, and cityId below is the matching id, so
        // the first page is for that city.
        mrCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));
        mrLocationLayout = (LinearLayout) findViewById(R.id.mrLocationLayout);

        mrLocationLayout.setOnClickListener(this);
        chooseCityBtn.setOnClickListener(this);
        searchMrCv.setOnClickListener(this);

        cityId = CommonUtility.getGlobalString(this, "login_city_id");
        stateId = CommonUtility.getGlobalString(this, "login_state_id");


        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog

        mAdView = (PublisherAdView) findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        bundle = getIntent().getExtras();
        // Without extras mrState stays empty, and getParams then adds no parameters.
        if (bundle != null)
        {
            mrState = bundle.getString("mr_state");
        }

        mrListDAOs = new ArrayList<>();

        // When offline at start, nothing is asked and no adapter is attached to the RecyclerView
        // yet.
        if (CheckConnection.haveNetworkConnection(getApplicationContext()))
        {
            progressDialog.show();
            getMrListData(count);
        }
        else
            {   Toast.makeText(getApplicationContext(),
                    "Network is not available", Toast.LENGTH_LONG).show();}

        mrListAdapter = new MrListAdapter(recyclerView, mrListDAOs, this);
        mrListAdapter.setOnLoadMoreListener(onLoadMoreListener = new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // null entry shows the loading row
                mrListDAOs.add(null);
                // The null row sits at the last position, which is the position given to
                // notifyItemInserted.
                mrListAdapter.notifyItemInserted(mrListDAOs.size() - 1);

                // The rest runs on a later turn of the main thread, after the loading row is in
                // the list, so index below counts that row.
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // index becomes nonzero here, which later tells the response and error
                        // listeners to remove the loading row. Example: 20 rows plus the null row
                        // give index 21, end 31 and count 20.
                        index = mrListDAOs.size();
                        end = index + 10;
                        count = count + 10;

                        if (CheckConnection.haveNetworkConnection(getApplicationContext()))
                        {
                            getMrListData(count);

                        } else
                        {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            mrListDAOs.remove(mrListDAOs.size() - 1);
                            // After the removal, the size equals the old last position, so that is
                            // the position given to notifyItemRemoved; the response and error
                            // listeners use the same pattern.
                            mrListAdapter.notifyItemRemoved(mrListDAOs.size());
                            count = count - 10;
                            mrListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(),
                                    "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

    }

    /**
     * Queues one POST for the page starting at offset number. The offset is fixed when the call is
     * made, while index, end and the list are read when the response comes back. Each outcome has
     * one path: rows are appended, a toast shows for an empty array, or a network error rolls the
     * offset back.
     */
    public void getMrListData(final int number)
    {
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://backend.example/amp/json_backend.php",
                new Response.Listener<String>()
                {
                    JSONArray jsonArray;
                    JSONObject jsonObject;

                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            // The dialog is closed before parsing, so it also closes when the body
                            // fails to parse.
                            progressDialog.dismiss();
                            System.out.println("MR_RESS :" + response);
                            // The body must be a top-level JSON array. Anything else throws, and
                            // the catch below ends handling of this page.
                            jsonArray = new JSONArray(response);

                            if (index != 0)
                            {
                                // remove the loading row
                                mrListDAOs.remove(mrListDAOs.size() - 1);
                                mrListAdapter.notifyItemRemoved(mrListDAOs.size());
                            }

                            // An empty array adds nothing and only shows a toast.
                            if (jsonArray.length() > 0)
                            {
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    // Each getString throws when its key is absent, and the catch
                                    // then stops the loop. Rows added earlier in the page stay in
                                    // the list, but the adapter is not notified of them.
                                    jsonObject = jsonArray.getJSONObject(i);
                                    mrListDAO = new MrListDAO();

                                    mrListDAO.setMrId(jsonObject.getString("mrid"));
                                    mrListDAO.setMrName(jsonObject.getString("mrname"));
                                    mrListDAO.setMrAddress(jsonObject.getString("mraddress"));
                                    mrListDAO.setMrRemark(jsonObject.getString("remark"));

                                    // A phone value counts as missing when it is empty or the text
                                    // null in any case, since a JSON null read through getString
                                    // comes back as that text. Missing values are stored as empty
                                    // strings, and the three mobile numbers below use the same
                                    // test.
                                    if (!jsonObject.getString("mrphno").equalsIgnoreCase("")
                                            && !jsonObject.getString("mrphno").equalsIgnoreCase("null")
                                            && jsonObject.getString("mrphno") != null)
                                    {
                                        mrListDAO.setMrPhone(jsonObject.getString("mrphno"));
                                    } else
                                        {mrListDAO.setMrPhone("");}

                                    if (!jsonObject.getString("mrmobno").equalsIgnoreCase("")
                                            && !jsonObject.getString("mrmobno").equalsIgnoreCase("null")
                                            && jsonObject.getString("mrmobno") != null)
                                    {
                                        mrListDAO.setMrNumber(jsonObject.getString("mrmobno"));
                                    } else
                                        {mrListDAO.setMrNumber("");}

                                    if (!jsonObject.getString("mrmobno2").equalsIgnoreCase("")
                                            && !jsonObject.getString("mrmobno2").equalsIgnoreCase("null")
                                            && jsonObject.getString("mrmobno2") != null)
                                    {
                                        mrListDAO.setMrNumber2(jsonObject.getString("mrmobno2"));
                                    } else
                                        {mrListDAO.setMrNumber2("");}

                                    if (!jsonObject.getString("mrmobno3").equalsIgnoreCase("")
                                            && !jsonObject.getString("mrmobno3").equalsIgnoreCase("null")
                                            && jsonObject.getString("mrmobno3") != null)
                                    {
                                        mrListDAO.setMrNumber3(jsonObject.getString("mrmobno3"));
                                    } else
                                        {mrListDAO.setMrNumber3("");}

                                    mrListDAO.setCompanyName(jsonObject.getString("companyname"));
                                    mrListDAO.setMrCity(jsonObject.getString("cityname"));
                                    mrListDAO.setMrState(jsonObject.getString("statename"));

                                    mrListDAOs.add(mrListDAO);
                                }

                                // Both values keep their start values only until the first
                                // load-more runs, so this attaches the adapter for the first page
                                // after onCreate. After a city pick, the popup attaches the
                                // adapter itself.
                                if (index == 0 && end == 10)
                                {
                                    recyclerView.setAdapter(mrListAdapter);
                                }

                                // The whole list is redrawn because a page may add any number of
                                // rows. setLoaded follows, as on the error and offline paths.
                                mrListAdapter.notifyDataSetChanged();
                                mrListAdapter.setLoaded();
                            }
                            else
                            {
                                Toast.makeText(MrListActivity.this, "More Data Not Found", Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // On a network error the dialog is closed, and a failed page takes its loading row
                // away and is asked for again at the next scroll.
                progressDialog.dismiss();
                // A nonzero index means a later page was asked for and its loading row is still
                // last. For a failed first page there is no row to remove, and count is still 0.
                if (index != 0)
                {
                    mrListDAOs.remove(mrListDAOs.size() - 1);
                    mrListAdapter.notifyItemRemoved(mrListDAOs.size());
                    count = count - 10;
                }
                mrListAdapter.setLoaded();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // The POST body depends on mrState. Every known mode sends cityId and number as
                // from, while an unknown or empty mode sends no parameters. Each mode reads its
                // own id extra from bundle at send time.
                Map<String, String> params = new HashMap<String, String>();

                if (mrState.equals("category"))
                {
                    params.put("action", "allmr");
                    params.put("medcategoryid", bundle.getString("category_id"));
                    params.put("cityid", cityId);
                    params.put("from", String.valueOf(number));
                }
               // Medicine
                else if (mrState.equals("medicine"))
                {
                    params.put("action", "cmpmedicine");
                    params.put("type", "mr");
                    params.put("medicineid", bundle.getString("medicine_id"));
                    params.put("companyid", bundle.getString("compny_id"));
                    params.put("cityid", cityId);
                    params.put("from", String.valueOf(number));
                }
                // Company
                else if (mrState.equals("company"))
                {
                    params.put("action", "cmpmedicine");
                    params.put("companyid", bundle.getString("company_id"));
                    params.put("from", String.valueOf(number));
                    params.put("cityid", cityId);
                    params.put("type", "mr");
                }
                // Stockist
                else if (mrState.equals("stockist"))
                {
                    params.put("action", "stkdivision");
                    params.put("stockistid", bundle.getString("stc_id"));
                    params.put("cityid", cityId);
                    params.put("from", String.valueOf(number));
                    params.put("type", "mr");
                }
                // Division
                else if (mrState.equals("division"))
                {
                    params.put("action", "div_medicine");
                    params.put("type", "mr");
                    params.put("from", String.valueOf(number));
                    params.put("cityid", cityId);
                    params.put("divisionid", bundle.getString("div_id"));
                }
                // Primary use
                else if (mrState.equals("uses"))
                {
                    params.put("action", "primaryusedetail");
                    params.put("primaryuse", bundle.getString("uses_name"));
                    params.put("cityid", cityId);
                    params.put("from", String.valueOf(number));
                    params.put("type", "mr");
                }
                return params;
            }

        };
        // The request goes through the shared queue from VolleyHelper, and the listeners above run
        // when it completes.
        VolleyHelper.getInstance(MrListActivity.this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow, enabled in initialize, closes this screen.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        Intent city_intent;
        // Three branches start another activity with a plain intent; chooseCityBtn opens the city
        // popup in place instead.
        switch (v.getId())
        {
            case R.id.homeIconIv:
            Intent home_intent = new Intent(this,HomeActivity.class);
            startActivity(home_intent);
            break;

            case R.id.mrLocationLayout:
                city_intent = new Intent(this, CityActivity.class);
                startActivity(city_intent);
                break;
            case R.id.chooseCityBtn:
                moreCityPopup();
                break;
            case R.id.searchMrCv:
                Intent search_intent = new Intent(this,SearchMrActivity.class);
                startActivity(search_intent);
                break;
        }
    }

    /**
     * Opens a dialog listing the cities of the logged-in state that match the current search mode.
     * The dialog is shown at once and filled when the POST response arrives. Picking a city
     * restarts the MR list for that city, and the cancel icon only closes the dialog.
     */
    public void moreCityPopup()
    {
        LayoutInflater liInflater= LayoutInflater.from(this);
        View promptsView = liInflater.inflate(R.layout.more_city_popup, null);
        RelativeLayout layout = (RelativeLayout) promptsView.findViewById(R.id.moreLayout);

        ImageView cancelIv = (ImageView) promptsView.findViewById(R.id.cancelIv);
        final ListView moreCityLv = (ListView) promptsView.findViewById(R.id.moreCityLv);
        // Each popup starts with a new empty city list, so cities from an earlier popup never mix
        // in.
        moreCityDAOS = new ArrayList<>();


        // Creating the builder and add the View to it
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        // Create the AlertDialog object
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // A touch outside the dialog does not close it.
        alertDialog.setCanceledOnTouchOutside(false);

        moreCityLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tapped position indexes into moreCityDAOS, the list the dialog's adapter was
                // built over.
                MoreCityDAO moreCityDAO1 = moreCityDAOS.get(position);

                // Emptying the list and setting index and count to 0 makes the next response act
                // as a first page: there is no loading row to remove and the offset is 0.
                mrListDAOs.clear();
                mrStatus = 1;
                index = 0;
                count = 0;
                // The picked id is trimmed and replaces cityId, which every later page request
                // sends.
                cityId = moreCityDAO1.getCityId().trim();

                // The RecyclerView gets a fresh adapter over the same, now empty, list, with the
                // same load-more listener. The old adapter's scroll listener is dropped, so only
                // the new one asks for pages.
                recyclerView.clearOnScrollListeners();
                mrListAdapter = new MrListAdapter(recyclerView, mrListDAOs, MrListActivity.this);
                mrListAdapter.setOnLoadMoreListener(onLoadMoreListener);
                recyclerView.setAdapter(mrListAdapter);
                progressDialog.show();

                getMrListData(count);

                // The dialog closes right away, and the list fills when the new first page
                // arrives.
                alertDialog.dismiss();
            }
        });

        // The same non-cancelable progress dialog covers the city request, and both of its
        // listeners close it.
        progressDialog.show();
        // Request data from Web Service
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                new Response.Listener<String>()
                {
                    JSONObject jsonObject;

                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            progressDialog.dismiss();
                            System.out.println("Mr_CITY_RESS :" + response);

                            jsonObject = new JSONObject(response);

                            // Unlike the MR list, this body is an object whose data array holds
                            // the cities. A missing key throws, and the catch leaves the dialog
                            // open and empty.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                moreCityDAO = new MoreCityDAO();

                                moreCityDAO.setCityId(jsonObject1.getString("cityid"));
                                moreCityDAO.setCityName(jsonObject1.getString("cityname"));

                                moreCityDAOS.add(moreCityDAO);

                            }

                            // With no cities there is nothing to pick, so the dialog is closed and
                            // a toast is shown.
                            if (jsonArray.length() > 0)
                            {
                                moreCityAdapter = new MoreCityAdapter(MrListActivity.this, moreCityDAOS);
                                moreCityLv.setAdapter(moreCityAdapter);

                            }
                            else
                            {
                                alertDialog.dismiss();
                                Toast.makeText(MrListActivity.this, "City Not Found", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.dismiss();
            }
        })
        {

            @Override
            protected Map<String, String> getParams()
            {

                Map<String, String> params = new HashMap<String, String>();
                // mr_state is read from bundle again here, not from mrState. Each mode sends its
                // own type and id along with stateId. The uses mode has no branch here, so its
                // request sends an empty map.
                if (bundle.getString("mr_state").equals("category"))
                {
                    params.put("action", "mrcitysearch");
                    params.put("type", "mr");
                    params.put("stateid", stateId);
                    params.put("id", bundle.getString("category_id"));

                }
                else if (bundle.getString("mr_state").equals("medicine"))
                {
                    params.put("action", "mrcitysearch");
                    params.put("type", "medicine");
                    params.put("stateid", stateId);
                    params.put("id", bundle.getString("medicine_id"));
                }
                else if (bundle.getString("mr_state").equals("company"))
                {
                    params.put("action", "mrcitysearch");
                    params.put("type", "company");
                    params.put("stateid", stateId);
                    params.put("id", bundle.getString("company_id"));
                }
                else if (bundle.getString("mr_state").equals("stockist"))
                {
                    params.put("action", "mrcitysearch");
                    params.put("type", "stockist");
                    params.put("stateid", stateId);
                    params.put("id", bundle.getString("stc_id"));
                }
                else if (bundle.getString("mr_state").equals("division"))
                {
                    params.put("action", "mrcitysearch");
                    params.put("type", "division");
                    params.put("stateid", stateId);
                    params.put("id", bundle.getString("div_id"));
                }

                System.out.println("mr_city_sarch " + params.toString());

                return params;
            }
        };
        VolleyHelper.getInstance(MrListActivity.this).addToRequestQueue(postRequest);

        cancelIv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });
        // The dialog shows before the city response arrives, with an empty list until then.
        alertDialog.show();

    }

    @Override
    public void onPause() {
        // The ad view is paused before super.onPause, resumed after super.onResume and destroyed
        // before super.onDestroy. Each call is skipped when findViewById found no ad view.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
