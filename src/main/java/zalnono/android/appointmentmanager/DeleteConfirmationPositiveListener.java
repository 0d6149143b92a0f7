/*
 * Deletes each appointment in GetTemplateDialogView.sSelectedList once the user confirms. For each
 * one it reads the stored SMS reminder codes, removes those reminders, and then deletes the
 * appointment together with its local and online calendar event ids, all inside one open database
 * session.
 */
package zalnono.android.appointmentmanager;

import android.content.DialogInterface;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.adapters.AppointmentModel;

class DeleteConfirmationPositiveListener implements DialogInterface.OnClickListener
{
	final HomeScreenActivity.DeleteConfirmationDialog dialog;
	DeleteConfirmationPositiveListener(HomeScreenActivity.DeleteConfirmationDialog dialogArg)
	{
		dialog=dialogArg;
	}

	public void onClick(DialogInterface dialogArg, int id) {
		// The database is opened once before the loop and closed once after it; an empty list just
		// opens and closes it.
		HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter.open();
		for (int i = 0; i < GetTemplateDialogView.sSelectedList.size(); i++) {
			AppointmentModel currentModel = GetTemplateDialogView.sSelectedList.get(i);

			// Codes are read for this appointment id before any deletion and then passed to
			// bulkDeletionOfReminders with true.
			ArrayList<Integer> smsCodeList = HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter
																	.getSMSReminderCodes(currentModel.getId());
			HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter
																	.bulkDeletionOfReminders(currentModel.getId(), smsCodeList,
																					true, HomeScreenActivity.sGetInstance());
			HomeScreenActivity.sGetInstance().mDeleteAppointment(currentModel.getId(), true,
							currentModel.getCalendarEventId(), currentModel.getOnlineCalendarEventId());
		}
		HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter.close();
		HomeScreenActivity.mResetPreviousFilter();
	}
}
