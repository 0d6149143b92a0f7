/*
 * Holds one slot's data: its time, a user-facing time string, its day, and integer slot and
 * day-working status codes, each with a plain getter and setter.
 */
package zalnono.android.appointmentmanager.models;

public class Slot
{
	private String slotTime;
	/**
	 * Both status fields are ints with no named constants here, and unset values read as 0.
	 */
	private int slotStatus;
	private int dayWorkingStatus;
	private String slotDay;
	private String userSlotTime;
	
	public String getSlotTime()
	{
		return slotTime;
	}
	public void setSlotTime(String slotTime)
	{
		this.slotTime = slotTime;
	}
	public int getSlotStatus()
	{
		return slotStatus;
	}
	public void setSlotStatus(int slotStatus)
	{
		this.slotStatus = slotStatus;
	}
	public int getDayWorkingStatus()
	{
		return dayWorkingStatus;
	}
	public void setDayWorkingStatus(int dayWorkingStatus)
	{
		this.dayWorkingStatus = dayWorkingStatus;
	}
	public String getSlotDay()
	{
		return slotDay;
	}
	public void setSlotDay(String slotDay)
	{
		this.slotDay = slotDay;
	}
	public String getUserSlotTime()
	{
		return userSlotTime;
	}
	public void setUserSlotTime(String userSlotTime)
	{
		this.userSlotTime = userSlotTime;
	}
	

}
