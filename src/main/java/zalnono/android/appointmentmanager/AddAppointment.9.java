/*
 * Drives the screen for creating or editing an appointment: it loads a stored appointment into the
 * form, shows dates in the user's chosen pattern, and takes results back from other screens. In
 * edit mode, fillDataForUpdate reads one record through AppointmentDatabaseAdapter and fills every
 * field. Attendee rows are added too when mIsThisCustomerMode is set. The start, end, reminder and
 * amount values it restores are kept in fields that later steps read. onActivityResult sends
 * billing results to the IabHelper and routes contact and date pickers back into those same
 * fields. Date pickers go through setAppointmentDateTime, and repeat rows are rebuilt when needed.
 */
package zalnono.android.appointmentmanager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.brabetor.util.IabHelper;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AppointmentTypeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.RemindBeforeSingleChoiceDialogFragment;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.onlinecal.CalendarModel;

/**
 * Listens for its own clicks, focus, touch, text, spinner, radio, reminder-dialog, purchase and
 * billing events, so every widget callback lands in this one activity and shares the fields below.
 */
public class AddAppointment extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener,View.OnFocusChangeListener, View.OnTouchListener, RemindBeforeSingleChoiceDialogFragment.AlertSetReminderListener, PurchaseConfirmationDialog.OnClickPurchaseListener, AdapterView.OnItemSelectedListener, SPInAppBillingHandler.PurchaseStatusEvent, TextWatcher
{
	/**
	 * Passed as the context to Utility.getCodeAndNumber when a picked contact's phone number is
	 * split.
	 */
	static AddAppointment sThisInstance;
	
	private EditText mNotes;
	private AutoCompleteTextView mLocationText;
	private CheckBox mConfirmationSms;
	private CheckBox mRemindToCustomer_1;
	private CheckBox mRemindToCustomer_2;
	private CheckBox mRemindToCustomer_3;
	private CheckBox mRepeateChecked;
	private CheckBox mAddNoteCheckBox;
	private EditText mAmountEditText;
	private EditText mCountryCodeEditText;
	private EditText mClientNumberText;
	private EditText mAddressText;
	private ImageButton mReminderDateButton;
	private Button mAppointDate;
	private Button mNextAppoDate;
	private RadioGroup mStatusRadioGroup;
	/**
	 * Zero means no reminder. A stored reminder date is copied in only when the record's
	 * remindBeforeFlag is non-zero.
	 */
	private long mAppointmentReminderDate= 0;
	
