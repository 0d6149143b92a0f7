/*
 * Deletes the customers held in GetTemplateDialogView.sSelectedList after confirmation. For each
 * id it removes reminders, deletes calendar events and then the record, all within a single open
 * database session. Afterwards it resets the previous filter, updates the home-screen widget
 * content and moves the pager to page 2.
 */
package zalnono.android.appointmentmanager;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.adapters.AppointmentModel;

class DeleteCustomerConfirmationPositiveListener implements DialogInterface.OnClickListener
{
	final HomeScreenActivity.DeleteCustomerConfirmationDialog dialog;
	DeleteCustomerConfirmationPositiveListener(HomeScreenActivity.DeleteCustomerConfirmationDialog dialogArg)
	{
		dialog=dialogArg;
	}

	public void onClick(DialogInterface dialogArg, int id) {
		HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter.open();
		for (AppointmentModel appointmentModelArg : GetTemplateDialogView.sSelectedList) {

			HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter
																	.bulkDeletionOfReminders(appointmentModelArg.getId(),
																					new ArrayList<Integer>(), false,
																					HomeScreenActivity.sGetInstance());
			HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter.deleteCalendarEvents(appointmentModelArg.getId(),
							HomeScreenActivity.sGetInstance());
			HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter.deleteAppointment(appointmentModelArg.getId(), false);
		}
		HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter.close();
		HomeScreenActivity.mResetPreviousFilter();
		// Runs after the database is closed, once every deletion in the loop has finished.
		AppointmentWidgetProvider.updateWidgetContent(HomeScreenActivity.sGetInstance(),
										AppWidgetManager.getInstance(HomeScreenActivity.sGetInstance()));
		HomeScreenActivity.sGetInstance().mViewPager.setCurrentItem(2);
	}
}
