/*
 * Shows a dialog with one text field for a location name. The save button stores the name through
 * AppointmentDatabaseAdapter and, when a row is created, refreshes the locations of the host
 * LocationList or AddAppointment before closing. onCreateDialog gives both buttons null listeners
 * and onStart replaces them, so a click closes the dialog only where dismiss is called.
 */
package zalnono.android.appointmentmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.Utility;

public class AddLocationDialog extends DialogFragment {

	private EditText mLocationEditText;
	Button positive;
	private boolean mIsNextType = false;
	/* Negative Alert Button */
	Button negative;

	AppointmentDatabaseAdapter databaseAdapter;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View rootView = inflater.inflate(R.layout.add_location, null);
		mLocationEditText = (EditText) rootView
				.findViewById(R.id.location_edittext);
		databaseAdapter = new AppointmentDatabaseAdapter(getActivity());
		// getArguments() must not be null here; a missing isNextType key reads as false.
		mIsNextType = getArguments().getBoolean("isNextType");
		PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		builder.setView(rootView);
		builder.setPositiveButton(Utility.getHintForDialogButtons(getResources()
				.getString(R.string.confirmation_template_dialog_save_button)),
				null);
		builder.setNegativeButton(Utility.getHintForDialogButtons(getResources()
				.getString(
						R.string.confirmation_template_dialog_use_this_button)),
				null);
		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		final Dialog dialog = getDialog();
		// getDialog() is null when the fragment is not shown as a dialog, and then no button
		// listeners are installed.
		if (dialog != null) {
			positive = ((AlertDialog) dialog)
					.getButton(AlertDialog.BUTTON_POSITIVE);
			negative = ((AlertDialog) dialog)
					.getButton(AlertDialog.BUTTON_NEGATIVE);

			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					databaseAdapter.open();
					long row = databaseAdapter.saveLocation(mLocationEditText
							.getText().toString());
					databaseAdapter.close();
					// Only a returned row above zero counts as success; otherwise the dialog stays
					// open with the typed text kept.
					if (row > 0) {
						// The cast must match the host: LocationList when isFromList is true,
						// otherwise AddAppointment, or a ClassCastException follows.
						if (getArguments().getBoolean("isFromList",false)) {
							((LocationList) getActivity()).populateLocations();
						} else {
							if(mIsNextType){
								((AddAppointment) getActivity()).populateLocations();
							}
							else{
								((AddAppointment) getActivity()).populateLocations();
							}
							
						}
						dialog.dismiss();
					}
				}
			});
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	
}
