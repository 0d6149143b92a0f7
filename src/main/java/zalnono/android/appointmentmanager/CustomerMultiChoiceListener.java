/*
 * Runs the contextual action mode for the customer list using the same menu as the appointment
 * list, mirroring each check into the customer search adapter. Delete shows the customer delete
 * confirmation, whose positive listener removes whatever GetTemplateDialogView.sSelectedList
 * holds; send fills that list from mCustomersList by checked position. The WhatsApp item is shown
 * only while the counter is exactly one. Team members get a toast instead of any SMS, email or
 * WhatsApp action.
 */
package zalnono.android.appointmentmanager;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.Toast;

import java.util.Set;

import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.Utility;

class CustomerMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
	/**
	 * Rows checked since the mode was created, changed by one per check change; it drives the
	 * title and the WhatsApp item's visibility.
	 */
	private int mNr;
	final HomeScreenActivity.CustomerFragment fragment;
	MenuItem mShareWhatsAppMenuItem;

	CustomerMultiChoiceListener(HomeScreenActivity.CustomerFragment fragmentArg) {
		fragment = fragmentArg;
		mNr = 0;
		mShareWhatsAppMenuItem = null;
	}

	public boolean onPrepareActionMode(ActionMode actionModeArg, Menu menu) {
		// Publishes the live action mode through the activity's static field, the same one the
		// appointment list uses.
		HomeScreenActivity.sActionMode = actionModeArg;
		return true;
	}

	public void onDestroyActionMode(ActionMode actionModeArg) {
		// Clears the customer adapter's selection when the mode ends; onCreateActionMode resets
		// the counter for the next one.
		HomeScreenActivity.sGetInstance().mCustomerSearchAdapter.clearSelection();
	}

	public boolean onCreateActionMode(ActionMode actionModeArg, Menu menu) {
		mNr = 0;
		HomeScreenActivity.sGetInstance().getMenuInflater().inflate(R.menu.contextual_menu, menu);
		mShareWhatsAppMenuItem = menu.findItem(R.id.menusubitem_whatsapp);
		return true;
	}

	@SuppressWarnings("boxing")
	public boolean onActionItemClicked(ActionMode actionModeArg, MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menuitem_delete:
			// Delete only opens the confirmation; the customers deleted are those already in
			// sSelectedList.
			HomeScreenActivity.DeleteCustomerConfirmationDialog confirmDilog = new HomeScreenActivity.DeleteCustomerConfirmationDialog();
			confirmDilog.show(HomeScreenActivity.sGetInstance().getSupportFragmentManager(), "delete_customer");
			break;
		case R.id.menuitem_send:
			// Send fills the shared list only when the active tab is not 0; on tab 0 nothing is
			// copied and the pager does not move.
			if (HomeScreenActivity.sGetInstance().mActiveTabPosition != 0) {
				HomeScreenActivity.sGetInstance().mViewPager.setCurrentItem(2);
				Set<Integer> selectedAppointmentIdsSet = HomeScreenActivity.sGetInstance().mCustomerSearchAdapter
																				.getCurrentCheckedPosition();
				Object[] selectedAppointmentIds = selectedAppointmentIdsSet.toArray();
				GetTemplateDialogView.sSelectedList.clear();

				for (int i = 0; i < selectedAppointmentIds.length; i++) {
					// Checked positions index mCustomersList, so positions {1, 4} copy the
					// customers at indexes 1 and 4.
					AppointmentModel currentModel = (AppointmentModel) HomeScreenActivity.sGetInstance().mCustomersList
																				.get((Integer) selectedAppointmentIds[i]);
					GetTemplateDialogView.sSelectedList.add(currentModel);
				}
			}
			break;

		case R.id.menusubitem_sms:
			// SMS and email set the counter to 0 here, whereas the appointment list reloads it
			// from the adapter's checked count.
			mNr = 0;
			if (HomeScreenActivity.sGetInstance().mIsTeamMember) {
				Toast.makeText(HomeScreenActivity.mHomeScreenActivity, "You are team member! You can't send SMS",
								Toast.LENGTH_SHORT).show();
			} else {
				HomeScreenActivity.sGetInstance().startTemplateDialog(ConstantsBunch.NumericConstants.VALUE_TWO.getNumericType());
			}
			break;

		case R.id.menusubitem_email:
			mNr = 0;
			if (HomeScreenActivity.sGetInstance().mIsTeamMember) {
				Toast.makeText(HomeScreenActivity.mHomeScreenActivity, "You are team member! You can't send SMS",
								Toast.LENGTH_SHORT).show();
			} else {
				HomeScreenActivity.sGetInstance().mSendEmailToFromFragements();
			}
			break;

		case R.id.menusubitem_whatsapp:
			if (HomeScreenActivity.sGetInstance().mIsTeamMember) {
				Toast.makeText(HomeScreenActivity.mHomeScreenActivity, "You are team member! You can't send SMS",
								Toast.LENGTH_SHORT).show();
			} else if (Utility.isWhatsAppInstalled(HomeScreenActivity.mHomeScreenActivity)) {
				HomeScreenActivity.sGetInstance().startTemplateDialog(ConstantsBunch.NumericConstants.VALUE_THREE.getNumericType());
			} else {
				Toast.makeText(HomeScreenActivity.mHomeScreenActivity,
								fragment.getResources().getString(R.string.toast_whats_app_error),
										Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		// Returning false leaves the click unclaimed, and nothing here finishes the mode.
		return false;
	}

	@SuppressWarnings("boxing")
	public void onItemCheckedStateChanged(ActionMode actionModeArg, int position, long id, boolean checked) {
		if (checked) {
			mNr++;
			HomeScreenActivity.sGetInstance().mCustomerSearchAdapter.setNewSelection(position, checked);
		} else {
			mNr--;
			HomeScreenActivity.sGetInstance().mCustomerSearchAdapter.removeSelection(position);
		}
		// The title shows the running count followed by the selected_text string.
		actionModeArg.setTitle( mNr + fragment.getResources().getString(R.string.selected_text));
		// The null guard covers check changes before onCreateActionMode has cached the item; a
		// count of 1 shows it, while 0 or 2 hides it.
		if (mShareWhatsAppMenuItem != null) {
			if (mNr == 1) {
				mShareWhatsAppMenuItem.setVisible(true);
			} else {
				mShareWhatsAppMenuItem.setVisible(false);
			}
		}
	}
}
