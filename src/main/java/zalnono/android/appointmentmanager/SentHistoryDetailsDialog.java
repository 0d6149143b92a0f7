/*
 * Shows the details of one sent-history entry in an alert dialog: name, number, date, status and
 * body all come from the fragment arguments and fill a custom layout. The status picks the title,
 * and a "Not Sent" status also adds a Resend button. The button listeners are set in onStart,
 * after the dialog has been shown. Resend closes the dialog and opens ResendFailedSMS with the
 * number, body and item id.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import zalnono.android.appointmentmanager.adapters.Utility;

public class SentHistoryDetailsDialog extends DialogFragment {

	TextView nametxt, numbertxt, datetxt, statustxt, bodytxt;
	String customerName;
	String customerNumber;
	String appointmentDate;
	String status;
	String dateString;
	String body;
	/**
	 * Read from the "listItemId" argument and passed on as "resendItemId". Bundle.getInt gives 0
	 * when the key is absent.
	 */
	int listItemid = 0;

	@Override
	@SuppressLint("InflateParams")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String dialogTitle;
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View viewLayout = inflater.inflate(R.layout.sent_history_details_dialog_layout,
				null);

		nametxt = (TextView) viewLayout.findViewById(R.id.nametxt);
		numbertxt = (TextView) viewLayout.findViewById(R.id.numbertxt);
		datetxt = (TextView) viewLayout.findViewById(R.id.datetxt);
		statustxt = (TextView) viewLayout.findViewById(R.id.statustxt);
		bodytxt = (TextView) viewLayout.findViewById(R.id.bodytxt);

		// Fields are filled here because the Resend listener in onStart reads customerNumber, body
		// and listItemid later.
		listItemid = getArguments().getInt("listItemId");
		customerName = getArguments().getString("customerName");
		customerNumber = getArguments().getString("customerNumber");
		appointmentDate = getArguments().getString("appointmentDate");
		status = getArguments().getString("status");
		body = getArguments().getString("body");
		nametxt.setText(customerName);
		numbertxt.setText(customerNumber);
		datetxt.setText(appointmentDate);
		statustxt.setText(status);
		bodytxt.setText(body);
		getResources().getString(R.string.sent_sms_details);

		// "Sent" must match case exactly, but "Not Sent" matches in any case. Any other status,
		// including a different casing of "Sent", gets the scheduled title. For example, "not
		// sent" gets the failed title, while "SENT" gets the scheduled one.
		if (status.equals("Sent")) {
			dialogTitle = getResources().getString(R.string.sent_sms_details);
		} else if(status.equalsIgnoreCase("Not Sent")) {
			dialogTitle = getResources().getString(R.string.failed_sms_details);
		} else {
			dialogTitle = getResources().getString(R.string.scheduled_sms_details);
		}
		builder.setTitle(dialogTitle);
		builder.setView(viewLayout);
		// The Resend button is added only for a failed status. Its null listener is replaced in
		// onStart.
		if(status.equalsIgnoreCase("Not Sent")) {
			builder.setNegativeButton(Utility.getHintForDialogButtons("Resend"), null);
		}
		builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.sent_sms_details_ok_button)), null);
		return builder.create();
	}

	/**
	 * An AlertDialog's buttons exist only once the dialog is shown, so the listeners are attached
	 * here. Attaching them with View.setOnClickListener replaces the default auto-dismiss, which
	 * is why each handler calls dismiss itself.
	 */
	@Override
	public void onStart() {
		super.onStart();

		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null) {
			Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			negativeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(getActivity(), ResendFailedSMS.class);
					intent.putExtra("resendNumber", customerNumber);
					intent.putExtra("resendBody", body);
					intent.putExtra("resendItemId", listItemid);
					startActivity(intent);
				}
			});
		}
	}
}
