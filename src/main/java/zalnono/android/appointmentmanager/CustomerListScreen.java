/*
 * Shows a searchable customer list with three spinner filters: all customers, customers inactive
 * for a year, and revenue within a date range. Search text, spinner picks, date-range picks and
 * results from child screens all lead to getCustomersAsync. That method reads the filter fields
 * set by onItemSelected or onSetDateRage, queries on a single background thread, and posts the
 * rows back to the main thread. A floating button opens a popup for adding a customer by hand or
 * from the phonebook. Deletion goes through a dialog fragment that reaches the live screen through
 * the static self field, removes the customer's data and then reloads the list.
 */
package zalnono.android.appointmentmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import java.util.ConcurrentModificationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.adapters.ClientAdapter;
import zalnono.android.appointmentmanager.adapters.PaginationScrollListener;
import zalnono.android.appointmentmanager.dialogs.DateRangePickerDialog;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Client;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.onlinecalendar.utils.GetSlotsUsingServices;
import zalnono.android.appointmentmanager.receivers.EventSMSAlarmReceiver;
import zalnono.android.appointmentmanager.receivers.LocalAlarmReceiver;
import zalnono.android.appointmentmanager.receivers.SMSAlarmReceiver;
import zalnono.android.appointmentmanager.services.GoogleCalendarSyncService;
import zalnono.android.appointmentmanager.services.SyncSMSRemindersService;

/**
 * Acts as the listener for the filter spinner, the search view, both clickable views, the
 * date-range picker and the online booking task, so each of those callbacks ends up here.
 */
