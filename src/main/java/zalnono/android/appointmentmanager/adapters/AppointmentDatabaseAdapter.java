package zalnono.android.appointmentmanager.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class AppointmentDatabaseAdapter implements DatabaseInterface {

    private static final String DATABASE_NAME = "AppointmentDB";

    /**
     * The CREATE statements already contain every column that the ALTER statements add. A new
     * column has to go into both, and this number must be raised for the upgrade to run on
     * existing installs.
     */
    private static final int DATABASE_VERSION = 19;

    private static final String CREATE_TABLE_APPOINTMENT_TYPES = "CREATE TABLE IF NOT EXISTS AppointmentTypes" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "typeName TEXT, " +
            "typeColor TEXT DEFAULT '#D9D9D9', " +
            "defaultAmount LONG DEFAULT 0, defaultDuration TEXT DEFAULT '0.0');";

    private static final String CREATE_TABLE_CUSTOMERS = "CREATE TABLE IF NOT EXISTS Customers" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "customerName TEXT, " +
            "countryCode TEXT, " +
            "phoneNumber TEXT, " +
            "email TEXT, " +
            "address TEXT, customerNote TEXT, contactPhoto TEXT DEFAULT ''" +
            ");";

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

    private static final String CREATE_TABEL_TEAM_MEMBERS = "CREATE TABLE IF NOT EXISTS TeamMembers " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "memberName TEXT, " +
            "emailId TEXT" +
            ");";

    private static final String CREATE_TABEL_MEMBER_DETAILS = "CREATE TABLE IF NOT EXISTS MemberDetails " +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "memberName TEXT, " +
            "emailId TEXT, " +
            "adminEmailId TEXT" +
            ");";

    private static final String CREATE_TABLE_CUSTOMER_EVENTS = "CREATE TABLE IF NOT EXISTS CustomerEvents" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "customerId INTEGER, " +
            "birthday LONG DEFAULT 0, " +
            "anniversary LONG DEFAULT 0, " +
            "other LONG DEFAULT 0" +
            ");";

    private static final String CREATE_TABLE_EXCLUDED_TIME = "CREATE TABLE IF NOT EXISTS ExcludeTime" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "excludedTime TEXT, " +
            "weekDayId INTEGER DEFAULT 0" +
            ");";

    private static final String CREATE_TABLE_EVENT_REMINDER = "CREATE TABLE IF NOT EXISTS EventReminder" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "customerId INTEGER, " +
            "reminderDate LONG DEFAULT 0," +
            "reminderCode INTEGER DEFAULT 0" +
            ");";

    private static final String CREATE_TABLE_SMS_REMINDER = "CREATE TABLE IF NOT EXISTS SMSReminder" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "appointmentId INTEGER, " + "reminderDate LONG DEFAULT 0, " +
            "remindBeforeFlag INTEGER DEFAULT 0, " +
            "reminderCode INTEGER DEFAULT 0" + ");";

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

    private static final String CREATE_TABLE_TEMPLATES = "CREATE TABLE IF NOT EXISTS MessageTemplates" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "templateType INTEGER, " +
            "title TEXT, emailSubject TEXT, " +
            "templateBody TEXT" +
            ");";

    private static final String CREATE_TABLE_WEEKLY_WORKING = "CREATE TABLE IF NOT EXISTS WeeklyWorking" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "weekDay TEXT, " +
            "isWorking TEXT, " +
            "timeOneFrom TEXT, " +
            "timeOneTo TEXT" +
            ");";

    private static final String CREATE_TABLE_LOCATION = "CREATE TABLE IF NOT EXISTS Location" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "locationName TEXT" +
            ");";

    private static final String CREATE_TABLE_ATTENDEES = "CREATE TABLE IF NOT EXISTS Attendees" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "customerId INTEGER, " +
            "appointmentId INTEGER" +
            ");";

    private static final String CREATE_TABLE_SPECIAL_DAYS = "CREATE TABLE IF NOT EXISTS SpecialDays" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "day LONG, isWorkingDay TEXT, time TEXT, isWorkingTime TEXT" +
            ");";

    private static final String CREATE_TABLE_APPOINTMENT_REMINDER =
            "CREATE TABLE IF NOT EXISTS AppointmentReminder" +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "appointmentId INTEGER, " + "reminderDate LONG DEFAULT 0, " +
                    "remindBeforeFlag INTEGER DEFAULT 0" + ");";

    private static final String ALTER_TABLE_CUSTOMER = "ALTER TABLE Customers ADD COLUMN customerNote TEXT";

    private static final String ALTER_TABLE_CUSTOMER_FOR_PHOTO = "ALTER TABLE Customers ADD COLUMN contactPhoto TEXT DEFAULT ''";

    private static final String ALTER_TABLE_APPOINTMENT = "ALTER TABLE Appointments ADD COLUMN isSync INTEGER DEFAULT 0";

    private static final String ALTER_TABLE_APPOINTMENT_TYPE = "ALTER TABLE AppointmentTypes ADD COLUMN typeColor TEXT DEFAULT '#D9D9D9'";

    private static final String ALTER_TABLE_APPOINTMENT_TYPE_ADD_DURATION = "ALTER TABLE AppointmentTypes ADD COLUMN defaultDuration TEXT DEFAULT '0.0'";

    private static final String ALTER_TABLE_APPOINTMENT_TYPE_ADD_AMOUNT = "ALTER TABLE AppointmentTypes ADD COLUMN defaultAmount LONG DEFAULT 0";

    private static final String ALTER_TABLE_APPOINTMENT_ADD_DURATION = "ALTER TABLE Appointments ADD COLUMN duration TEXT DEFAULT '0.0'";

    private static final String ALTER_TABLE_APPOINTMENT_SENT_HISTORY_FOR_DATE = "ALTER TABLE SentHistory ADD COLUMN appointmentDate TEXT DEFAULT ''";
    private static final String ALTER_TABLE_APPOINTMENT_SENT_HISTORY_FOR_TYPE = "ALTER TABLE SentHistory ADD COLUMN appointmentType TEXT DEFAULT ''";
    private static final String ALTER_TABLE_APPOINTMENT_SENT_HISTORY_FOR_LOCATION = "ALTER TABLE SentHistory ADD COLUMN location TEXT DEFAULT ''";

    private static final String ALTER_TABLE_EXCLUDE_TIMES_FOR_DAY_ID = "ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0";

    private static final String ALTER_TABLE_APPOINTMENT_SENT_HISTORY_FOR_REMINDER_CODE = "ALTER TABLE SentHistory ADD COLUMN reminderCode INTEGER DEFAULT 0";

    private static final String ALTER_TABLE_APPOINTMENT_FOR_NOTE = "ALTER TABLE Appointments ADD COLUMN note TEXT";

    private static final String ALTER_TABLE_APPOINTMENT_FOR_LOCATION = "ALTER TABLE Appointments ADD COLUMN location TEXT";

    private static final String ALTER_TABLE_APPOINTMENT_FOR_NEXT_LOCATION = "ALTER TABLE Appointments ADD COLUMN nextLocation TEXT";

    private static final String ALTER_TABLE_APPOINTMENT_FOR_NEXT_NOTE = "ALTER TABLE Appointments ADD COLUMN nextNote TEXT";

    private static final String ALTER_TABLE_APPOINTMENT_FOR_TO_TIME = "ALTER TABLE Appointments ADD COLUMN toAppointmentTime LONG DEFAULT 0";

    private static final String ALTER_TABLE_APPOINTMENT_FOR_NEXT_TO_TIME = "ALTER TABLE Appointments ADD COLUMN toNextAppointmentTime LONG DEFAULT 0";

    private static final String ALTER_TABLE_APPOINTMENT_ADD_TEAM_SHARE_DATA1 = "ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'";
    private static final String ALTER_TABLE_APPOINTMENT_ADD_TEAM_SHARE_DATA2 = "ALTER TABLE Appointments ADD COLUMN addedBy TEXT";
    /**
     * 'x' is the default appDate for rows that existed before this column was added.
     */
    private static final String ALTER_TABLE_APPOINTMENT_ADD_TEAM_SHARE_DATA3 = "ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'";

    private static final String ALTER_TABLE_APPOINTMENT_ADD_COLOUMN_FOR_ONLINE_CALENDAR_SYNC = "ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'";

    private static final String ALTER_TABLE_APPOINTMENT_FOR_RECEIVED_AMOUNT = "ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0";
    private static final String ALTER_TABLE_APPOINTMENT_FOR_BALANCE_AMOUNT = "ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0";

    private static Context mContext;
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase sqLiteDatabase;
    private final Context mCtx;
    private int totalAppointmentCount = 0;
    private int totalCustomerCount = 0;
    private long mAppointmentAmountTotal;
    SimpleDateFormat dateFormatter = null;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param cntx the Context within which to work
     */
    public AppointmentDatabaseAdapter(Context cntx) {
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
        // A new helper is made on every call. close() closes only the most recent one.
        databaseHelper = new DatabaseHelper(mCtx);
        sqLiteDatabase = databaseHelper.getWritableDatabase();
        return this;
    }

    public boolean isDBOpen() {
        // Throws if open() or getAppointmentDatabase() has not been called first, because
        // sqLiteDatabase is still null.
        return sqLiteDatabase.isOpen();
    }

    /**
     * These three calls must run in the order start, success, stop. Ending without
     * transactionSuccess rolls back every write made since startTransaction.
     */
    public void startTransaction() {
        sqLiteDatabase.beginTransaction();
    }

    public void transactionSuccess() {
        sqLiteDatabase.setTransactionSuccessful();
    }

    public void stopTransaction() {
        sqLiteDatabase.endTransaction();
    }

    @Override
    public SQLiteDatabase getAppointmentDatabase() {
        // Like open(), this replaces both the helper and the database field, so a later close()
        // acts on this connection.
        databaseHelper = new DatabaseHelper(mCtx);
        sqLiteDatabase = databaseHelper.getWritableDatabase();
        return sqLiteDatabase;
    }

    @Override
    public void close() {
        // The helper from the latest open() or getAppointmentDatabase() call is the one closed
        // here.
        databaseHelper.close();
    }

    // Re-saves every excluded time once for each of the seven week days
    private static void adaptNewExcludedTimes(SQLiteDatabase sqlDb) {
        String query = "SELECT excludedTime FROM ExcludeTime";
        ArrayList<String> savedExludedList = new ArrayList<String>();
        Cursor cursor = sqlDb.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // The column index is looked up per row; the query names only this one column,
                    // so any column order works.
                    String excludedTime = cursor.getString(cursor
                            .getColumnIndex("excludedTime"));
                    savedExludedList.add(excludedTime);
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed())
                cursor.close();

            // An empty table skips the delete and leaves ExcludeTime as it was.
            if (savedExludedList.size() > 0) {
                boolean deleted = false;
                // The rows are rebuilt only after the delete removed something. Every saved time
                // is inserted again once for each week day. For example, 3 saved times become 21
                // rows, with weekDayId running 1 through 7.
                if (sqlDb.delete("ExcludeTime", null, null) > 0) {
                    deleted = true;
                } else {
                    deleted = false;
                }

                if (deleted) {
                    // The week-day loop is the outer one, so all times for day 1 are inserted
                    // before any time for day 2.
                    for (int i = 0; i < 7; i++) {
                        for (int j = 0; j < savedExludedList.size(); j++) {
                            ContentValues initialValues = new ContentValues();
                            initialValues.put("excludedTime",
                                    savedExludedList.get(j));
                            // weekDayId is 1-based. The column default of 0 marks rows that have
                            // not been given a day yet.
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
        // Stays 0 when an SQLException is caught. SQLiteDatabase.insert itself returns -1 on
        // failure, so a caller sees 0 or -1 for the two kinds of failure. countryCode,
        // customerNote and contactPhoto are not set here, so they take their column values or
        // defaults.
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
        // Every appointment is read, including ones whose customerId was already cleared.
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
                    // A customerId of 0 means no customer, so no attendee is added for it. A
                    // second run therefore adds nothing, because the first run set every
                    // customerId to 0.
                    if (appointmentId != 0 && customerId != 0)
                        addAttendee(customerId, appointmentId);
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed())
                cursor.close();

            // This runs only after all attendees are copied. Clearing customerId before the loop
            // would leave nothing to copy. The update has no WHERE clause, so it touches every row
            // in Appointments.
            ContentValues initialValues = new ContentValues();
            initialValues.put("customerId", 0);
            sqLiteDatabase.update("Appointments", initialValues, null, null);
        }
    }


    public void updateExistingTemplate(SharedPreferences sharedPrefs) {
        // Opens its own connection and closes it before the SharedPreferences step. The shared
        // preferences are edited only after the database is closed.
        open();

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
                        // Old placeholders are mapped to the current names. "#Appt-Date&Time#" is
                        // handled as its own case because it does not contain "#appointmentDate#".
                        // Running this again changes nothing, since the new names contain none of
                        // the old patterns.
                        String newBody = body.replace("#appointmentDate#", "#Appt-DateTime#").
                                replace("#appointmentType#", "#Appt-Type#").
                                replace("#Appt-Date&Time#", "#Appt-DateTime#");

                        if (newBody != null) {
                            ContentValues initialValues = new ContentValues();
                            initialValues.put("templateBody", newBody);
                            // Each template row is updated by its own _id, so only templates that
                            // were read are rewritten.
                            sqLiteDatabase.update("MessageTemplates", initialValues, "_id = " + id, null);
                        }
                    }
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed())
                cursor.close();
        }
        close();

        String mDefTemplate = "Dear #customerName#, #Appt-Type# has been confirmed for #Appt-DateTime#. Thanks!";
        // When no template is stored, the default is read and then written back. After this call
        // both keys always hold a value.
        String savedTemplate = sharedPrefs.getString(ConstantsBunch.KEY_CONFIRMATION_SMS, mDefTemplate);
        savedTemplate = savedTemplate.replace("#appointmentDate#", "#Appt-DateTime#").
                replace("#appointmentType#", "#Appt-Type#").
                replace("#Appt-Date&Time#", "#Appt-DateTime#");
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putString(ConstantsBunch.KEY_CONFIRMATION_SMS, savedTemplate);

        mDefTemplate = "Dear #customerName#, this is a reminder! #Appt-Type# has been confirmed for #Appt-DateTime#. Thanks!";
        savedTemplate = sharedPrefs.getString(ConstantsBunch.KEY_AUTO_SMS, mDefTemplate);
        savedTemplate = savedTemplate.replace("#appointmentDate#", "#Appt-DateTime#").
                replace("#appointmentType#", "#Appt-Type#").
                replace("#Appt-Date&Time#", "#Appt-DateTime#");
        edit.putString(ConstantsBunch.KEY_AUTO_SMS, savedTemplate);

        // commit writes synchronously, so both templates are stored before this method returns.
        edit.commit();
    }

    // Returns the saved date of the appointment when it differs from the given one, otherwise ""
    public String isThisValidAppointmentDate(int appoitmentId, String appointmentDate) {
        String savedAppointmentDate = "";
        // A missing row leaves savedAppointmentDate as "", so the method then returns "".
        String query = "SELECT appointmentDate FROM Appointments WHERE _id = " + appoitmentId;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        // The date pattern follows the layout of the caller's string. A '-' at index 3 means the
        // month comes first, as in "Jan-05-2024 10:30 AM". A day-first string such as "05-Jan-2024
        // 10:30 AM" has '-' at index 2, so the default pattern is kept.
        String pattern = "dd-MMM-yyyy hh:mm a";

        // Strings that are null or 3 characters or shorter keep the day-first pattern.
        if (appointmentDate != null && appointmentDate.length() > 3) {
            if (appointmentDate.charAt(3) == '-') {
                pattern = "MMM-dd-yyyy hh:mm a";
            }
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long date = cursor.getLong(cursor.getColumnIndex("appointmentDate"));
                // The month name depends on the device locale, so the comparison only matches
                // strings built with the same locale.
                SimpleDateFormat dateFormate = new SimpleDateFormat(pattern, Locale.getDefault());
                // The stored millis are formatted in GMT, not local time, so the caller's string
                // must also be in GMT to compare equal.
                dateFormate.setTimeZone(TimeZone.getTimeZone("GMT"));
                savedAppointmentDate = dateFormate.format(date);
            }
            if (!cursor.isClosed()) cursor.close();
        }

        // An equal date returns "". A non-empty result is the saved date, formatted in the
        // caller's layout.
        if (savedAppointmentDate.equals(appointmentDate)) {
            savedAppointmentDate = "";
        }
        return savedAppointmentDate;
    }

    public void updateDateTimeZone() {
        // Opens its own connection and closes it at the end, so sqLiteDatabase is replaced by this
        // call.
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

                    // A 0 here is the column default meaning "not set". Rows without an
                    // appointmentDate are skipped entirely, including their other three times.
                    if (appointmentDate > 0) {
                        ContentValues initialValues = new ContentValues();
                        initialValues.put("appointmentDate", Utility.convertToGmt(appointmentDate));
                        // Each secondary time is converted only when it is set, so zero defaults
                        // stay zero and are never shifted.
                        if (nextAppointmentDate > 0)
                            initialValues.put("nextAppointmentDate", Utility.convertToGmt(nextAppointmentDate));

                        if (toAppointmentTime > 0)
                            initialValues.put("toAppointmentTime", Utility.convertToGmt(toAppointmentTime));

                        if (toNextAppointmentTime > 0)
                            initialValues.put("toNextAppointmentTime", Utility.convertToGmt(toNextAppointmentTime));

                        // One update per row writes every converted field for that row at once.
                        sqLiteDatabase.update("Appointments", initialValues, "_id = " + id, null);
                    }
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed())
                cursor.close();
        }

        close();
    }
}
