/*
 * Shows an announcement dialog once and records in shared preferences that it has been seen.
 * onCreateDialog builds the text and two buttons with null listeners, onStart gives both buttons
 * handlers that only dismiss, and onDismiss writes the "announcement_got" flag however the dialog
 * was closed.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AnnouncementDialog extends DialogFragment	{

	private AlertDialog mAlertDialog; 
	SharedPreferences mSharedPref;
	
	@SuppressLint("InflateParams")
	public Dialog onCreateDialog(Bundle savedInstance) {

	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
	
		dialogBuilder.setTitle("Announcement");
		// Kept in a field because onDismiss writes through it, so onCreateDialog must have run
		// first.
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
				
		View rootView = getActivity().getLayoutInflater().inflate(R.layout.disable_team_share_alert_layout, null);
		dialogBuilder.setView(rootView);	
		TextView tv=(TextView)rootView.findViewById(R.id.disable_text);
		String teamShareText="Hello!\n"+
				" We are proud to announce a very unique feature which will help your clients to book their Appointments with you directly." +
				" You can share your Calendar with the Publish Calendar Link in Settings." +
				" Your clients can book the appointments directly with you by searching for your Contact Number on the MarkMyDiary Mobile App available on Android and Apple Stores."; 
		tv.setText(teamShareText);
		dialogBuilder.setPositiveButton("OK", null);
		dialogBuilder.setNegativeButton("Cancel", null);

		return dialogBuilder.create();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		SharedPreferences.Editor edit = mSharedPref.edit();
		edit.putBoolean("announcement_got", true);
		// commit writes synchronously, so the flag is stored before dismissal finishes.
		edit.commit();
	}
	
	public void onStart() {
		super.onStart();
		
		mAlertDialog = (AlertDialog) getDialog();
		
		if(mAlertDialog != null)
		{
			Button posButton = mAlertDialog.getButton(Dialog.BUTTON_POSITIVE);
			Button negButton = mAlertDialog.getButton(Dialog.BUTTON_NEGATIVE);
			// Both handlers only dismiss, so either button ends in the same flag write in
			// onDismiss.
			posButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mAlertDialog.dismiss();
					
				}
			});
			negButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mAlertDialog.dismiss();
					
				}
			});
		}		
	}
}
