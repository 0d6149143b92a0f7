/*
 * Flat mutable record holding, for each weekday from Monday to Sunday, a start time, end time and
 * non-working-times string, plus a business id, average appointment time and appointments per
 * slot, all kept as strings.
 */
package zalnono.android.appointmentmanager.adapters;

public class ServerWeekDaysModel {

	/**
	 * Unlike the per-day fields, mBusinessId, mAvgApptTime and mApptPerSlot have no initializer
	 * and stay null until assigned.
	 */
	public String mBusinessId;
	public String mMonStartTime = "";
	public String mMonEndTime = "";
	public String mMonNonWorkingTimes = "";
	public String mTueStartTime = "";
	public String mTueEndTime = "";
	public String mTueNonWorkingTimes = "";
	public String mWedStartTime = "";
	public String mWedEndTime = "";
	public String mWedNonWorkingTimes = "";
	public String mThuStartTime = "";
	public String mThuEndTime = "";
	public String mThuNonWorkingTimes = "";
	public String mFriStartTime = "";
	public String mFriEndTime = "";
	public String mFriNonWorkingTimes = "";
	public String mSatStartTime = "";
	public String mSatEndTime = "";
	public String mSatNonWorkingTimes = "";
	public String mSunStartTime = "";
	public String mSunEndTime = "";
	public String mSunNonWorkingTimes = "";
	public String mAvgApptTime;
	public String mApptPerSlot;
	
}
