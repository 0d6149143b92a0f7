/*
 * Lets the user pick how long before an appointment to be reminded, and reports the choice to the
 * host activity. onAttach loads the option labels and binds the host as AlertSetReminderListener.
 * onCreateDialog reads the position, which and date arguments, records the current minute and
 * builds a single-choice list, and onStart then takes over item clicks on that list. Choice 0
 * turns the reminder off; any other choice is reported only if validateReminderTime finds the
 * reminder instant still after the recorded time, and otherwise the dialog stays open.
 */
package zalnono.android.appointmentmanager.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import zalnono.android.appointmentmanager.R;

public class RemindBeforeSingleChoiceDialogFragment extends DialogFragment {

	/* The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks. */
	public interface AlertSetReminderListener {
		/**
		 * Receives the chosen option index, the which value given in the arguments, and the
		 * computed reminder time in milliseconds.
		 */
		public void onSetReminderClick(int position, int which, long alarmTime);
	}

	// Use this instance of the interface to deliver action events
	AlertSetReminderListener alertSetReminderListener;
	private AlertDialog mAlertDialog;

	private SimpleDateFormat mDateFormate;
	private String[] mBeforeArray;

	private long mReminderDateTime = 0;
	private long mCurrentDateTime = 0;
	private long mExactReminderTime = 0;
	private int mWhich = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The labels are indexed by the same positions that validateReminderTime switches on, so
		// their order must match its cases.
		mBeforeArray = getResources().getStringArray(R.array.remind_before_array);
		// Verify that the host activity implements the callback interface
		try {
			// Keep the host activity as the listener for reminder selections
			this.alertSetReminderListener = (AlertSetReminderListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		// Arguments must be set before the dialog is shown, since a null bundle throws here.
		// position preselects an item, which is passed back unchanged, and date is the appointment
		// time in milliseconds.
		int position = bundle.getInt("position");
		mWhich = bundle.getInt("which");
		mReminderDateTime = bundle.getLong("date");

		mDateFormate = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.getDefault());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The current time is truncated to the whole minute and fixed for the life of the dialog;
		// every choice is compared with this value, not with the time of the click.
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.set(Calendar.SECOND, 0);
		currentCalendar.set(Calendar.MILLISECOND,0);
		mCurrentDateTime = currentCalendar.getTimeInMillis();
		currentCalendar.clear();
		currentCalendar.setTimeInMillis(mReminderDateTime);

		builder.setTitle("Reminder for " + mDateFormate.format(currentCalendar.getTime()));
		// No click listener is set here because onStart installs one on the list view, which keeps
		// the dialog open after an invalid pick.
		builder.setSingleChoiceItems(mBeforeArray, position, null);
		builder.setNegativeButton("Cancel", null);  

		AlertDialog dialog =  builder.create();

		return dialog;
	}

	@Override
	public void onStart()
	{
		super.onStart();   
		// getDialog returns the dialog only once it has been created, so the list listener is
		// attached here rather than in onCreateDialog.
		mAlertDialog = (AlertDialog) getDialog();
		if (mAlertDialog != null)   
		{
			mAlertDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
					// Position 0 means the reminder is off: the dialog is dismissed and
					// mExactReminderTime is reported as it currently stands, without validation.
					if(position == 0){
						Toast.makeText(getActivity(), R.string.s_reminder_off, Toast.LENGTH_SHORT).show();
						mAlertDialog.dismiss();
						//for delete alarm
						alertSetReminderListener.onSetReminderClick(position,mWhich,mExactReminderTime);
					}else if(validateReminderTime(position)){
						mAlertDialog.dismiss();
						alertSetReminderListener.onSetReminderClick(position,mWhich,mExactReminderTime);
					}
				}
			});
		}   
	} 

	/**
	 * Subtracts the chosen option's offset from the appointment time and accepts the result only
	 * if it is strictly after the recorded current minute. Option 1 is at the time itself, 2 and 3
	 * are 15 and 30 minutes before, 4 to 6 are 1, 2 and 4 hours before, and 7 to 10 are 1, 2, 4
	 * and 7 days before. For an appointment at 10:00 with the recorded time 9:20, option 3 gives
	 * 9:30 and passes, while option 4 gives 9:00 and shows the invalid toast.
	 */
	private boolean validateReminderTime(int position) {
		boolean isValidTime = false;
		// Reset so that a rejected choice leaves 0 rather than an earlier valid time.
		mExactReminderTime  = 0;
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.clear();
		tempCalendar.setTimeInMillis(mReminderDateTime);
		switch (position) {
			case 1:
				if(tempCalendar.getTimeInMillis() > mCurrentDateTime){
					mExactReminderTime = mReminderDateTime;
					isValidTime = true;
				}
					break;
	
			case 2:
				tempCalendar.add(Calendar.MINUTE, -15);
				if(tempCalendar.getTimeInMillis() > mCurrentDateTime){
					mExactReminderTime = tempCalendar.getTimeInMillis();
					isValidTime = true;
				}
					break;
	
			case 3:
				tempCalendar.add(Calendar.MINUTE, -30);
				if(tempCalendar.getTimeInMillis() > mCurrentDateTime){
					mExactReminderTime = tempCalendar.getTimeInMillis();
					isValidTime = true;
				}
					break;
	
			case 4:
				tempCalendar.add(Calendar.HOUR, -1);
				if(tempCalendar.getTimeInMillis() > mCurrentDateTime){
					mExactReminderTime = tempCalendar.getTimeInMillis();
					isValidTime = true;
				}
					break;
	
			case 5:
				tempCalendar.add(Calendar.HOUR, -2);
				if(tempCalendar.getTimeInMillis() > mCurrentDateTime){
					mExactReminderTime = tempCalendar.getTimeInMillis();
					isValidTime = true;
				}
					break;
	
			case 6:
				tempCalendar.add(Calendar.HOUR, -4);
				if(tempCalendar.getTimeInMillis() > mCurrentDateTime){
					mExactReminderTime = tempCalendar.getTimeInMillis();
					isValidTime = true;
				}
					break;
	
			case 7:
				tempCalendar.add(Calendar.DATE, -1);
				if(tempCalendar.getTimeInMillis() > mCurrentDateTime){
					mExactReminderTime = tempCalendar.getTimeInMillis();
					isValidTime = true;
				}
					break;
			case 8:
				tempCalendar.add(Calendar.DATE, -2);
				if(tempCalendar.getTimeInMillis() > mCurrentDateTime){
					mExactReminderTime = tempCalendar.getTimeInMillis();
					isValidTime = true;
				}
					break;
	
			case 9:
				tempCalendar.add(Calendar.DATE, -4);
				if(tempCalendar.getTimeInMillis() > mCurrentDateTime){
					mExactReminderTime = tempCalendar.getTimeInMillis();
					isValidTime = true;
				}
					break;
	
			case 10:
				tempCalendar.add(Calendar.DATE, -7);
				if(tempCalendar.getTimeInMillis() > mCurrentDateTime){
					mExactReminderTime = tempCalendar.getTimeInMillis();
					isValidTime = true;
				}
					break;
	
			// Positions outside 1 to 10 stay invalid and get the toast.
			default:
				break;
			}
		if(!isValidTime)
			Toast.makeText(getActivity(), R.string.s_invalid_rem_instrctn, Toast.LENGTH_SHORT).show();
		return isValidTime;
	}
}
