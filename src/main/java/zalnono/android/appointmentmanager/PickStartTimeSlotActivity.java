/*
 * Shows the open appointment start times for one day as a grid of slots, and lists that day's
 * booked appointments below it. Slots are built from the stored working hours, then closed for
 * breaks, for appointments that have reached the per-slot booking limit, and where the service
 * would overrun a stretch of open slots. getDayWiseUsersWorkingData is the single rebuild path,
 * run on creation and after each date change from the picker or the previous/next buttons. It
 * refills mSlotListToShow, which the grid adapter and the item-click listener read by position.
 * Tapping an open slot hands the client, service, date and slot time on to
 * PickEndTimeSlotActivity. When Google Calendar sync is on, a fetch for the selected date draws
 * its events into a separate container, which each rebuild clears.
 */
package zalnono.android.appointmentmanager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.calendar.model.EventAttendee;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.adapters.CustomSlotsGridViewAdapter;
import zalnono.android.appointmentmanager.adapters.ExpandableHeightGridView;
import zalnono.android.appointmentmanager.calendar.CalenderEventFetchApi;
import zalnono.android.appointmentmanager.dialogs.CustomDatePickerDialog;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.EventModel;
import zalnono.android.appointmentmanager.models.Slot;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.models.WeekDay;

/**
 * Acts as its own click handler for the date label and the previous/next buttons, as the listener
 * for the custom date picker, and as the callback for the Google Calendar event fetch.
 */
