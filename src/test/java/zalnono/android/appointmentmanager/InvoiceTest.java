/*
 * Tests invoice review and invoice settings end to end. A Haircut appointment is seeded for today
 * and InvoiceReviewActivity is opened on its id. "Save & email" must then leave one PDF in the
 * external cache and start a send intent. iText reads the PDF's first page so the test can check
 * the business name, items, tax and totals. Without premium the subscribe dialog shows instead.
 * Settings saved by InvoiceSettingsActivity feed the next invoice's number and tax line, and an
 * invoice number that is too long is refused.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;



import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.Utilities;

@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        TestData.forgetFileProviderRoots();
    }

    /** The premium preference the invoice gate reads; set here in test code only. */
    static void setPremium() {
        // The expiry is now plus 86,400,000 ms, one day ahead.
        AppController.getInstance().getPrefsManager().edit()
                .putLong("in_app_expiry_date", System.currentTimeMillis() + 86400000L).commit();
    }

    static int appointmentToday() {
        // The appointment is filed under today's normalized date and starts 9 hours after it, at
        // today + 32,400,000 ms.
        long today = Utilities.getNormalizedDate().getTimeInMillis();
        int service = TestData.service("Haircut", 30);
        int client = TestData.client("Ann", "Lee", "5550001");
        return TestData.appointment(today, today + 9 * 3600_000L, service, client);
    }

    /** Presses "save & email" and waits for the PDF task; returns the text of the emailed PDF. */
    static String emailInvoice(InvoiceReviewActivity invoice) throws Exception {
        invoice.findViewById(R.id.send_data_button).performClick();
        Intent email = null;
        // Waits at most 200 rounds of 50 ms, about 10 seconds. Each round drains the main looper
        // so the PDF task's result can post and start the email, and the loop stops at the first
        // started activity.
        for (int i = 0; i < 200 && email == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            email = shadowOf(invoice).getNextStartedActivity();
        }
        assertNotNull("no email intent", email);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertNotNull(email.getParcelableExtra(Intent.EXTRA_STREAM));
        // Exactly one PDF must be in the external cache, so a PDF left over there would fail this
        // check. Only page 1's text is returned.
        File[] pdfs = RuntimeEnvironment.getApplication().getExternalCacheDir().listFiles((d, n) -> n.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        PdfReader reader = new PdfReader(pdfs[0].getPath());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        return text;
    }

    @Test
    public void invoiceOfACompletedAppointmentWithTwoItemsIsEmailedAsAPdfWithBothItemsAndTheTotal() throws Exception {
        setPremium();
        AppController.getInstance().getPrefsManager().edit().putString(AppConstants.USER_BUSINESS_NAME_A, "Ann's Salon").commit();
        int appointmentId = appointmentToday();
        Appointment completed = new Appointment();
        completed.setAppointmentId(appointmentId);
        // Status 2 is the value that the complete button saves in HomeListTest, written here
        // directly.
        completed.setAppointmentStatus(2);
        completed.setCreatedUpdatedDate("");
        TestData.db().changeAppointmentStatus(completed);
        AppController.getInstance().getDbAdapter().close();
        // As AddEditAppointmentFragment starts it when a completed appointment is saved with the invoice box checked.
        Intent started = new Intent(RuntimeEnvironment.getApplication(), InvoiceReviewActivity.class)
                .putExtra(AppConstants.APPOINTMENT_ID, appointmentId);
        InvoiceReviewActivity invoice = Robolectric.buildActivity(InvoiceReviewActivity.class, started).setup().get();
        // The review screen starts with one item row; "add more" adds a second, which the test
        // fills with Shampoo at 15.
        invoice.findViewById(R.id.add_more_button).performClick();
        LinearLayout items = invoice.findViewById(R.id.invoice_items_container);
        assertEquals(2, items.getChildCount());
        ((EditText) items.getChildAt(1).findViewById(R.id.item)).setText("Shampoo");
        ((EditText) items.getChildAt(1).findViewById(R.id.amount)).setText("15");

        String pdf = emailInvoice(invoice);
        assertTrue(pdf, pdf.contains("Ann's Salon"));
        assertTrue(pdf, pdf.contains("Haircut") && pdf.contains("10"));
        assertTrue(pdf, pdf.contains("Shampoo") && pdf.contains("15"));
        // 10 for the Haircut plus 15 for Shampoo gives 25.00.
        assertTrue(pdf, pdf.contains("INVOICE TOTAL : $ 25.00"));
        assertTrue(invoice.isFinishing());
    }

    @Test
    public void invoiceSettingsChangeTheNumberAndTaxOfTheInvoiceHeader() throws Exception {
        setPremium();
        AppController.getInstance().getPrefsManager().edit().putString(AppConstants.USER_BUSINESS_NAME_A, "Ann's Salon").commit();
        ActivityController<InvoiceSettingsActivity> settings = Robolectric.buildActivity(InvoiceSettingsActivity.class).setup();
        ((EditText) settings.get().findViewById(R.id.invoice_series_box)).setText("41");
        ((EditText) settings.get().findViewById(R.id.tax_type_box)).setText("VAT");
        ((EditText) settings.get().findViewById(R.id.tax_percent_box)).setText("10");
        // Saving valid values finishes the settings screen, with the series stored as 41.
        settings.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertTrue(settings.get().isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceReviewActivity.class)
                .putExtra(AppConstants.APPOINTMENT_ID, appointmentToday());
        InvoiceReviewActivity invoice = Robolectric.buildActivity(InvoiceReviewActivity.class, intent).setup().get();
        String pdf = emailInvoice(invoice);
        // The header shows 42, one past the saved 41, and the preference also reads 42 after the
        // email.
        assertTrue(pdf, pdf.contains("Invoice# 42"));
        // 10 % of the 10.00 subtotal is 1.00, and 10.00 + 1.00 gives the 11.00 total.
        assertTrue(pdf, pdf.contains("VAT (10%) : $ 1.00"));
        assertTrue(pdf, pdf.contains("INVOICE TOTAL : $ 11.00"));
        assertEquals(42, AppController.getInstance().getPrefsManager().getInt(AppConstants.INVOICE_SERIES, 0));
    }

    @Test
    public void anInvoiceNumberTooLongToHoldIsRefusedAndNothingIsSaved() {
        ActivityController<InvoiceSettingsActivity> settings = Robolectric.buildActivity(InvoiceSettingsActivity.class).setup();
        ((EditText) settings.get().findViewById(R.id.tax_type_box)).setText("VAT");
        EditText series = settings.get().findViewById(R.id.invoice_series_box);
        // Eleven digits exceed int's maximum of 2,147,483,647, and the series is read back with
        // getInt, so this value cannot be held.
        series.setText("99999999999");
        settings.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertFalse(settings.get().isFinishing());
        assertNotNull(series.getError());
        // The refusal comes before any preference is written: even the valid tax type typed above
        // is not saved.
        assertFalse(AppController.getInstance().getPrefsManager().contains(AppConstants.TAX_TYPE));
    }

    @Test
    public void aDiscountTypedOnANewInvoiceLowersTheEmailedTotal() throws Exception {
        setPremium();
        AppController.getInstance().getPrefsManager().edit().putString(AppConstants.USER_BUSINESS_NAME_A, "Ann's Salon").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceReviewActivity.class)
                .putExtra(AppConstants.APPOINTMENT_ID, appointmentToday());
        InvoiceReviewActivity invoice = Robolectric.buildActivity(InvoiceReviewActivity.class, intent).setup().get();
        // the percent type is checked by default: 50 % of the 10.00 subtotal
        ((EditText) invoice.findViewById(R.id.view_discount_percent)).setText("50");
        String pdf = emailInvoice(invoice);
        // 10.00 minus the 5.00 discount leaves 5.00.
        assertTrue(pdf, pdf.contains("INVOICE TOTAL : $ 5.00"));
    }

    @Test
    public void withoutPremiumNoPdfIsMadeAndTheSubscribeDialogShows() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceReviewActivity.class)
                .putExtra(AppConstants.APPOINTMENT_ID, appointmentToday());
        InvoiceReviewActivity invoice = Robolectric.buildActivity(InvoiceReviewActivity.class, intent).setup().get();
        ((EditText) invoice.findViewById(R.id.view_business_name)).setText("Ann's Salon");
        invoice.findViewById(R.id.send_data_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(invoice.getSupportFragmentManager().findFragmentByTag("sub_dialog"));
        // No activity may start, so neither an email nor any other screen is launched.
        assertEquals(null, shadowOf(invoice).getNextStartedActivity());
    }
}
