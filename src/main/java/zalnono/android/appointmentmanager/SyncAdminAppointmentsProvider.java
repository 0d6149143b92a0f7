/*
 * Pulls pending appointments for one business and account from the server, confirms the pull, and
 * writes each appointment into the local database on a background thread. onPreExecute can show a
 * progress dialog. doInBackground fetches the list and confirms it, and only processes the
 * appointments when the confirmation reply does not end in "0". onPostExecute reports the reply
 * and the connectivity flag to the listener. Each appointment goes through addAppointment and then
 * saveOrUpdateAppointment, which inserts or updates the row and rebuilds its attendees and
 * reminders. Unless the device is a team member, it then sends SMS or email notices and can push
 * the appointment to Google Calendar. The helpers read per-appointment fields (mAttendeeList,
 * mSMSAppointmentDate, mIsUpdate, mIsFixedTimeActivated, mAppointmentDatabaseAdapter), so they
 * must run after saveOrUpdateAppointment has set those fields for the current appointment.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WebCommunication;
import com.google.api.client.json.gson.GsonFactory;

/**
 * Takes no inputs and returns no result, because all results travel through the fields and the
 * listener callback.
 */
public class SyncAdminAppointmentsProvider extends AsyncTask<Void, Void, Void> {

	private boolean mIsNetwork=false;
	/**
	 * Stays "0" when the device is offline or the fetch returns nothing, so the listener receives
	 * "0" in both cases.
	 */
	private String mConfirmedResponse="0";
	private ProgressDialog mProgressDialog;
	String payload="";
	/**
	 * Static, so every instance shares the context most recently passed to any constructor.
	 */
	public static Context mContext;
	AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
	private String mBusinessId;
	private String mGmailId;
	private ArrayList<AppointmentModel> mAppointmentList;
	private ArrayList<AttendeeModel> mAttendeeList;
	boolean mIsTeamMember=false;
	boolean mIsUpdate=false;
	private boolean mIsFixedTimeActivated=false;
	/**
	 * Decides whether onPreExecute shows a dialog at all; when it is false, mProgressDialog stays
	 * null and onPostExecute skips the dismiss.
	 */
	private boolean mShowProgress;
	public SyncResultListener syncResultListener;
	int mRemindMeBeforePositionFlag=0;
	/**
	 * Appointment time parsed in the device zone. It is set per appointment in addAppointment and
	 * read by the save, reminder and date-formatting code that follows.
	 */
	private long mSMSAppointmentDate=0;
	private SharedPreferences mSharedPrefs;
	private ArrayList<String> mTagList;

	/**
	 * Called once from onPostExecute on the UI thread with the server's confirmation reply and
	 * whether a connection was seen.
	 */
	public interface SyncResultListener {
		public void onSyncResult( String confirmedResponse,boolean isNetwork );
	}

