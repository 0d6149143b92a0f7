/*
 * Sends a client an SMS built from a stored template when an appointment's status changes.
 * onStartCommand reads the appointment and client details from the intent extras, and the currency
 * and user profile from preferences. It loads template 3 for status 2 or template 4 for any other
 * status, then replaces each tag from the tag_items array with its value. The text goes out as a
 * multipart SMS whose delivery reports reach CompletedOrCancelledSMSStatusReceiver with the same
 * details and the filled template attached. When the stored expiry date is 0, an advertisement
 * line is appended before sending.
 */
package zalnono.android.appointmentmanager.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.receivers.CompletedOrCancelledSMSStatusReceiver;

public class SendCompletedOrCancelledSMSService extends Service {
    public SendCompletedOrCancelledSMSService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            Bundle extras = intent.getExtras();

            if (extras != null) {
                // A missing status defaults to 2, which selects template 3 below.
                final int appointmentStatus = extras.getInt(AppConstants.APPOINTMENT_STATUS, 2);
                final String clientMobileNo = extras.getString(AppConstants.CLIENT_MOBILE_NUMBER, "");
                final String clientFirstName = extras.getString(AppConstants.CLIENT_FIRST_NAME, "");
                final String clientLastName = extras.getString(AppConstants.CLIENT_LAST_NAME, "");
                final String appointmentTime = extras.getString(AppConstants.APPOINTMENT_TIME, "");
                final String serviceName = extras.getString(AppConstants.SERVICE_NAME, "");

                SharedPreferences pref = AppController.getInstance().getPrefsManager();
                String currencySymbol = pref.getString(AppConstants.CURRENCY_SYMBOL, "$");
                // Example: with no stored symbol and a total of "25" this gives "$ 25"; a missing
                // total still leaves "$ ".
                String amount = currencySymbol + " " + extras.getString(AppConstants.APPOINTMENT_TOTAL_AMOUNT, "");
                String clinicName = pref.getString("user_company_name", "");
                // With both names missing, this is a single space, and that space replaces the
                // user-name tag.
                String userName = pref.getString("user_first_name", "") + " " + pref.getString("user_last_name", "");

                AppointmentManagerDatabase database = AppController.getInstance().getDbAdapter();
                database.open();

                String templateBody = "";

                if (appointmentStatus == 2) {
                    templateBody = database.getTemplateBody(3);
                }
                else {
                    templateBody = database.getTemplateBody(4);
                }

                database.close();

                // An empty template sends nothing and schedules no delivery broadcast.
                if (templateBody.length() > 0) {
                    // Indexes 1 to 7 of tag_items serve as tags, each mapped to a fixed value
                    // below. Index 0 is not used, and the array must hold at least eight items or
                    // get() throws.
                    final List<String> tagList = Arrays.asList(getResources().getStringArray(R.array.tag_items));

                    //Append First Name
                    if (templateBody.contains(tagList.get(1))) {
                        // String.replace substitutes every occurrence of the tag, not just the
                        // first; an absent tag leaves the text as it was.
                        templateBody = templateBody.replace(tagList.get(1), clientFirstName);
                    }
                    else {
                        templateBody = templateBody.replace(tagList.get(1), "");
                    }

                    //Append Last Name
                    if (templateBody.contains(tagList.get(2))) {
                        templateBody = templateBody.replace(tagList.get(2), clientLastName);
                    }
                    else {
                        templateBody = templateBody.replace(tagList.get(2), "");
                    }

                    //Append Appointment Time
                    if (templateBody.contains(tagList.get(3))) {
                        templateBody = templateBody.replace(tagList.get(3), appointmentTime);
                    }
                    else {
                        templateBody = templateBody.replace(tagList.get(3), "");
                    }

                    //Append Service Name
                    if (templateBody.contains(tagList.get(4))) {
                        templateBody = templateBody.replace(tagList.get(4), serviceName);
                    }
                    else {
                        templateBody = templateBody.replace(tagList.get(4), "");
                    }

                    //Append Clinic/Barber Name
                    if (templateBody.contains(tagList.get(5))) {
                        templateBody = templateBody.replace(tagList.get(5), clinicName);
                    }
                    else {
                        templateBody = templateBody.replace(tagList.get(5), "");
                    }

                    //Append User Name
                    if (templateBody.contains(tagList.get(6))) {
                        templateBody = templateBody.replace(tagList.get(6), userName);
                    }
                    else {
                        templateBody = templateBody.replace(tagList.get(6), "");
                    }

                    //Append Total Amount
                    if (templateBody.contains(tagList.get(7))) {
                        templateBody = templateBody.replace(tagList.get(7), amount);
                    }
                    else {
                        templateBody = templateBody.replace(tagList.get(7), "");
                    }

                    ArrayList<PendingIntent> smsDeliveredList = new ArrayList<>();

                    Intent iSMSDelivered = new Intent(this, CompletedOrCancelledSMSStatusReceiver.class);
                    iSMSDelivered.putExtra(AppConstants.CLIENT_FIRST_NAME, clientFirstName);
                    iSMSDelivered.putExtra(AppConstants.CLIENT_LAST_NAME, clientLastName);
                    iSMSDelivered.putExtra(AppConstants.APPOINTMENT_STATUS, appointmentStatus);
                    iSMSDelivered.putExtra(AppConstants.CLIENT_ID, extras.getInt(AppConstants.CLIENT_ID, 0));
                    // Client id, appointment date and appointment id are copied from the incoming
                    // extras with 0 defaults, so the receiver sees the values this service got.
                    iSMSDelivered.putExtra(AppConstants.APPOINTMENT_DATE, extras.getLong(AppConstants.APPOINTMENT_DATE, 0l));
                    iSMSDelivered.putExtra(AppConstants.APPOINTMENT_ID, extras.getInt(AppConstants.APPOINTMENT_ID, 0));
                    // Stored before the advertisement line is appended, so the receiver gets the
                    // filled template without that line.
                    iSMSDelivered.putExtra(AppConstants.TEMPLATE_BODY, templateBody);

                    // Thread CPU time in milliseconds, cast to int, becomes the request code.
                    // PendingIntents with different request codes are kept apart, while an equal
                    // code with a matching intent returns the existing one.
                    int delayTime = (int) SystemClock.currentThreadTimeMillis();
                    PendingIntent piSMSDelivered;

                    // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
                    // is used there; older versions use FLAG_ONE_SHOT.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        piSMSDelivered = PendingIntent.getBroadcast(this, delayTime, iSMSDelivered, PendingIntent.FLAG_IMMUTABLE);
                    }
                    else {
                        piSMSDelivered = PendingIntent.getBroadcast(this, delayTime, iSMSDelivered, PendingIntent.FLAG_ONE_SHOT);
                    }

                    // An expiry date of 0, or none stored, selects the advertisement case below.
                    long expiryDate = pref.getLong("in_app_expiry_date", 0L);

                    if (expiryDate == 0) { //Add Advertisement SMS for Trial users
                        templateBody = templateBody + "\n" + getString(R.string.sms_ad_for_trial_user);
                    }

                    try {
                        SmsManager smsManager = SmsManager.getDefault();
                        // divideMessage splits the text into SMS-sized parts. The same delivery
                        // PendingIntent is listed once per part, so the receiver can be notified
                        // for each part.
                        ArrayList<String> parts = smsManager.divideMessage(templateBody);

                        for (int i = 0; i < parts.size(); i++) {
                            smsDeliveredList.add (i,piSMSDelivered);
                        }

                        // Only delivery reports are requested, with no sent-status intents, and
                        // the null service center means the default one is used.
                        smsManager.sendMultipartTextMessage(clientMobileNo,null, parts,
                                smsDeliveredList, null);
                    }
                    catch (Exception e) {
                        // Any failure while splitting or sending is shown as a long toast
                        // containing the exception text.
                        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        // Returns Service's default start mode, not the START_NOT_STICKY the other services
        // return.
        return super.onStartCommand(intent, flags, startId);
    }
}
