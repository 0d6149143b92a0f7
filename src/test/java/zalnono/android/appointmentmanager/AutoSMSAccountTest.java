/*
 * Runs sign-up and sign-in against the local server the test starts. Each screen is built by
 * Robolectric from the intent the previous screen started. Sign-up passes through the email and
 * time-zone pickers, whose answers the test supplies with receiveResult. It then reaches a
 * verification screen, where the code is read from the last SMS the server recorded. Results are
 * passed back up the chain by hand, and the account ends up in shared preferences. The sign-in
 * test registers a user straight through the API and then drives only the sign-in screen.
 */
package zalnono.android.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalnono.android.appointmentmanager.AutoSMSTest.await;
import static zalnono.android.appointmentmanager.AutoSMSTest.post;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import localserver.AppMngrEndpoints;
import localserver.LocalServer;

/** Signing up (mobile number verified by an SMS code) and signing in. */
@RunWith(RobolectricTestRunner.class)
public class AutoSMSAccountTest {

    @Test
    public void signUpVerifiesTheMobileByCodeRegistersAndClaimsTheTrial() throws Exception {
        LocalServer.start();
        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        // A premium expiry one day ahead and an FCM token are stored before any screen opens.
        prefs.edit().putLong("in_app_expiry_date", System.currentTimeMillis() + 86400_000L).putString("user_fcm_id", "fcm-token").apply();

        AutoSMSDetailsActivity autoSms = Robolectric.buildActivity(AutoSMSDetailsActivity.class).setup().get();
        autoSms.findViewById(R.id.layout_package_free).performClick();
        // Tapping the free package starts sign-up. Its intent is kept so the sign-up result can be
        // returned to the Auto SMS screen at the end.
        Intent signUpIntent = shadowOf(autoSms).getNextStartedActivity();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();
        // The test waits for the sign-up screen's opening dialog to close. By then the device
        // address is stored, and against the local server it is the loopback address.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("127.0.0.1", prefs.getString("user_device_IP_address", ""));

        signUp.findViewById(R.id.button_email).performClick();
        // getNextStartedActivity takes the picker intent the button started, and receiveResult
        // answers it as if the picker had returned an account name.
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        signUp.findViewById(R.id.button_timezone).performClick();
        // The time-zone picker is answered the same way, with a zone and a label extra.
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("zone", "GMT+00:00").putExtra("label", "Greenwich Mean Time"));
        type(signUp, R.id.edittext_first_name, "Ann");
        type(signUp, R.id.edittext_last_name, "Lee");
        type(signUp, R.id.edittext_company_name, "Ann's Salon");
        type(signUp, R.id.edittext_country_code, "+44");
        type(signUp, R.id.edittext_phone_number, "7700900123");
        type(signUp, R.id.edittext_password, "secret1");
        type(signUp, R.id.edittext_confirm_password, "secret1");
        signUp.findViewById(R.id.terms_check).performClick();
        signUp.findViewById(R.id.button_signup).performClick();

        Intent verifyIntent = shadowOf(signUp).getNextStartedActivity();
        // The number sent to verification joins the country code and the phone number: "+44" and
        // "7700900123" give "+447700900123".
        assertEquals("+447700900123", verifyIntent.getStringExtra("user_phone_number"));
        VerifyMobileTrasparentActivity verify = Robolectric.buildActivity(VerifyMobileTrasparentActivity.class, verifyIntent).setup().get();
        // The code dialog is the latest dialog shown. Its one button first sends the code, and
        // once the code is typed it submits it.
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        codeDialog.findViewById(R.id.button_send_otp).performClick();
        TextView help = codeDialog.findViewById(R.id.help_view);
        // The help text changes after the code is sent, so the test waits for it before reading
        // the recorded SMS.
        await(() -> help.getText().toString().equals("Enter verification code you received."));
        List<JSONObject> sms = AppMngrEndpoints.sentSms();
        // The newest recorded SMS is the code message; the last four characters of its body are
        // typed in as the code.
        JSONObject codeSms = sms.get(sms.size() - 1);
        assertEquals("+447700900123", codeSms.getString("to"));
        String body = codeSms.getString("body");
        ((EditText) codeDialog.findViewById(R.id.otp_box)).setText(body.substring(body.length() - 4));
        codeDialog.findViewById(R.id.button_send_otp).performClick();
        assertTrue(verify.isFinishing());

        // Each screen is built on its own, so the verification result is handed to sign-up by
        // hand.
        shadowOf(signUp).receiveResult(verifyIntent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        await(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        // A positive online user id shows that registration reached the server.
        assertTrue(prefs.getInt("user_id_online", 0) > 0);

        // After OK is returned to the Auto SMS screen, the test waits until its details name the
        // claimed free trial.
        shadowOf(autoSms).receiveResult(signUpIntent, Activity.RESULT_OK, null);
        TextView details = autoSms.findViewById(R.id.subscription_details_view);
        await(() -> details.getText().toString().contains("Free Trial (Free Credit)"));
    }

    @Test
    public void signInRefusesAWrongPasswordAndStoresTheProfile() throws Exception {
        LocalServer.start();
        // The user is registered through the API only, so the UserId it returns can be compared
        // with what sign-in stores.
        int userId = post("RegisterUser", "{\"FirstName\":\"Bob\",\"MobileNumber\":\"+15550202\",\"Password\":\"secret2\",\"SecureKey\":\"k\"}").getInt("UserId");

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn, R.id.mobile_number, "+15550202");
        type(signIn, R.id.password, "wrong");
        signIn.findViewById(R.id.button_sign_in).performClick();
        // A refused login shows a fragment tagged "error_dialog" whose message carries the
        // server's text.
        await(() -> signIn.getSupportFragmentManager().findFragmentByTag("error_dialog") != null);
        DialogFragment error = (DialogFragment) signIn.getSupportFragmentManager().findFragmentByTag("error_dialog");
        assertEquals("UserId = 0, Login failed!", ((TextView) error.getDialog().findViewById(android.R.id.message)).getText().toString().trim());

        // The same screen is reused with the right password. Success finishes it and stores the
        // user's id and first name.
        type(signIn, R.id.password, "secret2");
        signIn.findViewById(R.id.button_sign_in).performClick();
        await(signIn::isFinishing);
        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        assertEquals(userId, prefs.getInt("user_id_online", 0));
        assertEquals("Bob", prefs.getString("user_first_name", ""));
    }

    /**
     * Sets the text of the EditText with the given id on the given screen.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
