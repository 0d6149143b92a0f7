/*
 * Records the outcome of a sent SMS tied to an appointment status in the message history table.
 * The result code of the broadcast picks the branch. RESULT_OK logs a row with status 1 and an
 * empty cause. Any other code is turned into a readable cause string and logged with status 3.
 * Both branches stop SendConfirmationSMSService, read client, appointment, time, status and body
 * from the intent extras, and open the shared database adapter from AppController only around the
 * single insert. Each branch then reads the client name when the SMS notification preference is
 * on.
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

public class CompletedOrCancelledSMSStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The result code is the value attached to this broadcast; only RESULT_OK counts as sent,
        // and every other value, including SmsManager error codes, falls to the default branch.
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                if (context != null && intent != null) {
                    // The service is stopped before the extras are checked, so it ends even when
                    // the intent carries no extras.
                    context.stopService(new Intent(context, SendConfirmationSMSService.class));
                    int clientID;
                    int apptId;
                    long apptTime;
                    String smsBody;
                    int appointmentStatus;
                    Bundle extras;
                    extras = intent.getExtras();
                    if (extras != null) {
                        // No default is given here, so a missing status reads as 0 and later
                        // selects message type 3; the ids and time fall back to 0 and the body to
                        // an empty string.
                        appointmentStatus = extras.getInt(AppConstants.APPOINTMENT_STATUS);
                        clientID = extras.getInt(AppConstants.CLIENT_ID, 0);
                        apptTime = extras.getLong(AppConstants.APPOINTMENT_DATE, 0);
                        apptId = extras.getInt(AppConstants.APPOINTMENT_ID, 0);
                        smsBody = extras.getString(AppConstants.TEMPLATE_BODY, "");
                        AppointmentManagerDatabase dbAdapter = AppController.getInstance().getDbAdapter();
                        // Stamps the history row with the current time cut to the whole minute;
                        // for example, 10:15:42.318 becomes 10:15:00.000.
                        Calendar normalizedTime = Calendar.getInstance();
                        normalizedTime.set(Calendar.SECOND, 0);
                        normalizedTime.set(Calendar.MILLISECOND, 0);
                        MessageHistory history = new MessageHistory();
                        history.setAlarmCode(0);
                        history.setAlarmTime(normalizedTime.getTimeInMillis());
                        history.setClientId(clientID);
                        history.setAppointmentOrEventTime(apptTime);
                        // Status values above 2 record message type 4, others type 3; for example,
                        // status 3 gives 4 and status 2 gives 3.
                        if (appointmentStatus > 2)
                            history.setMessageType(4);
                        else
                            history.setMessageType(3);
                        history.setMessageStatus(1);
                        history.setStatusCause("");
                        history.setAppointmentId(apptId);
                        history.setSmsBody(smsBody);
                        // The adapter is opened just for this insert and closed right after, so
                        // this receiver never leaves the database open.
                        dbAdapter.open();
                        dbAdapter.addMessageHistory(history);
                        dbAdapter.close();
                    }

                    // The preference defaults to true, so when no value has been stored the name
                    // is still read.
                    if (AppController.getInstance().getPrefsManager().getBoolean("is_sms_notification_on", true)) {
                        String clientName;
                        String firstName = intent.getExtras().getString(AppConstants.CLIENT_FIRST_NAME);
                        String lastName = intent.getExtras().getString(AppConstants.CLIENT_LAST_NAME);

                        // The full name is first and last joined by one space when the last name
                        // has non-blank text; otherwise it is the first name alone.
                        if (lastName.trim().length() > 0)
                            clientName = firstName + " " + lastName;
                        else clientName = firstName;

                        String title = context.getString(R.string.label_sms_sent_to);
                    }
                }
                break;
            default:
                if (context != null && intent != null) {
                    context.stopService(new Intent(context, SendConfirmationSMSService.class));
                    String errCause;

                    // Maps the four listed SmsManager failure codes to their own labels; any other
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
                    int appointmentStatus;
                    Bundle extras;
                    extras = intent.getExtras();
                    if (extras != null) {
                        // Same extras and defaults as the success branch; only the status and the
                        // cause below differ in the stored row.
                        appointmentStatus = extras.getInt(AppConstants.APPOINTMENT_STATUS);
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
                        if (appointmentStatus > 2)
                            history.setMessageType(4);
                        else
                            history.setMessageType(3);
                        // The failure branch stores status 3 together with the label chosen above
                        // as the cause.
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
