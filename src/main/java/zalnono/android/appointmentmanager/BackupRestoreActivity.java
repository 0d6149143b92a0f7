/*
 * Backs up the app's local SQLite database file to the signed-in user's Google Drive and restores
 * it, then reschedules reminders from the restored data. onStart either reuses the last signed-in
 * account or launches Google sign-in, whose result flows through onActivityResult and
 * handleSignInResult into a DriveServiceHelper. Backup goes from a confirm dialog to a search by
 * file name and then an upload. Restore searches first, confirms with the file's date, downloads
 * over the local database, and reschedules future alarms. Views, the progress dialog and the
 * current activity sit in static fields so the nested dialog fragment can call back in, and the
 * "last_backup_time" preference holds the last known backup time, with 0 meaning none.
 */
package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.ReminderAlarm;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.services.DriveServiceHelper;

public class BackupRestoreActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed to startActivityForResult in requestSignIn and matched in onActivityResult to route
     * the sign-in result.
     */
    protected static final int REQUEST_CODE_SIGN_IN = 3;

    /**
     * Passed as the MIME argument to every searchFile and uploadFile call in this class.
     */
    private static final String MIMEFILE = null;

    /**
     * Resolved through getDatabasePath, so backup and restore read and overwrite the app database
     * file of this name.
     */
    private static final String DATABASE_NAME = "AppointmentDB";
    /**
     * Name used both to search Drive and to upload, so backup and restore meet on the same file;
     * when several match, only the first is used.
     */
    private static final String DRIVE_DB_FILE_NAME = "AppmntDbBackup";

    /**
     * These view fields are static and are reassigned on each onCreate, so they refer to the most
     * recently created screen.
     */
    private static Button mBackupButton;
    private static Button mRestoreButton;
    private static Button mResetButton;
    private static TextView mLastBackupDateView;
    private static TextView mAccountTextView;

    /**
     * Set in onCreate; BackRestoreUsageDialog calls backup and restore through it, and the
     * reminder rescheduling passes it as the Context.
     */
    private static BackupRestoreActivity sBackupRestoreActivity;

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Each show() replaces this reference, and the matching success or failure handler dismisses
     * whichever dialog it holds at that moment.
     */
    private static ProgressDialog mProgressDialog;

    /**
     * Stays null until an account is known; backupFileToDrive and getDriveFileInfoBeforeRestore
     * check for null and tell the user to sign in.
     */
    private DriveServiceHelper mDriveServiceHelper;

    private DateFormat mDateFormatter;

    private static LinearLayout mAccountInfoLayout;

    private SharedPreferences mSharedPrefs;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        sBackupRestoreActivity = this;
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        mBackupButton = findViewById(R.id.button_backup);
        mRestoreButton = findViewById(R.id.button_restore);
        mResetButton = findViewById(R.id.button_reset_accounts);
        mLastBackupDateView = findViewById(R.id.last_backup_view);
        mAccountTextView = findViewById(R.id.view_account);
        mAccountInfoLayout = findViewById(R.id.layout_account_info);

        mBackupButton.setOnClickListener(this);
        mRestoreButton.setOnClickListener(this);
        mResetButton.setOnClickListener(this);

        // Display format for backup times: English day and month names and a 12-hour clock with
        // AM/PM.
        mDateFormatter = new SimpleDateFormat("EEE, dd-MMM-yyyy hh:mm a", Locale.ENGLISH);

        // A stored 0 (also the default) means no backup is known, so no label is shown and the
        // restore button is greyed.
        long time = mSharedPrefs.getLong("last_backup_time", 0);
        if(time > 0) {
            mLastBackupDateView.setText("Last backed up on " + mDateFormatter.format(time));
            mLastBackupDateView.setVisibility(View.VISIBLE);
        } else {
            // Greying only changes the colour; the button stays clickable and still starts the
            // Drive search.
            mRestoreButton.setBackgroundColor(Color.LTGRAY);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so the account check repeats, and the
        // client must be built first because requestSignIn uses it.
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(this);
        mGoogleSignInClient = buildGoogleSignInClient();
        if(signInAccount == null) {
            requestSignIn();
        } else {
            mAccountTextView.setText(signInAccount.getEmail());
            mAccountInfoLayout.setVisibility(View.VISIBLE);
            // On this already-signed-in path no Drive search runs, so the last-backup label comes
            // only from the stored preference.
            mDriveServiceHelper = new DriveServiceHelper(DriveServiceHelper.getGoogleDriveService(this, signInAccount, getString(
                    R.string.app_name)));
        }
    }

    private void requestSignIn() {
        // Non-cancelable so the user waits for the sign-in activity; onActivityResult dismisses it
        // whatever the outcome.
        mProgressDialog = ProgressDialog.show(BackupRestoreActivity.this, "", getString(R.string.alert_connecting), true);
        mProgressDialog.setCancelable(false);
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    private GoogleSignInClient buildGoogleSignInClient() {
        // The drive.file scope lets the app reach only Drive files it created or opened, and the
        // email is requested to label the account on screen.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                        .requestEmail()
                        .build();
        return GoogleSignIn.getClient(this, signInOptions);
    }

    private void handleSignInResult(Intent result) {
        // On success the label and helper are set up and the existing backup is looked up with
        // fromSignIn true, which refreshes the label without opening the restore dialog. On
        // failure the message closes the screen after OK.
        GoogleSignIn.getSignedInAccountFromIntent(result).addOnSuccessListener(googleAccount -> {
            mAccountTextView.setText(googleAccount.getEmail());
            mAccountInfoLayout.setVisibility(View.VISIBLE);
            mDriveServiceHelper = new DriveServiceHelper(DriveServiceHelper.getGoogleDriveService(getApplicationContext(), googleAccount, getString(
                    R.string.app_name)));

            // Look up the existing backup to refresh the last backup info
            getDriveFileInfoBeforeRestore(true);
        })
        .addOnFailureListener(exception -> showMessage("Unable to sign in.\n" + exception, true));
    }

    /**
     * The event handler for the action bar icons
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Backup asks for confirmation first, restore searches Drive first so the dialog can show
        // the file's date, and reset signs the account out.
        switch (v.getId()) {
            case R.id.button_backup:
                checkValidUserPermissions(true);
                break;
            case R.id.button_restore:
                checkValidUserPermissions(false);
                break;
            case R.id.button_reset_accounts:
                if(mGoogleSignInClient != null) {
                    // After sign-out completes, whether or not it succeeded, the stored time is
                    // reset to 0, the label is hidden, and the screen closes on OK.
                    mGoogleSignInClient.signOut()
                            .addOnCompleteListener(BackupRestoreActivity.this,
                            task -> {
                                SharedPreferences.Editor editor = mSharedPrefs.edit();
                                editor.putLong("last_backup_time", 0);
                                editor.apply();
                                mLastBackupDateView.setVisibility(View.GONE);
                                showMessage("Signed Out!", true);
                            });
                } else {
                    showMessage("Empty GoogleSignInClient!", false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requires a signed-in helper and an existing local database file. It searches for the backup
     * by name so that its id can be handed to the upload.
     */
    private void backupFileToDrive() {
        if(mDriveServiceHelper == null) {
            showMessage("You should have to sign-in to your Google account to take the backup!", true);
            return;
        }
        File path = getDbPath();
        if(path.exists()) {
            mProgressDialog = ProgressDialog.show(BackupRestoreActivity.this, "", getString(R.string.alert_wait_backup), true);
            mProgressDialog.setCancelable(false);
            mDriveServiceHelper.searchFile(DRIVE_DB_FILE_NAME, MIMEFILE)
                    .addOnSuccessListener((fileList) -> {
                        // Stays empty when the search returns null or no files; otherwise only the
                        // first match's id is used and any others are ignored.
                        String fileId = "";
                        if(fileList != null && fileList.size() > 0) {
                            fileId = fileList.get(0).getFileId();
                        }
                        addOrUpdateDriveFile(fileId, path);
                    })
                    .addOnFailureListener((e) -> {
                        mProgressDialog.dismiss();
                        showMessage("Upload Task: SearchFailed - " + e.getMessage(), false);
                    });
        } else {
            showMessage("No DB found!", false);
        }
    }

    /**
     * The progress dialog opened in backupFileToDrive is dismissed on both outcomes. On a non-null
     * result the current device time, not Drive's modified time, is stored as last_backup_time and
     * shown.
     */
    private void addOrUpdateDriveFile(String fileId, File path) {
        mDriveServiceHelper.uploadFile(fileId, path, MIMEFILE, DRIVE_DB_FILE_NAME, null)
                .addOnSuccessListener((fileList) -> {
                    mProgressDialog.dismiss();
                    if(fileList != null) {
                        Calendar calendar = Calendar.getInstance();
                        SharedPreferences.Editor editor = mSharedPrefs.edit();
                        editor.putLong("last_backup_time", calendar.getTimeInMillis());
                        editor.apply();
                        mLastBackupDateView.setText("Last backed up on " + mDateFormatter.format(calendar.getTimeInMillis()));
                        mLastBackupDateView.setVisibility(View.VISIBLE);
                        showMessage(getString(R.string.alert_backup_complete), true);
                    } else {
                        showMessage("Backup Error: Empty FileId", false);
                    }
                })
                .addOnFailureListener((e) -> {
                    mProgressDialog.dismiss();
                    showMessage("Upload Failed: " + e.getMessage(), false);
                });
    }

    /**
     * Has three outcomes. With a match, it stores and shows the file's modified time. With an
     * empty list, it clears the stored time and greys restore. With a null list, it only greys
     * restore and reports. fromSignIn true suppresses the confirm dialog and the "no backup"
     * message.
     */
    private void getDriveFileInfoBeforeRestore(boolean fromSignIn) {
        if(mDriveServiceHelper == null) {
            showMessage("You should have to sign-in to your Google account to restore your data!", true);
            return;
        }
        mProgressDialog = ProgressDialog.show(BackupRestoreActivity.this, "", getString(R.string.alert_wait_restore), true);
        mProgressDialog.setCancelable(false);
        mDriveServiceHelper.searchFile(DRIVE_DB_FILE_NAME, MIMEFILE).addOnSuccessListener(list -> {
            mProgressDialog.dismiss();
            if (list != null) {
                if(list.size() > 0) {
                    // Parses Drive's modifiedTime as an RFC 3339 string with milliseconds and a
                    // literal Z, read in UTC and then shown in the device's zone by
                    // mDateFormatter.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US); // pattern for RFC 3339 date string
                    df.setTimeZone(TimeZone.getTimeZone("UTC")); // it's UTC timezone
                    String googleFileModifiedDate = list.get(0).getModifiedTime();

                    Calendar calendar = Calendar.getInstance();
                    SharedPreferences.Editor editor = mSharedPrefs.edit();
                    try {
                        // Any exception, including a null or differently shaped timestamp, stores
                        // 0 and leaves the raw string in googleFileModifiedDate, so the label
                        // shows it unformatted.
                        calendar.setTime(df.parse(googleFileModifiedDate));
                        googleFileModifiedDate = sBackupRestoreActivity.mDateFormatter.format(calendar.getTime());
                        editor.putLong("last_backup_time", calendar.getTimeInMillis());
                    } catch (Exception e) {
                        editor.putLong("last_backup_time", 0);
                    }
                    editor.apply();
                    mLastBackupDateView.setVisibility(View.VISIBLE);
                    mLastBackupDateView.setText("Last backed up on " + googleFileModifiedDate);
                    // Restores the themed background, undoing the grey set when no backup was
                    // known.
                    mRestoreButton.setBackgroundResource(R.drawable.gradient_theme);

                    // Only a user-started restore gets the confirm dialog, which carries the first
                    // match's file id and the display date in its arguments.
                    if(!fromSignIn) {
                        BackRestoreUsageDialog dialog = new BackRestoreUsageDialog();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isBackup", false);
                        bundle.putString("file_id", list.get(0).getFileId());
                        bundle.putString("date", googleFileModifiedDate);
                        dialog.setArguments(bundle);
                        dialog.show(getSupportFragmentManager(), "backup_restore_dialog");
                    }
                } else {
                    SharedPreferences.Editor editor = mSharedPrefs.edit();
                    editor.putLong("last_backup_time", 0);
                    editor.apply();
                    mLastBackupDateView.setVisibility(View.GONE);
                    mRestoreButton.setBackgroundColor(Color.LTGRAY);
                    if(!fromSignIn) {
                        showMessage("No backup found for this Google account.", false);
                    }
                }
            } else {
                // A null list leaves the stored time and label unchanged, and the screen stays
                // open after OK.
                mRestoreButton.setBackgroundColor(Color.LTGRAY);
                showMessage("Found empty file, try again later!", false);
            }
        })
        .addOnFailureListener(exception -> {
            mProgressDialog.dismiss();
            showMessage("SearchFailed:" + exception.getMessage(), false);
        });
    }

    /**
     * Reached only from the confirm dialog, which getDriveFileInfoBeforeRestore opens after its
     * helper null check. The download goes into the existing database path, so a missing local
     * file aborts before Drive is contacted.
     */
    private void downloadAndRestoreDriveFile(String fileId) {
        mProgressDialog = ProgressDialog.show(BackupRestoreActivity.this, "", getString(R.string.alert_wait_restore), true);
        mProgressDialog.setCancelable(false);
        File path = getDbPath();
        if(path.exists()) {
            mDriveServiceHelper.downloadFile(path, fileId)
                    .addOnSuccessListener(googleDriveFile -> {
                        // These flags are set before rescheduling so MainActivity reloads its
                        // contents from the restored database.
                        MainActivity.sIsReloadContents = true;
                        MainActivity.mIsAddedNewAppointment = true;
                        resetAllAppointmentAndEventReminders();
                    })
                    .addOnFailureListener((e) -> {
                        mProgressDialog.dismiss();
                        showMessage("DownloadFailed:" + e.getMessage(), false);
                    });
        } else {
            mProgressDialog.dismiss();
            showMessage("No DB found!", false);
        }
    }

    private File getDbPath() {
        return getDatabasePath(DATABASE_NAME);
    }

    /**
     * Reads the restored database and re-arms every SMS, local and event SMS reminder whose
     * alarmTime is strictly after the normalized current time. It then closes the adapter and, on
     * the handle from getAppointmentManagerDatabase, marks past messageStatus 2 rows as 3. A row
     * whose alarmTime equals the timestamp is neither rescheduled (> fails) nor updated (< fails).
     */
    private void resetAllAppointmentAndEventReminders() {
        AppointmentManagerDatabase dbAdapter = AppController.getInstance().getDbAdapter();
        dbAdapter.open();

        // Reschedule all future sms reminders
        Cursor mSmsAlarmsCursor = dbAdapter.getAllSavedSMSReminders();
        // A null or empty cursor skips the whole block. Any non-null cursor is closed after it.
        if(mSmsAlarmsCursor != null && mSmsAlarmsCursor.moveToFirst()) {
            // Computed once per block, so all rows in the loop are compared against the same
            // instant.
            long currentTimeStamp = Utilities.getNormalizedTime().getTimeInMillis();
            do {
                long alarmTime = mSmsAlarmsCursor.getLong(mSmsAlarmsCursor
                        .getColumnIndex("alarmTime"));
                if(alarmTime > currentTimeStamp) {
                    ReminderAlarm reminderAlarm = new ReminderAlarm();
                    reminderAlarm.setAlarmTime(alarmTime);
                    reminderAlarm.setAppointmentId(mSmsAlarmsCursor
                            .getInt(mSmsAlarmsCursor.getColumnIndex("appointmentId")));
                    reminderAlarm.setAlarmCode(mSmsAlarmsCursor
                            .getInt(mSmsAlarmsCursor.getColumnIndex("alarmCode")));
                    // Uses the static activity as the Context for scheduling.
                    Utilities.setCustomerSMSReminder(sBackupRestoreActivity, reminderAlarm);
                }
            } while (mSmsAlarmsCursor.moveToNext());
        }
        if(mSmsAlarmsCursor != null && !mSmsAlarmsCursor.isClosed()) {
            mSmsAlarmsCursor.close();
        }

        // Reschedule all future notification reminders
        Cursor mRemindersCursor = dbAdapter.getAllSavedReminders();
        // Same pattern as the SMS block, but each row is scheduled as a local notification
        // reminder.
        if(mRemindersCursor != null && mRemindersCursor.moveToFirst()) {
            long currentTimeStamp = Utilities.getNormalizedTime().getTimeInMillis();
            do {
                long alarmTime = mRemindersCursor.getLong(mRemindersCursor
                        .getColumnIndex("alarmTime"));
                if(alarmTime > currentTimeStamp) {
                    ReminderAlarm reminderAlarm = new ReminderAlarm();
                    reminderAlarm.setAlarmTime(alarmTime);
                    reminderAlarm.setAppointmentId(mRemindersCursor
                            .getInt(mRemindersCursor.getColumnIndex("appointmentId")));
                    reminderAlarm.setAlarmCode(mRemindersCursor
                            .getInt(mRemindersCursor.getColumnIndex("alarmCode")));

                    Utilities.setLocalReminder(sBackupRestoreActivity, reminderAlarm);
                }
            } while (mRemindersCursor.moveToNext());
        }
        if(mRemindersCursor != null && !mRemindersCursor.isClosed()) {
            mRemindersCursor.close();
        }

        // Reschedule all future event sms reminders
        Cursor mEventAlarmsCursor = dbAdapter.getAllSavedEventSMSReminders();
        // Event SMS rows carry clientId and eventId instead of appointmentId.
        if(mEventAlarmsCursor != null && mEventAlarmsCursor.moveToFirst()) {
            long currentTimeStamp = Utilities.getNormalizedTime().getTimeInMillis();
            do {
                long alarmTime = mEventAlarmsCursor.getLong(mEventAlarmsCursor
                        .getColumnIndex("alarmTime"));
                if(alarmTime > currentTimeStamp) {
                    ReminderAlarm reminderAlarm = new ReminderAlarm();
                    reminderAlarm.setAlarmTime(alarmTime);
                    reminderAlarm.setClientId(mEventAlarmsCursor
                            .getInt(mEventAlarmsCursor.getColumnIndex("clientId")));
                    reminderAlarm.setAlarmCode(mEventAlarmsCursor
                            .getInt(mEventAlarmsCursor.getColumnIndex("alarmCode")));
                    reminderAlarm.setEventId(mEventAlarmsCursor
                            .getInt(mEventAlarmsCursor.getColumnIndex("eventId")));
                    Utilities.setCustomerEventSMSReminder(sBackupRestoreActivity, reminderAlarm);
                }
            } while (mEventAlarmsCursor.moveToNext());
        }
        if(mEventAlarmsCursor != null && !mEventAlarmsCursor.isClosed()) {
            mEventAlarmsCursor.close();
        }

        dbAdapter.close();

        long currentTimeStamp = Utilities.getNormalizedTime().getTimeInMillis();
        SQLiteDatabase appmntDbReader = dbAdapter.getAppointmentManagerDatabase();
        // The timestamp is concatenated into the SQL as a long literal. The comparison is strict,
        // and only rows currently at status 2 change.
        appmntDbReader.execSQL("UPDATE MessageHistory SET messageStatus = 3"
                + " WHERE alarmTime < " + currentTimeStamp + " AND messageStatus = 2");

        appmntDbReader.close();
        dbAdapter.close();

        // Dismisses the dialog opened in downloadAndRestoreDriveFile; the screen closes when the
        // user taps OK.
        mProgressDialog.dismiss();
        showMessage("Restore Complete!", true);
    }

    /**
     * Only the sign-in request code is handled. A cancelled or empty result leaves
     * mDriveServiceHelper null, so later backup or restore attempts show the sign-in message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                mProgressDialog.dismiss();
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Backup goes straight to the confirm dialog. Restore first queries Drive, because the restore
     * dialog needs the file id and date from that search.
     */
    private void checkValidUserPermissions(boolean isBackup) {
        if (isBackup) {
            BackRestoreUsageDialog dialog = new BackRestoreUsageDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isBackup", isBackup);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "backup_restore_dialog");
        } else {
            getDriveFileInfoBeforeRestore(false);
        }
    }

    /**
     * Shows a non-cancelable alert wrapped in blank lines; when shouldFinish is true, tapping OK
     * closes the activity.
     */
    private void showMessage(String message, final boolean shouldFinish) {
        AlertDialog.Builder backupAlertDialog = new AlertDialog.Builder(this);
        backupAlertDialog.setMessage("\n" + message + "\n")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    if(shouldFinish) {
                        finish();
                    }
                });

        backupAlertDialog.create().show();
    }

    /**
     * Reads its arguments bundle ("isBackup", plus "file_id" and "date" for restore), so
     * setArguments must be called before show. On "Yes" it calls the matching action on the static
     * activity.
     */
    public static class BackRestoreUsageDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            boolean isBackup = getArguments().getBoolean("isBackup");
            String title, message;
            if (isBackup) {
                title = getResources().getString(R.string.backup_to_drive_title);
                message = "\n" + getResources().getString(R.string.backup_to_drive_message);
            } else {
                title = getResources().getString(R.string.restore_from_drive_title);
                // A missing date falls back to an empty string, so the message still builds.
                message = "\nFound a file dated,\n\n" + getArguments().getString("date", "") + "\n\n" +
                        getResources().getString(R.string.restore_from_drive_message);
            }

            builder.setTitle(title);
            builder.setMessage(message);

            builder.setPositiveButton("Yes", (dialog, which) -> {
                if (isBackup) {
                    sBackupRestoreActivity.backupFileToDrive();
                } else {
                    // A missing id falls back to an empty string, which is passed to downloadFile
                    // unchanged.
                    String file_id = getArguments().getString("file_id", "");
                    sBackupRestoreActivity.downloadAndRestoreDriveFile(file_id);
                }
            });

            // "Later" only dismisses the dialog; nothing is backed up or downloaded.
            builder.setNegativeButton("Later", (dialog, which) -> {

            });

            return builder.create();
        }
    }
}
