/*
 * Shows the images of one place one below the other, fetched once when the screen opens.
 * initialize reads the two extras and, if a network is present, shows a blocking progress dialog
 * and posts an "imagelist" request that carries them as type and id. The reply dismisses the
 * dialog and adds one full-width ImageView per entry of its "data" array, each filled by Picasso
 * from the entry's trimmed mediapath. Without a network only a toast appears and the layout stays
 * empty.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The images of one place (extra "come_from" is its kind, "comman_id" its id), one below the other. */
public class ImagesListActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private LinearLayout imagesLayout;
    private ProgressDialog progressDialog;
    /**
     * comeFrom and commanId are read by getParams when the request is sent, so initialize must set
     * them before getImagesListData runs.
     */
    private String comeFrom = "", commanId = "", BASE_URL = "https://backend.example/amp/json_backend.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_list);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Images");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imagesLayout = (LinearLayout) findViewById(R.id.imagesLayout);
        comeFrom = getIntent().getStringExtra("come_from");
        commanId = getIntent().getStringExtra("comman_id");

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        // Not cancelable, so it only goes away through one of the two listeners below.
        progressDialog.setCancelable(false);

        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            getImagesListData();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    public void getImagesListData() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    System.out.println("IMAGES_RESSSS " + response);
                    // A reply that is not a JSON object with a "data" array throws here and lands
                    // in the catch, so no image is added.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                    // An empty array gives the toast, and the loop below then runs zero times.
                    if (jsonArray.length() == 0) {
                        Toast.makeText(ImagesListActivity.this, "Images not found", Toast.LENGTH_SHORT).show();
                    }
                    // 220 density-independent pixels turned into pixels: at density 2.0 each image
                    // is 440 pixels tall, and at 1.5 it is 330.
                    int height = (int) (220 * getResources().getDisplayMetrics().density);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ImageView imageView = new ImageView(ImagesListActivity.this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                        // This margin is in raw pixels and is not scaled by density.
                        layoutParams.bottomMargin = 16;
                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The view is added before loading starts, so Picasso fills it whenever
                        // the image arrives; a JSONException on a later entry keeps the images
                        // already added.
                        imagesLayout.addView(imageView);
                        Picasso.with(ImagesListActivity.this)
                                .load("http://media.backend.example/" + jsonArray.getJSONObject(i).getString("mediapath").trim())
                                .into(imageView);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only removes the dialog, with no message, and the list stays
                // empty.
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "imagelist");
                params.put("type", comeFrom);
                params.put("id", commanId);
                return params;
            }
        };
        // Thirty-second timeout per try, with Volley's default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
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
