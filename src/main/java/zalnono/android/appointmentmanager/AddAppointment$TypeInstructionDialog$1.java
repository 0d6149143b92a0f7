package zalnono.android.appointmentmanager;

import android.content.DialogInterface;

/** Button listener of the type instructions dialog; it does nothing. */

class AddAppointment$TypeInstructionDialog$1 implements DialogInterface.OnClickListener {
	final AddAppointment.TypeInstructionDialog instructionDialog;

	AddAppointment$TypeInstructionDialog$1(AddAppointment.TypeInstructionDialog instructionDialog) {
		this.instructionDialog = instructionDialog;
	}

	/**
	 * Empty body: the AlertDialog closes itself after any of its buttons is clicked, so nothing
	 * more is needed here.
	 */
	@Override
	public void onClick(DialogInterface dialog, int id) {

	}
}
