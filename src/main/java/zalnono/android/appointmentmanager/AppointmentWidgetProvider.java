package zalnono.android.appointmentmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.Calendar;

import zalnono.android.appointmentmanager.models.Utilities;

public class AppointmentWidgetProvider extends AppWidgetProvider
{
    public static final String EXTRA_LIST_VIEW_ROW_NUMBER = "zalnono.android.appointmentmanager.EXTRA_LIST_VIEW_ROW_NUMBER";

    @Override
    public void onReceive(Context context, Intent intent) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // A refresh broadcast makes every instance of this widget reload its list through
        // onDataSetChanged() before the normal update handling in super.onReceive().
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

            appWidgetManager.notifyAppWidgetViewDataChanged(
                    appWidgetManager.getAppWidgetIds(new ComponentName(context, AppointmentWidgetProvider.class)), R.id.widget_list_view);
        }

        super.onReceive(context, intent);
    }

    /**
     * Makes every instance of this widget reload its appointment list (onDataSetChanged), as a
     * refresh broadcast does in onReceive.
     */
    public static void updateWidgetContent(Context context, AppWidgetManager appWidgetManager) {
        appWidgetManager.notifyAppWidgetViewDataChanged(
                appWidgetManager.getAppWidgetIds(new ComponentName(context, AppointmentWidgetProvider.class)), R.id.widget_list_view);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final int N = appWidgetIds.length;

        // This intent is sent back to this provider to start a later refresh of the list.
        final Intent pollUpdate = new Intent(context, AppointmentWidgetProvider.class);
        pollUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        pollUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        final PendingIntent pollIntent;
        // From Android 12 (S) on, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
        // passed there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pollIntent = PendingIntent.getBroadcast(context, 0, pollUpdate, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pollIntent = PendingIntent.getBroadcast(context, 0, pollUpdate, 0);
        }

        final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // schedule a refresh broadcast of the widget list for the coming midnight, when "today"
        // changes; that refresh schedules the next one
        Calendar midnight = Utilities.getNormalizedDate();
        midnight.add(Calendar.DATE, 1);
        alarm.set(AlarmManager.RTC, midnight.getTimeInMillis(), pollIntent);

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {

            final int appWidgetId = appWidgetIds[i];
            // Here we setup the intent which points to the AppointmentListViewWidgetService which will
            // provide the views for this collection.
            Intent intent = new Intent(context, AppointmentListViewWidgetService.class);

            // Add the app widget ID to the intent extras.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The extras are written into the data URI so intents for different widget ids do not
            // compare as equal and each widget gets its own adapter.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            // Instantiate the RemoteViews object for the App Widget layout.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.app_widget_layout);

            // Set up the RemoteViews object to use a RemoteViews adapter.
            // This adapter connects to a RemoteViewsService through the specified intent.
            // This is how you populate the data.
            rv.setRemoteAdapter(appWidgetId, R.id.widget_list_view, intent);

            final Intent addNewAppointmentIntent = new Intent(context, MainActivity.class);


            final PendingIntent addNewAppointmentPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 and the same target make every widget share one PendingIntent.
                addNewAppointmentPendingIntent = PendingIntent.getActivity(context, 0,
                        addNewAppointmentIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                addNewAppointmentPendingIntent = PendingIntent.getActivity(context, 0,
                        addNewAppointmentIntent, 0);
            }
            rv.setOnClickPendingIntent(R.id.widget_add_new, addNewAppointmentPendingIntent);

            // The empty view is displayed when the collection has no items.
            // It should be in the same layout used to instantiate the RemoteViews
            // object above.
            rv.setEmptyView(R.id.widget_list_view, R.id.widget_empty_view);

            // Tell the AppWidgetManager to perform an update on the current app widget.
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
    }
}
