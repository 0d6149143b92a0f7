/*
 * Records the outcome of a manually sent SMS from this broadcast's result code. Success writes a
 * history row with status 1; any other code is mapped to a localized error text and written with
 * status 3. Unlike the event and reminder receivers, the message type and appointment id come from
 * the intent's extras. After each write, if MessageHistoryActivity reports its screen active, its
 * static populateFilteredSMSHistory is called to refresh the list. Both branches then read the
 * notification preference and build the client's display name.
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
import zalnono.android.appointmentmanager.MessageHistoryActivity;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.MessageHistory;
import zalnono.android.appointmentmanager.services.SendManualSMSService;

public class ManualSMSStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras;
		String clientFirstName;
		String clientLastName;
		String clientFullName;
		// Each branch fills messageType separately from the MESSAGE_TYPE extra, which defaults to
		// 0 when absent.
		int messageType;

		switch (getResultCode()) {
		case Activity.RESULT_OK:

			if (context != null && intent != null) {
				// The manual sending service is stopped on either result, once the status is
				// known.
				context.stopService(new Intent(context,
						SendManualSMSService.class));

				extras = intent.getExtras();

				int clientId, appointmentId;
				long appointmentTime;
				String templateString;

				if (extras != null) {
					// Missing extras default to 0 for ids, time and type and to "" for the
					// template; the row is still written.
					clientId = extras.getInt(AppConstants.CLIENT_ID, 0);
					appointmentTime = extras.getLong(
							AppConstants.APPOINTMENT_DATE, 0);
					appointmentId = extras.getInt(AppConstants.APPOINTMENT_ID,
							0);
					messageType = extras.getInt(AppConstants.MESSAGE_TYPE, 0);
					templateString = extras.getString(
							AppConstants.TEMPLATE_BODY, "");

					AppointmentManagerDatabase dbAdapter;
					dbAdapter = AppController.getInstance().getDbAdapter();

					// The send time is stored at whole-minute precision, e.g. 09:15:59.900 becomes
					// 09:15:00.000.
					Calendar calSMS = Calendar.getInstance();
					calSMS.set(Calendar.SECOND, 0);
					calSMS.set(Calendar.MILLISECOND, 0);

					MessageHistory history = new MessageHistory();
					// The row is not tied to a scheduled alarm, so its alarm code is 0, while the
					// appointment id comes from the extras.
					history.setAlarmCode(0);
					history.setAlarmTime(calSMS.getTimeInMillis());
					history.setClientId(clientId);
					history.setAppointmentOrEventTime(appointmentTime);
					history.setMessageType(messageType);
					// Status 1 marks a sent message; the failure branch uses 3.
					history.setMessageStatus(1);
					history.setStatusCause("");
					history.setAppointmentId(appointmentId);
					history.setSmsBody(templateString);

					dbAdapter.open();
					dbAdapter.addMessageHistory(history);
					dbAdapter.close();
				}

				// isHistoryScreenActive is a static flag on the activity; the refresh runs whether
				// or not extras were present.
				if(MessageHistoryActivity.isHistoryScreenActive) {
					MessageHistoryActivity.populateFilteredSMSHistory(0);
				}
				
				SharedPreferences prefs;
				prefs = AppController.getInstance().getPrefsManager();

				boolean isSMSNotificationOn;
				// Defaults to true when the preference was never saved.
				isSMSNotificationOn = prefs.getBoolean("is_sms_notification_on",
						true);

				if (isSMSNotificationOn) {
					clientFirstName = intent.getExtras().getString(
							AppConstants.CLIENT_FIRST_NAME);
					clientLastName = intent.getExtras().getString(
							AppConstants.CLIENT_LAST_NAME);

					clientFullName = clientFirstName;
					// The last name is added only if it is non-blank, e.g. "Sam" and "" give
					// "Sam".
					if (clientLastName.trim().length() > 0) {
						clientFullName += " " + clientLastName;
					}
				}

			}
			break;
		default:
			if (context != null && intent != null) {
				context.stopService(new Intent(context,
						SendManualSMSService.class));

				// The unknown-error text is kept for any result code that is not one of the four
				// cases below.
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

					// The type is read the same way as in the success branch and defaults to 0.
					messageType = extras.getInt(AppConstants.MESSAGE_TYPE, 0);
					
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
					history.setMessageType(messageType);
					// Status 3 marks a failed send, with strError stored as its cause.
					history.setMessageStatus(3);
					history.setStatusCause(strError);
					history.setAppointmentId(appointmentId);
					history.setSmsBody(templateString);

					dbAdapter.open();
					dbAdapter.addMessageHistory(history);
					dbAdapter.close();
				}

				// The same refresh runs after a failure, so the history screen also shows failed
				// rows.
				if(MessageHistoryActivity.isHistoryScreenActive) {
					MessageHistoryActivity.populateFilteredSMSHistory(0);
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

					// On failure the display name carries the cause label and the error text, e.g.
					// "Sam Roy <cause label> <no service text>".
					clientFullName += " " + context.getString(R.string.label_cause) + " " + strError;

					String failedText;
					failedText = context.getString(R.string.label_sms_failed);
				}

			}

			break;
		}
	}

	
}
