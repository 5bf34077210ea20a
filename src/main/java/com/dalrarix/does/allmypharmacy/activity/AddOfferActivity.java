/*
 * Screen that collects an offer (offer name, product, MRP, offer price, pack, quantity, expiry
 * date, state and city) and posts it to a JSON backend, either as a new offer or as an update to
 * an existing one. initialize builds the views, fills the form from the launching intent's extras
 * when they say "edit_offer", and then requests the state list. Loading states fills the state
 * spinner, and each state selection clears and reloads the cities for that state. The fields
 * stateId and cityId are written by the spinner listeners and read by the city request and the
 * submit requests. On submit, field checks run in order, then AddDataTask or EditDataTask queues a
 * Volley POST whose reply dismisses the progress dialog and, on a "Success" status, opens the home
 * screen.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.CitySpinnerAdapter;
import com.dalrarix.does.allmypharmacy.adapter.StateSpinnerAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.CitySpinnerDAO;
import com.dalrarix.does.allmypharmacy.dao.StateSpinnerDAO;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOfferActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar mToolbar;
    private ImageView homeIconIv,calendarIv;
    private Button submitButton;
    private LinearLayout offerLocationLayout;
    /**
     * Form inputs whose text is sent to the backend exactly as typed, with no trimming or number
     * parsing.
     */
    private EditText offerEt,productEt,mrpEt,offerPriceEt,packEt,qntEt;
    private TextView offerCityNameTv,dateTv;
    private Spinner stateSpinner,citySpinner;
    private StateSpinnerAdapter stateSpinnerAdapter;
    private CitySpinnerAdapter citySpinnerAdapter;
    private StateSpinnerDAO stateSpinnerDAO;
    private CitySpinnerDAO citySpinnerDAO;
    /**
     * Backing lists shared with the spinner adapters; a spinner position is used directly as an
     * index into these lists by the selection listeners.
     */
    private ArrayList<StateSpinnerDAO> stateSpinnerDAOs;
    private ArrayList<CitySpinnerDAO> citySpinnerDAOs;
    private ProgressDialog progressDialog;
    /**
     * Formats the picked expiry date as "yyyy-MM-dd", the same text that is later sent as
     * "expdate".
     */
    private SimpleDateFormat sdf;
    private DatePickerDialog fromDatePickerDialog;
    /**
     * stateId and cityId start from the edit extras and are then overwritten by spinner
     * selections; offerId is only set in edit mode and is sent only by EditDataTask.
     */
    private String stateId,cityId,offerId;
    /**
     * Intent extras kept for later: the response callbacks and onClick read "come_from" from it
     * again to tell add mode from edit mode.
     */
    private Bundle bundle;

    /**
     * Single endpoint for every request here; each request picks its operation through its
     * "action" parameter.
     */
    private String BASE_URL = "https://pharmacy-api.example/amp/json_backend.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_offer);
        initialize();
    }
    public void initialize(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The title is hidden and the toolbar shows only the up arrow, which onOptionsItemSelected
        // handles by closing the screen.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        homeIconIv.setOnClickListener(this);

        offerLocationLayout = (LinearLayout) findViewById(R.id.offerLocationLayout);
        stateSpinner = (Spinner) findViewById(R.id.regStateSpinner);
        citySpinner = (Spinner) findViewById(R.id.regCitySpinner);
        offerLocationLayout.setOnClickListener(this);

        offerCityNameTv = (TextView) findViewById(R.id.offerCityNameTv);
        // Shows the city name stored globally under "login_city".
        offerCityNameTv.setText(CommonUtility.getGlobalString(this,"login_city"));

        dateTv = (TextView) findViewById(R.id.dateTv);
        calendarIv = (ImageView) findViewById(R.id.calendarIv);
        calendarIv.setOnClickListener(this);

        offerEt = (EditText) findViewById(R.id.offerEt);
        productEt = (EditText) findViewById(R.id.productEt);
        mrpEt = (EditText) findViewById(R.id.mrpEt);
        packEt = (EditText) findViewById(R.id.packEt);
        qntEt = (EditText) findViewById(R.id.qntEt);
        offerPriceEt = (EditText) findViewById(R.id.offerPriceEt);

        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it; only the response and error listeners of
        // the submit requests close it.
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");

        // The lists are created before any request is queued because the response handlers append
        // to them.
        stateSpinnerDAOs = new ArrayList<StateSpinnerDAO>();
        citySpinnerDAOs = new ArrayList<CitySpinnerDAO>();

        sdf= new SimpleDateFormat("yyyy-MM-dd");
        // Builds the date picker once; calendarIv only reconfigures and shows it.
        setDateTimeField();

        System.out.println("SYSLOGIN_ID "+CommonUtility.getGlobalString(this,"login_user_id"));

        // When editing, prefill the form with the existing offer
        bundle = getIntent().getExtras();
        if (bundle != null){
            // Only "edit_offer" prefills the form; the stored state_id and city_id are later
            // matched against the loaded spinner entries to preselect them.
            if(bundle.getString("come_from").equals("edit_offer")){
                offerId = bundle.getString("offer_id");
                offerEt.setText(bundle.getString("offer_name"));
                productEt.setText(bundle.getString("product_name"));
                mrpEt.setText(bundle.getString("prd_mrp"));
                packEt.setText(bundle.getString("prd_pack"));
                qntEt.setText(bundle.getString("prd_qnt"));
                offerPriceEt.setText(bundle.getString("offer_price"));
                // The stored expiry date is shown as given, so in edit mode the expiry-date check
                // on submit already passes.
                dateTv.setText(bundle.getString("expiry_date"));
                stateId = bundle.getString("state_id");
                cityId = bundle.getString("city_id");
            }
        }

        // Without a connection no state request is made, so both spinners stay empty and no city
        // request is triggered.
        if(CheckConnection.haveNetworkConnection(getApplicationContext())) {
            getStateSpinnerData();
        }else{
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
        // Runs whenever a state becomes selected, including after an adapter is set or
        // setSelection is called from the edit preselection.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reload the city list for the newly selected state
                stateId = stateSpinnerDAOs.get(position).getStateCode();
                // The city response handler appends rather than replaces, so clearing here keeps
                // cities from several states from mixing in one list.
                citySpinnerDAOs.clear();
                getCitySpinnerData();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen position straight into citySpinnerDAOs, which matches the
                // adapter built from that same list.
                cityId = citySpinnerDAOs.get(position).getCityCode();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    /**
     * Posts action=state and expects a JSON array of objects with "stateid" and "statename"; each
     * object becomes one spinner entry in response order.
     */
    public void getStateSpinnerData(){
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    JSONArray jsonArray;
                    @Override
                    public void onResponse(String response) {
                        try {
                            jsonArray = new JSONArray(response);
                            System.out.println("State_spinner :"+response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                stateSpinnerDAO = new StateSpinnerDAO();
                                stateSpinnerDAO.setStateCode(jsonObject.getString("stateid"));
                                stateSpinnerDAO.setStateName(jsonObject.getString("statename"));
                                stateSpinnerDAOs.add(stateSpinnerDAO);
                            }
                            // An empty array leaves the spinner without an adapter, so no state is
                            // selected and no cities are loaded.
                            if (stateSpinnerDAOs.size() > 0) {
                                stateSpinnerAdapter = new StateSpinnerAdapter(AddOfferActivity.this,stateSpinnerDAOs);
                                stateSpinner.setAdapter(stateSpinnerAdapter);
                                // Preselect the offer's state when editing
                                if(bundle.getString("come_from").equals("edit_offer")) {
                                    // Scans every entry, so if several codes match, the last match
                                    // is the one selected; for example a state_id found at index 3
                                    // gives setSelection(3), which fires the state listener and
                                    // loads that state's cities.
                                    for (int j = 0; j < stateSpinnerDAOs.size(); j++) {
                                        if(stateSpinnerDAOs.get(j).getStateCode().equals(bundle.getString("state_id"))){
                                            stateSpinner.setSelection(j);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response is only printed; any entries parsed before the
                            // failure stay in the list.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Request failures are ignored here, with no message and no retry.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "state");
                return params;
            }
        };
        VolleyHelper.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }
    /**
     * Posts action=city with the current stateId and expects a JSON array of objects with "cityid"
     * and "cityname".
     */
    public void getCitySpinnerData(){
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    JSONArray jsonArray;
                    @Override
                    public void onResponse(String response) {
                        try {
                            jsonArray = new JSONArray(response);
                            System.out.println("City_spinner :"+response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                citySpinnerDAO = new CitySpinnerDAO();
                                citySpinnerDAO.setCityCode(jsonObject.getString("cityid"));
                                citySpinnerDAO.setCityName(jsonObject.getString("cityname"));
                                citySpinnerDAOs.add(citySpinnerDAO);
                            }
                            // As with states, an empty city list leaves the previous adapter in
                            // place, although citySpinnerDAOs itself was already cleared.
                            if (citySpinnerDAOs.size() > 0) {
                                citySpinnerAdapter = new CitySpinnerAdapter(AddOfferActivity.this,citySpinnerDAOs);
                                citySpinner.setAdapter(citySpinnerAdapter);
                                // Preselect the offer's city when editing
                                if(bundle.getString("come_from").equals("edit_offer")) {
                                    // Matches each city code against the edit extras' city_id, so
                                    // the offer's stored city is reselected after its state's
                                    // cities arrive.
                                    for (int j = 0; j < citySpinnerDAOs.size(); j++) {
                                        if(citySpinnerDAOs.get(j).getCityCode().equals(bundle.getString("city_id"))){
                                            citySpinner.setSelection(j);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("action", "city");
                // stateId is read when Volley builds the request body, so it reflects the
                // selection at that moment.
                params.put("stateid", stateId);
                return params;
            }
        };
        VolleyHelper.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }
    /**
     * Creates the expiry-date dialog, opening on today's year, month and day.
     */
    private void setDateTimeField() {
        Calendar newCalendar = Calendar.getInstance();
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The picker's monthOfYear is zero-based like Calendar.MONTH, so it passes through
                // unchanged; monthOfYear 2, for example, prints as month "03".
                newDate.set(year, monthOfYear, dayOfMonth);
                dateTv.setText(sdf.format(newDate.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // Opens CityActivity; no result is read back here, so the spinners keep their own
            // selection.
            case R.id.offerLocationLayout:
                Intent city_intent = new Intent(AddOfferActivity.this,CityActivity.class);
                startActivity(city_intent);
                break;
            case R.id.calendarIv:
                // The minimum date is reset to the current time on every open, so past days cannot
                // be picked.
                fromDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                fromDatePickerDialog.show();
                break;
            case R.id.submitButton:
                // Fields are checked in this order, and only the first empty one gets focus and an
                // error; the pack field is not checked, so it may be sent empty.
                if(offerEt.getText().toString().length() == 0){
                    offerEt.requestFocus();
                    offerEt.setError("Enter offer first!");
                }else if(productEt.getText().toString().length() == 0){
                    productEt.requestFocus();
                    productEt.setError("Enter product name first!");
                }else if(mrpEt.getText().toString().length() == 0){
                    mrpEt.requestFocus();
                    mrpEt.setError("Enter MRP first!");
                }else if(offerPriceEt.getText().toString().length() == 0){
                    offerPriceEt.requestFocus();
                    offerPriceEt.setError("Enter Offer price first!");
                }else if(qntEt.getText().toString().length() == 0){
                    qntEt.requestFocus();
                    qntEt.setError("Enter quantity first!");
                }else if(dateTv.getText().toString().length() == 0){
                    // The date is a TextView rather than an input, so a toast is shown instead of
                    // a field error.
                    Toast.makeText(AddOfferActivity.this,"Select expiry date first!",Toast.LENGTH_SHORT).show();
                }else {
                    // The mode comes from "come_from": "add_offer" creates and "edit_offer"
                    // updates, and any other value does nothing after validation.
                    if(bundle.getString("come_from").equals("add_offer")) {
                        progressDialog.show();
                        new AddDataTask().execute();
                    }else if(bundle.getString("come_from").equals("edit_offer")){
                        progressDialog.show();
                        new EditDataTask().execute();
                    }
                }
                break;
            case R.id.homeIconIv:
                Intent home_intent = new Intent(AddOfferActivity.this,HomeActivity.class);
                startActivity(home_intent);
                break;
        }
    }
    /**
     * Only queues a Volley request from doInBackground; the network call and the response listener
     * then run through Volley's queue, and Volley delivers the listener callbacks on the main
     * thread.
     */
    public class AddDataTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                    new Response.Listener<String>() {
                        JSONObject jsonObject;
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The dialog is dismissed before parsing, so it closes even when
                                // the reply is not valid JSON or reports failure.
                                progressDialog.dismiss();
                                System.out.println("add_offer_response :"+response);
                                jsonObject = new JSONObject(response);
                                // The status is compared case-insensitively; any other value, or a
                                // missing "status" key raising JSONException, leaves the user on
                                // this screen.
                                if(jsonObject.getString("status").equalsIgnoreCase("Success")){
                                    Toast.makeText(AddOfferActivity.this,"Offer data saved",Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(AddOfferActivity.this,HomeActivity.class);
                                    startActivity(intent);
                                }else{
                                    Toast.makeText(AddOfferActivity.this,"Some thing went wrong\nPlease try again",Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a request error the dialog closes without any message.
                            progressDialog.dismiss();
                        }
                    }) {
                @Override
                protected Map<String,String> getParams(){
                    // The body carries the logged-in user id, every form field's current text, and
                    // the codes from the last state and city selections.
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("action", "addoffer");
                    params.put("sysloginid", CommonUtility.getGlobalString(AddOfferActivity.this,"login_user_id"));
                    params.put("offername", offerEt.getText().toString());
                    params.put("productname", productEt.getText().toString());
                    params.put("price", mrpEt.getText().toString());
                    params.put("offerprice", offerPriceEt.getText().toString());
                    params.put("expdate", dateTv.getText().toString());
                    params.put("cityid", cityId);
                    params.put("stateid", stateId);
                    params.put("pack", packEt.getText().toString());
                    params.put("quantity", qntEt.getText().toString());
                    System.out.println("offer_para " +params.toString());
                    return params;
                }
            };
            VolleyHelper.getInstance(AddOfferActivity.this).addToRequestQueue(postRequest);
            // Returns at once after queueing, so onPostExecute cannot see the server's reply.
            return null;
        }
    }
    /**
     * Mirrors AddDataTask, but sends action=editoffer plus the offer id from the edit extras and
     * reports "updated" on success.
     */
    public class EditDataTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                    new Response.Listener<String>() {
                        JSONObject jsonObject;
                        @Override
                        public void onResponse(String response) {
                            try {
                                progressDialog.dismiss();
                                System.out.println("edit_offer_response :"+response);
                                jsonObject = new JSONObject(response);
                                if(jsonObject.getString("status").equalsIgnoreCase("Success")){
                                    Toast.makeText(AddOfferActivity.this,"Offer data updated",Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(AddOfferActivity.this,HomeActivity.class);
                                    startActivity(intent);
                                }else{
                                    Toast.makeText(AddOfferActivity.this,"Some thing went wrong\nPlease try again",Toast.LENGTH_LONG).show();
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
                        }
                    }) {
                @Override
                protected Map<String,String> getParams(){
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("action", "editoffer");
                    params.put("sysloginid", CommonUtility.getGlobalString(AddOfferActivity.this,"login_user_id"));
                    params.put("offername", offerEt.getText().toString());
                    params.put("productname", productEt.getText().toString());
                    params.put("price", mrpEt.getText().toString());
                    params.put("offerprice", offerPriceEt.getText().toString());
                    params.put("expdate", dateTv.getText().toString());
                    params.put("cityid", cityId);
                    params.put("stateid", stateId);
                    params.put("pack", packEt.getText().toString());
                    params.put("quantity", qntEt.getText().toString());
                    // Identifies which stored offer the backend should replace; it is set only
                    // when the screen was opened with "edit_offer".
                    params.put("offerid", offerId);
                    System.out.println("edit_offer_para " +params.toString());
                    return params;
                }
            };
            VolleyHelper.getInstance(AddOfferActivity.this).addToRequestQueue(postRequest);
            // As in AddDataTask, the work continues inside Volley after this returns.
            return null;
        }
    }
}
