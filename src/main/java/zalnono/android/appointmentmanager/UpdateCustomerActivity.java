/*
 * Shows one customer, picked by the "customerId" intent extra, in two swipeable tabs: an
 * appointment history list with totals, and an editable details form with a growing list of
 * event-date rows. Both fragments reach the activity through the static instance from
 * sGetInstance(), and they share static view fields and one static database adapter, so the
 * activity's onCreate must run before either fragment builds its view. Saving validates the form,
 * copies any newly picked photo, updates the customer and its events, clears the old event
 * reminders, and then schedules new SMS reminders if the checkbox is ticked. Ads and the in-app
 * purchase handler are active only while the "IsRemoveAddItemPurchased" preference is "NO".
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.brabetor.util.IabHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.HistoryListViewAdapter;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.RoundedImageView;
import zalnono.android.appointmentmanager.adapters.Utility;

/**
 * Class responsible to show customer details & history 
 */
public class UpdateCustomerActivity extends FragmentActivity implements
		ActionBar.TabListener, ViewPager.OnPageChangeListener, OnClickListener,
		PurchaseConfirmationDialog.OnClickPurchaseListener, SPInAppBillingHandler.PurchaseStatusEvent {
	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a
	 * {@link android.support.v4.app.FragmentPagerAdapter} derivative, which
	 * will keep every loaded fragment in memory. If this becomes too memory
	 * intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager mViewPager;
	private TextView titleTextView;
	/**
	 * Static so that the static methods of EditCustomerDetailsFragment and onActivityResult can
	 * switch between the photo and the initials badge. These fields are rebound every time the
	 * edit fragment inflates its view.
	 */
	private static RoundedImageView sContactImageView;
	private static TextView sContactInitialTextView;
	/**
	 * Customer name field. saveContactPhoto reads it to name the photo file,
	 * assignRemindersToCustomer reads it to fill the #customerName# tag, and the photo chooser
	 * refuses to open while it is blank.
	 */
	private static AutoCompleteTextView mAutoCompleteTextView;
	private static EditText mCountryCodeEditText;
	private static EditText mClientNumberText;
	/**
	 * When ticked at save time, future birthday and anniversary rows get SMS reminders. Clicks on
	 * it go to the activity's onClick, which unticks it and offers the upgrade while the purchase
	 * flag is "NO".
	 */
	private static CheckBox eventSMSCheckBox; 

	private ActionBar mActionBar;
	/**
	 * Set in onCreate; every static fragment and dialog reaches the live activity through
	 * sGetInstance(), which returns this value.
	 */
	private static UpdateCustomerActivity mUpdateCustomerActivity;
	/**
	 * mContactPhotoPath is the path stored with the customer: it is loaded from the database,
	 * cleared when a new image is picked and set again by saveContactPhoto. mSelectedImagePath is
	 * the picked image; a non-empty value makes the save copy it.
	 */
	private static String mContactPhotoPath, mSelectedImagePath;

	private AdView mAdView = null;
	private InterstitialAd mInterstitialAd = null;
	private RelativeLayout mBottomLayout;
	private LinearLayout mSaveCancelLayout;
	/**
	 * mRemoveAdsButton is looked up only when ads are shown, so in the no-ads case it is never
	 * assigned.
	 */
	private TextView mTotalAmountTextView, mHistoryCountTextView, mRemoveAdsButton,
	mShortbalanceTextview,
	mShortbalanceTextviewLabel;
	
	/**
	 * Number of event rows currently in the form. It is kept equal to the length of the parallel
	 * lists event_date, event_type_spinner and delete_button, and it is used as the index of the
	 * next row.
	 */
	private int event_list_count = 0;
	
	/**
	 * Result of the last isChoiceSelected call.
	 */
	boolean add_event_flage = false;
	/**
	 * Set to true once stored events have been turned into rows; it is passed to AddOrUpdateEvents
	 * on save.
	 */
	boolean eventUpdateFlage = false;
	/**
	 * Spinner choices built in onCreate. The with-birthday list has Birthday at index 0,
	 * anniversary at 1 and other at 2; the list without birthday starts at anniversary.
	 */
	ArrayList<String> list_withoutBirthday = new ArrayList<String>();
	ArrayList<String> list_withBirthday = new ArrayList<String>();
	private static SharedPreferences mSharedPrefs;
	ArrayAdapter<String> event_type_withoutBirthday_adapter;
	ArrayAdapter<String> event_type_withBirthday_adapter;
	
	int birthday_position; 
	int birthdayPosition = 0;
	/**
	 * Number of history entries found by the last mPopulateHistory. onPageSelected shows the
	 * totals bar only when it is non-zero, and the delete dialog quotes it.
	 */
	public static int sHistoryCount = 0;
	/**
	 * Request codes the photo chooser passes to startActivityForResult. onActivityResult treats
	 * them alike: only 1101 goes to the billing helper, and any other OK result with data is
	 * handled as a picked image.
	 */
	public static int FROM_GALLERY = 222;
	public static int FROM_CAMERA = 111;
	
	/*
	 * in app purchase handler
	 */
	private SPInAppBillingHandler mBillingHandler;
	IabHelper mHelper;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Shared by the activity, the fragments and the dialogs. It is replaced in onCreate and in
	 * assignRemindersToCustomer, and callers wrap each use in open() and close().
	 */
	static AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
	
	@SuppressLint("InflateParams") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_with_update_customer_pager_layout);

		mBottomLayout = (RelativeLayout) findViewById(R.id.history_bottom_relative);
		mSaveCancelLayout = (LinearLayout) findViewById(R.id.saveCancelLayout);
		mTotalAmountTextView = (TextView) findViewById(R.id.total_amount_textview);
		mHistoryCountTextView = (TextView) findViewById(R.id.counter_textview);
		mShortbalanceTextview= (TextView) findViewById(R.id.short_balance_textview);
		mShortbalanceTextviewLabel= (TextView) findViewById(R.id.short_balance);
		// Must come before displayGoogleAd, which reads the purchase flag and the ad counter from
		// these preferences.
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The history page is shown first, so the save/cancel bar starts hidden; onPageSelected
		// shows it on the edit page.
		mSaveCancelLayout.setVisibility(View.GONE);
		((Button) findViewById(R.id.cancel_button)).setText(R.string.s_delete_cust);
		
		/*
		 * initialize variables
		 */
		mContactPhotoPath = "";
		// Both paths are static and can outlive an earlier screen, so they are reset here;
		// otherwise an image picked for another customer would be copied on this save.
		mSelectedImagePath = "";

		displayGoogleAd();

		// Without extras mCustomerId stays 0, and the fill methods treat 0 as nothing to load.
		Bundle intentBundle = new Bundle();
		intentBundle = getIntent().getExtras();
		if (intentBundle != null) {
			mCustomerId = intentBundle.getInt("customerId");
		}

		// Published before any fragment is created, because the fragments and dialogs reach the
		// activity only through sGetInstance().
		mUpdateCustomerActivity = this;
		mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(this);

		// initialize custom title bar view
		mActionBar = getActionBar();
		// A custom title view replaces the default title so that it can carry its own save and
		// delete buttons.
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mTitleView = inflator.inflate(R.layout.custom_title_view, null);
		titleTextView = (TextView) mTitleView
				.findViewById(R.id.actionbar_app_title);
		titleTextView.setText(R.string.s_update);
		saveTextView = (Button) mTitleView
				.findViewById(R.id.save_appointment_textview);
		deleteTextView = (Button) mTitleView
				.findViewById(R.id.delete_customer_textview);
		// The title-bar save and delete buttons start hidden and appear only on page 1, toggled by
		// onPageSelected.
		saveTextView.setVisibility(View.GONE);
		deleteTextView.setVisibility(View.GONE);

		deleteTextView.setOnClickListener(this);
		saveTextView.setOnClickListener(this);
		mActionBar.setCustomView(mTitleView);

		// Tabs and pager stay in step both ways: a tab selection moves the pager in onTabSelected,
		// and a swipe selects the tab in onPageSelected.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Create the adapter that will return a fragment for each of the two
		// primary sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(this);

		// Tabs
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			// Adds one tab per pager page, in page order, titled by getPageTitle.
			mActionBar.addTab(mActionBar.newTab()
					.setText(mSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
		String anvrsry = getResources().getString(R.string.s_anversory);
		String other = getResources().getString(R.string.s_other);
		String bday = getResources().getString(R.string.s_bday);
		// The list without birthday gets anniversary and other. The list with birthday puts
		// Birthday first so that spinner position 0 means birthday.
		list_withoutBirthday.add(anvrsry);
		list_withoutBirthday.add(other);
		
		event_type_withoutBirthday_adapter = new ArrayAdapter<String>(
				mUpdateCustomerActivity,
				android.R.layout.simple_list_item_1, list_withoutBirthday);
		list_withBirthday.add(bday);
		list_withBirthday.add(anvrsry);
		list_withBirthday.add(other);
		// addDynamicView gives this adapter only to a row added while no rows exist.
		event_type_withBirthday_adapter = new ArrayAdapter<String>(
				mUpdateCustomerActivity,
				android.R.layout.simple_list_item_1, list_withBirthday);
	}
	
	/**
	 * Row id of the customer being shown; 0 means no customer was passed in.
	 */
	int mCustomerId = 0;
	Button deleteTextView, saveTextView;

	/**
	 * Shows the banner only when the purchase flag is "NO" and the stored view counter has reached
	 * the banner threshold. The interstitial also needs the counter to reach its own threshold; it
	 * is only loaded here and is shown in onDestroy. In every other case the banner view is
	 * hidden.
	 */
	private void displayGoogleAd(){

		this.mAdView = (AdView) findViewById(R.id.adView);
		/*
		 * in app purchase handler
		 */
		if(mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO").equals("NO")){
			// Created whenever the item is not yet purchased, whatever the counter, so that
			// purchase results can reach onGetPurchaseResults and onActivityResult can route code
			// 1101.
			this.mBillingHandler = new SPInAppBillingHandler(this, this);
		}

		if(mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO").equals("NO") && mSharedPrefs.getInt(ConstantsBunch.KEY_SHOW_AD_COUNT, 0) >= ConstantsBunch.CONST_BANNER_AD_COUNT){
			// show ads
			this.mRemoveAdsButton = (TextView) findViewById(R.id.removeAdsButton);
			this.mRemoveAdsButton.setOnClickListener(this);

			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder().build();
			// The banner and the remove-ads button appear only after an ad has actually loaded,
			// and both are hidden again if loading fails.
			this.mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					mAdView.setVisibility(View.VISIBLE);
					mRemoveAdsButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					mAdView.setVisibility(View.GONE);
					mRemoveAdsButton.setVisibility(View.GONE);
				}
			});

			// Start loading the ad in the background.
			this.mAdView.loadAd(adRequest);

			// Uses the same AdRequest as the banner.
			if(mSharedPrefs.getInt(ConstantsBunch.KEY_SHOW_AD_COUNT, 0) >= ConstantsBunch.CONST_INTER_AD_COUNT){
				/*
				 * interstitial ad
				 */
				this.mInterstitialAd = new InterstitialAd(this);
				// Insert the Ad Unit ID
				this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.intAdUnitId_string));
				// Request for Ads
				this.mInterstitialAd.loadAd(adRequest);
			}
		}
		else{
			this.mAdView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the instance from the most recent onCreate, or null if no onCreate has run yet.
	 */
	public static UpdateCustomerActivity sGetInstance() {
		return mUpdateCustomerActivity;
	}

	/**
	 * Method to save contact photo into specified folder
	 */
	private static void saveContactPhoto() {
		try {
			File mFileDir = new File(Environment.getExternalStorageDirectory()
					+ "/Appointment Manager");
			File contactPhotoDir = new File(mFileDir, "Contact Photos");
			if (!(contactPhotoDir.isDirectory())) {
				mFileDir.mkdir();
				contactPhotoDir.mkdir();
			}

			// Builds the file name. For example, code "+1" and number "5550100" give
			// "+15550100.jpg". With an empty number the assignment below replaces the code with
			// the trimmed customer name, giving for example "Ann.jpg".
			String fileNameToSave = "";
			/*
			 * generate file name from country code and contact number
			 */
			if (mCountryCodeEditText.getText().toString().trim().length() > 0) {
				fileNameToSave = mCountryCodeEditText.getText().toString()
						.trim();
			}
			if (mClientNumberText.getText().toString().trim().length() > 0) {
				fileNameToSave += mClientNumberText.getText().toString().trim();
			} else {
				fileNameToSave = mAutoCompleteTextView.getText().toString()
						.trim();
			}

			File file = new File(contactPhotoDir, fileNameToSave + ".jpg");
			// createNewFile leaves an existing file of the same name in place; either way the path
			// is recorded and the copy writes into it.
			file.createNewFile();
			mContactPhotoPath = file.getPath();

			Utility.copyFile(mSelectedImagePath, mContactPhotoPath);

		} catch (Exception e) {
			e.printStackTrace();
			// Keep the path already stored for the customer when the new photo cannot be saved.
			Cursor cursor = mAppointmentDatabaseAdapter.fetchCustomer(sGetInstance().mCustomerId);
			if (cursor != null) {
				if (cursor.moveToFirst())
					mContactPhotoPath = cursor.getString(cursor.getColumnIndex("contactPhoto"));
				cursor.close();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// A tab tap moves the pager. The pager then calls onPageSelected, which selects the tab
		// again, and that selection has no further effect.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 (history) hides all edit controls. Page 1 (edit) shows the save and delete
		// buttons and hides the totals bar.
		mActionBar.setSelectedNavigationItem(position);
		if (position == 0) {
			saveTextView.setVisibility(View.GONE);
			deleteTextView.setVisibility(View.GONE);
			mSaveCancelLayout.setVisibility(View.GONE);
			
			// With no history the totals bar keeps the state that CustomerHistoryFragment left it
			// in, which is hidden.
			if(sHistoryCount != 0)
				mBottomLayout.setVisibility(View.VISIBLE);
			
		} else {
			saveTextView.setVisibility(View.VISIBLE);
			deleteTextView.setVisibility(View.VISIBLE);
			mSaveCancelLayout.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment exists yet for a position.
			// Positions other than 0 and 1 return null, but getCount limits the pager to those
			// two.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = (Fragment) new CustomerHistoryFragment();
				break;

			case 1:
				fragment = (Fragment) new EditCustomerDetailsFragment();
				break;

			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are uppercased with the default locale; positions other than 0 and 1 get
			// null.
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.title_tab_section_customer_history).toUpperCase(l);
			case 1:
				return getString(R.string.title_tab_section_edit_customer_details).toUpperCase(l);
			}
			return null;
		}
	}

	/**
	 * Fragment to show customer details for editing
	 */
	public static class EditCustomerDetailsFragment extends Fragment implements
			View.OnFocusChangeListener, OnClickListener {
		/**
		 * Static so that the static validate and save methods can read the form; they are
		 * overwritten each time onCreateView runs.
		 */
		private static EditText mAddressText,
				mEmailText, mNotes;
		/**
		 * Shown and hidden from the activity's row handlers (addDynamicView, the delete listener
		 * and onDateSet) as well as from this fragment.
		 */
		private static ImageButton add_event_button;
		/**
		 * These hold the widgets of the last row inflated; isChoiceSelected reads date_of_event.
		 */
		private static Button date_of_event;
		private static Spinner event_spinner;
		/**
		 * Each row's delete button is captured by its own getOnClickDelete listener, so this field
		 * only passes it along.
		 */
		private ImageButton delete_more;

		@SuppressLint("InflateParams") 
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.update_customer_layout,
					container, false);

			mAutoCompleteTextView = (AutoCompleteTextView) rootView
					.findViewById(R.id.clientName);
			mCountryCodeEditText = (EditText) rootView
					.findViewById(R.id.country_code);
			mClientNumberText = (EditText) rootView
					.findViewById(R.id.clientNumber);
			mEmailText = (EditText) rootView.findViewById(R.id.email);
			mAddressText = (EditText) rootView.findViewById(R.id.address);
			mNotes = (EditText) rootView.findViewById(R.id.notes);
			sContactImageView = (RoundedImageView) rootView.findViewById(R.id.contact_photo);
			sContactInitialTextView = (TextView) rootView.findViewById(R.id.contact_initials);
			eventSMSCheckBox = (CheckBox)rootView.findViewById(R.id.eventSMS);
			
			// Checkbox and add-button clicks go to the activity's onClick, not to this fragment's;
			// only the photo views use this fragment as their listener.
			eventSMSCheckBox.setOnClickListener(UpdateCustomerActivity.sGetInstance());
			
			sContactImageView.setOnClickListener(this);
			sContactInitialTextView.setOnClickListener(this);
			// hint for mandatory fields
			mAutoCompleteTextView.setHint(Utility
					.getHintForCompulsoryFields("Customer Name"));
			mCountryCodeEditText.setHint("ISD Code");
			mClientNumberText.setHint("Mobile Number");
			mCountryCodeEditText.setHintTextColor(Color.BLACK);
			mClientNumberText.setHintTextColor(Color.BLACK);

			mEmailText.setHintTextColor(Color.BLACK);
			mAddressText.setHintTextColor(Color.BLACK);

			add_event_button = (ImageButton)rootView.findViewById(R.id.add_event_button);
			add_event_button.setOnClickListener(UpdateCustomerActivity.sGetInstance());

			// On first creation event_list_count is 0, so the && stops before date_of_event is
			// read. The checkbox and the add button then start hidden, with the checkbox unticked.
			if(isChoiceSelected()){
				eventSMSCheckBox.setVisibility(View.VISIBLE);
				add_event_button.setVisibility(View.VISIBLE);
			}else{
				eventSMSCheckBox.setVisibility(View.GONE);
				eventSMSCheckBox.setChecked(false);
				add_event_button.setVisibility(View.GONE);
			}
			// Customer fields are filled before the event rows are built; the rows depend only on
			// the lists that mFillDataForCustomerEvents fills next.
			mFillDataForUpdate();
			
			// Fresh parallel lists for this view. Every row adds one spinner, one date button and
			// one delete button at the same index.
			sGetInstance().event_type_spinner = new ArrayList<Spinner>();
			sGetInstance().event_date= new ArrayList<Button>();
			sGetInstance().delete_button = new ArrayList<ImageButton>();
			
			mFillDataForCustomerEvents();
			
			// When stored events exist, one row is built per date: birthdays first with spinner
			// position 0, then anniversaries with 1, then others with 2. eventUpdateFlage tells
			// the save to treat the events as existing ones.
			if((updateBirthday.size() != 0) || (updateAnniversary.size() != 0) || (updateOther.size() != 0)){
				sGetInstance().eventUpdateFlage =true;
				for (int i = 0; i < updateBirthday.size(); i++) {
					LinearLayout bi = (LinearLayout) inflater.inflate(R.layout.event_row, null);
					delete_more = (ImageButton)bi.findViewById(R.id.delete_event_button);
					date_of_event = (Button) bi.findViewById(R.id.event_Date);
					event_spinner = (Spinner) bi.findViewById(R.id.event_type);

					sGetInstance().event_type_spinner.add((Spinner) bi.findViewById(R.id.event_type));
					sGetInstance().event_date.add((Button) bi.findViewById(R.id.event_Date));

					// The row just added sits at index event_list_count, which is only true while
					// the count started this build at 0.
					sGetInstance().event_date.get(sGetInstance().event_list_count).setOnClickListener(
							(OnClickListener)sGetInstance().getOnClickDoSomething(sGetInstance().event_date.get(sGetInstance().event_list_count)));
					event_spinner.setSelection(0);
					Calendar cal = Calendar.getInstance();
					// The row button shows the formatted date and keeps the raw millis in its tag,
					// so that the picker reopens at that date. formateAndConvertDateToString also
					// makes the checkbox visible.
					cal.setTimeInMillis(updateBirthday.get(i));
					date_of_event.setText(sGetInstance().formateAndConvertDateToString(cal));
					date_of_event.setTag(cal.getTimeInMillis());

					sGetInstance().delete_button.add((ImageButton)bi.findViewById(R.id.delete_event_button));
					// Indexing by i matches event_list_count here because birthday rows are added
					// first, from index 0.
					sGetInstance().delete_button.get(i).setOnClickListener(sGetInstance().getOnClickDelete(delete_more));

					LinearLayout lLayouti = (LinearLayout) rootView.findViewById(R.id.parent_linear_layout);
					lLayouti.addView(bi);
					sGetInstance().event_list_count = sGetInstance().event_list_count+1;
				}

				for (int i = 0; i < updateAnniversary.size(); i++) {
					LinearLayout bi = (LinearLayout) inflater.inflate(R.layout.event_row, null);
					delete_more = (ImageButton)bi.findViewById(R.id.delete_event_button);
					date_of_event = (Button) bi.findViewById(R.id.event_Date);
					event_spinner = (Spinner) bi.findViewById(R.id.event_type);

					sGetInstance().event_type_spinner.add((Spinner) bi.findViewById(R.id.event_type));
					sGetInstance().event_date.add((Button) bi.findViewById(R.id.event_Date));
					sGetInstance().event_date.get(sGetInstance().event_list_count).setOnClickListener(
							(OnClickListener)sGetInstance().getOnClickDoSomething(sGetInstance().event_date.get(sGetInstance().event_list_count)));
					event_spinner.setSelection(1);
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(updateAnniversary.get(i));
					date_of_event.setText(sGetInstance().formateAndConvertDateToString(cal));
					date_of_event.setTag(cal.getTimeInMillis());
					sGetInstance().delete_button.add((ImageButton)bi.findViewById(R.id.delete_event_button));
					sGetInstance().delete_button.get(sGetInstance().event_list_count).setOnClickListener(sGetInstance().getOnClickDelete(delete_more));

					LinearLayout lLayouti = (LinearLayout) rootView.findViewById(R.id.parent_linear_layout);
					lLayouti.addView(bi);
					sGetInstance().event_list_count = sGetInstance().event_list_count+1;
				}
				for (int i = 0; i < updateOther.size(); i++) {
					LinearLayout bi = (LinearLayout) inflater.inflate(R.layout.event_row, null);
					delete_more = (ImageButton)bi.findViewById(R.id.delete_event_button);
					date_of_event = (Button) bi.findViewById(R.id.event_Date);
					event_spinner = (Spinner) bi.findViewById(R.id.event_type);

					sGetInstance().event_type_spinner.add((Spinner) bi.findViewById(R.id.event_type));
					sGetInstance().event_date.add((Button) bi.findViewById(R.id.event_Date));
					sGetInstance().event_date.get(sGetInstance().event_list_count).setOnClickListener(
							(OnClickListener)sGetInstance().getOnClickDoSomething(sGetInstance().event_date.get(sGetInstance().event_list_count)));
					event_spinner.setSelection(2);
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(updateOther.get(i));
					date_of_event.setText(sGetInstance().formateAndConvertDateToString(cal));
					date_of_event.setTag(cal.getTimeInMillis());
					sGetInstance().delete_button.add((ImageButton)bi.findViewById(R.id.delete_event_button));
					sGetInstance().delete_button.get(sGetInstance().event_list_count).setOnClickListener(sGetInstance().getOnClickDelete(delete_more));

					LinearLayout lLayouti = (LinearLayout) rootView.findViewById(R.id.parent_linear_layout);
					lLayouti.addView(bi);
					sGetInstance().event_list_count = sGetInstance().event_list_count+1;
				}
				// With stored rows present, the add button is shown whatever isChoiceSelected
				// decided earlier.
				add_event_button.setVisibility(View.VISIBLE);
			}
			else{
				// No stored events: a single empty row is added at index 0. Its date button keeps
				// the layout's own text until a date is picked.
				LinearLayout b = (LinearLayout) inflater.inflate(R.layout.event_row, null);
				delete_more = (ImageButton)b.findViewById(R.id.delete_event_button);
				date_of_event = (Button) b.findViewById(R.id.event_Date);
				event_spinner = (Spinner) b.findViewById(R.id.event_type);

				sGetInstance().event_type_spinner.add((Spinner) b.findViewById(R.id.event_type));
				sGetInstance().event_date.add((Button) b.findViewById(R.id.event_Date));

				sGetInstance().event_date.get(0).setOnClickListener(
						(OnClickListener)sGetInstance().getOnClickDoSomething(sGetInstance().event_date.get(0)));

				sGetInstance().delete_button.add((ImageButton)b.findViewById(R.id.delete_event_button));
				sGetInstance().delete_button.get(0).setOnClickListener(sGetInstance().getOnClickDelete(delete_more));

				LinearLayout lLayout = (LinearLayout) rootView.findViewById(R.id.parent_linear_layout);
				lLayout.addView(b);
				sGetInstance().event_list_count = sGetInstance().event_list_count+1;
			}
			// Runs after the rows are built, so the ticked state from the database overrides the
			// unticked state set above.
			checkAlreadyHaveEventReminders();
			
			return rootView;
		}

		/*
		 * method is used to check already have reminders for customer events
		 */
		private void checkAlreadyHaveEventReminders(){
			mAppointmentDatabaseAdapter.open();
			// The box is ticked exactly when the database already has an event reminder for this
			// customer.
			if(mAppointmentDatabaseAdapter.checkEventReminderForCustomer(mUpdateCustomerActivity.mCustomerId)){
				eventSMSCheckBox.setChecked(true);
			}
			else{
				eventSMSCheckBox.setChecked(false);
			}
			mAppointmentDatabaseAdapter.close();
		}
		
		private static boolean isChoiceSelected() {
			// The count check comes first, so date_of_event is read only once at least one row has
			// been built.
			if(sGetInstance().event_list_count != 0 && date_of_event.getText() != "Date"){
				sGetInstance().add_event_flage = true;
			}
			else{
				sGetInstance().add_event_flage = false;
			}
			return sGetInstance().add_event_flage;
		}


		/**
		 * Method to fill customer details in the appropriate fields for
		 * updating
		 */
		private void mFillDataForUpdate() {
			// The initials badge shows "$" unless a customer loads. For example, the name "maria"
			// gives "M" and looks up the drawable "contact_initial_circle_m"; if there is none
			// (resId 0) the generic circle is used.
			String initial = "$";
			// With customer id 0 the database is not touched and the form stays blank.
			if (sGetInstance().mCustomerId != 0) {
				mAppointmentDatabaseAdapter.open();
				Cursor cursor = mAppointmentDatabaseAdapter
						.fetchCustomer(sGetInstance().mCustomerId);
				if (cursor != null && cursor.moveToFirst()) {
					String customerName = cursor.getString(cursor.getColumnIndex("customerName"));
					initial = String.valueOf(customerName.charAt(0)).toUpperCase(Locale.getDefault());
					mAutoCompleteTextView.setText(customerName);
					mAutoCompleteTextView.setSelection(mAutoCompleteTextView
							.getText().length());
					mCountryCodeEditText
							.setText(cursor.getString(cursor.getColumnIndex("countryCode")));
					mClientNumberText
							.setText(cursor.getString(cursor.getColumnIndex("phoneNumber")));

					mEmailText
							.setText(cursor.getString(cursor.getColumnIndex("email")));
					mAddressText.setText(cursor.getString(cursor
							.getColumnIndex("address")));
					mNotes.setText(cursor.getString(cursor
							.getColumnIndex("customerNote")));

					// The stored photo path replaces the "" set in onCreate, so a later save keeps
					// the existing photo unless a new one is picked.
					mContactPhotoPath = cursor.getString(cursor.getColumnIndex("contactPhoto"));

				}
				if (!cursor.isClosed())
					cursor.close();
				mAppointmentDatabaseAdapter.close();
			}

			// setText on an AutoCompleteTextView can open its suggestion list, so the list is
			// closed here.
			mAutoCompleteTextView.dismissDropDown();

			// Adds the leading '+' whenever the country-code field gains or loses focus.
			mCountryCodeEditText.setOnFocusChangeListener(this);
			File imgFile = new File(mContactPhotoPath);
			if (imgFile.exists()) {
				// The photo is decoded at 80 by 80; if decoding yields no bitmap, the initials
				// badge is used as if no file existed.
				Bitmap myBitmap = Utility.decodeFile(imgFile, 80, 80, true);
				if(myBitmap != null){
					sContactImageView.setVisibility(View.VISIBLE);
					sContactInitialTextView.setVisibility(View.GONE);
					sContactImageView.setImageBitmap(myBitmap);
				}else{
					sContactImageView.setVisibility(View.GONE);
					sContactInitialTextView.setVisibility(View.VISIBLE);
					sContactInitialTextView.setText(initial);
					String mapStr = initial.toLowerCase(Locale.getDefault());
					int resId = getResources().getIdentifier("contact_initial_circle_" + mapStr, "drawable", getActivity().getPackageName());
					if(resId != 0)
						sContactInitialTextView.setBackgroundResource(resId);
					else
						sContactInitialTextView.setBackgroundResource(R.drawable.contact_initials_circle);
				}

			} else {
				sContactImageView.setVisibility(View.GONE);
				sContactInitialTextView.setVisibility(View.VISIBLE);
				sContactInitialTextView.setText(initial);
				String mapStr = initial.toLowerCase(Locale.getDefault());
				int resId = getResources().getIdentifier("contact_initial_circle_" + mapStr, "drawable", getActivity().getPackageName());
				if(resId != 0)
					sContactInitialTextView.setBackgroundResource(resId);
				else
					sContactInitialTextView.setBackgroundResource(R.drawable.contact_initials_circle);
			}

		}

		
		/**
		 * Each cursor row may carry birthday, anniversary and other values; only positive values
		 * go into the matching list. For example, a row with birthday set and other 0 adds one
		 * birthday. The lists are rebuilt on every call, and any exception is dropped silently,
		 * keeping what was collected so far.
		 */
		private void mFillDataForCustomerEvents(){
			try{
				updateBirthday = new ArrayList<Long>();
				updateAnniversary = new ArrayList<Long>();
				updateOther = new ArrayList<Long>();
				if (sGetInstance().mCustomerId != 0) {
					mAppointmentDatabaseAdapter.open();
					Cursor cursor = mAppointmentDatabaseAdapter.fetchCustomerEvents(sGetInstance().mCustomerId);
					if (cursor != null && cursor.moveToFirst()){
						do {
							if(cursor.getLong(cursor.getColumnIndex("birthday")) > 0){
								updateBirthday.add(cursor.getLong(cursor.getColumnIndex("birthday")));
							}
							if(cursor.getLong(cursor.getColumnIndex("anniversary")) > 0){
								updateAnniversary.add(cursor.getLong(cursor.getColumnIndex("anniversary")));
							}
							if(cursor.getLong(cursor.getColumnIndex("other")) > 0){
								updateOther.add(cursor.getLong(cursor.getColumnIndex("other")));
							}
						} while (cursor.moveToNext());
					}
					if (!cursor.isClosed())
						cursor.close();
					mAppointmentDatabaseAdapter.close();
				}

			}catch(Exception e){

			}
		}

		/**
		 * Method to validate all the input fields
		 */
		private static boolean validateAllFields() {
			// The '+' prefix is applied before validating. Only the customer name is required; if
			// it is blank, focus moves to it and a toast appears.
			boolean isValid = true;
			checkCountryCode();
			
			if (mAutoCompleteTextView.getText().length() == 0) {
				isValid = false;
				mAutoCompleteTextView.requestFocus();
				Toast.makeText(sGetInstance(), "Please enter client name",
						Toast.LENGTH_LONG).show();
			}

			return isValid;
		}

		/**
		 * method to save customer details
		 * 
		 */
		public static void saveOrUpdateCustomer(boolean isFromBackButton) {
			// Order matters: the photo is copied before updateCustomer so that the new path is
			// stored, and events are written before the old reminders are cleared and new ones
			// scheduled from the current rows. The isFromBackButton argument is not read.
			if (validateAllFields()) {
				mAppointmentDatabaseAdapter.open();

				String notes = "";

				if (!mNotes.getText().equals("")) {
					notes = mNotes.getText().toString();
				}

				/*
				 * updated customer details
				 */

				String country="";
				String number="";
				// Code and number are stored only when the trimmed number is longer than one
				// character. For example, "5" stores both as empty.
				if (mClientNumberText.getText().toString().trim().length() > 1){
					country = mCountryCodeEditText.getText().toString();
					number = mClientNumberText.getText().toString();
				}

				// Set only after a new image was picked in this screen, because onCreate clears
				// it.
				if (mSelectedImagePath != null
						&& mSelectedImagePath.length() != 0) {
					/*
					 * Function called to save contact photo in the picture path
					 */
					saveContactPhoto();
				}

				long updated = mAppointmentDatabaseAdapter.updateCustomer(sGetInstance().mCustomerId,
						mAutoCompleteTextView.getText().toString(),
						country, number, 
						mEmailText.getText().toString(), mAddressText.getText()
								.toString(), notes, mContactPhotoPath ,false);

				// Events are saved straight from the live row widgets. eventUpdateFlage tells the
				// adapter whether the rows came from stored events.
				mAppointmentDatabaseAdapter.AddOrUpdateEvents(sGetInstance().mCustomerId, 
						sGetInstance().event_date, sGetInstance().event_type_spinner,sGetInstance().eventUpdateFlage);
				
				// Removes every existing alarm, SMS history entry and reminder record for the
				// customer, so the scheduling below starts from nothing.
				sGetInstance().deleteAllCustomerReminder(sGetInstance().mCustomerId);
				
				mAppointmentDatabaseAdapter.close();
				
				// Runs after the adapter is closed; assignRemindersToCustomer opens its own.
				if(eventSMSCheckBox.isChecked()){
					decideAndAssignSMSReminderToCustomer(mAutoCompleteTextView.getText().toString(),
							mClientNumberText.getText().toString());
				}
				
				// A positive update result sets the reload flag for the appointment list and
				// closes the screen; otherwise the screen stays open with an error toast.
				if (updated > 0) {
					Utility.sIsReloadingAppointment = true;
					Toast.makeText(sGetInstance(),
							"Customer updated Successfully", Toast.LENGTH_SHORT)
							.show();
					sGetInstance().finish();

				} else {
					Toast.makeText(sGetInstance(),
							"Problem in database operation", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		/**
		 * method is used to decide type of event and asssign the date to
		 * create an remiders
		 */
		static void decideAndAssignSMSReminderToCustomer(String cName, String cNumber) {

			for (int i = 0; i < sGetInstance().event_date.size(); i++) {
				long mSMSEventDate = mAppointmentDatabaseAdapter.convertToLong(sGetInstance().event_date.get(i).getText().toString());

				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(mSMSEventDate);
				// Adds nine hours, then zeros minutes, seconds and millis. A date parsed as
				// midnight becomes 09:00 the same day.
				calendar.add(Calendar.HOUR_OF_DAY, 9);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				mSMSEventDate = calendar.getTimeInMillis();

				if(validateBirthDayReminderToCustomer(mSMSEventDate)){
					boolean bday;

					if (sGetInstance().event_type_spinner.get(i).getSelectedItemPosition() == 0) {
						bday = true;
						// The same time is passed as both event date and reminder date, with
						// status 1 and empty type and location text.
						assignRemindersToCustomer(mUpdateCustomerActivity,
								sGetInstance().mCustomerId, 
								mSMSEventDate, mSMSEventDate,cName, cNumber,1 ,"" ,"" ,
								bday);
					} else if (sGetInstance().event_type_spinner.get(i).getSelectedItemPosition() == 1) {
						bday = false;
						assignRemindersToCustomer(mUpdateCustomerActivity,
								sGetInstance().mCustomerId, 
								mSMSEventDate, mSMSEventDate,cName, cNumber, 1 ,"" ,"" ,
								bday);
					}
				}
			}
		}

		/**
		 * method is used to verify birthday or anniversary date to set
		 * reminder if reminder date passed do not set reminder
		 * */
		static boolean validateBirthDayReminderToCustomer(long mSMSEventDate) {
			boolean valid;
			Calendar currentCalendar = Calendar.getInstance();
			Calendar Eventcalendar = Calendar.getInstance();
			Eventcalendar.clear();
			Eventcalendar.setTimeInMillis(mSMSEventDate);
			if (Eventcalendar.getTimeInMillis() > currentCalendar.getTimeInMillis()) {
				valid = true;
			} else {
				valid = false;
			}
			return valid;
		}

		/**
		 * Method is used to set reminders for customer Birthday and
		 * Anniversary
		 */
		static void assignRemindersToCustomer(Context context, int customerId,
				long eventDate, long reminderDate, String cName,
				String cNumber , int mSMSStatus , String symptomText , String doctorText , boolean isBirthdayEvent) {
			String defaultBody = ""; 
			String defaultTemp = ""; 
			String finalBody = "";
			boolean isBirthday = isBirthdayEvent;

			// The current time cast to int keeps only its low 32 bits, so two calls within the
			// same millisecond get the same code.
			int requestCode = (int) System.currentTimeMillis();
			mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(context);
			mSharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			mAppointmentDatabaseAdapter.open();
			mAppointmentDatabaseAdapter.saveCustomerEventsReminder(customerId,
					reminderDate, requestCode);

			Utility.setAutoSMSEventReminder(context, eventDate, reminderDate,
					customerId, requestCode, isBirthday);

			// Index 0 is a placeholder entry; indexes 1 to 4 are the tags replaced below.
			ArrayList<String> tagList = new ArrayList<String>();
			tagList.add("Insert Tag");
			tagList.add("#customerName#");
			tagList.add("#Appt-DateTime#");
			tagList.add("#Appt-Type#");
			tagList.add("#Appt-Location#");

			// Save status to History
			/*
			 * Create text message to show over the message panel
			 */
			if(isBirthday){
				// The saved template from preferences wins; the literal text is used only when no
				// template is stored.
				defaultBody = "Many happy returns of the day! Have a wonderful time & a very Happy Birthday.";
				defaultTemp = mSharedPrefs.getString(ConstantsBunch.KEY_BIRTHDAY_SMS, defaultBody);
				finalBody = defaultTemp;
			}else{
				defaultBody = "A very happy Wedding Anniversary to a wonderful couple! May the love that you share last a lifetime.";
				defaultTemp = mSharedPrefs.getString(ConstantsBunch.KEY_ANNIVERSARY_SMS, defaultBody);
				finalBody = defaultTemp;
			}

			String appointmentExactTime = "";

			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.setTimeInMillis(eventDate);

			// The user's date format, with hours, minutes and AM/PM appended, is used for both the
			// event time and the scheduled time. Because callers pass equal dates, both strings
			// come out the same.
			String dateFormat = mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");

			SimpleDateFormat formatter = new SimpleDateFormat(dateFormat + " hh:mm a", Locale.getDefault());
			appointmentExactTime = formatter.format(calendar.getTime());

			String scheduledAt = "";

			SimpleDateFormat dateFormate = new SimpleDateFormat(dateFormat + " hh:mm a", Locale.getDefault());
			scheduledAt = dateFormate.format(reminderDate);

			// Append customer name 
			if (finalBody.contains(tagList.get(1))) {
				finalBody = finalBody.replace(tagList.get(1), mAutoCompleteTextView
						.getText().toString());
			} else {
				finalBody = finalBody.replace(tagList.get(1), "");
			}
			// append exact event time 
			if (finalBody.contains(tagList.get(2))) {
				finalBody = finalBody.replace(tagList.get(2), appointmentExactTime);
			} else {
				finalBody = finalBody.replace(tagList.get(2), "");
			}
			// append type of event
			if (finalBody.contains(tagList.get(3))) {
				// The type and location tags take symptomText and doctorText, which this class
				// always passes as empty strings, so those tags disappear from the message.
				finalBody = finalBody.replace(tagList.get(3), symptomText);
			} else {
				finalBody = finalBody.replace(tagList.get(3), "");
			}
			// append location of event
			if (finalBody.contains(tagList.get(4))) {
				finalBody = finalBody.replace(tagList.get(4), doctorText);
			} else {
				finalBody = finalBody.replace(tagList.get(4), "");
			}

			// While not purchased, a resource string is appended to every message body.
			if (mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO").equals("NO")){
				finalBody += mUpdateCustomerActivity.getResources().getString(R.string.zalnono_add_string);
			}
			/*
			 * save status to database
			 */
			if(isBirthday){
				// The history entry is labeled as a scheduled birthday or anniversary, linked by
				// requestCode to the alarm.
				mAppointmentDatabaseAdapter.saveStatusToSentHistory(cName,
						cNumber, "Birthday scheduled", scheduledAt,
						finalBody , appointmentExactTime, symptomText,doctorText, requestCode );
			}else{
				mAppointmentDatabaseAdapter.saveStatusToSentHistory(cName,
						cNumber, "Anniversary scheduled", scheduledAt,
						finalBody , appointmentExactTime, symptomText,doctorText, requestCode );
			}

			mAppointmentDatabaseAdapter.close();
		}

		@Override
		public void onFocusChange(View view, boolean haveFocus) {
			// Fires both when the field gains focus and when it loses it.
			checkCountryCode();
		}

		/**
		 * method is used to check country code if not added then add + at first
		 */
		private static void checkCountryCode() {
			// Prefixes '+' only when the trimmed text is non-empty and contains no '+' anywhere.
			// "91" becomes "+91", while "+91", "9+1" and "" stay as they are.
			String mCountryCode = mCountryCodeEditText.getText().toString()
					.trim();
			int count = Utility.countChars(mCountryCode, '+');
			if (!mCountryCode.startsWith("+") && count == 0) {
				if (mCountryCodeEditText.getText().toString().trim().length() > 0) {
					mCountryCodeEditText.setText("+" + mCountryCode);
				}
			}
		}

		@Override
		public void onClick(View v) {
			// The photo chooser opens only once a name is entered; otherwise a toast asks for the
			// details first.
			if (mAutoCompleteTextView.getText().toString().trim().length() > 0) {
				ContactPhotoChooserDialog photoChooserDialog = new ContactPhotoChooserDialog();

				photoChooserDialog.show(getFragmentManager(), "chooser");
			} else {
				Toast.makeText(mUpdateCustomerActivity,
						"Enter customer details first", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	// delete customer button
	public void onCancelButtonTap(View v) {
		// The delete confirmation can also be opened from the title-bar delete button in onClick.
		DeleteCustomerConfirmationDialog deleteConfirmationDialog = new DeleteCustomerConfirmationDialog();
		deleteConfirmationDialog.show(getSupportFragmentManager(),
				"customer_delete_confirm_dialog");
	}

	// save & update customer button
	public void onSaveButtonTap(View v) {
		// Does the same as the title-bar save button.
		EditCustomerDetailsFragment.saveOrUpdateCustomer(false);
	}

	/**
	 * Stored event dates in millis, filled by mFillDataForCustomerEvents and read only while the
	 * edit fragment builds its rows.
	 */
	static ArrayList<Long> updateBirthday ;
	static ArrayList<Long> updateAnniversary ;
	static ArrayList<Long> updateOther ;
	/**
	 * Parallel row lists, recreated in the edit fragment's onCreateView and kept the same length
	 * as event_list_count.
	 */
	ArrayList<Spinner> event_type_spinner;
	/**
	 * The date the picker opens at, taken from the tapped button's tag or from today.
	 */
	private int myYear;
	private int myMonth;
	private int myDay;
	/**
	 * The date button whose picker is open; onDateSet writes the chosen date into it.
	 */
	Button btn;
	ArrayList<Button> event_date;
	ArrayList<ImageButton> delete_button;
	ImageButton delbtn;

	String event_type;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.eventSMS:
			// Before purchase the tick is undone and the upgrade dialog is shown; after purchase
			// the tick stays as the user set it.
			if(mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO").equals("NO")){
				eventSMSCheckBox.setChecked(false);
				ProPramotionalDialog purchaseDialog = new ProPramotionalDialog();
				purchaseDialog.show(getSupportFragmentManager(), "purchase_dialog");
			}
			break;
		case R.id.add_event_button:
			// Adding the first row hides and unticks the checkbox. It becomes visible again when a
			// date is formatted into a row.
			if(event_list_count == 0){
				eventSMSCheckBox.setVisibility(View.GONE);
				eventSMSCheckBox.setChecked(false);
			}
			addDynamicView();
			break;
			
		case R.id.removeAdsButton:
			ProPramotionalDialog purchaseDialog = new ProPramotionalDialog();
			purchaseDialog.show(getSupportFragmentManager(), "purchase_dialog");
			break;
		case R.id.save_appointment_textview:
			EditCustomerDetailsFragment.saveOrUpdateCustomer(false);
			break;

		case R.id.delete_customer_textview:
			DeleteCustomerConfirmationDialog dialog = new DeleteCustomerConfirmationDialog();
			dialog.show(getSupportFragmentManager(), "customer_delete_confirm_dialog");
			break;

		default:
			break;
		}
	}
	/**
	 * Whether an earlier row already has Birthday selected; it is kept between addDynamicView
	 * calls.
	 */
	boolean flage = false;
	@SuppressLint("InflateParams") 
	public void addDynamicView() {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout b = (LinearLayout) inflater.inflate(R.layout.event_row, null);

		ImageButton delete_more = (ImageButton)b.findViewById(R.id.delete_event_button);
		delete_button.add((ImageButton)b.findViewById(R.id.delete_event_button));
		delete_more.setOnClickListener(getOnClickDelete(delete_more));
		
		Spinner event_select = (Spinner) b.findViewById(R.id.event_type);
		event_type_spinner.add(event_select);
		// Scans every row except the new one and stops at the first row showing "Birthday". With
		// no earlier rows the loop does not run, and flage keeps its value from the previous call.
		for(int i=0;i< event_type_spinner.size()-1;i++){
			if(event_type_spinner.get(i).getSelectedItem().toString().equals("Birthday")){
				flage = true;
				break;
			}else{
				flage = false;
			}
		}
		if(flage){
			event_select.setSelection(1);
		}
		// Only a row added while no rows exist gets the adapter that offers Birthday.
		if(sGetInstance().event_list_count == 0){
			event_select.setAdapter(event_type_withBirthday_adapter);
		}
		event_date.add((Button) b.findViewById(R.id.event_Date));
		for(int i=0;i< event_date.size();i++){
			// Every date button is rebound, and each listener captures its own button.
			event_date.get(i).setOnClickListener((OnClickListener)sGetInstance().getOnClickDoSomething(event_date.get(i)));
		}
		LinearLayout lLayout = (LinearLayout) findViewById(R.id.parent_linear_layout);
		lLayout.addView(b);
		
		// The new row sits at index event_list_count because the count has not been incremented
		// yet.
		if(event_date.get(event_list_count).getText() != "Date"){
			EditCustomerDetailsFragment.add_event_button.setVisibility(View.GONE);
		}
		event_list_count = event_list_count+1;
	}
	
	/**
	 * Returns a listener bound to one row's delete button. It finds that button's index by
	 * identity, removes the entry from all three lists, removes the row view and decrements the
	 * count. It then resets the add button and the checkbox to match the remaining rows.
	 */
	View.OnClickListener getOnClickDelete(final ImageButton button) {
		return new OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean addButtonFlage = false;
				delbtn = button;
				for(int i=0;i< event_list_count;i++){
					if(delete_button.get(i) == delbtn){
						delete_button.remove(i);
						event_date.remove(i);
						event_type_spinner.remove(i);
						
						LinearLayout lLayout = (LinearLayout) findViewById(R.id.parent_linear_layout);
						// The row removed from the container is the delete button's parent view.
						lLayout.removeView((View) v.getParent());
						event_list_count = event_list_count-1;
					}
				}
				// The add button is shown when no rows remain or the last row has a date. It is
				// hidden again below if any row still shows "Date".
				if(event_list_count == 0 || !event_date.get(event_list_count -1).getText().toString().equals("Date")){
					EditCustomerDetailsFragment.add_event_button.setVisibility(View.VISIBLE);
				}
				for(int i=0;i< event_list_count;i++){
					if(event_date.get(i).getText().toString().equals("Date")){
						addButtonFlage = true;
						break;
					}else{
						addButtonFlage = false;
					}
				}
				if(addButtonFlage){
					EditCustomerDetailsFragment.add_event_button.setVisibility(View.GONE);
				}
				// With no rows left there is nothing to remind about, so the checkbox is hidden
				// and unticked.
				if(event_list_count == 0){
					eventSMSCheckBox.setVisibility(View.GONE);
					eventSMSCheckBox.setChecked(false);
				}
			}
		};
	}

	/**
	 * Returns a listener that opens a date picker at the date in the tapped button's tag, or at
	 * today if the button has no tag. It records the row's button in btn so that onDateSet knows
	 * which row to update.
	 */
	View.OnClickListener getOnClickDoSomething(final Button button) {
		return new OnClickListener() {
			@Override
			public void onClick(final View v) {

				Calendar c = Calendar.getInstance();
				long previous_date = c.getTimeInMillis();
				
				if(v.getTag() != null){
					previous_date = (Long) v.getTag();
				}
				c.setTimeInMillis(previous_date);
				
				myYear = c.get(Calendar.YEAR);
				myMonth = c.get(Calendar.MONTH);
				myDay = c.get(Calendar.DAY_OF_MONTH);
			
				DatePickerDialog dialog = new DatePickerDialog(UpdateCustomerActivity.this,
						myDateSetListener, myYear,myMonth, myDay);
				dialog.show();
				// The dialog reports back only after the user picks a date, so setting btn after
				// show() still happens before onDateSet runs.
				btn = button;
			}
		};
	}
	
	/**
	 * Writes the picked date into the button stored in btn: the millis go into the tag and the
	 * formatted text into the label. It then recomputes the add button's visibility the same way
	 * the delete listener does.
	 */
	private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			boolean addButtonFlage = false;
			
			Calendar cal = Calendar.getInstance();
			// Only year, month and day change, so the tag keeps the current time of day. Saving
			// reads the formatted text through convertToLong, not this tag.
			cal.set(year, monthOfYear, dayOfMonth);
			
			for(int i=0;i< event_date.size();i++){
				if(event_date.get(i) == btn){
					
					event_date.get(i).setTag(cal.getTimeInMillis());
					event_date.get(i).setText(formateAndConvertDateToString(cal));
				}
				// These visibility checks run once per button inside the outer loop, and only the
				// final state matters.
				if(event_list_count == 0 || !event_date.get(event_list_count -1).getText().toString().equals("Date")){
					EditCustomerDetailsFragment.add_event_button.setVisibility(View.VISIBLE);
				}
				for(int j=0;j< event_list_count;j++){
					if(event_date.get(j).getText().toString().equals("Date")){
						addButtonFlage = true;
						break;
					}else{
						addButtonFlage = false;
					}
				}
				if(addButtonFlage){
					EditCustomerDetailsFragment.add_event_button.setVisibility(View.GONE);
				}
			}
		}
	};
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case ID_DATEPICKER:
			Toast.makeText(mUpdateCustomerActivity, "" + myYear + myMonth + myDay,Toast.LENGTH_LONG).show();
			return new DatePickerDialog((Context) this, myDateSetListener,
					myYear, myMonth, myDay);
		}
		return null;
	}

	static final int ID_DATEPICKER = 0;

	public String formateAndConvertDateToString(Calendar calendar){
		// Formats with the preferred pattern, defaulting to "dd-MMM-yyyy". As a side effect it
		// makes the SMS checkbox visible, so any row that gets a date reveals it.
		String dateFormat = mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
		String str =  formatter.format(calendar.getTime());
		eventSMSCheckBox.setVisibility(View.VISIBLE);
		return str;
	}

	@Override
	public void onClickPurchase() {

		// Opens the store listing for the upgraded app. If no activity can handle the intent, the
		// exception is caught and a toast is shown.
		try {
			this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=zalnono.appointmentmanagerpro")));
		}
		catch (Exception e) {
			Toast.makeText(this, "Google Play not found", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see zalnono.android.appointmentmanager.SPInAppBillingHandler.PurchaseStatusEvent#onGetPurchaseResults(int)
	 * Get in app purchase results on call back
	 */
	@Override
	public void onGetPurchaseResults(int purchaseStatus) {
		// Status 1 (new purchase) and 2 (already owned) both unlock the Pro state; -1, 0, 3 and
		// any other code show only a toast.
		if(purchaseStatus == 1){
			Toast.makeText(this, "Congratulations, you have successfully upgraded with Pro", Toast.LENGTH_SHORT).show();
			resetDataForPurchased();
		}
		else if(purchaseStatus == 2){
			Toast.makeText(this, "Congratulations, already upgraded with Pro", Toast.LENGTH_SHORT).show();
			resetDataForPurchased();
		}
		else if(purchaseStatus == -1){
			Toast.makeText(this, "Problem setting up In-app Billing", Toast.LENGTH_LONG).show();
		}
		else if(purchaseStatus == 0){
			Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
		}
		else if(purchaseStatus == 3){
			Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
		}
		else{
			Toast.makeText(this, "Please try after some time", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * reset banner, interstial andshow add button flag and destroy objects 
	 */
	private void resetDataForPurchased(){
		// Persisting "YES" means later displayGoogleAd calls skip ads and the billing handler, and
		// eventSMS clicks are no longer undone.
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString("IsRemoveAddItemPurchased", "YES");
		editor.commit();

		this.mAdView.setVisibility(View.GONE);
		mRemoveAdsButton.setVisibility(View.GONE);
		eventSMSCheckBox.setChecked(true);
		this.mAdView = null;
		// Clearing the interstitial stops onDestroy from showing it.
		this.mInterstitialAd = null;
		this.mBillingHandler = null;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
	 * Manage contact photo activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1101 goes to the billing helper when one exists. Any other OK result with data is
		// treated as a picked image, whether it came from the camera or the gallery.
		IabHelper helper = null;

		if(mBillingHandler != null) {
			helper = mBillingHandler.getInAppHelper();
		}

		if(helper != null && requestCode == 1101){
			helper.handleActivityResult(requestCode, resultCode, data);
		}else {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				if (data != null && data.getData() != null) {
					// The old stored path is dropped; saveContactPhoto sets the new one on save
					// from mSelectedImagePath.
					mContactPhotoPath = "";
					Uri selectedImageUri = data.getData();
					mSelectedImagePath = getPath(selectedImageUri);
					Bitmap mPhotoBitmap;
					File file = new File(mSelectedImagePath);

					mPhotoBitmap = Utility.decodeFile(file, 80, 80, true);
					
					if(mPhotoBitmap != null){
						sContactInitialTextView.setVisibility(View.GONE);
						sContactImageView.setVisibility(View.VISIBLE);
						sContactImageView.setImageBitmap(mPhotoBitmap);
					}else{
						Toast.makeText(this, "Not supported. Please choose another photo.",Toast.LENGTH_LONG).show();
						sContactImageView.setVisibility(View.GONE);
						sContactInitialTextView.setVisibility(View.VISIBLE);
						String name = mAutoCompleteTextView.getText().toString();
						// A blank name becomes "-" so that charAt(0) always has a character to
						// read.
						if(name.trim().length() == 0)
							name = "-";
						String mapStr = String.valueOf(name.charAt(0)).toUpperCase(Locale.getDefault());
						sContactInitialTextView.setText(mapStr);
					}

				}
			}
		}
	}



	@SuppressWarnings({ "unused", "deprecation" })
	public static Bitmap getResizedBitmap(Bitmap image, int newHeight,
			int newWidth) {
		// Each axis is scaled on its own, so the aspect ratio can change. For example, 200 by 100
		// resized to newHeight 80 and newWidth 80 gives a width scale of 0.4 and a height scale of
		// 0.8. Note that the height parameter comes first.
		int width = image.getWidth();
		int height = image.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}

	public String getPath(Uri uri) {
		// Resolves a content uri to a file path by reading the MediaStore DATA column from the
		// first row of the query.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	@Override
	protected void onDestroy() {
		// The banner is destroyed, and a loaded interstitial is shown as the screen closes, after
		// super.onDestroy.
		super.onDestroy();
		if (mAdView != null) {
			mAdView.destroy();
		}
		mBillingHandler = null;
		// show the interstitial ad, if one was loaded, when leaving the screen
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	/**
	 * Dialog fragment to choose photo
	 */
	public static class ContactPhotoChooserDialog extends DialogFragment {
		private String[] mChooserList = { "Take photo", "Choose image" };

		@SuppressLint("InflateParams") 
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// A list dialog with two choices. Both intents are started on the hosting activity, so
			// the result arrives at that activity's onActivityResult, and the dialog dismisses
			// after either choice.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Select Contact Photo");

			LayoutInflater contactImageChooser = getActivity()
					.getLayoutInflater();
			View view = contactImageChooser.inflate(
					R.layout.contact_photo_layout, null);

			ListView photoChooserList = (ListView) view
					.findViewById(R.id.photo_chooser_list);

			ArrayAdapter<String> photoChooserAdapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_list_item_1,
					mChooserList);
			photoChooserList.setAdapter(photoChooserAdapter);

			photoChooserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {

					switch (position) {
					case 0:
						// take photo from camera
						Intent intentCamera = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						getActivity().startActivityForResult(intentCamera, FROM_CAMERA);
						break;
					case 1:
						// get photo from gallery
						Intent intentGallery = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intentGallery.setType("image/*");
						getActivity().startActivityForResult(intentGallery, FROM_GALLERY);
						break;
					}
					dismiss();
				}
			});

			builder.setView(view);
			return builder.create();
		}
	}

	/*
	 * individual customer history fragment
	 */
	public static class CustomerHistoryFragment extends Fragment {
		private ListView mHistoryListView;
		private TextView mAppNotFoundTextView;

		@Override
		public View onCreateView(final LayoutInflater inflater,
				final ViewGroup container, Bundle savedInstanceState) {
			// Inflate the layout for this fragment
			View rootView = inflater.inflate(R.layout.history_fragment_layout,
					container, false);

			mHistoryListView = (ListView)rootView.findViewById(R.id.appointment_listview);
			mAppNotFoundTextView = (TextView)rootView.findViewById(R.id.appointment_not_found);

			mPopulateHistory();

			return rootView;
		}

		/**
		 * method to populate history
		 */
		private void mPopulateHistory(){
			// Resets the count, loads this customer's appointments and shows either the list or
			// "No history available". The totals bar is visible only when history exists.
			sHistoryCount = 0;
			mAppointmentDatabaseAdapter.open();
			ArrayList<AppointmentModel> mHistoryList = mAppointmentDatabaseAdapter.fetchAllAppointmentsByCustomer(UpdateCustomerActivity.sGetInstance().mCustomerId);
			mHistoryListView.setAdapter(new HistoryListViewAdapter(sGetInstance(),mHistoryList));
			
			if(mHistoryList.size() == 0){
				mHistoryListView.setVisibility(View.GONE);
				mAppNotFoundTextView.setVisibility(View.VISIBLE);
				mAppNotFoundTextView.setText("No history available");
				mAppointmentDatabaseAdapter.close();
				
				sGetInstance().mBottomLayout.setVisibility(View.GONE);
		
			}else{
				long amount = mAppointmentDatabaseAdapter.getCalculatedAmountOfCompletedAppointmentsByCustomer(sGetInstance().mCustomerId);
				mHistoryListView.setVisibility(View.VISIBLE);
				mAppNotFoundTextView.setVisibility(View.GONE);
				sGetInstance().mBottomLayout.setVisibility(View.VISIBLE);

				/*
				 * get currency from preferences
				 */
				String currency = PreferenceManager.getDefaultSharedPreferences(sGetInstance()).getString("currencyPref", "$");
				// The total is the amount of completed appointments after the currency preference.
				// For example, "$" and 150 display as "$150".
				sGetInstance().mTotalAmountTextView.setText(currency + String.valueOf(amount));
				// The two currencyCheckPref reads use different defaults. With the preference
				// unset the total is shown (default true), but the short-balance label is hidden
				// (default false).
				if(!mSharedPrefs.getBoolean("currencyCheckPref", true)){
					sGetInstance().mTotalAmountTextView.setVisibility(View.GONE);
				}

				sHistoryCount = mHistoryList.size();
				sGetInstance().mHistoryCountTextView.setText(String.valueOf(mHistoryList.size()));
				
				if(!mSharedPrefs.getBoolean("currencyCheckPref", false)){
					sGetInstance().mShortbalanceTextviewLabel.setVisibility(View.GONE);
					mAppointmentDatabaseAdapter.close();
				}else{
					long ShortAmount = mAppointmentDatabaseAdapter.getShortBalance(sGetInstance().mCustomerId);
					sGetInstance().mShortbalanceTextview.setText(String.valueOf(ShortAmount));
					
					mAppointmentDatabaseAdapter.close();
				}
			}
		}
	}

	/**
	 * The message lists up to three appointment dates. The loop stops after index 2, so five dates
	 * show the first three. The count quoted in the longer message is sHistoryCount, not the
	 * number of dates.
	 */
	public static class DeleteCustomerConfirmationDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {	
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Delete");
			mAppointmentDatabaseAdapter.open();
			ArrayList<String> lDatesList = mAppointmentDatabaseAdapter.fetchAppointmentDatesByCustomer(sGetInstance().mCustomerId);
			mAppointmentDatabaseAdapter.close();
			String assignText = "";
			if(lDatesList.size() != 0){
				String assingDateList = "";
				for(int i = 0; i < lDatesList.size(); i++){
					assingDateList += lDatesList.get(i) + "\n";

					if(i == 2)
						break;
				}
				if(lDatesList.size() <= 3){
					assignText = "There are pending appointments for this customer on,\n\n" + assingDateList + "\nAre you sure you want to delete this customer & all their pending appointments?";
				}
				else if(lDatesList.size() > 3){
					assignText = "There are " + sHistoryCount + " appointments of this customer, below are the latest 3,\n\n" + assingDateList+ "\nAre you sure you want to delete this customer & all their pending appointments?";
				}
			}else {
				assignText = "Are you sure you want to delete this customer?";
			}
			builder.setMessage(assignText);
			builder.setPositiveButton(Utility.getHintForDialogButtons("Delete"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					mAppointmentDatabaseAdapter.open();
					// Reminders are cleared first, because their request codes are looked up by
					// customer id before the customer row is deleted.
					sGetInstance().deleteAllCustomerReminder(sGetInstance().mCustomerId);
					// Delete customer
					mAppointmentDatabaseAdapter.deleteCustomerById(sGetInstance().mCustomerId);
					mAppointmentDatabaseAdapter.close();

					sGetInstance().finish();
				}
			}).setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {	
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}
	
	/**
	 * method is used to deactivate the customer's event reminders and delete their SMS history
	 */
	private void deleteAllCustomerReminder(int mCustomerId){
		ArrayList<Integer> allRequestCodes = mAppointmentDatabaseAdapter.getEventSMSReminderCodes(mCustomerId);
		int requestCode = 0;
		for(int i:allRequestCodes){
			requestCode = i;
			if(requestCode != 0){
				Utility.deactivateReminder(this, requestCode, false, true);
				mAppointmentDatabaseAdapter.deleteSMSHistoryByCode(requestCode);
			}
		}
		mAppointmentDatabaseAdapter.flushCustomerEventReminders(mCustomerId);
	}
}
