/*
 * Builds and shows the bookable start-time slots for one day, lets the user step or jump between
 * days, and passes the chosen start time to the end-time picker. When the view is created, it
 * reads the slot settings from shared preferences and the client and service details from the
 * fragment arguments, then getDayWiseUsersWorkingData rebuilds mSlotListToShow for
 * mCurrentlySelectedDateCalendar. Generated slots are marked unavailable for break times and for
 * booked ranges that reached the booking limit, and also when their duration would overrun a
 * contiguous free run. While collecting booked ranges, getBookedAppointments also refills the
 * appointments list shown under the grid. A tap on an available slot either starts
 * PickEndTimeSlotActivity for a result, which onActivityResult forwards to the host before
 * finishing it, or swaps in PickEndTimeSlotFragment in place.
 */
package zalnono.android.appointmentmanager.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.PickEndTimeSlotActivity;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.adapters.CustomSlotsGridViewAdapter;
import zalnono.android.appointmentmanager.adapters.ExpandableHeightGridView;
import zalnono.android.appointmentmanager.dialogs.CustomDatePickerDialog;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.Slot;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.models.WeekDay;

public class PickStartTimeSlotFragment extends Fragment implements View.OnClickListener, CustomDatePickerDialog.DatePickerListener {

    private ExpandableHeightGridView mSlotGridView;
    private TextView mNoSlotView, mServiceNameView,mDateView;
    private AppointmentManagerDatabase mDbAdapter;
    /**
     * Epoch millis of the normalized date taken when the view was created; it is the earliest day
     * the prev button and the date picker may select.
     */
    private long mCurrentDate=0;
    private String mServiceName="",mStarterScreen="",mClientFirstName="",mClientLastName="",mClientMobileNumber="";
    /**
     * mBookingLimitPerSlot keeps 1 only until onViewCreated loads the preference value; a booked
     * range blocks slots once its bookedCount reaches this limit.
     */
    private int mServiceId=0, mSlotDuration=0, mServiceDurationInMinutes=0, mClientId=0,mBookingLimitPerSlot = 1;
    private SimpleDateFormat mDateFormatter, mDayDateFormatter,mDayNameFormatter, mTimeFormatter,mUserDateFormatter, mUserTimeFormatter;
    /**
     * Backing list for the grid; the grid's click position indexes it directly, so the adapter
     * must always be built from this same list in the same order.
     */
    private ArrayList<Slot> mSlotListToShow;
    private ViewGroup mAppointmentsContainer;
    private ImageButton mPreButton,mNextButton;
    /**
     * The day whose slots are shown; every navigation path changes it and then calls
     * getDayWiseUsersWorkingData to rebuild the grid.
     */
    private Calendar mCurrentlySelectedDateCalendar;
    private CustomSlotsGridViewAdapter mSlotsAdapter;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_pick_appointment_slot, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize the grid view and set it in expanded mode
        mSlotGridView = (ExpandableHeightGridView) view.findViewById(R.id.slot_grid_view);
        mSlotGridView.setExpanded(true);

