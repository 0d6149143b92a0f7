/*
 * Builds the same month grid as CalendarAdapter, with the same headers, placeholders, today mark
 * and slot grid, and also colours each date cell as a working or non-working day. For each date
 * cell, getView moves a local Calendar to that date at midnight and reloads the week day rules and
 * special days from AppointmentDatabaseAdapter. It then applies the week day rule first and lets a
 * special day with the same midnight time override it. The cell's content view is kept in the
 * field rl, which both colouring methods change, so they act on whichever cell getView bound last.
 * days and dayList are rebuilt only by refreshDays.
 */
package zalnono.android.appointmentmanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import zalnono.android.appointmentmanager.R;

public class CalendarSettingsAdapter extends BaseAdapter {

	Context context;
	Calendar cal;
	static final int FIRST_DAY_OF_WEEK = 0;
	public String[] days;
	public static ArrayList<Integer> sDbDaysList = null;
	private AppointmentDatabaseAdapter mDbAdapter;
	private ArrayList<CountModel> mCountList;
	private SharedPreferences mSharedPrefs;
	private boolean mIsThisCustomerMode = true;
	private int mAllowdedAppointments = 12;
	ArrayList<Day>  dayList = new ArrayList<Day>();
	/**
	 * Week day rules filled by populateWeekDays; setWorkingNonWorkingDays reads entries 0 to 6 as
	 * Monday to Sunday.
	 */
	private ArrayList<WeekDays> weekDaysList;
	/**
	 * Special day entries filled by populateSpecialDays, each holding a millisecond time and a day
	 * type.
	 */
	private ArrayList<SpecialDays> specialDaysList;
	private WeekDays weekday;
	private SpecialDays specialDay;
	/**
	 * Content view of the cell being bound in getView; setWorkingNonWorkingDays and
	 * setSpecialWorkingNonWorkingDays write its colour and clickability.
	 */
	RelativeLayout rl;
	
	/**
	 * Leaves the calendar, lists, preferences and days unset, so getCount, getView and refreshDays
	 * need the other constructor.
	 */
	public CalendarSettingsAdapter() {
	}
	
