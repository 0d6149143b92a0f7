/*
 * Lets the user choose how dates and times are shown, saves each choice in shared preferences
 * under DATE_FORMAT and TIME_FORMAT, and shows an example built with it. The spinner offers date
 * patterns from a string array; the switch picks "HH:mm" when on and "hh:mm a" when off. Every
 * change sets MainActivity.sIsReloadContents and mIsAddedNewAppointment, and ClientsListActivity's
 * onResume checks the first of these and then closes itself.
 */
package zalnono.android.appointmentmanager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Utilities;

public class DateTimeSettingsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener {
    private Calendar mCurrentDateCalendar;
    private Calendar mTimeCalendar;
    private TextView mDateFormatSampleView, mTimeFormatSampleView;
    private Spinner mDateFormatView;
    private Switch mTimeFormatView;
    private SimpleDateFormat mDateTimeFormatter;
    private SharedPreferences mSharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_time_settings_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Utilities.applyWindowsInsets(this, toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        mDateFormatView = findViewById(R.id.date_formats_view);
        mDateFormatSampleView = findViewById(R.id.date_sample_view);
        mTimeFormatSampleView = findViewById(R.id.time_sample_view);
        mTimeFormatView = findViewById(R.id.time_format_view);
        // The current date is used for the date example.
        mCurrentDateCalendar = Calendar.getInstance(Locale.getDefault());

        mTimeCalendar = Calendar.getInstance(Locale.getDefault());
        // The time example is fixed at 13:00 so the two formats differ visibly: "HH:mm" gives
        // 13:00 and "hh:mm a" gives 01:00 with the PM marker.
        mTimeCalendar.set(Calendar.HOUR_OF_DAY, 13);
        mTimeCalendar.set(Calendar.MINUTE, 0);

        mSharedPrefs = AppController.getInstance().getPrefsManager();
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.date_formats_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mDateFormatView.setAdapter(adapter);
        mDateFormatView.setOnItemSelectedListener(this);

        mTimeFormatView.setOnCheckedChangeListener(this);

        // Selects the spinner entry that matches the saved pattern, or "MMM-dd-yyyy" when none is
        // saved; if no entry matches, the spinner stays on its first entry.
        String currentDateFormat = mSharedPrefs.getString(AppConstants.DATE_FORMAT, "MMM-dd-yyyy");
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(currentDateFormat)) {
                mDateFormatView.setSelection(i, true);
                break;
            }
        }

        // Reflect the user saved time format in the switch
        String selectedTimeFormat = mSharedPrefs.getString(AppConstants.TIME_FORMAT, "hh:mm a");
        // Formats without an am/pm marker "a" count as 24-hour. setChecked triggers
        // onCheckedChanged only when the state changes, so the 12-hour example is also filled in here.
        if (!selectedTimeFormat.contains("a")) {
            mTimeFormatView.setChecked(true);
        } else {
            mTimeFormatView.setChecked(false);
            mTimeFormatSampleView.setText(getString(R.string.label_ex) + " " +
                    new SimpleDateFormat(selectedTimeFormat, Locale.getDefault()).format(mTimeCalendar.getTime()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Any date change marks other screens for reloading; the chosen pattern is saved with
        // apply, which writes it without waiting.
        MainActivity.sIsReloadContents = true;
        MainActivity.mIsAddedNewAppointment = true;
        String dateFormat = adapterView.getItemAtPosition(i).toString();
        SharedPreferences.Editor prefsEditor = this.mSharedPrefs.edit();
        prefsEditor.putString(AppConstants.DATE_FORMAT, dateFormat);
        prefsEditor.apply();
        // The new pattern formats the current date for the example.
        mDateTimeFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        mDateFormatSampleView.setText(getString(R.string.label_ex) + " " +
                mDateTimeFormatter.format(mCurrentDateCalendar.getTime()));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // A time change marks the same reload flags as a date change.
        MainActivity.sIsReloadContents = true;
        MainActivity.mIsAddedNewAppointment = true;
        String timeFormat;
        // A checked switch means 24-hour.
        if (b) {
            timeFormat = "HH:mm";
        } else {
            timeFormat = "hh:mm a";
        }
        SharedPreferences.Editor prefsEditor = this.mSharedPrefs.edit();
        prefsEditor.putString(AppConstants.TIME_FORMAT, timeFormat);
        prefsEditor.apply();
        // The chosen pattern formats the fixed 13:00 time for the example.
        mDateTimeFormatter = new SimpleDateFormat(timeFormat, Locale.getDefault());
        mTimeFormatSampleView.setText(getString(R.string.label_ex) + " " +
                mDateTimeFormatter.format(mTimeCalendar.getTime()));
    }
}
