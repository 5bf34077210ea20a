/*
 * Shows a place's name and coordinates and, when the button is pressed, hands them to whatever app
 * handles a geo: link. initialize checks that both "lat" and "lng" extras parse as numbers. If
 * either is missing or not numeric, both are cleared, "Location not found" is shown and the button
 * is hidden, so onClick only builds a link from two values that parsed.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrarix.does.allmypharmacy.R;

/**
 * Where a place is (extras "come_from", "lat", "lng", "data_name"): its name and coordinates, handed to
 * the device's map app as a geo: link. No map is drawn here.
 */
public class MapActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private TextView placeNameTv, coordinatesTv;
    private Button openMapButton;
    private String lat = "", lng = "", dataName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initialize();
    }

    public void initialize() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Location");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        placeNameTv = (TextView) findViewById(R.id.placeNameTv);
        coordinatesTv = (TextView) findViewById(R.id.coordinatesTv);
        openMapButton = (Button) findViewById(R.id.openMapButton);
        openMapButton.setOnClickListener(this);

        // A missing name becomes "", so neither the label nor the encoded part of the link holds
        // null.
        dataName = getIntent().getStringExtra("data_name") == null ? "" : getIntent().getStringExtra("data_name");
        placeNameTv.setText(dataName);
        // a place with only one coordinate comes with the other as "" or "null"
        try {
            lat = getIntent().getStringExtra("lat").trim();
            lng = getIntent().getStringExtra("lng").trim();
            // The results are thrown away; these calls only test that the text parses. A missing
            // extra throws NullPointerException at trim, and "" or "null" throws
            // NumberFormatException, both caught below.
            Double.parseDouble(lat);
            Double.parseDouble(lng);
            coordinatesTv.setText(lat + ", " + lng);
        } catch (NumberFormatException | NullPointerException e) {
            lat = "";
            lng = "";
            coordinatesTv.setText("Location not found");
            openMapButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.openMapButton) {
            Intent map_intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(dataName) + ")"));
            try {
                startActivity(map_intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No map app found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
