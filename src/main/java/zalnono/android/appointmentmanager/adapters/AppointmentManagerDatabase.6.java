/*
 * Runs read-only SQL queries against the local SQLite database held in mDb, for appointments,
 * reminder alarms, SMS templates, message history, calendar sync rows and invoices. Each method
 * builds a SQL string and runs it with rawQuery. It then either reduces the cursor to a number, a
 * list or model objects and closes it, or returns the open cursor, which the caller must then move
 * and close. Failures are caught inside each method, so callers see 0, an empty list, an empty
 * string or a null cursor rather than an exception. Most methods expect mDb to be open already;
 * the two calendar sync methods call open() and close() themselves.
 */
package zalnono.android.appointmentmanager.adapters;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Calendar;
import zalnono.android.appointmentmanager.models.AppointmentService;
import zalnono.android.appointmentmanager.models.GoogleAppointment;
import zalnono.android.appointmentmanager.models.SMSTemplate;
import zalnono.android.appointmentmanager.models.Utilities;

public class AppointmentManagerDatabase {

    /**
     * Shared database handle used by every query here. Methods that catch only SQLException let
     * other runtime exceptions, such as one from a null handle, reach the caller, while methods
     * catching Exception turn them into a default result.
     */
    private SQLiteDatabase mDb;

