/*
 * Runs the contextual action mode for the appointment list: it inflates the shared contextual
 * menu, mirrors each row check into the activity's search adapter, and routes the delete, send,
 * SMS, email and WhatsApp actions to the activity. The checked set lives in the adapter, while mNr
 * only counts changes to build the title. Send copies the checked appointments into
 * GetTemplateDialogView.sSelectedList, the same shared list the delete confirmation's positive
 * listener deletes from. Team members get a toast instead of any SMS, email or WhatsApp action.
 */
package zalnono.android.appointmentmanager;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.Toast;

import java.util.Set;

import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.Utility;

class AppointmentListMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
	/**
	 * Rows checked since the action mode was created; it goes up or down by one per check change
	 * and feeds the title.
	 */
	private int mNr;
	final HomeScreenActivity.AppointmentListFragment fragment;
	/**
	 * Cached in onCreateActionMode so check changes can set its visibility without searching the
	 * menu; null before that.
	 */
	MenuItem mShareWhatsAppMenuItem;

	AppointmentListMultiChoiceListener(HomeScreenActivity.AppointmentListFragment fragmentArg) {
		fragment = fragmentArg;
		mNr = 0;
		mShareWhatsAppMenuItem = null;
	}

	public boolean onPrepareActionMode(ActionMode actionModeArg, Menu menu) {
		// Publishes the live action mode through a static field on the activity; returning true
		// reports the menu as prepared.
		HomeScreenActivity.sActionMode = actionModeArg;
		return true;
	}

	public void onDestroyActionMode(ActionMode actionModeArg) {
		// Clears the adapter's selection when the mode ends, pairing with the counter reset in
		// onCreateActionMode.
		HomeScreenActivity.sGetInstance().mSearchAdapter.clearSelection();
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
			// Moves the pager to page 1, then shows the confirmation with
			// isFromAppointmentFragement set to true; that key spelling must match what the dialog
			// reads.
			HomeScreenActivity.sGetInstance().mViewPager.setCurrentItem(1);
			HomeScreenActivity.DeleteConfirmationDialog deleteConfirmationDialog = new HomeScreenActivity.DeleteConfirmationDialog();
			Bundle arguments = new Bundle();
			arguments.putBoolean("isFromAppointmentFragement", true);
			deleteConfirmationDialog.setArguments(arguments);
			deleteConfirmationDialog.show(HomeScreenActivity.sGetInstance().getSupportFragmentManager(), "confirm_dialog");
			break;
		case R.id.menuitem_send:
			HomeScreenActivity.sGetInstance().mViewPager.setCurrentItem(1);
			// Checked positions come back as boxed Integers and each one indexes mAppointmentList,
			// so they must still match that list's order; checked positions {0, 3} copy the models
			// at indexes 0 and 3, in the set's iteration order.
			Set<Integer> selectedAppointmentIdsSet = HomeScreenActivity.sGetInstance().mSearchAdapter
																				.getCurrentCheckedPosition();
			Object[] selectedAppointmentIds = selectedAppointmentIdsSet.toArray();
			// Cleared first so the shared list holds only this selection, not models left from an
			// earlier send or from the customer list.
			GetTemplateDialogView.sSelectedList.clear();

			for (int i = 0; i < selectedAppointmentIds.length; i++) {
				AppointmentModel currentModel = (AppointmentModel) HomeScreenActivity.sGetInstance().mAppointmentList
																			.get((Integer) selectedAppointmentIds[i]);
				GetTemplateDialogView.sSelectedList.add(currentModel);
			}
			break;

		case R.id.menusubitem_sms:
			// The counter is resynced with the adapter selection on send actions; the action mode
			// title is not updated here.
			mNr = HomeScreenActivity.sGetInstance().mSearchAdapter.getCurrentCheckedPosition().size();
			// Team members get only a toast; everyone else opens the template dialog with the
			// VALUE_TWO type used for SMS.
			if (HomeScreenActivity.sGetInstance().mIsTeamMember) {
				Toast.makeText(HomeScreenActivity.mHomeScreenActivity, "You are team member! You can't send SMS",
								Toast.LENGTH_SHORT).show();
			} else {
				HomeScreenActivity.sGetInstance().startTemplateDialog(ConstantsBunch.NumericConstants.VALUE_TWO.getNumericType());
			}
			break;

		case R.id.menusubitem_email:
			mNr = HomeScreenActivity.sGetInstance().mSearchAdapter.getCurrentCheckedPosition().size();
			if (HomeScreenActivity.sGetInstance().mIsTeamMember) {
				Toast.makeText(HomeScreenActivity.mHomeScreenActivity, "You are team member! You can't send SMS",
								Toast.LENGTH_SHORT).show();
			} else {
				HomeScreenActivity.sGetInstance().mSendEmailToFromFragements();
			}
			break;

		case R.id.menusubitem_whatsapp:
			// Team membership is checked first, then whether WhatsApp is installed; only when both
			// pass does the template dialog open with the VALUE_THREE type, otherwise the
			// toast_whats_app_error string is shown.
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
		// Returning false leaves the click unclaimed, and nothing here finishes the action mode,
		// so it stays open after every action.
		return false;
	}

	@SuppressWarnings("boxing")
	public void onItemCheckedStateChanged(ActionMode actionModeArg, int position, long id, boolean checked) {
		if (checked) {
			// Every change is also pushed to the adapter, which is where the send actions read the
			// checked positions from.
			mNr++;
			HomeScreenActivity.sGetInstance().mSearchAdapter.setNewSelection(position, checked);
		} else {
			mNr--;
			HomeScreenActivity.sGetInstance().mSearchAdapter.removeSelection(position);
		}
		// The title is the count followed by the selected_text string, so two checked rows give
		// "2" and then that string.
		actionModeArg.setTitle( mNr + fragment.getResources().getString(R.string.selected_text));
		// In this list the WhatsApp item is hidden after every check change, whatever the count.
		mShareWhatsAppMenuItem.setVisible(false);
	}
}
