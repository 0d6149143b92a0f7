/*
 * Cancel button handler for the filter dialog; onClick is empty, so no filter change is saved.
 */
package zalnono.android.appointmentmanager;

import android.content.DialogInterface;

class FilterFragmentCancelListener implements DialogInterface.OnClickListener
{
	final HomeScreenActivity.FilterFragment fragment;
	FilterFragmentCancelListener(HomeScreenActivity.FilterFragment fragmentArg)
	{
		fragment=fragmentArg;
	}

	public void onClick(DialogInterface dialog, int id) {
	}
}
