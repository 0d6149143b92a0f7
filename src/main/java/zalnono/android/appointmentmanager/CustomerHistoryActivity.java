/*
 * Shows one customer in two swipeable pages: a history of their appointments with a bill total,
 * and an edit form that can be filled from the phone book or a photo source. The activity and its
 * static nested fragments and dialogs share state through static fields. onCreate resets those
 * fields, and the edit fragment fills them with its views. Saving checks the form and updates the
 * client row. It then deletes and rebuilds the client's birthday and anniversary SMS alarms and
 * history rows, and passes queued reminder JSON, or a delete request, to SyncSMSRemindersService.
 */
package zalnono.android.appointmentmanager;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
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
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
 * Acts as the pager's page-change listener, which toggles the menu actions, and as the
 * SubscribeListener, which opens the premium screen.
 */
public class CustomerHistoryActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, SubscribeNowDialog.SubscribeListener{

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * True when the saved time pattern has no 'a' marker; passed to the time picker so it opens in
     * the matching mode.
     */
    private static boolean mIs24HourFormat;
    /**
     * mCurrentCapturedPath is written by createImageFile and read by setImageResult after the
     * camera returns. mPhotoError holds the last photo failure text. mGender holds the checked
     * radio label, or the stored value on edit. strContactImage is the Base64 photo text read from
     * the database.
     */
    private static String mCurrentCapturedPath,mPhotoError,mGender,strContactImage;
    /**
     * Static so that the nested fragments, which assign them in onCreateView, and the activity's
     * save and import methods all work on the same widgets.
     */
    private static EditText mFirstNameBox, mLastNameBox, mMobileNumberBox, mEmailBox, mAddressBox, mNoteBox,mAgeTextView;

