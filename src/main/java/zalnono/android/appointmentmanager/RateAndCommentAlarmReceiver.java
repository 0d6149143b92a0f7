package zalnono.android.appointmentmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import zalnono.android.appointmentmanager.adapters.ConstantsBunch;

/**
 * Fires at the saved rate reminder date and raises the flag that asks for the rate-and-comment
 * request to be shown.
 */
public class RateAndCommentAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(ConstantsBunch.KEY_SHOW_RATE_AND_COMMENT, true).apply();
	}
}
