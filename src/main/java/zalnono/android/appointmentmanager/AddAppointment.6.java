/*
 * Manages the scheduling part of the appointment entry screen: a main date and an optional later
 * "next" date, each kept as a display time, an SMS time, an end time and a derived reminder time.
 * setAppointmentDateTime stores a picked date and refreshes the button text, then recomputes both
 * reminder times through changeReminderStatus and changeSMSReminderStatus. When the call is tagged
 * and repeating is on, it fills the matching repeat slot instead. authenticateReminder opens the
 * reminder-choice dialog only once a date is picked and its SMS time still allows a reminder.
 * validateAllFields gates saving on a customer and a chosen main date.
 */
package zalnono.android.appointmentmanager;

import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;
import java.util.ArrayList;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.RemindBeforeSingleChoiceDialogFragment;
import zalnono.android.appointmentmanager.adapters.RepeateTimeModel;
import zalnono.android.appointmentmanager.adapters.Utility;

public class AddAppointment extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
		View.OnFocusChangeListener, View.OnTouchListener,
		RemindBeforeSingleChoiceDialogFragment.AlertSetReminderListener,
		PurchaseConfirmationDialog.OnClickPurchaseListener, AdapterView.OnItemSelectedListener,
		SPInAppBillingHandler.PurchaseStatusEvent, TextWatcher {

	/**
	 * Static, so it is shared by every instance of this activity and is overwritten on each
	 * setAppointmentDateTime call.
	 */
	private static boolean mIsNextDate = false;
	private Button mAppointDate, mNextAppoDate;
	private CheckBox mRepeateChecked;
	private ImageButton mReminderDateButton, mNextReminderDateButton;
	private LinearLayout repeateLayout;
	private ViewGroup mAttendeesContainer;
	private ArrayList<RepeateTimeModel> mRepeateTimesList;
	private ArrayList<Button> repeatedButtonsList;
	
	private long mAppointmentDate;
	private long mNextAppointmentDate;
	private long mAppointmentToTime;
	private long mNextAppointmentToTime;

	private long mSMSAppointmentDate;
	private long mSMSNextAppointmentDate;
	private long mSMSAppointmentToTime;
	private long mSMSNextAppointmentToTime;
	/**
	 * A value of 0 means no reminder is active; the change*ReminderStatus methods write 0 whenever
	 * the computed time is already past.
	 */
	private long mAppointmentReminderDate = 0, mNextAppointmentReminderDate = 0;
	private long mSMSReminderDate = 0, mNextSMSReminderDate = 0;
	private boolean mIsUpdate = false;

	/**
	 * Remind-before choices, kept as list positions; they are handed to the reminder dialog and to
	 * Utility.getExactBeforeReminderTime to turn a date into a reminder time.
	 */
	private int mRemindMeBeforePositionFlag = 0;
	private int mNextRemindMeBeforePositionFlag = 0;
	private int mRemindMeBeforeSMSPositionFlag = 0;
	private int mNextRemindMeBeforeSMSPositionFlag = 0;
	private int mToTimeSelectedIndexForRepeateTimes = 0;

	AutoCompleteTextView mAutoCompleteTextView;

	/**
	 * Any view ID other than add_next_reminder_button is treated as the main reminder button. The
	 * dialog gets "which" 1 for the main date or 2 for the next date, the saved position and the
	 * SMS date.
	 */
	private void authenticateReminder(int viewID) {
		Button appoDateButton = mAppointDate;
		String dateAndTimeButtonText = getResources().getString(
				R.string.date_time_button);

		long tempReminderTime = mSMSAppointmentDate;
		int tempRemindMeBeforePositionFlag = mRemindMeBeforePositionFlag;
		int tempNoti = 1;

		if (viewID == R.id.add_next_reminder_button) {
			appoDateButton = mNextAppoDate;
			dateAndTimeButtonText = getResources().getString(
					R.string.next_date_and_time_button);
			tempReminderTime = mSMSNextAppointmentDate;
			tempRemindMeBeforePositionFlag = mNextRemindMeBeforePositionFlag;
			tempNoti = 2;
		}

		// A button still showing its placeholder string means no date has been picked yet, so no
		// reminder can be chosen.
		if (appoDateButton.getText().equals(dateAndTimeButtonText)) {
			Toast.makeText(this,
					getResources().getString(R.string.toast_select_date_time),
					Toast.LENGTH_LONG).show();
		} else {
			// Validity is checked against the SMS copy of the date, not the display date.
			if (Utility.isReminderIsValid(tempReminderTime)) {
				FragmentManager fm = getFragmentManager();
				RemindBeforeSingleChoiceDialogFragment alertDialog = new RemindBeforeSingleChoiceDialogFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("position", tempRemindMeBeforePositionFlag);
				bundle.putLong("date", tempReminderTime);
				bundle.putInt("which", tempNoti);

				alertDialog.setArguments(bundle);
				alertDialog.show(fm, "alert_dialog_remind_before");
			} else {

				Toast.makeText(
						this,
						getResources().getString(
								R.string.toast_past_reminder),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * isNextDate routes the value to the next-date fields. Otherwise TagID chooses between the
	 * main date and the repeat slot whose button tag equals TagID.
	 */
	private void setAppointmentDateTime(long calenderObject,
			long calenderObjectToTime, long calenderObjectToTimeForSMS,
			boolean isNextDate, long calenderObjectForSMS, String TagID) {
		mIsNextDate = isNextDate;

		if (mIsNextDate) {
			// The next date must be strictly later than the main date; an equal time is rejected
			// too. A rejection only resets the button text and leaves the previously stored
			// next-date fields as they were.
			if (calenderObject > mAppointmentDate) {

				mNextAppointmentDate = calenderObject;
				mSMSNextAppointmentDate = calenderObjectForSMS;
				mNextAppointmentToTime = calenderObjectToTime;
				mSMSNextAppointmentToTime = calenderObjectToTimeForSMS;

				updateNextAppointmentDate(formateAndConvertDateToString(
						calenderObject, calenderObjectToTime));
				changeReminderStatus(mNextRemindMeBeforePositionFlag,
						calenderObject, false);
				changeSMSReminderStatus(mNextRemindMeBeforeSMSPositionFlag,
						calenderObject, false);
			} else {
				mNextAppoDate.setText(getResources().getString(
						R.string.next_date_and_time_button));
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.toast_past_date),
						Toast.LENGTH_LONG).show();
			}
		} else {

			String timeString = TagID;
			// Only the untagged call updates the main date. A tagged call skips this block and is
			// handled by the repeat loop below.
			if (timeString.equals("")) {
				mAppointmentDate = calenderObject;
				mSMSAppointmentDate = calenderObjectForSMS;
				mAppointmentToTime = calenderObjectToTime;
				mSMSAppointmentToTime = calenderObjectToTimeForSMS;
				updateAppointmentDate(formateAndConvertDateToString(
						calenderObject, calenderObjectToTime));
				changeReminderStatus(mRemindMeBeforePositionFlag,
						calenderObject, true);
				changeSMSReminderStatus(mRemindMeBeforeSMSPositionFlag,
						calenderObject, true);

				// If the new main date reaches or passes the stored next date, only the next
				// button's label is reset. mNextAppointmentDate itself keeps its old value.
				if (mAppointmentDate >= mNextAppointmentDate
						&& mNextAppoDate != null) {
					mNextAppoDate.setText(getResources().getString(
							R.string.next_date_and_time_button));
				}
			}

			// Relies on repeatedButtonsList and mRepeateTimesList being index-aligned: the button
			// found at i has its times written into the model at the same i.
			if (mRepeateChecked.isChecked()) {
				for (int i = 0; i < repeatedButtonsList.size(); i++) {
					if (repeatedButtonsList.get(i).getTag().toString()
							.equals(TagID)) {
						repeatedButtonsList.get(i).setText(
								formateAndConvertDateToString(calenderObject,
										calenderObjectToTime)
										+ "\nAvailable");
						repeatedButtonsList.get(i)
								.setTextColor(Color.parseColor("#000000"));
						mRepeateTimesList.get(i).mAppointmentDate = calenderObject;
						mRepeateTimesList.get(i).mSMSAppointmentDate = calenderObjectForSMS;
						// Records whichever end-time index is current when the slot is filled.
						mRepeateTimesList.get(i).toTimeSelectedIndex = mToTimeSelectedIndexForRepeateTimes;
						mRepeateTimesList.get(i).mAppointmentToTime = calenderObjectToTime;
						mRepeateTimesList.get(i).mSMSAppointmentToTime = calenderObjectToTimeForSMS;
					}
				}
			}

			// Only for a new appointment: the repeat checkbox appears once a main date exists.
			// Without one, both the checkbox and the repeat layout are hidden.
			if (!mIsUpdate) {
				if (!mAppointDate.getText().equals(
						getResources().getString(R.string.date_time_button))) {
					mRepeateChecked.setVisibility(ViewGroup.VISIBLE);
				} else {
					repeateLayout.setVisibility(ViewGroup.GONE);
					mRepeateChecked.setVisibility(ViewGroup.GONE);
				}
			}
		}
	}

	/**
	 * isUpperReminder picks the main or the next reminder. "Now" is truncated to the start of the
	 * minute. For example, with a reminder at 10:00:00 and the clock at 10:00:45, "now" becomes
	 * 10:00:00, so the reminder counts as past: it is cleared to 0 and the icon is switched off.
	 */
	private void changeReminderStatus(int position, long calenderSelected,
			boolean isUpperReminder) {

		long mCalenderSelected = Utility.getExactBeforeReminderTime(position,
				calenderSelected);
		java.util.Calendar calender = java.util.Calendar.getInstance();
		calender.set(java.util.Calendar.SECOND, 0);
		calender.set(java.util.Calendar.MILLISECOND, 0);

		if (mCalenderSelected <= calender.getTimeInMillis()) {

			if (isUpperReminder) {
				mAppointmentReminderDate = 0;
				mReminderDateButton
						.setImageResource(R.drawable.ic_add_reminder_off);
			} else {
				mNextAppointmentReminderDate = 0;
				mNextReminderDateButton
						.setImageResource(R.drawable.ic_add_reminder_off);
			}

		} else {

			if (isUpperReminder) {
				mAppointmentReminderDate = mCalenderSelected;
				mReminderDateButton
						.setImageResource(R.drawable.ic_add_reminder_active);
				Toast.makeText(
						this,
						getResources().getString(
								R.string.toast_reminder_activated),
						Toast.LENGTH_SHORT).show();

			} else {
				mNextAppointmentReminderDate = mCalenderSelected;
				mNextReminderDateButton
						.setImageResource(R.drawable.ic_add_reminder_active);
				Toast.makeText(
						this,
						getResources().getString(
								R.string.toast_reminder_activated),
						Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Same past-time rule as changeReminderStatus, but it only sets the SMS reminder fields, with
	 * no icon change or toast.
	 */
	private void changeSMSReminderStatus(int position, long calenderSelected,
			boolean isUpperReminder) {

		long mCalenderSelected = Utility.getExactBeforeReminderTime(position,
				calenderSelected);
		java.util.Calendar calender = java.util.Calendar.getInstance();
		calender.set(java.util.Calendar.SECOND, 0);
		calender.set(java.util.Calendar.MILLISECOND, 0);

		if (mCalenderSelected <= calender.getTimeInMillis()) {
			if (isUpperReminder) {
				mSMSReminderDate = 0;
			} else {
				mNextSMSReminderDate = 0;
			}
		} else {

			if (isUpperReminder) {
				mSMSReminderDate = mCalenderSelected;
			} else {
				mNextSMSReminderDate = mCalenderSelected;
			}
		}
	}

	/**
	 * Runs checkCountryCode before any check. It stops at the first failure with a toast and
	 * returns false; true means the form may be saved.
	 */
	private boolean validateAllFields() {
		checkCountryCode();
		// With no attendee views added, a typed customer name is required before the date is
		// checked.
		if (mAttendeesContainer.getChildCount() == 0) {

			if (mAutoCompleteTextView.getText().length() == 0) {
				mAutoCompleteTextView.requestFocus();
				Toast.makeText(
						this,
						getResources().getString(
								R.string.toast_customer_name_validation),
						Toast.LENGTH_LONG).show();
				return false;
			} else if (mAppointDate.getText().equals(
					getResources().getString(R.string.date_time_button))) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.toast_appointment_date_validation),
						Toast.LENGTH_LONG).show();

				return false;
			}

			return true;
		}

		// When attendees exist, the name field is not checked; only a chosen main date is
		// required.
		if (mAppointDate.getText().equals(
				getResources().getString(R.string.date_time_button))) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.toast_appointment_date_validation),
					Toast.LENGTH_LONG).show();

			return false;
		}

		return true;
	}

}
