/*
 * Shows the signed-in user's Auto SMS subscription and lets them claim a free trial, buy a plan,
 * top up, unsubscribe or retry. Every server call goes through AppointmentManagerAPIProvider, and
 * all replies come back to onApiResponse, which switches on the request type. A
 * GetSubscriptionDetails reply drives the visible layout and rewrites the user_sms_pack_active
 * preference. It can then ask to upload future reminders: the appointment upload's reply starts
 * the event upload, so the two run in sequence. mApiProvider stays non-null while a request is in
 * flight. The static sSelf lets the nested dialog reach this activity.
 */
package zalnono.android.appointmentmanager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.dataproviders.AppointmentManagerAPIProvider;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Utilities;

/**
 * One screen that is both the click handler for its own views and the listener for every API
 * reply. onApiResponse tells replies apart only by the type string passed when each request was
 * created.
 */
public class AutoSMSDetailsActivity extends AppCompatActivity implements View.OnClickListener, AppointmentManagerAPIProvider.ApiResponseListener {
    /**
     * Public and static, so it outlives any single instance. It is cleared in onCreate and when
     * onResume acts on it; when onResume sees it true, it swaps the premium warning for the
     * packages and sign-up controls.
     */
    public static boolean mIsReloadForPurchased = false;

    /**
     * Sent with UserId in every request body this screen builds, including the schedule uploads.
     */
    private static final String SECURE_KEY = "YOUR_SECURE_KEY";

    private SharedPreferences mSharedPrefs;
    /**
     * Non-null from the moment a request is built until onApiResponse sets it back to null.
     * Fetches started from onCreate, onResume, the retry tap and onActivityResult are skipped
     * while it is set. The trial claim and the two reminder uploads assign it without checking.
     */
    private AppointmentManagerAPIProvider mApiProvider;
    private ProgressDialog mProgressDialog;
    /**
     * Parses SubExpiryDate in the fixed English day, short-month, year form. A string in any other
     * form throws ParseException, which leaves the expiry at 0.
     */
    private SimpleDateFormat mServerDateFormatter;
    private LinearLayout mPackagesLayout, mFreePackageLayout, mPackageLayout1;
    private RelativeLayout mPremiumWarningLayout;
    private TextView mSubscriptionDetailsView, mFeatureDetailsView, mSignInLabel;
    private Button mButtonTopup;
    private TextView mSmsWarningMessage, mSignUpView, mSignInView, mUnsubscribeView;
    /**
     * Set only when a details reply has SubTransactionId "0", and reset at the start of every
     * reply of any type. It stops a second trial claim and lets an active trial still reach the
     * payment link.
     */
    private boolean mIsThisFreeTrial;
    /**
     * Filled from TopupPaymentLink only when the subscription has not expired. While it is null,
     * the top-up button shows a toast instead of opening a page.
     */
    private String mTopupLink;
    /**
     * The most recently created instance. The static ShowDialog uses it to read preferences and
     * start uploads, because a static nested class cannot reach the activity's fields directly.
     */
    private static AutoSMSDetailsActivity sSelf;
    /**
     * Filled by checkFutureRemindersAskAndSync and read by the dialog's YES button. A count is
     * refreshed only while its synced flag is false; otherwise the appointment count is set to 0
     * and the event count keeps its earlier value, which starts at 0.
     */
    private int mAppointmentReminderCount = 0, mEventReminderCount = 0;

