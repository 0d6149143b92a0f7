/*
 * Drives each booking step on a screen built from the intent its caller started.
 * ServicesListActivity is opened both from the client list and from the form's service field.
 * PickAppointmentSlotActivity leads to the client list and then the form, and
 * PickEndTimeSlotActivity handles the open-ended Other service. BookingTest supplies the Monday
 * date, the time labels and the slot taps. Results are passed back with receiveResult because each
 * screen is built on its own. Success is judged by rows on the home list, by a finishing screen,
 * or by the time the form shows.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import zalnono.android.appointmentmanager.models.AppConstants;

/** The booking steps as screens of their own, as the other screens start them. */
@RunWith(RobolectricTestRunner.class)
public class BookingActivitiesTest {

    /**
     * One hour in milliseconds, added to a day's start to place appointment times.
     */
    static final long HOUR = 3600_000L;

    @Test
    public void bookForAClientThroughServicesListActivity() {
        long monday = BookingTest.monday();
        TestData.service("Haircut", 60);
        int ann = TestData.client("Ann", "Lee", "5550001");
        // As CustomerListScreen's "book" starts it.
        Intent intent = new Intent().putExtra("from_calendar", true).putExtra(AppConstants.APPOINTMENT_DATE, monday)
                .putExtra(AppConstants.CLIENT_ID, ann).putExtra(AppConstants.CLIENT_FIRST_NAME, "Ann")
                .putExtra(AppConstants.CLIENT_LAST_NAME, "Lee").putExtra(AppConstants.CLIENT_MOBILE_NUMBER, "5550001");
        ServicesListActivity services = Robolectric.buildActivity(ServicesListActivity.class, intent).setup().get();
        // Index 0 is the Haircut just added. Tapping the 10:00 slot and saving books it for Ann.
        BookingTest.pickService(services, 0);
        BookingTest.tapSlot(services.findViewById(R.id.slot_grid_view), BookingTest.time(10));
        shadowOf(services).clickMenuItem(R.id.action_save);
        BookingTest.idle();
        // Saving finishes the screen, and the Monday home list then shows one row.
        assertTrue(services.isFinishing());

        MainActivity home = BookingTest.home(monday);
        assertEquals(1, BookingTest.homeRows(home));
    }

    /** Saves Ann's Monday 9:00 haircut, opens it from the home list and taps the form's service. */
    private static MainActivity openTheFormsServicePicker(long monday) {
        // Books a fixed 60-minute service, so picking a new slot for it needs no end time.
        int service = TestData.service("Haircut", 60);
        TestData.appointment(monday, monday + 9 * HOUR, service, TestData.client("Ann", "Lee", "5550001"));
        MainActivity home = BookingTest.home(monday);
        RecyclerView list = home.findViewById(R.id.main_recycler);
        Screens.layout(list);
        // The tap goes to the row's inner appointment layout, which opens the form in the home
        // screen's fragment placeholder. Tapping the form's service field then starts the services
        // screen for result.
        list.getChildAt(0).findViewById(R.id.appointment_item_layout).performClick();
        BookingTest.idle();
        home.findViewById(R.id.fragment_placeholder).findViewById(R.id.appointment_service).performClick();
        return home;
    }

    @Test
    public void theFormsServiceChangeReturnsTheChosenSlot() {
        long monday = BookingTest.monday();
        MainActivity home = openTheFormsServicePicker(monday);
        // The service field asks for its answer with a for-result start, and that request supplies
        // the intent to build the services screen.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ServicesListActivity.class.getName(), pick.intent.getComponent().getClassName());

        ServicesListActivity services = Robolectric.buildActivity(ServicesListActivity.class, pick.intent).setup().get();
        BookingTest.pickService(services, 0);
        GridView slots = services.findViewById(R.id.slot_grid_view);
        // For a fixed-length service, tapping 14:00 ends the pick at once: the screen finishes
        // with OK and the slot in its result.
        BookingTest.tapSlot(slots, BookingTest.time(14));
        assertTrue(services.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(services).getResultCode());

        // The result is passed back to the home screen, and the form's time text then starts with
        // the 14:00 label.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(services).getResultIntent());
        BookingTest.idle();
        String shown = ((TextView) home.findViewById(R.id.fragment_placeholder).findViewById(R.id.appointment_time)).getText().toString();
        assertTrue(shown, shown.startsWith(BookingTest.time(14)));
    }

