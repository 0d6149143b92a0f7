/*
 * Lists the clients stored in the local database, filters them as the search text changes, and
 * acts on a tapped client according to the STARTER_SCREEN extra. Each query runs on a single
 * worker thread, builds its own list of Client objects and posts it to the main thread, which
 * replaces the adapter contents and switches between the list and a not-found message. A floating
 * button opens a modal popup with two add options; both start AddEditClientActivity with request
 * code 100, and a successful result reloads the list with an empty query. When a positive service
 * id is passed in, the appointment date and time are shown in the user's formats and can be passed
 * on with the chosen client.
 */
package zalnono.android.appointmentmanager;

import static zalnono.android.appointmentmanager.models.AppConstants.APPOINTMENT_DATE;
import static zalnono.android.appointmentmanager.models.AppConstants.APPOINTMENT_TIME;
import static zalnono.android.appointmentmanager.models.AppConstants.CLIENT_EMAIL;
import static zalnono.android.appointmentmanager.models.AppConstants.CLIENT_FIRST_NAME;
import static zalnono.android.appointmentmanager.models.AppConstants.CLIENT_ID;
import static zalnono.android.appointmentmanager.models.AppConstants.CLIENT_LAST_NAME;
import static zalnono.android.appointmentmanager.models.AppConstants.CLIENT_MOBILE_NUMBER;
import static zalnono.android.appointmentmanager.models.AppConstants.SERVICE_COLOR;
import static zalnono.android.appointmentmanager.models.AppConstants.SERVICE_DURATION;
import static zalnono.android.appointmentmanager.models.AppConstants.SERVICE_ID;
import static zalnono.android.appointmentmanager.models.AppConstants.SERVICE_NAME;
import static zalnono.android.appointmentmanager.models.AppConstants.STARTER_SCREEN;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.adapters.PaginationScrollListener;
import zalnono.android.appointmentmanager.adapters.PickClientAdapter;
import zalnono.android.appointmentmanager.models.Client;
import zalnono.android.appointmentmanager.models.Utilities;

