/*
 * Shows customers as list rows with contact details, last appointment date, total amount and a
 * photo or coloured initial, and filters them by a text query. The constructor keeps the passed
 * list as the displayed list, takes a snapshot copy for searching, and sizes an in-memory bitmap
 * cache. getView fills a recycled row from the displayed list. When a customer's photo is not
 * cached, it starts an ImageDownloaderTask, which decodes the photo off the UI thread, caches it
 * under its path and shows it only if the row still belongs to that task. MangaNameFilter searches
 * the snapshot and refills the displayed list, and a position-keyed selection map drives row
 * highlighting.
 */
package zalnono.android.appointmentmanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import zalnono.android.appointmentmanager.AddAppointment;
import zalnono.android.appointmentmanager.HomeScreenActivity;
import zalnono.android.appointmentmanager.R;

public class CustomerSearchAdapter extends ArrayAdapter<AppointmentModel> {

	/**
	 * Keys are positions in the displayed list, so after a filter run an entry refers to whichever
	 * customer now sits at that position.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

	private Context context;
	private Filter filter;
	public static LinearLayout viewToAnimate;

	/**
	 * items and filtered start as the very list handed to super, so the adapter's clear and add in
	 * publishResults change what items.get returns. originalitems is a separate copy taken once in
	 * the constructor, and every search runs over it.
	 */
	public ArrayList<AppointmentModel> items;
	public ArrayList<AppointmentModel> originalitems;
	public ArrayList<AppointmentModel> filtered;

	// Last date string
	private String mLastDate;
	// Total amount string
	private String mTotalAmount;
	// Currency string
	private String mCurrency;
	// Bitmap cache reference
	private LruCache<String, Bitmap> mMemoryCache;
	// View holder reference
	ViewHolder holder;

	/**
	 * Reads the displayed, possibly filtered, list, so positions match those passed to getView.
	 */
	public AppointmentModel getByPosition(int position) {
		return items.get(position);
	}

