/*
 * Builds and shows the bookable time slots of one service for a chosen day, and lets the user pick
 * one. Each time the date changes, getDayWiseUsersWorkingData reads special-day slots, weekday
 * settings and booked appointments from the database. It generates slots from the day's start to
 * its end, marks break, fully booked and too-short slots unavailable, and rebinds the grid.
 * getBookedAppointments also refills the list of that day's appointments shown below the grid.
 * Clicking an available slot either returns the choice as the activity result or opens the next
 * screen with the choice in its arguments.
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

/**
 * Hosts the slot grid and handles clicks on the date label and the arrow buttons. Results from the
 * date picker dialog arrive through DatePickerListener.
 */
public class PickAppointmentSlotFragment extends Fragment implements View.OnClickListener, CustomDatePickerDialog.DatePickerListener {

    /**
     * A value above zero means a client is already chosen, so a slot click goes straight to
     * AddEditAppointmentFragment; otherwise it goes to CustomersListFragment.
     */
    private int mClientId = 0;
    private String mServiceName = "";
    private int mServiceId = 0;
    /**
     * Minutes between consecutive slots, read from preferences. This is separate from
     * mServiceDurationInMinutes, which is how long the service runs and decides whether a run of
     * free slots is long enough to fit it.
     */
    private int mSlotDuration = 0;
    private int mServiceDurationInMinutes = 0;
    private ExpandableHeightGridView mSlotGridView;
    private TextView mNoSlotView;
    /**
     * The date whose slots are shown; the arrow buttons and the picker change this same object in
     * place.
     */
    private Calendar mCurrentlySelectedDateCalendar;
    /**
     * "APPOINTMENT" makes a slot click return its values to the hosting activity. It becomes "NA"
     * when the arguments lack the key and stays "" when there are no arguments.
     */
    private String mStarterScreen = "";
    private TextView mServiceNameView;

    private AppointmentManagerDatabase mDbAdapter;

    /**
     * The grid's backing list: click positions index into it, and each reload clears and refills
     * it in place.
     */
    private ArrayList<Slot> mSlotListToShow;
    private CustomSlotsGridViewAdapter mSlotsAdapter;
    /**
     * Today's date from Utilities.getNormalizedDate, fixed when the view is created; the
     * previous-day button and the picker refuse dates before it.
     */
    private long mCurrentDate = 0L;

    /**
     * Holds one row per appointment on the selected date; getBookedAppointments clears and refills
     * it on every reload.
     */
    private ViewGroup mAppointmentsContainer;

    /**
     * mTimeFormatter gives the internal time strings that slots are stored and compared by, while
     * mUserTimeFormatter gives the strings shown to the user.
     */
    private SimpleDateFormat mDateFormatter, mDayDateFormatter, mTimeFormatter, mUserDateFormatter, mUserTimeFormatter, mDayNameFormatter;
    private TextView mDateView;
    private ImageButton mPreButton, mNextButton;

    private String mClientFirstName = "", mClientLastName = "", mClientMobileNumber = "";
    /**
     * A booked appointment blocks its time range only once its bookedCount reaches this limit.
     */
    private int mBookingLimitPerSlot = 1;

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
        // Wires the views, loads the shared formatters and preferences, reads the arguments and
        // installs the slot click handler, then builds the first day.
        super.onViewCreated(view, savedInstanceState);

