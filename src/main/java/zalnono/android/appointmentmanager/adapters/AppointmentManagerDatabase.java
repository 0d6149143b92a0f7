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

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.expense.models.Expense;
import zalnono.android.appointmentmanager.expense.models.ExpenseCategory;
import zalnono.android.appointmentmanager.migration.models.ProContact;
import zalnono.android.appointmentmanager.migration.models.ProService;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.AppointmentService;
import zalnono.android.appointmentmanager.models.BreakTime;
import zalnono.android.appointmentmanager.models.Client;
import zalnono.android.appointmentmanager.models.GoogleAppointment;
import zalnono.android.appointmentmanager.models.Invoice;
import zalnono.android.appointmentmanager.models.MessageHistory;
import zalnono.android.appointmentmanager.models.ReminderAlarm;
import zalnono.android.appointmentmanager.models.SMSTemplate;
import zalnono.android.appointmentmanager.models.Slot;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.models.WeekDay;
import zalnono.android.appointmentmanager.ratings.models.RatingReview;
import zalnono.android.appointmentmanager.teamshare.models.TeamMember;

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


    /*
     * Reads and writes the app's SQLite tables for appointments, services, expense categories and
     * expenses, income totals, team members, break times, special business days and clients, all
     * through the single shared handle mDb. Every method assumes mDb is already open. Insert helpers
     * return the new row id, or -1 when the platform insert fails. Duplicate-checking adders run a
     * COUNT query before inserting and return -2, or -3 for clients, to report a clash instead of
     * inserting. Methods that return a Cursor hand ownership to the caller, who must close it; they
     * return null when the query threw. Scalar readers close their own cursors and fall back to 0, ""
     * or null.
     *
     * Database adapter of the appointment manager: queries and inserts for appointments,
     * expenses, services, team members and clients.
     *
     * mDb, as the methods below use it:
     * Shared database handle used by every method; it must be open before any call, since no
     * method opens or checks it.
     */

    /**
     * Retrieves the customer name associated to an appointment through Attendees.
     */
    public String getCustomerOfAppointment(int appointmentId) {
        // Stays "" when no attendee row matches or the query throws, so callers cannot tell a
        // missing customer from a failure.
        String customerName = "";
        try {
            // The inner join drops attendee rows whose customerId has no matching Customers row;
            // with several attendees only the first returned row is read.
            String query = "SELECT Customers.customerName customerName" +
                    " FROM Attendees" +
                    " INNER JOIN Customers" +
                    " ON Customers._id = Attendees.customerId" +
                    " WHERE Attendees.appointmentId = " + appointmentId;
            Cursor cursor = mDb.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    customerName = cursor.getString(cursor.getColumnIndex("customerName"));
                }
                if (!cursor.isClosed())
                    cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customerName;
    }

    /**
     * Fetches the open appointments of the given day from the current time on.
     */
    public Cursor getPendingAppointments(long appointmentDate) {
        // Keeps rows on the given day whose time is at or after the normalized current time, both
        // compared as stored numbers (milliseconds here). For example, a 10:00 booking is dropped
        // once the normalized now passes 10:00 on that date.
        String nowTime = "BookedAppointments.appointmentTime >= " + Utilities.getNormalizedTime().getTimeInMillis() + " AND BookedAppointments.appointmentDate = " + appointmentDate;

        // BookedAppointments.duration is aliased otherServiceDuration so it does not collide with
        // Services.duration; rows written by addAppointment for an ordinary service leave that
        // column unset. The inner join hides bookings whose serviceId has no Services row, and
        // only status 1 rows are returned, earliest first.
        String query = "SELECT BookedAppointments.appointmentTime appointmentTime, " +
                "BookedAppointments.appointmentId appointmentId, " +
                "BookedAppointments.status status, " +
                "BookedAppointments.duration otherServiceDuration, " +
                "BookedAppointments.otherServiceLabel otherServiceLabel, " +
                "Services.duration duration, " +
                "Services.color color, " +
                "Services.serviceName serviceName" +
                " FROM BookedAppointments" +
                " INNER JOIN Services" +
                " ON Services.serviceId = BookedAppointments.serviceId" +
                " WHERE " + nowTime +
                " AND BookedAppointments.status = 1" +
                " ORDER BY BookedAppointments.appointmentTime ASC";

        // Stays null if rawQuery throws; otherwise the caller owns the open cursor and must close
        // it.
        Cursor cursor = null;
        try{
            cursor = mDb.rawQuery(query, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns the stored details of all customers of the old Customers table.
     */
    public Cursor getAllOldCustomers() {
        String query = "SELECT customerName, " +
                "countryCode, " +
                "phoneNumber, " +
                "email, " +
                "address, " +
                "customerNote" +
                " FROM Customers";
        // Null on failure; the caller closes the returned cursor.
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
        } catch (Exception e) {
        e.printStackTrace();
        }
        return cursor;
    }

    public long addService(AppointmentService appointmentServices){
        int serviceId = 0;
        // Case-insensitive name check, so adding "haircut" when "Haircut" exists counts 1 and is
        // rejected.
        String query = "SELECT COUNT(serviceId) as serviceCount FROM Services WHERE serviceName = ? COLLATE NOCASE";
        Cursor cursor = null;
        try{
            // If the query throws, cursor stays null, the count stays 0 and the insert goes ahead
            // without the duplicate check.
            cursor = mDb.rawQuery(query, new String[]{String.valueOf(appointmentServices.getServiceName())});
        }catch (Exception ignored){

        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                serviceId = cursor.getInt(cursor.getColumnIndex("serviceCount"));
            }
            if (!cursor.isClosed())
                cursor.close();
        }
        // Returns -2 for a name clash, distinct from the -1 the platform insert returns on failure
        // and from positive new row ids.
        if(serviceId > 0){
            return -2;
        }else{
            ContentValues contentValues = new ContentValues();
            contentValues.put("serviceName", appointmentServices.getServiceName());
            contentValues.put("duration", appointmentServices.getDuration());
            contentValues.put("cost", appointmentServices.getCost());
            contentValues.put("color", appointmentServices.getColor());
            contentValues.put("description",appointmentServices.getDescription());
            contentValues.put("isFavourite",appointmentServices.getIsFavourite());
            contentValues.put("createdOn",appointmentServices.getDate());
            // Returns the new serviceId on success.
            return mDb.insert("Services", null, contentValues);
        }
    }

    public long addExpenseCategory(ExpenseCategory expenseCategory){
        int categoryId = 0;

        // Same duplicate rule as services: the category name must be unique ignoring case, and a
        // clash returns -2 without inserting.
        String check = "SELECT COUNT(categoryId) as catCount FROM ExpenseCategories WHERE "
                +"categoryName = ? COLLATE NOCASE";
        Cursor cursor = null;
        try{
            cursor = mDb.rawQuery(check, new String[]{String.valueOf(expenseCategory.getCategoryName())});
        }catch (Exception ignored){

        }

        if(cursor != null){
            if(cursor.moveToFirst()){
                categoryId = cursor.getInt(cursor.getColumnIndex("catCount"));
            }
            if(!cursor.isClosed())
                cursor.close();
        }

        if(categoryId > 0){
            return -2;
        }else{
            ContentValues contentValues = new ContentValues();
            contentValues.put("categoryName", expenseCategory.getCategoryName());
            return mDb.insert("ExpenseCategories", null, contentValues);
        }
    }

    public long editExpenseCategory(ExpenseCategory expenseCategory){
        int categoryId = 0;

        // Excludes the category's own row, so renaming "food" to "Food" on the same id finds no
        // other match and is allowed, while taking another category's name returns -2.
        String check = "SELECT COUNT(categoryId) as catCount FROM ExpenseCategories WHERE categoryId <> "+
                expenseCategory.getCategoryId()+" AND categoryName = ? COLLATE NOCASE";
        Cursor cursor = null;
        try{
            cursor = mDb.rawQuery(check, new String[]{String.valueOf(expenseCategory.getCategoryName())});
        }catch (Exception ignored){

        }

        if(cursor != null){
            if(cursor.moveToFirst()){
                categoryId = cursor.getInt(cursor.getColumnIndex("catCount"));
            }
            if(!cursor.isClosed())
                cursor.close();
        }

        if(categoryId > 0){
            return -2;
        }else{
            ContentValues contentValues = new ContentValues();
            contentValues.put("categoryName", expenseCategory.getCategoryName());
            // Returns the category id when a row was updated and 0 when no row has that id.
            int affectedRows = mDb.update("ExpenseCategories", contentValues,"categoryId = "+expenseCategory.getCategoryId(),null);
            if(affectedRows > 0){
                return expenseCategory.getCategoryId();
            }else{
                return 0;
            }
        }
    }

    public Cursor getExpenseCategories(){
        // isUsed is 1 when at least one expense references the category and NULL otherwise; newest
        // categories (highest id) come first.
        String query = "SELECT categoryId, categoryName, (SELECT 1 FROM Expenses WHERE categoryId = "+
                "ExpenseCategories.categoryId) as isUsed FROM ExpenseCategories ORDER BY categoryId DESC";
        Cursor cursor = null;
        try{
            cursor = mDb.rawQuery(query, null);
        }catch (Exception ignored){

        }
        return cursor;
    }

    public Cursor getFilteredExpenses(long specificDate, long fromDate, long toDate){
        // Starts as a single space so the query still has whitespace before ORDER BY when no
        // filter applies.
        String whereClause = " ";
        // A positive specificDate wins over the range; for example (d, a, b) filters on d alone
        // and ignores a and b.
        if(specificDate > 0){
            whereClause = " WHERE Expenses.expenseDate = "+specificDate+" ";
        }else{
            // The range applies only when both ends are positive and is inclusive on both; if
            // either is 0 every expense is returned.
            if(fromDate > 0 && toDate > 0){
                whereClause = " WHERE Expenses.expenseDate >= "+fromDate+" AND Expenses.expenseDate <= "+toDate+" ";
            }
        }

        String query = "SELECT Expenses.expenseId, "
                +"Expenses.expenseAmount, "
                +"Expenses.categoryId, "
                +"Expenses.expenseDate, "
                +"Expenses.expenseNote, "
                +"ExpenseCategories.categoryName"+
                " FROM Expenses INNER JOIN ExpenseCategories"+
                " ON ExpenseCategories.categoryId = Expenses.categoryId"
                +whereClause+"ORDER BY expenseDateTime DESC";

        Cursor cursor = null;
        try{
            cursor = mDb.rawQuery(query, null);
        }catch (Exception ignored){

        }
        return cursor;
    }

    public int getTotalIncome(long specificDate, long fromDate, long toDate) {
        int totalIncome = 0;
        // Same filter precedence as getFilteredExpenses, applied to appointmentDate of every
        // booking regardless of status.
        String query = "SELECT SUM(billAmount) as income FROM BookedAppointments";
        if(specificDate > 0){
            query = query + " WHERE appointmentDate = " + specificDate;
        }else{
            if(fromDate > 0 && toDate > 0){
                query = query + " WHERE appointmentDate >= " + fromDate + " AND appointmentDate <= "+ toDate;
            }
        }
        try {
            Cursor cursor = mDb.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // SUM gives NULL when no booking matches; the sum is read as an int.
                    totalIncome = cursor.getInt(cursor.getColumnIndex("income"));
                }
                if (!cursor.isClosed())
                    cursor.close();
            }
        }catch (Exception ignored){

        }
        // Stays 0 when the query throws.
        return totalIncome;
    }

    public int addEditExpense(Expense newExpense){
        // A positive id means edit, otherwise insert, so the two branches return different things:
        // the edit branch returns the number of updated rows (0 or 1), the insert branch the new
        // expense id cast to int, or -1 on failure.
        if(newExpense.getExpenseId() > 0){
            //editing expense
            ContentValues contentValues = new ContentValues();
            contentValues.put("expenseAmount", newExpense.getExpenseAmount());
            contentValues.put("categoryId", newExpense.getCategoryId());
            contentValues.put("expenseDate",newExpense.getExpenseDate());
            contentValues.put("expenseDateTime",newExpense.getExpenseDateTime());
            contentValues.put("expenseNote", newExpense.getNote());
            int affectedRows = mDb.update("Expenses", contentValues, "expenseId = " + newExpense.getExpenseId(),null);
            return affectedRows;
        }else{
            //adding new expense
            ContentValues contentValues = new ContentValues();
            contentValues.put("expenseAmount", newExpense.getExpenseAmount());
            contentValues.put("categoryId", newExpense.getCategoryId());
            contentValues.put("expenseDate",newExpense.getExpenseDate());
            contentValues.put("expenseDateTime",newExpense.getExpenseDateTime());
            contentValues.put("expenseNote", newExpense.getNote());
            return (int)mDb.insert("Expenses", null, contentValues);
        }
    }

    public Expense getExpenseDetails(int expenseId){
        // Stays null when no expense has the id, when its category row is missing (inner join) or
        // when the query throws.
        Expense expense = null;
            String query = "SELECT Expenses.expenseId, "
                    +"Expenses.expenseAmount, "
                    +"Expenses.expenseDate, "
                    +"Expenses.expenseNote, "
                    +"ExpenseCategories.categoryId, "
                    +"ExpenseCategories.categoryName"+
                    " FROM Expenses"
                    +" INNER JOIN ExpenseCategories"+
                    " ON ExpenseCategories.categoryId = Expenses.categoryId"
                    +" WHERE Expenses.expenseId = "+expenseId;
            try{
                Cursor cursor = mDb.rawQuery(query, null);
                if(cursor != null){
                    if(cursor.moveToFirst()){
                        expense = new Expense();
                        expense.setExpenseId(cursor.getInt(cursor.getColumnIndex("expenseId")));
                        // The amount is read as a string; expenseDateTime is not selected and is
                        // left unset on the returned object.
                        expense.setExpenseAmount(cursor.getString(cursor.getColumnIndex("expenseAmount")));
                        expense.setExpenseDate(cursor.getLong(cursor.getColumnIndex("expenseDate")));
                        expense.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
                        expense.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));
                        expense.setNote(cursor.getString(cursor.getColumnIndex("expenseNote")));
                    }
                    if(!cursor.isClosed())
                        cursor.close();
                }
            }catch (Exception ignored){

            }
        return expense;
    }

    public long addMember(TeamMember teamMember){
        // Stays 0 only if the insert throws an SQLException; a normal failed insert returns -1.
        long memberId = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put("serverMemberId",teamMember.getServerMemberId());
        contentValues.put("memberName",teamMember.getMemberName());
        contentValues.put("memberEmail",teamMember.getMemberEmail());
        contentValues.put("memberCode",teamMember.getMemberCode());
        contentValues.put("memberStatus",teamMember.getMemberStatus());
        try{
            memberId = mDb.insert("TeamMembers", null, contentValues);
        }catch (SQLException ignored){

        }
        return memberId;
    }

    public int getTeamMemberCount(){
        int memberCount = 0;

        try{
            // COUNT always yields exactly one row, so moveToFirst succeeds whenever the query
            // runs; on any exception the count stays 0.
            Cursor cursor = mDb.rawQuery("SELECT COUNT(memberId) as memberCount FROM TeamMembers",null);
            if(cursor != null && cursor.moveToFirst()){
                memberCount = cursor.getInt(cursor.getColumnIndex("memberCount"));
                if(!cursor.isClosed())
                    cursor.close();
            }
        }catch (Exception ignored){

        }

        return memberCount;
    }

    public int getAuthenticatedMemberCount(){
        int memberCount = 0;
        try{
            // Counts only members with a positive serverMemberId, i.e. those that have a
            // server-side id.
            Cursor cursor = mDb.rawQuery("SELECT COUNT(memberId) as memberCount FROM TeamMembers WHERE serverMemberId > 0",null);
            if(cursor != null && cursor.moveToFirst()){
                memberCount = cursor.getInt(cursor.getColumnIndex("memberCount"));
                if(!cursor.isClosed())
                    cursor.close();
            }
        }catch (Exception ignored){

        }
        return memberCount;
    }

    public Cursor getAllTeamMembers(){
        Cursor teamCursor = null;

        try{
            // Sorted by memberName; the caller owns the cursor. Only IllegalStateException and
            // SQLException are swallowed (giving null); any other exception reaches the caller.
            teamCursor = mDb.rawQuery("SELECT memberId, serverMemberId, memberName, memberEmail, "
                    +"memberCode,memberStatus FROM TeamMembers ORDER BY "
                    +"memberName ASC",null);
        }catch (IllegalStateException | SQLException ignored){

        }
        return teamCursor;
    }

    public int getServiceIdUsingName(String serviceName){
        int  serviceId = 0;
        // Case-insensitive lookup; when several rows match, the first returned row's id is used.
        String query = "SELECT serviceId FROM Services WHERE serviceName"+
                " = ? COLLATE NOCASE";
        Cursor cursor = null;
        try{
            cursor = mDb.rawQuery(query, new String[]{String.valueOf(serviceName)});
        }catch (Exception ignored){

        }
        if(cursor != null){
            if(cursor.moveToFirst()){
                serviceId = cursor.getInt(cursor.getColumnIndex("serviceId"));
            }
            if(!cursor.isClosed())
                cursor.close();
        }
        // 0 means no service has that name or the query failed.
        return serviceId;
    }

    public long addProMigratedService(ProService newService){
        int serviceId = 0;

        // Same duplicate check and -2 result as addService, applied to services brought in as
        // ProService objects.
        String query = "SELECT COUNT(serviceId) as serviceCount FROM Services WHERE serviceName = ? COLLATE NOCASE";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, new String[]{String.valueOf(newService.getServiceName())});
        }catch (Exception ignored){}

        if(cursor != null){
            if(cursor.moveToFirst()){
                serviceId = cursor.getInt(cursor.getColumnIndex("serviceCount"));
            }
            if(!cursor.isClosed())
                cursor.close();
        }

        if(serviceId > 0){
            return -2;
        }else{
            ContentValues newServiceContentValues = new ContentValues();
            newServiceContentValues.put("serviceName", newService.getServiceName());
            newServiceContentValues.put("duration",newService.getServiceDuration());
            newServiceContentValues.put("cost",newService.getDefaultCost());
            newServiceContentValues.put("color", newService.getServiceColor());
            // ProService supplies no description, so an empty string is stored.
            newServiceContentValues.put("description","");
            newServiceContentValues.put("isFavourite",newService.getIsFavouriteService());
            newServiceContentValues.put("createdOn",newService.getCreatedOn());
            return mDb.insert("Services", null, newServiceContentValues);
        }
    }

    public boolean isValidService(int serviceId){
        String query = "SELECT serviceName FROM Services WHERE serviceId = "+serviceId;
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
        }catch (Exception ignored){}

        boolean flag = false;
        if(cursor != null){
            // True when at least one service row has the id; false when none exists or the query
            // threw.
            flag = cursor.moveToFirst();
            if(!cursor.isClosed())
                cursor.close();
        }

        return flag;
    }

    public long addBreakTime(BreakTime breakTime){
        ContentValues breakTimeValues = new ContentValues();
        breakTimeValues.put("breakSlot",breakTime.getBreakSlot());
        breakTimeValues.put("dayId",breakTime.getDayId());
        // Returns the new BreakTime row id, or -1 on failure; no duplicate check is made.
        return mDb.insert("BreakTime", null, breakTimeValues);
    }

    public long addSpecialBusinessDay(Slot specialDay){
        ContentValues specialDayContentValues = new ContentValues();
        specialDayContentValues.put("day",specialDay.getSlotDay());
        specialDayContentValues.put("isWorkingDay",specialDay.getDayWorkingStatus());
        specialDayContentValues.put("time",specialDay.getSlotTime());
        specialDayContentValues.put("isWorkingSlot",specialDay.getSlotStatus());
        // One row per day and slot time, carrying both the day's working flag and the slot's
        // working flag; returns the row id or -1.
        return mDb.insert("SpecialBusinessDays", null, specialDayContentValues);
    }

    public long addAppointment(Appointment appointment){
        ContentValues appointmentContentValues = new ContentValues();
        appointmentContentValues.put("appointmentDate", appointment.getAppointmentDate());
        appointmentContentValues.put("appointmentTime", appointment.getAppointmentTime());
        appointmentContentValues.put("serviceId", appointment.getServiceId());
        appointmentContentValues.put("status", appointment.getAppointmentStatus());
        appointmentContentValues.put("note", appointment.getNote());
        appointmentContentValues.put("payModeId", appointment.getPayModeId());
        appointmentContentValues.put("billAmount", appointment.getBillAmount());
        appointmentContentValues.put("receivedAmount", appointment.getReceivedAmount());
        appointmentContentValues.put("parentId", appointment.getParentId());
        // Only an "other" service stores its own duration and label; for a normal service these
        // columns are left at their defaults and the duration comes from Services through
        // getPendingAppointments.
        if(appointment.isOtherService()){
            appointmentContentValues.put("duration",appointment.getServiceDuration());
            appointmentContentValues.put("otherServiceLabel",appointment.getServiceName());
        }
        appointmentContentValues.put("createdOn",appointment.getCreatedUpdatedDate());
        appointmentContentValues.put("memberId",appointment.getMemberId());
        // Returns the new appointmentId, which callers pair with a client through
        // addClientAppointments.
        return mDb.insert("BookedAppointments", null, appointmentContentValues);
    }

    public long addClient(Client client){
        int clientCount = 0;
        boolean duplicateByMobile=false;

        // The duplicate rule depends on what was entered: a non-empty mobile number is matched
        // exactly (no NOCASE), otherwise the name is matched ignoring case. An empty mobile number
        // makes the name decide.
        if(client.getMobileNumber().length() > 0){
            //mobile number was given and is not empty when adding this new client, so we only check against the mobile number (for uniqueness)
            duplicateByMobile = true;
            String query = "SELECT COUNT(clientId) as clientCount FROM Clients WHERE mobileNumber = ?";
            Cursor cursor = null;
            try{
                // A query failure leaves cursor null and the count 0, so the client is inserted
                // without a check.
                cursor = mDb.rawQuery(query, new String[]{String.valueOf(client.getMobileNumber())});
            }catch (Exception ignored){

            }

            if(cursor != null){
                if(cursor.moveToFirst()){
                    clientCount = cursor.getInt(cursor.getColumnIndex("clientCount"));
                }
                if(!cursor.isClosed())
                    cursor.close();
            }
        } else if(client.getLastName().length() > 0){//check against both first and last name
            duplicateByMobile=false;
            // Both names must match, ignoring case; for example "john" and "SMITH" match a stored
            // "John Smith".
            String query = "SELECT COUNT(clientId) as clientCount FROM Clients WHERE firstName = ?"+
                    " COLLATE NOCASE AND lastName = ?"+
                    " COLLATE NOCASE";
            Cursor cursor = null;
            try{
                cursor = mDb.rawQuery(query, new String[]{String.valueOf(client.getFirstName()), String.valueOf(client.getLastName())});
            }catch (Exception ignored){

            }

            if(cursor != null){
                if(cursor.moveToFirst()){
                    clientCount = cursor.getInt(cursor.getColumnIndex("clientCount"));
                }
                if(!cursor.isClosed())
                    cursor.close();
            }

            //also match a client whose first and last name were stored the other way round
            if(clientCount == 0){
                // Second query with the arguments swapped, so a new "Smith John" matches a stored
                // first name "John" and last name "Smith".
                try{
                    cursor = mDb.rawQuery(query, new String[]{String.valueOf(client.getLastName()), String.valueOf(client.getFirstName())});
                }catch (Exception ignored){

                }

                if(cursor != null){
                    if(cursor.moveToFirst()){
                        clientCount = cursor.getInt(cursor.getColumnIndex("clientCount"));
                    }
                    if(!cursor.isClosed())
                        cursor.close();
                }
            }

        }else{//this client possesses only a first name. so check against the first name only
            duplicateByMobile=false;
            // With no last name only the first name is compared, so a new "Anna" clashes with any
            // stored Anna whatever her last name.
            String query = "SELECT COUNT(clientId) as clientCount FROM Clients WHERE firstName = ?"+
                    " COLLATE NOCASE";
            Cursor cursor = null;
            try{
                cursor = mDb.rawQuery(query, new String[]{String.valueOf(client.getFirstName())});
            }catch (Exception ignored){

            }

            if(cursor != null){
                if(cursor.moveToFirst()){
                    clientCount = cursor.getInt(cursor.getColumnIndex("clientCount"));
                }
                if(!cursor.isClosed())
                    cursor.close();
            }

        }



        // Returns -2 for a mobile-number clash and -3 for a name clash, both different from -1 for
        // a failed insert and from a positive new clientId.
        if(clientCount > 0){
            if(duplicateByMobile){
                return -2;
            }

            return -3;
        }else{
            ContentValues clientValues = new ContentValues();
            clientValues.put("firstName",client.getFirstName());
            clientValues.put("lastName", client.getLastName());
            clientValues.put("mobileNumber",client.getMobileNumber());
            clientValues.put("email",client.getEmail());
            clientValues.put("address",client.getAddress());
            clientValues.put("note",client.getNote());
            clientValues.put("photoPath",client.getPhotoPath());
            clientValues.put("age",client.getAge());
            clientValues.put("gender",client.getGender());
            clientValues.put("BirthDate",client.getBirthDate());
            clientValues.put("AnniversaryDate",client.getAnniversaryDate());
            clientValues.put("createdOn",client.getCreatedUpdatedDate());
            return mDb.insert("Clients", null, clientValues);
        }
    }

    public int addClientUsingFCM(Client client){
        long clientId = 0;
        // Looks up by exact mobile number and reuses an existing client rather than reporting a
        // duplicate.
        String check = "SELECT clientId FROM Clients WHERE mobileNumber = ?";
        Cursor cursor;
        try {
            cursor = mDb.rawQuery(check, new String[]{String.valueOf(client.getMobileNumber())});
            if(cursor != null){
                if(cursor.moveToFirst()){
                    // With several clients on the same number, the first returned row's id is
                    // used.
                    clientId = cursor.getInt(cursor.getColumnIndex("clientId"));
                }

                if(!cursor.isClosed())
                    cursor.close();
            }

            if(clientId > 0){
                // Returns the existing id unchanged, so repeated calls with the same mobile number
                // never insert twice.
                return (int) clientId;
            }

            ContentValues values = new ContentValues();
            values.put("firstName",client.getFirstName());
            values.put("lastName", client.getLastName());
            values.put("mobileNumber",client.getMobileNumber());
            values.put("email",client.getEmail());
            // Fields not supplied on this path are stored as empty strings, and the two date
            // columns as the string "0".
            values.put("address","");
            values.put("note","");
            values.put("photoPath","");
            values.put("age","");
            values.put("gender","");
            values.put("BirthDate","0");
            values.put("AnniversaryDate","0");
            values.put("deviceType",client.getDeviceType());
            values.put("pushId",client.getPushId());
            values.put("createdOn",client.getCreatedUpdatedDate());
            long newClientId = mDb.insert("Clients",null,values);
            // The new row id is narrowed to int, or -1 when the insert fails.
            return (int) newClientId;
        } catch (Exception e) {
            // On any exception returns whatever id was found before the failure, or 0 if none was.
            return (int) clientId;
        }
    }

    public long addClientAppointments(int clientId,int appointmentId){
        ContentValues clientAppointments = new ContentValues();
        clientAppointments.put("clientId",clientId);
        clientAppointments.put("appointmentId",appointmentId);
        // Link row between a client and an appointment; checkExistingAppointment reads through it.
        // No duplicate check is made here.
        return mDb.insert("ClientAppointments", null, clientAppointments);
    }

    public int checkExistingAppointment(int serviceId,int clientId,long appointmentTime){
        int appointmentCount =0;
        try{
            // Counts bookings linked to this client with the same service and exactly the same
            // appointmentTime; a result above 0 means such a booking exists. It stays 0 when the
            // query throws.
            String query = "SELECT COUNT(BookedAppointments.appointmentId) AS appointmentCount FROM "+
                    "BookedAppointments INNER JOIN ClientAppointments"+
                    " ON ClientAppointments.appointmentId = BookedAppointments.appointmentId"+
                    " WHERE BookedAppointments.serviceId = "+serviceId+" AND "+
                    "BookedAppointments.appointmentTime = "+appointmentTime+" AND ClientAppointments"+
                    ".clientId = "+clientId;
            Cursor cursor = mDb.rawQuery(query, null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    appointmentCount = cursor.getInt(cursor.getColumnIndex("appointmentCount"));
                }
                if(!cursor.isClosed())
                    cursor.close();
            }
        }catch (Exception ignored){

        }
        return appointmentCount;
    }


    /*
     * Wraps an open SQLiteDatabase with insert and update helpers for the app's tables. Each helper
     * builds a ContentValues row from a model object and returns a new row id, an edited id or a count
     * of affected rows. Many methods first run a COUNT query for a conflicting row and, when one
     * exists, return a negative value instead of writing: -1 for a duplicate migrated client, -2 for a
     * duplicate template, service or client mobile number, and -3 for a duplicate client name. Query
     * failures are caught and treated as a zero count, so a failed lookup lets the write go ahead. No
     * method opens or closes the database or wraps its steps in a transaction, and all of them share
     * mDb.
     *
     * Methods that check for existing records and that add, edit and update rows for appointments,
     * clients, templates, alarms, invoices, services and ratings in the SQLite database.
     *
     * mDb, as the methods below use it:
     * Shared handle for every query and write here; none of the methods opens or closes it, so it
     * has to be open before any of them is called.
     */

    /**
     * Counts the booked appointments whose appointmentTime equals time exactly, and returns that
     * count only when it has reached serviceDuration; below that the result is 0. For example,
     * with two bookings at that time and serviceDuration 3 the result is 0, while three bookings
     * give 3. A failed query also yields 0.
     */
    public int checkExistingAppointment(long time,int serviceDuration){
        int appointmentCount=0;
        try {
            String sql = "SELECT COUNT(BookedAppointments.appointmentId) AS appointmentCount FROM BookedAppointments WHERE BookedAppointments.appointmentTime = "+time;
            Cursor cursor = mDb.rawQuery(sql, null);

            if (cursor != null) {

                if(cursor.moveToFirst()){
                    appointmentCount=cursor.getInt(cursor.getColumnIndex("appointmentCount"));
                    if(appointmentCount<serviceDuration)
                        appointmentCount=0;
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }
        return appointmentCount;
    }

    /**
     * Looks up a client id by mobile number, or by first name ignoring case when the number is
     * empty. Returns the matching clientId, or 0 when nothing matches or the query fails.
     * phoneNumber must not be null, because isEmpty is called on it before any query runs.
     */
    public int getClientIdUsingContactInfo(String phoneNumber,String name)
    {
        String clientTable="SELECT clientId FROM Clients WHERE mobileNumber = ?";
        String[] args=new String[]{phoneNumber};
        if(phoneNumber.isEmpty())
        {
            clientTable="SELECT clientId FROM Clients WHERE firstName = ? COLLATE NOCASE";
            args=new String[]{name};
        }
        Cursor cursor=null;
        try {
            cursor = mDb.rawQuery(clientTable, args);
        }catch (Exception e){

        }

        int cliendId = 0;
        if (cursor != null) {
            // If several clients match, only the first row the query returns is used.
            if (cursor.moveToFirst()) {
                cliendId = cursor.getInt(cursor.getColumnIndex("clientId"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return cliendId;
    }

    /**
     * Inserts a client built from a ProContact unless one already exists with the same mobile
     * number, or with the same first name ignoring case when the number is empty. Returns -1 when
     * a match exists; otherwise it returns the row id from insert, which is also -1 if the insert
     * fails. The whole customer name goes into firstName with an empty lastName, photo, age and
     * gender are empty strings, and AnniversaryDate is 0.
     */
    public long addProMigratedClient(ProContact proContact) {

        String sql = "SELECT COUNT(clientId) as clientCount FROM Clients WHERE mobileNumber = ?";
        String[] args = new String[]{proContact.getCustomerNumber()};
        if(proContact.getCustomerNumber().isEmpty())
        {
            sql = "SELECT COUNT(clientId) as clientCount FROM Clients WHERE firstName = ? COLLATE NOCASE";
            args = new String[]{proContact.getCustomerName()};
        }
        Cursor cursor=null;
        try {
            cursor = mDb.rawQuery(sql, args);
        }catch (Exception e){

        }

        int clientCount = 0;
        long clientId = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                clientCount = cursor.getInt(cursor.getColumnIndex("clientCount"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        if (clientCount > 0) {
            clientId = -1;
        } else {
            ContentValues cv = new ContentValues();

            cv.put("firstName", proContact.getCustomerName());
            cv.put("lastName", "");
            cv.put("mobileNumber", proContact.getCustomerNumber());
            cv.put("email", proContact.getCustomerEmailId());
            cv.put("address", proContact.getAddress());
            cv.put("note", proContact.getNote());
            cv.put("photoPath", "");
            cv.put("age", "");
            cv.put("gender", "");
            cv.put("BirthDate",proContact.getBirthDateLong());
            cv.put("AnniversaryDate",0);
            cv.put("createdOn",proContact.getCreatedOn());

            clientId = mDb.insert("Clients", null, cv);
        }

        return clientId;
    }

    /**
     * Inserts one SMSAlarm row for an appointment's alarm time and code and returns insert's row
     * id, or -1 on failure. It makes no duplicate check, so calling it twice stores two rows.
     */
    public long addSMSAlarm(ReminderAlarm reminderAlarm){
        ContentValues cv=new ContentValues();
        cv.put("appointmentId",reminderAlarm.getAppointmentId());
        cv.put("alarmTime",reminderAlarm.getAlarmTime());
        cv.put("alarmCode",reminderAlarm.getAlarmCode());

        return mDb.insert("SMSAlarm",null,cv);
    }

    /**
     * Writes the same three columns as addSMSAlarm, but into the ReminderAlarm table.
     */
    public long addReminderAlarm(ReminderAlarm reminderAlarm) {
        ContentValues cv = new ContentValues();
        cv.put("appointmentId", reminderAlarm.getAppointmentId());
        cv.put("alarmTime", reminderAlarm.getAlarmTime());
        cv.put("alarmCode", reminderAlarm.getAlarmCode());

        return mDb.insert("ReminderAlarm", null, cv);
    }
    /**
     * This row is keyed by clientId and eventId instead of an appointment, so no appointmentId
     * column is set.
     */
    public long addEventSMSAlarm(ReminderAlarm reminderAlarm) {
        ContentValues cv = new ContentValues();
        cv.put("clientId", reminderAlarm.getClientId());
        cv.put("alarmTime", reminderAlarm.getAlarmTime());
        cv.put("alarmCode", reminderAlarm.getAlarmCode());
        cv.put("eventId", reminderAlarm.getEventId());

        return mDb.insert("EventSMSAlarm", null, cv);
    }

    /**
     * Inserts a template unless another template already has the same title, compared ignoring
     * case. Returns -2 for such a duplicate, otherwise insert's row id (-1 on failure); for
     * example, with "Reminder" stored, adding "reminder" returns -2. The systemTemplate column
     * takes the value of getIsUsed.
     */
    public long addTemplate(SMSTemplate smsTemplate){
        String templates="SELECT COUNT(templateId) as tempCount FROM SMSTemplates WHERE templateTypeName = ? COLLATE NOCASE";
        Cursor cursor1 =null;
        try {
            cursor1 = mDb.rawQuery(templates,new String[]{smsTemplate.getTemplateTitle()});
        }catch (Exception e){

        }

        int tempCount=0;
        long templateId=0;
        if(cursor1!=null) {
            if (cursor1.moveToFirst()) {
                tempCount = cursor1.getInt(cursor1.getColumnIndex("tempCount"));
            }
            if(!cursor1.isClosed()){
                cursor1.close();
            }
        }
        if(tempCount>0) {
            templateId=-2;
        } else {
            ContentValues cv=new ContentValues();
            cv.put("templateTypeName",smsTemplate.getTemplateTitle());
            cv.put("templateBody",smsTemplate.getTemplateBody());
            cv.put("systemTemplate",smsTemplate.getIsUsed());
            cv.put("createdOn",smsTemplate.getDateTime());

            templateId= mDb.insert("SMSTemplates",null,cv);
        }
        return templateId;
    }

    /**
     * Copies every field of the MessageHistory into a new row and returns its row id.
     * getAppointmentOrEventTime fills the appointmentTime column, so event messages and
     * appointment messages share that column.
     */
    public long addMessageHistory(MessageHistory messageHistory){
        ContentValues cv=new ContentValues();
        cv.put("appointmentTime",messageHistory.getAppointmentOrEventTime());
        cv.put("alarmTime",messageHistory.getAlarmTime());
        cv.put("alarmCode",messageHistory.getAlarmCode());
        cv.put("appointmentId",messageHistory.getAppointmentId());
        cv.put("clientId",messageHistory.getClientId());
        cv.put("messageType",messageHistory.getMessageType());
        cv.put("messageStatus",messageHistory.getMessageStatus());
        cv.put("statusCause",messageHistory.getStatusCause());
        cv.put("smsBody",messageHistory.getSmsBody());

        return mDb.insert("MessageHistory",null,cv);
    }

    /**
     * Creates the CalendarSync row for an appointment with only appointmentId set. The three
     * update methods below match this row by appointmentId, so they change nothing unless this was
     * called first.
     */
    public long addCalendarSync(int appointmentId) {
        ContentValues cv = new ContentValues();
        cv.put("appointmentId", appointmentId);

        return mDb.insert("CalendarSync", null, cv);

    }

    /**
     * Inserts an invoice header and returns its row id narrowed to int, or -1 on failure. Line
     * items are stored separately through addInvoiceItem using this id. The time goes to createdOn
     * here and to updatedOn in updateInvoice.
     */
    public int addInvoice(Invoice invoice){
        ContentValues cv=new ContentValues();
        cv.put("customerName",invoice.getCustomerName());
        cv.put("email",invoice.getEmailId());
        cv.put("invoiceNumber",invoice.getInvoiceNumber());
        cv.put("invoiceDate",invoice.getInvoiceDate());
        cv.put("taxType",invoice.getTaxType());
        cv.put("taxPercent",invoice.getTaxPercent());
        cv.put("discountType",invoice.getDiscountType());
        cv.put("discount",invoice.getDiscountAmount());
        cv.put("invoiceStatus",invoice.getInvoiceStatus());
        cv.put("subTotal",invoice.getSubTotal());
        cv.put("total",invoice.getInvoiceTotal());
        cv.put("createdOn",invoice.getCreatedUpdatedTime());

        return (int)mDb.insert("Invoices",null,cv);
    }

    /**
     * Stores one line of an invoice. invoiceId should be the value returned by addInvoice, and
     * amount is kept as the given string, not as a number.
     */
    public long addInvoiceItem(int serialNumber,String itemName,String amount,int invoiceId){
        ContentValues cv=new ContentValues();
        cv.put("serialNumber",serialNumber);
        cv.put("itemName",itemName);
        cv.put("amount",amount);
        cv.put("invoiceId",invoiceId);

        return mDb.insert("InvoiceItems",null,cv);
    }

    /**
     * Keeps ratings per client: if any row exists for clientId, it updates the rating, review and
     * time on all of them; otherwise it inserts a new row. The return value differs by path. After
     * an update it is the number of rows changed (1 for a single existing review); after an insert
     * it is the new row id, or -1 if the insert fails. A failed count query counts as no rating,
     * so an insert follows.
     */
    public int addEditReviewRatings(RatingReview ratingReview)
    {
        String sql="SELECT COUNT(ratingId) as ratingCount FROM RatingsAndReviews WHERE clientId = "+ratingReview.getClientId();
        Cursor cursor =null;
        try {
            cursor = mDb.rawQuery(sql,null);
        }catch (Exception e){

        }

        int ratingCount=0,rowEdited=0,ratingId=0;
        if(cursor!=null) {
            if (cursor.moveToFirst()) {
                ratingCount = cursor.getInt(cursor.getColumnIndex("ratingCount"));
            }
            if(!cursor.isClosed()){
                cursor.close();
            }
        }
        // reviewDateTime is the current time with its milliseconds cleared, giving a whole-second
        // epoch value in milliseconds.
        Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND,0);
        if(ratingCount>0) {
            ContentValues cv=new ContentValues();
            cv.put("rating",ratingReview.getRating());
            cv.put("userReview",ratingReview.getUserReview());
            cv.put("reviewDateTime",calendar.getTimeInMillis());
            rowEdited=mDb.update("RatingsAndReviews",cv,"clientId = "+ratingReview.getClientId(),null);
            ratingId=rowEdited;
        } else {
            ContentValues cv=new ContentValues();
            cv.put("rating",ratingReview.getRating());
            cv.put("userReview",ratingReview.getUserReview());
            cv.put("clientId",ratingReview.getClientId());
            cv.put("reviewDateTime",calendar.getTimeInMillis());
            ratingId= (int) mDb.insert("RatingsAndReviews",null,cv);
        }
        return ratingId;
    }

    /**
     * Updates a service unless a different service already uses the same name, ignoring case. The
     * serviceId <> clause stops the service's own current name from counting as a clash, so saving
     * it unchanged is allowed. Returns -2 for a clash, the service id when a row was updated, and
     * 0 when no row has that id.
     */
    public long editService(AppointmentService appointmentService){
        long serviceId=0;
        String service="SELECT COUNT(serviceId) as serviceCount FROM Services WHERE serviceId <> "+appointmentService.getServiceId()+" AND serviceName = ? COLLATE NOCASE";
        Cursor cursor=null;
        try {
            cursor = mDb.rawQuery(service,new String[]{appointmentService.getServiceName()});
        }catch (Exception e){

        }

        int serviceCount=0;
        if(cursor!=null){
            if(cursor.moveToFirst()){
                serviceCount=cursor.getInt(cursor.getColumnIndex("serviceCount"));
            }
            if(!cursor.isClosed()){
                cursor.close();
            }
        }

        if(serviceCount>0){
            serviceId=-2;
        } else {
            ContentValues cv=new ContentValues();
            cv.put("serviceName",appointmentService.getServiceName());
            cv.put("duration",appointmentService.getDuration());
            cv.put("cost",appointmentService.getCost());
            cv.put("color", appointmentService.getColor());
            cv.put("description",appointmentService.getDescription());
            cv.put("isFavourite",appointmentService.getIsFavourite());
            cv.put("updatedOn",appointmentService.getDate());

            int rowsUpdated=mDb.update("Services",cv,"serviceId = "+appointmentService.getServiceId(),null);
            if (rowsUpdated>0){
                serviceId= appointmentService.getServiceId();
            }
        }

        return serviceId;
    }

    // Marks messages still waiting (status 2) whose alarm time has passed as status 3.
    public void editMessageHistory(long time){
        ContentValues cv=new ContentValues();
        cv.put("messageStatus", 3);
        // The comparison is strict, so a message whose alarmTime equals time keeps status 2. Only
        // rows currently at 2 change; all other statuses are left as they are.
        mDb.update("MessageHistory",cv,"alarmTime < "+time+" AND messageStatus = 2",null);
    }

    /**
     * Changes only the favourite flag and updatedOn of one service and returns the count of rows
     * updated, which is 0 for an unknown id. Unlike editService, it runs no name check.
     */
    public int editFavoriteStatus(AppointmentService appointmentService){
        ContentValues cv=new ContentValues();
        cv.put("updatedOn",appointmentService.getDate());
        cv.put("isFavourite",appointmentService.getIsFavourite());
        return mDb.update("Services",cv,"serviceId = "+appointmentService.getServiceId(),null);
    }

    /**
     * Writes a day's working flag and hours. Returns the day id on success, or 0 when no row has
     * that dayId.
     */
    public int editBusinessDay(WeekDay weekDay) {
        ContentValues cv = new ContentValues();
        cv.put("isWorking", weekDay.getIsWorking());
        cv.put("startTime", weekDay.getStartTime());
        cv.put("endTime", weekDay.getEndTime());
        int rowEdited = mDb.update("BusinessDays", cv, "dayId = " + weekDay.getDayId(), null);
        int dayId = 0;
        if (rowEdited > 0) {
            dayId = weekDay.getDayId();
        }

        return dayId;
    }

    /**
     * Rewrites every editable column of one booking from the Appointment. Returns its id when a
     * row changed, or 0 when no row matched or the update threw an SQLiteException. The local
     * applicationId holds that appointment id.
     */
    public int editAppointment(Appointment appointment) {
        ContentValues cv =new ContentValues();
        cv.put("appointmentDate",appointment.getAppointmentDate());
        cv.put("appointmentTime",appointment.getAppointmentTime());
        cv.put("serviceId", appointment.getServiceId());
        cv.put("status",appointment.getAppointmentStatus());
        cv.put("note",appointment.getNote());
        cv.put("payModeId",appointment.getPayModeId());
        cv.put("billAmount",appointment.getBillAmount());
        cv.put("receivedAmount",appointment.getReceivedAmount());
        cv.put("parentId", appointment.getParentId());
        cv.put("completedNote", appointment.getCompletedNote());
        // Only an other-service booking keeps its own duration and label. For a regular service
        // both are reset to 0 and empty, so switching a booking back from an other service clears
        // the old values.
        if (appointment.isOtherService()) {
            cv.put("duration", appointment.getServiceDuration());
            cv.put("otherServiceLabel", appointment.getServiceName());
        } else {
            cv.put("duration", 0);
            cv.put("otherServiceLabel", "");
        }
        cv.put("memberId", appointment.getMemberId());
        cv.put("updatedOn", appointment.getCreatedUpdatedDate());
        int applicationId=0;
        int rowEdited=0;
        try {
            rowEdited = mDb.update("BookedAppointments", cv, "appointmentId = " + appointment.getAppointmentId(), null);
            if(rowEdited>0){
                applicationId=appointment.getAppointmentId();
            }
        } catch (SQLiteException e){

        }

        return applicationId;
    }

    /**
     * Updates only status and updatedOn and returns the number of rows changed. Unlike
     * editAppointment, it does not catch SQLiteException, so that exception reaches the caller.
     */
    public int changeAppointmentStatus(Appointment appointment) {
        ContentValues cv =new ContentValues();
        cv.put("status",appointment.getAppointmentStatus());
        cv.put("updatedOn", appointment.getCreatedUpdatedDate());

        return mDb.update("BookedAppointments",cv,"appointmentId = "+appointment.getAppointmentId(),null);
    }

    /**
     * Sets status, amount, member and time for one booking and returns the number of rows changed.
     * When status is 2, the note goes to completedNote and the note column is left untouched. Any
     * other status writes note and leaves completedNote as it was.
     */
    public int changeTeamAppointmentStatus(int appointmentId, int status, String billAmount, String note, int memberId, String updatedOn) {
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        cv.put("billAmount", billAmount);
        if (status == 2) {
            cv.put("completedNote", note);
        } else {
            cv.put("note", note);
        }
        // SQLite column names ignore case, so MemberId writes the same column as memberId
        // elsewhere in this class.
        cv.put("MemberId", memberId);
        cv.put("updatedOn", updatedOn);

        int rowEdited = mDb.update("BookedAppointments", cv, "appointmentId = " + appointmentId, null);
        return rowEdited;
    }

    /**
     * Reassigns the member on one booking only and returns the rows changed, which is 0 if the id
     * does not exist.
     */
    public int assignTeamMemberToAppointment(int appointmentId, int memberId) {
        ContentValues cv = new ContentValues();
        cv.put("memberId", memberId);
        int rowEdited = mDb.update("BookedAppointments", cv, "appointmentId = " + appointmentId, null);
        return rowEdited;
    }

    /**
     * Updates a template unless another template already has the same title, ignoring case. It
     * gives the same -2, id or 0 results as editService. It sets updatedOn but leaves the
     * systemTemplate value from creation untouched.
     */
    public int editTemplate(SMSTemplate smsTemplate){
        int messageId=0;

        String template="SELECT COUNT(templateId) as tempCount FROM SMSTemplates WHERE templateId <> "+smsTemplate.getTemplateId()+" AND templateTypeName = ? COLLATE NOCASE";
        Cursor cursor =null;
        try {
            cursor = mDb.rawQuery(template,new String[]{smsTemplate.getTemplateTitle()});
        }catch (Exception e){

        }

        int tempCount=0;
        if(cursor!=null) {
            if (cursor.moveToFirst()) {
                tempCount = cursor.getInt(cursor.getColumnIndex("tempCount"));
            }
            if(!cursor.isClosed()){
                cursor.close();
            }
        }
        if(tempCount>0) {
            messageId=-2;
        } else {
            ContentValues cv=new ContentValues();
            cv.put("templateTypeName",smsTemplate.getTemplateTitle());
            cv.put("templateBody",smsTemplate.getTemplateBody());
            cv.put("updatedOn",smsTemplate.getDateTime());

            int rowEdited= mDb.update("SMSTemplates",cv,"templateId = "+smsTemplate.getTemplateId(),null);
            if(rowEdited>0){
                messageId=smsTemplate.getTemplateId();
            }
        }
        return messageId;
    }

    // Returns -2 for a duplicate mobile number, -3 for a duplicate name, else the edited client id.
    public int editClient(Client client) {
        // clientCount stays 0 if every lookup fails, so the update then runs. mobileNumberChecked
        // records which test was used, so a clash is reported as -2 for a number or -3 for a name.
        int clientId = 0, clientCount = 0, rowEdited;
        boolean mobileNumberChecked = false;
        String checkClient = "";
        Cursor cursor = null;
        // A non-empty mobile number takes priority and names are then not checked at all, so two
        // clients may share a name as long as their numbers differ. getMobileNumber must not be
        // null.
        if (client.getMobileNumber().length() > 0) {
            mobileNumberChecked = true;
            checkClient = "SELECT COUNT(clientId) as clientCount FROM Clients WHERE clientId <> " + client.getClientId() + " AND mobileNumber = ?";
            try {
                cursor = mDb.rawQuery(checkClient, new String[]{client.getMobileNumber()});
            } catch (Exception e) {

            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    clientCount = cursor.getInt(cursor.getColumnIndex("clientCount"));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else {
            // With a last name, both names must match, ignoring case; with only a first name, the
            // match is on firstName alone.
            if (client.getLastName().length() > 0) {
                checkClient = "SELECT COUNT(clientId) as clientCount FROM Clients WHERE clientId <> " + client.getClientId() + " AND firstName = ? COLLATE NOCASE AND lastName = ? COLLATE NOCASE";
                try {
                    cursor = mDb.rawQuery(checkClient, new String[]{client.getFirstName(), client.getLastName()});
                } catch (Exception e) {

                }

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        clientCount = cursor.getInt(cursor.getColumnIndex("clientCount"));
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }

                if (clientCount == 0) {

                    // Also check with first and last name swapped
                    try {
                        // The same SQL string is reused with the two arguments reversed. For
                        // example, when editing "Ann Lee" while "Lee Ann" exists, the first query
                        // counts 0 and this one counts 1, so the result is -3.
                        cursor = mDb.rawQuery(checkClient, new String[]{client.getLastName(), client.getFirstName()});
                    } catch (Exception e) {

                    }
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            clientCount = cursor.getInt(cursor.getColumnIndex("clientCount"));
                        }
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
            } else {
                checkClient = "SELECT COUNT(clientId) as clientCount FROM Clients WHERE clientId <> " + client.getClientId() + " AND firstName = ? COLLATE NOCASE";
                try {
                    cursor = mDb.rawQuery(checkClient, new String[]{client.getFirstName()});
                } catch (Exception e) {

                }
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        clientCount = cursor.getInt(cursor.getColumnIndex("clientCount"));
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }

        if (clientCount > 0) {
            if (mobileNumberChecked) {
                clientId = -2;
            } else {
                clientId = -3;
            }
        } else {
            ContentValues cv = new ContentValues();
            cv.put("firstName", client.getFirstName());
            cv.put("lastName", client.getLastName());
            cv.put("mobileNumber", client.getMobileNumber());
            cv.put("email", client.getEmail());
            cv.put("address", client.getAddress());
            cv.put("note", client.getNote());
            cv.put("photoPath", client.getPhotoPath());
            cv.put("gender", client.getGender());
            cv.put("age", client.getAge());
            cv.put("BirthDate", client.getBirthDate());
            cv.put("AnniversaryDate", client.getAnniversaryDate());
            cv.put("updatedOn", client.getCreatedUpdatedDate());

            // When the update changes no row, for example because clientId does not exist, the
            // method returns 0 instead of an id.
            rowEdited = mDb.update("Clients", cv, "clientId = " + client.getClientId(), null);
            if (rowEdited > 0) {
                clientId = client.getClientId();
            }
        }

        return clientId;
    }

    /**
     * Sets isSynced back to 0 on the appointment's CalendarSync row and leaves calendarEventId as
     * stored. Returns the rows changed, which is 0 if addCalendarSync never created the row.
     */
    public int updateCalendarSync(int appointmentId) {

        ContentValues cv = new ContentValues();
        cv.put("isSynced", 0);

        return mDb.update("CalendarSync", cv, "appointmentId = " + appointmentId, null);

    }

    /**
     * Stores the calendar event id and sets isSynced to 1 in a single update, so the two values
     * always change together.
     */
    public int updateCalendarSyncDetails(String eventId, int appointmentId) {

        ContentValues cv = new ContentValues();
        cv.put("calendarEventId", eventId);
        cv.put("isSynced", 1);

        return mDb.update("CalendarSync", cv, "appointmentId = " + appointmentId, null);

    }

    /**
     * Sets isSynced to -1 on the row instead of deleting it, so calendarEventId is still available
     * afterwards.
     */
    public int updateCalendarSyncForDelete(int appointmentId) {

        ContentValues cv = new ContentValues();
        cv.put("isSynced", -1);

        return mDb.update("CalendarSync", cv, "appointmentId = " + appointmentId, null);

    }

    /**
     * Overwrites all invoice header fields and returns the invoice id when a row changed, else 0.
     * InvoiceItems rows are not touched here.
     */
    public int updateInvoice(Invoice invoice){
        ContentValues cv=new ContentValues();
        cv.put("customerName",invoice.getCustomerName());
        cv.put("email",invoice.getEmailId());
        cv.put("invoiceNumber",invoice.getInvoiceNumber());
        cv.put("invoiceDate",invoice.getInvoiceDate());
        cv.put("taxType",invoice.getTaxType());
        cv.put("taxPercent",invoice.getTaxPercent());
        cv.put("discountType",invoice.getDiscountType());
        cv.put("discount",invoice.getDiscountAmount());
        cv.put("invoiceStatus",invoice.getInvoiceStatus());
        cv.put("subTotal",invoice.getSubTotal());
        cv.put("total",invoice.getInvoiceTotal());
        cv.put("updatedOn",invoice.getCreatedUpdatedTime());

        int rowEdited = mDb.update("Invoices", cv, "invoiceId = " + invoice.getInvoiceId(), null);
        int invoiceId = 0;
        if (rowEdited > 0) {
            invoiceId = invoice.getInvoiceId();
        }
        return invoiceId;
    }


    /*
     * Reads the app's SQLite tables (Services, BookedAppointments, BusinessDays, BreakTime,
     * SpecialBusinessDays, Clients) through mDb and turns their rows into model objects, strings or
     * raw cursors. Methods that return lists or strings open a cursor, copy each row into a new
     * object, then close the cursor, so the result outlives the query. Methods that return a Cursor
     * leave it open, and the caller must close it. The week-day lookups chain into the break-time
     * lookups by dayId, and the slot-building code converts between a fixed "hh:mm a" English pattern
     * and the user's own time format from AppController. Query failures are mostly caught, so callers
     * get an empty list, an empty string, zero or null instead of an exception.
     *
     * mDb, as the methods below use it:
     * Database handle every query in this class runs through; no method here writes to it, opens
     * it or closes it.
     */

    /**
     * Returns every service, newest id first. isUsed comes from a correlated subquery that yields
     * 1 when any booked appointment references the service and NULL otherwise.
     */
    public ArrayList<AppointmentService> getAllServices() {
        AppointmentService otherService = null;
        Cursor cursor = null;
        ArrayList<AppointmentService> arrayList = new ArrayList<AppointmentService>();
        try {
            String strSql = "SELECT serviceId, serviceName, duration, cost, color, description, isFavourite, appointmentsLimit, "
                    + "(SELECT 1 FROM BookedAppointments WHERE serviceId = Services.serviceId) as isUsed "
                    + "FROM Services ORDER BY serviceId DESC";
            // If rawQuery throws, cursor stays null, the row loop is skipped and an empty list is
            // returned.
            cursor = mDb.rawQuery(strSql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AppointmentService service = new AppointmentService();
                    service.setServiceId(cursor.getInt(cursor
                            .getColumnIndex("serviceId")));
                    service.setServiceName(cursor.getString(cursor
                            .getColumnIndex("serviceName")));
                    service.setDuration(cursor.getInt(cursor
                            .getColumnIndex("duration")));
                    service.setCost(cursor.getString(cursor
                            .getColumnIndex("cost")));
                    service.setColor(cursor.getString(cursor
                            .getColumnIndex("color")));
                    service.setDescription(cursor.getString(cursor
                            .getColumnIndex("description")));
                    service.setIsFavourite(cursor.getInt(cursor
                            .getColumnIndex("isFavourite")));
                    service.setIsUsed(cursor.getInt(cursor
                            .getColumnIndex("isUsed")));

                    // The "Other" placeholder service is kept for the end of the list
                    if (service.getServiceName().equalsIgnoreCase("Other") && service.getDuration() == 0) {
                        // Only one row is held back; if several rows match, each later one
                        // replaces the earlier one, which is then in neither place.
                        otherService = service;
                    } else {
                        arrayList.add(service);
                    }
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        // Appending after the loop puts the placeholder last. For example, rows with ids 5, 4
        // (Other, duration 0) and 3 come back in the order 5, 3, 4.
        if (otherService != null) {
            arrayList.add(otherService);
        }
        return arrayList;
    }

    /**
     * Returns an open cursor of services whose name contains criteria, sorted by name and skipping
     * zero-duration rows such as the Other placeholder. The caller owns the cursor and gets null
     * if the query throws. criteria must not be null, since trim() is called on it.
     */
    public Cursor getSearchedServices(String criteria) {
        String strSql = "SELECT serviceId, serviceName, duration, cost "
                + "FROM Services WHERE serviceName LIKE ? AND duration <> 0 ORDER BY serviceName ASC";
        // The term is bound as a parameter wrapped in % wildcards, so "cut" matches "Haircut". A %
        // or _ typed by the user still acts as a LIKE wildcard.
        String[] args = new String[]{"%" + criteria + "%"};
        // Blank or whitespace-only input drops the name filter and returns every timed service.
        // Without this branch, "%   %" would match only names that contain those spaces.
        if (criteria.trim().length() == 0) {
            strSql = "SELECT serviceId, serviceName, duration, cost "
                    + "FROM Services WHERE duration <> 0 ORDER BY serviceName ASC";
            args = null;
        }

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(strSql, args);
        } catch (Exception e) {

        }
        return cursor;
    }

    /**
     * Same shape as getAllServices, but it also copies appointmentsLimit and has no isUsed column.
     * The whole read sits in one try, so an exception midway returns the services read so far,
     * plus the Other placeholder only if it was already seen.
     */
    public ArrayList<AppointmentService> getAllServicesToSave() {
        AppointmentService otherService = null;
        ArrayList<AppointmentService> arrayList = new ArrayList<AppointmentService>();
        try {
            Cursor cursor = mDb.rawQuery(
                    "SELECT serviceId, serviceName, duration, cost, color, "
                            + "description, isFavourite, appointmentsLimit FROM "
                            + "Services ORDER BY serviceId DESC", null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        AppointmentService service = new AppointmentService();

                        service.setServiceId(cursor.getInt(cursor
                                .getColumnIndex("serviceId")));
                        service.setServiceName(cursor.getString(cursor
                                .getColumnIndex("serviceName")));
                        service.setDuration(cursor.getInt(cursor
                                .getColumnIndex("duration")));
                        service.setCost(cursor.getString(cursor
                                .getColumnIndex("cost")));
                        service.setColor(cursor.getString(cursor
                                .getColumnIndex("color")));
                        service.setDescription(cursor.getString(cursor
                                .getColumnIndex("description")));
                        service.setIsFavourite(cursor.getInt(cursor
                                .getColumnIndex("isFavourite")));
                        service.setAppointmentLimit(cursor.getInt(cursor
                                .getColumnIndex("appointmentsLimit")));

                        if (service.getServiceName().equalsIgnoreCase("Other") && service.getDuration() == 0) {
                            otherService = service;
                        } else {
                            arrayList.add(service);
                        }
                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }

        if (otherService != null) {
            arrayList.add(otherService);
        }
        return arrayList;
    }

    /**
     * Takes the appointment with the lowest appointmentId and formats its stored time with the
     * shared date-time formatter. Returns an empty string when there are no bookings or the query
     * throws.
     */
    public String getFirstAppointmentDateTime() {
        Cursor cursor = null;
        String strSql = "SELECT appointmentId, appointmentTime FROM BookedAppointments ORDER BY appointmentId ASC LIMIT 1";

        String dateTime = "";
        try {
            cursor = mDb.rawQuery(strSql, null);
        } catch (Exception e) {

        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                SimpleDateFormat dateTimeFormatter = AppController
                        .getInstance().getDateTimeFormatter();
                // appointmentTime is read as a long and passed to DateFormat.format(Object), which
                // treats a Number as epoch milliseconds.
                dateTime = dateTimeFormatter.format(cursor.getLong(cursor
                        .getColumnIndex("appointmentTime")));
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return dateTime;
    }

    /**
     * Mirror of getFirstAppointmentDateTime that takes the row with the highest appointmentId,
     * with the same empty-string result when there are no bookings.
     */
    public String getLastAppointmentDateTime() {
        Cursor cursor = null;
        String strSql = "SELECT appointmentId, appointmentTime FROM BookedAppointments ORDER BY appointmentId DESC LIMIT 1";

        String dateTime = "";
        try {
            cursor = mDb.rawQuery(strSql, null);
        } catch (Exception e) {

        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                SimpleDateFormat dateTimeFormatter = AppController
                        .getInstance().getDateTimeFormatter();
                dateTime = dateTimeFormatter.format(cursor.getLong(cursor
                        .getColumnIndex("appointmentTime")));
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return dateTime;
    }

    /**
     * Builds the export list newest id first. serviceId is replaced by a running position, and
     * createdOn is carried as text in the date field. Unlike getAllServices, the Other placeholder
     * is neither moved nor held back.
     */
    public ArrayList<AppointmentService> getAllServicesToExport() {
        Cursor cursor = null;
        ArrayList<AppointmentService> arrayList = new ArrayList<AppointmentService>();
        try {
            String strSql = "SELECT serviceName, duration, cost, description, isFavourite, createdOn FROM Services ORDER BY serviceId DESC";
            cursor = mDb.rawQuery(strSql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int i = 1;
                do {
                    AppointmentService service = new AppointmentService();
                    // The post-increment assigns the current value before adding one, so the first
                    // row gets 1, the second 2, and so on, whatever the stored ids are.
                    service.setServiceId(i++);
                    service.setServiceName(cursor.getString(cursor
                            .getColumnIndex("serviceName")));
                    service.setDuration(cursor.getInt(cursor
                            .getColumnIndex("duration")));
                    service.setCost(cursor.getString(cursor
                            .getColumnIndex("cost")));
                    service.setDescription(cursor.getString(cursor
                            .getColumnIndex("description")));
                    service.setIsFavourite(cursor.getInt(cursor
                            .getColumnIndex("isFavourite")));
                    service.setDate(cursor.getString(cursor
                            .getColumnIndex("createdOn")));
                    arrayList.add(service);
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Returns favourite services newest id first, with the same fields as getAllServices except
     * isUsed and appointmentsLimit. There is no placeholder handling.
     */
    public ArrayList<AppointmentService> getTopFavouriteServices() {
        Cursor cursor = null;
        ArrayList<AppointmentService> arrayList = new ArrayList<AppointmentService>();
        try {
            String strSql = "SELECT serviceId, serviceName, color, duration, cost, description, isFavourite "
                    + "FROM Services WHERE isFavourite = 1 ORDER BY serviceId DESC";
            cursor = mDb.rawQuery(strSql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int i = 0;
                // At most five favourites are returned
                do {
                    // i counts the rows already added. The i != 5 test runs before moveToNext, so
                    // after the fifth row the loop ends without advancing. For example, seven
                    // favourites with ids 9 down to 3 return only 9, 8, 7, 6 and 5.
                    i++;
                    AppointmentService service = new AppointmentService();
                    service.setServiceId(cursor.getInt(cursor
                            .getColumnIndex("serviceId")));
                    service.setServiceName(cursor.getString(cursor
                            .getColumnIndex("serviceName")));
                    service.setDuration(cursor.getInt(cursor
                            .getColumnIndex("duration")));
                    service.setCost(cursor.getString(cursor
                            .getColumnIndex("cost")));
                    service.setColor(cursor.getString(cursor
                            .getColumnIndex("color")));
                    service.setDescription(cursor.getString(cursor
                            .getColumnIndex("description")));
                    service.setIsFavourite(cursor.getInt(cursor
                            .getColumnIndex("isFavourite")));
                    arrayList.add(service);
                } while (i != 5 && cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Looks up one BusinessDays row by its stored day name and fills a WeekDay with its hours and
     * plain break-slot strings. If nothing matches, the freshly constructed WeekDay comes back
     * with no fields set. If several rows match, the fields end up holding the last row's values.
     */
    public WeekDay getWeekDaySettings(String weekDay) {
        Cursor cursor = null;
        WeekDay day = new WeekDay();

        String strSql = "SELECT dayId, weekDay, isWorking, startTime, endTime "
                + "FROM BusinessDays WHERE weekDay = ?";

        try {
            cursor = mDb.rawQuery(strSql, new String[]{weekDay});
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    day.setWeekDay(cursor.getString(cursor
                            .getColumnIndex("weekDay")));
                    day.setDayId(cursor.getInt(cursor.getColumnIndex("dayId")));
                    day.setIsWorking(cursor.getInt(cursor
                            .getColumnIndex("isWorking")));
                    day.setStartTime(cursor.getString(cursor
                            .getColumnIndex("startTime")));
                    day.setEndTime(cursor.getString(cursor
                            .getColumnIndex("endTime")));
                    // Break slots come from a second query per row keyed on the dayId just read,
                    // so setDayId must run before this call.
                    ArrayList<String> breaktimes = getBreakTimesById(day
                            .getDayId());
                    day.setBreakTimes(breaktimes);

                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return day;
    }

    /**
     * Same lookup as the one-argument version, but break slots come back as "start-end" ranges
     * that are interval minutes long. The whole read is inside the try, so a failure returns
     * whatever fields were already set.
     */
    public WeekDay getWeekDaySettings(String weekDay, int interval) {
        Cursor cursor = null;
        WeekDay day = new WeekDay();

        String strSql = "SELECT dayId, weekDay, isWorking, startTime, endTime "
                + "FROM BusinessDays WHERE weekDay = ?";

        try {
            cursor = mDb.rawQuery(strSql, new String[]{weekDay});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        day.setWeekDay(cursor.getString(cursor
                                .getColumnIndex("weekDay")));
                        day.setDayId(cursor.getInt(cursor
                                .getColumnIndex("dayId")));
                        day.setIsWorking(cursor.getInt(cursor
                                .getColumnIndex("isWorking")));
                        day.setStartTime(cursor.getString(cursor
                                .getColumnIndex("startTime")));
                        day.setEndTime(cursor.getString(cursor
                                .getColumnIndex("endTime")));

                        ArrayList<String> breaktimes = getBreakTimesById(
                                day.getDayId(), interval);
                        day.setBreakTimes(breaktimes);

                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * Builds the editable weekly schedule. Each BusinessDays row becomes a WeekDay with a
     * localized name, start and end times in the user's format, and a full list of interval-minute
     * slots in which stored break slots are flagged as selected. When isSaturdayWorkingFirst is 1,
     * the row with dayId 7 is moved to the front.
     */
    public ArrayList<WeekDay> getAllWeekDaysSettings(int interval,
                                                     int isSaturdayWorkingFirst) {
        Cursor cursor = null;
        ArrayList<WeekDay> arrayList = new ArrayList<WeekDay>();

        String strSql = "SELECT dayId, weekDay, isWorking, startTime, endTime FROM BusinessDays";
        try {
            cursor = mDb.rawQuery(strSql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Start, end and break times are parsed and regenerated with this fixed English
                // pattern. The breaktimes.contains match below relies on the generated text using
                // the same form as the stored text, for example "09:00 AM".
                SimpleDateFormat timeFormatter = new SimpleDateFormat(
                        "hh:mm a", Locale.ENGLISH);
                SimpleDateFormat userTimeFormatter = AppController.getInstance()
                        .getUserTimeFormatter();
                SimpleDateFormat weekDayFormatter = new SimpleDateFormat("EEEE",
                        Locale.getDefault());

                do {
                    String weekDay = cursor.getString(cursor
                            .getColumnIndex("weekDay"));
                    WeekDay day = new WeekDay();
                    // Calendar.getInstance starts at the current moment, and setting DAY_OF_WEEK
                    // moves it to that day within the current week. Only the weekday name is used
                    // afterwards. A name outside the seven cases leaves today's weekday.
                    Calendar cDay = Calendar.getInstance();
                    // Stored day names are English; they are shown in the default locale
                    switch (weekDay) {
                        case "Sunday":
                            cDay.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                            break;
                        case "Monday":
                            cDay.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            break;
                        case "Tuesday":
                            cDay.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                            break;
                        case "Wednesday":
                            cDay.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                            break;
                        case "Thursday":
                            cDay.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                            break;
                        case "Friday":
                            cDay.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                            break;
                        case "Saturday":
                            cDay.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            break;
                    }

                    // The stored name is the localized display name, so it can differ from the
                    // English key that getWeekDaySettings and getWeekDayStatus query by.
                    day.setWeekDay(weekDayFormatter.format(cDay.getTime()));
                    day.setDayId(cursor.getInt(cursor.getColumnIndex("dayId")));
                    day.setIsWorking(cursor.getInt(cursor
                            .getColumnIndex("isWorking")));
                    day.setStartTime(cursor.getString(cursor
                            .getColumnIndex("startTime")));
                    day.setEndTime(cursor.getString(cursor
                            .getColumnIndex("endTime")));

                    // Break slots are fetched as plain stored starts rather than ranges, so they
                    // can be compared as whole strings with the generated slots below.
                    ArrayList<String> breaktimes = getBreakTimesById(day
                            .getDayId());
                    ArrayList<BreakTime> bTime = new ArrayList<BreakTime>();
                    // If either time fails to parse, the exception is printed, the end is set to
                    // the start so that no slots are built, and the user start and end times stay unset.
                    Calendar startTime = Calendar.getInstance();
                    Calendar endTime = Calendar.getInstance();
                    try {
                        startTime.setTime(timeFormatter.parse(day.getStartTime()));
                        endTime.setTime(timeFormatter.parse(day.getEndTime()));

                        day.setUserStartTime(userTimeFormatter.format(startTime.getTime()));
                        day.setUserEndTime(userTimeFormatter.format(endTime.getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        endTime.setTimeInMillis(startTime.getTimeInMillis());
                    }

                    // Both ends are moved back by one interval because the loop adds the interval
                    // before it emits each slot. For example, 09:00 AM to 10:00 AM with interval
                    // 30 yields 09:00 AM and 09:30 AM. With interval 45 it yields 09:00 AM and
                    // 09:45 AM. interval must be positive; otherwise, when the start is before the
                    // end, the loop never ends.
                    startTime.add(Calendar.MINUTE, -interval);
                    endTime.add(Calendar.MINUTE, -interval);

                    // Build every slot of the working day, marking the stored break slots
                    while (startTime.getTimeInMillis() < endTime.getTimeInMillis()) {
                        startTime.add(Calendar.MINUTE, interval);
                        BreakTime breakTime = new BreakTime();
                        breakTime.setBreakSlot(timeFormatter.format(startTime
                                .getTime()));
                        breakTime.setUserBreakSlot(userTimeFormatter
                                .format(startTime.getTime()));

                        // The match is by exact string, so a stored break is selected only if its
                        // text is identical to the generated slot, including the leading zero and
                        // the AM/PM marker.
                        if (breaktimes.contains(breakTime.getBreakSlot())) {
                            breakTime.setSelected(true);
                        }
                        bTime.add(breakTime);
                    }
                    day.setBreakTimesList(bTime);

                    // Any other row keeps cursor order, and the query sets no ORDER BY.
                    if (day.getDayId() == 7 && isSaturdayWorkingFirst == 1) {
                        arrayList.add(0, day);
                    } else {
                        arrayList.add(day);
                    }
                } while (cursor.moveToNext());
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return arrayList;
    }

    /**
     * Returns an open cursor for one service, or null if the query throws an SQLException. The
     * caller must move to the first row before reading and must close the cursor.
     */
    public Cursor getAppointmentService(int serviceId) {
        Cursor cursor = null;
        String strSql = "SELECT serviceId, serviceName, duration, cost, color, description, isFavourite FROM Services WHERE serviceId = "
                + serviceId;
        try {
            cursor = mDb.rawQuery(strSql, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Returns the name of the service with that id, or an empty string when no such row exists or
     * the query throws.
     */
    public String getServiceName(int serviceId) {
        Cursor cursor = null;
        String serviceName = "";
        String strSql = "SELECT serviceName FROM Services WHERE serviceId = "
                + serviceId;

        try {
            cursor = mDb.rawQuery(strSql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    serviceName = cursor.getString(cursor
                            .getColumnIndex("serviceName"));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return serviceName;
    }

    /**
     * Because of the INNER JOIN, an appointment whose serviceId has no matching Services row
     * yields no row, and the result is an empty string.
     */
    public String getAppointmentWiseServiceName(int appointmentId) {
        Cursor cursor = null;
        String serviceName = "";

        String strSql = "SELECT Services.serviceName, BookedAppointments.otherServiceLabel FROM BookedAppointments " +
                "INNER JOIN Services ON Services.serviceId = BookedAppointments.serviceId WHERE " +
                "BookedAppointments.appointmentId = " + appointmentId;

        try {
            cursor = mDb.rawQuery(strSql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // A custom label overrides the service name
                    serviceName = cursor.getString(cursor.getColumnIndex("otherServiceLabel"));
                    // A null or empty label falls back to the service name. For example, a label
                    // of "" on a service named "Massage" returns "Massage".
                    if (serviceName == null || serviceName.length() == 0) {
                        serviceName = cursor.getString(cursor.getColumnIndex("serviceName"));
                    }
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return serviceName;
    }

    /**
     * Returns the raw breakSlot strings for the day in cursor order. The list is empty if the day
     * has none or the query throws an SQLException.
     */
    public ArrayList<String> getBreakTimesById(int dayId) {
        Cursor cursor = null;

        ArrayList<String> breakTimes = new ArrayList<String>();

        String strSql = "SELECT breakSlot FROM BreakTime WHERE dayId = "
                + dayId;

        try {
            cursor = mDb.rawQuery(strSql, null);
        } catch (SQLException e) {

        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    breakTimes.add(cursor.getString(cursor
                            .getColumnIndex("breakSlot")));
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return breakTimes;
    }

    /**
     * Turns each stored break start into a range by adding interval minutes. It uses
     * AppController's time formatter for both parsing and output. For example, if that formatter
     * prints times like 09:00 AM, a stored 09:00 AM with interval 30 becomes 09:00 AM-09:30 AM.
     */
    public ArrayList<String> getBreakTimesById(int dayId, int interval) {
        Cursor cursor = null;

        ArrayList<String> breakTimes = new ArrayList<String>();

        String strSql = "SELECT breakSlot FROM BreakTime WHERE dayId = "
                + dayId;

        try {
            cursor = mDb.rawQuery(strSql, null);
            SimpleDateFormat timeFormatter = AppController.getInstance()
                    .getTimeFormatter();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String breakTime = cursor.getString(cursor.getColumnIndex("breakSlot"));
                        Calendar cal = Calendar.getInstance();
                        // If the slot text does not parse, add is skipped and cal keeps the
                        // current time. The entry is still added, with the current time as its end
                        // part.
                        try {
                            cal.setTime(timeFormatter.parse(breakTime));
                            cal.add(Calendar.MINUTE, interval);
                        } catch (ParseException e) {
                        }

                        // Stored as "start-end"
                        breakTimes.add(breakTime.concat("-").concat(
                                timeFormatter.format(cal.getTime())));
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return breakTimes;
    }

    /**
     * Reads the overrides stored for one date string, which must match the stored day text
     * exactly. Every row carries the day's working flag plus one slot time with its own working
     * flag, so isWorkingDay repeats on each Slot. The list is empty when the date has no
     * overrides.
     */
    public ArrayList<Slot> getSpecialSlotsByDay(String date) {
        Cursor cursor = null;

        ArrayList<Slot> breakTimes = new ArrayList<Slot>();

        String strSql = "SELECT isWorkingDay, time, isWorkingSlot FROM SpecialBusinessDays WHERE day = ?";

        try {
            cursor = mDb.rawQuery(strSql, new String[]{date});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Slot slot = new Slot();
                        slot.setDayWorkingStatus(cursor.getInt(cursor
                                .getColumnIndex("isWorkingDay")));
                        slot.setSlotTime(cursor.getString(cursor
                                .getColumnIndex("time")));
                        slot.setSlotStatus(cursor.getInt(cursor
                                .getColumnIndex("isWorkingSlot")));
                        breakTimes.add(slot);
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return breakTimes;
    }

    /**
     * Same as getSpecialSlotsByDay, but each slot time becomes a "start-end" range of interval
     * minutes, built the same way as in getBreakTimesById(int, int).
     */
    public ArrayList<Slot> getSpecialSlotsByDayForBook(String date, int interval) {
        Cursor cursor = null;

        ArrayList<Slot> breakTimes = new ArrayList<Slot>();

        String strSql = "SELECT isWorkingDay, time, isWorkingSlot FROM SpecialBusinessDays WHERE day = ?";

        try {
            cursor = mDb.rawQuery(strSql, new String[]{date});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    SimpleDateFormat timeFormatter = AppController.getInstance()
                            .getTimeFormatter();
                    do {
                        Slot slot = new Slot();
                        String dateStr = cursor.getString(cursor
                                .getColumnIndex("time"));
                        Calendar cal = Calendar.getInstance();
                        // An unparsable time leaves cal at the current moment with no interval
                        // added, so that moment becomes the end of the range.
                        try {
                            cal.setTime(timeFormatter.parse(dateStr));
                            cal.add(Calendar.MINUTE, interval);
                        } catch (ParseException e) {
                        }

                        slot.setDayWorkingStatus(cursor.getInt(cursor
                                .getColumnIndex("isWorkingDay")));
                        slot.setSlotTime(dateStr.concat("-").concat(timeFormatter.format(cal.getTime())));
                        slot.setSlotStatus(cursor.getInt(cursor
                                .getColumnIndex("isWorkingSlot")));
                        breakTimes.add(slot);
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return breakTimes;
    }

    /**
     * Returns an open cursor holding only isWorkingDay for each override row of the date. The
     * caller closes it. An empty cursor means the date has no overrides, and null means the query
     * threw.
     */
    public Cursor getSpecialSlotsByDayForCalendar(String date) {
        Cursor cursor = null;

        String strSql = "SELECT isWorkingDay FROM SpecialBusinessDays WHERE day = ?";

        try {
            cursor = mDb.rawQuery(strSql, new String[]{date});
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns the isWorking flag for the named day. It returns 0 when the name is not found or the
     * query fails, which reads the same as a stored 0.
     */
    public int getWeekDayStatus(String weekDay) {
        Cursor cursor = null;
        int status = 0;

        String strSql = "SELECT isWorking FROM BusinessDays WHERE weekDay = ?";

        try {
            cursor = mDb.rawQuery(strSql, new String[]{weekDay});
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex("isWorking"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Returns an open cursor of clients whose first or last name contains searchText, with the
     * same term bound to both placeholders. The filtered query has no ORDER BY. Blank input
     * returns all clients ordered by first name, then last name. searchText must not be null,
     * since trim() is called on it.
     */
    public Cursor getClientsBySearchCriteria(String searchText) {
        Cursor cursor = null;
        String strSql = "SELECT clientId, firstName, lastName, mobileNumber, email, photoPath, gender, age FROM Clients " +
                "WHERE firstName LIKE ? OR lastName LIKE ?";
        String[] args = new String[]{"%" + searchText + "%", "%" + searchText + "%"};
        if (searchText.trim().length() == 0) {
            strSql = "SELECT clientId, firstName, lastName, mobileNumber, email, photoPath , gender, age FROM Clients "
                    + "ORDER BY firstName, lastName ASC";
            args = null;
        }
        try {
            cursor = mDb.rawQuery(strSql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }


    /*
     * Runs read-only SQLite queries over the client, appointment, service, rating, team member and
     * message history tables through one shared SQLiteDatabase handle. Some methods hand the raw
     * Cursor back to the caller, who must then position it and close it. Others walk the cursor
     * themselves into lists, counts, strings or Client and Appointment objects, and close it before
     * returning. Values are concatenated straight into the SQL text, and most exceptions are
     * swallowed, so callers get null, an empty list or a default value instead of an exception.
     * getNextAppointment and getAppointmentsToExport reuse getClientsByAppointment to attach client
     * names to each appointment row.
     *
     * Database adapter
     *
     * mDb, as the methods below use it:
     * Every query below runs through this handle, and nothing here opens or closes it, so it must
     * refer to an open database before any method runs. If it is null, the resulting exception is
     * caught inside each method's try block, and the method returns its null, empty or default
     * result.
     * DataBase reference variable
     */

    // Method to get all the ratings of the clients
    public Cursor getAllRatings() {
        // Stays null when rawQuery throws, so callers must null-check it. On success the open
        // cursor goes to the caller, who must close it.
        Cursor cursor = null;
        try {
            // The inner join drops reviews whose clientId has no matching Clients row. Newest
            // reviews come first by reviewDateTime.
            cursor = mDb.rawQuery("SELECT RatingsAndReviews.rating, RatingsAndReviews.userReview, " +
                    "RatingsAndReviews.clientId, RatingsAndReviews.reviewDateTime, Clients.firstName, " +
                    "Clients.lastName, Clients.photoPath FROM RatingsAndReviews INNER JOIN Clients ON Clients.clientId" +
                    " = RatingsAndReviews.clientId ORDER BY RatingsAndReviews.reviewDateTime DESC", null);
        } catch (Exception e) {

        }
        return cursor;
    }

    // Method to get clients to export
    public ArrayList<Client> getClientsToExport() {
        ArrayList<Client> clients = new ArrayList<>();
        Cursor cursor = null;
        Client client;
        try {
            // Ordered by clientId descending, so the client with the highest clientId is exported
            // first.
            cursor = mDb.rawQuery("SELECT firstName, lastName, mobileNumber, " +
                    "email, address, note, photoPath, birthDate, anniversaryDate, gender, age, createdOn FROM " +
                    "Clients ORDER BY clientId DESC", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cursor is null only if rawQuery threw, and the method then returns the empty list.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Serial counter for the export, starting at 1 and rising by one per row. The
                // first row, the highest clientId, becomes 1, the next becomes 2, and so on; the
                // real clientId is not kept.
                int number = 1;
                do {
                    // Load Client
                    client = new Client();
                    client.setClientId(number);// Set as serial number in exported file
                    client.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
                    client.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
                    client.setMobileNumber(cursor.getString(cursor.getColumnIndex("mobileNumber")));
                    client.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    client.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    client.setNote(cursor.getString(cursor.getColumnIndex("note")));
                    // Both dates are read as longs, while every other field, including createdOn
                    // and age, is read as a string.
                    client.setBirthDate(cursor.getLong(cursor.getColumnIndex("birthDate")));
                    client.setAnniversaryDate(cursor.getLong(cursor.getColumnIndex("anniversaryDate")));
                    client.setCreatedUpdatedDate(cursor.getString(cursor.getColumnIndex("createdOn")));
                    client.setPhotoPath(cursor.getString(cursor.getColumnIndex("photoPath")));
                    client.setAge(cursor.getString(cursor.getColumnIndex("age")));
                    client.setGender(cursor.getString(cursor.getColumnIndex("gender")));
                    // Load clients list
                    clients.add(client);
                    number++;
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();// Close the cursor
            }
        }
        // Empty when the Clients table has no rows or the query failed.
        return clients;
    }

    // Method to get total clients count
    public int getTotalClientCount() {
        int clients = 0;
        Cursor cursor;
        try {
            // COUNT always yields a single row, holding 0 for an empty table.
            cursor = mDb.rawQuery("SELECT COUNT(clientId) as totalClients FROM Clients", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    clients = cursor.getInt(cursor.getColumnIndex("totalClients"));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }
        // Also 0 when the query throws, because the exception is swallowed, so callers cannot tell
        // a failure from an empty table.
        return clients;
    }

    /*
    * Method to get clients with their revenue and last appointment time, filtered
    * by last appointment time, appointment date range and search key
    * */
    public Cursor getNewFilteredClients(long lastDateLimit, String searchKey, long startTime, long endTime) {
        // filterQuery narrows only the revenue subquery to a date range, and searchFilter becomes
        // the outer WHERE clause on Clients c1. A positive lastDateLimit takes precedence and
        // ignores startTime and endTime. Otherwise a date range applies when both bounds are
        // positive, and otherwise only the search key applies. searchKey is dereferenced before
        // any try block, so a null key throws to the caller.
        String filterQuery = "";
        String searchFilter = "";
        // Escape quotes so the search key stays inside the LIKE literals
        String safeKey = searchKey.replace("'", "''");
        // Example: lastDateLimit 1000 with key "ann" gives WHERE lastDate <= 1000 AND (firstName,
        // lastName or mobileNumber LIKE '%ann%'). The parentheses keep all three OR terms under
        // the date test. An empty or all-space key adds no search condition in any mode.
        if (lastDateLimit > 0) {
            // lastDate is the alias of the select-list subquery below, and SQLite lets WHERE refer
            // to it. Clients with no appointments have a NULL lastDate, which fails the comparison
            // and drops them from the result.
            searchFilter = "WHERE lastDate <= " + lastDateLimit;
            if (searchKey.trim().length() > 0) {
                searchFilter += " AND (c1.firstName LIKE '%" + safeKey + "%' OR c1.lastName LIKE '%" + safeKey + "%' OR c1.mobileNumber LIKE '%" + safeKey + "%')";
            }
        } else {
            if (startTime > 0 && endTime > 0) {
                // Appended after the revenue subquery's clientId condition, so clientRevenue sums
                // only bills whose appointmentDate falls in the inclusive range. The list of
                // clients itself is not narrowed by the range.
                filterQuery = "AND BookedAppointments.appointmentDate >= "+startTime+" AND BookedAppointments.appointmentDate <= "+endTime;
                if (searchKey.trim().length() > 0) {
                    searchFilter = "WHERE c1.firstName LIKE '%" + safeKey + "%' OR c1.lastName LIKE '%" + safeKey + "%' OR c1.mobileNumber LIKE '%" + safeKey + "%'";
                }
            } else {
                if (searchKey.trim().length() > 0) {
                    searchFilter = "WHERE c1.firstName LIKE '%" + safeKey + "%' OR c1.lastName LIKE '%" + safeKey + "%' OR c1.mobileNumber LIKE '%" + safeKey + "%'";
                }
            }

        }
        // The join condition names the outer alias c1, so once embedded in the query below, this
        // correlated subquery sees only c1's ClientAppointments rows. It yields c1's latest
        // appointmentTime, or NULL when there are none. It cannot run on its own, because c1
        // exists only in the outer query.
        String lastDateQuery = "SELECT MAX(BookedAppointments.appointmentTime) FROM ClientAppointments INNER JOIN " +
                "BookedAppointments ON BookedAppointments.appointmentId = ClientAppointments.appointmentId " +
                "INNER JOIN Clients ON c1.clientId = ClientAppointments.clientId GROUP BY ClientAppointments.clientId";
        // clientRevenue is NULL rather than 0 for a client with no matching appointments, since
        // SUM over no rows gives NULL. Rows are sorted by first name, then last name. The returned
        // cursor is null on failure and must otherwise be closed by the caller.
        String query = "SELECT c1.clientId, c1.firstName, c1.lastName, c1.mobileNumber, c1.email, c1.photoPath, " +
                "(SELECT SUM(BookedAppointments.billAmount) FROM ClientAppointments INNER JOIN BookedAppointments " +
                "ON BookedAppointments.appointmentId = ClientAppointments.appointmentId WHERE ClientAppointments" +
                ".clientId = c1.clientId "+filterQuery+") as clientRevenue, (" + lastDateQuery + ") as lastDate " +
                "FROM Clients c1 " + searchFilter + " " +
                "ORDER BY c1.firstName, c1.lastName ASC";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
        } catch (Exception e) {

        }
        return cursor;
    }

    // Method to get service name by time
    public String getServiceName(long appointmentTime) {
        // Returned as-is when no appointment has exactly this appointmentTime or when the query
        // throws.
        String serviceName = "Last:";
        // Matches on the exact appointmentTime. With no ORDER BY, when several appointments share
        // that time, whichever row SQLite returns first supplies the name.
        String query = "SELECT Services.serviceName FROM BookedAppointments INNER JOIN Services ON " +
                "Services.serviceId = BookedAppointments.serviceId WHERE BookedAppointments.appointmentTime = " + appointmentTime;

        Cursor cursor;
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    serviceName = cursor.getString(cursor.getColumnIndex("serviceName"));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }
        return serviceName;
    }

    //Get client details
    public Cursor getClientDetails(int clientId) {
        // The cursor comes back unmoved, so the caller must call moveToFirst before reading and
        // must close it. It is null if rawQuery threw.
        String query = "SELECT clientId, firstName, lastName, mobileNumber, " +
                "email, address, note, photoPath, birthDate, gender, age, anniversaryDate " +
                "FROM Clients WHERE clientId = " + clientId;
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    // Method to get booked appointments
    public Cursor getDateWiseBookedAppointments(long appointmentDate) {
        // bookedCount is a correlated subquery with no date condition. It counts every
        // BookedAppointments row at the same appointmentTime whose status is not 3. Example: three
        // appointments at one time, one of them status 3, give bookedCount 2 on each of the three
        // rows. outerAppointment.duration is exposed as otherServiceDuration next to the service's
        // own duration.
        String query = "SELECT outerAppointment.appointmentTime appointmentTime, outerAppointment." +
                "appointmentId appointmentId, outerAppointment.status status, " +
                "outerAppointment.duration otherServiceDuration, outerAppointment.otherServiceLabel " +
                "otherServiceLabel, Services.duration duration, Services.color color, " +
                "Services.serviceName serviceName, " +
                "(SELECT COUNT(appointmentId) FROM BookedAppointments WHERE appointmentTime = " +
                "outerAppointment.appointmentTime AND status <> 3) as " +
                "bookedCount FROM BookedAppointments outerAppointment INNER JOIN Services ON " +
                "Services.serviceId = outerAppointment.serviceId WHERE outerAppointment." +
                "appointmentDate = " + appointmentDate + " ORDER BY outerAppointment.appointmentTime ASC";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    // Method to get the appointment ids of a client
    public ArrayList<Integer> getAppointmentIdsOfCustomer(int clientId) {
        // Ids come in whatever order SQLite yields, since the query has no ORDER BY. The list is
        // empty when the client has no appointments or the query fails.
        ArrayList<Integer> appointmentIds = new ArrayList<>();
        String query = "SELECT appointmentId FROM ClientAppointments WHERE clientId = " + clientId;
        Cursor cursor;
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        appointmentIds.add(cursor.getInt(cursor.getColumnIndex("appointmentId")));
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appointmentIds;
    }

    // Method to get client first name last name
    public String getAppointmentWiseClients(int appointmentId) {
        // Stays empty when the appointment has no linked clients or the query fails.
        String allClientNames = "";
        String query = "SELECT Clients.firstName firstName, Clients.lastName lastName, Clients.clientId " +
                "clientId FROM ClientAppointments INNER JOIN Clients ON Clients.clientId = " +
                "ClientAppointments.clientId WHERE ClientAppointments.appointmentId = " + appointmentId;
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Each pass appends the row's first and last name joined by a space, with ", "
                    // between clients.
                    if (allClientNames.length() > 0) {
                        allClientNames += ", ";
                    }
                    allClientNames += cursor.getString(cursor.getColumnIndex("firstName")) + " " + cursor.getString(cursor.getColumnIndex("lastName"));
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return allClientNames;
    }

    // Method to get client list by appointment
    public Cursor getClientsByAppointment(int appointmentId) {
        // The column aliases firstName, lastName and photoPath are read by name in
        // getNextAppointment and getAppointmentsToExport, so renaming them breaks those
        // getColumnIndex lookups. The cursor is null on failure and must otherwise be closed by
        // the caller.
        String query = "SELECT Clients.firstName firstName, Clients.lastName lastName, Clients." +
                "mobileNumber mobileNumber, Clients.email email, Clients.photoPath photoPath," +
                "Clients.clientId clientId FROM ClientAppointments INNER JOIN Clients ON Clients." +
                "clientId = ClientAppointments.clientId WHERE ClientAppointments.appointmentId = " +
                appointmentId;
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    // Method to check that no service (other than 'Other') is shorter than the slot duration
    public boolean isSlotDurationIsValid(int slotDuration) {
        // Counts services, other than the one named 'Other', whose duration is below slotDuration.
        // Example: slotDuration 30 with services of 15 and 45 minutes gives a count of 1, so the
        // method returns false.
        String query = "SELECT COUNT(serviceId) as serviceCount FROM Services WHERE duration < " +
                slotDuration + " AND serviceName <> 'Other'";
        Cursor cursor = null;
        int serviceCount = 0;
        boolean status = false;
        try {
            cursor = mDb.rawQuery(query, null);
        } catch (Exception e) {

        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                serviceCount = cursor.getInt(cursor.getColumnIndex("serviceCount"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        // True only when the count is zero. A failed query also leaves the count at 0 and
        // therefore returns true.
        if (serviceCount <= 0) {
            status = true;
        }

        return status;
    }

    // Method to get appointments of a date or a date range
    public Cursor getFilteredAppointments(long selectedDate, long startDate, long endDate) {
        Cursor cursor = null;
        try {

            String appointmentDateQuery = "";
            // A positive selectedDate selects that single date, and the range bounds are then
            // ignored. Otherwise the inclusive range from startDate to endDate is used, with no
            // check that either bound is positive.
            if (selectedDate > 0) {
                appointmentDateQuery = "BookedAppointments.appointmentDate = " + selectedDate;
            } else {
                appointmentDateQuery = "BookedAppointments.appointmentDate >= " + startDate + " AND BookedAppointments.appointmentDate <= " + endDate;
            }
            // The left outer join on serverMemberId keeps appointments without a matching team
            // member, whose memberName is then NULL. The inner join with Services drops
            // appointments without a matching service. Sorting by status first groups rows by
            // status, each group in time order.
            String query = "SELECT BookedAppointments.appointmentTime appointmentTime, " +
                    "BookedAppointments.appointmentId appointmentId, BookedAppointments.status status, " +
                    "BookedAppointments.duration otherServiceDuration, BookedAppointments.otherServiceLabel " +
                    "otherServiceLabel, BookedAppointments.note note, BookedAppointments.completedNote " +
                    "completedNote, BookedAppointments.billAmount billAmount, Services.serviceId " +
                    "serviceId, Services.duration duration, Services.color color, Services.serviceName " +
                    "serviceName, TeamMembers.memberName memberName FROM BookedAppointments LEFT OUTER JOIN TeamMembers ON" +
                    " TeamMembers.serverMemberId = BookedAppointments.memberId INNER JOIN Services ON " +
                    "Services.serviceId = BookedAppointments.serviceId WHERE " + appointmentDateQuery +
                    " ORDER BY " + "BookedAppointments.status ASC, BookedAppointments.appointmentTime ASC";
            cursor = mDb.rawQuery(query, null);
        } catch (Exception ex) {

        }
        return cursor;
    }

    // Method to get client event count
    public Client getClientEventCount(long appointmentTime, long beginTime, long endTime) {
        // In range mode, the two subqueries count messageStatus 2 rows of messageType 5 and of
        // messageType 6 whose appointmentTime lies in [beginTime, endTime]. The outer SELECT
        // repeats the same counts on every messageStatus 2 row, so only the first row is read. If
        // no such row exists, the counts are never read.
        String query = "SELECT historyId, (SELECT COUNT(historyId) FROM MessageHistory WHERE " +
                "(messageType = 5 AND messageStatus = 2) AND appointmentTime >= " + beginTime + " " +
                "AND appointmentTime <= " + endTime + ") as birthdayCount, (SELECT COUNT(historyId) " +
                "FROM MessageHistory WHERE (messageType = 6 AND messageStatus = 2) AND appointmentTime >= " +
                beginTime + " " + "AND appointmentTime <= " + endTime + ") as anniversaryCount FROM " +
                "MessageHistory WHERE" + " messageStatus = 2";
        // A positive appointmentTime replaces the range query with exact-time matching. This outer
        // query has no messageStatus filter, so any MessageHistory row is enough for the counts to
        // be read.
        if (appointmentTime > 0) {
            query = "SELECT historyId, (SELECT COUNT(historyId) FROM MessageHistory WHERE " +
                    "(messageType = 5 AND messageStatus = 2) AND appointmentTime = " + appointmentTime + ") as birthdayCount, " +
                    "(SELECT COUNT(historyId) FROM MessageHistory WHERE (messageType = 6 AND messageStatus = 2) AND " +
                    "appointmentTime = " + appointmentTime + ") as anniversaryCount FROM MessageHistory";
        }
        Cursor cursor;
        // The returned Client is never null and carries only the two counts, stored in its
        // birthDate and anniversaryDate fields. When no row is read, both keep the values a new
        // Client starts with.
        Client client = new Client();
        try {
            cursor = mDb.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    client.setBirthDate(cursor.getInt(cursor.getColumnIndex("birthdayCount")));
                    client.setAnniversaryDate(cursor.getInt(cursor.getColumnIndex("anniversaryCount")));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }
        return client;
    }

    // Method to get client next appointment
    public Client getNextAppointment() {
        // Stays null when no appointment matches, and also when any step throws, because the catch
        // block is empty.
        Client client = null;
        try {
            Calendar currentTime = Utilities.getNormalizedTime();
            Calendar currentDate = Utilities.getNormalizedDate();
            // Picks the earliest appointment with status 1 whose appointmentTime is after the
            // value from Utilities.getNormalizedTime and whose appointmentDate equals the value
            // from Utilities.getNormalizedDate. LIMIT 1 keeps only that row.
            String query = "SELECT BookedAppointments.appointmentTime appointmentTime, " +
                    "BookedAppointments.appointmentId appointmentId, Services.duration duration " +
                    "FROM BookedAppointments INNER JOIN Services ON Services.serviceId = " +
                    "BookedAppointments.serviceId WHERE BookedAppointments.appointmentTime > " +
                    currentTime.getTimeInMillis() + " AND BookedAppointments.appointmentDate = " +
                    currentDate.getTimeInMillis() + " AND BookedAppointments.status = 1" +
                    " ORDER BY " + "BookedAppointments.appointmentTime " +
                    "ASC LIMIT 1";
            Cursor cursor = mDb.rawQuery(query, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    client = new Client();
                    SimpleDateFormat userTimeFormatter = AppController.getInstance().getUserTimeFormatter();
                    // Get appointment ID
                    int appointmentId = cursor.getInt(cursor.getColumnIndex("appointmentId"));
                    // Get appointment time
                    long appointmentTime = cursor.getLong(cursor.getColumnIndex("appointmentTime"));
                    // Get service duration
                    int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    // One Calendar serves both ends: after the start is formatted, adding the
                    // service duration in minutes moves it to the end time. Example: a 10:00 start
                    // with duration 45 gives the formatted 10:00 and 10:45 joined by " - ". Only
                    // Services.duration is used, not the appointment's own duration column.
                    Calendar appointmentStartTime = Calendar.getInstance();
                    appointmentStartTime.setTimeInMillis(appointmentTime);
                    // Get start time string
                    String startTimeString = userTimeFormatter.format(appointmentStartTime.getTime());
                    // Get appointment End time
                    appointmentStartTime.add(Calendar.MINUTE, duration);
                    // Add start time and end time to form an appointment date time
                    String appointmentDateTime = startTimeString + " - " + userTimeFormatter.format(appointmentStartTime.getTime());
                    client.setLastAppointmentDateTime(appointmentDateTime);
                    // A nested cursor over this appointment's clients, closed here separately from
                    // the outer cursor.
                    Cursor clientCursor = getClientsByAppointment(appointmentId);
                    String clientFirstName = "";

                    int size = 0;
                    if (clientCursor != null) {
                        if (clientCursor.moveToFirst()) {
                            do {
                                // Only the first client supplies the displayed name and the photo
                                // path, and later rows are only counted.
                                if (size == 0) {
                                    // Get client first name
                                    clientFirstName = clientCursor.getString(clientCursor.getColumnIndex("firstName"));
                                    // Get client last name
                                    String clientLastName = clientCursor.getString(clientCursor.getColumnIndex("lastName"));
                                    if (clientLastName != null && clientLastName.length() > 0) {
                                        clientFirstName += " " + clientLastName;
                                    }
                                    // Get client photo path
                                    String photoPath = clientCursor.getString(clientCursor.getColumnIndex("photoPath"));
                                    // Set photo path to client obj
                                    client.setPhotoPath(photoPath);
                                }
                                size += 1;
                            } while (clientCursor.moveToNext());
                        }
                        if (!clientCursor.isClosed()) {
                            clientCursor.close();
                        }
                    }
                    // Extra clients are summarised as a number. Example: three clients with the
                    // first named Ann Lee give "Ann Lee + 2". A single client gives just "Ann
                    // Lee", and no clients leave the name empty.
                    if (size > 1) {
                        clientFirstName += " + " + (size - 1);
                    }
                    client.setFirstName(clientFirstName);// Set client name to obj
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }
        return client;
    }

    // Method to fetch appointment by filter
    public ArrayList<Appointment> getAppointmentsToExport(long fromDate, long toDate,
                                                          boolean scheduled, boolean completed, boolean cancelled) {
        ArrayList<Appointment> filteredAppointments = new ArrayList<>();
        String statusList = "";
        // The flags map to status codes: scheduled to 1, completed to 2, cancelled to 3. The
        // branches depend on their order. Once the single-flag and scheduled-plus-completed cases
        // are handled, scheduled && !completed can only mean scheduled plus cancelled, and
        // !scheduled && completed only completed plus cancelled. All three flags set, or none set,
        // reach the else branch and apply no status filter.
        if (scheduled && !completed && !cancelled) {
            statusList = "WHERE BookedAppointments.status IN(1)";
        } else if (!scheduled && completed && !cancelled) {
            statusList = "WHERE BookedAppointments.status IN(2)";
        } else if (!scheduled && !completed && cancelled) {
            statusList = "WHERE BookedAppointments.status IN(3)";
        } else if (scheduled && completed && !cancelled) {
            statusList = "WHERE BookedAppointments.status IN(1,2)";
        } else if (scheduled && !completed) {
            statusList = "WHERE BookedAppointments.status IN(1,3)";
        } else if (!scheduled && completed) {
            statusList = "WHERE BookedAppointments.status IN(2,3)";
        } else {
            statusList = "";
        }
        // To check date filter or not
        if (fromDate > 0 && statusList.length() > 0) {
            statusList += " AND BookedAppointments.appointmentDate >= " + fromDate + " AND " +
                    "BookedAppointments.appointmentDate <= " + toDate;
        } else if (fromDate > 0) {
            statusList = "WHERE BookedAppointments.appointmentDate >= " + fromDate + " AND " +
                    "BookedAppointments.appointmentDate <= " + toDate;
        }
        Cursor cursor = null;
        try {
            String query = "SELECT BookedAppointments.appointmentTime appointmentTime, " +
                    "BookedAppointments.appointmentId appointmentId, BookedAppointments.status " +
                    "status, BookedAppointments.otherServiceLabel otherServiceLabel, BookedAppointments." +
                    "note note, BookedAppointments.completedNote completedNote, BookedAppointments.billAmount " +
                    "billAmount, BookedAppointments.createdOn createdOn, Services.serviceName serviceName " +
                    "FROM BookedAppointments INNER JOIN Services ON Services.serviceId = BookedAppointments." +
                    "serviceId " + statusList + " ORDER BY BookedAppointments.appointmentTime ASC";
            cursor = mDb.rawQuery(query, null);
        } catch (Exception e) {

        }
        // A null cursor means the query threw, and an empty list is returned.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                SimpleDateFormat userDateTimeFormatter = AppController.getInstance().getUserDateTimeFormatter();
                // Serial number of each exported appointment
                int NOTE_ID = 1;
                Appointment appointment;
                long appointmentTime;
                int appointmentId;
                do {
                    appointment = new Appointment();
                    // The serial number is stored in parentId, starting at 1 and rising in
                    // appointmentTime order.
                    appointment.setParentId(NOTE_ID);
                    appointmentId = cursor.getInt(cursor.getColumnIndex("appointmentId"));
                    appointment.setAppointmentId(appointmentId);
                    appointmentTime = cursor.getLong(cursor.getColumnIndex("appointmentTime"));
                    // format receives a long, which DateFormat accepts as a Number of epoch
                    // milliseconds.
                    appointment.setTime(userDateTimeFormatter.format(appointmentTime));
                    appointment.setAppointmentStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    // A non-empty otherServiceLabel takes precedence. A NULL or empty label falls
                    // back to the joined Services.serviceName.
                    String serviceName = cursor.getString(cursor.getColumnIndex("otherServiceLabel"));
                    if (serviceName == null || serviceName.length() == 0) {
                        serviceName = cursor.getString(cursor.getColumnIndex("serviceName"));
                    }
                    appointment.setServiceName(serviceName);
                    appointment.setNote(cursor.getString(cursor.getColumnIndex("note")));
                    appointment.setCompletedNote(cursor.getString(cursor.getColumnIndex("completedNote")));
                    // billAmount and createdOn are read with getString, so stored numbers come
                    // back in their text form.
                    appointment.setBillAmount(cursor.getString(cursor.getColumnIndex("billAmount")));
                    appointment.setCreatedUpdatedDate(cursor.getString(cursor.getColumnIndex("createdOn")));
                    // One extra query per exported appointment, and its cursor is closed before
                    // the next row is read.
                    Cursor clientCursor = getClientsByAppointment(appointmentId);
                    // Every client's name is appended with ", " after it, so the text keeps a
                    // trailing separator. Example: Ann Lee plus a client Bo with no last name
                    // gives "Ann Lee, Bo, ". No clients give an empty string.
                    String customerFirstName = "";
                    if (clientCursor != null) {
                        if (clientCursor.moveToFirst()) {
                            do {
                                customerFirstName += clientCursor.getString(clientCursor.getColumnIndex
                                        ("firstName"));
                                String clientLastName = clientCursor.getString(clientCursor.getColumnIndex
                                        ("lastName"));
                                if (clientLastName != null && clientLastName.length() > 0) {
                                    customerFirstName += " " + clientLastName + ", ";
                                } else {
                                    customerFirstName += ", ";
                                }

                            } while (clientCursor.moveToNext());
                        }
                        if (!clientCursor.isClosed()) {
                            clientCursor.close();
                        }
                    }
                    appointment.setCustomerFirstName(customerFirstName);
                    filteredAppointments.add(appointment);
                    NOTE_ID += 1;

                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return filteredAppointments;
    }

    // Method to get customer appointment history
    public Cursor getCustomerAppointmentHistory(int clientId) {
        Cursor cursor = null;
        try {
            // Joining through ClientAppointments returns only appointments linked to this client,
            // oldest first. Appointments whose service is missing are dropped by the inner join
            // with Services. The cursor is null on failure, and otherwise the caller closes it.
            String query = "SELECT BookedAppointments.appointmentTime appointmentTime, " +
                    "BookedAppointments.appointmentId appointmentId, BookedAppointments.status status, " +
                    "BookedAppointments.note note, BookedAppointments.completedNote completedNote, " +
                    "BookedAppointments.billAmount billAmount, BookedAppointments.duration otherServiceDuration, " +
                    "BookedAppointments.otherServiceLabel otherServiceLabel, Services.duration duration, " +
                    "Services.color color, Services.serviceName serviceName FROM ClientAppointments INNER " +
                    "JOIN BookedAppointments ON BookedAppointments.appointmentId = ClientAppointments." +
                    "appointmentId INNER JOIN Services ON Services.serviceId = BookedAppointments.serviceId " +
                    "WHERE ClientAppointments.clientId = " + clientId + " ORDER BY BookedAppointments.appointmentTime ASC";
            cursor = mDb.rawQuery(query, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    // Method to get appointment by id
    public Cursor getAppointmentById(int appointmentId) {
        Cursor cursor = null;
        try {
            // Reads the appointment together with its memberId and the service's cost and color.
            // The caller must move to the first row before reading and then close the cursor,
            // which is null if rawQuery threw.
            String query = "SELECT BookedAppointments.appointmentDate appointmentDate, " +
                    "BookedAppointments.appointmentTime appointmentTime, " + "BookedAppointments.status " +
                    "status, BookedAppointments.duration otherServiceDuration, BookedAppointments." +
                    "otherServiceLabel otherServiceLabel, BookedAppointments.note note, " +
                    "BookedAppointments.completedNote completedNote, BookedAppointments.billAmount " +
                    "billAmount, BookedAppointments.memberId memberId, Services.serviceId " +
                    "serviceId, Services.duration duration, Services.color color, Services.cost " +
                    "cost, Services.serviceName serviceName FROM BookedAppointments INNER JOIN " +
                    "Services ON Services.serviceId = BookedAppointments.serviceId WHERE " +
                    "BookedAppointments.appointmentId = " + appointmentId;
            cursor = mDb.rawQuery(query, null);
        } catch (Exception ex) {

        }
        return cursor;
    }


    /*
     * Runs read-only SQL queries against the local SQLite database held in mDb, for appointments,
     * reminder alarms, SMS templates, message history, calendar sync rows and invoices. Each method
     * builds a SQL string and runs it with rawQuery. It then either reduces the cursor to a number, a
     * list or model objects and closes it, or returns the open cursor, which the caller must then move
     * and close. Failures are caught inside each method, so callers see 0, an empty list, an empty
     * string or a null cursor rather than an exception. Most methods expect mDb to be open already;
     * the two calendar sync methods call open() and close() themselves.
     *
     * mDb, as the methods below use it:
     * Shared database handle used by every query here. Methods that catch only SQLException let
     * other runtime exceptions, such as one from a null handle, reach the caller, while methods
     * catching Exception turn them into a default result.
     */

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
        if(cursor != null && !cursor.isClosed())
            cursor.close();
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
        if(cursor != null && !cursor.isClosed())
            cursor.close();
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


    /*
     * Builds SQL statements against the app's SQLite schema: one read of invoice line items and a set
     * of single-table deletes, each keyed by an id, alarm code, day or name through the shared mDb
     * handle. The nested DatabaseHelper owns the schema lifecycle. It creates the tables on a fresh
     * install, switches off automatic indexing on each writable open, and migrates older databases to
     * version 32. No method here cascades, so removing a parent such as an appointment or client
     * leaves its rows in ClientAppointments, SMSAlarm, MessageHistory and similar tables until the
     * matching delete methods are also called.
     *
     * Every method dereferences mDb, so an instance must hold an open database before any of them
     * runs; otherwise each call fails with a NullPointerException.
     *
     * mDb, as the methods below use it:
     * Shared handle for all queries and deletes in the class; the class never opens or closes it
     * itself.
     */

    /**
     * Returns the serialNumber, itemName, quantity and amount columns for one invoice, in the
     * order SQLite yields them, since the query has no ORDER BY. An invoice with no items yields
     * an empty cursor, not null. The caller owns the cursor and must close it.
     */
    public Cursor getInvoiceItems (int invoiceId) {
        Cursor cursor = null;
        // invoiceId is an int, so the concatenated text is always a plain number; for 7 the clause
        // reads "WHERE invoiceId = 7".
        String selectQuery = "SELECT serialNumber, itemName, quantity, amount " +
                "FROM InvoiceItems WHERE invoiceId = " + invoiceId;

        // Any failure from rawQuery, including a null mDb, is caught and printed here rather than
        // thrown.
        try {
            cursor = mDb.rawQuery(selectQuery, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null only when rawQuery threw, so callers must null-check before reading the cursor.
        return cursor;
    }

    /**
     * Like the other delete methods, this discards the affected-row count, so deleting a missing
     * id is silent and indistinguishable from success.
     */
    public void deleteService(int serviceId) {
        mDb.delete("Services", "serviceId = " + serviceId, null);
    }

    public void deleteBreakTimeOfDay(int dayId) {
        mDb.delete("BreakTime", "dayId = " + dayId, null);
    }

    /**
     * The only delete that binds its value as an argument. String.valueOf on a null String picks
     * the Object overload and yields the text "null", so a null day matches rows whose day is
     * literally that text, not rows where day is SQL NULL.
     */
    public void deleteAllSpecialSlotsOfDay(String day) {
        mDb.delete("SpecialBusinessDays", "day = ?", new String[]{String.valueOf(day)});
    }

    /**
     * Removes every client link for one appointment; deleteClientAppointments below does the same
     * from the client side.
     */
    public void deleteAllClientsByAppointment(int appointmentId) {
        mDb.delete("ClientAppointments", "appointmentId = " + appointmentId, null);
    }

    public void deleteClientAppointments(int clientId) {
        mDb.delete("ClientAppointments", "clientId = " + clientId, null);
    }

    /**
     * Clears the SMSAlarm rows stored for an appointment. Removing any scheduling that lives
     * outside this database is left to the caller.
     */
    public void deleteAppointmentAlarms(int appointmentId) {
        mDb.delete("SMSAlarm", "appointmentId = " + appointmentId, null);
    }

    public void deleteReminderAlarms(int appointmentId) {
        mDb.delete("ReminderAlarm", "appointmentId = " + appointmentId, null);
    }

    public void deleteClientEventAlarms(int clientId) {
        mDb.delete("EventSMSAlarm", "clientId = " + clientId, null);
    }

    public void deleteAppointmentMessageHistory(int appointmentId) {
        mDb.delete("MessageHistory", "appointmentId = " + appointmentId, null);
    }

    /**
     * Narrower than deleteAppointmentMessageHistory: only rows for this appointment whose
     * messageType is 2 are removed, and other types stay.
     */
    public void deleteScheduledMessageHistory(int appointmentId) {
        mDb.delete("MessageHistory", "appointmentId = " + appointmentId
                + " AND messageType = 2", null);
    }

    public void deleteMessageHistoryOfClient(int clientId) {
        mDb.delete("MessageHistory", "clientId = " + clientId, null);
    }

    /**
     * Each alarm table has a by-appointment or by-client delete and a by-code delete. The by-code
     * form removes every row sharing that alarmCode, so it can remove more than one row.
     */
    public void deleteAlarmByCode(int alarmCode) {
        mDb.delete("SMSAlarm", "alarmCode = " + alarmCode, null);
    }

    public void deleteReminderByCode(int alarmCode) {
        mDb.delete("ReminderAlarm", "alarmCode = " + alarmCode, null);
    }

    public void deleteEventAlarmByCode(int alarmCode) {
        mDb.delete("EventSMSAlarm", "alarmCode = " + alarmCode, null);
    }

    /**
     * Deletes one history row by its key. deleteMessageHistoryByCode below removes all rows
     * carrying an alarm code instead.
     */
    public void deleteMessageHistory(int historyId) {
        mDb.delete("MessageHistory", "historyId = " + historyId, null);
    }

    public void deleteMessageHistoryByCode(int alarmCode) {
        mDb.delete("MessageHistory", "alarmCode = " + alarmCode, null);
    }

    /**
     * Removes only the BookedAppointments row; client links, alarms, reminders, message history
     * and CalendarSync entries need their own delete calls.
     */
    public void deleteAppointment(int appointmentId) {
        mDb.delete("BookedAppointments", "appointmentId = " + appointmentId, null);
    }

    public void deleteClient(int clientId) {
        mDb.delete("Clients", "clientId = " + clientId, null);
    }

    public void deleteSMSTemplate(int templateId) {
        mDb.delete("SMSTemplates", "templateId = " + templateId, null);
    }

    public void deleteCalendarSyncEntry(int appointmentId) {
        mDb.delete("CalendarSync", "appointmentId = " + appointmentId, null);
    }

    /**
     * Invoice items are kept separately, so pair this with deleteInvoiceItems using the same id to
     * avoid orphaned InvoiceItems rows.
     */
    public void deleteInvoice(int invoiceId) {
        mDb.delete("Invoices", "invoiceId = " + invoiceId, null);
    }

    public void deleteInvoiceItems(int invoiceId) {
        mDb.delete("InvoiceItems", "invoiceId = " + invoiceId, null);
    }

    /**
     * Matches serverMemberId, not the table's own memberId key, so the caller must pass the
     * server-side id.
     */
    public void deleteMember(int teamMemberId) {
        mDb.delete("TeamMembers", "serverMemberId = " + teamMemberId, null);
    }

    /**
     * A null where clause makes SQLiteDatabase.delete remove every row in TeamMembers.
     */
    public void deleteAllMembers() {
        mDb.delete("TeamMembers", null, null);
    }

	/**
	 * Expenses reference categories by categoryId. Deleting a category with deleteExpenseCategory
	 * leaves any expenses still pointing at it.
	 */
	public void deleteExpenseEntry(int expenseId) {
        mDb.delete("Expenses", "expenseId = " + expenseId, null);
    }

    public void deleteExpenseCategory(int categoryId) {
        mDb.delete("ExpenseCategories", "categoryId = " + categoryId, null);
    }

    /**
     * Schema version 32 is the target. SQLiteOpenHelper compares it with the version stored in the
     * file and calls onCreate for a new file or onUpgrade when the stored number is lower.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // Raising this number is what triggers onUpgrade on existing installs, so any schema
            // change needs both a higher number here and a matching case in onUpgrade.
            super(context, "AppointmentDB", null, 32);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if (!db.isReadOnly()) {
                db.execSQL("PRAGMA automatic_index = off;");
            }
        }

        /**
         * A fresh database is built straight at the current layout by createDatabaseTables,
         * without passing through the upgrade cases, so that method must already contain every
         * table and column the cases add.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createDatabaseTables(db);
        }

        // Each case applies every schema change from that old version up to the current one.
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Every case ends in break, so exactly one case runs per upgrade and must by itself
            // bring that old version to 32. Each added table or column therefore appears in every
            // case older than the change that introduced it.
            switch (oldVersion) {
                // A database at 31 already has every column, so only the expense tables and their
                // three starting categories are added.
                case 31:
                    db.execSQL("CREATE TABLE IF NOT EXISTS Expenses (expenseId INTEGER PRIMARY KEY AUTOINCREMENT, expenseTitle TEXT DEFAULT '', expenseAmount TEXT, categoryId INTEGER, expenseDate LONG, expenseDateTime LONG, expenseNote TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExpenseCategories (categoryId INTEGER PRIMARY KEY AUTOINCREMENT, categoryName TEXT, categoryColor TEXT DEFAULT '');");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Rent', '')");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Salaries', '')");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Supplies', '')");
                    break;
                // Version 30 lacks team members, the two BookedAppointments columns and the
                // expense tables. CREATE TABLE IF NOT EXISTS tolerates an existing table, but
                // ALTER TABLE ADD COLUMN has no such guard and throws if the column is already
                // there.
                case 30:
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (memberId INTEGER PRIMARY KEY AUTOINCREMENT, serverMemberId INTEGER, memberName TEXT, memberEmail TEXT, memberCode TEXT, memberStatus TEXT,fcmToken TEXT, deviceType TEXT, memberPhoto TEXT DEFAULT '', memberMobile TEXT DEFAULT '', memberDetails TEXT DEFAULT '');");
                    db.execSQL("ALTER TABLE BookedAppointments"
                            + " ADD COLUMN memberId INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE BookedAppointments"
                            + " ADD COLUMN serverBookedId INTEGER DEFAULT 0");
                    db.execSQL("CREATE TABLE IF NOT EXISTS Expenses (expenseId INTEGER PRIMARY KEY AUTOINCREMENT, expenseTitle TEXT DEFAULT '', expenseAmount TEXT, categoryId INTEGER, expenseDate LONG, expenseDateTime LONG, expenseNote TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExpenseCategories (categoryId INTEGER PRIMARY KEY AUTOINCREMENT, categoryName TEXT, categoryColor TEXT DEFAULT '');");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Rent', '')");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Salaries', '')");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Supplies', '')");
                    break;
                // Adds only deviceType and pushId to Clients, not gender and age. For example, a
                // database at 29 already has gender and age from the change that case 28 applies,
                // so repeating those ALTERs would throw a duplicate-column error.
                case 29:
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN deviceType TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN pushId TEXT DEFAULT ''");
                    db.execSQL("CREATE TABLE IF NOT EXISTS RatingsAndReviews (ratingId INTEGER PRIMARY KEY AUTOINCREMENT, rating TEXT DEFAULT '0', userReview TEXT DEFAULT '', clientId INTEGER, reviewDateTime LONG);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (memberId INTEGER PRIMARY KEY AUTOINCREMENT, serverMemberId INTEGER, memberName TEXT, memberEmail TEXT, memberCode TEXT, memberStatus TEXT,fcmToken TEXT, deviceType TEXT, memberPhoto TEXT DEFAULT '', memberMobile TEXT DEFAULT '', memberDetails TEXT DEFAULT '');");
                    db.execSQL("ALTER TABLE BookedAppointments"
                            + " ADD COLUMN memberId INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE BookedAppointments"
                            + " ADD COLUMN serverBookedId INTEGER DEFAULT 0");
                    db.execSQL("CREATE TABLE IF NOT EXISTS Expenses (expenseId INTEGER PRIMARY KEY AUTOINCREMENT, expenseTitle TEXT DEFAULT '', expenseAmount TEXT, categoryId INTEGER, expenseDate LONG, expenseDateTime LONG, expenseNote TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExpenseCategories (categoryId INTEGER PRIMARY KEY AUTOINCREMENT, categoryName TEXT, categoryColor TEXT DEFAULT '');");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Rent', '')");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Salaries', '')");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Supplies', '')");
                    break;
                // Starting from 28, all four Clients columns are added, and so are
                // RatingsAndReviews and everything the newer cases add.
                case 28:
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN gender TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN age TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN deviceType TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN pushId TEXT DEFAULT ''");
                    db.execSQL("CREATE TABLE IF NOT EXISTS RatingsAndReviews (ratingId INTEGER PRIMARY KEY AUTOINCREMENT, rating TEXT DEFAULT '0', userReview TEXT DEFAULT '', clientId INTEGER, reviewDateTime LONG);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (memberId INTEGER PRIMARY KEY AUTOINCREMENT, serverMemberId INTEGER, memberName TEXT, memberEmail TEXT, memberCode TEXT, memberStatus TEXT,fcmToken TEXT, deviceType TEXT, memberPhoto TEXT DEFAULT '', memberMobile TEXT DEFAULT '', memberDetails TEXT DEFAULT '');");
                    db.execSQL("ALTER TABLE BookedAppointments"
                            + " ADD COLUMN memberId INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE BookedAppointments"
                            + " ADD COLUMN serverBookedId INTEGER DEFAULT 0");
                    db.execSQL("CREATE TABLE IF NOT EXISTS Expenses (expenseId INTEGER PRIMARY KEY AUTOINCREMENT, expenseTitle TEXT DEFAULT '', expenseAmount TEXT, categoryId INTEGER, expenseDate LONG, expenseDateTime LONG, expenseNote TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExpenseCategories (categoryId INTEGER PRIMARY KEY AUTOINCREMENT, categoryName TEXT, categoryColor TEXT DEFAULT '');");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Rent', '')");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Salaries', '')");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Supplies', '')");
                    break;
                // Version 27 predates ReminderAlarm, so that table is created first, followed by
                // the full set of changes that case 28 applies.
                case 27:
                    db.execSQL("CREATE TABLE IF NOT EXISTS ReminderAlarm(alarmId INTEGER PRIMARY KEY AUTOINCREMENT, appointmentId INTEGER, alarmTime LONG, alarmCode INTEGER);");
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN gender TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN age TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN deviceType TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN pushId TEXT DEFAULT ''");
                    db.execSQL("CREATE TABLE IF NOT EXISTS RatingsAndReviews (ratingId INTEGER PRIMARY KEY AUTOINCREMENT, rating TEXT DEFAULT '0', userReview TEXT DEFAULT '', clientId INTEGER, reviewDateTime LONG);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (memberId INTEGER PRIMARY KEY AUTOINCREMENT, serverMemberId INTEGER, memberName TEXT, memberEmail TEXT, memberCode TEXT, memberStatus TEXT,fcmToken TEXT, deviceType TEXT, memberPhoto TEXT DEFAULT '', memberMobile TEXT DEFAULT '', memberDetails TEXT DEFAULT '');");
                    db.execSQL("ALTER TABLE BookedAppointments"
                            + " ADD COLUMN memberId INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE BookedAppointments"
                            + " ADD COLUMN serverBookedId INTEGER DEFAULT 0");
                    db.execSQL("CREATE TABLE IF NOT EXISTS Expenses (expenseId INTEGER PRIMARY KEY AUTOINCREMENT, expenseTitle TEXT DEFAULT '', expenseAmount TEXT, categoryId INTEGER, expenseDate LONG, expenseDateTime LONG, expenseNote TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExpenseCategories (categoryId INTEGER PRIMARY KEY AUTOINCREMENT, categoryName TEXT, categoryColor TEXT DEFAULT '');");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Rent', '')");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Salaries', '')");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Supplies', '')");
                    break;
                // Version 26 also lacks the invoice tables. Their definitions here must stay in
                // step with those in createDatabaseTables so that upgraded and fresh installs end
                // with the same columns.
                case 26:
                    db.execSQL("CREATE TABLE IF NOT EXISTS Invoices (invoiceId INTEGER PRIMARY KEY AUTOINCREMENT, customerName TEXT, email TEXT, invoiceNumber INTEGER, invoiceDate LONG, taxType TEXT, taxPercent TEXT, discountType INTEGER, discount TEXT, invoiceStatus INTEGER, subTotal TEXT, total TEXT, createdOn TEXT, updatedOn TEXT DEFAULT '');");
                    db.execSQL("CREATE TABLE IF NOT EXISTS InvoiceItems (itemId INTEGER PRIMARY KEY AUTOINCREMENT, serialNumber INTEGER, itemName TEXT, quantity INTEGER DEFAULT 1, amount TEXT, invoiceId INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ReminderAlarm(alarmId INTEGER PRIMARY KEY AUTOINCREMENT, appointmentId INTEGER, alarmTime LONG, alarmCode INTEGER);");
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN gender TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN age TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN deviceType TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN pushId TEXT DEFAULT ''");
                    db.execSQL("CREATE TABLE IF NOT EXISTS RatingsAndReviews (ratingId INTEGER PRIMARY KEY AUTOINCREMENT, rating TEXT DEFAULT '0', userReview TEXT DEFAULT '', clientId INTEGER, reviewDateTime LONG);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (memberId INTEGER PRIMARY KEY AUTOINCREMENT, serverMemberId INTEGER, memberName TEXT, memberEmail TEXT, memberCode TEXT, memberStatus TEXT,fcmToken TEXT, deviceType TEXT, memberPhoto TEXT DEFAULT '', memberMobile TEXT DEFAULT '', memberDetails TEXT DEFAULT '');");
                    db.execSQL("ALTER TABLE BookedAppointments"
                            + " ADD COLUMN memberId INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE BookedAppointments"
                            + " ADD COLUMN serverBookedId INTEGER DEFAULT 0");
                    db.execSQL("CREATE TABLE IF NOT EXISTS Expenses (expenseId INTEGER PRIMARY KEY AUTOINCREMENT, expenseTitle TEXT DEFAULT '', expenseAmount TEXT, categoryId INTEGER, expenseDate LONG, expenseDateTime LONG, expenseNote TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExpenseCategories (categoryId INTEGER PRIMARY KEY AUTOINCREMENT, categoryName TEXT, categoryColor TEXT DEFAULT '');");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Rent', '')");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Salaries', '')");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Supplies', '')");
                    break;
                // The oldest migratable version. It first adds duration and otherServiceLabel to
                // BookedAppointments and seeds the Services table before applying every later
                // change.
                case 25:
                    db.execSQL("ALTER TABLE BookedAppointments"
                            + " ADD COLUMN duration INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE BookedAppointments"
                            + " ADD COLUMN otherServiceLabel TEXT DEFAULT ''");
                    // The createdOn value from AppController is spliced into the SQL inside single
                    // quotes. The insert runs once per upgrade from 25 and does not check whether
                    // an 'Other' service already exists.
                    String insertOthers = "INSERT INTO Services(serviceName, duration, cost, color, description, isFavourite, createdOn)" +
                            " VALUES('Other', 0, '0', '#C8E6C9', '', 1, '" + AppController.getInstance().getCurrentDateTime() + "');";
                    db.execSQL(insertOthers);
                    db.execSQL("CREATE TABLE IF NOT EXISTS Invoices (invoiceId INTEGER PRIMARY KEY AUTOINCREMENT, customerName TEXT, email TEXT, invoiceNumber INTEGER, invoiceDate LONG, taxType TEXT, taxPercent TEXT, discountType INTEGER, discount TEXT, invoiceStatus INTEGER, subTotal TEXT, total TEXT, createdOn TEXT, updatedOn TEXT DEFAULT '');");
                    db.execSQL("CREATE TABLE IF NOT EXISTS InvoiceItems (itemId INTEGER PRIMARY KEY AUTOINCREMENT, serialNumber INTEGER, itemName TEXT, quantity INTEGER DEFAULT 1, amount TEXT, invoiceId INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ReminderAlarm(alarmId INTEGER PRIMARY KEY AUTOINCREMENT, appointmentId INTEGER, alarmTime LONG, alarmCode INTEGER);");
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN gender TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN age TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN deviceType TEXT DEFAULT ''");
                    db.execSQL("ALTER TABLE Clients"
                            + " ADD COLUMN pushId TEXT DEFAULT ''");
                    db.execSQL("CREATE TABLE IF NOT EXISTS RatingsAndReviews (ratingId INTEGER PRIMARY KEY AUTOINCREMENT, rating TEXT DEFAULT '0', userReview TEXT DEFAULT '', clientId INTEGER, reviewDateTime LONG);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (memberId INTEGER PRIMARY KEY AUTOINCREMENT, serverMemberId INTEGER, memberName TEXT, memberEmail TEXT, memberCode TEXT, memberStatus TEXT,fcmToken TEXT, deviceType TEXT, memberPhoto TEXT DEFAULT '', memberMobile TEXT DEFAULT '', memberDetails TEXT DEFAULT '');");
                    db.execSQL("ALTER TABLE BookedAppointments"
                            + " ADD COLUMN memberId INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE BookedAppointments"
                            + " ADD COLUMN serverBookedId INTEGER DEFAULT 0");
                    db.execSQL("CREATE TABLE IF NOT EXISTS Expenses (expenseId INTEGER PRIMARY KEY AUTOINCREMENT, expenseTitle TEXT DEFAULT '', expenseAmount TEXT, categoryId INTEGER, expenseDate LONG, expenseDateTime LONG, expenseNote TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExpenseCategories (categoryId INTEGER PRIMARY KEY AUTOINCREMENT, categoryName TEXT, categoryColor TEXT DEFAULT '');");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Rent', '')");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Salaries', '')");
                    db.execSQL("INSERT INTO ExpenseCategories (categoryName, categoryColor) VALUES ('Supplies', '')");
                    break;
                // Stored versions below 25 match no case and get no migration. SQLiteOpenHelper
                // then records version 32 anyway, because onUpgrade returns without throwing.
                default:
                    break;

            }
        }
    }
}
