/*
 * Keeps one process-wide Application instance that hands out shared objects built on first use:
 * the database adapter, default shared preferences, the input method manager and date formatters.
 * onCreate stores the static instance that getInstance returns, sets the default font and
 * initializes Firebase. Formatters with fixed patterns use the English locale and are cached.
 * Formatters built from user preferences, and the month-year and full date-time ones, are created
 * new on every call with the default locale.
 */
package zalnono.android.appointmentmanager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;

import com.google.firebase.FirebaseApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.util.FontsOverride;

public class AppController extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static AppController mInstance;

    private AppointmentManagerDatabase mDbAdapter;

    private SharedPreferences mSharedPrefs;

    private SimpleDateFormat mDateTimeFormatter, mMonthDayYearTimeFormatter,
            mDayDateFormatter, mDateFormatter, mDayNameFormatter, mTimeFormatter;

    private ArrayList<String> mProductsList;

    private InputMethodManager mInputMethodManager;

    public static boolean sReloadSMSSubscription = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first so that code run later in startup, and every other component, can reach
        // this object through getInstance.
        mInstance = this;

        FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/montserrat.ttf");

        mProductsList = new ArrayList<>();
        mProductsList.add("premium_monthly_07011983");
        mProductsList.add("premium_yearly_07011983");

        try {
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {}
    }

    /**
     * The synchronized keyword covers only this read; the lazy getters below have no locking of
     * their own.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Created on first use with an English locale so month and AM/PM text do not follow the device
     * language; the same instance is shared with getCurrentDateTime.
     */
    public SimpleDateFormat getDateTimeFormatter() {
        if(mDateTimeFormatter == null) {
            mDateTimeFormatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        }

        return mDateTimeFormatter;
    }

    /**
     * Formats the current moment with the shared "dd-MMM-yyyy hh:mm a" formatter, creating it
     * first if needed.
     */
    public String getCurrentDateTime() {

        if(mDateTimeFormatter == null) {
            mDateTimeFormatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
        }

        Calendar calendar = Calendar.getInstance();
        return mDateTimeFormatter.format(calendar.getTime());
    }

    /**
     * Returns one adapter for the whole app; callers open it before use and close it afterwards,
     * as the settings screen does.
     */
    public AppointmentManagerDatabase getDbAdapter() {
        if(mDbAdapter == null) {
            mDbAdapter = new AppointmentManagerDatabase(getApplicationContext());
        }

        return mDbAdapter;
    }

    public InputMethodManager getInputManager(){
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return mInputMethodManager;
    }

    /**
     * The same default SharedPreferences object is shared by every caller; the user formatter
     * getters below fill this field the same way if it is still null.
     */
    public SharedPreferences getPrefsManager() {
        if(mSharedPrefs == null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        return mSharedPrefs;
    }

    public SimpleDateFormat getDayDateFormatter() {
        if(mDayDateFormatter == null) {
            mDayDateFormatter = new SimpleDateFormat("EEEE, dd-MMM-yyyy", Locale.ENGLISH);
        }
        return mDayDateFormatter;
    }

    public SimpleDateFormat getDateFormatter() {
        if(mDateFormatter == null) {
            mDateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        }
        return mDateFormatter;
    }

    public SimpleDateFormat getDayNameFormatter() {
        if(mDayNameFormatter == null) {
            mDayNameFormatter = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        }
        return mDayNameFormatter;
    }

    public SimpleDateFormat getTimeFormatter() {
        if(mTimeFormatter == null) {
            mTimeFormatter = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        }
        return mTimeFormatter;
    }

    /**
     * Unlike the cached getters, these return a new formatter on each call and follow the device
     * locale.
     */
    public SimpleDateFormat getMonthYearFormatter() {
        return new SimpleDateFormat("MMM - yyyy", Locale.getDefault());
    }

    public SimpleDateFormat getFullDateTimeFormatter() {
        return new SimpleDateFormat("MMM-EEE-dd-yyyy-hh:mm a", Locale.getDefault());
    }

    public SimpleDateFormat getMonthDayYearTimeFormatter() {
        if(mMonthDayYearTimeFormatter == null) {
            mMonthDayYearTimeFormatter = new SimpleDateFormat("MMM-dd-yyyy hh:mm a", Locale.ENGLISH);
        }

        return mMonthDayYearTimeFormatter;
    }

    /**
     * Uses the date pattern stored under DATE_FORMAT, or "MMM-dd-yyyy" if none is stored, so a
     * changed preference takes effect on the next call.
     */
    public SimpleDateFormat getUserDateFormatter() {
        if(mSharedPrefs == null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        String dateFormat = mSharedPrefs.getString(AppConstants.DATE_FORMAT, "MMM-dd-yyyy");
        return new SimpleDateFormat(dateFormat, Locale.getDefault());
    }

    public SimpleDateFormat getUserTimeFormatter() {
        if(mSharedPrefs == null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        String timeFormat = mSharedPrefs.getString(AppConstants.TIME_FORMAT, "hh:mm a");
        return new SimpleDateFormat(timeFormat, Locale.getDefault());
    }

    /**
     * Joins the stored date and time patterns with a space; with both defaults, the result is
     * "MMM-dd-yyyy hh:mm a".
     */
    public SimpleDateFormat getUserDateTimeFormatter() {
        if(mSharedPrefs == null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        String dateFormat = mSharedPrefs.getString(AppConstants.DATE_FORMAT, "MMM-dd-yyyy");
        String timeFormat = mSharedPrefs.getString(AppConstants.TIME_FORMAT, "hh:mm a");
        return new SimpleDateFormat(dateFormat + " " + timeFormat, Locale.getDefault());
    }
}
