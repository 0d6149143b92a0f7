/*
 * Drives MainActivity under Robolectric through the booking flow by clicking views and menu items,
 * then checks the home list, scheduled alarms and database rows. Data is seeded through TestData
 * before the activity is built. home(day) sets the filter date before building, so the activity
 * opens on that day. openSlots, tapSlot and freeSlots work on the slot grid, reading each slot's
 * label and colour from views built by the grid's adapter. idle runs after each click so the work
 * it posts has finished before the next lookup, and slots are named by the text that time(hour)
 * produces.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.BreakTime;
import zalnono.android.appointmentmanager.models.Slot;
import zalnono.android.appointmentmanager.models.Utilities;

/** Booking from the home screen: service, slot, client, appointment form, and the slot rules. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * Milliseconds per hour; tests add it to a day's start, so monday + 9 * HOUR is 09:00 of that
     * Monday.
     */
    static final long HOUR = 3600_000L;

    /** The next Monday, a working day (08:00 AM - 08:00 PM) in the default business days. */
    static long monday() {
        Calendar day = Utilities.getNormalizedDate();
        // The do/while always advances at least one day, so when today is Monday the result is
        // next week's Monday, never today.
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        return day.getTimeInMillis();
    }

    /**
     * Only the time of day matters here: the result is compared with grid label text, so the
     * calendar's date part has no effect.
     */
    static String time(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return AppController.getInstance().getUserTimeFormatter().format(calendar.getTime());
    }

    static void idle() {
        // Runs the tasks waiting on the main looper, such as fragment changes posted by a click,
        // so the views they add can be found.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity home(long day) {
        MainActivity.setFilterDate(day);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a row of the services list shown in the activity's fragment placeholder. */
    static void pickService(Activity activity, int row) {
        RecyclerView services = activity.findViewById(R.id.services_recyclerView);
        // A RecyclerView has no child views until it is laid out; without this, getChildAt(row)
        // would find nothing to click.
        Screens.layout(services);
        services.getChildAt(row).performClick();
        idle();
    }

    /** Home's "Book appointment", then a service: the slot grid of the filter date. */
    static GridView openSlots(MainActivity activity, int serviceRow) {
        activity.findViewById(R.id.add_new_button).performClick();
        idle();
        pickService(activity, serviceRow);
        return activity.findViewById(R.id.slot_grid_view);
    }

    /** The slot times the grid shows as free (drawn in black). */
    static List<String> freeSlots(GridView grid) {
        List<String> free = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a view for every position, so slots outside
            // the visible part of the grid are read too.
            TextView time = grid.getAdapter().getView(i, null, grid).findViewById(R.id.slot_time);
            // Only black labels count as free; slots drawn in any other colour are left out.
            if (time.getCurrentTextColor() == Color.BLACK) {
                free.add(time.getText().toString());
            }
        }
        return free;
    }

    static void tapSlot(GridView grid, String slotTime) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView time = grid.getAdapter().getView(i, null, grid).findViewById(R.id.slot_time);
            if (time.getText().toString().equals(slotTime)) {
                // Clicking by position lets the grid's item listener pick the slot without its
                // view being on screen.
                grid.performItemClick(grid, i, 0);
                idle();
                return;
            }
        }
        // A missing label fails the test and names the time, rather than silently booking nothing.
        throw new AssertionError("no slot " + slotTime);
    }

    static int homeRows(MainActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.main_recycler)).getAdapter().getItemCount();
    }

    @Test
    public void bookTwoAppointmentsOnDifferentSlotsFromHome() {
        long monday = monday();
        TestData.service("Haircut", 60);
        // Lets the shadow alarm manager accept exact alarms, so the reminder can be scheduled and
        // read back below.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MainActivity activity = home(monday);
        ShadowActivity shadow = shadowOf(activity);

        // First booking: no client yet, so the client list opens the add-client form.
        tapSlot(openSlots(activity, 0), time(9));
        // With no saved client, tapping the slot starts AddEditClientActivity for a result; the
        // test builds that activity from the same intent.
        ShadowActivity.IntentForResult addClient = shadow.getNextStartedActivityForResult();
        assertEquals(AddEditClientActivity.class.getName(), addClient.intent.getComponent().getClassName());
        AddEditClientActivity clientForm = Robolectric.buildActivity(AddEditClientActivity.class, addClient.intent).setup().get();
        // Saving with an empty first name must set the field's error and keep the form open.
        shadowOf(clientForm).clickMenuItem(R.id.action_save);
        EditText firstName = clientForm.findViewById(R.id.first_name);
        assertEquals(clientForm.getString(R.string.alert_first_name), firstName.getError().toString());
        assertFalse(clientForm.isFinishing());
        firstName.setText("Ann");
        shadowOf(clientForm).clickMenuItem(R.id.action_save);
        assertEquals(Activity.RESULT_OK, shadowOf(clientForm).getResultCode());
        // Hands the client form's RESULT_OK back to home, as the framework would when the form
        // finishes.
        shadow.receiveResult(addClient.intent, Activity.RESULT_OK, null);
        idle();
        // The click moves on from the client step to the appointment form, whose reminder box is
        // ticked next.
        activity.findViewById(R.id.parent_layout).performClick();
        idle();
        // The form's first SMS reminder (default: one hour before) is set as an alarm on save.
        ((CheckBox) activity.findViewById(R.id.fragment_placeholder).findViewById(R.id.reminder_1)).setChecked(true);
        shadow.clickMenuItem(R.id.action_save);
        idle();
        assertEquals(1, homeRows(activity));
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // The 09:00 booking minus the default one-hour reminder gives monday + 8 * HOUR as the
        // alarm time.
        assertEquals(monday + 8 * HOUR, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());

        // Second booking on another slot, with the now saved client.
        tapSlot(openSlots(activity, 0), time(11));
        activity.findViewById(R.id.parent_layout).performClick();
        idle();
        shadow.clickMenuItem(R.id.action_save);
        idle();
        assertEquals(2, homeRows(activity));
        // The list container is shown once the day has appointments.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_layout).getVisibility());

        // Both booked slots are no longer offered.
        List<String> free = freeSlots(openSlots(activity, 0));
        assertFalse(free.contains(time(9)));
        assertFalse(free.contains(time(11)));
        // With a 60-minute service, 10:00 stays free between the 09:00 and 11:00 bookings.
        assertTrue(free.contains(time(10)));
    }

    @Test
    public void breaksBlockTheirSlotsAndTheSlotsALongServiceWouldRunInto() {
        BreakTime lunch = new BreakTime();
        lunch.setDayId(1);
        lunch.setBreakSlot("12:00 PM");
        TestData.db().addBreakTime(lunch);
        AppController.getInstance().getDbAdapter().close();
        // A 120-minute service starting at 11:00 would run to 13:00 across the 12:00 break, and
        // 12:00 is the break itself, so both are withheld. 10:00 ends exactly at 12:00 and 14:00
        // starts after the break, so both stay free.
        TestData.service("Colouring", 120);

        List<String> free = freeSlots(openSlots(home(monday()), 0));
        assertFalse(free.contains(time(12)));
        assertFalse(free.contains(time(11)));
        assertTrue(free.contains(time(10)));
        assertTrue(free.contains(time(14)));
    }

    @Test
    public void aSpecialDayOffOffersNoSlots() {
        long monday = monday();
        Slot dayOff = new Slot();
        dayOff.setSlotDay(AppController.getInstance().getDateFormatter().format(monday));
        dayOff.setSlotTime("09:00 AM");
        // Working status 0 marks this Monday's date as a day off, overriding its normally working
        // weekday.
        dayOff.setDayWorkingStatus(0);
        dayOff.setSlotStatus(0);
        TestData.db().addSpecialBusinessDay(dayOff);
        AppController.getInstance().getDbAdapter().close();
        TestData.service("Haircut", 60);

        MainActivity activity = home(monday);
        assertTrue(freeSlots(openSlots(activity, 0)).isEmpty());
        // The slot fragment's not_found label is shown when the grid offers nothing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_placeholder).findViewById(R.id.not_found).getVisibility());
    }

    @Test
    public void aSlotStaysOfferedUntilItsBookingLimitIsReached() {
        // With a limit of 2 bookings per slot, one booking at 09:00 leaves the slot offered and a
        // second removes it.
        AppController.getInstance().getPrefsManager().edit().putInt(AppConstants.BOOKING_LIMIT_PER_SLOT, 2).commit();
        long monday = monday();
        int service = TestData.service("Haircut", 60);
        TestData.appointment(monday, monday + 9 * HOUR, service, TestData.client("Ann", "Lee", "5550001"));
        // home(monday) is built afresh for each check, so the grid reads the appointments stored
        // so far.
        assertTrue(freeSlots(openSlots(home(monday), 0)).contains(time(9)));

        TestData.appointment(monday, monday + 9 * HOUR, service, TestData.client("Bob", "Ray", "5550002"));
        assertFalse(freeSlots(openSlots(home(monday), 0)).contains(time(9)));
    }

    @Test
    public void bookTheOtherServiceByStartAndEndTime() {
        long monday = monday();
        TestData.client("Ann", "Lee", "5550001");

        MainActivity activity = home(monday);
        // The database's own "Other" service, last of the three it starts with.
        tapSlot(openSlots(activity, 2), time(9));
        tapSlot(activity.findViewById(R.id.slot_grid_view), time(11));
        activity.findViewById(R.id.parent_layout).performClick();
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        RecyclerView list = activity.findViewById(R.id.main_recycler);
        Screens.layout(list);
        String row = ((TextView) list.getChildAt(0).findViewById(R.id.from_time)).getText().toString();
        // The from_time text holds both ends, so it must begin with 09:00 and end with 11:00, as
        // formatted by time().
        assertTrue(row, row.startsWith(time(9)) && row.endsWith(time(11)));
    }

    @Test
    public void theOtherServiceOffersNoEndTimeRunningIntoABooking() {
        long monday = monday();
        int service = TestData.service("Haircut", 60);
        TestData.appointment(monday, monday + 11 * HOUR, service, TestData.client("Ann", "Lee", "5550001"));

        MainActivity activity = home(monday);
        // Haircut, then the database's own Meeting, Consultation and, last, Other.
        tapSlot(openSlots(activity, 3), time(9));
        // The 11:00 booking caps the end times: 11:00 ends just as that booking starts and is
        // offered, while 12:00 would overlap it and is not.
        List<String> ends = freeSlots(activity.findViewById(R.id.slot_grid_view));
        assertTrue(ends.toString(), ends.contains(time(11)));
        assertFalse(ends.toString(), ends.contains(time(12)));
    }

    @Test
    public void weeklyWithTwoRepeatsBooksTheAppointmentAndTwoMoreAWeekApart() {
        // Stores in_app_expiry_date one day (86,400,000 ms) in the future before the repeat
        // options are used.
        AppController.getInstance().getPrefsManager().edit().putLong("in_app_expiry_date", System.currentTimeMillis() + 86_400_000L).commit();
        long monday = monday();
        TestData.service("Haircut", 60);
        TestData.client("Ann", "Lee", "5550001");
        MainActivity activity = home(monday);
        tapSlot(openSlots(activity, 0), time(9));
        activity.findViewById(R.id.parent_layout).performClick();
        idle();

        View form = activity.findViewById(R.id.fragment_placeholder);
        form.findViewById(R.id.repeat_check).performClick();
        ((Spinner) form.findViewById(R.id.repeat_criteria_spinner)).setSelection(2, false);
        idle();
        ((Spinner) form.findViewById(R.id.repeat_count_spinner)).setSelection(2, false);
        ViewGroup dates = form.findViewById(R.id.repeat_dates_container);
        // Waits until both repeat dates are listed before saving.
        Screens.waitFor(() -> dates.getChildCount() == 2);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();

        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(monday + 9 * HOUR);
        Cursor saved = TestData.db().getAppointmentManagerDatabase()
                .rawQuery("SELECT appointmentTime FROM BookedAppointments ORDER BY appointmentTime", null);
        // One original appointment plus two repeats gives three rows.
        assertEquals(3, saved.getCount());
        while (saved.moveToNext()) {
            assertEquals(expected.getTimeInMillis(), saved.getLong(0));
            // Calendar.add on DAY_OF_MONTH keeps 09:00 local time from week to week, so the rows,
            // sorted by ORDER BY, must be 09:00 on three Mondays in a row.
            expected.add(Calendar.DAY_OF_MONTH, 7);
        }
        saved.close();
    }

    @Test
    public void weeklyRepeatsWithAnSMSReminderKeepOneAlarmEach() {
        AppController.getInstance().getPrefsManager().edit().putLong("in_app_expiry_date", System.currentTimeMillis() + 86_400_000L).commit();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        long monday = monday();
        TestData.service("Haircut", 60);
        TestData.client("Ann", "Lee", "5550001");
        MainActivity activity = home(monday);
        tapSlot(openSlots(activity, 0), time(9));
        activity.findViewById(R.id.parent_layout).performClick();
        idle();

        View form = activity.findViewById(R.id.fragment_placeholder);
        ((CheckBox) form.findViewById(R.id.reminder_1)).setChecked(true);
        form.findViewById(R.id.repeat_check).performClick();
        ((Spinner) form.findViewById(R.id.repeat_criteria_spinner)).setSelection(2, false);
        idle();
        ((Spinner) form.findViewById(R.id.repeat_count_spinner)).setSelection(2, false);
        ViewGroup dates = form.findViewById(R.id.repeat_dates_container);
        Screens.waitFor(() -> dates.getChildCount() == 2);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();

        Cursor codes = TestData.db().getAppointmentManagerDatabase()
                .rawQuery("SELECT COUNT(*), COUNT(DISTINCT alarmCode) FROM SMSAlarm", null);
        codes.moveToFirst();
        assertEquals(3, codes.getInt(0));
        // Three reminder rows with three distinct alarmCode values mean each appointment's
        // reminder has its own code.
        assertEquals(3, codes.getInt(1));
        codes.close();
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // Three alarms are also scheduled, one for each appointment.
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
    }
}
