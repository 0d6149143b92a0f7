/*
 * Negative button handler for the customer delete confirmation; onClick is empty, so the selected
 * customers stay untouched.
 */
package zalnono.android.appointmentmanager;

import android.content.DialogInterface;

class DeleteCustomerConfirmationNegativeListener implements DialogInterface.OnClickListener
{
	final HomeScreenActivity.DeleteCustomerConfirmationDialog dialog;
	DeleteCustomerConfirmationNegativeListener(HomeScreenActivity.DeleteCustomerConfirmationDialog dialogArg)
	{
		dialog=dialogArg;
	}
	
	public void onClick(DialogInterface dialogArg, int id) {
	}
}
