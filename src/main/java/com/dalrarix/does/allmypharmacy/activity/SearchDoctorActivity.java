package com.dalrarix.does.allmypharmacy.activity;

import android.support.v7.app.AppCompatActivity;

public class SearchDoctorActivity extends AppCompatActivity {
}
