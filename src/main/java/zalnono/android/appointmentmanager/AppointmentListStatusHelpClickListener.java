/*
 * Dismisses the status help banner: it records the help flag as true in shared preferences and
 * then hides the static help layout if one is set.
 */
package zalnono.android.appointmentmanager;

import android.content.SharedPreferences;
import android.view.View;

import zalnono.android.appointmentmanager.adapters.ConstantsBunch;

class AppointmentListStatusHelpClickListener implements View.OnClickListener
{
	final HomeScreenActivity.AppointmentListFragment fragment;
	AppointmentListStatusHelpClickListener(HomeScreenActivity.AppointmentListFragment fragmentArg)
	{
		fragment=fragmentArg;
	}

	public void onClick(View view) {
		SharedPreferences.Editor editor = HomeScreenActivity.sGetInstance().mSharedPrefs.edit();
		editor.putBoolean(ConstantsBunch.KEY_STATUS_HELP, true);
		// commit writes synchronously, so the flag is stored before the layout is hidden; the null
		// check covers a layout that was never assigned.
		editor.commit();
		if(HomeScreenActivity.mStatusHelpLayout!=null)
			HomeScreenActivity.mStatusHelpLayout.setVisibility(View.GONE);
	}
}
