/*
 * Holds the state of an activity screen that creates or edits an appointment, which acts as its
 * own listener for clicks, list picks, radio changes, focus, touch, text edits, dialogs and
 * purchase results. The shown code only declares fields and sets their starting values. Many
 * fields come in parallel groups: a plain one, a Next-prefixed one and sometimes an SMS-prefixed
 * one. A change to one field of a group usually needs the matching change to its partners.
 */
package zalnono.android.appointmentmanager;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.calendar.Calendar;
import java.util.ArrayList;
import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AppointmentTypeModel;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.RemindBeforeSingleChoiceDialogFragment;
import zalnono.android.appointmentmanager.adapters.RepeateTimeModel;
import zalnono.android.appointmentmanager.onlinecal.CalendarInfo;
import zalnono.android.appointmentmanager.onlinecal.CalendarModel;
import com.google.api.client.json.gson.GsonFactory;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import com.google.api.services.calendar.CalendarScopes;
import java.util.Collections;
import zalnono.android.appointmentmanager.adapters.AddAppointmentFeatureHelpDialog;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.Utility;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import zalnono.android.appointmentmanager.adapters.CustomAutoCompleteAdapter;
import android.widget.Toast;
import android.app.FragmentManager;
import android.appwidget.AppWidgetManager;
import java.text.DateFormat;
import android.os.AsyncTask;
import android.app.Activity;
import android.provider.ContactsContract.CommonDataKinds;
import com.brabetor.util.IabHelper;
import android.view.MotionEvent;
import android.app.Dialog;
import android.util.Log;
import android.widget.ToggleButton;
import com.google.android.gms.common.GooglePlayServicesUtil;
import android.app.ProgressDialog;
import java.util.Date;
import zalnono.android.appointmentmanager.adapters.WebCommunication;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import java.io.IOException;

