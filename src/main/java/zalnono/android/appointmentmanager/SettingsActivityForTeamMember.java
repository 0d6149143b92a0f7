/*
 * Hosts the team-member settings screen: onCreate stores itself in the static sInstance and the
 * default preferences in the static mSharedPrefs, then swaps PrefsFragment in as the content. The
 * fragment and the dialogs it opens reach back to the activity through sInstance, and the activity
 * implements the dialog callbacks to update preference summaries and persist choices. In-app
 * billing is set up only while the stored purchase flag is "NO", and purchase results from the
 * billing handler arrive in onGetPurchaseResults. Because these fields are static, they hold
 * whichever instance last ran onCreate.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetor.util.IabHelper;

import zalnono.android.appointmentmanager.adapters.ChangeLogDialog;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.RemindBeforeSingleChoiceDialogFragment;
import zalnono.android.appointmentmanager.adapters.SMSRemindersSettingsDialogFragment;
import zalnono.android.appointmentmanager.adapters.Utility;

public class SettingsActivityForTeamMember extends FragmentActivity implements
		RemindBeforeSingleChoiceDialogFragment.AlertSetReminderListener,
		SMSRemindersSettingsDialogFragment.SaveSMSReminderSettingsListener,
		ChangeLogDialog.ChangeLogDismissListener,
		StartupDeciderDialog.StartupListener,
		PurchaseConfirmationDialog.OnClickPurchaseListener,
		SPInAppBillingHandler.PurchaseStatusEvent {

	/**
	 * Feature codes that resetDataForPurchased compares against the static featureType.
	 */
	static String gmailAccountName;
	private static final int FEATURE_THANK_YOU_SMS = 1;
	private static final int FEATURE_GOOGLE_SYNC = 2;
	private static final int FEATURE_CONFIRM_EMAIL = 3;
	private static final int FEATURE_THANK_YOU_EMAIL = 4;
	/**
	 * Set in onCreate and used by the nested static fragment and dialogs to get the activity's
	 * fragment manager and context.
	 */
	public static SettingsActivityForTeamMember sInstance;

	/**
	 * Static so that the static nested PrefsFragment can read it. It must be assigned before the
	 * fragment's onCreate runs.
	 */
	private static SharedPreferences mSharedPrefs;

	private Preference localReminderPref;
	private SPInAppBillingHandler mBillingHandler;
	
	private static int featureType;
	/**
	 * Static because it is assigned in PrefsFragment.onCreate and later updated by the activity's
	 * onSetStartupScreen.
	 */
	private static Preference startupPref;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both statics are set before the fragment transaction is committed, because
		// PrefsFragment.onCreate dereferences them.
		sInstance = this;
		mSharedPrefs = android.preference.PreferenceManager
				.getDefaultSharedPreferences(this);
		// A missing key defaults to "NO", so a fresh install creates the billing handler. After
		// resetDataForPurchased stores "YES", later launches skip it and mBillingHandler stays
		// null.
		String isPurchased = mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO");
		if(isPurchased.equals("NO")) {
			mBillingHandler = new SPInAppBillingHandler(this, this);
		}
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new PrefsFragment()).commit();
		// Passing false applies the XML default values only if defaults have not been set before,
		// so values the user has already chosen are not overwritten.
		PreferenceManager.setDefaultValues(this, R.layout.setting_layout_for_team_member,
				false);
	}

	/*
	 * Calendars cursor
	 */
	private static Cursor getCalendarManagedCursor(String[] projection,
			String where, String calendarsUri) {
		// content://calendar/calendars
		Uri calendars = Uri.parse("content://calendar/" + calendarsUri);

		Cursor managedCursor = null;
		try {
			managedCursor = sInstance.managedQuery(calendars, projection,
					where, null, null);
		} catch (IllegalArgumentException e) {
		}

		if (managedCursor == null) {
			// content://com.android.calendar/calendars
			calendars = Uri
					.parse("content://com.android.calendar/" + calendarsUri);

			try {
				managedCursor = sInstance.managedQuery(calendars, projection,
						where, null, null);
			} catch (IllegalArgumentException e) {
			}
		}

		return managedCursor;
	}

	/**
	 * If some other screen set the reload flag, it is cleared here and the home screen reapplies
	 * its customer toggle mode from the stored "customerTogglePref", which defaults to true.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBillingHandler = null;
		if (Utility.sIsReloadingAppointment) {
			Utility.sIsReloadingAppointment = false;
			HomeScreenActivity.sGetInstance().customerToggleMode(
					mSharedPrefs.getBoolean(
							"customerTogglePref", true));
		}
	}

	@Override
	public void onSetReminderClick(int position, int which, long reminderDate) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putInt(ConstantsBunch.KEY_LOCAL_REMINDER_BEFORE_POSITION,
				position);
		editor.commit();
		String localStatus = setLocalReminderStatus(position);
		localReminderPref.setSummary(localStatus);
	}

	/**
	 * Builds the summary text from a position in the 0–10 reminder list. For example, 3 gives the
	 * base sentence followed by "\nCurrent Status : 30 mins before". A position outside 0–10
	 * matches no case and returns only the base sentence.
	 */
	private String setLocalReminderStatus(int which) {
		String localStatus = "Set 'before time' for your local reminder";
		switch (which) {
		case 0:
			localStatus += "\nCurrent Status : Off";
			break;
		case 1:
			localStatus += "\nCurrent Status : On time";
			break;
		case 2:
			localStatus += "\nCurrent Status : 15 mins before";
			break;
		case 3:
			localStatus += "\nCurrent Status : 30 mins before";
			break;
		case 4:
			localStatus += "\nCurrent Status : 1 hour before";
			break;
		case 5:
			localStatus += "\nCurrent Status : 2 hours before";
			break;
		case 6:
			localStatus += "\nCurrent Status : 4 hours before";
			break;
		case 7:
			localStatus += "\nCurrent Status : 1 day before";
			break;
		case 8:
			localStatus += "\nCurrent Status : 2 days before";
			break;
		case 9:
			localStatus += "\nCurrent Status : 4 days before";
			break;
		case 10:
			localStatus += "\nCurrent Status : 1 week before";
			break;
		}
		return localStatus;
	}

	/**
	 * Loads the preference layout and wires four preferences to this click listener.
	 * findPreference must find every key, otherwise setOnPreferenceClickListener throws on null.
	 */
	public static class PrefsFragment extends PreferenceFragment implements
			Preference.OnPreferenceClickListener {
		Preference privacyPolicyPref;
		Preference aboutUsPref;
		Preference versionHistoryPref;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.layout.setting_layout_for_team_member);

			String emaiId = mSharedPrefs.getString("auth_email", "");

			privacyPolicyPref = (Preference) findPreference("privacyPolicyPref");
			privacyPolicyPref.setOnPreferenceClickListener(this);

			
			startupPref = (Preference) findPreference("startupPref");
			startupPref.setOnPreferenceClickListener(this);
			
			
			aboutUsPref = (Preference) findPreference("aboutUsPref");
			aboutUsPref.setOnPreferenceClickListener(this);
			
			versionHistoryPref = (Preference) findPreference("verHistoryPref");
			versionHistoryPref.setOnPreferenceClickListener(this);
			
			
			String text = mSharedPrefs.getString(ConstantsBunch.KEY_COUNTRY_CODE,
					"");

			// A stored position of 0 shows the calendar label, and any other value shows the app
			// list label. This is the same mapping onSetStartupScreen uses.
			int startupPreference = mSharedPrefs.getInt(ConstantsBunch.KEY_STARTUP_POSITION, 0);
			String startupPrefLabel;
			if (startupPreference == 0) {
				startupPrefLabel = getResources().getString(R.string.s_calendar);
			} else {
				startupPrefLabel = getResources().getString(R.string.s_app_list);
			}
			startupPref.setSummary(startupPrefLabel);
			// The summary is the localized version label plus a space and whatever
			// Utility.getCurrentActiveVersion returns for the activity.
			String versionText = getResources().getString(R.string.s_version)
					+ " "
					+ Utility.getCurrentActiveVersion(sInstance);
			versionHistoryPref.setSummary(versionText);
		}
		
		@Override
		public void onResume() {
			super.onResume();
		}

		/**
		 * Each click is matched by preference key and opens the dialog for that preference through
		 * the activity's support fragment manager, or a ChangeLogDialog directly. Returning true
		 * marks every click as handled, including a key that matches none of the branches.
		 */
		@Override
		public boolean onPreferenceClick(Preference preference) {
			if (preference.getKey().equals(aboutUsPref.getKey())) {
				DialogFragment dialogfrag = new AboutUsDialog();
				dialogfrag.show(sInstance.getSupportFragmentManager(),
						"about_us_dialog");
			} else if (preference.getKey().equals(versionHistoryPref.getKey())) {
				ChangeLogDialog changelogDialog = new ChangeLogDialog(
						sInstance);
				changelogDialog.show();
			} else if (preference.getKey().equals(startupPref.getKey())) {
				DialogFragment startupDeciderDialog = new StartupDeciderDialog();
				startupDeciderDialog.show(sInstance.getSupportFragmentManager(),
						"startup_dialog");
			} else if (preference.getKey().equals(privacyPolicyPref.getKey())) {
				DialogFragment dialogfrag = new PrivacyPolicyDialog();
				dialogfrag.show(sInstance.getSupportFragmentManager(),
						"privacy_dialog");
			}
			return true;
		}
	}

	/**
	 * Shows the about layout with the current version label. Tapping the layout's linear_1
	 * container opens a web page through an ACTION_VIEW intent.
	 */
	public static class AboutUsDialog extends DialogFragment {
		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View viewLayout = inflater.inflate(R.layout.about,
					null);
			
			String versionText = getResources().getString(
					R.string.s_version_lbl)
					+ " "
					+ Utility.getCurrentActiveVersion(SettingsActivityForTeamMember.sInstance);
			TextView tv = (TextView) viewLayout.findViewById(R.id.txtVersion);
			tv.setText(versionText);

			LinearLayout uberalllayout = (LinearLayout) viewLayout
					.findViewById(R.id.linear_1);
			uberalllayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browseZalnono = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://www.appmaker.example"));
					startActivity(browseZalnono);
				}
			});
			builder.setView(viewLayout);
			// The empty listener still closes the dialog, since AlertDialog dismisses itself after
			// a button click.
			builder.setPositiveButton(
					Utility.getHintForDialogButtons("OK"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			return builder.create();
		}
	}



	@Override
	public void onSaveSettings() {
	}

	@Override
	public void onDismiss() {
	}

	/**
	 * Persists the purchased flag with a synchronous commit, so the next onCreate skips billing
	 * setup. Only when featureType equals FEATURE_THANK_YOU_EMAIL and the stored email or password
	 * is empty does it show the login dialog, flagged with isFromSettings. The billing handler
	 * reference is dropped at the end.
	 */
	private void resetDataForPurchased() {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString("IsRemoveAddItemPurchased", "YES");
		editor.commit();
		if (featureType == FEATURE_THANK_YOU_EMAIL) {
			if(mSharedPrefs.getString("auth_email", "").length()==0 || mSharedPrefs.getString("auth_password", "").length()==0) {
				LoginDialogView login = new LoginDialogView();
				Bundle args = new Bundle();
				args.putBoolean("isFromSettings", true);
				login.setArguments(args);
				login.show(getSupportFragmentManager(), "fragment_login");
			}
		}
		mBillingHandler = null;
	}

	/**
	 * Opens the store listing through a market: URI. If no activity can handle it, startActivity
	 * throws, and a short toast is shown instead of crashing.
	 */
	@Override
	public void onClickPurchase() {
		try {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.example.appointmentmanagerpro")));
		} catch (Exception e) {
			Toast.makeText(this, "Google Play not found", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Status 1 and 2 both record the purchase and differ only in their toast (new or already
	 * purchased). -1 shows the billing-problem toast for a long duration, 0 the connection toast
	 * and 3 the cancelled toast. Any other value shows the retry toast.
	 */
	@Override
	public void onGetPurchaseResults(int purchaseStatus) {
		if (purchaseStatus == 1) {
			resetDataForPurchased();
			Toast.makeText(
					this,
					getResources()
							.getString(R.string.toast_new_purchased),
					Toast.LENGTH_SHORT).show();
		} else if (purchaseStatus == 2) {
			resetDataForPurchased();
			Toast.makeText(
					this,
					getResources().getString(
							R.string.toast_already_purchased),
					Toast.LENGTH_SHORT).show();
		} else if (purchaseStatus == -1) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.toast_problem_in_billing),
					Toast.LENGTH_LONG).show();
		} else if (purchaseStatus == 0) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.toast_internet_connection_problem),
					Toast.LENGTH_SHORT).show();
		} else if (purchaseStatus == 3) {
			Toast.makeText(
					this,
					getResources().getString(R.string.toast_cancelled),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.toast_retry),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Request code 1101 goes to the billing helper when a billing handler exists. Without one, the
	 * result goes to a newly created SMSRemindersSettingsDialogFragment, not to any fragment
	 * already shown. All other codes go to the framework.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		IabHelper mHelper = null;
		if(mBillingHandler != null) {
			mHelper = mBillingHandler.getInAppHelper();
		}
		if (mHelper != null
				&& requestCode == 1101) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 1101) {
			SMSRemindersSettingsDialogFragment smsReminders = new SMSRemindersSettingsDialogFragment();
			smsReminders.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Position 0 selects the calendar label and anything else the app list label. The position is
	 * then committed under KEY_STARTUP_POSITION, so PrefsFragment shows the same label next time.
	 */
	@Override
	public void onSetStartupScreen(int position) {
		String startupPrefLabel;
		if (position == 0) {
			startupPrefLabel = getResources().getString(R.string.s_calendar);
		} else {
			startupPrefLabel = getResources().getString(R.string.s_app_list);
		}
		startupPref.setSummary(startupPrefLabel);
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putInt(ConstantsBunch.KEY_STARTUP_POSITION, position);
		editor.commit();
		
	}
	
	
}