    private static CircleImageView mContactPhoto;
    private static RadioGroup mRadioGroupGender;
    /**
     * Opened and closed around each group of queries rather than held open for the activity's
     * life.
     */
    private static AppointmentManagerDatabase mDbAdapter;
    private static TextView mWishTimeTextView, mBirthdayTextView, mAnniversaryTextView;
    private static LinearLayout mWishLayout;
    /**
     * Client id taken from the launching intent extras. When it is 0, the form prefills a dialling
     * prefix and saving writes nothing.
     */
    private static int mClientId;
    private static CheckBox mWishCheckBox;
    /**
     * Birthday and anniversary calendars hold the picked dates. The wish calendar supplies the
     * year, hour and minute that saving combines with each event's month and day.
     */
    private static Calendar mBirthDayCalendar,mAnniversaryCalendar,mWishTimeCalendar;
    private static SimpleDateFormat mTimeFormatter,mDayMonthFormatter;
    /**
     * Set by the photo and contact paths; cleared at the start of every activity result.
     */
    private Bitmap contactBitmap;
    /**
     * Holds the last PNG encoding of the shown photo, written during save.
     */
    private static byte[] imageBytes;
    private ByteArrayOutputStream baos;
    private final static String IMAGE = "image/*";
    /**
     * Result codes for startActivityForResult. REQUEST_CAMERA shares its value with
     * REQUEST_ID_READ_CONTACTS, but that one is only used for a permission request, so the two
     * never meet in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1,SELECT_FILE = 2;
    /**
     * Camera permission request code, and the only code onRequestPermissionsResult acts on.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 300;
    /**
     * Server reminder payloads queued during one save. It stays null unless
     * composeEventReminderForServer ran, and save uses that null to choose between sending
     * reminders and sending a delete request.
     */
    private static JSONArray mRemindersArray;
    private static SimpleDateFormat mServerTimeFormatter;
    private static SharedPreferences mSharedPrefs;
    private static InputMethodManager mInputMethodManager;
    /**
     * Last age computed from the birthday picker; copied into the age box only when positive.
     */
    private static int mAge = 1;
    private static String mCurrencySymbol;
    /**
     * Lets the static fragments and setImportedContactInfo reach activity methods and resources;
     * replaced on every onCreate.
     */
    private static CustomerHistoryActivity mSelfInstance;
    /**
     * Assigned when the menu is inflated; null before that, which onPageSelected checks.
     */
    private static MenuItem mSaveMenuItem, mPhoneBookMenuItem;
    private static final int REQUEST_ID_READ_CONTACTS = 1;
    private static final int CONTACT_PICKER_RESULT = 1001;
    /**
     * Contact data gathered by contactPicked and read by ContactChoiceDialog. It is cleared when a
     * new pick starts and after the dialog's OK applies it.
     */
    private static ContactModel mContactModel;
    /**
     * Resets the static fields that could carry values from an earlier instance, then reads the
     * time format and currency preferences, sets the default wish time and reads the client id and
     * title from the extras. The pager is wired last, because the fragments it creates read these
     * statics as soon as they build their views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this,toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        mSelfInstance = this;
        mCurrentCapturedPath = "";
        mPhotoError = "";
        mGender = "";
        mRemindersArray = null;
        mServerTimeFormatter = null;
        String timeFormat = mSharedPrefs.getString(AppConstants.TIME_FORMAT, "hh:mm a");
        // A pattern containing the 'a' marker, such as the default 'hh:mm a', counts as 12-hour; a
        // pattern like 'HH:mm' gives 24-hour.
        if (timeFormat.contains("a")) {
            mIs24HourFormat = false;
        } else {
            mIs24HourFormat = true;
        }
        mCurrencySymbol = mSharedPrefs.getString(AppConstants.CURRENCY_SYMBOL,"$");
        // Day and full English month name only, so a stored birthday is shown without its year.
        mDayMonthFormatter = new SimpleDateFormat("dd - MMMM",Locale.ENGLISH);
        mTimeFormatter = AppController.getInstance().getUserTimeFormatter();
        mBirthDayCalendar = Utilities.getNormalizedDate();
        mAnniversaryCalendar = Utilities.getNormalizedDate();
        // Only the hour and minute matter for the wish. The edit page overwrites them from an
        // existing alarm when it loads.
        mWishTimeCalendar = Utilities.getNormalizedTime();
        mWishTimeCalendar.set(Calendar.HOUR_OF_DAY,9); // set default time as 9AM
        mWishTimeCalendar.set(Calendar.MINUTE,0);
        mInputMethodManager = AppController.getInstance().getInputManager();
        mDbAdapter = AppController.getInstance().getDbAdapter();
        mContactModel = null;
        Bundle clientBundle = getIntent().getExtras();
        // Without extras, neither the client id nor the title is set here.
        if (clientBundle!=null){
            mClientId = clientBundle.getInt(AppConstants.CLIENT_ID,0);
            String clientName = clientBundle.getString(AppConstants.CLIENT_FIRST_NAME, getString(R.string.title_edit_customer));
            setTitle(clientName);
        }

        // Page 0 is the appointment history and page 1 the edit form; see SectionsPagerAdapter.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // Registers this activity so onPageSelected can show the save and phone-book actions only
        // on the edit page.
        mViewPager.setOnPageChangeListener(this);

        // Builds a VM policy with no detections enabled and installs it, replacing any policy set
        // earlier for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The menu items exist only after onCreateOptionsMenu has run, which can happen after the
        // first page callback.
        if (mSaveMenuItem!=null&&mPhoneBookMenuItem!=null){
            // Page 0, the history list, has nothing to save or import, so both actions are hidden
            // there.
            if (position==0){
                mSaveMenuItem.setVisible(false);
                mPhoneBookMenuItem.setVisible(false);
            } else {
                mSaveMenuItem.setVisible(true);
                mPhoneBookMenuItem.setVisible(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_client_menu, menu);
        mPhoneBookMenuItem = menu.findItem(R.id.action_phonebook);
        mSaveMenuItem = menu.findItem(R.id.action_save);
        // Hidden at first because the pager opens on page 0; onPageSelected shows them when page 1
        // is chosen.
        mSaveMenuItem.setVisible(false);
        mPhoneBookMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id==R.id.action_save){
            validateAndSaveData();
            return true;
        }
        if (id==R.id.action_phonebook){
            pickClientFromPhoneBook();
            return true;
        }
        // The toolbar's up arrow closes the screen without saving.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the save action. It checks the form, writes the client through editClient and, on
     * success, rebuilds every birthday and anniversary alarm for the client before returning
     * RESULT_OK. Every field it reads is a static view assigned by CustomersFragment, so the edit
     * page must already have built its view.
     */
    private void validateAndSaveData(){
        long newRowId = 0;
        // Hides the keyboard first so the field errors and toasts that follow are not covered.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            mInputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        View view = null;
        boolean cancel = false;
        // Clears errors from an earlier attempt so only the field that fails now is marked.
        mFirstNameBox.setError(null);
        mLastNameBox.setError(null);
        mMobileNumberBox.setError(null);
        mEmailBox.setError(null);

        // Checks run in order and stop at the first failure: first name is required, then mobile,
        // then email. Only one field gets an error per attempt.
        String firstName = mFirstNameBox.getText().toString().trim();
        if (TextUtils.isEmpty(firstName)) {
            mFirstNameBox.setError(getString(R.string.alert_first_name));
            view = mFirstNameBox;
            cancel = true;
        } else {
            // An empty mobile is allowed. A non-empty one needs at least 8 characters after
            // trimming, so '+1234567' passes and '+123' fails.
            if (mMobileNumberBox.getText().toString().trim().length() > 0 && mMobileNumberBox.getText().toString().trim().length() < 8) {
                mMobileNumberBox.setError(getString(R.string.alert_mob_number));
                view = mMobileNumberBox;
                cancel = true;
            } else {
                // Email is optional; when present it must match the platform EMAIL_ADDRESS
                // pattern.
                if (mEmailBox.getText().toString().trim().length() > 0 && !isEmailValid(mEmailBox.getText().toString().trim())) {
                    mEmailBox.setError(getString(R.string.alert_email));
                    view = mEmailBox;
                    cancel = true;
                }
            }
        }
        if (cancel) {
            // view is always set when cancel is true, because each failing branch assigns both.
            view.requestFocus();
        } else {

            // Takes the bitmap currently shown in the photo view, whichever source put it there.
            Bitmap contactBitmap = ((BitmapDrawable) mContactPhoto.getDrawable()).getBitmap();
            String binaryImagePath = "";
            // If the view still shows the placeholder drawable, matched by constant state, the
            // client is saved with an empty photo string. Otherwise the bitmap is stored as Base64
            // text of a quality-100 PNG.
            if (mContactPhoto.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_no_photo).getConstantState()||contactBitmap==null) {
                binaryImagePath = "";
            } else {
                baos = new ByteArrayOutputStream();
                contactBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                imageBytes = baos.toByteArray();
                binaryImagePath = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            }

            // Zero means no date for both dates and no wish for both wish times; the checks after
            // the database write depend on that.
            long birthDateValue = 0;
            long annivDateValue = 0;
            long wishTime = 0,annivWishTime=0;
            Client clientDetails = new Client();
            clientDetails.setFirstName(mFirstNameBox.getText().toString().trim());
            clientDetails.setLastName(mLastNameBox.getText().toString().trim());
            clientDetails.setMobileNumber(mMobileNumberBox.getText().toString().trim());
            clientDetails.setGender(mGender);
            clientDetails.setEmail(mEmailBox.getText().toString().trim());
            clientDetails.setAddress(mAddressBox.getText().toString().trim());
            clientDetails.setNote(mNoteBox.getText().toString().trim());
            clientDetails.setPhotoPath(binaryImagePath);
            String ageText = mAgeTextView.getText().toString().trim();
            clientDetails.setAge(ageText);
            String BirthDate = mBirthdayTextView.getText().toString();
            // The label still contains the label_optional text when no date was chosen; in that
            // case the stored birth date is 0 and no wish is made.
            if (!BirthDate.contains(getString(R.string.label_optional))) {
                birthDateValue = mBirthDayCalendar.getTimeInMillis();
                clientDetails.setBirthDate(birthDateValue);
                // The wish keeps the wish calendar's year, hour and minute and takes the
                // birthday's month and day. Example: wish time 09:00 with a birthday whose month
                // and day already passed this year gives a moment before now, so it moves one year
                // ahead; a birthday still to come this year stays in this year.
                if (mWishCheckBox.isChecked()) {
                    Calendar wishTimeCale = Calendar.getInstance();
                    wishTimeCale.setTimeInMillis(mWishTimeCalendar.getTimeInMillis());
                    wishTimeCale.set(Calendar.MONTH,mBirthDayCalendar.get(Calendar.MONTH));
                    wishTimeCale.set(Calendar.DAY_OF_MONTH,mBirthDayCalendar.get(Calendar.DAY_OF_MONTH));
                    Calendar currTimeCale = Utilities.getNormalizedTime();
                    // Compared with Utilities.getNormalizedTime, so a birthday falling today with
                    // a wish time already passed also moves to next year.
                    if (wishTimeCale.getTimeInMillis()< currTimeCale.getTimeInMillis()){
                        wishTimeCale.add(Calendar.YEAR,1);
                    }
                    wishTime = wishTimeCale.getTimeInMillis();
                }
            } else {
                clientDetails.setBirthDate(birthDateValue);
            }
            String AnnivDate = mAnniversaryTextView.getText().toString();
            // Same rules as the birthday branch, using the anniversary's month and day.
            if (!AnnivDate.contains(getString(R.string.label_optional))) {
                annivDateValue = mAnniversaryCalendar.getTimeInMillis();
                clientDetails.setAnniversaryDate(annivDateValue);
                if (mWishCheckBox.isChecked()) {
                    Calendar wishTimeCale = Calendar.getInstance();
                    wishTimeCale.setTimeInMillis(mWishTimeCalendar.getTimeInMillis());
                    wishTimeCale.set(Calendar.MONTH,mAnniversaryCalendar.get(Calendar.MONTH));
                    wishTimeCale.set(Calendar.DAY_OF_MONTH,mAnniversaryCalendar.get(Calendar.DAY_OF_MONTH));
                    Calendar currTimeCale = Utilities.getNormalizedTime();
                    if (wishTimeCale.getTimeInMillis()< currTimeCale.getTimeInMillis()){
                        wishTimeCale.add(Calendar.YEAR,1);
                    }
                    annivWishTime = wishTimeCale.getTimeInMillis();
                }
            } else {
                clientDetails.setAnniversaryDate(annivDateValue);
            }
            clientDetails.setCreatedUpdatedDate(AppController.getInstance().getCurrentDateTime());

            // Only existing clients are written here. With id 0 nothing is stored, newRowId stays
            // 0, and the generic failure toast follows the 'No clientId found' toast.
            if (mClientId > 0) {
                clientDetails.setClientId(mClientId);
                mDbAdapter.open();
                newRowId = mDbAdapter.editClient(clientDetails);
                mDbAdapter.close();
            } else {
                Toast.makeText(CustomerHistoryActivity.this, "No clientId found !", Toast.LENGTH_SHORT).show();
            }
            // On success the old event alarms are removed before new ones are made, so repeated
            // saves never leave two sets of birthday or anniversary alarms for one client.
            if (newRowId > 0) {
                mDbAdapter.open();
                List<Integer> evtSMSAlarmList = mDbAdapter.getEventSMSAlarmsCodesOfClient(mClientId);
                // For each old alarm code, its history row and its scheduled alarm are removed;
                // the alarm rows themselves go in the single call after the loop.
                for (Integer alarmCode : evtSMSAlarmList) {
                    mDbAdapter.deleteMessageHistoryByCode(alarmCode);
                    Utilities.deactivateReminder(this, alarmCode, EventSMSAlarmReceiver.class);
                }
                mDbAdapter.deleteClientEventAlarms(mClientId);
                // Event id 1 is passed for the birthday and 2 for the anniversary;
                // setEventReminderSMSForCustomer turns these into message types 5 and 6.
                if (wishTime>0)
                {
                    setEventReminderSMSForCustomer(mClientId,wishTime,clientDetails.getBirthDate(),1);
                }
                if (annivWishTime>0)
                {
                    setEventReminderSMSForCustomer(mClientId,annivWishTime,clientDetails.getAnniversaryDate(),2);
                }
                mDbAdapter.close();
                // Non-null only when this save queued at least one reminder for the server, so the
                // service gets the new payloads. Otherwise a user with a positive online id sends
                // a delete request for this customer's reminders.
                if (mRemindersArray!=null){
                    Intent syncSMSService = new Intent(this, SyncSMSRemindersService.class);
                    syncSMSService.putExtra("reminder_event",mRemindersArray.toString());
                    startService(syncSMSService);
                } else if (mSharedPrefs.getInt("user_id_online",0)>0&&mClientId>0){
                    try {
                        // The delete request is an array holding one object with only CustomerId.
                        JSONObject remReminderObj = new JSONObject();
                        remReminderObj.put("CustomerId",mClientId);
                        JSONArray remArray = new JSONArray();
                        remArray.put(remReminderObj);
                        Intent syncSMSService = new Intent(this, SyncSMSRemindersService.class);
                        syncSMSService.putExtra("event_reminder_del",remArray.toString());
                        startService(syncSMSService);
                    } catch (JSONException e) {
                    }
                }
                // Tells the caller that the client changed, then closes the screen.
                setResult(RESULT_OK);
                finish();
            } else {
                // editClient results of -2 and -3 each get their own message. Any other
                // non-positive value shows the generic failure text, and the screen stays open for
                // another try.
                if (newRowId==-2){
                    Toast.makeText(this,R.string.alert_number_exist,Toast.LENGTH_LONG).show();
                } else if (newRowId==-3){
                    Toast.makeText(this,R.string.alert_name_exist,Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.alert_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Platform email pattern; called only for non-empty input.
     */
    boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Creates one event alarm row for the client, schedules it and records a matching
     * message-history row under the same alarm code. When the SMS pack flag is set, it also queues
     * a server payload. Callers must have opened mDbAdapter, as validateAndSaveData does around
     * these calls.
     */
    private void setEventReminderSMSForCustomer(int cID, long AlarmTime, long eventTime, int eventID) {
        ReminderAlarm mReminder = new ReminderAlarm();
        // Event reminders carry appointment id 0 here, and the history row below does the same.
        mReminder.setAppointmentId(0);
        mReminder.setClientId(cID);
        mReminder.setAlarmTime(AlarmTime);
        mReminder.setEventId(eventID);

        // The alarm code comes from the wall clock and differs from every code issued before it.
        // It is the only key that links the alarm, its scheduled intent and the history row.
        mReminder.setAlarmCode(Utilities.nextAlarmCode());
        // The row is stored first, then Utilities.setCustomerEventSMSReminder schedules the same
        // reminder object.
        mDbAdapter.addEventSMSAlarm(mReminder);
        Utilities.setCustomerEventSMSReminder(this, mReminder);

        MessageHistory mMessageHistory = new MessageHistory();
        mMessageHistory.setAlarmCode(mReminder.getAlarmCode());
        mMessageHistory.setAlarmTime(mReminder.getAlarmTime());
        mMessageHistory.setClientId(cID);
        // The history row keeps the event date itself, while the alarm time is the next wish
        // moment worked out during save.
        mMessageHistory.setAppointmentOrEventTime(eventTime);
                // 5: birthday wish, 6: anniversary wish
                int msgType = 5;
                if (eventID>1){
                    msgType = 6;
                }
                mMessageHistory.setMessageType(msgType);
        // New history rows start with status 2 and an empty cause and body.
        mMessageHistory.setMessageStatus(2);
        mMessageHistory.setStatusCause("");
        mMessageHistory.setAppointmentId(0);
        mMessageHistory.setSmsBody("");
        mDbAdapter.addMessageHistory(mMessageHistory);
        // Server reminders are queued only when the user_sms_pack_active flag is on. The number
        // comes from the current mobile box, passed through Utilities.getValidMobileNumber.
        if (mSharedPrefs.getBoolean("user_sms_pack_active",false)){
            String mobileNumber = Utilities.getValidMobileNumber(mMobileNumberBox.getText().toString().trim(),this);
            composeEventReminderForServer(cID,mobileNumber,AlarmTime,msgType);
        }
    }

    /**
     * Builds one JSON reminder for the server and appends it to mRemindersArray. The body is the
     * stored template for eventType with the tag placeholders from tag_items replaced, plus the
     * user's signature. The time uses a fixed English pattern, whatever the user's own time format
     * is.
     */
    private void composeEventReminderForServer(int clientID, String mobileNumber, long scheduledTime, int eventType){
        // Created on first use and kept in a static field, which onCreate resets to null.
        if (mServerTimeFormatter==null){
            mServerTimeFormatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a",Locale.ENGLISH);
        }
        if (mRemindersArray==null){
            mRemindersArray = new JSONArray();
        }
        String businessName = mSharedPrefs.getString("user_company_name","");
        String userName = mSharedPrefs.getString("user_first_name","")+" "+mSharedPrefs.getString("user_last_name","");

        // The pattern 'dd-MMM-yyyy hh:mm a' always gives 12-hour time with AM/PM and an English
        // month abbreviation.
        String dateTime = mServerTimeFormatter.format(scheduledTime);
        String template = mDbAdapter.getTemplateBody(eventType);
        // Only indexes 1 to 6 of tag_items are used; index 0 is never replaced.
        List<String> tagsArray = Arrays.asList(getResources().getStringArray(R.array.tag_items));
        String updatedTemplate = null;
        // Tag 1 becomes the first name, tag 2 the last name, tags 3 and 4 are removed, tag 5
        // becomes the company-name preference and tag 6 the user's first and last name joined by a
        // space. Each else branch changes nothing, because the tag is absent there.
        if (template.contains(tagsArray.get(1))){
            updatedTemplate = template.replace(tagsArray.get(1),mFirstNameBox.getText().toString().trim());
        } else {
            updatedTemplate = template.replace(tagsArray.get(1),"");
        }
        if (updatedTemplate.contains(tagsArray.get(2))){
            updatedTemplate = updatedTemplate.replace(tagsArray.get(2),mLastNameBox.getText().toString().trim());
        } else {
            updatedTemplate = updatedTemplate.replace(tagsArray.get(2),"");
        }
        if (updatedTemplate.contains(tagsArray.get(3))){
            updatedTemplate = updatedTemplate.replace(tagsArray.get(3),"");
        }
        if (updatedTemplate.contains(tagsArray.get(4))){
            updatedTemplate = updatedTemplate.replace(tagsArray.get(4),"");
        }
        if (updatedTemplate.contains(tagsArray.get(5))){
            updatedTemplate = updatedTemplate.replace(tagsArray.get(5),businessName);
        } else {
            updatedTemplate = updatedTemplate.replace(tagsArray.get(5),"");
        }
        if (updatedTemplate.contains(tagsArray.get(6))){
            updatedTemplate = updatedTemplate.replace(tagsArray.get(6),userName);
        } else {
            updatedTemplate = updatedTemplate.replace(tagsArray.get(6),"");
        }
        // The signature from Utilities.getUserSMSSentSignature is appended as is, with no
        // separator added here.
        String userSubscription = Utilities.getUserSMSSentSignature(mSharedPrefs);
        updatedTemplate = updatedTemplate+userSubscription;
        JSONObject appAlarmObj = new JSONObject();
        try {
            appAlarmObj.put("CustomerId",clientID);
            appAlarmObj.put("MobileNumber",mobileNumber);
            appAlarmObj.put("SMSBody",updatedTemplate);
            appAlarmObj.put("DateTimeToSchedule",dateTime);
            appAlarmObj.put("SMSType",eventType);
            // A JSONException drops only this payload; the rest of the save goes on.
            mRemindersArray.put(appAlarmObj);
        } catch (JSONException e) {
        }
    }

    /**
     * The edit page. It assigns the activity's static view fields, so the save action and contact
     * import both work through this fragment's views. It also loads the stored client when it
     * builds its view.
     */
    public static class CustomersFragment extends Fragment implements View.OnClickListener {

        public CustomersFragment() {
        }
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.activity_add_edit_client, container, false);
            AppBarLayout appLayout = (AppBarLayout)rootView.findViewById(R.id.app_bar);
            // The shared add/edit layout carries its own app bar, hidden here because the activity
            // already shows a toolbar.
            appLayout.setVisibility(View.GONE);
            mFirstNameBox = (EditText) rootView.findViewById(R.id.first_name);
            mLastNameBox= (EditText) rootView.findViewById(R.id.last_name);
            mMobileNumberBox = (EditText) rootView.findViewById(R.id.mobile);
            mEmailBox = (EditText) rootView.findViewById(R.id.email);
            mAddressBox = (EditText) rootView.findViewById(R.id.address);
            mNoteBox = (EditText) rootView.findViewById(R.id.note);
            mContactPhoto = (CircleImageView) rootView.findViewById(R.id.contactImage);
            mAgeTextView = (EditText) rootView.findViewById(R.id.age);
            mRadioGroupGender = (RadioGroup) rootView.findViewById(R.id.radioGroupGender);
            mBirthdayTextView = (TextView) rootView.findViewById(R.id.birth_date);
            mAnniversaryTextView = (TextView) rootView.findViewById(R.id.anniversary_date);
            mWishLayout = (LinearLayout) rootView.findViewById(R.id.wishes_layout);
            mWishCheckBox = (CheckBox) rootView.findViewById(R.id.wish_check);
            mWishTimeTextView = (TextView) rootView.findViewById(R.id.wish_time);
            // Shows the default 9:00 or the last chosen wish time in the user's format.
            mWishTimeTextView.setText(mTimeFormatter.format(mWishTimeCalendar.getTime()));

            mBirthdayTextView.setOnClickListener(this);
            mAnniversaryTextView.setOnClickListener(this);
            mWishCheckBox.setOnClickListener(this);
            mWishTimeTextView.setOnClickListener(this);
            mContactPhoto.setOnClickListener(this);

            // Gender buttons come from gender_array with ids 0, 1, 2 and so on. A button's id
            // therefore equals both its array index and its child position, and
            // getClientDetailsForEdit relies on that.
            String[] genderArray = getResources().getStringArray(R.array.gender_array);
            for (int i=0;i<genderArray.length;i++){
                RadioButton rdbtn = new RadioButton(getActivity());
                rdbtn.setText(genderArray[i]);
                rdbtn.setId(i);
                rdbtn.setTextSize(17f);
                mRadioGroupGender.addView(rdbtn);
            }

            // Stores the checked button's label from gender_array as mGender, not its index.
            mRadioGroupGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (group.getId() == R.id.radioGroupGender) {
                        int radioId = group.getCheckedRadioButtonId();
                        RadioButton selectedRadioButton = (RadioButton) rootView.findViewById(radioId);
                        mGender = selectedRadioButton.getText().toString();
                    }
                }
            });
            // Keeps the toolbar title in step with the first name; an empty box falls back to the
            // title_edit_customer string.
            mFirstNameBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String nameString = s.toString().trim();
                    if (nameString.length()>0){
                        getActivity().setTitle(nameString);
                    } else {
                        getActivity().setTitle(getString(R.string.title_edit_customer));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // With id 0 the mobile box starts as '+', followed by the country code when
            // Utilities.getCurrentCountryCode returns a positive value.
            if (mClientId==0){
                int countryCode = Utilities.getCurrentCountryCode(getActivity());
                if (countryCode > 0){
                    mMobileNumberBox.setText("+"+countryCode);
                } else {
                    mMobileNumberBox.setText("+");
                }
            }
            // Runs after the prefill, so a stored mobile number replaces it.
            getClientDetailsForEdit(rootView);
            return rootView;
        }


        /**
         * Loads the client row into the form, restores gender, photo and event dates, and reads
         * the first event alarm to restore the wish checkbox and time. Any exception while reading
         * the row is swallowed, leaving only the fields filled so far; the cursor and database are
         * still closed afterwards.
         */
        private void getClientDetailsForEdit(View rootView) {

            mDbAdapter.open();
            Cursor mClientDetails = mDbAdapter.getClientDetails(mClientId);
            if (mClientDetails != null) {
                try {
                    if (mClientDetails.moveToFirst()) {
                        mFirstNameBox.setText(mClientDetails.getString(mClientDetails.getColumnIndex("firstName")));
                        mLastNameBox.setText(mClientDetails.getString(mClientDetails.getColumnIndex("lastName")));
                        mMobileNumberBox.setText(mClientDetails.getString(mClientDetails.getColumnIndex("mobileNumber")));
                        mEmailBox.setText(mClientDetails.getString(mClientDetails.getColumnIndex("email")));
                        mAddressBox.setText(mClientDetails.getString(mClientDetails.getColumnIndex("address")));
                        mNoteBox.setText(mClientDetails.getString(mClientDetails.getColumnIndex("note")));
                        mGender = mClientDetails.getString(mClientDetails.getColumnIndex("gender"));
                        mAgeTextView.setText(mClientDetails.getString(mClientDetails.getColumnIndex("age")));
                        strContactImage = mClientDetails.getString(mClientDetails.getColumnIndex("photoPath"));
                        long birthDate = mClientDetails.getLong(mClientDetails.getColumnIndex("birthDate"));
                        long anniversaryDate = mClientDetails.getLong(mClientDetails.getColumnIndex("anniversaryDate"));
                        // Checks the radio button whose label equals the stored gender; with no
                        // match, none is checked.
                        String[] genderArray = getResources().getStringArray(R.array.gender_array);
                        for (int i=0;i<genderArray.length;i++){
                            if (genderArray[i].equals(mGender)){
                                RadioButton rdbtn = (RadioButton) rootView.findViewById(mRadioGroupGender.getChildAt(i).getId());
                                rdbtn.setChecked(true);
                            }
                        }
                        // An empty stored photo string shows the placeholder. Otherwise the Base64
                        // text is decoded and Glide loads the bytes into the view, and a decoding
                        // failure leaves the view unchanged.
                        if (strContactImage.equals("")) {
                            mContactPhoto.setImageResource(R.drawable.ic_no_photo);
                        } else {
                            try {
                                byte[] imageBytes = Base64.decode(strContactImage, Base64.DEFAULT);
                                Glide.with(getActivity()).load(imageBytes).asBitmap().placeholder(R.drawable.ic_no_photo).into(mContactPhoto);
                            } catch (Exception e){
                                e.toString();
                            }
                        }
                        // A stored date of 0 means none was set. Either date being present shows
                        // the wish options.
                        if (birthDate > 0) {
                            mBirthDayCalendar.setTimeInMillis(birthDate);
                            mBirthdayTextView.setText(getString(R.string.label_birthday_on)+mDayMonthFormatter.format(birthDate));
                            mWishLayout.setVisibility(View.VISIBLE);
                        }
                        if (anniversaryDate > 0) {
                            mAnniversaryCalendar.setTimeInMillis(anniversaryDate);
                            mAnniversaryTextView.setText(getString(R.string.label_anniversary_on)+mDayMonthFormatter.format(anniversaryDate));
                            mWishLayout.setVisibility(View.VISIBLE);
                        }
                        // Only the first alarm row is read, and its hour and minute become the
                        // wish time for both events.
                        long alarmTime = 0;
                        Cursor eventAlarm = mDbAdapter.getEventSMSAlarmOfClient(mClientId);
                        if (eventAlarm!=null){
                            if (eventAlarm.moveToFirst()){
                                alarmTime = eventAlarm.getLong(eventAlarm.getColumnIndex("alarmTime"));
                            }
                            if (!eventAlarm.isClosed()){
                                eventAlarm.close();
                            }
                        }
                        // A stored alarm means wishes were on, so the checkbox is ticked. Only the
                        // wish calendar's hour and minute change; its date stays as it was.
                        if (alarmTime>0){
                            mWishCheckBox.setChecked(true);
                            mWishTimeTextView.setText(mTimeFormatter.format(alarmTime));
                            Calendar alarmCalendar = Calendar.getInstance();
                            alarmCalendar.setTimeInMillis(alarmTime);
                            mWishTimeCalendar.set(Calendar.HOUR_OF_DAY,alarmCalendar.get(Calendar.HOUR_OF_DAY));
                            mWishTimeCalendar.set(Calendar.MINUTE,alarmCalendar.get(Calendar.MINUTE));
                        }
                    }
                } catch (Exception ignored) {

                }
                if (!mClientDetails.isClosed()) {
                    mClientDetails.close();
                }
            }
            mDbAdapter.close();
        }

        @Override
        public void onClick(View v) {
            // Routes taps from the date labels, the wish-time label and the photo. The wish
            // checkbox is also registered but has no case here.
            switch (v.getId()) {
                case R.id.wish_time:
                    new TimePickerFragment().show(getFragmentManager(), "time_picker"); // show timer picker
                    break;

                case R.id.birth_date:
                    DatePickerFragment birthFragment = new DatePickerFragment();
                    Bundle birthBundle = new Bundle();
                    // The 'birthday' argument tells the shared date picker which calendar and
                    // label to update.
                    birthBundle.putBoolean("birthday",true);
                    birthFragment.setArguments(birthBundle);
                    birthFragment.show(getFragmentManager(), "date_picker");
                    break;
                case R.id.anniversary_date:
                    DatePickerFragment dateFragment = new DatePickerFragment();
                    Bundle anniBundle = new Bundle();
                    anniBundle.putBoolean("birthday",false);
                    dateFragment.setArguments(anniBundle);
                    dateFragment.show(getFragmentManager(), "date_picker");
                    break;
                case R.id.contactImage:
                    // Photo selection lives in the activity, because the activity starts the
                    // picker and receives its result.
                    mSelfInstance.selectAttachment();
                    break;
            }
        }

        /**
         * Set reminder time
         */

        public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
            /**
             * Opens at the current wish hour and minute, in 12- or 24-hour mode to match the
             * user's format.
             */
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                return new TimePickerDialog(getActivity(), this, mWishTimeCalendar.get(Calendar.HOUR_OF_DAY), mWishTimeCalendar.get(Calendar.MINUTE), mIs24HourFormat);
            }

