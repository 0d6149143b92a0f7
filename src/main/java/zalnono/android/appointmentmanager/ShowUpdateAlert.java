/*
 * Runs a startup background check that fetches the latest published app version and shows an
 * upgrade dialog when it is newer than the active one. When no push registration id is stored yet,
 * the constructor checks Play Services on the calling thread, which can show an error dialog. If
 * Play Services is available it gets a messaging instance, and doInBackground then registers and
 * reports the id to a server. Results pass from doInBackground to onPostExecute through the fields
 * mIsInternet and version.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WebCommunication;

public class ShowUpdateAlert extends AsyncTask<Void, Void, Void> {

	private boolean mIsInternet = false;
	private String version = "";
	private Activity mContext;
	private double mActiveVersion;
	private SharedPreferences mPrefs;
	private boolean playService;
	GoogleCloudMessaging gcm;
	private String mGCMRegId = "";
	private String mSenderId ="YOUR_GCM_SENDER_ID";
	private String mServerResponseId = "0";

	/**
	 * Request code handed to the Play Services error dialog, so its result returns to the
	 * activity's onActivityResult with this code.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


	public ShowUpdateAlert(Activity mActivity, double activeVersion,
			SharedPreferences mSharedPrefs) {
		super();
		mContext = mActivity;
		mActiveVersion = activeVersion;
		mPrefs = mSharedPrefs;
		mGCMRegId = mPrefs.getString("RegisteredId","");

		// gcm stays null unless no id is stored and Play Services is available. That skips
		// registration in doInBackground.
		if(mGCMRegId.equals("")) {
			playService = checkPlayServices();
			if (playService) {
				gcm = GoogleCloudMessaging.getInstance(mContext);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Nothing is fetched or registered when offline. mIsInternet then stays false, and
		// onPostExecute shows nothing.
		mIsInternet = Utility.isOnline();
		if (mIsInternet) {
			version = new WebCommunication().getLatestVersionOfApp();
			if (gcm != null) {
				try {
					mGCMRegId = gcm.register(mSenderId);
				} catch (IOException e) {
					// A failed registration leaves the non-empty id "0". That still passes the
					// length check below, so "0" is stored and sent.
					mGCMRegId = "0";
				}
			}
			// Runs only when the id is non-empty and the server-saved flag is still false. An id
			// that was already saved is not sent again.
			if(mGCMRegId.length()!=0 && !mPrefs.getBoolean("saved_to_server",false)) { /* has a registration id that is not yet saved to the server */
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("RegisteredId", mGCMRegId);
				mServerResponseId = new WebCommunication().saveGCMRegIdToServer("support@vendor.example", //
						"support@vendor.example",//
						mGCMRegId);	
				// A positive numeric response marks the id as saved. A non-numeric response leaves
				// it unsaved.
				try {
					if((Integer.parseInt(mServerResponseId))>0) {
						editor.putBoolean("saved_to_server", true);
					}
				} catch (NumberFormatException e) {
				}
				// The id is committed even when the server response did not mark it saved, so the
				// next constructor sees a stored id and skips Play Services.
				editor.commit();
			}
		}
		return null;
	}
	
	
	/**
	 * Runs on the UI thread. An empty, null or unparseable version leaves publishedVersion at 0,
	 * and no dialog is shown. For example, an active version of 1.2 and a fetched "1.3 " (trimmed
	 * to 1.3) show the dialog, while "1.2" or "abc" show nothing.
	 */
	@Override
	protected void onPostExecute(Void result) {
		if (mIsInternet) {
			double publishedVersion = 0;
			if (version != null && version.trim().length() != 0) {
				try {
					publishedVersion = Double.parseDouble(version.trim());
				} catch (NumberFormatException e) {
				}
			}

			if (publishedVersion != 0) {
				if (mActiveVersion < publishedVersion) {
					if (mContext != null) {
						DialogFragment upgradeLatestDialog = new UpgradeLatestDialog();
						// Uses the framework fragment manager, matching the framework
						// DialogFragment this class extends.
						upgradeLatestDialog.show(mContext.getFragmentManager(),
								"latest_dialog");
					}

				}
			}
		}
		super.onPostExecute(result);
	}

	@SuppressLint("ValidFragment")
	public static class UpgradeLatestDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(getResources().getString(R.string.upgrade_alert_title));
			builder.setMessage(getResources().getString(R.string.upgrade_alert_message_on_startup));
			builder.setPositiveButton(Utility.getHintForDialogButtons(getResources()
					.getString(R.string.upgrade_button)),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Utility.mRateAndComment(getActivity());
						}
					});
			return builder.create();
		}
	}

	/**
	 * Returns true only when Play Services reports SUCCESS. A user-recoverable error also shows
	 * the platform's resolution dialog, while any other error returns false silently.
	 */
	private boolean checkPlayServices() {
		boolean checkResult = false;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, mContext,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
		} else {
			checkResult = true;
		}
		return checkResult;
	}
}
