/*
 * Shows one day at a time with its stored appointments and lets the user pick a start time on a
 * stepped time picker, plus an optional end time from a spinner. onCreate reads the day, any
 * earlier end time and caller flags from the launching intent, cuts the day back to midnight and
 * builds the end-time options. onTimeChanged rebuilds those options whenever the start changes,
 * and onItemSelected copies the chosen option into the end-time calendars. The arrows and the date
 * dialog change the day, which reruns the database query and redraws the list. The add button
 * merges the picker time into the day and either returns it all to the caller or opens
 * AddAppointment.
 */
package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.CustomDateTimePickerDialog;
import zalnono.android.appointmentmanager.adapters.CustomTimePickerView;

/**
 * Lets the user pick a date and a start time, optionally an end time,
 * and lists the appointments of the selected day.
 */
public class TimePickerDateSelectionScreen extends FragmentActivity
				implements OnClickListener, OnTimeChangedListener, OnItemSelectedListener, OnCheckedChangeListener
{
	private Spinner mToTimeSpinner;
	private SimpleDateFormat	mDateFormatter;
	private SimpleDateFormat	mFormatter;
	private SimpleDateFormat    mTimeFormatter;
    /**
     * Day being shown, in GMT when the activity was started with extras. The add button later
     * writes the picker's hour and minute into it.
     */
    private Calendar			mSelectedCalendar;
    /**
     * Parallel copy of the day that gets no setTimeZone call, so it stays in the device's default
     * zone while mSelectedCalendar may be in GMT.
     */
    private Calendar			mSelectedSMSCalendar;
	/**
	 * Scratch calendar used only to walk forward through the end-time options.
	 */
	private Calendar			mToTimeCalendar;
	/**
	 * Chosen end time. The spinner handlers set only its hour and minute; the add button copies
	 * the date into it.
	 */
	private Calendar			mSelectedToTimeCalendar;
	private Calendar			mSelectedSMSToTimeCalendar;
    private TextView			mSelectedDateTextView;
    private CustomTimePickerView 		mTimePicker;
    private TextView			mCountTextView;
    private ViewGroup			mDatewiseContainer;
    private CheckBox			mEndTimeCheckBox;
    /**
     * Spinner labels, index-aligned with mExactTimeList so a spinner position maps directly to an
     * hour and minute.
     */
    private ArrayList<String>	mToTimeSortedList;
    private ArrayList<TimeModel>	mExactTimeList;
    /**
     * Minutes per picker step. The picker reports a step index, not minutes, so every read
     * multiplies by this value.
     */
    private int 					mTimePickerInterval = 10;
    private AppointmentDatabaseAdapter 	mDbAdapter;
    private ArrayAdapter<String> mToTimeAdapter;
    private boolean mIsThisCustomerMode = true;
    private boolean mIsFromAddAppointmentScreen = false;
    private boolean mIsThisNextAppointmentDate = false;
    private String repeateButton;
    private boolean mIsStartsForUpdate=false;

    /**
     * Hour and minute of one end time option
     */
    public class TimeModel
    {
    	/**
    	 * Hour (0-23) and minute of an end-time option, read from the GMT scratch calendar.
    	 */
    	public int hourOfDay;
    	public int minute;
    }
    /**
     * Kept as a field because onActivityResult reads a preference from it long after onCreate.
     */
    SharedPreferences sharedPrefs;
    /**
     * A callback method of base Activity class
     */
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_appointment_timepicker_layout);
        
        mDbAdapter = new AppointmentDatabaseAdapter(this);
        
        
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev_date);
        ImageButton nxtButton = (ImageButton) findViewById(R.id.next_date);
        TextView addAppointmentButton = (TextView) findViewById(R.id.add_appointment);
        
        mTimePicker = (CustomTimePickerView) findViewById(R.id.time_picker);
        mToTimeSpinner = (Spinner) findViewById(R.id.to_time_spinner);
        mSelectedDateTextView = (TextView) findViewById(R.id.selected_date);
        // This activity handles clicks for the date label, both arrows and the add button; onClick
        // tells them apart by view id.
        mSelectedDateTextView.setOnClickListener(this);
        mCountTextView = (TextView) findViewById(R.id.datewise_count_textview);
        mDatewiseContainer = (ViewGroup) findViewById(R.id.datewise_container);
        
        prevButton.setOnClickListener(this);
        nxtButton.setOnClickListener(this);
        addAppointmentButton.setOnClickListener(this);
        
        mEndTimeCheckBox = (CheckBox) findViewById(R.id.end_time_checkbox);
        mEndTimeCheckBox.setOnCheckedChangeListener(this);
        // Reading interval from settings
        
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to 10 minutes per step when the setting was never saved.
        mTimePickerInterval = sharedPrefs.getInt(ConstantsBunch.KEY_TIME_PICKER_INTERVAL, 10);
        mIsThisCustomerMode = sharedPrefs.getBoolean(ConstantsBunch.KEY_CUSTOMER_TOGGLE, true);
        mIsThisCustomerMode = false;
        mTimePicker.init(this);
        
    	// All three formatters use GMT to match the GMT calendars, so the day and time shown are
    	// the same fields the calendars compute. The "dd-MMM-yyyy" form is also the key for the
    	// database lookup.
    	mDateFormatter = new SimpleDateFormat("EEE, dd-MMM-yyyy", Locale.getDefault());
    	mDateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    	mFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
    	mFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    	mTimeFormatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    	mTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    	
        mSelectedCalendar = Calendar.getInstance();
        mSelectedSMSCalendar = Calendar.getInstance();
        mToTimeCalendar = Calendar.getInstance();
        mSelectedToTimeCalendar = Calendar.getInstance();
        mSelectedSMSToTimeCalendar = Calendar.getInstance();
        mToTimeCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    	mSelectedToTimeCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
    	
    	// Setting Date from Calling intent
    	int toTimeSelectedItemPosition = 0;
    	Bundle intentData = getIntent().getExtras();
    	
        if(intentData != null)
        {
        	mIsStartsForUpdate = intentData.getBoolean("isUpdate", false);
        	// A missing "selectedDate" extra reads as 0, the epoch. The time zone is switched
        	// after the millis are set, which keeps the instant and recomputes its fields in GMT.
        	mSelectedCalendar.setTimeInMillis(intentData.getLong("selectedDate", 0));
        	mSelectedCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        	mSelectedSMSCalendar.setTimeInMillis(intentData.getLong("selectedSMSDate", 0));
        	
        	long selectedToTime = intentData.getLong("selectedToTime", 0);
        	long selectedSMSToTime = intentData.getLong("selectedSMSToTime", 0);
        	
        	// A positive value means an end time was chosen earlier; the add button sends 0 when
        	// the end-time box is unchecked.
        	if(selectedToTime > 0)
        	{
        		mSelectedToTimeCalendar.setTimeInMillis(selectedToTime);
        		mSelectedToTimeCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        		mSelectedSMSToTimeCalendar.setTimeInMillis(selectedSMSToTime);
        		mEndTimeCheckBox.setChecked(true);
        		mToTimeSpinner.setVisibility(View.VISIBLE);
        		// Spinner position saved by this screen on an earlier visit, applied once the
        		// adapter exists.
        		toTimeSelectedItemPosition = intentData.getInt("toTimeSelectedIndex", 0);
        	}
        	else
        	{
        		mEndTimeCheckBox.setChecked(false);
        		mToTimeSpinner.setVisibility(View.GONE);
        	}
        	mIsFromAddAppointmentScreen = intentData.getBoolean("mIsFromAddAppointmentScreen", false);
        	mIsThisNextAppointmentDate = intentData.getBoolean("mIsThisNextAppointmentDate", false);
        	if(mIsFromAddAppointmentScreen)
        	{
        		setTitle(getResources().getString(R.string.select_date_and_time));
        		if(mIsStartsForUpdate)
        		{
        			// This reads the hour before the fields are zeroed below, so the picker keeps
        			// the stored time and not midnight.
        			mTimePicker.setCurrentHour(mSelectedCalendar.get(Calendar.HOUR_OF_DAY));
					// The picker works in steps rather than minutes, so the minute is divided by
					// the interval to give a step index. With a 10 minute interval, 40 minutes
					// becomes step 4; the end time setup below multiplies it back.
					mTimePicker.setCurrentMinute(mSelectedCalendar.get(Calendar.MINUTE)/mTimePickerInterval);
        		}
        	}
        	// Carried through untouched and handed back in the result intent.
        	repeateButton = intentData.getString("mRepeateButtonTag", "");
        }
        // Cuts both days back to midnight so the label, the day comparison in the end-time loop
        // and the database query all use the whole day.
        mSelectedCalendar.set(Calendar.SECOND,0);
		mSelectedCalendar.set(Calendar.MILLISECOND,0);
		mSelectedCalendar.set(Calendar.MINUTE,0);
		mSelectedCalendar.set(Calendar.HOUR_OF_DAY,0);
		
		mSelectedSMSCalendar.set(Calendar.SECOND,0);
		mSelectedSMSCalendar.set(Calendar.MILLISECOND,0);
		mSelectedSMSCalendar.set(Calendar.MINUTE,0);
		mSelectedSMSCalendar.set(Calendar.HOUR_OF_DAY,0);
		
		
		// Only seconds and milliseconds are cleared here; hour and minute come from the spinner,
		// and the date is copied in when the add button is pressed.
		mSelectedToTimeCalendar.set(Calendar.SECOND,0);
		mSelectedToTimeCalendar.set(Calendar.MILLISECOND,0);
		mSelectedSMSToTimeCalendar.set(Calendar.SECOND,0);
		mSelectedSMSToTimeCalendar.set(Calendar.MILLISECOND,0);
		
        convertAndSetDateToLabel();
        
        mToTimeCalendar.setTimeInMillis(mSelectedCalendar.getTimeInMillis());
        mToTimeCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
        // Example with a 10 minute interval: hour 9 at step 3 gives 09:30, so the first option
        // below is 10:00 with the label "30 minutes".
        mToTimeCalendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute() * mTimePickerInterval);
        
        mToTimeSortedList = new ArrayList<String>();
        mExactTimeList = new ArrayList<TimeModel>();
        int count = 0;
        
        // End time options in 30 minute steps until the end of the selected day
        while (mToTimeCalendar.get(Calendar.DAY_OF_MONTH) == mSelectedCalendar.get(Calendar.DAY_OF_MONTH))
        {
        	mToTimeCalendar.add(Calendar.MINUTE, 30);
        	// mDurationArray[count] is the distance from the start time, since entry count lies
        	// (count+1)*30 minutes after it.
        	mToTimeSortedList.add(mTimeFormatter.format(mToTimeCalendar.getTime()) 
						+ " (" + mDurationArray[count] + ")");
        	TimeModel timeModel = new TimeModel();
        	timeModel.hourOfDay = mToTimeCalendar.get(Calendar.HOUR_OF_DAY);
        	timeModel.minute = mToTimeCalendar.get(Calendar.MINUTE);
        	mExactTimeList.add(timeModel);
        	count++;
        }
        
        mToTimeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mToTimeSortedList);
		mToTimeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		
  		mToTimeSpinner.setAdapter(mToTimeAdapter);
  		mToTimeSpinner.setOnItemSelectedListener(this);
  		// Brings back the option chosen on an earlier visit; it is 0 when none was passed.
  		mToTimeSpinner.setSelection(toTimeSelectedItemPosition);
  		
  		
  		
        
        // onTimeChanged clears and refills the list and notifies the adapter built above, so the
        // listener is attached only after they exist.
        mTimePicker.setOnTimeChangedListener(this);
    }
	
	
	
	/**
	 * A call-back method. Called when a view has been clicked.
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.prev_date:
				// The two days move together, so the default-zone copy stays on the same day as
				// the one shown.
				mSelectedCalendar.add(Calendar.DAY_OF_MONTH, -1);
				mSelectedSMSCalendar.add(Calendar.DAY_OF_MONTH, -1);
				convertAndSetDateToLabel();
				break;
				
			case R.id.selected_date:
				CustomDateTimePickerDialog dateDialogFrag = new CustomDateTimePickerDialog();
				Bundle args = new Bundle();
				// Opens the dialog on the day now shown; the chosen date arrives through setDate.
				args.putLong("appointmentDate", mSelectedCalendar.getTimeInMillis());
				dateDialogFrag.setArguments(args);
				dateDialogFrag.show(getSupportFragmentManager(), "date_fragement");
				break;
				
			case R.id.next_date:
				mSelectedCalendar.add(Calendar.DAY_OF_MONTH, 1);
				mSelectedSMSCalendar.add(Calendar.DAY_OF_MONTH, 1);
				convertAndSetDateToLabel();
				break;
				
			case R.id.add_appointment:
				mSelectedCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
				// Turns the step index back into minutes, e.g. step 3 at a 10 minute interval is
				// minute 30.
				mSelectedCalendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute() * mTimePickerInterval); 
				mSelectedSMSCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
				mSelectedSMSCalendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute() * mTimePickerInterval);
				long selectedTime = 0;
				long selectedSMSTime = 0;
				// When unchecked, both end times stay 0, which a later visit reads as having no
				// end time.
				if(mEndTimeCheckBox.isChecked())
				{
					// Sets only year, month and day, keeping the hour and minute chosen in the
					// spinner.
					mSelectedToTimeCalendar.set(mSelectedCalendar.get(Calendar.YEAR), mSelectedCalendar.get(Calendar.MONTH), mSelectedCalendar.get(Calendar.DAY_OF_MONTH));
					selectedTime = mSelectedToTimeCalendar.getTimeInMillis();
					mSelectedSMSToTimeCalendar.set(mSelectedSMSCalendar.get(Calendar.YEAR), mSelectedSMSCalendar.get(Calendar.MONTH), mSelectedSMSCalendar.get(Calendar.DAY_OF_MONTH));
					selectedSMSTime = mSelectedSMSToTimeCalendar.getTimeInMillis();
				}
				Intent intent;
				if(mIsFromAddAppointmentScreen)
				{
					// Reuses the intent that started this screen, so its original extras go back
					// to the caller along with the new values.
					intent = getIntent();
					intent.putExtra("selectedDateTime", mSelectedCalendar.getTimeInMillis());
					intent.putExtra("selectedSMSDateTime", mSelectedSMSCalendar.getTimeInMillis());
					intent.putExtra("mIsThisNextAppointmentDate", mIsThisNextAppointmentDate);
					intent.putExtra("toTimeSelectedIndex", mToTimeSpinner.getSelectedItemPosition());
					intent.putExtra("selectedToTime", selectedTime);
					intent.putExtra("selectedSMSToTime", selectedSMSTime);
					intent.putExtra("mRepeateButtonTag",repeateButton);
					setResult(RESULT_OK, intent);
					finish();
				}
				else
				{
					intent = new Intent(this, AddAppointment.class);
					intent.putExtra("isFromCalendarView", true);
					intent.putExtra("selectedDateTime", mSelectedCalendar.getTimeInMillis());
					intent.putExtra("selectedSMSDateTime", mSelectedSMSCalendar.getTimeInMillis());
					intent.putExtra("toTimeSelectedIndex", mToTimeSpinner.getSelectedItemPosition());
					intent.putExtra("selectedToTime", selectedTime);
					intent.putExtra("selectedSMSToTime", selectedSMSTime);
					// Request code 200 is the one onActivityResult looks for.
					startActivityForResult(intent, 200);
					finish();
				}
		}
	}
	
	/**
	 * A call-back method. called from the date dialog when a date has been selected
	 * @param millis
	 */
	public void setDate(long millis)
	{
		// Neither calendar is cut back to midnight here, but the add button overwrites the hour
		// and minute before use.
		mSelectedCalendar.setTimeInMillis(millis);
		mSelectedSMSCalendar.setTimeInMillis(millis);
		convertAndSetDateToLabel();
	}

	/**
	 * converts the date selected in dialog to date format and sets to date label
	 */
	private void convertAndSetDateToLabel()
	{
		mSelectedDateTextView.setText(mDateFormatter.format(mSelectedCalendar.getTime()));
		// Clears the previous day's rows first; without this the rows of each day viewed would
		// pile up.
		mDatewiseContainer.removeAllViews();
		populateDateWiseAppointments();
	}
	
	/**
	 * Adds the view of appointment in the container
	 * @param appointmentModel
	 */
	private void addAppointmentToContainer(final AppointmentModel appointmentModel)
	{
		final ViewGroup newView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.datewise_list_item,
				mDatewiseContainer, false);
		TextView appointmentTimeLabel = (TextView) newView.findViewById(R.id.appointment_time);
		TextView completedText =(TextView) newView.findViewById(R.id.completed_text);
		TextView customerLabel = (TextView) newView.findViewById(R.id.customer_name);
		// The model rides on the row as its tag, and the click handler reads it back to get the
		// appointment id.
		newView.setTag(appointmentModel);
		newView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppointmentModel appointmentModel = (AppointmentModel) newView.getTag();
				Intent intent = new Intent(TimePickerDateSelectionScreen.this, AddAppointment.class);
				intent.putExtra("appointmentId", appointmentModel.getId());
				startActivityForResult(intent,200);
			}
		});
		appointmentTimeLabel.setText(appointmentModel.getAppointmentDateString());
		// Surrounding spaces and letter case are ignored, so " completed " also shows the marker.
		if(appointmentModel.getStatusString().trim().equalsIgnoreCase("Completed"))
			completedText.setVisibility(View.VISIBLE);
		if(mIsThisCustomerMode)
			customerLabel.setText(appointmentModel.getClientName());
		else if(appointmentModel.getAttendeesList()!=null)
		{
			// One attendee gets the single-client icon; more than one gets the group icon.
			Drawable attendeeDrab = getResources().getDrawable(R.drawable.ic_client);
			if(appointmentModel.getAttendeesList().size() > 1)
				attendeeDrab = getResources().getDrawable(R.drawable.ic_attendees);
			customerLabel.setCompoundDrawablesWithIntrinsicBounds(attendeeDrab, null, null, null);
			
			String attendeeNames="";
			// Joins names with ", " and leaves it off after the last one, e.g. Ann and Bob give
			// "Ann, Bob". A null attendee list leaves the label as inflated.
			for(int attendeeListIndex = 0;attendeeListIndex<appointmentModel.getAttendeesList().size();attendeeListIndex++)
			{
				AttendeeModel attendData = (AttendeeModel) appointmentModel.getAttendeesList().get(attendeeListIndex);
				String comma=", ";
				if(attendeeListIndex == appointmentModel.getAttendeesList().size() - 1)
					comma="";
				attendeeNames += attendData.getAttendeeName()+comma;
			}
			customerLabel.setText(attendeeNames);
		}
		TextView typeLabel = (TextView) newView.findViewById(R.id.appointment_type);
		TextView locLabel = (TextView) newView.findViewById(R.id.appointment_location);
		if(appointmentModel.getTypeName().length() != 0)
		{
			typeLabel.setVisibility(View.VISIBLE);
			typeLabel.setText(appointmentModel.getTypeName());
		}
		else
		{
			typeLabel.setVisibility(View.GONE);
		}
		if(appointmentModel.getAppointmentLocation().length() != 0)
		{
			locLabel.setVisibility(View.VISIBLE);
			locLabel.setText(appointmentModel.getAppointmentLocation());
		}
		else
		{
			locLabel.setVisibility(View.GONE);
		}
		// Each row goes in at the top, so rows show in the reverse of the fetch order: A, B, C is
		// shown as C, B, A.
		mDatewiseContainer.addView(newView,0);
	}
	
	/**
	 * Checks the db and puts the appointments in the container
	 */
	private void populateDateWiseAppointments()
	{
		// The adapter is closed once the list is fetched, before any rows are built.
		mDbAdapter.open();
		ArrayList<AppointmentModel> list = mDbAdapter.fetchAppointmentsByDate(mFormatter.format(mSelectedCalendar.getTime()), mIsThisCustomerMode);
		mDbAdapter.close();
		for(AppointmentModel model:list)
		{
			addAppointmentToContainer(model);
		}
		// The singular string is used for exactly one appointment, the plural for more, and a
		// separate text for none; e.g. 3 gives "3" + plural text + " " + found label.
		String countString = list.size() + getResources().getString(R.string.date_wise_appointment);
		if(list.size() > 1)
				countString = list.size() + getResources().getString(R.string.date_wise_appointments);
		else if(list.size() == 0)
			countString = getResources().getString(R.string.no_appointments);
		mCountTextView.setText(countString + " " + getResources().getString(R.string.found_label));
	}
	
	/**
	 * A callback method of parent class, called when some intent returns something
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK && requestCode== 200)
		{
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeScreenActivity to the front and
			// closes the activities above it.
			Intent myIntent = new Intent(getApplicationContext(), HomeScreenActivity.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			// Reads "customerTogglePref", default true, and hands it to the home screen through
			// its static instance.
			HomeScreenActivity.sGetInstance().customerToggleMode(sharedPrefs.getBoolean("customerTogglePref",true));
			finish();
		}
		
	}
	
	/**
	 * A callback method on time selecting in time dialog
	 */
	@Override
	public void onTimeChanged(TimePicker timePicker, int hour, int min) 
	{
		mToTimeCalendar.setTimeInMillis(mSelectedCalendar.getTimeInMillis());
		mToTimeCalendar.set(Calendar.HOUR_OF_DAY, hour);
        // min is a picker step index, scaled by the interval to minutes.
        mToTimeCalendar.set(Calendar.MINUTE, mTimePickerInterval * min);
        
        // The lists are cleared in place, not replaced, because the adapter holds these same
        // objects and notifyDataSetChanged depends on that.
        mToTimeSortedList.clear();
        mExactTimeList.clear();
        int count = 0;
        TimeModel timeModel = null;
        
        while (mToTimeCalendar.get(Calendar.DAY_OF_MONTH) == mSelectedCalendar.get(Calendar.DAY_OF_MONTH))
        {
        	mToTimeCalendar.add(Calendar.MINUTE, 30);
        	mToTimeSortedList.add(mTimeFormatter.format(mToTimeCalendar.getTime()) 
						+ " (" + mDurationArray[count] + ")");
        	timeModel = new TimeModel();
        	timeModel.hourOfDay = mToTimeCalendar.get(Calendar.HOUR_OF_DAY);
        	timeModel.minute = mToTimeCalendar.get(Calendar.MINUTE);
        	mExactTimeList.add(timeModel);
        	count++;
        }
        
        mToTimeAdapter.notifyDataSetChanged();
        mToTimeSpinner.setSelection(0);
        // The loop always adds at least one option, because its start lies on the selected day.
        // The first option is written straight into the end-time calendars instead of relying on
        // setSelection to call onItemSelected.
        if(mExactTimeList.size() != 0)
        	timeModel = mExactTimeList.get(0);
        else
        	timeModel = null;
        if(timeModel != null)
        {
	        mSelectedToTimeCalendar.set(Calendar.HOUR_OF_DAY, timeModel.hourOfDay);
			mSelectedToTimeCalendar.set(Calendar.MINUTE, timeModel.minute);
			mSelectedSMSToTimeCalendar.set(Calendar.HOUR_OF_DAY, timeModel.hourOfDay);
			mSelectedSMSToTimeCalendar.set(Calendar.MINUTE, timeModel.minute);
        }
	}
	
	/**
	 * call back method, on item selected in spinner
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		// position indexes both lists, since they are filled in step by the same loop.
		TimeModel timeModel = mExactTimeList.get(position);
		mSelectedToTimeCalendar.set(Calendar.HOUR_OF_DAY, timeModel.hourOfDay);
		mSelectedToTimeCalendar.set(Calendar.MINUTE, timeModel.minute);
		mSelectedSMSToTimeCalendar.set(Calendar.HOUR_OF_DAY, timeModel.hourOfDay);
		mSelectedSMSToTimeCalendar.set(Calendar.MINUTE, timeModel.minute);
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		// Left Blank
	}
	
	/**
	 * Label i is (i+1)*30 minutes, 49 entries from 30 minutes to 24.5 hours. As a field
	 * initializer it is set when the object is built, before onCreate reads it.
	 */
	private String[] mDurationArray =
	{"30 minutes", "1 hour" , "1.5 hours", "2 hours", "2.5 hours", 
			"3 hours", "3.5 hours", "4 hours", "4.5 hours", "5 hours", "5.5 hours", 
			"6 hours", "6.5 hours", "7 hours", "7.5 hours", "8 hours", "8.5 hours", 
			"9 hours", "9.5 hours", "10 hours", "10.5 hours", 
			"11 hours", "11.5 hours", "12 hours", "12.5 hours", "13 hours", "13.5 hours", 
			"14 hours", "14.5 hours", "15 hours", "15.5 hours", 
			"16 hours", "16.5 hours", "17 hours", "17.5 hours", "18 hours", "18.5 hours", 
			"19 hours", "19.5 hours", "20 hours", "20.5 hours", 
			"21 hours", "21.5 hours", "22 hours", "22.5 hours", "23 hours", "23.5 hours", "24 hours", "24.5 hours"};
	
	/**
	 * A call back method, checked and unchecked actions in the mEndTimeCheckBox
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// Only visibility changes here; the add button reads the box state itself to decide
		// whether to send an end time.
		if(isChecked)
			mToTimeSpinner.setVisibility(View.VISIBLE);
		else
			mToTimeSpinner.setVisibility(View.GONE);
	}
	
}
