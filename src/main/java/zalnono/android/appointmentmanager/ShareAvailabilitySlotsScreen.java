/*
 * Builds a shareable text message listing the free appointment slots for a chosen customer and
 * service, and hands it to a messaging app. The time range is today, tomorrow, this week, next
 * week or a single picked date. The user picks a customer, then a service, through debounced
 * auto-complete fields backed by the database, and each pick reveals the next controls. Choosing a
 * period or a date runs the per-day slot calculation, which reads working hours, special slots,
 * breaks and booked appointments from the local database and appends that day's free times to
 * contentToShare. The share button sends that text through a bottom sheet of targets, and a
 * separate Google sign-in path uploads user and service records to a remote service through
 * Retrofit.
 */
package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.adapters.CustomerAutoSuggestAdapter;
import zalnono.android.appointmentmanager.adapters.ServicesAutoSuggestAdapter;
import zalnono.android.appointmentmanager.auth.InfoObject;
import zalnono.android.appointmentmanager.migration.api.MigrationService;
import zalnono.android.appointmentmanager.migration.api.RemoteApi;
import zalnono.android.appointmentmanager.models.AddUserResponse;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.AppointmentService;
import zalnono.android.appointmentmanager.models.Client;
import zalnono.android.appointmentmanager.models.Slot;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.models.WeekDay;

/**
 * The activity is its own click listener for the remove, date and share buttons, and its fields
 * hold the selection state that the slot calculation and the share methods read.
 */
public class ShareAvailabilitySlotsScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created lazily by hideKeyboard and reused afterwards.
     */
    private InputMethodManager mIManager;
    private AppointmentManagerDatabase mDbAdapter;
    private MigrationService migrationService;
    private AppCompatAutoCompleteTextView mCustomerView;
    private CustomerAutoSuggestAdapter mCustomerAdapter;
    private Handler mCustomerHandler;
    /**
     * Null until a suggestion is clicked. While it is null, typing in the customer field schedules
     * look-ups, and the share targets fall back to empty contact details.
     */
    private Client mSelectedCustomer;
    private LinearLayout mSelectedCustomerView;
    private TextView mCustomerNameView, mCustomerNumberView, mCustomerEmailView;
    private AppCompatAutoCompleteTextView mServiceView;
    private ServicesAutoSuggestAdapter mServiceAdapter;
    private Handler mServiceHandler;
    /**
     * Null until a service suggestion is clicked. Once set, its duration replaces mSlotDuration as
     * the length an appointment needs, and its name heads the shared text.
     */
    private AppointmentService mSelectedService;
    private LinearLayout mSelectedServiceView;
    private TextView mServiceNameView, mServiceDurationView, mServiceCostView;
    private SharedPreferences sharedPrefs;
    private DateFormat mDateFormatter, mDayNameFormatter, mTimeFormatter, mUserDateFormatter, mUserTimeFormatter;
    /**
     * Day used for the single-day cases, always built by getNormalizedDate so it sits at midnight.
     * DatePickerFragment also reads it to open the picker on that day.
     */
    private Calendar mDateToShare;
    private RelativeLayout mPeriodLayout;
    private TextView mChooseDateView, mOrView;
    private Button mShareView;
    private Spinner mPeriodView;
    /**
     * Cleared and rebuilt for every day inside getDayWiseUsersWorkingData, so after a week run it
     * holds only the last day's slots.
     */
    private ArrayList<Slot> mSlotListToShow;
    /**
     * Step in minutes between generated slot start times, loaded from preferences in onCreate.
     */
    private int mSlotDuration = 0;
    /**
     * An appointment whose bookedCount reaches this value marks its time as full. Loaded from
     * preferences in onCreate.
     */
    private int mBookingLimitPerSlot = 1;
    /**
     * Accumulated message: a header, then one date line and one line of times for each day that
     * has free slots. It is emptied whenever the service, customer, week or picked date changes,
     * and the share button refuses to send it while it is empty.
     */
    private String contentToShare = "";
    /**
     * True until the first service pick, which restores the saved period; later picks reset the
     * spinner instead.
     */
    private boolean selectedFirstTime = true;
    /**
     * Static handle through which DatePickerFragment, a static nested class, reaches this
     * activity's fields. Assigned in onCreate.
     */
    private static ShareAvailabilitySlotsScreen self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_availability_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        mCustomerView = findViewById(R.id.customer_auto_complete);
        mPeriodLayout = findViewById(R.id.period_layout);
        mPeriodView = findViewById(R.id.range_picker);
        mChooseDateView = findViewById(R.id.pick_date);
        mShareView = findViewById(R.id.share_view);
        mSelectedCustomerView = findViewById(R.id.card_view);
        mOrView = findViewById(R.id.or_view);
        mCustomerNameView = findViewById(R.id.customer_name);
        mCustomerNumberView = findViewById(R.id.customer_number);
        mCustomerEmailView = findViewById(R.id.customer_email);
        mServiceView = findViewById(R.id.service_auto_complete);
        mSelectedServiceView = findViewById(R.id.card_view2);
        mServiceNameView = findViewById(R.id.service_name);
        mServiceDurationView = findViewById(R.id.service_duration);
        mServiceCostView = findViewById(R.id.service_cost);
        // self must be set before the date picker can open, because DatePickerFragment reads
        // mDateToShare through it.
        self = this;

        // The database adapter and all formatters come from the shared AppController, so this
        // screen works with the same instances as the rest of the app.
        mDbAdapter = AppController.getInstance().getDbAdapter();
        migrationService = RemoteApi.getClient().create(MigrationService.class);
        // Spinner entries come from a resource array. The selection listener below treats
        // positions 1 to 4 as periods and gives position 0 no case.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.availability_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mPeriodView.setAdapter(adapter);

        ImageButton removeCustomer = findViewById(R.id.remove_customer);
        ImageButton removeService = findViewById(R.id.remove_service);
        removeCustomer.setOnClickListener(this);
        removeService.setOnClickListener(this);
        mChooseDateView.setOnClickListener(this);
        mShareView.setOnClickListener(this);

        sharedPrefs = AppController.getInstance().getPrefsManager();
        mDateFormatter = AppController.getInstance().getDateFormatter();
        mDayNameFormatter = AppController.getInstance().getDayNameFormatter();
        mTimeFormatter = AppController.getInstance().getTimeFormatter();
        mUserDateFormatter = AppController.getInstance().getUserDateFormatter();
        mUserTimeFormatter = AppController.getInstance().getUserTimeFormatter();
        // Both settings must be loaded before any slot calculation, because
        // getDayWiseUsersWorkingData and getBookedAppointments read them directly.
        mSlotDuration = sharedPrefs.getInt(AppConstants.SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);
        mBookingLimitPerSlot = sharedPrefs.getInt(AppConstants.BOOKING_LIMIT_PER_SLOT,
                AppConstants.DEFAULT_BOOKING_LIMIT_PER_SLOT);
        mDateToShare = getNormalizedDate();
        mSlotListToShow = new ArrayList<>();
        // The auto-complete setup runs after the views and the database adapter exist, since its
        // listeners and tasks use them.
        initiateCustomerAutoComplete();
        initiateServiceAutoComplete();

        // Each case saves its position so the next first service pick restores it, and puts the
        // date label back to its placeholder, which the share button checks. It then rebuilds the
        // text: 1 is today, 2 is tomorrow, 3 is the current Monday-to-Sunday week and 4 is the
        // following one. Position 0 matches no case and leaves the text unchanged.
        mPeriodView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 1:
                        saveFilterPosition(position);
                        mChooseDateView.setText("Choose Date");
                        contentToShare = "";
                        mDateToShare = getNormalizedDate();
                        getDayWiseUsersWorkingData(mDateToShare);
                        break;
                    case 2:
                        saveFilterPosition(position);
                        mChooseDateView.setText("Choose Date");
                        contentToShare = "";
                        mDateToShare = getNormalizedDate();
                        // Adding one calendar day to midnight today gives midnight tomorrow, and
                        // Calendar handles the month and year rollover.
                        mDateToShare.add(Calendar.DATE, 1);
                        getDayWiseUsersWorkingData(mDateToShare);
                        break;
                    case 3:
                        saveFilterPosition(position);
                        mChooseDateView.setText("Choose Date");
                        initiateWeekStuff(0);
                        break;
                    case 4:
                        saveFilterPosition(position);
                        mChooseDateView.setText("Choose Date");
                        initiateWeekStuff(1);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The sign-in client is prepared up front so signInWithGoogle can launch at once; the FCM
        // token request follows.
        initiateGoogleSignInStuff();
        applyForFCMToken();
    }

    /**
     * Fetches a Firebase messaging token once and stores it under "user_fcm_id", where "0" means
     * no token is stored yet. The stored value is later sent as PushId at sign-in. Nothing is
     * requested when Play Services are unavailable, and a failed request only shows a short toast,
     * so a later launch asks again.
     */
    private void applyForFCMToken() {
        String fcmToken = sharedPrefs.getString("user_fcm_id", "0");
        if (fcmToken.equals("0")) {
            if (!Utilities.checkPlayServices(ShareAvailabilitySlotsScreen.this)) {
                return;
            }
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Toast.makeText(ShareAvailabilitySlotsScreen.this, "#FCM!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String token = task.getResult();
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString("user_fcm_id", token);
                        editor.apply(); // commit changes
                    });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; other items go to the default handling.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the shared text for a whole week: 0 means the week containing today and 1 the
     * following week. Both bounds start at midnight today and move forward that many weeks. With
     * Monday as the first day of the week, they are then pinned to that week's Monday and Sunday.
     * For example, on a Wednesday, 0 gives the Monday two days earlier through the Sunday four
     * days later. The text is cleared first so the days append to a fresh message.
     */
    private void initiateWeekStuff(int weekOfYear) {
        contentToShare = "";
        Calendar startDate = getNormalizedDate();
        Calendar endDate = getNormalizedDate();

        startDate.add(Calendar.WEEK_OF_MONTH, weekOfYear);
        startDate.setFirstDayOfWeek(Calendar.MONDAY);
        startDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        endDate.add(Calendar.WEEK_OF_MONTH, weekOfYear);
        endDate.setFirstDayOfWeek(Calendar.MONDAY);
        endDate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        endDate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY); // so, finally, endDate gets a Sunday

        iterateWeekDays(startDate, endDate);
    }

    /**
     * Walks a separate Calendar so the caller's start is not moved, calling
     * getDayWiseUsersWorkingData once per day up to and including the end. Both bounds are at
     * midnight, so a Monday-to-Sunday range gives seven calls, each appending its own day to
     * contentToShare.
     */
    private void iterateWeekDays(Calendar startDate, Calendar endDate) {
        Calendar ptr = Calendar.getInstance();
        ptr.setTimeInMillis(startDate.getTimeInMillis());
        while (ptr.getTimeInMillis() <= endDate.getTimeInMillis()) {
            getDayWiseUsersWorkingData(ptr);
            ptr.add(Calendar.DATE, 1);
        }
    }

    /**
     * Computes one day's free slots and appends them to contentToShare. It generates slot starts
     * from the weekday's working hours in mSlotDuration steps, then marks past, break,
     * special-blocked and fully booked slots as unavailable. It then drops starts that leave too
     * little free time for the required duration, and formats the rest in the user's time format.
     * recurringDuration is the selected service's duration, or mSlotDuration when no service is
     * selected.
     */
    private void getDayWiseUsersWorkingData(Calendar startDate) {
        int recurringDuration = mSlotDuration;
        if (mSelectedService != null)
            recurringDuration = mSelectedService.getDuration();
        // The day name keys the weekly working settings, and the formatted date keys the special
        // slots.
        String dayName = mDayNameFormatter.format(startDate.getTime());
        ArrayList<String> slotListToDisable = new ArrayList<>();

        // getting daywise slots data
        mDbAdapter.open();
        // The database is opened only around these three reads and closed again before the
        // in-memory work.
        ArrayList<Slot> specialSlots = mDbAdapter.getSpecialSlotsByDayForBook(
                mDateFormatter.format(startDate.getTime()), recurringDuration);
        WeekDay weekDay = mDbAdapter.getWeekDaySettings(dayName, recurringDuration);
        ArrayList<String> bookedAppointments = getBookedAppointments(startDate.getTimeInMillis());
        mDbAdapter.close();

        // ready for slot creation
        int isWorking;
        // Any special slot for the date switches the day to special settings. One entry with
        // dayWorkingStatus 0 blocks the whole day; otherwise, entries with slotStatus 0 are
        // blocked. Without special slots, the weekday's own working flag and break list apply.
        // Each blocked entry is later split on "-" into a from time and a to time, so it must hold
        // both.
        if (specialSlots.size() > 0) { // means special settings are applied
            isWorking = 1;
            for (Slot eachSpecialSlot : specialSlots) {
                if (eachSpecialSlot.getDayWorkingStatus() == 0) {
                    isWorking = 0; // for blocking whole day
                    break;
                }
                if (eachSpecialSlot.getSlotStatus() == 0)
                    slotListToDisable.add(eachSpecialSlot.getSlotTime());
            }
        } else {
            isWorking = weekDay.getIsWorking();
            // adding breaks
            slotListToDisable.addAll(weekDay.getBreakTimes());
        }

        // Cleared per day, so content from earlier days survives only in contentToShare.
        mSlotListToShow.clear();
        String slotValuesString = "";

        // On a non-working day no slots are built, slotValuesString stays empty, and nothing at
        // all is appended for this day.
        if (isWorking == 1) {
            Calendar startTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            try {
                // A failed parse sets the end to the start, so no slots are built for this day.
                startTime.setTime(mTimeFormatter.parse(weekDay.getStartTime()));
                endTime.setTime(mTimeFormatter.parse(weekDay.getEndTime()));
            } catch (ParseException ignored) {
                endTime.setTimeInMillis(startTime.getTimeInMillis());
            }
            // Both bounds move back one step because the loop adds a step before creating each
            // slot. With hours from 09:00 to 11:00 and 30-minute steps, the loop starts from 08:30
            // and stops at 10:30. It produces 09:00, 09:30, 10:00 and 10:30, and the last slot
            // ends exactly at 11:00.
            startTime.add(Calendar.MINUTE, -mSlotDuration);
            endTime.add(Calendar.MINUTE, -mSlotDuration);

            // Today Date
            Calendar todayDate = Calendar.getInstance();
            // Seconds and milliseconds are zeroed so the comparison with slot moments works on
            // whole minutes.
            todayDate.set(Calendar.SECOND, 0);
            todayDate.set(Calendar.MILLISECOND, 0);

            // Slot date
            Calendar slotDate = Calendar.getInstance();
            // slotDate is the slot's actual date and time, built from the start time plus the
            // target day's year, month and date. Unlike startTime, it is not moved back first, so
            // after each increment it is one step past the slot's start. The check below therefore
            // compares the slot's end with now: a 30-minute slot at 09:00 stays open today until
            // 09:30.
            try {
                slotDate.setTime(mTimeFormatter.parse(weekDay.getStartTime()));
                slotDate.set(Calendar.YEAR, startDate.get(Calendar.YEAR));
                slotDate.set(Calendar.MONTH, startDate.get(Calendar.MONTH));
                slotDate.set(Calendar.DATE, startDate.get(Calendar.DATE));
                slotDate.set(Calendar.SECOND, 0);
                slotDate.set(Calendar.MILLISECOND, 0);
            } catch (ParseException ignored) {
            }

            // creating slots
            while (startTime.getTimeInMillis() < endTime.getTimeInMillis()) {
                startTime.add(Calendar.MINUTE, mSlotDuration);
                slotDate.add(Calendar.MINUTE, mSlotDuration);
                Slot eachSlot = new Slot();
                eachSlot.setSlotTime(mTimeFormatter.format(startTime.getTime()));
                eachSlot.setUserSlotTime(mUserTimeFormatter.format(startTime.getTime()));
                // Slots whose moment is not after now are created unavailable, which also blocks
                // every slot on a past day.
                if (slotDate.getTimeInMillis() > todayDate.getTimeInMillis())
                    eachSlot.setSlotStatus(1);
                else eachSlot.setSlotStatus(0);
                mSlotListToShow.add(eachSlot);
            }

            // disabling breaks
            for (int i = 0; i < slotListToDisable.size(); i++) {
                // A slot is blocked when its start is at or after the break's start and before the
                // break's end. With a break from 13:00 to 14:00, the 13:00 and 13:30 slots are
                // blocked and 14:00 stays open. Slot, break and appointment times all go through
                // the same time formatter, so they compare on the same basis.
                String[] breakTime = slotListToDisable.get(i).split("-");
                String from = breakTime[0];
                String to = breakTime[1];
                Calendar fromBreak = Calendar.getInstance();
                Calendar toBreak = Calendar.getInstance();
                try {
                    fromBreak.setTime(mTimeFormatter.parse(from));
                    toBreak.setTime(mTimeFormatter.parse(to));
                } catch (ParseException ignored) {
                }
                for (int j = 0; j < mSlotListToShow.size(); j++) {
                    Slot ptr = mSlotListToShow.get(j);
                    Calendar ptrTime = Calendar.getInstance();
                    try {
                        ptrTime.setTime(mTimeFormatter.parse(ptr.getSlotTime()));
                    } catch (ParseException ignored) {
                    }
                    if (ptrTime.getTimeInMillis() >= fromBreak.getTimeInMillis() &&
                            ptrTime.getTimeInMillis() < toBreak.getTimeInMillis()) {
                        ptr.setSlotStatus(0);
                        mSlotListToShow.set(j, ptr);
                    }
                }
            }

            // disabling fully booked slots
            for (int i = 0; i < bookedAppointments.size(); i++) {
                // Uses the same half-open test with each full appointment's start and end from
                // getBookedAppointments, so every slot the appointment covers is blocked.
                // Appointments below the booking limit never reach this list.
                String[] durations = bookedAppointments.get(i).split("-");
                String startTime1 = durations[0];
                String endTime1 = durations[1];
                Calendar fromBreak = Calendar.getInstance();
                Calendar toBreak = Calendar.getInstance();
                try {
                    fromBreak.setTime(mTimeFormatter.parse(startTime1));
                    toBreak.setTime(mTimeFormatter.parse(endTime1));
                } catch (ParseException ignored) {
                }
                for (int j = 0; j < mSlotListToShow.size(); j++) {
                    Slot ptr = mSlotListToShow.get(j);
                    Calendar ptrTime = Calendar.getInstance();
                    try {
                        ptrTime.setTime(mTimeFormatter.parse(ptr.getSlotTime()));
                    } catch (ParseException ignored) {
                    }
                    if (ptrTime.getTimeInMillis() >= fromBreak.getTimeInMillis() &&
                            ptrTime.getTimeInMillis() < toBreak.getTimeInMillis()) {
                        ptr.setSlotStatus(0);
                        mSlotListToShow.set(j, ptr);
                    }
                }
            }
            // grouping consecutive free slots into blocks separated by ","
            String slotSteps = "";
            // A free slot adds its time plus "-", and a blocked slot adds ",". With 09:00 and
            // 09:30 free, 10:00 blocked and 10:30 free, the string is "09:00-09:30-,10:30-". Once
            // empty pieces are skipped and a trailing "-" is cut, it splits into the runs
            // "09:00-09:30" and "10:30". This relies on formatted slot times containing neither
            // "-" nor ",".
            for (int j = 0; j < mSlotListToShow.size(); j++) {
                Slot possibleSlot = mSlotListToShow.get(j);
                if (possibleSlot.getSlotStatus() == 1)
                    slotSteps += possibleSlot.getSlotTime() + "-";
                else slotSteps += ",";
            }
            ArrayList<String> allSteps = new ArrayList<>();
            String[] allStepsArray = slotSteps.split(",");
            for (int i = 0; i < allStepsArray.length; i++) {
                String temporarySteps = allStepsArray[i];
                if (temporarySteps != null && temporarySteps.trim().length() > 0) {
                    if (temporarySteps.endsWith("-"))
                        temporarySteps = temporarySteps.substring(0, temporarySteps.length() - 1);
                    allSteps.add(temporarySteps);
                }
            }

            // disabling slots where the service would run past the end of its free block
            ArrayList<String> disableTimes = new ArrayList<>();
            // Each run's free period ends one step after its last start, and a start is rejected
            // when start plus recurringDuration passes that end. With a 60-minute service and
            // 30-minute steps, the run "09:00-09:30" ends at 10:00, so 09:00 fits exactly and
            // 09:30, which would end at 10:30, is rejected. The single-slot run "10:30" ends at
            // 11:00, so 10:30 is rejected too.
            for (int l = 0; l < allSteps.size(); l++) {
                String[] slotTimes = allSteps.get(l).split("-");
                Calendar lastTime = Calendar.getInstance();
                try {
                    lastTime.setTime(mTimeFormatter.parse(slotTimes[slotTimes.length - 1]));
                    lastTime.add(Calendar.MINUTE, mSlotDuration);
                } catch (ParseException ignored) {
                }
                for (int i = 0; i < slotTimes.length; i++) {
                    Calendar currTime = Calendar.getInstance();
                    try {
                        currTime.setTime(mTimeFormatter.parse(slotTimes[i]));
                        currTime.add(Calendar.MINUTE, recurringDuration);
                    } catch (ParseException ignored) {
                    }
                    if (currTime.getTimeInMillis() > lastTime.getTimeInMillis()) {
                        disableTimes.add(slotTimes[i]);
                    }
                }
            }

            // Rejected starts are matched by their formatted time string, so one matching string
            // blocks that time anywhere in the day's list.
            for (int d = 0; d < mSlotListToShow.size(); d++) {
                Slot sl = mSlotListToShow.get(d);
                if (disableTimes.contains(sl.getSlotTime())) {
                    sl.setSlotStatus(0);
                    mSlotListToShow.set(d, sl);
                }
            }

            // collecting the user-facing times of the remaining free slots
            if (mSlotListToShow.size() > 0) {
                // Only slots that are still open are listed, in generation order, each followed by
                // ", ".
                for (Slot eachNonNullSlot : mSlotListToShow) {
                    if (eachNonNullSlot.getSlotStatus() > 0)
                        slotValuesString += eachNonNullSlot.getUserSlotTime() + ", ";
                }
            }
        }
        // A day with no open slot adds nothing, not even its date. The header is written only
        // while the text is still empty, so in a week run it appears once, above the first day
        // that has slots. The header uses the selected service; the period and date controls that
        // lead here are shown only after a service is picked. The last ", " is cut from the day's
        // list before it is appended with a blank line after it.
        if (slotValuesString.trim().length() > 0) {
            if (contentToShare.trim().isEmpty())
                contentToShare = "Availability for " + mSelectedService.getServiceName() + ", subject to confirmation.\n\n";
            contentToShare += mUserDateFormatter.format(startDate.getTime()) + "\n";
            slotValuesString = slotValuesString.substring(0, slotValuesString.lastIndexOf(", "));
            contentToShare += slotValuesString + "\n\n";
        }
    }

    /**
     * Returns "start-end" strings, formatted with mTimeFormatter, for the given day's appointments
     * that count as full, and the caller must already have opened the database. An appointment's
     * length is otherServiceDuration, or duration when that is 0. An appointment is skipped when
     * its status is 3 or its bookedCount is below mBookingLimitPerSlot. With a limit of 2,
     * bookedCount 1 leaves the time open and bookedCount 2 blocks it. A null cursor gives an empty
     * list.
     */
    private ArrayList<String> getBookedAppointments(long selectedDate) {
        ArrayList<String> bookedAppointments = new ArrayList<>();
        Cursor cursor = mDbAdapter.getDateWiseBookedAppointments(selectedDate);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // The Appointment object only carries the row's status for the check below.
                    Appointment appointment = new Appointment();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("appointmentTime")));
                    String startTime = mTimeFormatter.format(calendar.getTime());
                    int duration = cursor.getInt(cursor.getColumnIndex("otherServiceDuration"));
                    if (duration == 0)
                        duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    calendar.add(Calendar.MINUTE, duration);
                    String endTime = mTimeFormatter.format(calendar.getTime());
                    appointment.setAppointmentStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    if (appointment.getAppointmentStatus() != 3 &&
                            cursor.getInt(cursor.getColumnIndex("bookedCount")) >= mBookingLimitPerSlot) {
                        bookedAppointments.add(startTime + "-" + endTime);
                    }
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return bookedAppointments;
    }

    /**
     * Returns a new Calendar for today at 00:00:00.000, the base for every day range on this
     * screen. Each call gives a fresh instance, so callers may move it freely.
     */
    private Calendar getNormalizedDate() {
        Calendar nowDate = Calendar.getInstance();
        nowDate.set(Calendar.HOUR_OF_DAY, 0);
        nowDate.set(Calendar.MINUTE, 0);
        nowDate.set(Calendar.SECOND, 0);
        nowDate.set(Calendar.MILLISECOND, 0);
        return nowDate;
    }

    /**
     * Wires the customer field: typing queues a delayed database search. Clicking a suggestion
     * takes the Client stored in the row view's tag, shows its card and reveals the service field.
     */
    private void initiateCustomerAutoComplete() {
        mCustomerAdapter = new CustomerAutoSuggestAdapter(ShareAvailabilitySlotsScreen.this,
                R.layout.custom_auto_complete_item);
        mCustomerView.setThreshold(1);
        mCustomerView.setAdapter(mCustomerAdapter);
        mCustomerView.setOnItemClickListener((adapterView, view, i, l) -> {
            Client tempCustomer = (Client) view.getTag();
            mCustomerNameView.setText(tempCustomer.getFirstName() + " " +
                    tempCustomer.getLastName());
            // The number and email rows are hidden when the value is null or empty, so the card
            // shows only what is known.
            if (tempCustomer.getMobileNumber() != null && !tempCustomer.getMobileNumber().isEmpty()) {
                mCustomerNumberView.setText(tempCustomer.getMobileNumber());
                mCustomerNumberView.setVisibility(View.VISIBLE);
            } else mCustomerNumberView.setVisibility(View.GONE);
            if (tempCustomer.getEmail() != null && !tempCustomer.getEmail().isEmpty()) {
                mCustomerEmailView.setText(tempCustomer.getEmail());
                mCustomerEmailView.setVisibility(View.VISIBLE);
            } else mCustomerEmailView.setVisibility(View.GONE);
            hideKeyboard(ShareAvailabilitySlotsScreen.this, mCustomerView);
            mSelectedCustomerView.setVisibility(View.VISIBLE);
            // Clearing the field fires the text watcher while mSelectedCustomer is still null,
            // which queues one lookup. The handler then finds the field empty and only clears the
            // suggestions, and the selection is stored last.
            mCustomerView.setText("");
            mCustomerView.setVisibility(View.GONE);
            mServiceView.setVisibility(View.VISIBLE);
            mSelectedCustomer = tempCustomer;
        });
        mCustomerView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke cancels any pending trigger and schedules a new one, so a search
                // starts only after typing pauses for AUTO_COMPLETE_DELAY milliseconds. Once a
                // customer is chosen, text changes only empty the suggestions.
                if (mSelectedCustomer == null) {
                    mCustomerHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
                    mCustomerHandler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY);
                } else {
                    mCustomerAdapter.clearAll();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The handler is assigned after the watcher but before any typing can reach it. On the
        // trigger it starts a GetClientAsyncTask with the lower-cased text, or clears the
        // suggestions if the field is empty. Returning false lets the Handler's own handleMessage
        // run as well.
        mCustomerHandler = new Handler(msg -> {
            if (msg.what == TRIGGER_AUTO_COMPLETE) {
                if (!TextUtils.isEmpty(mCustomerView.getText())) {
                    new GetClientAsyncTask().execute(mCustomerView.getText().toString().toLowerCase(Locale.getDefault()));
                } else {
                    mCustomerAdapter.clearAll();
                }
            }
            return false;
        });
    }

    /**
     * Follows the same pattern for services. A service pick also reveals the period spinner, the
     * date button and the share button, and empties the message so each new service starts fresh.
     */
    private void initiateServiceAutoComplete() {
        mServiceAdapter = new ServicesAutoSuggestAdapter(ShareAvailabilitySlotsScreen.this,
                R.layout.custom_auto_complete_item);
        mServiceView.setThreshold(1);
        mServiceView.setAdapter(mServiceAdapter);
        mServiceView.setOnItemClickListener((adapterView, view, i, l) -> {
            AppointmentService tempService = (AppointmentService) view.getTag();
            mServiceNameView.setText(tempService.getServiceName());
            String durationString = Utilities.getFormatterDuration(tempService.getDuration(), ShareAvailabilitySlotsScreen.this);
            mServiceDurationView.setText("Duration: " + durationString);
            // The cost row is filled in but kept hidden.
            mServiceCostView.setText("Cost: " + "$" + tempService.getCost());
            mServiceCostView.setVisibility(View.GONE);
            hideKeyboard(ShareAvailabilitySlotsScreen.this, mServiceView);
            mSelectedServiceView.setVisibility(View.VISIBLE);
            // As with the customer field, clearing the text before mSelectedService is set queues
            // one lookup, which ends by clearing the suggestions.
            mServiceView.setText("");
            mServiceView.setVisibility(View.GONE);
            mPeriodLayout.setVisibility(View.VISIBLE);
            mOrView.setVisibility(View.VISIBLE);
            mChooseDateView.setVisibility(View.VISIBLE);
            mShareView.setVisibility(View.VISIBLE);
            mSelectedService = tempService;
            contentToShare = "";
            // On the first service pick, a saved period above 0 is selected again, which fires the
            // spinner listener and builds the text at once. Later picks move the spinner to 0,
            // which builds nothing, so the user must choose a period or a date again.
            if (selectedFirstTime) {
                int filterPosition = sharedPrefs.getInt(AppConstants.SHARE_AVAILABILITY_FILTER_POSITION, 0);
                if (filterPosition > 0)
                    mPeriodView.setSelection(filterPosition);
                selectedFirstTime = false;
            } else mPeriodView.setSelection(0);
            mChooseDateView.setText("Choose Date");
        });
        mServiceView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (mSelectedService == null) {
                    mServiceHandler.removeMessages(TRIGGER_AUTO_COMPLETE);
                    mServiceHandler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE, AUTO_COMPLETE_DELAY);
                } else {
                    mServiceAdapter.clearAll();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Same debounce as the customer handler, but on its own queue, so the shared message id
        // does not clash.
        mServiceHandler = new Handler(msg -> {
            if (msg.what == TRIGGER_AUTO_COMPLETE) {
                if (!TextUtils.isEmpty(mServiceView.getText())) {
                    new GetServiceAsyncTask().execute(mServiceView.getText().toString().toLowerCase(Locale.getDefault()));
                } else {
                    mServiceAdapter.clearAll();
                }
            }
            return false;
        });
    }

    /**
     * Date dialog that reaches the activity through the static self field rather than through its
     * host. It opens on mDateToShare and accepts today or any later day.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int day = self.mDateToShare.get(Calendar.DATE);
            int month = self.mDateToShare.get(Calendar.MONTH);
            int year = self.mDateToShare.get(Calendar.YEAR);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Both dates are set to midnight, so any time today compares equal to today and is
            // accepted; only strictly earlier days are rejected with a toast.
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.set(year, month, day);
            selectedDate.set(Calendar.HOUR_OF_DAY, 0);
            selectedDate.set(Calendar.MINUTE, 0);
            selectedDate.set(Calendar.SECOND, 0);
            selectedDate.set(Calendar.MILLISECOND, 0);

            Calendar todayDate = Calendar.getInstance();
            todayDate.set(Calendar.HOUR_OF_DAY, 0);
            todayDate.set(Calendar.MINUTE, 0);
            todayDate.set(Calendar.SECOND, 0);
            todayDate.set(Calendar.MILLISECOND, 0);

            if (selectedDate.getTimeInMillis() >= todayDate.getTimeInMillis()) {
                // The spinner moves to 0, so no period case runs over the picked day. mDateToShare
                // keeps its midnight time and only its date changes. The label then shows the
                // date, and the share button reads that as a chosen date.
                self.contentToShare = "";
                self.mPeriodView.setSelection(0);
                self.mDateToShare.set(year, month, day);
                self.mChooseDateView.setText(self.mUserDateFormatter.format(self.mDateToShare.getTime()));
                self.getDayWiseUsersWorkingData(self.mDateToShare);
            } else {
                Toast.makeText(getActivity(), "Select a valid date!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Removing the customer also drops the service and hides every later control, since a
        // service is chosen only after a customer. Removing the service keeps the customer. Both
        // empty the message.
        switch (view.getId()) {
            case R.id.remove_customer:
                mCustomerView.setVisibility(View.VISIBLE);
                mSelectedCustomerView.setVisibility(View.GONE);
                mSelectedCustomer = null;
                mServiceView.setVisibility(View.GONE);
                mSelectedServiceView.setVisibility(View.GONE);
                mSelectedService = null;
                contentToShare = "";
                mPeriodLayout.setVisibility(View.GONE);
                mOrView.setVisibility(View.GONE);
                mChooseDateView.setVisibility(View.GONE);
                mShareView.setVisibility(View.GONE);
                break;
            case R.id.remove_service:
                mServiceView.setVisibility(View.VISIBLE);
                mSelectedServiceView.setVisibility(View.GONE);
                mSelectedService = null;
                contentToShare = "";
                mPeriodLayout.setVisibility(View.GONE);
                mOrView.setVisibility(View.GONE);
                mChooseDateView.setVisibility(View.GONE);
                mShareView.setVisibility(View.GONE);
                break;
            case R.id.pick_date:
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.show(getSupportFragmentManager(), "date_picker");
                break;
            case R.id.share_view:
                // With the spinner at 0 and the label still on its placeholder, neither a period
                // nor a date is active. Any leftover text is discarded, and the empty-text alert
                // follows.
                if (mPeriodView.getSelectedItemPosition() == 0 &&
                        mChooseDateView.getText().toString().equals("Choose Date"))
                    contentToShare = "";
                if (contentToShare.trim().isEmpty()) {
                    showAlertDialog("No availability found to share!", false, false);
                    return;
                }
                // The reply hint is appended only once; the contains check stops it repeating when
                // the button is tapped again on the same text.
                if (!contentToShare.contains("Reply with"))
                    contentToShare += "Reply with <date> <slot>";
                openCustomShareOptions();
                break;
        }
    }

    /**
     * Bottom sheet with three share targets. Each one dismisses the sheet before starting its
     * share, so the sheet is gone when the user returns.
     */
    private void openCustomShareOptions() {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(R.layout.share_bottom_sheet);
        TextView viaWa = mBottomSheetDialog.findViewById(R.id.via_wa);
        TextView viaMsg = mBottomSheetDialog.findViewById(R.id.via_message);
        TextView viaOthers = mBottomSheetDialog.findViewById(R.id.via_other);
        // onClicks
        viaWa.setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();
            shareToWhatsApp();
        });
        viaMsg.setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();
            shareWithSMS();
        });
        viaOthers.setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();
            openGeneralShare();
        });
        mBottomSheetDialog.show();
    }

    /**
     * Saved with apply, which writes in the background; the value is read back on the first
     * service pick.
     */
    private void saveFilterPosition(int position) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(AppConstants.SHARE_AVAILABILITY_FILTER_POSITION, position);
        editor.apply();
    }

    /**
     * Generic plain-text share through the system chooser. The selected customer's email and
     * number go in as extras, or empty strings when no customer is set.
     */
    private void openGeneralShare() {
        String emailId = "", mobileNumber = "";
        if (mSelectedCustomer != null) {
            emailId = mSelectedCustomer.getEmail();
            mobileNumber = mSelectedCustomer.getMobileNumber();
        }
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
        sharingIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, mobileNumber);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, contentToShare);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, "Share availability using"));
    }

    /**
     * Opens the WhatsApp send endpoint with the customer's trimmed mobile number and the message,
     * both URI-encoded; with no number, the recipient is left blank. Any exception while starting
     * the activity, such as no app handling the link, falls back to openGeneralShare.
     */
    private void shareToWhatsApp() {
        String contact = "";
        if (mSelectedCustomer != null && mSelectedCustomer.getMobileNumber() != null)
            contact = mSelectedCustomer.getMobileNumber().trim();
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            String url = String.format("https://api.whatsapp.com/send?phone=%s&text=%s",
                    Uri.encode(contact), Uri.encode(contentToShare));
            sendIntent.setData(Uri.parse(url));
            startActivity(sendIntent);
        } catch (Exception e) {
            openGeneralShare();
        }
    }

    /**
     * Opens an SMS composer addressed through an smsto: URI, with the message in the sms_body
     * extra; with no number, the recipient is left empty. A failure shows the exception message
     * rather than falling back to another target.
     */
    private void shareWithSMS() {
        String contact = "";
        if (mSelectedCustomer != null && mSelectedCustomer.getMobileNumber() != null)
            contact = mSelectedCustomer.getMobileNumber().trim();
        try {
            Uri uri = Uri.parse("smsto:" + contact);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            smsIntent.putExtra("sms_body", contentToShare);
            startActivity(smsIntent);
        } catch (Exception e) {
            Toast.makeText(ShareAvailabilitySlotsScreen.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads customers that match the typed text. onPreExecute opens the database and clears the
     * suggestions on the main thread, and doInBackground reads the cursor off the main thread.
     * onPostExecute then closes the database and hands the names and Client objects to the
     * adapter. Each task keeps its own result list.
     */
    private class GetClientAsyncTask extends AsyncTask<String, Void, Void> {

        private ArrayList<Client> mCustomers;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mCustomers = new ArrayList<>();
            mCustomerAdapter.clear();
            mDbAdapter.open();
        }

        @Override
        protected Void doInBackground(String... strings) {

            // Indexes number the results in cursor order, starting from 0.
            int counter = 0;
            String queryString = strings[0].toLowerCase(Locale.getDefault());
            // The adapter receives the query here, while the matching results reach it later in
            // onPostExecute.
            mCustomerAdapter.setUserInput(queryString);
            Cursor cursor = mDbAdapter.getClientsBySearchCriteria(queryString);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Client client = new Client();
                        client.setIndex(counter++);
                        client.setClientId(cursor.getInt(cursor.getColumnIndex("clientId")));
                        client.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
                        client.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
                        client.setMobileNumber(cursor.getString(cursor.getColumnIndex("mobileNumber")));
                        client.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                        mCustomers.add(client);
                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mDbAdapter.close();
            // Names are built as "first last", in the same order as mCustomers, and both lists are
            // passed together.
            if (mCustomers.size() > 0) {
                ArrayList<String> customerNames = new ArrayList<>();
                for (Client eachCustomer : mCustomers)
                    customerNames.add(eachCustomer.getFirstName() + " " + eachCustomer.getLastName());
                mCustomerAdapter.setData(customerNames, mCustomers);
                mCustomerAdapter.notifyDataSetChanged();

            } else {
                mCustomerAdapter.clear();
            }
        }
    }

    /**
     * Same flow as GetClientAsyncTask, but for services: it reads id, name, duration and cost. The
     * duration later drives the check for whether a service fits in a run of free slots.
     */
    private class GetServiceAsyncTask extends AsyncTask<String, Void, Void> {

        private ArrayList<AppointmentService> mServices;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mServices = new ArrayList<>();
            mServiceAdapter.clear();
            mDbAdapter.open();
        }

        @Override
        protected Void doInBackground(String... strings) {

            String queryString = strings[0].toLowerCase(Locale.getDefault());
            mServiceAdapter.setUserInput(queryString);
            Cursor cursor = mDbAdapter.getSearchedServices(queryString);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        AppointmentService appointmentService = new AppointmentService();
                        appointmentService.setServiceId(cursor.getInt(cursor.getColumnIndex("serviceId")));
                        appointmentService.setServiceName(cursor.getString(cursor.getColumnIndex("serviceName")));
                        appointmentService.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                        appointmentService.setCost(cursor.getString(cursor.getColumnIndex("cost")));
                        mServices.add(appointmentService);
                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mDbAdapter.close();
            if (mServices.size() > 0) {
                ArrayList<String> customerNames = new ArrayList<>();
                for (AppointmentService eachService : mServices)
                    customerNames.add(eachService.getServiceName());
                mServiceAdapter.setData(customerNames, mServices);
                mServiceAdapter.notifyDataSetChanged();

            } else {
                mServiceAdapter.clear();
            }
        }
    }

    /**
     * Hides the soft keyboard for the given view's window. The InputMethodManager is looked up
     * once and cached, and a null view is replaced by a new View that is not attached to any
     * window.
     */
    private void hideKeyboard(Activity activity, View view) {
        if (mIManager == null) {
            mIManager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
        }
        if (view == null) {
            view = new View(activity);
        }
        mIManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Message id used by both auto-complete handlers; each handler has its own queue, so the
     * shared value does not mix them.
     */
    private static final int TRIGGER_AUTO_COMPLETE = 100;
    /**
     * Pause in milliseconds between the last keystroke and the search.
     */
    private static final long AUTO_COMPLETE_DELAY = 300;

    private GoogleSignInClient mGoogleSignInClient;
    private ProgressDialog proDialog;
    /**
     * Request code that ties the sign-in result in onActivityResult back to signInWithGoogle.
     */
    private static final int RC_SIGN_IN = 10;
    /**
     * Set to true by the saveOrEditService callbacks when an upload fails, and reset at the start
     * of getAndSaveAllServices. It is read once every upload has replied.
     */
    private boolean isAbort = false;
    /**
     * Service uploads still waiting for a reply, plus one held by getAndSaveAllServices until its
     * loop ends.
     */
    private int pendingServiceUploads = 0;

    /**
     * Builds the sign-in client with the default options plus email, which handleSignInResult
     * stores and uploads.
     */
    private void initiateGoogleSignInStuff() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(ShareAvailabilitySlotsScreen.this, gso);
    }

    /**
     * Shows a non-cancelable progress dialog before launching sign-in. It is dismissed on every
     * result path in onActivityResult and handleSignInResult, and in both upload callbacks.
     */
    private void signInWithGoogle() {
        if (mGoogleSignInClient != null) {
            proDialog = ProgressDialog.show(ShareAvailabilitySlotsScreen.this, "", "Please wait...");
            proDialog.setCancelable(false);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            Toast.makeText(ShareAvailabilitySlotsScreen.this, "SignIn Error1", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result dismisses the dialog and shows "Cancelled!" whatever the
        // request code. An OK result for any other request code only dismisses the dialog.
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_SIGN_IN) {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            } else {
                if (proDialog != null) {
                    proDialog.dismiss();
                }
            }
        } else {
            if (proDialog != null) {
                proDialog.dismiss();
            }
            Toast.makeText(ShareAvailabilitySlotsScreen.this, "Cancelled!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * getResult throws ApiException when sign-in failed; that path dismisses the dialog and shows
     * the status code. On success it reads the appointment and customer totals and the first and
     * last appointment times from the database. It then stores the account email and name in
     * preferences and builds the user record for upload, and the progress dialog stays up until
     * saveOrEditSignInData gets a reply.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                mDbAdapter.open();
                String firstAppointmentDateTime = mDbAdapter.getFirstAppointmentDateTime();
                String lastAppointmentDateTime = mDbAdapter.getLastAppointmentDateTime();
                int totalAppointments = mDbAdapter.getAppointmentCount();
                int totalCustomers = mDbAdapter.getTotalClientCount();
                mDbAdapter.close();

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("lkdijsbhf83bf6753", account.getEmail());
                editor.putString("k35m4n7h2hdgworbp", account.getDisplayName());
                editor.apply();

                SimpleDateFormat dateFormatter = AppController.getInstance().getDateFormatter();
                long expDate = sharedPrefs.getLong("in_app_expiry_date", 0);
                String exDate = "";
                // The expiry is sent empty when no positive value is stored; otherwise it is
                // formatted with the app's date formatter.
                if (expDate > 0)
                    exDate = dateFormatter.format(expDate);

                // LinkedHashMap keeps the fields in insertion order. The stored FCM token goes out
                // as PushId, or "0" when none has been fetched, and the other stored values fall
                // back to empty strings or "No".
                LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
                hashMap.put("EmailId", account.getEmail());
                hashMap.put("UserName", account.getDisplayName());
                hashMap.put("ApointmentServices", "");
                hashMap.put("FirstAppointmentDateTime", firstAppointmentDateTime);
                hashMap.put("LastAppointmentDateTime", lastAppointmentDateTime);
                hashMap.put("TotalAppointments", String.valueOf(totalAppointments));
                hashMap.put("TotalCustomers", String.valueOf(totalCustomers));
                hashMap.put("IsProUser", sharedPrefs.getString("j485h4b3mn8m", "No"));
                hashMap.put("PushId", sharedPrefs.getString("user_fcm_id", "0"));
                hashMap.put("SecureKey", "YOUR_SECURE_KEY");
                hashMap.put("UserId", "0");
                hashMap.put("MobileNumber", sharedPrefs.getString("m4n7h2hdgworbp", ""));
                hashMap.put("BusinessContactNumber", sharedPrefs.getString("5m4n7h2hdgworbp", ""));
                hashMap.put("BusinessAddress", sharedPrefs.getString("ijsbhf83bf6753", ""));
                hashMap.put("Country", sharedPrefs.getString("dijsbhf83bf6753", ""));
                hashMap.put("TimeZone1", "");
                hashMap.put("FCMServerKey", InfoObject.INSTANCE.getMyFServSalt());
                hashMap.put("FCMProjectId", InfoObject.INSTANCE.getMyFServProjId());
                hashMap.put("PremiumPackage", "Package_1");
                hashMap.put("PremiumExpiryDate", exDate);
                hashMap.put("IsOnlineCalendarActive", "Yes");
                hashMap.put("Currency", "$");
                hashMap.put("DeviceType", "Android");
                hashMap.put("BusinessWorkingTime", "08:00 AM to 07:00 PM");
                hashMap.put("Latitude", "");
                hashMap.put("Longitude", "");
                hashMap.put("Altitude", "");
                saveOrEditSignInData(hashMap);

            } else {
                if (proDialog != null) {
                    proDialog.dismiss();
                }
                Toast.makeText(ShareAvailabilitySlotsScreen.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        } catch (ApiException e) {
            if (proDialog != null) {
                proDialog.dismiss();
            }
            Toast.makeText(ShareAvailabilitySlotsScreen.this, "signInResult:failed code=" + e.getStatusCode(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the user record asynchronously, and both callbacks dismiss the progress dialog. Only
     * status "200" with a user id that is neither null nor "0" counts as success. In that case the
     * id is stored under "5gj854b36mn8m" and the service upload starts, sending that id with each
     * service. Any other outcome shows a toast.
     */
    private void saveOrEditSignInData(LinkedHashMap<String, String> hashMap) {
        Call<AddUserResponse> addUserCall = migrationService.addOrEditUser(hashMap);
        // upload
        addUserCall.enqueue(new Callback<AddUserResponse>() {
            @Override
            public void onResponse(Call<AddUserResponse> call, Response<AddUserResponse> response) {
                if (proDialog != null)
                    proDialog.dismiss();
                if (response.body() == null) {
                    Toast.makeText(ShareAvailabilitySlotsScreen.this, "1: Add User Error!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (response.body().getStatus().equals("200")) {
                    if (response.body().getUserId() != null &&
                            !response.body().getUserId().equals("0")) {
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString("5gj854b36mn8m", response.body().getUserId());
                        editor.apply();
                        // Upload all services now
                        getAndSaveAllServices();
                    } else
                        Toast.makeText(ShareAvailabilitySlotsScreen.this, "#11Failed!", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(ShareAvailabilitySlotsScreen.this, "2: Add User Error!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<AddUserResponse> call, Throwable t) {
                if (proDialog != null)
                    proDialog.dismiss();
                Toast.makeText(ShareAvailabilitySlotsScreen.this, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uploads every locally stored service, one asynchronous call each, under a new progress
     * dialog. Each record carries the user id stored after sign-in, or "0" if there is none. Once
     * every upload has replied, the dialog is dismissed, and a failed upload ends with an error
     * alert instead of the "Done" toast.
     */
    private void getAndSaveAllServices() {
        mDbAdapter.open();
        ArrayList<AppointmentService> allServices = mDbAdapter.getAllServicesToSave();
        mDbAdapter.close();

        proDialog = ProgressDialog.show(ShareAvailabilitySlotsScreen.this, "",
                "Wait a moment...");
        proDialog.setCancelable(false);
        isAbort = false;
        pendingServiceUploads = allServices.size() + 1;
        for (AppointmentService each : allServices) {
            LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
            hashMap.put("AppServiceId", String.valueOf(each.getServiceId()));
            hashMap.put("ServiceName", each.getServiceName());
            hashMap.put("Duration", String.valueOf(each.getDuration()));
            hashMap.put("Cost", each.getCost());
            hashMap.put("Color", each.getColor());
            hashMap.put("Description", each.getDescription());
            hashMap.put("AppointmentsLimit", String.valueOf(each.getAppointmentLimit()));
            hashMap.put("isFavourite", String.valueOf(each.getIsFavourite()));
            hashMap.put("SecureKey", "YOUR_SECURE_KEY");
            hashMap.put("UserId", sharedPrefs.getString("5gj854b36mn8m", "0"));
            Log.i("Service", each.getServiceId() + " : " + each.getServiceName());
            saveOrEditService(hashMap);
        }
        onServiceUploadDone();
    }

    /**
     * Counts one finished upload; after the last one it dismisses the dialog and reports the
     * outcome.
     */
    private void onServiceUploadDone() {
        pendingServiceUploads--;
        if (pendingServiceUploads > 0)
            return;
        if (proDialog != null)
            proDialog.dismiss();
        if (isAbort) showAlertDialog("#S1 - Something went wrong, try again later!",
                false, false);
        else
            Toast.makeText(ShareAvailabilitySlotsScreen.this, "Done", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends one service record. A null body, a status other than "200" or a network failure sets
     * isAbort to true; every reply is counted through onServiceUploadDone.
     */
    private void saveOrEditService(LinkedHashMap<String, String> hashMap) {
        Call<AddUserResponse> addServiceCall = migrationService.addOrEditService(hashMap);
        // upload
        addServiceCall.enqueue(new Callback<AddUserResponse>() {
            @Override
            public void onResponse(Call<AddUserResponse> call, Response<AddUserResponse> response) {
                if (response.body() == null) {
                    isAbort = true;
                    onServiceUploadDone();
                    return;
                }
                if (!response.body().getStatus().equals("200"))
                    isAbort = true;
                onServiceUploadDone();
            }

            @Override
            public void onFailure(Call<AddUserResponse> call, Throwable t) {
                isAbort = true;
                onServiceUploadDone();
            }
        });
    }

    /**
     * General-purpose alert with the message padded by blank lines. On OK it starts sign-in when
     * isLogInOption is set, which takes priority; otherwise it closes the screen with a fade when
     * goBack is set. With both flags false, OK only closes the dialog.
     */
    private void showAlertDialog(String text, final boolean isLogInOption, final boolean goBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ShareAvailabilitySlotsScreen.this);
        builder.setMessage("\n" + text + "\n");

        builder.setPositiveButton("OK", (dialog, which) -> {
            dialog.cancel();
            if (isLogInOption) {
                signInWithGoogle();
            } else if (goBack) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        builder.create().show();
    }
}
