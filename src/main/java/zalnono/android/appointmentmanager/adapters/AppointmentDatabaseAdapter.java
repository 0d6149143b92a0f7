/*
 * Stores and reads the appointment app's data in one SQLite database: appointments, customers and
 * their attendee links, appointment types, reminders, SMS history, message templates, weekly
 * working hours, excluded slots, special days, locations, and team and online-calendar details.
 * DatabaseHelper builds that schema with default rows on a new install and brings older schemas up
 * to version 19. The outer class keeps the writable SQLiteDatabase that open() or
 * getAppointmentDatabase() gets from a fresh helper, and every other method runs SQL through it.
 * Queries are built as SQL strings and returned as model lists, single values or raw cursors,
 * which the callers then read and close. fetchAppointmentsByDateSort and the customer fetches also
 * leave counts and a running amount in fields that getters read afterwards. updateExistingTemplate
 * and updateDateTimeZone open and close the database themselves.
 */
package zalnono.android.appointmentmanager.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import zalnono.android.appointmentmanager.HomeScreenActivity;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.SlotTime;

/**
 * Data access over the appointment SQLite tables. Every method runs against the open database
 * held in sqLiteDatabase, so open() or getAppointmentDatabase() must be called before any other
 * call. Most query failures are caught here: the SQLException is only printed and the cursor
 * stays null, so the method returns an empty list, a null cursor, an empty string, a zero id or a
 * default model.
 */
public class AppointmentDatabaseAdapter implements DatabaseInterface {

    /**
     * File name of the database. DatabaseHelper passes its own private copy of this name to
     * SQLiteOpenHelper, so a rename has to change both.
     */
    private static final String DATABASE_NAME = "AppointmentDB";

    /**
     * Same value as DatabaseHelper.DATABASE_VERSION. Only the helper's copy is handed to
     * SQLiteOpenHelper, so only that copy decides when onUpgrade runs.
     */
    private static final int DATABASE_VERSION = 19;

    /**
     * Full AppointmentTypes definition, the same statement onCreate runs inline. Each type row
     * carries its name, a display color, a default amount and a default duration text, which
     * getdurationFromTypeId reads back.
     */
    private static final String CREATE_TABLE_APPOINTMENT_TYPES = "CREATE TABLE IF NOT EXISTS AppointmentTypes" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "typeName TEXT, " +
            "typeColor TEXT DEFAULT '#D9D9D9', " +
            "defaultAmount LONG DEFAULT 0, defaultDuration TEXT DEFAULT '0.0');";

    /**
     * Customers definition as onCreate builds it. contactPhoto defaults to an empty string. Only
     * the nine-argument updateCustomer and insertCustomer write customerNote and contactPhoto; the
     * other customer writes leave them alone.
     */
    private static final String CREATE_TABLE_CUSTOMERS = "CREATE TABLE IF NOT EXISTS Customers" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "customerName TEXT, " +
            "countryCode TEXT, " +
            "phoneNumber TEXT, " +
            "email TEXT, " +
            "address TEXT, customerNote TEXT, contactPhoto TEXT DEFAULT ''" +
            ");";

    /**
     * Appointments definition. appointmentDate and the other time columns hold milliseconds, and 0
     * means unset. customerId is 0 for appointments whose people are kept in Attendees.
     * savedAppointmentIdToServer stays '0' for rows that are only local. isSync and
     * isSyncToGoogleCal carry calendar event ids. The balance column is spelled balaceAmount, and
     * every query has to use that spelling.
     */
    private static final String CREATE_TABLE_APPOINTMENTS = "CREATE TABLE IF NOT EXISTS Appointments" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "customerId INTEGER, " +
            "appointmentDate LONG DEFAULT 0, " +
            "appointmentTypeId INTEGER, " +
            "status INTEGER DEFAULT 0, " +
            "amount LONG DEFAULT 0, " +
            "nextAppointmentDate LONG DEFAULT 0, " +
            "nextAppointmentTypeId INTEGER DEFAULT 0, " +
            "isSync INTEGER DEFAULT 0, " +
            "duration TEXT DEFAULT '0.0', note TEXT, " +
            "toAppointmentTime LONG DEFAULT 0, toNextAppointmentTime LONG DEFAULT 0, " +
            "location TEXT, nextLocation TEXT, nextNote TEXT, " +
            "savedAppointmentIdToServer TEXT DEFAULT '0', " +
            "addedBy TEXT, " +
            "appDate TEXT DEFAULT 'x'," +
            "isSyncToGoogleCal TEXT DEFAULT '0', " +
            "receivedAmount LONG DEFAULT 0," +
            "balaceAmount LONG DEFAULT 0" +
            ");";

    /**
     * Table for published online-calendar details. Its name is spelled OnlineCalendarDeatils, and
     * both savePublishOnlineCalendarDetailsLocally and fetchPublishedOnlineCalendarDetails use
     * that spelling.
     */
    private static final String CREATE_TABEL_ONLINE_CALENDAR_DETAILS = "CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "adminName TEXT, " +
            "adminEmailId TEXT, " +
            "businessName TEXT, " +
            "natureOfBusiness TEXT, " +
            "businessContactNumber TEXT, " +
            "mobileNumber TEXT, " +
            "address TEXT" +
            ");";

    /**
     * AdminDetails adds cancellationTime and showAmount to the same business columns.
     * fetchCancellationTime reads the first of these and getSavedShowAmountTag the second.
     */
    private static final String CREATE_TABEL_ADMIN_DETAILS = "CREATE TABLE IF NOT EXISTS AdminDetails " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "adminName TEXT, " +
            "adminEmailId TEXT, " +
            "businessName TEXT, " +
            "natureOfBusiness TEXT, " +
            "businessContactNumber TEXT, " +
            "mobileNumber TEXT, " +
            "address TEXT, " +
            "cancellationTime INTEGER, showAmount INTEGER" +
            ");";

    /**
     * TeamMembers gets one row for each addTeamMember call. deleteAllMembers and
     * flushAllTeamSharedDetailsLocally empty the table.
     */
    private static final String CREATE_TABEL_TEAM_MEMBERS = "CREATE TABLE IF NOT EXISTS TeamMembers " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "memberName TEXT, " +
            "emailId TEXT" +
            ");";

    /**
     * MemberDetails holds at most one row, because saveMemberDetails clears the table before each
     * insert.
     */
    private static final String CREATE_TABEL_MEMBER_DETAILS = "CREATE TABLE IF NOT EXISTS MemberDetails " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "memberName TEXT, " +
            "emailId TEXT, " +
            "adminEmailId TEXT" +
            ");";

    /**
     * CustomerEvents rows tie a customer to event dates stored as milliseconds. AddOrUpdateEvents
     * fills at most one of birthday, anniversary or other in each row, and the rest keep their
     * default of 0.
     */
    private static final String CREATE_TABLE_CUSTOMER_EVENTS = "CREATE TABLE IF NOT EXISTS CustomerEvents" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "customerId INTEGER, " +
            "birthday LONG DEFAULT 0, " +
            "anniversary LONG DEFAULT 0, " +
            "other LONG DEFAULT 0" +
            ");";

    /**
     * ExcludeTime stores excluded slot strings for each week day. weekDayId 0 is the column
     * default, and adaptNewExcludedTimes replaces it with the day ids 1 to 7.
     */
    private static final String CREATE_TABLE_EXCLUDED_TIME = "CREATE TABLE IF NOT EXISTS ExcludeTime" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "excludedTime TEXT, " +
            "weekDayId INTEGER DEFAULT 0" +
            ");";

    /**
     * EventReminder ties a customer to a scheduled event message through reminderCode.
     * saveCustomerEventsReminder adds rows, and flushCustomerEventReminders clears them per
     * customer.
     */
    private static final String CREATE_TABLE_EVENT_REMINDER = "CREATE TABLE IF NOT EXISTS EventReminder" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "customerId INTEGER, " +
            "reminderDate LONG DEFAULT 0," +
            "reminderCode INTEGER DEFAULT 0" +
            ");";

    /**
     * SMSReminder rows tie an appointment to a scheduled message through reminderCode. The same
     * code is written to SentHistory, so deleteSMSReminder can remove both rows together.
     */
    private static final String CREATE_TABLE_SMS_REMINDER = "CREATE TABLE IF NOT EXISTS SMSReminder" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "appointmentId INTEGER, " + "reminderDate LONG DEFAULT 0, " +
            "remindBeforeFlag INTEGER DEFAULT 0, " +
            "reminderCode INTEGER DEFAULT 0" + ");";

    /**
     * SentHistory keeps the text and status of each message. status holds the literal strings that
     * fetchSentHistory filters on, such as 'Sent', 'Scheduled' and 'Not sent'.
     */
    private static final String CREATE_TABLE_SENT_HISTORY = "CREATE TABLE IF NOT EXISTS SentHistory" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "customerName TEXT, " +
            "phoneNumber TEXT, " +
            "status TEXT, " +
            "dateString TEXT, " +
            "messageBody TEXT, " +
            "appointmentDate TEXT, " +
            "appointmentType TEXT, " +
            "location TEXT, " +
            "reminderCode INTEGER DEFAULT 0" +
            ");";

    /**
     * MessageTemplates. As the comment in onCreate states, templateType 1 marks email templates
     * and 2 marks SMS templates. fetchTemplatesByType reads a request for type 3 as type 2.
     */
    private static final String CREATE_TABLE_TEMPLATES = "CREATE TABLE IF NOT EXISTS MessageTemplates" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "templateType INTEGER, " +
            "title TEXT, emailSubject TEXT, " +
            "templateBody TEXT" +
            ");";

    /**
     * WeeklyWorking has one row per week day. isWorking holds 'Y' or 'N', and the two time columns
     * hold hh:mm a strings such as '08:00 AM'.
     */
    private static final String CREATE_TABLE_WEEKLY_WORKING = "CREATE TABLE IF NOT EXISTS WeeklyWorking" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "weekDay TEXT, " +
            "isWorking TEXT, " +
            "timeOneFrom TEXT, " +
            "timeOneTo TEXT" +
            ");";

    /**
     * Location names written by saveLocation, which skips a name that is already stored exactly as
     * given.
     */
    private static final String CREATE_TABLE_LOCATION = "CREATE TABLE IF NOT EXISTS Location" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "locationName TEXT" +
            ");";

    /**
     * Attendees links Customers to Appointments, many to many. A row with appointmentId 0 only
     * registers a customer; updateOrAddCustomer inserts such a row for each new customer.
     */
    private static final String CREATE_TABLE_ATTENDEES = "CREATE TABLE IF NOT EXISTS Attendees" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "customerId INTEGER, " +
            "appointmentId INTEGER" +
            ");";

    /**
     * SpecialDays holds one row per slot of an overridden day. day is that day's millisecond
     * value. isWorkingDay 'N' marks the whole day as non-working. isWorkingTime marks a slot, and
     * isPresentInSpecialDateTableForNonWorkingSlot looks for the value 'excluded'.
     */
    private static final String CREATE_TABLE_SPECIAL_DAYS = "CREATE TABLE IF NOT EXISTS SpecialDays" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "day LONG, isWorkingDay TEXT, time TEXT, isWorkingTime TEXT" +
            ");";

    /**
     * AppointmentReminder is kept to one row per appointment by saveReminder, which updates or
     * deletes an existing row instead of adding a second one.
     */
    private static final String CREATE_TABLE_APPOINTMENT_REMINDER =
            "CREATE TABLE IF NOT EXISTS AppointmentReminder" +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "appointmentId INTEGER, " + "reminderDate LONG DEFAULT 0, " +
                    "remindBeforeFlag INTEGER DEFAULT 0" + ");";

    /**
     * Copies of the ALTER statements that onUpgrade runs inline. Each adds one column, and SQLite
     * accepts that column only once per table.
     */
    private static final String ALTER_TABLE_CUSTOMER = "ALTER TABLE Customers ADD COLUMN customerNote TEXT";

    private static final String ALTER_TABLE_CUSTOMER_FOR_PHOTO = "ALTER TABLE Customers ADD COLUMN contactPhoto TEXT DEFAULT ''";

    /**
     * Once added, isSync holds a calendar event id for each appointment; 0 means no event yet.
     */
    private static final String ALTER_TABLE_APPOINTMENT = "ALTER TABLE Appointments ADD COLUMN isSync INTEGER DEFAULT 0";

    /**
     * Same default color text as in the CREATE statement, so older rows and new rows agree.
     */
    private static final String ALTER_TABLE_APPOINTMENT_TYPE = "ALTER TABLE AppointmentTypes ADD COLUMN typeColor TEXT DEFAULT '#D9D9D9'";

    /**
     * Types that existed before the upgrade get the duration text '0.0', the same value
     * getdurationFromTypeId returns for an unknown type.
     */
    private static final String ALTER_TABLE_APPOINTMENT_TYPE_ADD_DURATION = "ALTER TABLE AppointmentTypes ADD COLUMN defaultDuration TEXT DEFAULT '0.0'";

    private static final String ALTER_TABLE_APPOINTMENT_TYPE_ADD_AMOUNT = "ALTER TABLE AppointmentTypes ADD COLUMN defaultAmount LONG DEFAULT 0";

    /**
     * Appointments keep their own duration text alongside the default duration of their type.
     */
    private static final String ALTER_TABLE_APPOINTMENT_ADD_DURATION = "ALTER TABLE Appointments ADD COLUMN duration TEXT DEFAULT '0.0'";

    /**
     * These three SentHistory columns, plus reminderCode, are extra values that
     * saveStatusToSentHistory writes with each message.
     */
    private static final String ALTER_TABLE_APPOINTMENT_SENT_HISTORY_FOR_DATE = "ALTER TABLE SentHistory ADD COLUMN appointmentDate TEXT DEFAULT ''";
    private static final String ALTER_TABLE_APPOINTMENT_SENT_HISTORY_FOR_TYPE = "ALTER TABLE SentHistory ADD COLUMN appointmentType TEXT DEFAULT ''";
    private static final String ALTER_TABLE_APPOINTMENT_SENT_HISTORY_FOR_LOCATION = "ALTER TABLE SentHistory ADD COLUMN location TEXT DEFAULT ''";

    /**
     * Slots that existed before the upgrade receive weekDayId 0 until adaptNewExcludedTimes
     * spreads them over days 1 to 7.
     */
    private static final String ALTER_TABLE_EXCLUDE_TIMES_FOR_DAY_ID = "ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0";

    /**
     * reminderCode lets a SentHistory row be matched to its SMSReminder row, so both can be
     * deleted or updated by the same code.
     */
    private static final String ALTER_TABLE_APPOINTMENT_SENT_HISTORY_FOR_REMINDER_CODE = "ALTER TABLE SentHistory ADD COLUMN reminderCode INTEGER DEFAULT 0";

    /**
     * The note column is what saveAppointment, saveNextAppointment and both full updates write the
     * appointment note into.
     */
    private static final String ALTER_TABLE_APPOINTMENT_FOR_NOTE = "ALTER TABLE Appointments ADD COLUMN note TEXT";

    private static final String ALTER_TABLE_APPOINTMENT_FOR_LOCATION = "ALTER TABLE Appointments ADD COLUMN location TEXT";

    private static final String ALTER_TABLE_APPOINTMENT_FOR_NEXT_LOCATION = "ALTER TABLE Appointments ADD COLUMN nextLocation TEXT";

    private static final String ALTER_TABLE_APPOINTMENT_FOR_NEXT_NOTE = "ALTER TABLE Appointments ADD COLUMN nextNote TEXT";

    /**
     * End times are stored in milliseconds like the start time; 0 means no end time, and the list
     * fetches then show none.
     */
    private static final String ALTER_TABLE_APPOINTMENT_FOR_TO_TIME = "ALTER TABLE Appointments ADD COLUMN toAppointmentTime LONG DEFAULT 0";

    private static final String ALTER_TABLE_APPOINTMENT_FOR_NEXT_TO_TIME = "ALTER TABLE Appointments ADD COLUMN toNextAppointmentTime LONG DEFAULT 0";

    /**
     * The three team-sharing columns are added together. savedAppointmentIdToServer defaults to
     * '0', and fetchPendingAppointments and flushAllTeamSharedAppointments treat '0' as an
     * appointment that is not on the server.
     */
    private static final String ALTER_TABLE_APPOINTMENT_ADD_TEAM_SHARE_DATA1 = "ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'";
    private static final String ALTER_TABLE_APPOINTMENT_ADD_TEAM_SHARE_DATA2 = "ALTER TABLE Appointments ADD COLUMN addedBy TEXT";
    /**
     * appDate defaults to the text 'x' for rows that existed before.
     */
    private static final String ALTER_TABLE_APPOINTMENT_ADD_TEAM_SHARE_DATA3 = "ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'";

    /**
     * Text column, so the sync queries compare it with the text '0'.
     */
    private static final String ALTER_TABLE_APPOINTMENT_ADD_COLOUMN_FOR_ONLINE_CALENDAR_SYNC = "ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'";

    /**
     * Payment columns read by getDataForReport, fetchAllAppointmentsByCustomer and
     * getShortBalance. The balance column keeps the spelling balaceAmount; only the alias in
     * fetchAllAppointmentsByCustomer reads it as balanceAmount.
     */
    private static final String ALTER_TABLE_APPOINTMENT_FOR_RECEIVED_AMOUNT = "ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0";
    private static final String ALTER_TABLE_APPOINTMENT_FOR_BALANCE_AMOUNT = "ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0";

