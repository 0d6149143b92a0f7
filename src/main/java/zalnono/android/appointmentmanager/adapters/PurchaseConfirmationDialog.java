package zalnono.android.appointmentmanager.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import zalnono.android.appointmentmanager.R;

/**
 * Offers the premium feature. "Get it" hands over to the host activity, which must implement
 * OnClickPurchaseListener and decides how to buy; "Later" only closes the dialog.
 */
public class PurchaseConfirmationDialog extends DialogFragment {

	public interface OnClickPurchaseListener {
		public void onClickPurchase();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.s_prem_feature);
		builder.setMessage(R.string.s_prem_msg);
		builder.setIcon(R.drawable.ic_launcher)
		.setPositiveButton(Utility.getHintForDialogButtons(
				getActivity().getResources().getString(R.string.s_get_it)),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				((OnClickPurchaseListener) getActivity()).onClickPurchase();
			}
		})
		.setNegativeButton(R.string.s_later, null);
		return builder.create();
	}
}
