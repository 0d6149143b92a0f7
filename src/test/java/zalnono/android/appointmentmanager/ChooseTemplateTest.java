/*
 * Tests sending an SMS built from a chosen template for an appointment on the home screen.
 * openChooser seeds today's 09:00 Haircut for Ann, a template whose body uses #FirstName#,
 * #Service#, #DateTime# and #BusinessName#, and a company name. It then taps the row's SMS button
 * and returns the dialog of the choose_template dialog fragment. Sending starts
 * SendSMSTrasparentActivity with body and mobile_number extras, which the tests read from the
 * started intent. The tests also cover a recreated activity and a blank body.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zalnono.android.appointmentmanager.models.SMSTemplate;
import zalnono.android.appointmentmanager.models.Utilities;

/** A template chosen from an appointment's SMS button, its tags filled before sending. */
@RunWith(RobolectricTestRunner.class)
public class ChooseTemplateTest {

    /**
     * Kept so a test can recreate the activity, as a screen rotation does.
     */
    private ActivityController<MainActivity> home;
    private MainActivity main;

    private AlertDialog openChooser() {
        long today = Utilities.getNormalizedDate().getTimeInMillis();
        long time = today + 9 * MainActivityTest.HOUR;
        TestData.appointment(today, time, TestData.service("Haircut", 30), TestData.client("Ann", "Lee", "5550001"));
        SMSTemplate template = new SMSTemplate();
        template.setTemplateTitle("Visit");
        template.setTemplateBody("Hi #FirstName#, #Service# at #DateTime#. #BusinessName#");
        template.setDateTime("");
        TestData.db().addTemplate(template);
        AppController.getInstance().getDbAdapter().close();
        // The stored company name that fills #BusinessName#.
        AppController.getInstance().getPrefsManager().edit().putString("user_company_name", "Zed Salon").commit();

        MainActivity.setFilterDate(today);
        // notifications already allowed, so home asks nothing at start
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
        RecyclerView list = TemplatesTest.laidOut(main.findViewById(R.id.main_recycler));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sms_button).performClick();
        TemplatesTest.idle();
        // The dialog is reached through the fragment found by tag, so the same lookup works again
        // on a recreated activity.
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("choose_template")).getDialog();
    }

    /** Picks the template saved last (the test's own) and sends it. */
    private static void sendLastTemplate(AlertDialog dialog) {
        Spinner templates = dialog.findViewById(R.id.templates_spinner);
        templates.setSelection(templates.getCount() - 1);
        TemplatesTest.idle();
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theChosenTemplateIsSentWithItsTagsReplaced() {
        sendLastTemplate(openChooser());

        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(SendSMSTrasparentActivity.class.getName(), sent.getComponent().getClassName());
        // The expected #DateTime# value: today at 09:00, the appointment's time, in the user
        // date-time format.
        String time = AppController.getInstance().getUserDateTimeFormatter()
                .format(Utilities.getNormalizedDate().getTimeInMillis() + 9 * MainActivityTest.HOUR);
        String body = sent.getStringExtra("body");
        // startsWith allows further text after the filled template.
        assertTrue(body, body.startsWith("Hi Ann, Haircut at " + time + ". Zed Salon"));
        assertEquals("5550001", sent.getStringExtra("mobile_number"));
    }

    @Test
    public void aTemplateChosenAfterTheScreenTurnedIsSentToTheAppointmentsClient() {
        openChooser();
        // Recreating rebuilds the activity, and the chooser is fetched again by tag from the new
        // fragment manager.
        main = home.recreate().get();
        TemplatesTest.idle();
        sendLastTemplate((AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("choose_template")).getDialog());

        // The number must still be Ann's, so the chooser keeps the appointment's client across
        // recreation.
        assertEquals("5550001", shadowOf(main).getNextStartedActivity().getStringExtra("mobile_number"));
    }

    @Test
    public void anEmptyBodyKeepsTheChooserOpenAndSendsNothing() {
        AlertDialog dialog = openChooser();
        ((TextView) dialog.findViewById(R.id.template_body_edittext)).setText("  ");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();

        assertTrue(dialog.isShowing());
        // No activity is started, so nothing is sent.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
