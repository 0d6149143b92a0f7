/*
 * Shows the stored locations as a single-choice list and lets the user keep one as the default
 * under the preference key "savedLocation". populateLocations loads every name through the
 * database adapter, switches between the list and a "not found" message, and re-checks the row
 * matching the stored default. A row tap only records the choice; the save button writes it and
 * closes the screen. The static sInstance lets the nested confirmation dialog reach this
 * activity's adapter and reload the list. On destroy, if opened from the home screen with a reload
 * pending, the home screen's mode is refreshed.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.Utility;

public class LocationList extends FragmentActivity implements OnClickListener, OnItemClickListener {

	/**
	 * Created in onCreate before the first load; callers open it before each query and close it
	 * afterwards.
	 */
	AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
	/**
	 * Rebuilt from scratch on every populateLocations call, so it never keeps rows that were
	 * deleted.
	 */
	private ArrayList<String> locations;
	static LocationList sInstance;
	private ListView mLocaionListView;
	/**
	 * Defaults to false when the launching intent carries no extras or no "isFromHome" key.
	 */
	private boolean isFromHome=false;
	/**
	 * Stays empty until a row is tapped or the stored default matches a row, so saving without
	 * either writes an empty string.
	 */
	private String selectedLocation="";
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.appointment_types_list_layout);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			isFromHome = bundle.getBoolean("isFromHome",false);
		}

		// Static reference used by the delete confirmation dialog
		sInstance = this;

		mLocaionListView = (ListView)findViewById(R.id.types_listview);
		
		mLocaionListView.setOnItemClickListener(this);
		
		Button saveButton = (Button) findViewById(R.id.save_button);
		// The shared layout's save button is relabelled and acts as the default setter through
		// onSaveButtonTap.
		saveButton.setText("Set Default");

		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);

		// Inflating the custom action view
		LayoutInflater layout = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=layout.inflate(R.layout.custom_title_view, null);
			((TextView) view.findViewById(R.id.actionbar_app_title))
					.setText("Location");
			
			Button addTextView= (Button) view.findViewById(R.id.save_appointment_textview);
			addTextView.setText(getResources().getString(R.string.add_new_button_other_button));
			// Clicks on the action bar button go to this activity's onClick, which opens the
			// add-location dialog.
			addTextView.setOnClickListener(this);

		actionbar.setCustomView(view);

		// Must exist before populateLocations, which opens it immediately.
		mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(this);
		populateLocations();
	}

    /**
     * This method will be called for onClick for cancel button
     * @param view
     */
    public void onCancelButtonTap(View view)
    {
    	finish();
    }

	/**
	 * This method will be called for onClick for save button
	 * @param view
	 */
	public void onSaveButtonTap(View view)
	{
		// Writes the current selection, which may be empty, then closes the screen.
		SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(sInstance);
		//Editor for making changes in shared preference
		SharedPreferences.Editor edit = mSharedPref.edit();
		edit.putString("savedLocation", selectedLocation);
		edit.commit();
		finish();
	}
    
    /**
	 * This method populates the list view with locations stored in database
	 */
	public void populateLocations() {

		locations = new ArrayList<String>();
		Cursor cursor;

		mAppointmentDatabaseAdapter.open();
		cursor = mAppointmentDatabaseAdapter.fetchAllLocation();
		// An empty result makes moveToFirst return false, leaving the list empty so the "not
		// found" message is shown.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String locationName = cursor.getString(cursor.getColumnIndex("locationName"));
				locations.add(locationName);
			} while (cursor.moveToNext());
		}

		// To close cursor if its not closed
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		// Closed here so the connection is not held while the screen is open.
		mAppointmentDatabaseAdapter.close();

		TextView notFound = (TextView) findViewById(R.id.types_not_found);
		notFound.setText("Location not found");

		if (locations.size() == 0) {
			// displaying the message that there are no locations found in database
			notFound.setVisibility(View.VISIBLE);
			mLocaionListView.setVisibility(View.GONE);
		} else {
			notFound.setVisibility(View.GONE);
			mLocaionListView.setVisibility(View.VISIBLE);
			ArrayAdapter<String> ad = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice, locations);
			mLocaionListView.setAdapter(ad);
		}
		
		// The match ignores case; for example, a stored "Clinic" against rows "Office" and
		// "clinic" checks row 1 and keeps the stored spelling "Clinic" as the selection.
		SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(sInstance);
		String selectedLocation = mSharedPref.getString("savedLocation", "");
		if(selectedLocation != ""){
			for(int i=0;i<locations.size();i++){
				if(locations.get(i).equalsIgnoreCase(selectedLocation)){
					this.selectedLocation = selectedLocation;
					mLocaionListView.setItemChecked(i, true);
				}
			}
		}
	}

	/**
	 * Opens the add location dialog when the action bar button is tapped
	 * 
	 * @param v
	 *            button on which click performed
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_appointment_textview: {
			FragmentManager fm = getSupportFragmentManager();
			// Flags the dialog with "isFromList" so it knows it was opened from this screen.
			AddLocationDialog dialog = new AddLocationDialog();
			Bundle arguments = new Bundle();
			arguments.putBoolean("isFromList", true);
			dialog.setArguments(arguments);
			dialog.show(fm, "fragment_add_location");
			break;
		}

		default:
			break;
		}
	}

	/**
	 * This method is a alert dialog for deleting type along with message
	 */
	public static class DeleteConfirmationDialog extends DialogFragment {

		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setTitle(getResources().getString(R.string.delete_appointment_type));
			alertDialog.setMessage(getResources().getString(R.string.confirmation_message_delete_appointment_type));
			// Requires the caller to put an int "id" in the arguments.
			final int typeId = getArguments().getInt("id");

			alertDialog.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.delete_appointment_type_delete_button)),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							// Reaches the list screen through the static instance, opens the
							// adapter only around the delete, then reloads so the list shows the
							// change.
							LocationList.sInstance.mAppointmentDatabaseAdapter.open();
							LocationList.sInstance.mAppointmentDatabaseAdapter.deleteType(typeId);
							LocationList.sInstance.mAppointmentDatabaseAdapter.close();
							LocationList.sInstance.populateLocations();
						}
					});

			alertDialog.setNegativeButton( getResources().getString(R.string.delete_appointment_type_cancel_button), 
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			return alertDialog.create();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Refreshing the home screen if a reload of appointments is pending

		if(isFromHome)
		{
			// The flag is cleared before the refresh, so a pending reload runs only once; the
			// stored mode defaults to true when unset.
			if (Utility.sIsReloadingAppointment) {
				Utility.sIsReloadingAppointment = false;
				SharedPreferences sharedPrefs=PreferenceManager.getDefaultSharedPreferences(this);
				HomeScreenActivity.sGetInstance().customerToggleMode(sharedPrefs.getBoolean("customerTogglePref", true));
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only remembered here; nothing is stored until the save button is tapped.
		selectedLocation = parent.getItemAtPosition(position).toString();
		
	}
}
