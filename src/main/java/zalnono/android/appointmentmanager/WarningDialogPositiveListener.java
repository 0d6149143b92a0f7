/*
 * On confirming the warning, opens CalendarAppointmentActivity with the selectedDate and
 * selectedSMSDate values from the dialog's arguments, just as the calendar help dialog does.
 */
package zalnono.android.appointmentmanager;

import android.content.DialogInterface;
import android.content.Intent;

class WarningDialogPositiveListener implements DialogInterface.OnClickListener
{
	final HomeScreenActivity.WarningDialog dialog;
	WarningDialogPositiveListener(HomeScreenActivity.WarningDialog dialogArg)
	{
		dialog=dialogArg;
	}
	public void onClick(DialogInterface dialogArg, int id) {
		// Start Appointment intent
		Intent appointmentIntent = new Intent(HomeScreenActivity.mHomeScreenActivity, CalendarAppointmentActivity.class);
		appointmentIntent.putExtra("selectedDate", dialog.getArguments().getLong(
						"selectedDate"));
		appointmentIntent.putExtra("selectedSMSDate", dialog.getArguments().getLong(
						"selectedSMSDate"));				
		// Request code 200 is sent from the dialog fragment, so the result returns to it; absent
		// argument keys are passed on as 0.
		dialog.startActivityForResult(appointmentIntent, 200);
	}
}
