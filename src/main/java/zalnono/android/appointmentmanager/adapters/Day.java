package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * One cell of a month grid. Day 0 (with year and month 0) marks a header or blank cell; month
 * counts from 0 as in Calendar.
 */
public class Day {

	private final int mDay;
	private final int mYear;
	private final int mMonth;
	private int mStartDay;
	private BaseAdapter mAdapter;

	public Day(Context context, int day, int year, int month) {
		mDay = day;
		mYear = year;
		mMonth = month;
	}

	public int getDay() {
		return mDay;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getYear() {
		return mYear;
	}

	/**
	 * The adapter showing this day.
	 */
	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * The Julian day of this date.
	 */
	public void setStartDay(int startDay) {
		mStartDay = startDay;
	}
}
