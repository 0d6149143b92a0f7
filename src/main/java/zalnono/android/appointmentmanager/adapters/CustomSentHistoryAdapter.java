/*
 * Binds SentModel items into list rows and tracks which rows the user has selected. getView reuses
 * a recycled row through a ViewHolder kept in the view's tag and writes the status text in a
 * colour chosen by status. It shows the number and appointment date only when they are non-empty,
 * then paints the row background. The selection methods edit a map keyed by row position and call
 * notifyDataSetChanged, so the list redraws and getView highlights the selected rows.
 */
package zalnono.android.appointmentmanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import zalnono.android.appointmentmanager.R;

public class CustomSentHistoryAdapter extends ArrayAdapter<SentModel> {

	/**
	 * Kept for the layout inflater and for resource lookups in getView.
	 */
	Context context;

	public CustomSentHistoryAdapter(Context context, int resourceId,
			List<SentModel> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	/*private view holder class*/
	private class ViewHolder {
		TextView txtName;
		TextView txtStatus;
		TextView txtNumber;
		TextView txtdate;
	}

	@Override
	@SuppressLint({ "InflateParams", "DefaultLocale" })
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		SentModel rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row already holds its ViewHolder in its tag, so the four findViewById lookups
		// run only once per inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.custom_sent_layout, null);
			holder = new ViewHolder();
			holder.txtNumber = (TextView) convertView.findViewById(R.id.number);
			holder.txtName = (TextView) convertView.findViewById(R.id.name);
			holder.txtStatus = (TextView) convertView.findViewById(R.id.status);
			holder.txtdate = (TextView) convertView.findViewById(R.id.dateVal);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String name = "";

		// Each known status is compared ignoring case and gives text such as "Sent On D" for a
		// dateString of D. The three scheduled kinds share one colour. Any other status leaves
		// name empty, so the status line shows no text.
		if (rowItem.Status.equalsIgnoreCase("Sent")) {
			name = rowItem.Status + " On " + rowItem.dateString;
			holder.txtStatus.setTextColor(Color.parseColor("#ff669900"));
		} else if (rowItem.Status.equalsIgnoreCase("Not sent")) {
			name = rowItem.Status + " On " + rowItem.dateString;
			holder.txtStatus.setTextColor(Color.parseColor("#ffcc0000"));
		} else if (rowItem.Status.equalsIgnoreCase("Scheduled")) {
			name = rowItem.Status + " On " + rowItem.dateString;
			holder.txtStatus.setTextColor(Color.parseColor("#ff0099cc"));
		} else if (rowItem.Status.equalsIgnoreCase("Birthday scheduled")) {
			name = rowItem.Status + " On " + rowItem.dateString;
			holder.txtStatus.setTextColor(Color.parseColor("#ff0099cc"));
		} else if (rowItem.Status.equalsIgnoreCase("Anniversary scheduled")) {
			name = rowItem.Status + " On " + rowItem.dateString;
			holder.txtStatus.setTextColor(Color.parseColor("#ff0099cc"));
		}

		holder.txtStatus.setText(name);

		// Hidden for a null or empty number and made visible again otherwise, because a recycled
		// row may have hidden it for an earlier item.
		if (rowItem.customerNumber != null) {
			if (rowItem.customerNumber.length() != 0) {
				holder.txtNumber.setVisibility(TextView.VISIBLE);
				holder.txtNumber.setText(rowItem.customerNumber);
			} else {
				holder.txtNumber.setVisibility(TextView.GONE);
			}
		} else {
			holder.txtNumber.setVisibility(TextView.GONE);
		}

		holder.txtName.setText(rowItem.customerName);

		if (rowItem.appointmentDate != null) {
			if (rowItem.appointmentDate.length() != 0) {
				holder.txtdate.setVisibility(TextView.VISIBLE);
				holder.txtdate.setText(rowItem.appointmentDate);
			} else {
				holder.txtdate.setVisibility(TextView.GONE);
			}
		} else {
			holder.txtdate.setVisibility(TextView.GONE);
		}
		// The background is reset on every bind so a recycled row that was highlighted for another
		// position loses it. A position with any entry in mSelection then gets the blue highlight.
		int res = R.drawable.state_color1;
		convertView.setBackgroundResource(res);
		if (mSelection.get(position) != null) {
			convertView.setBackgroundColor(context.getResources().getColor(
					android.R.color.holo_blue_bright));
		}
		return convertView;
	}

	/**
	 * Keys are row positions, not items, so an entry stays on its position when the list contents
	 * change.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

	/**
	 * Adds or overwrites the entry for a position. Even a false value is an entry, so it appears
	 * in getCurrentCheckedPosition.
	 */
	public void setNewSelection(int position, boolean value) {
		mSelection.put(position, value);
		notifyDataSetChanged();
	}

	/**
	 * A position with no entry counts as unchecked.
	 */
	public boolean isPositionChecked(int position) {
		Boolean result = mSelection.get(position);
		return result == null ? false : result;
	}

	/**
	 * Returns the map's live key view, so it reflects later puts and removes, but not
	 * clearSelection, which swaps in a new map.
	 */
	public Set<Integer> getCurrentCheckedPosition() {
		return mSelection.keySet();
	}

	public void removeSelection(int position) {
		mSelection.remove(position);
		notifyDataSetChanged();
	}

	 @SuppressLint("UseSparseArrays")
	public void clearSelection() {
		// Replaces the map instead of clearing it, so a key set handed out earlier keeps the old
		// entries.
		mSelection = new HashMap<Integer, Boolean>();
		notifyDataSetChanged();
	}
}
