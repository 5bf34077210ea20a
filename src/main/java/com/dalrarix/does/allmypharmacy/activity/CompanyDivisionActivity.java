/*
 * Shows the company division screen by inflating its layout, and holds no state and handles no
 * input of its own.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalrarix.does.allmypharmacy.R;

public class CompanyDivisionActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_division);
    }
}
