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
import zalnono.android.appointmentmanager.onlinecal.GsonFactory;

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
}
