/*
 * Shows the logged-in user's profile. On start it queues one POST with action viewprofile and the
 * stored login id. From the JSON reply it fills the name, mobile, firm, address, landline, state
 * and city views. An edit entry that opens EditProfileActivity is made visible only when the
 * stored paid and remaining-days flags allow it. A progress dialog the user cannot cancel covers
 * the fetch and is closed by either Volley listener.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private CircleImageView profileIv;
    /**
     * Filled only from a successful viewprofile reply; otherwise they keep what the layout sets.
     */
    private TextView profileNameTv,mobileNumTv,firmNameTv,addressTv,landLineTv,stateTv, cityTv;
    private LinearLayout editLayout;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initialize();
    }

    /**
     * in this method initialize the values
     */
    public void initialize()
    {
        mToolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editLayout = (LinearLayout)findViewById(R.id.editLayout);
        editLayout.setOnClickListener(this);
        profileIv=(CircleImageView)findViewById(R.id.profileIv);
        profileNameTv=(TextView)findViewById(R.id.profileNameTv);
        mobileNumTv=(TextView)findViewById(R.id.mobileNumTv);
        firmNameTv=(TextView)findViewById(R.id.firmNameTv);
        addressTv=(TextView)findViewById(R.id.addressTv);
        landLineTv=(TextView)findViewById(R.id.landLineTv);
        stateTv=(TextView)findViewById(R.id.stateTv);
        cityTv=(TextView)findViewById(R.id.cityTv);

        progressDialog = new ProgressDialog(ProfileActivity.this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        // The user cannot dismiss it, so closing it is left to the listeners in GetProfileTask.
        progressDialog.setCancelable(false);

        // Offline, only a toast is shown and the views stay as laid out.
        if (CheckConnection.haveNetworkConnection(getApplicationContext()))
        {
            progressDialog.show();
            new GetProfileTask().execute();

        }
        else
        {
            Toast.makeText(getApplicationContext(),"Network is not available",Toast.LENGTH_LONG).show();
        }

        // editing is only offered to paid users with remaining days
        if(CommonUtility.getGlobalString(ProfileActivity.this,"paid_status").trim().equalsIgnoreCase("Yes") && !CommonUtility.getGlobalString(ProfileActivity.this,"remdays_status").trim().equals("0") && !CommonUtility.getGlobalString(ProfileActivity.this,"remdays_status").trim().equals(""))
        {
            // Shown when paid_status equals "Yes" ignoring case and surrounding spaces, and
            // remdays_status, trimmed, is neither "0" nor empty. For example, "yes" with "15"
            // shows it, while "Yes" with "0" keeps the layout's default visibility.
            editLayout.setVisibility(View.VISIBLE);
        }



    }
    /**
     * opens the home screen when the toolbar home button is pressed
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId()==android.R.id.home) {
            // Starts HomeActivity without finishing this screen, then lets super handle the item
            // too.
            Intent intent = new Intent(ProfileActivity.this, HomeActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * in this method listeners for class
     */

    public void onClick(View v) {
        int id = v.getId();
        switch (id)
        {
            case R.id.editLayout:
                // Reached only when editLayout was made visible in initialize.
                Intent intent = new Intent(ProfileActivity.this,EditProfileActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * doInBackground does no network work itself. It only builds the request, hands it to
     * VolleyHelper's queue and returns at once; the reply is handled later by the listeners.
     */
    public class GetProfileTask extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected Void doInBackground(Void... params) {
            String url ="https://backend.example/amp/json_backend.php";

            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>()
                    {
                        JSONObject jsonObject;

                        @Override
                        public void onResponse(String response) {
                            // The dialog is dismissed before parsing, so a malformed reply still
                            // closes it; the exception is only logged.
                            try {
                                // response
                                progressDialog.dismiss();
                                System.out.println("Profile_RESS :"+response);
                                jsonObject = new JSONObject(response);

                                // The status must equal "Success" exactly, case included; any
                                // other value shows a retry toast, and a reply without a status
                                // key throws and is only logged.
                                if(jsonObject.getString("status").equals("Success"))
                                {
                                    profileNameTv.setText(jsonObject.getString("custname"));
                                    mobileNumTv.setText(jsonObject.getString("mobile"));
                                    addressTv.setText(jsonObject.getString("address"));
                                    // The landline view is filled from the mobile2 key.
                                    landLineTv.setText(jsonObject.getString("mobile2"));
                                    stateTv.setText(jsonObject.getString("statename"));
                                    cityTv.setText(jsonObject.getString("cityname"));
                                    firmNameTv.setText(jsonObject.getString("firmname"));
                                }
                                else
                                {
                                    Toast.makeText(ProfileActivity.this,"Some thing went wrong\nPlease try again",Toast.LENGTH_LONG).show();

                                }




                            }

                            catch(JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error){
                            // An error only closes the dialog; no message is shown and this screen
                            // does not ask again.
                            progressDialog.dismiss();
                        }
                    }

            ) {
                protected Map<String,String> getParams(){
                    Map<String,String> params = new HashMap<String, String>();

                    params.put("action","viewprofile");
                    // The login id is read from the stored settings when Volley builds the body.
                    params.put("loginid",CommonUtility.getGlobalString(ProfileActivity.this,"login_user_id"));
                    return params;
                }
            };

            VolleyHelper.getInstance(ProfileActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }
}
