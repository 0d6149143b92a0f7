/*
 * Shows sent, failed and scheduled SMS reminders in one scrolling container whose rows are
 * inflated by hand, without a list adapter. A spinner supplies a filter index.
 * populateFilteredSMSHistory reads reminder and history cursors from AppointmentManagerDatabase,
 * turns each cursor row into a MessageHistory, keeps it in mMessageHistoryList, and inflates a
 * matching row view at the same index. Screen state lives in static fields so that the static
 * loader and the nested delete dialog can reach it through sMessageHistoryActivity. A long press
 * starts a multi-select mode that drives a quick action bar for select all, clear and delete,
 * while plain taps open a details dialog and send buttons pass messages to Utilities for sending.
 */
package zalnono.android.appointmentmanager;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.dialogs.MessageHistoryDetailsDialog;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.MessageHistory;
import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.receivers.EventSMSAlarmReceiver;
import zalnono.android.appointmentmanager.receivers.SMSAlarmReceiver;

/**
 * Listens to its own toolbar buttons and the filter spinner. It also receives resend taps from
 * MessageHistoryDetailsDialog through its listener interface.
 */
public class MessageHistoryActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        MessageHistoryDetailsDialog.ResendFailedMessageListener {

    private static SharedPreferences mSharedPrefs;

    /**
     * Public flag that is true from onCreate and onStart until onStop, so it reports whether this
     * screen is currently started.
     */
    public static boolean isHistoryScreenActive;

    /**
     * Set by a row's send button. onResume then reloads the current filter once and clears the
     * flag, so the list reflects the history row that was deleted before sending.
     */
    private static boolean reloadData;

    /**
     * Bar with the count, select all, done and delete buttons. It is shown only while at least one
     * row is selected, and it swaps places with mHistoryFilterLayout.
     */
    private static LinearLayout mQuickActionLayout;
    private static RelativeLayout mHistoryFilterLayout;

    private static Spinner mFilterItemsSpinner;

    private static TextView mNoDataTextView;

    private static AppointmentManagerDatabase mDbAdapter;

    /**
     * Model rows in display order, including header rows whose historyId is 0. Index i here
     * matches child i of mSMSHistoryContainer, because both are filled by the same loop.
     */
    private static ArrayList<MessageHistory> mMessageHistoryList;

    /**
     * Number of rows currently marked selected. Moving it from 0 to 1 or from 1 to 0 is what
     * switches between the filter bar and the quick action bar.
     */
    private static int mSelectedCount;
    private static TextView mSelectedCountView;
    /**
     * Holds the inflated row root views of selected items, not integer positions. The delete
     * dialog reads each view's tag to find the model it must delete.
     */
    private static ArrayList<View> mSelectedPositionList;

    /**
     * True while multi-select mode is on. While it is set, a tap on a row toggles its selection
     * instead of opening the details dialog.
     */
    private boolean mIsStartedLongClick;

    /**
     * Static handle on the running activity. The static methods and the nested dialog use it to
     * inflate rows, read strings, reach the fragment manager and touch mIsStartedLongClick.
     */
    private static MessageHistoryActivity sMessageHistoryActivity;

    private static ViewGroup mSMSHistoryContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        // Reset here because the flag is static and could still be set from an earlier instance of
        // this screen.
        reloadData = false;

        mSharedPrefs = AppController.getInstance().getPrefsManager();

        isHistoryScreenActive = true;

        mHistoryFilterLayout = findViewById(R.id.history_filter_layout);
        mQuickActionLayout = findViewById(R.id.quick_action_layout);

        mFilterItemsSpinner = findViewById(R.id.filter_items_spinner);

        mSMSHistoryContainer = findViewById(R.id.history_container);
        mSelectedCountView = findViewById(R.id.count);
        mNoDataTextView = findViewById(R.id.not_found);

        ImageButton doneTickButton = findViewById(R.id.done_tick_button);
        ImageButton selectAllButton = findViewById(R.id.select_all_button);
        ImageButton deleteButton = findViewById(R.id.delete_button);

        doneTickButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Must be assigned before any row is inflated, because addItemToHistoryContainer inflates
        // with this activity and reads its strings.
        sMessageHistoryActivity = this;
        mSelectedCount = 0;
        mIsStartedLongClick = false;

        // Every database call in this class wraps its work in open() and close() on this shared
        // adapter.
        mDbAdapter = new AppointmentManagerDatabase(this);

        // Both lists must exist before the spinner fires onItemSelected, since that callback calls
        // populateFilteredSMSHistory, which clears them at once.
        mSelectedPositionList = new ArrayList<>();
        mMessageHistoryList = new ArrayList<>();

