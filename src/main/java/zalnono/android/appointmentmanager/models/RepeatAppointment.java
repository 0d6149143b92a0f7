/*
 * Describes one occurrence of a repeating appointment: its date, time, formatted text,
 * availability flag, list position and service details. Occurrences sort by an int time through
 * compareTo.
 */
package zalnono.android.appointmentmanager.models;

public class RepeatAppointment implements Comparable<RepeatAppointment>
{
   private int appointmentId;
   private String repeatedDateTimeFormatted;
   private boolean isAvailable;
   private int currentPosition;
   private long repeatedDate;
   private long repeatedTime;
   /**
    * This field is set on its own and is the only one compareTo reads, so the long repeatedTime
    * and repeatedDate play no part in ordering.
    */
   private int intRepeatedTime;
   private boolean isOtherService;
   private int serviceDuration;

	public int getAppointmentId() {
		return appointmentId;
	}

	public void setAppointmentId(int appointmentId) {
		this.appointmentId = appointmentId;
	}

	public String getRepeatedDateTimeFormatted() {
		return repeatedDateTimeFormatted;
	}

	public void setRepeatedDateTimeFormatted(String repeatedDateTimeFormatted) {
		this.repeatedDateTimeFormatted = repeatedDateTimeFormatted;
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public long getRepeatedDate() {
		return repeatedDate;
	}

	public void setRepeatedDate(long repeatedDate) {
		this.repeatedDate = repeatedDate;
	}

	public long getRepeatedTime() {
		return repeatedTime;
	}

	public int getIntRepeatedTime() {
		return intRepeatedTime;
	}

	public void setIntRepeatedTime(int intRepeatedTime) {
		this.intRepeatedTime = intRepeatedTime;
	}

	public void setRepeatedTime(long repeatedTime) {
		this.repeatedTime = repeatedTime;
	}

	public boolean isOtherService() {
		return isOtherService;
	}

	public void setOtherService(boolean isOtherService) {
		this.isOtherService = isOtherService;
	}

	public int getServiceDuration() {
		return serviceDuration;
	}

	public void setServiceDuration(int serviceDuration) {
		this.serviceDuration = serviceDuration;
	}

	/**
	 * Subtracts the other occurrence's int time from this one, and a negative result means this
	 * one sorts first. For example, 900 against 1030 gives -130, so 900 comes first. Equal times
	 * give 0 even when the dates differ, and a null argument throws NullPointerException.
	 */
	@Override
	public int compareTo(RepeatAppointment o) 
	{
		int intOtherRepeatedTime = o.getIntRepeatedTime();
		
		return (intRepeatedTime - intOtherRepeatedTime); // for ascending order 
	}
}