public class CustomerListScreen extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
        SearchView.OnQueryTextListener, View.OnClickListener, DateRangePickerDialog.DateRangeListener,
        GetSlotsUsingServices.ServiceWiseSlotsListener {

    private ClientAdapter mClientAdapter;
    private RecyclerView mMainRecyclerView;
    private CoordinatorLayout mCoordinateLayout;
    /**
     * Both flags are only read by the pagination listener; getCustomersAsync loads every matching
     * row in one query instead of page by page.
     */
    private boolean mIsLoading = false;
    private boolean mIsLastPage = false;
    private int TOTAL_PAGES = 1;
    private int mCurrentPage = PAGE_START;
    private static final int PAGE_START = 1;
    private Spinner mCustomerFilterView;
    private SimpleDateFormat dateFormatter;
    private TextView mDateRangeView, mTotalRecordsView, mNoDataView, mTotalRevenueView, swipeHelpView;
    private AppointmentManagerDatabase mDbAdapter;
    private SearchView mSearchView;
    private FloatingActionButton mActionAddFloatingButton;
    private ListPopupWindow mMoreOptionsPopupWindow;
    private Animation rotate_forward, rotate_backward;
    private ProgressBar mProgressBar;
    private SharedPreferences sharedPrefs;
    private String mCurrencySymbol = "";
    private AdView mAdView;
    /**
     * Filter inputs for getNewFilteredClients. onItemSelected sets at most one kind of filter and
     * zeros the others, and onSetDateRage changes only the revenue pair.
     */
    private long inactiveFromDate = 0, revenueFromDate = 0, revenueToDate = 0;
    /**
     * With a single thread, queries run one after another in submission order, so their UI updates
     * are posted in that order too. The executor is shut down in onDestroy.
     */
    private ExecutorService executors = Executors.newFixedThreadPool(1);
    /**
     * Holds the most recently created instance, so the static dialog fragment and the booking
     * callback can reach the live screen and its database adapter.
     */
    private static CustomerListScreen self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_customer_details_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCoordinateLayout = findViewById(R.id.coordinate_layout);
        Utilities.applyBottomInsets(mCoordinateLayout);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Clears the flag that onResume checks; if another screen sets it again while this one is
        // in the background, this screen closes when it returns.
        MainActivity.sIsReloadContents = false;
        self = this;
        sharedPrefs = AppController.getInstance().getPrefsManager();
        // Prefixed to each customer's revenue and to the totals; "$" is used when no symbol has
        // been saved.
        mCurrencySymbol = sharedPrefs.getString(AppConstants.CURRENCY_SYMBOL, "$");
        swipeHelpView = findViewById(R.id.action_text_view);
        mActionAddFloatingButton = findViewById(R.id.fab);
        mProgressBar = findViewById(R.id.progress_bar);
        mActionAddFloatingButton.setOnClickListener(this);
        mMainRecyclerView = findViewById(R.id.main_recycler);
        mSearchView = findViewById(R.id.search_view);
        mNoDataView = findViewById(R.id.not_found);
        mTotalRecordsView = findViewById(R.id.total_records_view);
        mDateRangeView = findViewById(R.id.date_range_view);
        mTotalRevenueView = findViewById(R.id.total_revenue_view);

        // The underline marks the range label as tappable; its click goes to the date-picker
        // branch of onClick.
        mDateRangeView.setPaintFlags(mDateRangeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        dateFormatter = AppController.getInstance().getUserDateFormatter();
        mDateRangeView.setOnClickListener(this);

        mDbAdapter = AppController.getInstance().getDbAdapter();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mMainRecyclerView.setLayoutManager(layoutManager);
        mMainRecyclerView.addItemDecoration(new DividerItemDecoration(this, (RecyclerView.VERTICAL)));
        mMainRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mClientAdapter = new ClientAdapter(this);
        mMainRecyclerView.setAdapter(mClientAdapter);
        // The listener reads the page count and the loading and last-page flags through these
        // overrides.
        mMainRecyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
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

        // Routes each row action from the adapter to another screen, the dialer, a share chooser
        // or the delete dialog.
        mClientAdapter.setOnItemListener(new ClientAdapter.OnClientItemListener() {
            @Override
            public void onItemClick(Client customer, int position) {
                Intent intent = new Intent(CustomerListScreen.this, CustomerHistoryActivity.class);
                intent.putExtra(AppConstants.CLIENT_ID, customer.getClientId());
                intent.putExtra(AppConstants.CLIENT_FIRST_NAME, customer.getFirstName());
                // Request code 200 makes onActivityResult reload the list when the history screen
                // returns RESULT_OK.
                startActivityForResult(intent, 200);
            }

            @Override
            public void onPhoneCallClick(Client client, int position) {
                // Dials only when a number exists. ACTION_DIAL opens the dialer with the number
                // filled in but does not place the call.
                if (client.getMobileNumber() != null && client.getMobileNumber().length() > 0) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + client.getMobileNumber()));
                    startActivity(callIntent);
                } else {
                    Toast.makeText(CustomerListScreen.this, "No phone number found!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBookClick(Client client, int position) {
                // A new booking always starts from today's normalized date, with the client's
                // details passed on so the services screen can prefill them.
                Calendar selectedDate = Utilities.getNormalizedDate();
                Intent intent = new Intent(CustomerListScreen.this, ServicesListActivity.class);
                intent.putExtra("from_calendar", true);
                intent.putExtra(AppConstants.APPOINTMENT_DATE, selectedDate.getTimeInMillis());
                intent.putExtra(AppConstants.CLIENT_ID, client.getClientId());
                intent.putExtra(AppConstants.CLIENT_FIRST_NAME, client.getFirstName());
                intent.putExtra(AppConstants.CLIENT_LAST_NAME, client.getLastName());
                intent.putExtra(AppConstants.CLIENT_MOBILE_NUMBER, client.getMobileNumber());
                intent.putExtra(AppConstants.CLIENT_EMAIL, client.getEmail());
                startActivity(intent);
            }

            @Override
            public void onSMSClick(Client client, int position) {
                Utilities.openMessageAndShareOptions(CustomerListScreen.this, "", client.getMobileNumber(), client.getEmail());
            }

            @Override
            public void onDeleteClick(Client client, int position) {
                // The constructor also stores the client's id and phone in the fragment arguments,
                // so the dialog still works if the system rebuilds it.
                DeleteCustomerDialogFragment dialogFragment = new DeleteCustomerDialogFragment(client);
                dialogFragment.show(getSupportFragmentManager(), "delete_dialog");
            }
        });

        mSearchView.setOnQueryTextListener(this);
        // The popup must be set up first, because it loads the rotate animations used by the
        // popup's dismiss listener and by onClick. The spinner reports its initial selection once
        // laid out, and that position-0 callback triggers the first load.
        initiatePopupWindows();
        initiateCustomerFilterView();

        // Shows the banner only when no in-app expiry has been stored (value 0); any stored expiry
        // hides it after it loads.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                long inAppExpiryDate = sharedPrefs.getLong("in_app_expiry_date", 0);
                if (inAppExpiryDate == 0) {
                    mAdView.setVisibility(View.VISIBLE);
                } else {
                    mAdView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen asked for a content reload, so this list closes instead of showing stale
        // data.
        if (MainActivity.sIsReloadContents) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets an already submitted query finish but accepts no new ones; self is cleared only if
        // it still points at this instance, so a newer screen keeps its reference.
        executors.shutdown();
        if (self == this) {
            self = null;
        }
    }

    /* Used to init more options popup window */
    private void initiatePopupWindows() {
        mMoreOptionsPopupWindow = new ListPopupWindow(this);
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // The popup spans the full screen width and is anchored to the floating button.
        mMoreOptionsPopupWindow.setContentWidth(screenWidth);
        mMoreOptionsPopupWindow.setModal(true);
        // Runs however the popup closes: it turns the button back and undoes the 0.2 dimming that
        // onClick applies.
        mMoreOptionsPopupWindow.setOnDismissListener(() -> {
            mActionAddFloatingButton.startAnimation(rotate_backward);
            mCoordinateLayout.setAlpha(1f);
        });

        mMoreOptionsPopupWindow.setBackgroundDrawable(getDrawable(R.drawable.float_sub_menu_background));
        mMoreOptionsPopupWindow.setAnchorView(mActionAddFloatingButton);

        rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);
    }

    private void initiateCustomerFilterView() {
        mCustomerFilterView = findViewById(R.id.customer_filter_spinner);
        mCustomerFilterView.setOnItemSelectedListener(this);
        // The array's item order must match the position checks 0, 1 and other in onItemSelected
        // and doUpdateCustomerOnUi.
        ArrayAdapter<CharSequence> sortAdapter = ArrayAdapter.createFromResource(this, R.array.client_filter_array, R.layout.custom_simple_spinner_item);
        sortAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        mCustomerFilterView.setAdapter(sortAdapter);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submission to the SearchView, since the list already follows each
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Every text change starts a fresh query with the current filter fields; several quick
        // keystrokes queue several runs on the executor.
        getCustomersAsync(s);
        return false;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, int position, long id) {
        // Position 0 shows all customers: every cutoff is cleared and the range label is hidden.
        if (position == 0) {
            inactiveFromDate = 0;
            revenueFromDate = 0;
            revenueToDate = 0;
            mDateRangeView.setVisibility(View.GONE);
            getCustomersAsync("");
        } else if (position == 1) {
            // Position 1 sets the inactivity cutoff one year before today's normalized date; for
            // example, today normalized to midnight gives midnight on the same calendar day a year
            // earlier.
            Calendar currentCal = Utilities.getNormalizedDate();
            currentCal.add(Calendar.YEAR, -1);
            inactiveFromDate = currentCal.getTimeInMillis();
            revenueFromDate = 0;
            revenueToDate = 0;
            mDateRangeView.setVisibility(View.GONE);
            getCustomersAsync("");
        } else {
            // Any other position filters by revenue from one year ago up to today and shows the
            // range label, which opens the picker to change it.
            inactiveFromDate = 0;
            Calendar currentCal = Utilities.getNormalizedDate();
            revenueToDate = currentCal.getTimeInMillis();
            currentCal.add(Calendar.YEAR, -1);
            revenueFromDate = currentCal.getTimeInMillis();
            mDateRangeView.setText(dateFormatter.format(revenueFromDate) + " to " + dateFormatter.format(revenueToDate));
            mDateRangeView.setVisibility(View.VISIBLE);
            getCustomersAsync("");
        }
    }

    @Override
    public void onSetDateRage(long fromDate, long toDate) {
        // A range is applied only when both ends are positive, so a zero end is ignored without a
        // message. A start after the end shows an alert and keeps the old range, while equal dates
        // are accepted.
        if (fromDate > 0 && toDate > 0) {
            if (fromDate > toDate) {
                Toast.makeText(this, R.string.alert_start_date, Toast.LENGTH_LONG).show();
            } else {
                revenueFromDate = fromDate;
                revenueToDate = toDate;
                mDateRangeView.setText(dateFormatter.format(revenueFromDate) + " to " + dateFormatter.format(revenueToDate));
                getCustomersAsync("");
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The adapter is cleared on the main thread before the query is submitted. Each run fills its
     * own list and total, and its update replaces the adapter's rows.
     */
    private void getCustomersAsync(final String searchQuery) {
        // The old rows disappear at once and the spinner shows until this run's results are
        // posted.
        mProgressBar.setVisibility(View.VISIBLE);
        mClientAdapter.clear();

        Runnable runnable = new Runnable() {
            public void run() {
                // The list and total are local to each run, so queued runs do not share results.
                ArrayList<Client> clientList = new ArrayList<>();
                int totalRevenue = 0;
                // The adapter is opened and closed around each run, and getServiceName is called
                // while it is open.
                mDbAdapter.open();
                // The filter fields are read when the task runs, not when it is submitted, so a
                // filter change made before a queued run starts is already included in it.
                Cursor csr = mDbAdapter.getNewFilteredClients(inactiveFromDate, searchQuery, revenueFromDate, revenueToDate);
                if (csr != null) {
                    if (csr.moveToFirst()) {
                        SimpleDateFormat dbFormat = AppController.getInstance().getUserDateTimeFormatter();
                        do {
                            Client client = new Client();
                            client.setFirstName(csr.getString(csr.getColumnIndex("firstName")));
                            client.setLastName(csr.getString(csr.getColumnIndex("lastName")));
                            client.setClientId(csr.getInt(csr.getColumnIndex("clientId")));
                            client.setMobileNumber(csr.getString(csr.getColumnIndex("mobileNumber")));
                            client.setEmail(csr.getString(csr.getColumnIndex("email")));
                            client.setPhotoPath(csr.getString(csr.getColumnIndex("photoPath")));
                            // A lastDate of 0 means no appointment: the date is shown blank and no
                            // service name is looked up.
                            long lastDate = csr.getLong(csr.getColumnIndex("lastDate"));
                            int clientRevenue = csr.getInt(csr.getColumnIndex("clientRevenue"));
                            // Only positive revenue gets the currency prefix, for example "$ "
                            // followed by whatever getDecimalFormattedString returns for 1500.
                            // Zero shows a bare "0", but every value still goes into the total.
                            if (clientRevenue > 0) {
                                String revenue = Utilities.getDecimalFormattedString(String.valueOf(clientRevenue));
                                client.setRevenue(mCurrencySymbol + " " + revenue);
                            } else {
                                client.setRevenue("0");
                            }
                            // The total is an int sum of the per-client int revenues that the
                            // cursor returns.
                            totalRevenue += clientRevenue;
                            if (lastDate > 0) {
                                client.setLastAppointmentDateTime(dbFormat.format(lastDate));
                                // The service name is looked up by the timestamp of the client's
                                // last appointment.
                                client.setServiceName(mDbAdapter.getServiceName(lastDate));
                            } else {
                                client.setLastAppointmentDateTime("");
                            }
                            clientList.add(client);
                        } while (csr.moveToNext());
                    }
                    if (!csr.isClosed()) {
                        csr.close();
                    }
                }
                mDbAdapter.close();
                // Called from the worker thread; the method itself moves the view work onto the
                // main thread.
                doUpdateCustomerOnUi(clientList, totalRevenue);
            }
        };
        executors.submit(runnable);
    }

    private void doUpdateCustomerOnUi(final ArrayList<Client> dataList, final int revenueSum) {
        // Views may only be touched on the main looper, so the update is posted there.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                try {
                    // Clearing again means each run replaces the rows instead of adding to them.
                    // For example, typing "ab" queues two runs, and the second run's post removes
                    // the first run's rows.
                    mClientAdapter.clear();
                    mClientAdapter.addAll(dataList);
                } catch (ConcurrentModificationException e) {
                    Toast.makeText(CustomerListScreen.this, "Concurrent Modification Exception!", Toast.LENGTH_LONG).show();
                }

                String totalRevenue = Utilities.getDecimalFormattedString(String.valueOf(revenueSum));
                // The labels follow the spinner position at posting time, matching the three
                // branches of onItemSelected.
                if (mCustomerFilterView.getSelectedItemPosition() == 0) {
                    mTotalRecordsView.setText("All (" + mClientAdapter.getItemCount() + ")");
                    mTotalRevenueView.setText("Total Revenue Till Date: " + mCurrencySymbol + " " + totalRevenue);
                } else if (mCustomerFilterView.getSelectedItemPosition() == 1) {
                    mTotalRecordsView.setText("Inactive Since 1 Year (" + mClientAdapter.getItemCount() + ")");
                    mTotalRevenueView.setText("Total Revenue: " + mCurrencySymbol + " " + totalRevenue);
                } else {
                    mTotalRecordsView.setText("Revenue (" + mClientAdapter.getItemCount() + ")");
                    mTotalRevenueView.setText("Total Revenue: " + mCurrencySymbol + " " + totalRevenue);
                }

                swipeHelpView.setVisibility(View.GONE);
                // An empty result swaps the list for the not-found view.
                if (mClientAdapter.getItemCount() > 0) {
                    mMainRecyclerView.setVisibility(View.VISIBLE);
                    mNoDataView.setVisibility(View.GONE);
                } else {
                    mMainRecyclerView.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            // The floating button toggles the popup, and a fresh options adapter is set each time
            // it opens.
            if (!mMoreOptionsPopupWindow.isShowing()) {
                mMoreOptionsPopupWindow.setAdapter(new CustomerListScreen.AddCustomerOptionsAdapter());
                mActionAddFloatingButton.startAnimation(rotate_forward);
                mMoreOptionsPopupWindow.show();
                // Dims the content behind the popup; the dismiss listener restores full opacity.
                mCoordinateLayout.setAlpha(0.2f);
            } else {
                // Dismissing also fires the dismiss listener, which starts rotate_backward and
                // restores the alpha.
                mMoreOptionsPopupWindow.dismiss();
                mActionAddFloatingButton.startAnimation(rotate_backward);
            }
        } else {
            // Only the button and the range label use this listener, so this branch handles the
            // label. The picker gets the current range, cannot be cancelled, and reports back
            // through onSetDateRage.
            DateRangePickerDialog dialogFragment = new DateRangePickerDialog();
            dialogFragment.setCancelable(false);
            Bundle args = new Bundle();
            args.putLong("from_date", revenueFromDate);
            args.putLong("to_date", revenueToDate);
            args.putBoolean("from_customers", true);
            dialogFragment.setArguments(args);
            dialogFragment.show(getSupportFragmentManager(), "range_picker");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 comes from the add-customer options and 200 from the history screen; any other
        // result leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK && (requestCode == 100 || requestCode == 200)) {
            reloadCustomer();
        }
    }

    private void reloadCustomer() {
        getCustomersAsync("");
    }

    @Override
    public void onServiceWiseSlotsResponse(String slotsArray) {
        // Started by the delete dialog's booking task; the response text is ignored and the list
        // reloads through self, which is skipped once the screen is destroyed.
        if (self != null) {
            self.reloadCustomer();
        }
    }

    private class AddCustomerOptionsAdapter extends BaseAdapter {

        /**
         * These are parallel arrays: index 0 is "add new" and index 1 is "phonebook". getCount
         * uses the icon array, so both must stay the same length.
         */
        private int[] mIconsArray = new int[]{R.drawable.ic_add_new_contact, R.drawable.ic_add_from_phonebook};
        private String[] mTitlesArray = new String[]{getString(R.string.label_add_new), getString(R.string.label_phonebook)};

        public AddCustomerOptionsAdapter() {
        }

        @Override
        public int getCount() {
            return mIconsArray.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A layout is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.floating_sub_menu_item, parent, false);
            }
            TextView mMenuTitle = convertView.findViewById(R.id.title);
            ImageView mMenuIcon = convertView.findViewById(R.id.imageView);

            mMenuIcon.setImageResource(mIconsArray[position]);
            mMenuTitle.setText(mTitlesArray[position]);

            // Paints the icon's shape background white; the cast needs the item layout to give the
            // icon a GradientDrawable background.
            GradientDrawable iBackground = (GradientDrawable) mMenuIcon.getBackground();
            iBackground.setColor(Color.WHITE);

            // The listener is set on every bind, so it always uses this row's position. Both
            // options open the same screen with request code 100 and differ only in the phonebook
            // flag.
            convertView.setOnClickListener(view -> {
                mMoreOptionsPopupWindow.dismiss();
                mActionAddFloatingButton.startAnimation(rotate_backward);
                if (position == 0) {
                    Intent intent = new Intent(CustomerListScreen.this, AddEditClientActivity.class);
                    intent.putExtra("pick_from_phonebook", false);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(CustomerListScreen.this, AddEditClientActivity.class);
                    intent.putExtra("pick_from_phonebook", true);
                    startActivityForResult(intent, 100);
                }
            });

            return convertView;
        }
    }

    /**
     * Public and static with a no-argument constructor so the fragment manager can recreate it; it
     * reaches the activity through CustomerListScreen.self.
     */
    public static class DeleteCustomerDialogFragment extends DialogFragment {

        private Client customer;

        public DeleteCustomerDialogFragment() {
        }

        /**
         * The client's id and phone number are also kept in the arguments, so they are restored
         * if the fragment is rebuilt by the system.
         */
        DeleteCustomerDialogFragment(Client client) {
            this.customer = client;
            Bundle args = new Bundle();
            // The id is stored as a string and parsed back with Integer.parseInt in
            // onCreateDialog.
            args.putString(AppConstants.CLIENT_ID, String.valueOf(client.getClientId()));
            args.putString(AppConstants.CLIENT_MOBILE_NUMBER, client.getMobileNumber());
            setArguments(args);
        }

        /* Used to check and display customer deletion dialog */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The client is rebuilt only after recreation, when the field is empty, and only the
            // id and phone are restored; the delete steps use nothing more.
            if (customer == null && getArguments() != null) {
                customer = new Client();
                customer.setClientId(Integer.parseInt(getArguments().getString(AppConstants.CLIENT_ID)));
                customer.setMobileNumber(getArguments().getString(AppConstants.CLIENT_MOBILE_NUMBER));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("\nDo you want to delete this customer, all related appointments & SMS history?\n");
            // The whole delete runs on the main thread and uses the live screen's database adapter
            // and preferences through self.
            builder.setPositiveButton(getString(R.string.label_yes), (dialogInterface, i) -> {
                self.mDbAdapter.open();
                String phone1 = customer.getMobileNumber();
                JSONArray eventRemArray = null, appRemArray = null;
                // For each appointment, its pending SMS and local alarms are cancelled before its
                // alarm rows are deleted, since the alarm codes are read from those rows.
                ArrayList<Integer> appIds = self.mDbAdapter.getAppointmentIdsOfCustomer(customer.getClientId());
                for (int id : appIds) {
                    ArrayList<Integer> smsCodes = self.mDbAdapter.getSMSAlarmsCodesOfAppointment(id);
                    for (int smsCode : smsCodes) {
                        Utilities.deactivateReminder(self, smsCode, SMSAlarmReceiver.class);
                    }
                    ArrayList<Integer> reminderCodes = self.mDbAdapter.getReminderAlarmsCodesOfAppointment(id);
                    for (int reminderCode : reminderCodes) {
                        Utilities.deactivateReminder(self, reminderCode, LocalAlarmReceiver.class);
                    }
                    self.mDbAdapter.deleteAppointmentAlarms(id);
                    self.mDbAdapter.deleteReminderAlarms(id);
                    self.mDbAdapter.deleteAppointment(id);
                    self.mDbAdapter.updateCalendarSyncForDelete(id);
                    // When the flag preference equals "1", each appointment id is added as an
                    // object; for example, ids 7 and 9 give
                    // [{"AppointmentId":"7"},{"AppointmentId":"9"}].
                    if (self.sharedPrefs.getString("gj85h43k6n8m", "0").equals("1")) {
                        try {
                            if (appRemArray == null) {
                                appRemArray = new JSONArray();
                            }
                            JSONObject object = new JSONObject();
                            object.put("AppointmentId", String.valueOf(id));
                            appRemArray.put(object);
                        } catch (JSONException ignored) {
                        }
                    }
                }
                // The client's event SMS alarms are cancelled before the client's rows are
                // deleted, for the same reason as the appointment alarms.
                ArrayList<Integer> eventSmsCodes = self.mDbAdapter.getEventSMSAlarmsCodesOfClient(customer.getClientId());
                for (int smsCode : eventSmsCodes) {
                    Utilities.deactivateReminder(self, smsCode, EventSMSAlarmReceiver.class);
                }
                self.mDbAdapter.deleteClient(customer.getClientId());
                self.mDbAdapter.deleteClientEventAlarms(customer.getClientId());
                self.mDbAdapter.deleteMessageHistoryOfClient(customer.getClientId());
                self.mDbAdapter.deleteClientAppointments(customer.getClientId());
                self.mDbAdapter.close();
                // Built under the same flag as the appointment array, so eventRemArray is non-null
                // only when the flag equals "1".
                if (self.sharedPrefs.getString("gj85h43k6n8m", "0").equals("1")) {
                    try {
                        eventRemArray = new JSONArray();
                        JSONObject object = new JSONObject();
                        object.put("CustomerId", String.valueOf(customer.getClientId()));
                        eventRemArray.put(object);
                    } catch (JSONException ignored) {
                    }
                }
                long inAppExpiryDate = self.sharedPrefs.getLong("in_app_expiry_date", 0);
                // The calendar sync service starts only when an in-app expiry is stored and
                // calendar sync is switched on.
                if (inAppExpiryDate > 0 && self.sharedPrefs.getBoolean("is_google_cal_sync_active", false)) {
                    Intent intent = new Intent(self, GoogleCalendarSyncService.class);
                    self.startService(intent);
                }

                // Reminder deletions are sent only when the flag applies; the appointment list is
                // added only if the customer had appointments.
                if (eventRemArray != null) {
                    Intent intent = new Intent(self, SyncSMSRemindersService.class);
                    intent.putExtra("event_reminder_del", eventRemArray.toString());
                    if (appRemArray != null)
                        intent.putExtra("app_reminder_del", appRemArray.toString());
                    self.startService(intent);
                }

                // With the flag set, a network task deletes bookings by the phone number read
                // before deletion, and its callback onServiceWiseSlotsResponse reloads the list.
                // Otherwise the list reloads at once.
                if (self.sharedPrefs.getString("gj85h43k6n8m", "0").equals("1")) {
                    GetSlotsUsingServices slotsUsingServices = new GetSlotsUsingServices(
                            self, "DeleteAllBookings", phone1);
                    slotsUsingServices.execute();
                } else {
                    self.reloadCustomer();
                }
            });
            // "No" just closes the dialog and deletes nothing.
            builder.setNegativeButton(getString(R.string.label_no), (dialogInterface, i) -> dialogInterface.dismiss());
            return builder.create();
        }
    }
}
