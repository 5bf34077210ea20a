/*
 * Shows a doctor's appointment screen: a date picker limited to today and later, which writes the
 * chosen day into dateTv, and a horizontal row of nine time slots where tapping one highlights it
 * and resets the others. initialize() finds the views, builds the picker and then inflates the
 * slot rows, so the slot listeners find all rows already in apointmentLayout. The appointment
 * button only shows a toast.
 */
package com.dalrarix.does.allmypharmacy.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrarix.does.allmypharmacy.R;
import com.dalrarix.does.allmypharmacy.utility.CommonUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DoctorProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;

    private Bundle bundle;
    private ImageView homeIconIv, dateIv;
    private LinearLayout medLocationLayout, apointmentLayout;
    private TextView mediCityNameTv, dateTv;
    private DatePickerDialog fromDatePickerDialog;
    private SimpleDateFormat sdf;
    private HorizontalScrollView apointmentSv;
    private Button apoButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_profile);
        initialize();
    }

   /* Intializing UI Components */

    public void initialize() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeIconIv = (ImageView) findViewById(R.id.homeIconIv);
        medLocationLayout = (LinearLayout) findViewById(R.id.medLocationLayout);
        mediCityNameTv = (TextView) findViewById(R.id.mediCityNameTv);
        dateTv = (TextView) findViewById(R.id.dateTv);
        dateIv = (ImageView) findViewById(R.id.dateIv);
        apoButton = (Button) findViewById(R.id.apoButton);
        apointmentLayout = (LinearLayout) findViewById(R.id.apointmentLayout);
        apointmentSv = (HorizontalScrollView) findViewById(R.id.apointmentSv);

        mediCityNameTv.setText(CommonUtility.getGlobalString(DoctorProfileActivity.this, "login_city"));

        medLocationLayout.setOnClickListener(this);
        homeIconIv.setOnClickListener(this);
        dateIv.setOnClickListener(this);
        apoButton.setOnClickListener(this);

        // The pattern gives a two-digit day, a short month name in the default locale and a
        // four-digit year.
        sdf = new SimpleDateFormat("dd MMM yyyy");
        setDateTimeField();

        getApointmentTime();

    }





    private void setDateTimeField() {
        Calendar newCalendar = Calendar.getInstance();
        // The picker opens on the current day; the same dialog is reused on each tap of the date
        // icon.
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based, as Calendar.set expects; the time of day stays at
                // now, but the pattern ignores it.
                newDate.set(year, monthOfYear, dayOfMonth);
                dateTv.setText(sdf.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

  /* OnClick Events of the Controls */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.dateIv:
                // The minimum is set to the current time on each opening, so days before today
                // cannot be picked.
                fromDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                fromDatePickerDialog.show();
                break;

            case R.id.apoButton:
                Toast.makeText(DoctorProfileActivity.this, "Apointment Clicked", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    public void getApointmentTime(){

        // Builds nine rows with i from 0 to 8, labelled "0:30 pm" up to "8:30 pm"; for example i =
        // 3 gives "3:30 pm".
        for (int i = 0; i < 9; i++) {

            // Inflated with no parent, so the layout params are set explicitly on the next line.
            LinearLayout designView = (LinearLayout) getLayoutInflater().inflate( R.layout.apointment_time_row, null);
            designView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView timeTv = (TextView) designView.findViewById(R.id.timeTv);
            timeTv.setText(i + ":30 pm");
            // Each listener captures its own slot's TextView, which it highlights when tapped.
            timeTv.setOnClickListener(getOnClickMessage(timeTv));

            apointmentLayout.addView(designView);

        }
        
    }

    private View.OnClickListener getOnClickMessage(final TextView timeTv) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v1) {

                // Every row goes back to the plain border style with black text before the tapped
                // slot is highlighted, so at most one slot shows as selected; each child is cast
                // to LinearLayout, so apointmentLayout must hold only inflated slot rows.
                for (int k = 0; k < apointmentLayout.getChildCount(); k++) {

                    LinearLayout tempLayout = (LinearLayout) apointmentLayout.getChildAt(k);
                    TextView innerTimeTv = (TextView) tempLayout.findViewById(R.id.timeTv);
                    innerTimeTv.setBackgroundResource(R.drawable.border_btn);
                    innerTimeTv.setTextColor(Color.parseColor("#000000"));
                    innerTimeTv.setPadding(20, 10, 20, 10);
                }

                timeTv.setBackgroundResource(R.drawable.button_apointment);
                timeTv.setTextColor(Color.parseColor("#ffffff"));

            }
        };
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
