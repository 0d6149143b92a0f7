/*
 * Defines the app's SQLite schema as SQL string constants and fills a fresh database with default
 * rows: three services, a Monday-to-Sunday business week, six SMS templates and three expense
 * categories. An instance holds one Context and gets a writable SQLiteDatabase through
 * DatabaseHelper, either from open(), which returns the instance for chaining, or from
 * getAppointmentManagerDatabase(), which returns the database itself. The fields mDb and mDbHelper
 * are shared by every instance method, so one of those two calls must run before isDbOpen(),
 * close() or the legacy query. Each ALTER constant adds a column that the matching CREATE
 * statement already declares, with the same default.
 */
package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;

/**
 * Holds the schema text, the seeding routine and the open/close handling for a single database
 * connection per instance.
 */
public class AppointmentManagerDatabase {


	private static final String DATABASE_NAME = "AppointmentDB";
	private static final int DATABASE_VERSION = 32;


    /**
     * Each ALTER gives its new column a DEFAULT, so existing rows read 0 or '' instead of NULL.
     * SQLite rejects adding a column that is already present, so a statement only succeeds on a
     * table that does not yet have that column.
     */
    private static final String ALTER_TABLE_CLIENT_FOR_BIRTH_DATE = "ALTER TABLE Clients ADD COLUMN birthDate LONG DEFAULT 0";

    private static final String ALTER_TABLE_CLIENT_FOR_ANNIVERSARY_DATE = "ALTER TABLE Clients ADD COLUMN anniversaryDate LONG DEFAULT 0";

    private static final String ALTER_TABLE_APPOINTMENT_FOR_COMPLETED_NOTE = "ALTER TABLE BookedAppointments ADD COLUMN completedNote TEXT DEFAULT ''";

    private static final String ALTER_TABLE_APPOINTMENTS_FOR_SERVER_ID = "ALTER TABLE BookedAppointments ADD COLUMN serverBookedId INTEGER DEFAULT 0";

    private static final String ALTER_TABLE_APPOINTMENTS_FOR_MEMBER_ID = "ALTER TABLE BookedAppointments ADD COLUMN memberId INTEGER DEFAULT 0";

    private static final String ALTER_TABLE_CLIENT_FOR_GENDER = "ALTER TABLE Clients ADD COLUMN gender TEXT DEFAULT ''";

    private static final String ALTER_TABLE_CLIENT_FOR_AGE = "ALTER TABLE Clients ADD COLUMN age TEXT DEFAULT ''";

    private static final String ALTER_TABLE_CLIENT_FOR_PUSH_ID = "ALTER TABLE Clients ADD COLUMN pushId TEXT DEFAULT ''";

    private static final String ALTER_TABLE_CLIENT_FOR_DEVICE_TYPE = "ALTER TABLE Clients ADD COLUMN deviceType TEXT DEFAULT ''";

    private static final String ALTER_TABLE_APPOINTMENT_FOR_OTHER_SERVICE_LABEL = "ALTER TABLE BookedAppointments ADD COLUMN otherServiceLabel TEXT DEFAULT ''";

    private static final String ALTER_TABLE_APPOINTMENT_FOR_OTHER_DURATION = "ALTER TABLE BookedAppointments ADD COLUMN duration INTEGER DEFAULT 0";


    /*** Creating Service Table structures
     * serviceId, serviceName, duration, cost, color, description, appointmentsLimit, isFavourite, createdOn and updatedOn*
     */
    private static final String CREATE_TABLE_SERVICES = "CREATE TABLE IF NOT EXISTS Services (serviceId INTEGER PRIMARY KEY AUTOINCREMENT, serviceName TEXT, duration INTEGER, cost TEXT, color TEXT, description TEXT, appointmentsLimit INTEGER DEFAULT 1, isFavourite INTEGER, createdOn TEXT, updatedOn TEXT DEFAULT '');";

