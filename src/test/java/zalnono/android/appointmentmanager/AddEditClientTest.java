/*
 * Drives the add-client screen under Robolectric and judges each save by whether the screen
 * finishes afterwards. The static addClient helper builds a fresh screen, fills first name, last
 * name and mobile, then clicks save. Tests call it in sequence, so a later client is checked
 * against one already stored by the earlier call. A refused save leaves the screen open and shows
 * either a toast or an error on the mobile field.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddEditClientTest {

    /** Fills and saves the add-client screen; returns it (finished when the client was stored). */
    static AddEditClientActivity addClient(String firstName, String lastName, String mobile) {
        // setup() takes the screen through create, start and resume, so its views and options menu
        // exist before the fields are filled.
        AddEditClientActivity screen = Robolectric.buildActivity(AddEditClientActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.first_name)).setText(firstName);
        ((EditText) screen.findViewById(R.id.last_name)).setText(lastName);
        ((EditText) screen.findViewById(R.id.mobile)).setText(mobile);
        // The click goes through the options-menu handler as a user tap would; the caller reads
        // the outcome from the returned screen.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        return screen;
    }

    @Test
    public void aDuplicateClientIsRefused() {
        // Only the mobile number is shared with the second client, and the names differ, so the
        // refusal comes from the number alone.
        AddEditClientActivity first = addClient("Ann", "Lee", "55500001");
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());

        AddEditClientActivity second = addClient("Anna", "Other", "55500001");
        assertFalse(second.isFinishing());
        assertEquals(second.getString(R.string.alert_number_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutANumberTheNameDecidesEvenSwapped() {
        // With an empty number the names decide; "lee"/"ANN" still matches "Ann"/"Lee" although
        // the fields are swapped and the case differs.
        assertTrue(addClient("Ann", "Lee", "").isFinishing());
        AddEditClientActivity swapped = addClient("lee", "ANN", "");
        assertFalse(swapped.isFinishing());
        assertEquals(swapped.getString(R.string.alert_name_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShortNumberIsNotSaved() {
        // A three-digit number is refused with an error set on the mobile field rather than a
        // toast, and the screen stays open.
        AddEditClientActivity screen = addClient("Ann", "Lee", "123");
        assertFalse(screen.isFinishing());
        assertNotNull(((EditText) screen.findViewById(R.id.mobile)).getError());
    }
}
