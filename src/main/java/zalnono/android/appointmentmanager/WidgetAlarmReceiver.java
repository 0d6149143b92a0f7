/*
 * When its broadcast arrives, rebuilds the home-screen widget content through
 * AppointmentWidgetProvider with the current AppWidgetManager, then calls Utility.refreshWidget.
 */
package zalnono.android.appointmentmanager;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import zalnono.android.appointmentmanager.adapters.Utility;

public class WidgetAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

		// refresh the widget contents
		AppointmentWidgetProvider.updateWidgetContent(context, widgetManager);
		Utility.refreshWidget(context);
	}
}