    /***
     * Creating Business Days Table structures
     * dayId, weekDay, isWorking, startTime and endTime
     */
    private static final String CREATE_TABLE_BUSINESS_HOURS = "CREATE TABLE IF NOT EXISTS BusinessDays(dayId INTEGER PRIMARY KEY AUTOINCREMENT, weekDay TEXT, isWorking INTEGER, startTime TEXT, endTime TEXT);";

    /***
     * Creating BreakTime Table structures
     * breakId, breakSlot and dayId
     * */
    private static final String CREATE_TABLE_BREAK_TIMES = "CREATE TABLE IF NOT EXISTS BreakTime(breakId INTEGER PRIMARY KEY AUTOINCREMENT, breakSlot TEXT, dayId INTEGER DEFAULT 0);";

    /***
     * Creating Special Days Table structures
     * specialDayId, day, isWorkingDay, time, and isWorkingSlot
     * */
    private static final String CREATE_TABLE_SPECIAL_DAYS = "CREATE TABLE IF NOT EXISTS SpecialBusinessDays(specialDayId INTEGER PRIMARY KEY AUTOINCREMENT, day TEXT, isWorkingDay INTEGER, time TEXT, isWorkingSlot INTEGER);";



    /***
     * Creating Appointments Table structures
     * appointmentId, appointmentDate, appointmentTime, serviceId, status, note, payModeId, billAmount, receivedAmount, parentId,
     * completedNote, duration, otherServiceLabel, createdOn, updatedOn, memberId, serverBookedId
     */
    private static final String CREATE_TABLE_APPOINTMENTS = "CREATE TABLE IF NOT EXISTS BookedAppointments(appointmentId INTEGER PRIMARY KEY AUTOINCREMENT, appointmentDate LONG, appointmentTime LONG, serviceId INTEGER, status INTEGER, note TEXT, payModeId INTEGER, billAmount TEXT, receivedAmount TEXT, parentId INTEGER, completedNote TEXT DEFAULT '', duration INTEGER DEFAULT 0, otherServiceLabel TEXT DEFAULT '', createdOn TEXT, updatedOn TEXT DEFAULT '',memberId INTEGER DEFAULT 0, serverBookedId INTEGER DEFAULT 0);";


    /***Creating Client Table structures
     * clientId, firstName, lastName, mobileNumber, email, address, note, photoPath, gender, age, birthDate, anniversaryDate, deviceType, pushId, createdOn and updatedOn*
     */
    private static final String CREATE_TABLE_CLIENTS = "CREATE TABLE IF NOT EXISTS Clients(clientId INTEGER PRIMARY KEY AUTOINCREMENT, firstName TEXT, lastName TEXT, mobileNumber TEXT, email TEXT, address TEXT, note TEXT, photoPath TEXT, gender TEXT DEFAULT '', age TEXT DEFAULT '', birthDate LONG DEFAULT 0, anniversaryDate LONG DEFAULT 0, deviceType TEXT DEFAULT '', pushId TEXT DEFAULT '', createdOn TEXT, updatedOn TEXT DEFAULT '');";


    /***
     * Creates table to create client appointment relation
     * clientAppointmentId, clientId, appointmentId
     */
    private static final String CREATE_TABLE_CLIENT_APPOINTMENTS = "CREATE TABLE IF NOT EXISTS ClientAppointments(clientAppointmentId INTEGER PRIMARY KEY AUTOINCREMENT, clientId INTEGER, appointmentId INTEGER);";

    /***
     * Creates table to store the schedule sms alarms
     * smsAlarmId, appointmentId, alarmTime, alarmCode
     */
    private static final String CREATE_TABLE_SMS_ALARM = "CREATE TABLE IF NOT EXISTS SMSAlarm(smsAlarmId INTEGER PRIMARY KEY AUTOINCREMENT, appointmentId INTEGER, alarmTime LONG, alarmCode INTEGER);";

