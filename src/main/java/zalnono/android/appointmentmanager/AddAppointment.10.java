/*
 * Collects the details of a new appointment: its status, amount, reminders and follow-up message
 * choices. The status radio callbacks set mAppointmentStatus to 0 (none), 1 (completed) or 2
 * (cancelled) and show or hide the amount, payment and message views to match. Completed and
 * cancelled both call ignoreReminders, which clears the reminder state and disables the reminder
 * controls. Reminder dialog results arrive in onSetReminderClick, and the two validate methods
 * turn an offset position into a future reminder time. Billing results show a toast and, on
 * success, record the purchase and hide the ads. The view fields and mSharedPrefs are used without
 * null checks, so they must be assigned before any callback runs.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.AdView;
import com.google.api.services.calendar.Calendar;
import java.util.ArrayList;
import zalnono.android.appointmentmanager.adapters.AppointmentTypeModel;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.RemindBeforeSingleChoiceDialogFragment;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.onlinecal.CalendarModel;

/**
 * This class is used to create a new appointment in the application.
 */
public class AddAppointment extends FragmentActivity
 implements View.OnClickListener, AdapterView.OnItemClickListener,
 RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener, View.OnTouchListener,
 RemindBeforeSingleChoiceDialogFragment.AlertSetReminderListener,
 PurchaseConfirmationDialog.OnClickPurchaseListener,
 AdapterView.OnItemSelectedListener, SPInAppBillingHandler.PurchaseStatusEvent, TextWatcher {

    /**
     * Reminder and SMS checkboxes. ignoreReminders disables and unchecks all five, and the None
     * status enables the three customer reminders and mConfirmationSms again.
     */
    private CheckBox mFixReminder, mRemindToCustomer_1, mRemindToCustomer_2,
	    mRemindToCustomer_3, mConfirmationSms;
    private EditText mCountryCodeEditText, mAmountEditText, mReceivedAmountEditText,
	    mBalanceAmountEditText;
    private RadioButton mRadioReceivedFullAmt;
    private LinearLayout mAmountLayout, mChooseFullPartialLayout, mPartialLayout;
    private CheckBox thankyouMessageCheckbox, cancellMessageCheckBox, nextAppointmentCheckBox;
    private Spinner mAppointmentTypeSpinner,mNextAppointmentTypeSpinner;
    private InputMethodManager mInputMethodManager;
    /**
     * Reminder time for this appointment in epoch milliseconds, where 0 means no reminder.
     * onSetReminderClick sets it when which is 1, and ignoreReminders clears it.
     */
    private long mAppointmentReminderDate = 0;
    private long mNextAppointmentReminderDate = 0;
    /**
     * Written only by validateReminderTime: isNext false fills mSMSReminderDate and isNext true
     * fills mNextSMSReminderDate.
     */
    private long mSMSReminderDate = 0;
    private long mNextSMSReminderDate = 0;
    /**
     * When true, both validate methods replace the reminder's hour and minute with those stored
     * under the fixed_time preference.
     */
    private boolean mIsFixedTimeActivated = false;
    /**
     * 0 for none, 1 for completed, 2 for cancelled, set by onCheckedChanged.
     */
    private int mAppointmentStatus = 0;
    /**
     * While this is 0, releasing a touch on the type spinner shows the instruction dialog and
     * disables the type spinners.
     */
    private int mAppointmentCount = 0;
    /**
     * Read by the completed branch at the spinner's selected position, so its order must match the
     * spinner's items.
     */
    private ArrayList<AppointmentTypeModel> mTypeList = null;
    /**
     * Offset positions 0 to 9, matching the cases in validateReminderTime. Position 0 together
     * with a date of 0 means no reminder.
     */
    private int mRemindMeBeforePositionFlag = 0;
    private int mNextRemindMeBeforePositionFlag = 0;
    private int mRemindMeBeforeSMSPositionFlag = 0;
    /**
     * The completed branch fills in the amount and the message options only when this is true.
     */
    private boolean mIsThisCustomerMode = false;
    private SPInAppBillingHandler mBillingHandler;
    private TextView mRemoveAdsButton;
    private SharedPreferences mSharedPrefs;
    public CalendarModel model = new CalendarModel();
    private ImageButton mReminderDateButton, mNextReminderDateButton;

    // On status radio button changed
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
	// One listener serves two groups: the status ids (none, completed, cancel) and the payment ids
	// (received full, received partial).
	switch (checkedId) {
	case R.id.radioStatusNone:
	    mReminderDateButton.setEnabled(true);
	    mRemindToCustomer_1.setEnabled(true);
	    mRemindToCustomer_2.setEnabled(true);
	    mRemindToCustomer_3.setEnabled(true);
	    mConfirmationSms.setEnabled(true);
	    mAppointmentStatus = 0;
	    // Hiding the amount views and resetting payment to full clears any earlier partial entry,
	    // so a later switch back to completed starts with empty received and balance fields.
	    mAmountLayout.setVisibility(View.GONE);
	    mChooseFullPartialLayout.setVisibility(View.GONE);
	    mPartialLayout.setVisibility(View.GONE);
	    mReceivedAmountEditText.setText("");
	    mBalanceAmountEditText.setText("");
	    mRadioReceivedFullAmt.setChecked(true);
	    thankyouMessageCheckbox.setChecked(false);
	    thankyouMessageCheckbox.setVisibility(View.GONE);
	    cancellMessageCheckBox.setChecked(false);
	    cancellMessageCheckBox.setVisibility(View.GONE);
	    // The keyboard is hidden because the amount field it was serving is no longer shown.
	    mInputMethodManager.hideSoftInputFromWindow(
		    mAmountEditText.getWindowToken(), 0);
	    nextAppointmentCheckBox.setVisibility(View.GONE);
	    break;
	case R.id.radioStatusCompleted:

	    mAppointmentStatus = 1;
	    if (mIsThisCustomerMode) {
		// set the amount from the appointment type
		long previousAmount = 0;
		// previousAmount stays 0 when the amount field is blank.
		if (mAmountEditText.getText().toString()
			.trim().length() != 0)
		    previousAmount = Long.parseLong(mAmountEditText.getText().toString());
		// The amount is prefilled only when nothing of at least 1 was typed, so a typed value is
		// never overwritten. For example, a typed 250 is kept, while a blank field with a type
		// amount of 500 gets "500" and a type amount of 0 leaves it blank.
		if (mTypeList != null && previousAmount < 1) {
		    AppointmentTypeModel model = mTypeList.get(mAppointmentTypeSpinner.getSelectedItemPosition());
		    if (model.getAmount() != 0)
			mAmountEditText.setText(String.valueOf(model.getAmount()));
		    else
			mAmountEditText.setText("");
		    // With the currency preference off, the amount field is hidden even after it has been
		    // prefilled.
		    if (!mSharedPrefs.getBoolean("currencyCheckPref", false))
			mAmountEditText.setVisibility(View.GONE);
		}
		// The currency preference decides whether the full or partial payment chooser is offered.
		if (mSharedPrefs.getBoolean("currencyCheckPref", false)) {
		    mAmountLayout.setVisibility(View.VISIBLE);
		    mChooseFullPartialLayout.setVisibility(View.VISIBLE);
		} else {
		    mChooseFullPartialLayout.setVisibility(View.GONE);
		}
		cancellMessageCheckBox.setChecked(false);
		cancellMessageCheckBox.setVisibility(View.GONE);
		thankyouMessageCheckbox.setVisibility(View.VISIBLE);
		// The thank-you checkbox starts checked only when the thankYouPref preference is on.
		if (mSharedPrefs.getBoolean("thankYouPref", false)) {
		    thankyouMessageCheckbox.setChecked(true);
		} else {
		    thankyouMessageCheckbox.setChecked(false);
		}
		mAmountEditText.requestFocus();
		mInputMethodManager.showSoftInput(
			mAmountEditText, InputMethodManager.SHOW_IMPLICIT);
		nextAppointmentCheckBox.setVisibility(View.VISIBLE);
		// The label depends on two preferences: email only gives "Email", SMS only gives "SMS",
		// both give "SMS/Email", and neither hides the checkbox that was made visible a few steps
		// earlier.
		if (mSharedPrefs
			.getBoolean("thankYouEmailPref", false) && !mSharedPrefs.getBoolean("thankYouPref", false)) {
		    thankyouMessageCheckbox.setText("Send Completed Appointment Email");
		} else if (!mSharedPrefs
			.getBoolean("thankYouEmailPref", false) && mSharedPrefs.getBoolean("thankYouPref", false)) {
		    thankyouMessageCheckbox.setText("Send Completed Appointment SMS");
		} else if (!mSharedPrefs
			.getBoolean("thankYouEmailPref", false) && !mSharedPrefs.getBoolean("thankYouPref", false)) {
		    thankyouMessageCheckbox.setVisibility(View.GONE);
		} else if (mSharedPrefs
				.getBoolean("thankYouEmailPref", false) && mSharedPrefs.getBoolean("thankYouPref", false)) {
				    thankyouMessageCheckbox.setText("Send Completed Appointment SMS/Email");
		}
	    }
	    // Runs for every completed status, in customer mode or not, so any reminder chosen earlier
	    // is dropped.
	    ignoreReminders();
	    break;
	case R.id.radioStatusCancel:

	    mAppointmentStatus = 2;
	    mAmountLayout.setVisibility(View.GONE);
	    mChooseFullPartialLayout.setVisibility(View.GONE);
	    mPartialLayout.setVisibility(View.GONE);
	    mReceivedAmountEditText.setText("");
	    mBalanceAmountEditText.setText("");
	    mRadioReceivedFullAmt.setChecked(true);
	    thankyouMessageCheckbox.setChecked(false);
	    thankyouMessageCheckbox.setVisibility(View.GONE);
	    mInputMethodManager.hideSoftInputFromWindow(
		    mAmountEditText.getWindowToken(), 0);
	    // The next-appointment option appears for both completed and cancelled, and is hidden only
	    // by the None status.
	    nextAppointmentCheckBox.setVisibility(View.VISIBLE);
	    ignoreReminders();
	    cancellMessageCheckBox.setVisibility(View.VISIBLE);
	    // The cancel-message checkbox is prechecked from the cancelledsmsPref preference, which
	    // defaults to false.
	    if (mSharedPrefs.getBoolean("cancelledsmsPref", false)){
		cancellMessageCheckBox.setChecked(true);
	    }else
		cancellMessageCheckBox.setChecked(false);
	    
	    break;
	// Choosing full payment hides and empties the partial fields. Choosing partial only shows them
	// and keeps whatever was typed.
	case R.id.radioStatusReceivedFull:
	    mPartialLayout.setVisibility(View.GONE);
	    mReceivedAmountEditText.setText("");
	    mBalanceAmountEditText.setText("");
	    break;
	case R.id.radioStatusReceivedPartial:
	    mPartialLayout.setVisibility(View.VISIBLE);
	    break;
	}
    }

    // Ignore the reminders settings
    private void ignoreReminders() {
	// Only this appointment's reminder flags and dates are zeroed. The next-appointment reminder
	// fields are left as they are.
	mRemindMeBeforePositionFlag = 0;
	mAppointmentReminderDate = 0;
	mReminderDateButton.setImageResource(R.drawable.ic_add_reminder_off); // ic_add_reminder_off
	mReminderDateButton
	.setEnabled(false);
	mRemindMeBeforeSMSPositionFlag = 0;
	mSMSReminderDate = 0;
	mRemindToCustomer_1.setEnabled(false);
	mRemindToCustomer_2.setEnabled(false);
	mRemindToCustomer_3.setEnabled(false);
	mFixReminder.setEnabled(false);

	mRemindToCustomer_1.setChecked(false);
	mRemindToCustomer_2.setChecked(false);
	mRemindToCustomer_3.setChecked(false);
	mFixReminder.setChecked(false);
	mConfirmationSms.setEnabled(false);
	mConfirmationSms.setChecked(false);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
	// The check runs when focus leaves the field, not on every keystroke.
	if (!hasFocus)
	    checkCountryCode();
    }

    // Country code check if it has "+" prefix or not
    private void checkCountryCode() {
	// Empty input is left alone. Otherwise the trimmed text may be written back into the field.
	String code = mCountryCodeEditText.getText().toString().trim();
	if (code.length() != 0) {
	    int count = Utility.countChars(code, '+');
	    if (!code.startsWith("+") && count == 0)
		mCountryCodeEditText.setText(code);
	}
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
	// show instruction dialog if appointment type not configured
	if (event.getAction() == MotionEvent.ACTION_UP
		&& mAppointmentCount == 0) {
	    new TypeInstructionDialog().show(
		    AddAppointment.this.getSupportFragmentManager(),
		    "type_insta");
	    mAppointmentTypeSpinner.setEnabled(false);
	    // The next-appointment spinner may be null, so it is checked before it is disabled.
	    if ( mNextAppointmentTypeSpinner != null)
		mNextAppointmentTypeSpinner.setEnabled(false);
	}

	return false;
    }



    // Here we get the callback value from Set reminder alert
    @Override
    public void onSetReminderClick(int position, int which, long reminderDate) {

	// Position 0 clears the reminder. which equal to 1 targets this appointment and any other
	// value targets the next appointment. For example, position 3 with which 2 sets the next flag
	// to 3, stores reminderDate and shows the active icon.
	if (position == 0) {            
	    if (which == 1) { // Indicates this is for appointment
		mRemindMeBeforePositionFlag = position;
		mAppointmentReminderDate = 0;
		mReminderDateButton.setImageResource(R.drawable.ic_add_reminder_off); // ic_add_reminder_off
	    } else { // Indicates next appointment reminder values
		mNextRemindMeBeforePositionFlag = position;
		mNextAppointmentReminderDate = 0;
		mNextReminderDateButton.setImageResource(R.drawable.ic_add_reminder_off);
	    }
	} else {
	    if (which == 1) { // Indicates this is for appointment
		mRemindMeBeforePositionFlag = position;
		mAppointmentReminderDate = reminderDate;
		mReminderDateButton.setImageResource(R.drawable.ic_add_reminder_active); 
	    } else {              // next appointment reminder values
		mNextRemindMeBeforePositionFlag = position;
		mNextAppointmentReminderDate = reminderDate;
		mNextReminderDateButton.setImageResource(R.drawable.ic_add_reminder_active);
	    }
	}
    }

    @Override
    public void onClickPurchase() {
	// On purchase button click it redirect to playstore with full-version market URL
	try {
	    startActivity(new Intent(Intent.ACTION_VIEW, Uri
		    .parse("market://details?id=zalnono.appointmentmanagerpro")));
	} catch (Exception e) {
	    Toast.makeText(AddAppointment.this, "Google Play not found", 0).show();
	}
    }

    // Validate the reminder alert time here
    private boolean validateReminderTime(int position, long reminderDate, boolean isNext) {
	boolean valid = false;
	// The current time is cut down to the whole minute, so reminders are compared at minute
	// precision.
	java.util.Calendar currentCalendar = java.util.Calendar
		.getInstance();
	currentCalendar.set(java.util.Calendar.SECOND, 0);
	currentCalendar.set(java.util.Calendar.MILLISECOND, 0);
	long mCurrentDateTime = currentCalendar.getTimeInMillis();
	java.util.Calendar calendar = java.util.Calendar.getInstance();
	calendar.clear();
	calendar.setTimeInMillis(reminderDate);

	// Only the hour and minute come from fixed_time. The date, seconds and milliseconds still come
	// from reminderDate.
	if (mIsFixedTimeActivated) {
	    java.util.Calendar savedFixedCalendar = java.util.Calendar
		    .getInstance();
	    savedFixedCalendar.setTimeInMillis(mSharedPrefs.getLong(
		    "fixed_time", 0));
	    calendar.set(java.util.Calendar.HOUR_OF_DAY,
		    savedFixedCalendar.get(java.util.Calendar.HOUR_OF_DAY));
	    calendar.set(java.util.Calendar.MINUTE,
		    savedFixedCalendar.get(java.util.Calendar.MINUTE));
	}
	// The offsets are: 0 none, 1 fifteen minutes, 2 thirty minutes, 3 one hour, 4 two hours, 5
	// four hours, 6 one day, 7 two days, 8 four days, 9 one week. The shifted time must be
	// strictly later than now. For example, an appointment tomorrow at 10:00 with position 3 gives
	// 09:00 tomorrow, which is stored and returns true. An appointment at 10:20 today with
	// position 2, when it is now 10:10, gives 09:50 and returns false with no field changed.
	// Positions outside 0 to 9 also return false.
	switch (position) {
	case 0:
	    // Indicates no reminder time
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 1:
	    // 15 minutes
	    calendar.add(java.util.Calendar.MINUTE, -15);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 2:
	    // 30 minutes
	    calendar.add(java.util.Calendar.MINUTE, -30);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 3:
	    // 1 hour
	    calendar.add(java.util.Calendar.HOUR, -1);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 4:
	    // 2 hours
	    calendar.add(java.util.Calendar.HOUR, -2);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 5:
	    // 4 hours
	    calendar.add(java.util.Calendar.HOUR, -4);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 6:
	    // 1 day
	    calendar.add(java.util.Calendar.DAY_OF_MONTH, -1);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 7:
	    // 2 days
	    calendar.add(java.util.Calendar.DAY_OF_MONTH, -2);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 8:
	    // 4 days
	    calendar.add(java.util.Calendar.DAY_OF_MONTH, -4);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 9:
	    // 1 week
	    calendar.add(java.util.Calendar.DAY_OF_MONTH, -7);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	}
	return valid;
    }

    // Calculate the reminder time for a repeated appointment, 0 if it is already past
    private long validateReminderTimeForRepeat(int position, long reminderDate) {
	// Uses the same offsets and fixed-time rule as validateReminderTime, but returns the time
	// instead of writing a field. The result is 0 when the time is not in the future or the
	// position is outside 0 to 9.
	boolean valid = false;
	long reminderDateAfterCalculation = 0;
	java.util.Calendar currentCalendar = java.util.Calendar
		.getInstance();
	currentCalendar.set(java.util.Calendar.SECOND, 0);
	currentCalendar.set(java.util.Calendar.MILLISECOND, 0);
	long mCurrentDateTime = currentCalendar.getTimeInMillis();
	java.util.Calendar calendar = java.util.Calendar.getInstance();
	calendar.clear();
	calendar.setTimeInMillis(reminderDate);

	if (mIsFixedTimeActivated) {
	    java.util.Calendar savedFixedCalendar = java.util.Calendar
		    .getInstance();
	    savedFixedCalendar.setTimeInMillis(mSharedPrefs.getLong(
		    "fixed_time", 0));
	    calendar.set(java.util.Calendar.HOUR_OF_DAY,
		    savedFixedCalendar.get(java.util.Calendar.HOUR_OF_DAY));
	    calendar.set(java.util.Calendar.MINUTE,
		    savedFixedCalendar.get(java.util.Calendar.MINUTE));
	}
	// Example: a repeat at 08:00 in three days with position 6 returns 08:00 in two days. The same
	// repeat with position 9 lands in the past and returns 0.
	switch (position) {
	case 0:
	    // Indicates no reminder time
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 1:
	    // 15 minutes
	    calendar.add(java.util.Calendar.MINUTE, -15);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 2:
	    // 30 minutes
	    calendar.add(java.util.Calendar.MINUTE, -30);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 3:
	    // 1 hour
	    calendar.add(java.util.Calendar.HOUR, -1);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 4:
	    // 2 hours
	    calendar.add(java.util.Calendar.HOUR, -2);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 5:
	    // 4 hours
	    calendar.add(java.util.Calendar.HOUR, -4);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 6:
	    // 1 day
	    calendar.add(java.util.Calendar.DAY_OF_MONTH, -1);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 7:
	    // 2 days
	    calendar.add(java.util.Calendar.DAY_OF_MONTH, -2);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 8:
	    // 4 days
	    calendar.add(java.util.Calendar.DAY_OF_MONTH, -4);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 9:
	    // 1 week
	    calendar.add(java.util.Calendar.DAY_OF_MONTH, -7);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	}
	if (!valid)
	    reminderDateAfterCalculation = 0;
	return reminderDateAfterCalculation;
    }

    @Override
    public void onGetPurchaseResults(int status) {
	// Purchase results get here from SPInAppBillingHandler class
	if (status == 1) {
	    Toast.makeText(AddAppointment.this,
		    getResources().getString(R.string.toast_new_purchased),
		    Toast.LENGTH_SHORT).show();
	    resetDataForPurchased();
	} else if (status == 2) {
	    Toast.makeText(AddAppointment.this,
		    getResources().getString(R.string.toast_already_purchased),
		    Toast.LENGTH_SHORT).show();
	    resetDataForPurchased();
	} else if (status == -1) {
	    Toast.makeText(AddAppointment.this,
		    getResources().getString(R.string.toast_problem_in_billing),
		    Toast.LENGTH_LONG).show();
	} else if (status == 0) {
	    Toast.makeText(
		    AddAppointment.this,
		    getResources()
		    .getString(R.string.toast_internet_connection_problem),
		    Toast.LENGTH_SHORT).show();
	} else if (status == 3) {
	    Toast.makeText(AddAppointment.this,
		    getResources().getString(R.string.toast_cancelled),
		    Toast.LENGTH_SHORT).show();
	} else {
	    Toast.makeText(AddAppointment.this,
		    getResources().getString(R.string.toast_retry),
		    Toast.LENGTH_SHORT).show();
	}
    }

    // Reset the state/data when purchase success
    private void resetDataForPurchased() {
	// commit writes synchronously, so the purchase flag is stored before the ad views are removed.
	SharedPreferences.Editor editor = mSharedPrefs.edit();
	editor.putString("IsRemoveAddItemPurchased", "YES");
	editor.commit();
	// This needs mAdView to be non-null. After this call mAdView and mBillingHandler are cleared
	// to null.
	mAdView.setVisibility(View.GONE);
	mRemoveAdsButton.setVisibility(View.GONE);
	mAdView = null;
	mBillingHandler = null;
    }

    @Override
    protected void onStop() {
	super.onStop();
    }

    /**
     * Hidden and cleared to null by resetDataForPurchased once the purchase succeeds.
     */
    private AdView mAdView;

    /**
     * Required by TextWatcher. Nothing is done before the text changes.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
	    int after) {
    }

   
}
