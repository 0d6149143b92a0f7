/*
 * Pairs a date, stored as a long, with an int record id.
 */
package zalnono.android.appointmentmanager.adapters;

public class DateWiseAppointmentModel{
	public long wholedate;
	public int idForMatchRecord;
}
