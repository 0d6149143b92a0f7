/*
 * Checks that a date format chosen on the date-time settings screen reaches the home screen's date
 * label once home is resumed. Today is fixed as the filter date, so the label's expected text can
 * be built with SimpleDateFormat in the test.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Locale;

import zalnono.android.appointmentmanager.models.Utilities;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theDateFormatSettingChangesTheHomeListDate() {
        long today = Utilities.getNormalizedDate().getTimeInMillis();
        MainActivity.setFilterDate(today);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TextView date = home.get().findViewById(R.id.range);
        // MMM-dd-yyyy is the pattern the label is expected to use before any setting is changed.
        assertEquals(new SimpleDateFormat("MMM-dd-yyyy", Locale.getDefault()).format(today), date.getText().toString());

        shadowOf(home.get()).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Screens.next(home.get(), SettingsActivity.class);
        settings.findViewById(R.id.item_date_time_settings).performClick();
        DateTimeSettingsActivity dateTime = Screens.next(settings, DateTimeSettingsActivity.class);
        Spinner formats = dateTime.findViewById(R.id.date_formats_view);
        // Position 4 of the spinner is expected to be the yyyy-MM-dd format asserted at the end.
        formats.setSelection(4);
        Screens.waitFor(() -> true);

        // The same home instance is paused and resumed rather than rebuilt, so the label read
        // earlier must pick up the new format on resume.
        home.pause().resume();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(today), date.getText().toString());
    }
}
