/*
 * Lets the user edit each weekday's opening hours and break slots, then saves them to the local
 * database and, in one mode, syncs the slots with an online service. The activity loads the week
 * into a RecyclerView, and the adapter calls back into the tap handlers. Those handlers store the
 * tapped day and position in static fields and parse its times into two shared static calendars.
 * The static nested dialog fragments then read those fields to validate a new time or pick breaks,
 * and refresh the adapter row. Saving writes every day and its selected breaks in one open/close
 * database session.
 */
package zalnono.android.appointmentmanager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.adapters.WeekDaysRecyclerAdapter;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.BreakTime;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.models.WeekDay;
import zalnono.android.appointmentmanager.onlinecalendar.utils.GetSlotsUsingServices;

/**
 * Receives row taps from WeekDaysRecyclerAdapter and the result of the online slot fetch from
 * GetSlotsUsingServices.
 */
public class BusinessDaysSettingActivity extends AppCompatActivity implements WeekDaysRecyclerAdapter.OnWeekDayActionListener,
        GetSlotsUsingServices.ServiceWiseSlotsListener {

    /**
     * Bundle key that tells TimePickerFragment which bound it is editing, either TYPE_START_TIME
     * or TYPE_END_TIME.
     */
    private static final String KEY_TIME_TYPE = "time_type";
    private static final int TYPE_START_TIME = 1;
    private static final int TYPE_END_TIME = 2;

    private RecyclerView mWeekDaysRecycler;
    private AppointmentManagerDatabase mDbAdapter;
    /**
     * These fields are static so the static nested dialog fragments can reach them. They are set
     * in onCreate and in the tap handlers, and read by the dialogs later, so a tap handler must
     * run before a dialog opens.
     */
    private static WeekDaysRecyclerAdapter mWeekDayAdapter;
    /**
     * Working copies of the selected day's start and end times. The tap handlers re-parse them
     * from the WeekDay each time because slot generation leaves them shifted.
     */
    private static Calendar mStartTimeCalendar, mEndTimeCalendar;
    private static WeekDay mSelectedWeekDay;
    /**
     * mDayIndex is the adapter position that dialogs refresh. mSlotDuration is the step in minutes
     * between break slots.
     */
    private static int mDayIndex, mSlotDuration;
    /**
     * mTimeFormatter gives the stored form of a time and mUserTimeFormatter the displayed form.
     * Both are applied to the same instant.
     */
    private static SimpleDateFormat mTimeFormatter, mUserTimeFormatter;
    private static boolean mIs24HourFormat;
    private ArrayList<WeekDay> mWeekDaysList;
    private SharedPreferences sharedPrefs;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_days_setting);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        Utilities.applyWindowsInsets(this,myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));
        mWeekDaysRecycler = (RecyclerView) findViewById(R.id.weekdays_recyclerView);
        mWeekDaysRecycler.setLayoutManager(new LinearLayoutManager(this));
        sharedPrefs = AppController.getInstance().getPrefsManager();
        mStartTimeCalendar = Calendar.getInstance();
        mEndTimeCalendar = Calendar.getInstance();
        mDbAdapter = AppController.getInstance().getDbAdapter();
        mTimeFormatter = AppController.getInstance().getTimeFormatter();
        mUserTimeFormatter = AppController.getInstance().getUserTimeFormatter();
        // The slot duration falls back to AppConstants.DEFAULT_SLOT_DURATION when nothing is
        // stored.
        mSlotDuration = AppController.getInstance().getPrefsManager().getInt(AppConstants.SLOT_DURATION,
                AppConstants.DEFAULT_SLOT_DURATION);

        // A stored pattern with the "a" AM/PM marker, including the "hh:mm a" default, gives a
        // 12-hour picker; any other pattern gives a 24-hour picker.
        if(AppController.getInstance().getPrefsManager().getString(AppConstants.TIME_FORMAT,"hh:mm a").contains("a")){
            mIs24HourFormat = false;
        } else {
            mIs24HourFormat = true;
        }
        getAllWeekDaySettings();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {

            // When this stored flag is "1", saving also refetches slots online and needs a
            // connection. Otherwise the settings are saved locally and the screen closes at once.
            if(sharedPrefs.getString("gj85h43k6n8m", "0").equals("1")) {

                 if(!Utilities.isDeviceOnline(this)) {

                     // Offline in online mode, nothing is saved and the screen stays open.
                     Utilities.showRetryAlertDialog(this,getString(R.string.connection_msg3),false);
                     return true;

                 } else {

                     showChangeAlertDialog();
                 }

            } else {

                updateTheSettings();

                Toast.makeText(this,R.string.alert_saved,Toast.LENGTH_SHORT).show();

                finish();
            }

            return true;

        } else if(id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateTheSettings() {

        // Sets the flag before writing so MainActivity reloads its contents next time.
        MainActivity.sIsReloadContents = true;

        mDbAdapter.open();

        for(WeekDay weekDay : mWeekDaysList) {

            // A positive id means the day row was written. That day's breaks are then fully
            // replaced: old rows deleted, only selected slots re-added under that id. A
            // non-positive id skips the break update.
            int dayId = mDbAdapter.editBusinessDay(weekDay);

            if (dayId > 0) {

                mDbAdapter.deleteBreakTimeOfDay(dayId);

                ArrayList<BreakTime> breakTimesList = weekDay.getBreakTimesList();
                for (BreakTime breakTime : breakTimesList) {

                    if (breakTime.isSelected()) {

                        // Links each break to the day id returned by the database before inserting
                        // it.
                        breakTime.setDayId(dayId);
                        mDbAdapter.addBreakTime(breakTime);
                    }
                }
            }
        }

        mDbAdapter.close();
    }

    private void showChangeAlertDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.change_slots_msg);
        builder.setCancelable(true);
        builder.setPositiveButton(
                "OK",
                (dialog, id) -> {

                    dialog.dismiss();

                    // Writes to the local database first, so the online fetch works from the new
                    // hours. A failed fetch does not undo the save.
                    updateTheSettings();

                    // A non-cancelable spinner blocks input until onServiceWiseSlotsResponse
                    // dismisses it.
                    mProgressDialog = new ProgressDialog(BusinessDaysSettingActivity.this,
                            R.style.CustomProgressBarTheme);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    mProgressDialog.show();

                    // Passes this activity as the listener, so the result comes back through
                    // onServiceWiseSlotsResponse.
                    new GetSlotsUsingServices(BusinessDaysSettingActivity.this,null,null).execute();

                });


        builder.setNegativeButton(
                "CANCEL" ,
                (dialog, id) -> dialog.dismiss());

        AlertDialog createdDialog = builder.create();
        createdDialog.show();
    }

    @Override
    public void onServiceWiseSlotsResponse(String responseMsg) {

        if(mProgressDialog!=null) {
            mProgressDialog.dismiss();
        }

        // An empty message means success: confirm and close. Any other text is shown in a retry
        // dialog and the screen stays open, though local settings are already saved.
        if(responseMsg.length()==0) {

            Toast.makeText(BusinessDaysSettingActivity.this,R.string.alert_saved,Toast.LENGTH_SHORT).show();
            finish();

        } else {

            Utilities.showRetryAlertDialog(this,responseMsg,false);
        }
    }

    private void getAllWeekDaySettings() {

        mDbAdapter.open();

        SharedPreferences sharedPrefs = AppController.getInstance().getPrefsManager();
        // Falls back to 2 when no first day of week is stored. The value sets the order of days
        // returned for the list.
        int firstDayOfWeek = sharedPrefs.getInt(AppConstants.FIRST_DAY_OF_WEEK, 2);

        // mWeekDaysList is the one list the adapter shows and updateTheSettings saves, so edits to
        // its WeekDay objects are what get saved.
        mWeekDaysList = mDbAdapter.getAllWeekDaysSettings(mSlotDuration,firstDayOfWeek);

        mDbAdapter.close();

        mWeekDayAdapter = new WeekDaysRecyclerAdapter(mWeekDaysList, this);
        mWeekDaysRecycler.setAdapter(mWeekDayAdapter);
    }

    @Override
    public void onStartTimeButtonTapped(int position, View view,WeekDay weekDay) {

        mSelectedWeekDay = weekDay;
        mDayIndex = position;

        // Loads both bounds, because the picker callback checks the new start against the current
        // end. If parsing fails, a toast is shown and the calendars keep their previous values.
        try {
            mStartTimeCalendar.setTime(mTimeFormatter.parse(weekDay.getStartTime()));
            mEndTimeCalendar.setTime(mTimeFormatter.parse(weekDay.getEndTime()));
        } catch (ParseException e) {
            Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show();
        }

        TimePickerFragment newFragment = new TimePickerFragment();
        Bundle args = new Bundle();
        // Tells the shared fragment to open on the start time and to validate against the end
        // time.
        args.putInt(KEY_TIME_TYPE,TYPE_START_TIME);
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(),"time_picker");
    }

    @Override
    public void onEndTimeButtonTapped(int position, View view,WeekDay weekDay) {

        mSelectedWeekDay = weekDay;
        mDayIndex = position;

        try {
            mEndTimeCalendar.setTime(mTimeFormatter.parse(weekDay.getEndTime()));
            mStartTimeCalendar.setTime(mTimeFormatter.parse(weekDay.getStartTime()));
        } catch (ParseException e) {
            Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show();
        }

        TimePickerFragment newFragment = new TimePickerFragment();
        Bundle args = new Bundle();
        // Same flow as the start handler, but the fragment opens on the end time and checks it
        // against the start.
        args.putInt(KEY_TIME_TYPE,TYPE_END_TIME);
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(),"time_picker");
    }

    @Override
    public void onBreakTimeButtonTapped(int position, View view, WeekDay weekDay) {

        mSelectedWeekDay = weekDay;
        mDayIndex = position;

        // Not cancelable by outside taps, so the dialog closes only through its Set or Cancel
        // button.
        PickBreakTimesDialog dialog = new PickBreakTimesDialog();
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(),"break_time");

    }

    @Override
    public void onDayOpenCloseButtonTapped(int position, WeekDay weekDay) {

        // Rebuilds the candidate break slots for the toggled day from its current hours. This
        // replaces its break list and any selections on it.
        try {
            mEndTimeCalendar.setTime(mTimeFormatter.parse(weekDay.getEndTime()));
            mStartTimeCalendar.setTime(mTimeFormatter.parse(weekDay.getStartTime()));
        } catch (ParseException e) {
            Toast.makeText(this,e.toString(),Toast.LENGTH_SHORT).show();
        }

        // Shifting both bounds back one slot makes the loop's add-then-record step begin at the
        // start time and stop before the end. With 09:00–10:00 and 30 minutes, the shifted bounds
        // are 08:30 and 09:30, giving slots 09:00 and 09:30. Slots start at or after the opening
        // time and before closing, stepping by the duration.
        mStartTimeCalendar.add(Calendar.MINUTE,-mSlotDuration);
        mEndTimeCalendar.add(Calendar.MINUTE,-mSlotDuration);

        ArrayList<BreakTime> breakTimesList = new ArrayList<>();

        while (mStartTimeCalendar.getTimeInMillis() < mEndTimeCalendar.getTimeInMillis() ) {

            mStartTimeCalendar.add(Calendar.MINUTE,mSlotDuration);
            BreakTime breakTime = new BreakTime();
            breakTime.setBreakSlot(mTimeFormatter.format(mStartTimeCalendar.getTime()));
            breakTime.setUserBreakSlot(mUserTimeFormatter.format(mStartTimeCalendar.getTime()));
            breakTimesList.add(breakTime);
        }

        weekDay.setBreakTimesList(breakTimesList);

        mWeekDayAdapter.updateItem(position,weekDay);
    }

    /**
     * Opens a time picker preset from the shared calendar for the requested bound. On confirm, it
     * validates the new time against the other bound and writes it into the shared selected
     * WeekDay.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        private int mTimeType;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The type comes only from the arguments set by the activity. It is stored in a field
            // because onTimeSet needs it later.
            mTimeType = getArguments().getInt(KEY_TIME_TYPE);

            if(mTimeType==TYPE_START_TIME) {

               return new TimePickerDialog(getActivity(), this,
                        mStartTimeCalendar.get(Calendar.HOUR_OF_DAY),
                        mStartTimeCalendar.get(Calendar.MINUTE), mIs24HourFormat);

            } else {

                return new TimePickerDialog(getActivity(), this,
                        mEndTimeCalendar.get(Calendar.HOUR_OF_DAY),
                        mEndTimeCalendar.get(Calendar.MINUTE), mIs24HourFormat);

            }
        }

        /**
         * For either bound, a valid time updates the shared WeekDay and regenerates its break
         * slots the same way as onDayOpenCloseButtonTapped. An invalid time only shows a toast and
         * changes nothing.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            if(mTimeType == TYPE_START_TIME) {

                Calendar tempCal = Calendar.getInstance();
                // Tries the new hour and minute on a copy, so a rejected time leaves the shared
                // start calendar untouched.
                tempCal.setTimeInMillis(mStartTimeCalendar.getTimeInMillis());
                tempCal.set(Calendar.HOUR_OF_DAY,hourOfDay);
                tempCal.set(Calendar.MINUTE,minute);

                // The start must be strictly before the end; an equal time is rejected. With an
                // end of 17:00, picking 17:00 fails and 16:59 passes.
                if(tempCal.getTimeInMillis() >= mEndTimeCalendar.getTimeInMillis()) {

                    Toast.makeText(getActivity(), R.string.alert_validation_start_time, Toast.LENGTH_LONG).show();

                } else {

                    mStartTimeCalendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
                    mStartTimeCalendar.set(Calendar.MINUTE,minute);
                    mSelectedWeekDay.setStartTime(mTimeFormatter.format(mStartTimeCalendar.getTime()));
                    mSelectedWeekDay.setUserStartTime(mUserTimeFormatter.format(mStartTimeCalendar.getTime()));

                    // The same one-slot back shift as in onDayOpenCloseButtonTapped. It leaves
                    // both calendars shifted, which is why the tap handlers re-parse before the
                    // next pick.
                    mStartTimeCalendar.add(Calendar.MINUTE,-mSlotDuration);
                    mEndTimeCalendar.add(Calendar.MINUTE,-mSlotDuration);

                    ArrayList<BreakTime> breakTimesList = new ArrayList<>();

                    while (mStartTimeCalendar.getTimeInMillis() < mEndTimeCalendar.getTimeInMillis() ) {

                        mStartTimeCalendar.add(Calendar.MINUTE,mSlotDuration);
                        BreakTime breakTime = new BreakTime();
                        breakTime.setBreakSlot(mTimeFormatter.format(mStartTimeCalendar.getTime()));
                        breakTime.setUserBreakSlot(mUserTimeFormatter.format(mStartTimeCalendar.getTime()));
                        breakTimesList.add(breakTime);
                    }

                    // The new slot list replaces the old one, so breaks chosen earlier for this
                    // day are not carried over.
                    mSelectedWeekDay.setBreakTimesList(breakTimesList);

                    mWeekDayAdapter.updateItem(mDayIndex,mSelectedWeekDay);
                }

            } else {

                Calendar tempCal = Calendar.getInstance();
                // Validates the new end on a copy of the end calendar, which keeps its date.
                tempCal.setTimeInMillis(mEndTimeCalendar.getTimeInMillis());
                tempCal.set(Calendar.HOUR_OF_DAY,hourOfDay);
                tempCal.set(Calendar.MINUTE,minute);

                // The end must be strictly after the start, so an end equal to the start is
                // rejected.
                if(tempCal.getTimeInMillis() <= mStartTimeCalendar.getTimeInMillis()) {

                    Toast.makeText(getActivity(), R.string.alert_validation_end_time, Toast.LENGTH_LONG).show();

                } else {

                    mEndTimeCalendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
                    mEndTimeCalendar.set(Calendar.MINUTE,minute);
                    mSelectedWeekDay.setEndTime(mTimeFormatter.format(mEndTimeCalendar.getTime()));
                    mSelectedWeekDay.setUserEndTime(mUserTimeFormatter.format(mEndTimeCalendar.getTime()));

                    // Regenerates slots for the new end using the same one-slot back shift.
                    mStartTimeCalendar.add(Calendar.MINUTE,-mSlotDuration);
                    mEndTimeCalendar.add(Calendar.MINUTE,-mSlotDuration);

                    ArrayList<BreakTime> breakTimesList = new ArrayList<>();

                    while (mStartTimeCalendar.getTimeInMillis() < mEndTimeCalendar.getTimeInMillis() ) {

                        mStartTimeCalendar.add(Calendar.MINUTE,mSlotDuration);
                        BreakTime breakTime = new BreakTime();
                        breakTime.setBreakSlot(mTimeFormatter.format(mStartTimeCalendar.getTime()));
                        breakTime.setUserBreakSlot(mUserTimeFormatter.format(mStartTimeCalendar.getTime()));
                        breakTimesList.add(breakTime);
                    }

                    mSelectedWeekDay.setBreakTimesList(breakTimesList);

                    mWeekDayAdapter.updateItem(mDayIndex,mSelectedWeekDay);

                }
            }
        }
    }

    /**
     * Shows the selected day's break slots as a multi-choice list and copies the ticks into those
     * BreakTime objects only when Set is pressed.
     */
    public static class PickBreakTimesDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_select_break_times);

            // The array starts from each slot's current selection and holds edits while the dialog
            // is open. Cancel therefore leaves the BreakTime objects unchanged.
            final boolean[] checkedSlots = new boolean[mSelectedWeekDay.getBreakTimesList().size()];

            final CharSequence[] items = new CharSequence[mSelectedWeekDay.getBreakTimesList().size()];

            for(int i=0; i<mSelectedWeekDay.getBreakTimesList().size(); i++) {
                BreakTime breakTime = mSelectedWeekDay.getBreakTimesList().get(i);
                // Shows the user-format time, while the index links each row to its BreakTime in
                // the list.
                items[i] = breakTime.getUserBreakSlot();
                checkedSlots[i] = breakTime.isSelected();
            }

            builder.setMultiChoiceItems(items, checkedSlots, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                 public void onClick(DialogInterface dialog, int indexSelected,
                         boolean isChecked) {
                    // Records each tick or untick by position, in the same order as the break
                    // list.
                    checkedSlots[indexSelected] = isChecked;
                }

            });
            // Set the action buttons
            builder.setPositiveButton(R.string.label_set, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK, so save the checked fields

                    for(int i=0; i < checkedSlots.length; i++) {
                        // Writes every position, so unticked slots are cleared as well as ticked
                        // ones set.
                        boolean isChecked = checkedSlots[i];

                        if(isChecked) {
                            BreakTime breakTime = mSelectedWeekDay.getBreakTimesList().get(i);
                            breakTime.setSelected(true);

                        } else {
                            BreakTime breakTime = mSelectedWeekDay.getBreakTimesList().get(i);
                            breakTime.setSelected(false);
                        }
                    }

                    // Redraws the row. The change reaches the database only when the activity's
                    // save runs.
                    mWeekDayAdapter.updateItem(mDayIndex,mSelectedWeekDay);

                }
            });
            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Only closes the dialog; any ticks made in it are dropped.
                    dismiss();
                }
            });

            return builder.create();
        }
    }

}