            /**
             * Only the hour and minute change. The checkbox is ticked automatically only when the
             * in_app_expiry_date preference holds a positive value; otherwise it is left as the
             * user set it.
             */
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mWishTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mWishTimeCalendar.set(Calendar.MINUTE, minute);
                mWishTimeTextView.setText(mTimeFormatter.format(mWishTimeCalendar.getTime()));
                long eventReminderExpiry = mSharedPrefs.getLong("in_app_expiry_date",0);
                if (eventReminderExpiry>0)
                {
                    mWishCheckBox.setChecked(true);
                }
            }
        }

        /**
         * Set birthday or anniversary date
         */

        public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener { // setting date for editor
            /**
             * Read from the 'birthday' argument in onCreateDialog, defaulting to true, and used
             * again in onDateSet to choose which calendar to update.
             */
            private boolean mIsThisBirthDate;
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // Opens on the date already in the chosen calendar, which starts as the value from
                // Utilities.getNormalizedDate.
                int year,month,date;
                mIsThisBirthDate = getArguments().getBoolean("birthday",true);
                if (mIsThisBirthDate){
                    year = mBirthDayCalendar.get(Calendar.YEAR);
                    month = mBirthDayCalendar.get(Calendar.MONTH);
                    date = mBirthDayCalendar.get(Calendar.DAY_OF_MONTH);
                } else {
                    year = mAnniversaryCalendar.get(Calendar.YEAR);
                    month = mAnniversaryCalendar.get(Calendar.MONTH);
                    date = mAnniversaryCalendar.get(Calendar.DAY_OF_MONTH);
                }
                return new DatePickerDialog(getActivity(), this, year, month, date);
            }
            /**
             * Writes the picked date into the matching calendar and label and recomputes the age
             * for a birthday. It always ticks the wish checkbox and shows the wish options.
             */
            public void onDateSet(DatePicker view, int year, int month, int day) {

                if (mIsThisBirthDate){
                    mBirthDayCalendar.set(Calendar.DAY_OF_MONTH,day);
                    mBirthDayCalendar.set(Calendar.MONTH,month);
                    mBirthDayCalendar.set(Calendar.YEAR,year);
                    mBirthdayTextView.setText(getString(R.string.label_birthday_on)+mDayMonthFormatter.format(mBirthDayCalendar.getTime()));
                    // The age goes through the calendar's Date.toString text. A result of 0 or
                    // less leaves the age box unchanged, for example a date picked in the current
                    // year whose day has not come yet, which gives 0 - 1 = -1.
                    mAge = getAge(mBirthDayCalendar.getTime().toString());
                    if (mAge>0) {
                        String str_age =  String.valueOf(mAge);
                        mAgeTextView.setText(str_age);
                    }
                } else {
                    mAnniversaryCalendar.set(Calendar.DAY_OF_MONTH,day);
                    mAnniversaryCalendar.set(Calendar.MONTH,month);
                    mAnniversaryCalendar.set(Calendar.YEAR,year);
                    mAnniversaryTextView.setText(getString(R.string.label_anniversary_on)+mDayMonthFormatter.format(mAnniversaryCalendar.getTime()));
                }
                mWishCheckBox.setChecked(true);
                mWishLayout.setVisibility(View.VISIBLE);
            }

            /**
             * Turns Date.toString() output back into a Date with an English-locale pattern, then
             * computes whole years. If parsing fails, it returns 0. The year difference drops by
             * one when today's day of year is before the birth day of year. For example, a birth
             * date of 20 Dec 1990 and today 10 Jun 2024 give 34 - 1 = 33. Day-of-year numbers
             * shift by one after February in leap years, so dates close to the birthday can differ
             * by one day.
             */
            private int getAge(String _date) {
                SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.ENGLISH);
                Date birthdate = null;
                try {
                    birthdate =  formatter.parse(_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (birthdate == null) {
                    return 0;
                }

                Calendar dob = Calendar.getInstance();
                Calendar today = Calendar.getInstance();
                dob.setTime(birthdate);
                dob.set(dob.get(Calendar.YEAR), dob.get(Calendar.MONTH), dob.get(Calendar.DATE));

                int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

                if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)){
                    age--;
                }
                return age;
            }

        }
    }

    /**
     * The history page. It lists every appointment the database returns for the client, in the
     * query's order, and shows a count and a bill total.
     */
    public static class AppointmentsFragment extends Fragment {

        private ViewGroup mAppointmentsContainer;
        private TextView mNotFoundTextView,mTotalAmountTextView,mTotalCountTextView;
        private RelativeLayout mAmountLayout;
        public AppointmentsFragment() {
        }
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_customer_history, container, false);
            mAppointmentsContainer = (ViewGroup) rootView.findViewById(R.id.appointments_container);
            mNotFoundTextView = (TextView)rootView.findViewById(R.id.not_found);
            mAmountLayout = (RelativeLayout) rootView.findViewById(R.id.amount_layout);
            mTotalAmountTextView = (TextView)rootView.findViewById(R.id.total_amount);
            mTotalCountTextView = (TextView)rootView.findViewById(R.id.total_count);

            getCustomerAppointmentHistory();
            return rootView;
        }

        /**
         * Builds one row view per cursor row and sums the bill amounts. The summary block is shown
         * only when at least one row was added.
         */
        private void getCustomerAppointmentHistory(){
            mDbAdapter.open();
            long totalAmount = 0;
            Cursor eventsCursor = mDbAdapter.getCustomerAppointmentHistory(mClientId);
            if (eventsCursor != null){
                if (eventsCursor.moveToFirst()){
                    SimpleDateFormat dateFormatter = AppController.getInstance().getFullDateTimeFormatter();
                    int index = 0;
                    do {
                        Appointment mtempAppointment = new Appointment();
                        mtempAppointment.setAppointmentId(eventsCursor.getInt(eventsCursor.getColumnIndex("appointmentId")));
                        mtempAppointment.setAppointmentTime(eventsCursor.getLong(eventsCursor.getColumnIndex("appointmentTime")));
                        mtempAppointment.setAppointmentStatus(eventsCursor.getInt(eventsCursor.getColumnIndex("status")));
                        int duration = eventsCursor.getInt(eventsCursor.getColumnIndex("otherServiceDuration"));
                        String serviceName = eventsCursor.getString(eventsCursor.getColumnIndex("otherServiceLabel"));
                        // A non-zero duration in the other-service column means a custom service
                        // was used; only when it is 0 are the regular service's duration and name
                        // read.
                        if (duration == 0) { // if other service not selected then get service details.
                            duration = eventsCursor.getInt(eventsCursor.getColumnIndex("duration"));
                            serviceName = eventsCursor.getString(eventsCursor.getColumnIndex("serviceName"));
                        }
                        mtempAppointment.setServiceName(serviceName);
                        mtempAppointment.setServiceColorCode(eventsCursor.getString(eventsCursor.getColumnIndex("color")));
                        mtempAppointment.setNote(eventsCursor.getString(eventsCursor.getColumnIndex("note")));
                        mtempAppointment.setCompletedNote(eventsCursor.getString(eventsCursor.getColumnIndex("completedNote")));
                        mtempAppointment.setBillAmount(eventsCursor.getString(eventsCursor.getColumnIndex("billAmount")));
                        // The full-date formatter's output must split on '-' into at least four
                        // parts, read as month, weekday, day and year; fewer parts would throw.
                        String[] timeArray = dateFormatter.format(mtempAppointment.getAppointmentTime()).split("-");
                        mtempAppointment.setMonth(timeArray[0]);
                        mtempAppointment.setWeekDay(timeArray[1]);
                        mtempAppointment.setDay(timeArray[2]);
                        mtempAppointment.setYear(timeArray[3]);
                        Calendar mTempCalendar = Calendar.getInstance();
                        mTempCalendar.setTimeInMillis(mtempAppointment.getAppointmentTime()); // set start date/Time
                        // End time is the start plus the duration in minutes. For example, a 10:00
                        // start with 45 minutes shows 10:00, the label_to text, then 10:45, in the
                        // user's time format.
                        mTempCalendar.add(Calendar.MINUTE, duration); // add duration & set end Time
                        mtempAppointment.setTime(mTimeFormatter.format(mtempAppointment.getAppointmentTime()) + "  " + getString(R.string.label_to) + "  " + mTimeFormatter.format(mTempCalendar.getTime()));
                        long billAmount = 0;
                        try {
                            // Bill amounts are stored as text. Anything that is not a whole
                            // number, such as '12.50' or an empty string, adds 0 to the total.
                            billAmount = Long.parseLong(mtempAppointment.getBillAmount());
                        } catch (NumberFormatException e) {
                        }
                        totalAmount += billAmount;
                        addItemToAppointmentContainer(mtempAppointment, index);
                        index++;
                    } while (eventsCursor.moveToNext());
                }
                if (!eventsCursor.isClosed()){
                    eventsCursor.close();
                }
            }
            mDbAdapter.close();
            // Counts child views rather than cursor rows; the two match because each row adds one
            // view.
            if (mAppointmentsContainer.getChildCount()>0){
                mNotFoundTextView.setVisibility(View.GONE);
                mAppointmentsContainer.setVisibility(View.VISIBLE);
                mAmountLayout.setVisibility(View.VISIBLE);
                mTotalAmountTextView.setText(getString(R.string.label_total_amount)+mCurrencySymbol+" "+totalAmount);
                mTotalCountTextView.setText("Count : "+mAppointmentsContainer.getChildCount());
            } else {
                mAmountLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Inflates one history row and styles it by status. Status 1 gets one calendar background.
         * Status 2 gets a green one, a struck-through time, the bill amount, and the completion
         * note in place of the note when present. Any other status gets a third background and a
         * struck-through time.
         */
        private void addItemToAppointmentContainer(Appointment appointment, int index) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.customer_history_item, mAppointmentsContainer, false);
            LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.appointment_item_layout);
            TextView monthTextView = (TextView) view.findViewById(R.id.month);
            TextView startTextView = (TextView) view.findViewById(R.id.from_time);
            TextView billAmountTextView = (TextView) view.findViewById(R.id.amount);
            View colorIndicator = (View) view.findViewById(R.id.service_color);

            if (appointment.getAppointmentStatus()==1){
                monthTextView.setBackgroundResource(R.drawable.cal12);
            } else if (appointment.getAppointmentStatus()==2){
                if (appointment.getCompletedNote()!=null&&appointment.getCompletedNote().length()>0){
                    appointment.setNote(appointment.getCompletedNote());
                }
                monthTextView.setBackgroundResource(R.drawable.cal_green);
                startTextView.setPaintFlags(startTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                billAmountTextView.setText(mCurrencySymbol+" "+appointment.getBillAmount());
                billAmountTextView.setVisibility(View.VISIBLE);
            } else {
                monthTextView.setBackgroundResource(R.drawable.cal1);
                startTextView .setPaintFlags(startTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // Color.parseColor throws on text it cannot read, so the stored service color must be
            // a valid color string.
            colorIndicator.setBackgroundColor(Color.parseColor(appointment.getServiceColorCode()));
            TextView weekDayTextView = (TextView) view.findViewById(R.id.week_day);
            TextView dayTextView = (TextView) view.findViewById(R.id.day);
            TextView yearTextView = (TextView) view.findViewById(R.id.year);
            TextView appointmentTextView = (TextView) view.findViewById(R.id.appointment_service);
            TextView noteTextView = (TextView) view.findViewById(R.id.note);

            monthTextView.setText(appointment.getMonth());
            weekDayTextView.setText(appointment.getWeekDay());
            dayTextView.setText(appointment.getDay());
            yearTextView.setText(appointment.getYear());
            startTextView.setText(appointment.getTime());
            appointmentTextView.setText(appointment.getServiceName());
            // The note row is shown only when the note has text.
            if (appointment.getNote().length()>0){
                noteTextView.setVisibility(View.VISIBLE);
                noteTextView.setText(appointment.getNote());
            } else {
                noteTextView.setVisibility(View.GONE);
            }
            // The appointment object is attached to the row layout as its tag.
            itemLayout.setTag(appointment);
            // Inserted at the running index, which keeps the cursor order.
            mAppointmentsContainer.addView(view,index);
        }
    }

    /**
     * Clears any earlier import, then either opens the contacts picker or handles a missing
     * READ_CONTACTS permission. When the system says a rationale should be shown, the app settings
     * screen opens instead of a prompt; otherwise the permission is requested.
     * onRequestPermissionsResult does not act on this code, so after a grant the user taps the
     * phone-book action again.
     */
    private void pickClientFromPhoneBook(){
        mContactModel = null;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)){
                final Intent i = new  Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.setData(Uri.parse("package:" + this.getPackageName()));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        REQUEST_ID_READ_CONTACTS);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, CONTACT_PICKER_RESULT);
        }
    }

    /**
     * Reads the picked contact's name, birthday, anniversary, phone numbers, emails, postal
     * addresses and photo into a new mContactModel. Any exception shows its text in a toast and
     * stops the import. If any of the three lists has more than one entry, a choice dialog opens;
     * otherwise the last value read for each field goes straight into the form.
     */
    private void contactPicked(Intent data) {
        Cursor cursor = null;
        String emailAddress = "";
        String phoneNumber = "";
        String personName = "";
        String postalAddress = "";
        String birthdayDate = "";
        String anniversaryDate = "";
        ContentResolver contentResolver = getContentResolver();
        mContactModel = new ContactModel();
        try {
            Uri uri = data.getData();
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor.moveToFirst()) {
                String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                personName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                personName = personName.trim();
                mContactModel.setContactName(personName);
                String[] projection = {ContactsContract.CommonDataKinds.Event.START_DATE, ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.MIMETYPE};
                // Selects event rows of this contact with the birthday type; the contact id comes
                // from the provider's own cursor.
                String where = ContactsContract.CommonDataKinds.Event.TYPE+ "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + " and " + ContactsContract.CommonDataKinds.Event.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "' and " + ContactsContract.Data.CONTACT_ID + " = " + contactID;
                Cursor birthdayCur = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, where,null, ContactsContract.Contacts.DISPLAY_NAME);
                if (birthdayCur != null) {
                    // With several birthday rows, the last one read wins; with none, the empty
                    // default stays.
                    while (birthdayCur.moveToNext()) {
                        birthdayDate = birthdayCur.getString(birthdayCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                    }
                    mContactModel.setmContactBirthdate(birthdayDate);
                }
                birthdayCur.close();
                where = ContactsContract.CommonDataKinds.Event.TYPE+ "=" + ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY + " and " + ContactsContract.CommonDataKinds.Event.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "' and " + ContactsContract.Data.CONTACT_ID + " = " + contactID;
                Cursor anniCur = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, where,null, ContactsContract.Contacts.DISPLAY_NAME);
                if (anniCur!=null){
                    while (anniCur.moveToNext()){
                        anniversaryDate = anniCur.getString(anniCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                    }
                    mContactModel.setContactAnniversarydate(anniversaryDate);
                    anniCur.close();
                }
                Cursor phoneCur = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",new String[]{contactID}, null);
                while (phoneCur.moveToNext()) {
                    phoneNumber = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // All whitespace is removed, so '+1 555 0100' and '+15550100' count as one
                    // number and only the first one read is added.
                    phoneNumber = phoneNumber.replaceAll("\\s+","");
                    if (!mContactModel.getContactNumberList().contains(phoneNumber)){
                        mContactModel.setContactNumber(phoneNumber);
                    }

                }
                phoneCur.close();
                Cursor emailCur = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { contactID }, null);
                while (emailCur.moveToNext()) {
                    emailAddress = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    // Emails are trimmed and duplicates skipped the same way.
                    emailAddress = emailAddress.trim();
                    if (!mContactModel.getEmailIdsList().contains(emailAddress)){
                        mContactModel.setEmailId(emailAddress);
                    }

                }
                emailCur.close();
                Cursor addrCur = getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", new String[] { contactID }, null);
                while(addrCur.moveToNext()) {
                    // Each address is rebuilt from street, city, region, postcode and country
                    // joined with ', ', skipping null parts. It is then trimmed and added only if
                    // not already listed.
                    postalAddress = "";
                    String streetPOBoxType1 = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    if (streetPOBoxType1 != null)
                        postalAddress = streetPOBoxType1;

                    String cityType = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    if (cityType != null)
                        postalAddress = postalAddress + ", " + cityType;

                    String regionCodetype = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    if (regionCodetype != null)
                        postalAddress = postalAddress + ", " + regionCodetype;

                    String postalCodetype = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    if (postalCodetype != null)
                        postalAddress = postalAddress + ", " + postalCodetype;

                    String country = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                    if (country != null)
                        postalAddress = postalAddress + ", " + country;

                    postalAddress = postalAddress.trim();
                    if (!mContactModel.getAddressList().contains(postalAddress)){
                        mContactModel.setAddress(postalAddress);
                    }

                }
                addrCur.close();
                try{
                    // Asks for the contact's high-resolution photo, the true flag; with no photo
                    // the model's image ends up empty and the form shows the placeholder.
                    Uri uri2 = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactID));
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri2,true);

                    if (input != null) {
                        contactBitmap = BitmapFactory.decodeStream(input);
                        mContactModel.setContactImage(contactBitmap);
                        input.close();
                    } else {
                        contactBitmap = BitmapFactory.decodeStream(input);
                        mContactModel.setContactImage(contactBitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(this,  e.toString(), Toast.LENGTH_LONG).show();
            return;
        }
        // More than one number, email or address means the user must choose; the dialog reads
        // mContactModel directly.
        if (mContactModel.getContactNumberList().size()>1||mContactModel.getEmailIdsList().size()>1||mContactModel.getAddressList().size()>1){
            ContactChoiceDialog choiceDialog = new ContactChoiceDialog();
            choiceDialog.show(getSupportFragmentManager(),"choose_info_dialog");
        } else {
            // Single-value case: each local variable holds the last value read, or an empty string
            // when none was found.
            setImportedContactInfo(personName,phoneNumber,emailAddress,postalAddress,birthdayDate,anniversaryDate,contactBitmap);
        }
    }

    /**
     * Lets the user pick one number, email and address when the contact has several, then applies
     * them together with the contact's name, dates and photo.
     */
    public static class ContactChoiceDialog extends DialogFragment{
        private ListView mNumberListView,mEmailListView,mAddressListView;
        private TextView mHeaderNumber,mHeaderEmail,mHeaderAddress;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.choose_contact_info_layout, null);
            alertDialogBuilder.setTitle(mContactModel.getContactName());
            mNumberListView = (ListView) dialogView.findViewById(R.id.listview_number);
            mEmailListView = (ListView) dialogView.findViewById(R.id.listview_email);
            mAddressListView = (ListView)dialogView.findViewById(R.id.listview_address);
            mHeaderNumber = (TextView)dialogView.findViewById(R.id.header_number);
            mHeaderEmail = (TextView)dialogView.findViewById(R.id.header_email);
            mHeaderAddress = (TextView)dialogView.findViewById(R.id.header_address);
            // Each list appears only when it has entries. Its first entry is checked in advance,
            // so a choice exists even if the user taps OK at once.
            if(mContactModel.getContactNumberList().size()>0){
                mHeaderNumber.setVisibility(View.VISIBLE);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                        R.layout.choose_list_item, R.id.text_item, mContactModel.getContactNumberList());
                mNumberListView.setAdapter(adapter);
                mNumberListView.setItemChecked(0,true);
            }
            if (mContactModel.getEmailIdsList().size()>0){
                mHeaderEmail.setVisibility(View.VISIBLE);
                ArrayAdapter<String> adapterEmail = new ArrayAdapter<>(getActivity(),
                        R.layout.choose_list_item, R.id.text_item, mContactModel.getEmailIdsList());
                mEmailListView.setAdapter(adapterEmail);
                mEmailListView.setItemChecked(0,true);
            }
            if (mContactModel.getAddressList().size()>0){
                mHeaderAddress.setVisibility(View.VISIBLE);
                ArrayAdapter<String> address = new ArrayAdapter<>(getActivity(),
                        R.layout.choose_list_item, R.id.text_item, mContactModel.getAddressList());
                mAddressListView.setAdapter(address);
                mAddressListView.setItemChecked(0,true);
            }
            alertDialogBuilder.setView(dialogView);
            // The null listener only creates the button; its real handler is attached in onStart.
            alertDialogBuilder.setPositiveButton("Ok",null);
            return alertDialogBuilder.create();
        }

        @Override
        public void onStart() {
            super.onStart();

            // The dialog's buttons can be looked up only once the dialog is shown, so the OK
            // handler is set here. This handler replaces the builder's default one, so the dialog
            // closes only through the explicit dismiss.
            AlertDialog dialog = (AlertDialog)getDialog();
            dialog.setCancelable(false);
            if (dialog != null)
            {
                Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String contactName = mContactModel.getContactName();
                        String birthDate = mContactModel.getContactBirthdate();
                        String anniversaryDate = mContactModel.getContactAnniversarydate();
                        Bitmap contactImage = mContactModel.getContactImage();
                        String selectedNumber = "";
                        String selectedEmail = "";
                        String selectedAddress = "";
                        if (mContactModel.getContactNumberList().size()>0){
                            // Reads the checked row of each list; the checked position indexes the
                            // same list the adapter shows.
                            selectedNumber = mContactModel.getContactNumberList().get(mNumberListView.getCheckedItemPosition());
                        }
                        if (mContactModel.getEmailIdsList().size()>0){
                            selectedEmail = mContactModel.getEmailIdsList().get(mEmailListView.getCheckedItemPosition());
                        }
                        if (mContactModel.getAddressList().size()>0){
                            selectedAddress = mContactModel.getAddressList().get(mAddressListView.getCheckedItemPosition());
                        }
                        setImportedContactInfo(contactName,selectedNumber,selectedEmail,selectedAddress,birthDate,anniversaryDate,contactImage);
                        // Clears the shared model once applied, so a later dialog cannot reuse a
                        // stale import.
                        mContactModel = null;
                        dismiss();
                    }
                });
            }
        }
    }
    /**
     * Resets the form fields the import can fill, then fills name, contact details, photo and
     * dates. It is static so the choice dialog can call it, and it reaches resources through
     * mSelfInstance.
     */
    private static void setImportedContactInfo(String name,String mobile,String email,String address,String birthDate,String anniversaryDate,Bitmap image){
        mFirstNameBox.setText("");
        mLastNameBox.setText("");
        mEmailBox.setText("");
        mAddressBox.setText("");
        mBirthdayTextView.setText(mSelfInstance.getResources().getString(R.string.label_add_birthday));
        mAnniversaryTextView.setText(mSelfInstance.getResources().getString(R.string.label_add_anniversary));
        mContactPhoto.setImageResource(R.drawable.ic_no_photo);
        mWishLayout.setVisibility(View.GONE);
        // Splits the name on single spaces. One word fills only the first name and two words fill
        // first and last. With three or more, the first two words go to the first name and the
        // last word to the last name, so 'A B C D' gives 'A B' and 'D'.
        String splitNameArray[] = name.split(" ");
        if (splitNameArray!=null&&splitNameArray.length>0){
            if (splitNameArray.length==2){
                mFirstNameBox.setText(splitNameArray[0]);
                mLastNameBox.setText(splitNameArray[1]);
            }else if (splitNameArray.length>2){
                mFirstNameBox.setText(splitNameArray[0]+" "+splitNameArray[1]);
                mLastNameBox.setText(splitNameArray[splitNameArray.length-1]);
            } else {
                mFirstNameBox.setText(splitNameArray[0]);
            }
        }
        mMobileNumberBox.setText(mobile);
        mEmailBox.setText(email);
        mAddressBox.setText(address);
        if (image!=null){
            mContactPhoto.setImageBitmap(image);
        } else {
            mContactPhoto.setImageResource(R.drawable.ic_no_photo);
        }
        Date date;
        // Contact dates are read as year-month-day. Text in any other form, including the empty
        // string passed when the contact had no date, fails to parse and leaves the 'add' label
        // set above.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (birthDate!=null){
            try {
                date = sdf.parse(birthDate);
                mDayMonthFormatter.format(date);
                mBirthDayCalendar.setTime(date);
                mBirthdayTextView.setText(mSelfInstance.getResources().getString(R.string.label_birthday_on)+mDayMonthFormatter.format(date));
                mWishLayout.setVisibility(View.VISIBLE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // Only a null date clears the label text and hides the wish options.
            mBirthdayTextView.setText("");
            mWishLayout.setVisibility(View.GONE);
        }
        if (anniversaryDate!=null){
            try {
                date = sdf.parse(anniversaryDate);
                mDayMonthFormatter.format(date);
                mAnniversaryCalendar.setTime(date);
                mAnniversaryTextView.setText(mSelfInstance.getResources().getString(R.string.label_anniversary_on)+mDayMonthFormatter.format(date));
                mWishLayout.setVisibility(View.VISIBLE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // Same handling as the birthday: a null anniversary clears the label and hides the
            // wish options.
            mAnniversaryTextView.setText("");
            mWishLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a three-item dialog for the photo source. Take Photo needs the camera permission and
     * writes the full-size image to a cache file whose path createImageFile records. Choose from
     * Library opens the document picker for images. Both results come back through
     * onActivityResult.
     */
    private void selectAttachment()
    {
        final CharSequence[] items = { "Take Photo", "Choose from Library", "Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Photo Source");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Cleared on every choice so that a camera result never reads a path from an
                // earlier attempt.
                mCurrentCapturedPath = "";
                if (items[item].equals("Take Photo"))
                {
                    if (ContextCompat.checkSelfPermission(CustomerHistoryActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Checks that some app can handle the capture intent before preparing the
                        // file.
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            File photoFile = null;
                            try {
                                photoFile = createImageFile();
                                if (photoFile != null) {
                                    Uri photoURI = FileProvider.getUriForFile(CustomerHistoryActivity.this,
                                            "zalnono.android.appointmentmanager.provider",photoFile);
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                                }
                            } catch (Exception e) {
                                Toast.makeText(CustomerHistoryActivity.this,e.toString(),Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(CustomerHistoryActivity.this,"Not Resolved!",Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // When a rationale should be shown, a dialog offers the app settings
                        // screen. Otherwise the permission is requested with
                        // PERMISSIONS_REQUEST_CODE, and a grant reopens this source dialog.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(CustomerHistoryActivity.this, Manifest.permission.CAMERA)){
                            AlertDialog.Builder builder = new AlertDialog.Builder(CustomerHistoryActivity.this);
                            builder.setMessage("Enable the 'Camera' permission to use this feature.");
                            builder.setTitle("No Permission");
                            builder.setPositiveButton("OK", (dialog1, which) -> {
                                final Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.setData(Uri.parse("package:" + getPackageName()));
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            });
                            builder.setNegativeButton("Cancel", null);
                            AlertDialog dialog1 = builder.create();
                            dialog1.show();
                        } else {
                            ActivityCompat.requestPermissions(CustomerHistoryActivity.this,
                                    new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CODE);
                        }
                    }
                }else if (items[item].equals("Choose from Library"))
                {
                    startActivityForResult(getCustomFileChooserIntent(IMAGE)
                            , SELECT_FILE);
                }
                else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    public Intent getCustomFileChooserIntent(String ... mimeType) {
        Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        chooseFile.setType(("*/*"));
        chooseFile.putExtra(Intent.EXTRA_MIME_TYPES, mimeType);
        return chooseFile;
    }
    /**
     * Names the file 'JPG_' plus a yyyyMMdd_HHmmss stamp in the external cache directory and
     * records its absolute path. Only the path is made here; the camera app writes the contents.
     */
    private File createImageFile()
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPG_" + timeStamp + ".jpg";
        File storageDir = getExternalCacheDir();
        File image = new File(storageDir,imageFileName);
        mCurrentCapturedPath = image.getAbsolutePath();
        return image;
    }


    /**
     * Handles only the camera request. On a grant, the source dialog opens again so Take Photo now
     * passes its permission check; a denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectAttachment();
                } else {
                    Toast.makeText(this, "Permissions denied.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }


    /**
     * Routes picker results by request code. Any result other than RESULT_OK, including a
     * cancelled contact pick, only shows the cancelled toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); // call super
        // Both are cleared first, so a failed attempt never leaves an earlier bitmap or error in
        // place.
        mPhotoError = "";
        contactBitmap = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                if (data!=null){
                    Uri selectedImage = data.getData();
                    if (selectedImage!=null){
                        getFileFromUriAndAttach(selectedImage);
                    }
                }
            } else if (requestCode == REQUEST_CAMERA) {
                setImageResult();
            } else if (requestCode == CONTACT_PICKER_RESULT){
                if (data!=null){
                    contactPicked(data);
                } else {
                    Toast.makeText(this,"Data is empty!",Toast.LENGTH_LONG).show();
                }
            }

        } else {
            Toast.makeText(this,R.string.label_cancelled,Toast.LENGTH_SHORT).show();
        }
    }

    private void getFileFromUriAndAttach(Uri selectedImage){
        try {
            contactBitmap = Utilities.getThumbnail(selectedImage,this, 300);
            if (contactBitmap!=null){
                mContactPhoto.setImageBitmap(contactBitmap);
            }
        } catch (Exception e) {
            contactBitmap = null;
            mPhotoError = "@FromGallery:"+e;
        }
        if (mPhotoError.length()>0){
            Toast.makeText(this,mPhotoError,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes the captured file at reduced size and turns it upright from its EXIF orientation
     * before showing it. The first decode reads only the bounds, and the sample size is the
     * smaller of width/300 and height/300. Example: 4000x3000 gives min(13, 10) = 10, which the
     * decoder rounds down to 8, giving 500x375. Images under 300 pixels on a side give 0, which
     * the decoder treats as 1.
     */
    private void setImageResult()  {
        try{
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            //returns null
            BitmapFactory.decodeFile(mCurrentCapturedPath, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            int scaleSize = Math.min((imageWidth / 300), (imageHeight / 300));
            options.inJustDecodeBounds = false;
            options.inSampleSize = scaleSize;
            options.inPurgeable = true;
            //now we have scaled version of bitmap can get from file
            contactBitmap = BitmapFactory.decodeFile(mCurrentCapturedPath, options);
            ExifInterface exif = new ExifInterface(mCurrentCapturedPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            // EXIF orientation values 6, 3 and 8 mean the stored pixels must be turned 90, 180 and
            // 270 degrees clockwise to appear upright; any other value leaves the matrix as
            // identity.
            if (orientation == 6) {
                matrix.postRotate(90);
            }
            else if (orientation == 3) {
                matrix.postRotate(180);
            }
            else if (orientation == 8) {
                matrix.postRotate(270);
            }
            // createBitmap applies the matrix to produce the turned copy; with an identity matrix
            // the content stays as decoded.
            contactBitmap = Bitmap.createBitmap(contactBitmap, 0, 0, contactBitmap.getWidth(), contactBitmap.getHeight(), matrix, true);

            if (contactBitmap!=null){
                mContactPhoto.setImageBitmap(contactBitmap);
            }
        }catch (Exception e){
            contactBitmap = null;
            // Any failure, including a missing file, is reported with the '@FromCamera Main'
            // prefix and leaves the photo view unchanged.
            mPhotoError = "@FromCamera Main : "+e.getMessage();
        }
        if (mPhotoError.length()>0){
            Toast.makeText(this,mPhotoError,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callback from SubscribeNowDialog; opens the premium details screen.
     */
    @Override
    public void onTapSubscribeNow() {
        Intent action = new Intent(this, PremiumDetailsActivity.class);
        startActivity(action);
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates a new fragment each time the pager asks for one. Position 0 is the history page
         * and any other position the edit form.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment returnFrag = null;
            if (position==0){
                returnFrag = new AppointmentsFragment();
            } else {
                returnFrag = new CustomersFragment();
            }
            return returnFrag;
        }

        /**
         * Must stay in step with getItem and getPageTitle, which handle positions 0 and 1.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        /**
         * Positions other than 0 and 1 get a null title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.label_history);
                case 1:
                    return getString(R.string.label_edit);
            }
            return null;
        }
    }
}
