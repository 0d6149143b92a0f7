/*
 * Single-choice dialog for the time-picker interval kept in the default shared preferences.
 * onAttach loads the option labels and preferences, and onCreateDialog preselects the row matching
 * the saved value. onStart sets the positive button's handler, which maps the checked row back to
 * a value, commits it, dismisses the dialog and refreshes SettingsActivity. The two switch methods
 * are inverses for values 10, 15 and 30 and rows 1, 2 and 3.
 */
package zalnono.android.appointmentmanager.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.SettingsActivity;

public class TimePickerIntervalDialogFragment extends DialogFragment
{

	private AlertDialog mAlertDialog;
	private String[] mIntervalArray;
	private SharedPreferences mSharedPrefs;

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		mIntervalArray = getResources().getStringArray(R.array.interval_array);
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle(R.string.s_time_inter);

		// Despite the variable name this is the stored interval value, not a row index; a missing
		// key falls back to 10, which preselects row 1.
		int intervalPosition = mSharedPrefs.getInt(ConstantsBunch.KEY_TIME_PICKER_INTERVAL, 10);
		
		int position=getSavedIntervalPosition(intervalPosition);
		
		// Initial selection of set radio button 
		dialogBuilder.setSingleChoiceItems(mIntervalArray, position, null);

		String positiveButtonText = Utility.getHintForDialogButtons(getActivity().getResources().getString(R.string.s_set));

		dialogBuilder.setPositiveButton(positiveButtonText, null);

		dialogBuilder.setNegativeButton(R.string.s_cancel, null);

		AlertDialog dialog = dialogBuilder.create();

		return dialog;
	}

	private int getSavedIntervalPosition(int intervalPosition) 
	{
		// Row 0 pairs with the value 1 written by getSelectedInterval, so a stored 1, or any
		// unlisted value, preselects row 0.
		int intervalPositionTemp=0;
		
		switch (intervalPosition) 
		{
		case 10:
			intervalPositionTemp=1;
			break;
			
		case 15:
			intervalPositionTemp=2;
			break;
			
		case 30:
			intervalPositionTemp=3;
			break;

		default:
			break;
		}
		
		return intervalPositionTemp;
	}

	@Override
	public void onStart() 
	{
		super.onStart();

		// The button exists only once the dialog is shown, so the listener is attached here rather
		// than in onCreateDialog.
		mAlertDialog = (AlertDialog) getDialog();

		if(mAlertDialog != null) 
		{
			Button positive = mAlertDialog.getButton(Dialog.BUTTON_POSITIVE);

			positive.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view)
				{
					
					// Which list item is selected
					int position = mAlertDialog.getListView().getCheckedItemPosition();
					
					int timeInterval=getSelectedInterval(position);
					
					SharedPreferences.Editor edit = mSharedPrefs.edit();
					edit.putInt(ConstantsBunch.KEY_TIME_PICKER_INTERVAL, timeInterval);
					// commit writes synchronously, so the new value is stored before
					// setIntervalSummary runs.
					edit.commit();
					
					mAlertDialog.dismiss();
					
					SettingsActivity.setIntervalSummary();
				}
			});
		}
	}

	
	private int getSelectedInterval(int position) 
	{
		// Row 0, or no checked row (-1), yields 1.
		int timeInterval=1;
		
		switch (position) {
		case 1:
			timeInterval=10;
			break;
			
		case 2:
			timeInterval=15;
			break;
			
		case 3:
			timeInterval=30;
			break;

		default:
			break;
		}
		
		return timeInterval;
	}

}
