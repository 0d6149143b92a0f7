/*
 * Collects a new user's registration details, has the mobile number verified, and registers the
 * account with the server; once a user id is stored, the same screen shows those saved details
 * read-only instead. onCreate either pre-fills defaults (country code, device time zone) or loads
 * saved preferences, wires the email and time-zone pickers, and starts a background task that
 * records the device IP and push token. Signing up validates the form, saves every field to shared
 * preferences and launches mobile verification. Its result builds a JSON request from those
 * preferences and sends "RegisterUser". onApiResponse stores the returned user id, then claims a
 * free trial, opens a payment link, or finishes; a non-null mApiProvider marks a request in
 * flight.
 */
package zalnono.android.appointmentmanager;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.AccountPicker;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import zalnono.android.appointmentmanager.dataproviders.AppointmentManagerAPIProvider;
import zalnono.android.appointmentmanager.dataproviders.TimeZoneList;
import zalnono.android.appointmentmanager.models.TimeZoneModel;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.userinfo.GetUserIP;

/**
 * Receives server replies through onApiResponse, which it registers for by passing itself to each
 * AppointmentManagerAPIProvider it creates.
 */
public class SignUpActivity extends AppCompatActivity implements AppointmentManagerAPIProvider.ApiResponseListener {
    /**
     * Distinguish the three activities started for a result; onActivityResult branches on these
     * values.
     */
    private static final int REQUEST_CODE_PICK_ACCOUNT = 1, REQUEST_CODE_VERIFY_MOBILE = 2, REQUEST_CODE_TIMEZONE = 3;
    /**
     * Static, so every instance shares it, but it is reassigned from AppController on each
     * onCreate before any use.
     */
    private static SharedPreferences mSharedPrefs = null;
    private RetrieveIPTask mRetrieveIPTask;
    private ProgressDialog mProgressDialog;
    private EditText mFirstNameBox, mLastNameBox, mCompanyBox, mCountryCodeBox, mNatureOfBusinessBox, mPhoneNumberBox, mPasswordBox, mConfirmPasswordBox;
    private CheckBox mTermsCheck;
    private Button mEmailButton, mTimeZoneButton;
    /**
     * Zone and label always travel as a pair: they stay empty until a list entry matches the
     * device zone or the picker returns one, and they are saved under user_new_time_zone_gmt and
     * user_new_time_zone.
     */
    private String mCurrentZone = "", mCurrentZoneLabel = "";
    /**
     * Non-null while a server request is running; the sign-up click and the verification result
     * both check it to avoid a second request, and onApiResponse clears it.
     */
    private AppointmentManagerAPIProvider mApiProvider;
    /**
     * When true, a successful registration is followed by a ClaimForFreeTrial request instead of
     * opening the payment link.
     */
    private boolean mClaimForFreeTrial = false;
    /**
     * Push token; the string "0" means none has been obtained yet, matching the default used when
     * reading user_fcm_id.
     */
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_user_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSharedPrefs = AppController.getInstance().getPrefsManager();
        // Cleared here so onResume does not finish the screen straight away; it is only set true
        // just before the payment link is opened.
        AppController.sReloadSMSSubscription = false;

