/*
 * Exercises the business-days and special-days settings screens under Robolectric and checks how
 * they change booking for today. The tests reach those screens through home's settings menu,
 * change switches or the working-day box, and save. They then call noSlotsLabelWhenBookingToday,
 * which builds a fresh MainActivity on today's date, picks the first service and returns the slot
 * picker's not_found label. A visible label means no slot is offered. The last test instead reads
 * the saved weekday rows from the database.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

import zalnono.android.appointmentmanager.fragments.PickAppointmentSlotFragment;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.models.WeekDay;

@RunWith(RobolectricTestRunner.class)
public class BusinessDaysTest {

    private static SettingsActivity openSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return Screens.next(main, SettingsActivity.class);
    }

    /** Books today's first service from the home screen and returns the slot picker's "no slots" label. */
    private static View noSlotsLabelWhenBookingToday() {
        // A new home screen is built on every call, so it reads the business days saved up to that
        // point.
        MainActivity.setFilterDate(Utilities.getNormalizedDate().getTimeInMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_new_button).performClick();
        Screens.waitFor(() -> true);
        RecyclerView services = main.findViewById(R.id.services_recyclerView);
        Screens.layout(services);
        services.getChildAt(0).performClick();
        Screens.waitFor(() -> true);
        Fragment slots = main.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        // Checks that the placeholder holds the slot picker, so the label returned belongs to that
        // fragment.
        assertTrue(slots instanceof PickAppointmentSlotFragment);
        return slots.getView().findViewById(R.id.not_found);
    }

    @Test
    public void aDaySwitchedOffOffersNoSlots() {
        TestData.service("Haircut", 30);
        // Today's full weekday name in the default locale, compared with each row's weekday text
        // below.
        String today = new SimpleDateFormat("EEEE", Locale.getDefault()).format(Utilities.getNormalizedDate().getTime());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsActivity settings = openSettings(main);
        settings.findViewById(R.id.item_business_days).performClick();
        BusinessDaysSettingActivity days = Screens.next(settings, BusinessDaysSettingActivity.class);
        RecyclerView list = days.findViewById(R.id.weekdays_recyclerView);
        Screens.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Switch open = row.findViewById(R.id.on_off_switch);
            // Every day open, then today closed.
            open.setChecked(!today.equals(((TextView) row.findViewById(R.id.weekday)).getText().toString()));
        }
        shadowOf(days).clickMenuItem(R.id.action_save);
        // Saving must close the business-days screen.
        assertEquals(true, days.isFinishing());

        // With today's weekday switched off, booking today offers nothing and the label shows.
        assertEquals(View.VISIBLE, noSlotsLabelWhenBookingToday().getVisibility());
    }

    @Test
    public void aSpecialDayOverridesItsWeekday() {
        TestData.service("Haircut", 30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsActivity settings = openSettings(main);
        settings.findViewById(R.id.item_business_days).performClick();
        BusinessDaysSettingActivity days = Screens.next(settings, BusinessDaysSettingActivity.class);
        RecyclerView list = days.findViewById(R.id.weekdays_recyclerView);
        Screens.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            ((Switch) list.getChildAt(i).findViewById(R.id.on_off_switch)).setChecked(true);
        }
        shadowOf(days).clickMenuItem(R.id.action_save);
        // With every visited weekday switched on, today has slots and the label stays hidden.
        assertEquals(View.GONE, noSlotsLabelWhenBookingToday().getVisibility());

        settings.findViewById(R.id.item_daywise_settings).performClick();
        SpecialDaysCalendarActivity special = Screens.next(settings, SpecialDaysCalendarActivity.class);
        CheckBox working = special.findViewById(R.id.working_day_check);
        // The special-day screen starts out showing the day as working, in line with the weekday
        // settings just saved.
        assertEquals(true, working.isChecked());
        working.setChecked(false);
        // Saving the day as non-working must hide today's slots even though its weekday is open.
        special.findViewById(R.id.save_button).performClick();
        assertEquals(View.VISIBLE, noSlotsLabelWhenBookingToday().getVisibility());

        // Reset drops the special day, so the weekday setting applies again and the slots return.
        special.findViewById(R.id.reset_button).performClick();
        assertEquals(View.GONE, noSlotsLabelWhenBookingToday().getVisibility());
    }

    @Test
    public void scrollingTheWeekAndSavingKeepsEachDayAsSet() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsActivity settings = openSettings(main);
        settings.findViewById(R.id.item_business_days).performClick();
        BusinessDaysSettingActivity days = Screens.next(settings, BusinessDaysSettingActivity.class);
        RecyclerView list = days.findViewById(R.id.weekdays_recyclerView);
        // At the screen's own phone size only some days have rows; scrolling rebinds them to others.
        Screens.waitFor(() -> list.getChildCount() > 0);
        // Fewer than seven rows exist at once, so scrolling down and back up rebinds rows to
        // different days before saving.
        assertTrue(list.getChildCount() < 7);
        list.scrollBy(0, 10000);
        list.scrollBy(0, -10000);
        shadowOf(days).clickMenuItem(R.id.action_save);

        StringBuilder open = new StringBuilder();
        for (WeekDay day : TestData.db().getAllWeekDaysSettings(30, 0)) open.append(day.getIsWorking());
        // Nothing was toggled, so the saved flags must stay as the screen loaded them: five
        // working days, then two off, in the order getAllWeekDaysSettings returns them.
        assertEquals("1111100", open.toString());
    }
}
