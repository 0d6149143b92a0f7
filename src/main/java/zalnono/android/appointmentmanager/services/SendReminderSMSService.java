/*
 * Sends an appointment reminder SMS built from stored template 2. Tags from the tag_items array
 * are replaced with the client's names, the appointment time and the service name from the extras,
 * and the company and owner names from shared preferences. The result is sent through SmsManager
 * in parts. Each part reports its sent status to ReminderSMSStatusReceiver with the client and
 * appointment ids, the date and the substituted text.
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
import zalnono.android.appointmentmanager.receivers.ReminderSMSStatusReceiver;

public class SendReminderSMSService extends Service{
    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Work runs only for an intent that carries extras. A sticky restart delivers a null
        // intent, which this check skips.
        if (intent != null){
            Bundle extras = intent.getExtras();
            if (extras != null){
                // Missing string extras default to empty, so their tags are replaced with nothing.
                // An empty phone number makes the send throw, and the catch below handles it.
                String strPhoneNo = extras.getString(AppConstants.CLIENT_MOBILE_NUMBER, "");
                String strFirstName = extras.getString(AppConstants.CLIENT_FIRST_NAME, "");
                String strLastName = extras.getString(AppConstants.CLIENT_LAST_NAME, "");
                String strAppointmentTime = extras.getString(AppConstants.APPOINTMENT_TIME, "");
                String strServiceName = extras.getString(AppConstants.SERVICE_NAME, "");
                SharedPreferences prefsManager = AppController.getInstance().getPrefsManager();
                String strCompanyName = prefsManager.getString("user_company_name", "");
                // The owner name is first and last name joined by one space. With neither set it
                // is a single space.
                String strTemp = prefsManager.getString("user_first_name", "");
                strTemp += " " + prefsManager.getString("user_last_name", "");
                final String strYourName = strTemp;
                // Template 2 is read between open and close, so the adapter is not left open. The
                // result must be non-null for the length check below.
                final AppointmentManagerDatabase dbAdapter = AppController.getInstance().getDbAdapter();
                dbAdapter.open();
                String strTemplateBody = dbAdapter.getTemplateBody(2);
                dbAdapter.close();
                // An empty template means no message and no status broadcast.
                if (strTemplateBody.length() > 0){
                    // The tag_items positions are: 1 first name, 2 last name, 3 appointment time,
                    // 4 service name, 5 company name, 6 owner name.
                    final List<String> listTagItems = Arrays.asList(getResources().getStringArray(R.array.tag_items));
                    String strMessageBody = strTemplateBody;
                    // replace swaps every occurrence, so a template "<tag 1> and <tag 1>" with
                    // first name "Ana" becomes "Ana and Ana". Each later step searches the already
                    // substituted text.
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

                    // The status intent records the substituted text before the trial advert is
                    // appended, along with ids and a date that default to 0.
                    final ArrayList<PendingIntent> sentStatusPendingIntents = new ArrayList<>();
                    final Intent statusIntent = new Intent(this, ReminderSMSStatusReceiver.class);
                    statusIntent.putExtra(AppConstants.CLIENT_FIRST_NAME, strFirstName);
                    statusIntent.putExtra(AppConstants.CLIENT_LAST_NAME, strLastName);
                    statusIntent.putExtra(AppConstants.CLIENT_ID, extras.getInt(AppConstants.CLIENT_ID, 0));
                    statusIntent.putExtra(AppConstants.APPOINTMENT_DATE, extras.getLong(AppConstants.APPOINTMENT_DATE, 0));
                    statusIntent.putExtra(AppConstants.APPOINTMENT_ID, extras.getInt(AppConstants.APPOINTMENT_ID, 0));
                    statusIntent.putExtra(AppConstants.TEMPLATE_BODY, strMessageBody);
                    // The request code is thread CPU time cast to int, which normally changes per
                    // send. PendingIntents that differ only in extras would otherwise match and be
                    // reused.
                    int requestCode = (int) SystemClock.currentThreadTimeMillis();
                    final PendingIntent paSentPI;
                    // Both branches give an immutable PendingIntent, which Android 12 and later
                    // require. Below that it is also one-shot.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                        paSentPI = PendingIntent.getBroadcast(this, requestCode, statusIntent, PendingIntent.FLAG_IMMUTABLE);
                    }
                    else{
                        paSentPI = PendingIntent.getBroadcast(this, requestCode, statusIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    }
                    // A stored expiry of 0, the default, marks a trial user and appends the advert
                    // after a newline.
                    if (prefsManager.getLong("in_app_expiry_date", 0) == 0){
                        strMessageBody = strMessageBody + "\n" + getString(R.string.sms_ad_for_trial_user);
                    }
                    try{
                        final SmsManager sm = SmsManager.getDefault();
                        // divideMessage splits the text into SMS-sized parts. One PendingIntent
                        // entry per part keeps both lists the same length.
                        final ArrayList<String> parts = sm.divideMessage(strMessageBody);
                        for(int i = 0; i < parts.size(); i++){
                            sentStatusPendingIntents.add(i, paSentPI);
                        }
                        // No delivery intents are requested, so only sent results reach the
                        // receiver.
                        sm.sendMultipartTextMessage(strPhoneNo, null, parts, sentStatusPendingIntents, null);
                    }
                    catch(Exception e){
                        // Send failures are shown as a long toast with the exception text instead
                        // of propagating.
                        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        // The base class picks the restart mode; no extra cleanup happens before returning.
        return super.onStartCommand(intent, flags, startId);
    }
}
