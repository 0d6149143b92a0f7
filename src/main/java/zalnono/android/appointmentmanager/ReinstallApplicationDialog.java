package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shown once the app has been forcefully disabled (team share removed). It cannot be dismissed:
 * the only button starts the system uninstall of this app, after which the app is to be installed
 * again, and then tells the host activity, which must implement ReinstallListener.
 */
public class ReinstallApplicationDialog extends DialogFragment {

	public interface ReinstallListener {
		public void onUninstallAppClick();
	}

	private ReinstallListener mReinstallListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mReinstallListener = (ReinstallListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ReinstallListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.reinstall_title);
		builder.setMessage(R.string.reinstall_message);
		builder.setPositiveButton(R.string.reinstall_uninstall_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				startActivity(new Intent(Intent.ACTION_DELETE,
						Uri.parse("package:" + getActivity().getPackageName())));
				mReinstallListener.onUninstallAppClick();
			}
		});
		return builder.create();
	}
}
