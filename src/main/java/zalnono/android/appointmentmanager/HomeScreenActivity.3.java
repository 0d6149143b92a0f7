package zalnono.android.appointmentmanager;

import android.accounts.AccountManager;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brabetor.util.IabHelper;
import com.facebook.widget.LikeView;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.calendar.Calendar;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.ChangeLogDialog;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.CustomerSearchAdapter;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.onlinecal.AsyncLoadCalendars;

/**
 * Activity for the home screen. Many members below are reached through sGetInstance() rather than
 * this, so those paths act on whichever instance that call returns.
 */
public class HomeScreenActivity extends FragmentActivity
implements ActionBar.TabListener, TextWatcher, ViewPager.OnPageChangeListener, View.OnClickListener, PurchaseConfirmationDialog.OnClickPurchaseListener, ChangeLogDialog.ChangeLogDismissListener, SPInAppBillingHandler.PurchaseStatusEvent, StartupDeciderDialog.StartupListener, TermsAndConditionsDialog.AcceptanceListener, ReinstallApplicationDialog.ReinstallListener, SPInAppBillingHandlerForSubscription.PurchaseStatusEventE, SyncAdminAppointmentsProvider.SyncResultListener, TeamMemberStatusAppointmentsProvider.SyncMemberResultListener {
	private static TextView mFilterResultCounterTextView;
	public static SwipeRefreshLayout swipeContainer;
	ViewPager mViewPager;
	static ListView mAppointmentListView;
	AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
	SharedPreferences mSharedPrefs;
	GoogleAccountCredential credential;

	static ListView mCustomerListView;
	ArrayList<AppointmentModel> mCustomersList;
	CustomerSearchAdapter mCustomerSearchAdapter;
	private static TextView mAppNotFoundTextView, mCustNotFoundTextView;
	private int mTotalCustomerCount = 0;
	private long mCustomerFilterFromDate = ConstantsBunch.NumericConstants.VALUE_ZERO.getNumericType();
	private String mPopulatedData = ConstantsBunch.StringConstants.TOP_FILTER_DATA.getStringType();
	private String mEventIndetificationFlag = ConstantsBunch.StringConstants.IN_TWO_DAYS.getStringType();
	private boolean isThisCustomerFragement = false;
	private SPInAppBillingHandler mBillingHandler;


	/**
	 * Shows the filter result as "shown/total", for example "3/12". The customer tab uses
	 * mTotalCustomerCount, which mPopulateCustomers refreshes. The appointment tab asks the
	 * database for its total and shows the reverse-order icon. A count of zero swaps the list for
	 * its "not found" label.
	 */
	public void mSetFilterCountStatus(int pFilterCount, boolean isCustomerTab) {
		if(isCustomerTab) {
			mFilterResultCounterTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mFilterResultCounterTextView.setText(String.valueOf(pFilterCount) + "/" + mTotalCustomerCount);
			if(pFilterCount == 0){
				mCustNotFoundTextView.setVisibility(View.VISIBLE);
				mCustomerListView.setVisibility(View.GONE);
			} else{
				mCustNotFoundTextView.setVisibility(View.GONE);
				mCustomerListView.setVisibility(View.VISIBLE);
			}
		} else{
			mFilterResultCounterTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reverse_order, 0, 0, 0);
			mFilterResultCounterTextView.setText(String.valueOf(pFilterCount) + "/" + mAppointmentDatabaseAdapter.getTotalAppointmentCount());
			if(pFilterCount == 0){
				mAppNotFoundTextView.setVisibility(View.VISIBLE);
				// On the appointment tab the whole swipe container is hidden, not only the list,
				// so pull-to-refresh is unavailable while the result is empty.
				swipeContainer.setVisibility(View.GONE);
			} else{
				mAppNotFoundTextView.setVisibility(View.GONE);
				mAppointmentListView.setVisibility(View.VISIBLE);
				swipeContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns midnight today minus the given period. For example, 3 with PERIOD_MONTH on 15 June
	 * gives 15 March at 00:00. Any type other than year or month is treated as days.
	 */
	private long getDateValueInMillis(int getBackPeriod, String getBackPeriodType) {
		java.util.Calendar finalCalendar = mGetCalendarWithoutTime();

		if(getBackPeriodType.equals(ConstantsBunch.StringConstants.PERIOD_YEAR.getStringType())){
			finalCalendar.add(java.util.Calendar.YEAR, -getBackPeriod);
		}
		else if(getBackPeriodType.equals(ConstantsBunch.StringConstants.PERIOD_MONTH.getStringType())){
			finalCalendar.add(java.util.Calendar.MONTH, -getBackPeriod);
		} else{
			finalCalendar.add(java.util.Calendar.DAY_OF_MONTH, -getBackPeriod);
		}

		return finalCalendar.getTimeInMillis();
	}

	/**
	 * Maps the inactivity flag to a cutoff date in mCustomerFilterFromDate. If the flag matches
	 * none of the listed periods, the field keeps its previous value, which starts at zero.
	 */
	private void mSetInActivePeriods() {
		if(HomeScreenActivity.sGetInstance().mInActiveIndetificationFlag.equals(ConstantsBunch.StringConstants.ONE_WEEK.getStringType())){
			mCustomerFilterFromDate = HomeScreenActivity.sGetInstance().getDateValueInMillis(ConstantsBunch.NumericConstants.VALUE_SEVEN.getNumericType(), ConstantsBunch.StringConstants.PERIOD_DAY.getStringType());
		} else if(HomeScreenActivity.sGetInstance().mInActiveIndetificationFlag.equals(ConstantsBunch.StringConstants.TWO_WEEKS.getStringType())){
			mCustomerFilterFromDate = HomeScreenActivity.sGetInstance().getDateValueInMillis(ConstantsBunch.NumericConstants.VALUE_FOURTEEN.getNumericType(), ConstantsBunch.StringConstants.PERIOD_DAY.getStringType());
		} else if(HomeScreenActivity.sGetInstance().mInActiveIndetificationFlag.equals(ConstantsBunch.StringConstants.ONE_MONTH.getStringType())){
			mCustomerFilterFromDate = HomeScreenActivity.sGetInstance().getDateValueInMillis(ConstantsBunch.NumericConstants.VALUE_ONE.getNumericType(), ConstantsBunch.StringConstants.PERIOD_MONTH.getStringType());
		} else if(HomeScreenActivity.sGetInstance().mInActiveIndetificationFlag.equals(ConstantsBunch.StringConstants.THREE_MONTHS.getStringType())){
			mCustomerFilterFromDate = HomeScreenActivity.sGetInstance().getDateValueInMillis(ConstantsBunch.NumericConstants.VALUE_THREE.getNumericType(), ConstantsBunch.StringConstants.PERIOD_MONTH.getStringType());
		}  else if(HomeScreenActivity.sGetInstance().mInActiveIndetificationFlag.equals(ConstantsBunch.StringConstants.SIX_MONTHS.getStringType())){
			mCustomerFilterFromDate = HomeScreenActivity.sGetInstance().getDateValueInMillis(ConstantsBunch.NumericConstants.VALUE_SIX.getNumericType(), ConstantsBunch.StringConstants.PERIOD_MONTH.getStringType());
		} else if(HomeScreenActivity.sGetInstance().mInActiveIndetificationFlag.equals(ConstantsBunch.StringConstants.ONE_YEAR.getStringType())){
			mCustomerFilterFromDate = HomeScreenActivity.sGetInstance().getDateValueInMillis(ConstantsBunch.NumericConstants.VALUE_ONE.getNumericType(), ConstantsBunch.StringConstants.PERIOD_YEAR.getStringType());
		}
	}

	/**
	 * Builds the "dd-MMM" day labels for an event period. The year is left out so birthdays and
	 * anniversaries from any year match. IN_TWO_DAYS gives today plus the next two days, so three
	 * labels. IN_THIS_WEEK gives seven labels starting at this week's Monday. IN_THIS_MONTH gives
	 * one label per day, for example 30 labels for a 30-day month. Any other value gives an empty
	 * list, so no event can match.
	 */
	private ArrayList<String> getDateRangeForEvent(String pEventInPeriod) {
		ArrayList<String> dateRangeArrayToCheck = new ArrayList<String>();
		java.util.Calendar currentDateCalendar = java.util.Calendar.getInstance();
		// The labels must use the same pattern and locale as the formatter in mPopulateCustomers,
		// or contains() will never find a match.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM", Locale.getDefault());

		if(pEventInPeriod.equals(ConstantsBunch.StringConstants.IN_TWO_DAYS.getStringType())){
			dateRangeArrayToCheck.add(dateFormatter.format(currentDateCalendar.getTime()));

			for(int i=0; i<2; i++){
				currentDateCalendar.add(java.util.Calendar.DAY_OF_MONTH, 1);
				dateRangeArrayToCheck.add(dateFormatter.format(currentDateCalendar.getTime()));
			}
			return dateRangeArrayToCheck;
		}
		else if(pEventInPeriod.equals(ConstantsBunch.StringConstants.IN_THIS_WEEK.getStringType())){
			currentDateCalendar.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
			dateRangeArrayToCheck.add(dateFormatter.format(currentDateCalendar.getTime()));

			for(int i=0; i<6; i++){
				currentDateCalendar.add(java.util.Calendar.DAY_OF_MONTH, 1);
				dateRangeArrayToCheck.add(dateFormatter.format(currentDateCalendar.getTime()));
			}
		}
		else if(pEventInPeriod.equals(ConstantsBunch.StringConstants.IN_THIS_MONTH.getStringType())){
			currentDateCalendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
			dateRangeArrayToCheck.add(dateFormatter.format(currentDateCalendar.getTime()));

			// The first of the month is already added, so only max-1 more days are needed.
			int maxIterationsCount = (currentDateCalendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) - 1);
			for(int i=0; i<maxIterationsCount; i++){
				currentDateCalendar.add(java.util.Calendar.DAY_OF_MONTH, 1);
				dateRangeArrayToCheck.add(dateFormatter.format(currentDateCalendar.getTime()));
			}
		}

		return dateRangeArrayToCheck;
	}

	/**
	 * Rebuilds mCustomersList for the current mPopulatedData mode: inactive customers, top
	 * customers limited by pTopLimitCriteria, or customers with an event in
	 * mEventIndetificationFlag's period. It then attaches a fresh adapter to the list.
	 */
	private void mPopulateCustomers(int pTopLimitCriteria) {
		if(!HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter.isDBOpen()){
			HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter.open();
		}
		HomeScreenActivity.sGetInstance().mCustomersList = new ArrayList<AppointmentModel>();
		ArrayList<Integer> idsList = new ArrayList<Integer>();
		Cursor cursor = null;

		String pattern = mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy"); 
		SimpleDateFormat df = new SimpleDateFormat(pattern + " hh:mm a", Locale.getDefault());
		// The last-visit text is formatted in GMT, so the shown time does not shift with the
		// device zone.
		df.setTimeZone(TimeZone.getTimeZone("GMT"));

		if(HomeScreenActivity.sGetInstance().mPopulatedData.equals(ConstantsBunch.StringConstants.IN_ACTIVE_FILTER_DATA.getStringType())){
			// The cutoff must be computed before rows are compared against
			// mCustomerFilterFromDate.
			HomeScreenActivity.sGetInstance().mSetInActivePeriods();
			cursor = HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter.fetchInActiveCustomers();
			HomeScreenActivity.sGetInstance().mTotalCustomerCount = HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter.getTotalCustomerCount();

			if (cursor != null) {
				if (cursor.moveToFirst()){
					do{
						// Strip the time so only the day of the last service is compared
						long appointmentDate = cursor.getLong(cursor.getColumnIndex("lastDate"));
						java.util.Calendar appointmentDateCalendar = java.util.Calendar.getInstance();
						appointmentDateCalendar.setTimeInMillis(appointmentDate);
						appointmentDateCalendar.set(java.util.Calendar.MILLISECOND, 0);
						appointmentDateCalendar.set(java.util.Calendar.SECOND, 0);
						appointmentDateCalendar.set(java.util.Calendar.MINUTE, 0);
						// HOUR and AM_PM are both cleared to reach midnight on the 12-hour fields.
						// The result is compared with the midnight-based cutoff.
						appointmentDateCalendar.set(java.util.Calendar.HOUR, 0);
						appointmentDateCalendar.set(java.util.Calendar.AM_PM, 0);
						appointmentDate = appointmentDateCalendar.getTimeInMillis();
						// The query can return the same customer more than once. idsList keeps
						// only the first row per _id.
						boolean isInIt = idsList.contains(cursor.getInt(cursor.getColumnIndex("_id")));

						// The comparison is inclusive, so a last visit exactly on the cutoff day
						// counts as inactive.
						if(appointmentDate <= mCustomerFilterFromDate && !isInIt){
							long date = cursor.getLong(cursor.getColumnIndex("lastDate"));
							String lastDate = "";
							// A lastDate of zero or less means no recorded visit and is shown as
							// an empty string.
							if(date > 0){
								lastDate = df.format(date); 
							}

							AppointmentModel customerModel = new AppointmentModel(cursor.getString(cursor.getColumnIndex("customerName")), cursor.getString(cursor.getColumnIndex("countryCode")), cursor.getString(cursor.getColumnIndex("phoneNumber")), cursor.getString(cursor.getColumnIndex("email")), cursor.getString(cursor.getColumnIndex("address")), cursor.getInt(cursor.getColumnIndex("_id")), lastDate, cursor.getLong(cursor.getColumnIndex("totalAmount")), cursor.getString(cursor.getColumnIndex("contactPhoto")));
							HomeScreenActivity.sGetInstance().mCustomersList.add(customerModel);
							idsList.add(cursor.getInt(cursor.getColumnIndex("_id")));
						}
					}
					while(cursor.moveToNext());
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		else if(HomeScreenActivity.sGetInstance().mPopulatedData.equals(ConstantsBunch.StringConstants.TOP_FILTER_DATA.getStringType())) {
			cursor = HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter.fetchAllCustomers(pTopLimitCriteria);
			HomeScreenActivity.sGetInstance().mTotalCustomerCount = HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter.getTotalCustomerCount();

			if (cursor != null && cursor.moveToFirst()){
				do{
					long date = cursor.getLong(cursor.getColumnIndex("lastDate"));
					String lastDate = "";
					if(date > 0){
						lastDate = df.format(date); 
					}
					AppointmentModel customerModel = new AppointmentModel(cursor.getString(cursor.getColumnIndex("customerName")), cursor.getString(cursor.getColumnIndex("countryCode")), cursor.getString(cursor.getColumnIndex("phoneNumber")), cursor.getString(cursor.getColumnIndex("email")), cursor.getString(cursor.getColumnIndex("address")), cursor.getInt(cursor.getColumnIndex("_id")), lastDate, cursor.getLong(cursor.getColumnIndex("totalAmount")), cursor.getString(cursor.getColumnIndex("contactPhoto")));
					HomeScreenActivity.sGetInstance().mCustomersList.add(customerModel);
				}
				while(cursor.moveToNext());

				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		} else {
			ArrayList<String> dateRangeList = HomeScreenActivity.sGetInstance().getDateRangeForEvent(HomeScreenActivity.sGetInstance().mEventIndetificationFlag);
			// A limit of 0 is passed here because every customer has to be checked for events.
			cursor = HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter.fetchAllCustomers(0);
			HomeScreenActivity.sGetInstance().mTotalCustomerCount = HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter.getTotalCustomerCount();

			if (cursor != null && cursor.moveToFirst()){
				do{
					boolean isEventFound = false;
					int customerId = cursor.getInt(cursor.getColumnIndex("_id"));
					Cursor eventCursor = HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter.fetchAllEventsOfCustomerForFilter(customerId);

					if(eventCursor != null){
						java.util.Calendar eventCalendar = java.util.Calendar.getInstance();
						SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM", Locale.getDefault());

						if(eventCursor.moveToFirst()){
							do{
								// A value of 0 in an event column means the date is not set. The
								// first matching date ends the scan for this customer.
								long birthday = eventCursor.getLong(eventCursor.getColumnIndex("birthday"));
								long anniversary = eventCursor.getLong(eventCursor.getColumnIndex("anniversary"));
								long other = eventCursor.getLong(eventCursor.getColumnIndex("other"));

								if(birthday > 0){
									eventCalendar.setTimeInMillis(birthday);
									String dString = dateFormatter.format(eventCalendar.getTime());

									if(dateRangeList.contains(dString)){
										isEventFound = true;
										break;
									}
								}
								if(anniversary > 0){
									eventCalendar.setTimeInMillis(anniversary);
									String dString = dateFormatter.format(eventCalendar.getTime());

									if(dateRangeList.contains(dString)){
										isEventFound = true;
										break;
									}
								}
								if(other > 0){
									eventCalendar.setTimeInMillis(other);
									String dString = dateFormatter.format(eventCalendar.getTime());

									if(dateRangeList.contains(dString)){
										isEventFound = true;
										break;
									}
								}
							}
							while(eventCursor.moveToNext());
						}
						if (!eventCursor.isClosed()) {
							eventCursor.close();
						}
					}

					if(isEventFound){
						long date = cursor.getLong(cursor.getColumnIndex("lastDate"));
						String lastDate = "";
						if(date > 0){
							lastDate = df.format(date); 
						}
						AppointmentModel customerModel = new AppointmentModel(cursor.getString(cursor.getColumnIndex("customerName")), cursor.getString(cursor.getColumnIndex("countryCode")), cursor.getString(cursor.getColumnIndex("phoneNumber")), cursor.getString(cursor.getColumnIndex("email")), cursor.getString(cursor.getColumnIndex("address")), cursor.getInt(cursor.getColumnIndex("_id")), lastDate, cursor.getLong(cursor.getColumnIndex("totalAmount")), cursor.getString(cursor.getColumnIndex("contactPhoto")));
						HomeScreenActivity.sGetInstance().mCustomersList.add(customerModel);
					}
				}
				while(cursor.moveToNext());

				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		// The database is closed only after every cursor in this method has been read and closed.
		HomeScreenActivity.sGetInstance().mAppointmentDatabaseAdapter.close();
		HomeScreenActivity.sGetInstance().mCustomerSearchAdapter = new CustomerSearchAdapter(HomeScreenActivity.sGetInstance(), HomeScreenActivity.sGetInstance().mCustomersList);

		if(mCustomerListView != null){
			mCustomerListView.setAdapter(sGetInstance().mCustomerSearchAdapter);
			if(HomeScreenActivity.sGetInstance().isThisCustomerFragement)
				HomeScreenActivity.sGetInstance().mSetFilterCountStatus(mCustomerListView.getCount(), true);
			mCustomerListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
					// The position is used as an index into mCustomersList, so the adapter must
					// keep the list's order.
					AppointmentModel appointmentModel = HomeScreenActivity.sGetInstance().mCustomersList.get(index);
					Intent intent = new Intent(HomeScreenActivity.sGetInstance(), UpdateCustomerActivity.class);
					intent.putExtra("customerId", appointmentModel.getId());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Returns true only when a special day equals startDayCalendar to the millisecond and has type
	 * "N". The first exact match with type "N" or "Y" decides the result. Entries of any other
	 * type are skipped. An empty list gives false.
	 */
	public boolean isSpecialNonWorkingDay(long pSelectedDate, java.util.Calendar startDayCalendar) {
		boolean nonWorkingDay = false;

		if (HomeScreenActivity.sGetInstance().specialDaysList.size() > 0) {
			for (int i = 0; i< HomeScreenActivity.sGetInstance().specialDaysList.size(); i++){
				if (HomeScreenActivity.sGetInstance().specialDaysList.get(i).getSpecialDay() == startDayCalendar.getTimeInMillis()) {
					if (HomeScreenActivity.sGetInstance().specialDaysList.get(i).getDayType().equals("N")) {
						nonWorkingDay = true;
						break;
					}
					else if (HomeScreenActivity.sGetInstance().specialDaysList.get(i).getDayType().equals("Y")) {
						nonWorkingDay = false;
						break;
					} 
				}
			}
		}

		return nonWorkingDay;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The like widget sees every result before the request codes are dispatched.
		LikeView.handleOnActivityResult(this, requestCode, resultCode, data);

		IabHelper mInAppHelper = null;
		if(mBillingHandler != null){
			mInAppHelper = mBillingHandler.getInAppHelper();
		}

		// Purchase flow results (1101) go only to the billing helper and skip super and the
		// branches below. The helper is absent when no billing handler exists.
		if(mInAppHelper != null && requestCode == 1101){
			mInAppHelper.handleActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);

			if (requestCode == 200 && resultCode == RESULT_OK) {
				// After adding a customer or appointment, the screen switches to customer mode and
				// moves to page 1.
				customerToggleMode(true);
				mViewPager.setCurrentItem(1);

			} else if (requestCode == 210 && resultCode == RESULT_OK) {
				customerToggleMode(true);
				mViewPager.setCurrentItem(1);

			} else if (requestCode == 300 && resultCode == RESULT_OK) {
				// Opens AddAppointment with request code 200, so its result comes back to the
				// branch above.
				Intent intent = new Intent(HomeScreenActivity.this, AddAppointment.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, 200);
			}

			else if (requestCode == 500 && resultCode == RESULT_OK) {
				// mPopulateCustomers opens the database itself if needed and closes it when it
				// finishes.
				mAppointmentDatabaseAdapter.open();
				sGetInstance().mPopulateCustomers(HomeScreenActivity.sGetInstance().mTopLimitCriteria);
				mAppointmentDatabaseAdapter.close();

			} else if (requestCode == 600 && resultCode == RESULT_OK) {
				resetDataForTeamMember();

			}

			else if (requestCode == 2
					&& resultCode == RESULT_OK && data != null
					&& data.getExtras() != null) {
				// The chosen Google account is stored as the online calendar account, the selected
				// item and the selected calendar name before the calendar list is loaded.
				String accountName = data
						.getExtras()
						.getString(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					credential.setSelectedAccountName(accountName);
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(
							"onlinecal_accountName",
							accountName);
					editor.putString("selectedItemName",
							accountName);
					editor.putString("selectedCalendarName",
							accountName);
					editor.commit();
					AsyncLoadCalendars.run(this);
				}
			} else if (requestCode == 1
					&& resultCode == RESULT_OK) {
				if (resultCode == RESULT_OK) {
					AsyncLoadCalendars.run(this);
				}

			} else if (requestCode == 0) {
				// The Play services check runs again until the user resolves it.
				if (resultCode == RESULT_OK) {
					haveGooglePlayServices();
				} else {
					checkGooglePlayServicesAvailable();
				}
			}
		}
	}


}
