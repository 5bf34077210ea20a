package com.dalrarix.does.allmypharmacy.activity;

import android.support.v7.app.AppCompatActivity;

public class AddCompanyActivity extends AppCompatActivity {
}
