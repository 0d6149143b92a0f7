/*
 * Shows a month calendar of working days and lets the user open a slots screen for a chosen date,
 * then either go to day and time setup or return home. onCreate connects the CalendarSettingsView
 * and the configure button to this activity, and loads the weekday rows from the appointment
 * database. A day tap starts SlotsActivity with request code 200. A successful result from that
 * request makes the calendar reload its days. If Utility.sIsReloadingAppointment is set when the
 * activity is destroyed, it clears the flag and has the home screen instance rebuild its weekday
 * and special-day lists.
 */
package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.Day;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WeekDays;

public class CalendarSettings extends Activity implements CalendarSettingsView.OnDayClickListener,
		View.OnClickListener
{
	private CalendarSettingsView mCalendarSettingsView;
	private TextView configureButton;
	private ListPopupWindow mMoreOptionsPopupWindow;
	private SharedPreferences preference;
	private AppointmentDatabaseAdapter mDatabaseAdapter;
	private ArrayList<WeekDays> weekDaysList;
	private WeekDays weekday;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.calendar_settings);

		setTitle("Calendar");

		mMoreOptionsPopupWindow = new ListPopupWindow(this);
		// The popup content width is the screen width divided by 1.7, truncated to an int; for
		// example, 1080 pixels gives 635.
		int contentWidth = getResources().getDisplayMetrics().widthPixels;
		contentWidth = (int) (contentWidth / 1.7);
		mMoreOptionsPopupWindow.setContentWidth(contentWidth);
		mMoreOptionsPopupWindow.setModal(true);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		mCalendarSettingsView = (CalendarSettingsView) findViewById(R.id.appointment_calendar);

		configureButton = (TextView) findViewById(R.id.configure_button);
		configureButton.setOnClickListener(this);

		mCalendarSettingsView.setOnDayClickListener(this);
		preference = PreferenceManager.getDefaultSharedPreferences(this);
		mDatabaseAdapter = new AppointmentDatabaseAdapter(this);
		
		weekDaysList = new ArrayList<WeekDays>();
		// Must run after mDatabaseAdapter is created, because it opens that adapter and appends to
		// weekDaysList.
		populateWeekDays();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean isConsumed = false;
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			isConsumed = true;
			break;
		default:
			isConsumed = super.onOptionsItemSelected(item);
			break;
		}
		return isConsumed;
	}

	@Override
	public void onDayClicked(AdapterView<?> adapter, View view, int position,
			long id, Day day)
	{
		Intent intent = new Intent(CalendarSettings.this, SlotsActivity.class);
		// Starts from the current time and replaces only the day, month and year, so the time of
		// day sent to SlotsActivity is the time of the tap.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DATE, day.getDay());
		cal.set(Calendar.MONTH, day.getMonth());
		cal.set(Calendar.YEAR, day.getYear());
		intent.putExtra("selectedDate", cal.getTimeInMillis());
		// Request code 200 is matched in onActivityResult to refresh the calendar.
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 200)
			{
				mCalendarSettingsView.refreshCalendar();
			}
		}
	}
	
	/**
	 * Reads each row of fetchWeekDays into a WeekDays holding the weekDay name and the isWorking
	 * text, appending them to weekDaysList in cursor order.
	 */
	private void populateWeekDays()
	{
		mDatabaseAdapter.open();
		Cursor weekDaysCursor = mDatabaseAdapter.fetchWeekDays();
		String dayName;
		String isWorking;
		if (weekDaysCursor != null)
		{
			weekDaysCursor.moveToFirst();

			do
			{
				dayName = weekDaysCursor.getString(weekDaysCursor.getColumnIndex("weekDay"));
				isWorking = weekDaysCursor.getString(weekDaysCursor
						.getColumnIndex("isWorking"));
				weekday = new WeekDays();
				weekday.setDayName(dayName);
				weekday.setDayType(isWorking);
				weekDaysList.add(weekday);
				
			} while (weekDaysCursor.moveToNext());
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.configure_button:
			// Finishes this screen before opening the day and time configuration, so pressing Back
			// there does not return here.
			finish();
			startActivity(new Intent(this,NewDaysTimeConfiguration.class));

			break;
			
		case R.id.save_appointment_textview:
			// Records in the default preferences that day and time configuration is done, then
			// returns home; CLEAR_TOP removes any activities above an existing HomeScreenActivity.
			SharedPreferences.Editor edit = preference.edit();
			edit.putBoolean(ConstantsBunch.DAY_TIME_CONFIGURATION_FLAGE, true);
			edit.commit();
			finish();
			Intent intent = new Intent(this, HomeScreenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Resets the flag first so the reload happens once per request, and clears the home screen
		// lists before repopulating them so entries are not appended twice.
		if(Utility.sIsReloadingAppointment)
		{
			Utility.sIsReloadingAppointment = false;
			HomeScreenActivity.sGetInstance().customerToggleMode(true);
			HomeScreenActivity.sGetInstance().weekDaysList.clear();
			HomeScreenActivity.sGetInstance().specialDaysList.clear();
			HomeScreenActivity.populateWeekDays();
			HomeScreenActivity.populateSpecialDays();
		}
	}
}
