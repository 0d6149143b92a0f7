/*
 * Receives push messages and routes them by their "alert" extra. The text TSDISABLED wipes
 * team-shared data and resets the team flags in default preferences. A text with exactly two
 * pipe-separated parts opens a popup activity. Any other non-empty text is handed to
 * GcmIntentService under a wake lock before an admin appointment sync is started. A null extra
 * does nothing.
 */
package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;

/**
 * 
 *	BroadCast receiver for GCM
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver 
{
	String payload = "";
	private SharedPreferences mSharedPrefs;
	boolean mIsTeamMember = false;
	
	private AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		payload = intent.getStringExtra("alert");
		
		if (payload != null)
		{
			mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = mSharedPrefs.edit();
			
			// Local team data is flushed between open and close, then the preferences are cleared
			// so the app behaves as a non-team user, with is_forcefully_disabled marking how it
			// got there.
			if (payload.equalsIgnoreCase("TSDISABLED"))
			{				
				mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(context);
				mAppointmentDatabaseAdapter.open();
				mAppointmentDatabaseAdapter.flushAllTeamSharedAppointments();
				mAppointmentDatabaseAdapter.flushTeamMemberDetailsLocally();
				mAppointmentDatabaseAdapter.close();
				
				edit.putString("BusinessId", "0");
				edit.putBoolean("is_admin", false);
				edit.putBoolean("is_team_member", false);
				edit.putBoolean("is_team_share_enabled", false);
				edit.putBoolean("is_forcefully_disabled", true);
				edit.commit();
			}
				
			else if (payload.length() != 0)
			{
				// The pipe is escaped because split takes a regular expression. "Title|Body" gives
				// two parts, while "a|b|c" or text without a pipe goes to the service branch.
				String[] payloadData = payload.split("\\|");
				
				//Display dialog
				if (payloadData.length == 2)
				{
					Intent pushIntent = new Intent();
					pushIntent.setClassName("zalnono.android.appointmentmanager", "zalnono.android.appointmentmanager.PushAlertDialogActivity");
					pushIntent.putExtra("PUSH_TITLE", payloadData[0]);
					pushIntent.putExtra("PUSH_CONTENT", payloadData[1]);
					// A receiver context is not an activity, so the new-task flag is needed to
					// start one from here.
					pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(pushIntent);

				}
				
				//notification tray
				else
				{
					// Explicitly specify that GcmIntentService will handle the intent.
					ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
					// Start the service, keeping the device awake while it is launching.
		    
					startWakefulService(context, (intent.setComponent(comp)));
					// The intent has just been passed to GcmIntentService under a wake lock that
					// the service releases through completeWakefulIntent.
					setResultCode(Activity.RESULT_OK);
					
					// The context held in the static mContext field of
					// SyncAdminAppointmentsProvider is used when set, and the home screen's swipe
					// refresh indicator is turned on if it exists; otherwise the receiver's own
					// context drives the sync.
					if (SyncAdminAppointmentsProvider.mContext != null)
					{
						if (HomeScreenActivity.swipeContainer != null)
							HomeScreenActivity.swipeContainer.setRefreshing(true);
						
						SyncAdminAppointmentsProvider mSyncAppointmentsProvider = new SyncAdminAppointmentsProvider(SyncAdminAppointmentsProvider.mContext, mSharedPrefs.getString("BusinessId", "0"), mSharedPrefs.getString("accountName", ""), mSharedPrefs, false);
	
						mSyncAppointmentsProvider.execute();	
					}
					
					else if (context != null)
					{
						SyncAdminAppointmentsProvider mSyncAppointmentsProvider = new SyncAdminAppointmentsProvider(context, mSharedPrefs.getString("BusinessId", "0"), mSharedPrefs.getString("accountName", ""), mSharedPrefs, false);
						
						mSyncAppointmentsProvider.execute();	
					}
				}
			}	
		}
	}
	
	/**
	 * Returns false when the message is blank after trimming or the id is zero or negative,
	 * checking the message first; for example, ("hi", 0) gives false.
	 */
	public boolean validateAllFields(String messageIntent, long appointmentId)
	{
		boolean isAllDataFilled = true;
		
		if (messageIntent.trim().length() == 0)
		{
			isAllDataFilled = false;
		}
		else if (appointmentId <= 0)
		{
			isAllDataFilled = false;
		}
		
		return isAllDataFilled;
	}
}
