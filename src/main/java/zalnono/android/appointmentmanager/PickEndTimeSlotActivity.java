/*
 * Shows the end times that can be chosen for an appointment whose date, start time and service
 * arrive in the launching intent. onCreate reads the slot length and booking limit from
 * preferences, reads the extras, sets the grid click handler and then calls
 * getDayWiseUsersWorkingData. That method opens the database, loads the weekday settings and the
 * booked appointments (getBookedAppointments also fills the appointments container through
 * addItemToAppointmentContainer), closes it, and lists every slot step after the start time as a
 * candidate end. Tapping a candidate turns it into a duration and either returns a result or opens
 * the next booking screen; onDateSelected rebuilds everything for another date.
 */
package zalnono.android.appointmentmanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.adapters.CustomSlotsGridViewAdapter;
import zalnono.android.appointmentmanager.adapters.ExpandableHeightGridView;
import zalnono.android.appointmentmanager.dialogs.CustomDatePickerDialog;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.Slot;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.models.WeekDay;

/**
 * Implements the date picker listener so that a picked date comes back through onDateSelected,
 * which reloads the slots and the appointment rows for that date.
 */
public class PickEndTimeSlotActivity extends AppCompatActivity implements
        CustomDatePickerDialog.DatePickerListener {

    private ExpandableHeightGridView mSlotGridView;
    /**
     * Rebuilt by getDayWiseUsersWorkingData and read by the grid click handler by position, so its
     * order must match the adapter's.
     */
    private ArrayList<Slot> mSlotListToShow;
    private CustomSlotsGridViewAdapter mSlotsAdapter;
    private TextView mNoSlotView;
    private TextView mServiceNameView;
    private AppointmentManagerDatabase mDbAdapter;
    private TextView mDateView;
    private ImageButton mPreButton;
    private ImageButton mNextButton;
    private String mServiceName = "";
    private String mServiceColor = "";
    /**
     * Decides what a tap does: "APPOINTMENT" returns a result to the caller, and "NA" (the default
     * when the extra is absent) also closes this screen after it starts the next one.
     */
    private String mStarterScreen = "";
    /**
     * The start time as text in mTimeFormatter's pattern; it is parsed again wherever a Calendar
     * is needed.
     */
    private String mStartTime = "";
    private String mClientFirstName = "";
    private String mClientLastName = "";
    private String mClientMobileNumber = "";
    /**
     * Today's date from Utilities.getNormalizedDate() in milliseconds, used by onDateSelected as
     * the earliest date that may be picked.
     */
    private long mCurrentDate = 0L;
    private int mServiceId = 0;
    /**
     * Step between offered end times, in minutes, read from preferences.
     */
    private int mSlotDuration = 0;
    private int mServiceDurationInMinutes = 0;
    private int mClientId = 0;
    /**
     * An existing appointment blocks slots only when its bookedCount reaches this limit.
     */
    private int mBookingLimitPerSlot = 1;
    private Calendar mCurrentlySelectedDateCalendar;
    private SimpleDateFormat mDayDateFormatter;
    private SimpleDateFormat mDayNameFormatter;
    /**
     * Parses and formats the stored time strings; mUserTimeFormatter formats the same instants for
     * display.
     */
    private SimpleDateFormat mTimeFormatter;
    private SimpleDateFormat mUserDateFormatter;
    private SimpleDateFormat mUserTimeFormatter;
    private ViewGroup mAppointmentsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pick_appointment_slot);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Utilities.applyWindowsInsets(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        mSlotGridView = findViewById(R.id.slot_grid_view);
        mSlotGridView.setExpanded(true);
        mNoSlotView = findViewById(R.id.not_found);

        mServiceNameView = findViewById(R.id.appointment_service);
        mDateView = findViewById(R.id.dateView);
        mPreButton = findViewById(R.id.action_prev);
        mNextButton = findViewById(R.id.action_next);
        // Both arrow buttons stay hidden, so the date changes only through onDateSelected.
        mPreButton.setVisibility(View.GONE);
        mNextButton.setVisibility(View.GONE);

        mAppointmentsContainer = findViewById(R.id.appointments_container);

        mDbAdapter = AppController.getInstance().getDbAdapter();
        mCurrentDate = Utilities.getNormalizedDate().getTimeInMillis();
        mCurrentlySelectedDateCalendar = Utilities.getNormalizedDate();

        mDayDateFormatter = AppController.getInstance().getDayDateFormatter();
        mDayNameFormatter = AppController.getInstance().getDayNameFormatter();
        mTimeFormatter = AppController.getInstance().getTimeFormatter();
        mUserDateFormatter = AppController.getInstance().getUserDateFormatter();
        mUserTimeFormatter = AppController.getInstance().getUserTimeFormatter();

        SharedPreferences settings = AppController.getInstance().getPrefsManager();
        mSlotDuration = settings.getInt(AppConstants.SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);
        mBookingLimitPerSlot = settings.getInt(AppConstants.BOOKING_LIMIT_PER_SLOT, AppConstants.DEFAULT_BOOKING_LIMIT_PER_SLOT);

        mSlotListToShow = new ArrayList<>();
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mClientId = extras.getInt(AppConstants.CLIENT_ID, 0);
            mClientFirstName = extras.getString(AppConstants.CLIENT_FIRST_NAME, "");
            mClientLastName = extras.getString(AppConstants.CLIENT_LAST_NAME, "");
            mClientMobileNumber = extras.getString(AppConstants.CLIENT_MOBILE_NUMBER, "");
            mStarterScreen = extras.getString(AppConstants.STARTER_SCREEN, "NA");
            // When the date extra is missing, the default 0 puts the selected date at the epoch.
            mCurrentlySelectedDateCalendar.setTimeInMillis(extras.getLong(AppConstants.APPOINTMENT_DATE, 0L));
            mStartTime = extras.getString(AppConstants.APPOINTMENT_TIME, "");
            mServiceDurationInMinutes = extras.getInt(AppConstants.SERVICE_DURATION, 0);
            mServiceId = extras.getInt(AppConstants.SERVICE_ID, 0);
            mServiceName = extras.getString(AppConstants.SERVICE_NAME, "");
            mServiceColor = extras.getString(AppConstants.SERVICE_COLOR, "");

            Calendar startTimeCalendar = Calendar.getInstance();
            try {
                // If parsing fails, the calendar keeps the current moment and the header shows
                // that time.
                startTimeCalendar.setTime(mTimeFormatter.parse(mStartTime));
            } catch (ParseException e) {
            }
            mServiceNameView.setText(getString(R.string.label_start_time) + " - " +
                    mUserTimeFormatter.format(startTimeCalendar.getTime()));
        }

        // The duration read from the extras is replaced here, so the weekday lookup in
        // getDayWiseUsersWorkingData receives the slot length.
        mServiceDurationInMinutes = mSlotDuration;

        mSlotGridView.setOnItemClickListener((parent, view, position, id) -> {
            Slot slot = mSlotListToShow.get(position);

            // Every slot built in getDayWiseUsersWorkingData has status 1, so every listed slot
            // responds.
            if (slot.getSlotStatus() == 1) {
                Calendar startTimeCalendar = Calendar.getInstance();
                try {
                    startTimeCalendar.setTime(mTimeFormatter.parse(mStartTime));
                } catch (ParseException e) {
                }

                Calendar endTimeCalendar = Calendar.getInstance();
                try {
                    endTimeCalendar.setTime(mTimeFormatter.parse(slot.getSlotTime()));
                } catch (ParseException e) {
                }

                // Start and end are parsed by the same formatter; for example, a start of 10:00
                // and a slot of 10:45 differ by 2,700,000 ms, which gives 45 minutes.
                long diff = endTimeCalendar.getTimeInMillis() - startTimeCalendar.getTimeInMillis();
                mServiceDurationInMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(diff);

                if (mStarterScreen.equalsIgnoreCase("APPOINTMENT")) {
                    Intent data = new Intent();
                    data.putExtra(AppConstants.SERVICE_ID, mServiceId);
                    data.putExtra(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                    // The date arrived as milliseconds but goes out as a string in
                    // mDayDateFormatter's pattern.
                    data.putExtra(AppConstants.APPOINTMENT_DATE, mDayDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()));
                    data.putExtra(AppConstants.APPOINTMENT_TIME, mStartTime);
                    data.putExtra(AppConstants.SERVICE_NAME, mServiceName);
                    data.putExtra(AppConstants.SERVICE_COLOR, mServiceColor);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // A client id above 0 means the client is already known, so booking goes
                    // straight to the appointment form; otherwise the client list opens first with
                    // the same service, date and time extras.
                    if (mClientId > 0) {
                        Intent bookingIntent = new Intent(PickEndTimeSlotActivity.this,
                                AddEditAppointmentActivity.class);
                        bookingIntent.putExtra(AppConstants.SERVICE_ID, mServiceId);
                        bookingIntent.putExtra(AppConstants.CLIENT_ID, mClientId);
                        bookingIntent.putExtra(AppConstants.CLIENT_FIRST_NAME, mClientFirstName);
                        bookingIntent.putExtra(AppConstants.CLIENT_LAST_NAME, mClientLastName);
                        bookingIntent.putExtra(AppConstants.CLIENT_MOBILE_NUMBER, mClientMobileNumber);
                        bookingIntent.putExtra(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                        bookingIntent.putExtra(AppConstants.APPOINTMENT_DATE, mDayDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()));
                        bookingIntent.putExtra(AppConstants.APPOINTMENT_TIME, mStartTime);
                        bookingIntent.putExtra(AppConstants.SERVICE_NAME, mServiceName);
                        bookingIntent.putExtra(AppConstants.SERVICE_COLOR, mServiceColor);
                        startActivity(bookingIntent);
                        // The screen closes only when no starter screen was passed, since "NA" is
                        // the default read in onCreate. With any other starter value it stays on the
                        // back stack.
                        if (mStarterScreen.equalsIgnoreCase("NA")) {
                            finish();
                        }
                    } else {
                        Intent bookingIntent = new Intent(PickEndTimeSlotActivity.this,
                                ClientsListActivity.class);
                        bookingIntent.putExtra(AppConstants.SERVICE_ID, mServiceId);
                        bookingIntent.putExtra(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                        bookingIntent.putExtra(AppConstants.APPOINTMENT_DATE, mDayDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()));
                        bookingIntent.putExtra(AppConstants.APPOINTMENT_TIME, mStartTime);
                        bookingIntent.putExtra(AppConstants.SERVICE_NAME, mServiceName);
                        bookingIntent.putExtra(AppConstants.SERVICE_COLOR, mServiceColor);
                        startActivity(bookingIntent);
                        if (mStarterScreen.equalsIgnoreCase("NA")) {
                            finish();
                        }
                    }
                }
            }
        });

        // Runs after the extras are read and mServiceDurationInMinutes is set, because both feed
        // the slot list.
        getDayWiseUsersWorkingData();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad is shown only when no expiry is stored under "in_app_expiry_date"; any
                // nonzero value hides it after it loads.
                long billingExpiryDate = settings.getLong("in_app_expiry_date", 0L);
                if (billingExpiryDate == 0L) {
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
        // A raised static reload flag closes this screen whenever it comes back to the front,
        // including after the booking screen it started.
        if (MainActivity.sIsReloadContents) {
            finish();
        }
    }

    private void getDayWiseUsersWorkingData() {
        mDateView.setText(mUserDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()));
        String dayName = mDayNameFormatter.format(mCurrentlySelectedDateCalendar.getTime());
        // The database stays open only for the weekday lookup and getBookedAppointments, which
        // runs its own queries and relies on this open call.
        mDbAdapter.open();
        WeekDay weekDay = mDbAdapter.getWeekDaySettings(dayName, mServiceDurationInMinutes);
        ArrayList<String> bookedSlots = getBookedAppointments(mCurrentlySelectedDateCalendar.getTimeInMillis());
        mDbAdapter.close();
        // Clearing first keeps a date change from adding to the old slot list.
        mSlotListToShow.clear();
        mNoSlotView.setVisibility(View.GONE);
        mSlotGridView.setVisibility(View.VISIBLE);
        Calendar startTimeCalendar = Calendar.getInstance();
        Calendar endTimeCalendar = Calendar.getInstance();
        try {
            startTimeCalendar.setTime(mTimeFormatter.parse(mStartTime));
            endTimeCalendar.setTime(mTimeFormatter.parse(weekDay.getEndTime()));
        } catch (ParseException e) {
            // A start or end time that cannot be parsed makes the end equal to the start, so the
            // loop below adds no slots.
            endTimeCalendar.setTimeInMillis(startTimeCalendar.getTimeInMillis());
        }
        // Offer every slot step after the start time that does not pass the day's end time, as a
        // possible end time, stopping before the first one that would overlap a booked appointment
        while (startTimeCalendar.getTimeInMillis() + TimeUnit.MINUTES.toMillis(mSlotDuration) <= endTimeCalendar.getTimeInMillis()) {
            // With a 15 minute step, a 10:00 start and an 11:00 day end, the loop offers 10:15,
            // 10:30, 10:45 and 11:00, and stops because 11:00 plus 15 passes the end.
            startTimeCalendar.add(Calendar.MINUTE, mSlotDuration);
            if (Utilities.overlapsBookedSlot(mTimeFormatter, mStartTime, bookedSlots, startTimeCalendar)) {
                break;
            }
            Slot slot = new Slot();
            slot.setSlotTime(mTimeFormatter.format(startTimeCalendar.getTime()));
            slot.setUserSlotTime(mUserTimeFormatter.format(startTimeCalendar.getTime()));
            slot.setSlotStatus(1);
            mSlotListToShow.add(slot);
        }
        // A new adapter is set on each reload, so the grid always shows the freshly built list.
        mSlotsAdapter = new CustomSlotsGridViewAdapter(this, mSlotListToShow);
        mSlotGridView.setAdapter(mSlotsAdapter);
    }

    /**
     * Returns "from-to" ranges in mTimeFormatter's pattern for the selected date's full
     * appointments, and as a side effect redraws one row per appointment in the appointments
     * container.
     */
    private ArrayList<String> getBookedAppointments(long currentlySelectedDate) {
        ArrayList<String> bookedAppointments = new ArrayList<>();
        // Old rows are removed so that a date change does not stack rows from earlier dates.
        mAppointmentsContainer.removeAllViews();
        Cursor cursor = mDbAdapter.getDateWiseBookedAppointments(currentlySelectedDate);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = 0;
                do {
                    Appointment appointment = new Appointment();
                    appointment.setAppointmentId(cursor.getInt(cursor.getColumnIndex("appointmentId")));
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("appointmentTime")));
                    String fromTime = mTimeFormatter.format(calendar.getTime());
                    String userFromTime = mUserTimeFormatter.format(calendar.getTime());
                    int duration = cursor.getInt(cursor.getColumnIndex("otherServiceDuration"));
                    String serviceName = cursor.getString(cursor.getColumnIndex("otherServiceLabel"));
                    // A zero other-service duration means the appointment uses a listed service,
                    // so its duration and name come from the service columns instead.
                    if (duration == 0) {
                        duration = cursor.getInt(cursor.getColumnIndex("duration"));
                        serviceName = cursor.getString(cursor.getColumnIndex("serviceName"));
                    }
                    // The end is the start plus the duration; for example, 14:00 with 30 minutes
                    // gives the range "14:00-14:30" in the formatter's pattern.
                    calendar.add(Calendar.MINUTE, duration);
                    String toTime = mTimeFormatter.format(calendar.getTime());
                    String userToTime = mUserTimeFormatter.format(calendar.getTime());
                    appointment.setAppointmentStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    // Status 3 appointments still get a row but never block a slot.
                    if (appointment.getAppointmentStatus() != 3) {
                        int bookedCount = cursor.getInt(cursor.getColumnIndex("bookedCount"));
                        // With a limit of 2, an appointment whose bookedCount is 1 leaves its time
                        // open for another booking.
                        if (bookedCount >= mBookingLimitPerSlot) {
                            bookedAppointments.add(fromTime + "-" + toTime);
                        }
                    }
                    String customerName = "";
                    int i = 0;
                    // Only the first client's name is kept, and the rest are counted; three
                    // clients produce "First Last + 2".
                    Cursor clientCursor = mDbAdapter.getClientsByAppointment(appointment.getAppointmentId());
                    if (clientCursor != null) {
                        if (clientCursor.moveToFirst()) {
                            do {
                                if (i == 0) {
                                    customerName = clientCursor.getString(clientCursor.getColumnIndex("firstName")) + " " +
                                            clientCursor.getString(clientCursor.getColumnIndex("lastName"));
                                }
                                i++;
                            } while (clientCursor.moveToNext());
                        }
                        // The client cursor is closed on every pass so each appointment's query
                        // does not leave one open.
                        if (!clientCursor.isClosed()) {
                            clientCursor.close();
                        }
                    }
                    if (i > 1) {
                        customerName = customerName + " + " + (i - 1);
                    }
                    appointment.setCustomerFirstName(customerName);
                    appointment.setTime(userFromTime + " - " + userToTime);
                    appointment.setServiceColorCode(cursor.getString(cursor.getColumnIndex("color")));
                    appointment.setServiceName(serviceName);
                    // Rows are inserted at increasing positions, so the container keeps the
                    // cursor's order.
                    addItemToAppointmentContainer(appointment, index);
                    index++;
                } while (cursor.moveToNext());
            }
            if (!(cursor.isClosed())) {
                cursor.close();
            }
        }
        return bookedAppointments;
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
    public void onDateSelected(boolean isToday, Calendar calendar) {
        if (isToday) {
            // Today replaces the calendar object, while another date is copied into the existing
            // calendar further down.
            mCurrentlySelectedDateCalendar = Utilities.getNormalizedDate();
            getDayWiseUsersWorkingData();
        } else {
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(calendar.getTimeInMillis());
            // The picked date is normalized before being compared with today, so any time of day
            // on today still passes.
            Calendar cal = Utilities.getNormalizedDate(currentCalendar);
            // Dates before today are refused with a toast, and the current list stays as it is.
            if (cal.getTimeInMillis() >= mCurrentDate) {
                mCurrentlySelectedDateCalendar.setTimeInMillis(cal.getTimeInMillis());
                getDayWiseUsersWorkingData();
            } else {
                Toast.makeText(PickEndTimeSlotActivity.this,
                        getString(R.string.alert_backdated_booking),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inflates one appointment row without attaching it, fills it and inserts it into the
     * container at the given position.
     */
    private void addItemToAppointmentContainer(Appointment appointment, int pos) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(PickEndTimeSlotActivity.this).inflate(R.layout.appointment_item_2, mAppointmentsContainer, false);
        LinearLayout itemLayout = viewGroup.findViewById(R.id.item_layout);
        View serviceColorView = viewGroup.findViewById(R.id.service_color);
        TextView enquiryStatusView = viewGroup.findViewById(R.id.appointment_status);

        // Status 1 shows pending and 2 shows complete; any other value, including 3, shows
        // cancelled.
        if (appointment.getAppointmentStatus() == 1) {
            enquiryStatusView.setBackgroundResource(R.drawable.circle_blue);
            enquiryStatusView.setText(getString(R.string.label_pending));
        } else if (appointment.getAppointmentStatus() == 2) {
            enquiryStatusView.setBackgroundResource(R.drawable.circle_green);
            enquiryStatusView.setText(getString(R.string.label_complete));
        } else {
            enquiryStatusView.setBackgroundResource(R.drawable.circle_red);
            enquiryStatusView.setText(getString(R.string.label_cancelled));
        }
        // Color.parseColor throws IllegalArgumentException for a color string it cannot read, so
        // the stored service color must be in a format it accepts.
        serviceColorView.setBackgroundColor(Color.parseColor(appointment.getServiceColorCode()));
        TextView fromTimeView = viewGroup.findViewById(R.id.from_time);
        TextView customerNameView = viewGroup.findViewById(R.id.customer_name);
        TextView appointmentServiceView = viewGroup.findViewById(R.id.appointment_service);
        fromTimeView.setText(appointment.getTime());
        customerNameView.setText(appointment.getCustomerFirstName());
        appointmentServiceView.setText(appointment.getServiceName());
        // The appointment is stored as the row's tag so that code reading the row can get back its
        // data.
        itemLayout.setTag(appointment);
        mAppointmentsContainer.addView(viewGroup, pos);
    }

}
