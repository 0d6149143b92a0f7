/*
 * Drives the screen for creating or editing a single client appointment. It can also mark the
 * appointment completed or cancelled, book a follow-up ("next") appointment, generate repeated
 * copies of either one, and schedule customer SMS reminders and local reminders. onViewCreated
 * binds the views and reads preferences, then either loads an existing appointment from the
 * database or fills the form from the arguments. Picker activities report back through
 * onActivityResult, keyed by request code. saveOrUpdateAppointment writes everything to the
 * database, the alarm system and a queue for the sync service, then resets the fragment stack. All
 * form state lives in one Appointment object that holds both the current and the next appointment
 * fields, and static fields let the nested dialog fragments reach this instance and its
 * repeated-date rows.
 */
package zalnono.android.appointmentmanager.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.ClientsListActivity;
import zalnono.android.appointmentmanager.InvoiceReviewActivity;
import zalnono.android.appointmentmanager.MainActivity;
import zalnono.android.appointmentmanager.PickAppointmentSlotActivity;
import zalnono.android.appointmentmanager.PickStartTimeSlotActivity;
import zalnono.android.appointmentmanager.PremiumDetailsActivity;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.ServicesListActivity;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.dialogs.SubscribeNowDialog;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.MessageHistory;
import zalnono.android.appointmentmanager.models.ReminderAlarm;
import zalnono.android.appointmentmanager.models.RepeatAppointment;
import zalnono.android.appointmentmanager.models.Slot;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.models.WeekDay;
import zalnono.android.appointmentmanager.receivers.LocalAlarmReceiver;
import zalnono.android.appointmentmanager.receivers.SMSAlarmReceiver;
import zalnono.android.appointmentmanager.services.SyncSMSRemindersService;

/**
 * One instance is the listener for every control on the screen. That covers clicks, spinner
 * selections, the status radio group, and the next-appointment checkbox, which is the only
 * CompoundButton registered with setOnCheckedChangeListener. The instance also handles the
 * subscribe callback of SubscribeNowDialog. Each handler works out which control fired by
 * comparing view or adapter ids against the layout ids.
 */
