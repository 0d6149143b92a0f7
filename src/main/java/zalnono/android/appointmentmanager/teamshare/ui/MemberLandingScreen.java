/*
 * Shows a team member the appointments assigned to them for one day, loaded from a remote service
 * through Retrofit, and lets them step the day back and forward inside a fixed window.
 * mFilterDateCalendar holds the day being shown, and every fetch reads it. Each fetch clears the
 * adapter and refills it from the response. Marking an appointment complete or cancelled opens a
 * note dialog, posts the change, reloads the day, and then may ask the service to email the client
 * a rating request. The static isScreenActive flag and the static self reference are shared with
 * refreshAppointments and AboutUsDialog, and onDestroy clears the flag so late callbacks do
 * nothing.
 */
package zalnono.android.appointmentmanager.teamshare.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.MessageHistoryActivity;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.PaginationScrollListener;
import zalnono.android.appointmentmanager.dialogs.CustomDatePickerDialog;
import zalnono.android.appointmentmanager.dialogs.DateRangePickerDialog;
import zalnono.android.appointmentmanager.migration.api.MigrationService;
import zalnono.android.appointmentmanager.migration.api.RemoteApi;
import zalnono.android.appointmentmanager.models.AddUserResponse;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.teamshare.adapters.MemberAppointmentAdapter;
import zalnono.android.appointmentmanager.teamshare.models.TeamAppointment;
import zalnono.android.appointmentmanager.teamshare.models.TeamAppointmentResponse;
import zalnono.android.appointmentmanager.teamshare.models.TeamShareResponse;

/**
 * Also receives date and date-range picker events through the two listener interfaces, but both of
 * those handlers are empty here.
 */
public class MemberLandingScreen extends AppCompatActivity implements View.OnClickListener, CustomDatePickerDialog.DatePickerListener, DateRangePickerDialog.DateRangeListener {
    /**
     * mIsLoading and mIsLastPage are only read by the pagination scroll listener set up in
     * initiateAppointmentView.
     */
    private boolean mIsLoading = false, mIsLastPage = false;
    /**
     * currentAppliedFilter picks how prev/next move in onClick: 1 steps one day, 2 steps one week,
     * and 3 steps one month. TOTAL_PAGES is reported to the pagination listener as the page count.
     */
    private int TOTAL_PAGES = 1, mCurrentPage = PAGE_START, currentAppliedFilter = 1;
    private static final int PAGE_START = 1;
    private ImageButton mActionPrevButton, mActionNextButton;
    private ProgressBar progressBar;
    /**
     * Static handle to the running activity. refreshAppointments and AboutUsDialog reach the
     * instance through it, so it is only valid after onCreate has run.
     */
    private static MemberLandingScreen self;
    /**
     * One calendar for each navigation mode. Day mode uses mFilterDateCalendar, week mode uses the
     * start/end pair, and month mode uses mMonthCalendar. Each one starts from
     * Utilities.getNormalizedDate().
     */
    private Calendar mFilterDateCalendar, mWeekStartDateCalendar, mWeekEndDateCalendar, mMonthCalendar;
    private SwipeRefreshLayout mRefreshLayout;
    private SharedPreferences mSharedPrefs;
    private ProgressDialog mProgressDialog;
    private LinearLayoutManager linearLayoutManager;

    private DrawerLayout mDrawerLayout;
    private Button appointmentFilterView;
    private RecyclerView mMainRecyclerView;
    private TextView mNotFoundTextView, mDateRangeTextView;
    private SimpleDateFormat mDateFormatter, mMonthYearFormatter, mFullDateTimeFormatter;
    /**
     * Used as the prefix of the amount hint in the completion dialog. Each fetch re-reads it from
     * preferences, with "$" as the default.
     */
    private String mCurrencySymbol = "$";
    private MemberAppointmentAdapter appointmentsAdapter;
    /**
     * Static so other code can check it. Callbacks test it first and return at once when it is
     * false, so they never touch views after onDestroy.
     */
    public static boolean isScreenActive;
    private MigrationService migrationService;
    private RelativeLayout updateLayout;
    /**
     * Sent as the SecureKey entry of every request map built in this class.
     */
    private static final String SKEY = "YOUR_SECURE_KEY";

