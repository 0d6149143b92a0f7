/*
 * Lists saved locations by name from a caller-owned list of LocationModel, reusing row views
 * through a ViewHolder kept in each row's tag. Tapping a row's content opens
 * AddAppointmentTypeDialogView prefilled with the location's name and id. Tapping its delete view
 * opens AppointmentTypeList.DeleteConfirmationDialog carrying that id. Both dialogs are shown
 * through the host FragmentActivity's support fragment manager, which is why the constructor takes
 * that type.
 */
package zalnono.android.appointmentmanager.adapters;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.AddAppointmentTypeDialogView;
import zalnono.android.appointmentmanager.AppointmentTypeList;
import zalnono.android.appointmentmanager.R;

public class LocationListViewAdapter extends BaseAdapter {
	private FragmentActivity context;
	private ArrayList<LocationModel> locationList;

	public LocationListViewAdapter(FragmentActivity fragmentActivity,ArrayList<LocationModel> typeList) {
		this.context = fragmentActivity;
		this.locationList = typeList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Gets the inflater from the activity through the system-service name string.
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService("layout_inflater");
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.type_list_item_layout, null);
			mHolder = new ViewHolder();
			mHolder.typeTextView = (TextView) convertView.findViewById(R.id.type_name_textview);
			mHolder.deleteTextView = (TextView) convertView.findViewById(R.id.delete_type);
			mHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.list_content_layout);
			convertView.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		LocationModel model = locationList.get(position);
		mHolder.typeTextView.setText(model.getLocationName());
		// Listeners are replaced on every bind so a recycled row acts on its current position; the
		// model is read from the list again at click time, so the click uses whatever entry sits
		// at that index then.
		mHolder.contentLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				LocationModel model = locationList.get(position);
				AddAppointmentTypeDialogView mAddDialog = new AddAppointmentTypeDialogView();
				Bundle mBundle = new Bundle();
				// The dialog receives isFromList set to true, plus the location name and id under
				// the typeName and typeId keys.
				mBundle.putBoolean("isFromList", true);
				mBundle.putString("typeName", model.getLocationName());
				mBundle.putInt("typeId", model.getLocationId());
				mAddDialog.setArguments(mBundle);
				mAddDialog.show(context.getSupportFragmentManager(), "fragment_add_type");	
			}
		});
		mHolder.deleteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocationModel model = locationList.get(position);
				AppointmentTypeList.DeleteConfirmationDialog confirmDialog = new AppointmentTypeList.DeleteConfirmationDialog();
				Bundle dialogBundle = new Bundle();
				// Only the location id is passed, under the "id" key.
				dialogBundle.putInt("id", model.getLocationId());
				confirmDialog.setArguments(dialogBundle);
				confirmDialog.show(context.getSupportFragmentManager(), "confirm_dialog");
			}
		});
		return convertView;
	}

	private class ViewHolder{
		protected TextView typeTextView;
		protected TextView deleteTextView;
		protected RelativeLayout contentLayout;
	}

	@Override
	public int getCount() {
		return locationList.size();
	}

	@Override
	public Object getItem(int position) {
		return locationList.get(position);
	}

	@Override
	public long getItemId(int position) {		
		// Index of the first element equal to the item at position, so it equals position unless
		// an earlier element is equal to it.
		return locationList.indexOf(getItem(position));
	}
}
