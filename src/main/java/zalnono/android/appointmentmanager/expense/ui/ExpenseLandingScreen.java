/*
 * Shows the expenses recorded for one chosen period (a day, a week, a month or a custom range)
 * together with totals for expenses, income and the remaining balance. The filter spinner picks
 * the period and records it in currentAppliedFilter. The prev/next buttons, the tappable range
 * label, the two picker dialogs and results returned from AddExpenseScreen all move that period's
 * calendars and then call getExpensesAsync. That method reads the database on one background
 * thread into that load's own list and totals, and doUpdateExpensesOnUi posts the result back to
 * the main thread. A static self reference lets the nested delete dialog reach this activity's
 * database adapter and spinner, and changing the spinner afterwards reloads the list.
 */
package zalnono.android.appointmentmanager.expense.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.PremiumDetailsActivity;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.dialogs.CustomDatePickerDialog;
import zalnono.android.appointmentmanager.dialogs.DateRangePickerDialog;
import zalnono.android.appointmentmanager.expense.adapters.ExpenseAdapter;
import zalnono.android.appointmentmanager.expense.models.Expense;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Utilities;

/**
 * Registers itself as listener for the range dialog, the single-date dialog, its own buttons and
 * the filter spinner, so every way of changing the period ends in one of this instance's
 * callbacks.
 */
