/*
 * Finishes the online team booking of an appointment and then mirrors the result on the device,
 * inside an activity that collects the appointment form. The inner task is non-static, so
 * onPostExecute reads the form widgets and writes the activity's fields directly. It takes the
 * server's reply string and shows a message for offline, expired or unavailable cases. On a
 * positive reply it saves the main, next or repeated appointment locally, schedules reminders and
 * customer messages, then updates the ad counter, sync, widget and activity result.
 * mRepeateTimesList and repeatedButtonsList are indexed together by the task's repeatId. nextSaved
 * and isAddMainAppointment stop work from being repeated when several tasks report back.
 */
package zalnono.android.appointmentmanager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentTypeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.RemindBeforeSingleChoiceDialogFragment;
import zalnono.android.appointmentmanager.adapters.RepeateTimeModel;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.onlinecal.CalendarModel;

/**
 * Deprecation warnings are silenced for the whole activity. The activity is itself the listener
 * for clicks, list picks, radio changes, focus, touch, text edits, the reminder and purchase
 * dialogs and purchase status events, so one instance serves every callback.
 */
@SuppressWarnings("deprecation")
public class AddAppointment extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener,
		View.OnTouchListener, RemindBeforeSingleChoiceDialogFragment.AlertSetReminderListener,
		PurchaseConfirmationDialog.OnClickPurchaseListener,
		AdapterView.OnItemSelectedListener, SPInAppBillingHandler.PurchaseStatusEvent, TextWatcher  {
	// ******************** Private Variables *************************//

	private Button mAppointDate;
	/**
	 * Its label doubles as a flag: while it still shows the next_date_and_time_button string, no
	 * next appointment has been picked, and the update path clears all next-appointment values.
	 */
	private Button mNextAppoDate;
	private EditText mNotes;
	private AutoCompleteTextView mLocationText;
	private AutoCompleteTextView mNextLocationText;
	private EditText mNextNotes;
	/**
	 * Joined in front of mClientNumberText with no separator when the next appointment is sent to
	 * the server.
	 */
	private EditText mCountryCodeEditText;
	private EditText mClientNumberText;
	private EditText mAmountEditText;
	/**
	 * Its selected position indexes mTypeList directly, so the spinner entries and the list must
	 * stay in the same order and have the same length.
	 */
	private Spinner mAppointmentTypeSpinner;
	/**
	 * Same rule for mNextTypeList: the position read here looks up the type id of the next
	 * appointment.
	 */
	private Spinner mNextAppointmentTypeSpinner;
	private CheckBox mConfirmationSms;
	/**
	 * Only consulted when mIsFixedTimeActivated is true; the three mRemindToCustomer boxes are
	 * used otherwise.
	 */
	private CheckBox mFixReminder;
	private CheckBox mRemindToCustomer_1;
	private CheckBox mRemindToCustomer_2;
	private CheckBox mRemindToCustomer_3;
	/**
	 * Acted on only when mAppointmentStatus is 1, and then only if the thank-you preferences are
	 * on.
	 */
	private CheckBox thankyouMessageCheckbox;
	/**
	 * Acted on only when mAppointmentStatus is 2.
	 */
	private CheckBox cancellMessageCheckBox;
	private CheckBox mNextRemindToCustomer_1;
	private CheckBox mNextRemindToCustomer_2;
	private CheckBox mNextRemindToCustomer_3;
	private CheckBox mNextFixReminder;
	private CheckBox mNextConfirmationSms;
	/**
	 * Read for the date format, reminder offsets and message switches, and written for the
	 * saved-status flag and the ad counter.
	 */
	private SharedPreferences mSharedPrefs;
	/**
	 * Holds the client name that goes into every customer reminder and into the server booking.
	 */
	AutoCompleteTextView mAutoCompleteTextView;
	EditText mEmailText;
	/**
	 * Opened at the start of the local save and closed once all saves are done. Every save, update
	 * and delete call below runs while it is open.
	 */
	private AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
	/**
	 * Type lists that back the two spinners, read by spinner position to get a type id.
	 */
	private ArrayList<AppointmentTypeModel> mTypeList = null;
	private ArrayList<AppointmentTypeModel> mNextTypeList = null;
	/**
	 * Reminder times for the main and next appointment, passed unchanged to saveOrUpdateReminder.
	 */
	private long mAppointmentReminderDate = 0;
	private long mNextAppointmentReminderDate = 0;
	/**
	 * Received and balance amounts are passed straight to updateAppointment on the update path and
	 * are not recalculated here.
	 */
	private long mReceivedAmount = 0;
	private long mBalanceAmount = 0;
	/**
	 * Chooses the update branch (existing mAppointmentId) over the insert branch that creates new
	 * rows.
	 */
	private boolean mIsUpdate = false;
	/**
	 * When true, one fixed reminder (fixed_before_time) replaces the three relative customer
	 * reminders.
	 */
	private boolean mIsFixedTimeActivated = false;
	/**
	 * Millisecond times that are formatted with a GMT time zone, so the shown wall-clock time is
	 * the value's GMT reading. They go through Utility.convertFromGmt before being sent to the
	 * server.
	 */
	private long mAppointmentDate;
	private long mAppointmentToTime;
	/**
	 * Reset to 0, together with its end time and type, when the next-appointment button still
	 * shows its default label.
	 */
	private long mNextAppointmentDate;
	private long mNextAppointmentToTime;
	/**
	 * Extra occurrence slots. An empty list means a single appointment, and only then does a
	 * positive reply close the screen.
	 */
	private ArrayList<RepeateTimeModel> mRepeateTimesList;
	/**
	 * Id of the row being edited. It is also passed to the background sync, even on the insert
	 * path where it may still be 0.
	 */
	private int mAppointmentId = 0;
	/**
	 * One button per entry of mRepeateTimesList, at the same index. A task writes its booked or
	 * unavailable result onto the button at its repeatId.
	 */
	private ArrayList<Button> repeatedButtonsList;
	/**
	 * 1 enables the amount and the thank-you message, 2 enables the cancellation message.
	 */
	private int mAppointmentStatus = 0;

	/**
	 * Positions of the remind-me-before choice, stored alongside each reminder.
	 */
	private int mRemindMeBeforePositionFlag = 0;
	private int mNextRemindMeBeforePositionFlag = 0;
	/**
	 * When set, the home screen is opened after saving if the app is still in the foreground.
	 */
	private boolean mIsFromReminder = false;
	/**
	 * Only in this mode are customers and attendees saved for a newly inserted main appointment.
	 */
	private boolean mIsThisCustomerMode = false;
	/**
	 * Team members send no customer SMS or email and trigger no auto-sync.
	 */
	private boolean mIsTeamMember = false;
	/**
	 * Static handle used as the Toast context from the task callbacks.
	 */
	static AddAppointment sThisInstance;
	/**
	 * Guards the whole local save in onPostExecute. After the next appointment is saved and its
	 * own booking task is started, that task's callback sees true and skips saving again.
	 */
	boolean nextSaved=false;

	/**
	 * Lets the main appointment be inserted only once, even when several repeat tasks each return
	 * a positive reply.
	 */
	boolean isAddMainAppointment=true;
	public CalendarModel model = new CalendarModel();

/**
 * Each run carries one repeatId. Its results reach onPostExecute through the fields below, which
 * start at "0" and false so an unset result falls into the failure branches.
 */
private class BookOnlineAppointmentWithYourTeam extends
AsyncTask<Void, Void, Void> {
/**
 * Dismissed at the very end of onPostExecute, with any exception ignored.
 */
ProgressDialog progressDialog;

/**
 * Only produces a toast when false. Processing continues, and with response still "0" the final
 * else branch also reports the server as not responding.
 */
boolean isInternet = false;
/**
 * Holds either a text code or a number: a positive row id on success, -1 when the slot is
 * unavailable. The two text codes are compared before any Integer.parseInt, because parsing them
 * would throw.
 */
String response = "0";
/**
 * A positive value marks the business details as saved in preferences.
 */
String saveBusinessDetailsResponse = "0";
long amount = 0;
/**
 * Reused as the team member when the next appointment is booked from this callback.
 */
String teamMemberGmailId;
/**
 * Locals with the same names inside onPostExecute shadow these two fields.
 */
String appointmentType = "";
String expiryStringVal = "";
/**
 * Index into both mRepeateTimesList and repeatedButtonsList, read only when the list is non-empty.
 */
int repeatId=0;

// Stores the booked appointment locally once the server has accepted it
@Override
protected void onPostExecute(Void result) {
    super.onPostExecute(result);
    // An offline run still goes through every check below on the default values.
    if (!isInternet) {
        Toast.makeText(sThisInstance,
                "Please check your internet", Toast.LENGTH_LONG).show();
    }

    // The default "0" parses to 0, so nothing is written unless the business details were
    // accepted.
    if (Integer.parseInt(saveBusinessDetailsResponse) > 0) {
        SharedPreferences.Editor edit = mSharedPrefs.edit();
        edit.putBoolean("status_saved_successfully", true);
        edit.commit();
    }

    if (response.equalsIgnoreCase("TeamMember_TSE")) {
        Toast.makeText(sThisInstance,
                "Your team share subscription has expired.",
                Toast.LENGTH_LONG).show();
    } else if (response.equalsIgnoreCase("Online_Calendar_Expired")) {
        Toast.makeText(sThisInstance,
                "Your online calendar subscription has expired",
                Toast.LENGTH_LONG).show();
    } else if (Integer.parseInt(response) > 0) {
       
    	// Set on every accepted booking, before any local save happens.
    	Utility.sIsReloadingAppointment=true;
    	// The size check must come before get(repeatId), otherwise a single appointment with an
    	// empty list would throw.
    	if(mRepeateTimesList.size()>0 && !mRepeateTimesList.get(repeatId).isDeleted){
    		// The user's date pattern plus " hh:mm a". With the default this gives the pattern
    		// "dd-MMM-yyyy hh:mm a".
    		SimpleDateFormat dtFormate = new SimpleDateFormat(
    				mSharedPrefs.getString(
    						ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")
    						+ " hh:mm a", Locale.getDefault());
    		// GMT keeps the stored milliseconds from being shifted by the device's offset when
    		// shown.
    		dtFormate.setTimeZone(TimeZone.getTimeZone("GMT"));
    		String dt = dtFormate.format(mRepeateTimesList.get(repeatId).mAppointmentDate);
    		
    		
    		// Marks the slot as booked, in green, and disables the button so it cannot be booked
    		// again.
    		repeatedButtonsList.get(repeatId).setText(dt+"\nBooked");
    		repeatedButtonsList.get(repeatId).setTextColor(Color.parseColor("#007f00"));
    		repeatedButtonsList.get(repeatId).setEnabled(false);
    		
    	}

        // False on the first callback. It becomes true only after a next appointment is saved, so
        // the follow-up task for that next appointment does no second local save.
        if(!nextSaved){
            // Stays 0 and is cast to int for every save call below.
            long customerId = 0;			

            getResources().getString(
                    R.string.toast_appointment_added_successfully);		
            // Throws if the spinner position is outside mTypeList, so the two must match.
            int appointmentTypeId = mTypeList.get(mAppointmentTypeSpinner
                    .getSelectedItemPosition()).getTypeId();			
            int nextAppointmentTypeId = 0;
            // Opened before saveActiveCustomer and all saves; closed once after both branches.
            mAppointmentDatabaseAdapter.open();
            saveActiveCustomer();

            // Set only when a row is actually added, and used later to bump the ad counter.
            boolean isAddCounter = false;

            if (mIsUpdate) {
                // Parsed only for status 1 with a non-empty field. A non-numeric entry such as
                // "abc" leaves amount at 0 instead of failing the save.
                long amount = 0;
                if (mAmountEditText.getText().toString().trim().length() != 0) {
                    if (mAppointmentStatus == 1) {
                        try {
                            amount = Long.parseLong(mAmountEditText
                                    .getText().toString());
                        } catch (NumberFormatException e) {}
                    }
                }


                nextAppointmentTypeId = mNextTypeList.get(mNextAppointmentTypeSpinner
                        .getSelectedItemPosition()).getTypeId();
                int nextAppointmentId=0;
                // The default label means no next appointment was chosen. Clearing the values here
                // makes updateAppointment store zeros and empty text for it.
                if (mNextAppoDate.getText().toString()
                        .equals(getResources().getString(R.string.next_date_and_time_button))){
                    mNextAppointmentDate=0;
                    mNextAppointmentToTime=0;
                    nextAppointmentTypeId=0;
                    mNextLocationText.setText("");
                    mNextNotes.setText("");					
                }
                else{
                    // Stores the server reply as text with the next appointment, and returns the
                    // new local id that is used for attendees and reminders.
                    nextAppointmentId=(int)  mAppointmentDatabaseAdapter.saveNextAppointment(
                            (int) customerId, mNextAppointmentDate, nextAppointmentTypeId,
                            mNextNotes.getText().toString(), mNextAppointmentToTime,
                            mNextLocationText.getText().toString(),
                            String.valueOf(response),mNextAppoDate.getText().toString());
                    
                    // Read from preferences with a fixed default, and sent with the next booking.
                    String expiryStringVal="";
                    expiryStringVal=mSharedPrefs.getString("teamShareExpiry",
                            "01/01/2016");
                    // Books the next appointment on the server through a second task. Its
                    // onPostExecute runs later on the main thread, after nextSaved is already
                    // true.
                    new BookOnlineAppointmentWithYourTeam("0", teamMemberGmailId, mAutoCompleteTextView.getText().toString(), 
                            mCountryCodeEditText.getText().toString()+mClientNumberText.getText().toString(), 
                            mEmailText.getText().toString(), 
                            mNextAppointmentTypeSpinner.getSelectedItem().toString(), 
                            Utility.convertFromGmt(mNextAppointmentDate), "ADD", "Android", true, 
                            amount, expiryStringVal,0,mNextNotes.getText().toString()).execute();
                    
                    // Assigned after execute() but before the new task can report back, because
                    // its callback cannot run until this one returns.
                    nextSaved=true;
                    // Attendees are saved only if the insert returned a real id.
                    if (nextAppointmentId != 0) {
                        saveCustomersAndAttendees(nextAppointmentId);
                    }
                    isAddCounter = true;
                    // Uses the next appointment's own reminder time and position flag.
                    saveOrUpdateReminder(nextAppointmentId,
                            mNextAppointmentDate,
                            mNextAppointmentReminderDate,
                            mNextRemindMeBeforePositionFlag);

                    String appointmentType = mNextAppointmentTypeSpinner.getSelectedItem()
                            .toString();
                    // The unselected placeholder label is swapped for a generic word, padded with
                    // spaces, before it goes into customer messages.
                    if (appointmentType.equalsIgnoreCase("Select Appointment Type")) {
                        appointmentType = " Appointment ";
                    }


                    if(!mIsTeamMember) {
                        // Each checkbox is paired with a stored offset position. Box 1 reads
                        // BEFORE_3 and box 3 reads BEFORE_1, whose default is 4 rather than 0.
                        if (!mIsFixedTimeActivated) {
                            decideAndAssignNextSMSReminderToCustomer(
                                    mNextRemindToCustomer_1,
                                    mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION,
                                            0), nextAppointmentId,
                                    mAutoCompleteTextView.getText().toString(),
                                    mClientNumberText.getText().toString(),
                                    appointmentType, mNextLocationText
                                    .getText().toString());
                            decideAndAssignNextSMSReminderToCustomer(
                                    mNextRemindToCustomer_2,
                                    mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION,
                                            0), nextAppointmentId,
                                    mAutoCompleteTextView.getText().toString(),
                                    mClientNumberText.getText().toString(),
                                    appointmentType, mNextLocationText
                                    .getText().toString());
                            decideAndAssignNextSMSReminderToCustomer(
                                    mNextRemindToCustomer_3,
                                    mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION,
                                            4), nextAppointmentId,
                                    mAutoCompleteTextView.getText().toString(),
                                    mClientNumberText.getText().toString(),
                                    appointmentType,
                                    mNextLocationText.getText().toString());

                        } else {
                            // Fixed mode sends one reminder at the stored fixed_before_time
                            // offset.
                            decideAndAssignNextSMSReminderToCustomer(
                                    mNextFixReminder,
                                    mSharedPrefs.getInt("fixed_before_time",
                                            0), nextAppointmentId,
                                    mAutoCompleteTextView.getText().toString(),
                                    mClientNumberText.getText().toString(),
                                    appointmentType, mNextLocationText
                                    .getText().toString());
                        }

                        // The confirmation SMS follows the checkbox. The email goes out only if
                        // its preference is also on.
                        if (mNextConfirmationSms.isChecked()) {
                            sendConfirmation(mNextAppointmentTypeSpinner,
                                    mNextAppointmentDate,
                                    mNextAppointmentToTime, true, true);

                            if(mSharedPrefs.getBoolean("confirmationEmailPref", false)){
                                sendConfirmationOptimumEmail(mNextAppointmentTypeSpinner, mNextAppoDate.getText().toString());
                            }
                        }
                    }
                }

             


                // updateAppointment needs an open database, so it is reopened if any call above
                // left it closed.
                if (!mAppointmentDatabaseAdapter.isDBOpen()){
                    mAppointmentDatabaseAdapter.open();
                }



                // Writes every form value back to the existing row, including the zeroed
                // next-appointment fields when none was chosen.
                mAppointmentDatabaseAdapter.updateAppointment(mAppointmentId,
                        (int) customerId, mAppointmentDate, appointmentTypeId,
                        mAppointmentStatus, amount, mNextAppointmentDate,
                        nextAppointmentTypeId, mNotes.getText().toString(),
                        mAppointmentToTime, mNextAppointmentToTime,
                        mLocationText.getText().toString(),
                        mNextLocationText.getText().toString(),
                        mNextNotes.getText().toString(), 
                        mAppointDate.getText().toString(),
                        mReceivedAmount,mBalanceAmount);

                // Old attendees are deleted first, so re-saving the current list does not
                // duplicate rows.
                mAppointmentDatabaseAdapter.deleteAttendees(mAppointmentId);

                saveCustomersAndAttendees(mAppointmentId);



                // The main reminder is saved before old customer reminders are removed and new
                // ones are assigned.
                saveOrUpdateReminder(mAppointmentId, mAppointmentDate,
                        mAppointmentReminderDate, mRemindMeBeforePositionFlag);

                // Clears every customer reminder for this appointment, so only the boxes checked
                // now are scheduled again.
                deleteAllCustomerReminder(mAppointmentId);

                String appointmentType = mAppointmentTypeSpinner.getSelectedItem()
                        .toString();
                if (appointmentType.equalsIgnoreCase("Select Appointment Type")) {
                    appointmentType = " Appointment ";
                }


                if(!mIsTeamMember) {
                    if (!mIsFixedTimeActivated) {

                        decideAndAssignSMSReminderToCustomer(
                                mRemindToCustomer_1,
                                mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION,
                                        0), mAppointmentId,
                                mAutoCompleteTextView.getText().toString(),
                                mClientNumberText.getText().toString(),
                                appointmentType, mLocationText
                                .getText().toString());
                        decideAndAssignSMSReminderToCustomer(
                                mRemindToCustomer_2,
                                mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION,
                                        0), mAppointmentId,
                                mAutoCompleteTextView.getText().toString(),
                                mClientNumberText.getText().toString(),
                                appointmentType, mLocationText
                                .getText().toString());
                        decideAndAssignSMSReminderToCustomer(
                                mRemindToCustomer_3,
                                mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION,
                                        4), mAppointmentId,
                                mAutoCompleteTextView.getText().toString(),
                                mClientNumberText.getText().toString(),
                                appointmentType,
                                mLocationText.getText().toString());

                    } else {
                        decideAndAssignSMSReminderToCustomer(
                                mFixReminder,
                                mSharedPrefs.getInt("fixed_before_time", 0),
                                mAppointmentId,
                                mAutoCompleteTextView.getText().toString(),
                                mClientNumberText.getText().toString(),
                                appointmentType,
                                mLocationText.getText().toString());
                    }


                    if (mConfirmationSms.isChecked()) {

                        sendConfirmation(mAppointmentTypeSpinner,
                                mAppointmentDate, mAppointmentToTime, false, false);


                        if(mSharedPrefs.getBoolean("confirmationEmailPref", false)){
                            sendConfirmationOptimumEmail(mAppointmentTypeSpinner, mAppointDate.getText().toString());
                        }
                    }


                    // Only for completed appointments (status 1). The SMS and the email are gated
                    // by separate preferences.
                    if (thankyouMessageCheckbox.isChecked() && mAppointmentStatus == 1) {
                        if(mSharedPrefs.getBoolean("thankYouPref", false)){
                            sendThankYouMessage(mAppointmentTypeSpinner,
                                    mAppointmentDate, mAppointmentToTime, false, false, mNotes.getText().toString(), amount);
                        }
                        if(mSharedPrefs.getBoolean("thankYouEmailPref", false)){
                            sendThankYouEmail(mAppointmentTypeSpinner, mAppointmentDate, mAppointmentToTime, false, false, mNotes.getText().toString(), amount);
                        }
                    }
                    // For cancelled appointments (status 2). The email path reuses
                    // sendThankYouEmail under the thankYouEmailPref preference.
                    if (cancellMessageCheckBox.isChecked() && mAppointmentStatus == 2) {
                        sendCancelledMessage(mAppointmentTypeSpinner, mAppointmentDate, mAppointmentToTime, false, false, mNotes.getText().toString(), amount);

                        if(mSharedPrefs.getBoolean("thankYouEmailPref", false)){
                            sendThankYouEmail(mAppointmentTypeSpinner, mAppointmentDate, mAppointmentToTime, false, false, mNotes.getText().toString(), amount);
                        }
                    }
                }
                getResources().getString(
                        R.string.toast_appointment_updated_successfully);			

            } else { 

                // New appointments need a picked date; with mAppointmentDate at 0 nothing is
                // inserted or scheduled.
                if (mAppointmentDate > 0) {
                    String notes = mNotes.getText().toString();
                    String location = mLocationText.getText().toString();
                    int mainNewAppointmentId=0;
                    // The flag flips after the first insert, so a second positive callback from a
                    // repeat task does not add the main appointment again.
                    if(Integer.parseInt(response) >0 && isAddMainAppointment){
                        mainNewAppointmentId = (int) mAppointmentDatabaseAdapter
                                .saveAppointment((int) customerId,
                                        mAppointmentDate, appointmentTypeId,
                                        notes, mAppointmentToTime,
                                        location, String.valueOf(response), "",mAppointDate.getText().toString());
                        isAddMainAppointment=false;
                    }

                    // Skipped when the insert did not run, because mainNewAppointmentId then stays
                    // 0.
                    if (mainNewAppointmentId !=0 && mIsThisCustomerMode) {
                        saveCustomersAndAttendees(mainNewAppointmentId);

                    }
                  
                    isAddCounter = true;

                    // Called even when the main insert was skipped, in which case the id passed is
                    // 0.
                    saveOrUpdateReminder(mainNewAppointmentId, mAppointmentDate,
                            mAppointmentReminderDate, mRemindMeBeforePositionFlag);

                    String appointmentType = mAppointmentTypeSpinner.getSelectedItem()
                            .toString();
                    if (appointmentType.equalsIgnoreCase("Select Appointment Type")) {
                        appointmentType = " Appointment ";
                    }

                    if(!mIsTeamMember) {
                        if (!mIsFixedTimeActivated) {

                            decideAndAssignSMSReminderToCustomer(mRemindToCustomer_1, 
                                    mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION, 
                                            0), mainNewAppointmentId, 
                                    mAutoCompleteTextView.getText().toString(),
                                    mClientNumberText.getText().toString(), appointmentType, 
                                    mLocationText.getText().toString());
                            decideAndAssignSMSReminderToCustomer(mRemindToCustomer_2,
                                    mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION, 
                                            0), mainNewAppointmentId,
                                    mAutoCompleteTextView.getText().toString(),
                                    mClientNumberText.getText().toString(),
                                    appointmentType, mLocationText.getText().toString());
                            decideAndAssignSMSReminderToCustomer(mRemindToCustomer_3,
                                    mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION,
                                            4), mainNewAppointmentId,
                                    mAutoCompleteTextView.getText().toString(),
                                    mClientNumberText.getText().toString(),
                                    appointmentType, mLocationText.getText().toString());


                        } else {
                            decideAndAssignSMSReminderToCustomer(mFixReminder,
                                    mSharedPrefs.getInt("fixed_before_time", 0),
                                    mainNewAppointmentId,
                                    mAutoCompleteTextView.getText().toString(),
                                    mClientNumberText.getText().toString(),
                                    appointmentType, mLocationText.getText().toString());
                        }
                    }

                    // Date-and-time and time-only formatters, both in GMT, used to build the
                    // confirmation text.
                    SimpleDateFormat dtFormate = new SimpleDateFormat(
                            mSharedPrefs.getString(
                                    ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")
                                    + " hh:mm a", Locale.getDefault());
                    dtFormate.setTimeZone(TimeZone.getTimeZone("GMT"));

                    SimpleDateFormat tmFormate = new SimpleDateFormat( "hh:mm a", Locale.getDefault());
                    tmFormate.setTimeZone(TimeZone.getTimeZone("GMT"));

                    // Reads as "<date> hh:mm a", with " to hh:mm a" added when an end time exists.
                    String appointmentConfirmationDates=dtFormate.format(mAppointmentDate);
                    if(mAppointmentToTime>0){
                        appointmentConfirmationDates=appointmentConfirmationDates+" to "+tmFormate.format(mAppointmentToTime);
                    }


                    // Collects the repeat occurrence line, each line ending in "\n", for the
                    // confirmation message.
                    String datess="";
                    int newAppointmentId=0;
                    // Each task handles only its own repeat slot, selected by repeatId, and skips
                    // slots marked deleted.
                    if(mRepeateTimesList.size()>0 && !mRepeateTimesList.get(repeatId).isDeleted){

                        String dt = dtFormate.format(mRepeateTimesList.get(repeatId).mAppointmentDate);

                        if(mRepeateTimesList.get(repeatId).mAppointmentToTime>0){
                            dt=dt+" to "+tmFormate.format(mRepeateTimesList.get(repeatId).mAppointmentToTime);
                        }

                        // The occurrence is stored with the same type, notes and location as the
                        // main appointment, but with its own date, end time and display text.
                        if(Integer.parseInt(response) >0){
                            newAppointmentId = (int) mAppointmentDatabaseAdapter
                                    .saveAppointment((int) customerId,
                                            mRepeateTimesList.get(repeatId).mAppointmentDate, appointmentTypeId,
                                            notes, mRepeateTimesList.get(repeatId).mAppointmentToTime,
                                            location, String.valueOf(response), "",dt);
                        }

                        if (newAppointmentId !=0) {
                            saveCustomersAndAttendees(newAppointmentId);

                        }


                        datess=datess+dt+"\n";

                        // Handed to the repeated-reminder method so reminders are based on this
                        // occurrence's time rather than the main date.
                        RepeateTimeModel model=	mRepeateTimesList.get(repeatId);

                        if(!mIsTeamMember) {

                            if (!mIsFixedTimeActivated) {
                                decideAndAssignSMSReminderToCustomerForRepeatedAppointments(mRemindToCustomer_1, 
                                        mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION, 
                                                0), newAppointmentId, 
                                        mAutoCompleteTextView.getText().toString(),
                                        mClientNumberText.getText().toString(), appointmentType, 
                                        mLocationText.getText().toString(),model);
                                decideAndAssignSMSReminderToCustomerForRepeatedAppointments(mRemindToCustomer_2,
                                        mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION, 
                                                0), newAppointmentId,
                                        mAutoCompleteTextView.getText().toString(),
                                        mClientNumberText.getText().toString(),
                                        appointmentType, mLocationText.getText().toString(),model);
                                decideAndAssignSMSReminderToCustomerForRepeatedAppointments(mRemindToCustomer_3,
                                        mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION,
                                                4), newAppointmentId,
                                        mAutoCompleteTextView.getText().toString(),
                                        mClientNumberText.getText().toString(),
                                        appointmentType, mLocationText.getText().toString(),model);


                            } else {
                                decideAndAssignSMSReminderToCustomerForRepeatedAppointments(mFixReminder,
                                        mSharedPrefs.getInt("fixed_before_time", 0),
                                        newAppointmentId,
                                        mAutoCompleteTextView.getText().toString(),
                                        mClientNumberText.getText().toString(),
                                        appointmentType, mLocationText.getText().toString(),model);
                            }

                        }

                    }

                    // With no repeat line the message holds only the main date. Otherwise the
                    // repeat lines follow on the next line. The email always adds "\n" plus
                    // datess, even when datess is empty.
                    if(!mIsTeamMember && mConfirmationSms.isChecked()){ 
                        if(datess.equals("")){
                            sendConfirmationOptimum(mAppointmentTypeSpinner, appointmentConfirmationDates);
                        }
                        else{
                            sendConfirmationOptimum(mAppointmentTypeSpinner, appointmentConfirmationDates+"\n"+datess);
                        }
                        if(mSharedPrefs.getBoolean("confirmationEmailPref", false)){
                            sendConfirmationOptimumEmail(mAppointmentTypeSpinner, appointmentConfirmationDates+"\n"+datess);
                        }
                    }


                } else {
                    getResources().getString(
                            R.string.toast_appointment_date_validation_at_save);
                }
            }
            // Closed once for both branches, after all local writes.
            mAppointmentDatabaseAdapter.close();
            // Counts one more saved appointment toward the ad counter, unless ad removal has been
            // purchased.
            if(isAddCounter){
                if(mSharedPrefs.getString("IsRemoveAddItemPurchased",
                        "NO").equals("NO")) {
                    int adCount = mSharedPrefs
                            .getInt(ConstantsBunch.KEY_SHOW_AD_COUNT, 0);
                    adCount += 1;
                    SharedPreferences.Editor edit = mSharedPrefs.edit();
                    edit.putInt(ConstantsBunch.KEY_SHOW_AD_COUNT, adCount);
                    edit.commit();
                }
            }

            // Auto-sync runs only when enabled and never for team members.
            if (mSharedPrefs.getBoolean("isAutoSyncEnabled", false)) {

                    if (!mIsTeamMember) {
                        new setEventsInBackground(mAppointmentId, mAppointmentStatus).execute();
                    }
            }

            // Refreshes the home-screen widget so it shows the new or changed appointment.
            AppointmentWidgetProvider.updateWidgetContent(AddAppointment.this,
                    AppWidgetManager.getInstance(AddAppointment.this));

            // RESULT_OK is set whether or not the screen closes, so the caller sees success when
            // it does.
            Intent intent = getIntent();
            setResult(RESULT_OK, intent);
           
            // With repeats, the screen stays open so each slot's button can show Booked or
            // Unavailable as the tasks report back.
            if (mRepeateTimesList.size() == 0) {            
                finish();
            }
            	
            if (mIsFromReminder) {
                // The home screen is opened only while the app is still in the foreground.
                if (!Utility.isApplicationSentToBackground(AddAppointment.this)) {
                    startActivity(new Intent(AddAppointment.this, HomeScreenActivity.class));
                }
            }

            String appointmentType = mAppointmentTypeSpinner.getSelectedItem()
                    .toString();
            if (appointmentType.equalsIgnoreCase("Select Appointment Type")) {
                appointmentType = " Appointment ";
            }
            	
        }}
      else if (Integer.parseInt(response) == -1) {
    	  // A -1 reply means this slot could not be booked. Its button turns red with
    	  // "Unavailable" and, unlike a booked slot, stays enabled.
    	  if(mRepeateTimesList.size()>0 && !mRepeateTimesList.get(repeatId).isDeleted){
      		SimpleDateFormat dtFormate = new SimpleDateFormat(
      				mSharedPrefs.getString(
      						ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")
      						+ " hh:mm a", Locale.getDefault());
      		dtFormate.setTimeZone(TimeZone.getTimeZone("GMT"));
      		String dt = dtFormate.format(mRepeateTimesList.get(repeatId).mAppointmentDate);
    		  repeatedButtonsList.get(repeatId).setText(dt+"\nUnavailable");
    		  
    		  repeatedButtonsList.get(repeatId).setTextColor(Color.parseColor("#ff0000"));
    	  }
    	  // A single appointment that is unavailable closes the screen without saving anything.
    	  if (mRepeateTimesList.size() == 0) {            
              finish();
          }
      } else {
        // Any other number, including the default "0" from a run that set nothing, ends up here.
        Toast.makeText(sThisInstance,
                "Server not responding.Please try again", Toast.LENGTH_LONG)
                .show();
       
    }

    // Dismissal can fail if the dialog is no longer attached, and that exception is ignored.
    try {
        progressDialog.dismiss();
    } catch (Exception e) {
      
    }

}


}
}
