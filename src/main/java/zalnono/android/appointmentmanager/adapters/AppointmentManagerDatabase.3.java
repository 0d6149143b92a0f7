/*
 * Wraps an open SQLiteDatabase with insert and update helpers for the app's tables. Each helper
 * builds a ContentValues row from a model object and returns a new row id, an edited id or a count
 * of affected rows. Many methods first run a COUNT query for a conflicting row and, when one
 * exists, return a negative value instead of writing: -1 for a duplicate migrated client, -2 for a
 * duplicate template, service or client mobile number, and -3 for a duplicate client name. Query
 * failures are caught and treated as a zero count, so a failed lookup lets the write go ahead. No
 * method opens or closes the database or wraps its steps in a transaction, and all of them share
 * mDb.
 */
package zalnono.android.appointmentmanager.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import java.util.Calendar;
import zalnono.android.appointmentmanager.migration.models.ProContact;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.AppointmentService;
import zalnono.android.appointmentmanager.models.Client;
import zalnono.android.appointmentmanager.models.Invoice;
import zalnono.android.appointmentmanager.models.MessageHistory;
import zalnono.android.appointmentmanager.models.ReminderAlarm;
import zalnono.android.appointmentmanager.models.SMSTemplate;
import zalnono.android.appointmentmanager.models.WeekDay;
import zalnono.android.appointmentmanager.ratings.models.RatingReview;

/*
 * Methods that check for existing records and that add, edit and update rows for appointments,
 * clients, templates, alarms, invoices, services and ratings in the SQLite database.
 */
public class AppointmentManagerDatabase {

    /**
     * Shared handle for every query and write here; none of the methods opens or closes it, so it
     * has to be open before any of them is called.
     */
    private SQLiteDatabase mDb;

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

}
