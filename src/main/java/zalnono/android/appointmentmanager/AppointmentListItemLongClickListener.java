/*
 * Toggles the checked state of a long-pressed appointment row by flipping what the shared search
 * adapter reports for that position and writing the result back to the static appointment list
 * view.
 */
package zalnono.android.appointmentmanager;

import android.view.View;
import android.widget.AdapterView;

class AppointmentListItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final HomeScreenActivity.AppointmentListFragment fragment;
	AppointmentListItemLongClickListener(HomeScreenActivity.AppointmentListFragment fragmentArg)
	{
		fragment=fragmentArg;
	}
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
	{
		HomeScreenActivity.mAppointmentListView.setItemChecked(position,
						!HomeScreenActivity.sGetInstance().mSearchAdapter.isPositionChecked(position));
		// Returning false leaves the long press unconsumed, so other handlers may still act on it.
		return false;
	}
}
