/*
 * Builds the screen for creating, editing or completing an appointment. onCreate inflates the
 * form, binds every control, and registers this one activity (also kept in the static
 * sThisInstance) as the listener for clicks, spinners, radio groups, focus, touch and text. The
 * intent extras pick the mode: a customer id preloads that customer, a calendar-view launch
 * prefills date and time, any other extras open update mode with the status, payment and
 * next-appointment section, and no extras start a blank new appointment. Default shared
 * preferences set the defaults, labels and visibility, and a BusinessId other than "0" turns on
 * team rules that lock or hide controls. Inline text watchers keep the reminder labels and payment
 * totals in step with typing; the payment watchers read the customer's short balance through
 * AppointmentDatabaseAdapter.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.CalendarScopes;
import java.util.ArrayList;
import java.util.Collections;

import zalnono.android.appointmentmanager.adapters.AddAppointmentFeatureHelpDialog;
import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentTypeModel;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.RemindBeforeSingleChoiceDialogFragment;
import zalnono.android.appointmentmanager.adapters.RepeateTimeModel;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.onlinecal.GsonFactory;

/**
 * A single instance implements every listener interface, so callbacks from all widgets and dialogs
 * reach the same object and share its fields.
 */
@SuppressWarnings("deprecation")
public class AddAppointment extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener,
		View.OnTouchListener, RemindBeforeSingleChoiceDialogFragment.AlertSetReminderListener,
		PurchaseConfirmationDialog.OnClickPurchaseListener,
		AdapterView.OnItemSelectedListener, SPInAppBillingHandler.PurchaseStatusEvent, TextWatcher {

	/**
	 * Preference key for the saved Google account name. onCreate reads it with an empty default
	 * before the Calendar client is used.
	 */
	private static final String PREF_ACCOUNT_NAME = "onlinecal_accountName";
	GoogleAccountCredential credential;
	/**
	 * The transport and JSON factory are created with the instance. onCreate combines them with
	 * credential to build client, so client stays null until onCreate runs.
	 */
	final HttpTransport transport = AndroidHttp.newCompatibleTransport();
	final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
	public Calendar client;
	AutoCompleteTextView mAutoCompleteTextView;
	EditText mEmailText;
	private EditText mClientNumberText, mCountryCodeEditText,
			mAmountEditText, mAddressText, mNotes, mNextNotes;
	private AutoCompleteTextView mLocationText, mNextLocationText;
	private EditText mReceivedAmountEditText, mBalanceAmountEditText,
			mShortAmountEdittext;
	/**
	 * Payment figures are whole numbers because the watchers parse them with Long.parseLong.
	 * mBalanceAmount is always recomputed as mReceivedAmount minus mTotalAmount, so receiving 150
	 * on a total of 200 shows -50.
	 */
	private long mTotalAmount = 0, mShortAmount = 0, mReceivedAmount = 0,
			mBalanceAmount = 0;
	private TextView mRemoveAdsButton;
	private LinearLayout mStatusLayout, personalLayout, locationLayout,
			nextLocationLayout;
	private LinearLayout mAmountLayout, mPartialLayout,
			mChooseFullPartialLayout;
	private RadioGroup mStatusRadioGroup, mFullPartialStatusGroup;
	private RadioButton mRadioReceivedFullAmt;
	private TextView mshortBalAmount, attendiesLabel;
	private Button mAppointDate;
	private ImageButton btn, typebtn, mReminderDateButton,
			addCustomerFromPhonebook, mNavLocation, mNextNavLocation;
	private ImageButton mNextReminderDateButton, addLocationButton,
			addNextLocationButton;

	/**
	 * Both this time and mSMSAppointmentDate are set to the current time in onCreate; the
	 * calendar-view path may replace them through setAppointmentDateTime.
	 */
	private long mAppointmentDate;
	private long mSMSAppointmentDate;
	private String mFixedTimeText;

	/**
	 * the primary mSharedPreference of application, which holds all the
	 * information for preferences
	 */
	private SharedPreferences mSharedPrefs;
	/**
	 * Becomes true only in the update branch of onCreate, which is the only place the status,
	 * payment and next-appointment views are bound.
	 */
	private boolean mIsUpdate = false;
	private boolean mIsFixedTimeActivated = false;
	private CheckBox mFixReminder, mNextFixReminder;
	private Button mNextAppoDate;
	private long mNextAppointmentDate;
	private long mSMSNextAppointmentDate;
	private CheckBox mRemindToCustomer_1, mRemindToCustomer_2,
			mRemindToCustomer_3;
	private CheckBox mNextRemindToCustomer_1, mNextRemindToCustomer_2,
			mNextRemindToCustomer_3;
	private CheckBox mConfirmationSms, mNextConfirmationSms;
	private CheckBox nextAppointmentCheckBox;
	private CheckBox mAddNoteCheckBox, mAddNextNoteCheckBox;
	private CheckBox mRepeateChecked;
	private CheckBox thankyouMessageCheckbox;
	private CheckBox cancellMessageCheckBox;

	private Spinner mAppointmentTypeSpinner, mRepeateDurationSpinner,
			mNextAppointmentTypeSpinner, mRepeateCountSpinner;
	/**
	 * Starts at 0. The payment watchers pass it to getCustomerIdFromTable to find whose short
	 * balance to show.
	 */
	private int mAppointmentId = 0;
	private int mCustomerIdForCalculation;
	/**
	 * Static reference to the running activity. It is set early in onCreate and reused as the
	 * adapter context and as the listener; each newly created instance overwrites it.
	 */
	static AddAppointment sThisInstance;
	private InputMethodManager mInputMethodManager;
	private ViewGroup mAttendeesContainer, mRepeateTimesContainer;

	/**
	 * Stays null until the types are populated. It is passed with the typeId extra at the end of
	 * onCreate to choose the preselected type.
	 */
	private ArrayList<AppointmentTypeModel> mTypeList = null;

	private ArrayList<AttendeeModel> mAttendeeList;
	private ArrayList<RepeateTimeModel> mRepeateTimesList;

	/**
	 * Taken from the toTimeSelectedIndex extra on a calendar-view launch; 0 when the extra is
	 * absent.
	 */
	private int mToTimeSelectedIndex = 0;

	private LinearLayout repeateLayout;
	private boolean mIsFromReminder = false, mIsThisCustomerMode = false;
	private AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;

	private TextView titleTextView;

	private boolean mIsTeamMember = false;
	/**
	 * Set when the BusinessId preference is not "0". Together with mIsUpdate it disables both type
	 * spinners and their add buttons at the end of onCreate.
	 */
	private boolean mIsTeamSharedOrOnlineCal = false;

	/**
	 * Suffixes appended to the customer reminder checkbox texts. While they stay empty, each label
	 * ends with the name followed by a single space.
	 */
	private String mCustomerReminderLabel_1 = "";
	private String mCustomerReminderLabel_2 = "";
	private String mCustomerReminderLabel_3 = "";
	private ArrayList<Button> repeatedButtonsList;
	/**
	 * Set only when the intent asks to load to completion. It stops setMultipleReminderInfo from
	 * running near the end of onCreate.
	 */
	private boolean fromCompleteAppointmentIcon = false;

	/*
	 * onCreate() sets up the view, reads settings and shared preferences,
	 * binds all form controls and listeners, then loads the appointment
	 * or customer data handed in through the intent.
	 */
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_appointment);

		// The credential asks only for the Calendar scope, and no account name is applied until
		// the preference is read below.
		credential = GoogleAccountCredential.usingOAuth2(this,
				Collections.singleton(CalendarScopes.CALENDAR));

		client = new Calendar.Builder(transport, jsonFactory, credential)
				.setApplicationName("Google-CalendarAndroidSample/1.0")
				.build();
		mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(AddAppointment.this);
		// Applies the saved account name, which is empty when none was stored. Any exception is
		// printed and ignored, so the screen still opens with no account selected.
		try {
			credential.setSelectedAccountName(mSharedPrefs.getString(
					PREF_ACCOUNT_NAME, ""));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		mSharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(AddAppointment.this);
		// Customer mode defaults to on and fixed-time reminders default to off when these keys
		// were never written.
		mIsThisCustomerMode = mSharedPrefs.getBoolean(
				ConstantsBunch.KEY_CUSTOMER_TOGGLE, true);
		mIsFixedTimeActivated = mSharedPrefs.getBoolean(
				"is_fixed_time", false);
		// Must be assigned before the repeat spinner adapter and listeners below, which receive
		// sThisInstance rather than this.
		sThisInstance = this;
		displayGoogleAd();
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		repeatedButtonsList = new ArrayList<Button>();

		mReminderDateButton = (ImageButton) findViewById(R.id.add_reminder_button);

		mNextReminderDateButton = (ImageButton) findViewById(R.id.add_next_reminder_button);

		addLocationButton = (ImageButton) findViewById(R.id.add_location_button);

		addNextLocationButton = (ImageButton) findViewById(R.id.next_add_location_button);

		mRemoveAdsButton = (TextView) findViewById(R.id.removeAdsButton);
		nextAppointmentCheckBox = (CheckBox) findViewById(R.id.next_appointment_checkbox);
		thankyouMessageCheckbox = (CheckBox) findViewById(R.id.thankyou_message_checkbox);

		cancellMessageCheckBox = (CheckBox) findViewById(R.id.cancell_message_checkbox);

		mRepeateChecked = (CheckBox) findViewById(R.id.checkbox_repeate_feature);
		locationLayout = (LinearLayout) findViewById(R.id.location_layout);
		nextLocationLayout = (LinearLayout) findViewById(R.id.next_location_layout);
		mNavLocation = (ImageButton) findViewById(R.id.nav_location);
		mNextNavLocation = (ImageButton) findViewById(R.id.next_nav_location);
		mNavLocation.setOnClickListener(this);
		mNextNavLocation.setOnClickListener(this);
		thankyouMessageCheckbox.setOnClickListener(this);
		cancellMessageCheckBox.setOnClickListener(this);
		mRepeateChecked.setOnClickListener(this);
		mRemoveAdsButton.setOnClickListener(this);
		nextAppointmentCheckBox.setOnClickListener(this);
		mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.clientName);

		mClientNumberText = (EditText) findViewById(R.id.clientNumber);
		mCountryCodeEditText = (EditText) findViewById(R.id.country_code);
		mAppointDate = (Button) findViewById(R.id.appointmentDate);
		btn = (ImageButton) findViewById(R.id.add_next_appointment_type_button);

		mAppointDate.setText(getResources()
				.getString(R.string.date_time_button));
		mClientNumberText.addTextChangedListener(this);
		
		mRepeateDurationSpinner = (Spinner) findViewById(R.id.repeate_duration);
		mRepeateCountSpinner = (Spinner) findViewById(R.id.repeate_count);
		mAppointmentTypeSpinner = (Spinner) findViewById(R.id.appointment_type_spinner);

		// The repeat count choices run from 1 up to the stored limit, which defaults to 12. With
		// 12 the array holds "1" through "12", so spinner position p means p + 1 repeats.
		int upperCountLabel = mSharedPrefs.getInt(
				ConstantsBunch.KEY_REPEAT_APPOINTMENTS_COUNT, 12);
		String upperCountLabels[] = new String[upperCountLabel];

		for (int i = 0; i < upperCountLabel; i++) {
			upperCountLabels[i] = String.valueOf(i + 1);
		}
		ArrayAdapter<String> repeateAdapter = new ArrayAdapter<String>(
				sThisInstance, android.R.layout.simple_spinner_item,
				upperCountLabels);
		mRepeateCountSpinner.setAdapter(repeateAdapter);

		mRepeateDurationSpinner.setOnItemSelectedListener(sThisInstance);
		mRepeateCountSpinner.setOnItemSelectedListener(sThisInstance);
		mEmailText = (EditText) findViewById(R.id.email);
		mAmountEditText = (EditText) findViewById(R.id.dueAmount);
		mReceivedAmountEditText = (EditText) findViewById(R.id.received_amount_edittext);
		mBalanceAmountEditText = (EditText) findViewById(R.id.balance_amount_edittext);
		mShortAmountEdittext = (EditText) findViewById(R.id.short_balance_amount_edittext);
		mshortBalAmount = (TextView) findViewById(R.id.short_balance_amount_label);

		mLocationText = (AutoCompleteTextView) findViewById(R.id.appointment_location);
		mNextLocationText = (AutoCompleteTextView) findViewById(R.id.next_appointment_location);

		mAddressText = (EditText) findViewById(R.id.address);
		mNotes = (EditText) findViewById(R.id.notes_for_appointment);
		mNextNotes = (EditText) findViewById(R.id.notes_next_for_appointment);

		typebtn = (ImageButton) findViewById(R.id.add_appointment_type_button);
		mFixReminder = (CheckBox) findViewById(R.id.fix_reminder_checkbox);
		mNextFixReminder = (CheckBox) findViewById(R.id.next_fix_reminder_checkbox);
		mRemindToCustomer_1 = (CheckBox) findViewById(R.id.checkbox_reminder_customer_1);
		mRemindToCustomer_2 = (CheckBox) findViewById(R.id.checkbox_reminder_customer_2);
		mRemindToCustomer_3 = (CheckBox) findViewById(R.id.checkbox_reminder_customer_3);
		mNextRemindToCustomer_1 = (CheckBox) findViewById(R.id.checkbox_next_reminder_customer_1);
		mNextRemindToCustomer_2 = (CheckBox) findViewById(R.id.checkbox_next_reminder_customer_2);
		mNextRemindToCustomer_3 = (CheckBox) findViewById(R.id.checkbox_next_reminder_customer_3);
		mConfirmationSms = (CheckBox) findViewById(R.id.checkbox_confirmation_sms);
		mNextConfirmationSms = (CheckBox) findViewById(R.id.checkbox_next_confirmation_sms);
		mAddNoteCheckBox = (CheckBox) findViewById(R.id.checkbox_add_note);
		mAddNextNoteCheckBox = (CheckBox) findViewById(R.id.checkbox_next_add_note);
		mAddNoteCheckBox.setOnClickListener(this);
		// The add-note box starts hidden; only completion mode makes it visible again further
		// down.
		mAddNoteCheckBox.setVisibility(View.GONE);
		mAddNextNoteCheckBox.setOnClickListener(this);
		// The confirmation boxes start checked when confirmationPref is true (the default). The
		// team-member block later unchecks them, and because it runs afterwards its result wins.
		if (mSharedPrefs.getBoolean("confirmationPref", true)) {
			mConfirmationSms.setChecked(true);
			mNextConfirmationSms.setChecked(true);
		}
		if (mSharedPrefs.getBoolean("emailPref", true)) {
			mEmailText.setVisibility(View.VISIBLE);
		}

		mReminderDateButton.setOnClickListener(this);
		mNextReminderDateButton.setOnClickListener(this);
		mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(this);
		String custHint = getResources().getString(
				R.string.hint_text_for_customer_name);

		mAttendeesContainer = (ViewGroup) findViewById(R.id.attendees_container);
		mRepeateTimesContainer = (ViewGroup) findViewById(R.id.repeate_dates_container);
		mAttendeeList = new ArrayList<AttendeeModel>();
		mRepeateTimesList = new ArrayList<RepeateTimeModel>();

		addCustomerFromPhonebook = (ImageButton) findViewById(R.id.add_customer_from_contact);
		addCustomerFromPhonebook.setVisibility(View.VISIBLE);
		addCustomerFromPhonebook.setOnClickListener(this);

		repeateLayout = ((LinearLayout) findViewById(R.id.repeate_layout));
		personalLayout = ((LinearLayout) findViewById(R.id.personal_layout));
		personalLayout.setVisibility(View.VISIBLE);
		mAutoCompleteTextView.setHint(Utility
				.getHintForCompulsoryFields(custHint));
		mCountryCodeEditText.setHint(getResources().getString(
				R.string.hint_text_for_isd_code));
		mClientNumberText.setHint(getResources().getString(
				R.string.hint_text_for_mobile_number));
		// Changing hint text color to black
		mCountryCodeEditText.setHintTextColor(Color.BLACK);
		mClientNumberText.setHintTextColor(Color.BLACK);
		mEmailText.setHintTextColor(Color.BLACK);
		mAddressText.setHintTextColor(Color.BLACK);
		mLocationText.setHintTextColor(Color.BLACK);
		mNextLocationText.setHintTextColor(Color.BLACK);

		ActionBar actionbar = getActionBar();

		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View customActionBar = inflater.inflate(R.layout.custom_title_view,
				null);
		titleTextView = ((TextView) customActionBar
				.findViewById(R.id.actionbar_app_title));

		Button appointmentSaveActionBar = (Button) customActionBar
				.findViewById(R.id.save_appointment_textview);
		appointmentSaveActionBar.setOnClickListener(this);

		actionbar.setCustomView(customActionBar);

		mAppointDate.setOnClickListener(this);

		// The appointment time and its SMS time both default to now; the calendar-view and update
		// paths below may override them.
		java.util.Calendar curTime = java.util.Calendar.getInstance();

		mAppointmentDate = curTime.getTimeInMillis();
		mSMSAppointmentDate = curTime.getTimeInMillis();

		populateLocations();
		Bundle extras = new Bundle();
		extras = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, which leads to the blank
		// new-appointment branch at the bottom.
		if (extras != null) {
			// A reminder launch also sets the static Utility.sIsReloadingAppointment flag, which
			// lives outside this activity and persists after it.
			if (extras.getBoolean("isFromReminder")) {
				mIsFromReminder = true;
				Utility.sIsReloadingAppointment = true;
			}

			// A nonzero customerId takes priority over every other extra. Types are loaded with 0;
			// in team mode the type spinner and its add button are disabled before the customer's
			// data is filled in.
			if (extras.getInt("customerId", 0) != 0) {
				populateAppointmentTypes(0);
				if (!mSharedPrefs.getString("BusinessId",
						"0").equals("0")) {
					mAppointmentTypeSpinner.setEnabled(false);
					typebtn.setEnabled(false);
				}
				mFillDataForCustomer(extras.getInt("customerId", 0));
			} else if (extras.getBoolean("isFromCalendarView", false)) {

				// Country code rule: a stored "Cleared" (any letter case) leaves the field blank,
				// any other non-empty stored value is used as it is, and an empty value falls back
				// to Utility.getCountryZipCode.
				if (mSharedPrefs.getString(ConstantsBunch.KEY_COUNTRY_CODE, "")
						.length() > 0) {
					if (mSharedPrefs.getString(ConstantsBunch.KEY_COUNTRY_CODE,
							"").equalsIgnoreCase("Cleared")) {
						mCountryCodeEditText.setText("");
					} else {
						mCountryCodeEditText
								.setText(mSharedPrefs.getString(
										ConstantsBunch.KEY_COUNTRY_CODE, ""));
					}
				} else {
					mCountryCodeEditText.setText(Utility
							.getCountryZipCode(AddAppointment.this));
				}
				populateAppointmentTypes(0);

				// Each time comes from the extras and defaults to 0 when missing. They are passed
				// to setAppointmentDateTime together with the flag that says whether they belong
				// to the next appointment.
				mToTimeSelectedIndex = extras.getInt("toTimeSelectedIndex", 0);

				setAppointmentDateTime(extras.getLong("selectedDateTime", 0),
						extras.getLong("selectedToTime", 0),
						extras.getLong("selectedSMSToTime", 0),
						extras.getBoolean("mIsThisNextAppointmentDate", false),
						extras.getLong("selectedSMSDateTime", 0), "");

			} else {

				// Any extras that carry neither a customerId nor the calendar-view flag are
				// treated as an update of an existing appointment.
				titleTextView.setText(getResources().getString(
						R.string.update_appointment));
				SharedPreferences mSharedPreference = PreferenceManager
						.getDefaultSharedPreferences(this);
				// The amount label appends the currency preference (default "$") in parentheses,
				// for example the amount text followed by " ($): ". The label is hidden when
				// currencyCheckPref is false.
				String currency = mSharedPreference.getString("currencyPref",
						"$");
				((TextView) findViewById(R.id.amount_label))
						.setText(getResources()
								.getString(R.string.amount_label) + " ("
								+ currency + "): ");

				if (!mSharedPrefs.getBoolean(
						"currencyCheckPref", true)) {
					((TextView) findViewById(R.id.amount_label))
							.setVisibility(View.GONE);
				}
				// These views are bound only in this branch. Code that uses them, such as the
				// type-lock block at the end of onCreate, depends on mIsUpdate being true.
				mStatusLayout = (LinearLayout) findViewById(R.id.status_layout);
				mAmountLayout = (LinearLayout) findViewById(R.id.amount_layout);
				mChooseFullPartialLayout = (LinearLayout) findViewById(R.id.full_partial_layout);
				mPartialLayout = (LinearLayout) findViewById(R.id.partial_layout);
				mStatusRadioGroup = (RadioGroup) findViewById(R.id.radioGroupStatus);
				mFullPartialStatusGroup = (RadioGroup) findViewById(R.id.full_partial_Status);
				mRadioReceivedFullAmt = (RadioButton) findViewById(R.id.radioStatusReceivedFull);

				mNextAppointmentTypeSpinner = (Spinner) findViewById(R.id.next_appointment_type_spinner);
				mNextAppoDate = (Button) findViewById(R.id.next_appointment_date);

				mNextAppoDate
						.setText(getResources().getString(R.string.next_date_and_time_button));

				mStatusLayout.setVisibility(View.VISIBLE);
				populateNextAppointmentTypes(0);
				mNextAppoDate.setOnClickListener(this);
				// Next-appointment times also start at now, and the status radio groups get their
				// change listener only in update mode.
				mNextAppointmentDate = curTime.getTimeInMillis();
				mSMSNextAppointmentDate = curTime.getTimeInMillis();
				mFullPartialStatusGroup.setOnCheckedChangeListener(this);
				mStatusRadioGroup.setOnCheckedChangeListener(this);

				mNextAppointmentTypeSpinner.setOnTouchListener(sThisInstance);
				// Set before fillDataForUpdate. Later in onCreate this flag skips the
				// saved-location prefill and, for team users, locks both type selectors.
				mIsUpdate = true;
				fillDataForUpdate(extras);
				// Completion mode checks the Completed status, focuses the amount field, and shows
				// the next-appointment and note checkboxes. It hides the original booking's
				// client, type, date, location, reminders and ad frame, plus the next
				// appointment's type, date and reminder controls, leaving mainly the payment and
				// follow-up choices.
				if (extras.getBoolean("loadToCompletion") == true) {
					LinearLayout pLayout = (LinearLayout) findViewById(R.id.toole_layout);
					pLayout.setVisibility(View.GONE);
					ImageButton addlocation = (ImageButton) findViewById(R.id.add_location_button);
					addlocation.setVisibility(View.GONE);
					fromCompleteAppointmentIcon = true;
					mStatusRadioGroup.check(R.id.radioStatusCompleted);
					mAmountEditText.requestFocus();
					nextAppointmentCheckBox.setVisibility(View.VISIBLE);
					mAddNoteCheckBox.setVisibility(View.VISIBLE);
					mConfirmationSms.setVisibility(View.GONE);
					mRemindToCustomer_3.setVisibility(View.GONE);
					mRemindToCustomer_2.setVisibility(View.GONE);
					mRemindToCustomer_1.setVisibility(View.GONE);
					mReminderDateButton.setVisibility(View.GONE);
					mAppointDate.setVisibility(View.GONE);
					typebtn.setVisibility(View.GONE);
					mAppointmentTypeSpinner.setVisibility(View.GONE);
					personalLayout.setVisibility(View.GONE);
					mAddNextNoteCheckBox.setVisibility(View.GONE);
					mNextNotes.setVisibility(View.GONE);
					mAttendeesContainer = (ViewGroup) findViewById(R.id.attendees_container);
					mAttendeesContainer.setVisibility(View.GONE);
					addCustomerFromPhonebook.setVisibility(View.GONE);
					mAutoCompleteTextView.setVisibility(View.GONE);
					attendiesLabel = (TextView) findViewById(R.id.atten_textview);
					attendiesLabel.setVisibility(View.GONE);
					LinearLayout client_layout = (LinearLayout) findViewById(R.id.client_layout);
					client_layout.setVisibility(View.GONE);
					LinearLayout appointment_type_layout = (LinearLayout) findViewById(R.id.appointment_type_layout);
					appointment_type_layout.setVisibility(View.GONE);
					mLocationText.setVisibility(View.GONE);
					LinearLayout appointment_date_layout = (LinearLayout) findViewById(R.id.appointment_date_layout);
					appointment_date_layout.setVisibility(View.GONE);
					FrameLayout fl = (FrameLayout) findViewById(R.id.advertise_id);
					fl.setVisibility(View.GONE);

					mNextAppointmentTypeSpinner.setVisibility(View.GONE);
					btn.setVisibility(View.GONE);
					mNextAppoDate.setVisibility(View.GONE);
					mNextReminderDateButton.setVisibility(View.GONE);
					mNextRemindToCustomer_1.setVisibility(View.GONE);
					mNextRemindToCustomer_2.setVisibility(View.GONE);
					mNextRemindToCustomer_3.setVisibility(View.GONE);
					mNextConfirmationSms.setVisibility(View.GONE);
				}
			}
		} else {

			if (mSharedPrefs.getString(ConstantsBunch.KEY_COUNTRY_CODE, "")
					.length() > 0) {
				if (mSharedPrefs.getString(ConstantsBunch.KEY_COUNTRY_CODE, "")
						.equalsIgnoreCase("Cleared")) {
					mCountryCodeEditText.setText("");
				} else {
					mCountryCodeEditText.setText(mSharedPrefs.getString(
							ConstantsBunch.KEY_COUNTRY_CODE, ""));
				}
			} else {
				mCountryCodeEditText.setText(Utility
						.getCountryZipCode(AddAppointment.this));
			}
			populateAppointmentTypes(0);

		}

		mCountryCodeEditText.setOnFocusChangeListener(sThisInstance);

		mAppointmentTypeSpinner.setOnTouchListener(sThisInstance);
		mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty name is replaced by the customer label only in the local s used for the
				// reminder texts; the name field itself stays empty. The number, email and address
				// fields are cleared at the same time.
				if (s.toString().trim().length() == 0) {
					s = getResources().getString(R.string.customer_label);
					mClientNumberText.setText("");
					mEmailText.setText("");
					mAddressText.setText("");
				}
				String reminder_label = getResources().getString(
						R.string.remind_label);
				// Normal mode rebuilds six labels as prefix + name + " " + suffix. For example,
				// name "Client" with an empty suffix gives the prefix followed by "Client ".
				// Fixed-time mode updates only the two fixed reminder boxes, using mFixedTimeText.
				if (!mIsFixedTimeActivated) {
					mRemindToCustomer_1.setText(reminder_label + s + " "
							+ mCustomerReminderLabel_1);
					mRemindToCustomer_2.setText(reminder_label + s + " "
							+ mCustomerReminderLabel_2);
					mRemindToCustomer_3.setText(reminder_label + s + " "
							+ mCustomerReminderLabel_3);
					mNextRemindToCustomer_1.setText(reminder_label + s + " "
							+ mCustomerReminderLabel_1);
					mNextRemindToCustomer_2.setText(reminder_label + s + " "
							+ mCustomerReminderLabel_2);
					mNextRemindToCustomer_3.setText(reminder_label + s + " "
							+ mCustomerReminderLabel_3);
				} else {

					mFixReminder.setText("Remind " + s + " " + mFixedTimeText);
					mNextFixReminder.setText("Remind " + s + " "
							+ mFixedTimeText);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Runs after all three mode branches, so it applies no matter how the screen was opened.
		fetchDataForAutocompleteClients();

		// Skipped in completion mode because the reminder controls for the original appointment
		// are hidden there.
		if (!fromCompleteAppointmentIcon) {
			setMultipleReminderInfo();
		}

		// These static Utility values are reset every time the screen opens, so values left over
		// from an earlier visit do not carry into this one.
		Utility.mobileNumberToCheck = "";
		Utility.mobileNumberToCheckForThanks = "";
		Utility.showNotification = true;
		Utility.showNotificationForThanks = true;

		// Location is shown by default. The saved location prefills only new appointments, so an
		// update keeps whatever fillDataForUpdate put there.
		boolean locationEnabled = mSharedPrefs.getBoolean(
				"locationPref", true);
		if (!locationEnabled) {
			locationLayout.setVisibility(View.GONE);
			nextLocationLayout.setVisibility(View.GONE);
		} else if (!mIsUpdate) {
			mLocationText.setText(mSharedPrefs.getString("savedLocation", ""));
		}

		// The help dialog appears every time this flag reads false, which is its default.
		if (!mSharedPrefs.getBoolean("get_new_feature_dialog", false)) {
			AddAppointmentFeatureHelpDialog mFeatureDialog = new AddAppointmentFeatureHelpDialog();
			mFeatureDialog.show(getFragmentManager(), "new_feature_help");
		}
		// Any BusinessId other than the default "0" means shared team or online calendar mode,
		// where adding a customer from the phonebook is hidden.
		if (!mSharedPrefs.getString("BusinessId", "0")
				.equals("0")) {
			mIsTeamSharedOrOnlineCal = true;
			addCustomerFromPhonebook.setVisibility(View.GONE);
			// A team member has every customer messaging box unchecked first, then disabled, then
			// hidden, along with the type and location add buttons. Unchecking comes first so that
			// no hidden box is left in a checked state.
			if (mSharedPrefs.getBoolean("is_team_member",
					false)) {
				mRepeateChecked.setVisibility(View.GONE);

				mIsTeamMember = true;
				mConfirmationSms.setChecked(false);
				mRemindToCustomer_1.setChecked(false);
				mRemindToCustomer_2.setChecked(false);
				mRemindToCustomer_3.setChecked(false);
				mNextRemindToCustomer_1.setChecked(false);
				mNextRemindToCustomer_2.setChecked(false);
				mNextRemindToCustomer_3.setChecked(false);
				mNextConfirmationSms.setChecked(false);
				thankyouMessageCheckbox.setChecked(false);
				cancellMessageCheckBox.setChecked(false);

				mRemindToCustomer_1.setEnabled(false);
				mRemindToCustomer_2.setEnabled(false);
				mRemindToCustomer_3.setEnabled(false);
				mNextRemindToCustomer_1.setEnabled(false);
				mNextRemindToCustomer_2.setEnabled(false);
				mNextRemindToCustomer_3.setEnabled(false);
				mConfirmationSms.setEnabled(false);
				mNextConfirmationSms.setEnabled(false);
				thankyouMessageCheckbox.setEnabled(false);
				cancellMessageCheckBox.setEnabled(false);

				typebtn.setEnabled(false);
				btn.setEnabled(false);
				addLocationButton.setEnabled(false);
				addNextLocationButton.setEnabled(false);

				mRemindToCustomer_1.setVisibility(View.GONE);
				mRemindToCustomer_2.setVisibility(View.GONE);
				mRemindToCustomer_3.setVisibility(View.GONE);
				mNextRemindToCustomer_1.setVisibility(View.GONE);
				mNextRemindToCustomer_2.setVisibility(View.GONE);
				mNextRemindToCustomer_3.setVisibility(View.GONE);
				mConfirmationSms.setVisibility(View.GONE);
				mNextConfirmationSms.setVisibility(View.GONE);
				thankyouMessageCheckbox.setVisibility(View.GONE);
				cancellMessageCheckBox.setVisibility(View.GONE);

				typebtn.setVisibility(View.GONE);
				btn.setVisibility(View.GONE);
				addLocationButton.setVisibility(View.GONE);
				addNextLocationButton.setVisibility(View.GONE);
			}
		}
		// The four branches cover every combination of the email and SMS confirmation preferences.
		// Email alone, SMS alone and both choose the label; neither hides the boxes. Note that SMS
		// defaults to true and email to false.
		if (mSharedPrefs.getBoolean("confirmationEmailPref",
				false)
				&& !mSharedPrefs.getBoolean("confirmationPref",
						true)) {
			mConfirmationSms.setText("Send Confirmation Email now");
			mNextConfirmationSms.setText("Send Confirmation Email now");
		} else if (!mSharedPrefs.getBoolean(
				"confirmationEmailPref", false)
				&& mSharedPrefs.getBoolean("confirmationPref",
						true)) {
			mConfirmationSms.setText("Send Confirmation SMS now");
			mNextConfirmationSms.setText("Send Confirmation SMS now");
		} else if (!mSharedPrefs.getBoolean(
				"confirmationEmailPref", false)
				&& !mSharedPrefs.getBoolean("confirmationPref",
						true)) {
			mConfirmationSms.setVisibility(View.GONE);
			mNextConfirmationSms.setVisibility(View.GONE);
		} else if (mSharedPrefs.getBoolean(
				"confirmationEmailPref", false)
				&& mSharedPrefs.getBoolean("confirmationPref",
						true)) {
			mConfirmationSms.setText("Send Confirmation SMS/Email now");
			mNextConfirmationSms.setText("Send Confirmation SMS/Email now");
		}

		// Same four-way choice for the completed-appointment message, except that both
		// thankYouPref and thankYouEmailPref default to false, so by default the box is hidden.
		if (mSharedPrefs.getBoolean("thankYouEmailPref",
				false) && !mSharedPrefs.getBoolean("thankYouPref", false)) {
			thankyouMessageCheckbox.setText("Send Completed Appointment Email");
		} else if (!mSharedPrefs.getBoolean(
				"thankYouEmailPref", false)
				&& mSharedPrefs.getBoolean("thankYouPref",
						false)) {
			thankyouMessageCheckbox.setText("Send Completed Appointment SMS");
		} else if (!mSharedPrefs.getBoolean(
				"thankYouEmailPref", false)
				&& !mSharedPrefs.getBoolean("thankYouPref",
						false)) {
			thankyouMessageCheckbox.setVisibility(View.GONE);
		} else if (mSharedPrefs.getBoolean(
				"thankYouEmailPref", false)
				&& mSharedPrefs.getBoolean("thankYouPref",
						false)) {
			thankyouMessageCheckbox
					.setText("Send Completed Appointment SMS/Email");
		}
		mAmountEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty or blank field counts as 0. Otherwise the untrimmed text must be a
				// plain integer; for example "12.50" or "12 " makes Long.parseLong throw
				// NumberFormatException.
				if (mAmountEditText
						.getText().toString()
						.trim().length() != 0) {
					mTotalAmount = Long
							.parseLong(mAmountEditText
									.getText()
									.toString());
				} else if (mAmountEditText
						.getText().toString()
						.trim().length() == 0) {
					mTotalAmount = 0;
				}

				// When the short balance is 0, both short-balance views are hidden. The else
				// branch only sets the text and does not make them visible again.
				if (mShortAmount == 0) {
					mShortAmountEdittext
							.setVisibility(View.GONE);
					mshortBalAmount
							.setVisibility(View.GONE);
				} else {
					mShortAmountEdittext.setText(""
							+ mShortAmount);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before every edit. It opens the database, finds the customer for
				// mAppointmentId, reads that customer's short balance and closes the database, so
				// mShortAmount is current before onTextChanged uses it.
				mAppointmentDatabaseAdapter.open();
				mCustomerIdForCalculation = mAppointmentDatabaseAdapter
						.getCustomerIdFromTable(mAppointmentId);
				mShortAmount = mAppointmentDatabaseAdapter
						.getShortBalance(mCustomerIdForCalculation);
				mAppointmentDatabaseAdapter.close();
				if (mShortAmount == 0) {
					mShortAmountEdittext
							.setVisibility(View.GONE);
					mshortBalAmount
							.setVisibility(View.GONE);
				} else {
					mShortAmountEdittext.setText(""
							+ mShortAmount);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mReceivedAmountEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Parses the received amount by the same rule as the total field: blank means 0,
				// and the text must otherwise be a plain integer.
				if (mReceivedAmountEditText
						.getText().toString()
						.trim().length() != 0) {
					mReceivedAmount = Long
							.parseLong(mReceivedAmountEditText
									.getText()
									.toString());
				} else if (mReceivedAmountEditText
						.getText().toString()
						.trim().length() == 0) {
					mReceivedAmount = 0;
				}

				// The total is not re-read here, so the balance uses mTotalAmount as of the last
				// edit of the amount field. A received amount of 300 on a total of 250 shows 50.
				mBalanceAmount = mReceivedAmount
						- mTotalAmount;
				mBalanceAmountEditText.setText(""
						+ mBalanceAmount);
				if (mShortAmount == 0) {
					mShortAmountEdittext
							.setVisibility(View.GONE);
					mshortBalAmount
							.setVisibility(View.GONE);
				} else {
					mShortAmountEdittext.setText(""
							+ mShortAmount);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Refreshes the short balance from the database before each edit of the received
				// amount, the same way the amount field's watcher does.
				mAppointmentDatabaseAdapter.open();
				mCustomerIdForCalculation = mAppointmentDatabaseAdapter
						.getCustomerIdFromTable(mAppointmentId);
				mShortAmount = mAppointmentDatabaseAdapter
						.getShortBalance(mCustomerIdForCalculation);
				mAppointmentDatabaseAdapter.close();
				if (mShortAmount == 0) {
					mShortAmountEdittext
							.setVisibility(View.GONE);
					mshortBalAmount
							.setVisibility(View.GONE);
				} else {
					mShortAmountEdittext.setText(""
							+ mShortAmount);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Runs after the types have been populated, so mTypeList holds the entries that typeId is
		// matched against. The type spinner and its add button are then disabled, which keeps the
		// preselected type fixed.
		if (extras != null && extras.getInt("typeId", 0) > 0) {
			makeSelectionOfCustomeSpinners(mAppointmentTypeSpinner,
					extras.getInt("typeId", 0), mTypeList);
			mAppointmentTypeSpinner.setEnabled(false);
			typebtn.setEnabled(false);
		}
		// Only updates reach this block, and only in update mode is mNextAppointmentTypeSpinner
		// bound, so it is non-null here. Team users editing an existing appointment cannot change
		// either appointment type.
		if(mIsUpdate && mIsTeamSharedOrOnlineCal){
			mAppointmentTypeSpinner.setEnabled(false);
			typebtn.setEnabled(false);
			mNextAppointmentTypeSpinner.setEnabled(false);
			btn.setEnabled(false);
		}
	}
}
