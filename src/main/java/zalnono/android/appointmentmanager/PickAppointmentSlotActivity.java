/*
 * Builds the list of bookable time slots for one service on one day, shows that day's appointments
 * beside them, and sends a chosen free slot on to the next screen. onCreate reads the client,
 * service and starting date from the intent extras, loads the formatters and preference values,
 * then calls getDayWiseUsersWorkingData. That method opens the database, loads special-day slots,
 * week-day settings and booked times, rebuilds mSlotListToShow and binds a fresh grid adapter.
 * getBookedAppointments, which it calls, also fills the appointments list through
 * addItemToAppointmentContainer. The prev and next buttons and the date picker change
 * mCurrentlySelectedDateCalendar in place and rerun the rebuild, but never to a day before
 * mCurrentDate. When calendar sync is on, refreshResults starts CalenderEventFetchApi, and its
 * callback onGoogleCalendarEventsResponse draws the returned events into mCalenderEventsContainer.
 */
package zalnono.android.appointmentmanager;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.calendar.CalendarScopes;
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
import zalnono.android.appointmentmanager.onlinecalendar.ui.OnlineCalendarScreen;

/**
 * Serves as the click listener for the date header and both arrow buttons, the callback for the
 * custom date picker dialog, and the receiver of the calendar fetch result.
 */
public class PickAppointmentSlotActivity extends AppCompatActivity implements View.OnClickListener, CustomDatePickerDialog.DatePickerListener, CalenderEventFetchApi.GetGoogleCalendarEvents {


    private TextView mNoSlotView, mDateView, mServiceNameView;

    private CustomSlotsGridViewAdapter mSlotsAdapter;
    /**
     * Backs the grid adapter, and the item click listener indexes it by grid position. It is
     * cleared and refilled in place on each rebuild. A slot with status 1 is free and can be
     * picked; status 0 marks a slot blocked by a break, a full booking or a service that would not
     * fit.
     */
    private ArrayList<Slot> mSlotListToShow;
    /**
     * Today, normalized once at creation. This is the earliest day that the arrow buttons and the
     * date picker will accept.
     */
    private long mCurrentDate;
    private AppointmentManagerDatabase mDbAdapter;
    /**
     * mTimeFormatter gives the internal time strings used for slot keys, break and booking ranges
     * and all time comparisons, and mUserTimeFormatter gives the displayed times.
     * mDayDateFormatter writes the date passed on in intents, mDateFormatter keys the special-slot
     * lookup, and mDayNameFormatter keys the week-day lookup.
     */
    private SimpleDateFormat mDateFormatter, mTimeFormatter, mDayNameFormatter, mDayDateFormatter, mUserTimeFormatter, mUserDateFormatter;

    private ExpandableHeightGridView mSlotGridView;
    private ViewGroup mAppointmentsContainer;
    /**
     * The day being shown. Navigation changes this calendar in place, and every rebuild reads its
     * date from it.
     */
    private Calendar mCurrentlySelectedDateCalendar;
    /**
     * mSlotDuration is the grid step in minutes. mBookingLimitPerSlot is the booked-client count
     * at which an appointment's time range is blocked for new bookings.
     */
    private int mSlotDuration, mBookingLimitPerSlot;
    private ImageButton mPreButton, mNextButton;

    /**
     * mStarterScreen decides where a picked slot goes. "APPOINTMENT" returns the pick as a result,
     * and "NA", the default when the extras lack the key, also finishes this screen after starting
     * the next one.
     */
    private String mServiceName = "", mServiceColor = "", mStarterScreen = "";
    private String mClientFirstName = "", mClientLastName = "", mClientMobileNumber = "";
    /**
     * A mClientId of 0 means no client has been chosen yet, so a picked slot goes to the client
     * list instead of the appointment form.
     */
    private int mServiceId = 0, mServiceDurationInMinutes = 0, mClientId = 0;
    private SharedPreferences mSharedPrefs;


    private ViewGroup mCalenderEventsContainer;
    private ProgressDialog mProgressDialog;
    /**
     * Set only in onCreate when the sync preference is on. Otherwise it stays null when
     * refreshResults would pass it to the fetch task, though refreshResults starts that task only
     * under the same preference.
     */
    private GoogleAccountCredential mCredential;
    private com.google.api.services.calendar.Calendar mService;
    private LinearLayout mcontainerLayout;


    private static final String[] SCOPES = {CalendarScopes.CALENDAR};

