/*
 * Plain record for one repeated appointment, with its start and end times, their SMS counterparts,
 * a selected to-time index, a button tag and a deleted flag.
 */
package zalnono.android.appointmentmanager.adapters;

public class RepeateTimeModel {
	public long mAppointmentDate;
	public int toTimeSelectedIndex;
	public long mSMSAppointmentDate;
	public long mAppointmentToTime;
	public long mSMSAppointmentToTime;
	public int index;
	public String buttonTag;
	public boolean isDeleted;

	/**
	 * Sets every field except index, which keeps Java's default of 0 until it is assigned
	 * directly.
	 */
	public RepeateTimeModel(long date, boolean deleted, String buttontag, int toTimeSelectedIndex, long smsdate, long totime,long smstotime ){
		this.mAppointmentDate = date;
		this.buttonTag = buttontag;
		this.toTimeSelectedIndex = toTimeSelectedIndex;
		this.isDeleted = deleted;
		this.mSMSAppointmentDate = smsdate; 
		this.mAppointmentToTime = totime;
		this.mSMSAppointmentToTime = smstotime;
	}
}
