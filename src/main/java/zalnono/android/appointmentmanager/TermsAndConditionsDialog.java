/*
 * Shows the terms text in a non-cancelable dialog and reports the user's accept or decline choice
 * to the hosting activity, which must implement AcceptanceListener. The button listeners are
 * replaced in onStart, so each click dismisses the dialog and then calls onAccept with true or
 * false.
 */
package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import zalnono.android.appointmentmanager.adapters.Utility;

public class TermsAndConditionsDialog extends DialogFragment {
	
	private AlertDialog mAlertDialog;
	
	public interface AcceptanceListener {
		// Listener listens the action of accept on user dialog
		public void onAccept(boolean value);
	}
	
	AcceptanceListener acceptanceListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast with a descriptive ClassCastException if the host cannot receive the
			// result.
			acceptanceListener = (AcceptanceListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement AcceptanceListener");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());
		dialogBuilder.setIcon(R.drawable.ic_launcher);
		dialogBuilder.setTitle(R.string.s_t_and_c);
		dialogBuilder.setMessage(getActivity().getResources().getString(
				R.string.termsAndConditionString));
		// Null listeners here only create the buttons; the real handlers are attached in onStart,
		// once the dialog is shown and getButton can return them.
		dialogBuilder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.s_accept)), null);
		dialogBuilder.setNegativeButton(R.string.s_decline, null);
		AlertDialog dialog = dialogBuilder.create();
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		mAlertDialog = (AlertDialog) getDialog();
		if (mAlertDialog != null) {
			// The back key and outside touches cannot close it, so the user must choose either
			// accept or decline.
			mAlertDialog.setCancelable(false);
			Button accept = mAlertDialog.getButton(Dialog.BUTTON_POSITIVE);
			accept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAlertDialog.dismiss();
					acceptanceListener.onAccept(true);
				}
			});
			Button decline = mAlertDialog.getButton(Dialog.BUTTON_NEGATIVE);
			decline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAlertDialog.dismiss();
					acceptanceListener.onAccept(false);
				}
			});
		}
	}
}
