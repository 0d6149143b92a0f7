/*
 * Mutable description of one day: id, name, type, state, start and end time, and a list of
 * excluded times, with a setter and getter for each.
 */
package zalnono.android.appointmentmanager.adapters;

import java.util.ArrayList;

public class WeekDays
{

	/**
	 * Kept by reference: the setter keeps the caller's list and the getter returns that same list,
	 * so edits made through either are shared.
	 */
	private ArrayList<CharSequence> mSelectedExcludedTimes;
	private  int mId,mState;	
	private String mDayName,mDayType,mStartTime,mEndTime;


	public void setExcludedTimes(ArrayList<CharSequence> excludedList)
	{
		this.mSelectedExcludedTimes=excludedList;
	}

	public ArrayList<CharSequence> getExcludedTimes()
	{
		return this.mSelectedExcludedTimes;
	}

	public void setState(int state)
	{
		this.mState=state;
	}

	public void setDayId(int id)
	{
		this.mId=id;
	}

	public void setDayName(String title)
	{
		this.mDayName=title;
	}

	public void setDayType(String msg)
	{
		this.mDayType=msg;
	}

	public void setStartTime(String time)
	{
		this.mStartTime=time;
	}

	public void setEndTime(String time)
	{
		this.mEndTime=time;
	}

	public int getDayId()
	{
		return this.mId;
	}

	public String getDayName()
	{
		return this.mDayName;
	}

	public String getDayType()
	{
		return this.mDayType;
	}

	public int getState()
	{
		return mState;
	}

	public String getStartTime()
	{
		return this.mStartTime;
	}

	public String getEndTime()
	{
		return this.mEndTime;
	}

}
