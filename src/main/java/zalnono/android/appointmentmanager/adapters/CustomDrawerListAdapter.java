package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Navigation drawer rows: each title with its icon on the left. Titles and icons are matched by
 * position, so both arrays must have the same length.
 */
public class CustomDrawerListAdapter extends ArrayAdapter<String> {

	private final int[] mIcons;

	public CustomDrawerListAdapter(Context context, String[] titles, int[] icons) {
		super(context, android.R.layout.simple_list_item_1, titles);
		mIcons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setCompoundDrawablesWithIntrinsicBounds(mIcons[position], 0, 0, 0);
		row.setCompoundDrawablePadding(16);
		return row;
	}
}