	public SyncAdminAppointmentsProvider(Context context,String businessId, String gmailId,SharedPreferences prefs, boolean showProgress) {
		mContext=context;
		mBusinessId=businessId;
		mGmailId=gmailId;
		mSharedPrefs=prefs;
		mShowProgress=showProgress;
		try {
			// The context acts as listener only if it implements the interface; otherwise the cast
			// fails, the field stays null and no result is reported.
			syncResultListener = (SyncResultListener) mContext;
		} catch (ClassCastException e) {
		}
	}




	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(mShowProgress){
			mProgressDialog = ProgressDialog.show(mContext, "Wait", "Syncing...");
			// Cancelling only closes the dialog, since no listener is attached to stop the task,
			// so the sync carries on in the background.
			mProgressDialog.setCancelable(true);
		}

	}
	@Override
	protected Void doInBackground(Void... params) {
		// When offline, nothing is fetched and mConfirmedResponse keeps its "0" default.
		if(Utility.isOnline()){
			mIsNetwork=true;
			mAppointmentList=new WebCommunication().syncAppointments(mBusinessId,mGmailId);

			if(mAppointmentList!=null && mAppointmentList.size()>0){
				// The confirmation is only requested when at least one appointment arrived, so an
				// empty or null list leaves the reply at "0".
				mConfirmedResponse=new WebCommunication().confirmSyncAppointments(mBusinessId,mGmailId);
				// Only the last character of the reply is tested: a reply ending in "1" saves the
				// appointments, and one ending in "0" discards the fetched list.
				if(!mConfirmedResponse.endsWith("0")){
					addAppointment(mAppointmentList);
				}
			}
		}else{
			mIsNetwork=false;
		}
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		if(mProgressDialog!=null)
		{
			mProgressDialog.dismiss();
		}
		if(syncResultListener!=null){
			// mIsNetwork lets the listener tell "offline" apart from "online but nothing new",
			// because both report "0".
			syncResultListener.onSyncResult(mConfirmedResponse,mIsNetwork);
		}
		super.onPostExecute(result);
	}
	private void addAppointment(ArrayList<AppointmentModel> appointmentList) {
		for (AppointmentModel appointmentModel : appointmentList) {

			String phoneNumber=appointmentModel.getContactNumber();
			String customerEmailId=appointmentModel.getEmail();
			String AppointmentTypeName=appointmentModel.getTypeName();
			String AppointmentDate=appointmentModel.getAppointmentDateString();
			String appointmentId=String.valueOf(appointmentModel.getId());
			String customerName=appointmentModel.getClientName();
			String addedBy=appointmentModel.getAddedBy();
			String action=appointmentModel.getStatusString();
			String amount=String.valueOf(appointmentModel.getAmount());
			String note=appointmentModel.getNote();

			// A "*" marker in addedBy is replaced with the customer's own name before saving.
			if(addedBy.equalsIgnoreCase("*")){
				addedBy=customerName;
			}
			// Status is matched case-insensitively: ADD gives 0, COMPLETE gives 1 and CANCEL gives
			// 2. Any other text stays 0 and is treated like a new appointment.
			int mAppointmentStatus=0;
			if(action.equalsIgnoreCase("ADD")){
				mAppointmentStatus=0;

			}else if(action.equalsIgnoreCase("COMPLETE")){
				mAppointmentStatus=1;

			}else if(action.equalsIgnoreCase("CANCEL")){
				mAppointmentStatus=2;
			}
			long amountInLong=0;
			// amount comes from String.valueOf of a number, so it parses back. Zero or negative
			// amounts leave amountInLong at 0.
			if(amount!=null && Long.parseLong(amount)>0){
				amountInLong=Long.parseLong(amount);
			}

			// Reading the text as GMT gives the stored instant. On a device at GMT+2, text showing
			// 10:00 gives a value 7,200,000 ms greater than the device-zone parse below.
			@SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.getDefault());
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			Calendar customerReminderCalendar = Calendar.getInstance();
			try {
				// The same date string is parsed twice: this GMT parse gives the stored
				// appointment time, while the parse below uses the device zone and gives
				// mSMSAppointmentDate, which drives SMS reminder times and the formatted date
				// text. If this parse fails, the appointment is skipped and not saved.
				customerReminderCalendar.setTime(format.parse(AppointmentDate));
			} catch (ParseException e) {
				e.printStackTrace();
				continue;
			}

			@SuppressLint("SimpleDateFormat") DateFormat formatSMS = new SimpleDateFormat("dd-MMM-yyyy hh:mm a",Locale.getDefault());
			Calendar customerSMSCalendar = Calendar.getInstance();
			try {
				// If only this parse fails, customerSMSCalendar keeps the current time from
				// Calendar.getInstance(), and that becomes mSMSAppointmentDate.
				customerSMSCalendar.setTime(formatSMS.parse(AppointmentDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long longDate = customerReminderCalendar.getTimeInMillis();
			// Assigned before saveOrUpdateAppointment because that method and its reminder helpers
			// read the field rather than taking it as a parameter.
			mSMSAppointmentDate = customerSMSCalendar.getTimeInMillis();

			saveOrUpdateAppointment(mContext,customerName, phoneNumber, AppointmentTypeName, longDate, 0,customerEmailId, appointmentId, addedBy, mAppointmentStatus, amountInLong,note);

		}
	}			


	@SuppressLint("SimpleDateFormat") 
	private void saveOrUpdateAppointment(Context context,String name,String phonenumber,String fetchedAppointmentType,
			long mAppointmentDate,long mAppointmentToTime,String customerEmailId,String appointmentId,String addedBy,int statusFlag,long amount,String note){

		// Requires a non-blank name and a positive date. If either check fails, nothing is opened,
		// saved or sent for this appointment.
		boolean allFieldsValidated=validateAllFields(name, mAppointmentDate);
		if(allFieldsValidated){
			String mCurrentLocationName="";
			// Reset for each appointment so that syncToOnlineCalendar updates or inserts according
			// to the current appointment only.
			mIsUpdate=false;
			boolean isExist=false;
			mIsFixedTimeActivated=mSharedPrefs.getBoolean("is_fixed_time", false);
			// A fresh adapter is opened for each appointment and closed at the end of this block.
			// Every helper called in between uses this field.
			mAppointmentDatabaseAdapter=new AppointmentDatabaseAdapter(context); 
			mAppointmentDatabaseAdapter.open();
			boolean isAddCounter=false;
			long customerId=0;
			String message=context.getResources().getString(R.string.toast_appointment_added_successfully);

			// Rebuilt as a single attendee taken from the appointment's name, phone and email. The
			// confirmation, reminder, thank-you and cancel helpers all iterate this list.
			mAttendeeList=new ArrayList<AttendeeModel>();
			AttendeeModel attendeeModel=new AttendeeModel(name,"",phonenumber,customerEmailId,"",false,"");
			mAttendeeList.add(attendeeModel);

			int mAppointmentTypeId=0;
			mAppointmentTypeId=mAppointmentDatabaseAdapter.getAppointmentIdFromAppointmenttypeName(fetchedAppointmentType);
			saveActiveCustomer(name,phonenumber);

			int mainNewAppointmentId=0;

			// The user's preferred date pattern, defaulting to "dd-MMM-yyyy", with a 12-hour time
			// added. It formats the device-zone time for the stored text and for emails.
			String dateFormate_time=mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")+" hh:mm a";

			@SuppressLint("SimpleDateFormat") 
			DateFormat dtFormate = new SimpleDateFormat(dateFormate_time,Locale.getDefault());

			if(mAppointmentDate>0){

				// Existence is checked by the server's appointment id. An update then looks up the
				// local row id, while an insert uses the new row id returned by saveAppointment.
				isExist=mAppointmentDatabaseAdapter.isAppointmentExistFor(appointmentId);
				if(isExist){
					mIsUpdate=true;
					mAppointmentDatabaseAdapter.updateAppointment((int)customerId, mAppointmentDate, mAppointmentTypeId, note, mAppointmentToTime, mCurrentLocationName,appointmentId,addedBy,statusFlag,amount);
					mainNewAppointmentId=mAppointmentDatabaseAdapter.getAppointmentIdFromServerId(appointmentId);
				}else{
					mainNewAppointmentId=(int) mAppointmentDatabaseAdapter.saveAppointment((int)customerId, mAppointmentDate, mAppointmentTypeId, note, mAppointmentToTime, mCurrentLocationName,appointmentId,addedBy,dtFormate.format(mSMSAppointmentDate));
				}

				// Reminders for the local id are cleared before the attendees are deleted and
				// re-added, so a re-synced appointment does not keep stale alarms or duplicate
				// attendees. A zero id skips the attendee rebuild.
				deleteAllCustomerReminder(mainNewAppointmentId);
				if(mainNewAppointmentId!=0){
					mAppointmentDatabaseAdapter.deleteAttendees(mainNewAppointmentId);
					saveCustomersAndAttendees(mainNewAppointmentId);
				}
				isAddCounter=true;
			}else{
				message=context.getResources().getString(R.string.toast_appointment_date_validation_at_save);
			}
			// The ad counter only advances while the purchase preference holds its default "NO".
			if(isAddCounter && mSharedPrefs.getString("IsRemoveAddItemPurchased","NO").equals("NO") ){
				int adCount=mSharedPrefs.getInt(ConstantsBunch.KEY_SHOW_AD_COUNT, 0);
				adCount++;
				SharedPreferences.Editor edit=mSharedPrefs.edit();
				edit.putInt(ConstantsBunch.KEY_SHOW_AD_COUNT, adCount);
				edit.commit();
			}
			// Once true, the flag stays set for the rest of this task's appointments. Team members
			// skip every notice, reminder and calendar push below.
			if(mSharedPrefs.getBoolean("is_team_member", false)){
				mIsTeamMember=true;
			}
			if(!mIsTeamMember){
				// The confirmation SMS is on by default and the email is off by default. Both
				// apply only to status 0.
				if(mSharedPrefs.getBoolean("confirmationPref", true) && statusFlag==0){
					sendConfirmation(fetchedAppointmentType, mAppointmentDate, mAppointmentToTime, false, false);
				}
				if(mSharedPrefs.getBoolean("confirmationEmailPref", false) && statusFlag==0){
					sendConfirmationOptimumEmail(fetchedAppointmentType,dtFormate.format(mSMSAppointmentDate),amount);
				}
				// Both branches schedule the same reminders; the update branch clears the existing
				// reminders once more first.
				if(isExist){
					deleteAllCustomerReminder(mainNewAppointmentId);

					if(mSharedPrefs.getBoolean("smsBeforeSettingsPref", true) && statusFlag==0){
						if(!mIsFixedTimeActivated){
							// The three slots default to positions 0, 0 and 4. Position 0 is
							// ignored unless fixed time is on, so by default only the third slot,
							// 2 hours before, is scheduled.
							decideAndAssignSMSReminderToCustomer(mAppointmentDate,mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION, 0),mainNewAppointmentId,name,phonenumber,fetchedAppointmentType,mCurrentLocationName);
							decideAndAssignSMSReminderToCustomer(mAppointmentDate,mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION, 0),mainNewAppointmentId,name,phonenumber,fetchedAppointmentType,mCurrentLocationName);
							decideAndAssignSMSReminderToCustomer(mAppointmentDate,mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION, 4),mainNewAppointmentId,name,phonenumber,fetchedAppointmentType,mCurrentLocationName);
						}else{
							// In fixed-time mode a single reminder is scheduled. Its position
							// comes from fixed_before_time, and validateReminderTime moves it to
							// the saved clock time.
							decideAndAssignSMSReminderToCustomer(mAppointmentDate,mSharedPrefs.getInt("fixed_before_time", 0),mainNewAppointmentId,name,phonenumber,fetchedAppointmentType,mCurrentLocationName);
						}
					}
				}else{
					if(mSharedPrefs.getBoolean("smsBeforeSettingsPref", true) && statusFlag==0){
						if(!mIsFixedTimeActivated){
							decideAndAssignSMSReminderToCustomer(mAppointmentDate,mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION, 0),mainNewAppointmentId,name,phonenumber,fetchedAppointmentType,mCurrentLocationName);
							decideAndAssignSMSReminderToCustomer(mAppointmentDate,mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION, 0),mainNewAppointmentId,name,phonenumber,fetchedAppointmentType,mCurrentLocationName);
							decideAndAssignSMSReminderToCustomer(mAppointmentDate,mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION, 4),mainNewAppointmentId,name,phonenumber,fetchedAppointmentType,mCurrentLocationName);
						}else{
							decideAndAssignSMSReminderToCustomer(mAppointmentDate,mSharedPrefs.getInt("fixed_before_time", 0),mainNewAppointmentId,name,phonenumber,fetchedAppointmentType,mCurrentLocationName);
						}
					}
				}

				// The thank-you email is nested inside the SMS setting, so it is sent only when
				// thank-you SMS is enabled as well.
				if(mSharedPrefs.getBoolean("thankYouPref", false) && statusFlag==1){
					sendThankYouMessage(fetchedAppointmentType,mAppointmentDate, mAppointmentToTime, false, false,mCurrentLocationName,amount);
					if(mSharedPrefs.getBoolean("thankYouEmailPref", false)){
						sendThankYouEmail(fetchedAppointmentType,mAppointmentDate, mAppointmentToTime, false, false,mCurrentLocationName,amount);
					}
				}
				if(mSharedPrefs.getBoolean("cancelledsmsPref", false) && statusFlag==2){
					sendCancelledMessage(context, fetchedAppointmentType, mAppointmentDate, mAppointmentToTime, false, false,mCurrentLocationName,amount);
				}
				if(mSharedPrefs.getBoolean("isAutoSyncEnabled",false)){
					// Runs only when auto sync is enabled. It relies on mIsUpdate and on the
					// adapter still being open.
					syncToOnlineCalendar(context,mainNewAppointmentId,statusFlag);
				}
			}
			mAppointmentDatabaseAdapter.close();
		}
	}
	/**
	 * Syncing with online calendar
	 * @param context
	 * @param mAppointmentId
	 * @param status 
	 */
	private void syncToOnlineCalendar(Context context, int mAppointmentId, int status) {
		// Builds a Google Calendar client with an OAuth2 credential limited to the calendar scope.
		// The account name comes from the onlinecal_accountName preference.
		HttpTransport transport = AndroidHttp.newCompatibleTransport();
		JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
		GoogleAccountCredential credential = 
				GoogleAccountCredential.usingOAuth2(context,Collections.singleton("https://www.googleapis.com/auth/calendar"));
		// Replaces the preferences given to the constructor with the default preferences for every
		// later read in this task.
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		try{
			credential.setSelectedAccountName(mSharedPrefs.getString("onlinecal_accountName", ""));
		}catch(Exception e){e.printStackTrace();}
		com.google.api.services.calendar.Calendar service = new com.google.api.services.calendar.Calendar.Builder(
				transport, jsonFactory, credential).setApplicationName("applicationName").build();
		
		// A single Event object is reused; each cursor row overwrites its start, end, summary and
		// description before it is sent.
		Event event = new Event();
		if(mIsUpdate){
			try{
				mAppointmentDatabaseAdapter.open();
				// The update path finds the event id stored for this appointment and then reads
				// the rows linked to that event id.
				String addedEventId=mAppointmentDatabaseAdapter.fetchSavedGoogleCalEventIdFromAppointment(mAppointmentId);
				Cursor mC2 = mAppointmentDatabaseAdapter.fetchAppointmentsForUpdateOnlineGoogleCalendar(addedEventId);
				if(mC2!=null){
					if (mC2.moveToFirst()) {

						do {
							long date = mC2.getLong(mC2.getColumnIndex("appointmentDate"));
							long toTime = mC2.getLong(mC2.getColumnIndex("toAppointmentTime"));
							String CustomerName="";
							// Attendees are joined as "name (code+number)" separated by newlines,
							// with no separator after the last; two attendees give "A (+15)\nB
							// (+16)".
							ArrayList<AttendeeModel> attendeesList=mAppointmentDatabaseAdapter.getAttendeesListByAppointment(mAppointmentId);
							String comma="\n";
							for (int i = 0; i < attendeesList.size(); i++) {
								AttendeeModel attendeeModel=attendeesList.get(i);
								if(i==attendeesList.size()-1){
									comma="";
								}
								String details=attendeeModel.getAttendeeName()+" ("+attendeeModel.getCode()+attendeeModel.getAttendeeNumber()+")";
								CustomerName=CustomerName+details+comma;
							}
							String appointmentTypeName = mC2.getString(mC2.getColumnIndex("appointmentTypeName"));
							String appointmentNote = mC2.getString(mC2.getColumnIndex("note"));
							String description="";
							// A null type gives just the names, a non-empty type gives "Type
							// for\nnames", and an empty type leaves the summary empty. A non-null
							// note is then added after ".\n".
							if(appointmentTypeName==null){
								description=CustomerName;
							}else if(appointmentTypeName.length()>0){
								description=appointmentTypeName+" for\n"+CustomerName;
							}
							if(appointmentNote!=null ){
								description=description+"."+"\n"+appointmentNote;
							}

							Date startDate= new Date(Utility.convertFromGmt(date));
							// A zero or negative end time falls back to the start, which gives a
							// zero-length event.
							if(toTime==0 || toTime<0){
								toTime=date;
							}
							Date endDate= new Date(Utility.convertFromGmt(toTime));

							DateTime start = new DateTime(startDate,TimeZone.getDefault());
							event.setStart(new EventDateTime().setDateTime(start));
							DateTime end = new DateTime(endDate,TimeZone.getDefault());
							event.setEnd(new EventDateTime().setDateTime(end));

							event.setSummary(description);

							event.setDescription(appointmentNote);
							Event updatedEvent=null;
							try {
								// Status 2 deletes the calendar event. Any other status updates it
								// and stores the returned id with isSync set to 1.
								if(status==2){
									service.events().delete("primary", String.valueOf(addedEventId)).execute();
								}else{
									updatedEvent = service.events().update("primary",String.valueOf(addedEventId),event).execute();

									String eventID=updatedEvent.getId();
									if(eventID!=null){
										Log.e("UpdatedEventId", eventID);
										String isSyncToGoogleCal = "update Appointments SET isSyncToGoogleCal = ? "+" where _id ="+mAppointmentId;
										String updateIsSync="update Appointments SET isSync = 1 where _id ="+mAppointmentId;
										// Writes straight to the "AppointmentDB" database rather
										// than going through the adapter, and binds the event id
										// as an argument.
										SQLiteDatabase db = context.openOrCreateDatabase("AppointmentDB", SQLiteDatabase.CREATE_IF_NECESSARY,null);
										db.execSQL(updateIsSync);
										db.execSQL(isSyncToGoogleCal, new Object[]{eventID});
									}

								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						} while (mC2.moveToNext());

					}

					mC2.close();
				}
				mAppointmentDatabaseAdapter.close();
			}catch(Exception e){

			}
		}else{
			try{
				AppointmentDatabaseAdapter dbAdapter = new AppointmentDatabaseAdapter(context);
				dbAdapter.open();
				// The insert path ignores mAppointmentId and status. Every row returned by
				// fetchAppointmentsForOnlineGoogleCalendar is pushed as a new event through a
				// separate adapter.
				Cursor mC = dbAdapter.fetchAppointmentsForOnlineGoogleCalendar();
				if(mC!=null){
					if (mC.moveToFirst()) {
						do {
							int activityId = mC.getInt(mC.getColumnIndex("_id"));
							long date = mC.getLong(mC.getColumnIndex("appointmentDate"));
							long toTime = mC.getLong(mC.getColumnIndex("toAppointmentTime"));
							String CustomerName="";
							ArrayList<AttendeeModel> attendeesList=dbAdapter.getAttendeesListByAppointment(activityId);
							String comma="\n";
							for (int i = 0; i < attendeesList.size(); i++) {
								AttendeeModel attendeeModel=attendeesList.get(i);
								if(i==attendeesList.size()-1){
									comma="";
								}
								String details=attendeeModel.getAttendeeName()+" ("+attendeeModel.getCode()+attendeeModel.getAttendeeNumber()+")";
								CustomerName=CustomerName+details+comma;
							}
							String appointmentTypeName = mC.getString(mC.getColumnIndex("appointmentTypeName"));
							String appointmentNote = mC.getString(mC.getColumnIndex("note"));
							String description="";
							if(appointmentTypeName==null){
								description=CustomerName;
							}else if(appointmentTypeName.length()>0){
								description=appointmentTypeName+" for\n"+CustomerName;
							}
							if(appointmentNote!=null ){
								description=description+"."+"\n"+appointmentNote;
							}

							Date startDate= new Date(Utility.convertFromGmt(date));
							if(toTime==0 || toTime<0){
								toTime=date;
							}
							Date endDate= new Date(Utility.convertFromGmt(toTime));

							DateTime start = new DateTime(startDate,TimeZone.getDefault());
							event.setStart(new EventDateTime().setDateTime(start));
							DateTime end = new DateTime(endDate,TimeZone.getDefault());
							event.setEnd(new EventDateTime().setDateTime(end));

							event.setSummary(description);

							event.setDescription(appointmentNote);
							Event createdEvent=null;
							try {
								// The insert is made on the "primary" calendar. A successful
								// insert stores the new event id on the row and marks it synced.
								createdEvent = service.events().insert("primary", event).execute();
							} catch (IOException e) {
								e.printStackTrace();
							}
							String eventID=createdEvent.getId();
							if(eventID!=null){
								Log.e("EventId", eventID);
								try{
									String isSyncToGoogleCal = "update Appointments SET isSyncToGoogleCal = ? "+" where _id ="+activityId;
									String updateIsSync="update Appointments SET isSync = 1 where _id ="+activityId;
									SQLiteDatabase db = context.openOrCreateDatabase("AppointmentDB", SQLiteDatabase.CREATE_IF_NECESSARY,null);
									db.execSQL(isSyncToGoogleCal, new Object[]{eventID});
									db.execSQL(updateIsSync);
								}catch(Exception e){
									Toast.makeText(context, e+"", Toast.LENGTH_LONG).show();
									Log.d("Error in Upddate query", e.toString());
								}

							}
						} while (mC.moveToNext());

					}
					mC.close();
				}
				dbAdapter.close();
			}catch(Exception e){
				Log.e("Error=====>>>", e.toString());
			}

		}
	}
	private void sendThankYouEmail(String fetchedAppointmentType, long MylongDate, long endTime,boolean isAddFromLoc,boolean isNext,String note,long amount) {
		// The request code advances for every attendee, deleted ones included, so each code
		// matches the attendee's index in the list.
		int multipleAttendeeRequestCode=0;
		String typeNm="";
		// The placeholder text "Appointment Type" is sent as an empty type name.
		if(!fetchedAppointmentType.equalsIgnoreCase("Appointment Type")){
			typeNm=fetchedAppointmentType;
		}
		String location="";
		for (AttendeeModel attendeeModel : mAttendeeList) {
			if(!attendeeModel.getIsDeleted()){
				SendThankYouEmailAsyncTaskForPushMessage sendThankYouEmailAsyncTaskForPushMessage=	new SendThankYouEmailAsyncTaskForPushMessage(mContext, "Appointment Completed",attendeeModel.getAttendeeEmail(),true,
						attendeeModel.getAttendeeName(),attendeeModel.getCode()+attendeeModel.getAttendeeNumber(), MylongDate, endTime,typeNm,isNext,multipleAttendeeRequestCode,location,note,amount);
				// The thread-pool executor lets each attendee's email run in parallel rather than
				// queue behind other AsyncTasks.
				sendThankYouEmailAsyncTaskForPushMessage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}
			multipleAttendeeRequestCode++;
		}
	}

	private void sendThankYouMessage(String fetchedAppointmentType, long MylongDate, long endTime,boolean isAddFromLoc,boolean isNext,String note,long amount) {
		// Sends one thank-you SMS per non-deleted attendee, using the country code and number
		// joined together as the destination.
		int multipleAttendeeRequestCode=0;
		String typeNm="";
		if(!fetchedAppointmentType.equalsIgnoreCase("Appointment Type")){
			typeNm=fetchedAppointmentType;
		}
		String location="";
		for (AttendeeModel attendeeModel : mAttendeeList) {
			if(!attendeeModel.getIsDeleted()){
				Utility.sendThankYouSMSForPushMessage(mContext,attendeeModel.getAttendeeName(),attendeeModel.getCode()+attendeeModel.getAttendeeNumber(), MylongDate, endTime,typeNm,isNext,multipleAttendeeRequestCode,location,note,amount);
			}
			multipleAttendeeRequestCode++;
		}
	}



	private void sendCancelledMessage(Context context,String typeSpinner, long MylongDate, long endTime,boolean isAddFromLoc,boolean isNext,String note,long amount) {
		// Same attendee loop as the thank-you SMS, but sends a cancellation SMS through the given
		// context.
		int multipleAttendeeRequestCode=0;
		String typeNm="";
		if(!typeSpinner.equalsIgnoreCase("Appointment Type")){
			typeNm=typeSpinner;
		}
		String location="";
		for (AttendeeModel attendeeModel : mAttendeeList) {
			if(!attendeeModel.getIsDeleted()){
				Utility.sendCancelledSMSForPush(context,attendeeModel.getAttendeeName(),attendeeModel.getCode()+attendeeModel.getAttendeeNumber(), MylongDate, endTime,typeNm,isNext,multipleAttendeeRequestCode,location,note,amount);
			}
			multipleAttendeeRequestCode++;
		}
	}


	private void saveActiveCustomer(String name, String Number) {
		// A model is built only for a non-blank name. A blank number sets both the country code
		// and the number to empty strings.
		if(name.trim().length()!=0 ){
			AppointmentModel appointmentModel=new AppointmentModel();
			appointmentModel.setCustomerName(name);
			if(Number.trim().length()!=0){
				appointmentModel.setContactNumber(Number);
			}else{
				appointmentModel.setCountryCode("");
				appointmentModel.setContactNumber("");
			}
		}
	}
	/**
	 * this function is used to update or add customers and insert them to attendees function
	 * @param appointmentId
	 */
	private void saveCustomersAndAttendees(int appointmentId){
		// Each non-deleted attendee is added or updated as a customer. A nonzero customer id is
		// then linked to the appointment as an attendee.
		if(mAttendeeList!=null){
			for (AttendeeModel attendeeModel : mAttendeeList) {
				if(!attendeeModel.getIsDeleted()){
					int customerId=(int) mAppointmentDatabaseAdapter.updateOrAddCustomer(attendeeModel.getAttendeeName(), attendeeModel.getCode(),attendeeModel.getAttendeeNumber(),attendeeModel.getAttendeeEmail(),attendeeModel.getAttendeeAddress(), "");
					if(customerId!=0){
						mAppointmentDatabaseAdapter.addAttendee(customerId, appointmentId);
					}
				}
			}
		}
	}



	/**
	 * Setting reminders for each customer appointment SMS
	 * @param appointmentDate for calculating the time
	 * @param savedPosition  fetched from saved preferences 
	 * @param appointmentId  for storing and getting customers
	 * @param customerName for sending SMS to Customer than team
	 * @param customerNumber for sending SMS to Customer than team
	 * @param appointmentType  for sending details to Customer than team
	 * @param location for sending location details to Customer than team
	 */
	private void decideAndAssignSMSReminderToCustomer(long appointmentDate,	int savedPosition, int appointmentId, String customerName,String customerNumber, String appointmentType, String location) {
		long reminderDate;
		// Position 0 counts only in fixed-time mode. The device-zone field mSMSAppointmentDate is
		// used rather than the appointmentDate argument, and a zero result (past or unknown
		// position) schedules nothing.
		if(savedPosition>0 || mIsFixedTimeActivated){
			reminderDate=validateReminderTime(savedPosition,mSMSAppointmentDate);
			if(reminderDate>0){
				assignRemindersToCustomer(appointmentId,mSMSAppointmentDate,0,reminderDate,savedPosition,customerName,customerNumber,appointmentType,location);
			}
		}
	}
	/**
	 * Assigning customer reminder to the appointment for SMS sending
	 * @param appointmentId for storing and getting customers
	 * @param appointmentDate customer appointment time
	 * @param endTime customer appointment time
	 * @param reminderDate for assigning the reminder at this time
	 * @param reminderFlag flag for the before time 
	 * @param customerName for sending SMS to Customer than team
	 * @param mobileNumber for sending SMS to Customer than team
	 * @param type for sending details to Customer than team
	 * @param location for sending location details to Customer than team
	 */
	private void assignRemindersToCustomer(int appointmentId, long appointmentDate, long endTime, long reminderDate,
			int reminderFlag,String customerName,String mobileNumber,String type,String location) {
		// Reloads the default preferences, which also overwrites the shared field.
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The low 32 bits of the current time in milliseconds become the key that links the saved
		// reminder row, the alarm and the history rows.
		int reminderCode=(int) System.currentTimeMillis();
		mAppointmentDatabaseAdapter.saveCustomerReminder(appointmentId, reminderDate,reminderFlag,reminderCode);
		Utility.setAutoSMSReminder(mContext,reminderFlag,appointmentDate,endTime,reminderDate,appointmentId,reminderCode);
		if(mAttendeeList.size()>0){
			for (int i = 0; i < mAttendeeList.size(); i++) {
				ArrayList<String> tagList = new ArrayList<>();
				tagList.add("Insert Tag");
				tagList.add("#customerName#");
				tagList.add("#Appt-DateTime#");
				tagList.add("#Appt-Type#");
				tagList.add("#Appt-Location#");
				// Default template used when no custom SMS text is saved. Index 0 of the list is
				// never substituted.
				String defTemplate="Dear "+tagList.get(1)+", this is a reminder! "+tagList.get(3)+" has been confirmed for "+tagList.get(2)+". Thanks!";
				String finalTemplateBody=mSharedPrefs.getString(ConstantsBunch.KEY_AUTO_SMS, defTemplate);
				String finalBody=finalTemplateBody;

				@SuppressLint("SimpleDateFormat") 
				SimpleDateFormat formatter = new SimpleDateFormat(mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")+" hh:mm a",Locale.getDefault());
				String exactTime=formatter.format(appointmentDate);
				// Callers here always pass 0, but a positive end time would add " to hh:mm a" and
				// also switch the formatter to time only.
				if(endTime>0){
					formatter = new SimpleDateFormat("hh:mm a",Locale.getDefault());
					exactTime=exactTime+" to "+formatter.format(endTime);
				}
				// Uses whichever formatter was assigned last, so with an end time the scheduled
				// text holds only the time.
				String ScheduledAT=formatter.format(reminderDate);
				// Each tag found in the template is replaced by its value. A customer name, time,
				// type and location therefore fill in for every tag occurrence.
				if(finalBody.contains(tagList.get(1))){
					finalBody=finalBody.replace(tagList.get(1), mAttendeeList.get(i).getAttendeeName());
				}else{
					finalBody=finalBody.replace(tagList.get(1), "");
				}
				if(finalBody.contains(tagList.get(2))){
					finalBody=finalBody.replace(tagList.get(2), exactTime);
				}else{
					finalBody=finalBody.replace(tagList.get(2), "");
				}
				if(finalBody.contains(tagList.get(3))){
					finalBody=finalBody.replace(tagList.get(3), type);
				}else{
					finalBody=finalBody.replace(tagList.get(3), "");
				}
				if(finalBody.contains(tagList.get(4))){
					finalBody=finalBody.replace(tagList.get(4), location);
				}else{
					finalBody=finalBody.replace(tagList.get(4), "");
				}
				// Promotional text from resources is appended while the ad-removal purchase is
				// still "NO".
				if(mSharedPrefs.getString("IsRemoveAddItemPurchased","NO").equals("NO")){
					finalBody=finalBody +mContext.getResources().getString(R.string.zalnono_add_string);
				}
				// One "Scheduled" history row is written per attendee, keyed by the shared
				// reminder code.
				mAppointmentDatabaseAdapter. saveStatusToSentHistory(mAttendeeList.get(i).getAttendeeName(),mAttendeeList.get(i).getAttendeeNumber(),"Scheduled", ScheduledAT,finalBody,exactTime,type,location,reminderCode);
			}
		}
	}

	/**
	 * Validate reminder time from saved settings
	 * Saved time must be greater than current time otherwise reminder can't be set
	 * @param position position that saved for before time
	 * @param date appointment date with time
	 * @return reminder date time
	 */
	private long validateReminderTime(int position, long date) {
		// Returns 0 when the reminder would not fall strictly after the current minute, or when
		// the position is outside 0 to 9.
		long reminderDate=0;
		Calendar mCurrentTimeCalendar=Calendar.getInstance();
		// Seconds and milliseconds are cleared so that now is compared at whole-minute precision.
		mCurrentTimeCalendar.set(Calendar.SECOND, 0);
		mCurrentTimeCalendar.set(Calendar.MILLISECOND, 0);
		long mCurrentDateTime=mCurrentTimeCalendar.getTimeInMillis();
		Calendar calendar=Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(date);
		// Fixed-time mode keeps the appointment's date but replaces its hour and minute with the
		// saved fixed time before the offset is applied.
		if(mIsFixedTimeActivated){
			Calendar savedFixedCalendar=Calendar.getInstance();
			savedFixedCalendar.setTimeInMillis(mSharedPrefs.getLong("fixed_time", 0));
			calendar.set(Calendar.HOUR_OF_DAY, savedFixedCalendar.get(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, savedFixedCalendar.get(Calendar.MINUTE));
		}
		// Worked example: for an appointment at 15:00 with now at 13:30, position 4 gives 13:00,
		// which is not after now, so it returns 0. Position 3 gives 14:00, which is returned.
		switch (position) {
		case 0://at exact time
			if(calendar.getTimeInMillis()>mCurrentDateTime){
				reminderDate=calendar.getTimeInMillis();
			}
			break;
		case 1://15 min before
			calendar.add(Calendar.MINUTE, -15);
			if(calendar.getTimeInMillis()>mCurrentDateTime){
				reminderDate=calendar.getTimeInMillis();
			}
			break;
		case 2://30 min before
			calendar.add(Calendar.MINUTE, -30);
			if(calendar.getTimeInMillis()>mCurrentDateTime){
				reminderDate=calendar.getTimeInMillis();
			}
			break;
		case 3://1 hr before
			calendar.add(Calendar.HOUR, -1);
			if(calendar.getTimeInMillis()>mCurrentDateTime){
				reminderDate=calendar.getTimeInMillis();
			}
			break;
		case 4://2 hr before
			calendar.add(Calendar.HOUR, -2);
			if(calendar.getTimeInMillis()>mCurrentDateTime){
				reminderDate=calendar.getTimeInMillis();
			}
			break;
		case 5://4 hr before
			calendar.add(Calendar.HOUR, -4);
			if(calendar.getTimeInMillis()>mCurrentDateTime){
				reminderDate=calendar.getTimeInMillis();
			}
			break;
		case 6://1 day before
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			if(calendar.getTimeInMillis()>mCurrentDateTime){
				reminderDate=calendar.getTimeInMillis();
			}
			break;
		case 7://2 day before
			calendar.add(Calendar.DAY_OF_MONTH, -2);
			if(calendar.getTimeInMillis()>mCurrentDateTime){
				reminderDate=calendar.getTimeInMillis();
			}
			break;
		case 8://4 days before 
			calendar.add(Calendar.DAY_OF_MONTH, -4);
			if(calendar.getTimeInMillis()>mCurrentDateTime){
				reminderDate=calendar.getTimeInMillis();
			}
			break;
		case 9://1 week before
			calendar.add(Calendar.DAY_OF_MONTH, -7);
			if(calendar.getTimeInMillis()>mCurrentDateTime){
				reminderDate=calendar.getTimeInMillis();
			}
			break; 
		}
		return  reminderDate;
	}
	/**
	 * validate all fields of appointment activity
	 * @param name for mandatory field validation
	 * @param mAppointmentDate for appointment date validation
	 * @return true if all ok
	 */
	public boolean validateAllFields(String name,long mAppointmentDate) {
		// Both checks must pass: a name with something besides whitespace, and a strictly positive
		// date.
		return name.trim().length()!=0 && mAppointmentDate >0;
	}
	/**
	 * Sending confirmation for a appointment scheduled 
	 * @param AppointmentTypeSelected
	 * @param mylongDate
	 * @param endTime
	 * @param isNxt
	 * @param isNext
	 */
	private void sendConfirmation(String AppointmentTypeSelected,
			long mylongDate,long endTime,boolean isNxt, boolean isNext) {
		// Sends one confirmation SMS per non-deleted attendee, with the request code tracking list
		// position.
		int multipleAttendeeRequestCode=0;
		String typeNm="";
		String location="";
		if(!AppointmentTypeSelected.equalsIgnoreCase("Appointment Type")){
			typeNm=AppointmentTypeSelected;
		}
		for (AttendeeModel attendeeModel : mAttendeeList) {
			if(!attendeeModel.getIsDeleted()){
				Utility.sendAppointmentConfirmationSMSForPushMessage(mContext, attendeeModel.getAttendeeName(),attendeeModel.getCode()+attendeeModel.getAttendeeNumber(), mylongDate,endTime,typeNm,isNext,multipleAttendeeRequestCode,location);
			}
			multipleAttendeeRequestCode++;
		}
	}
	/**
	 *  Sending confirmation for a appointment scheduled through email
	 * @param appointmentType
	 * @param dates
	 * @param amouynt
	 */
	private void sendConfirmationOptimumEmail(String appointmentType, String dates,long amouynt){
		String typeNm="";
		String location="";
		String note="";
		long amount=0;
		// Rebuilds the tag list on each call. The amount tag carries the currency symbol, which
		// gives "#$ Appt-Amount#" with the default symbol.
		mTagList=new ArrayList<String>();
		mTagList.add("Tag");
		mTagList.add("#customerName#");
		mTagList.add("#Appt-DateTime#");
		mTagList.add("#Appt-Type#");
		mTagList.add("#Appt-Location#");
		mTagList.add("#Appt-Notes#");
		mTagList.add("#"+mSharedPrefs.getString("currencyPref", "$")+" Appt-Amount#");
		if(!appointmentType.equalsIgnoreCase("Appointment Type")){
			typeNm=appointmentType;
		}

		// A single task receives the whole attendee list, with an empty location and note and an
		// amount of 0.
		SendEmailAsyncTaskForPushMessage sendEmailAsyncTask=new SendEmailAsyncTaskForPushMessage(mContext, mAttendeeList, "Your appointment is confirmed", dates, false,mTagList, true, typeNm,location,note,amount);
		sendEmailAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * Deleting all customer reminders
	 * @param appointmentId 
	 */
	private void deleteAllCustomerReminder(int appointmentId) {
		// Each nonzero code cancels its alarm and removes its SMS history; the reminder rows for
		// the appointment are then removed in a single flush.
		ArrayList<Integer> codeList=mAppointmentDatabaseAdapter.getSMSReminderCodes(appointmentId);
		for (int temp : codeList) {
			if(temp!=0){
				Utility.deactivateReminder(mContext,temp ,false,false);
				mAppointmentDatabaseAdapter.deleteSMSHistoryByCode(temp);
			}
		}
		mAppointmentDatabaseAdapter.flushCustomerReminders(appointmentId);
	}
}
