/*
 * Copies appointments from the app's local database into the device calendar picked in
 * preferences, using the Android calendar content provider. The constructor reads the chosen
 * calendar id, may first update or delete the event tied to one appointment, and then inserts
 * events for the rows returned by fetchAppointmentsForGoogleCalendar. Each inserted event gets a
 * 5-minute reminder, and its event id is written back into the appointment's isSync column. Event
 * titles and descriptions are built from the attendee list, the appointment type name and the
 * note. Every method catches and drops its own exceptions, so a failure just ends that method's
 * work.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.TimeZone;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.Utility;

public class CalendarSyncClass {

	private Context context;
	/**
	 * Target calendar id, parsed from the "selectedCalendarId" preference; the default "0"
	 * disables both update and sync.
	 */
	int iTestCalendarID;
	/**
	 * Id of the event most recently inserted by the sync loop; it is overwritten for each row.
	 */
	int eventID = 0;
	boolean updateCalendarEntry = false;
	int appointmentId;
	/**
	 * Status passed in for an update; the value 2 deletes the calendar event and its reminders
	 * instead of rewriting them.
	 */
	private int mStatus = 0;
	private boolean isShared;
	SharedPreferences preference;	
	/**
	 * With isUpdate true, the single appointment is updated first and then the full sync still
	 * runs, so both paths can execute in one construction.
	 */
	public CalendarSyncClass(Context context, boolean isUpdate, int AppointmentId,int status) {
		try{
			this.preference = PreferenceManager.getDefaultSharedPreferences(context);	
			this.context = context;
			// A non-numeric preference value makes parseInt throw; the catch below swallows it and
			// neither update nor sync runs.
			this.iTestCalendarID = Integer.parseInt(this.preference.getString("selectedCalendarId", "0"));		
						
			if(isUpdate) {				
				this.isShared = false;				
				this.mStatus=status;
				this.appointmentId = AppointmentId;
				this.updateCalendarEntry = true;
				// The two flags are set just above, so in practice only the calendar id decides
				// whether the update runs.
				if(iTestCalendarID!=0 && updateCalendarEntry && !isShared) {
					updateAddedActivityToGoogleCalendar();	
				}
				if(isShared) {
					updateAddedActivityToGoogleCalendar();	
				}
			}
			if(iTestCalendarID!=0) {
				syncAllActivitiesToGoogleCalendar();
			}
			
		}catch(Exception e){}
	}


	/**
	 * Inserts one event and returns the provider Uri for it, or null when the insert throws. Title
	 * example: customer text "Ann (+1 555)" and type "Checkup" give "Ann (+1 555) - Checkup".
	 */
	@SuppressLint("NewApi")
	private Uri MakeNewCalendarEntry2(int calId, String CustomerName, String name, long datetoAdd, long toTime, String description ) {
		Uri insertedUri = null;
		try{
			ContentValues event = new ContentValues();
			// The calendar id is taken from the field; the calId argument is not read.
			event.put("calendar_id", iTestCalendarID);
			if(name == null) {
				event.put("title", CustomerName);
			} else {
				event.put("title", CustomerName + " - " + name);
			}			
			event.put("description", description );
			datetoAdd = Utility.convertFromGmt( datetoAdd);
			long endTime = datetoAdd;
			// A toTime of zero or below leaves the end equal to the start, producing an event with
			// no length.
			if(toTime > 0) {
				toTime = Utility.convertFromGmt( toTime);
				endTime = toTime;
			}
			event.put("dtstart", datetoAdd ); 
			event.put("dtend", endTime);
	
			event.put("allDay", 0);
			event.put("eventStatus", 1);
			event.put("hasAlarm", 1); // 0 for false, 1 for true
			String timeZone = java.util.TimeZone.getDefault().getID();
			event.put("eventTimezone", timeZone );
			insertedUri = context.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), event);
		}catch(Exception e){}
		return insertedUri;
	}


	/**
	 * For each appointment row, builds the text, inserts an event, adds a reminder and records the
	 * event id locally.
	 */
	public void syncAllActivitiesToGoogleCalendar() {
		try{
			AppointmentDatabaseAdapter dbAdapter = new AppointmentDatabaseAdapter(context);
			dbAdapter.open();			
			
			Cursor mC = dbAdapter.fetchAppointmentsForGoogleCalendar();
			try {
			if(mC!=null) {
				if(mC.moveToFirst()) { 
					do{ 
						int activityId = mC.getInt(mC.getColumnIndex("_id"));
						long date = mC.getLong(mC.getColumnIndex("appointmentDate"));	
						long toTime = mC.getLong(mC.getColumnIndex("toAppointmentTime"));
						String CustomerName ="";
						ArrayList<AttendeeModel> attendeesList = dbAdapter.getAttendeesListByAppointment(activityId);
						// Attendees are joined by newlines with none after the last one. For
						// example, two attendees give "A (c1)\nB (c2)", and an empty list leaves
						// CustomerName as "".
						String str = "\n";
						for (int i = 0; i < attendeesList.size(); i++) {
							AttendeeModel attendeeModel = attendeesList.get(i);
							if(i == attendeesList.size() - 1) {
								str = "";
							}
							// Each attendee appears as name followed by code and number in
							// parentheses, with no space between code and number.
							String name = attendeeModel.getAttendeeName() + " (" + attendeeModel.getCode() + attendeeModel.getAttendeeNumber() + ")";
							CustomerName = CustomerName + name + str;
						}											
						String name = mC.getString(mC.getColumnIndex("appointmentTypeName"));
						String desc =  mC.getString(mC.getColumnIndex("note"));
						String mEventValueToAdd = "";
						// Example: type "Checkup", note "Fasting" and customer "A (c1)" give
						// "Checkup for\nA (c1).\nFasting". Without a type name, only the customer
						// text is used, even if a note exists.
						if(name == null) {
							mEventValueToAdd = CustomerName;
						} else if (desc != null) {
							mEventValueToAdd = name +" for\n"+ CustomerName + "."+"\n"+desc;
						} else {
							mEventValueToAdd = name +" for\n"+ CustomerName + ".";
						}
						
						// A null Uri from a failed insert gives 0, so that row is skipped and the
						// loop goes on with the later rows.
						Uri insertedUri = MakeNewCalendarEntry2(this.iTestCalendarID,CustomerName, name, date, toTime, mEventValueToAdd );
						eventID = insertedUri == null ? 0 : Integer.parseInt(insertedUri.getLastPathSegment());
						
						if(eventID>0) {
							ContentResolver cr = context.getContentResolver();            
							ContentValues values = new ContentValues();
							values.put( "event_id", eventID );
							// Asks for a reminder 5 minutes before the event, using reminder
							// method code 2.
							values.put( "method", 2 );
							values.put( "minutes", 5 );
							// Build.VERSION.SDK is a string, so it is parsed to choose the
							// provider authority by API level.
							if(Integer.parseInt(Build.VERSION.SDK) >= 8) { // SDK version 8 is froyo
								cr.insert( Uri.parse("content://com.android.calendar/reminders"), values);
							} else {
								cr.insert( Uri.parse("content://calendar/reminders"), values);
							}						
							
							// Stores the new event id in the row's isSync column; the integers are
							// concatenated straight into the SQL.
							String updateIsSync =  "update Appointments SET isSync = " + eventID  + " where _id ="+ activityId;					
							// A separate database handle is opened for each synced row and closed
							// in the finally block, even when execSQL fails.
							SQLiteDatabase db = context.openOrCreateDatabase("AppointmentDB", 268435456, null);
							try {
								db.execSQL(updateIsSync);
							} finally {
								db.close();
							}
						}
					}while(mC.moveToNext());
				}
			}
			} finally {
				// The cursor and adapter are closed even when a row throws partway through the
				// loop.
				if(mC!=null) {
					mC.close();
				}
				dbAdapter.close();
			}
		}catch(Exception e){}
	}
		
	/**
	 * Looks up the event id stored for appointmentId, rebuilds the title and description the same
	 * way the sync does, and then either rewrites or deletes the event and its reminders,
	 * depending on mStatus.
	 */
	public void updateAddedActivityToGoogleCalendar() {
		try{
			AppointmentDatabaseAdapter dbAdapter = new AppointmentDatabaseAdapter(context);
			dbAdapter.open();
			
			int addedEventId = dbAdapter.fetchEventIdFromAppointment(appointmentId);
			

			Cursor mC;
			
			mC = dbAdapter.fetchAppointmentsForUpdateGoogleCalendar(addedEventId);			
			if(mC!=null) {
				if(mC.moveToFirst()) { 
					do{ 									
	
						long date = mC.getLong(mC.getColumnIndex("appointmentDate"));
						long toTime = mC.getLong(mC.getColumnIndex("toAppointmentTime"));
						String CustomerName ="";
						// Attendees come from the appointmentId field rather than from the cursor
						// row, so every row in the loop uses the same list.
						ArrayList<AttendeeModel> attendeesList = dbAdapter.getAttendeesListByAppointment(appointmentId);
						String str = "\n";
						for (int i = 0; i < attendeesList.size(); i++) {
							AttendeeModel attendeeModel = attendeesList.get(i);
							if(i == attendeesList.size() - 1) {
								str = "";
							}
							String name = attendeeModel.getAttendeeName() + " (" + attendeeModel.getCode() + attendeeModel.getAttendeeNumber() + ")";
							CustomerName = CustomerName + name + str;
						}							
						
						String name = mC.getString(mC.getColumnIndex("appointmentTypeName"));
						String desc =  mC.getString(mC.getColumnIndex("note"));
						String mEventValueToAdd = "";
						if(name == null) {
							mEventValueToAdd = CustomerName;
						} else if (desc != null) {
							mEventValueToAdd = name +" for\n"+ CustomerName + "."+"\n"+desc;
						} else {
							mEventValueToAdd = name +" for\n"+ CustomerName + ".";
						}
						
						updateExistingCalendarEntry(addedEventId, CustomerName, name, date, toTime, mEventValueToAdd);
						
						// When status is not 2, the existing reminder is reset to 5 minutes. When
						// status is 2, every reminder for the event is removed along with the
						// event.
						if (mStatus != 2) {
							if(addedEventId>0)
							{ 
								ContentResolver cr = context.getContentResolver();        
								ContentValues values = new ContentValues();
								values.put( "event_id", addedEventId);
								values.put( "method", 2 );
								values.put( "minutes", 5 );
								cr.update( Uri.parse("content://com.android.calendar/reminders"), values, "event_id = "+addedEventId, null);
							}
						} else {				
				 			if (addedEventId > 0){				 
				 						
				 				ContentResolver cr = context.getContentResolver();				                					 
				 				cr.delete(Uri.parse("content://com.android.calendar/reminders"), "event_id = " + addedEventId, null);
				 			}
				 		}
					}while(mC.moveToNext());
				}		
				mC.close();
			}
			dbAdapter.close();			
		}catch(Exception e){}
	}
	
	/**
	 * For status 2, deletes the event row by id. Otherwise, it overwrites the same columns the
	 * insert sets, with the same title and time rules.
	 */
	@SuppressLint("NewApi")
	private void updateExistingCalendarEntry(int updateEventId, String CustomerName, String name, long datetoAdd, long toTime, String description) {
		try{
			if(mStatus == 2) {//to remove entry from calendar
				Uri updateUri = Uri.parse("content://com.android.calendar/events");
				context.getContentResolver().delete(updateUri, "_id = " + updateEventId, null);
			} else {			
				ContentValues event = new ContentValues();
				event.put("calendar_id", this.iTestCalendarID);
				if(name == null) {
					event.put("title", CustomerName);
				} else {
					event.put("title", CustomerName + " - " + name);
				}
				event.put("description", description );
				datetoAdd = Utility.convertFromGmt( datetoAdd);
				long endTime = datetoAdd;
				if(toTime > 0) {
					toTime = Utility.convertFromGmt( toTime);
					endTime = toTime;
				}
				event.put("dtstart", datetoAdd );
				event.put("dtend", endTime );
				
				event.put("allDay", 0);
				event.put("eventStatus", 1);
				event.put("hasAlarm", 1); // 0 for false, 1 for true
				String timeZone = java.util.TimeZone.getDefault().getID();
				event.put("eventTimezone", timeZone );				
				
				Uri updateUri = Uri.parse("content://com.android.calendar/events");
				// The update matches on the event's _id, so it changes nothing if the stored id no
				// longer exists in the provider.
				context.getContentResolver().update(updateUri, event, "_id = " + updateEventId, null);
			}
		}catch(Exception e){}
	}
}