    /**
     * Chooses one of three starting states. If user_id_online is above 0, the sign-up and sign-in
     * controls are hidden and subscription details are fetched. If there is no online id and
     * in_app_expiry_date is 0, the premium warning is shown. Otherwise the default layout, with
     * packages and sign-up, stays as inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auto_sms_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both reload flags are cleared so that the onResume that directly follows onCreate
        // neither fetches a second time nor changes the layout.
        AppController.sReloadSMSSubscription = false;
        mIsReloadForPurchased = false;
        mIsThisFreeTrial = false;
        sSelf = this;

        mSharedPrefs = AppController.getInstance().getPrefsManager();
        mServerDateFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

        mPackagesLayout = (LinearLayout)findViewById(R.id.layout_packages);
        mPremiumWarningLayout = (RelativeLayout)findViewById(R.id.premium_warning_layout);
        mFeatureDetailsView = (TextView)findViewById(R.id.feature_details_view);
        mFreePackageLayout = (LinearLayout)findViewById(R.id.layout_package_free);
        mPackageLayout1 = (LinearLayout)findViewById(R.id.layout_package_1);
        mSignUpView = (TextView)findViewById(R.id.button_signup);
        mSignInView = (TextView)findViewById(R.id.button_sign_in);
        mSubscriptionDetailsView = (TextView)findViewById(R.id.subscription_details_view);
        mSmsWarningMessage = (TextView)findViewById(R.id.sms_warning_message);
        mButtonTopup = (Button)findViewById(R.id.button_topup);
        mSignInLabel = (TextView)findViewById(R.id.signin_label);
        mUnsubscribeView = (TextView)findViewById(R.id.button_unsubscribe);

        mFreePackageLayout.setOnClickListener(this);
        mPackageLayout1.setOnClickListener(this);
        mSignUpView.setOnClickListener(this);
        mSignInView.setOnClickListener(this);
        mSubscriptionDetailsView.setOnClickListener(this);
        mButtonTopup.setOnClickListener(this);
        mUnsubscribeView.setOnClickListener(this);

        // Not cancelable, so the user cannot act during a request; onApiResponse is the only place
        // that dismisses it.
        mProgressDialog = new ProgressDialog(this, R.style.CustomProgressBarTheme);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);

        if(mSharedPrefs.getInt("user_id_online", 0) > 0) {
            mSignUpView.setVisibility(View.GONE);
            mSignInLabel.setVisibility(View.GONE);
            mSignInView.setVisibility(View.GONE);
            if (mApiProvider == null) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("UserId", mSharedPrefs.getInt("user_id_online", 0));
                    obj.put("SecureKey", SECURE_KEY);
                } catch (JSONException ignored) {
                }
                // Sends nothing if neither field could be put into the body.
                if (obj.length() == 0) {
                    return;
                }
                // Empties any old text, such as a retry prompt, until the reply fills the view
                // again.
                mSubscriptionDetailsView.setText("");
                mProgressDialog.show();
                mApiProvider = new AppointmentManagerAPIProvider(this, "GetSubscriptionDetails", obj.toString());
                mApiProvider.execute();
            }
        } else if(mSharedPrefs.getLong("in_app_expiry_date", 0) == 0){
            mPremiumWarningLayout.setVisibility(View.VISIBLE);
            mPackagesLayout.setVisibility(View.GONE);
            mSubscriptionDetailsView.setVisibility(View.GONE);
            mSignUpView.setVisibility(View.GONE);
            mSignInLabel.setVisibility(View.GONE);
            mSignInView.setVisibility(View.GONE);
            TextView subscribeButton = (TextView)findViewById(R.id.subscribe_now);
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AutoSMSDetailsActivity.this, PremiumDetailsActivity.class));
                }
            });
        }
    }

    /**
     * Payment, top-up and unsubscribe all set sReloadSMSSubscription before opening
     * WebViewActivity, so coming back here refetches the details. The flag is cleared first so
     * that later resumes do not fetch again. This path sends the stored user id without checking
     * that it is above 0.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(AppController.sReloadSMSSubscription){
            AppController.sReloadSMSSubscription = false;
            if (mApiProvider == null) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("UserId", mSharedPrefs.getInt("user_id_online", 0));
                    obj.put("SecureKey", SECURE_KEY);
                } catch (JSONException ignored) {
                }
                if (obj.length() == 0) {
                    return;
                }
                mProgressDialog.show();
                mApiProvider = new AppointmentManagerAPIProvider(this, "GetSubscriptionDetails", obj.toString());
                mApiProvider.execute();
            }
        } else if(mIsReloadForPurchased) {
            mIsReloadForPurchased = false;
            mPremiumWarningLayout.setVisibility(View.GONE);
            mPackagesLayout.setVisibility(View.VISIBLE);
            mSubscriptionDetailsView.setVisibility(View.VISIBLE);
            mSignUpView.setVisibility(View.VISIBLE);
            mSignInLabel.setVisibility(View.VISIBLE);
            mSignInView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The action bar's up arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        String link;
        switch (view.getId()){
            // A user without an online id is sent to SignUpActivity with claim_free_trial true.
            // Request code 100 brings them back through onActivityResult, which then fetches
            // details.
            case R.id.layout_package_free:
                if(mSharedPrefs.getInt("user_id_online", 0) <= 0){
                    Intent intent = new Intent(this, SignUpActivity.class);
                    intent.putExtra("claim_free_trial", true);
                    startActivityForResult(intent, 100);
                    break;
                }
                // A trial is claimed only when no pack is active and the current subscription is
                // not already a trial; otherwise the tap does nothing. This branch does not check
                // mApiProvider.
                if(!mSharedPrefs.getBoolean("user_sms_pack_active", false) && !mIsThisFreeTrial){
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("UserId", mSharedPrefs.getInt("user_id_online", 0));
                        obj.put("SecureKey", SECURE_KEY);
                    } catch (JSONException ignored) {}

                    mProgressDialog.show();
                    mApiProvider = new AppointmentManagerAPIProvider(this, "ClaimForFreeTrial", obj.toString());
                    mApiProvider.execute();
                }
                break;
            // Same sign-up detour as the free package, but with claim_free_trial false.
            case R.id.layout_package_1:
                if(mSharedPrefs.getInt("user_id_online", 0) <= 0){
                    Intent intent = new Intent(this, SignUpActivity.class);
                    intent.putExtra("claim_free_trial", false);
                    startActivityForResult(intent, 100);
                    break;
                }
                // A paid active pack only produces an informational dialog. An active free trial
                // passes on to the payment link, so a trial user can buy the full plan.
                if(mSharedPrefs.getBoolean("user_sms_pack_active", false) && !mIsThisFreeTrial){
                    ShowDialog showDialog = new ShowDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", "Your Auto SMS Pack is active.");
                    showDialog.setArguments(bundle);
                    showDialog.show(getSupportFragmentManager(), "message_dialog");
                    break;
                }
                // The payment link is read from preferences; an empty string, which is also the
                // default, shows a dialog instead of opening a page.
                link = mSharedPrefs.getString("user_pay_link", "");
                if(link.length() > 0) {
                    // Set before leaving, so that onResume refetches the subscription once the web
                    // page closes.
                    AppController.sReloadSMSSubscription = true;
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("link", link);
                    startActivity(intent);
                } else {
                    ShowDialog showDialog = new ShowDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", "No payment link found!");
                    showDialog.setArguments(bundle);
                    showDialog.show(getSupportFragmentManager(), "message_dialog");
                }
                break;
            // Sign-up and sign-in share request code 100, so a successful return from either
            // triggers a details fetch in onActivityResult.
            case R.id.button_signup:
                Intent intent = new Intent(this, SignUpActivity.class);
                intent.putExtra("claim_free_trial", false);
                startActivityForResult(intent, 100);
                break;
            case R.id.button_sign_in:
                startActivityForResult(new Intent(this, SignInActivity.class), 100);
                break;
            // Acts as a retry button only when no request is running and the text contains
            // "retry". Both failure texts written by onApiResponse contain it, but the success
            // text does not, so tapping a loaded summary does nothing.
            case R.id.subscription_details_view:
                if (mApiProvider != null) break;
                else if(!mSubscriptionDetailsView.getText().toString().contains("retry")) break;

                JSONObject obj = new JSONObject();
                try {
                    obj.put("UserId", mSharedPrefs.getInt("user_id_online", 0));
                    obj.put("SecureKey", SECURE_KEY);
                } catch (JSONException ignored) {
                }
                if (obj.length() == 0) {
                    return;
                }
                mProgressDialog.show();
                mApiProvider = new AppointmentManagerAPIProvider(this, "GetSubscriptionDetails", obj.toString());
                mApiProvider.execute();
                break;
            case R.id.button_topup:
                // The link is present only after a details reply for an unexpired subscription.
                if(mTopupLink != null){
                    AppController.sReloadSMSSubscription = true;
                    intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("link", mTopupLink);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "No link found", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.button_unsubscribe:
                // Opens the unsubscribe page only while the pack flag is true, and sets the reload
                // flag so that the status is refetched on return.
                if(mSharedPrefs.getBoolean("user_sms_pack_active", false)) {
                    AppController.sReloadSMSSubscription = true;
                    intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("link", AppConstants.serverUrl("http://app.example/AutoSMSPaymentEnd.aspx"));
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * An empty result means the call completed and message holds the JSON body. A non-empty result
     * is an error text, and message is not read in that case. The progress dialog is dismissed and
     * mApiProvider cleared first, so any handler below may start the next request.
     */
    @Override
    public void onApiResponse(String result, String message, String type) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        mApiProvider = null;
        mIsThisFreeTrial = false;
        if (result.length() == 0) {
            String errorMessage = "";
            if (type.equals("GetSubscriptionDetails")) {
                try {
                    JSONObject object = new JSONObject(message);
                    // Message is read before Status, so a body without Message fails as a whole,
                    // even with status 200, and the exception text becomes the error.
                    String actualMessage = object.getString("Message");
                    // Status is compared as the string "200"; a numeric 200 in the JSON would fail
                    // getString's result comparison only if it were rendered differently, and
                    // every other value counts as an error.
                    if (object.getString("Status").equals("200")) {
                        String tId = object.getString("SubTransactionId");
                        String sFreeTrial = "";
                        // A transaction id of "0" marks the subscription as a free trial; the plan
                        // line then gains " (Free Credit)" and the unsubscribe control stays
                        // hidden.
                        if(tId.equals("0")) {
                            mIsThisFreeTrial = true;
                            sFreeTrial = " (Free Credit)";
                        }
                        String detailsText = "Your Subscription Details\n";
                        detailsText += "\u25D8 SMS Plan: " + object.getString("SMSPlan") + sFreeTrial + "\n";
                        // A balance that is not an integer, such as an empty string, stays 0 and
                        // is treated below as exhausted.
                        int smsBalance = 0;
                        try {
                            smsBalance = Integer.parseInt(object.getString("SMSBalance"));
                        } catch (NumberFormatException ignored){}
                        detailsText += "\u25D8 SMS Balance: " + smsBalance + "\n";
                        detailsText += "\u25D8 Subscription Date: " + object.getString("SubDate") + "\n";
                        String expiryDateString = object.getString("SubExpiryDate");
                        detailsText += "\u25D8 Expiry Date: " + expiryDateString + "\n";
                        detailsText += "\u25D8 Transaction Id: " + tId;

                        // The parsed expiry is moved to midnight so it can be compared with a
                        // normalized date. A parse failure leaves it at 0, which skips all status
                        // handling.
                        long expiryDate = 0;
                        try {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(mServerDateFormatter.parse(expiryDateString));
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            expiryDate = calendar.getTimeInMillis();
                        } catch (ParseException ignored) {}

                        // The pack is active only when the expiry is not before
                        // Utilities.getNormalizedDate() and the balance is above 0. For example,
                        // an expiry still ahead with a balance of 0 stores false, but the view
                        // still takes the unexpired branch and shows the exhausted message.
                        if(expiryDate > 0){
                            mFeatureDetailsView.setVisibility(View.GONE);
                            SharedPreferences.Editor editor = mSharedPrefs.edit();
                            long now = Utilities.getNormalizedDate().getTimeInMillis();
                            if(expiryDate >= now && smsBalance > 0){
                                editor.putBoolean("user_sms_pack_active", true);
                            } else {
                                editor.putBoolean("user_sms_pack_active", false);
                            }
                            editor.apply();

                            if(expiryDate >= now){
                                if(mIsThisFreeTrial) {
                                    mUnsubscribeView.setVisibility(View.GONE);
                                } else {
                                    mUnsubscribeView.setVisibility(View.VISIBLE);
                                }
                                mPackagesLayout.setVisibility(View.GONE);
                                mTopupLink = object.getString("TopupPaymentLink");
                                // Three bands. A balance from 1 to 25 gets the low warning on a
                                // colored background; 0 or below gets the exhausted warning with
                                // white text; anything above 25 hides the warning and the top-up
                                // button. Example: a balance of 25 is low, while 26 shows no
                                // warning.
                                if(smsBalance > 0 && smsBalance <= 25){
                                    mSmsWarningMessage.setVisibility(View.VISIBLE);
                                    mSmsWarningMessage.setTextColor(Color.BLACK);
                                    mSmsWarningMessage.setBackgroundColor(Color.parseColor("#f5ef93"));
                                    // For a trial, the paid package is offered instead of a
                                    // top-up, and the free package is hidden so the trial cannot
                                    // be claimed again.
                                    if(mIsThisFreeTrial){
                                        mSmsWarningMessage.setText("Your free trial account balance is almost exhausted. " +
                                                "Buy a plan of 250 messages for uninterrupted service.");
                                        mButtonTopup.setVisibility(View.GONE);
                                        mUnsubscribeView.setVisibility(View.GONE);
                                        mPackagesLayout.setVisibility(View.VISIBLE);
                                        mFreePackageLayout.setVisibility(View.GONE);
                                        mPackageLayout1.setVisibility(View.VISIBLE);
                                    } else {
                                        mPackagesLayout.setVisibility(View.GONE);
                                        mSmsWarningMessage.setText("Your account balance is almost exhausted. " +
                                                "Buy a one time top-up plan for additional 250 messages.");
                                        mButtonTopup.setVisibility(View.VISIBLE);
                                    }
                                } else if(smsBalance <= 0){
                                    mSmsWarningMessage.setVisibility(View.VISIBLE);
                                    mSmsWarningMessage.setTextColor(Color.WHITE);
                                    mSmsWarningMessage.setBackgroundColor(Color.parseColor("#ffcc0000"));
                                    if(mIsThisFreeTrial) {
                                        mSmsWarningMessage.setText("Your free trial account balance is exhausted. " +
                                                "Buy a plan of 250 messages for uninterrupted service.");
                                        mButtonTopup.setVisibility(View.GONE);
                                        mUnsubscribeView.setVisibility(View.GONE);
                                        mPackagesLayout.setVisibility(View.VISIBLE);
                                        mPackageLayout1.setVisibility(View.VISIBLE);
                                        mFreePackageLayout.setVisibility(View.GONE);
                                    } else {
                                        mSmsWarningMessage.setText("Your account balance is exhausted. " +
                                                "Buy a one time top-up plan for additional 250 messages.");
                                        mButtonTopup.setVisibility(View.VISIBLE);
                                        mPackagesLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    mButtonTopup.setVisibility(View.GONE);
                                    mSmsWarningMessage.setVisibility(View.GONE);
                                }
                            } else {
                                mUnsubscribeView.setVisibility(View.GONE);
                                mButtonTopup.setVisibility(View.GONE);
                                mPackagesLayout.setVisibility(View.VISIBLE);
                                mFreePackageLayout.setVisibility(View.GONE);
                                mPackageLayout1.setVisibility(View.VISIBLE);
                                mPremiumWarningLayout.setVisibility(View.GONE);

                                mSmsWarningMessage.setVisibility(View.VISIBLE);
                                mSmsWarningMessage.setTextColor(Color.WHITE);
                                mSmsWarningMessage.setBackgroundColor(Color.parseColor("#ffcc0000"));
                                if (mIsThisFreeTrial) {
                                    mSmsWarningMessage.setText("Your Trial Auto SMS Plan has been expired. Renew your plan with 250 SMS to activate automated SMS.");
                                } else {
                                    mSmsWarningMessage.setText("Your Auto SMS Plan has been expired. Renew your plan to activate automated SMS.");
                                }
                            }
                        } else {
                            mSmsWarningMessage.setVisibility(View.GONE);
                        }
                        // The summary is shown for every status-200 reply, whatever branch ran
                        // above.
                        mSubscriptionDetailsView.setVisibility(View.VISIBLE);
                        mSubscriptionDetailsView.setGravity(Gravity.LEFT);
                        mSubscriptionDetailsView.setTextSize(18);
                        mSubscriptionDetailsView.setText(detailsText);

                    } else {
                        errorMessage = actualMessage;
                    }
                } catch (JSONException e) {
                    errorMessage = e.toString();
                }

                // The error text ends with the retry prompt, which is what makes the summary view
                // clickable as a retry in onClick.
                if (errorMessage.length() > 0) {
                    mSubscriptionDetailsView.setVisibility(View.VISIBLE);
                    mSubscriptionDetailsView.setText(errorMessage + "\nSubscribe to Auto SMS Plan or Tap here to retry!");
                    ShowDialog showDialog = new ShowDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", errorMessage);
                    showDialog.setArguments(bundle);
                    showDialog.show(getSupportFragmentManager(), "message_dialog");
                }

                // Runs after any parsed details reply, whether status 200 or not, but not after a
                // transport failure. It offers the upload if either reminder set is still
                // unsynced.
                if (!mSharedPrefs.getBoolean("is_am_reminder_synced", false)
                        || !mSharedPrefs.getBoolean("is_event_reminder_synced", false)) {
                    checkFutureRemindersAskAndSync();
                }
            } else if (type.equals("ScheduleSMSReminders")) {
                try {
                    JSONObject object = new JSONObject(message);
                    String actualMessage = "**Appointment Reminder**\n" + object.getString("Message");
                    if (object.getString("Status").equals("200")) {
                        SharedPreferences.Editor editor = mSharedPrefs.edit();
                        editor.putBoolean("is_am_reminder_synced", true);
                        editor.apply();
                    } else {
                        errorMessage = actualMessage;
                    }
                } catch (JSONException e) {
                    errorMessage = "**Appointment Reminder**\n" + e.toString();
                }

                if (errorMessage.length() > 0) {
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }

                // Chains the event upload whatever the appointment upload's outcome, so one YES
                // can produce two requests in sequence.
                if (!mSharedPrefs.getBoolean("is_event_reminder_synced", false)) {
                    syncAllEventReminders();
                }
            } else if (type.equals("ScheduleEventReminders")) {
                try {
                    JSONObject object = new JSONObject(message);
                    String actualMessage = "**Event Reminder**\n" + object.getString("Message");
                    if (object.getString("Status").equals("200")) {
                        SharedPreferences.Editor editor = mSharedPrefs.edit();
                        editor.putBoolean("is_event_reminder_synced", true);
                        editor.apply();
                    } else {
                        errorMessage = actualMessage;
                    }
                } catch (JSONException e) {
                    errorMessage = "**Event Reminder**\n" + e.toString();
                }

                if (errorMessage.length() > 0) {
                    ShowDialog showDialog = new ShowDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", errorMessage);
                    showDialog.setArguments(bundle);
                    showDialog.show(getSupportFragmentManager(), "message_dialog");
                }
            } else if (type.equals("ClaimForFreeTrial")) {
                try {
                    JSONObject object = new JSONObject(message);
                    String actualMessage = object.getString("Message");
                    if (object.getString("Status").equals("200")) {
                        Toast.makeText(AutoSMSDetailsActivity.this, "Free trial activated!", Toast.LENGTH_SHORT).show();
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("UserId", mSharedPrefs.getInt("user_id_online", 0));
                            obj.put("SecureKey", SECURE_KEY);
                        } catch (JSONException ignored) {
                        }
                        mProgressDialog.show();
                        mApiProvider = new AppointmentManagerAPIProvider(this, "GetSubscriptionDetails", obj.toString());
                        mApiProvider.execute();
                    } else {
                        errorMessage = actualMessage;
                    }
                } catch (JSONException e) {
                    errorMessage = e.toString();
                }

                if (errorMessage.length() > 0) {
                    ShowDialog showDialog = new ShowDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", errorMessage);
                    showDialog.setArguments(bundle);
                    showDialog.show(getSupportFragmentManager(), "message_dialog");
                }
            }
        } else {
            if (type.equals("GetSubscriptionDetails")) {
                mSubscriptionDetailsView.setVisibility(View.VISIBLE);
                mSubscriptionDetailsView.setText(result + "\nTap here to retry!");

                ShowDialog showDialog = new ShowDialog();
                Bundle bundle = new Bundle();
                bundle.putString("message", "SUBSCRIPTION DETAILS:\n" + result);
                showDialog.setArguments(bundle);
                showDialog.show(getSupportFragmentManager(), "message_dialog");
            } else if (type.equals("ScheduleSMSReminders")) {
                ShowDialog showDialog = new ShowDialog();
                Bundle bundle = new Bundle();
                bundle.putString("message", "SYNC REMINDERS:\n" + result);
                showDialog.setArguments(bundle);
                showDialog.show(getSupportFragmentManager(), "message_dialog");
            } else if (type.equals("ScheduleEventReminders")) {
                ShowDialog showDialog = new ShowDialog();
                Bundle bundle = new Bundle();
                bundle.putString("message", "SYNC EVENTS:\n" + result);
                showDialog.setArguments(bundle);
                showDialog.show(getSupportFragmentManager(), "message_dialog");
            } else if (type.equals("ClaimForFreeTrial")) {
                ShowDialog showDialog = new ShowDialog();
                Bundle bundle = new Bundle();
                bundle.putString("message", "CLAIM TRIAL:\n" + result);
                showDialog.setArguments(bundle);
                showDialog.show(getSupportFragmentManager(), "message_dialog");
            }
        }
    }

    /**
     * Every message dialog on this screen. With "isSync" true it becomes a YES/NO prompt;
     * otherwise it has only an OK button that does nothing. Its actions go through sSelf rather
     * than getActivity().
     */
    public static class ShowDialog extends DialogFragment {
        private boolean syncBox;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Every caller sets a "message" argument. It is padded with a blank line on each side.
            builder.setMessage("\n" + getArguments().getString("message", "") + "\n");
            syncBox = getArguments().getBoolean("isSync", false);
            builder.setPositiveButton(syncBox ? "YES, SYNC NOW" : "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // YES starts the appointment upload when any were counted; its reply
                            // then chains the event upload. Only when no appointments were counted
                            // does YES start the event upload directly.
                            if (syncBox) {
                                if (sSelf.mAppointmentReminderCount > 0) {
                                    sSelf.syncAllAppointmentReminders();
                                } else if (sSelf.mEventReminderCount > 0) {
                                    sSelf.syncAllEventReminders();
                                }
                            }
                        }
                    });
            // NO marks both sets as synced without uploading anything, so the prompt is not shown
            // again after later details replies.
            if (syncBox) {
                builder.setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor editor = sSelf.mSharedPrefs.edit();
                                editor.putBoolean("is_am_reminder_synced", true);
                                editor.putBoolean("is_event_reminder_synced", true);
                                editor.apply();
                            }
                        });
            }
            return builder.create();
        }
    }

    /**
     * Counts future reminders not yet uploaded and asks whether to upload them. Example: 3
     * appointments and 2 events give "3 future appointment SMS reminder & 2 customer's event
     * wishes SMS reminder found…". With 0 appointments, the " & " joiner is dropped. With both
     * counts at 0, no dialog appears.
     */
    private void checkFutureRemindersAskAndSync() {
        AppointmentManagerDatabase adapter = AppController.getInstance().getDbAdapter();
        // The shared adapter is opened only for the two count queries and closed again before any
        // UI work.
        adapter.open();

        if (!mSharedPrefs.getBoolean("is_am_reminder_synced", false)) {
            mAppointmentReminderCount = adapter.getAppointmentReminderCount();
        } else {
            mAppointmentReminderCount = 0;
        }

        if (!mSharedPrefs.getBoolean("is_event_reminder_synced", false)) {
            mEventReminderCount = adapter.getEventReminderCount();
        }

        adapter.close();

        String message = "";
        if (mAppointmentReminderCount > 0) {
            message = mAppointmentReminderCount + " future appointment SMS reminder";
        }

        String and = "";
        if (message.length() > 0) {
            and = " & ";
        }

        if (mEventReminderCount > 0) {
            message += and + mEventReminderCount + " customer's event wishes SMS reminder";
        }

        if (message.length() > 0) {
            message += " found. Do you want sync all?\n" +
                    "Above count will be deducts from your current 'Auto SMS' balance.";
        }

        if (message.length() > 0) {
            ShowDialog showDialog = new ShowDialog();
            // Not cancelable, so the user must pick YES or NO and one of the two outcomes always
            // happens.
            showDialog.setCancelable(false);
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            bundle.putBoolean("isSync", true);
            showDialog.setArguments(bundle);
            showDialog.show(getSupportFragmentManager(), "message_dialog");
        }
    }

    /**
     * Builds one schedule per future appointment reminder from template 2 and uploads them all in
     * a single ScheduleSMSReminders request. It returns at once when the pack is inactive, and
     * then no event upload is chained either.
     */
    private void syncAllAppointmentReminders() {
        if (!mSharedPrefs.getBoolean("user_sms_pack_active", false)) return;

        // The user's own date format is used for the appointment time inside the message text. A
        // fixed English pattern is used for the time the server should send it.
        SimpleDateFormat dateFormat = AppController.getInstance().getUserDateTimeFormatter();
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        String companyName = mSharedPrefs.getString("user_company_name", "");
        String sentBy = mSharedPrefs.getString("user_first_name", "");
        // With no first or last name stored, this is a single space.
        sentBy += " " + mSharedPrefs.getString("user_last_name", "");

        AppointmentManagerDatabase adapter = AppController.getInstance().getDbAdapter();
        adapter.open();

        String template = adapter.getTemplateBody(2);
        JSONArray array = new JSONArray();
        Cursor cursor, cursor1;
        // Reminders at or before this time are skipped, because they are too late to schedule.
        long presentTime = Utilities.getNormalizedTime().getTimeInMillis();
        cursor = adapter.getAllSavedSMSRemindersForServer();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                long alarmTime = cursor.getLong(cursor.getColumnIndex("alarmTime"));
                // In a do-while loop, continue jumps to the moveToNext() test, so skipped rows
                // still advance the cursor.
                if (alarmTime <= presentTime) {
                    continue;
                }

                String smsMessage;
                int appointmentId = cursor.getInt(cursor.getColumnIndex("appointmentId"));
                String appointmentTime = dateFormat.format(cursor.getLong(cursor.getColumnIndex("appointmentTime")));
                String alarmDateTime = format.format(alarmTime);

                String firstName = "";
                String lastName = "";
                String mobileNumber = "";
                // A custom service label wins; the catalogue service name is used only when the
                // label is empty.
                String serviceName = cursor.getString(cursor.getColumnIndex("otherServiceLabel"));
                if (serviceName.length() == 0) {
                    serviceName = cursor.getString(cursor.getColumnIndex("serviceName"));
                }
                // Only the first client row of the appointment supplies the name and number. With
                // no client, all three fields stay empty strings.
                cursor1 = adapter.getClientsByAppointment(appointmentId);
                if (cursor1 != null) {
                    if (cursor1.moveToFirst()) {
                        firstName = cursor1.getString(cursor1.getColumnIndex("firstName"));
                        lastName = cursor1.getString(cursor1.getColumnIndex("lastName"));
                        mobileNumber = cursor1.getString(cursor1.getColumnIndex("mobileNumber"));
                        mobileNumber = Utilities.getValidMobileNumber(mobileNumber, this);
                    }

                    if (!cursor1.isClosed()) {
                        cursor1.close();
                    }
                }

                // Entries 1 to 6 of tag_items are the placeholders filled below; entry 0 is not
                // used here.
                List<String> tags = Arrays.asList(getResources().getStringArray(R.array.tag_items));
                String smsText = template;

                // String.replace substitutes every occurrence, so a placeholder used twice is
                // filled twice. The else branch finds nothing to replace. The same pattern repeats
                // for each tag.
                if (smsText.contains(tags.get(1))) {
                    smsText = smsText.replace(tags.get(1), firstName);
                } else {
                    smsText = smsText.replace(tags.get(1), "");
                }

                if (smsText.contains(tags.get(2))) {
                    smsText = smsText.replace(tags.get(2), lastName);
                } else {
                    smsText = smsText.replace(tags.get(2), "");
                }

                if (smsText.contains(tags.get(3))) {
                    smsText = smsText.replace(tags.get(3), appointmentTime);
                } else {
                    smsText = smsText.replace(tags.get(3), "");
                }

                if (smsText.contains(tags.get(4))) {
                    smsText = smsText.replace(tags.get(4), serviceName);
                } else {
                    smsText = smsText.replace(tags.get(4), "");
                }

                if (smsText.contains(tags.get(5))) {
                    smsText = smsText.replace(tags.get(5), companyName);
                } else {
                    smsText = smsText.replace(tags.get(5), "");
                }

                if (smsText.contains(tags.get(6))) {
                    smsText = smsText.replace(tags.get(6), sentBy);
                } else {
                    smsText = smsText.replace(tags.get(6), "");
                }

                // The signature is appended after substitution, so placeholders inside it are left
                // as they are.
                smsMessage = smsText + Utilities.getUserSMSSentSignature(mSharedPrefs);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("AppointmentId", appointmentId);
                    obj.put("MobileNumber", mobileNumber);
                    obj.put("SMSBody", smsMessage);
                    obj.put("DateTimeToSchedule", alarmDateTime);
                    // The type sent equals the template id used for the body.
                    obj.put("SMSType", 2);
                    array.put(obj);
                } catch (JSONException ignored) {
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        adapter.close();
        // Sends only when at least one reminder is still in the future. If none is, there is no
        // reply, so is_am_reminder_synced stays false and the event upload that the reply would
        // chain does not start.
        if (array.length() > 0) {
            try {
                JSONObject object = new JSONObject();
                object.put("SecureKey", SECURE_KEY);
                object.put("UserId", mSharedPrefs.getInt("user_id_online", 0));
                object.put("Schedules", array);

                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }
                mApiProvider = new AppointmentManagerAPIProvider(this, "ScheduleSMSReminders", object.toString());
                mApiProvider.execute();
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * The event counterpart of the appointment upload. Each future event reminder uses template 5
     * when eventId is 1 or lower, and template 6 otherwise. Example: eventId 2 selects template 6
     * and sends SMSType 6. The batch goes out as one ScheduleEventReminders request.
     */
    private void syncAllEventReminders() {
        if (!mSharedPrefs.getBoolean("user_sms_pack_active", false)) return;

        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        String companyName = mSharedPrefs.getString("user_company_name", "");
        String sentBy = mSharedPrefs.getString("user_first_name", "");
        sentBy += " " + mSharedPrefs.getString("user_last_name", "");

        AppointmentManagerDatabase adapter = AppController.getInstance().getDbAdapter();
        adapter.open();

        String template1 = adapter.getTemplateBody(5);
        String template2 = adapter.getTemplateBody(6);
        JSONArray array = new JSONArray();
        Cursor cursor;
        long presentTime = Utilities.getNormalizedTime().getTimeInMillis();
        cursor = adapter.getAllSavedEventSMSRemindersForServer();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                long alarmTime = cursor.getLong(cursor.getColumnIndex("alarmTime"));
                if (alarmTime <= presentTime) {
                    continue;
                }

                // Events are keyed by customer rather than appointment, and the name and number
                // come straight from this cursor row instead of a second query.
                int customerId = cursor.getInt(cursor.getColumnIndex("clientId"));
                int eventId = cursor.getInt(cursor.getColumnIndex("eventId"));
                String template = template1;
                int templateId = 5;
                if(eventId > 1) {
                    template = template2;
                    templateId = 6;
                }
                String alarmDateTime = format.format(alarmTime);

                String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                String mobileNumber = cursor.getString(cursor.getColumnIndex("mobileNumber"));
                mobileNumber = Utilities.getValidMobileNumber(mobileNumber, this);

                List<String> tags = Arrays.asList(getResources().getStringArray(R.array.tag_items));
                String smsText = template;

                if (smsText.contains(tags.get(1))) {
                    smsText = smsText.replace(tags.get(1), firstName);
                } else {
                    smsText = smsText.replace(tags.get(1), "");
                }

                if (smsText.contains(tags.get(2))) {
                    smsText = smsText.replace(tags.get(2), lastName);
                } else {
                    smsText = smsText.replace(tags.get(2), "");
                }

                // Appointment time and service have no meaning for an event, so both branches
                // remove those placeholders.
                if (smsText.contains(tags.get(3))) {
                    smsText = smsText.replace(tags.get(3), "");
                } else {
                    smsText = smsText.replace(tags.get(3), "");
                }

                if (smsText.contains(tags.get(4))) {
                    smsText = smsText.replace(tags.get(4), "");
                } else {
                    smsText = smsText.replace(tags.get(4), "");
                }

                if (smsText.contains(tags.get(5))) {
                    smsText = smsText.replace(tags.get(5), companyName);
                } else {
                    smsText = smsText.replace(tags.get(5), "");
                }

                if (smsText.contains(tags.get(6))) {
                    smsText = smsText.replace(tags.get(6), sentBy);
                } else {
                    smsText = smsText.replace(tags.get(6), "");
                }

                // The signature is appended last, as in the appointment upload.
                smsText +=  Utilities.getUserSMSSentSignature(mSharedPrefs);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("CustomerId", customerId);
                    obj.put("MobileNumber", mobileNumber);
                    obj.put("SMSBody", smsText);
                    obj.put("DateTimeToSchedule", alarmDateTime);
                    obj.put("SMSType", templateId);
                    array.put(obj);
                } catch (JSONException ignored) {
                }
            } while (cursor.moveToNext());

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        adapter.close();
        // As with appointments, an empty batch sends nothing and leaves is_event_reminder_synced
        // false.
        if (array.length() > 0) {
            try {
                JSONObject object = new JSONObject();
                object.put("SecureKey", SECURE_KEY);
                object.put("UserId", mSharedPrefs.getInt("user_id_online", 0));
                object.put("Schedules", array);

                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }
                mApiProvider = new AppointmentManagerAPIProvider(this, "ScheduleEventReminders", object.toString());
                mApiProvider.execute();
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * A successful return from sign-up or sign-in, both using request code 100, hides the account
     * controls and fetches details if no request is running. Request code 502 instead starts a
     * fresh instance of this screen, which then becomes sSelf.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == 100) {
            mSignInLabel.setVisibility(View.GONE);
            mSignInView.setVisibility(View.GONE);
            mSignUpView.setVisibility(View.GONE);
            if (mApiProvider == null) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("UserId", mSharedPrefs.getInt("user_id_online", 0));
                    obj.put("SecureKey", SECURE_KEY);
                } catch (JSONException ignored) {
                }
                if (obj.length() == 0) {
                    return;
                }
                mProgressDialog.show();
                mApiProvider = new AppointmentManagerAPIProvider(this, "GetSubscriptionDetails", obj.toString());
                mApiProvider.execute();
            }
        } else if(requestCode == 502) {
            // The current instance is not finished, so it stays beneath the new one on the back
            // stack.
            startActivity(new Intent(this, AutoSMSDetailsActivity.class));
        }
    }
}
