/*
 * Declares the storage operations for appointments, customers, appointment types, attendees,
 * reminders and message templates, for an implementation built on SQLite. open returns an
 * AppointmentDatabaseAdapter and may throw SQLException, and close is declared alongside it.
 * Results come back in three shapes: long or int values, lists of model objects, and raw Cursors.
 * A caller that receives a Cursor owns it and should close it once read, as with any Android
 * Cursor.
 */
package zalnono.android.appointmentmanager.adapters;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public interface DatabaseInterface {

	/**
	 * Returns the concrete AppointmentDatabaseAdapter type, so code that opens through this
	 * interface still holds a reference to that class.
	 */
	public AppointmentDatabaseAdapter open() throws SQLException;
	
	public void close();
	
	/**
	 * Links one appointment id with one customer id; both ids are ints while the result is a long.
	 */
	public long addAttendee(final int appointmentId, final int customerId);
	
	public long saveAppointment(final int customerId,
			final long appointmentDateStamp, final int appointmentMillSec,
			final String eventTitle, final long duration,
			final String specialNotes, final String notes,
			final String customerMobile, final String customerEmail);

	public long saveAppointmentTypes(final String typeId,
			final int typeMillSec, final String typeDescription,
			final long createdDate, final String colourCode);
	
	public long saveCustomer(final String custName,
			final String custMobile, final String custEmail,
			final String custAddress);
	
	public ArrayList<String> fetchAppointmentDatesByCustomer(int customerId);
	
	public ArrayList<TemplateModel> fetchTemplatesByType(final int templateType);
	
	public Cursor fetchAllLocation();
	
	public ArrayList<AppointmentModel> fetchAllAppointmentsByCustomer(int customerId);
	
	/**
	 * Takes the appointment id, the customer id and a separate long rowId, and also carries the
	 * reminder and SMS times that saveReminder and saveSMSReminder receive.
	 */
	public long updateAppointment(final int appointmentId,final int customerId,
			final long appointmentDateStamp, final int appointmentMillSec,
			final int appointmentDuration, final long amount, final long rowId,
			final int appointmentRecurring, final String title,
			final long reminderDateAndTime, final long smsDateAndTime,
			final String addInfo, final String location, final String mobile,
			final String email, final long mEndTime ,final long completedMinutes);
	
	public ArrayList<AppointmentModel> fetchAppointmentsByDateSort(long fromDate,long toDate,int onActivity,int onSorting,boolean checkSort);
	
	public ArrayList<DateWiseAppointmentModel> fetchAppointmentByDate();
	
	/**
	 * Totals over a from-to range here and for one customer below, each returned as a long.
	 */
	public long getCalculatedAmountOfCompletedAppointments(long fromDate,long toDate);
	
	public long getCalculatedAmountOfCompletedAppointmentsByCustomer(int customerId);
	
	public ArrayList<AppointmentModel> getDataForReport(boolean isAdvancReport,long fromDate,long toDate);
	
	/**
	 * Looks up by a long row id while deleteAppointment takes an int, so callers converting
	 * between them must keep ids within int range.
	 */
	public Cursor fetchAppointment(final long rowId);
	
	public Cursor fetchAllCustomers(final int sort);
	
	public Cursor fetchAllCustomersForAutoComplete();
	
	//---retrieves all the in active customers---
	public Cursor fetchInActiveCustomers();
	
	//Get Database Object
	public SQLiteDatabase getAppointmentDatabase();
	
	//---deletes a particular appointment---
	public boolean deleteAppointment(final int rowId,boolean isUpdate);
	
	//---retrieves all the appointment types---
	public Cursor fetchAllAppointmentTypes();
	
	//---retrieves a particular customer---
	public Cursor fetchCustomer(final long rowId);
	
	//---updates a Customer---
	public long updateCustomer(final int rowId, final String netCustomer,
			final String netCustomerMobile, final String netCustomerEmail,
			final String netCustomerAddress, final String contactImagePath);

	//---updates or inserts a customer---
	public long updateOrAddCustomer(final String netCustomer, final String netCustomerMobile,
			final String netCustomerEmail, final String netCustomerAddress, final String contactImagePath, final String contactId);
	
	//---deletes previous reminder---
	public void deleteReminder(final int rowId);
	
	public long saveReminder(final int appointmentId,
			final long reminderDateAndTime, final int removeMinMills);
	
	/**
	 * Unlike saveReminder, which returns one long, this returns an int array; both take the
	 * appointment id, a reminder time and removeMinMills.
	 */
	public int[] saveSMSReminder(final int appointmentId,
			final long reminderDateAndTime, final int smsMills,
			final int removeMinMills);
	
	/**
	 * Each count, including today's appointments below, is returned as an int.
	 */
	public int getTotalAppointmentCount();
	
	public int getTotalCustomerCount();
	
	public int fetchTodaysAppointmentCount();

	public long saveTemplate(final int templateType, final String templateTitle,
			final String templateSubject, final String smsTemplate,
			final boolean isDefaultTemplate, final int indexValue);
}
