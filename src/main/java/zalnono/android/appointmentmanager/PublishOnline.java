/*
 * Collects a business owner's profile in a form and uploads it to a remote booking service. When
 * no push-messaging registration id is stored, it first registers the device. Both the save button
 * and the disable dialog rebuild the appointment-type CSV, validate the form and start
 * saveAdminInBackground, either directly or through RegisteredDeviceOnServer. A positive server id
 * then chains SaveWorkingSettingsAsync, then SaveSlotsInBackground, then saveDetailsLocally and a
 * confirmation dialog whose OK syncs pending appointments or closes the screen. These steps pass
 * data through shared activity fields (appointmentTypes, typeList, progress,
 * OnlineCalendarExpiryDate, the static coordinates) and default SharedPreferences keys such as
 * BusinessId and RegisteredId, so each step relies on the one before having filled them.
 */
package zalnono.android.appointmentmanager;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AppointmentTypeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.ServerWeekDaysModel;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WebCommunication;
import zalnono.android.appointmentmanager.adapters.WeekDays;
import zalnono.android.appointmentmanager.geolocation.LocationResultListener;
import zalnono.android.appointmentmanager.geolocation.LocationService;

/**
 * Activity that edits the owner profile and drives the publish or disable chain; it also receives
 * location fixes through LocationResultListener and handles its own button clicks.
 */
