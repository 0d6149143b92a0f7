/*
 * Shows one customer's screen as two tabs, an appointment history page and an edit page, and saves
 * edits back to the local database. The outer fragment prepares shared static state in onAttach:
 * preferences, formatters, calendars, the database adapter and the client id from the arguments.
 * The nested tab fragments and dialogs read and write that same static state, so the edit page's
 * views are usable only after CustomersFragment has created its view. Saving validates the form,
 * writes the client and replaces the client's birthday and anniversary SMS alarms. For users with
 * an active SMS pack it also hands composed reminder messages, as a JSON array, to
 * SyncSMSRemindersService. The edit form can also be filled from a phone contact or given a photo
 * from the camera or gallery, with results coming back through onActivityResult.
 */
package zalnono.android.appointmentmanager.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.MainActivity;
import zalnono.android.appointmentmanager.PremiumDetailsActivity;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.dialogs.SubscribeNowDialog;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.Client;
import zalnono.android.appointmentmanager.models.ContactModel;
import zalnono.android.appointmentmanager.models.MessageHistory;
import zalnono.android.appointmentmanager.models.ReminderAlarm;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.receivers.EventSMSAlarmReceiver;
import zalnono.android.appointmentmanager.services.SyncSMSRemindersService;

/**
 * Hosts the tab pager and also serves as the pager's page change listener and as the subscribe
 * listener for the subscription dialog; all three page change callbacks at the end are empty.
 */
public class CustomerHistoryFragment extends Fragment implements ViewPager.OnPageChangeListener,SubscribeNowDialog.SubscribeListener {

    /**
     * Request codes routed through onActivityResult: REQUEST_CAMERA for a photo written to
     * mCurrentCapturedPath, SELECT_FILE for a gallery pick.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int SELECT_FILE = 2;

    /**
     * Request code used when allPermissionsGranted asks for the storage and camera permissions in
     * one request.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * CONTACT_PICKER_RESULT marks the contact picker result; REQUEST_ID_READ_CONTACTS is the
     * permission code checked in onRequestPermissionsResult.
     */
    private static final int CONTACT_PICKER_RESULT = 1001;
    private static final int REQUEST_ID_READ_CONTACTS = 1;
    /**
     * The edit form views are static so that the static nested fragments and dialogs can reach
     * them. CustomersFragment.onCreateView assigns them, and validateAndSaveData,
     * setImportedContactInfo and the pickers read them, so they always refer to the most recently
     * created edit page.
     */
    private static EditText mFirstNameBox;
    private static EditText mLastNameBox;
    private static EditText mMobileNumberBox;
    private static EditText mEmailBox;
    private static EditText mAddressBox, mNoteBox;
    private static TextView mBirthdayTextView, mAnniversaryTextView, mWishTimeTextView;
    private static CheckBox mWishCheckBox;
    private static LinearLayout mWishLayout;
    /**
     * Values chosen in the pickers, reset in onAttach: the birthday and anniversary to a
     * normalized date and the wish time to 09:00. Only the month and day of the two dates and the
     * hour and minute of the wish time feed a reminder.
     */
    private static Calendar mBirthDayCalendar, mAnniversaryCalendar, mWishTimeCalendar;

    private static CircleImageView mContactPhoto;
    /**
     * strContactImage holds the Base64 photo text read from the database; mPhotoError collects the
     * message toasted by setImageResult, with empty meaning success; mCurrentCapturedPath is the
     * camera output file path set by createImageFile.
     */
    private static String strContactImage, mPhotoError, mCurrentCapturedPath,mCurrencySymbol;
    private static SimpleDateFormat mTimeFormatter,mDayMonthFormatter,mServerTimeFormatter;
    private static SharedPreferences mSharedPrefs;
    private static InputMethodManager mInputMethodManager;
    private static AppointmentManagerDatabase mDbAdapter;
    /**
     * Contact data gathered by contactPicked; ContactChoiceDialog reads it and sets it back to
     * null once the user confirms.
     */
    private static ContactModel mContactModel;
    private ByteArrayOutputStream baos;
    /**
     * True when the user's time pattern has no AM/PM marker; passed to the time picker to choose
     * its clock style.
     */
    private static boolean mIs24HourFormat;
    private static byte[] imageBytes;
    /**
     * Client being edited, taken from the fragment arguments. A value of zero means none was
     * given, and a save then only shows a toast.
     */
    private static int mClientId;
    private Bitmap contactBitmap;
    /**
     * Permissions requested together by allPermissionsGranted before the photo source dialog
     * opens.
     */
    private static String[] permissionsToCheck = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

