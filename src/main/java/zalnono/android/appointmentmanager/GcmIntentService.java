/*
 * Runs on a worker thread for each intent passed on by GcmBroadcastReceiver, turning send-error,
 * deleted and ordinary messages into a status bar notification and then releasing the receiver's
 * wake lock. sendNotification splits its text on pipes to choose the title and body, defaulting to
 * a thank-you message. Every notification uses the same id, so a new one replaces the one already
 * shown.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * 
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService 
{
	public static final int NOTIFICATION_ID = 1;
	
	NotificationCompat.Builder builder;

	private NotificationManager mNotificationManager;

	public GcmIntentService() 
	{
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		
		// Distinguishes send errors, server-side deletions and normal messages; any other type
		// posts nothing.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) // has effect of unparcelling Bundle
			{
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) 
			{
				sendNotification("Send error: " + extras.toString());
			} 
			
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) 
			{
				sendNotification("Deleted messages on server: "
						+ extras.toString());
				
			} 

			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
			{					
				Log.i("COMPLETED",	"Completed work @ " + SystemClock.elapsedRealtime());
				sendNotification("Received: " + extras.toString());
				Log.i("RECEIVED", "Received: " + extras.toString());
			}
		}
		
		// Reached after every branch, including an empty bundle, so the wake lock taken by
		// startWakefulService is always released.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	@SuppressLint("NewApi")
	private void sendNotification(String msg) 
	{
		if (msg != null)
		{
			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// Two parts become title and body directly. Ten or more are treated as an appointment
			// record whose tenth field names the action. Any other count keeps the defaults.
			String[] payloadData = msg.split("\\|");
			
			String title = "Appointment Manager";
			String content = "Thank You for using Appointment Manager App";
			
			// Tapping the notification opens HomeScreenActivity.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, HomeScreenActivity.class), 0);
				
			if (payloadData != null)
			{
				if (payloadData.length == 2)
				{
					 title = payloadData[0];
					 content = payloadData[1];
				}
				
				else if (payloadData.length >= 10)
				{
					// Keeps only the leading letters of the tenth field. " COMPLETE}" trims to
					// "COMPLETE}", and splitting at the first non-letter with limit 2 leaves
					// "COMPLETE", which maps to status 1 and the text Completed.
					String action = payloadData[9].trim().split("[^A-Za-z]", 2)[0];
					int mAppointmentStatus = 0;
					
					if (action.equalsIgnoreCase("ADD"))
						mAppointmentStatus = 0;
					else if (action.equalsIgnoreCase("COMPLETE"))
						mAppointmentStatus = 1;
					else if (action.equalsIgnoreCase("CANCEL"))
						mAppointmentStatus = 2;
					
					// An unrecognised action keeps status 0 and is reported as an added
					// appointment.
					if (mAppointmentStatus == 0)
					{
						title = "New Appointment";
						content ="Added";
					}
					
					else if (mAppointmentStatus == 1)
					{
						title = "Appointment";
						content ="Completed";
					}
					
					else if (mAppointmentStatus == 2)
					{
						title = "Appointment";
						content ="Canceled";
					}
				}	
			}
			
			// sound
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
			//build() is added in api lvl 16
			Notification n  = new Notification.Builder(this)
	        .setContentTitle(title)
	        .setContentText(content)
	        .setSmallIcon(R.drawable.ic_launcher)
	        .setContentIntent(contentIntent)
	        .setAutoCancel(true)
	        .setSound(soundUri)
	        .build();
			
			mNotificationManager.notify(NOTIFICATION_ID, n); 
		}
	}
}
