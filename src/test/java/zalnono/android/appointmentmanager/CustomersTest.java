/*
 * Drives the customer list screen under Robolectric. Each test writes clients, services,
 * appointments or alarms straight into the database through TestData. It then opens the list,
 * either from the home menu through openCustomers or by building the screen directly. From there
 * it uses search, the delete dialog, row clicks into the history screen, its edit tab and the
 * filter spinner. Because the screens fill their views from background loads, every action is
 * followed by a Screens wait, settle or layout call before adapter counts, shown text or database
 * rows are asserted.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import zalnono.android.appointmentmanager.models.Client;
import zalnono.android.appointmentmanager.models.ReminderAlarm;
import zalnono.android.appointmentmanager.models.Utilities;

@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    /**
     * Grants the notification permission before MainActivity is built, clicks the customers menu
     * item and takes the CustomerListScreen that click started. It returns only once the adapter
     * reports at least one row, so a caller must have seeded a client first or the wait has
     * nothing to end on.
     */
    static CustomerListScreen openCustomers() {
        // notifications already allowed, so home asks nothing at start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // setup() runs create, start and resume, so the options menu exists for the click on the
        // next line.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_customers);
        CustomerListScreen screen = Screens.next(main, CustomerListScreen.class);
        RecyclerView list = screen.findViewById(R.id.main_recycler);
        // The adapter is filled by a background load, so reading getItemCount straight after the
        // screen is created could still give zero.
        Screens.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return screen;
    }

    @Test
    public void addTwoCustomersAndSearchFindsOne() {
        // Both clients exist before the list opens, so its first load already holds two rows.
        AddEditClientTest.addClient("Ann", "Lee", "55500001");
        AddEditClientTest.addClient("Bob", "Ray", "55500002");

        CustomerListScreen screen = openCustomers();
        RecyclerView list = screen.findViewById(R.id.main_recycler);
        assertEquals(2, list.getAdapter().getItemCount());

        // Each keystroke queues a load; each load's result replaces the list, none adds to another's.
        for (String typed : new String[] {"B", "Bo", "Bob"}) {
            ((SearchView) screen.findViewById(R.id.search_view)).setQuery(typed, false);
        }
        // If each keystroke's load appended to the list instead of replacing it, the "B", "Bo" and
        // "Bob" queries would each add Bob's row and the count below would be 3, not 1.
        Screens.settle(screen);
        assertEquals(1, list.getAdapter().getItemCount());
        // The header counts the filtered rows, so it reads "All (1)" here rather than "All (2)".
        assertEquals("All (1)", ((android.widget.TextView) screen.findViewById(R.id.total_records_view)).getText().toString());
        // RecyclerView creates child views only during layout, and without this pass getChildAt(0)
        // has nothing to return.
        Screens.layout(list);
        assertTrue(Screens.textOf(list.getChildAt(0)).contains("Bob"));
    }

    /**
     * Schedules a real SMS reminder for one appointment, deletes its client through the dialog and
     * then checks the whole cascade: no appointments left for the client, no alarm codes left for
     * the appointment and no alarm still held by AlarmManager.
     */
    @Test
    public void deletingACustomerRemovesItsAppointmentsAndCancelsTheirAlarms() {
        long today = Utilities.getNormalizedDate().getTimeInMillis();
        int service = TestData.service("Haircut", 30);
        int ann = TestData.client("Ann", "Lee", "55500001");
        // today is normalized to the start of the day, so the appointment sits at today + 30 h,
        // which is 06:00 the next day, and its reminder below is set one hour earlier at today +
        // 29 h.
        int appointment = TestData.appointment(today, today + 30 * 3600_000L, service, ann);
        ReminderAlarm alarm = new ReminderAlarm();
        alarm.setAppointmentId(appointment);
        alarm.setAlarmTime(today + 29 * 3600_000L);
        alarm.setAlarmCode(4711);
        TestData.db().addSMSAlarm(alarm);
        AppController.getInstance().getDbAdapter().close();
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // The shadow must allow exact alarms before the reminder can be scheduled. The count of 1
        // on the next check confirms there is an alarm for the deletion to cancel.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Utilities.setCustomerSMSReminder(RuntimeEnvironment.getApplication(), alarm);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        CustomerListScreen screen = openCustomers();
        Client client = new Client();
        client.setClientId(ann);
        client.setMobileNumber("55500001");
        // Only the id and mobile number are set on the client. The fragment is shown under the tag
        // that is used to look it up again below.
        new CustomerListScreen.DeleteCustomerDialogFragment(client).show(screen.getSupportFragmentManager(), "delete_dialog");
        // The condition is already true, so this call serves only to let queued main-thread work
        // run, which creates the fragment's dialog before getDialog is read.
        Screens.waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) ((androidx.fragment.app.DialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("delete_dialog")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = screen.findViewById(R.id.main_recycler);
        // Deletion and reload finish asynchronously, so the assertions wait until the list reloads
        // empty.
        Screens.waitFor(() -> list.getAdapter().getItemCount() == 0);

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, TestData.db().getAppointmentIdsOfCustomer(ann).size());
        assertEquals(0, TestData.db().getSMSAlarmsCodesOfAppointment(appointment).size());
        // Zero scheduled alarms shows that deletion cancelled the reminder registered above and
        // did not only drop its row.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    /**
     * Shows the delete dialog, recreates the activity as a rotation would, and confirms from the
     * restored dialog. The client row can only be gone if the dialog fragment still holds its
     * client after recreation.
     */
    @Test
    public void theDeleteDialogStillDeletesTheCustomerAfterARotation() {
        int ann = TestData.client("Ann", "Lee", "55500001");
        // The screen is built directly here, not through openCustomers, so the permission grant
        // has to be made again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<CustomerListScreen> controller = Robolectric.buildActivity(CustomerListScreen.class).setup();
        Client client = new Client();
        client.setClientId(ann);
        client.setMobileNumber("55500001");
        new CustomerListScreen.DeleteCustomerDialogFragment(client).show(controller.get().getSupportFragmentManager(), "delete_dialog");
        Screens.waitFor(() -> true);

        // recreate destroys and rebuilds the activity, and the dialog is looked up again by its
        // tag on the new instance. The positive button clicked is therefore the restored dialog's.
        CustomerListScreen screen = controller.recreate().get();
        Screens.waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) ((androidx.fragment.app.DialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("delete_dialog")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(screen);

        android.database.Cursor left = TestData.db().getClientDetails(ann);
        // No rows for the id shows that the restored dialog deleted the same client it was shown
        // for.
        assertEquals(0, left.getCount());
        left.close();
    }

    @Test
    public void aRowOpensTheCustomerHistoryWithTotals() {
        long today = Utilities.getNormalizedDate().getTimeInMillis();
        int service = TestData.service("Haircut", 30);
        int ann = TestData.client("Ann", "Lee", "55500001");
        TestData.appointment(today, today + 9 * 3600_000L, service, ann);
        TestData.appointment(today, today + 11 * 3600_000L, service, ann);

        CustomerListScreen screen = openCustomers();
        RecyclerView list = screen.findViewById(R.id.main_recycler);
        Screens.layout(list);
        // The click goes to the row's client_item_layout view, not to the row root.
        list.getChildAt(0).findViewById(R.id.client_item_layout).performClick();
        CustomerHistoryActivity history = Screens.next(screen, CustomerHistoryActivity.class);
        Screens.waitFor(() -> true);
        // The text of the whole pager container is read, so the totals and the service name can
        // come from any page it has built.
        String shown = Screens.textOf(history.findViewById(R.id.container));
        // Two appointments for the same client give "Count : 2", and both use the one service,
        // Haircut.
        assertTrue(shown, shown.contains("Count : 2") && shown.contains("Haircut"));
    }

    @Test
    public void theEditTabSavesTheClient() {
        int ann = TestData.client("Ann", "Lee", "55500001");
        CustomerListScreen screen = openCustomers();
        RecyclerView list = screen.findViewById(R.id.main_recycler);
        Screens.layout(list);
        list.getChildAt(0).findViewById(R.id.client_item_layout).performClick();
        CustomerHistoryActivity history = Screens.next(screen, CustomerHistoryActivity.class);
        ((androidx.viewpager.widget.ViewPager) history.findViewById(R.id.container)).setCurrentItem(1, false);
        Screens.waitFor(() -> true);
        android.widget.EditText lastName = history.findViewById(R.id.last_name);
        assertEquals("Lee", lastName.getText().toString());
        lastName.setText("Long");
        shadowOf(history).clickMenuItem(R.id.action_save);
        // Saving finishes the history screen. The row read back afterwards must hold the new last
        // name.
        assertTrue(history.isFinishing());
        android.database.Cursor client = TestData.db().getClientDetails(ann);
        client.moveToFirst();
        assertEquals("Long", client.getString(client.getColumnIndex("lastName")));
        client.close();
    }

    /**
     * Writes one appointment on the given day at 10:00 with status 2, whose bill and received
     * amounts are both set to bill. It then links the appointment to the client and closes the
     * database. addAppointment returns a long row id, which is narrowed to int for the link.
     */
    private static void billedAppointment(long day, int service, int client, String bill) {
        zalnono.android.appointmentmanager.models.Appointment appointment = new zalnono.android.appointmentmanager.models.Appointment();
        appointment.setAppointmentDate(day);
        appointment.setAppointmentTime(day + 10 * 3600_000L);
        appointment.setServiceId(service);
        appointment.setAppointmentStatus(2);
        appointment.setNote("");
        appointment.setBillAmount(bill);
        appointment.setReceivedAmount(bill);
        appointment.setCreatedUpdatedDate("");
        zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase db = TestData.db();
        db.addClientAppointments(client, (int) db.addAppointment(appointment));
        db.close();
    }

    /**
     * Ann's only bill is 800 days old and Bob's is 10 days old. Filter 1 must list only Ann.
     * Filter 2 lists both clients, but its revenue must count only Bob's bill.
     */
    @Test
    public void theFiltersShowInactiveCustomersAndTheRevenueOfTheLastYear() {
        long today = Utilities.getNormalizedDate().getTimeInMillis();
        int service = TestData.service("Haircut", 30);
        int ann = TestData.client("Ann", "Lee", "55500001");
        int bob = TestData.client("Bob", "Ray", "55500002");
        billedAppointment(today - 800 * 24 * 3600_000L, service, ann, "50");
        billedAppointment(today - 10 * 24 * 3600_000L, service, bob, "30");

        CustomerListScreen screen = openCustomers();
        RecyclerView list = screen.findViewById(R.id.main_recycler);
        android.widget.Spinner filter = screen.findViewById(R.id.customer_filter_spinner);
        // Lets the initial load post before the spinner changes, so its result can't overwrite the
        // filtered one.
        Screens.settle(screen);
        filter.setSelection(1);
        Screens.settle(screen);
        assertEquals(1, list.getAdapter().getItemCount());
        Screens.layout(list);
        assertTrue(Screens.textOf(list.getChildAt(0)).contains("Ann"));

        filter.setSelection(2);
        Screens.settle(screen);
        assertEquals(2, list.getAdapter().getItemCount());
        String total = ((android.widget.TextView) screen.findViewById(R.id.total_revenue_view)).getText().toString();
        // The total must end in " 30" and not " 80", because Ann's 50 from 800 days back lies
        // outside the last year. Only the trailing number is checked, whatever text comes before
        // it.
        assertTrue(total, total.endsWith(" 30"));
    }
}
