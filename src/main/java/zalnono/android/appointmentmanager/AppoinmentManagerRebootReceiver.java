/*
 * Restores the app's scheduled work when its broadcast arrives. It re-arms the rate-and-comment
 * alarm, refreshes the home-screen widget, asks Utility to reschedule auto-SMS and appointment
 * reminders, and sets an alarm for the stored team-share expiry. AlarmManager alarms do not
 * survive a device restart, so each one is registered again from values kept in shared
 * preferences.
 */
package zalnono.android.appointmentmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.Utility;

public class AppoinmentManagerRebootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	if(context != null){
    		
    		setRateAndCommentReminder(context);
    		
    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    		AppointmentWidgetProvider.updateWidgetContent(context, appWidgetManager);
    		Utility.refreshWidget(context);
    		/**
    		 * Resets the scheduled auto-SMS and
    		 * reminders after the device reboots
    		 * */
    		
    		AppointmentDatabaseAdapter mydatabaseAdapter = new AppointmentDatabaseAdapter(context);
    	
    	    	// Any failure in either reset is caught and ignored, so the renewal step still
    	    	// runs; a failure in the auto-SMS reset also skips the reminder reset.
    	    	try {

    				Utility.resetAutoSMSAfterSuccessfullyBoot(context,mydatabaseAdapter);
    	    		Utility.resetRemindersAfterSuccessfullyBoot(context, mydatabaseAdapter);
    			} 
    	    	catch (Exception e) 
    			{
    			
    			}
    	    	
    	    	//------------Team Share Autorenewal Start----------------------------------//
    	    	
    	    	SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
    	 
    		    String expiryDate= sp.getString("teamShareExpiry", "01/01/2016");
    		    // An empty stored value skips the renewal alarm entirely.
    		    if(!expiryDate.equals("")) {
    		    	Calendar mCalendar = Calendar.getInstance();
    				// The pattern uses the device locale, so month abbreviations must match that
    				// locale to parse.
    				SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
    				
    				try {
    					// If parsing fails, the exception skips the field settings below, and the
    					// calendar still holds the current time when the alarm is set.
    					mCalendar.setTime(mSimpleDateFormat.parse(expiryDate));
    					mCalendar.set(Calendar.HOUR, 9);
    					mCalendar.set(Calendar.MINUTE, 0); 
    					mCalendar.set(Calendar.SECOND, 0); 
    					mCalendar.set(Calendar.MILLISECOND, 0);
    				} catch (ParseException e) {
    					e.printStackTrace();
    				}
    		    	setAlarmForAutoRenewval(context,mCalendar);
    		    }
    		  //------------Team Share Autorenewal End----------------------------------//
    	     
    	}
    }
    
    private void setAlarmForAutoRenewval(Context mContext, Calendar targetCal) {

    
    	Intent teamShareTrialPeriodIntent = new Intent(mContext, TrialPeriodExpired.class);

    	// A fixed request code with FLAG_UPDATE_CURRENT means a later call with the same intent
    	// replaces this alarm instead of adding a second one.
    	PendingIntent pi= PendingIntent.getBroadcast(mContext,501,
    			teamShareTrialPeriodIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    	AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

    	// RTC_WAKEUP takes wall-clock milliseconds and wakes the device; a time already in the
    	// past fires at once.
    	am.set( AlarmManager.RTC_WAKEUP, targetCal.getTimeInMillis(), pi);

    
    }


    // Reschedules the rate and comment reminder
    // after the device reboots
	private void setRateAndCommentReminder(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A value of 0 means no reminder is stored, so nothing is scheduled; otherwise the value
		// is used as an absolute wall-clock time.
		long reminderDate = preferences.getLong("rate_date", 0);
		if(reminderDate > 0)
    	{
    		Intent reminderdAlarmIntent = new Intent(context, RateAndCommentAlarmReceiver.class);
    		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, reminderdAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    		AlarmManager rateAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    		rateAlarm.set(AlarmManager.RTC_WAKEUP, reminderDate, pendingIntent);
    	}		
	}
}
