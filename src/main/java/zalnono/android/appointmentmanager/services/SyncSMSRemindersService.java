/*
 * Sends batches of SMS reminder data to the server one request at a time and reports each result
 * as a notification. onStartCommand reads up to five JSON-array strings from the start intent,
 * keeps them all in fields, and sends the first non-empty one. onApiResponse then clears the batch
 * that was answered, notifies the user, and sends the next non-empty batch in the same priority
 * order. Only one AppointmentManagerAPIProvider is in flight at a time, which mApiProvider being
 * non-null marks. Starts that arrive meanwhile are queued in mWaitingStarts and replayed once the
 * chain of batches has drained.
 */
package zalnono.android.appointmentmanager.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.dataproviders.AppointmentManagerAPIProvider;
import zalnono.android.appointmentmanager.models.Utilities;

public class SyncSMSRemindersService extends Service implements AppointmentManagerAPIProvider.ApiResponseListener {


    /**
     * Read for the online user id on every request, but only assigned in onStartCommand, so the
     * follow-up requests in onApiResponse rely on a start having set it.
     */
    private SharedPreferences mSharedPrefs;

    /**
     * Non-null while a request awaits its response; onStartCommand checks it to decide between
     * sending now and queuing the intent.
     */
    private AppointmentManagerAPIProvider mApiProvider;




    /**
     * Returning null means clients cannot bind; the service is driven only by start intents and
     * API callbacks.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    /**
     * Pending batches, one per request type, each a JSON array string from the start intent; an
     * empty string means nothing is left to send for that type, and onApiResponse empties the one
     * just answered.
     */
    private String mRemindersArray = "", mInstantSMSArray = "", mEventRemindersArray = "", mAppointmentRemindersDeletionArray = "", mEventRemindersDeletionArray = "";

    /**
     * Start intents received while a request was in flight, kept in arrival order and replayed by
     * the loop at the end of onApiResponse.
     */
    private final ArrayList<Intent> mWaitingStarts = new ArrayList<Intent>();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A start that comes while a request is awaiting its response waits for the whole queue
        // to be sent, so that its batches overwrite no queued ones.
        if(intent != null && mApiProvider != null)
        {
            mWaitingStarts.add(intent);
        }
        else if(intent != null)
        {
            Bundle bundleData = intent.getExtras();

            try {

                if(bundleData != null)
                {
                    // Fetched on each fresh start because onApiResponse also reads it when
                    // building follow-up requests.
                    mSharedPrefs = AppController.getInstance().getPrefsManager();

                    // All five extras are stored, not just the one sent now, because the rest are
                    // sent from onApiResponse. Example: with instant_sms and reminder_event both
                    // set, SendInstantSMSToClient goes first and ScheduleEventReminders follows
                    // its response.
                    mRemindersArray = bundleData.getString("reminder_appointment", "");
                    mInstantSMSArray = bundleData.getString("instant_sms", "");
                    mEventRemindersArray = bundleData.getString("reminder_event", "");
                    mAppointmentRemindersDeletionArray = bundleData.getString("app_reminder_del", "");
                    mEventRemindersDeletionArray = bundleData.getString("event_reminder_del", "");

                    String data = "", requestType = "";

                    // The first non-empty extra in this fixed order picks the request type, and
                    // the chain in onApiResponse continues in the same order.
                    if(mRemindersArray.length() > 0)
                    {
                        data = mRemindersArray;
                        requestType = "ScheduleSMSReminders";
                    }
                    else if(mInstantSMSArray.length() > 0)
                    {
                        data = mInstantSMSArray;
                        requestType = "SendInstantSMSToClient";
                    }
                    else if(mEventRemindersArray.length() > 0)
                    {
                        data = mEventRemindersArray;
                        requestType = "ScheduleEventReminders";
                    }
                    else if(mAppointmentRemindersDeletionArray.length() > 0)
                    {
                        data = mAppointmentRemindersDeletionArray;
                        requestType = "DeleteSMSReminders";
                    }
                    else
                    {
                        // Also reached when every extra is empty; the empty string then fails to
                        // parse as a JSON array, and the catch below ends the start without a
                        // request.
                        data = mEventRemindersDeletionArray;
                        requestType = "DeleteEventReminders";
                    }

                    JSONArray dataArray = new JSONArray(data);

                    // Every request body has the same shape: the key, the online user id (0 if
                    // absent from preferences) and the batch under Schedules.
                    JSONObject requestObject = new JSONObject();
                    requestObject.put("SecureKey", "YOUR_SECURE_KEY");
                    requestObject.put("UserId", mSharedPrefs.getInt("user_id_online", 0));
                    requestObject.put("Schedules", dataArray);

                    // Assigned before execute so that any start arriving before the response is
                    // queued rather than sent alongside it.
                    mApiProvider = new AppointmentManagerAPIProvider(this, requestType, requestObject.toString());
                    mApiProvider.execute();

                }

            } catch (JSONException e) {}
        }

        // START_NOT_STICKY: if the process is killed, the system does not restart the service
        // until a new start intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onApiResponse(String error, String response, String requestType) {


