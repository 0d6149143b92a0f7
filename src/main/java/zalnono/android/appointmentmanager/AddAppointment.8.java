/*
 * Backs an appointment form, taking customer, type, location, notes and amount from its fields and
 * turning them into database rows, alarms and outgoing SMS and email. The shared attendee list
 * drives almost everything: each save, send and reminder step walks it and skips entries flagged
 * deleted. The type spinner's position indexes mTypeNameList or mNextTypeNameList, and position 0
 * always leaves the type empty. A per-reminder integer code links the customer reminder row, its
 * alarm and its sent-history rows, so deleteAllCustomerReminder can later remove all three by code
 * before flushing the appointment's customer reminders.
 */
package zalnono.android.appointmentmanager;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import com.google.api.services.calendar.Calendar;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.RemindBeforeSingleChoiceDialogFragment;
import zalnono.android.appointmentmanager.adapters.RepeateTimeModel;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.onlinecal.CalendarModel;

public class AddAppointment extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener,
		View.OnTouchListener,
		RemindBeforeSingleChoiceDialogFragment.AlertSetReminderListener,
		PurchaseConfirmationDialog.OnClickPurchaseListener,
		AdapterView.OnItemSelectedListener,
		SPInAppBillingHandler.PurchaseStatusEvent, TextWatcher {

	private EditText mNotes;
	AutoCompleteTextView mAutoCompleteTextView;
	private EditText mAmountEditText;
	private EditText mCountryCodeEditText;
	private AutoCompleteTextView mNextLocationText;
	/**
	 * When true, a customer SMS reminder is set up even at reminder position 0; otherwise position
	 * 0 sets up none.
	 */
	private boolean mIsFixedTimeActivated = false;
	/**
	 * Only the value 0 lets saveOrUpdateReminder store and arm the owner's reminder; any other
	 * value deletes it.
	 */
	private int mAppointmentStatus = 0;
	private ArrayList<AttendeeModel> mAttendeeList;
	/**
	 * Holds the last position handed to validateReminderTime or validateReminderTimeForRepeat for
	 * the main or repeated appointment; it is overwritten on every qualifying call.
	 */
	private int mRemindMeBeforeSMSPositionFlag = 0;
	private int mNextRemindMeBeforeSMSPositionFlag = 0;
	private AutoCompleteTextView mLocationText;
	private AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
	private ArrayList<String> mTypeNameList;
	private EditText mClientNumberText;
	private SharedPreferences mSharedPrefs;
	private ArrayList<String> mTagList;
	private long mSMSAppointmentDate;
	private long mSMSAppointmentToTime;
	/**
	 * Starts at 0 and is passed as the scheduled send time for the main appointment's customer
	 * reminder.
	 */
	private long mSMSReminderDate = 0;
	private long mSMSNextAppointmentDate;
	private long mSMSNextAppointmentToTime;
	private long mNextSMSReminderDate = 0;
	private ArrayList<String> mNextTypeNameList;
	/**
	 * Used as the context for alarm and email work started here; it must be assigned before those
	 * methods run.
	 */
	static AddAppointment sThisInstance;
	public CalendarModel model = new CalendarModel();

	/**
	 * Adds the customer currently typed in the customer field to the attendees
	 * unless an attendee with the same number (or, without a number, the same
	 * name) is already present.
	 */
	private void saveActiveCustomer() {
		// An empty or blank customer field adds nothing.
		if (mAutoCompleteTextView.getText().toString().trim().length() != 0) {
			boolean isCustomerAlreadyInAttendeeList = false;
			AppointmentModel activeCustomer = new AppointmentModel();
			activeCustomer.setCustomerName(mAutoCompleteTextView.getText().toString());
			// The country code and number are set only when a number was typed, so a name-only
			// customer keeps whatever defaults AppointmentModel gives.
			if (mClientNumberText.getText().toString().trim().length() != 0) {
				activeCustomer.setCountryCode(
						mCountryCodeEditText.getText().toString());
				activeCustomer.setContactNumber(mClientNumberText.getText()
						.toString());
			}
			for (AttendeeModel attendee : mAttendeeList) {
				if (!attendee.getIsDeleted()) {
					// Country code and number are joined, so an attendee with code "+1" and number
					// "5550100" matches a typed customer only if that customer's code and number
					// join to "+1" plus "5550100".
					String attendeeNumber = attendee.getCode()
							+ attendee.getAttendeeNumber();
					// Attendees that have a number are matched on the joined number alone,
					// whatever their names.
					if (attendeeNumber.length() != 0)
					{
						if (attendeeNumber.equals(activeCustomer.getCountryCode()
								+ activeCustomer.getContactNumber()))
						{
							isCustomerAlreadyInAttendeeList = true;
							break;
						}
					}
					else
					{
						// Without a stored number, both the name and the joined number must match.
						if (attendee.getAttendeeName().equals(activeCustomer.getClientName()) &&
								attendeeNumber.equals(activeCustomer.getCountryCode()
										+ activeCustomer.getContactNumber()))
						{
							isCustomerAlreadyInAttendeeList = true;
							break;
						}
					}
				}
			}
			if (!isCustomerAlreadyInAttendeeList) {
				// The second argument is passed as true; the method's code is not in this class.
				getContactWiseData(activeCustomer, true);
			}
		}
	}

	/**
	 * A customer SMS reminder for the main appointment is made only when the checkbox is visible
	 * and checked and either the position is above 0 or fixed time is on. It then calls
	 * validateReminderTime and, if that returns true, schedules with the current mSMSReminderDate.
	 */
	private void decideAndAssignSMSReminderToCustomer(
			CheckBox reminderCheckBox, int orignalPosition, int appointmentId,
			String clientName, String clientNumber, String type,
			String location) {
		int reminderPosition = orignalPosition;
		if (reminderCheckBox.getVisibility() == View.VISIBLE) {
			if ((reminderCheckBox.isChecked())
					&& (reminderPosition > 0 || (mIsFixedTimeActivated))) {
				mRemindMeBeforeSMSPositionFlag = reminderPosition;
				boolean isValidateReminder = validateReminderTime(
						mRemindMeBeforeSMSPositionFlag, mSMSAppointmentDate, false);
				if (isValidateReminder) {
					assignRemindersToCustomer(appointmentId,
							mSMSAppointmentDate, mSMSAppointmentToTime,
							mSMSReminderDate, mRemindMeBeforeSMSPositionFlag,
							clientName, clientNumber, type, location);

				}
			}
		}
	}

	private void decideAndAssignSMSReminderToCustomerForRepeatedAppointments(
			CheckBox reminderCheckBox, int orignalPosition, int appointmentId,
			String clientName, String clientNumber, String type,
			String location, RepeateTimeModel repeatModel) {
		int reminderPosition = orignalPosition;
		if (reminderCheckBox.getVisibility() == View.VISIBLE) {
			if ((reminderCheckBox.isChecked())
					&& (reminderPosition > 0 || (mIsFixedTimeActivated))) {
				mRemindMeBeforeSMSPositionFlag = reminderPosition;
				// Here the reminder time is the return value itself, and any value of 0 or less
				// stops the reminder. The repeat model supplies the appointment's start and end
				// times instead of the activity fields.
				long reminderDate = validateReminderTimeForRepeat(
						mRemindMeBeforeSMSPositionFlag, repeatModel.mSMSAppointmentDate);
				if (reminderDate>0) {
					assignRemindersToCustomer(appointmentId,
							repeatModel.mSMSAppointmentDate, repeatModel.mSMSAppointmentToTime,
							reminderDate, mRemindMeBeforeSMSPositionFlag,
							clientName, clientNumber, type, location);

				}
			}
		}
	}
	/**
	 * Mirrors the main-appointment check for the follow-up appointment. It uses the
	 * next-appointment date fields and mNextSMSReminderDate, and passes true as the third argument
	 * of validateReminderTime.
	 */
	private void decideAndAssignNextSMSReminderToCustomer(
			CheckBox reminderCheckBox, int remindMeBeforePosition,
			int appointmentId, String clientName, String clientNumber,
			String type, String location) {

		int nxtRemindMeBeforePosition = remindMeBeforePosition;
		if (reminderCheckBox.getVisibility() == View.VISIBLE) {
			// If it checked and the time position or fixed time is activated
			if ((reminderCheckBox.isChecked())
					&& (nxtRemindMeBeforePosition > 0 || (mIsFixedTimeActivated))) {
				mNextRemindMeBeforeSMSPositionFlag = nxtRemindMeBeforePosition;
				// Validate time
				boolean isValidateReminder = validateReminderTime(
						mNextRemindMeBeforeSMSPositionFlag,
						mSMSNextAppointmentDate, true);
				// if true set the customer reminder
				if (isValidateReminder) {
					assignRemindersToCustomer(appointmentId,
							mSMSNextAppointmentDate, mSMSNextAppointmentToTime,
							mNextSMSReminderDate,
							mNextRemindMeBeforeSMSPositionFlag, clientName,
							clientNumber, type, location);

				}
			}
		}

	}

	/**
	 * Information about each attendee is stored in the customer table and
	 * linked to the appointment in the attendee table.
	 * 
	 * @param appointmentId
	 *            for that information is added inside attendeetable.
	 */
	private void saveCustomersAndAttendees(int appointmentId) {
		// Storing values in customer table
		if (mAttendeeList != null) {
			for (AttendeeModel list : mAttendeeList) {
				if (!list.getIsDeleted()) {
					// The adapter's long result is narrowed to int. A result of 0 skips linking
					// that customer to the appointment.
					int id = (int) mAppointmentDatabaseAdapter.updateOrAddCustomer(
							list.getAttendeeName(), list.getCode(),
							list.getAttendeeNumber(), list.getAttendeeEmail(),
							list.getAttendeeAddress(), "");
					if (id != 0) {
						mAppointmentDatabaseAdapter.addAttendee(id,
								appointmentId);
					}
				}
			}
		}
	}

	/**
	 * This method is responsible for sending confirmation sms to all the
	 * customers
	 */
	private void sendConfirmationOptimum(Spinner spin, String dateSelection) {

		// The type stays empty when the spinner is on position 0.
		String type = "";

		int c = 0;
		if (spin.getSelectedItemPosition() != 0) {
			type = mTypeNameList.get(spin.getSelectedItemPosition());
		}

		String location = mLocationText.getText().toString().trim();

		// c counts every list entry, deleted ones included, so the index passed for the third
		// attendee is 2 even if the first was deleted.
		for (AttendeeModel customer : mAttendeeList) {
			if (!customer.getIsDeleted())
				Utility.sendAppointmentConfirmationSMSForRepeatedTimes(this,
						dateSelection, customer.getAttendeeName(),
						customer.getCode() + customer.getAttendeeNumber(),
						type, c, location);
			c++;
		}
	}
	private void sendConfirmationOptimumEmail(Spinner spin, String dateSelection) {

		String type = "";
		// The tag list is rebuilt on each call. The amount tag takes the currency preference, so
		// with no preference saved it reads "#$ Appt-Amount#".
		mTagList = new ArrayList<String>();
		mTagList.add("Tag");
		mTagList.add("#customerName#");
		mTagList.add("#Appt-DateTime#");
		mTagList.add("#Appt-Type#");
		mTagList.add("#Appt-Location#");
		mTagList.add("#Appt-Notes#");
		// mSharedPrefs must be assigned before this point, or the preference lookup fails.
		mTagList.add("#" + mSharedPrefs.getString("currencyPref", "$")
				+ " Appt-Amount#");
		if (spin.getSelectedItemPosition() != 0) {
			type = mTypeNameList.get(spin.getSelectedItemPosition());
		}

		String location = mLocationText.getText().toString().trim();
		String notes = mNotes.getText().toString().trim();
		long amount = 0;
		try {
			// Any text that Long.parseLong rejects leaves the amount at 0, including an empty
			// field or a decimal such as "12.5".
			amount = Long.parseLong(mAmountEditText.getText()
					.toString());
		} catch (Exception e) {
			// If exception occurred just keep value zero
		}
		// One background task gets the whole attendee list, unlike the SMS methods, which send per
		// attendee.
		new SendEmailAsyncTask(sThisInstance, mAttendeeList,
				"Your appointment is confirmed", dateSelection, false,
				mTagList, true, type, location, notes,amount).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Sends sms confirmation message to all attendees.
	 */
	private void sendConfirmation(Spinner spin, long alrmTimeInMs,
			long endTime, boolean isNextAppointment, boolean isTextConfirm) {

		String type = "";

		int c = 0;
		// With isNextAppointment true, both type and location come from the follow-up
		// appointment's spinner list and field.
		if (spin.getSelectedItemPosition() != 0) {
			if (isNextAppointment) {
				type = mNextTypeNameList.get(spin.getSelectedItemPosition());
			} else {
				type = mTypeNameList.get(spin.getSelectedItemPosition());
			}
		}

		String location;
		if (isNextAppointment) {
			location = mNextLocationText.getText().toString().trim();
		} else {
			location = mLocationText.getText().toString().trim();
		}
		for (AttendeeModel customer : mAttendeeList) {
			if (!customer.getIsDeleted())
				Utility.sendAppointmentConfirmationSMS(
						this,
						customer.getAttendeeName(),
						customer.getCode() + customer.getAttendeeNumber(),
						alrmTimeInMs, endTime, type, isTextConfirm, c, location);
			// Counts deleted entries too, so c stays equal to the customer's index in
			// mAttendeeList.
			c++;
		}
	}

	/**
	 * 
	 * This method is responsible for sending thank you sms privately
	 */
	private void sendThankYouMessage(Spinner spin, long alrmTimeInMs,
			long endTime, boolean isNextAppointment, boolean isTextConfirm,
			String notes, long amount) {

		String type = "";

		int c = 0;
		if (spin.getSelectedItemPosition() != 0) {
			if (isNextAppointment) {
				type = mNextTypeNameList.get(spin.getSelectedItemPosition());
			} else {
				type = mTypeNameList.get(spin.getSelectedItemPosition());
			}
		}
		String location;
		if (isNextAppointment) {
			location = mNextLocationText.getText().toString().trim();
		} else {
			location = mLocationText.getText().toString().trim();
		}
		// Deleted entries get no message but still advance c.
		for (AttendeeModel customer : mAttendeeList) {
			if (!customer.getIsDeleted())
				Utility.sendThankYouSMS(this, customer.getAttendeeName(),
						customer.getCode() + customer.getAttendeeNumber(),
						alrmTimeInMs, endTime, type, isTextConfirm, c,
						location, notes, amount);
			c++;
		}
	}

	private void sendCancelledMessage(Spinner spin, long alrmTimeInMs,
			long endTime, boolean isNextAppointment, boolean isTextConfirm,
			String notes, long amount) {

		String type = "";

		int c = 0;
		if (spin.getSelectedItemPosition() != 0) {
			if (isNextAppointment) {
				type = mNextTypeNameList.get(spin.getSelectedItemPosition());
			} else {
				type = mTypeNameList.get(spin.getSelectedItemPosition());
			}
		}
		String location;
		if (isNextAppointment) {
			location = mNextLocationText.getText().toString().trim();
		} else {
			location = mLocationText.getText().toString().trim();
		}
		// Same per-attendee walk as the thank-you SMS, passing notes and amount through to
		// Utility.sendCancelledSMS.
		for (AttendeeModel customer : mAttendeeList) {
			if (!customer.getIsDeleted())
				Utility.sendCancelledSMS(this, customer.getAttendeeName(),
						customer.getCode() + customer.getAttendeeNumber(),
						alrmTimeInMs, endTime, type, isTextConfirm, c,
						location, notes, amount);
			c++;
		}
	}

	private void sendThankYouEmail(Spinner spin, long alarmTimeInMs,
			long endTimeInMs, boolean isNextAppointment, boolean isTextConfirm,
			String notes, long amount) {
		String type = "";

		int c = 0;
		if (spin.getSelectedItemPosition() != 0) {
			if (isNextAppointment) {
				type = mNextTypeNameList.get(spin.getSelectedItemPosition());
			} else {
				type = mTypeNameList.get(spin.getSelectedItemPosition());
			}
		}
		String location;
		if (isNextAppointment) {
			location = mNextLocationText.getText().toString().trim();
		} else {
			location = mLocationText.getText().toString().trim();
		}
		// Starts one background email task per attendee that is not deleted, each addressed to
		// that attendee's stored email.
		for (AttendeeModel customer : mAttendeeList) {
			if (!customer.getIsDeleted())
				new SendThankYouEmailAsyncTask(
						this,
						"Appointment Completed",
						customer.getAttendeeEmail(),
						true,
						customer.getAttendeeName(),
						customer.getCode() + customer.getAttendeeNumber(),
						alarmTimeInMs, endTimeInMs, type, isTextConfirm, c,
						location, notes, amount).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			c++;
		}

	}

	/**
	 * Saves and sets the reminder of an active appointment. When there is no
	 * reminder time or the appointment is not active, any reminder existing
	 * for the appointmentId is deleted.
	 */
	private void saveOrUpdateReminder(int appointmentId,
			long alrmTimeInMs, long alrmTimeInMilliSeconds,
			int remindMeBeforePosition) {
		// The reminder is stored and armed only when its time is positive and the status is 0; in
		// every other case the stored reminder and any active alarm for this appointment are
		// removed.
		if (alrmTimeInMilliSeconds > 0 && mAppointmentStatus == 0) {
			// If reminder record already exist -> update
			int id = (int) mAppointmentDatabaseAdapter.saveReminder(
					appointmentId, alrmTimeInMilliSeconds,
					remindMeBeforePosition);
			// The alarm is set only if saveReminder returned a non-zero id.
			if (id != 0) {
				Utility.setAppointmentReminder(sThisInstance,
						remindMeBeforePosition, alrmTimeInMs,
						alrmTimeInMilliSeconds, appointmentId);
			}
		} else {
			// If reminder was disabled and if status is not active delete
			// the reminder
			mAppointmentDatabaseAdapter
					.deleteReminderOfAppointment(appointmentId);
			// Delete any active reminders
			Utility.deactivateReminder(this, appointmentId, true, false);
		}
	}

	/**
	 * Set automatic SMS reminders for customers
	 * 
	 * @param appointmentId
	 * @param alrmTimeInMs
	 * @param endTime
	 * @param alrmTimeInMilliSeconds
	 * @param remindMeBeforePosition
	 * @param clientName
	 * @param mobileNumber
	 * @param type
	 * @param location
	 */
	private void assignRemindersToCustomer(int appointmentId,
			long alrmTimeInMs, long endTime, long alrmTimeInMilliSeconds,
			int remindMeBeforePosition, String clientName,
			String mobileNumber, String type, String location) {
		// Reloads the default preferences, so mSharedPrefs is set again on every scheduling call.
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The current time in milliseconds, narrowed to int, serves as the one code shared by the
		// customer reminder row, the alarm and each history row. deleteAllCustomerReminder depends
		// on it to find them again.
		int code = (int) System.currentTimeMillis();
		// If reminder record already exist -> update
		mAppointmentDatabaseAdapter.saveCustomerReminder(appointmentId,
				alrmTimeInMilliSeconds, remindMeBeforePosition, code);

		Utility.setAutoSMSReminder(sThisInstance, remindMeBeforePosition,
				alrmTimeInMs, endTime, alrmTimeInMilliSeconds, appointmentId,
				code);
		if (mAttendeeList.size()>0){
			// Writes one "Scheduled" history row for every entry in mAttendeeList, each with that
			// attendee's own filled-in message body.
			for (int i = 0; i < mAttendeeList.size(); i++) {
				ArrayList<String> tagList = new ArrayList<String>();
				tagList.add("Insert Tag");
				tagList.add("#customerName#");
				tagList.add("#Appt-DateTime#");
				tagList.add("#Appt-Type#");
				tagList.add("#Appt-Location#");
				// Retrieve Template message
				String defTemplate = "Dear #customerName#, this is a reminder! #Appt-Type# has been confirmed for #Appt-DateTime#. Thanks!";
				// A saved template overrides the default. Each tag is replaced in turn, so "Hi
				// #customerName#, #Appt-Type# at #Appt-Location#" with type "Checkup" and location
				// "Room 2" becomes "Hi <attendee name>, Checkup at Room 2".
				String finalTemplateBody = mSharedPrefs.getString(
						ConstantsBunch.KEY_AUTO_SMS, defTemplate);
				String finalBody = finalTemplateBody;
				// appointment date
				java.util.Calendar appptcalendar = java.util.Calendar
						.getInstance();
				appptcalendar.clear();
				appptcalendar.setTimeInMillis(alrmTimeInMs);
				// The appointment start uses the saved date-format preference plus " hh:mm a",
				// with "dd-MMM-yyyy" when none is saved.
				SimpleDateFormat formatter = new SimpleDateFormat(mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")+" hh:mm a",
						Locale.getDefault());
				String dateTime = formatter.format(appptcalendar.getTime());
				// A positive end time adds " to " and the end time in "hh:mm a", for example "...
				// 10:00 AM to 11:00 AM".
				if (endTime > 0) {
					SimpleDateFormat formatter1 = new SimpleDateFormat(
							"hh:mm a", Locale.getDefault());
					dateTime = new StringBuilder(dateTime).append(" to ")
							.append(formatter1.format(endTime)).toString();
				}
				
				SimpleDateFormat formate = new SimpleDateFormat(mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")+" hh:mm a",
						Locale.getDefault());
				// The time the SMS is scheduled to go out, in the same pattern as the appointment
				// start.
				String scheduledAt = formate.format(alrmTimeInMilliSeconds);
				if (finalBody.contains(tagList.get(1))) {
					finalBody = finalBody.replace(tagList.get(1),
							mAttendeeList.get(i).getAttendeeName());
				} else {
					finalBody = finalBody.replace(tagList.get(1), "");
				}
				if (finalBody.contains(tagList.get(2))) {
					finalBody = finalBody.replace(tagList.get(2), dateTime);
				} else {
					finalBody = finalBody.replace(tagList.get(2), "");
				}
				if (finalBody.contains(tagList.get(3))) {
					finalBody = finalBody.replace(tagList.get(3), type);
				} else {
					finalBody = finalBody.replace(tagList.get(3), "");
				}
				if (finalBody.contains(tagList.get(4))) {
					finalBody = finalBody.replace(tagList.get(4), location);
				} else {
					finalBody = finalBody.replace(tagList.get(4), "");
				}
				// While "IsRemoveAddItemPurchased" is missing or "NO", the app's promotional
				// string is appended. Otherwise the signature URL is appended on a new line, but
				// only when both the online calendar and the signature-URL preferences are true.
				if (mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO")
						.equals("NO")) {
					finalBody = new StringBuilder(finalBody).append(
							getResources().getString(R.string.zalnono_add_string))
							.toString();
				}else{
					if(mSharedPrefs.getBoolean("is_online_calendar_enabled", false) && mSharedPrefs.getBoolean("attach_sms_signature_url", false))
					{
						String url = mSharedPrefs.getString("mmd_url_for_signature", "");
						finalBody = new StringBuilder(finalBody).append("\n").append(url).toString();
					}
				}

				// The stored number is the attendee number without its country code. The history
				// row carries the same code as the reminder so it can be deleted by code later.
				mAppointmentDatabaseAdapter.saveStatusToSentHistory(
						mAttendeeList.get(i).getAttendeeName(),
						mAttendeeList.get(i).getAttendeeNumber(), "Scheduled",
						scheduledAt, finalBody, dateTime, type, location, code);

			}
		}

	}

	/**
	 * Deletes any SMSCustomer reminders if any
	 * 
	 * @param appointmentId
	 */
	private void deleteAllCustomerReminder(int appointmentId) {
		// Each code here is one set up in assignRemindersToCustomer. A code of 0 is skipped, and
		// every other code has its alarm deactivated and its history rows deleted.
		ArrayList<Integer> reminderCodes = mAppointmentDatabaseAdapter
				.getSMSReminderCodes(appointmentId);
		for (int code : reminderCodes) {
			if (code != 0) {
				// Delete any active reminders
				Utility.deactivateReminder(this, code, false, false);
				// delete sms sent history associated with the appointment
				mAppointmentDatabaseAdapter.deleteSMSHistoryByCode(code);
			}
		}
		// Delete all conditional reminders related to this appointment
		mAppointmentDatabaseAdapter.flushCustomerReminders(appointmentId);

	}
}
