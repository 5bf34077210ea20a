/*
 * Shows the logged-in user's notifications in a RecyclerView, loaded from the backend in pages of
 * ten with Volley POST requests. initialize sets up the screen, asks for the first page and then
 * builds the adapter. The adapter's load-more callback adds a null loading row and asks for the
 * next page. getNotificationListData's response handler removes that row, turns each JSON item
 * into a NotificationListDAO and appends it. The fields count, index and end are shared between
 * the callback and the request: count is the "from" offset, end the "to" value, and a non-zero
 * index marks a follow-up page with a loading row to remove.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.dalrarix.does.allmypharmacy.adapter.NotificationListAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.NotificationListDAO;
import com.dalrarix.does.allmypharmacy.listener.OnLoadMoreListener;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText commentEt;
    private RecyclerView commentRv;
    private Toolbar mToolbar;
    /**
     * Backing list shared with the adapter. A null entry is the loading row added by onLoadMore.
     */
    private ArrayList<NotificationListDAO> notificationListDAOS;
    /**
     * Reused for each item while a response is parsed. Each item gets a fresh instance before it
     * is appended.
     */
    private NotificationListDAO notificationListDAO;
    private LinearLayoutManager layoutManager;
    private ImageView homeIconIv;
    private ProgressDialog progressDialog;
    /**
     * Filled from the stored "login_user_id", which OTPActivity writes after a successful login,
     * and sent as "sysloginid".
     */
    private String sysloginId = "";
    private String BASE_URL = "https://api.backend.example/amp/json_backend.php";
    private AlertDialog alertDialog;
    private NotificationListAdapter notificationListAdapter;
    /**
     * Offset sent as "from". It grows by 10 for each requested page and goes back by 10 when a
     * follow-up page fails or there is no network.
     */
    private int count = 0;
    /**
     * index is the list size when a follow-up page is requested, counting the loading row, and end
     * = index + 10 is sent as "to". The first page keeps index 0 and end 10, which the response
     * handler checks before attaching the adapter.
     */
    private int index = 0, end = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        commentRv = (RecyclerView) findViewById(R.id.commentRv);
        layoutManager = new LinearLayoutManager(this);
        commentRv.setLayoutManager(layoutManager);
        notificationListDAOS = new ArrayList<>();
        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        homeIconIv.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        // An empty id is still sent; the backend's reply decides what comes back.
        sysloginId = CommonUtility.getGlobalString(this, "login_user_id");

        // The request is queued before the adapter is built below. The response is delivered on
        // the main thread after initialize returns, so notificationListAdapter is set by then.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            getNotificationListData(count);
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }

        // The adapter is given the RecyclerView and the shared list. It is attached to the view
        // only when the first page arrives.
        notificationListAdapter = new NotificationListAdapter(commentRv, notificationListDAOS, this);
        notificationListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Placeholder loading row at the end of the list. The response or error handler
                // removes it again.
                notificationListDAOS.add(null);
                notificationListAdapter.notifyItemInserted(notificationListDAOS.size() - 1);

                //Load more data for reyclerview
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: after a first page of 10 items and the loading row, size is 11,
                        // so index = 11, end = 21 and count becomes 10, giving from=10, to=21.
                        index = notificationListDAOS.size();
                        end = index + 10;
                        count = count + 10;
                        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                            getNotificationListData(count);
                        } else {
                            // Nothing is asked: the loading row goes and the same page is asked
                            // for at the next scroll.
                            notificationListDAOS.remove(notificationListDAOS.size() - 1);
                            notificationListAdapter.notifyItemRemoved(notificationListDAOS.size());
                            count = count - 10;
                            notificationListAdapter.setLoaded();
                            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

        });

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.homeIconIv:
                Intent home_intent = new Intent(this, HomeActivity.class);
                startActivity(home_intent);
                break;
        }

    }

    /*=====  GET ALL NOTIFICATION LIST DETAILS  =====*/
    public void getNotificationListData(final int number) {
        // Builds and queues one page request; number becomes "from". getParams runs when Volley
        // builds the body, so it reads end at that moment, not at this call.
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    JSONArray jsonArray;

                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();

                            // A non-zero index means onLoadMore added a null loading row as the
                            // last entry; it is taken out before new items are appended.
                            if (index != 0) {
                                notificationListDAOS.remove(notificationListDAOS.size() - 1);
                                notificationListAdapter.notifyItemRemoved(notificationListDAOS.size());
                            }

                            System.out.println("COMM_RESSSS " + response);
                            // The reply must be an object with a "data" array. A missing key or
                            // bad JSON goes to the JSONException catch.
                            JSONObject object = new JSONObject(response);
                            jsonArray = object.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    notificationListDAO = new NotificationListDAO();

                                    // For each field, an empty string or the literal text "null"
                                    // is stored as "". A missing key throws JSONException and ends
                                    // parsing of this page.
                                    if (!jsonObject.getString("notid").equalsIgnoreCase("") && !jsonObject.getString("notid").equalsIgnoreCase("null") && jsonObject.getString("notid") != null) {
                                        notificationListDAO.setNoti_id(jsonObject.getString("notid"));
                                    } else {
                                        notificationListDAO.setNoti_id("");
                                    }

                                    /*=====  SET NOTIFICATION MESSAGE  =====*/
                                    if (!jsonObject.getString("msg").equalsIgnoreCase("") && !jsonObject.getString("msg").equalsIgnoreCase("null") && jsonObject.getString("msg") != null) {
                                        notificationListDAO.setNoti_msg(jsonObject.getString("msg"));

                                        // For messages over 10 characters, the last 10 are taken
                                        // and ASCII letters are stripped. Example: "...call
                                        // 9876543210" gives "9876543210"; "...at store today" ends
                                        // in "tore today", which leaves one space and trims to "".
                                        if (jsonObject.getString("msg").length() > 10) {
                                            String numbers = jsonObject.getString("msg").substring(jsonObject.getString("msg").length() - 10);
                                            String numOnly = numbers.replaceAll("\\p{Alpha}", "");
                                            try {
                                                notificationListDAO.setMobileNumber(numOnly.trim());
                                                System.out.println(numOnly + " contains numbers");
                                            } catch (NumberFormatException e) {
                                                notificationListDAO.setMobileNumber("123");
                                                System.out.println(numOnly + " not contains numbers");
                                            }
                                        }


                                        // Every match of the pattern in the message is collected.
                                        // A match wrapped in parentheses has them dropped.
                                        ArrayList<String> links = new ArrayList<String>();
                                        String regex = "\\(?\\b(http://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]";
                                        Pattern p = Pattern.compile(regex);
                                        Matcher m = p.matcher(jsonObject.getString("msg"));
                                        while (m.find()) {
                                            String urlStr = m.group();
                                            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                                                urlStr = urlStr.substring(1, urlStr.length() - 1);
                                                System.out.println("MY_URL " + regex);
                                            }
                                            links.add(urlStr);
                                        }

                                        // String.valueOf of the list gives "[a, b]", and cutting
                                        // the brackets leaves "a, b". No matches gives "".
                                        String testUrl = String.valueOf(links).substring(1, String.valueOf(links).length() - 1);
                                        notificationListDAO.setLinkUrl(testUrl);

                                    } else {
                                        notificationListDAO.setNoti_msg("");
                                    }

                                    if (!jsonObject.getString("nottype").equalsIgnoreCase("") && !jsonObject.getString("nottype").equalsIgnoreCase("null") && jsonObject.getString("nottype") != null) {
                                        notificationListDAO.setNoti_type(jsonObject.getString("nottype"));
                                    } else {
                                        notificationListDAO.setNoti_type("");
                                    }

                                    if (!jsonObject.getString("time").equalsIgnoreCase("") && !jsonObject.getString("time").equalsIgnoreCase("null") && jsonObject.getString("time") != null) {
                                        String tim = jsonObject.getString("time");
                                        // Converts 24-hour time to 12-hour form, e.g. "14:05:00"
                                        // becomes "02:05 PM". The AM/PM text follows the default
                                        // locale.
                                        SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm:ss");
                                        SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
                                        // A parse failure jumps to the ParseException catch and
                                        // skips the rest of this page. Items added before it stay
                                        // in notificationListDAOS.
                                        Date a_time24 = sdf24.parse(tim);
                                        String a_time12 = sdf12.format(a_time24);
                                        notificationListDAO.setNoti_time(a_time12);
                                    } else {
                                        notificationListDAO.setNoti_time("");
                                    }

                                    if (!jsonObject.getString("add_date").equalsIgnoreCase("") && !jsonObject.getString("add_date").equalsIgnoreCase("null") && jsonObject.getString("add_date") != null) {
                                        String tim2 = jsonObject.getString("add_date");
                                        // Keeps only the day, month and year of the full
                                        // timestamp, reordered as day-month-year.
                                        SimpleDateFormat sdf24 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        SimpleDateFormat sdf12 = new SimpleDateFormat("dd-MM-yyyy");
                                        Date a_time24 = sdf24.parse(tim2);
                                        String a_time12 = sdf12.format(a_time24);
                                        notificationListDAO.setNoti_date(a_time12);
                                    } else {
                                        notificationListDAO.setNoti_date("");
                                    }

                                    notificationListDAOS.add(notificationListDAO);
                                }

                                // Only the first page attaches the adapter; later pages only
                                // notify it. If the first page is empty, this branch is not
                                // reached.
                                if (index == 0 && end == 10) {
                                    commentRv.setAdapter(notificationListAdapter);
                                }
                                notificationListAdapter.notifyDataSetChanged();
                                // Clears the adapter's loading state so onLoadMore can fire again.
                                notificationListAdapter.setLoaded();

                            } else {
                                // Empty page: nothing is appended, and any loading row was already
                                // removed above.
                                notificationListAdapter.notifyDataSetChanged();
                                notificationListAdapter.setLoaded();
                                progressDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        } catch (ParseException e) {
                            progressDialog.dismiss();
                            Toast.makeText(NotificationActivity.this, "Error occured", Toast.LENGTH_LONG).show();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed page takes its loading row away and is asked for again at the
                        // next scroll; the user is told it failed.
                        progressDialog.dismiss();
                        // Only a follow-up page has a loading row to remove and a count step to
                        // undo. A failed first page leaves count at 0.
                        if (index != 0) {
                            notificationListDAOS.remove(notificationListDAOS.size() - 1);
                            notificationListAdapter.notifyItemRemoved(notificationListDAOS.size());
                            count = count - 10;
                        }
                        notificationListAdapter.setLoaded();
                        Toast.makeText(NotificationActivity.this, "Something went wrong \n Please try again", Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // action "notificationlist", the user id, and the from/to window described by
                // count and end.
                Map<String, String> params = new HashMap<>();
                //Adding parameters to request
                params.put("action", "notificationlist");
                params.put("sysloginid", sysloginId);
                params.put("from", String.valueOf(number));
                params.put("to", String.valueOf(end));
                System.out.println("noti_para " + params);
                return params;
            }
        };

        // 30-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        // Queued on the shared queue from VolleyHelper. Volley runs the listeners above on the
        // main thread.
        VolleyHelper.getInstance(NotificationActivity.this).addToRequestQueue(postRequest);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the previous one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
