/*
 * Loads the signed-in user's profile into editable fields, fills the state and city spinners, and
 * posts the edited values back to the server. Control runs as a chain of Volley callbacks on the
 * main thread. The viewprofile response fills the fields, stores profileStateId and profileCityId,
 * and then requests the state list. Selecting a state row sets stateId and requests that state's
 * cities, and selecting a city row sets cityId. The save button checks the name and mobile fields,
 * then sends every field with stateId and cityId, which hold whatever the spinners last selected.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.adapter.CitySpinnerAdapter;
import com.dalrarix.does.allmypharmacy.adapter.StateSpinnerAdapter;
import com.dalrarix.does.allmypharmacy.common.CheckConnection;
import com.dalrarix.does.allmypharmacy.dao.CitySpinnerDAO;
import com.dalrarix.does.allmypharmacy.dao.StateSpinnerDAO;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;
import com.dalrarix.does.allmypharmacy.utility.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the fields the profile shows: loads them (viewprofile), saves them (editprofile) and
 * returns to a fresh ProfileActivity.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private EditText nameEt, mobileEt, firmNameEt, addressEt, landLineEt;
    private Spinner stateSpinner, citySpinner;
    private Button saveButton;
    /**
     * Rows of the state spinner in adapter order; the selection listener indexes this list by
     * spinner position, so it must stay in step with the rows the adapter shows.
     */
    private ArrayList<StateSpinnerDAO> stateSpinnerDAOs;
    /**
     * The city response assigns a new list here before it builds the new adapter, so a position
     * from the city listener indexes the rows that spinner is showing.
     */
    private ArrayList<CitySpinnerDAO> citySpinnerDAOs;
    private ProgressDialog progressDialog;
    /**
     * stateId and cityId hold the spinner selections sent on save, and stay empty until a
     * selection fires; profileStateId and profileCityId hold what the server returned and are used
     * only to choose which rows to preselect.
     */
    private String stateId = "", cityId = "", profileStateId = "", profileCityId = "";

    /**
     * One endpoint serves every request on this screen; the action parameter chooses the
     * operation: viewprofile, state, city or editprofile.
     */
    private String BASE_URL = "https://backend.example/amp/json_backend.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        initialize();
    }

    /**
     * Binds the views, builds the dialog, starts the profile load, then attaches the spinner
     * listeners. Attaching them after the request is queued still works, because Volley delivers
     * responses on the main thread, so none can arrive before this method returns.
     */
    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Edit Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameEt = (EditText) findViewById(R.id.nameEt);
        mobileEt = (EditText) findViewById(R.id.mobileEt);
        firmNameEt = (EditText) findViewById(R.id.firmNameEt);
        addressEt = (EditText) findViewById(R.id.addressEt);
        landLineEt = (EditText) findViewById(R.id.landLineEt);
        stateSpinner = (Spinner) findViewById(R.id.profileStateSpinner);
        citySpinner = (Spinner) findViewById(R.id.profileCitySpinner);
        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);

        // Both lists start empty rather than null, so the listeners and the preselect loops never
        // see null before the server answers.
        stateSpinnerDAOs = new ArrayList<StateSpinnerDAO>();
        citySpinnerDAOs = new ArrayList<CitySpinnerDAO>();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait");
        // Not cancellable by the user; only the response and error callbacks close it.
        progressDialog.setCancelable(false);

        // Without a network only a toast shows: the fields stay blank, the spinners get no rows
        // and nothing retries.
        if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
            progressDialog.show();
            new GetProfileTask().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reload the city list when another state is selected (the spinner may repeat a selection)
                if (!stateSpinnerDAOs.get(position).getStateCode().equals(stateId)) {
                    // Example: the profile's state preselected at position 3 sets stateId to that
                    // row's code and loads its cities; if the listener fires for position 3 again,
                    // the codes match and no second request is sent.
                    stateId = stateSpinnerDAOs.get(position).getStateCode();
                    getCitySpinnerData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The code comes from the current citySpinnerDAOs; if no city list ever arrived,
                // this never runs and cityId stays empty on save.
                cityId = citySpinnerDAOs.get(position).getCityCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saveButton) {
            // Checks stop at the first failure, name before mobile, and input of only spaces
            // counts as empty. The dialog is shown and the save is sent only when both fields pass
            // and a network is present.
            if (nameEt.getText().toString().trim().length() == 0) {
                nameEt.requestFocus();
                nameEt.setError("Enter name first!");
            } else if (mobileEt.getText().toString().trim().length() == 0) {
                mobileEt.requestFocus();
                mobileEt.setError("Enter mobile number first!");
            } else if (CheckConnection.haveNetworkConnection(getApplicationContext())) {
                progressDialog.show();
                new EditProfileTask().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this screen; the super call still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground only queues the viewprofile request and returns null. Parsing and view
     * updates happen later in the Volley callbacks on the main thread.
     */
    public class GetProfileTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The dialog is closed before parsing, so a malformed body, which
                                // only prints a stack trace, still leaves the screen usable.
                                progressDialog.dismiss();
                                System.out.println("Edit_Profile_RESS :" + response);
                                JSONObject jsonObject = new JSONObject(response);
                                // The status must equal Success exactly, including case; the save
                                // response, by contrast, ignores case.
                                if (jsonObject.getString("status").equals("Success")) {
                                    nameEt.setText(jsonObject.getString("custname"));
                                    mobileEt.setText(jsonObject.getString("mobile"));
                                    firmNameEt.setText(jsonObject.getString("firmname"));
                                    addressEt.setText(jsonObject.getString("address"));
                                    landLineEt.setText(jsonObject.getString("mobile2"));
                                    // Both ids are kept only for preselection. The spinners have
                                    // no rows yet, so the state list is requested next, after both
                                    // ids are stored.
                                    profileStateId = jsonObject.getString("stateid");
                                    profileCityId = jsonObject.getString("cityid");
                                    getStateSpinnerData();
                                } else {
                                    Toast.makeText(EditProfileActivity.this, "Some thing went wrong\nPlease try again", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error only closes the dialog, without any message, and the
                            // fields stay blank.
                            progressDialog.dismiss();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "viewprofile");
                    // The user id stored at login decides whose profile is read.
                    params.put("loginid", CommonUtility.getGlobalString(EditProfileActivity.this, "login_user_id"));
                    return params;
                }
            };
            VolleyHelper.getInstance(EditProfileActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }

    /**
     * Fetches every state and shows it in the spinner. It is called only from the profile
     * response, after profileStateId is set, so the preselect loop below has a value to match. The
     * response is a bare JSON array of objects with stateid and statename.
     */
    public void getStateSpinnerData() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                StateSpinnerDAO stateSpinnerDAO = new StateSpinnerDAO();
                                stateSpinnerDAO.setStateCode(jsonObject.getString("stateid"));
                                stateSpinnerDAO.setStateName(jsonObject.getString("statename"));
                                stateSpinnerDAOs.add(stateSpinnerDAO);
                            }
                            // An empty array sets no adapter, so no state is selected and no city
                            // request follows.
                            if (stateSpinnerDAOs.size() > 0) {
                                stateSpinner.setAdapter(new StateSpinnerAdapter(EditProfileActivity.this, stateSpinnerDAOs));
                                // Preselect the profile's state
                                for (int j = 0; j < stateSpinnerDAOs.size(); j++) {
                                    // There is no break, so if codes repeat, the last match wins.
                                    // With no match the spinner keeps its first row, and selecting
                                    // that row loads its cities.
                                    if (stateSpinnerDAOs.get(j).getStateCode().equals(profileStateId)) {
                                        stateSpinner.setSelection(j);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Failures are silent here: the spinner stays without rows and cityId is never
                    // set.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "state");
                return params;
            }
        };
        VolleyHelper.getInstance(EditProfileActivity.this).addToRequestQueue(postRequest);
    }

    /**
     * Requests the cities of stateId and replaces the city spinner's rows; the state listener
     * calls it on each new state. stateId is read in getParams, which Volley calls as it builds
     * the request body, so the value at that moment is the one sent.
     */
    public void getCitySpinnerData() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // cleared only now: the spinner keeps its rows until the new ones are set
                            citySpinnerDAOs = new ArrayList<CitySpinnerDAO>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                CitySpinnerDAO citySpinnerDAO = new CitySpinnerDAO();
                                citySpinnerDAO.setCityCode(jsonObject.getString("cityid"));
                                citySpinnerDAO.setCityName(jsonObject.getString("cityname"));
                                citySpinnerDAOs.add(citySpinnerDAO);
                            }
                            // Only a non-empty list gets a new adapter.
                            if (citySpinnerDAOs.size() > 0) {
                                citySpinner.setAdapter(new CitySpinnerAdapter(EditProfileActivity.this, citySpinnerDAOs));
                                // Preselect the profile's city
                                for (int j = 0; j < citySpinnerDAOs.size(); j++) {
                                    // profileCityId can match only while the profile's own state
                                    // is selected; after the user picks another state, no row
                                    // matches, the first city stays selected and its code becomes
                                    // cityId.
                                    if (citySpinnerDAOs.get(j).getCityCode().equals(profileCityId)) {
                                        citySpinner.setSelection(j);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "city");
                params.put("stateid", stateId);
                return params;
            }
        };
        VolleyHelper.getInstance(EditProfileActivity.this).addToRequestQueue(postRequest);
    }

    /**
     * Queues the editprofile request. It posts the trimmed text of all five fields along with the
     * spinner selections, so the saved state and city are the ones on screen, not the values first
     * loaded.
     */
    public class EditProfileTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, BASE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                progressDialog.dismiss();
                                System.out.println("Edit_Profile_Save :" + response);
                                JSONObject jsonObject = new JSONObject(response);
                                // Any letter case of Success is accepted, and the server's msg
                                // text is shown as the toast.
                                if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                                    Toast.makeText(EditProfileActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                    // ProfileActivity loads only in onCreate: clear it off the stack so a fresh one shows the saved values
                                    Intent intent = new Intent(EditProfileActivity.this, ProfileActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    // The finish call also removes this form when no
                                    // ProfileActivity sat below it, so pressing back from the new
                                    // profile does not return here.
                                    finish();
                                } else {
                                    // A failed status leaves the user on the form with everything
                                    // they typed.
                                    Toast.makeText(EditProfileActivity.this, "Some thing went wrong\nPlease try again", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error only closes the dialog; the form keeps its values,
                            // so save can be tapped again.
                            progressDialog.dismiss();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "editprofile");
                    params.put("loginid", CommonUtility.getGlobalString(EditProfileActivity.this, "login_user_id"));
                    params.put("custname", nameEt.getText().toString().trim());
                    params.put("mobile", mobileEt.getText().toString().trim());
                    params.put("firmname", firmNameEt.getText().toString().trim());
                    params.put("address", addressEt.getText().toString().trim());
                    params.put("mobile2", landLineEt.getText().toString().trim());
                    // Empty strings go out if a spinner never fired a selection, for example when
                    // the state or city list failed to load.
                    params.put("stateid", stateId);
                    params.put("cityid", cityId);
                    return params;
                }
            };
            VolleyHelper.getInstance(EditProfileActivity.this).addToRequestQueue(postRequest);
            return null;
        }
    }
}
