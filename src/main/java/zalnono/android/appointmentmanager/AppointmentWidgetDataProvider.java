/*
 * Supplies the rows of the appointment home-screen widget's list. Each load queries pending
 * appointments from the normalized current date onward. It builds one Appointment per row, with
 * its service, client and a start-to-end time string, and stores them in mAppointmentsList, which
 * getCount and getViewAt read by position. onCreate and onDataSetChanged both rebuild the list
 * from scratch. onDestroy closes the cursor field.
 */
package zalnono.android.appointmentmanager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.Utilities;

class AppointmentWidgetDataProvider implements
        RemoteViewsService.RemoteViewsFactory {

    private Context mContext;
    private ArrayList<Appointment> mAppointmentsList = new ArrayList<>();
    private static AppointmentManagerDatabase mDbAdapter;
    private Cursor cursor;
    private Appointment mAppointment;

    public AppointmentWidgetDataProvider(Context context) {
        mContext = context;
    }

    private void initCursor() {


        // Database work runs under this process's identity rather than the binder caller's; the
        // token is restored once both the database and cursors are closed.
        final long identityToken = Binder.clearCallingIdentity();

        mDbAdapter = AppController.getInstance().getDbAdapter();

        Calendar calendar = Utilities.getNormalizedDate();
        // Millis of the normalized current date, passed as the lower bound to
        // getPendingAppointments.
        long dateStart = calendar.getTimeInMillis();

        SimpleDateFormat sdf = AppController.getInstance().getUserTimeFormatter();

        //initialise appointments list
        mAppointmentsList.clear();

        mDbAdapter.open();
        cursor = mDbAdapter.getPendingAppointments(dateStart);
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    // A new object per row, so each list entry is distinct even though the
                    // mAppointment field is reused as scratch.
                    mAppointment = new Appointment();

                    mAppointment.setAppointmentId(cursor.getInt(cursor.getColumnIndex("appointmentId")));
                    mAppointment.setAppointmentTime(cursor.getLong(cursor.getColumnIndex("appointmentTime")));
                    mAppointment.setAppointmentStatus(cursor.getInt(cursor.getColumnIndex("status")));

                    String serviceName;
                    int duration = cursor.getInt(cursor.getColumnIndex("otherServiceDuration"));
                    // A non-zero otherServiceDuration marks a custom service, using its own label
                    // and duration; zero falls back to the listed service's duration and name.
                    if (duration == 0) {
                        duration = cursor.getInt(cursor.getColumnIndex("duration"));
                        serviceName = cursor.getString(cursor.getColumnIndex("serviceName"));
                    } else {
                        serviceName = cursor.getString(cursor.getColumnIndex("otherServiceLabel"));
                    }

                    mAppointment.setServiceName(serviceName);
                    mAppointment.setServiceColorCode(cursor.getString(cursor.getColumnIndex("color")));

                    //Get appointment client details
                    Cursor clientCursor = mDbAdapter.getClientsByAppointment(mAppointment.getAppointmentId());
                    if (clientCursor != null) {
                        if (clientCursor.moveToFirst()) {
                            // Each client row overwrites the same fields, so with several clients
                            // the last row's values remain.
                            do {
                                mAppointment.setCustomerFirstName(clientCursor.getString(clientCursor.getColumnIndex("firstName")));
                                mAppointment.setCustomerLastName(clientCursor.getString(clientCursor.getColumnIndex("lastName")));
                                mAppointment.setClientId(clientCursor.getInt(clientCursor.getColumnIndex("clientId")));
                                mAppointment.setMobileNumber(clientCursor.getString(clientCursor.getColumnIndex("mobileNumber")));

                            } while (clientCursor.moveToNext());
                        }

                        if (!clientCursor.isClosed()) {
                            clientCursor.close();
                        }
                    }

                    // The end time is the start plus duration minutes; for example, a 09:00 start
                    // with 45 minutes gives 09:45.
                    Calendar appointTime = Calendar.getInstance();
                    appointTime.setTimeInMillis(mAppointment.getAppointmentTime());

                    String fromTime = sdf.format(appointTime.getTime());

                    //calculate appointment end time
                    appointTime.add(Calendar.MINUTE, duration);

                    // Stored as start, the label_to string and end, with two spaces around the
                    // label, formatted by the user's time formatter.
                    mAppointment.setTime(fromTime + "  " + mContext.getResources().getString(R.string.label_to) + "  " + sdf.format(appointTime.getTime()));

                    mAppointmentsList.add(mAppointment);
                } while (cursor.moveToNext());
            }

            // The cursor is closed once the list is built, but it is still referenced by
            // onDestroy().
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        // Closed only after both the appointment cursor and each client cursor are done.
        mDbAdapter.close();

        Binder.restoreCallingIdentity(identityToken);
    }

    @Override
    public void onCreate() {
        initCursor();
    }

    @Override
    public void onDataSetChanged() {
        initCursor();
    }

    @Override
    public void onDestroy() {

        cursor.close();
    }

    @Override
    public int getCount() {

        // The row count comes from mAppointmentsList, the same list read by getViewAt().
        return mAppointmentsList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions.
        return position;
    }

    @Override
    public RemoteViews getViewAt(int position) {

        // A fresh RemoteViews per row; the text comes from the list entry at this position.
        final RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.appointment_widget_list_item);

        rv.setTextViewText(R.id.widget_from_time, mAppointmentsList.get(position).getTime());
        rv.setTextViewText(R.id.widget_customer_name, mAppointmentsList.get(position).getCustomerFirstName() + " " + mAppointmentsList.get(position).getCustomerLastName());
        rv.setTextViewText(R.id.widget_appointment_service, mAppointmentsList.get(position).getServiceName());

        Intent fillIntent = new Intent();
        // The click carries only the row number under EXTRA_LIST_VIEW_ROW_NUMBER, which is merged
        // into the collection's click template.
        fillIntent.putExtra(AppointmentWidgetProvider.EXTRA_LIST_VIEW_ROW_NUMBER, position);
        rv.setOnClickFillInIntent(R.id.widget_appointment_item_layout, fillIntent);

        return rv;
    }


    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single appointment_widget_list_item layout.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
