/*
 * Shows a menu of category cards for the user's saved city, a banner ad, and an advertisement
 * image fetched from the JSON backend. Tapping a card opens MedicineListActivity or
 * CategoryActivity with extras that name the chosen category. The location row opens CityActivity.
 * GetAdvertiseTask queues a POST for advertisements at location id 2 in that city; its response
 * fills the image* fields and loads the first image into advIv, which is made visible only after a
 * successful load. Tapping the image opens a popup built from those fields, so it shows whatever
 * the last response left, or empty strings if none arrived. The banner ad's pause, resume and
 * destroy follow the activity lifecycle.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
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
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypesActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private CardView tMedicineCv, tCompanyCv, tStockistCv,tGenericCv, tUsesCv, tMrCv;
    private LinearLayout locationLayout;
    private TextView cateCityNameTv;
    private PublisherAdView mAdView;
    private ImageView advIv;
    /**
     * The same backend endpoint receives every POST from this screen, and the action parameter
     * selects what it returns.
     */
    private String BASE_URL = "https://api.pharmacy.example/amp/json_backend.php";
    /**
     * These start as empty strings and are overwritten by the first advertisement in the response.
     * The popup treats both an empty string and the literal text "null" as a missing value.
     */
    private String imageName = "", imageNumber ="", imageAddress ="", imageLink ="", imageMessage ="";
    /**
     * Kept as a field so the popup's cancel icon can dismiss the dialog built by the latest tap.
     * Each tap replaces it.
     */
    AlertDialog alertDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_types);
        initialize();
    }

    public void initialize() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cateCityNameTv = (TextView) findViewById(R.id.cateCityNameTv);
        locationLayout = (LinearLayout) findViewById(R.id.locationLayout);
        locationLayout.setOnClickListener(this);
        cateCityNameTv.setText(CommonUtility.getGlobalString(TypesActivity.this, "login_city"));

        tMedicineCv = (CardView) findViewById(R.id.tMedicineCv);
        tCompanyCv = (CardView) findViewById(R.id.tCompanyCv);
        tStockistCv = (CardView) findViewById(R.id.tStockistCv);
        tGenericCv = (CardView) findViewById(R.id.tGenericCv);
        tUsesCv = (CardView) findViewById(R.id.tUsesCv);
        tMrCv = (CardView) findViewById(R.id.tMrCv);
        advIv = (ImageView) findViewById(R.id.advIv);

        tMedicineCv.setOnClickListener(this);
        tCompanyCv.setOnClickListener(this);
        tStockistCv.setOnClickListener(this);
        tGenericCv.setOnClickListener(this);
        tUsesCv.setOnClickListener(this);
        tMrCv.setOnClickListener(this);

        mAdView = (PublisherAdView) findViewById(R.id.adView);
        // The banner request carries no extra targeting. Loading it does not depend on the network
        // check below.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            // When offline, no advertisement is requested, so advIv never receives an image and
            // the popup fields stay empty.
            new GetAdvertiseTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }


        advIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh popup view is inflated on every tap, so values from earlier taps never
                // carry over.
                View view = LayoutInflater.from(TypesActivity.this).inflate(R.layout.adv_popup, null);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(TypesActivity.this);
                alertBuilder.setView(view);
                alertDialog = alertBuilder.create();

                ImageView cancelIv = (ImageView) view.findViewById(R.id.cancelIv);
                TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
                TextView contactNumTv = (TextView) view.findViewById(R.id.contactNumTv);
                TextView addressTv = (TextView) view.findViewById(R.id.addressTv);
                TextView linkTv = (TextView) view.findViewById(R.id.linkTv);
                TextView messageTv = (TextView) view.findViewById(R.id.messageTv);
                LinearLayout messageLayout = (LinearLayout) view.findViewById(R.id.messageLayout);

                nameTv.setText(imageName);

                // The literal "null" is how org.json's getString renders a JSON null value, so
                // both it and an empty string are shown as "Not Available".
                if(imageNumber.equals("null") || imageNumber.equals("")){
                    contactNumTv.setText("Not Available");
                }else{
                    contactNumTv.setText(imageNumber);
                }

                if(imageAddress.equals("null") || imageAddress.equals("")){
                    addressTv.setText("Not Available");
                }else{
                    addressTv.setText(imageAddress);
                }

                // With no usable link the link row is hidden. Its click listener below is still
                // attached but cannot be reached.
                if(imageLink.equals("null") || imageLink.equals("")){
                    linkTv.setVisibility(View.GONE);
                }else {
                    linkTv.setText(imageLink);
                }

                if(imageMessage.equals("null") || imageMessage.equals("")){
                    messageLayout.setVisibility(View.GONE);
                }else{
                    messageTv.setText(imageMessage);
                }

                linkTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the stored link through CommonUtility.webUri in whatever app
                        // handles ACTION_VIEW for that URI.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, CommonUtility.webUri(imageLink));
                        startActivity(browserIntent);
                    }
                });

                cancelIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });


    }

    /**
     * doInBackground only builds and queues the Volley request. Volley does the network work
     * itself and delivers the callbacks on the main thread, so the fields and views can be updated
     * there.
     */
    public class GetAdvertiseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                    new Response.Listener<String>() {
                        JSONObject jsonObject;

                        @Override
                        public void onResponse(String response) {
                            // response
                            try {
                                System.out.println("ADVERTISE_RESS :" + response);
                                jsonObject = new JSONObject(response);
                                // The response must be an object with a "data" array. Only the
                                // first element is used, and all six keys read below must exist or
                                // getString throws and nothing is applied.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    String imageStr = jsonArray.getJSONObject(0).getString("mediapath").trim();
                                    imageName = jsonArray.getJSONObject(0).getString("advertisementname");
                                    imageAddress = jsonArray.getJSONObject(0).getString("address");
                                    imageNumber = jsonArray.getJSONObject(0).getString("mobileno");
                                    imageLink = jsonArray.getJSONObject(0).getString("url").trim();
                                    imageMessage = jsonArray.getJSONObject(0).getString("message");
                                    System.out.println("IMAGE_STR " + imageStr);

                                    // The trimmed mediapath is appended to the media host to form
                                    // the image URL.
                                    Picasso.with(TypesActivity.this).load("http://media.pharmacy.example/" + imageStr).
                                            into(advIv, new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    // advIv is shown only once the image loads. On
                                                    // failure its visibility is left as the layout set
                                                    // it.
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
                        // Errors are ignored, so the image fields keep their previous values,
                        // which are empty strings on first launch.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // error

                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "advertisementlistview");
                    // Asks for advertisements at fixed location id 2, filtered by the city id
                    // stored under "login_city_id".
                    params.put("adlocid", "2");
                    params.put("cityid", CommonUtility.getGlobalString(TypesActivity.this, "login_city_id"));
                    return params;
                }
            };
            VolleyHelper.getInstance(TypesActivity.this).addToRequestQueue(postRequest);
            return null;
        }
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
            case R.id.locationLayout:
                Intent city_intent = new Intent(this, CityActivity.class);
                startActivity(city_intent);
                break;
            // The medicine card goes straight to MedicineListActivity with category id "1" in
            // "category" mode. The other four cards share CategoryActivity and differ only in the
            // category key and the back_value label.
            case R.id.tMedicineCv:
                Intent medicine_intent = new Intent(this, MedicineListActivity.class);
                medicine_intent.putExtra("category_id", "1");
                medicine_intent.putExtra("medicine_state", "category");
                startActivity(medicine_intent);
                break;
            case R.id.tCompanyCv:
                Intent company_intent = new Intent(this, CategoryActivity.class);
                company_intent.putExtra("category", "company");
                company_intent.putExtra("back_value", "Company");
                startActivity(company_intent);
                break;
            case R.id.tStockistCv:
                Intent stoclist_intent = new Intent(this, CategoryActivity.class);
                stoclist_intent.putExtra("category", "stockist");
                stoclist_intent.putExtra("back_value", "Stockist");
                startActivity(stoclist_intent);
                break;
            case R.id.tGenericCv:
                Intent generic_intent = new Intent(this, CategoryActivity.class);
                generic_intent.putExtra("category", "generic");
                generic_intent.putExtra("back_value", "Generic");
                startActivity(generic_intent);
                break;
            case R.id.tUsesCv:
                Intent uses_intent = new Intent(this, CategoryActivity.class);
                uses_intent.putExtra("category", "uses");
                uses_intent.putExtra("back_value", "Uses");
                startActivity(uses_intent);
                break;
            case R.id.tMrCv:
                Intent mr_intent = new Intent(this, CategoryActivity.class);
                mr_intent.putExtra("category", "mr");
                mr_intent.putExtra("back_value", "M.R");
                startActivity(mr_intent);
                break;

        }
    }

    /**
     * Builds a popup that an outside tap cannot close. Contact opens FrenchIgcseActivity and then
     * dismisses; the other button and the cancel icon only dismiss. The local final alertDialog
     * shadows the field, so these listeners close this popup and not the advertisement one.
     */
    public void contactPersonPopup() {
        View promptsView = View.inflate(this, R.layout.contact_app_popup, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);

        alertDialogBuilder.setView(promptsView);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);

        Button contactButton = (Button) promptsView.findViewById(R.id.contactButton);
        Button notButton = (Button) promptsView.findViewById(R.id.notButton);
        ImageView cancelIv = (ImageView) promptsView.findViewById(R.id.cancelIv);

        contactButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent fre_intent = new Intent(TypesActivity.this, FrenchIgcseActivity.class);
                startActivity(fre_intent);
                alertDialog.dismiss();
            }
        });

        notButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            // The banner is paused before super.onPause and resumed after super.onResume. It is
            // destroyed before super.onDestroy, and each step is guarded in case the view was
            // never bound.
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