// Activity for creating and editing appointments: its constants, state flags,
// view references and model fields.
public class AddAppointment
        extends FragmentActivity
        implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener,
        View.OnFocusChangeListener,
        View.OnTouchListener,
        RemindBeforeSingleChoiceDialogFragment.AlertSetReminderListener, PurchaseConfirmationDialog.OnClickPurchaseListener,
        AdapterView.OnItemSelectedListener,
        SPInAppBillingHandler.PurchaseStatusEvent, TextWatcher {

    /**
     * The three request codes are 0, 2 and 1, and each must stay distinct so that results returned
     * to the activity can be told apart. REQUEST_AUTHORIZATION is public, so code outside this
     * class can use it.
     */
    final static int REQUEST_GOOGLE_PLAY_SERVICES = 0;
    final static int REQUEST_ACCOUNT_PICKER = 2;
    public static final int REQUEST_AUTHORIZATION = 1;

    public static final String TAG = "AddAppointment";
    /**
     * A static field has one slot per class, so it holds at most one instance at a time, and that
     * instance stays reachable until the field is overwritten or cleared.
     */
    static AddAppointment sThisInstance;

    GoogleAccountCredential credential;
    /**
     * Public, so code outside this class can reach the Calendar service client. It stays null
     * until something assigns it.
     */
    public Calendar client;

    /**
     * Every long here starts at zero, whether written out or left to the language default, so a
     * zero can mean either "not set yet" or a real value of zero.
     */
    private long mAppointmentDate = 0;
    private long mNextAppointmentDate = 0;
    private long mSMSAppointmentDate, mSMSNextAppointmentDate;
    private long mAppointmentReminderDate = 0;
    private long mNextAppointmentReminderDate = 0;
    private long mTotalAmount = 0;
    private long mShortAmount = 0;
    private long mReceivedAmount = 0;
    private long mBalanceAmount = 0;
    private long mSMSReminderDate = 0, mNextSMSReminderDate = 0;
    private long mAppointmentToTime, mSMSAppointmentToTime;
    private long mNextAppointmentToTime, mSMSNextAppointmentToTime;
    private long mAppointmentToTimeForRepeat = 0, mSMSToTimeForRepeat = 0;

    /**
     * Both flags start false, so the screen begins in add mode with fixed time off until something
     * sets them.
     */
    private boolean mIsUpdate = false;
    private boolean mIsFixedTimeActivated = false;

    /**
     * A zero id, status or count stands for the initial state before any appointment data is
     * loaded.
     */
    private int mAppointmentId = 0;
    private int mAppointmentStatus = 0;
    private int mAppointmentCount = 0;
    private String mFixedTimeText;
    /**
     * mTypeList is set to null explicitly, and mNextTypeList is null by default, so both lists
     * need a null check before use.
     */
    private ArrayList<AppointmentTypeModel> mTypeList = null, mNextTypeList;
    private ArrayList<String> mTypeNameList, mNextTypeNameList;
    /**
     * The position flags start at index 0, which is the first choice of their lists.
     */
    private int mRemindMeBeforePositionFlag = 0;
    private int mNextRemindMeBeforePositionFlag = 0;
    private int mRemindMeBeforeSMSPositionFlag = 0;
    private int mNextRemindMeBeforeSMSPositionFlag = 0;

    private boolean mIsFromReminder = false;
    private boolean mIsThisCustomerMode = false;
    private boolean mIsTeamMember = false;
    private boolean mIsTeamSharedOrOnlineCal = false;

    private SharedPreferences mSharedPrefs;
    private AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
    private SPInAppBillingHandler mBillingHandler;
    AutoCompleteTextView mAutoCompleteTextView;
    private AutoCompleteTextView mLocationText, mNextLocationText;

    private ArrayList<AppointmentModel> mAutoCompletedClientList;

    private InputMethodManager mInputMethodManager;

    private InterstitialAd mInterstitialAd = null;

    private int mToTimeSelectedIndex = 0;
    private int mToTimeSelectedIndexForRepeateTimes = 0;
    /**
     * The labels start as empty strings rather than null, so calling string methods on them does
     * not throw before they are filled.
     */
    private String mCustomerReminderLabel_1 = "";
    private String mCustomerReminderLabel_2 = "";
    private String mCustomerReminderLabel_3 = "";
    private boolean fromCompleteAppointmentIcon = false;
    /**
     * The saved id is kept as the string "0", not as a number, so comparisons against it must use
     * string equality.
     */
    private String mSavedAppointmentIdToServer = "0";
    boolean nextSaved = false;
    /**
     * This flag starts true, while nextSaved starts false.
     */
    boolean isAddMainAppointment = true;
    private int mCustomerIdForCalculation;

    /**
     * The transport is built once, when the activity object is constructed, before any lifecycle
     * callback runs. AndroidHttp.newCompatibleTransport picks the HTTP implementation that suits
     * the device's API level.
     */
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();

    final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    ArrayAdapter<CalendarInfo> adapter;

    /**
     * The counter is public and starts at 0. Any code that raises it must lower it again, or it
     * drifts.
     */
    public int numAsyncTasks;

    /**
     * The model is created eagerly, so this field is never null from construction on.
     */
    public CalendarModel model = new CalendarModel();

    /**
     * The field is static, so every instance shares it, and its value lasts after the activity is
     * recreated as long as the process lives.
     */
    private static boolean mIsNextDate = false;

    /**
     * All the view fields from here on stay null until they are assigned, so touching them before
     * that throws a NullPointerException.
     */
    private ImageButton btn,typebtn;
    private Button mAppointDate,mNextAppoDate;
    private TextView mRemoveAdsButton;
    private AdView mAdView;
    private RadioButton mRadioReceivedFullAmt;

    private TextView titleTextView;

    private EditText mClientNumberText, mNotes, mNextNotes;
    private CheckBox mAddNoteCheckBox, mAddNextNoteCheckBox;

    EditText mEmailText;

    private Spinner mAppointmentTypeSpinner,mNextAppointmentTypeSpinner;
    private ImageButton mReminderDateButton,mNextReminderDateButton;

    private CheckBox mFixReminder,mNextFixReminder;


    private LinearLayout mStatusLayout, mAmountLayout;

    private LinearLayout  nextLocationLayout, mChooseFullPartialLayout;

    private LinearLayout mPartialLayout;

    private EditText mReceivedAmountEditText,mShortAmountEdittext, mAmountEditText, mBalanceAmountEditText;

    private  TextView mshortBalAmount;

    private EditText mCountryCodeEditText;

    private EditText mAddressText;

    private ImageButton addCustomerFromPhonebook,addLocationButton,addNextLocationButton;

    private ImageButton mNavLocation,mNextNavLocation;
    private RadioGroup mStatusRadioGroup, mFullPartialStatusGroup;
    private CheckBox mRemindToCustomer_1, mRemindToCustomer_2, mRemindToCustomer_3;
    private CheckBox mNextRemindToCustomer_1, mNextRemindToCustomer_2, mNextRemindToCustomer_3;
    private CheckBox mConfirmationSms, mNextConfirmationSms, thankyouMessageCheckbox, cancellMessageCheckBox;
    private CheckBox nextAppointmentCheckBox;
    private LinearLayout locationLayout, personalLayout;

    private Spinner mRepeateCountSpinner, mRepeateDurationSpinner;
    private CheckBox mRepeateChecked;
    private LinearLayout repeateLayout;

    private ViewGroup mRepeateTimesContainer,mAttendeesContainer;
    /**
     * The repeat-time, attendee, tag and button lists are null until they are created, so they
     * need a null check before use.
     */
    private ArrayList<RepeateTimeModel> mRepeateTimesList;
    private ArrayList<AttendeeModel> mAttendeeList;
    private ArrayList<String> mTagList;
    private ArrayList<Button> repeatedButtonsList;

    private TextView attendiesLabel;

    ArrayList<String> locations;

	/**
	 * Preference key for the saved Google account name. onCreate reads it with an empty default
	 * before the Calendar client is used.
	 */
	private static final String PREF_ACCOUNT_NAME = "onlinecal_accountName";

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

    /**
     * Method used to set appointment reminder related data
     */
    private void setMultipleReminderInfo() {

        String customerOrAttendee =
                getResources()
                        .getString(R.string.customerOrAttendee_remind_text);

        if (!mIsFixedTimeActivated) {
            // Saved preference positions index this array directly, so they must lie in 0..9; 0 is
            // the off entry and leaves the checkbox untouched.
            String[] beforeArray = {
                    getResources().getString(R.string.before_array_off),
                    getResources().getString(
                            R.string.before_array_15_mins_before),
                    getResources().getString(
                            R.string.before_array_30_mins_before),
                    getResources().getString(
                            R.string.before_array_1_hour_before),
                    getResources().getString(
                            R.string.before_array_2_hours_before),
                    getResources().getString(
                            R.string.before_array_4_hours_before),
                    getResources().getString(
                            R.string.before_array_1_day_before),
                    getResources().getString(
                            R.string.before_array_2_day_before),
                    getResources().getString(
                            R.string.before_array_4_day_before),
                    getResources().getString(
                            R.string.before_array_1_week_before)};

            // The preference keys are crossed: checkbox 1 reads the BEFORE_3 key and checkbox 3
            // reads BEFORE_1. With nothing saved the defaults are 0, 0 and 4, so only checkbox 3
            // appears, labelled with the index-4 entry.
            int savedPosition =
                    mSharedPrefs.getInt(
                            ConstantsBunch.
                                    KEY_SMS_REMINDER_BEFORE_3_POSITION,
                            0);
            if (savedPosition > 0) {
                mRemindToCustomer_1.setVisibility(View.VISIBLE);
                mCustomerReminderLabel_1 = beforeArray[savedPosition];

                mRemindToCustomer_1.setText(customerOrAttendee
                        + mCustomerReminderLabel_1);

                // Auto-checks only for status 0 with smsBeforeSettingsPref on (default true).
                // Otherwise the checked state is left as it was.
                if ((mAppointmentStatus == 0)
                        && mSharedPrefs.getBoolean("smsBeforeSettingsPref",
                        true)) {
                    if (mIsUpdate && !isFutureReminderExist()) {
                        mRemindToCustomer_1.setChecked(false);
                    } else {
                        mRemindToCustomer_1.setChecked(true);
                    }
                }
            }


            savedPosition =
                    mSharedPrefs.getInt(
                            ConstantsBunch.
                                    KEY_SMS_REMINDER_BEFORE_2_POSITION,
                            0);
            if (savedPosition > 0) {
                mRemindToCustomer_2.setVisibility(View.VISIBLE);
                mCustomerReminderLabel_2 = beforeArray[savedPosition];

                mRemindToCustomer_2.setText(customerOrAttendee
                        + mCustomerReminderLabel_2);

                if ((mAppointmentStatus == 0)
                        && mSharedPrefs.getBoolean("smsBeforeSettingsPref",
                        true)) {

                    if (mIsUpdate && !isFutureReminderExist()) {
                        mRemindToCustomer_2.setChecked(false);
                    } else {
                        mRemindToCustomer_2.setChecked(true);
                    }
                }

            }



            savedPosition =
                    mSharedPrefs.getInt(
                            ConstantsBunch.
                                    KEY_SMS_REMINDER_BEFORE_1_POSITION,
                            4);
            if (savedPosition > 0) {

                mRemindToCustomer_3.setVisibility(View.VISIBLE);
                mCustomerReminderLabel_3 = beforeArray[savedPosition];
                mRemindToCustomer_3.setText(customerOrAttendee
                        + mCustomerReminderLabel_3);

                if ((mAppointmentStatus == 0)
                        && mSharedPrefs.getBoolean("smsBeforeSettingsPref",
                        true)) {
                    if (mIsUpdate && !isFutureReminderExist()) {
                        mRemindToCustomer_3.setChecked(false);
                    } else {
                        mRemindToCustomer_3.setChecked(true);
                    }
                }
            }


        } else {
            // The fixed time is formatted in the default time zone, unlike the GMT formatting used
            // for repeat rows. A "fixed_before_time" of 0 yields "at <time>", and any other value
            // yields the one-day-before text.
            mFixReminder.setVisibility(View.VISIBLE);
            SimpleDateFormat timeFormate =

                    new SimpleDateFormat("hh:mm a", Locale.getDefault());
            String savedTime =
                    timeFormate.format(mSharedPrefs.getLong("fixed_time", 0));
            mFixedTimeText = "1 day before appointment at " + savedTime;
            if (mSharedPrefs.getInt("fixed_before_time", 0) == 0) {
                mFixedTimeText = "at " + savedTime;
            }
            mFixReminder.setText("Remind Customer " + mFixedTimeText);

            // The next-date fixed checkbox gets the same text, but its checked state is never set
            // here.
            mNextFixReminder.setText("Remind Customer " + mFixedTimeText);
            // Unlike the relative branch, mAppointmentStatus is not consulted before checking the
            // fixed reminder.
            if (mSharedPrefs.getBoolean("smsBeforeSettingsPref", true)) {

                if (mIsUpdate && !isFutureReminderExist()) {
                    mFixReminder.setChecked(false);
                } else {
                    mFixReminder.setChecked(true);
                }

            }
        }

    }

@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so all menu selections count as handled. For home, the activity
        // always finishes, and it first navigates up to HomeScreenActivity when NavUtils says the
        // task must be recreated.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent;
                upIntent = new Intent(this, HomeScreenActivity.class);
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    NavUtils.navigateUpTo(this, upIntent);
                    this.finish();
                } else {
                    this.finish();
                }
                break;
        }
        return true;
    }

    /**
     * Method used to display google ad
     */
    private void displayGoogleAd() {
        mAdView = (AdView) findViewById(R.id.adView);
        // The purchase flag is read twice with the same key and default, so the billing handler
        // exists exactly when ads may show.
        if (mSharedPrefs.getString("IsRemoveAddItemPurchased",
                "NO").equals("NO")) {

           mBillingHandler  = new SPInAppBillingHandler(this, this);
        }

        if (mSharedPrefs.getString("IsRemoveAddItemPurchased",
                "NO").equals("NO")) {
            // The banner needs count >= CONST_BANNER_AD_COUNT. The interstitial check is nested
            // inside it, so the interstitial also needs the banner threshold, and both load with
            // the same AdRequest.
            int count =
                    mSharedPrefs.getInt(ConstantsBunch.KEY_SHOW_AD_COUNT,
                            0);
            if (count >= ConstantsBunch.CONST_BANNER_AD_COUNT) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                // Start loading the ad in the background.
                mAdView.setAdListener(new AdListener() {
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
                mAdView.loadAd(adRequest);

                if (count >= ConstantsBunch.CONST_INTER_AD_COUNT) {
                    // Only loaded here; mInterstitialAd stays null whenever either threshold or
                    // the purchase check fails.
                    mInterstitialAd = new InterstitialAd(this);
                    mInterstitialAd.setAdUnitId(getResources()
                            .getString(R.string.adUnitId_string));
                    mInterstitialAd.loadAd(adRequest);
                }

            } else {
                mAdView.setVisibility(View.GONE);
            }
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

@Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mAdView != null) {
            mAdView.destroy();
        }

        mBillingHandler = null;
    }

    /**
     * Method used to add new Attendee details to current appointment
     */
    final void addAttendeeToContainer(final String name,
                                      final String code, final String number, final String email, final String address) {
        // Inflated without attaching, then inserted at index 0, so the newest attendee shows first
        // while mAttendeeList appends at the end; screen order is the reverse of list order.
        final ViewGroup newView =
                (ViewGroup) LayoutInflater.from(this).inflate(
                        R.layout.attendee_list_item,
                        mAttendeesContainer, false);
        final TextView label_n = (TextView) newView.findViewById(R.id.name);
        final TextView label_no = (TextView) newView.findViewById(R.id.number);
        final TextView label_em = (TextView) newView.findViewById(R.id.email);

        label_n.setText(name);

        // The number line hides only when code plus number is blank after trimming.
        String mobNumber = code + number;
        if (mobNumber.trim().length() != 0) {
            label_no.setVisibility(View.VISIBLE);
            label_no.setText(code + number);
        } else {
            label_no.setVisibility(View.GONE);
        }

        // With emailPref off, the email view keeps its layout-default visibility.
        if (mSharedPrefs.getBoolean("emailPref", true)) {
            if (email.trim().length() != 0) {
                label_em.setVisibility(View.VISIBLE);
                label_em.setText(email);
            } else {
                label_em.setVisibility(View.GONE);
            }
        }

        final ImageButton deleteButton =
                (ImageButton) newView.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // The tag is the model added below, so indexOf finds its slot. The slot gets a
                // copy flagged deleted, which setSendSMSCheckBoxLabel then skips. Labels are
                // refreshed even when no match is found.
                int index = mAttendeeList.indexOf(paramView.getTag());
                if (index != -1) {
                    AttendeeModel attendeeModel =
                            new AttendeeModel(name, code, number, email, address, true, "");
                    mAttendeeList.set(index, attendeeModel);
                    mAttendeesContainer.removeView(newView);
                }
                setSendSMSCheckBoxLabel();

            }
        });
        mAttendeesContainer.addView(newView, 0);
        AttendeeModel attendeeModel =
                new AttendeeModel(name, code, number, email, address, false, "");
        mAttendeeList.add(attendeeModel);
        // Set after the listener is registered, but before any click can reach it.
        deleteButton.setTag(attendeeModel);
        setSendSMSCheckBoxLabel();

        // The country code field is reset on each add. A saved "Cleared" gives empty text, any
        // other non-empty saved value is used as is, and an empty preference falls back to
        // Utility.getCountryZipCode.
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
                    .getCountryZipCode(this));
        }


    }

    /**
     * Method used to add repeate appointment date & time
     *
     * @param dateSelected    Selected appointment date
     * @param smsdateSelected Selected SMS appointment date
     */
    private void addRepeateDatesToContainer(long dateSelected, long smsdateSelected) {
        final ViewGroup newView = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.repeate_date_list_item,
                        mRepeateTimesContainer, false);
        final Button label = (Button) newView.findViewById(R.id.repeate_date);
        // The row text uses the saved date pattern plus " hh:mm a" in GMT, so the stored millis
        // display as GMT wall-clock time.
        String dateFormatString = mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString + " hh:mm a", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String finalDate = sdf.format(dateSelected);
        // Appends the activity's current end time, not a per-row value.
        if (mAppointmentToTime > 0) {
            SimpleDateFormat sdf_to = new SimpleDateFormat("hh:mm a", Locale.getDefault());

            sdf_to.setTimeZone(TimeZone.getTimeZone("GMT"));
            finalDate += " to " + sdf_to.format(mAppointmentToTime);
        }
        // isAvailableTime picks the suffix and colour: black "Available" or red "Unavailable".
        if (isAvailableTime(dateSelected)) {
            label.setText(finalDate + "\n" + "Available");
            label.setTextColor(Color.parseColor("#000000"));
        } else {
            label.setText(finalDate + "\n" + "Unavailable");
            label.setTextColor(Color.parseColor("#ff0000"));
        }
        label.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIsNextDate = false;
                Intent i = new Intent(sThisInstance, CalendarAppointmentActivity.class);
                // Scans for the button whose tag string equals this label's tag. Index j then
                // addresses mRepeateTimesList, which holds only because both lists are appended
                // together.
                for (int j = 0; j < repeatedButtonsList.size(); j++) {
                    if (repeatedButtonsList
                            .get(j)
                            .getTag()
                            .toString()
                            .equals(label.getTag().toString())) {

                        mToTimeSelectedIndexForRepeateTimes =
                                mRepeateTimesList.get(j).toTimeSelectedIndex;


                        i.putExtra("selectedDate",
                                (mRepeateTimesList.get(j)).mAppointmentDate);
                        i.putExtra("selectedSMSDate",
                                (mRepeateTimesList.get(j)).mSMSAppointmentDate);
                        i.putExtra("isUpdate", true);


                        i.putExtra("selectedToTime",
                                (mRepeateTimesList.get(j)).mAppointmentToTime);
                        i.putExtra("selectedSMSToTime",
                                (mRepeateTimesList.get(j)).mSMSAppointmentToTime);

                        i.putExtra("toTimeSelectedIndex",
                                mToTimeSelectedIndexForRepeateTimes);
                        i.putExtra("mIsFromAddAppointmentScreen", true);
                        i.putExtra("mIsThisNextAppointmentDate", false);
                        i.putExtra("mRepeateButtonTag", label.getTag().toString());
                        // The row tag goes along as mRepeateButtonTag with request code 123, so
                        // the returned result can be matched to this row.
                        startActivityForResult(i, 123);
                    }
                }

            }
        });
        final ImageButton deleteButton =
                (ImageButton) newView
                        .findViewById(R.id.delete_repeated_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // The delete button's tag is this row's model, so indexOf locates it for
                // replacement.
                int index =
                        mRepeateTimesList.indexOf(paramView.getTag());
                if (index != -1) {

                    String mOriginalDate = label.getText().toString();
                    java.util.Calendar mCalanderForApp = java.util.Calendar.getInstance();

                    String dateFormatString = mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");
                    SimpleDateFormat sdf =
                            new SimpleDateFormat(dateFormatString + " hh:mm a", Locale.getDefault());
                    java.util.Calendar mCalanderForSMS = java.util.Calendar.getInstance();
                    // A parse failure is only printed and does not stop the deletion.
                    try {
                        mCalanderForApp.setTime(sdf.parse(mOriginalDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The replacement is flagged deleted and keeps the row tag and to-time index.
                    // Its dates come from a fresh Calendar and its end times are 0L, so the list
                    // slot stays occupied.
                    RepeateTimeModel repeateModel =
                            new RepeateTimeModel(mCalanderForSMS.getTimeInMillis(), true,
                                    label.getTag().toString(),
                                    mToTimeSelectedIndexForRepeateTimes,
                                    mCalanderForSMS.getTimeInMillis(), 0L, 0L);
                    mRepeateTimesList.set(index, repeateModel);
                    mRepeateTimesContainer.removeView(newView);
                }

            }
        });
        // After the add, the tag equals the list size, so tags start at 1. For example, the third
        // row gets tag 3 at index 2 in both lists.
        mRepeateTimesContainer.addView(newView);
        repeatedButtonsList.add(label);
        label.setTag(repeatedButtonsList.size());


        // The tag string is stored in the model so rows and models can be matched by tag.
        RepeateTimeModel repeateModel =
                new RepeateTimeModel(dateSelected, false, label.getTag()
                        .toString(), mToTimeSelectedIndexForRepeateTimes, smsdateSelected, mAppointmentToTime, mSMSAppointmentToTime);
        mRepeateTimesList.add(repeateModel);
        deleteButton.setTag(repeateModel);

    }

    /**
     * Method used to set Send SMS Check Box Label
     */
    private void setSendSMSCheckBoxLabel() {
        String attendees = "";

        // Counts non-deleted attendees whose untrimmed code plus number is non-empty. A
        // whitespace-only number still counts here, though addAttendeeToContainer hides it.
        for (int i = 0; i < mAttendeeList.size(); i++) {
            AttendeeModel attendee = mAttendeeList.get(i);
            String addedNumber =
                    attendee.getCode() + attendee.getAttendeeNumber();
            if (!attendee.getIsDeleted()) {
                if (addedNumber.length() != 0) {
                    attendees += attendee.getAttendeeName() + ", ";
                }
            }
        }

        // Drops the trailing ", " and adds a space; for example "Ann, Bob, " becomes "Ann, Bob ".
        // With no names, substring(0, -2) throws and the attendee_label resource is used instead.
        try {
            attendees = attendees.substring(0, attendees.length() - 2) + " ";
        } catch (Exception e) {
            attendees = getResources().getString(R.string.attendee_label);
        }

        String attendeeString =
                getResources().getString(R.string.remind_label) + attendees;


        // Current and next-date checkboxes get identical text, whatever their visibility.
        if (!mIsFixedTimeActivated) {

            mRemindToCustomer_1.setText(attendeeString
                    + mCustomerReminderLabel_1);
            mRemindToCustomer_2.setText(attendeeString
                    + mCustomerReminderLabel_2);
            mRemindToCustomer_3.setText(attendeeString
                    + mCustomerReminderLabel_3);

            mNextRemindToCustomer_1.setText(attendeeString
                    + mCustomerReminderLabel_1);
            mNextRemindToCustomer_2.setText(attendeeString
                    + mCustomerReminderLabel_2);
            mNextRemindToCustomer_3.setText(attendeeString
                    + mCustomerReminderLabel_3);

        } else {
            mFixReminder.setText(attendeeString + mFixedTimeText);
            mNextFixReminder.setText(attendeeString + mFixedTimeText);


        }

    }

	 /*****fill data for customer***/
	private void mFillDataForCustomer(int customerId) {
        // Copies name, country code, phone and address from one customer row; email is not touched
        // here. The cursor is placed at the end of the name so typing continues after it.
        mAppointmentDatabaseAdapter.open();	        
        Cursor cursor = mAppointmentDatabaseAdapter.
        		fetchCustomer(customerId);	        		 
         if (cursor != null && cursor.moveToFirst()) { 
			mAutoCompleteTextView.setText(cursor.getString(cursor.
					getColumnIndex("customerName")));
			mAutoCompleteTextView.setSelection(mAutoCompleteTextView.getText().length());
			mCountryCodeEditText.setText(cursor.getString(cursor.
					getColumnIndex("countryCode")));
			mClientNumberText.setText(cursor.getString(cursor.
					getColumnIndex("phoneNumber")));	
			mAddressText.setText(cursor.getString(cursor.
					getColumnIndex("address")));		
			
         }
         if (!cursor.isClosed()) {
            cursor.close();
        }
        mAppointmentDatabaseAdapter.close();
        
		// Setting the text can start autocomplete filtering, so the drop-down is dismissed before
		// the reminder labels are rebuilt. Each label reads remind_label + name + " " + its label,
		// e.g. "<remind_label><name> <label 1>".
		mAutoCompleteTextView.dismissDropDown();
		String customerName = mAutoCompleteTextView.getText().toString();
		mRemindToCustomer_1.setText(getResources().getString(R.string.remind_label)
				+ customerName + " " + mCustomerReminderLabel_1);
		mRemindToCustomer_2.setText(getResources().getString(R.string.remind_label)
				+ customerName + " " +  mCustomerReminderLabel_2);
		mRemindToCustomer_3.setText(getResources().getString(R.string.remind_label)
				+ customerName + " " +  mCustomerReminderLabel_3);
		
		
	}

	/**
	 * Rebuilds both type lists from scratch, with a hint row first, then selects the row whose id
	 * equals compareToID; passing 0 selects the hint.
	 */
	public void populateAppointmentTypes(int compareToID) {
		
		mTypeNameList = new ArrayList<String>();		
		mTypeList = new ArrayList<AppointmentTypeModel>();		
		mTypeNameList.add(getResources().getString(R.string.hint_text_for_appointment_type));
		
		// The placeholder has id 0, amount 0 and "0.0" as its last field, so picking it never
		// prefills an amount.
		AppointmentTypeModel mod= new AppointmentTypeModel(0, getResources().
				getString(R.string.hint_text_for_appointment_type), 0, "#FFFFFF", 0,"0.0");
		mTypeList.add(mod);
		mAppointmentDatabaseAdapter.open();	
		Cursor cursor = mAppointmentDatabaseAdapter.fetchAllAppointmentTypes();		 
		if (cursor != null) {
			if(cursor.moveToFirst()){
				mAppointmentCount = cursor.getCount();
				do {
					int type_id = cursor.getInt(cursor.
							getColumnIndex("_id"));
					String type_text= cursor.getString(cursor.
							getColumnIndex("typeName"));
					
					long defaultAmount  = cursor.getLong(cursor.
							getColumnIndex("defaultAmount"));	
					
					// Reads the defaultDuration column as text and passes it as the model's last
					// constructor argument.
					String defaultAmountString  = cursor.getString(cursor.
							getColumnIndex("defaultDuration"));	
									
					mTypeNameList.add(type_text);
					AppointmentTypeModel model=new AppointmentTypeModel(type_id, type_text, 0, "#FFFFFF", defaultAmount,defaultAmountString);
					mTypeList.add(model);	
				}
				while (cursor.moveToNext());	
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		mAppointmentDatabaseAdapter.close();
		
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.
				spinner_item, mTypeNameList);
		adapter1.setDropDownViewResource(android.R.layout.
				simple_list_item_single_choice);
		mAppointmentTypeSpinner.setAdapter(adapter1);	
		
		// Selection is set before the listener is attached, and the listener is then shared with
		// the repeat spinners.
		makeSelectionOfCustomeSpinners(mAppointmentTypeSpinner, compareToID,mTypeList);
		mAppointmentTypeSpinner.setOnItemSelectedListener(this);
		
	}

@Override
	public void onItemSelected(AdapterView<?> parent, View v, int arg2, long arg3) {
		
		// Prefills the amount from the selected type only when the field is blank or below 1. A
		// blank field gives previousAmount 0, so a type amount of 250 is copied in, while an
		// existing "40" is kept. The model always comes from mAppointmentTypeSpinner, whichever
		// spinner fired.
		if(mIsThisCustomerMode && mAppointmentStatus == 1){
			long previousAmount = 0;
			if(mAmountEditText.getText().toString().trim().length() != 0){
				previousAmount = Long.parseLong(mAmountEditText.getText().toString());
			}
		
			if(mTypeList !=null){
				if(previousAmount < 1){
					AppointmentTypeModel model = mTypeList.get(mAppointmentTypeSpinner.getSelectedItemPosition());
					if(model.getAmount()!= 0){
						mAmountEditText.setText(String.valueOf(model.getAmount()));
					}else{
						mAmountEditText.setText("");
					}
					
					// With currencyCheckPref off (it defaults to on), the amount field is hidden
					// even though its text was just set.
					if(!mSharedPrefs.getBoolean("currencyCheckPref", true))
						mAmountEditText.setVisibility(View.GONE);
					
				}			
				
			}		
			// The amount layout is shown and focused every time this branch runs, including when
			// no amount was copied.
			mAmountLayout.setVisibility(View.VISIBLE);
			mAmountEditText.requestFocus();
		}
		 
			// Changing the repeat interval re-reads the start time from the date button using the
			// stored date format (default "dd-MMM-yyyy") plus " hh:mm a" in GMT, so repeats start
			// from the displayed time.
			if(parent.getId() == R.id.repeate_duration){
				if(mRepeateChecked.isChecked()){
					
					String date = mAppointDate.getText().toString();
					java.util.Calendar cal = java.util.Calendar.getInstance();	        	
		    		SimpleDateFormat sdf = new SimpleDateFormat(mSharedPrefs.getString(ConstantsBunch.
		    				KEY_DATE_FORMAT,"dd-MMM-yyyy") + " hh:mm a", Locale.getDefault());
		    		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				    try {
						cal.setTime(sdf.parse(date));
						mAppointmentDate = cal.getTimeInMillis();					
					}catch (ParseException e) {					
						// On a parse failure the old mAppointmentDate is kept and the repeats are
						// still rebuilt from it.
						e.printStackTrace();
					}
					
					populateRepeateDynamically();
				}
			}
			// Same re-parse for the repeat count spinner; both paths need the checkbox to be
			// ticked.
			if(parent.getId() == R.id.repeate_count){
				if(mRepeateChecked.isChecked()){
					
					String date = mAppointDate.getText().toString();
					java.util.Calendar cal = java.util.Calendar.getInstance();	        	
		    		SimpleDateFormat sdf = new SimpleDateFormat(mSharedPrefs.getString(ConstantsBunch.
		    				KEY_DATE_FORMAT,"dd-MMM-yyyy") + " hh:mm a", Locale.getDefault());
		    		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				    try {
						cal.setTime(sdf.parse(date));
						mAppointmentDate = cal.getTimeInMillis();	
					}catch (ParseException e) {					
						e.printStackTrace();
					}
				    
					 
				    populateRepeateDynamically();
				}
			}
	}

@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	/**
	 * Mirrors populateAppointmentTypes for the next-appointment spinner. Here the last model field
	 * is always "0.0", and no selection listener is attached.
	 */
	public void populateNextAppointmentTypes(int compareToID) {
		mNextTypeNameList = new ArrayList<String>();
		mNextTypeList = new ArrayList<AppointmentTypeModel>();
		mNextTypeNameList.add(getResources().getString(R.string.
				hint_text_for_next_appointment_type));
		
		AppointmentTypeModel mod= new AppointmentTypeModel(0, getResources().
				getString(R.string.hint_text_for_next_appointment_type), 0, "#FFFFFF", 0,"0.0");
		mNextTypeList.add(mod);
		mAppointmentDatabaseAdapter.open();	
        Cursor cursor = mAppointmentDatabaseAdapter.fetchAllAppointmentTypes();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				mAppointmentCount = cursor.getCount();					
				do {
					int type_id = cursor.getInt(cursor.
							getColumnIndex("_id"));
					String type_text= cursor.getString(cursor
							.getColumnIndex("typeName"));	
					long defaultAmount  = cursor.getLong(cursor.
							getColumnIndex("defaultAmount"));						
					mNextTypeNameList.add(type_text);
					AppointmentTypeModel model=new AppointmentTypeModel(type_id, type_text, 0, "#FFFFFF", defaultAmount,"0.0");
					mNextTypeList.add(model);
				}
				while (cursor.moveToNext());
				if (!cursor.isClosed()) {
					cursor.close();
				}	
			}
		}
		mAppointmentDatabaseAdapter.close();
		
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.
				spinner_item, mNextTypeNameList);
		adapter1.setDropDownViewResource(android.R.layout.
				simple_list_item_single_choice);
		
		
		mNextAppointmentTypeSpinner.setAdapter(adapter1);
		makeSelectionOfCustomeSpinners(mNextAppointmentTypeSpinner, compareToID,mNextTypeList);
		
		
	}

	/**
	 * Scans the whole list and selects each matching id, so with duplicate ids the last match
	 * wins. When nothing matches, the spinner keeps its current position.
	 */
	private void makeSelectionOfCustomeSpinners(Spinner currentSpinner,int compareToID,
			ArrayList<AppointmentTypeModel> stateList){				
		for(int index = 0 ; index < stateList.size() ; index++){
			AppointmentTypeModel model = stateList.get(index);
			if(model.getTypeId() == compareToID){
				currentSpinner.setSelection(index);				
			}
		}
		
	}

	/**
	 * Hides the keyboard first so the dialog is not covered; isNextType false tells the dialog the
	 * new type belongs to the main spinner.
	 */
	public void onClickAddAppointmentType(View v){
		
		InputMethodManager mInputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);

		AddAppointmentTypeDialogView dialog = new AddAppointmentTypeDialogView();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isNextType", false);
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), "fragment_add_type");
	}

	/**
	 * Same dialog and fragment tag as onClickAddAppointmentType, told by isNextType true to target
	 * the next-type spinner.
	 */
	public void onClickAddNextAppointmentType(View v){
		
		InputMethodManager mInputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);

		AddAppointmentTypeDialogView dialog = new AddAppointmentTypeDialogView();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isNextType", true);
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), "fragment_add_type");
		
		
	}

	/**
	 * Opens the location dialog for the main appointment, flagged with isNextType false.
	 */
	public void onClickAddLocation(View v){
		
		InputMethodManager mInputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);

		AddLocationDialog dialog = new AddLocationDialog();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isNextType", false);
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), "fragment_add_location");
		
		
	}

	/**
	 * Same location dialog flagged isNextType true, for the next appointment.
	 */
	public void onClickAddNextLocation(View v){
		
		InputMethodManager mInputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);

		AddLocationDialog dialog = new AddLocationDialog();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isNextType", true);
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), "fragment_add_location");
		
		
	}

	/**
	 * Builds the autocomplete source from saved customers, marked false to set them apart from
	 * phone contacts, which are marked true. Any exception is only logged, and the adapter is
	 * still attached with whatever rows were read.
	 */
	private void fetchDataForAutocompleteClients(){
		mAutoCompletedClientList = new ArrayList<AppointmentModel>();
		try{
			mAppointmentDatabaseAdapter.open();
			Cursor cur = mAppointmentDatabaseAdapter.fetchAllCustomersForAutoComplete();
			if( cur != null && cur.moveToFirst()){			
				do{
					int id = cur.getInt(cur.getColumnIndex("_id"));
					String clientName = cur.getString(cur.getColumnIndex("customerName"));
					String countryCode = cur.getString(cur.getColumnIndex("countryCode"));
					String clientNumber = cur.getString(cur.getColumnIndex("phoneNumber"));	
					
					String emailId = cur.getString(cur.getColumnIndex("email"));
					
					String address = cur.getString(cur.getColumnIndex("address"));
					
						// Spaces are stripped so stored numbers compare equal to the normalised
						// contact numbers.
						if(clientNumber != null){
							clientNumber = clientNumber.replace(" ", "");
						}
						AppointmentModel clientsAndAppointmentDetails = new AppointmentModel(clientName,countryCode, clientNumber,emailId,address,id,false);
						mAutoCompletedClientList.add(clientsAndAppointmentDetails);
						
					
					
				}while(cur.moveToNext());
				
				if (!cur.isClosed()) {
					cur.close();
				}
			}

			mAppointmentDatabaseAdapter.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		CustomAutoCompleteAdapter autoAdapter = new CustomAutoCompleteAdapter(sThisInstance, mAutoCompletedClientList,true);
		
		mAutoCompleteTextView.setAdapter(autoAdapter);
		mAutoCompleteTextView.setOnItemClickListener(sThisInstance);
		
	}

	/**
	 * Reads every phone contact sorted by display name and normalises each number.
	 * Utility.getCodeAndNumber splits it into [country code, number]. Saved customers with the
	 * same trimmed number and name are removed from clientMap, and the contact entry is then
	 * appended.
	 */
	private void getCustomerFromContactsForCustomerMode(ArrayList<AppointmentModel> clientMap){
		  
		  Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;        

			String[] projection = new String[] { 
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID 
			};

			Cursor people = this.getContentResolver().query(uri, 
					projection, 
					null, 
					null, 
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

			int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int indexId = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);		

			if(people != null && people.moveToFirst() ) {
				do {
					String id = people.getString(indexId);
					String name   = people.getString(indexName);		
					String number = people.getString(indexNumber);
					if(name == null){
						name ="";
					}
					
					if(number == null){
						number = "";
					}
					// Strips spaces, brackets and dashes, so "(12) 345-678" becomes "12345678".
					number = number.replace(" ","");
					
					if(number.contains("(") || number.contains(")") || number.contains("-")){
						number=number.replace("(","");
						number=number.replace(")","");
						number = number.replace("-","");
					}
					
					// CONTACT_ID is read as text and parsed to int for the model id, which later
					// feeds the email and address queries.
					int identity = Integer.parseInt(id);

					String[] countryCodeAndCellNum = Utility.getCodeAndNumber(number, sThisInstance);

					AppointmentModel clientsAndAppointmentDetails = new AppointmentModel(name, countryCodeAndCellNum[0], countryCodeAndCellNum[1],"","", identity, true);					
					
					
					
						for (int index = clientMap.size() - 1 ; index >= 0; index --){
							String cellNumber = clientMap.get(index).getContactNumber();
							String clientName = clientMap.get(index).getClientName();		
							
							// A saved customer is removed only when both the trimmed number part
							// and the trimmed name are equal to the contact's.
							if(cellNumber != null && clientName != null && 
									cellNumber.toString().trim().equals(countryCodeAndCellNum[1].toString().trim()) 
									 && clientName.toString().trim().equals(name.toString().trim()))	{
								
									clientMap.remove(index);	
							}	
						}
							
					clientMap.add(clientsAndAppointmentDetails);									
				}while(people.moveToNext());  
			}
			if (people != null) {
				people.close();
			}
			
	}

	/**
	 * Takes email and address from the form rather than from the model. With isSave the attendee
	 * is queued in mAttendeeList. Otherwise the name box is cleared and the person is passed to
	 * addAttendeeToContainer.
	 */
	private void getContactWiseData(AppointmentModel clientsAndAppointments, boolean isSave) {
		String emailId = mEmailText.getText().toString();
		String address = mAddressText.getText().toString();
		if (isSave) {
			AttendeeModel attendee = new AttendeeModel(
					clientsAndAppointments.getClientName(),
					clientsAndAppointments.getCountryCode(),
					clientsAndAppointments.getContactNumber(),
					emailId,
					address, false,"");
	
			mAttendeeList.add(attendee);
		} else {
			mAutoCompleteTextView.setText("");
			addAttendeeToContainer(clientsAndAppointments.getClientName(), 
					clientsAndAppointments.getCountryCode(), 
					clientsAndAppointments.getContactNumber(),
					emailId, address);
			
		}
	}

	/**
	 * Looks up the contact's emails and postal addresses by the model id. The address joins the
	 * non-null street, city, region, postcode and country parts with ", ", and the first row
	 * giving non-empty text wins. A row with only a city gives ", <city>", with the leading
	 * separator.
	 */
	private void getContactWiseDataForActiveContact(AppointmentModel activeCustomerDetails) {
		
		ArrayList<String> email = new ArrayList<String>();
		
			ContentResolver cr = this.getContentResolver();
		
			 Cursor emailCur = cr.query(  
				        ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
				        null,
				        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
				        new String[]{String.valueOf(activeCustomerDetails.getId())}, 
				        null);
			 if(emailCur != null){
				 while (emailCur.moveToNext()) { 
				        // This would allow you get several email addresses
				            String emailId = emailCur.getString(
				                    emailCur.getColumnIndex(ContactsContract.CommonDataKinds.
				                    		Email.DATA));
				            email.add(emailId);
				           
				 }
				 emailCur.close();
			 }
			 
				Cursor addrCur = cr.query(
						ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
						+ " = ?", new String[] { String
								.valueOf(activeCustomerDetails.getId()) }, null);
				// Declared outside the loop, but the loop leaves as soon as it is non-empty, so
				// every row that is read starts from "".
				String contactAddress = "";
				if (addrCur != null) {
					while (addrCur.moveToNext()) {
						String street = addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
						if (street != null) {
							contactAddress = street;
						}
						String city = addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
						if (city != null) {
							contactAddress = contactAddress + ", " + city;
						}
						String state = addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
						if (state != null) {
							contactAddress = contactAddress + ", " + state;
						}
						String postalCode = addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
						if (postalCode!= null) {
							contactAddress = contactAddress + ", " + postalCode;
						}
						String countryName = addrCur
								.getString(addrCur
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
						if (countryName != null) {
							contactAddress = contactAddress + ", " +countryName;
						}
						
						
						if(contactAddress.length() != 0){
						mAddressText.setText(contactAddress);
						break;
						}
					}
					addrCur.close();
				}
		
			// One email is filled in directly. Several emails open a choice dialog when emailPref
			// is on (its default), otherwise the first is used. With none, the email field stays
			// as it was.
			if(email.size() == 1){
				mEmailText.setText(email.get(0));
			}else if (email.size() > 1){
				if (mSharedPrefs.getBoolean("emailPref", true)) {
					EmailChoiceDialogFragment mDailogFragment = new EmailChoiceDialogFragment();
					Bundle mBundle = new Bundle();
					mBundle.putStringArrayList("emailIds", email);
					mBundle.putBoolean("isSave", false);
					mDailogFragment.setArguments(mBundle);
					mDailogFragment.show(getSupportFragmentManager(),"email_dialog");
					
				}else{
					mEmailText.setText(email.get(0));
				}
			}
		
		
	}

@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The previous address and email are cleared first, so nothing from an earlier pick is
		// left in the form whichever branch runs next.
		AppointmentModel temp = mAutoCompletedClientList.get(position);
		mAutoCompleteTextView.setText(temp.getClientName());
		mAutoCompleteTextView.setSelection(mAutoCompleteTextView.getText().length());
		mCountryCodeEditText.setText(temp.getCountryCode());
		mClientNumberText.setText(temp.getContactNumber());
		mAddressText.setText("");
		mEmailText.setText("");
		// Clients that come from the phone's contacts are handed to
		// getContactWiseDataForActiveContact to fill their details; the others use the email and
		// address held in the model.
		if(temp.getFlagForCustomerFromContact()){
			getContactWiseDataForActiveContact(temp);	
		}else{
			mEmailText.setText(temp.getEmail());
			mAddressText.setText(temp.getAddress());
		}
			
	}

@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_reminder_button:
				authenticateReminder(R.id.add_reminder_button);
				break;
			// The button still shows its default label only before a date is chosen, so any other
			// label means an existing choice is being edited and isUpdate is sent as true.
			case R.id.next_appointment_date:{
				mIsNextDate=true;
				boolean isUpdateAppointment=false;
				if(!mNextAppoDate.getText().equals(getResources()
						.getString(R.string.next_date_and_time_button))){
					isUpdateAppointment = true;
				}
					Intent intent = new Intent(this,CalendarAppointmentActivity.class);
					intent.putExtra("selectedDate", mNextAppointmentDate);
					intent.putExtra("selectedSMSDate", mSMSNextAppointmentDate);
					intent.putExtra("isUpdate",isUpdateAppointment);
					intent.putExtra("selectedToTime", mNextAppointmentToTime);
					intent.putExtra("selectedSMSToTime", mSMSNextAppointmentToTime);
					intent.putExtra("toTimeSelectedIndex", mToTimeSelectedIndex);
					intent.putExtra("mIsFromAddAppointmentScreen", true);
					intent.putExtra("mIsThisNextAppointmentDate", mIsNextDate);
					intent.putExtra("mRepeateButtonTag", "");
					// Same request code as the main date button; the mIsThisNextAppointmentDate
					// extra and mIsNextDate tell the two apart.
					startActivityForResult(intent, 400);
				break;
			}
			
			case R.id.nav_location:
				if(mLocationText.getText().toString().trim().length() > 0 ){
					// Builds a geo: query URI from the trimmed location text for ACTION_VIEW, so
					// any map app that handles geo URIs can open it; blank text gets a toast
					// instead.
					String uriLocation = "geo:0,0?q=" + Uri.encode(mLocationText.getText().toString().trim());
					 Uri gmmIntentUri = Uri.parse(uriLocation);
					 Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
					 startActivity(mapIntent);
				}else{
					Toast.makeText(this, "Location not found!",
							Toast.LENGTH_SHORT).show();
				}
			
				break;
			case R.id.next_nav_location:
				if(mNextLocationText.getText().toString().trim().length() > 0 ){
					String uriLocation = "geo:0,0?q=" + Uri.encode(mNextLocationText.getText().toString().trim());
					 Uri gmmIntentUri = Uri.parse(uriLocation);
					 Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
					 startActivity(mapIntent);
				}else{
					Toast.makeText(this, "Location not found!",
							Toast.LENGTH_SHORT).show();
				}
			
				break;
			
			case R.id.appointmentDate:
			{
				mIsNextDate = false;
				// Mirrors the next-date case, comparing against the date_time_button label and
				// sending the main appointment's times.
				boolean isUpdateAppointment = false;
				if (!mAppointDate.getText().equals(getResources().getString(R.string.date_time_button))){
					isUpdateAppointment = true;
				}
				Intent intent = new Intent(this, CalendarAppointmentActivity.class);
				
				intent.putExtra("selectedDate", mAppointmentDate);
				intent.putExtra("selectedSMSDate", mSMSAppointmentDate);
				intent.putExtra("isUpdate", isUpdateAppointment);
				intent.putExtra("selectedToTime", mAppointmentToTime);
				intent.putExtra("selectedSMSToTime", mSMSAppointmentToTime);
				intent.putExtra("toTimeSelectedIndex", mToTimeSelectedIndex);
				intent.putExtra("mIsFromAddAppointmentScreen", true);
				intent.putExtra("mIsThisNextAppointmentDate", mIsNextDate);
				intent.putExtra("mRepeateButtonTag", "");
				startActivityForResult(intent, 400);
				break;
			}

			case R.id.add_customer_from_contact:
				// Team-shared or online calendars allow a single attendee only, so the button does
				// nothing there except show a toast.
				if(mIsTeamSharedOrOnlineCal){
					Toast.makeText(sThisInstance, "You can't use multiple attendees in team share", Toast.LENGTH_SHORT).show();	
				}else{
					if(mAutoCompleteTextView.getText().toString().trim().length()!=0){
						boolean isAlreadyAdded = false;
						AppointmentModel appointmentModel = new AppointmentModel();
						appointmentModel.setCustomerName(mAutoCompleteTextView.getText().toString());
						// With no number typed, the code is stored as empty too, so code+number is
						// "" and such an entry can only match an attendee that has no number
						// either.
						if(mClientNumberText.getText().toString().trim().length()!=0){
							appointmentModel.setCountryCode(mCountryCodeEditText.getText().toString());
							appointmentModel.setContactNumber(mClientNumberText.getText().toString());
						}else{
							appointmentModel.setCountryCode("");
							appointmentModel.setContactNumber("");
						}
						// Duplicate rule: attendees with a number match on code+number alone,
						// ignoring the name. For example "+1"+"5551234" matches any new entry
						// whose code and number join to "+15551234". Attendees without a number
						// must match on name, and the new entry must have no number as well. A
						// match clears the name field and stops the search.
						for (AttendeeModel attendeeModel : mAttendeeList) {
							if(attendeeModel.getIsDeleted()){
								continue;
							}
							String allContactNumber = attendeeModel.getCode()+attendeeModel.getAttendeeNumber();
							if(allContactNumber.length()!=0){
								if(allContactNumber.equals(appointmentModel.getCountryCode()+appointmentModel.getContactNumber())){
									isAlreadyAdded = true;
									mAutoCompleteTextView.setText("");
									break;
								}
							}else{

								String allNumber = appointmentModel.getCountryCode()+appointmentModel.getContactNumber();
								if(attendeeModel.getAttendeeName().equals(appointmentModel.getClientName()) && allContactNumber.equals(allNumber)){
									isAlreadyAdded = true;
									mAutoCompleteTextView.setText("");
									break;
								}
							}
						}
						
						if(!isAlreadyAdded){
							// Only new attendees are passed on; a duplicate leaves the list
							// unchanged with the name field cleared.
							getContactWiseData(appointmentModel,false);
						}
						
					}
				}
				break;
		
			case R.id.checkbox_repeate_feature:
			{
				if (mRepeateChecked.isChecked()) {
					mRepeateChecked.setText(getResources().getString(R.string.repeate_once_every_this_appointment_text));
					// Any stored value other than "NO" counts as purchased; a missing preference
					// falls back to "NO".
					boolean isRemoveAddItemPurchased = mSharedPrefs.getString("IsRemoveAddItemPurchased","NO").equals("NO")?false:true;
					if(isRemoveAddItemPurchased){
						repeateLayout.setVisibility(View.VISIBLE);
						// Starts the duration spinner at index 3 before the repeat rows are built.
						mRepeateDurationSpinner.setSelection(3);
						populateRepeateDynamically();
					}else{
						// Without the purchase the tick is undone right away and the promotional
						// dialog opens, so the box never stays checked.
						mRepeateChecked.setChecked(false);
						ProPramotionalDialog newFragment = new ProPramotionalDialog();
						newFragment.show(getSupportFragmentManager(), "pro_dialog");
					}
				}else
				{
					mRepeateChecked.setText(getResources().getString(R.string.repeate_this_appointment_text));
					repeateLayout.setVisibility(View.GONE);
					// Clears the data list, the views and the button list together so they stay in
					// step for the next time repeating is turned on.
					mRepeateTimesList.clear();
					mRepeateTimesContainer.removeAllViews();
					repeatedButtonsList.clear();
				}
				break;
			}

			case R.id.add_next_reminder_button:
				authenticateReminder(R.id.add_next_reminder_button);
				break;
			case R.id.checkbox_add_note:
				if(mAddNoteCheckBox.isChecked()){
					mNotes.setVisibility(View.VISIBLE);
					mNotes.requestFocus();
					mInputMethodManager.showSoftInput(mNotes, InputMethodManager.SHOW_IMPLICIT);
				}else{
					// The note text is emptied before hiding, so a hidden note field never keeps
					// text; checking the box again focuses it and asks for the soft keyboard.
					mNotes.setText("");
					mNotes.setVisibility(View.GONE);
				}
				break;
			case R.id.thankyou_message_checkbox:
				// Only ticking is gated: the box is reverted and the promotional dialog shown
				// unless the purchase flag is set; unticking always goes through.
				if(thankyouMessageCheckbox.isChecked()){
					boolean isRemoveAddItemPurchased = mSharedPrefs.getString("IsRemoveAddItemPurchased","NO").equals("NO")?false:true;
					if(!isRemoveAddItemPurchased){
						thankyouMessageCheckbox.setChecked(false);
						ProPramotionalDialog newFragment = new ProPramotionalDialog();
						newFragment.show(getSupportFragmentManager(), "pro_dialog");
					}

				}
				break;
			case R.id.cancell_message_checkbox:
				if(cancellMessageCheckBox.isChecked()){
					boolean isRemoveAddItemPurchased = mSharedPrefs.getString("IsRemoveAddItemPurchased","NO").equals("NO")?false:true;
					if(!isRemoveAddItemPurchased){
						cancellMessageCheckBox.setChecked(false);
						ProPramotionalDialog newFragment = new ProPramotionalDialog();
						newFragment.show(getSupportFragmentManager(), "pro_dialog");
					}

				}
				break;
			case R.id.checkbox_next_add_note:
				if(mAddNextNoteCheckBox.isChecked()){
					mNextNotes.setVisibility(View.VISIBLE);
					mNextNotes.requestFocus();
					mInputMethodManager.showSoftInput(mNextNotes, InputMethodManager.SHOW_IMPLICIT);
				}else{
					mNextNotes.setText("");
					mNextNotes.setVisibility(View.GONE);
				}
				break;
			case R.id.next_appointment_checkbox:
				// Unchecking hides the whole next-appointment section; checking shows it again,
				// with the note field following its own checkbox.
				if (!nextAppointmentCheckBox.isChecked()) {
					findViewById(R.id.next_layout).setVisibility(View.GONE);
					mNextAppointmentTypeSpinner.setVisibility(View.GONE);
					btn.setVisibility(View.GONE);
					mNextAppoDate.setVisibility(View.GONE);
					mNextReminderDateButton.setVisibility(View.GONE);
					mAddNextNoteCheckBox.setVisibility(View.GONE);
					mNextNotes.setVisibility(View.GONE);
					mNextRemindToCustomer_1.setVisibility(View.GONE);
					mNextRemindToCustomer_2.setVisibility(View.GONE);
					mNextRemindToCustomer_3.setVisibility(View.GONE);
					mNextConfirmationSms.setVisibility(View.GONE);
				} else {
					findViewById(R.id.next_layout).setVisibility(View.VISIBLE);
					mNextAppointmentTypeSpinner.setVisibility(View.VISIBLE);
					btn.setVisibility(View.VISIBLE);
					mNextAppoDate.setVisibility(View.VISIBLE);
					mNextReminderDateButton.setVisibility(View.VISIBLE);
					mAddNextNoteCheckBox.setVisibility(View.VISIBLE);
					if(mAddNextNoteCheckBox.isChecked()){
						mNextNotes.setVisibility(View.VISIBLE);
					}else{
						mNextNotes.setVisibility(View.GONE);
					}
					if(!mIsFixedTimeActivated){
						// Each timed reminder box appears only if its preference is not "off"
						// (case ignored); its label joins the reminder text with the stored value.
						// The first preference defaults to "2 hours before" and the other two to
						// "off", so with no settings saved only the first box is shown.
						if(!mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1,
								"2 hours before").equalsIgnoreCase("off")){
							mNextRemindToCustomer_3.setVisibility(View.VISIBLE);
							// When smsBeforeSettingsPref has never been saved, only this first box
							// is pre-checked because its default is true; the other two use false.
							if(mSharedPrefs.getBoolean("smsBeforeSettingsPref", true)){
								mNextRemindToCustomer_3.setChecked(true);
							}
							mNextRemindToCustomer_3.setText(getResources().getString(R.string.remind_customer_label)+
								mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1,
										"2 hours before")+getResources().getString(R.string.appointment_label));
						}

						if(!mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2,
								"off").equalsIgnoreCase("off")){
							mNextRemindToCustomer_2.setVisibility(View.VISIBLE);
							if(mSharedPrefs.getBoolean("smsBeforeSettingsPref", false)){
								mNextRemindToCustomer_2.setChecked(true);
							}
							mNextRemindToCustomer_2.setText(getResources().getString(R.string.remind_customer_label)+
								mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2,
										"off")+getResources().getString(R.string.appointment_label));
						}

						if(!mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3,
								"off").equalsIgnoreCase("off")){
							mNextRemindToCustomer_1.setVisibility(View.VISIBLE);
							if(mSharedPrefs.getBoolean("smsBeforeSettingsPref", false)){
								mNextRemindToCustomer_1.setChecked(true);
							}
							mNextRemindToCustomer_1.setText(getResources().getString(R.string.remind_customer_label)+
								mSharedPrefs.getString(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3,
										"off")+getResources().getString(R.string.appointment_label));
						}
					}else{
						mNextFixReminder.setVisibility(View.VISIBLE);
						if(mSharedPrefs.getBoolean("smsBeforeSettingsPref", true)){
							mNextFixReminder.setChecked(true);
						}
						
					}

					mNextConfirmationSms.setVisibility(View.VISIBLE);
					// The four combinations of confirmationEmailPref (default false) and
					// confirmationPref (default true) pick the label: email only, SMS only, both,
					// or neither. Neither hides both confirmation boxes.
					if (mSharedPrefs.getBoolean("confirmationEmailPref", false) && !mSharedPrefs.getBoolean("confirmationPref", true)) {
						mConfirmationSms.setText("Send Confirmation Email now");
						mNextConfirmationSms.setText("Send Confirmation Email now");
					}else
					if (!mSharedPrefs.getBoolean("confirmationEmailPref", false) && mSharedPrefs.getBoolean("confirmationPref", true)) {
						mConfirmationSms.setText("Send Confirmation SMS now");
						mNextConfirmationSms.setText("Send Confirmation SMS now");
					}else
					if(!mSharedPrefs.getBoolean("confirmationEmailPref", false) && !mSharedPrefs.getBoolean("confirmationPref", true)) {
						mConfirmationSms.setVisibility(View.GONE);
						mNextConfirmationSms.setVisibility(View.GONE);
					}else
					if(mSharedPrefs.getBoolean("confirmationEmailPref", false) && mSharedPrefs.getBoolean("confirmationPref", true)) {
						mConfirmationSms.setText("Send Confirmation SMS/Email now");
						mNextConfirmationSms.setText("Send Confirmation SMS/Email now");
					}

					// Team mode also applies the restrictions to the main appointment's controls,
					// but only when this box is being checked.
					if (!mSharedPrefs.getString("BusinessId", "0").equals("0")) {
						mIsTeamSharedOrOnlineCal = true;
						boolean isTeamMember = mSharedPrefs.getBoolean("is_team_member", false);
						// Team members cannot send messages or use paid options: every reminder
						// and confirmation box, the thank-you and cancel boxes, the type, location
						// and repeat controls are unticked, disabled and, except the repeat box,
						// hidden.
						if (isTeamMember) {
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
							mRepeateChecked.setEnabled(false);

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
				}
				break;
			case R.id.removeAdsButton:{
				ProPramotionalDialog newFragment = new ProPramotionalDialog();
				newFragment.show(getSupportFragmentManager(), "pro_dialog");
				break;
			}
			// The save text view and onSaveButtonTap both call the same save routine with false.
			case R.id.save_appointment_textview:
				saveOrUpdateAppointment(false);
				break;
		}

	}

