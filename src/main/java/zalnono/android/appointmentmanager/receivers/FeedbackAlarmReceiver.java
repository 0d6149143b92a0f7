/*
 * When its broadcast arrives it sets the SHOW_FEEDBACK_REQUEST preference to true, and apply()
 * writes it in the background; a null context skips the write, and nothing else is done.
 */
package zalnono.android.appointmentmanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.models.AppConstants;

public class FeedbackAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (context != null) {
			SharedPreferences prefs;
			prefs = AppController.getInstance().getPrefsManager();

			SharedPreferences.Editor prefsEdit = prefs.edit();

			prefsEdit.putBoolean(AppConstants.SHOW_FEEDBACK_REQUEST, true);

			prefsEdit.apply();
		}

	}
}
