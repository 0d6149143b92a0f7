/*
 * Tests the SMS template list under Robolectric, from the settings screen that opens it through
 * saving, editing and deleting rows, and the reminder text built for a booked appointment. Each
 * list test starts the list activity from the intent the settings click produced. It then works
 * the add/edit dialog through save and checks both the adapter and the stored rows through
 * templates(). Dialogs, fragment commits and list refreshes are posted to the main looper, so
 * idle() runs between a click and any check of its result.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.models.SMSTemplate;
import zalnono.android.appointmentmanager.models.Utilities;

/** The SMS template list reached from the settings hub. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    /**
     * Runs every task queued on the main looper, so posted work such as a fragment commit or a
     * dialog show is done before the next line looks for it.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A RecyclerView only binds view holders once it is measured and laid out, so
     * findViewHolderForAdapterPosition would give null for rows without this. The fixed 480 by
     * 4000 pixel box is tall enough to bind the few rows these tests create.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Reads the stored templates through an opened adapter and closes it only after the list is
     * built, so the next caller can open it again.
     */
    static ArrayList<SMSTemplate> templates() {
        ArrayList<SMSTemplate> list = TestData.db().getAllSMSTemplates();
        AppController.getInstance().getDbAdapter().close();
        return list;
    }

    /**
     * Fails at once if the settings item starts any other activity. The list activity is then
     * built from the captured intent, so it gets whatever extras settings put in it.
     */
    private static TemplatesListActivity openFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_template_settings).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(TemplatesListActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(TemplatesListActivity.class, started).setup().get();
    }

    /** Fills the open add/edit dialog and taps Save. */
    private static AlertDialog save(TemplatesListActivity activity, String title, String body) {
        // The add or edit click only queues the dialog fragment, so the queue is run first or
        // findFragmentByTag would give null.
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("add_edit_template")).getDialog();
        // A null title leaves the name field as the dialog filled it, which is how the edit case
        // keeps the existing title.
        if (title != null) ((TextView) dialog.findViewById(R.id.template_name_edittext)).setText(title);
        ((TextView) dialog.findViewById(R.id.template_body_edittext)).setText(body);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Lets the save, and the list refresh it queues, finish before the caller checks the
        // adapter or the database.
        idle();
        return dialog;
    }

    @Test
    public void addTwoEditOneDeleteOne() {
        TemplatesListActivity activity = openFromSettings();
        RecyclerView list = activity.findViewById(R.id.main_recycler);
        // The list may already hold rows, so counts and positions are taken relative to this
        // number. The two new rows land at seeded and seeded + 1.
        int seeded = list.getAdapter().getItemCount();

        activity.findViewById(R.id.add_new_button).performClick();
        save(activity, "Offer", "Hi #FirstName#, 10% off this week");
        activity.findViewById(R.id.add_new_button).performClick();
        save(activity, "Thanks", "Thank you #FirstName#");
        // The list is looked up again after the saves, and the new count is read from it.
        list = activity.findViewById(R.id.main_recycler);
        assertEquals(seeded + 2, list.getAdapter().getItemCount());

        laidOut(list).findViewHolderForAdapterPosition(seeded).itemView.performClick();
        save(activity, null, "Hi #FirstName#, 20% off this week");
        // Compares the stored row at the same index as the tapped list row, which holds only while
        // the database returns templates in list order.
        assertEquals("Hi #FirstName#, 20% off this week", templates().get(seeded).getTemplateBody());

        list = activity.findViewById(R.id.main_recycler);
        // Deletes "Thanks", the second new row, and the next line confirms it in the dialog that
        // the delete button opens.
        laidOut(list).findViewHolderForAdapterPosition(seeded + 1).itemView.findViewById(R.id.delete_button).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(seeded + 1, list.getAdapter().getItemCount());
        ArrayList<SMSTemplate> stored = templates();
        assertEquals(seeded + 1, stored.size());
        // After the delete only "Offer" is left past the seeded rows, at index seeded.
        assertEquals("Offer", stored.get(seeded).getTemplateTitle());
    }

    @Test
    public void aTitleAlreadyUsedIgnoringCaseIsRefusedAndTheDialogStaysOpen() {
        TemplatesListActivity activity = openFromSettings();
        int before = templates().size();
        activity.findViewById(R.id.add_new_button).performClick();
        save(activity, "Offer", "One");
        activity.findViewById(R.id.add_new_button).performClick();
        // "OFFER" differs from the saved "Offer" only in case, so the title check must compare
        // without case.
        AlertDialog dialog = save(activity, "OFFER", "Two");

        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.alert_template_title_exist), ShadowToast.getTextOfLatestToast());
        // Only the first save reached the database.
        assertEquals(before + 1, templates().size());
    }

    @Test
    public void theDefaultReminderSMSNamesTheClientTheServiceAndTheTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The reminder posts a notification, so the permission is granted first, and exact alarms
        // are allowed so the reminder can be scheduled.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        long monday = BookingTest.monday();
        // Books a 60 minute haircut for Ann at 09:00 on the test Monday. Its reminder alarm below
        // is set for 07:00 the same day.
        int appointmentId = TestData.appointment(monday, monday + 9 * BookingTest.HOUR, TestData.service("Haircut", 60),
                TestData.client("Ann", "Lee", "5550001"));
        Utilities.setCustomerSMSReminder(app, RemindersTest.alarm(appointmentId, 72, monday + 7 * BookingTest.HOUR));
        // Sends the alarm's PendingIntent directly instead of moving the clock forward, then idles
        // so the broadcast runs and posts the notification.
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        idle();

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The SMS body travels as the "body" extra of the intent behind the notification.
        String body = shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("body");
        String time = AppController.getInstance().getUserDateTimeFormatter().format(monday + 9 * BookingTest.HOUR);
        assertTrue(body, body.startsWith("Hi Ann, ") && body.contains(" Haircut appointment on " + time));
    }
}