	public CustomerSearchAdapter(Context context,
			ArrayList<AppointmentModel> customers) {
		super(context, R.layout.customer_list_item_layout, customers);

		// Shared preference
		SharedPreferences mSharedPreference = PreferenceManager
				.getDefaultSharedPreferences(context);

		mLastDate = context.getResources().getString(R.string.s_last_date);
		mTotalAmount = context.getResources().getString(R.string.s_tot_amt);
		// Read once here, defaulting to "$", so a later change to the preference shows only in a
		// newly built adapter.
		mCurrency = mSharedPreference.getString("currencyPref", "$");

		filtered = customers;
		items = filtered;
		originalitems = new ArrayList<AppointmentModel>(items);
		this.context = context;
		filter = new MangaNameFilter();

		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		// With maxMemory at 65536 KB the cache holds 8192 KB, and a bitmap of 12100 bytes counts
		// as 11 toward that limit.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		holder = null;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled row already carries its ViewHolder in its tag, so the view lookups run once
		// per inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.customer_list_item_layout,
					null);
			holder = new ViewHolder();
			holder.customerTextView = (TextView) convertView
					.findViewById(R.id.customer_name_textview);
			holder.contactNumberTextView = (TextView) convertView
					.findViewById(R.id.mobile_number_textview);
			holder.emailTextView = (TextView) convertView
					.findViewById(R.id.email_textview);
			holder.addressTextView = (TextView) convertView
					.findViewById(R.id.address_textview);
			holder.lastDateTextView = (TextView) convertView
					.findViewById(R.id.last_date_textview);
			holder.amountTextView = (TextView) convertView
					.findViewById(R.id.amount_textview);
			holder.addAppoTextView = (ImageButton) convertView
					.findViewById(R.id.add_appointment_from_customer);
			holder.callToCustomerView = (ImageButton) convertView
					.findViewById(R.id.call_to_customer);
			holder.contactImage = (RoundedImageView) convertView
					.findViewById(R.id.contact_photo);
			holder.contactInitial = (TextView) convertView
					.findViewById(R.id.contact_initials);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Add new appointment
		holder.addAppoTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new listener is set on every bind and reads items at click time with the
				// captured position, so a recycled button acts for its current row. The context
				// must be a FragmentActivity, and the result returns under request code 210.
				AppointmentModel appointmentModel = items.get(position);
				Intent intentAddAppo = new Intent(context,
						AddAppointment.class);
				intentAddAppo.putExtra("customerId", appointmentModel.getId());
				((FragmentActivity) context).startActivityForResult(
						intentAddAppo, 210);
			}
		});

		holder.callToCustomerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AppointmentModel appointmentModel = items.get(position);
				// Dials the stored number without the country code that the row displays. A null
				// or empty number only shows a toast, and ACTION_CALL places the call directly.
				String phnum = appointmentModel.getContactNumber();

				if (phnum != null) {
					if (phnum.length() != 0) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:" + phnum));
						((FragmentActivity) context).startActivity(callIntent);
					} else {
						Toast.makeText(context, "Phone number not found",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "Phone number not found",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		String value = "";

		AppointmentModel model = items.get(position);

		holder.customerTextView.setText(model.getClientName());

		String phoneNum = model.getContactNumber();
		if (phoneNum != null) {
			if (phoneNum.length() > 0) {
				holder.contactNumberTextView.setVisibility(LinearLayout.VISIBLE);
				// Shown as country code followed by the number, so "44" and "12345" display as
				// "4412345".
				holder.contactNumberTextView.setText(model.getCountryCode()
						+ model.getContactNumber());
			} else {
				holder.contactNumberTextView.setVisibility(LinearLayout.GONE);
			}

		} else {
			holder.contactNumberTextView.setVisibility(LinearLayout.GONE);
		}

		// An empty email or address hides its view just like a null one, and value is only a
		// scratch holder reused for both.
		if (model.getEmail() != null) {
			if (model.getEmail().equals("")) {
				holder.emailTextView.setVisibility(LinearLayout.GONE);
			} else {
				holder.emailTextView.setVisibility(LinearLayout.VISIBLE);
				value = model.getEmail();
				holder.emailTextView.setText(value);
			}
		} else {
			holder.emailTextView.setVisibility(LinearLayout.GONE);
		}

		if (model.getAddress() != null) {
			if (model.getAddress().length() != 0) {
				holder.addressTextView.setVisibility(LinearLayout.VISIBLE);
				value = model.getAddress();
				holder.addressTextView.setText(value);
			} else {
				holder.addressTextView.setVisibility(LinearLayout.GONE);
			}
		} else {
			holder.addressTextView.setVisibility(LinearLayout.GONE);
		}

		// mLastDate is a string resource placed directly before the date text, with nothing
		// between them.
		if (model.getAppointmentDateString().length() != 0) {
			holder.lastDateTextView.setVisibility(LinearLayout.VISIBLE);
			holder.lastDateTextView.setText(mLastDate
					+ model.getAppointmentDateString());
		} else {
			holder.lastDateTextView.setVisibility(LinearLayout.GONE);
		}

		if (model.getAmount() > 0) {
			holder.amountTextView.setVisibility(LinearLayout.VISIBLE);
			// With mCurrency "$" and an amount of 150 the text is mTotalAmount followed by "$150".
			// An amount of zero or below hides the view.
			String amount = String.valueOf(mCurrency + model.getAmount());
			holder.amountTextView.setText(mTotalAmount + amount);

			// Preference to include or not include amount details in customers
			// tab
			SharedPreferences mSharedPreference = PreferenceManager
					.getDefaultSharedPreferences(context);
			// Read on every bind, so toggling the preference applies on the next redraw. When it
			// is false the amount is hidden even though its text was already set.
			boolean isCurrencyStatus = mSharedPreference.getBoolean(
					"currencyCheckPref", true);
			if (!isCurrencyStatus) {
				holder.amountTextView.setVisibility(LinearLayout.GONE);
			}

		} else {
			holder.amountTextView.setVisibility(LinearLayout.GONE);
		}

		// The first character of the client name, so "Maria" gives "M". It is the label shown
		// whenever no photo is shown.
		String initial =String.valueOf(model.getClientName().charAt(0)) ;
		
		// Clearing the tag first means any task started earlier for this recycled view no longer
		// matches in onPostExecute, even when this bind uses a cached bitmap or has no photo.
		holder.contactImage.setTag(null);
		if (model.getImagePath().length() > 0) {
			
			String imageKey = model.getImagePath();

			// The image path is the cache key, the same key the task stores under, so a photo
			// decoded once is shown straight from memory on later binds.
			Bitmap bitmap = getBitmapFromMemCache(imageKey);

			if (bitmap != null) {
				holder.contactInitial.setVisibility(LinearLayout.GONE);
				holder.contactImage.setVisibility(LinearLayout.VISIBLE);
				holder.contactImage.setImageBitmap(bitmap);
			} else {
				holder.contactInitial.setVisibility(LinearLayout.VISIBLE);
				holder.contactImage.setVisibility(LinearLayout.GONE);
				holder.contactInitial.setText(initial);
				
				// Looks for a drawable named after the lowercased initial, so "M" gives
				// contact_initial_circle_m. getIdentifier returns 0 when no such drawable exists,
				// and the generic circle is used instead.
				String resourceName = (initial.toLowerCase(Locale.getDefault()));
				final int resourceId = context.getResources().getIdentifier(
						"contact_initial_circle_" + resourceName, "drawable",
						context.getPackageName());
				if (resourceId != 0) {
					holder.contactInitial.setBackgroundResource(resourceId);
				}else {
					holder.contactInitial
							.setBackgroundResource(R.drawable.contact_initials_circle);
				}
				
				// Shows the initial while the image loads; the image view is tagged with its
				// task so a late result from an earlier task on a recycled row is ignored.
				ImageDownloaderTask task = new ImageDownloaderTask(
						holder.contactImage, holder.contactInitial, initial);
				holder.contactImage.setTag(task);
				task.execute(model.getImagePath());
			}

		} else {
			holder.contactInitial.setVisibility(LinearLayout.VISIBLE);
			holder.contactImage.setVisibility(LinearLayout.GONE);
			holder.contactInitial.setText(initial);
			
			// Same initial and background choice as the uncached-photo branch, but nothing is
			// loaded.
			String resourceName = (initial.toLowerCase(Locale.getDefault()));
			final int resourceId = context.getResources().getIdentifier(
					"contact_initial_circle_" + resourceName, "drawable",
					context.getPackageName());
			if (resourceId != 0) {
				holder.contactInitial.setBackgroundResource(resourceId);
			}else {
				holder.contactInitial
						.setBackgroundResource(R.drawable.contact_initials_circle);
			}
			
		}

		// Reset on every bind so a recycled row drops a highlight from another position before the
		// checked test reapplies it.
		convertView.setBackgroundResource(R.drawable.state_color1);
		if (isPositionChecked(position)) {
			convertView.setBackgroundColor(context.getResources().getColor(
					android.R.color.holo_blue_bright));
		}

		return convertView;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Keeps the first bitmap stored for a key, so a second decode of the same path is not
		// stored.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	private static String lowerOrEmpty(String s) {
		// Null becomes an empty string, so a missing field neither throws nor adds text to the
		// search string.
		return s == null ? "" : s.toLowerCase(Locale.getDefault());
	}

	@Override
	public Filter getFilter() {
		// The constructor already sets the filter, so the same object is reused across queries.
		if (filter == null)
			filter = new MangaNameFilter();

		return filter;
	}

	private class MangaNameFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Query and fields are both lowercased with the default locale, so matching ignores
			// case.
			constraint = constraint.toString().toLowerCase(Locale.getDefault());
			FilterResults result = new FilterResults();
			if (constraint != null && constraint.toString().length() > 0) {
				ArrayList<AppointmentModel> filt = new ArrayList<AppointmentModel>();
				ArrayList<AppointmentModel> lItems = new ArrayList<AppointmentModel>();
				// performFiltering runs on the filter's worker thread. The snapshot is copied
				// under the filter's own lock, and the loop then reads only the private copy.
				synchronized (this) {
					lItems.addAll(originalitems);
				}
				for (int i = 0, l = lItems.size(); i < l; i++) {
					AppointmentModel m = lItems.get(i);
					// Matches against name, number, email and address joined with spaces; a
					// null field counts as empty, and a query with spaces can match across fields.
					String name = lowerOrEmpty(m.getClientName())
							+ " "
							+ lowerOrEmpty(m.getContactNumber())
							+ " "
							+ lowerOrEmpty(m.getEmail())
							+ " "
							+ lowerOrEmpty(m.getAddress());
					// A customer named "Ann Lee" with number "123" and no email or address yields
					// "ann lee 123  ", so the query "lee 12" matches across name and number.
					if (name.contains(constraint))
						filt.add(m);
				}
				result.count = filt.size();
				result.values = filt;
			} else {
				// An empty query returns originalitems itself rather than a copy, so
				// publishResults refills the displayed list with every customer in the snapshot.
				synchronized (this) {
					result.values = originalitems;
					result.count = originalitems.size();
				}
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// clear and add change the list that items refers to, so getView and the click
			// listeners see the filtered rows. The context must be a HomeScreenActivity, which
			// receives the new count.
			filtered = (ArrayList<AppointmentModel>) results.values;
			notifyDataSetChanged();
			clear();
			if (filtered != null) {
				for (int i = 0, l = filtered.size(); i < l; i++)
					add(filtered.get(i));
			}
			notifyDataSetInvalidated();
			if (filtered != null) {
				((HomeScreenActivity) context).mSetFilterCountStatus(
						filtered.size(), true);
			}
		}
	}

	/**
	 * Adds or overwrites the entry for a position. Even a false value is an entry, so it appears
	 * in getCurrentCheckedPosition.
	 */
	public void setNewSelection(int position, boolean value) {
		mSelection.put(position, value);
		notifyDataSetChanged();
	}

	public boolean isPositionChecked(int position) {
		Boolean result = mSelection.get(position);
		return result == null ? false : result;
	}

	public Set<Integer> getCurrentCheckedPosition() {
		// Live key view of the current map, so it tracks later puts and removes but not a
		// clearSelection.
		return mSelection.keySet();
	}

	public void removeSelection(int position) {
		mSelection.remove(position);
		notifyDataSetChanged();
	}

	 @SuppressLint("UseSparseArrays")
	public void clearSelection() {
		// Swaps in a new map rather than clearing the old one.
		mSelection = new HashMap<Integer, Boolean>();
		notifyDataSetChanged();
	}

	/*
	 * AsyncTask method to load customer images
	 */
	class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Held weakly so a pending task does not keep a discarded row view alive. The initial view
		 * is held strongly.
		 */
		private final WeakReference<RoundedImageView> imageViewReference;
		private TextView mInitialTextView;
		private String mCustomer;

		public ImageDownloaderTask(RoundedImageView imageView,
				TextView initialTextView, String customer) {

			imageViewReference = new WeakReference<RoundedImageView>(imageView);
			mInitialTextView = initialTextView;
			mCustomer = customer;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap bitmap = null;
			// params[0] is the image path. A missing file or a failed decode returns null, and
			// only a decoded bitmap is cached, under the path string, at the 55 by 55 size passed
			// to Utility.decodeFile.
			File imgFile = new File(params[0]);
			if (imgFile.exists()) {
				bitmap = Utility.decodeFile(imgFile, 55, 55, true);
				if (bitmap != null) {
					CustomerSearchAdapter.this.addBitmapToMemoryCache(
							String.valueOf(params[0]), bitmap);
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// A cancelled task is treated like a failed load.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null) {
				RoundedImageView imageView = imageViewReference.get();
				// Applies the result only if the view still exists and its tag is still this task.
				// Otherwise the row has been rebound and the result is dropped, though a decoded
				// bitmap stays cached.
				if (imageView != null && imageView.getTag() == this) {
					if (bitmap != null) {
						imageView.setVisibility(LinearLayout.VISIBLE);
						mInitialTextView.setVisibility(LinearLayout.GONE);
						imageView.setImageBitmap(bitmap);
					} else {
						// On failure the row falls back to the initial passed in as mCustomer.
						imageView.setVisibility(LinearLayout.GONE);
						mInitialTextView.setVisibility(LinearLayout.VISIBLE);
						mInitialTextView.setText(mCustomer);
					}
				}
			}
		}
	}

	private class ViewHolder {
		protected TextView customerTextView, contactNumberTextView,
				emailTextView, addressTextView, lastDateTextView,
				amountTextView;
		protected ImageButton addAppoTextView, callToCustomerView;
		protected RoundedImageView contactImage;
		protected TextView contactInitial;
	}

}