public class PublishOnline  extends FragmentActivity implements OnClickListener, LocationResultListener{
	private Spinner cancellationBefore;
	private  SharedPreferences mSharedPrefs;
	private AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
	/**
	 * saveAdminInBackground and SaveSlotsInBackground both show their dialog into this field in
	 * onPreExecute and dismiss it in onPostExecute. RegisteredDeviceOnServer and
	 * SaveWorkingSettingsAsync keep their own private dialogs instead.
	 */
	ProgressDialog  progress; 
	/**
	 * Static, so the last fix outlives this activity instance. Both values stay 0.0 until
	 * onLocationResultAvailable receives a non-null location, and they are sent to the server as
	 * strings.
	 */
	static double latitude = 0.0;
	static double longitude = 0.0;
	/**
	 * Holds comma-separated name#amount#duration entries built by
	 * makePairsOfAppointmentTypesAndAmount. It must be emptied before each rebuild because that
	 * method appends to whatever is already here.
	 */
	private String appointmentTypes="";
	private EditText mAdminName,mBusinessName,mContactNumber,mMobileNumber,mNatureOfBusiness,mAddress,mNote;
	private Button mAdminFormAdminGmailId;
	private Button saveButton,disableOnlineCalendar;
	/**
	 * Filled by SaveSlotsInBackground only while the is_pending_sent preference is false.
	 * RegistrationActivatedDialog syncs these appointments when the list is non-empty and
	 * otherwise finishes the activity.
	 */
	private ArrayList<AppointmentModel> mPendingAppointmentList;
	private ArrayList<AppointmentTypeModel> typeList;
	private TextView mmdUrlLink,mmdUrlHeadLink,ownerTextView;
	private CheckBox smsSignatureURLCheckBox;
	private LocationService mLocationService;
	/**
	 * Signature line derived from the contact number. It is refreshed by the text watcher and by
	 * getAndSetAdminDetails, and persisted by saveDetailsLocally.
	 */
	private String mmdURLForSignature="";
	/**
	 * Request code that lets onActivityResult match the account picker result started by
	 * chooseAccount.
	 */
	static final int REQUEST_ACCOUNT_PICKER = 2;
	/**
	 * The saveAdminInBackground constructor assigns the online-calendar expiry. Its doInBackground
	 * uploads it and saveDetailsLocally stores it under onlineCalExpiry.
	 */
	private String  OnlineCalendarExpiryDate,TeamshareExpiryDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_online_layout);
		// getAndSetAdminDetails replaces this adapter with a new instance before any other method
		// uses it.
		this.mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(PublishOnline.this);
		
		this.mAdminName = (EditText) findViewById(R.id.admin_name_text);
		this.mAdminFormAdminGmailId = (Button) findViewById(R.id.admin_form_admin_gmail_id_text);
			this.mBusinessName = (EditText) findViewById(R.id.business_name_text);
		this.mContactNumber = (EditText) findViewById(R.id.contact_number_text);
		this.mMobileNumber = (EditText) findViewById(R.id.mobile_number_text);
		this.mNatureOfBusiness = (EditText) findViewById(R.id.business_nature);
		this.mAddress = (EditText) findViewById(R.id.address_text);
		this.mNote = (EditText) findViewById(R.id.business_note);
		this.mmdUrlLink = (TextView) findViewById(R.id.mmd_url);
		this.mmdUrlHeadLink = (TextView) findViewById(R.id.mmd_url_headlink);
		this.cancellationBefore = (Spinner) findViewById(R.id.cancel_before);
		this.smsSignatureURLCheckBox = (CheckBox) findViewById(R.id.sms_signature_url);
		this.ownerTextView = (TextView) findViewById(R.id.publish_calendar_gmail_id);
		// Initial caption; it changes to the non-tappable form below once a business id is stored.
		ownerTextView.setText("Owner Gmail ID (Tap to change)");
		this.mSharedPrefs =  PreferenceManager.getDefaultSharedPreferences(this);
		this.saveButton = (Button) findViewById(R.id.save_admin);
		this.saveButton.setOnClickListener(this);
	
		
		this.disableOnlineCalendar = (Button) findViewById(R.id.disable_online_calendar);
		this.disableOnlineCalendar.setOnClickListener(this);
		
		setTitle("Publish My Calendar");
		
		// Only starts an asynchronous connectivity check, so the coordinates may still be 0.0 if
		// the user saves before a fix arrives.
		getCurrentLocation();
		
		getAndSetAdminDetails();
		// Runs after getAndSetAdminDetails, so the stored account name replaces the admin email
		// loaded from the database, even when the preference is empty.
		mAdminFormAdminGmailId.setText(mSharedPrefs.getString("accountName", ""));
		
		// The intro dialog appears on every visit until its OK button sets online_calendar_got to
		// true; Cancel leaves the flag unset.
		if(!mSharedPrefs.getBoolean("online_calendar_got", false)){
			PublishCalendarOnlineDialog gotCalendarDialog = new PublishCalendarOnlineDialog();
			gotCalendarDialog.show(getSupportFragmentManager(), "got_online_calendar");
		}
		// A BusinessId of "0" means the business was never saved to the server. Once an id exists,
		// the owner email is locked, and the disable button appears only while the calendar is
		// flagged enabled.
		if(!mSharedPrefs.getString("BusinessId","0").equals("0")){
			
			mAdminFormAdminGmailId.setEnabled(false);
			ownerTextView.setText("Owner Gmail ID");
			
			if(mSharedPrefs.getBoolean("is_online_calendar_enabled", false)){
				disableOnlineCalendar.setVisibility(View.VISIBLE);
			}
			
		}
		// Keeps the link preview and the signature text in step with the contact number as the
		// user types.
		mContactNumber.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// The preview text is set before the emptiness check, so a blank number
						// still updates the text; only its visibility is hidden below.
						mmdUrlLink.setText("Your online calendar will be published on BookingCal.example/"+s);
						if(s!=null){
							if(s.toString().trim().length()>0){
								mmdUrlLink.setVisibility(View.VISIBLE);
								smsSignatureURLCheckBox.setVisibility(View.VISIBLE);
								// Typing 98765432, for example, makes the signature end in
								// "/98765432". Clearing the field hides the checkbox and unchecks
								// it, so an empty number can never be attached.
								mmdURLForSignature="Book Appointment directly on BookingCal.example/"+s;
							}else{
								mmdUrlLink.setVisibility(View.GONE);
								smsSignatureURLCheckBox.setVisibility(View.GONE);
								smsSignatureURLCheckBox.setChecked(false);
								}
							}
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,int after){
					}
					@Override
					public void afterTextChanged(Editable s) {}
				});
		
		// mmd_url is written by saveDetailsLocally after a successful publish. The replace call
		// shortens a stored web prefix for display in both link views.
		String tempMyUrl = mSharedPrefs.getString("mmd_url", "");
		if(tempMyUrl.length()!=0){
			String myUrl= tempMyUrl.replace("http://www.bookingcal", "BookingCal");
			mmdUrlLink.setText(myUrl);
			mmdUrlHeadLink.setVisibility(View.VISIBLE);
			mmdUrlHeadLink.setText(myUrl);
			smsSignatureURLCheckBox.setVisibility(View.VISIBLE);
		}
		// Restores the checkbox from the last saved choice; saveDetailsLocally writes this same
		// key.
		if(mSharedPrefs.getBoolean("attach_sms_signature_url", false)){
			smsSignatureURLCheckBox.setChecked(true);
		}else{
			smsSignatureURLCheckBox.setChecked(false);
		}
	}
	
	/**
	 * The location lookup begins only after CheckInternetAsyncTask confirms connectivity off the
	 * main thread.
	 */
	private void getCurrentLocation(){
		new CheckInternetAsyncTask().execute();
	}

	@Override
	public void onClick(View v) {
		// Read once per click. The save branch uses it to decide whether registration is needed,
		// and the disable branch hands it to the dialog through its arguments.
		String gcmId = mSharedPrefs.getString("RegisteredId", "");
		switch (v.getId()) {
		case R.id.save_admin:
		
			// Types must be loaded before pairing; pairing appends to appointmentTypes, which is
			// reset to "" here and after a save finishes.
			appointmentTypes = "";
			populateAppointmentTypes();
			makePairsOfAppointmentTypesAndAmount();
		
		if(validateAdmin()){
			
			// Currency defaults to "$". showAmount stays "0" unless the user is an admin, in which
			// case the flag is read from the database.
			String currency = mSharedPrefs.getString("currencyPref", "$");
			
			String showAmount = "0";
			
			String showEmail = "0";
			if(mSharedPrefs.getBoolean("emailPref", false)){
				showEmail = "1"; 
			}
			if(mSharedPrefs.getBoolean("is_admin", false)){
				mAppointmentDatabaseAdapter.open();
				int showAmountFromDb = mAppointmentDatabaseAdapter.getSavedShowAmountTag();
				showAmount = String.valueOf(showAmountFromDb);
				mAppointmentDatabaseAdapter.close();
			}
			// Date format preference, defaulting to dd-MMM-yyyy, is sent so the server can match
			// the app's display.
			String dateFormat = mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT,"dd-MMM-yyyy");
			
			// Both an empty id and "0" count as unregistered. RegisteredDeviceOnServer is built
			// with true, so after registering it runs the same save with the online calendar
			// marked "Y".
			if(gcmId.trim().length()==0 || gcmId.trim().equals("0")){
				new RegisteredDeviceOnServer(PublishOnline.this, true).execute();
			}else{
				String isTeamShareActive="N";
				String teamMemberDetails="";
				
				// Team-member details are gathered only when team share is on; otherwise the
				// server receives an empty string and "N".
				if(mSharedPrefs.getBoolean("is_team_share_enabled", false)){
					isTeamShareActive = "Y";
					
					mAppointmentDatabaseAdapter.open();
					teamMemberDetails = getTeamMembers(mAppointmentDatabaseAdapter);
					mAppointmentDatabaseAdapter.close();
				}
					
				// The "Y" argument marks the online calendar as active. The contact and mobile
				// numbers are trimmed here, while the registration and disable paths pass the
				// untrimmed text.
				new saveAdminInBackground(mBusinessName.getText().toString(), mAdminName.getText().toString(), 
							mAdminFormAdminGmailId.getText().toString(), 
							mContactNumber.getText().toString().trim(), 
							mMobileNumber.getText().toString().trim(), currency, 
							mAddress.getText().toString(), 
							String.valueOf(latitude), String.valueOf(longitude),
							appointmentTypes, mNatureOfBusiness.getText().toString(), 
							gcmId,showAmount,dateFormat,showEmail,
							teamMemberDetails, "Y", isTeamShareActive).execute();
				}
			}
			break;
		case R.id.disable_online_calendar:
			// The id travels in the fragment arguments, which the framework keeps when the dialog
			// fragment is recreated.
			ShowAlertDialogForDisableTeamShare disableDialog = new ShowAlertDialogForDisableTeamShare();
			Bundle bundle = new Bundle();
			bundle.putString("gcmIdToDisableDialog", gcmId);
			disableDialog.setArguments(bundle);
			disableDialog.show(getSupportFragmentManager(), "disable_online_calendar");
			break;
		}
	}
	
	/**
	 * Joins every team member as name#email separated by commas, with no trailing comma because
	 * the last row gets an empty separator. Two rows give "name1#email1,name2#email2". A null
	 * cursor or no rows give "". The caller must open the adapter before this call and close it
	 * afterwards.
	 */
	private String getTeamMembers(AppointmentDatabaseAdapter mAppointmentDatabaseAdapter2) {
		String teamMembers="";
		Cursor cursor = mAppointmentDatabaseAdapter2.fetchTeamMembers();
		if(cursor!=null){
			if(cursor.moveToFirst()){
				do{
					String name = cursor.getString(cursor.getColumnIndex("memberName"));
					String email = cursor.getString(cursor.getColumnIndex("emailId"));
					String comma=",";
					if(cursor.isLast()){
						comma="";
					}
					teamMembers = teamMembers+name+"#"+email+comma;
				}while(cursor.moveToNext());
			}
			if(!cursor.isClosed()){
				cursor.close();
			}
		}
		return teamMembers;
	}

	/**
	 * Maps a spinner position to a duration string in 15-minute steps, where the digits after the
	 * dot are minutes rather than a decimal fraction. Position 0 gives "0.15", position 5 gives
	 * "1.30" (90 minutes) and position 11 gives "3.0". Any position outside 0–11 falls back to
	 * "1.0".
	 */
	private String getIntervalTimeForServer(int position) {
		String interval = "1.0";
		if(position==0){
			interval= "0.15";
		}
		else if(position==1){
			interval= "0.30";
		}
		else if(position==2){
			interval= "0.45";
		}
		else if(position==3){
			interval= "1.0";
		}
		else if(position==4){
			interval= "1.15";
		}
		else if(position==5){
			interval= "1.30";
		}
		else if(position==6){
			interval= "1.45";
		}
		else if(position==7){
			interval= "2.0";
		}
		else if(position==8){
			interval= "2.15";
		}
		else if(position==9){
			interval= "2.30";
		}
		else if(position==10){
			interval= "2.45";
		}
		else if(position==11){
			interval= "3.0";
		}
		return interval;
	}
	/**
	 * Returns null when fewer than seven days are supplied. Entries 0 to 6 are taken as Monday to
	 * Sunday, so the code depends on fetchWeekDays returning rows in that order. A day whose type
	 * is not "Y" leaves its start, end and non-working fields unset. BusinessId is read from
	 * preferences, where saveAdminInBackground stored it just before this call.
	 */
	private ServerWeekDaysModel getConfigModel(ArrayList<WeekDays> weekDaysList){
		ServerWeekDaysModel serverModel = null;
		if(weekDaysList.size()>=7){
			serverModel =new ServerWeekDaysModel();
			
			serverModel.mBusinessId = mSharedPrefs.getString("BusinessId", "0");
			serverModel.mApptPerSlot =String.valueOf(mSharedPrefs.getInt("appointmentPerSlot", 1));
			// An unset appointmentDuration preference reads as 0, which maps to "0.15".
			serverModel.mAvgApptTime =getIntervalTimeForServer(mSharedPrefs.getInt("appointmentDuration", 0)); 
			
			WeekDays savedWeekDay = weekDaysList.get(0);
			if(savedWeekDay.getDayType().equals("Y")){
				serverModel.mMonStartTime = savedWeekDay.getStartTime();
				serverModel.mMonEndTime = savedWeekDay.getEndTime();
				serverModel.mMonNonWorkingTimes = getExcludedTimes(savedWeekDay.getExcludedTimes());
			}
			
			WeekDays savedWeekDay1 = weekDaysList.get(1);
			if(savedWeekDay1.getDayType().equals("Y")){
				serverModel.mTueStartTime = savedWeekDay1.getStartTime();
				serverModel.mTueEndTime = savedWeekDay1.getEndTime();
				serverModel.mTueNonWorkingTimes = getExcludedTimes(savedWeekDay1.getExcludedTimes());
			}
			
			WeekDays savedWeekDay2 = weekDaysList.get(2);
			if(savedWeekDay2.getDayType().equals("Y")){
				serverModel.mWedStartTime = savedWeekDay2.getStartTime();
				serverModel.mWedEndTime = savedWeekDay2.getEndTime();
				serverModel.mWedNonWorkingTimes = getExcludedTimes(savedWeekDay2.getExcludedTimes());
			}
			WeekDays savedWeekDay3 = weekDaysList.get(3);
			if(savedWeekDay3.getDayType().equals("Y")){
				serverModel.mThuStartTime = savedWeekDay3.getStartTime();
				serverModel.mThuEndTime = savedWeekDay3.getEndTime();
				serverModel.mThuNonWorkingTimes = getExcludedTimes(savedWeekDay3.getExcludedTimes());
			}
			WeekDays savedWeekDay4 = weekDaysList.get(4);
			if(savedWeekDay4.getDayType().equals("Y")){
				serverModel.mFriStartTime = savedWeekDay4.getStartTime();
				serverModel.mFriEndTime = savedWeekDay4.getEndTime();
				serverModel.mFriNonWorkingTimes = getExcludedTimes(savedWeekDay4.getExcludedTimes());
			}
			WeekDays savedWeekDay5 = weekDaysList.get(5);
			if(savedWeekDay5.getDayType().equals("Y")){
				serverModel.mSatStartTime = savedWeekDay5.getStartTime();
				serverModel.mSatEndTime = savedWeekDay5.getEndTime();
				serverModel.mSatNonWorkingTimes = getExcludedTimes(savedWeekDay5.getExcludedTimes());
			}
			WeekDays savedWeekDay6 = weekDaysList.get(6);
			if(savedWeekDay6.getDayType().equals("Y")){
				serverModel.mSunStartTime = savedWeekDay6.getStartTime();
				serverModel.mSunEndTime = savedWeekDay6.getEndTime();
				serverModel.mSunNonWorkingTimes = getExcludedTimes(savedWeekDay6.getExcludedTimes());
			}
		}
		return serverModel;
	}
	/**
	 * Joins the excluded slots with commas and drops the separator after the last item.
	 * ["09:00","13:00"] gives "09:00,13:00", and an empty list gives "".
	 */
	private String getExcludedTimes(ArrayList<CharSequence> exList){
		String comma=",";
		String finalExTimes="";
		
		for(int i=0; i<exList.size(); i++){
		if(exList.size()==(i+1)){
				comma = "";
			}
			finalExTimes= finalExTimes+exList.get(i).toString()+comma;
		}
		return finalExTimes;
	}
	/**
	 * Reads every weekday row with its excluded slots into WeekDays objects. The adapter stays
	 * open across the loop because populateExcludedTimes queries it for each day.
	 */
	private ArrayList<WeekDays> populateWeekDays(){
		ArrayList<WeekDays> weekDaysList = new ArrayList<WeekDays>();
		mAppointmentDatabaseAdapter.open();
		Cursor weekDaysCursor = mAppointmentDatabaseAdapter.fetchWeekDays();
		if(weekDaysCursor!=null){
			if(weekDaysCursor.moveToFirst()){
				do{
					int dayId = weekDaysCursor.getInt(weekDaysCursor.getColumnIndex("_id"));
					String dayName = weekDaysCursor.getString(weekDaysCursor.getColumnIndex("weekDay"));
					String isWorking = weekDaysCursor.getString(weekDaysCursor.getColumnIndex("isWorking"));
					String startTime = weekDaysCursor.getString(weekDaysCursor.getColumnIndex("timeOneFrom"));
					String endTime = weekDaysCursor.getString(weekDaysCursor.getColumnIndex("timeOneTo"));
					WeekDays weekday = new WeekDays();
					weekday.setDayId(dayId);
					weekday.setDayName(dayName);
					weekday.setDayType(isWorking);
					weekday.setStartTime(startTime);
					weekday.setEndTime(endTime);
					
					ArrayList<CharSequence> excludedList = populateExcludedTimes(dayId);
					weekday.setExcludedTimes(excludedList);
					weekDaysList.add(weekday);
				}while(weekDaysCursor.moveToNext());
			}
			weekDaysCursor.close();
		}
		mAppointmentDatabaseAdapter.close();
		
		return weekDaysList;
	}
	
	/**
	 * Needs the adapter already open; populateWeekDays opens it and closes it after all days are
	 * read.
	 */
	private ArrayList<CharSequence> populateExcludedTimes(int weekDayId) {
		ArrayList<CharSequence> excludedTimes = new ArrayList<CharSequence>();
		Cursor cursor = mAppointmentDatabaseAdapter.fetchExcludedSlotsOfWeekDay(weekDayId);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				do{
					String excludedTime = cursor.getString(cursor.getColumnIndex("excludedTime"));
					excludedTimes.add(excludedTime);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		return excludedTimes;
	}
	
	
	
	
	/**
	 * Final step of the publish chain, called from SaveSlotsInBackground whether or not its upload
	 * succeeded. It stores the server id and link settings in preferences, then rewrites the local
	 * admin row and shows the confirmation dialog.
	 */
	private void saveDetailsLocally(String businessId){
		Editor edit = mSharedPrefs.edit();
		
		edit.putString("BusinessId", businessId);
		edit.putBoolean("is_online_calendar_enabled", true);
		edit.putString("onlineCalExpiry", OnlineCalendarExpiryDate);
		// Saves the preview text shown on screen, which onCreate later reloads as the published
		// link.
		edit.putString("mmd_url",mmdUrlLink.getText().toString());
		edit.putString("mmd_url_for_signature", mmdURLForSignature);
		edit.putString("business_note", mNote.getText().toString());
		if(smsSignatureURLCheckBox.isChecked()){
			edit.putBoolean("attach_sms_signature_url", true);
		}else{
			edit.putBoolean("attach_sms_signature_url", false);
		}
		// commit writes synchronously, so the flags are in place before the confirmation dialog
		// can finish the activity.
		edit.commit();
		mAppointmentDatabaseAdapter.open();
		// Read before flushAllOnlineCalendarDetailsLocally and passed back into saveAdminDetails,
		// so the value carries over into the re-saved row.
		int showAmount = mAppointmentDatabaseAdapter.getSavedShowAmountTag();

		mAppointmentDatabaseAdapter.flushAllOnlineCalendarDetailsLocally();
		// Stored locally as the spinner position, while saveAdminInBackground sends the selected
		// item's text to the server.
		int cancellationTime = cancellationBefore.getSelectedItemPosition();
		mAppointmentDatabaseAdapter.saveAdminDetails(mAdminName.getText().toString(), 
				mAdminFormAdminGmailId.getText().toString(),
				mBusinessName.getText().toString(),  
				mNatureOfBusiness.getText().toString(), 
				mContactNumber.getText().toString(), 
				mMobileNumber.getText().toString(), 
				mAddress.getText().toString(), 
				cancellationTime,showAmount);
		mAppointmentDatabaseAdapter.close();
		// Shown last so that its OK handler sees the pending list and adapter as they are after
		// the local save.
		RegistrationActivatedDialog dialog = new RegistrationActivatedDialog();
		dialog.show(getSupportFragmentManager(), "registration_activation_dialog");
	
	}
	
	
	/**
	 * Appends one name#amount#duration entry per type in typeList, so populateAppointmentTypes
	 * must run first and appointmentTypes must be emptied beforehand. A duration that parses to
	 * zero is sent as "1.0". Types (A, 20, "0") and (B, 50, "1.30") give "A#20#1.0,B#50#1.30". A
	 * duration that is not a number makes Float.parseFloat throw NumberFormatException.
	 */
	private void makePairsOfAppointmentTypesAndAmount(){
		for(int i=0; i<typeList.size(); i++){
			String duration ="1.0";
			if (appointmentTypes.equals("")) {
				if(Float.parseFloat(typeList.get(i).getDuration())!=0){
					duration = typeList.get(i).getDuration();
					}else{
						duration = "1.0";
					}
				appointmentTypes = typeList.get(i).getTypeName() + "#"+ typeList.get(i).getAmount()+"#"+duration;
			} else {
				if(Float.parseFloat(typeList.get(i).getDuration())!=0){
				duration = typeList.get(i).getDuration();
				}else{
					duration = "1.0";
				}
				appointmentTypes = appointmentTypes +","+typeList.get(i).getTypeName() + "#"+ typeList.get(i).getAmount()+"#"+duration;
			}
		}
	}

	/**
	 * Rebuilds typeList from scratch on each call, so repeated saves never carry over old entries.
	 */
	public void populateAppointmentTypes() {
		typeList = new ArrayList<AppointmentTypeModel>();
		this.mAppointmentDatabaseAdapter.open();
		Cursor cursor = this.mAppointmentDatabaseAdapter.fetchAllAppointmentTypes();

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String typeName = cursor.getString(cursor.getColumnIndex("typeName"));
					String typeColor = cursor.getString(cursor.getColumnIndex("typeColor"));
					int isConsumed = cursor.getInt(cursor.getColumnIndex("isConsumed"));
					long amount = cursor.getLong(cursor.getColumnIndex("defaultAmount"));
					String duration = cursor.getString(cursor.getColumnIndex("defaultDuration"));
							
					AppointmentTypeModel model = new AppointmentTypeModel(id,
							typeName, isConsumed, typeColor,amount,duration);
					typeList.add(model);
				} while (cursor.moveToNext());
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		this.mAppointmentDatabaseAdapter.close();
	}

	/**
	 * Fills the form from the stored admin row. If several rows come back, the last one's values
	 * win. The note comes from preferences and defaults to "Note".
	 */
	private void getAndSetAdminDetails(){
		mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(this);
		mAppointmentDatabaseAdapter.open();
		Cursor cursor = mAppointmentDatabaseAdapter.fetchAdminDetails();
		if(cursor!=null){
			if(cursor.moveToFirst()){
				do{
					this.mAdminName.setText(cursor.getString(cursor.getColumnIndex("adminName")));
					this.mAdminFormAdminGmailId.setText(cursor.getString(cursor.getColumnIndex("adminEmailId")));
					this.mBusinessName.setText(cursor.getString(cursor.getColumnIndex("businessName")));
					this.mNatureOfBusiness.setText(cursor.getString(cursor.getColumnIndex("natureOfBusiness")));
					this.mContactNumber.setText(cursor.getString(cursor.getColumnIndex("businessContactNumber")));
					this.mMobileNumber.setText(cursor.getString(cursor.getColumnIndex("mobileNumber")));
					this.mAddress.setText(cursor.getString(cursor.getColumnIndex("address")));
					this.cancellationBefore.setSelection(cursor.getInt(cursor.getColumnIndex("cancellationTime")));
						}while(cursor.moveToNext());
				}
			if(!cursor.isClosed()){
				cursor.close();
			}
		}
		mAppointmentDatabaseAdapter.close();
		mNote.setText(mSharedPrefs.getString("business_note","Note"));
		
		// Also builds the signature text for a number loaded from the database, since the text
		// watcher only fires on later edits.
		if(mContactNumber.length()!=0){
			mmdURLForSignature = "Book Appointment directly on BookingCal.example/"+mContactNumber.getText().toString();
		}
	}
	@Override
	public void onLocationResultAvailable(Location location) {
		if(location!=null){
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			Editor edit = mSharedPrefs.edit();
			edit.putString("latitude", String.valueOf(latitude));
			edit.putString("longitude", String.valueOf(longitude));
			edit.commit();
		}
	}
	
	/**
	 * Runs the blocking online check in the background; only onPostExecute, on the main thread,
	 * starts the location service.
	 */
	public class CheckInternetAsyncTask extends AsyncTask<Void, Void, Void>{
		boolean isInternet = false;
		@Override
		protected Void doInBackground(Void... params) {
			if(Utility.isOnline()){
				isInternet = true;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(isInternet){
				mLocationService = new LocationService();
				mLocationService.getLocation(PublishOnline.this, PublishOnline.this);
			}else{
				PublishOnline.this.isFinishing();
			
			}
		}		
	}	
	
	
	
	/**
	 * Shows a toast for the first failing check and returns false, or returns true when all pass.
	 * Contact and mobile numbers are trimmed and must be 8 to 20 characters, so "1234567" fails
	 * the minimum. Name, email, business name and address only need a non-zero untrimmed length.
	 */
	private boolean validateAdmin(){
		if(mAdminName.getText().toString().length()==0){
			Toast.makeText(PublishOnline.this, "enter name",Toast.LENGTH_SHORT).show();
		}else if(mAdminFormAdminGmailId.getText().toString().length()==0){
			Toast.makeText(PublishOnline.this, "enter email id",Toast.LENGTH_SHORT).show();
			}else if(mBusinessName.getText().toString().length()==0){
				Toast.makeText(PublishOnline.this, "enter business name",Toast.LENGTH_SHORT).show();
		}else if(mContactNumber.getText().toString().trim().length()==0){
			Toast.makeText(PublishOnline.this, "enter contact number",Toast.LENGTH_SHORT).show();
		}else if(mContactNumber.getText().toString().trim().length()<8){
			Toast.makeText(PublishOnline.this, "enter min 8 digits for contact number",Toast.LENGTH_SHORT).show();
		}else if(mContactNumber.getText().toString().trim().length()>20){
			Toast.makeText(PublishOnline.this, "enter valid contact number",Toast.LENGTH_SHORT).show();
		}else if(mMobileNumber.getText().toString().trim().length()==0){
				Toast.makeText(PublishOnline.this, "enter mobile number",Toast.LENGTH_SHORT).show();
		}else if(mMobileNumber.getText().toString().trim().length()<8){
			Toast.makeText(PublishOnline.this, "enter min 8 digits for mobile number",Toast.LENGTH_SHORT).show();
		}else if(mMobileNumber.getText().toString().trim().length()>20){
			Toast.makeText(PublishOnline.this, "enter valid mobile number",Toast.LENGTH_SHORT).show();	
		}else if(mAddress.getText().toString().length()==0){
			Toast.makeText(PublishOnline.this, "enter address",Toast.LENGTH_SHORT).show();
		}else{
			return true;
		}
		return false;
	}
	
	/**
	 * Confirms the server save and tells the user an activation email went to the owner address
	 * read from the activity's button text.
	 */
	public static class RegistrationActivatedDialog extends DialogFragment {
		private AlertDialog mAlertDialog;

		/**
		 * The empty public constructor lets the fragment manager recreate the dialog.
		 */
		public RegistrationActivatedDialog() {

		}
		
		@Override
		@SuppressLint("InflateParams")
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			dialogBuilder.setTitle("Registration Successful!");
			
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View rootView = inflater.inflate(R.layout.disable_team_share_alert_layout, null);
			dialogBuilder.setView(rootView);
			
			TextView tv = (TextView) rootView.findViewById(R.id.disable_text);
			String email = ((PublishOnline) getActivity()).mAdminFormAdminGmailId.getText().toString();
			String contentText = "Email has been sent on '"+email+"' with activation instructions. Kindly follow the instructions on the Email to instantly activate your MarkMyDiary Calendar.";
			tv.setText(contentText);

		
			dialogBuilder.setPositiveButton("OK", null);
			return dialogBuilder.create();	
		}

		@Override
		public void onStart() {
		
			super.onStart();
			// The dialog cannot be cancelled, so the user must press OK, which is the only path to
			// syncing or finishing. Because the listener is replaced after creation, the button no
			// longer dismisses the dialog on its own, and the handler dismisses it explicitly.
			mAlertDialog = (AlertDialog) getDialog();
			mAlertDialog.setCancelable(false);
			
			if(mAlertDialog!=null){
				Button positive = mAlertDialog.getButton(Dialog.BUTTON_POSITIVE);
				positive.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						mAlertDialog.dismiss();
						PublishOnline activity = (PublishOnline) getActivity();
						
						// Pending appointments gathered by SaveSlotsInBackground are uploaded
						// through SyncOfflineAppointmentsProvider. With none, the activity closes
						// at once.
						if(activity.mPendingAppointmentList!=null){
							if(activity.mPendingAppointmentList.size()>0){
								SyncOfflineAppointmentsProvider syncOffline = new SyncOfflineAppointmentsProvider(activity,activity.mPendingAppointmentList,activity.mAppointmentDatabaseAdapter);
								syncOffline.execute();
								
							}else{
								activity.finish();
							}
						}else{
							activity.finish();
						}
					}
				});
			}
		}
		
	}
	
	/**
	 * Returns false only for user-recoverable status codes, after showing a toast. A success code,
	 * or a code that isUserRecoverableError rejects, returns true.
	 */
	private  boolean checkGooglePlayServicesAvailable() {
		int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		boolean isPlayServicesAvailable=false;
		if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
			showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
		}else {
			isPlayServicesAvailable=true;
		}
		return isPlayServicesAvailable;
	}
	public void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
		
		// Posting the toast to the UI thread makes this method callable from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(PublishOnline.this, "You don't have Google Play Services.", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,	final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ACCOUNT_PICKER:
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
				final String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					SharedPreferences settings =PreferenceManager.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("accountName", accountName);
					editor.commit();
					// onActivityResult runs before onResume, so the stored name is already present
					// when haveGooglePlayServices checks it.
					mAdminFormAdminGmailId.setText(accountName);
				}
			}else{
				if(mAdminFormAdminGmailId.getText().toString().length()==0){
					finish();
				}
			}
		}
	}
	
	/** 
	 * On resume.
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		// Runs on every resume, so the picker keeps reappearing until an account name is stored.
		super.onResume();
		final boolean playServicesAvailable = checkGooglePlayServicesAvailable();
		if (playServicesAvailable) {
			haveGooglePlayServices();
		}
	}
	
	/** 
	 * Have google play services.
	 */
	private void haveGooglePlayServices() {
		// check if there is already an account selected
		String mPreferences = mSharedPrefs.getString("accountName", "");
		// Only an empty stored name triggers the picker; any saved account is reused without
		// asking.
		if (mPreferences.equals(""))
			chooseAccount();
		
	}
	
	/** 
	 * Choose account.
	 */
	private void chooseAccount() {
		// Limits the choice to Google accounts; the true argument asks the picker to prompt even
		// when only one account exists.
		Intent intent = AccountPicker.newChooseAccountIntent(null, null,
				new String[] { "com.google" }, true, null, null, null, null);
		startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
	}
	
	/**
	 * Change account.
	 * 
	 * @param view
	 *            the view
	 */
	public void changeAccount(View view) {
		// Lets the user pick a different owner account; the result is handled by onActivityResult
		// like the first pick.
		chooseAccount();
	}
	
	
	/**
	 * Obtains a push registration id when none is stored, saves it, then starts
	 * saveAdminInBackground. The constructor flag decides whether the calendar is sent as active
	 * ("Y") or inactive ("N").
	 */
	public class RegisteredDeviceOnServer extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progress;
		boolean mIsInternet = false;
		GoogleCloudMessaging gcm;
		boolean playService;
		boolean isFromEnabledCalendar = true;
		/**
		 * Initialised from preferences when the task is constructed. If an id already exists, gcm
		 * stays null and the stored id is reused without registering.
		 */
		String mGCMRegId = mSharedPrefs.getString("RegisteredId", "");
		private String mSenderId = "YOUR_GCM_SENDER_ID";
		
		public RegisteredDeviceOnServer(Context cntx,boolean isFromEnabledCalendar) {
			this.isFromEnabledCalendar = isFromEnabledCalendar;
			if(mGCMRegId.equals("") || mGCMRegId.equals("0")){
				// The Play Services check runs on the constructing thread, and its toast (if any)
				// appears before the progress dialog.
				playService = PublishOnline.this.checkGooglePlayServicesAvailable();
				if (playService) {
					gcm = GoogleCloudMessaging.getInstance(PublishOnline.this);
				} 
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(PublishOnline.this, "Please Wait..","registering on server!");
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			mIsInternet = Utility.isOnline();
			if (mIsInternet) {
				if (gcm!= null) {
					try {
						// On IOException the id keeps its earlier value ("" or "0"), so
						// onPostExecute shows "Can not save" instead of uploading.
						mGCMRegId = gcm.register(mSenderId);
					} catch (IOException e) {	}
				} 
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissed first so that the next task can show its own progress dialog.
			progress.dismiss();
			if (mIsInternet) {
				// Storing a valid id means the next save skips this registration step.
				if (!(mGCMRegId.equals(""))
						&& !(mGCMRegId.equals("0"))) {
				Editor edit = mSharedPrefs.edit();
					edit.putString("RegisteredId", mGCMRegId);
					edit.commit();
					String currency = mSharedPrefs.getString("currencyPref", "$");
					
					String showAmount = "0";
					String showEmail = "0";
					if(mSharedPrefs.getBoolean("emailPref", false)){
						showEmail = "1"; 
					}
					if(mSharedPrefs.getBoolean("is_admin", false)){
						mAppointmentDatabaseAdapter.open();
						int showAmountFromDb = mAppointmentDatabaseAdapter.getSavedShowAmountTag();
						showAmount = String.valueOf(showAmountFromDb);
						
						mAppointmentDatabaseAdapter.close();
					}
					// The same currency, amount, email and team values as onClick are recomputed
					// here, because this task runs later and on its own path.
					String dateFormat = mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT,"dd-MMM-yyyy");
					String isTeamShareActive="N";
					String teamMemberDetails="";
			
					if(mSharedPrefs.getBoolean("is_team_share_enabled", false)){
						isTeamShareActive = "Y";
						
						mAppointmentDatabaseAdapter.open();
						teamMemberDetails = getTeamMembers(mAppointmentDatabaseAdapter);
						mAppointmentDatabaseAdapter.close();
					}
					
					// The two branches differ only in the online-calendar flag, "Y" from the save
					// button and "N" from the disable dialog.
					if(isFromEnabledCalendar){
					new saveAdminInBackground(mBusinessName.getText().toString(), mAdminName.getText().toString(), 
							mAdminFormAdminGmailId.getText().toString(), 
							mContactNumber.getText().toString(), 
							mMobileNumber.getText().toString(), currency, 
							mAddress.getText().toString(), 
							String.valueOf(latitude), String.valueOf(longitude),
							appointmentTypes, mNatureOfBusiness.getText().toString(), 
							mGCMRegId,showAmount,dateFormat,showEmail,
							teamMemberDetails, "Y", isTeamShareActive).execute();
					}else{
						new saveAdminInBackground(mBusinessName.getText().toString(), mAdminName.getText().toString(), 
								mAdminFormAdminGmailId.getText().toString(), 
								mContactNumber.getText().toString(), 
								mMobileNumber.getText().toString(), currency, 
								mAddress.getText().toString(), 
								String.valueOf(latitude), String.valueOf(longitude),
								appointmentTypes, mNatureOfBusiness.getText().toString(), 
								mGCMRegId,showAmount,dateFormat,showEmail,
								teamMemberDetails, "N", isTeamShareActive).execute();
					}	
				} else {
					Toast.makeText(PublishOnline.this,"Can not save", Toast.LENGTH_LONG).show();
				}
			}
			super.onPostExecute(result);
		 }
	}
	
	
	/**
	 * Uploads the business profile and interprets the returned id: -1 is shown as a duplicate
	 * contact number, a positive value is stored as BusinessId, and anything else is reported as
	 * an error. Depending on the flag, success either continues the publish chain or marks the
	 * calendar disabled and closes the screen.
	 */
	public class saveAdminInBackground extends AsyncTask<Void, Void, Void> {
		boolean isInternetOn = false;
		boolean isServiceActive = false;
		String savedResult= "0";
		
		String OwnerName,OwnerEmailId,BusinessName,NatureOfBusiness,BusinessContactNumber,
			MobileNumber,Address,CurrencyCode,OutletLatitude,
			OutletLongitude,AppointmentTypeNameWithAmountCSV,GCMRegitrationId,ShowAmount,dateFormat,showEmail,TeamMemberDetails,isOnlineCalendarActive,isTeamShareActive;
		
		public saveAdminInBackground(String BusinessName,String OwnerName,String OwnerEmailId,
				String BusinessContactNumber,String MobileNumber,String CurrencyCode,String Address,
				String OutletLatitude,String OutletLongitude,String AppointmentTypeNameWithAmountCSV,
				String NatureOfBusiness,String GCMRegitrationId,String ShowAmount,String dateFormat,String showEmail,
				String TeamMemberDetails,String isOnlineCalendarActive,String isTeamShareActive) {
			
			this.OwnerName = OwnerName;
			this.OwnerEmailId = OwnerEmailId;
			this.BusinessName = BusinessName;
			this.NatureOfBusiness = NatureOfBusiness;
			this.BusinessContactNumber = BusinessContactNumber;
			this.MobileNumber = MobileNumber;
			this.Address = Address;
			this.CurrencyCode = CurrencyCode;
			this.OutletLatitude = OutletLatitude;
			this.OutletLongitude = OutletLongitude;
			this.AppointmentTypeNameWithAmountCSV = AppointmentTypeNameWithAmountCSV;
			this.GCMRegitrationId = GCMRegitrationId;
			this.ShowAmount= ShowAmount;
			this.dateFormat = dateFormat;
			this.showEmail = showEmail;
			this.TeamMemberDetails= TeamMemberDetails;
			this.isOnlineCalendarActive = isOnlineCalendarActive;
			this.isTeamShareActive = isTeamShareActive;
			
			// Default expiry is one year from now in dd-MMM-yyyy, so a given day and month map to
			// the same day and month of the next year. A previously stored onlineCalExpiry takes
			// precedence over this default.
			Calendar OnlineCalendarExpiryDateCalendar = Calendar.getInstance();
			OnlineCalendarExpiryDateCalendar.add(Calendar.YEAR, 1);
			SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy",Locale.getDefault());
			String expiry = format.format(OnlineCalendarExpiryDateCalendar.getTimeInMillis());
			OnlineCalendarExpiryDate = mSharedPrefs.getString("onlineCalExpiry",expiry);
				
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progress = ProgressDialog.show(PublishOnline.this, "Saving Details","Please wait..");
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			isInternetOn = Utility.isOnline();
			if (isInternetOn) {
				// The service is probed before posting, so an unreachable server gets its own
				// message instead of a parse failure.
				isServiceActive = Utility.isServiceActive("http://api.bookingcal.example/BookingService/");
				if(isServiceActive){
					WebCommunication webCommunication = new WebCommunication();
					// The static coordinates are read at upload time rather than the copies passed
					// to the constructor. The cancellation value sent is the spinner's item text.
					savedResult = webCommunication.saveBusinessDetailsToServer(BusinessName, 
							OwnerName,
							OwnerEmailId, 
							BusinessContactNumber, 
							MobileNumber, 
							CurrencyCode, 
							Address, 
							String.valueOf(latitude), 
							String.valueOf(longitude),
							AppointmentTypeNameWithAmountCSV, 
							NatureOfBusiness, 
							GCMRegitrationId, 
							ShowAmount,
							TeamMemberDetails,
							cancellationBefore.getSelectedItem().toString(),
							dateFormat,
							showEmail,
							isOnlineCalendarActive,
							isTeamShareActive, 
							OnlineCalendarExpiryDate,
							TeamshareExpiryDate,
							mNote.getText().toString());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.dismiss();
			// Cleared whatever the result, so the next save rebuilds the type list and CSV from
			// the database.
			typeList.clear();
			AppointmentTypeNameWithAmountCSV = "";
			appointmentTypes = "";
			if (isInternetOn){ 
				if(isServiceActive){
					int checkId = 0;
					try {
						// A non-numeric or null reply leaves checkId at 0, which falls into the
						// generic error branch below.
						checkId = Integer.parseInt(savedResult);
					}catch (NumberFormatException nfe) {} catch(NullPointerException npe){}
					if (checkId==-1) {
						Toast.makeText(PublishOnline.this,
								"This contact number is already exist. Please enter a different number", Toast.LENGTH_LONG).show();	
					}else  if (checkId>0) { 
						 Editor edit = mSharedPrefs.edit();
						 edit.putString("BusinessId", savedResult);
						 edit.commit();
						 // The "Y" path continues the chain; nothing is stored locally unless the
						 // working-settings upload succeeds.
						 if(isOnlineCalendarActive.equalsIgnoreCase("Y")){
							 Toast.makeText(PublishOnline.this, "Business details saved successfully!", Toast.LENGTH_SHORT).show();
							 ArrayList<WeekDays> weekDaysList = populateWeekDays();
							 ServerWeekDaysModel serverWeekDaysModel = null;
							 // If the database holds fewer than seven weekdays, getConfigModel
							 // returns null and the chain stops here without a local save.
							 if(weekDaysList.size()>0){
								 serverWeekDaysModel = getConfigModel(weekDaysList);
							 }
							 if(serverWeekDaysModel!=null){
								 new SaveWorkingSettingsAsync(serverWeekDaysModel).execute();
							 }
						 }else if(isOnlineCalendarActive.equalsIgnoreCase("N")){
							 Toast.makeText(PublishOnline.this, "Your Online Calendar has been deactivated!", Toast.LENGTH_SHORT).show();
							 edit = mSharedPrefs.edit();
							 edit.putBoolean("is_online_calendar_enabled", false);
							 edit.putBoolean("is_pending_sent", false);
							 if(!mSharedPrefs.getBoolean("is_team_share_enabled", false)){
								 edit.putString("BusinessId", "0");
							 }
							 edit.commit();
							 PublishOnline.this.finish();
						 }
					}else {
						Toast.makeText(PublishOnline.this, "Error while saving details, please try again!", Toast.LENGTH_SHORT).show();
	    	        	}
				}else{
					Toast.makeText(PublishOnline.this, "Service not responding, please try again!", Toast.LENGTH_LONG).show();
				}
				} else {
				Toast.makeText(PublishOnline.this, "Please check your internet connection",Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	
	/**
	 * Uploads every special-day slot as one comma-separated string of date#time#flag entries.
	 * Afterwards it loads pending appointments and always hands off to saveDetailsLocally. The
	 * per-day strings reset whenever the day value changes between rows.
	 */
	public class SaveSlotsInBackground extends AsyncTask<Void, Void, Void>{
			boolean isInternetOn = false;
			String savedResult= "0";
			Context context;
			long dayName=0;
			int count = 0;
			String SlotsTimesToServer="";
			String isWorkingTimesToServer="";
			String isWorkingDay="";
			long day = 0;
			String businessId = "0";
			String slotStatusStringToServer="";
			SimpleDateFormat dateFormat;
			String pattern ="dd-MMM-yyyy";
			
			public SaveSlotsInBackground(Context context,String BusinessId
					) {
				this.context = context;
				businessId = BusinessId;
				dateFormat = new SimpleDateFormat(pattern,Locale.getDefault());
			}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(context, "Saving Slots","Please wait..");
		}

		@Override
		protected Void doInBackground(Void... params) {
			isInternetOn = Utility.isOnline();
			if (isInternetOn) {
				mAppointmentDatabaseAdapter.open();
				Cursor cursor = mAppointmentDatabaseAdapter.fetchAllSpecialDay();
				if(cursor!=null){
				
					if(cursor.moveToFirst()){
						do {
							// day holds epoch milliseconds and is formatted with dd-MMM-yyyy in
							// the default locale for the server.
							day = cursor.getLong(cursor.getColumnIndex("day"));
							
							String dateToServer = dateFormat.format(new Date(day));
							
							if (count == 0) {
								dayName = day;
								}
							String time = cursor.getString(cursor.getColumnIndex("time"));
							String isWorkingTime = cursor.getString(cursor.getColumnIndex("isWorkingTime"));
							// "included" becomes 0 and "excluded" becomes 1; any other stored
							// value is passed through unchanged.
							if(isWorkingTime.equalsIgnoreCase("included")){
								isWorkingTime = "0";
							}else if(isWorkingTime.equalsIgnoreCase("excluded")){
								isWorkingTime = "1";
							
							}
							if (day != dayName) {
								SlotsTimesToServer = "";
								isWorkingTimesToServer="";
								dayName = day;
								count++;
							}
							isWorkingDay = cursor.getString(cursor.getColumnIndex("isWorkingDay"));
							// On a working day each slot carries its own flag. On a non-working
							// day every slot is sent with flag 1. Two rows therefore produce
							// "<date>#09:30#0,<date>#10:00#1".
							if(isWorkingDay.equals("Y")){ 
								if (SlotsTimesToServer.equals("")==false){
									SlotsTimesToServer =SlotsTimesToServer+","+time;
									}else if (SlotsTimesToServer.equals("")==true) {
										SlotsTimesToServer=time;
									}
								
								if (isWorkingTimesToServer.equals("")==false){
									isWorkingTimesToServer =isWorkingTimesToServer+","+isWorkingTime;
									}else if (isWorkingTimesToServer.equals("")==true) {
										isWorkingTimesToServer=isWorkingTime;
									}
								
								if (slotStatusStringToServer.equals("")==false){
									 slotStatusStringToServer = slotStatusStringToServer +","+ dateToServer+"#"+time+"#"+isWorkingTime;
									}else if (slotStatusStringToServer.equals("")==true) {
										slotStatusStringToServer = slotStatusStringToServer+dateToServer+"#"+time+"#"+isWorkingTime;
									}
								
							}else{
								if (slotStatusStringToServer.equals("")==false){
									slotStatusStringToServer = slotStatusStringToServer +","+ dateToServer+"#"+time+"#"+1;
								}else if (slotStatusStringToServer.equals("")==true) {
									slotStatusStringToServer = slotStatusStringToServer +dateToServer+"#"+time+"#"+1;
								
								}
								
							}
							count++;
							
						} while (cursor.moveToNext());
					}
						if (!(cursor.isClosed())) {
							cursor.close();
							}
						
						// The upload runs only when the special-day query returned rows; otherwise
						// savedResult stays "0" and slotStatusStringToServer stays empty.
						if(cursor.getCount()!=0){
						
							WebCommunication webCommunication = new WebCommunication();
							savedResult = webCommunication.saveSlotsToServer(businessId, slotStatusStringToServer);
						
							SlotsTimesToServer = "";
							isWorkingTimesToServer="";
							}
							
					}
				
				// Pending appointments are fetched while the adapter is still open, and only until
				// a previous sync has set is_pending_sent.
				if(!(mSharedPrefs.getBoolean("is_pending_sent", false))){
					mPendingAppointmentList = mAppointmentDatabaseAdapter.fetchPendingAppointments();
				}
				mAppointmentDatabaseAdapter.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.dismiss();
			if (isInternetOn) {
				// A toast appears only when slots were actually sent; a device with no special
				// days gets no message.
				if(null!=slotStatusStringToServer && slotStatusStringToServer.trim().length()>0){ 
					int savedId = 0;
					try {
						savedId = Integer.parseInt(savedResult);
						}catch (NumberFormatException nfe) {
						} 
					if (savedId>0) {
						Toast.makeText(context, "Slots Saved Successfully", Toast.LENGTH_SHORT).show();
						
					} else {
							Toast.makeText(context, "Error while saving slots", Toast.LENGTH_SHORT).show();
						
					}
				}
			} else {
					Toast.makeText(context, "No Intenet Connection", Toast.LENGTH_SHORT).show();
					}
					// The string is cleared for any later run, and the local save follows
					// regardless of connectivity or upload outcome.
					slotStatusStringToServer="";
					saveDetailsLocally(businessId);
		}
	}
	
	
	/**
	 * Sends the weekly working configuration built by getConfigModel. A positive reply starts
	 * SaveSlotsInBackground with the BusinessId stored by saveAdminInBackground; any other reply
	 * ends the chain with a toast.
	 */
	public class SaveWorkingSettingsAsync extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progress;
		private boolean isInternetOn = false;
		private String savedResult = "0";
		private ServerWeekDaysModel mServerWeekDaysModel;

		public SaveWorkingSettingsAsync(ServerWeekDaysModel serverWeekDaysModel) {
			mServerWeekDaysModel = serverWeekDaysModel;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(PublishOnline.this, "Saving working settings", "Please wait..");
		}

		@Override
		protected Void doInBackground(Void... params) {
			isInternetOn = Utility.isOnline();
			if (isInternetOn) {
				WebCommunication web = new WebCommunication();
				savedResult = web.saveWorkingCongigurationForAllWeekdays(mServerWeekDaysModel);
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.dismiss();
			
			if (isInternetOn) {
				int savedId = 0;
				try {
					savedId = Integer.parseInt(savedResult);
				} catch (NumberFormatException nfe) {}
				if (savedId > 0) {
					Toast.makeText(PublishOnline.this, "Working Settings Saved Successfully", Toast.LENGTH_SHORT).show();
					String businessId = mSharedPrefs.getString("BusinessId", "0");
					new SaveSlotsInBackground(PublishOnline.this,businessId).execute();
				} else {
					Toast.makeText(PublishOnline.this, "Server not responding while saving Working Settings!", Toast.LENGTH_SHORT).show();
		        	}
			}else {
				Toast.makeText(PublishOnline.this, "Please check your Internet Connection and try again!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * One-time introduction to publishing. OK records online_calendar_got so onCreate stops
	 * showing it, while Cancel only dismisses, so it appears again on the next visit.
	 */
	public static class PublishCalendarOnlineDialog extends DialogFragment {
		private AlertDialog mAlertDialog;
		SharedPreferences mSharedPref;
		
		@Override
		@SuppressLint("InflateParams")
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					getActivity());
			dialogBuilder.setTitle("Publish Calendar Online");
			mSharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View rootView = inflater.inflate(
					R.layout.disable_team_share_alert_layout, null);
			dialogBuilder.setView(rootView);
			
			TextView tv = (TextView) rootView.findViewById(R.id.disable_text);
			String teamShareText ="We are also including 100 Appointment Credits for you to try online appointment booking with your clients."
					+ " There will be nominal charges of US$ 25/ year for unlimited appointments post the first FREE 100 appointments. \n\n Your clients will be able to book your appointments via your MarkMyDiary calendar link online, Facebook App, your website and MarkMyDiary App on Android and  iPhone.";
			tv.setText(teamShareText);
			
			dialogBuilder.setPositiveButton("OK", null);
			dialogBuilder.setNegativeButton("Cancel", null);
			return dialogBuilder.create();
		}

		@Override
		public void onStart() {
			super.onStart();
			mAlertDialog = (AlertDialog) getDialog();

			if (mAlertDialog != null) {
				Button positive = mAlertDialog.getButton(Dialog.BUTTON_POSITIVE);
				Button negative = mAlertDialog.getButton(Dialog.BUTTON_NEGATIVE);
				// Setting listeners after creation stops the buttons from dismissing the dialog on
				// their own, so each handler dismisses it explicitly.
				positive.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 Editor edit = mSharedPref.edit();
						 edit.putBoolean("online_calendar_got", true);
						 edit.commit();
						 mAlertDialog.dismiss();
					}
				});
				
				negative.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				});
			}
		}
	}
	
	
	/**
	 * Confirms disabling, then repeats the save flow with the online calendar flagged "N".
	 * saveAdminInBackground then clears the local flags and finishes the activity.
	 */
	public static class ShowAlertDialogForDisableTeamShare extends DialogFragment {
		private AlertDialog mAlertDialog;
		String gcmId = "";

		@Override
		@SuppressLint("InflateParams")
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			dialogBuilder.setTitle("Caution");

			LayoutInflater inflater = getActivity().getLayoutInflater();
			View rootView = inflater.inflate(R.layout.disable_team_share_alert_layout, null);
			dialogBuilder.setView(rootView);

			TextView tv = (TextView) rootView.findViewById(R.id.disable_text);
			tv.setText("By disabling 'Online Calendar' you can no longer search by MarkMyDiary application.\n Do you really want to continue?");
			
			// getArguments must be non-null; onClick always sets the bundle before showing this
			// dialog.
			gcmId = getArguments().getString("gcmIdToDisableDialog");
			dialogBuilder.setPositiveButton("Disable", null);
			dialogBuilder.setNegativeButton(R.string.s_cancel, null);
			return dialogBuilder.create();
		
		}

		@Override
		public void onStart() {
		
			super.onStart();
			mAlertDialog = (AlertDialog) getDialog();

			if (mAlertDialog != null) {
				Button positive = mAlertDialog.getButton(Dialog.BUTTON_POSITIVE);
				Button negative = mAlertDialog.getButton(Dialog.BUTTON_NEGATIVE);
				
				positive.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						mAlertDialog.dismiss();
						PublishOnline activity = (PublishOnline) getActivity();
						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
						// Cleared before rebuilding because makePairsOfAppointmentTypesAndAmount
						// appends to the existing value.
						activity.appointmentTypes = "";
						activity.populateAppointmentTypes();
						activity.makePairsOfAppointmentTypesAndAmount();
						
						if(activity.validateAdmin()){
							String currency = sharedPrefs.getString("currencyPref", "$");
							
							String showAmount = "0";
							
							if(sharedPrefs.getBoolean("is_admin", false)){
								activity.mAppointmentDatabaseAdapter.open();
								int showAmountFromDb = activity.mAppointmentDatabaseAdapter.getSavedShowAmountTag();
								showAmount = String.valueOf(showAmountFromDb);
								
								activity.mAppointmentDatabaseAdapter.close();
							}
							String showEmail = "0";
							if(sharedPrefs.getBoolean("emailPref", false)){
								showEmail = "1"; 
							}
							String dateFormat = sharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT,"dd-MMM-yyyy");
							
							// Only an empty id triggers registration here, unlike onClick, which
							// also treats "0" as unregistered. Registration is started with false,
							// so it too sends "N".
							if(gcmId.trim().length()==0){
								activity.new RegisteredDeviceOnServer(activity, false).execute();
							}else{
								String isTeamShareActive="N";
								String teamMemberDetails="";
								
								if(sharedPrefs.getBoolean("is_team_share_enabled", false)){
									isTeamShareActive = "Y";
										
									activity.mAppointmentDatabaseAdapter.open();
									teamMemberDetails = activity.getTeamMembers(activity.mAppointmentDatabaseAdapter);
									activity.mAppointmentDatabaseAdapter.close();
								}
								
							// Mirrors the activity's save call but with "N", and passes the
							// numbers untrimmed.
							activity.new saveAdminInBackground(activity.mBusinessName.getText().toString(), activity.mAdminName.getText().toString(), 
									activity.mAdminFormAdminGmailId.getText().toString(), 
									activity.mContactNumber.getText().toString(), 
									activity.mMobileNumber.getText().toString(), currency, 
									activity.mAddress.getText().toString(), 
									String.valueOf(latitude), String.valueOf(longitude),
									activity.appointmentTypes, activity.mNatureOfBusiness.getText().toString(), 
									gcmId,showAmount,dateFormat,showEmail,
									teamMemberDetails, "N", isTeamShareActive).execute();
							}
						}
					}
				});
				negative.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				});
			}
		}
	}
}
