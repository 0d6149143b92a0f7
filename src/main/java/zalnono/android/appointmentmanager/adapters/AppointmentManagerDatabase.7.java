/*
 * Builds SQL statements against the app's SQLite schema: one read of invoice line items and a set
 * of single-table deletes, each keyed by an id, alarm code, day or name through the shared mDb
 * handle. The nested DatabaseHelper owns the schema lifecycle. It creates the tables on a fresh
 * install, switches off automatic indexing on each writable open, and migrates older databases to
 * version 32. No method here cascades, so removing a parent such as an appointment or client
 * leaves its rows in ClientAppointments, SMSAlarm, MessageHistory and similar tables until the
 * matching delete methods are also called.
 */
package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import zalnono.android.appointmentmanager.AppController;

/**
 * Every method dereferences mDb, so an instance must hold an open database before any of them
 * runs; otherwise each call fails with a NullPointerException.
 */
public class AppointmentManagerDatabase {
    /**
     * Shared handle for all queries and deletes in the class; the class never opens or closes it
     * itself.
     */
    private SQLiteDatabase mDb;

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