public void onCancelButtonTap(View v){
		// FLAG_ACTIVITY_CLEAR_TOP brings back an existing home screen and removes the activities
		// above it; finish() then closes this screen without saving.
		Intent backtohome=new Intent(getApplicationContext(),HomeScreenActivity.class);
		backtohome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(backtohome);
		finish();
	}

public void onSaveButtonTap(View v){
		saveOrUpdateAppointment(false);
	}

	/**
	 * Any view ID other than add_next_reminder_button is treated as the main reminder button. The
	 * dialog gets "which" 1 for the main date or 2 for the next date, the saved position and the
	 * SMS date.
	 */
	private void authenticateReminder(int viewID) {
		Button appoDateButton = mAppointDate;
		String dateAndTimeButtonText = getResources().getString(
				R.string.date_time_button);

		long tempReminderTime = mSMSAppointmentDate;
		int tempRemindMeBeforePositionFlag = mRemindMeBeforePositionFlag;
		int tempNoti = 1;

		if (viewID == R.id.add_next_reminder_button) {
			appoDateButton = mNextAppoDate;
			dateAndTimeButtonText = getResources().getString(
					R.string.next_date_and_time_button);
			tempReminderTime = mSMSNextAppointmentDate;
			tempRemindMeBeforePositionFlag = mNextRemindMeBeforePositionFlag;
			tempNoti = 2;
		}

		// A button still showing its placeholder string means no date has been picked yet, so no
		// reminder can be chosen.
		if (appoDateButton.getText().equals(dateAndTimeButtonText)) {
			Toast.makeText(this,
					getResources().getString(R.string.toast_select_date_time),
					Toast.LENGTH_LONG).show();
		} else {
			// Validity is checked against the SMS copy of the date, not the display date.
			if (Utility.isReminderIsValid(tempReminderTime)) {
				FragmentManager fm = getFragmentManager();
				RemindBeforeSingleChoiceDialogFragment alertDialog = new RemindBeforeSingleChoiceDialogFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("position", tempRemindMeBeforePositionFlag);
				bundle.putLong("date", tempReminderTime);
				bundle.putInt("which", tempNoti);

				alertDialog.setArguments(bundle);
				alertDialog.show(fm, "alert_dialog_remind_before");
			} else {

				Toast.makeText(
						this,
						getResources().getString(
								R.string.toast_past_reminder),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * isNextDate routes the value to the next-date fields. Otherwise TagID chooses between the
	 * main date and the repeat slot whose button tag equals TagID.
	 */
	private void setAppointmentDateTime(long calenderObject,
			long calenderObjectToTime, long calenderObjectToTimeForSMS,
			boolean isNextDate, long calenderObjectForSMS, String TagID) {
		mIsNextDate = isNextDate;

		if (mIsNextDate) {
			// The next date must be strictly later than the main date; an equal time is rejected
			// too. A rejection only resets the button text and leaves the previously stored
			// next-date fields as they were.
			if (calenderObject > mAppointmentDate) {

				mNextAppointmentDate = calenderObject;
				mSMSNextAppointmentDate = calenderObjectForSMS;
				mNextAppointmentToTime = calenderObjectToTime;
				mSMSNextAppointmentToTime = calenderObjectToTimeForSMS;

				updateNextAppointmentDate(formateAndConvertDateToString(
						calenderObject, calenderObjectToTime));
				changeReminderStatus(mNextRemindMeBeforePositionFlag,
						calenderObject, false);
				changeSMSReminderStatus(mNextRemindMeBeforeSMSPositionFlag,
						calenderObject, false);
			} else {
				mNextAppoDate.setText(getResources().getString(
						R.string.next_date_and_time_button));
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.toast_past_date),
						Toast.LENGTH_LONG).show();
			}
		} else {

			// Only the untagged call updates the main date. A tagged call skips this block and is
			// handled by the repeat loop below.
			if (TagID.equals("")) {
				mAppointmentDate = calenderObject;
				mSMSAppointmentDate = calenderObjectForSMS;
				mAppointmentToTime = calenderObjectToTime;
				mSMSAppointmentToTime = calenderObjectToTimeForSMS;
				updateAppointmentDate(formateAndConvertDateToString(
						calenderObject, calenderObjectToTime));
				changeReminderStatus(mRemindMeBeforePositionFlag,
						calenderObject, true);
				changeSMSReminderStatus(mRemindMeBeforeSMSPositionFlag,
						calenderObject, true);

				// If the new main date reaches or passes the stored next date, only the next
				// button's label is reset. mNextAppointmentDate itself keeps its old value.
				if (mAppointmentDate >= mNextAppointmentDate
						&& mNextAppoDate != null) {
					mNextAppoDate.setText(getResources().getString(
							R.string.next_date_and_time_button));
				}
			}

			// Relies on repeatedButtonsList and mRepeateTimesList being index-aligned: the button
			// found at i has its times written into the model at the same i.
			if (mRepeateChecked.isChecked()) {
				for (int i = 0; i < repeatedButtonsList.size(); i++) {
					if (repeatedButtonsList.get(i).getTag().toString()
							.equals(TagID)) {
						repeatedButtonsList.get(i).setText(
								formateAndConvertDateToString(calenderObject,
										calenderObjectToTime)
										+ "\nAvailable");
						repeatedButtonsList.get(i)
								.setTextColor(Color.parseColor("#000000"));
						mRepeateTimesList.get(i).mAppointmentDate = calenderObject;
						mRepeateTimesList.get(i).mSMSAppointmentDate = calenderObjectForSMS;
						// Records whichever end-time index is current when the slot is filled.
						mRepeateTimesList.get(i).toTimeSelectedIndex = mToTimeSelectedIndexForRepeateTimes;
						mRepeateTimesList.get(i).mAppointmentToTime = calenderObjectToTime;
						mRepeateTimesList.get(i).mSMSAppointmentToTime = calenderObjectToTimeForSMS;
					}
				}
			}

			// Only for a new appointment: the repeat checkbox appears once a main date exists.
			// Without one, both the checkbox and the repeat layout are hidden.
			if (!mIsUpdate) {
				if (!mAppointDate.getText().equals(
						getResources().getString(R.string.date_time_button))) {
					mRepeateChecked.setVisibility(ViewGroup.VISIBLE);
				} else {
					repeateLayout.setVisibility(ViewGroup.GONE);
					mRepeateChecked.setVisibility(ViewGroup.GONE);
				}
			}
		}
	}

	/**
	 * isUpperReminder picks the main or the next reminder. "Now" is truncated to the start of the
	 * minute. For example, with a reminder at 10:00:00 and the clock at 10:00:45, "now" becomes
	 * 10:00:00, so the reminder counts as past: it is cleared to 0 and the icon is switched off.
	 */
	private void changeReminderStatus(int position, long calenderSelected,
			boolean isUpperReminder) {

		long mCalenderSelected = Utility.getExactBeforeReminderTime(position,
				calenderSelected);
		java.util.Calendar calender = java.util.Calendar.getInstance();
		calender.set(java.util.Calendar.SECOND, 0);
		calender.set(java.util.Calendar.MILLISECOND, 0);

		if (mCalenderSelected <= calender.getTimeInMillis()) {

			if (isUpperReminder) {
				mAppointmentReminderDate = 0;
				mReminderDateButton
						.setImageResource(R.drawable.ic_add_reminder_off);
			} else {
				mNextAppointmentReminderDate = 0;
				mNextReminderDateButton
						.setImageResource(R.drawable.ic_add_reminder_off);
			}

		} else {

			if (isUpperReminder) {
				mAppointmentReminderDate = mCalenderSelected;
				mReminderDateButton
						.setImageResource(R.drawable.ic_add_reminder_active);
				Toast.makeText(
						this,
						getResources().getString(
								R.string.toast_reminder_activated),
						Toast.LENGTH_SHORT).show();

			} else {
				mNextAppointmentReminderDate = mCalenderSelected;
				mNextReminderDateButton
						.setImageResource(R.drawable.ic_add_reminder_active);
				Toast.makeText(
						this,
						getResources().getString(
								R.string.toast_reminder_activated),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Same past-time rule as changeReminderStatus, but it only sets the SMS reminder fields, with
	 * no icon change or toast.
	 */
	private void changeSMSReminderStatus(int position, long calenderSelected,
			boolean isUpperReminder) {

		long mCalenderSelected = Utility.getExactBeforeReminderTime(position,
				calenderSelected);
		java.util.Calendar calender = java.util.Calendar.getInstance();
		calender.set(java.util.Calendar.SECOND, 0);
		calender.set(java.util.Calendar.MILLISECOND, 0);

		if (mCalenderSelected <= calender.getTimeInMillis()) {
			if (isUpperReminder) {
				mSMSReminderDate = 0;
			} else {
				mNextSMSReminderDate = 0;
			}
		} else {

			if (isUpperReminder) {
				mSMSReminderDate = mCalenderSelected;
			} else {
				mNextSMSReminderDate = mCalenderSelected;
			}
		}
	}

	/**
	 * Runs checkCountryCode before any check. It stops at the first failure with a toast and
	 * returns false; true means the form may be saved.
	 */
	private boolean validateAllFields() {
		checkCountryCode();
		// With no attendee views added, a typed customer name is required before the date is
		// checked.
		if (mAttendeesContainer.getChildCount() == 0) {

			if (mAutoCompleteTextView.getText().length() == 0) {
				mAutoCompleteTextView.requestFocus();
				Toast.makeText(
						this,
						getResources().getString(
								R.string.toast_customer_name_validation),
						Toast.LENGTH_LONG).show();
				return false;
			} else if (mAppointDate.getText().equals(
					getResources().getString(R.string.date_time_button))) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.toast_appointment_date_validation),
						Toast.LENGTH_LONG).show();

				return false;
			}

			return true;
		}

		// When attendees exist, the name field is not checked; only a chosen main date is
		// required.
		if (mAppointDate.getText().equals(
				getResources().getString(R.string.date_time_button))) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.toast_appointment_date_validation),
					Toast.LENGTH_LONG).show();

			return false;
		}

		return true;
	}

/**
 * isFromBackButton is not read in this body, so back-button saves and normal saves follow the same
 * path; nothing happens at all if validation fails.
 */
private void saveOrUpdateAppointment(boolean isFromBackButton) {
			if (validateAllFields()) {
				if(mIsTeamSharedOrOnlineCal)
				{
					
						// A missing expiry falls back to the fixed default string, so the booking
						// task always receives a value.
						String expiryStringVal = mSharedPrefs
								.getString("teamShareExpiry",
										"01/01/2016");
						String teamMemberGmailId =mSharedPrefs.getString("accountName","");
						// Admins and online-calendar users send "-" in place of the stored account
						// name.
						if(mSharedPrefs.getBoolean("is_admin", false)||mSharedPrefs
								.getBoolean("is_online_calendar_enabled", false))
							teamMemberGmailId="-";
				
						// Each repeat is booked on its own; as an example, three repeats with the
						// second deleted start two tasks, carrying indexes 0 and 2.
						if(mRepeateTimesList.size()>0)
						{
							for (int i = 0; i < mRepeateTimesList.size(); i++) {
								// Skips deleted repeats, non-working days, and slots whose button
								// label already says "Unavailable" or "Booked", so only free slots
								// are booked.
								if(!mRepeateTimesList.get(i).isDeleted&&!isPresentInWeeklyWorkingTableForNonWorkingDay(mRepeateTimesList.get(i).mAppointmentDate) && !repeatedButtonsList.get(i).getText().toString().contains("Unavailable")&&!repeatedButtonsList.get(i).getText().toString().contains("Booked"))
									new BookOnlineAppointmentWithYourTeam(mSavedAppointmentIdToServer,
											teamMemberGmailId,
											mAutoCompleteTextView.getText().toString(),
											mCountryCodeEditText.getText().toString() +mClientNumberText.getText().toString(),
											mEmailText.getText().toString(),
											mAppointmentTypeSpinner.getSelectedItem().toString(),
											Utility.convertFromGmt(mRepeateTimesList.get(i).mAppointmentDate),
											"ADD", "Android",
											false, 0L, 
											expiryStringVal, i,mNotes.getText().toString()).execute();
							}
						}
						else
						{
							// With no repeats, the single main date is booked with index 0.
							new BookOnlineAppointmentWithYourTeam(mSavedAppointmentIdToServer,
									teamMemberGmailId,
									mAutoCompleteTextView.getText().toString(),
									mCountryCodeEditText.getText().toString() +mClientNumberText.getText().toString(),
									mEmailText.getText().toString(),
									mAppointmentTypeSpinner.getSelectedItem().toString(),
									Utility.convertFromGmt(mAppointmentDate),
									"ADD", "Android",
									false, 0L,
									expiryStringVal, 0,mNotes.getText().toString()).execute();
								
						}
					
				}

				else{
				
					String CustomtoastMessageAdd = getResources().getString(R.string.toast_appointment_added_successfully);

					// Looks up the type by spinner position, so mTypeList must follow the spinner
					// adapter's order.
					AppointmentTypeModel typeModel = mTypeList.get(mAppointmentTypeSpinner.getSelectedItemPosition());
					
					int appointmentTypeId = typeModel.getTypeId();
					// Opened once here and closed after the add or update branch finishes.
					mAppointmentDatabaseAdapter.open();
					// Every save call below receives this 0 as its client id.
					int clientId=0;
					saveActiveCustomer();
					 
						boolean isAddCounter = false;
						if (mIsUpdate) {
							long receivedAmount = 0;
							// The amount is read only when the field is non-empty and the status
							// is 1. The unbraced if governs the try, and text that isn't a number
							// leaves 0.
							if(mAmountEditText.getText().toString().trim().length()!=0){
								if(mAppointmentStatus == 1)
								try{
								receivedAmount = Long.parseLong(mAmountEditText.getText().toString());
								}catch(NumberFormatException e){}
								
							}
							
							AppointmentTypeModel typeModel2 = mNextTypeList.get(mNextAppointmentTypeSpinner.getSelectedItemPosition());

							int nextAppointmentTypeId = typeModel2.getTypeId();
							String nextAppointmentType="";
							// The follow-up is saved only when its button label differs from the
							// default prompt, which means a date was picked.
							if (!mNextAppoDate.getText().toString().equals(getResources().getString(R.string.next_date_and_time_button))) {

								int nxtAppoitmentId = (int) mAppointmentDatabaseAdapter.saveNextAppointment((int) clientId,
										mNextAppointmentDate,
										nextAppointmentTypeId,
										mNextNotes.getText().toString(),
										mNextAppointmentToTime,
										mNextLocationText.getText().toString(),
										"0",
										mNextAppoDate.getText().toString());
								// A zero id skips the attendee copy, which also happens outside
								// customer mode.
								if(nxtAppoitmentId!=0)
								{
									if(mIsThisCustomerMode)
									{
										saveCustomersAndAttendees(nxtAppoitmentId);
									}
								}

								 // Records that a row was created, which later drives the ad
								 // counter.
								 isAddCounter = true;
								
								// The follow-up gets its own reminder from its own date, reminder
								// date and position flag.
								saveOrUpdateReminder(nxtAppoitmentId, mNextAppointmentDate, mNextAppointmentReminderDate,mNextRemindMeBeforePositionFlag);
								nextAppointmentType = mNextAppointmentTypeSpinner.getSelectedItem().toString();
								// The placeholder spinner entry is replaced by " Appointment " so
								// message text never shows the prompt.
								if(nextAppointmentType.equalsIgnoreCase("Select Appointment Type"))
									nextAppointmentType = " Appointment ";
								// Team members get no customer SMS reminders or confirmations in
								// any branch of this method.
								if(!mIsTeamMember){
								if(!mIsFixedTimeActivated)
								{
									// Checkboxes map to preferences in reverse order: _1 reads
									// BEFORE_3, _2 reads BEFORE_2 and _3 reads BEFORE_1. The
									// defaults are 0, 0 and 4.
									decideAndAssignNextSMSReminderToCustomer(mNextRemindToCustomer_1,
											mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION,
													0),
													nxtAppoitmentId,mAutoCompleteTextView.getText().toString(),
													mClientNumberText.getText().toString(),
													nextAppointmentType,
													mNextLocationText.getText().toString());
									decideAndAssignNextSMSReminderToCustomer(mNextRemindToCustomer_2,
											mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION,
													0),
													nxtAppoitmentId,mAutoCompleteTextView.getText().toString(),
													mClientNumberText.getText().toString(),
													nextAppointmentType,
													mNextLocationText.getText().toString());
									decideAndAssignNextSMSReminderToCustomer(mNextRemindToCustomer_3,
											mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION,
													4),
													nxtAppoitmentId,mAutoCompleteTextView.getText().toString(),
													mClientNumberText.getText().toString(),
													nextAppointmentType,
													mNextLocationText.getText().toString());
								}
								else
								{
									// Fixed-time mode replaces the three checkboxes with one
									// checkbox and the "fixed_before_time" position.
									decideAndAssignNextSMSReminderToCustomer(mNextFixReminder,
											mSharedPrefs.getInt("fixed_before_time", 0),
											nxtAppoitmentId,mAutoCompleteTextView.getText().toString(),
											mClientNumberText.getText().toString(),nextAppointmentType,
											mNextLocationText.getText().toString());
								}
								
								// SMS confirmation is on by default and email is off by default;
								// both are gated by the follow-up's confirmation checkbox.
								if(mNextConfirmationSms.isChecked())
								{
									if(mSharedPrefs.getBoolean("confirmationPref", true))
									{
									sendConfirmation(mNextAppointmentTypeSpinner,mNextAppointmentDate,mNextAppointmentToTime,
											true,true);	
									}
									if(mSharedPrefs.getBoolean("confirmationEmailPref", false))
									{
									sendConfirmationOptimumEmail(mNextAppointmentTypeSpinner,
												mNextAppoDate.getText().toString());	
									}
								}
						
									}
					
							} 
							else {
								// With no follow-up chosen, its fields are cleared so the update
								// below writes empty follow-up data.
								mNextAppointmentDate = 0;
								mNextAppointmentToTime = 0; 
								nextAppointmentTypeId = 0;
								mNextLocationText.setText("");
								mNextNotes.setText("");
							}
							// Reopened if needed, because the database may no longer be open after
							// the calls above; the update must run on an open connection.
							if (!mAppointmentDatabaseAdapter.isDBOpen()) {
								mAppointmentDatabaseAdapter.open();
							}
							// Overwrites the edited row with the form's values plus any follow-up
							// data, so every column is rewritten from the form.
							mAppointmentDatabaseAdapter.updateAppointment(mAppointmentId,
									
									(int) clientId,
									mAppointmentDate,
							        appointmentTypeId,
							        mAppointmentStatus,
									receivedAmount,
									mNextAppointmentDate,
									nextAppointmentTypeId,
									mNotes.getText().toString(),
									mAppointmentToTime,
									mNextAppointmentToTime,
									mLocationText.getText().toString(),
									mNextLocationText.getText().toString(),
									mNextNotes.getText().toString(),
									mAppointDate.getText().toString(),
									mReceivedAmount,
									mBalanceAmount);
							
							// Deletes and then saves again, so the stored attendees match the form
							// and don't duplicate earlier ones.
							mAppointmentDatabaseAdapter.deleteAttendees(mAppointmentId);
							saveCustomersAndAttendees(mAppointmentId);
							// The main reminder is refreshed from the possibly changed date and
							// position.
							saveOrUpdateReminder(mAppointmentId, mAppointmentDate, mAppointmentReminderDate,mRemindMeBeforePositionFlag);

							// Runs before the assignment calls below, so the customer reminders
							// left afterwards follow the edited form.
							deleteAllCustomerReminder(mAppointmentId);
							// Send message and email
							String appointmentType = mAppointmentTypeSpinner.getSelectedItem().toString();
							if(appointmentType.equalsIgnoreCase("Select Appointment Type"))
								appointmentType = " Appointment ";
							if(!mIsTeamMember){
							if(!mIsFixedTimeActivated){
								
								decideAndAssignSMSReminderToCustomer(mRemindToCustomer_1,
										mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION,
												0),
												mAppointmentId,mAutoCompleteTextView.getText().toString(),
												mClientNumberText.getText().toString(),appointmentType,
												mLocationText.getText().toString());
								decideAndAssignSMSReminderToCustomer(mRemindToCustomer_2,
										mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION,
												0),
												mAppointmentId,mAutoCompleteTextView.getText().toString(),
												mClientNumberText.getText().toString(),appointmentType,
												mLocationText.getText().toString());
								decideAndAssignSMSReminderToCustomer(mRemindToCustomer_3,
										mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION,
												4),
												mAppointmentId,mAutoCompleteTextView.getText().toString(),
												mClientNumberText.getText().toString(),appointmentType,
												mLocationText.getText().toString());
								
									}
							else
							{
								decideAndAssignSMSReminderToCustomer(mFixReminder,
										mSharedPrefs.getInt("fixed_before_time", 0),
										mAppointmentId,mAutoCompleteTextView.getText().toString(),
										mClientNumberText.getText().toString(),appointmentType,
										mLocationText.getText().toString());
							}
							
							// Main-appointment confirmations pass false, false, unlike the
							// follow-up call that passes true, true.
							if(mConfirmationSms.isChecked())
							{
								if(mSharedPrefs.getBoolean("confirmationPref", true))
								{
								sendConfirmation(mAppointmentTypeSpinner,mAppointmentDate,mAppointmentToTime,
										false,false);	
								}
								if(mSharedPrefs.getBoolean("confirmationEmailPref", false))
								{
								sendConfirmationOptimumEmail(mAppointmentTypeSpinner,
											mAppointDate.getText().toString());	
								}
							}
							// Thank-you messages need both the checkbox and status 1; the SMS and
							// email preferences both default to off.
							if(thankyouMessageCheckbox.isChecked())
							{
								if(mAppointmentStatus == 1){
								if(mSharedPrefs.getBoolean("thankYouPref", false))
								{
								sendThankYouMessage(mAppointmentTypeSpinner,mAppointmentDate,mAppointmentToTime,
										false,false,
										mNotes.getText().toString(), receivedAmount);	
								}
								if(mSharedPrefs.getBoolean("thankYouEmailPref", false))
								{
									sendThankYouEmail(mAppointmentTypeSpinner,mAppointmentDate,mAppointmentToTime,
											false,false,
											mNotes.getText().toString(), receivedAmount);	
								}
								}
								
							}
							// Cancellation is sent only when the checkbox is ticked and the status
							// is 2, with no preference check.
							if(cancellMessageCheckBox.isChecked())
							{
								if(mAppointmentStatus == 2)
									sendCancelledMessage(mAppointmentTypeSpinner,
											mAppointmentDate,mAppointmentToTime,
											false,false,
											mNotes.getText().toString(),
											receivedAmount);	
							}
						
							}
							
							// The success message changes to the "updated" text only for the
							// update branch.
							CustomtoastMessageAdd = getResources().getString(R.string.toast_appointment_updated_successfully);
							
						} 
						else {
							// A new appointment needs a positive date; otherwise nothing is saved
							// and the validation message is set instead.
							if (mAppointmentDate > 0) {
								String selectedLocation = mLocationText.getText().toString();
								String appointmentNote = mNotes.getText().toString();
								// The new id decides which row attendees, the reminder and
								// customer SMS reminders are attached to; a zero id skips
								// attendees.
								int mainNewAppointmentId = (int) mAppointmentDatabaseAdapter.saveAppointment((int) clientId,
										mAppointmentDate, appointmentTypeId, appointmentNote,
										mAppointmentToTime, selectedLocation, "0","",
										mAppointDate.getText().toString());
								if(mainNewAppointmentId!=0)
								{
									if(mIsThisCustomerMode)
									{
										saveCustomersAndAttendees(mainNewAppointmentId);
									}
								}
								
								isAddCounter = true;

								saveOrUpdateReminder(mainNewAppointmentId, mAppointmentDate, mAppointmentReminderDate,mRemindMeBeforePositionFlag);

								// Send message and email
								String appointmentType = mAppointmentTypeSpinner.getSelectedItem().toString();

								if(appointmentType.equalsIgnoreCase("Select Appointment Type"))
									appointmentType = " Appointment ";
								if(!mIsTeamMember){
								if(!mIsFixedTimeActivated)
								{
								decideAndAssignSMSReminderToCustomer(mRemindToCustomer_1,
										mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION,
												0),
												mainNewAppointmentId,mAutoCompleteTextView.getText().toString(),
												mClientNumberText.getText().toString(),appointmentType,
												mLocationText.getText().toString());
								decideAndAssignSMSReminderToCustomer(mRemindToCustomer_2,
										mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION,
												0),
												mainNewAppointmentId,mAutoCompleteTextView.getText().toString(),
												mClientNumberText.getText().toString(),appointmentType,
												mLocationText.getText().toString());
								decideAndAssignSMSReminderToCustomer(mRemindToCustomer_3,
										mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION,
												4),
												mainNewAppointmentId,mAutoCompleteTextView.getText().toString(),
												mClientNumberText.getText().toString(),appointmentType,
												mLocationText.getText().toString());
								
									}
								else
								{
									decideAndAssignSMSReminderToCustomer(mFixReminder,
											mSharedPrefs.getInt("fixed_before_time", 0),
											mainNewAppointmentId,mAutoCompleteTextView.getText().toString(),
											mClientNumberText.getText().toString(), appointmentType,
											mLocationText.getText().toString());
								}
								}
								
								

								// The user's date pattern plus " hh:mm a", in GMT so the stored
								// milliseconds print as entered wall-clock time and not shifted by
								// the device zone.
								DateFormat dtFormate = new SimpleDateFormat(mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")+" hh:mm a",Locale.getDefault());
								dtFormate.setTimeZone(TimeZone.getTimeZone("GMT"));
								DateFormat tmFormate = new SimpleDateFormat("hh:mm a",Locale.getDefault());
								tmFormate.setTimeZone(TimeZone.getTimeZone("GMT"));
								String appointmentConfirmationDates = dtFormate.format(mAppointmentDate);
								String dt="";
								// When an end time exists the label gains " to " plus the end
								// time, for example "… 10:30 AM to 11:00 AM".
								if(mAppointmentToTime>0L)
									appointmentConfirmationDates = appointmentConfirmationDates+" to "+tmFormate.format(mAppointmentToTime);
								String datess = "";
								// Each kept repeat becomes its own row with the main type, note
								// and location. Its label is added as one line to datess for the
								// combined confirmation.
								if(mRepeateTimesList.size()>0)
								{
									for (int i = 0; i < mRepeateTimesList.size(); i++) {
										if(!mRepeateTimesList.get(i).isDeleted){
											 dt = dtFormate.format(mRepeateTimesList.get(i).mAppointmentDate);
											if(mRepeateTimesList.get(i).mAppointmentToTime>0L)
												dt = dt+" to "+tmFormate.format(mRepeateTimesList.get(i).mAppointmentToTime);

										 int newAppointmentId = (int) mAppointmentDatabaseAdapter.saveAppointment((int) clientId,
												mRepeateTimesList.get(i).mAppointmentDate,
												appointmentTypeId,
												appointmentNote, mRepeateTimesList.get(i).mAppointmentToTime,
												selectedLocation,
												"0",
												"",
												dt);
											 // Repeats copy attendees whenever the id is non-zero,
											 // not only in customer mode as the main row does.
											 if(newAppointmentId!=0){
											 saveCustomersAndAttendees(newAppointmentId);
											 }
											 datess = datess + dt+"\n";
											 RepeateTimeModel model = mRepeateTimesList.get(i);
												 if(!mIsTeamMember){
											 if(!mIsFixedTimeActivated)
											 {
											 // The repeat-specific variant also receives the
											 // repeat's model, so reminders follow that repeat's
											 // times.
											 decideAndAssignSMSReminderToCustomerForRepeatedAppointments(mRemindToCustomer_1,
														mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION,
																0),
																newAppointmentId,mAutoCompleteTextView.getText().toString(),
																mClientNumberText.getText().toString(),appointmentType,
																mLocationText.getText().toString(),model);
												 decideAndAssignSMSReminderToCustomerForRepeatedAppointments(mRemindToCustomer_2,
														mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION,
																0),
																newAppointmentId,mAutoCompleteTextView.getText().toString(),
																mClientNumberText.getText().toString(),appointmentType,
																mLocationText.getText().toString(),model);
												 decideAndAssignSMSReminderToCustomerForRepeatedAppointments(mRemindToCustomer_3,
														mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION,
																4),
																newAppointmentId,mAutoCompleteTextView.getText().toString(),
																mClientNumberText.getText().toString(),appointmentType,
																mLocationText.getText().toString(),model);
											 }
											 else
											 {
												 decideAndAssignSMSReminderToCustomerForRepeatedAppointments(mFixReminder,
															mSharedPrefs.getInt("fixed_before_time", 0),
																	newAppointmentId,mAutoCompleteTextView.getText().toString(),
																	mClientNumberText.getText().toString(), appointmentType,
																	mLocationText.getText().toString(),model);
											 }
												 }
										}
								}
								}
								// One confirmation covers the main slot and every repeat. SMS
								// omits the trailing block when there are no repeats, but email
								// always appends "\n" plus datess.
								if(!mIsTeamMember)
								{
								if(mConfirmationSms.isChecked())
							       {
								if(mSharedPrefs.getBoolean("confirmationPref", true))
							       {
								 if(datess.equals(""))
								    sendConfirmationOptimum(mAppointmentTypeSpinner,appointmentConfirmationDates);
									else
									sendConfirmationOptimum(mAppointmentTypeSpinner,appointmentConfirmationDates+"\n"+datess);
								        }
								if(mSharedPrefs.getBoolean("confirmationEmailPref", false))
								{
							
									sendConfirmationOptimumEmail(mAppointmentTypeSpinner,appointmentConfirmationDates+"\n"+datess);
								}
						
							}
								}
							}
						else
							CustomtoastMessageAdd = getResources().getString(R.string.toast_appointment_date_validation_at_save);
						
					}
						// Closed on both branches before the preference work and the activity
						// finishing.
						mAppointmentDatabaseAdapter.close();
						if(isAddCounter){
							// Counts saves for ad display only until the remove-ads purchase is
							// recorded; for example, a count of 4 becomes 5.
							if(mSharedPrefs.getString("IsRemoveAddItemPurchased","NO").equals("NO")){
							int adCount = mSharedPrefs.getInt(ConstantsBunch.KEY_SHOW_AD_COUNT, 0);
							adCount = adCount +1;
							SharedPreferences.Editor edit = mSharedPrefs.edit();
							edit.putInt(ConstantsBunch.KEY_SHOW_AD_COUNT, adCount);
							// commit writes synchronously, so the new count is stored before the
							// activity finishes.
							edit.commit();
							}
						}
						
						// Auto-sync is off by default; the task gets mAppointmentId and the
						// status, and this method never assigns that id for new rows.
						if(mSharedPrefs.getBoolean("isAutoSyncEnabled", false))
						{
							setEventsInBackground mSetEvents = new setEventsInBackground(mAppointmentId, mAppointmentStatus);
							mSetEvents.execute();


						}
						 // Refreshes the home-screen widget so it shows the saved data.
						 AppointmentWidgetProvider.updateWidgetContent(AddAppointment.this,
								 AppWidgetManager.getInstance(AddAppointment.this));
						 // Returns the launching intent with RESULT_OK so the caller can react to
						 // the save.
						 Intent intent = getIntent();
					        setResult(RESULT_OK, intent);
					        finish();
						 // When opened from a reminder and the app is still in the foreground, the
						 // home screen starts after this activity finishes.
						 if(mIsFromReminder&&!Utility.isApplicationSentToBackground(this)){
								Intent Intent = new Intent(this,HomeScreenActivity.class);
								startActivity(Intent);
								
							}
						 String appointmentType = mAppointmentTypeSpinner.getSelectedItem().toString();
							if(appointmentType.equalsIgnoreCase("Select Appointment Type"))
								appointmentType = " Appointment ";
				}
			}
		}

	/**
	 * Adds the customer currently typed in the customer field to the attendees
	 * unless an attendee with the same number (or, without a number, the same
	 * name) is already present.
	 */
	private void saveActiveCustomer() {
		// An empty or blank customer field adds nothing.
		if (mAutoCompleteTextView.getText().toString().trim().length() != 0) {
			boolean isCustomerAlreadyInAttendeeList = false;
			AppointmentModel activeCustomer = new AppointmentModel();
			activeCustomer.setCustomerName(mAutoCompleteTextView.getText().toString());
			// The country code and number are set only when a number was typed, so a name-only
			// customer keeps whatever defaults AppointmentModel gives.
			if (mClientNumberText.getText().toString().trim().length() != 0) {
				activeCustomer.setCountryCode(
						mCountryCodeEditText.getText().toString());
				activeCustomer.setContactNumber(mClientNumberText.getText()
						.toString());
			}
			for (AttendeeModel attendee : mAttendeeList) {
				if (!attendee.getIsDeleted()) {
					// Country code and number are joined, so an attendee with code "+1" and number
					// "5550100" matches a typed customer only if that customer's code and number
					// join to "+1" plus "5550100".
					String attendeeNumber = attendee.getCode()
							+ attendee.getAttendeeNumber();
					// Attendees that have a number are matched on the joined number alone,
					// whatever their names.
					if (attendeeNumber.length() != 0)
					{
						if (attendeeNumber.equals(activeCustomer.getCountryCode()
								+ activeCustomer.getContactNumber()))
						{
							isCustomerAlreadyInAttendeeList = true;
							break;
						}
					}
					else
					{
						// Without a stored number, both the name and the joined number must match.
						if (attendee.getAttendeeName().equals(activeCustomer.getClientName()) &&
								attendeeNumber.equals(activeCustomer.getCountryCode()
										+ activeCustomer.getContactNumber()))
						{
							isCustomerAlreadyInAttendeeList = true;
							break;
						}
					}
				}
			}
			if (!isCustomerAlreadyInAttendeeList) {
				// The second argument is passed as true; the method's code is not in this class.
				getContactWiseData(activeCustomer, true);
			}
		}
	}

	/**
	 * A customer SMS reminder for the main appointment is made only when the checkbox is visible
	 * and checked and either the position is above 0 or fixed time is on. It then calls
	 * validateReminderTime and, if that returns true, schedules with the current mSMSReminderDate.
	 */
	private void decideAndAssignSMSReminderToCustomer(
			CheckBox reminderCheckBox, int orignalPosition, int appointmentId,
			String clientName, String clientNumber, String type,
			String location) {
		int reminderPosition = orignalPosition;
		if (reminderCheckBox.getVisibility() == View.VISIBLE) {
			if ((reminderCheckBox.isChecked())
					&& (reminderPosition > 0 || (mIsFixedTimeActivated))) {
				mRemindMeBeforeSMSPositionFlag = reminderPosition;
				boolean isValidateReminder = validateReminderTime(
						mRemindMeBeforeSMSPositionFlag, mSMSAppointmentDate, false);
				if (isValidateReminder) {
					assignRemindersToCustomer(appointmentId,
							mSMSAppointmentDate, mSMSAppointmentToTime,
							mSMSReminderDate, mRemindMeBeforeSMSPositionFlag,
							clientName, clientNumber, type, location);

				}
			}
		}
	}

