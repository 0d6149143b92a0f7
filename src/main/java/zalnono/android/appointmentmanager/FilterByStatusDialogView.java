/*
 * Shows a single-choice status filter as an alert dialog, preselecting the status saved in default
 * shared preferences and, on confirm, saving the new choice and asking HomeScreenActivity to
 * reload its appointment list. onAttach fetches the preferences and the "all" label before
 * onCreateDialog reads them. onCreateDialog inflates the radio group and restores the saved code
 * through setSavedStatus. onStart wires the positive button once the dialog exists. Status codes
 * run from -1 (all) to 3, and getFilterStatusAndText writes back the same numbers that
 * setSavedStatus reads.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.Utility;

/**
 * 
 * Dialog to show filter by status options. 
 *
 */
public class FilterByStatusDialogView extends DialogFragment {

	private RadioGroup mStatusRadioGroup;
	/**
	 * Label of the chosen status. It starts as the "all" label set in onAttach and is overwritten
	 * by getFilterStatusAndText, so it must be read only after that call.
	 */
	private String mStatusFilterString = "";
	
	private AlertDialog mainDialog;
	private SharedPreferences mSharedPrefs;

	@Override
    public void onAttach(Activity activity) 
	{
        super.onAttach(activity);
        mStatusFilterString = getResources().getString(R.string.radioStatusAll_radio_button);
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(getResources().getString(R.string.filter_by_status_title));
	    View rootView = getActivity().getLayoutInflater().inflate(R.layout.status_filter_layout, null);
	    
	    mStatusRadioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroupStatus);
	    
	    // A missing key yields -1, so a first-time user sees the "all" option checked.
	    int savedStatus = mSharedPrefs.getInt(ConstantsBunch.KEY_FILTER_APP_STATUS, -1);
	    setSavedStatus(savedStatus);
		    
	    builder.setView(rootView);
	    
	    //dummy positive button, its click handler is set in onStart
	    builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.filter_by_status_set_button)), null);
	           
	    // The empty listener leaves only the dialog's default behaviour of closing without
	    // touching preferences.
	    builder.setNegativeButton(getResources().getString(R.string.filter_by_status_cancel_button), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialogInterface, int i) {}
	    });
	           
	    return builder.create();
	}
	 
	@Override
	public void onStart() 
	{
		super.onStart();
		mainDialog = (AlertDialog)getDialog();
		if (mainDialog != null) 
		{
			// Setting a listener directly on the Button replaces the dialog's built-in
			// close-on-click, which is why the handler calls dismiss itself. The button can only
			// be fetched once the dialog has been created, hence doing this in onStart.
			Button positive = (Button) mainDialog.getButton(Dialog.BUTTON_POSITIVE);
			positive.setOnClickListener(new View.OnClickListener() 
			{
		        	public void onClick(View v) 
		        	{
		        		mainDialog.dismiss();
		        		
		        		// Must run before the editor writes the text, because it also refreshes
		        		// mStatusFilterString; for example, with Completed checked it returns 1
		        		// and sets the completed label.
		        		int mFilterStatus = getFilterStatusAndText();
		        		
		        		SharedPreferences.Editor edit = mSharedPrefs.edit();
						edit.putInt(ConstantsBunch.KEY_FILTER_APP_STATUS, mFilterStatus);
						// Records that the active filter is the status one, alongside its code and
						// label.
						edit.putInt(ConstantsBunch.KEY_FILTER_FLAG, ConstantsBunch.FILTER_STATUS);
						edit.putString(ConstantsBunch.KEY_STATUS_FILTER_TEXT, mStatusFilterString);
						edit.commit();
						
						//populate
						((HomeScreenActivity)getActivity()).mPopulateAppointments(5, 0, 0, mStatusFilterString, mFilterStatus, false);
		        	}
		     });
		}
	}
	
	/**
	 * Maps a stored code to its radio button: -1 all, 0 pending, 1 completed, 2 cancelled, 3
	 * pending till date. Any other value leaves the group as inflated.
	 */
	private void setSavedStatus(int savedStatus)
	{
		switch (savedStatus) 
		{
		case -1:
			mStatusRadioGroup.check(R.id.radioStatusAll);
			break;
		case 0:
			mStatusRadioGroup.check(R.id.radioStatusPending);
			break;
		case 1:
			mStatusRadioGroup.check(R.id.radioStatusCompleted);
			break;
		case 2:
			mStatusRadioGroup.check(R.id.radioStatusCancelled);
			break;
		case 3:
			mStatusRadioGroup.check(R.id.radioStatusPendingTillDate);
			break;

		default:
			break;
		}				
	}
	 
	/**
	 * Reverse of setSavedStatus: reads the checked button id and returns its code, setting the
	 * matching label as a side effect.
	 */
	private int getFilterStatusAndText()
	{
		int mFilterStatus = 0;
		
		if (mStatusRadioGroup.getCheckedRadioButtonId() == R.id.radioStatusAll)
		{
			mFilterStatus = -1;
			mStatusFilterString = getResources().getString(R.string.radioStatusAll_radio_button);
		}
    	
    	else if (mStatusRadioGroup.getCheckedRadioButtonId() == R.id.radioStatusPending)
    	{
    		mFilterStatus = 0;
    		mStatusFilterString = getResources().getString(R.string.radioStatusPending_radio_button);
    	}
    	
    	else if (mStatusRadioGroup.getCheckedRadioButtonId() == R.id.radioStatusCompleted)
    	{
    		mFilterStatus = 1;
    		mStatusFilterString = getResources().getString(R.string.radioStatusCompleted_radio_button);
    	}

    	else if (mStatusRadioGroup.getCheckedRadioButtonId() == R.id.radioStatusCancelled)
    	{
    		mFilterStatus = 2;
    		mStatusFilterString = getResources().getString(R.string.radioStatusCancelled_radio_button);
    	}
    	
		else if (mStatusRadioGroup.getCheckedRadioButtonId() == R.id.radioStatusPendingTillDate)
    	{
    		mFilterStatus = 3;
    		mStatusFilterString = getResources().getString(R.string.radioStatusPendingTillDate_radio_button);
    	}
		
		return mFilterStatus;
	}
}
