package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    static void openRow(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.main_recycler);
        BookingTest.layout(list);
        list.getChildAt(0).findViewById(R.id.appointment_item_layout).performClick();
        BookingTest.idle();
    }

    static View form(MainActivity activity) {
        return activity.findViewById(R.id.fragment_placeholder);
    }

    @Test
    public void unpaidRepeatShowsTheSubscribePromptWhichOpensThePremiumScreen() {
        MainActivity activity = homeWithFormOpen();
        CheckBox repeat = form(activity).findViewById(R.id.repeat_check);
        repeat.performClick();
        BookingTest.idle();
        assertFalse(repeat.isChecked());
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sub_dialog");
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BookingTest.idle();
        assertEquals(PremiumDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, AppController.getInstance().getPrefsManager().getLong("in_app_expiry_date", 0));
    }

    @Test
    public void aPickerOpenedFromTheFormAfterASaveStaysOpen() {
        MainActivity activity = homeWithFormOpen();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        BookingTest.idle();
        openRow(activity);
        form(activity).findViewById(R.id.appointment_time).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickAppointmentSlotActivity.class.getName(), picker.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(PickAppointmentSlotActivity.class, picker).setup().get().isFinishing());
    }
}
