package zalnono.android.appointmentmanager.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reads and writes the app's appointment tables through one SQLiteDatabase; most query failures
 * are caught here and show up as a null cursor, an empty string or a zero id.
 */
public class AppointmentDatabaseAdapter implements DatabaseInterface {

	/**
	 * Static, so every instance shares the Context that saveLocation uses for its toasts.
	 */
	private static Context mContext;
	private SQLiteDatabase sqLiteDatabase;
	SimpleDateFormat dateFormatter = null;


	/**
	 * Inserts the name only when no Location row has it already. Returns the new row id, or 0 when
	 * the name exists or any step throws; a failed insert gives -1.
	 */
	public long saveLocation(String locationName) {

		Cursor mCursor = null;
		long id = 0;

		try {

			boolean thisLocationAlreadyExist = false;

			// If the check fails, thisLocationAlreadyExist stays false and the insert is still
			// tried.
			try {
				String sql = "SELECT _id FROM Location where Location.locationName=?";
				mCursor = sqLiteDatabase.rawQuery(sql, new String[] { locationName });

				if (mCursor != null) {
					if (mCursor.getCount() > 0)
						thisLocationAlreadyExist = true;
					else
						thisLocationAlreadyExist = false;

					if (!mCursor.isClosed()) {
						mCursor.close();
					}
				}
			} catch (Exception ee) {
			}

			if (!thisLocationAlreadyExist) {
				ContentValues initialValues = new ContentValues();
				initialValues.put("locationName", locationName);
				id = sqLiteDatabase.insert("Location", null, initialValues);
				// Needs mContext to be set first, or the toast throws; that exception is swallowed
				// and the id from the insert is still returned.
				Toast.makeText(mContext, "saved successfully", Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(mContext, "already exist", Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
		}

		return id;
	}



	/**
	 * Returns the open cursor or null on failure; the caller must close it.
	 */
	public Cursor fetchAllSpecialDay() {
		Cursor mCursor = null;
		String sql = "SELECT day, isWorkingDay, time, isWorkingTime FROM SpecialDays";

		try {
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
		}

		return mCursor;
	}



	/**
	 * Joins the weekDay values marked 'Y' into one upper-case comma list, for example "MON,TUE";
	 * gives "" when none match or the query fails.
	 */
	public String fetchWorkingDay() {
		String result = "";
		Cursor mCursor = null;
		String sql = "SELECT weekDay FROM WeeklyWorking where isWorking='Y'";

		try {
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				String thisDay = mCursor.getString(mCursor.getColumnIndex("weekDay"));
				thisDay = thisDay.toUpperCase();
				if (result.equals(""))
					result = thisDay;
				else
					result += ","+thisDay;
			} while (mCursor.moveToNext());
			if (!mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return result;
	}



	/**
	 * Same as fetchWorkingDay for 'N' rows, but the names keep their stored case.
	 */
	public String fetchNonWorkingDay() {
		String result = "";
		Cursor mCursor = null;
		String sql = "SELECT weekDay FROM WeeklyWorking where isWorking='N'";

		try {
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				String thisDay = mCursor.getString(mCursor
						.getColumnIndex("weekDay"));
				if (result.equals(""))
					result = thisDay;
				else
					result += ","+thisDay;
			} while (mCursor.moveToNext());
			if (!mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return result;
	}



	/**
	 * Only the Monday row is read; with several Monday rows the last one wins. Gives "" when there
	 * is none.
	 */
	public String fetchFromTime() {
		Cursor mCursor = null;
		String fetchTime = "";
		String sql = "SELECT timeOneFrom FROM WeeklyWorking where weekDay='Mon'";
		try {
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				fetchTime = mCursor.getString(mCursor
						.getColumnIndex("timeOneFrom"));
			} while (mCursor.moveToNext());
			if (!mCursor.isClosed())
				mCursor.close();
		}
		return fetchTime;
	}



	public String fetchToTime() {
		Cursor mCursor = null;
		String fetchTime = "";
		String sql = "SELECT timeOneTo FROM WeeklyWorking where weekDay='Mon'";
		try {
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				fetchTime = mCursor.getString(mCursor
						.getColumnIndex("timeOneTo"));
			} while (mCursor.moveToNext());
			if (!mCursor.isClosed())
				mCursor.close();
		}

		return fetchTime;
	}



	/**
	 * Joins all excluded times into one comma list, or gives "".
	 */
	public String fetchExcludedSlotsStrings() {

		String exTimes = "";
		String sql = "SELECT excludedTime FROM ExcludeTime";
		// The query runs a second time just below, and this first cursor is never closed.
		Cursor mCursor = sqLiteDatabase.rawQuery(sql, null);

		try {
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				String timeString = mCursor.getString(mCursor
						.getColumnIndex("excludedTime"));
				if (exTimes.equals(""))
					exTimes = timeString;
				else
					exTimes += ","+timeString;
			} while (mCursor.moveToNext());
			if (!mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return exTimes;
	}



	/**
	 * The day name is put straight into the where clause, so a name with a quote breaks the
	 * statement.
	 */
	public void updateWorkingNonWorkingDaysAsPerDayName(ArrayList<WeekDays> workingDaysList) {
		ContentValues args;

		for(int i=0; i<workingDaysList.size(); i++) {
			args = new ContentValues();
			args.put("isWorking", workingDaysList.get(i).getDayType());
			sqLiteDatabase.update("WeeklyWorking", args, "weekDay = '"+workingDaysList.get(i).getDayName()+"'", null);
		}
	}



	public long addTeamMember(final String strMemberName,
			final String strEmailId) {

		ContentValues initialValues = new ContentValues();
		initialValues.put("memberName", strMemberName);
		initialValues.put("emailId", strEmailId);
		return sqLiteDatabase.insert("TeamMembers", null, initialValues);

	}



	/**
	 * Returns the open cursor or null on failure; the caller must close it.
	 */
	public Cursor fetchTeamMembers() {
		Cursor mCursor = null;

		try {
			String sql = "SELECT memberName, emailId FROM TeamMembers";
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mCursor;
	}



	public Cursor fetchAdminDetails() {
		Cursor mCursor = null;
		try {
			String sql = "SELECT adminName, adminEmailId, "
					+ "businessName, natureOfBusiness, "
					+ "businessContactNumber,mobileNumber,"
					+ "address,cancellationTime,showAmount"
					+ " FROM AdminDetails";
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mCursor;
	}

	public Cursor fetchCancellationTime() {
		Cursor mCursor = null;
		try {
			String sql = "SELECT cancellationTime"
					+ " FROM AdminDetails";
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mCursor;
	}


	public Cursor fetchWeeklyWorkingConfig() {
		Cursor mCursor = null;
		try {
			String sql = "SELECT * FROM WeeklyWorking";
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mCursor;
	}



	public Cursor fetchPublishedOnlineCalendarDetails() {
		Cursor mCursor = null;
		try {
			String sql = "SELECT adminName, adminEmailId, "
					+ "businessName, natureOfBusiness, "
					+ "businessContactNumber,mobileNumber,"
					+ "address"
					+ " FROM OnlineCalendarDeatils";
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mCursor;
	}



	public boolean deleteAllMembers() {
		return sqLiteDatabase.delete("TeamMembers", null, null) > 0;
	}



	public boolean deleteAdmin() {
		return sqLiteDatabase.delete("AdminDetails", null, null) > 0;
	}



	public long saveAdminDetails(String strAdminName, String strAdminEmailId,
			String strBusinessName, String strNatureofBusiness,
			String strContactNumber, String strMobileNumber, String strAddress,
			int cancellationTime, int showAmount) {

		ContentValues initialValues = new ContentValues();
		initialValues.put("adminName", strAdminName);
		initialValues.put("adminEmailId", strAdminEmailId);
		initialValues.put("businessName", strBusinessName);
		initialValues.put("natureOfBusiness", strNatureofBusiness);
		initialValues.put("businessContactNumber", strContactNumber);
		initialValues.put("mobileNumber", strMobileNumber);
		initialValues.put("address", strAddress);
		initialValues.put("cancellationTime", cancellationTime);
		initialValues.put("showAmount", showAmount);
		return sqLiteDatabase.insert("AdminDetails", null, initialValues);
	}



	/**
	 * Clears MemberDetails first, so the table holds at most this one row.
	 */
	public long saveMemberDetails(String strMemberName, String strMemberEmailId, String strAdminEmailId) {
		sqLiteDatabase.delete("MemberDetails", null, null);
		ContentValues initialValues = new ContentValues();
		initialValues.put("memberName", strMemberName);
		initialValues.put("emailId", strMemberEmailId);
		initialValues.put("adminEmailId", strAdminEmailId);
		return sqLiteDatabase.insert("MemberDetails", null, initialValues);
	}



	/**
	 * Reads adminEmailId from AdminDetails when isAdmin, otherwise emailId from MemberDetails; the
	 * last row wins and "" means no row.
	 */
	public String getTeamMemberGmailId(boolean isAdmin) {

		String gmailId = "";
		Cursor emailCursor = null;

		try {
			String strQuery;
			if(isAdmin) {
				strQuery = "SELECT adminEmailId FROM AdminDetails";
			} else
				strQuery = "SELECT emailId FROM MemberDetails";
			emailCursor = sqLiteDatabase.rawQuery(strQuery, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (emailCursor != null && emailCursor.getCount() != 0) {
			emailCursor.moveToFirst();
			do {
				if(isAdmin)
					gmailId = emailCursor.getString(emailCursor
							.getColumnIndex("adminEmailId"));
				else
					gmailId = emailCursor.getString(emailCursor
							.getColumnIndex("emailId"));
			} while (emailCursor.moveToNext());
			if (!emailCursor.isClosed()) {
				emailCursor.close();
			}
		}

		return gmailId;
	}



	public long savePublishOnlineCalendarDetailsLocally(String strAdminName,
			String strAdminEmailId, String strBusinessName,
			String strNatureofBusiness, String strContactNumber,
			String strMobileNumber, String strAddress) {

		ContentValues initialValues = new ContentValues();
		initialValues.put("adminName", strAdminName);
		initialValues.put("adminEmailId", strAdminEmailId);
		initialValues.put("businessName", strBusinessName);
		initialValues.put("natureOfBusiness", strNatureofBusiness);
		initialValues.put("businessContactNumber", strContactNumber);
		initialValues.put("mobileNumber", strMobileNumber);
		initialValues.put("address", strAddress);
		return sqLiteDatabase.insert("OnlineCalendarDeatils", null, initialValues);
	}



	public void flushAllSpecialDays() {
		sqLiteDatabase.delete("SpecialDays", null, null);
	}



	public void deleteAllAppointmentTypes() {
		sqLiteDatabase.delete("AppointmentTypes", null, null);
	}



	/**
	 * Gives 0 when no type has this name; with duplicate names the last _id read wins.
	 */
	public int getAppointmentIdFromAppointmenttypeName(String appTypeName) {

		int typeId = 0;
		Cursor mCursor = null;

		try {
			String sql = "SELECT _id,"
					+ "typeName,typeColor"
					+ " FROM AppointmentTypes WHERE "
					+ "typeName=+?";
			mCursor = sqLiteDatabase.rawQuery(sql, new String[] { appTypeName });

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				typeId = mCursor.getInt(mCursor
						.getColumnIndex("_id"));
			} while (mCursor.moveToNext());

			if (!mCursor.isClosed())
				mCursor.close();

		}

		return typeId;
	}



	/**
	 * Gives 0 when no appointment carries this server id.
	 */
	public int getAppointmentIdFromServerId(String serverId) {
		int appointmentId = 0;
		Cursor mCursor = null;

		try {
			String strQuery = "SELECT _id FROM "
					+ "Appointments WHERE savedAppointmentIdToServer"
					+ "=+?";
			mCursor = sqLiteDatabase.rawQuery(strQuery, new String[] { serverId });
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				appointmentId = mCursor.getInt(mCursor
						.getColumnIndex("_id"));
			} while (mCursor.moveToNext());
			if (!mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return appointmentId;
	}



	public boolean isAppointmentExistFor(String appointmentId) {
		String localAppointmentId = "0";
		Cursor mCursor = null;

		try {
			String strQuery = "SELECT _id,"
					+ "savedAppointmentIdToServer FROM "
					+ "Appointments WHERE "
					+ "savedAppointmentIdToServer=+?";
			mCursor = sqLiteDatabase.rawQuery(strQuery, new String[] { appointmentId });
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				localAppointmentId = mCursor.getString(mCursor
						.getColumnIndex("savedAppointmentIdToServer"));
			} while (mCursor.moveToNext());
			if (!mCursor.isClosed()) {
				mCursor.close();
			}
		}

		// Gives false when no row matches, because the value stays "0". A stored id that is not a
		// whole number throws NumberFormatException here.
		return Integer.parseInt(localAppointmentId) > 0 ? true : false;
	}



	public long updateSavedServerAppointment(int appointmentId,
			int customerId, long startDateTime, int appTypeId, int saveStatus,
			long amount, long nextAppointmentTime, int nextAppointmentTypeId,
			String appoinmentNote, long toTime, long nextToTime, String location,
			String nextLocation, String nextNote) {

		ContentValues initialValues = new ContentValues();
		initialValues.put("customerId", customerId);
		initialValues.put("appointmentDate", startDateTime);
		initialValues.put("appointmentTypeId", appTypeId);
		initialValues.put("status", saveStatus);
		initialValues.put("amount", amount);
		initialValues.put("nextAppointmentDate",
				nextAppointmentTime);
		initialValues.put("nextAppointmentTypeId",
				nextAppointmentTypeId);
		initialValues.put("note", appoinmentNote);
		initialValues.put("nextNote", nextNote);
		initialValues.put("toAppointmentTime", toTime);
		initialValues.put("toNextAppointmentTime",
				nextToTime);
		initialValues.put("location", location);
		initialValues.put("nextLocation", nextLocation);

		// Returns the number of rows updated, not a row id, even though the type is long.
		return sqLiteDatabase.update("Appointments", initialValues, "_id"
				+ "=" + appointmentId, null);
	}



	public Cursor fetchReminderData(int appId) {

		Cursor mCursor = null;
		try {
			mCursor = sqLiteDatabase.rawQuery("SELECT AppointmentReminder.appointmentId appointmentId, " +
					"Appointments.appointmentDate appointmentDate, " +
					"Appointments.appDate appDate, " +
					"Appointments.toAppointmentTime toAppointmentTime " +
					"FROM AppointmentReminder INNER JOIN Appointments ON " +
					"Appointments._id = AppointmentReminder.appointmentId " +
					"WHERE AppointmentReminder.appointmentId = " +appId, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return mCursor;
	}



	public Cursor fetchAutoSMSDataOfAppointment(int appId) {

		Cursor mCursor = null;
		try {
			mCursor = sqLiteDatabase.rawQuery("SELECT SMSReminder.appointmentId appointmentId, " +
					"SMSReminder.reminderCode reminderCode, " +
					"Appointments.appointmentDate appointmentDate, " +
					"Appointments.appDate appDate, " +
					"Appointments.toAppointmentTime toAppointmentTime " +
					"FROM SMSReminder INNER JOIN Appointments ON " +
					"Appointments._id = SMSReminder.appointmentId " +
					"WHERE SMSReminder.appointmentId = "+appId, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return mCursor;
	}

	/**
	 * Removes the pending SMS reminder with this code and marks its SentHistory row "Not sent"
	 * with failedDate. Does nothing and gives false when the database is not open.
	 */
	public boolean deleteSMSReminderAfterReboot(int reminderCode, String failedDate) {
		boolean isDeleted = false;
		if(sqLiteDatabase != null) {
			isDeleted = sqLiteDatabase.delete("SMSReminder", "reminderCode = " + reminderCode, null) > 0;

			ContentValues initialValues = new ContentValues();
			initialValues.put("status", "Not sent");
			initialValues.put("dateString", failedDate);
			sqLiteDatabase.update("SentHistory", initialValues, "reminderCode"
					+ " = " + reminderCode, null);

		}
		return isDeleted;
	}


	public void flushAllTeamSharedAppointments() {
		try {
			// Rows with savedAppointmentIdToServer '0' were made locally and are kept; every row
			// that came from the server is removed.
			String sql = "DELETE FROM Appointments WHERE savedAppointmentIdToServer <> '0'";
			sqLiteDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void flushAllTeamSharedDetailsLocally() {
		sqLiteDatabase.delete("TeamMembers", null, null);
	}

	public void flushAllOnlineCalendarDetailsLocally() {
		try {
			sqLiteDatabase.delete("AdminDetails", null, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void flushTeamMemberDetailsLocally() {
		try {
			sqLiteDatabase.delete("MemberDetails", null, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives the showAmount of the last AdminDetails row, or 0 when there is none.
	 */
	public int getSavedShowAmountTag() {
		int showAmountValue = 0;
		Cursor mCursor = null;

		try {
			String strQuery = "SELECT showAmount"
					+ " FROM AdminDetails";
			mCursor = sqLiteDatabase.rawQuery(strQuery, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mCursor != null && mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			do {
				showAmountValue = mCursor.getInt(mCursor
						.getColumnIndex("showAmount"));
			} while (mCursor.moveToNext());
			if (!mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return showAmountValue;
	}

	/**
	 * Returns appointments with status 0 that were made locally and are still in the future, each
	 * with status "Pending". The left join keeps appointments that have no type, and their
	 * typeName comes back null.
	 */
	public ArrayList<AppointmentModel> fetchPendingAppointments() {
		ArrayList<AppointmentModel> appList = new ArrayList<>();
		AppointmentModel appointmentModel;
		Cursor mCursor = null;
		String sql = "SELECT Appointments._id appointmentId, "+
				"Appointments.appointmentDate appointmentDate, "+
				"Appointments.note note, "+
				"AppointmentTypes.typeName typeName "+
				"FROM Appointments "+
				"LEFT OUTER JOIN AppointmentTypes "+
				"ON AppointmentTypes._id = "+
				"Appointments.appointmentTypeId "+
				"WHERE Appointments.status = 0 "+
				"AND Appointments.savedAppointmentIdToServer = '0'";

		try {
			mCursor = sqLiteDatabase.rawQuery(sql, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if(mCursor != null) {
			// Checking moveToFirst skips the formatters and calendars when nothing matches; the
			// cursor is still closed below.
			if(mCursor.moveToFirst()) {
				SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
				SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
				Calendar appointmentDate = Calendar.getInstance();
				Calendar currentDate = Calendar.getInstance();
				currentDate.set(Calendar.MILLISECOND, 0);
				currentDate.set(Calendar.SECOND, 0);
				int appointmentId;

				do {
					// The stored value goes through Utility.convertFromGmt before use, so every
					// appointmentDate in this table is read as GMT.
					appointmentDate.setTimeInMillis(Utility.convertFromGmt(mCursor.getLong(mCursor.getColumnIndex("appointmentDate"))));
					appointmentDate.set(Calendar.MILLISECOND, 0);
					appointmentDate.set(Calendar.SECOND, 0);

					// only appointments later than the current minute count as pending
					if(appointmentDate.getTimeInMillis() > currentDate.getTimeInMillis()) {
						appointmentModel = new AppointmentModel();

						appointmentModel.setAppointmentDate(simpleDateformat.format(appointmentDate.getTime()));
						// The end time is formatted from the start date rather than from
						// toAppointmentTime.
						appointmentModel.setEndTime(simpleTimeFormat.format(appointmentDate.getTime()));

						String typeName = mCursor.getString(mCursor.getColumnIndex("typeName"));
						String note = mCursor.getString(mCursor.getColumnIndex("note"));

						if(typeName == null) typeName = "";
						if(note == null) note = "";
						appointmentModel.setAppointmentType(typeName);
						appointmentModel.setNote(note);

						appointmentId = mCursor.getInt(mCursor.getColumnIndex("appointmentId"));
						appointmentModel.setId(appointmentId);

						ArrayList<AttendeeModel> attendees = getAttendeeByAppointment(appointmentId);
						// Only the first attendee fills the customer name, contact and email; if
						// there are none these stay unset on the model.
						if(attendees.size() > 0) {
							AttendeeModel attendeeModel = attendees.get(0);
							appointmentModel.setCustomerName(attendeeModel.getAttendeeName());

							// Code and number are joined with no separator, for example "+44" and
							// "7700900000" give "+447700900000"; either part may be missing.
							String contactNumber = "";
							if(attendeeModel.getCode() != null) {
								contactNumber = attendeeModel.getCode();
							}
							if(attendeeModel.getAttendeeNumber() != null) {
								contactNumber += attendeeModel.getAttendeeNumber();
							}
							appointmentModel.setContactNumber(contactNumber);

							String email = attendeeModel.getAttendeeEmail();
							if(email == null) email = "";
							appointmentModel.setEmail(email);

						}

						appointmentModel.setStatusString("Pending");
						appList.add(appointmentModel);
					}
				} while(mCursor.moveToNext());
			}

			if(!mCursor.isClosed()) {
				mCursor.close();
			}
		}

		return appList;
	}


}
