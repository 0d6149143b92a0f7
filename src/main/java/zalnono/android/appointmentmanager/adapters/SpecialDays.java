/*
 * Mutable pair of a day held as a long and a type string, with one setter and getter for each.
 */
package zalnono.android.appointmentmanager.adapters;

public class SpecialDays 
{
	/**
	 * Reads as 0 until setSpecialDay is called; the type stays null until set.
	 */
	private long mSpecialDay;
	private String mSpecialDayType;
	
	public void setSpecialDay(long longDate)
	{
		this.mSpecialDay = longDate;
	}
	
	public void setDayType(String dayType)
	{
		this.mSpecialDayType = dayType;
	}
	
	public long getSpecialDay()
	{
		return this.mSpecialDay;
	}
	
	public String getDayType()
	{
		return this.mSpecialDayType;
	}
}
