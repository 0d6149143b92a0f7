/*
 * Tests the Auto SMS plan screen and its payment web page against the local server. Both the app
 * and post take the base URL from the "appointmentmanager.server" system property. After each test
 * that property is set back to the address LocalServer.start returned, which undoes any redirect a
 * test made. The static helpers are shared with AutoSMSAccountTest: post calls an API method
 * directly, await pumps the main looper while the server replies on its own threads, and
 * dialogText reads the message dialog.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import zalnono.android.appointmentmanager.dataproviders.AppointmentManagerAPIProvider;
import zalnono.android.appointmentmanager.models.ReminderAlarm;

/** The Auto SMS plan screen against the local server, and its web pages. */
@RunWith(RobolectricTestRunner.class)
public class AutoSMSTest {

    /**
     * The base address returned by LocalServer.start. It is used to build expected URLs and to
     * restore the property after each test.
     */
    static String server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void pointAtTheServerAgain() {
        // Undoes the /x redirect made by aMalformedReplyIsShownWithTheRetryPrompt, so later tests
        // reach the API again.
        System.setProperty("appointmentmanager.server", server);
    }

    @Test
    public void claimsTheTrialOnceAndOpensThePaymentPage() throws Exception {
        // Registering returns UserId and PaymentLink, which are then stored as the signed-in
        // user's id and pay link.
        JSONObject user = post("RegisterUser", "{\"MobileNumber\":\"+15550101\",\"Password\":\"secret1\",\"SecureKey\":\"k\"}");
        AppController.getInstance().getPrefsManager().edit().putInt("user_id_online", user.getInt("UserId"))
                .putString("user_pay_link", user.getString("PaymentLink")).apply();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu starts the Auto SMS screen, which is built from the very intent main started.
        shadowOf(main).clickMenuItem(R.id.action_auto_sms);
        AutoSMSDetailsActivity activity = Robolectric.buildActivity(AutoSMSDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView details = activity.findViewById(R.id.subscription_details_view);
        // A new user has no plan, so the details text begins with the server's message and ends
        // with a retry prompt.
        await(() -> details.getText().toString().contains("retry"));
        assertTrue(details.getText().toString(), details.getText().toString().startsWith("No Auto SMS plan found"));

        activity.findViewById(R.id.layout_package_free).performClick();
        // Claiming the trial shows a toast, and the details then report a balance of 20 SMS.
        await(() -> details.getText().toString().contains("Free Trial (Free Credit)"));
        assertEquals("Free trial activated!", ShadowToast.getTextOfLatestToast());
        assertTrue(details.getText().toString().contains("SMS Balance: 20"));

        // the trial user buys the plan: the payment page opens in WebViewActivity
        activity.findViewById(R.id.layout_package_1).performClick();
        // The buy tap opens WebViewActivity. Its URL is the server address plus
        // AutoSMSPayment.aspx and the user id.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // Idling runs the posted page load, so the last loaded URL is set before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = web.findViewById(R.id.webview);
        assertEquals(server + "/AutoSMSPayment.aspx?UserId=" + user.getInt("UserId"), shadowOf(webView).getLastLoadedUrl());
        // Reporting a load error for the page shows the try-again view, and clicking it hides the
        // view again.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", page.getStringExtra("link"));
        View retry = web.findViewById(R.id.try_again);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());

        // the screen no longer offers the trial; a second claim is refused by the server
        new AppointmentManagerAPIProvider(activity, "ClaimForFreeTrial",
                "{\"UserId\":" + user.getInt("UserId") + ",\"SecureKey\":\"k\"}").execute();
        // The second claim goes straight through the API provider bound to the screen, and the
        // server's refusal appears in the message dialog.
        await(() -> dialogText(activity).contains("Free trial already claimed."));
    }

    @Test
    public void aMalformedReplyIsShownWithTheRetryPrompt() throws Exception {
        AppController.getInstance().getPrefsManager().edit().putInt("user_id_online", 1).apply();
        // under /x/ only the site page answers, which is no JSON
        System.setProperty("appointmentmanager.server", server + "/x");
        // Under /x every call gets the site page instead of JSON. Parsing fails, and the
        // JSONException text appears both in the details and in the dialog.
        AutoSMSDetailsActivity activity = Robolectric.buildActivity(AutoSMSDetailsActivity.class).setup().get();
        TextView details = activity.findViewById(R.id.subscription_details_view);
        await(() -> details.getText().toString().contains("retry"));
        assertTrue(details.getText().toString(), details.getText().toString().startsWith("org.json.JSONException"));
        assertTrue(dialogText(activity).startsWith("org.json.JSONException"));
    }

    @Test
    public void uploadedAppointmentRemindersAreNotOfferedAgainOnTheNextReply() throws Exception {
        // One reminder alarm a day ahead is stored for appointment 1 before the screen opens.
        ReminderAlarm alarm = new ReminderAlarm();
        alarm.setAppointmentId(1);
        alarm.setAlarmTime(System.currentTimeMillis() + 86400_000L);
        alarm.setAlarmCode(1);
        TestData.db().addSMSAlarm(alarm);
        AppController.getInstance().getDbAdapter().close();
        AutoSMSDetailsActivity activity = Robolectric.buildActivity(AutoSMSDetailsActivity.class).setup().get();
        String reply = "{\"Status\":\"404\",\"Message\":\"No Auto SMS plan found\"}";
        // The reply is handed straight to onApiResponse under GetSubscriptionDetails, with no
        // server call. Idling then lets the dialog fragment show.
        activity.onApiResponse("", reply, "GetSubscriptionDetails");
        shadowOf(Looper.getMainLooper()).idle();
        // While the reminders are not synced, the dialog offers the one stored future reminder.
        assertTrue(dialogText(activity).startsWith("1 future appointment SMS reminder"));

        // the appointment reminders were uploaded, the event upload failed; the details come again
        AppController.getInstance().getPrefsManager().edit().putBoolean("is_am_reminder_synced", true).apply();
        // With the appointment reminders marked as synced, the same reply shows only the server's
        // message.
        activity.onApiResponse("", reply, "GetSubscriptionDetails");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Auto SMS plan found", dialogText(activity));
    }

    static JSONObject post(String method, String body) throws Exception {
        // The URL is the property's base plus the API path and method name. setDoOutput turns the
        // request into a POST carrying the JSON body in UTF-8.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("appointmentmanager.server") + "/AppointmentManager/api/AppMngr/" + method).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The whole reply is read and parsed as one JSON object; a reply that is not JSON throws.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Runs the main looper (and its clock) until done holds (the server replies on its own threads). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 1500 rounds of 10 ms each, about 15 seconds in all. Each round sleeps so
        // server threads can work, then advances the looper clock by 10 ms so delayed posts run.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    static String dialogText(AppCompatActivity activity) {
        // An absent fragment, dialog or message view all read as "", so callers can compare text
        // without null checks.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message_dialog");
        if (dialog == null || dialog.getDialog() == null) return "";
        TextView message = dialog.getDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString().trim();
    }
}
