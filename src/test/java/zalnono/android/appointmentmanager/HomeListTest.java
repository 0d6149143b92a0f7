/*
 * Checks the three row actions of the home list against the stored appointment. A row tap opens
 * the form, whose save writes the note; the cancel button sets status 3 without a form; the
 * complete button opens the form, and its save sets status 2 and the bill. Values are read back
 * from the database by appointment id, so each assertion sees what was committed rather than what
 * the list shows.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;

/** Editing, completing and cancelling an appointment from the rows of the home list. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    static final long HOUR = 3600_000L;

    /**
     * Reads one column of one appointment as a string through a fresh database handle, closing the
     * cursor and the handle before returning. The cursor is expected to hold a row: for an unknown
     * id moveToFirst finds none and getString throws.
     */
    static String column(int appointmentId, String column) {
        AppointmentManagerDatabase db = TestData.db();
        Cursor cursor = db.getAppointmentById(appointmentId);
        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(column));
        cursor.close();
        db.close();
        return value;
    }

    @Test
    public void editCompleteAndCancelFromTheHomeRows() {
        long monday = BookingTest.monday();
        int service = TestData.service("Haircut", 60);
        int ann = TestData.client("Ann", "Lee", "5550001");
        int first = TestData.appointment(monday, monday + 9 * HOUR, service, ann);
        int second = TestData.appointment(monday, monday + 11 * HOUR, service, ann);
        MainActivity activity = BookingTest.home(monday);
        RecyclerView list = activity.findViewById(R.id.main_recycler);

        // Tap the first row: the form opens on it; a changed note is saved.
        Screens.layout(list);
        // Row views exist only after Screens.layout has laid the list out. Row 0 is expected to be
        // the 09:00 appointment (first) and row 1 the 11:00 one (second).
        list.getChildAt(0).findViewById(R.id.appointment_item_layout).performClick();
        BookingTest.idle();
        ((EditText) activity.findViewById(R.id.fragment_placeholder).findViewById(R.id.note)).setText("Bring photos");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        BookingTest.idle();
        assertEquals("Bring photos", column(first, "note"));
        assertEquals("1", column(first, "status"));

        // Cancel the second straight from its row.
        Screens.layout(list);
        list.getChildAt(1).findViewById(R.id.cancel_app_button).performClick();
        BookingTest.idle();
        assertEquals("3", column(second, "status"));
        // Complete the first: the form opens as completed with the service cost as the bill.
        Screens.layout(list);
        list.getChildAt(0).findViewById(R.id.complete_app_button).performClick();
        BookingTest.idle();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        BookingTest.idle();
        assertEquals("2", column(first, "status"));
        assertEquals("10", column(first, "billAmount"));

        // Neither row leaves the list: after one is cancelled and the other completed, the adapter
        // still reports both appointments.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
