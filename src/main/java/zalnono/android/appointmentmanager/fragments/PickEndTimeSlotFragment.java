/*
 * Lets the user pick an appointment end time on one date, counting forward from a start time
 * passed in the fragment arguments. When the view is created, it reads the slot length and
 * per-slot booking limit from shared preferences and the client, service, date and start time from
 * the arguments. It then reads that day's settings and appointments from the database. From these
 * it builds a grid of candidate end times and a list of the day's appointments. Tapping a slot
 * turns the gap between start and slot into a duration, which is returned as an activity result or
 * handed on to the appointment or customer fragment. The date picker callback reloads everything
 * for a new date.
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
import java.util.concurrent.TimeUnit;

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
 * Serves as the date picker's listener, so a picked date flows into onDateSelected and rebuilds
 * the grid for that day.
 */
public class PickEndTimeSlotFragment extends Fragment implements CustomDatePickerDialog.DatePickerListener {

    private TextView mDateView, mNoSlotView;
    private TextView mServiceNameView;
    private ExpandableHeightGridView mSlotGridView;
    private ImageButton mNextButton, mPreButton;
    private CustomSlotsGridViewAdapter mSlotsAdapter;
    /**
     * Backs the grid adapter, so a grid position is also an index into this list; it is cleared
     * and refilled on every reload instead of being replaced.
     */
    private ArrayList<Slot> mSlotListToShow;
    private AppointmentManagerDatabase mDbAdapter;
    private SimpleDateFormat mDayDateFormatter, mDayNameFormatter, mTimeFormatter, mUserDateFormatter,
            mUserTimeFormatter;
    /**
     * Date whose slots and appointments are shown; onDateSelected either swaps in a new instance
     * for today or overwrites the time of this one.
     */
    private Calendar mCurrentlySelectedDateCalendar;
    private ViewGroup mAppointmentsContainer;
    /**
     * mStartTime holds text in mTimeFormatter's pattern and is parsed in three places, each of
     * which ignores a parse failure and keeps the current time instead.
     */
    private String mServiceName = "", mStarterScreen = "", mStartTime = "";
    /**
     * mServiceDurationInMinutes is read from the arguments, then overwritten with mSlotDuration
     * before the first load, and finally set to the chosen end minus the start when a slot is
     * tapped.
     */
    private int mServiceId = 0, mSlotDuration = 0, mServiceDurationInMinutes = 0, mClientId = 0,
            mBookingLimitPerSlot = 1;
    private String mClientFirstName = "", mClientLastName = "", mClientMobileNumber = "";
    /**
     * Normalized date taken once when the view is created; picked dates earlier than this are
     * refused.
     */
    private long mCurrentDate = 0;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; the
     * arguments bundle carries all the inputs.
     */
    public PickEndTimeSlotFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.activity_pick_appointment_slot, viewGroup, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSlotGridView = (ExpandableHeightGridView) view.findViewById(R.id.slot_grid_view);
        mSlotGridView.setExpanded(true);
        mNoSlotView = (TextView) view.findViewById(R.id.not_found);
        mServiceNameView = (TextView) view.findViewById(R.id.appointment_service);
        mDateView = (TextView) view.findViewById(R.id.dateView);
        mPreButton = (ImageButton) view.findViewById(R.id.action_prev);
        mNextButton = (ImageButton) view.findViewById(R.id.action_next);
        // The previous and next buttons stay hidden, so the date changes only through
        // onDateSelected.
        mPreButton.setVisibility(View.GONE);
        mNextButton.setVisibility(View.GONE);
        mAppointmentsContainer = (ViewGroup) view.findViewById(R.id.appointments_container);
        mDbAdapter = AppController.getInstance().getDbAdapter();
        // Two separate calls give two separate objects, so moving the selected calendar never
        // shifts the lower bound held in mCurrentDate.
        mCurrentDate = Utilities.getNormalizedDate().getTimeInMillis();
        mCurrentlySelectedDateCalendar = Utilities.getNormalizedDate();
        mDayDateFormatter = AppController.getInstance().getDayDateFormatter();
        mDayNameFormatter = AppController.getInstance().getDayNameFormatter();
        mTimeFormatter = AppController.getInstance().getTimeFormatter();
        mUserDateFormatter = AppController.getInstance().getUserDateFormatter();
        mUserTimeFormatter = AppController.getInstance().getUserTimeFormatter();
        // Declared final so the ad listener below can still read it after this method returns.
        final SharedPreferences sharedPrefs = AppController.getInstance().getPrefsManager();
        mSlotDuration = sharedPrefs.getInt(AppConstants.SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);
        mBookingLimitPerSlot = sharedPrefs.getInt(AppConstants.BOOKING_LIMIT_PER_SLOT, AppConstants
                .DEFAULT_BOOKING_LIMIT_PER_SLOT);
        mSlotListToShow = new ArrayList<>();

        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // Without arguments every field keeps its default: the date stays at the normalized
        // current date and mStartTime stays empty, so later parses of it fail.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mClientId = bundle.getInt(AppConstants.CLIENT_ID, 0);
            mClientFirstName = bundle.getString(AppConstants.CLIENT_FIRST_NAME, "");
            mClientLastName = bundle.getString(AppConstants.CLIENT_LAST_NAME, "");
            mClientMobileNumber = bundle.getString(AppConstants.CLIENT_MOBILE_NUMBER, "");
            mStarterScreen = bundle.getString(AppConstants.STARTER_SCREEN, "NA");
            // A missing date falls back to 0 milliseconds, the epoch, not to today.
            mCurrentlySelectedDateCalendar.setTimeInMillis(bundle.getLong(AppConstants.APPOINTMENT_DATE, 0));
            mStartTime = bundle.getString(AppConstants.APPOINTMENT_TIME, "");
            mServiceDurationInMinutes = bundle.getInt(AppConstants.SERVICE_DURATION, 0);
            mServiceId = bundle.getInt(AppConstants.SERVICE_ID, 0);
            mServiceName = bundle.getString(AppConstants.SERVICE_NAME, "");
            Calendar appointmentDate = Calendar.getInstance();
            // If the parse fails, appointmentDate keeps the current time, and the header then
            // shows the current time rather than the start time.
            try {
                appointmentDate.setTime(mTimeFormatter.parse(mStartTime));
            } catch (ParseException e) {
            }
            mServiceNameView.setText(getString(R.string.label_start_time) + " - " + mUserTimeFormatter.format
                    (appointmentDate.getTime()));
        }
        // From here on the duration equals the slot length, and that is the value
        // getWeekDaySettings receives on every load.
        mServiceDurationInMinutes = mSlotDuration;
        mSlotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The adapter was built from mSlotListToShow, so position maps straight to the
                // tapped slot.
                Slot slot = mSlotListToShow.get(position);
                // Every slot built in this file gets status 1, so the check passes for all of
                // them.
                if (slot.getSlotStatus() == 1) {
                    // Duration is the difference between the start time and the selected end time
                    {
                        Calendar startTimeCal = Calendar.getInstance();
                        try {
                            startTimeCal.setTime(mTimeFormatter.parse(mStartTime));
                        } catch (ParseException e) {
                        }
                        Calendar endTimeCal = Calendar.getInstance();
                        try {
                            endTimeCal.setTime(mTimeFormatter.parse(slot.getSlotTime()));
                        } catch (ParseException e) {
                        }
                        // Both times go through the same formatter, so only the time of day
                        // differs. For example, 10:00 to 11:30 gives 5,400,000 ms, which becomes
                        // 90 minutes.
                        long timeDiff = endTimeCal.getTimeInMillis() - startTimeCal.getTimeInMillis();
                        mServiceDurationInMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(timeDiff);
                    }
                    // Collect the selected time slot for the add appointment page
                    if (mStarterScreen.equalsIgnoreCase("APPOINTMENT")) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(AppConstants.SERVICE_ID, mServiceId);
                        resultIntent.putExtra(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                        // The date arrived as a long but leaves as text in mDayDateFormatter's
                        // pattern.
                        resultIntent.putExtra(AppConstants.APPOINTMENT_DATE, mDayDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()));
                        resultIntent.putExtra(AppConstants.APPOINTMENT_TIME, mStartTime);
                        resultIntent.putExtra(AppConstants.SERVICE_NAME, mServiceName);
                        // The result goes to whatever started the hosting activity, and finish
                        // closes that activity, this fragment included.
                        getActivity().setResult(Activity.RESULT_OK, resultIntent);
                        getActivity().finish();
                    }
                    // This section will check if selected client id is greater than 0 and based on the result it will send user to next page
                    else {
                        // Client id - That means user has selected a client from customers page
                        if (mClientId > 0) {
                            AddEditAppointmentFragment fragment = new AddEditAppointmentFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt(AppConstants.SERVICE_ID, mServiceId);
                            bundle.putInt(AppConstants.CLIENT_ID, mClientId);
                            bundle.putString(AppConstants.CLIENT_FIRST_NAME, mClientFirstName);
                            bundle.putString(AppConstants.CLIENT_LAST_NAME, mClientLastName);
                            bundle.putString(AppConstants.CLIENT_MOBILE_NUMBER, mClientMobileNumber);
                            bundle.putInt(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                            bundle.putString(AppConstants.APPOINTMENT_DATE, mDayDateFormatter.format
                                    (mCurrentlySelectedDateCalendar.getTime()));
                            bundle.putString(AppConstants.APPOINTMENT_TIME, mStartTime);
                            bundle.putString(AppConstants.SERVICE_NAME, mServiceName);
                            fragment.setArguments(bundle);
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            // Pops everything down to and including the "root_fragment" entry
                            // before pushing a new entry under the same name, so the stack never
                            // gathers more than one such entry through this path.
                            fragmentManager.popBackStack("root_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                            // Unlike the customer branch below, this replacement is also tagged
                            // "root_fragment", so it can be found by tag.
                            fragmentTransaction.replace(R.id.fragment_placeholder, fragment, "root_fragment");
                            fragmentTransaction.addToBackStack("root_fragment");
                            fragmentTransaction.commit();
                        } else {
                            // With no client chosen yet, the customer list receives the service,
                            // duration, date and start time to carry forward.
                            CustomersListFragment fragment = new CustomersListFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt(AppConstants.SERVICE_ID, mServiceId);
                            bundle.putInt(AppConstants.SERVICE_DURATION, mServiceDurationInMinutes);
                            bundle.putString(AppConstants.APPOINTMENT_DATE, mDayDateFormatter.format
                                    (mCurrentlySelectedDateCalendar.getTime()));
                            bundle.putString(AppConstants.APPOINTMENT_TIME, mStartTime);
                            bundle.putString(AppConstants.SERVICE_NAME, mServiceName);
                            fragment.setArguments(bundle);
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            fragmentManager.popBackStack("root_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                            fragmentTransaction.replace(R.id.fragment_placeholder, fragment);
                            fragmentTransaction.addToBackStack("root_fragment");
                            fragmentTransaction.commit();
                        }
                    }
                }
            }
        });
        // Runs after the formatters, preferences, arguments and click listener are all set, since
        // building the grid reads each of them.
        getDayWiseUsersWorkingData();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // If app is upgraded to ads free version then the expiry date is stored, else 0
                long upgradedAppExpiryDate = sharedPrefs.getLong("in_app_expiry_date", 0);
                // If upgrade expiry date is 0 then ads will be visible else ads will be hidden
                if (upgradedAppExpiryDate == 0) {
                    mAdView.setVisibility(View.VISIBLE);
                } else {
                    mAdView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Rebuilds the date label, the slot grid and the appointment list for
     * mCurrentlySelectedDateCalendar. The database is opened around the settings read and
     * getBookedAppointments, which also queries client names per row. The grid is then built from
     * the booked ranges.
     */
    private void getDayWiseUsersWorkingData() {
        mDateView.setText(mUserDateFormatter.format(mCurrentlySelectedDateCalendar.getTime()));
        // The day name from mDayNameFormatter is the key used to look up that weekday's settings.
        String selectedDay = mDayNameFormatter.format(mCurrentlySelectedDateCalendar.getTime());
        // Get weeday settings
        mDbAdapter.open();
        WeekDay weekDay = mDbAdapter.getWeekDaySettings(selectedDay, mServiceDurationInMinutes);
        // Check for booked appointments
        ArrayList<String> bookedSlots = getBookedAppointments(mCurrentlySelectedDateCalendar
                .getTimeInMillis());
        mDbAdapter.close();
        // The same list object stays bound to the adapter, so it is emptied rather than
        // reassigned.
        mSlotListToShow.clear();
        mNoSlotView.setVisibility(View.GONE);
        mSlotGridView.setVisibility(View.VISIBLE);
        // Generate end time slots from the start time up to the day's end time
            Calendar startTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            try {
                startTime.setTime(mTimeFormatter.parse(mStartTime));
                endTime.setTime(mTimeFormatter.parse(weekDay.getEndTime()));
            } catch (ParseException e) {
                e.printStackTrace();
                // If either parse fails, the end is pulled back to the start. With a positive slot
                // length the loop below then adds nothing and the grid comes out empty.
                endTime.setTimeInMillis(startTime.getTimeInMillis());
            }
            // Each pass adds the slot length before recording, so the first slot is one slot after
            // the start time and the last one is the last step that does not pass the end
            // time. For example, start 10:00, slot 30 and end 12:00 give 10:30, 11:00, 11:30 and
            // 12:00. With an end of 11:45, the last slot would be 11:30. Slots stop before the
            // first one that would overlap a booked appointment.
            while (startTime.getTimeInMillis() + TimeUnit.MINUTES.toMillis(mSlotDuration) <= endTime
                    .getTimeInMillis()) {
                startTime.add(Calendar.MINUTE, mSlotDuration);
                if (Utilities.overlapsBookedSlot(mTimeFormatter, mStartTime, bookedSlots, startTime)) {
                    break;
                }
                Slot slot = new Slot();
                slot.setSlotTime(mTimeFormatter.format(startTime.getTime()));
                slot.setUserSlotTime(mUserTimeFormatter.format(startTime.getTime()));
                slot.setSlotStatus(1);
                mSlotListToShow.add(slot);
            }
            // A fresh adapter is set on each reload, so the grid always reflects the refilled
            // list.
            mSlotsAdapter = new CustomSlotsGridViewAdapter(getContext(), mSlotListToShow);
            mSlotGridView.setAdapter(mSlotsAdapter);

    }

    /**
     * Returns "start-end" strings, both in mTimeFormatter's pattern, for appointments on the given
     * date that block booking. As a side effect, it adds one row per appointment to
     * mAppointmentsContainer. The database must already be open, because getAppointmentWiseClients
     * is called for each row.
     */
    private ArrayList<String> getBookedAppointments(long date) {
        ArrayList<String> bookedSlots = new ArrayList<>();
        // Old rows are removed first so a reload for another date does not stack its rows onto the
        // previous ones.
        mAppointmentsContainer.removeAllViews();
        Cursor appointmentsCursor = mDbAdapter.getDateWiseBookedAppointments(date);
        // A null cursor yields an empty list and an empty container.
        if (appointmentsCursor != null) {
            if (appointmentsCursor.moveToFirst()) {
                int index = 0;
                do {
                    Appointment appointment = new Appointment();
                    appointment.setAppointmentId(appointmentsCursor.getInt(appointmentsCursor
                            .getColumnIndex("appointmentId")));
                    Calendar appointmentDate = Calendar.getInstance();
                    appointmentDate.setTimeInMillis(appointmentsCursor.getLong(appointmentsCursor
                            .getColumnIndex("appointmentTime")));
                    String appointmentStartTime = mTimeFormatter.format(appointmentDate.getTime());
                    String userAppointmentStartTime = mUserTimeFormatter.format(appointmentDate.getTime());
                    String appointmentName = "";
                    int appointmentDuration = appointmentsCursor.getInt(appointmentsCursor.getColumnIndex(
                            "otherServiceDuration"));
                    appointmentName = appointmentsCursor.getString(appointmentsCursor
                            .getColumnIndex("otherServiceLabel"));
                    // A zero otherServiceDuration means no custom service, so the service's own
                    // duration and name apply. For example, a 09:00 start with a duration of 45
                    // gives an end of 09:45.
                    if (appointmentDuration == 0) {
                        appointmentDuration = appointmentsCursor.getInt(appointmentsCursor.getColumnIndex
                                ("duration"));
                        appointmentName = appointmentsCursor.getString(appointmentsCursor.getColumnIndex
                                ("serviceName"));
                    }
                    appointmentDate.add(Calendar.MINUTE, appointmentDuration);
                    String appointmentEndTime = mTimeFormatter.format(appointmentDate.getTime());
                    String userAppointmentEndTime = mUserTimeFormatter.format(appointmentDate.getTime());
                    appointment.setAppointmentStatus(appointmentsCursor.getInt(appointmentsCursor.getColumnIndex
                            ("status")));
                    // Rows with status 3 are drawn with the cancelled label further down and never
                    // add a booked range.
                    if (appointment.getAppointmentStatus() != 3) {
                        int totalAppointments = appointmentsCursor.getInt(appointmentsCursor.getColumnIndex
                                ("bookedCount"));
                        // The slot counts as booked once the booking limit per slot is reached
                        if (totalAppointments >= mBookingLimitPerSlot) {
                            bookedSlots.add(appointmentStartTime + "-" + appointmentEndTime);
                        }
                    }
                    String customerFirstName = mDbAdapter.getAppointmentWiseClients(appointment.getAppointmentId());
                    appointment.setCustomerFirstName(customerFirstName);
                    appointment.setTime(userAppointmentStartTime + " - " + userAppointmentEndTime);
                    String colorCode = appointmentsCursor.getString(appointmentsCursor.getColumnIndex
                            ("color"));
                    appointment.setServiceColorCode(colorCode);
                    appointment.setServiceName(appointmentName);
                    // index rises with the cursor, so rows appear in the order the query returns
                    // them.
                    addItemToAppointmentContainer(appointment, index);
                    index++;
                } while (appointmentsCursor.moveToNext());
            }
            // The cursor is closed here whether or not it had rows.
            if (!appointmentsCursor.isClosed()) {
                appointmentsCursor.close();
            }
        }
        return bookedSlots;
    }

    /**
     * The today flag takes priority over the passed calendar. Otherwise the picked date is copied
     * and normalized before the comparison, so the picker's own calendar is left unchanged.
     */
    @Override
    public void onDateSelected(boolean today, Calendar date) {
        if (today) {
            mCurrentlySelectedDateCalendar = Utilities.getNormalizedDate();
            getDayWiseUsersWorkingData();
        } else {
            Calendar dummyCalendar = Calendar.getInstance();
            dummyCalendar.setTimeInMillis(date.getTimeInMillis());
            dummyCalendar = Utilities.getNormalizedDate(dummyCalendar);
            // The comparison is inclusive, so the day the view was created on is accepted. Earlier
            // days only show a toast and keep the current grid.
            if (dummyCalendar.getTimeInMillis() >= mCurrentDate) {
                mCurrentlySelectedDateCalendar.setTimeInMillis(dummyCalendar.getTimeInMillis());
                getDayWiseUsersWorkingData();
            } else {
                Toast.makeText(getContext(), getString(R.string.alert_backdated_booking), Toast
                        .LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Inflates one appointment row, fills it in, and inserts it at index in
     * mAppointmentsContainer. Inflating with attach set to false is needed because addView places
     * it at a chosen position.
     */
    private void addItemToAppointmentContainer(Appointment appointment, int index) {
        ViewGroup parentLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout
                .appointment_item_2, mAppointmentsContainer, false);
        LinearLayout contentLayout = (LinearLayout) parentLayout.findViewById(R.id.item_layout);
        View serviceColor = parentLayout.findViewById(R.id.service_color);
        TextView appointmentStatus = (TextView) parentLayout.findViewById(R.id.appointment_status);
        // Status 1 shows as pending and 2 as complete. Every other value, 3 included, shows as
        // cancelled.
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
        // The stored code must be a string Color.parseColor accepts, such as "#RRGGBB"; anything
        // else throws IllegalArgumentException.
        serviceColor.setBackgroundColor(Color.parseColor(appointment.getServiceColorCode()));
        TextView fromTime = (TextView) parentLayout.findViewById(R.id.from_time);
        TextView customerName = (TextView) parentLayout.findViewById(R.id.customer_name);
        TextView appointmentService = (TextView) parentLayout.findViewById(R.id.appointment_service);
        fromTime.setText(appointment.getTime());
        customerName.setText(appointment.getCustomerFirstName());
        appointmentService.setText(appointment.getServiceName());
        // The tag keeps the whole Appointment on the row's layout for code that later reads it
        // back.
        contentLayout.setTag(appointment);
        mAppointmentsContainer.addView(parentLayout, index);
    }
}
