/*
 * Handles a tap on one address in the email choice dialog: it reads the entry of the fragment's
 * mEmailArray at the tapped position, applies it to the shared AddAppointment.sThisInstance and
 * then closes the dialog.
 */
package zalnono.android.appointmentmanager;

import android.view.View;
import android.widget.AdapterView;

/** Handles the choice of an email address in the email choice dialog. */
class AddAppointment$EmailChoiceDialogFragment$1 implements AdapterView.OnItemClickListener {
	final AddAppointment.EmailChoiceDialogFragment fragment;

	AddAppointment$EmailChoiceDialogFragment$1(AddAppointment.EmailChoiceDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When mIsSave is set, the address completes a new attendee; otherwise it only fills the
		// email field.
		if (fragment.mIsSave) {
			AddAppointment.sThisInstance.mAutoCompleteTextView.setText("");//reset field for next attendee
			AddAppointment.sThisInstance.addAttendeeToContainer(fragment.mAttendeeName, fragment.mCode,
					fragment.mContactNumber, fragment.mEmailArray[position], fragment.mContactAddress);
		} else {
			AddAppointment.sThisInstance.mEmailText.setText(fragment.mEmailArray[position]);
		}
		fragment.mAlertDialog.dismiss();
	}
}
