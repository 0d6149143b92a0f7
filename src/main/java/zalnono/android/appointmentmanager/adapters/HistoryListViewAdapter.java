/*
 * Renders past appointments as list rows from a caller-owned list of AppointmentModel, one
 * history_list_item_layout per entry, with its views cached in a ViewHolder tag. Each row shows
 * the date, an optional type name and note, and a status marker and text for completed or
 * cancelled appointments. When the currencyCheckPref preference is on, the row also shows nonzero
 * total, received and balance amounts. The row background comes from the model's type colour.
 * Status labels and the currency symbol are read once in the constructor, while currencyCheckPref
 * is read again on every getView call.
 */
package zalnono.android.appointmentmanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.R;

public class HistoryListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AppointmentModel> appointmentList;
	private String mStatusCompleted, mStatusCancelled, mCurrency;

	/**
	 * The currency symbol falls back to "$" when currencyPref is unset; because it is read only
	 * here, later changes to that preference are not seen by this adapter instance.
	 */
	public HistoryListViewAdapter(Context context,ArrayList<AppointmentModel> appointmentList2) {
		SharedPreferences mSharedPreference =  PreferenceManager.getDefaultSharedPreferences(context);
		mStatusCompleted = context.getResources().getString(R.string.s_stat_completed);
		mStatusCancelled = context.getResources().getString(R.string.s_stat_cancelled);
		mCurrency = mSharedPreference.getString("currencyPref", "$");
		this.context = context;
		this.appointmentList = appointmentList2;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Gets the inflater through the system-service name string, so any Context works here, not
		// only an Activity.
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService("layout_inflater");
		ViewHolder mHolder;
		if (convertView == null) {
			// Inflating with a null parent is what the InflateParams suppression covers; the row
			// root's layout params are not resolved against the list.
			convertView = mInflater.inflate(R.layout.history_list_item_layout, null);
			mHolder = new ViewHolder();
			mHolder.dateTextView = (TextView) convertView.findViewById(R.id.appointmnt_date_textview);
			mHolder.typeTextView = (TextView) convertView.findViewById(R.id.type_textview);
			mHolder.statusMarker = (TextView) convertView.findViewById(R.id.appointment_status_line);
			mHolder.statusText = (TextView) convertView.findViewById(R.id.appointment_status_text);
			mHolder.noteTextView = (TextView) convertView.findViewById(R.id.appointment_note);
			mHolder.totalAmountTextview = (TextView) convertView.findViewById(R.id.total_amount_textview);
			mHolder.receivedAmountTextview = (TextView)convertView.findViewById(R.id.received_amount_textview);
			mHolder.balanceAmountTextview = (TextView)convertView.findViewById(R.id.balance_amount_textview);
			convertView.setTag(mHolder);			

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		AppointmentModel model = appointmentList.get(position);
		mHolder.dateTextView.setText(model.getAppointmentDateString());
		// 1 = completed, 2 = cancelled
		if(model.getStatus() == 1){
			// Completed: the marker is shown and the text gets the completed label, with " [" plus
			// currency symbol plus amount plus "]" appended when the amount is positive.
			mHolder.statusMarker.setVisibility(View.VISIBLE);
			mHolder.statusText.setVisibility(View.VISIBLE);
			String completedStatus = mStatusCompleted;
			if(model.getAmount() > 0)
				completedStatus = mStatusCompleted + " [" + mCurrency + model.getAmount() +"]";
			mHolder.statusText.setText(completedStatus);
			boolean mAmountControlUse = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("currencyCheckPref", false);
			// With amount control off the completed text is hidden again, so only the status
			// marker remains for completed rows.
			if (!mAmountControlUse){
				mHolder.statusText.setVisibility(View.GONE);
			}
		}else if(model.getStatus() == 2){
			// Cancelled rows show the marker and cancelled label regardless of currencyCheckPref.
			mHolder.statusMarker.setVisibility(View.VISIBLE);
			mHolder.statusText.setVisibility(View.VISIBLE);
			mHolder.statusText.setText(mStatusCancelled);
		}else{
			// Any other status hides both views, which also clears what a recycled row displayed.
			mHolder.statusMarker.setVisibility(View.GONE);
			mHolder.statusText.setVisibility(View.GONE);
		}
		// The type name is shown only when non-null and non-empty; null or "" sets its view GONE.
		if(model.getTypeName()!=null)
		{
			if(model.getTypeName().length() != 0){
				mHolder.typeTextView.setVisibility(View.VISIBLE);
				mHolder.typeTextView.setText(model.getTypeName());
			}
			else
				mHolder.typeTextView.setVisibility(View.GONE);
		}
		else
			mHolder.typeTextView.setVisibility(View.GONE);
		// Same rule as the type name: a null or empty note hides the note view.
		if(model.getNote()!=null)
		{
			if(model.getNote().length() != 0){
				mHolder.noteTextView.setVisibility(View.VISIBLE);
				mHolder.noteTextView.setText(model.getNote());
			}
			else
				mHolder.noteTextView.setVisibility(View.GONE);
		}
		else
			mHolder.noteTextView.setVisibility(View.GONE);
		// Each amount line appears only when its value is nonzero, prefixed with a fixed label
		// such as "Amount :"; with the preference off this whole block is skipped.
		boolean amountControlUsed = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("currencyCheckPref", false);
		if(amountControlUsed){
			if(model.getTotalAmount() != 0){
				mHolder.totalAmountTextview.setVisibility(View.VISIBLE);
				mHolder.totalAmountTextview.setText("Amount :" + model.getTotalAmount());
			}
			else
				mHolder.totalAmountTextview.setVisibility(View.GONE);
			if(model.getReceivedAmount() != 0){
				mHolder.receivedAmountTextview.setVisibility(View.VISIBLE);
				mHolder.receivedAmountTextview.setText("Received :" + model.getReceivedAmount());
			}
			else
				mHolder.receivedAmountTextview.setVisibility(View.GONE);
			if(model.getBalanceAmount() != 0){
				mHolder.balanceAmountTextview.setVisibility(View.VISIBLE);
				mHolder.balanceAmountTextview.setText("Balance :" + model.getBalanceAmount());
			}
			else
				mHolder.balanceAmountTextview.setVisibility(View.GONE);
		}			
		// getTypeColor must return a string Color.parseColor accepts, such as "#RRGGBB" or
		// "#AARRGGBB"; otherwise parseColor throws IllegalArgumentException.
		convertView.setBackgroundColor(Color.parseColor(model.getTypeColor()));
		return convertView;
	}

	private class ViewHolder{
		protected TextView dateTextView;
		protected TextView typeTextView;
		protected TextView statusMarker, statusText;
		protected TextView noteTextView;
		protected TextView totalAmountTextview;
		protected TextView receivedAmountTextview;
		protected TextView balanceAmountTextview;
	}

	@Override
	public int getCount() {
		return appointmentList.size();
	}

	@Override
	public Object getItem(int position) {
		return appointmentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index of the first element equal to the item at position, which is position
		// itself unless an earlier element is equal to it.
		return appointmentList.indexOf(getItem(position));
	}

}
