/*
 * Exercises the share-availability screen end to end. The home menu opens it, a customer and a
 * service are picked through their autocomplete boxes, a date is set through the date picker
 * fragment, and the text handed to the system share chooser is checked. Free slots are computed
 * against appointments seeded through TestData. Suggestions and fragments only appear after queued
 * work, so each such step waits through ServerWait before acting.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.models.WeekDay;

@RunWith(RobolectricTestRunner.class)
public class ShareAvailabilityTest {

    /**
     * Typing only starts filtering; the wait loops until at least one suggestion exists, otherwise
     * getView(0) would fail. The first suggestion is then selected by calling the box's item-click
     * listener directly, with a row view built by the adapter under a throwaway parent.
     */
    private static void choose(AutoCompleteTextView view, String typed) {
        view.setText(typed);
        ServerWait.until(() -> view.getAdapter().getCount() > 0);
        view.getOnItemClickListener().onItemClick(null, view.getAdapter().getView(0, null, new FrameLayout(view.getContext())), 0, 0);
    }

    /** Opens the screen from the home menu, picks Ann and Haircut, then the given day as the date. */
    private static ShareAvailabilitySlotsScreen pickDate(Calendar day) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu action is fired with a RoboMenuItem instead of a menu click; the intent it
        // starts is then used to build the screen.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_availability));
        ShareAvailabilitySlotsScreen screen = Robolectric.buildActivity(ShareAvailabilitySlotsScreen.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        choose(screen.findViewById(R.id.customer_auto_complete), "ann");
        choose(screen.findViewById(R.id.service_auto_complete), "hair");
        screen.findViewById(R.id.pick_date).performClick();
        // The fragment can only be found by tag after the fragment manager has committed it, hence
        // the wait before the lookup.
        ServerWait.until(() -> screen.getSupportFragmentManager().findFragmentByTag("date_picker") != null);
        ((ShareAvailabilitySlotsScreen.DatePickerFragment) screen.getSupportFragmentManager().findFragmentByTag("date_picker"))
                .onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        return screen;
    }

    /**
     * The share button opens a dialog whose via_other option starts a chooser. The chooser intent
     * wraps the real send intent under EXTRA_INTENT, and that intent's EXTRA_TEXT is the shared
     * text.
     */
    private static String sharedText(ShareAvailabilitySlotsScreen screen) {
        screen.findViewById(R.id.share_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.via_other).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Adds a week, then steps forward to a Monday, so the result is 7 to 13 days ahead. From a
     * Wednesday, +7 lands on the next Wednesday and five more days give a Monday 12 days out.
     */
    private static Calendar nextMonday() {
        Calendar monday = Utilities.getNormalizedDate();
        monday.add(Calendar.DAY_OF_MONTH, 7);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DAY_OF_MONTH, 1);
        return monday;
    }

    @Test
    public void theSharedTextListsOnlyTheFreeSlotsOfTheDay() {
        Calendar monday = nextMonday();
        int haircut = TestData.service("Haircut", 60);
        // Bob's one-hour Haircut is booked ten hours after the Monday's start, so the 10:00 AM
        // slot is taken.
        TestData.appointment(monday.getTimeInMillis(), monday.getTimeInMillis() + 10 * 3600_000L, haircut,
                TestData.client("Bob", "Ray", "5550002"));
        TestData.client("Ann", "Lee", "5550001");

        String text = sharedText(pickDate(monday));
        // Slots are listed comma-separated, so 09:00 AM directly followed by 11:00 AM shows
        // nothing was listed between them.
        assertTrue(text, text.contains("09:00 AM, 11:00 AM"));
        assertFalse(text, text.contains("10:00 AM"));
    }

    private static String tomorrow() {
        Calendar tomorrow = Utilities.getNormalizedDate();
        tomorrow.add(Calendar.DATE, 1);
        return AppController.getInstance().getUserDateFormatter().format(tomorrow.getTime());
    }

    @Test
    public void tomorrowPickedAfterADateSharesOnlyTomorrow() {
        AppointmentManagerDatabase db = TestData.db();
        // Every weekday is marked working, so tomorrow has slots whatever weekday it falls on.
        for (WeekDay day : db.getAllWeekDaysSettings(30, 0)) {
            day.setIsWorking(1);
            db.editBusinessDay(day);
        }
        db.close();
        TestData.service("Haircut", 60);
        TestData.client("Ann", "Lee", "5550001");
        Calendar monday = nextMonday();
        ShareAvailabilitySlotsScreen screen = pickDate(monday);

        String before = tomorrow();
        ((Spinner) screen.findViewById(R.id.range_picker)).setSelection(2);
        Screens.waitFor(() -> true);
        String text = sharedText(screen);
        // The Monday, formatted with the app's own date formatter, must no longer appear in the
        // shared text.
        assertFalse(text, text.contains(AppController.getInstance().getUserDateFormatter().format(monday.getTime())));
        // Tomorrow as the screen reckoned it, before or after a midnight passing meanwhile.
        assertTrue(text, text.contains(before) || text.contains(tomorrow()));
    }
}