private void decideAndAssignSMSReminderToCustomerForRepeatedAppointments(
			CheckBox reminderCheckBox, int orignalPosition, int appointmentId,
			String clientName, String clientNumber, String type,
			String location, RepeateTimeModel repeatModel) {
		int reminderPosition = orignalPosition;
		if (reminderCheckBox.getVisibility() == View.VISIBLE) {
			if ((reminderCheckBox.isChecked())
					&& (reminderPosition > 0 || (mIsFixedTimeActivated))) {
				mRemindMeBeforeSMSPositionFlag = reminderPosition;
				// Here the reminder time is the return value itself, and any value of 0 or less
				// stops the reminder. The repeat model supplies the appointment's start and end
				// times instead of the activity fields.
				long reminderDate = validateReminderTimeForRepeat(
						mRemindMeBeforeSMSPositionFlag, repeatModel.mSMSAppointmentDate);
				if (reminderDate>0) {
					assignRemindersToCustomer(appointmentId,
							repeatModel.mSMSAppointmentDate, repeatModel.mSMSAppointmentToTime,
							reminderDate, mRemindMeBeforeSMSPositionFlag,
							clientName, clientNumber, type, location);

				}
			}
		}
	}

	/**
	 * Mirrors the main-appointment check for the follow-up appointment. It uses the
	 * next-appointment date fields and mNextSMSReminderDate, and passes true as the third argument
	 * of validateReminderTime.
	 */
	private void decideAndAssignNextSMSReminderToCustomer(
			CheckBox reminderCheckBox, int remindMeBeforePosition,
			int appointmentId, String clientName, String clientNumber,
			String type, String location) {

		int nxtRemindMeBeforePosition = remindMeBeforePosition;
		if (reminderCheckBox.getVisibility() == View.VISIBLE) {
			// If it checked and the time position or fixed time is activated
			if ((reminderCheckBox.isChecked())
					&& (nxtRemindMeBeforePosition > 0 || (mIsFixedTimeActivated))) {
				mNextRemindMeBeforeSMSPositionFlag = nxtRemindMeBeforePosition;
				// Validate time
				boolean isValidateReminder = validateReminderTime(
						mNextRemindMeBeforeSMSPositionFlag,
						mSMSNextAppointmentDate, true);
				// if true set the customer reminder
				if (isValidateReminder) {
					assignRemindersToCustomer(appointmentId,
							mSMSNextAppointmentDate, mSMSNextAppointmentToTime,
							mNextSMSReminderDate,
							mNextRemindMeBeforeSMSPositionFlag, clientName,
							clientNumber, type, location);

				}
			}
		}

	}

	/**
	 * Information about each attendee is stored in the customer table and
	 * linked to the appointment in the attendee table.
	 * 
	 * @param appointmentId
	 *            for that information is added inside attendeetable.
	 */
	private void saveCustomersAndAttendees(int appointmentId) {
		// Storing values in customer table
		if (mAttendeeList != null) {
			for (AttendeeModel list : mAttendeeList) {
				if (!list.getIsDeleted()) {
					// The adapter's long result is narrowed to int. A result of 0 skips linking
					// that customer to the appointment.
					int id = (int) mAppointmentDatabaseAdapter.updateOrAddCustomer(
							list.getAttendeeName(), list.getCode(),
							list.getAttendeeNumber(), list.getAttendeeEmail(),
							list.getAttendeeAddress(), "");
					if (id != 0) {
						mAppointmentDatabaseAdapter.addAttendee(id,
								appointmentId);
					}
				}
			}
		}
	}

	/**
	 * This method is responsible for sending confirmation sms to all the
	 * customers
	 */
	private void sendConfirmationOptimum(Spinner spin, String dateSelection) {

		// The type stays empty when the spinner is on position 0.
		String type = "";

		int c = 0;
		if (spin.getSelectedItemPosition() != 0) {
			type = mTypeNameList.get(spin.getSelectedItemPosition());
		}

		String location = mLocationText.getText().toString().trim();

		// c counts every list entry, deleted ones included, so the index passed for the third
		// attendee is 2 even if the first was deleted.
		for (AttendeeModel customer : mAttendeeList) {
			if (!customer.getIsDeleted())
				Utility.sendAppointmentConfirmationSMSForRepeatedTimes(this,
						dateSelection, customer.getAttendeeName(),
						customer.getCode() + customer.getAttendeeNumber(),
						type, c, location);
			c++;
		}
	}

