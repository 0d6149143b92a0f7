/*
 * Reschedules saved reminders when this broadcast arrives. It reads three kinds of stored
 * reminders from the database — customer SMS, local and event SMS — and passes each one whose time
 * is still ahead of the cutoff to the matching Utilities scheduler. One cutoff time, taken once at
 * the start, is used for all three passes and then passed to editMessageHistory. The database
 * adapter is opened before the first query and closed only after that history update, so every
 * cursor is read while it is open.
 */
package zalnono.android.appointmentmanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.ReminderAlarm;
import zalnono.android.appointmentmanager.models.Utilities;

public class DeviceRebootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//Setting reminder after reboot
		if(context != null) {
			AppointmentManagerDatabase dbAdapter = AppController.getInstance().getDbAdapter();
			dbAdapter.open();
			// Taken once, so every reminder is compared against the same cutoff; an alarm equal to
			// it is skipped because the test is strictly greater.
			long currentTimeInMillis = Utilities.getNormalizedTime().getTimeInMillis();

			//Resetting customer sms alarms
			Cursor alarms = dbAdapter.getAllSavedSMSReminders();
			if (alarms != null && alarms.moveToFirst()) {
				do {
					long alarmTime = alarms.getLong(alarms.getColumnIndex("alarmTime"));
					if (alarmTime > currentTimeInMillis) {
						// Customer SMS reminders are rebuilt from time, appointment id and alarm
						// code only; other fields keep whatever ReminderAlarm holds after
						// construction.
						ReminderAlarm alarm = new ReminderAlarm();
						alarm.setAlarmTime(alarmTime);
						alarm.setAppointmentId(alarms.getInt(alarms.getColumnIndex("appointmentId")));
						alarm.setAlarmCode(alarms.getInt(alarms.getColumnIndex("alarmCode")));
						Utilities.setCustomerSMSReminder(context, alarm);
					}
				} while (alarms.moveToNext());
				// Cursors with rows are closed here; an empty non-null cursor is closed in the else.
				if (!alarms.isClosed()) {
					alarms.close();
				}
			} else if (alarms != null) {
				alarms.close();
			}

			//Resetting local reminder alarms
			alarms = dbAdapter.getAllSavedReminders();
			if (alarms != null && alarms.moveToFirst()) {
				do {
					long alarmTime = alarms.getLong(alarms.getColumnIndex("alarmTime"));
					if (alarmTime > currentTimeInMillis) {
						// Local reminders are rebuilt from the same three columns as the customer
						// SMS reminders.
						ReminderAlarm alarm = new ReminderAlarm();
						alarm.setAlarmTime(alarmTime);
						alarm.setAppointmentId(alarms.getInt(alarms.getColumnIndex("appointmentId")));
						alarm.setAlarmCode(alarms.getInt(alarms.getColumnIndex("alarmCode")));
						Utilities.setLocalReminder(context, alarm);
					}
				} while (alarms.moveToNext());
				if (!alarms.isClosed()) {
					alarms.close();
				}
			} else if (alarms != null) {
				alarms.close();
			}


			//Resetting event sms alarms
			alarms = dbAdapter.getAllSavedEventSMSReminders();
			if (alarms != null && alarms.moveToFirst()) {
				do {
					long alarmTime = alarms.getLong(alarms.getColumnIndex("alarmTime"));
					if (alarmTime > currentTimeInMillis) {
						ReminderAlarm alarm = new ReminderAlarm();
						alarm.setAlarmTime(alarmTime);
						// Event reminders carry a client id and an event id instead of an
						// appointment id.
						alarm.setClientId(alarms.getInt(alarms.getColumnIndex("clientId")));
						alarm.setAlarmCode(alarms.getInt(alarms.getColumnIndex("alarmCode")));
						alarm.setEventId(alarms.getInt(alarms.getColumnIndex("eventId")));
						Utilities.setCustomerEventSMSReminder(context, alarm);
					}
				} while (alarms.moveToNext());
				if (!alarms.isClosed()) {
					alarms.close();
				}
			} else if (alarms != null) {
				alarms.close();
			}

			// Runs after all three passes with the same cutoff and before the adapter is closed.
			dbAdapter.editMessageHistory(currentTimeInMillis);
			dbAdapter.close();
		}
	}
}