        ArrayAdapter<CharSequence> filterAdapter = ArrayAdapter.createFromResource(this,
                R.array.sms_history_filter_array, R.layout.custom_simple_spinner_item);
        filterAdapter.setDropDownViewResource(R.layout.custom_simple_spinner_dropdown_item);
        mFilterItemsSpinner.setAdapter(filterAdapter);

        // No direct load happens in onCreate. The list is filled through this listener whenever
        // the spinner's selection is set.
        mFilterItemsSpinner.setOnItemSelectedListener(this);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // A caller can pass event_index to open the screen on a given filter, for example 4
            // for birthday reminders. The missing key falls back to position 0.
            int eventIndex = extras.getInt("event_index", 0);
            mFilterItemsSpinner.setSelection(eventIndex, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only one reload happens per flagged send. Clearing the flag first means a later resume
        // with no new send keeps the current rows and selection.
        if (MessageHistoryActivity.reloadData) {
            MessageHistoryActivity.reloadData = false;

            populateFilteredSMSHistory(mFilterItemsSpinner.getSelectedItemPosition());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        isHistoryScreenActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        isHistoryScreenActive = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes the three quick action bar buttons: done clears the selection, select all rebuilds
     * every row as selected, and delete asks for confirmation.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.done_tick_button) {
            clearAllSelectedViews();
        } else if (viewId == R.id.select_all_button) {
            // Select all rebuilds the container from scratch rather than recolouring existing
            // views. Each new record row view, headers excluded, is then recorded in
            // mSelectedPositionList, so the delete dialog works on the views now on screen.
            mSMSHistoryContainer.removeAllViews();
            mSelectedPositionList.clear();
            mSelectedCount = 0;

            for (int index = 0; index < mMessageHistoryList.size(); index++) {
                MessageHistory messageHistory = mMessageHistoryList.get(index);
                boolean isRecord = messageHistory.getHistoryId() > 0;
                messageHistory.setSelected(isRecord);

                ViewGroup viewGroup = addItemToHistoryContainer(messageHistory, index);
                if (isRecord) {
                    mSelectedCount++;
                    mSelectedPositionList.add(viewGroup);
                }
            }

            mSelectedCountView.setText(String.valueOf(mSelectedCount));
        } else if (viewId == R.id.delete_button) {
            DialogFragment dialogFragment = new DeleteHistoryDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "delete_dialog");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        populateFilteredSMSHistory(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Rebuilds the whole screen for one spinner position. For filters 0, 2, 4 and 5 it first adds
     * upcoming reminders grouped under "This week", "Next 30 days" and "Others" headers. It then
     * appends rows from getMessageHistory, and finally toggles between the list and the no-data
     * text. index counts every inserted row, headers included, so the model list and the container
     * stay aligned.
     */
    public static void populateFilteredSMSHistory(int filteredIndex) {
        // Starting with all three collections empty keeps list indexes, container children and
        // selection in step; any earlier selection is dropped here.
        mSMSHistoryContainer.removeAllViews();
        mSelectedPositionList.clear();
        mMessageHistoryList.clear();
        mDbAdapter.open();

        int index = 0;

        // The current time is used both as the lower bound for the "This week" header and to spot
        // history rows that failed in the past.
        long currentDateTime = Utilities.getNormalizedTime().getTimeInMillis();

        if (filteredIndex == 0 || filteredIndex == 2 || filteredIndex == 4 || filteredIndex == 5) {
            // The range boundaries come from the week's last day. For example, if that day is
            // Sunday the 7th, anything after it up to Sunday plus 30 days, the 6th of the next
            // month, counts as "Next 30 days".
            long endOfWeek = MessageHistoryActivity.getEndOfCurrentWeek();
            Calendar nextMonthEndCalendar = Utilities.getNormalizedDate();
            nextMonthEndCalendar.setTimeInMillis(endOfWeek);
            nextMonthEndCalendar.add(Calendar.DAY_OF_MONTH, 30);

            Cursor messageHistoryScheduledCursor = null;

            // Filters 4 and 5 ask only for event reminders of one type: 4 maps to message type 5
            // (birthday) and 5 maps to type 6. Filters 0 and 2 get all upcoming reminders.
            if (filteredIndex >= 4) {
                int messageTypeFilter = 5;
                if (filteredIndex == 5) { //Anniversary
                    messageTypeFilter = 6;
                }

                messageHistoryScheduledCursor = mDbAdapter.getThisWeekAndLaterRemindersOfEvents(currentDateTime, messageTypeFilter);
            } else {
                messageHistoryScheduledCursor = mDbAdapter.getThisWeekAndLaterReminders(currentDateTime);
            }

            if (messageHistoryScheduledCursor != null) {
                // moveToFirst returning false means the query gave no rows, so no headers are
                // added and only the close below runs.
                if (messageHistoryScheduledCursor.moveToFirst()) {
                    SimpleDateFormat userDateTimeFormatter = AppController.getInstance().getUserDateTimeFormatter();
                    // Birthday and anniversary dates are shown with month and day only, because
                    // their year is not part of what the row displays.
                    SimpleDateFormat dateOnlyFormatter = new SimpleDateFormat("MMM - dd", Locale.getDefault());

                    // Each flag lets its header be inserted only once, just before the first row
                    // that falls in its range. The grouping reads correctly only when the cursor
                    // returns rows sorted by alarm time.
                    boolean thisWeekAdded = false;
                    boolean nextMonthAdded = false;
                    boolean othersAdded = false;

                    long nextMonthEndTime = nextMonthEndCalendar.getTimeInMillis();

                    do {
                        MessageHistory messageHistory = new MessageHistory();
                        // Scheduled rows are marked so that they can be sent now.
                        messageHistory.setShowSend(true);

                        long alarmTime = messageHistoryScheduledCursor.getLong(messageHistoryScheduledCursor.getColumnIndex("alarmTime"));
                        messageHistory.setAlarmTime(alarmTime);

                        // This test is strict on the current time, so an alarm at or before the
                        // current time gets no "This week" header, although the row itself is
                        // still added.
                        if (messageHistory.getAlarmTime() > currentDateTime && messageHistory.getAlarmTime() <= endOfWeek &&
                                !thisWeekAdded) {
                            thisWeekAdded = true;

                            MessageHistory titleMessageHistory = new MessageHistory();
                            // A historyId of 0 is what addItemToHistoryContainer uses to draw this
                            // entry as a plain coloured header with no buttons or click handlers.
                            titleMessageHistory.setHistoryId(0);
                            titleMessageHistory.setCustomerFirstName("This week");

                            mMessageHistoryList.add(titleMessageHistory);
                            addItemToHistoryContainer(titleMessageHistory, index);
                            index++;
                        }

                        if (messageHistory.getAlarmTime() > endOfWeek && messageHistory.getAlarmTime() <= nextMonthEndTime &&
                                !nextMonthAdded) {

                            nextMonthAdded = true;

                            MessageHistory titleMessageHistory = new MessageHistory();
                            titleMessageHistory.setHistoryId(0);
                            titleMessageHistory.setCustomerFirstName("Next 30 days");

                            mMessageHistoryList.add(titleMessageHistory);
                            addItemToHistoryContainer(titleMessageHistory, index);
                            index++;
                        }

                        if (messageHistory.getAlarmTime() > nextMonthEndTime && !othersAdded) {
                            othersAdded = true;

                            MessageHistory titleMessageHistory = new MessageHistory();
                            titleMessageHistory.setHistoryId(0);
                            titleMessageHistory.setCustomerFirstName("Others");

                            mMessageHistoryList.add(titleMessageHistory);
                            addItemToHistoryContainer(titleMessageHistory, index);
                            index++;
                        }

                        messageHistory.setHistoryId(messageHistoryScheduledCursor.getInt(
                                messageHistoryScheduledCursor.getColumnIndex("historyId")));
                        messageHistory.setAppointmentOrEventTime(messageHistoryScheduledCursor.getLong(
                                messageHistoryScheduledCursor.getColumnIndex("appointmentTime")));
                        messageHistory.setAlarmCode(messageHistoryScheduledCursor.getInt(
                                messageHistoryScheduledCursor.getColumnIndex("alarmCode")));
                        messageHistory.setAppointmentId(messageHistoryScheduledCursor.getInt(
                                messageHistoryScheduledCursor.getColumnIndex("appointmentId")));
                        messageHistory.setClientId(messageHistoryScheduledCursor.getInt(
                                messageHistoryScheduledCursor.getColumnIndex("clientId")));
                        messageHistory.setStatusCause(messageHistoryScheduledCursor.getString(
                                messageHistoryScheduledCursor.getColumnIndex("statusCause")));

                        int grabbedCustomersCount = 0;
                        String customerFullName = "";
                        String mobileNumber = "";

                        // For an appointment, the name comes from its clients. For example, three
                        // clients Ann Lee, Bo Kim and Cy Ray give "Ann Lee + 2", and the mobile
                        // number also gets " + 2".
                        if (messageHistory.getAppointmentId() > 0) {
                            Cursor appointmentCursor = mDbAdapter.getClientsByAppointment(messageHistory.getAppointmentId());

                            if (appointmentCursor != null) {
                                if (appointmentCursor.moveToFirst()) {
                                    do {
                                        // Only the first client's values are kept; later
                                        // iterations just count the extra clients.
                                        if (grabbedCustomersCount == 0) {
                                            customerFullName = appointmentCursor.getString(
                                                    appointmentCursor.getColumnIndex("firstName")) + " " +
                                                    appointmentCursor.getString(
                                                            appointmentCursor.getColumnIndex("lastName"));

                                            mobileNumber = messageHistoryScheduledCursor.getString(
                                                    messageHistoryScheduledCursor.getColumnIndex("mobileNumber"));
                                        }

                                        grabbedCustomersCount++;
                                    } while (appointmentCursor.moveToNext());
                                }

                                // Each per-row client cursor is closed before the next reminder
                                // row is read, so at most one client cursor is open at a time.
                                if (!appointmentCursor.isClosed())
                                    appointmentCursor.close();
                            }

                            if (grabbedCustomersCount > 1) {
                                int otherMembers = grabbedCustomersCount - 1;
                                customerFullName = customerFullName + " + " + otherMembers;
                                mobileNumber = mobileNumber + " + " + otherMembers;
                            }

                            messageHistory.setCustomerFirstName(customerFullName);
                            // The last name is emptied because the full name is already in the
                            // first name, and the row view appends the last name only when it is
                            // non-empty.
                            messageHistory.setCustomerLastName("");
                            messageHistory.setMobileNumber(mobileNumber);
                        } else {
                            messageHistory.setCustomerFirstName(messageHistoryScheduledCursor.getString(
                                    messageHistoryScheduledCursor.getColumnIndex("firstName")));
                            messageHistory.setCustomerLastName(messageHistoryScheduledCursor.getString(
                                    messageHistoryScheduledCursor.getColumnIndex("lastName")));
                            messageHistory.setMobileNumber(messageHistoryScheduledCursor.getString(
                                    messageHistoryScheduledCursor.getColumnIndex("mobileNumber")));
                        }

                        messageHistory.setMessageType(messageHistoryScheduledCursor.getInt(
                                messageHistoryScheduledCursor.getColumnIndex("messageType")));
                        messageHistory.setMessageStatus(messageHistoryScheduledCursor.getInt(
                                messageHistoryScheduledCursor.getColumnIndex("messageStatus")));
                        messageHistory.setSmsBody(messageHistoryScheduledCursor.getString(
                                messageHistoryScheduledCursor.getColumnIndex("smsBody")));

                        messageHistory.setAlarmTimeFormatted(userDateTimeFormatter.format(messageHistory.getAlarmTime()));

                        // An appointment or event time of 0 means there is no date to show, so the
                        // formatted text is left empty.
                        if (messageHistory.getAppointmentOrEventTime() > 0) {
                            // Message types 5 and above are the event kinds (birthday and
                            // anniversary), so they use the month-day formatter. Lower types get
                            // the user's date-time format.
                            if (messageHistory.getMessageType() >= 5) {
                                messageHistory.setAppointmentOrEventFormattedTime(dateOnlyFormatter.format(messageHistory.getAppointmentOrEventTime()));
                            } else {
                                messageHistory.setAppointmentOrEventFormattedTime(userDateTimeFormatter.format(messageHistory.getAppointmentOrEventTime()));
                            }
                        } else {
                            messageHistory.setAppointmentOrEventFormattedTime("");
                        }

                        mMessageHistoryList.add(messageHistory);

                        addItemToHistoryContainer(messageHistory, index);
                        index++;
                    } while (messageHistoryScheduledCursor.moveToNext());
                }

                // The scheduled cursor is closed whether or not it had rows.
                if (!messageHistoryScheduledCursor.isClosed())
                    messageHistoryScheduledCursor.close();
            }
        }

        if (filteredIndex != 2 || filteredIndex != 4 || filteredIndex != 5) {
            // getMessageHistory receives the raw spinner position, so the database decides which
            // stored history rows match each filter. These rows are parsed exactly like scheduled
            // ones, but get no headers and no send flag.
            Cursor messageHistoryCursor = mDbAdapter.getMessageHistory(filteredIndex);

            if (messageHistoryCursor != null) {
                if (messageHistoryCursor.moveToFirst()) {
                    SimpleDateFormat userDateTimeFormatter = AppController.getInstance().getUserDateTimeFormatter();
                    SimpleDateFormat dateOnlyFormatter = new SimpleDateFormat("MMM - dd", Locale.getDefault());

                    do {
                        MessageHistory messageHistory = new MessageHistory();
                        messageHistory.setHistoryId(messageHistoryCursor.getInt(
                                messageHistoryCursor.getColumnIndex("historyId")));
                        messageHistory.setAppointmentOrEventTime(messageHistoryCursor.getLong(
                                messageHistoryCursor.getColumnIndex("appointmentTime")));
                        messageHistory.setAlarmTime(messageHistoryCursor.getLong(
                                messageHistoryCursor.getColumnIndex("alarmTime")));
                        messageHistory.setAlarmCode(messageHistoryCursor.getInt(
                                messageHistoryCursor.getColumnIndex("alarmCode")));
                        messageHistory.setAppointmentId(messageHistoryCursor.getInt(
                                messageHistoryCursor.getColumnIndex("appointmentId")));
                        messageHistory.setClientId(messageHistoryCursor.getInt(
                                messageHistoryCursor.getColumnIndex("clientId")));
                        messageHistory.setStatusCause(messageHistoryCursor.getString(
                                messageHistoryCursor.getColumnIndex("statusCause")));

                        int grabbedCustomersCount = 0;
                        String customerFullName = "";
                        String mobileNumber = "";

                        if (messageHistory.getAppointmentId() > 0) {
                            Cursor appointmentCursor = mDbAdapter.getClientsByAppointment(messageHistory.getAppointmentId());

                            if (appointmentCursor != null) {
                                if (appointmentCursor.moveToFirst()) {
                                    do {
                                        if (grabbedCustomersCount == 0) {
                                            customerFullName = appointmentCursor.getString(
                                                    appointmentCursor.getColumnIndex("firstName")) + " " +
                                                    appointmentCursor.getString(
                                                            appointmentCursor.getColumnIndex("lastName"));

                                            mobileNumber = messageHistoryCursor.getString(
                                                    messageHistoryCursor.getColumnIndex("mobileNumber"));
                                        }

                                        grabbedCustomersCount++;
                                    } while (appointmentCursor.moveToNext());
                                }

                                if (!appointmentCursor.isClosed())
                                    appointmentCursor.close();
                            }

                            if (grabbedCustomersCount > 1) {
                                int otherMembers = grabbedCustomersCount - 1;
                                customerFullName = customerFullName + " + " + otherMembers;
                                mobileNumber = mobileNumber + " + " + otherMembers;
                            }

                            messageHistory.setCustomerFirstName(customerFullName);
                            messageHistory.setCustomerLastName("");
                            messageHistory.setMobileNumber(mobileNumber);
                        } else {
                            messageHistory.setCustomerFirstName(messageHistoryCursor.getString(
                                    messageHistoryCursor.getColumnIndex("firstName")));
                            messageHistory.setCustomerLastName(messageHistoryCursor.getString(
                                    messageHistoryCursor.getColumnIndex("lastName")));
                            messageHistory.setMobileNumber(messageHistoryCursor.getString(
                                    messageHistoryCursor.getColumnIndex("mobileNumber")));
                        }

                        messageHistory.setMessageType(messageHistoryCursor.getInt(
                                messageHistoryCursor.getColumnIndex("messageType")));
                        messageHistory.setMessageStatus(messageHistoryCursor.getInt(
                                messageHistoryCursor.getColumnIndex("messageStatus")));
                        messageHistory.setSmsBody(messageHistoryCursor.getString(
                                messageHistoryCursor.getColumnIndex("smsBody")));

                        messageHistory.setAlarmTimeFormatted(userDateTimeFormatter.format(messageHistory.getAlarmTime()));

                        if (messageHistory.getAppointmentOrEventTime() > 0) {
                            if (messageHistory.getMessageType() >= 5) {
                                messageHistory.setAppointmentOrEventFormattedTime(dateOnlyFormatter.format(messageHistory.getAppointmentOrEventTime()));
                            } else {
                                messageHistory.setAppointmentOrEventFormattedTime(userDateTimeFormatter.format(messageHistory.getAppointmentOrEventTime()));
                            }
                        } else {
                            messageHistory.setAppointmentOrEventFormattedTime("");
                        }

                        // A row with status 3 whose alarm time has already passed, and which has
                        // no recorded cause, is shown with the "mobile off" label as its cause.
                        if (messageHistory.getMessageStatus() == 3 && messageHistory.getAlarmTime() < currentDateTime
                                && messageHistory.getStatusCause().length() == 0) {
                            messageHistory.setStatusCause(sMessageHistoryActivity.getString(R.string.label_mobile_off));
                        }

                        mMessageHistoryList.add(messageHistory);

                        addItemToHistoryContainer(messageHistory, index);
                        index++;
                    } while (messageHistoryCursor.moveToNext());
                }

                if (!messageHistoryCursor.isClosed())
                    messageHistoryCursor.close();
            }
        }

        // The connection is closed only after both cursors and every per-row client cursor have
        // been read.
        mDbAdapter.close();

        int length = mMessageHistoryList.size();
        // Header rows count toward this size, so the no-data text appears only when neither query
        // added anything.
        if (length > 0) {
            mNoDataTextView.setVisibility(View.GONE);
            mSMSHistoryContainer.setVisibility(View.VISIBLE);
        } else {
            mNoDataTextView.setVisibility(View.VISIBLE);
            mSMSHistoryContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Walks forward one day at a time from the normalized current date to the week's last day.
     * With the first-day preference at 2 (the default) the week ends on Sunday, otherwise on
     * Saturday. For example, a Wednesday moves four days to Sunday. If today already is the last
     * day, today's normalized value is returned unchanged.
     */
    private static long getEndOfCurrentWeek() {
        Calendar calendar = Utilities.getNormalizedDate();

        if (mSharedPrefs.getInt(AppConstants.FIRST_DAY_OF_WEEK, 2) == 2) { //Week starts on Monday
            while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else { //Week ends on Saturday
            while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Inflates one row for history, fills it according to status and message type, wires its
     * click, long-click and send handlers, and inserts it at index in the container. It returns
     * the row root so that select all can record it as selected.
     */
    private static ViewGroup addItemToHistoryContainer(MessageHistory history, int index) {
        // Passing the container with attachToRoot false applies its layout parameters without
        // adding the view. The view is added at the end with an explicit index.
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(sMessageHistoryActivity).inflate(R.layout.message_history_item,
                mSMSHistoryContainer, false);

        final LinearLayout historyItemLayout = viewGroup.findViewById(R.id.history_item_layout);

        TextView customerNameView = viewGroup.findViewById(R.id.customer_name);
        TextView appointmentOrEventDateView = viewGroup.findViewById(R.id.appointment_or_event_date);
        TextView statusDateView = viewGroup.findViewById(R.id.status_date);
        Button sendButton = viewGroup.findViewById(R.id.send_button);
        sendButton.setText("Send SMS");

        // The background reflects the model's selected flag, so rebuilding rows after select all
        // or a clear shows the right highlight.
        if (history.isSelected()) {
            historyItemLayout.setBackgroundColor(Color.parseColor("#40000000"));
        } else {
            historyItemLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // Real rows have a positive historyId. Header rows built in populateFilteredSMSHistory use
        // 0 and take the else branch.
        if (history.getHistoryId() > 0) {
            String fullName = history.getCustomerFirstName();

            if (history.getCustomerLastName().length() > 0)
                fullName += " " + history.getCustomerLastName();

            customerNameView.setText(fullName);

            if (history.getMessageType() == 5) { //Birthday
                appointmentOrEventDateView.setText(sMessageHistoryActivity.getString(R.string.label_birthday_on)
                        + history.getAppointmentOrEventFormattedTime());
                appointmentOrEventDateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_birthday2, 0, 0, 0);
            } else if (history.getMessageType() == 6) { //Anniversary
                appointmentOrEventDateView.setText(sMessageHistoryActivity.getString(R.string.label_anniversary_on)
                        + history.getAppointmentOrEventFormattedTime());
                appointmentOrEventDateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_annivarsary2, 0, 0, 0);
            } else if (history.getMessageType() > 0) {
                appointmentOrEventDateView.setText(sMessageHistoryActivity.getString(R.string.label_on_appointment)
                        + history.getAppointmentOrEventFormattedTime());
                appointmentOrEventDateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                appointmentOrEventDateView.setVisibility(View.GONE);
            }

            // Status 1 is shown as sent, 2 as scheduled, and every other value as not sent. Only
            // scheduled rows keep the "Send SMS" label; the other two offer "Resend SMS".
            if (history.getMessageStatus() == 1) {
                statusDateView.setTextColor(Color.parseColor("#ff669900"));
                statusDateView.setText(sMessageHistoryActivity.getString(R.string.label_sent_on) + history.getAlarmTimeFormatted());
                sendButton.setText("Resend SMS");
            } else if (history.getMessageStatus() == 2) {
                statusDateView.setTextColor(Color.parseColor("#ff0099cc"));
                statusDateView.setText(sMessageHistoryActivity.getString(R.string.label_scheduled_on) + history.getAlarmTimeFormatted());
            } else {
                statusDateView.setTextColor(Color.parseColor("#ffcc0000"));
                statusDateView.setText(sMessageHistoryActivity.getString(R.string.label_not_sent_on) + history.getAlarmTimeFormatted());
                sendButton.setText("Resend SMS");
            }

            // The tag carries the model, so the handlers below and the delete dialog read the
            // current MessageHistory from the view rather than capturing the argument.
            historyItemLayout.setTag(history);

            // Outside multi-select a tap opens the details dialog. Inside it, a tap toggles
            // selection with the same bookkeeping as a long press, and dropping to zero selected
            // ends the mode.
            historyItemLayout.setOnClickListener(view -> {
                if (sMessageHistoryActivity.mIsStartedLongClick) {
                    MessageHistory messageHistory = (MessageHistory) historyItemLayout.getTag();

                    if (messageHistory.isSelected()) {
                        messageHistory.setSelected(false);

                        historyItemLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        mSelectedCount -= 1;
                        mSelectedPositionList.remove(viewGroup);

                        if (mSelectedCount == 0) {
                            sMessageHistoryActivity.mIsStartedLongClick = false;

                            mHistoryFilterLayout.setVisibility(View.VISIBLE);
                            mQuickActionLayout.setVisibility(View.GONE);
                        }
                    } else {
                        messageHistory.setSelected(true);

                        historyItemLayout.setBackgroundColor(Color.parseColor("#40000000"));
                        mSelectedCount += 1;
                        mSelectedPositionList.add(viewGroup);

                        if (mSelectedCount == 1) {
                            mHistoryFilterLayout.setVisibility(View.GONE);
                            mQuickActionLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    historyItemLayout.setTag(messageHistory);

                    mSelectedCountView.setText(String.valueOf(mSelectedCount));
                } else {
                    MessageHistory messageHistory = (MessageHistory) historyItemLayout.getTag();

                    DialogFragment dialogFragment = new MessageHistoryDetailsDialog();
                    Bundle bundle = new Bundle();
                    // The model is passed as a Serializable argument, so MessageHistory has to
                    // stay serializable for the details dialog to open.
                    bundle.putSerializable("history", messageHistory);
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(sMessageHistoryActivity.getSupportFragmentManager(), "details_dialog");
                }
            });

            // A long press turns multi-select on and toggles this row. Returning true consumes the
            // event, so the click listener does not also fire for the same press.
            historyItemLayout.setOnLongClickListener(view -> {
                sMessageHistoryActivity.mIsStartedLongClick = true;
                MessageHistory messageHistory = (MessageHistory) historyItemLayout.getTag();

                if (messageHistory.isSelected()) {
                    messageHistory.setSelected(false);

                    historyItemLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    mSelectedCount -= 1;
                    mSelectedPositionList.remove(viewGroup);

                    // Unselecting the only selected row through a long press also leaves
                    // multi-select mode, matching the tap path.
                    if (mSelectedCount == 0) {
                        sMessageHistoryActivity.mIsStartedLongClick = false;

                        mHistoryFilterLayout.setVisibility(View.VISIBLE);
                        mQuickActionLayout.setVisibility(View.GONE);
                    }
                } else {
                    messageHistory.setSelected(true);

                    historyItemLayout.setBackgroundColor(Color.parseColor("#40000000"));
                    mSelectedCount += 1;
                    mSelectedPositionList.add(viewGroup);

                    if (mSelectedCount == 1) {
                        mHistoryFilterLayout.setVisibility(View.GONE);
                        mQuickActionLayout.setVisibility(View.VISIBLE);
                    }
                }

                historyItemLayout.setTag(messageHistory);

                mSelectedCountView.setText(String.valueOf(mSelectedCount));

                return true;
            });

            sendButton.setVisibility(View.VISIBLE);
            // Sending sets reloadData first, so the list is rebuilt on the next resume. The
            // service name is looked up and the old history row deleted before
            // createNotificationOrSendMessage is called, so the send no longer depends on that
            // row.
            sendButton.setOnClickListener(view -> {
                MessageHistoryActivity.reloadData = true;

                MessageHistory messageHistory = (MessageHistory) historyItemLayout.getTag();

                mDbAdapter.open();

                String appointmentServiceName = mDbAdapter.getAppointmentWiseServiceName(messageHistory.getAppointmentId());
                mDbAdapter.deleteMessageHistory(messageHistory.getHistoryId());

                mDbAdapter.close();

                Utilities.createNotificationOrSendMessage(sMessageHistoryActivity, messageHistory.getMobileNumber(),
                        messageHistory.getCustomerFirstName(), messageHistory.getCustomerLastName(),
                        messageHistory.getAppointmentOrEventFormattedTime(), appointmentServiceName,
                        messageHistory.getClientId(), messageHistory.getAppointmentId(),
                        messageHistory.getAppointmentOrEventTime(), messageHistory.getSmsBody(), "", true,
                        Math.max(1, messageHistory.getMessageType()));
            });
        } else {
            // Header rows show only their label in a distinct colour and get no listeners, so they
            // cannot be tapped into the details dialog or selected by a press.
            customerNameView.setTextColor(Color.parseColor("#303F9F"));

            customerNameView.setText(history.getCustomerFirstName());

            appointmentOrEventDateView.setVisibility(View.GONE);
            statusDateView.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        }

        // Rows are built in list order, so index always equals the current child count and the
        // view lands at the end.
        mSMSHistoryContainer.addView(viewGroup, index);

        return viewGroup;
    }

    /**
     * Leaves multi-select mode by rebuilding every row from mMessageHistoryList with its selected
     * flag cleared. Rebuilding instead of recolouring means rows whose views were removed, for
     * example by the delete dialog, are redrawn from the model alone.
     */
    private void clearAllSelectedViews() {
        mSMSHistoryContainer.removeAllViews();
        mSelectedPositionList.clear();
        mSelectedCount = 0;
        mSelectedCountView.setText(String.valueOf(0));

        mQuickActionLayout.setVisibility(View.GONE);
        mHistoryFilterLayout.setVisibility(View.VISIBLE);

        for (int index = 0; index < mMessageHistoryList.size(); index++) {
            MessageHistory messageHistory = mMessageHistoryList.get(index);
            messageHistory.setSelected(false);

            addItemToHistoryContainer(messageHistory, index);
        }

        mIsStartedLongClick = false;
    }

    @Override
    public void onBackPressed() {
        // While rows are selected, Back only clears the selection. A second Back then closes the
        // screen.
        if (mSelectedCount > 0) {
            clearAllSelectedViews();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTapedResendButton(MessageHistory messageHistory) {
        if (messageHistory != null) {
            if (messageHistory.getMobileNumber().length() > 0) {
                mDbAdapter.open();
                mDbAdapter.deleteMessageHistory(messageHistory.getHistoryId());
                mDbAdapter.close();
            }

            Utilities.createNotificationOrSendMessage(this, messageHistory.getMobileNumber(),
                    messageHistory.getCustomerFirstName(), messageHistory.getCustomerLastName(), "", "",
                    messageHistory.getClientId(), messageHistory.getAppointmentId(),
                    messageHistory.getAppointmentOrEventTime(), messageHistory.getSmsBody(), "", true,
                    Math.max(1, messageHistory.getMessageType()));
        }
    }

    /**
     * Confirmation dialog for deleting the selected rows. Static so that the fragment manager can
     * re-create it, which is why it works only through the activity's static fields.
     */
    public static class DeleteHistoryDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            String message = "\nThis will permanently delete this record.\n\nProceed?\n";
            // The wording switches to plural when more than one view is selected.
            if (mSelectedPositionList.size() > 1)
                message = "\nThis will permanently delete these records.\n\nProceed?\n";

            builder.setMessage(message);

            builder.setPositiveButton(R.string.label_yes, (dialog, id) -> {
                mDbAdapter.open();

                // For each selected row, its alarm is first cancelled on the receiver that matches
                // its kind: types 5 and up use EventSMSAlarmReceiver, the rest SMSAlarmReceiver.
                // The alarm row and the history row are then deleted from the database, and the
                // item is dropped from the model and the screen.
                for (int index = 0; index < mSelectedPositionList.size(); index++) {
                    View selectedView = mSelectedPositionList.get(index);

                    MessageHistory messageHistory = (MessageHistory) selectedView.getTag();

                    if (messageHistory.getMessageType() >= 5) { //Birthday/Anniversary reminder
                        Utilities.deactivateReminder(sMessageHistoryActivity, messageHistory.getAlarmCode(),
                                EventSMSAlarmReceiver.class);
                        mDbAdapter.deleteEventAlarmByCode(messageHistory.getAlarmCode());
                    } else {
                        Utilities.deactivateReminder(sMessageHistoryActivity, messageHistory.getAlarmCode(),
                                SMSAlarmReceiver.class);
                        mDbAdapter.deleteAlarmByCode(messageHistory.getAlarmCode());
                    }

                    mDbAdapter.deleteMessageHistory(messageHistory.getHistoryId());

                    // The tag object is the same instance that was added to mMessageHistoryList,
                    // so remove finds and drops that exact entry.
                    mMessageHistoryList.remove(messageHistory);
                    mSMSHistoryContainer.removeView(selectedView);
                }

                mDbAdapter.close();

                // Rebuilding after the loop resets the count and the bars and redraws only the
                // rows still in mMessageHistoryList.
                sMessageHistoryActivity.clearAllSelectedViews();

                // The rebuild keeps the container visible, so an empty list has to switch to the
                // no-data text here.
                if (mMessageHistoryList.size() == 0) {
                    mSMSHistoryContainer.setVisibility(View.GONE);
                    mNoDataTextView.setVisibility(View.VISIBLE);
                }
            });

            builder.setNegativeButton(R.string.label_no, (dialog, id) -> dialog.dismiss());

            return builder.create();
        }
    }
}
