/*
 * Handles taps on notification actions. It cancels the notification whose id is in
 * NOTIFICATION_ID, and for a RETRY action it starts SyncSMSRemindersService with ACTION_DATA
 * placed under a key chosen from ACTION_METHOD.
 */
package zalnono.android.appointmentmanager.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import zalnono.android.appointmentmanager.services.SyncSMSRemindersService;

public class NotificationActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(context != null) {
			Bundle extras;
			extras = intent.getExtras();
			
			// Cancel the corresponding notification
			NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// getInt returns 0 when NOTIFICATION_ID is absent, so notification id 0 is then
			// cancelled.
			nManager.cancel(extras.getInt("NOTIFICATION_ID"));
			
			// The action is matched without regard to case, so "retry" and "Retry" also take this
			// path.
			if(intent.getAction().equalsIgnoreCase("RETRY")) {
				String strMethodParams = extras.getString("ACTION_DATA", "");
				String methodName = extras.getString("ACTION_METHOD", "");
				
				// The ACTION_DATA string is forwarded unchanged; only the extra key depends on the
				// method name.
				final Intent service2 = new Intent(context, SyncSMSRemindersService.class);
				
				// For an empty or unmatched method name, no extra is added, but the service is
				// still started below.
				if(methodName.equals("ScheduleSMSReminders")) {
					service2.putExtra("reminder_appointment", strMethodParams);
				} else if(methodName.equals("SendInstantSMSToClient")) {
					service2.putExtra("instant_sms", strMethodParams);
				} else if(methodName.equals("ScheduleEventReminders")) {
					service2.putExtra("reminder_event", strMethodParams);
				} else if(methodName.equals("DeleteSMSReminders")) {
					service2.putExtra("app_reminder_del", strMethodParams);
				} else if(methodName.equals("DeleteEventReminders")) {
					service2.putExtra("event_reminder_del", strMethodParams);
				}
				
				context.startService(service2);
			}
		}
		
	}
}
