/*
 * Drives the service screens through the UI under Robolectric. Settings lead to the services list,
 * whose add and edit actions open AddEditServiceActivity, and results are checked in that list and
 * in the home screen's booking list. All three tests reach the list through
 * openServicesFromSettings, so a change to that navigation path breaks each of them.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zalnono.android.appointmentmanager.models.Utilities;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Follows the real navigation: the settings menu item on a fresh MainActivity, then the
     * services item on the settings screen. Each hop goes through Screens.next, given the screen
     * that started it and the class expected next.
     */
    private static ServicesListActivity openServicesFromSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Screens.next(main, SettingsActivity.class);
        settings.findViewById(R.id.item_services_settings).performClick();
        return Screens.next(settings, ServicesListActivity.class);
    }

    @Test
    public void anAddedServiceIsOfferedWhenBooking() {
        ServicesListActivity services = openServicesFromSettings();
        shadowOf(services).clickMenuItem(R.id.menuitem_add);
        AddEditServiceActivity add = Screens.next(services, AddEditServiceActivity.class);
        ((TextView) add.findViewById(R.id.service_name)).setText("Massage");
        ((Spinner) add.findViewById(R.id.duration_spinner)).setSelection(2);
        // The condition is always true, so waitFor returns on its first check; the step exists
        // only for what waitFor runs before that check, after the duration pick.
        Screens.waitFor(() -> true);
        ((TextView) add.findViewById(R.id.service_cost)).setText("25");
        shadowOf(add).clickMenuItem(R.id.action_save);
        // isFinishing is how an accepted save shows; a refused save leaves the screen open, as the
        // last test checks.
        assertTrue(add.isFinishing());

        // A fresh home screen, whose new-appointment button leads to the list of services offered
        // for booking.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_new_button).performClick();
        Screens.waitFor(() -> true);
        RecyclerView list = main.findViewById(R.id.services_recyclerView);
        // Rows only exist as children after measure and layout, so without this getChildAt(0)
        // would return null.
        Screens.layout(list);
        String row = Screens.textOf(list.getChildAt(0));
        assertTrue(row, row.contains("Massage"));
        assertTrue(row, row.contains("25"));
    }

    @Test
    public void anUnusedServiceIsDeletedFromTheList() {
        TestData.service("Haircut", 30);
        ServicesListActivity services = openServicesFromSettings();
        RecyclerView list = services.findViewById(R.id.services_recyclerView);
        Screens.layout(list);
        // The count is read again right after the delete click, with no wait, so the removal is
        // expected to reach the adapter synchronously.
        int before = list.getAdapter().getItemCount();
        assertTrue(Screens.textOf(list.getChildAt(0)).contains("Haircut"));
        list.getChildAt(0).findViewById(R.id.delete_button).performClick();
        assertEquals(before - 1, list.getAdapter().getItemCount());
        // Laid out again so the remaining rows are rebuilt before the text of the whole list is
        // searched.
        Screens.layout(list);
        assertTrue(!Screens.textOf(list).contains("Haircut"));
    }

    @Test
    public void editingAServiceKeepsItsDurationAndRefusesATakenName() {
        TestData.service("Haircut", 60);
        TestData.service("Shave", 60);
        ServicesListActivity services = openServicesFromSettings();
        RecyclerView list = services.findViewById(R.id.services_recyclerView);
        Screens.layout(list);
        // The first row is expected to be Shave, the service saved second, as the name assertion
        // below checks.
        list.getChildAt(0).findViewById(R.id.edit_button).performClick();
        AddEditServiceActivity edit = Screens.next(services, AddEditServiceActivity.class);
        TextView name = edit.findViewById(R.id.service_name);
        assertEquals("Shave", name.getText().toString());
        Screens.waitFor(() -> true);
        String duration = ((TextView) edit.findViewById(R.id.service_duration)).getText().toString();
        // Compared by prefix, so anything the field shows after the formatted 60 minutes does not
        // affect the check.
        assertTrue(duration, duration.startsWith(Utilities.getFormatterDuration(60, edit)));

        name.setText("Haircut");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // Haircut is already taken by the other service, so the save is refused: the screen stays
        // open and the name-exists toast is the latest one shown.
        assertTrue(!edit.isFinishing());
        assertEquals(edit.getString(R.string.alert_service_name_exist), ShadowToast.getTextOfLatestToast());

        name.setText("Beard");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // A name no other service uses goes through and closes the screen.
        assertTrue(edit.isFinishing());
    }
}