    /***
     * Creates table to store the schedule reminder for appointments alarms
     * alarmId, appointmentId, alarmTime, alarmCode
     */
    private static final String CREATE_TABLE_REMINDER_ALARM = "CREATE TABLE IF NOT EXISTS ReminderAlarm(alarmId INTEGER PRIMARY KEY AUTOINCREMENT, appointmentId INTEGER, alarmTime LONG, alarmCode INTEGER);";

    /***
     * Creates table to store the sms templates
     * templateId, templateTypeName, templateBody, templateType, systemTemplate, createdOn, updatedOn
     */
    private static final String CREATE_TABLE_SMS_TEMPLATES = "CREATE TABLE IF NOT EXISTS SMSTemplates (templateId INTEGER PRIMARY KEY AUTOINCREMENT, templateTypeName TEXT, templateBody TEXT, templateType INTEGER DEFAULT 1, systemTemplate INTEGER DEFAULT 1, createdOn TEXT, updatedOn TEXT DEFAULT '');";

    /***
     * Creates table to store the message history
     * historyId, appointmentTime, alarmTime, alarmCode, appointmentId, clientId, messageType, messageStatus, statusCause, smsBody
     */
    private static final String CREATE_TABLE_MESSAGE_HISTORY = "CREATE TABLE IF NOT EXISTS MessageHistory(historyId INTEGER PRIMARY KEY AUTOINCREMENT, appointmentTime LONG, alarmTime LONG, alarmCode INTEGER, appointmentId INTEGER, clientId INTEGER, messageType INTEGER, messageStatus INTEGER, statusCause TEXT, smsBody TEXT);";

    /***
     * Creates the table to store the event sms alarms
     * eventSmsAlarmId, clientId, alarmTime, alarmCode, eventId
     * */
    private static final String CREATE_TABLE_EVENT_SMS_ALARM = "CREATE TABLE IF NOT EXISTS EventSMSAlarm(eventSmsAlarmId INTEGER PRIMARY KEY AUTOINCREMENT, clientId INTEGER, alarmTime LONG, alarmCode INTEGER, eventId INTEGER);";

    /***
     * Creates the table to store the event calendar sync status data
     * syncId, appointmentId, calendarEventId, isSynced
     *
     * */
    private static final String CREATE_TABLE_CALENDAR_SYNC = "CREATE TABLE IF NOT EXISTS CalendarSync (syncId INTEGER PRIMARY KEY AUTOINCREMENT, appointmentId INTEGER, calendarEventId TEXT DEFAULT '0', isSynced INTEGER DEFAULT 0);";

    /***
     * Creates the table to store the invoices
     * invoiceId, customerName, email, invoiceNumber, invoiceDate, taxType, taxPercent, discountType, discount,
     * invoiceStatus, subTotal, total, createdOn, updatedOn
     *
     * */
    private static final String CREATE_TABLE_INVOICES = "CREATE TABLE IF NOT EXISTS Invoices (invoiceId INTEGER PRIMARY KEY AUTOINCREMENT, customerName TEXT, email TEXT, invoiceNumber INTEGER, invoiceDate LONG, taxType TEXT, taxPercent TEXT, discountType INTEGER, discount TEXT, invoiceStatus INTEGER, subTotal TEXT, total TEXT, createdOn TEXT, updatedOn TEXT DEFAULT '');";

    /**
     * invoiceId matches Invoices.invoiceId by value only, with no foreign key, so deleting an
     * invoice does not remove its items. quantity defaults to 1 when an insert leaves it out.
     */
    private static final String CREATE_TABLE_INVOICE_ITEMS = "CREATE TABLE IF NOT EXISTS InvoiceItems (itemId INTEGER PRIMARY KEY AUTOINCREMENT, serialNumber INTEGER, itemName TEXT, quantity INTEGER DEFAULT 1, amount TEXT, invoiceId INTEGER);";


