/*
 * Negative button of the warning dialog: it only dismisses the dialog, whereas the positive button
 * opens the appointment screen.
 */
package zalnono.android.appointmentmanager;

import android.content.DialogInterface;

class WarningDialogNegativeListener implements DialogInterface.OnClickListener
{
	final HomeScreenActivity.WarningDialog dialog;
	WarningDialogNegativeListener(HomeScreenActivity.WarningDialog dialogArg)
	{
		dialog=dialogArg;
	}
	public void onClick(DialogInterface dialogArg, int id) {
		// Dismiss the dialog
		dialogArg.dismiss();
	}
}
