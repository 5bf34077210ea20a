package com.dalrarix.does.allmypharmacy.activity;

import android.support.v7.app.AppCompatActivity;

public class SearchCompanyActivity extends AppCompatActivity {
}
