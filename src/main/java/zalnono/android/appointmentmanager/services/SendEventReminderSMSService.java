/*
 * Sends a reminder SMS for a client event, using stored template 5 when the event id is 1 and
 * template 6 otherwise. The client names, company name and owner name replace their tags, while
 * the appointment time and service name tags are removed. The text goes to SmsManager as a
 * multipart message. A PendingIntent broadcast to EventReminderSMSStatusReceiver carries the
 * client id, event id, date and substituted text for each part's sent result.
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
import zalnono.android.appointmentmanager.receivers.EventReminderSMSStatusReceiver;

public class SendEventReminderSMSService extends Service{
    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent carrying extras, nothing is sent and the method falls through to the
        // base return.
        if (intent != null){
            Bundle extras = intent.getExtras();
            if (extras != null){
                String strPhoneNo = extras.getString(AppConstants.CLIENT_MOBILE_NUMBER, "");
                String strFirstName = extras.getString(AppConstants.CLIENT_FIRST_NAME, "");
                String strLastName = extras.getString(AppConstants.CLIENT_LAST_NAME, "");
                // Missing ids and the date default to 0, and those zeros are forwarded unchanged
                // to the status receiver.
                int iClientID = extras.getInt(AppConstants.CLIENT_ID, 0);
                int iEventID = extras.getInt(AppConstants.CLIENT_EVENT_ID, 0);
                long lDateTime = extras.getLong(AppConstants.APPOINTMENT_DATE, 0);
                SharedPreferences prefsManager = AppController.getInstance().getPrefsManager();
                String strCompanyName = prefsManager.getString("user_company_name", "");
                String strTemp = prefsManager.getString("user_first_name", "");
                strTemp += " " + prefsManager.getString("user_last_name", "");
                final String strYourName = strTemp;
                // The adapter is opened only for the template lookup and closed before any text
                // work, so it is not held open while sending.
                final AppointmentManagerDatabase dbAdapter = AppController.getInstance().getDbAdapter();
                dbAdapter.open();
                final String strTemplateBody;
                // Event id 1 selects template 5. Every other value, including the 0 default,
                // selects template 6.
                if (iEventID == 1){
                    strTemplateBody = dbAdapter.getTemplateBody(5);
                }
                else{
                    strTemplateBody = dbAdapter.getTemplateBody(6);
                }
                dbAdapter.close();

                // An empty stored template sends nothing. The lookup result must be non-null for
                // this length check.
                if (strTemplateBody.length() > 0){
                    // The tag_items positions are: 1 first name, 2 last name, 3 and 4 cleared, 5
                    // company name, 6 owner name.
                    final List<String> listTagItems = Arrays.asList(getResources().getStringArray(R.array.tag_items));
                    String strMessageBody = strTemplateBody;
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

                    // Appointment time and service name tags do not apply to events
                    if (strMessageBody.contains(listTagItems.get(3))){
                    }
                    // The replacement runs whether or not the tag is present and removes every
                    // occurrence, so "Hi at <tag 3>" becomes "Hi at " with the trailing space
                    // kept.
                    strMessageBody = strMessageBody.replace(listTagItems.get(3), "");

                    if (strMessageBody.contains(listTagItems.get(4))){
                    }
                    strMessageBody = strMessageBody.replace(listTagItems.get(4), "");

                    if (strMessageBody.contains(listTagItems.get(5))){
                        strMessageBody = strMessageBody.replace(listTagItems.get(5), strCompanyName);
                    }
                    else{
                        strMessageBody = strMessageBody.replace(listTagItems.get(5), "");
                    }

                    if (strMessageBody.contains(listTagItems.get(6))){
                        // The owner name is first and last name joined by a space, so with only a
                        // first name set it ends in a space.
                        strMessageBody = strMessageBody.replace(listTagItems.get(6), strYourName);
                    }
                    else{
                        strMessageBody = strMessageBody.replace(listTagItems.get(6), "");
                    }

                    // The status intent gets the substituted text from before the trial advert is
                    // appended, so the receiver never sees that line.
                    final ArrayList<PendingIntent> sentStatusPendingIntents = new ArrayList<>();
                    final Intent statusIntent = new Intent(this, EventReminderSMSStatusReceiver.class);
                    statusIntent.putExtra(AppConstants.CLIENT_FIRST_NAME, strFirstName);
                    statusIntent.putExtra(AppConstants.CLIENT_LAST_NAME, strLastName);
                    statusIntent.putExtra(AppConstants.CLIENT_ID, iClientID);
                    statusIntent.putExtra(AppConstants.CLIENT_EVENT_ID, iEventID);
                    statusIntent.putExtra(AppConstants.APPOINTMENT_DATE, lDateTime);
                    statusIntent.putExtra(AppConstants.TEMPLATE_BODY, strMessageBody);
                    // Thread CPU time cast to int gives a request code that normally changes
                    // between sends. Extras do not distinguish PendingIntents, so a changing code
                    // keeps earlier ones with other extras from being reused.
                    final int requestCode = (int) SystemClock.currentThreadTimeMillis();
                    final PendingIntent paSentPI;
                    // From Android 12 a PendingIntent must declare its mutability, so
                    // FLAG_IMMUTABLE is used there. Older versions use FLAG_ONE_SHOT alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                        paSentPI = PendingIntent.getBroadcast(this, requestCode, statusIntent, PendingIntent.FLAG_IMMUTABLE);
                    }
                    else{
                        paSentPI = PendingIntent.getBroadcast(this, requestCode, statusIntent, PendingIntent.FLAG_ONE_SHOT);
                    }
                    // A stored expiry of 0, the default, counts as a trial account and adds the
                    // advert on a new line.
                    if (prefsManager.getLong("in_app_expiry_date", 0) == 0){
                        strMessageBody = strMessageBody + "\n" + getString(R.string.sms_ad_for_trial_user);
                    }
                    try{
                        final SmsManager sm = SmsManager.getDefault();
                        // One copy of the PendingIntent per part keeps the sentIntents list the
                        // same length as the parts list. No delivery intents are requested.
                        final ArrayList<String> parts = sm.divideMessage(strMessageBody);
                        for(int i = 0; i < parts.size(); i++){
                            sentStatusPendingIntents.add(i, paSentPI);
                        }
                        sm.sendMultipartTextMessage(strPhoneNo, null, parts, sentStatusPendingIntents, null);
                    }
                    catch(Exception e){
                        // Send failures, including IllegalArgumentException for an empty phone
                        // number, become a long toast showing the exception text.
                        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // The base start mode is returned. A sticky restart delivers a null intent, which the
        // first check ignores.
        return super.onStartCommand(intent, flags, startId);
    }
}
