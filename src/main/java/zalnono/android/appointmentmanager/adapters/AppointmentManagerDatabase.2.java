/*
 * Reads and writes the app's SQLite tables for appointments, services, expense categories and
 * expenses, income totals, team members, break times, special business days and clients, all
 * through the single shared handle mDb. Every method assumes mDb is already open. Insert helpers
 * return the new row id, or -1 when the platform insert fails. Duplicate-checking adders run a
 * COUNT query before inserting and return -2, or -3 for clients, to report a clash instead of
 * inserting. Methods that return a Cursor hand ownership to the caller, who must close it; they
 * return null when the query threw. Scalar readers close their own cursors and fall back to 0, ""
 * or null.
 */
package zalnono.android.appointmentmanager.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import zalnono.android.appointmentmanager.expense.models.Expense;
import zalnono.android.appointmentmanager.expense.models.ExpenseCategory;
import zalnono.android.appointmentmanager.migration.models.ProService;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.AppointmentService;
import zalnono.android.appointmentmanager.models.BreakTime;
import zalnono.android.appointmentmanager.models.Client;
import zalnono.android.appointmentmanager.models.Slot;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.teamshare.models.TeamMember;

/**
 * Database adapter of the appointment manager: queries and inserts for appointments,
 * expenses, services, team members and clients.
 */
public class AppointmentManagerDatabase {
    /**
     * Shared database handle used by every method; it must be open before any call, since no
     * method opens or checks it.
     */
    private SQLiteDatabase mDb;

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

}
