/*
 * Drives BookingRequestService with push messages built from key/value pairs, then reads its
 * replies from MigrationEndpoints.SENT, which records what the service sends to the local server.
 * The request helper notes the size of SENT, delivers the message, waits for a new entry and
 * returns that entry's data.Result, so each call yields the reply to that request. The tests cover
 * the free-slot list, a booking, the refusal of a second booking on the same slot, and today's
 * slot that is already under way being reported as taken.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import localserver.LocalServer;
import localserver.MigrationEndpoints;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.WeekDay;
import zalnono.android.appointmentmanager.onlinecalendar.fcm.BookingRequestService;

@RunWith(RobolectricTestRunner.class)
public class BookingRequestTest {

    private BookingRequestService service;

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
        // SENT is emptied for each test so replies are indexed from zero; the first test reads the
        // booking reply at SENT.get(1) and relies on this.
        MigrationEndpoints.clear();
        service = Robolectric.buildService(BookingRequestService.class).get();
    }

    /**
     * keyValues alternates key and value; an odd count would throw when keyValues[i + 1] is read
     * for the last key.
     */
    private String request(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("owner@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        // Counting before delivery makes the reply the entry at index sent, even when earlier
        // replies are still in the list.
        int sent = MigrationEndpoints.SENT.size();
        service.onMessageReceived(message.build());
        ServerWait.until(() -> MigrationEndpoints.SENT.size() > sent);
        return MigrationEndpoints.SENT.get(sent).getAsJsonObject("data").get("Result").getAsString();
    }

    @Test
    public void anOnlineBookingTakesAFreeSlotAndIsRefusedForATakenOne() {
        int haircut = TestData.service("Haircut", 30);
        Calendar monday = Calendar.getInstance();
        // Adding seven days and then moving forward to Monday lands 7 to 13 days ahead. For
        // example, Tuesday + 7 is Tuesday, and six more days reach Monday, so none of that day's
        // slots lie in the past.
        monday.add(Calendar.DAY_OF_MONTH, 7);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DAY_OF_MONTH, 1);
        String day = AppController.getInstance().getDateFormatter().format(monday.getTime());

        // Each slot appears as time|flag; flag 1 marks 10:00 AM as bookable before anything is
        // booked.
        assertTrue(request("RequestType", "Slots", "Date", day, "ServiceDuration", "30", "PushId", "c1").contains("10:00 AM|1"));

        String booked = request("RequestType", "Book", "FirstName", "Cy", "LastName", "Doe", "MobileNumber", "5550003",
                "Email", "cy@example.com", "ServiceId", String.valueOf(haircut), "AppointmentDateTime", day + " 10:00 AM",
                "DeviceType", "Android", "PushId", "c1");
        // A successful booking answers with a positive number; the reply text is also the
        // assertion message if it is not.
        assertTrue(booked, Integer.parseInt(booked) > 0);
        // The booking reply is the second message sent, after the slots reply, and goes to the
        // requester's PushId.
        assertEquals("c1", MigrationEndpoints.SENT.get(1).get("to").getAsString());

        // A different client asking for the same slot gets 0, and the slot list then shows 10:00
        // AM with flag 0.
        assertEquals("0", request("RequestType", "Book", "FirstName", "Di", "LastName", "Roe", "MobileNumber", "5550004",
                "Email", "di@example.com", "ServiceId", String.valueOf(haircut), "AppointmentDateTime", day + " 10:00 AM",
                "DeviceType", "Android", "PushId", "c2"));
        assertTrue(request("RequestType", "Slots", "Date", day, "ServiceDuration", "30", "PushId", "c1").contains("10:00 AM|0"));
    }

    @Test
    public void todaysSlotThatHasAlreadyStartedIsNotOffered() {
        TestData.service("Haircut", 30);
        AppController app = AppController.getInstance();
        Calendar now = Calendar.getInstance();
        WeekDay today = TestData.db().getWeekDaySettings(app.getDayNameFormatter().format(now.getTime()));
        // Today is made working from 12:00 AM to 11:59 PM so the slot holding the present minute
        // exists whatever the clock reads.
        today.setIsWorking(1);
        today.setStartTime("12:00 AM");
        today.setEndTime("11:59 PM");
        app.getDbAdapter().editBusinessDay(today);
        app.getDbAdapter().close();

        // the slot that holds the present minute began before it
        int slot = app.getPrefsManager().getInt(AppConstants.SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        Calendar started = (Calendar) now.clone();
        started.set(Calendar.HOUR_OF_DAY, 0);
        // Calendar is lenient, so a MINUTE past 59 rolls into hours. At 14:47 with 30-minute
        // slots, minutes = 887, and 887 - 17 = 870, which gives 14:30.
        started.set(Calendar.MINUTE, minutes - minutes % slot);

        String slots = request("RequestType", "Slots", "Date", app.getDateFormatter().format(now.getTime()),
                "ServiceDuration", "30", "PushId", "c1");
        // That already started slot must be listed with flag 0, not offered.
        assertTrue(slots, slots.contains(app.getTimeFormatter().format(started.getTime()) + "|0"));
    }
}
