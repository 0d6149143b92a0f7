package zalnono.android.appointmentmanager.onlinecal;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.calendar.model.CalendarList;

import java.io.IOException;

import zalnono.android.appointmentmanager.HomeScreenActivity;

/**
 * Loads the calendar list of the signed-in account through the activity's Calendar client into
 * its model. Loading is also how access is first granted: when Google asks the user for consent,
 * the consent screen is started with REQUEST_AUTHORIZATION, and the activity runs this again once
 * it is given. numAsyncTasks counts the loads in progress.
 */
public class AsyncLoadCalendars extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "AsyncLoadCalendars";
	private final HomeScreenActivity mActivity;

	private AsyncLoadCalendars(HomeScreenActivity activity) {
		mActivity = activity;
	}

	public static void run(HomeScreenActivity activity) {
		new AsyncLoadCalendars(activity).execute();
	}

	@Override
	protected void onPreExecute() {
		mActivity.numAsyncTasks++;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			CalendarList calendarList = mActivity.client.calendarList().list()
					.setFields("items(id,summary)").execute();
			mActivity.model.reset(calendarList.getItems());
		} catch (GooglePlayServicesAvailabilityIOException e) {
			mActivity.showGooglePlayServicesAvailabilityErrorDialog(e.getConnectionStatusCode());
		} catch (UserRecoverableAuthIOException e) {
			mActivity.startActivityForResult(e.getIntent(), HomeScreenActivity.REQUEST_AUTHORIZATION);
		} catch (IOException e) {
			Log.e(TAG, "Loading the calendar list failed", e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mActivity.numAsyncTasks--;
	}
}
