/*
 * Shows the app's privacy policy text in an alert dialog with the launcher icon and a title. Its
 * only button is given a click listener in onStart, once the dialog exists, and that listener just
 * dismisses it.
 */
package zalnono.android.appointmentmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

/**
 * @discription : This is Dialog Fragement class for displaying application privacy policy.
 */
public class PrivacyPolicyDialog extends DialogFragment {

	private AlertDialog mAlertDialog;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setTitle(getResources().getString(R.string.privacy_policy_title));
		dialogBuilder.setMessage(getActivity().getResources().
				getString(R.string.privacy_policy));
		dialogBuilder.setPositiveButton(getResources().getString(R.string.privacy_policy_ok_button), null);
		
		AlertDialog dialog = dialogBuilder.create();
		
		return dialog;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The dialog is only available after onCreateDialog, so the button lookup is done here and
		// skipped when getDialog() returns null.
		mAlertDialog = (AlertDialog) getDialog();
		if (mAlertDialog != null) {
			Button accept = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			accept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mAlertDialog.dismiss();
				}
			});
		}
	}
	
}