    /**
     * Static, so every instance shares it (saveLocation uses it for its toasts, convertToLong reads
     * it too). It is written by the DatabaseHelper constructor, so it holds whichever context built
     * the last helper. DatabaseHelper reads string resources and preferences through it in
     * onCreate and onUpgrade; if it is not set before onUpgrade runs, every case that loads a
     * template throws NullPointerException.
     */
    private static Context mContext;
    /**
     * A new helper is created by each open() or getAppointmentDatabase() call, and close() closes
     * only the helper stored last.
     */
    private DatabaseHelper databaseHelper;
    /**
     * The handle every query method uses. It stays null until open() or getAppointmentDatabase()
     * runs, so calling any other method first throws NullPointerException. The exceptions are the
     * few deletes that check for null first.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Context this instance was built with. It builds each DatabaseHelper and supplies preferences
     * to getDataForReport; the other preference reads go through the static mContext.
     */
    private final Context mCtx;
    /**
     * Set by fetchAppointmentsByDateSort from getTotalAppointmentCount2 and returned by
     * getTotalAppointmentCount, so it is 0 until that fetch has run on this instance.
     */
    private int totalAppointmentCount = 0;
    /**
     * Number of rows in the Customers table as of the last fetchAllCustomers,
     * fetchInActiveCustomers or fetchCustomersByEvents call on this instance.
     */
    private int totalCustomerCount = 0;
    /**
     * Running amount that fetchAppointmentsByDateSort builds up and getAppointmentAmountTotal
     * returns.
     */
    private long mAppointmentAmountTotal;
    /**
     * Never assigned here; fetchAppointmentsByDate declares a local formatter with the same name.
     */
    SimpleDateFormat dateFormatter = null;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param cntx the Context within which to work
     */
    public AppointmentDatabaseAdapter(Context cntx) {
        // Only stores the context. No database work happens until open() or
        // getAppointmentDatabase().
        this.mCtx = cntx;
    }

    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     * initialization call)
     */
    @Override
    public AppointmentDatabaseAdapter open() throws SQLException {
        // Builds a new helper on every call. Its constructor also sets the shared static mContext
        // that onCreate and onUpgrade read.
        databaseHelper = new DatabaseHelper(mCtx);
        // getWritableDatabase is where the framework runs onCreate or onUpgrade, so on an old
        // install the first call performs the whole migration here.
        sqLiteDatabase = databaseHelper.getWritableDatabase();
        return this;
    }

    /**
     * Needs a prior open() or getAppointmentDatabase(); before that sqLiteDatabase is null and
     * this call throws NullPointerException.
     */
    public boolean isDBOpen() {
        return sqLiteDatabase.isOpen();
    }

    /**
     * Use together with transactionSuccess and then stopTransaction, in that order. endTransaction
     * commits only if setTransactionSuccessful ran after beginTransaction; otherwise it rolls back
     * every write made through this handle since the begin.
     */
    public void startTransaction() {
        sqLiteDatabase.beginTransaction();
    }

    /**
     * Has to run before stopTransaction for the pending writes to be committed.
     */
    public void transactionSuccess() {
        sqLiteDatabase.setTransactionSuccessful();
    }

    /**
     * Ends the transaction that startTransaction began, committing or rolling back as described
     * there.
     */
    public void stopTransaction() {
        sqLiteDatabase.endTransaction();
    }

    @Override
    public SQLiteDatabase getAppointmentDatabase() {
        // Same as open(), but returns the raw SQLiteDatabase to the caller. Both entry points
        // leave this adapter pointing at the new handle.
        databaseHelper = new DatabaseHelper(mCtx);
        sqLiteDatabase = databaseHelper.getWritableDatabase();
        return sqLiteDatabase;
    }

    @Override
    public void close() {
        // Closes the helper from the most recent open. Any later query needs another open() first,
        // and calling this before any open throws NullPointerException.
        databaseHelper.close();
    }

    // Re-saves every excluded time once for each of the seven week days
    private static void adaptNewExcludedTimes(SQLiteDatabase sqlDb) {
        // Runs inside onUpgrade, right after weekDayId has been added, so every existing row still
        // has weekDayId 0 when it is read here.
        String query = "SELECT excludedTime FROM ExcludeTime";
        ArrayList<String> savedExludedList = new ArrayList<String>();
        // Uses the database handle passed in by onUpgrade, because this static method runs inside
        // the helper before any adapter handle exists.
        Cursor cursor = sqlDb.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String excludedTime = cursor.getString(cursor
                            .getColumnIndex("excludedTime"));
                    savedExludedList.add(excludedTime);
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed())
                cursor.close();

            // When the table was empty, nothing is deleted and nothing is inserted.
            if (savedExludedList.size() > 0) {
                boolean deleted = false;
                // The copies are written only when the delete removed rows; if rows were read but
                // none were deleted, nothing is re-inserted.
                if (sqlDb.delete("ExcludeTime", null, null) > 0) {
                    deleted = true;
                } else {
                    deleted = false;
                }

                if (deleted) {
                    // i runs from 0 to 6 and is stored as weekDayId 1 to 7. Example: two saved
                    // times give fourteen rows, with each time once under every day id.
                    for (int i = 0; i < 7; i++) {
                        for (int j = 0; j < savedExludedList.size(); j++) {
                            ContentValues initialValues = new ContentValues();
                            initialValues.put("excludedTime",
                                    savedExludedList.get(j));
                            initialValues.put("weekDayId", (i + 1));
                            sqlDb.insert("ExcludeTime", null, initialValues);
                        }
                    }
                }
            }
        }
    }


    /**
     * Create a new customer using details provided
     *
     * @return rowId or -1 if failed
     */
    @Override
    public long saveCustomer(String customerName, String phoneNumber, String email, String address) {
        // insert returns the new _id, or -1 when SQLite rejects the row. The initial 0 is returned
        // only if an SQLException escapes the insert.
        long insertResult = 0;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("customerName", customerName);
            initialValues.put("phoneNumber", phoneNumber);
            initialValues.put("email", email);
            initialValues.put("address", address);
            insertResult = sqLiteDatabase.insert("Customers", null, initialValues);
        } catch (SQLException sqe) {

        }
        return insertResult;
    }

    // Moves each appointment's customer into Attendees, then clears customerId on all appointments
    public void adaptDataForCommonMode() {
        // Reads every appointment, including those whose customerId is already 0; the check below
        // skips those.
        String query = "SELECT _id, customerId FROM Appointments";

        Cursor cursor = null;

        try {
            cursor = sqLiteDatabase.rawQuery(query, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int appointmentId = cursor.getInt(cursor.getColumnIndex("_id"));
                    int customerId = cursor.getInt(cursor.getColumnIndex("customerId"));
                    // A row with customerId 0 has no single customer, so it gets no Attendees row.
                    if (appointmentId != 0 && customerId != 0)
                        addAttendee(customerId, appointmentId);
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed())
                cursor.close();

            // The clearing runs only when the select succeeded, and it sets customerId to 0 on
            // every appointment at once. Afterwards, getTotalAppointmentCount2 in non-customer
            // mode counts every appointment.
            ContentValues initialValues = new ContentValues();
            initialValues.put("customerId", 0);
            sqLiteDatabase.update("Appointments", initialValues, null, null);
        }
    }


    /**
     * Rewrites old placeholder tokens, both in the stored template bodies and in the two saved SMS
     * texts in preferences. It calls open() and close() itself, so the adapter is closed when this
     * returns and needs open() before any further query.
     */
    public void updateExistingTemplate(SharedPreferences sharedPrefs) {
        open();

        // Reads every template, SMS and email alike.
        String query = "SELECT _id, templateBody FROM MessageTemplates";

        Cursor cursor = null;

        try {
            cursor = sqLiteDatabase.rawQuery(query, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String body = cursor.getString(cursor.getColumnIndex("templateBody"));

                    if (body != null) {
                        // Only the last replacement depends on order: it turns '#Appt-Date&Time#'
                        // into '#Appt-DateTime#'. Example: 'at #appointmentDate# for
                        // #appointmentType#' becomes 'at #Appt-DateTime# for #Appt-Type#'. A body
                        // that already uses the new tokens is written back unchanged.
                        String newBody = body.replace("#appointmentDate#", "#Appt-DateTime#").
                                replace("#appointmentType#", "#Appt-Type#").
                                replace("#Appt-Date&Time#", "#Appt-DateTime#");

                        if (newBody != null) {
                            ContentValues initialValues = new ContentValues();
                            initialValues.put("templateBody", newBody);
                            // Every row with a non-null body is updated, even when nothing in it
                            // changed.
                            sqLiteDatabase.update("MessageTemplates", initialValues, "_id = " + id, null);
                        }
                    }
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed())
                cursor.close();
        }
        // The database is closed before the preference work, which needs no database.
        close();

        // This default is used only when the preference has no value yet, so for such users the
        // converted default text gets stored.
        String mDefTemplate = "Dear #customerName#, #Appt-Type# has been confirmed for #Appt-DateTime#. Thanks!";
        String savedTemplate = sharedPrefs.getString(ConstantsBunch.KEY_CONFIRMATION_SMS, mDefTemplate);
        savedTemplate = savedTemplate.replace("#appointmentDate#", "#Appt-DateTime#").
                replace("#appointmentType#", "#Appt-Type#").
                replace("#Appt-Date&Time#", "#Appt-DateTime#");
        // One editor collects both preference changes, and commit writes them together,
        // synchronously.
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putString(ConstantsBunch.KEY_CONFIRMATION_SMS, savedTemplate);

        mDefTemplate = "Dear #customerName#, this is a reminder! #Appt-Type# has been confirmed for #Appt-DateTime#. Thanks!";
        savedTemplate = sharedPrefs.getString(ConstantsBunch.KEY_AUTO_SMS, mDefTemplate);
        savedTemplate = savedTemplate.replace("#appointmentDate#", "#Appt-DateTime#").
                replace("#appointmentType#", "#Appt-Type#").
                replace("#Appt-Date&Time#", "#Appt-DateTime#");
        edit.putString(ConstantsBunch.KEY_AUTO_SMS, savedTemplate);

        edit.commit();
    }

    // Returns the saved date of the appointment when it differs from the given one, otherwise ""
    public String isThisValidAppointmentDate(int appoitmentId, String appointmentDate) {
        String savedAppointmentDate = "";
        // The id is placed straight into the SQL as a number.
        String query = "SELECT appointmentDate FROM Appointments WHERE _id = " + appoitmentId;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        // Default pattern, for values shaped dd-MMM-yyyy hh:mm a.
        String pattern = "dd-MMM-yyyy hh:mm a";

        // Picks the pattern from the text given. In dd-MMM-yyyy the character at index 3 is the
        // first letter of the month; in MMM-dd-yyyy it is the '-' after the three-letter month,
        // which switches the pattern. Text of three characters or fewer keeps the default.
        if (appointmentDate != null && appointmentDate.length() > 3) {
            if (appointmentDate.charAt(3) == '-') {
                pattern = "MMM-dd-yyyy hh:mm a";
            }
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long date = cursor.getLong(cursor.getColumnIndex("appointmentDate"));
                SimpleDateFormat dateFormate = new SimpleDateFormat(pattern, Locale.getDefault());
                // The stored milliseconds are formatted in GMT, the same way the list fetches
                // format appointment dates, so the two strings can be compared.
                dateFormate.setTimeZone(TimeZone.getTimeZone("GMT"));
                savedAppointmentDate = dateFormate.format(date);
            }
            if (!cursor.isClosed()) cursor.close();
        }

        // An unknown id leaves savedAppointmentDate empty. That stays '' whether or not it equals
        // the input, so an unknown id always returns ''.
        if (savedAppointmentDate.equals(appointmentDate)) {
            savedAppointmentDate = "";
        }
        return savedAppointmentDate;
    }

    /**
     * Passes every stored appointment time through Utility.convertToGmt and writes the result
     * back. Each call converts the stored values again. It opens and closes the database itself,
     * so the caller is left with a closed adapter.
     */
    public void updateDateTimeZone() {
        open();

        String query = "SELECT _id, appointmentDate, nextAppointmentDate, toAppointmentTime, toNextAppointmentTime FROM Appointments";

        Cursor cursor = null;

        try {
            cursor = sqLiteDatabase.rawQuery(query, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));

                    long appointmentDate = cursor.getLong(cursor.
                            getColumnIndex("appointmentDate"));

                    long nextAppointmentDate = cursor.getLong(cursor.
                            getColumnIndex("nextAppointmentDate"));

                    long toAppointmentTime = cursor.getLong(cursor.
                            getColumnIndex("toAppointmentTime"));

                    long toNextAppointmentTime = cursor.getLong(cursor.
                            getColumnIndex("toNextAppointmentTime"));

                    // Rows whose start time is 0 are left untouched, including their
                    // next-appointment and end times.
                    if (appointmentDate > 0) {
                        ContentValues initialValues = new ContentValues();
                        initialValues.put("appointmentDate", Utility.convertToGmt(appointmentDate));
                        // Each of the other three times is converted only when it is non-zero,
                        // because 0 marks an unset value and has to stay 0.
                        if (nextAppointmentDate > 0)
                            initialValues.put("nextAppointmentDate", Utility.convertToGmt(nextAppointmentDate));

                        if (toAppointmentTime > 0)
                            initialValues.put("toAppointmentTime", Utility.convertToGmt(toAppointmentTime));

                        if (toNextAppointmentTime > 0)
                            initialValues.put("toNextAppointmentTime", Utility.convertToGmt(toNextAppointmentTime));

                        sqLiteDatabase.update("Appointments", initialValues, "_id = " + id, null);
                    }
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed())
                cursor.close();
        }

        close();
    }

	/**
	 * Keeps one AppointmentReminder row per appointment. It inserts when none exists, deletes the
	 * existing row when the new flag or date is 0, and updates that row otherwise. Returns the new
	 * or existing row id, or 0 after a delete.
	 */
	@Override
	public long saveReminder(int appoitmentId, long reminderDate,  int remindBeforeFlag )
	{
		long id=0;
		long reminderId=0;
		
		// When several rows match, only the first one returned is used.
		String query="select _id from AppointmentReminder where appointmentId = "+appoitmentId;
		Cursor cursor=null;
		try
		{
			// A failed query leaves the cursor null and reminderId 0, which leads to an insert.
			cursor = sqLiteDatabase.rawQuery(query, null);
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
		if(cursor!=null)
		{
			if(cursor.moveToFirst())
				reminderId = cursor.getLong(cursor.getColumnIndex("_id"));
		}
		
			ContentValues initialValues = new ContentValues();
			initialValues.put("appointmentId", appoitmentId);
			initialValues.put("reminderDate", reminderDate);
			initialValues.put("remindBeforeFlag", remindBeforeFlag);
			
			// With no existing row, the insert happens even when the flag or the date is 0.
			if( reminderId == 0 )
			{
				id = sqLiteDatabase.insert("AppointmentReminder", null, initialValues);
			}
			else if(( remindBeforeFlag == 0 ) || ( reminderDate == 0 ))
			{
				sqLiteDatabase.delete("AppointmentReminder", "_id = " + reminderId, null);
			}
			else
				{
				sqLiteDatabase.update("AppointmentReminder", initialValues, "_id = " + reminderId, null);
				id = reminderId;
			}
			
		return id;
	}


	/**
	 * Adds a new SMSReminder row on every call. Unlike saveSMSReminder it never updates, so one
	 * appointment can hold many codes. Returns the row id cast to int, or 0 if an SQLException
	 * occurs.
	 */
	public int saveCustomerReminder(int appoitmentId, long reminderDate,  int remindBeforeFlag, int reminderCode )
	{
		int id=0;
		
			ContentValues initialValues = new ContentValues();
			initialValues.put("appointmentId", appoitmentId);
			initialValues.put("reminderDate", reminderDate);
			initialValues.put("remindBeforeFlag", remindBeforeFlag);		
			initialValues.put("reminderCode", reminderCode);
			
			try
			{
				// A rejected insert reports -1, and that is what gets returned.
				id = (int) sqLiteDatabase.insert("SMSReminder", null, initialValues);
			}
			catch (SQLException e) 
			{
			}
			
		return id;
	}

	/**
	 * Adds one event reminder row per call. If the insert throws, the exception text is shown as a
	 * toast through the shared mContext.
	 */
	public int saveCustomerEventsReminder(int customerId, long reminderDate, int reminderCode )
	{
		int id=0;
			ContentValues initialValues = new ContentValues();
			initialValues.put("customerId", customerId);
			initialValues.put("reminderDate", reminderDate);
			initialValues.put("reminderCode", reminderCode);
			try
			{
				id = (int) sqLiteDatabase.insert("EventReminder", null, initialValues);				
			}
			catch (SQLException e) 
			{
				// Shows the exception's toString through the static context, which must already be
				// set by a DatabaseHelper.
				Toast.makeText(mContext, e+"", Toast.LENGTH_SHORT).show();
			}			
		return id;
	}
	
	/**
	 * Removes every SMS reminder of the appointment. Unlike deleteSMSReminder, it leaves the
	 * SentHistory rows with the same codes in place.
	 */
	public void flushCustomerReminders(int appointmentId)
	{
		try
		{
			sqLiteDatabase.delete("SMSReminder", "appointmentId = " + appointmentId, null);
		}
		catch (SQLException e) 
		{
		}
	}

	/**
	 * Removes every event reminder of the customer. Alarms tied to those codes are not touched
	 * here.
	 */
	public void flushCustomerEventReminders(int customerId)
	{
		try
		{
			sqLiteDatabase.delete("EventReminder", "customerId = " + customerId, null);
		}
		catch (SQLException e) 
		{
		}
	}

	
	/**
	 * Inserts or updates the SMS reminder of an appointment and returns {saved row id, previous
	 * code}. Example: an existing row with code 7, given a non-zero date and flag 1, is updated in
	 * place and keeps code 7, giving {rowId, 7}. With no existing row, the given code is inserted
	 * and the result is {newId, 0}. After a delete the result is {0, old code}.
	 */
	@Override
	public int[] saveSMSReminder(int appoitmentId, long reminderDate,  int remindBeforeFlag, int reminderCode )
	{
		long id=0;
		long reminderId=0;
		int reminderC=0;
		
		int idsArray[] = new int[2]; // 0 element is the id of saved reminderd date 
		                            //1 element is the previous reminder code 
		
		String query="select _id, reminderCode from SMSReminder where appointmentId = "+appoitmentId;
		Cursor cursor=null;
		try
		{
			cursor = sqLiteDatabase.rawQuery(query, null);
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
		if(cursor!=null)
		{
			if(cursor.moveToFirst())
			{
				// When several rows match, the loop ends holding the last row's id and code.
				do{
					
					reminderId = cursor.getLong(cursor.getColumnIndex("_id"));
					reminderC = cursor.getInt(cursor.getColumnIndex("reminderCode"));
					
				}while(cursor.moveToNext());
				
				if(!cursor.isClosed())
					cursor.close();
			}
		}
		
			ContentValues initialValues = new ContentValues();
			initialValues.put("appointmentId", appoitmentId);
			initialValues.put("reminderDate", reminderDate);
			initialValues.put("remindBeforeFlag", remindBeforeFlag);		
			
			// Inserting a new row is the only branch that stores the given reminderCode; an update
			// keeps the code the row already had.
			if( reminderId == 0 )
			{
				initialValues.put("reminderCode", reminderCode);
				id = sqLiteDatabase.insert("SMSReminder", null, initialValues);
			}
			else if(( remindBeforeFlag == 0 ) || ( reminderDate == 0 ))
			{
				sqLiteDatabase.delete("SMSReminder", "_id = " + reminderId, null);
			}
			else
				{
				sqLiteDatabase.update("SMSReminder", initialValues, "_id = " + reminderId, null);
				id = reminderId;
				}
			
	    // Row ids are narrowed to int here.
	    idsArray[0] = (int)id;
	    idsArray[1] = reminderC;
	   
		return idsArray;
	}
	
	
	/**
	 * Returns the first matching reminder code, or 0 when the appointment has none or the query
	 * fails.
	 */
	public  int getSMSReminderCode( int  appoitmentId )
	{
		int reminderCode=0;
		String query="select reminderCode from SMSReminder where appointmentId = "+ appoitmentId;
		Cursor cursor = null;
		
		try
		{
			cursor = sqLiteDatabase.rawQuery(query, null);
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
		if(cursor!=null)
		{
			if(cursor.moveToFirst())
			{
				reminderCode = cursor.getInt(cursor.getColumnIndex("reminderCode"));
			}
			
			if(!cursor.isClosed())
				cursor.close();
		}
		return reminderCode;
	}
	
/**
 * Collects every reminder code of the appointment in query order. The list is empty when there are
 * none or the query fails.
 */
public  ArrayList<Integer> getSMSReminderCodes( int  appoitmentId )
{
	ArrayList<Integer> codeList = new ArrayList<Integer>();
	String query="select reminderCode from SMSReminder where appointmentId = "+ appoitmentId;
	Cursor cursor = null;
	
	try
	{
		cursor = sqLiteDatabase.rawQuery(query, null);
	}
	catch (SQLException e) 
	{
		e.printStackTrace();
	}
	
	if(cursor!=null)
	{
		if(cursor.moveToFirst())
		{
			do
			{
				int reminderCode = cursor.getInt(cursor.getColumnIndex("reminderCode"));
			    codeList.add(reminderCode);
			}while(cursor.moveToNext());		
		}

		if(!cursor.isClosed())
			cursor.close();
	}
	return codeList;
}

/**
 * Same shape as getSMSReminderCodes, but reads EventReminder by customer id.
 */
public  ArrayList<Integer> getEventSMSReminderCodes( int  customerId )
{	
	ArrayList<Integer> codeList = new ArrayList<Integer>();
	String query="select reminderCode from EventReminder where customerId = "+ customerId;
	Cursor cursor = null;
	
	try
	{
		cursor = sqLiteDatabase.rawQuery(query, null);
	}
	catch (SQLException e) 
	{
		e.printStackTrace();
	}
	
	if(cursor!=null)
	{
		if(cursor.moveToFirst())
		{
			do
			{
				int reminderCode = cursor.getInt(cursor.getColumnIndex("reminderCode"));
			    codeList.add(reminderCode);
			}while(cursor.moveToNext());		
		}

		if(!cursor.isClosed())
			cursor.close();
	}
	return codeList;
}

	
	
	
	/**
	 * Deletes one reminder by its own row id, and does nothing while the adapter has no database
	 * handle.
	 */
	@Override
	public void deleteReminder( int reminderId )
	{
		if(sqLiteDatabase != null)
		{
			sqLiteDatabase.delete("AppointmentReminder", "_id = " + reminderId, null);
		}
	}
	
	/**
	 * Deletes every AppointmentReminder row of the appointment. bulkDeletionOfReminders calls it
	 * before deactivating the matching alarm.
	 */
	public void deleteReminderOfAppointment( int appointmentId )
	{
		if(sqLiteDatabase != null)
		{
			sqLiteDatabase.delete("AppointmentReminder", "appointmentId = " + appointmentId, null);
		}
	}

	/**
	 * Deletes SMS reminders by code, and also the SentHistory rows that carry the same code. The
	 * result reflects only the SMSReminder delete: true when at least one row was removed.
	 */
	public boolean deleteSMSReminder(int reminderCode)
	{
		boolean deleted=false;
		if(sqLiteDatabase != null)
		{
			if(sqLiteDatabase.delete("SMSReminder", "reminderCode = " + reminderCode, null)>0)
				deleted=true;
			else
				deleted=false;
			
			// Runs whether or not a reminder row was found, so history entries for the code go in
			// either case.
			sqLiteDatabase.delete("SentHistory", "reminderCode = " + reminderCode, null);
		}
		return deleted;
	}	
	
	/**
	 * Same delete as deleteReminderOfAppointment, but reports whether any row was removed.
	 */
	public boolean deleteReminderFromReceiver( int appointmentId )
	{
		boolean deleted=false;
		
		if(sqLiteDatabase != null)
		{
			if(sqLiteDatabase.delete("AppointmentReminder", "appointmentId = " + appointmentId, null)>0)
				deleted=true;
			else
				deleted=false;
		}
		return deleted;
	}
	
	/**
	 * Returns the new row id when inserting. When isUpdate is true it returns the number of
	 * updated rows, so 1 means the template was found and 0 that templateId matched nothing.
	 */
	@Override
	public long saveTemplate(int templateType, String title, String emailSubject,  String templateBody, boolean isUpdate, int templateId )
	{
		long id = 0;
		
		try{
			ContentValues initialValues = new ContentValues();
				
			initialValues.put("templateType", templateType);
			initialValues.put("title", title);
			initialValues.put("emailSubject", emailSubject);
			initialValues.put("templateBody", templateBody);
			
			if(isUpdate)
			{
				id = sqLiteDatabase.update("MessageTemplates", initialValues, "_id = " + templateId, null);
			}
			else
			{
				id = sqLiteDatabase.insert("MessageTemplates", null, initialValues);
			}
		}catch(SQLException e)
		
		{
			
		}
		return id;
	}
	
	/**
	 * Adds one link row per call. Nothing prevents the same customer and appointment from being
	 * linked twice. adaptDataForCommonMode uses this to copy customers onto their appointments.
	 */
	@Override
	public long addAttendee(int customerId ,int appointmentId)
	{
		long id = 0;
		try{
			ContentValues initialValues = new ContentValues();
			initialValues.put("customerId", customerId);
			initialValues.put("appointmentId", appointmentId);
	
			id = sqLiteDatabase.insert("Attendees", null, initialValues);
		}catch(SQLException e)
		
		{
		
		}
		return id;
	}
	
	/**
	 * Inserts without checking for an existing phone number or name; updateOrAddCustomer is the
	 * method that does that check.
	 */
	public long AddCustomer( String customerName, String countryCode, String phoneNumber, String email, String address )
	{
		long id = 0;
		try{
			ContentValues initialValues = new ContentValues();
			initialValues.put("customerName", customerName);
			initialValues.put("countryCode", countryCode);
			initialValues.put("phoneNumber", phoneNumber);
			initialValues.put("email", email);
			initialValues.put("address", address);
	
			id = sqLiteDatabase.insert("Customers", null, initialValues);
		}catch(SQLException e)
		
		{
		
		}
		return id;
	}
	
	/**
	 * Looks for an existing customer by phone number, or by name when the phone is null or empty.
	 * It then updates that row or inserts a new one, and returns the matched or new customer id.
	 * contactPhoto is not written by either path.
	 */
	@Override
	public long updateOrAddCustomer(String customerName, String countryCode, String phoneNumber, String email, String address, String contactPhoto) 
	{
		long customerId=0;
		String query;
		String queryArg;
		if(phoneNumber!=null)
		{
			if(phoneNumber.length()!=0)
			{
				query = "Select _id from Customers Where phoneNumber = ?";
				queryArg = phoneNumber;
			}
			else
			{
				query = "Select _id from Customers Where customerName = ?";
				// String.valueOf turns a null name into the text 'null', so the lookup never binds
				// a null argument, which rawQuery does not accept.
				queryArg = String.valueOf(customerName);
			}
		}
		else
		{
			query = "Select _id from Customers Where customerName = ?";
			queryArg = String.valueOf(customerName);
		}
		
		Cursor cursor=null;
		try
		{
			// The phone number or name is bound as an argument, so quotes inside it do not affect
			// the SQL.
			cursor = sqLiteDatabase.rawQuery(query, new String[] { queryArg });
		}
		catch (SQLException e) 
		{
		}
		
		if(cursor!=null)
		{
			// When several customers share the phone number or name, only the first match is used.
			if(cursor.moveToFirst())
				customerId = cursor.getLong(cursor.getColumnIndex("_id"));
		}
		
		long id=0;
		
		ContentValues initialValues = new ContentValues();
			initialValues.put("customerName", customerName);
			initialValues.put("countryCode", countryCode);
			initialValues.put("phoneNumber", phoneNumber);
			initialValues.put("email", email);
			initialValues.put("address", address);
		
		// The matched row's name, code, phone, email and address are overwritten with the values
		// given.
		if ( customerId > 0)		// check for customer is exist or not
		{
			sqLiteDatabase.update("Customers", initialValues, "_id = " + customerId, null);	
			id = customerId;
		}
		else
		{
			id = sqLiteDatabase.insert("Customers", null, initialValues);	
		    
			// The link row with appointmentId 0 makes the new customer show up in
			// fetchAllCustomers and fetchInActiveCustomers, which start from Attendees.
			ContentValues initialValuesForAttendees = new ContentValues();
			initialValuesForAttendees.put("customerId", id);
			initialValuesForAttendees.put("appointmentId", 0);
			
			sqLiteDatabase.insert("Attendees", null, initialValuesForAttendees);	
		
		}
		return id;
	}
	
	/**
	 * Sets status and amount together. Status codes used in this class are 0 for pending, 1 for
	 * completed and 2 for cancelled. Returns the number of updated rows.
	 */
	public long updateAppointmentStatus(int appointmentId,int status, int amount){
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("status", status);
		initialValues.put("amount", amount);
		
		int affected = sqLiteDatabase.update("Appointments", initialValues,"_id = " + appointmentId, null);
		 
		// The home screen's filter is reset only when the update changed at least one row.
		if(affected > 0)
			HomeScreenActivity.mResetPreviousFilter();
		return affected;
	}
	

/**
 * Stores the server id as text, so later lookups by savedAppointmentIdToServer find this
 * appointment. Returns the updated row count.
 */
public int updateServerId(int appointmentId,String serverID){
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("savedAppointmentIdToServer", serverID);
		int affected = sqLiteDatabase.update("Appointments", initialValues,"_id = " + appointmentId, null);
		 
		return affected;
	}
	
	/**
	 * Updates the five contact columns of one customer and returns the updated row count. The note
	 * and photo keep their stored values.
	 */
	@Override
	public long updateCustomer(int customerId, String customerName, String countryCode, String phoneNumber, String email, String address) 
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("customerName", customerName);
		initialValues.put("countryCode", countryCode);
		initialValues.put("phoneNumber", phoneNumber);
		initialValues.put("email", email);
		initialValues.put("address", address);
	
		int affected = sqLiteDatabase.update("Customers", initialValues, "_id = " + customerId, null);	
		
		return affected;
	}
	
	/**
	 * Inserts an appointment and returns its row id, or -1 when the insert is rejected. Status,
	 * amount and the next-appointment columns take their schema defaults, so a new appointment
	 * starts at status 0.
	 */
	@Override
	public long saveAppointment(int customerId, long appointmentDate, int appointmentTypeId,  String appointmentNote, long toTime, String location, String savedAppointmentIdToserver, String addedBy, String appDate )
	{
		long id = 0;
		try{
			
			ContentValues initialValues = new ContentValues();
		
			initialValues.put("customerId", customerId);
			initialValues.put("appointmentDate", appointmentDate);
			initialValues.put("appointmentTypeId", appointmentTypeId);
			initialValues.put("note", appointmentNote);
			initialValues.put("toAppointmentTime", toTime);
			initialValues.put("location", location);
			initialValues.put("savedAppointmentIdToServer", savedAppointmentIdToserver);
			initialValues.put("addedBy", addedBy);
			initialValues.put("appDate", appDate);
			
			
			id = sqLiteDatabase.insert("Appointments", null, initialValues);
		}catch(SQLException e)
		{
		
		}
		return id;
		
	}
	
	/**
	 * Updates every appointment whose savedAppointmentIdToServer equals the given id; it does not
	 * match the local _id. It always returns 0, whatever the update affects.
	 */
	public long updateAppointment(int customerId, long appointmentDate, int appointmentTypeId,  String appointmentNote, long toTime, String location, String savedAppointmentIdToserver, String addedBy,int statusFlag,long amount )
	{
		long id = 0;
		try{
			
			ContentValues initialValues = new ContentValues();
		
			initialValues.put("customerId", customerId);
			initialValues.put("appointmentDate", appointmentDate);
			initialValues.put("appointmentTypeId", appointmentTypeId);
			initialValues.put("note", appointmentNote);
			initialValues.put("toAppointmentTime", toTime);
			initialValues.put("location", location);
			initialValues.put("savedAppointmentIdToServer", savedAppointmentIdToserver);
			initialValues.put("addedBy", addedBy);
			initialValues.put("status", statusFlag);
			initialValues.put("amount", amount);
		
			// String.valueOf turns a null server id into the text 'null' before it is bound.
			sqLiteDatabase.update("Appointments", initialValues, "savedAppointmentIdToServer = ?", new String[] { String.valueOf(savedAppointmentIdToserver) });
		}catch(SQLException e)
		{
			
		}
		return id;
		
	}
	
	/**
	 * Inserts a new type when typeId is 0 and updates that type otherwise. If the name already
	 * exists, compared without case, it writes nothing and returns -1. Otherwise the result is the
	 * new row id for an insert, or the updated row count for an update.
	 */
	@Override
	public long saveAppointmentTypes(String typeName, int typeId, String color, long amount, String duration )
	{
		long id = 0;
		try{
			
			ContentValues initialValues = new ContentValues();
			initialValues.put("typeColor", color);
			initialValues.put("typeName", typeName);
			initialValues.put("defaultAmount", amount);
			initialValues.put("defaultDuration", duration);
			
			if ( typeId== 0)
			{
				// The duplicate check runs before any write.
				boolean isExist = checkDuplicateTypeForInsert(typeName);
				if ( ! isExist )
				{
					id = sqLiteDatabase.insert("AppointmentTypes", null, initialValues);	
				}
				else{
					// Uses the same -1 that insert reports for a rejected row, so a caller cannot
					// tell a duplicate from a failed insert by the value alone.
					id=-1;
				}
			}
			else
			{
				// The type's own row is left out of the check, so saving it under its current name
				// is allowed.
				boolean isExist = checkDuplicateTypeForUpdate(typeName, typeId);
				if ( ! isExist )
					id = sqLiteDatabase.update("AppointmentTypes", initialValues, "_id = " + typeId, null);
				else
					id = -1;
			}
		}catch(SQLException e)
		{
			
		}
		return id;
	}
	
	
	
	/**
	 * True when any type already has this name under SQLite's NOCASE comparison, which folds only
	 * ASCII letters. Example: 'Checkup' matches a stored 'CHECKUP'.
	 */
	public boolean checkDuplicateTypeForInsert ( String typeName )
	{
		boolean exist = false;
		
				
		String query = "SELECT _id FROM AppointmentTypes WHERE typeName = ? COLLATE NOCASE";
		Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] { String.valueOf(typeName) });
		if (cursor != null )
		{
			if ( cursor.getCount() > 0)
				exist = true;
			else
				exist = false;
		}
		else
			exist = false;

		return exist;
	}
	
	/**
	 * Same check, but ignores the type's own row, so renaming a type to a different letter case of
	 * its own name is allowed.
	 */
	public boolean checkDuplicateTypeForUpdate ( String typeName, int typeId )
	{
		boolean exist = false;
		
				
		String query = "SELECT _id FROM AppointmentTypes WHERE typeName = ? COLLATE NOCASE AND _id <> "+typeId;
		Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] { String.valueOf(typeName) });
		if (cursor != null )
		{
			if ( cursor.getCount() > 0)
				exist = true;
			else
				exist = false;
		}
		else
			exist = false;

		return exist;
	}

	/**
	 * Builds the main appointment list. The SQL first narrows rows by status or server id. Each
	 * row's start day in local time is then tested against fromDate..toDate, unless filterFlag
	 * skips that test. The method also refreshes totalAppointmentCount and adds amounts into
	 * mAppointmentAmountTotal.
	 */
	@Override
	public ArrayList<AppointmentModel> fetchAppointmentsByDateSort(
			long fromDate, long toDate, int filterFlag, int statusFilterFlag,
			boolean isThisCustomerMode) {
		ArrayList<AppointmentModel> appointments = new ArrayList<AppointmentModel>();
		// Reads preferences through the static mContext, so a DatabaseHelper must have been built
		// before this call; open() ensures that.
		SharedPreferences mSharedPref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Cursor cursor = null;

		// Query with Toappointmenttime
		String query = "SELECT Appointments._id appointmentId, Appointments.customerId customerId, Appointments.appointmentDate appointmentDate"
		+ ", Appointments.toAppointmentTime toAppointmentTime"
		+ ", Appointments.location location, Appointments.note note"
		+ ", Appointments.addedBy addedBy, Appointments.isSync isSync"
		+ ", Appointments.isSyncToGoogleCal isSyncToGoogleCal, Appointments.savedAppointmentIdToServer savedAppointmentIdToServer"
		+ ", Customers.customerName customerName, Customers.countryCode countryCode"
		+ ", Customers.phoneNumber phoneNumber, Customers.email email, Customers.address address, Customers.contactPhoto contactPhoto"
		+ ", Appointments.appointmentTypeId appointmentTypeId, Appointments.status status, Appointments.amount amount"
		+ ", AppointmentTypes.typeName typeName, AppointmentTypes.typeColor typeColor"
		+ ", AppointmentReminder.remindBeforeFlag remindBeforeFlag"
		+ " FROM Appointments LEFT OUTER JOIN Customers ON Customers._id = Appointments.customerId"
		+ " LEFT OUTER JOIN AppointmentTypes ON AppointmentTypes._id = Appointments.appointmentTypeId"
		+ " LEFT OUTER JOIN AppointmentReminder ON AppointmentReminder.appointmentId = Appointments._id ";
		// The LEFT JOINs keep appointments that have no customer, type or reminder. A missing type
		// name becomes '' and a missing color gets the default further down.
		String whereCondition = "";

		// Filter by status (3 = pending appointments whose date has passed)
		if (filterFlag == 5) {
			// Any status code other than 3 filters on equality; a negative statusFilterFlag leaves
			// the query unfiltered.
			if (statusFilterFlag >= 0 && statusFilterFlag != 3) {
				whereCondition = "WHERE Appointments.status = "
						+ statusFilterFlag + " ";
			} else if (statusFilterFlag == 3) {
				// Keeps rows with status 0 whose start is before System.currentTimeMillis() at the
				// moment the query is built.
				whereCondition = "WHERE Appointments.status = 0 AND appointmentDate < "
						+ System.currentTimeMillis();
			} else
				whereCondition = "";
		}
		// Only appointments saved to the server
		if (filterFlag == 0) {
			// The column is TEXT and 0 is a bare literal, so SQLite compares it as '0', and rows
			// still holding the default '0' are excluded.
			whereCondition = "WHERE Appointments.savedAppointmentIdToServer<>0";
		}

		// Newest first. The ORDER BY is added even when there is no WHERE, so the string starts
		// with a space.
		whereCondition += " ORDER BY Appointments.appointmentDate DESC";

		query += whereCondition;

		try {
			cursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Counts every appointment with a customer, or every one without, ignoring the date range
		// and the filters above.
		totalAppointmentCount = getTotalAppointmentCount2(isThisCustomerMode);

		// The user's chosen date pattern, dd-MMM-yyyy by default, with ' hh:mm a' appended for
		// display.
		String pattern = mSharedPref.getString(
				ConstantsBunch.KEY_DATE_FORMAT,
				"dd-MMM-yyyy");

		SimpleDateFormat df = new SimpleDateFormat(pattern + " hh:mm a",
				Locale.getDefault());
		// Both formatters use GMT, so the stored milliseconds print without a local offset, as in
		// the other list fetches.
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a",
				Locale.getDefault());
		timeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				mAppointmentAmountTotal = 0;
				Calendar appointmentDateCalendar = Calendar.getInstance();
				do {
					long appointmentDate = cursor.getLong(cursor
							.getColumnIndex("appointmentDate"));
					long appointmentToTime = cursor
							.getLong(cursor
									.getColumnIndex("toAppointmentTime"));
					// convertFromGmt turns the stored value back into local time before
					// truncation, so the comparison uses the local calendar day.
					appointmentDateCalendar.setTimeInMillis(Utility
							.convertFromGmt(appointmentDate));

					// Clearing HOUR and AM_PM together sets the time to midnight. Example: 3:45 PM
					// becomes 12:00 AM of the same day, so an appointment at any hour matches a
					// range whose fromDate and toDate are both that day's midnight.
					appointmentDateCalendar
							.set(Calendar.MILLISECOND, 0);
					appointmentDateCalendar.set(Calendar.SECOND, 0);
					appointmentDateCalendar.set(Calendar.MINUTE, 0);
					appointmentDateCalendar.set(Calendar.HOUR, 0);
					appointmentDateCalendar.set(Calendar.AM_PM, 0);
					long tempAppointmentDate = appointmentDateCalendar
							.getTimeInMillis();

					// Both bounds are inclusive and are compared with local-midnight values.
					boolean filterCondition = (tempAppointmentDate >= fromDate && tempAppointmentDate <= toDate);

					// Flags 6 and 5 keep every row the SQL returned, whatever its date.
					if (filterFlag == 6) {
						filterCondition = true;
					}

					if (filterFlag == 5) {
						filterCondition = true;
					}

					// With filterFlag 0, the date range is skipped only when the BusinessId
					// preference holds something other than '0'.
					if (!mSharedPref.getString("BusinessId",
							"0").equals("0")
							&& filterFlag == 0) {
						filterCondition = true;
					}

					if (filterCondition) {

						String appoDateString = "";
						// An appointment whose start is 0 gets an empty date string. An end time
						// is appended only when one is set, giving text such as '... 10:00 AM to
						// 11:00 AM'.
						if (appointmentDate > 0) {
							appoDateString = df.format(appointmentDate);
							if (appointmentToTime > 0) {
								appoDateString += " to "
										+ timeFormatter
												.format(appointmentToTime);
							}
						}

						String typeName = cursor
								.getString(cursor
										.getColumnIndex("typeName"));
						String color = cursor
								.getString(cursor
										.getColumnIndex("typeColor"));
						// Same fallback color as the typeColor column default, used for rows whose
						// type no longer exists.
						if (color == null)
							color = "#D9D9D9";
						if (typeName == null)
							typeName = "";
						long amount = cursor.getLong(cursor.getColumnIndex("amount"));
						String note = cursor.getString(cursor.getColumnIndex("note"));
						int appointmentId = cursor.getInt(cursor.getColumnIndex("appointmentId"));
						// Runs one extra COUNT query for each listed appointment.
						int smsReminderCount = getSMSReminderCountOfAppointment(appointmentId);
						
						AppointmentModel appointmentModel = new AppointmentModel(
								cursor.getInt(cursor
										.getColumnIndex("appointmentId")),
								cursor.getString(cursor
										.getColumnIndex("customerName")),
								cursor.getString(cursor
										.getColumnIndex("countryCode")),
								cursor.getString(cursor
										.getColumnIndex("phoneNumber")),
								appoDateString, appointmentDate,
								cursor.getString(cursor
										.getColumnIndex("address")),
								cursor.getString(cursor
										.getColumnIndex("email")),
								typeName, color, false,
								cursor.getInt(cursor.getColumnIndex("status")),
								note,
								amount,
								cursor.getInt(cursor
										.getColumnIndex("remindBeforeFlag")),
								smsReminderCount, 0,
								cursor.getString(cursor
										.getColumnIndex("location")),
								cursor.getInt(cursor.getColumnIndex("isSync")),
								cursor.getString(cursor.getColumnIndex("contactPhoto")),
								cursor.getString(cursor.getColumnIndex("addedBy")),
								cursor.getString(cursor.getColumnIndex("savedAppointmentIdToServer")), 
								cursor.getString(cursor.getColumnIndex("isSyncToGoogleCal")));
						// Customer mode keeps appointments with a customer; otherwise
						// appointments without one are kept together with their attendees
						int currentCustomerId = cursor
								.getInt(cursor
										.getColumnIndex("customerId"));
						if (isThisCustomerMode || currentCustomerId > 0) {
							if (isThisCustomerMode)
								if (currentCustomerId > 0) {
									mAppointmentAmountTotal += amount;
									appointments.add(appointmentModel);
								}
						} else {
							ArrayList<AttendeeModel> attendeesList = getAttendeesListByAppointment(appointmentId);
							appointmentModel.setAttendeesList(attendeesList);
							appointments.add(appointmentModel);

						}
						// Runs for every row that passed the date test, including rows the mode
						// check above did not add to the list.
						mAppointmentAmountTotal += amount;
					}
				} while (cursor.moveToNext());
				if (!cursor.isClosed())
					cursor.close();

			}
		}
		return appointments;
	}

	// For migration
	public Cursor fetchAppointmentsForMigration(){
		// Returns the 250 newest appointments at most, and only those whose type still exists,
		// because the INNER JOIN drops the rest. The caller must close the cursor, which is null
		// if the query throws.
		Cursor cursor=null;
		String query="SELECT Appointments._id appointmentId,Appointments.appDate appDate"
				+ ", Appointments.location location, Appointments.note note"
				+ ", Appointments.appointmentTypeId appointmentTypeId, Appointments.status status"
				+ ", Appointments.amount amount, Appointments.receivedAmount receivedAmount, Appointments.balaceAmount balaceAmount"
				+ " FROM Appointments" 
				+ " INNER JOIN AppointmentTypes ON AppointmentTypes._id = Appointments.appointmentTypeId"
				+ " ORDER BY Appointments.appointmentDate DESC LIMIT 250";
					try{
						cursor=sqLiteDatabase.rawQuery(query, null);
					}catch(SQLException ex)
					{
						ex.printStackTrace();
					}
			
		return cursor;
		
	}
	/**
	 * @param appointmentId
	 * @return Gets the SMSReminderCount By AppointmentId From Local Db
	 */
	private int getSMSReminderCountOfAppointment(int appointmentId) {
		Cursor cursor = null;
		int reminderCount = 0;
		// COUNT always yields one row, with 0 when the appointment has no SMS reminders.
		cursor = sqLiteDatabase.rawQuery("SELECT COUNT(1) reminderCount FROM SMSReminder WHERE appointmentId = "
						+ appointmentId, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				reminderCount = cursor.getInt(cursor
						.getColumnIndex("reminderCount"));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return reminderCount;
	}

	/*
	 * Returns the non-cancelled appointments whose date (dd-MMM-yyyy, GMT)
	 * equals selectedDate.
	 */
	public ArrayList<AppointmentModel> fetchAppointmentsByDate(
			String selectedDate, boolean isThisCustomerMode) {
		ArrayList<AppointmentModel> appointments = new ArrayList<AppointmentModel>();
		// Customer mode keeps rows that have a customer and the other mode rows without one; both
		// drop status 2.
		String whereCondition = "WHERE Appointments.customerId > 0 AND Appointments.status <> 2 ORDER BY appointmentDate DESC";
		if (!isThisCustomerMode) {
			whereCondition = "WHERE Appointments.customerId == 0 AND Appointments.status <> 2 ORDER BY appointmentDate DESC";
		}
		Cursor cursor = null;
		String query = "SELECT Appointments._id appointmentId, Appointments.customerId customerId, Appointments.status status, Appointments.appointmentDate appointmentDate"
				+ ", Appointments.toAppointmentTime toAppointmentTime"
				+ ", Appointments.location location, Customers.customerName customerName, AppointmentTypes.typeName typeName, AppointmentTypes.typeColor typeColor"
				+ " FROM Appointments LEFT OUTER JOIN Customers ON Customers._id = Appointments.customerId"
				+ " LEFT OUTER JOIN AppointmentTypes ON AppointmentTypes._id = Appointments.appointmentTypeId "
				+ whereCondition;
		try {
			cursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy",
				Locale.getDefault());
		dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a",
				Locale.getDefault());
		timeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					AppointmentModel model = new AppointmentModel();
					long date = cursor.getLong(cursor
							.getColumnIndex("appointmentDate"));
					int status = cursor.getInt(cursor
							.getColumnIndex("status"));

					// Formats the start as dd-MMM-yyyy in GMT with the default locale, so
					// selectedDate has to be built the same way to match. Every appointment is
					// scanned and compared here in Java.
					String dateString = dateFormatter.format(date);

					if (dateString.equals(selectedDate)) {
						int appointmentId = cursor.getInt(cursor
								.getColumnIndex("appointmentId"));
						int customerId = cursor.getInt(cursor
								.getColumnIndex("customerId"));
						String endTime = "";
						long endTimeValue = cursor
								.getLong(cursor
										.getColumnIndex("toAppointmentTime"));
						if (endTimeValue > 0) {
							endTime = " to " + timeFormatter.format(endTimeValue);
						}
						model.setId(appointmentId);
						model.setAppointmentDate(timeFormatter.format(date)
								+ endTime);
						// Only statuses 1 and 0 get a label; any other value leaves the model's
						// default status text.
						if (status == 1) {
							model.setStatusString(" Completed");
						}
						if (status == 0) {
							model.setStatusString(" Pending");
						}
						

						String customerName = cursor
								.getString(cursor
										.getColumnIndex("customerName"));
						model.setCustomerName(customerName);
						String typeName = cursor.getString(cursor
								.getColumnIndex("typeName"));
						String color = cursor
								.getString(cursor
										.getColumnIndex("typeColor"));
						if (color == null)
							color = "#D9D9D9";

						if (typeName == null)
							typeName = "";
						model.setAppointmentType(typeName);
						model.setTypeColor(color);
						String location = cursor
								.getString(cursor
										.getColumnIndex("location"));
						if (location == null)
							location = "";
						model.setLocation(location);
						// Customer mode keeps appointments with a customer; otherwise
						// appointments without one are kept together with their attendees
						if (isThisCustomerMode || customerId > 0) {
							if (isThisCustomerMode)
								if (customerId > 0) {
									appointments.add(model);
								}
						} else {
							ArrayList<AttendeeModel> attendeesList = getAttendeesListByAppointment(appointmentId);
							model.setAttendeesList(attendeesList);
							appointments.add(model);
						}

					}
				} while (cursor.moveToNext());
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return appointments;
	}

	/**
	 * @param appointmentId
	 * @return Retuns the List of attendees present for the specific
	 *         appointmentId from local db.
	 */
	public ArrayList<AttendeeModel> getAttendeesListByAppointment(
			int appointmentId) {
		ArrayList<AttendeeModel> attendeesList = new ArrayList<AttendeeModel>();
		Cursor cursor = null;
		// The INNER JOIN drops links whose customer row no longer exists.
		String attendeeQuery = "SELECT Customers.customerName customerName, Customers.countryCode countryCode, Customers.phoneNumber phoneNumber, Customers.email email"
				+ ", Customers.address address, Customers.contactPhoto contactPhoto, Attendees.customerId customerId, Attendees.appointmentId appointmentId"
				+ " FROM Attendees INNER JOIN Customers ON Customers._id = Attendees.customerId"
				+ " WHERE Attendees.appointmentId = " + appointmentId;

		try {
			cursor = sqLiteDatabase.rawQuery(attendeeQuery, null);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					AttendeeModel model = new AttendeeModel(
							cursor.getString(cursor
									.getColumnIndex("customerName")),
							cursor.getString(cursor
									.getColumnIndex("countryCode")),
							cursor.getString(cursor
									.getColumnIndex("phoneNumber")),
							cursor.getString(cursor
									.getColumnIndex("email")),
							cursor.getString(cursor
									.getColumnIndex("address")),
							false,
							cursor.getString(cursor
									.getColumnIndex("contactPhoto")));
					attendeesList.add(model);
				} while (cursor.moveToNext());
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return attendeesList;
	}
	// For migration
   public Cursor getContactsByAppointmentForMigration(int appointmentId)
   {
	   // Same attendee join as the lists, but it includes customerNote and returns the open
	   // cursor, which the caller reads and closes.
	   Cursor cursor = null;
		String attendeeQuery = "SELECT Customers.customerName customerName, Customers.countryCode countryCode, Customers.phoneNumber phoneNumber, Customers.email email"
				+ ", Customers.address address, Customers.customerNote customerNote, Attendees.customerId customerId, Attendees.appointmentId appointmentId"
				+ " FROM Attendees INNER JOIN Customers ON Customers._id = Attendees.customerId"
				+ " WHERE Attendees.appointmentId = " + appointmentId;

		try {
			cursor = sqLiteDatabase.rawQuery(attendeeQuery, null);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		
		   return cursor;
   }
	/**
	 * A lighter attendee list with only name, country code, phone and email; address and photo are
	 * set to empty strings.
	 */
	public ArrayList<AttendeeModel> getAttendeeByAppointment(int appointmentId) {
		ArrayList<AttendeeModel> attendeesList = new ArrayList<AttendeeModel>();
		Cursor cursor = null;
		String attendeeQuery = "SELECT Customers.customerName customerName, Customers.countryCode countryCode, Customers.phoneNumber phoneNumber, Customers.email email"
				+ " FROM Attendees INNER JOIN Customers ON Customers._id = Attendees.customerId"
				+ " WHERE Attendees.appointmentId = " + appointmentId;

		try {
			cursor = sqLiteDatabase.rawQuery(attendeeQuery, null);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					AttendeeModel model = new AttendeeModel(
							cursor.getString(cursor
									.getColumnIndex("customerName")),
							cursor.getString(cursor
									.getColumnIndex("countryCode")),
							cursor.getString(cursor
									.getColumnIndex("phoneNumber")),
							cursor.getString(cursor
									.getColumnIndex("email")),
							"", false, "");
					attendeesList.add(model);
				} while (cursor.moveToNext());
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return attendeesList;
	}

	/*
	 * Returns the number of appointments with a customer (customer mode) or
	 * without one.
	 */
	private int getTotalAppointmentCount2(boolean isThisCustomerMode) {
		int count = 0;
		Cursor cursor;

		String whereCondition = "WHERE customerId <> 0";
		if (!isThisCustomerMode) {
			whereCondition = "WHERE customerId = 0";
		}
		// COUNT returns one row, so count is 0 only when no appointment matches.
		cursor = sqLiteDatabase.rawQuery("SELECT COUNT(1) appCount FROM Appointments "
				+ whereCondition, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(cursor
						.getColumnIndex("appCount"));

			}
		}
		return count;
	}

	/*
	 * Returns the AM and PM appointment counts per day of the given month
	 * (mm-yyyy) and fills CalendarAdapter.sDbDaysList with those days.
	 */
	public ArrayList<CountModel> getDataforCalendarOfMonth(
			String monthAndYear, boolean mIsThisCustomerMode) {
		 // monthAndYear must have the strftime '%m-%Y' shape: a two-digit month, a hyphen and a
		 // four-digit year. appointmentDate is divided by 1000 because 'unixepoch' expects
		 // seconds, and strftime then works in UTC.
		 String whereCondition =   
                 "WHERE strftime('%m-%Y', appointmentDate/1000, 'unixepoch')= ? AND status <> 2 ";   
		
		ArrayList<CountModel> countList = new ArrayList<CountModel>();

		// Replaced on every call, and its entries line up by index with the returned count models.
		CalendarAdapter.sDbDaysList = new ArrayList<Integer>();

		// The outer query gives one row per day of the month that has appointments not in status
		// 2. For each day, two correlated subqueries count that day's appointments in the month:
		// AM those with an hour under 12, PM those at 12 or later. Example: appointments at 09:30
		// and 14:00 on the 5th give Day 5, AM 1 and PM 1.
		String query = "SELECT CAST((strftime('%d', AppOuter.appointmentDate/1000, 'unixepoch')) AS integer) Day,(SELECT COUNT(*) AM FROM "+ 
                        "Appointments AppInner WHERE CAST((strftime('%H', AppInner.appointmentDate/1000, 'unixepoch')) as integer) <12 AND CAST((strftime('%d', AppInner.appointmentDate/1000, 'unixepoch')) AS integer) ="+
                        " CAST((strftime('%d', AppOuter.appointmentDate/1000, 'unixepoch')) AS integer) AND strftime('%m-%Y', AppInner." +  
                "appointmentDate/1000, 'unixepoch')= ? GROUP BY CAST((strftime('%d', AppInner.appointmentDate/1000, 'unixepoch')) AS integer)) AM, "+ 
                        "(SELECT COUNT(*) PM FROM Appointments AppInner WHERE CAST((strftime('%H', AppInner.appointmentDate/1000, 'unixepoch')) as integer) >=12 AND CAST((strftime('%d', AppInner.appointmentDate/1000, 'unixepoch')) AS integer) ="+ 
                         " CAST((strftime('%d', AppOuter.appointmentDate/1000, 'unixepoch')) AS integer) AND strftime('%m-%Y', AppInner." +  
                 "appointmentDate/1000, 'unixepoch')= ? GROUP BY CAST((strftime('%d', AppInner.appointmentDate/1000, 'unixepoch')) AS integer)) PM FROM Appointments AppOuter " + 
                       whereCondition + "GROUP BY CAST((strftime('%d', appointmentDate/1000, 'unixepoch')) AS integer)" ;  
                      
		String monthArg = String.valueOf(monthAndYear);
		// The same month string is bound three times, once for each '?': two in the subqueries and
		// one in the outer WHERE.
		Cursor countCursor = sqLiteDatabase.rawQuery(query, new String[] { monthArg, monthArg, monthArg });
		
		try{
				if (countCursor != null) {
					if (countCursor.moveToFirst()) {
					 do {
							CountModel model = new CountModel();
							// The day and its counts are added at the same position in the two
							// lists.
							CalendarAdapter.sDbDaysList.add(countCursor.getInt(countCursor.getColumnIndex("Day")));
						    model.amCount = countCursor.getInt(countCursor.getColumnIndex("AM"));
							model.pmCount = countCursor.getInt(countCursor.getColumnIndex("PM"));
							
							countList.add(model);
							
						 }while(countCursor.moveToNext()) ;
						
					}
					if(!countCursor.isClosed())
					countCursor.close();
				}
			}catch(SQLException sqlex){
				
			}
	
		return countList;
	} 
	
	/**
	 * The value left by the last fetchAppointmentsByDateSort call on this instance.
	 */
	public long getAppointmentAmountTotal() {
		return mAppointmentAmountTotal;
	}

	/**
	 * Lists, newest first, every appointment linked to the customer through Attendees. The WHERE
	 * on Attendees.customerId drops appointments without such a link, despite the LEFT JOIN. Dates
	 * are formatted with the user's pattern in GMT.
	 */
	@Override
	public ArrayList<AppointmentModel> fetchAllAppointmentsByCustomer(int customerId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		ArrayList<AppointmentModel> appointments = new ArrayList<AppointmentModel>();
		Cursor cursor = null;
		String query = "select Appointments._id appointmentId,Appointments.appointmentDate appointmentDate, " +
				"AppointmentTypes.typeName typeName, AppointmentTypes.typeColor typeColor, " +
				"Appointments.status status,Appointments.amount amount, Appointments.note note," +
				"Attendees.appointmentId, Attendees.CustomerId,appointments.receivedAmount receivedAmount," +
				" appointments.balaceAmount balanceAmount FROM Appointments LEFT OUTER JOIN AppointmentTypes " +
				"ON AppointmentTypes._id = Appointments.appointmentTypeId " +
				"LEFT OUTER JOIN Attendees ON Attendees.appointmentId = Appointments._id " +
				"WHERE Attendees.customerId = " + customerId + " ORDER BY appointmentDate DESC";
		try {
			cursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The preferences and the formatter are read only when there is at least one row.
		if ((cursor != null) && cursor.moveToFirst()) {
			String pattern = prefs.getString(ConstantsBunch.KEY_DATE_FORMAT,
					"dd-MMM-yyyy");
			SimpleDateFormat df = new SimpleDateFormat(pattern + " hh:mm a",
					Locale.getDefault());
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			do {
				String appoDateString = df.format(cursor.getLong(cursor
						.getColumnIndex("appointmentDate")));
				String typeName = cursor.getString(cursor
						.getColumnIndex("typeName"));
				String typeColor = cursor
						.getString(cursor
								.getColumnIndex("typeColor"));
				if (typeName == null)
					typeName = "";
				if (typeColor == null)
					typeColor = "#D9D9D9";
				int status = cursor.getInt(cursor
						.getColumnIndex("status"));
				long amount = cursor.getLong(cursor
						.getColumnIndex("amount"));
				String note = cursor.getString(cursor
						.getColumnIndex("note"));
				// Reads the same amount column a second time and passes it to the model as the
				// total amount.
				long totalAmount = cursor.getLong(cursor
						.getColumnIndex("amount"));
				long receivedAmount = cursor.getLong(cursor
						.getColumnIndex("receivedAmount"));
				long balanceAmount = cursor.getLong(cursor
						.getColumnIndex("balanceAmount"));
				
				AppointmentModel appointmentModel = new AppointmentModel(
						appoDateString, typeName, status, amount, typeColor,
						note,totalAmount,receivedAmount,balanceAmount);
				appointments.add(appointmentModel);

			} while (cursor.moveToNext());
			if (!cursor.isClosed())
				cursor.close();
		}
		return appointments;
	}

	
	/**
	 * Returns 0 until fetchAppointmentsByDateSort has run on this instance.
	 */
	@Override
	public int getTotalAppointmentCount() {
		return totalAppointmentCount;
	}

	/**
	 * Returns 0 until one of the customer fetches that counts Customers has run on this instance.
	 */
	@Override
	public int getTotalCustomerCount() {
		return totalCustomerCount;
	}

	/**
	 * Return a Cursor over the appointment that matches the given rowId
	 * 
	 * @param rowId
	 *            id of appointment to retrieve
	 * @return Cursor over the matching appointment, or null if the query
	 *         failed
	 */
	@Override
	public Cursor fetchAppointment(long rowId) {

		Cursor mCursor = null;
		try {
			String query = "SELECT "

			// fields from Appointments table
					+ "Appointments.customerId customerId, "
					+ "Appointments.appointmentDate appointmentDate, "
					+ "Appointments.toAppointmentTime toAppointmentTime, "
					+ "Appointments.location location, "

					// fields from Customers table
					+ "Customers.customerName customerName, "
					+ "Customers.countryCode countryCode, "
					+ "Customers.phoneNumber phoneNumber, "
					+ "Customers.email email, "
					+ "Customers.address address, "

					// fields from Appointments table
					+ "Appointments.appointmentTypeId appointmentTypeId, "
					+ "Appointments.status status, "
					+ "Appointments.amount amount, "
					+ "Appointments.note note, "
					+ "Appointments.savedAppointmentIdToServer savedAppointmentIdToServer, "

					// fields from AppointmentReminder table
					+ "AppointmentReminder.appointmentId appointmentId, "
					+ "AppointmentReminder.reminderDate reminderDate, "
					+ "AppointmentReminder.remindBeforeFlag remindBeforeFlag, "

					// fields from SMSReminder table
					+ "SMSReminder.reminderDate smsReminderDate, "
					+ "SMSReminder.remindBeforeFlag smsRemindBeforeFlag "

					+ "FROM Appointments "

					// joins
					+ "LEFT OUTER JOIN Customers "
					+ "ON Customers._id = Appointments.customerId "
					+ "LEFT OUTER JOIN AppointmentReminder "
					+ "ON AppointmentReminder.appointmentId = Appointments._id "
					+ "LEFT OUTER JOIN SMSReminder "
					+ "ON SMSReminder.appointmentId = Appointments._id "

					// conditions
					+ "WHERE Appointments._id = " + rowId;

			// An appointment with several SMS reminders gives one row per reminder; with none, the
			// reminder columns are NULL.
			mCursor = sqLiteDatabase.rawQuery(query, null);

		} catch (SQLException e) {

		}
		return mCursor;
	}

	/**
	 * The LEFT JOIN keeps links whose customer row is gone, with NULL contact columns. The caller
	 * closes the cursor.
	 */
	public Cursor fetchAttendeesOfAppointment(int appointmentId) {
		Cursor mCursor = null;
		try {
			String query = "SELECT "

			// fields from Attendees table
					+ "Attendees.customerId customerId, "

					// fields from Customers table
					+ "Customers.customerName customerName, "
					+ "Customers.countryCode countryCode, "
					+ "Customers.phoneNumber phoneNumber, "
					+ "Customers.email email, "
					+ "Customers.address address "

					+ "FROM Attendees "

					// joins
					+ "LEFT OUTER JOIN Customers "
					+ "ON Customers._id = Attendees.customerId "

					// conditions
					+ "WHERE Attendees.appointmentId = " + appointmentId;

			mCursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {

		}

		return mCursor;
	}

	/**
	 * Same as fetchAppointment but without the Customers join and without customerId.
	 */
	public Cursor fetchPersonalAppointment(long rowId) {
		Cursor mCursor = null;
		try {
			String query = "SELECT "
					// fields from Appointments table
					+ "Appointments.appointmentDate appointmentDate, "
					+ "Appointments.toAppointmentTime toAppointmentTime, "
					+ "Appointments.location location, "

					// fields from Appointments table
					+ "Appointments.appointmentTypeId appointmentTypeId, "
					+ "Appointments.status status, "
					+ "Appointments.amount amount, "
					+ "Appointments.note note, "
					+ "Appointments.savedAppointmentIdToServer savedAppointmentIdToServer, "

					// fields from AppointmentReminder table
					+ "AppointmentReminder.appointmentId appointmentId, "
					+ "AppointmentReminder.reminderDate reminderDate, "
					+ "AppointmentReminder.remindBeforeFlag remindBeforeFlag, "

					// fields from SMSReminder table
					+ "SMSReminder.reminderDate smsReminderDate, "
					+ "SMSReminder.remindBeforeFlag smsRemindBeforeFlag "

					+ "FROM Appointments "

					// joins

					+ "LEFT OUTER JOIN AppointmentReminder "
					+ "ON AppointmentReminder.appointmentId = Appointments._id "
					+ "LEFT OUTER JOIN SMSReminder "
					+ "ON SMSReminder.appointmentId = Appointments._id "

					// conditions
					+ "WHERE Appointments._id = " + rowId;

			mCursor = sqLiteDatabase.rawQuery(query, null);

		} catch (SQLException e) {

		}
		return mCursor;
	}

	/**
	 * Every appointment reminder with its appointment's start. The INNER JOIN skips reminders
	 * whose appointment has been deleted.
	 */
	public Cursor fetchAllReminders() {
		Cursor mCursor = null;
		try {
			String query = "SELECT "

			// fields from AppointmentReminder table
					+ "AppointmentReminder.remindBeforeFlag remindBeforeFlag, "
					+ "AppointmentReminder.reminderDate reminderDate, "
					+ "AppointmentReminder.appointmentId appointmentId, "

					// fields Appointments table
					+ "Appointments.appointmentDate appointmentDate "
					+ "FROM AppointmentReminder "

					// joins
					+ "INNER JOIN Appointments "
					+ "ON Appointments._id = AppointmentReminder.appointmentId";

			mCursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mCursor;
	}

	/**
	 * Every SMS reminder with its code and its appointment's start and appDate. Reminders of
	 * deleted appointments are skipped by the INNER JOIN.
	 */
	public Cursor fetchAllAutoSMS() {
		Cursor mCursor = null;
		try {
			String query = "SELECT "

			// fields from SMSReminder table
					+ "SMSReminder.remindBeforeFlag remindBeforeFlag, "
					+ "SMSReminder.reminderDate reminderDate, "
					+ "SMSReminder.appointmentId appointmentId, "
					+ "SMSReminder.reminderCode reminderCode, "

					// fields Appointments table
					+ "Appointments.appointmentDate appointmentDate, "
					+ "Appointments.appDate appDate "

					+ "FROM SMSReminder "

					// joins
					+ "INNER JOIN Appointments "
					+ "ON Appointments._id = SMSReminder.appointmentId";

			mCursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mCursor;
	}

	/**
	 * All contact fields of one customer; the cursor is empty when the id is unknown.
	 */
	@Override
	public Cursor fetchCustomer(long rowId) {
		Cursor mCursor = null;
		try {
			String query = "SELECT customerName, countryCode, phoneNumber, email, address, customerNote, contactPhoto FROM Customers WHERE _id = "
					+ rowId;
			mCursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {

		}
		return mCursor;
	}

	/**
	 * isConsumed is 1 when at least one appointment uses the type and NULL otherwise. Types come
	 * sorted by name.
	 */
	@Override
	public Cursor fetchAllAppointmentTypes() {
		Cursor cursor = null;
		try {
			cursor = sqLiteDatabase
					.rawQuery(
							"SELECT _id, typeName, typeColor, defaultAmount, defaultDuration, (SELECT 1 FROM Appointments WHERE appointmentTypeId = AppointmentTypes._id) as isConsumed "
									+ " FROM AppointmentTypes ORDER BY typeName ASC",
							null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * This fetch has no try/catch, so an SQLException reaches the caller. Newest locations come
	 * first.
	 */
	@Override
	public Cursor fetchAllLocation() {

		return sqLiteDatabase.rawQuery(
				"SELECT _id, locationName FROM Location ORDER BY _id DESC",
				null);
	}

	/**
	 * Lists customers through their Attendees links, one row per customer. lastDate is the latest
	 * start among the linked appointments and totalAmount is the sum of their amounts.
	 * topLimitCriteria 0 means no limit. Also refreshes totalCustomerCount from the whole
	 * Customers table.
	 */
	@Override
	public Cursor fetchAllCustomers(int topLimitCriteria) {
		Cursor cursor = null;
		try {
			String query = "SELECT "
					+ " Attendees.customerId _id,Attendees.appointmentid,"
					+ " MAX(appointmentDate) as lastDate,"
					+ "SUM(Appointments.Amount)as totalAmount,"
					+ " Customers.customerName,Customers.countryCode,"
					+ "Customers.phoneNumber,"
					+ "Customers.email,Customers.address, Customers.contactPhoto from Attendees"
					+ " LEFT OUTER JOIN Appointments ON Appointments._id = attendees.appointmentid"
					+ " INNER JOIN Customers " + "ON Customers._id = Attendees.customerId " + "Group by Attendees.customerId ";

			String orderByCondition;
			if (topLimitCriteria != 0) {
				// Example: topLimitCriteria 5 appends 'LIMIT 5' after the ordering by name.
				orderByCondition = String
						.format("ORDER BY Customers.customerName ASC LIMIT %s",
								topLimitCriteria);
			} else {
				orderByCondition = "ORDER BY Customers.customerName ASC";
			}
			query += orderByCondition;
			cursor = sqLiteDatabase.rawQuery(query, null);
			// Counts every Customers row, including customers without an Attendees link, so it can
			// be larger than the number of rows in the cursor.
			long numRows = DatabaseUtils.queryNumEntries(sqLiteDatabase,
					"Customers");
			totalCustomerCount = (int) numRows;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Same grouping as fetchAllCustomers, without ordering or limit. It also selects
	 * appointmentDate and appointmentTypeId as bare columns, which SQLite fills from one row of
	 * each group.
	 */
	@Override
	public Cursor fetchInActiveCustomers() {
		Cursor cursor = null;
		String query = "SELECT"
				+ " Attendees.customerId _id,Attendees.appointmentid,"
				+ " MAX(appointmentDate) as lastDate,"
				+ "SUM(Appointments.Amount)as totalAmount,"
				+ " Customers.customerName,Customers.countryCode,"
				+ "Customers.phoneNumber,"
				+ "Customers.email,Customers.address,  Appointments.appointmentDate appointmentDate,"
				+ "Appointments.appointmentTypeId appointmentTypeId, Customers.contactPhoto from Attendees"
				+ " LEFT OUTER JOIN Appointments ON Appointments._id = attendees.appointmentid"
				+ " INNER JOIN Customers " + "ON Customers._id = Attendees.customerId "
				+ "Group by Attendees.customerId ";
		try {
			cursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		long numRows = DatabaseUtils.queryNumEntries(sqLiteDatabase,
				"Customers");
		totalCustomerCount = (int) numRows;

		return cursor;
	}

	/**
	 * Starts from Customers, so customers without Attendees links are included. totalAmount sums
	 * only status 1 appointments, and both totalAmount and lastDate are found through
	 * Appointments.customerId, not Attendees. Gives one row per CustomerEvents row, or one row
	 * with NULL events for a customer that has none.
	 */
	public Cursor fetchCustomersByEvents() {
		Cursor cursor = null;
		String query = "SELECT c1._id, c1.customerName, c1.countryCode, c1.phoneNumber, c1.email, c1.address, "
				+ "(SELECT SUM(amount) FROM Appointments WHERE status = 1 AND customerId = c1._id) as totalAmount, "
				+ "(SELECT MAX(appointmentDate) FROM Appointments WHERE customerId = c1._id) as lastDate, "
				+ "CustomerEvents.customerId eventCustomerId, CustomerEvents.birthday birthday, CustomerEvents.anniversary anniversary, CustomerEvents.other other "
				+ "FROM Customers c1 "
				+ "LEFT OUTER JOIN CustomerEvents "
				+ "ON CustomerEvents.customerId = c1._id";
		try {
			cursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		long numRows = DatabaseUtils.queryNumEntries(sqLiteDatabase,
				"Customers");
		totalCustomerCount = (int) numRows;

		return cursor;
	}

	/**
	 * All event rows of one customer.
	 */
	public Cursor fetchAllEventsOfCustomerForFilter(int customerId) {
		Cursor cursor = null;
		String query = "SELECT birthday, anniversary, other FROM CustomerEvents WHERE customerId = "
				+ customerId;
		try {
			cursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Every customer, unsorted, with the columns autocomplete needs.
	 */
	@Override
	public Cursor fetchAllCustomersForAutoComplete() {
		Cursor cursor = null;
		try {
			String query = "SELECT _id, customerName, countryCode, phoneNumber, email, address FROM Customers";
			cursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Update the appointment using the details provided. The appointment to be
	 * updated is specified using the appointmentId, and it is altered to use the
	 * customer, appointment date, appointment type, appointment status and the
	 * other values passed in
	 * 
	 * @param appointmentId
	 *            id of Appointment to update
	 * @param customerId
	 *            id of Customer whose Appointment needs to be updated
	 * @param appointmentDate
	 *            value to set Appointment date to
	 * @param appointmentTypeId
	 *            value to set Appointment type to
	 * @param status
	 *            value to set Appointment status to
	 * @param amount
	 *            value to set Appointment amount to
	 * @param nextAppointmentDate
	 *            value to set Next Appointment date to
	 * @param nextAppointmentTypeId
	 *            value to set Next Appointment type to
	 * @param appointmentNote
	 *            value to set Appointment note to
	 * @return the number of rows updated
	 */
	@Override
	public long updateAppointment(int appointmentId, int customerId,
			long appointmentDate, int appointmentTypeId, int status,
			long amount, long nextAppointmentDate, int nextAppointmentTypeId,
			String appointmentNote, long toTime, long nextToTime,
			String location, String nextLocation, String nextNote,
			String appDate, long receivedAmount, long balanceAmount) {
		// Every column is overwritten, so callers pass the current value for anything they do not
		// intend to change.
		ContentValues args = new ContentValues();
		args.put("customerId", customerId);
		args.put("appointmentDate", appointmentDate);
		args.put("appointmentTypeId", appointmentTypeId);
		args.put("status", status);
		args.put("amount", amount);
		args.put("nextAppointmentDate",
				nextAppointmentDate);
		args.put("nextAppointmentTypeId",
				nextAppointmentTypeId);
		args.put("note", appointmentNote);
		args.put("nextNote", nextNote);
		args.put("toAppointmentTime", toTime);
		args.put("toNextAppointmentTime",
				nextToTime);
		args.put("location", location);
		args.put("nextLocation", nextLocation);

		args.put("appDate", appDate);

		args.put("receivedAmount", receivedAmount);
		args.put("balaceAmount", balanceAmount);

		return sqLiteDatabase.update("Appointments", args,
				"_id=" + appointmentId, null);
	}

	/**
	 * Create a new Appointment using the details provided. If the Appointment
	 * is successfully created return the new rowId for that appointment,
	 * otherwise return a -1 to indicate failure.
	 * 
	 * @param customerId
	 * @param appointmentDate
	 * @param appointmentTypeId
	 * @param nextNote
	 * 
	 * @return rowId or -1 if failed
	 */
	public long saveNextAppointment(int customerId, long appointmentDate,
			int appointmentTypeId, String nextNote, long toAppointmentTime,
			String location, String savedAppointmentIdToServer, String appDate) {
		// The next appointment is stored as an ordinary Appointments row with the note, location
		// and end time given, and its status defaults to 0.
		ContentValues initialValues = new ContentValues();
		initialValues.put("customerId", customerId);
		initialValues
				.put("appointmentDate", appointmentDate);
		initialValues.put("appointmentTypeId",
				appointmentTypeId);
		initialValues.put("note", nextNote);

		initialValues.put("toAppointmentTime",
				toAppointmentTime);
		initialValues.put("location", location);
		initialValues.put(
				"savedAppointmentIdToServer",
				savedAppointmentIdToServer);
		initialValues.put("appDate", appDate);

		return sqLiteDatabase.insert("Appointments", null,
				initialValues);
	}

	/**
	 * Delete the appointment with the given rowId, or, when isAppointment is
	 * false, the customer with the given rowId together with its attendee
	 * entries and the appointments it attended alone
	 * 
	 * @param rowId
	 *            id of appointment or customer to delete
	 * @return true if deleted, false otherwise
	 */
	@Override
	public boolean deleteAppointment(int rowId, boolean isAppointment) {
		ArrayList<Integer> appointmentIds = new ArrayList<>();
		ArrayList<Integer> numbersOfAppointments = new ArrayList<>();
		boolean isDelete = false;
		// In appointment mode only the Appointments row is deleted; its Attendees links and
		// reminders stay.
		if (isAppointment) {
			if (sqLiteDatabase.delete("Appointments",
					"_id=" + rowId, null) > 0) {
				isDelete = true;
			} else {
				isDelete = false;
			}
		} else {
			// Customer mode needs at least one Attendees row for the customer. Without one,
			// nothing is deleted and false is returned.
			Cursor cursor = null;
			String query = "SELECT appointmentId FROM Attendees WHERE customerId = "
					+ rowId;
			try {
				cursor = sqLiteDatabase.rawQuery(query, null);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if ((cursor != null) && cursor.moveToFirst()) {
				do {
					int appointmentId = cursor.getInt(cursor
							.getColumnIndex("appointmentId"));
					Log.d("app_ID", "" + appointmentId);
					Log.d("No.Of attendee", "" + getNumberOfAttendees(appointmentId));
					appointmentIds.add(appointmentId);
					// Attendee counts are taken before any delete, so an appointment the customer
					// shared with one other person counts 2 and is kept.
					numbersOfAppointments.add(getNumberOfAttendees(appointmentId));
				} while (cursor.moveToNext());
				// For each linked appointment: removes all of the customer's links and the
				// customer row (both succeed only on the first pass), then deletes the appointment
				// if the customer was its only attendee. The returned flag reflects the last
				// delete attempted.
				for (int i = 0; i < appointmentIds.size(); i++) {
					sqLiteDatabase.delete("Attendees",
							"customerId=" + rowId,null);

					if (sqLiteDatabase.delete("Customers",
							"_id=" + rowId, null) > 0) {
						isDelete = true;
					} else {
						isDelete = false;
					}
					// numbersOfAppointments holds the attendee counts in the same order as
					// appointmentIds.
					if (numbersOfAppointments.get(i) < 2) {
						if (sqLiteDatabase.delete(
								"Appointments",
								"_id="
										+ appointmentIds.get(i), null) > 0) {
							isDelete = true;
						} else {
							isDelete = false;
						}
					}
				}
				if (!cursor.isClosed())
					cursor.close();
			}
		}

		return isDelete;
	}

	/**
	 * Number of link rows for the appointment, 0 when there are none. A customer linked twice
	 * counts twice.
	 */
	public int getNumberOfAttendees(int appointmentId) {
		Cursor cursor = null;
		int attendeeCount = 0;
		String query = "SELECT customerId FROM Attendees WHERE appointmentId = "
				+ appointmentId;
		try {
			cursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if ((cursor != null) && cursor.moveToFirst()) {
			attendeeCount = cursor.getCount();
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return attendeeCount;
	}

	/**
	 * Removes every link of the appointment; the customers themselves remain.
	 */
	public void deleteAttendees(int appointmentId) {
		sqLiteDatabase.delete("Attendees",
				"appointmentId = " + appointmentId,null);
	}

	/**
	 * Clears reminders in the database and deactivates their alarms. With isAppointmentSection, id
	 * is an appointment id and codeList holds its SMS codes. Otherwise id is a customer, and each
	 * appointment with that Appointments.customerId is handled, with its codes read from
	 * SMSReminder. Appointments linked to the customer only through Attendees are not covered.
	 */
	public void bulkDeletionOfReminders(int id,
			ArrayList<Integer> codeList, boolean isAppointmentSection,
			Context context) {

		if (isAppointmentSection) {
			deleteReminderOfAppointment(id);
			// The appointment id itself goes to deactivateReminder for the appointment alarm; the
			// codes go to it for the SMS alarms.
			Utility.deactivateReminder(context, id, true, false);
			if (codeList != null) {
				for (int code : codeList) {
					deleteSMSReminder(code);
					Utility.deactivateReminder(context, code, false, false);
				}
			}

		} else {
			Cursor cursor = null;
			String query = "SELECT _id FROM Appointments WHERE customerId = "
					+ id;
			try {
				cursor = sqLiteDatabase.rawQuery(query, null);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if ((cursor != null) && cursor.moveToFirst()) {
				do {
					int appointmentId = cursor.getInt(cursor
							.getColumnIndex("_id"));

					deleteReminderOfAppointment(appointmentId);
					Utility.deactivateReminder(context, appointmentId, true,
							false);
					// The codes are read before deleteSMSReminder removes their rows.
					ArrayList<Integer> smsCodeList = getSMSReminderCodes(appointmentId);
					if (smsCodeList != null) {
						for (int code : smsCodeList) {
							deleteSMSReminder(code);
							Utility.deactivateReminder(context, code, false,
									false);
						}
					}
				} while (cursor.moveToNext());
				if (!cursor.isClosed())
					cursor.close();
			}
		}
	}

	/**
	 * True when the template row existed and was removed.
	 */
	public boolean deleteTemplate(int templateId) {
		boolean isDelete = false;
		if (sqLiteDatabase.delete("MessageTemplates",
				"_id=" + templateId, null) > 0) {
			isDelete = true;
		} else {
			isDelete = false;
		}
		return isDelete;
	}

	/**
	 * Deletes only the type. Appointments keep its id, which then joins to nothing and shows as an
	 * empty name with the default color in the lists.
	 */
	public boolean deleteType(int typeId) {
		boolean isDelete = false;
		if (sqLiteDatabase.delete("AppointmentTypes",
				"_id=" + typeId, null) > 0) {
			isDelete = true;
		} else {
			isDelete = false;
		}
		return isDelete;
	}

	/**
	 * Deletes only the Customers row; the customer's links, events and reminders stay.
	 */
	public void deleteCustomerById(int customerId) {
		sqLiteDatabase.delete("Customers", "_id = ?", new String[]{String.valueOf(customerId)});
	}
	
	/**
	 * Pending (status 0) appointment starts of the customer, newest first, formatted dd-MMM-yyyy
	 * hh:mm a in GMT. Only appointments whose own customerId is set are found.
	 */
	@Override
	public ArrayList<String> fetchAppointmentDatesByCustomer(int customerId) {
		ArrayList<String> datesList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = sqLiteDatabase
					.rawQuery("SELECT appointmentDate FROM Appointments WHERE customerId = "
							+ customerId
							+ " AND status = 0 ORDER BY appointmentDate DESC",
							null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// getCount is checked first, so moveToFirst succeeds before the do-while reads.
		if ((cursor != null) && (cursor.getCount() != 0)) {
			SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a"
					, Locale.getDefault());
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			cursor.moveToFirst();
			do {
				long date = cursor.getLong(cursor
						.getColumnIndex("appointmentDate"));
				datesList.add(df.format(date));
			} while (cursor.moveToNext());
			if (!cursor.isClosed())
				cursor.close();
		}
		return datesList;
	}

	/**
	 * The raw start time and id of every appointment, unsorted.
	 */
	@Override
	public ArrayList<DateWiseAppointmentModel> fetchAppointmentByDate(){
		ArrayList<DateWiseAppointmentModel> dateWiseAppointment = new ArrayList<DateWiseAppointmentModel>();
		Cursor cursor = null;
		String query = "SELECT _id, appointmentDate FROM Appointments ";

		try
		{
			cursor = sqLiteDatabase.rawQuery(query, null);			
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}

		if(cursor != null)
		{
			if(cursor.getCount() != 0)
			{
				cursor.moveToFirst();

				do{
					DateWiseAppointmentModel model = new DateWiseAppointmentModel();
					model.wholedate = cursor.getLong(cursor.getColumnIndex("appointmentDate"));
					model.idForMatchRecord = cursor.getInt(cursor.getColumnIndex("_id"));
					dateWiseAppointment.add(model);

				}while(cursor.moveToNext());

				if(!cursor.isClosed())
				{
					cursor.close();
				}
			}
		}
		return dateWiseAppointment;
	}

	/**
	 * Counts pending appointments whose local calendar day is today.
	 */
	@Override
	public int fetchTodaysAppointmentCount(){
		int mDate = 0;
		Calendar currentDateCalendar = null, appointmentDateCalendar = null;

		// Today at local midnight, truncated the same way as each appointment below.
		currentDateCalendar = Calendar.getInstance();
		currentDateCalendar.set(Calendar.MILLISECOND, 0);
		currentDateCalendar.set(Calendar.SECOND, 0);
		currentDateCalendar.set(Calendar.HOUR, 0);
		currentDateCalendar.set(Calendar.MINUTE, 0);
		currentDateCalendar.set(Calendar.AM_PM, 0);

		String query = "SELECT appointmentDate FROM Appointments WHERE status = 0";

		Cursor cursor = null;
		try
		{
			cursor = sqLiteDatabase.rawQuery(query, null);			
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		if(cursor != null)
		{						
			if (cursor.moveToFirst()) {
				do {
					appointmentDateCalendar = Calendar.getInstance();
					// The stored value is converted back to local time so it falls on the local
					// day.
					appointmentDateCalendar.setTimeInMillis(Utility.convertFromGmt(cursor.getLong(cursor.getColumnIndex("appointmentDate"))));
					appointmentDateCalendar.set(Calendar.MILLISECOND, 0);
					appointmentDateCalendar.set(Calendar.SECOND, 0);
					appointmentDateCalendar.set(Calendar.HOUR, 0);
					appointmentDateCalendar.set(Calendar.MINUTE, 0);
					appointmentDateCalendar.set(Calendar.AM_PM, 0);

					// Calendar.compareTo compares the millisecond instants, so equal midnights
					// mean the same day.
					if(appointmentDateCalendar.compareTo(currentDateCalendar) == 0){
						mDate++;
					}			


				} while (cursor.moveToNext());
			}

			if(!cursor.isClosed())
			{
				cursor.close();
			}		
		}


		return mDate;
	}

	/**
	 * pType 0 returns every template, newest first; any other value filters by templateType
	 * without an explicit order.
	 */
	@Override
	public ArrayList<TemplateModel> fetchTemplatesByType(int pType){
		int templateValue;
		String query;

		if(pType == 0){
			query = "SELECT * FROM MessageTemplates ORDER BY _id DESC";
		}
		else{
			// type 3 shares the templates of type 2
			if(3 == pType){
				templateValue = 2;
			}
			else{
				templateValue = pType;
			}

			query = "SELECT * FROM MessageTemplates WHERE templateType = " + templateValue;
		}

		ArrayList<TemplateModel> list = new ArrayList<TemplateModel>();

		Cursor cursor = null;
		try
		{
			cursor = sqLiteDatabase.rawQuery(query, null);			
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}

		if(cursor != null)
		{
			if(cursor.getCount() != 0)
			{
				cursor.moveToFirst();

				do{
					String tempString = cursor.getString(cursor.getColumnIndex("emailSubject"));
					
					// A null subject becomes '', so the model never carries null for it.
					if(tempString == null){
						tempString = "";
					}
					
					TemplateModel model = new TemplateModel(cursor.getInt(cursor.getColumnIndex("_id")),
							cursor.getInt(cursor.getColumnIndex("templateType")),
							cursor.getString(cursor.getColumnIndex("title")), tempString,
							cursor.getString(cursor.getColumnIndex("templateBody")));

					list.add(model);

				}while(cursor.moveToNext());

				if(!cursor.isClosed())
				{
					cursor.close();
				}
			}
		}
		return list;
	}

	/**
	 * Sums amount over appointments whose stored start lies between the two bounds, both
	 * inclusive.
	 */
	@Override
	public long getCalculatedAmountOfCompletedAppointments(long pStartDate, long pEndDate){
		long mValue = 0;
		String query = "SELECT SUM(amount) AS totalAmount FROM Appointments WHERE appointmentDate >= " + pStartDate
				+ " AND appointmentDate <= " + pEndDate;

		Cursor cursor = null;		
		try{
			cursor = sqLiteDatabase.rawQuery(query, null);
		}
		catch(SQLException e){
			e.printStackTrace();
		}

		if(cursor !=null){			
			// SUM always gives exactly one row, so moving to the first row succeeds even when no
			// appointment is in range.
			cursor.moveToFirst();			
			do{
				mValue = cursor.getLong(cursor.getColumnIndex("totalAmount"));
			}while(cursor.moveToNext());

			if(!cursor.isClosed())
			{
				cursor.close();
			}			
		}
		return mValue;
	}

	/**
	 * Sums the amounts of every appointment linked to the customer through Attendees.
	 */
	@Override
	public long getCalculatedAmountOfCompletedAppointmentsByCustomer(int pCustomerId) {
		long mValue = 0;

		String query = "SELECT  SUM(Appointments.Amount) as totalAmount from Attendees"
				+ " LEFT OUTER JOIN Appointments ON Appointments._id = attendees.appointmentid"
				+ " INNER JOIN Customers ON Customers._id = Attendees.customerId"
				+ " WHERE Attendees.customerId = " + pCustomerId;


		Cursor cursor = null;		
		try{
			cursor = sqLiteDatabase.rawQuery(query, null);
		}
		catch(SQLException e){
			e.printStackTrace();
		}

		if(cursor !=null){			
			cursor.moveToFirst();			
			do{
				mValue = cursor.getLong(cursor.getColumnIndex("totalAmount"));
			}while(cursor.moveToNext());

			if(!cursor.isClosed())
			{
				cursor.close();
			}			
		}
		return mValue;
	}

	/**
	 * Builds report rows for every appointment, ordered by customerId and then newest first. With
	 * pSendDateWise, only appointments whose local start day lies in pStartDate..pEndDate are
	 * kept. Each row gets formatted dates, notes, type names and payment columns, plus the linked
	 * people through setAttendeesInfo.
	 */
	@Override
	public ArrayList<AppointmentModel> getDataForReport(boolean pSendDateWise,
			long pStartDate, long pEndDate) {
		// Reads preferences through this instance's context, unlike the list fetches, which use
		// mContext.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
		SimpleDateFormat sdf, sdfTime;
		String dateFormatVal = sharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");

		ArrayList<AppointmentModel> arrList = new ArrayList<AppointmentModel>();

		// AppointmentTypes is joined twice; the second join, aliased at2, supplies the next
		// appointment's type name.
		String query = "SELECT Appointments._id _id, Appointments.appointmentDate appointmentDate,"
				+ " Appointments.toAppointmentTime toAppointmentTime, Appointments.toNextAppointmentTime toNextAppointmentTime,"
				+ " Appointments.note note, Appointments.nextNote nextNote, Appointments.location location,"
				+ " Appointments.nextLocation nextLocation, Appointments.nextAppointmentDate nextAppointmentDate,"
				+ " Appointments.customerId customerId, Appointments.amount amount, Appointments.receivedAmount receivedAmount,"
				+ " Appointments.balaceAmount balaceAmount, Appointments.status status, Customers.customerName customerName,"
				+ " Customers.countryCode countryCode, Customers.phoneNumber phoneNumber, Customers.email email,"
				+ " Customers.address address, AppointmentTypes.typeName typeName, at2.typeName nextTypeName"
				+ " FROM Appointments"
				+ " LEFT OUTER JOIN Customers ON Customers._id = Appointments.customerId"
				+ " LEFT OUTER JOIN AppointmentTypes ON AppointmentTypes._id = Appointments.appointmentTypeId"
				+ " LEFT OUTER JOIN AppointmentTypes at2 ON at2._id = Appointments.nextAppointmentTypeId"
				+ " ORDER BY Appointments.customerId ASC, Appointments.appointmentDate DESC";

		Cursor cursor = null;		
		try{
			cursor = sqLiteDatabase.rawQuery(query, null);
		}
		catch(SQLException e){
			e.printStackTrace();
		}

		if(cursor != null){
			sdf = new SimpleDateFormat(dateFormatVal + " hh:mm a",Locale.getDefault());
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

			sdfTime = new SimpleDateFormat("hh:mm a",Locale.getDefault());
			sdfTime.setTimeZone(TimeZone.getTimeZone("GMT"));

			if(cursor.moveToFirst()){
				do{
					AppointmentModel model = new AppointmentModel();
					long date;
					int appointmentId;

					date = cursor.getLong(cursor.getColumnIndex("appointmentDate"));
					boolean condition;

					Calendar appointmentDateCalendar = Calendar.getInstance();
					appointmentDateCalendar.setTimeInMillis(Utility.convertFromGmt(date));
					appointmentDateCalendar.set(Calendar.MILLISECOND, 0);
					appointmentDateCalendar.set(Calendar.SECOND, 0);
					appointmentDateCalendar.set(Calendar.MINUTE, 0);
					// Same midnight truncation as in fetchAppointmentsByDateSort, in local time.
					appointmentDateCalendar.set(Calendar.HOUR, 0);
					appointmentDateCalendar.set(Calendar.AM_PM, 0);
					long tempAppointmentDate = appointmentDateCalendar.getTimeInMillis();

					if(tempAppointmentDate >= pStartDate && tempAppointmentDate <= pEndDate){
						condition = true;
					}
					else{
						condition = false;
					}

					// Without pSendDateWise every row is kept and the bounds are ignored.
					if(!pSendDateWise){
						condition = true;
					}

					if(condition){
						model.setAppointmentDate(sdf.format(date));

						// date is reused for each time column; a value of 0 means unset and gives
						// an empty string.
						date = cursor.getLong(cursor.getColumnIndex("toAppointmentTime"));
						if(date > 0)
						{
							model.setEndTime(sdfTime.format(date));
						}
						else
						{
							model.setEndTime("");
						}

						date = cursor.getLong(cursor.getColumnIndex("toNextAppointmentTime"));
						if(date > 0)
						{
							model.setNextEndTime(sdfTime.format(date));
						}
						else
						{
							model.setNextEndTime("");
						}

						String tempString = cursor.getString(cursor.getColumnIndex("note"));
						if(tempString != null){
							model.setNote(tempString);
						}
						else{
							model.setNote("");
						}

						tempString = cursor.getString(cursor.getColumnIndex("nextNote"));
						if(tempString != null){
							model.setNextNote(tempString);
						}
						else{
							model.setNextNote("");
						}

						tempString = cursor.getString(cursor.getColumnIndex("location"));
						if(tempString != null){
							model.setLocation(tempString);
						}
						else{
							model.setLocation("");
						}

						tempString = cursor.getString(cursor.getColumnIndex("nextLocation"));
						if(tempString != null){
							model.setNextLocation(tempString);
						}
						else{
							model.setNextLocation("");
						}

						tempString = cursor.getString(cursor.getColumnIndex("typeName"));
						if(tempString != null){
							model.setAppointmentType(tempString);
						}
						else{
							model.setAppointmentType("");
						}

						tempString = cursor.getString(cursor.getColumnIndex("nextTypeName"));
						if(tempString != null){
							model.setNextAppointmentType(tempString);
						}
						else{
							model.setNextAppointmentType("");
						}

						date = cursor.getLong(cursor.getColumnIndex("nextAppointmentDate"));
						if(date > 0)
						{
							model.setNextAppointmentDate(sdf.format(date));
						}
						else
						{
							model.setNextAppointmentDate("");
						}

						// Status 1 reads 'Completed' and 2 'Cancelled'; pending and any other
						// value give ''.
						int status = cursor.getInt(cursor.getColumnIndex("status"));
						if(status == 1)
						{							
							model.setStatusString("Completed");
						}
						else if(status == 2){
							model.setStatusString("Cancelled");
						}
						else{
							model.setStatusString("");
						}

						model.setAmount(cursor.getLong(cursor.getColumnIndex("amount")));
						model.setReceivedAmount(cursor.getLong(cursor.getColumnIndex("receivedAmount")));
						model.setBalanceAmount(cursor.getLong(cursor.getColumnIndex("balaceAmount")));

						appointmentId = cursor.getInt(cursor.getColumnIndex("_id"));

						// Name, phone, email and address come only from the Attendees links.
						setAttendeesInfo(appointmentId, model);
						arrList.add(model);
					}

				}while(cursor.moveToNext());

				if(!cursor.isClosed()){
					cursor.close();
				}
			}
		}

		return arrList;
	}

	/**
	 * Joins the linked people's fields into four newline-separated strings, one line per attendee
	 * and in the same order in all four. Example: attendees A and B give the names 'A\nB'; with no
	 * attendees all four strings are empty.
	 */
	private void setAttendeesInfo(int appointmentId, AppointmentModel model) {

		String attendeesNames = "";
		String contactNumbers = "";
		String emailIds = "";
		String addresses = "";

		String AttendeeQuery = "SELECT Customers.customerName customerName, Customers.countryCode countryCode,"
				+ " Customers.phoneNumber phoneNumber, Customers.email email, Customers.address address"
				+ " FROM Attendees INNER JOIN Customers ON Customers._id = Attendees.customerId"
				+ " WHERE Attendees.appointmentId = " + appointmentId;

		Cursor attendeeCursor = null;
		try{
			attendeeCursor = sqLiteDatabase.rawQuery(AttendeeQuery, null);
		}
		catch(SQLException e){
			e.printStackTrace();
		}

		if(attendeeCursor != null){
			String temp;

			if(attendeeCursor.moveToFirst()){
				do{
					String strSeparator;
					temp = attendeeCursor.getString(attendeeCursor.getColumnIndex("customerName"));

					strSeparator = "\n";
					// isLast is checked before moving on, so the separator is left out only after
					// the final attendee.
					if(attendeeCursor.isLast()){
						strSeparator = "";
					}
					attendeesNames = attendeesNames + temp + strSeparator;

					temp = attendeeCursor.getString(attendeeCursor.getColumnIndex("countryCode"));
					// Country code and number are joined with no separator, and Java string
					// concatenation appends a null part as the text 'null'.
					temp = temp + attendeeCursor.getString(attendeeCursor.getColumnIndex("phoneNumber"));

					contactNumbers = contactNumbers + temp + strSeparator;

					temp = attendeeCursor.getString(attendeeCursor.getColumnIndex("email"));
					emailIds = emailIds + temp + strSeparator;

					temp = attendeeCursor.getString(attendeeCursor.getColumnIndex("address"));
					addresses = addresses + temp + strSeparator;
				}while(attendeeCursor.moveToNext());
			}

			if(!attendeeCursor.isClosed()){
				attendeeCursor.close();
			}
		}

		model.setCustomerName(attendeesNames);
		model.setContactNumber(contactNumbers);
		model.setEmail(emailIds);
		model.setAddress(addresses);
	}

	/**
	 * Returns one recipient model for each person to message about an appointment: the customer
	 * when customerId is set, otherwise every attendee. Each model carries name, type name, the
	 * joined number and the location. An unknown id gives an empty list.
	 */
	public ArrayList<AppointmentModel> fetchAutoSMSData(final int appointmentId) {
		ArrayList<AppointmentModel> sendSMSList = new ArrayList<AppointmentModel>();
		Cursor cursor = null;

		String query = "SELECT Appointments._id _id, Customers.customerName customerName,"
				+ " Appointments.customerId customerId, Appointments.location location,"
				+ " AppointmentTypes.typeName typeName, Customers.countryCode countryCode,"
				+ " Customers.phoneNumber phoneNumber FROM Appointments"
				+ " LEFT OUTER JOIN Customers ON Customers._id = Appointments.customerId"
				+ " LEFT OUTER JOIN AppointmentTypes ON AppointmentTypes._id = Appointments.appointmentTypeId"
				+ " WHERE Appointments._id = " + appointmentId;

		try{
			cursor = sqLiteDatabase.rawQuery(query, null);
		}
		catch(SQLException e){
			e.printStackTrace();
		}

		if(cursor != null){
			if(cursor.moveToFirst()){
				do{
					String cCode;
					String cNumber;
					int customerId;
					String appointmentType, location;

					customerId = cursor.getInt(cursor.getColumnIndex("customerId"));
					appointmentType = cursor.getString(cursor.getColumnIndex("typeName"));
					location = cursor.getString(cursor.getColumnIndex("location"));

					// A set customerId means a single-customer appointment, so the attendee list
					// is not consulted.
					if(customerId > 0){
						AppointmentModel model = new AppointmentModel();
						model.setCustomerName(cursor.getString(cursor.getColumnIndex("customerName")));
						model.setAppointmentType(appointmentType);

						cCode = cursor.getString(cursor.getColumnIndex("countryCode"));
						cNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
						model.setContactNumber(cCode+cNumber);

						model.setLocation(location);
						sendSMSList.add(model);
					}
					else{
						// no single customer: send to every attendee of the appointment
						String AttendeeQuery = "SELECT Customers.customerName customerName, Customers.countryCode countryCode,"
								+ " Customers.phoneNumber phoneNumber FROM Attendees"
								+ " INNER JOIN Customers ON Customers._id = Attendees.customerId"
								+ " WHERE Attendees.appointmentId = " + appointmentId;

						Cursor attendeeCursor = null;
						try{
							attendeeCursor = sqLiteDatabase.rawQuery(AttendeeQuery, null);
						}
						catch(SQLException e){
							e.printStackTrace();
						}

						if(attendeeCursor != null){
							if(attendeeCursor.moveToFirst()){
								do{
									AppointmentModel model = new AppointmentModel();
									model.setCustomerName(attendeeCursor.getString(attendeeCursor.getColumnIndex("customerName")));
									model.setAppointmentType(appointmentType);

									cCode = attendeeCursor.getString(attendeeCursor.getColumnIndex("countryCode"));
									cNumber = attendeeCursor.getString(attendeeCursor.getColumnIndex("phoneNumber"));
									model.setContactNumber(cCode+cNumber);

									model.setLocation(location);
									sendSMSList.add(model);
								}while(attendeeCursor.moveToNext());
							}

							if(!attendeeCursor.isClosed()){
								attendeeCursor.close();
							}
						}
					}
				}while(cursor.moveToNext());
			}

			if(!cursor.isClosed())
			{
				cursor.close();
			}  		
		}

		return sendSMSList;
	}

	/**
	 * Returns one recipient model for the customer, or an empty list when customerId is 0 or
	 * unknown.
	 */
	public ArrayList<AppointmentModel> fetchAutoSMSDataForEventSMS(
			final int customerId) {
		ArrayList<AppointmentModel> sendSMSList = new ArrayList<AppointmentModel>();
		Cursor cursor = null;

		String query = "SELECT Customers.customerName customerName, Customers.countryCode countryCode,"
				+ " Customers.phoneNumber phoneNumber FROM Customers WHERE Customers._id = " + customerId;

		try{
			cursor = sqLiteDatabase.rawQuery(query, null);
		}
		catch(SQLException e){
			e.printStackTrace();
		}

		if(cursor != null){
			if(cursor.moveToFirst()){
				do{
					String cCode;
					String cNumber;

					// Tests the method argument, so a 0 argument yields no model.
					if(customerId > 0){
						AppointmentModel model = new AppointmentModel();

						model.setCustomerName(cursor.getString(cursor.getColumnIndex("customerName")));

						cCode = cursor.getString(cursor.getColumnIndex("countryCode"));
						cNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
						model.setContactNumber(cCode+cNumber);

						sendSMSList.add(model);
					}
				}while(cursor.moveToNext());
			}

			if(!cursor.isClosed())
			{
				cursor.close();
			}  		
		}

		return sendSMSList;
	}

	/**
	 * Fills a model for a reminder notification. Its id field receives the customer id, not the
	 * appointment id. customerName is the customer's name or, when customerId is 0, the attendees'
	 * names joined with ', '. An unknown id returns an empty model.
	 */
	public AppointmentModel fetchLocalReminderData(final int appointmentId)
	{
		AppointmentModel model = new AppointmentModel();
		Cursor cursor = null;

		String query = "SELECT Appointments._id _id, Customers.customerName customerName,"
				+ " Appointments.customerId customerId, AppointmentTypes.typeName typeName FROM Appointments"
				+ " LEFT OUTER JOIN Customers ON Customers._id = Appointments.customerId"
				+ " LEFT OUTER JOIN AppointmentTypes ON AppointmentTypes._id = Appointments.appointmentTypeId"
				+ " WHERE Appointments._id = " + appointmentId;

		try{
			cursor = sqLiteDatabase.rawQuery(query, null);
		}
		catch(SQLException e){
			e.printStackTrace();
		}

		if(cursor != null){
			if(cursor.moveToFirst()){
				do{
					int customerId;
					model.setAppointmentType(cursor.getString(cursor.getColumnIndex("typeName")));

					customerId = cursor.getInt(cursor.getColumnIndex("customerId"));
					model.setId(customerId);

					if(customerId > 0){						
						model.setCustomerName(cursor.getString(cursor.getColumnIndex("customerName")));
					}
					else{
						// no single customer: join the names of all attendees
						String AttendeeQuery = "SELECT Customers.customerName customerName FROM Attendees"
								+ " INNER JOIN Customers ON Customers._id = Attendees.customerId"
								+ " WHERE Attendees.appointmentId = " + appointmentId;

						Cursor attendeeCursor = null;
						try{
							attendeeCursor = sqLiteDatabase.rawQuery(AttendeeQuery, null);
						}
						catch(SQLException e){
							e.printStackTrace();
						}

						if(attendeeCursor != null){
							String attendeesNames = "";

							if(attendeeCursor.moveToFirst()){
								do{
									String strSeparator;

									// Example: attendees A, B and C give 'A, B, C', because the
									// separator is skipped after the last row.
									attendeesNames = attendeesNames + attendeeCursor.getString(attendeeCursor.getColumnIndex("customerName"));

									strSeparator = ", ";
									if(attendeeCursor.isLast()){
										strSeparator = "";
									}
									attendeesNames = attendeesNames + strSeparator;
								}while(attendeeCursor.moveToNext());
							}

							model.setCustomerName(attendeesNames);

							if(!attendeeCursor.isClosed()){
								attendeeCursor.close();
							}
						}
					}

				}while(cursor.moveToNext());
			}

			if(!cursor.isClosed())
			{
				cursor.close();
			}  		
		}

		return model;		
	}	
	
	/**
	 * Returns the raw event columns; the caller reads and closes the cursor.
	 */
	public Cursor fetchCustomerEvents(long rowId){
        Cursor mCursor = null;
        try
        {
        	String query="SELECT birthday,anniversary,other FROM CustomerEvents  WHERE customerId = "+rowId
        			+" OR birthday > 0 AND anniversary>0 AND other>0";
        	mCursor = sqLiteDatabase.rawQuery(query, null);
        }
        catch(SQLException e){
        	
        }
        return mCursor;
    }

	/**
	 * Writes all contact fields plus note and photo. sfromAddNewCustomer chooses between an
	 * insert, which returns the new id, and an update by customerId, which returns the row count.
	 */
	public long updateCustomer(int customerId, String customerName,
			String countryCode, String phoneNumber, String email,
			String address, String note, String photpUri, boolean sfromAddNewCustomer) {
		long customerRowsAffected;

		ContentValues initialValues = new ContentValues();
		initialValues.put("customerName", customerName);
		initialValues.put("countryCode", countryCode);
		initialValues.put("phoneNumber", phoneNumber);
		initialValues.put("email", email);
		initialValues.put("address", address);
		initialValues.put("customerNote", note);
		initialValues.put("contactPhoto", photpUri);
		if(sfromAddNewCustomer)
		{
			customerRowsAffected = sqLiteDatabase.insert("Customers", null, initialValues);	
		}
		else
		{
			customerRowsAffected = sqLiteDatabase.update("Customers", initialValues,
					"_id = " + customerId, null);	
		}
		
		return customerRowsAffected;
	}
	
	/**
	 * Returns the _id of the last customer matching the phone number when the trimmed phone is
	 * non-empty, otherwise matching the name, and 0 when none matches. phoneNumber must not be
	 * null: trim() on null throws NullPointerException, which the SQLException catch does not
	 * handle.
	 */
	public int isAlreadySaved(String phoneNumber,String customerName) {
		
		int isAlreadyExist = 0;
		String query = null;
		String[] selectionArgs;
		try {
			if(phoneNumber.trim().length() >0){			
				// Query to fetch existed Customer's primary key
				query = "SELECT _id,phoneNumber"
						+ " FROM Customers " + " WHERE phoneNumber" + " = ?";
				// The untrimmed phone number is bound, so a stored number must match exactly,
				// spaces included.
				selectionArgs = new String[] { phoneNumber };
			}
			else
			{
				query = "SELECT _id,customerName"
						+ " FROM Customers " + " WHERE customerName" + " = ?";
				selectionArgs = new String[] { String.valueOf(customerName) };
	
			}
			Cursor mCursor = sqLiteDatabase.rawQuery(query, selectionArgs);
			if (mCursor != null && mCursor.moveToFirst()) {
				do {
					isAlreadyExist = mCursor.getInt(mCursor.getColumnIndex("_id"));
				} while (mCursor.moveToNext());
			}				
		} catch (SQLException e) {
		
		}
		return isAlreadyExist;
	}

	/**
	 * Updates, not inserts: all fields of the existing row customerId are overwritten, and the
	 * number of changed rows is returned.
	 */
	public long insertCustomer(int customerId, String customerName, String countryCode,
			String phoneNumber, String email, String address, String note,
			String photoUri) {
		
		long customerRowsAffected;
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("customerName", customerName);
		initialValues.put("countryCode", countryCode);
		initialValues.put("phoneNumber", phoneNumber);
		initialValues.put("email", email);
		initialValues.put("address", address);
		initialValues.put("customerNote", note);
		initialValues.put("contactPhoto", photoUri);
		customerRowsAffected = sqLiteDatabase.update("Customers", initialValues,
				"_id = " + customerId, null);		
		
		return customerRowsAffected;
	}

	// Check for Already existed Event To/From Database, if Event exists then it
	// will be updated or deleted from the database
	// else it will be added to the database
	public long AddOrUpdateEvents(int customerId,
			ArrayList<Button> event_date, ArrayList<Spinner> eventType,boolean updateEventFlage) {
		// Rebuilds event rows from the two parallel lists. Entry i of event_date is the button
		// whose text convertToLong parses, and entry i of eventType is the spinner whose label
		// picks the column. Returns the last insert's row id, or the delete count when an existing
		// customer's list is empty, or 0 when a new customer has no events.
		long customerEventsRowsAffected = 0;
		long isEventAlreadyExist = 0;
		String query = null;
		Cursor mCursor = null;
		
		// Query to fetch existed Customer's primary key
		query = "SELECT customerId FROM CustomerEvents WHERE customerId = " + customerId;
		try {
			mCursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
		
		}
		if (mCursor != null && mCursor.moveToFirst()) {
			// Any existing row sets isEventAlreadyExist to the customer id, which is positive for
			// a real customer.
			isEventAlreadyExist = mCursor.getInt(mCursor
					.getColumnIndex("customerId"));
		}

		// Update to already existed Events
		if (isEventAlreadyExist > 0) {

			// 	If User used to delete all events of existed Customer
			// Delete all events(data) of specified Customer
			if (event_date.size() == 0) {
				customerEventsRowsAffected = sqLiteDatabase.delete(
						"CustomerEvents", "customerId = "
								+ customerId, null);
			}
			
			// If Customer is already exist, then delete all his/her Events. if Update
			// button pressed then it will be deleted all his/her Events and Inserting
			// new events.
			sqLiteDatabase.delete("CustomerEvents", "customerId = "
					+ customerId, null);
			
			for (int i = 0; i < event_date.size(); i++) {
				ContentValues initialEventValues = new ContentValues();
				initialEventValues.put("customerId", customerId);
				// Labels are compared exactly. A label other than Birthday, Anniversary or Other
				// inserts a row whose three dates all stay 0.
				if (eventType.get(i).getSelectedItem().toString()
						.equals("Birthday")) {
					initialEventValues.put("birthday", convertToLong(event_date.get(i).getText().toString()));
				} else if (eventType.get(i).getSelectedItem().toString()
						.equals("Anniversary")) {
					initialEventValues.put("anniversary", convertToLong(event_date.get(i).getText().toString()));
				} else if (eventType.get(i).getSelectedItem().toString()
						.equals("Other")) {
					initialEventValues.put("other", convertToLong(event_date.get(i).getText().toString()));
				}
				customerEventsRowsAffected = sqLiteDatabase.insert(
						"CustomerEvents", null, initialEventValues);
			}

		} else {	// Inserts a Customer's events
			// A new customer's events are inserted the same way, one row per list entry.
			for (int i = 0; i < event_date.size(); i++) {
				ContentValues initialEventValues = new ContentValues();
				initialEventValues.put("customerId", customerId);
				if (eventType.get(i).getSelectedItem().toString()
						.equals("Birthday")) {
					initialEventValues.put("birthday", convertToLong(event_date.get(i).getText().toString()));
				} else if (eventType.get(i).getSelectedItem().toString()
						.equals("Anniversary")) {
					initialEventValues.put("anniversary", convertToLong(event_date.get(i).getText().toString()));
				} else if (eventType.get(i).getSelectedItem().toString()
						.equals("Other")) {
					initialEventValues.put("other", convertToLong(event_date.get(i).getText().toString()));
				}
				customerEventsRowsAffected = sqLiteDatabase.insert(
						"CustomerEvents", null, initialEventValues);
			}

		}
		return customerEventsRowsAffected;
	}
	
	/**
	 * Parses with the user's date pattern in the default time zone and locale, and returns 0 for
	 * text that does not parse. Preferences are read through the static mContext.
	 */
	public long convertToLong(String inputDate){
		SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String dateFormatString = mSharedPreferences.getString(
				ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");		

		SimpleDateFormat f = new SimpleDateFormat(dateFormatString, Locale.getDefault());
		Date d;
		long milliseconds = 0;
		try {
			// Example: with the pattern dd-MMM-yyyy, text in that shape parses to local midnight
			// of that day; text in any other shape throws ParseException and gives 0.
			d = f.parse(inputDate);
			milliseconds = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return milliseconds;
	}

	/**
	 * Appointments whose isSync is still 0, meaning they hold no calendar event id yet, with their
	 * customer and type names.
	 */
	public Cursor fetchAppointmentsForGoogleCalendar() {
		Cursor data = null;
		try {
			String sqlString = 
					"SELECT "+ 
							"Appointments._id _id, "+ 
							"Appointments.customerId customerId, "+
							"Appointments.appointmentDate appointmentDate, "+
							"Appointments.toAppointmentTime toAppointmentTime, "+
							"Appointments.note note, "+
							"Customers.customerName customerName, "+ 
							"Customers.countryCode countryCode, "+
							"Customers.phoneNumber phoneNumber, "+
							"AppointmentTypes.typeName appointmentTypeName, "+
							"Appointments.appointmentTypeId appointmentTypeId"+" FROM Appointments"+
							" LEFT OUTER JOIN Customers ON Customers._id = Appointments.customerId"+
							" LEFT OUTER JOIN AppointmentTypes ON AppointmentTypes._id = Appointments.appointmentTypeId"+
							" WHERE isSync = "+0;
			data = sqLiteDatabase.rawQuery(sqlString, null);
		}
		catch (SQLException e) {		
			e.printStackTrace();
		}
		return data;
	}	

	
	/**
	 * Returns isSync, which deleteCalendarEvents uses as the calendar event _id. Any failure,
	 * including an unknown appointment id, gives 0.
	 */
	public int fetchEventIdFromAppointment(int appointmentId) {
		int eventId = 0;
		try {
			Cursor cursor;
			String sqlString;
			sqlString = "SELECT isSync from Appointments where _id = "+appointmentId;
			cursor = sqLiteDatabase.rawQuery(sqlString, null);
			cursor.moveToFirst();
			eventId = cursor.getInt(cursor.getColumnIndex("isSync"));
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return eventId;
	}
	
	/**
	 * True when some appointment already carries this event id in isSync; false when nothing
	 * matches or any error occurs.
	 */
	public boolean fetchAppointmentByEventId(int eventId) {
		try {
			boolean isAdded;
			Cursor cursor;
			String sqlString;
			sqlString = "SELECT _id from Appointments where isSync = "+eventId;
			cursor = sqLiteDatabase.rawQuery(sqlString, null);
			
			if(cursor!=null)
			{
				if(cursor.getCount() > 0)
				{
					isAdded = true;
				}
				else
					isAdded = false;
				
				if(!cursor.isClosed())
					cursor.close();
				
				return isAdded;
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Deletes the calendar events of the customer's appointments, found through
	 * Appointments.customerId. Rows with isSync 0 have no event and are skipped. The database rows
	 * themselves are left unchanged.
	 */
	public void deleteCalendarEvents(int customerId ,Activity context) {
		
		try {
			Cursor cursor;
			String sqlString;
			sqlString = "SELECT isSync from Appointments where customerId = "+customerId;
			
			cursor = sqLiteDatabase.rawQuery(sqlString, null);
			
			if(cursor!=null){
				if(cursor.moveToFirst()){
					do{
					int calendarEventId = cursor.getInt(cursor.getColumnIndex("isSync"));
							if(calendarEventId>0){
								// The events URI is Utility.getCalendarUriBase followed by
								// 'events', and each event is removed by its _id.
								Uri eventsUri = Uri.parse(Utility.getCalendarUriBase(context) + "events");
								context.getContentResolver().delete(eventsUri,"_id = "+calendarEventId, null);
							}
						}while(cursor.moveToNext());
					
					}
				if(!cursor.isClosed())
					cursor.close();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Data for the single appointment whose isSync holds the given calendar event id.
	 */
	public Cursor fetchAppointmentsForUpdateGoogleCalendar(int eventId) {
		Cursor data = null;
		try {
			String sqlString = 
			"SELECT "+ 
							"Appointments.customerId customerId, "+
							"Appointments.appointmentDate appointmentDate, "+
							"Appointments.toAppointmentTime toAppointmentTime, "+
							"Appointments.note note, "+
							"Customers.customerName customerName, "+ 
							"Customers.countryCode countryCode, "+
							"Customers.phoneNumber phoneNumber, "+
							"AppointmentTypes.typeName appointmentTypeName, "+
							"Appointments.appointmentTypeId appointmentTypeId"+" FROM Appointments"+
							" LEFT OUTER JOIN Customers ON Customers._id = Appointments.customerId"+
							" LEFT OUTER JOIN AppointmentTypes ON AppointmentTypes._id = Appointments.appointmentTypeId"+
							" WHERE isSync = "+eventId;
			data = sqLiteDatabase.rawQuery(sqlString, null);
		}
		catch (SQLException e) {		
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Adds one history row. reminderCode ties it to its SMS reminder, so deleteSMSReminder and
	 * deleteSMSReminderAfterReboot can find it later. Returns the row id, or -1 when the insert is
	 * rejected.
	 */
	public long saveStatusToSentHistory(String clientName,String phonenumber, 
			String status,String sentDate,String messageBody,String appointmentDate, String appointmentType,String location, int reminderCode)
	{
		long isSaved = 0;
		try{
			ContentValues initialValues = new ContentValues();
			initialValues.put("customerName", clientName); 
			initialValues.put("phoneNumber", phonenumber);
			initialValues.put("status", status);
			initialValues.put("dateString", sentDate);
			initialValues.put("appointmentDate", appointmentDate);
			initialValues.put("messageBody", messageBody);
			initialValues.put("appointmentType", appointmentType);
			initialValues.put("location", location);
			initialValues.put("reminderCode", reminderCode);
			isSaved = sqLiteDatabase.insert("SentHistory", null,
					initialValues);
		}catch (SQLException e) {
			
		}
		return isSaved;
	}
	
	/**
	 * filterFlage 0 gives 'Sent' rows, 1 the three scheduled statuses, 2 'Not sent' rows, and any
	 * other value all five statuses. Newest first.
	 */
	public Cursor fetchSentHistory(int filterFlage)
	{
		Cursor cursor = null;
		try{
		String filterString = "";
		if(filterFlage == 0){
			filterString = " where status = 'Sent'";
		}
		else if(filterFlage == 1){
			filterString = " where status = 'Scheduled' OR status = 'Birthday scheduled'  OR status = 'Anniversary scheduled'";
		}
		else if(filterFlage == 2){
			filterString = " where status = 'Not sent'";
		}
		else
			filterString = " where status = 'Sent' OR status = 'Scheduled' OR status = 'Not sent' OR status = 'Birthday scheduled'  OR status = 'Anniversary scheduled'";

		String sqlString = "SELECT "+ 
				"_id, "+
				"customerName, "+
				"phoneNumber, "+
				"status, "+
				"dateString, "+
				"messageBody, "+
				"appointmentDate, "+
				"appointmentType, "+
				"location, "+
				"reminderCode FROM SentHistory" + filterString + " ORDER BY _id DESC";

		cursor = sqLiteDatabase.rawQuery(sqlString, null);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * Deletes one history row by id. For a scheduled status, it also deletes that code's SMS
	 * reminder rows and alarm and sets Utility.sIsReloadingAppointment. A null status throws
	 * inside the try and is swallowed; the history delete has already happened and its result is
	 * returned.
	 */
	public boolean bulkDeletionOfSentHistory(Context context,int id,int reminderCode,String status) {
		
		boolean isDeleted = false;
		try {
			isDeleted = sqLiteDatabase.delete("SentHistory",
					"_id=" + id, null) > 0;
			// Birthday and anniversary entries pass true as the last argument of
			// deactivateReminder; plain 'Scheduled' entries pass false.
			if (status.equals("Birthday scheduled")
					|| status.equals("Anniversary scheduled")) {
				sqLiteDatabase.delete("SMSReminder",
						"reminderCode=" + reminderCode, null);
				Utility.deactivateReminder(context, reminderCode,false,true);
				Utility.sIsReloadingAppointment = true; 
			}if (status.equals("Scheduled")) {
				sqLiteDatabase.delete("SMSReminder",
						"reminderCode=" + reminderCode, null);
				Utility.deactivateReminder(context, reminderCode,false,false);
				Utility.sIsReloadingAppointment = true; 
			}

		} catch (Exception e) {
			
		}

		return isDeleted;

	}
	
	/**
	 * Removes every history row with this code, whatever its status.
	 */
	public void deleteSMSHistoryByCode(int reminderCode) {

		try {
			sqLiteDatabase.delete("SentHistory",
					"reminderCode=" + reminderCode, null);
		} catch (SQLException e) {
			
		}

	}
	
	/**
	 * Changes only the body. Returns the number of rows updated, 0 for an unknown id.
	 */
	public long updateTemplate(int templateId, String mTemplateBodyEdiText) {
		
		long isSaved = 0;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("templateBody", mTemplateBodyEdiText);
			isSaved = sqLiteDatabase.update("MessageTemplates",
					initialValues, "_id = " + templateId, null);
		} catch (SQLException e) {
			
		}
		return isSaved;
	}
	
	/**
	 * Templates added here are always SMS templates (type 2) with no email subject.
	 */
	public long addNewTemplate(String title,String templateBody) {
			
		long insertedRowId = 0;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("templateType", 2);
			initialValues.put("title", title);
			initialValues.put("templateBody", templateBody);
			insertedRowId = sqLiteDatabase.insert("MessageTemplates",
					null, initialValues);
		} catch (SQLException e) {
			
		}

		return insertedRowId;
	}
	
	/*
	 * Count Appointments method, which will return total number of appointments
	 * */
	public int getCountForBackup() {
		
		Cursor countCursor = null;
		try
		{
		countCursor = sqLiteDatabase.rawQuery("SELECT COUNT(1) appCount FROM "
				+ "Appointments", null);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		int i = 0;
		// The cursor is null only when the query threw.
		if (countCursor == null)
			return i;
		if (countCursor.moveToFirst()) {
			i = countCursor.getInt(countCursor.getColumnIndex("appCount"));
		}
		if (!countCursor.isClosed())
			countCursor.close();
		return i;
	}
	
	/**
	 * All WeeklyWorking rows in table order; on a new install that is Mon to Sun with ids 1 to 7.
	 */
	public Cursor fetchWeekDays() {
		
		Cursor mCursor = null;
		try {
			String sqlString = "SELECT "+ 
							"_id, "+ 
							"weekDay, "+
							"isWorking, "+
							"timeOneFrom, "+
							"timeOneTo"+
							" FROM WeeklyWorking"; 
			mCursor = sqLiteDatabase.rawQuery(sqlString, null);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return mCursor;
	}
	
	/**
	 * Writes the day type and both times of each given day to the row whose _id is its day id.
	 * Days not in the list are left unchanged.
	 */
	public void updateWorkingNonWorkingDays(ArrayList<WeekDays> weekDaysList)
	{
		for (int j = 0; j < weekDaysList.size(); j++) {
			WeekDays weekDay = weekDaysList.get(j);
			ContentValues initialValues = new ContentValues();
			initialValues.put("isWorking", weekDay.getDayType());
			initialValues.put("timeOneFrom",weekDay.getStartTime());
			initialValues.put("timeOneTo",weekDay.getEndTime());
				
			sqLiteDatabase.update("WeeklyWorking", initialValues,
						"_id = " + weekDay.getDayId(), null);
		}
	}

	/**
	 * Applies one start time and one end time to every week-day row at once.
	 */
	public void saveOrUpdateWorkingSlots(String startTime,String endTime)
	{	
		try {
				
				ContentValues initialValues = new ContentValues();
				initialValues.put("timeOneFrom",startTime);
				initialValues.put("timeOneTo",endTime);
				sqLiteDatabase.update("WeeklyWorking", initialValues,null,null);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Start and end time of one week day, looked up by row id.
	 */
	public Cursor fetchWorkingTimeSlots(int mDayId) {
		
		Cursor mCursor = null;
		try {
			String sqlString = "SELECT "+ 
						"_id, "+
						"timeOneFrom, "+
						"timeOneTo"+ 
						" FROM WeeklyWorking where "+
						"_id="+mDayId;
			mCursor = sqLiteDatabase.rawQuery(sqlString, null);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	
		return mCursor;
	}
	
	/**
	 * Every excluded slot of every day. There is no catch, so an SQLException reaches the caller.
	 */
	public Cursor fetchExcludedSlots() {

		String sqlString = "SELECT "+ 
				"_id, "+
				"excludedTime"+
				" FROM ExcludeTime";
		return sqLiteDatabase.rawQuery(sqlString, null);
	}
	
	/**
	 * Row id of the named day, using the stored names such as 'Mon'. An unknown name gives 0.
	 */
	public int fetchDayId(String dayName) {
		
		int dayId = 0;
		String query = "SELECT _id FROM WeeklyWorking"+
					" WHERE weekDay = ?";

		Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] { String.valueOf(dayName) });
		if (cursor != null) {
			if (cursor.moveToFirst())
				dayId = cursor.getInt(cursor.getColumnIndex("_id"));
			if (!cursor.isClosed())
				cursor.close();
		}
		return dayId;
	}
	
	/**
	 * Excluded slots of one day id; the cursor is null if the query throws.
	 */
	public Cursor fetchExcludedSlotsOfWeekDay(int dayId) {
		Cursor cursor = null;
		String sqlString = "SELECT "+ 
				"_id, "+
				"excludedTime"+
				" FROM ExcludeTime"+
				" WHERE weekDayId = "+dayId; 
		try {
			cursor = sqLiteDatabase.rawQuery(sqlString, null);
		} catch (SQLException e) {	
		}
		return cursor;
	}

	/**
	 * Replaces all excluded slots with those of the given days. The delete runs before the try, so
	 * an exception while inserting leaves only the rows inserted before it.
	 */
	public void saveOrUpdateExcludedTimes(ArrayList<WeekDays> weekDaysList)
	{
		sqLiteDatabase.delete("ExcludeTime", null, null);
		try {
			
			for(int i=0; i<weekDaysList.size(); i++){
				ArrayList<CharSequence> excludedTimes = weekDaysList.get(i).getExcludedTimes();
				for(int j=0;j<excludedTimes.size();j++){
					ContentValues initialValues = new ContentValues();
					initialValues.put("excludedTime",excludedTimes.get(j).toString());
					initialValues.put("weekDayId",weekDaysList.get(i).getDayId());
					
					sqLiteDatabase.insert("ExcludeTime", null,initialValues);
				}
			}
		} catch (Exception e) {
		
		}
	}
	
	public boolean fetchIsWorkingOrNot(int dayId) {
		
		boolean isWorking = false;
		// Shift the day number so that 2..7 become 1..6 and 1 becomes 7,
		// matching the ids of the WeeklyWorking rows.
		if(dayId == 2)
			dayId = 1;
		else if(dayId == 3)
			dayId = 2;
		else if(dayId == 4)
			dayId = 3;
		else if(dayId == 5)
			dayId = 4;
		else if(dayId == 6)
			dayId = 5;
		else if(dayId == 7)
			dayId = 6;
		else if(dayId == 1)
			dayId = 7;
		
		// Any value outside 1 to 7, such as 0 or 8, is used unchanged as the row id, finds no row
		// and gives false.
		try {
			Cursor cursor;
			String sqlString;
			sqlString = "SELECT isWorking"+
										" FROM WeeklyWorking"+ 
										" where _id=" + dayId;
			cursor = sqLiteDatabase.rawQuery(sqlString, null);
			
			if(cursor!=null && cursor.moveToFirst()){
				String isWorkingStr = cursor.getString(cursor.getColumnIndex("isWorking"));
				// Only the exact text 'Y' counts as working; 'N' or any other text gives false.
				if(isWorkingStr.equals("Y"))
					isWorking = true;
				else
					isWorking = false;
			}
		} 
		catch (SQLException e) {
			e.printStackTrace();
		}
		return isWorking;
	}
	
	/**
	 * Replaces every slot row of the given day: the old rows are deleted, then one row per slot is
	 * written, all with the same isWorkingDay. An empty slot list leaves the day with no rows at
	 * all.
	 */
	public void saveSpecialDay(long day,String IsWorkingDay,ArrayList<SlotTime> slotTime)
	{
		// Rows are deleted by the exact day value, so the same day must always be passed as the
		// same millisecond value.
		sqLiteDatabase.delete("SpecialDays", "day = "+day, null);
		try {
			
			for(int i=0; i<slotTime.size(); i++){
					ContentValues initialValues = new ContentValues();
					initialValues.put("day",day);
					initialValues.put("isWorkingDay",IsWorkingDay);
					initialValues.put("time",slotTime.get(i).getslotTime());
					initialValues.put("isWorkingTime",slotTime.get(i).getslotType());
					
					sqLiteDatabase.insert("SpecialDays", null,initialValues);
			}
		} catch (Exception e) {
		
		}
	}
	
	/**
	 * All slot rows of one day; the caller reads and closes the cursor.
	 */
	public Cursor isSpecialDay(long day)
	{
		Cursor mCursor = null;
		
		String sqlString = "SELECT day,isWorkingDay,time"
							+",isWorkingTime FROM "+
							"SpecialDays where day="+day;
		try
		{
		mCursor = sqLiteDatabase.rawQuery(sqlString, null);
		} 
		catch (Exception e) {
		}
		return mCursor;
	}
	
	/**
	 * One row for each distinct pair of day and isWorkingDay.
	 */
	public Cursor fetchSpecialDay() {
		
		String sqlString = "SELECT DISTINCT day,"+
							"isWorkingDay"+
				" FROM SpecialDays";
		
		Cursor mCursor = null;
		try {
		mCursor = sqLiteDatabase.rawQuery(sqlString, null);
		}
		catch (Exception e) {
		}
		return mCursor;
	}
	/**
	 * True when the customer has any event reminder.
	 */
	public boolean checkEventReminderForCustomer(int customerIdFromReminder) {

		boolean haveReminder = false;
		String sqlString = "SELECT reminderDate,customerId FROM "
				+ "EventReminder where customerId="
				+ customerIdFromReminder;
		Cursor mCursor = null;
		try {

			mCursor = sqLiteDatabase.rawQuery(sqlString, null);
			if (mCursor != null) {
				if (mCursor.getCount() > 0)
					haveReminder = true;
				else
					haveReminder = false;
				if (!mCursor.isClosed())
					mCursor.close();
			}
		} catch (Exception e) {
		}
		return haveReminder;
	}
	
	/**
	 * True when the appointment has any SMS reminder row.
	 */
	public boolean checkAppointmentReminder(int appointmentId) {
		
		boolean haveReminder = false;
		String sqlString = "SELECT reminderDate,"+
				"appointmentId FROM "
				+ "SMSReminder where appointmentId="
				+ appointmentId;
		Cursor mCursor = null;
		try {

			mCursor = sqLiteDatabase.rawQuery(sqlString, null);
			if (mCursor != null) {
				if (mCursor.getCount() > 0)
					haveReminder = true;
				else
					haveReminder = false;
				if (!mCursor.isClosed())
					mCursor.close();
			}
		} catch (Exception e) {
		}
		return haveReminder;
	}

	/**
	 * Inserts a location unless a row with exactly the same name already exists; SQLite's default
	 * comparison is case-sensitive. A toast is shown either way through the static mContext.
	 * Returns the new id, or 0 when the name already existed.
	 */
	public long saveLocation(String locationName) {

		Cursor mCursor = null;
		long id = 0;

		try {

			boolean thisLocationAlreadyExist = false;

			try {
				String sql = "SELECT _id FROM Location where Location.locationName=?";
				mCursor = sqLiteDatabase.rawQuery(sql, new String[] { locationName });

				if (mCursor != null) {
					if (mCursor.getCount() > 0)
						thisLocationAlreadyExist = true;
					else
						thisLocationAlreadyExist = false;

					if (!mCursor.isClosed()) {
						mCursor.close();
					}
				}
			} catch (Exception ee) {
			}

			if (!thisLocationAlreadyExist) {
				ContentValues initialValues = new ContentValues();
				initialValues.put("locationName", locationName);
				id = sqLiteDatabase.insert("Location", null, initialValues);
				Toast.makeText(mContext, "saved successfully", Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(mContext, "already exist", Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
		}

		return id;
	}



	/**
	 * Every special-day slot row.
	 */
	public Cursor fetchAllSpecialDay() {
		Cursor mCursor = null;
		String sql = "SELECT day, isWorkingDay, time, isWorkingTime FROM SpecialDays";

		try {
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
		}

		return mCursor;
	}



	/**
	 * Working day names, upper-cased and joined with commas, for example 'MON,TUE,WED,THU,FRI'
	 * with the default rows. Returns '' when there are none.
	 */
	public String fetchWorkingDay() {
		String result = "";
		Cursor mCursor = null;
		String sql = "SELECT weekDay FROM WeeklyWorking where isWorking='Y'";

		try {
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				String thisDay = mCursor.getString(mCursor.getColumnIndex("weekDay"));
				thisDay = thisDay.toUpperCase();
				if (result.equals(""))
					result = thisDay;
				else
					result += ","+thisDay;
			} while (mCursor.moveToNext());
			if (!mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return result;
	}



	/**
	 * Non-working day names as stored, not upper-cased, for example 'Sat,Sun' with the default
	 * rows.
	 */
	public String fetchNonWorkingDay() {
		String result = "";
		Cursor mCursor = null;
		String sql = "SELECT weekDay FROM WeeklyWorking where isWorking='N'";

		try {
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				String thisDay = mCursor.getString(mCursor
						.getColumnIndex("weekDay"));
				if (result.equals(""))
					result = thisDay;
				else
					result += ","+thisDay;
			} while (mCursor.moveToNext());
			if (!mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return result;
	}



	/**
	 * Monday's start time serves as the general start time: '08:00 AM' on a new install and '09:00
	 * AM' where onUpgrade seeded the table. Returns '' when there is no Monday row.
	 */
	public String fetchFromTime() {
		Cursor mCursor = null;
		String fetchTime = "";
		String sql = "SELECT timeOneFrom FROM WeeklyWorking where weekDay='Mon'";
		try {
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				fetchTime = mCursor.getString(mCursor
						.getColumnIndex("timeOneFrom"));
			} while (mCursor.moveToNext());
			if (!mCursor.isClosed())
				mCursor.close();
		}
		return fetchTime;
	}



	/**
	 * Monday's end time: '07:00 PM' on a new install and '05:00 PM' where onUpgrade seeded the
	 * table.
	 */
	public String fetchToTime() {
		Cursor mCursor = null;
		String fetchTime = "";
		String sql = "SELECT timeOneTo FROM WeeklyWorking where weekDay='Mon'";
		try {
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				fetchTime = mCursor.getString(mCursor
						.getColumnIndex("timeOneTo"));
			} while (mCursor.moveToNext());
			if (!mCursor.isClosed())
				mCursor.close();
		}

		return fetchTime;
	}



	/**
	 * All excluded slots joined with commas in table order, or '' when there are none. A slot
	 * saved for several days appears once for each day.
	 */
	public String fetchExcludedSlotsStrings() {

		String exTimes = "";
		String sql = "SELECT excludedTime FROM ExcludeTime";
		Cursor mCursor = sqLiteDatabase.rawQuery(sql, null);

		try {
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				String timeString = mCursor.getString(mCursor
						.getColumnIndex("excludedTime"));
				if (exTimes.equals(""))
					exTimes = timeString;
				else
					exTimes += ","+timeString;
			} while (mCursor.moveToNext());
			if (!mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return exTimes;
	}



	/**
	 * Sets isWorking by day name, such as 'Mon', rather than by row id.
	 */
	public void updateWorkingNonWorkingDaysAsPerDayName(ArrayList<WeekDays> workingDaysList) {
		ContentValues args;

		for(int i=0; i<workingDaysList.size(); i++) {
			args = new ContentValues();
			args.put("isWorking", workingDaysList.get(i).getDayType());
			sqLiteDatabase.update("WeeklyWorking", args, "weekDay = '"+workingDaysList.get(i).getDayName()+"'", null);
		}
	}



	/**
	 * Adds one member and returns the row id, or -1 when the insert is rejected.
	 */
	public long addTeamMember(final String strMemberName,
			final String strEmailId) {

		ContentValues initialValues = new ContentValues();
		initialValues.put("memberName", strMemberName);
		initialValues.put("emailId", strEmailId);
		return sqLiteDatabase.insert("TeamMembers", null, initialValues);

	}



	/**
	 * The names and emails of all members.
	 */
	public Cursor fetchTeamMembers() {
		Cursor mCursor = null;

		try {
			String sql = "SELECT memberName, emailId FROM TeamMembers";
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mCursor;
	}



	/**
	 * The full admin record, without _id.
	 */
	public Cursor fetchAdminDetails() {
		Cursor mCursor = null;
		try {
			String sql = "SELECT adminName, adminEmailId, "
					+ "businessName, natureOfBusiness, "
					+ "businessContactNumber,mobileNumber,"
					+ "address,cancellationTime,showAmount"
					+ " FROM AdminDetails";
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mCursor;
	}

	/**
	 * Only the cancellationTime column, one row per admin record.
	 */
	public Cursor fetchCancellationTime() {
		Cursor mCursor = null;
		try {
			String sql = "SELECT cancellationTime"
					+ " FROM AdminDetails";
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mCursor;
	}


	/**
	 * All WeeklyWorking columns, including _id.
	 */
	public Cursor fetchWeeklyWorkingConfig() {
		Cursor mCursor = null;
		try {
			String sql = "SELECT * FROM WeeklyWorking";
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCursor;
	}



	/**
	 * The published online-calendar details as saved locally.
	 */
	public Cursor fetchPublishedOnlineCalendarDetails() {
		Cursor mCursor = null;
		try {
			String sql = "SELECT adminName, adminEmailId, "
					+ "businessName, natureOfBusiness, "
					+ "businessContactNumber,mobileNumber,"
					+ "address"
					+ " FROM OnlineCalendarDeatils";
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mCursor;
	}



	/**
	 * Empties TeamMembers; true when at least one row was removed.
	 */
	public boolean deleteAllMembers() {
		return sqLiteDatabase.delete("TeamMembers", null, null) > 0;
	}



	/**
	 * Empties AdminDetails; true when at least one row existed.
	 */
	public boolean deleteAdmin() {
		return sqLiteDatabase.delete("AdminDetails", null, null) > 0;
	}



	/**
	 * Appends an admin row without clearing earlier ones. getTeamMemberGmailId and
	 * getSavedShowAmountTag read the last row.
	 */
	public long saveAdminDetails(String strAdminName, String strAdminEmailId,
			String strBusinessName, String strNatureofBusiness,
			String strContactNumber, String strMobileNumber, String strAddress,
			int cancellationTime, int showAmount) {

		ContentValues initialValues = new ContentValues();
		initialValues.put("adminName", strAdminName);
		initialValues.put("adminEmailId", strAdminEmailId);
		initialValues.put("businessName", strBusinessName);
		initialValues.put("natureOfBusiness", strNatureofBusiness);
		initialValues.put("businessContactNumber", strContactNumber);
		initialValues.put("mobileNumber", strMobileNumber);
		initialValues.put("address", strAddress);
		initialValues.put("cancellationTime", cancellationTime);
		initialValues.put("showAmount", showAmount);
		return sqLiteDatabase.insert("AdminDetails", null, initialValues);
	}



	/**
	 * Clears the table first, so the one member row inserted here is the only one left.
	 */
	public long saveMemberDetails(String strMemberName, String strMemberEmailId, String strAdminEmailId) {
		sqLiteDatabase.delete("MemberDetails", null, null);
		ContentValues initialValues = new ContentValues();
		initialValues.put("memberName", strMemberName);
		initialValues.put("emailId", strMemberEmailId);
		initialValues.put("adminEmailId", strAdminEmailId);
		return sqLiteDatabase.insert("MemberDetails", null, initialValues);
	}



	/**
	 * Email of the admin, or of the member when isAdmin is false. With several rows the last one
	 * wins, and '' is returned when there are none.
	 */
	public String getTeamMemberGmailId(boolean isAdmin) {

		String gmailId = "";
		Cursor emailCursor = null;

		try {
			String strQuery;
			if(isAdmin) {
				strQuery = "SELECT adminEmailId FROM AdminDetails";
			} else
				strQuery = "SELECT emailId FROM MemberDetails";
			emailCursor = sqLiteDatabase.rawQuery(strQuery, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (emailCursor != null && emailCursor.getCount() != 0) {
			emailCursor.moveToFirst();
			do {
				if(isAdmin)
					gmailId = emailCursor.getString(emailCursor
							.getColumnIndex("adminEmailId"));
				else
					gmailId = emailCursor.getString(emailCursor
							.getColumnIndex("emailId"));
			} while (emailCursor.moveToNext());
			if (!emailCursor.isClosed()) {
				emailCursor.close();
			}
		}

		return gmailId;
	}



	/**
	 * Inserts without clearing earlier rows.
	 */
	public long savePublishOnlineCalendarDetailsLocally(String strAdminName,
			String strAdminEmailId, String strBusinessName,
			String strNatureofBusiness, String strContactNumber,
			String strMobileNumber, String strAddress) {

		ContentValues initialValues = new ContentValues();
		initialValues.put("adminName", strAdminName);
		initialValues.put("adminEmailId", strAdminEmailId);
		initialValues.put("businessName", strBusinessName);
		initialValues.put("natureOfBusiness", strNatureofBusiness);
		initialValues.put("businessContactNumber", strContactNumber);
		initialValues.put("mobileNumber", strMobileNumber);
		initialValues.put("address", strAddress);
		return sqLiteDatabase.insert("OnlineCalendarDeatils", null, initialValues);
	}



	/**
	 * Removes every special-day override.
	 */
	public void flushAllSpecialDays() {
		sqLiteDatabase.delete("SpecialDays", null, null);
	}



	/**
	 * Removes every type. Appointments keep their type ids, which then join to nothing.
	 */
	public void deleteAllAppointmentTypes() {
		sqLiteDatabase.delete("AppointmentTypes", null, null);
	}



	/**
	 * Returns the type _id for the given type name (the last match if there are several) or 0. In
	 * '+?', SQLite's unary plus leaves the bound value unchanged.
	 */
	public int getAppointmentIdFromAppointmenttypeName(String appTypeName) {

		int typeId = 0;
		Cursor mCursor = null;

		try {
			String sql = "SELECT _id,"
					+ "typeName,typeColor"
					+ " FROM AppointmentTypes WHERE "
					+ "typeName=+?";
			mCursor = sqLiteDatabase.rawQuery(sql, new String[] { appTypeName });

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				typeId = mCursor.getInt(mCursor
						.getColumnIndex("_id"));
			} while (mCursor.moveToNext());

			if (!mCursor.isClosed())
				mCursor.close();

		}

		return typeId;
	}



	/**
	 * Local _id of the appointment with this server id; the last match, or 0 when none.
	 */
	public int getAppointmentIdFromServerId(String serverId) {
		int appointmentId = 0;
		Cursor mCursor = null;

		try {
			String strQuery = "SELECT _id FROM "
					+ "Appointments WHERE savedAppointmentIdToServer"
					+ "=+?";
			mCursor = sqLiteDatabase.rawQuery(strQuery, new String[] { serverId });
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				appointmentId = mCursor.getInt(mCursor
						.getColumnIndex("_id"));
			} while (mCursor.moveToNext());
			if (!mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return appointmentId;
	}



	/**
	 * True when an appointment with this server id exists and its stored id parses to a positive
	 * int. An unmatched id leaves '0' and gives false. The stored value must be a decimal integer,
	 * or Integer.parseInt throws NumberFormatException.
	 */
	public boolean isAppointmentExistFor(String appointmentId) {
		String localAppointmentId = "0";
		Cursor mCursor = null;

		try {
			String strQuery = "SELECT _id,"
					+ "savedAppointmentIdToServer FROM "
					+ "Appointments WHERE "
					+ "savedAppointmentIdToServer=+?";
			mCursor = sqLiteDatabase.rawQuery(strQuery, new String[] { appointmentId });
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				localAppointmentId = mCursor.getString(mCursor
						.getColumnIndex("savedAppointmentIdToServer"));
			} while (mCursor.moveToNext());
			if (!mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return Integer.parseInt(localAppointmentId) > 0 ? true : false;
	}



	/**
	 * Overwrites the schedule, status, amount and next-appointment columns of one local row.
	 * Unlike the seventeen-argument updateAppointment, it leaves appDate and the payment columns
	 * unchanged. Returns the number of rows updated.
	 */
	public long updateSavedServerAppointment(int appointmentId,
			int customerId, long startDateTime, int appTypeId, int saveStatus,
			long amount, long nextAppointmentTime, int nextAppointmentTypeId,
			String appoinmentNote, long toTime, long nextToTime, String location,
			String nextLocation, String nextNote) {

		ContentValues initialValues = new ContentValues();
		initialValues.put("customerId", customerId);
		initialValues.put("appointmentDate", startDateTime);
		initialValues.put("appointmentTypeId", appTypeId);
		initialValues.put("status", saveStatus);
		initialValues.put("amount", amount);
		initialValues.put("nextAppointmentDate",
				nextAppointmentTime);
		initialValues.put("nextAppointmentTypeId",
				nextAppointmentTypeId);
		initialValues.put("note", appoinmentNote);
		initialValues.put("nextNote", nextNote);
		initialValues.put("toAppointmentTime", toTime);
		initialValues.put("toNextAppointmentTime",
				nextToTime);
		initialValues.put("location", location);
		initialValues.put("nextLocation", nextLocation);

		return sqLiteDatabase.update("Appointments", initialValues, "_id"
				+ "=" + appointmentId, null);
	}



	/**
	 * Reminder data for one appointment: its start, appDate and end time. Empty when the
	 * appointment has no AppointmentReminder row.
	 */
	public Cursor fetchReminderData(int appId) {

		Cursor mCursor = null;
		try {
			mCursor = sqLiteDatabase.rawQuery("SELECT AppointmentReminder.appointmentId appointmentId, " +
					"Appointments.appointmentDate appointmentDate, " +
					"Appointments.appDate appDate, " +
					"Appointments.toAppointmentTime toAppointmentTime " +
					"FROM AppointmentReminder INNER JOIN Appointments ON " +
					"Appointments._id = AppointmentReminder.appointmentId " +
					"WHERE AppointmentReminder.appointmentId = " +appId, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return mCursor;
	}



	/**
	 * One row per SMS reminder of the appointment, each with its code and the appointment's times.
	 */
	public Cursor fetchAutoSMSDataOfAppointment(int appId) {

		Cursor mCursor = null;
		try {
			mCursor = sqLiteDatabase.rawQuery("SELECT SMSReminder.appointmentId appointmentId, " +
					"SMSReminder.reminderCode reminderCode, " +
					"Appointments.appointmentDate appointmentDate, " +
					"Appointments.appDate appDate, " +
					"Appointments.toAppointmentTime toAppointmentTime " +
					"FROM SMSReminder INNER JOIN Appointments ON " +
					"Appointments._id = SMSReminder.appointmentId " +
					"WHERE SMSReminder.appointmentId = "+appId, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return mCursor;
	}

	/**
	 * Drops the reminder with this code and marks its history rows 'Not sent', with failedDate as
	 * their date string. The return value covers only the reminder delete.
	 */
	public boolean deleteSMSReminderAfterReboot(int reminderCode, String failedDate) {
		boolean isDeleted = false;
		if(sqLiteDatabase != null) {
			isDeleted = sqLiteDatabase.delete("SMSReminder", "reminderCode = " + reminderCode, null) > 0;

			ContentValues initialValues = new ContentValues();
			initialValues.put("status", "Not sent");
			initialValues.put("dateString", failedDate);
			sqLiteDatabase.update("SentHistory", initialValues, "reminderCode"
					+ " = " + reminderCode, null);

		}
		return isDeleted;
	}


	/**
	 * Removes every appointment whose server id is not the text '0', so only local appointments
	 * remain. Their attendee links and reminders stay.
	 */
	public void flushAllTeamSharedAppointments() {
		try {
			String sql = "DELETE FROM Appointments WHERE savedAppointmentIdToServer <> '0'";
			sqLiteDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties TeamMembers without reporting a count.
	 */
	public void flushAllTeamSharedDetailsLocally() {
		sqLiteDatabase.delete("TeamMembers", null, null);
	}

	/**
	 * Empties AdminDetails; rows in OnlineCalendarDeatils are kept.
	 */
	public void flushAllOnlineCalendarDetailsLocally() {
		try {
			sqLiteDatabase.delete("AdminDetails", null, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties MemberDetails.
	 */
	public void flushTeamMemberDetailsLocally() {
		try {
			sqLiteDatabase.delete("MemberDetails", null, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * showAmount of the last admin row, 0 when there is none.
	 */
	public int getSavedShowAmountTag() {
		int showAmountValue = 0;
		Cursor mCursor = null;

		try {
			String strQuery = "SELECT showAmount"
					+ " FROM AdminDetails";
			mCursor = sqLiteDatabase.rawQuery(strQuery, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				showAmountValue = mCursor.getInt(mCursor
						.getColumnIndex("showAmount"));
			} while (mCursor.moveToNext());
			if (!mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return showAmountValue;
	}

	/**
	 * Lists local-only (server id '0') pending appointments whose start is after the current
	 * minute, both compared in local time. Each model gets the date as dd-MMM-yyyy, the start time
	 * as hh:mm a in its end-time field, the type, the note, and the first attendee's name, number
	 * and email.
	 */
	public ArrayList<AppointmentModel> fetchPendingAppointments() {
		ArrayList<AppointmentModel> appList = new ArrayList<>();
		AppointmentModel appointmentModel;
		Cursor mCursor = null;
		String sql = "SELECT Appointments._id appointmentId, "+
				"Appointments.appointmentDate appointmentDate, "+
				"Appointments.note note, "+
				"AppointmentTypes.typeName typeName "+
				"FROM Appointments "+
				"LEFT OUTER JOIN AppointmentTypes "+
				"ON AppointmentTypes._id = "+
				"Appointments.appointmentTypeId "+
				"WHERE Appointments.status = 0 "+
				"AND Appointments.savedAppointmentIdToServer = '0'";

		try {
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if(mCursor != null) {
			if(mCursor.moveToFirst()) {
				// Locale.ENGLISH keeps month names and AM/PM in English whatever the device
				// language. No GMT zone is set, because the values were already converted to local
				// time.
				SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
				SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
				Calendar appointmentDate = Calendar.getInstance();
				Calendar currentDate = Calendar.getInstance();
				// Seconds and milliseconds are cleared on both sides, so an appointment in the
				// current minute is not listed. Example: at 10:30:45, an appointment at 10:30
				// compares equal and is skipped, while one at 10:31 is listed.
				currentDate.set(Calendar.MILLISECOND, 0);
				currentDate.set(Calendar.SECOND, 0);
				int appointmentId;

				do {
					appointmentDate.setTimeInMillis(Utility.convertFromGmt(mCursor.getLong(mCursor.getColumnIndex("appointmentDate"))));
					appointmentDate.set(Calendar.MILLISECOND, 0);
					appointmentDate.set(Calendar.SECOND, 0);

					// only appointments later than the current minute count as pending
					if(appointmentDate.getTimeInMillis() > currentDate.getTimeInMillis()) {
						appointmentModel = new AppointmentModel();

						appointmentModel.setAppointmentDate(simpleDateformat.format(appointmentDate.getTime()));
						appointmentModel.setEndTime(simpleTimeFormat.format(appointmentDate.getTime()));

						String typeName = mCursor.getString(mCursor.getColumnIndex("typeName"));
						String note = mCursor.getString(mCursor.getColumnIndex("note"));

						if(typeName == null) typeName = "";
						if(note == null) note = "";
						appointmentModel.setAppointmentType(typeName);
						appointmentModel.setNote(note);

						appointmentId = mCursor.getInt(mCursor.getColumnIndex("appointmentId"));
						appointmentModel.setId(appointmentId);

						ArrayList<AttendeeModel> attendees = getAttendeeByAppointment(appointmentId);
						// Only the first attendee fills the contact fields; with no attendees they
						// keep the model's defaults.
						if(attendees.size() > 0) {
							AttendeeModel attendeeModel = attendees.get(0);
							appointmentModel.setCustomerName(attendeeModel.getAttendeeName());

							String contactNumber = "";
							// Null parts are skipped, so a missing code or number leaves just the
							// other part.
							if(attendeeModel.getCode() != null) {
								contactNumber = attendeeModel.getCode();
							}
							if(attendeeModel.getAttendeeNumber() != null) {
								contactNumber += attendeeModel.getAttendeeNumber();
							}
							appointmentModel.setContactNumber(contactNumber);

							String email = attendeeModel.getAttendeeEmail();
							if(email == null) email = "";
							appointmentModel.setEmail(email);

						}

						appointmentModel.setStatusString("Pending");
						appList.add(appointmentModel);
					}
				} while(mCursor.moveToNext());
			}

			if(!mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return appList;
	}

        /**
         * The stored online-calendar event id text of one appointment. Returns '0' when it is
         * unset, and also when the row is missing or the read fails.
         */
        public String fetchSavedGoogleCalEventIdFromAppointment(int appId){
            Cursor cursor;
            String isSyncToCal = "0";
            try {
                String query = "SELECT isSyncToGoogleCal from Appointments where _id = " +appId;
                cursor = sqLiteDatabase.rawQuery(query, null);
                cursor.moveToFirst();
                isSyncToCal = cursor.getString(cursor.getColumnIndex("isSyncToGoogleCal"));
            }catch (Exception e){
                e.printStackTrace();
            }
            return isSyncToCal;
        }


    /**
     * Appointments whose isSyncToGoogleCal equals the given event id text, with their customer and
     * type names.
     */
    public Cursor fetchAppointmentsForUpdateOnlineGoogleCalendar(String googleCalendarId) {
        Cursor cursor = null;
        try {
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
     * Appointments with neither calendar id set. For the TEXT column SQLite compares 0 as '0'
     * under its affinity rules; isSync is compared as an integer.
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
     * Rewrites the phone, status, body, timestamp and code of one history row; the name, dates,
     * type and location stay. Returns the number of rows updated.
     */
    public long updateStatusToSentHistory(int rowid, String phoneNumber, String status, String body, String currentTimeStamp,int code){
        long it = 0;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put("phoneNumber", phoneNumber);
            initialValues.put("status", status);
            initialValues.put("messageBody", body);
            initialValues.put("dateString", currentTimeStamp);
            initialValues.put("reminderCode", code);

            it = sqLiteDatabase.update("SentHistory", initialValues, "_id"
                    + " = " + rowid, null);
        }catch (SQLException e){

        }
        return it;
    }

    /**
     * True when some appointment starts at exactly this millisecond value; a start even one
     * millisecond off does not match.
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
     * True when the special day has a slot with exactly this time text marked 'excluded'.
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
     * True when the special day is stored as a non-working day, with isWorkingDay 'N'.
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
     * Checks only the weekly default, by day name; selectedDate is not part of the query.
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
     * Default duration text of a type, or '0.0' when the type is unknown or the read fails.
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
     * Customer id of the first attendee link of the appointment, or 0 when it has none.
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
        if (!cursor.isClosed())
            cursor.close();
        return custId;
    }

    /**
     * Sum of balaceAmount over every appointment linked to the customer. Grouping by one customer
     * id leaves at most one row, and 0 is returned when there is none.
     */
    public long getShortBalance(int custId) {
        long cash = 0;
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
     * schema for a new install; onUpgrade brings any older on-disk schema up to the current one
     * in a single pass.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Raising this number calls onUpgrade, not onCreate, on existing installs. A schema change
         * therefore also needs a step in onUpgrade, or existing installs keep their old tables.
         */
        private static final int DATABASE_VERSION = 19;
        /**
         * The file name that SQLiteOpenHelper opens.
         */
        private static final String DATABASE_NAME = "AppointmentDB";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            // This must run before onCreate or onUpgrade, which the framework calls lazily when the
            // database is first opened. Both read string resources through this context.
            mContext = context;
        }

        /**
         * Runs when the database has no version yet, inside the framework's transaction. It
         * creates eighteen tables, then seeds seven week days, two appointment types and ten
         * message templates from string resources read through mContext.
         */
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

            // The last five tables hold locations and the team and online-calendar details.
            database.execSQL("CREATE TABLE IF NOT EXISTS Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, locationName TEXT);");

            database.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");

            database.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");

            database.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");

            database.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");

       /* For initially adding default days in to week list and for weekly working*/
            database.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) " + "VALUES('Mon','Y','08:00 AM','07:00 PM')");
            database.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) " + "VALUES('Tue','Y','08:00 AM','07:00 PM')");
            database.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) " + "VALUES('Wed','Y','08:00 AM','07:00 PM')");
            database.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) " + "VALUES('Thu','Y','08:00 AM','07:00 PM')");
            database.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) " + "VALUES('Fri','Y','08:00 AM','07:00 PM')");
            // Saturday and Sunday start as non-working. All seven rows get 08:00 AM to 07:00 PM,
            // unlike the 09:00 AM to 05:00 PM rows that onUpgrade seeds.
            database.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) " + "VALUES('Sat','N','08:00 AM','07:00 PM')");
            database.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) " + "VALUES('Sun','N','08:00 AM','07:00 PM')");

       /*For adding new default appointment Types*/
            String type1 = mContext.getResources().getString(R.string.s_default_type_1);
            // Type names come from string resources and are bound as arguments, so a translated
            // name containing quotes is stored intact.
            database.execSQL("INSERT INTO AppointmentTypes(typeName,typeColor,defaultAmount,defaultDuration) " + "VALUES(?,'#D9D9D9',0,'0.0')", new Object[]{type1});
            String type2 = mContext.getResources().getString(R.string.s_default_type_2);
            database.execSQL("INSERT INTO AppointmentTypes(typeName,typeColor,defaultAmount,defaultDuration) " + "VALUES(?,'#D9D9D9',0,'0.0')", new Object[]{type2});

       /*For adding default message templates*/
            // message template type - 1 email   2 - SMS
            String title = mContext.getResources().getString(R.string.s_title_confr_sms);
            String templateBody = mContext.getResources().getString(R.string.s_body_1);
            // Type 2 rows are SMS templates, stored with an empty subject.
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
            // Email templates (type 1) take their subject from resources.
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

        // Each case applies, on its own, every schema change made after that version.
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each case ends in break, so exactly one case runs for the old version. Any old
            // version outside 1 to 18 reaches default and changes nothing. newVersion is not read.
            switch (oldVersion) {
                // Upgrade from version 1: it starts with both reminder tables and goes on through
                // every later addition, ending with the payment columns.
                case 1: {
                    db.execSQL("CREATE TABLE IF NOT EXISTS AppointmentReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, appointmentId INTEGER, reminderDate LONG DEFAULT 0, remindBeforeFlag INTEGER DEFAULT 0);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS SMSReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, appointmentId INTEGER, reminderDate LONG DEFAULT 0, remindBeforeFlag INTEGER DEFAULT 0, reminderCode INTEGER DEFAULT 0);");
                    db.execSQL("ALTER TABLE Customers ADD COLUMN customerNote TEXT");
                    db.execSQL("CREATE TABLE IF NOT EXISTS CustomerEvents(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, birthday LONG DEFAULT 0, anniversary LONG DEFAULT 0, other LONG DEFAULT 0);");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSync INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN typeColor TEXT DEFAULT '#D9D9D9'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN duration TEXT DEFAULT '0.0'");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN defaultAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN defaultDuration TEXT DEFAULT '0.0'");

                    db.execSQL("CREATE TABLE IF NOT EXISTS Attendees(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, appointmentId INTEGER);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS SentHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerName TEXT, phoneNumber TEXT, status TEXT, dateString TEXT, messageBody TEXT, appointmentDate TEXT, appointmentType TEXT, location TEXT, reminderCode INTEGER DEFAULT 0);");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN note TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN toAppointmentTime LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN toNextAppointmentTime LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN location TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN nextLocation TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN nextNote TEXT");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentDate TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentType TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN location TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN reminderCode INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE Customers ADD COLUMN contactPhoto TEXT DEFAULT ''");
                    // Template texts are read from resources through the static mContext, which
                    // the DatabaseHelper constructor sets.
                    String titleString = mContext.getResources().getString(R.string.s_title_thank_you_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_0);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS WeeklyWorking(_id INTEGER PRIMARY KEY AUTOINCREMENT, weekDay TEXT, isWorking TEXT, timeOneFrom TEXT, timeOneTo TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExcludeTime(_id INTEGER PRIMARY KEY AUTOINCREMENT, excludedTime TEXT, weekDayId INTEGER DEFAULT 0);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS SpecialDays(_id INTEGER PRIMARY KEY AUTOINCREMENT, day LONG, isWorkingDay TEXT, time TEXT, isWorkingTime TEXT);");
                    // The week days seeded by upgrades run from 09:00 AM to 05:00 PM, with
                    // Saturday and Sunday non-working.
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Mon','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Tue','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Wed','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Thu','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Fri','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sat','N','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sun','N','09:00 AM','05:00 PM')");
                    db.execSQL("CREATE TABLE IF NOT EXISTS EventReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, reminderDate LONG DEFAULT 0,reminderCode INTEGER DEFAULT 0);");

                    titleString = mContext.getResources().getString(R.string.s_title_anniversary_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_annivarsary_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    titleString = mContext.getResources().getString(R.string.s_title_birthday_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_birthday_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, locationName TEXT);");
                    titleString = mContext.getResources().getString(R.string.s_title_thanx_email);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_completedEmail_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(1,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");
                    // Columns for team sharing and calendar sync; every existing appointment gets
                    // savedAppointmentIdToServer '0'.
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN addedBy TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });

                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 2: the same steps as version 1, minus the
                // AppointmentReminder table.
                case 2: {
                    db.execSQL("CREATE TABLE IF NOT EXISTS SMSReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, appointmentId INTEGER, reminderDate LONG DEFAULT 0, remindBeforeFlag INTEGER DEFAULT 0, reminderCode INTEGER DEFAULT 0);");
                    db.execSQL("ALTER TABLE Customers ADD COLUMN customerNote TEXT");
                    db.execSQL("CREATE TABLE IF NOT EXISTS CustomerEvents(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, birthday LONG DEFAULT 0, anniversary LONG DEFAULT 0, other LONG DEFAULT 0);");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSync INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN typeColor TEXT DEFAULT '#D9D9D9'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN duration TEXT DEFAULT '0.0'");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN defaultAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN defaultDuration TEXT DEFAULT '0.0'");

                    db.execSQL("CREATE TABLE IF NOT EXISTS Attendees(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, appointmentId INTEGER);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS SentHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerName TEXT, phoneNumber TEXT, status TEXT, dateString TEXT, messageBody TEXT, appointmentDate TEXT, appointmentType TEXT, location TEXT, reminderCode INTEGER DEFAULT 0);");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN note TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN toAppointmentTime LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN toNextAppointmentTime LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN location TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN nextLocation TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN nextNote TEXT");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentDate TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentType TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN location TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN reminderCode INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE Customers ADD COLUMN contactPhoto TEXT DEFAULT ''");
                    String titleString = mContext.getResources().getString(R.string.s_title_thank_you_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_0);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS WeeklyWorking(_id INTEGER PRIMARY KEY AUTOINCREMENT, weekDay TEXT, isWorking TEXT, timeOneFrom TEXT, timeOneTo TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExcludeTime(_id INTEGER PRIMARY KEY AUTOINCREMENT, excludedTime TEXT, weekDayId INTEGER DEFAULT 0);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS SpecialDays(_id INTEGER PRIMARY KEY AUTOINCREMENT, day LONG, isWorkingDay TEXT, time TEXT, isWorkingTime TEXT);");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Mon','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Tue','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Wed','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Thu','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Fri','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sat','N','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sun','N','09:00 AM','05:00 PM')");
                    db.execSQL("CREATE TABLE IF NOT EXISTS EventReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, reminderDate LONG DEFAULT 0,reminderCode INTEGER DEFAULT 0);");

                    titleString = mContext.getResources().getString(R.string.s_title_anniversary_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_annivarsary_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    titleString = mContext.getResources().getString(R.string.s_title_birthday_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_birthday_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, locationName TEXT);");
                    titleString = mContext.getResources().getString(R.string.s_title_thanx_email);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_completedEmail_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(1,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN addedBy TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 3: starts at the customerNote column, since SMSReminder
                // already exists at this version.
                case 3: {
                    db.execSQL("ALTER TABLE Customers ADD COLUMN customerNote TEXT");
                    db.execSQL("CREATE TABLE IF NOT EXISTS CustomerEvents(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, birthday LONG DEFAULT 0, anniversary LONG DEFAULT 0, other LONG DEFAULT 0);");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSync INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN typeColor TEXT DEFAULT '#D9D9D9'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN duration TEXT DEFAULT '0.0'");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN defaultAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN defaultDuration TEXT DEFAULT '0.0'");

                    db.execSQL("CREATE TABLE IF NOT EXISTS Attendees(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, appointmentId INTEGER);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS SentHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerName TEXT, phoneNumber TEXT, status TEXT, dateString TEXT, messageBody TEXT, appointmentDate TEXT, appointmentType TEXT, location TEXT, reminderCode INTEGER DEFAULT 0);");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN note TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN toAppointmentTime LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN toNextAppointmentTime LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN location TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN nextLocation TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN nextNote TEXT");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentDate TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentType TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN location TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN reminderCode INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE Customers ADD COLUMN contactPhoto TEXT DEFAULT ''");
                    String titleString = mContext.getResources().getString(R.string.s_title_thank_you_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_0);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS WeeklyWorking(_id INTEGER PRIMARY KEY AUTOINCREMENT, weekDay TEXT, isWorking TEXT, timeOneFrom TEXT, timeOneTo TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExcludeTime(_id INTEGER PRIMARY KEY AUTOINCREMENT, excludedTime TEXT, weekDayId INTEGER DEFAULT 0);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS SpecialDays(_id INTEGER PRIMARY KEY AUTOINCREMENT, day LONG, isWorkingDay TEXT, time TEXT, isWorkingTime TEXT);");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Mon','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Tue','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Wed','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Thu','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Fri','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sat','N','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sun','N','09:00 AM','05:00 PM')");
                    db.execSQL("CREATE TABLE IF NOT EXISTS EventReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, reminderDate LONG DEFAULT 0,reminderCode INTEGER DEFAULT 0);");

                    titleString = mContext.getResources().getString(R.string.s_title_anniversary_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_annivarsary_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    titleString = mContext.getResources().getString(R.string.s_title_birthday_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_birthday_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, locationName TEXT);");
                    titleString = mContext.getResources().getString(R.string.s_title_thanx_email);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_completedEmail_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(1,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN addedBy TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 4: starts with the isSync column and the type color.
                case 4: {
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSync INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN typeColor TEXT DEFAULT '#D9D9D9'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN duration TEXT DEFAULT '0.0'");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN defaultAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN defaultDuration TEXT DEFAULT '0.0'");

                    db.execSQL("CREATE TABLE IF NOT EXISTS Attendees(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, appointmentId INTEGER);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS SentHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerName TEXT, phoneNumber TEXT, status TEXT, dateString TEXT, messageBody TEXT, appointmentDate TEXT, appointmentType TEXT, location TEXT, reminderCode INTEGER DEFAULT 0);");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN note TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN toAppointmentTime LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN toNextAppointmentTime LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN location TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN nextLocation TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN nextNote TEXT");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentDate TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentType TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN location TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN reminderCode INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE Customers ADD COLUMN contactPhoto TEXT DEFAULT ''");
                    String titleString = mContext.getResources().getString(R.string.s_title_thank_you_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_0);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS WeeklyWorking(_id INTEGER PRIMARY KEY AUTOINCREMENT, weekDay TEXT, isWorking TEXT, timeOneFrom TEXT, timeOneTo TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExcludeTime(_id INTEGER PRIMARY KEY AUTOINCREMENT, excludedTime TEXT, weekDayId INTEGER DEFAULT 0);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS SpecialDays(_id INTEGER PRIMARY KEY AUTOINCREMENT, day LONG, isWorkingDay TEXT, time TEXT, isWorkingTime TEXT);");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Mon','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Tue','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Wed','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Thu','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Fri','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sat','N','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sun','N','09:00 AM','05:00 PM')");
                    db.execSQL("CREATE TABLE IF NOT EXISTS EventReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, reminderDate LONG DEFAULT 0,reminderCode INTEGER DEFAULT 0);");

                    titleString = mContext.getResources().getString(R.string.s_title_anniversary_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_annivarsary_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    titleString = mContext.getResources().getString(R.string.s_title_birthday_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_birthday_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, locationName TEXT);");
                    titleString = mContext.getResources().getString(R.string.s_title_thanx_email);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_completedEmail_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(1,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN addedBy TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 5: starts with the appointment duration and the type's
                // default amount and duration.
                case 5: {
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN duration TEXT DEFAULT '0.0'");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN defaultAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN defaultDuration TEXT DEFAULT '0.0'");

                    db.execSQL("CREATE TABLE IF NOT EXISTS Attendees(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, appointmentId INTEGER);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS SentHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerName TEXT, phoneNumber TEXT, status TEXT, dateString TEXT, messageBody TEXT, appointmentDate TEXT, appointmentType TEXT, location TEXT, reminderCode INTEGER DEFAULT 0);");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN note TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN toAppointmentTime LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN toNextAppointmentTime LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN location TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN nextLocation TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN nextNote TEXT");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentDate TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentType TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN location TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN reminderCode INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE Customers ADD COLUMN contactPhoto TEXT DEFAULT ''");
                    String titleString = mContext.getResources().getString(R.string.s_title_thank_you_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_0);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS WeeklyWorking(_id INTEGER PRIMARY KEY AUTOINCREMENT, weekDay TEXT, isWorking TEXT, timeOneFrom TEXT, timeOneTo TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExcludeTime(_id INTEGER PRIMARY KEY AUTOINCREMENT, excludedTime TEXT, weekDayId INTEGER DEFAULT 0);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS SpecialDays(_id INTEGER PRIMARY KEY AUTOINCREMENT, day LONG, isWorkingDay TEXT, time TEXT, isWorkingTime TEXT);");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Mon','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Tue','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Wed','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Thu','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Fri','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sat','N','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sun','N','09:00 AM','05:00 PM')");
                    db.execSQL("CREATE TABLE IF NOT EXISTS EventReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, reminderDate LONG DEFAULT 0,reminderCode INTEGER DEFAULT 0);");

                    titleString = mContext.getResources().getString(R.string.s_title_anniversary_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_annivarsary_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    titleString = mContext.getResources().getString(R.string.s_title_birthday_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_birthday_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, locationName TEXT);");
                    titleString = mContext.getResources().getString(R.string.s_title_thanx_email);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_completedEmail_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(1,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN addedBy TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 6: starts with the Attendees table.
                case 6: {
                    db.execSQL("CREATE TABLE IF NOT EXISTS Attendees(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, appointmentId INTEGER);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS SentHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerName TEXT, phoneNumber TEXT, status TEXT, dateString TEXT, messageBody TEXT, appointmentDate TEXT, appointmentType TEXT, location TEXT, reminderCode INTEGER DEFAULT 0);");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN note TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN toAppointmentTime LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN toNextAppointmentTime LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN location TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN nextLocation TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN nextNote TEXT");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentDate TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentType TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN location TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN reminderCode INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE Customers ADD COLUMN contactPhoto TEXT DEFAULT ''");
                    String titleString = mContext.getResources().getString(R.string.s_title_thank_you_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_0);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS WeeklyWorking(_id INTEGER PRIMARY KEY AUTOINCREMENT, weekDay TEXT, isWorking TEXT, timeOneFrom TEXT, timeOneTo TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExcludeTime(_id INTEGER PRIMARY KEY AUTOINCREMENT, excludedTime TEXT, weekDayId INTEGER DEFAULT 0);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS SpecialDays(_id INTEGER PRIMARY KEY AUTOINCREMENT, day LONG, isWorkingDay TEXT, time TEXT, isWorkingTime TEXT);");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Mon','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Tue','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Wed','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Thu','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Fri','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sat','N','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sun','N','09:00 AM','05:00 PM')");
                    db.execSQL("CREATE TABLE IF NOT EXISTS EventReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, reminderDate LONG DEFAULT 0,reminderCode INTEGER DEFAULT 0);");

                    titleString = mContext.getResources().getString(R.string.s_title_anniversary_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_annivarsary_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    titleString = mContext.getResources().getString(R.string.s_title_birthday_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_birthday_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, locationName TEXT);");
                    titleString = mContext.getResources().getString(R.string.s_title_thanx_email);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_completedEmail_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(1,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN addedBy TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 7: starts with the SentHistory table.
                case 7: {
                    db.execSQL("CREATE TABLE IF NOT EXISTS SentHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerName TEXT, phoneNumber TEXT, status TEXT, dateString TEXT, messageBody TEXT, appointmentDate TEXT, appointmentType TEXT, location TEXT, reminderCode INTEGER DEFAULT 0);");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN note TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN toAppointmentTime LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN toNextAppointmentTime LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN location TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN nextLocation TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN nextNote TEXT");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentDate TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentType TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN location TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN reminderCode INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE Customers ADD COLUMN contactPhoto TEXT DEFAULT ''");
                    String titleString = mContext.getResources().getString(R.string.s_title_thank_you_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_0);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS WeeklyWorking(_id INTEGER PRIMARY KEY AUTOINCREMENT, weekDay TEXT, isWorking TEXT, timeOneFrom TEXT, timeOneTo TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExcludeTime(_id INTEGER PRIMARY KEY AUTOINCREMENT, excludedTime TEXT, weekDayId INTEGER DEFAULT 0);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS SpecialDays(_id INTEGER PRIMARY KEY AUTOINCREMENT, day LONG, isWorkingDay TEXT, time TEXT, isWorkingTime TEXT);");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Mon','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Tue','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Wed','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Thu','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Fri','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sat','N','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sun','N','09:00 AM','05:00 PM')");
                    db.execSQL("CREATE TABLE IF NOT EXISTS EventReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, reminderDate LONG DEFAULT 0,reminderCode INTEGER DEFAULT 0);");

                    titleString = mContext.getResources().getString(R.string.s_title_anniversary_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_annivarsary_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    titleString = mContext.getResources().getString(R.string.s_title_birthday_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_birthday_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, locationName TEXT);");
                    titleString = mContext.getResources().getString(R.string.s_title_thanx_email);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_completedEmail_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(1,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN addedBy TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 8: starts with the note, time and location columns of
                // Appointments.
                case 8: {
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN note TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN toAppointmentTime LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN toNextAppointmentTime LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN location TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN nextLocation TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN nextNote TEXT");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentDate TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentType TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN location TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN reminderCode INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE Customers ADD COLUMN contactPhoto TEXT DEFAULT ''");
                    String titleString = mContext.getResources().getString(R.string.s_title_thank_you_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_0);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS WeeklyWorking(_id INTEGER PRIMARY KEY AUTOINCREMENT, weekDay TEXT, isWorking TEXT, timeOneFrom TEXT, timeOneTo TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExcludeTime(_id INTEGER PRIMARY KEY AUTOINCREMENT, excludedTime TEXT, weekDayId INTEGER DEFAULT 0);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS SpecialDays(_id INTEGER PRIMARY KEY AUTOINCREMENT, day LONG, isWorkingDay TEXT, time TEXT, isWorkingTime TEXT);");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Mon','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Tue','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Wed','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Thu','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Fri','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sat','N','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sun','N','09:00 AM','05:00 PM')");
                    db.execSQL("CREATE TABLE IF NOT EXISTS EventReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, reminderDate LONG DEFAULT 0,reminderCode INTEGER DEFAULT 0);");

                    titleString = mContext.getResources().getString(R.string.s_title_anniversary_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_annivarsary_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    titleString = mContext.getResources().getString(R.string.s_title_birthday_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_birthday_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, locationName TEXT);");
                    titleString = mContext.getResources().getString(R.string.s_title_thanx_email);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_completedEmail_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(1,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN addedBy TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 9: starts with the SentHistory detail columns and
                // contactPhoto.
                case 9: {
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentDate TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN appointmentType TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN location TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE SentHistory ADD COLUMN reminderCode INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE Customers ADD COLUMN contactPhoto TEXT DEFAULT ''");
                    String titleString = mContext.getResources().getString(R.string.s_title_thank_you_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_0);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });

                    // When IsRemoveAddItemPurchased is 'NO' or unset, the isAutoSyncEnabled and
                    // thankYouPref booleans are set to false, each with its own synchronous
                    // commit.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    if (prefs.getString("IsRemoveAddItemPurchased", "NO").equals("NO")) {
                        prefs.edit().putBoolean("isAutoSyncEnabled", false).commit();
                        prefs.edit().putBoolean("thankYouPref", false).commit();
                    }
                    db.execSQL("CREATE TABLE IF NOT EXISTS WeeklyWorking(_id INTEGER PRIMARY KEY AUTOINCREMENT, weekDay TEXT, isWorking TEXT, timeOneFrom TEXT, timeOneTo TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExcludeTime(_id INTEGER PRIMARY KEY AUTOINCREMENT, excludedTime TEXT, weekDayId INTEGER DEFAULT 0);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS SpecialDays(_id INTEGER PRIMARY KEY AUTOINCREMENT, day LONG, isWorkingDay TEXT, time TEXT, isWorkingTime TEXT);");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Mon','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Tue','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Wed','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Thu','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Fri','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sat','N','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sun','N','09:00 AM','05:00 PM')");
                    db.execSQL("CREATE TABLE IF NOT EXISTS EventReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, reminderDate LONG DEFAULT 0,reminderCode INTEGER DEFAULT 0);");

                    titleString = mContext.getResources().getString(R.string.s_title_anniversary_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_annivarsary_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    titleString = mContext.getResources().getString(R.string.s_title_birthday_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_birthday_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, locationName TEXT);");
                    titleString = mContext.getResources().getString(R.string.s_title_thanx_email);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_completedEmail_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(1,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN addedBy TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 10: starts with contactPhoto and the thank-you SMS
                // template.
                case 10: {
                    db.execSQL("ALTER TABLE Customers ADD COLUMN contactPhoto TEXT DEFAULT ''");
                    String titleString = mContext.getResources().getString(R.string.s_title_thank_you_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_0);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    if (prefs.getString("IsRemoveAddItemPurchased", "NO").equals("NO")) {
                        prefs.edit().putBoolean("isAutoSyncEnabled", false).commit();
                        prefs.edit().putBoolean("thankYouPref", false).commit();
                    }
                    db.execSQL("CREATE TABLE IF NOT EXISTS WeeklyWorking(_id INTEGER PRIMARY KEY AUTOINCREMENT, weekDay TEXT, isWorking TEXT, timeOneFrom TEXT, timeOneTo TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExcludeTime(_id INTEGER PRIMARY KEY AUTOINCREMENT, excludedTime TEXT, weekDayId INTEGER DEFAULT 0);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS SpecialDays(_id INTEGER PRIMARY KEY AUTOINCREMENT, day LONG, isWorkingDay TEXT, time TEXT, isWorkingTime TEXT);");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Mon','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Tue','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Wed','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Thu','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Fri','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sat','N','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sun','N','09:00 AM','05:00 PM')");
                    db.execSQL("CREATE TABLE IF NOT EXISTS EventReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, reminderDate LONG DEFAULT 0,reminderCode INTEGER DEFAULT 0);");

                    titleString = mContext.getResources().getString(R.string.s_title_anniversary_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_annivarsary_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    titleString = mContext.getResources().getString(R.string.s_title_birthday_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_birthday_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, locationName TEXT);");
                    titleString = mContext.getResources().getString(R.string.s_title_thanx_email);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_completedEmail_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(1,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN addedBy TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 11: starts with the thank-you SMS template and the same
                // preference reset.
                case 11: {
                    String titleString = mContext.getResources().getString(R.string.s_title_thank_you_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_0);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    if (prefs.getString("IsRemoveAddItemPurchased", "NO").equals("NO")) {
                        prefs.edit().putBoolean("isAutoSyncEnabled", false).commit();
                        prefs.edit().putBoolean("thankYouPref", false).commit();
                    }
                    db.execSQL("CREATE TABLE IF NOT EXISTS WeeklyWorking(_id INTEGER PRIMARY KEY AUTOINCREMENT, weekDay TEXT, isWorking TEXT, timeOneFrom TEXT, timeOneTo TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExcludeTime(_id INTEGER PRIMARY KEY AUTOINCREMENT, excludedTime TEXT, weekDayId INTEGER DEFAULT 0);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS SpecialDays(_id INTEGER PRIMARY KEY AUTOINCREMENT, day LONG, isWorkingDay TEXT, time TEXT, isWorkingTime TEXT);");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Mon','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Tue','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Wed','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Thu','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Fri','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sat','N','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sun','N','09:00 AM','05:00 PM')");
                    db.execSQL("CREATE TABLE IF NOT EXISTS EventReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, reminderDate LONG DEFAULT 0,reminderCode INTEGER DEFAULT 0);");

                    titleString = mContext.getResources().getString(R.string.s_title_anniversary_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_annivarsary_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    titleString = mContext.getResources().getString(R.string.s_title_birthday_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_birthday_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, locationName TEXT);");
                    titleString = mContext.getResources().getString(R.string.s_title_thanx_email);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_completedEmail_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(1,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN addedBy TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 12: starts with the working-hours tables and their seven
                // default days.
                case 12: {
                    db.execSQL("CREATE TABLE IF NOT EXISTS WeeklyWorking(_id INTEGER PRIMARY KEY AUTOINCREMENT, weekDay TEXT, isWorking TEXT, timeOneFrom TEXT, timeOneTo TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExcludeTime(_id INTEGER PRIMARY KEY AUTOINCREMENT, excludedTime TEXT, weekDayId INTEGER DEFAULT 0);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS SpecialDays(_id INTEGER PRIMARY KEY AUTOINCREMENT, day LONG, isWorkingDay TEXT, time TEXT, isWorkingTime TEXT);");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Mon','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Tue','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Wed','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Thu','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Fri','Y','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sat','N','09:00 AM','05:00 PM')");
                    db.execSQL("INSERT INTO WeeklyWorking(weekDay,isWorking,timeOneFrom,timeOneTo) VALUES('Sun','N','09:00 AM','05:00 PM')");
                    db.execSQL("CREATE TABLE IF NOT EXISTS EventReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, reminderDate LONG DEFAULT 0,reminderCode INTEGER DEFAULT 0);");

                    String titleString = mContext.getResources().getString(R.string.s_title_anniversary_event_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_annivarsary_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    titleString = mContext.getResources().getString(R.string.s_title_birthday_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_birthday_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, locationName TEXT);");
                    titleString = mContext.getResources().getString(R.string.s_title_thanx_email);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_completedEmail_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(1,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN addedBy TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 13: starts with EventReminder and the two event templates.
                case 13: {
                    db.execSQL("CREATE TABLE IF NOT EXISTS EventReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, reminderDate LONG DEFAULT 0,reminderCode INTEGER DEFAULT 0);");

                    String titleString = mContext.getResources().getString(R.string.s_title_anniversary_event_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_annivarsary_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    titleString = mContext.getResources().getString(R.string.s_title_birthday_event_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_birthday_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, locationName TEXT);");
                    titleString = mContext.getResources().getString(R.string.s_title_thanx_email);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_completedEmail_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(1,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN addedBy TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 14: starts with the Location table and the thank-you email
                // template.
                case 14: {
                    db.execSQL("CREATE TABLE IF NOT EXISTS Location(_id INTEGER PRIMARY KEY AUTOINCREMENT, locationName TEXT);");
                    String titleString = mContext.getResources().getString(R.string.s_title_thanx_email);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_completedEmail_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(1,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN addedBy TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 15: starts with the team and online-calendar tables.
                case 15: {
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN addedBy TEXT");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    String titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 16: adds the online-calendar sync column and the
                // cancelled-SMS template.
                case 16: {
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    String titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 17: the new column gives existing excluded slots weekDayId
                // 0, so adaptNewExcludedTimes runs right after it to copy each slot to days 1 to
                // 7.
                case 17: {
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");
                    adaptNewExcludedTimes(db);

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Upgrade from version 18: only the two payment columns are added.
                case 18: {
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                default:
                    break;
            }
        }

    }
}
