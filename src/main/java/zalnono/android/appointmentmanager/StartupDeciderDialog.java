/*
 * A single-choice dialog fragment that gets its host activity as the listener when attached, and
 * hands the tapped row index to it; Cancel closes the dialog without a callback.
 */
package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import zalnono.android.appointmentmanager.adapters.ConstantsBunch;

/**
 * Lets the user pick the first home screen page: 0 the calendar, 1 the appointment list. The
 * saved choice is preselected; the host activity, which must implement StartupListener, stores
 * the new one.
 */
public class StartupDeciderDialog extends DialogFragment {

	public interface StartupListener {
		public void onSetStartupScreen(int position);
	}

	private StartupListener mStartupListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast runs at attach time, so a host without the interface fails as soon as the
			// dialog is shown, not on the first tap; the rethrown exception names the activity.
			mStartupListener = (StartupListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement StartupListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] screens = { getResources().getString(R.string.s_calendar),
				getResources().getString(R.string.s_app_list) };
		// With nothing stored, the default 0 preselects the calendar.
		int savedPosition = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getInt(ConstantsBunch.KEY_STARTUP_POSITION, 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.startup_screen_title);
		builder.setSingleChoiceItems(screens, savedPosition, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes before the callback, so one tap saves with no OK step; which
				// is the index into screens, 0 or 1.
				dialog.dismiss();
				mStartupListener.onSetStartupScreen(which);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}
}
