/*
 * Reaches the SMS-and-reminder settings through the settings list, as a user would, and checks
 * what its switch and its reminder-time dialog write to shared preferences. With an expiry date in
 * the future the choices are saved. Without one, nothing is written and the subscription offer
 * appears instead. remindersDialog returns the AlertDialog held by the fragment tagged rem_dialog.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SMS and reminder settings reached from the settings hub. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSettingsTest {

    /**
     * The activity is built from the intent that the settings list actually started, so the click
     * handler's own intent is what gets tested.
     */
    private SMSAndReminderSettingsActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.item_sms_and_reminder_settings).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(SMSAndReminderSettingsActivity.class, started).setup().get();
    }

    private static AlertDialog remindersDialog(SMSAndReminderSettingsActivity activity) {
        activity.findViewById(R.id.item_reminders_settings).performClick();
        // Idling comes first because a dialog fragment is attached, and its dialog created, only
        // once its transaction runs; before that, findFragmentByTag finds nothing.
        TemplatesTest.idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rem_dialog")).getDialog();
    }

    @Test
    public void switchesAndDefaultReminderTimesAreStored() {
        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        // An expiry one day ahead (86,400,000 ms) counts as a current subscription; the second
        // test shows that without it the dialog saves nothing.
        prefs.edit().putLong("in_app_expiry_date", System.currentTimeMillis() + 86400000L).commit();
        SMSAndReminderSettingsActivity activity = open();
        ((CheckBox) activity.findViewById(R.id.confirmation_check)).performClick();
        // Reading with a default of true makes this assertion fail if the click stored nothing.
        assertFalse(prefs.getBoolean("is_confirmation_sms_on", true));

        AlertDialog dialog = remindersDialog(activity);
        ((Spinner) dialog.findViewById(R.id.reminder_1_spinner)).setSelection(6);
        ((Spinner) dialog.findViewById(R.id.reminder_2_spinner)).setSelection(1);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();

        // The read defaults, 3 and 0, differ from the chosen positions, 6 and 1, so both
        // assertions pass only if the positive button stored the choices.
        assertEquals(6, prefs.getInt("position_sms_reminder_1", 3));
        assertEquals(1, prefs.getInt("position_sms_reminder_2", 0));
    }

    @Test
    public void withoutSubscriptionNothingIsStoredAndSubscribingIsOffered() {
        SMSAndReminderSettingsActivity activity = open();
        AlertDialog dialog = remindersDialog(activity);
        ((Spinner) dialog.findViewById(R.id.reminder_1_spinner)).setSelection(6);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The subscription offer is added as a fragment transaction, so the looper is idled before
        // looking it up.
        TemplatesTest.idle();

        // contains is used rather than getInt because any stored value under this key would mean
        // the choice was saved without a subscription.
        assertFalse(AppController.getInstance().getPrefsManager().contains("position_sms_reminder_1"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("sub_dialog"));
    }
}
