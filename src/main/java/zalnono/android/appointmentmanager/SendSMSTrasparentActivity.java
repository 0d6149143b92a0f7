/*
 * Records an outgoing SMS in the message history and, unless the "user_sms_pack_active" preference
 * is true, opens the device's SMS app with the body filled in. It sets no content view. onResume
 * follows onCreate, and it calls finish, so the activity closes right after it has recorded and
 * handed off the message.
 */
package zalnono.android.appointmentmanager;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.MessageHistory;

public class SendSMSTrasparentActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is recorded or sent, and onResume still finishes the activity.
        if (bundle != null) {

            String mobileNumber = bundle.getString("mobile_number", "");
            String smsBody = bundle.getString("body", "");
            int clientId = bundle.getInt("client_id", 0);
            long appointmentOrEventTime = bundle.getLong("time", 0);
            int smsType = bundle.getInt("type", 0);
            int appointmentId = bundle.getInt("appointment_id", 0);
            // A type 1 message without an appointment is recorded as type 0
            if(smsType == 1 && appointmentId==0)
                smsType = 0;

            // The alarm time is the current moment cut to the whole minute.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            MessageHistory messageHistory = new MessageHistory();
            messageHistory.setAlarmCode(0);
            messageHistory.setAlarmTime(cal.getTimeInMillis());
            messageHistory.setClientId(clientId);
            messageHistory.setAppointmentOrEventTime(appointmentOrEventTime);
            messageHistory.setMessageType(smsType);
            messageHistory.setMessageStatus(1);
            messageHistory.setStatusCause("");
            messageHistory.setAppointmentId(appointmentId);
            messageHistory.setSmsBody(smsBody);
            AppointmentManagerDatabase dbAdapter = AppController.getInstance().getDbAdapter();
            dbAdapter.open();
            dbAdapter.addMessageHistory(messageHistory);
            dbAdapter.close();

            // The history row is written in both cases; only launching the SMS app is skipped.
            if(AppController.getInstance().getPrefsManager().getBoolean("user_sms_pack_active",false))
                return;

            dbAdapter.open();
            // If the appointment has client rows, their numbers replace the mobile_number extra
            // and are joined with semicolons, for example "a;b;". With no rows, the number from
            // the extra is kept.
            Cursor cursor = dbAdapter.getClientsByAppointment(appointmentId);
            if(cursor !=null){
                if(cursor.moveToFirst()){
                    mobileNumber = "";
                    do{
                        mobileNumber = mobileNumber +
                                cursor.getString(cursor.getColumnIndex("mobileNumber"))+";";
                    }while (cursor.moveToNext());
                }

                if(!cursor.isClosed())
                    cursor.close();
            }
            dbAdapter.close();

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto: " + mobileNumber));
            sendIntent.putExtra("sms_body", smsBody);
            // If no installed app handles smsto, a toast is shown instead of starting anything.
            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(sendIntent);
            }
            else
                Toast.makeText(this, "SMS app not supported for your mobile!",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onResume() {
        // Calling finish here closes the activity as soon as it becomes visible, including right
        // after onCreate.
        super.onResume();
        finish();
    }
}
