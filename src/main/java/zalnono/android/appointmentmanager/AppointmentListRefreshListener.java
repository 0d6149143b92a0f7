/*
 * Handles pull-to-refresh on the appointment list by starting an admin appointment sync with the
 * stored business id and account name, or by stopping the spinner when no business id is stored.
 */
package zalnono.android.appointmentmanager;

import android.support.v4.widget.SwipeRefreshLayout;

class AppointmentListRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
	final HomeScreenActivity.AppointmentListFragment fragment;
	AppointmentListRefreshListener(HomeScreenActivity.AppointmentListFragment fragmentArg)
	{
		fragment=fragmentArg;
	}
		public void onRefresh() {
			// Sync only when a business id is stored, otherwise just stop the refresh indicator
			if (!(HomeScreenActivity.sGetInstance().mSharedPrefs 
					.getString("BusinessId", "0").equals("0"))) {
				// Start the sync task
				HomeScreenActivity.sGetInstance().mSyncAppointmentsProvider = new SyncAdminAppointmentsProvider(HomeScreenActivity.sGetInstance(),
						HomeScreenActivity.sGetInstance().mSharedPrefs.getString("BusinessId",
								"0"), HomeScreenActivity.sGetInstance().mSharedPrefs.getString(
								"accountName", ""), HomeScreenActivity.sGetInstance().mSharedPrefs, false);
				// The new task replaces any earlier one held on the activity; this branch does not
				// stop the refresh spinner itself.
				HomeScreenActivity.sGetInstance().mSyncAppointmentsProvider.execute();
			} else {
				HomeScreenActivity.swipeContainer.setRefreshing(false);
			}
		}
	}
