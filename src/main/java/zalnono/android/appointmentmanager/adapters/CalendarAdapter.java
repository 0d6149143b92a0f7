/*
 * Builds the cells of a month calendar grid: the first seven positions are week day headers, then
 * blank placeholders up to the week day of the 1st, then one Day per date. The constructor moves
 * the passed Calendar to the 1st and calls refreshDays. refreshDays sizes days, fills dayList and
 * loads the month's morning and afternoon appointment counts from AppointmentDatabaseAdapter.
 * getView draws each date cell, marks the current date and, when sDbDaysList lists the date, draws
 * a grid of slots coloured by those counts. The Calendar is shared with the caller and
 * getPrevMonth can change its year, so days and dayList match it only as of the last refreshDays
 * call.
 */
package zalnono.android.appointmentmanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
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

public class CalendarAdapter extends BaseAdapter {
	
	Context context;
	Calendar cal;
	static final int FIRST_DAY_OF_WEEK = 0;
	public String[] days;
	/**
	 * Day numbers of the month that have appointments; its index i pairs with mCountList entry i.
	 * It is public and static, so it is set from outside and shared by every instance, and while
	 * it is null no slot grid is drawn.
	 */
	public static ArrayList<Integer> sDbDaysList = null;
	private AppointmentDatabaseAdapter mDbAdapter;
	/**
	 * Per-day counts for the month loaded by refreshDays and read in getView by the index found in
	 * sDbDaysList.
	 */
	private ArrayList<CountModel> mCountList;
	private SharedPreferences mSharedPrefs;
	private boolean mIsThisCustomerMode = true;
	/**
	 * Slots per day, used to size the slot grid; refreshDays reads it again from preferences each
	 * time, falling back to 12.
	 */
	private int mAllowdedAppointments = 12;
	/**
	 * One Day per grid position in the same order as days: headers and blanks carry day 0, then
	 * the real dates follow.
	 */
	ArrayList<Day>  dayList = new ArrayList<Day>();
	
