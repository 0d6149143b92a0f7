/*
 * Backs a checkable, searchable list of phone-book contacts. The constructor snapshots the given
 * list into originalitems. MangaNameFilter matches names against that snapshot, then
 * publishResults refills the adapter's own list and asks the host activity to update its empty
 * view. Checkbox taps are reported to the context, which must implement OnContactSelectedListener
 * and, when results are published, be a PhonebookContactListActivity.
 */
package zalnono.android.appointmentmanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import zalnono.android.appointmentmanager.PhonebookContactListActivity;
import zalnono.android.appointmentmanager.R;

public class ContactSearchAdapter extends ArrayAdapter<ContactModel>
		implements SectionIndexer {
	private Context context;
	// Section array
	private String[] sections = new String[0];
	private Filter filter;
	public ArrayList<ContactModel> filtered;
	public ArrayList<ContactModel> originalitems;
	public ArrayList<ContactModel> items;
	private OnContactSelectedListener mOnContactSelectedListener;
	// Hashmap for sections
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * One holder field is shared by the whole adapter and overwritten on every getView, so it
	 * refers only to the row being bound.
	 */
	ViewHolder holder = null;

	private class ViewHolder {
		protected TextView contactName;
		protected CheckBox checkBox;
	}

	public ContactSearchAdapter(Context context, ArrayList<ContactModel> items) {
		super(context, R.layout.contacts_list_item_layout, items);
		// filtered, items and the list handed to super start as one object, so clear and add on
		// the adapter change items as well.
		this.filtered = items;
		this.items = filtered;
		// A copy, so the full list survives when the adapter's list is cleared during filtering.
		this.originalitems = new ArrayList<ContactModel>(this.items);
		this.context = context;

		filter = new MangaNameFilter();

		try {
			// Fails at construction, with a clearer message, when the context lacks the listener
			// interface.
			mOnContactSelectedListener = (OnContactSelectedListener) this.context;
		} catch (ClassCastException e) {
			throw new ClassCastException(this.context.toString()
					+ " must implement OnContactSelectedListener");
		}
	}

	// Get By Position
	public ContactModel getByPosition(int pos) {
		return items.get(pos);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contacts_list_item_layout,
					null);
			holder = new ViewHolder();
			holder.contactName = (TextView) convertView
					.findViewById(R.id.contact_name);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.listCheckbox);
			// Set once per inflated row; the contact is read from the checkbox tag, so the
			// listener follows whatever contact the reused row shows.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					ContactModel mContactModel = (ContactModel) cb.getTag();

					if (cb.isChecked()) {
						// A contact with more than one number, email id or address is unchecked
						// and marked unselected again, yet the listener still receives
						// onContactSelected along with the checkbox.
						if (mContactModel.getContactNumberList().size() > 1
								|| mContactModel.getEmailIdsList().size() > 1
								|| mContactModel.getAddressList().size() > 1) {
							cb.setChecked(false);
							mContactModel.setIsSelected(false);
						}

						mOnContactSelectedListener.onContactSelected(
								mContactModel, cb);
					} else {
						mOnContactSelectedListener
								.onContactUnSelected(mContactModel);
					}

				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactModel mContactModel = items.get(position);
		holder.contactName.setText(mContactModel.getContactName());
		// The check state comes from the model, so a reused row never keeps the previous contact's
		// tick.
		holder.checkBox.setChecked(mContactModel.getIsSelected());
		holder.checkBox.setTag(mContactModel);

		return convertView;
	}

	/**
	 * Maps a section to the position stored for its letter in alphaIndexer.
	 */
	@Override
	public int getPositionForSection(int section) {
		// Get the first letter of the selected section
		String letter = sections[section];
		return alphaIndexer.get(letter);
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	/**
	 * Creates the filter lazily if absent, though the constructor has already made one.
	 */
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new MangaNameFilter();
		}
		return filter;
	}

	private class MangaNameFilter extends Filter {

		/**
		 * A null or empty query returns originalitems itself; otherwise each lowercased name is
		 * kept when it contains the lowercased query, so "an" keeps Anna and Dan but not Bob.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// We implement here the filter logic
			if (constraint == null
					|| (constraint.toString()).length() == ConstantsBunch.NumericConstants.VALUE_ZERO
							.getNumericType()) {
				// No filter implemented we return all the list
				FilterResults results = new FilterResults();
				// Locks the filter instance while originalitems is read.
				synchronized (this) {
					results.values = originalitems;
					results.count = originalitems.size();
				}
				return results;
			} else {
				// We perform filtering operation
				ArrayList<ContactModel> nMangaList = new ArrayList<ContactModel>();
				// Filtering works on a copy, so the loop is unaffected if originalitems is changed
				// meanwhile.
				ArrayList<ContactModel> lItems = new ArrayList<ContactModel>();
				synchronized (this) {
					lItems.addAll(originalitems);
				}

				constraint = constraint.toString().toLowerCase();

				int iCount = lItems.size();

				for (int i = ConstantsBunch.NumericConstants.VALUE_ZERO
						.getNumericType(); i < iCount; i++) {
					ContactModel mnItem = lItems.get(i);

					// Contact names must be non-null here.
					String sItem = mnItem.getContactName().toLowerCase();

					if (sItem.contains(constraint)) {
						nMangaList.add(mnItem);
					}
				}

				FilterResults results = new FilterResults();
				results.count = nMangaList.size();
				results.values = nMangaList;
				return results;
			}
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Now we have to inform the adapter about the new list filtered
			filtered = (ArrayList<ContactModel>) results.values;
			// The adapter's list is cleared and refilled one contact at a time from the results;
			// originalitems is a separate list, so it is never cleared, even when it is the result
			// itself.
			notifyDataSetChanged();
			clear();
			int count = filtered.size();
			for (int i = ConstantsBunch.NumericConstants.VALUE_ZERO
					.getNumericType(); i < count; i++) {
				add(filtered.get(i));
			}
			// After refilling, the list is invalidated and the host activity updates its empty
			// view.
			notifyDataSetInvalidated();
			((PhonebookContactListActivity) context).setEmptyViewStatus();
		}
	}

	/**
	 * Implemented by the context; onContactSelected also receives the checkbox that was tapped.
	 */
	public interface OnContactSelectedListener {

		public void onContactSelected(ContactModel mContactModel,
				CheckBox mCheckbox);

		public void onContactUnSelected(ContactModel mContactModel);
	}
}
