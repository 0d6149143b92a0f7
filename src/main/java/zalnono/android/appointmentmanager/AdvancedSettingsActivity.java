/*
 * Lets the user pick the appointment slot length, bookings allowed per slot, first day of week and
 * currency, and saves them to the shared preferences from AppController. onCreate builds each
 * spinner and preselects it from the stored values, and validateAndSaveSettings does the reverse,
 * turning the spinner positions back into numbers. A zero duration, or one the database check
 * rejects, stops the save with a toast. When the stored "1" flag is set, the save needs a network
 * connection and then runs GetSlotsUsingServices, and the screen closes only when
 * onServiceWiseSlotsResponse arrives.
 */
package zalnono.android.appointmentmanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Calendar;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.dialogs.FreeBusyConditionDialog;
import zalnono.android.appointmentmanager.dialogs.SubscribeNowDialog;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Currency;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.onlinecalendar.utils.GetSlotsUsingServices;

public class AdvancedSettingsActivity extends AppCompatActivity implements View.OnClickListener,
        FreeBusyConditionDialog.CalendarFreeBusyListener, SubscribeNowDialog.SubscribeListener,
        AdapterView.OnItemSelectedListener, View.OnTouchListener, GetSlotsUsingServices.ServiceWiseSlotsListener {

    /**
     * Read from preferences in onCreate and used only to preselect the hour and minute spinners;
     * the value that gets saved is always rebuilt from the spinner selections.
     */
    private int mSlotDurationInMinutes = 0;

    private SharedPreferences mSharedPrefs;

    private ProgressDialog mProgressDialog;

    private Spinner mHoursSpinner, mMinutesSpinner;

    private ArrayList<String> mHoursList, mMinutesList;

    /**
     * Localized unit labels added to every spinner entry and stripped off again when saving, so
     * both steps must use the same suffix text.
     */
    private String mHourString = "", mMinutesString = "";

    private Spinner mBookingLimitCountSpinner;

    private TextView mAppointmentLimitLabel;

    private RadioGroup mFirstDayRadioGroup;

    private Spinner mCurrencySpinner;

    /**
     * Holds the parsed currencies in the same order as the currency spinner's adapter, so a
     * spinner position indexes straight into this list.
     */
    private ArrayList<Currency> mCurrencyObjectsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Apply root view inset paddings
        View coordinateLayout = findViewById(R.id.coordinate_layout);
        Utilities.applyBottomInsets(coordinateLayout);

        mHourString = getString(R.string.label_hours);
        mMinutesString = getString(R.string.label_minutes);
        mHoursSpinner = (Spinner) findViewById(R.id.hours_spinner);
        mMinutesSpinner = (Spinner) findViewById(R.id.minutes_spinner);
        mFirstDayRadioGroup = (RadioGroup) findViewById(R.id.first_day_group);
        mCurrencySpinner = (Spinner) findViewById(R.id.currency_spinner);
        mBookingLimitCountSpinner = (Spinner) findViewById(R.id.limit_count_spinner);
        mAppointmentLimitLabel = (TextView) findViewById(R.id.count_label);

        RelativeLayout itemCalendarFreeBusy = (RelativeLayout) findViewById(R.id.item_calendar_free_busy);
        itemCalendarFreeBusy.setOnClickListener(this);

        mSharedPrefs = AppController.getInstance().getPrefsManager();

        // Must be loaded before populateHoursAndMinutes, which splits this value to choose the
        // initial spinner entries.
        mSlotDurationInMinutes = mSharedPrefs.getInt(AppConstants.SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);

        populateHoursAndMinutes();

        ArrayAdapter<CharSequence> mArrayAdapter = ArrayAdapter.createFromResource(this, R.array.allow_booking_count_items, android.R.layout.simple_spinner_item);

        mArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        mBookingLimitCountSpinner.setAdapter(mArrayAdapter);

        int bookingLimit = mSharedPrefs.getInt(AppConstants.BOOKING_LIMIT_PER_SLOT, AppConstants.DEFAULT_BOOKING_LIMIT_PER_SLOT);

        // The stored limit counts from 1 and spinner positions count from 0, so a limit of 3
        // selects position 2; saving adds the 1 back.
        mBookingLimitCountSpinner.setSelection(bookingLimit - 1, true);

        // The default of 2 equals Calendar.MONDAY; any other stored value, such as Calendar.SUNDAY
        // (1), checks the Sunday button.
        int dayValue = mSharedPrefs.getInt(AppConstants.FIRST_DAY_OF_WEEK, 2);

        if (dayValue == 2) {
            mFirstDayRadioGroup.check(R.id.monday);
        } else
            mFirstDayRadioGroup.check(R.id.sunday);

        populateCurrencies();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onItemSelected picks the singular or plural label for the chosen limit; passing null
        // removes any touch listener on these spinners so taps open them normally.
        mBookingLimitCountSpinner.setOnItemSelectedListener(this);
        mBookingLimitCountSpinner.setOnTouchListener(null);
        mCurrencySpinner.setOnTouchListener(null);
    }

    /**
     * Fills the hour spinner with 00 to 23 and the minute spinner with 00 to 55 in steps of 5,
     * then selects the entries that match the stored slot duration.
     */
    private void populateHoursAndMinutes() {

        mHoursList = new ArrayList<>();

        mMinutesList = new ArrayList<>();

        mHoursList.add("00 " + mHourString);
        mHoursList.add("01 " + mHourString);
        mHoursList.add("02 " + mHourString);
        mHoursList.add("03 " + mHourString);
        mHoursList.add("04 " + mHourString);
        mHoursList.add("05 " + mHourString);
        mHoursList.add("06 " + mHourString);
        mHoursList.add("07 " + mHourString);
        mHoursList.add("08 " + mHourString);
        mHoursList.add("09 " + mHourString);
        mHoursList.add("10 " + mHourString);
        mHoursList.add("11 " + mHourString);
        mHoursList.add("12 " + mHourString);
        mHoursList.add("13 " + mHourString);
        mHoursList.add("14 " + mHourString);
        mHoursList.add("15 " + mHourString);
        mHoursList.add("16 " + mHourString);
        mHoursList.add("17 " + mHourString);
        mHoursList.add("18 " + mHourString);
        mHoursList.add("19 " + mHourString);
        mHoursList.add("20 " + mHourString);
        mHoursList.add("21 " + mHourString);
        mHoursList.add("22 " + mHourString);
        mHoursList.add("23 " + mHourString);

        mMinutesList.add("00 " + mMinutesString);
        mMinutesList.add("05 " + mMinutesString);
        mMinutesList.add("10 " + mMinutesString);
        mMinutesList.add("15 " + mMinutesString);
        mMinutesList.add("20 " + mMinutesString);
        mMinutesList.add("25 " + mMinutesString);
        mMinutesList.add("30 " + mMinutesString);
        mMinutesList.add("35 " + mMinutesString);
        mMinutesList.add("40 " + mMinutesString);
        mMinutesList.add("45 " + mMinutesString);
        mMinutesList.add("50 " + mMinutesString);
        mMinutesList.add("55 " + mMinutesString);

        ArrayAdapter<String> hoursAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mHoursList);

        hoursAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        mHoursSpinner.setAdapter(hoursAdapter);

        ArrayAdapter<String> minutesAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, mMinutesList);

        minutesAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        mMinutesSpinner.setAdapter(minutesAdapter);

        // For 95 minutes, hours is 1 and the remainder is 35, padded to "01" and "35", which match
        // hour position 1 and minute position 7.
        int slotDuration = mSlotDurationInMinutes;

        int hours = slotDuration/60;

        String hour = String.valueOf(hours);

        String minuteValue = String.valueOf(slotDuration - hours * 60);

        if(hour.length() == 1) hour = "0" + hour;

        if(minuteValue.length() == 1) minuteValue = "0" + minuteValue;

        String hourFormat = hour + " " + mHourString;

        String minuteFormat = minuteValue + " " + mMinutesString;

        // indexOf needs an exact text match, so a duration of 24 hours or more, or a minute part
        // that is not a multiple of 5, leaves that spinner on its first entry.
        int position = mHoursList.indexOf(hourFormat);

        if (position >= 0) {
            mHoursSpinner.setSelection(position, true);
        }

        position = mMinutesList.indexOf(minuteFormat);

        if (position >= 0) {
            mMinutesSpinner.setSelection(position, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Handles Save and the toolbar Up arrow and returns true for both; any other item goes to
        // the superclass.
        switch(item.getItemId()) {

            case R.id.action_save:
                // When the value under this key is "1", saving needs a connection; if offline,
                // only the retry dialog is shown and nothing is saved.
                String onlineService = mSharedPrefs.getString("gj85h43k6n8m", "0");
                if (onlineService.equals("1")) {
                    if(!Utilities.isDeviceOnline(this)) {
                        Utilities.showRetryAlertDialog(this, getString(R.string.connection_msg3), false);
                    } else validateAndSaveSettings();
                } else validateAndSaveSettings();
                break;

            case android.R.id.home:
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Rebuilds the slot duration from the spinners, checks it, writes every setting in one editor,
     * then either closes the screen or first fetches slots.
     */
    private void validateAndSaveSettings() {
        String hourString = mHoursList.get(mHoursSpinner.getSelectedItemPosition());

        // Strips the unit suffix back off, leaving the digits; if parsing still fails, the hour
        // stays 0.
        hourString = hourString.replace(" " + mHourString, "");

        int hour = 0;

        try {
            hour = Integer.parseInt(hourString);
        } catch(NumberFormatException e) {}

        String minuteString = mMinutesList.get(mMinutesSpinner.getSelectedItemPosition());

        minuteString = minuteString.replace(" " + mMinutesString, "");

        int minutes = 0;

        try {
            minutes = Integer.parseInt(minuteString);
        } catch(NumberFormatException e) {}

        // "01" hours and "35" minutes give 35 + 1 * 60 = 95 minutes.
        int slotDuration = minutes + hour * 60;

        // Zero hours with zero minutes gives 0, which is refused with the valid-duration toast.
        if(slotDuration > 0) {

            AppointmentManagerDatabase dbAdapter = AppController.getInstance().getDbAdapter();

            dbAdapter.open();

            // The shared database adapter is opened only for this single check and closed straight
            // afterwards.
            boolean isSlotDurationValid = dbAdapter.isSlotDurationIsValid(slotDuration);

            dbAdapter.close();

            if(isSlotDurationValid) {
                // Sets MainActivity's static flags before saving so its contents are reloaded with
                // the new settings.
                MainActivity.sIsReloadContents = true;
                MainActivity.mIsAddedNewAppointment = true;

                // Reads the currency at the spinner's position, which relies on the list and the
                // adapter having the same order.
                Currency currencyObject = mCurrencyObjectsList.get(mCurrencySpinner.getSelectedItemPosition());

                SharedPreferences.Editor editor = mSharedPrefs.edit();

                editor.putInt(AppConstants.SLOT_DURATION, slotDuration);

                // Adds the 1 back that onCreate subtracted, so position 2 is stored as a limit of
                // 3.
                editor.putInt(AppConstants.BOOKING_LIMIT_PER_SLOT, mBookingLimitCountSpinner.getSelectedItemPosition() + 1);

                int dayValue = (mFirstDayRadioGroup.getCheckedRadioButtonId() == R.id.monday)
                        ? Calendar.MONDAY : Calendar.SUNDAY;

                editor.putInt(AppConstants.FIRST_DAY_OF_WEEK, dayValue);

                editor.putInt(AppConstants.CURRENCY_ID, currencyObject.getCurrencyId());

                editor.putString(AppConstants.CURRENCY_SYMBOL, currencyObject.getCurrencySymbol());

                editor.putString(AppConstants.CURRENCY_NAME, currencyObject.getCurrencyName());

                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the slot task started below already sees the new values.
                editor.apply();

                String onlineService = mSharedPrefs.getString("gj85h43k6n8m", "0");
                if (onlineService.equals("1")) {

                    // The dialog cannot be cancelled, so the user stays on this screen until
                    // onServiceWiseSlotsResponse dismisses it and finishes.
                    mProgressDialog = new ProgressDialog(this, R.style.CustomProgressBarTheme);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.show();
                    GetSlotsUsingServices mGetSlotsTask = new GetSlotsUsingServices(this, null, null);
                    mGetSlotsTask.execute();
                } else finish();

            } else
                Toast.makeText(this, R.string.alert_greater_slot_duration, Toast.LENGTH_LONG).show();

        } else Toast.makeText(this, R.string.alert_valid_slot_duration, Toast.LENGTH_LONG).show();
    }

    /**
     * Called when GetSlotsUsingServices completes; the response text is not used, and this only
     * dismisses the progress dialog and closes the screen.
     */
    @Override
    public void onServiceWiseSlotsResponse(String realTimeSlotsResponse) {

        if (mProgressDialog != null) mProgressDialog.dismiss();

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_calendar_free_busy:
                FreeBusyConditionDialog dialog = new FreeBusyConditionDialog();
                dialog.show(getSupportFragmentManager(), "condition_dialog");
                break;
        }
    }

    /**
     * If the SMS service is subscribed, this only marks MainActivity for reload; otherwise it
     * offers a subscription through SubscribeNowDialog.
     */
    @Override
    public void onFreeBusyResponse(boolean isSubscribedSMSService) {
        if (isSubscribedSMSService) MainActivity.sIsReloadContents = true;
        else {
            SubscribeNowDialog dialog = new SubscribeNowDialog();
            dialog.show(getSupportFragmentManager(), "sub_dialog");
        }
    }

    /**
     * Parses the currency resource array into Currency objects and display strings, then selects
     * the stored currency, which defaults to id 1.
     */
    private void populateCurrencies() {
        mCurrencyObjectsList = new ArrayList<>();

        ArrayList<String> currenciesList = new ArrayList<>();

        String[] allCurrencies = getResources().getStringArray(R.array.currencies_list);

        int currencyId = mSharedPrefs.getInt(AppConstants.CURRENCY_ID, 1);

        int position = 0;

        for (String currency : allCurrencies) {
            // Each entry must be "id,name,symbol"; the id is parsed as an integer and shown as
            // "name  -  symbol".
            String[] row = currency.split(",");
            Currency currencyObject = new Currency();
            int id = Integer.parseInt(row[0]);
            currencyObject.setCurrencyId(id);
            currencyObject.setCurrencyName(row[1]);
            currencyObject.setCurrencySymbol(row[2]);
            mCurrencyObjectsList.add(currencyObject);
            currenciesList.add(currencyObject.getCurrencyName() + "  -  " + currencyObject.getCurrencySymbol());

            // Turns the matching id into a position as id minus 1, so id 5 selects position 4;
            // this assumes ids start at 1 and follow the array order. If no id matches, position
            // stays 0.
            if(id == currencyId) position = currencyId - 1;
        }

        ArrayAdapter<String> currenciesAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, currenciesList);

        currenciesAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mCurrencySpinner.setAdapter(currenciesAdapter);
        mCurrencySpinner.setSelection(position);
    }

    @Override
    public void onTapSubscribeNow() {
        startActivity(new Intent(this, PremiumDetailsActivity.class));
    }

    /**
     * Position 0 means a limit of one booking, so it gets the singular label; every higher
     * position gets the plural label.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (i > 0) mAppointmentLimitLabel.setText(getString(R.string.label_appointments_slot));
        else mAppointmentLimitLabel.setText(getString(R.string.label_appointment_slot));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * When set as a view's touch listener, shows the subscribe dialog when the finger lifts and
     * returns true for every event, so the view itself never receives the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            SubscribeNowDialog dialog = new SubscribeNowDialog();
            dialog.show(getSupportFragmentManager(), "sub_dialog");
        }
        return true;
    }
}