	public CalendarSettingsAdapter(Context context, Calendar cal){
		mDbAdapter = new AppointmentDatabaseAdapter(context);
		weekDaysList = new ArrayList<WeekDays>();
		specialDaysList = new ArrayList<SpecialDays>();
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mIsThisCustomerMode = mSharedPrefs.getBoolean(ConstantsBunch.KEY_CUSTOMER_TOGGLE, true);
		this.cal = cal;
		this.context = context;
		// 5 is DAY_OF_MONTH: cal moves to the 1st so refreshDays can find the month's first week
		// day.
		cal.set(5, 1);
		refreshDays();
	}
	@Override
	public int getCount() {
		// The length of days, set in refreshDays, decides how many cells the grid shows.
		return days.length;
	}
	@Override
	public Object getItem(int position) {
		return dayList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Returns the previous month index, 0 to 11; in January it also sets YEAR of the shared cal to
	 * the previous year.
	 */
	public int getPrevMonth(){
		if(cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH)){
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
		}
		int month = cal.get(Calendar.MONTH);
		if(month == 0){
			month = 11;
		}
		else{
			month--;
		}
        return month;
    }
	public int getMonth(){
		return cal.get(Calendar.MONTH);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		LayoutInflater vi = (LayoutInflater ) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        // Positions 0 to 6 are header labels from Sunday to Saturday; every later position is a
        // day cell.
        if (position >= 0 && position < 7) {
        	v = vi.inflate(R.layout.day_of_week, null);
        	TextView day;
    		day = (TextView) v.findViewById(R.id.day_of_week_label);
        	if(position == 0)
        		day.setText(R.string.sunday);
        	else if(position == 1)
        		day.setText(R.string.monday);
        	else if(position == 2)
        		day.setText(R.string.tuesday);
        	else if(position == 3)
        		day.setText(R.string.wednesday);
        	else if(position == 4)
        		day.setText(R.string.thursday);
        	else if(position == 5)
        		day.setText(R.string.friday);
        	else if(position == 6)
        		day.setText(R.string.saturday);
            
        } else {
        	v = vi.inflate(R.layout.day_view, null);
        	FrameLayout today;
        	TextView dayTV = null;
        	today = (FrameLayout) v.findViewById(R.id.today_frame);
        	dayTV = (TextView) v.findViewById(R.id.day_label);
            // A local Calendar for the current moment that shadows the field; it first serves the
            // today check and is then moved to the cell's date.
            Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            
            Day d = dayList.get(position);
            // The today frame and bold label appear only when the year, month and day all match
            // the current date.
            if (d.getYear() == cal.get(Calendar.YEAR) && d.getMonth() == cal.get(Calendar.MONTH) && d.getDay() == cal.get(Calendar.DAY_OF_MONTH)) {
                today.setVisibility(0);
                dayTV.setTypeface(null, Typeface.BOLD);
            }
            else {
                today.setVisibility(8);
                dayTV.setTypeface(null, Typeface.NORMAL);
            }
            
            rl = (RelativeLayout) v.findViewById(R.id.rl);
            // The local cal now takes the cell's date, so the colouring methods compare that date
            // with today; placeholders pass 0 for day, month and year.
            cal.set(Calendar.DAY_OF_MONTH, d.getDay());
            cal.set(Calendar.MONTH, d.getMonth());
            cal.set(Calendar.YEAR, d.getYear());
            // HOUR_OF_DAY is cleared so the cell time is midnight whatever the time of day.
            cal.set(Calendar.HOUR_OF_DAY, 0);
        	cal.set(Calendar.MINUTE, 0);
        	cal.set(Calendar.SECOND, 0);
        	cal.set(Calendar.MILLISECOND, 0);
        	// Week day rules are read and applied before special days, so a matching special day
        	// sets the colour last and wins.
        	populateWeekDays();
            setWorkingNonWorkingDays(cal);
            populateSpecialDays();
            setSpecialWorkingNonWorkingDays(cal, specialDaysList);
            
            
            Day day = dayList.get(position);
            // Placeholders have day 0, and their content area, including the colour just set, is
            // hidden.
            if(day.getDay() == 0){
            	rl.setVisibility(View.GONE);
            }
            else{
            	   int amC = 0, pmC = 0;
            	   int usefullIndex = -1;
            	   if(sDbDaysList != null){
            		//if the list containing all days of a month on which appointments exist	   
            	    usefullIndex = sDbDaysList.indexOf(day.getDay());
            		// The day's index in sDbDaysList picks its CountModel; an index past the end
            		// of mCountList leaves both counts at 0.
            		if(usefullIndex != -1){    
            	    	try{   
            	      		CountModel model = mCountList.get(usefullIndex);
            	      		amC = model.amCount;
            	      		pmC = model.pmCount;
            	    	}
            	    	catch(IndexOutOfBoundsException exception){
            	      		
            	    	}
            		}
            	  }
            	  // Slots are drawn only for a day with at least one morning or afternoon
            	  // appointment.
            	  if(amC > 0 || pmC > 0){      
            		  /*start from the largest whole number not above the square root of the allowed no.*/
            		  int reqLength = (int) Math.floor(Math.sqrt((double) mAllowdedAppointments));
            		  /*now finding out the best combo of [row X column]*/
            		  while (mAllowdedAppointments % reqLength != 0) {
            			   // Steps down from floor(sqrt(allowed)) to the first divisor, which
            			   // becomes the column count: 12 gives 3, 9 gives 3 and 7 gives 1.
            			   reqLength --;
            		  }
          		      // Rows are made even so morning and afternoon get equal halves: 9 / 3 = 3
          		      // rows becomes 4, drawing 12 cells for 9 slots, and 7 becomes 8 rows of one
          		      // column.
          		      int rows = mAllowdedAppointments / reqLength;
          		      //to ensure that there is symmetry in the changing view
          		      while (rows % 2 != 0) {
          				rows ++;
          		      }
          		      int columns = reqLength;

        		    LinearLayout mainLayout = (LinearLayout) v.findViewById(R.id.appointments_grid_layout);
        	        // Rows split the grid's height and cells split each row's width equally, using
        	        // weight 1 with a zero size.
        	        LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1F);
        	        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1F);


        	               LinearLayout LL;
        	               View vw;
        	               int setCountNo = 0, setCountPm = 0;
        	               int dividedRowsForSymmetry = rows / 2;
        	               for ( int i = 1; i <= rows; i++) {
        	                    LL = new LinearLayout(context);
        	                    LL.setOrientation(LinearLayout.HORIZONTAL);
        	                    LL.setLayoutParams(LLParams);
        	                    // Top half rows are morning slots: cells before amC, counted left
        	                    // to right and then row by row, get the appointment colour, and
        	                    // the rest get the empty-slot colour.
        	                    if(i <= dividedRowsForSymmetry){
        	                    	//put one row of morning
        	                    	for ( int j = 0; j < columns; j++) {
        	                    		vw = new View(this.context);
        	                    		vw.setLayoutParams(viewParams);
        	                    		if(setCountNo < amC){
        	                    			vw.setBackgroundColor(Color.parseColor("#ff00ddff"));
        	                    		}
        	                    		else{
        	                    			vw.setBackgroundColor(Color.parseColor("#E1E1E1"));
        	                    		}
        	                    		LL.addView(vw);
        	                    		setCountNo++;
        	                    	}
        	                    }
        	                    else{
        	                    	//put one pack of evening
        	                    	for ( int j = 0; j < columns; j++) {
        	                    		vw = new View(this.context);
        	                    		vw.setLayoutParams(viewParams);
        	                    		// The bottom half counts afternoon slots separately,
        	                    		// starting from the first bottom cell.
        	                    		if(setCountPm < pmC){
        	                    			vw.setBackgroundColor(Color.parseColor("#FFAEC9"));
        	                    		}
        	                    		else{
        	                    			vw.setBackgroundColor(Color.parseColor("#E1E1E1"));
        	                    		}
        	                    		LL.addView(vw);
        	                       		setCountPm++;
        	                    	}
        	                    }
        	                    mainLayout.addView(LL);
        	               }
            	  }
            	  dayTV.setVisibility(View.VISIBLE);            
            	  dayTV.setText(String.valueOf(day.getDay()));
            }
        }
        return v;
	}
	public void refreshDays()
    {
		//here i am again refreshing the preferences..  to detect changes quickly
		mAllowdedAppointments = mSharedPrefs.getInt(ConstantsBunch.KEY_NO_OF_APPOINTMENTS, 12);
		
        dayList.clear();
        
        // Days in the month plus 7 for the header row, before the blanks are added.
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH) + 7;
        int firstDay = cal.get(Calendar.DAY_OF_WEEK);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        // figure size of the array
        TimeZone tz = TimeZone.getDefault();
        // No blanks are needed when the month starts on Sunday; otherwise firstDay - 1 blanks come
        // first. A 30-day month starting on Saturday (7) gets 37 + 6 = 43 cells.
        if(firstDay == 1){
        	days = new String[lastDay + FIRST_DAY_OF_WEEK];
        }
        else{
        	days = new String[lastDay + firstDay - (FIRST_DAY_OF_WEEK + 1)];
        }
        Day d;
        int j = FIRST_DAY_OF_WEEK;
        if( firstDay > 1){
        	// Adds firstDay + 7 placeholders, one more than the headers and blanks; for Saturday
        	// that is 14, and j ends at 14.
        	for (j = FIRST_DAY_OF_WEEK; j < firstDay + FIRST_DAY_OF_WEEK +7 ; j++) {
        		days[j] = "";
        		d = new Day(this.context, 0, 0, 0);
        		dayList.add(d);
        	}
        }
        else{
        	//month starts on Sunday: only the week day header row comes before the days
        	for (j = 0; j < 7 ; j++) {
        		days[j] = "";
        		d = new Day(this.context, 0, 0, 0);
        		dayList.add(d);
        	}
        	j = j - 6;
        }
        int dayNumber = 1;
        // For Saturday this removes index 13 and keeps 13 placeholders, and the dates fill days
        // from index 13.
        if(j > 0 && dayList.size() > 0 ){
        	if(j != 1){// drop one placeholder so the days line up under their week day
        		dayList.remove(j-1);
        	}
        }
        Calendar cTemp = null;
        int startDay;
        
        // The key is the two-digit one-based month, a hyphen and the year; month index 0 becomes
        // 01.
        String dbMonth =  String.valueOf((month + 1));
        if(dbMonth.length() == 1){
        	dbMonth = "0" + dbMonth;
        }
        // Counts for the whole month are loaded once here and kept until the next refresh, with
        // the customer-mode flag read in the constructor passed along.
        mDbAdapter.open();
        mCountList = mDbAdapter.getDataforCalendarOfMonth(dbMonth+"-"+year, mIsThisCustomerMode);
        mDbAdapter.close();
        
        for (int i = j-1; i < days.length; i++) {
        	cTemp = Calendar.getInstance();
            cTemp.set(year, month, dayNumber);
        	// also adding date, month and year detail to day, for real data
            d = new Day(this.context, dayNumber, year, month);

            // The offset used is the zone's offset at that instant, in seconds, so the result is
            // the local Julian day number.
            startDay = Time.getJulianDay(cTemp.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(cTemp.getTimeInMillis())));

            d.setAdapter(this);
            d.setStartDay(startDay);
            days[i] = "" + dayNumber;
        	dayNumber++;
        	dayList.add(d);
        }
        
    }
    
    /**
     * Chooses the working colour when the date's week day entry is Y and the date is today or
     * later, and the non-working colour otherwise. cal is expected at midnight because it is
     * compared with today at midnight.
     */
    public void setWorkingNonWorkingDays(Calendar cal) {
		// Today at midnight; setting day, month and year to their own values leaves the date
		// unchanged, and only the time fields are cleared.
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH));
		currentCalendar.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH));
		currentCalendar.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR));
		currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
		currentCalendar.set(Calendar.MINUTE, 0);
		currentCalendar.set(Calendar.SECOND, 0);
		currentCalendar.set(Calendar.MILLISECOND, 0);
		
		Calendar toBeSetCalendar = Calendar.getInstance();
		Calendar nextTwoMonthCalendar = Calendar.getInstance();
		nextTwoMonthCalendar.add(Calendar.MONTH, 2);
		nextTwoMonthCalendar.set(Calendar.DAY_OF_MONTH, nextTwoMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		nextTwoMonthCalendar.set(Calendar.HOUR, 0);
		nextTwoMonthCalendar.set(Calendar.MINUTE, 0);
		nextTwoMonthCalendar.set(Calendar.SECOND, 0);
		nextTwoMonthCalendar.set(Calendar.MILLISECOND, 0);
		            			
		// DAY_OF_WEEK 2 (Monday) checks entry 0, continuing up to 7 (Saturday) with entry 5, then
		// 1 (Sunday) with entry 6. The DAY_OF_WEEK test comes first and short-circuits, so only
		// the cell's own entry is read, and a Sunday cell needs at least seven entries. A past
		// Wednesday whose entry is Y fails the time test, matches no other branch and falls to the
		// else branch.
		if(cal.get(Calendar.DAY_OF_WEEK) == 2 && weekDaysList.get(0).getDayType().equals("Y") && cal.getTimeInMillis() >= currentCalendar.getTimeInMillis()) {
			rl.setBackgroundColor(Color.parseColor("#87CEFA"));
		}else if(cal.get(Calendar.DAY_OF_WEEK) == 3 && weekDaysList.get(1).getDayType().equals("Y") && cal.getTimeInMillis() >= currentCalendar.getTimeInMillis()) {
			rl.setBackgroundColor(Color.parseColor("#87CEFA"));
		}else if(cal.get(Calendar.DAY_OF_WEEK) == 4 && weekDaysList.get(2).getDayType().equals("Y") && cal.getTimeInMillis() >= currentCalendar.getTimeInMillis()) {
			rl.setBackgroundColor(Color.parseColor("#87CEFA"));
		}else if(cal.get(Calendar.DAY_OF_WEEK) == 5 && weekDaysList.get(3).getDayType().equals("Y") && cal.getTimeInMillis() >= currentCalendar.getTimeInMillis()) {
			rl.setBackgroundColor(Color.parseColor("#87CEFA"));
		}else if(cal.get(Calendar.DAY_OF_WEEK) == 6 && weekDaysList.get(4).getDayType().equals("Y") && cal.getTimeInMillis() >= currentCalendar.getTimeInMillis()) {
			rl.setBackgroundColor(Color.parseColor("#87CEFA"));
		}else if(cal.get(Calendar.DAY_OF_WEEK) == 7 && weekDaysList.get(5).getDayType().equals("Y") && cal.getTimeInMillis() >= currentCalendar.getTimeInMillis()) {
			rl.setBackgroundColor(Color.parseColor("#87CEFA"));
		}else if(cal.get(Calendar.DAY_OF_WEEK) == 1 && weekDaysList.get(6).getDayType().equals("Y") && cal.getTimeInMillis() >= currentCalendar.getTimeInMillis()) {
			rl.setBackgroundColor(Color.parseColor("#87CEFA"));
		}else{
			rl.setBackgroundColor(Color.parseColor("#D6D7D6"));
		}
		// A clickable child view takes its own taps, so past cells keep taps from reaching the
		// grid's item click handling, while today and later cells pass them on.
		if(cal.getTimeInMillis() >= currentCalendar.getTimeInMillis()){
			rl.setClickable(false);
		}else{
			rl.setClickable(true);
		}
	}
	
	/**
	 * Overrides the colour from setWorkingNonWorkingDays for any entry whose time equals cal's
	 * millis exactly, so stored days must be local-midnight millis to match. Y gives the working
	 * colour, N the non-working one and any other type changes nothing; with several matches the
	 * last one wins. Unlike the week day rule, it ignores whether the date is past and leaves
	 * clickability as it was.
	 */
	public void setSpecialWorkingNonWorkingDays(Calendar cal, ArrayList<SpecialDays> specialDaysList) {
		for(int i=0;i<specialDaysList.size();i++){
			if(specialDaysList.get(i).getSpecialDay()== cal.getTimeInMillis()){
				if(specialDaysList.get(i).getDayType().equals("Y")){
					rl.setBackgroundColor(Color.parseColor("#87CEFA"));
				}else if(specialDaysList.get(i).getDayType().equals("N")){
					rl.setBackgroundColor(Color.parseColor("#D6D7D6"));
				}
			}
		}
	}
	
	/**
	 * Reads each row of the week day cursor as a name and an isWorking flag and appends one
	 * WeekDays per row to weekDaysList. The database is closed afterwards even when the cursor is
	 * null.
	 */
	private void populateWeekDays(){
		mDbAdapter.open();
		Cursor weekDaysCursor = mDbAdapter.fetchWeekDays();
		if(weekDaysCursor != null){
			weekDaysCursor.moveToFirst();
			do{
				String dayName = weekDaysCursor.getString(weekDaysCursor.getColumnIndex("weekDay"));
				String isWorking = weekDaysCursor.getString(weekDaysCursor.getColumnIndex("isWorking"));
				weekday = new WeekDays();
				weekday.setDayName(dayName);
				weekday.setDayType(isWorking);
				weekDaysList.add(weekday);
			}while(weekDaysCursor.moveToNext());
			weekDaysCursor.close();
		}
		mDbAdapter.close();
	} 
	
	/**
	 * Follows the same pattern for special days, reading day as a long and isWorkingDay as a
	 * string; an empty cursor adds nothing because the result of moveToFirst is checked.
	 */
	private void populateSpecialDays(){
		mDbAdapter.open();
		Cursor specialDaysCursor = mDbAdapter.fetchSpecialDay();
		if(specialDaysCursor != null){
			if(specialDaysCursor.moveToFirst()){
				do{
					long day = specialDaysCursor.getLong(specialDaysCursor.getColumnIndex("day"));
					String isWorking = specialDaysCursor.getString(specialDaysCursor.getColumnIndex("isWorkingDay"));
					specialDay = new SpecialDays();
					specialDay.setSpecialDay(day);
					specialDay.setDayType(isWorking);
					specialDaysList.add(specialDay);
				}while(specialDaysCursor.moveToNext());
			}
			specialDaysCursor.close();
		}
		mDbAdapter.close();
	} 
}
