/*
 * Drives the help flow through Robolectric. The home menu item starts the FAQs screen, and a click
 * on its contact view must start an intent that wraps a send action with the trial label in its
 * subject.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import zalnono.android.appointmentmanager.onlinecalendar.ui.HelpFAQsScreen;

@RunWith(RobolectricTestRunner.class)
public class HelpFAQsTest {

    @Test
    public void theFaqsContactLineOpensAFeedbackEmail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_help_faqs));
        // The FAQs screen is built from the very intent the home screen recorded as started, so
        // any extras it carries reach the screen as they would in the app.
        HelpFAQsScreen screen = Robolectric.buildActivity(HelpFAQsScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.contact_view).performClick();
        // The started intent wraps the email intent in its EXTRA_INTENT extra, as
        // Intent.createChooser does. If the email were started directly this would be null, and
        // the next line would throw.
        Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains(screen.getString(R.string.label_trial)));
    }
}
