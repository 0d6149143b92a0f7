/*
 * Handles a fired appointment reminder alarm. With a positive appointment id, it deletes the
 * stored reminder by alarm code and reads the appointment's time and service label. It formats the
 * time with the user's date-time formatter, walks the appointment's clients, and passes the result
 * to Utilities.createNotificationOrSendMessage. With a missing or zero id, it sets the
 * show_free_sms_banner preference instead.
 */
package zalnono.android.appointmentmanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Utilities;

public class LocalAlarmReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		int appId;
		int alarmCode;
		Bundle extras;

		extras = intent.getExtras();

		if (extras != null) {
			appId = extras.getInt(AppConstants.APPOINTMENT_ID, 0);
			alarmCode = extras.getInt(AppConstants.ALARM_CODE, 0);

			if (appId > 0) {
				AppointmentManagerDatabase dbAdapter;
				dbAdapter = AppController.getInstance().getDbAdapter();
				dbAdapter.open();
				dbAdapter.deleteReminderByCode(alarmCode);

				String clientFirstName, clientLastName, strAppTime, appServiceName;
				long appointmentTime;
				// All four strings start as "", so a missing appointment or client row still leads
				// to the message call below, with blanks.
				clientFirstName = clientLastName = strAppTime = appServiceName = "";
				
				Cursor curClientsOfAppointment, curAppointmentDetails;
				curAppointmentDetails = dbAdapter.getAppointmentById(appId);
				if(curAppointmentDetails != null) {
					if(curAppointmentDetails.moveToFirst()) {
						appointmentTime = curAppointmentDetails.getLong(curAppointmentDetails.getColumnIndex("appointmentTime"));
						strAppTime = AppController.getInstance().getUserDateTimeFormatter().format(appointmentTime);
						
						// A non-empty otherServiceLabel takes precedence; serviceName is read only
						// when the label is null or empty.
						appServiceName = curAppointmentDetails.getString(curAppointmentDetails.getColumnIndex("otherServiceLabel"));
						if(appServiceName == null || appServiceName.length() == 0) {
							appServiceName = curAppointmentDetails.getString(curAppointmentDetails.getColumnIndex("serviceName"));
						}
						
						curClientsOfAppointment = dbAdapter.getClientsByAppointment(appId);
						if(curClientsOfAppointment != null) {
							if(curClientsOfAppointment.moveToFirst()) {
								// Each pass overwrites the names, so after the loop only the last
								// client's names remain, e.g. clients A then B leave B.
								do {
									clientFirstName = curClientsOfAppointment.getString(curClientsOfAppointment.getColumnIndex("firstName"));
									clientLastName = curClientsOfAppointment.getString(curClientsOfAppointment.getColumnIndex("lastName"));
									
									
								} while(curClientsOfAppointment.moveToNext());
								
							}
							
							if(!curClientsOfAppointment.isClosed())
								curClientsOfAppointment.close();
						}
					}
					
					if(!curAppointmentDetails.isClosed())
						curAppointmentDetails.close();
				}
				
				// The adapter is closed before the message call, which gets only the values
				// already copied out of the cursors.
				dbAdapter.close();

				// No mobile number, client id, event date or message type is known here, so they
				// are passed as "" and 0 and only the appointment id identifies the reminder.
				Utilities.createNotificationOrSendMessage(context, "", clientFirstName, clientLastName, strAppTime, appServiceName, 0, appId, 0, "", "", false, 0);
			
			} else {
				// No appointment attached: flag the free SMS banner to be shown
				SharedPreferences prefs = AppController.getInstance().getPrefsManager();
				SharedPreferences.Editor prefsEdit = prefs.edit();
				prefsEdit.putBoolean("show_free_sms_banner", true);
				prefsEdit.apply();
			}
		}

	}
}
