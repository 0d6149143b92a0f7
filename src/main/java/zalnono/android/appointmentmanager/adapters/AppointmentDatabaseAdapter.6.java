package zalnono.android.appointmentmanager.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.Spinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import zalnono.android.appointmentmanager.SlotTime;

/**
 * Data access over the appointment SQLite tables. sqLiteDatabase must be open before any method
 * runs; convertToLong also reads mContext, which is static, so it is shared by every instance.
 */
public class AppointmentDatabaseAdapter implements DatabaseInterface {

	private static Context mContext;
	private SQLiteDatabase sqLiteDatabase;
	
	/**
	 * With sfromAddNewCustomer true this inserts a new row and returns its row id (or -1 when the
	 * insert fails), and customerId is not used. With it false this updates the row with that _id
	 * and returns the number of rows changed. Callers must read the result according to the flag.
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
	 * Returns the _id of a matching customer, or 0 when none matches or the query throws
	 * SQLException. When several rows match, the loop keeps overwriting, so the last row the
	 * cursor returns wins.
	 */
	public int isAlreadySaved(String phoneNumber,String customerName) {
		
		int isAlreadyExist = 0;
		String query = null;
		String[] selectionArgs;
		try {
			// Only a number that is blank after trimming switches the match to customerName. A
			// non-blank number is matched exactly as given, without trimming.
			if(phoneNumber.trim().length() >0){			
				// Query to fetch existed Customer's primary key
				query = "SELECT _id,phoneNumber"
						+ " FROM Customers " + " WHERE phoneNumber" + " = ?";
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
	 * Despite its name this only updates the Customers row with this customerId and returns the
	 * count of changed rows. It never inserts, so it returns 0 when no such _id exists.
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
		// Only the first row matters here; any existing CustomerEvents row for this customer sends
		// the flow into the replace branch.
		if (mCursor != null && mCursor.moveToFirst()) {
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
				// A type other than Birthday, Anniversary or Other still inserts a row, holding
				// only customerId with no date column.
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
	 * Parses inputDate with the date format saved in preferences, defaulting to "dd-MMM-yyyy", in
	 * the device locale. It returns epoch milliseconds at local midnight of that day, or 0 when
	 * parsing fails. For example, 05-Jan-2020 parsed in UTC gives 1578182400000. The stored text
	 * must have been written with the same format and locale, or parsing fails and 0 is saved.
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
			d = f.parse(inputDate);
			milliseconds = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return milliseconds;
	}

	/**
	 * Picks appointments whose isSync is 0, meaning no calendar event id has been stored yet. The
	 * LEFT joins keep an appointment even when its customer or type row is missing; those columns
	 * then come back null. The caller owns the returned cursor and must close it. Returns null on
	 * SQLException.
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
	 * isSync holds the calendar event id, or 0 when the appointment is not synced. Returns 0 when
	 * there is no such appointment, because moveToFirst fails and getInt throws inside the catch.
	 * The cursor is not closed here.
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
	 * True when some appointment already stores this calendar event id in isSync.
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
	 * Removes from the device calendar every event linked to this customer's appointments. Only
	 * ids above 0 are deleted, since 0 marks an unsynced appointment. The Appointments rows
	 * themselves are left untouched.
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
	 * Same columns as the unsynced query minus _id, filtered on the stored calendar event id. The
	 * caller must close the cursor. Returns null on SQLException.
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
	 * Returns the new SentHistory row id, -1 when insert fails, or 0 when SQLException is thrown.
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
	 * 0 selects Sent, 1 the three scheduled states, 2 Not sent; any other value selects all five
	 * states. Rows carrying any other status text never appear under any filter. Newest rows come
	 * first by _id.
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
	 * Deletes one history row and, for a scheduled entry, its pending SMSReminder row and alarm.
	 * Birthday and Anniversary entries pass true as the last argument to deactivateReminder; plain
	 * Scheduled passes false. The result reflects only the SentHistory delete. Any exception
	 * leaves later steps undone and returns the value reached so far.
	 */
	public boolean bulkDeletionOfSentHistory(Context context,int id,int reminderCode,String status) {
		
		boolean isDeleted = false;
		try {
			isDeleted = sqLiteDatabase.delete("SentHistory",
					"_id=" + id, null) > 0;
			if (status.equals("Birthday scheduled")
					|| status.equals("Anniversary scheduled")) {
				sqLiteDatabase.delete("SMSReminder",
						"reminderCode=" + reminderCode, null);
				Utility.deactivateReminder(context, reminderCode,false,true);
				// Set after a scheduled reminder is removed, so that code watching this flag
				// reloads.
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
	
	public void deleteSMSHistoryByCode(int reminderCode) {

		try {
			sqLiteDatabase.delete("SentHistory",
					"reminderCode=" + reminderCode, null);
		} catch (SQLException e) {
			
		}

	}
	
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
	
	public long addNewTemplate(String title,String templateBody) {
			
		long insertedRowId = 0;
		try {
			ContentValues initialValues = new ContentValues();
			// Templates added here are stored with templateType 2.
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
		if (countCursor == null)
			return i;
		if (countCursor.moveToFirst()) {
			i = countCursor.getInt(countCursor.getColumnIndex("appCount"));
		}
		if (!countCursor.isClosed())
			countCursor.close();
		return i;
	}
	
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
	 * Updates each row by its day id. Days that have no WeeklyWorking row are skipped without
	 * notice.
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

	public void saveOrUpdateWorkingSlots(String startTime,String endTime)
	{	
		try {
				
				ContentValues initialValues = new ContentValues();
				initialValues.put("timeOneFrom",startTime);
				initialValues.put("timeOneTo",endTime);
				// A null where clause applies these times to every WeeklyWorking row.
				sqLiteDatabase.update("WeeklyWorking", initialValues,null,null);
		} catch (Exception e) {
			
		}
	}
	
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
	 * Unlike the other fetches, a SQLException here reaches the caller.
	 */
	public Cursor fetchExcludedSlots() {

		String sqlString = "SELECT "+ 
				"_id, "+
				"excludedTime"+
				" FROM ExcludeTime";
		return sqLiteDatabase.rawQuery(sqlString, null);
	}
	
	/**
	 * Returns 0 when no WeeklyWorking row has this weekDay text.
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
	 * All excluded times are wiped before re-insert, so the list must hold every day. The delete
	 * runs outside the try, so its failure reaches the caller. An exception midway leaves only
	 * part of the rows inserted.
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
	
	/**
	 * Only the exact string "Y" counts as working. A missing row, a null value that throws, or a
	 * SQLException all give false.
	 */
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
		
		// Values outside 1..7 are not shifted, so their lookup usually finds no row and returns
		// false.
		try {
			Cursor cursor;
			String sqlString;
			sqlString = "SELECT isWorking"+
										" FROM WeeklyWorking"+ 
										" where _id=" + dayId;
			cursor = sqLiteDatabase.rawQuery(sqlString, null);
			
			if(cursor!=null && cursor.moveToFirst()){
				String isWorkingStr = cursor.getString(cursor.getColumnIndex("isWorking"));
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
	 * Replaces every row for this day, one row per slot. An empty slotTime list therefore just
	 * clears the day. The delete happens outside the try; insert failures are swallowed.
	 */
	public void saveSpecialDay(long day,String IsWorkingDay,ArrayList<SlotTime> slotTime)
	{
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
	 * Returns one row per stored slot, or an empty cursor when the day is not special. The caller
	 * must close it.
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
	 * One row per distinct pair of day and isWorkingDay. A day saved with mixed values would
	 * appear more than once.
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
}