        mNoSlotView = (TextView) view.findViewById(R.id.not_found);
        mServiceNameView = (TextView) view.findViewById(R.id.appointment_service);
        mDateView = (TextView)view.findViewById(R.id.dateView);
        mDateView.setOnClickListener(this);
        mPreButton = (ImageButton)view.findViewById(R.id.action_prev);
        mNextButton = (ImageButton)view.findViewById(R.id.action_next);
        mPreButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);

        mAppointmentsContainer = (ViewGroup) view.findViewById(R.id.appointments_container);
        mDbAdapter = AppController.getInstance().getDbAdapter();

        // mCurrentDate and mCurrentlySelectedDateCalendar come from separate calls, so moving the
        // selected day never shifts the lower bound kept in mCurrentDate.
        mCurrentDate = Utilities.getNormalizedDate().getTimeInMillis();

        mCurrentlySelectedDateCalendar = Utilities.getNormalizedDate();

        mDateFormatter = AppController.getInstance().getDateFormatter();
        mDayDateFormatter = AppController.getInstance().getDayDateFormatter();
        mDayNameFormatter = AppController.getInstance().getDayNameFormatter();
        mTimeFormatter = AppController.getInstance().getTimeFormatter();
        mUserDateFormatter = AppController.getInstance().getUserDateFormatter();
        mUserTimeFormatter = AppController.getInstance().getUserTimeFormatter();

        final SharedPreferences sharedPrefs = AppController.getInstance().getPrefsManager();
        // Slot length in minutes, used both to step through the working hours and to find the end
        // of each free run.
        mSlotDuration = sharedPrefs.getInt(AppConstants.SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);
        mBookingLimitPerSlot = sharedPrefs.getInt(AppConstants.BOOKING_LIMIT_PER_SLOT, AppConstants.DEFAULT_BOOKING_LIMIT_PER_SLOT);
        mSlotListToShow = new ArrayList<>();

        final AdView mAdView = (AdView) view.findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        Bundle extras = getArguments();
        if (extras != null) {

            mClientId = extras.getInt(AppConstants.CLIENT_ID, 0);
            mClientFirstName = extras.getString(AppConstants.CLIENT_FIRST_NAME, "");
            mClientLastName = extras.getString(AppConstants.CLIENT_LAST_NAME, "");
            mClientMobileNumber = extras.getString(AppConstants.CLIENT_MOBILE_NUMBER, "");

            // "NA" is only a fallback, and it, like any value other than "APPOINTMENT", sends a
            // slot tap down the fragment-replacement branch.
            mStarterScreen = extras.getString(AppConstants.STARTER_SCREEN, "NA");

            // If the arguments carry no APPOINTMENT_DATE, getLong returns 0 and the selected day
            // becomes the epoch instead of today.
            mCurrentlySelectedDateCalendar.setTimeInMillis(extras.getLong(AppConstants.APPOINTMENT_DATE, 0));

            mServiceDurationInMinutes = extras.getInt(AppConstants.SERVICE_DURATION, 0);

            mServiceId = extras.getInt(AppConstants.SERVICE_ID, 0);
            mServiceName = extras.getString(AppConstants.SERVICE_NAME,"");
            mServiceNameView.setText(mServiceName);
            mServiceNameView.setVisibility(View.GONE);
        }
        // Runs whether or not arguments were present, so the SERVICE_DURATION argument is always
        // replaced by the slot duration; the overrun check and the extras passed on both carry
        // this value.
        mServiceDurationInMinutes = mSlotDuration;

        mSlotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Slot slot = mSlotListToShow.get(position);

                // Only slots with status 1 react; slots marked 0 for breaks, bookings or overrun
                // ignore the tap.
                if(slot.getSlotStatus() == 1) {

                    // The comparison ignores case; the APPOINTMENT flow opens a separate activity,
                    // and every other starter screen swaps the fragment inside the current
                    // activity.
                    if(mStarterScreen.equalsIgnoreCase("APPOINTMENT")) {
                        final Intent newIntent = new Intent(getContext(), PickEndTimeSlotActivity.class);
                        newIntent.putExtra(AppConstants.SERVICE_ID, mServiceId);
                        newIntent.putExtra(AppConstants.CLIENT_ID, mClientId);

                        newIntent.putExtra(AppConstants.CLIENT_FIRST_NAME, mClientFirstName);
                        newIntent.putExtra(AppConstants.CLIENT_LAST_NAME, mClientLastName);
                        newIntent.putExtra(AppConstants.CLIENT_MOBILE_NUMBER, mClientMobileNumber);

                        newIntent.putExtra(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                        newIntent.putExtra(AppConstants.APPOINTMENT_DATE, mCurrentlySelectedDateCalendar.getTimeInMillis());
                        newIntent.putExtra(AppConstants.APPOINTMENT_TIME, slot.getSlotTime());
                        newIntent.putExtra(AppConstants.SERVICE_NAME, mServiceName);
                        newIntent.putExtra(AppConstants.STARTER_SCREEN, mStarterScreen);
                        // Request code 200 is the value onActivityResult checks before it forwards
                        // the end-time picker's result.
                        startActivityForResult(newIntent, 200);
                    }
                    else {
                        PickEndTimeSlotFragment newFragment = new PickEndTimeSlotFragment();
                        Bundle args = new Bundle();
                        args.putInt(AppConstants.SERVICE_ID, mServiceId);
                        args.putInt(AppConstants.CLIENT_ID, mClientId);

                        args.putString(AppConstants.CLIENT_FIRST_NAME, mClientFirstName);
                        args.putString(AppConstants.CLIENT_LAST_NAME, mClientLastName);
                        args.putString(AppConstants.CLIENT_MOBILE_NUMBER, mClientMobileNumber);

                        args.putInt(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                        args.putLong(AppConstants.APPOINTMENT_DATE, mCurrentlySelectedDateCalendar.getTimeInMillis());
                        args.putString(AppConstants.APPOINTMENT_TIME, slot.getSlotTime());
                        args.putString(AppConstants.SERVICE_NAME, mServiceName);
                        args.putString(AppConstants.STARTER_SCREEN, mStarterScreen);
                        newFragment.setArguments(args);

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        // Popping the "root_fragment" entry inclusively before adding one under
                        // the same name means repeated slot picks replace that back-stack entry
                        // instead of stacking more entries on top of it.
                        fragmentManager.popBackStack("root_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                        transaction.replace(R.id.fragment_placeholder, newFragment);
                        transaction.addToBackStack("root_fragment");
                        transaction.commit();
                    }
                }
            }
        });

        // Builds the first grid only after the arguments have set the date and duration, because
        // the slot list depends on both.
        getDayWiseUsersWorkingData();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad stays visible only while the preference stored under this key is absent
                // or 0; any other stored value hides it once an ad loads.
                long firstSignInDate = sharedPrefs.getLong("in_app_expiry_date", 0);

                if(firstSignInDate == 0) {
                    mAdView.setVisibility(View.VISIBLE);
                }
                else {
                    mAdView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Rebuilds the grid and the appointments list for mCurrentlySelectedDateCalendar. Special
     * slots for the date, when present, decide the holiday and break times; otherwise the weekday
     * settings do. The working start and end times always come from the weekday settings.
     */
    private void getDayWiseUsersWorkingData() {

        mDateView.setText(mUserDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()));

        boolean isHoliday = false;
        String date = mDayNameFormatter.format(mCurrentlySelectedDateCalendar.getTime());
        ArrayList<String> breakTimes = new ArrayList<>();

        // All three reads, including the per-appointment client lookups inside
        // getBookedAppointments, must run between open and close.
        mDbAdapter.open();
        ArrayList<Slot> slotList = mDbAdapter.getSpecialSlotsByDayForBook(mDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()), mServiceDurationInMinutes);

        WeekDay weekDay = mDbAdapter.getWeekDaySettings(date, mServiceDurationInMinutes);
        ArrayList<String> bookedAppointment = getBookedAppointments(mCurrentlySelectedDateCalendar.getTimeInMillis());
        mDbAdapter.close();

        // A single special slot with day working status 0 makes the whole date a holiday and stops
        // the scan; otherwise each special slot with status 0 adds its time to the break list.
        if(slotList.size() > 0) {
            for(Slot slot:slotList) {
                if( slot.getDayWorkingStatus() == 0){
                    isHoliday = true;
                    break;
                }
                if(slot.getSlotStatus() == 0) {
                    breakTimes.add(slot.getSlotTime());
                }
            }
        }
        else {
            isHoliday = weekDay.getIsWorking() != 1;
            breakTimes.addAll(weekDay.getBreakTimes());
        }

        // Cleared before rebuilding so the previous day's slots never linger; on a holiday the
        // list stays empty and the adapter below is still rebuilt with it.
        mSlotListToShow.clear();

        if(!isHoliday) {
            mNoSlotView.setVisibility(View.GONE);
            mSlotGridView.setVisibility(View.VISIBLE);

            // add available slots in slot list to show
            Calendar fromTime = Calendar.getInstance();
            Calendar toTime = Calendar.getInstance();
            try {
                fromTime.setTime(mTimeFormatter.parse(weekDay.getStartTime()));
                toTime.setTime(mTimeFormatter.parse(weekDay.getEndTime()));
            } catch (ParseException e) {
                e.printStackTrace();
                toTime.setTimeInMillis(fromTime.getTimeInMillis());
            }

            // Both ends move back one slot because the loop adds a slot before creating each one.
            // With start 9:00, end 10:00 and 30-minute slots, the bounds become 8:30 and 9:30,
            // which yields 9:00 and 9:30, so the last slot starts one slot length before the end
            // time.
            fromTime.add(Calendar.MINUTE, -(mSlotDuration));
            toTime.add(Calendar.MINUTE, -(mSlotDuration));

            // If a parse failed above, the end is set to the start, so no slots are generated.
            while (fromTime.getTimeInMillis() < toTime.getTimeInMillis()) {

                fromTime.add(Calendar.MINUTE, mSlotDuration);
                Slot newSlot = new Slot();

                newSlot.setSlotTime(mTimeFormatter.format(fromTime.getTime()));
                newSlot.setUserSlotTime(mUserTimeFormatter.format(fromTime.getTime()));
                newSlot.setSlotStatus(1);
                mSlotListToShow.add(newSlot);
            }

            //  mark as unavailable on break times
            for(int iter = 0; iter < breakTimes.size(); iter++) {


                // Each break entry must hold a start and an end time joined by "-", since index 1
                // is read without a check.
                String[] breakTime = breakTimes.get(iter).split("-");
                String fromTimeString = breakTime[0];
                String toTimeString = breakTime[1];

                Calendar breakStartTime = Calendar.getInstance();
                Calendar breakEndTime = Calendar.getInstance();

                try {
                    breakStartTime.setTime(mTimeFormatter.parse(fromTimeString));
                    breakEndTime.setTime(mTimeFormatter.parse(toTimeString));
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < mSlotListToShow.size(); i++) {

                    Slot currentSlot = mSlotListToShow.get(i);
                    Calendar slotStartTime = Calendar.getInstance();
                    try {
                        slotStartTime.setTime(mTimeFormatter.parse(currentSlot.getSlotTime()));
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The interval is half-open: with a break from 12:00 to 13:00 and 30-minute
                    // slots, 12:00 and 12:30 become unavailable while 13:00 stays available.
                    if(slotStartTime.getTimeInMillis() >= breakStartTime.getTimeInMillis() &&
                            slotStartTime.getTimeInMillis() < breakEndTime.getTimeInMillis()) {
                        currentSlot.setSlotStatus(0);
                        mSlotListToShow.set(i, currentSlot);
                    }
                }
            }

            // Booked ranges from getBookedAppointments are applied the same way as breaks, with
            // the same half-open rule.
            for(int iter = 0; iter < bookedAppointment.size(); iter++) {


                String[] breakTime = bookedAppointment.get(iter).split("-");
                String fromTimeString = breakTime[0];
                String toTimeString = breakTime[1];

                Calendar breakStartTime = Calendar.getInstance();
                Calendar breakEndTime = Calendar.getInstance();

                try {
                    breakStartTime.setTime(mTimeFormatter.parse(fromTimeString));
                    breakEndTime.setTime(mTimeFormatter.parse(toTimeString));
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }

                for (int i = 0; i < mSlotListToShow.size(); i++) {

                    Slot currentSlot = mSlotListToShow.get(i);
                    Calendar slotStartTime = Calendar.getInstance();
                    try {
                        slotStartTime.setTime(mTimeFormatter.parse(currentSlot.getSlotTime()));
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if(slotStartTime.getTimeInMillis() >= breakStartTime.getTimeInMillis() &&
                            slotStartTime.getTimeInMillis() < breakEndTime.getTimeInMillis()) {
                        currentSlot.setSlotStatus(0);
                        mSlotListToShow.set(i, currentSlot);
                    }
                }
            }

            // Encodes runs of free slots as text: each available time is followed by "-", and each
            // unavailable slot adds ",". With slots A and B free, C blocked and D free, this gives
            // "A-B-,D-", which splits into the runs "A-B" and "D".
            String availableString = "";

            for(int index = 0; index < mSlotListToShow.size(); index++) {
                Slot currentSlot = mSlotListToShow.get(index);

                if(currentSlot.getSlotStatus() == 1) {
                        availableString += currentSlot.getSlotTime() + "-";
                }
                else {
                    availableString += ",";
                }
            }

            ArrayList<String> slotsListToRemove = new ArrayList<>();

            ArrayList<String> newAvailableSlots = new ArrayList<>();

            String[] rangeSplit = availableString.split(",");
            for(int index = 0; index < rangeSplit.length; index++){
                String range = rangeSplit[index];
                // Consecutive unavailable slots produce empty pieces such as those between ",,",
                // and the blank check skips them.
                if(range != null && range.trim().length() > 0) {

                    if(range.endsWith("-")) {
                        range = range.substring(0, range.length() - 1);
                    }
                    newAvailableSlots.add(range);
                }
            }

            for(int index = 0; index < newAvailableSlots.size(); index++) {
                String range = newAvailableSlots.get(index);
                String[] slots = range.split("-");

                Calendar toTimeTemp = Calendar.getInstance();
                try {
                    // The end of a run is its last slot's start plus one slot length; with
                    // 30-minute slots and last slot B, the run ends at B+30.
                    toTimeTemp.setTime(mTimeFormatter.parse(slots[slots.length-1]));
                    toTimeTemp.add(Calendar.MINUTE, mSlotDuration);
                }
                catch (ParseException e) {
                    e.printStackTrace();
                }

                for(int it = 0; it < slots.length; it++){
                    Calendar endTimeTemp = Calendar.getInstance();
                    String availableSlot = slots[it];
                    try {
                        endTimeTemp.setTime(mTimeFormatter.parse(availableSlot));
                        endTimeTemp.add(Calendar.MINUTE, mServiceDurationInMinutes);
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // A start is marked for removal when its start plus mServiceDurationInMinutes
                    // passes the run's end. With 30-minute slots, run A to B where B = A+30, and a
                    // 60-minute duration, A ends at B+30 and is kept, while B ends at B+60 and is
                    // removed.
                    if(endTimeTemp.getTimeInMillis() > toTimeTemp.getTimeInMillis()) {
                        slotsListToRemove.add(availableSlot);
                    }
                }

            }

            // Removal is matched on the time string, so a time listed in any run marks every grid
            // slot with that same time as unavailable.
            for(int index = 0; index < mSlotListToShow.size(); index++) {
                Slot availableSlot = mSlotListToShow.get(index);

                if(slotsListToRemove.contains(availableSlot.getSlotTime())) {
                    availableSlot.setSlotStatus(0);
                    mSlotListToShow.set(index, availableSlot);
                }
            }

        }
        else {
            mNoSlotView.setVisibility(View.VISIBLE);
            mSlotGridView.setVisibility(View.GONE);
        }

        // A fresh adapter on each rebuild keeps the grid bound to the current contents of
        // mSlotListToShow.
        mSlotsAdapter = new CustomSlotsGridViewAdapter(getContext(), mSlotListToShow);
        mSlotGridView.setAdapter(mSlotsAdapter);
    }

    /**
     * Reads the appointments stored for the given date, adds a row for each one to the
     * appointments container in cursor order, and returns the "from-to" time ranges that should
     * block slots.
     */
    private ArrayList<String> getBookedAppointments(long dateInMillis) {
        Appointment appointment;
        ArrayList<String> breakTimes = new ArrayList<>();

        // Removes the previous day's rows first, so the container lists only the appointments read
        // by this call.
        mAppointmentsContainer.removeAllViews();

        Cursor appointmentCursor = mDbAdapter.getDateWiseBookedAppointments(dateInMillis);
        if(appointmentCursor != null) {
            if(appointmentCursor.moveToFirst()){
                int index = 0;
                do{
                    // prepare the appointment object
                    appointment = new Appointment();
                    appointment.setAppointmentId(appointmentCursor.getInt(appointmentCursor.getColumnIndex("appointmentId")));

                    // time
                    Calendar appointmentTime = Calendar.getInstance();
                    appointmentTime.setTimeInMillis(appointmentCursor.getLong(appointmentCursor.getColumnIndex("appointmentTime")));

                    String fromTime = mTimeFormatter.format(appointmentTime.getTime());
                    String fromUserTime = mUserTimeFormatter.format(appointmentTime.getTime());

                    // A non-zero other-service duration takes priority; only when it is 0 do the
                    // regular service duration and name apply.
                    int duration = appointmentCursor.getInt(appointmentCursor.getColumnIndex("otherServiceDuration"));
                    String serviceName = appointmentCursor.getString(appointmentCursor.getColumnIndex("otherServiceLabel"));
                    if(duration == 0) {
                        duration = appointmentCursor.getInt(appointmentCursor.getColumnIndex("duration"));
                        serviceName = appointmentCursor.getString(appointmentCursor.getColumnIndex("serviceName"));
                    }

                    // The end time is the start plus the chosen duration; for example, a 10:00
                    // start with a 45-minute duration gives 10:45.
                    appointmentTime.add(Calendar.MINUTE,duration);
                    String toTime = mTimeFormatter.format(appointmentTime.getTime());
                    String toUserTime = mUserTimeFormatter.format(appointmentTime.getTime());

                    appointment.setAppointmentStatus(appointmentCursor.getInt(appointmentCursor.getColumnIndex("status")));
                    int bookedCount = appointmentCursor.getInt(appointmentCursor.getColumnIndex("bookedCount"));
                    // A range blocks slots only when its status is not 3, which the row builder
                    // shows with the cancelled label, and its bookedCount has reached the limit;
                    // every appointment still gets a row.
                    if(appointment.getAppointmentStatus() != 3 && bookedCount >= mBookingLimitPerSlot)
                        breakTimes.add(fromTime + "-" + toTime);

                    appointment.setCustomerFirstName(mDbAdapter.getAppointmentWiseClients(appointment.getAppointmentId()));

                    appointment.setTime( fromUserTime + " - " +toUserTime);
                    appointment.setServiceColorCode(appointmentCursor.getString(appointmentCursor.getColumnIndex("color")));
                    appointment.setServiceName(serviceName);

                    addItemToAppointmentContainer(appointment, index);
                    index++;
                } while(appointmentCursor.moveToNext());
            }
            // Closing the cursor here releases it before the caller closes the database adapter.
            if(!appointmentCursor.isClosed())
                appointmentCursor.close();
        }

        return breakTimes;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.dateView:
                CustomDatePickerDialog dialog = new CustomDatePickerDialog();
                Bundle args = new Bundle();
                args.putString("current_filter", "filter_daily");
                args.putLong(AppConstants.APPOINTMENT_DATE, mCurrentlySelectedDateCalendar.getTimeInMillis());
                dialog.setArguments(args);
                dialog.show(getChildFragmentManager(), "date_picker");
                break;

            case R.id.action_prev:
                // A copy is stepped back so the selected day changes only when the previous day is
                // not earlier than mCurrentDate; otherwise a toast explains that back-dated
                // booking is refused.
                Calendar preDayCalendar = Utilities.getNormalizedDate();
                preDayCalendar.setTimeInMillis(mCurrentlySelectedDateCalendar.getTimeInMillis());
                preDayCalendar.add(Calendar.DAY_OF_MONTH, -1);

                if (preDayCalendar.getTimeInMillis() >= mCurrentDate) {
                    mCurrentlySelectedDateCalendar.add(Calendar.DAY_OF_MONTH, -1);
                    getDayWiseUsersWorkingData();
                } else {
                    Toast.makeText(getContext(), getString(R.string.alert_backdated_booking), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.action_next:
                // Moving forward has no upper bound.
                mCurrentlySelectedDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
                getDayWiseUsersWorkingData();
                break;
        }
    }

    @Override
    public void onDateSelected(boolean allSelected, Calendar pickedCalendar) {
        // "All selected" resets the view to a new normalized calendar for today instead of
        // changing the existing one.
        if(allSelected) {
            mCurrentlySelectedDateCalendar = Utilities.getNormalizedDate();
            getDayWiseUsersWorkingData();
        } else {
            // Custom Filter
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(pickedCalendar.getTimeInMillis());
            // The picked time is normalized before the comparison, so any moment on today's date
            // passes the check against mCurrentDate.
            calendar = Utilities.getNormalizedDate(calendar);

            if(calendar.getTimeInMillis() >= mCurrentDate) {
                mCurrentlySelectedDateCalendar.setTimeInMillis(calendar.getTimeInMillis());
                getDayWiseUsersWorkingData();
            } else {
                Toast.makeText(getContext(), getString(R.string.alert_backdated_booking), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inflates one appointment row and inserts it at the given position. Status 1 shows as
     * pending, 2 as complete, and every other value as cancelled.
     */
    private void addItemToAppointmentContainer(Appointment appointment, int position) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup item = (ViewGroup) inflater.inflate(R.layout.appointment_item_2, mAppointmentsContainer, false);

        LinearLayout layout = (LinearLayout) item.findViewById(R.id.item_layout);
        View colorView = item.findViewById(R.id.service_color);
        TextView statusView = (TextView) item.findViewById(R.id.appointment_status);
        if(appointment.getAppointmentStatus() == 1) {
            statusView.setBackgroundResource(R.drawable.circle_blue);
            statusView.setText(getString(R.string.label_pending));
        }
        else if(appointment.getAppointmentStatus() == 2) {
            statusView.setBackgroundResource(R.drawable.circle_green);
            statusView.setText(getString(R.string.label_complete));
        }
        else {
            statusView.setBackgroundResource(R.drawable.circle_red);
            statusView.setText(getString(R.string.label_cancelled));
        }
        // Color.parseColor throws IllegalArgumentException if the stored color text cannot be
        // parsed, so a bad color stops the whole list from being built.
        colorView.setBackgroundColor(Color.parseColor(appointment.getServiceColorCode()));

        TextView timeView = (TextView) item.findViewById(R.id.from_time);
        TextView customerNameView = (TextView) item.findViewById(R.id.customer_name);
        TextView appointmentServiceView = (TextView) item.findViewById(R.id.appointment_service);

        timeView.setText(appointment.getTime());
        customerNameView.setText(appointment.getCustomerFirstName());
        appointmentServiceView.setText(appointment.getServiceName());

        layout.setTag(appointment);

        // add item on the appointments container
        mAppointmentsContainer.addView(item, position);
    }

    /**
     * Any other request code, or a cancelled result, leaves this screen open and unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The end-time picker's choice (request 200) becomes the hosting screen's result.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }
}
