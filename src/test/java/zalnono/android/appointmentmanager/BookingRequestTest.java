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
import zalnono.android.appointmentmanager.onlinecalendar.fcm.BookingRequestService;

@RunWith(RobolectricTestRunner.class)
public class BookingRequestTest {

    private BookingRequestService service;

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
        MigrationEndpoints.clear();
        service = Robolectric.buildService(BookingRequestService.class).get();
    }

    private String request(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("owner@fcm.googleapis.com");
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        int sent = MigrationEndpoints.SENT.size();
        service.onMessageReceived(message.build());
        ServerWait.until(() -> MigrationEndpoints.SENT.size() > sent);
        return MigrationEndpoints.SENT.get(sent).getAsJsonObject("data").get("Result").getAsString();
    }

    @Test
    public void anOnlineBookingTakesAFreeSlotAndIsRefusedForATakenOne() {
        int haircut = TestData.service("Haircut", 30);
        Calendar monday = Calendar.getInstance();
        monday.add(Calendar.DAY_OF_MONTH, 7);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DAY_OF_MONTH, 1);
        String day = AppController.getInstance().getDateFormatter().format(monday.getTime());

        assertTrue(request("RequestType", "Slots", "Date", day, "ServiceDuration", "30", "PushId", "c1").contains("10:00 AM|1"));

        String booked = request("RequestType", "Book", "FirstName", "Cy", "LastName", "Doe", "MobileNumber", "5550003",
                "Email", "cy@example.com", "ServiceId", String.valueOf(haircut), "AppointmentDateTime", day + " 10:00 AM",
                "DeviceType", "Android", "PushId", "c1");
        assertTrue(booked, Integer.parseInt(booked) > 0);
        assertEquals("c1", MigrationEndpoints.SENT.get(1).get("to").getAsString());

        assertEquals("0", request("RequestType", "Book", "FirstName", "Di", "LastName", "Roe", "MobileNumber", "5550004",
                "Email", "di@example.com", "ServiceId", String.valueOf(haircut), "AppointmentDateTime", day + " 10:00 AM",
                "DeviceType", "Android", "PushId", "c2"));
        assertTrue(request("RequestType", "Slots", "Date", day, "ServiceDuration", "30", "PushId", "c1").contains("10:00 AM|0"));
    }
}
