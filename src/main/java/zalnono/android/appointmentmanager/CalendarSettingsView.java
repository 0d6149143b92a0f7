/*
 * Builds a month calendar widget in code: a header row with previous and next arrows around a
 * month-and-year title, and a seven-column grid below it backed by a CalendarSettingsAdapter. The
 * shared Calendar cal holds the month being shown. The arrows move it by one month, and
 * rebuildCalendar then updates the title and asks the adapter to recompute its days.
 * CalendarLoaderAsync builds the first adapter on a background thread while a progress dialog
 * blocks input, then attaches it to the grid. Grid taps go to an OnDayClickListener with the
 * tapped Day, except cells whose day number is 0.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import zalnono.android.appointmentmanager.adapters.CalendarSettingsAdapter;
import zalnono.android.appointmentmanager.adapters.Day;

public class CalendarSettingsView extends RelativeLayout implements
		AdapterView.OnItemClickListener, View.OnClickListener
{

	private CalendarSettingsAdapter mAdapter;
	private Calendar cal;
	private RelativeLayout base;
	private GridView calendar;
	private ImageView prev;
	private ImageView next;
	private TextView month;
	private OnDayClickListener dayListener;
	private Context context;

	public CalendarSettingsView(Context context)
	{
		super(context);
		this.context = context;

		init();
	}

	public CalendarSettingsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

		init();
	}

	public CalendarSettingsView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;

		init();
	}

	/**
	 * Every constructor ends here. The numeric ids 1 to 4 set below are what onClick and the BELOW
	 * rule rely on, so they must stay distinct.
	 */
	private void init()
	{
		cal = Calendar.getInstance();
		base = new RelativeLayout(context);
		base.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		base.setMinimumHeight(50);
		base.setId(4);

		LayoutParams l = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		l.leftMargin = 16;
		l.topMargin = 20;
		l.addRule(ALIGN_PARENT_LEFT);
		l.addRule(CENTER_VERTICAL);

		prev = new ImageView(context);
		prev.setId(1);
		prev.setLayoutParams(l);
		prev.setImageResource(R.drawable.navigation_previous_item);
		prev.setBackgroundResource(R.drawable.title_text_selection_state);
		prev.setOnClickListener(this);
		prev.setPadding(5, 5, 5, 5);

		base.addView(prev);

		l = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		l.addRule(CENTER_HORIZONTAL);
		l.addRule(CENTER_VERTICAL);

		month = new TextView(context);
		month.setId(2);
		month.setLayoutParams(l);
		month.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		month.setText(cal.getDisplayName(Calendar.MONTH, Calendar.LONG,
				Locale.getDefault()) + " " + cal.get(Calendar.YEAR));
		month.setTextSize(21);
		base.addView(month);

		l = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		l.rightMargin = 16;
		l.topMargin = 20;
		l.addRule(ALIGN_PARENT_RIGHT);
		l.addRule(CENTER_VERTICAL);

		next = new ImageView(context);
		next.setImageResource(R.drawable.navigation_next_item);
		next.setBackgroundResource(R.drawable.title_text_selection_state);
		next.setLayoutParams(l);
		next.setId(3);
		next.setOnClickListener(this);
		next.setPadding(5, 5, 5, 5);

		base.addView(next);

		addView(base);

		l = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		l.bottomMargin = 5;
		l.addRule(ALIGN_PARENT_LEFT);
		l.addRule(ALIGN_PARENT_BOTTOM);
		// Places the grid under the header by the header's id 4 and stretches it to the bottom of
		// this layout.
		l.addRule(BELOW, base.getId());

		calendar = new GridView(context);
		calendar.setLayoutParams(l);
		calendar.setVerticalSpacing(4);
		calendar.setHorizontalSpacing(4);
		// Seven columns make each grid row one week.
		calendar.setNumColumns(7);
		calendar.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		calendar.setDrawSelectorOnTop(true);

		addView(calendar);

		// The adapter is created off the UI thread; until onPostExecute runs, mAdapter can still
		// be null and the grid has no adapter.
		CalendarLoaderAsync calAsync = new CalendarLoaderAsync();
		calAsync.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		if (dayListener != null)
		{
			// The position is looked up in mAdapter, the same adapter the grid was given, so grid
			// positions and adapter items match one to one.
			Day d = (Day) mAdapter.getItem(position);

			if (d.getDay() != 0)
				dayListener.onDayClicked(parent, view, position, id, d);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Ids 1 and 3 are the previous and next arrows set in init; the title's id 2 falls through
		// to default.
		case 1:
			previousMonth();
			break;

		case 3:
			nextMonth();
			break;

		default:
			break;
		}
	}

	/**
	 * setOnDayClickListener
	 * 
	 * set the delegate to handle day clicks.
	 * 
	 * @param listener
	 */
	public void setOnDayClickListener(OnDayClickListener listener)
	{
		// The grid click listener is installed only when a day listener is set, so grid taps
		// before this call are not handled.
		if (calendar != null)
		{
			dayListener = listener;
			calendar.setOnItemClickListener(this);
		}
	}

	private void previousMonth()
	{
		// From the first month of the year, moves to the last month of the previous year on day 1;
		// for example, the first month of year Y becomes the last month of Y minus 1. Otherwise
		// Calendar.add steps back one month and clamps the day if the earlier month is shorter.
		if (cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH))
		{
			cal.set((cal.get(Calendar.YEAR) - 1), cal
					.getActualMaximum(Calendar.MONTH), 1);
		} else
		{
			cal.add(Calendar.MONTH, -1);
		}
		rebuildCalendar();
	}

	private void nextMonth()
	{
		// Mirrors previousMonth: the last month rolls over to the first month of the next year on
		// day 1; otherwise one month is added.
		if (cal.get(Calendar.MONTH) == cal.getActualMaximum(Calendar.MONTH))
		{
			cal.set((cal.get(Calendar.YEAR) + 1), cal
					.getActualMinimum(Calendar.MONTH), 1);
		} else
		{
			cal.add(Calendar.MONTH, 1);
		}
		rebuildCalendar();

	}

	public void setMonthTextBackgroundColor(int color)
	{
		base.setBackgroundColor(color);
	}

	@SuppressLint("NewApi")
	public void setMonthTextBackgroundDrawable(Drawable drawable)
	{
	}

	public void setMonehtTextBackgroundResource(int resource)
	{
		base.setBackgroundResource(resource);
	}

	public void setPreviousMonthButtonImageResource(int recource)
	{
		prev.setImageResource(recource);
	}

	public void setPreviousMonthButtonImageBitmap(Bitmap bitmap)
	{
		prev.setImageBitmap(bitmap);
	}

	public void setPreviousMonthButtonImageDrawable(Drawable drawable)
	{
		prev.setImageDrawable(drawable);
	}

	public void setNextMonthButtonImageResource(int recource)
	{
		next.setImageResource(recource);
	}

	public void setNextMonthButtonImageBitmap(Bitmap bitmap)
	{
		next.setImageBitmap(bitmap);
	}

	public void setNextMonthButtonImageDrawable(Drawable drawable)
	{
		next.setImageDrawable(drawable);
	}

	/**
	 * refreshCalendar
	 * 
	 * refresh the calendar (usefull if you change the color or an item for
	 * exemple)
	 */
	public void refreshCalendar()
	{
		// Creates the adapter here if the background loader has not done so yet, passing it the
		// same Calendar instance that the arrows change.
		if (mAdapter == null)
		{
			mAdapter = new CalendarSettingsAdapter(context, cal);
		}
		mAdapter.refreshDays();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * rebuildCalendar
	 * 
	 * update the month title and refresh the days
	 */
	private void rebuildCalendar()
	{
		if (month != null)
		{
			// The title shows the full month name in the default locale, followed by the year.
			month.setText(cal.getDisplayName(Calendar.MONTH,
					Calendar.LONG, Locale.getDefault())
					+ " " + cal.get(Calendar.YEAR));
			// we refresh the view down here
			refreshCalendar();
		}
	}

	/**
	 * interface OnDayClickListener
	 * 
	 * use to alert the day click
	 * 
	 * 
	 */
	public interface OnDayClickListener
	{
		/**
		 * onDayClicked
		 * 
		 * alert when a day has been clicked.
		 * 
		 * @param adapter
		 * @param view
		 * @param position
		 * @param id
		 * @param day
		 */
		public void onDayClicked(AdapterView<?> adapter, View view,
				int position, long id, Day day);
	}

	public class CalendarLoaderAsync extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, both of which run on the UI
		 * thread.
		 */
		ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			dialog = ProgressDialog
					.show(context, "", getResources().getString(R.string.load_text));
			// Not cancelable, so the user cannot dismiss it before the grid has its adapter.
			dialog.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			mAdapter = new CalendarSettingsAdapter(context, cal);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (dialog != null)
			{
				dialog.dismiss();
			}
			// Runs on the UI thread after doInBackground, so the grid gets its adapter only once
			// it exists.
			calendar.setAdapter(mAdapter);
		}

	}

}