    private static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * Request code that onRequestPermissionsResult matches to recognize the answer to the accounts
     * permission request.
     */
    private final static int REQUEST_ID_GET_ACCOUNTS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_appointment_slot);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        Utilities.applyWindowsInsets(this, myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        View container = findViewById(R.id.coordinate_layout);

        Utilities.applyBottomInsets(container);

        TextView mshareInfoView=(TextView)findViewById(R.id.share_info_view);
        mshareInfoView.setVisibility(View.VISIBLE);
        mSlotGridView = (ExpandableHeightGridView) findViewById(R.id.slot_grid_view);
        mSlotGridView.setExpanded(true);

        mNoSlotView = (TextView) findViewById(R.id.not_found);
        mServiceNameView = (TextView) findViewById(R.id.appointment_service);
        mDateView = (TextView) findViewById(R.id.dateView);
        mDateView.setOnClickListener(this);
        mPreButton = (ImageButton) findViewById(R.id.action_prev);
        mNextButton = (ImageButton) findViewById(R.id.action_next);
        mPreButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mAppointmentsContainer = (ViewGroup) findViewById(R.id.appointments_container);
        mCalenderEventsContainer = (ViewGroup) findViewById(R.id.mCalenderEventsContainer);

        mcontainerLayout = (LinearLayout) findViewById(R.id.lay);

        mSharedPrefs = AppController.getInstance().getPrefsManager();
        // The credential uses exponential back-off and the account name saved under
        // "google_account". That name is null when the preference was never written.
        if (mSharedPrefs.getBoolean("is_google_cal_sync_active", false)) {
            mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff())
                    .setSelectedAccountName(mSharedPrefs.getString("google_account", null));
        }


        mDbAdapter = AppController.getInstance().getDbAdapter();
        // Both start at today, but the extras below overwrite the selected calendar, so only
        // mCurrentDate keeps today for sure.
        mCurrentDate = Utilities.getNormalizedDate().getTimeInMillis();
        mCurrentlySelectedDateCalendar = Utilities.getNormalizedDate();

        mDateFormatter = AppController.getInstance().getDateFormatter();
        mDayDateFormatter = AppController.getInstance().getDayDateFormatter();
        mDayNameFormatter = AppController.getInstance().getDayNameFormatter();
        mTimeFormatter = AppController.getInstance().getTimeFormatter();
        mUserDateFormatter = AppController.getInstance().getUserDateFormatter();
        mUserTimeFormatter = AppController.getInstance().getUserTimeFormatter();

        // Both values come from preferences with app defaults. mSlotDuration must be positive, or
        // the slot loop in getDayWiseUsersWorkingData never ends.
        mSlotDuration = AppController.getInstance().getPrefsManager().getInt(AppConstants.SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);
        mBookingLimitPerSlot = AppController.getInstance().getPrefsManager().getInt(AppConstants.BOOKING_LIMIT_PER_SLOT, AppConstants.DEFAULT_BOOKING_LIMIT_PER_SLOT);
        mSlotListToShow = new ArrayList<Slot>();

        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        final SharedPreferences sharedPrefs = AppController.getInstance().getPrefsManager();

        Bundle tempBundle = getIntent().getExtras();
        mServiceDurationInMinutes = 0;
        if (tempBundle != null) {
            mClientId = tempBundle.getInt(AppConstants.CLIENT_ID, 0);
            mClientFirstName = tempBundle.getString(AppConstants.CLIENT_FIRST_NAME, "");
            mClientLastName = tempBundle.getString(AppConstants.CLIENT_LAST_NAME, "");
            mClientMobileNumber = tempBundle.getString(AppConstants.CLIENT_MOBILE_NUMBER, "");
            mStarterScreen = tempBundle.getString(AppConstants.STARTER_SCREEN, "NA");
            // The passed date is used as given, without normalizing. If the key is missing, the
            // default 0 puts the calendar at the epoch instead of today.
            mCurrentlySelectedDateCalendar.setTimeInMillis(tempBundle.getLong(AppConstants.APPOINTMENT_DATE, 0));

            mServiceDurationInMinutes = tempBundle.getInt(AppConstants.SERVICE_DURATION, 0);
            mServiceId = tempBundle.getInt(AppConstants.SERVICE_ID, 0);
            mServiceName = tempBundle.getString(AppConstants.SERVICE_NAME, "");
            mServiceColor = tempBundle.getString(AppConstants.SERVICE_COLOR, "");
            // The header shows the service name with its formatted duration in brackets.
            String formattedDuration = Utilities.getFormatterDuration(mServiceDurationInMinutes, this).trim();
            mServiceNameView.setText(mServiceName + " (" + formattedDuration + ")");

            // The accounts permission is checked only when extras were passed.
            checkValidUserPermissions();

        }

        mSlotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Slot selectedItem = mSlotListToShow.get(position);
                // Taps on blocked slots (status 0) do nothing.
                if (selectedItem.getSlotStatus() == 1) {
                    // Started from an appointment screen: this hands the service and the picked
                    // date and time back to the caller and closes. The time is the internal
                    // mTimeFormatter string, not the displayed one.
                    if (mStarterScreen.equalsIgnoreCase("APPOINTMENT")) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(AppConstants.SERVICE_ID, mServiceId);
                        returnIntent.putExtra(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                        returnIntent.putExtra(AppConstants.APPOINTMENT_DATE, mDayDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()));
                        returnIntent.putExtra(AppConstants.APPOINTMENT_TIME, selectedItem.getSlotTime());
                        returnIntent.putExtra(AppConstants.SERVICE_NAME, mServiceName);
                        returnIntent.putExtra(AppConstants.SERVICE_COLOR, mServiceColor);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        // A client is already known, so this opens the appointment form filled
                        // with the client, the service and the picked slot.
                        if (mClientId > 0) {
                            Intent addAppointmentIntent = new Intent(PickAppointmentSlotActivity.this, AddEditAppointmentActivity.class);
                            addAppointmentIntent.putExtra(AppConstants.SERVICE_ID, mServiceId);
                            addAppointmentIntent.putExtra(AppConstants.CLIENT_ID, mClientId);
                            addAppointmentIntent.putExtra(AppConstants.CLIENT_FIRST_NAME, mClientFirstName);
                            addAppointmentIntent.putExtra(AppConstants.CLIENT_LAST_NAME, mClientLastName);
                            addAppointmentIntent.putExtra(AppConstants.CLIENT_MOBILE_NUMBER, mClientMobileNumber);
                            addAppointmentIntent.putExtra(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                            addAppointmentIntent.putExtra(AppConstants.APPOINTMENT_DATE, mDayDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()));
                            addAppointmentIntent.putExtra(AppConstants.APPOINTMENT_TIME, selectedItem.getSlotTime());
                            addAppointmentIntent.putExtra(AppConstants.SERVICE_NAME, mServiceName);
                            addAppointmentIntent.putExtra(AppConstants.SERVICE_COLOR, mServiceColor);
                            startActivity(addAppointmentIntent);
                            // Only when no starter screen was given does this screen close. In
                            // other cases it stays on the back stack under the form.
                            if(mStarterScreen.equalsIgnoreCase("NA"))
                                finish();
                        } else {
                            // No client yet: this opens the client list and passes the service and
                            // slot on so the booking can continue there.
                            Intent clientIntent = new Intent(PickAppointmentSlotActivity.this, ClientsListActivity.class);
                            clientIntent.putExtra(AppConstants.SERVICE_ID, mServiceId);
                            clientIntent.putExtra(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                            clientIntent.putExtra(AppConstants.APPOINTMENT_DATE, mDayDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()));
                            clientIntent.putExtra(AppConstants.APPOINTMENT_TIME, selectedItem.getSlotTime());
                            clientIntent.putExtra(AppConstants.SERVICE_NAME, mServiceName);
                            clientIntent.putExtra(AppConstants.SERVICE_COLOR, mServiceColor);
                            startActivity(clientIntent);
                            if(mStarterScreen.equalsIgnoreCase("NA"))
                                finish();
                        }
                    }

                }
            }
        });

        // This first build runs even when there were no extras, and then uses today with a service
        // duration of 0.
        getDayWiseUsersWorkingData();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // The banner is shown only while the "in_app_expiry_date" preference is 0 or
                // absent. Any other value hides it once an ad loads.
                if (sharedPrefs.getLong("in_app_expiry_date", 0) == 0) {
                    mAdView.setVisibility(View.VISIBLE);
                } else {
                    mAdView.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the first one after onCreate. The screen closes
        // whenever MainActivity's static reload flag is set.
        if (MainActivity.sIsReloadContents) {
            finish();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.slot_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            SharedPreferences sharedPrefs = AppController.getInstance().getPrefsManager();
            // The first preference must hold "1" and the second a non-empty string. That string is
            // then shared as the public booking link, and in all other cases the online calendar
            // setup screen opens.
            if (sharedPrefs.getString("gj85h43k6n8m", "0").equals("1") && sharedPrefs.getString("854b36mn8m5h4b3mn8mdo", "").length() > 0) {
                String mPublicBookingUrl = sharedPrefs.getString("854b36mn8m5h4b3mn8mdo", "");
                Utilities.openMessageAndShareOptions(PickAppointmentSlotActivity.this, mPublicBookingUrl, "", "");
            } else {
                Intent mPublicLinkIntent = new Intent(PickAppointmentSlotActivity.this, OnlineCalendarScreen.class);
                startActivity(mPublicLinkIntent);
            }
            return true;

        } else if (id == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing unless calendar sync is on. Otherwise it shows a progress dialog, which
     * onGoogleCalendarEventsResponse dismisses, and starts the fetch for the selected day's time
     * in millis.
     */
    private void refreshResults() {
        if (mSharedPrefs.getBoolean("is_google_cal_sync_active", false)) {
            try {
                mProgressDialog = ProgressDialog.show(PickAppointmentSlotActivity.this, "", getString(R.string.alert_init));

                CalenderEventFetchApi calenderEventFetchApi = new CalenderEventFetchApi(this, mCurrentlySelectedDateCalendar.getTimeInMillis(), mCredential);
                calenderEventFetchApi.execute();
            } catch (Exception e) {
                Toast.makeText(this, "no event found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Resets the event area to just the heading at index 0 and attaches the events container to
     * mcontainerLayout. Each event added later goes in at index i + 1, after the heading.
     */
    private void addGoogleEventsHeadingContainer() {
        mCalenderEventsContainer.removeAllViews();
        mcontainerLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.google_calender_heading, mCalenderEventsContainer, false);
        mCalenderEventsContainer.addView(itemView, 0);
        mcontainerLayout.addView(mCalenderEventsContainer);
    }

    private void addGoogleEventsToAppointmentContainer(EventModel googleEvent, int position) {
        // The events container is detached from mcontainerLayout before it is added again at the
        // end. Android's addView throws IllegalStateException for a child that already has a
        // parent.
        mcontainerLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.appointment_item_calender, mCalenderEventsContainer, false);
        LinearLayout mainLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
        TextView statusView = (TextView) itemView.findViewById(R.id.appointment_status);
        TextView mTimeView = (TextView) itemView.findViewById(R.id.from_time);
        TextView mCustomerNameView = (TextView) itemView.findViewById(R.id.customer_name);
        TextView mServiceNameView = (TextView) itemView.findViewById(R.id.appointment_service);
        View mServiceColorView = itemView.findViewById(R.id.service_color);


        String startTime = "";
        String endTime = "";
        // Parses the event's start and end strings and rewrites them as 12-hour clock times, such
        // as 14:05 becoming 02:05 with the PM marker, in the default locale and time zone. If a
        // string does not match the pattern, that time stays empty and the row shows " - " around
        // whatever did parse.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        try {
            startTime = sdf.format(df.parse(googleEvent.getStartDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            endTime = sdf.format(df.parse(googleEvent.getEndDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        try {


            // With no attendees, "No Name" is shown. With one, that attendee's display name is
            // shown. With several, the names are joined by newlines: replace clears the
            // placeholder, and trim removes the leading newline. For attendees A and B the loop
            // gives "A", then "A\nB".
            List<EventAttendee> lst = googleEvent.getInvites();
            String attendeeName = "No Name";
            if (lst == null || lst.size() == 0) {

                mCustomerNameView.setText(attendeeName);
            } else if (lst.size() > 0) {
                if (lst.size() == 1) {
                    attendeeName = attendeeName.replace("No Name", "");
                    attendeeName = attendeeName.concat("" + lst.get(0).getDisplayName()).trim();
                } else {
                    for (int attendeesCounter = 0; attendeesCounter < lst.size(); attendeesCounter++) {
                        attendeeName = attendeeName.replace("No Name", "");
                        attendeeName = attendeeName.concat("\n" + lst.get(attendeesCounter).getDisplayName()).trim();
                    }
                }

                mCustomerNameView.setText(attendeeName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTimeView.setText(startTime + " - " + endTime);

        // Events without a summary are shown as "No Title".
        if (googleEvent.getSummary() == null) {
            mServiceNameView.setText("No Title");

        } else {
            mServiceNameView.setText(googleEvent.getSummary());
        }


        // Color.parseColor needs a color string such as "#RRGGBB" and throws
        // IllegalArgumentException for anything else. The event's colorId must be in that form for
        // all three color calls.
        mServiceNameView.setTextColor(Color.parseColor(googleEvent.getColorId()));
        statusView.setText(googleEvent.getStatus());
        statusView.setBackgroundColor(Color.parseColor(googleEvent.getColorId()));

        mServiceColorView.setBackgroundColor(Color.parseColor(googleEvent.getColorId()));


        // The tag keeps the event model on the row, but no click handler is attached to calendar
        // events.
        mainLayout.setTag(googleEvent);
        mCalenderEventsContainer.addView(itemView, position);
        mcontainerLayout.addView(mCalenderEventsContainer);
    }


    /**
     * Asks for GET_ACCOUNTS when it is not yet granted. When Android says a rationale should be
     * shown, the user is sent to the app's settings page with a toast; otherwise the system dialog
     * is shown and its answer arrives in onRequestPermissionsResult.
     */
    private void checkValidUserPermissions() {
        // Check if user has granted the accounts permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
                Toast.makeText(this, R.string.alert_enable_permissions, Toast.LENGTH_SHORT).show();
                // Builds a "package:" URI for this app, so the settings screen opens on this app's
                // own details page.
                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            } else {
                // Don't need to show rationale.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_ID_GET_ACCOUNTS);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_ID_GET_ACCOUNTS:
                // Android delivers an empty result array when the request is interrupted, so an
                // empty array is treated like a denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.alert_permission_not_granted, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Rebuilds everything shown for the selected day: the date header, the appointments list and
     * the slot grid, and it removes any calendar-event rows left from the previous day.
     */
    private void getDayWiseUsersWorkingData() {
        mDateView.setText(mUserDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()));
        // The localized day name is the key for the weekly working-hours settings.
        String dayName = mDayNameFormatter.format(mCurrentlySelectedDateCalendar.getTime());


        int workingStatus;

        ArrayList<String> breakTimesToRemove = new ArrayList<>();
        // All three queries run between open and close. getBookedAppointments also reads through
        // mDbAdapter, so it must be called before close.
        mDbAdapter.open();
        ArrayList<Slot> mSpecialSlots = mDbAdapter.getSpecialSlotsByDayForBook(mDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()), mServiceDurationInMinutes);
        WeekDay weekDaySlots = mDbAdapter.getWeekDaySettings(dayName, mServiceDurationInMinutes);
        ArrayList<String> bookedTimes = getBookedAppointments(mCurrentlySelectedDateCalendar.getTimeInMillis());
        mDbAdapter.close();

        // Special slots for this exact date replace the weekly break rules. If any special slot
        // marks the day as not working, the day is off; otherwise each special slot with status 0
        // becomes a break range. Start and end times still come from the week-day settings either
        // way.
        if (mSpecialSlots.size() > 0) {
            workingStatus = 1;

            for (Slot slot : mSpecialSlots) {
                if (slot.getDayWorkingStatus() == 0) {
                    workingStatus = 0;
                    break;
                } else {
                    if (slot.getSlotStatus() == 0) {
                        breakTimesToRemove.add(slot.getSlotTime());
                    }
                }
            }
        } else {
            workingStatus = weekDaySlots.getIsWorking();
            breakTimesToRemove.addAll(weekDaySlots.getBreakTimes());
        }

        // Cleared before every rebuild. On a day off it stays empty, and the grid is hidden.
        mSlotListToShow.clear();
        if (workingStatus == 1) {
            mNoSlotView.setVisibility(View.GONE);
            mSlotGridView.setVisibility(View.VISIBLE);
            // Every time in this method is parsed with mTimeFormatter, so slots, breaks and
            // bookings share the same date base and compare by time of day alone.
            Calendar minTime = Calendar.getInstance();
            Calendar maxTime = Calendar.getInstance();
            try {
                minTime.setTime(mTimeFormatter.parse(weekDaySlots.getStartTime()));
                maxTime.setTime(mTimeFormatter.parse(weekDaySlots.getEndTime()));
            } catch (ParseException e) {
                e.printStackTrace();
                maxTime.setTimeInMillis(minTime.getTimeInMillis());
            }
            // If either time failed to parse, the end is set to the start, so no slots are built.
            // A slot duration of zero or less would keep the loop below from ever ending.
            minTime.add(Calendar.MINUTE, -mSlotDuration);
            // Both ends move back one step because the loop adds a step before creating each slot.
            // For example, start 09:00, end 10:00 and a 30-minute step give min 08:30 and max
            // 09:30, so the loop makes 09:00 and 09:30 and stops once min reaches 09:30, and no
            // slot starts at the closing time.
            maxTime.add(Calendar.MINUTE, -mSlotDuration);

            while (minTime.getTimeInMillis() < maxTime.getTimeInMillis()) {
                minTime.add(Calendar.MINUTE, mSlotDuration);
                Slot tempSlot = new Slot();
                tempSlot.setSlotTime(mTimeFormatter.format(minTime.getTime()));
                tempSlot.setUserSlotTime(mUserTimeFormatter.format(minTime.getTime()));
                tempSlot.setSlotStatus(1);
                mSlotListToShow.add(tempSlot);
            }

            // Each break is a "start-end" string in mTimeFormatter form, and a string without "-"
            // throws ArrayIndexOutOfBoundsException. A slot is blocked when its start is at or
            // after the break start and strictly before the break end, so a 12:00-13:00 break with
            // a 30-minute step blocks 12:00 and 12:30 but not 13:00.
            for (int i = 0; i < breakTimesToRemove.size(); i++) {
                String time = breakTimesToRemove.get(i);
                String[] timeParts = time.split("-");
                String startTime = timeParts[0];
                String endTime = timeParts[1];

                Calendar start = Calendar.getInstance();

                Calendar end = Calendar.getInstance();
                try {
                    start.setTime(mTimeFormatter.parse(startTime));
                    end.setTime(mTimeFormatter.parse(endTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                for (int j = 0; j < mSlotListToShow.size(); j++) {
                    Slot mTempSlot = mSlotListToShow.get(j);

                    Calendar minTempTime = Calendar.getInstance();

                    try {
                        minTempTime.setTime(mTimeFormatter.parse(mTempSlot.getSlotTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (minTempTime.getTimeInMillis() >= start.getTimeInMillis() && minTempTime.getTimeInMillis() < end.getTimeInMillis()) {
                        mTempSlot.setSlotStatus(0);
                        mSlotListToShow.set(j, mTempSlot);
                    }
                }
            }

            // Blocks slots inside fully booked ranges with the same half-open rule. A 10:00-10:45
            // booking with a 30-minute step blocks 10:00 and 10:30, but 11:00 stays free.
            for (int i = 0; i < bookedTimes.size(); i++) {
                String time = bookedTimes.get(i);
                String[] timeParts = time.split("-");
                String startTime = timeParts[0];
                String endTime = timeParts[1];

                Calendar start = Calendar.getInstance();

                Calendar end = Calendar.getInstance();
                try {
                    start.setTime(mTimeFormatter.parse(startTime));
                    end.setTime(mTimeFormatter.parse(endTime));
                } catch (ParseException e) {
                }
                for (int j = 0; j < mSlotListToShow.size(); j++) {
                    Slot mTempSlot = mSlotListToShow.get(j);

                    Calendar minTempTime = Calendar.getInstance();

                    try {
                        minTempTime.setTime(mTimeFormatter.parse(mTempSlot.getSlotTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (minTempTime.getTimeInMillis() >= start.getTimeInMillis() && minTempTime.getTimeInMillis() < end.getTimeInMillis()) {
                        mTempSlot.setSlotStatus(0);
                        mSlotListToShow.set(j, mTempSlot);
                    }
                }
            }


            // Join runs of free slots with "-" and separate runs by ","
            String sepearteduration = "";

            // For times written like 09:00, the statuses free 09:00, free 09:30, blocked 10:00 and
            // free 10:30 build "09:00-09:30-,10:30-". Each blocked slot adds a comma, so several
            // in a row leave empty pieces.
            for (int i = 0; i < mSlotListToShow.size(); i++) {
                Slot slot = mSlotListToShow.get(i);

                if (slot.getSlotStatus() == 1) {
                    sepearteduration = sepearteduration + slot.getSlotTime() + "-";
                } else {
                    sepearteduration = sepearteduration + ",";
                }
            }

            ArrayList<String> slotsSeperatedArray = new ArrayList<String>();
            // split drops trailing empty strings, and the length check skips the empty pieces that
            // consecutive blocked slots leave.
            String[] slots=sepearteduration.split(",");
            for (int i=0; i<slots.length; i++) {
                String s=slots[i];
                if(s!=null && s.trim().length()>0){
                    if(s.endsWith("-")){
                        // Removes the trailing "-" so each run reads like "09:00-09:30".
                        s=s.substring(0,s.length()-1);
                    }
                    slotsSeperatedArray.add(s);
                }

            }

            // Block slots whose service would run past the end of their free run
            ArrayList<String> slotsNotToShow = new ArrayList<>();
            // A run ends one step after its last slot. A slot is blocked when its time plus the
            // service duration goes past that end. For run 09:00-09:30 with a 30-minute step, the
            // end is 10:00, so a 45-minute service keeps 09:00 (ends 09:45) but blocks 09:30 (ends
            // 10:15).
            for (int i = 0; i < slotsSeperatedArray.size(); i++) {
                String mPeriodsTime = slotsSeperatedArray.get(i);
                String[] timeParts = mPeriodsTime.split("-");

                Calendar end = Calendar.getInstance();
                try {
                    end.setTime(mTimeFormatter.parse(timeParts[timeParts.length - 1]));
                    end.add(Calendar.MINUTE, mSlotDuration);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                for (int j = 0; j < timeParts.length; j++) {
                    Calendar start = Calendar.getInstance();

                    try {
                        start.setTime(mTimeFormatter.parse(timeParts[j]));
                        start.add(Calendar.MINUTE, mServiceDurationInMinutes);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (start.getTimeInMillis() > end.getTimeInMillis()) {
                        slotsNotToShow.add(timeParts[j]);
                    }
                }
            }

            for (int i = 0; i < mSlotListToShow.size(); i++) {
                Slot slot = mSlotListToShow.get(i);
                // Matching is by time string, which is safe because the grid times strictly
                // increase, so no two slots in a day share a string.
                if (slotsNotToShow.contains(slot.getSlotTime())) {
                    slot.setSlotStatus(0);
                    mSlotListToShow.set(i, slot);
                }
            }


        } else {
            mNoSlotView.setVisibility(View.VISIBLE);
            mSlotGridView.setVisibility(View.GONE);
        }

        // A new adapter is built on each rebuild, including the empty list for a day off.
        mSlotsAdapter = new CustomSlotsGridViewAdapter(this, mSlotListToShow);
        mSlotGridView.setAdapter(mSlotsAdapter);


        mCalenderEventsContainer.removeAllViews();
        mcontainerLayout.removeAllViews();

    }

    /**
     * Clears and refills the appointments list for the given day. It returns the "start-end"
     * ranges, in mTimeFormatter form, of appointments that count toward blocking. The database
     * must already be open.
     */
    private ArrayList<String> getBookedAppointments(long dayTime) {
        ArrayList<String> bookedAppointmentIds = new ArrayList<>();

        mAppointmentsContainer.removeAllViews();
        Cursor todaysAppointments = mDbAdapter.getDateWiseBookedAppointments(dayTime);

        if (todaysAppointments != null) {
            if (todaysAppointments.moveToFirst()) {
                int counter = 0;
                do {
                    Appointment mCurrentAppointment = new Appointment();

                    mCurrentAppointment.setAppointmentId(todaysAppointments.getInt(todaysAppointments.getColumnIndex("appointmentId")));

                    Calendar tempTime = Calendar.getInstance();
                    tempTime.setTimeInMillis(todaysAppointments.getLong(todaysAppointments.getColumnIndex("appointmentTime")));
                    String startTime = mTimeFormatter.format(tempTime.getTime());
                    String userStartTime = mUserTimeFormatter.format(tempTime.getTime());
                    // A nonzero custom duration takes precedence, together with its custom label.
                    // Otherwise the standard service's duration and name are used.
                    int tempDuration = todaysAppointments.getInt(todaysAppointments.getColumnIndex("otherServiceDuration"));
                    String tempServiceName = todaysAppointments.getString(todaysAppointments.getColumnIndex("otherServiceLabel"));
                    if (tempDuration == 0) {
                        tempDuration = todaysAppointments.getInt(todaysAppointments.getColumnIndex("duration"));
                        tempServiceName = todaysAppointments.getString(todaysAppointments.getColumnIndex("serviceName"));
                    }

                    tempTime.add(Calendar.MINUTE, tempDuration);
                    String endTime = mTimeFormatter.format(tempTime.getTime());
                    String userEndTime = mUserTimeFormatter.format(tempTime.getTime());
                    mCurrentAppointment.setAppointmentStatus(todaysAppointments.getInt(todaysAppointments.getColumnIndex("status")));
                    // Status 3 never blocks a slot. It is still listed, and
                    // addItemToAppointmentContainer shows it with the cancelled label.
                    if (mCurrentAppointment.getAppointmentStatus() != 3) {

                        int mClientCount = todaysAppointments.getInt(todaysAppointments.getColumnIndex("bookedCount"));
                        // With a limit of 2, an appointment with one booked client leaves its slot
                        // open for another booking, while two or more block it.
                        if (mClientCount >= mBookingLimitPerSlot) {
                            String time = startTime + "-" + endTime;
                            bookedAppointmentIds.add(time);
                        }
                    }

                    // Only the first client's full name is kept, and the rest are counted. Three
                    // clients show as "First Last + 2".
                    Cursor clients = mDbAdapter.getClientsByAppointment(mCurrentAppointment.getAppointmentId());
                    String clientFirstName = "";
                    int clientCounter = 0;
                    if (clients != null) {
                        if (clients.moveToFirst()) {
                            do {
                                if (clientCounter == 0) {
                                    clientFirstName = clients.getString(clients.getColumnIndex("firstName"));
                                    clientFirstName = clientFirstName + " " + clients.getString(clients.getColumnIndex("lastName"));
                                }
                                clientCounter++;
                            } while (clients.moveToNext());
                        }

                        if (!clients.isClosed())
                            clients.close();
                    }

                    if (clientCounter > 1) {
                        clientCounter--;
                        clientFirstName = clientFirstName + " + " + clientCounter;
                    }

                    mCurrentAppointment.setCustomerFirstName(clientFirstName);

                    mCurrentAppointment.setTime(userStartTime + " - " + userEndTime);
                    mCurrentAppointment.setServiceColorCode(todaysAppointments.getString(todaysAppointments.getColumnIndex("color")));
                    mCurrentAppointment.setServiceName(tempServiceName);

                    // The counter inserts each row at the next index, so the list keeps the
                    // cursor's order.
                    addItemToAppointmentContainer(mCurrentAppointment, counter);
                    counter++;
                } while (todaysAppointments.moveToNext());
            }
            if (!todaysAppointments.isClosed())
                todaysAppointments.close();
        }
        return bookedAppointmentIds;
    }


    @Override
    public void onClick(View v) {

        // Next has no upper bound. Previous checks a copy first, so a refused step back leaves the
        // selected date unchanged and shows a toast.
        int id = v.getId();
        if (id == R.id.action_next) {
            mCurrentlySelectedDateCalendar.add(Calendar.DAY_OF_MONTH, +1);
            getDayWiseUsersWorkingData();
        } else if (id == R.id.action_prev) {
            Calendar previousDayCalendar = Utilities.getNormalizedDate();
            previousDayCalendar.setTimeInMillis(mCurrentlySelectedDateCalendar.getTimeInMillis());
            previousDayCalendar.add(Calendar.DAY_OF_MONTH, -1);
            if (previousDayCalendar.getTimeInMillis() >= mCurrentDate) {
                mCurrentlySelectedDateCalendar.add(Calendar.DAY_OF_MONTH, -1);
                getDayWiseUsersWorkingData();
            } else {
                Toast.makeText(this, getString(R.string.alert_backdated_booking), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.dateView) {
            // The picker opens on the current selection in daily mode and reports back through
            // onDateSelected.
            CustomDatePickerDialog mCustomDatePickerDailog = new CustomDatePickerDialog();
            Bundle mPickerDialogBundle = new Bundle();
            mPickerDialogBundle.putString("current_filter", "filter_daily");
            mPickerDialogBundle.putLong(AppConstants.APPOINTMENT_DATE, mCurrentlySelectedDateCalendar.getTimeInMillis());
            mCustomDatePickerDailog.setArguments(mPickerDialogBundle);
            mCustomDatePickerDailog.show(getSupportFragmentManager(), "date_picker");
        }
    }

    @Override
    public void onDateSelected(boolean isCleared, Calendar selectedDate) {
        // Clearing the picker resets the selection to a new normalized today.
        if (isCleared) {
            mCurrentlySelectedDateCalendar = Utilities.getNormalizedDate();
            getDayWiseUsersWorkingData();
        } else {
            Calendar tempCal = Calendar.getInstance();
            tempCal.setTimeInMillis(selectedDate.getTimeInMillis());
            // The picked date is normalized before comparison. Any date before mCurrentDate is
            // refused, and the current selection is kept.
            tempCal = Utilities.getNormalizedDate(tempCal);
            if (tempCal.getTimeInMillis() >= mCurrentDate) {
                mCurrentlySelectedDateCalendar.setTimeInMillis(tempCal.getTimeInMillis());
                getDayWiseUsersWorkingData();
            } else {
                Toast.makeText(this, getString(R.string.alert_backdated_booking), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Status 1 shows as pending in blue, 2 as complete in green, and any other value as cancelled
     * in red. The service color code must be a string that Color.parseColor accepts.
     */
    private void addItemToAppointmentContainer(Appointment item, int position) {
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.appointment_item_2, mAppointmentsContainer, false);
        LinearLayout mainLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
        View mServiceColorView = itemView.findViewById(R.id.service_color);
        TextView statusView = (TextView) itemView.findViewById(R.id.appointment_status);
        if (item.getAppointmentStatus() == 1) {
            statusView.setBackgroundResource(R.drawable.circle_blue);
            statusView.setText(getString(R.string.label_pending));
        } else if (item.getAppointmentStatus() == 2) {
            statusView.setBackgroundResource(R.drawable.circle_green);
            statusView.setText(getString(R.string.label_complete));
        } else {
            statusView.setBackgroundResource(R.drawable.circle_red);
            statusView.setText(getString(R.string.label_cancelled));
        }

        mServiceColorView.setBackgroundColor(Color.parseColor(item.getServiceColorCode()));
        TextView mTimeView = (TextView) itemView.findViewById(R.id.from_time);
        TextView mCustomerNameView = (TextView) itemView.findViewById(R.id.customer_name);
        TextView mServiceNameView = (TextView) itemView.findViewById(R.id.appointment_service);

        mTimeView.setText(item.getTime());
        mCustomerNameView.setText(item.getCustomerFirstName());
        mServiceNameView.setText(item.getServiceName());


        mainLayout.setTag(item);
        // The tag is read when the row is tapped, and the appointment form opens for editing with
        // that appointment's id.
        mainLayout.setOnClickListener(view -> {
            Appointment tempAppointment = (Appointment) mainLayout.getTag();
            Intent appointmentEdit = new Intent(PickAppointmentSlotActivity.this, AddEditAppointmentActivity.class);
            appointmentEdit.putExtra(AppConstants.APPOINTMENT_ID, tempAppointment.getAppointmentId());
            startActivity(appointmentEdit);
        });
        mAppointmentsContainer.addView(itemView, position);
    }

    @Override
    public void onGoogleCalendarEventsResponse(String errorMessage, List<EventModel> listEvents) {
        // The progress dialog from refreshResults is dismissed before the result is handled,
        // whether it succeeded or not.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // An empty error message means success. A non-empty one is shown as a toast, and the
        // message must never be null because length() is called on it.
        if (errorMessage.length() == 0) {


            if (listEvents != null && listEvents.size() != 0) {
                addGoogleEventsHeadingContainer();
                for (int i = 0; i < listEvents.size(); i++) {
                    // Each event's fields are copied into a new model. String.valueOf turns the
                    // created date into text, giving "null" for a null value.
                    EventModel googlesEvent = new EventModel();
                    googlesEvent.setSummary(listEvents.get(i).getSummary());
                    googlesEvent.setCreatedDate(String.valueOf(listEvents.get(i).getCreatedDate()));
                    googlesEvent.setLocation(listEvents.get(i).getLocation());
                    googlesEvent.setStatus(listEvents.get(i).getStatus());
                    googlesEvent.setEventid(listEvents.get(i).getEventid());
                    googlesEvent.setCalid(listEvents.get(i).getCalid());
                    googlesEvent.setStartDate(listEvents.get(i).getStartDate());
                    googlesEvent.setEndDate(listEvents.get(i).getEndDate());
                    googlesEvent.setCreator(listEvents.get(i).getCreator());
                    googlesEvent.setKind(listEvents.get(i).getKind());
                    googlesEvent.setHtmlLink(listEvents.get(i).getHtmlLink());
                    googlesEvent.setInvites(listEvents.get(i).getInvites());
                    googlesEvent.setUpdated(listEvents.get(i).getUpdated());
                    googlesEvent.setColorId(listEvents.get(i).getColorId());
                    googlesEvent.setReminders(listEvents.get(i).getReminders());
                    // Index i + 1 keeps the heading that addGoogleEventsHeadingContainer just
                    // placed at index 0 first.
                    addGoogleEventsToAppointmentContainer(googlesEvent, i + 1);
                }
            }

        } else {

            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }


}
