/*
 * Checks that when billing cannot be set up, the premium screen reports the failure and closes
 * without recording a purchase, and that a premium-only setting then stays locked. The purchase
 * expiry is read from the app's shared preferences, where the default 0 means nothing was stored.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @Test
    public void withoutThePlayStoreThePremiumScreenStaysUnpaid() throws Exception {
        ActivityController<PremiumDetailsActivity> screen = Robolectric.buildActivity(PremiumDetailsActivity.class).setup();
        PremiumDetailsActivity activity = screen.get();
        // Billing setup reports back asynchronously, so the test waits until an AlertDialog is the
        // latest dialog before reading its message.
        GoogleStandIns.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = String.valueOf(((TextView) alert.findViewById(android.R.id.message)).getText());
        assertTrue(message, message.contains("Billing setup failed"));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the button's click handler run, and that handler is what
        // finishes the activity.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // The expiry stays at the default 0, so no paid period was written.
        assertEquals(0, AppController.getInstance().getPrefsManager().getLong("in_app_expiry_date", 0));
        // The premium screen is destroyed before the settings screen is built, so only one of the
        // two activities is live.
        screen.destroy();

        // the gates stay shut: Google Calendar sync asks to subscribe instead
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_google_calendar_settings).performClick();
        ShadowLooper.idleMainLooper();
        // No screen is started for calendar sync; instead the subscription offer is added as a
        // fragment tagged sub_dialog.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("sub_dialog"));
    }
}
