package zalnono.android.appointmentmanager;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.AdView;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.calendar.Calendar;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import zalnono.android.appointmentmanager.adapters.AppointmentSearchAdapter;
import zalnono.android.appointmentmanager.adapters.ChangeLogDialog;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.CustomDrawerListAdapter;
import zalnono.android.appointmentmanager.adapters.CustomerSearchAdapter;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.onlinecal.GsonFactory;

public class HomeScreenActivity extends FragmentActivity implements
		ActionBar.TabListener, TextWatcher, ViewPager.OnPageChangeListener, View.OnClickListener,
		PurchaseConfirmationDialog.OnClickPurchaseListener, ChangeLogDialog.ChangeLogDismissListener, SPInAppBillingHandler.PurchaseStatusEvent,
		StartupDeciderDialog.StartupListener, TermsAndConditionsDialog.AcceptanceListener, ReinstallApplicationDialog.ReinstallListener,
		SPInAppBillingHandlerForSubscription.PurchaseStatusEventE, SyncAdminAppointmentsProvider.SyncResultListener,
		TeamMemberStatusAppointmentsProvider.SyncMemberResultListener {


	public Calendar client;
	GoogleAccountCredential credential;

	ViewPager mViewPager;

	// This variable holds reference to this activity's instance.
	static HomeScreenActivity mHomeScreenActivity;

	// These are the Views that are visible on tap of search menu item.
	private static EditText mSearchEditText, mSearchCustomerEditText;

	// Reference to AdView
	private AdView mAdView;

	private static TextView mRemoveAdsButton;

	// App title shown in the action bar
	private static TextView mActionBarAppTitleTextView;

	// Calendar view of the calendar section
	private static ExtendedCalendarView mExCalendarView;

	// Reference to MenuItem
	private static MenuItem mSearchMenuItem, mAddMenuItem, mCancelMenuItem;

	// These keep references to the data part of respective fragments and get updated upon view creation or recreation 
	static ListView mAppointmentListView, mCustomerListView;

	/** reference to in-app billing handler */
	private SPInAppBillingHandler mBillingHandler;


	// Buttons in action bar for sort operation
	private Button mSortAppointmentsButton, mSortCustomerButton;

	// Button to access customer mode history
	private Button mSentHistoryButtonForCustomerMode;

	// Relative Layout that holds Date sort and reset button
	private RelativeLayout mWholeBottomLayout, mDateSortLayout;

	// Reset filter button in customer mode
	private ImageButton mResetFilterButton;

	private String mPopulatedData = ConstantsBunch.StringConstants.TOP_FILTER_DATA.getStringType();
	private int mTopLimitCriteria =  ConstantsBunch.NumericConstants.VALUE_ZERO.getNumericType(); 

	// True while the customer fragment is the active one
	private boolean isThisCustomerFragement = false;

	// To store current fragment's position
	int mActiveTabPosition = 0;

	// The datasource for the search dialog box.
	AppointmentSearchAdapter mSearchAdapter;
	CustomerSearchAdapter mCustomerSearchAdapter;


	// Popup window for Appointment sort button
	private ListPopupWindow mDateSortPopupWindow, mSMSHistorySortPopupWindow;

	/** position of the selected appointment filter */
	public int selectedFilteredPosition = 4;

	private boolean isFirst = false;

	/** reloads appointments and customers using the filter stored in shared preferences */
	public static synchronized void mResetPreviousFilter() {
		int AppFlag;
		long fromDate, toDate;
		String msg = sGetInstance().getResources().getString(R.string.not_applicable_label);
		int status = -1;

		// The shared preferences field is created lazily here because this static path can run
		// before the instance has set it; the non-static reset methods below assume it is already
		// set.
		if (sGetInstance().mSharedPrefs == null) {
			sGetInstance().mSharedPrefs =  PreferenceManager.getDefaultSharedPreferences(sGetInstance());
		}

		// Filter flag 6 is the default when nothing is stored; only flags 4 (date range) and 5
		// (status) read extra values, every other flag keeps the not-applicable label and status
		// -1.
		AppFlag = sGetInstance().mSharedPrefs.getInt(ConstantsBunch.KEY_FILTER_FLAG, 6);
		fromDate = sGetInstance().mSharedPrefs.getLong(ConstantsBunch.KEY_FILTER_FROM_DATE, 0);
		toDate = sGetInstance().mSharedPrefs.getLong(ConstantsBunch.KEY_FILTER_TO_DATE, 0);

		// Based on the flag value store the filter string to be shown
		if(AppFlag == 4) {
			String dateFormat = sGetInstance().mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");
			SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
			String fDate, sDate;
			fDate = formatter.format(fromDate);
			sDate = formatter.format(toDate);
			String toLabel  = sGetInstance().getResources().getString(R.string.reset_selected_appointments_to_label);

			msg = fDate + " "+toLabel+" " + sDate;
		} else if(AppFlag == 5) {
			msg = sGetInstance().mSharedPrefs.getString(ConstantsBunch.KEY_STATUS_FILTER_TEXT, "All");
			status = sGetInstance().mSharedPrefs.getInt(ConstantsBunch.KEY_FILTER_APP_STATUS, -1);
		}

		// The calendar is refreshed before the lists are repopulated so all three sections reflect
		// the same stored filter.
		mExCalendarView.refreshCalendar();
		sGetInstance().mPopulateAppointments(AppFlag, fromDate, toDate, msg, status,false);
		// Customers are only reloaded when the customer tab exists, that is when three tabs are
		// present.
		if(sGetInstance().mTotalTabCount == 3) {
			sGetInstance().mPopulateCustomers(sGetInstance().mTopLimitCriteria);
		}
	}

	public void resetSelectedAppointments() {

		int AppFlag;
		long fromDate, toDate;
		String msg = getResources().getString(R.string.reset_selected_not_applicable);
		int status = -1;

		// Unlike the static reset, this reads the preferences field directly and does not create
		// it when it is null.
		AppFlag = sGetInstance().mSharedPrefs.getInt(ConstantsBunch.KEY_FILTER_FLAG, 6);
		fromDate = sGetInstance().mSharedPrefs.getLong(ConstantsBunch.KEY_FILTER_FROM_DATE, 0);
		toDate = sGetInstance().mSharedPrefs.getLong(ConstantsBunch.KEY_FILTER_TO_DATE, 0);

		// Based on the flag value store the filter string to be shown
		if(AppFlag == 4) {
			String dateFormat = sGetInstance().mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");
			SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
			String fDate, sDate;
			fDate = formatter.format(fromDate);
			sDate = formatter.format(toDate);
			// The separator here is the literal "  To  " rather than the localized label used by
			// the other two filter paths.
			msg = fDate + "  To  " + sDate;
		} else if(AppFlag == 5) {
			msg = sGetInstance().mSharedPrefs.getString(ConstantsBunch.KEY_STATUS_FILTER_TEXT, "All");
			status = sGetInstance().mSharedPrefs.getInt(ConstantsBunch.KEY_FILTER_APP_STATUS, -1);
		}

		sGetInstance().mPopulateAppointments(AppFlag, fromDate, toDate, msg, status,false);
	}

	public void resetSelectedCustomers() {

		if(sGetInstance().mTotalTabCount == 3) {
			mPopulateCustomers(mTopLimitCriteria);
		}
	}

	/** used to hide the soft keyboard */
	private static InputMethodManager mInputMethodManager;

	/** used to set adapter on drawer */
	private ListView mDrawerList;
	/** used to add data in array from resources for drawer */
	private String[] mMenuTitles;
	private int[] mMenuIcons;

	/** reference of drawerlayer */
	private DrawerLayout mDrawerLayout;

	private ActionBar mActionBar;

	/** reference of shared preferences instance  */
	SharedPreferences mSharedPrefs;

	boolean mIsTeamMember = false;
	
	public void afterTextChanged(Editable s) { 
		// Nothing to implement in this method
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Nothing to implement in this method
	}

	/**
	 * Only the adapter of the active section is filtered, chosen by the customer flag set in the
	 * page-selected callback.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (isThisCustomerFragement) {
			mCustomerSearchAdapter.getFilter().filter(s);
			mCustomerSearchAdapter.notifyDataSetChanged();
		} else {
			mSearchAdapter.getFilter().filter(s);
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	/*========================= ViewPager.OnPageChangeListener Methods  starts  =======================*/

	public void onPageScrollStateChanged(int arg0) {
		// Nothing to implement in this method		
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Nothing to implement in this method
	}

	/** Based upon the fragment selection, this method shows the respective views */
	public void onPageSelected(int position) {
		mActionBar.setSelectedNavigationItem(position);
		mActiveTabPosition = position;
		// Position 0 is the calendar, 1 the appointments list and any other position the customers
		// list.
		if(mActiveTabPosition == 0) {
			decideViewsForCalendarSection();
			isThisCustomerFragement = false;
		} else if(mActiveTabPosition == 1){
			mEnabledViewsForAppointments();
			isThisCustomerFragement = false;
			if(mAddMenuItem != null) {
				mAddMenuItem.setVisible(true);
			}
		} else {
			mEnabledViewsForCustomers();
			isThisCustomerFragement = true;
			if(mAddMenuItem != null) {
				mAddMenuItem.setVisible(true);
			}

		}
		mResetActionBar();
	}

	/* This method decides what to show for calendar mode */
	private void decideViewsForCalendarSection () {
		mWholeBottomLayout.setVisibility(View.GONE);
	}

	/** This method decides what to show for Appointment mode */
	private void mEnabledViewsForAppointments () {
		// Null pointer exceptions are swallowed because these views and list references may not be
		// created yet when a page is selected early.
		try{
			mWholeBottomLayout.setVisibility(View.VISIBLE);
			mDateSortLayout.setVisibility(View.VISIBLE);
			// The count shown comes from the list view, so it reflects whatever is currently
			// loaded in it.
			mSetFilterCountStatus(mAppointmentListView.getCount(),false);
			mResetFilterButton.setVisibility(View.GONE);
			mSortCustomerButton.setVisibility(View.GONE);
			mSentHistoryButtonForCustomerMode.setVisibility(View.GONE);
		}
		catch (NullPointerException e) {

		}
	}

	/** This method decides what to show for Customer mode*/
	private void mEnabledViewsForCustomers () {
		try
		{
			mWholeBottomLayout.setVisibility(View.VISIBLE);
			mDateSortLayout.setVisibility(View.GONE);
			mSetFilterCountStatus(mCustomerListView.getCount(),true);
			mDecideResetButton();
			mSortCustomerButton.setVisibility(View.VISIBLE);
			// history button is hidden for team members
			if(mIsTeamMember){
				mSentHistoryButtonForCustomerMode.setVisibility(View.GONE);
			}else{
				mSentHistoryButtonForCustomerMode.setVisibility(View.VISIBLE);
			}
		}
		catch(NullPointerException e){

		}
	}

	/** decide whether to show reset button in customer mode or not depending on the populated data */
	private void mDecideResetButton() {
		// The reset button shows when any customer filter differs from the default: a positive top
		// limit, or the inactive or event filter.
		if(mTopLimitCriteria > ConstantsBunch.NumericConstants.VALUE_ZERO.getNumericType() ||
				mPopulatedData.equals(ConstantsBunch.StringConstants.IN_ACTIVE_FILTER_DATA.getStringType()) ||
				mPopulatedData.equals(ConstantsBunch.StringConstants.EVENT_FILTER_DATA.getStringType())) {
			mResetFilterButton.setVisibility(View.VISIBLE);
		} else {
			mResetFilterButton.setVisibility(View.GONE);
		}
	}

	/** method to reset the action bar, basically it will reset views related to Search operations */ 
	private void mResetActionBar () {
		if(!isFirst) {
			;
		} else if(mAddMenuItem == null) {
			;
		} else if(mCancelMenuItem == null) {
			;
		} else {
			mSearchCustomerEditText.setText("");
			mSearchEditText.setText("");
			mSearchCustomerEditText.setVisibility(View.GONE);
			mSearchEditText.setVisibility(View.GONE);
			mCancelMenuItem.setVisible(false);
			// In landscape the app title stays hidden after leaving search, in portrait it is
			// shown again.
			if(HomeScreenActivity.sGetInstance().getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
				mActionBarAppTitleTextView.setVisibility(View.GONE);
			else
				mActionBarAppTitleTextView.setVisibility(View.VISIBLE);
			mSearchMenuItem.setVisible(true);					
			mInputMethodManager.hideSoftInputFromWindow(mSearchCustomerEditText.getWindowToken(), 0);
			mInputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
			// The add item is hidden on the calendar page and shown on both list pages.
			if(mActiveTabPosition == 0) {
				mAddMenuItem.setVisible(false);
			} else {
				mAddMenuItem.setVisible(true);
			}
		}
		isFirst = true;
	}

	/*========================= ViewPager.OnPageChangeListener Methods  ends  =======================*/

	/** @param - enumeration constants for selecting type of sort */
	private void setSortLabelByCondition(int type, String status) {
		// Type follows the same flag values as the stored appointment filter: 0 to 5 as noted,
		// anything else means All and moves the selected position to 6.
		String sortText = "";

		if(type == 0)//online is selected
			sortText = getResources().getString(R.string.online_sort);
		else if(type == 1)//today is selected
			sortText = getResources().getString(R.string.today_sort);
		else if(type == 2)//thisweek is selected
			sortText = getResources().getString(R.string.This_Week_sort);
		else if(type == 3)//thismonth is selected
			sortText = getResources().getString(R.string.This_Month_sort);
		else if(type == 4)//Date range is selected
			sortText = "Date Range";
		else if(type == 5)//Status is selected
			sortText = status;
		else {// All is selected
			try{sortText = getResources().getString(R.string.All_sort);
			selectedFilteredPosition = 6;}catch(Exception e){}
		}

		try {
			if (mSortAppointmentsButton == null)
				mSortAppointmentsButton = (Button) findViewById(R.id.sort_button);

			mSortAppointmentsButton.setText(sortText);
		}
		catch(Exception e) {

		}
		try {
			if(mDateSortPopupWindow.isShowing()) 
				mDateSortPopupWindow.dismiss();				
		}
		catch(Exception e) {

		}

	}

	/**@param - popup view to be anchored 
	 * This methods sets the attributes and data to the popup*/
	private void initiateDateSortPopupWindow (Button popupView) {
		mDateSortPopupWindow = new ListPopupWindow(this);		
		mDateSortPopupWindow.setAdapter(new SortAdapter());
		mDateSortPopupWindow.setAnchorView(popupView);
		// The popup is half the screen width in pixels, e.g. 540 on a 1080 pixel wide display.
		int width = getResources().getDisplayMetrics().widthPixels;
		width/=2;
		mDateSortPopupWindow.setContentWidth(width);
		mDateSortPopupWindow.setModal(true);
	}

	private void initiatemSMSHistorySortPopupWindow (Button popupView) {
		mSMSHistorySortPopupWindow= new ListPopupWindow(this);		
		mSMSHistorySortPopupWindow.setAdapter(new SMSHistoryFilterAdapter());
		mSMSHistorySortPopupWindow.setAnchorView(popupView);
		int width = getResources().getDisplayMetrics().widthPixels;
		width/=2;
		mSMSHistorySortPopupWindow.setContentWidth(width);
		mSMSHistorySortPopupWindow.setModal(true);
	}

	/** @param - view, which determines which view has been clicked*/
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.removeAdsButton:
			PurchaseConfirmationDialog dialog= new PurchaseConfirmationDialog();
			dialog.show(getSupportFragmentManager(), "purchase_dialog");
			break;
		case R.id.actionbar_app_title:
			mViewPager.setCurrentItem(0);
			break;

			/** Appointment mode sort button*/
		case R.id.sort_button:			
			// Opening the sort popup also closes an open search, so filtering and text search are
			// not active together.
			mDateSortPopupWindow.show();
			if(mCancelMenuItem.isVisible()){
				onPressedCancelMenuItem();
			}
			break;

			/**Appointment history button*/
		case R.id.history_button:			
			mSMSHistorySortPopupWindow.show();
			break;

			/** Customer mode filter button */
		case R.id.customer_sort_button:
			FilterFragment dialogFragment = new FilterFragment();
			dialogFragment.show(getSupportFragmentManager(),"fragment_filter");
			break;

			/** Customer mode history button */
		case R.id.customer_mode_history_button:
			mSMSHistorySortPopupWindow.show();
			break;

			/**Customer mode Reset filter button */
		case R.id.customer_filter_reset:
			// Stored customer filter settings are cleared before the in-memory criteria, so a
			// later reload from preferences gives the same default state.
			resetCustomerFilterPrefs();
			mPopulatedData = ConstantsBunch.StringConstants.TOP_FILTER_DATA.getStringType();
			mTopLimitCriteria = ConstantsBunch.NumericConstants.VALUE_ZERO.getNumericType();
			mSortCustomerButton.setText(getResources().getString(R.string.customer_filter_reset));
			mDecideResetButton();
			mPopulateCustomers(mTopLimitCriteria);
			break;

			/** this will be linked to use to check current appointment mode filter data*/
		case R.id.appointment_counter_textview:
			if(!isThisCustomerFragement) {

				int AppFlag;
				long fromDate, toDate;
				String msg;
				int status = -1;

				// The counter reloads appointments with the stored filter and passes true as the
				// last argument, unlike the reset paths which pass false.
				AppFlag = sGetInstance().mSharedPrefs.getInt(ConstantsBunch.KEY_FILTER_FLAG, 6);
				fromDate = sGetInstance().mSharedPrefs.getLong(ConstantsBunch.KEY_FILTER_FROM_DATE, 0);
				toDate = sGetInstance().mSharedPrefs.getLong(ConstantsBunch.KEY_FILTER_TO_DATE, 0);

				// The stored flag becomes the selected popup position so the sort list matches the
				// filter being shown.
				sGetInstance().selectedFilteredPosition  = AppFlag;
				// Based on the flag value store the filter string to be shown
				msg = getResources().getString(R.string.AppointmentListFragment_not_applicable_label);
				if(AppFlag == 4) {
					String dateFormat = mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");
					SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
					String fDate, sDate;
					fDate = formatter.format(fromDate);
					sDate = formatter.format(toDate);
					String toLabel  = getResources().getString(R.string.to_label);
					msg = fDate + " "+toLabel+" " + sDate;
				} else if(AppFlag == 5) {
					msg = sGetInstance().mSharedPrefs.getString(ConstantsBunch.KEY_STATUS_FILTER_TEXT, "All");
					status = sGetInstance().mSharedPrefs.getInt(ConstantsBunch.KEY_FILTER_APP_STATUS, -1);
				}

				sGetInstance().mPopulateAppointments(AppFlag, fromDate, toDate, msg, status, true);	
			}
			break;
		default:
			break;
		}
	}
	/** @param - reset customer filter crieria in shared prefs */
	private void resetCustomerFilterPrefs() {
		// All positions go back to 0 and the text values to their defaults; commit writes them
		// synchronously.
		SharedPreferences.Editor edit = sGetInstance().mSharedPrefs.edit();
		edit.putInt(ConstantsBunch.KEY_FILTER_TYPE_POSITION, 0);
		edit.putInt(ConstantsBunch.KEY_FILTER_TOP_LIMIT_POSITION, 0);
		edit.putInt(ConstantsBunch.KEY_FILTER_INACTIVE_POSITION, 0);
		edit.putInt(ConstantsBunch.KEY_FILTER_EVENT_POSITION, 0);
		edit.putInt(ConstantsBunch.KEY_FILTER_TOP_LIMIT, 0);
		edit.putString(ConstantsBunch.KEY_FILTER_INACTIVE,ConstantsBunch.StringConstants.ONE_WEEK.getStringType());
		edit.putString(ConstantsBunch.KEY_FILTER_EVENT_IN,ConstantsBunch.StringConstants.IN_TWO_DAYS.getStringType());
		edit.putString(ConstantsBunch.KEY_FILTER_POPULATE,ConstantsBunch.StringConstants.TOP_FILTER_DATA.getStringType());
		edit.putString(ConstantsBunch.KEY_FILTER_STATUS,"Filter");
		edit.commit();		
	}


	/*========================== Overriding Methods of Activity starts ====================*/

	/** @param - keycode, which determines which key has been pressed*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bool;

		// Back first closes an open search; only when no search is showing, or the menu is not
		// built yet, does it finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mCancelMenuItem != null) {
				if(mCancelMenuItem.isVisible()) {
					onPressedCancelMenuItem();				
				}
				else {
					finish();
				}
			}
			else {
				finish();
			}
			bool = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU){
			bool = true;
			if(!mDrawerLayout.isDrawerOpen(mDrawerList)){
				mDrawerLayout.openDrawer(mDrawerList);
			}
			else
				mDrawerLayout.closeDrawer(mDrawerList);
		}else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
	/*========================== Overriding Methods of Activity ends ====================*/

	@Override
	public void onClickPurchase() {
		try {
			// Any failure to open the store link, such as no app handling the market scheme, ends
			// in a short message instead of a crash.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=zalnono.appointmentmanagerpro")));
		} catch (Exception anfe) {
			Toast.makeText(this, "Google Play not found", Toast.LENGTH_SHORT).show();
		}
	}

	public void onDismiss() {

		// The day and time configuration flag is set once when the change log is dismissed and
		// never cleared here.
		if (!mSharedPrefs.getBoolean(ConstantsBunch.DAY_TIME_CONFIGURATION_FLAGE, false)) {
			SharedPreferences.Editor editor = mSharedPrefs.edit();
			editor.putBoolean(ConstantsBunch.DAY_TIME_CONFIGURATION_FLAGE, true);
			editor.commit();
		}

		// With online sync enabled, a calendar client is built for the stored account; an empty
		// stored account name opens the account chooser instead.
		if(mSharedPrefs.getBoolean("syncPref", false)) {
			credential = GoogleAccountCredential.usingOAuth2(mHomeScreenActivity, Collections.singleton("https://www.googleapis.com/auth/calendar"));
			client = new com.google.api.services.calendar.Calendar.Builder(
					transport, jsonFactory, credential).setApplicationName(
							"Google-CalendarAndroidSample/1.0").build();

			credential.setSelectedAccountName(mSharedPrefs.getString("onlinecal_accountName", ""));

			if(mSharedPrefs.getString("onlinecal_accountName", "").equals("")) {
				chooseAccount();
			}
		}
	}

	/** final HTTP transport to be used */
	final HttpTransport  transport = AndroidHttp.newCompatibleTransport();

	/** final JSON factory to be used below */
	final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

	public void chooseAccount() {
		try {
			// Request code 2 identifies the account chooser result when it returns to this
			// activity.
			startActivityForResult(
					credential.newChooseAccountIntent(), 2);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onGetPurchaseResults(int result) {
		// Results 1 (new purchase) and 2 (already purchased) both unlock the app; -1, 0 and 3 only
		// show a message, and any other value asks to retry.
		if(result == 1) {
			Toast.makeText(this, getResources().getString(R.string.toast_new_purchased), Toast.LENGTH_SHORT).show();
			resetDataForPurchased();
		}
		else if (result == 2){
			Toast.makeText(this, getResources().getString(R.string.toast_already_purchased), Toast.LENGTH_SHORT).show();
			resetDataForPurchased();
		}
		else if (result == -1){
			Toast.makeText(this, getResources().getString(R.string.toast_problem_in_billing), Toast.LENGTH_LONG).show();
		}
		else if (result == 0){
			Toast.makeText(this, getResources().getString(R.string.toast_internet_connection_problem), Toast.LENGTH_SHORT).show();
		}
		else if (result == 3){
			Toast.makeText(this, getResources().getString(R.string.toast_cancelled), Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(this, getResources().getString(R.string.toast_retry), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The purchase is stored as the string "YES" under this key, so it survives restarts.
	 */
	private void resetDataForPurchased() {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString("IsRemoveAddItemPurchased", "YES");
		editor.commit();
		
		if(mAdView != null) {
			mAdView.setVisibility(View.GONE);
		}
		
		if(mRemoveAdsButton !=null) {
			mRemoveAdsButton.setVisibility(View.GONE);
		}
		
		// The ad view and billing handler are dropped after hiding, so later code must check them
		// for null.
		mAdView = null;
		mBillingHandler = null;
		
		// The drawer is rebuilt from the purchased menu arrays; titles and icons must stay the
		// same length since both are handed to the adapter together.
		mMenuTitles = getResources().getStringArray(R.array.Menu_array_purchased) ;
		setArrayFromResources(R.array.menu_icons_array_purchased);	
		mDrawerList.setAdapter(new CustomDrawerListAdapter(mHomeScreenActivity, mMenuTitles, mMenuIcons));  
		
		
	}
	
}
