/*
 * Negative button handler for the appointment delete confirmation; onClick is empty, so nothing is
 * deleted.
 */
package zalnono.android.appointmentmanager;

import android.content.DialogInterface;

class DeleteConfirmationNegativeListener implements DialogInterface.OnClickListener
{
	final HomeScreenActivity.DeleteConfirmationDialog dialog;
	DeleteConfirmationNegativeListener(HomeScreenActivity.DeleteConfirmationDialog dialogArg)
	{
		dialog=dialogArg;
	}
	public void onClick(DialogInterface dialogArg, int id) {
	}
}
