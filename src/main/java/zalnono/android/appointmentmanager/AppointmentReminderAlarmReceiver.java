/*
 * Handles an appointment reminder alarm. It reads the appointment id from the intent extras, looks
 * up that reminder's row, builds a date-time string and passes it to Utility, which shows a local
 * notification.
 */
package zalnono.android.appointmentmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.Utility;

public class AppointmentReminderAlarmReceiver extends BroadcastReceiver{
 
	@Override
	public void onReceive(Context context, Intent intent) {
				
		Bundle data = intent.getExtras();
		// Without extras nothing is looked up or shown.
		if(data != null)
		{
			int apptId = data.getInt("appointmentId");
			String appointmentDateTime = "";
			SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(context);
			
			// The user's date format followed by a 12-hour time, giving "dd-MMM-yyyy hh:mm a" when
			// no format is stored.
			String dateFormateString = sharePrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")+" hh:mm a";
			
			AppointmentDatabaseAdapter adapter = new AppointmentDatabaseAdapter(context);
    		adapter.open();
    		Cursor cursor = adapter.fetchReminderData(apptId);
    		if(cursor != null)
    		{
    			if(cursor.moveToFirst())
    			{
    				String appDate = cursor.getString(cursor.getColumnIndex("appDate"));
    			
    				// A stored appDate other than "x" is used as given; "x" means the text is
    				// built from the millisecond columns instead.
    				if(!appDate.equals("x"))
    				{
    					appointmentDateTime = appDate;
    				}
    				else
    				{
    					long apptTime = cursor.getLong(cursor.getColumnIndex("appointmentDate"));
      					SimpleDateFormat dateFormate = new SimpleDateFormat(dateFormateString,Locale.getDefault());
      					// Formatted in GMT, so the stored milliseconds are rendered without the
      					// device's offset.
      					dateFormate.setTimeZone(TimeZone.getTimeZone("GMT"));
      					appointmentDateTime = dateFormate.format(apptTime);
      
      					long lTime = cursor.getLong(cursor.getColumnIndex("toAppointmentTime"));
      					// A positive end time appends " to " and that time, giving text ending
      					// like "10:00 AM to 11:00 AM".
      					if(lTime > 0)
      					{
      						SimpleDateFormat dateFormate1 = new SimpleDateFormat("hh:mm a",Locale.getDefault());
      						dateFormate1.setTimeZone(TimeZone.getTimeZone("GMT"));
      						appointmentDateTime += " to "+dateFormate1.format(lTime);
      					}
      				}
    			}
    			if(!cursor.isClosed())
    			{
    				cursor.close();
    			}
    		}
    		adapter.close();
    		
			// Also called when no row was found, in which case the date-time string is empty.
			Utility.showLocalReminderNotification(context, apptId, appointmentDateTime);
			
		}
	}
}
