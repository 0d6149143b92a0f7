/*
 * Hosts the flow that turns Google Calendar sync on or off for the signed-in Google account and
 * stores that choice in the default shared preferences. On creation the activity builds an OAuth2
 * credential, restores any saved account, checks Google Play Services and the GET_ACCOUNTS
 * permission, and then shows a non-cancelable settings dialog. Picking an account in that dialog
 * goes through the system chooser. Its result is saved and then tested by MakeRequestTask, which
 * inserts a calendar event in the background. All of these classes share one set of static fields:
 * the current activity, the preferences, the credential, the account name and the dialog's views.
 * This means each nested class can only run while an activity instance is alive and has been
 * stored in those fields.
 */
package zalnono.android.appointmentmanager;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;

import java.io.IOException;
import java.util.Arrays;
import java.util.TimeZone;

import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Utilities;

/**
 * All state lives in static fields, so the nested dialogs and the task reach the activity and its
 * widgets through them rather than through references of their own.
 */
public class GoogleSyncActivity extends AppCompatActivity {

    // Constants
    private static final int REQUEST_ACCOUNT_PICKER = 1000;
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on these three values.
     */
    private static final int REQUEST_AUTHORIZATION = 1001;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    /**
     * Used only with requestPermissions and matched in onRequestPermissionsResult, which is a
     * separate callback from onActivityResult.
     */
    private static final int REQUEST_ID_GET_ACCOUNTS = 1;

    /**
     * Full read/write calendar access, which the event insert in addCalendarEvent needs.
     */
    private static final String[] SCOPES = {CalendarScopes.CALENDAR};

    // Static members
    private static SharedPreferences mSharedPrefs;
    /**
     * Set in onCreate and cleared in onDestroy only by the instance that set it. Every static
     * helper and nested class dereferences it without a null check.
     */
    private static GoogleSyncActivity sGoogleSyncActivity;

    /**
     * Built once per onCreate; its selected account decides which account every MakeRequestTask
     * call uses.
     */
    private static GoogleAccountCredential mCredential;
    private static String mGoogleAccount;

