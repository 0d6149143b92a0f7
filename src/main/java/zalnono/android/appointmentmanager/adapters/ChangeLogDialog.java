package zalnono.android.appointmentmanager.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import zalnono.android.appointmentmanager.R;

/**
 * The "what's new" list of the installed version. A plain dialog built on the activity, not a
 * DialogFragment, so it is not restored after rotation. When it goes away, an activity that
 * implements ChangeLogDismissListener is told.
 */
public class ChangeLogDialog {

	public interface ChangeLogDismissListener {
		public void onDismiss();
	}

	private final Activity mActivity;

	public ChangeLogDialog(Activity activity) {
		mActivity = activity;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(mActivity.getResources().getString(R.string.change_log_title)
				+ " " + Utility.getCurrentActiveVersion(mActivity));
		builder.setMessage(R.string.change_log_text);
		builder.setPositiveButton(Utility.getHintForDialogButtons("OK"), null);
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (mActivity instanceof ChangeLogDismissListener) {
					((ChangeLogDismissListener) mActivity).onDismiss();
				}
			}
		});
		dialog.show();
	}
}