	public CalendarAdapter(Context context, Calendar cal){
		mDbAdapter = new AppointmentDatabaseAdapter(context);
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mIsThisCustomerMode = mSharedPrefs.getBoolean(ConstantsBunch.KEY_CUSTOMER_TOGGLE, true);
		this.cal = cal;
		this.context = context;
		// Field 5 is Calendar.DAY_OF_MONTH; moving to the 1st lets refreshDays read the month's
		// first week day from cal.
		cal.set(5, 1);
		refreshDays();
	}
	@Override
	public int getCount() {
		// The cell count comes from days, which is sized in refreshDays, not from dayList.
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
	 * Returns the month before cal's month, 0 to 11, and leaves MONTH unchanged; for January (0)
	 * it returns 11.
	 */
	public int getPrevMonth(){
		if(cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH)){
			// In January this sets YEAR of the shared cal to the previous year.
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
		
        // Positions 0 to 6 are the header row, labelled Sunday to Saturday to match Calendar's
        // week, which starts on Sunday.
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
            // A new local Calendar for the current moment that shadows the field, so the today
            // check leaves the displayed month alone.
            Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            
            Day d = dayList.get(position);
            // Only the cell whose year, month and day all equal the current date shows the today
            // frame and a bold number.
            if (d.getYear() == cal.get(Calendar.YEAR) && d.getMonth() == cal.get(Calendar.MONTH) && d.getDay() == cal.get(Calendar.DAY_OF_MONTH)) {
                today.setVisibility(0);
                dayTV.setTypeface(null, Typeface.BOLD);
            }
            else {
                today.setVisibility(8);
                dayTV.setTypeface(null, Typeface.NORMAL);
            }
            
            RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl);
            
            Day day = dayList.get(position);
            // Placeholders carry day 0, so their content area is hidden and no number is shown.
            if(day.getDay() == 0){
            	rl.setVisibility(View.GONE);
            }
            else{
            	   int amC = 0, pmC = 0;
            	   int usefullIndex = -1;
            	   if(sDbDaysList != null){
            		//if the list containing all days of a month on which appointments exist	   
            	    usefullIndex = sDbDaysList.indexOf(day.getDay());
            		// The day's position in sDbDaysList selects its CountModel; if mCountList is
            		// shorter, the exception is swallowed and both counts stay 0.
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
            	  // The slot grid is built only for a day with at least one morning or afternoon
            	  // appointment; otherwise only the number shows.
            	  if(amC > 0 || pmC > 0){      
            		  /*start from the largest whole number not above the square root of the allowed no.*/
            		  int reqLength = (int) Math.floor(Math.sqrt((double) mAllowdedAppointments));
            		  /*now finding out the best combo of [row X column]*/
            		  while (mAllowdedAppointments % reqLength != 0) {
            			   // Walks down from floor(sqrt(allowed)) to the first divisor, which
            			   // becomes the column count: for 12, 3 divides at once; for 10, 3 fails
            			   // and 2 is used.
            			   reqLength --;
            		  }
          		      // Rows is the quotient, raised to an even number so the top half holds
          		      // morning slots and the bottom half afternoon slots. For 12 this gives 4
          		      // rows of 3; for 10 it gives 5, raised to 6 rows of 2, so 12 cells are drawn
          		      // for 10 slots.
          		      int rows = mAllowdedAppointments / reqLength;
          		      //to ensure that there is symmetry in the changing view
          		      while (rows % 2 != 0) {
          				rows ++;
          		      }
          		      int columns = reqLength;

        		    LinearLayout mainLayout = (LinearLayout) v.findViewById(R.id.appointments_grid_layout);
        	        // A zero size with weight 1 gives every row an equal share of the grid's
        	        // height and every cell an equal share of its row's width.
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
        	                    // The first rows/2 rows hold morning cells, and the first amC of
        	                    // them, counted left to right and then row by row, are coloured.
        	                    // With 12 slots and amC 4, row 1 is fully coloured and row 2 has
        	                    // one coloured cell.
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
        	                    		// Afternoon cells use their own counter, so pmC fills the
        	                    		// bottom half starting from its first cell.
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
        
        // Days in the month plus 7 for the header row; the leading blanks are added below.
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH) + 7;
        // 1 for Sunday through 7 for Saturday, read from the 1st because the constructor moved cal
        // there.
        int firstDay = cal.get(Calendar.DAY_OF_WEEK);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        // figure size of the array
        TimeZone tz = TimeZone.getDefault();
        // A month starting on Sunday needs no blanks; otherwise firstDay - 1 blanks come before
        // the 1st. A 31-day month starting on Tuesday (3) gets 38 + 3 - 1 = 40 cells: 7 headers, 2
        // blanks and 31 dates.
        if(firstDay == 1){
        	days = new String[lastDay + FIRST_DAY_OF_WEEK];
        }
        else{
        	days = new String[lastDay + firstDay - (FIRST_DAY_OF_WEEK + 1)];
        }
        Day d;
        int j = FIRST_DAY_OF_WEEK;
        if( firstDay > 1){
        	// Adds firstDay + 7 placeholders, one more than needed; for Tuesday that is 10,
        	// leaving j at 10.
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
        // For Tuesday this removes index 9 and keeps 9 placeholders, and the date loop then writes
        // day 1 at position j - 1 = 9.
        if(j > 0 && dayList.size() > 0 ){
        	if(j != 1){// drop one placeholder so the days line up under their week day
        		dayList.remove(j-1);
        	}
        }
        Calendar cTemp = null;
        int startDay;
        
        // The query key is the one-based month, padded to two digits, followed by a hyphen and the
        // year; month index 2 gives 03.
        String dbMonth =  String.valueOf((month + 1));
        if(dbMonth.length() == 1){
        	dbMonth = "0" + dbMonth;
        }
        // The database is opened only for this query, and the returned list replaces the previous
        // month's counts.
        mDbAdapter.open();
        mCountList = mDbAdapter.getDataforCalendarOfMonth(dbMonth+"-"+year, mIsThisCustomerMode);
        mDbAdapter.close();
        
        for (int i = j-1; i < days.length; i++) {
        	cTemp = Calendar.getInstance();
            // A fresh Calendar set to that date at the current time of day, used only to compute
            // its Julian day.
            cTemp.set(year, month, dayNumber);
        	// also adding date, month and year detail to day, for real data
            d = new Day(this.context, dayNumber, year, month);

            // Time.getJulianDay takes the millis and the zone offset in seconds, so startDay is
            // the local Julian day number of the date.
            startDay = Time.getJulianDay(cTemp.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(cTemp.getTimeInMillis())));

            d.setAdapter(this);
            d.setStartDay(startDay);
            days[i] = "" + dayNumber;
        	dayNumber++;
        	dayList.add(d);
        }
        
    }

}
