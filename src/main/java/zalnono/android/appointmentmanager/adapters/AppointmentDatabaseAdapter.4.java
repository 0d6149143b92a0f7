package zalnono.android.appointmentmanager.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class AppointmentDatabaseAdapter implements DatabaseInterface {

	private static Context mContext;
	private SQLiteDatabase sqLiteDatabase;
	private int totalAppointmentCount = 0;
	private int totalCustomerCount = 0;

	/**
	 * Lists every appointment the customer attends, newest first, using the Attendees table rather
	 * than Appointments.customerId.
	 */
	@Override
	public ArrayList<AppointmentModel> fetchAllAppointmentsByCustomer(int customerId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		ArrayList<AppointmentModel> appointments = new ArrayList<AppointmentModel>();
		Cursor cursor = null;
		String query = "select Appointments._id appointmentId,Appointments.appointmentDate appointmentDate, " +
				"AppointmentTypes.typeName typeName, AppointmentTypes.typeColor typeColor, " +
				"Appointments.status status,Appointments.amount amount, Appointments.note note," +
				"Attendees.appointmentId, Attendees.CustomerId,appointments.receivedAmount receivedAmount," +
				" appointments.balaceAmount balanceAmount FROM Appointments LEFT OUTER JOIN AppointmentTypes " +
				"ON AppointmentTypes._id = Appointments.appointmentTypeId " +
				"LEFT OUTER JOIN Attendees ON Attendees.appointmentId = Appointments._id " +
				"WHERE Attendees.customerId = " + customerId + " ORDER BY appointmentDate DESC";
		try {
			cursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// An empty result or a failed query yields an empty list, not null.
		if ((cursor != null) && cursor.moveToFirst()) {
			String pattern = prefs.getString(ConstantsBunch.KEY_DATE_FORMAT,
					"dd-MMM-yyyy");
			// The user's date pattern from preferences, or "dd-MMM-yyyy" if none is set, gets a
			// 12-hour time with an AM/PM marker appended.
			SimpleDateFormat df = new SimpleDateFormat(pattern + " hh:mm a",
					Locale.getDefault());
			// Dates are stored as epoch milliseconds and formatted in GMT, so the wall-clock time
			// written is the one shown, whatever the device zone. For example, 0 formats as
			// "01-Jan-1970 12:00 AM" with the default pattern.
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			do {
				String appoDateString = df.format(cursor.getLong(cursor
						.getColumnIndex("appointmentDate")));
				String typeName = cursor.getString(cursor
						.getColumnIndex("typeName"));
				String typeColor = cursor
						.getString(cursor
								.getColumnIndex("typeColor"));
				// Appointments without a matching type come through the LEFT JOIN with null type
				// columns; these fall back to an empty name and a grey colour.
				if (typeName == null)
					typeName = "";
				if (typeColor == null)
					typeColor = "#D9D9D9";
				int status = cursor.getInt(cursor
						.getColumnIndex("status"));
				long amount = cursor.getLong(cursor
						.getColumnIndex("amount"));
				String note = cursor.getString(cursor
						.getColumnIndex("note"));
				// The total is the same amount column read a second time, so totalAmount always
				// equals amount.
				long totalAmount = cursor.getLong(cursor
						.getColumnIndex("amount"));
				long receivedAmount = cursor.getLong(cursor
						.getColumnIndex("receivedAmount"));
				long balanceAmount = cursor.getLong(cursor
						.getColumnIndex("balanceAmount"));
				
				AppointmentModel appointmentModel = new AppointmentModel(
						appoDateString, typeName, status, amount, typeColor,
						note,totalAmount,receivedAmount,balanceAmount);
				appointments.add(appointmentModel);

			} while (cursor.moveToNext());
			// The cursor is closed only when it held rows; an empty cursor is left open.
			if (!cursor.isClosed())
				cursor.close();
		}
		return appointments;
	}

	
	@Override
	public int getTotalAppointmentCount() {
		return totalAppointmentCount;
	}

	/**
	 * Set as a side effect of fetchAllCustomers, fetchInActiveCustomers and
	 * fetchCustomersByEvents, not read live.
	 */
	@Override
	public int getTotalCustomerCount() {
		return totalCustomerCount;
	}

	/**
	 * Return a Cursor over the appointment that matches the given rowId
	 * 
	 * @param rowId
	 *            id of appointment to retrieve
	 * @return Cursor over the matching appointment, or null if the query
	 *         failed
	 */
	@Override
	public Cursor fetchAppointment(long rowId) {

		// Returns null when the query throws an SQLException; the exception is discarded silently.
		Cursor mCursor = null;
		try {
			// Reminder joins are LEFT OUTER, so an appointment without reminders still returns one
			// row with null reminder columns. Several reminder rows produce several result rows.
			String query = "SELECT "

			// fields from Appointments table
					+ "Appointments.customerId customerId, "
					+ "Appointments.appointmentDate appointmentDate, "
					+ "Appointments.toAppointmentTime toAppointmentTime, "
					+ "Appointments.location location, "

					// fields from Customers table
					+ "Customers.customerName customerName, "
					+ "Customers.countryCode countryCode, "
					+ "Customers.phoneNumber phoneNumber, "
					+ "Customers.email email, "
					+ "Customers.address address, "

					// fields from Appointments table
					+ "Appointments.appointmentTypeId appointmentTypeId, "
					+ "Appointments.status status, "
					+ "Appointments.amount amount, "
					+ "Appointments.note note, "
					+ "Appointments.savedAppointmentIdToServer savedAppointmentIdToServer, "

					// fields from AppointmentReminder table
					+ "AppointmentReminder.appointmentId appointmentId, "
					+ "AppointmentReminder.reminderDate reminderDate, "
					+ "AppointmentReminder.remindBeforeFlag remindBeforeFlag, "

					// fields from SMSReminder table
					+ "SMSReminder.reminderDate smsReminderDate, "
					+ "SMSReminder.remindBeforeFlag smsRemindBeforeFlag "

					+ "FROM Appointments "

					// joins
					+ "LEFT OUTER JOIN Customers "
					+ "ON Customers._id = Appointments.customerId "
					+ "LEFT OUTER JOIN AppointmentReminder "
					+ "ON AppointmentReminder.appointmentId = Appointments._id "
					+ "LEFT OUTER JOIN SMSReminder "
					+ "ON SMSReminder.appointmentId = Appointments._id "

					// conditions
					+ "WHERE Appointments._id = " + rowId;

			mCursor = sqLiteDatabase.rawQuery(query, null);

		} catch (SQLException e) {

		}
		return mCursor;
	}

	/**
	 * Returns one row per attendee. An attendee whose customer row is gone still appears, with
	 * null customer fields.
	 */
	public Cursor fetchAttendeesOfAppointment(int appointmentId) {
		Cursor mCursor = null;
		try {
			String query = "SELECT "

			// fields from Attendees table
					+ "Attendees.customerId customerId, "

					// fields from Customers table
					+ "Customers.customerName customerName, "
					+ "Customers.countryCode countryCode, "
					+ "Customers.phoneNumber phoneNumber, "
					+ "Customers.email email, "
					+ "Customers.address address "

					+ "FROM Attendees "

					// joins
					+ "LEFT OUTER JOIN Customers "
					+ "ON Customers._id = Attendees.customerId "

					// conditions
					+ "WHERE Attendees.appointmentId = " + appointmentId;

			mCursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {

		}

		return mCursor;
	}

	/**
	 * Same as fetchAppointment but without customer columns, for appointments that have no
	 * customer.
	 */
	public Cursor fetchPersonalAppointment(long rowId) {
		Cursor mCursor = null;
		try {
			String query = "SELECT "
					// fields from Appointments table
					+ "Appointments.appointmentDate appointmentDate, "
					+ "Appointments.toAppointmentTime toAppointmentTime, "
					+ "Appointments.location location, "

					// fields from Appointments table
					+ "Appointments.appointmentTypeId appointmentTypeId, "
					+ "Appointments.status status, "
					+ "Appointments.amount amount, "
					+ "Appointments.note note, "
					+ "Appointments.savedAppointmentIdToServer savedAppointmentIdToServer, "

					// fields from AppointmentReminder table
					+ "AppointmentReminder.appointmentId appointmentId, "
					+ "AppointmentReminder.reminderDate reminderDate, "
					+ "AppointmentReminder.remindBeforeFlag remindBeforeFlag, "

					// fields from SMSReminder table
					+ "SMSReminder.reminderDate smsReminderDate, "
					+ "SMSReminder.remindBeforeFlag smsRemindBeforeFlag "

					+ "FROM Appointments "

					// joins

					+ "LEFT OUTER JOIN AppointmentReminder "
					+ "ON AppointmentReminder.appointmentId = Appointments._id "
					+ "LEFT OUTER JOIN SMSReminder "
					+ "ON SMSReminder.appointmentId = Appointments._id "

					// conditions
					+ "WHERE Appointments._id = " + rowId;

			mCursor = sqLiteDatabase.rawQuery(query, null);

		} catch (SQLException e) {

		}
		return mCursor;
	}

	/**
	 * The INNER JOIN drops reminders whose appointment no longer exists.
	 */
	public Cursor fetchAllReminders() {
		Cursor mCursor = null;
		try {
			String query = "SELECT "

			// fields from AppointmentReminder table
					+ "AppointmentReminder.remindBeforeFlag remindBeforeFlag, "
					+ "AppointmentReminder.reminderDate reminderDate, "
					+ "AppointmentReminder.appointmentId appointmentId, "

					// fields Appointments table
					+ "Appointments.appointmentDate appointmentDate "
					+ "FROM AppointmentReminder "

					// joins
					+ "INNER JOIN Appointments "
					+ "ON Appointments._id = AppointmentReminder.appointmentId";

			mCursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mCursor;
	}

	/**
	 * Like fetchAllReminders, this returns only SMS reminders that still have an appointment, and
	 * also returns reminderCode and appDate.
	 */
	public Cursor fetchAllAutoSMS() {
		Cursor mCursor = null;
		try {
			String query = "SELECT "

			// fields from SMSReminder table
					+ "SMSReminder.remindBeforeFlag remindBeforeFlag, "
					+ "SMSReminder.reminderDate reminderDate, "
					+ "SMSReminder.appointmentId appointmentId, "
					+ "SMSReminder.reminderCode reminderCode, "

					// fields Appointments table
					+ "Appointments.appointmentDate appointmentDate, "
					+ "Appointments.appDate appDate "

					+ "FROM SMSReminder "

					// joins
					+ "INNER JOIN Appointments "
					+ "ON Appointments._id = SMSReminder.appointmentId";

			mCursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mCursor;
	}

	@Override
	public Cursor fetchCustomer(long rowId) {
		Cursor mCursor = null;
		try {
			String query = "SELECT customerName, countryCode, phoneNumber, email, address, customerNote, contactPhoto FROM Customers WHERE _id = "
					+ rowId;
			mCursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {

		}
		return mCursor;
	}

	@Override
	public Cursor fetchAllAppointmentTypes() {
		Cursor cursor = null;
		try {
			// isConsumed is 1 when any appointment uses the type and NULL otherwise.
			cursor = sqLiteDatabase
					.rawQuery(
							"SELECT _id, typeName, typeColor, defaultAmount, defaultDuration, (SELECT 1 FROM Appointments WHERE appointmentTypeId = AppointmentTypes._id) as isConsumed "
									+ " FROM AppointmentTypes ORDER BY typeName ASC",
							null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cursor;
	}

	@Override
	public Cursor fetchAllLocation() {

		// Unlike the other fetches, any SQLException here is not caught and propagates to the
		// caller.
		return sqLiteDatabase.rawQuery(
				"SELECT _id, locationName FROM Location ORDER BY _id DESC",
				null);
	}

	@Override
	public Cursor fetchAllCustomers(int topLimitCriteria) {
		Cursor cursor = null;
		try {
			String query = "SELECT "
					+ " Attendees.customerId _id,Attendees.appointmentid,"
					+ " MAX(appointmentDate) as lastDate,"
					+ "SUM(Appointments.Amount)as totalAmount,"
					+ " Customers.customerName,Customers.countryCode,"
					+ "Customers.phoneNumber,"
					+ "Customers.email,Customers.address, Customers.contactPhoto from Attendees"
					+ " LEFT OUTER JOIN Appointments ON Appointments._id = attendees.appointmentid"
					+ " INNER JOIN Customers " + "ON Customers._id = Attendees.customerId " + "Group by Attendees.customerId ";

			String orderByCondition;
			// A limit of 0 means no limit; any other value caps the number of rows returned.
			if (topLimitCriteria != 0) {
				orderByCondition = String
						.format("ORDER BY Customers.customerName ASC LIMIT %s",
								topLimitCriteria);
			} else {
				orderByCondition = "ORDER BY Customers.customerName ASC";
			}
			query += orderByCondition;
			cursor = sqLiteDatabase.rawQuery(query, null);
			// The count covers every row in Customers, regardless of the limit or join above.
			long numRows = DatabaseUtils.queryNumEntries(sqLiteDatabase,
					"Customers");
			totalCustomerCount = (int) numRows;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cursor;
	}

	@Override
	public Cursor fetchInActiveCustomers() {
		Cursor cursor = null;
		// This query has no filter. The non-aggregated appointment columns come from an arbitrary
		// row of each customer group.
		String query = "SELECT"
				+ " Attendees.customerId _id,Attendees.appointmentid,"
				+ " MAX(appointmentDate) as lastDate,"
				+ "SUM(Appointments.Amount)as totalAmount,"
				+ " Customers.customerName,Customers.countryCode,"
				+ "Customers.phoneNumber,"
				+ "Customers.email,Customers.address,  Appointments.appointmentDate appointmentDate,"
				+ "Appointments.appointmentTypeId appointmentTypeId, Customers.contactPhoto from Attendees"
				+ " LEFT OUTER JOIN Appointments ON Appointments._id = attendees.appointmentid"
				+ " INNER JOIN Customers " + "ON Customers._id = Attendees.customerId "
				+ "Group by Attendees.customerId ";
		try {
			cursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		long numRows = DatabaseUtils.queryNumEntries(sqLiteDatabase,
				"Customers");
		totalCustomerCount = (int) numRows;

		return cursor;
	}

	public Cursor fetchCustomersByEvents() {
		Cursor cursor = null;
		// totalAmount sums only appointments with status 1. Both subqueries match on
		// Appointments.customerId, not on Attendees.
		String query = "SELECT c1._id, c1.customerName, c1.countryCode, c1.phoneNumber, c1.email, c1.address, "
				+ "(SELECT SUM(amount) FROM Appointments WHERE status = 1 AND customerId = c1._id) as totalAmount, "
				+ "(SELECT MAX(appointmentDate) FROM Appointments WHERE customerId = c1._id) as lastDate, "
				+ "CustomerEvents.customerId eventCustomerId, CustomerEvents.birthday birthday, CustomerEvents.anniversary anniversary, CustomerEvents.other other "
				+ "FROM Customers c1 "
				+ "LEFT OUTER JOIN CustomerEvents "
				+ "ON CustomerEvents.customerId = c1._id";
		try {
			cursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		long numRows = DatabaseUtils.queryNumEntries(sqLiteDatabase,
				"Customers");
		totalCustomerCount = (int) numRows;

		return cursor;
	}

	public Cursor fetchAllEventsOfCustomerForFilter(int customerId) {
		Cursor cursor = null;
		// A customer with no event row gives an empty cursor.
		String query = "SELECT birthday, anniversary, other FROM CustomerEvents WHERE customerId = "
				+ customerId;
		try {
			cursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return cursor;
	}

	@Override
	public Cursor fetchAllCustomersForAutoComplete() {
		Cursor cursor = null;
		try {
			String query = "SELECT _id, customerName, countryCode, phoneNumber, email, address FROM Customers";
			cursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Update the appointment using the details provided. The appointment to be
	 * updated is specified using the appointmentId, and it is altered to use the
	 * customer, appointment date, appointment type, appointment status and the
	 * other values passed in
	 * 
	 * @param appointmentId
	 *            id of Appointment to update
	 * @param customerId
	 *            id of Customer whose Appointment needs to be updated
	 * @param appointmentDate
	 *            value to set Appointment date to
	 * @param appointmentTypeId
	 *            value to set Appointment type to
	 * @param status
	 *            value to set Appointment status to
	 * @param amount
	 *            value to set Appointment amount to
	 * @param nextAppointmentDate
	 *            value to set Next Appointment date to
	 * @param nextAppointmentTypeId
	 *            value to set Next Appointment type to
	 * @param appointmentNote
	 *            value to set Appointment note to
	 * @return the number of rows updated
	 */
	@Override
	public long updateAppointment(int appointmentId, int customerId,
			long appointmentDate, int appointmentTypeId, int status,
			long amount, long nextAppointmentDate, int nextAppointmentTypeId,
			String appointmentNote, long toTime, long nextToTime,
			String location, String nextLocation, String nextNote,
			String appDate, long receivedAmount, long balanceAmount) {
		ContentValues args = new ContentValues();
		args.put("customerId", customerId);
		args.put("appointmentDate", appointmentDate);
		args.put("appointmentTypeId", appointmentTypeId);
		args.put("status", status);
		args.put("amount", amount);
		args.put("nextAppointmentDate",
				nextAppointmentDate);
		args.put("nextAppointmentTypeId",
				nextAppointmentTypeId);
		args.put("note", appointmentNote);
		args.put("nextNote", nextNote);
		args.put("toAppointmentTime", toTime);
		args.put("toNextAppointmentTime",
				nextToTime);
		args.put("location", location);
		args.put("nextLocation", nextLocation);

		args.put("appDate", appDate);

		args.put("receivedAmount", receivedAmount);
		// The column is stored as "balaceAmount"; the fetch query reads it under the same spelling
		// and aliases it to balanceAmount.
		args.put("balaceAmount", balanceAmount);

		// Returns the number of rows changed, which is 0 when no appointment has this id.
		return sqLiteDatabase.update("Appointments", args,
				"_id=" + appointmentId, null);
	}

	/**
	 * Create a new Appointment using the details provided. If the Appointment
	 * is successfully created return the new rowId for that appointment,
	 * otherwise return a -1 to indicate failure.
	 * 
	 * @param customerId
	 * @param appointmentDate
	 * @param appointmentTypeId
	 * @param nextNote
	 * 
	 * @return rowId or -1 if failed
	 */
	public long saveNextAppointment(int customerId, long appointmentDate,
			int appointmentTypeId, String nextNote, long toAppointmentTime,
			String location, String savedAppointmentIdToServer, String appDate) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("customerId", customerId);
		initialValues
				.put("appointmentDate", appointmentDate);
		initialValues.put("appointmentTypeId",
				appointmentTypeId);
		initialValues.put("note", nextNote);

		initialValues.put("toAppointmentTime",
				toAppointmentTime);
		initialValues.put("location", location);
		initialValues.put(
				"savedAppointmentIdToServer",
				savedAppointmentIdToServer);
		initialValues.put("appDate", appDate);

		// Stored values are limited to these columns; all others keep their table defaults.
		return sqLiteDatabase.insert("Appointments", null,
				initialValues);
	}

	/**
	 * Delete the appointment with the given rowId, or, when isAppointment is
	 * false, the customer with the given rowId together with its attendee
	 * entries and the appointments it attended alone
	 * 
	 * @param rowId
	 *            id of appointment or customer to delete
	 * @return true if deleted, false otherwise
	 */
	@Override
	public boolean deleteAppointment(int rowId, boolean isAppointment) {
		// When isAppointment is true, rowId is an appointment id; otherwise it is a customer id. A
		// customer with no Attendees rows is not deleted here and the method returns false.
		ArrayList<Integer> appointmentIds = new ArrayList<>();
		ArrayList<Integer> numbersOfAppointments = new ArrayList<>();
		boolean isDelete = false;
		if (isAppointment) {
			if (sqLiteDatabase.delete("Appointments",
					"_id=" + rowId, null) > 0) {
				isDelete = true;
			} else {
				isDelete = false;
			}
		} else {
			Cursor cursor = null;
			String query = "SELECT appointmentId FROM Attendees WHERE customerId = "
					+ rowId;
			try {
				cursor = sqLiteDatabase.rawQuery(query, null);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if ((cursor != null) && cursor.moveToFirst()) {
				do {
					// Attendee counts are read here, before any Attendees row is deleted, because
					// the removal below would change them.
					int appointmentId = cursor.getInt(cursor
							.getColumnIndex("appointmentId"));
					Log.d("app_ID", "" + appointmentId);
					Log.d("No.Of attendee", "" + getNumberOfAttendees(appointmentId));
					appointmentIds.add(appointmentId);
					numbersOfAppointments.add(getNumberOfAttendees(appointmentId));
				} while (cursor.moveToNext());
				// The loop runs once per appointment the customer attended. Attendees and
				// Customers are deleted by customer id, so only the first pass finds rows to
				// remove there.
				for (int i = 0; i < appointmentIds.size(); i++) {
					sqLiteDatabase.delete("Attendees",
							"customerId=" + rowId,null);

					// The result reflects the last delete performed in this pass, so a later
					// Appointments delete can overwrite the outcome of the Customers delete.
					if (sqLiteDatabase.delete("Customers",
							"_id=" + rowId, null) > 0) {
						isDelete = true;
					} else {
						isDelete = false;
					}
					// An appointment is removed together with the customer only when fewer than
					// two attendees were counted for it before any deletion, so appointments
					// shared with other customers are kept.
					if (numbersOfAppointments.get(i) < 2) {
						if (sqLiteDatabase.delete(
								"Appointments",
								"_id="
										+ appointmentIds.get(i), null) > 0) {
							isDelete = true;
						} else {
							isDelete = false;
						}
					}
				}
				if (!cursor.isClosed())
					cursor.close();
			}
		}

		return isDelete;
	}

	/**
	 * Returns 0 both when there are no attendees and when the query fails.
	 */
	public int getNumberOfAttendees(int appointmentId) {
		Cursor cursor = null;
		int attendeeCount = 0;
		String query = "SELECT customerId FROM Attendees WHERE appointmentId = "
				+ appointmentId;
		try {
			cursor = sqLiteDatabase.rawQuery(query, null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if ((cursor != null) && cursor.moveToFirst()) {
			attendeeCount = cursor.getCount();
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return attendeeCount;
	}

	public void deleteAttendees(int appointmentId) {
		sqLiteDatabase.delete("Attendees",
				"appointmentId = " + appointmentId,null);
	}

	/**
	 * In the appointment section, id is an appointment id and codeList holds its SMS reminder
	 * codes. Otherwise id is a customer id, and reminders are cleared for every appointment whose
	 * customerId matches it.
	 */
	public void bulkDeletionOfReminders(int id,
			ArrayList<Integer> codeList, boolean isAppointmentSection,
			Context context) {

		if (isAppointmentSection) {
			deleteReminderOfAppointment(id);
			Utility.deactivateReminder(context, id, true, false);
			if (codeList != null) {
				for (int code : codeList) {
					deleteSMSReminder(code);
					Utility.deactivateReminder(context, code, false, false);
				}
			}

		} else {
			Cursor cursor = null;
			// Appointments are selected by Appointments.customerId here, not through Attendees.
			String query = "SELECT _id FROM Appointments WHERE customerId = "
					+ id;
			try {
				cursor = sqLiteDatabase.rawQuery(query, null);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if ((cursor != null) && cursor.moveToFirst()) {
				do {
					int appointmentId = cursor.getInt(cursor
							.getColumnIndex("_id"));

					deleteReminderOfAppointment(appointmentId);
					Utility.deactivateReminder(context, appointmentId, true,
							false);
					ArrayList<Integer> smsCodeList = getSMSReminderCodes(appointmentId);
					if (smsCodeList != null) {
						for (int code : smsCodeList) {
							deleteSMSReminder(code);
							Utility.deactivateReminder(context, code, false,
									false);
						}
					}
				} while (cursor.moveToNext());
				if (!cursor.isClosed())
					cursor.close();
			}
		}
	}

	public boolean deleteTemplate(int templateId) {
		boolean isDelete = false;
		if (sqLiteDatabase.delete("MessageTemplates",
				"_id=" + templateId, null) > 0) {
			isDelete = true;
		} else {
			isDelete = false;
		}
		return isDelete;
	}

	public boolean deleteType(int typeId) {
		boolean isDelete = false;
		if (sqLiteDatabase.delete("AppointmentTypes",
				"_id=" + typeId, null) > 0) {
			isDelete = true;
		} else {
			isDelete = false;
		}
		return isDelete;
	}
	
	@Override
	public ArrayList<String> fetchAppointmentDatesByCustomer(int customerId) {
		ArrayList<String> datesList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = sqLiteDatabase
					.rawQuery("SELECT appointmentDate FROM Appointments WHERE customerId = "
							+ customerId
							+ " AND status = 0 ORDER BY appointmentDate DESC",
							null);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Only appointments with status 0 are listed. This uses a fixed date pattern, not the user
		// preference.
		if ((cursor != null) && (cursor.getCount() != 0)) {
			SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm a"
					, Locale.getDefault());
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			cursor.moveToFirst();
			do {
				long date = cursor.getLong(cursor
						.getColumnIndex("appointmentDate"));
				datesList.add(df.format(date));
			} while (cursor.moveToNext());
			if (!cursor.isClosed())
				cursor.close();
		}
		return datesList;
	}

}