public class AddEditAppointmentFragment extends Fragment implements RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, SubscribeNowDialog.SubscribeListener,
        AdapterView.OnItemSelectedListener {

    private final static int REQUEST_ID_SEND_SMS = 1;
    /**
     * Set to the current instance in onViewCreated. The static ChangeServiceNameDialogFragment
     * reaches the appointment model and the service text views through it, so it always points at
     * the most recently created view of this fragment.
     */
    private static AddEditAppointmentFragment mThisObject;
    private TextView mServiceView;
    private TextView mChangeServiceNameView;
    private TextView mCustomerNameView;
    private TextView mMobileNumberView;
    private TextView mAppointmentDateView;
    private TextView mAppointmentTimeView;
    private EditText mNoteBox;
    private EditText mCompletedNoteBox;
    private Button mReminderMeButton;
    private RadioGroup mStatusRadioGroup;
    private EditText mBillAmountBox;
    private LinearLayout mBillingLayout;
    private CheckBox mSMSConfirmation_checkbox;
    private CheckBox mSMS_alarm_1_checkbox;
    private CheckBox mSMS_alarm_2_checkbox;
    private CheckBox mSMS_alarm_3_checkbox;
    private CheckBox mSMS_alarm_fixed_time_checkbox;
    private CheckBox mCompletedOrCancelledSMSCheckBox;
    private CheckBox mInvoiceCheckBox;
    private SharedPreferences mSharedPrefs;
    /**
     * Holds the current appointment and, in its "next" fields, the follow-up appointment. When a
     * follow-up is saved, saveOrUpdateAppointment copies the next values over the current ones
     * before inserting it. Any code that reads the current fields after that point sees the
     * follow-up's data.
     */
    private Appointment mAppointmentToSave;
    private SimpleDateFormat mDayDateFormatter;
    private SimpleDateFormat mTimeFormatter;
    /**
     * A booked time range blocks a repeated date only when that range's booked count is at least
     * this limit. For example, with a limit of 2, a time holding one booking still counts as free
     * in getBookedAppointments.
     */
    private int mBookingLimitPerSlot = 1;
    private SimpleDateFormat mRepeatDateTimeFormatter;
    /**
     * Each child row in this container carries its RepeatAppointment as the view tag. The field is
     * static so that DeleteRepeatedDateDialogFragment, a static nested class, can remove rows from
     * it directly.
     */
    private static ViewGroup mRepeatedDatesContainer;
    /**
     * Index into R.array.reminder_minutes, chosen from the reminder popup menu. A value of 0 means
     * no local reminder, because saveOrUpdateAppointment only schedules one when the value is
     * above 0.
     */
    private int mRemindMePosition = 0;

    //for next appointment
    private LinearLayout mNextAppointmentLayout;
    private CheckBox mNextAppointmentCheckBox;
    private TextView mNextServiceView;
    private TextView mNextChangeServiceNameView;
    private TextView mNextAppointmentDateView;
    private TextView mNextAppointmentTimeView;
    private EditText mNextNoteBox;
    private Button mNextReminderMeButton;
    private CheckBox mNextSMSConfirmation_checkbox;
    private CheckBox mNextSMS_alarm_1_checkbox;
    private CheckBox mNextSMS_alarm_2_checkbox;
    private CheckBox mNextSMS_alarm_3_checkbox;
    private CheckBox mNextSMS_alarm_fixed_time_checkbox;
    /**
     * Same meaning as mRemindMePosition, but for the follow-up appointment.
     */
    private int mNextRemindMePosition = 0;
    private SimpleDateFormat mDayNameFormatter;
    private SimpleDateFormat mDateFormatter;
    /**
     * The next-appointment spinners and container are bound only when an existing appointment is
     * edited. In add mode they stay null, because that branch of onViewCreated never assigns them.
     */
    private static Spinner mNextRepeatCriteriaSpinner;
    private static Spinner mRepeatCriteriaSpinner;
    private CheckBox mNextRepeatCheckbox;
    private LinearLayout mNextRepeatCriteriaLayout;
    private static Spinner mNextRepeatCountSpinner;
    private static Spinner mRepeatCountSpinner;
    private static ViewGroup mNextRepeatedDatesContainer;
    /**
     * The repeated-date row that the user tapped or chose to delete. It is set just before a
     * picker or the delete dialog opens. Result codes 401 and 402 and the delete dialog read it,
     * and it is cleared afterwards so that a later result cannot change a stale row.
     */
    private static View mRepeatedAppointmentView;
    /**
     * Loaded lazily from template id 2 the first time a reminder is composed for the server, then
     * reused for every later reminder on this screen.
     */
    private String mReminderSMSTemplate;
    private SimpleDateFormat mUserDateFormatter;
    private SimpleDateFormat mUserTimeFormatter;
    private AppointmentManagerDatabase mDbAdapter;
    private CheckBox mRepeatCheckbox;
    private LinearLayout mRepeatCriteriaLayout;
    private SimpleDateFormat mServerTimeFormatter;
    /**
     * Reminder SMS objects collected during one save and sent to SyncSMSRemindersService as JSON.
     * It stays null when nothing was queued, and onViewCreated resets it.
     */
    private JSONArray mRemindersArrayForServer;
    /**
     * Instant SMS objects (confirmation, completion or cancellation) collected during a save. They
     * are sent in the same service intent as the reminders.
     */
    private JSONArray mInstantSMSArrayForServer;
    private SimpleDateFormat mUserDateTimeFormatter;
    private RelativeLayout mStatusLayout;
    /**
     * Records which reminder button opened the popup, so that ReminderOptionMenuItemClickListener
     * updates either the current or the next reminder position.
     */
    private boolean mIsThisCurrentLocalReminder;
    private int mCheckPermissionForConfirmationSMS = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Records in a static field of MainActivity that this screen is attached. onDetach sets
        // the value back to "NA".
        MainActivity.mCurrentActiveFragment = "APPOINTMENT";
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MainActivity.mCurrentActiveFragment = "NA";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_add_edit_appointment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        // The static row reference and the server queues outlive any earlier instance of this
        // fragment, so they are reset before the new view is wired up.
        mRepeatedAppointmentView = null;
        mThisObject = this;
        mRemindersArrayForServer = null;
        mInstantSMSArrayForServer = null;

        mServiceView = (TextView) rootView.findViewById(R.id.appointment_service);
        // Every clickable field routes to onClick, which picks the action by view id.
        mServiceView.setOnClickListener(this);
        mChangeServiceNameView = (TextView) rootView.findViewById(R.id.change_service_name);
        mChangeServiceNameView.setOnClickListener(this);
        mCustomerNameView = (TextView) rootView.findViewById(R.id.customer_name);
        mCustomerNameView.setOnClickListener(this);
        mMobileNumberView = (TextView) rootView.findViewById(R.id.customer_mobile_number);
        mMobileNumberView.setOnClickListener(this);
        mAppointmentDateView = (TextView) rootView.findViewById(R.id.appointment_date);
        mAppointmentDateView.setOnClickListener(this);
        mAppointmentTimeView = (TextView) rootView.findViewById(R.id.appointment_time);
        mAppointmentTimeView.setOnClickListener(this);
        mNoteBox = (EditText) rootView.findViewById(R.id.note);
        mReminderMeButton = (Button) rootView.findViewById(R.id.local_reminder);
        mReminderMeButton.setOnClickListener(this);
        mNextReminderMeButton = (Button) rootView.findViewById(R.id.local_next_reminder);
        mNextReminderMeButton.setOnClickListener(this);
        mStatusLayout = (RelativeLayout) rootView.findViewById(R.id.status_layout);
        mStatusRadioGroup = (RadioGroup) rootView.findViewById(R.id.status_radio_group);
        mCompletedNoteBox = (EditText) rootView.findViewById(R.id.completed_note);
        mBillingLayout = (LinearLayout) rootView.findViewById(R.id.billing_layout);
        mBillAmountBox = (EditText) rootView.findViewById(R.id.bill_amount);
        mRepeatCheckbox = (CheckBox) rootView.findViewById(R.id.repeat_check);
        mRepeatCriteriaLayout = (LinearLayout) rootView.findViewById(R.id.repeat_criteria_layout);

        mRepeatCriteriaSpinner = (Spinner) rootView.findViewById(R.id.repeat_criteria_spinner);
        mRepeatCountSpinner = (Spinner) rootView.findViewById(R.id.repeat_count_spinner);
        mRepeatedDatesContainer = (ViewGroup) rootView.findViewById(R.id.repeat_dates_container);

        // The same adapters are reused for the next-appointment spinners in edit mode, so both
        // sections offer identical criteria and count lists.
        ArrayAdapter<CharSequence> repeatCriteriaAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.repeat_criteria_items, android.R.layout.simple_spinner_item);
        repeatCriteriaAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mRepeatCriteriaSpinner.setAdapter(repeatCriteriaAdapter);

        ArrayAdapter<CharSequence> repeatCountAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.repeat_count_items, android.R.layout.simple_spinner_item);
        repeatCountAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mRepeatCountSpinner.setAdapter(repeatCountAdapter);

        mSMSConfirmation_checkbox = (CheckBox) rootView.findViewById(R.id.confirmation_sms_check);
        mSMS_alarm_1_checkbox = (CheckBox) rootView.findViewById(R.id.reminder_1);
        mSMS_alarm_2_checkbox = (CheckBox) rootView.findViewById(R.id.reminder_2);
        mSMS_alarm_3_checkbox = (CheckBox) rootView.findViewById(R.id.reminder_3);
        mSMS_alarm_fixed_time_checkbox = (CheckBox) rootView.findViewById(R.id.reminder_fixed_time);
        mCompletedOrCancelledSMSCheckBox = (CheckBox) rootView.findViewById(R.id.completed_or_cancelled_sms_check);
        mInvoiceCheckBox = (CheckBox) rootView.findViewById(R.id.send_invoice_check);

        mRepeatCheckbox.setOnClickListener(this);

        // A Spinner reports its initial selection to onItemSelected after layout. With position 0
        // that call only clears the container and starts no generation.
        mRepeatCriteriaSpinner.setOnItemSelectedListener(this);
        mRepeatCountSpinner.setOnItemSelectedListener(this);

        mSMSConfirmation_checkbox.setOnClickListener(this);
        mSMS_alarm_1_checkbox.setOnClickListener(this);
        mSMS_alarm_2_checkbox.setOnClickListener(this);
        mSMS_alarm_3_checkbox.setOnClickListener(this);
        mSMS_alarm_fixed_time_checkbox.setOnClickListener(this);
        mCompletedOrCancelledSMSCheckBox.setOnClickListener(this);
        mInvoiceCheckBox.setOnClickListener(this);

        mNextAppointmentLayout = (LinearLayout) rootView.findViewById(R.id.next_appointment_view);
        mNextAppointmentCheckBox = (CheckBox) rootView.findViewById(R.id.next_appointment_checkbox);
        mNextAppointmentCheckBox.setOnCheckedChangeListener(this);
        mNextServiceView = (TextView) rootView.findViewById(R.id.next_appointment_service);
        mNextChangeServiceNameView = (TextView) rootView.findViewById(R.id.next_change_service_name);
        mNextAppointmentDateView = (TextView) rootView.findViewById(R.id.next_appointment_date);
        mNextAppointmentDateView.setOnClickListener(this);
        mNextAppointmentTimeView = (TextView) rootView.findViewById(R.id.next_appointment_time);
        mNextAppointmentTimeView.setOnClickListener(this);
        mNextNoteBox = (EditText) rootView.findViewById(R.id.next_note);
        mNextSMSConfirmation_checkbox = (CheckBox) rootView.findViewById(R.id.next_confirmation_sms_check);
        mNextSMS_alarm_1_checkbox = (CheckBox) rootView.findViewById(R.id.next_reminder_1);
        mNextSMS_alarm_2_checkbox = (CheckBox) rootView.findViewById(R.id.next_reminder_2);
        mNextSMS_alarm_3_checkbox = (CheckBox) rootView.findViewById(R.id.next_reminder_3);
        mNextSMS_alarm_fixed_time_checkbox = (CheckBox) rootView.findViewById(R.id.next_reminder_fixed_time);

        mNextServiceView.setOnClickListener(this);
        mNextChangeServiceNameView.setOnClickListener(this);
        mNextSMSConfirmation_checkbox.setOnClickListener(this);
        mNextSMS_alarm_1_checkbox.setOnClickListener(this);
        mNextSMS_alarm_2_checkbox.setOnClickListener(this);
        mNextSMS_alarm_3_checkbox.setOnClickListener(this);
        mNextSMS_alarm_fixed_time_checkbox.setOnClickListener(this);

        mSharedPrefs = AppController.getInstance().getPrefsManager();
        mDayDateFormatter = AppController.getInstance().getDayDateFormatter();
        mTimeFormatter = AppController.getInstance().getTimeFormatter();
        mRepeatDateTimeFormatter = AppController.getInstance().getUserDateTimeFormatter();
        mDayNameFormatter = AppController.getInstance().getDayNameFormatter();
        mDateFormatter = AppController.getInstance().getDateFormatter();
        mUserDateFormatter = AppController.getInstance().getUserDateFormatter();
        mUserTimeFormatter = AppController.getInstance().getUserTimeFormatter();
        mBookingLimitPerSlot = mSharedPrefs.getInt(AppConstants.BOOKING_LIMIT_PER_SLOT,
                AppConstants.DEFAULT_BOOKING_LIMIT_PER_SLOT);

        // The confirmation SMS option is shown unless the preference has been switched off. A
        // missing preference counts as on.
        if (!mSharedPrefs.getBoolean("is_confirmation_sms_on", true)) {
            mSMSConfirmation_checkbox.setVisibility(View.GONE);
            mNextSMSConfirmation_checkbox.setVisibility(View.GONE);
        }


        // A stored fixed reminder time above 0 switches the screen to a single fixed-time SMS
        // option for both sections. The three relative reminder checkboxes are then not made
        // visible here.
        if (mSharedPrefs.getLong("fixed_reminder_time", 0) > 0) {
            Object[] args = new Object[1];
            args[0] = mUserTimeFormatter.format(mSharedPrefs.getLong("fixed_reminder_time", 0));
            String fixedTimeText = String.format(getString(R.string.fixed_reminder_before_text_2), args);
            // A position_fixed_time of 1 selects the first label text. Any other value, including
            // the default of 2, selects the second. setFixedTimeReminderSMSForCustomer uses the
            // same setting: position 2 moves the reminder one day earlier.
            if (mSharedPrefs.getInt("position_fixed_time", 2) == 1) {
                fixedTimeText = String.format(getString(R.string.fixed_reminder_before_text_1), args[0]);
            }
            mSMS_alarm_fixed_time_checkbox.setText(fixedTimeText);
            mSMS_alarm_fixed_time_checkbox.setVisibility(View.VISIBLE);
            mNextSMS_alarm_fixed_time_checkbox.setText(fixedTimeText);
            mNextSMS_alarm_fixed_time_checkbox.setVisibility(View.VISIBLE);
        } else {
            String[] reminderItems = getResources().getStringArray(R.array.reminder_items);
            // Each reminder preference stores a position into R.array.reminder_items, and 0 means
            // that reminder is off. Reminder 1 defaults to position 3, while reminders 2 and 3
            // default to 0. saveOrUpdateAppointment later uses the same position to index
            // R.array.reminder_minutes.
            if (mSharedPrefs.getInt("position_sms_reminder_1", 3) > 0) {
                String alarm1Label = String.format(getString(R.string.reminder_before_text), reminderItems[mSharedPrefs.getInt
                        ("position_sms_reminder_1", 3)]);
                mSMS_alarm_1_checkbox.setText(alarm1Label);
                mSMS_alarm_1_checkbox.setVisibility(View.VISIBLE);
                mNextSMS_alarm_1_checkbox.setText(alarm1Label);
                mNextSMS_alarm_1_checkbox.setVisibility(View.VISIBLE);
            }
            if (mSharedPrefs.getInt("position_sms_reminder_2", 0) > 0) {
                String alarm2Label = String.format(getString(R.string.reminder_before_text), reminderItems[mSharedPrefs.getInt
                        ("position_sms_reminder_2", 0)]);
                mSMS_alarm_2_checkbox.setText(alarm2Label);
                mSMS_alarm_2_checkbox.setVisibility(View.VISIBLE);
                mNextSMS_alarm_2_checkbox.setText(alarm2Label);
                mNextSMS_alarm_2_checkbox.setVisibility(View.VISIBLE);
            }
            if (mSharedPrefs.getInt("position_sms_reminder_3", 0) > 0) {
                String alarm3Label = String.format(getString(R.string.reminder_before_text), reminderItems[mSharedPrefs.getInt
                        ("position_sms_reminder_3", 0)]);
                mSMS_alarm_3_checkbox.setText(alarm3Label);
                mSMS_alarm_3_checkbox.setVisibility(View.VISIBLE);
                mNextSMS_alarm_3_checkbox.setText(alarm3Label);
                mNextSMS_alarm_3_checkbox.setVisibility(View.VISIBLE);
            }
        }

        // Both ad views load with one request. Whether they appear is decided in the listener set
        // at the end of this method.
        final AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        final AdView mAdView2 = (AdView) rootView.findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView2.loadAd(adRequest);

        TextView mAmountOptionLabel = (TextView) rootView.findViewById(R.id.amount_label);
        // The label shows the currency symbol from preferences, with "$" as the default. For
        // example, it renders as the amount label followed by " ( $ )".
        mAmountOptionLabel.setText(getString(R.string.label_amount) + " ( " + mSharedPrefs.getString(AppConstants.CURRENCY_SYMBOL, "$") +
                " )");

        mDbAdapter = AppController.getInstance().getDbAdapter();

        Bundle mRootReceivedBundle = getArguments();

        // When arguments are present, an appointment id above 0 means edit mode and loads the
        // stored row. Otherwise the form is filled from the values the caller passed in the
        // bundle.
        if (mRootReceivedBundle != null) {
            mAppointmentToSave = new Appointment();
            mAppointmentToSave.setAppointmentId(mRootReceivedBundle.getInt(AppConstants.APPOINTMENT_ID, 0));
            if (mAppointmentToSave.getAppointmentId() > 0) {
                boolean startedForComplete = mRootReceivedBundle.getBoolean(AppConstants.STARTED_FOR_COMPLETE, false);
                populateViewsForUpdateAppointment(startedForComplete);
                // The follow-up repeat controls are wired only in edit mode. The next-appointment
                // checkbox only becomes visible through the status radio group, and that group is
                // listened to only after populateViewsForUpdateAppointment.
                mNextRepeatCheckbox = (CheckBox) rootView.findViewById(R.id.next_repeat_check);
                mNextRepeatCriteriaLayout = (LinearLayout) rootView.findViewById(R.id.next_repeat_criteria_layout);
                mNextRepeatCriteriaSpinner = (Spinner) rootView.findViewById(R.id.next_repeat_criteria_spinner);
                mNextRepeatCountSpinner = (Spinner) rootView.findViewById(R.id.next_repeat_count_spinner);
                mNextRepeatedDatesContainer = (ViewGroup) rootView.findViewById(R.id.next_repeat_dates_container);

                mNextRepeatCriteriaSpinner.setAdapter(repeatCriteriaAdapter);
                mNextRepeatCountSpinner.setAdapter(repeatCountAdapter);

                mNextRepeatCheckbox.setOnClickListener(this);

                mNextRepeatCriteriaSpinner.setOnItemSelectedListener(this);
                mNextRepeatCountSpinner.setOnItemSelectedListener(this);

            } else {
                initiateViewsForAddAppointment(mRootReceivedBundle);
            }
        }

        // Both ads become visible only when no in-app expiry date is stored (a value of 0), and
        // they are hidden otherwise. The check runs each time the first ad finishes loading.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mSharedPrefs.getLong("in_app_expiry_date", 0) == 0) {
                    mAdView.setVisibility(View.VISIBLE);
                    mAdView2.setVisibility(View.VISIBLE);
                } else {
                    mAdView.setVisibility(View.GONE);
                    mAdView2.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fills the form for a new appointment from the arguments supplied by the caller: service,
     * client, date and time. It stores the parsed date and time as normalized milliseconds on the
     * model, and it shows the repeat checkbox, which is only offered from this path.
     */
    private void initiateViewsForAddAppointment(Bundle mRootReceivedBundle) {
        mRepeatCheckbox.setVisibility(View.VISIBLE);
        mAppointmentToSave.setServiceId(mRootReceivedBundle.getInt(AppConstants.SERVICE_ID, 0));
        mAppointmentToSave.setClientId(mRootReceivedBundle.getInt(AppConstants.CLIENT_ID, 0));
        String mServiceName = mRootReceivedBundle.getString(AppConstants.SERVICE_NAME, "");
        // A service named "Other" (matched case-insensitively) is replaced by the localized label.
        // It is flagged as an other-service, which makes the rename link visible and makes date
        // and time taps open the start-time picker instead of the slot picker.
        if (mServiceName.equalsIgnoreCase("Other")) {
            mServiceName = getString(R.string.label_other);
            mAppointmentToSave.setOtherService(true);
            mChangeServiceNameView.setVisibility(View.VISIBLE);
        }
        mAppointmentToSave.setServiceName(mServiceName);
        mAppointmentToSave.setCustomerFirstName(mRootReceivedBundle.getString(AppConstants.CLIENT_FIRST_NAME, ""));
        mAppointmentToSave.setCustomerLastName(mRootReceivedBundle.getString(AppConstants.CLIENT_LAST_NAME, ""));
        mAppointmentToSave.setMobileNumber(mRootReceivedBundle.getString(AppConstants.CLIENT_MOBILE_NUMBER, ""));
        int mDuration = mRootReceivedBundle.getInt(AppConstants.SERVICE_DURATION, 0);
        mAppointmentToSave.setServiceDuration(mDuration);

        String mTimeText = Utilities.getFormatterDuration(mDuration, getActivity());

        mServiceView.setText(mAppointmentToSave.getServiceName() + " (" + mTimeText + ")");
        mCustomerNameView.setText(mAppointmentToSave.getCustomerFirstName() + " " + mAppointmentToSave.getCustomerLastName());
        // A non-empty number is normalized by Utilities.getValidMobileNumber before it is stored
        // and shown. An empty number stays empty, and every SMS step in saveOrUpdateAppointment
        // skips on length 0.
        if (mAppointmentToSave.getMobileNumber().length() > 0) {
            String validNumber = Utilities.getValidMobileNumber(mAppointmentToSave.getMobileNumber(), getActivity());
            mAppointmentToSave.setMobileNumber(validNumber);
            mMobileNumberView.setText(mAppointmentToSave.getMobileNumber());
        } else {
            mMobileNumberView.setText("");
        }
        String dateReceived = mRootReceivedBundle.getString(AppConstants.APPOINTMENT_DATE, "");
        String timeReceived = mRootReceivedBundle.getString(AppConstants.APPOINTMENT_TIME, "");
        Calendar dateCal = Calendar.getInstance();
        Calendar timeCal = Calendar.getInstance();
        // Both calendars start at the current moment. If either string fails to parse, the catch
        // is empty and the calendars keep whatever they held at that point. A failure on the date
        // string skips the time parse as well.
        try {
            dateCal.setTime(mDayDateFormatter.parse(dateReceived));
            timeCal.setTime(mTimeFormatter.parse(timeReceived));
            // The time-only parse yields a time of day on the formatter's base date. Copying year,
            // month and day from the parsed date moves it onto the appointment day. For example,
            // 10:30 parsed alone becomes 10:30 on the chosen day.
            timeCal.set(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH),
                    dateCal.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {

        }

        mAppointmentDateView.setText(mUserDateFormatter.format(dateCal.getTime()));
        // The shown range is start plus service duration. For example, a 10:30 start with a
        // 45-minute service displays "10:30  to  11:15" in the user's time format.
        Calendar endTimeCal = Calendar.getInstance();
        endTimeCal.setTime(timeCal.getTime());
        endTimeCal.add(Calendar.MINUTE, mDuration);
        mAppointmentTimeView.setText(mUserTimeFormatter.format(timeCal.getTime()) + "  " + getString(R.string.label_to) + "  " +
                mUserTimeFormatter.format(endTimeCal.getTime()));

        // The model stores the normalized results as milliseconds. Slot pickers, reminder
        // scheduling and the repeat generator later all read these values.
        Calendar normalisedDate = Utilities.getNormalizedDate(dateCal);
        Calendar normalisedTime = Utilities.getNormalizedTime(timeCal);

        mAppointmentToSave.setAppointmentDate(normalisedDate.getTimeInMillis());
        mAppointmentToSave.setAppointmentTime(normalisedTime.getTimeInMillis());
    }

    /**
     * Loads an existing appointment and its client from the database into the model and the views.
     * It copies the service and date into the "next" fields as well, so a follow-up starts from
     * the same service and day. When startedForComplete is true, the form opens already marked as
     * completed, with only the billing-related fields left usable.
     */
    private void populateViewsForUpdateAppointment(boolean startedForComplete) {
        // The adapter is opened here and closed after both cursors are read and closed, so no
        // cursor outlives the connection.
        mDbAdapter.open();
        String mBillAmountText = "0";
        Cursor mAppointmentCursor = mDbAdapter.getAppointmentById(mAppointmentToSave.getAppointmentId());
        if (mAppointmentCursor != null) {
            if (mAppointmentCursor.moveToFirst()) {
                mAppointmentToSave.setAppointmentDate(mAppointmentCursor.getLong(mAppointmentCursor.getColumnIndex("appointmentDate")));
                mAppointmentToSave.setNextAppointmentDate(mAppointmentToSave.getAppointmentDate());
                mAppointmentToSave.setAppointmentTime(mAppointmentCursor.getLong(mAppointmentCursor.getColumnIndex("appointmentTime")));

                // A non-zero otherServiceDuration marks a custom service, whose label and duration
                // are stored on the appointment itself. A value of 0 falls back to the catalog
                // service's duration and name, and clears the other-service flag for both the
                // current and next fields.
                int mDuration = mAppointmentCursor.getInt(mAppointmentCursor.getColumnIndex("otherServiceDuration"));
                String mServiceName = mAppointmentCursor.getString(mAppointmentCursor.getColumnIndex("otherServiceLabel"));
                mAppointmentToSave.setOtherService(true);
                mAppointmentToSave.setNextOtherService(true);
                if (mDuration == 0) {
                    mDuration = mAppointmentCursor.getInt(mAppointmentCursor.getColumnIndex("duration"));
                    mServiceName = mAppointmentCursor.getString(mAppointmentCursor.getColumnIndex("serviceName"));
                    mAppointmentToSave.setOtherService(false);
                    mAppointmentToSave.setNextOtherService(false);
                }
                mAppointmentToSave.setServiceName(mServiceName);
                mAppointmentToSave.setServiceDuration(mDuration);

                mAppointmentToSave.setNextServiceName(mAppointmentToSave.getServiceName());
                mAppointmentToSave.setServiceId(mAppointmentCursor.getInt(mAppointmentCursor.getColumnIndex("serviceId")));
                mAppointmentToSave.setNextServiceId(mAppointmentToSave.getServiceId());
                mAppointmentToSave.setNextServiceDuration(mAppointmentToSave.getServiceDuration());

                // The service cost is kept only as the default bill for the complete-now path. An
                // already completed appointment shows its stored billAmount instead.
                mBillAmountText = mAppointmentCursor.getString(mAppointmentCursor.getColumnIndex("cost"));

                // Every client row linked to the appointment is read in turn. If more than one is
                // linked, the values from the last row stay on the model.
                Cursor mClientCursor = mDbAdapter.getClientsByAppointment(mAppointmentToSave.getAppointmentId());
                if (mClientCursor != null) {
                    if (mClientCursor.moveToFirst()) {
                        do {
                            mAppointmentToSave.setCustomerFirstName(mClientCursor.getString(mClientCursor.getColumnIndex("firstName")));
                            mAppointmentToSave.setCustomerLastName(mClientCursor.getString(mClientCursor.getColumnIndex("lastName")));
                            mAppointmentToSave.setClientId(mClientCursor.getInt(mClientCursor.getColumnIndex("clientId")));
                            mAppointmentToSave.setMobileNumber(mClientCursor.getString(mClientCursor.getColumnIndex("mobileNumber")));
                        } while (mClientCursor.moveToNext());
                    }
                    if (!mClientCursor.isClosed()) {
                        mClientCursor.close();
                    }
                }
                mAppointmentToSave.setNote(mAppointmentCursor.getString(mAppointmentCursor.getColumnIndex("note")));
                mAppointmentToSave.setBillAmount(mAppointmentCursor.getString(mAppointmentCursor.getColumnIndex("billAmount")));
                mAppointmentToSave.setAppointmentStatus(mAppointmentCursor.getInt(mAppointmentCursor.getColumnIndex("status")));
                mAppointmentToSave.setCompletedNote(mAppointmentCursor.getString(mAppointmentCursor.getColumnIndex("completedNote")));
            }
            if (!mAppointmentCursor.isClosed()) {
                mAppointmentCursor.close();
            }
        }
        mDbAdapter.close();

        // The next-service view gets the same name and duration text, because the follow-up
        // defaults to the current service.
        String mTimeText = Utilities.getFormatterDuration(mAppointmentToSave.getServiceDuration(), getActivity());
        mServiceView.setText(mAppointmentToSave.getServiceName() + " (" + mTimeText + ")");
        if (mAppointmentToSave.isOtherService()) {
            mChangeServiceNameView.setVisibility(View.VISIBLE);
            mNextChangeServiceNameView.setVisibility(View.VISIBLE);
        }
        mNextServiceView.setText(mAppointmentToSave.getServiceName() + " (" + mTimeText + ")");
        mCustomerNameView.setText(mAppointmentToSave.getCustomerFirstName() + " " + mAppointmentToSave.getCustomerLastName());
        if (mAppointmentToSave.getMobileNumber().length() > 0) {
            String validNumber = Utilities.getValidMobileNumber(mAppointmentToSave.getMobileNumber(), getActivity());
            mAppointmentToSave.setMobileNumber(validNumber);
            mMobileNumberView.setText(mAppointmentToSave.getMobileNumber());
        } else {
            mMobileNumberView.setText("");
        }

        Calendar endTimeCal = Calendar.getInstance();
        endTimeCal.setTimeInMillis(mAppointmentToSave.getAppointmentTime());
        endTimeCal.add(Calendar.MINUTE, mAppointmentToSave.getServiceDuration());
        mAppointmentDateView.setText(mUserDateFormatter.format(mAppointmentToSave.getAppointmentDate()));
        mAppointmentTimeView.setText(mUserTimeFormatter.format(mAppointmentToSave.getAppointmentTime()) + "  " + getString(R.string.label_to)
                + "  " + mUserTimeFormatter.format(endTimeCal.getTime()));
        mNoteBox.setText(mAppointmentToSave.getNote());
        mCompletedNoteBox.setText(mAppointmentToSave.getCompletedNote());

        // The listener is attached before any check() call below, so checking a radio button also
        // runs onCheckedChanged. That sets billing, reminder and follow-up visibility to match the
        // stored status.
        mStatusLayout.setVisibility(View.VISIBLE);
        mStatusRadioGroup.setOnCheckedChangeListener(this);
        // The complete-now path checks Complete, focuses the bill prefilled with the service cost,
        // and locks the service and customer fields. It hides the date, time, reminders, note and
        // the status block itself, so only billing and completion options remain.
        if (startedForComplete) {
            mStatusRadioGroup.check(R.id.complete);
            mBillAmountBox.requestFocus();
            mBillAmountBox.setText(mBillAmountText);

            mServiceView.setEnabled(false);
            mCustomerNameView.setEnabled(false);
            mMobileNumberView.setEnabled(false);

            mServiceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mMobileNumberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            mAppointmentDateView.setVisibility(View.GONE);
            mAppointmentTimeView.setVisibility(View.GONE);
            mSMS_alarm_fixed_time_checkbox.setVisibility(View.GONE);
            mSMSConfirmation_checkbox.setVisibility(View.GONE);
            mSMS_alarm_1_checkbox.setVisibility(View.GONE);
            mSMS_alarm_2_checkbox.setVisibility(View.GONE);
            mSMS_alarm_3_checkbox.setVisibility(View.GONE);
            mNoteBox.setVisibility(View.GONE);
            mStatusLayout.setVisibility(View.GONE);
        } else {
            // Stored status codes: 1 is pending and 2 is completed. Any other value is shown as
            // cancelled, and saves write 3 for cancelled.
            if (mAppointmentToSave.getAppointmentStatus() == 1) {
                mStatusRadioGroup.check(R.id.pending);
            } else if (mAppointmentToSave.getAppointmentStatus() == 2) {
                mStatusRadioGroup.check(R.id.complete);
                mBillAmountBox.setText(mAppointmentToSave.getBillAmount());
            } else {
                mStatusRadioGroup.check(R.id.cancel);
            }
        }
    }

    /**
     * Maps the checked status to the model's status code (1, 2 or 3) and switches the dependent
     * controls. Every branch resets the local reminder choice to off, so a reminder picked earlier
     * is dropped when the status changes.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.pending) {
            mAppointmentToSave.setAppointmentStatus(1);
            mBillingLayout.setVisibility(View.GONE);
            mCompletedNoteBox.setVisibility(View.GONE);
            mSMS_alarm_fixed_time_checkbox.setEnabled(true);
            mSMSConfirmation_checkbox.setEnabled(true);
            mSMS_alarm_1_checkbox.setEnabled(true);
            mSMS_alarm_2_checkbox.setEnabled(true);
            mSMS_alarm_3_checkbox.setEnabled(true);
            mRemindMePosition = 0;
            mReminderMeButton.setText(getString(R.string.remind_me));
            mReminderMeButton.setVisibility(View.VISIBLE);
            // Completion SMS, invoice and follow-up are cleared as well as hidden. Unchecking the
            // follow-up box also hides the follow-up section through
            // onCheckedChanged(CompoundButton).
            mCompletedOrCancelledSMSCheckBox.setChecked(false);
            mCompletedOrCancelledSMSCheckBox.setVisibility(View.GONE);
            mInvoiceCheckBox.setChecked(false);
            mInvoiceCheckBox.setVisibility(View.GONE);
            mNextAppointmentCheckBox.setChecked(false);
            mNextAppointmentCheckBox.setVisibility(View.GONE);
        } else if (checkedId == R.id.complete) {
            mAppointmentToSave.setAppointmentStatus(2);
            mBillingLayout.setVisibility(View.VISIBLE);
            mCompletedNoteBox.setVisibility(View.VISIBLE);
            // Reminder and confirmation checkboxes are unchecked before being disabled, so
            // saveOrUpdateAppointment schedules no reminder SMS for a completed appointment.
            mSMS_alarm_fixed_time_checkbox.setChecked(false);
            mSMSConfirmation_checkbox.setChecked(false);
            mSMS_alarm_1_checkbox.setChecked(false);
            mSMS_alarm_2_checkbox.setChecked(false);
            mSMS_alarm_3_checkbox.setChecked(false);
            mSMS_alarm_fixed_time_checkbox.setEnabled(false);
            mSMSConfirmation_checkbox.setEnabled(false);
            mSMS_alarm_1_checkbox.setEnabled(false);
            mSMS_alarm_2_checkbox.setEnabled(false);
            mSMS_alarm_3_checkbox.setEnabled(false);
            mRemindMePosition = 0;
            mReminderMeButton.setText(getString(R.string.remind_me));
            mReminderMeButton.setVisibility(View.GONE);
            // The completion SMS option appears only when that preference is on, with on as the
            // default. The same checkbox is relabelled for cancellation in the branch below.
            if (mSharedPrefs.getBoolean("is_completed_sms_on", true)) {
                mCompletedOrCancelledSMSCheckBox.setText(getString(R.string.label_completed_sms));
                mCompletedOrCancelledSMSCheckBox.setVisibility(View.VISIBLE);
            }
            // With a stored subscription expiry, the invoice box starts from the
            // is_invoice_enabled preference. Without one it is shown but not pre-checked, and
            // onClick blocks checking it and offers the subscribe dialog instead.
            if (mSharedPrefs.getLong("in_app_expiry_date", 0) > 0) {
                mInvoiceCheckBox.setChecked(mSharedPrefs.getBoolean("is_invoice_enabled", true));
            }
            mInvoiceCheckBox.setVisibility(View.VISIBLE);
            mNextAppointmentCheckBox.setChecked(false);
            mNextAppointmentCheckBox.setVisibility(View.VISIBLE);
        } else {
            // Any checked id other than pending or complete is treated as cancel.
            mAppointmentToSave.setAppointmentStatus(3);
            mBillingLayout.setVisibility(View.GONE);
            mCompletedNoteBox.setVisibility(View.GONE);
            mSMS_alarm_fixed_time_checkbox.setChecked(false);
            mSMSConfirmation_checkbox.setChecked(false);
            mSMS_alarm_1_checkbox.setChecked(false);
            mSMS_alarm_2_checkbox.setChecked(false);
            mSMS_alarm_3_checkbox.setChecked(false);
            mSMS_alarm_fixed_time_checkbox.setEnabled(false);
            mSMSConfirmation_checkbox.setEnabled(false);
            mSMS_alarm_1_checkbox.setEnabled(false);
            mSMS_alarm_2_checkbox.setEnabled(false);
            mSMS_alarm_3_checkbox.setEnabled(false);
            mRemindMePosition = 0;
            mReminderMeButton.setText(getString(R.string.remind_me));
            mReminderMeButton.setVisibility(View.GONE);
            if (mSharedPrefs.getBoolean("is_cancelled_sms_on", true)) {
                mCompletedOrCancelledSMSCheckBox.setText(getString(R.string.label_cancellation_sms));
                mCompletedOrCancelledSMSCheckBox.setVisibility(View.VISIBLE);
            }
            mInvoiceCheckBox.setChecked(false);
            mInvoiceCheckBox.setVisibility(View.GONE);
            mNextAppointmentCheckBox.setChecked(false);
            // A follow-up can be booked after a completed or a cancelled appointment, but not
            // while the status is pending.
            mNextAppointmentCheckBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Persists the form. The order is: update or insert the appointment row, link the client,
     * insert any available repeated dates, then schedule reminders and queue messages for every
     * appointment in that list. If a follow-up is requested, the same steps run for it, driven by
     * the next fields. Finally the queued JSON goes to the sync service, MainActivity is told to
     * reload, the screen is replaced by a blank placeholder, and the invoice screen opens for a
     * completed appointment when the invoice box is checked.
     */
    public void saveOrUpdateAppointment() {
        // The soft keyboard is hidden using the currently focused view's window token. Nothing
        // happens if no view has focus.
        InputMethodManager imm = AppController.getInstance().getInputManager();
        View view = getActivity().getCurrentFocus();
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        mAppointmentToSave.setNote(mNoteBox.getText().toString().trim());
        mAppointmentToSave.setCompletedNote(mCompletedNoteBox.getText().toString().trim());
        boolean mIsCompleted = false;
        // The status is read again from the radio group at save time rather than taken from the
        // model. Only Complete sets mIsCompleted, which later decides whether the invoice screen
        // opens.
        if (mStatusRadioGroup.getCheckedRadioButtonId() == R.id.pending) {
            mAppointmentToSave.setAppointmentStatus(1);
            mIsCompleted = false;
        } else if (mStatusRadioGroup.getCheckedRadioButtonId() == R.id.complete) {
            mAppointmentToSave.setAppointmentStatus(2);
            mIsCompleted = true;
        } else {
            mAppointmentToSave.setAppointmentStatus(3);
            mIsCompleted = false;
        }
        // The bill counts only while the billing layout is visible, which is only for Complete. It
        // must parse as a whole number: "12.50" or an empty box throws NumberFormatException, and
        // the bill is then saved as 0.
        long mBillAmount = 0;
        if (mBillingLayout.getVisibility() == View.VISIBLE) {
            try {
                mBillAmount = Long.parseLong(mBillAmountBox.getText().toString());
            } catch (NumberFormatException nfe) {
            }
        }
        mAppointmentToSave.setBillAmount(String.valueOf(mBillAmount));
        // The received amount is set to the full bill, and parent and pay mode are reset to 0 for
        // the top-level appointment.
        mAppointmentToSave.setReceivedAmount(String.valueOf(mBillAmount));
        mAppointmentToSave.setParentId(0);
        mAppointmentToSave.setPayModeId(0);
        mAppointmentToSave.setCreatedUpdatedDate(AppController.getInstance().getCurrentDateTime());

        int mAppointmentRowId = 0;

        int mClientRowId = 0;
        String mTimeText;
        mDbAdapter.open();
        // Edit path: the row is updated in place. Calendar sync, client links, alarms and
        // scheduled message history are then rebuilt from scratch below.
        if (mAppointmentToSave.getAppointmentId() > 0) {
            mAppointmentRowId = mDbAdapter.editAppointment(mAppointmentToSave);
            // A cancelled appointment goes through updateCalendarSyncForDelete, while any other
            // status goes through updateCalendarSync. In both cases a result of 0 is followed by
            // addCalendarSync for the row.
            if (mAppointmentToSave.getAppointmentStatus() == 3) {
                int mResult = mDbAdapter.updateCalendarSyncForDelete(mAppointmentRowId);
                if (mResult == 0) {
                    mDbAdapter.addCalendarSync(mAppointmentRowId);
                }
            } else {
                int mResult = mDbAdapter.updateCalendarSync(mAppointmentRowId);
                if (mResult == 0) {
                    mDbAdapter.addCalendarSync(mAppointmentRowId);
                }
            }
            // The alarm codes are read before the alarm rows are deleted, because the pending
            // system alarms can only be cancelled by those codes. SMS alarms go to
            // SMSAlarmReceiver and local alarms to LocalAlarmReceiver. The rows and the scheduled
            // message history are then deleted so that the scheduling below starts empty.
            mDbAdapter.deleteAllClientsByAppointment(mAppointmentRowId);
            for (int mAlarmCode : mDbAdapter.getSMSAlarmsCodesOfAppointment(mAppointmentRowId)) {
                Utilities.deactivateReminder(getActivity(), mAlarmCode, SMSAlarmReceiver.class);
            }
            for (int mAlarmCode : mDbAdapter.getReminderAlarmsCodesOfAppointment(mAppointmentRowId)) {
                Utilities.deactivateReminder(getActivity(), mAlarmCode, LocalAlarmReceiver.class);
            }
            mDbAdapter.deleteAppointmentAlarms(mAppointmentRowId);
            mDbAdapter.deleteReminderAlarms(mAppointmentRowId);
            mDbAdapter.deleteScheduledMessageHistory(mAppointmentRowId);
        } else {
            // Add path: the new row id returned by the insert becomes the id used for the client
            // link, the repeats and every alarm.
            mAppointmentRowId = (int) mDbAdapter.addAppointment(mAppointmentToSave);
            mDbAdapter.addCalendarSync(mAppointmentRowId);
        }
        // The client link's row id gates everything that follows. A value of 0 or less skips all
        // reminders and messages and shows the failure toast at the end.
        mClientRowId = (int) mDbAdapter.addClientAppointments(mAppointmentToSave.getClientId(), mAppointmentRowId);
        // The database is still open here because the helper inserts rows. The returned list
        // always starts with the main appointment itself, followed by each inserted repeated date.
        ArrayList<RepeatAppointment> mTotalAppointments = addRepeatedAppointmentsAndCustomer(mAppointmentRowId, mRepeatedDatesContainer);
        mDbAdapter.close();

        ArrayList<RepeatAppointment> mCustomerAppointmentList = mTotalAppointments;

        if (mClientRowId > 0) {
            // The fixed-time reminder and the three relative reminders never combine. The
            // fixed-time checkbox wins whenever it is checked, and it schedules nothing if no
            // fixed time is stored.
            if (mSMS_alarm_fixed_time_checkbox.isChecked()) {
                if (mSharedPrefs.getLong("fixed_reminder_time", 0) > 0) {
                    mDbAdapter.open();
                    for (RepeatAppointment mRepeatAppointment : mCustomerAppointmentList) {
                        setFixedTimeReminderSMSForCustomer(mRepeatAppointment.getAppointmentId(), mRepeatAppointment.getRepeatedTime(),
                                mAppointmentToSave.getServiceName());
                    }
                    mDbAdapter.close();
                }
            } else {
                // Each relative reminder uses the minutes at its stored preference position. For
                // example, reminder 1 at the default position 3 subtracts mMinutesArray[3] minutes
                // from each appointment in the list.
                int[] mMinutesArray = getResources().getIntArray(R.array.reminder_minutes);
                if (mSMS_alarm_1_checkbox.isChecked()) {
                    mDbAdapter.open();
                    for (RepeatAppointment mRepeatAppointment : mCustomerAppointmentList) {
                        setReminderSMSForCustomer(mRepeatAppointment.getAppointmentId(), mRepeatAppointment.getRepeatedTime(), mMinutesArray[mSharedPrefs.getInt
                                        ("position_sms_reminder_1",
                                                3)],
                                mAppointmentToSave.getServiceName());
                    }
                    mDbAdapter.close();
                }
                if (mSMS_alarm_2_checkbox.isChecked()) {
                    mDbAdapter.open();
                    for (RepeatAppointment mRepeatAppointment : mCustomerAppointmentList) {
                        setReminderSMSForCustomer(mRepeatAppointment.getAppointmentId(), mRepeatAppointment.getRepeatedTime(), mMinutesArray[mSharedPrefs.getInt
                                        ("position_sms_reminder_2",
                                                0)],
                                mAppointmentToSave.getServiceName());
                    }
                    mDbAdapter.close();
                }
                if (mSMS_alarm_3_checkbox.isChecked()) {
                    mDbAdapter.open();
                    for (RepeatAppointment mRepeatAppointment : mCustomerAppointmentList) {
                        setReminderSMSForCustomer(mRepeatAppointment.getAppointmentId(), mRepeatAppointment.getRepeatedTime(), mMinutesArray[mSharedPrefs.getInt
                                        ("position_sms_reminder_3",
                                                0)],
                                mAppointmentToSave.getServiceName());
                    }
                    mDbAdapter.close();
                }
            }
            // The local reminder uses the popup position as an index into the same minutes array.
            // For example, choosing one day sets position 6, so mMinutesArray[6] minutes are
            // subtracted.
            if (mRemindMePosition > 0) {
                mDbAdapter.open();
                int[] mMinutesArray = getResources().getIntArray(R.array.reminder_minutes);
                for (RepeatAppointment mRepeatAppointment : mCustomerAppointmentList) {
                    setLocalReminder(mRepeatAppointment.getAppointmentId(), mRepeatAppointment.getRepeatedTime(), mMinutesArray[mRemindMePosition]);
                }
                mDbAdapter.close();
            }


            // The confirmation needs a mobile number. The list is sorted using RepeatAppointment's
            // own ordering and then joined into one text. For example, three entries give "A, B,
            // C", because the separator is blanked just before the last entry is appended.
            if (mSMSConfirmation_checkbox.isChecked() && mAppointmentToSave.getMobileNumber().length() > 0) {
                if (mCustomerAppointmentList != null) {
                    Collections.sort(mCustomerAppointmentList);
                    String mNewText = "";
                    String mSeparator = ", ";
                    for (int I = 0; I < mCustomerAppointmentList.size(); I++) {
                        RepeatAppointment mRepeatAppointment = mCustomerAppointmentList.get(I);
                        if (mCustomerAppointmentList.size() == (I + 1)) {
                            mSeparator = "";
                        }
                        mNewText = mNewText + mRepeatAppointment.getRepeatedDateTimeFormatted() + mSeparator;
                    }
                    // With an active SMS pack, a copy is queued for the server as type 1. The
                    // Utilities call below runs either way.
                    if (mSharedPrefs.getBoolean("user_sms_pack_active", false)) {
                        mDbAdapter.open();
                        composeInstantSMSForServer(mAppointmentRowId, mNewText, 1, mAppointmentToSave.getServiceName());
                        mDbAdapter.close();
                    }
                    Utilities.createNotificationOrSendMessage(getActivity(), mAppointmentToSave.getMobileNumber(),
                            mAppointmentToSave.getCustomerFirstName(),
                            mAppointmentToSave.getCustomerLastName(), mNewText, mAppointmentToSave.getServiceName(),
                            mAppointmentToSave.getClientId(),
                            mAppointmentRowId, mAppointmentToSave.getAppointmentTime(), "", "", true, 1);
                }
            }
            // The completion or cancellation message carries the start time in the user's
            // date-time format. Any status above 2 sends type 4 (cancellation), and status 2 sends
            // type 3 (completion) together with the bill amount.
            if (mCompletedOrCancelledSMSCheckBox.isChecked() && mAppointmentToSave.getMobileNumber().length() > 0) {
                String mNewTimeText = AppController.getInstance().getUserDateTimeFormatter().format(mAppointmentToSave.getAppointmentTime());
                int mSMS_Type = 0;
                if (mAppointmentToSave.getAppointmentStatus() > 2) {
                    mSMS_Type = 4;
                } else {
                    mSMS_Type = 3;
                }
                if (mSharedPrefs.getBoolean("user_sms_pack_active", false)) {
                    mDbAdapter.open();
                    composeInstantSMSForServer(mAppointmentRowId, mNewTimeText, mSMS_Type, mAppointmentToSave.getServiceName());
                    mDbAdapter.close();
                }
                Utilities.createNotificationOrSendMessage(getActivity(), mAppointmentToSave.getMobileNumber(),
                        mAppointmentToSave.getCustomerFirstName(),
                        mAppointmentToSave.getCustomerLastName(), mNewTimeText, mAppointmentToSave.getServiceName(),
                        mAppointmentToSave.getClientId(),
                        mAppointmentRowId, mAppointmentToSave.getAppointmentTime(), "", mAppointmentToSave.getBillAmount(), true, mSMS_Type);
            }

            // A follow-up is saved only when its box is checked and its time view no longer shows
            // the placeholder label, which means a time was picked through request 500 or 600.
            if (mNextAppointmentCheckBox.isChecked() && (!mNextAppointmentTimeView.getText().toString().equalsIgnoreCase(getString(R.string
                    .label_next_appointment_time)))) {
                // The follow-up must start strictly after the current appointment. Otherwise a
                // toast is shown and the method returns. The current appointment and its reminders
                // are already written at this point, and the sync service start and screen reset
                // below are skipped.
                if (mAppointmentToSave.getNextAppointmentTime() <= mAppointmentToSave.getAppointmentTime()) {
                    Toast.makeText(getActivity(), getString(R.string.alert_next_date_not_greater), Toast.LENGTH_LONG).show();
                    return;
                }

                // The model's current fields are overwritten with the next values: pending status,
                // zero amounts, next service and next date and time. The insert, the repeats and
                // the reminders that follow then describe the follow-up. Anything later in this
                // method that reads the current fields gets the follow-up's data.
                mAppointmentToSave.setNote(mNextNoteBox.getText().toString().trim());
                mAppointmentToSave.setAppointmentStatus(1);
                mAppointmentToSave.setBillAmount("0");
                mAppointmentToSave.setReceivedAmount("0");
                mAppointmentToSave.setParentId(0);
                mAppointmentToSave.setPayModeId(0);
                mAppointmentToSave.setCreatedUpdatedDate(AppController.getInstance().getCurrentDateTime());

                mAppointmentToSave.setServiceId(mAppointmentToSave.getNextServiceId());
                mAppointmentToSave.setServiceName(mAppointmentToSave.getNextServiceName());
                mAppointmentToSave.setOtherService(mAppointmentToSave.isNextOtherService());
                mAppointmentToSave.setServiceDuration(mAppointmentToSave.getNextServiceDuration());
                mAppointmentToSave.setAppointmentDate(mAppointmentToSave.getNextAppointmentDate());
                mAppointmentToSave.setAppointmentTime(mAppointmentToSave.getNextAppointmentTime());

                mDbAdapter.open();
                // The follow-up goes through the same insert, calendar sync, client link and
                // repeat insertion steps as a new appointment. Its repeats are taken from the next
                // container.
                int mNextAppointmentRowId = (int) mDbAdapter.addAppointment(mAppointmentToSave);
                mDbAdapter.addCalendarSync(mNextAppointmentRowId);
                int mNextClientRowId = (int) mDbAdapter.addClientAppointments(mAppointmentToSave.getClientId(), mNextAppointmentRowId);
                ArrayList<RepeatAppointment> mTotalNextAppointments = addRepeatedAppointmentsAndCustomer(mNextAppointmentRowId,
                        mNextRepeatedDatesContainer);
                mDbAdapter.close();

                // Reminder scheduling below mirrors the current appointment's, but reads the
                // next-section checkboxes and mNextRemindMePosition.
                if (mNextClientRowId > 0) {
                    if (mNextSMS_alarm_fixed_time_checkbox.isChecked()) {
                        if (mSharedPrefs.getLong("fixed_reminder_time", 0) > 0) {
                            mDbAdapter.open();
                            for (RepeatAppointment mRepeatAppointment : mTotalNextAppointments) {
                                setFixedTimeReminderSMSForCustomer(mRepeatAppointment.getAppointmentId(), mRepeatAppointment.getRepeatedTime(),
                                        mAppointmentToSave.getNextServiceName());
                            }
                            mDbAdapter.close();
                        }
                    } else {
                        int[] mMinutesArray = getResources().getIntArray(R.array.reminder_minutes);
                        if (mNextSMS_alarm_1_checkbox.isChecked()) {
                            mDbAdapter.open();
                            for (RepeatAppointment mRepeatAppointment : mTotalNextAppointments) {
                                setReminderSMSForCustomer(mRepeatAppointment.getAppointmentId(), mRepeatAppointment.getRepeatedTime(), mMinutesArray[mSharedPrefs.getInt
                                                ("position_sms_reminder_1",
                                                        3)],
                                        mAppointmentToSave.getNextServiceName());
                            }
                            mDbAdapter.close();
                        }
                        if (mNextSMS_alarm_2_checkbox.isChecked()) {
                            mDbAdapter.open();
                            for (RepeatAppointment mRepeatAppointment : mTotalNextAppointments) {
                                setReminderSMSForCustomer(mRepeatAppointment.getAppointmentId(), mRepeatAppointment.getRepeatedTime(), mMinutesArray[mSharedPrefs.getInt
                                                ("position_sms_reminder_2",
                                                        0)],
                                        mAppointmentToSave.getNextServiceName());
                            }
                            mDbAdapter.close();
                        }
                        if (mNextSMS_alarm_3_checkbox.isChecked()) {
                            mDbAdapter.open();
                            for (RepeatAppointment mRepeatAppointment : mTotalNextAppointments) {
                                setReminderSMSForCustomer(mRepeatAppointment.getAppointmentId(), mRepeatAppointment.getRepeatedTime(), mMinutesArray[mSharedPrefs.getInt
                                                ("position_sms_reminder_3",
                                                        0)],
                                        mAppointmentToSave.getNextServiceName());
                            }
                            mDbAdapter.close();
                        }
                    }
                    if (mNextRemindMePosition > 0) {
                        mDbAdapter.open();
                        int[] mMinutesNextArray = getResources().getIntArray(R.array.reminder_minutes);
                        for (RepeatAppointment mRepeatAppointment : mTotalNextAppointments) {
                            setLocalReminder(mRepeatAppointment.getAppointmentId(), mRepeatAppointment.getRepeatedTime(), mMinutesNextArray[mNextRemindMePosition]);
                        }
                        mDbAdapter.close();
                    }

                    // The confirmation text is built the same way, from the sorted follow-up list
                    // joined with ", ".
                    if (mNextSMSConfirmation_checkbox.isChecked() && mAppointmentToSave.getMobileNumber().length() > 0) {
                        if (mTotalNextAppointments != null) {
                            Collections.sort(mTotalNextAppointments);
                            mTimeText = "";
                            String mSeparator = ", ";
                            for (int I = 0; I < mTotalNextAppointments.size(); I++) {
                                RepeatAppointment mRepeatAppointment = mTotalNextAppointments.get(I);
                                if (mTotalNextAppointments.size() == (I + 1)) {
                                    mSeparator = "";
                                }
                                mTimeText = mTimeText + mRepeatAppointment.getRepeatedDateTimeFormatted() + mSeparator;
                            }
                            if (mSharedPrefs.getBoolean("user_sms_pack_active", false)) {
                                mDbAdapter.open();
                                composeInstantSMSForServer(mNextAppointmentRowId, mTimeText, 1, mAppointmentToSave.getNextServiceName());
                                mDbAdapter.close();
                            }
                            Utilities.createNotificationOrSendMessage(getActivity(), mAppointmentToSave.getMobileNumber(),
                                    mAppointmentToSave.getCustomerFirstName(),
                                    mAppointmentToSave.getCustomerLastName(), mTimeText, mAppointmentToSave.getNextServiceName(),
                                    mAppointmentToSave.getClientId(),
                                    mNextAppointmentRowId, mAppointmentToSave.getNextAppointmentTime(), "", "", false, 1);
                        }
                    }
                } else {
                    // Shown when linking the client to the follow-up returns 0 or less. In that
                    // case no follow-up reminders or confirmations are scheduled.
                    Toast.makeText(getActivity(), "Failed, next customer is not saved. Try again!", Toast
                            .LENGTH_LONG).show();
                }
            }
            // The service starts only when at least one array was filled. An empty category is
            // sent as "" under its extra key.
            String mRemindersJson = "";
            String mInstantSMSJson = "";
            if (mRemindersArrayForServer != null || mInstantSMSArrayForServer != null) {
                if (mRemindersArrayForServer != null) {
                    mRemindersJson = mRemindersArrayForServer.toString();
                }
                if (mInstantSMSArrayForServer != null) {
                    mInstantSMSJson = mInstantSMSArrayForServer.toString();
                }
                Intent mReminderServiceIntent = new Intent(getActivity(), SyncSMSRemindersService.class);
                mReminderServiceIntent.putExtra("reminder_appointment", mRemindersJson);
                mReminderServiceIntent.putExtra("instant_sms", mInstantSMSJson);
                getActivity().startService(mReminderServiceIntent);
            }

            // MainActivity is flagged to reload and filtered to the model's date. If a follow-up
            // was saved, that is the follow-up's date, because the fields were overwritten above.
            MainActivity.sIsReloadContents = true;
            MainActivity.mIsAddedNewAppointment = true;
            MainActivity.setFilterDate(mAppointmentToSave.getAppointmentDate());
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).reloadAppointments();

            // The back stack is popped up to and including the "root_fragment" entry. A
            // BlankFragment carrying a message is then committed under the same name, which
            // removes this screen from view.
            FragmentManager mRootFragmentManager = getActivity().getSupportFragmentManager();
            mRootFragmentManager.popBackStack("root_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction mRootFragmentTransaction = mRootFragmentManager.beginTransaction();
            BlankFragment mPlaceFragment = new BlankFragment();
            Bundle mMessageBundle = new Bundle();
            mMessageBundle.putString("msg", getString(R.string.label_frag_appointment));
            mPlaceFragment.setArguments(mMessageBundle);
            mRootFragmentTransaction.replace(R.id.fragment_placeholder, mPlaceFragment);
            mRootFragmentTransaction.addToBackStack("root_fragment");
            mRootFragmentTransaction.commit();

            // The invoice screen is opened for the model's appointment id. That id is never
            // overwritten by the follow-up, so it stays the id of the appointment the screen was
            // opened for.
            if (mIsCompleted && mInvoiceCheckBox.isChecked()) {
                Intent mInvoiceIntent = new Intent(getActivity(), InvoiceReviewActivity.class);
                mInvoiceIntent.putExtra(AppConstants.APPOINTMENT_ID, mAppointmentToSave.getAppointmentId());
                startActivity(mInvoiceIntent);
            }
        } else {
            Toast.makeText(getActivity(), "Failed, customer is not saved. Try again!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the list of appointments that reminders and confirmations apply to. The first entry
     * is the parent, described by the model and not inserted here. Each available row in the given
     * container is then inserted as a child appointment with parentId set. The caller must have
     * the database open. For example, four rows with one shown red insert three appointments and
     * return a list of four.
     */
    private ArrayList<RepeatAppointment> addRepeatedAppointmentsAndCustomer(int mParentId, ViewGroup mRepeatedContainer) {
        ArrayList<RepeatAppointment> mAppointmentList = new ArrayList<>();
        RepeatAppointment mRepeatAppointment = new RepeatAppointment();
        mRepeatAppointment.setAppointmentId(mParentId);
        mRepeatAppointment.setRepeatedDate(mAppointmentToSave.getAppointmentDate());
        mRepeatAppointment.setRepeatedTime(mAppointmentToSave.getAppointmentTime());
        mRepeatAppointment.setRepeatedDateTimeFormatted(mRepeatDateTimeFormatter.format(mAppointmentToSave.getAppointmentTime()));
        mRepeatAppointment.setIntRepeatedTime((int) mAppointmentToSave.getAppointmentTime());
        mRepeatAppointment.setAvailable(true);
        mAppointmentList.add(mRepeatAppointment);

        int mChildCount = mRepeatedContainer.getChildCount();
        if (mChildCount > 0) {
            for (int I = 0; I < mChildCount; I++) {
                View mChildView = mRepeatedContainer.getChildAt(I);
                // The row tag is the RepeatAppointment created by the generator, possibly updated
                // by a re-pick in onActivityResult.
                RepeatAppointment mRepeatedDate = (RepeatAppointment) mChildView.getTag();
                // Rows still marked unavailable (drawn in red) are skipped. They are neither
                // inserted nor returned.
                if (mRepeatedDate.isAvailable()) {
                    mRepeatedDate.setRepeatedDateTimeFormatted(mRepeatDateTimeFormatter.format(mRepeatedDate.getRepeatedTime()));
                    Appointment mRepeatedAppointment = new Appointment();
                    mRepeatedAppointment.setServiceName(mAppointmentToSave.getServiceName());
                    // Duration and the other-service flag come from the row rather than the model,
                    // because a re-picked slot can return its own duration.
                    mRepeatedAppointment.setServiceDuration(mRepeatedDate.getServiceDuration());
                    mRepeatedAppointment.setOtherService(mRepeatedDate.isOtherService());
                    mRepeatedAppointment.setAppointmentDate(mRepeatedDate.getRepeatedDate());
                    mRepeatedAppointment.setAppointmentTime(mRepeatedDate.getRepeatedTime());
                    mRepeatedAppointment.setClientId(mAppointmentToSave.getClientId());
                    mRepeatedAppointment.setServiceId(mAppointmentToSave.getServiceId());
                    mRepeatedAppointment.setAppointmentStatus(mAppointmentToSave.getAppointmentStatus());
                    mRepeatedAppointment.setNote(mAppointmentToSave.getNote());
                    mRepeatedAppointment.setPayModeId(mAppointmentToSave.getPayModeId());
                    mRepeatedAppointment.setBillAmount(mAppointmentToSave.getBillAmount());
                    mRepeatedAppointment.setReceivedAmount(mAppointmentToSave.getReceivedAmount());
                    mRepeatedAppointment.setParentId(mParentId);
                    mRepeatedAppointment.setCreatedUpdatedDate(mAppointmentToSave.getCreatedUpdatedDate());
                    int mAppointmentRowId = (int) mDbAdapter.addAppointment(mRepeatedAppointment);
                    // The returned id is stored on the row and the row is added to the list even
                    // when the insert fails. Client linking and calendar sync run only when the id
                    // is above 0.
                    mRepeatedDate.setAppointmentId(mAppointmentRowId);
                    mAppointmentList.add(mRepeatedDate);
                    if (mAppointmentRowId > 0) {
                        mDbAdapter.addClientAppointments(mRepeatedAppointment.getClientId(), mAppointmentRowId);
                        mDbAdapter.addCalendarSync(mAppointmentRowId);
                    }
                }
            }
        }
        return mAppointmentList;
    }

    /**
     * Builds one scheduled reminder message for the server. It fills the reminder template's tags,
     * appends the user signature, and adds an object with the appointment id, mobile number, body,
     * schedule time and type "2" to mRemindersArrayForServer.
     */
    private void composeReminderForServer(int mAppointmentId, long mAppointmentTime, long mAlarmTime, String mServiceName) {
        if (mUserDateTimeFormatter == null) {
            mUserDateTimeFormatter = AppController.getInstance().getUserDateTimeFormatter();
        }
        if (mServerTimeFormatter == null) {
            // The schedule time uses a fixed pattern with Locale.ENGLISH, so month abbreviations
            // and the AM/PM marker do not depend on the device language.
            mServerTimeFormatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        }
        String mTimeText = mServerTimeFormatter.format(mAlarmTime);
        String mNewTimeText = mUserDateTimeFormatter.format(mAppointmentTime);
        String mCompanyName = mSharedPrefs.getString("user_company_name", "");
        String mUserName = mSharedPrefs.getString("user_first_name", "") + " " + mSharedPrefs.getString("user_last_name", "");
        if (mReminderSMSTemplate == null) {
            mReminderSMSTemplate = mDbAdapter.getTemplateBody(2);
        }
        String mNewSmsBody = mReminderSMSTemplate;

        // Tag positions in R.array.tag_items, as used here: 1 is the customer name from the view,
        // 2 is removed, 3 is the appointment date and time, 4 is the service, 5 is the company
        // name, and 6 is the user's full name. Index 0 is not used.
        List<String> mTagItems = Arrays.asList(getResources().getStringArray(R.array.tag_items));

        // Each tag is replaced only if present. The else branches call replace for a tag that is
        // absent, which leaves the text unchanged.
        if (mNewSmsBody.contains(mTagItems.get(1))) {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(1), mCustomerNameView.getText().toString());
        } else {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(1), "");
        }

        // Tag 2 is replaced by an empty string in both branches, so it never survives into the
        // message.
        if (mNewSmsBody.contains(mTagItems.get(2))) {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(2), "");
        } else {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(2), "");
        }

        if (mNewSmsBody.contains(mTagItems.get(3))) {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(3), mNewTimeText);
        } else {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(3), "");
        }

        if (mNewSmsBody.contains(mTagItems.get(4))) {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(4), mServiceName);
        } else {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(4), "");
        }

        if (mNewSmsBody.contains(mTagItems.get(5))) {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(5), mCompanyName);
        } else {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(5), "");
        }

        if (mNewSmsBody.contains(mTagItems.get(6))) {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(6), mUserName);
        } else {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(6), "");
        }

        // The signature is appended after all tag replacements, so tags inside the signature text
        // are not substituted.
        mNewSmsBody = mNewSmsBody + Utilities.getUserSMSSentSignature(mSharedPrefs);

        if (mRemindersArrayForServer == null) {
            mRemindersArrayForServer = new JSONArray();
        }

        JSONObject mReminderObject = new JSONObject();
        try {
            // Every value is put as a string. The number is taken from the mobile number view,
            // which shows the normalized number.
            mReminderObject.put("AppointmentId", String.valueOf(mAppointmentId));
            mReminderObject.put("MobileNumber", mMobileNumberView.getText().toString());
            mReminderObject.put("SMSBody", mNewSmsBody);
            mReminderObject.put("DateTimeToSchedule", mTimeText);
            mReminderObject.put("SMSType", "2");
            mRemindersArrayForServer.put(mReminderObject);
        } catch (JSONException e) {
        }
    }

    /**
     * Builds one immediate message for the server from the template whose id equals the SMS type.
     * The callers here pass 1 for confirmation, 3 for completion and 4 for cancellation. Tag
     * substitution matches composeReminderForServer, but the object has no schedule time and its
     * type is stored as an int.
     */
    private void composeInstantSMSForServer(int mAppointmentId, String mNewTimeText, int mSMS_Type, String mServiceName) {
        String mCompanyName = mSharedPrefs.getString("user_company_name", "");
        String mUserName = mSharedPrefs.getString("user_first_name", "") + " " + mSharedPrefs.getString("user_last_name", "");

        String mNewSmsBody = mDbAdapter.getTemplateBody(mSMS_Type);

        List<String> mTagItems = Arrays.asList(getResources().getStringArray(R.array.tag_items));

        if (mNewSmsBody.contains(mTagItems.get(1))) {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(1), mCustomerNameView.getText().toString());
        } else {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(1), "");
        }

        if (mNewSmsBody.contains(mTagItems.get(2))) {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(2), "");
        } else {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(2), "");
        }

        if (mNewSmsBody.contains(mTagItems.get(3))) {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(3), mNewTimeText);
        } else {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(3), "");
        }

        if (mNewSmsBody.contains(mTagItems.get(4))) {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(4), mServiceName);
        } else {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(4), "");
        }

        if (mNewSmsBody.contains(mTagItems.get(5))) {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(5), mCompanyName);
        } else {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(5), "");
        }

        if (mNewSmsBody.contains(mTagItems.get(6))) {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(6), mUserName);
        } else {
            mNewSmsBody = mNewSmsBody.replace(mTagItems.get(6), "");
        }

        mNewSmsBody = mNewSmsBody + Utilities.getUserSMSSentSignature(mSharedPrefs);

        if (mInstantSMSArrayForServer == null) {
            mInstantSMSArrayForServer = new JSONArray();
        }

        JSONObject mReminderObject = new JSONObject();
        try {
            mReminderObject.put("AppointmentId", String.valueOf(mAppointmentId));
            mReminderObject.put("MobileNumber", mMobileNumberView.getText().toString());
            mReminderObject.put("SMSBody", mNewSmsBody);
            mReminderObject.put("SMSType", mSMS_Type);
            mInstantSMSArrayForServer.put(mReminderObject);
        } catch (JSONException e) {
        }
    }

    /**
     * A reminder is kept only when it falls strictly after the value Utilities.getNormalizedTime()
     * returns with no argument. An equal time is rejected.
     */
    private boolean isValidReminderTime(long mReminderTime) {
        return mReminderTime > Utilities.getNormalizedTime().getTimeInMillis();
    }

    /**
     * Schedules one reminder SMS. The alarm time is the appointment time minus mMinutes,
     * normalized; for example, 14:00 with 60 minutes gives 13:00. Past times are dropped.
     * Otherwise it stores the alarm row, registers it with Utilities, records a message-history
     * row (type 2, status 2, empty body) and, with an SMS pack, queues the server copy. The caller
     * must have the database open.
     */
    private void setReminderSMSForCustomer(int mAppointmentId, long mTimeInMillis, int mMinutes, String mServiceName) {
        Calendar mTimeCal = Calendar.getInstance();
        mTimeCal.setTimeInMillis(mTimeInMillis);
        mTimeCal.add(Calendar.MINUTE, -mMinutes);

        Calendar mNormalisedTime = Utilities.getNormalizedTime(mTimeCal);

        if (isValidReminderTime(mNormalisedTime.getTimeInMillis())) {
            ReminderAlarm mSMSAlarm = new ReminderAlarm();
            mSMSAlarm.setAppointmentId(mAppointmentId);
            mSMSAlarm.setAlarmTime(mNormalisedTime.getTimeInMillis());
            // The generated code is stored with the alarm and the history row. An edit later
            // cancels the system alarm by this code before deleting the rows.
            mSMSAlarm.setAlarmCode(Utilities.nextAlarmCode());
            mDbAdapter.addSMSAlarm(mSMSAlarm);

            Utilities.setCustomerSMSReminder(getActivity(), mSMSAlarm);

            MessageHistory mHistory = new MessageHistory();
            mHistory.setAlarmCode(mSMSAlarm.getAlarmCode());
            mHistory.setAlarmTime(mSMSAlarm.getAlarmTime());
            mHistory.setClientId(mAppointmentToSave.getClientId());
            mHistory.setAppointmentOrEventTime(mTimeInMillis);
            mHistory.setMessageType(2);
            mHistory.setMessageStatus(2);
            mHistory.setStatusCause("");
            mHistory.setAppointmentId(mAppointmentId);
            mHistory.setSmsBody("");
            mDbAdapter.addMessageHistory(mHistory);
            if (mSharedPrefs.getBoolean("user_sms_pack_active", false)) {
                composeReminderForServer(mAppointmentId, mTimeInMillis, mSMSAlarm.getAlarmTime(), mServiceName);
            }
        }
    }

    /**
     * Schedules a reminder for the app user, with the same subtraction and past-time check as the
     * SMS reminder. No message history or server copy is created for it.
     */
    private void setLocalReminder(int mAppointmentId, long mTimeInMillis, int mMinutes) {
        Calendar mTimeCal = Calendar.getInstance();
        mTimeCal.setTimeInMillis(mTimeInMillis);
        mTimeCal.add(Calendar.MINUTE, -mMinutes);

        Calendar mNormalisedTime = Utilities.getNormalizedTime(mTimeCal);

        if (isValidReminderTime(mNormalisedTime.getTimeInMillis())) {
            ReminderAlarm mReminderAlarm = new ReminderAlarm();
            mReminderAlarm.setAppointmentId(mAppointmentId);
            mReminderAlarm.setAlarmTime(mNormalisedTime.getTimeInMillis());
            mReminderAlarm.setAlarmCode(Utilities.nextAlarmCode());
            mDbAdapter.addReminderAlarm(mReminderAlarm);

            Utilities.setLocalReminder(getActivity(), mReminderAlarm);
        }
    }

    /**
     * The fixed time's hour and minute are placed on the appointment's day. With position 2, the
     * default, the result moves back 1440 minutes, which is one day. For example, a 10:00
     * appointment with a 19:00 fixed time gives 19:00 the evening before. With position 1 it gives
     * 19:00 on the same day, which is after the appointment, so the second check drops it.
     */
    private void setFixedTimeReminderSMSForCustomer(int mAppointmentId, long mTimeInMillis, String mServiceName) {
        Calendar mFixedTimeCal = Calendar.getInstance();
        mFixedTimeCal.setTimeInMillis(mSharedPrefs.getLong("fixed_reminder_time", 0));
        Calendar mTimeCal = Calendar.getInstance();
        mTimeCal.setTimeInMillis(mTimeInMillis);
        mTimeCal.set(Calendar.HOUR_OF_DAY, mFixedTimeCal.get(Calendar.HOUR_OF_DAY));
        mTimeCal.set(Calendar.MINUTE, mFixedTimeCal.get(Calendar.MINUTE));
        if (mSharedPrefs.getInt("position_fixed_time", 2) == 2) {
            mTimeCal.add(Calendar.MINUTE, -1440);
        }

        Calendar mNormalisedTime = Utilities.getNormalizedTime(mTimeCal);

        if (isValidReminderTime(mNormalisedTime.getTimeInMillis())) {
            // Besides lying in the future, the reminder must come strictly before the appointment
            // itself.
            if (mTimeInMillis > mNormalisedTime.getTimeInMillis()) {
                ReminderAlarm mSMSAlarm = new ReminderAlarm();
                mSMSAlarm.setAppointmentId(mAppointmentId);
                mSMSAlarm.setAlarmTime(mNormalisedTime.getTimeInMillis());
                mSMSAlarm.setAlarmCode(Utilities.nextAlarmCode());
                mDbAdapter.addSMSAlarm(mSMSAlarm);

                Utilities.setCustomerSMSReminder(getActivity(), mSMSAlarm);

                MessageHistory mHistory = new MessageHistory();
                mHistory.setAlarmCode(mSMSAlarm.getAlarmCode());
                mHistory.setAlarmTime(mSMSAlarm.getAlarmTime());
                mHistory.setClientId(mAppointmentToSave.getClientId());
                mHistory.setAppointmentOrEventTime(mTimeInMillis);
                mHistory.setMessageType(2);
                mHistory.setMessageStatus(2);
                mHistory.setStatusCause("");
                mHistory.setAppointmentId(mAppointmentId);
                mHistory.setSmsBody("");
                mDbAdapter.addMessageHistory(mHistory);
                if (mSharedPrefs.getBoolean("user_sms_pack_active", false)) {
                    composeReminderForServer(mAppointmentId, mTimeInMillis, mSMSAlarm.getAlarmTime(), mServiceName);
                }
            }
        }
    }

    /**
     * Routes each tap by view id. Pickers and lists are opened with request codes that
     * onActivityResult decodes: 200 and 600 for the current and next service, 300 for the client,
     * 400 and 500 for the current and next date and time. Other taps open the popup menu or a
     * dialog, or toggle the repeat and invoice options.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.appointment_date: {
                // An other-service opens the start-time picker, while a catalog service opens the
                // slot picker. Both use request code 400, so the same result branch handles
                // either.
                if (mAppointmentToSave.isOtherService()) {
                    Intent mPickTimeIntent = new Intent(getActivity(), PickStartTimeSlotActivity.class);
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_ID, mAppointmentToSave.getServiceId());
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_NAME, mAppointmentToSave.getServiceName());
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_DURATION, mAppointmentToSave.getServiceDuration());
                    mPickTimeIntent.putExtra(AppConstants.APPOINTMENT_DATE, mAppointmentToSave.getAppointmentDate());
                    mPickTimeIntent.putExtra(AppConstants.STARTER_SCREEN, "APPOINTMENT");
                    startActivityForResult(mPickTimeIntent, 400);
                } else {
                    Intent mPickTimeIntent = new Intent(getActivity(), PickAppointmentSlotActivity.class);
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_ID, mAppointmentToSave.getServiceId());
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_NAME, mAppointmentToSave.getServiceName());
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_DURATION, mAppointmentToSave.getServiceDuration());
                    mPickTimeIntent.putExtra(AppConstants.APPOINTMENT_DATE, mAppointmentToSave.getAppointmentDate());
                    mPickTimeIntent.putExtra(AppConstants.STARTER_SCREEN, "APPOINTMENT");
                    startActivityForResult(mPickTimeIntent, 400);
                }
                break;
            }

            // The service list gets the current date and a from_calendar flag. The 200 result also
            // brings back a date and time.
            case R.id.appointment_service: {
                Intent mServiceListIntent = new Intent(getActivity(), ServicesListActivity.class);
                mServiceListIntent.putExtra(AppConstants.STARTER_SCREEN, "APPOINTMENT");
                mServiceListIntent.putExtra("from_calendar", true);
                mServiceListIntent.putExtra(AppConstants.APPOINTMENT_DATE, mAppointmentToSave.getAppointmentDate());
                startActivityForResult(mServiceListIntent, 200);
                break;
            }

            case R.id.appointment_time: {
                if (mAppointmentToSave.isOtherService()) {
                    Intent mPickTimeIntent = new Intent(getActivity(), PickStartTimeSlotActivity.class);
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_ID, mAppointmentToSave.getServiceId());
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_NAME, mAppointmentToSave.getServiceName());
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_DURATION, mAppointmentToSave.getServiceDuration());
                    mPickTimeIntent.putExtra(AppConstants.APPOINTMENT_DATE, mAppointmentToSave.getAppointmentDate());
                    mPickTimeIntent.putExtra(AppConstants.STARTER_SCREEN, "APPOINTMENT");
                    startActivityForResult(mPickTimeIntent, 400);
                } else {
                    Intent mPickTimeIntent = new Intent(getActivity(), PickAppointmentSlotActivity.class);
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_ID, mAppointmentToSave.getServiceId());
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_NAME, mAppointmentToSave.getServiceName());
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_DURATION, mAppointmentToSave.getServiceDuration());
                    mPickTimeIntent.putExtra(AppConstants.APPOINTMENT_DATE, mAppointmentToSave.getAppointmentDate());
                    mPickTimeIntent.putExtra(AppConstants.STARTER_SCREEN, "APPOINTMENT");
                    startActivityForResult(mPickTimeIntent, 400);
                }
                break;
            }

            case R.id.change_service_name: {
                ChangeServiceNameDialogFragment mNameFragment = new ChangeServiceNameDialogFragment();
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("isNext", false);
                mNameFragment.setArguments(mBundle);
                mNameFragment.show(getActivity().getSupportFragmentManager(), "change_name");
                break;
            }
            // The date and time are formatted with the same day-date and time formatters that
            // onActivityResult uses to parse returned strings. The number and name fields open the
            // same client list with code 300.
            case R.id.customer_mobile_number: {
                Intent mClientsListIntent = new Intent(getActivity(), ClientsListActivity.class);
                mClientsListIntent.putExtra(AppConstants.SERVICE_ID, mAppointmentToSave.getServiceId());
                mClientsListIntent.putExtra(AppConstants.SERVICE_DURATION, mAppointmentToSave.getServiceDuration());
                mClientsListIntent.putExtra(AppConstants.APPOINTMENT_DATE, mDayDateFormatter.format(mAppointmentToSave.getAppointmentDate()));
                mClientsListIntent.putExtra(AppConstants.APPOINTMENT_TIME, mTimeFormatter.format(mAppointmentToSave.getAppointmentTime()));
                mClientsListIntent.putExtra(AppConstants.SERVICE_NAME, mAppointmentToSave.getServiceName());
                mClientsListIntent.putExtra(AppConstants.STARTER_SCREEN, "APPOINTMENT");
                startActivityForResult(mClientsListIntent, 300);
                break;
            }
            case R.id.customer_name: {
                Intent mClientsListIntent = new Intent(getActivity(), ClientsListActivity.class);
                mClientsListIntent.putExtra(AppConstants.SERVICE_ID, mAppointmentToSave.getServiceId());
                mClientsListIntent.putExtra(AppConstants.SERVICE_DURATION, mAppointmentToSave.getServiceDuration());
                mClientsListIntent.putExtra(AppConstants.APPOINTMENT_DATE, mDayDateFormatter.format(mAppointmentToSave.getAppointmentDate()));
                mClientsListIntent.putExtra(AppConstants.APPOINTMENT_TIME, mTimeFormatter.format(mAppointmentToSave.getAppointmentTime()));
                mClientsListIntent.putExtra(AppConstants.SERVICE_NAME, mAppointmentToSave.getServiceName());
                mClientsListIntent.putExtra(AppConstants.STARTER_SCREEN, "APPOINTMENT");
                startActivityForResult(mClientsListIntent, 300);
                break;
            }
            // The flag tells the shared popup listener that this choice belongs to the follow-up.
            case R.id.local_next_reminder: {
                mIsThisCurrentLocalReminder = false;
                showReminderPopupMenu(mNextReminderMeButton);
                break;
            }
            case R.id.local_reminder: {
                mIsThisCurrentLocalReminder = true;
                showReminderPopupMenu(mReminderMeButton);
                break;
            }

            // The follow-up date and time pickers use code 500, and the choice of picker follows
            // the follow-up's own other-service flag.
            case R.id.next_appointment_date: {
                if(mAppointmentToSave.isNextOtherService()){
                    Intent mPickTimeIntent = new Intent(getActivity(), PickStartTimeSlotActivity.class);
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_ID, mAppointmentToSave.getNextServiceId());
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_NAME, mAppointmentToSave.getNextServiceName());
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_DURATION, mAppointmentToSave.getNextServiceDuration());
                    mPickTimeIntent.putExtra(AppConstants.APPOINTMENT_DATE, mAppointmentToSave.getNextAppointmentDate());
                    mPickTimeIntent.putExtra(AppConstants.STARTER_SCREEN, "APPOINTMENT");
                    startActivityForResult(mPickTimeIntent, 500);
                }else {
                    Intent mPickTimeIntent = new Intent(getActivity(), PickAppointmentSlotActivity.class);
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_ID, mAppointmentToSave.getNextServiceId());
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_NAME, mAppointmentToSave.getNextServiceName());
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_DURATION, mAppointmentToSave.getNextServiceDuration());
                    mPickTimeIntent.putExtra(AppConstants.APPOINTMENT_DATE, mAppointmentToSave.getNextAppointmentDate());
                    mPickTimeIntent.putExtra(AppConstants.STARTER_SCREEN, "APPOINTMENT");
                    startActivityForResult(mPickTimeIntent, 500);
                }
                break;
            }
            case R.id.next_appointment_service: {
                Intent mServiceListIntent = new Intent(getActivity(), ServicesListActivity.class);
                mServiceListIntent.putExtra(AppConstants.STARTER_SCREEN, "APPOINTMENT");
                mServiceListIntent.putExtra("from_calendar", true);
                mServiceListIntent.putExtra(AppConstants.APPOINTMENT_DATE, mAppointmentToSave.getNextAppointmentDate());
                startActivityForResult(mServiceListIntent, 600);
                break;
            }
            case R.id.next_appointment_time: {
                if(mAppointmentToSave.isNextOtherService()){
                    Intent mPickTimeIntent = new Intent(getActivity(), PickStartTimeSlotActivity.class);
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_ID, mAppointmentToSave.getNextServiceId());
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_NAME, mAppointmentToSave.getNextServiceName());
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_DURATION, mAppointmentToSave.getNextServiceDuration());
                    mPickTimeIntent.putExtra(AppConstants.APPOINTMENT_DATE, mAppointmentToSave.getNextAppointmentDate());
                    mPickTimeIntent.putExtra(AppConstants.STARTER_SCREEN, "APPOINTMENT");
                    startActivityForResult(mPickTimeIntent, 500);
                }else {
                    Intent mPickTimeIntent = new Intent(getActivity(), PickAppointmentSlotActivity.class);
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_ID, mAppointmentToSave.getNextServiceId());
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_NAME, mAppointmentToSave.getNextServiceName());
                    mPickTimeIntent.putExtra(AppConstants.SERVICE_DURATION, mAppointmentToSave.getNextServiceDuration());
                    mPickTimeIntent.putExtra(AppConstants.APPOINTMENT_DATE, mAppointmentToSave.getNextAppointmentDate());
                    mPickTimeIntent.putExtra(AppConstants.STARTER_SCREEN, "APPOINTMENT");
                    startActivityForResult(mPickTimeIntent, 500);
                }
                break;
            }
            case R.id.next_change_service_name: {
                ChangeServiceNameDialogFragment mNextNameFragment = new ChangeServiceNameDialogFragment();
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("isNext", true);
                mNextNameFragment.setArguments(mBundle);
                mNextNameFragment.show(getActivity().getSupportFragmentManager(), "change_name");
                break;
            }
            // Repeating a follow-up needs a stored subscription expiry. Checking is refused with a
            // toast when the follow-up starts before the current appointment; an equal time is
            // allowed. Unchecking hides the criteria and resets both spinners to 0, which makes
            // onItemSelected clear the generated rows.
            case R.id.next_repeat_check: {
                if (mSharedPrefs.getLong("in_app_expiry_date", 0) > 0) {
                    if (mNextRepeatCheckbox.isChecked()) {
                        if(mAppointmentToSave.getNextAppointmentTime() < mAppointmentToSave.getAppointmentTime()){
                            mNextRepeatCheckbox.setChecked(false);
                            Toast.makeText(getActivity(), getString(R.string.alert_valid_date_time), Toast.LENGTH_SHORT).show();
                        }else {
                            mNextRepeatCriteriaLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mNextRepeatCriteriaLayout.setVisibility(View.GONE);
                        mNextRepeatCriteriaSpinner.setSelection(0, true);
                        mNextRepeatCountSpinner.setSelection(0, true);
                    }
                } else {
                    // Without a subscription the box is unchecked again and the subscribe dialog
                    // is shown. Its callback, onTapSubscribeNow, opens the premium screen.
                    mNextRepeatCheckbox.setChecked(false);
                    SubscribeNowDialog mSubDialog = new SubscribeNowDialog();
                    mSubDialog.show(getActivity().getSupportFragmentManager(), "sub_dialog");
                }
                break;
            }
            // Same subscription gate as the follow-up repeat, but without a time check, because
            // the current appointment has no earlier time to compare against.
            case R.id.repeat_check: {
                if (mSharedPrefs.getLong("in_app_expiry_date", 0) > 0) {
                    if (mRepeatCheckbox.isChecked()) {
                        mRepeatCriteriaLayout.setVisibility(View.VISIBLE);
                    } else {
                        mRepeatCriteriaLayout.setVisibility(View.GONE);
                        mRepeatCriteriaSpinner.setSelection(0, true);
                        mRepeatCountSpinner.setSelection(0, true);
                    }
                } else {
                    mRepeatCheckbox.setChecked(false);
                    SubscribeNowDialog mSubDialog = new SubscribeNowDialog();
                    mSubDialog.show(getActivity().getSupportFragmentManager(), "sub_dialog");
                }
                break;
            }
            // Only checking the invoice box is gated. Unchecking always succeeds.
            case R.id.send_invoice_check: {
                if (mInvoiceCheckBox.isChecked() && mSharedPrefs.getLong("in_app_expiry_date", 0) == 0) {
                    mInvoiceCheckBox.setChecked(false);
                    SubscribeNowDialog mSubDialog = new SubscribeNowDialog();
                    mSubDialog.show(getActivity().getSupportFragmentManager(), "sub_dialog");
                }
                break;
            }

        }
    }

    /**
     * The popup's listener decides whether to update the current or next reminder using
     * mIsThisCurrentLocalReminder, which the calling click set beforehand.
     */
    private void showReminderPopupMenu(View anchorView) {
        PopupMenu mPopup = new PopupMenu(getActivity(), anchorView);
        MenuInflater mInflater = mPopup.getMenuInflater();
        mInflater.inflate(R.menu.reminder_options, mPopup.getMenu());
        mPopup.setOnMenuItemClickListener(new ReminderOptionMenuItemClickListener());
        mPopup.show();
    }

    /**
     * Decodes picker results by request code. Each service or time result re-parses the returned
     * day-date and time strings, updates the model and text, and cancels generated repeats because
     * they no longer match. Codes 401 and 402 re-pick one repeated row in the current or next
     * list, and a time that is already used is rejected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            Bundle mServiceBundle = data.getExtras();
            mAppointmentToSave.setServiceId(mServiceBundle.getInt(AppConstants.SERVICE_ID, 0));
            mAppointmentToSave.setServiceName(mServiceBundle.getString(AppConstants.SERVICE_NAME, ""));
            if (mAppointmentToSave.getServiceName().equalsIgnoreCase("Other")) {
                mAppointmentToSave.setServiceName(getString(R.string.label_other));
                mAppointmentToSave.setOtherService(true);
                mChangeServiceNameView.setVisibility(View.VISIBLE);
            } else {
                mAppointmentToSave.setOtherService(false);
                mChangeServiceNameView.setVisibility(View.GONE);
            }
            int mDuration = mServiceBundle.getInt(AppConstants.SERVICE_DURATION, 0);
            mAppointmentToSave.setServiceDuration(mDuration);

            String mTimeText = Utilities.getFormatterDuration(mDuration, getContext());

            mServiceView.setText(mAppointmentToSave.getServiceName() + " (" + mTimeText + ")");
            // The service list returns a date and time along with the service, so the schedule is
            // refreshed here as well.
            String dateReceived = mServiceBundle.getString(AppConstants.APPOINTMENT_DATE, "");
            String timeReceived = mServiceBundle.getString(AppConstants.APPOINTMENT_TIME, "");
            Calendar dateCal = Calendar.getInstance();
            Calendar timeCal = Calendar.getInstance();
            try {
                dateCal.setTime(mDayDateFormatter.parse(dateReceived));
                timeCal.setTime(mTimeFormatter.parse(timeReceived));
                timeCal.set(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH),
                        dateCal.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {

            }

            mAppointmentDateView.setText(mUserDateFormatter.format(dateCal.getTime()));

            Calendar endTimeCal = Calendar.getInstance();
            endTimeCal.setTime(timeCal.getTime());
            endTimeCal.add(Calendar.MINUTE, mDuration);
            mAppointmentTimeView.setText(mUserTimeFormatter.format(timeCal.getTime()) + "  " + getString(R.string.label_to) + "  " +
                    mUserTimeFormatter.format(endTimeCal.getTime()));

            Calendar normalisedDate = Utilities.getNormalizedDate(dateCal);
            Calendar normalisedTime = Utilities.getNormalizedTime(timeCal);

            mAppointmentToSave.setAppointmentDate(normalisedDate.getTimeInMillis());
            mAppointmentToSave.setAppointmentTime(normalisedTime.getTimeInMillis());

            // Changing the service invalidates the generated repeats. Unchecking and resetting
            // both spinners to 0 makes onItemSelected empty the container.
            if (mRepeatCheckbox.isChecked()) {
                mRepeatCheckbox.setChecked(false);
                mRepeatCriteriaLayout.setVisibility(View.GONE);
                mRepeatCriteriaSpinner.setSelection(0, true);
                mRepeatCountSpinner.setSelection(0, true);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 300) {
            Bundle mClientsBundle = data.getExtras();
            mAppointmentToSave.setClientId(mClientsBundle.getInt(AppConstants.CLIENT_ID, 0));
            mAppointmentToSave.setCustomerFirstName(mClientsBundle.getString(AppConstants.CLIENT_FIRST_NAME, ""));
            mAppointmentToSave.setCustomerLastName(mClientsBundle.getString(AppConstants.CLIENT_LAST_NAME, ""));
            mAppointmentToSave.setMobileNumber(mClientsBundle.getString(AppConstants.CLIENT_MOBILE_NUMBER, ""));

            mCustomerNameView.setText(mAppointmentToSave.getCustomerFirstName() + " " + mAppointmentToSave.getCustomerLastName());
            if (mAppointmentToSave.getMobileNumber().length() > 0) {
                String validNumber = Utilities.getValidMobileNumber(mAppointmentToSave.getMobileNumber(), getActivity());
                mAppointmentToSave.setMobileNumber(validNumber);
                mMobileNumberView.setText(mAppointmentToSave.getMobileNumber());
            } else {
                mMobileNumberView.setText("");
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 400) {
            Bundle mSlotsBundle = data.getExtras();
            String dateReceived = mSlotsBundle.getString(AppConstants.APPOINTMENT_DATE, "");
            String timeReceived = mSlotsBundle.getString(AppConstants.APPOINTMENT_TIME, "");

            // The time pickers also return a duration, so a changed duration updates the service
            // text and the end of the displayed range.
            int mDuration = mSlotsBundle.getInt(AppConstants.SERVICE_DURATION, 0);
            mAppointmentToSave.setServiceDuration(mDuration);

            String mTimeText = Utilities.getFormatterDuration(mDuration, getContext());

            mServiceView.setText(mAppointmentToSave.getServiceName() + " (" + mTimeText + ")");
            Calendar dateCal = Calendar.getInstance();
            Calendar timeCal = Calendar.getInstance();
            try {
                dateCal.setTime(mDayDateFormatter.parse(dateReceived));
                timeCal.setTime(mTimeFormatter.parse(timeReceived));
                timeCal.set(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH),
                        dateCal.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {

            }

            mAppointmentDateView.setText(mUserDateFormatter.format(dateCal.getTime()));
            Calendar endTimeCal = Calendar.getInstance();
            endTimeCal.setTime(timeCal.getTime());
            endTimeCal.add(Calendar.MINUTE, mDuration);
            mAppointmentTimeView.setText(mUserTimeFormatter.format(timeCal.getTime()) + "  " + getString(R.string.label_to) + "  " +
                    mUserTimeFormatter.format(endTimeCal.getTime()));

            Calendar normalisedDate = Utilities.getNormalizedDate(dateCal);
            Calendar normalisedTime = Utilities.getNormalizedTime(timeCal);

            mAppointmentToSave.setAppointmentDate(normalisedDate.getTimeInMillis());
            mAppointmentToSave.setAppointmentTime(normalisedTime.getTimeInMillis());

            if (mRepeatCheckbox.isChecked()) {
                mRepeatCheckbox.setChecked(false);
                mRepeatCriteriaLayout.setVisibility(View.GONE);
                mRepeatCriteriaSpinner.setSelection(0, true);
                mRepeatCountSpinner.setSelection(0, true);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 500) {
            Bundle mSlotsBundle = data.getExtras();
            String dateReceived = mSlotsBundle.getString(AppConstants.APPOINTMENT_DATE, "");
            String timeReceived = mSlotsBundle.getString(AppConstants.APPOINTMENT_TIME, "");

            int mDuration = mSlotsBundle.getInt(AppConstants.SERVICE_DURATION, 0);
            mAppointmentToSave.setNextServiceDuration(mDuration);

            String mTimeText = Utilities.getFormatterDuration(mDuration, getContext());

            mNextServiceView.setText(mAppointmentToSave.getNextServiceName() + " (" + mTimeText + ")");
            Calendar dateCal = Calendar.getInstance();
            Calendar timeCal = Calendar.getInstance();
            try {
                dateCal.setTime(mDayDateFormatter.parse(dateReceived));
                timeCal.setTime(mTimeFormatter.parse(timeReceived));
                timeCal.set(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH),
                        dateCal.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {

            }

            mNextAppointmentDateView.setText(mUserDateFormatter.format(dateCal.getTime()));

            Calendar endTimeCal = Calendar.getInstance();
            endTimeCal.setTime(timeCal.getTime());
            endTimeCal.add(Calendar.MINUTE, mDuration);
            mNextAppointmentTimeView.setText(mUserTimeFormatter.format(timeCal.getTime()) + "  " + getString(R.string.label_to) + "  " +
                    mUserTimeFormatter.format(endTimeCal.getTime()));

            Calendar normalisedDate = Utilities.getNormalizedDate(dateCal);
            Calendar normalisedTime = Utilities.getNormalizedTime(timeCal);

            mAppointmentToSave.setNextAppointmentDate(normalisedDate.getTimeInMillis());
            mAppointmentToSave.setNextAppointmentTime(normalisedTime.getTimeInMillis());

            if (mNextRepeatCheckbox.isChecked()) {
                mNextRepeatCheckbox.setChecked(false);
                mNextRepeatCriteriaLayout.setVisibility(View.GONE);
                mNextRepeatCriteriaSpinner.setSelection(0, true);
                mNextRepeatCountSpinner.setSelection(0, true);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 600) {
            Bundle mServiceBundle = data.getExtras();
            mAppointmentToSave.setNextServiceId(mServiceBundle.getInt(AppConstants.SERVICE_ID, 0));
            mAppointmentToSave.setNextServiceName(mServiceBundle.getString(AppConstants.SERVICE_NAME, ""));
            if (mAppointmentToSave.getNextServiceName().equalsIgnoreCase("Other")) {
                mAppointmentToSave.setNextServiceName(getString(R.string.label_other));
                mAppointmentToSave.setNextOtherService(true);
                mNextChangeServiceNameView.setVisibility(View.VISIBLE);
            } else {
                mAppointmentToSave.setNextOtherService(false);
                mNextChangeServiceNameView.setVisibility(View.GONE);
            }
            int mDuration = mServiceBundle.getInt(AppConstants.SERVICE_DURATION, 0);
            mAppointmentToSave.setNextServiceDuration(mDuration);

            String mTimeText = Utilities.getFormatterDuration(mDuration, getContext());

            mNextServiceView.setText(mAppointmentToSave.getNextServiceName() + " (" + mTimeText + ")");
            String dateReceived = mServiceBundle.getString(AppConstants.APPOINTMENT_DATE, "");
            String timeReceived = mServiceBundle.getString(AppConstants.APPOINTMENT_TIME, "");
            Calendar dateCal = Calendar.getInstance();
            Calendar timeCal = Calendar.getInstance();
            try {
                dateCal.setTime(mDayDateFormatter.parse(dateReceived));
                timeCal.setTime(mTimeFormatter.parse(timeReceived));
                timeCal.set(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH),
                        dateCal.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {

            }

            mNextAppointmentDateView.setText(mUserDateFormatter.format(dateCal.getTime()));

            Calendar endTimeCal = Calendar.getInstance();
            endTimeCal.setTime(timeCal.getTime());
            endTimeCal.add(Calendar.MINUTE, mDuration);
            mNextAppointmentTimeView.setText(mUserTimeFormatter.format(timeCal.getTime()) + "  " + getString(R.string.label_to) + "  " +
                    mUserTimeFormatter.format(endTimeCal.getTime()));

            Calendar normalisedDate = Utilities.getNormalizedDate(dateCal);
            Calendar normalisedTime = Utilities.getNormalizedTime(timeCal);

            mAppointmentToSave.setNextAppointmentDate(normalisedDate.getTimeInMillis());
            mAppointmentToSave.setNextAppointmentTime(normalisedTime.getTimeInMillis());

            if (mNextRepeatCheckbox.isChecked()) {
                mNextRepeatCheckbox.setChecked(false);
                mNextRepeatCriteriaLayout.setVisibility(View.GONE);
                mNextRepeatCriteriaSpinner.setSelection(0, true);
                mNextRepeatCountSpinner.setSelection(0, true);
            }
        } if (resultCode == Activity.RESULT_OK && requestCode == 401) {
            Bundle mSlotsBundle = data.getExtras();
            String dateReceived = mSlotsBundle.getString(AppConstants.APPOINTMENT_DATE, "");
            String timeReceived = mSlotsBundle.getString(AppConstants.APPOINTMENT_TIME, "");
            Calendar dateCal = Calendar.getInstance();
            Calendar timeCal = Calendar.getInstance();
            try {
                dateCal.setTime(mDayDateFormatter.parse(dateReceived));
                timeCal.setTime(mTimeFormatter.parse(timeReceived));
                timeCal.set(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH),
                        dateCal.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {

            }
            boolean mIsSameDateTime = false;
            String mCurrentTimeStamp = mRepeatDateTimeFormatter.format(mAppointmentToSave.getAppointmentTime());
            String mNewTimeStamp = mRepeatDateTimeFormatter.format(timeCal.getTime());
            if (mCurrentTimeStamp.equals(mNewTimeStamp)) {
                mIsSameDateTime = true;
            } else {
                ViewGroup mRepeatedContainer = mRepeatedDatesContainer;
                for (int J = 0; J < mRepeatedContainer.getChildCount(); J++) {
                    View mChildView = mRepeatedContainer.getChildAt(J);
                    RepeatAppointment mRepeatedDate = (RepeatAppointment) mChildView.getTag();
                    String mChildTimeStamp = mRepeatedDate.getRepeatedDateTimeFormatted();
                    if (mChildTimeStamp.equals(mNewTimeStamp)) {
                        mIsSameDateTime = true;
                        break;
                    }
                }
            }
            if (mIsSameDateTime) {
                Toast.makeText(getContext(), getString(R.string.alert_time_already_selected), Toast.LENGTH_LONG).show();
            } else {
                // On success the row becomes available, takes the returned duration, date and
                // time, and its text switches from red to the accent color. The row's tag and
                // layout are then refreshed.
                if (mRepeatedAppointmentView != null) {
                    Calendar normalisedDate = Utilities.getNormalizedDate(dateCal);
                    Calendar normalisedTime = Utilities.getNormalizedTime(timeCal);
                    RepeatAppointment mRepeatedDate = (RepeatAppointment) mRepeatedAppointmentView.getTag();
                    mRepeatedDate.setAvailable(true);
                    mRepeatedDate.setServiceDuration(mSlotsBundle.getInt(AppConstants.SERVICE_DURATION, 0));
                    mRepeatedDate.setRepeatedDate(normalisedDate.getTimeInMillis());
                    mRepeatedDate.setRepeatedTime(normalisedTime.getTimeInMillis());
                    mRepeatedDate.setIntRepeatedTime((int) normalisedTime.getTimeInMillis());
                    mRepeatedDate.setRepeatedDateTimeFormatted(mRepeatDateTimeFormatter.format(normalisedTime.getTime()));
                    TextView mDateTimeView = (TextView) mRepeatedAppointmentView.findViewById(R.id.date_time_view);
                    mDateTimeView.setText(mRepeatedDate.getRepeatedDateTimeFormatted());
                    mDateTimeView.setTextColor(Color.parseColor("#303F9F"));
                    mRepeatedAppointmentView.setTag(mRepeatedDate);
                    mRepeatedDatesContainer.updateViewLayout(mRepeatedAppointmentView, mRepeatedAppointmentView.getLayoutParams());
                } else {
                    Toast.makeText(getContext(), getString(R.string.alert_contact_to_dev), Toast.LENGTH_LONG).show();
                }
            }
            // Cleared whether or not the row changed, so a later result cannot touch this row by
            // mistake.
            mRepeatedAppointmentView = null;
        } else if (resultCode == Activity.RESULT_OK && requestCode == 402) {
            Bundle mSlotsBundle = data.getExtras();
            String dateReceived = mSlotsBundle.getString(AppConstants.APPOINTMENT_DATE, "");
            String timeReceived = mSlotsBundle.getString(AppConstants.APPOINTMENT_TIME, "");
            Calendar dateCal = Calendar.getInstance();
            Calendar timeCal = Calendar.getInstance();
            try {
                dateCal.setTime(mDayDateFormatter.parse(dateReceived));
                timeCal.setTime(mTimeFormatter.parse(timeReceived));
                timeCal.set(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH),
                        dateCal.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {

            }
            boolean mIsSameDateTime = false;
            String mCurrentTimeStamp = mRepeatDateTimeFormatter.format(mAppointmentToSave.getNextAppointmentTime());
            String mNewTimeStamp = mRepeatDateTimeFormatter.format(timeCal.getTime());
            if (mCurrentTimeStamp.equals(mNewTimeStamp)) {
                mIsSameDateTime = true;
            } else {
                ViewGroup mRepeatedContainer = mNextRepeatedDatesContainer;
                for (int J = 0; J < mRepeatedContainer.getChildCount(); J++) {
                    View mChildView = mRepeatedContainer.getChildAt(J);
                    RepeatAppointment mRepeatedDate = (RepeatAppointment) mChildView.getTag();
                    String mChildTimeStamp = mRepeatedDate.getRepeatedDateTimeFormatted();
                    if (mChildTimeStamp.equals(mNewTimeStamp)) {
                        mIsSameDateTime = true;
                        break;
                    }
                }
            }
            if (mIsSameDateTime) {
                Toast.makeText(getActivity(), getString(R.string.alert_time_already_selected), Toast.LENGTH_LONG).show();
            } else {
                if (mRepeatedAppointmentView != null) {
                    Calendar normalisedDate = Utilities.getNormalizedDate(dateCal);
                    Calendar normalisedTime = Utilities.getNormalizedTime(timeCal);
                    RepeatAppointment mRepeatedDate = (RepeatAppointment) mRepeatedAppointmentView.getTag();
                    mRepeatedDate.setAvailable(true);
                    mRepeatedDate.setServiceDuration(mSlotsBundle.getInt(AppConstants.SERVICE_DURATION, 0));
                    mRepeatedDate.setRepeatedDate(normalisedDate.getTimeInMillis());
                    mRepeatedDate.setRepeatedTime(normalisedTime.getTimeInMillis());
                    mRepeatedDate.setIntRepeatedTime((int) normalisedTime.getTimeInMillis());
                    mRepeatedDate.setRepeatedDateTimeFormatted(mRepeatDateTimeFormatter.format(normalisedTime.getTime()));
                    TextView mDateTimeView = (TextView) mRepeatedAppointmentView.findViewById(R.id.date_time_view);
                    mDateTimeView.setText(mRepeatedDate.getRepeatedDateTimeFormatted());
                    mDateTimeView.setTextColor(Color.parseColor("#303F9F"));
                    mRepeatedAppointmentView.setTag(mRepeatedDate);
                    mNextRepeatedDatesContainer.updateViewLayout(mRepeatedAppointmentView, mRepeatedAppointmentView.getLayoutParams());
                } else {
                    Toast.makeText(getContext(), R.string.alert_contact_to_dev, Toast.LENGTH_LONG).show();
                }
            }
            mRepeatedAppointmentView = null;
        }
    }

    /**
     * Only the next-appointment checkbox is registered for this listener, so the state simply
     * shows or hides the follow-up section.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mNextAppointmentLayout.setVisibility(View.VISIBLE);
        } else {
            mNextAppointmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Callback from SubscribeNowDialog when the user taps subscribe.
     */
    @Override
    public void onTapSubscribeNow() {
        startActivity(new Intent(getActivity(), PremiumDetailsActivity.class));
    }


    /**
     * Maps each popup option to an index into R.array.reminder_minutes: off 0, 15 min 1, 30 min 2,
     * 1 hour 3, 2 hours 4, 4 hours 5, 1 day 6, 2 days 7, 4 days 8, 1 week 9. These positions must
     * stay in the array's order. Each option updates the current or next position and its button
     * text.
     */
    private class ReminderOptionMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {

                case R.id.action_off:
                    if (mIsThisCurrentLocalReminder) {
                        mRemindMePosition = 0;
                        mReminderMeButton.setText(getString(R.string.remind_me));
                    } else {
                        mNextRemindMePosition = 0;
                        mNextReminderMeButton.setText(getString(R.string.remind_me));
                    }
                    return true;
                case R.id.action_before_4_days:
                    if (mIsThisCurrentLocalReminder) {
                        mRemindMePosition = 8;
                        mReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_4_days));
                    } else {
                        mNextRemindMePosition = 8;
                        mNextReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_4_days));
                    }
                    return true;

                case R.id.action_before_2_days:
                    if (mIsThisCurrentLocalReminder) {
                        mRemindMePosition = 7;
                        mReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_2_days));
                    } else {
                        mNextRemindMePosition = 7;
                        mNextReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_2_days));
                    }
                    return true;
                case R.id.action_before_1_day:
                    if (mIsThisCurrentLocalReminder) {
                        mRemindMePosition = 6;
                        mReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_1_day));
                    } else {
                        mNextRemindMePosition = 6;
                        mNextReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_1_day));
                    }
                    return true;
                case R.id.action_before_1_week:
                    if (mIsThisCurrentLocalReminder) {
                        mRemindMePosition = 9;
                        mReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_1_week));
                    } else {
                        mNextRemindMePosition = 9;
                        mNextReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_1_week));
                    }
                    return true;

                case R.id.action_before_4_hours:
                    if (mIsThisCurrentLocalReminder) {
                        mRemindMePosition = 5;
                        mReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_4_hours));
                    } else {
                        mNextRemindMePosition = 5;
                        mNextReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_4_hours));
                    }
                    return true;
                case R.id.action_before_2_hours:
                    if (mIsThisCurrentLocalReminder) {
                        mRemindMePosition = 4;
                        mReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_2_hours));
                    } else {
                        mNextRemindMePosition = 4;
                        mNextReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_2_hours));
                    }
                    return true;
                case R.id.action_before_1_hour:
                    if (mIsThisCurrentLocalReminder) {
                        mRemindMePosition = 3;
                        mReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_1_hour));
                    } else {
                        mNextRemindMePosition = 3;
                        mNextReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_1_hour));
                    }
                    return true;

                case R.id.action_before_30_min:
                    if (mIsThisCurrentLocalReminder) {
                        mRemindMePosition = 2;
                        mReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_30_min));
                    } else {
                        mNextRemindMePosition = 2;
                        mNextReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_30_min));
                    }
                    return true;
                case R.id.action_before_15_min:
                    if (mIsThisCurrentLocalReminder) {
                        mRemindMePosition = 1;
                        mReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_15_min));
                    } else {
                        mNextRemindMePosition = 1;
                        mNextReminderMeButton.setText(getString(R.string.remind_me) + " " + getString(R.string.before_15_min));
                    }
                    return true;

                // Returning false for unknown items lets the menu's other handling run.
                default:
                    return false;
            }
        }
    }

    /**
     * Confirms deleting a repeated-date row. It works through the static container, spinner and
     * row fields, because it is a static class. The "is_next" argument chooses the follow-up
     * container or the current one.
     */
    public static class DeleteRepeatedDateDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final boolean isNext = getArguments().getBoolean("is_next", false);
            builder.setMessage("\n" + getString(R.string.title_delete) + "\n");
            builder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row reference may already have been cleared, for example when a result
                    // arrived first. In that case a toast is shown instead of removing anything.
                    if (mRepeatedAppointmentView != null) {
                        if (isNext) {
                            mNextRepeatedDatesContainer.removeView(mRepeatedAppointmentView);
                            // Once the last row is removed, both spinners go back to position 0.
                            // Their onItemSelected call then hides the empty container.
                            if (mNextRepeatedDatesContainer.getChildCount() == 0) {
                                mNextRepeatCriteriaSpinner.setSelection(0, true);
                                mNextRepeatCountSpinner.setSelection(0, true);
                            }
                        } else {
                            mRepeatedDatesContainer.removeView(mRepeatedAppointmentView);
                            if (mRepeatedDatesContainer.getChildCount() == 0) {
                                mRepeatCriteriaSpinner.setSelection(0, true);
                                mRepeatCountSpinner.setSelection(0, true);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.alert_contact_to_dev, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            });

            builder.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        }

        /**
         * Runs after either button and on cancel, so the row reference never outlives the dialog.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            mRepeatedAppointmentView = null;
        }
    }

    /**
     * Lets the user rename an other-service for the current appointment or the follow-up
     * ("isNext"). It edits the fragment's model and service view through mThisObject.
     */
    public static class ChangeServiceNameDialogFragment extends DialogFragment {

        private EditText mServiceNameEditText;
        private AlertDialog mMainDialog;
        private boolean mIsNextService;

        public ChangeServiceNameDialogFragment() {
            super();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            builder.setTitle(getString(R.string.title_change_name));
            View view = inflater.inflate(R.layout.change_service_name_layout, null);
            mIsNextService = getArguments().getBoolean("isNext");
            mServiceNameEditText = (EditText) view.findViewById(R.id.service_name);
            if (mIsNextService) {
                mServiceNameEditText.setText(mThisObject.mAppointmentToSave.getNextServiceName());
            } else {
                mServiceNameEditText.setText(mThisObject.mAppointmentToSave.getServiceName());
            }
            builder.setView(view);
            // The cursor is placed at the end of the prefilled name so the user can append or
            // delete.
            mServiceNameEditText.setSelection(mServiceNameEditText.getText().length());
            InputMethodManager mInputManager = AppController.getInstance().getInputManager();
            if (mInputManager != null) {
                // Forces the soft keyboard open for the name field.
                mInputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            // No listener is passed here. In onStart the positive button gets its own click
            // listener, which replaces the default behaviour that dismisses the dialog, so an
            // empty name can show a toast and keep the dialog open.
            builder.setPositiveButton(R.string.label_set, null);

            builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                }
            });
            return builder.create();
        }

        @Override
        public void onStart() {
            super.onStart();
            mMainDialog = (AlertDialog) getDialog();
            if (mMainDialog != null) {
                Button mSetButton = mMainDialog.getButton(Dialog.BUTTON_POSITIVE);
                mSetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A name that is blank after trimming is rejected. Otherwise the dialog
                        // closes and the model and view are updated, keeping the duration text in
                        // parentheses.
                        if (mServiceNameEditText.getText().toString().trim().length() > 0) {
                            mMainDialog.dismiss();
                            if (mIsNextService) {
                                String mTimeText = Utilities.getFormatterDuration(mThisObject.mAppointmentToSave.getNextServiceDuration(),
                                        getActivity());
                                mThisObject.mAppointmentToSave.setNextServiceName(mServiceNameEditText.getText().toString().trim());
                                mThisObject.mNextServiceView.setText(mThisObject.mAppointmentToSave.getNextServiceName() + " (" +
                                        mTimeText + ")");
                            } else {
                                String mTimeText = Utilities.getFormatterDuration(mThisObject.mAppointmentToSave.getServiceDuration(),
                                        getActivity());
                                mThisObject.mAppointmentToSave.setServiceName(mServiceNameEditText.getText().toString().trim());
                                mThisObject.mServiceView.setText(mThisObject.mAppointmentToSave.getServiceName() + " (" +
                                        mTimeText + ")");
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.alert_enter_service_name), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Any change to a criteria or count spinner clears that section's rows. New rows are generated
     * only when both spinners are above position 0, and a toast asks for the missing one
     * otherwise. Criteria positions 1 to 5 mean +1 day, +7 days, +14 days, +1 month and +3 months.
     * The count position is the number of repeats.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getId() == R.id.repeat_criteria_spinner) {
            mRepeatedDatesContainer.setVisibility(View.GONE);
            mRepeatedDatesContainer.removeAllViews();
            if (i > 0 && mRepeatCountSpinner.getSelectedItemPosition() > 0) {
                mRepeatedDatesContainer.setVisibility(View.VISIBLE);
                new GenerateRepeatAppointmentsAsync(i, mRepeatCountSpinner.getSelectedItemPosition()).execute();
            } else if (i > 0 && mRepeatCountSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(getActivity(), R.string.alert_select_count, Toast.LENGTH_SHORT).show();
            }
        } else if (adapterView.getId() == R.id.repeat_count_spinner) {
            mRepeatedDatesContainer.setVisibility(View.GONE);
            mRepeatedDatesContainer.removeAllViews();
            if (i > 0 && mRepeatCriteriaSpinner.getSelectedItemPosition() > 0) {
                mRepeatedDatesContainer.setVisibility(View.VISIBLE);
                new GenerateRepeatAppointmentsAsync(mRepeatCriteriaSpinner.getSelectedItemPosition(), i).execute();
            } else if (i > 0 && mRepeatCriteriaSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(getActivity(), R.string.alert_select_criteria, Toast.LENGTH_SHORT).show();
            }
        } else if (adapterView.getId() == R.id.next_repeat_criteria_spinner) {
            mNextRepeatedDatesContainer.setVisibility(View.GONE);
            mNextRepeatedDatesContainer.removeAllViews();
            if (i > 0 && mNextRepeatCountSpinner.getSelectedItemPosition() > 0) {
                mNextRepeatedDatesContainer.setVisibility(View.VISIBLE);
                new GenerateNextRepeatAppointmentsAsync(i, mNextRepeatCountSpinner.getSelectedItemPosition()).execute();
            } else if (i > 0 && mNextRepeatCountSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(getActivity(), R.string.alert_select_count, Toast.LENGTH_SHORT).show();
            }
        } else if (adapterView.getId() == R.id.next_repeat_count_spinner) {
            mNextRepeatedDatesContainer.setVisibility(View.GONE);
            mNextRepeatedDatesContainer.removeAllViews();
            if (i > 0 && mNextRepeatCriteriaSpinner.getSelectedItemPosition() > 0) {
                mNextRepeatedDatesContainer.setVisibility(View.VISIBLE);
                new GenerateNextRepeatAppointmentsAsync(mNextRepeatCriteriaSpinner.getSelectedItemPosition(), i).execute();
            } else if (i > 0 && mNextRepeatCriteriaSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(getActivity(), R.string.alert_select_criteria, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Builds repeated dates for the current appointment. The database opens on the UI thread in
     * onPreExecute, and doInBackground computes each date and whether it is free. publishProgress
     * adds each row on the UI thread as soon as it is computed, and onPostExecute closes the
     * database.
     */
    public class GenerateRepeatAppointmentsAsync extends AsyncTask<Void, RepeatAppointment, Void> {

        private int mRepeatCriteria;
        private int mRepeatCount;

        public GenerateRepeatAppointmentsAsync(int mRepeatCriteriaPosition, int mRepeatCountPosition) {
            this.mRepeatCriteria = mRepeatCriteriaPosition;
            this.mRepeatCount = mRepeatCountPosition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDbAdapter.open();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The date and time calendars are stepped together and cumulatively from the original
            // appointment. For example, weekly with a count of 3 gives +7, +14 and +21 days.
            Calendar mDateCal = Calendar.getInstance();
            mDateCal.setTimeInMillis(mAppointmentToSave.getAppointmentDate());

            Calendar mTimeCal = Calendar.getInstance();
            mTimeCal.setTimeInMillis(mAppointmentToSave.getAppointmentTime());

            WeekDay mSingleDaySlot;

            int mSlotDuration = mSharedPrefs.getInt(AppConstants
                    .SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);
            for (int I = 0; I < mRepeatCount; I++) {
                if (mRepeatCriteria == 1) {
                    mTimeCal.add(Calendar.DAY_OF_MONTH, 1);
                    mDateCal.add(Calendar.DAY_OF_MONTH, 1);
                } else if (mRepeatCriteria == 2) {
                    mTimeCal.add(Calendar.DAY_OF_MONTH, 7);
                    mDateCal.add(Calendar.DAY_OF_MONTH, 7);
                } else if (mRepeatCriteria == 3) {
                    mTimeCal.add(Calendar.DAY_OF_MONTH, 14);
                    mDateCal.add(Calendar.DAY_OF_MONTH, 14);
                } else if (mRepeatCriteria == 4) {
                    // Calendar.add with MONTH clamps the day of month. Day 31 stepped into a
                    // 30-day month becomes day 30, and later steps continue from day 30.
                    mTimeCal.add(Calendar.MONTH, 1);
                    mDateCal.add(Calendar.MONTH, 1);
                } else if (mRepeatCriteria == 5) {
                    mTimeCal.add(Calendar.MONTH, 3);
                    mDateCal.add(Calendar.MONTH, 3);
                }
                RepeatAppointment mRepeatProperty = new RepeatAppointment();
                mRepeatProperty.setRepeatedDateTimeFormatted(mRepeatDateTimeFormatter.format(mTimeCal.getTime()));
                mRepeatProperty.setRepeatedDate(mDateCal.getTimeInMillis());
                mRepeatProperty.setRepeatedTime(mTimeCal.getTimeInMillis());
                mRepeatProperty.setIntRepeatedTime((int) mTimeCal.getTimeInMillis());
                // The loop index is used as the row's insert position, so rows appear in
                // generation order.
                mRepeatProperty.setCurrentPosition(I);
                // Each date starts unavailable. It becomes available only when the day is a
                // working day, its time is not inside a fully booked range, and the service fits
                // before the end of its free block.
                mRepeatProperty.setAvailable(false);
                mRepeatProperty.setServiceDuration(mAppointmentToSave.getServiceDuration());
                mRepeatProperty.setOtherService(mAppointmentToSave.isOtherService());
                String mCurrentDay = mDayNameFormatter.format(mTimeCal.getTime());
                List<String> mBreakTimes = new ArrayList<>();

                // Special slots for the exact date take precedence over the weekday settings. Any
                // special slot with day status 0 makes the whole day unavailable, and special
                // slots with slot status 0 become break ranges.
                List<Slot> mSpecialWorkDays = mDbAdapter.getSpecialSlotsByDayForBook(mDateFormatter.format(mTimeCal.getTime()),
                        mAppointmentToSave.getServiceDuration());
                mSingleDaySlot = mDbAdapter.getWeekDaySettings(mCurrentDay, mAppointmentToSave.getServiceDuration());
                int mCurrentDayStatus = 1;

                // Holds only the "start-end" ranges that are not cancelled and have reached the
                // booking limit.
                ArrayList<String> mAppointmentsList = getBookedAppointments(mDateCal.getTimeInMillis());

                if (mSpecialWorkDays.size() > 0) {
                    for (Slot mSpecialSlot : mSpecialWorkDays) {
                        if (mSpecialSlot.getDayWorkingStatus() == 0) {
                            mCurrentDayStatus = 0;
                            break;
                        }
                        if (mSpecialSlot.getSlotStatus() == 0) {
                            mBreakTimes.add(mSpecialSlot.getSlotTime());
                        }
                    }
                } else {
                    // Without special slots, the weekday settings decide whether the day is worked
                    // and supply its break ranges.
                    mCurrentDayStatus = mSingleDaySlot.getIsWorking();
                    mBreakTimes.addAll(mSingleDaySlot.getBreakTimes());
                }

                if (mCurrentDayStatus == 1) {

                    Calendar mStartCal = Calendar.getInstance();
                    Calendar mEndCal = Calendar.getInstance();
                    try {
                        // Times are parsed with the time-only formatter, so slots, breaks and
                        // bookings are all compared as times of day on the same base date. If
                        // parsing fails, the end is set to the start and no slots are built.
                        mStartCal.setTime(mTimeFormatter.parse(mSingleDaySlot.getStartTime()));
                        mEndCal.setTime(mTimeFormatter.parse(mSingleDaySlot.getEndTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        mEndCal.setTimeInMillis(mStartCal.getTimeInMillis());
                    }
                    // Both ends are moved back one slot so that the loop's first step lands on the
                    // start time. For example, 09:00 to 11:00 with 30-minute slots yields 09:00,
                    // 09:30, 10:00 and 10:30, the last of which ends at 11:00.
                    mStartCal.add(Calendar.MINUTE, -mSlotDuration);
                    mEndCal.add(Calendar.MINUTE, -mSlotDuration);

                    List<Slot> mAllSlots = new ArrayList<>();
                    Slot mSlot;
                    while (mStartCal.getTimeInMillis() < mEndCal.getTimeInMillis()) {
                        mStartCal.add(Calendar.MINUTE, mSlotDuration);

                        mSlot = new Slot();
                        mSlot.setSlotTime(mTimeFormatter.format(mStartCal.getTime()));
                        mSlot.setSlotStatus(1);
                        mAllSlots.add(mSlot);
                    }
                    Calendar mSlotCal;
                    String mSlotTime;
                    String[] mAppointmentTime;
                    Calendar mStartCal1;
                    Calendar mEndCal2;

                    // Break strings are split on "-" into start and end. A slot is blocked when
                    // start <= slot < end. For example, a 13:00 to 14:00 break blocks the 13:00
                    // and 13:30 slots but not 14:00.
                    for (int J = 0; J < mBreakTimes.size(); J++) {
                        mSlotTime = mBreakTimes.get(J);
                        mAppointmentTime = mSlotTime.split("-");
                        String mBreakStartTime = mAppointmentTime[0];
                        String mBreakEndTime = mAppointmentTime[1];
                        mStartCal1 = Calendar.getInstance();
                        mEndCal2 = Calendar.getInstance();
                        try {
                            mStartCal1.setTime(mTimeFormatter.parse(mBreakStartTime));
                            mEndCal2.setTime(mTimeFormatter.parse(mBreakEndTime));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        for (int K = 0; K < mAllSlots.size(); K++) {
                            Slot mCurrentSlot = mAllSlots.get(K);
                            mSlotCal = Calendar.getInstance();
                            try {
                                mSlotCal.setTime(mTimeFormatter.parse(mCurrentSlot.getSlotTime()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (mSlotCal.getTimeInMillis() >= mStartCal1.getTimeInMillis() && mSlotCal.getTimeInMillis() < mEndCal2
                                    .getTimeInMillis()) {
                                mCurrentSlot.setSlotStatus(0);
                                mAllSlots.set(K, mCurrentSlot);
                            }
                        }
                    }
                    // The repeated appointment's time of day, in the same text format as the slot
                    // times. If a fully booked range blocks exactly this slot, the whole date
                    // becomes unavailable.
                    String mRepeatedTimeStamp = mTimeFormatter.format(mTimeCal.getTime());
                    for (int J = 0; J < mAppointmentsList.size(); J++) {
                        mSlotTime = mAppointmentsList.get(J);
                        mAppointmentTime = mSlotTime.split("-");
                        String mBreakStartTime = mAppointmentTime[0];
                        String mBreakEndTime = mAppointmentTime[1];
                        mStartCal1 = Calendar.getInstance();
                        mEndCal2 = Calendar.getInstance();
                        try {
                            mStartCal1.setTime(mTimeFormatter.parse(mBreakStartTime));
                            mEndCal2.setTime(mTimeFormatter.parse(mBreakEndTime));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        for (int K = 0; K < mAllSlots.size(); K++) {
                            Slot mCurrentSlot = mAllSlots.get(K);
                            mSlotCal = Calendar.getInstance();
                            try {
                                mSlotCal.setTime(mTimeFormatter.parse(mCurrentSlot.getSlotTime()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (mSlotCal.getTimeInMillis() >= mStartCal1.getTimeInMillis() && mSlotCal.getTimeInMillis() < mEndCal2
                                    .getTimeInMillis()) {
                                mCurrentSlot.setSlotStatus(0);
                                mAllSlots.set(K, mCurrentSlot);
                                if (mCurrentSlot.getSlotTime().equals(mRepeatedTimeStamp)) {
                                    mCurrentDayStatus = 0;
                                }
                            }
                        }
                    }
                    // Free slots are joined with "-", and each blocked slot writes ",". Splitting
                    // on "," then yields runs of consecutive free slots. For example, 09:00 and
                    // 09:30 free, 10:00 blocked and 10:30 free gives "09:00-09:30-,10:30-", whose
                    // runs are "09:00-09:30" and "10:30". This relies on the time text containing
                    // neither character.
                    String mAvailableTimesText = "";
                    for (int K = 0; K < mAllSlots.size(); K++) {
                        Slot mCurrentSlot = mAllSlots.get(K);
                        if (mCurrentSlot.getSlotStatus() == 1) {
                            mAvailableTimesText = mAvailableTimesText + mCurrentSlot.getSlotTime() + "-";
                        } else {
                            mAvailableTimesText = mAvailableTimesText + ",";
                        }
                    }
                    List<String> mSlots = new ArrayList<>();
                    String[] mTotalTimes = mAvailableTimesText.split(",");
                    String mParsedTimeText;
                    for (int J = 0; J < mTotalTimes.length; J++) {
                        mParsedTimeText = mTotalTimes[J];
                        if (mParsedTimeText != null && mParsedTimeText.trim().length() > 0) {
                            if (mParsedTimeText.endsWith("-")) {
                                mParsedTimeText = mParsedTimeText.substring(0, mParsedTimeText.length() - 1);
                            }
                            mSlots.add(mParsedTimeText);
                        }
                    }

                    // slots of a free block where the service would run past the end of the block
                    Calendar mLastSlotTimeCal;
                    Calendar mSlotTimeCal;
                    List<String> mLastSlots = new ArrayList<>();
                    // Each run ends one slot after its last start. A start is collected when start
                    // plus service duration runs past that end. For example, in the run 09:00 to
                    // 09:30 with 30-minute slots the run ends at 10:00. A 60-minute service
                    // starting at 09:30 would end at 10:30 and is collected, while one starting at
                    // 09:00 ends exactly at 10:00 and is not.
                    for (int J = 0; J < mSlots.size(); J++) {
                        String mSlotTimeText = mSlots.get(J);
                        String[] mAvailableTimes = mSlotTimeText.split("-");
                        mSlotTimeText = mAvailableTimes[mAvailableTimes.length - 1];
                        mLastSlotTimeCal = Calendar.getInstance();
                        try {
                            mLastSlotTimeCal.setTime(mTimeFormatter.parse(mSlotTimeText));
                            mLastSlotTimeCal.add(Calendar.MINUTE, mSlotDuration);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        for (int L = 0; L < mAvailableTimes.length; L++) {
                            String mListTime = mAvailableTimes[L];
                            mSlotTimeCal = Calendar.getInstance();
                            try {
                                mSlotTimeCal.setTime(mTimeFormatter.parse(mListTime));
                                mSlotTimeCal.add(Calendar.MINUTE, mAppointmentToSave.getServiceDuration());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (mSlotTimeCal.getTimeInMillis() > mLastSlotTimeCal.getTimeInMillis()) {
                                mLastSlots.add(mListTime);
                            }
                        }
                    }
                    // A repeated time that would overrun its free block marks the date
                    // unavailable.
                    if (mLastSlots.contains(mRepeatedTimeStamp)) {
                        mCurrentDayStatus = 0;
                    }
                    if (mCurrentDayStatus == 1) {
                        mRepeatProperty.setAvailable(true);
                    }
                }
                // Every generated date is published, including unavailable ones. Those are drawn
                // in red so the user can re-pick or delete them, and saving skips them.
                publishProgress(mRepeatProperty);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(RepeatAppointment... values) {
            super.onProgressUpdate(values);
            addRepeatedDateToContainer(values[0]);
        }

        /**
         * Turns the booked appointments of a day into "start-end" time-of-day ranges. The end is
         * the start plus otherServiceDuration, or the catalog duration when that is 0. Cancelled
         * rows (status 3) are skipped, and a range is kept only when its bookedCount has reached
         * mBookingLimitPerSlot.
         */
        private ArrayList<String> getBookedAppointments(long mDateMillis) {
            ArrayList<String> mTimeList = new ArrayList<>();
            Cursor mTimeCursor = mDbAdapter.getDateWiseBookedAppointments(mDateMillis);
            if (mTimeCursor != null) {
                if (mTimeCursor.moveToFirst()) {
                    do {
                        String mTimeText = "";
                        Calendar mAppointmentCal = Calendar.getInstance();
                        long mAppointmentTime = mTimeCursor.getLong(mTimeCursor.getColumnIndex("appointmentTime"));
                        mAppointmentCal.setTimeInMillis(mAppointmentTime);
                        String mStartTime = mTimeFormatter.format(mAppointmentCal.getTime());
                        int mDuration = mTimeCursor.getInt(mTimeCursor.getColumnIndex("otherServiceDuration"));
                        if (mDuration == 0) {
                            mDuration = mTimeCursor.getInt(mTimeCursor.getColumnIndex("duration"));
                        }
                        mAppointmentCal.add(Calendar.MINUTE, mDuration);
                        String mEndTime = mTimeFormatter.format(mAppointmentCal.getTime());
                        if (mTimeCursor.getInt(mTimeCursor.getColumnIndex("status")) != 3) {
                            int mBookedCount = mTimeCursor.getInt(mTimeCursor.getColumnIndex("bookedCount"));
                            if (mBookedCount >= mBookingLimitPerSlot) {
                                mTimeText = mStartTime + "-" + mEndTime;
                                mTimeList.add(mTimeText);
                            }
                        }
                    } while (mTimeCursor.moveToNext());
                }
                if (!mTimeCursor.isClosed()) {
                    mTimeCursor.close();
                }
            }
            return mTimeList;
        }

        /**
         * Inflates one row with the container as parent, to get layout params without attaching
         * it, and stores the model as its tag. Tapping the row records it in
         * mRepeatedAppointmentView and opens a picker with code 401. The delete button records it
         * and opens the delete dialog for the current list.
         */
        private void addRepeatedDateToContainer(RepeatAppointment mRepeatedAppointment) {
            final ViewGroup mNewView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.repeat_date_item,
                    mRepeatedDatesContainer, false);
            LinearLayout mDateTimeLayout = (LinearLayout) mNewView.findViewById(R.id.item_layout);
            TextView mDateTimeView = (TextView) mNewView.findViewById(R.id.date_time_view);
            ImageButton mDeleteButton = (ImageButton) mNewView.findViewById(R.id.delete_button);
            mDateTimeView.setText(mRepeatedAppointment.getRepeatedDateTimeFormatted());
            if (!mRepeatedAppointment.isAvailable()) {
                mDateTimeView.setTextColor(Color.RED);
            }
            mNewView.setTag(mRepeatedAppointment);

            mDateTimeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RepeatAppointment mDate = (RepeatAppointment) mNewView.getTag();
                    mRepeatedAppointmentView = mNewView;
                    // The picker follows the row's own other-service flag and duration rather than
                    // the model's, because a row can differ after a re-pick.
                    if (mDate.isOtherService()) {
                        Intent mIntent = new Intent(getActivity(), PickStartTimeSlotActivity.class);
                        mIntent.putExtra(AppConstants.SERVICE_ID, mAppointmentToSave.getServiceId());
                        mIntent.putExtra(AppConstants.SERVICE_NAME, mAppointmentToSave.getServiceName());
                        mIntent.putExtra(AppConstants.SERVICE_DURATION, mDate.getServiceDuration());
                        mIntent.putExtra(AppConstants.APPOINTMENT_DATE, mDate.getRepeatedDate());
                        mIntent.putExtra(AppConstants.STARTER_SCREEN, "APPOINTMENT");
                        startActivityForResult(mIntent, 401);
                    } else {
                        Intent mIntent = new Intent(getActivity(), PickAppointmentSlotActivity.class);
                        mIntent.putExtra(AppConstants.SERVICE_ID, mAppointmentToSave.getServiceId());
                        mIntent.putExtra(AppConstants.SERVICE_NAME, mAppointmentToSave.getServiceName());
                        mIntent.putExtra(AppConstants.SERVICE_DURATION, mDate.getServiceDuration());
                        mIntent.putExtra(AppConstants.APPOINTMENT_DATE, mDate.getRepeatedDate());
                        mIntent.putExtra(AppConstants.STARTER_SCREEN, "APPOINTMENT");
                        startActivityForResult(mIntent, 401);
                    }
                }
            });

            mDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRepeatedAppointmentView = mNewView;
                    DeleteRepeatedDateDialogFragment mDeleteDate = new DeleteRepeatedDateDialogFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putBoolean("is_next", false);
                    mDeleteDate.setArguments(mBundle);
                    mDeleteDate.show(getActivity().getSupportFragmentManager(), "delete_dialog");
                }
            });

            // Rows are inserted at their generation index. The container was emptied before
            // generation started, so each index matches the current child count.
            mRepeatedDatesContainer.addView(mNewView, mRepeatedAppointment.getCurrentPosition());
        }

        /**
         * Closes the connection opened in onPreExecute once every row has been published.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mDbAdapter.close();
        }
    }

    /**
     * Same generation as GenerateRepeatAppointmentsAsync, but for the follow-up. It starts from
     * the next date and time, uses the next service's duration and other-service flag, fills the
     * next container, re-picks with code 402, and tells the delete dialog that the row belongs to
     * the follow-up list.
     */
    public class GenerateNextRepeatAppointmentsAsync extends AsyncTask<Void, RepeatAppointment, Void> {

        private int mRepeatCriteria;
        private int mRepeatCount;

        public GenerateNextRepeatAppointmentsAsync(int mRepeatCriteriaPosition, int mRepeatCountPosition) {
            this.mRepeatCriteria = mRepeatCriteriaPosition;
            this.mRepeatCount = mRepeatCountPosition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDbAdapter.open();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Calendar mDateCal = Calendar.getInstance();
            // Stepping starts from the follow-up's date and time, so the repeats follow the
            // follow-up rather than the appointment being edited.
            mDateCal.setTimeInMillis(mAppointmentToSave.getNextAppointmentDate());

            Calendar mTimeCal = Calendar.getInstance();
            mTimeCal.setTimeInMillis(mAppointmentToSave.getNextAppointmentTime());

            WeekDay mSingleDaySlot;

            int mSlotDuration = mSharedPrefs.getInt(AppConstants
                    .SLOT_DURATION, AppConstants.DEFAULT_SLOT_DURATION);
            for (int I = 0; I < mRepeatCount; I++) {
                if (mRepeatCriteria == 1) {
                    mTimeCal.add(Calendar.DAY_OF_MONTH, 1);
                    mDateCal.add(Calendar.DAY_OF_MONTH, 1);
                } else if (mRepeatCriteria == 2) {
                    mTimeCal.add(Calendar.DAY_OF_MONTH, 7);
                    mDateCal.add(Calendar.DAY_OF_MONTH, 7);
                } else if (mRepeatCriteria == 3) {
                    mTimeCal.add(Calendar.DAY_OF_MONTH, 14);
                    mDateCal.add(Calendar.DAY_OF_MONTH, 14);
                } else if (mRepeatCriteria == 4) {
                    mTimeCal.add(Calendar.MONTH, 1);
                    mDateCal.add(Calendar.MONTH, 1);
                } else if (mRepeatCriteria == 5) {
                    mTimeCal.add(Calendar.MONTH, 3);
                    mDateCal.add(Calendar.MONTH, 3);
                }
                RepeatAppointment mRepeatProperty = new RepeatAppointment();
                mRepeatProperty.setRepeatedDateTimeFormatted(mRepeatDateTimeFormatter.format(mTimeCal.getTime()));
                mRepeatProperty.setRepeatedDate(mDateCal.getTimeInMillis());
                mRepeatProperty.setRepeatedTime(mTimeCal.getTimeInMillis());
                mRepeatProperty.setIntRepeatedTime((int) mTimeCal.getTimeInMillis());
                mRepeatProperty.setCurrentPosition(I);
                mRepeatProperty.setAvailable(false);
                mRepeatProperty.setOtherService(mAppointmentToSave.isNextOtherService());
                mRepeatProperty.setServiceDuration(mAppointmentToSave.getNextServiceDuration());
                String mCurrentDay = mDayNameFormatter.format(mTimeCal.getTime());
                List<String> mBreakTimes = new ArrayList<>();
                // Special slots and weekday settings are requested with the follow-up's service
                // duration.
                List<Slot> mSpecialWorkDays = mDbAdapter.getSpecialSlotsByDayForBook(mDateFormatter.format(mTimeCal.getTime()),
                        mAppointmentToSave.getNextServiceDuration());
                mSingleDaySlot = mDbAdapter.getWeekDaySettings(mCurrentDay, mAppointmentToSave.getNextServiceDuration());
                int mCurrentDayStatus = 1;

                ArrayList<String> mAppointmentsList = getBookedAppointments(mDateCal.getTimeInMillis());

                if (mSpecialWorkDays.size() > 0) {
                    for (Slot mSpecialSlot : mSpecialWorkDays) {
                        if (mSpecialSlot.getDayWorkingStatus() == 0) {
                            mCurrentDayStatus = 0;
                            break;
                        }
                        if (mSpecialSlot.getSlotStatus() == 0) {
                            mBreakTimes.add(mSpecialSlot.getSlotTime());
                        }
                    }
                } else {
                    mCurrentDayStatus = mSingleDaySlot.getIsWorking();
                    mBreakTimes.addAll(mSingleDaySlot.getBreakTimes());
                }

                if (mCurrentDayStatus == 1) {

                    Calendar mStartCal = Calendar.getInstance();
                    Calendar mEndCal = Calendar.getInstance();
                    try {
                        // The working window always comes from the weekday settings, including on
                        // dates where special slots supplied the breaks and working status.
                        mStartCal.setTime(mTimeFormatter.parse(mSingleDaySlot.getStartTime()));
                        mEndCal.setTime(mTimeFormatter.parse(mSingleDaySlot.getEndTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        mEndCal.setTimeInMillis(mStartCal.getTimeInMillis());
                    }
                    mStartCal.add(Calendar.MINUTE, -mSlotDuration);
                    mEndCal.add(Calendar.MINUTE, -mSlotDuration);

                    List<Slot> mAllSlots = new ArrayList<>();
                    Slot mSlot;
                    // The same shifted-start loop as the current-appointment task builds the slot
                    // grid, one slot duration apart.
                    while (mStartCal.getTimeInMillis() < mEndCal.getTimeInMillis()) {
                        mStartCal.add(Calendar.MINUTE, mSlotDuration);

                        mSlot = new Slot();
                        mSlot.setSlotTime(mTimeFormatter.format(mStartCal.getTime()));
                        mSlot.setSlotStatus(1);
                        mAllSlots.add(mSlot);
                    }
                    Calendar mSlotCal;
                    String mSlotTime;
                    String[] mAppointmentTime;
                    Calendar mStartCal1;
                    Calendar mEndCal2;

                    for (int J = 0; J < mBreakTimes.size(); J++) {
                        mSlotTime = mBreakTimes.get(J);
                        mAppointmentTime = mSlotTime.split("-");
                        String mBreakStartTime = mAppointmentTime[0];
                        String mBreakEndTime = mAppointmentTime[1];
                        mStartCal1 = Calendar.getInstance();
                        mEndCal2 = Calendar.getInstance();
                        try {
                            mStartCal1.setTime(mTimeFormatter.parse(mBreakStartTime));
                            mEndCal2.setTime(mTimeFormatter.parse(mBreakEndTime));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        for (int K = 0; K < mAllSlots.size(); K++) {
                            Slot mCurrentSlot = mAllSlots.get(K);
                            mSlotCal = Calendar.getInstance();
                            try {
                                mSlotCal.setTime(mTimeFormatter.parse(mCurrentSlot.getSlotTime()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (mSlotCal.getTimeInMillis() >= mStartCal1.getTimeInMillis() && mSlotCal.getTimeInMillis() < mEndCal2
                                    .getTimeInMillis()) {
                                mCurrentSlot.setSlotStatus(0);
                                mAllSlots.set(K, mCurrentSlot);
                            }
                        }
                    }
                    // Time-of-day text of the follow-up repeat. It is compared against both the
                    // booked ranges and the overrun list.
                    String mRepeatedTimeStamp = mTimeFormatter.format(mTimeCal.getTime());
                    for (int J = 0; J < mAppointmentsList.size(); J++) {
                        mSlotTime = mAppointmentsList.get(J);
                        mAppointmentTime = mSlotTime.split("-");
                        String mBreakStartTime = mAppointmentTime[0];
                        String mBreakEndTime = mAppointmentTime[1];
                        mStartCal1 = Calendar.getInstance();
                        mEndCal2 = Calendar.getInstance();
                        try {
                            mStartCal1.setTime(mTimeFormatter.parse(mBreakStartTime));
                            mEndCal2.setTime(mTimeFormatter.parse(mBreakEndTime));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        for (int K = 0; K < mAllSlots.size(); K++) {
                            Slot mCurrentSlot = mAllSlots.get(K);
                            mSlotCal = Calendar.getInstance();
                            try {
                                mSlotCal.setTime(mTimeFormatter.parse(mCurrentSlot.getSlotTime()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (mSlotCal.getTimeInMillis() >= mStartCal1.getTimeInMillis() && mSlotCal.getTimeInMillis() < mEndCal2
                                    .getTimeInMillis()) {
                                mCurrentSlot.setSlotStatus(0);
                                mAllSlots.set(K, mCurrentSlot);
                                if (mCurrentSlot.getSlotTime().equals(mRepeatedTimeStamp)) {
                                    mCurrentDayStatus = 0;
                                }
                            }
                        }
                    }
                    String mAvailableTimesText = "";
                    for (int K = 0; K < mAllSlots.size(); K++) {
                        Slot mCurrentSlot = mAllSlots.get(K);
                        if (mCurrentSlot.getSlotStatus() == 1) {
                            mAvailableTimesText = mAvailableTimesText + mCurrentSlot.getSlotTime() + "-";
                        } else {
                            mAvailableTimesText = mAvailableTimesText + ",";
                        }
                    }
                    List<String> mSlots = new ArrayList<>();
                    String[] mTotalTimes = mAvailableTimesText.split(",");
                    String mParsedTimeText;
                    for (int J = 0; J < mTotalTimes.length; J++) {
                        mParsedTimeText = mTotalTimes[J];
                        if (mParsedTimeText != null && mParsedTimeText.trim().length() > 0) {
                            if (mParsedTimeText.endsWith("-")) {
                                mParsedTimeText = mParsedTimeText.substring(0, mParsedTimeText.length() - 1);
                            }
                            mSlots.add(mParsedTimeText);
                        }
                    }

                    // slots of a free block where the service would run past the end of the block
                    Calendar mLastSlotTimeCal;
                    Calendar mSlotTimeCal;
                    List<String> mLastSlots = new ArrayList<>();
                    for (int J = 0; J < mSlots.size(); J++) {
                        String mSlotTimeText = mSlots.get(J);
                        String[] mAvailableTimes = mSlotTimeText.split("-");
                        mSlotTimeText = mAvailableTimes[mAvailableTimes.length - 1];
                        mLastSlotTimeCal = Calendar.getInstance();
                        try {
                            mLastSlotTimeCal.setTime(mTimeFormatter.parse(mSlotTimeText));
                            mLastSlotTimeCal.add(Calendar.MINUTE, mSlotDuration);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        for (int L = 0; L < mAvailableTimes.length; L++) {
                            String mListTime = mAvailableTimes[L];
                            mSlotTimeCal = Calendar.getInstance();
                            try {
                                mSlotTimeCal.setTime(mTimeFormatter.parse(mListTime));
                                // The overrun test uses the follow-up service's duration, so a
                                // longer follow-up service rejects more late starts in each free
                                // block.
                                mSlotTimeCal.add(Calendar.MINUTE, mAppointmentToSave.getNextServiceDuration());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (mSlotTimeCal.getTimeInMillis() > mLastSlotTimeCal.getTimeInMillis()) {
                                mLastSlots.add(mListTime);
                            }
                        }
                    }
                    if (mLastSlots.contains(mRepeatedTimeStamp)) {
                        mCurrentDayStatus = 0;
                    }
                    if (mCurrentDayStatus == 1) {
                        mRepeatProperty.setAvailable(true);
                    }
                }
                // Unavailable follow-up dates are also published so they appear in red.
                publishProgress(mRepeatProperty);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(RepeatAppointment... values) {
            super.onProgressUpdate(values);
            addRepeatedDateToContainer(values[0]);
        }

        /**
         * Identical range building to the current-appointment task. A range counts as booked only
         * once its count reaches the per-slot limit.
         */
        private ArrayList<String> getBookedAppointments(long mDateMillis) {
            ArrayList<String> mTimeList = new ArrayList<>();
            Cursor mTimeCursor = mDbAdapter.getDateWiseBookedAppointments(mDateMillis);
            if (mTimeCursor != null) {
                if (mTimeCursor.moveToFirst()) {
                    do {
                        String mTimeText = "";
                        Calendar mAppointmentCal = Calendar.getInstance();
                        long mAppointmentTime = mTimeCursor.getLong(mTimeCursor.getColumnIndex("appointmentTime"));
                        mAppointmentCal.setTimeInMillis(mAppointmentTime);
                        String mStartTime = mTimeFormatter.format(mAppointmentCal.getTime());
                        int mDuration = mTimeCursor.getInt(mTimeCursor.getColumnIndex("otherServiceDuration"));
                        if (mDuration == 0) {
                            mDuration = mTimeCursor.getInt(mTimeCursor.getColumnIndex("duration"));
                        }
                        mAppointmentCal.add(Calendar.MINUTE, mDuration);
                        String mEndTime = mTimeFormatter.format(mAppointmentCal.getTime());
                        if (mTimeCursor.getInt(mTimeCursor.getColumnIndex("status")) != 3) {
                            int mBookedCount = mTimeCursor.getInt(mTimeCursor.getColumnIndex("bookedCount"));
                            if (mBookedCount >= mBookingLimitPerSlot) {
                                mTimeText = mStartTime + "-" + mEndTime;
                                mTimeList.add(mTimeText);
                            }
                        }
                    } while (mTimeCursor.moveToNext());
                }
                if (!mTimeCursor.isClosed()) {
                    mTimeCursor.close();
                }
            }
            return mTimeList;
        }

        private void addRepeatedDateToContainer(RepeatAppointment mRepeatedAppointment) {
            final ViewGroup mNewView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.repeat_date_item,
                    mNextRepeatedDatesContainer, false);
            LinearLayout mDateTimeLayout = (LinearLayout) mNewView.findViewById(R.id.item_layout);
            TextView mDateTimeView = (TextView) mNewView.findViewById(R.id.date_time_view);
            ImageButton mDeleteButton = (ImageButton) mNewView.findViewById(R.id.delete_button);
            mDateTimeView.setText(mRepeatedAppointment.getRepeatedDateTimeFormatted());
            if (!mRepeatedAppointment.isAvailable()) {
                mDateTimeView.setTextColor(Color.RED);
            }
            mNewView.setTag(mRepeatedAppointment);

            // Tapping a follow-up row opens the picker with the next service's id and name and the
            // row's own duration and date, under code 402.
            mDateTimeLayout.setOnClickListener(view -> {
                RepeatAppointment mDate = (RepeatAppointment) mNewView.getTag();
                mRepeatedAppointmentView = mNewView;
                if (mDate.isOtherService()) {
                    Intent mIntent = new Intent(getActivity(), PickStartTimeSlotActivity.class);
                    mIntent.putExtra(AppConstants.SERVICE_ID, mAppointmentToSave.getNextServiceId());
                    mIntent.putExtra(AppConstants.SERVICE_NAME, mAppointmentToSave.getNextServiceName());
                    mIntent.putExtra(AppConstants.SERVICE_DURATION, mDate.getServiceDuration());
                    mIntent.putExtra(AppConstants.APPOINTMENT_DATE, mDate.getRepeatedDate());
                    mIntent.putExtra(AppConstants.STARTER_SCREEN, "APPOINTMENT");
                    startActivityForResult(mIntent, 402);
                }else {
                    Intent mIntent = new Intent(getActivity(), PickAppointmentSlotActivity.class);
                    mIntent.putExtra(AppConstants.SERVICE_ID, mAppointmentToSave.getNextServiceId());
                    mIntent.putExtra(AppConstants.SERVICE_NAME, mAppointmentToSave.getNextServiceName());
                    mIntent.putExtra(AppConstants.SERVICE_DURATION, mDate.getServiceDuration());
                    mIntent.putExtra(AppConstants.APPOINTMENT_DATE, mDate.getRepeatedDate());
                    mIntent.putExtra(AppConstants.STARTER_SCREEN, "APPOINTMENT");
                    startActivityForResult(mIntent, 402);
                }
            });

            mDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRepeatedAppointmentView = mNewView;
                    DeleteRepeatedDateDialogFragment mDeleteDate = new DeleteRepeatedDateDialogFragment();
                    Bundle mBundle = new Bundle();
                    // "is_next" true makes the delete dialog remove the row from the next
                    // container and reset the next spinners.
                    mBundle.putBoolean("is_next", true);
                    mDeleteDate.setArguments(mBundle);
                    mDeleteDate.show(getActivity().getSupportFragmentManager(), "delete_dialog");
                }
            });

            // Inserted at its generation index in the follow-up container, which onItemSelected
            // emptied before this task started.
            mNextRepeatedDatesContainer.addView(mNewView, mRepeatedAppointment.getCurrentPosition());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closes the connection opened in this task's onPreExecute.
            mDbAdapter.close();
        }
    }

}
