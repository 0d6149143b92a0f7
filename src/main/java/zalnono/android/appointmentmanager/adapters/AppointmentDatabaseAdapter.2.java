package zalnono.android.appointmentmanager.adapters;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.util.ArrayList;

import zalnono.android.appointmentmanager.HomeScreenActivity;

public class AppointmentDatabaseAdapter implements DatabaseInterface {
	private static Context mContext;
	private SQLiteDatabase sqLiteDatabase;
	
	@Override
	public long saveReminder(int appoitmentId, long reminderDate,  int remindBeforeFlag )
	{
		long id=0;
		long reminderId=0;
		
		String query="select _id from AppointmentReminder where appointmentId = "+appoitmentId;
		Cursor cursor=null;
		try
		{
			cursor = sqLiteDatabase.rawQuery(query, null);
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
		if(cursor!=null)
		{
			if(cursor.moveToFirst())
				reminderId = cursor.getLong(cursor.getColumnIndex("_id"));
		}
		
			ContentValues initialValues = new ContentValues();
			initialValues.put("appointmentId", appoitmentId);
			initialValues.put("reminderDate", reminderDate);
			initialValues.put("remindBeforeFlag", remindBeforeFlag);
			
			// Only the first matching row is read. 0 means no reminder exists yet, so one is
			// inserted. An existing reminder with a zero flag or zero date is deleted and 0 is
			// returned; otherwise it is updated and its own _id is returned.
			if( reminderId == 0 )
			{
				id = sqLiteDatabase.insert("AppointmentReminder", null, initialValues);
			}
			else if(( remindBeforeFlag == 0 ) || ( reminderDate == 0 ))
			{
				sqLiteDatabase.delete("AppointmentReminder", "_id = " + reminderId, null);
			}
			else
				{
				sqLiteDatabase.update("AppointmentReminder", initialValues, "_id = " + reminderId, null);
				id = reminderId;
			}
			
		return id;
	}


	/**
	 * This always inserts a new row, even when one already exists for the appointment. The -1 that
	 * insert returns on failure is kept in the int result.
	 */
	public int saveCustomerReminder(int appoitmentId, long reminderDate,  int remindBeforeFlag, int reminderCode )
	{
		int id=0;
		
			ContentValues initialValues = new ContentValues();
			initialValues.put("appointmentId", appoitmentId);
			initialValues.put("reminderDate", reminderDate);
			initialValues.put("remindBeforeFlag", remindBeforeFlag);		
			initialValues.put("reminderCode", reminderCode);
			
			try
			{
				id = (int) sqLiteDatabase.insert("SMSReminder", null, initialValues);
			}
			catch (SQLException e) 
			{
			}
			
		return id;
	}

	/**
	 * This always inserts a new row. A failed insert shows the exception text as a toast through
	 * the static context.
	 */
	public int saveCustomerEventsReminder(int customerId, long reminderDate, int reminderCode )
	{
		int id=0;
			ContentValues initialValues = new ContentValues();
			initialValues.put("customerId", customerId);
			initialValues.put("reminderDate", reminderDate);
			initialValues.put("reminderCode", reminderCode);
			try
			{
				id = (int) sqLiteDatabase.insert("EventReminder", null, initialValues);				
			}
			catch (SQLException e) 
			{
				Toast.makeText(mContext, e+"", Toast.LENGTH_SHORT).show();
			}			
		return id;
	}
	
	/**
	 * Removes every SMSReminder row for the appointment; SQL errors are ignored.
	 */
	public void flushCustomerReminders(int appointmentId)
	{
		try
		{
			sqLiteDatabase.delete("SMSReminder", "appointmentId = " + appointmentId, null);
		}
		catch (SQLException e) 
		{
		}
	}

	/**
	 * Removes every EventReminder row for the customer; SQL errors are ignored.
	 */
	public void flushCustomerEventReminders(int customerId)
	{
		try
		{
			sqLiteDatabase.delete("EventReminder", "customerId = " + customerId, null);
		}
		catch (SQLException e) 
		{
		}
	}

	
	@Override
	public int[] saveSMSReminder(int appoitmentId, long reminderDate,  int remindBeforeFlag, int reminderCode )
	{
		long id=0;
		long reminderId=0;
		int reminderC=0;
		
		// The result always has two slots. For example, an update of row 7 whose stored code is
		// 1234 returns {7, 1234}. A fresh insert returns {newId, 0}.
		int idsArray[] = new int[2]; // 0 element is the id of saved reminderd date 
		                            //1 element is the previous reminder code 
		
		String query="select _id, reminderCode from SMSReminder where appointmentId = "+appoitmentId;
		Cursor cursor=null;
		try
		{
			cursor = sqLiteDatabase.rawQuery(query, null);
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
		if(cursor!=null)
		{
			if(cursor.moveToFirst())
			{
				// If several rows match, the loop leaves the last row's _id and reminderCode in
				// place, and that row is the one updated or deleted.
				do{
					
					reminderId = cursor.getLong(cursor.getColumnIndex("_id"));
					reminderC = cursor.getInt(cursor.getColumnIndex("reminderCode"));
					
				}while(cursor.moveToNext());
				
				if(!cursor.isClosed())
					cursor.close();
			}
		}
		
			ContentValues initialValues = new ContentValues();
			initialValues.put("appointmentId", appoitmentId);
			initialValues.put("reminderDate", reminderDate);
			initialValues.put("remindBeforeFlag", remindBeforeFlag);		
			
			// reminderId stays 0 when no row exists for this appointment, so 0 means insert. Only
			// the insert writes reminderCode; an update keeps the code already stored.
			if( reminderId == 0 )
			{
				initialValues.put("reminderCode", reminderCode);
				id = sqLiteDatabase.insert("SMSReminder", null, initialValues);
			}
			else if(( remindBeforeFlag == 0 ) || ( reminderDate == 0 ))
			{
				sqLiteDatabase.delete("SMSReminder", "_id = " + reminderId, null);
			}
			else
				{
				sqLiteDatabase.update("SMSReminder", initialValues, "_id = " + reminderId, null);
				id = reminderId;
				}
			
	    idsArray[0] = (int)id;
	    idsArray[1] = reminderC;
	   
		return idsArray;
	}
	
	
	/**
	 * Only the first matching row's code is returned. 0 means no row was found or the query
	 * failed.
	 */
	public  int getSMSReminderCode( int  appoitmentId )
	{
		int reminderCode=0;
		String query="select reminderCode from SMSReminder where appointmentId = "+ appoitmentId;
		Cursor cursor = null;
		
		try
		{
			cursor = sqLiteDatabase.rawQuery(query, null);
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		
		if(cursor!=null)
		{
			if(cursor.moveToFirst())
			{
				reminderCode = cursor.getInt(cursor.getColumnIndex("reminderCode"));
			}
			
			if(!cursor.isClosed())
				cursor.close();
		}
		return reminderCode;
	}
	
/**
 * Returns every code stored for the appointment in cursor order. The list is empty when there are
 * none or the query failed.
 */
public  ArrayList<Integer> getSMSReminderCodes( int  appoitmentId )
{
	ArrayList<Integer> codeList = new ArrayList<Integer>();
	String query="select reminderCode from SMSReminder where appointmentId = "+ appoitmentId;
	Cursor cursor = null;
	
	try
	{
		cursor = sqLiteDatabase.rawQuery(query, null);
	}
	catch (SQLException e) 
	{
		e.printStackTrace();
	}
	
	if(cursor!=null)
	{
		if(cursor.moveToFirst())
		{
			do
			{
				int reminderCode = cursor.getInt(cursor.getColumnIndex("reminderCode"));
			    codeList.add(reminderCode);
			}while(cursor.moveToNext());		
		}

		if(!cursor.isClosed())
			cursor.close();
	}
	return codeList;
}

/**
 * Same as the appointment version, but keyed on customerId in EventReminder.
 */
public  ArrayList<Integer> getEventSMSReminderCodes( int  customerId )
{	
	ArrayList<Integer> codeList = new ArrayList<Integer>();
	String query="select reminderCode from EventReminder where customerId = "+ customerId;
	Cursor cursor = null;
	
	try
	{
		cursor = sqLiteDatabase.rawQuery(query, null);
	}
	catch (SQLException e) 
	{
		e.printStackTrace();
	}
	
	if(cursor!=null)
	{
		if(cursor.moveToFirst())
		{
			do
			{
				int reminderCode = cursor.getInt(cursor.getColumnIndex("reminderCode"));
			    codeList.add(reminderCode);
			}while(cursor.moveToNext());		
		}

		if(!cursor.isClosed())
			cursor.close();
	}
	return codeList;
}

	
	
	
	@Override
	public void deleteReminder( int reminderId )
	{
		// With no open database these deletes do nothing.
		if(sqLiteDatabase != null)
		{
			sqLiteDatabase.delete("AppointmentReminder", "_id = " + reminderId, null);
		}
	}
	
	public void deleteReminderOfAppointment( int appointmentId )
	{
		if(sqLiteDatabase != null)
		{
			sqLiteDatabase.delete("AppointmentReminder", "appointmentId = " + appointmentId, null);
		}
	}

	public boolean deleteSMSReminder(int reminderCode)
	{
		boolean deleted=false;
		if(sqLiteDatabase != null)
		{
			// The return value reflects only SMSReminder rows. SentHistory rows with the same code
			// are removed either way.
			if(sqLiteDatabase.delete("SMSReminder", "reminderCode = " + reminderCode, null)>0)
				deleted=true;
			else
				deleted=false;
			
			sqLiteDatabase.delete("SentHistory", "reminderCode = " + reminderCode, null);
		}
		return deleted;
	}	
	
	public boolean deleteReminderFromReceiver( int appointmentId )
	{
		boolean deleted=false;
		
		if(sqLiteDatabase != null)
		{
			// Returns true when at least one reminder row for the appointment was removed. With no
			// open database it returns false.
			if(sqLiteDatabase.delete("AppointmentReminder", "appointmentId = " + appointmentId, null)>0)
				deleted=true;
			else
				deleted=false;
		}
		return deleted;
	}
	
	@Override
	public long saveTemplate(int templateType, String title, String emailSubject,  String templateBody, boolean isUpdate, int templateId )
	{
		long id = 0;
		
		try{
			ContentValues initialValues = new ContentValues();
				
			initialValues.put("templateType", templateType);
			initialValues.put("title", title);
			initialValues.put("emailSubject", emailSubject);
			initialValues.put("templateBody", templateBody);
			
			// On update the return value is the number of rows changed, not a row id. Insert
			// returns the new row id, or -1 on failure.
			if(isUpdate)
			{
				id = sqLiteDatabase.update("MessageTemplates", initialValues, "_id = " + templateId, null);
			}
			else
			{
				id = sqLiteDatabase.insert("MessageTemplates", null, initialValues);
			}
		}catch(SQLException e)
		
		{
			
		}
		return id;
	}
	
	@Override
	public long addAttendee(int customerId ,int appointmentId)
	{
		long id = 0;
		try{
			ContentValues initialValues = new ContentValues();
			initialValues.put("customerId", customerId);
			initialValues.put("appointmentId", appointmentId);
	
			id = sqLiteDatabase.insert("Attendees", null, initialValues);
		}catch(SQLException e)
		
		{
		
		}
		return id;
	}
	
	public long AddCustomer( String customerName, String countryCode, String phoneNumber, String email, String address )
	{
		long id = 0;
		try{
			ContentValues initialValues = new ContentValues();
			initialValues.put("customerName", customerName);
			initialValues.put("countryCode", countryCode);
			initialValues.put("phoneNumber", phoneNumber);
			initialValues.put("email", email);
			initialValues.put("address", address);
	
			id = sqLiteDatabase.insert("Customers", null, initialValues);
		}catch(SQLException e)
		
		{
		
		}
		return id;
	}
	
	@Override
	public long updateOrAddCustomer(String customerName, String countryCode, String phoneNumber, String email, String address, String contactPhoto) 
	{
		long customerId=0;
		String query;
		String queryArg;
		// An existing customer is matched by phone number when it is non-empty, otherwise by name.
		// String.valueOf turns a null name into the text "null" for the lookup.
		if(phoneNumber!=null)
		{
			if(phoneNumber.length()!=0)
			{
				query = "Select _id from Customers Where phoneNumber = ?";
				queryArg = phoneNumber;
			}
			else
			{
				query = "Select _id from Customers Where customerName = ?";
				queryArg = String.valueOf(customerName);
			}
		}
		else
		{
			query = "Select _id from Customers Where customerName = ?";
			queryArg = String.valueOf(customerName);
		}
		
		Cursor cursor=null;
		try
		{
			cursor = sqLiteDatabase.rawQuery(query, new String[] { queryArg });
		}
		catch (SQLException e) 
		{
		}
		
		if(cursor!=null)
		{
			if(cursor.moveToFirst())
				customerId = cursor.getLong(cursor.getColumnIndex("_id"));
		}
		
		long id=0;
		
		ContentValues initialValues = new ContentValues();
			initialValues.put("customerName", customerName);
			initialValues.put("countryCode", countryCode);
			initialValues.put("phoneNumber", phoneNumber);
			initialValues.put("email", email);
			initialValues.put("address", address);
		
		// A new customer also gets an Attendees row with appointmentId 0, which is not tied to any
		// appointment. An update adds no such row.
		if ( customerId > 0)		// check for customer is exist or not
		{
			sqLiteDatabase.update("Customers", initialValues, "_id = " + customerId, null);	
			id = customerId;
		}
		else
		{
			// insert returns -1 on failure, and that -1 would then be stored as the customerId of
			// the Attendees row.
			id = sqLiteDatabase.insert("Customers", null, initialValues);	
		    
			ContentValues initialValuesForAttendees = new ContentValues();
			initialValuesForAttendees.put("customerId", id);
			initialValuesForAttendees.put("appointmentId", 0);
			
			sqLiteDatabase.insert("Attendees", null, initialValuesForAttendees);	
		
		}
		return id;
	}
	
	/**
	 * Only a change that actually hit a row resets the home screen's previous filter, so an
	 * unknown appointmentId leaves the filter as it was.
	 */
	public long updateAppointmentStatus(int appointmentId,int status, int amount){
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("status", status);
		initialValues.put("amount", amount);
		
		int affected = sqLiteDatabase.update("Appointments", initialValues,"_id = " + appointmentId, null);
		 
		if(affected > 0)
			HomeScreenActivity.mResetPreviousFilter();
		return affected;
	}
	

/**
 * Returns the number of rows updated, which is 0 when appointmentId matches nothing.
 */
public int updateServerId(int appointmentId,String serverID){
		
		ContentValues initialValues = new ContentValues();
		initialValues.put("savedAppointmentIdToServer", serverID);
		int affected = sqLiteDatabase.update("Appointments", initialValues,"_id = " + appointmentId, null);
		 
		return affected;
	}
	
	@Override
	public long updateCustomer(int customerId, String customerName, String countryCode, String phoneNumber, String email, String address) 
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("customerName", customerName);
		initialValues.put("countryCode", countryCode);
		initialValues.put("phoneNumber", phoneNumber);
		initialValues.put("email", email);
		initialValues.put("address", address);
	
		// Returns the number of rows updated, not an id, even though the type is long.
		int affected = sqLiteDatabase.update("Customers", initialValues, "_id = " + customerId, null);	
		
		return affected;
	}
	
	@Override
	public long saveAppointment(int customerId, long appointmentDate, int appointmentTypeId,  String appointmentNote, long toTime, String location, String savedAppointmentIdToserver, String addedBy, String appDate )
	{
		long id = 0;
		try{
			
			ContentValues initialValues = new ContentValues();
		
			initialValues.put("customerId", customerId);
			initialValues.put("appointmentDate", appointmentDate);
			initialValues.put("appointmentTypeId", appointmentTypeId);
			initialValues.put("note", appointmentNote);
			initialValues.put("toAppointmentTime", toTime);
			initialValues.put("location", location);
			initialValues.put("savedAppointmentIdToServer", savedAppointmentIdToserver);
			initialValues.put("addedBy", addedBy);
			initialValues.put("appDate", appDate);
			
			
			id = sqLiteDatabase.insert("Appointments", null, initialValues);
		}catch(SQLException e)
		{
		
		}
		return id;
		
	}
	
	public long updateAppointment(int customerId, long appointmentDate, int appointmentTypeId,  String appointmentNote, long toTime, String location, String savedAppointmentIdToserver, String addedBy,int statusFlag,long amount )
	{
		long id = 0;
		try{
			
			ContentValues initialValues = new ContentValues();
		
			initialValues.put("customerId", customerId);
			initialValues.put("appointmentDate", appointmentDate);
			initialValues.put("appointmentTypeId", appointmentTypeId);
			initialValues.put("note", appointmentNote);
			initialValues.put("toAppointmentTime", toTime);
			initialValues.put("location", location);
			initialValues.put("savedAppointmentIdToServer", savedAppointmentIdToserver);
			initialValues.put("addedBy", addedBy);
			initialValues.put("status", statusFlag);
			initialValues.put("amount", amount);
		
			// Rows are matched on the server id passed in, not on a local _id. String.valueOf
			// makes a null server id the text "null".
			sqLiteDatabase.update("Appointments", initialValues, "savedAppointmentIdToServer = ?", new String[] { String.valueOf(savedAppointmentIdToserver) });
		}catch(SQLException e)
		{
			
		}
		return id;
		
	}
	
	@Override
	public long saveAppointmentTypes(String typeName, int typeId, String color, long amount, String duration )
	{
		long id = 0;
		try{
			
			ContentValues initialValues = new ContentValues();
			initialValues.put("typeColor", color);
			initialValues.put("typeName", typeName);
			initialValues.put("defaultAmount", amount);
			initialValues.put("defaultDuration", duration);
			
			// typeId 0 means insert. A name that already exists, compared case-insensitively,
			// returns -1 instead of writing. On update, id is the number of affected rows, not the
			// row id.
			if ( typeId== 0)
			{
				boolean isExist = checkDuplicateTypeForInsert(typeName);
				if ( ! isExist )
				{
					id = sqLiteDatabase.insert("AppointmentTypes", null, initialValues);	
				}
				else{
					id=-1;
				}
			}
			else
			{
				boolean isExist = checkDuplicateTypeForUpdate(typeName, typeId);
				if ( ! isExist )
					id = sqLiteDatabase.update("AppointmentTypes", initialValues, "_id = " + typeId, null);
				else
					id = -1;
			}
		}catch(SQLException e)
		{
			
		}
		return id;
	}
	
	
	
	public boolean checkDuplicateTypeForInsert ( String typeName )
	{
		boolean exist = false;
		
				
		String query = "SELECT _id FROM AppointmentTypes WHERE typeName = ? COLLATE NOCASE";
		Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] { String.valueOf(typeName) });
		if (cursor != null )
		{
			// Any match, whatever its case under NOCASE, counts as a duplicate.
			if ( cursor.getCount() > 0)
				exist = true;
			else
				exist = false;
		}
		else
			exist = false;

		return exist;
	}
	
	public boolean checkDuplicateTypeForUpdate ( String typeName, int typeId )
	{
		boolean exist = false;
		
				
		// The type's own row is excluded, so a rename that only changes letter case is not treated
		// as a duplicate.
		String query = "SELECT _id FROM AppointmentTypes WHERE typeName = ? COLLATE NOCASE AND _id <> "+typeId;
		Cursor cursor = sqLiteDatabase.rawQuery(query, new String[] { String.valueOf(typeName) });
		if (cursor != null )
		{
			if ( cursor.getCount() > 0)
				exist = true;
			else
				exist = false;
		}
		else
			exist = false;

		return exist;
	}

	
}
