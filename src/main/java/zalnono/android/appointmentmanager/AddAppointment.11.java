/*
 * Part of an appointment-editing activity. It switches the SMS reminder and confirmation
 * checkboxes on or off as text changes, and builds repeat dates from two spinners. It also fills
 * location suggestions from the database, collects appointments waiting for online calendar sync,
 * and decides whether a proposed start time is free. Every database helper opens
 * mAppointmentDatabaseAdapter right before its query and closes it right after, so calls can come
 * in any order but must not overlap. The static sThisInstance is the Context used for adapters and
 * background tasks.
 */
package zalnono.android.appointmentmanager;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.ToggleButton;
import com.google.android.gms.common.GooglePlayServicesUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AppointmentTypeModel;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.RemindBeforeSingleChoiceDialogFragment;
import zalnono.android.appointmentmanager.adapters.RepeateTimeModel;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.onlinecal.CalendarModel;

/**
 * The activity is its own listener for clicks, item selections, radio changes, focus, touch and
 * text edits. It also receives callbacks from the reminder dialog, the purchase dialog and the
 * in-app billing handler.
 */
public class AddAppointment extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener, View.OnTouchListener,RemindBeforeSingleChoiceDialogFragment.AlertSetReminderListener, PurchaseConfirmationDialog.OnClickPurchaseListener, AdapterView.OnItemSelectedListener, SPInAppBillingHandler.PurchaseStatusEvent,TextWatcher {
	
	/**
	 * There are two parallel checkbox sets, one unprefixed and one prefixed "Next". The enable and
	 * disable helpers always change both sets together.
	 */
	private CheckBox mRemindToCustomer_1, mRemindToCustomer_2,mRemindToCustomer_3,mConfirmationSms;
	private CheckBox mNextRemindToCustomer_1,mNextRemindToCustomer_2,mNextRemindToCustomer_3,mNextConfirmationSms; 
	private AutoCompleteTextView  mLocationText,mNextLocationText;

	/**
	 * Base times in milliseconds that repeat dates are stepped forward from. The appointment time
	 * and the SMS time move by the same interval in step.
	 */
	private long mAppointmentDate;
	private long mSMSAppointmentDate;
	
	ArrayList<String> locations;
	private AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
	private ViewGroup mRepeateTimesContainer;
	private ViewGroup mAttendeesContainer;
	private ArrayList<RepeateTimeModel> mRepeateTimesList;
	/**
	 * Static self-reference used as the Context for the location adapter, the sync database
	 * adapter and the contact fetch task, so it must be set before those run.
	 */
	static AddAppointment sThisInstance = null;
	private ArrayList<Button> repeatedButtonsList;

	private Spinner mRepeateDurationSpinner;
	private Spinner mRepeateCountSpinner;