            Manifest.permission.CAMERA
    };
    /**
     * Hosting activity, saved in onCreateView so the static photo helpers can show dialogs, check
     * permissions and start activities.
     */
    private static FragmentActivity mSelfInstance;
    /**
     * Server reminder entries built during one save. It stays null until
     * composeEventReminderForServer adds the first entry and is reset to null on each attach.
     */
    private static JSONArray mRemindersArray;

    public CustomerHistoryFragment() {
    }


    /**
     * Runs before any view exists, so every static value the tab pages need is prepared here; the
     * pages read mTimeFormatter, the calendars and mClientId as soon as they create their views.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        MainActivity.mCurrentActiveFragment = "CUSTOMER";
        mRemindersArray=null;
        mServerTimeFormatter=null;

        // A pattern containing the letter a, as in the default hh:mm a, shows an AM/PM marker, so
        // the picker uses a 12-hour clock; a pattern such as HH:mm gives 24-hour mode.
        if(mSharedPrefs.getString(AppConstants.TIME_FORMAT,"hh:mm a").contains("a")){
            mIs24HourFormat=false;
        }else{
            mIs24HourFormat=true;
        }
        mCurrencySymbol=mSharedPrefs.getString(AppConstants.CURRENCY_SYMBOL,"$");
        mDayMonthFormatter=new SimpleDateFormat("dd - MMMM",Locale.ENGLISH);
        mTimeFormatter = AppController.getInstance().getUserTimeFormatter();
        mBirthDayCalendar = Utilities.getNormalizedDate();
        mAnniversaryCalendar = Utilities.getNormalizedDate();
        // The wish time defaults to 09:00; only its hour and minute are later copied into
        // reminders.
        mWishTimeCalendar = Utilities.getNormalizedTime();
        mWishTimeCalendar.set(Calendar.HOUR_OF_DAY, 9);
        mWishTimeCalendar.set(Calendar.MINUTE, 0);
        mInputMethodManager =  AppController.getInstance().getInputManager();
        mDbAdapter = AppController.getInstance().getDbAdapter();
        mContactModel = null;
        // Without arguments, mClientId keeps whatever static value it held before.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mClientId = arguments.getInt(AppConstants.CLIENT_ID, 0);
        }
        // Installs a VM policy with no detections enabled, replacing the process-wide one. This
        // way, passing a file Uri to the camera app in selectAttachmentImage does not raise the
        // file Uri exposure error that Android applies to apps targeting newer versions.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    /**
     * Marks in MainActivity's shared tracker, set in onAttach, that no customer screen is active.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        MainActivity.mCurrentActiveFragment = "NA";

    }

    /**
     * Pager adapter and pager are built in onViewCreated with the child fragment manager, so the
     * tab pages belong to this fragment.
     */
    private  SectionsPagerAdapter mSectionsPagerAdapter;
    private  ViewPager mViewPager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the tab shell is inflated here; the form and history views are created by the pages
        // themselves.
        View rootView = inflater.inflate(R.layout.activity_tabs, container, false);
        mSelfInstance = getActivity();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) view.findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // setOnPageChangeListener replaces any earlier listener; this fragment's callbacks do
        // nothing.
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * Public entry point for saving, called from outside this file. It needs the edit page's view
     * to exist because it reads the static form views directly. On success it leaves the screen by
     * swapping in BlankFragment; on a validation or database failure it stays on the form.
     */
    public void validateAndSaveData(){
        View focusView = null;
        boolean cancel = false;
        // Hides the keyboard first so error messages and toasts are not covered.
        View firstFocusedView = getActivity().getCurrentFocus();
        if (firstFocusedView != null) {
            mInputMethodManager.hideSoftInputFromWindow(firstFocusedView.getWindowToken(), 0);
        }

        // Reset errors.
        mFirstNameBox.setError(null);
        mLastNameBox.setError(null);
        mMobileNumberBox.setError(null);
        mEmailBox.setError(null);


        // The checks form an else-if chain, so only the first failing field gets an error. First
        // name is required; then a mobile number fails when it is non-empty but shorter than 8
        // characters, for example +9112 with 5; then an email fails when it is non-empty but does
        // not match the Android email pattern. An empty mobile number or email passes.
        if (TextUtils.isEmpty(mFirstNameBox.getText().toString().trim())) {
            mFirstNameBox.setError(getString(R.string.alert_first_name));
            focusView = mFirstNameBox;
            cancel = true;
        }else if((mMobileNumberBox.getText().toString().trim().length() > 0) && (mMobileNumberBox.getText().toString().trim().length() < 8)){
            mMobileNumberBox.setError(getString(R.string.alert_mob_number));
            focusView = mMobileNumberBox;
            cancel = true;
        }else if((mEmailBox.getText().toString().trim().length() >0) && (!isEmailValid(mEmailBox.getText().toString().trim())) ){
            mEmailBox.setError(getString(R.string.alert_email));
            focusView = mEmailBox;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // Reminder times stay 0 unless a date is set and the wish box is checked; 0 tells the
            // save step to schedule nothing for that event.
            long birthDateReminderTime = 0,anniversaryDateReminderTime=0,clientId;
            Client client =new Client();
            client.setFirstName(mFirstNameBox.getText().toString().trim());
            client.setLastName(mLastNameBox.getText().toString().trim());
            client.setMobileNumber(mMobileNumberBox.getText().toString().trim());
            client.setEmail(mEmailBox.getText().toString().trim());
            client.setAddress(mAddressBox.getText().toString().trim());
            client.setNote(mNoteBox.getText().toString().trim());
            // An empty photo path means no photo; it is replaced below only when a real picture is
            // shown.
            client.setPhotoPath("");

            Bitmap thumbMap = ((BitmapDrawable)mContactPhoto.getDrawable()).getBitmap();

            // Comparing constant states tells whether the image view still shows the ic_no_photo
            // placeholder. Only a different picture is stored, as a PNG encoded to Base64 text in
            // the photo path field. The quality value of 100 has no effect because PNG is
            // lossless.
            if ((mContactPhoto.getDrawable().getConstantState()
                    != getResources().getDrawable(R.drawable.ic_no_photo).getConstantState())
                    && (thumbMap != null)) {

                baos = new ByteArrayOutputStream();
                thumbMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // Get the byte array here
                imageBytes = baos.toByteArray();
                client.setPhotoPath(Base64.encodeToString(imageBytes, Base64.DEFAULT));
            }

            // Label text that still contains the optional marker means no date was picked, and the
            // stored date is then 0.
            if(!mBirthdayTextView.getText().toString().contains(getString(R.string.label_optional))){
                client.setBirthDate(mBirthDayCalendar.getTimeInMillis());
                if(mWishCheckBox.isChecked()){
                    // The reminder takes hour, minute and year from the wish time calendar and
                    // month and day from the birthday, so the year of birth is dropped. If that
                    // moment is earlier than Utilities.getNormalizedTime, it moves one year ahead.
                    // For example, a birthday whose day this year is already over, with a 09:00
                    // wish time, is scheduled for 09:00 on that day next year.
                    Calendar birthDayReminderCalendar=Calendar.getInstance();
                    birthDayReminderCalendar.setTimeInMillis(mWishTimeCalendar.getTimeInMillis());
                    birthDayReminderCalendar.set(Calendar.MONTH,mBirthDayCalendar.get(Calendar.MONTH));
                    birthDayReminderCalendar.set(Calendar.DATE,mBirthDayCalendar.get(Calendar.DATE));

                    Calendar currentTime =  Utilities.getNormalizedTime();
                    if(birthDayReminderCalendar.getTimeInMillis() < currentTime.getTimeInMillis()){
                        birthDayReminderCalendar.add(Calendar.YEAR,1);
                    }
                    birthDateReminderTime=birthDayReminderCalendar.getTimeInMillis();
                }
            }else{
                client.setBirthDate(0);
            }

            // Same rules as the birthday: a picked date is stored, and with the wish box checked a
            // reminder is set at the wish time on the anniversary's month and day, pushed one year
            // ahead if already past.
            if(!mAnniversaryTextView.getText().toString().contains(getString(R.string.label_optional))){
                client.setAnniversaryDate(mAnniversaryCalendar.getTimeInMillis());
                if(mWishCheckBox.isChecked()){
                    Calendar anniReminderCalendar=Calendar.getInstance();
                    anniReminderCalendar.setTimeInMillis(mWishTimeCalendar.getTimeInMillis());
                    anniReminderCalendar.set(Calendar.MONTH,mAnniversaryCalendar.get(Calendar.MONTH));
                    anniReminderCalendar.set(Calendar.DATE,mAnniversaryCalendar.get(Calendar.DATE));
                    Calendar currentTime =  Utilities.getNormalizedTime();
                    if(anniReminderCalendar.getTimeInMillis() < currentTime.getTimeInMillis()){
                        anniReminderCalendar.add(Calendar.YEAR,1);
                    }
                    anniversaryDateReminderTime=anniReminderCalendar.getTimeInMillis();
                }
            }else{
                client.setAnniversaryDate(0);
            }
            client.setCreatedUpdatedDate(AppController.getInstance().getCurrentDateTime());

            // Only an existing client can be saved from here. editClient returns a positive id on
            // success, -2 when the mobile number is already used and -3 when the name is already
            // used, both handled below; any other non-positive value counts as a failure.
            if(mClientId > 0){
                client.setClientId(mClientId);
                mDbAdapter.open();
                clientId = mDbAdapter.editClient(client);
                mDbAdapter.close();
            }else{
                clientId=0;
                Toast.makeText(getContext(),"No clientId found !",Toast.LENGTH_SHORT).show();
            }
            // All existing event alarms of the client are removed before new ones are added. Each
            // alarm code's message history row is deleted and its scheduled receiver alarm
            // cancelled, then the alarm rows themselves are deleted, leaving at most one birthday
            // and one anniversary alarm per client. The database stays open across
            // setEventReminderSMSForCustomer, which writes through mDbAdapter without opening it.
            if(clientId > 0){
                mDbAdapter.open();
                for(int code : mDbAdapter.getEventSMSAlarmsCodesOfClient(mClientId)){
                    mDbAdapter.deleteMessageHistoryByCode(code);
                    Utilities.deactivateReminder(getContext(), code, EventSMSAlarmReceiver.class);
                }
                mDbAdapter.deleteClientEventAlarms(mClientId);

                // event id 1 = birthday, 2 = anniversary
                if(birthDateReminderTime>0){
                    setEventReminderSMSForCustomer(mClientId,birthDateReminderTime,client.getBirthDate(),1);
                }
                if(anniversaryDateReminderTime>0){
                    setEventReminderSMSForCustomer(mClientId,anniversaryDateReminderTime,client.getAnniversaryDate(),2);
                }
                mDbAdapter.close();
                // mRemindersArray is filled only when the SMS pack is active, so without it no
                // service is started. The service receives the whole array as one JSON string
                // under reminder_event.
                if(mRemindersArray!=null){
                    Intent eventSMSIntent =new Intent(getActivity(), SyncSMSRemindersService.class);
                    eventSMSIntent.putExtra("reminder_event",mRemindersArray.toString());
                    getActivity().startService(eventSMSIntent);
                }
            }else{
                // Error results return before the navigation below, so the user stays on the form
                // to correct the duplicate.
                if(clientId == -2){
                    Toast.makeText(getContext(), R.string.alert_number_exist, Toast.LENGTH_LONG).show();
                }else if(clientId == -3){
                    Toast.makeText(getContext(), R.string.alert_name_exist, Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getContext(), R.string.alert_failed, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Clears the back stack down to and including the entry named root_fragment, then
            // shows BlankFragment with the customer label under that same name, so it becomes the
            // new base entry.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            fm.popBackStack("root_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            BlankFragment mFragment= new BlankFragment();
            Bundle bundle = new Bundle();
            bundle.putString("msg", getString(R.string.label_frag_customer));
            mFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.fragment_placeholder, mFragment);
            fragmentTransaction.addToBackStack("root_fragment");
            fragmentTransaction.commit();
        }
    }

    /**
     * Matches the whole text against Android's built-in email address pattern; the caller trims
     * the text and skips empty input first.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Stores one event alarm and its message history row and schedules the alarm; the caller must
     * have opened mDbAdapter. When the SMS pack flag is set in preferences, it also appends a
     * server reminder using the current mobile number box text.
     */
    private void setEventReminderSMSForCustomer(int clientId,long reminderTime,long birthAnniDate,int eventId){
        ReminderAlarm eventReminderAlarm =new ReminderAlarm();
        // Appointment id 0 marks an event alarm that belongs to no appointment.
        eventReminderAlarm.setAppointmentId(0);
        eventReminderAlarm.setClientId(clientId);
        eventReminderAlarm.setAlarmTime(reminderTime);
        eventReminderAlarm.setEventId(eventId);
        // The alarm code is the thread CPU time in milliseconds cast to int plus the event id, so
        // the birthday and anniversary codes of one save differ; it identifies the
        // alarm for later deletion and deactivation by code.
        eventReminderAlarm.setAlarmCode((int)SystemClock.currentThreadTimeMillis() + eventId);

        mDbAdapter.addEventSMSAlarm(eventReminderAlarm);
        Utilities.setCustomerEventSMSReminder(getActivity(), eventReminderAlarm);

        MessageHistory history =new MessageHistory();
        history.setAlarmCode(eventReminderAlarm.getAlarmCode());
        history.setAlarmTime(eventReminderAlarm.getAlarmTime());
        history.setClientId(clientId);
        history.setAppointmentOrEventTime(birthAnniDate);

        // message type 5 = birthday SMS, 6 = anniversary SMS
        int smsType =5;
        // Event id 1 gives SMS type 5 and any higher id gives type 6; the chosen type is saved on
        // the history row and passed on as the template key.
        if(eventId > 1){
            smsType=6;
        }
        history.setMessageType(smsType);
        // The row starts with status 2, no status cause and no body; message text is composed only
        // on the server path below.
        history.setMessageStatus(2);
        history.setStatusCause("");
        history.setAppointmentId(0);
        history.setSmsBody("");
        mDbAdapter.addMessageHistory(history);

        if (mSharedPrefs.getBoolean("user_sms_pack_active", false)) {
            // The number is passed through Utilities.getValidMobileNumber before being sent,
            // rather than sending the raw box text.
            composeEventReminderForServer(clientId,Utilities.getValidMobileNumber(mMobileNumberBox.getText().toString().trim(),getActivity()),reminderTime,smsType);
        }
    }

    /**
     * Builds one JSON reminder entry and appends it to mRemindersArray, creating the array and the
     * server date formatter on first use. The last parameter receives the SMS type, 5 or 6, and is
     * used both to look up the template body and as SMSType in the entry.
     */
    private void composeEventReminderForServer(int customerId,String mobileNumber,long reminderTime,int eventId){

        String dateOfReminderToSchedule, strSMSBody,companyName,userName;
        if(mServerTimeFormatter==null){
            // Server times are always written in English as day, month abbreviation and year with
            // a 12-hour clock, so a reminder at nine in the morning ends with 09:00 AM.
            mServerTimeFormatter =new SimpleDateFormat("dd-MMM-yyyy hh:mm a",Locale.ENGLISH);
        }
        if(mRemindersArray==null){
            mRemindersArray=new JSONArray();
        }
        companyName = mSharedPrefs.getString("user_company_name", "");
        // The owner name is first and last name joined by one space; when both are missing it is a
        // single space.
        userName = mSharedPrefs.getString("user_first_name", "") + " " +
                mSharedPrefs.getString("user_last_name", "");

        dateOfReminderToSchedule=mServerTimeFormatter.format(reminderTime);
        String smsOriginalBody =mDbAdapter.getTemplateBody(eventId);
        // Placeholder tags come from the tag_items string array by position; index 0 is never
        // substituted.
        List<String> tagsArray = Arrays.asList(getResources().getStringArray(R.array.tag_items));

        // Net effect of the six steps: tag 1 becomes the customer's first name, tag 2 the last
        // name, tags 3 and 4 are removed, tag 5 becomes the company name and tag 6 the owner name.
        // Each else branch replaces a tag the body does not contain, which leaves the body
        // unchanged.
        if (smsOriginalBody.contains(tagsArray.get(1))) {
            smsOriginalBody= smsOriginalBody.replace(tagsArray.get(1), mFirstNameBox.getText().toString().trim());
        } else {
            smsOriginalBody=smsOriginalBody.replace(tagsArray.get(1), "");
        }

        if (smsOriginalBody.contains(tagsArray.get(2))) {
            smsOriginalBody=smsOriginalBody.replace(tagsArray.get(2), mLastNameBox.getText().toString().trim());
        } else {
            smsOriginalBody=smsOriginalBody.replace(tagsArray.get(2), "");
        }

        if (smsOriginalBody.contains(tagsArray.get(3))) {
            smsOriginalBody=smsOriginalBody.replace(tagsArray.get(3), "");
        } else {
            smsOriginalBody=smsOriginalBody.replace(tagsArray.get(3), "");
        }

        if (smsOriginalBody.contains(tagsArray.get(4))) {
            smsOriginalBody=smsOriginalBody.replace(tagsArray.get(4), "");
        } else {
            smsOriginalBody=smsOriginalBody.replace(tagsArray.get(4), "");
        }

        if (smsOriginalBody.contains(tagsArray.get(5))) {
            smsOriginalBody=smsOriginalBody.replace(tagsArray.get(5), companyName);
        } else {
            smsOriginalBody=smsOriginalBody.replace(tagsArray.get(5),"");
        }

        if (smsOriginalBody.contains(tagsArray.get(6))) {
            smsOriginalBody=smsOriginalBody.replace(tagsArray.get(6), userName);
        } else {
            smsOriginalBody=smsOriginalBody.replace(tagsArray.get(6), "");
        }
        // The user's SMS signature from Utilities is appended after substitution, so any tags
        // inside the signature are not replaced.
        strSMSBody=smsOriginalBody+ Utilities.getUserSMSSentSignature(mSharedPrefs);
        JSONObject jsonObject =new JSONObject();
        // If any put fails, the exception is swallowed and this entry is not added, because the
        // append is the last step in the try block.
        try {
            jsonObject.put("CustomerId",customerId);
            jsonObject.put("MobileNumber",mobileNumber);
            jsonObject.put("SMSBody",strSMSBody);
            jsonObject.put("DateTimeToSchedule",dateOfReminderToSchedule);
            jsonObject.put("SMSType",eventId);
            mRemindersArray.put(jsonObject);
        } catch (JSONException e) {
        }
    }

    /**
     * Opens the system contact picker when READ_CONTACTS is held. Otherwise, if the system says a
     * rationale should be shown, as it does after an earlier refusal, it sends the user to this
     * app's settings page. If not, it requests the permission, and onRequestPermissionsResult
     * opens the picker once it is granted.
     */
    public void pickClientFromPhoneBook(){
        // Clears any earlier contact so a new pick starts fresh.
        mContactModel = null;
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_CONTACTS)){
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else{
                ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_ID_READ_CONTACTS);
            }
        }else{
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickerIntent,CONTACT_PICKER_RESULT);
        }
    }

    /**
     * Handles only the contacts permission code. An empty result array, as when the request is
     * interrupted, counts as a refusal and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {case REQUEST_ID_READ_CONTACTS:
            if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickerIntent,CONTACT_PICKER_RESULT);
            }else{
                Toast.makeText(getContext(), R.string.alert_permission_not_granted,Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    /**
     * Reads the picked contact's name, birthday, anniversary, phone numbers, emails, postal
     * addresses and photo into mContactModel. When any of the three lists holds more than one
     * distinct value, the user chooses through ContactChoiceDialog; otherwise the form is filled
     * directly with the values read. Any exception during the queries is shown as a toast, and the
     * method still continues to that last step with whatever was gathered.
     */
    @SuppressLint("Range")
    private void contactPicked(Intent data) {
        String mContactPhoneNumbers="", mContactEmailIds="",mContactAddress="";
        String contactBirthDate = "";
        String contactAnniversaryDate = "";
        String contactName="";
        mContactModel=new ContactModel();
        ContentResolver contentResolver =getActivity().getContentResolver();
        try {
            Uri uri = data.getData();
            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            // Only the first row of the picked Uri is read; its _ID is the key for all the data
            // queries that follow.
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contactName=contactName.trim();

                String CONTACT_EVENT_MIME_TYPE = ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE;
                // Selects data rows of the event MIME type whose type column, data2, equals the
                // birthday type, for the picked contact id bound to the placeholder.
                String BIRTH_DAY = "data2="+  ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY +
                        " and " + ContactsContract.Data.MIMETYPE + " = '"+ CONTACT_EVENT_MIME_TYPE + "'" +
                        " and " + ContactsContract.Data.CONTACT_ID + " = ?";

                String[] returnEventsColumns = {
                        ContactsContract.CommonDataKinds.Event.START_DATE,
                        ContactsContract.CommonDataKinds.Event.TYPE,
                        ContactsContract.CommonDataKinds.Event.MIMETYPE
                };


                Cursor birthDayCursor= contentResolver.query(ContactsContract.Data.CONTENT_URI, returnEventsColumns,BIRTH_DAY, new String[]{id}, ContactsContract.Contacts.DISPLAY_NAME);


                if(birthDayCursor!=null){

                    // When several birthday rows exist, the last one read wins.
                    while (birthDayCursor.moveToNext()) {
                        String birthday = birthDayCursor.getString(birthDayCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                        contactBirthDate=birthday;
                    }
                    mContactModel.setmContactBirthdate(contactBirthDate);
                }

                birthDayCursor.close();

                // Same selection with the anniversary type; again the last matching row wins.
                String ANNIVERSARY = "data2="+  ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY +
                        " and " + ContactsContract.Data.MIMETYPE + " = '"+ CONTACT_EVENT_MIME_TYPE + "'" +
                        " and " + ContactsContract.Data.CONTACT_ID +" = ?";


                Cursor anniversayCursor= contentResolver.query(ContactsContract.Data.CONTENT_URI, returnEventsColumns,ANNIVERSARY, new String[]{id}, ContactsContract.Contacts.DISPLAY_NAME);
                if(anniversayCursor!=null){

                    while (anniversayCursor.moveToNext()) {
                        String anniverdate = anniversayCursor.getString(anniversayCursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                        contactAnniversaryDate=anniverdate;

                    }
                    mContactModel.setContactAnniversarydate(contactAnniversaryDate);

                }
                anniversayCursor.close();
                mContactModel.setContactName(contactName);

                Cursor mPhoneNumber = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{id},
                        null);

                // Whitespace is stripped from each number and duplicates are skipped, so +1 555
                // 0100 and +15550100 count once. The variable keeps the last number read, which is
                // the only entry when the list ends with a single value.
                while (mPhoneNumber.moveToNext())
                {
                    String numbers = mPhoneNumber.getString(mPhoneNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    mContactPhoneNumbers = numbers.replaceAll("\\s+","");
                    if (!mContactModel.getContactNumberList().contains(mContactPhoneNumbers)) {
                        mContactModel.setContactNumber(mContactPhoneNumbers);
                    }
                }
                mPhoneNumber.close();

                Cursor mailId = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id},
                        null);

                // Emails are trimmed and de-duplicated the same way.
                while (mailId.moveToNext()){
                    String emails = mailId.getString(mailId.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    mContactEmailIds=emails.trim();
                    if (!mContactModel.getEmailIdsList().contains(mContactEmailIds)) {
                        mContactModel.setEmailId(mContactEmailIds);
                    }
                }
                mailId.close();

                Cursor mAddressCursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?",
                        new String[]{id},
                        null);

                while (mAddressCursor.moveToNext())
                {

                    String street = mAddressCursor.getString(mAddressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    // Each row starts from an empty address text, and the street is used first
                    // when present.
                    mContactAddress="";
                    if(street !=null){
                        mContactAddress=street;
                    }
                    // City, region, postcode and country are each appended after a comma and space
                    // when present; for example, street Main St with city Springfield and no other
                    // parts gives Main St, Springfield.
                    String city = mAddressCursor.getString(mAddressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    if(city !=null){
                        mContactAddress=mContactAddress+", "+city;
                    }
                    String state = mAddressCursor.getString(mAddressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    if(state !=null){
                        mContactAddress=mContactAddress+", "+state;
                    }
                    String postCode = mAddressCursor.getString(mAddressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    if(postCode !=null){
                        mContactAddress=mContactAddress+", "+postCode;
                    }
                    String country = mAddressCursor.getString(mAddressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                    if(country !=null){
                        mContactAddress=mContactAddress+", "+country;
                    }
                    mContactAddress=mContactAddress.trim();
                    // Identical addresses from several rows are kept once.
                    if (!mContactModel.getAddressList().contains(mContactAddress)) {
                        mContactModel.setAddress(mContactAddress);
                    }

                }
                mAddressCursor.close();
                // Requests the high-resolution contact photo where one exists; the stream is
                // closed only when it was opened.
                try { Uri thumbsUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(id));
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(), thumbsUri, true);
                    if (input != null) {
                        contactBitmap = BitmapFactory.decodeStream(input);
                        mContactModel.setContactImage(contactBitmap);
                        input.close();
                    }else{
                        contactBitmap = BitmapFactory.decodeStream(input);
                        mContactModel.setContactImage(contactBitmap);
                    }

                } catch (IOException e) { e.printStackTrace();
                }
            }
            cursor.close();

        } catch (Exception e) {
            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
        }

        // A list with more than one entry needs the user's choice. With at most one entry each,
        // the last values read in the loops are exactly those entries, or empty strings.
        if(mContactModel.getContactNumberList().size() > 1
                || mContactModel.getEmailIdsList().size() >1
                || mContactModel.getAddressList().size() > 1){
            ContactChoiceDialog contactChoiceDialog =new ContactChoiceDialog();
            contactChoiceDialog.show(getActivity().getSupportFragmentManager(),"choose_info_dialog");
        }else{
            setImportedContactInfo(contactName, mContactPhoneNumbers, mContactEmailIds,
                    mContactAddress,contactBirthDate,contactAnniversaryDate,contactBitmap);
        }
    }

    /**
     * Static so that ContactChoiceDialog can call it. It first resets the name, email and address
     * boxes, the date labels and the photo to their empty states; the mobile box is overwritten
     * afterwards and the note box is left as it is. It needs the edit page's views and
     * mSelfInstance to be set.
     */
    private static void setImportedContactInfo(String contactName,String mContactPhoneNumbers,
                                               String mContactEmailIds,String mContactAddress,String contactBirthDate,
                                               String contactAnniversaryDate,Bitmap contactBitmap){
        mFirstNameBox.setText("");
        mLastNameBox.setText("");
        mEmailBox.setText("");
        mAddressBox.setText("");
        mBirthdayTextView.setText(mSelfInstance.getResources().getString(R.string.label_add_birthday));
        mAnniversaryTextView.setText(mSelfInstance.getResources().getString(R.string.label_add_anniversary));
        mContactPhoto.setImageResource(R.drawable.ic_no_photo);
        mWishLayout.setVisibility(View.GONE);
        // Splits on single spaces. Two parts give first and last name; three or more give the
        // first two parts as first name and the last part as last name, so in A B C D the part C
        // is dropped. One part fills only the first name, and an empty name yields one empty part.
        String[] allPartsOfName = contactName.split(" ");
        if(allPartsOfName != null){
            if(allPartsOfName.length > 0){
                if(allPartsOfName.length==2) {
                    mFirstNameBox.setText(allPartsOfName[0]);
                    mLastNameBox.setText(allPartsOfName[1]);
                }else if(allPartsOfName.length >2){
                    mFirstNameBox.setText(allPartsOfName[0]+" "+allPartsOfName[1]);
                    mLastNameBox.setText(allPartsOfName[allPartsOfName.length-1]);
                }
                else{
                    mFirstNameBox.setText(allPartsOfName[0]);
                }
            }
        }
        mMobileNumberBox.setText(mContactPhoneNumbers);
        mEmailBox.setText(mContactEmailIds);
        mAddressBox.setText(mContactAddress);
        if(contactBitmap !=null){
            mContactPhoto.setImageBitmap(contactBitmap);
        }else{
            mContactPhoto.setImageResource(R.drawable.ic_no_photo);
        }

        // Contact event dates must be in year-month-day form with dashes. A value without the
        // year, or an empty string, fails to parse; the stack trace is printed, the add label set
        // above stays, and the calendar keeps its old value.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        if(contactBirthDate !=null){
            Date birthDate= null;
            try {
                birthDate = dateFormat.parse(contactBirthDate);
                mDayMonthFormatter.format(birthDate);
                mBirthDayCalendar.setTime(birthDate);
                mBirthdayTextView.setText(mSelfInstance.getResources().getString(R.string.label_birthday_on)+mDayMonthFormatter.format(birthDate));
                // A successfully parsed date shows the wish options.
                mWishLayout.setVisibility(View.VISIBLE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            // A null date clears the label and hides the wish options. The anniversary branch runs
            // after the birthday one, so its outcome decides the final visibility.
            mBirthdayTextView.setText("");
            mWishLayout.setVisibility(View.GONE);
        }

        if(contactAnniversaryDate !=null){
            Date anniversaryDate= null;
            try {
                anniversaryDate = dateFormat.parse(contactAnniversaryDate);
                mDayMonthFormatter.format(anniversaryDate);
                mAnniversaryCalendar.setTime(anniversaryDate);
                mAnniversaryTextView.setText(mSelfInstance.getResources().getString(R.string.label_anniversary_on)+mDayMonthFormatter.format(anniversaryDate));
                mWishLayout.setVisibility(View.VISIBLE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{

            mAnniversaryTextView.setText("");
            mWishLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the user pick one number, email and address when the picked contact has several. It
     * reads the static mContactModel, so it must be shown after contactPicked has filled it and
     * before anything clears it.
     */
    public static class ContactChoiceDialog extends DialogFragment{
        private ListView mNumberListView,mEmailListView,mAddressListView;
        private TextView mHeaderNumber,mHeaderEmail,mHeaderAddress;
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.mipmap.ic_launcher);

           View mContactListView =getActivity().getLayoutInflater().inflate(R.layout.choose_contact_info_layout,null);
           builder.setTitle(mContactModel.getContactName());
           mNumberListView =(ListView) mContactListView.findViewById(R.id.listview_number);
           mEmailListView =(ListView)mContactListView.findViewById(R.id.listview_email);
           mAddressListView =(ListView)mContactListView.findViewById(R.id.listview_address);
           mHeaderNumber =(TextView)mContactListView.findViewById(R.id.header_number);
           mHeaderEmail =(TextView)mContactListView.findViewById(R.id.header_email);
           mHeaderAddress =(TextView)mContactListView.findViewById(R.id.header_address);

            // Each section and its header appear only when that list has entries, with the first
            // entry preselected as the default choice.
            if(mContactModel.getContactNumberList().size() > 0){
                mHeaderNumber.setVisibility(View.VISIBLE);
                ArrayAdapter mNumberAdapter= new ArrayAdapter<>(getActivity(), R.layout.choose_list_item, R.id.text_item, mContactModel.getContactNumberList());
                mNumberListView.setAdapter(mNumberAdapter);
                mNumberListView.setItemChecked(0,true);
            }

            if(mContactModel.getEmailIdsList().size() > 0){
                mHeaderEmail.setVisibility(View.VISIBLE);
                ArrayAdapter mEmailAdapter= new ArrayAdapter<>(getActivity(), R.layout.choose_list_item, R.id.text_item, mContactModel.getEmailIdsList());
                mEmailListView.setAdapter(mEmailAdapter);
                mEmailListView.setItemChecked(0,true);
            }
            if(mContactModel.getAddressList().size() > 0){
                mHeaderAddress.setVisibility(View.VISIBLE);
                ArrayAdapter mAddressAdapter= new ArrayAdapter<>(getActivity(), R.layout.choose_list_item, R.id.text_item, mContactModel.getAddressList());
                mAddressListView.setAdapter(mAddressAdapter);
                mAddressListView.setItemChecked(0,true);
            }

            builder.setView(mContactListView);
            // The Ok button gets no listener here; onStart replaces its click handling.
            builder.setPositiveButton("Ok", null);

            return builder.create();
        }

        /**
         * Attaching the click listener to the positive button after the dialog exists replaces the
         * dialog's own handling, so the dialog closes only through the explicit dismiss call.
         * Cancelling by back or outside touch is turned off, leaving Ok as the way out.
         */
        @Override
        public void onStart() {
            super.onStart();
            AlertDialog d = (AlertDialog)getDialog();
            d.setCancelable(false);

            if (d != null) {
                Button ok = d.getButton(Dialog.BUTTON_POSITIVE);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String contactName=mContactModel.getContactName();
                        String bDate =mContactModel.getContactBirthdate();
                        String aDate =mContactModel.getContactAnniversarydate();
                        Bitmap contactImage = mContactModel.getContactImage();
                        // An empty list yields an empty string; otherwise the checked position
                        // selects the entry, starting from the first item preselected in
                        // onCreateDialog.
                        String mNumber = mContactModel.getContactNumberList().size() > 0 ? mContactModel.getContactNumberList().get(mNumberListView.getCheckedItemPosition()) :"";
                        String mEmail= mContactModel.getEmailIdsList().size() > 0 ? mContactModel.getEmailIdsList().get(mEmailListView.getCheckedItemPosition()) :"";
                        String mAddress = mContactModel.getAddressList().size() > 0 ? mContactModel.getAddressList().get(mAddressListView.getCheckedItemPosition()):"";
                        setImportedContactInfo(contactName,mNumber,mEmail,
                                mAddress,bDate,aDate,contactImage);
                        // The model is cleared after use, so the next pick builds a new one.
                        mContactModel=null;
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Any result other than RESULT_OK, for every request code, shows a cancelled toast. Camera and
     * gallery results go to setImageResult with flags 1 and 2; a contact result without data shows
     * the failure toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    setImageResult(data, 1);
                    break;
                case SELECT_FILE:
                    setImageResult(data, 2);
                    break;
                case CONTACT_PICKER_RESULT:
                    if(data !=null){
                        contactPicked(data);
                    }else{
                        Toast.makeText(getActivity(),R.string.alert_failed,Toast.LENGTH_LONG).show();
                    }

                    break;
            }

        }else{
            Toast.makeText(getActivity(),R.string.label_cancelled,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the chosen photo into mContactPhoto. Flag 2 takes the gallery Uri from the intent;
     * flag 1 reads the file at mCurrentCapturedPath, where the camera wrote it, and ignores the
     * intent. Both paths downsample and rotate by EXIF, and report problems through mPhotoError,
     * which is toasted at the end when not empty.
     */
    private void setImageResult(Intent data, int resultFlag) {
        mPhotoError = "";
        if (resultFlag == 2) {
            Uri selectedImage = data.getData();
            // The image's file path is looked up through the media store DATA column so that it
            // can be decoded from disk and its EXIF read.
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
            if (c != null) {
                int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                c.moveToFirst();
                String imagepath = c.getString(columnIndex);
                c.close();

                try {
                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                    // The first pass reads only the dimensions, without allocating pixels.
                    btmapOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagepath, btmapOptions);
                    int outWidth = btmapOptions.outWidth;
                    int outHeight = btmapOptions.outHeight;

                    // The sample size is the smaller of width and height divided by 500, using
                    // integer division. For a 4000 by 3000 image that is min(8, 6) = 6; the
                    // decoder rounds it down to a power of two, 4, giving 1000 by 750. Images
                    // under 1000 pixels on a side get 0 or 1, which means no subsampling.
                    int dym = outWidth / 500;
                    int dymH = outHeight / 500;
                    int dyMax = Math.min(dym, dymH);
                    btmapOptions.inJustDecodeBounds = false;
                    btmapOptions.inSampleSize = dyMax;
                    btmapOptions.inPurgeable = true;
                    contactBitmap = BitmapFactory.decodeFile(imagepath, btmapOptions);

                    ExifInterface exif = new ExifInterface(imagepath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    Matrix matrix = new Matrix();
                    // EXIF orientations 6, 3 and 8 mean the picture must be turned 90, 180 and 270
                    // degrees clockwise to display upright; other values, including the default 1,
                    // leave it unrotated.
                    if (orientation == 6) {
                        matrix.postRotate(90);
                    } else if (orientation == 3) {
                        matrix.postRotate(180);
                    } else if (orientation == 8) {
                        matrix.postRotate(270);
                    }
                    contactBitmap = Bitmap.createBitmap(contactBitmap, 0, 0, contactBitmap.getWidth(), contactBitmap.getHeight(), matrix, true); // rotating image
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    contactBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
                    if (contactBitmap != null) {
                        mContactPhoto.setImageBitmap(contactBitmap);
                    }

                } catch (Exception e) {
                    // Any failure ends here, including a decode that returned no bitmap, with the
                    // message recorded for the toast.
                    contactBitmap = null;
                    mPhotoError = "@FromGallery Main exception: " + e.getMessage();
                }
            } else {
                // A null cursor is reported as an empty cursor.
                contactBitmap = null;
                mPhotoError = "@FromGallery : Cursor is Empty";
            }

        } else if (resultFlag == 1) {

            try {
                BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                btmapOptions.inJustDecodeBounds = true;
                // Same two-pass decode, sampling and rotation as the gallery path, using the file
                // the camera wrote.
                BitmapFactory.decodeFile(mCurrentCapturedPath, btmapOptions);
                int outWidth = btmapOptions.outWidth;
                int outHeight = btmapOptions.outHeight;

                int dym = outWidth / 500;
                int dymH = outHeight / 500;
                int dyMax = Math.min(dym, dymH);
                btmapOptions.inJustDecodeBounds = false;
                btmapOptions.inSampleSize = dyMax;
                btmapOptions.inPurgeable = true;
                contactBitmap = BitmapFactory.decodeFile(mCurrentCapturedPath, btmapOptions);
                ExifInterface exif = new ExifInterface(mCurrentCapturedPath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                Matrix matrix = new Matrix();
                if (orientation == 6) {
                    matrix.postRotate(90);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                }
                // rotating image
                contactBitmap = Bitmap.createBitmap(contactBitmap, 0, 0, contactBitmap.getWidth(), contactBitmap.getHeight(), matrix, true);

                if (contactBitmap != null) {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    contactBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
                    mContactPhoto.setImageBitmap(contactBitmap);
                }
            } catch (Exception e) {
                contactBitmap = null;
                mPhotoError = "@FromCamera Main : " + e.getMessage();
            }
        }

        if (mPhotoError.length() > 0) {
            Toast.makeText(getActivity(), mPhotoError, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks, in one request with code MULTIPLE_PERMISSIONS, for each permission in
     * permissionsToCheck that is not yet held, and returns false if any was missing; it returns
     * true only when all are already granted. The request goes through the hosting activity, and
     * the caller in CustomersFragment.onClick opens the photo dialog without waiting for the
     * answer.
     */
    private static boolean allPermissionsGranted() {
        // we will save the permissions we need to ask from the user in this list.
        List<String> permissionsNeeded = new ArrayList<>();
        for (String p : permissionsToCheck) {
            int result = ContextCompat.checkSelfPermission(mSelfInstance, p);
            if (result != PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(p);
        }
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(mSelfInstance, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }



    /**
     * Shows a dialog offering take photo, choose from library and cancel, matching the chosen item
     * by comparing its text with the same string resources. Each source first checks its own
     * permission, camera for the photo and read storage for the library. When that permission is
     * missing, it shows a toast and opens this app's settings page instead.
     */
    private static void selectAttachmentImage() {
        final CharSequence[] items = {mSelfInstance.getString(R.string.take_photo), mSelfInstance.getString(R.string.choose_library),
                mSelfInstance.getString(R.string.label_cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(mSelfInstance);
        builder.setTitle(mSelfInstance.getString(R.string.photo_source));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Cleared on every choice; createImageFile sets it again only when the camera path
                // creates a file.
                mCurrentCapturedPath = "";
                if (items[item].equals(mSelfInstance.getString(R.string.take_photo))) {
                    if (ContextCompat.checkSelfPermission(mSelfInstance, android.Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(mSelfInstance,mSelfInstance.getString(R.string.enable_camera_and_storage), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mSelfInstance.getPackageName(), null));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mSelfInstance.startActivity(intent);
                    } else {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Ensure that there's a camera activity to handle the intent
                        if (takePictureIntent.resolveActivity(mSelfInstance.getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                photoFile = createImageFile();
                            } catch (IOException ex) {
                                Toast.makeText(mSelfInstance,ex.toString(),Toast.LENGTH_LONG).show();
                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // The camera app writes the full picture to this file, and the
                                // result handler reads it from mCurrentCapturedPath; the capture
                                // is launched through the hosting activity with REQUEST_CAMERA.
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                                mSelfInstance.startActivityForResult(takePictureIntent, REQUEST_CAMERA);

                            }
                        } else {
                            Toast.makeText(mSelfInstance, "Not Resolved!", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (items[item].equals(mSelfInstance.getString(R.string.choose_library))) {

                    if (ContextCompat.checkSelfPermission(mSelfInstance, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(mSelfInstance, mSelfInstance.getString(R.string.enable_camera_and_storage), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mSelfInstance.getPackageName(), null));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mSelfInstance.startActivity(intent);
                    } else {
                        // Gallery pick limited to images, offered through a chooser and launched
                        // through the hosting activity with SELECT_FILE.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        mSelfInstance.startActivityForResult(
                                Intent.createChooser(intent, mSelfInstance.getString(R.string.select_photo)),
                                SELECT_FILE);
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Creates an empty, uniquely named file in the shared Pictures directory. The name is JPG_,
     * then a yyyyMMdd_HHmmss timestamp, an underscore, digits added by createTempFile, and .jpg.
     * Its path is stored in mCurrentCapturedPath for the camera result, and an IOException from
     * creation is shown as a toast by the caller.
     */
    private static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName, ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        mCurrentCapturedPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Edit tab: binds the static form views, fills them from the database for mClientId, and opens
     * the date, time, photo and subscription dialogs. Because the views are static, the last
     * created instance is the one validateAndSaveData reads.
     */
    public static class CustomersFragment extends Fragment implements View.OnClickListener {

        public CustomersFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_add_edit_client, container, false);
            mFirstNameBox = rootView.findViewById(R.id.first_name);
            mLastNameBox = rootView.findViewById(R.id.last_name);
            mMobileNumberBox = rootView.findViewById(R.id.mobile);
            mEmailBox = rootView.findViewById(R.id.email);
            mAddressBox = rootView.findViewById(R.id.address);
            mNoteBox = rootView.findViewById(R.id.note);
            mContactPhoto = rootView.findViewById(R.id.contactImage);
            mBirthdayTextView = rootView.findViewById(R.id.birth_date);
            mAnniversaryTextView = rootView.findViewById(R.id.anniversary_date);
            mWishLayout = rootView.findViewById(R.id.wishes_layout);
            mWishCheckBox = rootView.findViewById(R.id.wish_check);
            mWishTimeTextView = rootView.findViewById(R.id.wish_time);
            // Shows the current wish time, 09:00 by default from onAttach, in the user's time
            // format; getClientDetailsForEdit may overwrite it.
            mWishTimeTextView.setText(mTimeFormatter.format(mWishTimeCalendar.getTime()));
            mBirthdayTextView.setOnClickListener(this);
            mAnniversaryTextView.setOnClickListener(this);
            mWishCheckBox.setOnClickListener(this);
            mWishTimeTextView.setOnClickListener(this);
            mContactPhoto.setOnClickListener(this);
            // For a new client, the mobile box is prefilled with a plus sign and the country code
            // from Utilities, for example +44, or with just + when no positive code is found.
            if (mClientId == 0) {
                int currentCountryCode = Utilities.getCurrentCountryCode(getActivity());
                if (currentCountryCode > 0) {
                    mMobileNumberBox.setText("+" + currentCountryCode);
                } else {
                    mMobileNumberBox.setText("+");
                }
            }

            // The activity title follows the typed first name and falls back to the edit customer
            // title when the name is blank.
            mFirstNameBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (s.toString().trim().length() > 0) {
                        getActivity().setTitle(s.toString().trim());
                    } else {
                        getActivity().setTitle(getString(R.string.title_edit_customer));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Loading happens after the listeners are attached, so setting the first name from the
            // database also sets the title.
            getClientDetailsForEdit();
            return rootView;
        }

        /**
         * Fills the form from the client row for mClientId; with no matching row, the form keeps
         * its defaults. It then reads the client's first event alarm and, if its time is positive,
         * checks the wish box and copies that alarm's hour and minute into the wish time. It opens
         * and closes the database itself.
         */
        private void getClientDetailsForEdit(){

            Cursor cursor;
            mDbAdapter.open();
            cursor=mDbAdapter.getClientDetails(mClientId);
            if(cursor!=null) {

                if (cursor.moveToFirst()) {
                    mFirstNameBox.setText(cursor.getString(cursor.getColumnIndex("firstName")));
                    mLastNameBox.setText(cursor.getString(cursor.getColumnIndex("lastName")));
                    mMobileNumberBox.setText(cursor.getString(cursor.getColumnIndex("mobileNumber")));
                    mEmailBox.setText(cursor.getString(cursor.getColumnIndex("email")));
                    mAddressBox.setText(cursor.getString(cursor.getColumnIndex("address")));
                    mNoteBox.setText(cursor.getString(cursor.getColumnIndex("note")));
                    strContactImage = cursor.getString(cursor.getColumnIndex("photoPath"));
                    long birthDate =cursor.getLong(cursor.getColumnIndex("birthDate"));
                    long anniDate =cursor.getLong(cursor.getColumnIndex("anniversaryDate"));

                    // An empty photo text means no photo. Otherwise, the Base64 text stored by
                    // validateAndSaveData is decoded and loaded by Glide, with the placeholder
                    // shown meanwhile; a decode failure is caught and ignored.
                    if (strContactImage.equals("")) {
                        mContactPhoto.setImageResource(R.drawable.ic_no_photo);
                    } else {
                        try {
                            byte[] decodedString = Base64.decode(strContactImage, Base64.DEFAULT);
                            Glide.with(getActivity()).load(decodedString).asBitmap().placeholder(R.drawable.ic_no_photo).into(mContactPhoto);
                        } catch (Exception e) {
                            e.toString();
                        }
                    }
                    // Stored dates are 0 when unset, so only positive values fill the calendar and
                    // label and show the wish options.
                    if(birthDate > 0 ){
                        mBirthDayCalendar.setTimeInMillis(birthDate);
                        mBirthdayTextView.setText(getString(R.string.label_birthday_on)+mDayMonthFormatter.format(birthDate));
                        mWishLayout.setVisibility(View.VISIBLE);
                    }
                    if(anniDate > 0 ){
                        mAnniversaryCalendar.setTimeInMillis(anniDate);
                        mAnniversaryTextView.setText(getString(R.string.label_anniversary_on)+mDayMonthFormatter.format(anniDate));
                        mWishLayout.setVisibility(View.VISIBLE);
                    }

                    // Only the first alarm row is used. Both event alarms are created with the
                    // same wish hour and minute, so either one gives the same wish time.
                    Cursor alarmCursor =mDbAdapter.getEventSMSAlarmOfClient(mClientId);
                    long remindertime=0;
                    if(alarmCursor!=null) {
                        if (alarmCursor.moveToFirst()){
                        remindertime =alarmCursor.getLong(alarmCursor.getColumnIndex("alarmTime"));
                        } if (!alarmCursor.isClosed()) { alarmCursor.close(); }

                    }
                    if(remindertime > 0){
                        mWishCheckBox.setChecked(true);
                        mWishTimeTextView.setText(mTimeFormatter.format(remindertime));
                        Calendar reminderCalendar=Calendar.getInstance();
                        reminderCalendar.setTimeInMillis(remindertime);
                        int remiderHour=reminderCalendar.get(Calendar.HOUR_OF_DAY);
                        int reminderMinute=reminderCalendar.get(Calendar.MINUTE);
                        // Only hour and minute are copied; the wish calendar's date stays as set
                        // in onAttach.
                        mWishTimeCalendar.set(Calendar.HOUR_OF_DAY,remiderHour);
                        mWishTimeCalendar.set(Calendar.MINUTE,reminderMinute);

                    }

                }if (!cursor.isClosed()) { cursor.close(); }
            }
            mDbAdapter.close();

        }

        /**
         * Birthday and anniversary open the same date picker, told apart by the birthday flag in
         * its arguments. The photo click asks for missing permissions and opens the source dialog
         * right away. Checking the wish box is allowed only when a subscription expiry date is
         * stored; with 0, the box is unchecked again and the subscribe dialog opens. Unchecking is
         * always allowed.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.birth_date:
                    DatePickerFragment dobDatePickerFragment = new DatePickerFragment();
                    Bundle dateBundle=new Bundle();
                    dateBundle.putBoolean("birthday",true);
                    dobDatePickerFragment.setArguments(dateBundle);
                    dobDatePickerFragment.show(getFragmentManager(), "date_picker");
                    break;
                case R.id.anniversary_date:
                    DatePickerFragment anniDatePickerFragment = new DatePickerFragment();
                    Bundle anniBundle=new Bundle();
                    anniBundle.putBoolean("birthday",false);
                    anniDatePickerFragment.setArguments(anniBundle);
                    anniDatePickerFragment.show(getFragmentManager(), "date_picker");
                    break;
                case R.id.contactImage:
                    allPermissionsGranted();
                    selectAttachmentImage();
                    break;
                case R.id.wish_check:
                    if(mWishCheckBox.isChecked()){
                        long expiryDate = mSharedPrefs.getLong("in_app_expiry_date", 0);
                        if(expiryDate ==0){
                            mWishCheckBox.setChecked(false);
                            SubscribeNowDialog iSubscribeDialog = new SubscribeNowDialog();
                            iSubscribeDialog.show(getFragmentManager(),"subscribe_dialog");
                        }
                    }
                    break;

                case R.id.wish_time:
                    DialogFragment newFragment = new TimePickerFragment();
                    newFragment.show(getFragmentManager(), "time_picker");
                    break;
            }
        }

        /**
         * Picks the wish time, starting from the stored hour and minute and using the 12- or
         * 24-hour clock chosen in onAttach. Setting a time also checks the wish box, but only when
         * a subscription expiry date is stored, matching the rule in onClick.
         */
        public static class TimePickerFragment extends DialogFragment
                implements TimePickerDialog.OnTimeSetListener {

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // Use the stored wish time as the default values for the picker
                int hour = mWishTimeCalendar.get(Calendar.HOUR_OF_DAY);
                int minute = mWishTimeCalendar.get(Calendar.MINUTE);

                // Create a new instance of TimePickerDialog and return it
                return new TimePickerDialog(getActivity(), this, hour, minute,
                        mIs24HourFormat);
            }

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mWishTimeCalendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
                mWishTimeCalendar.set(Calendar.MINUTE,minute);
                mWishTimeTextView.setText(mTimeFormatter.format(mWishTimeCalendar.getTime()));
                long subscriptionExpiredDate = mSharedPrefs.getLong("in_app_expiry_date", 0);
                if(subscriptionExpiredDate > 0 ){
                    mWishCheckBox.setChecked(true);
                }
            }
        }

        /**
         * Picks the birthday or the anniversary, chosen by the birthday argument, which defaults
         * to true, starting from that calendar's current value. Setting a date updates the
         * calendar and label and shows the wish options.
         */
        public static class DatePickerFragment extends DialogFragment
                implements DatePickerDialog.OnDateSetListener {
        /**
         * Read from the arguments in onCreateDialog and used in onDateSet to choose which calendar
         * to change.
         */
        private boolean isThisBirthDate;
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {

                Bundle mArgs =getArguments();
                int year,month,day;
                isThisBirthDate =mArgs.getBoolean("birthday",true);
                if(isThisBirthDate){
                    year=mBirthDayCalendar.get(Calendar.YEAR);
                    month=mBirthDayCalendar.get(Calendar.MONTH);
                    day=mBirthDayCalendar.get(Calendar.DATE);
                }else{
                    year=mAnniversaryCalendar.get(Calendar.YEAR);
                    month=mAnniversaryCalendar.get(Calendar.MONTH);
                    day=mAnniversaryCalendar.get(Calendar.DATE);
                }
                return new DatePickerDialog(getActivity(), this, year, month, day);
            }

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
               if(isThisBirthDate){
                   mBirthDayCalendar.set(Calendar.DATE,day);
                   mBirthDayCalendar.set(Calendar.MONTH,month);
                   mBirthDayCalendar.set(Calendar.YEAR,year);
                   mBirthdayTextView.setText(getString(R.string.label_birthday_on)+mDayMonthFormatter.format(mBirthDayCalendar.getTime()));
               }else{
                   mAnniversaryCalendar.set(Calendar.DATE,day);
                   mAnniversaryCalendar.set(Calendar.MONTH,month);
                   mAnniversaryCalendar.set(Calendar.YEAR,year);
                   mAnniversaryTextView.setText(getString(R.string.label_anniversary_on)+mDayMonthFormatter.format(mAnniversaryCalendar.getTime()));
               }
                mWishLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * History tab: lists every appointment of mClientId from the database as inflated rows, with
     * their count and the sum of their bill amounts. With no rows, the not-found text and hidden
     * sections stay as laid out.
     */
    public static class AppointmentsFragment extends Fragment{
        private ViewGroup mAppointmentsContainer;
        private TextView mNotFoundTextView;
        private TextView mTotalCountTextView,mTotalAmountTextView;
        private RelativeLayout mAmountLayout;
        public AppointmentsFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_customer_history, container, false);
            mAppointmentsContainer =rootView.findViewById(R.id.appointments_container);
            mNotFoundTextView =rootView.findViewById(R.id.not_found);
            mAmountLayout = rootView.findViewById(R.id.amount_layout);
            mTotalAmountTextView =rootView.findViewById(R.id.total_amount);
            mTotalCountTextView =rootView.findViewById(R.id.total_count);
            getCustomerAppointmentHistory();
            return rootView;
        }

        /**
         * Builds an Appointment for each cursor row, formats its date parts and time range, adds
         * its bill amount to the total and inflates its row at the next position, so rows keep the
         * cursor's order.
         */
        private void getCustomerAppointmentHistory(){
            Cursor cursor;
            mDbAdapter.open();
            cursor=mDbAdapter.getCustomerAppointmentHistory(mClientId);
            long long_tempAmount;
            long totalAmount=0;
            if(cursor!=null){
                if(cursor.moveToFirst()){
                    Appointment mAppointment;
                    SimpleDateFormat full_date_formatter = AppController.getInstance().getFullDateTimeFormatter();
                    int mPosition =0;
                    do {
                        mAppointment =new Appointment();
                        mAppointment.setAppointmentId(cursor.getInt(cursor.getColumnIndex("appointmentId")));
                        mAppointment.setAppointmentTime(cursor.getLong(cursor.getColumnIndex("appointmentTime")));
                        mAppointment.setAppointmentStatus(cursor.getInt(cursor.getColumnIndex("status")));

                        int duration ;
                        String serviceName;
                        duration =cursor.getInt(cursor.getColumnIndex("otherServiceDuration"));
                        serviceName =cursor.getString(cursor.getColumnIndex("otherServiceLabel"));
                        // A nonzero custom service duration means the appointment used a custom
                        // service, whose label and duration are used; otherwise the regular
                        // service's duration and name apply.
                        if(duration==0){
                            duration =cursor.getInt(cursor.getColumnIndex("duration"));
                            serviceName =cursor.getString(cursor.getColumnIndex("serviceName"));
                        }
                        mAppointment.setServiceName(serviceName);
                        mAppointment.setServiceColorCode(cursor.getString(cursor.getColumnIndex("color")));
                        mAppointment.setNote(cursor.getString(cursor.getColumnIndex("note")));
                        mAppointment.setCompletedNote(cursor.getString(cursor.getColumnIndex("completedNote")));
                        mAppointment.setBillAmount(cursor.getString(cursor.getColumnIndex("billAmount")));

                        // The full date-time formatter's output is split on dashes and read as
                        // month, weekday, day and year in that order, so its pattern must produce
                        // exactly those four dash-separated parts.
                        String[] parsedString =full_date_formatter.format(mAppointment.getAppointmentTime()).split("-");
                        mAppointment.setMonth(parsedString[0]);
                        mAppointment.setWeekDay(parsedString[1]);
                        mAppointment.setDay(parsedString[2]);
                        mAppointment.setYear(parsedString[3]);

                        // The end time is the start plus the duration in minutes; for example, a
                        // 10:00 start with 45 minutes shows 10:00 to 10:45 in the user's time
                        // format.
                        Calendar toCalendar =Calendar.getInstance();
                        toCalendar.setTimeInMillis(mAppointment.getAppointmentTime());
                        toCalendar.add(Calendar.MINUTE,duration);

                        mAppointment.setTime(mTimeFormatter.format(mAppointment.getAppointmentTime())+"  "+getString(R.string.label_to)+"  "+mTimeFormatter.format(toCalendar.getTime()));
                        // Amounts are parsed as whole numbers; text such as 12.50, an empty string
                        // or null fails to parse and adds 0. Every row adds to the total, whatever
                        // its status.
                        long_tempAmount =0;
                        try{
                            long_tempAmount = Long.parseLong(mAppointment.getBillAmount());
                        }catch (NumberFormatException nfe){
                        }
                        totalAmount=totalAmount+long_tempAmount;
                        addItemToAppointmentContainer(mAppointment,mPosition);
                        mPosition++;
                    }while (cursor.moveToNext());
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            mDbAdapter.close();

            // The count shown is the number of rows in the container. The total follows the label,
            // the currency symbol and a space, so amounts 100 and 50 show $ 150 with the default
            // symbol.
            if (mAppointmentsContainer.getChildCount() > 0) {
                mNotFoundTextView.setVisibility(View.GONE);
                mAppointmentsContainer.setVisibility(View.VISIBLE);
                mAmountLayout.setVisibility(View.VISIBLE);
                mTotalAmountTextView.setText(getString(R.string.label_total_amount)+mCurrencySymbol+" "+totalAmount);
                mTotalCountTextView.setText(String.valueOf(mAppointmentsContainer.getChildCount()));
            }
        }

        /**
         * Inflates one history row and inserts it at listPosition. For a completed appointment,
         * the time is struck through, the bill amount is shown and a non-empty completion note
         * replaces the note. A cancelled one has only its time struck through. The appointment
         * object is stored as the row's tag.
         */
        private void addItemToAppointmentContainer(Appointment appointment,int listPosition) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ViewGroup inflatedLayout = (ViewGroup) inflater.inflate(R.layout.customer_history_item, mAppointmentsContainer, false);
            LinearLayout itemView =(LinearLayout)inflatedLayout.findViewById(R.id.appointment_item_layout) ;
            TextView fromTime = (TextView) inflatedLayout.findViewById(R.id.from_time);
            TextView amount = (TextView) inflatedLayout.findViewById(R.id.amount);
            View service_color = inflatedLayout.findViewById(R.id.service_color);
            TextView appointmentStatus = (TextView) inflatedLayout.findViewById(R.id.appointment_status);

            // status 1 = pending, 2 = completed, otherwise cancelled
            if(appointment.getAppointmentStatus() == 1){
                appointmentStatus.setBackgroundResource(R.drawable.circle_blue);
                appointmentStatus.setText(getString(R.string.label_pending));
            }else if(appointment.getAppointmentStatus() == 2){
                if(appointment.getCompletedNote()!=null){
                    if(appointment.getCompletedNote().length()>0){
                        appointment.setNote(appointment.getCompletedNote());
                    }
                }
                appointmentStatus.setBackgroundResource(R.drawable.circle_green);
                appointmentStatus.setText(getString(R.string.label_complete));
                fromTime.setPaintFlags(fromTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                amount.setText(mCurrencySymbol+" "+appointment.getBillAmount());
                amount.setVisibility(View.VISIBLE);
            }else{
                appointmentStatus.setBackgroundResource(R.drawable.circle_red);
                appointmentStatus.setText(getString(R.string.label_cancelled));
                fromTime.setPaintFlags(fromTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // The service colour must be in a form Color.parseColor accepts, such as #RRGGBB.
            service_color.setBackgroundColor(Color.parseColor(appointment.getServiceColorCode()));

            TextView date_month =(TextView) inflatedLayout.findViewById(R.id.month);
            TextView date_day =(TextView) inflatedLayout.findViewById(R.id.day);
            TextView date_week_day =(TextView) inflatedLayout.findViewById(R.id.week_day);
            TextView date_year =(TextView) inflatedLayout.findViewById(R.id.year);

            TextView service =(TextView) inflatedLayout.findViewById(R.id.appointment_service);
            TextView noteView = (TextView) inflatedLayout.findViewById(R.id.note);

            date_month.setText(appointment.getMonth());
            date_week_day.setText(appointment.getWeekDay());
            date_day.setText(appointment.getDay());
            date_year.setText(appointment.getYear());

            fromTime.setText(appointment.getTime());
            service.setText(appointment.getServiceName());
            // The note is shown only when non-empty, which needs a non-null note from the cursor.
            if(appointment.getNote().length() > 0){
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(appointment.getNote());
            }else{
                noteView.setVisibility(View.GONE);
            }
            itemView.setTag(appointment);
            mAppointmentsContainer.addView(inflatedLayout,listPosition);
        }
    }

    /**
     * SubscribeNowDialog callback: opens the premium details screen.
     */
    @Override
    public void onTapSubscribeNow() {
        Intent intent = new Intent(getActivity(), PremiumDetailsActivity.class);
        startActivity(intent);
    }

    /**
     * Serves the two tabs: position 0 is the history page and any other position the edit page.
     * FragmentPagerAdapter calls getItem only when the child manager does not already hold a page
     * for that position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:return new AppointmentsFragment();

                default: return new CustomersFragment();
            }
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles for the two tabs; any other position has no title.
            switch (position) {

                case 0:
                    return getString(R.string.label_history);
                case 1:
                    return getString(R.string.label_edit);
            }
            return null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
    @Override
    public void onPageSelected(int position) { }
    @Override
    public void onPageScrollStateChanged(int state) { }
}
