/*
 * Registers this device for team sharing of appointments, either as the business admin or as a
 * team member, and lets an admin switch sharing off again. At start-up it fills the form from the
 * stored admin row and member rows, begins a location lookup and asks for a Google account if none
 * is stored. An admin save first flattens appointment types and members into '#'/',' strings and
 * makes sure a push registration id exists, then posts the business to the server. A positive
 * business id leads to a chain of tasks: working settings are uploaded, then dated slots, and
 * finally the role is recorded in preferences and the local database. A member save authenticates
 * against the admin's Gmail id, downloads the business's appointment details and only then marks
 * the device as a member. Static fields (the activity instance, a progress dialog, the coordinates
 * and the GPS thread) are shared between the instance, the static handler and the static nested
 * tasks and dialogs.
 */
package zalnono.android.appointmentmanager;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetor.util.IabHelper;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentTypeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.ServerWeekDaysModel;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WebCommunication;
import zalnono.android.appointmentmanager.adapters.WeekDays;
import zalnono.android.appointmentmanager.geolocation.GpsLocationListener;
import zalnono.android.appointmentmanager.geolocation.GpsThread;
import zalnono.android.appointmentmanager.geolocation.LocationResultListener;
import zalnono.android.appointmentmanager.geolocation.LocationService;

/**
 * Contains UI for Team Share Registration.
 * 
 * This class handles all the activities related to Team Share Registration 
 * like Team Admin Registration, Team Member Registration and has options like
 * enable/disable Team Share.
 *
 */