private void sendConfirmationOptimumEmail(Spinner spin, String dateSelection) {

		String type = "";
		// The tag list is rebuilt on each call. The amount tag takes the currency preference, so
		// with no preference saved it reads "#$ Appt-Amount#".
		mTagList = new ArrayList<String>();
		mTagList.add("Tag");
		mTagList.add("#customerName#");
		mTagList.add("#Appt-DateTime#");
		mTagList.add("#Appt-Type#");
		mTagList.add("#Appt-Location#");
		mTagList.add("#Appt-Notes#");
		// mSharedPrefs must be assigned before this point, or the preference lookup fails.
		mTagList.add("#" + mSharedPrefs.getString("currencyPref", "$")
				+ " Appt-Amount#");
		if (spin.getSelectedItemPosition() != 0) {
			type = mTypeNameList.get(spin.getSelectedItemPosition());
		}

		String location = mLocationText.getText().toString().trim();
		String notes = mNotes.getText().toString().trim();
		long amount = 0;
		try {
			// Any text that Long.parseLong rejects leaves the amount at 0, including an empty
			// field or a decimal such as "12.5".
			amount = Long.parseLong(mAmountEditText.getText()
					.toString());
		} catch (Exception e) {
			// If exception occurred just keep value zero
		}
		// One background task gets the whole attendee list, unlike the SMS methods, which send per
		// attendee.
		new SendEmailAsyncTask(sThisInstance, mAttendeeList,
				"Your appointment is confirmed", dateSelection, false,
				mTagList, true, type, location, notes,amount).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Sends sms confirmation message to all attendees.
	 */
	private void sendConfirmation(Spinner spin, long alrmTimeInMs,
			long endTime, boolean isNextAppointment, boolean isTextConfirm) {

		String type = "";

		int c = 0;
		// With isNextAppointment true, both type and location come from the follow-up
		// appointment's spinner list and field.
		if (spin.getSelectedItemPosition() != 0) {
			if (isNextAppointment) {
				type = mNextTypeNameList.get(spin.getSelectedItemPosition());
			} else {
				type = mTypeNameList.get(spin.getSelectedItemPosition());
			}
		}

		String location;
		if (isNextAppointment) {
			location = mNextLocationText.getText().toString().trim();
		} else {
			location = mLocationText.getText().toString().trim();
		}
		for (AttendeeModel customer : mAttendeeList) {
			if (!customer.getIsDeleted())
				Utility.sendAppointmentConfirmationSMS(
						this,
						customer.getAttendeeName(),
						customer.getCode() + customer.getAttendeeNumber(),
						alrmTimeInMs, endTime, type, isTextConfirm, c, location);
			// Counts deleted entries too, so c stays equal to the customer's index in
			// mAttendeeList.
			c++;
		}
	}

	/**
	 * 
	 * This method is responsible for sending thank you sms privately
	 */
	private void sendThankYouMessage(Spinner spin, long alrmTimeInMs,
			long endTime, boolean isNextAppointment, boolean isTextConfirm,
			String notes, long amount) {

		String type = "";

		int c = 0;
		if (spin.getSelectedItemPosition() != 0) {
			if (isNextAppointment) {
				type = mNextTypeNameList.get(spin.getSelectedItemPosition());
			} else {
				type = mTypeNameList.get(spin.getSelectedItemPosition());
			}
		}
		String location;
		if (isNextAppointment) {
			location = mNextLocationText.getText().toString().trim();
		} else {
			location = mLocationText.getText().toString().trim();
		}
		// Deleted entries get no message but still advance c.
		for (AttendeeModel customer : mAttendeeList) {
			if (!customer.getIsDeleted())
				Utility.sendThankYouSMS(this, customer.getAttendeeName(),
						customer.getCode() + customer.getAttendeeNumber(),
						alrmTimeInMs, endTime, type, isTextConfirm, c,
						location, notes, amount);
			c++;
		}
	}

private void sendCancelledMessage(Spinner spin, long alrmTimeInMs,
			long endTime, boolean isNextAppointment, boolean isTextConfirm,
			String notes, long amount) {

		String type = "";

		int c = 0;
		if (spin.getSelectedItemPosition() != 0) {
			if (isNextAppointment) {
				type = mNextTypeNameList.get(spin.getSelectedItemPosition());
			} else {
				type = mTypeNameList.get(spin.getSelectedItemPosition());
			}
		}
		String location;
		if (isNextAppointment) {
			location = mNextLocationText.getText().toString().trim();
		} else {
			location = mLocationText.getText().toString().trim();
		}
		// Same per-attendee walk as the thank-you SMS, passing notes and amount through to
		// Utility.sendCancelledSMS.
		for (AttendeeModel customer : mAttendeeList) {
			if (!customer.getIsDeleted())
				Utility.sendCancelledSMS(this, customer.getAttendeeName(),
						customer.getCode() + customer.getAttendeeNumber(),
						alrmTimeInMs, endTime, type, isTextConfirm, c,
						location, notes, amount);
			c++;
		}
	}

private void sendThankYouEmail(Spinner spin, long alarmTimeInMs,
			long endTimeInMs, boolean isNextAppointment, boolean isTextConfirm,
			String notes, long amount) {
		String type = "";

		int c = 0;
		if (spin.getSelectedItemPosition() != 0) {
			if (isNextAppointment) {
				type = mNextTypeNameList.get(spin.getSelectedItemPosition());
			} else {
				type = mTypeNameList.get(spin.getSelectedItemPosition());
			}
		}
		String location;
		if (isNextAppointment) {
			location = mNextLocationText.getText().toString().trim();
		} else {
			location = mLocationText.getText().toString().trim();
		}
		// Starts one background email task per attendee that is not deleted, each addressed to
		// that attendee's stored email.
		for (AttendeeModel customer : mAttendeeList) {
			if (!customer.getIsDeleted())
				new SendThankYouEmailAsyncTask(
						this,
						"Appointment Completed",
						customer.getAttendeeEmail(),
						true,
						customer.getAttendeeName(),
						customer.getCode() + customer.getAttendeeNumber(),
						alarmTimeInMs, endTimeInMs, type, isTextConfirm, c,
						location, notes, amount).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			c++;
		}

	}

	/**
	 * Saves and sets the reminder of an active appointment. When there is no
	 * reminder time or the appointment is not active, any reminder existing
	 * for the appointmentId is deleted.
	 */
	private void saveOrUpdateReminder(int appointmentId,
			long alrmTimeInMs, long alrmTimeInMilliSeconds,
			int remindMeBeforePosition) {
		// The reminder is stored and armed only when its time is positive and the status is 0; in
		// every other case the stored reminder and any active alarm for this appointment are
		// removed.
		if (alrmTimeInMilliSeconds > 0 && mAppointmentStatus == 0) {
			// If reminder record already exist -> update
			int id = (int) mAppointmentDatabaseAdapter.saveReminder(
					appointmentId, alrmTimeInMilliSeconds,
					remindMeBeforePosition);
			// The alarm is set only if saveReminder returned a non-zero id.
			if (id != 0) {
				Utility.setAppointmentReminder(sThisInstance,
						remindMeBeforePosition, alrmTimeInMs,
						alrmTimeInMilliSeconds, appointmentId);
			}
		} else {
			// If reminder was disabled and if status is not active delete
			// the reminder
			mAppointmentDatabaseAdapter
					.deleteReminderOfAppointment(appointmentId);
			// Delete any active reminders
			Utility.deactivateReminder(this, appointmentId, true, false);
		}
	}

	/**
	 * Set automatic SMS reminders for customers
	 * 
	 * @param appointmentId
	 * @param alrmTimeInMs
	 * @param endTime
	 * @param alrmTimeInMilliSeconds
	 * @param remindMeBeforePosition
	 * @param clientName
	 * @param mobileNumber
	 * @param type
	 * @param location
	 */
	private void assignRemindersToCustomer(int appointmentId,
			long alrmTimeInMs, long endTime, long alrmTimeInMilliSeconds,
			int remindMeBeforePosition, String clientName,
			String mobileNumber, String type, String location) {
		// Reloads the default preferences, so mSharedPrefs is set again on every scheduling call.
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The current time in milliseconds, narrowed to int, serves as the one code shared by the
		// customer reminder row, the alarm and each history row. deleteAllCustomerReminder depends
		// on it to find them again.
		int code = (int) System.currentTimeMillis();
		// If reminder record already exist -> update
		mAppointmentDatabaseAdapter.saveCustomerReminder(appointmentId,
				alrmTimeInMilliSeconds, remindMeBeforePosition, code);

		Utility.setAutoSMSReminder(sThisInstance, remindMeBeforePosition,
				alrmTimeInMs, endTime, alrmTimeInMilliSeconds, appointmentId,
				code);
		if (mAttendeeList.size()>0){
			// Writes one "Scheduled" history row for every entry in mAttendeeList, each with that
			// attendee's own filled-in message body.
			for (int i = 0; i < mAttendeeList.size(); i++) {
				ArrayList<String> tagList = new ArrayList<String>();
				tagList.add("Insert Tag");
				tagList.add("#customerName#");
				tagList.add("#Appt-DateTime#");
				tagList.add("#Appt-Type#");
				tagList.add("#Appt-Location#");
				// Retrieve Template message
				String defTemplate = "Dear #customerName#, this is a reminder! #Appt-Type# has been confirmed for #Appt-DateTime#. Thanks!";
				// A saved template overrides the default. Each tag is replaced in turn, so "Hi
				// #customerName#, #Appt-Type# at #Appt-Location#" with type "Checkup" and location
				// "Room 2" becomes "Hi <attendee name>, Checkup at Room 2".
				String finalTemplateBody = mSharedPrefs.getString(
						ConstantsBunch.KEY_AUTO_SMS, defTemplate);
				String finalBody = finalTemplateBody;
				// appointment date
				java.util.Calendar appptcalendar = java.util.Calendar
						.getInstance();
				appptcalendar.clear();
				appptcalendar.setTimeInMillis(alrmTimeInMs);
				// The appointment start uses the saved date-format preference plus " hh:mm a",
				// with "dd-MMM-yyyy" when none is saved.
				SimpleDateFormat formatter = new SimpleDateFormat(mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")+" hh:mm a",
						Locale.getDefault());
				String dateTime = formatter.format(appptcalendar.getTime());
				// A positive end time adds " to " and the end time in "hh:mm a", for example "...
				// 10:00 AM to 11:00 AM".
				if (endTime > 0) {
					SimpleDateFormat formatter1 = new SimpleDateFormat(
							"hh:mm a", Locale.getDefault());
					dateTime = new StringBuilder(dateTime).append(" to ")
							.append(formatter1.format(endTime)).toString();
				}
				
				SimpleDateFormat formate = new SimpleDateFormat(mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")+" hh:mm a",
						Locale.getDefault());
				// The time the SMS is scheduled to go out, in the same pattern as the appointment
				// start.
				String scheduledAt = formate.format(alrmTimeInMilliSeconds);
				if (finalBody.contains(tagList.get(1))) {
					finalBody = finalBody.replace(tagList.get(1),
							mAttendeeList.get(i).getAttendeeName());
				} else {
					finalBody = finalBody.replace(tagList.get(1), "");
				}
				if (finalBody.contains(tagList.get(2))) {
					finalBody = finalBody.replace(tagList.get(2), dateTime);
				} else {
					finalBody = finalBody.replace(tagList.get(2), "");
				}
				if (finalBody.contains(tagList.get(3))) {
					finalBody = finalBody.replace(tagList.get(3), type);
				} else {
					finalBody = finalBody.replace(tagList.get(3), "");
				}
				if (finalBody.contains(tagList.get(4))) {
					finalBody = finalBody.replace(tagList.get(4), location);
				} else {
					finalBody = finalBody.replace(tagList.get(4), "");
				}
				// While "IsRemoveAddItemPurchased" is missing or "NO", the app's promotional
				// string is appended. Otherwise the signature URL is appended on a new line, but
				// only when both the online calendar and the signature-URL preferences are true.
				if (mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO")
						.equals("NO")) {
					finalBody = new StringBuilder(finalBody).append(
							getResources().getString(R.string.zalnono_add_string))
							.toString();
				}else{
					if(mSharedPrefs.getBoolean("is_online_calendar_enabled", false) && mSharedPrefs.getBoolean("attach_sms_signature_url", false))
					{
						String url = mSharedPrefs.getString("mmd_url_for_signature", "");
						finalBody = new StringBuilder(finalBody).append("\n").append(url).toString();
					}
				}

				// The stored number is the attendee number without its country code. The history
				// row carries the same code as the reminder so it can be deleted by code later.
				mAppointmentDatabaseAdapter.saveStatusToSentHistory(
						mAttendeeList.get(i).getAttendeeName(),
						mAttendeeList.get(i).getAttendeeNumber(), "Scheduled",
						scheduledAt, finalBody, dateTime, type, location, code);

			}
		}

	}

	/**
	 * Deletes any SMSCustomer reminders if any
	 * 
	 * @param appointmentId
	 */
	private void deleteAllCustomerReminder(int appointmentId) {
		// Each code here is one set up in assignRemindersToCustomer. A code of 0 is skipped, and
		// every other code has its alarm deactivated and its history rows deleted.
		ArrayList<Integer> reminderCodes = mAppointmentDatabaseAdapter
				.getSMSReminderCodes(appointmentId);
		for (int code : reminderCodes) {
			if (code != 0) {
				// Delete any active reminders
				Utility.deactivateReminder(this, code, false, false);
				// delete sms sent history associated with the appointment
				mAppointmentDatabaseAdapter.deleteSMSHistoryByCode(code);
			}
		}
		// Delete all conditional reminders related to this appointment
		mAppointmentDatabaseAdapter.flushCustomerReminders(appointmentId);

	}

	/**
	 * This Method is implemented to show old data to make update into existing object/ of an appointment.
	 * Mainly used to enter in update state.
	 */
	private void fillDataForUpdate(Bundle bundle) {		
		// Remains 0 when no record is read, and populateAppointmentTypes still receives it at the
		// end.
		int aType=0;
		
	
		// Bundle.getInt gives 0 when the key is absent, which skips both database branches.
		mAppointmentId = bundle.getInt("appointmentId");
		mAddNoteCheckBox.setVisibility(View.VISIBLE);
		nextAppointmentCheckBox.setVisibility(View.VISIBLE);
	
		if(!mIsThisCustomerMode){
			
		if(mAppointmentId!= 0)
		{						
			
			// The adapter is opened before the fetch and closed after the cursor, and the personal
			// branch keeps the same order.
			mAppointmentDatabaseAdapter.open();
			final Cursor appo= mAppointmentDatabaseAdapter.fetchAppointment(mAppointmentId);
			if(appo!=null)
			{
				if(appo.moveToFirst())
				{	
					String customerName = appo.getString(appo.getColumnIndex("customerName"));			
					mSavedAppointmentIdToServer= appo.getString(appo.getColumnIndex("savedAppointmentIdToServer"));
					
					mAutoCompleteTextView.setText(customerName);
					// Places the cursor after the restored name.
					mAutoCompleteTextView.setSelection(mAutoCompleteTextView.getText().length());
					
					String cCode= appo.getString(appo.getColumnIndex("countryCode"));
					String cNumber= appo.getString(appo.getColumnIndex("phoneNumber"));
					mCountryCodeEditText.setText(cCode);
					mClientNumberText.setText(cNumber);				
					
					
					mAppointmentDate= appo.getLong(appo.getColumnIndex("appointmentDate"));
					mSMSAppointmentDate= Utility.convertFromGmt(mAppointmentDate);
					aType= appo.getInt(appo.getColumnIndex("appointmentTypeId"));
					
					mAddressText.setText(appo.getString(appo.getColumnIndex("address")));
					
					String note= appo.getString(appo.getColumnIndex("note"));
					if(note!=null)
					{
						if(note.trim().length()!=0)
						{
							mAddNoteCheckBox.setChecked(true);
							mNotes.setVisibility(View.VISIBLE);
							mNotes.setText(appo.getString(appo.getColumnIndex("note")));
						}else
						{
							mNotes.setVisibility(View.GONE);
						}				
					}else
					{
						mNotes.setVisibility(View.GONE);
					}
					// End time and reminder are restored only for a positive start date. A toTime
					// of 0 leaves mAppointmentToTime as it was and adds no "to" part to the label.
					if (this.mAppointmentDate > 0) {
						long toTime=appo.getLong(appo.getColumnIndex("toAppointmentTime"));
						if (toTime > 0) {
							mAppointmentToTime = toTime;
							// This branch copies the stored end time unchanged, while the personal
							// branch passes it through Utility.convertFromGmt.
							mSMSAppointmentToTime= toTime;
						}
	 					String strDate= this.formateAndConvertDateToString(this.mAppointmentDate, toTime);
						this.updateAppointmentDate(strDate);
						
						long reminderDate = appo.getLong(appo.getColumnIndex("reminderDate"));
						int remindBeforeFlag = appo.getInt(appo
								.getColumnIndex("remindBeforeFlag"));
						// A zero flag leaves the reminder button icon and mAppointmentReminderDate
						// untouched.
						if (remindBeforeFlag != 0) {
							mRemindMeBeforePositionFlag = remindBeforeFlag;
							mAppointmentReminderDate = reminderDate;
							mReminderDateButton
									.setImageResource(R.drawable.ic_add_reminder_active);
						}
					}
					

					// SMS options are always cleared on load; they are not read back from the
					// record.
					mRemindToCustomer_1.setChecked(false);
					mRemindToCustomer_2.setChecked(false);
					mRemindToCustomer_3.setChecked(false);
					mConfirmationSms.setChecked(false);
					mAppointmentStatus = appo.getInt(appo.getColumnIndex("status"));

					if (mAppointmentStatus == 1) {
						mStatusRadioGroup.check(R.id.radioStatusCompleted);
					} else if (mAppointmentStatus == 2) {
						mStatusRadioGroup.check(R.id.radioStatusCancel);
					} else {
						mStatusRadioGroup.check(R.id.radioStatusNone);
					}	
							
					long total = appo.getLong(appo.getColumnIndex("amount"));
					// For zero or negative amounts the field is emptied, so the parse at the end
					// is skipped and mTotalAmount keeps its earlier value.
					if(total>0){
						mAmountEditText.setText(String.valueOf(total));
					}else
					{
						mAmountEditText.setText("");
					}

					// Hides the amount field when the preference is off, but its text has already
					// been set.
					if (mSharedPrefs.getBoolean("currencyCheckPref", true) == false) {
						mAmountEditText.setVisibility(View.GONE);
					}
					// A null location falls back to the "savedLocation" preference. A blank
					// location leaves the main field unchanged but writes the blank value into the
					// next-appointment field.
					String currentLocation = appo.getString(appo.getColumnIndex("location"));
					if(currentLocation!=null)
					{
						if(currentLocation.trim().length()!=0)
						{
							mLocationText.setText(currentLocation);
						}
						mNextLocationText.setText(currentLocation);
					}else
					{
						mLocationText.setText(mSharedPrefs.getString("savedLocation", ""));
						mNextLocationText.setText(mSharedPrefs.getString("savedLocation", ""));
					}
					
					
								
				}
				// Closes only the cursor; the adapter itself is closed right after.
				if(!appo.isClosed())
					appo.close();
			}
			mAppointmentDatabaseAdapter.close();
		}
	}else
	{
		if(mAppointmentId!= 0)
		{						
			
			mAppointmentDatabaseAdapter.open();
			// Attendees are read while the adapter is open, before the appointment row.
			getAppointmentwiseAttendees();
			final Cursor appo= mAppointmentDatabaseAdapter.fetchPersonalAppointment(mAppointmentId);
			if(appo!=null)
			{
				if(appo.moveToFirst())
				{	
					String note= appo.getString(appo.getColumnIndex("note"));
					mSavedAppointmentIdToServer= appo.getString(appo.getColumnIndex("savedAppointmentIdToServer"));
					if(note!=null)
					{
						if(note.trim().length()!=0)
						{
							mAddNoteCheckBox.setChecked(true);
							mNotes.setVisibility(View.VISIBLE);
							mNotes.setText(appo.getString(appo.getColumnIndex("note")));
						}else
						{
							mNotes.setVisibility(View.GONE);
						}				
					}else
					{
						mNotes.setVisibility(View.GONE);
					}
					
					mAppointmentDate= appo.getLong(appo.getColumnIndex("appointmentDate"));
					mSMSAppointmentDate= Utility.convertFromGmt(mAppointmentDate);
					aType= appo.getInt(appo.getColumnIndex("appointmentTypeId"));
					
					if (this.mAppointmentDate > 0) {
						long toTime=appo.getLong(appo.getColumnIndex("toAppointmentTime"));
						if (toTime > 0) {
							mAppointmentToTime = toTime;
							// Unlike the customer branch, this branch converts the end time before
							// storing it as the SMS end time.
							mSMSAppointmentToTime= Utility.convertFromGmt(toTime);
						}
	 					String strDate= this.formateAndConvertDateToString(this.mAppointmentDate, toTime);
						this.updateAppointmentDate(strDate);
						
						long reminderDate = appo.getLong(appo
								.getColumnIndex("reminderDate"));
						int remindBeforeFlag = appo.getInt(appo
								.getColumnIndex("remindBeforeFlag"));
						if (remindBeforeFlag != 0) {
							mRemindMeBeforePositionFlag = remindBeforeFlag;
							mAppointmentReminderDate = reminderDate;
							mReminderDateButton
									.setImageResource(R.drawable.ic_add_reminder_active);
						
						}
					}
					

					mRemindToCustomer_1.setChecked(false);
					mRemindToCustomer_2.setChecked(false);
					mRemindToCustomer_3.setChecked(false);
					mConfirmationSms.setChecked(false);
					mAppointmentStatus = appo.getInt(appo.getColumnIndex("status"));

					if (mAppointmentStatus == 1) {
						mStatusRadioGroup.check(R.id.radioStatusCompleted);
					} else if (mAppointmentStatus == 2) {
						mStatusRadioGroup.check(R.id.radioStatusCancel);
					} else {
						// Only in this branch does a status of None also hide the next-appointment
						// checkbox.
						nextAppointmentCheckBox.setVisibility(View.GONE);
						mStatusRadioGroup.check(R.id.radioStatusNone);
					}	
							
					long total = appo.getLong(appo.getColumnIndex("amount"));
					// There is no else here, so for an amount of 0 or less the field keeps
					// whatever text it already had.
					if(total>0){
						mAmountEditText.setText(String.valueOf(total));
					}

					if (mSharedPrefs.getBoolean("currencyCheckPref", true) == false) {
						mAmountEditText.setVisibility(View.GONE);
					}
					String currentLocation = appo.getString(appo.getColumnIndex("location"));
					if(currentLocation!=null)
					{
						if(currentLocation.trim().length()!=0)
						{
							mLocationText.setText(currentLocation);
						}
						mNextLocationText.setText(currentLocation);
					}else
					{
						mLocationText.setText(mSharedPrefs.getString("savedLocation", ""));
						mNextLocationText.setText(mSharedPrefs.getString("savedLocation", ""));
					}
					
								
				}
				if(!appo.isClosed())
					appo.close();
			}
			mAppointmentDatabaseAdapter.close();
		}
	}
		// Closes any suggestion list that opened when the name was set in code.
		mAutoCompleteTextView.dismissDropDown();
		populateAppointmentTypes(aType);
		
		if(mAmountEditText.getText().toString().trim().length()!=0)
		{
			// Example: a stored amount of 250 puts "250" in the field, and mTotalAmount becomes
			// 250.
			mTotalAmount= Long.parseLong(mAmountEditText.getText().toString());
		}	
	}

	/**
	 * Walks every attendee row of mAppointmentId and passes each one to addAttendeeToContainer; an
	 * empty cursor adds nothing. It relies on the caller having opened the adapter and leaves it
	 * open.
	 */
	private void getAppointmentwiseAttendees() {
		Cursor appoAttendees= mAppointmentDatabaseAdapter.fetchAttendeesOfAppointment(mAppointmentId);
		if(appoAttendees!=null)
		{
			if(appoAttendees.moveToFirst())
			{
				do{
					String personName = appoAttendees.getString(appoAttendees.getColumnIndex("customerName"));
					String countryCode = appoAttendees.getString(appoAttendees.getColumnIndex("countryCode"));
					String contactNo = appoAttendees.getString(appoAttendees.getColumnIndex("phoneNumber"));
					String email= appoAttendees.getString(appoAttendees.getColumnIndex("email"));
					String address= appoAttendees.getString(appoAttendees.getColumnIndex("address"));
					addAttendeeToContainer(personName, countryCode, contactNo, email,address);
				}while(appoAttendees.moveToNext());
			}
			if(!appoAttendees.isClosed())
			appoAttendees.close();
		}
		
	}

private void updateAppointmentDate(String strDate)
	{
		mAppointDate.setText(strDate);
	}

private void updateNextAppointmentDate(String strDate)
	{
		mNextAppoDate.setText(strDate);
	}

	/**
	 * This method is implemented to show date as per user's preferred setting.
	 */
	public String formateAndConvertDateToString(long millis,long millisToTime) {
		// Uses the user's date pattern with "hh:mm a" appended, falling back to dd-MMM-yyyy.
		String dateFormat = mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat+" hh:mm a", Locale.getDefault());
		// Both formatters use GMT, so stored millis print without the device's offset. Example: a
		// start of 09:30 and an end of 10:30 GMT give the date, then "09:30 AM to 10:30 AM".
		dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		String formattedDate= dateFormatter.format(millis);
		// A non-positive end time leaves out the " to ..." part.
		if (millisToTime > 0) {
			SimpleDateFormat toTimeFormatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
			toTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			formattedDate += " to " + toTimeFormatter.format(millisToTime);
		}
		return formattedDate;
	}

@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		IabHelper iapHelper = null;
		if (mBillingHandler != null) {
			iapHelper = mBillingHandler.getInAppHelper();
		}
		// Request 1101 goes to the billing helper only when a billing handler exists; every other
		// result falls through to the branches below.
		if (iapHelper != null && requestCode == 1101){
			iapHelper.handleActivityResult(requestCode, resultCode, data);
		} else {
			// if there was some other activity result let the parent handle it
			super.onActivityResult(requestCode, resultCode, data);
			// Request 500 comes back from the contact picker; the returned URI is queried for the
			// contact id, number and display name.
			if (resultCode == Activity.RESULT_OK
					&& requestCode == 500) {

				// handle contact results
				Uri result = data.getData();
				String[] projection = { CommonDataKinds.Phone.CONTACT_ID,
						CommonDataKinds.Phone.NUMBER,
						CommonDataKinds.Phone.DISPLAY_NAME };
				
				Cursor contactCursor = getContentResolver().query(result, projection,
						null, null, null);
				if (contactCursor!=null) {
					if (contactCursor.moveToFirst()) {
						String id = contactCursor.getString(contactCursor
										.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID));
						
						String phoneNo= contactCursor.getString(contactCursor
								.getColumnIndex(CommonDataKinds.Phone.NUMBER));
						
						// Spaces are removed before the number is split into a country code and a
						// local number.
						String phoneWithoutSpaces = phoneNo.replace(" ", "");
				
						String name = contactCursor
								.getString(contactCursor
										.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));

						mAutoCompleteTextView.setText(name);//populate name fields with contact name
						String []codeAndNumber= Utility.getCodeAndNumber(phoneWithoutSpaces, sThisInstance);
						// When the split yields fewer than two parts, the code and number fields
						// keep their previous text.
						if(codeAndNumber!=null && codeAndNumber.length>1)
						{
							mCountryCodeEditText.setText(codeAndNumber[0]);
							mClientNumberText.setText(codeAndNumber[1]);
						}
						
						// The contact id is wrapped in an AppointmentModel so getContactWiseData
						// can load that contact's data.
						if (id != null) {
							AppointmentModel appoModel = new AppointmentModel();
							appoModel.setId(Integer.parseInt(id));
							getContactWiseData(appoModel, false);
						}
						
					}
					if(!contactCursor.isClosed()){
						contactCursor.close();
					}
				}
			} else if (resultCode == Activity.RESULT_OK
					&& requestCode == 400) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// For the main date picker, the repeat end-time index follows the main one.
					mToTimeSelectedIndexForRepeateTimes= mToTimeSelectedIndex;
					// Passes an empty repeat tag, because this result is for the main date rather
					// than a repeat row.
					setAppointmentDateTime(bundle.getLong("selectedDateTime", 0),
							bundle.getLong("selectedToTime", 0),
							bundle.getLong("selectedSMSToTime", 0),
							bundle.getBoolean("mIsThisNextAppointmentDate", false),
							bundle.getLong("selectedSMSDateTime", 0),"");
					// Rebuilds the repeat entries so they follow the newly chosen date and time.
					if(mRepeateChecked.isChecked()==true)
					{
						populateRepeateDynamically();
					}
				}
				
				// The mIsThisNextAppointmentDate flag picks which spinner and type list receive
				// the returned typeId.
				if(bundle.getBoolean("mIsThisNextAppointmentDate", false) == true)
					makeSelectionOfCustomeSpinners(mNextAppointmentTypeSpinner, bundle.getInt("typeId", 0), mNextTypeList);
				else
					makeSelectionOfCustomeSpinners(mAppointmentTypeSpinner, bundle.getInt("typeId", 0), mTypeList);

			}
			// Request 123 is checked on its own, not as an else-if. It stores the repeat end time,
			// SMS end time and index before calling setAppointmentDateTime with the returned
			// mRepeateButtonTag.
			if(resultCode == Activity.RESULT_OK
					&& requestCode == 123){
				Bundle bundle = data.getExtras();
				
				if (bundle != null) {
					mToTimeSelectedIndexForRepeateTimes= bundle.getInt("toTimeSelectedIndex", 0);
					mAppointmentToTimeForRepeat= bundle.getLong("selectedToTime", 0);
					mSMSToTimeForRepeat= bundle.getLong("selectedSMSToTime", 0);
					
					setAppointmentDateTime(bundle.getLong("selectedDateTime", 0),
							bundle.getLong("selectedToTime", 0),
							bundle.getLong("selectedSMSToTime", 0),
							bundle.getBoolean("mIsThisNextAppointmentDate", false),
							bundle.getLong("selectedSMSDateTime", 0),bundle.getString("mRepeateButtonTag", ""));
					
				}
			}
		}
	}

    // On status radio button changed
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
	// One listener serves two groups: the status ids (none, completed, cancel) and the payment ids
	// (received full, received partial).
	switch (checkedId) {
	case R.id.radioStatusNone:
	    mReminderDateButton.setEnabled(true);
	    mRemindToCustomer_1.setEnabled(true);
	    mRemindToCustomer_2.setEnabled(true);
	    mRemindToCustomer_3.setEnabled(true);
	    mConfirmationSms.setEnabled(true);
	    mAppointmentStatus = 0;
	    // Hiding the amount views and resetting payment to full clears any earlier partial entry,
	    // so a later switch back to completed starts with empty received and balance fields.
	    mAmountLayout.setVisibility(View.GONE);
	    mChooseFullPartialLayout.setVisibility(View.GONE);
	    mPartialLayout.setVisibility(View.GONE);
	    mReceivedAmountEditText.setText("");
	    mBalanceAmountEditText.setText("");
	    mRadioReceivedFullAmt.setChecked(true);
	    thankyouMessageCheckbox.setChecked(false);
	    thankyouMessageCheckbox.setVisibility(View.GONE);
	    cancellMessageCheckBox.setChecked(false);
	    cancellMessageCheckBox.setVisibility(View.GONE);
	    // The keyboard is hidden because the amount field it was serving is no longer shown.
	    mInputMethodManager.hideSoftInputFromWindow(
		    mAmountEditText.getWindowToken(), 0);
	    nextAppointmentCheckBox.setVisibility(View.GONE);
	    break;
	case R.id.radioStatusCompleted:

	    mAppointmentStatus = 1;
	    if (mIsThisCustomerMode) {
		// set the amount from the appointment type
		long previousAmount = 0;
		// previousAmount stays 0 when the amount field is blank.
		if (mAmountEditText.getText().toString()
			.trim().length() != 0)
		    previousAmount = Long.parseLong(mAmountEditText.getText().toString());
		// The amount is prefilled only when nothing of at least 1 was typed, so a typed value is
		// never overwritten. For example, a typed 250 is kept, while a blank field with a type
		// amount of 500 gets "500" and a type amount of 0 leaves it blank.
		if (mTypeList != null && previousAmount < 1) {
		    AppointmentTypeModel model = mTypeList.get(mAppointmentTypeSpinner.getSelectedItemPosition());
		    if (model.getAmount() != 0)
			mAmountEditText.setText(String.valueOf(model.getAmount()));
		    else
			mAmountEditText.setText("");
		    // With the currency preference off, the amount field is hidden even after it has been
		    // prefilled.
		    if (!mSharedPrefs.getBoolean("currencyCheckPref", true))
			mAmountEditText.setVisibility(View.GONE);
		}
		// The currency preference decides whether the full or partial payment chooser is offered.
		if (mSharedPrefs.getBoolean("currencyCheckPref", true)) {
		    mAmountLayout.setVisibility(View.VISIBLE);
		    mChooseFullPartialLayout.setVisibility(View.VISIBLE);
		} else {
		    mChooseFullPartialLayout.setVisibility(View.GONE);
		}
		cancellMessageCheckBox.setChecked(false);
		cancellMessageCheckBox.setVisibility(View.GONE);
		thankyouMessageCheckbox.setVisibility(View.VISIBLE);
		// The thank-you checkbox starts checked only when the thankYouPref preference is on.
		if (mSharedPrefs.getBoolean("thankYouPref", false)) {
		    thankyouMessageCheckbox.setChecked(true);
		} else {
		    thankyouMessageCheckbox.setChecked(false);
		}
		mAmountEditText.requestFocus();
		mInputMethodManager.showSoftInput(
			mAmountEditText, InputMethodManager.SHOW_IMPLICIT);
		nextAppointmentCheckBox.setVisibility(View.VISIBLE);
		// The label depends on two preferences: email only gives "Email", SMS only gives "SMS",
		// both give "SMS/Email", and neither hides the checkbox that was made visible a few steps
		// earlier.
		if (mSharedPrefs
			.getBoolean("thankYouEmailPref", false) && !mSharedPrefs.getBoolean("thankYouPref", false)) {
		    thankyouMessageCheckbox.setText("Send Completed Appointment Email");
		} else if (!mSharedPrefs
			.getBoolean("thankYouEmailPref", false) && mSharedPrefs.getBoolean("thankYouPref", false)) {
		    thankyouMessageCheckbox.setText("Send Completed Appointment SMS");
		} else if (!mSharedPrefs
			.getBoolean("thankYouEmailPref", false) && !mSharedPrefs.getBoolean("thankYouPref", false)) {
		    thankyouMessageCheckbox.setVisibility(View.GONE);
		} else if (mSharedPrefs
				.getBoolean("thankYouEmailPref", false) && mSharedPrefs.getBoolean("thankYouPref", false)) {
				    thankyouMessageCheckbox.setText("Send Completed Appointment SMS/Email");
		}
	    }
	    // Runs for every completed status, in customer mode or not, so any reminder chosen earlier
	    // is dropped.
	    ignoreReminders();
	    break;
	case R.id.radioStatusCancel:

	    mAppointmentStatus = 2;
	    mAmountLayout.setVisibility(View.GONE);
	    mChooseFullPartialLayout.setVisibility(View.GONE);
	    mPartialLayout.setVisibility(View.GONE);
	    mReceivedAmountEditText.setText("");
	    mBalanceAmountEditText.setText("");
	    mRadioReceivedFullAmt.setChecked(true);
	    thankyouMessageCheckbox.setChecked(false);
	    thankyouMessageCheckbox.setVisibility(View.GONE);
	    mInputMethodManager.hideSoftInputFromWindow(
		    mAmountEditText.getWindowToken(), 0);
	    // The next-appointment option appears for both completed and cancelled, and is hidden only
	    // by the None status.
	    nextAppointmentCheckBox.setVisibility(View.VISIBLE);
	    ignoreReminders();
	    cancellMessageCheckBox.setVisibility(View.VISIBLE);
	    // The cancel-message checkbox is prechecked from the cancelledsmsPref preference, which
	    // defaults to false.
	    if (mSharedPrefs.getBoolean("cancelledsmsPref", false)){
		cancellMessageCheckBox.setChecked(true);
	    }else
		cancellMessageCheckBox.setChecked(false);
	    
	    break;
	// Choosing full payment hides and empties the partial fields. Choosing partial only shows them
	// and keeps whatever was typed.
	case R.id.radioStatusReceivedFull:
	    mPartialLayout.setVisibility(View.GONE);
	    mReceivedAmountEditText.setText("");
	    mBalanceAmountEditText.setText("");
	    break;
	case R.id.radioStatusReceivedPartial:
	    mPartialLayout.setVisibility(View.VISIBLE);
	    break;
	}
    }

    // Ignore the reminders settings
    private void ignoreReminders() {
	// Only this appointment's reminder flags and dates are zeroed. The next-appointment reminder
	// fields are left as they are.
	mRemindMeBeforePositionFlag = 0;
	mAppointmentReminderDate = 0;
	mReminderDateButton.setImageResource(R.drawable.ic_add_reminder_off); // ic_add_reminder_off
	mReminderDateButton
	.setEnabled(false);
	mRemindMeBeforeSMSPositionFlag = 0;
	mSMSReminderDate = 0;
	mRemindToCustomer_1.setEnabled(false);
	mRemindToCustomer_2.setEnabled(false);
	mRemindToCustomer_3.setEnabled(false);
	mFixReminder.setEnabled(false);

	mRemindToCustomer_1.setChecked(false);
	mRemindToCustomer_2.setChecked(false);
	mRemindToCustomer_3.setChecked(false);
	mFixReminder.setChecked(false);
	mConfirmationSms.setEnabled(false);
	mConfirmationSms.setChecked(false);
    }

@Override
    public void onFocusChange(View v, boolean hasFocus) {
	// The check runs when focus leaves the field, not on every keystroke.
	if (!hasFocus)
	    checkCountryCode();
    }

    // Country code check if it has "+" prefix or not
    private void checkCountryCode() {
	// Empty input is left alone. Otherwise the trimmed text may be written back into the field.
	String code = mCountryCodeEditText.getText().toString().trim();
	if (code.length() != 0) {
	    int count = Utility.countChars(code, '+');
	    if (!code.startsWith("+") && count == 0)
		mCountryCodeEditText.setText(code);
	}
    }

@SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
	// show instruction dialog if appointment type not configured
	if (event.getAction() == MotionEvent.ACTION_UP
		&& mAppointmentCount == 0) {
	    new TypeInstructionDialog().show(
		    AddAppointment.this.getSupportFragmentManager(),
		    "type_insta");
	    mAppointmentTypeSpinner.setEnabled(false);
	    // The next-appointment spinner may be null, so it is checked before it is disabled.
	    if ( mNextAppointmentTypeSpinner != null)
		mNextAppointmentTypeSpinner.setEnabled(false);
	}

	return false;
    }

    // Here we get the callback value from Set reminder alert
    @Override
    public void onSetReminderClick(int position, int which, long reminderDate) {

	// Position 0 clears the reminder. which equal to 1 targets this appointment and any other
	// value targets the next appointment. For example, position 3 with which 2 sets the next flag
	// to 3, stores reminderDate and shows the active icon.
	if (position == 0) {            
	    if (which == 1) { // Indicates this is for appointment
		mRemindMeBeforePositionFlag = position;
		mAppointmentReminderDate = 0;
		mReminderDateButton.setImageResource(R.drawable.ic_add_reminder_off); // ic_add_reminder_off
	    } else { // Indicates next appointment reminder values
		mNextRemindMeBeforePositionFlag = position;
		mNextAppointmentReminderDate = 0;
		mNextReminderDateButton.setImageResource(R.drawable.ic_add_reminder_off);
	    }
	} else {
	    if (which == 1) { // Indicates this is for appointment
		mRemindMeBeforePositionFlag = position;
		mAppointmentReminderDate = reminderDate;
		mReminderDateButton.setImageResource(R.drawable.ic_add_reminder_active); 
	    } else {              // next appointment reminder values
		mNextRemindMeBeforePositionFlag = position;
		mNextAppointmentReminderDate = reminderDate;
		mNextReminderDateButton.setImageResource(R.drawable.ic_add_reminder_active);
	    }
	}
    }

@Override
    public void onClickPurchase() {
	// On purchase button click it redirect to playstore with full-version market URL
	try {
	    startActivity(new Intent(Intent.ACTION_VIEW, Uri
		    .parse("market://details?id=zalnono.appointmentmanagerpro")));
	} catch (Exception e) {
	    Toast.makeText(AddAppointment.this, "Google Play not found", 0).show();
	}
    }

    // Validate the reminder alert time here
    private boolean validateReminderTime(int position, long reminderDate, boolean isNext) {
	boolean valid = false;
	// The current time is cut down to the whole minute, so reminders are compared at minute
	// precision.
	java.util.Calendar currentCalendar = java.util.Calendar
		.getInstance();
	currentCalendar.set(java.util.Calendar.SECOND, 0);
	currentCalendar.set(java.util.Calendar.MILLISECOND, 0);
	long mCurrentDateTime = currentCalendar.getTimeInMillis();
	java.util.Calendar calendar = java.util.Calendar.getInstance();
	calendar.clear();
	calendar.setTimeInMillis(reminderDate);

	// Only the hour and minute come from fixed_time. The date, seconds and milliseconds still come
	// from reminderDate.
	if (mIsFixedTimeActivated) {
	    java.util.Calendar savedFixedCalendar = java.util.Calendar
		    .getInstance();
	    savedFixedCalendar.setTimeInMillis(mSharedPrefs.getLong(
		    "fixed_time", 0));
	    calendar.set(java.util.Calendar.HOUR_OF_DAY,
		    savedFixedCalendar.get(java.util.Calendar.HOUR_OF_DAY));
	    calendar.set(java.util.Calendar.MINUTE,
		    savedFixedCalendar.get(java.util.Calendar.MINUTE));
	}
	// The offsets are: 0 none, 1 fifteen minutes, 2 thirty minutes, 3 one hour, 4 two hours, 5
	// four hours, 6 one day, 7 two days, 8 four days, 9 one week. The shifted time must be
	// strictly later than now. For example, an appointment tomorrow at 10:00 with position 3 gives
	// 09:00 tomorrow, which is stored and returns true. An appointment at 10:20 today with
	// position 2, when it is now 10:10, gives 09:50 and returns false with no field changed.
	// Positions outside 0 to 9 also return false.
	switch (position) {
	case 0:
	    // Indicates no reminder time
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 1:
	    // 15 minutes
	    calendar.add(java.util.Calendar.MINUTE, -15);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 2:
	    // 30 minutes
	    calendar.add(java.util.Calendar.MINUTE, -30);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 3:
	    // 1 hour
	    calendar.add(java.util.Calendar.HOUR, -1);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 4:
	    // 2 hours
	    calendar.add(java.util.Calendar.HOUR, -2);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 5:
	    // 4 hours
	    calendar.add(java.util.Calendar.HOUR, -4);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 6:
	    // 1 day
	    calendar.add(java.util.Calendar.DAY_OF_MONTH, -1);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 7:
	    // 2 days
	    calendar.add(java.util.Calendar.DAY_OF_MONTH, -2);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 8:
	    // 4 days
	    calendar.add(java.util.Calendar.DAY_OF_MONTH, -4);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 9:
	    // 1 week
	    calendar.add(java.util.Calendar.DAY_OF_MONTH, -7);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		if (isNext)
		    mNextSMSReminderDate = calendar.getTimeInMillis();
		else
		    mSMSReminderDate = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	}
	return valid;
    }

    // Calculate the reminder time for a repeated appointment, 0 if it is already past
    private long validateReminderTimeForRepeat(int position, long reminderDate) {
	// Uses the same offsets and fixed-time rule as validateReminderTime, but returns the time
	// instead of writing a field. The result is 0 when the time is not in the future or the
	// position is outside 0 to 9.
	boolean valid = false;
	long reminderDateAfterCalculation = 0;
	java.util.Calendar currentCalendar = java.util.Calendar
		.getInstance();
	currentCalendar.set(java.util.Calendar.SECOND, 0);
	currentCalendar.set(java.util.Calendar.MILLISECOND, 0);
	long mCurrentDateTime = currentCalendar.getTimeInMillis();
	java.util.Calendar calendar = java.util.Calendar.getInstance();
	calendar.clear();
	calendar.setTimeInMillis(reminderDate);

	if (mIsFixedTimeActivated) {
	    java.util.Calendar savedFixedCalendar = java.util.Calendar
		    .getInstance();
	    savedFixedCalendar.setTimeInMillis(mSharedPrefs.getLong(
		    "fixed_time", 0));
	    calendar.set(java.util.Calendar.HOUR_OF_DAY,
		    savedFixedCalendar.get(java.util.Calendar.HOUR_OF_DAY));
	    calendar.set(java.util.Calendar.MINUTE,
		    savedFixedCalendar.get(java.util.Calendar.MINUTE));
	}
	// Example: a repeat at 08:00 in three days with position 6 returns 08:00 in two days. The same
	// repeat with position 9 lands in the past and returns 0.
	switch (position) {
	case 0:
	    // Indicates no reminder time
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 1:
	    // 15 minutes
	    calendar.add(java.util.Calendar.MINUTE, -15);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 2:
	    // 30 minutes
	    calendar.add(java.util.Calendar.MINUTE, -30);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 3:
	    // 1 hour
	    calendar.add(java.util.Calendar.HOUR, -1);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 4:
	    // 2 hours
	    calendar.add(java.util.Calendar.HOUR, -2);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 5:
	    // 4 hours
	    calendar.add(java.util.Calendar.HOUR, -4);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 6:
	    // 1 day
	    calendar.add(java.util.Calendar.DAY_OF_MONTH, -1);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 7:
	    // 2 days
	    calendar.add(java.util.Calendar.DAY_OF_MONTH, -2);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 8:
	    // 4 days
	    calendar.add(java.util.Calendar.DAY_OF_MONTH, -4);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	case 9:
	    // 1 week
	    calendar.add(java.util.Calendar.DAY_OF_MONTH, -7);
	    if (calendar.getTimeInMillis() > mCurrentDateTime) {
		reminderDateAfterCalculation = calendar.getTimeInMillis();
		valid = true;
	    }
	    break;
	}
	if (!valid)
	    reminderDateAfterCalculation = 0;
	return reminderDateAfterCalculation;
    }

@Override
    public void onGetPurchaseResults(int status) {
	// Purchase results get here from SPInAppBillingHandler class
	if (status == 1) {
	    Toast.makeText(AddAppointment.this,
		    getResources().getString(R.string.toast_new_purchased),
		    Toast.LENGTH_SHORT).show();
	    resetDataForPurchased();
	} else if (status == 2) {
	    Toast.makeText(AddAppointment.this,
		    getResources().getString(R.string.toast_already_purchased),
		    Toast.LENGTH_SHORT).show();
	    resetDataForPurchased();
	} else if (status == -1) {
	    Toast.makeText(AddAppointment.this,
		    getResources().getString(R.string.toast_problem_in_billing),
		    Toast.LENGTH_LONG).show();
	} else if (status == 0) {
	    Toast.makeText(
		    AddAppointment.this,
		    getResources()
		    .getString(R.string.toast_internet_connection_problem),
		    Toast.LENGTH_SHORT).show();
	} else if (status == 3) {
	    Toast.makeText(AddAppointment.this,
		    getResources().getString(R.string.toast_cancelled),
		    Toast.LENGTH_SHORT).show();
	} else {
	    Toast.makeText(AddAppointment.this,
		    getResources().getString(R.string.toast_retry),
		    Toast.LENGTH_SHORT).show();
	}
    }

    // Reset the state/data when purchase success
    private void resetDataForPurchased() {
	// commit writes synchronously, so the purchase flag is stored before the ad views are removed.
	SharedPreferences.Editor editor = mSharedPrefs.edit();
	editor.putString("IsRemoveAddItemPurchased", "YES");
	editor.commit();
	// This needs mAdView to be non-null. After this call mAdView and mBillingHandler are cleared
	// to null.
	mAdView.setVisibility(View.GONE);
	mRemoveAdsButton.setVisibility(View.GONE);
	mAdView = null;
	mBillingHandler = null;
    }

@Override
    protected void onStop() {
	super.onStop();
    }

    /**
     * Required by TextWatcher. Nothing is done before the text changes.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
	    int after) {
    }

@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {		
		// The typed text decides the checkboxes only while no attendee rows exist. Empty text
		// unchecks everything and any text re-checks them from preferences. Once attendees are
		// present, edits leave the boxes alone.
		if(mAttendeesContainer.getChildCount()==0)
		{
			if(s.length()<1)
				disableRemindersAndConfirmationChecks();
			else
				enableRemindersAndConfirmationChecks();
		}
		
	}

@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Check the reminder and confirmation checkboxes based on the settings
	 */
	private void enableRemindersAndConfirmationChecks() {
		// A missing preference reads as true, so reminders start checked on a fresh install.
		if(mSharedPrefs.getBoolean("smsBeforeSettingsPref", true))// if user enable reminderSMS in setting then this should be checked
		{
			// When an edited appointment has no reminder left in the future, only the current set
			// stays unchecked. The "Next" set is still checked below.
			if(mIsUpdate && !isFutureReminderExist())
			{
				mRemindToCustomer_1.setChecked(false);
				mRemindToCustomer_2.setChecked(false);
				mRemindToCustomer_3.setChecked(false);
			}
			else
			{
				mRemindToCustomer_1.setChecked(true);
				mRemindToCustomer_2.setChecked(true);
				mRemindToCustomer_3.setChecked(true);
			}				
			mNextRemindToCustomer_1.setChecked(true);
			mNextRemindToCustomer_2.setChecked(true);
			mNextRemindToCustomer_3.setChecked(true);
		}
		
		// When this preference is false the confirmation boxes are left as they were, not cleared.
		if(mSharedPrefs.getBoolean("confirmationPref", true))// if user enable confirmationSMS in setting then this should be checked
		{
			mConfirmationSms.setChecked(true);	
			mNextConfirmationSms.setChecked(true);
		}
	}

	/**
	 * Uncheck all the reminder and confirmation checkboxes
	 */
	private void disableRemindersAndConfirmationChecks() {
		
		mRemindToCustomer_1.setChecked(false);
		mRemindToCustomer_2.setChecked(false);
		mRemindToCustomer_3.setChecked(false);
		mConfirmationSms.setChecked(false);	
		mNextRemindToCustomer_1.setChecked(false);
		mNextRemindToCustomer_2.setChecked(false);
		mNextRemindToCustomer_3.setChecked(false);
		mNextConfirmationSms.setChecked(false);
	}

	/*
	 * This method used to populate repeate dynamically based on duration and repeat count after increment it day or week or month
	 */
	private void populateRepeateDynamically()
	{	
		
		// All three collections are cleared first, so each call replaces the repeat rows instead
		// of appending to them.
		mRepeateTimesList.clear();
		mRepeateTimesContainer.removeAllViews();
		repeatedButtonsList.clear();
		
		// Spinner positions are zero-based and the loops run position+1 times, so position 2
		// yields three dates.
		int numberOfRepeatesPosition = mRepeateCountSpinner.getSelectedItemPosition();
		
		int maxCount = 12;
		long[] startTimeArray = new long[maxCount];
		long[] stopTimeArray = new long[maxCount];
		
		
		java.util.Calendar cal = java.util.Calendar.getInstance();
		// The calendars are advanced cumulatively, so the first generated date is one interval
		// after the base, never the base itself.
		cal.setTimeInMillis(mAppointmentDate);
		
		java.util.Calendar cal2 = java.util.Calendar.getInstance();
		cal2.setTimeInMillis(mSMSAppointmentDate);
		
		long[] repeateDate = new long[numberOfRepeatesPosition+1];
		long[] smsRepeateDate = new long[numberOfRepeatesPosition+1];
		
		// Positions 0 to 4 map to steps of one day, one week, two weeks, one month and three
		// months. Calendar.add clamps month ends: monthly from 31 Jan gives 28 Feb (29 in a leap
		// year), and the next step starts from that day, giving 28 Mar.
		if(mRepeateDurationSpinner.getSelectedItemPosition() == 0){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				cal.add(java.util.Calendar.DATE, 1);
				repeateDate[i] = cal.getTimeInMillis();
				
				cal2.add(java.util.Calendar.DATE, 1);
				smsRepeateDate[i] = cal2.getTimeInMillis();
			}
			
		}else if(mRepeateDurationSpinner.getSelectedItemPosition() == 1){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				cal.add(java.util.Calendar.WEEK_OF_MONTH, 1);
				repeateDate[i] = cal.getTimeInMillis();
				
				cal2.add(java.util.Calendar.WEEK_OF_MONTH, 1);
				smsRepeateDate[i] = cal2.getTimeInMillis();
			}
			
		}else if(mRepeateDurationSpinner.getSelectedItemPosition() == 2){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				cal.add(java.util.Calendar.WEEK_OF_MONTH, 2);
				repeateDate[i] = cal.getTimeInMillis();
				
				cal2.add(java.util.Calendar.WEEK_OF_MONTH, 2);
				smsRepeateDate[i] = cal2.getTimeInMillis();
			}
			
		}else if(mRepeateDurationSpinner.getSelectedItemPosition() == 3){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				cal.add(java.util.Calendar.MONTH, 1);
				repeateDate[i] = cal.getTimeInMillis();
				
				cal2.add(java.util.Calendar.MONTH, 1);
				smsRepeateDate[i] = cal2.getTimeInMillis();
			}
			
		}else if(mRepeateDurationSpinner.getSelectedItemPosition() == 4){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				cal.add(java.util.Calendar.MONTH, 3);
				repeateDate[i] = cal.getTimeInMillis();
				
				cal2.add(java.util.Calendar.MONTH, 3);
				smsRepeateDate[i] = cal2.getTimeInMillis();
			}
			
		}
		
		// Now add this dates in dynamically in container
		 if(mRepeateDurationSpinner.getSelectedItemPosition() == 0){
			 for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				
				 addRepeateDatesToContainer(repeateDate[i],smsRepeateDate[i]);
			}			
		}else if(mRepeateDurationSpinner.getSelectedItemPosition() == 1){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				
				addRepeateDatesToContainer(repeateDate[i],smsRepeateDate[i]);
		   }
			
		}else if(mRepeateDurationSpinner.getSelectedItemPosition() == 2){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				
				 addRepeateDatesToContainer(repeateDate[i],smsRepeateDate[i]);
		    }
			
		}else if(mRepeateDurationSpinner.getSelectedItemPosition() == 3){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
					
				addRepeateDatesToContainer(repeateDate[i],smsRepeateDate[i]);
			}
			
		}else if(mRepeateDurationSpinner.getSelectedItemPosition() == 4){
			for(int i=0; i<(numberOfRepeatesPosition+1);i++){
				
				addRepeateDatesToContainer(repeateDate[i],smsRepeateDate[i]);
		    }
			
		}
	}

	/**
	 * This method is used to fetch location_name from database and set this to autocomplete textviews as list
	 */
	public void populateLocations()
	{
		// The list is rebuilt on every call, so earlier suggestions are dropped.
		locations = new ArrayList<String>();
				
		mAppointmentDatabaseAdapter.open();
		
		Cursor cursor = mAppointmentDatabaseAdapter.fetchAllLocation();
		if(cursor!=null)
		{
			if(cursor.moveToFirst())
			{
				do{
	    			// The column is looked up by the name "locationName" on every row.
	    			int index = cursor.getColumnIndex("locationName");
	    			String locationName = cursor.getString(index);
	    			locations.add(locationName);
	    		}while(cursor.moveToNext());
				
				if(!cursor.isClosed())
				cursor.close();
			}	
		}	
		
		mAppointmentDatabaseAdapter.close();
		
		// The adapter is attached only when at least one location exists. Otherwise any adapter
		// already set stays in place. Both fields share the same adapter instance.
		if(locations.size()>0){
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(sThisInstance,android.R.layout.simple_list_item_1, locations);
			mLocationText.setAdapter(adapter);
			mNextLocationText.setAdapter(adapter);
		}				
	}

	/**
	 * Only the on state does anything: it hides the toole_layout row and starts a
	 * fetchContactsFromPhonebook task with the static instance. Switching off changes nothing
	 * here.
	 */
	public void onSwitchClicked(View view) {
	    // Is the toggle on?
	    boolean on = ((ToggleButton) view).isChecked();
	    
	    if (on) {
	    	((LinearLayout) findViewById(R.id.toole_layout)).setVisibility(View.GONE);
	    	new fetchContactsFromPhonebook(AddAppointment.sThisInstance).execute();	    	
	    }
	}

	/**
	 * This method is used to check whether the appointment still has a future reminder
	 */
	private boolean isFutureReminderExist() {
		mAppointmentDatabaseAdapter.open();
		// Wraps checkAppointmentReminder in its own open and close so callers need not manage the
		// adapter.
		boolean isFutureReminderExist = mAppointmentDatabaseAdapter.checkAppointmentReminder(mAppointmentId);
		mAppointmentDatabaseAdapter.close();
		return isFutureReminderExist;
	}

	/**
	 * Reads appointments from fetchAppointmentsForOnlineGoogleCalendar into models marked
	 * "Pending", using its own adapter instance. Any exception is logged, and whatever models were
	 * built before it are still returned.
	 */
	public ArrayList<AppointmentModel> createPendingGoogleyncAppts(){
		ArrayList<AppointmentModel> model = new ArrayList<AppointmentModel>();
		
		try{
			AppointmentDatabaseAdapter mDbAdapter = new AppointmentDatabaseAdapter(sThisInstance);
    		mDbAdapter.open();
    		
    		AppointmentModel appointmentModel;
    		
    		/*
    		 * Get the data and fill bean
    		 */
    		Cursor mC = mDbAdapter.fetchAppointmentsForOnlineGoogleCalendar();
    		
    		if(mC!=null)
    		{
    			int count = mC.getCount();
        		if(mC.moveToFirst())
        		{
        			// These formats are English-locale. Start and end times go through
        			// Utility.convertFromGmt before formatting.
        			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a",Locale.ENGLISH);
        			SimpleDateFormat mEndTimeFormat = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);
        			
        			do{
        				appointmentModel = new AppointmentModel();
        				
        				int dbId = mC.getInt(mC.getColumnIndex("_id"));
                		{
            				String customerName="";
            				long appointmentDateLong = mC.getLong(mC.getColumnIndex("appointmentDate"));
            				long appointmentDateLongEnd = mC.getLong(mC.getColumnIndex("toAppointmentTime"));
            				int typeId = mC.getInt(mC.getColumnIndex("appointmentTypeId"));
            				
            				ArrayList<AttendeeModel> attendeesList = mDbAdapter.getAttendeesListByAppointment(dbId);
        					
        					// Attendees are joined with a newline, and the separator is emptied
        					// for the last one. Two attendees give "Ann (+15550)\nBob (+15551)",
        					// where code and number are concatenated inside the parentheses.
        					String commaSepPhones= "\n";
        					
        					for(int i = 0; i< attendeesList.size(); i++)
        					{
        						AttendeeModel attendee = attendeesList.get(i);
        						if(i==attendeesList.size()-1)
        						commaSepPhones = "";
        						
        						customerName+= attendee.getAttendeeName()+" ("+attendee.getCode()+attendee.getAttendeeNumber()+")"+commaSepPhones;
        						// The name, number and email setters run once per attendee, so the
        						// model keeps only the last attendee's values. The full list
        						// survives only in the summary.
        						appointmentModel.setCustomerName(attendee.getAttendeeName());
        						String contactNumber = "";
    							if(attendee.getCode()!=null)
    							{
    								contactNumber = attendee.getCode();
    							}
    							if(attendee.getAttendeeNumber()!=null)
    							{
    								contactNumber+= attendee.getAttendeeNumber();
    							}
    							
    							appointmentModel.setContactNumber(contactNumber);
        						
    							String email = attendee.getAttendeeEmail(); 
        						if(email==null)
	        						email = "";        						
        						
        						appointmentModel.setEmail(email);
        					}            				
            				 	
            				String customerAppointmentType = mC.getString(mC.getColumnIndex("appointmentTypeName"));
            				String appointmentNote = mC.getString(mC.getColumnIndex("note"));
            				
            				String summary = "";
            				// A null type gives just the names, and an empty type leaves the
            				// summary "". Otherwise the summary is the type, " for" and a newline,
            				// then the names, with the note after ".\n". Type "Consult", attendee
            				// "Ann (+15550)" and note "Bring docs" give "Consult for\nAnn
            				// (+15550).\nBring docs".
            				if(customerAppointmentType==null)
            					summary = customerName;
            				else if(customerAppointmentType.length()>0)
            					summary = customerAppointmentType+" for\n"+customerName;
            				if(appointmentNote!=null)
            					summary += "."+"\n"+appointmentNote;

           					
            				appointmentModel.setStatusString("Pending");
                    		appointmentModel.setId(dbId);
                    		// The start string is converted from GMT but the start long is stored
                    		// as read, while the end long is stored converted.
                    		appointmentModel.setAppointmentDate(mSimpleDateFormat.format(Utility.convertFromGmt(appointmentDateLong)));
            				appointmentModel.setAppointmentLongDate(appointmentDateLong);
        					
        					// A stored end time of 0 means no end, so the end long is 0 and the
        					// end string is empty.
        					if(appointmentDateLongEnd!=0){
        						appointmentModel.setAppointmentDateLongEnd(Utility.convertFromGmt(appointmentDateLongEnd));        						
        						appointmentModel.setEndTime(mEndTimeFormat.format(Utility.convertFromGmt(appointmentDateLongEnd)));
        					}
        					else{
        						appointmentModel.setAppointmentDateLongEnd(0);
        						appointmentModel.setEndTime("");
        					}
        						
            				// A null type is normalised to "" only after the summary has been
            				// built from it.
            				if(customerAppointmentType==null)
            					customerAppointmentType = "";
            				
            				appointmentModel.setAppointmentType(customerAppointmentType);
            				appointmentModel.setAppointmentTypeId(typeId);
                    		appointmentModel.setSummary(summary);
                    		
                    		appointmentModel.setDescription(appointmentNote);

        					model.add(appointmentModel);
                		}
         
        			}while(mC.moveToNext());
        		}
        		mC.close();
        			
    		}
    		mDbAdapter.close();
    	}catch(Exception ex){
    		Log.e("Error=====>>>", ex.toString());
    	} 
		
		return model;
	}

public void showGooglePlayServicesAvailabilityErrorDialog(
	        final int connectionStatusCode) {
	  // Posted to the UI thread so the Play Services error dialog can be shown from any caller
	  // thread, with request code 0.
	  runOnUiThread(new Runnable() {
	    public void run() {
	      Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
	          connectionStatusCode,
	          AddAppointment.this,
	          0);
	      dialog.show();
	    }
	  });
	}

	/**
	 * Checks run in order and the first match makes the time unavailable: an existing appointment,
	 * a non-working special date, a non-working slot, then a non-working weekday. A time more than
	 * three months after now is also refused. Called on 10 January, a time on 11 April returns
	 * false.
	 */
	public boolean isAvailableTime(long fromTime)
	{	
		boolean isAvailableTime = true;		
		
		
		// not available if an appointment already exists at this time
		if(isPresentInAppointmentTable(fromTime)){
			isAvailableTime = false;
			
		// not available on a non-working special date
		}else if(isPresentInSpecialDateTableForNonWorkingDay(fromTime)){
			isAvailableTime = false;
		
		// not available in a non-working slot of a special date
		}else if(isPresentInSpecialDateTableForNonWorkingSlot(fromTime)){   		
			isAvailableTime = false;
			
		// not available on a non-working weekday
		}else if(isPresentInWeeklyWorkingTableForNonWorkingDay(fromTime)){   		
			isAvailableTime = false;
			
		}else{   			
			// not available more than three months ahead
			java.util.Calendar calendarAfterThreeMonths= java.util.Calendar.getInstance();  
			calendarAfterThreeMonths.add(java.util.Calendar.MONTH, 3);
			
			if(fromTime>calendarAfterThreeMonths.getTimeInMillis())
				isAvailableTime = false;
		}
		
		return isAvailableTime;
	}

	/**
	 * This method is used to check appointment is available for particular time
	 */
	public boolean isPresentInAppointmentTable(long fromTime) {
		
		// Each helper opens and closes the adapter itself, so one isAvailableTime call can open it
		// up to four times.
		mAppointmentDatabaseAdapter.open();
		
		boolean isAppointmentPresent = mAppointmentDatabaseAdapter.isPresentInAppointmentTable(fromTime);
		
		mAppointmentDatabaseAdapter.close();
		
		return isAppointmentPresent;
	}

public boolean isPresentInSpecialDateTableForNonWorkingSlot(long fromTime) {
		
		java.util.Calendar tempCal = java.util.Calendar.getInstance();
		tempCal.setTimeInMillis(fromTime);
	
		// The time of day is formatted in GMT with the default locale as "hh:mm a", e.g. "09:30
		// AM". The query gets this text alongside a date key built from the device-zone calendar.
		SimpleDateFormat timeFormate = new SimpleDateFormat("hh:mm a",Locale.getDefault());
		timeFormate.setTimeZone(TimeZone.getTimeZone("GMT"));
		String timeCalString = timeFormate.format(tempCal.getTimeInMillis());
		
		
		java.util.Calendar fromCal = java.util.Calendar.getInstance();
		fromCal.setTimeInMillis(fromTime);
		
		// The 12-hour HOUR field is zeroed with minutes, seconds and milliseconds while AM_PM is
		// kept. So 3:45 PM becomes 12:00 PM and 9:10 AM becomes 12:00 AM, and that value is the
		// key passed to the query.
		fromCal.set(java.util.Calendar.HOUR, 0);
		fromCal.set(java.util.Calendar.MINUTE, 0);
		fromCal.set(java.util.Calendar.SECOND, 0);
		fromCal.set(java.util.Calendar.MILLISECOND, 0);
		long fromLongTime = fromCal.getTimeInMillis();
		
		mAppointmentDatabaseAdapter.open();
    	boolean isPresentInSpecialDateTableForNonWorkingSlot = mAppointmentDatabaseAdapter.isPresentInSpecialDateTableForNonWorkingSlot(fromLongTime,timeCalString);
    	mAppointmentDatabaseAdapter.close();
		return isPresentInSpecialDateTableForNonWorkingSlot;
	}

public boolean isPresentInSpecialDateTableForNonWorkingDay(long fromTime) {		
		
		java.util.Calendar fromCal = java.util.Calendar.getInstance();
		fromCal.setTimeInMillis(fromTime);
		
		fromCal.set(java.util.Calendar.HOUR, 0);
		fromCal.set(java.util.Calendar.MINUTE, 0);
		fromCal.set(java.util.Calendar.SECOND, 0);
		fromCal.set(java.util.Calendar.MILLISECOND, 0);
		long fromLongTime = fromCal.getTimeInMillis();
		
    	mAppointmentDatabaseAdapter.open();
    	boolean isPresentInSpecialDateTableForNonWorkingDay = mAppointmentDatabaseAdapter.isPresentInSpecialDateTableForNonWorkingDay(fromLongTime);
    	mAppointmentDatabaseAdapter.close();
		return isPresentInSpecialDateTableForNonWorkingDay;
	}

