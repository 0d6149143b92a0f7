package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import zalnono.android.appointmentmanager.R;

/**
 * Adapter over the app's SQLite store; only the schema upgrade helper is shown here.
 */
public class AppointmentDatabaseAdapter implements DatabaseInterface {

    /**
     * Static, so DatabaseHelper can read string resources and preferences during an upgrade. It
     * must be set before onUpgrade runs, or every case that loads a template throws
     * NullPointerException.
     */
    private static Context mContext;

    /**
     * Open helper whose onUpgrade brings any older on-disk schema up to the current one in a
     * single pass.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        // Each case applies, on its own, every schema change made after that version.
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only one case runs, because every case ends in break. Case N therefore repeats every
            // change made after version N instead of falling through to the next case. A new
            // schema step has to go at the end of every existing case, and a new case has to be
            // added for the version being left. SQLiteOpenHelper runs onUpgrade inside one
            // transaction, so any statement that throws rolls back the whole case and the version
            // number is not raised.
            switch (oldVersion) {
                // Oldest supported schema. This is the only case that creates AppointmentReminder.
                // After that it repeats, in the same order, the steps that later cases share.
                case 1: {
                    db.execSQL("CREATE TABLE IF NOT EXISTS AppointmentReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, appointmentId INTEGER, reminderDate LONG DEFAULT 0, remindBeforeFlag INTEGER DEFAULT 0);");
                    // CREATE TABLE IF NOT EXISTS is a no-op when the table exists. The ALTER TABLE
                    // lines have no such guard and throw if the column already exists.
                    db.execSQL("CREATE TABLE IF NOT EXISTS SMSReminder(_id INTEGER PRIMARY KEY AUTOINCREMENT, appointmentId INTEGER, reminderDate LONG DEFAULT 0, remindBeforeFlag INTEGER DEFAULT 0, reminderCode INTEGER DEFAULT 0);");
                    db.execSQL("ALTER TABLE Customers ADD COLUMN customerNote TEXT");
                    db.execSQL("CREATE TABLE IF NOT EXISTS CustomerEvents(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, birthday LONG DEFAULT 0, anniversary LONG DEFAULT 0, other LONG DEFAULT 0);");

                    // Added column values apply to existing rows through DEFAULT. Columns without
                    // a DEFAULT read as NULL on old rows.
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSync INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN typeColor TEXT DEFAULT '#D9D9D9'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN duration TEXT DEFAULT '0.0'");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN defaultAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE AppointmentTypes ADD COLUMN defaultDuration TEXT DEFAULT '0.0'");

                    db.execSQL("CREATE TABLE IF NOT EXISTS Attendees(_id INTEGER PRIMARY KEY AUTOINCREMENT, customerId INTEGER, appointmentId INTEGER);");

                    // SentHistory is created here with appointmentDate, appointmentType, location
                    // and reminderCode already in it. The ALTERs on those columns further down in
                    // this case run against that same table.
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
                    // Template titles and bodies come from string resources, so the inserted rows
                    // use the locale active at upgrade time, not at display time.
                    String titleString = mContext.getResources().getString(R.string.s_title_thank_you_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_0);
                    // The values are bound as arguments, so quotes inside a localized template
                    // cannot break the statement. The insert is unconditional: each run adds a new
                    // row, and nothing here checks for an existing template.
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    // Working hours are stored as 12-hour TEXT such as '09:00 AM', not as numbers.
                    // Readers must parse that same format.
                    db.execSQL("CREATE TABLE IF NOT EXISTS WeeklyWorking(_id INTEGER PRIMARY KEY AUTOINCREMENT, weekDay TEXT, isWorking TEXT, timeOneFrom TEXT, timeOneTo TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS ExcludeTime(_id INTEGER PRIMARY KEY AUTOINCREMENT, excludedTime TEXT, weekDayId INTEGER DEFAULT 0);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS SpecialDays(_id INTEGER PRIMARY KEY AUTOINCREMENT, day LONG, isWorkingDay TEXT, time TEXT, isWorkingTime TEXT);");
                    // Seeds one row per weekday, Mon to Sun: Mon to Fri working ('Y'), Sat and Sun
                    // off ('N'), all 09:00 AM to 05:00 PM. These inserts are not guarded either.
                    // Running them against a table that already has rows leaves duplicate
                    // weekdays.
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
                    // templateType 1 is used only for this e-mail template. Every other template
                    // inserted here uses 2.
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(1,?,'',?)",
                            new Object[] { titleString, messageBodyString });
                    db.execSQL("CREATE TABLE IF NOT EXISTS TeamMembers (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS AdminDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT, cancellationTime INTEGER, showAmount INTEGER);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS MemberDetails (_id INTEGER PRIMARY KEY AUTOINCREMENT, memberName TEXT, emailId TEXT, adminEmailId TEXT);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS OnlineCalendarDeatils (_id INTEGER PRIMARY KEY AUTOINCREMENT, adminName TEXT, adminEmailId TEXT, businessName TEXT, natureOfBusiness TEXT, businessContactNumber TEXT, mobileNumber TEXT, address TEXT);");
                    // savedAppointmentIdToServer and isSyncToGoogleCal are TEXT columns defaulting
                    // to '0', not INTEGER. Comparisons elsewhere must use the string form.
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN savedAppointmentIdToServer TEXT DEFAULT '0'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN addedBy TEXT");
                    // Existing appointments get appDate 'x' as a placeholder until a real value is
                    // written.
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN appDate TEXT DEFAULT 'x'");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN isSyncToGoogleCal TEXT DEFAULT '0'");
                    titleString = mContext.getResources().getString(R.string.s_cancelled_sms);
                    messageBodyString = mContext.getResources().getString(R.string.s_body_cancelled_template);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });

                    // weekDayId is also part of the CREATE TABLE for ExcludeTime in this same
                    // case, so this ALTER only succeeds when ExcludeTime existed before the
                    // upgrade without that column.
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    // Column name spelled balaceAmount. Queries have to use this exact spelling.
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // From version 2: same as case 1 minus the AppointmentReminder table.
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
                // From version 3: SMSReminder is assumed to exist already.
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
                // From version 4: Customers.customerNote and CustomerEvents are assumed to exist
                // already.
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
                // From version 5: isSync and typeColor are assumed to exist already.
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
                // From version 6: duration and the AppointmentTypes defaults are assumed to exist
                // already.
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
                // From version 7: Attendees is assumed to exist already.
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
                // From version 8: SentHistory is assumed to exist already, so its four extra
                // columns are added by ALTER only.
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
                // From version 9: the Appointments note, location and travel-time columns are
                // assumed to exist already.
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

                    // Preference side effect, not schema. It is not covered by the database
                    // transaction, so a later SQL failure still leaves these preferences changed.
                    // The check is a string comparison against "NO", which is also the default
                    // when the key is absent. Unless the stored value differs from "NO", auto sync
                    // and the thank-you option are switched off. commit() writes synchronously
                    // before the upgrade continues.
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
                // From version 10: SentHistory's extra columns are assumed to exist already.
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
                // From version 11: contactPhoto is assumed to exist already.
                case 11: {
                    String titleString = mContext.getResources().getString(R.string.s_title_thank_you_sms);
                    String messageBodyString = mContext.getResources().getString(R.string.s_body_0);
                    db.execSQL("INSERT INTO MessageTemplates(templateType,title,emailSubject,templateBody) VALUES(2,?,'',?)",
                            new Object[] { titleString, messageBodyString });

                    // Same preference reset as for versions 9 and 10. It is absent from the older
                    // cases.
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
                // From version 12: the thank-you SMS template was already inserted, and the
                // preference reset is not repeated.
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
                // From version 13: the working-hours tables and their seeded weekdays are assumed
                // to exist already.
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
                // From version 14: EventReminder and the event SMS templates are assumed to exist
                // already.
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
                // From version 15: Location and the completed-email template are assumed to exist
                // already.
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
                // From version 16: the team and admin tables, plus savedAppointmentIdToServer,
                // addedBy and appDate, are assumed to exist already.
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
                // From version 17: only the weekDayId column, the data step that depends on it,
                // and the amount columns remain.
                case 17: {
                    db.execSQL("ALTER TABLE ExcludeTime ADD COLUMN weekDayId INTEGER DEFAULT 0");
                    // Runs only when upgrading from exactly version 17, and only after weekDayId
                    // has been added above. Moving it before the ALTER would make it run against a
                    // table without that column.
                    adaptNewExcludedTimes(db);

                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // From version 18: only the two amount columns are missing.
                case 18: {
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN receivedAmount LONG DEFAULT 0");
                    db.execSQL("ALTER TABLE Appointments ADD COLUMN balaceAmount LONG DEFAULT 0");
                    break;
                }
                // Any other old version, including the current one, makes no change here.
                default:
                    break;
            }
        }
    }

}