        mFirstNameBox = (EditText) findViewById(R.id.edittext_first_name);
        mLastNameBox = (EditText) findViewById(R.id.edittext_last_name);
        mEmailButton = (Button) findViewById(R.id.button_email);
        mTimeZoneButton = (Button) findViewById(R.id.button_timezone);
        mCountryCodeBox = (EditText) findViewById(R.id.edittext_country_code);
        mPhoneNumberBox = (EditText) findViewById(R.id.edittext_phone_number);
        mNatureOfBusinessBox = (EditText) findViewById(R.id.edittext_nature_of_business);
        mCompanyBox = (EditText) findViewById(R.id.edittext_company_name);
        mPasswordBox = (EditText) findViewById(R.id.edittext_password);
        mConfirmPasswordBox = (EditText) findViewById(R.id.edittext_confirm_password);
        mTermsCheck = (CheckBox) findViewById(R.id.terms_check);
        Button btnSignup = (Button) findViewById(R.id.button_signup);
        TextView numHint = (TextView) findViewById(R.id.number_hint_view);
        numHint.setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) mClaimForFreeTrial = bundle.getBoolean("claim_free_trial", false);

        // One non-cancelable progress dialog is shared by the IP lookup task and both API calls,
        // each of which dismisses it when done.
        mProgressDialog = new ProgressDialog(this, R.style.CustomProgressBarTheme);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

        // A missing user_id_online reads as 0, so zero or negative means not registered yet and
        // the form stays editable; otherwise the saved details are shown read-only under the title
        // "My Details".
        if (mSharedPrefs.getInt("user_id_online", 0) <= 0) {
            //First Time Registration,
            int cCd = Utilities.getCurrentCountryCode(this);
            // For example a country code of 44 gives "+44"; without a positive code only "+" is
            // shown, and isDataValid rejects that because its length is below 2.
            if (cCd > 0) mCountryCodeBox.setText("+" + cCd);
            else mCountryCodeBox.setText("+");

            //Get default time zone
            TimeZone timeZone = TimeZone.getDefault();

            //Go through time zone list and find the current time zone
            for (TimeZoneModel zone : TimeZoneList.getInstance().getTimeZones())
                if (zone.getZone().equals(timeZone.getDisplayName(false, TimeZone.SHORT))
                        && zone.getLabel().equals(timeZone.getDisplayName())) {
                    //The current TimeZone found from the list
                    mCurrentZone = zone.getZone();
                    // An entry matches only if its zone equals the device zone's short name and
                    // its label equals the long display name; if none matches, both fields stay
                    // empty.
                    mCurrentZoneLabel = zone.getLabel();
                    //No need to check other zones
                    break;
                }

            //If current time zone found in the time zones list
            if (mCurrentZone.length() > 0 && mCurrentZoneLabel.length() > 0)
                mTimeZoneButton.setText(mCurrentZone + " " + mCurrentZoneLabel);
            else //The current time zone could not found in the time zones list
                mTimeZoneButton.setText("Select Timezone");
        } else {
            mFirstNameBox.setText(mSharedPrefs.getString("user_first_name", ""));
            mLastNameBox.setText(mSharedPrefs.getString("user_last_name", ""));
            // The email is kept as the button's text; isDataValid treats any text containing '*'
            // as no account chosen yet.
            mEmailButton.setText(mSharedPrefs.getString("user_email_id", getString(R.string.label_email_mand)));
            mCompanyBox.setText(mSharedPrefs.getString("user_company_name", ""));
            mNatureOfBusinessBox.setText(mSharedPrefs.getString("user_nature_of_business", ""));
            mPhoneNumberBox.setText(mSharedPrefs.getString("user_phone_number", ""));
            mPasswordBox.setText(mSharedPrefs.getString("user_password", ""));
            mConfirmPasswordBox.setText(mSharedPrefs.getString("user_password", ""));


            // Hiding the sign-up button and disabling every input below means no request can be
            // sent from this read-only view.
            btnSignup.setVisibility(View.GONE);
            setTitle("My Details");
            mTermsCheck.setChecked(true);

            mFirstNameBox.setEnabled(false);
            mLastNameBox.setEnabled(false);
            mCompanyBox.setEnabled(false);

            TextInputLayout countryCodeLayout = (TextInputLayout) findViewById(R.id.country_code_layout);
            countryCodeLayout.setVisibility(View.GONE);

            mCurrentZone = mSharedPrefs.getString("user_new_time_zone_gmt", "");
            mCurrentZoneLabel = mSharedPrefs.getString("user_new_time_zone", "");
            mTimeZoneButton.setText(mCurrentZone + " " + mCurrentZoneLabel);

            mPhoneNumberBox.setEnabled(false);
            mNatureOfBusinessBox.setEnabled(false);
            mEmailButton.setEnabled(false);
            mTimeZoneButton.setEnabled(false);
            mPasswordBox.setEnabled(false);
            mConfirmPasswordBox.setEnabled(false);
            mTermsCheck.setEnabled(false);
        }

        mEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All null arguments place no filter on the accounts offered; the chosen account
                // name comes back under REQUEST_CODE_PICK_ACCOUNT.
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, null, false, null, null, null, null);
                startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
            }
        });

        mTimeZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current selection to the picker, which returns the new choice in the
                // same "zone" and "label" extras.
                Intent zoneIntent = new Intent(SignUpActivity.this, TimeZonesActivity.class);
                zoneIntent.putExtra("zone", mCurrentZone);
                zoneIntent.putExtra("label", mCurrentZoneLabel);
                startActivityForResult(zoneIntent, REQUEST_CODE_TIMEZONE);
            }
        });

        TextView link = (TextView) findViewById(R.id.terms_link);
        // OR-ing the flag adds underlining while keeping the paint flags already set.
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appointments.example/terms.html"));
                startActivity(openLinkIntent);
            }
        });


        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a request is in flight the click only shows a "Wait.." toast.
                if (mApiProvider == null) {
                    String hasProblem = isDataValid();
                    // isDataValid returns the message of the first rule that fails; any non-empty
                    // text stops sign-up and is shown in a dialog.
                    if (hasProblem.length() > 0) {
                        ShowUserDialog dialog = new ShowUserDialog();
                        Bundle bundleDialog = new Bundle();
                        bundleDialog.putString("message", hasProblem);
                        dialog.setArguments(bundleDialog);
                        dialog.show(getSupportFragmentManager(), "message_dialog");
                    } else {
                        token = mSharedPrefs.getString("user_fcm_id", "0");

                        //Check FCM ID whether is set
                        if (token.equals("0")) {
                            // If the Play services check fails, the click returns here, before
                            // anything is saved or verification is started.
                            if (!Utilities.checkPlayServices(SignUpActivity.this)) return;
                            // The token arrives asynchronously; only a successful result updates
                            // the field and user_fcm_id.
                            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                                if (!task.isSuccessful()) {
                                    return;
                                }
                                token = task.getResult();
                                mSharedPrefs.edit().putString("user_fcm_id", token).apply();
                            });
                        }

                        //Store the values
                        SharedPreferences.Editor sPrefsEditor = mSharedPrefs.edit();
                        // Everything is saved before verification because getSignUpRequestParams
                        // reads the request values from preferences, not from the views; the phone
                        // number is saved later from the verification result.
                        sPrefsEditor.putString("user_first_name", mFirstNameBox.getText().toString().trim());
                        sPrefsEditor.putString("user_last_name", mLastNameBox.getText().toString().trim());
                        sPrefsEditor.putString("user_email_id", mEmailButton.getText().toString());
                        sPrefsEditor.putString("user_company_name", mCompanyBox.getText().toString().trim());
                        sPrefsEditor.putString("user_nature_of_business", mNatureOfBusinessBox.getText().toString().trim());
                        sPrefsEditor.putString("user_new_time_zone_gmt", mCurrentZone);
                        sPrefsEditor.putString("user_new_time_zone", mCurrentZoneLabel);
                        sPrefsEditor.putString("user_fcm_id", token);
                        // Saved untrimmed, matching the untrimmed length and equality checks in
                        // isDataValid.
                        sPrefsEditor.putString("user_password", mPasswordBox.getText().toString());
                        sPrefsEditor.apply();

                        //Start Verify User Mobile Number Transparent Activity
                        String mobileNumber = mCountryCodeBox.getText().toString().trim() + mPhoneNumberBox.getText().toString().trim();
                        // The number sent is code plus digits, for example "+44" and "1234567"
                        // give "+441234567"; the verified number comes back under the same extra
                        // key.
                        Intent callVerifyIntent = new Intent(SignUpActivity.this, VerifyMobileTrasparentActivity.class);
                        callVerifyIntent.putExtra("user_phone_number", mobileNumber);
                        startActivityForResult(callVerifyIntent, REQUEST_CODE_VERIFY_MOBILE);
                    }
                } else
                    Toast.makeText(SignUpActivity.this, "Wait..", Toast.LENGTH_SHORT).show();
            }
        });

        //Launch the retrieve IP Task
        mRetrieveIPTask = new RetrieveIPTask();
        // onPreExecute shows the progress dialog, so the form is covered until the lookup
        // finishes.
        mRetrieveIPTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with interrupt stops a lookup still running, and dismissing a showing dialog
        // keeps it from outliving the activity's window.
        if (mRetrieveIPTask != null) mRetrieveIPTask.cancel(true);
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    private String isDataValid() {
        // Checks run in order and the first failure wins; for example a country code of "+" fails
        // the length-2 check and "12345" fails the six-digit phone check, each returning the
        // mobile-number alert.
        if (mFirstNameBox.getText().toString().trim().length() == 0)
            return getResources().getString(R.string.alert_first_name);
        else if (mLastNameBox.getText().toString().trim().length() == 0)
            return getResources().getString(R.string.alert_last_name);
        else if (mCompanyBox.getText().toString().trim().length() == 0)
            return getResources().getString(R.string.alert_company_name);
        else if (mEmailButton.getText().toString().contains("*"))
            return getResources().getString(R.string.alert_email);
        else if (mCountryCodeBox.getText().toString().trim().length() < 2)
            return getResources().getString(R.string.alert_mobile_number);
        else if (!mCountryCodeBox.getText().toString().trim().startsWith("+"))
            return getResources().getString(R.string.alert_mobile_number);
        else if (mPhoneNumberBox.getText().toString().trim().length() < 6)
            return getResources().getString(R.string.alert_mobile_number);
        else if (mPhoneNumberBox.getText().toString().trim().contains("+"))
            return getResources().getString(R.string.alert_mobile_number);
        else if (mTimeZoneButton.getText().toString().equals("Select Timezone"))
            return "Select your timezone!";
        else if (mPasswordBox.getText().toString().length() < 6)
            return getResources().getString(R.string.alert_set_password);
        else if (!mPasswordBox.getText().toString().equals(mConfirmPasswordBox.getText().toString()))
            return getResources().getString(R.string.alert_password_mismatched);
        else if (!mTermsCheck.isChecked())
            return getResources().getString(R.string.alert_terms);
        else
            return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled account pick only shows a toast; any other non-OK result is ignored.
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The account name doubles as the email and is saved at once, so it survives
                    // even if sign-up is never completed.
                    String eMailId = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

                    SharedPreferences.Editor sPrefsEditor = mSharedPrefs.edit();
                    sPrefsEditor.putString("user_email_id", eMailId);
                    sPrefsEditor.apply();

                    mEmailButton.setText(eMailId);
                }
            } else if (resultCode == RESULT_CANCELED)
                Toast.makeText(this, R.string.label_cancelled, Toast.LENGTH_SHORT).show();
        } else if (requestCode == REQUEST_CODE_VERIFY_MOBILE) {
            // Only an OK result with data goes on to registration; a cancelled verification leaves
            // the form as it was.
            if (resultCode == RESULT_OK && data != null) {
                String mobileNumber = data.getStringExtra("user_phone_number");
                SharedPreferences.Editor sPrefsEditor = mSharedPrefs.edit();
                sPrefsEditor.putString("user_phone_number", mobileNumber);
                sPrefsEditor.apply();

                // Guards against sending a second registration if one is still pending.
                if (mApiProvider == null) {
                    String params = getSignUpRequestParams();

                    if (mProgressDialog != null) mProgressDialog.show();

                    // onApiResponse tells replies apart by comparing its third argument with this
                    // name and with "ClaimForFreeTrial".
                    mApiProvider = new AppointmentManagerAPIProvider(this, "RegisterUser", params);
                    mApiProvider.execute();
                }
            }
        } else if (requestCode == REQUEST_CODE_TIMEZONE) {
            if (resultCode == RESULT_OK && data != null) {
                mCurrentZone = data.getStringExtra("zone");
                mCurrentZoneLabel = data.getStringExtra("label");
                mTimeZoneButton.setText(mCurrentZone + " " + mCurrentZoneLabel);
            }
        }
    }

    /**
     * Builds the registration body solely from preferences; UserId is 0 for a first-time user
     * because user_id_online is not stored until the server replies.
     */
    private String getSignUpRequestParams() {

        JSONObject postData = new JSONObject();
        try {
            postData.put("UserId", mSharedPrefs.getInt("user_id_online", 0));
            postData.put("FirstName", mSharedPrefs.getString("user_first_name", ""));
            postData.put("LastName", mSharedPrefs.getString("user_last_name", ""));
            postData.put("Email", mSharedPrefs.getString("user_email_id", ""));
            postData.put("MobileNumber", mSharedPrefs.getString("user_phone_number", ""));
            postData.put("CompanyName", mSharedPrefs.getString("user_company_name", ""));
            postData.put("NatureOfBusiness", mSharedPrefs.getString("user_nature_of_business", ""));
            postData.put("UserTimeZoneName", mSharedPrefs.getString("user_new_time_zone", ""));
            postData.put("UserTimeZone", mSharedPrefs.getString("user_new_time_zone_gmt", ""));
            postData.put("PushNotificationId", mSharedPrefs.getString("user_fcm_id", ""));
            postData.put("Password", mSharedPrefs.getString("user_password", ""));

            postData.put("DeviceFlag", "ANDROID");
            postData.put("SecureKey", "YOUR_SECURE_KEY");
        } catch (JSONException jEx) {
        }

        // An exception stops the puts, and the empty string is returned only if it happened before
        // the first field was added.
        return postData.length() > 0 ? postData.toString() : "";
    }


    /**
     * As used here, an empty successResult means the server reply JSON is in alertReturnMessage,
     * while non-empty text is an error message that is shown to the user directly.
     */
    @Override
    public void onApiResponse(String successResult, String alertReturnMessage, String exceptionMessage) {
        //Stop progress dialog
        if (mProgressDialog != null) mProgressDialog.dismiss();

        // Cleared before handling so a follow-up free-trial request can set it again and a failed
        // sign-up can be retried.
        mApiProvider = null;

        String json = "";

        if (successResult.length() == 0) {
            if (exceptionMessage.equals("RegisterUser")) {
                try {
                    JSONObject jsonData = new JSONObject(alertReturnMessage);
                    // The message is read before the status so it can be shown when the status is
                    // not "200"; a missing key throws and the exception text is shown instead.
                    json = jsonData.getString("Message");
                    if (jsonData.getString("Status").equals("200")) {
                        int userId = jsonData.getInt("UserId");
                        // Status "200" with a UserId of 0 or less counts as failure, with a
                        // fallback text used if the server message is empty.
                        if (userId > 0) {
                            String paymentLink = jsonData.getString("PaymentLink");
                            //Save the user details to local store
                            SharedPreferences.Editor sPrefsEditor = mSharedPrefs.edit();
                            // Storing the id makes later openings of this screen take the
                            // read-only branch of onCreate.
                            sPrefsEditor.putInt("user_id_online", userId);
                            sPrefsEditor.putString("user_pay_link", paymentLink);
                            sPrefsEditor.apply();

                            //Claiming for Free Trial
                            if (mClaimForFreeTrial) {
                                JSONObject postData = new JSONObject();

                                try {
                                    postData.put("UserId", userId);
                                    postData.put("SecureKey", "YOUR_SECURE_KEY");
                                } catch (JSONException jEx) {
                                }

                                // The progress dialog was dismissed above, so it is shown again
                                // for the second request.
                                mProgressDialog.show();
                                mApiProvider = new AppointmentManagerAPIProvider(this, "ClaimForFreeTrial", postData.toString());
                                mApiProvider.execute();
                            } else {
                                if (paymentLink.length() > 0) {
                                    // Set so that onResume finishes with RESULT_OK when the user
                                    // comes back from the browser.
                                    AppController.sReloadSMSSubscription = true;
                                    //Open Payment Link
                                    Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentLink));
                                    startActivity(openLinkIntent);
                                } else {
                                    Toast.makeText(this, "No payment link found!", Toast.LENGTH_LONG).show();
                                    // With no payment link, registration is treated as complete
                                    // and the caller receives RESULT_OK.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }

                            // Cleared on every user-id success path so no message dialog is shown.
                            json = "";
                        } else {
                            if (json.length() == 0) json = "UserId = 0, SignUp failed!";
                        }
                    }
                } catch (JSONException jsonEx) {
                    json = jsonEx.toString();
                }
                // Remaining text is a non-200 server message, the user-id fallback, or an
                // exception description.
                if (json.length() > 0) {
                    ShowUserDialog dialog = new ShowUserDialog();
                    Bundle bundleDialog = new Bundle();
                    bundleDialog.putString("message", json);
                    dialog.setArguments(bundleDialog);
                    dialog.show(getSupportFragmentManager(), "message_dialog");
                }
            } else if (exceptionMessage.equals("ClaimForFreeTrial")) {
                try {
                    JSONObject jsonData = new JSONObject(alertReturnMessage);
                    json = jsonData.getString("Message");
                    // On any status other than "200", json still holds the server message and is
                    // shown below.
                    if (jsonData.getString("Status").equals("200")) {
                        Toast.makeText(this, "Free trial activated!", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                        json = "";
                    }
                } catch (JSONException jsonEx) {
                    json = jsonEx.toString();
                }
                if (json.length() > 0) {
                    ShowUserDialog dialog = new ShowUserDialog();
                    Bundle bundleDialog = new Bundle();
                    bundleDialog.putString("message", json);
                    dialog.setArguments(bundleDialog);
                    dialog.show(getSupportFragmentManager(), "message_dialog");
                }
            }
        } else {
            // Error text from either request is shown as is, with a "Free Trial" heading added for
            // the trial request.
            if (exceptionMessage.equals("RegisterUser")) {
                ShowUserDialog dialog = new ShowUserDialog();
                Bundle bundleDialog = new Bundle();
                bundleDialog.putString("message", successResult);
                dialog.setArguments(bundleDialog);
                dialog.show(getSupportFragmentManager(), "message_dialog");
            } else if (exceptionMessage.equals("ClaimForFreeTrial")) {
                ShowUserDialog dialog = new ShowUserDialog();
                Bundle bundleDialog = new Bundle();
                bundleDialog.putString("message", "Free Trial\n\n" + successResult);
                dialog.setArguments(bundleDialog);
                dialog.show(getSupportFragmentManager(), "message_dialog");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes without setting a result, so the caller sees the default cancelled
        // result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // True only after the payment link was opened; it is reset before finishing so a later
        // resume does not finish again.
        if (AppController.sReloadSMSSubscription) {
            AppController.sReloadSMSSubscription = false; // do not call next time

            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Runs once per onCreate: offline, it records an error message for a dialog; online, it stores
     * the looked-up IP and fetches a push token if none is stored.
     */
    private class RetrieveIPTask extends AsyncTask<Void, Void, Void> {
        /**
         * A non-empty mException marks failure and skips storing the IP.
         */
        private String mIP = "0.0.0.0", mException = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the background thread; only the result fields are set here, and the UI is
            // touched in onPostExecute.
            if (!Utilities.isDeviceOnline(SignUpActivity.this)) {
                mException = getString(R.string.alert_internet);
            } else mIP = GetUserIP.lookUp();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mProgressDialog != null) mProgressDialog.dismiss();
            if (mException.length() == 0) {
                //Store the Device IP
                SharedPreferences.Editor sPrefsEditor = mSharedPrefs.edit();
                sPrefsEditor.putString("user_device_IP_address", mIP);

                token = mSharedPrefs.getString("user_fcm_id", "0");

                //Check FCM ID whether is set
                if (token.equals("0") && Utilities.checkPlayServices(SignUpActivity.this)) {
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        token = task.getResult();
                        sPrefsEditor.putString("user_fcm_id", token);
                        sPrefsEditor.apply();
                    });
                }

                sPrefsEditor.apply();
            } else {
                ShowUserDialog dialog = new ShowUserDialog();
                Bundle bundleDialog = new Bundle();
                bundleDialog.putString("message", mException);
                dialog.setArguments(bundleDialog);
                dialog.show(getSupportFragmentManager(), "message_dialog");
            }
        }
    }

    /**
     * Static so the framework can recreate it from the arguments bundle; every message dialog in
     * this activity passes its text under the "message" key.
     */
    public static class ShowUserDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            // Padding the message with blank lines above and below, and falling back to an empty
            // message if the key is absent.
            builder.setMessage("\n" + getArguments().getString("message", "") + "\n");
            // The OK button has no action of its own; clicking it simply dismisses the dialog.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button
                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