public class TeamShareRegistrationForm extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, LocationResultListener,
		PurchaseConfirmationDialog.OnClickPurchaseListener, SPInAppBillingHandler.PurchaseStatusEvent {

	/**
	 * Request codes for startActivityForResult and the Play services error dialog;
	 * onActivityResult acts only on REQUEST_ACCOUNT_PICKER, plus the billing code 1101 that it
	 * forwards to the billing helper.
	 */
	static final int REQUEST_ACCOUNT_PICKER = 2;
	public static final int REQUEST_AUTHORIZATION = 1;
	static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
	public static final String SERVICE_METHOD_ADMIN_REGISTRATION = "AdminRegistration";
	public static final String SERVICE_METHOD_AUTHENTICATE_TEAM_MEMBER = "AuthenticateTeamMember";
	public static final String SERVICE_METHOD_GET_APPOINTMENT_TYPES = "GetAppointmentTypes";
	public static final String SERVICE_METHOD_GET_SAVED_SLOTS = "GetSavedSlots";
	public static final String SERVICE_METHOD_GET_WORKING_SETTINGS = "GetWorkingSettings";
	public static final String SERVICE_METHOD_SAVE_APPOINTMENT_TYPE = "SaveAppointmentType";
	public static final String SERVICE_METHOD_SAVE_GCM_REGISTERED_ID = "SaveGCMPushId";
	public static final String SERVICE_METHOD_SAVE_SLOTS = "SaveSlots";
	public static final String SERVICE_METHOD_SAVE_WORKING_SETTINGS = "SaveWorkingSettings";
	/**
	 * Receives progress messages from GpsThread, each carrying elapsedTime, acquired, latitude and
	 * longitude; it is static, so it reaches the activity only through the static fields below.
	 */
	private static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int totalTime = msg.getData().getInt("elapsedTime");
			boolean acquired = msg.getData().getBoolean("acquired");
			// The coordinates are copied from every message, including those sent before a fix;
			// Bundle.getDouble gives 0.0 for a missing key, so such a message would reset them to
			// 0.0.
			latitude = msg.getData().getDouble("latitude");
			longitude = msg.getData().getDouble("longitude");

			// On a fix, polling stops and the coordinates are shown; otherwise, once 15000 ms have
			// passed (for example elapsedTime 15000), polling stops and CheckInternet takes over,
			// which asks the network provider if a connection exists; below 15000 ms the handler
			// only waits for the next message.
			if (acquired) {
				gpsThread.setState(0);
				progressDialog.dismiss();
				Toast.makeText(
						mTeamShareInstance,
						new StringBuilder(String.valueOf(latitude)).append("|")
								.append(longitude).toString(),
						Toast.LENGTH_SHORT).show();

			} else if (totalTime >= 15000) {
				gpsThread.setState(0);
				progressDialog.dismiss();
				new CheckInternet().execute();
			}

		}
	};
	/**
	 * Shared by the handler, CheckInternet and getLocationFromInternet; each show() replaces the
	 * reference, so a dismiss always acts on the most recently shown dialog.
	 */
	private static ProgressDialog progressDialog;
	private LinearLayout adminLayout;
	private LinearLayout temaMemeberLayout;
	private AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
	private EditText mAdminName;
	private EditText mBusinessName;
	private EditText mContactNumber;
	/**
	 * Set in onCreate and used as the Context by static tasks and dialogs, which have no outer
	 * instance of their own.
	 */
	private static TeamShareRegistrationForm mTeamShareInstance;
	private SharedPreferences mSharedPrefs;
	private EditText mMobileNumber;
	private RadioGroup radioGroup;
	private RadioButton adminRb;
	private RadioButton teammemberRb;
	private Spinner cancellationBefore;
	ProgressDialog progress;
	private CheckBox mShowAmountCheckbox;
	private EditText mNatureOfBusiness;
	private EditText mAddress;
	private EditText mNote;
	private Button mAdminFormAdminGmailId;
	private TextView adminmailidtextview;
	/**
	 * Kept parallel to the rows in mMemberContainer: each row's delete button is tagged with its
	 * Member, and a deleted member's slot is overwritten with a removed placeholder rather than
	 * taken out, so the positions of the other entries do not shift.
	 */
	private ArrayList<Member> mMembersList;
	private ViewGroup mMemberContainer;
	private EditText mMemberName;
	private Button mMemberGmailId;
	private EditText mMemberFormAdminGmailId;
	private Button disableTeamShare;
	private Button addMemberButton;
	private Button saveAdmin;
	private Button saveMember;
	/**
	 * Rebuilt by populateAppointmentTypes, which must run before
	 * makePairsOfAppointmentTypesAndAmount because that method reads it; saveAdminInBackground
	 * clears it after each attempt.
	 */
	private ArrayList<AppointmentTypeModel> typeList;
	private String memberNamesList = "";
	private String memberGmailIdsList = "";
	/**
	 * Flattened payloads sent to the server: members holds "name#email" pairs and appointmentTypes
	 * holds "type#amount#duration" triples, both joined by ','; they are rebuilt on every save
	 * click and emptied after each admin save attempt.
	 */
	private String members = "";
	private String appointmentTypes = "";
	private SharedPreferences.Editor editor;
	/**
	 * Replaced from the "teamShareExpiry" preference in the saveAdminInBackground constructor and
	 * written back by saveAdminDetailsPreferences, so the value sent to the server and the stored
	 * value stay the same.
	 */
	private String TeamshareExpiryDate="01/01/2016";
	private ProgressDialog progressBar;
	private LocationService mLocationService;
	private static LocationManager locationManager = null;
	private static GpsLocationListener locationListener;
	/**
	 * Latest known coordinates, updated by the handler and by onLocationResultAvailable and read
	 * when an admin save is built; they stay 0.0 until some location arrives.
	 */
	static double latitude = 0.0;
	static double longitude = 0.0;
	private static GpsThread gpsThread;
	private String OnlineCalendarExpiryDate;
	 /**
	  * Row view that was last chosen for deletion; the delete dialog reads it here and hands it to
	  * DeleteIndividualMemberFromTeamShare, which removes it from the container.
	  */
	 View viewToDelete = null;

	/**
	 * Created only while "IsRemoveAddItemPurchased" is "NO"; onActivityResult forwards billing
	 * results only when it is non-null.
	 */
	private SPInAppBillingHandler mBillingHandler;
	
	
	/** Initializes the views and checks whether the current device is already
	 * registered as Team Admin or Team Member.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_share_registration_layout);
		setTitle("Team Share Registration");
		// Must be set before any static task or dialog below runs, because they use it as their
		// Context.
		mTeamShareInstance = this;

		mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(this);
		mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(TeamShareRegistrationForm.this);

		radioGroup = (RadioGroup) findViewById(R.id.admin_member_radio_group);
		adminRb = (RadioButton) findViewById(R.id.adminRb);
		teammemberRb = (RadioButton) findViewById(R.id.teammemberRb);
		radioGroup.setOnCheckedChangeListener(this);

		adminLayout = (LinearLayout) findViewById(R.id.adminLayout);
		temaMemeberLayout = (LinearLayout) findViewById(R.id.team_member_layout);
		adminmailidtextview=(TextView) findViewById(R.id.adminmailidtextview);
		adminmailidtextview.setText("Admin Gmail ID (Tap to change)");
		mAdminName = (EditText) findViewById(R.id.admin_name_text);
		mAdminFormAdminGmailId = (Button) findViewById(R.id.admin_form_admin_gmail_id_text);
		mBusinessName = (EditText) findViewById(R.id.business_name_text);
		mContactNumber = (EditText) findViewById(R.id.contact_number_text);
		mMobileNumber = (EditText) findViewById(R.id.mobile_number_text);
		mNatureOfBusiness = (EditText) findViewById(R.id.business_nature);
		mAddress = (EditText) findViewById(R.id.address_text);
		mNote = (EditText) findViewById(R.id.business_note);
		mShowAmountCheckbox = (CheckBox) findViewById(R.id.show_amount_checkbox);
		cancellationBefore = (Spinner) findViewById(R.id.cancel_before);
		disableTeamShare = (Button) findViewById(R.id.disable_team_share);
		
		addMemberButton = (Button) findViewById(R.id.add_member_button);
		addMemberButton.setOnClickListener(this);
		mMembersList = new ArrayList<Member>();
		mMemberContainer = (ViewGroup) findViewById(R.id.team_members_container);

		mMemberName = (EditText) findViewById(R.id.member_name_text);
		mMemberGmailId = (Button) findViewById(R.id.member_gmail_id);
		mMemberFormAdminGmailId = (EditText) findViewById(R.id.member_form_admin_gmail_id_text);
		saveAdmin = (Button) findViewById(R.id.save_admin);
		saveMember = (Button) findViewById(R.id.save_member);
		saveAdmin.setOnClickListener(this);
		saveMember.setOnClickListener(this);
		disableTeamShare.setOnClickListener(this);
		// A registered team member has nothing to do on this screen; finish() only schedules the
		// close, so the setup below still runs for this launch.
		if(mSharedPrefs.getBoolean("is_team_member", false))
		{
			Toast.makeText(TeamShareRegistrationForm.this, "Enabled as Team member", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	   // Both loaders create a new AppointmentDatabaseAdapter, replacing the one made above, and
	   // each opens and closes it around its own query.
	   getAndSetAdminDetails(); 
		
		getMembersAndAddToContainer();
		
		
		getCurrentLocationInitially();
		
		// Once the device is an admin the role can no longer be switched, and the disable button
		// is offered instead.
		if (mSharedPrefs.getBoolean("is_admin", false)) {
			radioGroup.setVisibility(View.GONE);
			disableTeamShare.setVisibility(View.VISIBLE);

		}
		
		// Both Gmail fields start from the stored account name; it is empty until the account
		// picker has returned, and onResume opens the picker in that case.
		mAdminFormAdminGmailId.setText(mSharedPrefs.getString("accountName", ""));
		mMemberGmailId.setText(mSharedPrefs.getString("accountName", ""));

		if (mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO")
				.equals("NO")) {
			
			mBillingHandler = new SPInAppBillingHandler(TeamShareRegistrationForm.this, this);
		}
		// The help flag defaults to true, so the help dialog appears until its "I Agree" button
		// stores false.
		if(mSharedPrefs.getBoolean("is_team_share_help_understood", true))
		{
			TeamShareHelpDialog mTeamShareHelpDialog=new TeamShareHelpDialog();
			mTeamShareHelpDialog.show(getSupportFragmentManager(), "team_share_help");
		}
		// Any business id other than "0" means the device is already registered with the server,
		// so the Gmail id is locked and the label loses its "tap to change" hint.
		if(!mSharedPrefs.getString("BusinessId", "0").equals("0"))
        {
              mAdminFormAdminGmailId.setEnabled(false);
              mMemberGmailId.setEnabled(false);
              adminmailidtextview.setText("Admin Gmail ID");
              if(mSharedPrefs.getBoolean("is_team_share_enabled", false))
               disableTeamShare.setVisibility(View.VISIBLE);
              
          
        }

	}
	/**
	 * Starts the initial location lookup off the UI thread; the result arrives later through
	 * onLocationResultAvailable.
	 */
	private void getCurrentLocationInitially() {

	new CheckInternetAsyncTaskInitial().execute();

	}
	
	
	/**
	 * Shows a non-cancelable progress dialog, registers GpsLocationListener on the given provider
	 * with a minimum time and distance of 0, and starts GpsThread, which reports to the static
	 * handler; the handler then dismisses the dialog and stops the thread.
	 */
	public static void getLocationFromInternet(String locationProviderNetwork) {

	   progressDialog = ProgressDialog.show(mTeamShareInstance,
	         "Getting current location from Network", "Wait...");
	   progressDialog.setCancelable(false);

	   locationListener = new GpsLocationListener();

	   locationManager.requestLocationUpdates(locationProviderNetwork, 0, 0,
	         locationListener);

	   gpsThread = new GpsThread(handler, locationManager, locationListener);
	   gpsThread.start();

	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		mBillingHandler=null;
		// setState(0) is the same call the handler uses to end polling, so the thread stops
		// sending messages for an activity that is gone.
		if(gpsThread!=null)
		{
			gpsThread.setState(0);
		}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The Gmail field of the chosen form is refreshed from preferences on each switch, because
		// the account picker may have stored a new account since the form was filled.
		if (checkedId == R.id.adminRb) {
			mAdminFormAdminGmailId.setText(mSharedPrefs.getString("accountName", ""));
			adminLayout.setVisibility(View.VISIBLE);
			temaMemeberLayout.setVisibility(View.GONE);
		} else if (checkedId == R.id.teammemberRb) {
			mMemberGmailId.setText(mSharedPrefs.getString("accountName", ""));
			adminLayout.setVisibility(View.GONE);
			temaMemeberLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		// Read once per click; an empty id means the device has no push registration yet, and both
		// save paths then run RegisteredDeviceOnServer first, which starts the same save once it
		// has an id.
		String gcmId = mSharedPrefs.getString("RegisteredId", "");
		switch (v.getId()) {
		case R.id.save_admin:
			// These three steps run before validation because RegisteredDeviceOnServer later reads
			// the members and appointmentTypes fields directly; populateAppointmentTypes must come
			// before makePairsOfAppointmentTypesAndAmount, which reads typeList.
			populateAppointmentTypes();
			makePairsOfMembersAndGmailIds();
			makePairsOfAppointmentTypesAndAmount();
			
			
			
			if (validateAdmin()) {
				String CurrencyCode = mSharedPrefs.getString("currencyPref", "$");
				String ShowAmount = "";
				String showEmail = "";
				if (mShowAmountCheckbox.isChecked()) {
					ShowAmount = "1";
				} else
					ShowAmount = "0";
				
				if(mSharedPrefs.getBoolean("emailPref", false))
				{
				showEmail="1";
	    		}
	        else
	    		{
				showEmail="0";
	    		}

				String dateFormat=mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");	
				
			    if (gcmId.trim().length() == 0) { 
					  
					  Boolean filetaskResultXml = true;
					  // true selects the admin branch of RegisteredDeviceOnServer, and the third
					  // argument true makes it send "Y" for team share active.
					  new RegisteredDeviceOnServer(mTeamShareInstance, filetaskResultXml,true).execute();
					  
				  } 
				  else {
				  
				  String isOnlineCalendarActive;
				  if(mSharedPrefs.getBoolean("is_online_calendar_enabled", false))
					   isOnlineCalendarActive = "Y";
					  else
					   isOnlineCalendarActive = "N";
					  
					   // "Y" enables sharing; the disable dialog sends the same request with "N",
					   // and saveAdminInBackground branches on this value.
					   String isTeamShareActive="Y";
					  
					  new saveAdminInBackground(mBusinessName.getText().toString(),
					  mAdminName.getText().toString(),
					  mAdminFormAdminGmailId.getText().toString(),
					  mContactNumber.getText().toString(),
					  mMobileNumber.getText().toString(), CurrencyCode,
					  mAddress.getText().toString()
					  ,String.valueOf(latitude),String.valueOf(longitude),
					  appointmentTypes, mNatureOfBusiness.getText().toString(),
					  gcmId, ShowAmount,dateFormat,showEmail,members,isOnlineCalendarActive,isTeamShareActive)
					  .execute();
					   
				  }
		
			}
			
			
			break;
		case R.id.add_member_button:
			
			
			  
			  
			  // Extra member rows are allowed only after the purchase flag or one of the two
			  // subscription flags is set; other users get the promotional dialog instead.
			  if(mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO").equals("YES") ||
			 mSharedPrefs.getBoolean("isTeamSharePackageFiveSubscribed", false)
			|| mSharedPrefs.getBoolean("isTeamSharePackageOneSubscribed", false)) 
			  {
				  
				  // A blank, non-removed member; addMembers adds its row to the container and its
				  // entry to mMembersList together.
				  Member member=new Member();
						member.setName("");
						member.setEmail("");
						member.setRemoved(false);
				  addMembers(member); 
			  } 
			  
			  else 
			  { 
			  ProPramotionalDialog mProPramotionalDialog=new ProPramotionalDialog();
			  mProPramotionalDialog.show(getSupportFragmentManager(),"purchase_dialog"); 
			  }
			 
			
			
			
			
			break;
		case R.id.disable_team_share:
			// The push id is passed so the dialog can choose between registering the device first
			// and saving directly.
			ShowAlertDialogForDisableTeamShare mShowAlertDialogForDisableTeamShare = new ShowAlertDialogForDisableTeamShare();
			Bundle bundle=new Bundle();
			bundle.putString("gcmIdToDisableDialog", gcmId);
			mShowAlertDialogForDisableTeamShare.setArguments(bundle);
			mShowAlertDialogForDisableTeamShare.show(
					getSupportFragmentManager(), "disable_team_share");
			break;
		case R.id.save_member:
			if (validateMember()) {
				
				if (gcmId.trim().length() == 0) { 
					  
					  Boolean filetaskResultXml = false;
					  new RegisteredDeviceOnServer(mTeamShareInstance, filetaskResultXml,true).execute();
					  
				  } 
				  else {

					new authenticateAndSaveTeamMemberInBackground(
							TeamShareRegistrationForm.this,
							mMemberName.getText().toString(), 
							mMemberGmailId.getText().toString(),
							mMemberFormAdminGmailId.getText().toString(),gcmId)
							.execute();
					
					
				}

			}

			break;

		default:
			break;
		}

	}

	/**
	 * Maps a duration spinner position 0 to 11 to the server's duration text in 15-minute steps,
	 * where position n means (n+1)*15 minutes and the digits after the point count minutes:
	 * position 5 is 90 minutes and gives "1.30"; any value outside 0 to 11 falls back to "1.0",
	 * the same as position 3.
	 */
	private String getIntervalTimeForServer(int workingTime)
	{
		String mavgAppointmentTime = "1.0";
		if (workingTime == 0) {
			mavgAppointmentTime = "0.15";

		} else if (workingTime == 1) {
			mavgAppointmentTime = "0.30";

		} else if (workingTime == 2) {
			mavgAppointmentTime = "0.45";

		} else if (workingTime == 3) {
			mavgAppointmentTime = "1.0";

		} else if (workingTime == 4) {
			mavgAppointmentTime = "1.15";

		} else if (workingTime == 5) {
			mavgAppointmentTime = "1.30";

		} else if (workingTime == 6) {
			mavgAppointmentTime = "1.45";

		} else if (workingTime == 7) {
			mavgAppointmentTime = "2.0";

		} else if (workingTime == 8) {
			mavgAppointmentTime = "2.15";

		} else if (workingTime == 9) {
			mavgAppointmentTime = "2.30";

		} else if (workingTime == 10) {
			mavgAppointmentTime = "2.45";

		} else if (workingTime == 11) {
			mavgAppointmentTime = "3.0";

		}

		return mavgAppointmentTime;
	}
	
	/**
	 * Forms a ServerWeekDaysModel object from ArrayList<WeekDays> weekDaysList.
	 * @param weekDaysList
	 * @return ServerWeekDaysModel
	 */
	private ServerWeekDaysModel getConfigModel(ArrayList<WeekDays> weekDaysList)
	{
		// Stays null when fewer than seven days are given; entries 0 to 6 are read as Monday to
		// Sunday, so fetchWeekDays must return the days in that order, and any entries past the
		// seventh are ignored.
		ServerWeekDaysModel model = null;
		if(weekDaysList.size()>=7)
		{
			model = new ServerWeekDaysModel();
			// Reads the business id from preferences, so the caller must have committed
			// "BusinessId" first; saveAdminInBackground does so before calling here.
			model.mBusinessId = mSharedPrefs.getString("BusinessId", "0");
			model.mApptPerSlot = String.valueOf(mSharedPrefs.getInt("appointmentPerSlot", 0));
			model.mAvgApptTime = getIntervalTimeForServer(mSharedPrefs.getInt("appointmentDuration", 0));
			
			WeekDays mWeekDays = weekDaysList.get(0);
			// Only days whose type is "Y" are filled in; for any other day the model's start, end
			// and non-working fields keep whatever ServerWeekDaysModel sets for them.
			if (mWeekDays.getDayType().equals("Y")) 
			{
				model.mMonStartTime = mWeekDays.getStartTime();
				model.mMonEndTime = mWeekDays.getEndTime();
				model.mMonNonWorkingTimes = getExcludedTimes(mWeekDays.getExcludedTimes());
			}

			mWeekDays = weekDaysList.get(1);
			if (mWeekDays.getDayType().equals("Y")) 
			{
				model.mTueStartTime = mWeekDays.getStartTime();
				model.mTueEndTime = mWeekDays.getEndTime();
				model.mTueNonWorkingTimes = getExcludedTimes(mWeekDays.getExcludedTimes());
			}

			mWeekDays = weekDaysList.get(2);		
			if (mWeekDays.getDayType().equals("Y")) 
			{
				model.mWedStartTime = mWeekDays.getStartTime();
				model.mWedEndTime = mWeekDays.getEndTime();
				model.mWedNonWorkingTimes = getExcludedTimes(mWeekDays.getExcludedTimes());
			}

			mWeekDays = weekDaysList.get(3);
			if (mWeekDays.getDayType().equals("Y")) 
			{
				model.mThuStartTime = mWeekDays.getStartTime();
				model.mThuEndTime = mWeekDays.getEndTime();
				model.mThuNonWorkingTimes = getExcludedTimes(mWeekDays.getExcludedTimes());
			}

			mWeekDays = weekDaysList.get(4);
			if (mWeekDays.getDayType().equals("Y")) 
			{
				model.mFriStartTime = mWeekDays.getStartTime();
				model.mFriEndTime = mWeekDays.getEndTime();
				model.mFriNonWorkingTimes = getExcludedTimes(mWeekDays.getExcludedTimes());
			}
			mWeekDays = weekDaysList.get(5);
			if (mWeekDays.getDayType().equals("Y")) 
			{
				model.mSatStartTime = mWeekDays.getStartTime();
				model.mSatEndTime = mWeekDays.getEndTime();
				model.mSatNonWorkingTimes = getExcludedTimes(mWeekDays.getExcludedTimes());
			}
			mWeekDays = weekDaysList.get(6);
			if (mWeekDays.getDayType().equals("Y")) 
			{
				model.mSunStartTime = mWeekDays.getStartTime();
				model.mSunEndTime = mWeekDays.getEndTime();
				model.mSunNonWorkingTimes = getExcludedTimes(mWeekDays.getExcludedTimes());
			}

		}

		return model;
	}
	
	/**
	 * Forms a String from an ArrayList<CharSequence> exList by concatenating
	 * each element in the ArrayList with ","
	 * @param exList
	 * @return
	 */
	private String getExcludedTimes(ArrayList<CharSequence> exList)
	{
		// Joins the entries with ',' and clears the divider on the last one: ["10:00","10:15"]
		// becomes "10:00,10:15", a single entry has no comma, and an empty list gives "".
		String divider = ",";
		String NonWorkingTimes = "";
		for(int j=0;j<exList.size();j++)
		{
			if(exList.size()==(j+1))
			{
				divider="";
			}
			NonWorkingTimes += exList.get(j).toString() + divider;
		}
		
		return NonWorkingTimes;
	}
	
	/**
	 * Returns an ArrayList<WeekDays> after populating it from Appointment database.
	 * @return
	 */
	private ArrayList<WeekDays> populateWeekDays()
	{
		// Opens the adapter once for the whole loop; populateExcludedTimes runs inside it and
		// relies on the adapter already being open.
		ArrayList<WeekDays> weekDaysList = new ArrayList<>();
		mAppointmentDatabaseAdapter.open();
		Cursor mCursor = mAppointmentDatabaseAdapter.fetchWeekDays();
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {

				do {

					int id = mCursor
							.getInt(mCursor
									.getColumnIndex("_id"));
					String weekDay = mCursor
							.getString(mCursor
									.getColumnIndex("weekDay"));
					String isDayWorking = mCursor
							.getString(mCursor
									.getColumnIndex("isWorking"));

					String timeOneFrom = mCursor
							.getString(mCursor
									.getColumnIndex("timeOneFrom"));
					String timeOneTo = mCursor
							.getString(mCursor
									.getColumnIndex("timeOneTo"));

					WeekDays weekDays = new WeekDays();
					weekDays.setDayId(id);
					weekDays.setDayName(weekDay);
					weekDays.setDayType(isDayWorking);

					weekDays.setStartTime(timeOneFrom);
					weekDays.setEndTime(timeOneTo);
					// Each day's excluded slots are looked up by its _id, so one extra query runs
					// per day row.
					ArrayList<CharSequence> excludedTimes = populateExcludedTimes(id);
					weekDays.setExcludedTimes(excludedTimes);
					weekDaysList.add(weekDays);

				} while (mCursor.moveToNext());

			}
			mCursor.close();
		}
		mAppointmentDatabaseAdapter.close();
		return weekDaysList; 
	}
	
	/**
	 * Returns an ArrayList<CharSequence> excludedTimes after populating it from
	 * Appointment database on the basis of passed week day
	 * @param weekDayId
	 * @return
	 */
	private ArrayList<CharSequence> populateExcludedTimes(int weekDayId)
	{
		// Does not open or close the adapter itself; callers must hold it open, as
		// populateWeekDays does.
		ArrayList<CharSequence> excludedTimes = new ArrayList<>();
		Cursor mCursor = mAppointmentDatabaseAdapter.fetchExcludedSlotsOfWeekDay(weekDayId);
		if(mCursor!= null)
		{
			if(mCursor.moveToFirst())
			{
				do
				{
					String exTime = mCursor.getString(mCursor.getColumnIndex("excludedTime"));
					excludedTimes.add(exTime);
				}
				while(mCursor.moveToNext());
			}
			mCursor.close();
		} 
		
		return excludedTimes;
	}
	/**
	 * Saves admin details to shared preference.
	 * @param businessId
	 */
	private void saveAdminDetailsPreferences(String businessId) { 

		// Last step of a successful admin save: the role flags make the device an admin, and
		// commit() writes them synchronously so that the next onCreate sees them.
		editor = mSharedPrefs.edit();
		editor.putString("BusinessId", businessId);
		editor.putBoolean("is_admin", true);
		editor.putBoolean("is_team_member", false);
		editor.putBoolean("is_team_share_enabled", true);
		editor.putString("teamShareExpiry", TeamshareExpiryDate);
		editor.putString("business_note", mNote.getText().toString());
		editor.commit();
		
        
		// The spinner position is stored locally, and getAndSetAdminDetails restores the spinner
		// from it, while the server receives the selected label.
		int cancellationTime=cancellationBefore
				.getSelectedItemPosition();

		int showAmount = 0;
		if (mShowAmountCheckbox.isChecked()) {
			showAmount = 1;

		} 
		
		// The admin row is deleted before it is saved again, so there is at most one admin row.
		mAppointmentDatabaseAdapter.open();
		mAppointmentDatabaseAdapter.deleteAdmin();
		mAppointmentDatabaseAdapter.saveAdminDetails(mAdminName.getText().toString(),
				mAdminFormAdminGmailId.getText().toString(),
				mBusinessName.getText().toString(),
				mNatureOfBusiness.getText().toString(),
				mContactNumber.getText().toString(),
				mMobileNumber.getText().toString(),
				mAddress.getText().toString(),cancellationTime,showAmount);

		// The members table is rebuilt from mMembersList and skips removed slots and rows without
		// a valid email or a non-blank name; DeleteIndividualMemberFromTeamShare applies the same
		// filter.
		mAppointmentDatabaseAdapter.deleteAllMembers();
		for (Member member : mMembersList) {
			if(!member.getRemoved())
				{
			boolean isEmailIdCorrect = emailValidator(member.getEmail().trim());
			
			if (isEmailIdCorrect && member.getName().trim().length() > 0) {
				mAppointmentDatabaseAdapter.addTeamMember(member.getName(),
						member.getEmail());
			}
			}

		}
		mAppointmentDatabaseAdapter.close();
		
		
		// With isFromAdmin true the dialog's OK button finishes this activity.
		RegistrationActivatedDialog mRegistrationActivatedDialog = new RegistrationActivatedDialog();
		Bundle bundle=new Bundle();
		bundle.putBoolean("isFromAdmin", true);
		mRegistrationActivatedDialog.setArguments(bundle);
		mRegistrationActivatedDialog.show(getSupportFragmentManager(),
				"registration_activation_dialog");

	}
	/**
	 * Saves team member details to shared preference.
	 * @param businessId
	 */
	
	private void saveTeamMemberDetailsPreference(String businessId) {
		// Runs only after the business's appointment details were downloaded, so the member flag
		// is set only once the local data is in place.
		saveMemberDetailsLocally();

		editor = mSharedPrefs.edit();
		editor.putBoolean("is_team_member", true);
		editor.putBoolean("is_admin", false);
		editor.putBoolean("is_team_share_enabled", true);
		editor.putString("BusinessId", businessId);

		editor.commit();
		
		RegistrationActivatedDialog mRegistrationActivatedDialog = new RegistrationActivatedDialog();
		Bundle bundle=new Bundle();
		bundle.putBoolean("isFromAdmin", false);
		mRegistrationActivatedDialog.setArguments(bundle);
		mRegistrationActivatedDialog.show(getSupportFragmentManager(),
				"registration_activation_dialog");
		
	}

	private void saveMemberDetailsLocally() {
        mAppointmentDatabaseAdapter.open();
        mAppointmentDatabaseAdapter.saveMemberDetails(
                mMemberName.getText().toString(), mMemberGmailId
                        .getText().toString(), mMemberFormAdminGmailId
                        .getText().toString());
        mAppointmentDatabaseAdapter.close();
    }
	
	
	/**
	 * 
	 * @return boolean
	 * Validates the admin details.
	 */

	private boolean validateAdmin() {
		// Checks run in order and only the first failure is reported by a toast; besides the
		// required fields it needs at least one valid member row and no repeated member email.
		boolean check = false;

		if (mAdminName.getText().toString().length() == 0) {
			Toast.makeText(TeamShareRegistrationForm.this, "enter name",
					Toast.LENGTH_SHORT).show();
		} else if (mAdminFormAdminGmailId.getText().toString().length() == 0) {
			Toast.makeText(TeamShareRegistrationForm.this, "enter email id",
					Toast.LENGTH_SHORT).show();
		}
		else if (mBusinessName.getText().toString().length() == 0) {
			Toast.makeText(TeamShareRegistrationForm.this,
					"enter business name", Toast.LENGTH_SHORT).show();
		}
		else if (mContactNumber.getText().toString().length() == 0) {
			Toast.makeText(TeamShareRegistrationForm.this,
					"enter contact number", Toast.LENGTH_SHORT).show();
		} else if (mMobileNumber.getText().toString().length() == 0) {
			Toast.makeText(TeamShareRegistrationForm.this,
					"enter mobile number", Toast.LENGTH_SHORT).show();
		} 
		
		else if (mAddress.getText().toString().length() == 0) {
			Toast.makeText(TeamShareRegistrationForm.this, "enter address",
					Toast.LENGTH_SHORT).show();
		} else if (!validateMembersData()) { 
			
			Toast.makeText(TeamShareRegistrationForm.this,
					"Add valid team members details", Toast.LENGTH_SHORT).show();
		}
		else if (duplicateEmailFound()) { 
			
			Toast.makeText(TeamShareRegistrationForm.this,
					"Duplicate email Ids found", Toast.LENGTH_SHORT).show();
		}
		
		else {
			check = true;
		}

		return check;
	}

	private boolean validateMember() {
		// Checks only that the three fields are non-empty; the email format is not checked here,
		// and the server's answer decides whether authentication succeeds.
		boolean check = false;
		if (mMemberName.getText().toString().length() == 0) {
			Toast.makeText(TeamShareRegistrationForm.this, "enter name",
					Toast.LENGTH_SHORT).show();
		} else if (mMemberGmailId.getText().toString().length() == 0) {
			Toast.makeText(TeamShareRegistrationForm.this, "enter email id",
					Toast.LENGTH_SHORT).show();
		} else if (mMemberFormAdminGmailId.getText().toString().length() == 0) {
			Toast.makeText(TeamShareRegistrationForm.this,
					"enter admin gmail id", Toast.LENGTH_SHORT).show();
		} else {
			check = true;
		}

		return check;
	}

	private void makePairsOfMembersAndGmailIds() {
		members = "";
		for (int i = 0; i < mMembersList.size(); i++) {
			if (mMembersList.get(i).getRemoved()
					|| (mMembersList.get(i).getName().trim().length() == 0
					&& mMembersList.get(i).getEmail().trim().length() == 0))
				continue;
            
			if (members.equals("")) {
				members = mMembersList.get(i)
						.getName()
						+ "#" + mMembersList.get(i).getEmail();
			} else {
				members = members + ","
						+ mMembersList.get(i).getName()
						+ "#" + mMembersList.get(i).getEmail();
			}

		}
	}

    /**
     * Builds "type#amount#duration" triples joined by ','; a duration that parses as zero is sent
     * as "1.0", so Consult with amount 50 and duration "0" gives "Consult#50#1.0"; every duration
     * must parse as a float.
     */
    private void makePairsOfAppointmentTypesAndAmount() {

        appointmentTypes = "";
        for (int i = 0; i < typeList.size(); i++) {
            if (appointmentTypes.equals("")) {
                if(Float.parseFloat(typeList.get(i).getDuration())!=0)
                { 
                appointmentTypes = typeList.get(i)
                        .getTypeName()
                        + "#"
                        + typeList.get(i).getAmount()
                        + "#"
                        + typeList.get(i).getDuration() ;
                }
                else
                {
                    appointmentTypes = typeList.get(i)
                            .getTypeName()
                            + "#"
                            + typeList.get(i).getAmount()
                            + "#"
                            + "1.0" ; 
                }
                
            } else {
                
            	if(Float.parseFloat(typeList.get(i).getDuration())!=0)
                { 
            	appointmentTypes = appointmentTypes + ","
                        + typeList.get(i).getTypeName()
                        + "#"
                        + typeList.get(i).getAmount()
                        + "#"
                        + typeList.get(i).getDuration();
                }
            	else
            	{
            		appointmentTypes = appointmentTypes + ","
                            + typeList.get(i).getTypeName()
                            + "#"
                            + typeList.get(i).getAmount()
                            + "#"
                            + "1.0"  ;
            	}
            }
        }
    }
    /**
     * Posts the admin's business details to the server; the form values are captured on the UI
     * thread by the constructor, and onPostExecute turns the reply into the next step: the upload
     * chain when enabling, local clean-up when disabling, or a message.
     */
    public class saveAdminInBackground extends AsyncTask<Void, Void, Void> {

		boolean isInternetOn = false;
		boolean isServiceActive = false;
		String savedResult = "0";
		String BusinessName;
		String OwnerName;
		String OwnerEmailId;
		String BusinessContactNumber;
		String MobileNumber;
		String CurrencyCode;
		String Address;
		String OutletLatitude;
		String OutletLongitude;
		String AppointmentTypeNameWithAmountCSV;
		String NatureOfBusiness;
		
		String GCMRegitrationId;
		String ShowAmount;
		String dateFormat;
		String showEmail;
		String TeamMemberDetails;
		String isOnlineCalendarActive ;
		String isTeamShareActive;
				
		public saveAdminInBackground(String BusinessName, String OwnerName,
				String OwnerEmailId, String BusinessContactNumber,
				String MobileNumber, String CurrencyCode, String Address,String OutletLatitude,String OutletLongitude,
				String AppointmentTypeNameWithAmountCSV, String NatureOfBusiness,
				String GCMRegitrationId, String ShowAmount,String dateFormat,String showEmail,String TeamMemberDetails,String isOnlineCalendarActive,String isTeamShareActive) {
			this.BusinessName = BusinessName;
			this.OwnerName = OwnerName;
			this.OwnerEmailId = OwnerEmailId;
			this.BusinessContactNumber = BusinessContactNumber;
			this.MobileNumber = MobileNumber;
			this.CurrencyCode = CurrencyCode;
			this.Address = Address;
			this.OutletLatitude=OutletLatitude;
			this.OutletLongitude=OutletLongitude;
			this.AppointmentTypeNameWithAmountCSV = AppointmentTypeNameWithAmountCSV;
			this.NatureOfBusiness = NatureOfBusiness;
			
			this.GCMRegitrationId = GCMRegitrationId;
			this.ShowAmount = ShowAmount;
			this.dateFormat=dateFormat;
			this.showEmail=showEmail;
			this.TeamMemberDetails=TeamMemberDetails;
			this.isOnlineCalendarActive=isOnlineCalendarActive;
			this.isTeamShareActive=isTeamShareActive;
			// Both expiry values are refreshed from preferences here, so what is sent matches what
			// is stored.
			TeamshareExpiryDate=mSharedPrefs.getString("teamShareExpiry", "01/01/2016");
			OnlineCalendarExpiryDate=mSharedPrefs.getString("onlineCalExpiry", "");

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(TeamShareRegistrationForm.this,
					"Saving Details", "Please wait..");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// savedResult stays "0" when the device is offline or the service is not reachable,
			// and the two flags choose which message onPostExecute shows.
			isInternetOn = Utility.isOnline();

			if (isInternetOn) {

				isServiceActive = Utility
						.isServiceActive("http://api.booking.example/BookingService/");
				if (isServiceActive) {
					WebCommunication wcObj = new WebCommunication();
					// The cancellation spinner's label and the note text are read here, when the
					// request is built, rather than in the constructor.
					savedResult = wcObj.saveBusinessDetailsToServer(
							BusinessName, OwnerName, OwnerEmailId,
							BusinessContactNumber, MobileNumber, CurrencyCode,
							Address, OutletLatitude,OutletLongitude,
							AppointmentTypeNameWithAmountCSV, NatureOfBusiness,
							GCMRegitrationId, ShowAmount,TeamMemberDetails,cancellationBefore.getSelectedItem().toString(),
							dateFormat, showEmail, isOnlineCalendarActive, 
							 isTeamShareActive, OnlineCalendarExpiryDate, TeamshareExpiryDate,mNote.getText().toString());
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progress.dismiss();
			// The scratch payloads are cleared before the reply is examined, so any retry rebuilds
			// them from the form on the next click.
			memberNamesList = "";
			memberGmailIdsList = "";
			members = "";
			typeList.clear();
			AppointmentTypeNameWithAmountCSV = "";
			appointmentTypes = "";
			if (isInternetOn) {
				if (isServiceActive) {
					 
					
					// A reply containing "Duplicate" is shown as it is, and nothing else happens.
					if(savedResult.contains("Duplicate"))
					{
						Toast.makeText(TeamShareRegistrationForm.this, savedResult, Toast.LENGTH_LONG).show();
						 
					}
					
					else
					{
					int businessId = 0;
					try {
						// A reply that is not a number leaves businessId at 0 and leads to the
						// generic error; "-1" means the contact number is already registered; any
						// positive value is the business id.
						businessId = Integer.parseInt(savedResult);
					} catch (NumberFormatException | NullPointerException e) {
					}
					if (businessId > 0) {

						editor = mSharedPrefs.edit();
						// Committed before getConfigModel and SaveSlotsInBackground, which both
						// read "BusinessId" from preferences.
						editor.putString("BusinessId", savedResult);
						editor.commit();
						
					
						// Enabling continues as working settings, then slots, then
						// saveAdminDetailsPreferences; when there are no stored week days, or
						// fewer than seven, the uploads are skipped and the admin is recorded at
						// once.
						if(isTeamShareActive.equalsIgnoreCase("Y"))
						{
							ArrayList<WeekDays> weekDaysList = populateWeekDays();
							ServerWeekDaysModel model = null;
							
							if(weekDaysList.size()>0)
							{
								model = getConfigModel(weekDaysList);
							}
							if(model !=null)
							{
								new SaveWorkingSettingsAsync(model).execute();
							}
							else
								saveAdminDetailsPreferences(savedResult);
							
						}
						
						else if(isTeamShareActive.equalsIgnoreCase("N"))
						{
							// Disabling removes all team data stored locally and clears the role
							// flags; the business id is kept when the online calendar still uses
							// it.
							mAppointmentDatabaseAdapter.open();
							mAppointmentDatabaseAdapter.flushAllTeamSharedDetailsLocally();
							mAppointmentDatabaseAdapter.close();
							
							
							editor = mSharedPrefs.edit();
							if(!mSharedPrefs.getBoolean("is_online_calendar_enabled", false))
								editor.putString("BusinessId", "0");
							editor.putBoolean("is_admin", false);
							editor.putBoolean("is_team_member", false);
							editor.putBoolean("is_team_share_enabled", false);

							editor.commit();
							
							finish();
						}
						
						Toast.makeText(
								TeamShareRegistrationForm.this,
								"Business details saved successfully",
								Toast.LENGTH_SHORT).show();

					} else if (businessId == -1) {
						Toast.makeText(
								TeamShareRegistrationForm.this,
								"This contact number is already exist. Please enter a different number",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								TeamShareRegistrationForm.this,
								"Error while saving admin details, try again!",
								Toast.LENGTH_SHORT).show();
					}
				}
			
			} else
				Toast.makeText(TeamShareRegistrationForm.this,
						"Service not responding, try again!", Toast.LENGTH_SHORT)
						.show();
		} else
			Toast.makeText(TeamShareRegistrationForm.this,
					"Please check your internet connection and try again!",
					Toast.LENGTH_SHORT).show();
	}

}

    /**
     * Sends the member's name, Gmail id, the admin's Gmail id and the push id; a positive numeric
     * reply is the business id and starts getAppointmentDetailsInBackground, while anything else
     * is reported as a failed authentication.
     */
    public class authenticateAndSaveTeamMemberInBackground extends
			AsyncTask<Void, Void, Void> {

		ProgressDialog progress;
		boolean isInternetOn = false;
		boolean isServiceActive = false;
		String savedResult = "0";
		Context context;
		String memberName;
		String gmailId;
		String adminGmailId;
		String gcmId;

		public authenticateAndSaveTeamMemberInBackground(Context context,
				String memberName, String gmailId, String adminGmailId,String gcmId) {
			this.context = context;
			this.memberName = memberName;
			this.gmailId = gmailId;
			this.adminGmailId = adminGmailId;
			
			this.gcmId=gcmId;
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(context, "Please Wait",
					"Authenticating..");
		}

		@Override
		protected Void doInBackground(Void... params) {
			isInternetOn = Utility.isOnline();

			if (isInternetOn) {

				isServiceActive = Utility
						.isServiceActive("http://api.booking.example/BookingService/");
				if (isServiceActive) {
					WebCommunication wcObj = new WebCommunication();
					savedResult = wcObj.saveMemberRegistrationToServer(
							memberName, gmailId, adminGmailId,gcmId);

				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progress.dismiss();

			if (isInternetOn) {
				if (isServiceActive) {
					int businessId = 0;
					try {
						// A reply that is not a number leaves businessId at 0, which takes the
						// failure branch.
						businessId = Integer.parseInt(savedResult);
					} catch (NumberFormatException | NullPointerException e) {
					}
					if (businessId > 0) {
						new getAppointmentDetailsInBackground(
								context, savedResult)
								.execute();
					} else
						Toast.makeText(context,
								"Authentication failed, try again!",
								Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(context,
							"Service is not responding, please try again!",
							Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(context,
						"Check your internet connection and try again!",
						Toast.LENGTH_SHORT).show();
		}
	}
    
    /**
     * Downloads the business's appointment details into the local database and, if savedResult is
     * positive, records this device as a member of that business.
     */
    public class getAppointmentDetailsInBackground extends
			AsyncTask<Void, Void, Void> {

		ProgressDialog progress;
		String businessId = "0";
		boolean isInternetOn = false;
		long savedResult = 0;
		Context context;

		public getAppointmentDetailsInBackground(Context context,
				String businessId) {
			this.context = context;
			this.businessId = businessId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(context,
					"Please Wait", "Fetching Data..");
		}

		@Override
		protected Void doInBackground(Void... params) {
			isInternetOn = Utility.isOnline();

			if (isInternetOn) {
				// The local appointment types are deleted before the download so that the
				// downloaded set takes their place.
				mAppointmentDatabaseAdapter.open();
				mAppointmentDatabaseAdapter.deleteAllAppointmentTypes();
				mAppointmentDatabaseAdapter.close();
				WebCommunication wcObj = new WebCommunication();
				savedResult = wcObj.getAppointmentDetailsFromServer(businessId,
						TeamShareRegistrationForm.this);

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progress.dismiss();

			if (isInternetOn) {
				if (savedResult > 0) {
					Toast.makeText(context,
							"Saved Successfully", Toast.LENGTH_SHORT).show();
					saveTeamMemberDetailsPreference(businessId);

				} else {

					Toast.makeText(
							context,
							"Failed while fetching business details,"
									+ " try again!", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(context,
						"Check your internet Connection and try again!",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

    
    /**
     * Deletes one member on the server by email, then mirrors the change locally; localIndex is
     * the member's slot in mMembersList and viewToDelete is its row.
     */
    public class DeleteIndividualMemberFromTeamShare extends AsyncTask<Void, Void, Void>{
    	
    	
    	private ProgressDialog progress;
    	boolean mIsInternet = false;
    	String businessId = "0";
    	String savedResult = "0";
        String memberToDelete="";
        int localIndex;
        View viewToDelete;
    	
    	
    	public DeleteIndividualMemberFromTeamShare(Context cntx,String memberToDelete,int localIndex,View viewToDelete) {
			// The business id is read when the task is created; the Context argument is not kept,
			// and mTeamShareInstance is used for the dialog and messages.
			businessId = mSharedPrefs.getString("BusinessId", "0");
			this.memberToDelete=memberToDelete;
			this.localIndex=localIndex;
			this.viewToDelete=viewToDelete;
		}
    	
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		progress = ProgressDialog.show(mTeamShareInstance, "Please Wait..",
    				"deleting!");

    	}

    	@Override
    	protected Void doInBackground(Void... params) {
    		mIsInternet = Utility.isOnline();

    		if (mIsInternet) {
    			WebCommunication wcObj = new WebCommunication();
    			savedResult = wcObj.deleteMemberFromServer(businessId,
    					memberToDelete);
    		} 
    		return null;
    	}

    	@Override
    	protected void onPostExecute(Void result) {
    		progress.dismiss();
    			
    		// savedResult stays "0" when offline, which takes the error branch.
    		if(Integer.parseInt(savedResult)>0)
    		{
    			Toast.makeText(mTeamShareInstance, "deleted sucessfully", Toast.LENGTH_SHORT).show();
    			Member member=new Member();
    			member.setName("");
    			member.setEmail("");
    			member.setRemoved(true);
    			// The slot is overwritten with a removed placeholder instead of being taken out,
    			// so the other members keep their positions; the deleted row's own tag no longer
    			// matches any entry, so its listeners stop finding a slot.
    			mMembersList.set(localIndex, member);
    			mMemberContainer.removeView(viewToDelete);
    			mAppointmentDatabaseAdapter.open();
    			// The members table is rebuilt from the list with the same filter that
    			// saveAdminDetailsPreferences uses.
    			mAppointmentDatabaseAdapter.deleteAllMembers();
    			for (Member memberr : mMembersList) {
    				if(!memberr.getRemoved())
    					{
    				boolean isEmailIdCorrect = emailValidator(memberr.getEmail().trim());
    				
    				if (isEmailIdCorrect && memberr.getName().trim().length() > 0) {
    					mAppointmentDatabaseAdapter.addTeamMember(memberr.getName(),
    							memberr.getEmail());
    				}
    				}

    			}
    			mAppointmentDatabaseAdapter.close();
    		}
    		else
    		{
    			Toast.makeText(mTeamShareInstance, "Problem while deleting", Toast.LENGTH_SHORT).show();
    		}
    		
    			super.onPostExecute(result);
    	}
    	
    }
    
    
    /**
     * Data for one member row; it does not override equals, so the indexOf lookups in addMembers
     * match the exact object stored as the row's tag.
     */
    public class Member
    {
      private String name,email;
      /**
       * Marks a slot whose member was deleted; removed slots stay in the list but are skipped by
       * every builder and validator.
       */
      private boolean isRemoved;
      
      /**
       * Sets name of the member provided by admin.
       * @param name
       */
      public void setName(String name)
      {
    	  this.name=name;
      }
      
      /**
       * Sets email(gmail id) of the member provided by admin.
       * @param email
       */

      public void setEmail(String email)
      {
    	  this.email=email;
      }
      
      // This method is needed to identify whether the member row is removed or not.
      
      public void setRemoved(boolean isRemoved)
      {
    	  this.isRemoved=isRemoved;
      }
      
      /**
       * Returns the name of the member provided by admin.
       * @return String
       */
      public String getName()
      {
    	  return name;
      }
      
      /**
       * Returns the email of the member provided by admin.
       * @return String
       */
      
      public String getEmail()
      {
    	  return email;
      }
      
      public boolean getRemoved()
      {
    	  return isRemoved;
      }
      
    	
    }  
    
    /**
     * Static fallback used by the handler when GPS gives no fix: it checks the connection behind a
     * non-cancelable dialog, then asks the network provider through getLocationFromInternet, or
     * asks the user to go online.
     */
    public static class CheckInternet extends AsyncTask<Void, Void, Void> {

		boolean isInternetOn = false;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(mTeamShareInstance,
					"Checking Internet", "Wait...");
			progressDialog.setCancelable(false);

		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			isInternetOn=Utility.isOnline();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			progressDialog.dismiss();
			
			if (isInternetOn) {
				
				getLocationFromInternet(LocationManager.NETWORK_PROVIDER);
			} else {
			 
				Toast.makeText(mTeamShareInstance,
						"Please enable your internet connection", Toast.LENGTH_LONG).show();
			}

		
		}
	}
    /**
	 * An AsyncTask that checks the availability of the Internet connection.
	 * 
	 *  
	 */
	public class CheckInternetAsyncTask extends AsyncTask<Void, Void, Void> {

		boolean isInternet = false;

		public CheckInternetAsyncTask() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Utility.isOnline()) {
				isInternet = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// With a connection, LocationService reports back through onLocationResultAvailable;
			// onStop stops it through mLocationService.
			if (isInternet) {
				mLocationService = new LocationService();
				mLocationService
						.getLocation(TeamShareRegistrationForm.this,TeamShareRegistrationForm.this);

			} else {
				progressBar.dismiss();
				TeamShareRegistrationForm.this.isFinishing();
			}
		}
	}
	
	/**
	 * Started from onCreate; with a connection it starts LocationService, which reports through
	 * onLocationResultAvailable, and without one it does nothing more.
	 */
	public class CheckInternetAsyncTaskInitial extends AsyncTask<Void, Void, Void> {

		boolean isInternet = false;

		public CheckInternetAsyncTaskInitial() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			if (Utility.isOnline()) {
				isInternet = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (isInternet) {
				mLocationService = new LocationService();
				mLocationService
						.getLocation(TeamShareRegistrationForm.this,TeamShareRegistrationForm.this);

			} else {
				TeamShareRegistrationForm.this.isFinishing();
			}
		}
	}
	
	
	/**
	 * Second step of the enable chain: uploads the weekly working model, and on a positive reply
	 * starts the slot upload with the stored business id.
	 */
	public class SaveWorkingSettingsAsync extends AsyncTask<Void, Void, Void>
	{

		private ProgressDialog progress;
		private boolean isInternetOn = false;
		private String savedResult = "0";
		private ServerWeekDaysModel mServerWeekDaysModel; 
		
		public SaveWorkingSettingsAsync(ServerWeekDaysModel model) {
			mServerWeekDaysModel = model;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(TeamShareRegistrationForm.this,
					"Saving working settings", "Please wait..");

		}

		@Override
		protected Void doInBackground(Void... params) {

			if (Utility.isOnline()) {
				isInternetOn = true; 
													
				WebCommunication wcObj = new WebCommunication();
				
					savedResult = wcObj.saveWorkingCongigurationForAllWeekdays(mServerWeekDaysModel);
				
				
			} else
				isInternetOn = false;

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			progress.dismiss();
			if (isInternetOn) { 
				// A reply of "0", the default when nothing was sent, takes the failure branch.
				if (Integer.parseInt(savedResult) > 0) {
					 
					Toast.makeText(TeamShareRegistrationForm.this,
							"Working Settings Saved Successfully", Toast.LENGTH_SHORT).show(); 
					
					String businessId = mSharedPrefs.getString("BusinessId", "0");
					
					new SaveSlotsInBackground(TeamShareRegistrationForm.this,businessId).execute();
					
				} else {
					Toast.makeText(
							TeamShareRegistrationForm.this,
							"Server not responding while saving Working Settings!",
							Toast.LENGTH_SHORT).show();
					// The business itself is registered, so this device is still its admin.
					saveAdminDetailsPreferences(mSharedPrefs.getString("BusinessId", "0"));
				}
			} else {
				// Even without a connection the business is already registered, so the admin role
				// is still recorded locally.
				Toast.makeText(
						TeamShareRegistrationForm.this,
						"Please check your Internet Connection and try again!",
						Toast.LENGTH_SHORT).show();
				saveAdminDetailsPreferences(mSharedPrefs.getString("BusinessId", "0"));
			}
		} 
	}
	
	/**
	 * This class saves the Slots in the Web Server according to the Working
	 * Settings of the Current Device.
	 * 
	 *  
	 * 
	 */

	public class SaveSlotsInBackground extends AsyncTask<Void, Void, Void> {
		boolean isInternetOn = false;
		String savedResult = "0";
		Context context;
		long day;
		long dayName = 0;
		int count = 0;
		String SlotsTimesToServer="";
		String isWorkingTimesToServer = "";
		String isWorkingDay = "";
		String businessId = "0";
		String pattern="dd-MMM-yyyy";
		String slotStatusStringToServer = "";
		SimpleDateFormat dateFormat;
		/**
		 * Dates are formatted as dd-MMM-yyyy with the device locale, so month abbreviations follow
		 * the device language.
		 */
		public SaveSlotsInBackground(Context context, String BusinessId) {
			
			this.context = context;
			this.businessId = BusinessId;
			dateFormat=new SimpleDateFormat(pattern, Locale.getDefault());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(context, "Saving slots",
					"Please wait..");
		}

		@Override
		protected Void doInBackground(Void... params) {

			isInternetOn = Utility.isOnline();
			if (isInternetOn) {
				WebCommunication wcObj = new WebCommunication();

				

				// Reads every special-day row and builds slotStatusStringToServer from entries of
				// the form date#time#flag joined by ',', for example "date#10:00#0,date#10:15#1";
				// the adapter is opened here and closed after the upload.
				mAppointmentDatabaseAdapter.open();
				Cursor mCursor = mAppointmentDatabaseAdapter
						.fetchAllSpecialDay();

				if (mCursor != null) {
					if (mCursor.moveToFirst()) {
						do {

							day = mCursor.getLong(mCursor
									.getColumnIndex("day"));
							String dateToServer;
							// The day column holds epoch milliseconds, which are turned into the
							// date part of each entry.
							dateToServer = dateFormat.format(new Date(day));
							
							
							if(count==0)
							{
								dayName = day;

							}
							
							String mSlot = mCursor
									.getString(mCursor
											.getColumnIndex("time"));
							String isWorkingTime = mCursor
									.getString(mCursor
											.getColumnIndex("isWorkingTime"));
							
							// Slot status is translated for the server: "included" becomes "0" and
							// "excluded" becomes "1"; any other text is sent unchanged.
							if (isWorkingTime.equalsIgnoreCase("included")) 
							{
								isWorkingTime="0";
							} 
							else if (isWorkingTime.equalsIgnoreCase("excluded")) 
							{
								isWorkingTime="1";
							}
							// The per-day accumulators are reset whenever the day value differs
							// from the previous row's day.
							if (day != dayName) {
								
								SlotsTimesToServer = "";
								isWorkingTimesToServer = "";
								dayName = day;

								count++;

							}

							isWorkingDay = mCursor
									.getString(mCursor
											.getColumnIndex("isWorkingDay"));
							// On a working day each slot keeps its own flag; on any other day
							// every slot of that day is sent with the flag "1".
							if (isWorkingDay.equals("Y")) {
								
								if (!SlotsTimesToServer.equals(""))
									SlotsTimesToServer = SlotsTimesToServer + ","
											+ mSlot;
								else if(SlotsTimesToServer.equals(""))
									SlotsTimesToServer = mSlot;
								
								if (!isWorkingTimesToServer.equals(""))
									isWorkingTimesToServer = isWorkingTimesToServer + "," + isWorkingTime;
								else if(isWorkingTimesToServer.equals(""))
									isWorkingTimesToServer = isWorkingTime;

								if (!slotStatusStringToServer.equals(""))
									slotStatusStringToServer = slotStatusStringToServer + ","
											+ dateToServer	+ "#"
											+ mSlot
											+ "#"
											+ isWorkingTime;
								else if(slotStatusStringToServer.equals(""))
									slotStatusStringToServer = dateToServer + "#"
											+ mSlot
											+ "#"
											+ isWorkingTime;

							} 
							
							else {
								
								if (!slotStatusStringToServer.equals(""))
								{
									slotStatusStringToServer = slotStatusStringToServer + ","
											+ dateToServer 
											+ "#"
											+ mSlot
											+ "#"
											+ "1";
								} else {
									slotStatusStringToServer = dateToServer 
											+ "#"
											+ mSlot
											+ "#"
											+ "1";
								}
							}
							count++;
							
						} while (mCursor.moveToNext());
					}
					
					if (!mCursor.isClosed()) {
						mCursor.close();
					}
					
					// The upload happens only when the cursor had rows; otherwise savedResult
					// stays "0" and the slot string stays empty, so onPostExecute shows no slot
					// message.
					if (mCursor.getCount() != 0) 
					{
						savedResult = wcObj.saveSlotsToServer(businessId, slotStatusStringToServer);
						SlotsTimesToServer="";
						isWorkingTimesToServer = "";
					}
						
				}
				mAppointmentDatabaseAdapter.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.dismiss();
			
			// The admin role is recorded whatever the slot upload returned, which ends the enable
			// chain and opens the activation dialog.
			saveAdminDetailsPreferences(businessId);

			if (isInternetOn) {
				// A result message is shown only when some slots were actually sent.
				if(slotStatusStringToServer != null && slotStatusStringToServer.trim().length() > 0)
				{
				if (Integer.parseInt(savedResult) > 0) {
					Toast.makeText(context, "Slots Saved Successfully",
							Toast.LENGTH_SHORT).show();
				} 
				else {
					Toast.makeText(context, "Error while saving slots",
							Toast.LENGTH_SHORT).show();
				}
				}
			

			} else {

				Toast.makeText(context, "No Intenet Connection",
						Toast.LENGTH_SHORT).show();
			}
			// Reset so that a later run of this task starts from an empty string.
			slotStatusStringToServer = "";
		}
	}
	
	/**
	 * This dialog is shown after Team Share registration succeeds, for the admin
	 * or a team member.
	 *
	 */

	public static class RegistrationActivatedDialog extends DialogFragment {

		private AlertDialog mAlertDialog;
		boolean isAdmin;

		public RegistrationActivatedDialog() {

		}

		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					getActivity());
			dialogBuilder.setTitle("Team Share Activated");

			// get the layout inflater
			LayoutInflater inflater = getActivity().getLayoutInflater();

			// Inflate and set the layout for the dialog
			View view = inflater.inflate(R.layout.disable_team_share_alert_layout,
					null);
			dialogBuilder.setView(view);
			
			// isFromAdmin decides what OK does: an admin just closes the screen, while a member
			// closes it after returning RESULT_OK with the launching intent to the caller.
			isAdmin=getArguments().getBoolean("isFromAdmin");
			TextView tv = (TextView) view.findViewById(R.id.disable_text);
			
			String teamShareText="Your Team Share is now active. Your Team members will need to install " +
					"Appointment Manager and will need to Authenticate themselves by selecting Team Share and " +
					"adding their details as a Team Member. Only after they successfully add and authenticate " +
					"their ID will they be able to share and sync their Appointments.";
			
			tv.setText(teamShareText);

			dialogBuilder.setPositiveButton("OK", null);
			// Create the AlertDialog object and return it
			return dialogBuilder.create();
		}

		@Override
		public void onStart() {
			super.onStart();

			// The dialog cannot be cancelled, and the OK button gets its own listener after the
			// dialog is shown, which replaces the builder's default close; the dialog then closes
			// only through the explicit dismiss below.
			mAlertDialog = (AlertDialog) getDialog();
			mAlertDialog.setCancelable(false);

			if (mAlertDialog != null) {
				Button positive = mAlertDialog
						.getButton(DialogInterface.BUTTON_POSITIVE);

				positive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						if(isAdmin)
						   getActivity().finish();
						else
						{
							 Intent intent = getActivity().getIntent();
						        getActivity().setResult(RESULT_OK, intent);
							    getActivity().finish();
						}
						

					}
				});
			}
		}
		

	}
	/**
	 * This dialog is used when user clicks on Disable Team Share shows a alert dialog 
	 * 
	 */
		
		public static class ShowAlertDialogForDisableTeamShare extends DialogFragment {

			private AlertDialog mAlertDialog;
			/**
			 * Filled from the "gcmIdToDisableDialog" argument; when empty, disabling first
			 * registers the device for push.
			 */
			String gcmId="";

			@SuppressLint("InflateParams")
			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						getActivity());
				dialogBuilder.setTitle("Caution");

				// get the layout inflater
				LayoutInflater inflater = getActivity().getLayoutInflater();

				// Inflate and set the layout for the dialog
				View view = inflater.inflate(R.layout.disable_team_share_alert_layout,
						null);
				dialogBuilder.setView(view);
				gcmId=getArguments().getString("gcmIdToDisableDialog");

				dialogBuilder.setPositiveButton("Disable", null);
				dialogBuilder.setNegativeButton(R.string.s_cancel, null);

				// Create the AlertDialog object and return it
				return dialogBuilder.create();
			}

			@Override
			public void onStart() {
				super.onStart();

				mAlertDialog = (AlertDialog) getDialog();

				if (mAlertDialog != null) {
					Button positive = mAlertDialog
							.getButton(DialogInterface.BUTTON_POSITIVE);
					Button negative = mAlertDialog.
							getButton(DialogInterface.BUTTON_NEGATIVE);

					positive.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mAlertDialog.dismiss();
							// The hosting activity must be TeamShareRegistrationForm, because the
							// cast gives access to its form fields and tasks.
							TeamShareRegistrationForm activity = (TeamShareRegistrationForm) getActivity();
							SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
							// Repeats the save_admin flow with isTeamShareActive "N", so disabling
							// still needs a form that passes validateAdmin; the third argument
							// false makes RegisteredDeviceOnServer send "N" as well.
							activity.populateAppointmentTypes();
							activity.makePairsOfMembersAndGmailIds();
							activity.makePairsOfAppointmentTypesAndAmount();
							if (activity.validateAdmin()) {
								String CurrencyCode = sharedPrefs.getString("currencyPref", "$");
								String ShowAmount = "";
								String showEmail = "";
								if (activity.mShowAmountCheckbox.isChecked()) {
									ShowAmount = "1";
								} else
									ShowAmount = "0";
								
								if(sharedPrefs.getBoolean("emailPref", false))
								{
								showEmail="1";
					    		}
					        else
					    		{
								showEmail="0";
					    		}

								String dateFormat=sharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");	
								  
								
							     if (gcmId.trim().length() == 0) { 
							  
							  Boolean filetaskResultXml = true;
							  activity.new RegisteredDeviceOnServer(mTeamShareInstance, filetaskResultXml,false).execute();
							  
							  } else {
							  
							  String isOnlineCalendarActive;
							  if(sharedPrefs.getBoolean("is_online_calendar_enabled", false))
								   isOnlineCalendarActive = "Y";
								  else
								   isOnlineCalendarActive = "N";
							  String isTeamShareActive="N";
							  
							  activity.new saveAdminInBackground(activity.mBusinessName.getText().toString(),
							  activity.mAdminName.getText().toString(),
							  activity.mAdminFormAdminGmailId.getText().toString(),
							  activity.mContactNumber.getText().toString(),
							  activity.mMobileNumber.getText().toString(), CurrencyCode,
							  activity.mAddress.getText().toString()
							  ,String.valueOf(latitude),String.valueOf(longitude),
							  activity.appointmentTypes, activity.mNatureOfBusiness.getText().toString(),
							  gcmId, ShowAmount,dateFormat,showEmail,activity.members,isOnlineCalendarActive,isTeamShareActive)
							  .execute();
							   
							  }
							 } 
							}
					});
					
					negative.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mAlertDialog.dismiss();

							
						}
					});
				}
			}

		}
		
		/**
		 * This dialog is used when user clicks on Delete Member shows a alert dialog 
		 * 
		 */
			
			public static class ShowAlertDialogForDeleteMember extends DialogFragment {

				private AlertDialog mAlertDialog;
				String memberEmailId="";
				int index;

				@SuppressLint("InflateParams")
				@Override
				public Dialog onCreateDialog(Bundle savedInstanceState) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
							getActivity());
					dialogBuilder.setTitle("Caution");

					// get the layout inflater
					LayoutInflater inflater = getActivity().getLayoutInflater();

					// Inflate and set the layout for the dialog
					View view = inflater.inflate(R.layout.disable_team_share_alert_layout,
							null);
					TextView tv = (TextView) view.findViewById(R.id.disable_text);
					tv.setText("Do you want to Delete this member?");
					dialogBuilder.setView(view);
					// The email identifies the member on the server, and index is its slot in
					// mMembersList for the local update.
					memberEmailId=getArguments().getString("memberEmailId");
					index = getArguments().getInt("index");

					dialogBuilder.setPositiveButton("Delete", null);
					dialogBuilder.setNegativeButton(R.string.s_cancel, null);

					// Create the AlertDialog object and return it
					return dialogBuilder.create();
				}

				@Override
				public void onStart() {
					super.onStart();

					mAlertDialog = (AlertDialog) getDialog();

					if (mAlertDialog != null) {
						Button positive = mAlertDialog
								.getButton(DialogInterface.BUTTON_POSITIVE);
						Button negative = mAlertDialog.
								getButton(DialogInterface.BUTTON_NEGATIVE);

						positive.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mAlertDialog.dismiss();

								TeamShareRegistrationForm activity = (TeamShareRegistrationForm) getActivity();
								// viewToDelete was set by the row's delete button just before this
								// dialog was shown, so it is the row that has to disappear.
								activity.new DeleteIndividualMemberFromTeamShare(mTeamShareInstance, memberEmailId, index,activity.viewToDelete).execute();
								
							}
						});
						
						negative.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mAlertDialog.dismiss();

								
							}
						});
					}
				}

			}
			
			/**
			 * Replaces typeList with a new list holding every stored appointment type; the adapter
			 * is opened and closed here, so it must not be called while another caller holds it
			 * open.
			 */
			public void populateAppointmentTypes() {

			    typeList = new ArrayList<AppointmentTypeModel>();

			    mAppointmentDatabaseAdapter.open();
			    Cursor mCursor = mAppointmentDatabaseAdapter
			            .fetchAllAppointmentTypes();
			    if (mCursor != null) {
			        if (mCursor.moveToFirst()) {

			            do {

			                int id = mCursor.getInt(mCursor
			                        .getColumnIndex("_id"));
			                String typeName = mCursor.getString(mCursor
			                        .getColumnIndex("typeName"));
			                String typeColor = mCursor
			                        .getString(mCursor
			                                .getColumnIndex("typeColor"));

			                int isConsumed = mCursor
			                        .getInt(mCursor
			                                .getColumnIndex("isConsumed"));

			                long defaultAmount = mCursor
			                        .getLong(mCursor
			                                .getColumnIndex("defaultAmount"));

			                String defaultDuration = mCursor
			                        .getString(mCursor
			                                .getColumnIndex("defaultDuration"));

			                AppointmentTypeModel mAppointmentTypeModel = new AppointmentTypeModel(
			                        id, typeName, isConsumed, typeColor,
			                        defaultAmount, defaultDuration);
			                typeList.add(mAppointmentTypeModel);

			            } while (mCursor.moveToNext());

			        }
			        if (!mCursor.isClosed()) {
			            mCursor.close();
			        }
			    }
			    mAppointmentDatabaseAdapter.close();

			}
			/**
			 * Adds one row for each stored member; when none are stored but a subscription flag is
			 * set, one blank row is added so the admin can start typing.
			 */
			private void getMembersAndAddToContainer() {

					
					
					mAppointmentDatabaseAdapter=new AppointmentDatabaseAdapter(TeamShareRegistrationForm.this);
					mAppointmentDatabaseAdapter.open();
					Cursor mCursor = mAppointmentDatabaseAdapter.fetchTeamMembers();

					if (null != mCursor) {
						if (mCursor.moveToFirst()) {

							do {

							
								Member member=new Member();
								member.setName(mCursor.getString(mCursor
										.getColumnIndex("memberName")));
								member.setEmail(mCursor.getString(mCursor
										.getColumnIndex("emailId")));
								
								member.setRemoved(false);
								
								addMembers(member);

							} while (mCursor.moveToNext());

						}
						if(mCursor.getCount()==0)
						{
							if(mSharedPrefs.getBoolean("isTeamSharePackageOneSubscribed", false)
									|| mSharedPrefs.getBoolean("isTeamSharePackageFiveSubscribed", false))
							{
								Member member=new Member();
								member.setName("");
								member.setEmail("");
								member.setRemoved(false);
								addMembers(member);
								
								
							}
							
						}
						if (!mCursor.isClosed()) {
							mCursor.close();
						}

					}
					mAppointmentDatabaseAdapter.close();
				}

			/**
			 * Copies the stored admin row into the form; if there were several rows the last one
			 * would win. The Gmail field comes from the "accountName" preference, not from the
			 * database.
			 */
			private void getAndSetAdminDetails() {
				mAppointmentDatabaseAdapter=new AppointmentDatabaseAdapter(this);
				mAppointmentDatabaseAdapter.open();
				Cursor mCursor = mAppointmentDatabaseAdapter.fetchAdminDetails();
				if (null != mCursor) {
					if (mCursor.moveToFirst()) {

						do {

							 mAdminName.setText(mCursor.getString(mCursor
									.getColumnIndex("adminName")));
							 mAdminFormAdminGmailId.setText(mSharedPrefs.getString("accountName", ""));
							 mBusinessName.setText(mCursor.getString(mCursor
									.getColumnIndex("businessName")));
							 mNatureOfBusiness.setText(mCursor.getString(mCursor
										.getColumnIndex("natureOfBusiness")));
							 mContactNumber.setText(mCursor.getString(mCursor
										.getColumnIndex("businessContactNumber")));
							 mMobileNumber.setText(mCursor.getString(mCursor
										.getColumnIndex("mobileNumber")));
							 mAddress.setText(mCursor.getString(mCursor
										.getColumnIndex("address")));
							// The spinner is restored from the stored position, the same value
							// saveAdminDetailsPreferences writes.
							cancellationBefore.setSelection(mCursor.getInt(mCursor
										.getColumnIndex("cancellationTime")));
							
							if(mCursor.getInt(mCursor
										.getColumnIndex("showAmount"))==0)
							    	mShowAmountCheckbox.setChecked(false);
							else
								mShowAmountCheckbox.setChecked(true);

						} while (mCursor.moveToNext());

					}
					if (!mCursor.isClosed()) {
						mCursor.close();
					}

				}
				mAppointmentDatabaseAdapter.close();
				
				// The note comes from preferences rather than the admin row, with "Note" shown
				// when nothing is stored.
				mNote.setText(mSharedPrefs.getString("business_note","Note"));

				
				
			}

			/**
			 * Inflates a member row without attaching it, fills it, wires delete and edit
			 * listeners, then appends the row and its Member together and tags the delete button
			 * with that Member, which is how every listener finds the row's slot.
			 */
			public void addMembers(Member member)
			{
				final ViewGroup newView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.member_item,
						mMemberContainer, false);
				
				final EditText nameBox = (EditText) newView.findViewById(R.id.member_name_edittext);
				final EditText emailBox = (EditText) newView.findViewById(R.id.member_email_edittext);

		       final ImageButton deleteMember = (ImageButton) newView.findViewById(R.id.delete_member);
				
				
		       // The text is set before the watchers are added, so filling the row does not fire
		       // them.
		       nameBox.setText(member.getName());
		       emailBox.setText(member.getEmail());
		       
		     
		       deleteMember.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Looks up the slot through the tag; -1 means the slot was already replaced by
					// a deletion, and nothing happens.
					int index=mMembersList.indexOf(deleteMember.getTag());
					
					if(index!=-1)
					{
					viewToDelete=newView;	
					Member member=mMembersList.get(index);
					
					// Only rows that have an email while team share is enabled are deleted on the
					// server; a blank row, or one added before sharing was enabled, only gets an
					// error message.
					if(isValidMember(member.getEmail()))
					{	
				    
					 ShowAlertDialogForDeleteMember mShowAlertDialogForDeleteMember = new ShowAlertDialogForDeleteMember();
				     Bundle bundle=new Bundle(); 
				     bundle.putString("memberEmailId",member.getEmail());
				     bundle.putInt("index",index);
				     mShowAlertDialogForDeleteMember.setArguments(bundle);
				     mShowAlertDialogForDeleteMember.show(
									getSupportFragmentManager(), "delete_team_member");
					}
					
					else
					{
						Toast.makeText(TeamShareRegistrationForm.this, "Problem in deleting team member", Toast.LENGTH_LONG).show();
					}
					}
				}
			});
		       
		       nameBox.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					// Keeps the Member in step with the row as the user types, so the builders and
					// validators read current text without touching the views.
					int index=mMembersList.indexOf(deleteMember.getTag());
					if(index!=-1)
					{
					Member member=mMembersList.get(index);
						
						member.setName(s.toString());
						mMembersList.set(index, member);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
					
				}
			});
		       
		       
		       emailBox.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					int index=mMembersList.indexOf(deleteMember.getTag());
					if(index!=-1)
					{
					Member member = mMembersList.get(index);
						member.setEmail(s.toString());
						mMembersList.set(index, member);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
					
				}
			});  
		       
		      


				mMemberContainer.addView(newView);
				mMembersList.add(member);
				
				deleteMember.setTag(member);
				
			}
			
			/**
			 * False for an empty or whitespace-only email and false while "is_team_share_enabled"
			 * is unset; only then can the server be asked to delete the member.
			 */
			private boolean isValidMember(String email)
			{
				boolean isValidMember = true;
				if(email.trim().toString().length()==0)
				{
					isValidMember = false;
				}
				else if(!mSharedPrefs.getBoolean("is_team_share_enabled", false))
				{
					isValidMember = false;
				}
				
		
				return isValidMember;
			}
			/**
			 * True as soon as one non-removed row has a valid email and a non-blank name; an empty
			 * list, or only removed or incomplete rows, gives false.
			 */
			private boolean validateMembersData() {
				boolean check=false;
				for (Member member: mMembersList) 
				{
					if(!member.getRemoved())
					{
					boolean isEmailIdCorrect = emailValidator(member.getEmail().trim());
					if (isEmailIdCorrect && member.getName().trim().length() > 0)
					
					{
						check=true;
						break;
					}
					}
				}

				return check;
			}
			
			private boolean duplicateEmailFound() {
				boolean check=false;
				ArrayList<String> earlierEmails = new ArrayList<String>();
				for (Member member: mMembersList) 
				{
					if(!member.getRemoved())
					{
					boolean isEmailIdCorrect = emailValidator(member.getEmail().trim());
					
						
					if (isEmailIdCorrect && earlierEmails.contains(member.getEmail().trim()))
					
					{
						check=true;
						break;
					}
					
					earlierEmails.add(member.getEmail().trim());
					
					}
				}

				return check;
			}
			private boolean emailValidator(String email) {
				String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*"
						+ "@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
				Pattern pattern = Pattern.compile(EMAIL_PATTERN);
				Matcher matcher = pattern.matcher(email);
				return matcher.matches();
			}
			 @Override
		        protected void onActivityResult(int requestCode, int resultCode,
		                Intent data) {
		            super.onActivityResult(requestCode, resultCode, data);
		            
		            
		            
		            // A picked account is stored as "accountName" and shown in the form that
		            // adminRb selects; cancelling while either Gmail field is empty closes the
		            // screen, since neither role can be registered without an account.
		            switch (requestCode) {
		            case REQUEST_ACCOUNT_PICKER:
		                if (resultCode == RESULT_OK && data != null
		                        && data.getExtras() != null) {
		                    String accountName = data.getExtras().getString(
		                            AccountManager.KEY_ACCOUNT_NAME);
		                    if (accountName != null) {
		                    	
		                    	  SharedPreferences settings = PreferenceManager
		                                  .getDefaultSharedPreferences(TeamShareRegistrationForm.this);
		              		  SharedPreferences.Editor editor = settings.edit();
		              		  editor.putString("accountName", accountName);
		              		  editor.commit();
		              		  
                                 if(adminRb.isChecked())
                                	 mAdminFormAdminGmailId.setText(accountName); 
                                 else
                                 mMemberGmailId.setText(accountName);
		                     
		                    }	
		                }
		                
		                
		                else if(mAdminFormAdminGmailId.getText().toString().length() == 0 || mMemberGmailId.getText().toString().length() == 0 )
		                { 
		                	finish();
		                	
		                }
		                
		                
		                break;
		            default:
		                break;
		            	}
		            
		            // Billing results come back with request code 1101 and reach the helper only
		            // while a billing handler exists.
		            IabHelper mHelper=null;
		            if(mBillingHandler!=null)
		            	mHelper=mBillingHandler.getInAppHelper();
		    		if (mHelper != null && requestCode == 1101) {
		    			mHelper.handleActivityResult(requestCode, resultCode, data);

		    		}
		        }

			
    

      			
		       

		    @Override
		    protected void onResume() {
		      super.onResume();
		      // Runs on every resume, so a missing account is asked for again after returning from
		      // the Play services error dialog.
		      if (checkGooglePlayServicesAvailable()) {
		        haveGooglePlayServices();
		      }
		    }

		    

		      /**
		       * Returns false only for errors the user can resolve, after showing Google's error
		       * dialog; success and errors that cannot be resolved both return true.
		       */
		      private boolean checkGooglePlayServicesAvailable() {
		        final int connectionStatusCode =
		            GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
		          showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
		          return false;
		        }
		        return true;
		      }

		    

		  
		      
		    /**
		     * Opens the account picker only when no account name is stored.
		     */
		    private void haveGooglePlayServices() {
		       if(mSharedPrefs.getString("accountName", "").equals(""))
	            {
	               // check if there is already an account selected
	         
	                  // ask user to choose account
	                  chooseAccount();
	               
	            }
		    }

		    public void showGooglePlayServicesAvailabilityErrorDialog(
		            final int connectionStatusCode) {
		    	

		        // The dialog is shown through runOnUiThread, so this method works from whichever
		        // thread calls it.
		        runOnUiThread(new Runnable() { 	
		            @Override
		            public void run() {
		                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
		                        connectionStatusCode,
		                        TeamShareRegistrationForm.this,
		                        REQUEST_GOOGLE_PLAY_SERVICES);
		                dialog.show();
		            }
		        });
		    }

		    private void chooseAccount() {
		        // Offers only "com.google" accounts and always shows the chooser, even when there
		        // is just one account; the result returns through onActivityResult.
		        Intent accountPicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
		        		true, null, null , null , null);
		        startActivityForResult(accountPicker, REQUEST_ACCOUNT_PICKER);
		    }
		    
		    @Override
		    public void onLocationResultAvailable(Location location) {
		    	// A null location is ignored, so the last known coordinates stay in use.
		    	if(location != null)
		    	{
		    		latitude = location.getLatitude();
		    		longitude = location.getLongitude();
		    	}
		    }
		    
		    @Override
		    public void onStop() {
		    	super.onStop();
		    	// Ends location updates when the screen is no longer visible.
		    	if(mLocationService != null)mLocationService.stop();
		    }
		    
		    public void changeAccount(View view) {

		        chooseAccount();
		    }

		    

			@Override
			public void onGetPurchaseResults(int code) 
			{

				
				// Codes 1 and 2 both store the purchase flag that allows extra member rows; codes
				// -1, 0 and 3 and any other value only show a message.
				if (code == 1) {
					SharedPreferences.Editor editor = mSharedPrefs.edit();
					editor.putString("IsRemoveAddItemPurchased",
							"YES");
					editor.commit();
					Toast.makeText(
							this,
							getResources().getString(
									R.string.toast_new_purchased),
							Toast.LENGTH_SHORT).show();
				} else if (code == 2) {
					SharedPreferences.Editor editor = mSharedPrefs.edit();
					editor.putString("IsRemoveAddItemPurchased",
							"YES");
					editor.commit();

					Toast.makeText(
							this,
							getResources().getString(
									R.string.toast_already_purchased),
							Toast.LENGTH_SHORT).show();
				} else if (code == -1) {
					Toast.makeText(
							this,
							getResources()
									.getString(R.string.toast_problem_in_billing),
							Toast.LENGTH_LONG).show();
				} else if (code == 0) {
					Toast.makeText(this, getResources().getString(R.string.toast_internet_connection_problem), Toast.LENGTH_SHORT).show();
				} else if (code == 3) {
					Toast.makeText(this, getResources().getString(R.string.toast_cancelled), Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(this, getResources().getString(R.string.toast_retry), Toast.LENGTH_SHORT)
							.show();

			}
			
			
			@Override
			public void onClickPurchase() {

				// Opens the store listing through a market: URI; any failure to start it, such as
				// no app to handle the URI, is reported in a toast.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=zalnono.appointmentmanagerpro")));

				} catch (Exception e) {
					Toast.makeText(this, "Google Play not found", Toast.LENGTH_SHORT).show();

				}
			
				
			}
			
			/**
			 * Gets a push registration id for the device and then continues the save it
			 * interrupted: the admin save with "Y" or "N" according to isFromEnabledTeamShare, or
			 * the member authentication when isFromAdminTab is false.
			 */
			public class RegisteredDeviceOnServer extends
			AsyncTask<Void, Void, Void> {

		private ProgressDialog progress;
		boolean mIsInternet = false;
		/**
		 * The stored id is read when the task is created; if one already exists, gcm stays null
		 * and that id is reused without registering again.
		 */
		String mGCMRegId = mSharedPrefs.getString("RegisteredId", "");
		private String mSenderId = "YOUR_GCM_SENDER_ID";
		GoogleCloudMessaging gcm;
		boolean isFromAdminTab=true,isFromEnabledTeamShare=true;

		boolean playService;

		public RegisteredDeviceOnServer(Context cntx,boolean isFromAdminTab,boolean isFromEnabledTeamShare)
		{
			this.isFromAdminTab = isFromAdminTab;
			this.isFromEnabledTeamShare = isFromEnabledTeamShare;

			// Play services are checked and the messaging instance is obtained on the UI thread,
			// before the task starts.
			if (mGCMRegId.equals(""))
	         
	         {
				playService = checkGooglePlayServicesAvailable();
	         
	         if (playService) {
	            gcm = GoogleCloudMessaging
	            .getInstance(TeamShareRegistrationForm.this);
	         }
	         }
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = ProgressDialog.show(mTeamShareInstance, "Please Wait..",
					"registering on server!");

		}

		@Override
		protected Void doInBackground(Void... params) {
			mIsInternet = Utility.isOnline();
			if (mIsInternet) {

				if (gcm != null) {
					try {
						// On IOException the id stays empty, and onPostExecute reports "Can not
						// save".
						mGCMRegId = gcm.register(mSenderId);

					} catch (IOException e) {
						
					}
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();
			String ShowAmount;
			if (mIsInternet) {
				// The new id is committed before the save starts, so later clicks find it and skip
				// this task.
				if (!mGCMRegId.equals("")) {
					SharedPreferences.Editor edit = mSharedPrefs.edit();
					edit.putString("RegisteredId", mGCMRegId);
					edit.commit();
					
					if(isFromAdminTab)
					{
						
							
							String CurrencyCode = mSharedPrefs
									.getString("currencyPref", "$");
				
							if (mShowAmountCheckbox.isChecked()) {
								ShowAmount = "1";
				
							}

							else
								ShowAmount = "0";
							
							String showEmail = "";
							
							if(mSharedPrefs.getBoolean("emailPref", false))
							{
							showEmail="1";
				    		}
				        else
				    		{
							showEmail="0";
				    		}

							String dateFormat=mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");	
							
							
							  String isOnlineCalendarActive;
							  if(mSharedPrefs.getBoolean("is_online_calendar_enabled", false))
								   isOnlineCalendarActive = "Y";
								  else
								   isOnlineCalendarActive = "N";
								  // The two calls differ only in the final argument, "Y" to enable
								  // sharing or "N" to disable it.
								  if(isFromEnabledTeamShare)
									{
											new saveAdminInBackground(mBusinessName.getText().toString(),
											mAdminName.getText().toString(),
											mAdminFormAdminGmailId.getText().toString(),
											mContactNumber.getText().toString(),
											mMobileNumber.getText().toString(), CurrencyCode,
											mAddress.getText().toString()
											,String.valueOf(latitude),String.valueOf(longitude),
											appointmentTypes, mNatureOfBusiness.getText().toString(),
											mGCMRegId, ShowAmount,dateFormat,showEmail,members,isOnlineCalendarActive,"Y")
											.execute();
									}
									else
									{
										new saveAdminInBackground(mBusinessName.getText().toString(),
												mAdminName.getText().toString(),
												mAdminFormAdminGmailId.getText().toString(),
												mContactNumber.getText().toString(),
												mMobileNumber.getText().toString(), CurrencyCode,
												mAddress.getText().toString()
												,String.valueOf(latitude),String.valueOf(longitude),
												appointmentTypes, mNatureOfBusiness.getText().toString(),
												mGCMRegId, ShowAmount,dateFormat,showEmail,members,isOnlineCalendarActive,"N")
												.execute();
									}
							
						}
					
					else
					{
						new authenticateAndSaveTeamMemberInBackground(
								TeamShareRegistrationForm.this,
								mMemberName.getText().toString(), 
								mMemberGmailId.getText().toString(),
								mMemberFormAdminGmailId.getText().toString(),mGCMRegId)
								.execute();
							
						
					}
				
				}
				    else 
				    { 
				   	Toast.makeText( TeamShareRegistrationForm.this,
				   	 "Can not save",Toast.LENGTH_LONG).show();
				    }
				
				}
			else
			{
				Toast.makeText(mTeamShareInstance, "please check your internet",
						Toast.LENGTH_LONG).show();
			}
				
			
		super.onPostExecute(result);

		}

	}
		    
	/**
	 * Non-cancelable help text shown from onCreate; "I Agree" stores false under
	 * "is_team_share_help_understood", which stops onCreate from showing it again.
	 */
	public static class TeamShareHelpDialog extends DialogFragment {

		private AlertDialog mAlertDialog;
		boolean isAdmin;

		public TeamShareHelpDialog() {

		}

		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					getActivity());
			dialogBuilder.setTitle("Team Share Help");

			// get the layout inflater
			LayoutInflater inflater = getActivity().getLayoutInflater();

			// Inflate and set the layout for the dialog
			View view = inflater.inflate(R.layout.disable_team_share_alert_layout,
					null);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setView(view);
			
			
			TextView tv = (TextView) view.findViewById(R.id.disable_text);
			
			String teamShareText="Team Share feature is to share your Appointments with your team members." +
					"Team Administrator (Admin) can now add team members who can then view the appointments and also update the appointment." +
					" All reminder and SMS messages are sent out " +
					" from the Admin phone. " +
					"Once the Admin has authorized the Team Members, the team members need to download and install the app and select Team Member\u201d on the Settings - > Team Share mode and they will then be able to sync their appointments.\n\n" +
					 " we are including 100 Appointment credits for your to try Team Share post that you will need to subscribe $30/year for 1 Team member or $60/year for 5 Team members.";
			
			tv.setText(teamShareText);

			dialogBuilder.setPositiveButton("I Agree", null);
			// Create the AlertDialog object and return it
			return dialogBuilder.create();
		}

		@Override
		public void onStart() {
			super.onStart();

			mAlertDialog = (AlertDialog) getDialog();
			// The dialog cannot be cancelled, and the OK button gets its own listener after the
			// dialog is shown, so only the explicit dismiss below closes it.
			mAlertDialog.setCancelable(false);

			if (mAlertDialog != null) {
				Button positive = mAlertDialog
						.getButton(DialogInterface.BUTTON_POSITIVE);

				positive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						SharedPreferences.Editor edit=PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();	
						edit.putBoolean("is_team_share_help_understood",false);	
						edit.commit();
						

					}
				});
			}
		}
		

	}
		    
		    
		    

}