public class ExpenseLandingScreen extends AppCompatActivity implements DateRangePickerDialog.DateRangeListener,
        CustomDatePickerDialog.DatePickerListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Assigned in onCreate. It is static so that DeleteExpenseDialog, a static nested class, can
     * reach the running instance's dbAdapter and filterSpinner.
     */
    private static ExpenseLandingScreen self;
    private Spinner filterSpinner;
    private RecyclerView mainRecyclerView;
    private ImageButton nextButton, prevButton;
    private ProgressBar progressBar;
    private RelativeLayout prevNextLayout;
    private TextView rangeView, totalExpenseView, incomeView, balanceView, noDataView;
    private SharedPreferences sharedPrefs;
    private SimpleDateFormat dateFormatter, monthYearFormatter;

    /**
     * mFilterDateCalendar holds the day for the daily filter and the week pair holds the first and
     * last day of the shown week. mMonthCalendar is left on the last day of the shown month after
     * each monthly load, because start and end are read from it in place.
     */
    private Calendar mFilterDateCalendar, mWeekStartDateCalendar, mWeekEndDateCalendar, mMonthCalendar;
    private ExpenseAdapter expenseAdapter;
    private String currency = "$";
    private AppointmentManagerDatabase dbAdapter;
    /**
     * Stays 0 until the spinner first fires, then holds the spinner position plus one: 1 daily, 2
     * weekly, 3 monthly, 4 range. onClick and onDateSelected switch on this value.
     */
    private int currentAppliedFilter = 0;
    /**
     * Bounds of the custom range in milliseconds. They are passed to DateRangePickerDialog as its
     * starting values and replaced by onSetDateRage.
     */
    private long rangeFromDate = 0, rangeToDate = 0;
    /**
     * Set by onActivityResult so that the daily branch of onItemSelected keeps the date of the
     * saved entry instead of resetting to today. That branch clears it after loading.
     */
    private boolean addedNewEntry;

    /**
     * With a single thread, loads queued by quick taps run one after another in the order they
     * were submitted.
     */
    private ExecutorService executors = Executors.newFixedThreadPool(1);

    @Override
    protected void onDestroy() {
        executors.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expense_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));
        self = this;

        addedNewEntry = false;
        sharedPrefs = AppController.getInstance().getPrefsManager();
        // Read once here and handed to the adapter, so the symbol stays fixed while this screen is
        // open.
        currency = sharedPrefs.getString(AppConstants.CURRENCY_SYMBOL, "$");
        dateFormatter = AppController.getInstance().getUserDateFormatter();
        monthYearFormatter = AppController.getInstance().getMonthYearFormatter();
        dbAdapter = AppController.getInstance().getDbAdapter();

        // Four separate Calendar instances, so moving one filter's date never shifts another's.
        mFilterDateCalendar = Utilities.getNormalizedDate();
        mWeekStartDateCalendar = Utilities.getNormalizedDate();
        mWeekEndDateCalendar = Utilities.getNormalizedDate();
        mMonthCalendar = Utilities.getNormalizedDate();

        progressBar = findViewById(R.id.progress_bar);
        prevNextLayout = findViewById(R.id.prev_next_layout);
        prevButton = findViewById(R.id.action_prev);
        prevButton.setOnClickListener(this);
        nextButton = findViewById(R.id.action_next);
        nextButton.setOnClickListener(this);
        rangeView = findViewById(R.id.range);
        rangeView.setOnClickListener(this);
        totalExpenseView = findViewById(R.id.total_expense_view);
        incomeView = findViewById(R.id.total_income_view);
        balanceView = findViewById(R.id.total_balance_view);
        noDataView = findViewById(R.id.not_found);

        filterSpinner = findViewById(R.id.expense_filter_spinner);

        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.expense_filter_array, R.layout.custom_simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        filterSpinner.setAdapter(spinnerAdapter);

        // The underline marks the range label, which onClick treats as a button that opens a date
        // or range picker.
        rangeView.setPaintFlags(rangeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mainRecyclerView = findViewById(R.id.main_recycler);
        LinearLayoutManager recyclerManager = new LinearLayoutManager(
                this, RecyclerView.VERTICAL, false);
        mainRecyclerView.setLayoutManager(recyclerManager);
        mainRecyclerView.addItemDecoration(new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL
        ));
        mainRecyclerView.setItemAnimator(new DefaultItemAnimator());
        expenseAdapter = new ExpenseAdapter(this, currency);
        mainRecyclerView.setAdapter(expenseAdapter);

        FloatingActionButton addNewBtn = findViewById(R.id.fab_add_new);
        // A non-zero stored "in_app_expiry_date" (missing counts as 0) opens AddExpenseScreen with
        // request code 100, which onActivityResult matches. A zero value sends the user to
        // PremiumDetailsActivity instead.
        addNewBtn.setOnClickListener(view -> {
            long in_app_expire = sharedPrefs.getLong("in_app_expiry_date", 0);
            if (in_app_expire > 0) {
                Intent addIntent = new Intent(this, AddExpenseScreen.class);
                startActivityForResult(addIntent, 100);
            } else {
                startActivity(new Intent(this, PremiumDetailsActivity.class));
            }
        });

        // Editing reuses AddExpenseScreen with the row's expenseId and the same request code 100,
        // so edits return through onActivityResult exactly as new entries do.
        expenseAdapter.setOnItemListener(new ExpenseAdapter.OnExpenseItemListener() {
            @Override
            public void onItemClick(Expense expense) {
                Intent addIntent = new Intent(ExpenseLandingScreen.this, AddExpenseScreen.class);
                addIntent.putExtra("expenseId", expense.getExpenseId());
                startActivityForResult(addIntent, 100);
            }

            @Override
            public void onDeleteClick(Expense expense) {
                new DeleteExpenseDialog(expense).show(getSupportFragmentManager(), "delete_dialog");
            }
        });

        final AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The ad is always requested, but once loaded it stays visible only while the stored
        // expiry value is 0.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                long in_app_expire = sharedPrefs.getLong("in_app_expiry_date", 0);
                if (in_app_expire == 0) {
                    mAdView.setVisibility(View.VISIBLE);
                } else {
                    mAdView.setVisibility(View.GONE);
                }
            }
        });

        // The listener is attached before setSelection(2), so that selection fires onItemSelected
        // and the first load shows the current month.
        filterSpinner.setOnItemSelectedListener(this);
        filterSpinner.setSelection(2);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * singleDate non-zero with from/to 0 asks for one day; singleDate 0 with from/to asks for a
     * range. The adapter is emptied on the main thread before the task is queued, so the progress
     * bar and an empty list show until the posted result arrives. Each task builds its own list and
     * whole-number totals (income straight from the database, expenses added up row by row), and
     * its result replaces the adapter's rows.
     */
    private void getExpensesAsync(final long singleDate,
                                  final long fromDate, final long toDate) {
        progressBar.setVisibility(View.VISIBLE);
        expenseAdapter.clear();
        Runnable processor = () -> {
            ArrayList<Expense> expenseList = new ArrayList<>();
            int totalExpense = 0;
            // The adapter is opened and closed inside the task, so each load holds the database
            // only while it reads income and rows.
            dbAdapter.open();
            int totalIncome = dbAdapter.getTotalIncome(singleDate, fromDate, toDate);
            Cursor cursor = dbAdapter.getFilteredExpenses(singleDate, fromDate, toDate);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Expense expense = new Expense();
                        expense.setExpenseId(cursor.getInt(
                                cursor.getColumnIndex("expenseId")));

                        // The amount is stored as text and parsed as an int. Text that is not a
                        // whole number (for example "12.50", empty or null) throws
                        // NumberFormatException and counts as 0, both in the row and in
                        // totalExpense.
                        int expense_amount = 0;
                        try {
                            String amount = cursor.getString(
                                    cursor.getColumnIndex("expenseAmount"));
                            expense_amount = Integer.parseInt(amount);
                        } catch (NumberFormatException ignore) { }
                        expense.setExpenseAmount(Utilities.getDecimalFormattedString(String.valueOf(expense_amount)));
                        long expenseDateMs = cursor.getLong(cursor.getColumnIndex("expenseDate"));
                        // expenseDate is read as epoch milliseconds and shown with the user's
                        // chosen date format.
                        expense.setExpenseDateFormatted(dateFormatter.format(expenseDateMs));
                        expense.setCategoryName(cursor.getString(
                                cursor.getColumnIndex("categoryName")));
                        // Example: rows "120", "80" and "abc" give totalExpense 120 + 80 + 0 =
                        // 200.
                        totalExpense = totalExpense + expense_amount;
                        expenseList.add(expense);
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            dbAdapter.close();
            doUpdateExpensesOnUi(expenseList, totalIncome, totalExpense);
        };
        executors.submit(processor);
    }

    private void doUpdateExpensesOnUi(final ArrayList<Expense> expenseList, final int totalIncome,
                                      final int totalExpense) {
        // Posting to the main looper is required because views may only be changed on the UI
        // thread, and this is called from the executor thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            progressBar.setVisibility(View.GONE);
            expenseAdapter.clear();
            expenseAdapter.addAll(expenseList);
            String totalAmountStr = Utilities.getDecimalFormattedString(String.valueOf(totalExpense));
            totalExpenseView.setText(currency + " " + totalAmountStr);

            // The income line appears only when income is positive, and the balance line only when
            // income minus expenses is positive. Example: income 1000 and expenses 400 show a
            // balance of 600; income 300 and expenses 400 give -100, so the balance line is
            // hidden.
            if (totalIncome > 0) {
                String incomeStr = Utilities.getDecimalFormattedString(String.valueOf(totalIncome));
                incomeView.setText("Income: " + currency + " " + incomeStr);
                incomeView.setVisibility(View.VISIBLE);
                int balance = totalIncome - totalExpense;
                if (balance > 0) {
                    String balanceStr = Utilities.getDecimalFormattedString(String.valueOf(balance));
                    balanceView.setText("Balance: " + currency + " " + balanceStr);
                    balanceView.setVisibility(View.VISIBLE);
                } else {
                    balanceView.setVisibility(View.GONE);
                }
            } else {
                incomeView.setVisibility(View.GONE);
                balanceView.setVisibility(View.GONE);
            }

            // The empty-state text is chosen from the adapter's count after addAll, so a period
            // with no rows shows noDataView in place of the list.
            if (expenseAdapter.getItemCount() > 0) {
                mainRecyclerView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            } else {
                mainRecyclerView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
        if (position == 0) {
            // Daily
            prevNextLayout.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            currentAppliedFilter = 1;
            // After a save, onActivityResult has already moved mFilterDateCalendar to the entry's
            // date, so it is kept. Otherwise the day resets to today.
            if (!addedNewEntry) {
                mFilterDateCalendar = Utilities.getNormalizedDate();
            }
            String dateViewStr = dateFormatter.format(mFilterDateCalendar.getTime());
            rangeView.setText(dateViewStr);

            getExpensesAsync(mFilterDateCalendar.getTimeInMillis(), 0, 0);
            addedNewEntry = false;
        } else if (position == 1) {
            // Weekly
            prevNextLayout.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            currentAppliedFilter = 2;
            // Both week calendars restart from today and are then widened in place by
            // getStartEndOfWeek to the first and last day of that week.
            mWeekStartDateCalendar = Utilities.getNormalizedDate();
            mWeekEndDateCalendar = Utilities.getNormalizedDate();
            String rangeStr = getStartEndOfWeek(mWeekStartDateCalendar, mWeekEndDateCalendar);
            rangeView.setText(rangeStr);

            getExpensesAsync(0, mWeekStartDateCalendar.getTimeInMillis(),
                    mWeekEndDateCalendar.getTimeInMillis());
        } else if(position == 2) {
            // Monthly
            prevNextLayout.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            currentAppliedFilter = 3;
            mMonthCalendar = Utilities.getNormalizedDate();
            // The label is formatted before the day is changed, since the two set calls below
            // leave mMonthCalendar on the month's last day.
            String monthYearStr = monthYearFormatter.format(mMonthCalendar.getTime());
            rangeView.setText(monthYearStr);

            // Start is day 1 and end is getActualMaximum of DAY_OF_MONTH. For a 30-day month that
            // gives days 1 and 30, and the load covers both.
            mMonthCalendar.set(Calendar.DATE, 1);
            long startDate = mMonthCalendar.getTimeInMillis();
            mMonthCalendar.set(Calendar.DATE,
                    mMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            long endDate = mMonthCalendar.getTimeInMillis();

            getExpensesAsync(0, startDate, endDate);
        } else if (position == 3) {
            //Range
            prevNextLayout.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            currentAppliedFilter = 4;

            // The range defaults to two months back up to today. The dialog cannot be cancelled,
            // and nothing loads until it reports back through onSetDateRage with both dates set.
            Calendar fromCalendar = Utilities.getNormalizedDate();
            fromCalendar.add(Calendar.MONTH, -2);

            rangeFromDate = fromCalendar.getTimeInMillis();
            rangeToDate = Utilities.getNormalizedDate().getTimeInMillis();

            String dateViewStr = dateFormatter.format(rangeFromDate) +
                    " - " + dateFormatter.format(rangeToDate);
            rangeView.setText(dateViewStr);

            DateRangePickerDialog dialog = new DateRangePickerDialog();
            dialog.setCancelable(false);
            Bundle bundle = new Bundle();
            bundle.putLong("from_date", rangeFromDate);
            bundle.putLong("to_date", rangeToDate);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "range_picker");
        }

    }

    /**
     * Moves both calendars in place, walking the start back and the end forward until they reach
     * the week's first and last day, and returns the formatted label. The stored preference
     * defaults to 2, which equals Calendar.MONDAY. Example: a Wednesday with a Monday start moves
     * the start back 2 days and the end forward 4 days to Sunday. Any other stored value gives a
     * Sunday–Saturday week, and a day already on the boundary leaves that loop unrun.
     */
    private String getStartEndOfWeek(Calendar startCal, Calendar endCal) {
        int firstDayOfWeek = sharedPrefs.getInt(
                AppConstants.FIRST_DAY_OF_WEEK, 2);

        if (firstDayOfWeek == 2) {
            //Monday
            while (startCal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                startCal.add(Calendar.DATE, -1);
            }
            while (endCal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                endCal.add(Calendar.DATE, 1);
            }
        } else {
            //Sunday
            while (startCal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                startCal.add(Calendar.DATE, -1);
            }
            while (endCal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                endCal.add(Calendar.DATE, 1);
            }
        }

        String startDate = dateFormatter.format(startCal.getTime());
        String endDate = dateFormatter.format(endCal.getTime());
        return (startDate + " - " + endDate);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_prev) {
            if (currentAppliedFilter == 1) {
                mFilterDateCalendar.add(Calendar.DATE, -1);
                String dateViewStr = dateFormatter.format(mFilterDateCalendar.getTime());
                rangeView.setText(dateViewStr);

                getExpensesAsync(mFilterDateCalendar.getTimeInMillis(), 0, 0);
            } else if (currentAppliedFilter == 2) {
                // Adding one WEEK_OF_MONTH moves both calendars by seven days. getStartEndOfWeek
                // then re-aligns them, which is a no-op when they were already on week bounds.
                mWeekStartDateCalendar.add(Calendar.WEEK_OF_MONTH, -1);
                mWeekEndDateCalendar.add(Calendar.WEEK_OF_MONTH, -1);
                String rangeStr = getStartEndOfWeek(mWeekStartDateCalendar, mWeekEndDateCalendar);
                rangeView.setText(rangeStr);

                getExpensesAsync(0, mWeekStartDateCalendar.getTimeInMillis(),
                        mWeekEndDateCalendar.getTimeInMillis());
            } else if (currentAppliedFilter == 3) {
                // mMonthCalendar sits on the last day of the shown month. Calendar.add clamps the
                // day, so moving from day 31 into a 30-day month lands on day 30 before it is
                // reset to day 1.
                mMonthCalendar.add(Calendar.MONTH, -1);
                String monthYearStr = monthYearFormatter.format(mMonthCalendar.getTime());
                rangeView.setText(monthYearStr);

                mMonthCalendar.set(Calendar.DATE, 1);
                long startDate = mMonthCalendar.getTimeInMillis();
                mMonthCalendar.set(Calendar.DATE,
                        mMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                long endDate = mMonthCalendar.getTimeInMillis();

                getExpensesAsync(0, startDate, endDate);
            }

        } else if (v.getId() == R.id.action_next) {
            if (currentAppliedFilter == 1) {
                mFilterDateCalendar.add(Calendar.DATE, 1);
                String dateViewStr = dateFormatter.format(mFilterDateCalendar.getTime());
                rangeView.setText(dateViewStr);

                getExpensesAsync(mFilterDateCalendar.getTimeInMillis(), 0, 0);
            } else if (currentAppliedFilter == 2) {
                mWeekStartDateCalendar.add(Calendar.WEEK_OF_MONTH, 1);
                mWeekEndDateCalendar.add(Calendar.WEEK_OF_MONTH, 1);
                String rangeStr = getStartEndOfWeek(mWeekStartDateCalendar, mWeekEndDateCalendar);
                rangeView.setText(rangeStr);

                getExpensesAsync(0, mWeekStartDateCalendar.getTimeInMillis(),
                        mWeekEndDateCalendar.getTimeInMillis());
            } else if (currentAppliedFilter == 3) {
                mMonthCalendar.add(Calendar.MONTH, 1);
                String monthYearStr = monthYearFormatter.format(mMonthCalendar.getTime());
                rangeView.setText(monthYearStr);

                mMonthCalendar.set(Calendar.DATE, 1);
                long startDate = mMonthCalendar.getTimeInMillis();
                mMonthCalendar.set(Calendar.DATE,
                        mMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                long endDate = mMonthCalendar.getTimeInMillis();

                getExpensesAsync(0, startDate, endDate);
            }

        } else if (v.getId() == R.id.range) {
            // The range filter reopens the range dialog with the current bounds. The other filters
            // open the single-date picker with a tag naming the filter and the date to preselect:
            // the week's start, the month calendar, or the daily date.
            if (currentAppliedFilter == 4) {
                DateRangePickerDialog dialog = new DateRangePickerDialog();
                dialog.setCancelable(false);
                Bundle bundle = new Bundle();
                bundle.putLong("from_date", rangeFromDate);
                bundle.putLong("to_date", rangeToDate);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "range_picker");
            } else {
                String tag;
                long dateInMillis = mFilterDateCalendar.getTimeInMillis();
                if (currentAppliedFilter == 2) {
                    dateInMillis = mWeekStartDateCalendar.getTimeInMillis();
                    tag = "filter_weekly";
                } else if (currentAppliedFilter == 3) {
                    dateInMillis = mMonthCalendar.getTimeInMillis();
                    tag = "filter_monthly";
                } else {
                    tag = "filter_daily";
                }
                CustomDatePickerDialog dialog = new CustomDatePickerDialog();
                Bundle trackBundle = new Bundle();
                trackBundle.putString("current_filter", tag);
                trackBundle.putLong(AppConstants.APPOINTMENT_DATE, dateInMillis);
                dialog.setArguments(trackBundle);
                dialog.show(getSupportFragmentManager(), "date_picker");
            }
        }
    }

    @Override
    public void onSetDateRage(long fromDate, long toDate) {
        if (fromDate > 0 && toDate > 0) {
            rangeFromDate = fromDate;
            rangeToDate = toDate;
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);

            String dateViewStr = dateFormatter.format(fromDate) + " - " + dateFormatter.format(toDate);
            rangeView.setText(dateViewStr);

            getExpensesAsync(0, fromDate, toDate);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onDateSelected(boolean today, Calendar selectedCal) {
        if (today) {
            if (currentAppliedFilter == 1) {
                mFilterDateCalendar = Utilities.getNormalizedDate();
                String dateViewStr = dateFormatter.format(mFilterDateCalendar.getTime());
                rangeView.setText(dateViewStr);

                getExpensesAsync(mFilterDateCalendar.getTimeInMillis(), 0, 0);
            } else if (currentAppliedFilter == 2) {
                mWeekStartDateCalendar = Utilities.getNormalizedDate();
                mWeekEndDateCalendar = Utilities.getNormalizedDate();
                String rangeStr = getStartEndOfWeek(mWeekStartDateCalendar, mWeekEndDateCalendar);
                rangeView.setText(rangeStr);

                getExpensesAsync(0, mWeekStartDateCalendar.getTimeInMillis(),
                        mWeekEndDateCalendar.getTimeInMillis());
            } else if (currentAppliedFilter == 3) {
                mMonthCalendar = Utilities.getNormalizedDate();
                String monthYearStr = monthYearFormatter.format(mMonthCalendar.getTime());
                rangeView.setText(monthYearStr);

                mMonthCalendar.set(Calendar.DATE, 1);
                long startDate = mMonthCalendar.getTimeInMillis();
                mMonthCalendar.set(Calendar.DATE,
                        mMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                long endDate = mMonthCalendar.getTimeInMillis();

                getExpensesAsync(0, startDate, endDate);
            }
        } else {
            if (currentAppliedFilter == 1) {
                // The calendar is re-assigned from getNormalizedDate's return value, so the field
                // ends up holding whatever instance that call returns.
                mFilterDateCalendar.setTimeInMillis(selectedCal.getTimeInMillis());
                mFilterDateCalendar = Utilities.getNormalizedDate(mFilterDateCalendar);
                String dateViewStr = dateFormatter.format(mFilterDateCalendar.getTime());
                rangeView.setText(dateViewStr);

                getExpensesAsync(mFilterDateCalendar.getTimeInMillis(), 0, 0);
            } else if (currentAppliedFilter == 2) {
                // Both week calendars start from the picked day. getStartEndOfWeek then spreads
                // them to the week that contains it.
                mWeekStartDateCalendar.setTimeInMillis(selectedCal.getTimeInMillis());
                mWeekEndDateCalendar.setTimeInMillis(selectedCal.getTimeInMillis());
                mWeekStartDateCalendar = Utilities.getNormalizedDate(mWeekStartDateCalendar);
                mWeekEndDateCalendar = Utilities.getNormalizedDate(mWeekEndDateCalendar);

                String rangeStr = getStartEndOfWeek(mWeekStartDateCalendar, mWeekEndDateCalendar);
                rangeView.setText(rangeStr);

                getExpensesAsync(0, mWeekStartDateCalendar.getTimeInMillis(),
                        mWeekEndDateCalendar.getTimeInMillis());
            } else if (currentAppliedFilter == 3) {
                mMonthCalendar.setTimeInMillis(selectedCal.getTimeInMillis());
                mMonthCalendar = Utilities.getNormalizedDate(mMonthCalendar);

                String monthYearStr = monthYearFormatter.format(mMonthCalendar.getTime());
                rangeView.setText(monthYearStr);

                mMonthCalendar.set(Calendar.DATE, 1);
                long startDate = mMonthCalendar.getTimeInMillis();
                mMonthCalendar.set(Calendar.DATE,
                        mMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                long endDate = mMonthCalendar.getTimeInMillis();

                getExpensesAsync(0, startDate, endDate);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            addedNewEntry = true;
            long date = data.getExtras().getLong("date", 0L);
            if (date > 0) {
                mFilterDateCalendar.setTimeInMillis(date);
            } else {
                mFilterDateCalendar = Utilities.getNormalizedDate();
            }

            // Selecting the position the spinner already shows does not fire onItemSelected, so
            // the daily case reloads directly. Any other filter switches to daily, and the daily
            // branch keeps the date because addedNewEntry is set.
            if (self.filterSpinner.getSelectedItemPosition() == 0) {
                String dateViewStr = dateFormatter.format(mFilterDateCalendar.getTime());
                rangeView.setText(dateViewStr);
                getExpensesAsync(mFilterDateCalendar.getTimeInMillis(), 0, 0);
                addedNewEntry = false;
            } else {
                self.filterSpinner.setSelection(0);
            }

        }
    }

    /**
     * Asks for confirmation, then deletes the expense through the activity's adapter on the main
     * thread. It forces a reload by moving the spinner to a different position: from daily to
     * monthly, or from any other filter to daily. Reselecting the current position would not fire
     * the listener.
     */
    public static class DeleteExpenseDialog extends DialogFragment {
        private Expense expense;

        public DeleteExpenseDialog() {
        }

        /**
         * Keeps the expense passed in by onDeleteClick; only its id is used when deleting. The id
         * is also stored in the arguments Bundle, so the framework can recreate this fragment
         * through the no-argument constructor.
         */
        public DeleteExpenseDialog(Expense expense) {
            this.expense = expense;
            Bundle args = new Bundle();
            args.putInt("expenseId", expense.getExpenseId());
            setArguments(args);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            if (expense == null && getArguments() != null) {
                expense = new Expense();
                expense.setExpenseId(getArguments().getInt("expenseId"));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("\nDo you want to delete this expense?\n");
            builder.setPositiveButton(getString(R.string.label_yes), (dialog, which) -> {
                self.dbAdapter.open();
                self.dbAdapter.deleteExpenseEntry(expense.getExpenseId());
                self.dbAdapter.close();

                if (self.filterSpinner.getSelectedItemPosition() == 0) {
                    self.filterSpinner.setSelection(2);
                } else {
                    self.filterSpinner.setSelection(0);
                }
            });
            builder.setNegativeButton(getString(R.string.label_no), (dialog, which) ->
                    dialog.dismiss());

            return builder.create();
        }
    }
}
