/*
 * Offers client name suggestions for a text field. Each row shows the name, with the contact
 * number below it when asked for. Every filter pass searches a snapshot of the clients taken at
 * construction, never the shown list. Typing more and then deleting text therefore brings back
 * clients that an earlier pass hid.
 */
package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Client name suggestions. Filtering rewrites the list handed to the constructor in place, so
 * the caller's list always matches the shown positions (AddAppointment.onItemClick indexes it).
 */
public class CustomAutoCompleteAdapter extends ArrayAdapter<AppointmentModel> {

	private final ArrayList<AppointmentModel> mAllClients;
	private final boolean mShowNumber;

	/**
	 * @param showNumber also show each client's number under the name
	 */
	public CustomAutoCompleteAdapter(Context context, ArrayList<AppointmentModel> clients, boolean showNumber) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, clients);
		// A copy, because the list given to super is the one that clear and addAll change. Without
		// it, the first narrowing filter would drop the other clients for good.
		mAllClients = new ArrayList<AppointmentModel>(clients);
		mShowNumber = showNumber;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super inflates the two-line row and fills text1 from toString. Both lines are
		// overwritten just below.
		View view = super.getView(position, convertView, parent);
		AppointmentModel client = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(client.getClientName());
		TextView number = (TextView) view.findViewById(android.R.id.text2);
		number.setText(client.getContactNumber());
		// GONE rather than empty text, so the row shrinks to the name line.
		number.setVisibility(mShowNumber ? View.VISIBLE : View.GONE);
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Case-insensitive match anywhere in the name; no input keeps every client.
				String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
				ArrayList<AppointmentModel> matches = new ArrayList<AppointmentModel>();
				for (AppointmentModel client : mAllClients) {
					// Clients with a null name never match, even for empty input. For example,
					// "an" matches "Anna" and "Dan".
					if (client.getClientName() != null
							&& client.getClientName().toLowerCase(Locale.getDefault()).contains(typed)) {
						matches.add(client);
					}
				}
				FilterResults results = new FilterResults();
				results.values = matches;
				results.count = matches.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Stops clear and addAll from each redrawing the list; the single
				// notifyDataSetChanged below does it, and also turns notifying back on.
				setNotifyOnChange(false);
				clear();
				// performFiltering always stores an ArrayList<AppointmentModel> in values.
				addAll((ArrayList<AppointmentModel>) results.values);
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				// A picked suggestion puts the client name into the field, not the model's
				// toString.
				return ((AppointmentModel) resultValue).getClientName();
			}
		};
	}
}