public class PickStartTimeSlotActivity extends AppCompatActivity implements View.OnClickListener,
        CustomDatePickerDialog.DatePickerListener, CalenderEventFetchApi.GetGoogleCalendarEvents {

    /**
     * mDateFormatter keys special-day slots by date, mDayNameFormatter picks the week-day
     * settings, and mTimeFormatter writes and parses the internal slot and range strings that are
     * compared against each other; the two user formatters only produce text for display.
     */
    private SimpleDateFormat mDateFormatter, mDayNameFormatter, mTimeFormatter, mUserDateFormatter, mUserTimeFormatter;
    private AppointmentManagerDatabase mDbAdapter;
    private ExpandableHeightGridView mSlotGridView;
    private TextView mNoSlotView, mServiceNameView, mDateView;
    /**
     * Start of today, fixed when the screen is created; neither the previous button nor the date
     * picker will select a day before it.
     */
    private long mCurrentDate = 0;
    /**
     * The day currently shown; every rebuild, date change and outgoing intent reads it.
     */
    private Calendar mCurrentlySelectedDateCalendar;
    /**
     * Shared by the grid adapter and the item-click listener, so list positions must match grid
     * positions; a status of 1 marks an open slot and 0 a closed one.
     */
    private ArrayList<Slot> mSlotListToShow;
    private CustomSlotsGridViewAdapter mSlotsAdapter;
    private ViewGroup mAppointmentsContainer;
    private ViewGroup mCalenderEventsContainer;
    private ImageButton mPreButton, mNextButton;
    private String mServiceName = "", mServiceColor = "", mStarterScreen = "", mClientFirstName = "", mClientLastName = "", mClientMobileNumber = "";
    /**
     * mBookingLimitPerSlot is the bookedCount at which an appointment starts blocking its time
     * range; mServiceDurationInMinutes ends up equal to mSlotDuration after onCreate.
     */
    private int mServiceId = 0, mSlotDuration = 0, mServiceDurationInMinutes = 0, mClientId = 0, mBookingLimitPerSlot = 1;
    /**
     * Outer layout that hosts mCalenderEventsContainer while Google events are shown; it is
     * emptied whenever the slots are rebuilt.
     */
    private LinearLayout mcontainerLayout;
    /**
     * Shown while a calendar fetch runs and dismissed in onGoogleCalendarEventsResponse.
     */
    private ProgressDialog mProgressDialog;
    public GoogleAccountCredential mCredential;
    /**
     * OAuth scope requested for the credential used by the calendar fetch.
     */
    public static final String[] SCOPES = {"https://www.googleapis.com/auth/calendar"};
    /**
     * Request code for the GET_ACCOUNTS permission prompt, matched again in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_ID_GET_ACCOUNTS = 1;
    public SharedPreferences mSharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found after setContentView, and every rebuild reads these fields, so all
        // of this setup has to come before the first getDayWiseUsersWorkingData call.
        setContentView(R.layout.activity_pick_appointment_slot);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));
        mSlotGridView = (ExpandableHeightGridView) findViewById(R.id.slot_grid_view);
        // Expanded mode lets the grid take its full height, so the slots can sit in a scrolling
        // layout together with the appointment list.
        mSlotGridView.setExpanded(true);
        mNoSlotView = (TextView) findViewById(R.id.not_found);
        mServiceNameView = (TextView) findViewById(R.id.appointment_service);
        mDateView = (TextView) findViewById(R.id.dateView);
        mDateView.setOnClickListener(this);
        mPreButton = (ImageButton) findViewById(R.id.action_prev);
        mNextButton = (ImageButton) findViewById(R.id.action_next);
        mPreButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mcontainerLayout = (LinearLayout) findViewById(R.id.lay);
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        boolean isGoogleCalSyncActive = mSharedPrefs.getBoolean("is_google_cal_sync_active", false);
        // The credential is built only when sync is active; refreshResults checks the same
        // preference before it uses mCredential, which stays null otherwise.
        if (isGoogleCalSyncActive) {
            mCredential = GoogleAccountCredential.usingOAuth2(
                    getApplicationContext(), Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff()).setSelectedAccountName(mSharedPrefs.getString("google_account", null));
        }
        mAppointmentsContainer = (ViewGroup) findViewById(R.id.appointments_container);
        mCalenderEventsContainer = (ViewGroup) findViewById(R.id.mCalenderEventsContainer);
        mDbAdapter = AppController.getInstance().getDbAdapter();
        // Both values come from separate getNormalizedDate calls, so moving the selected calendar
        // never shifts the lower bound in mCurrentDate.
        mCurrentDate = Utilities.getNormalizedDate().getTimeInMillis();
        mCurrentlySelectedDateCalendar = Utilities.getNormalizedDate();
        mDateFormatter = AppController.getInstance().getDateFormatter();
        mDayNameFormatter = AppController.getInstance().getDayNameFormatter();
        mTimeFormatter = AppController.getInstance().getTimeFormatter();
        mUserDateFormatter = AppController.getInstance().getUserDateFormatter();
        mUserTimeFormatter = AppController.getInstance().getUserTimeFormatter();
        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        // Slot length and booking limit come from preferences, with the AppConstants defaults when
        // they were never saved.
        mSlotDuration = prefs.getInt(AppConstants.SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);
        mBookingLimitPerSlot = prefs.getInt(AppConstants.BOOKING_LIMIT_PER_SLOT, AppConstants.DEFAULT_BOOKING_LIMIT_PER_SLOT);
        mSlotListToShow = new ArrayList<>();
        // The initialization callback only logs its status; the banner request below is made at
        // once and does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.i("InitializationStatus",initializationStatus.toString());
            }
        });
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Caller extras carry the client, the service, the starting screen and the day to show;
        // without extras the fields keep their defaults and the day stays today.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mClientId = extras.getInt(AppConstants.CLIENT_ID, 0);
            mClientFirstName = extras.getString(AppConstants.CLIENT_FIRST_NAME, "");
            mClientLastName = extras.getString(AppConstants.CLIENT_LAST_NAME, "");
            mClientMobileNumber = extras.getString(AppConstants.CLIENT_MOBILE_NUMBER, "");
            mStarterScreen = extras.getString(AppConstants.STARTER_SCREEN, "NA");
            // A missing APPOINTMENT_DATE gives 0 here, so the calendar moves to that instant
            // rather than staying on today.
            mCurrentlySelectedDateCalendar.setTimeInMillis(extras.getLong(AppConstants.APPOINTMENT_DATE, 0));
            mServiceDurationInMinutes = extras.getInt(AppConstants.SERVICE_DURATION, 0);
            mServiceId = extras.getInt(AppConstants.SERVICE_ID, 0);
            mServiceName = extras.getString(AppConstants.SERVICE_NAME, "");
            mServiceColor = extras.getString(AppConstants.SERVICE_COLOR, "");
            mServiceNameView.setText(mServiceName);
            mServiceNameView.setVisibility(View.GONE);
            // The GET_ACCOUNTS check runs only when the screen was opened with extras.
            checkValidUserPermissions();
        }

        // This replaces any SERVICE_DURATION from the extras, so the database queries, the run
        // check and the duration passed on to the end-time screen all use the slot length.
        mServiceDurationInMinutes = mSlotDuration;
        mSlotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
                // Positions map straight into mSlotListToShow because the adapter was built from
                // this same list.
                Slot slot = mSlotListToShow.get(position);
                // Closed slots (status 0) ignore taps.
                if (slot.getSlotStatus() == 1) {
                    // From the appointment screen, the end-time screen is started for a result so
                    // this screen can relay the final choice back; any other starter opens the
                    // end-time screen and closes this one.
                    if (mStarterScreen.equalsIgnoreCase("APPOINTMENT")) {
                        Intent serviceDetailIntent = new Intent(PickStartTimeSlotActivity.this, PickEndTimeSlotActivity.class);
                        serviceDetailIntent.putExtra(AppConstants.SERVICE_ID, mServiceId);
                        serviceDetailIntent.putExtra(AppConstants.CLIENT_ID, mClientId);
                        serviceDetailIntent.putExtra(AppConstants.CLIENT_FIRST_NAME, mClientFirstName);
                        serviceDetailIntent.putExtra(AppConstants.CLIENT_LAST_NAME, mClientLastName);
                        serviceDetailIntent.putExtra(AppConstants.CLIENT_MOBILE_NUMBER, mClientMobileNumber);
                        serviceDetailIntent.putExtra(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                        serviceDetailIntent.putExtra(AppConstants.APPOINTMENT_DATE, mCurrentlySelectedDateCalendar.getTimeInMillis());
                        serviceDetailIntent.putExtra(AppConstants.APPOINTMENT_TIME, slot.getSlotTime());
                        serviceDetailIntent.putExtra(AppConstants.SERVICE_NAME, mServiceName);
                        serviceDetailIntent.putExtra(AppConstants.SERVICE_COLOR, mServiceColor);
                        serviceDetailIntent.putExtra(AppConstants.STARTER_SCREEN, mStarterScreen);
                        // Request code 200 is the one onActivityResult waits for.
                        PickStartTimeSlotActivity.this.startActivityForResult(serviceDetailIntent, 200);
                    } else {
                        Intent serviceDetailIntent = new Intent(PickStartTimeSlotActivity.this, PickEndTimeSlotActivity.class);
                        serviceDetailIntent.putExtra(AppConstants.SERVICE_ID, mServiceId);
                        serviceDetailIntent.putExtra(AppConstants.CLIENT_ID, mClientId);
                        serviceDetailIntent.putExtra(AppConstants.CLIENT_FIRST_NAME, mClientFirstName);
                        serviceDetailIntent.putExtra(AppConstants.CLIENT_LAST_NAME, mClientLastName);
                        serviceDetailIntent.putExtra(AppConstants.CLIENT_MOBILE_NUMBER, mClientMobileNumber);
                        serviceDetailIntent.putExtra(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                        serviceDetailIntent.putExtra(AppConstants.APPOINTMENT_DATE, mCurrentlySelectedDateCalendar.getTimeInMillis());
                        serviceDetailIntent.putExtra(AppConstants.APPOINTMENT_TIME, slot.getSlotTime());
                        serviceDetailIntent.putExtra(AppConstants.SERVICE_NAME, mServiceName);
                        serviceDetailIntent.putExtra(AppConstants.SERVICE_COLOR, mServiceColor);
                        serviceDetailIntent.putExtra(AppConstants.STARTER_SCREEN, mStarterScreen);
                        startActivity(serviceDetailIntent);
                        // This screen closes so that going back from the end-time screen skips the
                        // slot grid.
                        finish();
                    }
                }
            }
        });

        // First build of the grid for the day chosen above; it must run after the formatters,
        // preferences and views are set.
        getDayWiseUsersWorkingData();
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A stored in_app_expiry_date of 0, or none at all, keeps the banner visible; any
                // other value hides it once the ad has loaded.
                long inAppExpiry = prefs.getLong("in_app_expiry_date",0);
                if(inAppExpiry==0){
                    mAdView.setVisibility(View.VISIBLE);
                }else{
                    mAdView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Fetches Google Calendar events for the selected day only when sync is active; the result
     * comes back asynchronously through onGoogleCalendarEventsResponse, which closes the progress
     * dialog.
     */
    private void refreshResults() {
        if (mSharedPrefs.getBoolean("is_google_cal_sync_active", false)) {
            try {

                mProgressDialog = ProgressDialog.show(this, "", getString(R.string.alert_init));
                new CalenderEventFetchApi(this, mCurrentlySelectedDateCalendar.getTimeInMillis(), mCredential).execute();
            } catch (Exception e) {
                // Any exception thrown while starting the fetch ends in this short toast.
                Toast.makeText(this, "no event found", Toast.LENGTH_SHORT).show();

            }
        }

    }

    /**
     * Resets the event area to hold only the heading at index 0, so the events added next can
     * start at index 1 below it.
     */
    private void addGoogleEventsHeadingContainer() {
        mCalenderEventsContainer.removeAllViews();
        mcontainerLayout.removeAllViews();
        ViewGroup container;
        container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.google_calender_heading, mCalenderEventsContainer, false);
        mCalenderEventsContainer.addView(container, 0);
        // Re-attaches the event container to the outer layout, which was emptied two lines above.
        mcontainerLayout.addView(mCalenderEventsContainer);

    }

    /**
     * Builds one row for a calendar event and inserts it into mCalenderEventsContainer; errors
     * from parsing or colour handling are caught, and the row is then left out.
     */
    private void addGoogleEventsToAppointmentContainer(EventModel ev, int index) {
        try {
            // The outer layout is emptied before the event container is added back at the end, so
            // the container is its child only once however many events are drawn.
            mcontainerLayout.removeAllViews();
            ViewGroup container;
            container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.appointment_item_calender, mCalenderEventsContainer, false);
            LinearLayout itemLayout = (LinearLayout) container.findViewById(R.id.item_layout);
            TextView appointmentStatus = (TextView) container.findViewById(R.id.appointment_status);
            TextView time = (TextView) container.findViewById(R.id.from_time);
            TextView customerFirstName = (TextView) container.findViewById(R.id.customer_name);
            TextView serviceName = (TextView) container.findViewById(R.id.appointment_service);
            View serviceColor = container.findViewById(R.id.service_color);
            String start = "";
            String end = "";
            try {
                // Event times are read as timestamps with milliseconds and a numeric zone offset,
                // then shown as 12-hour clock text; a time that fails to parse stays empty and
                // raises a toast.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                SimpleDateFormat simple = new SimpleDateFormat("hh:mm a");
                try {
                    start = simple.format(sdf.parse(ev.getStartDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(PickStartTimeSlotActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                try {
                    end =simple.format(sdf.parse(ev.getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(PickStartTimeSlotActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Builds the attendee text: none gives "No Name", one gives that display name, and
                // several give one name per line.
                String attendiesList = "No Name";
                try {
                    List<EventAttendee> attendees = ev.getInvites();
                    if (attendees == null || attendees.size() == 0) {
                        attendiesList = "No Name";
                    } else {
                        if (attendees.size() > 0) {

                            if (attendees.size() == 1)
                                attendiesList = attendees.get(0).getDisplayName();
                            else {
                                for (int i = 0; i < attendees.size(); i++) {
                                    String attendeeName = attendees.get(i).getDisplayName();
                                    // The placeholder is removed on the first pass and each name
                                    // is appended after a newline, then trimmed; attendees A and B
                                    // give "" + "\nA" → "A", then "A\nB".
                                    attendiesList = attendiesList.replace("No Name", "").concat("\n" + attendeeName).trim();
                                }
                            }

                        }
                    }

                    customerFirstName.setText(attendiesList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                time.setText(start + " - " + end);
                if (ev.getSummary() == null) {
                    serviceName.setText("No Title");
                } else {
                    serviceName.setText(ev.getSummary());
                }
                // Color.parseColor throws IllegalArgumentException on text it cannot read; the
                // surrounding catch then skips the addView below, so the row is dropped.
                serviceName.setTextColor(Color.parseColor(ev.getColorId()));
                appointmentStatus.setText(ev.getStatus());
                appointmentStatus.setBackgroundColor(Color.parseColor(ev.getColorId()));
                serviceColor.setBackgroundColor(Color.parseColor(ev.getColorId()));
                itemLayout.setTag(ev);
                // Math.min keeps the insert index within the current child count, so an index past
                // the end becomes an append instead of an IndexOutOfBoundsException.
                mCalenderEventsContainer.addView(container, Math.min(index, mCalenderEventsContainer.getChildCount()));
                mcontainerLayout.addView(mCalenderEventsContainer);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception i) {
            i.printStackTrace();
        }

    }

    /**
     * Rebuilds the whole screen for mCurrentlySelectedDateCalendar: date label, appointment list,
     * slot list and grid adapter. It also clears any Google events drawn for the previous day.
     */
    private void getDayWiseUsersWorkingData() {
        mDateView.setText(mUserDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()));
        String dayName = mDayNameFormatter.format(mCurrentlySelectedDateCalendar.getTime());
        ArrayList<String> appClosedTiming = new ArrayList<>();
        // The adapter stays open across the three reads, and getBookedAppointments uses it too, so
        // it must run before close().
        mDbAdapter.open();
        ArrayList<Slot> specialSlots = mDbAdapter.getSpecialSlotsByDayForBook(mDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()), mServiceDurationInMinutes);
        WeekDay weekDay = mDbAdapter.getWeekDaySettings(dayName, mServiceDurationInMinutes);
        ArrayList<String> bookedSlots = getBookedAppointments(mCurrentlySelectedDateCalendar.getTimeInMillis());
        mDbAdapter.close();
        int isWorkingDay = 0;
        // Special-day rows for this date override the week-day settings; without any rows, the
        // week day's working flag and break times apply.
        if (specialSlots.size() > 0) {
            /** Check special day working status */
            boolean isSpecialDay = true;
            for (Slot slot : specialSlots) {
                // One row marked non-working makes the whole special day non-working, and the loop
                // stops there because no slots will be built.
                if (slot.getDayWorkingStatus() == 0) {
                    isSpecialDay = false;
                    break;
                }
                if (slot.getSlotStatus() == 0) {
                    // A closed special slot's time is stored as a start-end range, split on "-" by
                    // the break loop below.
                    appClosedTiming.add(slot.getSlotTime());
                }
            }
            if (isSpecialDay)
                isWorkingDay = 1;
        } else {
            // Working flag 1 means open; any other value shows the "no slots" view.
            isWorkingDay = weekDay.getIsWorking();
            appClosedTiming.addAll(weekDay.getBreakTimes());
        }
        // Clearing first means a non-working day hands an empty list to the new adapter.
        mSlotListToShow.clear();
        if (isWorkingDay == 1) {// if current day is working day
            mNoSlotView.setVisibility(View.GONE);
            mSlotGridView.setVisibility(View.VISIBLE);
            Calendar startTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            try {
                // The grid window always comes from the week-day start and end times, even on a
                // special day. If parsing fails, the end is set to the start and no slots are built.
                startTime.setTime(mTimeFormatter.parse(weekDay.getStartTime()));
                endTime.setTime(mTimeFormatter.parse(weekDay.getEndTime()));
            } catch (ParseException e) {
                e.printStackTrace();
                endTime.setTimeInMillis(startTime.getTimeInMillis());
            }
            // Both ends move back one slot and the loop adds one slot before each add, so slots
            // start at the opening time and stop before the closing time. With 09:00–10:00 and 30
            // minutes: 08:30 < 09:30 gives 09:00, 09:00 < 09:30 gives 09:30, and 09:30 ends the
            // loop.
            startTime.add(Calendar.MINUTE, -(mSlotDuration));
            endTime.add(Calendar.MINUTE, -(mSlotDuration));
            while (startTime.getTimeInMillis() < endTime.getTimeInMillis()) {
                startTime.add(Calendar.MINUTE, mSlotDuration);
                Slot slot = new Slot();
                slot.setSlotTime(mTimeFormatter.format(startTime.getTime()));
                slot.setUserSlotTime(mUserTimeFormatter.format(startTime.getTime()));
                slot.setSlotStatus(1);
                mSlotListToShow.add(slot);
            }

            /** setting up break time as inactive slots */

            for (int i = 0; i < appClosedTiming.size(); i++) {
                // Each closed range is "start-end", which relies on the time format having no
                // hyphen of its own.
                String[] closedTiming = appClosedTiming.get(i).split("-");
                String cStartTime = closedTiming[0];
                String cEndTime = closedTiming[1];
                Calendar cStart = Calendar.getInstance();
                Calendar cEnd = Calendar.getInstance();
                try {
                    cStart.setTime(mTimeFormatter.parse(cStartTime));

                    cEnd.setTime(mTimeFormatter.parse(cEndTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                for (int j = 0; j < mSlotListToShow.size(); j++) {

                    Slot slot = mSlotListToShow.get(j);
                    Calendar calendar = Calendar.getInstance();
                    try {
                        calendar.setTime(mTimeFormatter.parse(slot.getSlotTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The range is half-open: with a 12:00-13:00 break and 30-minute slots, 12:00
                    // and 12:30 close, and 13:00 stays open.
                    if (calendar.getTimeInMillis() >= cStart.getTimeInMillis() && calendar.getTimeInMillis() < cEnd.getTimeInMillis()) {
                        slot.setSlotStatus(0);
                        mSlotListToShow.set(j, slot);
                    }
                }
            }
            // Appointment ranges from getBookedAppointments close slots by the same half-open
            // rule; only ranges that reached the booking limit are in this list.
            for (int i = 0; i < bookedSlots.size(); i++) {

                String[] closedTiming = bookedSlots.get(i).split("-");
                String cStartTime = closedTiming[0];
                String cEndTime = closedTiming[1];
                Calendar cStart = Calendar.getInstance();
                Calendar cEnd = Calendar.getInstance();
                try {
                    cStart.setTime(mTimeFormatter.parse(cStartTime));

                    cEnd.setTime(mTimeFormatter.parse(cEndTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                for (int j = 0; j < mSlotListToShow.size(); j++) {
                    Slot slot = mSlotListToShow.get(j);
                    Calendar calendar = Calendar.getInstance();
                    try {
                        calendar.setTime(mTimeFormatter.parse(slot.getSlotTime()));
                    } catch (ParseException e) {
                    }
                    if (calendar.getTimeInMillis() >= cStart.getTimeInMillis() && calendar.getTimeInMillis() < cEnd.getTimeInMillis()) {
                        slot.setSlotStatus(0);
                        mSlotListToShow.set(j, slot);
                    }
                }
            }

            /** Finding slot conflict and making them unavailable */
            String availableSlotString = "";
            // Joins consecutive open slots into runs: an open slot adds "time-" and a closed one
            // adds ",". Open 09:00 and 09:30, closed 10:00 and open 10:30 give
            // "09:00-09:30-,10:30-".
            for (int i = 0; i < mSlotListToShow.size(); i++) {
                Slot slot = mSlotListToShow.get(i);
                if (slot.getSlotStatus() == 1) {
                    availableSlotString += slot.getSlotTime() + "-";
                } else {
                    availableSlotString += "" + ",";
                }
            }
            ArrayList<String> availableSlotList = new ArrayList<>();
            // Splitting on "," gives one string per run; empty pieces from adjacent closed slots
            // are skipped, and the trailing "-" is removed, leaving "09:00-09:30" and "10:30".
            String[] availableSlotStringArr = availableSlotString.split(",");
            for (int i = 0; i < availableSlotStringArr.length; i++) {
                String timeString = availableSlotStringArr[i];
                if (timeString != null && timeString.trim().length() > 0) {
                    if (timeString.endsWith("-"))
                        timeString = timeString.substring(0, timeString.length() - 1);
                    availableSlotList.add(timeString);
                }
            }
            ArrayList<String> unAvailableSlotList = new ArrayList<>();
            // Each run ends one slot length after its last start. With 30-minute slots, run
            // 09:00-09:30 ends at 10:00.
            for (int i = 0; i < availableSlotList.size(); i++) {
                String[] slots = availableSlotList.get(i).split("-");
                Calendar lastSlot = Calendar.getInstance();
                try {
                    lastSlot.setTime(mTimeFormatter.parse(slots[slots.length - 1]));
                    lastSlot.add(Calendar.MINUTE, (mSlotDuration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                for (int j = 0; j < slots.length; j++) {

                    Calendar nextSlotTime = Calendar.getInstance();
                    try {
                        nextSlotTime.setTime(mTimeFormatter.parse(slots[j]));
                        nextSlotTime.add(Calendar.MINUTE, mServiceDurationInMinutes);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A slot is marked when its start plus mServiceDurationInMinutes passes its
                    // run's end; 09:30 + 60 = 10:30 would be past 10:00.
                    if (nextSlotTime.getTimeInMillis() > lastSlot.getTimeInMillis()) {
                        unAvailableSlotList.add(slots[j]);
                    }
                }
            }
            // Marks are matched by slot time text, so they reach the slot list through the same
            // mTimeFormatter strings.
            for (int i = 0; i < mSlotListToShow.size(); i++) {
                Slot slot = mSlotListToShow.get(i);
                if (unAvailableSlotList.contains(slot.getSlotTime())) {
                    slot.setSlotStatus(0);
                    mSlotListToShow.set(i, slot);
                }
            }
        } else { //if selected day is non working day
            // Non-working day: the empty-state text replaces the grid.
            mNoSlotView.setVisibility(View.VISIBLE);
            mSlotGridView.setVisibility(View.GONE);
        }
        // A new adapter is set on each rebuild, so the grid always reflects the list just filled.
        mSlotsAdapter = new CustomSlotsGridViewAdapter(this, mSlotListToShow);
        mSlotGridView.setAdapter(mSlotsAdapter);
        // Google events belong to one day, so they are removed whenever the day's data is rebuilt.
        mCalenderEventsContainer.removeAllViews();
        mcontainerLayout.removeAllViews();

    }

    /**
     * Fills mAppointmentsContainer with the selected day's appointments and returns "from-to"
     * ranges, in mTimeFormatter form, for those that reached the booking limit. The caller must
     * have opened mDbAdapter.
     */
    private ArrayList<String> getBookedAppointments(long timeInMillis) {
        ArrayList<String> blockedTiming = new ArrayList<>();
        // Old rows are removed first, so the running index below always equals the child count
        // when each row is inserted.
        mAppointmentsContainer.removeAllViews();
        Appointment appointment;
        Cursor cursor = mDbAdapter.getDateWiseBookedAppointments(timeInMillis);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = 0;
                do {

                    appointment = new Appointment();
                    appointment.setAppointmentId(cursor.getInt(cursor.getColumnIndex("appointmentId")));
                    Calendar appTime = Calendar.getInstance();
                    appTime.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("appointmentTime")));
                    String appFromTime = mTimeFormatter.format(appTime.getTime());
                    String userAppFormatTime = mUserTimeFormatter.format(appTime.getTime());
                    int serviceDuration = cursor.getInt(cursor.getColumnIndex("otherServiceDuration"));
                    String serviceName = cursor.getString(cursor.getColumnIndex("otherServiceLabel"));
                    // An appointment with a custom "other" service uses that duration and label; a
                    // zero duration falls back to the booked service's duration and name.
                    if (serviceDuration == 0) {
                        serviceDuration = cursor.getInt(cursor.getColumnIndex("duration"));
                        serviceName = cursor.getString(cursor.getColumnIndex("serviceName"));
                    }
                    // The end time is start plus duration; for example 10:00 with 45 minutes gives
                    // 10:45.
                    appTime.add(Calendar.MINUTE, serviceDuration);
                    String appToTime = mTimeFormatter.format(appTime.getTime());
                    String userAppToTime = mUserTimeFormatter.format(appTime.getTime());

                    appointment.setAppointmentStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    // status 3 is a cancelled appointment, which does not block its slot
                    if (appointment.getAppointmentStatus() != 3) {
                        int bookingCount = cursor.getInt(cursor.getColumnIndex("bookedCount"));
                        // A range blocks its slots only once bookedCount reaches the limit; with a
                        // limit of 2, one booking leaves the slot open and two close it.
                        if (bookingCount >= mBookingLimitPerSlot) {
                            blockedTiming.add(appFromTime + "-" + appToTime);
                        }
                    }
                    // Only the first client's full name is kept, while every row is counted for
                    // the label below.
                    Cursor clientCursor = mDbAdapter.getClientsByAppointment(appointment.getAppointmentId());
                    String clientFirstName = "";
                    int bookingCount = 0;
                    if (clientCursor != null) {
                        if (clientCursor.moveToFirst()) {
                            int count = 0;
                            do {
                                if (count == 0) {
                                    clientFirstName = clientCursor.getString(clientCursor.getColumnIndex("firstName"))
                                            + " " + clientCursor.getString(clientCursor.getColumnIndex("lastName"));
                                }
                                count++;
                            } while (clientCursor.moveToNext());
                            bookingCount = count;
                        }
                        if (!clientCursor.isClosed())
                            clientCursor.close();
                    }
                    // Extra clients are shown as a count; three clients give "First Last + 2".
                    if (bookingCount > 1) {
                        bookingCount--;
                        clientFirstName += " + " + bookingCount;
                    }
                    appointment.setCustomerFirstName(clientFirstName);
                    appointment.setTime(userAppFormatTime + " - " + userAppToTime);
                    appointment.setServiceColorCode(cursor.getString(cursor.getColumnIndex("color")));
                    appointment.setServiceName(serviceName);
                    addItemToAppointmentContainer(appointment, index);
                    index++;
                } while (cursor.moveToNext());
            }
            // The cursor is closed only if it is still open, once every row has been read.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return blockedTiming;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes this screen like the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Date label, previous day and next day all end in a rebuild of the shown day.
        switch (v.getId()) {
            case R.id.dateView:
                CustomDatePickerDialog customDatePickerDialog = new CustomDatePickerDialog();
                Bundle bundle = new Bundle();
                bundle.putString("current_filter", "filter_daily");
                // The picker opens on the day currently shown, with the daily filter.
                bundle.putLong(AppConstants.APPOINTMENT_DATE, mCurrentlySelectedDateCalendar.getTimeInMillis());
                customDatePickerDialog.setArguments(bundle);
                customDatePickerDialog.show(getSupportFragmentManager(), "date_picker");
                break;

            case R.id.action_prev:
                // The previous day is worked out on a copy, so the selected date only moves when
                // that day is not before today.
                Calendar normPreviousDay = Utilities.getNormalizedDate();
                normPreviousDay.setTimeInMillis(mCurrentlySelectedDateCalendar.getTimeInMillis());
                normPreviousDay.add(Calendar.DAY_OF_MONTH, -1);
                if (normPreviousDay.getTimeInMillis() >= mCurrentDate) {
                    mCurrentlySelectedDateCalendar.add(Calendar.DAY_OF_MONTH, -1);
                    getDayWiseUsersWorkingData();
                } else {
                    Toast.makeText(this, getString(R.string.alert_backdated_booking), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.action_next:
                // Moving forward has no upper limit.
                mCurrentlySelectedDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
                getDayWiseUsersWorkingData();
                break;

        }

    }

    @Override
    public void onDateSelected(boolean isFromQuickDate, Calendar calendar) {
        // A quick date jumps to today by replacing the calendar object; a picked date is
        // normalized and checked against today first.
        if (isFromQuickDate) {
            mCurrentlySelectedDateCalendar = Utilities.getNormalizedDate();
            getDayWiseUsersWorkingData();
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(calendar.getTimeInMillis());
            // Normalizing the picked day puts it on the same base as mCurrentDate, so picking
            // today passes the >= check.
            Calendar currCal = Utilities.getNormalizedDate(cal);
            if (currCal.getTimeInMillis() >= mCurrentDate) {
                mCurrentlySelectedDateCalendar.setTimeInMillis(currCal.getTimeInMillis());
                getDayWiseUsersWorkingData();
            } else {
                Toast.makeText(this, getString(R.string.alert_backdated_booking), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inflates one booked appointment row and inserts it at the given index in
     * mAppointmentsContainer.
     */
    private void addItemToAppointmentContainer(Appointment appointment, int index) {
        ViewGroup container;
        container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.appointment_item_2, mAppointmentsContainer, false);
        LinearLayout itemLayout = (LinearLayout) container.findViewById(R.id.item_layout);
        View serviceColor = container.findViewById(R.id.service_color);
        TextView appointmentStatus = (TextView) container.findViewById(R.id.appointment_status);
        // Status 1 is pending, 2 is completed, and any other value is shown as cancelled.
        if (appointment.getAppointmentStatus() == 1) {
            appointmentStatus.setBackgroundResource(R.drawable.circle_blue);
            appointmentStatus.setText(getString(R.string.label_pending));
        } else if (appointment.getAppointmentStatus() == 2) {
            appointmentStatus.setBackgroundResource(R.drawable.circle_green);
            appointmentStatus.setText(getString(R.string.label_complete));
        } else {
            appointmentStatus.setBackgroundResource(R.drawable.circle_red);
            appointmentStatus.setText(getString(R.string.label_cancelled));
        }

        serviceColor.setBackgroundColor(Color.parseColor(appointment.getServiceColorCode()));
        TextView time = (TextView) container.findViewById(R.id.from_time);
        TextView customerFirstName = (TextView) container.findViewById(R.id.customer_name);
        TextView serviceName = (TextView) container.findViewById(R.id.appointment_service);
        time.setText(appointment.getTime());
        customerFirstName.setText(appointment.getCustomerFirstName());
        serviceName.setText(appointment.getServiceName());
        itemLayout.setTag(appointment);
        mAppointmentsContainer.addView(container, index);
    }

    /**
     * check for valid permissions to get the user's
     * account information from the device
     */
    private void checkValidUserPermissions() {
        // Nothing happens when GET_ACCOUNTS is already granted.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            // After an earlier refusal, the app's system settings page opens so the permission can
            // be enabled there; otherwise the system prompt is shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.GET_ACCOUNTS)) {
                Toast.makeText(this, R.string.alert_enable_permissions, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                intent.setData(uri);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } else
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.GET_ACCOUNTS},
                        REQUEST_ID_GET_ACCOUNTS);
        }
    }

    /**
     * Request permissions result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A denied or empty result only raises a toast; the screen keeps working.
        if (requestCode == REQUEST_ID_GET_ACCOUNTS) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.alert_permission_not_granted, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the end-time screen started with code 200 is handled; its
        // service, duration, date, time and name are copied into this screen's own result, and the
        // screen closes.
        if (resultCode == RESULT_OK && requestCode == 200) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                int serviceId = extras.getInt(AppConstants.SERVICE_ID);
                int serviceDuration = extras.getInt(AppConstants.SERVICE_DURATION);
                String appointmentDate = extras.getString(AppConstants.APPOINTMENT_DATE);
                String appointmentTime = extras.getString(AppConstants.APPOINTMENT_TIME);
                String serviceName = extras.getString(AppConstants.SERVICE_NAME);
                Intent resultIntent = new Intent();
                resultIntent.putExtra(AppConstants.SERVICE_ID, serviceId);
                resultIntent.putExtra(AppConstants.SERVICE_DURATION, serviceDuration);
                resultIntent.putExtra(AppConstants.APPOINTMENT_DATE, appointmentDate);
                resultIntent.putExtra(AppConstants.APPOINTMENT_TIME, appointmentTime);
                resultIntent.putExtra(AppConstants.SERVICE_NAME, serviceName);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        }
    }

    /**
     * Runs when the calendar fetch finishes; the progress dialog closes first, whatever the
     * outcome.
     */
    @Override
    public void onGoogleCalendarEventsResponse(String errorMessage, List<EventModel> eventModel) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // An empty error message means success; otherwise the message is shown as a toast.
        if (errorMessage.length() == 0) {
            if (eventModel != null && eventModel.size() != 0) {
                // The heading goes in once, before the events, and only when there is at least one
                // event.
                addGoogleEventsHeadingContainer();
                for (int i = 0; i < eventModel.size(); i++) {
                    // Each event is copied field by field into a new EventModel before it is
                    // drawn.
                    EventModel ev = new EventModel();
                    ev.setSummary(eventModel.get(i).getSummary());
                    ev.setCreatedDate(String.valueOf(eventModel.get(i).getCreatedDate()));
                    ev.setLocation(eventModel.get(i).getLocation());
                    ev.setStatus(eventModel.get(i).getStatus());
                    ev.setEventid(eventModel.get(i).getEventid());
                    ev.setCalid(eventModel.get(i).getCalid());
                    ev.setStartDate(eventModel.get(i).getStartDate());
                    ev.setEndDate(eventModel.get(i).getEndDate());
                    ev.setCreator(eventModel.get(i).getCreator());
                    ev.setKind(eventModel.get(i).getKind());
                    ev.setHtmlLink(eventModel.get(i).getHtmlLink());
                    ev.setInvites(eventModel.get(i).getInvites());
                    ev.setUpdated(eventModel.get(i).getUpdated().toString());
                    ev.setColorId(eventModel.get(i).getColorId());
                    ev.setReminders(eventModel.get(i).getReminders());
                    // Rows start at index 1 so they stay below the heading at index 0.
                    addGoogleEventsToAppointmentContainer(ev, (i + 1));
                }
            }
        } else
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }
}