    @Override
    protected void onCreate(Bundle b) {
        // The layout has to be set before any findViewById call below, because each of those
        // lookups depends on it.
        super.onCreate(b);
        setContentView(R.layout.member_landing_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Bottom insets go on the main coordinator and, when the layout has one, on the navigation
        // drawer.
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            Utilities.applyBottomInsets(navigationView);
        }
        // Every stored value this screen reads comes from this one preferences instance, including
        // the ids sent with each request.
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        self = this;
        //Helps to safely auto refresh the appointments
        isScreenActive = true;
        mFullDateTimeFormatter = AppController.getInstance().getFullDateTimeFormatter();
        // A single service instance is shared by the fetch, the update, the status repost and the
        // rating request.
        migrationService = RemoteApi.getClient().create(MigrationService.class);
        mDateFormatter = AppController.getInstance().getUserDateFormatter();
        mMonthYearFormatter = AppController.getInstance().getMonthYearFormatter();
        // The four calendars are separate instances, so moving one in onClick does not move the
        // others.
        mFilterDateCalendar = Utilities.getNormalizedDate();
        mWeekStartDateCalendar = Utilities.getNormalizedDate();
        mWeekEndDateCalendar = Utilities.getNormalizedDate();
        mMonthCalendar = Utilities.getNormalizedDate();
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        updateLayout = (RelativeLayout) findViewById(R.id.user_info_layout);
        // The "got it" button hides the update panel for good: onClick stores a flag, and the
        // check below skips showing the panel once that flag is true.
        Button got_it = (Button) findViewById(R.id.button_got_it);
        got_it.setOnClickListener(this);

        if (!mSharedPrefs.getBoolean("update_shown_to_member1", false)) {
            updateLayout.setVisibility(View.VISIBLE);
        }
        // The toggle draws the toolbar's drawer icon. syncState makes the icon match whether the
        // drawer is currently open.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        if (navigationView != null) {

            TextView userPlanTextView = (TextView) navigationView.findViewById(R.id.purchase_status_view);
            TextView ownerNameTextView = (TextView) navigationView.findViewById(R.id.owner_name_view);
            TextView ownerEmailTextView = (TextView) navigationView.findViewById(R.id.owner_email_view);
            // The owner details appear in the drawer header only when the stored name is
            // non-empty. With an empty name the plan text and both views stay as the layout
            // defines them.
            String ownerName = mSharedPrefs.getString("k35m4n7h2hdgworbp", "");
            String userPlan = mSharedPrefs.getString("35m4n7h2hdgworbp", "");
            if (ownerName.length() > 0) {
                userPlanTextView.setText(userPlan);
                ownerNameTextView.setText(ownerName);
                ownerEmailTextView.setText(mSharedPrefs.getString("lkdijsbhf83bf6753", ""));
                ownerNameTextView.setVisibility(View.VISIBLE);
                ownerEmailTextView.setVisibility(View.VISIBLE);
            }
            Button feedbackButton = (Button) navigationView.findViewById(R.id.drawer_item_feedback);
            Button rateCommentButton = (Button) navigationView.findViewById(R.id.drawer_item_rate_comment);
            Button aboutButton = (Button) navigationView.findViewById(R.id.drawer_item_about_us);
            feedbackButton.setOnClickListener(this);
            rateCommentButton.setOnClickListener(this);
            aboutButton.setOnClickListener(this);
        }
        appointmentFilterView = (Button) findViewById(R.id.filter_view);
        appointmentFilterView.setOnClickListener(this);
        mDateRangeTextView = (TextView) findViewById(R.id.range);
        mDateRangeTextView.setOnClickListener(this);
        mNotFoundTextView = (TextView) findViewById(R.id.not_found);
        mNotFoundTextView.setOnClickListener(this);
        mActionPrevButton = (ImageButton) findViewById(R.id.action_prev);
        mActionNextButton = (ImageButton) findViewById(R.id.action_next);
        mActionPrevButton.setOnClickListener(this);
        mActionNextButton.setOnClickListener(this);
        // This has to run before the first fetch below, because the fetch callback clears and
        // fills appointmentsAdapter and changes the visibility of mMainRecyclerView.
        this.initiateAppointmentView();
        // At start the label shows the filter day, because day mode (filter 1) is the default.
        mDateRangeTextView.setText(mDateFormatter.format(mFilterDateCalendar.getTime()));
        // Created before any fetch because both fetch callbacks dismiss it. Cancelable, so the
        // user can close it while an update is in flight.
        mProgressDialog = new ProgressDialog(this, R.style.CustomProgressBarTheme);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        // The swipe spinner is stopped straight away. The fetch runs with showLoading true, so the
        // centre progress bar shows the loading state instead.
        mRefreshLayout.setOnRefreshListener(() -> {
            mRefreshLayout.setRefreshing(false);
            getAssignedAppointments(mFilterDateCalendar.getTimeInMillis(), true);
        });
        this.getAssignedAppointments(mFilterDateCalendar.getTimeInMillis(), true);
    }

    /**
     * Reloads the current day without the loading UI, but only while the progress bar is hidden,
     * that is, when no fetch started with showLoading is still waiting. Requires onCreate to have
     * set self.
     */
    public static void refreshAppointments() {
        if (self.progressBar.getVisibility() == View.GONE)
            self.getAssignedAppointments(self.mFilterDateCalendar.getTimeInMillis(), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home (hamburger) item opens the drawer when it is closed and closes it when it is
        // open. The notification item opens the message history screen.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        } else if (item.getItemId() == R.id.action_notification) {
            startActivity(new Intent(MemberLandingScreen.this, MessageHistoryActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Connects the list, its layout manager, the dividers, the pagination listener and the per-row
     * action callbacks. It must run before any fetch fills the adapter.
     */
    private void initiateAppointmentView() {
        mMainRecyclerView = (RecyclerView) findViewById(R.id.main_recycler);
        appointmentsAdapter = new MemberAppointmentAdapter(this);
        this.linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mMainRecyclerView.setLayoutManager(linearLayoutManager);
        mMainRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mMainRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mMainRecyclerView.setAdapter(appointmentsAdapter);
        // The listener reads the paging fields through the four overrides, so it always sees their
        // current values.
        mMainRecyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {

            @Override
            protected void loadMoreItems() {

            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return mIsLastPage;
            }

            @Override
            public boolean isLoading() {
                return mIsLoading;
            }
        });

        appointmentsAdapter.setOnItemListener(new MemberAppointmentAdapter.OnAppointmentItemListener() {

            @Override
            public void onItemClick(Appointment appointment, int position) {
            }

            // ACTION_DIAL only opens the dialer with the number filled in, so placing a call needs
            // no call permission. An empty or null number shows a toast instead.
            @Override
            public void onPhoneCallClick(Appointment appointment, int position) {
                if (appointment.getMobileNumber() != null && appointment.getMobileNumber().length() > 0) {
                    if (appointment.getMobileNumber() != null && appointment.getMobileNumber().length() > 0) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + appointment.getMobileNumber()));
                        startActivity(intent);
                    } else
                        Toast.makeText(MemberLandingScreen.this, "No phone number found!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MemberLandingScreen.this, R.string.alert_no_number, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCompleteClick(final Appointment appointment, final int position) {
                // Status 2 is passed for completion and 3 for cancellation.
                // showCompleteCancelInputDialog and updateAppointment pass it on unchanged as
                // AppointmentStatus.
                showCompleteCancelInputDialog(appointment, 2);
            }

            @Override
            public void onCancelClick(final Appointment appointment, final int position) {
                showCompleteCancelInputDialog(appointment, 3);
            }

            @Override
            public void onSMSClick(Appointment appointment, int position) {
                Utilities.openMessageAndShareOptions(MemberLandingScreen.this,
                        "", appointment.getMobileNumber(), "");
            }

            @Override
            public void onDeleteClick(Appointment appointment, int position) {
            }
        });
    }

    /**
     * Builds the note dialog that comes before each status change. Only Save goes on to
     * updateAppointment. Cancel just closes, and nothing is sent.
     */
    private void showCompleteCancelInputDialog(Appointment appointment, int status) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // Not cancelable, so tapping outside or pressing back cannot close it. Only Save or Cancel
        // can.
        builder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(MemberLandingScreen.this);
        // The layout is inflated without a parent because the builder takes over the view through
        // setView.
        @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.completed_amount_layout, null);
        TextView title = dialogLayout.findViewById(R.id.title_label);
        final TextInputLayout amountInputLayout = dialogLayout.findViewById(R.id.amountLayout);
        final TextInputEditText amountInputEditText = dialogLayout.findViewById(R.id.amount_box);
        final TextInputEditText notesInputEditText = dialogLayout.findViewById(R.id.note_box);
        // 2 = completed, anything else = cancelled
        if (status == 2) {
            amountInputLayout.setHint(mCurrencySymbol + " Amount (Optional)");
            title.setText("Enter Amount & Note");
            // The amount field is shown only for completion. For cancellation it keeps the
            // visibility the layout gives it, and only the note is asked for.
            amountInputLayout.setVisibility(View.VISIBLE);
        } else {
            title.setText("Enter Cancellation Note");
        }
        builder.setView(dialogLayout);
        builder.setPositiveButton("Save", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            // The amount goes on untrimmed and the note goes on trimmed. updateAppointment trims
            // the amount only to check whether it is blank.
            updateAppointment(appointment, amountInputEditText.getText().toString(), status, notesInputEditText.getText().toString().trim());
        });
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Day mode allows a step back only while the new day is not earlier than one day
            // before today's normalized date. Example: with today at D, the filter can move from D
            // to D-1. From D-1 the step to D-2 is refused and an alert is shown.
            case R.id.action_prev: {
                if (1 == currentAppliedFilter) {
                    Calendar finalCal = Utilities.getNormalizedDate();
                    finalCal.add(Calendar.DATE, -1);
                    Calendar checkCal = Utilities.getNormalizedDate();
                    checkCal.setTime(mFilterDateCalendar.getTime());
                    checkCal.add(Calendar.DATE, -1);
                    if (checkCal.getTimeInMillis() >= finalCal.getTimeInMillis()) {
                        mFilterDateCalendar.add(Calendar.DATE, -1);
                        mDateRangeTextView.setText(mDateFormatter.format(mFilterDateCalendar.getTime()));
                        getAssignedAppointments(mFilterDateCalendar.getTimeInMillis(), true);
                    } else
                        Utilities.showAlertDialog(this, "As a team member you can only view past one day appointments.\n\nContact your business owner to view.", false);
                } else if (2 == currentAppliedFilter) {
                    // Week mode moves both ends back a week and then widens them to full week
                    // bounds. Unlike day mode, this branch starts no fetch.
                    mWeekStartDateCalendar.add(Calendar.WEEK_OF_YEAR, -1);
                    mWeekEndDateCalendar.add(Calendar.WEEK_OF_YEAR, -1);
                    String dateValue = getStartEndOfWeek(mWeekStartDateCalendar, mWeekEndDateCalendar);
                    mDateRangeTextView.setText(dateValue);
                } else if (3 == currentAppliedFilter) {
                    mMonthCalendar.add(Calendar.MONTH, -1);
                    String dateValue = mMonthYearFormatter.format(mMonthCalendar.getTime());
                    mDateRangeTextView.setText(dateValue);
                    // After moving the month, the calendar is set to day 1 and then to the month's
                    // last day. Each getTimeInMillis call makes the calendar recompute before the
                    // next read. Example: Jan 31 plus one month becomes Feb 28 or 29, then day 1,
                    // then the last day of February.
                    mMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    mMonthCalendar.getTimeInMillis();
                    mMonthCalendar.set(Calendar.DAY_OF_MONTH, mMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    mMonthCalendar.getTimeInMillis();
                }
                break;
            }
            case R.id.action_next: {
                // Day mode allows a step forward while the new day is at most seven days after
                // today's normalized date. Example: starting from D, each next works up to D+7.
                // The step to D+8 shows the alert instead.
                if (1 == currentAppliedFilter) {
                    Calendar finalCal = Utilities.getNormalizedDate();
                    finalCal.add(Calendar.DATE, 7);
                    Calendar checkCal = Utilities.getNormalizedDate();
                    checkCal.setTime(mFilterDateCalendar.getTime());
                    checkCal.add(Calendar.DATE, 1);
                    if (checkCal.getTimeInMillis() <= finalCal.getTimeInMillis()) {
                        mFilterDateCalendar.add(Calendar.DATE, 1);
                        mDateRangeTextView.setText(mDateFormatter.format(mFilterDateCalendar.getTime()));
                        getAssignedAppointments(mFilterDateCalendar.getTimeInMillis(), true);
                    } else
                        Utilities.showAlertDialog(this, "As a team member you can view upto 7 days of future appointments.\n\nContact your business owner to check appointments for more than 7 days.", false);
                } else if (2 == currentAppliedFilter) {
                    mWeekStartDateCalendar.add(Calendar.WEEK_OF_YEAR, 1);
                    mWeekEndDateCalendar.add(Calendar.WEEK_OF_YEAR, 1);
                    String dateValue = getStartEndOfWeek(mWeekStartDateCalendar, mWeekEndDateCalendar);
                    mDateRangeTextView.setText(dateValue);
                } else if (3 == currentAppliedFilter) {
                    mMonthCalendar.add(Calendar.MONTH, 1);
                    String dateValue = mMonthYearFormatter.format(mMonthCalendar.getTime());
                    mDateRangeTextView.setText(dateValue);
                    mMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    mMonthCalendar.getTimeInMillis();
                    mMonthCalendar.set(Calendar.DAY_OF_MONTH, mMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    mMonthCalendar.getTimeInMillis();
                }
                break;
            }
            case R.id.button_got_it: {
                // apply() writes the flag asynchronously, and the panel is hidden at once without
                // waiting for the write.
                SharedPreferences.Editor editor = mSharedPrefs.edit();
                editor.putBoolean("update_shown_to_member1", true);
                editor.apply();
                updateLayout.setVisibility(View.GONE);
                break;
            }
            case R.id.drawer_item_about_us: {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                new AboutUsDialog().show(getSupportFragmentManager(), "about_dialog");
                break;
            }
            case R.id.drawer_item_feedback: {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // The feedback text carries the two stored ids, joined by '#' and each defaulting
                // to "0". Example: ids 12 and 7 give " Member (12#7)".
                String adminInfo = " Member (" + mSharedPrefs.getString("5gj854b36mn8m", "0") + "#" + mSharedPrefs.getString("4b536mn8m85gj", "0") + ")";
                Utilities.sendFeedback(this, adminInfo);
                break;
            }
            case R.id.drawer_item_rate_comment: {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // The catch turns the failure thrown when no app handles the market: URI into a
                // toast, so the activity does not crash.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=zalnono.android.appointmentmanager")));
                } catch (Exception error) {
                    Toast.makeText(this, "Google Play not found", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Changes both calendars in place: the start moves back to the first day of its week and the
     * end moves forward to the last day of its week, both set by the stored first-day preference
     * (Monday by default). Example: a Wednesday with a Monday start moves back 2 days to Monday
     * and forward 4 days to Sunday.
     */
    private String getStartEndOfWeek(Calendar startCalendar, Calendar endCalendar) {
        String dateValue;
        if (mSharedPrefs.getInt(AppConstants.FIRST_DAY_OF_WEEK, Calendar.MONDAY) == Calendar.MONDAY) {
            while (startCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                startCalendar.add(Calendar.DATE, -1); //Subtract 1 day
            }
            while (endCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                endCalendar.add(Calendar.DATE, 1); //Add 1 day
            }
        } else {
            while (startCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                startCalendar.add(Calendar.DATE, -1); //Subtract 1 day
            }
            while (endCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                endCalendar.add(Calendar.DATE, 1); //Add 1 day
            }
        }
        dateValue = mDateFormatter.format(startCalendar.getTime()) + " - " + mDateFormatter.format(endCalendar.getTime());
        return dateValue;
    }

    /**
     * Fetches the member's appointments for the given day and replaces the list with the result.
     * With showLoading false the current list stays on screen until the response arrives.
     * synchronized only covers building and queueing the request, because the callbacks run later.
     */
    private synchronized void getAssignedAppointments(long date, boolean showLoading) {
        if (showLoading) {
            progressBar.setVisibility(View.VISIBLE);
            mNotFoundTextView.setVisibility(View.GONE);
            mMainRecyclerView.setVisibility(View.GONE);
        }

        // Both ids default to "0" when they are missing. They pick whose appointments the service
        // returns.
        String businessId = mSharedPrefs.getString("5gj854b36mn8m", "0");
        String assignedTo = mSharedPrefs.getString("4b536mn8m85gj", "0");
        mCurrencySymbol = mSharedPrefs.getString(AppConstants.CURRENCY_SYMBOL, "$");
        SimpleDateFormat sdfTimeOnly = AppController.getInstance().getUserTimeFormatter();
        SimpleDateFormat sdfDateTime = AppController.getInstance().getDateTimeFormatter();
        // The day is formatted with the same date-time formatter that later parses each
        // appointment's time in the response.
        String appointmentDate = sdfDateTime.format(date);
        // A LinkedHashMap keeps the keys in the order they are put, so the request body lists its
        // fields in this order.
        LinkedHashMap<String, String> obj = new LinkedHashMap<>();
        obj.put("SecureKey", SKEY);
        obj.put("BusinessId", businessId);
        obj.put("AssignedToId", assignedTo);
        obj.put("AppointmentDate", appointmentDate);
        obj.put("IsSynced", "");

        Call<TeamAppointmentResponse> call = migrationService.getAssignedAppointmentsForTeamShare(obj);

        // Execute the call asynchronously. Get a positive or negative callback.
        call.enqueue(new Callback<TeamAppointmentResponse>() {
            @Override
            public void onResponse(Call<TeamAppointmentResponse> call, Response<TeamAppointmentResponse> response) {
                if (!isScreenActive) return;
                // The adapter is cleared before the body is checked, so every outcome, including
                // an empty or error response, drops the previous day's rows.
                appointmentsAdapter.clear();
                progressBar.setVisibility(View.GONE);
                mProgressDialog.dismiss();
                if (response.body() != null) {
                    // The status is compared as the string "200". Any other value, a missing
                    // dataset or an empty appointment list all show the same "No appointment
                    // found." message.
                    if (response.body().getStatus().equals("200")) {
                        if (response.body().getDataset() != null && response.body().getDataset().getAppointments() != null && response.body().getDataset().getAppointments().size() > 0) {
                            ArrayList<Appointment> appointmentList = new ArrayList<>();
                            mMainRecyclerView.setVisibility(View.VISIBLE);
                            mNotFoundTextView.setVisibility(View.GONE);
                            // One timestamp is taken for the whole batch, so every appointment
                            // built from this response gets the same created/updated value.
                            String entryDate = AppController.getInstance().getCurrentDateTime();
                            for (TeamAppointment appointment : response.body().getDataset().getAppointments()) {
                                long appointmentTime, appointmentDate;
                                Calendar cal = Calendar.getInstance();
                                try {
                                    cal.setTime(sdfDateTime.parse(appointment.getAppointmentDateTime()));
                                    // Seconds and milliseconds are cleared to get the appointment
                                    // time, and then hours and minutes to get the start of that
                                    // day. Example: 14:37:22 becomes 14:37:00.000 as the time and
                                    // 00:00:00.000 on the same date as the date.
                                    cal.set(Calendar.SECOND, 0);
                                    cal.set(Calendar.MILLISECOND, 0);
                                    appointmentTime = cal.getTimeInMillis();
                                    cal.set(Calendar.HOUR_OF_DAY, 0);
                                    cal.set(Calendar.MINUTE, 0);
                                    appointmentDate = cal.getTimeInMillis();
                                    Appointment newAppointment = new Appointment();
                                    newAppointment.setAppointmentId(appointment.getBookedId());
                                    newAppointment.setServiceId(appointment.getServiceId());
                                    newAppointment.setServiceName(appointment.getServiceName());
                                    newAppointment.setClientId(appointment.getClientId());
                                    newAppointment.setCustomerFirstName(appointment.getClientFirstName());
                                    newAppointment.setCustomerLastName(appointment.getClientLastName());
                                    newAppointment.setMobileNumber(appointment.getMobileNumber());
                                    newAppointment.setEmail(appointment.getClientEmail());
                                    newAppointment.setAppointmentDate(appointmentDate);
                                    newAppointment.setAppointmentTime(appointmentTime);
                                    newAppointment.setAppointmentStatus(appointment.getAppointmentStatus());
                                    if (appointment.getServiceColor() != null && appointment.getServiceColor().length() > 0)
                                        newAppointment.setServiceColorCode(appointment.getServiceColor());
                                    else
                                        newAppointment.setServiceColorCode("#3F51B5");
                                    newAppointment.setBillAmount(appointment.getAmount());
                                    newAppointment.setReceivedAmount("");
                                    newAppointment.setOtherService(false);
                                    newAppointment.setPayModeId(0);
                                    newAppointment.setNote(appointment.getNote());
                                    newAppointment.setParentId(0);
                                    newAppointment.setCreatedUpdatedDate(entryDate);
                                    int duration = appointment.getDuration();
                                    newAppointment.setServiceDuration(duration);
                                    String dateFullTime = mFullDateTimeFormatter.format(newAppointment.getAppointmentTime());
                                    // Requires the full formatter's output to split on '-' into at
                                    // least four parts, in the order month, weekday, day, year.
                                    // Fewer parts throw an exception that the ParseException catch
                                    // does not handle.
                                    String[] dateArray = dateFullTime.split("-");
                                    newAppointment.setMonth(dateArray[0]);
                                    newAppointment.setWeekDay(dateArray[1]);
                                    newAppointment.setDay(dateArray[2]);
                                    newAppointment.setYear(dateArray[3]);
                                    Calendar calTime = Calendar.getInstance();
                                    calTime.setTimeInMillis(newAppointment.getAppointmentTime());
                                    String startTime = sdfTimeOnly.format(calTime.getTime());
                                    // The end time is the start plus the duration in minutes.
                                    // Example: 14:30 with 45 minutes gives 15:15, and the row
                                    // shows the start, the label_to string and the end, each
                                    // separated by two spaces.
                                    calTime.add(Calendar.MINUTE, duration);
                                    String endTime = sdfTimeOnly.format(calTime.getTime());
                                    String appointTime = startTime + "  " + getString(R.string.label_to) + "  " + endTime;
                                    newAppointment.setTime(appointTime);
                                    // Appointments with no assignee are still shown, and they are
                                    // also collected to be posted back under this member through
                                    // updateAppointmentStatus.
                                    if (appointment.getAssignedToId() == 0)
                                        appointmentList.add(newAppointment);
                                    appointmentsAdapter.add(newAppointment);
                                } catch (ParseException e) {
                                    mNotFoundTextView.setText(e.toString());
                                    mNotFoundTextView.setVisibility(View.VISIBLE);
                                    mMainRecyclerView.setVisibility(View.GONE);
                                }
                            }
                            if (appointmentsAdapter.getItemCount() > 0) {
                                mMainRecyclerView.setVisibility(View.VISIBLE);
                                mNotFoundTextView.setVisibility(View.GONE);
                            }
                            if (appointmentList.size() > 0) {
                                // This runs only after the loop, so every unassigned appointment
                                // in the response is reposted, each with its own request.
                                updateAppointmentStatus(appointmentList);
                            }
                        } else {
                            mNotFoundTextView.setText("No appointment found.");
                            mNotFoundTextView.setVisibility(View.VISIBLE);
                            mMainRecyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        mNotFoundTextView.setText("No appointment found.");
                        mNotFoundTextView.setVisibility(View.VISIBLE);
                        mMainRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    mNotFoundTextView.setText("No appointment found.");
                    mNotFoundTextView.setVisibility(View.VISIBLE);
                    mMainRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<TeamAppointmentResponse> call, Throwable t) {
                if (!isScreenActive) return;
                appointmentsAdapter.clear();
                progressBar.setVisibility(View.GONE);
                mProgressDialog.dismiss();
                // A network or conversion failure also clears the list. It shows a connection
                // message rather than the empty-day text.
                mNotFoundTextView.setText("Unable to connect to the service.\n\nYou may have some assigned appointments which are not synced.");
                mNotFoundTextView.setVisibility(View.VISIBLE);
                mMainRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts the status change for one appointment, with the member's id as assignee and updater.
     * On success it reloads the day with the loading UI, and that reload's callback dismisses the
     * progress dialog.
     */
    private void updateAppointment(Appointment appointment, String billAmount, int status, String note) {
        mProgressDialog.show();
        String businessId = mSharedPrefs.getString("5gj854b36mn8m", "0");
        String businessUserId = mSharedPrefs.getString("5gj854b36mn8m", "0");
        String assignToId = mSharedPrefs.getString("4b536mn8m85gj", "0");
        SimpleDateFormat sdfDateTime = AppController.getInstance().getDateTimeFormatter();
        LinkedHashMap<String, Object> obj = new LinkedHashMap<>();
        obj.put("SecureKey", SKEY);
        obj.put("BusinessUserId", businessUserId);
        obj.put("BusinessId", businessId);
        obj.put("BookedId", appointment.getAppointmentId());
        obj.put("ClientId", appointment.getClientId());
        obj.put("AppointmentDateTime", sdfDateTime.format(appointment.getAppointmentTime()));
        obj.put("ClientFirstName", appointment.getCustomerFirstName());
        obj.put("ClientLastName", appointment.getCustomerLastName());
        obj.put("AppointMentMobileNumber", appointment.getMobileNumber());
        obj.put("ClientEmail", appointment.getEmail());
        obj.put("ServiceId", appointment.getServiceId());
        obj.put("Duration", appointment.getServiceDuration());
        obj.put("AppointmentStatus", status);
        obj.put("ServiceName", appointment.getServiceName());
        obj.put("ServiceColor", appointment.getServiceColorCode());
        // A null or blank amount is sent as "0". Example: "  " becomes "0", and "25" is sent as it
        // is.
        obj.put("Amount", (billAmount == null || billAmount.trim().length() == 0) ? "0" : billAmount);
        obj.put("Note", note);
        obj.put("AddedById", businessId);
        obj.put("AssignedToId", assignToId);
        obj.put("UpdatedById", assignToId); //Assign to member Id so owner can identify
        obj.put("UpdatedBy", "M"); //Assign to member Id so owner can identify
        obj.put("IsSynced", "Yes");
        obj.put("DeviceType", "Android");
        Call<TeamShareResponse> call = migrationService.addAppointmentForTeamMember(obj);
        call.enqueue(new Callback<TeamShareResponse>() {
            @Override
            public void onResponse(Call<TeamShareResponse> call, Response<TeamShareResponse> response) {
                if (response.body() != null) {
                    if (response.body().getStatus().equals("200")) {
                        getAssignedAppointments(mFilterDateCalendar.getTimeInMillis(), true);
                        // The rating email is requested only after the server accepts the update,
                        // and at the same time as the reload.
                        sendRateAndCommentRequest(appointment);
                    } else {
                        mProgressDialog.dismiss();
                        Utilities.showAlertDialog(MemberLandingScreen.this, response.body().getMessage(), false);
                    }
                } else {
                    mProgressDialog.dismiss();
                    // The "#1" and "#2" prefixes tell a response with no body apart from a
                    // transport failure in the alert text.
                    Utilities.showAlertDialog(MemberLandingScreen.this, "#1Something went wrong, try again later!", false);
                }
            }

            @Override
            public void onFailure(Call<TeamShareResponse> call, Throwable t) {
                mProgressDialog.dismiss();
                Utilities.showAlertDialog(MemberLandingScreen.this, "#2" + t.getMessage(), false);
            }
        });
    }


    /**
     * Asks the service to email the client about rating the business. It does nothing when the
     * appointment has no email, and the service's reply is ignored.
     */
    private void sendRateAndCommentRequest(Appointment appointment) {
        String email = appointment.getEmail();
        if (email != null && email.length() > 0) {
            String businessId = mSharedPrefs.getString("5gj854b36mn8m", "0");
            DateFormat sdfDateTime = AppController.getInstance().getDateTimeFormatter();

            String firstName = appointment.getCustomerFirstName();
            String lastName = appointment.getCustomerLastName();
            String clientName;
            // The last name is appended only when it is present. Example: "Ana" plus "Lee" gives
            // "Ana Lee", and "Ana" with an empty last name stays "Ana".
            if (lastName != null && lastName.length() > 0)
                clientName = firstName + " " + lastName;
            else
                clientName = firstName;

            LinkedHashMap<String, Object> obj = new LinkedHashMap<>();
            obj.put("UserId", businessId);
            obj.put("SecureKey", SKEY);
            obj.put("ClientId", appointment.getClientId());
            obj.put("ClientName", clientName);
            obj.put("MobileNumber", appointment.getMobileNumber());
            obj.put("ClientEmail", email);
            obj.put("ServiceName", appointment.getServiceName());
            // This uses getAppointmentTime, which is the field this screen fills in.
            obj.put("AppointmentDateTime", sdfDateTime.format(appointment.getAppointmentTime()));
            obj.put("AppointmentId", appointment.getAppointmentId());
            obj.put("UserEmail", "");
            ArrayList<LinkedHashMap<String, Object>> objList = new ArrayList<>();
            // The endpoint takes a list, so the single request is wrapped in a one-element list.
            objList.add(obj);
            Call<AddUserResponse> call = migrationService.emailForRateBusiness(objList);
            call.enqueue(new Callback<AddUserResponse>() {
                @Override
                public void onResponse(Call<AddUserResponse> call, Response<AddUserResponse> response) {
                }

                @Override
                public void onFailure(Call<AddUserResponse> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Posts each appointment from the list back as assigned to and updated by this member, keeping
     * the status the server gave it. Requests are sent one by one, and their results are ignored.
     */
    private void updateAppointmentStatus(ArrayList<Appointment> appointmentList) {
        for (Appointment appointment : appointmentList) {
            String businessId = mSharedPrefs.getString("5gj854b36mn8m", "0");
            String businessUserId = mSharedPrefs.getString("5gj854b36mn8m", "0");
            String assignToId = mSharedPrefs.getString("4b536mn8m85gj", "0");
            SimpleDateFormat sdfDateTime = AppController.getInstance().getDateTimeFormatter();
            LinkedHashMap<String, Object> obj = new LinkedHashMap<>();
            obj.put("SecureKey", SKEY);
            obj.put("BusinessUserId", businessUserId);
            obj.put("BusinessId", businessId);
            obj.put("BookedId", appointment.getAppointmentId());
            obj.put("ClientId", appointment.getClientId());
            obj.put("AppointmentDateTime", sdfDateTime.format(appointment.getAppointmentTime()));
            obj.put("ClientFirstName", appointment.getCustomerFirstName());
            obj.put("ClientLastName", appointment.getCustomerLastName());
            obj.put("AppointMentMobileNumber", appointment.getMobileNumber());
            obj.put("ServiceId", appointment.getServiceId());
            obj.put("Duration", appointment.getServiceDuration());
            obj.put("AppointmentStatus", appointment.getAppointmentStatus());
            obj.put("ServiceName", appointment.getServiceName());
            obj.put("ServiceColor", appointment.getServiceColorCode());
            String amount = appointment.getBillAmount();
            // A blank amount is sent as an empty string here, whereas updateAppointment sends "0"
            // in the same case.
            obj.put("Amount", (amount == null || amount.trim().length() == 0) ? "" : amount);
            obj.put("Note", appointment.getNote());
            obj.put("AddedById", businessId);
            obj.put("AssignedToId", assignToId);
            obj.put("UpdatedById", assignToId); //Assign to member Id so owner can identify
            obj.put("UpdatedBy", "M"); //Assign to member Id so owner can identify
            obj.put("IsSynced", "Yes");
            obj.put("DeviceType", "Android");
            Call<TeamShareResponse> call = migrationService.addAppointmentForTeamMember(obj);
            call.enqueue(new Callback<TeamShareResponse>() {
                @Override
                public void onResponse(Call<TeamShareResponse> call, Response<TeamShareResponse> response) {

                }

                @Override
                public void onFailure(Call<TeamShareResponse> call, Throwable t) {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, pending fetch callbacks return early instead of changing views that are
        // being destroyed.
        isScreenActive = false;
    }

    @Override
    public void onDateSelected(boolean isStartDate, Calendar calendar) {

    }

    @Override
    public void onSetDateRage(long start, long end) {

    }

    /**
     * A static nested class so the fragment manager can recreate it without an outer instance. It
     * still reads the version through the static self, so it needs the activity to have been
     * created.
     */
    public static class AboutUsDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.about, null);
            String version_lbl = getResources().getString(R.string.s_version_lbl);
            String versionName = version_lbl + " " + Utilities.getCurrentActiveVersion(self);
            ((TextView) view.findViewById(R.id.txtVersion)).setText(versionName);
            view.findViewById(R.id.linear_1).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://scheduler.example/index.html"))));
            builder.setView(view);
            // The OK handler is empty because AlertDialog buttons close the dialog on their own.
            builder.setPositiveButton(R.string.label_action_ok, (dialog, which) -> {
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

}
