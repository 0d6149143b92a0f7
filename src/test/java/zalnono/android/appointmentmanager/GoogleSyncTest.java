/*
 * Runs the Google Calendar sync against LocalServer, with the GoogleStandIns shadows reporting
 * Play services as available and returning a fixed token. A single test walks the flow in order.
 * Picking an account turns sync on and adds one event, new appointments queued for sync are pushed
 * as events, and an edit updates its event in place. The slot picker's fetch then lists the day's
 * events, and a deletion removes an event together with its sync entry. Event counts are measured
 * from before, so the checks don't depend on what the server held at the start.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import localserver.GoogleEndpoints;
import localserver.LocalServer;
import zalnono.android.appointmentmanager.calendar.CalenderEventFetchApi;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.services.GoogleCalendarSyncService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GoogleStandIns.PlayServices.class, GoogleStandIns.Token.class})
public class GoogleSyncTest {

    static final long HOUR = 3600_000L;

    @Test
    public void syncPushesNewAndEditedAppointmentsAsCalendarEvents() throws Exception {
        LocalServer.start();
        // Registers the account that the picker result below names.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.com", "com.google"));

        // pick the account on the sync screen: its test event turns sync on
        GoogleSyncActivity activity = Robolectric.buildActivity(GoogleSyncActivity.class).setup().get();
        // Idles the main looper so the sync_settings dialog fragment is shown before it is looked
        // up.
        ShadowLooper.idleMainLooper();
        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        int before = GoogleEndpoints.events().size();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sync_settings")).getDialog()
                .findViewById(R.id.pick_account_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        // Sync is turned on only after work that runs off the main looper, so the test waits for
        // the preference to flip before checking it.
        GoogleStandIns.await(() -> prefs.getBoolean("is_google_cal_sync_active", false));
        assertTrue(prefs.getBoolean("is_google_cal_sync_active", false));
        assertEquals("ann@example.com", prefs.getString("google_account", null));
        // Turning sync on must create exactly one event.
        assertEquals(before + 1, GoogleEndpoints.events().size());

        // two new appointments are pushed as events
        long today = Utilities.getNormalizedDate().getTimeInMillis();
        int service = TestData.service("Haircut", 30);
        int first = TestData.appointment(today, today + 9 * HOUR, service, TestData.client("Ann", "Lee", "5550001"));
        int second = TestData.appointment(today, today + 11 * HOUR, service, TestData.client("Bob", "Ray", "5550002"));
        // Each new appointment is queued with addCalendarSync before the service runs.
        TestData.db().addCalendarSync(first);
        TestData.db().addCalendarSync(second);
        sync();
        List<JsonObject> events = GoogleEndpoints.events();
        assertEquals(before + 3, events.size());
        // Summaries take the form service "with" first and last name, in the order the
        // appointments were queued.
        assertEquals("Haircut with Ann Lee", summary(events.get(before + 1)));
        assertEquals("Haircut with Bob Ray", summary(events.get(before + 2)));

        // completing the second one updates its event in place
        Appointment edited = new Appointment();
        edited.setAppointmentId(second);
        edited.setAppointmentDate(today);
        edited.setAppointmentTime(today + 12 * HOUR);
        edited.setServiceId(service);
        edited.setAppointmentStatus(2);
        edited.setNote("");
        edited.setCompletedNote("");
        edited.setBillAmount("0");
        edited.setReceivedAmount("0");
        TestData.db().editAppointment(edited);
        TestData.db().updateCalendarSync(second);
        sync();
        events = GoogleEndpoints.events();
        // The count stays at before + 3, so the edit updated the existing event rather than adding
        // one.
        assertEquals(before + 3, events.size());
        assertEquals("Haircut with Bob Ray (completed)", summary(events.get(before + 2)));
        // The completed event's colorId is checked as "10".
        assertEquals("10", events.get(before + 2).get("colorId").getAsString());

        // the read the slot picker holds (no caller in its code) lists the day's events on it
        PickStartTimeSlotActivity slots = Robolectric.buildActivity(PickStartTimeSlotActivity.class).setup().get();
        new CalenderEventFetchApi(slots, today, slots.mCredential).execute();
        ViewGroup lay = slots.findViewById(R.id.lay);
        // The fetch adds views to lay from its own load, so the test waits until a child exists.
        GoogleStandIns.await(() -> lay.getChildCount() > 0);
        ViewGroup shown = (ViewGroup) lay.getChildAt(0);
        assertEquals(3, shown.getChildCount());
        // Child 1 of the shown group is where Ann's event is expected.
        assertEquals("Haircut with Ann Lee", ((TextView) shown.getChildAt(1).findViewById(R.id.appointment_service)).getText().toString().trim());

        // a cancelled appointment's event is deleted, and its sync entry with it
        TestData.db().updateCalendarSyncForDelete(first);
        sync();
        assertEquals(before + 2, GoogleEndpoints.events().size());
        // Once its event is deleted, no entries marked for deletion remain.
        assertEquals(0, TestData.db().getDeletedSyncEntries().size());
    }

    private static String summary(JsonObject event) {
        return event.get("summary").getAsString().trim();
    }

    // Builds the sync service, creates it and sends one start command with start id 1. It then
    // waits until the static mRunning flag is false. Because await gives up after 500 rounds
    // without failing, a sync that doesn't finish is caught by the assertions that follow.
    static void sync() throws InterruptedException {
        Robolectric.buildService(GoogleCalendarSyncService.class, new Intent()).create().startCommand(0, 1);
        GoogleStandIns.await(() -> !GoogleCalendarSyncService.mRunning);
    }
}
