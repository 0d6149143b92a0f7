package zalnono.android.appointmentmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import zalnono.android.appointmentmanager.adapters.CalendarAdapter;
import zalnono.android.appointmentmanager.adapters.Day;
import zalnono.android.appointmentmanager.adapters.ExpandableHeightGridView;

/**
 * Appointment month calendar: a header row (previous button, month title, next button) above a
 * 7-column CalendarAdapter grid showing each day's morning and evening appointment counts. Taps
 * on real days go to the OnDayClickListener.
 */
public class ExtendedCalendarView extends LinearLayout implements AdapterView.OnItemClickListener {

	private final Calendar mCal = Calendar.getInstance();
	private final TextView mMonth;
	private final ExpandableHeightGridView mGrid;
	private final CalendarAdapter mAdapter;
	private OnDayClickListener mDayListener;

	public ExtendedCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(navigationButton(context, R.drawable.navigation_previous_item, -1));
		mMonth = new TextView(context);
		mMonth.setGravity(Gravity.CENTER);
		mMonth.setTextSize(21);
		header.addView(mMonth, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		header.addView(navigationButton(context, R.drawable.navigation_next_item, 1));
		addView(header);

		// Expanded, so every week row shows even when the view wraps its content.
		mGrid = new ExpandableHeightGridView(context, null);
		mGrid.setExpanded(true);
		mGrid.setNumColumns(7);
		mGrid.setVerticalSpacing(4);
		mGrid.setHorizontalSpacing(4);
		// The adapter moves mCal to the 1st of the month and keeps it, so both navigate together.
		mAdapter = new CalendarAdapter(context, mCal);
		mGrid.setAdapter(mAdapter);
		addView(mGrid);
		updateMonthTitle();
	}

	private ImageView navigationButton(Context context, int image, final int monthStep) {
		ImageView button = new ImageView(context);
		button.setImageResource(image);
		button.setPadding(16, 20, 16, 5);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCal.add(Calendar.MONTH, monthStep);
				updateMonthTitle();
				refreshCalendar();
			}
		});
		return button;
	}

	private void updateMonthTitle() {
		mMonth.setText(mCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
				+ " " + mCal.get(Calendar.YEAR));
	}

	/**
	 * Sets the delegate for day taps; header and blank cells are not reported.
	 */
	public void setOnDayClickListener(OnDayClickListener listener) {
		mDayListener = listener;
		mGrid.setOnItemClickListener(this);
	}

	/**
	 * Reloads the shown month's days and appointment counts.
	 */
	public void refreshCalendar() {
		mAdapter.refreshDays();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Day day = (Day) mAdapter.getItem(position);
		// Day 0 marks a header or blank cell.
		if (mDayListener != null && day.getDay() != 0) {
			mDayListener.onDayClicked(parent, view, position, id, day);
		}
	}

	/**
	 * Receives taps on the days of the month.
	 */
	public interface OnDayClickListener {
		void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);
	}
}
