package zalnono.android.appointmentmanager.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import zalnono.android.appointmentmanager.R;

/**
 * Thin query helper over the appointment database. Every method runs against the open database
 * held in sqLiteDatabase, so that field must be set before any call.
 */
public class  AppointmentDatabaseAdapter implements DatabaseInterface {

    /**
     * Static and written by the DatabaseHelper constructor, so it holds whichever context built
     * the last helper. onCreate reads its resources through it.
     */
    private static Context mContext;
    private SQLiteDatabase sqLiteDatabase;

        /**
         * Despite the name, this returns the raw isSyncToGoogleCal text of one appointment. The
         * schema default for that column is '0'. If there is no row with this id, the read throws,
         * the exception is swallowed, and the starting value "0" comes back.
         */
        public String fetchSavedGoogleCalEventIdFromAppointment(int appId){
            Cursor cursor;
            String isSyncToCal = "0";
            try {
                String query = "SELECT isSyncToGoogleCal from Appointments where _id = " +appId;
                cursor = sqLiteDatabase.rawQuery(query, null);
                // The result of moveToFirst is ignored. On an empty result the following getString
                // fails, and the catch block turns that into the default return value.
                cursor.moveToFirst();
                isSyncToCal = cursor.getString(cursor.getColumnIndex("isSyncToGoogleCal"));
            }catch (Exception e){
                e.printStackTrace();
            }
            return isSyncToCal;
        }


