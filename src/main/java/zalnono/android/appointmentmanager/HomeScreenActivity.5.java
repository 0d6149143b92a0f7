package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.brabetor.util.Purchase;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusOneButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.ChangeLogDialog;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.CustomDrawerListAdapter;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.SpecialDays;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WeekDays;
import zalnono.android.appointmentmanager.onlinecal.AsyncLoadCalendars;
import zalnono.android.appointmentmanager.onlinecal.CalendarModel;

public class HomeScreenActivity extends FragmentActivity implements ActionBar.TabListener, TextWatcher,
        ViewPager.OnPageChangeListener, View.OnClickListener, PurchaseConfirmationDialog.OnClickPurchaseListener,
        ChangeLogDialog.ChangeLogDismissListener,
        SPInAppBillingHandler.PurchaseStatusEvent, StartupDeciderDialog.StartupListener,
        TermsAndConditionsDialog.AcceptanceListener, ReinstallApplicationDialog.ReinstallListener,
        SPInAppBillingHandlerForSubscription.PurchaseStatusEventE,
        SyncAdminAppointmentsProvider.SyncResultListener, TeamMemberStatusAppointmentsProvider.SyncMemberResultListener {

    private static TextView mAppNotFoundTextView;
    static ListView mAppointmentListView;
    private static LinearLayout mCalendarLegendHelpLayout;
    static HomeScreenActivity mHomeScreenActivity;
    private static ImageView mPullHelpImageView;
    static LinearLayout mStatusHelpLayout;
    public static SwipeRefreshLayout swipeContainer;

    GoogleAccountCredential credential;
    AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
    ArrayList<AppointmentModel> mAppointmentList;

    private PlusOneButton mPlusOneButton; // Google +1 button on the home screen

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private RelativeLayout mHelpLayout;
    private String[] mMenuTitles;
    private int[] mMenuIcons;
    private Button mOkButton;
    SharedPreferences mSharedPrefs;
    ViewPager mViewPager;
    public int selectedFilteredPosition = 4;
    public int selectedSMSHistoryFilterPosition = 3;
    public CalendarModel model = new CalendarModel();

    private void resetDataForTeamMember() {
        mMenuTitles = getResources().getStringArray(R.array.Menu_array_team_member_purchased);
        setArrayFromResources(R.array.menu_icons_array_team_member_purchased);
        mDrawerList.setAdapter(new CustomDrawerListAdapter(mHomeScreenActivity, mMenuTitles, mMenuIcons));
    }

    public static class AppointmentListFragment extends Fragment implements
            View.OnClickListener {

        @SuppressLint("InflateParams")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.appointment_fragment_layout,
                    container, false);

            sGetInstance().mHelpLayout = (RelativeLayout) rootView
                    .findViewById(R.id.long_press_layout);
            sGetInstance().mOkButton = (Button) rootView.findViewById(R.id.okButton);
            sGetInstance().mOkButton.setOnClickListener(this);
            mPullHelpImageView = (ImageView) rootView.findViewById(R.id.pull_help);
            mPullHelpImageView.setOnClickListener(this);
            mAppointmentListView = (ListView) rootView
                    .findViewById(R.id.appointment_listview);
            mAppNotFoundTextView = (TextView) rootView
                    .findViewById(R.id.appointment_not_found);
            LinearLayout understand = (LinearLayout) rootView.findViewById(R.id.understand);
            mStatusHelpLayout=(LinearLayout)rootView.findViewById(R.id.status_help_layout);
            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh only syncs when "syncPref" is on; otherwise the spinner must
                    // be stopped here, since no provider will call back to stop it.
                    if (sGetInstance().mSharedPrefs.getBoolean("syncPref", false)) {
                        // Without team sharing, or as an admin under team sharing, the admin
                        // provider runs; only a team member uses the member-status provider. Both
                        // report back through onSyncResult / onSyncMemberResult, which stop the
                        // spinner.
                        if (!sGetInstance().mSharedPrefs.getBoolean("is_team_share_enabled", false)) {
                            new SyncAdminAppointmentsProvider(sGetInstance(), sGetInstance()).execute("");
                        } else if (sGetInstance().mSharedPrefs.getBoolean("is_team_member", false)) {
                            new TeamMemberStatusAppointmentsProvider(sGetInstance(), sGetInstance()).execute("");
                        } else {
                            new SyncAdminAppointmentsProvider(sGetInstance(), sGetInstance()).execute("");
                        }
                    } else {
                        swipeContainer.setRefreshing(false);
                        Toast.makeText(sGetInstance(), "Sync Setting is disabled", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            understand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCalendarLegendHelpLayout.setVisibility(View.GONE);
                    SharedPreferences.Editor edit = sGetInstance().mSharedPrefs.edit();
                    edit.putBoolean(ConstantsBunch.KEY_CALENDAR_LEGEND_HELP, true);
                    edit.commit();
                    mStatusHelpLayout.setVisibility(View.VISIBLE);
                }
            });

            // Filter position defaults to 6 when none is stored; 4 means a date range and 5 a
            // status filter, each needing extra stored values below.
            int filteredPosition = sGetInstance().mSharedPrefs.getInt(
                    ConstantsBunch.KEY_FILTER_FLAG, 6);
            // Missing dates default to 0, so a range filter with nothing stored formats both ends
            // as the epoch.
            long fromDate = sGetInstance().mSharedPrefs.getLong(
                    ConstantsBunch.KEY_FILTER_FROM_DATE, 0);
            long toDate = sGetInstance().mSharedPrefs.getLong(
                    ConstantsBunch.KEY_FILTER_TO_DATE, 0);
            sGetInstance().selectedFilteredPosition=filteredPosition;
            sGetInstance().selectedSMSHistoryFilterPosition = sGetInstance().mSharedPrefs
                    .getInt(ConstantsBunch.KEY_SMS_HISTORY_FILTER_FLAG, 3);
            // Only 0, 1 and 2 are recognised SMS-history filters; any other stored value falls
            // into this branch, and the block leaves the field unchanged (the local copy goes out
            // of scope).
            if (sGetInstance().selectedSMSHistoryFilterPosition != 0
                    && sGetInstance().selectedSMSHistoryFilterPosition != 1
                    && sGetInstance().selectedSMSHistoryFilterPosition != 2) {
                int selectedSMSHistoryFilterPosition = sGetInstance().selectedSMSHistoryFilterPosition;
            }
            String rangeDate = getResources().getString(
                    R.string.AppointmentListFragment_not_applicable_label);
            // -1 means no status filter; only position 5 replaces it with the stored status.
            int statusFlag = -1;
            if (filteredPosition == 4) {

                String datePattern = sGetInstance().mSharedPrefs.getString(
                        ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern,
                        Locale.getDefault());
                String fromDateString = simpleDateFormat.format(fromDate);
                String toDateString = simpleDateFormat.format(toDate);
                rangeDate = fromDateString
                        + " "
                        + getResources().getString(R.string.to_label)
                        + " "
                        + toDateString;
            } else if (filteredPosition == 5) {

                rangeDate = sGetInstance().mSharedPrefs.getString(
                        ConstantsBunch.KEY_STATUS_FILTER_TEXT, "All");
                statusFlag = sGetInstance().mSharedPrefs.getInt(
                        ConstantsBunch.KEY_FILTER_APP_STATUS, -1);
            }
            // Populating here must come after the list view and empty-text view are assigned
            // above, as the static fields are read during population.
            sGetInstance().mPopulateAppointments(filteredPosition, fromDate, toDate,
                    rangeDate, statusFlag, false);
            mAppointmentListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            mAppointmentListView
                    .setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                        @SuppressLint("UseSparseArrays")
                        @Override
                        public boolean onActionItemClicked(ActionMode mode,
                                                           MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_delete:

                                    mConfirmDeletion(mode);
                                    break;
                            }
                            return true;
                        }

                        private void mConfirmDeletion(final ActionMode mode) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    sGetInstance());
                            int listSize = mAppointmentListView.getCheckedItemCount();
                            String appointmentWording;
                            // Plural wording is used for 2 or more checked rows; 1 or 0 uses the
                            // singular.
                            if (listSize > 1) {
                                appointmentWording = getResources().getString(
                                        R.string.app_plural);
                            } else {
                                appointmentWording = getResources().getString(
                                        R.string.app_singular);
                            }
                            String message = getResources().getString(
                                    R.string.delete_selected_appointment_message);
                            // %count% and %appointment_wording% are literal placeholders in the
                            // string resource, filled by plain text replacement, e.g. "3" and the
                            // plural word.
                            String appointmentDeleteMessage = message.replace(
                                    "%count%", String.valueOf(listSize)).replace(
                                    "%appointment_wording%", appointmentWording);
                            builder.setMessage(appointmentDeleteMessage)
                                    .setCancelable(false)
                                    .setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialogInterface,
                                                        int i) {
                                                    SparseBooleanArray checked = mAppointmentListView
                                                            .getCheckedItemPositions();
                                                    boolean applyToAll = false;
                                                    // checked holds both true and false entries, so each
                                                    // value is tested rather than counting size() as the
                                                    // selection.
                                                    int count = checked.size();
                                                    for (int iterator = 0; iterator < count; iterator++) {
                                                        if (checked.valueAt(iterator)) {
                                                            int pos = checked
                                                                    .keyAt(iterator);
                                                            AppointmentModel model = (AppointmentModel) mAppointmentListView
                                                                    .getAdapter().getItem(
                                                                            pos);
                                                            long appointmentId = model
                                                                    .getId();
                                                            sGetInstance()
                                                                    .mDeleteSelectedAppointments(
                                                                            appointmentId);
                                                            // Set once any row is deleted, so choices are only
                                                            // cleared when something changed.
                                                            applyToAll = true;
                                                        }
                                                    }
                                                    if (applyToAll) {
                                                        // clearChoices is posted to run after the current
                                                        // click handling, once the deletions have gone
                                                        // through.
                                                        mAppointmentListView
                                                                .post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mAppointmentListView.clearChoices();
                                                                    }
                                                                });
                                                    }
                                                    // mode.finish() ends the contextual action bar; both
                                                    // buttons end it so the list leaves multi-select.
                                                    dialogInterface.cancel();
                                                    mode.finish();
                                                }
                                            })
                                    .setNegativeButton(
                                            "Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int id) {
                                                    mode.finish();
                                                    dialog.cancel();
                                                }
                                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                        @Override
                        public boolean onCreateActionMode(ActionMode mode,
                                                          Menu menu) {
                            MenuInflater inflater = mode.getMenuInflater();
                            inflater.inflate(R.menu.multiselect_menu, menu);

                            return true;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode,
                                                           Menu menu) {
                            return false;
                        }

                        @Override
                        public void onItemCheckedStateChanged(ActionMode mode,
                                                              int position, long id, boolean checked) {
                        }

                    });
            mAppointmentListView
                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                        @SuppressLint("NewApi")
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent,
                                                       View view, int position, long id) {
                            // Orientation is locked to portrait while the help overlay is up, and
                            // released to the user's setting only when OK is pressed in onClick.
                            sGetInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            // Before Honeycomb, View.setAlpha is unavailable, so the legend is
                            // hidden instead of dimming the list.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                mCalendarLegendHelpLayout
                                        .setVisibility(RelativeLayout.GONE);
                            } else {
                                // The list is dimmed to 25% opacity under the help overlay and
                                // restored to 1 when OK is pressed.
                                mAppointmentListView.setAlpha((float) .25);
                            }
                            sGetInstance().mHelpLayout.setVisibility(RelativeLayout.VISIBLE);
                            return true;
                        }

                    });
            return rootView;
        }

        @Override
        public void onResume() {
            mHomeScreenActivity.mDrawerLayout.closeDrawers();

            // A forcibly disabled install shows only the reinstall dialog; no help overlay is
            // shown.
            if (sGetInstance().mSharedPrefs.getBoolean("is_forcefully_disabled", false)) {
                ReinstallApplicationDialog reinstallapplication = new ReinstallApplicationDialog();
                reinstallapplication.show(sGetInstance().getSupportFragmentManager(), "reinstall_dialog");

            } else if (sGetInstance().mAppointmentList.size() > 0) {
                // The long-press help shows once: after the general help has been seen and until
                // KEY_LONG_PRESS_HELP is saved by the OK button.
                if (sGetInstance().mSharedPrefs.getBoolean("isNewHelpShown", false)
                        && !sGetInstance().mSharedPrefs.getBoolean(
                        ConstantsBunch.KEY_LONG_PRESS_HELP, false)) {
                    sGetInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mAppointmentListView.setAlpha((float) .25);

                    sGetInstance().mHelpLayout.setVisibility(RelativeLayout.VISIBLE);
                    mAppNotFoundTextView.setVisibility(TextView.GONE);
                    // The legend layout is never assigned in this fragment, so it may still be
                    // null here.
                    if (mCalendarLegendHelpLayout != null)
                        mCalendarLegendHelpLayout
                                .setVisibility(RelativeLayout.VISIBLE);
                }
            }
            super.onResume();
        }

        @Override
        public void onClick(View v) {
            // Any other registered view is the pull-to-refresh hint image, which is just hidden.
            if (v.getId() == R.id.okButton) {
                sGetInstance().mHelpLayout.setVisibility(RelativeLayout.GONE);
                mAppointmentListView.setAlpha((float) 1);
                SharedPreferences.Editor edit = sGetInstance().mSharedPrefs.edit();
                edit.putBoolean(ConstantsBunch.KEY_LONG_PRESS_HELP, true);
                edit.commit();
                if (mCalendarLegendHelpLayout != null) {
                    mCalendarLegendHelpLayout.setVisibility(View.VISIBLE);
                }
                if (mStatusHelpLayout != null) {
                    mStatusHelpLayout.setVisibility(View.VISIBLE);
                }
                sGetInstance().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                mPullHelpImageView.setVisibility(ImageView.GONE);
            }

        }
    }

    @Override
    public void onSetStartupScreen(int position) {
        // The chosen startup tab is saved before switching, so it applies even when the pager is
        // not yet created.
        SharedPreferences.Editor edit = mSharedPrefs.edit();
        edit.putInt(ConstantsBunch.KEY_STARTUP_POSITION, position);
        edit.commit();
        if (mViewPager != null)
            mViewPager.setCurrentItem(position);
    }

    @Override
    public void onAccept(boolean accepted) {
        if(accepted) {
            SharedPreferences.Editor edit = mSharedPrefs.edit();
            edit.putBoolean(ConstantsBunch.KEY_ACCEPTED_T_N_C, accepted);
            edit.commit();
            if (!mSharedPrefs.getBoolean("isNewHelpShown", false)) {
                WantHelpAlertDialog HelpAlertDialog = new WantHelpAlertDialog();
                HelpAlertDialog.show(getSupportFragmentManager(), "getHelp");
            }
        }
        else
            finish();
    }

    public static void populateWeekDays() {
        sGetInstance().mAppointmentDatabaseAdapter.open();
        Cursor weekDaysCursor = sGetInstance().mAppointmentDatabaseAdapter
                .fetchWeekDays();
        if (weekDaysCursor != null) {
            weekDaysCursor.moveToFirst();
            // do-while reads the first row before checking moveToFirst's result, so an empty
            // week-days cursor makes getString run with no current row; populateSpecialDays guards
            // this with if (moveToFirst()).
            do {
                String weekDay = weekDaysCursor.getString(weekDaysCursor
                        .getColumnIndex("weekDay"));
                String isWorking = weekDaysCursor.getString(weekDaysCursor
                        .getColumnIndex("isWorking"));
                sGetInstance().weekday = new WeekDays();
                sGetInstance().weekday.setDayName(weekDay);
                sGetInstance().weekday.setDayType(isWorking);
                // Rows are appended, never replaced, so calling this twice without clearing
                // weekDaysList leaves duplicate entries.
                sGetInstance().weekDaysList.add(sGetInstance().weekday);
            } while (weekDaysCursor.moveToNext());
        }
        sGetInstance().mAppointmentDatabaseAdapter.close();
    }

    public static void populateSpecialDays() {
        sGetInstance().mAppointmentDatabaseAdapter.open();
        Cursor specialDayCursor = sGetInstance().mAppointmentDatabaseAdapter
                .fetchSpecialDay();
        if (specialDayCursor != null) {
            // Guarding with moveToFirst skips the loop on an empty cursor, so specialDaysList is
            // only appended to when rows exist.
            if (specialDayCursor.moveToFirst())
                do {

                    long date = specialDayCursor.getLong(specialDayCursor
                            .getColumnIndex("day"));
                    String isWorking = specialDayCursor.getString(specialDayCursor
                            .getColumnIndex("isWorkingDay"));
                    sGetInstance().specialDay = new SpecialDays();
                    sGetInstance().specialDay.setSpecialDay(date);
                    sGetInstance().specialDay.setDayType(isWorking);
                    sGetInstance().specialDaysList.add(sGetInstance().specialDay);
                } while (specialDayCursor.moveToNext());
        }

        sGetInstance().mAppointmentDatabaseAdapter.close();
    }

    @Override
    public void onUninstallAppClick() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before reloading, so one request gives one reload.
        if (Utility.sIsReloadingAppointment) {
            Utility.sIsReloadingAppointment = false;
            customerToggleMode(true);
        }
        mPlusOneButton.initialize("https://plus.google.com/+ExampleAppointmentsPage/", 0);
    }

    @Override
    public void onGetPurchaseResultsE(int response, Purchase purchase) {
        // Any purchase state above 0 is treated as a lapsed team-share subscription.
        if (purchase.getPurchaseState() > 0) {
            TeamShareExpiredDialog dialog = new TeamShareExpiredDialog();
            dialog.show(getSupportFragmentManager(), "team_share_expired_dialog");
        }
    }

    @Override
    public void onSyncResult(String response, boolean is_admin) {
        if (swipeContainer != null)
            swipeContainer.setRefreshing(false);
        // The is_admin flag here means the sync reached the server; false is reported as no
        // internet.
        if (!is_admin) {
            Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
        } else {
            // A response of "0" means nothing changed; any other value reloads the list and moves
            // to page 1.
            if (!response.equals("0")) {
                customerToggleMode(true);
                mViewPager.setCurrentItem(1);
            }

        }

    }

    @Override
    public void onSyncMemberResult(String memberStatus, String appointmentResponse, boolean internetStatus) {
        if (swipeContainer != null)
            swipeContainer.setRefreshing(false);
        if (!internetStatus) {
            Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
        } else {
            // Member status "1" removes this device from the team: local team data is deleted,
            // team flags cleared, and is_forcefully_disabled set so later resumes show only the
            // reinstall dialog.
            if (memberStatus.equals("1")) {
                mAppointmentDatabaseAdapter.open();
                mAppointmentDatabaseAdapter.flushTeamMemberDetailsLocally();
                mAppointmentDatabaseAdapter.close();
                SharedPreferences.Editor edit = mSharedPrefs.edit();
                // BusinessId is reset to the string "0", not removed.
                edit.putString("BusinessId", "0");
                edit.putBoolean("is_admin", false);
                edit.putBoolean("is_team_member", false);
                edit.putBoolean("is_team_share_enabled", false);
                edit.putBoolean("is_forcefully_disabled", true);
                edit.commit();

                ReinstallApplicationDialog reinstallapplication = new ReinstallApplicationDialog();
                reinstallapplication.show(getSupportFragmentManager(), "reinstall_dialog");


            } else {
                // Appointments are reloaded only when the response is "1".
                if (appointmentResponse.equals("1")) {

                    customerToggleMode(true);
                    mViewPager.setCurrentItem(1);
                }
            }

        }


    }

    public void syncPendingEvents(View v) {
        if (mSharedPrefs.getBoolean("syncPref", false)) {
            new CheckInternet().execute();
        }
    }

    /**
     * Builds one model per appointment waiting for Google Calendar sync. Any exception is logged
     * and the list so far is returned, so callers may get a partial or empty list.
     */
    public ArrayList<AppointmentModel> createPendingGoogleyncAppts() {
        ArrayList<AppointmentModel> model = new ArrayList<AppointmentModel>();
        try {
            AppointmentDatabaseAdapter mAppointmentDatabaseAdapterObj = new AppointmentDatabaseAdapter(
                    mHomeScreenActivity);
            mAppointmentDatabaseAdapterObj.open();
            Cursor mC = mAppointmentDatabaseAdapterObj.fetchAppointmentsForOnlineGoogleCalendar();
            if (mC != null) {
                if (mC.moveToFirst()) {
                    // Locale.ENGLISH keeps month names and AM/PM markers the same on every device.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                    SimpleDateFormat stf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                    int rowId = 0;
                    do {
                        AppointmentModel model2 = new AppointmentModel();
                        rowId = mC.getInt(mC.getColumnIndex("_id"));
                        long appointmentDate = mC.getLong(mC.getColumnIndex("appointmentDate"));
                        long appointmentDateEnd = mC.getLong(mC.getColumnIndex("toAppointmentTime"));
                        int appTypeId = mC.getInt(mC.getColumnIndex("appointmentTypeId"));
                        String location = mC.getString(mC.getColumnIndex("location"));
                        if (location == null) {
                            location = "";
                        }
                        ArrayList<AttendeeModel> attendeeList = mAppointmentDatabaseAdapterObj.getAttendeesListByAppointment(rowId);
                        String customerName = "";
                        String contactNumber = "";
                        String email = "";
                        String makeCommaString = "";
                        for (int i = 0; i < attendeeList.size(); i++) {
                            AttendeeModel attend = attendeeList.get(i);
                            // Attendee labels are joined by newlines with none after the last,
                            // e.g. "Ann (+15550101)\nBob (+15550102)".
                            if (i == attendeeList.size() - 1) {
                                makeCommaString = "";
                            } else {
                                makeCommaString = "\n";
                            }
                            String appendAttendeeLabel = attend.getAttendeeName() + " (" + attend.getCode() + attend.getAttendeeNumber() + ")";
                            customerName += appendAttendeeLabel + makeCommaString;
                            // Name, number and email are overwritten for each attendee, so the
                            // model keeps only the last attendee's details; customerName keeps all
                            // of them.
                            model2.setCustomerName(attend.getAttendeeName());
                            contactNumber = "";
                            if (attend.getCode() != null) {
                                contactNumber = contactNumber + attend.getCode();
                            }
                            if (attend.getAttendeeNumber() != null) {
                                contactNumber = contactNumber + attend.getAttendeeNumber();
                            }
                            model2.setContactNumber(contactNumber);
                            email = attend.getAttendeeEmail();
                            if (email == null) {
                                email = "";
                            }
                            model2.setEmail(email);
                        }
                        String appointmentType = mC.getString(mC.getColumnIndex("appointmentTypeName"));
                        String appointmentNote = mC.getString(mC.getColumnIndex("note"));
                        String description = "";
                        // No type name uses the attendee list alone; an empty type name leaves the
                        // description empty, with only the note added below.
                        if (appointmentType == null) {
                            description = customerName;
                        } else if (appointmentType.length() > 0) {
                            description = appointmentType + " for\n" + customerName;
                        }

                        if (appointmentNote != null) {
                            description += "." + "\n" + appointmentNote;
                        }
                        model2.setLocation(location);

                        model2.setStatusString("Pending");
                        model2.setId(rowId);
                        // The start date is stored in GMT and shown in local time, while the long
                        // value set next stays the raw GMT value.
                        model2.setAppointmentDate(sdf.format(Utility.convertFromGmt(appointmentDate)));
                        model2.setAppointmentLongDate(appointmentDate);
                        // An end time of 0 means none was set, so an empty end time is used rather
                        // than formatting the epoch.
                        if (appointmentDateEnd != 0) {
                            model2.setAppointmentDateLongEnd(Utility.convertFromGmt(appointmentDateEnd));
                            model2.setEndTime(stf.format(Utility.convertFromGmt(appointmentDateEnd)));
                        } else {
                            model2.setAppointmentDateLongEnd(0);
                            model2.setEndTime("");
                        }
                        if (appointmentType == null) {
                            appointmentType = "";
                        }
                        model2.setAppointmentType(appointmentType);
                        model2.setAppointmentTypeId(appTypeId);
                        model2.setSummary(description);
                        model2.setDescription(appointmentNote);
                        model.add(model2);
                    } while (mC.moveToNext());
                }
                mC.close();
            }
            mAppointmentDatabaseAdapterObj.close();
        } catch (Exception e) {
            Log.e("Error=====>>>", e.toString() + "");
        }
        return model;
    }
 /**
  * Runs on the UI thread so it can be called from background work; request code 0 is passed to the
  * error dialog.
  */
 public void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        runOnUiThread(new Runnable() {
            public void run() {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                        connectionStatusCode,
                        HomeScreenActivity.mHomeScreenActivity, 0);
                dialog.show();
            }
        });
    }
 /**
  * Does nothing without a credential; with no account chosen, account selection comes before
  * loading calendars.
  */
 private void haveGooglePlayServices() {
        if(credential!=null) {
	    	 if (credential.getSelectedAccountName() == null) {
	             // ask user to choose account
	             chooseAccount();
	         } else {
	             AsyncLoadCalendars.run(mHomeScreenActivity);
	         }
        }
    }
      private boolean checkGooglePlayServicesAvailable() {
        final int connectionStatusCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        // Returns false only for user-recoverable errors, after showing their dialog; success and
        // unrecoverable errors both return true.
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        }
        return true;
    }
}