        // Cleared first so that the chain below and the queue loop at the end see no request in
        // flight.
        mApiProvider = null;

        String title = "Notification", data = "";


        // Matches the answered type to its batch, keeps a copy for the notification and empties
        // the field so the chain below does not send it again; an unknown type leaves the title as
        // Notification and data empty.
        if(requestType.equals("ScheduleSMSReminders"))
        {
            data = mRemindersArray;
            mRemindersArray = "";
            title = "Reminder SMS";
        }
        else if(requestType.equals("SendInstantSMSToClient"))
        {
            data = mInstantSMSArray;
            mInstantSMSArray = "";
            title = "Instant SMS";
        }
        else if(requestType.equals("ScheduleEventReminders"))
        {
            data = mEventRemindersArray;
            mEventRemindersArray = "";
            title = "Event Reminder SMS";
        }
        else if(requestType.equals("DeleteSMSReminders"))
        {
            data = mAppointmentRemindersDeletionArray;
            mAppointmentRemindersDeletionArray = "";
            title = "Delete Reminder";
        }
        else if(requestType.equals("DeleteEventReminders"))
        {
            data = mEventRemindersDeletionArray;
            mEventRemindersDeletionArray = "";
            title = "Delete Event Reminder";
        }


        // An empty error means a response body arrived, which is expected to be JSON with Message
        // and Status.
        if(error.length() == 0)
        {
            String responseMsg = "";
            String statusCode = "";
            try {

                JSONObject jsonResponse = new JSONObject(response);

                responseMsg = jsonResponse.getString("Message");
                statusCode =  jsonResponse.getString("Status");


            } catch (JSONException e) {
                // A malformed body is reported with the exception text and status 0, the same as
                // any failure.
                responseMsg = e.toString();
                statusCode = "0";
            }

            // On status 200 the batch is left out of the notification; any other status passes the
            // batch along with it.
            Utilities.showGeneralNotificationToUser(this, title,
                    responseMsg, statusCode,statusCode.equals("200") ? "" : data, requestType);

        }
        else
        {
            // Transport errors go out with status 0 and the batch.
            Utilities.showGeneralNotificationToUser(this, title,
                    error, "0",data, requestType);
        }


        // Sends the next pending batch, if any. At most one goes per response, and its own
        // response continues the chain. A parse failure ends this step with mApiProvider still
        // null, so the queue below is drained.
        try {
            if (mInstantSMSArray.length() > 0) {
                //Send Instant SMS to the Server

                JSONArray dataArray = new JSONArray(mInstantSMSArray);

                JSONObject requestObject = new JSONObject();
                requestObject.put("SecureKey", "YOUR_SECURE_KEY");
                requestObject.put("UserId", mSharedPrefs.getInt("user_id_online", 0));
                requestObject.put("Schedules", dataArray);

                mApiProvider = new AppointmentManagerAPIProvider(this, "SendInstantSMSToClient", requestObject.toString());
                mApiProvider.execute();

            } else if (mEventRemindersArray.length() > 0) {
                //Sync Event Reminder SMS to the Server

                JSONArray dataArray = new JSONArray(mEventRemindersArray);

                JSONObject requestObject = new JSONObject();
                requestObject.put("SecureKey", "YOUR_SECURE_KEY");
                requestObject.put("UserId", mSharedPrefs.getInt("user_id_online", 0));
                requestObject.put("Schedules", dataArray);

                mApiProvider = new AppointmentManagerAPIProvider(this, "ScheduleEventReminders", requestObject.toString());
                mApiProvider.execute();
            }
            else if (mAppointmentRemindersDeletionArray.length() > 0)
            {
                //Delete Appointments Reminders from the Server

                JSONArray dataArray = new JSONArray(mAppointmentRemindersDeletionArray);

                JSONObject requestObject = new JSONObject();
                requestObject.put("SecureKey", "YOUR_SECURE_KEY");
                requestObject.put("UserId", mSharedPrefs.getInt("user_id_online", 0));
                requestObject.put("Schedules", dataArray);

                mApiProvider = new AppointmentManagerAPIProvider(this, "DeleteSMSReminders", requestObject.toString());
                mApiProvider.execute();
            }
            else if (mEventRemindersDeletionArray.length() > 0)
            {
                //Delete Event Reminders from the Server

                JSONArray dataArray = new JSONArray(mEventRemindersDeletionArray);

                JSONObject requestObject = new JSONObject();
                requestObject.put("SecureKey", "YOUR_SECURE_KEY");
                requestObject.put("UserId", mSharedPrefs.getInt("user_id_online", 0));
                requestObject.put("Schedules", dataArray);

                mApiProvider = new AppointmentManagerAPIProvider(this, "DeleteEventReminders", requestObject.toString());
                mApiProvider.execute();
            }
        } catch (JSONException e) {}

        // Replays queued starts only while no request is pending. Each replayed start either sends
        // a request, which stops the loop, or sends nothing, and then the next queued start is
        // tried.
        while (mApiProvider == null && !mWaitingStarts.isEmpty())
            onStartCommand(mWaitingStarts.remove(0), 0, 0);
    }
}
