/*
 * Shows a dialog that collects a from/to date pair and, depending on the DATE_RANGE_KEY argument,
 * either emails a report of appointments or applies a date-range filter to the home screen list.
 * onCreateDialog builds the views and seeds both calendars through mSetCalendarsInitialDisplay,
 * and onStart then takes over the positive button so the dialog can stay open. Tapping a date
 * button opens a CustomDateTimePickerDialog, and the chosen date comes back through the static
 * setDateForDateRange, which reaches this dialog through sInstance. The two Calendar fields hold
 * the millisecond bounds; the button texts only show them formatted.
 */
package zalnono.android.appointmentmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.CustomDateTimePickerDialog;
import zalnono.android.appointmentmanager.adapters.Utility;

public class DateRangeDialogView extends DialogFragment implements View.OnClickListener
{

	private Switch mDateRangeSwitch;
	private Button mFromDateButton;
	private Button mToDateButton;
	private Calendar mFromDateCalendar;
	private Calendar mToDateCalendar;
	private TextView mSendAllTextView;
	private AlertDialog mainDialog;
	/**
	 * Holds the most recently created instance, set in onCreateDialog; setDateForDateRange reads
	 * it, so it must not be called before a dialog has been built.
	 */
	private static DateRangeDialogView sInstance;
	/**
	 * True when the dialog is opened as the list filter rather than the report sender; read once
	 * in onCreateDialog and consulted again by the positive button and by
	 * mSetCalendarsInitialDisplay.
	 */
	private boolean isThisDateRangeFilter = false;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View rootView = getActivity().getLayoutInflater().inflate(R.layout.date_range_layout, null);

		/* If it is date range data filter operation */
		isThisDateRangeFilter = getArguments().getBoolean(ConstantsBunch.DATE_RANGE_KEY);

		String dialogTitle = getResources().getString(R.string.date_range_dialog_view_send_report);

		// In filter mode the switch row is hidden, so the user cannot change whether the range
		// applies.
		if (isThisDateRangeFilter)
		{
			dialogTitle = getResources().getString(R.string.filter_by_date_range);
			((LinearLayout) rootView.findViewById(R.id.switch_layout)).setVisibility(View.GONE);
		}

		builder.setTitle(dialogTitle);

		sInstance = this;

		mDateRangeSwitch = (Switch) rootView.findViewById(R.id.range_switch);
		mFromDateButton = (Button) rootView.findViewById(R.id.from_date);
		mToDateButton = (Button) rootView.findViewById(R.id.to_date);
		mSendAllTextView = (TextView) rootView.findViewById(R.id.send_all_textview);

		mFromDateButton.setOnClickListener(this);
		mToDateButton.setOnClickListener(this);