    @Test
    public void bookThroughTheSlotClientAndFormActivities() {
        long monday = BookingTest.monday();
        int service = TestData.service("Haircut", 60);
        TestData.client("Ann", "Lee", "5550001");
        // The slot screen is given the service's id, name and duration and the date directly, as a
        // caller would.
        Intent intent = new Intent().putExtra(AppConstants.SERVICE_ID, service).putExtra(AppConstants.SERVICE_NAME, "Haircut")
                .putExtra(AppConstants.SERVICE_DURATION, 60).putExtra(AppConstants.APPOINTMENT_DATE, monday);
        PickAppointmentSlotActivity slots = Robolectric.buildActivity(PickAppointmentSlotActivity.class, intent).setup().get();
        BookingTest.tapSlot(slots.findViewById(R.id.slot_grid_view), BookingTest.time(15));

        // Picking a slot starts the client list. Tapping Ann, the only client, starts the
        // appointment form, whose save books her.
        Intent clients = shadowOf(slots).getNextStartedActivity();
        ClientsListActivity clientList = Robolectric.buildActivity(ClientsListActivity.class, clients).setup().get();
        RecyclerView rows = clientList.findViewById(R.id.main_recycler);
        Screens.layout(rows);
        rows.getChildAt(0).performClick();
        Intent form = shadowOf(clientList).getNextStartedActivity();
        assertEquals(AddEditAppointmentActivity.class.getName(), form.getComponent().getClassName());

        AddEditAppointmentActivity formActivity = Robolectric.buildActivity(AddEditAppointmentActivity.class, form).setup().get();
        shadowOf(formActivity).clickMenuItem(R.id.action_save);
        BookingTest.idle();
        assertTrue(formActivity.isFinishing());
        assertEquals(1, BookingTest.homeRows(BookingTest.home(monday)));
    }

    @Test
    public void theFormsChangeToOtherReturnsTheStartAndEndTimes() {
        long monday = BookingTest.monday();
        MainActivity home = openTheFormsServicePicker(monday);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();

        // Haircut, then the database's own Meeting, Consultation and, last, Other.
        ServicesListActivity services = Robolectric.buildActivity(ServicesListActivity.class, pick.intent).setup().get();
        // Index 3 is Other, which has no fixed length. After the 13:00 start slot, the screen asks
        // for an end time from PickEndTimeSlotActivity.
        BookingTest.pickService(services, 3);
        BookingTest.tapSlot(services.findViewById(R.id.slot_grid_view), BookingTest.time(13));
        ShadowActivity.IntentForResult pickEnd = shadowOf(services).getNextStartedActivityForResult();
        PickEndTimeSlotActivity end = Robolectric.buildActivity(PickEndTimeSlotActivity.class, pickEnd.intent).setup().get();
        BookingTest.tapSlot(end.findViewById(R.id.slot_grid_view), BookingTest.time(15));
        assertEquals(Activity.RESULT_OK, shadowOf(end).getResultCode());

        // The end picker's result goes to the services screen, which finishes and passes both
        // times on. The form's text then runs from 13:00 to 15:00.
        shadowOf(services).receiveResult(pickEnd.intent, Activity.RESULT_OK, shadowOf(end).getResultIntent());
        assertTrue(services.isFinishing());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(services).getResultIntent());
        BookingTest.idle();
        String shown = ((TextView) home.findViewById(R.id.fragment_placeholder).findViewById(R.id.appointment_time)).getText().toString();
        assertTrue(shown, shown.startsWith(BookingTest.time(13)) && shown.endsWith(BookingTest.time(15)));
    }

    @Test
    public void theEndTimePickerOffersNoEndTimeRunningIntoABooking() {
        long monday = BookingTest.monday();
        MainActivity home = openTheFormsServicePicker(monday);
        // The service id of Ann's booked haircut is read back from the database, so Bob's booking
        // uses the same service.
        android.database.Cursor haircut = TestData.db().getAppointmentManagerDatabase().rawQuery("SELECT serviceId FROM BookedAppointments", null);
        haircut.moveToFirst();
        int service = haircut.getInt(0);
        haircut.close();
        // Bob is booked at 15:00 on the same Monday.
        TestData.appointment(monday, monday + 15 * HOUR, service, TestData.client("Bob", "Ray", "5550002"));
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();

        ServicesListActivity services = Robolectric.buildActivity(ServicesListActivity.class, pick.intent).setup().get();
        BookingTest.pickService(services, 3);
        BookingTest.tapSlot(services.findViewById(R.id.slot_grid_view), BookingTest.time(13));
        ShadowActivity.IntentForResult pickEnd = shadowOf(services).getNextStartedActivityForResult();
        PickEndTimeSlotActivity end = Robolectric.buildActivity(PickEndTimeSlotActivity.class, pickEnd.intent).setup().get();
        // With a 13:00 start, 15:00 is still offered because it only meets Bob's 15:00 booking.
        // 16:00 would run into that booking and is not offered.
        java.util.List<String> ends = BookingTest.freeSlots(end.findViewById(R.id.slot_grid_view));
        assertTrue(ends.toString(), ends.contains(BookingTest.time(15)));
        assertTrue(ends.toString(), !ends.contains(BookingTest.time(16)));
    }
}