public boolean isPresentInWeeklyWorkingTableForNonWorkingDay(long fromTime) {		
		
		java.util.Calendar fromCal = java.util.Calendar.getInstance();    
		fromCal.setTimeInMillis(fromTime);	
		// DAY_OF_WEEK is read before the time fields are cleared. The query receives both the
		// three-letter day name and the truncated time.
		int dayId = fromCal.get(java.util.Calendar.DAY_OF_WEEK);
		String dayWeek = getDayNameFromId(dayId);
		
		fromCal.set(java.util.Calendar.HOUR, 0);
		fromCal.set(java.util.Calendar.MINUTE, 0);
		fromCal.set(java.util.Calendar.SECOND, 0);
		fromCal.set(java.util.Calendar.MILLISECOND, 0);
		long fromLongTime = fromCal.getTimeInMillis();
		
    	mAppointmentDatabaseAdapter.open();
    	boolean isPresentInWeeklyWorkingTableForNonWorkingDay = mAppointmentDatabaseAdapter.isPresentInWeeklyWorkingTableForNonWorkingDay(fromLongTime, dayWeek);
    	mAppointmentDatabaseAdapter.close();
		return isPresentInWeeklyWorkingTableForNonWorkingDay;
	}

	/**
	 * Maps Calendar's Sunday-first values 1 to 7 to "Sun" through "Sat". Any other value returns
	 * "".
	 */
	private String getDayNameFromId(int i) {
		String day="";
		
		switch (i) {
		case 1:
			day = "Sun";
			break;
		case 2:
			day = "Mon";
			break;
		case 3:
			day = "Tue";
			break;
		case 4:
			day = "Wed";
			break;
		case 5:
			day = "Thu";
			break;
		case 6:
			day = "Fri";
			break;
		case 7:
			day = "Sat";
			break;

		default:
			break;
		}		
		return day;
	}

	/**
	 * Builds comma-separated "name#amount#duration" entries for every type after index 0. A
	 * duration that parses to 0 is sent as "1.0". Types {Cut,20,0} and {Color,50,1.5} give
	 * "Cut#20#1.0,Color#50#1.5". A null or non-numeric duration makes Float.parseFloat throw.
	 */
	private String makePairsOfAppointmentTypesAndAmount() {
		String customerAppointmentType="";
		for(int i=0;i<mTypeList.size();i++)
		{
			if(i!=0)
			{
				// The default is reset for every type, so a zero duration never inherits the
				// previous type's value.
				String duration = "1.0";
				// The string is empty only before the first entry, since every entry contains "#".
				// The two branches therefore differ only in the leading comma.
				if(customerAppointmentType.equals(""))
				{
					if(Float.parseFloat(mTypeList.get(i).getDuration())!=0)
					duration = mTypeList.get(i).getDuration();
						
					customerAppointmentType+=mTypeList.get(i).getTypeName()+"#"+
											 mTypeList.get(i).getAmount()+"#"+duration;
				}
				else
				{
					if(Float.parseFloat(mTypeList.get(i).getDuration())!=0)
					duration = mTypeList.get(i).getDuration();
						
					customerAppointmentType+=","+mTypeList.get(i).getTypeName()+"#"+
														mTypeList.get(i).getAmount()+"#"+duration;
				}
			}
		}
		return customerAppointmentType;
	}

    /**
     * Captures booking data on the UI thread, uploads it in doInBackground and keeps the server
     * replies in response and saveBusinessDetailsResponse.
     */
    private class BookOnlineAppointmentWithYourTeam extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
        boolean isInternet = false;
		/**
		 * Stays "0" when offline, because doInBackground assigns it only after Utility.isOnline
		 * returns true.
		 */
		String response = "0";
		String saveBusinessDetailsResponse = "0";
		String appointmentId = "";
		long amount = 0;
		String businessId = "0";
		String clientName = "";
		String phoneNumber = "";
		String emailId = "";
		String appointmentType = "";
		String date = "";
		String time = "";
		String action = "";
		String device = "";
		String expiryStringVal = "";
		int repeatId = 0;
		SimpleDateFormat dateformat;
		SimpleDateFormat timeformat;
		String teamMemberGmailId;
        String note;

		public BookOnlineAppointmentWithYourTeam(String appointmentId, String teamMemberGmailId, String clientName,
									   String phoneNumber, String emailId, String appointmentType, long appointmentDate,
									   String action, String device, boolean isNext, long amount, String expiryStringVal,
									   int repeatId, String note) {
			response = "0";
			this.appointmentId = appointmentId;
			this.amount = amount;
			this.businessId = mSharedPrefs.getString("BusinessId", "0");
			this.teamMemberGmailId = teamMemberGmailId;
			this.clientName = clientName;
			this.phoneNumber = phoneNumber;
			this.emailId = emailId;
			this.expiryStringVal = expiryStringVal;
			this.repeatId = repeatId;
            this.note = note;

			this.appointmentType = appointmentType;

			// The spinner's placeholder text counts as no type selected, so an empty type is sent;
			// the match ignores case.
			if(appointmentType.equalsIgnoreCase("Select Appointment Type")){
				this.appointmentType = "";
			}

			java.util.Calendar appointmentDateTime = java.util.Calendar.getInstance();
			appointmentDateTime.setTimeInMillis(appointmentDate);
			// Both formats use the default locale, so month names and the AM/PM marker follow the
			// device language; "hh" gives 12-hour time, so 15:07 becomes "03:07 PM".
			dateformat = new SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.getDefault());
			timeformat = new SimpleDateFormat("hh:mm a", java.util.Locale.getDefault());

			this.date = dateformat.format(new Date(appointmentDate));
			this.time = timeformat.format(new Date(appointmentDate));

			this.action = action;
			this.device = device;

			// On an edit, the passed appointmentId is ignored unless isNext is true.
			if (mIsUpdate && !isNext) {
				this.appointmentId = mSavedAppointmentIdToServer;
			}

			if (mIsUpdate) {
				// Requires a non-empty attendee list; get(0) throws IndexOutOfBoundsException on
				// an empty one.
				this.clientName = sThisInstance.mAttendeeList.get(0).getAttendeeName();
				this.phoneNumber = sThisInstance.mAttendeeList.get(0)
						.getAttendeeNumber();
				this.emailId = sThisInstance.mAttendeeList.get(0)
						.getAttendeeEmail();

				if (mAppointmentStatus == 1) {
					this.action = "COMPLETE";
				} else if (mAppointmentStatus == 2) {
					this.action = "CANCEL";
				}
				// The amount is read only for a completed appointment with non-blank text. The
				// untrimmed text is parsed, so "120" gives 120, while "12.5" or " 120" throws and
				// falls back to 0.
				if ((mAmountEditText.getText().toString().trim().length() != 0)
						&& (mAppointmentStatus == 1)) {
					try {
						this.amount = Long.parseLong(mAmountEditText.getText()
								.toString());
					} catch (NumberFormatException e) {
						this.amount = 0;
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(sThisInstance, "Please Wait..", "Booking Online..");
		}

		@Override
		protected Void doInBackground(Void... params) {
			isInternet = Utility.isOnline();
			if (isInternet) {
				// Business details are uploaded only while this flag is false. When it is true,
				// only the booking is sent.
				if (!mSharedPrefs.getBoolean("status_saved_successfully", false)) {
					String BusinessName = "";
					String OwnerName = "";
					String OwnerEmailId = "";
					String BusinessContactNumber = "";
					String MobileNumber = "";
					String Currency = "";
					String Address = "";
					String NatureOfBusiness = "";
					String teamMembers = "";
					String isTeamShareActive = "N";
					String GCMRegitrationId = "";
					String dateFormat;
					String Latitude = "";
					String Longitude = "";
					int ShowAmount = 0;
					int cancellationBefore = 0;

					String OnlineCalendarExpiryDate = "";
					String TeamshareExpiryDate = "";

					String isOnlineCalendarActive;
					String Notecaption;

					Latitude = mSharedPrefs.getString("latitude",
							"0");
					Longitude = mSharedPrefs.getString("longitude",
							"0");

					// A non-empty expiry string marks team sharing as active, which also decides
					// whether team members are read from the database below.
					if (!expiryStringVal.equals("")) {
						isTeamShareActive = "Y";
					}
					if (mSharedPrefs.getBoolean("is_online_calendar_enabled",
							false)) {
						isOnlineCalendarActive = "Y";
					} else {
						isOnlineCalendarActive = "N";
					}
					String showEmail;
					if (mSharedPrefs.getBoolean("emailPref",false)) {
						showEmail = "1";
					} else {
						showEmail = "0";
					}
					Currency = mSharedPrefs.getString(
							"currencyPref", "$");

					GCMRegitrationId = mSharedPrefs.getString(
							"RegisteredId", "");

					dateFormat = mSharedPrefs.getString(
							ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");

					// The database stays open across the admin query, the team-member read and the
					// building of the appointment-type pairs, and is closed after all three.
					mAppointmentDatabaseAdapter.open();

					Cursor cursor = mAppointmentDatabaseAdapter
							.fetchAdminDetails();
					// If the cursor is null or has no row, every business field stays an empty
					// string and the numeric fields stay 0, apart from cancellationBefore, which
					// remains 0 rather than gaining the +1.
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							BusinessName = cursor
									.getString(cursor
											.getColumnIndex("businessName"));
							OwnerName = cursor
									.getString(cursor
											.getColumnIndex("adminName"));
							OwnerEmailId = cursor
									.getString(cursor
											.getColumnIndex("adminEmailId"));
							BusinessContactNumber = cursor
									.getString(cursor
											.getColumnIndex("businessContactNumber"));
							NatureOfBusiness = cursor
									.getString(cursor
											.getColumnIndex("natureOfBusiness"));
							MobileNumber = cursor
									.getString(cursor
											.getColumnIndex("mobileNumber"));
							Address = cursor
									.getString(cursor
											.getColumnIndex("address"));
							ShowAmount = cursor
									.getInt(cursor
											.getColumnIndex("showAmount"));
							// The stored cancellation time is sent plus one; a stored 2 is
							// uploaded as "3".
							cancellationBefore = cursor
									.getInt(cursor
											.getColumnIndex("cancellationTime")) + 1;
						}
						if (!cursor.isClosed()) {
							cursor.close();
						}
					}

					if (isTeamShareActive.equals("Y")) {
						teamMembers = getTeamMembers(mAppointmentDatabaseAdapter);
					}
					String AppointmentTypeNameWithAmountCSV = makePairsOfAppointmentTypesAndAmount();

					mAppointmentDatabaseAdapter.close();

					Notecaption = mSharedPrefs.getString(
							"business_note", "Note");
					saveBusinessDetailsResponse = new WebCommunication()
							.saveBusinessDetailsToServer(BusinessName,
									OwnerName, OwnerEmailId,
									BusinessContactNumber, MobileNumber,
									Currency, Address, Latitude, Longitude,
									AppointmentTypeNameWithAmountCSV,
									NatureOfBusiness, GCMRegitrationId,
									String.valueOf(ShowAmount), teamMembers,
									String.valueOf(cancellationBefore),
									dateFormat, showEmail,
									isOnlineCalendarActive, isTeamShareActive,
									OnlineCalendarExpiryDate,
									TeamshareExpiryDate, Notecaption);
				}
				// The booking is posted whether or not the business-details upload succeeded;
				// saveBusinessDetailsResponse is not checked before this call.
				response = new WebCommunication().saveOnlineBookingToServer(
						appointmentId, businessId, teamMemberGmailId,
						clientName, phoneNumber, emailId, appointmentType,
						date, time, action, device, String.valueOf(amount), note);
			}
			return null;
		}

		// Builds a comma separated list of "name#email" entries for all team members.
		private String getTeamMembers(AppointmentDatabaseAdapter mHelper) {
			String members = "";
			Cursor memberCursor = mHelper.fetchTeamMembers();
			if (memberCursor != null) {
				if (memberCursor.moveToFirst()) {
					do {
						String name = memberCursor
								.getString(memberCursor
										.getColumnIndex("memberName"));
						String emailId = memberCursor
								.getString(memberCursor
										.getColumnIndex("emailId"));
						String comma = ",";
						// The separator is dropped on the last row, so two members give
						// "n1#e1,n2#e2". A cursor with no rows returns "", and the cursor is
						// closed either way.
						if (memberCursor.isLast()) {
							comma = "";
						}
						members = members + (name + "#" + emailId + comma);
					} while (memberCursor.moveToNext());
				}
				if (!memberCursor.isClosed()) {
					memberCursor.close();
				}
			}
			return members;
		}

// Stores the booked appointment locally once the server has accepted it
@Override
protected void onPostExecute(Void result) {
    super.onPostExecute(result);
    // An offline run still goes through every check below on the default values.
    if (!isInternet) {
        Toast.makeText(sThisInstance,
                "Please check your internet", Toast.LENGTH_LONG).show();
    }

    // The default "0" parses to 0, so nothing is written unless the business details were
    // accepted.
    if (Integer.parseInt(saveBusinessDetailsResponse) > 0) {
        SharedPreferences.Editor edit = mSharedPrefs.edit();
        edit.putBoolean("status_saved_successfully", true);
        edit.commit();
    }

    if (response.equalsIgnoreCase("TeamMember_TSE")) {
        Toast.makeText(sThisInstance,
                "Your team share subscription has expired.",
                Toast.LENGTH_LONG).show();
    } else if (response.equalsIgnoreCase("Online_Calendar_Expired")) {
        Toast.makeText(sThisInstance,
                "Your online calendar subscription has expired",
                Toast.LENGTH_LONG).show();
    } else if (Integer.parseInt(response) > 0) {
       
    	// Set on every accepted booking, before any local save happens.
    	Utility.sIsReloadingAppointment=true;
    	// The size check must come before get(repeatId), otherwise a single appointment with an
    	// empty list would throw.
    	if(mRepeateTimesList.size()>0 && !mRepeateTimesList.get(repeatId).isDeleted){
    		// The user's date pattern plus " hh:mm a". With the default this gives the pattern
    		// "dd-MMM-yyyy hh:mm a".
    		SimpleDateFormat dtFormate = new SimpleDateFormat(
    				mSharedPrefs.getString(
    						ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")
    						+ " hh:mm a", Locale.getDefault());
    		// GMT keeps the stored milliseconds from being shifted by the device's offset when
    		// shown.
    		dtFormate.setTimeZone(TimeZone.getTimeZone("GMT"));
    		String dt = dtFormate.format(mRepeateTimesList.get(repeatId).mAppointmentDate);
    		
    		
    		// Marks the slot as booked, in green, and disables the button so it cannot be booked
    		// again.
    		repeatedButtonsList.get(repeatId).setText(dt+"\nBooked");
    		repeatedButtonsList.get(repeatId).setTextColor(Color.parseColor("#007f00"));
    		repeatedButtonsList.get(repeatId).setEnabled(false);
    		
    	}

        // False on the first callback. It becomes true only after a next appointment is saved, so
        // the follow-up task for that next appointment does no second local save.
        if(!nextSaved){
            // Stays 0 and is cast to int for every save call below.
            long customerId = 0;			

            getResources().getString(
                    R.string.toast_appointment_added_successfully);		
            // Throws if the spinner position is outside mTypeList, so the two must match.
            int appointmentTypeId = mTypeList.get(mAppointmentTypeSpinner
                    .getSelectedItemPosition()).getTypeId();			
            int nextAppointmentTypeId = 0;
            // Opened before saveActiveCustomer and all saves; closed once after both branches.
            mAppointmentDatabaseAdapter.open();
            saveActiveCustomer();

            // Set only when a row is actually added, and used later to bump the ad counter.
            boolean isAddCounter = false;

            if (mIsUpdate) {
                // Parsed only for status 1 with a non-empty field. A non-numeric entry such as
                // "abc" leaves amount at 0 instead of failing the save.
                long amount = 0;
                if (mAmountEditText.getText().toString().trim().length() != 0) {
                    if (mAppointmentStatus == 1) {
                        try {
                            amount = Long.parseLong(mAmountEditText
                                    .getText().toString());
                        } catch (NumberFormatException e) {}
                    }
                }


                nextAppointmentTypeId = mNextTypeList.get(mNextAppointmentTypeSpinner
                        .getSelectedItemPosition()).getTypeId();
                int nextAppointmentId=0;
                // The default label means no next appointment was chosen. Clearing the values here
                // makes updateAppointment store zeros and empty text for it.
                if (mNextAppoDate.getText().toString()
                        .equals(getResources().getString(R.string.next_date_and_time_button))){
                    mNextAppointmentDate=0;
                    mNextAppointmentToTime=0;
                    nextAppointmentTypeId=0;
                    mNextLocationText.setText("");
                    mNextNotes.setText("");					
                }
                else{
                    // Stores the server reply as text with the next appointment, and returns the
                    // new local id that is used for attendees and reminders.
                    nextAppointmentId=(int)  mAppointmentDatabaseAdapter.saveNextAppointment(
                            (int) customerId, mNextAppointmentDate, nextAppointmentTypeId,
                            mNextNotes.getText().toString(), mNextAppointmentToTime,
                            mNextLocationText.getText().toString(),
                            String.valueOf(response),mNextAppoDate.getText().toString());
                    
                    // Read from preferences with a fixed default, and sent with the next booking.
                    String expiryStringVal="";
                    expiryStringVal=mSharedPrefs.getString("teamShareExpiry",
                            "01/01/2016");
                    // Books the next appointment on the server through a second task. Its
                    // onPostExecute runs later on the main thread, after nextSaved is already
                    // true.
                    new BookOnlineAppointmentWithYourTeam("0", teamMemberGmailId, mAutoCompleteTextView.getText().toString(), 
                            mCountryCodeEditText.getText().toString()+mClientNumberText.getText().toString(), 
                            mEmailText.getText().toString(), 
                            mNextAppointmentTypeSpinner.getSelectedItem().toString(), 
                            Utility.convertFromGmt(mNextAppointmentDate), "ADD", "Android", true, 
                            amount, expiryStringVal,0,mNextNotes.getText().toString()).execute();
                    
                    // Assigned after execute() but before the new task can report back, because
                    // its callback cannot run until this one returns.
                    nextSaved=true;
                    // Attendees are saved only if the insert returned a real id.
                    if (nextAppointmentId != 0) {
                        saveCustomersAndAttendees(nextAppointmentId);
                    }
                    isAddCounter = true;
                    // Uses the next appointment's own reminder time and position flag.
                    saveOrUpdateReminder(nextAppointmentId,
                            mNextAppointmentDate,
                            mNextAppointmentReminderDate,
                            mNextRemindMeBeforePositionFlag);

                    String appointmentType = mNextAppointmentTypeSpinner.getSelectedItem()
                            .toString();
                    // The unselected placeholder label is swapped for a generic word, padded with
                    // spaces, before it goes into customer messages.
                    if (appointmentType.equalsIgnoreCase("Select Appointment Type")) {
                        appointmentType = " Appointment ";
                    }


                    if(!mIsTeamMember) {
                        // Each checkbox is paired with a stored offset position. Box 1 reads
                        // BEFORE_3 and box 3 reads BEFORE_1, whose default is 4 rather than 0.
                        if (!mIsFixedTimeActivated) {
                            decideAndAssignNextSMSReminderToCustomer(
                                    mNextRemindToCustomer_1,
                                    mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION,
                                            0), nextAppointmentId,
                                    mAutoCompleteTextView.getText().toString(),
                                    mClientNumberText.getText().toString(),
                                    appointmentType, mNextLocationText
                                    .getText().toString());
                            decideAndAssignNextSMSReminderToCustomer(
                                    mNextRemindToCustomer_2,
                                    mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION,
                                            0), nextAppointmentId,
                                    mAutoCompleteTextView.getText().toString(),
                                    mClientNumberText.getText().toString(),
                                    appointmentType, mNextLocationText
                                    .getText().toString());
                            decideAndAssignNextSMSReminderToCustomer(
                                    mNextRemindToCustomer_3,
                                    mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION,
                                            4), nextAppointmentId,
                                    mAutoCompleteTextView.getText().toString(),
                                    mClientNumberText.getText().toString(),
                                    appointmentType,
                                    mNextLocationText.getText().toString());

                        } else {
                            // Fixed mode sends one reminder at the stored fixed_before_time
                            // offset.
                            decideAndAssignNextSMSReminderToCustomer(
                                    mNextFixReminder,
                                    mSharedPrefs.getInt("fixed_before_time",
                                            0), nextAppointmentId,
                                    mAutoCompleteTextView.getText().toString(),
                                    mClientNumberText.getText().toString(),
                                    appointmentType, mNextLocationText
                                    .getText().toString());
                        }

                        // The confirmation SMS follows the checkbox. The email goes out only if
                        // its preference is also on.
                        if (mNextConfirmationSms.isChecked()) {
                            sendConfirmation(mNextAppointmentTypeSpinner,
                                    mNextAppointmentDate,
                                    mNextAppointmentToTime, true, true);

                            if(mSharedPrefs.getBoolean("confirmationEmailPref", false)){
                                sendConfirmationOptimumEmail(mNextAppointmentTypeSpinner, mNextAppoDate.getText().toString());
                            }
                        }
                    }
                }

             


                // updateAppointment needs an open database, so it is reopened if any call above
                // left it closed.
                if (!mAppointmentDatabaseAdapter.isDBOpen()){
                    mAppointmentDatabaseAdapter.open();
                }



                // Writes every form value back to the existing row, including the zeroed
                // next-appointment fields when none was chosen.
                mAppointmentDatabaseAdapter.updateAppointment(mAppointmentId,
                        (int) customerId, mAppointmentDate, appointmentTypeId,
                        mAppointmentStatus, amount, mNextAppointmentDate,
                        nextAppointmentTypeId, mNotes.getText().toString(),
                        mAppointmentToTime, mNextAppointmentToTime,
                        mLocationText.getText().toString(),
                        mNextLocationText.getText().toString(),
                        mNextNotes.getText().toString(), 
                        mAppointDate.getText().toString(),
                        mReceivedAmount,mBalanceAmount);

                // Old attendees are deleted first, so re-saving the current list does not
                // duplicate rows.
                mAppointmentDatabaseAdapter.deleteAttendees(mAppointmentId);

                saveCustomersAndAttendees(mAppointmentId);



                // The main reminder is saved before old customer reminders are removed and new
                // ones are assigned.
                saveOrUpdateReminder(mAppointmentId, mAppointmentDate,
                        mAppointmentReminderDate, mRemindMeBeforePositionFlag);

                // Clears every customer reminder for this appointment, so only the boxes checked
                // now are scheduled again.
                deleteAllCustomerReminder(mAppointmentId);

                String appointmentType = mAppointmentTypeSpinner.getSelectedItem()
                        .toString();
                if (appointmentType.equalsIgnoreCase("Select Appointment Type")) {
                    appointmentType = " Appointment ";
                }


                if(!mIsTeamMember) {
                    if (!mIsFixedTimeActivated) {

                        decideAndAssignSMSReminderToCustomer(
                                mRemindToCustomer_1,
                                mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION,
                                        0), mAppointmentId,
                                mAutoCompleteTextView.getText().toString(),
                                mClientNumberText.getText().toString(),
                                appointmentType, mLocationText
                                .getText().toString());
                        decideAndAssignSMSReminderToCustomer(
                                mRemindToCustomer_2,
                                mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION,
                                        0), mAppointmentId,
                                mAutoCompleteTextView.getText().toString(),
                                mClientNumberText.getText().toString(),
                                appointmentType, mLocationText
                                .getText().toString());
                        decideAndAssignSMSReminderToCustomer(
                                mRemindToCustomer_3,
                                mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION,
                                        4), mAppointmentId,
                                mAutoCompleteTextView.getText().toString(),
                                mClientNumberText.getText().toString(),
                                appointmentType,
                                mLocationText.getText().toString());

                    } else {
                        decideAndAssignSMSReminderToCustomer(
                                mFixReminder,
                                mSharedPrefs.getInt("fixed_before_time", 0),
                                mAppointmentId,
                                mAutoCompleteTextView.getText().toString(),
                                mClientNumberText.getText().toString(),
                                appointmentType,
                                mLocationText.getText().toString());
                    }


                    if (mConfirmationSms.isChecked()) {

                        sendConfirmation(mAppointmentTypeSpinner,
                                mAppointmentDate, mAppointmentToTime, false, false);


                        if(mSharedPrefs.getBoolean("confirmationEmailPref", false)){
                            sendConfirmationOptimumEmail(mAppointmentTypeSpinner, mAppointDate.getText().toString());
                        }
                    }


                    // Only for completed appointments (status 1). The SMS and the email are gated
                    // by separate preferences.
                    if (thankyouMessageCheckbox.isChecked() && mAppointmentStatus == 1) {
                        if(mSharedPrefs.getBoolean("thankYouPref", false)){
                            sendThankYouMessage(mAppointmentTypeSpinner,
                                    mAppointmentDate, mAppointmentToTime, false, false, mNotes.getText().toString(), amount);
                        }
                        if(mSharedPrefs.getBoolean("thankYouEmailPref", false)){
                            sendThankYouEmail(mAppointmentTypeSpinner, mAppointmentDate, mAppointmentToTime, false, false, mNotes.getText().toString(), amount);
                        }
                    }
                    // For cancelled appointments (status 2). The email path reuses
                    // sendThankYouEmail under the thankYouEmailPref preference.
                    if (cancellMessageCheckBox.isChecked() && mAppointmentStatus == 2) {
                        sendCancelledMessage(mAppointmentTypeSpinner, mAppointmentDate, mAppointmentToTime, false, false, mNotes.getText().toString(), amount);

                        if(mSharedPrefs.getBoolean("thankYouEmailPref", false)){
                            sendThankYouEmail(mAppointmentTypeSpinner, mAppointmentDate, mAppointmentToTime, false, false, mNotes.getText().toString(), amount);
                        }
                    }
                }
                getResources().getString(
                        R.string.toast_appointment_updated_successfully);			

            } else { 

                // New appointments need a picked date; with mAppointmentDate at 0 nothing is
                // inserted or scheduled.
                if (mAppointmentDate > 0) {
                    String notes = mNotes.getText().toString();
                    String location = mLocationText.getText().toString();
                    int mainNewAppointmentId=0;
                    // The flag flips after the first insert, so a second positive callback from a
                    // repeat task does not add the main appointment again.
                    if(Integer.parseInt(response) >0 && isAddMainAppointment){
                        mainNewAppointmentId = (int) mAppointmentDatabaseAdapter
                                .saveAppointment((int) customerId,
                                        mAppointmentDate, appointmentTypeId,
                                        notes, mAppointmentToTime,
                                        location, String.valueOf(response), "",mAppointDate.getText().toString());
                        isAddMainAppointment=false;
                    }

                    // Skipped when the insert did not run, because mainNewAppointmentId then stays
                    // 0.
                    if (mainNewAppointmentId !=0 && mIsThisCustomerMode) {
                        saveCustomersAndAttendees(mainNewAppointmentId);

                    }
                  
                    isAddCounter = true;

                    // Called even when the main insert was skipped, in which case the id passed is
                    // 0.
                    saveOrUpdateReminder(mainNewAppointmentId, mAppointmentDate,
                            mAppointmentReminderDate, mRemindMeBeforePositionFlag);

                    String appointmentType = mAppointmentTypeSpinner.getSelectedItem()
                            .toString();
                    if (appointmentType.equalsIgnoreCase("Select Appointment Type")) {
                        appointmentType = " Appointment ";
                    }

                    if(!mIsTeamMember) {
                        if (!mIsFixedTimeActivated) {

                            decideAndAssignSMSReminderToCustomer(mRemindToCustomer_1, 
                                    mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION, 
                                            0), mainNewAppointmentId, 
                                    mAutoCompleteTextView.getText().toString(),
                                    mClientNumberText.getText().toString(), appointmentType, 
                                    mLocationText.getText().toString());
                            decideAndAssignSMSReminderToCustomer(mRemindToCustomer_2,
                                    mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION, 
                                            0), mainNewAppointmentId,
                                    mAutoCompleteTextView.getText().toString(),
                                    mClientNumberText.getText().toString(),
                                    appointmentType, mLocationText.getText().toString());
                            decideAndAssignSMSReminderToCustomer(mRemindToCustomer_3,
                                    mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION,
                                            4), mainNewAppointmentId,
                                    mAutoCompleteTextView.getText().toString(),
                                    mClientNumberText.getText().toString(),
                                    appointmentType, mLocationText.getText().toString());


                        } else {
                            decideAndAssignSMSReminderToCustomer(mFixReminder,
                                    mSharedPrefs.getInt("fixed_before_time", 0),
                                    mainNewAppointmentId,
                                    mAutoCompleteTextView.getText().toString(),
                                    mClientNumberText.getText().toString(),
                                    appointmentType, mLocationText.getText().toString());
                        }
                    }

                    // Date-and-time and time-only formatters, both in GMT, used to build the
                    // confirmation text.
                    SimpleDateFormat dtFormate = new SimpleDateFormat(
                            mSharedPrefs.getString(
                                    ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")
                                    + " hh:mm a", Locale.getDefault());
                    dtFormate.setTimeZone(TimeZone.getTimeZone("GMT"));

                    SimpleDateFormat tmFormate = new SimpleDateFormat( "hh:mm a", Locale.getDefault());
                    tmFormate.setTimeZone(TimeZone.getTimeZone("GMT"));

                    // Reads as "<date> hh:mm a", with " to hh:mm a" added when an end time exists.
                    String appointmentConfirmationDates=dtFormate.format(mAppointmentDate);
                    if(mAppointmentToTime>0){
                        appointmentConfirmationDates=appointmentConfirmationDates+" to "+tmFormate.format(mAppointmentToTime);
                    }


                    // Collects the repeat occurrence line, each line ending in "\n", for the
                    // confirmation message.
                    String datess="";
                    int newAppointmentId=0;
                    // Each task handles only its own repeat slot, selected by repeatId, and skips
                    // slots marked deleted.
                    if(mRepeateTimesList.size()>0 && !mRepeateTimesList.get(repeatId).isDeleted){

                        String dt = dtFormate.format(mRepeateTimesList.get(repeatId).mAppointmentDate);

                        if(mRepeateTimesList.get(repeatId).mAppointmentToTime>0){
                            dt=dt+" to "+tmFormate.format(mRepeateTimesList.get(repeatId).mAppointmentToTime);
                        }

                        // The occurrence is stored with the same type, notes and location as the
                        // main appointment, but with its own date, end time and display text.
                        if(Integer.parseInt(response) >0){
                            newAppointmentId = (int) mAppointmentDatabaseAdapter
                                    .saveAppointment((int) customerId,
                                            mRepeateTimesList.get(repeatId).mAppointmentDate, appointmentTypeId,
                                            notes, mRepeateTimesList.get(repeatId).mAppointmentToTime,
                                            location, String.valueOf(response), "",dt);
                        }

                        if (newAppointmentId !=0) {
                            saveCustomersAndAttendees(newAppointmentId);

                        }


                        datess=datess+dt+"\n";

                        // Handed to the repeated-reminder method so reminders are based on this
                        // occurrence's time rather than the main date.
                        RepeateTimeModel model=	mRepeateTimesList.get(repeatId);

                        if(!mIsTeamMember) {

                            if (!mIsFixedTimeActivated) {
                                decideAndAssignSMSReminderToCustomerForRepeatedAppointments(mRemindToCustomer_1, 
                                        mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_3_POSITION, 
                                                0), newAppointmentId, 
                                        mAutoCompleteTextView.getText().toString(),
                                        mClientNumberText.getText().toString(), appointmentType, 
                                        mLocationText.getText().toString(),model);
                                decideAndAssignSMSReminderToCustomerForRepeatedAppointments(mRemindToCustomer_2,
                                        mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_2_POSITION, 
                                                0), newAppointmentId,
                                        mAutoCompleteTextView.getText().toString(),
                                        mClientNumberText.getText().toString(),
                                        appointmentType, mLocationText.getText().toString(),model);
                                decideAndAssignSMSReminderToCustomerForRepeatedAppointments(mRemindToCustomer_3,
                                        mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_REMINDER_BEFORE_1_POSITION,
                                                4), newAppointmentId,
                                        mAutoCompleteTextView.getText().toString(),
                                        mClientNumberText.getText().toString(),
                                        appointmentType, mLocationText.getText().toString(),model);


                            } else {
                                decideAndAssignSMSReminderToCustomerForRepeatedAppointments(mFixReminder,
                                        mSharedPrefs.getInt("fixed_before_time", 0),
                                        newAppointmentId,
                                        mAutoCompleteTextView.getText().toString(),
                                        mClientNumberText.getText().toString(),
                                        appointmentType, mLocationText.getText().toString(),model);
                            }

                        }

                    }

                    // With no repeat line the message holds only the main date. Otherwise the
                    // repeat lines follow on the next line. The email always adds "\n" plus
                    // datess, even when datess is empty.
                    if(!mIsTeamMember && mConfirmationSms.isChecked()){ 
                        if(datess.equals("")){
                            sendConfirmationOptimum(mAppointmentTypeSpinner, appointmentConfirmationDates);
                        }
                        else{
                            sendConfirmationOptimum(mAppointmentTypeSpinner, appointmentConfirmationDates+"\n"+datess);
                        }
                        if(mSharedPrefs.getBoolean("confirmationEmailPref", false)){
                            sendConfirmationOptimumEmail(mAppointmentTypeSpinner, appointmentConfirmationDates+"\n"+datess);
                        }
                    }


                } else {
                    getResources().getString(
                            R.string.toast_appointment_date_validation_at_save);
                }
            }
            // Closed once for both branches, after all local writes.
            mAppointmentDatabaseAdapter.close();
            // Counts one more saved appointment toward the ad counter, unless ad removal has been
            // purchased.
            if(isAddCounter){
                if(mSharedPrefs.getString("IsRemoveAddItemPurchased",
                        "NO").equals("NO")) {
                    int adCount = mSharedPrefs
                            .getInt(ConstantsBunch.KEY_SHOW_AD_COUNT, 0);
                    adCount += 1;
                    SharedPreferences.Editor edit = mSharedPrefs.edit();
                    edit.putInt(ConstantsBunch.KEY_SHOW_AD_COUNT, adCount);
                    edit.commit();
                }
            }

            // Auto-sync runs only when enabled and never for team members.
            if (mSharedPrefs.getBoolean("isAutoSyncEnabled", false)) {

                    if (!mIsTeamMember) {
                        new setEventsInBackground(mAppointmentId, mAppointmentStatus).execute();
                    }
            }

            // Refreshes the home-screen widget so it shows the new or changed appointment.
            AppointmentWidgetProvider.updateWidgetContent(AddAppointment.this,
                    AppWidgetManager.getInstance(AddAppointment.this));

            // RESULT_OK is set whether or not the screen closes, so the caller sees success when
            // it does.
            Intent intent = getIntent();
            setResult(RESULT_OK, intent);
           
            // With repeats, the screen stays open so each slot's button can show Booked or
            // Unavailable as the tasks report back.
            if (mRepeateTimesList.size() == 0) {            
                finish();
            }
            	
            if (mIsFromReminder) {
                // The home screen is opened only while the app is still in the foreground.
                if (!Utility.isApplicationSentToBackground(AddAppointment.this)) {
                    startActivity(new Intent(AddAppointment.this, HomeScreenActivity.class));
                }
            }

            String appointmentType = mAppointmentTypeSpinner.getSelectedItem()
                    .toString();
            if (appointmentType.equalsIgnoreCase("Select Appointment Type")) {
                appointmentType = " Appointment ";
            }
            	
        }}
      else if (Integer.parseInt(response) == -1) {
    	  // A -1 reply means this slot could not be booked. Its button turns red with
    	  // "Unavailable" and, unlike a booked slot, stays enabled.
    	  if(mRepeateTimesList.size()>0 && !mRepeateTimesList.get(repeatId).isDeleted){
      		SimpleDateFormat dtFormate = new SimpleDateFormat(
      				mSharedPrefs.getString(
      						ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy")
      						+ " hh:mm a", Locale.getDefault());
      		dtFormate.setTimeZone(TimeZone.getTimeZone("GMT"));
      		String dt = dtFormate.format(mRepeateTimesList.get(repeatId).mAppointmentDate);
    		  repeatedButtonsList.get(repeatId).setText(dt+"\nUnavailable");
    		  
    		  repeatedButtonsList.get(repeatId).setTextColor(Color.parseColor("#ff0000"));
    	  }
    	  // A single appointment that is unavailable closes the screen without saving anything.
    	  if (mRepeateTimesList.size() == 0) {            
              finish();
          }
      } else {
        // Any other number, including the default "0" from a run that set nothing, ends up here.
        Toast.makeText(sThisInstance,
                "Server not responding.Please try again", Toast.LENGTH_LONG)
                .show();
       
    }

    // Dismissal can fail if the dialog is no longer attached, and that exception is ignored.
    try {
        progressDialog.dismiss();
    } catch (Exception e) {
      
    }

}
	}

	/**
	 * Shows the contact's email addresses as a single-choice list. A tap either fills the
	 * activity's email field with the pick or, when "isSave" is true, adds an attendee built from
	 * the attendee data carried in the arguments and the picked email.
	 */
	public static class EmailChoiceDialogFragment extends DialogFragment {
        AlertDialog mAlertDialog;
        String[] mEmailArray = null;
        String mAttendeeName = "";
        String mCode = "";
        String mContactNumber = "";
        String mContactAddress ="";
        boolean mIsSave = false;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle bundle = getArguments();
            // The "emailIds" argument is required: a missing list makes emailIdsList.size() throw.
            final ArrayList<String> emailIdsList = bundle.getStringArrayList("emailIds");
            mIsSave = bundle.getBoolean("isSave", false);
            // Attendee fields are read only on the save path; otherwise they keep their
            // empty-string defaults.
            if(mIsSave) {
                mAttendeeName = bundle.getString("attendee", "");
                mCode = bundle.getString("code", "");
                mContactNumber = bundle.getString("number", "");
                mContactAddress = bundle.getString("address", "");
            }
            mEmailArray = new String[emailIdsList.size()];
            // toArray fills the presized array and returns it, so mEmailArray holds the emails in
            // argument order.
            mEmailArray = emailIdsList.toArray(mEmailArray);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setTitle("Select one");

            // Row 0 starts checked and the builder gets no listener; the real handling is the
            // item-click listener installed in onStart, so one tap both selects and acts, with no
            // OK button.
            dialogBuilder.setSingleChoiceItems(mEmailArray, 0, null);

            AlertDialog dialog  = dialogBuilder.create();
            return dialog;
        }


        @Override
        public void onStart()
        {
            super.onStart();
            mAlertDialog = (AlertDialog) getDialog();
            // Not cancelable, so the user has to pick an address before the dialog goes away.
            mAlertDialog.setCancelable(false);
            if(mAlertDialog != null)
            {
                mAlertDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // In single-choice mode the list updates its checked state before calling
                        // this listener, so the checked position is the row just tapped.
                        int itemPos = mAlertDialog.getListView().getCheckedItemPosition();
                        String selectedEmail = mEmailArray[itemPos];
                        dismiss();
                        // Without isSave the pick fills the activity's email field. With isSave the
                        // autocomplete field is cleared for the next attendee and the pick is added,
                        // with the attendee fields from the arguments, as a new attendee row.
                        if(!mIsSave)
                            ((AddAppointment) getActivity()).mEmailText.setText(selectedEmail);
                        else {
                            ((AddAppointment)getActivity()).mAutoCompleteTextView.setText("");//reset field for next attendee
                            ((AddAppointment)getActivity()).addAttendeeToContainer(mAttendeeName,
                                    mCode,mContactNumber,selectedEmail,mContactAddress);
                        }

                    }
                });
            }

        }
    }

	/**
	 * Explains appointment types. Both the OK button and any dismissal re-enable the type spinners
	 * on sThisInstance.
	 */
	public static class TypeInstructionDialog extends DialogFragment {


		
		@Override
		@SuppressLint("InflateParams") public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(R.string.hint_text_for_appointment_type));
			builder.setMessage(getResources().getString(R.string.type_instruction_dialog));
			
			//Create and Add the OK Button to Dialog
			builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.ok_button)), new DialogInterface.OnClickListener() {
				
				@SuppressLint("NewApi") @Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The main spinner is assumed to exist; the next-appointment spinner is
					// null-checked because it may be unset.
					sThisInstance.mAppointmentTypeSpinner.setEnabled(true);

					if(sThisInstance.mNextAppointmentTypeSpinner!=null)
					{
						sThisInstance.mNextAppointmentTypeSpinner.setEnabled(true);
					}

					// Only the OK path closes the shared database adapter; dismissing by other
					// means leaves it open.
					sThisInstance.mAppointmentDatabaseAdapter.close();

				}
			});
			
			
			Dialog dialog = builder.create(); //Generate Dialog
			
			
			return dialog;
		}
		

		/**
		 * Runs on every dismissal, including right after OK, so the spinners are re-enabled twice
		 * in that case; setEnabled(true) is idempotent.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			sThisInstance.mAppointmentTypeSpinner.setEnabled(true);
			
			if(sThisInstance.mNextAppointmentTypeSpinner!=null)
			{
				sThisInstance.mNextAppointmentTypeSpinner.setEnabled(true);
			}
		}
	}

	/**
	 * Syncs with the user's primary Google Calendar off the UI thread. In update mode it replaces
	 * or deletes the event saved for one appointment; otherwise it inserts an event for each
	 * pending row. After every successful push it records the event id and sets isSync = 1 on that
	 * row.
	 */
	public class setEventsInBackground extends AsyncTask<Void, Void, Void> {
        /**
         * Only the value 2 is checked: in update mode it deletes the saved event instead of
         * updating it. Insert mode ignores status.
         */
        int status = 0;
        /**
         * Captured in doInBackground and read in onPostExecute. It does not stop the network calls
         * from being attempted.
         */
        boolean isInternetOn = false;
        /**
         * Shadows the activity's field; update mode uses it to find the saved event id and the
         * attendee list.
         */
        int mAppointmentId = 0;
        public setEventsInBackground(int appointmentId,int status) {
            this.mAppointmentId = appointmentId;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            isInternetOn = Utility.isOnline();
            // A fresh service per run, built from the activity's shared transport, JSON factory
            // and credential.
            com.google.api.services.calendar.Calendar service = new com.google.api.services.calendar.Calendar.Builder(transport, jsonFactory, credential)
                    .setApplicationName("applicationName").build();
            // One Event object is reused for every cursor row. Each pass overwrites start, end,
            // summary, location and description before the request is sent.
            Event event = new Event();
            if(mIsUpdate)
            {
                try {
                    mAppointmentDatabaseAdapter.open();
                    String addedEventId = mAppointmentDatabaseAdapter.fetchSavedGoogleCalEventIdFromAppointment(mAppointmentId);
                    // Every row that shares the saved event id is visited, and each one sends a
                    // request against that same id.
                    Cursor mC = mAppointmentDatabaseAdapter.fetchAppointmentsForUpdateOnlineGoogleCalendar(addedEventId);
                    if (mC != null) {
                        if(mC.moveToFirst()) {
                            do {
                                long date = mC.getLong(mC.getColumnIndex("appointmentDate"));
                                long toTime = mC.getLong(mC.getColumnIndex("toAppointmentTime"));
                                String location = mC.getString(mC.getColumnIndex("location"));
                                int appointmentTypeId = mC.getInt(mC.getColumnIndex("appointmentTypeId"));

                                // A null location becomes "", so setLocation always gets a string.
                                if(location == null)
                                {
                                    location ="";
                                }

                                String CustomerName = "";
                                // Attendees come from the task's appointment id, not from the
                                // current row, so every row in this loop gets the same names.
                                ArrayList<AttendeeModel> attendeesList = mAppointmentDatabaseAdapter.getAttendeesListByAppointment(mAppointmentId);
                                String comma = "\n";

                                for (int i = 0; i < attendeesList.size(); i++) {
                                    AttendeeModel attendeeModel = attendeesList.get(i);
                                    if (i == attendeesList.size() - 1)
                                        comma = "";
                                    // Entries are joined with newlines, with none after the last
                                    // one. Code and number are glued together with no separator:
                                    // name "Ann", code "+44", number "7000" gives "Ann (+447000)".
                                    CustomerName += attendeeModel.getAttendeeName() + " (" + attendeeModel.getCode() + attendeeModel.getAttendeeNumber() + ")" + comma;
                                }
                                String appointmentTypeName = mC.getString(mC.getColumnIndex("appointmentTypeName"));
                                String appointmentNote = mC.getString(mC.getColumnIndex("note"));
                                String description = "";

                                // A null type gives just the names, an empty type leaves the
                                // summary as "", and any other type prefixes "Type for\n". A note
                                // is then appended after ".\n". Example: "Checkup", Ann and note
                                // "Bring file" give "Checkup for\nAnn (+447000).\nBring file".
                                if (appointmentTypeName == null) {
                                    description = CustomerName;
                                } else if (appointmentTypeName.length() > 0) {
                                    description = appointmentTypeName + " for\n" + CustomerName;
                                }
                                if (appointmentNote != null) {
                                    description += ".\n" + appointmentNote;
                                }

                                Date startDate = new Date(Utility.convertFromGmt(date));
                                toTime = Utility.convertFromGmt(toTime);

                                // An end time of zero or below counts as unset. With a type, the
                                // duration string "h.m" is added to the start: "1.30" adds
                                // 3,600,000 + 1,800,000 = 5,400,000 ms, and "0.0" falls back to
                                // one hour. Without a type the event gets zero length.
                                if (toTime == 0 || toTime < 0) {
                                    if (appointmentTypeId > 0) {
                                        String duration = mAppointmentDatabaseAdapter.getdurationFromTypeId(appointmentTypeId);
                                        // A duration with no dot makes index 1 throw. The outer
                                        // catch(Exception) then finishes the activity.
                                        String[] hourAndMinuteArray = duration.split("\\.");
                                        String hour = hourAndMinuteArray[0];
                                        String min = hourAndMinuteArray[1];

                                        int addHour = Integer.parseInt(hour);
                                        int addMinute = Integer.parseInt(min);

                                        if (addHour == 0 && addMinute == 0) {
                                            toTime = Utility.convertFromGmt(date) + (60 * 60 * 1000);
                                        } else if (addHour > 0 && addMinute > 0) {
                                            toTime = Utility.convertFromGmt(date) + (60 * 60 * 1000 * addHour) + (60 * 1000 * addMinute);
                                        } else if (addHour > 0) {
                                            toTime = Utility.convertFromGmt(date) + (60 * 60 * 1000 * addHour);
                                        } else if (addMinute > 0) {
                                            toTime = Utility.convertFromGmt(date) + (60 * 1000 * addMinute);
                                        }

                                    } else {
                                        toTime = Utility.convertFromGmt(date);
                                    }
                                }
                                Date endDate = new Date(toTime);
                                // Both ends are stamped with the device's default time zone, so
                                // the event carries the local offset.
                                DateTime start = new DateTime(startDate, TimeZone.getDefault());
                                event.setStart(new EventDateTime().setDateTime(start));

                                DateTime end = new DateTime(endDate, TimeZone.getDefault());
                                event.setEnd(new EventDateTime().setDateTime(end));
                                event.setSummary(description);
                                event.setLocation(location);
                                event.setDescription(mNotes.getText().toString());
                                try {
                                    // On a successful update, the returned id is written back and
                                    // the row is flagged as synced; a delete writes nothing.
                                    if (status == 2) {
                                        service.events().delete("primary", String.valueOf(addedEventId)).execute();
                                    } else {
                                        Event updatedEvent = service.events().update("primary", String.valueOf(addedEventId), event).execute();
                                        String eventID = updatedEvent.getId();
                                        if (eventID != null) {
                                            Log.e("UpdatedEventId", eventID);
                                            // The event id goes in as a bound argument; the
                                            // integer row id is concatenated into the SQL.
                                            String isSyncToGoogleCal = "update Appointments SET "
                                                    + "isSyncToGoogleCal" + " = ?"
                                                    + " where _id =" + mAppointmentId;

                                            String updateIsSync = "update Appointments SET "
                                                    + "isSync" + " = " + 1
                                                    + " where _id =" + mAppointmentId;

                                            // Opens "AppointmentDB" directly rather than going
                                            // through the adapter for these two updates.
                                            SQLiteDatabase db = openOrCreateDatabase("AppointmentDB", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                                            db.execSQL(updateIsSync);
                                            db.execSQL(isSyncToGoogleCal, new Object[] { eventID });
                                            db.close();

                                        }
                                    }
                                } catch (IOException e) {
                                    // A failed request for one row is only printed, and the loop
                                    // goes on to the next row.
                                    e.printStackTrace();
                                }

                            } while (mC.moveToNext());
                        }
                        mC.close();
                    }
                    // Closed only after the whole cursor has been walked and closed.
                    mAppointmentDatabaseAdapter.close();
                }
                catch(Exception e)
                {
                    // Any other exception in update mode ends the activity.
                    AddAppointment.this.finish();
                }

            }
            else
            {
                try {
                    // Insert mode opens and closes its own adapter instance, separate from
                    // mAppointmentDatabaseAdapter.
                    AppointmentDatabaseAdapter dbAdapter = new AppointmentDatabaseAdapter(AddAppointment.this);
                    dbAdapter.open();
                    // Each pending row gets its own new event, with attendees looked up by that
                    // row's _id.
                    Cursor mC = dbAdapter.fetchAppointmentsForOnlineGoogleCalendar();
                    if (mC != null) {
                        if(mC.moveToFirst()) {
                            do {
                                int activityId = mC.getInt(mC.getColumnIndex("_id"));
                                long date = mC.getLong(mC.getColumnIndex("appointmentDate"));
                                long toTime = mC.getLong(mC.getColumnIndex("toAppointmentTime"));
                                String location = mC.getString(mC.getColumnIndex("location"));
                                int appointmentTypeId = mC.getInt(mC.getColumnIndex("appointmentTypeId"));

                                if(location == null)
                                {
                                    location ="";
                                }

                                String CustomerName = "";
                                ArrayList<AttendeeModel> attendeesList = dbAdapter.getAttendeesListByAppointment(activityId);
                                String comma = "\n";
                                for (int i = 0; i < attendeesList.size(); i++) {
                                    AttendeeModel attendeeModel = attendeesList.get(i);
                                    if (i == attendeesList.size() - 1)
                                        comma = "";
                                    CustomerName += attendeeModel.getAttendeeName() + " (" + attendeeModel.getCode() + attendeeModel.getAttendeeNumber() + ")" + comma;
                                }
                                String appointmentTypeName = mC.getString(mC.getColumnIndex("appointmentTypeName"));
                                String appointmentNote = mC.getString(mC.getColumnIndex("note"));
                                String description = "";
                                if (appointmentTypeName == null) {
                                    description = CustomerName;
                                } else if (appointmentTypeName.length() > 0) {
                                    description = appointmentTypeName + " for\n" + CustomerName;
                                }
                                if (appointmentNote != null) {
                                    description += ".\n" + appointmentNote;
                                }

                                Date startDate = new Date(Utility.convertFromGmt(date));
                                toTime = Utility.convertFromGmt(toTime);

                                if (toTime == 0 || toTime < 0) {
                                    if (appointmentTypeId > 0) {
                                        String duration = dbAdapter.getdurationFromTypeId(appointmentTypeId);
                                        String[] hourAndMinuteArray = duration.split("\\.");
                                        String hour = hourAndMinuteArray[0];
                                        String min = hourAndMinuteArray[1];

                                        int addHour = Integer.parseInt(hour);
                                        int addMinute = Integer.parseInt(min);

                                        if (addHour == 0 && addMinute == 0) {
                                            toTime = Utility.convertFromGmt(date) + (60 * 60 * 1000);
                                        } else if (addHour > 0 && addMinute > 0) {
                                            toTime = Utility.convertFromGmt(date) + (60 * 60 * 1000 * addHour) + (60 * 1000 * addMinute);
                                        } else if (addHour > 0) {
                                            toTime = Utility.convertFromGmt(date) + (60 * 60 * 1000 * addHour);
                                        } else if (addMinute > 0) {
                                            toTime = Utility.convertFromGmt(date) + (60 * 1000 * addMinute);
                                        }

                                    } else {
                                        toTime = Utility.convertFromGmt(date);
                                    }
                                }
                                Date endDate = new Date(toTime);
                                DateTime start = new DateTime(startDate, TimeZone.getDefault());
                                event.setStart(new EventDateTime().setDateTime(start));

                                DateTime end = new DateTime(endDate, TimeZone.getDefault());
                                event.setEnd(new EventDateTime().setDateTime(end));
                                event.setSummary(description);
                                event.setLocation(location);
                                event.setDescription(mNotes.getText().toString());

                                Event createdEvent = null;
                                try {
                                    // Each row is sent with insert to "primary", and the server
                                    // assigns the event id that is returned.
                                    createdEvent = service.events().insert("primary", event).execute();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                String eventID = createdEvent != null ? createdEvent.getId() : null;
                                if (eventID != null) {
                                    Log.e("EventId", eventID);
                                    try {
                                        String isSyncToGoogleCal = "update Appointments SET "
                                                + "isSyncToGoogleCal" + " = ?"
                                                + " where _id =" + activityId;

                                        String updateIsSync = "update Appointments SET "
                                                + "isSync" + " = " + 1
                                                + " where _id =" + activityId;

                                        SQLiteDatabase db = openOrCreateDatabase("AppointmentDB", SQLiteDatabase.CREATE_IF_NECESSARY, null);
                                        // Here the event id is stored before isSync is set, the
                                        // reverse of the order used in update mode.
                                        db.execSQL(isSyncToGoogleCal, new Object[] { eventID });
                                        db.execSQL(updateIsSync);
                                        db.close();

                                    } catch (final Exception e) {
                                        // A failed write-back is shown as a toast with the
                                        // exception text and logged; the loop still moves on to
                                        // the next row.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(sThisInstance, "" + e, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        Log.d("Error in Upddate query", e.toString());
                                    }
                                }
                            } while (mC.moveToNext());
                        }
                        mC.close();
                    }
                    dbAdapter.close();
                }
                catch(Exception e)
                {
                    Log.e("Error=====>>>",e.toString());
                    AddAppointment.this.finish();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the UI thread. When the device was online, it recomputes the pending list
            // and hides HomeScreenActivity's pending-events layout once nothing is left to sync.
            if(isInternetOn)
            {
                final ArrayList<AppointmentModel> googleSyncPendingAppts = createPendingGoogleyncAppts();
                if(googleSyncPendingAppts.size()==0)
                {
                    HomeScreenActivity.pendingEventLayout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Shows a progress dialog while contacts are loaded into mAutoCompletedClientList, then
     * attaches the autocomplete adapter.
     */
    public class fetchContactsFromPhonebook extends AsyncTask<Void,Void,Void>
    {
        ProgressDialog dialog;
        /**
         * Used to build the ProgressDialog, so it needs to be an activity context that can show
         * windows.
         */
        Context cntx;

        fetchContactsFromPhonebook(Context cntx)
        {
            this.cntx = cntx;
        }

        @Override
        protected void onPreExecute() {
            // Created and shown on the UI thread before doInBackground starts.
            dialog = new ProgressDialog(cntx);
            dialog.setMessage("Please Wait...");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fills the shared list in place, so mAutoCompletedClientList has to be non-null
            // before execute.
            getCustomerFromContactsForCustomerMode(mAutoCompletedClientList);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is dismissed first, then the adapter is built from the filled list.
            dialog.dismiss();

            // Uses sThisInstance as the adapter's context rather than cntx, so the static field
            // must still be set when loading finishes.
            final CustomAutoCompleteAdapter adapter = new CustomAutoCompleteAdapter(sThisInstance, mAutoCompletedClientList,true);
            mAutoCompleteTextView.setAdapter(adapter);
        }




    }
}