		// With the switch off, both date buttons are disabled and the send-all text shows; the
		// positive button then sends zero bounds with isDateWise false.
		mDateRangeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					mFromDateButton.setEnabled(true);
					mToDateButton.setEnabled(true);
					mSendAllTextView.setVisibility(View.GONE);
				}
				else
				{
					mFromDateButton.setEnabled(false);
					mToDateButton.setEnabled(false);
					mSendAllTextView.setVisibility(View.VISIBLE);
				}
			}
		});

		// Must run after the buttons are looked up above, because it writes their text.
		mSetCalendarsInitialDisplay();

		builder.setView(rootView);
		String buttonTitle = getResources().getString(R.string.date_range_dialog_view_send_button);

		if (isThisDateRangeFilter)
		{
			buttonTitle = getResources().getString(R.string.date_range_dialog_view_set_button);
		}

		// A null listener only creates the button; its click handling is attached in onStart, once
		// the dialog and its buttons exist.
		builder.setPositiveButton(Utility.getHintForDialogButtons(buttonTitle), null);
		builder.setNegativeButton(getResources().getString(R.string.date_range_dialog_view_cancel_button), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});

		return builder.create();
	}

	/*
	 * This method is used for over write the ok button event
	 * for the particular dialog that has to be launched from
	 * here. This applies if user tries for some validation for
	 * input fields or additional validation has to be introduced
	 * 
	 * This work around helps to avoid the dismissal of dialog.
	 * At least one button should be there on dialog in order to
	 * dismiss the dialog
	 */

	@Override
	public void onStart()
	{
		super.onStart();

		mainDialog = (AlertDialog) getDialog();

		if (mainDialog != null)
		{
			Button positive = mainDialog.getButton(Dialog.BUTTON_POSITIVE);

			positive.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					long fromDate = 0;
					long toDate = 0;
					boolean isDateWise = false;

					// Both bounds stay 0 unless the switch is on; otherwise they come from the two
					// calendars, whose time of day is cleared by mGetCalendarWithoutTime or
					// setDateForDateRange.
					if (mDateRangeSwitch.isChecked())
					{
						fromDate = mFromDateCalendar.getTimeInMillis();
						toDate = mToDateCalendar.getTimeInMillis();

						isDateWise = true;
					}

					/* If it is date range data filter operation */
					if (isThisDateRangeFilter)
					{
						// The flag and both bounds are saved to the default preferences before the
						// list is refreshed with the label built above; the cast requires the host
						// activity to be HomeScreenActivity.
						mainDialog.dismiss();

						String dateRangeString = mFromDateButton.getText() + " " + getResources().getString(R.string.from_to_between_label) + " " + mToDateButton.getText();

						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
						SharedPreferences.Editor edit = sharedPrefs.edit();
						edit.putInt(ConstantsBunch.KEY_FILTER_FLAG, ConstantsBunch.FILTER_DATE_RANGE);
						edit.putLong(ConstantsBunch.KEY_FILTER_FROM_DATE, fromDate);
						edit.putLong(ConstantsBunch.KEY_FILTER_TO_DATE, toDate);
						edit.commit();

						((HomeScreenActivity) getActivity()).mPopulateAppointments(4, fromDate, toDate, dateRangeString, -1, false);
					}
					else
					{
						// The adapter is opened and closed around the single query. Only a
						// non-empty result dismisses the dialog and passes the list to
						// Utility.emailExcelSheet; otherwise a toast appears and the dialog stays
						// open so another range can be tried.
						AppointmentDatabaseAdapter appointmentDatabaseAdapter = new AppointmentDatabaseAdapter(getActivity());
						appointmentDatabaseAdapter.open();

						ArrayList<AppointmentModel> appointmentList = appointmentDatabaseAdapter.getDataForReport(isDateWise, fromDate, toDate);
						appointmentDatabaseAdapter.close();

						if (appointmentList.size() != 0)
						{
							mainDialog.dismiss();
							Utility.emailExcelSheet(getActivity(), appointmentList);
						}
						else
						{
							Toast.makeText(getActivity(), getResources().getString(R.string.no_records_found), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}

	/**
	 * Returns today at midnight in the default time zone: setting HOUR and AM_PM to 0 selects the
	 * first hour of the morning half, so an afternoon time, for example, becomes 00:00 of the same
	 * day.
	 */
	private Calendar mGetCalendarWithoutTime()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.AM_PM, 0);

		return calendar;
	}

	/**
	 * Uses the pattern stored under KEY_DATE_FORMAT, falling back to dd-MMM-yyyy (day, abbreviated
	 * month name, four-digit year) in the default locale; a new formatter is built on each call.
	 */
	private String mFormateAndConvertDateToString(Calendar calendar)
	{
		SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String pattern = mSharedPref.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");
		SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());

		String formattedDate = df.format(calendar.getTime());

		return formattedDate;
	}

	private void mSetCalendarsInitialDisplay()
	{
		/*
		 * Get calendar with clear time and start from and to mDate
		 */
		mFromDateCalendar = mGetCalendarWithoutTime();
		mToDateCalendar = mGetCalendarWithoutTime();

		/*
		 * from mDate is current time minus 1 year time
		 * to mDate is current time plus 1 year time
		 */
		mFromDateCalendar.add(Calendar.YEAR, -1);
		mToDateCalendar.add(Calendar.YEAR, 1);

		/* If it is date range data filter operation */
		if (isThisDateRangeFilter)
		{
			long fromDate = getArguments().getLong(ConstantsBunch.KEY_FILTER_FROM_DATE);
			long toDate = getArguments().getLong(ConstantsBunch.KEY_FILTER_TO_DATE);

			// Saved bounds are used only if both are positive; a zero or absent value (getLong
			// returns 0 for a missing key) falls back to the one-year defaults set above.
			if (fromDate > 0 && toDate > 0)
			{
				mFromDateCalendar.setTimeInMillis(fromDate);
				mToDateCalendar.setTimeInMillis(toDate);

				SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				String pattern = mSharedPref.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");
				SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());

				// SimpleDateFormat.format accepts the long here as a Number and treats it as epoch
				// milliseconds, just as it would format a Date.
				mFromDateButton.setText(df.format(fromDate));
				mToDateButton.setText(df.format(toDate));
			}
			else
			{
				/*
				 * Set the initial text on date from and to mDate buttons
				 */
				mFromDateButton.setText(mFormateAndConvertDateToString(mFromDateCalendar));
				mToDateButton.setText(mFormateAndConvertDateToString(mToDateCalendar));
			}
		}
		else
		{
			/*
			 * Set the initial text on date from and to mDate buttons
			 */
			mFromDateButton.setText(mFormateAndConvertDateToString(mFromDateCalendar));
			mToDateButton.setText(mFormateAndConvertDateToString(mToDateCalendar));
		}
	}

	/**
	 * Clicks from any view other than the two date buttons are ignored.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.from_date:
				// VALUE_ONE marks the from date and VALUE_TWO the to date; setDateForDateRange
				// checks the same code to decide which field to update.
				showDatePicker(mFromDateCalendar.getTimeInMillis(), ConstantsBunch.NumericConstants.VALUE_ONE.getNumericType());
				break;

			case R.id.to_date:
				showDatePicker(mToDateCalendar.getTimeInMillis(), ConstantsBunch.NumericConstants.VALUE_TWO.getNumericType());
				break;

			default:
				break;
		}
	}

	private void showDatePicker(long date, int dateType)
	{
		CustomDateTimePickerDialog dateDialogFrag = new CustomDateTimePickerDialog();

		Bundle args = new Bundle();
		// The picker receives the selected field's current value in milliseconds, the code that
		// identifies that field, and a date_range flag set to true.
		args.putLong("appointmentDate", date);
		args.putInt("dateType", dateType);
		args.putBoolean("date_range", true);
		dateDialogFrag.setArguments(args);

		dateDialogFrag.show(getActivity().getSupportFragmentManager(), "date_fragement");
	}

	/**
	 * Static entry point for a picked date: it clears milliseconds, seconds and minutes, sets HOUR
	 * to 0, then updates both the button text and the matching calendar of sInstance. Any dateType
	 * other than VALUE_ONE's value is treated as the to date.
	 */
	public static void setDateForDateRange(Calendar calendarSelected, int dateType)
	{
		calendarSelected.set(Calendar.MILLISECOND, 0);
		calendarSelected.set(Calendar.SECOND, 0);
		calendarSelected.set(Calendar.MINUTE, 0);
		calendarSelected.set(Calendar.HOUR, 0);

		if (dateType == ConstantsBunch.NumericConstants.VALUE_ONE.getNumericType())
		{
			sInstance.mFromDateButton.setText(sInstance.mFormateAndConvertDateToString(calendarSelected));
			sInstance.mFromDateCalendar.setTimeInMillis(calendarSelected.getTimeInMillis());
		}
		else
		{
			sInstance.mToDateButton.setText(sInstance.mFormateAndConvertDateToString(calendarSelected));
			sInstance.mToDateCalendar.setTimeInMillis(calendarSelected.getTimeInMillis());
		}
	}
}
