/*
 * Handles a scheduled alarm for one appointment. It deletes the alarm and message-history rows
 * stored under the broadcast's alarm code. It then reads the appointment's time and service name,
 * and a client's id and mobile number, from the database. Only when the "user_sms_pack_active"
 * preference is false or unset does it pass these values to
 * Utilities.createNotificationOrSendMessage. The database is opened before the deletes and closed
 * before that hand-off.
 */
package zalnono.android.appointmentmanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Utilities;

public class SMSAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // Both ids default to 0 when absent. A missing or non-positive appointment id makes
            // the receiver do nothing, while a missing alarm code still runs the deletes with code
            // 0.
            final int appointmentId = extras.getInt(AppConstants.APPOINTMENT_ID, 0);
            final int alarmCode = extras.getInt(AppConstants.ALARM_CODE, 0);

            if (appointmentId > 0) {
                AppointmentManagerDatabase database = AppController.getInstance().getDbAdapter();
                database.open();
                // The alarm and its message history are deleted before the appointment is read, so
                // they are removed even when the appointment row no longer exists.
                database.deleteAlarmByCode(alarmCode);
                database.deleteMessageHistoryByCode(alarmCode);

                //Get appointment and client info
                Cursor cAppointment = database.getAppointmentById(appointmentId);

                // These defaults are what gets passed on when the appointment or client rows are
                // missing: time 0, empty strings and client id 0.
                long appointmentTime = 0L;
                String mobileNumber = "", serviceName = "", formattedTime = "";
                int clientId = 0;

                if (cAppointment != null) {
                    if (cAppointment.moveToFirst()) {
                        appointmentTime = cAppointment.getLong(cAppointment.getColumnIndex("appointmentTime"));
                        // The stored epoch milliseconds are formatted with the app-wide user
                        // date-time formatter.
                        formattedTime = AppController.getInstance().getUserDateTimeFormatter().format(appointmentTime);

                        // A non-empty otherServiceLabel takes precedence; a null or empty label
                        // falls back to serviceName.
                        if (cAppointment.getString(cAppointment.getColumnIndex("otherServiceLabel")) != null && cAppointment.getString(cAppointment.getColumnIndex("otherServiceLabel")).length() > 0) {
                            serviceName = cAppointment.getString(cAppointment.getColumnIndex("otherServiceLabel"));
                        }
                        else {
                            serviceName = cAppointment.getString(cAppointment.getColumnIndex("serviceName"));
                        }

                        Cursor cClients = database.getClientsByAppointment(appointmentId);

                        if (cClients != null) {
                            if (cClients.moveToFirst()) {
                                // Each row overwrites clientId and mobileNumber, so with several
                                // clients the values passed on are those of the last row the
                                // cursor returns.
                                do {
                                    clientId = cClients.getInt(cClients.getColumnIndex("clientId"));
                                    mobileNumber = cClients.getString(cClients.getColumnIndex("mobileNumber"));
                                }
                                while(cClients.moveToNext());
                            }

                            if (!cClients.isClosed()) {
                                cClients.close();
                            }
                        }
                    }

                    if (!cAppointment.isClosed()) {
                        cAppointment.close();
                    }
                }

                // Closed only after both cursors are closed; every value needed later is already
                // copied into locals.
                database.close();

                // The hand-off happens only when this preference is false or missing. When it is
                // true, the alarm and history rows are still deleted but nothing else follows.
                if(!AppController.getInstance().getPrefsManager().getBoolean("user_sms_pack_active", false)){
                    Utilities.createNotificationOrSendMessage(context, mobileNumber, "Hello",
                            "", formattedTime, serviceName, clientId, appointmentId,
                            appointmentTime, "","", false, 2);
                }
            }
        }
    }
}
