/*
 * Runs the add/edit appointment screen. It builds reminder checkbox labels from saved preferences
 * and shows banner and interstitial ads unless ad removal has been bought. It also keeps the
 * attendee rows and repeat-date rows, each row backed by a model in a matching list. Deleting a
 * row swaps its model for a copy flagged as deleted instead of removing it, so list positions stay
 * in line with row tags. setMultipleReminderInfo fills the mCustomerReminderLabel_n and
 * mFixedTimeText fields. setSendSMSCheckBoxLabel prefixes them with the current attendee names
 * after every attendee add or delete, so the labels stay empty until setMultipleReminderInfo has
 * run.
 */
package zalnono.android.appointmentmanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.RemindBeforeSingleChoiceDialogFragment;
import zalnono.android.appointmentmanager.adapters.RepeateTimeModel;
import zalnono.android.appointmentmanager.adapters.Utility;

public class AddAppointment extends FragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
        View.OnFocusChangeListener, View.OnTouchListener,
        RemindBeforeSingleChoiceDialogFragment.AlertSetReminderListener,
        PurchaseConfirmationDialog.OnClickPurchaseListener, AdapterView.OnItemSelectedListener,
        SPInAppBillingHandler.PurchaseStatusEvent, TextWatcher
{

    /**
     * Created in displayGoogleAd only while the ad-removal purchase flag is "NO"; set to null
     * again in onDestroy.
     */
    private SPInAppBillingHandler mBillingHandler;

    /**
     * When true and isFutureReminderExist() is false, every reminder checkbox that gets
     * auto-checked is forced unchecked instead.
     */
    private boolean mIsUpdate = false;
    /**
     * Selects between the three relative reminder checkboxes and the single fixed-time reminder
     * checkbox, in both setMultipleReminderInfo and setSendSMSCheckBoxLabel.
     */
    private boolean mIsFixedTimeActivated = false;

    /**
     * Relative reminder boxes are only auto-checked while this is 0; the fixed reminder ignores
     * it.
     */
    private int mAppointmentStatus = 0;
    /**
     * Carried into every new RepeateTimeModel, and reloaded from the clicked row before opening
     * the calendar screen for that repeat date.
     */
    private int mToTimeSelectedIndexForRepeateTimes = 0;

    private long mAppointmentDate;
    private long mSMSAppointmentDate;
    /**
     * A value above 0 means an end time exists; addRepeateDatesToContainer then appends it to the
     * row label, formatted in GMT.
     */
    private long mAppointmentToTime;
    private long mSMSAppointmentToTime;

    private ViewGroup mAttendeesContainer, mRepeateTimesContainer;
    private SharedPreferences mSharedPrefs;

    /**
     * One entry per repeat row in insertion order; deleted rows stay as flagged entries so indices
     * never shift.
     */
    private ArrayList<RepeateTimeModel> mRepeateTimesList;
    /**
     * Appended on every attendee add; deletion replaces the entry with a deleted-flagged copy, so
     * its size counts removed attendees too.
     */
    private ArrayList<AttendeeModel> mAttendeeList;



    /**
     * Used as the Context for the Intent built inside the repeat-date click listener, where this
     * refers to the listener.
     */
    static AddAppointment sThisInstance;


   
    private AdView mAdView;

    /**
     * Grows in step with mRepeateTimesList; each button's tag is its 1-based position here, which
     * the click handler uses to find the matching model index.
     */
    private ArrayList<Button> repeatedButtonsList;

    private CheckBox mRemindToCustomer_1, mRemindToCustomer_2;
    private CheckBox mRemindToCustomer_3;

    private CheckBox mFixReminder;

    private CheckBox mNextRemindToCustomer_1, mNextRemindToCustomer_2;
    private CheckBox mNextRemindToCustomer_3;
    private CheckBox mNextFixReminder;


    private TextView mRemoveAdsButton;

    /**
     * Fixed-reminder suffix reused by setSendSMSCheckBoxLabel so the attendee prefix can change
     * without rebuilding the time text.
     */
    private String mFixedTimeText;
    /**
     * These three suffixes stay empty until setMultipleReminderInfo finds a saved position above 0
     * for the matching checkbox.
     */
    private String mCustomerReminderLabel_1 = "";
    private String mCustomerReminderLabel_2 = "";
    private String mCustomerReminderLabel_3 = "";


    private EditText mCountryCodeEditText;
    /**
     * Static, so its value is shared by every instance; cleared before opening the calendar for an
     * existing repeat date.
     */
    private static boolean mIsNextDate = false;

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

    private InterstitialAd mInterstitialAd = null;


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


}
