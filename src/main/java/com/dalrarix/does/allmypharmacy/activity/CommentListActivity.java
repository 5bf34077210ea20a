/*
 * Loads the comments for one place in pages of ten and lets the user post a new one.
 * getCommentListData posts action "commentlist" with the type and id taken from the extras and a
 * from/to window. Page 0 replaces the list, while later pages append to it. A scroll listener asks
 * for the next page when the last row is visible, guarded by isLoading and isLast. addCommentData
 * posts "commentadd" with the stored user id. On success it resets paging and reloads from offset
 * 0, so the new comment appears. Only the first load and the add show the progress dialog.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.InboxAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.InboxDAO;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments on one place (doctor, hospital, medical, bloodbank, pathology: extra "come_from", its id
 * in "comman_id"), ten a page, the next page when the list is scrolled to its end, and a field to add one.
 */
public class CommentListActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private RecyclerView commentRv;
    private EditText commentEt;
    private Button sendButton;
    private LinearLayoutManager layoutManager;
    private ArrayList<InboxDAO> commentListDAOS;
    private InboxAdapter commentListAdapter;
    private ProgressDialog progressDialog;
    /**
     * BASE_URL is the endpoint for both the list and the add requests.
     */
    private String comeFrom = "", commanId = "", BASE_URL = "https://backend.example/amp/json_backend.php";
    /** count is the offset sent as "from"; isLoading and isLast stop paging while a page loads or after the last one. */
    private int count = 0;
    private boolean isLoading = false, isLast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Comments");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        commentRv = (RecyclerView) findViewById(R.id.commentRv);
        commentEt = (EditText) findViewById(R.id.commentEt);
        sendButton = (Button) findViewById(R.id.sendButton);
        sendButton.setOnClickListener(this);

        comeFrom = getIntent().getStringExtra("come_from");
        commanId = getIntent().getStringExtra("comman_id");

        // Kept as a field because the scroll listener asks it for the last visible position.
        layoutManager = new LinearLayoutManager(this);
        commentRv.setLayoutManager(layoutManager);
        commentListDAOS = new ArrayList<>();
        commentListAdapter = new InboxAdapter(this, commentListDAOS);
        commentRv.setAdapter(commentListAdapter);
        commentRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, with 10 comments loaded and row 9 visible, 9 >= 10 - 1 holds, and a
                // request goes out with from=10 and to=20. The size check stops paging before the
                // first page has arrived.
                if (!isLoading && !isLast && commentListDAOS.size() > 0
                        && layoutManager.findLastVisibleItemPosition() >= commentListDAOS.size() - 1) {
                    // The offset comes from the number of comments already shown rather than a
                    // running sum, so it stays correct after a reload to page 0.
                    count = commentListDAOS.size();
                    getCommentListData(count);
                }
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            // count is still 0 here, so this first request clears the list before filling it.
            getCommentListData(count);
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sendButton) {
            // Text containing only whitespace is rejected, and the trimmed text is what gets sent.
            if (commentEt.getText().toString().trim().length() == 0) {
                Toast.makeText(this, "Write comment first!", Toast.LENGTH_SHORT).show();
            } else if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                addCommentData(commentEt.getText().toString().trim());
            } else {
                Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void getCommentListData(final int number) {
        // Set before enqueueing, so scroll events during the request cannot send the same page
        // again.
        isLoading = true;
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed on every reply, including paging replies for which the dialog was
                // never shown.
                progressDialog.dismiss();
                isLoading = false;
                try {
                    System.out.println("COMM_RESSSS " + response);
                    // Expects an object whose "data" field is the array of comments.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                    // Replacing the list on page 0 is what lets the reload after a new comment
                    // avoid duplicating rows.
                    if (number == 0) {
                        commentListDAOS.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        InboxDAO inboxDAO = new InboxDAO();
                        inboxDAO.setName(jsonObject.getString("custname"));
                        inboxDAO.setTime(jsonObject.getString("add_date"));
                        inboxDAO.setMessage(jsonObject.getString("comment"));
                        // The created InboxDAO is filled with the poster's name, the date string
                        // and the comment text before it is appended.
                        commentListDAOS.add(inboxDAO);
                    }
                    // A page shorter than ten marks the end. For example, 23 comments arrive as
                    // 10, 10 and 3, and the page of 3 stops further requests. Exactly 20 comments
                    // need a third request that returns 0 to set isLast.
                    isLast = jsonArray.length() < 10;
                    commentListAdapter.notifyDataSetChanged();
                    // Shown only for the first page, so an empty later page ends paging silently.
                    if (number == 0 && jsonArray.length() == 0) {
                        Toast.makeText(CommentListActivity.this, "No comments yet", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // isLoading is already false and isLast is unchanged here, so a later scroll
                    // to the end retries the same offset.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Clearing isLoading lets the next scroll to the end retry the same page.
                isLoading = false;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "commentlist");
                params.put("type", comeFrom);
                params.put("id", commanId);
                params.put("from", String.valueOf(number));
                // The window is always ten wide. For example, number 20 sends from=20 and to=30.
                params.put("to", String.valueOf(number + 10));
                return params;
            }
        };
        // List requests keep Volley's default retry count, with a 30-second timeout for each
        // attempt.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    public void addCommentData(final String comment) {
        // Both listeners dismiss this dialog; the reload started on success then runs without it.
        progressDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The status is compared ignoring case, and the server's "msg" is shown
                    // whether or not it reports success.
                    if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                        Toast.makeText(CommentListActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        commentEt.setText("");
                        // Resetting both count and isLast makes the reload start at offset 0 and
                        // re-enables paging even after the last page had been reached.
                        count = 0;
                        isLast = false;
                        getCommentListData(count);
                    } else {
                        Toast.makeText(CommentListActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(CommentListActivity.this, "Comment not added, try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "commentadd");
                params.put("type", comeFrom);
                params.put("id", commanId);
                params.put("comment", comment);
                // The poster is the user id stored under "login_user_id", read when the body is
                // built.
                params.put("sysloginid", CommonUtility.getGlobalString(CommentListActivity.this, "login_user_id"));
                return params;
            }
        };
        // no retry: a slow reply must not add the comment twice
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyHelper.getInstance(this).addToRequestQueue(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