    /**
     * Counts appointments whose appointmentDate equals selectedDate exactly, leaving out rows with
     * status 3. The caller must pass the date in the same form it is stored in: a value that
     * carries a time of day matches no rows and yields 0.
     */
    public int getDayWiseAppointmentCounts(long selectedDate){

        int totalCount = 0;

        try {
            String query = "SELECT COUNT(BookedAppointments.appointmentId) AS dayWiseCount FROM BookedAppointments"
                    + " WHERE BookedAppointments.appointmentDate = " + selectedDate
                    + " AND BookedAppointments.status NOT IN (3)";

            Cursor cursor = mDb.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // COUNT always returns one row, so moveToFirst succeeds even when nothing
                    // matches, and the count is then 0.
                    totalCount = cursor.getInt(cursor.getColumnIndex("dayWiseCount"));
                }
                // The cursor is closed here because only the extracted int leaves the method.
                if(!cursor.isClosed())
                    cursor.close();
            }
        } catch(Exception e) {
            // Any failure leaves totalCount at its starting value of 0.
            e.printStackTrace();
        }

        return totalCount;
    }

    /**
     * Collects every alarmCode stored for the appointment, in cursor order and with duplicates
     * kept; returns an empty list when there are none or when the query throws SQLException.
     */
    public ArrayList<Integer> getSMSAlarmsCodesOfAppointment(int appointmentId) {
        ArrayList<Integer> codes = new ArrayList<Integer>();
        String query = "SELECT alarmCode FROM SMSAlarm WHERE appointmentId = " + appointmentId;
        try {
            Cursor cursor = mDb.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        codes.add(cursor.getInt(cursor.getColumnIndex("alarmCode")));
                    } while (cursor.moveToNext());
                }
                if(!cursor.isClosed())
                    cursor.close();
            }
        } catch(SQLException e) {
            e.printStackTrace();
        }
        return codes;
    }

    /**
     * Same collection as getSMSAlarmsCodesOfAppointment, but read from ReminderAlarm.
     */
    public ArrayList<Integer> getReminderAlarmsCodesOfAppointment(int appointmentId) {
        ArrayList<Integer> codes = new ArrayList<Integer>();
        String query = "SELECT alarmCode FROM ReminderAlarm WHERE appointmentId = " + appointmentId;
        try {
            Cursor cursor = mDb.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        codes.add(cursor.getInt(cursor.getColumnIndex("alarmCode")));
                    } while (cursor.moveToNext());
                }
                if(!cursor.isClosed())
                    cursor.close();
            }
        } catch(SQLException e) {
            e.printStackTrace();
        }
        return codes;
    }

    /**
     * Same pattern keyed by clientId over EventSMSAlarm, so one client can yield several codes.
     */
    public ArrayList<Integer> getEventSMSAlarmsCodesOfClient(int clientId) {
        ArrayList<Integer> codes = new ArrayList<Integer>();
        String query = "SELECT alarmCode FROM EventSMSAlarm WHERE clientId = " + clientId;
        try {
            Cursor cursor = mDb.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        codes.add(cursor.getInt(cursor.getColumnIndex("alarmCode")));
                    } while (cursor.moveToNext());
                }
                if(!cursor.isClosed())
                    cursor.close();
            }
        } catch(SQLException e) {
            e.printStackTrace();
        }
        return codes;
    }

    /**
     * Returns an open cursor holding only the alarmTime column; the caller must move it to a row
     * and close it. The result is null if the query throws SQLException.
     */
    public Cursor getEventSMSAlarmOfClient(int clientId){
        String query = "SELECT alarmTime FROM EventSMSAlarm WHERE clientId = " + clientId;
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
        } catch(SQLException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Counts SMS alarms whose alarmTime is strictly later than the time from
     * Utilities.getNormalizedTime(). Errors are swallowed without logging and give 0.
     */
    public int getAppointmentReminderCount(){
        int remCount = 0;
        try {
            String query = "SELECT COUNT(1) as remCount FROM SMSAlarm WHERE alarmTime > "
                    + Utilities.getNormalizedTime().getTimeInMillis();
            Cursor cursor = mDb.rawQuery(query, null);
            if(cursor != null){
                if (cursor.moveToFirst()) {
                    remCount = cursor.getInt(cursor.getColumnIndex("remCount"));
                }
                if(!cursor.isClosed())
                    cursor.close();
            }
        }catch (Exception e){
        }
        return remCount;
    }

    /**
     * Same count as getAppointmentReminderCount, taken over EventSMSAlarm.
     */
    public int getEventReminderCount(){
        int remCount = 0;
        try {
            String query = "SELECT COUNT(1) as remCount FROM EventSMSAlarm WHERE alarmTime > "
                    + Utilities.getNormalizedTime().getTimeInMillis();
            Cursor cursor = mDb.rawQuery(query, null);
            if(cursor != null){
                if (cursor.moveToFirst()) {
                    remCount = cursor.getInt(cursor.getColumnIndex("remCount"));
                }
                if(!cursor.isClosed())
                    cursor.close();
            }
        }catch (Exception e){
        }
        return remCount;
    }

    /**
     * Returns an open cursor that pairs each SMS alarm with its appointment's time, its custom
     * label and its service name. The inner joins drop any alarm whose appointment or service row
     * is missing. Exceptions are swallowed without logging, leaving a null cursor.
     */
    public Cursor getAllSavedSMSRemindersForServer(){

        Cursor cursor = null;

        try{
            String query = "SELECT SMSAlarm.appointmentId, "
                    + "SMSAlarm.alarmTime, "
                    + "BookedAppointments.appointmentTime, "
                    + "BookedAppointments.otherServiceLabel, "
                    + "Services.serviceName"
                    + " FROM SMSAlarm"
                    + " INNER JOIN BookedAppointments ON BookedAppointments.appointmentId = SMSAlarm.appointmentId"
                    + " INNER JOIN Services ON Services.serviceId = BookedAppointments.serviceId";

            cursor = mDb.rawQuery(query , null);

        }catch(SQLException e){
        }
        return cursor;
    }

    /**
     * Returns an open cursor of event alarms joined with the client's name and mobile number;
     * alarms whose client row is missing are left out by the inner join.
     */
    public Cursor getAllSavedEventSMSRemindersForServer(){

        Cursor cursor = null;

        try{
            String query = "SELECT EventSMSAlarm.clientId, "
                    + "EventSMSAlarm.alarmTime, "
                    + "EventSMSAlarm.eventId, "
                    + "Clients.firstName, "
                    + "Clients.lastName, "
                    + "Clients.mobileNumber"
                    + " FROM EventSMSAlarm"
                    + " INNER JOIN Clients ON Clients.clientId = EventSMSAlarm.clientId";

            cursor = mDb.rawQuery(query , null);

        }catch(SQLException e){
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns an open cursor over every SMSAlarm row, unfiltered, with appointmentId, alarmTime
     * and alarmCode.
     */
    public Cursor getAllSavedSMSReminders(){

        Cursor cursor = null;

        try{
            String query = "SELECT appointmentId, "
                                + "alarmTime, "
                                + "alarmCode"
                                + " FROM SMSAlarm";

            cursor = mDb.rawQuery(query , null);

        }catch(SQLException e){
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Same columns as getAllSavedSMSReminders, read from ReminderAlarm.
     */
    public Cursor getAllSavedReminders(){

        Cursor cursor = null;

        try{
            String query = "SELECT appointmentId, "
                                + "alarmTime, "
                                + "alarmCode"
                                + " FROM ReminderAlarm";

            cursor = mDb.rawQuery(query , null);

        }catch(SQLException e){
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns every EventSMSAlarm row, with eventId included; the caller owns the cursor.
     */
    public Cursor getAllSavedEventSMSReminders(){

        Cursor cursor = null;

        try{
            String query = "SELECT clientId, "
                    + "alarmTime, "
                    + "alarmCode, "
                    + "eventId"
                    + " FROM EventSMSAlarm";

            cursor = mDb.rawQuery(query , null);

        }catch(SQLException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Counts every booked appointment regardless of status or date.
     */
    public int getAppointmentCount() {
        int appCount = 0;
        try {
            Cursor cursor = mDb.rawQuery("SELECT COUNT(appointmentId) as appCount FROM BookedAppointments", null);
            if(cursor != null) {
                if (cursor.moveToFirst()) {
                    appCount = cursor.getInt(cursor.getColumnIndex("appCount"));
                }
                if(!cursor.isClosed())
                    cursor.close();
            }
        }catch (Exception e){
        }
        return appCount;
    }

    /**
     * Counts appointments with one exact status inside an inclusive date range. For example, start
     * 100 and end 200 include rows dated 100 and 200.
     */
    public int getAppointmentCountOfDateRange(long mSelectedStartDate, long mSelectedEndDate, int status) {
        int appCount = 0;
        try {
            String query = "SELECT COUNT(appointmentId) as appCount FROM BookedAppointments";

            // The parentheses keep the two date bounds grouped before the status test is ANDed on.
            query += " WHERE (appointmentDate >= " + mSelectedStartDate +
                    " AND appointmentDate <= " + mSelectedEndDate + ")"
                    + " AND status = " + status;
            Cursor cursor = mDb.rawQuery(query, null);
            if(cursor != null) {
                if (cursor.moveToFirst()) {
                    appCount = cursor.getInt(cursor.getColumnIndex("appCount"));
                }
                if(!cursor.isClosed())
                    cursor.close();
            }
        }catch (Exception e){
        }
        return appCount;
    }

    /**
     * Sums billAmount over an inclusive date range, for every status, unlike
     * getAppointmentCountOfDateRange, which filters on one status. The sum is read through getInt,
     * so the result is an int.
     */
    public int getAmountTotalOfDateRange(long mSelectedStartDate, long mSelectedEndDate) {
        int amount = 0;
        try {
            String query = "SELECT SUM(billAmount) as totalAmount FROM BookedAppointments";

            query += " WHERE appointmentDate >= " + mSelectedStartDate +
                    " AND appointmentDate <= " + mSelectedEndDate ;
            Cursor cursor = mDb.rawQuery(query, null);
            if(cursor != null) {
                if (cursor.moveToFirst()) {
                    amount = cursor.getInt(cursor.getColumnIndex("totalAmount"));
                }
                if(!cursor.isClosed())
                    cursor.close();
            }
        }catch (Exception e){
        }
        return amount;
    }

    /**
     * Same inclusive-range sum over the Expenses table, using expenseDate and expenseAmount.
     */
    public int getExpenseAmountTotalOfDateRange(long mSelectedStartDate, long mSelectedEndDate) {
        int amount = 0;
        try {
            String query = "SELECT SUM(expenseAmount) as totalAmount FROM Expenses";

            query += " WHERE expenseDate >= " + mSelectedStartDate +
                    " AND expenseDate <= " + mSelectedEndDate ;
            Cursor cursor = mDb.rawQuery(query, null);
            if(cursor != null) {
                if (cursor.moveToFirst()) {
                    amount = cursor.getInt(cursor.getColumnIndex("totalAmount"));
                }
                if(!cursor.isClosed())
                    cursor.close();
            }
        }catch (Exception e){
        }
        return amount;
    }

    /**
     * Builds one entry per service that has at least one appointment in the inclusive date range,
     * holding the appointment count, the summed bill amount, the name and the colour. The inner
     * join drops appointments whose service row is missing.
     */
    public ArrayList<AppointmentService> getAllServicesWithAmount(long startDate, long endDate) {
        ArrayList<AppointmentService> services = new ArrayList<AppointmentService>();
        String query = "SELECT COUNT(BookedAppointments.appointmentId) as appointmentsCount"
                + ", SUM(BookedAppointments.billAmount) as totalAmount"
                + ", Services.serviceName"
                + ", Services.color"
                + " FROM BookedAppointments"
                + " INNER JOIN Services ON Services.serviceId = BookedAppointments.serviceId"
                + " WHERE BookedAppointments.appointmentDate >= " + startDate
                + " AND BookedAppointments.appointmentDate <= " + endDate
                + " GROUP BY BookedAppointments.serviceId";

        try{
            Cursor cursor = mDb.rawQuery(query, null);
            if(cursor != null){
                if (cursor.moveToFirst()) {
                    do {
                        AppointmentService service = new AppointmentService();
                        // the service id field carries the appointment count here
                        service.setServiceId(cursor.getInt(cursor.getColumnIndex("appointmentsCount")));
                        // The summed amount is stored as a string because the model's cost is set
                        // as text.
                        service.setCost(String.valueOf(cursor.getInt(cursor.getColumnIndex("totalAmount"))));
                        service.setServiceName(cursor.getString(cursor.getColumnIndex("serviceName")));
                        service.setColor(cursor.getString(cursor.getColumnIndex("color")));
                        services.add(service);
                    } while (cursor.moveToNext());
                }
                if(!cursor.isClosed())
                    cursor.close();
            }
        }catch (Exception e){
        }
        return services;
    }

    /**
     * Returns an open cursor with the title, body and systemTemplate flag of one template; the
     * cursor is empty when no row has that id.
     */
    public Cursor getTemplate(int templateId){
        String query = "SELECT templateTypeName, "
                                + "templateBody, "
                                + "systemTemplate FROM SMSTemplates"
                                + " WHERE templateId = " + templateId;
        Cursor cursor = null;
        try{
            cursor = mDb.rawQuery(query, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Reads the body of one template and closes the cursor itself. It returns an empty string both
     * when no row matches and when the query fails.
     */
    public String getTemplateBody(int templateId){
        String query = "SELECT templateBody FROM SMSTemplates"
                + " WHERE templateId = " + templateId;
        Cursor cursor = null;
        try{
            cursor = mDb.rawQuery(query, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        String body = "";
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                body = cursor.getString(cursor.getColumnIndex("templateBody"));
            }
            if (!cursor.isClosed())
                cursor.close();
        }
        return body;
    }

    /**
     * Loads every SMS template into model objects in cursor order; the systemTemplate column is
     * passed to setIsUsed. The list is empty when the query fails or the table is empty.
     */
    public ArrayList<SMSTemplate> getAllSMSTemplates(){

        ArrayList<SMSTemplate> templates = new ArrayList<SMSTemplate>();
        Cursor cursor = null;
        try{
            cursor = mDb.rawQuery("SELECT templateId, "
                                            + "templateTypeName, "
                                            + "templateBody, "
                                            + "systemTemplate"
                                            + " FROM SMSTemplates", null);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(cursor != null){
            if (cursor.moveToFirst()) {
                do {
                    SMSTemplate template = new SMSTemplate();
                    template.setTemplateId(cursor.getInt(cursor.getColumnIndex("templateId")));
                    template.setTemplateTitle(cursor.getString(cursor.getColumnIndex("templateTypeName")));
                    template.setTemplateBody(cursor.getString(cursor.getColumnIndex("templateBody")));
                    template.setIsUsed(cursor.getInt(cursor.getColumnIndex("systemTemplate")));
                    templates.add(template);
                } while (cursor.moveToNext());
            }
            if(!cursor.isClosed())
                cursor.close();
        }

        return templates;
    }

    /**
     * Builds a template list for export that uses the row position instead of the stored
     * templateId, and adds the createdOn text.
     */
    public ArrayList<SMSTemplate> getAllSMSTemplatesToExport(){

        ArrayList<SMSTemplate> templates = new ArrayList<SMSTemplate>();
        Cursor cursor = null;
        try{
            cursor = mDb.rawQuery("SELECT templateTypeName, "
                            + "templateBody, "
                            + "createdOn"
                            + " FROM SMSTemplates", null);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(cursor != null){
            if (cursor.moveToFirst()) {
                // Ids start at 1 and rise with cursor order, so three rows become 1, 2 and 3
                // whatever ids they hold in the table.
                int index = 1;
                do {
                    SMSTemplate template = new SMSTemplate();
                    template.setTemplateId(index);
                    template.setTemplateTitle(cursor.getString(cursor.getColumnIndex("templateTypeName")));
                    template.setTemplateBody(cursor.getString(cursor.getColumnIndex("templateBody")));
                    template.setDateTime(cursor.getString(cursor.getColumnIndex("createdOn")));
                    templates.add(template);
                    index++;
                } while (cursor.moveToNext());
            }
            if(!cursor.isClosed())
                cursor.close();
        }

        return templates;
    }

    /**
     * Returns an open cursor of message history joined with client details, newest alarmTime
     * first. A positive messageStatus keeps only that status, while 0 or a negative value keeps
     * all statuses. Status 2 is left out in both branches, so passing 2 yields an empty cursor.
     */
    public Cursor getMessageHistory(int messageStatus) {

        String query = "SELECT MessageHistory.historyId, "
                + "MessageHistory.appointmentTime, "
                + "MessageHistory.alarmTime, "
                + "MessageHistory.alarmCode, "
                + "MessageHistory.appointmentId, "
                + "MessageHistory.clientId, "
                + "MessageHistory.messageType, "
                + "MessageHistory.messageStatus, "
                + "MessageHistory.statusCause, "
                + "MessageHistory.smsBody, "
                + "Clients.firstName, "
                + "Clients.lastName, "
                + "Clients.mobileNumber"
                + " FROM MessageHistory"
                + " INNER JOIN Clients ON Clients.clientId = MessageHistory.clientId";
        if (messageStatus > 0) {
            query += " WHERE MessageHistory.messageStatus = " + messageStatus + " AND MessageHistory.messageStatus <> 2";
        } else {
            query += " WHERE MessageHistory.messageStatus <> 2";
        }
        query += " ORDER BY MessageHistory.alarmTime DESC";

        Cursor cursor = null;
        try{
            cursor = mDb.rawQuery(query, null);
        }catch(Exception e) {
        }
        return cursor;
    }

    /**
     * Returns only status-2 history rows whose alarmTime is strictly after startDate, oldest
     * first. These are exactly the rows that getMessageHistory leaves out.
     */
    public Cursor getThisWeekAndLaterReminders(long startDate){

        Cursor cursor = null;

        String query = "SELECT MessageHistory.historyId, "
                + "MessageHistory.appointmentTime, "
                + "MessageHistory.alarmTime, "
                + "MessageHistory.alarmCode, "
                + "MessageHistory.appointmentId, "
                + "MessageHistory.clientId, "
                + "MessageHistory.messageType, "
                + "MessageHistory.messageStatus, "
                + "MessageHistory.statusCause, "
                + "MessageHistory.smsBody, "
                + "Clients.firstName, "
                + "Clients.lastName, "
                + "Clients.mobileNumber"
                + " FROM MessageHistory"
                + " INNER JOIN Clients ON Clients.clientId = MessageHistory.clientId"
                + " WHERE MessageHistory.messageStatus = 2"
                + " AND MessageHistory.alarmTime > " + startDate
                + " ORDER BY MessageHistory.alarmTime ASC";

        try{
            cursor = mDb.rawQuery(query, null);
        }catch(Exception e) {
        }
        return cursor;
    }

    /**
     * Same as getThisWeekAndLaterReminders, but also requires messageType to equal the eventId
     * argument.
     */
    public Cursor getThisWeekAndLaterRemindersOfEvents(long startDate, int eventId){

        Cursor cursor = null;

        String query = "SELECT MessageHistory.historyId, "
                + "MessageHistory.appointmentTime, "
                + "MessageHistory.alarmTime, "
                + "MessageHistory.alarmCode, "
                + "MessageHistory.appointmentId, "
                + "MessageHistory.clientId, "
                + "MessageHistory.messageType, "
                + "MessageHistory.messageStatus, "
                + "MessageHistory.statusCause, "
                + "MessageHistory.smsBody, "
                + "Clients.firstName, "
                + "Clients.lastName, "
                + "Clients.mobileNumber"
                + " FROM MessageHistory"
                + " INNER JOIN Clients ON Clients.clientId = MessageHistory.clientId"
                + " WHERE MessageHistory.messageStatus = 2"
                + " AND MessageHistory.messageType = " + eventId
                + " AND MessageHistory.alarmTime > " + startDate
                + " ORDER BY MessageHistory.alarmTime ASC";

        try{
            cursor = mDb.rawQuery(query, null);
        }catch(Exception e) {
        }
        return cursor;
    }

    /**
     * Counts status-2 history rows whose alarmTime falls strictly between the normalized current
     * time and the next local midnight.
     */
    public int getTodayRemindersCount(){
        int remCount = 0;
        long currentDate = Utilities.getNormalizedTime().getTimeInMillis();
        // Adding one day and then zeroing the time fields gives the start of the following day.
        // For example, 15:30 on one day becomes 00:00:00.000 of the next day.
        Calendar tomorrowDate = Calendar.getInstance();
        tomorrowDate.add(Calendar.DATE, 1);
        tomorrowDate.set(Calendar.HOUR_OF_DAY, 0);
        tomorrowDate.set(Calendar.MINUTE, 0);
        tomorrowDate.set(Calendar.SECOND, 0);
        tomorrowDate.set(Calendar.SECOND, 0);
        tomorrowDate.set(Calendar.MILLISECOND, 0);
        String query = "SELECT COUNT(historyId) as remCount FROM MessageHistory"
                + " WHERE messageStatus = 2"
                + " AND alarmTime > " + currentDate
                + " AND alarmTime < " + tomorrowDate.getTimeInMillis();
        try{
            Cursor cursor = mDb.rawQuery(query, null);
            if(cursor != null) {
                if (cursor.moveToFirst()) {
                    remCount = cursor.getInt(cursor.getColumnIndex("remCount"));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }catch(Exception e){
        }
        return remCount;
    }

    /**
     * Opens the database and reads calendar sync rows with isSynced 0 whose appointment status is
     * not 3, joined with the appointment and its service. It turns each row into a
     * GoogleAppointment with start and end times, a note, a service name, the event id and the
     * client names, then closes the database.
     */
    public ArrayList<GoogleAppointment> getAppointmentsToSyncWithGoogleCalendar() {

        ArrayList<GoogleAppointment> appointments = new ArrayList<GoogleAppointment>();
        Cursor cursor = null;

        open();
        try {
            cursor = mDb.rawQuery("SELECT BookedAppointments.appointmentTime appointmentTime, "
                                            + "BookedAppointments.appointmentId appointmentId, "
                                            + "BookedAppointments.status status, "
                                            + "BookedAppointments.otherServiceLabel otherServiceLabel, "
                                            + "BookedAppointments.duration otherServiceDuration, "
                                            + "BookedAppointments.note note, "
                                            + "BookedAppointments.completedNote completedNote, "
                                            + "CalendarSync.calendarEventId calendarEventId, "
                                            + "CalendarSync.isSynced isSynced, "
                                            + "Services.serviceName serviceName, "
                                            + "Services.duration duration"
                                            + " FROM CalendarSync"
                                            + " INNER JOIN BookedAppointments ON BookedAppointments.appointmentId = CalendarSync.appointmentId"
                                            + " INNER JOIN Services ON Services.serviceId = BookedAppointments.serviceId"
                                            + " WHERE CalendarSync.isSynced = 0"
                                           + " AND BookedAppointments.status <> 3", null);

        }catch(Exception e){
            e.printStackTrace();
        }

        if(cursor != null && cursor.moveToFirst()){

            // A single Calendar is reused for every row; setTimeInMillis resets it to each row's
            // start before minutes are added.
            Calendar endTime = Calendar.getInstance();
            do{
                GoogleAppointment appointment = new GoogleAppointment();
                appointment.setAppointmentId(cursor.getInt(cursor.getColumnIndex("appointmentId")));
                appointment.setAppointmentStatus(cursor.getInt(cursor.getColumnIndex("status")));
                appointment.setAppointmentStartTime(cursor.getLong(cursor.getColumnIndex("appointmentTime")));
                endTime.setTimeInMillis(appointment.getAppointmentStartTime());

                // a zero own duration means the appointment uses its service's duration and name
                int duration = cursor.getInt(cursor.getColumnIndex("otherServiceDuration"));
                String serviceName = cursor.getString(cursor.getColumnIndex("otherServiceLabel"));
                if(duration == 0){
                    duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    serviceName = cursor.getString(cursor.getColumnIndex("serviceName"));
                }
                // The end time is the start plus the duration in minutes. For example, a 10:00
                // start with own duration 0 and a service duration of 45 ends at 10:45.
                endTime.add(Calendar.MINUTE, duration);
                appointment.setAppointmentEndTime(endTime.getTimeInMillis());
                appointment.setNote(cursor.getString(cursor.getColumnIndex("completedNote")));
                // The completion note is preferred, and the booking note is used only when the
                // completion note is empty.
                if(appointment.getNote().length() == 0){
                    appointment.setNote(cursor.getString(cursor.getColumnIndex("note")));
                }
                appointment.setServiceName(serviceName);
                appointment.setCalendarEventId(cursor.getString(cursor.getColumnIndex("calendarEventId")));

                // Runs a second query on the same mDb for each row while this cursor is still
                // open, so its cost grows with the number of unsynced rows.
                appointment.setCustomerName(getAppointmentWiseClients(appointment.getAppointmentId()));

                appointments.add(appointment);
            }while(cursor.moveToNext());

            if(!cursor.isClosed())
                cursor.close();
        }
        // The database is closed whether or not any rows were found.
        close();

        return appointments;
    }

    /**
     * Opens the database, collects only the appointment id and calendar event id of sync rows with
     * isSynced equal to -1, then closes the database again.
     */
    public ArrayList<GoogleAppointment> getDeletedSyncEntries() {

        ArrayList<GoogleAppointment> appointments = new ArrayList<GoogleAppointment>();
        Cursor cursor = null;

        open();
        try {
            cursor = mDb.rawQuery("SELECT appointmentId, "
                                            + "calendarEventId"
                                            + " FROM CalendarSync"
                                            + " WHERE CalendarSync.isSynced = -1", null);

        }catch(Exception e){
            e.printStackTrace();
        }

        if(cursor != null && cursor.moveToFirst()){

            do{
                GoogleAppointment appointment = new GoogleAppointment();
                appointment.setAppointmentId(cursor.getInt(cursor.getColumnIndex("appointmentId")));
                appointment.setCalendarEventId(cursor.getString(cursor.getColumnIndex("calendarEventId")));

                appointments.add(appointment);

            }while(cursor.moveToNext());

            if(!cursor.isClosed())
                cursor.close();
        }
        close();

        return appointments;
    }

    /**
     * Returns an open cursor of invoices whose customer name or invoice number contains
     * searchQuery as a substring. The term is bound as an argument rather than inserted into the
     * SQL. A blank or whitespace-only term instead lists every invoice, newest invoiceDate first.
     */
    public Cursor getInvoicesBySearchCriteria(String searchQuery){
        String selectQuery = "SELECT invoiceId, " +
                "customerName, " +
                "invoiceNumber, " +
                "invoiceDate, " +
                "invoiceStatus, " +
                "total" +
                " FROM Invoices" +
                " WHERE customerName LIKE ?" +
                " OR invoiceNumber LIKE ?";
        // Both placeholders get the same term wrapped in % wildcards. For example, "12" matches
        // invoice numbers such as "A123".
        String[] selectionArgs = new String[] { "%" + searchQuery + "%", "%" + searchQuery + "%" };

        // searchQuery.trim() is called here, so the argument must be non-null.
        if(searchQuery.trim().length() == 0){
            // This branch selects invoiceStatus before invoiceDate, the reverse of the filtered
            // query. Callers must read columns by name rather than by position.
            selectQuery = "SELECT invoiceId, " +
                    "customerName, " +
                    "invoiceNumber, " +
                    "invoiceStatus, " +
                    "invoiceDate, " +
                    "total" +
                    " FROM Invoices" +
                    " ORDER BY invoiceDate DESC";
            // No placeholders remain in the unfiltered query, so the arguments are cleared.
            selectionArgs = null;
        }

        Cursor cursor = null;
        try{
            cursor = mDb.rawQuery(selectQuery, selectionArgs);
        }catch(Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns an open cursor with the full header of one invoice, including its tax, discount and
     * totals; the cursor is empty when the id does not exist.
     */
    public Cursor getInvoice(int invoiceId){
        String selectQuery = "SELECT customerName, " +
                                            "email, " +
                                            "invoiceNumber, " +
                                            "invoiceDate, " +
                                            "taxType, " +
                                            "taxPercent, " +
                                            "discountType, " +
                                            "discount, " +
                                            "invoiceStatus, " +
                                            "subtotal, " +
                                            "total" +
                                            " FROM Invoices" +
                                            " WHERE invoiceId = " + invoiceId;

        Cursor cursor = null;
        try{
            cursor = mDb.rawQuery(selectQuery, null);
        }catch(Exception e){
            e.printStackTrace();
        }
        return cursor;
    }
}
