/*
 * Covers the appointment export in SendDataActivity. The export helper ticks status boxes and
 * presses send, answers the create-document request with a cache file, and polls until the screen
 * starts a chooser intent. It then reads the written workbook back with jxl. The tests check the
 * default date window, that a picked start date survives recreation, and the all-time option with
 * only completed ticked. Every expected row count includes one header row.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.Calendar;

import jxl.Sheet;
import jxl.Workbook;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.Utilities;

@RunWith(RobolectricTestRunner.class)
public class ExportDataTest {

    static final long HOUR = 3600_000L;

    /** Ticks the given statuses, sends, answers the file picker with a file and returns the emailed workbook's first sheet. */
    static Sheet export(SendDataActivity send, int... statuses) throws Exception {
        for (int status : statuses) {
            ((CheckBox) send.findViewById(status)).setChecked(true);
        }
        send.findViewById(R.id.send_data_button).performClick();
        Intent create = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The file sits in the cache directory, and its file uri is returned as if the user had
        // picked it in the document picker.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export.xls");
        shadowOf(send).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent email = null;
        // Polls up to 200 times, 50 ms apart, for roughly 10 s. Any started intent that isn't a
        // chooser is dropped, and polling continues until the chooser appears.
        for (int i = 0; i < 200 && email == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            email = shadowOf(send).getNextStartedActivity();
            if (email != null && !Intent.ACTION_CHOOSER.equals(email.getAction())) email = null;
        }
        // The message includes the latest toast's text, so a failed export shows what the screen
        // reported.
        assertNotNull("no email intent: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), email);
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        return Workbook.getWorkbook(file).getSheet(0);
    }

    @Test
    public void exportFromTheHomeMenuHoldsARowPerAppointment() throws Exception {
        long today = Utilities.getNormalizedDate().getTimeInMillis();
        int service = TestData.service("Haircut", 30);
        int ann = TestData.client("Ann", "Lee", "5550001");
        TestData.appointment(today, today + 9 * HOUR, service, ann);
        TestData.appointment(today, today + 11 * HOUR, service, ann);
        TestData.appointment(today + 24 * HOUR, today + 34 * HOUR, service, ann);
        TestData.appointment(today - 40 * 24 * HOUR, today - 40 * 24 * HOUR + 9 * HOUR, service, ann);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_send_data));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SendDataActivity.class.getName(), started.getComponent().getClassName());
        SendDataActivity send = Robolectric.buildActivity(SendDataActivity.class, started).setup().get();

        // The default range is from 15 days back to 15 days ahead.
        Sheet appointments = export(send, R.id.pending);
        assertEquals(1 + 3, appointments.getRows());
        // Row 1 column 2 holds the service. Row 3 column 3 holds the client cell, which ends with
        // a comma and a space even for a single client.
        assertEquals("Haircut", appointments.getCell(2, 1).getContents());
        assertEquals("Ann Lee, ", appointments.getCell(3, 3).getContents());
    }

    @Test
    public void aPickedStartDateStillHoldsAfterTheScreenIsRecreated() throws Exception {
        long today = Utilities.getNormalizedDate().getTimeInMillis();
        int service = TestData.service("Haircut", 30);
        int ann = TestData.client("Ann", "Lee", "5550001");
        TestData.appointment(today, today + 9 * HOUR, service, ann);
        long old = today - 40 * 24 * HOUR;
        TestData.appointment(old, old + 9 * HOUR, service, ann);

        ActivityController<SendDataActivity> controller = Robolectric.buildActivity(SendDataActivity.class).setup();
        controller.get().findViewById(R.id.from_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SendDataActivity.DatePickerFragment picker = (SendDataActivity.DatePickerFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("start_date");
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(old);
        // Calls onDateSet directly with the old date's year, month and day. Calendar.MONTH is
        // zero-based, the same as the month a DatePicker passes.
        picker.onDateSet(null, from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // e.g. a rotation: the picked start date must still be the one exported from
        Sheet appointments = export(controller.recreate().get(), R.id.pending);
        // Had the start date gone back to the default 15 days, only today's appointment would be
        // exported, giving 2 rows instead of 3.
        assertEquals(1 + 2, appointments.getRows());
    }

    @Test
    public void allTimeWithOnlyCompletedTickedExportsOnlyTheCompletedAppointments() throws Exception {
        long today = Utilities.getNormalizedDate().getTimeInMillis();
        int service = TestData.service("Haircut", 30);
        int ann = TestData.client("Ann", "Lee", "5550001");
        TestData.appointment(today, today + 9 * HOUR, service, ann);
        int done = TestData.appointment(today - 40 * 24 * HOUR, today - 40 * 24 * HOUR + 9 * HOUR, service, ann);
        Appointment completed = new Appointment();
        completed.setAppointmentId(done);
        completed.setAppointmentStatus(2);
        completed.setCreatedUpdatedDate("");
        // Status 2 marks the old appointment completed, and the status cell checked below must
        // read label_complete.
        TestData.db().changeAppointmentStatus(completed);
        AppController.getInstance().getDbAdapter().close();

        SendDataActivity send = Robolectric.buildActivity(SendDataActivity.class).setup().get();
        send.findViewById(R.id.all_time).performClick();
        // Choosing all time hides the option layout.
        assertEquals(android.view.View.GONE, send.findViewById(R.id.option_layout).getVisibility());
        Sheet appointments = export(send, R.id.completed);
        // Only one of the two appointments is completed, so the sheet holds the header and one
        // row.
        assertEquals(1 + 1, appointments.getRows());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.label_complete), appointments.getCell(5, 1).getContents());
    }
}
