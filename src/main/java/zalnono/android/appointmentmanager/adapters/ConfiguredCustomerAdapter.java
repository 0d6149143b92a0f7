/*
 * Shows customers as list rows with name, phone, email and address, and opens
 * UpdateCustomerActivity for the tapped customer. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag. On every call it sets a new click listener and fills the row's
 * fields from mCustomerList, and the other adapter methods read that same list. The context is
 * cast to Activity when a row is tapped, so it must be one.
 */
package zalnono.android.appointmentmanager.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.UpdateCustomerActivity;

public class ConfiguredCustomerAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The list is kept as given, not copied, so changes the caller makes to it appear once the
	 * adapter redraws.
	 */
	private ArrayList<ContactModel> mCustomerList;

	public ConfiguredCustomerAdapter(Context context,
			ArrayList<ContactModel> mCustomerList) {
		this.context = context;
		this.mCustomerList = mCustomerList;
	}

	private class ViewHolder {
		protected LinearLayout listContent;
		protected TextView name;
		protected TextView phone;
		protected TextView email;
		protected TextView address;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder = null;

		// Only a fresh row is inflated and searched for its views; a recycled row gets its holder
		// back from the tag set below, so findViewById runs once per row view.
		if (v == null) {
			v = mInflater.inflate(R.layout.configured_customer_item_layout,
					null);

			holder = new ViewHolder();
			holder.listContent = (LinearLayout) v
					.findViewById(R.id.list_content_layout);
			holder.name = (TextView) v.findViewById(R.id.customer_name);
			holder.phone = (TextView) v.findViewById(R.id.number);
			holder.email = (TextView) v.findViewById(R.id.email);
			holder.address = (TextView) v.findViewById(R.id.address);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// A new listener is set on each bind because a reused row may now show another position;
		// the captured position decides which customer opens.
		holder.listContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContactModel mCustomer = mCustomerList.get(position);

				Intent customerDetailsIntent = new Intent(context,
						UpdateCustomerActivity.class);
				// The activity starts for a result under request code 200, with the customer's int
				// id passed as the "customerId" extra.
				customerDetailsIntent.putExtra("customerId",
						mCustomer.getCustomerId());
				((Activity) context).startActivityForResult(
						customerDetailsIntent, 200);
				SystemClock.sleep(500);
			}
		});

		ContactModel mCustomer = mCustomerList.get(position);

		// set customer name
		holder.name.setText(mCustomer.getContactName());

		String number = mCustomer.getFinalContactNumber();

		// set customer phone no
		if (number != null)
			holder.phone.setText(number);

		// set customer email address
		if (mCustomer.getFinalEmailId().trim().length() != 0) {
			// Email is trimmed before the empty test, so text of only spaces hides the field;
			// getFinalEmailId must not return null here.
			holder.email.setVisibility(View.VISIBLE);
			holder.email.setText(mCustomer.getFinalEmailId());
		} else {
			holder.email.setVisibility(View.GONE);
		}

		// set customer address
		if (mCustomer.getFinalAddress().length() != 0) {
			// The address is not trimmed, so an address of only spaces stays visible as blank
			// text.
			holder.address.setVisibility(View.VISIBLE);
			holder.address.setText(mCustomer.getFinalAddress());
		} else {
			holder.address.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public int getCount() {
		return mCustomerList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCustomerList.get(position);
	}

	@Override
	public long getItemId(int pos) {
		// indexOf returns the first matching element, which is pos itself unless the same item
		// also sits earlier in the list.
		return mCustomerList.indexOf(getItem(pos));
	}

}