    /**
     * rating is TEXT with default '0', so ORDER BY rating in SQL compares strings: '10' sorts
     * before '9' unless the value is cast.
     */
    private static final String CREATE_TABLE_RATINGS = "CREATE TABLE IF NOT EXISTS RatingsAndReviews (ratingId INTEGER PRIMARY KEY AUTOINCREMENT, rating TEXT DEFAULT '0', userReview TEXT DEFAULT '', clientId INTEGER, reviewDateTime LONG);";


    //Create Tables For Team Management
    private static final String CREATE_TABLE_TEAM_MEMBERS = "CREATE TABLE IF NOT EXISTS TeamMembers (memberId INTEGER PRIMARY KEY AUTOINCREMENT, serverMemberId INTEGER, memberName TEXT, memberEmail TEXT, memberCode TEXT, memberStatus TEXT,fcmToken TEXT, deviceType TEXT, memberPhoto TEXT DEFAULT '', memberMobile TEXT DEFAULT '', memberDetails TEXT DEFAULT '');";


    /**
     * categoryColor defaults to '' and the seeded categories store '' explicitly, so readers must
     * treat an empty colour as "none set".
     */
    private static final String CREATE_TABLE_EXPENSE_CATEGORIES = "CREATE TABLE IF NOT EXISTS ExpenseCategories (categoryId INTEGER PRIMARY KEY AUTOINCREMENT, categoryName TEXT, categoryColor TEXT DEFAULT '');";

    /**
     * Amounts are TEXT like the other money columns. categoryId points at
     * ExpenseCategories.categoryId with no foreign key declared. LONG is not an SQLite type
     * keyword, so the date columns get NUMERIC affinity and whole numbers are stored as integers.
     */
    private static final String CREATE_TABLE_EXPENSES = "CREATE TABLE IF NOT EXISTS Expenses (expenseId INTEGER PRIMARY KEY AUTOINCREMENT, expenseTitle TEXT DEFAULT '', expenseAmount TEXT, categoryId INTEGER, expenseDate LONG, expenseDateTime LONG, expenseNote TEXT);";

