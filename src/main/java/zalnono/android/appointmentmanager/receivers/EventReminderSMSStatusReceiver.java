/*
 * Records the outcome of an event reminder SMS once the send result arrives as this broadcast's
 * result code. A success code writes a message history row with status 1. Any other code is mapped
 * to a localized error text and written with status 3 and that text as the cause. Both branches
 * first stop SendEventReminderSMSService, read the client, event and template extras, and open and
 * close the shared database adapter around a single insert. Both then read the
 * is_sms_notification_on preference and, when it is on, build the client's display name from the
 * name extras.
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
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.MessageHistory;
import zalnono.android.appointmentmanager.services.SendEventReminderSMSService;

public class EventReminderSMSStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras;
		String clientFirstName;
		String clientLastName;
		String clientFullName;

		// getResultCode returns the result attached to this broadcast; only Activity.RESULT_OK
		// takes the success branch, and every other value, including unlisted SmsManager codes,
		// falls to default.
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			if (context != null && intent != null) {
				// The sending service is stopped on success here and again in the failure branch,
				// so it ends as soon as any result arrives.
				context.stopService(new Intent(context,
						SendEventReminderSMSService.class));

				extras = intent.getExtras();

				int clientId, eventId;
				long eventTime;
				String templateString;

				if (extras != null) {
					// Missing extras default to 0 for the ids and time and to "" for the template,
					// so a history row is still written, with zero ids.
					clientId = extras.getInt(AppConstants.CLIENT_ID, 0);
					eventId = extras.getInt(AppConstants.CLIENT_EVENT_ID, 0);
					eventTime = extras.getLong(AppConstants.APPOINTMENT_DATE, 0);
					templateString = extras.getString(
							AppConstants.TEMPLATE_BODY, "");

					AppointmentManagerDatabase dbAdapter;
					dbAdapter = AppController.getInstance().getDbAdapter();

					// The stored send time is the current minute with seconds and milliseconds
					// cleared, e.g. 10:42:37.512 is stored as 10:42:00.000.
					Calendar calSMS = Calendar.getInstance();
					calSMS.set(Calendar.SECOND, 0);
					calSMS.set(Calendar.MILLISECOND, 0);

					MessageHistory history = new MessageHistory();
					// This row is not tied to a stored alarm or an appointment, so both the alarm
					// code and the appointment id are stored as 0.
					history.setAlarmCode(0);
					history.setAlarmTime(calSMS.getTimeInMillis());
					history.setClientId(clientId);
					history.setAppointmentOrEventTime(eventTime);
					// Event id 1 is the birthday; other events use the event reminder type
					history.setMessageType(eventId > 1 ? 6 : 5);
					// Status 1 marks a sent message; the failure branch writes 3 with a cause, and
					// EventSMSAlarmReceiver writes 2 for a scheduled one.
					history.setMessageStatus(1);
					history.setStatusCause("");
					history.setAppointmentId(0);
					history.setSmsBody(templateString);

					// The adapter is the single instance held by AppController; it is opened just
					// for this insert and closed right after.
					dbAdapter.open();
					dbAdapter.addMessageHistory(history);
					dbAdapter.close();
				}

				SharedPreferences prefs;
				prefs = AppController.getInstance().getPrefsManager();

				boolean isSMSNotificationOn;
				// A preference that was never saved counts as on.
				isSMSNotificationOn = prefs.getBoolean("is_sms_notification_on",
						true);

				if (isSMSNotificationOn) {
					clientFirstName = intent.getExtras().getString(
							AppConstants.CLIENT_FIRST_NAME);
					clientLastName = intent.getExtras().getString(
							AppConstants.CLIENT_LAST_NAME);

					clientFullName = clientFirstName;
					// The last name is appended only when it is not blank, e.g. "Ana" and "Lee"
					// give "Ana Lee", while "Ana" and "  " give "Ana".
					if (clientLastName.trim().length() > 0)
						clientFullName += " " + clientLastName;

					String sentToText;
					sentToText = context.getString(R.string.label_sms_sent_to);
				}

			}
			break;
		default:
			if (context != null && intent != null) {
				context.stopService(new Intent(context,
						SendEventReminderSMSService.class));

				// The unknown-error text stays as the cause for any result code other than the
				// four matched below.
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

				int clientId, eventId;
				long eventTime;
				String templateString;

				extras = intent.getExtras();

				if (extras != null) {
					clientId = extras.getInt(AppConstants.CLIENT_ID, 0);
					eventId = extras.getInt(AppConstants.CLIENT_EVENT_ID, 0);
					eventTime = extras.getLong(AppConstants.APPOINTMENT_DATE, 0);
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
					history.setAppointmentOrEventTime(eventTime);
					// Same type rule as the success branch: event id 2 or higher gives 6, and 1 or
					// a missing id (0) gives 5.
					history.setMessageType(eventId > 1 ? 6 : 5);
					// Status 3 marks a failed send, and strError is stored as its cause.
					history.setMessageStatus(3);
					history.setStatusCause(strError);
					history.setAppointmentId(0);
					history.setSmsBody(templateString);

					dbAdapter.open();
					dbAdapter.addMessageHistory(history);
					dbAdapter.close();
				}

				SharedPreferences prefs;
				prefs = AppController.getInstance().getPrefsManager();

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

					// On failure the name is extended with the cause label and the error text,
					// e.g. "Ana Lee <cause label> <radio error text>".
					clientFullName += " " + context.getString(R.string.label_cause) + " " + strError;

					String failedText;
					failedText = context.getString(R.string.label_sms_failed);
				}

			}

			break;
		}
	}

	
}
