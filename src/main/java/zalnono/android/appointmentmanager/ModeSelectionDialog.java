package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import zalnono.android.appointmentmanager.adapters.ConstantsBunch;

/**
 * <h1>ModeSelectionDialog</h1></br>
 * This class is a DialogFragment that is used to show the mode selection
 * dialog through which we can switch over to Customer/Business Mode.
 */
public class ModeSelectionDialog extends DialogFragment {

    /** Array of Modes */
    private String[] mModeArray;
    
    /** Holds the Position of Mode selected from the array */
    private int mModePosition;
    
    /** Holds the reference of the shown AlertDialog */
    private AlertDialog mAlertDialog;

    /** Key under which the selected position is kept across recreation */
    private static final String KEY_MODE_POSITION = "modePosition";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_MODE_POSITION, mModePosition);
    }

    /** Interface implemented by the Hosting Activity */
    CustomerModeListener customerModeListener;
    
    /*********************************************************************/
    
    /**
     * Interface that is implemented by the hosting Activity to set the 
     * toggle mode on UI.
     * 
     */
    public interface CustomerModeListener {
    	
    	/**
    	 * Method to be implemented by the hosting Activity to set the 
    	 * toggle mode on UI
    	 * @param isCustomerEnabled
    	 */
        public void onSetMode(boolean isCustomerEnabled);
    }
    
    /**
     * Constructor
     */
    public ModeSelectionDialog() {
        // Matches the item preselected in onCreateDialog, so tapping set without choosing selects
        // position 0.
        mModePosition = 0;
    }

    /*********************************************************************/
    
    /**
     * This methods initializes the Mode Array and 
     * calls the implementing Activity's Interface
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        /** Creating the array of modes from R.array.mode_array */
        mModeArray = getResources().getStringArray(R.array.mode_array);
        try {
            // The host must implement CustomerModeListener; otherwise attaching fails with a
            // descriptive ClassCastException.
            customerModeListener = (CustomerModeListener) activity;
        } 
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement CustomerModeListener");
        }
    }

    /*********************************************************************/
    
    /**
     * Method to be called by OS to get the current dialog instance
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            mModePosition = savedInstanceState.getInt(KEY_MODE_POSITION, mModePosition);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getResources().getString(R.string.modeSelectionDialog_title));
        // A null listener is passed; the selection is tracked in onStart via the list view's item
        // listener instead.
        dialogBuilder.setSingleChoiceItems(mModeArray, mModePosition, null);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.setButton), null);
        AlertDialog dialog = dialogBuilder.create();
        return dialog;
    }

    /*********************************************************************/
    
    /**
     * Method that is called after the current instance is returned by the
     * onCreateDialog Method
     */
    @Override
    public void onStart() {
        super.onStart();    
        mAlertDialog = (AlertDialog) getDialog();
        // Called before the null check, so a null dialog would throw here; the dialog cannot be
        // dismissed by back or outside tap.
        mAlertDialog.setCancelable(false);
        if (mAlertDialog != null) {
            Button positiveButton = (Button) mAlertDialog.getButton(Dialog.BUTTON_POSITIVE);
            // Replacing the button listener after show keeps dismissal under this code, which
            // saves the mode first.
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                	boolean isCustomerEnable = true;
                	// Position 1 means customer mode off; any other position leaves it on.
                	if(mModePosition == 1)
                		isCustomerEnable = false;
                	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                	SharedPreferences.Editor edit = prefs.edit();
                	edit.putBoolean(ConstantsBunch.KEY_CUSTOMER_TOGGLE, isCustomerEnable);
                	edit.commit();
                    // The preference is committed before the host is told, so the host reads the
                    // new value.
                    customerModeListener.onSetMode(isCustomerEnable);
                    mAlertDialog.dismiss();
                }
            });

            mAlertDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mModePosition = position;
                }
            });
        }
    }
}
