package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.calendar.Calendar;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AppointmentSearchAdapter;
import zalnono.android.appointmentmanager.adapters.ChangeLogDialog;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.CustomerSearchAdapter;
import zalnono.android.appointmentmanager.adapters.Day;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.SpecialDays;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WeekDays;
import zalnono.android.appointmentmanager.onlinecal.CalendarModel;
import zalnono.android.appointmentmanager.onlinecal.GsonFactory;

public class HomeScreenActivity extends FragmentActivity implements ActionBar.TabListener, TextWatcher,
        ViewPager.OnPageChangeListener, View.OnClickListener, PurchaseConfirmationDialog.OnClickPurchaseListener,
        ChangeLogDialog.ChangeLogDismissListener, SPInAppBillingHandler.PurchaseStatusEvent,
        StartupDeciderDialog.StartupListener, TermsAndConditionsDialog.AcceptanceListener,
        ReinstallApplicationDialog.ReinstallListener, SPInAppBillingHandlerForSubscription.PurchaseStatusEventE,
        SyncAdminAppointmentsProvider.SyncResultListener, TeamMemberStatusAppointmentsProvider.SyncMemberResultListener {

    //Main variable declaration
    static HomeScreenActivity mHomeScreenActivity;
    public ArrayList<SpecialDays> specialDaysList;
    public ArrayList<WeekDays> weekDaysList;
    private SpecialDays specialDay;
    ViewPager mViewPager;
    static LinearLayout pendingEventLayout;
    ArrayList<AppointmentModel> mAppointmentList;
    static ListView mCustomerListView;
    AppointmentSearchAdapter mSearchAdapter;
    ArrayList<AppointmentModel> mCustomersList;
    CustomerSearchAdapter mCustomerSearchAdapter;
    SharedPreferences mSharedPrefs;

    private int mTopLimitCriteria = ConstantsBunch.NumericConstants.VALUE_ZERO.getNumericType();
    private String mPopulatedData = ConstantsBunch.StringConstants.TOP_FILTER_DATA.getStringType();
    private String mInActiveIndetificationFlag = ConstantsBunch.StringConstants.ONE_WEEK.getStringType();
    private String mEventIndetificationFlag = ConstantsBunch.StringConstants.IN_TWO_DAYS.getStringType();

    GoogleAccountCredential credential;
    public Calendar client;
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
    public CalendarModel model = new CalendarModel();
    private Button mSortCustomerButton;
    private static TextView mCustNotFoundTextView;
    public int selectedSMSHistoryFilterPosition = 3;
    int mActiveTabPosition = 0;

    private static LinearLayout mCalendarLegendHelpLayout;
    private static ExtendedCalendarView mExCalendarView;

    public static class WarningDialog extends DialogFragment {
        @SuppressLint("InflateParams")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View rootViewCalendar = inflater.inflate(R.layout.warning_layout, null);
            builder.setTitle("Non-Working Day!");
            builder.setView(rootViewCalendar);
            builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.calendar_help_dialog_ok_button)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(Utility.getHintForDialogButtons("CANCEL"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        }

    }

    public static class AppointmentsCalendarFragment extends Fragment implements ExtendedCalendarView.OnDayClickListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = null;
            Cursor mC = null;
            AppointmentDatabaseAdapter mappointmentDatabaseAdapter;

            rootView = inflater.inflate(R.layout.appointment_calendar_fragment_layout, container, false);

            // The calendar view, legend and pending-sync banner are kept in static fields, so they
            // always point at the views of the most recently created fragment.
            mExCalendarView = (ExtendedCalendarView) rootView.findViewById(R.id.appointment_calendar);
            mExCalendarView.setOnDayClickListener(this);
            mCalendarLegendHelpLayout = (LinearLayout) rootView.findViewById(R.id.calendar_legend_help_layout);
            pendingEventLayout = (LinearLayout) rootView.findViewById(R.id.sync_pending_events);
            // The adapter is built on the static activity reference, so mHomeScreenActivity must
            // already be set before this fragment inflates.
            mappointmentDatabaseAdapter = new AppointmentDatabaseAdapter(mHomeScreenActivity);
            mappointmentDatabaseAdapter.open();
            mC = mappointmentDatabaseAdapter.fetchAppointmentsForOnlineGoogleCalendar();
            // A null cursor leaves the banner in whatever visibility the layout gave it.
            if (mC != null) {
                // The pending-sync banner is shown only when there are unsynced rows, the
                // ad-removal purchase flag is "YES" and the sync preference is on. All three must
                // hold.
                if (((mC.getCount() > 0) && (mHomeScreenActivity.mSharedPrefs.getString("IsRemoveAddItemPurchased", "NO").equals("YES"))) && (mHomeScreenActivity.mSharedPrefs.getBoolean("syncPref", false))) {
                    pendingEventLayout.setVisibility(View.VISIBLE);
                } else {
                    pendingEventLayout.setVisibility(View.GONE);
                }
            }
            mappointmentDatabaseAdapter.close();

            // The week-day and special-day lists are reloaded on every inflate, so onDayClicked
            // reads values that are current as of the last time this view was created.
            HomeScreenActivity.populateWeekDays();
            HomeScreenActivity.populateSpecialDays();
            return rootView;
        }

        /**
         * Decides what a tap on a day does. Days marked "N" as special days and days that are not
         * working days get a warning dialog. Normal working days open the appointment screen, or
         * show the one-time help dialog first.
         */
        @Override
        public void onDayClicked(AdapterView<?> adapter, View view, int position,
                                 long id, Day day) {
            boolean isWorkingDay = false, normal = false, shown = false;
            long date = 0;
            // This keeps the current time of day. It is the value passed on as the selected date,
            // not a midnight timestamp.
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.set(java.util.Calendar.DATE, day.getDay());
            calendar.set(java.util.Calendar.MONTH, day.getMonth());
            calendar.set(java.util.Calendar.YEAR, day.getYear());

            date = calendar.getTimeInMillis();

            // This second calendar is taken down to midnight because special days are matched by
            // exact millisecond equality. Any leftover hour, minute or millisecond would stop
            // every match.
            java.util.Calendar specialdays = java.util.Calendar.getInstance();
            specialdays.set(java.util.Calendar.DATE, day.getDay());
            specialdays.set(java.util.Calendar.MONTH, day.getMonth());
            specialdays.set(java.util.Calendar.YEAR, day.getYear());
            specialdays.set(java.util.Calendar.HOUR_OF_DAY, 0);
            specialdays.set(java.util.Calendar.HOUR, 0);
            specialdays.set(java.util.Calendar.MINUTE, 0);
            specialdays.set(java.util.Calendar.SECOND, 0);
            specialdays.set(java.util.Calendar.MILLISECOND, 0);

            // weekDaysList is read by fixed index, 0 = Monday through 6 = Sunday. It must hold
            // seven entries in that order, or the get calls throw.
            if (calendar.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.MONDAY && sGetInstance().weekDaysList.get(0).getDayType().equals("Y")) {
                isWorkingDay = true;
                normal = true;
            } else if (calendar.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.TUESDAY && sGetInstance().weekDaysList.get(1).getDayType().equals("Y")) {
                isWorkingDay = true;
                normal = true;
            } else if (calendar.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.WEDNESDAY && sGetInstance().weekDaysList.get(2).getDayType().equals("Y")) {
                isWorkingDay = true;
                normal = true;
            } else if (calendar.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.THURSDAY && sGetInstance().weekDaysList.get(3).getDayType().equals("Y")) {
                isWorkingDay = true;
                normal = true;
            } else if (calendar.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.FRIDAY && sGetInstance().weekDaysList.get(4).getDayType().equals("Y")) {
                isWorkingDay = true;
                normal = true;
            } else if (calendar.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SATURDAY && sGetInstance().weekDaysList.get(5).getDayType().equals("Y")) {
                isWorkingDay = true;
                normal = true;
            } else if (calendar.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY && sGetInstance().weekDaysList.get(6).getDayType().equals("Y")) {
                isWorkingDay = true;
                normal = true;
            }

            // Special days override the weekly schedule. Every matching entry is applied in list
            // order, so if one date appears twice, the last entry wins.
            if (sGetInstance().specialDaysList.size() > 0) {
                for (int i = 0; i < sGetInstance().specialDaysList.size(); i++) {
                    if (sGetInstance().specialDaysList.get(i).getSpecialDay() == specialdays.getTimeInMillis()) {
                        // An "N" special day counts as handled, so isWorkingDay is set to avoid a
                        // second warning below. normal is cleared so no appointment screen opens.
                        if (sGetInstance().specialDaysList.get(i).getDayType().equals("N")) {
                            shown = true;
                            isWorkingDay = true;
                            normal = false;

                        } else if (sGetInstance().specialDaysList.get(i).getDayType().equals("Y")) {
                            isWorkingDay = true;
                            normal = true;

                        }
                    }
                }
                // This warning covers special days marked "N". The check below covers ordinary
                // non-working days. Because "N" also sets isWorkingDay, the two warnings never
                // fire for the same tap.
                if (shown) {
                    WarningDialog dialogCalendar = new WarningDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("selectedDate", date);
                    bundle.putLong("selectedSMSDate", date);
                    dialogCalendar.setArguments(bundle);
                    dialogCalendar.show(getFragmentManager(), "warning_dialog");

                }
            }

            // Reached when neither the week-day rule nor a special day made this a working day.
            if (isWorkingDay == false) {
                WarningDialog dialogCalendar = new WarningDialog();
                Bundle mBundlecalendar = new Bundle();
                mBundlecalendar.putLong("selectedDate", date);
                mBundlecalendar.putLong("selectedSMSDate", date);
                dialogCalendar.setArguments(mBundlecalendar);
                dialogCalendar.show(getFragmentManager(), "warning_dialog");

            }

            // The help dialog stands in for the first launch. Once KEY_CALENDAR_HELP_SHOWN_BEFORE
            // is true, taps go straight to CalendarAppointmentActivity with request code 200.
            if (normal == true) {
                if (sGetInstance().mSharedPrefs.getBoolean(ConstantsBunch.KEY_CALENDAR_HELP_SHOWN_BEFORE, false)) {
                    Intent mIntent = new Intent(mHomeScreenActivity, CalendarAppointmentActivity.class);

                    mIntent.putExtra("selectedDate", date);
                    mIntent.putExtra("selectedSMSDate", date);
                    // Both extras carry the same millisecond value. CalendarAppointmentActivity
                    // receives the tap time, not a midnight value.
                    startActivityForResult(mIntent, 200);
                } else {
                    CalendarHelpDialog mCalendarHelpDialog = new CalendarHelpDialog();
                    Bundle mBundlecalendar = new Bundle();
                    mBundlecalendar.putLong("selectedDate", date);
                    mBundlecalendar.putLong("selectedSMSDate", date);
                    mCalendarHelpDialog.setArguments(mBundlecalendar);
                    mCalendarHelpDialog.show(getFragmentManager(), "calendar_help");
                }
            }

        }

    }

    public static class CalendarHelpDialog extends DialogFragment {
        @SuppressLint("InflateParams")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View rootViewCalendar = inflater.inflate(R.layout.calendar_help_layout, null);
            builder.setTitle(getResources().getString(R.string.calendar_help_dialog_title));
            builder.setView(rootViewCalendar);
            // The shown-before flag is written as soon as the dialog is built, not when OK is
            // pressed. Dismissing it any other way still stops it from appearing again.
            SharedPreferences.Editor editor = sGetInstance().mSharedPrefs.edit();
            editor.putBoolean(ConstantsBunch.KEY_CALENDAR_HELP_SHOWN_BEFORE, true);
            editor.commit();

            // Add action buttons
            builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.calendar_help_dialog_ok_button)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // The date is read back from the fragment arguments set by onDayClicked.
                    // Without those arguments getLong returns 0.
                    long date = getArguments().getLong("selectedDate");

                    Intent mIntent = new Intent(mHomeScreenActivity, CalendarAppointmentActivity.class);

                    mIntent.putExtra("selectedDate", date);
                    mIntent.putExtra("selectedSMSDate", date);
                    startActivityForResult(mIntent, 200);
                }
            });
            return builder.create();
        }
    }

    /**
     * Checks connectivity off the main thread. If online, it builds the Calendar client and pushes
     * pending appointments, or asks for an account first.
     */
    public class CheckInternet extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        private boolean mIsInternet = false;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(HomeScreenActivity.this, "", "Checking Internet..", true);
            // The progress dialog is cancelable, but cancelling only hides it. The check still
            // finishes and onPostExecute still runs.
            mProgressDialog.setCancelable(true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (Utility.isOnline()) {
                mIsInternet = true;
            } else {
                mIsInternet = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
            if (mIsInternet) {
                // Credential and client are rebuilt on every run, so the client always uses the
                // account name currently stored in preferences.
                credential = GoogleAccountCredential.usingOAuth2(mHomeScreenActivity, Collections.singleton("https://www.googleapis.com/auth/calendar"));
                client = new com.google.api.services.calendar.Calendar.Builder(transport, jsonFactory, credential)
                        .setApplicationName("Google-CalendarAndroidSample/1.0")
                        .build();

                credential.setSelectedAccountName(mSharedPrefs.getString("onlinecal_accountName", ""));
                // With no selected account, syncing is put off until chooseAccount runs. Nothing
                // is pushed on this pass.
                if (credential.getSelectedAccountName() == null) {
                    chooseAccount();
                } else {
                    ArrayList<AppointmentModel> pendingSyncAppointment = createPendingGoogleyncAppts();
                    // If nothing is pending, the banner is hidden directly, since no sync task
                    // will run to update it.
                    if (pendingSyncAppointment.size() > 0) {
                        setEventsInBackground syncUnsyncAppointmentsToCalendar = new setEventsInBackground(pendingSyncAppointment);
                        syncUnsyncAppointmentsToCalendar.execute();
                    } else {
                        pendingEventLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                Toast.makeText(HomeScreenActivity.this, getResources().getString(R.string.toast_internet_failed), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Hosts the customer list and its multi-select delete mode. All state lives on the activity
     * through sGetInstance().
     */
    public static class CustomerFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = null;

            rootView = inflater.inflate(R.layout.customer_fragment_layout, container, false);

            mCustomerListView = (ListView) rootView.findViewById(R.id.customer_listview);
            mCustNotFoundTextView = (TextView) rootView.findViewById(R.id.customer_not_found);

            // The saved filter settings are restored before mPopulateCustomers runs, because
            // population reads these fields. The defaults match the field initialisers, so a first
            // launch behaves the same as an unset preference.
            sGetInstance().mTopLimitCriteria = sGetInstance().mSharedPrefs.getInt(ConstantsBunch.KEY_FILTER_TOP_LIMIT, 0);
            sGetInstance().mPopulatedData = sGetInstance().mSharedPrefs.getString(ConstantsBunch.KEY_FILTER_POPULATE, ConstantsBunch.StringConstants.TOP_FILTER_DATA.getStringType());
            sGetInstance().mInActiveIndetificationFlag = sGetInstance().mSharedPrefs.getString(ConstantsBunch.KEY_FILTER_INACTIVE, ConstantsBunch.StringConstants.ONE_WEEK.getStringType());
            sGetInstance().mEventIndetificationFlag = sGetInstance().mSharedPrefs.getString(ConstantsBunch.KEY_FILTER_EVENT_IN, ConstantsBunch.StringConstants.IN_TWO_DAYS.getStringType());
            sGetInstance().mPopulateCustomers(sGetInstance().mTopLimitCriteria);

            // The sort button reads the stored filter label. mSortCustomerButton must already be
            // assigned on the activity before this view is created.
            sGetInstance().mSortCustomerButton.setText(sGetInstance().mSharedPrefs.getString(ConstantsBunch.KEY_FILTER_STATUS, "Filter"));

            sGetInstance().selectedSMSHistoryFilterPosition = sGetInstance().mSharedPrefs.getInt(ConstantsBunch.KEY_SMS_HISTORY_FILTER_FLAG, 3);
            switch (sGetInstance().selectedSMSHistoryFilterPosition) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
            }
            // MULTIPLE_MODAL starts the contextual action mode on long press. That is why the
            // plain long-click listener below only consumes the event.
            mCustomerListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            mCustomerListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.delete:
                            // Checked positions index mCustomersList directly, so the adapter and
                            // the list must describe the same rows when delete is pressed.
                            Set<Integer> selected = sGetInstance().mCustomerSearchAdapter
                                    .getCurrentCheckedPosition();
                            Object[] selPos = selected.toArray();
                            // sSelectedList is shared static state. It is cleared first so only
                            // this selection is passed to the confirmation dialog.
                            GetTemplateDialogView.sSelectedList.clear();
                            for (int i = 0; i < selPos.length; i++) {
                                AppointmentModel tmp = sGetInstance().mCustomersList
                                        .get((Integer) selPos[i]);
                                GetTemplateDialogView.sSelectedList.add(tmp);

                            }
                            // The pager is moved to page 2 before the dialog shows.
                            // DeleteCustomerConfirmationDialog treats a non-zero
                            // mActiveTabPosition as the customer case.
                            sGetInstance().mViewPager.setCurrentItem(2);
                            DialogFragment dialog = new DeleteCustomerConfirmationDialog();
                            dialog.show(getFragmentManager(), "delete_customer_confirmation");
                            // Finishing the mode right away ends the contextual bar. The selection
                            // copied into sSelectedList stays for the dialog to use.
                            mode.finish();
                            return true;
                        default:
                            break;
                    }
                    return false;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = sGetInstance().getMenuInflater();
                    inflater.inflate(R.menu.delete, menu);
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false means the menu is not changed after onCreateActionMode
                    // inflated it.
                    return false;
                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                      long id, boolean checked) {
                    // The adapter tracks checked positions on its own, and onActionItemClicked
                    // reads them back later.
                    if (checked) {
                        sGetInstance().mCustomerSearchAdapter.setNewSelection(position,
                                checked);
                    } else {
                        sGetInstance().mCustomerSearchAdapter.removeSelection(position);
                    }
                }

            });

            mCustomerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                               long id) {
                    // Returning true consumes the long press so no other long-click handling runs.
                    return true;
                }
            });

            return rootView;
        }
    }

    public static class DeleteConfirmationDialog extends DialogFragment {
        @SuppressLint("InflateParams")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String dialogMessage = "";
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // The selection is gathered while the dialog is being built, from the appointment
            // adapter, indexing mAppointmentList.
            Set<Integer> selected = sGetInstance().mSearchAdapter.getCurrentCheckedPosition();
            Object[] selPos = selected.toArray();
            GetTemplateDialogView.sSelectedList.clear();
            for (int i = 0; i < selPos.length; i++) {
                AppointmentModel tmp = sGetInstance().mAppointmentList
                        .get((Integer) selPos[i]);
                GetTemplateDialogView.sSelectedList.add(tmp);
            }
            builder.setTitle(getResources().getString(R.string.delete_dialog_title));
            dialogMessage = getResources().getString(R.string.are_you_sure_to_delete_appointment_message);
            // One appointment gets the singular message. More than one shows the count between the
            // two string resources, for example "...these " + 3 + " appointments".
            if (GetTemplateDialogView.sSelectedList.size() > 1) {
                dialogMessage = getResources().getString(R.string.are_you_sure_you_want_to_delete_these_appointment) + GetTemplateDialogView.sSelectedList.size() + getResources().getString(R.string.appointments_label);
            }
            builder.setMessage(dialogMessage);
            builder.setPositiveButton(Utility.getHintForDialogButtons((getResources().getString(R.string.positive_delete_button))),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_deleting_message),
                                    Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            // The pager moves to page 0 before the background delete starts.
                            sGetInstance().mViewPager.setCurrentItem(0);
                            sGetInstance().new setDeleteAppointmentsInBackground()
                                    .execute();
                        }

                    })
                    .setNegativeButton(getResources().getString(R.string.negative_cancel_button),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
            return builder.create();
        }
    }

    public static class DeleteCustomerConfirmationDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String mMessage = null;

            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.delete_customer_confirmation_dialog));
            // On tab 0 the selection is not rebuilt here. The dialog relies on sSelectedList
            // already holding whatever the caller put there.
            if (sGetInstance().mActiveTabPosition != 0) {
                sGetInstance().mViewPager.setCurrentItem(2);
                Set<Integer> selected = sGetInstance().mCustomerSearchAdapter.getCurrentCheckedPosition();
                Object[] selPos = selected.toArray();
                GetTemplateDialogView.sSelectedList.clear();
                for (int i = 0; i < selPos.length; i++) {
                    AppointmentModel mInfo = sGetInstance().mCustomersList.get((Integer) selPos[i]);
                    GetTemplateDialogView.sSelectedList.add(mInfo);
                }

            }

            int noofcustomers = GetTemplateDialogView.sSelectedList.size();

            // Exactly one customer gets the singular text. Any other count, including zero, uses
            // the plural template with the number inserted.
            if (noofcustomers == 1) {
                mMessage = getResources().getString(R.string.delete_customer_confirmation_dialog_confirmation_message);
            } else {
                mMessage = getResources().getString(R.string.are_you_sure_you_want_to_delete_these) + noofcustomers + getResources().getString(R.string.customer_and_all_their_appointments);
            }

            builder.setMessage(mMessage);
            builder.setPositiveButton(Utility.getHintForDialogButtons(getResources().getString(R.string.delete_button)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The "deleting" toast appears only off tab 0. The delete task runs on every
                    // tab.
                    if (sGetInstance().mActiveTabPosition != 0) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.toast_deleting_message), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                    // Get list of appointment and delete it from the database

                    sGetInstance().new setDeleteAppointmentsInBackground().execute();

                }
            }).setNegativeButton(getResources().getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        }
    }

}
