/*
 * Exercises the hand-offs from the home screen. Without premium, the repeat checkbox raises the
 * subscribe dialog. The time field of a reopened form starts the slot picker. A booking and a row
 * cancel are pushed to Google Calendar on the local server. A starred service appears as a
 * shortcut on home. The helpers build on BookingTest, and premium state is the
 * "in_app_expiry_date" preference, which the tests set or read directly.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import localserver.GoogleEndpoints;
import localserver.LocalServer;
import zalnono.android.appointmentmanager.services.GoogleCalendarSyncService;

/** The home screen's joins: the subscribe prompt, pickers after a save, calendar sync, favourites. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    static final long HOUR = 3600_000L;

    /** Home on the next Monday with one appointment at 09:00, its form opened from the row. */
    static MainActivity homeWithFormOpen() {
        long monday = BookingTest.monday();
        TestData.appointment(monday, monday + 9 * HOUR, TestData.service("Haircut", 60), TestData.client("Ann", "Lee", "5550001"));
        MainActivity activity = BookingTest.home(monday);
        openRow(activity);
        return activity;
    }

    /**
     * Lays the home list out first so that row 0 exists, then taps it and drains the main looper
     * so the form fragment is attached before callers look into it.
     */
    static void openRow(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.main_recycler);
        Screens.layout(list);
        list.getChildAt(0).findViewById(R.id.appointment_item_layout).performClick();
        BookingTest.idle();
    }

    /**
     * Searches only under the fragment placeholder, so ids are matched inside the form rather than
     * anywhere in the activity.
     */
    static View form(MainActivity activity) {
        return activity.findViewById(R.id.fragment_placeholder);
    }

    @Test
    public void unpaidRepeatShowsTheSubscribePromptWhichOpensThePremiumScreen() {
        MainActivity activity = homeWithFormOpen();
        CheckBox repeat = form(activity).findViewById(R.id.repeat_check);
        // The click must not leave the box ticked. With no paid expiry date stored, the test
        // expects the box to stay unchecked and the "sub_dialog" prompt to be shown instead.
        repeat.performClick();
        BookingTest.idle();
        assertFalse(repeat.isChecked());
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sub_dialog");
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BookingTest.idle();
        assertEquals(PremiumDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Starting the premium screen by itself grants nothing: the expiry preference stays at its
        // default of 0.
        assertEquals(0, AppController.getInstance().getPrefsManager().getLong("in_app_expiry_date", 0));
    }

    @Test
    public void aPickerOpenedFromTheFormAfterASaveStaysOpen() {
        MainActivity activity = homeWithFormOpen();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        BookingTest.idle();
        // The form is opened a second time after the save, because the picker is meant to work
        // from a form shown again, not only from the first one.
        openRow(activity);
        form(activity).findViewById(R.id.appointment_time).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickAppointmentSlotActivity.class.getName(), picker.getComponent().getClassName());
        // Building the picker from the recorded intent checks that it does not finish itself at
        // once, so the intent carries what the picker needs to stay open.
        assertFalse(Robolectric.buildActivity(PickAppointmentSlotActivity.class, picker).setup().get().isFinishing());
    }

    @Test
    @Config(shadows = {GoogleStandIns.PlayServices.class, GoogleStandIns.Token.class})
    public void aSavedBookingAndAHomeRowCancelReachGoogleCalendar() throws Exception {
        LocalServer.start();
        // Robolectric's shadow account manager gets a Google-type account whose name matches the
        // "google_account" value stored below.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.com", "com.google"));
        // paid (test code only), with calendar sync on for that account
        AppController.getInstance().getPrefsManager().edit().putLong("in_app_expiry_date", System.currentTimeMillis() + 30 * 24 * HOUR)
                .putBoolean("is_google_cal_sync_active", true).putString("google_account", "ann@example.com").commit();
        // Events already on the local server are counted first, so the assertions hold whatever
        // earlier tests left there.
        int before = GoogleEndpoints.events().size();
        long monday = BookingTest.monday();
        TestData.client("Ann", "Lee", "5550001");
        TestData.service("Haircut", 60);
        MainActivity activity = BookingTest.home(monday);

        BookingTest.tapSlot(BookingTest.openSlots(activity, 0), BookingTest.time(9));
        activity.findViewById(R.id.parent_layout).performClick();
        BookingTest.idle();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        BookingTest.idle();
        runStartedSync(activity);
        assertEquals(before + 1, GoogleEndpoints.events().size());
        // trim makes the check ignore leading or trailing spaces in the summary that the sync
        // sent.
        assertEquals("Haircut with Ann Lee", GoogleEndpoints.events().get(before).get("summary").getAsString().trim());

        // cancelled from its home row, the event goes on the next sync
        RecyclerView list = activity.findViewById(R.id.main_recycler);
        Screens.layout(list);
        list.getChildAt(0).findViewById(R.id.cancel_app_button).performClick();
        BookingTest.idle();
        // GoogleSyncTest.sync runs directly here, so the check does not depend on the cancel
        // having started the sync service.
        GoogleSyncTest.sync();
        assertEquals(before, GoogleEndpoints.events().size());
    }

    /** Runs the sync service that the screen started (Robolectric only records started services). */
    private static void runStartedSync(MainActivity activity) throws InterruptedException {
        Intent started;
        // Skips other started services until the sync one appears. If none was started,
        // getNextStartedService returns null and the loop throws a NullPointerException instead of
        // spinning forever.
        do {
            started = shadowOf(activity).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(GoogleCalendarSyncService.class.getName()));
        GoogleSyncTest.sync();
    }

    @Test
    public void aFavouriteServiceShortcutOpensTheSlotPickerForThatService() {
        TestData.service("Haircut", 60);
        // star it in the services list
        ServicesListActivity services = Robolectric.buildActivity(ServicesListActivity.class).setup().get();
        RecyclerView rows = services.findViewById(R.id.services_recyclerView);
        Screens.layout(rows);
        // The star on the only row marks Haircut as a favourite, and the home screen built
        // afterwards reads it.
        rows.getChildAt(0).findViewById(R.id.fav_button).performClick();

        MainActivity activity = BookingTest.home(BookingTest.monday());
        ViewGroup shortcuts = activity.findViewById(R.id.favourite_services);
        View haircut = null;
        // The shortcut is found by its text because the group may hold other shortcuts. Every
        // child is cast to TextView, and if none matches, haircut stays null and the click below
        // throws.
        for (int i = 0; i < shortcuts.getChildCount(); i++) {
            if (((TextView) shortcuts.getChildAt(i)).getText().toString().equals("Haircut")) {
                haircut = shortcuts.getChildAt(i);
            }
        }
        haircut.performClick();
        BookingTest.idle();
        String service = ((TextView) form(activity).findViewById(R.id.appointment_service)).getText().toString();
        assertTrue(service, service.startsWith("Haircut"));
        // The slot grid of the form opened by the shortcut must offer 09:00 as free on the Monday
        // the home screen shows.
        assertTrue(BookingTest.freeSlots(activity.findViewById(R.id.slot_grid_view)).contains(BookingTest.time(9)));
    }
}