    /**
     * Filled by GoogleCalendarSyncDialogFragment.onCreateDialog and read by onActivityResult. They
     * stay null until that dialog has been created.
     */
    private static TextView mPickLabel;
    private static Button mAccountButton;
    private static Switch mSyncSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before isGooglePlayServicesAvailable below, because that static method
        // reads it.
        sGoogleSyncActivity = this;
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Initialize credentials
        mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());


        // Key "google_account" is written by onActivityResult after a successful account pick.
        mGoogleAccount = mSharedPrefs.getString("google_account", null);

        if(mCredential != null && mGoogleAccount != null) {
            mCredential.setSelectedAccountName(mGoogleAccount);
        }

        // When Play Services is missing, the sync dialog is not shown; only the resolution dialog
        // from acquireGooglePlayServices may appear.
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        }else if (savedInstanceState == null) {
            GoogleCalendarSyncDialogFragment syncFrag = new GoogleCalendarSyncDialogFragment();
            syncFrag.setCancelable(false);
            syncFrag.show(getSupportFragmentManager(), "sync_settings");
        }
        // Runs on every creation, whether or not Play Services was available.
        checkValidUserPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the statics; clearing them then would break
        // that instance.
        if (sGoogleSyncActivity == this) {
            sGoogleSyncActivity = null;
            mPickLabel = null;
            mAccountButton = null;
            mSyncSwitch = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // Only a failure is reported; a successful resolution leaves the activity as it is
            // without showing the sync dialog.
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode != Activity.RESULT_OK) {
                    ErrorDialog errDialog = new ErrorDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", getString(R.string.alert_no_play_service));
                    errDialog.setArguments(bundle);
                    errDialog.show(sGoogleSyncActivity.getSupportFragmentManager(), "val_alert");
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // A cancelled chooser or missing extras changes nothing, so the previously stored
                // account stays in effect.
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        SharedPreferences.Editor editor = mSharedPrefs.edit();
                        editor.putString("google_account", accountName);
                        editor.apply();
                        // Order matters: the credential must hold the new account before
                        // MakeRequestTask is built with it, or the test insert would run as the
                        // old account.
                        mCredential.setSelectedAccountName(accountName);
                        mAccountButton.setText(accountName);
                        // The account is saved before the test call succeeds; only the sync flag
                        // depends on the task's result in onPostExecute.
                        new MakeRequestTask(mCredential).execute();
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                if (resultCode == Activity.RESULT_OK) {
                    // Retries the same insert after the user grants the consent screen launched
                    // from MakeRequestTask.onCancelled.
                    new MakeRequestTask(mCredential).execute();
                }
                break;
        }
    }

    /*
     * Check that Google Play Services is installed and up to date.
     */
    private static boolean isGooglePlayServicesAvailable() {
        final int connectionStatusCode =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(sGoogleSyncActivity);
        // Any status other than SUCCESS, including an outdated or disabled install, counts as
        // unavailable.
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Attempt to get the user to resolve a missing, out-of-date, invalid or
     * disabled Google Play Services installation via a user dialog, if possible.
     */
    private static void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(sGoogleSyncActivity);
        // Errors the user cannot resolve show nothing at all.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }


    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     * @param connectionStatusCode code describing the presence (or lack of)
     *     Google Play Services on this device.
     */
    private static void showGooglePlayServicesAvailabilityErrorDialog(int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The dialog's resolution result returns to onActivityResult under
        // REQUEST_GOOGLE_PLAY_SERVICES.
        Dialog dialog = apiAvailability.getErrorDialog(sGoogleSyncActivity, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /*
     * Check if user has given permission for GetAccounts.
     */
    private void checkValidUserPermissions() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        // Granted permission means no action; the rest of the flow continues regardless of the
        // outcome.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.GET_ACCOUNTS)) {
                // Tell the user to enable the permission in the app settings
                Toast.makeText(this, R.string.alert_enable_permissions, Toast.LENGTH_LONG).show();

                /** Open the app settings so user can change permissions */
                Intent intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", this.getPackageName(), null));
                // FLAG_ACTIVITY_NEW_TASK opens the system settings screen in its own task, apart
                // from this activity.
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            } else {
                // The user's answer arrives asynchronously in onRequestPermissionsResult with code
                // REQUEST_ID_GET_ACCOUNTS.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        REQUEST_ID_GET_ACCOUNTS
                );
            }
        }
    }



    /*
     * Callback for when a permission is granted or not by the user
     *
     * @param requestCode The request code passed to requestPermissions
     * @param permissions The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *     which is either PERMISSION_GRANTED or PERMISSION_DENIED. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_GET_ACCOUNTS: {
                // An empty results array happens when the request was interrupted, and it is
                // treated the same as a denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Permission Denied
                    Toast.makeText(this, R.string.alert_permission_not_granted, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * An asynchronous task that handles the Google Calendar API call.
     * Placing the API calls in their own task ensures the UI stays responsive.
     */
    private static class MakeRequestTask extends AsyncTask<Void, Void, String> {
        /**
         * Built on the UI thread and run once; AsyncTask forbids executing the same instance
         * twice, so each retry creates a new one.
         */
        private Calendar mService = null;
        private ProgressDialog mProgressDialog;
        /**
         * Non-null only when doInBackground threw; onCancelled uses it to tell an API error from
         * being offline.
         */
        private Exception mLastError = null;

        public MakeRequestTask(GoogleAccountCredential credential) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            // The root URL comes from AppConstants.serverUrl applied to the library's default root
            // rather than the default root directly.
            mService = new com.google.api.services.calendar.Calendar.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName(sGoogleSyncActivity.getString(R.string.app_name))
                    .setRootUrl(AppConstants.serverUrl(Calendar.DEFAULT_ROOT_URL))
                    .build();
        }

        /**
         * Background task.
         * @return created event ID, null on error.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Offline does not throw; it cancels with mLastError still null, so onCancelled
                // shows the no-internet message.
                if (Utilities.isDeviceOnline(sGoogleSyncActivity)) {
                    return addCalendarEvent();
                }else {
                    // Because the task is cancelled, AsyncTask calls onCancelled instead of
                    // onPostExecute, even though null is returned below.
                    cancel(true);
                }
            } catch (Exception e) {
                // Every exception lands here, including the Play Services and authorization ones
                // that onCancelled handles specially.
                mLastError = e;
                cancel(true);
                return null;
            }
            return null;
        }

        /**
         * Adds an event to calendar
         * @return created event ID
         * @throws IOException
         */
        private String addCalendarEvent() throws IOException {
            // Inserts one event with a fixed summary and description into the primary calendar,
            // and returns its ID as proof that the account has access.
            Event event = new Event()
            .setSummary("Test event !!!!")
                    .setDescription("This is a test event.");

            // The device's zone is used both to compute the instants and to label them, so the
            // event shows at the same wall-clock hour.
            String timeZoneId = TimeZone.getDefault().getID();

            /* Setup start time */

            // Set a fixed year, month, day and time
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            // Only year, month, day, hour and minute are overwritten; every other field keeps the
            // value taken from the current moment.
            calendar.setTimeZone(TimeZone.getDefault());
            calendar.set(java.util.Calendar.YEAR, 2012);
            calendar.set(java.util.Calendar.MONTH, java.util.Calendar.JANUARY);
            calendar.set(java.util.Calendar.DAY_OF_MONTH, 7);
            calendar.set(java.util.Calendar.HOUR_OF_DAY, 9);
            calendar.set(java.util.Calendar.MINUTE, 0);

            // Time and date the event starts at
            DateTime startDate = new DateTime(calendar.getTimeInMillis());
            // The start is 9:00 on that date in the device zone; the same Calendar is then moved
            // to 10:00 for the end, which gives a one-hour event.
            EventDateTime start = new EventDateTime()
                    .setDateTime(startDate)
                    .setTimeZone(timeZoneId);
            event.setStart(start);

            /* Setup end time */

            // Set a fixed end time on the same day
            calendar.set(java.util.Calendar.HOUR_OF_DAY, 10);
            calendar.set(java.util.Calendar.MINUTE, 0);

            // The time and date the event ends at
            DateTime endDate = new DateTime(calendar.getTimeInMillis());
            EventDateTime end = new EventDateTime()
                    .setDateTime(endDate)
                    .setTimeZone(timeZoneId);
            event.setEnd(end);

            // Runs synchronously on the background thread; an IOException here propagates to
            // doInBackground's catch.
            Event createdEvent = mService.events().insert("primary", event).execute();

            // "0" marks a missing response and is rejected in onPostExecute the same way as null.
            return createdEvent != null ? createdEvent.getId() : "0";
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. Both completion paths dismiss this
            // dialog.
            mProgressDialog = ProgressDialog.show(sGoogleSyncActivity, "", sGoogleSyncActivity.getString(R.string.alert_init));
        }

        @Override
        protected void onPostExecute(String eventId) {
            mProgressDialog.dismiss();
            // Only a real event ID enables sync; the flag is the same one that onCheckedChanged
            // and the settings dialog read.
            if (eventId != null && !eventId.equals("0")) {
                SharedPreferences.Editor editor = mSharedPrefs.edit();
                editor.putBoolean("is_google_cal_sync_active", true);
                editor.apply();

                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setCancelable(false);
                Bundle bundle = new Bundle();
                bundle.putString("msg", sGoogleSyncActivity.getString(R.string.alert_sync_active));
                dialog.setArguments(bundle);
                dialog.show(sGoogleSyncActivity.getSupportFragmentManager(), "confirm_alert");
            } else {
                // Reached when the insert returned null or "0" without throwing.
                ErrorDialog errDialog = new ErrorDialog();
                Bundle bundle = new Bundle();
                bundle.putString("msg", sGoogleSyncActivity.getString(R.string.alert_failed));
                errDialog.setArguments(bundle);
                errDialog.show(sGoogleSyncActivity.getSupportFragmentManager(), "val_alert");
            }
        }

        @Override
        protected void onCancelled() {
            // Called instead of onPostExecute for both the offline case and a thrown exception.
            mProgressDialog.dismiss();
            if (mLastError != null) {
                // Hands the Play Services status back to the resolution dialog, whose result goes
                // to REQUEST_GOOGLE_PLAY_SERVICES.
                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    showGooglePlayServicesAvailabilityErrorDialog(
                            ((GooglePlayServicesAvailabilityIOException) mLastError)
                                    .getConnectionStatusCode());
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    // Launches the account consent screen. On RESULT_OK, onActivityResult starts a
                    // fresh task.
                    sGoogleSyncActivity.startActivityForResult(
                            ((UserRecoverableAuthIOException) mLastError).getIntent(),
                            REQUEST_AUTHORIZATION);
                } else {
                    ErrorDialog errDialog = new ErrorDialog();
                    Bundle bundle = new Bundle();
                    // The exception's message is appended to the generic error text, one line
                    // below it.
                    bundle.putString("msg", sGoogleSyncActivity.getString(R.string.alert_error) + "\n" + mLastError.getMessage());
                    errDialog.setArguments(bundle);
                    errDialog.show(sGoogleSyncActivity.getSupportFragmentManager(), "val_alert");
                }
            } else {
                // Null mLastError only comes from the offline branch of doInBackground.
                ErrorDialog errDialog = new ErrorDialog();
                Bundle bundle = new Bundle();
                bundle.putString("msg", sGoogleSyncActivity.getString(R.string.alert_internet));
                errDialog.setArguments(bundle);
                errDialog.show(sGoogleSyncActivity.getSupportFragmentManager(), "val_alert");
            }
        }
    }

    /** Dialog to turn Google Calendar sync on or off and pick the account */
    public static class GoogleCalendarSyncDialogFragment
            extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_google_sync);

            // The inflated views are published to the static fields so onActivityResult can later
            // update the account button.
            View calendarSyncView = getActivity().getLayoutInflater().inflate(R.layout.calendar_sync_layout, null);
            mSyncSwitch = (Switch) calendarSyncView.findViewById(R.id.sync_switch);
            mPickLabel = (TextView) calendarSyncView.findViewById(R.id.account_label);
            mAccountButton = (Button) calendarSyncView.findViewById(R.id.pick_account_button);

            // Only the pick button is wired for clicks; onClick switches on its ID.
            mAccountButton.setOnClickListener(this);

            builder.setView(calendarSyncView);

            /** Set up the cancel button */
            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel ends the whole activity, since the dialog is the activity's only
                    // interface and it cannot be dismissed any other way.
                    getActivity().finish();
                }
            });

            // Restore the saved sync state
            boolean isActivePref = mSharedPrefs.getBoolean("is_google_cal_sync_active", false);
            // The switch and account views are only set up when both the active flag and an
            // account are stored; otherwise the layout defaults stay.
            if(isActivePref) {
                mGoogleAccount = mSharedPrefs.getString("google_account", null);
                if(mGoogleAccount != null) {
                    mSyncSwitch.setChecked(true);
                    mSyncSwitch.setText(getString(R.string.alert_sync_active));

                    mPickLabel.setVisibility(TextView.VISIBLE);
                    mAccountButton.setText(mGoogleAccount);
                    mAccountButton.setVisibility(Button.VISIBLE);
                }
            }

            // Attached after the restore so that setChecked(true) above does not fire
            // onCheckedChanged and show a confirmation on open.
            mSyncSwitch.setOnCheckedChangeListener(this);
            return builder.create();
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.pick_account_button:
                    // Picking an account requires a connection, because its result immediately
                    // triggers the network test in onActivityResult.
                    if(Utilities.isDeviceOnline(sGoogleSyncActivity)){
                        if(mCredential != null) {
                            sGoogleSyncActivity.startActivityForResult(
                                    mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
                        }else {
                            Toast.makeText(getActivity(), R.string.alert_empty_credentials, Toast.LENGTH_LONG).show();
                        }
                    }else {
                        ErrorDialog errDialog = new ErrorDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", getString(R.string.alert_internet));
                        errDialog.setArguments(bundle);
                        errDialog.show(sGoogleSyncActivity.getSupportFragmentManager(), "val_alert");
                    }
                    break;
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(Utilities.isDeviceOnline(sGoogleSyncActivity)){
                if(isChecked) {
                    // An already selected account enables sync directly, without a new test
                    // insert.
                    if(mCredential.getSelectedAccountName() != null) {
                        SharedPreferences.Editor editor = mSharedPrefs.edit();
                        editor.putBoolean("is_google_cal_sync_active", true);
                        editor.apply();

                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setCancelable(false);
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", getString(R.string.alert_sync_active));
                        dialog.setArguments(bundle);
                        dialog.show(sGoogleSyncActivity.getSupportFragmentManager(), "confirm_alert");
                    }else {
                        // Revert the switch without re-entering this listener
                        mSyncSwitch.setOnCheckedChangeListener(null);
                        // Without an account the switch goes back to off, and sync is enabled
                        // later only if the test insert in onPostExecute succeeds.
                        mSyncSwitch.setChecked(false);
                        mSyncSwitch.setOnCheckedChangeListener(this);
                        sGoogleSyncActivity.startActivityForResult(
                                mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
                    }
                }else {
                    // Turning off only clears the flag; the stored account and credential are kept
                    // for the next time sync is turned on.
                    SharedPreferences.Editor editor = mSharedPrefs.edit();
                    editor.putBoolean("is_google_cal_sync_active", false);
                    editor.apply();

                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.setCancelable(false);
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", getString(R.string.alert_sync_deaactive));
                    dialog.setArguments(bundle);
                    dialog.show(sGoogleSyncActivity.getSupportFragmentManager(), "confirm_alert");
                }
            }else {
                // Revert the switch without re-entering this listener
                mSyncSwitch.setOnCheckedChangeListener(null);
                // Offline, any toggle is undone by setting the switch back to the state it had
                // before the user's change.
                if(mSyncSwitch.isChecked()) {
                    mSyncSwitch.setChecked(false);
                }else {
                    mSyncSwitch.setChecked(true);
                }
                mSyncSwitch.setOnCheckedChangeListener(this);
                ErrorDialog errDialog = new ErrorDialog();
                Bundle bundle = new Bundle();
                bundle.putString("msg", getString(R.string.alert_internet));
                errDialog.setArguments(bundle);
                errDialog.show(sGoogleSyncActivity.getSupportFragmentManager(), "val_alert");
            }
        }
    }

    /**
     * An AlertDialog that shows errors to the user
     */
    public static class ErrorDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The "msg" argument is required; each caller passes it and it is padded with a blank
            // line above and below.
            builder.setMessage("\n"+getArguments().get("msg")+"\n");

            // The OK button only dismisses the dialog; the activity stays open.
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User clicked OK button
                }
            });

            return builder.create();
        }
    }

    /**
     * An AlertDialog that shows a confirmation and closes the activity on OK
     */
    public static class ConfirmDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("\n"+getArguments().get("msg")+"\n");

            // Pressing OK finishes the activity, so every successful enable or disable ends the
            // screen.
            builder.setPositiveButton(sGoogleSyncActivity.getString(R.string.label_action_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User clicked OK button
                    sGoogleSyncActivity.finish();
                }
            });
            return builder.create();
        }
    }
}
