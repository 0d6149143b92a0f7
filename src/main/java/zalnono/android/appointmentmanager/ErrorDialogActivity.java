/*
 * Shows a non-cancelable error dialog over an activity that is started with the error text and two
 * date strings as extras, and offers to email a report. The nested ErrorDialog reads the message
 * from its host activity and replaces the positive button's click handler in onStart. Both buttons
 * finish the activity.
 */
package zalnono.android.appointmentmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import zalnono.android.appointmentmanager.adapters.Utility;

public class ErrorDialogActivity extends FragmentActivity
{
	/**
	 * These start as empty strings but are overwritten from the extras whenever a bundle is
	 * present; an absent extra becomes null, which string concatenation in mSendErrorFeedback
	 * prints as "null".
	 */
	private String mErrorMessage = "", mAppointmentDate = "", savedAppointmentDate = "";
	private AlertDialog mainDialog;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();

		if (bundle != null)
		{
			mErrorMessage = bundle.getString("contentText");
			mAppointmentDate = bundle.getString("appointmentDate");
			savedAppointmentDate = bundle.getString("savedDate");

			// The dialog is shown only on first creation; after recreation the fragment manager
			// restores the existing dialog, and showing it again would stack a second copy.
			if (savedInstanceState == null)
			{
				new ErrorDialog().show(getSupportFragmentManager(), "error");
			}
		}
	}

	/*
	 * Send error report to developer
	 */
	private void mSendErrorFeedback()
	{
		String version = Utility.getCurrentActiveVersion(this);
		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		
		String[] aEmailList = { "feedback@mail.example" };
		
		emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);

		/** Dates which were set by user while error occurred **/
		SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Both dates go into the subject after fixed short markers, and a (P) marker is added only
		// when the stored preference equals YES; a missing value defaults to NO and leaves it out.
		String dates = " W:" + mAppointmentDate + " A:" + savedAppointmentDate;

		/** Adding user purchase information if any add free ion device **/
		if (mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO").equals("YES"))
		{
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Error: Appointment Manager (" + version + ")(P)" + dates);
		}
		else
		{
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Error: Appointment Manager (" + version + ")" + dates);
		}

		emailIntent.setType("text/plain");

		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		// The message is sent as plain text through a system chooser, so the user picks which app
		// handles ACTION_SEND.
		startActivity(Intent.createChooser(emailIntent, "Send your email in:"));
	}

	public static class ErrorDialog extends DialogFragment
	{
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// The cast requires the host to be ErrorDialogActivity, because the message and
			// mainDialog fields live on it.
			final ErrorDialogActivity activity = (ErrorDialogActivity) getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("Error Report");
			builder.setMessage(activity.mErrorMessage);
			builder.setPositiveButton(Utility.getHintForDialogButtons("Send"), null);
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					activity.finish();
				}
			});

			return builder.create();
		}

		@Override
		public void onStart()
		{
			super.onStart();
			final ErrorDialogActivity activity = (ErrorDialogActivity) getActivity();
			activity.mainDialog = (AlertDialog) getDialog();
			// With cancelable set to false, back presses and outside taps do not dismiss the
			// dialog, so only one of its two buttons closes the activity.
			activity.mainDialog.setCancelable(false);
			if (activity.mainDialog != null)
			{
				Button positive = activity.mainDialog.getButton(Dialog.BUTTON_POSITIVE);

				positive.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						activity.mSendErrorFeedback();
						activity.finish();
					}
				});
			}
		}
	}
}