	/**
	 * Holds Utility.convertFromGmt of mAppointmentDate, kept apart from the raw stored value that
	 * formateAndConvertDateToString shows.
	 */
	private long mSMSAppointmentDate;
	/**
	 * Set from the amount field at the end of fillDataForUpdate, and only when that field is not
	 * blank.
	 */
	private long mTotalAmount= 0;
	private SharedPreferences mSharedPrefs;
	private long mAppointmentDate;
	private long mSMSAppointmentToTime;
	private long mAppointmentToTime;
	private long mSMSToTimeForRepeat;
	private long mAppointmentToTimeForRepeat= 0;
	/**
	 * Zero means a new appointment; fillDataForUpdate reads nothing from the database while it
	 * stays zero.
	 */
	private int mAppointmentId= 0;    
	/**
	 * Stored status codes: 1 checks Completed, 2 checks Cancel, and any other value checks None.
	 */
	private int mAppointmentStatus= 0;
	private ArrayList<AppointmentTypeModel> mTypeList= null;
	private ArrayList<AppointmentTypeModel> mNextTypeList;
    private Spinner mAppointmentTypeSpinner;
    private Spinner mNextAppointmentTypeSpinner;
    AutoCompleteTextView mAutoCompleteTextView;
    private AutoCompleteTextView mNextLocationText;
    private CheckBox nextAppointmentCheckBox;
    /**
     * Taken from the record's remindBeforeFlag on load; zero is left as meaning no reminder was
     * chosen.
     */
    private int mRemindMeBeforePositionFlag = 0;
    private int mToTimeSelectedIndex= 0;
    /**
     * On request 400 this copies mToTimeSelectedIndex. On request 123 it comes from the result's
     * toTimeSelectedIndex.
     */
    private int mToTimeSelectedIndexForRepeateTimes= 0;
    private SPInAppBillingHandler mBillingHandler;
    private AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
    /**
     * Chooses the load path. When false, one customer's appointment is read with fetchAppointment.
     * When true, the record comes from fetchPersonalAppointment and its attendee rows are loaded
     * as well.
     */
    private boolean mIsThisCustomerMode = false;
    /**
     * Stays "0" unless a loaded record supplies savedAppointmentIdToServer.
     */
    private String mSavedAppointmentIdToServer = "0";
    public CalendarModel model = new CalendarModel();
	/**
	 * This Method is implemented to show old data to make update into existing object/ of an appointment.
	 * Mainly used to enter in update state.
	 */
	private void fillDataForUpdate(Bundle bundle) {		
		// Remains 0 when no record is read, and populateAppointmentTypes still receives it at the
		// end.
		int aType=0;
		
	
		// Bundle.getInt gives 0 when the key is absent, which skips both database branches.
		mAppointmentId = bundle.getInt("appointmentId");
		mAddNoteCheckBox.setVisibility(View.VISIBLE);
		nextAppointmentCheckBox.setVisibility(View.VISIBLE);
	
		if(!mIsThisCustomerMode){
			
		if(mAppointmentId!= 0)
		{						
			
			// The adapter is opened before the fetch and closed after the cursor, and the personal
			// branch keeps the same order.
			mAppointmentDatabaseAdapter.open();
			final Cursor appo= mAppointmentDatabaseAdapter.fetchAppointment(mAppointmentId);
			if(appo!=null)
			{
				if(appo.moveToFirst())
				{	
					String customerName = appo.getString(appo.getColumnIndex("customerName"));			
					mSavedAppointmentIdToServer= appo.getString(appo.getColumnIndex("savedAppointmentIdToServer"));
					
					mAutoCompleteTextView.setText(customerName);
					// Places the cursor after the restored name.
					mAutoCompleteTextView.setSelection(mAutoCompleteTextView.getText().length());
					
					String cCode= appo.getString(appo.getColumnIndex("countryCode"));
					String cNumber= appo.getString(appo.getColumnIndex("phoneNumber"));
					mCountryCodeEditText.setText(cCode);
					mClientNumberText.setText(cNumber);				
					
					
					mAppointmentDate= appo.getLong(appo.getColumnIndex("appointmentDate"));
					mSMSAppointmentDate= Utility.convertFromGmt(mAppointmentDate);
					aType= appo.getInt(appo.getColumnIndex("appointmentTypeId"));
					
					mAddressText.setText(appo.getString(appo.getColumnIndex("address")));
					
					String note= appo.getString(appo.getColumnIndex("note"));
					if(note!=null)
					{
						if(note.trim().length()!=0)
						{
							mAddNoteCheckBox.setChecked(true);
							mNotes.setVisibility(View.VISIBLE);
							mNotes.setText(appo.getString(appo.getColumnIndex("note")));
						}else
						{
							mNotes.setVisibility(View.GONE);
						}				
					}else
					{
						mNotes.setVisibility(View.GONE);
					}
					// End time and reminder are restored only for a positive start date. A toTime
					// of 0 leaves mAppointmentToTime as it was and adds no "to" part to the label.
					if (this.mAppointmentDate > 0) {
						long toTime=appo.getLong(appo.getColumnIndex("toAppointmentTime"));
						if (toTime > 0) {
							mAppointmentToTime = toTime;
							// This branch copies the stored end time unchanged, while the personal
							// branch passes it through Utility.convertFromGmt.
							mSMSAppointmentToTime= toTime;
						}
	 					String strDate= this.formateAndConvertDateToString(this.mAppointmentDate, toTime);
						this.updateAppointmentDate(strDate);
						
						long reminderDate = appo.getLong(appo.getColumnIndex("reminderDate"));
						int remindBeforeFlag = appo.getInt(appo
								.getColumnIndex("remindBeforeFlag"));
						// A zero flag leaves the reminder button icon and mAppointmentReminderDate
						// untouched.
						if (remindBeforeFlag != 0) {
							mRemindMeBeforePositionFlag = remindBeforeFlag;
							mAppointmentReminderDate = reminderDate;
							mReminderDateButton
									.setImageResource(R.drawable.ic_add_reminder_active);
						}
					}
					

					// SMS options are always cleared on load; they are not read back from the
					// record.
					mRemindToCustomer_1.setChecked(false);
					mRemindToCustomer_2.setChecked(false);
					mRemindToCustomer_3.setChecked(false);
					mConfirmationSms.setChecked(false);
					mAppointmentStatus = appo.getInt(appo.getColumnIndex("status"));

					if (mAppointmentStatus == 1) {
						mStatusRadioGroup.check(R.id.radioStatusCompleted);
					} else if (mAppointmentStatus == 2) {
						mStatusRadioGroup.check(R.id.radioStatusCancel);
					} else {
						mStatusRadioGroup.check(R.id.radioStatusNone);
					}	
							
					long total = appo.getLong(appo.getColumnIndex("amount"));
					// For zero or negative amounts the field is emptied, so the parse at the end
					// is skipped and mTotalAmount keeps its earlier value.
					if(total>0){
						mAmountEditText.setText(String.valueOf(total));
					}else
					{
						mAmountEditText.setText("");
					}

					// Hides the amount field when the preference is off, but its text has already
					// been set.
					if (mSharedPrefs.getBoolean("currencyCheckPref", true) == false) {
						mAmountEditText.setVisibility(View.GONE);
					}
					// A null location falls back to the "savedLocation" preference. A blank
					// location leaves the main field unchanged but writes the blank value into the
					// next-appointment field.
					String currentLocation = appo.getString(appo.getColumnIndex("location"));
					if(currentLocation!=null)
					{
						if(currentLocation.trim().length()!=0)
						{
							mLocationText.setText(currentLocation);
						}
						mNextLocationText.setText(currentLocation);
					}else
					{
						mLocationText.setText(mSharedPrefs.getString("savedLocation", ""));
						mNextLocationText.setText(mSharedPrefs.getString("savedLocation", ""));
					}
					
					
								
				}
				// Closes only the cursor; the adapter itself is closed right after.
				if(!appo.isClosed())
					appo.close();
			}
			mAppointmentDatabaseAdapter.close();
		}
	}else
	{
		if(mAppointmentId!= 0)
		{						
			
			mAppointmentDatabaseAdapter.open();
			// Attendees are read while the adapter is open, before the appointment row.
			getAppointmentwiseAttendees();
			final Cursor appo= mAppointmentDatabaseAdapter.fetchPersonalAppointment(mAppointmentId);
			if(appo!=null)
			{
				if(appo.moveToFirst())
				{	
					String note= appo.getString(appo.getColumnIndex("note"));
					mSavedAppointmentIdToServer= appo.getString(appo.getColumnIndex("savedAppointmentIdToServer"));
					if(note!=null)
					{
						if(note.trim().length()!=0)
						{
							mAddNoteCheckBox.setChecked(true);
							mNotes.setVisibility(View.VISIBLE);
							mNotes.setText(appo.getString(appo.getColumnIndex("note")));
						}else
						{
							mNotes.setVisibility(View.GONE);
						}				
					}else
					{
						mNotes.setVisibility(View.GONE);
					}
					
					mAppointmentDate= appo.getLong(appo.getColumnIndex("appointmentDate"));
					mSMSAppointmentDate= Utility.convertFromGmt(mAppointmentDate);
					aType= appo.getInt(appo.getColumnIndex("appointmentTypeId"));
					
					if (this.mAppointmentDate > 0) {
						long toTime=appo.getLong(appo.getColumnIndex("toAppointmentTime"));
						if (toTime > 0) {
							mAppointmentToTime = toTime;
							// Unlike the customer branch, this branch converts the end time before
							// storing it as the SMS end time.
							mSMSAppointmentToTime= Utility.convertFromGmt(toTime);
						}
	 					String strDate= this.formateAndConvertDateToString(this.mAppointmentDate, toTime);
						this.updateAppointmentDate(strDate);
						
						long reminderDate = appo.getLong(appo
								.getColumnIndex("reminderDate"));
						int remindBeforeFlag = appo.getInt(appo
								.getColumnIndex("remindBeforeFlag"));
						if (remindBeforeFlag != 0) {
							mRemindMeBeforePositionFlag = remindBeforeFlag;
							mAppointmentReminderDate = reminderDate;
							mReminderDateButton
									.setImageResource(R.drawable.ic_add_reminder_active);
						
						}
					}
					

					mRemindToCustomer_1.setChecked(false);
					mRemindToCustomer_2.setChecked(false);
					mRemindToCustomer_3.setChecked(false);
					mConfirmationSms.setChecked(false);
					mAppointmentStatus = appo.getInt(appo.getColumnIndex("status"));

					if (mAppointmentStatus == 1) {
						mStatusRadioGroup.check(R.id.radioStatusCompleted);
					} else if (mAppointmentStatus == 2) {
						mStatusRadioGroup.check(R.id.radioStatusCancel);
					} else {
						// Only in this branch does a status of None also hide the next-appointment
						// checkbox.
						nextAppointmentCheckBox.setVisibility(View.GONE);
						mStatusRadioGroup.check(R.id.radioStatusNone);
					}	
							
					long total = appo.getLong(appo.getColumnIndex("amount"));
					// There is no else here, so for an amount of 0 or less the field keeps
					// whatever text it already had.
					if(total>0){
						mAmountEditText.setText(String.valueOf(total));
					}

					if (mSharedPrefs.getBoolean("currencyCheckPref", true) == false) {
						mAmountEditText.setVisibility(View.GONE);
					}
					String currentLocation = appo.getString(appo.getColumnIndex("location"));
					if(currentLocation!=null)
					{
						if(currentLocation.trim().length()!=0)
						{
							mLocationText.setText(currentLocation);
						}
						mNextLocationText.setText(currentLocation);
					}else
					{
						mLocationText.setText(mSharedPrefs.getString("savedLocation", ""));
						mNextLocationText.setText(mSharedPrefs.getString("savedLocation", ""));
					}
					
								
				}
				if(!appo.isClosed())
					appo.close();
			}
			mAppointmentDatabaseAdapter.close();
		}
	}
		// Closes any suggestion list that opened when the name was set in code.
		mAutoCompleteTextView.dismissDropDown();
		populateAppointmentTypes(aType);
		
		if(mAmountEditText.getText().toString().trim().length()!=0)
		{
			// Example: a stored amount of 250 puts "250" in the field, and mTotalAmount becomes
			// 250.
			mTotalAmount= Long.parseLong(mAmountEditText.getText().toString());
		}	
	}
	
	
	/**
	 * Walks every attendee row of mAppointmentId and passes each one to addAttendeeToContainer; an
	 * empty cursor adds nothing. It relies on the caller having opened the adapter and leaves it
	 * open.
	 */
	private void getAppointmentwiseAttendees() {
		Cursor appoAttendees= mAppointmentDatabaseAdapter.fetchAttendeesOfAppointment(mAppointmentId);
		if(appoAttendees!=null)
		{
			if(appoAttendees.moveToFirst())
			{
				do{
					String personName = appoAttendees.getString(appoAttendees.getColumnIndex("customerName"));
					String countryCode = appoAttendees.getString(appoAttendees.getColumnIndex("countryCode"));
					String contactNo = appoAttendees.getString(appoAttendees.getColumnIndex("phoneNumber"));
					String email= appoAttendees.getString(appoAttendees.getColumnIndex("email"));
					String address= appoAttendees.getString(appoAttendees.getColumnIndex("address"));
					addAttendeeToContainer(personName, countryCode, contactNo, email,address);
				}while(appoAttendees.moveToNext());
			}
			if(!appoAttendees.isClosed())
			appoAttendees.close();
		}
		
	}