	private SharedPreferences mSharedPrefs;
	/**
	 * When mIsUpdate is true, mAppointmentId chooses which appointment's reminders
	 * isFutureReminderExist checks.
	 */
	private boolean mIsUpdate=false;
	private int mAppointmentId=0;
	/**
	 * Element 0 of this list is always skipped when makePairsOfAppointmentTypesAndAmount builds
	 * its string.
	 */
	private ArrayList<AppointmentTypeModel> mTypeList=null;
	public CalendarModel model = new CalendarModel();
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {		
		// The typed text decides the checkboxes only while no attendee rows exist. Empty text
		// unchecks everything and any text re-checks them from preferences. Once attendees are
		// present, edits leave the boxes alone.
		if(mAttendeesContainer.getChildCount()==0)
		{
			if(s.length()<1)
				disableRemindersAndConfirmationChecks();
			else
				enableRemindersAndConfirmationChecks();
		}
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * Check the reminder and confirmation checkboxes based on the settings
	 */
	private void enableRemindersAndConfirmationChecks() {
		// A missing preference reads as true, so reminders start checked on a fresh install.
		if(mSharedPrefs.getBoolean("smsBeforeSettingsPref", true))// if user enable reminderSMS in setting then this should be checked
		{
			// When an edited appointment has no reminder left in the future, only the current set
			// stays unchecked. The "Next" set is still checked below.
			if(mIsUpdate && !isFutureReminderExist())
			{
				mRemindToCustomer_1.setChecked(false);
				mRemindToCustomer_2.setChecked(false);
				mRemindToCustomer_3.setChecked(false);
			}
			else
			{
				mRemindToCustomer_1.setChecked(true);
				mRemindToCustomer_2.setChecked(true);
				mRemindToCustomer_3.setChecked(true);
			}				
			mNextRemindToCustomer_1.setChecked(true);
			mNextRemindToCustomer_2.setChecked(true);
			mNextRemindToCustomer_3.setChecked(true);
		}
		
		// When this preference is false the confirmation boxes are left as they were, not cleared.
		if(mSharedPrefs.getBoolean("confirmationPref", true))// if user enable confirmationSMS in setting then this should be checked
		{
			mConfirmationSms.setChecked(true);	
			mNextConfirmationSms.setChecked(true);
		}
	}
	
	/**
	 * Uncheck all the reminder and confirmation checkboxes
	 */
	private void disableRemindersAndConfirmationChecks() {
		
		mRemindToCustomer_1.setChecked(false);
		mRemindToCustomer_2.setChecked(false);
		mRemindToCustomer_3.setChecked(false);
		mConfirmationSms.setChecked(false);	
		mNextRemindToCustomer_1.setChecked(false);
		mNextRemindToCustomer_2.setChecked(false);
		mNextRemindToCustomer_3.setChecked(false);
		mNextConfirmationSms.setChecked(false);
	}
   
	/*
	 * This method used to populate repeate dynamically based on duration and repeat count after increment it day or week or month
	 */
	private void populateRepeateDynamically()
	{	
		
		// All three collections are cleared first, so each call replaces the repeat rows instead
		// of appending to them.
		mRepeateTimesList.clear();
		mRepeateTimesContainer.removeAllViews();
		repeatedButtonsList.clear();
		
		// Spinner positions are zero-based and the loops run position+1 times, so position 2
		// yields three dates.
		int numberOfRepeatesPosition = mRepeateCountSpinner.getSelectedItemPosition();
		
		int maxCount = 12;
		long[] startTimeArray = new long[maxCount];
		long[] stopTimeArray = new long[maxCount];
		
		
		java.util.Calendar cal = java.util.Calendar.getInstance();
		// The calendars are advanced cumulatively, so the first generated date is one interval
		// after the base, never the base itself.
		cal.setTimeInMillis(mAppointmentDate);
		
		java.util.Calendar cal2 = java.util.Calendar.getInstance();
		cal2.setTimeInMillis(mSMSAppointmentDate);
		
		long[] repeateDate = new long[numberOfRepeatesPosition+1];
		long[] smsRepeateDate = new long[numberOfRepeatesPosition+1];
		
		// Positions 0 to 4 map to steps of one day, one week, two weeks, one month and three
		// months. Calendar.add clamps month ends: monthly from 31 Jan gives 28 Feb (29 in a leap
		// year), and the next step starts from that day, giving 28 Mar.
		if(mRepeateDurationSpinner.getSelectedItemPosition() == 0){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				cal.add(java.util.Calendar.DATE, 1);
				repeateDate[i] = cal.getTimeInMillis();
				
				cal2.add(java.util.Calendar.DATE, 1);
				smsRepeateDate[i] = cal2.getTimeInMillis();
			}
			
		}else if(mRepeateDurationSpinner.getSelectedItemPosition() == 1){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				cal.add(java.util.Calendar.WEEK_OF_MONTH, 1);
				repeateDate[i] = cal.getTimeInMillis();
				
				cal2.add(java.util.Calendar.WEEK_OF_MONTH, 1);
				smsRepeateDate[i] = cal2.getTimeInMillis();
			}
			
		}else if(mRepeateDurationSpinner.getSelectedItemPosition() == 2){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				cal.add(java.util.Calendar.WEEK_OF_MONTH, 2);
				repeateDate[i] = cal.getTimeInMillis();
				
				cal2.add(java.util.Calendar.WEEK_OF_MONTH, 2);
				smsRepeateDate[i] = cal2.getTimeInMillis();
			}
			
		}else if(mRepeateDurationSpinner.getSelectedItemPosition() == 3){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				cal.add(java.util.Calendar.MONTH, 1);
				repeateDate[i] = cal.getTimeInMillis();
				
				cal2.add(java.util.Calendar.MONTH, 1);
				smsRepeateDate[i] = cal2.getTimeInMillis();
			}
			
		}else if(mRepeateDurationSpinner.getSelectedItemPosition() == 4){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				cal.add(java.util.Calendar.MONTH, 3);
				repeateDate[i] = cal.getTimeInMillis();
				
				cal2.add(java.util.Calendar.MONTH, 3);
				smsRepeateDate[i] = cal2.getTimeInMillis();
			}
			
		}
		
		// Now add this dates in dynamically in container
		 if(mRepeateDurationSpinner.getSelectedItemPosition() == 0){
			 for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				
				 addRepeateDatesToContainer(repeateDate[i],smsRepeateDate[i]);
			}			
		}else if(mRepeateDurationSpinner.getSelectedItemPosition() == 1){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				
				addRepeateDatesToContainer(repeateDate[i],smsRepeateDate[i]);
		   }
			
		}else if(mRepeateDurationSpinner.getSelectedItemPosition() == 2){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				
				 addRepeateDatesToContainer(repeateDate[i],smsRepeateDate[i]);
		    }
			
		}else if(mRepeateDurationSpinner.getSelectedItemPosition() == 3){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
					
				addRepeateDatesToContainer(repeateDate[i],smsRepeateDate[i]);
			}
			
		}else if(mRepeateDurationSpinner.getSelectedItemPosition() == 4){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				
				addRepeateDatesToContainer(repeateDate[i],smsRepeateDate[i]);
		    }
			
		}
	}
			
	
	
	/**
	 * This method is used to fetch location_name from database and set this to autocomplete textviews as list
	 */
	public void populateLocations()
	{
		// The list is rebuilt on every call, so earlier suggestions are dropped.
		locations = new ArrayList<String>();
				
		mAppointmentDatabaseAdapter.open();
		
		Cursor cursor = mAppointmentDatabaseAdapter.fetchAllLocation();
		if(cursor!=null)
		{
			if(cursor.moveToFirst())
			{
				do{
	    			// The column is looked up by the name "locationName" on every row.
	    			int index = cursor.getColumnIndex("locationName");
	    			String locationName = cursor.getString(index);
	    			locations.add(locationName);
	    		}while(cursor.moveToNext());
				
				if(!cursor.isClosed())
				cursor.close();
			}	
		}	
		
		mAppointmentDatabaseAdapter.close();
		
		// The adapter is attached only when at least one location exists. Otherwise any adapter
		// already set stays in place. Both fields share the same adapter instance.
		if(locations.size()>0){
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(sThisInstance,android.R.layout.simple_list_item_1, locations);
			mLocationText.setAdapter(adapter);
			mNextLocationText.setAdapter(adapter);
		}				
	}

	/**
	 * Only the on state does anything: it hides the toole_layout row and starts a
	 * fetchContactsFromPhonebook task with the static instance. Switching off changes nothing
	 * here.
	 */
	public void onSwitchClicked(View view) {
	    // Is the toggle on?
	    boolean on = ((ToggleButton) view).isChecked();
	    
	    if (on) {
	    	((LinearLayout) findViewById(R.id.toole_layout)).setVisibility(View.GONE);
	    	new fetchContactsFromPhonebook(AddAppointment.sThisInstance).execute();	    	
	    }
	}
	
	/**
	 * This method is used to check whether the appointment still has a future reminder
	 */
	private boolean isFutureReminderExist() {
		mAppointmentDatabaseAdapter.open();
		// Wraps checkAppointmentReminder in its own open and close so callers need not manage the
		// adapter.
		boolean isFutureReminderExist = mAppointmentDatabaseAdapter.checkAppointmentReminder(mAppointmentId);
		mAppointmentDatabaseAdapter.close();
		return isFutureReminderExist;
	}
	/**
	 * Reads appointments from fetchAppointmentsForOnlineGoogleCalendar into models marked
	 * "Pending", using its own adapter instance. Any exception is logged, and whatever models were
	 * built before it are still returned.
	 */
	public ArrayList<AppointmentModel> createPendingGoogleyncAppts(){
		ArrayList<AppointmentModel> model = new ArrayList<AppointmentModel>();
		
		try{
			AppointmentDatabaseAdapter mLawyerDatabaseAdapter = new AppointmentDatabaseAdapter(sThisInstance);
    		mLawyerDatabaseAdapter.open();
    		
    		AppointmentModel appointmentModel;
    		
    		/*
    		 * Get the data and fill bean
    		 */
    		Cursor mC = mLawyerDatabaseAdapter.fetchAppointmentsForOnlineGoogleCalendar();
    		
    		if(mC!=null)
    		{
    			int count = mC.getCount();
        		if(mC.moveToFirst())
        		{
        			// These formats are English-locale. Start and end times go through
        			// Utility.convertFromGmt before formatting.
        			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a",Locale.ENGLISH);
        			SimpleDateFormat mEndTimeFormat = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);
        			
        			do{
        				appointmentModel = new AppointmentModel();
        				
        				int dbId = mC.getInt(mC.getColumnIndex("_id"));
                		{
            				String customerName="";
            				long appointmentDateLong = mC.getLong(mC.getColumnIndex("appointmentDate"));
            				long appointmentDateLongEnd = mC.getLong(mC.getColumnIndex("toAppointmentTime"));
            				int typeId = mC.getInt(mC.getColumnIndex("appointmentTypeId"));
            				
            				ArrayList<AttendeeModel> attendeesList = mLawyerDatabaseAdapter.getAttendeesListByAppointment(dbId);
        					
        					// Attendees are joined with a newline, and the separator is emptied
        					// for the last one. Two attendees give "Ann (+15550)\nBob (+15551)",
        					// where code and number are concatenated inside the parentheses.
        					String commaSepPhones= "\n";
        					
        					for(int i = 0; i< attendeesList.size(); i++)
        					{
        						AttendeeModel attendee = attendeesList.get(i);
        						if(i==attendeesList.size()-1)
        						commaSepPhones = "";
        						
        						customerName+= attendee.getAttendeeName()+" ("+attendee.getCode()+attendee.getAttendeeNumber()+")"+commaSepPhones;
        						// The name, number and email setters run once per attendee, so the
        						// model keeps only the last attendee's values. The full list
        						// survives only in the summary.
        						appointmentModel.setCustomerName(attendee.getAttendeeName());
        						String contactNumber = "";
    							if(attendee.getCode()!=null)
    							{
    								contactNumber = attendee.getCode();
    							}
    							if(attendee.getAttendeeNumber()!=null)
    							{
    								contactNumber+= attendee.getAttendeeNumber();
    							}
    							
    							appointmentModel.setContactNumber(contactNumber);
        						
    							String email = attendee.getAttendeeEmail(); 
        						if(email==null)
	        						email = "";        						
        						
        						appointmentModel.setEmail(email);
        					}            				
            				 	
            				String customerAppointmentType = mC.getString(mC.getColumnIndex("appointmentTypeName"));
            				String appointmentNote = mC.getString(mC.getColumnIndex("note"));
            				
            				String summary = "";
            				// A null type gives just the names, and an empty type leaves the
            				// summary "". Otherwise the summary is the type, " for" and a newline,
            				// then the names, with the note after ".\n". Type "Consult", attendee
            				// "Ann (+15550)" and note "Bring docs" give "Consult for\nAnn
            				// (+15550).\nBring docs".
            				if(customerAppointmentType==null)
            					summary = customerName;
            				else if(customerAppointmentType.length()>0)
            					summary = customerAppointmentType+" for\n"+customerName;
            				if(appointmentNote!=null)
            					summary += "."+"\n"+appointmentNote;

           					
            				appointmentModel.setStatusString("Pending");
                    		appointmentModel.setId(dbId);
                    		// The start string is converted from GMT but the start long is stored
                    		// as read, while the end long is stored converted.
                    		appointmentModel.setAppointmentDate(mSimpleDateFormat.format(Utility.convertFromGmt(appointmentDateLong)));
            				appointmentModel.setAppointmentLongDate(appointmentDateLong);
        					
        					// A stored end time of 0 means no end, so the end long is 0 and the
        					// end string is empty.
        					if(appointmentDateLongEnd!=0){
        						appointmentModel.setAppointmentDateLongEnd(Utility.convertFromGmt(appointmentDateLongEnd));        						
        						appointmentModel.setEndTime(mEndTimeFormat.format(Utility.convertFromGmt(appointmentDateLongEnd)));
        					}
        					else{
        						appointmentModel.setAppointmentDateLongEnd(0);
        						appointmentModel.setEndTime("");
        					}
        						
            				// A null type is normalised to "" only after the summary has been
            				// built from it.
            				if(customerAppointmentType==null)
            					customerAppointmentType = "";
            				
            				appointmentModel.setAppointmentType(customerAppointmentType);
            				appointmentModel.setAppointmentTypeId(typeId);
                    		appointmentModel.setSummary(summary);
                    		
                    		appointmentModel.setDescription(appointmentNote);

        					model.add(appointmentModel);
                		}
         
        			}while(mC.moveToNext());
        		}
        		mC.close();
        			
    		}
    		mLawyerDatabaseAdapter.close();
    	}catch(Exception ex){
    		Log.e("Error=====>>>", ex.toString());
    	} 
		
		return model;
	}
	
	public void showGooglePlayServicesAvailabilityErrorDialog(
	        final int connectionStatusCode) {
	  // Posted to the UI thread so the Play Services error dialog can be shown from any caller
	  // thread, with request code 0.
	  runOnUiThread(new Runnable() {
	    public void run() {
	      Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
	          connectionStatusCode,
	          AddAppointment.this,
	          0);
	      dialog.show();
	    }
	  });
	}
	
	/**
	 * Checks run in order and the first match makes the time unavailable: an existing appointment,
	 * a non-working special date, a non-working slot, then a non-working weekday. A time more than
	 * three months after now is also refused. Called on 10 January, a time on 11 April returns
	 * false.
	 */
	public boolean isAvailableTime(long fromTime)
	{	
		boolean isAvailableTime = true;		
		
		
		// not available if an appointment already exists at this time
		if(isPresentInAppointmentTable(fromTime)){
			isAvailableTime = false;
			
		// not available on a non-working special date
		}else if(isPresentInSpecialDateTableForNonWorkingDay(fromTime)){
			isAvailableTime = false;
		
		// not available in a non-working slot of a special date
		}else if(isPresentInSpecialDateTableForNonWorkingSlot(fromTime)){   		
			isAvailableTime = false;
			
		// not available on a non-working weekday
		}else if(isPresentInWeeklyWorkingTableForNonWorkingDay(fromTime)){   		
			isAvailableTime = false;
			
		}else{   			
			// not available more than three months ahead
			java.util.Calendar calendarAfterThreeMonths= java.util.Calendar.getInstance();  
			calendarAfterThreeMonths.add(java.util.Calendar.MONTH, 3);
			
			if(fromTime>calendarAfterThreeMonths.getTimeInMillis())
				isAvailableTime = false;
		}
		
		return isAvailableTime;
	}	

	/**
	 * This method is used to check appointment is available for particular time
	 */
	public boolean isPresentInAppointmentTable(long fromTime) {
		
		// Each helper opens and closes the adapter itself, so one isAvailableTime call can open it
		// up to four times.
		mAppointmentDatabaseAdapter.open();
		
		boolean isAppointmentPresent = mAppointmentDatabaseAdapter.isPresentInAppointmentTable(fromTime);
		
		mAppointmentDatabaseAdapter.close();
		
		return isAppointmentPresent;
	}
	
	public boolean isPresentInSpecialDateTableForNonWorkingSlot(long fromTime) {
		
		java.util.Calendar tempCal = java.util.Calendar.getInstance();
		tempCal.setTimeInMillis(fromTime);
	
		// The time of day is formatted in GMT with the default locale as "hh:mm a", e.g. "09:30
		// AM". The query gets this text alongside a date key built from the device-zone calendar.
		SimpleDateFormat timeFormate = new SimpleDateFormat("hh:mm a",Locale.getDefault());
		timeFormate.setTimeZone(TimeZone.getTimeZone("GMT"));
		String timeCalString = timeFormate.format(tempCal.getTimeInMillis());
		
		
		java.util.Calendar fromCal = java.util.Calendar.getInstance();
		fromCal.setTimeInMillis(fromTime);
		
		// The 12-hour HOUR field is zeroed with minutes, seconds and milliseconds while AM_PM is
		// kept. So 3:45 PM becomes 12:00 PM and 9:10 AM becomes 12:00 AM, and that value is the
		// key passed to the query.
		fromCal.set(java.util.Calendar.HOUR, 0);
		fromCal.set(java.util.Calendar.MINUTE, 0);
		fromCal.set(java.util.Calendar.SECOND, 0);
		fromCal.set(java.util.Calendar.MILLISECOND, 0);
		long fromLongTime = fromCal.getTimeInMillis();
		
		mAppointmentDatabaseAdapter.open();
    	boolean isPresentInSpecialDateTableForNonWorkingSlot = mAppointmentDatabaseAdapter.isPresentInSpecialDateTableForNonWorkingSlot(fromLongTime,timeCalString);
    	mAppointmentDatabaseAdapter.close();
		return isPresentInSpecialDateTableForNonWorkingSlot;
	}
	
	public boolean isPresentInSpecialDateTableForNonWorkingDay(long fromTime) {		
		
		java.util.Calendar fromCal = java.util.Calendar.getInstance();
		fromCal.setTimeInMillis(fromTime);
		
		fromCal.set(java.util.Calendar.HOUR, 0);
		fromCal.set(java.util.Calendar.MINUTE, 0);
		fromCal.set(java.util.Calendar.SECOND, 0);
		fromCal.set(java.util.Calendar.MILLISECOND, 0);
		long fromLongTime = fromCal.getTimeInMillis();
		
    	mAppointmentDatabaseAdapter.open();
    	boolean isPresentInSpecialDateTableForNonWorkingDay = mAppointmentDatabaseAdapter.isPresentInSpecialDateTableForNonWorkingDay(fromLongTime);
    	mAppointmentDatabaseAdapter.close();
		return isPresentInSpecialDateTableForNonWorkingDay;
	}
	
	public boolean isPresentInWeeklyWorkingTableForNonWorkingDay(long fromTime) {		
		
		java.util.Calendar fromCal = java.util.Calendar.getInstance();    
		fromCal.setTimeInMillis(fromTime);	
		// DAY_OF_WEEK is read before the time fields are cleared. The query receives both the
		// three-letter day name and the truncated time.
		int dayId = fromCal.get(java.util.Calendar.DAY_OF_WEEK);
		String dayWeek = getDayNameFromId(dayId);
		
		fromCal.set(java.util.Calendar.HOUR, 0);
		fromCal.set(java.util.Calendar.MINUTE, 0);
		fromCal.set(java.util.Calendar.SECOND, 0);
		fromCal.set(java.util.Calendar.MILLISECOND, 0);
		long fromLongTime = fromCal.getTimeInMillis();
		
    	mAppointmentDatabaseAdapter.open();
    	boolean isPresentInWeeklyWorkingTableForNonWorkingDay = mAppointmentDatabaseAdapter.isPresentInWeeklyWorkingTableForNonWorkingDay(fromLongTime, dayWeek);
    	mAppointmentDatabaseAdapter.close();
		return isPresentInWeeklyWorkingTableForNonWorkingDay;
	}

	/**
	 * Maps Calendar's Sunday-first values 1 to 7 to "Sun" through "Sat". Any other value returns
	 * "".
	 */
	private String getDayNameFromId(int i) {
		String day="";
		
		switch (i) {
		case 1:
			day = "Sun";
			break;
		case 2:
			day = "Mon";
			break;
		case 3:
			day = "Tue";
			break;
		case 4:
			day = "Wed";
			break;
		case 5:
			day = "Thu";
			break;
		case 6:
			day = "Fri";
			break;
		case 7:
			day = "Sat";
			break;

		default:
			break;
		}		
		return day;
	}
	

	/**
	 * Builds comma-separated "name#amount#duration" entries for every type after index 0. A
	 * duration that parses to 0 is sent as "1.0". Types {Cut,20,0} and {Color,50,1.5} give
	 * "Cut#20#1.0,Color#50#1.5". A null or non-numeric duration makes Float.parseFloat throw.
	 */
	private String makePairsOfAppointmentTypesAndAmount() {
		String customerAppointmentType="";
		for(int i=0;i<mTypeList.size();i++)
		{
			if(i!=0)
			{
				// The default is reset for every type, so a zero duration never inherits the
				// previous type's value.
				String duration = "1.0";
				// The string is empty only before the first entry, since every entry contains "#".
				// The two branches therefore differ only in the leading comma.
				if(customerAppointmentType.equals(""))
				{
					if(Float.parseFloat(mTypeList.get(i).getDuration())!=0)
					duration = mTypeList.get(i).getDuration();
						
					customerAppointmentType+=mTypeList.get(i).getTypeName()+"#"+
											 mTypeList.get(i).getAmount()+"#"+duration;
				}
				else
				{
					if(Float.parseFloat(mTypeList.get(i).getDuration())!=0)
					duration = mTypeList.get(i).getDuration();
						
					customerAppointmentType+=","+mTypeList.get(i).getTypeName()+"#"+
														mTypeList.get(i).getAmount()+"#"+duration;
				}
			}
		}
		return customerAppointmentType;
	}
	
	
}