        // Initialize Views Here
        mSlotGridView = (ExpandableHeightGridView) view.findViewById(R.id.slot_grid_view);
        mSlotGridView.setExpanded(true);
        mNoSlotView = (TextView) view.findViewById(R.id.not_found);
        mServiceNameView = (TextView) view.findViewById(R.id.appointment_service);
        mDateView = (TextView) view.findViewById(R.id.dateView);
        mDateView.setOnClickListener(this);
        mPreButton = (ImageButton) view.findViewById(R.id.action_prev);
        mNextButton = (ImageButton) view.findViewById(R.id.action_next);
        mPreButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);

        mAppointmentsContainer = (ViewGroup) view.findViewById(R.id.appointments_container);

        mDbAdapter = AppController.getInstance().getDbAdapter();
        mCurrentDate = Utilities.getNormalizedDate().getTimeInMillis();
        // Starts at today, but the argument date below replaces it whenever arguments are present;
        // an argument bundle without a date sets the calendar to epoch time 0.
        mCurrentlySelectedDateCalendar = Utilities.getNormalizedDate();

        mDateFormatter = AppController.getInstance().getDateFormatter();
        mDayDateFormatter = AppController.getInstance().getDayDateFormatter();
        mDayNameFormatter = AppController.getInstance().getDayNameFormatter();
        mTimeFormatter = AppController.getInstance().getTimeFormatter();
        mUserDateFormatter = AppController.getInstance().getUserDateFormatter();
        mUserTimeFormatter = AppController.getInstance().getUserTimeFormatter();

        final SharedPreferences sharedPrefs = AppController.getInstance().getPrefsManager();
        mSlotDuration = sharedPrefs.getInt(AppConstants.SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);
        mBookingLimitPerSlot = sharedPrefs.getInt(AppConstants.BOOKING_LIMIT_PER_SLOT, AppConstants.DEFAULT_BOOKING_LIMIT_PER_SLOT);

        mSlotListToShow = new ArrayList<Slot>();
        final AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Bundle args = getArguments();
        mServiceDurationInMinutes = 0;
        if (args != null) {
            mClientId = args.getInt(AppConstants.CLIENT_ID, 0);
            mClientFirstName = args.getString(AppConstants.CLIENT_FIRST_NAME, "");
            mClientLastName = args.getString(AppConstants.CLIENT_LAST_NAME, "");
            mClientMobileNumber = args.getString(AppConstants.CLIENT_MOBILE_NUMBER, "");
            mStarterScreen = args.getString(AppConstants.STARTER_SCREEN, "NA");
            mCurrentlySelectedDateCalendar.setTimeInMillis(args.getLong(AppConstants.APPOINTMENT_DATE, 0));
            mServiceDurationInMinutes = args.getInt(AppConstants.SERVICE_DURATION, 0);
            mServiceId = args.getInt(AppConstants.SERVICE_ID, 0);
            mServiceName = args.getString(AppConstants.SERVICE_NAME, "");
            mServiceNameView.setText(mServiceName + " ( " + Utilities.getFormatterDuration(mServiceDurationInMinutes, getActivity()) + " )");
        }
        mSlotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position maps directly onto mSlotListToShow, because the grid adapter is
                // built from that same list.
                Slot currentSlot = mSlotListToShow.get(position);
                // Only slots with status 1 (available) respond; a click on any other slot does
                // nothing.
                if (currentSlot.getSlotStatus() == 1) {
                    // When opened from the appointment screen, the chosen values go back to it as
                    // the hosting screen's result.
                    if (mStarterScreen.equalsIgnoreCase("APPOINTMENT")) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(AppConstants.SERVICE_ID, mServiceId);
                        returnIntent.putExtra(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                        // The date is sent as mDayDateFormatter text, and the time as the slot's
                        // internal time string, not its display string.
                        returnIntent.putExtra(AppConstants.APPOINTMENT_DATE, mDayDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()));
                        returnIntent.putExtra(AppConstants.APPOINTMENT_TIME, currentSlot.getSlotTime());
                        returnIntent.putExtra(AppConstants.SERVICE_NAME, mServiceName);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();
                    } else {
                        if (mClientId > 0) {
                            AddEditAppointmentFragment nextFrag = new AddEditAppointmentFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt(AppConstants.SERVICE_ID, mServiceId);
                            bundle.putInt(AppConstants.CLIENT_ID, mClientId);
                            bundle.putString(AppConstants.CLIENT_FIRST_NAME, mClientFirstName);
                            bundle.putString(AppConstants.CLIENT_LAST_NAME, mClientLastName);
                            bundle.putString(AppConstants.CLIENT_MOBILE_NUMBER, mClientMobileNumber);
                            bundle.putInt(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                            bundle.putString(AppConstants.APPOINTMENT_DATE, mDayDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()));
                            bundle.putString(AppConstants.APPOINTMENT_TIME, currentSlot.getSlotTime());
                            bundle.putString(AppConstants.SERVICE_NAME, mServiceName);

                            nextFrag.setArguments(bundle);

                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            // Flag 1 pops the "root_fragment" entry and everything above it before
                            // the replace, so the back stack keeps one entry under that name.
                            fm.popBackStack("root_fragment", 1);
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                            ft.replace(R.id.fragment_placeholder, nextFrag, "root_fragment");
                            ft.addToBackStack("root_fragment");
                            ft.commit();
                            if (mStarterScreen.equalsIgnoreCase("NA")) {
                            }
                        } else {
                            // With no client chosen yet, the slot choice is passed to the client
                            // list so that a client can be picked next.
                            CustomersListFragment nextFrag = new CustomersListFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt(AppConstants.SERVICE_ID, mServiceId);
                            bundle.putInt(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                            bundle.putString(AppConstants.APPOINTMENT_DATE, mDayDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()));
                            bundle.putString(AppConstants.APPOINTMENT_TIME, currentSlot.getSlotTime());
                            bundle.putString(AppConstants.SERVICE_NAME, mServiceName);

                            nextFrag.setArguments(bundle);

                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            fm.popBackStack("root_fragment", 1);
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                            ft.replace(R.id.fragment_placeholder, nextFrag);
                            ft.addToBackStack("root_fragment");
                            ft.commit();
                            if (mStarterScreen.equalsIgnoreCase("NA")) {
                            }
                        }
                    }
                }
            }
        });
        // The first load has to run after the arguments are read, because it uses the service
        // duration and the selected date.
        getDayWiseUsersWorkingData();
        // The ad is shown only when the stored "in_app_expiry_date" value is 0 (the default when
        // absent); any other value hides it.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                long expiryTime = sharedPrefs.getLong("in_app_expiry_date", 0);
                if (expiryTime == 0) {
                    mAdView.setVisibility(View.VISIBLE);
                } else {
                    mAdView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Rebuilds the slot grid for mCurrentlySelectedDateCalendar. It loads the day's rules,
     * generates evenly spaced slots, then blocks slots in three passes: breaks, bookings, and
     * slots too close to the end of a free run for the service to fit.
     */
    private void getDayWiseUsersWorkingData() {
        // Updating current Date Label
        mDateView.setText(mUserDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()));
        final String dayName = mDayNameFormatter.format(mCurrentlySelectedDateCalendar.getTime());

        int isWorkingDayStatus = 0;
        ArrayList<String> breakTimesList = new ArrayList<String>();

        // All three queries run while the adapter is open; getBookedAppointments depends on this,
        // since it makes further per-row queries.
        mDbAdapter.open();
        ArrayList<Slot> specialSlots = mDbAdapter.getSpecialSlotsByDayForBook(mDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()), mServiceDurationInMinutes);
        WeekDay weekDaySettings = mDbAdapter.getWeekDaySettings(dayName, mServiceDurationInMinutes);
        ArrayList<String> bookedSlotList = getBookedAppointments(mCurrentlySelectedDateCalendar.getTimeInMillis());
        mDbAdapter.close();
        boolean isSpecialDayDayOff;
        // Special slots for this exact date override the weekday settings. Any slot with day
        // status 0 makes the whole day off, and the other special slots with status 0 become break
        // ranges.
        if (specialSlots.size() > 0) {
            isWorkingDayStatus = 1;
            for (Slot slot : specialSlots) {
                isSpecialDayDayOff = slot.getDayWorkingStatus() == 0;
                if (isSpecialDayDayOff) {
                    isWorkingDayStatus = 0;
                    break;
                }
                if (slot.getSlotStatus() == 0) {
                    breakTimesList.add(slot.getSlotTime());
                }
            }
        } else {
            // Without special slots, the weekday's working flag and break ranges apply.
            isWorkingDayStatus = weekDaySettings.getIsWorking();
            breakTimesList.addAll(weekDaySettings.getBreakTimes());
        }
        mSlotListToShow.clear();


        if (isWorkingDayStatus == 1) {
            mNoSlotView.setVisibility(View.GONE);
            mSlotGridView.setVisibility(View.VISIBLE);

            // Calculate Time Slots on basis of start time, end time and slot duration
            Calendar startTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            try {
                // The start and end times always come from the weekday settings, even when special
                // slots decided the working status and breaks.
                startTime.setTime(mTimeFormatter.parse(weekDaySettings.getStartTime()));
                endTime.setTime(mTimeFormatter.parse(weekDaySettings.getEndTime()));
            } catch (ParseException e) {
                e.printStackTrace();
                endTime.setTimeInMillis(startTime.getTimeInMillis());
            }
            // Both ends move back one slot so that the loop's first add lands on the start time.
            // Example: start 09:00, end 10:00, 30-minute slots give 08:30 and 09:30; the loop then
            // adds 09:00 and 09:30, and the last slot ends at 10:00.
            startTime.add(Calendar.MINUTE, -mSlotDuration);
            endTime.add(Calendar.MINUTE, -mSlotDuration);
            // The loop runs while start is before end, so a working day whose end is not after its
            // start produces no slots. If either parse above failed, the end is set to the start,
            // so no slots are produced either.
            while (startTime.getTimeInMillis() < endTime.getTimeInMillis()) {
                startTime.add(Calendar.MINUTE, mSlotDuration);
                Slot slot = new Slot();
                slot.setSlotTime(mTimeFormatter.format(startTime.getTime()));
                slot.setUserSlotTime(mUserTimeFormatter.format(startTime.getTime()));
                slot.setSlotStatus(1);
                mSlotListToShow.add(slot);
            }
            // Each break is a "start-end" string split at the dash. A slot is blocked when its
            // start time lies in the half-open range [start, end). A 12:00-13:00 break with
            // 30-minute slots blocks 12:00 and 12:30 but not 13:00.
            for (int i = 0; i < breakTimesList.size(); i++) {
                String breakTime = breakTimesList.get(i);
                String[] breakTimeArray = breakTime.split("-");
                String breakStartTime = breakTimeArray[0];
                String breakEndTime = breakTimeArray[1];

                Calendar slotStartTime = Calendar.getInstance();
                Calendar slotEndTime = Calendar.getInstance();
                try {
                    slotStartTime.setTime(mTimeFormatter.parse(breakStartTime));
                    slotEndTime.setTime(mTimeFormatter.parse(breakEndTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                for (int j = 0; j < mSlotListToShow.size(); j++) {
                    Slot currentSlot = mSlotListToShow.get(j);
                    Calendar currentStartTime = Calendar.getInstance();
                    try {
                        currentStartTime.setTime(mTimeFormatter.parse(currentSlot.getSlotTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    boolean isCurrentSlot = currentStartTime.getTimeInMillis() >= slotStartTime.getTimeInMillis() && currentStartTime.getTimeInMillis() < slotEndTime.getTimeInMillis();

                    if (isCurrentSlot) {
                        currentSlot.setSlotStatus(0);
                        mSlotListToShow.set(j, currentSlot);
                    }
                }
            }
            // Booked ranges use the same half-open rule. A booking at 10:00 lasting 45 minutes
            // gives 10:00-10:45, which blocks the 10:00 and 10:30 slots.
            for (int i = 0; i < bookedSlotList.size(); i++) {
                String bookingTime = bookedSlotList.get(i);
                String[] breakTimeArray = bookingTime.split("-");
                String breakStartTime = breakTimeArray[0];
                String breakEndTime = breakTimeArray[1];

                Calendar slotStartTime = Calendar.getInstance();
                Calendar slotEndTime = Calendar.getInstance();
                try {
                    slotStartTime.setTime(mTimeFormatter.parse(breakStartTime));
                    slotEndTime.setTime(mTimeFormatter.parse(breakEndTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                for (int j = 0; j < mSlotListToShow.size(); j++) {
                    Slot currentSlot = mSlotListToShow.get(j);
                    Calendar currentStartTime = Calendar.getInstance();
                    try {
                        currentStartTime.setTime(mTimeFormatter.parse(currentSlot.getSlotTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    boolean isCurrentSlot = currentStartTime.getTimeInMillis() >= slotStartTime.getTimeInMillis() && currentStartTime.getTimeInMillis() < slotEndTime.getTimeInMillis();

                    if (isCurrentSlot) {
                        currentSlot.setSlotStatus(0);
                        mSlotListToShow.set(j, currentSlot);
                    }
                }
            }
            // Encodes the free runs as text: each available slot appends "time-" and each
            // unavailable slot appends ",". For example, slots 09:00 and 09:30 free, 10:00 blocked
            // and 10:30 free give "09:00-09:30-,10:30-".
            String availabilityString = "";
            for (int i = 0; i < mSlotListToShow.size(); i++) {
                Slot slot = mSlotListToShow.get(i);
                if (slot.getSlotStatus() == 1) {
                    availabilityString += slot.getSlotTime() + "-";
                } else {
                    availabilityString += ",";
                }
            }
            ArrayList<String> availabilityArray = new ArrayList<>();
            String[] splitedAvailabilityStrings = availabilityString.split(",");
            for (int m = 0; m < splitedAvailabilityStrings.length; m++) {
                String text = splitedAvailabilityStrings[m];
                // Empty pieces, which come from consecutive blocked slots, are skipped, and the
                // trailing dash is dropped. The example gives the runs "09:00-09:30" and "10:30".
                if (text != null && text.trim().length() > 0) {
                    if (text.endsWith("-")) {
                        text = text.substring(0, text.length() - 1);
                    }
                    availabilityArray.add(text);
                }
            }
            // A run ends at its last slot plus one slot duration, and a slot is denied when its
            // start plus the service duration passes that end. For the run 09:00-09:30 with
            // 30-minute slots, the run ends at 10:00; with a 45-minute service, 09:00 fits (09:45)
            // but 09:30 is denied (10:15).
            ArrayList<String> denyList = new ArrayList<>();
            for (int o = 0; o < availabilityArray.size(); o++) {
                String text = availabilityArray.get(o);
                String[] slotArray = text.split("-");
                Calendar lastSlot = Calendar.getInstance();
                try {
                    lastSlot.setTime(mTimeFormatter.parse(slotArray[slotArray.length - 1]));
                    lastSlot.add(Calendar.MINUTE, mSlotDuration);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                for (int n = 0; n < slotArray.length; n++) {
                    Calendar currentSlot = Calendar.getInstance();
                    try {
                        currentSlot.setTime(mTimeFormatter.parse(slotArray[n]));
                        currentSlot.add(Calendar.MINUTE, mServiceDurationInMinutes);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (currentSlot.getTimeInMillis() > lastSlot.getTimeInMillis()) {
                        denyList.add(slotArray[n]);
                    }
                }
            }
            // Denied slots are matched by their internal time string and marked unavailable.
            for (int i = 0; i < mSlotListToShow.size(); i++) {
                Slot currentSlot = mSlotListToShow.get(i);
                if (denyList.contains(currentSlot.getSlotTime())) {
                    currentSlot.setSlotStatus(0);
                    mSlotListToShow.set(i, currentSlot);
                }
            }
        } else {
            // On a day off the grid is hidden, but it still gets an adapter over the now empty
            // list.
            mNoSlotView.setVisibility(View.VISIBLE);
            mSlotGridView.setVisibility(View.GONE);
        }
        // A new adapter is created on every reload over the same list object.
        mSlotsAdapter = new CustomSlotsGridViewAdapter(getActivity(), mSlotListToShow);
        mSlotGridView.setAdapter(mSlotsAdapter);
    }

    /**
     * Lists the appointments for the given date in the container and returns "start-end" internal
     * time ranges for those that block booking. The container is cleared first, so a null cursor
     * leaves it empty and returns an empty list.
     */
    private ArrayList<String> getBookedAppointments(long time) {
        ArrayList<String> bookedSlotList = new ArrayList<String>();
        mAppointmentsContainer.removeAllViews();

        Cursor cursor = mDbAdapter.getDateWiseBookedAppointments(time);
        if (cursor == null) {
            return bookedSlotList;
        }
        if (cursor.moveToFirst()) {
            int index = 0;
            do {
                Appointment appointment = new Appointment();
                appointment.setAppointmentId(cursor.getInt(cursor.getColumnIndex("appointmentId")));

                Calendar tempCal = Calendar.getInstance();
                tempCal.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("appointmentTime")));
                String sapTimeIS = mTimeFormatter.format(tempCal.getTime());
                String sapTime = mUserTimeFormatter.format(tempCal.getTime());

                // A nonzero otherServiceDuration and its label take precedence; when it is 0, the
                // regular service's duration and name are used instead.
                int serviceDuration = cursor.getInt(cursor.getColumnIndex("otherServiceDuration"));
                String serviceName = cursor.getString(cursor.getColumnIndex("otherServiceLabel"));

                if (serviceDuration == 0) {
                    serviceDuration = cursor.getInt(cursor.getColumnIndex("duration"));
                    serviceName = cursor.getString(cursor.getColumnIndex("serviceName"));
                }

                // The end time is the start plus the chosen duration, formatted both for
                // comparison (IS) and for display.
                tempCal.add(Calendar.MINUTE, serviceDuration);
                String eapTimeIS = mTimeFormatter.format(tempCal.getTime());
                String eapTime = mUserTimeFormatter.format(tempCal.getTime());
                appointment.setAppointmentStatus(cursor.getInt(cursor.getColumnIndex("status")));

                // Status 3, which addItemToAppointmentContainer shows under the cancelled label,
                // never blocks. Any other status blocks its range only when bookedCount is at
                // least mBookingLimitPerSlot.
                if (appointment.getAppointmentStatus() != 3 && cursor.getInt(cursor.getColumnIndex("bookedCount")) >= mBookingLimitPerSlot) {
                    bookedSlotList.add(sapTimeIS + "-" + eapTimeIS);
                }

                // Makes a further query per row while the caller keeps the adapter open.
                appointment.setCustomerFirstName(mDbAdapter.getAppointmentWiseClients(appointment.getAppointmentId()));
                appointment.setTime(sapTime + " - " + eapTime);
                appointment.setServiceColorCode(cursor.getString(cursor.getColumnIndex("color")));
                appointment.setServiceName(serviceName);

                // The running index keeps the rows in cursor order.
                addItemToAppointmentContainer(appointment, index);
                index++;
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return bookedSlotList;
    }

    @Override
    public void onClick(View view) {
        // The date label opens the picker set to the current date. The arrows move one day, and
        // only the backward move is checked against today.
        switch (view.getId()) {
            case R.id.dateView:
                CustomDatePickerDialog newFragment = new CustomDatePickerDialog();
                Bundle bundle = new Bundle();
                bundle.putString("current_filter", "filter_daily");
                bundle.putLong(AppConstants.APPOINTMENT_DATE, mCurrentlySelectedDateCalendar.getTimeInMillis());
                newFragment.setArguments(bundle);
                newFragment.show(getChildFragmentManager(), "date_picker_slot");
                break;
            case R.id.action_prev:
                Calendar todayDate = Utilities.getNormalizedDate();
                // Works on a copy, so the selected date changes only if the check passes. When the
                // selected date is today, the day before falls below mCurrentDate and only the
                // toast appears.
                todayDate.setTimeInMillis(mCurrentlySelectedDateCalendar.getTimeInMillis());
                todayDate.add(Calendar.DAY_OF_MONTH, -1);
                if (todayDate.getTimeInMillis() >= mCurrentDate) {
                    mCurrentlySelectedDateCalendar.add(Calendar.DAY_OF_MONTH, -1);
                    getDayWiseUsersWorkingData();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.alert_backdated_booking), Toast.LENGTH_SHORT).show();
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
    public void onDateSelected(boolean isToday, Calendar date) {
        if (isToday) {
            mCurrentlySelectedDateCalendar = Utilities.getNormalizedDate();
            getDayWiseUsersWorkingData();
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date.getTimeInMillis());
            cal = Utilities.getNormalizedDate(cal);
            if (cal.getTimeInMillis() >= mCurrentDate) {
                mCurrentlySelectedDateCalendar.setTimeInMillis(cal.getTimeInMillis());
                getDayWiseUsersWorkingData();
            } else {
                Toast.makeText(getActivity(), getString(R.string.alert_backdated_booking), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inflates one appointment row and inserts it at the given index. Status 1 is shown as pending
     * (blue), 2 as complete (green), and anything else as cancelled (red).
     */
    private void addItemToAppointmentContainer(Appointment appointment, int index) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.appointment_item_2, mAppointmentsContainer, false);

        LinearLayout rootLayout = (LinearLayout) view.findViewById(R.id.item_layout);
        View serviceColor = view.findViewById(R.id.service_color);
        TextView appointmentStatusTextView = (TextView) view.findViewById(R.id.appointment_status);
        if (appointment.getAppointmentStatus() == 1) {
            appointmentStatusTextView.setBackgroundResource(R.drawable.circle_blue);
            appointmentStatusTextView.setText(getString(R.string.label_pending));
        } else if (appointment.getAppointmentStatus() == 2) {
            appointmentStatusTextView.setBackgroundResource(R.drawable.circle_green);
            appointmentStatusTextView.setText(getString(R.string.label_complete));
        } else {
            appointmentStatusTextView.setBackgroundResource(R.drawable.circle_red);
            appointmentStatusTextView.setText(getString(R.string.label_cancelled));
        }
        // The stored color code must be a string Color.parseColor accepts; otherwise it throws
        // IllegalArgumentException.
        serviceColor.setBackgroundColor(Color.parseColor(appointment.getServiceColorCode()));
        TextView appointmentTime = (TextView) view.findViewById(R.id.from_time);
        TextView customerNameTextView = (TextView) view.findViewById(R.id.customer_name);
        TextView serviceNameTextView = (TextView) view.findViewById(R.id.appointment_service);

        appointmentTime.setText(
                appointment.getTime());
        customerNameTextView.setText(appointment.getCustomerFirstName());
        serviceNameTextView.setText(appointment.getServiceName());

        // The row carries its Appointment as a tag.
        rootLayout.setTag(appointment);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mAppointmentsContainer.addView(view, index);
    }
}
