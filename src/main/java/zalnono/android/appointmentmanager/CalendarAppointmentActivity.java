/*
 * Lets the user pick an appointment start time for one day: it lists that day's stored
 * appointments and shows a grid of time slots, and a tapped slot is either returned to the caller
 * or opened in AddAppointment. With the "BusinessId" preference at "0", slots come from the
 * weekday's working hours cut into the saved duration and are marked included, excluded or booked.
 * Otherwise an appointment type is chosen and the slots are fetched by a background task. The
 * local steps share fields and depend on order: list is reloaded first, isFromSpecialDays empties
 * slotTimeList, fromTime and toTime are set before cutting, and slots are built before booked
 * marking.
 */
package zalnono.android.appointmentmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.CustomDateTimePickerDialog;
import zalnono.android.appointmentmanager.adapters.GridViewCustomAdapter;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WebCommunication;

public class CalendarAppointmentActivity extends FragmentActivity implements
		View.OnClickListener, TimePicker.OnTimeChangedListener, AdapterView.OnItemSelectedListener,
		CompoundButton.OnCheckedChangeListener, View.OnTouchListener, AdapterView.OnItemClickListener {

	/**
	 * Raw to-time millis received from the launching intent. They are kept so the time-picker
	 * screen opened from oldView gets them back unchanged, and they are zero when none was sent.
	 */
	long forwordedToTime, forwordedSMSToTime;
	/**
	 * mSelectedCalendar holds the shown day and, after a slot pick, its start time;
	 * mSelectedSMSCalendar moves in step with it and is sent under the SMS extras. mToTimeCalendar
	 * is a scratch cursor for building the to-time list, and the two to-time calendars receive the
	 * first entry of that list.
	 */
	private Calendar mSelectedCalendar, mToTimeCalendar, mSelectedToTimeCalendar, mSelectedSMSCalendar,
			mSelectedSMSToTimeCalendar;
	/**
	 * Read from preferences in onCreate and then set to false there, so appointment rows show
	 * attendee names rather than the client name.
	 */
	private boolean mIsThisCustomerMode = true;
	/**
	 * All but mWeekDayFormatter are set to GMT in onCreate. mWeekDayFormatter gives the English
	 * weekday abbreviation that is passed to fetchDayId.
	 */
	private SimpleDateFormat mDateFormatter, mFormatter, mTimeFormatter,
			mWeekDayFormatter;
	private TextView mSelectedDateTextView, mTimePickerDateSeletionTextView,
			mCountTextView, mNoSlotsAvailable;
	private Button mNextButton;
	private ViewGroup mDatewiseContainer;
	private AppointmentDatabaseAdapter mDbAdapter;

	/**
	 * mIsFromAddAppointmentScreen decides whether a picked time is returned as this activity's
	 * result or opens AddAppointment; the other two flags are forwarded to the screens started
	 * from here.
	 */
	private boolean mIsFromAddAppointmentScreen = false,
			mIsThisNextAppointmentDate = false, mIsStartsForUpdate = false;
	/**
	 * Appointments of the selected day, reloaded by populateDateWiseAppointments on every date
	 * change; the four booked-slot passes and the count label read it.
	 */
	ArrayList<AppointmentModel> list;

	/**
	 * mTypeNameList and mTypeIdsList are parallel lists: index 0 is the placeholder with id 0, so
	 * a spinner position indexes both.
	 */
	private ArrayList<String> mToTimeSortedList, mTypeNameList;
	private ArrayList<Integer> mTypeIdsList;
	private ArrayAdapter<String> mToTimeAdapter;
	/**
	 * One entry per label in mToTimeSortedList, holding the hour and minute for that label.
	 */
	private ArrayList<TimeModel> mExactTimeList;

	/**
	 * Duration labels indexed by 30-minute steps: index i is (i + 1) × 30 minutes, so index 0 is
	 * 30 minutes and index 47 is 24 hours. A to-time list built from midnight takes 48 steps,
	 * which stays within these 49 labels.
	 */
	private String[] mDurationArray = { "30 minutes", "1 hour", "1.5 hours",
			"2 hours", "2.5 hours", "3 hours", "3.5 hours", "4 hours",
			"4.5 hours", "5 hours", "5.5 hours", "6 hours", "6.5 hours",
			"7 hours", "7.5 hours", "8 hours", "8.5 hours", "9 hours",
			"9.5 hours", "10 hours", "10.5 hours", "11 hours", "11.5 hours",
			"12 hours", "12.5 hours", "13 hours", "13.5 hours", "14 hours",
			"14.5 hours", "15 hours", "15.5 hours", "16 hours", "16.5 hours",
			"17 hours", "17.5 hours", "18 hours", "18.5 hours", "19 hours",
			"19.5 hours", "20 hours", "20.5 hours", "21 hours", "21.5 hours",
			"22 hours", "22.5 hours", "23 hours", "23.5 hours", "24 hours",
			"24.5 hours" };

	GridViewCustomAdapter grisViewCustomeAdapter;
	SharedPreferences sharedPrefs;
	/**
	 * Backing list of the slot grid; each SlotTime carries a time string, a type of included,
	 * excluded or booked, and a selected flag.
	 */
	ArrayList<SlotTime> slotTimeList;
	/**
	 * Special-day rows for the selected day, filled by bindSpecialDaysList.
	 */
	ArrayList<SlotTime> slotTimeListForSpecialDay;
	SlotTime slottime;
	/**
	 * Every slot start string for the day, in order, as produced by divideTimeSlots; slotTimeList
	 * is built entry for entry from it.
	 */
	List<CharSequence> mExludeTimeList;
	GridView gridView;
	/**
	 * Excluded slot times stored for the selected weekday.
	 */
	protected ArrayList<CharSequence> selectedExcludedTimes;
	protected ArrayList<CharSequence> selectedSpecialTimes;
	/**
	 * Y or N. It is set from the weekday by setWorkingOrNonWorking and then overwritten by a
	 * special-day row when one exists; N turns every slot excluded.
	 */
	private String isWorkingDay = "Y";
	/**
	 * Hour and minute of the chosen start time. They are set from the working-hours start in
	 * onCreate and from the tapped slot in onItemClick, and selectTime applies them.
	 */
	int selectedHourOfTheDays, selectedMinute, toTimeSelectedItemPosition;
	/**
	 * fromTime and toTime are the weekday's working-hours bounds as stored strings, which
	 * divideTimeSlots cuts into slots.
	 */
	String fromTime = "", initialTimeToPopulateToTimeSpinner = "";
	String toTime = "";
	TextView hintText;
	/**
	 * Selected day with its time fields zeroed; its millis are the special-day lookup key.
	 */
	Calendar checkSpecialCalendar;
	String repeateButton;
	private Spinner mAppointmentTypeSpinner;
	/**
	 * Set once the user has tapped Next. After that, spinner changes and picked dates refetch
	 * slots without another tap.
	 */
	private boolean mIsFetchingCalledBefore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_appointment_layout);

		setTitle("Select Date & Time");

		mWeekDayFormatter = new SimpleDateFormat("EEE", Locale.ENGLISH);
		mExludeTimeList = new ArrayList<CharSequence>();
		mDbAdapter = new AppointmentDatabaseAdapter(this);

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev_date);
		ImageButton nxtButton = (ImageButton) findViewById(R.id.next_date);
		mAppointmentTypeSpinner = (Spinner) findViewById(R.id.appointment_type_for_typewise_slots);

		mSelectedDateTextView = (TextView) findViewById(R.id.selected_date);
		mNextButton = (Button) findViewById(R.id.next_button);
		mNextButton.setOnClickListener(this);

		mSelectedDateTextView.setOnClickListener(this);
		mCountTextView = (TextView) findViewById(R.id.datewise_count_textview);
		mTimePickerDateSeletionTextView = (TextView) findViewById(R.id.oldView);
		mNoSlotsAvailable = (TextView) findViewById(R.id.no_slots_found_text_view);
		mTimePickerDateSeletionTextView.setOnClickListener(this);
		mDatewiseContainer = (ViewGroup) findViewById(R.id.datewise_container);
		gridView = (GridView) findViewById(R.id.gridViewCustom);

		selectedExcludedTimes = new ArrayList<CharSequence>();

		mDatewiseContainer.setOnClickListener(this);
		gridView.setOnTouchListener(this);

		prevButton.setOnClickListener(this);
		nxtButton.setOnClickListener(this);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mIsThisCustomerMode = sharedPrefs.getBoolean(
				ConstantsBunch.KEY_CUSTOMER_TOGGLE, true);

		// Customer mode is fixed off here, overriding the preference value just read.
		mIsThisCustomerMode = false;

		// These formatters use GMT, the zone given to the selected-day calendar when a date is
		// passed in, so the label and the dd-MMM-yyyy query string read the same calendar day.
		mDateFormatter = new SimpleDateFormat("EEE, dd-MMM-yyyy",
				Locale.getDefault());
		mDateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		mFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
		mFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		mTimeFormatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
		mTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

		mSelectedCalendar = Calendar.getInstance();
		mSelectedSMSCalendar = Calendar.getInstance();
		mToTimeCalendar = Calendar.getInstance();
		mSelectedToTimeCalendar = Calendar.getInstance();
		mSelectedSMSToTimeCalendar = Calendar.getInstance();

		mToTimeCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		mSelectedToTimeCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));

		// Extras from the caller carry the day to show, optional to-times, and flags that decide
		// where the picked time goes.
		Bundle bundle = getIntent().getExtras();
		slotTimeList = new ArrayList<SlotTime>();

		if (bundle != null) {
			mIsStartsForUpdate = bundle.getBoolean("isUpdate", false);
			// A missing selectedDate falls back to 0, the epoch, not to today.
			mSelectedCalendar.setTimeInMillis(bundle.getLong("selectedDate", 0));
			mSelectedCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
			mSelectedSMSCalendar.setTimeInMillis(bundle.getLong("selectedSMSDate", 0));

			long toTime = bundle.getLong("selectedToTime", 0);
			long toSMSTime = bundle.getLong("selectedSMSToTime", 0);

			forwordedToTime = toTime;
			forwordedSMSToTime = toSMSTime;

			// The to-time extras and the to-time index are taken only when a positive to-time was
			// sent; otherwise the to-time calendars keep the current time.
			if (toTime > 0) {
				mSelectedToTimeCalendar.setTimeInMillis(toTime);
				mSelectedToTimeCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
				mSelectedSMSToTimeCalendar.setTimeInMillis(toSMSTime);
				toTimeSelectedItemPosition = bundle.getInt("toTimeSelectedIndex", 0);
			}

			mIsFromAddAppointmentScreen = bundle.getBoolean("mIsFromAddAppointmentScreen", false);
			mIsThisNextAppointmentDate = bundle.getBoolean("mIsThisNextAppointmentDate", false);
			if (mIsFromAddAppointmentScreen) {
				setTitle(this.getResources().getString(
						R.string.select_date_and_time));
			}
			repeateButton = bundle.getString("mRepeateButtonTag", "");
		}

		// Strips the time so the calendar marks the start of the day; a slot pick later sets the
		// hour and minute on top of it.
		mSelectedCalendar.set(Calendar.SECOND, 0);
		mSelectedCalendar.set(Calendar.MILLISECOND, 0);
		mSelectedCalendar.set(Calendar.MINUTE, 0);
		mSelectedCalendar.set(Calendar.HOUR_OF_DAY, 0);

		mSelectedSMSCalendar.set(Calendar.SECOND, 0);
		mSelectedSMSCalendar.set(Calendar.MILLISECOND, 0);
		mSelectedSMSCalendar.set(Calendar.MINUTE, 0);
		mSelectedSMSCalendar.set(Calendar.HOUR_OF_DAY, 0);

		// Only seconds and milliseconds are cleared on the to-time calendars; their hour and
		// minute come later from the to-time list.
		mSelectedToTimeCalendar.set(Calendar.SECOND, 0);
		mSelectedToTimeCalendar.set(Calendar.MILLISECOND, 0);
		mSelectedSMSToTimeCalendar.set(Calendar.SECOND, 0);
		mSelectedSMSToTimeCalendar.set(Calendar.MILLISECOND, 0);

		// Loads the day's appointments into list, which the booked-slot passes below read.
		convertAndSetDateToLabel();
		mToTimeCalendar.setTimeInMillis(mSelectedCalendar.getTimeInMillis());

		mToTimeSortedList = new ArrayList<String>();
		mExactTimeList = new ArrayList<TimeModel>();
		slotTimeList = new ArrayList<SlotTime>();

		slotTimeListForSpecialDay = new ArrayList<SlotTime>();
		// A copy of the selected day with its time fields zeroed, used as the key for the
		// special-day lookup.
		checkSpecialCalendar = Calendar.getInstance();
		checkSpecialCalendar.setTimeInMillis(mSelectedCalendar.getTimeInMillis());
		checkSpecialCalendar.set(Calendar.DAY_OF_MONTH,checkSpecialCalendar.get(Calendar.DAY_OF_MONTH));
		checkSpecialCalendar.set(Calendar.HOUR,0);
		checkSpecialCalendar.set(Calendar.MINUTE,0);
		checkSpecialCalendar.set(Calendar.SECOND,0);
		checkSpecialCalendar.set(Calendar.MILLISECOND,0);

		// BusinessId "0" selects the local slot mode; any other value switches to the online mode
		// in the else branch.
		if (sharedPrefs.getString("BusinessId", "0").equals("0")) {
			setWorkingOrNonWorking();
			// isFromSpecialDays also replaces slotTimeList with an empty list, which the
			// finalModel step then fills.
			if (isFromSpecialDays(checkSpecialCalendar.getTimeInMillis())) {
				populateTimeSlotsForUpdate(mWeekDayFormatter
						.format(mSelectedCalendar.getTime()));
				divideTimeSlots();
				populateExcludedTimeForUpdate(mWeekDayFormatter
						.format(mSelectedCalendar.getTime()));
				// Special-day rows are loaded after the weekday exclusions so they can add further
				// exclusions, and they may overwrite isWorkingDay.
				bindSpecialDaysList(checkSpecialCalendar.getTimeInMillis());
				finalModelForBookingSlotsForSpecialDaysList();
				// The four booking passes run after the slots are typed, so a matching appointment
				// turns an included or excluded slot into booked.
				bindBookedSlots();
				bindBookedSlotsForIntermediateTimes();
				bindBookedSlotsForFromAndToTimeWithExactMatchWithSlots();
				bindBookedSlotsForFromAndToTimeWithIntermediateWithSlots();
			} else {
				populateTimeSlotsForUpdate(mWeekDayFormatter
						.format(mSelectedCalendar.getTime()));
				divideTimeSlots();
				populateExcludedTimeForUpdate(mWeekDayFormatter
						.format(mSelectedCalendar.getTime()));
				finalModelForBookingSlots();
				bindBookedSlots();
				bindBookedSlotsForIntermediateTimes();
				bindBookedSlotsForFromAndToTimeWithExactMatchWithSlots();
				bindBookedSlotsForFromAndToTimeWithIntermediateWithSlots();
			}
		} else {
			// Online mode hides the time-picker link and the grid, and shows the type spinner with
			// a prompt until Next is tapped.
			mTimePickerDateSeletionTextView.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.type_layout))
					.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);

			mNoSlotsAvailable.setVisibility(View.VISIBLE);
			mNoSlotsAvailable
					.setText("Select Appointment Type and tap on 'Next' to get slots!");
			populateAppointmentTypes();
		}

		// On a non-working day every slot is marked excluded after the booking passes, so this
		// also overrides booked marks. Each time is rewritten from the same index of
		// mExludeTimeList.
		if (isWorkingDay.equals("N")) {
			for (int i = 0; i < slotTimeList.size(); i++) {
				slotTimeList.get(i).setslotType("excluded");
				slotTimeList.get(i).setslotTime(mExludeTimeList.get(i).toString());
			}
		}

		// The working-hours start, parsed with the default locale, seeds the to-time list. If it
		// does not parse, as with the empty string in online mode, the hour and minute stay 0 and
		// the list starts from midnight.
		SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a",
				Locale.getDefault());
		Date selected;
		try {
			selected = timeFormatter
					.parse(initialTimeToPopulateToTimeSpinner);
			selectedHourOfTheDays = selected.getHours();
			selectedMinute = selected.getMinutes();
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		mToTimeCalendar.set(Calendar.HOUR_OF_DAY, selectedHourOfTheDays);
		mToTimeCalendar.set(Calendar.MINUTE, selectedMinute);

		// Each step adds 30 minutes and records the label before the day check, so the list ends
		// with the first time past midnight. Starting from 11:00 PM, it holds 11:30 PM (30
		// minutes) and 12:00 AM (1 hour).
		int i = 0;
		while (mToTimeCalendar.get(Calendar.DAY_OF_MONTH) == mSelectedCalendar.get(Calendar.DAY_OF_MONTH)) {
			mToTimeCalendar.add(Calendar.MINUTE, 30);
			mToTimeSortedList.add(""
					+ mTimeFormatter.format(mToTimeCalendar.getTime()) + " ("
					+ mDurationArray[i] + ")");
			TimeModel model = new TimeModel();
			model.hourOfDay = mToTimeCalendar.get(Calendar.HOUR_OF_DAY);
			model.minute = mToTimeCalendar.get(Calendar.MINUTE);
			mExactTimeList.add(model);
			i++;
		}

		// The to-time adapter wraps mToTimeSortedList directly, so later rebuilds of that list
		// only need notifyDataSetChanged.
		mToTimeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mToTimeSortedList);
		mToTimeAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

		// The grid adapter is bound to the current slotTimeList object; every path that replaces
		// that list creates a new adapter afterwards.
		grisViewCustomeAdapter = new GridViewCustomAdapter(this, slotTimeList);
		gridView.setAdapter(grisViewCustomeAdapter);
		gridView.setOnItemClickListener(this);

		hintText = (TextView) findViewById(R.id.hint_textview);
		hintText.setVisibility(View.GONE);
		
		// The count label is hidden when the day has no appointments.
		if (list.size() == 0) {
			mCountTextView.setVisibility(View.GONE);
		} else {
			mCountTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the type spinner from the database, with a placeholder at index 0 carrying id 0. A
	 * list of size 1 therefore means no types are stored, which Next and the day buttons check
	 * before fetching.
	 */
	public void populateAppointmentTypes() {

		mTypeNameList = new ArrayList<String>();
		mTypeIdsList = new ArrayList<Integer>();
		mTypeNameList.add("Tap here to select");
		mTypeIdsList.add(0);
		mDbAdapter.open();
		Cursor cursor = mDbAdapter.fetchAllAppointmentTypes();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String typeName = cursor.getString(cursor
							.getColumnIndex("typeName"));

					mTypeIdsList.add(id);
					mTypeNameList.add(typeName);
				} while (cursor.moveToNext());
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		// The adapter is closed right after reading; each database helper here opens and closes
		// around its own query.
		mDbAdapter.close();

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.spinner_item, mTypeNameList);
		adapter1.setDropDownViewResource(
				android.R.layout.simple_list_item_single_choice);
		mAppointmentTypeSpinner.setAdapter(adapter1);
		// With this listener, onItemSelected handles every later selection made in this spinner.
		mAppointmentTypeSpinner.setOnItemSelectedListener(this);

	}

	/**
	 * In local mode, each day change repeats the onCreate rebuild pipeline and then installs a
	 * fresh adapter, because isFromSpecialDays replaced slotTimeList. In online mode the day moves
	 * only when a real type is chosen, and the slots are then refetched.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.next_date:
			
			if (sharedPrefs.getString("BusinessId", "0").equals("0")) {
				// Both calendars step together so the SMS time stays on the same day. Calendar.add
				// rolls over the month and year, so 31-Jan becomes 01-Feb.
				mSelectedCalendar.add(Calendar.DAY_OF_MONTH, 1);
				mSelectedSMSCalendar.add(Calendar.DAY_OF_MONTH, 1);
				// The year, month and day are copied into the special-day key. Its time fields
				// stay as set in onCreate.
				checkSpecialCalendar.set(mSelectedCalendar.get(Calendar.YEAR), mSelectedCalendar.get(Calendar.MONTH), mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
				// Relabels the date and reloads list before the slot passes read it.
				convertAndSetDateToLabel();
				// Working-day state is recomputed first; a special-day row may overwrite it in
				// bindSpecialDaysList.
				setWorkingOrNonWorking();

				if (isFromSpecialDays(checkSpecialCalendar.getTimeInMillis())) {
					populateTimeSlotsForUpdate(mWeekDayFormatter
							.format(mSelectedCalendar.getTime()));
					divideTimeSlots();
					populateExcludedTimeForUpdate(mWeekDayFormatter
							.format(mSelectedCalendar.getTime()));
					bindSpecialDaysList(checkSpecialCalendar.getTimeInMillis());
					finalModelForBookingSlotsForSpecialDaysList();
					bindBookedSlots();
					bindBookedSlotsForIntermediateTimes();
					bindBookedSlotsForFromAndToTimeWithExactMatchWithSlots();
					bindBookedSlotsForFromAndToTimeWithIntermediateWithSlots();

					// A new adapter is needed because isFromSpecialDays swapped slotTimeList for a
					// new list object that the old adapter does not hold.
					grisViewCustomeAdapter = new GridViewCustomAdapter(
							CalendarAppointmentActivity.this, slotTimeList);
					gridView.setAdapter(grisViewCustomeAdapter);
					// The tap hint shows only when the grid has slots.
					if (slotTimeList.size() == 0) {
						hintText.setVisibility(View.GONE);
					} else {
						hintText.setVisibility(View.VISIBLE);
					}

					if (list.size() == 0) {
						mCountTextView.setVisibility(View.GONE);
					} else {
						mCountTextView.setVisibility(View.VISIBLE);
					}

				} else {
					populateTimeSlotsForUpdate(mWeekDayFormatter
							.format(mSelectedCalendar.getTime()));
					divideTimeSlots();
					populateExcludedTimeForUpdate(mWeekDayFormatter
							.format(mSelectedCalendar.getTime()));
					finalModelForBookingSlots();
					bindBookedSlots();
					bindBookedSlotsForIntermediateTimes();
					bindBookedSlotsForFromAndToTimeWithExactMatchWithSlots();
					bindBookedSlotsForFromAndToTimeWithIntermediateWithSlots();

					grisViewCustomeAdapter = new GridViewCustomAdapter(
							CalendarAppointmentActivity.this, slotTimeList);
					gridView.setAdapter(grisViewCustomeAdapter);
					if (slotTimeList.size() == 0) {
						hintText.setVisibility(View.GONE);
					} else {
						hintText.setVisibility(View.VISIBLE);
					}

					if (list.size() == 0) {
						mCountTextView.setVisibility(View.GONE);
					} else {
						mCountTextView.setVisibility(View.VISIBLE);
					}
				}

				// The non-working override runs after the grid is set, so the adapter is rebuilt
				// once more with every slot excluded.
				if (isWorkingDay.equals("N")) {
					for (int i = 0; i < slotTimeList.size(); i++) {
						slotTimeList.get(i).setslotType("excluded");
						slotTimeList.get(i).setslotTime(
								mExludeTimeList.get(i).toString());
					}
					grisViewCustomeAdapter = new GridViewCustomAdapter(
							CalendarAppointmentActivity.this, slotTimeList);
					gridView.setAdapter(grisViewCustomeAdapter);
					if (slotTimeList.size() == 0) {
						hintText.setVisibility(View.GONE);
					} else {
						hintText.setVisibility(View.VISIBLE);
					}

					if (list.size() == 0) {
						mCountTextView.setVisibility(View.GONE);
					} else {
						mCountTextView.setVisibility(View.VISIBLE);
					}
				}

			} else {
				
				// Size 1 means only the placeholder exists, so there is no type to fetch slots
				// for.
				if (mTypeNameList.size() == 1) {
					Toast.makeText(this, "Add Appointment Type",
							Toast.LENGTH_SHORT).show();
				} else if (mAppointmentTypeSpinner.getSelectedItemPosition() == 0) {
					Toast.makeText(this, "Select Appointment Type",
							Toast.LENGTH_SHORT).show();
				} else {
					mSelectedCalendar.add(Calendar.DAY_OF_MONTH, 1);
					mSelectedSMSCalendar.add(Calendar.DAY_OF_MONTH, 1);
					// Only DAY_OF_MONTH is copied to the special-day key here; the online path
					// does not read that key.
					checkSpecialCalendar.set(Calendar.DAY_OF_MONTH,mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
					convertAndSetDateToLabel();
					populateOnlineTimeSlots();
				}

			}
			break;
		case R.id.prev_date:
			
			if (sharedPrefs.getString("BusinessId", "0").equals("0")) {
				// mSelectedCalendar.DAY_OF_MONTH is the static Calendar constant read through an
				// instance, the same value as Calendar.DAY_OF_MONTH.
				mSelectedCalendar.add(mSelectedCalendar.DAY_OF_MONTH, -1);
				mSelectedSMSCalendar.add(mSelectedSMSCalendar.DAY_OF_MONTH, -1);
				checkSpecialCalendar.set(mSelectedCalendar.get(Calendar.YEAR), mSelectedCalendar.get(Calendar.MONTH), mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
				convertAndSetDateToLabel();
				setWorkingOrNonWorking();

				if (isFromSpecialDays(checkSpecialCalendar.getTimeInMillis())) {
					populateTimeSlotsForUpdate(mWeekDayFormatter
							.format(mSelectedCalendar.getTime()));
					divideTimeSlots();
					populateExcludedTimeForUpdate(mWeekDayFormatter
							.format(mSelectedCalendar.getTime()));
					bindSpecialDaysList(checkSpecialCalendar.getTimeInMillis());
					finalModelForBookingSlotsForSpecialDaysList();
					bindBookedSlots();
					bindBookedSlotsForIntermediateTimes();
					bindBookedSlotsForFromAndToTimeWithExactMatchWithSlots();
					bindBookedSlotsForFromAndToTimeWithIntermediateWithSlots();

					grisViewCustomeAdapter = new GridViewCustomAdapter(
							CalendarAppointmentActivity.this, slotTimeList);
					gridView.setAdapter(grisViewCustomeAdapter);

					if (slotTimeList.size() == 0) {
						hintText.setVisibility(View.GONE);
					} else {
						hintText.setVisibility(View.VISIBLE);
					}

					if (list.size() == 0) {
						mCountTextView.setVisibility(View.GONE);
					} else {
						mCountTextView.setVisibility(View.VISIBLE);
					}

				} else {
					populateTimeSlotsForUpdate(mWeekDayFormatter
							.format(mSelectedCalendar.getTime()));
					divideTimeSlots();
					populateExcludedTimeForUpdate(mWeekDayFormatter
							.format(mSelectedCalendar.getTime()));
					finalModelForBookingSlots();
					bindBookedSlots();
					bindBookedSlotsForIntermediateTimes();
					bindBookedSlotsForFromAndToTimeWithExactMatchWithSlots();
					bindBookedSlotsForFromAndToTimeWithIntermediateWithSlots();

					grisViewCustomeAdapter = new GridViewCustomAdapter(
							CalendarAppointmentActivity.this, slotTimeList);
					gridView.setAdapter(grisViewCustomeAdapter);

					if (slotTimeList.size() == 0) {
						hintText.setVisibility(View.GONE);
					} else {
						hintText.setVisibility(View.VISIBLE);
					}

					if (list.size() == 0) {
						mCountTextView.setVisibility(View.GONE);
					} else {
						mCountTextView.setVisibility(View.VISIBLE);
					}
				}

				if (isWorkingDay.equals("N")) {
					for (int i = 0; i < slotTimeList.size(); i++) {
						slotTimeList.get(i).setslotType("excluded");
						slotTimeList.get(i).setslotTime(
								mExludeTimeList.get(i).toString());
					}
					grisViewCustomeAdapter = new GridViewCustomAdapter(
							CalendarAppointmentActivity.this, slotTimeList);
					gridView.setAdapter(grisViewCustomeAdapter);
					if (slotTimeList.size() == 0) {
						hintText.setVisibility(View.GONE);
					} else {
						hintText.setVisibility(View.VISIBLE);
					}

					if (list.size() == 0) {
						mCountTextView.setVisibility(View.GONE);
					} else {
						mCountTextView.setVisibility(View.VISIBLE);
					}
				}

			} else {
				
				if (mTypeNameList.size() == 1) {
					Toast.makeText(this, "Add Appointment Type",
							Toast.LENGTH_SHORT).show();
				} else if (mAppointmentTypeSpinner.getSelectedItemPosition() == 0) {
					Toast.makeText(this, "Select Appointment Type",
							Toast.LENGTH_SHORT).show();
				} else {
					mSelectedCalendar.add(mSelectedCalendar.DAY_OF_MONTH, -1);
					mSelectedSMSCalendar.add(mSelectedSMSCalendar.DAY_OF_MONTH, -1);
					checkSpecialCalendar.set(Calendar.DAY_OF_MONTH,mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
					convertAndSetDateToLabel();
					populateOnlineTimeSlots();
				}

			}
			break;
		case R.id.selected_date:
			// The picker receives the selected day's millis under appointmentDate in its
			// arguments.
			CustomDateTimePickerDialog dateDialogFrag = new CustomDateTimePickerDialog();
			Bundle args = new Bundle();
			args.putLong("appointmentDate", mSelectedCalendar.getTimeInMillis());
			dateDialogFrag.setArguments(args);
			dateDialogFrag.show(getSupportFragmentManager(), "date_fragement");
			break;
		case R.id.next_button:
			
			// These are the same type checks as the day arrows use. A successful tap also sets
			// mIsFetchingCalledBefore, so later spinner and date changes refetch automatically.
			if (mTypeNameList.size() == 1) {
				Toast.makeText(this, "Add Appointment Type", Toast.LENGTH_SHORT).show();
			} else if (mAppointmentTypeSpinner.getSelectedItemPosition() == 0) {
				Toast.makeText(this, "Select Appointment Type",Toast.LENGTH_SHORT).show();
			} else {
				mIsFetchingCalledBefore = true;
				populateOnlineTimeSlots();
			}

			break;
		case R.id.oldView:

			// The free time-picker screen is offered only in local mode; online users must pick
			// from the slots.
			if (!sharedPrefs.getString("BusinessId", "0").equals("0")) {
				Toast.makeText(this, "Please select time from slots",Toast.LENGTH_SHORT).show();
				break;
			}

			// Opens the time-picker screen with request code 400. onActivityResult passes its
			// result straight back to this activity's caller.
			Intent intent = new Intent(this,
					TimePickerDateSelectionScreen.class);

			long selectedDate = mSelectedCalendar.getTimeInMillis();
			intent.putExtra("selectedDate", selectedDate);
			// selectedSMSDate is sent the same millis as selectedDate.
			intent.putExtra("selectedSMSDate", selectedDate);
			if (mIsFromAddAppointmentScreen) {
				intent.putExtra("mIsFromAddAppointmentScreen", true);
			} else {
				intent.putExtra("mIsFromAddAppointmentScreen", false);
			}

			if (mIsStartsForUpdate) {
				intent.putExtra("isUpdate", true);
			} else {
				intent.putExtra("isUpdate", false);
			}
			// The to-times received at start are forwarded unchanged, along with the received list
			// index.
			intent.putExtra("selectedToTime", forwordedToTime);
			intent.putExtra("selectedSMSToTime", forwordedSMSToTime);
			intent.putExtra("toTimeSelectedIndex", toTimeSelectedItemPosition);
			intent.putExtra("mIsThisNextAppointmentDate",
					mIsThisNextAppointmentDate);
			intent.putExtra("mRepeateButtonTag", "");
			startActivityForResult(intent, 400);
			break;
		// Applies the chosen hour and minute to both day calendars and hands them on the way
		// selectTime does, but without a typeId. End times are sent as 0.
		case R.id.save_appointment_textview:

			mSelectedCalendar.set(Calendar.HOUR_OF_DAY, selectedHourOfTheDays);
			mSelectedCalendar.set(Calendar.MINUTE, selectedMinute);

			mSelectedSMSCalendar.set(Calendar.HOUR_OF_DAY, selectedHourOfTheDays);
			mSelectedSMSCalendar.set(Calendar.MINUTE, selectedMinute);

			long endTime = 0;
			long endSMSTime = 0;

			if (mIsFromAddAppointmentScreen) {
				// getIntent() is reused as the result, so the caller's own extras come back
				// alongside the picked time.
				Intent intentData = getIntent();
				intentData.putExtra("selectedDateTime", mSelectedCalendar.getTimeInMillis());
				intentData.putExtra("selectedSMSDateTime", mSelectedSMSCalendar.getTimeInMillis());
				intentData.putExtra("mIsThisNextAppointmentDate",
						mIsThisNextAppointmentDate);
				intentData.putExtra("selectedToTime", endTime);
				intentData.putExtra("selectedSMSToTime", endSMSTime);
				intentData.putExtra("mRepeateButtonTag", repeateButton);
				setResult(RESULT_OK, intentData);
				finish();
			} else {
				Intent idata = new Intent(this, AddAppointment.class);
				idata.putExtra("isFromCalendarView", true);
				idata.putExtra("selectedDateTime", mSelectedCalendar.getTimeInMillis());
				idata.putExtra("selectedSMSDateTime", mSelectedSMSCalendar.getTimeInMillis());
				idata.putExtra("selectedToTime", endTime);
				idata.putExtra("selectedSMSToTime", endSMSTime);
				// Request 200: a successful save there sends the user home through
				// onActivityResult.
				startActivityForResult(idata, 200);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called from the date picker dialog. This relabels the date, reloads the appointment list and
	 * rebuilds the slot grid for the new day.
	 */
	public void setDate(long calendarMillis) {
		mSelectedCalendar.setTimeInMillis(calendarMillis);
		mSelectedSMSCalendar.setTimeInMillis(calendarMillis);
		// The special-day key takes the year, month and day and keeps its zeroed time.
		checkSpecialCalendar.set(mSelectedCalendar.get(Calendar.YEAR), mSelectedCalendar.get(Calendar.MONTH), mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
		convertAndSetDateToLabel();
		if (sharedPrefs.getString("BusinessId", "0").equals("0")) {
			setWorkingOrNonWorking();
			// The special-day check runs before the slot steps because it also replaces
			// slotTimeList with an empty list, which the finalModel methods then fill.
			boolean isSpecialDay = isFromSpecialDays(checkSpecialCalendar.getTimeInMillis());
			populateTimeSlotsForUpdate(mWeekDayFormatter.format(mSelectedCalendar.getTime()));
			divideTimeSlots();
			populateExcludedTimeForUpdate(mWeekDayFormatter.format(mSelectedCalendar.getTime()));
			if (isSpecialDay) {
				bindSpecialDaysList(checkSpecialCalendar.getTimeInMillis());
				finalModelForBookingSlotsForSpecialDaysList();
			} else {
				finalModelForBookingSlots();
			}
			bindBookedSlots();
			bindBookedSlotsForIntermediateTimes();
			bindBookedSlotsForFromAndToTimeWithExactMatchWithSlots();
			bindBookedSlotsForFromAndToTimeWithIntermediateWithSlots();
			// The non-working override comes after the booking passes, as in onCreate.
			if (isWorkingDay.equals("N")) {
				for (int i = 0; i < slotTimeList.size(); i++) {
					slotTimeList.get(i).setslotType("excluded");
					slotTimeList.get(i).setslotTime(mExludeTimeList.get(i).toString());
				}
			}
			grisViewCustomeAdapter = new GridViewCustomAdapter(this, slotTimeList);
			gridView.setAdapter(grisViewCustomeAdapter);
			hintText.setVisibility(slotTimeList.size() == 0 ? View.GONE : View.VISIBLE);
		} else if (mIsFetchingCalledBefore && mAppointmentTypeSpinner.getSelectedItemPosition() != 0) {
			populateOnlineTimeSlots();
		}
		// In both modes, list was reloaded by convertAndSetDateToLabel above.
		mCountTextView.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Shows the selected day, clears the appointment rows and reloads them. Because this also
	 * refreshes list, every date change must call it before the booked-slot passes.
	 */
	private void convertAndSetDateToLabel() {
		mSelectedDateTextView
				.setText(mDateFormatter.format(mSelectedCalendar.getTime()));
		mDatewiseContainer.removeAllViews();
		populateDateWiseAppointments();

	}

	/**
	 * Inflates one row for an appointment, wires its click, and fills the time, completed badge,
	 * names, type and location.
	 */
	private void addAppointmentToContainer(final AppointmentModel model) {
		final ViewGroup newView = (ViewGroup) LayoutInflater.from(this)
				.inflate(R.layout.datewise_list_item, mDatewiseContainer, false);

		TextView appointmentTimeLabel = (TextView) newView
				.findViewById(R.id.appointment_time);
		TextView completedText = (TextView) newView
				.findViewById(R.id.completed_text);
		TextView customerLabel = (TextView) newView
				.findViewById(R.id.customer_name);
		// The model travels as the row's tag, and the click reads it back to open AddAppointment
		// for that id with request 200.
		newView.setTag(model);
		newView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppointmentModel clickedModel = (AppointmentModel) newView
						.getTag();
				Intent i = new Intent(CalendarAppointmentActivity.this,
						AddAppointment.class);
				i.putExtra("appointmentId", clickedModel.getId());
				startActivityForResult(i, 200);

			}
		});
		appointmentTimeLabel.setText(model.getAppointmentDateString());

		// The completed badge is shown only for a status of Completed, ignoring case and
		// surrounding spaces.
		if (model.getStatusString().trim().equalsIgnoreCase("Completed")) {
			completedText.setVisibility(View.VISIBLE);
		}

		if (mIsThisCustomerMode) {
			customerLabel.setText(model.getClientName());
		} else {
			// With no attendee list, the name label keeps its layout default. One attendee gets
			// the single-client icon, and more than one gets the group icon.
			if (model.getAttendeesList() != null) {
				Drawable attendeeImg = this.getResources().getDrawable(
						R.drawable.ic_client);
				if (model.getAttendeesList().size() > 1) {
					attendeeImg = this.getResources().getDrawable(
							R.drawable.ic_attendees);
				}
				customerLabel.setCompoundDrawablesWithIntrinsicBounds(
						attendeeImg, null, null, null);
				// Names are joined with ", " and no trailing separator, so attendees A and B give
				// "A, B".
				String attendeeNames = "";
				for (int i = 0; i < model.getAttendeesList().size(); i++) {
					AttendeeModel m = (AttendeeModel) model.getAttendeesList().get(i);
					String newLine = ", ";
					if (i == model.getAttendeesList().size() - 1) {
						newLine = "";
					}
					attendeeNames = attendeeNames + m.getAttendeeName()
							+ newLine;
				}
				customerLabel.setText(attendeeNames);
			}

		}

		TextView typeLabel = (TextView) newView
				.findViewById(R.id.appointment_type);
		TextView locationLabel = (TextView) newView
				.findViewById(R.id.appointment_location);
		// The type and location lines are hidden when their text is empty.
		if (model.getTypeName().length() != 0) {
			typeLabel.setVisibility(View.VISIBLE);
			typeLabel.setText(model.getTypeName());
		} else {
			typeLabel.setVisibility(View.GONE);
		}

		if (model.getAppointmentLocation().length() != 0) {
			locationLabel.setVisibility(View.VISIBLE);
			locationLabel.setText(model.getAppointmentLocation());
		} else {
			locationLabel.setVisibility(View.GONE);
		}

		// Each row is inserted at the top, so rows appear in reverse of list order: fetched A, B,
		// C are shown C, B, A.
		mDatewiseContainer.addView(newView, 0);

	}

	/**
	 * Queries the day's appointments by the dd-MMM-yyyy string of the selected day and adds a row
	 * for each. The count label uses the singular string for one appointment, the plural for more
	 * than one, and the no_appointments string with no number for none, each followed by
	 * found_label.
	 */
	private void populateDateWiseAppointments() {

		mDbAdapter.open();
		list = mDbAdapter.fetchAppointmentsByDate(
				mFormatter.format(mSelectedCalendar.getTime()),
				mIsThisCustomerMode);
		mDbAdapter.close();

		for (AppointmentModel model : list) {
			addAppointmentToContainer(model);
		}

		String app = list.size()
				+ this.getResources().getString(R.string.date_wise_appointment);
		if (list.size() > 1) {
			app = list.size()
					+ this.getResources().getString(
							R.string.date_wise_appointments);
		} else if (list.size() == 0) {
			app = "" + this.getResources().getString(R.string.no_appointments);
		}
		mCountTextView.setText(app
				+ " "
				+ this.getResources().getString(R.string.found_label));
	}

	/**
	 * Request 200 (AddAppointment) with OK returns to the home screen and clears the activities
	 * above it. Request 400 (time picker) with OK copies its times back into the same intent and
	 * passes it on as this activity's result. Any other outcome, a cancel included, closes this
	 * screen and resets the home filter.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any exception, such as a null data intent on request 400, is logged and the activity
		// stays open.
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK && requestCode == 200) {
				Intent intent = new Intent(getApplicationContext(),
						HomeScreenActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// The home screen's static instance then receives the saved customer-toggle
				// preference, which defaults to true.
				HomeScreenActivity.sGetInstance().customerToggleMode(
						sharedPrefs.getBoolean("customerTogglePref", true));
				finish();
			} else if (resultCode == RESULT_OK && requestCode == 400) {
				Bundle bundle = data.getExtras();
				// Without extras, nothing is returned and the activity stays open.
				if (bundle != null) {
					data.putExtra("selectedDateTime",
							bundle.getLong("selectedDateTime", 0));
					data.putExtra("selectedToTime",
							bundle.getLong("selectedToTime", 0));

					data.putExtra("selectedSMSToTime",
							bundle.getLong("selectedSMSToTime", 0));

					data.putExtra("mIsThisNextAppointmentDate",
							bundle.getBoolean("mIsThisNextAppointmentDate",
									false));
					data.putExtra("selectedSMSDateTime",
							bundle.getLong("selectedSMSDateTime", 0));
					setResult(RESULT_OK, data);
					finish();
				}
			} else {
				finish();
				HomeScreenActivity.mResetPreviousFilter();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("Error in activity result--->>>", "" + ex);
		}
	}

	/**
	 * Rebuilds the to-time list from the picked time at 30 minutes per step until the day ends,
	 * then sets both to-time calendars from the first stored entry.
	 */
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		mToTimeCalendar.setTimeInMillis(mSelectedCalendar.getTimeInMillis());
		mToTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mToTimeCalendar.set(Calendar.MINUTE, minute);
		mToTimeSortedList.clear();
		mExactTimeList.clear();

		int i = 0;
		TimeModel model = null;
		while (mToTimeCalendar.get(Calendar.DAY_OF_MONTH) == mSelectedCalendar.get(Calendar.DAY_OF_MONTH)) {
			mToTimeCalendar.add(Calendar.MINUTE, 30);
			mToTimeSortedList.add(""
					+ mTimeFormatter.format(mToTimeCalendar.getTime()) + " ("
					+ mDurationArray[i] + ")");
			model = new TimeModel();
			model.hourOfDay = selectedHourOfTheDays;
			model.minute = selectedMinute;
			mExactTimeList.add(model);
			i++;
		}

		mToTimeAdapter.notifyDataSetChanged();
		// model is reused here: when the list has entries the first one is taken; otherwise model
		// keeps whatever the loop left, or null, and the to-time calendars are left alone.
		if (mExactTimeList.size() != 0) {
			model = mExactTimeList.get(0);
		}

		if (model != null) {
			mSelectedToTimeCalendar.set(Calendar.HOUR_OF_DAY, model.hourOfDay);
			mSelectedToTimeCalendar.set(Calendar.MINUTE, model.minute);

			mSelectedSMSToTimeCalendar.set(Calendar.HOUR_OF_DAY, model.hourOfDay);
			mSelectedSMSToTimeCalendar.set(Calendar.MINUTE, model.minute);
		}
	}

	/**
	 * Refetches only when a real type is chosen and Next has been tapped before. Picking the
	 * placeholder, or any type before the first Next, clears the slots and shows the prompt again.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if (position != 0 && mIsFetchingCalledBefore) {
			if (mTypeNameList.size() == 1) {
				Toast.makeText(this, "Add Appointment Type", Toast.LENGTH_SHORT).show();
			} else {
				populateOnlineTimeSlots();
			}
		} else {
			slotTimeList.clear();
			gridView.setAdapter(null);
			gridView.setVisibility(View.GONE);
			
			mNoSlotsAvailable.setVisibility(View.VISIBLE);
			mNoSlotsAvailable
					.setText("Select Appointment Type and tap on 'Next' to get slots!");
			
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	/**
	 * Hour (0 to 23) and minute of one to-time entry.
	 */
	public class TimeModel {
		public int hourOfDay;
		public int minute;
	}

	// specialDays
	private boolean isFromSpecialDays(long specialDays) {

		// Besides answering the query, this replaces slotTimeList with a new empty list. Callers
		// rely on that reset before the finalModel methods append, and must install a new grid
		// adapter afterwards.
		slotTimeList = new ArrayList<SlotTime>();
		boolean isSpecialDay = false;
		mDbAdapter.open();
		Cursor mSpecialCursor = mDbAdapter.isSpecialDay(specialDays);

		// Any returned row makes the day special; the cursor is closed either way.
		if (mSpecialCursor != null && mSpecialCursor.getCount() > 0) {
			isSpecialDay = true;
		}
		if (mSpecialCursor != null) {
			mSpecialCursor.close();
		}
		mDbAdapter.close();
		return isSpecialDay;
	}

	/**
	 * Loads the special-day rows for the key into slotTimeListForSpecialDay, each as a time with
	 * its isWorkingTime value as the type. Every row also writes isWorkingDay, so the last row's
	 * value wins over the weekday setting; with no rows, isWorkingDay is left untouched.
	 */
	private void bindSpecialDaysList(long specialDays) {

		slotTimeListForSpecialDay.clear();
		mDbAdapter.open();
		Cursor cursor = mDbAdapter.isSpecialDay(specialDays);
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				do {
					String isWorkingSavedDay = cursor.getString(cursor
							.getColumnIndex("isWorkingDay"));
					String time = cursor.getString(cursor
							.getColumnIndex("time"));
					String isWorkingTime = cursor.getString(cursor
							.getColumnIndex("isWorkingTime"));
					slottime = new SlotTime();
					slottime.setslotTime(time);
					slottime.setslotType(isWorkingTime);
					isWorkingDay = isWorkingSavedDay;
					slotTimeListForSpecialDay.add(slottime);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		mDbAdapter.close();
	}

	/**
	 * Looks up the weekday id from its English abbreviation and reads timeOneFrom and timeOneTo
	 * from the first working-time row. When there is no row, fromTime and toTime keep the values
	 * from the previous day shown.
	 */
	private void populateTimeSlotsForUpdate(String day) {

		mDbAdapter.open();
		int dayId = mDbAdapter.fetchDayId(day);
		Cursor cursor = mDbAdapter.fetchWorkingTimeSlots(dayId);
		if (cursor != null) {
			if (cursor.moveToFirst()) {

				fromTime = cursor.getString(cursor.getColumnIndex("timeOneFrom"));
				toTime = cursor.getString(cursor.getColumnIndex("timeOneTo"));
				initialTimeToPopulateToTimeSpinner = fromTime;
			}
			cursor.close();
		}
		mDbAdapter.close();

	}

	// Splits the working hours into slots of the saved appointment duration
	private void divideTimeSlots() {

		// appointmentDuration holds a position that getIntervalTime maps to minutes; an unset
		// preference gives 15.
		int position = sharedPrefs.getInt("appointmentDuration", 0);
		int interval = getIntervalTime(position);

		// The start time is always the first entry, even if the parsing below fails.
		ArrayList<String> list = new ArrayList<String>();
		list.add(fromTime);
		SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
		Date d1 = null;
		Date d2 = null;
		try {
			Calendar cal1;
			Calendar cal2;
			String slotStart = fromTime;
			// Each pass adds the interval and records it before comparing with the end, so the end
			// is included and the last slot may run past it. From 09:00 AM to 10:00 AM at 15
			// minutes this gives 09:00, 09:15, 09:30, 09:45 and 10:00; with an end of 10:10 AM,
			// 10:15 is added as well. Both times parse onto the same base date, so an end at or
			// before the start yields the start plus one step.
			do {
				d1 = df.parse(slotStart);
				cal1 = Calendar.getInstance();
				cal2 = Calendar.getInstance();
				cal1.setTime(d1);
				cal1.add(Calendar.MINUTE, interval);
				String newTime = df.format(cal1.getTime());
				list.add(newTime);
				slotStart = newTime;
				d2 = df.parse(toTime);
				cal2.setTime(d2);
			} while (cal1.getTimeInMillis() < cal2.getTimeInMillis());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The list is copied into a fresh mExludeTimeList as strings.
		mExludeTimeList.clear();
		mExludeTimeList = new ArrayList<CharSequence>();
		for (int i = 0; i < list.size(); i++) {
			if (i != list.size()) {
				mExludeTimeList.add(list.get(i).toString());
			}
		}

	}

	/**
	 * Reloads selectedExcludedTimes with the stored excludedTime strings of the weekday. A day id
	 * of 0 or less leaves it empty, and an error while reading keeps the times read so far.
	 */
	private void populateExcludedTimeForUpdate(String day) {
		selectedExcludedTimes.clear();
		selectedExcludedTimes = new ArrayList<CharSequence>();
		mDbAdapter.open();
		int dayId = mDbAdapter.fetchDayId(day);
		if (dayId > 0) {
			Cursor cursor = mDbAdapter.fetchExcludedSlotsOfWeekDay(dayId);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						do {
							String time = cursor.getString(cursor.getColumnIndex("excludedTime"));
							selectedExcludedTimes.add(time);
						} while (cursor.moveToNext());
					}
				} catch (Exception ex) {

				}
				cursor.close();
			}
		}
		mDbAdapter.close();
	}

	/**
	 * Appends one SlotTime per entry of mExludeTimeList, typed excluded when its string equals a
	 * stored excluded time and included otherwise. Matching is by exact string, so stored times
	 * only match when they are in the same hh:mm a form that divideTimeSlots produces.
	 */
	private void finalModelForBookingSlots() {
		if (selectedExcludedTimes.size() > 0) {
			for (int i = 0; i < mExludeTimeList.size(); i++) {
				slottime = new SlotTime();
				String checkTime = mExludeTimeList.get(i).toString();

				// The inner loop stops at the first match. Each miss before that writes included,
				// so a slot ends up excluded only on a match.
				for (int j = 0; j < selectedExcludedTimes.size(); j++) {

					if (selectedExcludedTimes.get(j).toString()
							.equals(checkTime)) {
						slottime.setslotType("excluded");
						slottime.setslotTime(mExludeTimeList.get(i).toString());
						break;
					} else {
						slottime.setslotTime(mExludeTimeList.get(i).toString());
						slottime.setslotType("included");
					}

				}

				slotTimeList.add(slottime);

			}
		} else {
			// With no stored exclusions, every slot is included and unselected.
			for (int i = 0; i < mExludeTimeList.size(); i++) {
				slottime = new SlotTime();
				slottime.setslotTime(mExludeTimeList.get(i).toString());
				slottime.setslotType("included");
				slottime.setSlotSelected(false);
				slotTimeList.add(slottime);
			}
		}
	}

	/**
	 * Applies the same weekday marking as finalModelForBookingSlots, then checks each slot against
	 * the special-day rows. If isWorkingDay is N the slot becomes excluded; on a working day, a
	 * row with the same time and type excluded makes it excluded.
	 */
	private void finalModelForBookingSlotsForSpecialDaysList() {
		if (selectedExcludedTimes.size() > 0) {
			for (int i = 0; i < mExludeTimeList.size(); i++) {
				slottime = new SlotTime();
				String checkTime = mExludeTimeList.get(i).toString();

				for (int j = 0; j < selectedExcludedTimes.size(); j++) {

					if (selectedExcludedTimes.get(j).toString()
							.equals(checkTime)) {
						slottime.setslotType("excluded");
						slottime.setslotTime(mExludeTimeList.get(i).toString());
						break;
					} else {
						slottime.setslotTime(mExludeTimeList.get(i).toString());
						slottime.setslotType("included");
					}

				}

				// For Special Days
				for (int j = 0; j < slotTimeListForSpecialDay.size(); j++) {

					// The non-working check runs only when special-day rows exist, because it sits
					// inside their loop.
					if (isWorkingDay.equals("N")) {
						slottime.setslotType("excluded");
						slottime.setslotTime(mExludeTimeList.get(i).toString());
					}

					// The break keeps the excluded mark once a matching excluded row is found.
					if (slotTimeListForSpecialDay.get(j).getslotTime()
							.toString().equals(checkTime)
							&& slotTimeListForSpecialDay.get(j).getslotType()
									.equals("excluded")
							&& isWorkingDay.equals("Y")) {

						slottime.setslotType("excluded");
						slottime.setslotTime(mExludeTimeList.get(i).toString());
						break;

					} else if (slotTimeListForSpecialDay.get(j).toString()
							.equals(checkTime)
							&& slotTimeListForSpecialDay.get(j).getslotType()
									.equals("included")) {
						slottime.setslotTime(mExludeTimeList.get(i).toString());
						slottime.setslotType("included");
					}
				}
				slotTimeList.add(slottime);
			}
		} else {
			for (int i = 0; i < mExludeTimeList.size(); i++) {
				slottime = new SlotTime();
				slottime.setslotTime(mExludeTimeList.get(i).toString());
				slottime.setslotType("included");
				slottime.setSlotSelected(false);
				// Special-day rows are applied only when some exist; otherwise the included mark
				// set above stands.
				if (slotTimeListForSpecialDay.size() > 0) {
					String checkTime = mExludeTimeList.get(i).toString();
					for (int j = 0; j < slotTimeListForSpecialDay.size(); j++) {

						if (isWorkingDay.equals("N")) {
							slottime.setslotType("excluded");
							slottime.setslotTime(mExludeTimeList.get(i)
									.toString());
						}

						if (slotTimeListForSpecialDay.get(j).getslotTime()
								.toString().equals(checkTime)
								&& slotTimeListForSpecialDay.get(j)
										.getslotType().equals("excluded")
								&& isWorkingDay.equals("Y")) {

							slottime.setslotType("excluded");
							slottime.setslotTime(mExludeTimeList.get(i)
									.toString());
							break;

						} else if (slotTimeListForSpecialDay.get(j).toString()
								.equals(checkTime)
								&& slotTimeListForSpecialDay.get(j)
										.getslotType().equals("included")) {
							slottime.setslotTime(mExludeTimeList.get(i)
									.toString());
							slottime.setslotType("included");
						}

					}
				}
				slotTimeList.add(slottime);
			}
		}
	}

	/**
	 * First booked pass: a slot whose time string exactly equals an appointment's time string
	 * becomes booked, whatever type it had before.
	 */
	private void bindBookedSlots() {
		for (int i = 0; i < slotTimeList.size(); i++) {
			String checkTime = slotTimeList.get(i).getslotTime().toString();
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).getAppointmentDateString().equals(checkTime)) {
					slotTimeList.get(i).setslotType("booked");
				}
			}
		}
	}

	/**
	 * Second pass: books the slot after the last slot that is earlier than each appointment's
	 * start, which relies on the slots being in ascending order. With slots 09:00, 09:15 and 09:30
	 * and an appointment at 09:20, index 1 is the last earlier slot, so 09:30 is booked. An
	 * appointment at or before the first slot marks nothing.
	 */
	private void bindBookedSlotsForIntermediateTimes() {
		SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a",
				Locale.getDefault());
		SimpleDateFormat slotFormatter = new SimpleDateFormat("hh:mm a",
				Locale.ENGLISH);
		for (int i = 0; i < list.size(); i++) {
			long bookedTimesInLong = 0;
			try {
				// DateFormat.parse reads only the leading time, so a range such as "09:00 AM to
				// 10:00 AM" is taken by its start.
				Date bookedTimes = timeFormatter.parse(list.get(i)
						.getAppointmentDateString());
				bookedTimesInLong = bookedTimes.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			boolean maxLcationFlage = false;
			int maxLcation = 0;
			for (int j = 0; j < slotTimeList.size(); j++) {
				long slotTimesInLong = 0;
				try {
					Date slotTimes = slotFormatter.parse(slotTimeList.get(j)
							.getslotTime().toString());
					slotTimesInLong = slotTimes.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (bookedTimesInLong > slotTimesInLong) {
					maxLcation = j;
					maxLcationFlage = true;
				}
			}

			// The flag stays false when no slot is earlier, and the index check skips the case
			// where the last slot is the last earlier one.
			if (maxLcationFlage) {
				if ((maxLcation + 1) < slotTimeList.size()) {
					slotTimeList.get(maxLcation + 1).setslotType("booked");
				}
			}

		}

	}

	/**
	 * Third pass: for appointments whose string contains "to", splits it into a start and an end
	 * and books every slot from start to end inclusive. With 09:10 AM to 09:50 AM and 15-minute
	 * slots from 09:00, the slots 09:15, 09:30 and 09:45 are booked. Strings without "to" leave
	 * both bounds at 0.
	 */
	private void bindBookedSlotsForFromAndToTimeWithExactMatchWithSlots() {

		SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a",
				Locale.getDefault());
		SimpleDateFormat slotFormatter = new SimpleDateFormat("hh:mm a",
				Locale.ENGLISH);
		for (int i = 0; i < list.size(); i++) {

			long toTimeInLong = 0;
			long fromTimeInLong = 0;
			if (list.get(i).getAppointmentDateString().contains("to")) {
				String fromAndToTime = list.get(i).getAppointmentDateString()
						.toString();
				// split takes a regular expression; "to" holds no special characters, so this
				// splits at each literal "to".
				String[] fromAndToTimeArray = fromAndToTime.split("to");
				String fromTime = fromAndToTimeArray[0];
				String toTime = fromAndToTimeArray[1];

				try {
					Date fromTimeDate = timeFormatter.parse(fromTime);
					fromTimeInLong = fromTimeDate.getTime();
					Date toTimeDate = timeFormatter.parse(toTime);
					toTimeInLong = toTimeDate.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			for (int j = 0; j < slotTimeList.size(); j++) {
				long slotTimesInLong = 0;
				try {
					Date slotTimes = slotFormatter.parse(slotTimeList.get(j)
							.getslotTime().toString());
					slotTimesInLong = slotTimes.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (fromTimeInLong <= slotTimesInLong
						&& toTimeInLong >= slotTimesInLong) {
					slotTimeList.get(j).setslotType("booked");
				}
			}

		}
	}

	/**
	 * Fourth pass: each slot strictly inside an appointment's range, equal to neither bound, books
	 * the slot that follows it, which also covers the slot just after the range. In the 09:10 to
	 * 09:50 example, the inner slots 09:15, 09:30 and 09:45 book 09:30, 09:45 and 10:00.
	 */
	private void bindBookedSlotsForFromAndToTimeWithIntermediateWithSlots() {

		SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a",
				Locale.getDefault());
		SimpleDateFormat slotFormatter = new SimpleDateFormat("hh:mm a",
				Locale.ENGLISH);
		for (int i = 0; i < list.size(); i++) {

			long toTimeInLong = 0;
			long fromTimeInLong = 0;
			if (list.get(i).getAppointmentDateString().contains("to")) {
				String fromAndToTime = list.get(i).getAppointmentDateString()
						.toString();
				String[] fromAndToTimeArray = fromAndToTime.split("to");
				String fromTime = fromAndToTimeArray[0];
				String toTime = fromAndToTimeArray[1];

				try {
					Date fromTimeDate = timeFormatter.parse(fromTime);
					fromTimeInLong = fromTimeDate.getTime();
					Date toTimeDate = timeFormatter.parse(toTime);
					toTimeInLong = toTimeDate.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			for (int j = 0; j < slotTimeList.size(); j++) {
				long slotTimesInLong = 0;
				try {
					Date slotTimes = slotFormatter.parse(slotTimeList.get(j)
							.getslotTime().toString());
					slotTimesInLong = slotTimes.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (fromTimeInLong <= slotTimesInLong
						&& toTimeInLong >= slotTimesInLong) {
					if (fromTimeInLong != slotTimesInLong
							&& toTimeInLong != slotTimesInLong) {
						if ((j + 1) < slotTimeList.size()) {
							slotTimeList.get(j + 1).setslotType("booked");
						}
					}
				}
			}

		}
	}

	/**
	 * Maps a duration position to minutes as (position + 1) × 15 for positions 0 to 11, so 3 gives
	 * 60; any other position gives 15.
	 */
	private int getIntervalTime(int position) {
		int interval = 15;

		switch (position) {
		case 0:
			interval = 15;
			break;
		case 1:
			interval = 30;
			break;
		case 2:
			interval = 45;
			break;
		case 3:
			interval = 60;
			break;
		case 4:
			interval = 75;
			break;
		case 5:
			interval = 90;
			break;
		case 6:
			interval = 105;
			break;
		case 7:
			interval = 120;
			break;
		case 8:
			interval = 135;
			break;
		case 9:
			interval = 150;
			break;
		case 10:
			interval = 165;
			break;
		case 11:
			interval = 180;
			break;
		}

		return interval;
	}

	/**
	 * Returning false leaves the touch unconsumed, so the grid still scrolls and reports item
	 * clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}

	/**
	 * Highlights the tapped slot, takes its time as the start and rebuilds the to-time list from
	 * it. It then continues with selectTime, or asks for confirmation first when the slot is
	 * excluded or booked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Only one slot is selected at a time, so every earlier selection is cleared first.
		for (int i = 0; i < slotTimeList.size(); i++) {
			if (slotTimeList.get(i).getslotSelected()) {
				slotTimeList.get(i).setSlotSelected(false);
			}
		}

		slotTimeList.get(position).setSlotSelected(true);
		grisViewCustomeAdapter.notifyDataSetChanged();

		String SelectedTime = slotTimeList.get(position).getslotTime()
				.toString();
		SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
		Date selected;

		// Date.getHours and getMinutes read the parsed time in the default zone; if parsing fails,
		// the previous start time stays.
		try {
			selected = timeFormatter.parse(SelectedTime);
			selectedHourOfTheDays = selected.getHours();
			selectedMinute = selected.getMinutes();

		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		mToTimeCalendar.setTimeInMillis(mSelectedCalendar.getTimeInMillis());

		mToTimeCalendar.set(Calendar.HOUR_OF_DAY, selectedHourOfTheDays);
		mToTimeCalendar.set(Calendar.MINUTE, selectedMinute);
		mToTimeSortedList.clear();
		mExactTimeList.clear();

		int i = 0;
		TimeModel model = null;
		// Uses the same 30-minute stepping as onCreate; the first entry, 30 minutes after the
		// slot, becomes the to-time, so slot 09:00 AM gives 09:30 AM.
		while (mToTimeCalendar.get(Calendar.DAY_OF_MONTH) == mSelectedCalendar
				.get(Calendar.DAY_OF_MONTH)) {
			mToTimeCalendar.add(Calendar.MINUTE, 30);
			mToTimeSortedList.add(""
					+ mTimeFormatter.format(mToTimeCalendar.getTime()) + " ("
					+ mDurationArray[i] + ")");
			model = new TimeModel();
			model.hourOfDay = mToTimeCalendar.get(Calendar.HOUR_OF_DAY);
			model.minute = mToTimeCalendar.get(Calendar.MINUTE);
			mExactTimeList.add(model);
			i++;
		}

		mToTimeAdapter.notifyDataSetChanged();

		if (mExactTimeList.size() != 0) {
			model = mExactTimeList.get(0);
		}

		if (model != null) {
			mSelectedToTimeCalendar.set(Calendar.HOUR_OF_DAY, model.hourOfDay);
			mSelectedToTimeCalendar.set(Calendar.MINUTE, model.minute);

			mSelectedSMSToTimeCalendar.set(Calendar.HOUR_OF_DAY, model.hourOfDay);
			mSelectedSMSToTimeCalendar.set(Calendar.MINUTE, model.minute);
		}

		String categorySlotSelected = slotTimeList.get(position).getslotType()
				.toString();
		// For excluded or booked slots, only the dialog's OK calls selectTime; Cancel leaves the
		// slot highlighted without choosing it.
		if (categorySlotSelected.equalsIgnoreCase("excluded")) {

			UnavailableSlotDialog dialog = new UnavailableSlotDialog();

			Bundle unvailableBundle = new Bundle();
			unvailableBundle.putBoolean("isFromBooked", false);
			dialog.setArguments(unvailableBundle);
			dialog.show(getFragmentManager(), "unavailable_slots");

		} else if (categorySlotSelected.equalsIgnoreCase("booked")) {

			UnavailableSlotDialog dialog = new UnavailableSlotDialog();

			Bundle unvailableBundle = new Bundle();
			unvailableBundle.putBoolean("isFromBooked", true);
			dialog.setArguments(unvailableBundle);
			dialog.show(getFragmentManager(), "unavailable_slots");

		} else {
			selectTime();
		}

	}

	/**
	 * Asks for confirmation on an unavailable slot. The isFromBooked argument picks the booked or
	 * non-working wording, and OK forwards to the host activity's selectTime. Being static, the
	 * class holds no reference to the activity and reaches it through getActivity.
	 */
	public static class UnavailableSlotDialog extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Unavailable Slots");
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View rootView = inflater.inflate(R.layout.warning_layout, null);
			TextView warningText = (TextView) rootView
					.findViewById(R.id.non_working_id);
			if (getArguments().getBoolean("isFromBooked")) {
			warningText.setText("You have selected a already booked Slot. Do you want to still continue?");
			} else {
				warningText.setText("You have selected a Non-Working Slot. Do you want to still continue?");
			}
			builder.setView(rootView);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							((CalendarAppointmentActivity) getActivity()).selectTime();
							UnavailableSlotDialog.this.dismiss();
						}
					});

			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							UnavailableSlotDialog.this.dismiss();
						}
					});

			return builder.create();
		}
	}

	/**
	 * Sets isWorkingDay from the stored flag for the selected day's Calendar.DAY_OF_WEEK, which
	 * runs from 1 for Sunday to 7 for Saturday.
	 */
	private void setWorkingOrNonWorking() {

		mDbAdapter.open();
		boolean isWorking = mDbAdapter.fetchIsWorkingOrNot(mSelectedCalendar
				.get(Calendar.DAY_OF_WEEK));
		if (isWorking) {
			isWorkingDay = "Y";
		} else {
			isWorkingDay = "N";
		}
		mDbAdapter.close();

	}

	/**
	 * Applies the chosen hour and minute to both day calendars and hands the start time on. typeId
	 * is read from the spinner only in online mode and is 0 locally; end times are sent as 0. From
	 * the add screen, the launching intent with its own extras is returned as the result;
	 * otherwise AddAppointment opens with request 200.
	 */
	private void selectTime() {

		mSelectedCalendar.set(Calendar.HOUR_OF_DAY, selectedHourOfTheDays);
		mSelectedCalendar.set(Calendar.MINUTE, selectedMinute);

		mSelectedSMSCalendar.set(Calendar.HOUR_OF_DAY, selectedHourOfTheDays);
		mSelectedSMSCalendar.set(Calendar.MINUTE, selectedMinute);

		long endTime = 0;
		long endSMSTime = 0;
		int typeId = 0;
		
		if (!sharedPrefs.getString("BusinessId", "0").equals("0")) {
			typeId = mTypeIdsList.get(mAppointmentTypeSpinner.getSelectedItemPosition());
		}

		if (mIsFromAddAppointmentScreen) {

			Intent intentData = getIntent();
			intentData.putExtra("typeId", typeId);
			intentData.putExtra("selectedDateTime", mSelectedCalendar.getTimeInMillis());
			intentData.putExtra("selectedSMSDateTime", mSelectedSMSCalendar.getTimeInMillis());
			intentData.putExtra("mIsThisNextAppointmentDate", mIsThisNextAppointmentDate);
			intentData.putExtra("selectedToTime", endTime);
			intentData.putExtra("selectedSMSToTime", endSMSTime);
			intentData.putExtra("mRepeateButtonTag", repeateButton);
			setResult(RESULT_OK, intentData);
			finish();
		} else {
			Intent idata = new Intent(this, AddAppointment.class);
			idata.putExtra("typeId", typeId);
			idata.putExtra("isFromCalendarView", true);
			idata.putExtra("selectedDateTime", mSelectedCalendar.getTimeInMillis());
			idata.putExtra("selectedSMSDateTime", mSelectedSMSCalendar.getTimeInMillis());
			idata.putExtra("selectedToTime", endTime);
			idata.putExtra("selectedSMSToTime", endSMSTime);
			startActivityForResult(idata, 200);
		}

	}

	/**
	 * Starts a new fetch on each call; the task's constructor clears slotTimeList on the calling
	 * thread before the fetch runs.
	 */
	private void populateOnlineTimeSlots() {

		getOnlineSlotsInBackground online = new getOnlineSlotsInBackground(this);
		online.execute();

	}

	/**
	 * Fetches one day's slots for the chosen type. doInBackground checks connectivity and the
	 * service, then replaces slotTimeList with the web result. onPostExecute shows the grid, a
	 * no-slots message, or a service or connection error.
	 */
	public class getOnlineSlotsInBackground extends AsyncTask<Void, Void, Void> {

		Context context;
		ProgressDialog progress;
		boolean isInternetOn = false;
		boolean isServiceActive = false;

		public getOnlineSlotsInBackground(Context cntx) {
			this.context = cntx;
			// Clearing here empties the list that the current grid adapter shows.
			slotTimeList.clear();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown on the UI thread before the background work and is
			// dismissed first thing in onPostExecute.
			progress = ProgressDialog.show(context, "Fetching Slots",
					"Please wait..");
		}

		@Override
		protected Void doInBackground(Void... param) {
			isInternetOn = Utility.isOnline();
			if (isInternetOn) {
				// The service is probed before the slot request. If the probe fails, slotTimeList
				// stays empty and the service is reported as not responding.
				isServiceActive = Utility
						.isServiceActive("http://api.appointments.example/SlotService/");

				if (isServiceActive) {
					// The type name, not its id, is sent together with the business id and the
					// dd-MMM-yyyy date.
					String appointmentType = mTypeNameList.get(mAppointmentTypeSpinner.getSelectedItemPosition());
					slotTimeList = new WebCommunication().getSlotsForDay(sharedPrefs.getString("BusinessId", "0"), 
							mFormatter.format(mSelectedCalendar.getTime()),appointmentType);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.dismiss();

			if (isInternetOn) {

				if (isServiceActive) {

					// A non-empty result gets a new adapter because slotTimeList is now the list
					// object returned by the web call.
					if (slotTimeList.size() > 0) {
						grisViewCustomeAdapter = new GridViewCustomAdapter(
								CalendarAppointmentActivity.this, slotTimeList);
						gridView.setAdapter(grisViewCustomeAdapter);

						if (slotTimeList.size() == 0) {
							hintText.setVisibility(View.GONE);
						} else {
							hintText.setVisibility(View.VISIBLE);
						}

						if (list.size() == 0) {
							mCountTextView.setVisibility(View.GONE);
						} else {
							mCountTextView.setVisibility(View.VISIBLE);
						}

						mNoSlotsAvailable.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
						
					} else { 
						
						// The empty list is still bound, so the grid holds nothing, and the
						// no-slots message is shown instead.
						grisViewCustomeAdapter = new GridViewCustomAdapter(CalendarAppointmentActivity.this, slotTimeList);
						gridView.setAdapter(grisViewCustomeAdapter);

						if (slotTimeList.size() == 0) {
							hintText.setVisibility(View.GONE);
						} else {
							hintText.setVisibility(View.VISIBLE);
						}

						if (list.size() == 0) {
							mCountTextView.setVisibility(View.GONE);
						} else {
							mCountTextView.setVisibility(View.VISIBLE);
						}
						
						gridView.setVisibility(View.GONE);
						mNoSlotsAvailable.setVisibility(View.VISIBLE);
						mNoSlotsAvailable.setText("No Slots Available!");
					}
				} else {
					
					gridView.setAdapter(null);
					gridView.setVisibility(View.GONE);
					mNoSlotsAvailable.setVisibility(View.VISIBLE);
					mNoSlotsAvailable.setText("Service is not responding, try again!");
				}
			} else {
				
				gridView.setAdapter(null);
				gridView.setVisibility(View.GONE);
				mNoSlotsAvailable.setVisibility(View.VISIBLE);
				mNoSlotsAvailable.setText("Please check your internet connection and try again!");
			}

		}
	}
}
