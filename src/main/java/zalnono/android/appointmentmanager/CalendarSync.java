/*
 * Copies appointments from the local database into a device calendar through the calendar content
 * provider, as a screenless activity that finishes after its work. onCreate reads the target
 * calendar id from the selectedCalendarId preference. With intent extras, it first updates or
 * deletes the event of one appointment. Whenever that id is non-zero, it then inserts events for
 * the rows from fetchAppointmentsForGoogleCalendar. Each inserted event gets a reminder row, and
 * its event id is written back into the Appointments table. Both paths build the title and
 * description the same way, from the attendee list, appointment type name and note.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.TimeZone;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.Utility;

public class CalendarSync extends Activity
{
	int iTestCalendarID;
	SharedPreferences preference;
	int appointmentId;
	private boolean isShared;
	int eventID = 0;
	boolean updateCalendarEntry = false;
	/**
	 * Status passed in the intent; the value 2 selects deleting the calendar event and its
	 * reminders instead of rewriting them.
	 */
	private int mStatus = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			preference = PreferenceManager.getDefaultSharedPreferences(this);
			// A missing preference reads as "0", which skips the sync. A non-numeric value throws,
			// and the catch below only finishes.
			iTestCalendarID = Integer.parseInt(preference.getString(
					"selectedCalendarId", "0"));

			Bundle bundle = new Bundle();
			bundle = getIntent().getExtras();
			if (bundle != null)
			{
				isShared = bundle.getBoolean("isShared",
						false);
				mStatus = bundle.getInt("status");
				appointmentId = bundle.getInt("appointmentId");
				updateCalendarEntry = true;

				// finish() does not return from onCreate, so after this update the code still runs
				// the full sync below when the calendar id is non-zero.
				if (iTestCalendarID != 0 && updateCalendarEntry && !isShared)
				{
					updateAddedActivityToGoogleCalendar();
					finish();
				}

				// Shared appointments are updated even when no calendar id is selected.
				if (isShared)
				{
					updateAddedActivityToGoogleCalendar();
					finish();
				}
			}

			if (iTestCalendarID != 0)
			{
				syncAllActivitiesToGoogleCalendar();
				finish();
			} else
			{
				finish();
			}
		} catch (Exception e)
		{
			finish();
		}

	}

	/**
	 * Inserts one event into the calendar whose id is in iTestCalendarID and returns the new row's
	 * URI. If the insert throws, it returns null and finishes the activity.
	 */
	@SuppressLint("NewApi")
	private Uri MakeNewCalendarEntry2(int calId, String customerName,
			String activityType, long datetoAdd, long datetoAdd2, String desc)
	{
		Uri insertedUri = null;

		try
		{
			ContentValues event = new ContentValues();
			event.put("calendar_id", iTestCalendarID);
			if (activityType == null)
			{
				event.put("title", customerName);
			} else
			{
				event.put("title", customerName + " - " + activityType);
			}

			event.put("description", desc);
			long startTime = Utility.convertFromGmt(datetoAdd);
			long endTime = startTime;
			// An end time of 0 or less gives a zero-length event that ends at its start.
			if (datetoAdd2 > 0)
			{
				endTime = Utility.convertFromGmt(datetoAdd2);
			}

			event.put("dtstart", startTime);
			event.put("dtend", endTime);

			event.put("allDay", 0); // 0 for false, 1 for true
			event.put("eventStatus", 1);

			event.put("hasAlarm", 1); // 0 for false, 1 for true

			String timeZone = TimeZone.getDefault().getID();

			event.put("eventTimezone", timeZone);

			Uri eventsUri = Uri.parse(Utility.getCalendarUriBase(this)
					+ "events");

			insertedUri = getContentResolver().insert(eventsUri, event);
		} catch (Exception e)
		{
			finish();
		}
		return insertedUri;
	}

	public void syncAllActivitiesToGoogleCalendar()
	{
		AppointmentDatabaseAdapter dbAdapter = null;
		Cursor mC = null;
		try
		{
			dbAdapter = new AppointmentDatabaseAdapter(
					this);
			dbAdapter.open();
			mC = dbAdapter.fetchAppointmentsForGoogleCalendar();

			if (mC != null)
			{
				if (mC.moveToFirst())
					do
					{
						// Attendee separator: every entry except the last is followed by a
						// newline. For example, A with code +1 and number 23, then B with code +4
						// and number 56, give "A (+123)\nB (+456)".
						String comma = "\n";
						int appointmentsID = mC.getInt(mC.getColumnIndex("_id"));
						long taskDatetime = mC.getLong(mC
								.getColumnIndex("appointmentDate"));
						long totaskDatetime = mC.getLong(mC
								.getColumnIndex("toAppointmentTime"));
						String CustomerName = "";
						ArrayList<AttendeeModel> attendeesList = dbAdapter.getAttendeesListByAppointment(appointmentsID);
						for (int i = 0; i < attendeesList.size(); i++)
						{
							AttendeeModel attendeeModel = attendeesList.get(i);
							
							if(i == attendeesList.size()-1)
							{
								comma = "";
							}

							String sAttendees = attendeeModel.getAttendeeName()
									+ " (" + attendeeModel.getCode()
									+ attendeeModel.getAttendeeNumber() + ")";
							
							CustomerName = CustomerName + sAttendees + comma;
						}

						String appointmentTypeName = mC.getString(mC
								.getColumnIndex("appointmentTypeName"));
						String sNote = mC.getString(mC
								.getColumnIndex("note"));

						// With type name T and note N, the description is "T
						// for\n<attendees>.\nN"; without a note the last line is dropped, and
						// without a type name it is only the attendee text.
						String dData = "";
						if(appointmentTypeName == null)
						{
							dData = CustomerName;
						}
						else
						{
							if(sNote != null)
							{
								dData = appointmentTypeName+" for\n"+CustomerName+"."+"\n"+sNote;
							}
							else
							{
								dData = appointmentTypeName+" for\n"+CustomerName+".";
							}
						}
						
						Uri insertedUri = MakeNewCalendarEntry2(
								iTestCalendarID, CustomerName,
								appointmentTypeName, taskDatetime,
								totaskDatetime, dData);
						// The new event id is the last path segment of the inserted URI, for
						// example 42 for a URI ending in /events/42. A failed insert gives 0,
						// which skips the reminder and the isSync write.
						eventID = insertedUri == null ? 0 : Integer
								.parseInt(insertedUri.getLastPathSegment());

						if (eventID > 0)
						{
							ContentResolver cr = getContentResolver();
							ContentValues values = new ContentValues();
							values.put("event_id", eventID);
							values.put("method", 2);
							values.put("minutes", 5);
							// Chooses the reminders authority by platform level:
							// com.android.calendar from API 8 on, and calendar before that.
							if (Integer.parseInt(Build.VERSION.SDK) >= 8)
							{
								cr.insert(
										Uri.parse("content://com.android.calendar/reminders"),
										values);
							} else
							{
								cr.insert(Uri
										.parse("content://calendar/reminders"),
										values);
							}

							// Stores the new calendar event id in the appointment's isSync column.
							// It opens AppointmentDB directly and closes it even if the statement
							// throws.
							String updateIsSync = "update Appointments SET isSync = "+eventID+" where _id ="+appointmentsID;

							SQLiteDatabase db = openOrCreateDatabase(
									"AppointmentDB",
									SQLiteDatabase.CREATE_IF_NECESSARY, null);
							try
							{
								db.execSQL(updateIsSync);
							} finally
							{
								db.close();
							}
						}

					} while (mC.moveToNext());
				mC.close();
			}
			dbAdapter.close();
		} catch (Exception e)
		{
			// On any failure, the cursor and adapter are closed if still open and the activity
			// finishes; rows handled before the failure keep their events and isSync values.
			if (mC != null && !mC.isClosed())
				mC.close();
			if (dbAdapter != null)
				dbAdapter.close();
			finish();
		}
	}

	// Update Already added!
	public void updateAddedActivityToGoogleCalendar()
	{
		// Rewrites the calendar event already recorded for appointmentId: for each appointment row
		// read for that event id, it either updates the event and its reminder or, with status 2,
		// deletes both.
		try
		{
			AppointmentDatabaseAdapter dbAdapter = new AppointmentDatabaseAdapter(
					this);
			dbAdapter.open();
			
			int addedEventId = dbAdapter.fetchEventIdFromAppointment(appointmentId);
			
			Cursor mC = dbAdapter.fetchAppointmentsForUpdateGoogleCalendar(addedEventId);

			if (mC != null)
			{
				if (mC.moveToFirst())
					do
					{
						String comma = "\n";
						long taskDatetime = mC.getLong(mC
								.getColumnIndex("appointmentDate"));
						long totaskDatetime = mC.getLong(mC
								.getColumnIndex("toAppointmentTime"));
						String CustomerName = "";
						// Attendees are read for appointmentId rather than from the cursor row, so
						// every row gets the same attendee text.
						ArrayList<AttendeeModel> attendeesList = dbAdapter.getAttendeesListByAppointment(appointmentId);
						for (int i = 0; i < attendeesList.size(); i++)
						{
							AttendeeModel attendeeModel = attendeesList.get(i);
							
							if(i == attendeesList.size()-1)
							{
								comma = "";
							}

							String sAttendees = attendeeModel.getAttendeeName()
									+ " (" + attendeeModel.getCode()
									+ attendeeModel.getAttendeeNumber() + ")";
							
							CustomerName = CustomerName + sAttendees + comma;
						}

						String appointmentTypeName = mC.getString(mC
								.getColumnIndex("appointmentTypeName"));
						String sNote = mC.getString(mC
								.getColumnIndex("note"));

						String dData = "";
						if(appointmentTypeName == null)
						{
							dData = CustomerName;
						}
						else
						{
							if(sNote != null)
							{
								dData = appointmentTypeName+" for\n"+CustomerName+"."+"\n"+sNote;
							}
							else
							{
								dData = appointmentTypeName+" for\n"+CustomerName+".";
							}
						}
						updateExistingCalendarEntry(addedEventId, CustomerName,
								appointmentTypeName, taskDatetime,
								totaskDatetime, dData);

						// Except with status 2, the event's reminder row is rewritten with 5
						// minutes; with status 2, every reminder of the event is deleted,
						// alongside the event deletion in updateExistingCalendarEntry.
						if (mStatus != 2)
						{
							if (addedEventId > 0)
							{
								ContentResolver cr = getContentResolver();
								ContentValues values = new ContentValues();
								values.put("event_id", addedEventId);
								values.put("method", 2);
								values.put("minutes", 5);
								// The reminder row is matched by its event_id.
								cr.update(
										Uri.parse("content://com.android.calendar/reminders"),
										values, "event_id = " + addedEventId, null);
							}
						}

						else
						{
							if (addedEventId > 0)
							{
								ContentResolver cr = getContentResolver();

								cr.delete(
										Uri.parse("content://com.android.calendar/reminders"),
										"event_id = " + addedEventId, null);
							}
						}
					} while (mC.moveToNext());
				mC.close();
			}
			dbAdapter.close();
		} catch (Exception e)
		{
			finish();
		}
	}

	@SuppressLint("NewApi")
	private void updateExistingCalendarEntry(int updateEventId,
			String customerName, String activityType, long datetoAdd,
			long datetoAdd2, String desc)
	{
		try
		{
			// With status 2, the event row is deleted by its id. Otherwise all fields are
			// rewritten as in MakeNewCalendarEntry2, and calendar_id is set to the calendar
			// currently selected in preferences.
			if (mStatus == 2)
			{
				Uri eventsUri = Uri.parse(Utility.getCalendarUriBase(this)
						+ "events");

				getContentResolver().delete(eventsUri, "_id = " + updateEventId,
						null);
			} else
			{
				ContentValues event = new ContentValues();
				event.put("calendar_id", iTestCalendarID);
				if (activityType == null)
				{
					event.put("title", customerName);
				} else
				{
					event.put("title", customerName + " - " + activityType);
				}

				event.put("description", desc);
				long startTime = Utility.convertFromGmt(datetoAdd);
				long endTime = startTime;
				if (datetoAdd2 > 0)
				{
					endTime = Utility.convertFromGmt(datetoAdd2);
				}

				event.put("dtstart", startTime);
				event.put("dtend", endTime);

				event.put("allDay", 0); // 0 for false, 1 for true
				event.put("eventStatus", 1);

				event.put("hasAlarm", 1); // 0 for false, 1 for true

				String timeZone = TimeZone.getDefault().getID();

				event.put("eventTimezone", timeZone);

				Uri eventsUri = Uri.parse(Utility.getCalendarUriBase(this)
						+ "events");

				getContentResolver().update(eventsUri, event,
						"_id = " + updateEventId, null);
			}

		} catch (Exception e)
		{
			finish();
		}
	}
}
