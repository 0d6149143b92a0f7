package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Runs raw SQL against sqLiteDatabase and maps rows into model objects. Every query method returns
 * an empty list, a zero or a default model when the query throws SQLException, since the exception
 * is only printed and the cursor stays null.
 */
public class AppointmentDatabaseAdapter implements DatabaseInterface{
	private final Context mCtx;
	private SQLiteDatabase sqLiteDatabase;

	@Override
	public ArrayList<DateWiseAppointmentModel> fetchAppointmentByDate(){
		ArrayList<DateWiseAppointmentModel> dateWiseAppointment = new ArrayList<DateWiseAppointmentModel>();
		Cursor cursor = null;
		// Every appointment is returned with no filtering or ordering. An empty table gives an
		// empty list.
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

	@Override
	public int fetchTodaysAppointmentCount(){
		int mDate = 0;
		Calendar currentDateCalendar = null, appointmentDateCalendar = null;

		currentDateCalendar = Calendar.getInstance();
		currentDateCalendar.set(Calendar.MILLISECOND, 0);
		currentDateCalendar.set(Calendar.SECOND, 0);
		// HOUR with AM_PM set to 0 truncates to local midnight, giving the same result as
		// HOUR_OF_DAY = 0; all five fields must be cleared or compareTo sees a leftover offset and
		// the day never matches.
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
					// Stored dates are shifted back from GMT before truncating, so "today" is
					// judged on the device's local day, matching currentDateCalendar built from
					// Calendar.getInstance().
					appointmentDateCalendar.setTimeInMillis(Utility.convertFromGmt(cursor.getLong(cursor.getColumnIndex("appointmentDate"))));
					appointmentDateCalendar.set(Calendar.MILLISECOND, 0);
					appointmentDateCalendar.set(Calendar.SECOND, 0);
					appointmentDateCalendar.set(Calendar.HOUR, 0);
					appointmentDateCalendar.set(Calendar.MINUTE, 0);
					appointmentDateCalendar.set(Calendar.AM_PM, 0);

					// compareTo compares full instants, so equality holds only when both calendars
					// were truncated the same way; only status 0 rows reach here, so the count is
					// of today's appointments with status 0.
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
					
					// A null subject is replaced with an empty string so callers never see null
					// there. The other text columns are passed through as read.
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

	@Override
	public long getCalculatedAmountOfCompletedAppointments(long pStartDate, long pEndDate){
		long mValue = 0;
		// Both bounds are inclusive and compared against the raw stored appointmentDate. Despite
		// the method name, no status filter is applied.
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
			// SUM always yields exactly one row, so moveToFirst succeeds. When no rows match, SUM
			// is NULL and getLong returns 0 for it.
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

	@Override
	public long getCalculatedAmountOfCompletedAppointmentsByCustomer(int pCustomerId) {
		long mValue = 0;

		// The join starts from Attendees, so only appointments where the customer is an attendee
		// are summed, not ones linked through Appointments.customerId.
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

	@Override
	public ArrayList<AppointmentModel> getDataForReport(boolean pSendDateWise,
			long pStartDate, long pEndDate) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
		SimpleDateFormat sdf, sdfTime;
		String dateFormatVal = sharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");

		ArrayList<AppointmentModel> arrList = new ArrayList<AppointmentModel>();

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
			// Both formatters use GMT because the stored values are formatted as-is. The local
			// shift is applied only for the day filter above, so the printed times are the stored
			// clock times.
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
					// The report filters on the local calendar day of the appointment, so
					// pStartDate and pEndDate are compared against that day's local midnight, not
					// the stored instant. A 23:30 appointment on the end day still passes when
					// pEndDate is that day's midnight.
					appointmentDateCalendar.setTimeInMillis(Utility.convertFromGmt(date));
					appointmentDateCalendar.set(Calendar.MILLISECOND, 0);
					appointmentDateCalendar.set(Calendar.SECOND, 0);
					appointmentDateCalendar.set(Calendar.MINUTE, 0);
					appointmentDateCalendar.set(Calendar.HOUR, 0);
					appointmentDateCalendar.set(Calendar.AM_PM, 0);
					long tempAppointmentDate = appointmentDateCalendar.getTimeInMillis();

					if(tempAppointmentDate >= pStartDate && tempAppointmentDate <= pEndDate){
						condition = true;
					}
					else{
						condition = false;
					}

					// When pSendDateWise is false the range test is overridden and every
					// appointment is reported.
					if(!pSendDateWise){
						condition = true;
					}

					if(condition){
						// date still holds the unconverted appointmentDate here; it is reused
						// below for the other time columns.
						model.setAppointmentDate(sdf.format(date));

						date = cursor.getLong(cursor.getColumnIndex("toAppointmentTime"));
						// A value of 0 or less is treated as "no time set" and becomes an empty
						// string rather than the 1970 epoch.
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

						int status = cursor.getInt(cursor.getColumnIndex("status"));
						// Status 1 is shown as completed and 2 as cancelled. Any other value,
						// including the 0 used for today's count, gets an empty label.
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

						// This issues one extra query per reported appointment, so report cost
						// grows with the number of rows.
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
	 * Fills the name, contact, email and address fields with one line per attendee, in the same
	 * order in each field. With no attendees all four are empty strings, which replaces any
	 * single-customer values already on the model.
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
					// The separator is dropped on the last row so no trailing newline is left. All
					// four fields share the same separator so that line i refers to the same
					// attendee in each.
					if(attendeeCursor.isLast()){
						strSeparator = "";
					}
					attendeesNames = attendeesNames + temp + strSeparator;

					temp = attendeeCursor.getString(attendeeCursor.getColumnIndex("countryCode"));
					// Null columns are concatenated as the text "null" rather than skipped.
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
	 * Returns one SMS target when the appointment has its own customer, otherwise one per
	 * attendee. An unknown id gives an empty list.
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

					// A customerId of 0 or less means the appointment has no single customer, so
					// recipients come from the Attendees table instead.
					if(customerId > 0){
						AppointmentModel model = new AppointmentModel();
						model.setCustomerName(cursor.getString(cursor.getColumnIndex("customerName")));
						model.setAppointmentType(appointmentType);

						cCode = cursor.getString(cursor.getColumnIndex("countryCode"));
						cNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
						// Country code and number are joined with no separator; a null part
						// becomes the text "null".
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

					// customerId is the method argument, so for ids of 0 or less the list is
					// always empty even though the query ran.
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
	 * Always returns a model, never null. If the appointment is not found, its fields stay at the
	 * model's defaults.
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
					// setId receives the customer id, not the appointment id; callers can read it
					// to tell a single customer from a group.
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

									attendeesNames = attendeesNames + attendeeCursor.getString(attendeeCursor.getColumnIndex("customerName"));

									// Attendee names are comma-separated here but
									// newline-separated in setAttendeesInfo; the last name gets no
									// separator.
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
	 * The caller owns the returned cursor and must close it. It is null if the query throws,
	 * because the exception is swallowed.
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
}
