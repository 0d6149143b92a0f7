/*
 * Records the outcome of an appointment reminder SMS from this broadcast's result code, always
 * with message type 2. Success writes a history row with status 1; any other code is mapped to a
 * localized error text and written with status 3. Both branches first stop SendReminderSMSService.
 * After the write, if MainActivity reports its home screen active, its static
 * reloadContentsFromReceivers is called. Each branch then checks the notification preference and
 * builds the client's display name.
 */
package zalnono.android.appointmentmanager.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;

import java.util.Calendar;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.MainActivity;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.MessageHistory;
import zalnono.android.appointmentmanager.services.SendReminderSMSService;

public class ReminderSMSStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras;
		String clientFirstName;
		String clientLastName;
		String clientFullName;

		// Only Activity.RESULT_OK counts as success; every other result code, known or not, goes
		// to default.
		switch (getResultCode()) {
		case Activity.RESULT_OK:

			if (context != null && intent != null) {

				// Stopping the reminder service here ends it once its send result is in, on both
				// success and failure.
				context.stopService(new Intent(context,
						SendReminderSMSService.class));

				extras = intent.getExtras();

				int clientId, appointmentId;
				long appointmentTime;
				String templateString;

				if (extras != null) {
					// Absent extras give 0 ids and time and an empty template, and the insert
					// still happens.
					clientId = extras.getInt(AppConstants.CLIENT_ID, 0);
					appointmentTime = extras.getLong(
							AppConstants.APPOINTMENT_DATE, 0);
					appointmentId = extras.getInt(AppConstants.APPOINTMENT_ID,
							0);
					templateString = extras.getString(
							AppConstants.TEMPLATE_BODY, "");

					AppointmentManagerDatabase dbAdapter;
					dbAdapter = AppController.getInstance().getDbAdapter();

					// The send time is truncated to the minute, e.g. 18:30:12.004 becomes
					// 18:30:00.000.
					Calendar calSMS = Calendar.getInstance();
					calSMS.set(Calendar.SECOND, 0);
					calSMS.set(Calendar.MILLISECOND, 0);

					MessageHistory history = new MessageHistory();
					history.setAlarmCode(0);
					history.setAlarmTime(calSMS.getTimeInMillis());
					history.setClientId(clientId);
					history.setAppointmentOrEventTime(appointmentTime);
					// Type 2 is fixed for appointment reminders, unlike ManualSMSStatusReceiver,
					// which reads the type from the extras.
					history.setMessageType(2);
					// Status 1 marks a sent message, and the cause is left empty.
					history.setMessageStatus(1);
					history.setStatusCause("");
					history.setAppointmentId(appointmentId);
					history.setSmsBody(templateString);

					dbAdapter.open();
					dbAdapter.addMessageHistory(history);
					dbAdapter.close();
				}

				SharedPreferences prefs;
				prefs = AppController.getInstance().getPrefsManager();

                // isHomeScreenActive is a static flag, so the reload runs only when the home
                // screen has it set, and it runs whether or not extras were present.
                if(MainActivity.isHomeScreenActive) {
                    MainActivity.reloadContentsFromReceivers();
                }

				boolean isSMSNotificationOn;
				// A missing preference counts as on.
				isSMSNotificationOn = prefs.getBoolean("is_sms_notification_on",
						true);

				if (isSMSNotificationOn) {
					clientFirstName = intent.getExtras().getString(
							AppConstants.CLIENT_FIRST_NAME);
					clientLastName = intent.getExtras().getString(
							AppConstants.CLIENT_LAST_NAME);

					clientFullName = clientFirstName;
					// The last name is appended only when it is non-blank, e.g. "Lee" and "Kim"
					// give "Lee Kim".
					if (clientLastName.trim().length() > 0)
						clientFullName += " " + clientLastName;
				}

			}
			break;
		default:
			if (context != null && intent != null) {
				context.stopService(new Intent(context,
						SendReminderSMSService.class));

				// The unknown-error text remains the cause for any code other than the four
				// matched below.
				String strError = context.getString(R.string.label_error_unknown);

				switch (getResultCode()) {
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					strError = context.getString(R.string.label_error_generic);
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					strError = context.getString(R.string.label_error_radio);
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					strError = context.getString(R.string.label_error_pdu);
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					strError = context.getString(R.string.label_error_service);
					break;
				}

				int clientId, appointmentId;
				long appointmentDate;
				String templateString;

				extras = intent.getExtras();

				if (extras != null) {
					clientId = extras.getInt(AppConstants.CLIENT_ID, 0);
					appointmentDate = extras.getLong(
							AppConstants.APPOINTMENT_DATE, 0);
					appointmentId = extras.getInt(AppConstants.APPOINTMENT_ID,
							0);
					templateString = extras.getString(
							AppConstants.TEMPLATE_BODY, "");

					AppointmentManagerDatabase dbAdapter;
					dbAdapter = AppController.getInstance().getDbAdapter();

					Calendar calSMS = Calendar.getInstance();
					calSMS.set(Calendar.SECOND, 0);
					calSMS.set(Calendar.MILLISECOND, 0);

					MessageHistory history = new MessageHistory();
					history.setAlarmCode(0);
					history.setAlarmTime(calSMS.getTimeInMillis());
					history.setClientId(clientId);
					history.setAppointmentOrEventTime(appointmentDate);
					history.setMessageType(2);
					// Status 3 marks a failed send, with strError as its cause; the type stays 2.
					history.setMessageStatus(3);
					history.setStatusCause(strError);
					history.setAppointmentId(appointmentId);
					history.setSmsBody(templateString);

					dbAdapter.open();
					dbAdapter.addMessageHistory(history);
					dbAdapter.close();
				}

				SharedPreferences prefs;
				prefs = AppController.getInstance().getPrefsManager();

                // The home screen is reloaded after a failure as well, so it reflects the failed
                // row.
                if(MainActivity.isHomeScreenActive) {
                    MainActivity.reloadContentsFromReceivers();
                }

				boolean isSMSNotificationOn;
				isSMSNotificationOn = prefs.getBoolean("is_sms_notification_on",
						true);

				if (isSMSNotificationOn) {
					clientFirstName = intent.getExtras().getString(
							AppConstants.CLIENT_FIRST_NAME);
					clientLastName = intent.getExtras().getString(
							AppConstants.CLIENT_LAST_NAME);

					clientFullName = clientFirstName;
					if (clientLastName.trim().length() > 0)
						clientFullName += " " + clientLastName;

					// On failure the display name gains the cause label and the error text, e.g.
					// "Lee Kim <cause label> <generic error text>".
					clientFullName += " " + context.getString(R.string.label_cause) + " " + strError;

					String failedText;
					failedText = context.getString(R.string.label_sms_failed);
				}

			}

			break;
		}
	}
}
