/*
 * Uploads the owner details saved by GetOwnerInfoActivity to the server on a background task and
 * stores the numeric id the server returns. Each start with an intent launches a
 * SaveInfoAsyncTask, and the task stops the service once its result is handled.
 */
package zalnono.android.appointmentmanager;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WebCommunication;

public class GetOwnerInfoService extends Service
{

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			SaveInfoAsyncTask saveInfoAsyncTask = new SaveInfoAsyncTask();
			saveInfoAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			// A null intent, as the system delivers when it restarts the service, has nothing to
			// upload, so the service stops at once.
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	public class SaveInfoAsyncTask extends AsyncTask<Void, Void, Void>
	{
		private SharedPreferences mSharedPrefs;
		/**
		 * Stays "0" when the device is offline, so the parse in onPostExecute gives 0 and nothing
		 * is stored.
		 */
		private String mResponse = "0";
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}
		
		@Override
		protected Void doInBackground(Void... voids)
		{
			if (Utility.isOnline())
			{
				mResponse = new WebCommunication().saveOwnerInfo(mSharedPrefs.getString("i_business", "Demo_Business"),
						mSharedPrefs.getString("i_owner", "Demo_Owner"),
						mSharedPrefs.getString("i_email", "Demo_Email"),
						mSharedPrefs.getString("i_number", "Demo_0"),
						mSharedPrefs.getString("i_country", "Unknown Country"),
						mSharedPrefs.getString("i_ip", "Unknown IP"));
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			try
			{
				// A positive number such as "42" is saved as i_id and announced. Zero, negatives
				// or non-numeric text are ignored, and stopSelf runs in every case through
				// finally.
				int responseId = Integer.parseInt(mResponse);
				
				if (responseId > 0)
				{
					SharedPreferences.Editor edit = mSharedPrefs.edit();
					edit . putString("i_id", String.valueOf(responseId));
					edit.apply();
					
					Toast.makeText(getApplicationContext(), "Info Saved : "+responseId, Toast.LENGTH_SHORT).show();
				}
			}
			catch (NumberFormatException nfe)
			{}
			finally
			{
				stopSelf();
			}
			
			super.onPostExecute(result);
		}
	}
}
