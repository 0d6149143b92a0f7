/*
 * Drives SyncSMSRemindersService with intents whose extras hold JSON batches (reminders, instant
 * SMS, a deletion, an event reminder). Outcomes are checked both on the local server through
 * AppMngrEndpoints and in the notifications the service posts. Each test first registers a new
 * mobile number and claims the trial, so the service acts for a known user id. await from
 * AutoSMSTest polls, since results appear only after the service's requests finish. The server
 * address comes from the appointmentmanager.server system property, which the offline test points
 * at a dead port and then back.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static zalnono.android.appointmentmanager.AutoSMSTest.await;
import static zalnono.android.appointmentmanager.AutoSMSTest.post;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import localserver.AppMngrEndpoints;
import localserver.LocalServer;
import zalnono.android.appointmentmanager.services.SyncSMSRemindersService;

/** The queued batches reach the server; a failed one is retried from its notification. */
@RunWith(RobolectricTestRunner.class)
public class SyncSMSRemindersTest {

    @Test
    public void remindersAndInstantSmsReachTheServerAndADeletionRemovesThem() throws Exception {
        LocalServer.start();
        int userId = signedInOnTrial("+15550303", "secret3");

        // One scheduled reminder and one instant SMS, both for appointment 7; the reminder carries
        // SMSType as a string, the instant SMS as a number.
        run(new Intent().putExtra("reminder_appointment", "[{\"AppointmentId\":\"7\",\"MobileNumber\":\"+15550111\","
                        + "\"SMSBody\":\"See you at 10\",\"DateTimeToSchedule\":\"05-Mar-2099 09:30 AM\",\"SMSType\":\"2\"}]")
                .putExtra("instant_sms", "[{\"AppointmentId\":\"7\",\"MobileNumber\":\"+15550111\",\"SMSBody\":\"Booked\",\"SMSType\":1}]"));
        // One notification per batch is expected, with the two titles asserted below.
        await(() -> notifications().size() == 2);
        assertEquals(1, AppMngrEndpoints.pendingReminders(userId, false).size());
        List<org.json.JSONObject> sent = AppMngrEndpoints.sentSms();
        assertEquals("Booked", sent.get(sent.size() - 1).getString("body"));
        assertEquals(new HashSet<>(Arrays.asList("Reminder SMS", "Instant SMS")), notifications().stream()
                .map(n -> n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()).collect(Collectors.toSet()));

        // Deleting appointment 7's reminder through app_reminder_del adds a third notification and
        // must leave no pending reminder for the user.
        run(new Intent().putExtra("app_reminder_del", "[{\"AppointmentId\":\"7\"}]"));
        await(() -> notifications().size() == 3);
        assertEquals(0, AppMngrEndpoints.pendingReminders(userId, false).size());
        // The balance is read straight from the server after the instant SMS has gone out.
        assertEquals("19", post("GetSubscriptionDetails", "{\"UserId\":" + userId + ",\"SecureKey\":\"k\"}").getString("SMSBalance"));
    }

    @Test
    public void aStartWhileARequestAwaitsItsReplyLosesNoQueuedBatch() throws Exception {
        LocalServer.start();
        int userId = signedInOnTrial("+15550505", "secret5");

        // Both start commands go to the same service instance, with start ids 1 and 2; the second
        // arrives while the first's requests may still be waiting on the server.
        ServiceController<SyncSMSRemindersService> service = Robolectric.buildService(SyncSMSRemindersService.class, new Intent()
                .putExtra("reminder_appointment", reminder(8)).putExtra("instant_sms",
                        "[{\"AppointmentId\":\"8\",\"MobileNumber\":\"+15550111\",\"SMSBody\":\"Booked\",\"SMSType\":1}]"))
                .create().startCommand(0, 1);
        service.withIntent(new Intent().putExtra("reminder_appointment", reminder(9))).startCommand(0, 2);
        // Reminders 8 and 9 must both be pending and the instant SMS sent, so neither start's
        // batch was dropped.
        await(() -> AppMngrEndpoints.pendingReminders(userId, false).size() == 2
                && AppMngrEndpoints.sentSms().stream().anyMatch(sms -> sms.optString("body").equals("Booked")));
    }

    private static String reminder(int appointmentId) {
        return "[{\"AppointmentId\":\"" + appointmentId + "\",\"MobileNumber\":\"+15550111\","
                + "\"SMSBody\":\"See you\",\"DateTimeToSchedule\":\"05-Mar-2099 09:30 AM\",\"SMSType\":\"2\"}]";
    }

    @Test
    public void aBatchThatFailedOfflineIsSentByTheNotificationsRetry() throws Exception {
        String server = LocalServer.start();
        int userId = signedInOnTrial("+15550404", "secret4");
        int closedPort;
        // Port 0 asks the OS for a free port. Closing the socket at once leaves a port with no
        // listener, so the app's requests are refused as if offline.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("appointmentmanager.server", "http://127.0.0.1:" + closedPort);

        run(new Intent().putExtra("reminder_event", "[{\"CustomerId\":3,\"MobileNumber\":\"+15550112\","
                + "\"SMSBody\":\"Happy birthday\",\"DateTimeToSchedule\":\"05-Mar-2099 09:00 AM\",\"SMSType\":5}]"));
        await(() -> notifications().size() == 1);
        Notification failed = notifications().get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_internet),
                failed.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());

        // The real server is restored before the retry, so the resent batch can succeed.
        System.setProperty("appointmentmanager.server", server);
        // Under Robolectric the retry action's PendingIntent only records a service start, so the
        // test waits for that record, then runs the intent itself through run.
        failed.actions[0].actionIntent.send();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Success leaves a single notification without actions, taking the failed one's place.
        await(() -> notifications().size() == 1 && notifications().get(0).actions == null);
        assertEquals(1, AppMngrEndpoints.pendingReminders(userId, true).size());
    }

    @Before
    public void allowNotifications() {
        // Granted before each test because the assertions count the notifications the service
        // posts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Registers a user on the server, claims the free trial and signs the app in as that user. */
    private static int signedInOnTrial(String mobileNumber, String password) throws Exception {
        int userId = post("RegisterUser", "{\"MobileNumber\":\"" + mobileNumber + "\",\"Password\":\"" + password + "\",\"SecureKey\":\"k\"}").getInt("UserId");
        post("ClaimForFreeTrial", "{\"UserId\":" + userId + ",\"SecureKey\":\"k\"}");
        // apply writes to disk in the background, but the in-memory value is visible to the app at
        // once.
        AppController.getInstance().getPrefsManager().edit().putInt("user_id_online", userId).apply();
        return userId;
    }

    /**
     * Each call builds a new service instance and always uses start id 1.
     */
    private static void run(Intent intent) {
        Robolectric.buildService(SyncSMSRemindersService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Returns every notification currently posted, as the shadow NotificationManager records them.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }
}
