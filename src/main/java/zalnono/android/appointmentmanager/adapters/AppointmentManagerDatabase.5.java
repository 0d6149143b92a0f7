/*
 * Runs read-only SQLite queries over the client, appointment, service, rating, team member and
 * message history tables through one shared SQLiteDatabase handle. Some methods hand the raw
 * Cursor back to the caller, who must then position it and close it. Others walk the cursor
 * themselves into lists, counts, strings or Client and Appointment objects, and close it before
 * returning. Values are concatenated straight into the SQL text, and most exceptions are
 * swallowed, so callers get null, an empty list or a default value instead of an exception.
 * getNextAppointment and getAppointmentsToExport reuse getClientsByAppointment to attach client
 * names to each appointment row.
 */
package zalnono.android.appointmentmanager.adapters;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.Client;
import zalnono.android.appointmentmanager.models.Utilities;

/**
 * Database adapter
 */
public class AppointmentManagerDatabase {

    /**
     * Every query below runs through this handle, and nothing here opens or closes it, so it must
     * refer to an open database before any method runs. If it is null, the resulting exception is
     * caught inside each method's try block, and the method returns its null, empty or default
     * result.
     */
    private SQLiteDatabase mDb;// DataBase reference variable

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
                    // Each pass replaces the value instead of appending to it, so with several
                    // clients the result holds only the last row's first and last name joined by a
                    // space.
                    allClientNames = cursor.getString(cursor.getColumnIndex("firstName")) + " " + cursor.getString(cursor.getColumnIndex("lastName"));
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


}