    /**
     * Returns the appointments whose isSyncToGoogleCal equals the given text, joined to customer
     * and type names. It returns null if the query throws, so callers must check for null. The
     * select list has no _id alias.
     */
    public Cursor fetchAppointmentsForUpdateOnlineGoogleCalendar(String googleCalendarId) {
        Cursor cursor = null;
        try {
            // Left outer joins keep appointments whose customer or type row is missing. In that
            // case those name columns read as null.
            String query = "SELECT Appointments.customerId customerId, Appointments.appointmentDate appointmentDate, " +
                    "Appointments.toAppointmentTime toAppointmentTime, Appointments.note note, Appointments.location location, " +
                    "Customers.customerName customerName, Customers.countryCode countryCode, Customers.phoneNumber phoneNumber, " +
                    "AppointmentTypes.typeName appointmentTypeName, Appointments.appointmentTypeId appointmentTypeId FROM Appointments " +
                    "LEFT OUTER JOIN Customers ON Customers._id = Appointments.customerId " +
                    "LEFT OUTER JOIN AppointmentTypes ON AppointmentTypes._id = Appointments.appointmentTypeId " +
                    "WHERE isSyncToGoogleCal = ?";
            cursor = sqLiteDatabase.rawQuery(query, new String[]{googleCalendarId});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns only appointments that are unsynced both ways, where isSyncToGoogleCal is 0 and
     * isSync is 0. The first column is aliased _id, which Cursor-based adapters require. It
     * returns null on an SQL error.
     */
    public Cursor fetchAppointmentsForOnlineGoogleCalendar() {
        Cursor cursor = null;
        try {
            String query = "SELECT Appointments._id _id, Appointments.customerId customerId, Appointments.appointmentDate appointmentDate, " +
                    "Appointments.toAppointmentTime toAppointmentTime, Appointments.note note, Appointments.location location, " +
                    "Customers.customerName customerName, Customers.countryCode countryCode, Customers.phoneNumber phoneNumber, " +
                    "AppointmentTypes.typeName appointmentTypeName, Appointments.appointmentTypeId appointmentTypeId FROM Appointments " +
                    "LEFT OUTER JOIN Customers ON Customers._id = Appointments.customerId " +
                    "LEFT OUTER JOIN AppointmentTypes ON AppointmentTypes._id = Appointments.appointmentTypeId " +
                    "WHERE isSyncToGoogleCal = 0" + " AND " +
                    "isSync = 0";

            cursor = sqLiteDatabase.rawQuery(query, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cursor;
    }


    /**
     * Overwrites the message fields of one SentHistory row. It returns the number of rows changed:
     * 0 if no row has that id, and also 0 if the update fails, because the exception is swallowed.
     */
    public long updateStatusToSentHistory(int rowid, String phoneNumber, String status, String body, String currentTimeStamp,int code){
        long it = 0;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("phoneNumber", phoneNumber);
            initialValues.put("status", status);
            initialValues.put("messageBody", body);
            initialValues.put("dateString", currentTimeStamp);
            // The reminderCode column defaults to 0 on insert, but it is always replaced here.
            initialValues.put("reminderCode", code);

            it = sqLiteDatabase.update("SentHistory", initialValues, "_id"
                    + " = " + rowid, null);
        }catch (SQLException e){

        }
        return it;
    }

    /**
     * True when at least one appointment starts at exactly this timestamp. This is an exact
     * equality match, so an appointment that merely overlaps the time is not found. The cursor is
     * never closed.
     */
    public boolean isPresentInAppointmentTable(long milliseconds) {
        Cursor cursor = null;
        boolean isAppointmentExists = false;
        try {
            String query = "SELECT Appointments._id _id, Appointments.appointmentDate appointmentDate FROM Appointments WHERE appointmentDate = " + milliseconds;

            cursor = sqLiteDatabase.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                isAppointmentExists = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isAppointmentExists;
    }


    /**
     * True when the SpecialDays row for this exact day value marks this time as excluded. The day
     * is inlined into the SQL while the time is bound as a parameter. Both must match the stored
     * text and format exactly.
     */
    public boolean isPresentInSpecialDateTableForNonWorkingSlot(long milliseconds, String time) {
        Cursor cursor = null;
        boolean isSlotExists = false;
        try {
            String query = "SELECT SpecialDays._id _id, SpecialDays.day day FROM SpecialDays WHERE day = " + milliseconds+" AND isWorkingTime = 'excluded' AND time = ?";

            cursor = sqLiteDatabase.rawQuery(query, new String[]{time});
            Log.d("Non working slots QUERY====>", query);
            if (cursor != null && cursor.getCount() > 0) {
                isSlotExists = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSlotExists;
    }

    /**
     * True when the given day value has a SpecialDays row with isWorkingDay 'N'. A day that has no
     * SpecialDays row at all returns false.
     */
    public boolean isPresentInSpecialDateTableForNonWorkingDay(long selectedDate) {
        Cursor cursor = null;
        boolean isNonWorkingDayExists = false;
        try {
            String query = "SELECT SpecialDays._id _id, SpecialDays.day day FROM SpecialDays WHERE day = " + selectedDate+" AND isWorkingDay = 'N'";
            cursor = sqLiteDatabase.rawQuery(query, null);
            Log.d("QUERY====>", query);
            if (cursor != null && cursor.getCount() > 0) {
                isNonWorkingDayExists = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isNonWorkingDayExists;
    }

    /**
     * selectedDate is not used; only the weekday text is matched. onCreate seeds three-letter
     * names from 'Mon' to 'Sun', so the caller must pass that same form. A fresh database seeds
     * Sat and Sun as 'N'.
     */
    public boolean isPresentInWeeklyWorkingTableForNonWorkingDay(long selectedDate, String day) {
        Cursor cursor = null;
        boolean isNonWorkingDayExists = false;
        try {
            String query = "SELECT WeeklyWorking._id _id, WeeklyWorking.weekDay weekDay FROM WeeklyWorking WHERE weekDay = ? "+" AND isWorking = 'N'" ;
            cursor = sqLiteDatabase.rawQuery(query, new String[]{day});

            Log.d("QUERY====>", query);
            if (cursor != null && cursor.getCount() > 0) {
                isNonWorkingDayExists = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isNonWorkingDayExists;
    }


    /**
     * Returns the type's defaultDuration as text. It falls back to "0.0", the same as the column
     * default, when the id is not found or the query fails.
     */
    public String getdurationFromTypeId(int typeId) {
        Cursor cursor;
        String duration = "0.0";
        try {
            String query = "SELECT defaultDuration from AppointmentTypes where _id = " + typeId;
            cursor = sqLiteDatabase.rawQuery(query, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    duration = cursor.getString(cursor.getColumnIndex("defaultDuration"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Returns the customerId of the first Attendees row for the appointment, or 0 if there is
     * none. With several attendees, which row counts as first is not defined because there is no
     * ORDER BY.
     */
    public int getCustomerIdFromTable(int appId) {
        String query = "select customerId from Attendees where appointmentId = " + appId;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        int custId = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                custId = cursor.getInt(cursor.getColumnIndex("customerId"));
            }
        }
        // This dereferences cursor even on the path where it was null-checked above.
        if (!cursor.isClosed())
            cursor.close();
        return custId;
    }

    /**
     * Sums balaceAmount, with that column spelling, over every appointment the customer attends.
     * With no rows, moveToFirst fails and 0 is returned. For example, balances of 150 and 250 give
     * 400.
     */
    public long getShortBalance(int custId) {
        long cash = 0;
        // SQLite matches unquoted table and column names without regard to case, so attendees,
        // appointments and customerID resolve to the tables and columns created in onCreate.
        String query = "select sum(appointments.balaceAmount) shortAmount, appointmentId from attendees join appointments on attendees.appointmentId = appointments._id where attendees.customerID = "+custId+" group by attendees.customerId";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst())
                cash = cursor.getLong(cursor.getColumnIndex("shortAmount"));
        }
        if (!cursor.isClosed())
            cursor.close();
        return cash;
    }

    /**
     * Opens or creates AppointmentDB at schema version 19. onCreate builds the full current
     * schema, because onUpgrade does nothing.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Raising this number calls onUpgrade, not onCreate. With an empty onUpgrade, existing
         * installs keep their old tables unchanged.
         */
        private static final int DATABASE_VERSION = 19;
        private static final String DATABASE_NAME = "AppointmentDB";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            // This must run before onCreate, which the framework calls lazily when the database is
            // first opened. onCreate reads string resources through this context.
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase database) {

            // create table Customers
            database.execSQL("CREATE TABLE IF NOT EXISTS Customers(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerName TEXT, countryCode TEXT, phoneNumber TEXT, email TEXT, address TEXT, customerNote TEXT, contactPhoto TEXT DEFAULT '');");
            // create table AppointmentTypes
            database.execSQL("CREATE TABLE IF NOT EXISTS AppointmentTypes(_id INTEGER PRIMARY KEY AUTOINCREMENT, typeName TEXT, typeColor TEXT DEFAULT '#D9D9D9', defaultAmount LONG DEFAULT 0, defaultDuration TEXT DEFAULT '0.0');");
            // create table Appointments
            database.execSQL("CREATE TABLE IF NOT EXISTS Appointments(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, appointmentDate LONG DEFAULT 0, appointmentTypeId INTEGER, status INTEGER DEFAULT 0, amount LONG DEFAULT 0, nextAppointmentDate LONG DEFAULT 0, nextAppointmentTypeId INTEGER DEFAULT 0, isSync INTEGER DEFAULT 0, duration TEXT DEFAULT '0.0', note TEXT, toAppointmentTime LONG DEFAULT 0, toNextAppointmentTime LONG DEFAULT 0, location TEXT, nextLocation TEXT, nextNote TEXT, savedAppointmentIdToServer TEXT DEFAULT '0', addedBy TEXT, appDate TEXT DEFAULT 'x',isSyncToGoogleCal TEXT DEFAULT '0', receivedAmount LONG DEFAULT 0,balaceAmount LONG DEFAULT 0);");
            // create table MessageTemplates
            database.execSQL("CREATE TABLE IF NOT EXISTS MessageTemplates(_id INTEGER PRIMARY KEY AUTOINCREMENT, templateType INTEGER, title TEXT, emailSubject TEXT, templateBody TEXT);");
            // create table AppointmentReminder
            database.execSQL("CREATE TABLE IF NOT EXISTS AppointmentReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, appointmentId INTEGER, reminderDate LONG DEFAULT 0, remindBeforeFlag INTEGER DEFAULT 0);");
            // create table SMSReminder
            database.execSQL("CREATE TABLE IF NOT EXISTS SMSReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, appointmentId INTEGER, reminderDate LONG DEFAULT 0, remindBeforeFlag INTEGER DEFAULT 0, reminderCode INTEGER DEFAULT 0);");
            // create table EventReminder
            database.execSQL("CREATE TABLE IF NOT EXISTS EventReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, reminderDate LONG DEFAULT 0,reminderCode INTEGER DEFAULT 0);");
            // create table CustomerEvents
            database.execSQL("CREATE TABLE IF NOT EXISTS CustomerEvents(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, birthday LONG DEFAULT 0, anniversary LONG DEFAULT 0, other LONG DEFAULT 0);");
            // create table Attendees
            database.execSQL("CREATE TABLE IF NOT EXISTS Attendees(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, appointmentId INTEGER);");
            // create table Message History
            database.execSQL("CREATE TABLE IF NOT EXISTS SentHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerName TEXT, phoneNumber TEXT, status TEXT, dateString TEXT, messageBody TEXT, appointmentDate TEXT, appointmentType TEXT, location TEXT, reminderCode INTEGER DEFAULT 0);");
            // create table Weekly working for week list
            database.execSQL("CREATE TABLE IF NOT EXISTS WeeklyWorking(_id INTEGER PRIMARY KEY AUTOINCREMENT, weekDay TEXT, isWorking TEXT, timeOneFrom TEXT, timeOneTo TEXT);");
            // create table Excluded Time
            database.execSQL("CREATE TABLE IF NOT EXISTS ExcludeTime(_id INTEGER PRIMARY KEY AUTOINCREMENT, excludedTime TEXT, weekDayId INTEGER DEFAULT 0);");
            // create table Special Days (SpecialDays)
            database.execSQL("CREATE TABLE IF NOT EXISTS SpecialDays(_id INTEGER PRIMARY KEY AUTOINCREMENT, day LONG, isWorkingDay TEXT, time TEXT, isWorkingTime TEXT);");

            // Lowercase and uppercase table names both resolve in queries, as noted above.
            database.execSQL("CREATE TABLE IF NOT EXISTS Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, locationName TEXT);");

            database.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");

            database.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");

            database.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");

            database.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");

       /* For initially adding default days in to week list and for weekly working*/
            database.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) " + "VALUES('Mon','Y','08:00 AM','07:00 PM')");
            // Seeds one row per weekday. Working days are Monday to Friday, 08:00 AM to 07:00 PM.
            // These weekDay strings are the keys that the weekly non-working lookup matches on.
            database.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) " + "VALUES('Tue','Y','08:00 AM','07:00 PM')");
            database.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) " + "VALUES('Wed','Y','08:00 AM','07:00 PM')");
            database.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) " + "VALUES('Thu','Y','08:00 AM','07:00 PM')");
            database.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) " + "VALUES('Fri','Y','08:00 AM','07:00 PM')");
            database.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) " + "VALUES('Sat','N','08:00 AM','07:00 PM')");
            database.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) " + "VALUES('Sun','N','08:00 AM','07:00 PM')");

       /*For adding new default appointment Types*/
            String type1 = mContext.getResources().getString(R.string.s_default_type_1);
            // The names come from string resources and are bound as parameters, so localized text
            // containing quotes is stored unchanged. The remaining values repeat the column
            // defaults.
            database.execSQL("INSERT INTO AppointmentTypes(typeName,typeColor,defaultAmount,defaultDuration) " + "VALUES(?,'#D9D9D9',0,'0.0')", new Object[]{type1});
            String type2 = mContext.getResources().getString(R.string.s_default_type_2);
            database.execSQL("INSERT INTO AppointmentTypes(typeName,typeColor,defaultAmount,defaultDuration) " + "VALUES(?,'#D9D9D9',0,'0.0')", new Object[]{type2});

       /*For adding default message templates*/
            // message template type - 1 email   2 - SMS
            String title = mContext.getResources().getString(R.string.s_title_confr_sms);
            String templateBody = mContext.getResources().getString(R.string.s_body_1);
            // The first number in VALUES is templateType: 2 for SMS, with an empty emailSubject.
            database.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) " + "VALUES(2,?,'',?)", new Object[]{title, templateBody});

            title = mContext.getResources().getString(R.string.s_title_reminder_sms);
            templateBody = mContext.getResources().getString(R.string.s_body_2);
            database.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) " + "VALUES(2,?,'',?)", new Object[]{title, templateBody});

            title = mContext.getResources().getString(R.string.s_title_offer_sms);
            templateBody = mContext.getResources().getString(R.string.s_body_3);
            database.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) " + "VALUES(2,?,'',?)", new Object[]{title, templateBody});

            title = mContext.getResources().getString(R.string.s_title_app_email);
            String emailSubject = mContext.getResources().getString(R.string.s_email_sub_1);
            templateBody = mContext.getResources().getString(R.string.s_body_4);
            // Email templates, templateType 1, also bind a subject.
            database.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) " + "VALUES(1,?,?,?)", new Object[]{title, emailSubject, templateBody});

