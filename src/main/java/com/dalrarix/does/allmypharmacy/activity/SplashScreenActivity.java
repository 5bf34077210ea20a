/*
 * Shows a splash screen while making sure the device has an id from the backend, then opens
 * RegisterActivity with that id. If an id is already stored it goes straight to startAnimation.
 * Otherwise it waits 10 seconds, reads the Firebase token and, if one is there, registers the
 * device with SetDeviceData, whose callbacks call startAnimation. If no token is there, the
 * activity restarts itself to try again. startAnimation waits 3 seconds on a thread before handing
 * over, and the static deviceId and MODEL fields carry values into the request parameters.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Static so SetDeviceData's getParams can read them; deviceId holds the Firebase token and
     * MODEL is filled from Build.MODEL in startAnimation.
     */
    public static String MODEL = "";
    public static String deviceId = "";
    Thread myThread;
    ProgressBar progressBar_cyclic;
    private ProgressDialog progressDialog;
    /**
     * myDeviceId is the id handed to RegisterActivity; devId is the copy read from stored
     * settings.
     */
    String myDeviceId = "";
    String devId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        progressDialog = new ProgressDialog(this);
        FirebaseApp.initializeApp(this);
        deviceId = FirebaseInstanceId.getInstance().getToken();
        progressBar_cyclic = (ProgressBar) findViewById(R.id.progressBar_cyclic);
        progressBar_cyclic.setVisibility(View.VISIBLE);
        devId = CommonUtility.getGlobalString(SplashScreenActivity.this,"my_deviceid").trim();
        System.out.println("MY_DIVE_ID "+devId);

        // No stored id, so the registration path runs.
        if(devId.equals("")){
            Handler handler = new Handler();

            // wait for the Firebase token before registering the device
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The token is read again after the delay instead of reusing the read made in
                    // onCreate.
                    deviceId = FirebaseInstanceId.getInstance().getToken();
                    System.out.println("MY_DIVE_ID 1 "+deviceId);
                    try {
                        // Both an empty token and the text "null" are rejected; a null token makes
                        // equals throw NullPointerException, and the catch restarts the activity
                        // the same way, repeating the 10 second wait.
                        if(!deviceId.equals("") && !deviceId.equals("null")){
                            // the register screen is timed from the registration's reply, so it gets the device id
                            new SetDeviceData().execute();
                        }else {
                            Intent intent = new Intent(SplashScreenActivity.this, SplashScreenActivity.class);
                            startActivity(intent);
                            SplashScreenActivity.this.finish();
                        }
                    }catch (Exception e){
                        Intent intent = new Intent(SplashScreenActivity.this, SplashScreenActivity.class);
                        startActivity(intent);
                        SplashScreenActivity.this.finish();
                    }

                }
            }, 10000);
        }
        else {
            // A stored id skips registration entirely.
            myDeviceId = devId;
            startAnimation();
        }

    }

    public void startAnimation(){
        progressBar_cyclic.setVisibility(View.INVISIBLE);
        MODEL = Build.MODEL;
        Animation myAnimation = AnimationUtils.loadAnimation(this, R.anim.rounded_animation);
        myAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                SplashScreenActivity.this.finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Sleeps 3000 ms, then opens RegisterActivity with myDeviceId and finishes the splash
        // screen.
        myThread = new Thread(){
            @Override
            public void run(){
                try {
                    sleep(3000);

                    Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                    intent.putExtra("my_device_id", myDeviceId);
                    startActivity(intent);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        myThread.start();
    }

    /**
     * doInBackground only queues the request. Volley delivers its callbacks on the main thread, so
     * startAnimation runs there.
     */
    public class SetDeviceData extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... params) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://backend.example/amp/json_backend.php",
                new Response.Listener<String>() {
                    JSONObject jsonObject;
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("Device_Response :"+response);
                                jsonObject = new JSONObject(response);
                                // The id is kept in memory for this launch and stored under
                                // my_deviceid, so the next launch takes the stored-id path.
                                myDeviceId = jsonObject.getString("getdeviceid");
                                CommonUtility.setGlobalString(SplashScreenActivity.this, "my_deviceid", jsonObject.getString("getdeviceid"));

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Runs whether or not parsing succeeded; if it failed, myDeviceId stays
                        // empty and RegisterActivity receives that.
                        startAnimation();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error also moves on to RegisterActivity instead of retrying.
                        startAnimation();
                    }
                }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("action", "devicereg");
                    // Sends the Firebase token read after the delay, together with the static
                    // MODEL value.
                    params.put("device_id", deviceId);
                    params.put("model", MODEL);
                    System.out.println("device_reg_res "+params);
                    return params;
                }
            };

            VolleyHelper.getInstance(SplashScreenActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }



}
