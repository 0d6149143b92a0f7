/*
 * Edits the weekly working schedule: for each weekday it sets whether the day is worked, its start
 * and end times, and its break slots, plus an appointment duration and a per-slot count.
 * populateWeekDays loads the days from the database into weekDaysList, the grid adapter draws that
 * same list, and mCurrentSelectedPosition says which day the form controls are editing. Each edit
 * changes the in-memory WeekDays objects only. Nothing is written until the calendar button saves
 * the spinner positions to preferences and the days and break times to the database, then opens
 * CalendarSettings. mExludeTimeList holds the candidate break slots, built by stepping from the
 * start time to the end time by the chosen duration, and it is rebuilt whenever the hours or the
 * duration change.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WeekDays;
import zalnono.android.appointmentmanager.adapters.WrappedGridView;

public class NewDaysTimeConfiguration extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Filled in database order by populateWeekDays; this same list object is handed to the grid
	 * adapter, so changes made here show after notifyDataSetChanged.
	 */
	private ArrayList<WeekDays> weekDaysList;

	private Button selectExcludedTimeButton;
	/**
	 * Working list behind the break-time dialog; the excluded_times click points it at the current
	 * day's list before the dialog opens.
	 */
	protected ArrayList<CharSequence> selectedExcludedTimes;

	private Button fromButton;
	private Button toButton;

	private CheckBox breakTimeCheckbox;

	private CheckBox mDayStatusCheckBox;

	private WorkingDaysGridAdapter mWorkingDaysGridAdapter;

	private WrappedGridView workingdaysGridView;
	private Spinner appointmentDurationSpinner;
	private Spinner appointmentsPerSlotSpinner;
	private Button calendarButton;
	private AppointmentDatabaseAdapter mDatabaseAdapter;
	/**
	 * Index into weekDaysList of the day the form edits; it starts at 0 because populateWeekDays
	 * marks the first row as selected.
	 */
	private int mCurrentSelectedPosition = 0;
	/**
	 * Stays false until the first onItemSelected call, so the selection made during setup does not
	 * wipe the loaded break times.
	 */
	private boolean flage = false;
	private SharedPreferences mPreference;
	private LinearLayout mDynoLayout;
	/**
	 * Only a loop temporary for populateWeekDays.
	 */
	private WeekDays weekday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_configurable_days_time_settings);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mDynoLayout = (LinearLayout) findViewById(R.id.dyno_layout);
		setTitle("Working Days/Time");

		selectedExcludedTimes = new ArrayList<CharSequence>();

		mPreference = PreferenceManager.getDefaultSharedPreferences(this);

		mDatabaseAdapter = new AppointmentDatabaseAdapter(this);

		appointmentDurationSpinner = (Spinner) findViewById(R.id.appointment_duration_spinner);

		appointmentsPerSlotSpinner = (Spinner) findViewById(R.id.appointments_per_slots);

		// The per-slot count row is hidden by default and shown only when a "BusinessId"
		// preference other than the default "0" is stored.
		if (!mPreference.getString("BusinessId", "0").equals("0")) {
			((TextView) findViewById(R.id.label1)).setVisibility(View.VISIBLE);
			appointmentsPerSlotSpinner.setVisibility(View.VISIBLE);
		}

		appointmentDurationSpinner.setOnItemSelectedListener(this);

		weekDaysList = new ArrayList<WeekDays>();

		workingdaysGridView = (WrappedGridView) findViewById(R.id.working_days);

		selectExcludedTimeButton = (Button) findViewById(R.id.excluded_times);
		calendarButton = (Button) findViewById(R.id.calendar_button);

		fromButton = (Button) findViewById(R.id.fromTime);
		toButton = (Button) findViewById(R.id.toTime);
		breakTimeCheckbox = (CheckBox) findViewById(R.id.break_time_checkbox);
		mDayStatusCheckBox = (CheckBox) findViewById(R.id.checkbox_day_status);

		breakTimeCheckbox.setOnClickListener(this);
		mDayStatusCheckBox.setOnClickListener(this);
		fromButton.setOnClickListener(this);
		toButton.setOnClickListener(this);
		selectExcludedTimeButton.setOnClickListener(this);
		calendarButton.setOnClickListener(this);

		workingdaysGridView.setOnItemClickListener(this);

		// Both spinners use the duration labels, and both save and restore a list position rather
		// than a minute value.
		ArrayAdapter<String> appointmentDuationAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, mEvenArray);
		appointmentDuationAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

		ArrayAdapter<String> appointmentsPerSlotAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, mEvenArray);
		appointmentsPerSlotAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_multiple_choice);

		appointmentDurationSpinner.setAdapter(appointmentDuationAdapter);
		appointmentsPerSlotSpinner.setAdapter(appointmentsPerSlotAdapter);

		// Restores positions saved by saveAppointmentDuration; with nothing saved, both fall back
		// to position 0 ("15 Min").
		appointmentDurationSpinner.setSelection(mPreference.getInt(
				"appointmentDuration", 0));
		appointmentsPerSlotSpinner.setSelection(mPreference.getInt(
				"appointmentPerSlot",0));

		// Runs last because it writes into the buttons, checkboxes and layout found above.
		populateWeekDays();

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean flage;
		switch (item.getItemId()) {
	        // The Up button closes the screen without saving any edits.
	        case android.R.id.home:
	            this.finish();
	            flage =  true;
	            break;

	        default:
	        	flage = super.onOptionsItemSelected(item);
	    }

	    return flage;
	}

	private void showSelectExcludedTimeDialog() {

		// Gives each candidate slot a checked flag telling whether it is already in
		// selectedExcludedTimes, so the dialog opens with the current breaks ticked.
		final boolean particularTimes[] = new boolean[mExludeTimeList.size()];

		final int size = mExludeTimeList.size();

		for (int j = 0; j < size; j++) {
			particularTimes[j] = selectedExcludedTimes.contains(mExludeTimeList
					.get(j));
		}

		// Each tick adds that slot's label to selectedExcludedTimes and each untick removes it, as
		// the user taps.
		final DialogInterface.OnMultiChoiceClickListener coloursDialogListener = new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which,
					boolean isChecked) {
				if (isChecked) {
					selectedExcludedTimes.add(mExludeTimeList.get(which));
				} else {
					selectedExcludedTimes.remove(mExludeTimeList.get(which));
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface paramDialogInterface,
					int paramInt) {
				// On OK, stores the edited list back into the current day and refreshes the button
				// label; closing without OK skips this step.
				WeekDays weekDay = weekDaysList.get(mCurrentSelectedPosition);
				weekDay.setExcludedTimes(selectedExcludedTimes);
				weekDaysList.set(mCurrentSelectedPosition, weekDay);

				onChangeSelectedTimes(selectedExcludedTimes);
			}
		});

		builder.setTitle("Select Time");

		builder.setMultiChoiceItems(
				mExludeTimeList.toArray(new CharSequence[mExludeTimeList
						.size()]), particularTimes, coloursDialogListener);
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * Helper method to set the text for selectExcludedTimesButton.
	 */
	private void onChangeSelectedTimes(ArrayList<CharSequence> selectedDays) {

		// Joins the slots with newlines and adds no trailing newline, e.g. [12:00 PM, 12:30 PM]
		// becomes "12:00 PM\n12:30 PM"; an empty list shows the placeholder text.
		final StringBuilder stringBuilder = new StringBuilder();

		int newLineCount = 0;
		for (CharSequence day : selectedDays) {
			newLineCount++;

			if (newLineCount == selectedDays.size())
				stringBuilder.append(day);
			else
				stringBuilder.append(day + "\n");
		}

		if (selectedDays.size() > 0)
			selectExcludedTimeButton.setText(stringBuilder.toString());
		else
			selectExcludedTimeButton.setText("Tap to select break time");

	}

	private void populateWeekDays() {

		// Clears the list first so a reload leaves no duplicate days.
		weekDaysList.clear();

		// The adapter stays open across the whole loop because populateExcludedTimes runs one more
		// query per day on it.
		mDatabaseAdapter.open();
		Cursor weekDaysCursor = mDatabaseAdapter.fetchWeekDays();
		if (weekDaysCursor != null && weekDaysCursor.moveToFirst()) {
			do {
				int dayId = weekDaysCursor.getInt(weekDaysCursor
						.getColumnIndex("_id"));
				String dayName = weekDaysCursor
						.getString(weekDaysCursor
								.getColumnIndex("weekDay"));
				String isWorking = weekDaysCursor.getString(weekDaysCursor
						.getColumnIndex("isWorking"));
				String startTime = weekDaysCursor
						.getString(weekDaysCursor
								.getColumnIndex("timeOneFrom"));
				String endTime = weekDaysCursor
						.getString(weekDaysCursor
								.getColumnIndex("timeOneTo"));

				weekday = new WeekDays();
				weekday.setDayId(dayId);
				weekday.setDayName(dayName);
				weekday.setDayType(isWorking);
				weekday.setStartTime(startTime);
				weekday.setEndTime(endTime);

				// Each day gets its own saved break times, read by day id.
				ArrayList<CharSequence> excludedList = populateExcludedTimes(dayId);
				weekday.setExcludedTimes(excludedList);

				// The first row becomes the selected day (state 1) and drives the form, which
				// matches mCurrentSelectedPosition starting at 0; each other row gets state 0.
				if (weekDaysCursor.isFirst()) {
					weekday.setState(1);
					// "N" marks a non-working day: the form is hidden and the day-off box is
					// ticked.
					if (isWorking.equals("N")) {
						mDynoLayout.setVisibility(View.INVISIBLE);
						mDayStatusCheckBox.setChecked(true);
					} else {
						mDayStatusCheckBox.setChecked(false);
						fromButton.setText(startTime);
						toButton.setText(endTime);
						// Has to run after the from/to buttons get this day's times, since it
						// reads the slot range from their text.
						generateExcludingList();
						if (excludedList.size() > 0) {
							breakTimeCheckbox.setChecked(true);
							selectExcludedTimeButton.setVisibility(View.VISIBLE);
							onChangeSelectedTimes(excludedList);
						} else {
							selectExcludedTimeButton
									.setText("Tap to select break time");
							selectExcludedTimeButton.setVisibility(View.GONE);
						}
					}

				} else {
					weekday.setState(0);
				}

				weekDaysList.add(weekday);

			} while (weekDaysCursor.moveToNext());
		}
		if (weekDaysCursor != null)
			weekDaysCursor.close();
		mDatabaseAdapter.close();

		// The adapter is built after the loop so the grid draws the full list.
		mWorkingDaysGridAdapter = new WorkingDaysGridAdapter(this, weekDaysList);
		workingdaysGridView.setAdapter(mWorkingDaysGridAdapter);
		workingdaysGridView.setExpanded(true);

	}

	@Override
	public void onItemClick(AdapterView<?> parant, View view, int position,
			long paramLong) {

		// Moves the selection: only the tapped day keeps state 1, and notifyDataSetChanged redraws
		// every background.
		mCurrentSelectedPosition = position;
		WeekDays day;
		for (int i = 0; i < weekDaysList.size(); i++) {

			day = weekDaysList.get(i);
			if (i == position) {
				day.setState(1);
			} else
				day.setState(0);

			weekDaysList.set(i, day);
		}

		mWorkingDaysGridAdapter.notifyDataSetChanged();

		// The form is hidden first; on a working day it then fades back in over 1500 ms with this
		// day's values.
		mDynoLayout.setVisibility(View.INVISIBLE);
		day = weekDaysList.get(position);
		if (day.getDayType().equals("Y")) {
			mDayStatusCheckBox.setChecked(false);
			Animation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			fadeIn.setDuration(1500);
			mDynoLayout.setAnimation(fadeIn);
			mDynoLayout.setVisibility(View.VISIBLE);
			fromButton.setText(day.getStartTime());
			toButton.setText(day.getEndTime());

			// Rebuilds the candidate slots from this day's hours before its break times are shown.
			generateExcludingList();

			ArrayList<CharSequence> excludedList = day.getExcludedTimes();

			if (excludedList.size() > 0) {
				breakTimeCheckbox.setChecked(true);
				selectExcludedTimeButton.setVisibility(View.VISIBLE);
				onChangeSelectedTimes(excludedList);

			} else {
				breakTimeCheckbox.setChecked(false);
				selectExcludedTimeButton.setText("Tap to select break time");
				selectExcludedTimeButton.setVisibility(View.GONE);
			}
		} else {
			// Opening a non-working day empties its break list, so nothing is kept for a day that
			// is off.
			mDayStatusCheckBox.setChecked(true);
			ArrayList<CharSequence> excludedList = day.getExcludedTimes();
			excludedList.clear();
			day.setExcludedTimes(excludedList);
			weekDaysList.set(position, day);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fromTime: {
			alertTimePicker(fromButton);
			break;
		}
		case R.id.toTime: {
			alertTimePicker(toButton);
			break;
		}
		// Unticking the break box clears the current day's saved breaks right away, not only the
		// button text.
		case R.id.break_time_checkbox: {
			if (breakTimeCheckbox.isChecked()) {
				selectExcludedTimeButton.setVisibility(View.VISIBLE);
			} else {
				WeekDays weekDay = weekDaysList.get(mCurrentSelectedPosition);
				ArrayList<CharSequence> breakTimes = weekDay.getExcludedTimes();
				breakTimes.clear();
				weekDay.setExcludedTimes(breakTimes);
				weekDaysList.set(mCurrentSelectedPosition, weekDay);
				selectExcludedTimeButton.setText("Tap to select break time");
				selectExcludedTimeButton.setVisibility(View.GONE);
			}
			break;
		}
		case R.id.excluded_times: {
			// Points the dialog's working list at the current day's breaks so the right slots are
			// pre-ticked.
			selectedExcludedTimes = weekDaysList.get(mCurrentSelectedPosition)
					.getExcludedTimes();

			showSelectExcludedTimeDialog();
			break;
		}
		case R.id.calendar_button: {
			// Saving runs in a fixed order: clear all special days, store the spinner positions,
			// then write every day's status and break times in one open/close of the adapter.
			flushAllSpecialData();
			saveAppointmentDuration();
			mDatabaseAdapter.open();
			mDatabaseAdapter.updateWorkingNonWorkingDays(weekDaysList);
			mDatabaseAdapter.saveOrUpdateExcludedTimes(weekDaysList);
			mDatabaseAdapter.close();
			finish();

			// A static flag set just before CalendarSettings starts; it is read outside this
			// screen.
			Utility.sIsReloadingAppointment = true;

			Intent intent = new Intent(this, CalendarSettings.class);
			startActivity(intent);

			break;
		}
		case R.id.checkbox_day_status: {
			WeekDays weekDay = weekDaysList.get(mCurrentSelectedPosition);
			// Ticked means a day off: the day type becomes "N", its breaks are replaced by an
			// empty list and the form is hidden.
			if (mDayStatusCheckBox.isChecked()) {
				weekDay.setDayType("N");
				mDynoLayout.setVisibility(View.INVISIBLE);
				weekDay.setExcludedTimes(new ArrayList<CharSequence>());
				selectExcludedTimeButton.setText("Tap to select break time");
			} else {
				// Unticking makes it a working day again, restores its stored hours and rebuilds
				// the slots; the break controls are reset only when no breaks are stored.
				weekDay.setDayType("Y");
				mDynoLayout.setVisibility(View.VISIBLE);
				fromButton.setText(weekDay.getStartTime());
				toButton.setText(weekDay.getEndTime());
				generateExcludingList();
				if (weekDay.getExcludedTimes().size() < 1) {
					breakTimeCheckbox.setChecked(false);
					selectExcludedTimeButton.setText("Tap to select break time");
					selectExcludedTimeButton.setVisibility(View.GONE);
				}
			}
			weekDaysList.set(mCurrentSelectedPosition, weekDay);
			break;
		}
		}
	}

	private void saveAppointmentDuration() {

		SharedPreferences.Editor edit = mPreference.edit();

		// Stores list positions, not minutes, so the label order in mEvenArray must match
		// getIntervalTime.
		edit.putInt("appointmentDuration",
				appointmentDurationSpinner.getSelectedItemPosition());
		edit.putInt("appointmentPerSlot",
				appointmentsPerSlotSpinner.getSelectedItemPosition());

		edit.commit();

	}

	@SuppressLint("InflateParams")
	public void alertTimePicker(final Button button) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_picker_for_working_slots,
				null, false);

		final TimePicker myTimePicker = (TimePicker) view
				.findViewById(R.id.myTimePicker);

		// Presets the picker from the button's "hh:mm a" text; if that text cannot be parsed, the
		// picker keeps its own default time.
		String butttonString = button.getText().toString();
		final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a",
				Locale.ENGLISH);
		Date date;
		try {
			date = sdf.parse(butttonString);
			myTimePicker.setCurrentHour(date.getHours());
			myTimePicker.setCurrentMinute(date.getMinutes());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		new AlertDialog.Builder(this)
				.setView(view)
				.setTitle("Set Time")
				.setPositiveButton("Set",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// The picker gives a 24-hour hour, so the values are parsed with
								// "HH:mm" and printed as "hh:mm a", e.g. 14 and 30 become "14:30"
								// and then "02:30 PM".
								final String currentHourText = myTimePicker
										.getCurrentHour().toString();
								final String currentMinuteText = myTimePicker
										.getCurrentMinute().toString();
								// Today's date with the picked hour and minute, used only to
								// compare against the other button in validateTime.
								Calendar validateCal = Calendar
										.getInstance();
								validateCal.set(Calendar.HOUR_OF_DAY,
										Integer.parseInt(currentHourText));
								validateCal.set(Calendar.MINUTE,
										Integer.parseInt(currentMinuteText));
								Calendar timeCal = Calendar.getInstance();
								timeCal.setTimeInMillis(myTimePicker
										.getCurrentHour());
								timeCal.setTimeInMillis(myTimePicker
										.getCurrentMinute());
								String inputTime = currentHourText + ":"
										+ currentMinuteText;
								SimpleDateFormat inputFormat = new SimpleDateFormat(
										"HH:mm", Locale.ENGLISH);
								SimpleDateFormat outPutFormat = new SimpleDateFormat(
										"hh:mm a", Locale.ENGLISH);
								try {
									// The label and the day change only when validateTime accepts
									// the time; otherwise a toast is shown and the old time stays.
									if (validateTime(button, validateCal)) {
										updateLabel(
												outPutFormat.format(inputFormat
														.parse(inputTime)),
												button);
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
								dialog.cancel();
							}
						}).show();

	}

	private boolean validateTime(final Button button, Calendar cal) {

		boolean valid = false;
		final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a",
				Locale.ENGLISH);
		String toButttonString;
		String fromButttonString;
		Date date;
		// Both calendars use today's date with seconds and milliseconds zeroed, so only hour and
		// minute decide the result; e.g. a start of 09:00 with an end of 05:00 PM compares 09:00
		// with 17:00 and passes.
		Calendar calToCompare = Calendar.getInstance();
		calToCompare.set(Calendar.SECOND, 0);
		calToCompare.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (button.getId() == R.id.fromTime) {
			toButttonString = toButton.getText().toString();

			try {
				date = sdf.parse(toButttonString);
				calToCompare.set(Calendar.HOUR_OF_DAY, date.getHours());
				calToCompare.set(Calendar.MINUTE, date.getMinutes());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// The check is strict, so a start equal to the end fails.
			if (cal.getTimeInMillis() < calToCompare.getTimeInMillis()) {
				valid = true;
			} else {
				Toast.makeText(this, "from time should be less than to time",
						Toast.LENGTH_SHORT).show();
			}
		} else if (button.getId() == R.id.toTime) {
			fromButttonString = fromButton.getText().toString();

			try {
				date = sdf.parse(fromButttonString);
				calToCompare.set(Calendar.HOUR_OF_DAY, date.getHours());
				calToCompare.set(Calendar.MINUTE, date.getMinutes());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// The end has to be strictly later than the start; an equal time fails here too.
			if (cal.getTimeInMillis() > calToCompare.getTimeInMillis()) {
				valid = true;
			} else {
				Toast.makeText(this,
						"to time should be greater than from time",
						Toast.LENGTH_SHORT).show();
			}
		}
		return valid;
	}

	private void updateLabel(String time, final Button button) {
		// The new text is set before divideTimeSlots runs, because the slot list is built from the
		// button labels.
		button.setText(time);
		divideTimeSlots();
		selectExcludedTimeButton.setText("Tap to select break time");
		WeekDays weekDay = weekDaysList.get(mCurrentSelectedPosition);
		if (button.getId() == R.id.fromTime) {
			weekDay.setStartTime(time);
		} else {
			weekDay.setEndTime(time);
		}
		// Changing either bound clears the day's breaks, since old slot labels may no longer fall
		// on the new grid.
		ArrayList<CharSequence> excludedList = weekDay.getExcludedTimes();
		excludedList.clear();
		weekDay.setExcludedTimes(excludedList);
		weekDaysList.set(mCurrentSelectedPosition, weekDay);
	}

	/**
	 * Labels in 15-minute steps; position p stands for (p + 1) * 15 minutes in getIntervalTime,
	 * e.g. position 4 "1 Hr 15 Min" is 75.
	 */
	private String[] mEvenArray = { "15 Min", "30 Min", "45 Min", "1 Hr",
			"1 Hr 15 Min", "1 Hr 30 Min", "1 Hr 45 Min", "2 Hr", "2 Hr 15 Min",
			"2 Hr 30 Min", "2 Hr 45 Min", "3 Hr" };

	@Override
	public void onItemSelected(AdapterView<?> parant, View view, int position,
			long paramLong) {

		// Skipped on the first call only; after that, every change of duration drops the current
		// day's breaks and unticks the break box.
		if (flage) {
			selectExcludedTimeButton.setText("Tap to select break time");
			selectedExcludedTimes = new ArrayList<CharSequence>();

			WeekDays weekDay = weekDaysList.get(mCurrentSelectedPosition);
			ArrayList<CharSequence> exTimes = weekDay.getExcludedTimes();
			exTimes.clear();
			weekDay.setExcludedTimes(exTimes);
			weekDaysList.set(mCurrentSelectedPosition, weekDay);

			breakTimeCheckbox.setChecked(false);
			selectExcludedTimeButton.setText("Tap to select break time");
			selectExcludedTimeButton.setVisibility(View.GONE);
			// Uses the newly selected position directly when stepping through the slots.
			int interval = getIntervalTime(position);
			String fromTime = fromButton.getText().toString();
			String toTime = toButton.getText().toString();

			ArrayList<String> list = new ArrayList<String>();

			list.add(fromTime);

			SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

			try {
				while (true) {
					Date dFrom = df.parse(fromTime);

					Calendar fromCal = Calendar.getInstance();

					Calendar toCal = Calendar.getInstance();

					fromCal.setTime(dFrom);
					fromCal.add(Calendar.MINUTE, interval);

					String newTime = df.format(fromCal.getTime());

					list.add(newTime);

					fromTime = newTime;

					Date dTo = df.parse(toTime);

					toCal.setTime(dTo);

					if (fromCal.getTimeInMillis() >= toCal.getTimeInMillis())
						break;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			mExludeTimeList = new ArrayList<CharSequence>();
			for (int i = 0; i < list.size(); i++) {

				if (i != list.size()) {
					mExludeTimeList.add(list.get(i).toString());
				}
			}
		}
		flage = true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	private List<CharSequence> mExludeTimeList = new ArrayList<CharSequence>();

	/**
	 * Steps from the start time by the chosen duration and keeps each label, ending with the first
	 * step that reaches or passes the end time. With 09:00 AM to 10:00 AM at 30 minutes this gives
	 * 09:00 AM, 09:30 AM, 10:00 AM. At 45 minutes it gives 09:00 AM, 09:45 AM, 10:30 AM.
	 */
	private void generateExcludingList() {

		int interval = getIntervalTime(appointmentDurationSpinner
				.getSelectedItemPosition());
		String fromTime = fromButton.getText().toString();
		String toTime = toButton.getText().toString();

		ArrayList<String> list = new ArrayList<String>();

		list.add(fromTime);

		// Both parsed times land on the same base date, so comparing their millisecond values
		// compares only the time of day.
		SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

		try {
			while (true) {
				Date dFrom = df.parse(fromTime);

				Calendar fromCal = Calendar.getInstance();

				Calendar toCal = Calendar.getInstance();

				fromCal.setTime(dFrom);
				fromCal.add(Calendar.MINUTE, interval);

				String newTime = df.format(fromCal.getTime());

				list.add(newTime);

				fromTime = newTime;

				Date dTo = df.parse(toTime);

				toCal.setTime(dTo);

				if (fromCal.getTimeInMillis() >= toCal.getTimeInMillis())
					break;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Assigns a new list instead of clearing the old one, so a list taken earlier from this
		// field keeps its old contents.
		mExludeTimeList = new ArrayList<CharSequence>();
		for (int i = 0; i < list.size(); i++) {

			if (i != list.size()) {
				mExludeTimeList.add(list.get(i).toString());
			}
		}

	}

	/**
	 * Builds the same stepped slot list as generateExcludingList, but clears and refills the
	 * existing list object instead of replacing it.
	 */
	private void divideTimeSlots() {

		int interval = getIntervalTime(appointmentDurationSpinner
				.getSelectedItemPosition());
		String fromTime = fromButton.getText().toString();
		String toTime = toButton.getText().toString();

		ArrayList<String> list = new ArrayList<String>();

		list.add(fromTime);

		SimpleDateFormat df = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

		try {
			while (true) {
				Date dFrom = df.parse(fromTime);

				Calendar fromCal = Calendar.getInstance();

				Calendar toCal = Calendar.getInstance();

				fromCal.setTime(dFrom);
				fromCal.add(Calendar.MINUTE, interval);

				String newTime = df.format(fromCal.getTime());

				list.add(newTime);

				fromTime = newTime;

				Date dTo = df.parse(toTime);

				toCal.setTime(dTo);

				if (fromCal.getTimeInMillis() >= toCal.getTimeInMillis())
					break;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		mExludeTimeList.clear();
		for (int i = 0; i < list.size(); i++) {

			if (i != list.size()) {
				mExludeTimeList.add(list.get(i).toString());
			}
		}
	}

	/**
	 * Expects the database adapter to be open already; it is called only from the populateWeekDays
	 * loop, between open and close.
	 */
	private ArrayList<CharSequence> populateExcludedTimes(int weekDayId) {
		ArrayList<CharSequence> excludedTimes = new ArrayList<CharSequence>();
		Cursor cursor = mDatabaseAdapter
				.fetchExcludedSlotsOfWeekDay(weekDayId);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				String excludedTime = cursor
						.getString(cursor
								.getColumnIndex("excludedTime"));
				excludedTimes.add(excludedTime);
			} while (cursor.moveToNext());
		}

		if (cursor != null)
			cursor.close();
		return excludedTimes;
	}

	/**
	 * Maps spinner positions 0 to 11 to 15 through 180 minutes in 15-minute steps; any other
	 * position returns 15.
	 */
	private int getIntervalTime(int position) {
		int interval = 15;

		if (position == 0)
			interval = 15;
		else if (position == 1)
			interval = 30;
		else if (position == 2)
			interval = 45;
		else if (position == 3)
			interval = 60;
		else if (position == 4)
			interval = 75;
		else if (position == 5)
			interval = 90;
		else if (position == 6)
			interval = 105;
		else if (position == 7)
			interval = 120;
		else if (position == 8)
			interval = 135;
		else if (position == 9)
			interval = 150;
		else if (position == 10)
			interval = 165;
		else if (position == 11)
			interval = 180;
		return interval;
	}

	/**
	 * Opens and closes the database around the one call, so it can run before the bulk save opens
	 * it again.
	 */
	private void flushAllSpecialData() {
		mDatabaseAdapter.open();
		mDatabaseAdapter.flushAllSpecialDays();
		mDatabaseAdapter.close();
	}

	/**
	 * Draws each weekday as a cell whose background shows its state: 0 is normal, and any other
	 * value is selected. It holds the activity's own list, not a copy.
	 */
	public class WorkingDaysGridAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<WeekDays> mDayList;

		public WorkingDaysGridAdapter(Context context,
				ArrayList<WeekDays> daysList) {
			this.context = context;
			mDayList = daysList;
		}

		@Override
		public int getCount() {

			return mDayList.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns null and id 0, so clicks are handled by position in onItemClick.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			View v = null;
			// Reuses a recycled cell when one is given and inflates the week_days layout only when
			// none is.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.week_days, null);
			} else {
				v = view;
			}
			TextView dayname = (TextView) v.findViewById(R.id.day_name);

			LinearLayout layout = (LinearLayout) v
					.findViewById(R.id.weekdayslayout);
			WeekDays days = mDayList.get(position);
			if (days.getState() == 0)
				layout.setBackgroundResource(R.drawable.custom_slot_background_normal);
			else
				layout.setBackgroundResource(R.drawable.custom_slot_background_selected);

			dayname.setText(days.getDayName());
			return v;
		}

	}

}
