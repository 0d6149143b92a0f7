/*
 * Tests the home-screen widget under Robolectric: creating it must schedule one refresh alarm, and
 * its list service must show only some of the saved appointments. Before each test the default
 * time zone is replaced so that local time is noon. A time late on "today" is then still in the
 * future and on the same day, whenever the test runs. The zone read when the test object is built
 * is put back after each test.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.Utilities;

/** The home-screen widget: provider update and the list of pending appointments. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    static final long HOUR = 3600_000L;
    /**
     * Captured when the test object is built, before holdAtNoon changes it, so restoreZone can put
     * the real default back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Holds the test at noon of its day, whatever the time: the default zone is set so that now is 12:00. */
    @Before
    public void holdAtNoon() {
        // currentTimeMillis counts from the epoch in UTC, so this is the UTC minute of the day. At
        // 09:30 UTC it is 570, giving an offset of 720 - 570 = 150 minutes (+02:30) and a local
        // time of 12:00. At 20:00 UTC it is 1200, giving -480 minutes (-08:00). Seconds are not
        // counted, so local time is 12:00 plus under a minute.
        long minuteOfDay = System.currentTimeMillis() / 60_000L % (24 * 60);
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 60 - minuteOfDay) * 60_000, "noon"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void widgetListsThePendingAppointments() {
        long today = Utilities.getNormalizedDate().getTimeInMillis();
        // 23:50 local, which is later than noon and still on today.
        long lateToday = today + 23 * HOUR + 50 * 60_000L;
        int service = TestData.service("Haircut", 60);
        int ann = TestData.client("Ann", "Lee", "5550001");
        int bob = TestData.client("Bob", "Ray", "5550002");
        TestData.appointment(today, lateToday, service, ann);
        TestData.appointment(today, lateToday + 5 * 60_000L, service, bob);
        TestData.appointment(BookingTest.monday(), lateToday, service, bob);
        Appointment cancelled = new Appointment();
        // Saved like the others, then moved to status 3 through changeAppointmentStatus, which
        // needs only the id, status and update date set.
        cancelled.setAppointmentId(TestData.appointment(today, lateToday + 60_000L, service, ann));
        cancelled.setAppointmentStatus(3);
        cancelled.setCreatedUpdatedDate("");
        TestData.db().changeAppointmentStatus(cancelled);
        AppController.getInstance().getDbAdapter().close();

        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        ShadowAppWidgetManager shadowManager = shadowOf(manager);
        // createWidget runs the provider's update, which must give a view and schedule exactly one
        // alarm.
        int widgetId = shadowManager.createWidget(AppointmentWidgetProvider.class, R.layout.app_widget_layout);
        assertTrue(shadowManager.getViewFor(widgetId) != null);
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        AppointmentListViewWidgetService service1 = Robolectric.buildService(AppointmentListViewWidgetService.class).create().get();
        RemoteViewsService.RemoteViewsFactory rows = service1.onGetViewFactory(
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        rows.onCreate();
        // Of the four rows saved, two must be listed. The first must be Ann Lee, whose 23:50 row
        // comes before Bob's 23:55 one.
        assertEquals(2, rows.getCount());
        RemoteViews first = rows.getViewAt(0);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // RemoteViews are only a description, so they are inflated into a throwaway parent to read
        // the text they set.
        TextView name = first.apply(RuntimeEnvironment.getApplication(), parent).findViewById(R.id.widget_customer_name);
        assertEquals("Ann Lee", name.getText().toString());
    }

    @Test
    public void theWidgetRefreshIsScheduledForLater() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(manager).createWidget(AppointmentWidgetProvider.class, R.layout.app_widget_layout);
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        long trigger = shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs();
        // The refresh must be at least a second in the future, not due at once.
        assertTrue(trigger > System.currentTimeMillis() + 1000);
    }
}
