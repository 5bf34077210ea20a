/*
 * Shows the signed-in user's own offers in a list and decides whether the floating button may open
 * the screen for adding a new offer. On creation it wires the toolbar and click targets. If a
 * network is found, it starts two POST requests through the shared Volley queue, both carrying the
 * stored login_user_id. One request fills myOfferDAOs and sets the adapter; the other stores the
 * integer returned as offerlimit in myOfferLimit. The button checks that number, the stored end
 * date and other saved strings in a fixed order before opening AddOfferActivity, and any failed
 * check shows contactPersonPopup with a matching message.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.MyOfferAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.MyOfferDAO;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOfferActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout offerLocationLayout;
    private ImageView homeIconIv;
    private TextView offerCityNameTv;
    private FloatingActionButton floatinButton;
    private Toolbar mToolbar;

    private RecyclerView offerListRv;
    private LinearLayoutManager layoutManager;
    private MyOfferAdapter myOfferAdapter;
    private MyOfferDAO myOfferDAO;
    private ProgressDialog progressDialog;
    /**
     * Starts at 0 and is replaced only when the offerlimit reply succeeds, so a button tap before
     * that reply arrives, or after it fails, compares 0 against the saved offer_limit.
     */
    private int myOfferLimit = 0;

    /**
     * Created once in initialize and never cleared; the data listener appends each received entry
     * to it and hands the same list to the adapter.
     */
    private ArrayList<MyOfferDAO> myOfferDAOs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_offer);
        initialize();
    }

    /**
     * Must run after setContentView, because every findViewById here looks up views in the
     * inflated activity_my_offer layout and would return null without it.
     */
    public void initialize() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        offerListRv = (RecyclerView) findViewById(R.id.offerListRv);
        layoutManager = new LinearLayoutManager(this);
        offerListRv.setLayoutManager(layoutManager);

        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        homeIconIv.setOnClickListener(this);
        offerLocationLayout = (LinearLayout) findViewById(R.id.offerLocationLayout);
        offerLocationLayout.setOnClickListener(this);
        floatinButton = (FloatingActionButton) findViewById(R.id.floatinButton);
        floatinButton.setOnClickListener(this);

        offerCityNameTv = (TextView) findViewById(R.id.offerCityNameTv);
        // The city label comes from the saved login_city string and is set only here, during
        // creation.
        offerCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);
        myOfferDAOs = new ArrayList<MyOfferDAO>();

        // Without a network neither request starts, so the list stays empty and myOfferLimit stays
        // 0. The progress dialog is shown before the tasks start because only the data request's
        // callbacks dismiss it; the limit request never touches it.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            new GetMyOfferDataTask().execute();
            new GetMyOfferLimitTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initialize arrives as android.R.id.home. finish returns to the
        // previous screen, whereas the home icon starts HomeActivity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.offerLocationLayout:
                Intent city_intent = new Intent(MyOfferActivity.this, CityActivity.class);
                startActivity(city_intent);
                break;
            case R.id.homeIconIv:
                Intent home_intent = new Intent(MyOfferActivity.this, HomeActivity.class);
                startActivity(home_intent);
                break;


            case R.id.floatinButton:
                // Checks run in order, and the first failure chooses the message. paid_status must
                // equal "Yes" ignoring case. remdays_status, trimmed, must be neither "0" nor
                // empty. offer_permission must be exactly "1". myOfferLimit must be below
                // offer_limit. For example, with offer_limit "5", a received limit of 4 passes and
                // 5 fails, since 5 < 5 is false.
                if (CommonUtility.getGlobalString(MyOfferActivity.this, "paid_status").trim().equalsIgnoreCase("Yes")) {//paid_status
                    if (!CommonUtility.getGlobalString(MyOfferActivity.this, "remdays_status").trim().equals("0") && !CommonUtility.getGlobalString(MyOfferActivity.this, "remdays_status").trim().equals("")) {//remdays_status
                        if (CommonUtility.getGlobalString(this, "offer_permission").equals("1")) {
                            if (myOfferLimit < Integer.parseInt(CommonUtility.getGlobalString(this, "offer_limit"))) {


                                // The pattern holds only a day, so the parsed Date is local
                                // midnight at the start of offer_enddate. During that day itself,
                                // currentTimeMillis is already past that instant, so the add
                                // screen opens only on earlier days.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date strDate = null;
                                try {
                                    strDate = sdf.parse(CommonUtility.getGlobalString(this, "offer_enddate"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // an unreadable end date counts as expired
                                if (strDate != null && System.currentTimeMillis() < strDate.getTime()) {

                                    Intent add_intent = new Intent(MyOfferActivity.this, AddOfferActivity.class);
                                    // Passes come_from as an extra so the opened activity can read
                                    // it.
                                    add_intent.putExtra("come_from", "add_offer");
                                    startActivity(add_intent);
                                } else {
                                    Toast.makeText(this, "Your offer days has been expire", Toast.LENGTH_SHORT).show();


                                    contactPersonPopup("Your offer days has been expire, Please Contact Here");


                                }




                            } else {
                                Toast.makeText(this, "You have no offer limit", Toast.LENGTH_LONG).show();
                                contactPersonPopup("You have no offer limit, Please Contact Here");
                            }
                        } else {
                            Toast.makeText(this, "You have not permission to add offer", Toast.LENGTH_LONG).show();
                            contactPersonPopup("You have not permission to add offer, Please Contact Here");
                        }
                    } else {
                        Toast.makeText(this, "Your paid days complete", Toast.LENGTH_LONG).show();
                        contactPersonPopup("Your paid days complete, Please Contact Here");
                    }
                } else {
                    contactPersonPopup("You are not a paid Member Please Contact Here");
                }

                break;
        }
    }

    /**
     * doInBackground only builds the request, queues it and returns at once. The parsing and view
     * updates happen later in Volley's listeners, which Volley delivers on the main thread by
     * default.
     */
    public class GetMyOfferDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String url = "https://backend.example/amp/json_backend.php";
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        JSONObject jsonObject;

                        @Override
                        public void onResponse(String response) {
                            try {
                                System.out.println("offer_response :" + response);
                                jsonObject = new JSONObject(response);
                                // Any status other than "success" (case ignored) shows a generic
                                // retry toast. A body that is not JSON, or one that lacks the
                                // status key, throws JSONException and only dismisses the dialog.
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        // Each entry must hold all ten keys read below. getString
                                        // throws JSONException on a missing key, which jumps to
                                        // the catch: entries added so far stay in myOfferDAOs, but
                                        // no adapter is set.
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        // A new object is needed for each entry because the field
                                        // myOfferDAO is reused. Adding the same instance again
                                        // would make every row show the last entry's values.
                                        myOfferDAO = new MyOfferDAO();
                                        myOfferDAO.setOfferid(jsonObject1.getString("offerid"));
                                        myOfferDAO.setOffername(jsonObject1.getString("offername"));
                                        myOfferDAO.setProductname(jsonObject1.getString("productname"));
                                        myOfferDAO.setPrice(jsonObject1.getString("price"));
                                        myOfferDAO.setOfferPrice(jsonObject1.getString("offerprice"));
                                        myOfferDAO.setExpirydate(jsonObject1.getString("expirydate"));
                                        myOfferDAO.setCityId(jsonObject1.getString("cityid"));
                                        myOfferDAO.setStateId(jsonObject1.getString("stateid"));
                                        myOfferDAO.setPack(jsonObject1.getString("pack"));
                                        myOfferDAO.setQuantity(jsonObject1.getString("quantity"));

                                        myOfferDAOs.add(myOfferDAO);

                                    }

                                    // The adapter is set only when at least one entry arrived; the
                                    // dialog is dismissed on each branch so it never stays on
                                    // screen after a reply.
                                    if (jsonArray.length() > 0) {
                                        progressDialog.dismiss();
                                        myOfferAdapter = new MyOfferAdapter(MyOfferActivity.this, myOfferDAOs);
                                        offerListRv.setAdapter(myOfferAdapter);
                                    } else {
                                        progressDialog.dismiss();
                                        Toast.makeText(MyOfferActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(MyOfferActivity.this, "Some thing went wrong\nPlease try again", Toast.LENGTH_LONG).show();
                                }


                            } catch (JSONException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Network or server errors only close the dialog, with no message to
                            // the user.
                            progressDialog.dismiss();
                        }

                    }
            ) {
                @Override
                protected Map<String, String> getParams() {


                    Map<String, String> params = new HashMap<String, String>();
                    // Both tasks post to the same URL and differ only in the action value sent
                    // here.
                    params.put("action", "myoffer");
                    params.put("sysloginid", CommonUtility.getGlobalString(MyOfferActivity.this, "login_user_id"));
                    System.out.println("offer_param " + params.toString());
                    return params;
                }

            };
            VolleyHelper.getInstance(MyOfferActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }

    /**
     * Runs alongside the data task with no ordering between the two replies, and never touches the
     * progress dialog.
     */
    public class GetMyOfferLimitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String url = "https://backend.example/amp/json_backend.php";
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        JSONObject jsonObject;

                        @Override
                        public void onResponse(String response) {
                            try {
                                System.out.println("my_offer_limit:" + response);
                                jsonObject = new JSONObject(response);
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // Only the first element of data is read. An empty array makes
                                    // getJSONObject(0) throw JSONException, which leaves
                                    // myOfferLimit unchanged.
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                    String limit = jsonObject1.getString("offerlimit");
                                    myOfferLimit = Integer.parseInt(limit);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Errors are dropped, so myOfferLimit keeps its earlier value, which is 0
                        // when no reply has succeeded.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }

                    }
            ) {
                @Override
                protected Map<String, String> getParams() {


                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "offerlimit");
                    params.put("sysloginid", CommonUtility.getGlobalString(MyOfferActivity.this, "login_user_id"));
                    System.out.println("offer_param " + params.toString());
                    return params;
                }

            };
            VolleyHelper.getInstance(MyOfferActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }


    /**
     * Builds a new dialog on each call from contact_app_popup and shows msg in msgTv.
     * contactButton opens FrenchIgcseActivity and then dismisses; notButton and cancelIv only
     * dismiss.
     */
    public void contactPersonPopup(String msg) {
        LayoutInflater li = LayoutInflater.from(MyOfferActivity.this);
        View promptsView = li.inflate(R.layout.contact_app_popup, null);
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(MyOfferActivity.this);
        alertDialogBuilder.setView(promptsView);
        // Declared final so the anonymous click listeners below can capture it and dismiss it.
        final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // A tap outside the dialog does not close it, so the user has to use one of its buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        Button contactButton = (Button) promptsView.findViewById(R.id.contactButton);
        Button notButton = (Button) promptsView.findViewById(R.id.notButton);
        ImageView cancelIv = (ImageView) promptsView.findViewById(R.id.cancelIv);
        TextView msgTv = (TextView) promptsView.findViewById(R.id.msgTv);

        msgTv.setText(msg);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent fre_intent = new Intent(MyOfferActivity.this, FrenchIgcseActivity.class);
                startActivity(fre_intent);
                alertDialog.dismiss();
            }
        });

        notButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

}
