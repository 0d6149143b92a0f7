/*
 * Checks that MainActivity is the app's launcher and that its list shows only the appointments of
 * the filter date. Two appointments are seeded today and one the next day. With today's filter the
 * list holds two rows, Ann's before Bob's. After the filter moves two days ahead and the list is
 * reloaded, it holds none and the not-found view shows.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import zalnono.android.appointmentmanager.models.Utilities;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final long HOUR = 3600_000L;

    @Test
    public void launcherListsTheSavedAppointmentsOfTheFilterDate() {
        long today = Utilities.getNormalizedDate().getTimeInMillis();
        int service = TestData.service("Haircut", 30);
        int ann = TestData.client("Ann", "Lee", "5550001");
        int bob = TestData.client("Bob", "Ray", "5550002");
        TestData.appointment(today, today + 9 * HOUR, service, ann);
        TestData.appointment(today, today + 11 * HOUR, service, bob);
        // This appointment is filed under the next day, today + 24 hours, so it must not appear
        // among today's rows.
        TestData.appointment(today + 24 * HOUR, today + 34 * HOUR, service, bob);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Only the first resolve result in this package is checked.
        assertEquals(MainActivity.class.getName(), launchers.get(0).activityInfo.name);

        // The filter date is set statically before the activity is built, so the first load
        // already uses today.
        MainActivity.setFilterDate(today);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView list = activity.findViewById(R.id.main_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        // Measures and lays the list out at 480 by 1600 pixels so that row views are created and
        // children 0 and 1 exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.customer_name)).getText().toString();
        String second = ((TextView) list.getChildAt(1).findViewById(R.id.customer_name)).getText().toString();
        // startsWith allows more text after the name on the row.
        assertTrue(first, first.startsWith("Ann Lee"));
        assertTrue(second, second.startsWith("Bob Ray"));

        // 2 * 24 * HOUR moves the filter 48 hours on, to a date with nothing seeded.
        MainActivity.setFilterDate(today + 2 * 24 * HOUR);
        activity.reloadAppointments();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.not_found).getVisibility());
    }
}
