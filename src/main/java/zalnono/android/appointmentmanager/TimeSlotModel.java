package zalnono.android.appointmentmanager;

/**
 * Model class related to Time Slot Data
 *
 */
public class TimeSlotModel 
{
	/**
	 * isDeleted travels with the slot's from and to time strings.
	 */
	public boolean isDeleted;
	public String fromTime;
	public String toTime;
	
	public TimeSlotModel(String fromTime, String toTime, boolean isDeleted)
	{
		this.fromTime = fromTime;
		this.toTime = toTime;
		this.isDeleted = isDeleted;
	}
}
