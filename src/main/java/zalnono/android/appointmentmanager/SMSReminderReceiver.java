/*
 * Handles a scheduled reminder broadcast. It makes sure the sent-status singleton exists, looks up
 * the appointment by the appointmentId extra, builds the appointment date text and reminder code,
 * and hands them to Utility.sendAutoSMS.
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

public class SMSReminderReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
	   Bundle bundle = intent.getExtras();
       if (bundle != null) {
           int appointmentId = bundle.getInt("appointmentId");
           // Uses the application context because a manifest receiver's own context cannot
           // register receivers. This puts the singleton's SENT receiver in place before the SMS
           // goes out.
           RegisterReceiverSingleton rrs = RegisterReceiverSingleton.getInstance(context.getApplicationContext());
           if(rrs == null){
        	   new RegisterReceiverSingleton(context.getApplicationContext());
           }
           
           AppointmentDatabaseAdapter adapter = new AppointmentDatabaseAdapter(context);
           adapter.open();
           final SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(context);
           final String pattern = sharePrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy") + " hh:mm a";
           Cursor cur = adapter.fetchAutoSMSDataOfAppointment(appointmentId);
           String appointmentDate = "";
           int reminderCode = 0;
           
           if(cur != null){
        	   if(cur.moveToFirst()){
        		   String appDate = cur.getString(cur.getColumnIndex("appDate"));
        		   // appDate holds ready-made text unless it is "x". In that case the text is
        		   // built from the appointmentDate millis with the saved pattern, formatted in
        		   // GMT rather than the device zone. It gets " to hh:mm a" appended when
        		   // toAppointmentTime is above 0, giving for example "... 10:00 AM to 11:00 AM".
        		   if(!appDate.equals("x")){
        			   appointmentDate = appDate;
        		   } else{
	        		   long date = cur.getLong(cur.getColumnIndex("appointmentDate"));
	        		   SimpleDateFormat dateFormate = new SimpleDateFormat(pattern, Locale.getDefault());
	        		   dateFormate.setTimeZone(TimeZone.getTimeZone("GMT"));
	        		   appointmentDate = dateFormate.format(date);
	        		   long toTime = cur.getLong(cur.getColumnIndex("toAppointmentTime"));
	        		   if(toTime > 0){
	        			   SimpleDateFormat dateFormate2 = new SimpleDateFormat("hh:mm a", Locale.getDefault()); 
	        			   dateFormate2.setTimeZone(TimeZone.getTimeZone("GMT"));
	        			   appointmentDate += " to " + dateFormate2.format(toTime);
	        		   }
        		   }
	        	   reminderCode = cur.getInt(cur.getColumnIndex("reminderCode"));
        	   }
			   if(!cur.isClosed()){
				   cur.close();
			   }
           } 
           // With no cursor or no row, sendAutoSMS still runs, with an empty date and reminder
           // code 0.
           adapter.close();
           Utility.sendAutoSMS(context, appointmentId, appointmentDate, reminderCode);
       }
	}
}