    /**
     * Private and static, so only code inside this class can call it, and it works on the
     * SQLiteDatabase passed in rather than on mDb. It first creates all nineteen tables, then
     * inserts the seed rows.
     */
    private static void createDatabaseTables(SQLiteDatabase db) {

        // CREATE TABLE IF NOT EXISTS lets a second call pass through table creation without error.
        // The INSERTs below have no such guard, so calling this twice adds a second copy of every
        // seed row.
        db.execSQL(CREATE_TABLE_SERVICES);
        db.execSQL(CREATE_TABLE_BUSINESS_HOURS);
        db.execSQL(CREATE_TABLE_BREAK_TIMES);
        db.execSQL(CREATE_TABLE_SPECIAL_DAYS);
        db.execSQL(CREATE_TABLE_APPOINTMENTS);
        db.execSQL(CREATE_TABLE_CLIENTS);
        db.execSQL(CREATE_TABLE_CLIENT_APPOINTMENTS);
        db.execSQL(CREATE_TABLE_SMS_ALARM);
        db.execSQL(CREATE_TABLE_REMINDER_ALARM);
        db.execSQL(CREATE_TABLE_SMS_TEMPLATES);
        db.execSQL(CREATE_TABLE_MESSAGE_HISTORY);
        db.execSQL(CREATE_TABLE_EVENT_SMS_ALARM);
        db.execSQL(CREATE_TABLE_CALENDAR_SYNC);
        db.execSQL(CREATE_TABLE_INVOICES);
        db.execSQL(CREATE_TABLE_INVOICE_ITEMS);
        db.execSQL(CREATE_TABLE_RATINGS);
        db.execSQL(CREATE_TABLE_TEAM_MEMBERS);
        // Expenses is created before ExpenseCategories. That order only works because no table
        // declares a foreign key.
        db.execSQL(CREATE_TABLE_EXPENSES);
        db.execSQL(CREATE_TABLE_EXPENSE_CATEGORIES);

        // Seed default services, business days, SMS templates and expense categories
        String currentDateTime = AppController.getInstance().getCurrentDateTime();
        // The method is static and has no mCtx, so the Context and timestamp come from the
        // AppController singleton. One timestamp is taken, so every seeded row gets the same
        // createdOn.
        Context context = AppController.getInstance().getApplicationContext();
        // The service name comes from a string resource and is passed as a bind argument, so the
        // localised text goes in unchanged whatever characters it holds. appointmentsLimit and
        // updatedOn take their defaults of 1 and ''.
        db.execSQL("INSERT INTO Services(serviceName, duration, cost, color, description, isFavourite, createdOn) VALUES(?, 60, '0', '#FFCCBC', '', 1, ?);",
                new Object[]{context.getString(R.string.label_consultation), currentDateTime});

        db.execSQL("INSERT INTO Services(serviceName, duration, cost, color, description, isFavourite, createdOn) VALUES(?, 60, '0', '#D1C4E9', '', 1, ?);",
                new Object[]{context.getString(R.string.label_meeting), currentDateTime});
        // 'Other' is a fixed English literal rather than a resource, and its duration is 0 where
        // the other two services use 60. createdOn is concatenated into the SQL text here instead
        // of bound.
        db.execSQL("INSERT INTO Services(serviceName, duration, cost, color, description, isFavourite, createdOn) VALUES('Other', 0, '0', '#C8E6C9', '', 1, '"
                + currentDateTime
                + "');");



        // The seven days are inserted in weekday order. On a freshly created table AUTOINCREMENT
        // starts at 1, so Monday gets dayId 1 and Sunday gets dayId 7. Times are 12-hour strings,
        // so comparing them as text is wrong: '08:00 PM' sorts before '10:00 AM'.
        db.execSQL("INSERT INTO BusinessDays (weekDay, isWorking, startTime, endTime) VALUES ('Monday', 1, '08:00 AM', '08:00 PM')");

        db.execSQL("INSERT INTO BusinessDays (weekDay, isWorking, startTime, endTime) VALUES ('Tuesday', 1, '08:00 AM', '08:00 PM')");

        db.execSQL("INSERT INTO BusinessDays (weekDay, isWorking, startTime, endTime) VALUES ('Wednesday', 1, '08:00 AM', '08:00 PM')");

        db.execSQL("INSERT INTO BusinessDays (weekDay, isWorking, startTime, endTime) VALUES ('Thursday', 1, '08:00 AM', '08:00 PM')");

        db.execSQL("INSERT INTO BusinessDays (weekDay, isWorking, startTime, endTime) VALUES ('Friday', 1, '08:00 AM', '08:00 PM')");

        // Saturday and Sunday are stored as not working (isWorking 0), but they still get the same
        // 08:00 AM to 08:00 PM range, so switching a day on already has hours filled in.
        db.execSQL("INSERT INTO BusinessDays (weekDay, isWorking, startTime, endTime) VALUES ('Saturday', 0, '08:00 AM', '08:00 PM')");

        db.execSQL("INSERT INTO BusinessDays (weekDay, isWorking, startTime, endTime) VALUES ('Sunday', 0, '08:00 AM', '08:00 PM')");

        // Only the name, body and createdOn are given, so templateType and systemTemplate both
        // default to 1 for all six seeded templates. Each title and body pair comes from matching
        // string resources.
        db.execSQL("INSERT INTO SMSTemplates(templateTypeName, templateBody, createdOn) VALUES(?, ?, ?);",
                new Object[]{context.getString(R.string.template_title_confirmation),
                        context.getString(R.string.template_text_confirmation), currentDateTime});
        db.execSQL("INSERT INTO SMSTemplates(templateTypeName, templateBody, createdOn) VALUES(?, ?, ?);",
                new Object[]{context.getString(R.string.template_title_reminder),
                        context.getString(R.string.template_text_reminder), currentDateTime});
        db.execSQL("INSERT INTO SMSTemplates(templateTypeName, templateBody, createdOn) VALUES(?, ?, ?);",
                new Object[]{context.getString(R.string.template_title_completed),
                        context.getString(R.string.template_text_completed), currentDateTime});
        db.execSQL("INSERT INTO SMSTemplates(templateTypeName, templateBody, createdOn) VALUES(?, ?, ?);",
                new Object[]{context.getString(R.string.template_title_cancelled),
                        context.getString(R.string.template_text_cancelled), currentDateTime});
        db.execSQL("INSERT INTO SMSTemplates(templateTypeName, templateBody, createdOn) VALUES(?, ?, ?);",
                new Object[]{context.getString(R.string.template_title_birthday),
                        context.getString(R.string.template_text_birthday), currentDateTime});
        db.execSQL("INSERT INTO SMSTemplates(templateTypeName, templateBody, createdOn) VALUES(?, ?, ?);",
                new Object[]{context.getString(R.string.template_title_anniversary),
                        context.getString(R.string.template_text_anniversary), currentDateTime});

        // Three fixed English category names, with categoryId 1 to 3 on a fresh table.
        db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Rent', '')");
        db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Salaries', '')");
        db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Supplies', '')");


    }


