/*
 * Shows a static help and FAQ page in which three text views are filled from inline HTML, and
 * tapping the contact text opens a feedback flow tagged with the user's package. The toolbar
 * serves as the action bar, and its up arrow closes the screen.
 */
package zalnono.android.appointmentmanager.onlinecalendar.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.Utilities;

public class HelpFAQsScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_faqs);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The getSupportActionBar call below relies on this toolbar having been installed as the
        // action bar.
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Insets the bottom of the root coordinate layout, while the toolbar above receives the
        // window insets on its own.
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        TextView textView = findViewById(R.id.faqs_details_view1);
        String faqsText1 = "<b>Q. How do I activate my Calendar for my clients to book appointments?</b><br/>A. Please go to home screen -->  Left menu drawer --> Online Calendar --> Enter your business details. Tick the 'Publish My Calendar' --> Save --> Share booking link to your clients.";
        // Legacy mode turns the bold tags into bold spans and each br into a line break, and
        // SPANNABLE keeps the result as a Spannable buffer.
        textView.setText(HtmlCompat.fromHtml(faqsText1, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

        textView = findViewById(R.id.faqs_details_view3);
        // Starts with a break to space it from the first view and ends on the contact question,
        // whose answer is shown by the separate contact view.
        String faqsText3 = "<br/><b>Q. Is there any free trial for Premium Features?</b><br/>A. Yes, we are offering a 7-day free trial.<br/><br/>" +
                "<b>Q. My clients are getting an error message 'Contact business owner, this facility is not available for this business'.</b><br/>A. Please ensure your Trial/Premium package expiry date.<br/><br/>" +
                "<b>Q. I have a valid subscription, but still my clients are not able to book an appointment.</b><br/>A. Keep your mobile's internet connection active, switch off and restart your mobile phone. Also, don't remove the app from the recent app tray.<br/><br/>" +
                "<b>Q. Are you storing my app settings, appointment & client data on your server?</b><br/>A. No.<br/><br/>" +
                "<b>Q. How can I take the backup of my app data?</b><br/>A. Please select: Menu --> Backup/Restore Data --> Select your Google account (Google Drive) --> BACKUP.<br/><br/>" +
                "<b>Q. How can I restore my app data?</b><br/>A. Please select: Menu --> Backup/Restore Data --> Select your Google account (pick the account which you have used while 'BACKUP') --> RESTORE.<br/><br/>" +
                "<b>Q. Is there any way to get my appointments/customer's data back, if I haven't taken a backup to Google Drive?</b><br/>A. No, at the moment this is not feasible.<br/><br/>" +
                "<b>Q. Can I restore the app data to the Android app, if the original backup is taken using iPhone or vice-versa?</b><br/>A. No.<br/><br/>" +
                "<b>Q. How shall I contact the app support team if the problem still persists?</b>";
        textView.setText(HtmlCompat.fromHtml(faqsText3, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

        textView = findViewById(R.id.contact_view);
        // The address is only underlined, not linked, so taps are handled by the listener set
        // below.
        String faqsText2 = "A. Please share your problem with details and supporting screenshots (if required) at <u>support@helpdesk.example</u>";
        textView.setText(HtmlCompat.fromHtml(faqsText2, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);

        textView.setOnClickListener(v -> {
            String msgText;
            // A stored in-app expiry date means the user is on a premium package
            if (AppController.getInstance().getPrefsManager().getLong("in_app_expiry_date", 0L) > 0L) {
                // The label is padded with a space on each side before sendFeedback receives it
                // along with this activity.
                msgText = " " + HelpFAQsScreen.this.getString(R.string.label_premium) + " ";
            } else
                msgText = " " + getString(R.string.label_trial) + " ";
            Utilities.sendFeedback(this, msgText);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; finishing returns to the previous
        // screen, and all other items fall through to the superclass.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
