/*
 * On the save button, stores the customer filter through the fragment first and only then
 * dismisses the fragment's main dialog.
 */
package zalnono.android.appointmentmanager;

import android.view.View;

class FilterFragmentSaveListener implements View.OnClickListener
{
	final HomeScreenActivity.FilterFragment fragment;
	FilterFragmentSaveListener(HomeScreenActivity.FilterFragment fragmentArg)
	{
		fragment=fragmentArg;
	}
	public void onClick(View view) {
		fragment.saveAndSetCustomerFilter();
		fragment.mainDialog.dismiss();
	}
}
