/*
 * Exercises the advanced settings: the slot-length spinners, the refusal of an unsuitable slot
 * length, the time-zone picker with its search, and the free/busy condition dialog. Screens and
 * TestData helpers move between activities and seed rows. Settings saved on one screen persist in
 * shared preferences and shape the slots a later screen offers within the same test.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zalnono.android.appointmentmanager.models.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {

    @Test
    public void anHourSlotGivesTwelveSlotsOnADefaultDay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reaches the advanced screen the way a user would: menu, settings, then the advanced
        // item. Screens.next is given each screen and returns the activity it started.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Screens.next(main, SettingsActivity.class);
        settings.findViewById(R.id.item_advanced_settings).performClick();
        AdvancedSettingsActivity advanced = Screens.next(settings, AdvancedSettingsActivity.class);
        ((Spinner) advanced.findViewById(R.id.hours_spinner)).setSelection(1);
        ((Spinner) advanced.findViewById(R.id.minutes_spinner)).setSelection(0);
        // With hours at index 1 and minutes at index 0, the save is accepted and the screen
        // finishes.
        shadowOf(advanced).clickMenuItem(R.id.action_save);
        assertTrue(advanced.isFinishing());

        // The default business days run 08:00 AM to 08:00 PM on weekdays; the newest default service lasts an hour.
        MainActivity.setFilterDate(BookingTest.monday());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_new_button).performClick();
        Screens.waitFor(() -> true);
        RecyclerView services = main.findViewById(R.id.services_recyclerView);
        // Rows exist as children only after a layout pass, so the list is laid out before its
        // first row is tapped.
        Screens.layout(services);
        services.getChildAt(0).performClick();
        Screens.waitFor(() -> true);
        GridView slots = main.findViewById(R.id.slot_grid_view);
        // The day runs 08:00 to 20:00, which is 12 hours; with one-hour slots that gives 12 slots.
        assertEquals(12, slots.getAdapter().getCount());
    }

    @Test
    public void aSlotShorterThanAServiceIsRefused() {
        TestData.service("Trim", 15);
        AdvancedSettingsActivity advanced = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        ((Spinner) advanced.findViewById(R.id.hours_spinner)).setSelection(1);
        ((Spinner) advanced.findViewById(R.id.minutes_spinner)).setSelection(0);
        shadowOf(advanced).clickMenuItem(R.id.action_save);
        assertTrue(!advanced.isFinishing());
    }

    @Test
    public void aTimeZoneSearchWithoutMatchShowsNotFound() {
        TimeZonesActivity zones = Robolectric.buildActivity(TimeZonesActivity.class).setup().get();
        RecyclerView list = zones.findViewById(R.id.main_recycler);
        // The list starts out non-empty, so the later count of zero comes from the search filter.
        assertTrue(list.getAdapter().getItemCount() > 0);
        ((SearchView) zones.findViewById(R.id.search_view)).setQuery("no such zone", false);
        // Once a query matches nothing, the empty list comes with the not-found view becoming
        // visible.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, zones.findViewById(R.id.not_found).getVisibility());

        ((SearchView) zones.findViewById(R.id.search_view)).setQuery("", false);
        Screens.waitFor(() -> list.getAdapter().getItemCount() > 0);
        Screens.layout(list);
        list.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(zones).getResultCode());
        assertTrue(shadowOf(zones).getResultIntent().hasExtra("zone"));
    }

    @Test
    public void theFreeBusyDialogKeepsTheSecondRangeRightAfterTheFirst() {
        AdvancedSettingsActivity advanced = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        // The dialog lives in a DialogFragment tagged "condition_dialog". It is looked up only
        // after pending work has run, because fragment transactions are committed asynchronously.
        advanced.findViewById(R.id.item_calendar_free_busy).performClick();
        Screens.waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) advanced.getSupportFragmentManager()
                .findFragmentByTag("condition_dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.condition_1_box_2)).setText("7");
        assertEquals("8", ((EditText) dialog.findViewById(R.id.condition_2_box_1)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // On confirm, the second range is stored as "start-end". With start 8 and the end box left
        // untouched, the stored value is "8-10".
        assertEquals("8-10", AppController.getInstance().getPrefsManager().getString(AppConstants.CONDITION_2_RANGE, ""));
    }
}
