/*
 * Runs online-calendar registration end to end against a local server. The shop signs in, picks a
 * time zone, fills in its business details and submits, then shares the resulting booking link as
 * text and a QR image. The server's user records and file-provider roots are cleared before each
 * test, so one run's registration cannot carry into the next. Replies from the server are awaited
 * with ServerWait, which polls until a view's visibility changes.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import localserver.LocalServer;
import localserver.MigrationEndpoints;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.onlinecalendar.ui.OnlineCalendarScreen;

@RunWith(RobolectricTestRunner.class)
public class OnlineCalendarTest {

    @Before
    public void startServer() throws Exception {
        LocalServer.start();
        MigrationEndpoints.clear();
        TestData.forgetFileProviderRoots();
    }

    @Test
    public void registerOnlineThenTheBookingLinkIsShared() {
        // The service is seeded before registering because the final server check expects Haircut
        // inside the uploaded Services object.
        TestData.service("Haircut", 30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_online_calendar));
        // The menu item only starts the screen, so the screen is built by hand from the captured
        // intent; its shadow can then answer the result requests the screen makes later.
        Intent started = shadowOf(main).getNextStartedActivity();
        OnlineCalendarScreen screen = Robolectric.buildActivity(OnlineCalendarScreen.class, started).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        // sign in: Google sign-in is not there, so the account picker gives the Gmail account
        screen.findViewById(R.id.sign_in_button).performClick();
        // Each getNextStartedActivityForResult call takes one pending request. These two calls
        // therefore answer the first and second requests in the order the screen made them:
        // cancelled first, then an account name.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "shop@example.com"));
        // Sign-in is complete once the button is hidden; the loop polls for that rather than
        // checking once.
        ServerWait.until(() -> screen.findViewById(R.id.sign_in_button).getVisibility() == View.GONE);

        screen.findViewById(R.id.timezoneButton).performClick();
        // The time-zone request is answered with a zone and a label extra, the same pair that the
        // public-profile screen reads.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("zone", "GMT+01:00").putExtra("label", "Central European Time"));
        ((TextView) screen.findViewById(R.id.businessNameBox)).setText("Ann's Salon");
        ((TextView) screen.findViewById(R.id.typeBox)).setText("Salon");
        ((TextView) screen.findViewById(R.id.nameBox)).setText("Ann Lee");
        ((TextView) screen.findViewById(R.id.codeBox)).setText("+49");
        ((TextView) screen.findViewById(R.id.mobileBox)).setText("1512345678");
        ((TextView) screen.findViewById(R.id.contactNoBox)).setText("3012345678");
        ((TextView) screen.findViewById(R.id.addressBox)).setText("Main St 1");
        ((TextView) screen.findViewById(R.id.countryBox)).setText("Germany");
        screen.findViewById(R.id.submitButton).performClick();
        // The QR layout becomes visible only after the server accepts the registration, so the
        // checks below run against stored results.
        ServerWait.until(() -> screen.findViewById(R.id.layout_qr_parent).getVisibility() == View.VISIBLE);

        String link = AppController.getInstance().getPrefsManager().getString(AppConstants.BOOKING_LINK, "");
        // The server assigns user id 100 in this run, so the saved link ends with /Book/100 and
        // the server record is looked up under that key two lines below.
        assertTrue(link, link.endsWith("/Book/100"));
        assertEquals("1", AppController.getInstance().getPrefsManager().getString("gj85h43k6n8m", "0"));
        assertTrue(MigrationEndpoints.USERS.get("100").getAsJsonObject("Services").toString().contains("\"Haircut\""));

        // The QR view is given a real 480 by 800 size before sharing, so anything drawn from it
        // has a non-zero width and height.
        View qr = screen.findViewById(R.id.layout_qr_code);
        qr.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        qr.layout(0, 0, 480, 800);
        screen.findViewById(R.id.share_qr_button).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with the same booking link that was stored in preferences.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        screen.findViewById(R.id.howView).performClick();
        // Tapping the help view starts the video screen; building it through setup only checks
        // that it opens without throwing.
        Robolectric.buildActivity(zalnono.android.appointmentmanager.onlinecalendar.ui.VideoPlayScreen.class,
                shadow.getNextStartedActivity()).setup();
    }
}
