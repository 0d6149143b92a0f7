package zalnono.android.appointmentmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import zalnono.android.appointmentmanager.adapters.Utility;

/**
 * Shown when a feature of the Pro app is tapped in this version. "Get Pro" opens the Pro app's
 * store page; "Later" only closes the dialog.
 */
public class ProPramotionalDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.pro_promotion_title);
		builder.setMessage(R.string.pro_promotion_message);
		builder.setPositiveButton(Utility.getHintForDialogButtons(
				getResources().getString(R.string.pro_promotion_get_pro)),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Same store link as the upgrade action of the home screen.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=zalnono.appointmentmanagerpro")));
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Google Play not found", Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton(R.string.s_later, null);
		return builder.create();
	}
}
