/*
 * Shows the details of one record that arrive as Intent extras: name, address, company, a phone
 * number, up to three mobile numbers, a remark, the city and the state. Five card views open list
 * screens filtered by the record's id, and taps on the phone or mobile views open a Yes/No dialog
 * that can place a direct call. A banner ad loads, and GetAdvertiseTask posts a request whose
 * first result fills the image* fields and the advIv picture. Tapping that picture builds a popup
 * from those fields, so they start as "" and the popup also works before the response arrives.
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
import android.util.Log;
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
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailMrActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private TextView dMrNameTv, dMrAddressTv, companyTv;
    private TextView phoneNumTv, dMrMobileTv, dMrMobileTv2, dMrMobileTv3, dMrRemarkTv, dMrPincodeTv, dMrCityTv,
            dMrStateTv, dmrCityNameTv;
    private ImageView homeIconIv;
    private LinearLayout dmrLocationLayout;
    private CardView mrMedicineCv, mrStockistCv, mrCompanyCv, mrDivisionCv, mrGenericCv;
    /**
     * Read from the "mr_id" extra in initialize and sent as "mr_id" with every card-view intent,
     * so each list screen knows which record to filter by.
     */
    private String mrId = "";
    private PublisherAdView mAdView;
    AlertDialog alertDialog;
    private String BASE_URL = "https://android.backend.example/amp/json_backend.php";
    private ImageView advIv;
    /**
     * Set from the first entry of the advertisement response and read when the popup is built; the
     * popup treats both "" and the text "null" as absent.
     */
    private String imageName = "", imageNumber = "", imageAddress = "", imageLink = "", imageMessage = "";
    /**
     * Raw numbers from the mobile extras, kept apart from the TextViews because dMrMobileTv2 shows
     * separator commas around its number; the click handlers dial these values, not the displayed
     * text.
     */
    private String noMob = "", noMob2 = "", noMob3 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_mr);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dMrNameTv = (TextView) findViewById(R.id.dMrNameTv);
        dMrAddressTv = (TextView) findViewById(R.id.dMrAddressTv);
        companyTv = (TextView) findViewById(R.id.companyTv);
        phoneNumTv = (TextView) findViewById(R.id.phoneNumTv);
        dMrMobileTv = (TextView) findViewById(R.id.dMrMobileTv);
        dMrMobileTv2 = (TextView) findViewById(R.id.dMrMobileTv2);
        dMrMobileTv3 = (TextView) findViewById(R.id.dMrMobileTv3);
        dMrRemarkTv = (TextView) findViewById(R.id.dMrRemarkTv);
        dMrPincodeTv = (TextView) findViewById(R.id.dMrPincodeTv);
        dMrCityTv = (TextView) findViewById(R.id.dMrCityTv);
        dMrStateTv = (TextView) findViewById(R.id.dMrStateTv);
        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        dmrLocationLayout = (LinearLayout) findViewById(R.id.dmrLocationLayout);
        dmrCityNameTv = (TextView) findViewById(R.id.dmrCityNameTv);
        dmrCityNameTv.setText(CommonUtility.getGlobalString(this, "login_city"));
        mrMedicineCv = (CardView) findViewById(R.id.mrMedicineCv);
        mrStockistCv = (CardView) findViewById(R.id.mrStockistCv);
        mrCompanyCv = (CardView) findViewById(R.id.mrCompanyCv);
        mrDivisionCv = (CardView) findViewById(R.id.mrDivisionCv);
        mrGenericCv = (CardView) findViewById(R.id.mrGenericCv);
        advIv = (ImageView) findViewById(R.id.advIv);

        mrMedicineCv.setOnClickListener(this);
        mrStockistCv.setOnClickListener(this);
        mrCompanyCv.setOnClickListener(this);
        mrDivisionCv.setOnClickListener(this);
        mrGenericCv.setOnClickListener(this);
        dmrLocationLayout.setOnClickListener(this);
        phoneNumTv.setOnClickListener(this);
        dMrMobileTv.setOnClickListener(this);
        dMrMobileTv2.setOnClickListener(this);
        dMrMobileTv3.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);

        dMrNameTv.setText(getIntent().getStringExtra("mr_name"));
        dMrAddressTv.setText(getIntent().getStringExtra("mr_address"));
        companyTv.setText(getIntent().getStringExtra("mr_company"));

        dMrMobileTv.setText(getIntent().getStringExtra("mr_mob"));
        phoneNumTv.setText(getIntent().getStringExtra("mr_phone"));
        noMob = getIntent().getStringExtra("mr_mob");
        noMob2 = getIntent().getStringExtra("mr_mob2");
        noMob3 = getIntent().getStringExtra("mr_mob3");

        // separate with comma mobile numbers
        if (!getIntent().getStringExtra("mr_mob2").equalsIgnoreCase("")) {
            if (!getIntent().getStringExtra("mr_mob3").equalsIgnoreCase("")) {
                dMrMobileTv2.setText(", " + getIntent().getStringExtra("mr_mob2") + ", ");
            } else {
                dMrMobileTv2.setText(", " + getIntent().getStringExtra("mr_mob2"));
            }
        } else {
            if (!getIntent().getStringExtra("mr_mob3").equalsIgnoreCase("")) {
                dMrMobileTv2.setText(", ");
            } else {
                dMrMobileTv2.setText("");
            }
        }
        // The third view is hidden when its number is empty, which also removes its click target;
        // the second view stays visible even when its text is "".
        if (!getIntent().getStringExtra("mr_mob3").equalsIgnoreCase("")) {
            dMrMobileTv3.setVisibility(View.VISIBLE);
            dMrMobileTv3.setText(getIntent().getStringExtra("mr_mob3"));
        } else {
            dMrMobileTv3.setVisibility(View.GONE);
            dMrMobileTv3.setText("");
        }

        dMrRemarkTv.setText(getIntent().getStringExtra("mr_remark"));
        mrId = getIntent().getStringExtra("mr_id");
        dMrCityTv.setText(getIntent().getStringExtra("mr_city"));
        dMrStateTv.setText(getIntent().getStringExtra("mr_state"));

        // The banner ad and the advertisement fetch both start here; onPause, onResume and
        // onDestroy pass the lifecycle on to mAdView.
        mAdView = (PublisherAdView) findViewById(R.id.adView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        new GetAdvertiseTask().execute();
        // Builds a new popup on every tap from the image* fields as they stand at that moment. If
        // they are still "", the number and address read "Not Available" and the link and message
        // rows are hidden.
        advIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater li = LayoutInflater.from(DetailMrActivity.this);
                View promptsView = li.inflate(R.layout.adv_popup, null);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(DetailMrActivity.this);
                alertBuilder.setView(promptsView);
                // Kept in a field so that cancelIv's listener, created below, can dismiss this
                // dialog.
                alertDialog = alertBuilder.create();
                ImageView cancelIv = (ImageView) promptsView.findViewById(R.id.cancelIv);
                TextView nameTv = (TextView) promptsView.findViewById(R.id.nameTv);
                TextView contactNumTv = (TextView) promptsView.findViewById(R.id.contactNumTv);
                TextView addressTv = (TextView) promptsView.findViewById(R.id.addressTv);
                TextView linkTv = (TextView) promptsView.findViewById(R.id.linkTv);
                TextView messageTv = (TextView) promptsView.findViewById(R.id.messageTv);
                LinearLayout messageLayout = (LinearLayout) promptsView.findViewById(R.id.messageLayout);
                nameTv.setText(imageName);
                if (imageNumber.equals("null") || imageNumber.equals("")) {
                    contactNumTv.setText("Not Available");
                } else {
                    contactNumTv.setText(imageNumber);
                }
                if (imageAddress.equals("null") || imageAddress.equals("")) {
                    addressTv.setText("Not Available");
                } else {
                    addressTv.setText(imageAddress);
                }
                if (imageLink.equals("null") || imageLink.equals("")) {
                    linkTv.setVisibility(View.GONE);
                } else {
                    linkTv.setText(imageLink);
                }
                if (imageMessage.equals("null") || imageMessage.equals("")) {
                    messageLayout.setVisibility(View.GONE);
                } else {
                    messageTv.setText(imageMessage);
                }
                linkTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads imageLink when the link is tapped, after the popup has already
                        // checked that it is neither "" nor "null".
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
     * Go previous activity when click on back arrow button
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the item is still passed to super afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all clickable views, and the view id picks the action.
        switch (v.getId()) {
            case R.id.homeIconIv:
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                break;
            case R.id.dmrLocationLayout:
                Intent city_intent = new Intent(this, CityActivity.class);
                startActivity(city_intent);
                break;
            // Each card opens its list screen with a state extra of "mr" plus mrId. The state key
            // differs per screen (medicine_state, stockist_state, company_state, div_state,
            // generic_state), so it has to match what the target screen reads.
            case R.id.mrMedicineCv:
                Intent medicine_intent = new Intent(this, MedicineListActivity.class);
                medicine_intent.putExtra("medicine_state", "mr");
                medicine_intent.putExtra("mr_id", mrId);
                startActivity(medicine_intent);
                break;
            case R.id.mrStockistCv:
                Intent stockist_intent = new Intent(this, StockistListActivity.class);
                stockist_intent.putExtra("stockist_state", "mr");
                stockist_intent.putExtra("mr_id", mrId);
                startActivity(stockist_intent);
                break;
            case R.id.mrCompanyCv:
                Intent comp_intent = new Intent(this, CompanyListActivity.class);
                comp_intent.putExtra("company_state", "mr");
                comp_intent.putExtra("mr_id", mrId);
                startActivity(comp_intent);
                break;
            case R.id.mrDivisionCv:
                Intent div_intent = new Intent(this, CompDivListActivity.class);
                div_intent.putExtra("div_state", "mr");
                div_intent.putExtra("mr_id", mrId);
                startActivity(div_intent);
                break;
            case R.id.mrGenericCv:
                Intent generic_intent = new Intent(this, GenericListActivity.class);
                generic_intent.putExtra("generic_state", "mr");
                generic_intent.putExtra("mr_id", mrId);
                startActivity(generic_intent);
                break;
            // The landline is read from phoneNumTv's text when Yes is pressed, not from a field.
            // An empty text or the text "null" shows "Number not found" instead of calling.
            case R.id.phoneNumTv:
                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(this);
                alertDialogBuilder1.setTitle("Do you want to call?");
                // set dialog message
                alertDialogBuilder1
                        .setMessage("yes or No!")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                if (!phoneNumTv.getText().toString().equals("") && !phoneNumTv.getText().toString().equals("null")) {
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + phoneNumTv.getText().toString()));
                                    if (ActivityCompat.checkSelfPermission(DetailMrActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        return;
                                    }
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(DetailMrActivity.this, "Number not found", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog1 = alertDialogBuilder1.create();
                alertDialog1.show();
                break;
            // An empty mobile number does nothing, not even a dialog. A number such as "null"
            // passes this check, opens the dialog, and then gets the "Number not found" toast from
            // callMob.
            case R.id.dMrMobileTv:
                if (!noMob.equals("")) {
                    Log.e("Mobi..1", ".." + noMob);
                    callMob(noMob);
                }
                break;
            case R.id.dMrMobileTv2:
                if (!noMob2.equals("")) {
                    Log.e("Mobi..2", ".." + noMob2);
                    callMob(noMob2);
                }
                break;
            case R.id.dMrMobileTv3:
                if (!noMob3.equals("")) {
                    Log.e("Mobi..3", ".." + noMob3);
                    callMob(noMob3);
                }
                break;
        }
    }

    /**
     * Shows a Yes/No confirmation that cannot be dismissed by tapping outside
     * (setCancelable(false)). On Yes, a number that is neither "" nor "null" is dialled with
     * ACTION_CALL, which places the call directly instead of opening the dialer. No closes the
     * dialog.
     */
    public void callMob(final String nob) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Do you want to call?");
        // set dialog message
        alertDialogBuilder
                .setMessage("yes or No!")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        if (!nob.equals("") && !nob.equals("null")) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + nob));
                            if (ActivityCompat.checkSelfPermission(DetailMrActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            startActivity(intent);
                        } else {
                            Toast.makeText(DetailMrActivity.this, "Number not found", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /****** advertise data from service ******/

    public class GetAdvertiseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonObject;
                    try {
                        System.out.println("ADVERTISE_RESS :" + response);
                        jsonObject = new JSONObject(response);
                        // Only the first entry of the "data" array is used, and an empty array
                        // leaves the fields and the picture unchanged. Each getString throws on a
                        // missing key, and the catch only prints it. For example, if "url" is
                        // missing, the name, address and number are already set, but imageLink and
                        // imageMessage keep their earlier values.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            // Trimmed before it is appended to the fixed host prefix in the load
                            // call below.
                            String imageStr = jsonArray.getJSONObject(0).getString("mediapath").trim();
                            imageName = jsonArray.getJSONObject(0).getString("advertisementname");
                            imageAddress = jsonArray.getJSONObject(0).getString("address");
                            imageNumber = jsonArray.getJSONObject(0).getString("mobileno");
                            imageLink = jsonArray.getJSONObject(0).getString("url").trim();
                            imageMessage = jsonArray.getJSONObject(0).getString("message");
                            System.out.println("IMAGE_STR " + imageStr);
                            // advIv is made visible only after Picasso has loaded the picture; on
                            // an error its visibility stays as the layout set it.
                            Picasso.with(DetailMrActivity.this).
                                    load("http://amp.backend.example/" + imageStr).into(advIv, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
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
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The form body sends the action name, the ad-location id, and the city id
                    // saved under "login_city_id".
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "advertisementlistview");
                    params.put("adlocid", "8");
                    params.put("cityid", CommonUtility.getGlobalString(DetailMrActivity.this, "login_city_id"));
                    return params;
                }
            };
            VolleyHelper.getInstance(DetailMrActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause, resumed after super.onResume, and destroyed
        // before super.onDestroy. The null checks cover a call that comes before initialize has
        // assigned mAdView.
        if (mAdView != null) {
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
