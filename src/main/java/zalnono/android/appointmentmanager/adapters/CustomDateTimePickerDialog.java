package zalnono.android.appointmentmanager.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

import zalnono.android.appointmentmanager.CalendarAppointmentActivity;
import zalnono.android.appointmentmanager.DateRangeDialogView;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.TimePickerDateSelectionScreen;

/**
 * Picks a day for the date button of the appointment date screens and of the date range dialog.
 * Arguments: "appointmentDate" (millis, preselected; its time of day is kept), and for the range
 * dialog "date_range" true with "dateType" saying whether the from or the to date is picked.
 */
public class CustomDateTimePickerDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		final Calendar selected = Calendar.getInstance();
		if (args.getLong("appointmentDate", 0) > 0) {
			selected.setTimeInMillis(args.getLong("appointmentDate"));
		}
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.custom_date_picker_layout, null);
		final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.date_picker);
		datePicker.updateDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH),
				selected.get(Calendar.DAY_OF_MONTH));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(contentView);
		builder.setPositiveButton(Utility.getHintForDialogButtons(
				getResources().getString(android.R.string.ok)), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				// The range dialog is a fragment, so it is reached through its static callback;
				// the two screens take the date through setDate.
				if (args.getBoolean("date_range", false)) {
					DateRangeDialogView.setDateForDateRange(selected, args.getInt("dateType"));
				} else if (getActivity() instanceof CalendarAppointmentActivity) {
					((CalendarAppointmentActivity) getActivity()).setDate(selected.getTimeInMillis());
				} else if (getActivity() instanceof TimePickerDateSelectionScreen) {
					((TimePickerDateSelectionScreen) getActivity()).setDate(selected.getTimeInMillis());
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}
}
