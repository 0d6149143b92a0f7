/*
 * Runs backup and restore end to end. The test seeds one appointment and signs in by answering the
 * sign-in request of BackupRestoreActivity. It then backs up, adds a second appointment, restores,
 * and expects the count back at one. The config adds the GoogleStandIns.Token shadow, and
 * LocalServer is started first. settle and answer step through the screen's progress and confirm
 * dialogs in the order they appear, and appointments counts rows straight from the database.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import localserver.LocalServer;
import zalnono.android.appointmentmanager.models.Utilities;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GoogleStandIns.Token.class})
public class BackupRestoreTest {

    @Test
    public void restoreBringsBackTheBackedUpRows() throws Exception {
        LocalServer.start();
        // Both appointments fall on today's normalized date, one at 9 hours and one at 11 hours
        // past its start.
        long today = Utilities.getNormalizedDate().getTimeInMillis();
        int service = TestData.service("Haircut", 30);
        TestData.appointment(today, today + 9 * 3600_000L, service, TestData.client("Ann", "Lee", "5550001"));

        // sign in with the account the sign-in screen answers
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_backup_restore);
        BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The screen starts its sign-in for result on opening. The test answers with an account
        // built from a plain Account and a success status.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account("ann@example.com", "com.google")))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        settle();
        // Once signed in, the account name appears in the account view.
        assertEquals("ann@example.com", ((TextView) activity.findViewById(R.id.view_account)).getText().toString());

        activity.findViewById(R.id.button_backup).performClick();
        // Backup asks for confirmation first, and the positive button is expected to read "Yes".
        answer("Yes");
        // The backup counts as finished once a last backup time is stored.
        GoogleStandIns.await(() -> AppController.getInstance().getPrefsManager().getLong("last_backup_time", 0) > 0);
        assertTrue(((TextView) activity.findViewById(R.id.last_backup_view)).getText().toString().startsWith("Last backed up on"));

        // This appointment is added after the backup, so the restore should remove it.
        TestData.appointment(today, today + 11 * 3600_000L, service, TestData.client("Bob", "Ray", "5550002"));
        assertEquals(2, appointments());

        activity.findViewById(R.id.button_restore).performClick();
        // Restore shows progress both before and after its confirm dialog, so settle is called on
        // each side of answer.
        settle();
        answer("Yes");
        settle();
        assertEquals(1, appointments());

        // signing out forgets the backup time
        activity.findViewById(R.id.button_reset_accounts).performClick();
        // With a default of 1, the wait ends only when 0 is actually stored, not merely when the
        // key is absent.
        GoogleStandIns.await(() -> AppController.getInstance().getPrefsManager().getLong("last_backup_time", 1) == 0);
        assertEquals(0, AppController.getInstance().getPrefsManager().getLong("last_backup_time", 1));
    }

    /** Waits until the screen's progress dialog is gone. */
    private static void settle() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        // Done once the latest dialog is not a progress dialog or is no longer showing.
        GoogleStandIns.await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void answer(String button) {
        ShadowLooper.idleMainLooper();
        // The label check fails if the latest dialog is not the expected confirm dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int appointments() {
        // Counts BookedAppointments rows through the app's own database connection and closes the
        // cursor by hand.
        Cursor cursor = TestData.db().getAppointmentManagerDatabase().rawQuery("SELECT COUNT(*) FROM BookedAppointments", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
