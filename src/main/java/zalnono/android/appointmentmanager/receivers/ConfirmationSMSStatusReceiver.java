/*
 * Records the outcome of a sent confirmation SMS in the message history table. The result code of
 * the broadcast picks the branch. RESULT_OK logs a row with status 1 and no cause. Any other code
 * is mapped to a readable cause and logged with status 3. Both branches stop
 * SendConfirmationSMSService first and take the client, appointment, time and body from the intent
 * extras. They open the shared database adapter from AppController only around the one insert.
 * Unlike the status-change receiver, the message type here depends on whether an appointment id is
 * present.
 */
package zalnono.android.appointmentmanager.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;

import java.util.Calendar;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.MessageHistory;
import zalnono.android.appointmentmanager.services.SendConfirmationSMSService;

public class ConfirmationSMSStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only RESULT_OK is treated as sent; every other code attached to the broadcast goes to
        // the default branch.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                if (context != null && intent != null) {
                    // Stopping the service comes before the extras check, so it happens even when
                    // no extras arrive.
                    context.stopService(new Intent(context, SendConfirmationSMSService.class));
                    int clientID;
                    int apptId;
                    long apptTime;
                    String smsBody;
                    Bundle extras;
                    extras = intent.getExtras();
                    if (extras != null) {
                        // Missing extras fall back to 0 for the ids and the time and to an empty
                        // body; no appointment status is read in this receiver.
                        clientID = extras.getInt(AppConstants.CLIENT_ID, 0);
                        apptTime = extras.getLong(AppConstants.APPOINTMENT_DATE, 0);
                        apptId = extras.getInt(AppConstants.APPOINTMENT_ID, 0);
                        smsBody = extras.getString(AppConstants.TEMPLATE_BODY, "");
                        AppointmentManagerDatabase dbAdapter = AppController.getInstance().getDbAdapter();
                        // The logged time is now cut to the whole minute; for example,
                        // 09:30:59.999 becomes 09:30:00.000.
                        Calendar normalizedTime = Calendar.getInstance();
                        normalizedTime.set(Calendar.SECOND, 0);
                        normalizedTime.set(Calendar.MILLISECOND, 0);
                        MessageHistory history = new MessageHistory();
                        history.setAlarmCode(0);
                        history.setAlarmTime(normalizedTime.getTimeInMillis());
                        history.setClientId(clientID);
                        history.setAppointmentOrEventTime(apptTime);
                        // A positive appointment id records message type 1, otherwise type 0; for
                        // example, id 17 gives 1, while a missing id, read as 0, gives 0.
                        if (apptId > 0)
                            history.setMessageType(1);
                        else
                            history.setMessageType(0);
                        history.setMessageStatus(1);
                        history.setStatusCause("");
                        history.setAppointmentId(apptId);
                        history.setSmsBody(smsBody);
                        // Open and close bracket the single insert, so the database is released
                        // before the notification check.
                        dbAdapter.open();
                        dbAdapter.addMessageHistory(history);
                        dbAdapter.close();
                    }

                    // With no stored value the preference counts as on.
                    if (AppController.getInstance().getPrefsManager().getBoolean("is_sms_notification_on", true)) {
                        String clientName;
                        String firstName = intent.getExtras().getString(AppConstants.CLIENT_FIRST_NAME);
                        String lastName = intent.getExtras().getString(AppConstants.CLIENT_LAST_NAME);

                        // The name joins first and last with a space only when the last name has
                        // non-blank text.
                        if (lastName.trim().length() > 0)
                            clientName = firstName + " " + lastName;
                        else clientName = firstName;
                    }
                }
                break;
            default:
                if (context != null && intent != null) {
                    context.stopService(new Intent(context, SendConfirmationSMSService.class));
                    String errCause;

                    // The four listed SmsManager failure codes get their own labels; any other
                    // failing code gets the unknown-error label.
                    switch (getResultCode()) {
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            errCause = context.getString(R.string.label_error_generic);
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            errCause = context.getString(R.string.label_error_radio);
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            errCause = context.getString(R.string.label_error_pdu);
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            errCause = context.getString(R.string.label_error_service);
                            break;
                        default:
                            errCause = context.getString(R.string.label_error_unknown);
                            break;
                    }

                    int clientID;
                    int apptId;
                    long apptTime;
                    String smsBody;
                    Bundle extras;
                    extras = intent.getExtras();
                    if (extras != null) {
                        // Reads the same extras with the same fallbacks as the success branch.
                        clientID = extras.getInt(AppConstants.CLIENT_ID, 0);
                        apptTime = extras.getLong(AppConstants.APPOINTMENT_DATE, 0);
                        apptId = extras.getInt(AppConstants.APPOINTMENT_ID, 0);
                        smsBody = extras.getString(AppConstants.TEMPLATE_BODY, "");
                        AppointmentManagerDatabase dbAdapter = AppController.getInstance().getDbAdapter();
                        Calendar normalizedTime = Calendar.getInstance();
                        normalizedTime.set(Calendar.SECOND, 0);
                        normalizedTime.set(Calendar.MILLISECOND, 0);
                        MessageHistory history = new MessageHistory();
                        history.setAlarmCode(0);
                        history.setAlarmTime(normalizedTime.getTimeInMillis());
                        history.setClientId(clientID);
                        history.setAppointmentOrEventTime(apptTime);
                        // Same rule as the success branch: type 1 for a positive appointment id,
                        // type 0 otherwise.
                        if (apptId > 0)
                            history.setMessageType(1);
                        else
                            history.setMessageType(0);
                        // The failed send is stored with status 3 and the label picked above as
                        // its cause.
                        history.setMessageStatus(3);
                        history.setStatusCause(errCause);
                        history.setAppointmentId(apptId);
                        history.setSmsBody(smsBody);
                        dbAdapter.open();
                        dbAdapter.addMessageHistory(history);
                        dbAdapter.close();
                    }

                    if (AppController.getInstance().getPrefsManager().getBoolean("is_sms_notification_on", true)) {
                        String clientName;
                        String firstName = intent.getExtras().getString(AppConstants.CLIENT_FIRST_NAME);
                        String lastName = intent.getExtras().getString(AppConstants.CLIENT_LAST_NAME);

                        if (lastName.trim().length() > 0)
                            clientName = firstName + " " + lastName;
                        else clientName = firstName;

                        String content = clientName + " " + context.getString(R.string.label_cause) + " " + errCause;
                        String title = context.getString(R.string.label_sms_failed);
                    }
                }
                break;
        }
    }
}
