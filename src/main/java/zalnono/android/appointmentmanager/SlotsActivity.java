/*
 * Lets the user see and edit the bookable time slots for one calendar day, stepping a day at a
 * time and saving the result as a special day. On create and on each day change, isFromSpecialDays
 * runs first and either loads a saved special day or leaves an empty list. Otherwise the slots are
 * rebuilt in a fixed order: working hours for the weekday are read, split into slots by the
 * duration preference, matched against the weekday's stored exclusions, and appended to
 * slotTimeList. Saving writes locally when the BusinessId preference is "0"; otherwise an
 * AsyncTask sends every stored special day plus the current day to the server and saves locally
 * only on success.
 */
package zalnono.android.appointmentmanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.GridViewSlotActivityAdapter;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WebCommunication;

public class SlotsActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	GridView gridView;
	GridViewSlotActivityAdapter grisViewCustomeAdapter;
	private ImageButton previousButton, nextDateButton;
	private Button titleSaveButton;
	private Button nonWorkingDaySaveButton;
	private TextView titleTextView;
	private Calendar mSelectedCalendar;
	private TextView selecteDate;
	private SimpleDateFormat mDateFormatter;
	/**
	 * Backing list for the grid. isFromSpecialDays replaces it on every call, so an adapter built
	 * before that call still points at the old list; each path therefore creates a new adapter
	 * afterwards.
	 */
	ArrayList<SlotTime> slotTimeList;
	/**
	 * Start of working hours as "hh:mm a" text. divideTimeSlots advances it slot by slot, so it
	 * holds the last generated time afterwards and must be reloaded by populateTimeSlotsForUpdate
	 * before the next split. If no row is found it keeps its previous value.
	 */
	String fromTime = "";
	String toTime = "";
	/**
	 * Holds every slot time produced by divideTimeSlots, not only excluded ones;
	 * finalModelForBookingSlots reads it to build slotTimeList.
	 */
	List<CharSequence> mExludeTimeList = new ArrayList<CharSequence>();
	SlotTime slottime;
	private SimpleDateFormat mWeekDayFormatter;
	RadioButton rbWorking, rbNonWorking;
	/**
	 * "Y" or "N". isFromSpecialDays overwrites it with the saved flag of the last row it reads,
	 * and callers read it right after to choose the radio button.
	 */
	private String isWorkingDay = "Y";
	/**
	 * Times stored as excluded for the current weekday, compared as strings against the generated
	 * slot times.
	 */
	protected ArrayList<CharSequence> selectedExcludedTimes;
	private AppointmentDatabaseAdapter mDatabaseAdapter;
	private SharedPreferences mPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slots_layout);
		setTitle("Booking Slots");
		mWeekDayFormatter = new SimpleDateFormat("EEE", Locale.ENGLISH);
		ActionBar bar = getActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		selectedExcludedTimes = new ArrayList<CharSequence>();
		mPreference = PreferenceManager.getDefaultSharedPreferences(this);
		mDatabaseAdapter = new AppointmentDatabaseAdapter(this);

		selecteDate = (TextView) findViewById(R.id.selected_date);
		nextDateButton = (ImageButton) findViewById(R.id.next_date);
		previousButton = (ImageButton) findViewById(R.id.prev_date);
		rbWorking = (RadioButton) findViewById(R.id.working_day);
		rbNonWorking = (RadioButton) findViewById(R.id.non_working_day);
		nonWorkingDaySaveButton = (Button) findViewById(R.id.nonWorkingDaySaveButton);
		gridView = (GridView) findViewById(R.id.gridViewCustom);
		rbWorking.setOnCheckedChangeListener(this);
		rbNonWorking.setOnCheckedChangeListener(this);
		previousButton.setOnClickListener(SlotsActivity.this);
		nextDateButton.setOnClickListener(SlotsActivity.this);
		nonWorkingDaySaveButton.setOnClickListener(this);
		mDateFormatter = new SimpleDateFormat("EEE, dd-MMM-yyyy", Locale.getDefault());
		// Custom action bar
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View titleview = inflater.inflate(R.layout.custom_title_view, null);
		titleTextView = (TextView) titleview.findViewById(R.id.actionbar_app_title);
		titleTextView.setText("Slots Configuration");
		titleSaveButton = (Button) titleview.findViewById(R.id.save_appointment_textview);
		titleSaveButton.setOnClickListener(this);
		// attach to the action bar
		actionbar.setCustomView(titleview);
		// The day arrives as epoch milliseconds in the "selectedDate" extra.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			mSelectedCalendar = Calendar.getInstance();
			mSelectedCalendar.setTimeInMillis(bundle.getLong("selectedDate", 0));
			// Calendar.HOUR_OF_DAY is the 24-hour field, so this moves the time to midnight of the
			// selected day, and isSpecialDay lookups use the same value for every launch time.
			mSelectedCalendar.set(Calendar.HOUR_OF_DAY, 00);
			mSelectedCalendar.set(Calendar.MINUTE, 00);
			mSelectedCalendar.set(Calendar.SECOND, 00);
			mSelectedCalendar.set(Calendar.MILLISECOND, 00);
			convertAndSetDateToLabel();
		}
		slotTimeList = new ArrayList<SlotTime>();
		// This must come before the rebuild steps because it resets slotTimeList and sets
		// isWorkingDay. Its radio choice overrides the weekday-based choice already made by
		// convertAndSetDateToLabel.
		if (isFromSpecialDays(mSelectedCalendar.getTimeInMillis())) {
			if (isWorkingDay.equals("Y")) {
				rbWorking.setChecked(true);
			} else {
				rbNonWorking.setChecked(true);
			}
		} else {
			populateTimeSlotsForUpdate(mWeekDayFormatter.format(mSelectedCalendar.getTime()));
			divideTimeSlots();
			populateExcludedTimeForUpdate(mWeekDayFormatter.format(mSelectedCalendar.getTime()));
			finalModelForBookingSlots();
		}
		grisViewCustomeAdapter = new GridViewSlotActivityAdapter(this, slotTimeList);
		gridView.setAdapter(grisViewCustomeAdapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the two known types are toggled; a slot with any other type string stays as it is.
		if (slotTimeList.get(position).getslotType().equals("included")) {
			slotTimeList.get(position).setslotType("excluded");
		} else if (slotTimeList.get(position).getslotType().equals("excluded")) {
			slotTimeList.get(position).setslotType("included");
		}
		grisViewCustomeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prev_date:
			Calendar currentcalendar = Calendar.getInstance();
			// Stepping back is allowed only while the selected midnight is later than now. For
			// example, at 10:00 today with tomorrow selected, tomorrow 00:00 is later, so the day
			// moves to today; today 00:00 is earlier than now, so a second press does nothing.
			if (mSelectedCalendar.getTimeInMillis() > currentcalendar.getTimeInMillis()) {
				mSelectedCalendar.add(Calendar.DAY_OF_MONTH, -1);
				convertAndSetDateToLabel();
				if (isFromSpecialDays(mSelectedCalendar.getTimeInMillis())) {
					if (isWorkingDay.equals("Y")) {
						rbWorking.setChecked(true);
					} else {
						rbNonWorking.setChecked(true);
					}
					// For a special day the grid shows the rows isFromSpecialDays just loaded, and
					// the return skips the weekday rebuild.
					grisViewCustomeAdapter = new GridViewSlotActivityAdapter(SlotsActivity.this, slotTimeList);
					gridView.setAdapter(grisViewCustomeAdapter);
					return;
				}
				populateTimeSlotsForUpdate(mWeekDayFormatter.format(mSelectedCalendar.getTime()));
				divideTimeSlots();
				populateExcludedTimeForUpdate(mWeekDayFormatter.format(mSelectedCalendar.getTime()));
				finalModelForBookingSlots();
				grisViewCustomeAdapter = new GridViewSlotActivityAdapter(this, slotTimeList);
				gridView.setAdapter(grisViewCustomeAdapter);
			}
			break;
		case R.id.next_date:
			// Moving forward has no upper limit.
			mSelectedCalendar.add(Calendar.DAY_OF_MONTH, 1);
			convertAndSetDateToLabel();
			if (isFromSpecialDays(mSelectedCalendar.getTimeInMillis())) {
				if (isWorkingDay.equals("Y")) {
					rbWorking.setChecked(true);
				} else {
					rbNonWorking.setChecked(true);
				}
				grisViewCustomeAdapter = new GridViewSlotActivityAdapter(this, slotTimeList);
				gridView.setAdapter(grisViewCustomeAdapter);
				return;
			}
			populateTimeSlotsForUpdate(mWeekDayFormatter.format(mSelectedCalendar.getTime()));
			divideTimeSlots();
			populateExcludedTimeForUpdate(mWeekDayFormatter.format(mSelectedCalendar.getTime()));
			finalModelForBookingSlots();
			grisViewCustomeAdapter = new GridViewSlotActivityAdapter(this, slotTimeList);
			gridView.setAdapter(grisViewCustomeAdapter);
			break;
		// Both save buttons take the same path; which one is visible depends on the working or
		// non-working choice.
		case R.id.save_appointment_textview:
			saveChangesInSpecialDays();
			break;
		case R.id.nonWorkingDaySaveButton:
			saveChangesInSpecialDays();
			break;
		}
	}

	private void convertAndSetDateToLabel() {
		selecteDate.setText(mDateFormatter.format(mSelectedCalendar.getTime()));
		setWorkingOrNonWorking();
	}

	private void setWorkingOrNonWorking() {
		mDatabaseAdapter.open();
		// Passes Calendar.DAY_OF_WEEK as is (1 for Sunday through 7 for Saturday). Checking a
		// radio button here fires onCheckedChanged, which also changes view visibility.
		boolean isWorking = mDatabaseAdapter.fetchIsWorkingOrNot(mSelectedCalendar.get(Calendar.DAY_OF_WEEK));
		if (isWorking) {
			rbWorking.setChecked(true);
			titleSaveButton.setVisibility(View.VISIBLE);
		} else {
			rbNonWorking.setChecked(true);
			titleSaveButton.setVisibility(View.GONE);
		}
	}

	private void populateTimeSlotsForUpdate(String day) {
		mDatabaseAdapter.open();
		// day is the three-letter English weekday, such as "Mon", from mWeekDayFormatter. Only the
		// first row's timeOneFrom and timeOneTo are used.
		int weekDayId = mDatabaseAdapter.fetchDayId(day);
		Cursor cursor = mDatabaseAdapter.fetchWorkingTimeSlots(weekDayId);
		if (cursor != null && cursor.moveToFirst()) {
			fromTime = cursor.getString(cursor.getColumnIndex("timeOneFrom"));
			toTime = cursor.getString(cursor.getColumnIndex("timeOneTo"));
		}
		if (cursor != null) {
			cursor.close();
		}
		mDatabaseAdapter.close();
	}

	private void divideTimeSlots() {
		// The preference holds an index, not minutes; getIntervalTime turns it into minutes, so a
		// missing value (0) gives 15-minute slots.
		int savedAppointmentDuration = mPreference.getInt("appointmentDuration", 0);
		int interval = getIntervalTime(savedAppointmentDuration);
		List<String> list = new ArrayList<String>();
		list.add(fromTime);
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
		try {
			Date d1, d2;
			Calendar c;
			Calendar targetCal;
			// The loop starts from fromTime and adds one interval per pass, and a last entry that
			// falls past toTime is dropped. For example, 09:00 AM to 10:00 AM with a 45-minute
			// interval gives 09:00 AM, 09:45 AM.
			do {
				// fromTime is reparsed on each pass because the previous pass replaced it with the
				// newly generated time.
				d1 = sdf.parse(fromTime);
				c = Calendar.getInstance();
				targetCal = Calendar.getInstance();
				c.setTime(d1);
				c.add(Calendar.MINUTE, interval);
				String newtime = sdf.format(c.getTime());
				list.add(newtime);
				fromTime = newtime;
				d2 = sdf.parse(toTime);
				targetCal.setTime(d2);
			} while (c.getTimeInMillis() < targetCal.getTimeInMillis());
			// An entry that lands exactly on toTime is kept. For example, 09:00 AM to 10:00 AM
			// with 30 minutes adds 09:30 AM, then 10:00 AM, where c equals the target; the loop
			// stops and nothing is removed, giving three entries.
			if (c.getTimeInMillis() > targetCal.getTimeInMillis()) {
				list.remove(list.size() - 1);
			}
		} catch (ParseException e) {
			// If parsing fails, such as on an empty fromTime, the list keeps only what was added
			// before the failure.
			e.printStackTrace();
		}
		// The list is replaced on each call, so the times from a previous day do not carry over.
		mExludeTimeList.clear();
		mExludeTimeList = new ArrayList<CharSequence>();
		for (int i = 0; i < list.size(); i++) {
			if (i != list.size()) {
				mExludeTimeList.add(list.get(i).toString());
			}
		}
	}

	private void populateExcludedTimeForUpdate(String day) {
		selectedExcludedTimes.clear();
		selectedExcludedTimes = new ArrayList<CharSequence>();
		mDatabaseAdapter.open();
		int weekDayId = mDatabaseAdapter.fetchDayId(day);
		// With no matching weekday id, selectedExcludedTimes stays empty and every slot later
		// counts as included.
		if (weekDayId > 0) {
			Cursor cursor = mDatabaseAdapter.fetchExcludedSlotsOfWeekDay(weekDayId);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						do {
							String excludedTime = cursor.getString(cursor.getColumnIndex("excludedTime"));
							selectedExcludedTimes.add(excludedTime);
						} while (cursor.moveToNext());
					}
				} catch (Exception ex) {
				}
				cursor.close();
			}
		}
		mDatabaseAdapter.close();
	}

	private void finalModelForBookingSlots() {
		// Each generated time is marked included until a stored exclusion matches, then excluded,
		// and the inner loop stops. For example, times 09:00 AM and 09:30 AM with exclusions
		// [09:30 AM] give 09:00 AM included and 09:30 AM excluded.
		if (selectedExcludedTimes.size() > 0) {
			for (int i = 0; i < mExludeTimeList.size(); i++) {
				slottime = new SlotTime();
				String checkTime = mExludeTimeList.get(i).toString();
				for (int j = 0; j < selectedExcludedTimes.size(); j++) {
					if (selectedExcludedTimes.get(j).toString().equals(checkTime)) {
						slottime.setslotType("excluded");
						slottime.setslotTime(mExludeTimeList.get(i).toString());
						break;
					} else {
						slottime.setslotTime(mExludeTimeList.get(i).toString());
						slottime.setslotType("included");
					}
				}
				// Appends without clearing and relies on isFromSpecialDays having already reset
				// slotTimeList.
				slotTimeList.add(slottime);
			}
		} else {
			for (int i = 0; i < mExludeTimeList.size(); i++) {
				slottime = new SlotTime();
				slottime.setslotTime(mExludeTimeList.get(i).toString());
				slottime.setslotType("included");
				slotTimeList.add(slottime);
			}
		}
	}

	private void saveChangesInSpecialDays() {
		long specialDate = mSelectedCalendar.getTimeInMillis();
		// A BusinessId of "0", or none stored, saves on the device only. Any other id goes through
		// the server first, and the same local save runs in onPostExecute.
		if (mPreference.getString("BusinessId", "0").equals("0")) {
			if (rbWorking.isChecked()) {
				isWorkingDay = "Y";
			} else {
				isWorkingDay = "N";
			}
			mDatabaseAdapter.open();
			// Stores the slots as currently toggled, keyed by the midnight value of the selected
			// day, with the working flag taken from the radio button.
			mDatabaseAdapter.saveSpecialDay(specialDate, isWorkingDay, slotTimeList);
			mDatabaseAdapter.close();
			setResult(RESULT_OK);
			// Static flag that tells other screens to reload appointments.
			Utility.sIsReloadingAppointment = true;
			finish();
		} else {
			new SaveSlotsInBackground(this).execute();
		}
	}

	/**
	 * Inner task that reads the activity's adapter, slot list, selected day and radio buttons
	 * directly. Its own isWorkingDay field hides the activity's field of the same name.
	 */
	public class SaveSlotsInBackground extends AsyncTask<Void, Void, Void> {
		Context context;
		boolean isInternetOn = false;
		ProgressDialog progress;
		String savedResult = "0";
		long dayName = 0, day;
		int count = 0;
		String isWorkingDay = "", businessId;
		SimpleDateFormat dateFormat;
		String pattern = "dd-MMM-yyyy";
		/**
		 * Built as comma-separated entries of the form date#time#flag, with the date as
		 * dd-MMM-yyyy, where flag 0 means included and 1 means excluded, for example
		 * "dd-MMM-yyyy#09:00 AM#0,dd-MMM-yyyy#09:30 AM#1".
		 */
		String slotStatusStringToServer = "";

		public SaveSlotsInBackground(Context context) {
			this.context = context;
			businessId = mPreference.getString("BusinessId", "0");
			dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(context, "Saving slots", "please wait..");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// When offline, nothing is read or sent, and onPostExecute shows the connection
			// message instead.
			isInternetOn = Utility.isOnline();
			if (isInternetOn) {
				mDatabaseAdapter.open();
				Cursor cur = mDatabaseAdapter.fetchAllSpecialDay();
				if (cur != null) {
					if (cur.getCount() == 0) {
						savedResult = "1";
					}
					if (cur.moveToFirst()) {
						do {
							day = cur.getLong(cur.getColumnIndex("day"));
							String dateToServer = dateFormat.format(new Date(day));
							if (count == 0) {
								dayName = day;
							}
							String time = cur.getString(cur.getColumnIndex("time"));
							String isWorkingTime = cur.getString(cur.getColumnIndex("isWorkingTime"));
							// Maps the stored slot type to the server flag; any other stored value
							// is sent unchanged.
							if (isWorkingTime.equalsIgnoreCase("included")) {
								isWorkingTime = "0";
							} else if (isWorkingTime.equalsIgnoreCase("excluded")) {

								isWorkingTime = "1";
							}
							if (day != dayName) {
								dayName = day;
								count++;
							}
							isWorkingDay = cur.getString(cur.getColumnIndex("isWorkingDay"));
							// On a stored non-working day, every slot is sent as 1 whatever its
							// stored type.
							if (isWorkingDay.equals("Y")) {
								if (!slotStatusStringToServer.equals("")) {
									slotStatusStringToServer += "," + dateToServer + "#" + time + "#" + isWorkingTime;
								} else if (slotStatusStringToServer.equals("")) {
									slotStatusStringToServer += dateToServer + "#" + time + "#" + isWorkingTime;
								}
							} else {
								if (!slotStatusStringToServer.equals("")) {
									slotStatusStringToServer += "," + dateToServer + "#" + time + "#" + "1";
								} else {
									slotStatusStringToServer += dateToServer + "#" + time + "#" + "1";
								}
							}

							count++;
						} while (cur.moveToNext());
					}
					if (!cur.isClosed()) {
						cur.close();
					}

				}
				// The selected day's slots are added after all stored special days, using the live
				// slotTimeList rather than the database.
				String currentChangedDate = dateFormat.format(new Date(mSelectedCalendar.getTimeInMillis()));
				// A non-working choice sends every slot of the selected day as 1.
				if (rbNonWorking.isChecked()) {
					for (int i = 0; i < slotTimeList.size(); i++) {
						if (!slotStatusStringToServer.equals("")) {
							slotStatusStringToServer += "," + currentChangedDate + "#" + slotTimeList.get(i).getslotTime() + "#" + "1";
						} else {
							slotStatusStringToServer += currentChangedDate + "#" + slotTimeList.get(i).getslotTime() + "#" + "1";
						}
					}
				} else {
					for (int i = 0; i < slotTimeList.size(); i++) {
						String slotType = "0";
						if (slotTimeList.get(i).getslotType().equalsIgnoreCase("included")) {
							slotType = "0";
						} else if (slotTimeList.get(i).getslotType().equalsIgnoreCase("excluded")) {
							slotType = "1";
						}
						if (!slotStatusStringToServer.equals("")) {
							slotStatusStringToServer += "," + currentChangedDate + "#" + slotTimeList.get(i).getslotTime() + "#" + slotType;
						} else {
							slotStatusStringToServer += currentChangedDate + "#" + slotTimeList.get(i).getslotTime() + "#" + slotType;
						}
					}
				}

				// The server reply is kept as text and parsed as an integer in onPostExecute,
				// where a value above zero counts as success.
				savedResult = new WebCommunication().saveSlotsToServer(businessId, slotStatusStringToServer);
				// Reset so that a later run of the task starts from an empty payload.
				slotStatusStringToServer = "";
				mDatabaseAdapter.close();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progress != null) {
				progress.dismiss();
			}
			if (!isInternetOn) {
				Toast.makeText(context, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
			} else {
				// Only a successful reply leads to the local save and closing the screen,
				// mirroring the local-only path in saveChangesInSpecialDays.
				if (Integer.parseInt(savedResult) > 0) {
					Toast.makeText(context, "Slots Updated Successfully", Toast.LENGTH_SHORT).show();
					long specialDate = mSelectedCalendar.getTimeInMillis();
					if (rbWorking.isChecked()) {
						isWorkingDay = "Y";
					} else {
						isWorkingDay = "N";
					}
					mDatabaseAdapter.open();
					mDatabaseAdapter.saveSpecialDay(specialDate, isWorkingDay, slotTimeList);
					mDatabaseAdapter.close();
					setResult(RESULT_OK);
					Utility.sIsReloadingAppointment = true;
					finish();
				} else {
					Toast.makeText(context, "Error while saving slots", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Besides its result, this replaces slotTimeList with the stored rows for the date, leaving it
	 * empty when there are none, and sets isWorkingDay. The date must be the same midnight value
	 * that saveSpecialDay was given, which holds because both use the normalised
	 * mSelectedCalendar.
	 */
	private boolean isFromSpecialDays(long specialDate) {
		boolean isSpecial = false;
		slotTimeList = new ArrayList<SlotTime>();
		mDatabaseAdapter.open();
		Cursor specialDaysCursor = mDatabaseAdapter.isSpecialDay(specialDate);
		if (specialDaysCursor != null) {
			if (specialDaysCursor.getCount() > 0) {
				isSpecial = true;
			}
			if (specialDaysCursor.moveToFirst()) {
				do {
					String isWorkingSavedDay = specialDaysCursor.getString(specialDaysCursor.getColumnIndex("isWorkingDay"));
					String time = specialDaysCursor.getString(specialDaysCursor.getColumnIndex("time"));
					String isWorkingTime = specialDaysCursor.getString(specialDaysCursor.getColumnIndex("isWorkingTime"));
					SlotTime slotModel = new SlotTime();
					slotModel.setslotTime(time);
					// The stored type text is used directly as the slot type, so saved rows toggle
					// in onItemClick like generated ones.
					slotModel.setslotType(isWorkingTime);
					isWorkingDay = isWorkingSavedDay;
					slotTimeList.add(slotModel);
				} while (specialDaysCursor.moveToNext());
			}
			specialDaysCursor.close();
		}
		mDatabaseAdapter.close();
		return isSpecial;
	}

	/**
	 * Index n from 0 to 11 maps to 15 × (n + 1) minutes; for example, 3 gives 60. Any other index
	 * also gives 60.
	 */
	private int getIntervalTime(int position) {
		int interval = 60;
		if (position == 0) {
			interval = 15;
		} else if (position == 1) {
			interval = 30;
		} else if (position == 2) {
			interval = 45;
		} else if (position == 3) {
			interval = 60;
		} else if (position == 4) {
			interval = 75;
		} else if (position == 5) {
			interval = 90;
		} else if (position == 6) {
			interval = 105;
		} else if (position == 7) {
			interval = 120;
		} else if (position == 8) {
			interval = 135;
		} else if (position == 9) {
			interval = 150;
		} else if (position == 10) {
			interval = 165;
		} else if (position == 11) {
			interval = 180;
		}
		return interval;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the non-working button is handled. Events from the working button fall through the
		// switch, so the grid is shown again only when the non-working button itself reports being
		// unchecked.
		LinearLayout legendasLayout = (LinearLayout) findViewById(R.id.legends_layout);
		switch (buttonView.getId()) {
		case R.id.non_working_day:
			if (isChecked) {
				// A non-working day hides the grid, the legend and the title save button, and
				// shows the separate save button instead; both buttons lead to
				// saveChangesInSpecialDays.
				gridView.setEnabled(false);
				legendasLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				if (titleSaveButton != null) {
					titleSaveButton.setVisibility(View.GONE);
				}
				nonWorkingDaySaveButton.setVisibility(View.VISIBLE);
			} else {
				gridView.setEnabled(true);
				if (titleSaveButton != null) {
					titleSaveButton.setVisibility(View.VISIBLE);
				}
				legendasLayout.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.VISIBLE);
				
				nonWorkingDaySaveButton.setVisibility(View.GONE);
			}
			break;
		}
	}

}
