/*
 * Drives the public-profile screen opened from the main menu. Its time-zone button hands off to
 * TimeZonesActivity and shows the zone and label that come back, and submitting a blank name is
 * stopped with an alert. The local server is started before the main screen is built.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import localserver.LocalServer;
import zalnono.android.appointmentmanager.userinfo.GetPublicUserDetails;

@RunWith(RobolectricTestRunner.class)
public class PublicProfileTest {

    @Test
    public void theProfileTakesItsTimeZoneFromTheListAndRefusesAnEmptyName() throws Exception {
        LocalServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_public_profile));
        GetPublicUserDetails screen = Robolectric.buildActivity(GetPublicUserDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();

        screen.findViewById(R.id.timezoneButton).performClick();
        Intent zones = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The button starts the time-zone list for a result rather than picking a zone in place.
        assertEquals(TimeZonesActivity.class.getName(), zones.getComponent().getClassName());
        shadowOf(screen).receiveResult(zones, Activity.RESULT_OK, new Intent().putExtra("zone", "GMT+05:30").putExtra("label", "India Standard Time"));
        // The returned zone and label are joined by one space to form the button text, for example
        // GMT+05:30 India Standard Time.
        assertEquals("GMT+05:30 India Standard Time", ((TextView) screen.findViewById(R.id.timezoneButton)).getText().toString());

        ((TextView) screen.findViewById(R.id.nameBox)).setText(" ");
        // The name box holds only a single space, which the screen treats as empty, so the submit
        // shows the alert checked below.
        screen.findViewById(R.id.submitButton).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The alert is checked as it is showing, and its message must contain the exact prompt
        // Enter your name.
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().contains("Enter your name."));
    }
}