	private void updateAppointmentDate(String strDate)
	{
		mAppointDate.setText(strDate);
	}
	private void updateNextAppointmentDate(String strDate)
	{
		mNextAppoDate.setText(strDate);
	}
	/**
	 * This method is implemented to show date as per user's preferred setting.
	 */
	public String formateAndConvertDateToString(long millis,long millisToTime) {
		// Uses the user's date pattern with "hh:mm a" appended, falling back to dd-MMM-yyyy.
		String dateFormat = mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat+" hh:mm a", Locale.getDefault());
		// Both formatters use GMT, so stored millis print without the device's offset. Example: a
		// start of 09:30 and an end of 10:30 GMT give the date, then "09:30 AM to 10:30 AM".
		dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		String formattedDate= dateFormatter.format(millis);
		// A non-positive end time leaves out the " to ..." part.
		if (millisToTime > 0) {
			SimpleDateFormat toTimeFormatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			toTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			formattedDate += " to " + toTimeFormatter.format(millisToTime);
		}
		return formattedDate;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		IabHelper iapHelper = null;
		if (mBillingHandler != null) {
			iapHelper = mBillingHandler.getInAppHelper();
		}
		// Request 1101 goes to the billing helper only when a billing handler exists; every other
		// result falls through to the branches below.
		if (iapHelper != null && requestCode == 1101){
			iapHelper.handleActivityResult(requestCode, resultCode, data);
		} else {
			// if there was some other activity result let the parent handle it
			super.onActivityResult(requestCode, resultCode, data);
			// Request 500 comes back from the contact picker; the returned URI is queried for the
			// contact id, number and display name.
			if (resultCode == Activity.RESULT_OK
					&& requestCode == 500) {

				// handle contact results
				Uri result = data.getData();
				String[] projection = { CommonDataKinds.Phone.CONTACT_ID,
						CommonDataKinds.Phone.NUMBER,
						CommonDataKinds.Phone.DISPLAY_NAME };
				
				Cursor contactCursor = getContentResolver().query(result, projection,
						null, null, null);
				if (contactCursor!=null) {
					if (contactCursor.moveToFirst()) {
						String id = contactCursor.getString(contactCursor
										.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID));
						
						String phoneNo= contactCursor.getString(contactCursor
								.getColumnIndex(CommonDataKinds.Phone.NUMBER));
						
						// Spaces are removed before the number is split into a country code and a
						// local number.
						String phoneWithoutSpaces = phoneNo.replace(" ", "");
				
						String name = contactCursor
								.getString(contactCursor
										.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));

						mAutoCompleteTextView.setText(name);//populate name fields with contact name
						String []codeAndNumber= Utility.getCodeAndNumber(phoneWithoutSpaces, sThisInstance);
						// When the split yields fewer than two parts, the code and number fields
						// keep their previous text.
						if(codeAndNumber!=null && codeAndNumber.length>1)
						{
							mCountryCodeEditText.setText(codeAndNumber[0]);
							mClientNumberText.setText(codeAndNumber[1]);
						}
						
						// The contact id is wrapped in an AppointmentModel so getContactWiseData
						// can load that contact's data.
						if (id != null) {
							AppointmentModel appoModel = new AppointmentModel();
							appoModel.setId(Integer.parseInt(id));
							getContactWiseData(appoModel, false);
						}
						
					}
					if(!contactCursor.isClosed()){
						contactCursor.close();
					}
				}
			} else if (resultCode == Activity.RESULT_OK
					&& requestCode == 400) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// For the main date picker, the repeat end-time index follows the main one.
					mToTimeSelectedIndexForRepeateTimes= mToTimeSelectedIndex;
					// Passes an empty repeat tag, because this result is for the main date rather
					// than a repeat row.
					setAppointmentDateTime(bundle.getLong("selectedDateTime", 0),
							bundle.getLong("selectedToTime", 0),
							bundle.getLong("selectedSMSToTime", 0),
							bundle.getBoolean("mIsThisNextAppointmentDate", false),
							bundle.getLong("selectedSMSDateTime", 0),"");
					// Rebuilds the repeat entries so they follow the newly chosen date and time.
					if(mRepeateChecked.isChecked()==true)
					{
						populateRepeateDynamically();
					}
				}
				
				// The mIsThisNextAppointmentDate flag picks which spinner and type list receive
				// the returned typeId.
				if(bundle.getBoolean("mIsThisNextAppointmentDate", false) == true)
					makeSelectionOfCustomeSpinners(mNextAppointmentTypeSpinner, bundle.getInt("typeId", 0), mNextTypeList);
				else
					makeSelectionOfCustomeSpinners(mAppointmentTypeSpinner, bundle.getInt("typeId", 0), mTypeList);

			}
			// Request 123 is checked on its own, not as an else-if. It stores the repeat end time,
			// SMS end time and index before calling setAppointmentDateTime with the returned
			// mRepeateButtonTag.
			if(resultCode == Activity.RESULT_OK
					&& requestCode == 123){
				Bundle bundle = data.getExtras();
				
				if (bundle != null) {
					mToTimeSelectedIndexForRepeateTimes= bundle.getInt("toTimeSelectedIndex", 0);
					mAppointmentToTimeForRepeat= bundle.getLong("selectedToTime", 0);
					mSMSToTimeForRepeat= bundle.getLong("selectedSMSToTime", 0);
					
					setAppointmentDateTime(bundle.getLong("selectedDateTime", 0),
							bundle.getLong("selectedToTime", 0),
							bundle.getLong("selectedSMSToTime", 0),
							bundle.getBoolean("mIsThisNextAppointmentDate", false),
							bundle.getLong("selectedSMSDateTime", 0),bundle.getString("mRepeateButtonTag", ""));
					
				}
			}
		}
	}
}
