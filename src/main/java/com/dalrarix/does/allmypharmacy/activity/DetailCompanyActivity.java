/*
 * Shows one company's details from the launching Intent, lets the user phone its landline or
 * mobile, and opens lists of medicines, stockists, divisions, representatives and generics
 * filtered by that company. onCreate runs initialize, which binds the views, loads a banner ad,
 * fills the text fields from the extras and starts GetAdvertiseTask. That task posts to the
 * backend and copies the first advertisement's fields into the image* fields. The click handler on
 * advIv later reads those fields to build a popup dialog. The code makes advIv visible only in
 * Picasso's success callback, so the popup normally opens after those fields are set.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener, the activity itself, serves the home icon, the location row, both phone
 * fields and the five cards, and onClick tells them apart by view id.
 */
public class DetailCompanyActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView dCmpNameTv,dRemarkTv,dCmpAddressTv,dCmplandLinelTv,dCmpmobileTv,dcmpCityTv,dcmpStateTv,dCmpPincodeTv,dcCityNameTv;
    private CardView cmpMedicineCv,cmpStockistCv,cmpDivCv,cmpMrCv,cmpGenericCv;
    /**
     * companyId comes from the "cmp_id" extra and is forwarded to every list screen. The image*
     * strings start empty, so the popup's equals checks work even before any advertisement
     * response arrives. Afterwards they hold the first advertisement's name, number, address, link
     * and message.
     */
    private String companyId = "",BASE_URL = "https://android.pharmacy-api.example/amp/json_backend.php",imageName = "",imageNumber = "",imageAddress = "",imageLink = "",imageMessage = "";
    private LinearLayout dcLocationLayout;
    private ImageView homeIconIv,advIv;
    private PublisherAdView mAdView;
    private Bundle bundle;
    private Toolbar mToolbar;
    /**
     * Holds the advertisement popup so its cancel icon can dismiss it. Each tap on advIv replaces
     * it with a new dialog.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_company);
        initialize();

    }

    public void initialize(){
        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // called, or that call returns null.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        homeIconIv.setOnClickListener(this);
        dCmpNameTv =  (TextView) findViewById(R.id.dCmpNameTv);
        dRemarkTv = (TextView) findViewById(R.id.dRemarkTv);
        dCmpAddressTv = (TextView) findViewById(R.id.dCmpAddressTv);
        dCmplandLinelTv = (TextView) findViewById(R.id.dCmplandLinelTv);
        dCmpmobileTv =  (TextView) findViewById(R.id.dCmpmobileTv);
        dcmpCityTv =  (TextView) findViewById(R.id.dcmpCityTv);
        dcmpStateTv = (TextView) findViewById(R.id.dcmpStateTv);
        dCmpPincodeTv = (TextView) findViewById(R.id.dCmpPincodeTv);
        dcLocationLayout = (LinearLayout) findViewById(R.id.dcLocationLayout);
        dcCityNameTv = (TextView) findViewById(R.id.dcCityNameTv);
        advIv = (ImageView) findViewById(R.id.advIv);
        // The city label shows the value stored under "login_city", not anything from the Intent.
        dcCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));
        dcLocationLayout.setOnClickListener(this);
        cmpMedicineCv = (CardView) findViewById(R.id.cmpMedicineCv);
        cmpStockistCv = (CardView) findViewById(R.id.cmpStockistCv);
        cmpDivCv = (CardView) findViewById(R.id.cmpDivCv);
        cmpMrCv = (CardView) findViewById(R.id.cmpMrCv);
        cmpGenericCv = (CardView) findViewById(R.id.cmpGenericCv);
        cmpMedicineCv.setOnClickListener(this);
        cmpStockistCv.setOnClickListener(this);
        cmpDivCv.setOnClickListener(this);
        cmpMrCv.setOnClickListener(this);
        cmpGenericCv.setOnClickListener(this);
        //advertise add banner
        mAdView = (PublisherAdView)findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Without extras, companyId stays "" and the text views keep their layout text.
        // bundle.getString returns null when "cmp_id" is absent, so companyId can be null.
        bundle = getIntent().getExtras();
        if(bundle!= null){
            companyId = bundle.getString("cmp_id");
            System.out.println("CMPPONY_ID  " + companyId);
            // The text fields read the same extras through getIntent().getStringExtra, so a
            // missing key leaves that view with null text.
            dCmpNameTv.setText(getIntent().getStringExtra("cmp_name"));
            dCmpAddressTv.setText(getIntent().getStringExtra("cmp_address"));
            dRemarkTv.setText(getIntent().getStringExtra("cmp_remark"));
            dCmplandLinelTv.setText(getIntent().getStringExtra("cmp_ladline"));
            dCmpmobileTv.setText(getIntent().getStringExtra("cmp_mob"));
            dcmpCityTv.setText(getIntent().getStringExtra("cmp_city"));
            dcmpStateTv.setText(getIntent().getStringExtra("cmp_state"));
        }
        // Both phone fields get listeners even without extras. The Yes handlers then see empty
        // text and show the toast.
        dCmplandLinelTv.setOnClickListener(this);
        dCmpmobileTv.setOnClickListener(this);


        //Get Adertise Image
        new GetAdvertiseTask().execute();

        advIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inflated with no parent because the AlertDialog supplies the container through
                // setView.
                View layout=LayoutInflater.from(DetailCompanyActivity.this).inflate(R.layout.adv_popup,null);
                AlertDialog.Builder builder=new AlertDialog.Builder(DetailCompanyActivity.this);
                builder.setView(layout);
                alertDialog=builder.create();
                ImageView cancelIv=(ImageView)layout.findViewById(R.id.cancelIv);
                final TextView nameTv=(TextView)layout.findViewById(R.id.nameTv);
                final TextView contactNumTv=(TextView)layout.findViewById(R.id.contactNumTv);
                final TextView addressTv=(TextView)layout.findViewById(R.id.addressTv);
                TextView linkTv=(TextView)layout.findViewById(R.id.linkTv);
                TextView messageTv=(TextView)layout.findViewById(R.id.messageTv);
                LinearLayout messageLayout=(LinearLayout)layout.findViewById(R.id.messageLayout);

                // The name is shown as received, so an empty string or the text "null" appears
                // literally.
                nameTv.setText(imageName);

                // Treats both "" and the literal text "null" as absent. For example, if the stored
                // number is "null", the popup shows "Not Available".
                if(!imageNumber.equals("null") && !imageNumber.equals("")){
                    contactNumTv.setText(imageNumber);
                }else {
                    contactNumTv.setText("Not Available");
                }

                if(!imageAddress.equals("null") && !imageAddress.equals("")){
                    addressTv.setText(imageAddress);
                }else {
                    addressTv.setText("Not Available");
                }

                // With no link, linkTv is hidden, so its click listener below can never fire with
                // an empty link.
                if(!imageLink.equals("null") && !imageLink.equals("")){
                    linkTv.setText(imageLink);
                }else {
                    linkTv.setVisibility(View.GONE);
                }
                // Hides the whole message row, not just the text view, when there is no message.
                if(!imageMessage.equals("null") && !imageMessage.equals("")){
                    messageTv.setText(imageMessage);
                }else {
                    messageLayout.setVisibility(View.GONE);
                }

                linkTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Converts the stored link with CommonUtility.webUri and opens it through
                        // ACTION_VIEW.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, CommonUtility.webUri(imageLink));
                        startActivity(browserIntent);
                    }
                });
                cancelIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismisses the dialog currently held in the field, which is the one this
                        // click just created.
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes this screen and returns to the previous one. The item still goes
        // to super afterwards.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.homeIconIv:
                // Starts a new HomeActivity on top of this one without finishing this screen.
                Intent home_intent = new Intent(this,HomeActivity.class);
                startActivity(home_intent);
                break;
            case R.id.dcLocationLayout:
                Intent city_intent = new Intent(this,CityActivity.class);
                startActivity(city_intent);
                break;
            // Both phone cases build the same non-cancelable Yes/No dialog and differ only in
            // which TextView supplies the number.
            case R.id.dCmplandLinelTv:
                //call dialog
                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(this);
                alertDialogBuilder1.setTitle("Do you want to call?");
                alertDialogBuilder1.setMessage("Yes or No!")
                        .setCancelable(false)
                        .setPositiveButton("Yes",  new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The number is read when Yes is pressed. An empty value or the
                                // text "null" shows "Call Not Allow" instead of dialing.
                                if(!dCmplandLinelTv.getText().toString().equals("") && !dCmplandLinelTv.getText().toString().equals("null")){
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + dCmplandLinelTv.getText().toString()));
                                    // ACTION_CALL dials directly and needs CALL_PHONE. When that
                                    // permission is not granted, Yes does nothing: no call, no
                                    // prompt, no toast.
                                    if (ActivityCompat.checkSelfPermission(DetailCompanyActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                                        startActivity(intent);
                                    }
                                }else {
                                    Toast.makeText(DetailCompanyActivity.this, "Call Not Allow", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("No",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog1 = alertDialogBuilder1.create();
                alertDialog1.show();


                break;

            case R.id.dCmpmobileTv:
                //call dialog
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("Do you want to call?");
                alertDialogBuilder.setMessage("Yes or No!")
                        .setCancelable(false)
                        .setPositiveButton("Yes",  new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Same rule as the landline: "" or "null" in the mobile field
                                // gives the toast instead of a call.
                                if(!dCmpmobileTv.getText().toString().equals("") && !dCmpmobileTv.getText().toString().equals("null")){
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + dCmpmobileTv.getText().toString()));
                                    if (ActivityCompat.checkSelfPermission(DetailCompanyActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                                        startActivity(intent);
                                    }
                                }else {
                                    Toast.makeText(DetailCompanyActivity.this, "Call Not Allow", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("No",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // This local alertDialog shadows the field of the same name, so it does not
                // replace the advertisement popup the field holds.
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                break;

            // Each card passes companyId plus a "*_state" extra set to "company". The key names
            // are not uniform: the stockist intent uses "compny_id", and the others use
            // "company_id".
            case R.id.cmpMedicineCv:
                Intent medicine_intent = new Intent(this,MedicineListActivity.class);
                medicine_intent.putExtra("company_id",companyId);
                medicine_intent.putExtra("medicine_state","company");
                startActivity(medicine_intent);
                break;
            case R.id.cmpStockistCv:
                Intent stc_intent = new Intent(this,StockistListActivity.class);
                stc_intent.putExtra("stockist_state", "company");
                // The key is spelled "compny_id" here. Renaming it changes which extra
                // StockistListActivity receives.
                stc_intent.putExtra("compny_id",companyId);
                startActivity(stc_intent);
                break;
            case R.id.cmpDivCv:
                Intent div_intent = new Intent(this,CompDivListActivity.class);
                div_intent.putExtra("div_state", "company");
                div_intent.putExtra("company_id",companyId);
                startActivity(div_intent);
                break;
            case R.id.cmpMrCv:
                Intent mr_intent = new Intent(this,MrListActivity.class);
                mr_intent.putExtra("mr_state", "company");
                mr_intent.putExtra("company_id",companyId);
                startActivity(mr_intent);
                break;
            case R.id.cmpGenericCv:
                Intent generic_intent = new Intent(this,GenericListActivity.class);
                generic_intent.putExtra("generic_state", "company");
                generic_intent.putExtra("company_id",companyId);
                startActivity(generic_intent);
                break;
        }
    }


    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (mAdView != null) {
            // The ad view is destroyed before super.onDestroy. The null check covers the case
            // where initialize never reached the ad setup.
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /** Called when leaving the activity. */
    @Override
    public void onPause() {
        // Pausing happens before super.onPause, and resuming after super.onResume, so the ad is
        // active only while the activity is.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity. */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }



    //Get advertisement Ads Code Start
    public class GetAdvertiseTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on a background thread but returns at once with null. The real work is the request
         * callbacks, which Volley delivers on the main thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Form-encoded POST to BASE_URL. The parameters come from getParams below.
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                    new Response.Listener<String>() {
                        // Reassigned on every response; it keeps nothing between responses.
                        JSONObject jsonObject;
                        @Override
                        public void onResponse(String response) {
                            try {
                                System.out.println("ADVERTISE_RESS :" + response);
                                jsonObject = new JSONObject(response);
                                // A body that is not JSON, or that lacks the "data" array, throws
                                // JSONException. The catch only prints it, and all image* fields
                                // stay unchanged.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // Only the first advertisement is used. An empty array leaves the
                                // fields empty and advIv untouched.
                                if(jsonArray.length() > 0){
                                    // Each getString throws if its key is missing. Fields assigned
                                    // before that key keep their new values. For example, without
                                    // "message", name, address, number and link are updated but
                                    // the image is never requested.
                                    String imageStr = jsonArray.getJSONObject(0).getString("mediapath").trim();
                                    imageName = jsonArray.getJSONObject(0).getString("advertisementname");
                                    imageAddress = jsonArray.getJSONObject(0).getString("address");
                                    imageNumber = jsonArray.getJSONObject(0).getString("mobileno").trim();
                                    imageLink = jsonArray.getJSONObject(0).getString("url").trim();
                                    imageMessage = jsonArray.getJSONObject(0).getString("message");

                                    System.out.println("IMAGE_STR " + imageStr);
                                    // The image URL is a fixed host prefix followed by the trimmed
                                    // mediapath.
                                    Picasso.with(DetailCompanyActivity.this).load("http://amp.pharmacy-api.example/" + imageStr).into(advIv, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            // advIv becomes visible only after the image has
                                            // loaded. On error it stays as the layout left it.
                                            advIv.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onError() {
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Network errors are ignored, so the image* fields keep their earlier
                        // values. Before any success these are the empty defaults, which the popup
                        // shows as "Not Available".
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // These pairs form the POST body. The "action" value selects the advertisement
                    // list on the backend.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "advertisementlistview");
                    params.put("adlocid", "8");
                    // The city id comes from the value stored under "login_city_id", so
                    // advertisements follow the stored city rather than this company.
                    params.put("cityid", CommonUtility.getGlobalString(DetailCompanyActivity.this, "login_city_id"));
                    return params;
                }
            };
            // The request is queued on the shared VolleyHelper queue and the task ends
            // immediately. The response may arrive after this activity has been destroyed.
            VolleyHelper.getInstance(DetailCompanyActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }
 //Get advertisement Ads Code End



}
