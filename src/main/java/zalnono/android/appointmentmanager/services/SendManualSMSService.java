/*
 * Sends an SMS whose text the caller supplies in the TEMPLATE_BODY extra, as given, with no tag
 * substitution and no database lookup. The client, appointment and message-type values are copied
 * into a broadcast to ManualSMSStatusReceiver, which reports each part's sent result. Trial users
 * get an advertising line appended to the outgoing text only.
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

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.receivers.ManualSMSStatusReceiver;

public class SendManualSMSService extends Service{
    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Only an intent with extras is handled. A sticky restart's null intent, or a start
        // without extras, does nothing.
        if (intent != null){
            final Bundle extras = intent.getExtras();
            if (extras != null){
                final String strPhoneNumber = extras.getString(AppConstants.CLIENT_MOBILE_NUMBER, "");
                final String strFirstName = extras.getString(AppConstants.CLIENT_FIRST_NAME, "");
                final String strLastName = extras.getString(AppConstants.CLIENT_LAST_NAME, "");
                final int iClientID = extras.getInt(AppConstants.CLIENT_ID, 0);
                final long lDateTime = extras.getLong(AppConstants.APPOINTMENT_DATE, 0);
                final int iAppointmentID = extras.getInt(AppConstants.APPOINTMENT_ID, 0);
                // MESSAGE_TYPE is only passed on to the receiver here, as 0 when absent.
                final int iMessageType = extras.getInt(AppConstants.MESSAGE_TYPE, 0);
                final String strTemplateBody = extras.getString(AppConstants.TEMPLATE_BODY, "");
                // An empty body stops the whole send, so no status broadcast is set up.
                if (strTemplateBody.length() > 0){
                    final SharedPreferences prefsManager = AppController.getInstance().getPrefsManager();
                    final ArrayList<PendingIntent> sentStatusPendingIntents = new ArrayList<>();
                    final Intent statusIntent = new Intent(this, ManualSMSStatusReceiver.class);
                    statusIntent.putExtra(AppConstants.CLIENT_FIRST_NAME, strFirstName);
                    statusIntent.putExtra(AppConstants.CLIENT_LAST_NAME, strLastName);
                    statusIntent.putExtra(AppConstants.CLIENT_ID, iClientID);
                    statusIntent.putExtra(AppConstants.APPOINTMENT_DATE, lDateTime);
                    statusIntent.putExtra(AppConstants.APPOINTMENT_ID, iAppointmentID);
                    // The receiver gets the body as supplied, without the trial advert added
                    // below.
                    statusIntent.putExtra(AppConstants.TEMPLATE_BODY, strTemplateBody);
                    statusIntent.putExtra(AppConstants.MESSAGE_TYPE, iMessageType);
                    // Thread CPU time cast to int gives a request code that normally differs per
                    // send. Extras are ignored when matching PendingIntents, so this keeps an
                    // earlier one with other extras from being reused.
                    final int requestCode = (int) SystemClock.currentThreadTimeMillis();
                    final PendingIntent paSentPI;
                    // Android 12 and later require an explicit mutability flag, so FLAG_IMMUTABLE
                    // is used. Earlier versions use FLAG_ONE_SHOT.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                        paSentPI = PendingIntent.getBroadcast(this, requestCode, statusIntent, PendingIntent.FLAG_IMMUTABLE);
                    }
                    else{
                        paSentPI = PendingIntent.getBroadcast(this, requestCode, statusIntent, PendingIntent.FLAG_ONE_SHOT);
                    }
                    String strMsg = strTemplateBody;
                    // An expiry of 0, the default when none is stored, marks a trial user and adds
                    // the advert after a newline.
                    if (prefsManager.getLong("in_app_expiry_date", 0) == 0){
                        strMsg = strMsg + "\n" + getString(R.string.sms_ad_for_trial_user);
                    }
                    try{
                        final SmsManager sm = SmsManager.getDefault();
                        // The same PendingIntent is listed once per part so the sentIntents list
                        // matches the parts list in length. No delivery intents are passed.
                        final ArrayList<String> parts = sm.divideMessage(strMsg);
                        for(int i = 0; i < parts.size(); i++){
                            sentStatusPendingIntents.add(i, paSentPI);
                        }
                        sm.sendMultipartTextMessage(strPhoneNumber, null, parts, sentStatusPendingIntents, null);
                    }
                    catch(Exception e){
                        // Failures, such as an empty phone number, are shown as a long toast with
                        // the exception text.
                        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
