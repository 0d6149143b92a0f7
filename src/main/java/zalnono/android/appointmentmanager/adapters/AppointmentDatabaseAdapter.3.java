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

public class AppointmentDatabaseAdapter implements DatabaseInterface {

	private SQLiteDatabase sqLiteDatabase;
	private static Context mContext;
	private int totalAppointmentCount = 0;
	private long mAppointmentAmountTotal;

	@Override
	public ArrayList<AppointmentModel> fetchAppointmentsByDateSort(
			long fromDate, long toDate, int filterFlag, int statusFilterFlag,
			boolean isThisCustomerMode) {
		ArrayList<AppointmentModel> appointments = new ArrayList<AppointmentModel>();
		SharedPreferences mSharedPref = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Cursor cursor = null;

		// Query with Toappointmenttime
		String query = "SELECT Appointments._id appointmentId, Appointments.customerId customerId, Appointments.appointmentDate appointmentDate"
		+ ", Appointments.toAppointmentTime toAppointmentTime"
		+ ", Appointments.location location, Appointments.note note"
		+ ", Appointments.addedBy addedBy, Appointments.isSync isSync"
		+ ", Appointments.isSyncToGoogleCal isSyncToGoogleCal, Appointments.savedAppointmentIdToServer savedAppointmentIdToServer"
		+ ", Customers.customerName customerName, Customers.countryCode countryCode"
		+ ", Customers.phoneNumber phoneNumber, Customers.email email, Customers.address address, Customers.contactPhoto contactPhoto"
		+ ", Appointments.appointmentTypeId appointmentTypeId, Appointments.status status, Appointments.amount amount"
		+ ", AppointmentTypes.typeName typeName, AppointmentTypes.typeColor typeColor"
		+ ", AppointmentReminder.remindBeforeFlag remindBeforeFlag"
		+ " FROM Appointments LEFT OUTER JOIN Customers ON Customers._id = Appointments.customerId"
		+ " LEFT OUTER JOIN AppointmentTypes ON AppointmentTypes._id = Appointments.appointmentTypeId"
		+ " LEFT OUTER JOIN AppointmentReminder ON AppointmentReminder.appointmentId = Appointments._id ";
		String whereCondition = "";

		// Filter by status (3 = pending appointments whose date has passed)
		if (filterFlag == 5) {
			// Any other non-negative status is matched literally. A negative statusFilterFlag adds
			// no WHERE clause, so all statuses are returned.
			if (statusFilterFlag >= 0 && statusFilterFlag != 3) {
				whereCondition = "WHERE Appointments.status = "
						+ statusFilterFlag + " ";
			} else if (statusFilterFlag == 3) {
				// Status 3 is not stored. It is derived as status 0 with an appointment date
				// earlier than the current epoch millis at query time.
				whereCondition = "WHERE Appointments.status = 0 AND appointmentDate < "
						+ System.currentTimeMillis();
			} else
				whereCondition = "";
		}
		// Only appointments saved to the server
		if (filterFlag == 0) {
			// Filter 0 replaces any earlier condition. The 5 and 0 branches never combine.
			whereCondition = "WHERE Appointments.savedAppointmentIdToServer<>0";
		}

		// Appended whether or not a WHERE clause was built. With no filter the query is ordered
		// but returns every appointment.
		whereCondition += " ORDER BY Appointments.appointmentDate DESC";

		query += whereCondition;

		try {
			cursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Counted fresh on every call, independent of the filters applied here.
		totalAppointmentCount = getTotalAppointmentCount2(isThisCustomerMode);

		String pattern = mSharedPref.getString(
				ConstantsBunch.KEY_DATE_FORMAT,
				"dd-MMM-yyyy");

		SimpleDateFormat df = new SimpleDateFormat(pattern + " hh:mm a",
				Locale.getDefault());
		// Dates are formatted in GMT so the stored millis print as written, without a device time
		// zone shift.
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a",
				Locale.getDefault());
		timeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Reset only when the query returns rows. With an empty result the previous call's
				// total is kept.
				mAppointmentAmountTotal = 0;
				Calendar appointmentDateCalendar = Calendar.getInstance();
				do {
					long appointmentDate = cursor.getLong(cursor
							.getColumnIndex("appointmentDate"));
					long appointmentToTime = cursor
							.getLong(cursor
									.getColumnIndex("toAppointmentTime"));
					// The stored value is shifted with Utility.convertFromGmt before truncation,
					// so the day boundary is taken from the converted time rather than the raw
					// stored millis.
					appointmentDateCalendar.setTimeInMillis(Utility
							.convertFromGmt(appointmentDate));

					// Truncates to the start of the local day so one appointment compares as a
					// date, not a moment. Setting HOUR and AM_PM to 0 gives midnight. For example,
					// 3:45 PM on a day becomes 12:00 AM of that same day. Clearing only HOUR would
					// leave a PM time at noon.
					appointmentDateCalendar
							.set(Calendar.MILLISECOND, 0);
					appointmentDateCalendar.set(Calendar.SECOND, 0);
					appointmentDateCalendar.set(Calendar.MINUTE, 0);
					appointmentDateCalendar.set(Calendar.HOUR, 0);
					appointmentDateCalendar.set(Calendar.AM_PM, 0);
					long tempAppointmentDate = appointmentDateCalendar
							.getTimeInMillis();

					// Both ends are inclusive, so fromDate and toDate are expected to be day
					// starts in the same local calendar as tempAppointmentDate.
					boolean filterCondition = (tempAppointmentDate >= fromDate && tempAppointmentDate <= toDate);

					// Filters 5 and 6 ignore the date range. For filter 5 the status is already
					// narrowed by the SQL WHERE clause.
					if (filterFlag == 6) {
						filterCondition = true;
					}

					if (filterFlag == 5) {
						filterCondition = true;
					}

					// Filter 0 ignores the date range only when a BusinessId other than "0" is
					// stored. Otherwise rows saved to the server are still limited to
					// fromDate..toDate.
					if (!mSharedPref.getString("BusinessId",
							"0").equals("0")
							&& filterFlag == 0) {
						filterCondition = true;
					}

					if (filterCondition) {

						String appoDateString = "";
						// A date of 0 or less leaves the display string empty. An end time is
						// appended only when the start date is also positive.
						if (appointmentDate > 0) {
							appoDateString = df.format(appointmentDate);
							if (appointmentToTime > 0) {
								appoDateString += " to "
										+ timeFormatter
												.format(appointmentToTime);
							}
						}

						String typeName = cursor
								.getString(cursor
										.getColumnIndex("typeName"));
						String color = cursor
								.getString(cursor
										.getColumnIndex("typeColor"));
						// A missing appointment type arrives as null through the LEFT OUTER JOIN.
						// A grey colour and an empty name are used instead.
						if (color == null)
							color = "#D9D9D9";
						if (typeName == null)
							typeName = "";
						long amount = cursor.getLong(cursor.getColumnIndex("amount"));
						String note = cursor.getString(cursor.getColumnIndex("note"));
						int appointmentId = cursor.getInt(cursor.getColumnIndex("appointmentId"));
						// Runs one extra COUNT query per listed appointment.
						int smsReminderCount = getSMSReminderCountOfAppointment(appointmentId);
						
						AppointmentModel appointmentModel = new AppointmentModel(
								cursor.getInt(cursor
										.getColumnIndex("appointmentId")),
								cursor.getString(cursor
										.getColumnIndex("customerName")),
								cursor.getString(cursor
										.getColumnIndex("countryCode")),
								cursor.getString(cursor
										.getColumnIndex("phoneNumber")),
								appoDateString, appointmentDate,
								cursor.getString(cursor
										.getColumnIndex("address")),
								cursor.getString(cursor
										.getColumnIndex("email")),
								typeName, color, false,
								cursor.getInt(cursor.getColumnIndex("status")),
								note,
								amount,
								cursor.getInt(cursor
										.getColumnIndex("remindBeforeFlag")),
								smsReminderCount, 0,
								cursor.getString(cursor
										.getColumnIndex("location")),
								cursor.getInt(cursor.getColumnIndex("isSync")),
								cursor.getString(cursor.getColumnIndex("contactPhoto")),
								cursor.getString(cursor.getColumnIndex("addedBy")),
								cursor.getString(cursor.getColumnIndex("savedAppointmentIdToServer")), 
								cursor.getString(cursor.getColumnIndex("isSyncToGoogleCal")));
						// Customer mode keeps appointments with a customer; otherwise
						// appointments without one are kept together with their attendees
						int currentCustomerId = cursor
								.getInt(cursor
										.getColumnIndex("customerId"));
						// In customer mode only rows with a customer are kept. Outside it only
						// rows without a customer are kept, and their attendees are loaded.
						// Customer rows are dropped in that mode.
						if (isThisCustomerMode || currentCustomerId > 0) {
							if (isThisCustomerMode)
								if (currentCustomerId > 0) {
									mAppointmentAmountTotal += amount;
									appointments.add(appointmentModel);
								}
						} else {
							ArrayList<AttendeeModel> attendeesList = getAttendeesListByAppointment(appointmentId);
							appointmentModel.setAttendeesList(attendeesList);
							appointments.add(appointmentModel);

						}
						mAppointmentAmountTotal += amount;
					}
				} while (cursor.moveToNext());
				if (!cursor.isClosed())
					cursor.close();

			}
		}
		return appointments;
	}

	// For migration
	public Cursor fetchAppointmentsForMigration(){
		Cursor cursor=null;
		String query="SELECT Appointments._id appointmentId,Appointments.appDate appDate"
				+ ", Appointments.location location, Appointments.note note"
				+ ", Appointments.appointmentTypeId appointmentTypeId, Appointments.status status"
				+ ", Appointments.amount amount, Appointments.receivedAmount receivedAmount, Appointments.balaceAmount balaceAmount"
				+ " FROM Appointments" 
				+ " INNER JOIN AppointmentTypes ON AppointmentTypes._id = Appointments.appointmentTypeId"
				+ " ORDER BY Appointments.appointmentDate DESC LIMIT 250";
					try{
						cursor=sqLiteDatabase.rawQuery(query, null);
					}catch(SQLException ex)
					{
						ex.printStackTrace();
					}
			
		// The cursor is returned open, or null after a SQLException. The caller is responsible for
		// closing it.
		return cursor;
		
	}
	/**
	 * @param appointmentId
	 * @return Gets the SMSReminderCount By AppointmentId From Local Db
	 */
	private int getSMSReminderCountOfAppointment(int appointmentId) {
		Cursor cursor = null;
		int reminderCount = 0;
		// COUNT(1) always yields one row, so a missing reminder gives 0.
		cursor = sqLiteDatabase.rawQuery("SELECT COUNT(1) reminderCount FROM SMSReminder WHERE appointmentId = "
						+ appointmentId, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				reminderCount = cursor.getInt(cursor
						.getColumnIndex("reminderCount"));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return reminderCount;
	}

	/*
	 * Returns the non-cancelled appointments whose date (dd-MMM-yyyy, GMT)
	 * equals selectedDate.
	 */
	public ArrayList<AppointmentModel> fetchAppointmentsByDate(
			String selectedDate, boolean isThisCustomerMode) {
		ArrayList<AppointmentModel> appointments = new ArrayList<AppointmentModel>();
		// Cancelled appointments (status 2) are excluded in both modes. The mode only switches
		// between customerId > 0 and customerId == 0.
		String whereCondition = "WHERE Appointments.customerId > 0 AND Appointments.status <> 2 ORDER BY appointmentDate DESC";
		if (!isThisCustomerMode) {
			whereCondition = "WHERE Appointments.customerId == 0 AND Appointments.status <> 2 ORDER BY appointmentDate DESC";
		}
		Cursor cursor = null;
		String query = "SELECT Appointments._id appointmentId, Appointments.customerId customerId, Appointments.status status, Appointments.appointmentDate appointmentDate"
				+ ", Appointments.toAppointmentTime toAppointmentTime"
				+ ", Appointments.location location, Customers.customerName customerName, AppointmentTypes.typeName typeName, AppointmentTypes.typeColor typeColor"
				+ " FROM Appointments LEFT OUTER JOIN Customers ON Customers._id = Appointments.customerId"
				+ " LEFT OUTER JOIN AppointmentTypes ON AppointmentTypes._id = Appointments.appointmentTypeId "
				+ whereCondition;
		try {
			cursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy",
				Locale.getDefault());
		dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a",
				Locale.getDefault());
		timeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					AppointmentModel model = new AppointmentModel();
					long date = cursor.getLong(cursor
							.getColumnIndex("appointmentDate"));
					int status = cursor.getInt(cursor
							.getColumnIndex("status"));

					String dateString = dateFormatter.format(date);

					// Matching uses text, so selectedDate must use the dd-MMM-yyyy pattern with
					// the device's default locale month names, in GMT.
					if (dateString.equals(selectedDate)) {
						int appointmentId = cursor.getInt(cursor
								.getColumnIndex("appointmentId"));
						int customerId = cursor.getInt(cursor
								.getColumnIndex("customerId"));
						String endTime = "";
						long endTimeValue = cursor
								.getLong(cursor
										.getColumnIndex("toAppointmentTime"));
						if (endTimeValue > 0) {
							endTime = " to " + timeFormatter.format(endTimeValue);
						}
						model.setId(appointmentId);
						// Only the time part is shown, because the date is already known to equal
						// selectedDate.
						model.setAppointmentDate(timeFormatter.format(date)
								+ endTime);
						// Status 2 is filtered out by the query, and any other status leaves the
						// status string unset.
						if (status == 1) {
							model.setStatusString(" Completed");
						}
						if (status == 0) {
							model.setStatusString(" Pending");
						}
						

						String customerName = cursor
								.getString(cursor
										.getColumnIndex("customerName"));
						model.setCustomerName(customerName);
						String typeName = cursor.getString(cursor
								.getColumnIndex("typeName"));
						String color = cursor
								.getString(cursor
										.getColumnIndex("typeColor"));
						if (color == null)
							color = "#D9D9D9";

						if (typeName == null)
							typeName = "";
						model.setAppointmentType(typeName);
						model.setTypeColor(color);
						String location = cursor
								.getString(cursor
										.getColumnIndex("location"));
						// Location can be null and is replaced by an empty string before it is
						// stored.
						if (location == null)
							location = "";
						model.setLocation(location);
						// Customer mode keeps appointments with a customer; otherwise
						// appointments without one are kept together with their attendees
						if (isThisCustomerMode || customerId > 0) {
							if (isThisCustomerMode)
								if (customerId > 0) {
									appointments.add(model);
								}
						} else {
							ArrayList<AttendeeModel> attendeesList = getAttendeesListByAppointment(appointmentId);
							model.setAttendeesList(attendeesList);
							appointments.add(model);
						}

					}
				} while (cursor.moveToNext());
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return appointments;
	}

	/**
	 * @param appointmentId
	 * @return Retuns the List of attendees present for the specific
	 *         appointmentId from local db.
	 */
	public ArrayList<AttendeeModel> getAttendeesListByAppointment(
			int appointmentId) {
		ArrayList<AttendeeModel> attendeesList = new ArrayList<AttendeeModel>();
		Cursor cursor = null;
		String attendeeQuery = "SELECT Customers.customerName customerName, Customers.countryCode countryCode, Customers.phoneNumber phoneNumber, Customers.email email"
				+ ", Customers.address address, Customers.contactPhoto contactPhoto, Attendees.customerId customerId, Attendees.appointmentId appointmentId"
				+ " FROM Attendees INNER JOIN Customers ON Customers._id = Attendees.customerId"
				+ " WHERE Attendees.appointmentId = " + appointmentId;

		try {
			cursor = sqLiteDatabase.rawQuery(attendeeQuery, null);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					AttendeeModel model = new AttendeeModel(
							cursor.getString(cursor
									.getColumnIndex("customerName")),
							cursor.getString(cursor
									.getColumnIndex("countryCode")),
							cursor.getString(cursor
									.getColumnIndex("phoneNumber")),
							cursor.getString(cursor
									.getColumnIndex("email")),
							cursor.getString(cursor
									.getColumnIndex("address")),
							false,
							cursor.getString(cursor
									.getColumnIndex("contactPhoto")));
					attendeesList.add(model);
				} while (cursor.moveToNext());
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return attendeesList;
	}
	// For migration
   public Cursor getContactsByAppointmentForMigration(int appointmentId)
   {
	   Cursor cursor = null;
		String attendeeQuery = "SELECT Customers.customerName customerName, Customers.countryCode countryCode, Customers.phoneNumber phoneNumber, Customers.email email"
				+ ", Customers.address address, Customers.customerNote customerNote, Attendees.customerId customerId, Attendees.appointmentId appointmentId"
				+ " FROM Attendees INNER JOIN Customers ON Customers._id = Attendees.customerId"
				+ " WHERE Attendees.appointmentId = " + appointmentId;

		try {
			cursor = sqLiteDatabase.rawQuery(attendeeQuery, null);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		
		   // The cursor is returned open, or null on SQLException, for the caller to close.
		   return cursor;
   }
	public ArrayList<AttendeeModel> getAttendeeByAppointment(int appointmentId) {
		ArrayList<AttendeeModel> attendeesList = new ArrayList<AttendeeModel>();
		Cursor cursor = null;
		String attendeeQuery = "SELECT Customers.customerName customerName, Customers.countryCode countryCode, Customers.phoneNumber phoneNumber, Customers.email email"
				+ " FROM Attendees INNER JOIN Customers ON Customers._id = Attendees.customerId"
				+ " WHERE Attendees.appointmentId = " + appointmentId;

		try {
			cursor = sqLiteDatabase.rawQuery(attendeeQuery, null);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// Only name and contact fields are read. Address and photo are set to empty
					// strings.
					AttendeeModel model = new AttendeeModel(
							cursor.getString(cursor
									.getColumnIndex("customerName")),
							cursor.getString(cursor
									.getColumnIndex("countryCode")),
							cursor.getString(cursor
									.getColumnIndex("phoneNumber")),
							cursor.getString(cursor
									.getColumnIndex("email")),
							"", false, "");
					attendeesList.add(model);
				} while (cursor.moveToNext());
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return attendeesList;
	}

	/*
	 * Returns the number of appointments with a customer (customer mode) or
	 * without one.
	 */
	private int getTotalAppointmentCount2(boolean isThisCustomerMode) {
		int count = 0;
		Cursor cursor;

		// Uses <> 0 for customer mode, so negative customer ids are also counted as customer
		// appointments.
		String whereCondition = "WHERE customerId <> 0";
		if (!isThisCustomerMode) {
			whereCondition = "WHERE customerId = 0";
		}
		cursor = sqLiteDatabase.rawQuery("SELECT COUNT(1) appCount FROM Appointments "
				+ whereCondition, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(cursor
						.getColumnIndex("appCount"));

			}
		}
		return count;
	}

	/*
	 * Returns the AM and PM appointment counts per day of the given month
	 * (mm-yyyy) and fills CalendarAdapter.sDbDaysList with those days.
	 */
	public ArrayList<CountModel> getDataforCalendarOfMonth(
			String monthAndYear, boolean mIsThisCustomerMode) {
		 // The month argument must be zero-padded month, a dash, then a four-digit year, such as
		 // 03-2024, to match strftime('%m-%Y'). Days and hours come from 'unixepoch', which is
		 // UTC.
		 String whereCondition =   
                 "WHERE strftime('%m-%Y', appointmentDate/1000, 'unixepoch')= ? AND status <> 2 ";   
		
		ArrayList<CountModel> countList = new ArrayList<CountModel>();

		// Replaced on every call. Its entries align by index with countList, one day per
		// CountModel.
		CalendarAdapter.sDbDaysList = new ArrayList<Integer>();

		// Day is cast to integer so 05 becomes 5. AM covers hours 0 to 11 and PM covers hours 12
		// to 23 in UTC. A subquery with no matching rows yields null.
		String query = "SELECT CAST((strftime('%d', AppOuter.appointmentDate/1000, 'unixepoch')) AS integer) Day,(SELECT COUNT(*) AM FROM "+ 
                        "Appointments AppInner WHERE CAST((strftime('%H', AppInner.appointmentDate/1000, 'unixepoch')) as integer) <12 AND CAST((strftime('%d', AppInner.appointmentDate/1000, 'unixepoch')) AS integer) ="+
                        " CAST((strftime('%d', AppOuter.appointmentDate/1000, 'unixepoch')) AS integer) AND strftime('%m-%Y', AppInner." +  
                "appointmentDate/1000, 'unixepoch')= ? GROUP BY CAST((strftime('%d', AppInner.appointmentDate/1000, 'unixepoch')) AS integer)) AM, "+ 
                        "(SELECT COUNT(*) PM FROM Appointments AppInner WHERE CAST((strftime('%H', AppInner.appointmentDate/1000, 'unixepoch')) as integer) >=12 AND CAST((strftime('%d', AppInner.appointmentDate/1000, 'unixepoch')) AS integer) ="+ 
                         " CAST((strftime('%d', AppOuter.appointmentDate/1000, 'unixepoch')) AS integer) AND strftime('%m-%Y', AppInner." +  
                 "appointmentDate/1000, 'unixepoch')= ? GROUP BY CAST((strftime('%d', AppInner.appointmentDate/1000, 'unixepoch')) AS integer)) PM FROM Appointments AppOuter " + 
                       whereCondition + "GROUP BY CAST((strftime('%d', appointmentDate/1000, 'unixepoch')) AS integer)" ;  
                      
		String monthArg = String.valueOf(monthAndYear);
		// Three placeholders are used: the AM subquery, the PM subquery, then the outer WHERE
		// clause. All three are bound to the same month.
		Cursor countCursor = sqLiteDatabase.rawQuery(query, new String[] { monthArg, monthArg, monthArg });
		
		try{
				if (countCursor != null) {
					if (countCursor.moveToFirst()) {
					 do {
							CountModel model = new CountModel();
							// The day and its counts are added in the same pass, which keeps both
							// lists parallel.
							CalendarAdapter.sDbDaysList.add(countCursor.getInt(countCursor.getColumnIndex("Day")));
						    model.amCount = countCursor.getInt(countCursor.getColumnIndex("AM"));
							model.pmCount = countCursor.getInt(countCursor.getColumnIndex("PM"));
							
							countList.add(model);
							
						 }while(countCursor.moveToNext()) ;
						
					}
					if(!countCursor.isClosed())
					countCursor.close();
				}
			}catch(SQLException sqlex){
				
			}
	
		return countList;
	} 
	
	/**
	 * Holds the sum from the latest fetchAppointmentsByDateSort call that returned rows.
	 */
	public long getAppointmentAmountTotal() {
		return mAppointmentAmountTotal;
	}
	
}
