/*
 * Handles a fired event SMS alarm for a client. It deletes the alarm and its pending history row
 * by alarm code, reads the client's name, mobile number and birthday or anniversary date, and
 * schedules the same reminder again one year on. setEventReminderSMSForCustomer uses the adapter
 * that onReceive has already opened, so it must run between open and close. After closing, it
 * calls Utilities.createNotificationOrSendMessage with the client data and message type 6 or 5,
 * unless the user_sms_pack_active preference is true.
 */
package zalnono.android.appointmentmanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.util.Calendar;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.MessageHistory;
import zalnono.android.appointmentmanager.models.ReminderAlarm;
import zalnono.android.appointmentmanager.models.Utilities;

public class EventSMSAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int clientId, eventId;
		int alarmCode;
		Bundle extras;

		extras = intent.getExtras();

		if (extras != null) {
			clientId = extras.getInt(AppConstants.CLIENT_ID, 0);
			eventId = extras.getInt(AppConstants.CLIENT_EVENT_ID, 0);
			alarmCode = extras.getInt(AppConstants.ALARM_CODE, 0);

			// A missing or zero client id skips everything: nothing is deleted, rescheduled or
			// notified.
			if (clientId > 0) {
				AppointmentManagerDatabase dbAdapter;
				dbAdapter = AppController.getInstance().getDbAdapter();
				// The adapter stays open through both deletes, the client lookup and the
				// reschedule, and is closed only after the cursor is done.
				dbAdapter.open();

				// Delete the alarm for this customer for this event
				dbAdapter.deleteEventAlarmByCode(alarmCode);
				// Delete the associated message history as well.
				dbAdapter.deleteMessageHistoryByCode(alarmCode);

				Cursor curClient;
				long eventDate;
				eventDate = 0;

				String clientFirstName = "";
				String clientLastName = "";
				String clientMobile = "";

				// If no client row is found, the names and mobile stay "", eventDate stays 0, and
				// no new alarm is made, but the message call below still runs with these blanks.
				curClient = dbAdapter.getClientDetails(clientId);
				if (curClient != null) {
					if (curClient.moveToFirst()) {
						clientFirstName = curClient.getString(curClient
								.getColumnIndex("firstName"));
						clientLastName = curClient.getString(curClient
								.getColumnIndex("lastName"));
						clientMobile = curClient.getString(curClient
								.getColumnIndex("mobileNumber"));

						// Event id 1 is the birthday, any other is the anniversary
						if (eventId == 1)
							eventDate = curClient.getLong(curClient
									.getColumnIndex("birthDate"));
						else
							eventDate = curClient.getLong(curClient
									.getColumnIndex("anniversaryDate"));

						// The next alarm is one calendar year after the value from
						// Utilities.getNormalizedTime, not after eventDate; Calendar.add turns 29
						// February into 28 February in a non-leap year.
						Calendar calNextYear = Utilities.getNormalizedTime();
						calNextYear.add(Calendar.YEAR, 1);

						setEventReminderSMSForCustomer(clientId,
								calNextYear.getTimeInMillis(), eventDate,
								eventId, context, dbAdapter);

					}

					// The cursor is closed only if it is still open.
					if (!curClient.isClosed())
						curClient.close();
				}

				dbAdapter.close();

				// The preference defaults to false, so the message call runs unless it is set to
				// true.
				if (!AppController.getInstance().getPrefsManager()
						.getBoolean("user_sms_pack_active", false)) {

					Utilities.createNotificationOrSendMessage(context,
							clientMobile, clientFirstName, clientLastName, "",
							"", clientId, 0, eventDate, "", "", false,
							eventId > 1 ? 6 : 5);
				}
			}
		}
	}

	/**
	 * Writes the next-year alarm and its history row through the caller's adapter, which must
	 * already be open; this method neither opens nor closes it.
	 */
	private void setEventReminderSMSForCustomer(int clientId, long alarmTime,
			long eventDate, int eventId, Context context,
			AppointmentManagerDatabase dbAdapter) {

		ReminderAlarm alarm = new ReminderAlarm();
		alarm.setAppointmentId(0);
		alarm.setClientId(clientId);
		alarm.setAlarmTime(alarmTime);
		alarm.setEventId(eventId);

		// The code is taken from the wall clock and kept distinct from the previous code.
		int alarmCode = Utilities.nextAlarmCode();
		alarm.setAlarmCode(alarmCode);

		// The alarm is saved in the database first and then handed to Utilities to be scheduled
		// with the platform.
		dbAdapter.addEventSMSAlarm(alarm);
		Utilities.setCustomerEventSMSReminder(context, alarm);

		MessageHistory history = new MessageHistory();
		// The history row shares the alarm's code and time, so deleteMessageHistoryByCode in
		// onReceive removes it together with the alarm when it fires.
		history.setAlarmCode(alarm.getAlarmCode());
		history.setAlarmTime(alarm.getAlarmTime());
		history.setClientId(clientId);
		history.setAppointmentOrEventTime(eventDate);
		history.setMessageType(eventId > 1 ? 6 : 5);
		// Status 2 marks a scheduled message that has not been sent yet, so the body is left
		// empty.
		history.setMessageStatus(2);
		history.setStatusCause("");
		history.setAppointmentId(0);
		history.setSmsBody("");

		dbAdapter.addMessageHistory(history);

	}

}
