/*
 * Builds and sends an appointment confirmation SMS when the service is started with client and
 * appointment extras. The text comes from the TEMPLATE_BODY extra or, when that is empty, from
 * stored template 1. Tags from the tag_items resource array are then replaced with client and
 * appointment values from the extras and with company and owner names from shared preferences. The
 * finished text goes to SmsManager as a multipart message, and a PendingIntent broadcast to
 * ConfirmationSMSStatusReceiver reports each part's sent result with the client and appointment
 * ids and the substituted text.
 */
package zalnono.android.appointmentmanager.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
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
import zalnono.android.appointmentmanager.receivers.ConfirmationSMSStatusReceiver;

public class SendConfirmationSMSService extends Service {
    /**
     * Binding is not supported, so the service can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Work runs only for an intent that carries extras; any other start skips straight to the
        // base return below.
        if (intent != null){
            Bundle extras = intent.getExtras();
            if (extras != null){
                // Every string extra defaults to empty, so an absent value becomes an empty
                // replacement rather than null. An empty phone number makes the send below throw
                // IllegalArgumentException, which the catch turns into a toast.
                String strPhoneNo = extras.getString(AppConstants.CLIENT_MOBILE_NUMBER, "");
                String strFirstName = extras.getString(AppConstants.CLIENT_FIRST_NAME, "");
                String strLastName = extras.getString(AppConstants.CLIENT_LAST_NAME, "");
                String strAppointmentTime = extras.getString(AppConstants.APPOINTMENT_TIME, "");
                String strServiceName = extras.getString(AppConstants.SERVICE_NAME, "");
                String strTemplateBody = extras.getString(AppConstants.TEMPLATE_BODY, "");
                SharedPreferences prefsManager = AppController.getInstance().getPrefsManager();
                String strCompanyName = prefsManager.getString("user_company_name", "");
                // The owner name is first and last name joined by one space, so a first name "Ana"
                // with no last name gives "Ana " with a trailing space.
                String strTemp = prefsManager.getString("user_first_name", "");
                strTemp += " " + prefsManager.getString("user_last_name", "");
                final String strYourName = strTemp;
                // A caller can pass its own template text. Only when that extra is empty is stored
                // template 1 loaded, with the adapter opened for this one read and closed straight
                // after.
                if (strTemplateBody.length() == 0){
                    AppointmentManagerDatabase dbAdapter = AppController.getInstance().getDbAdapter();
                    dbAdapter.open();
                    strTemplateBody = dbAdapter.getTemplateBody(1);
                    dbAdapter.close();
                }
                // The template must be non-null because length() is called on it. An empty
                // template sends nothing and schedules no status broadcast.
                if (strTemplateBody.length() > 0){
                    // The tag strings are taken by position: 1 first name, 2 last name, 3
                    // appointment time, 4 service name, 5 company name, 6 owner name.
                    final List<String> listTagItems = Arrays.asList(getResources().getStringArray(R.array.tag_items));
                    String strMessageBody = strTemplateBody;
                    // String.replace swaps every occurrence, and each step works on the previous
                    // result, so text inserted by an earlier tag is searched again by later ones.
                    if (strMessageBody.contains(listTagItems.get(1))){
                        strMessageBody = strMessageBody.replace(listTagItems.get(1), strFirstName);
                    }
                    else{
                        strMessageBody = strMessageBody.replace(listTagItems.get(1), "");
                    }

                    if (strMessageBody.contains(listTagItems.get(2))){
                        strMessageBody = strMessageBody.replace(listTagItems.get(2), strLastName);
                    }
                    else{
                        strMessageBody = strMessageBody.replace(listTagItems.get(2), "");
                    }

                    if (strMessageBody.contains(listTagItems.get(3))){
                        strMessageBody = strMessageBody.replace(listTagItems.get(3), strAppointmentTime);
                    }
                    else{
                        strMessageBody = strMessageBody.replace(listTagItems.get(3), "");
                    }

                    if (strMessageBody.contains(listTagItems.get(4))){
                        strMessageBody = strMessageBody.replace(listTagItems.get(4), strServiceName);
                    }
                    else{
                        strMessageBody = strMessageBody.replace(listTagItems.get(4), "");
                    }

                    if (strMessageBody.contains(listTagItems.get(5))){
                        strMessageBody = strMessageBody.replace(listTagItems.get(5), strCompanyName);
                    }
                    else{
                        strMessageBody = strMessageBody.replace(listTagItems.get(5), "");
                    }

                    if (strMessageBody.contains(listTagItems.get(6))){
                        strMessageBody = strMessageBody.replace(listTagItems.get(6), strYourName);
                    }
                    else{
                        strMessageBody = strMessageBody.replace(listTagItems.get(6), "");
                    }

                    final ArrayList<PendingIntent> sentStatusPendingIntents = new ArrayList<>();
                    // The receiver gets the substituted text from before the trial line is
                    // appended below, plus client and appointment ids that default to 0 when
                    // absent.
                    final Intent statusIntent = new Intent(this, ConfirmationSMSStatusReceiver.class);
                    statusIntent.putExtra(AppConstants.CLIENT_FIRST_NAME, strFirstName);
                    statusIntent.putExtra(AppConstants.CLIENT_LAST_NAME, strLastName);
                    statusIntent.putExtra(AppConstants.CLIENT_ID, extras.getInt(AppConstants.CLIENT_ID, 0));
                    statusIntent.putExtra(AppConstants.APPOINTMENT_DATE, extras.getLong(AppConstants.APPOINTMENT_DATE, 0));
                    statusIntent.putExtra(AppConstants.APPOINTMENT_ID, extras.getInt(AppConstants.APPOINTMENT_ID, 0));
                    statusIntent.putExtra(AppConstants.TEMPLATE_BODY, strMessageBody);
                    // The request code is this thread's CPU time cast to int, so separate sends
                    // usually get distinct PendingIntents. Extras play no part in PendingIntent
                    // matching, so a repeated code would reuse an existing one. FLAG_IMMUTABLE is
                    // set on every Android version here.
                    final PendingIntent paSentPI = PendingIntent.getBroadcast(this, (int) SystemClock.currentThreadTimeMillis(), statusIntent, PendingIntent.FLAG_IMMUTABLE);
                    // A stored expiry of 0, the default when none is saved, marks a trial user,
                    // whose message gets the advertising line added after a newline.
                    if (prefsManager.getLong("in_app_expiry_date", 0) == 0){
                        strMessageBody = strMessageBody + "\n" + getString(R.string.sms_ad_for_trial_user);
                    }
                    try{
                        final SmsManager sm = SmsManager.getDefault();
                        // divideMessage splits the text into SMS-sized parts. Adding the same
                        // PendingIntent once per part keeps the sentIntents list the same length
                        // as the parts list.
                        final ArrayList<String> parts = sm.divideMessage(strMessageBody);
                        for(int i = 0; i < parts.size(); i++){
                            sentStatusPendingIntents.add(i, paSentPI);
                        }
                        // No delivery intents are passed, so only the sent result reaches the
                        // receiver.
                        sm.sendMultipartTextMessage(strPhoneNo, null, parts, sentStatusPendingIntents, null);
                    }
                    catch (final Exception e){
                        // Send failures are shown as a long toast prefixed with "Service : " and
                        // do not propagate out of onStartCommand.
                        Toast.makeText(this, "Service : " + e, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // The base class chooses the start mode. On a sticky restart the intent is null, and the
        // check above then skips all work.
        return super.onStartCommand(intent, flags, startId);
    }

}
