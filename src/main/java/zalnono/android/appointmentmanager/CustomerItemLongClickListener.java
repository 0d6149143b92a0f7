/*
 * Toggles a customer row's checked state on a long press by flipping what the customer search
 * adapter reports for that position.
 */
package zalnono.android.appointmentmanager;

import android.view.View;
import android.widget.AdapterView;

class CustomerItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final HomeScreenActivity.CustomerFragment fragment;
	CustomerItemLongClickListener(HomeScreenActivity.CustomerFragment fragmentArg)
	{
		fragment=fragmentArg;
	}

	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The current state comes from the adapter, not the list view, so both must agree on
		// positions.
		HomeScreenActivity.mCustomerListView.setItemChecked(position,
						!HomeScreenActivity.sGetInstance().mCustomerSearchAdapter.isPositionChecked(position));
		// True consumes the long press so no item click follows.
		return true;
	}
}
