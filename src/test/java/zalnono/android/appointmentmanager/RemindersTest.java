/*
 * Schedules reminder alarms through Utilities, fires them through the shadow alarm manager, and
 * checks the notification each receiver posts and the screen its tap opens. setUp grants
 * notification permission, allows exact alarms and seeds one appointment for Ann on the Monday
 * from BookingTest, with no alarm scheduled yet. fire sends a scheduled alarm's PendingIntent and
 * returns the single notification that results. assertComposesTo registers a messaging app so the
 * transparent SMS activity has something to start. Further tests cover birthday and anniversary
 * wishes saved on the customer-history screen, alarms restored after boot, and the retry action on
 * a failed-sync notification.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.ReminderAlarm;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.services.SyncSMSRemindersService;

/** Alarms set by Utilities, their receivers' notifications, the SMS composer, boot and retry. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * One hour in milliseconds; alarm times are given as offsets from monday, such as monday + 8 *
     * HOUR.
     */
    static final long HOUR = 3600_000L;
    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;
    private long monday;
    private int appointmentId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without these grants, the notifications and exact alarms that the tests count could be
        // refused.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        monday = BookingTest.monday();
        // Every alarm built below points at this seeded appointment id, so the receivers can look
        // up Ann as the client.
        appointmentId = TestData.appointment(monday, monday + 9 * HOUR, TestData.service("Haircut", 60),
                TestData.client("Ann", "Lee", "5550001"));
    }

    /**
     * The model carries only the appointment id, a code and a trigger time; each test passes its
     * own code, such as 71, 72, 81 or 82.
     */
    static ReminderAlarm alarm(int appointmentId, int code, long time) {
        ReminderAlarm alarm = new ReminderAlarm();
        alarm.setAppointmentId(appointmentId);
        alarm.setAlarmCode(code);
        alarm.setAlarmTime(time);
        return alarm;
    }

    private Notification fire(ShadowAlarmManager.ScheduledAlarm scheduled) throws Exception {
        // Sending the PendingIntent delivers it to its receiver, and idling lets the receiver's
        // posted work finish. Exactly one notification must exist afterwards.
        scheduled.operation.send();
        BookingTest.idle();
        assertEquals(1, notifications.size());
        return notifications.getAllNotifications().get(0);
    }

    @Test
    public void localReminderAlarmFiresItsReceiverAndPostsTheNotification() throws Exception {
        Utilities.setLocalReminder(app, alarm(appointmentId, 71, monday + 8 * HOUR));
        // The next alarm triggers exactly at monday + 8 * HOUR, so setLocalReminder schedules the
        // given time unchanged.
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.getNextScheduledAlarm();
        assertEquals(monday + 8 * HOUR, scheduled.getTriggerAtMs());
        Notification notification = fire(scheduled);
        assertEquals(app.getString(R.string.upcoming_appointment), notification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the intent wrapped in the tap PendingIntent without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    /** Taps the notification and checks that the messaging app is opened with the given address. */
    private void assertComposesTo(String address, Notification notification) {
        ResolveInfo smsApp = new ResolveInfo();
        smsApp.activityInfo = new ActivityInfo();
        smsApp.activityInfo.packageName = "sms.app";
        smsApp.activityInfo.name = "sms.app.Compose";
        Intent compose = new Intent(Intent.ACTION_SENDTO, Uri.parse(address));
        // The resolver entry is keyed by a SENDTO intent with the same address the activity is
        // expected to use, so the package manager finds a messaging app for it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(compose, smsApp);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The activity is built from the notification's own intent, so it reads the extras that
        // the receiver stored.
        SendSMSTrasparentActivity sender = Robolectric.buildActivity(SendSMSTrasparentActivity.class, tap).setup().get();
        Intent started = shadowOf(sender).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals(address, started.getDataString());
        // It finishes right after starting the composer, so nothing of it stays on screen.
        assertTrue(sender.isFinishing());
    }

    @Test
    public void smsReminderNotificationOpensTheComposerForTheClient() throws Exception {
        // The alarm carries only the appointment id, so Ann's name in the title and her number in
        // the address come from the appointment's client. The expected address keeps a space after
        // smsto: and a trailing semicolon.
        Utilities.setCustomerSMSReminder(app, alarm(appointmentId, 72, monday + 7 * HOUR));
        Notification notification = fire(alarms.getNextScheduledAlarm());
        assertEquals("Send reminder to Ann", notification.extras.getString(Notification.EXTRA_TITLE));
        assertComposesTo("smsto: 5550001;", notification);
    }

    /** Saves the client Quinn (no appointments) and opens the events page of Quinn's history. */
    private static CustomerHistoryActivity quinnsEventsPage() {
        // Quinn is saved before the customer list opens, so the list loads her row along with the
        // others.
        TestData.client("Quinn", "Fox", "55500009");
        CustomerListScreen customers = CustomersTest.openCustomers();
        RecyclerView list = customers.findViewById(R.id.main_recycler);
        // The list is laid out so its rows exist as child views. Rows are then matched by their
        // shown text, and the click goes to the inner client_item_layout view.
        Screens.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.textOf(list.getChildAt(i)).contains("Quinn")) {
                list.getChildAt(i).findViewById(R.id.client_item_layout).performClick();
            }
        }
        CustomerHistoryActivity history = Screens.next(customers, CustomerHistoryActivity.class);
        ((ViewPager) history.findViewById(R.id.container)).setCurrentItem(1, false);
        // The pager is switched to its second page, the events page, and the looper is idled once
        // so the page is ready.
        Screens.waitFor(() -> true);
        return history;
    }

    @Test
    public void aBirthdaySetOnTheCustomerPostsWishesToThatCustomerAndIsSetAgainAYearLater() throws Exception {
        // Ann holds appointment #1; Quinn holds none.
        CustomerHistoryActivity history = quinnsEventsPage();
        // Clicking the date field opens a DatePickerDialog, and its positive button accepts
        // whatever date it shows.
        history.findViewById(R.id.birth_date).performClick();
        Screens.waitFor(() -> true);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> true);
        // setUp leaves no alarm scheduled, as the boot test checks, so the alarm taken next comes
        // from saving this wish.
        shadowOf(history).clickMenuItem(R.id.action_save);

        ShadowAlarmManager.ScheduledAlarm wish = alarms.getNextScheduledAlarm();
        Notification notification = fire(wish);
        assertEquals("Send wishes to Quinn", notification.extras.getString(Notification.EXTRA_TITLE));
        // 360 days ahead, computed as 360 * 24 * HOUR ms. An alarm later than both this point and
        // the fired wish's time can only be the wish set again for next year.
        long inAYear = System.currentTimeMillis() + 360 * 24 * HOUR;
        boolean setAgain = false;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            // The |= keeps setAgain true once any alarm qualifies.
            setAgain |= scheduled.getTriggerAtMs() > Math.max(inAYear, wish.getTriggerAtMs());
        }
        assertTrue(setAgain);
        // The wish address has no trailing semicolon, unlike the reminder's address.
        assertComposesTo("smsto: 55500009", notification);
    }

    @Test
    public void birthdayAndAnniversaryWishesSavedTogetherAreBothSet() throws Exception {
        CustomerHistoryActivity history = quinnsEventsPage();
        for (int dateId : new int[] {R.id.birth_date, R.id.anniversary_date}) {
            history.findViewById(dateId).performClick();
            Screens.waitFor(() -> true);
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.waitFor(() -> true);
        }
        // Both dates are accepted before a single save, so one save must produce two alarms.
        shadowOf(history).clickMenuItem(R.id.action_save);

        // Each wish keeps its own alarm; a shared code would make the second replace the first.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void bootBroadcastSetsTheSavedAlarmsAgain() {
        AppointmentManagerDatabase db = TestData.db();
        // These alarms are only written to the database, not scheduled, so the zero count below
        // shows that the boot broadcast does the scheduling.
        db.addReminderAlarm(alarm(appointmentId, 81, monday + 8 * HOUR));
        db.addSMSAlarm(alarm(appointmentId, 82, monday + 7 * HOUR));
        db.close();
        assertEquals(0, alarms.getScheduledAlarms().size());

        // The boot broadcast makes the app read the stored reminder and SMS alarms back and
        // schedule each one.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        BookingTest.idle();
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The SMS alarm at +7 h comes before the reminder at +8 h, so it is the next one due.
        assertEquals(monday + 7 * HOUR, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void retryOnAFailedSyncNotificationRestartsTheSync() throws Exception {
        // The [1] passed here must come back as the reminder_appointment extra on the restarted
        // sync, as the last assertion checks.
        Utilities.showGeneralNotificationToUser(app, "sync", "Failed", "500", "[1]", "ScheduleSMSReminders");
        Notification notification = notifications.getAllNotifications().get(0);
        PendingIntent retry = null;
        // Actions are told apart by the action string of the intent each one wraps, compared
        // without regard to case. If no RETRY action exists, retry stays null and send throws a
        // NullPointerException.
        for (Notification.Action action : notification.actions) {
            if (shadowOf(action.actionIntent).getSavedIntent().getAction().equalsIgnoreCase("RETRY")) {
                retry = action.actionIntent;
            }
        }
        retry.send();
        BookingTest.idle();
        // Retrying removes the failed-sync notification and starts SyncSMSRemindersService again.
        assertEquals(0, notifications.size());
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SyncSMSRemindersService.class.getName(), sync.getComponent().getClassName());
        assertEquals("[1]", sync.getStringExtra("reminder_appointment"));
    }
}