    /**
     * mCtx is set once in the constructor. mDb and mDbHelper stay null until open() or
     * getAppointmentManagerDatabase() assigns them.
     */
    private final Context mCtx;
    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;

    /**
     * Only stores the context. No database is touched until open() or
     * getAppointmentManagerDatabase() is called.
     */
    public AppointmentManagerDatabase(Context ctx) {
        this.mCtx = ctx;
    }


    /**
     * Builds a new DatabaseHelper on every call and replaces the stored one, then keeps its
     * writable database in mDb. It returns this so a call such as new
     * AppointmentManagerDatabase(ctx).open() can be chained. getWritableDatabase can throw if the
     * file cannot be opened.
     */
    public synchronized AppointmentManagerDatabase open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Reads mDb directly, so calling this before open() or getAppointmentManagerDatabase() throws
     * NullPointerException.
     */
    public boolean isDbOpen() {
        return mDb.isOpen();
    }

    /**
     * Does the same work as open(): it makes a new helper and reassigns both fields. It returns
     * the SQLiteDatabase itself instead of the wrapper.
     */
    public SQLiteDatabase getAppointmentManagerDatabase() {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return mDb;
    }

    /**
     * Closes whichever helper was created last. A helper replaced by a later open() or
     * getAppointmentManagerDatabase() is no longer referenced here. Calling this before either of
     * those throws NullPointerException.
     */
    public synchronized void close() {
        mDbHelper.close();
    }



    // Reads appointments from the legacy Appointments/AppointmentTypes tables
    public Cursor getOldAllOldAppointments() {
        // Starts as null and stays null if the query throws, so callers must check for null before
        // using the cursor.
        Cursor mCursor = null;

        try {
            // Reads the Appointments and AppointmentTypes tables, which createDatabaseTables never
            // creates, so this only finds rows in a database that already holds those tables. The
            // LEFT OUTER JOIN keeps appointments whose type id has no match, and typeName is then
            // NULL. The aliases rename the old columns to appointmentId and appointmentDate.
            mCursor = mDb.rawQuery("SELECT Appointments._id appointmentId, Appointments.appDate appointmentDate, "
                    + "Appointments.status status, Appointments.note note, Appointments.amount amount, "
                    + "AppointmentTypes.typeName typeName"
                    + " FROM Appointments LEFT OUTER JOIN AppointmentTypes"
                    + " ON AppointmentTypes._id = Appointments.appointmentTypeId"
                    + " ORDER BY Appointments.appointmentDate ASC", null);
        } catch (Exception e) {
            // Any failure, including a missing table, is only printed, and execution falls through
            // to return null.
            e.printStackTrace();
        }

        // Ownership of the open cursor passes to the caller, who must close it.
        return mCursor;
    }

}
