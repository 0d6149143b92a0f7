/*
 * On each broadcast, writes two flags to the default shared preferences: "request_to_google"
 * becomes true and "status_saved_successfully" becomes false.
 */
package zalnono.android.appointmentmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class TrialPeriodExpired extends BroadcastReceiver {

	SharedPreferences mSharedPref;
	Editor edit;
	@Override
	public void onReceive(Context context, Intent intent) {
		mSharedPref= PreferenceManager.getDefaultSharedPreferences(context);
		edit = mSharedPref.edit();
		edit.putBoolean("request_to_google", true);
		edit.putBoolean("status_saved_successfully", false);
		// commit writes the changes to disk before onReceive returns.
		edit.commit();
	}

}
