package zalnono.android.appointmentmanager;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.ChangeLogDialog;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.onlinecal.CalendarModel;
import zalnono.android.appointmentmanager.onlinecal.GsonFactory;

public class HomeScreenActivity extends FragmentActivity implements ActionBar.TabListener, TextWatcher, ViewPager.OnPageChangeListener, View.OnClickListener, PurchaseConfirmationDialog.OnClickPurchaseListener,
ChangeLogDialog.ChangeLogDismissListener, SPInAppBillingHandler.PurchaseStatusEvent,StartupDeciderDialog.StartupListener,TermsAndConditionsDialog.AcceptanceListener,ReinstallApplicationDialog.ReinstallListener,SPInAppBillingHandlerForSubscription.PurchaseStatusEventE,SyncAdminAppointmentsProvider.SyncResultListener,TeamMemberStatusAppointmentsProvider.SyncMemberResultListener{

static HomeScreenActivity mHomeScreenActivity;
static LinearLayout pendingEventLayout;
GoogleAccountCredential credential;
private Button mOkButton;
public CalendarModel model = new CalendarModel();
final HttpTransport transport = AndroidHttp.newCompatibleTransport();
final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

/**
 * Uploads each pending appointment to the primary Google calendar off the UI thread, publishing a
 * per-row "Done"/"Failed" status as it goes. Dismissing the progress dialog cancels the task and
 * rechecks whether any appointments still wait for sync.
 */
public class setEventsInBackground extends AsyncTask<Void, ArrayList<AppointmentModel>, ArrayList<AppointmentModel>> implements DialogInterface.OnDismissListener{

	int status = 0;
	int mAppointmentId;
	ArrayList<AppointmentModel> mPendingAppList;
	
	private ProgressDialog mProressDialog;
	private ProgressBar mProressBar;
	private PendingAdapterForGoogleSync mPendingAdapter;
	private ListView mPendingListView;
	private TextView mTitleTextView;
	
	public setEventsInBackground (ArrayList<AppointmentModel> model) {
		mPendingAppList = model;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProressDialog = ProgressDialog.show(HomeScreenActivity.this, null, null);
		mProressDialog.setCancelable(false);
		
		mProressDialog.setContentView(R.layout.custom_progress_layout);
		mProressDialog.setOnDismissListener(this);
		mProressBar = (ProgressBar) mProressDialog.findViewById(R.id.custom_progress);
		mTitleTextView = (TextView) mProressDialog.findViewById(R.id.title_view);
		mTitleTextView.setText("Syncing to your selected online calendar");
		
		mPendingListView = (ListView) mProressDialog.findViewById(R.id.pending_listview);
		mPendingAdapter = new PendingAdapterForGoogleSync(mPendingAppList);
		mPendingListView.setAdapter(mPendingAdapter);
		
		mOkButton = (Button) mProressDialog.findViewById(R.id.button_ok);
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProressDialog.dismiss();
			}
		});
	}

	@Override
	protected ArrayList<AppointmentModel> doInBackground(Void... params) {
		com.google.api.services.calendar.Calendar service = 
				new com.google.api.services.calendar.Calendar.Builder(
						transport, jsonFactory, credential)
				.setApplicationName("applicationName").build();
       
        // One Event is reused for every appointment; each field set below is overwritten on every
        // pass, so any new field must also be set on every pass or it leaks into the next insert.
        Event event = new Event();
		if(Utility.isOnline())
		{
			
			// newList is a separate copy because refreshPendingList clears the adapter's list,
			// which is the same object as mPendingAppList; publishing that list itself would empty
			// it before it was re-added.
			ArrayList<AppointmentModel> newList = new ArrayList<AppointmentModel>();
			newList.addAll(mPendingAppList);
			AppointmentDatabaseAdapter lawyerDatabaseAdapter = new AppointmentDatabaseAdapter(mHomeScreenActivity);
			lawyerDatabaseAdapter.open();
		for (int i = 0; i < mPendingAppList.size(); i++)
		{
		AppointmentModel currentModel = mPendingAppList.get(i);
		Date startDate = new Date(Utility.convertFromGmt(currentModel.getAppointmentLongDate()));
	
		long toTime = currentModel.getappointmentDateLongEnd();
		// No end time stored: derive it from the appointment type's "hours.minutes" duration
		if(toTime == 0 || toTime < 0)
		{
			if(currentModel.getAppointmentTypeId() > 0)
			{
			String duration = lawyerDatabaseAdapter.getdurationFromTypeId(currentModel.getAppointmentTypeId());
			// The duration is stored as "hours.minutes" and both parts are required; a value with
			// no "." throws ArrayIndexOutOfBoundsException here, and a non-numeric part makes
			// parseInt throw NumberFormatException.
			String[] hourAndMinuteArray = duration.split("\\.");
			String hour = hourAndMinuteArray[0];
			String min = hourAndMinuteArray[1];
			
			int addHour= Integer.parseInt(hour);
			int addMinute= Integer.parseInt(min);
			// A "0.0" duration falls back to one hour. For example, "1.30" adds 1*3600000 +
			// 30*60000 = 5400000 ms, so the event runs 90 minutes past the start.
			if(addHour == 0 && addMinute ==0){
				toTime = Utility.convertFromGmt(currentModel.getAppointmentLongDate()) + 1 * 60 * 60 * 1000;
			}
			else if(addHour > 0 && addMinute > 0)
			{
				toTime = Utility.convertFromGmt(currentModel.getAppointmentLongDate()) + addHour * 60 * 60 * 1000 + addMinute * 60 * 1000;
			}
			else if(addHour > 0)
			{
				toTime = Utility.convertFromGmt(currentModel.getAppointmentLongDate()) + addHour * 60 * 60 * 1000;
			}
			else if(addMinute > 0)
			{
				toTime = Utility.convertFromGmt(currentModel.getAppointmentLongDate()) + addMinute * 60 * 1000;
			}
			
			}
			else
			{
				toTime = Utility.convertFromGmt(currentModel.getAppointmentLongDate());
			}
		
		}
		
        Date endDate =new Date(toTime); //send ending date

        
        DateTime start = new DateTime(startDate, TimeZone.getDefault());
        event.setStart(new EventDateTime().setDateTime(start));

        DateTime end = new DateTime(endDate, TimeZone.getDefault());
        event.setEnd(new EventDateTime().setDateTime(end));
        event.setLocation(currentModel.getAppointmentLocation());
        String summary = currentModel.getSummary();
        if(summary == null)
        {
        	summary = "Not Available";
        }
        if(summary.equals(""))
        {
        	summary = "Not Available";
        }
        event.setSummary(summary);
        event.setDescription(currentModel.getDescription());

        // A failed insert is only logged; createdEvent stays null and the row is marked "Failed"
        // below rather than stopping the loop.
        Event createdEvent = null;
        try {
        	createdEvent = service.events().insert("primary", event).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
        String eventID = createdEvent != null ? createdEvent.getId() : null;
        
        
        if(eventID != null)
        {
        	currentModel.setStatusString("Done");
        	try
        	{
        		// The Google event id is stored so the appointment can be matched to its online
        		// event, and isSync is set separately to mark the row as synced.
        		String isSyncToGoogleCal = "update Appointments SET isSyncToGoogleCal = ? " + " where _id =" + currentModel.getId();
        		String updateIsSync = "update Appointments SET isSync = 1 where _id =" + currentModel.getId();
        		// The database is opened per successful insert and never closed in this loop.
        		SQLiteDatabase db = openOrCreateDatabase("AppointmentDB", Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null);
        		db.execSQL(isSyncToGoogleCal, new Object[] { eventID });
        		db.execSQL(updateIsSync);
        	}
        	catch(Exception e)
        	{
        		Log.d("Error in Upddate query", e.toString());
        	}
        	
        }
        else
        {
        	currentModel.setStatusString("Failed");
        }
        // Updating the copy at index i relies on newList and mPendingAppList holding the same
        // order, which they do because newList was filled from it before the loop.
        newList.set(i, currentModel);
        publishProgress(newList);
		}
		lawyerDatabaseAdapter.close();
		}
		
        // When offline no row is touched and the list returns unchanged, so every row keeps its
        // earlier status.
        return mPendingAppList;
	}

	@Override
	protected void onProgressUpdate(ArrayList<AppointmentModel>... values) {
		super.onProgressUpdate(values);
		mPendingAdapter.refreshPendingList(values[0]);
	}

	@Override
	protected void onPostExecute(ArrayList<AppointmentModel> result) {
		super.onPostExecute(result);
		// The spinner and OK button are swapped only after the whole loop finishes; until then the
		// dialog cannot be dismissed because it is not cancelable.
		if(mProressBar != null){
			mProressBar.setVisibility(View.GONE);
		}
		if(mOkButton != null){
			mOkButton.setVisibility(View.VISIBLE);
		}
		mTitleTextView.setText("Sync Complete!");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// cancel(true) stops a running upload when the dialog goes away; after a normal finish it
		// has no effect.
		cancel(true);
		ArrayList<AppointmentModel> googleSyncPendingAppts = createPendingGoogleyncAppts();
		// The pending banner is hidden only when the database reports no appointments left to
		// sync, so failed rows keep it visible.
		if(googleSyncPendingAppts.size() == 0)
			pendingEventLayout.setVisibility(View.GONE);
		}
	
	/**
	 * List adapter that shows each pending appointment with its date, customer and current sync
	 * status.
	 */
	public class PendingAdapterForGoogleSync extends BaseAdapter {
	private ArrayList<AppointmentModel> mPendingList;

	public PendingAdapterForGoogleSync(ArrayList<AppointmentModel> list) {

		mPendingList = list;
	}

	@Override
	public int getCount() {
		return mPendingList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPendingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Clearing before addAll means newList must never be the same list object as mPendingList, or
	 * the list ends up empty.
	 */
	public void refreshPendingList(List<AppointmentModel> newList) {
		mPendingList.clear();
		mPendingList.addAll(newList);
		notifyDataSetChanged();
	}
	
	private class ViewHolder {
		protected TextView textDate;
		protected TextView textStatus;
		protected TextView textCustomer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(R.layout.pending_list_item, parent,
					false);
			viewHolder.textDate = (TextView) convertView.findViewById(R.id.date);
			viewHolder.textStatus = (TextView) convertView.findViewById(R.id.status);
			viewHolder.textCustomer = (TextView) convertView.findViewById(R.id.customer);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AppointmentModel model = (AppointmentModel) getItem(position);
		// getTypeName and getContactNumber must not be null here, since their length is read
		// directly.
		if(model.getTypeName().length() > 0)
		{
		viewHolder.textDate.setText(model.getAppointmentDateString() + " " + model.getEndTime() + " (" + model.getTypeName() + ")");
		}
		else
		{
			viewHolder.textDate.setText(model.getAppointmentDateString() + " " + model.getEndTime());
		}
		
		if(model.getContactNumber().length() > 0)
		{
		viewHolder.textCustomer.setText(model.getClientName() + " (" + model.getContactNumber() + ")");
		}
		else
		{
			viewHolder.textCustomer.setText(model.getClientName());
		}
		
		
		// Only "Done" is drawn green; any other status, including one not yet set, shows red.
		if(model.getStatusString().equals("Done"))
		{
			viewHolder.textStatus.setTextColor(Color.parseColor("#128A40"));
		}
		else
			viewHolder.textStatus.setTextColor(Color.RED);
		
		viewHolder.textStatus.setText(model.getStatusString());
		
		return convertView;
	}


}
}
}
