package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import zalnono.android.appointmentmanager.models.Utilities;

@RunWith(RobolectricTestRunner.class)
public class ShareAvailabilityTest {

    private static void choose(AutoCompleteTextView view, String typed) {
        view.setText(typed);
        ServerWait.until(() -> view.getAdapter().getCount() > 0);
        view.getOnItemClickListener().onItemClick(null, view.getAdapter().getView(0, null, new FrameLayout(view.getContext())), 0, 0);
    }

    @Test
    public void theSharedTextListsOnlyTheFreeSlotsOfTheDay() {
        Calendar monday = Utilities.getNormalizedDate();
        monday.add(Calendar.DAY_OF_MONTH, 7);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DAY_OF_MONTH, 1);
        int haircut = TestData.service("Haircut", 60);
        TestData.appointment(monday.getTimeInMillis(), monday.getTimeInMillis() + 10 * 3600_000L, haircut,
                TestData.client("Bob", "Ray", "5550002"));
        TestData.client("Ann", "Lee", "5550001");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_availability));
        ShareAvailabilitySlotsScreen screen = Robolectric.buildActivity(ShareAvailabilitySlotsScreen.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        choose(screen.findViewById(R.id.customer_auto_complete), "ann");
        choose(screen.findViewById(R.id.service_auto_complete), "hair");
        screen.findViewById(R.id.pick_date).performClick();
        ServerWait.until(() -> screen.getSupportFragmentManager().findFragmentByTag("date_picker") != null);
        ((ShareAvailabilitySlotsScreen.DatePickerFragment) screen.getSupportFragmentManager().findFragmentByTag("date_picker"))
                .onDateSet(null, monday.get(Calendar.YEAR), monday.get(Calendar.MONTH), monday.get(Calendar.DAY_OF_MONTH));

        screen.findViewById(R.id.share_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.via_other).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("09:00 AM, 11:00 AM"));
        assertFalse(text, text.contains("10:00 AM"));
    }
}
