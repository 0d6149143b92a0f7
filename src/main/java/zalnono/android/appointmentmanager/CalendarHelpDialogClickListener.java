/*
 * On the help dialog's button, opens CalendarAppointmentActivity carrying the selectedDate and
 * selectedSMSDate longs taken from the dialog's arguments.
 */
package zalnono.android.appointmentmanager;

import android.content.DialogInterface;
import android.content.Intent;

class CalendarHelpDialogClickListener implements DialogInterface.OnClickListener
{
	final HomeScreenActivity.CalendarHelpDialog dialog;
	CalendarHelpDialogClickListener(HomeScreenActivity.CalendarHelpDialog dialogArg)
	{
		dialog=dialogArg;
	}

	public void onClick(DialogInterface dialogArg, int id) {
		Intent appointmentIntent = new Intent(HomeScreenActivity.mHomeScreenActivity, CalendarAppointmentActivity.class);
		appointmentIntent.putExtra("selectedDate", dialog.getArguments().getLong(
						"selectedDate"));
		appointmentIntent.putExtra("selectedSMSDate", dialog.getArguments().getLong(
						"selectedSMSDate"));
		// Started from the dialog fragment with request code 200, so the result returns to that
		// fragment; a missing argument key is passed on as 0.
		dialog.startActivityForResult(appointmentIntent, 200);
	}
}
