/*
 * Pushes locally recorded appointments to the primary Google Calendar of the account stored under
 * "google_account". onStartCommand builds an OAuth2 credential for the calendar scope with
 * exponential back-off and, if an account name is stored, starts a CalendarSyncTask with it. On a
 * background thread, and only when the device is online, the task inserts or updates an event for
 * each appointment the database lists for syncing. It then deletes the remote event and the local
 * sync entry for each listed cancelled appointment. The static mRunning flag is raised when a task
 * is built and lowered when it finishes, is cancelled, or the service is destroyed.
 */
package zalnono.android.appointmentmanager.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.GoogleAppointment;
import zalnono.android.appointmentmanager.models.Utilities;

public class GoogleCalendarSyncService extends Service {
    /**
     * Exposed to other classes as a running indicator; this service sets it but does not read it
     * before starting a task.
     */
    public static boolean mRunning = false;

    public GoogleCalendarSyncService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Without an intent or a stored account name, no task starts and the method only returns.
        if (intent != null) {
            SharedPreferences pref = AppController.getInstance().getPrefsManager();

            String[] SCOPES = {CalendarScopes.CALENDAR};

            GoogleAccountCredential mCredential;
            mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());

            String userChosenAccount = pref.getString("google_account", null);
            if (mCredential != null && userChosenAccount != null) {
                mCredential.setSelectedAccountName(userChosenAccount);

                new CalendarSyncTask(mCredential, getApplicationContext()).execute();
            }
        }

        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRunning = false;
    }

    /**
     * Runs one sync pass. mService is the Calendar API client built for the given credential, and
     * mLastError keeps the exception that stopped the pass.
     */
    public class CalendarSyncTask extends AsyncTask<Void, Void, String> {
        private com.google.api.services.calendar.Calendar mService = null;
        private Exception mLastError = null;
        private Context mContext;

        private GoogleAccountCredential mCredentials;

        public CalendarSyncTask(GoogleAccountCredential credentials, Context context) {
            // Set in the constructor, which runs on the caller's thread before execute(), so the
            // flag is already raised when onStartCommand returns.
            mRunning = true;
            mContext = context;
            mCredentials = credentials;

            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            // The application name comes from app_name; the root URL is whatever
            // AppConstants.serverUrl returns for the library's default root.
            mService = new com.google.api.services.calendar.Calendar.Builder(transport, jsonFactory, mCredentials).setApplicationName(mContext.getString(R.string.app_name)).setRootUrl(AppConstants.serverUrl(com.google.api.services.calendar.Calendar.DEFAULT_ROOT_URL)).build();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // When offline, the pass cancels itself, which makes AsyncTask run onCancelled
                // instead of onPostExecute.
                if (Utilities.isDeviceOnline(mContext)) {
                    AppointmentManagerDatabase database = AppController.getInstance().getDbAdapter();

                    //Add Appointments that need to be synced to Google Calendar
                    List<GoogleAppointment> appointments = database.getAppointmentsToSyncWithGoogleCalendar();
                    // An IOException from any one appointment ends the whole pass here, so later
                    // appointments and the entire deletion loop wait for the next run.
                    for (GoogleAppointment appointment : appointments) {
                        addCalendarEvents(appointment, database, false);
                    }

                    //Delete Appointments that need to be deleted on Google Calendar
                    List<GoogleAppointment> cancelledAppointments = database.getDeletedSyncEntries();
                    for (GoogleAppointment appointment : cancelledAppointments) {
                        addCalendarEvents(appointment, database, true);
                    }
                }
                else {
                    cancel(true);
                }
            }
            catch (Exception e) {
                // The error is kept for onCancelled, and cancel(true) makes AsyncTask skip
                // onPostExecute.
                mLastError = e;
                cancel(true);
            }

            return null;
        }

        /**
         * When isCancelled is false, it builds an event, inserts or updates it, and stores the
         * returned event id. When true, it deletes the remote event if one exists, then the local
         * sync entry. The database is opened and closed around each write only.
         */
        private void addCalendarEvents(GoogleAppointment appointment, AppointmentManagerDatabase database, boolean isCancelled) throws IOException {

            if (!isCancelled) {
                String status = "";

                // Status 2 appends the completed label, so service S with customer C becomes "S
                // <with> C <completed>", using the localized label strings.
                if (appointment.getAppointmentStatus() == 2) {
                    status = " " + mContext.getString(R.string.label_is_completed);
                }

                Event event = new Event()
                        .setSummary(appointment.getServiceName() + " " + mContext.getString(R.string.label_with) + " " + appointment.getCustomerName() + status)
                        .setDescription(mContext.getString(R.string.app_name));

                String timezone = TimeZone.getDefault().getID();

                // The Calendar round trip leaves the millisecond value unchanged. The event takes
                // that instant, plus the device's default zone ID, for both start and end.
                java.util.Calendar cal = java.util.Calendar.getInstance();
                cal.setTimeZone(TimeZone.getDefault());
                cal.setTimeInMillis(appointment.getAppointmentStartTime());

                DateTime dateTime = new DateTime(cal.getTimeInMillis());
                EventDateTime eventDateTime = new EventDateTime()
                        .setDateTime(dateTime)
                        .setTimeZone(timezone);
                event.setStart(eventDateTime);

                cal = java.util.Calendar.getInstance();
                cal.setTimeZone(TimeZone.getDefault());
                cal.setTimeInMillis(appointment.getAppointmentEndTime());

                dateTime = new DateTime(cal.getTimeInMillis());
                eventDateTime = new EventDateTime()
                        .setDateTime(dateTime)
                        .setTimeZone(timezone);
                event.setEnd(eventDateTime);

                // Status 1 gets color id "9"; every other status, including 2, gets "10".
                if (appointment.getAppointmentStatus() == 1) {
                    event.setColorId("9");
                }
                else {
                    event.setColorId("10");
                }

                // An event id of "0" means no remote event exists yet, so one is inserted; any
                // other id is updated in place on the "primary" calendar.
                if (appointment.getCalendarEventId().equals("0")) {
                    event = mService.events().insert("primary", event).execute();
                }
                else {
                    event = mService.events().update("primary", appointment.getCalendarEventId(), event).execute();
                }

                // The id returned by insert or update is written back, so the next pass updates
                // this event instead of inserting another.
                if (event != null) {
                    if (event.getId() != null) {

                        database.open();
                        database.updateCalendarSyncDetails(event.getId(), appointment.getAppointmentId());
                        database.close();
                    }
                }
            }
            else {
                //Delete cancelled events from Google Calendar
                if (!appointment.getCalendarEventId().equals("0")) {
                    try {
                        mService.events().delete("primary", appointment.getCalendarEventId()).execute();
                    }
                    catch (GoogleJsonResponseException e) {
                        // 404 and 410 mean the event is already absent, so they count as deleted.
                        // Any other error status is rethrown and ends the pass before the local
                        // entry is removed.
                        if (e.getStatusCode() != 404 && e.getStatusCode() != 410) {
                            throw e;
                        }
                    }
                }

                // The local sync entry is deleted only after the remote delete returns or the
                // event is found to be absent; if that call otherwise throws, the entry stays for
                // the next run.
                database.open();
                database.deleteCalendarSyncEntry(appointment.getAppointmentId());
                database.close();
            }
        }

        @Override
        protected void onCancelled() {
            // Runs when the pass was cancelled for being offline or for an error, and lowers the
            // flag so mRunning does not stay raised.
            mRunning = false;

            if (mLastError != null) {
                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {

                } else if (mLastError instanceof UserRecoverableAuthIOException) {

                }
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // Normal completion; the response is always null and is not used.
            mRunning = false;
        }
    }
}
