/*
 * Feeds rating push messages to the booking-request service and checks two things: the average
 * shown on the ratings screen and the value stored on the local server. rate builds a Firebase
 * message that carries one rating and waits until the server has received one more request.
 * averageShown opens the ratings screen from the main menu and waits until its average view has
 * text.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import localserver.LocalServer;
import localserver.MigrationEndpoints;
import zalnono.android.appointmentmanager.onlinecalendar.fcm.BookingRequestService;
import zalnono.android.appointmentmanager.ratings.ui.RatingReviewScreen;

@RunWith(RobolectricTestRunner.class)
public class RatingsTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
        MigrationEndpoints.clear();
    }

    private static void rate(String firstName, String mobile, String rating) {
        // The request count before delivery is the baseline, so the wait below ends only after
        // this message produced a new request.
        int sent = MigrationEndpoints.SENT.size();
        // The service is built but never started; onMessageReceived is called on it directly. Each
        // rater gets a distinct PushId made from the mobile number, for example c5550003.
        Robolectric.buildService(BookingRequestService.class).get().onMessageReceived(
                new RemoteMessage.Builder("owner@fcm.googleapis.com").addData("RequestType", "Rate")
                        .addData("FirstName", firstName).addData("LastName", "Doe").addData("MobileNumber", mobile)
                        .addData("Email", "").addData("DeviceType", "Android").addData("PushId", "c" + mobile)
                        .addData("Ratings", rating).addData("Reviews", "Nice").build());
        ServerWait.until(() -> MigrationEndpoints.SENT.size() > sent);
    }

    private static String averageShown(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_ratings));
        RatingReviewScreen screen = Robolectric.buildActivity(RatingReviewScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The average is filled in after the screen opens, so the wait ends once the view holds
        // any text.
        ServerWait.until(() -> ((TextView) screen.findViewById(R.id.rating_avg_view)).getText().length() > 0);
        return ((TextView) screen.findViewById(R.id.rating_avg_view)).getText().toString();
    }

    @Test
    public void aNewRatingUpdatesTheAverageShownAndOnTheServer() {
        JsonObject business = new JsonObject();
        business.addProperty("UserId", "100");
        // Business record 100 must exist on the server before rating, and the same id is written
        // to the app's preferences under the key on the next line.
        MigrationEndpoints.USERS.put("100", business);
        AppController.getInstance().getPrefsManager().edit().putString("5gj854b36mn8m", "100").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        rate("Cy", "5550003", "5");
        assertEquals("5.0", averageShown(main));
        rate("Di", "5550004", "4");
        // Ratings of 5 and 4 average to (5 + 4) / 2 = 4.5, so the second screen shows 4.5.
        assertEquals("4.5", averageShown(main));
        // The server's Ratings field holds the average and the count joined by a bar, which is
        // 4.5|2 after two ratings. The field may not exist yet, so a missing field reads as an
        // empty string and the wait continues.
        ServerWait.until(() -> "4.5|2".equals(MigrationEndpoints.USERS.get("100").has("Ratings")
                ? MigrationEndpoints.USERS.get("100").get("Ratings").getAsString() : ""));
    }
}