public class ClientsListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * First page number, which mCurrentPage starts from; the scroll listener below reads
     * TOTAL_PAGES, mIsLastPage and mIsLoading.
     */
    private static final int PAGE_START = 1;
    /**
     * Set only when the intent has extras, defaulting to "NA"; the item listener compares it with
     * "APPOINTMENT" and "SEARCH" and treats everything else as continuing to an appointment.
     */
    private String mStarterScreen;
    private FloatingActionButton mAddCustomerFab;
    private ListPopupWindow mAddCustomerListPopup;
    /**
     * These service and slot values keep their zero or empty defaults unless the caller passes a
     * SERVICE_ID above 0.
     */
    private int mServiceId = 0, mServiceDurationInMinutes = 0;
    private String mAppointmentDate = "", mAppointmentTime = "";
    private String mServiceName = "", mServiceColor = "";
    private RecyclerView mMainRecyclerView;
    private PickClientAdapter mClientAdapter;
    private boolean mIsLoading = false;
    private boolean mIsLastPage = false;
    private int TOTAL_PAGES = 1;
    private int mCurrentPage = PAGE_START;
    /**
     * One thread runs the queries one at a time in submission order, so each result is posted
     * after the results of earlier queries and the latest search text is applied last.
     */
    private ExecutorService executors = Executors.newFixedThreadPool(1);
    private AppointmentManagerDatabase mDbAdapter;
    /**
     * Written on the worker thread just before each query and read on the main thread to choose
     * the empty-list message.
     */
    private String mSearchRequestString = "";
    private SearchView mSearchView;
    private CoordinatorLayout mCoordinateLayout;
    private TextView mNotFoundTextView, mServiceDetailsTextView, titleView;
    private Animation rotate_forward, rotate_backward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clients_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        // Initiating user interface views
        mSearchView = findViewById(R.id.search_view);
        mCoordinateLayout = findViewById(R.id.coordinate_layout);
        mNotFoundTextView = findViewById(R.id.not_found);
        mServiceDetailsTextView = findViewById(R.id.service_and_time);
        titleView = findViewById(R.id.title);

        // Declared final because the ad listener below reads it after onCreate returns.
        final SharedPreferences sharedPrefs = AppController.getInstance().getPrefsManager();
        final AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // A missing STARTER_SCREEN becomes "NA", which later makes the screen finish after it
            // opens the appointment editor.
            mStarterScreen = extras.getString(STARTER_SCREEN, "NA");
            if (mStarterScreen.equals("SEARCH")) {
                titleView.setText("Customers");
            } else {
                titleView.setText("Select a customer");
            }
            mServiceId = extras.getInt(SERVICE_ID, 0);
            // The service and slot details are read and shown only for a positive service id.
            if (mServiceId > 0) {
                mServiceName = extras.getString(SERVICE_NAME, "");
                mServiceColor = extras.getString(SERVICE_COLOR, "");
                mServiceDurationInMinutes = extras.getInt(SERVICE_DURATION, 0);
                mAppointmentDate = extras.getString(APPOINTMENT_DATE, "");
                mAppointmentTime = extras.getString(APPOINTMENT_TIME, "");
                mServiceDetailsTextView.setVisibility(View.VISIBLE);
                SimpleDateFormat dayDateFormatter = AppController.getInstance().getDayDateFormatter();
                SimpleDateFormat timeFormatter = AppController.getInstance().getTimeFormatter();
                SimpleDateFormat userDateFormatter = AppController.getInstance().getUserDateFormatter();
                SimpleDateFormat userTimeFormatter = AppController.getInstance().getUserTimeFormatter();
                Calendar instance = Calendar.getInstance();
                try {
                    // If the date does not parse (for example an empty string), the calendar keeps
                    // the current time and today's date is shown.
                    instance.setTime(dayDateFormatter.parse(mAppointmentDate));
                } catch (ParseException ignored) {

                }
                String dateString = userDateFormatter.format(instance.getTime());

                try {
                    // The same calendar is reused; only its time of day is formatted next, so the
                    // date that parsing the time alone gives does not matter.
                    instance.setTime(timeFormatter.parse(mAppointmentTime));
                } catch (ParseException ignored) {
                }
                String timeString = userTimeFormatter.format(instance.getTime());
                // For the "Other" service the label leaves out the service name and shows just the
                // date and time.
                if (mServiceName.equalsIgnoreCase("Other")) {
                    mServiceDetailsTextView.setText(getString(R.string.label_appointment_on)
                            + ",\n" + dateString + " " + timeString);
                } else {
                    mServiceDetailsTextView.setText(mServiceName + " " + getString(R.string.label_on)
                            + ",\n" + dateString + " " + timeString);
                }
            }
        }

        mDbAdapter = AppController.getInstance().getDbAdapter();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A missing in_app_expiry_date reads as 0, so the loaded ad is shown unless a
                // nonzero expiry has been stored.
                if (sharedPrefs.getLong("in_app_expiry_date", 0) == 0) {
                    mAdView.setVisibility(View.VISIBLE);
                } else {
                    mAdView.setVisibility(View.GONE);
                }
            }
        });

        mAddCustomerFab = findViewById(R.id.fab);
        // Toggles the add popup; while it is open the content is dimmed to 20% alpha, and the
        // popup's dismiss listener sets it back to full.
        mAddCustomerFab.setOnClickListener(view -> {
            if (!mAddCustomerListPopup.isShowing()) {
                mAddCustomerFab.startAnimation(rotate_forward);
                mAddCustomerListPopup.show();
                mCoordinateLayout.setAlpha((float) 0.2);
            } else {
                mAddCustomerListPopup.dismiss();
                mAddCustomerFab.startAnimation(rotate_backward);
            }
        });

        mSearchView.setOnQueryTextListener(this);

        // Order matters: the popup and animations must exist before the button is tapped, and
        // initiateClientData creates mClientAdapter, which getCustomersAsync clears right away.
        initiatePopupWindows();
        initiateClientData();
        getCustomersAsync("");
    }

    private void initiateClientData() {
        mMainRecyclerView = findViewById(R.id.main_recycler);
        mClientAdapter = new PickClientAdapter(ClientsListActivity.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mMainRecyclerView.setLayoutManager(linearLayoutManager);
        mMainRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mMainRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mMainRecyclerView.setAdapter(mClientAdapter);
        // The paging listener only reads the activity's paging fields; loading the whole query
        // result happens in getCustomersAsync.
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

        mClientAdapter.setOnItemListener(item -> {
            // Act on the selected client according to the starter screen
            if (mStarterScreen.equalsIgnoreCase("APPOINTMENT")) {
                // Return the selected client to the calling screen
                Intent intent = new Intent();
                intent.putExtra(CLIENT_ID, item.getClientId());
                intent.putExtra(CLIENT_FIRST_NAME, item.getFirstName());
                intent.putExtra(CLIENT_LAST_NAME, item.getLastName());
                intent.putExtra(CLIENT_MOBILE_NUMBER, item.getMobileNumber());
                intent.putExtra(CLIENT_EMAIL, item.getEmail());
                setResult(RESULT_OK, intent);
                finish();
            } else if (mStarterScreen.equalsIgnoreCase("SEARCH")) {
                Intent intent = new Intent(this, CustomerHistoryActivity.class);
                intent.putExtra(CLIENT_ID, item.getClientId());
                intent.putExtra(CLIENT_FIRST_NAME, item.getFirstName());
                startActivity(intent);
            } else {
                // Any other starter screen continues to the appointment editor with the client
                // plus the service and slot values received in onCreate.
                Intent intent = new Intent(this, AddEditAppointmentActivity.class);
                intent.putExtra(SERVICE_ID, mServiceId);
                intent.putExtra(CLIENT_ID, item.getClientId());
                intent.putExtra(CLIENT_FIRST_NAME, item.getFirstName());
                intent.putExtra(CLIENT_LAST_NAME, item.getLastName());
                intent.putExtra(CLIENT_MOBILE_NUMBER, item.getMobileNumber());
                intent.putExtra(CLIENT_EMAIL, item.getEmail());
                intent.putExtra(SERVICE_DURATION, mServiceDurationInMinutes);
                intent.putExtra(APPOINTMENT_DATE, mAppointmentDate);
                intent.putExtra(APPOINTMENT_TIME, mAppointmentTime);
                intent.putExtra(SERVICE_NAME, mServiceName);
                intent.putExtra(SERVICE_COLOR, mServiceColor);
                startActivity(intent);
                // With "NA" the list is closed so that going back from the editor skips it.
                if (mStarterScreen.equalsIgnoreCase("NA")) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set elsewhere, for example when DateTimeSettingsActivity changes a format,
        // and this screen then closes instead of showing stale dates.
        if (MainActivity.sIsReloadContents) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops new queries from being accepted; a query already running still finishes and posts
        // its result.
        executors.shutdown();
        super.onDestroy();
    }

    private void initiatePopupWindows() {

        mAddCustomerListPopup = new ListPopupWindow(this);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;


        // The popup content is as wide as the screen in pixels.
        mAddCustomerListPopup.setContentWidth(screenWidth);

        // Modal, so a touch outside dismisses it and is not passed to the views underneath.
        mAddCustomerListPopup.setModal(true);

        // Runs however the popup closes, so the dimming is always undone here.
        mAddCustomerListPopup.setOnDismissListener(() -> {
            mAddCustomerFab.startAnimation(rotate_backward);
            mCoordinateLayout.setAlpha((float) 1);
        });

        mAddCustomerListPopup.setAdapter(new AddOptionsAdapter());
        mAddCustomerListPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.float_sub_menu_background));
        mAddCustomerListPopup.setAnchorView(mAddCustomerFab);

        // Loaded here rather than in onCreate, but before any click can use them.
        rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter is cleared on the calling thread before the query is queued. Each query then
     * fills its own list on the worker thread and hands it to the main thread, which replaces the
     * adapter contents with it.
     */
    private void getCustomersAsync(final String searchQuery) {
        this.mClientAdapter.clear();
        Runnable asyncTaskRunnable = () -> {
            final ArrayList<Client> resultList = new ArrayList<>();
            // The database is opened for this query and closed again after the cursor is read.
            mDbAdapter.open();
            // Set on the worker thread, so the empty-state message reflects the query that ran
            // most recently.
            mSearchRequestString = searchQuery;
            mClientAdapter.setSearchQuery(searchQuery);
            // Get clients from database based on the given search criteria
            Cursor clientsCursor = mDbAdapter.getClientsBySearchCriteria(mSearchRequestString);
            if (clientsCursor != null) {
                if (clientsCursor.moveToFirst()) {
                    do {
                        Client client = new Client();
                        // Column indexes are looked up again for each row; every column is copied
                        // into a new Client, which is added in cursor order.
                        int clientIdColumnIndex = clientsCursor.getColumnIndex("clientId");
                        int firstNameColumnIndex = clientsCursor.getColumnIndex("firstName");
                        int lastNameColumnIndex = clientsCursor.getColumnIndex("lastName");
                        int mobileNumberColumnIndex = clientsCursor.getColumnIndex("mobileNumber");
                        int emailColumnIndex = clientsCursor.getColumnIndex("email");
                        int photoPathColumnIndex = clientsCursor.getColumnIndex("photoPath");
                        client.setClientId(clientsCursor.getInt(clientIdColumnIndex));
                        client.setFirstName(clientsCursor.getString(firstNameColumnIndex));
                        client.setLastName(clientsCursor.getString(lastNameColumnIndex));
                        client.setMobileNumber(clientsCursor.getString(mobileNumberColumnIndex));
                        client.setEmail(clientsCursor.getString(emailColumnIndex));
                        client.setPhotoPath(clientsCursor.getString(photoPathColumnIndex));
                        resultList.add(client);
                    } while (clientsCursor.moveToNext());
                }
                // The cursor is closed here once every row has been copied, before the database is
                // closed.
                if (!(clientsCursor.isClosed())) {
                    clientsCursor.close();
                }

            }
            mDbAdapter.close();
            // The finished list goes to the main thread, since the adapter and views may only be
            // touched there.
            doUpdateCustomerOnUi(resultList);
        };
        executors.submit(asyncTaskRunnable);
    }

    private void doUpdateCustomerOnUi(final ArrayList<Client> taskResultList) {
        // A handler bound to the main looper, so the posted block runs on the UI thread after work
        // already queued there.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(() -> {
            try {
                // The list handed over belongs to this query alone, so no other thread changes it
                // here. A ConcurrentModificationException would still be swallowed, and the
                // visibility check below uses whatever count the adapter ends up with.
                mClientAdapter.clear();
                mClientAdapter.addAll(taskResultList);
            } catch (ConcurrentModificationException exception) {
            }

            // With no rows the list is hidden and the message is shown: the no-match text after a
            // non-empty search, otherwise the text for an empty client list.
            if (mClientAdapter.getItemCount() > 0) {
                mMainRecyclerView.setVisibility(View.VISIBLE);
                mNotFoundTextView.setVisibility(View.GONE);
            } else {
                mMainRecyclerView.setVisibility(View.GONE);
                mNotFoundTextView.setVisibility(View.VISIBLE);
                if (mSearchRequestString.length() > 0) {
                    mNotFoundTextView.setText(getString(R.string.label_no_customer));
                } else {
                    mNotFoundTextView.setText(getString(R.string.label_no_customer_tap));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Both add options use request code 100; after a successful add the whole list is
            // reloaded with an empty query.
            if (requestCode == 100) {
                getCustomersAsync("");
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false keeps the SearchView's default submit handling; filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change in the text queues a new query, and the single worker runs them one after
        // another.
        getCustomersAsync(newText);
        return false;
    }

    /**
     * Feeds the two rows of the add popup; the icon array sets the count, so the title string
     * array needs at least two entries.
     */
    private class AddOptionsAdapter extends BaseAdapter {
        private int[] mIconsArray = {R.drawable.ic_add_new_contact, R.drawable.ic_add_from_phonebook};
        private String[] mTitlesArray;

        public AddOptionsAdapter() {
            Resources resources = getResources();
            mTitlesArray = resources.getStringArray(R.array.pick_contact_items);
        }

        @Override
        public int getCount() {
            return mIconsArray.length;
        }

        @Override
        public Object getItem(int i) {
            // Items are identified by position alone, which getView and the click handler also
            // use.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int listPosition, View view, ViewGroup viewGroup) {
            // A recycled row view is reused; only a new one is inflated.
            if (view == null) {
                LayoutInflater toolbarInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                view = toolbarInflater.inflate(R.layout.floating_sub_menu_item, viewGroup, false);
            }
            TextView titleView = view.findViewById(R.id.title);
            ImageView imageView = view.findViewById(R.id.imageView);
            imageView.setImageResource(mIconsArray[listPosition]);
            titleView.setText(mTitlesArray[listPosition]);
            // The cast needs the row's image background to be a shape drawable, which is then
            // filled white.
            GradientDrawable drawable = (GradientDrawable) imageView.getBackground();
            drawable.setColor(Color.WHITE);
            // Both rows close the popup and open the client editor for a result; position 0 enters
            // a new contact, and any other position picks one from the phonebook.
            view.setOnClickListener(v -> {
                // Dismiss the add options popup on each options item click
                mAddCustomerListPopup.dismiss();
                mAddCustomerFab.startAnimation(rotate_backward);

                // Initiate new activity to add customer/client
                if (listPosition == 0) {
                    Intent intent = new Intent(ClientsListActivity.this, AddEditClientActivity.class);
                    intent.putExtra("pick_from_phonebook", false);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(ClientsListActivity.this, AddEditClientActivity.class);
                    intent.putExtra("pick_from_phonebook", true);
                    startActivityForResult(intent, 100);
                }
            });
            return view;
        }
    }
}