            title = mContext.getResources().getString(R.string.s_title_offer_email);
            emailSubject = mContext.getResources().getString(R.string.s_email_sub_2);
            templateBody = mContext.getResources().getString(R.string.s_body_5);
            database.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) " + "VALUES(1,?,?,?)", new Object[]{title, emailSubject, templateBody});

            title = mContext.getResources().getString(R.string.s_title_thank_you_sms);
            templateBody = mContext.getResources().getString(R.string.s_body_0);
            database.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) " + "VALUES(2,?,'',?)", new Object[]{title, templateBody});

            title = mContext.getResources().getString(R.string.s_title_anniversary_event_sms);
            templateBody = mContext.getResources().getString(R.string.s_body_annivarsary_template);
            database.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) " + "VALUES(2,?,'',?)", new Object[]{title, templateBody});

            title = mContext.getResources().getString(R.string.s_title_birthday_event_sms);
            templateBody = mContext.getResources().getString(R.string.s_body_birthday_template);
            database.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) " + "VALUES(2,?,'',?)", new Object[]{title, templateBody});

            title = mContext.getResources().getString(R.string.s_title_thanx_email);
            templateBody = mContext.getResources().getString(R.string.s_body_completedEmail_template);
            // This email template is stored with an empty subject.
            database.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) " + "VALUES(1,?,'',?)", new Object[]{title, templateBody});

            title = mContext.getResources().getString(R.string.s_cancelled_sms);
            templateBody = mContext.getResources().getString(R.string.s_body_cancelled_template);
            database.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) " + "VALUES(2,?,'',?)", new Object[]{title, templateBody});


        
        /*End for adding default message templates*/
        }

        /**
         * Left empty on purpose. A version bump changes no schema and keeps all existing data.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }
}
