/*
 * Handles the OTP step of login: shows the prompt passed as the intent extra "message" and reads
 * the code the user types. Submit posts action "otpconfirm" with the "mobile_num" extra, the code
 * and the stored device id. On status "Activated" the reply's user fields are saved as global
 * strings and HomeActivity opens while this screen finishes. Resend posts action "resendotp" for
 * the same number. Each button shows the progress dialog, runs an AsyncTask that only builds and
 * queues the Volley request, and the request's listeners dismiss the dialog.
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
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView otpMessageTv;
    private EditText otpEt;
    private Button submitButton, resendButton;
    private Toolbar mToolbar;
    private ProgressDialog progressDialog;
    /**
     * Read from the stored "my_deviceid" in initialize and sent with the OTP confirmation.
     */
    String myDeviceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        initialize();
    }

    public void initialize() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("OTP");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        submitButton = (Button) findViewById(R.id.submitButton);
        resendButton = (Button) findViewById(R.id.resendButton);
        otpMessageTv = (TextView) findViewById(R.id.otpMessageTv);
        otpEt = (EditText) findViewById(R.id.otpEt);

        // Prompt text comes from the caller through the "message" extra.
        otpMessageTv.setText(getIntent().getStringExtra("message"));

        submitButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        myDeviceId = CommonUtility.getGlobalString(this, "my_deviceid");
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

        switch (id) {
            case R.id.submitButton:

                // Only an empty field is rejected. Whitespace passes here and is trimmed when
                // sent, so "  " goes out as "".
                if (otpEt.getText().toString().length() == 0) {
                    otpEt.requestFocus();
                    otpEt.setError("Enter OTP Code First!");
                } else {
                    if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                        progressDialog.show();
                        // doInBackground only queues the request. The reply is handled later by
                        // the Volley listeners on the main thread.
                        new ConfirmOTPTask().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.resendButton:
                if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                    progressDialog.show();
                    // No result is shown for a resend beyond closing the dialog.
                    new ResendOTPTask().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * The request is built in the background, but the work happens on Volley's queue; the task
     * ends once the request is queued.
     */
    public class ConfirmOTPTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.backend.example/amp/json_backend.php",
                    new Response.Listener<String>() {
                        JSONObject jsonObject;

                        @Override
                        public void onResponse(String response) {
                            try {
                                System.out.println("OTP_LOGIN_RESS :" + response);

                                // "update_count" is reset to "0" on every parsable or unparsable
                                // reply, before the status is checked.
                                String updateCount = "0";
                                CommonUtility.setGlobalString(OTPActivity.this, "update_count", updateCount);

                                jsonObject = new JSONObject(response);
                                // The status must equal "Activated" exactly after trimming; any
                                // other value shows the generic error.
                                if (jsonObject.getString("status").trim().equals("Activated")) {
                                    Toast.makeText(OTPActivity.this, "Login Success", Toast.LENGTH_LONG).show();
                                    // Each getString throws JSONException on a missing key. Keys
                                    // saved before that point stay stored.
                                    CommonUtility.setGlobalString(OTPActivity.this, "login_roleid", jsonObject.getString("sysroleid"));
                                    // "login_user_id" is the value NotificationActivity sends as
                                    // sysloginid.
                                    CommonUtility.setGlobalString(OTPActivity.this, "login_user_id", jsonObject.getString("sysloginid"));
                                    CommonUtility.setGlobalString(OTPActivity.this, "login_name", jsonObject.getString("custname"));
                                    CommonUtility.setGlobalString(OTPActivity.this, "login_mobile", jsonObject.getString("mobile"));
                                    CommonUtility.setGlobalString(OTPActivity.this, "login_state_id", jsonObject.getString("stateid"));
                                    CommonUtility.setGlobalString(OTPActivity.this, "login_state_name", jsonObject.getString("statename"));
                                    CommonUtility.setGlobalString(OTPActivity.this, "login_city", jsonObject.getString("cityname"));
                                    CommonUtility.setGlobalString(OTPActivity.this, "login_city_id", jsonObject.getString("cityid"));
                                    CommonUtility.setGlobalString(OTPActivity.this, "otp_verify", "yes");
                                    CommonUtility.setGlobalString(OTPActivity.this, "log_device_id", jsonObject.getString("deviceid"));

                                    progressDialog.dismiss();

                                    Intent home_intent = new Intent(OTPActivity.this, HomeActivity.class);
                                    startActivity(home_intent);
                                    // Finishing removes the OTP screen, so Back from HomeActivity
                                    // does not return here.
                                    finish();

                                } else {
                                    progressDialog.dismiss();
                                    Toast.makeText(OTPActivity.this, "Something went wrong \n Please try again", Toast.LENGTH_LONG).show();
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
                            progressDialog.dismiss();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    //Adding parameters to request
                    params.put("action", "otpconfirm");
                    // The number comes from the launching intent's "mobile_num" extra.
                    params.put("mobile", getIntent().getStringExtra("mobile_num"));
                    params.put("otp", otpEt.getText().toString().trim());
                    // Empty if "my_deviceid" was never stored.
                    params.put("deviceid", myDeviceId);

                    return params;
                }
            };

            VolleyHelper.getInstance(OTPActivity.this).addToRequestQueue(postRequest);

            return null;
        }
    }

    /**
     * Same pattern as ConfirmOTPTask, but for the "resendotp" action.
     */
    public class ResendOTPTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.backend.example/amp/json_backend.php",
                    new Response.Listener<String>() {
                        JSONObject jsonObject;

                        @Override
                        public void onResponse(String response) {
                            try {
                                // The dialog is closed before parsing. The parsed object is kept
                                // in the listener's field and not read further.
                                progressDialog.dismiss();
                                System.out.println("RESEND_Res :" + response);

                                jsonObject = new JSONObject(response);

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
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    //Adding parameters to request
                    params.put("action", "resendotp");
                    // Only the action and the mobile number are sent for a resend.
                    params.put("mobile", getIntent().getStringExtra("mobile_num"));

                    return params;
                }
            };

            VolleyHelper.getInstance(OTPActivity.this).addToRequestQueue(postRequest);

            return null;
        }
    }
}
