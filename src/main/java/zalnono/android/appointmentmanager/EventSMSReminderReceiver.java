/*
 * Handles a scheduled reminder broadcast: it reads the customer id, date, reminder code and
 * birthday flag from the extras and passes them to Utility.sendAutoEventSMS.
 */
package zalnono.android.appointmentmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import zalnono.android.appointmentmanager.adapters.Utility;

public class EventSMSReminderReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		
		if (bundle != null)
		{
			boolean isBirthday = bundle.getBoolean("isBirthday");
			int customerId = bundle.getInt("customerId");
			String date = bundle.getString("appointmentDate");
			int reminderCode = bundle.getInt("reminderCode");
			
			// If getInstance returns null, RegisterReceiverSingleton is first created on the
			// application context so it exists before the SMS is sent; missing extras read as 0,
			// false or null.
			if (RegisterReceiverSingleton.getInstance(context.getApplicationContext()) == null)
			{
				new RegisterReceiverSingleton(context.getApplicationContext());
			}

			Utility.sendAutoEventSMS(context, customerId, date, reminderCode, isBirthday);
		}
	}

}
