/*
 * Syncs a team member's data for one business and account. The server is first asked for a status
 * list. If that list is non-null, only its first entry is confirmed and appointments are not
 * fetched. Only when the status call returns null are appointments fetched and confirmed. When the
 * confirmation reply does not end in "0", each appointment is written to the local database,
 * updated if its server id is already stored and inserted if not, along with its customer and
 * attendee rows. The two confirmation replies and a network flag are then passed on the UI thread
 * to the Context, which must implement SyncMemberResultListener.
 */
package zalnono.android.appointmentmanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AppointmentModel;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WebCommunication;

public class TeamMemberStatusAppointmentsProvider extends AsyncTask<Void, Void, Void> {

    /**
     * Because this field is static, every instance shares it, and the most recently constructed
     * task's context replaces the previous one.
     */
    public static Context mContext;
    private String mBusinessId;
    private String mGmailId;
    String payload = "";
    private boolean mShowProgress;
    private boolean mIsNetwork = false;
    boolean mIsTeamMember = false;
    /**
     * Both replies start as "0" and are reported unchanged to the listener when their step does
     * not run, such as when offline.
     */
    private String mAppointmentConfirmedResponse = "0";
    private String mStatusConfirmationResponse = "0";
    private ArrayList<AppointmentModel> mAppointmentList;
    private ArrayList<AppointmentModel> mStatusList;
    private ArrayList<AttendeeModel> mAttendeeList;
    private ProgressDialog mProgressDialog;
    int mRemindMeBeforePositionFlag = 0;
    /**
     * Set for each appointment in addAppointment and read in saveOrUpdateAppointment, so the field
     * carries the local-time value between them and must be set before each save.
     */
    private long mSMSAppointmentDate = 0;
    private SharedPreferences mSharedPrefs;
    public SyncMemberResultListener syncMemberResultListener;
    AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;


    public TeamMemberStatusAppointmentsProvider(Context context, String businessId, String gmailId, SharedPreferences prefs, boolean showProgress) {
        mContext = context;
        mBusinessId = businessId;
        mGmailId = gmailId;
        mSharedPrefs = prefs;
        mShowProgress = showProgress;

        try {
            // The constructor fails at once with a ClassCastException if the context is not a
            // SyncMemberResultListener.
            syncMemberResultListener = (SyncMemberResultListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString()
                    + " must implement SyncMemberResultListener");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mShowProgress) {
            mProgressDialog = ProgressDialog.show(mContext, "Wait", "Syncing...");
            // No cancel listener is set, so backing out only hides the dialog while the sync keeps
            // running.
            mProgressDialog.setCancelable(true);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (Utility.isOnline()) {
            mIsNetwork = true;
            mStatusList = new WebCommunication().getTeamMemberStatus(mBusinessId, mGmailId);

            // A non-null but empty status list triggers neither confirmation nor appointment sync.
            if (mStatusList != null) {
                if (mStatusList.size() > 0) {
                    AppointmentModel appModel = mStatusList.get(0);
                    // Only the first status entry's id is confirmed, even when the list holds
                    // more.
                    mStatusConfirmationResponse = new WebCommunication().confirmTeamMemberStatus(mBusinessId, String.valueOf(appModel.getId()));
                }
            }// so status is not available
            else {
                mAppointmentList = new WebCommunication().syncAppointments(mBusinessId, mGmailId);
                if (mAppointmentList != null && mAppointmentList.size() > 0) {
                    mAppointmentConfirmedResponse = new WebCommunication().confirmSyncAppointments(mBusinessId, mGmailId);
                    // The check is on the last character only, so a reply such as "10" is also
                    // treated as not confirmed and nothing is saved.
                    if (!mAppointmentConfirmedResponse.endsWith("0")) {
                        addAppointment(mAppointmentList);
                    }
                }

            }

        } else {
            mIsNetwork = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // Called even when offline or when nothing was synced, with the default "0" replies and
        // the network flag.
        syncMemberResultListener.onSyncMemberResult(mStatusConfirmationResponse, mAppointmentConfirmedResponse, mIsNetwork);
        super.onPostExecute(result);
    }

    private void addAppointment(ArrayList<AppointmentModel> appointmentList) {
        Iterator<AppointmentModel> iterator = appointmentList.iterator();
        while (iterator.hasNext()) {

            AppointmentModel model = iterator.next();

            String phoneNumber = model.getContactNumber();
            String customerEmailId = model.getEmail();
            String AppointmentTypeName = model.getTypeName();
            String AppointmentDate = model.getAppointmentDateString();
            String appointmentId = String.valueOf(model.getId());
            String customerName = model.getClientName();
            String addedBy = model.getAddedBy();
            String action = model.getStatusString();
            String amount = String.valueOf(model.getAmount());

            // An addedBy of "*" is replaced by the customer's name.
            if (addedBy.equalsIgnoreCase("*")) {
                addedBy = customerName;
            }

            // Any action other than COMPLETE or CANCEL, including unknown text, keeps status 0,
            // the same as ADD.
            int mAppointmentStatus = 0;
            if (action.equalsIgnoreCase("ADD")) {
                mAppointmentStatus = 0;
            } else if (action.equalsIgnoreCase("COMPLETE")) {
                mAppointmentStatus = 1;
            } else if (action.equalsIgnoreCase("CANCEL")) {
                mAppointmentStatus = 2;
            }
            long amountInLong = 0;
            // Zero or negative amounts are stored as 0. Long.parseLong throws if the text is not a
            // whole number.
            if (amount != null && Long.parseLong(amount) > 0) {
                amountInLong = Long.parseLong(amount);
            }

            // Stored time is read as GMT; the SMS text uses the local time zone
            DateFormat yearmonthdate = new SimpleDateFormat(
                    "dd-MMM-yyyy hh:mm a", Locale.getDefault());
            // The stored appointment time is the text read as GMT. The SMS copy below reads the
            // same text in the device's time zone.
            yearmonthdate.setTimeZone(TimeZone.getTimeZone("GMT"));
            // If parsing fails, the appointment is skipped and not saved.
            Calendar appointmentDateCalendar = Calendar.getInstance();
            try {
                appointmentDateCalendar
                        .setTime(yearmonthdate.parse(AppointmentDate));
            } catch (ParseException e) {
                e.printStackTrace();
                continue;
            }

            // If this second parse fails, the SMS calendar keeps the current time instead of
            // skipping the item.
            DateFormat yearmonthdateSMS = new SimpleDateFormat(
                    "dd-MMM-yyyy hh:mm a", Locale.getDefault());
            Calendar smsAppointmentDateCalendar = Calendar.getInstance();
            try {
                smsAppointmentDateCalendar.setTime(yearmonthdateSMS
                        .parse(AppointmentDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long longDate = appointmentDateCalendar.getTimeInMillis();
            mSMSAppointmentDate = smsAppointmentDateCalendar.getTimeInMillis();

            // The end time is always 0 for synced appointments.
            saveOrUpdateAppointment(mContext, customerName, phoneNumber,
                    AppointmentTypeName, longDate, 0, customerEmailId,
                    appointmentId, addedBy, mAppointmentStatus, amountInLong);
        }
    }

    private void saveOrUpdateAppointment(Context context, String name,
                                         String phonenumber, String fetchedAppointmentType,
                                         long mAppointmentDate, long mAppointmentToTime,
                                         String customerEmailId, String appointmentId, String addedbyClientName, int appointmentStatus, long amount) {

        // A blank name or a non-positive date skips all database work for this appointment.
        if (validateAllFields(name, mAppointmentDate)) {

            // A new adapter is opened and closed for every appointment, and the field is replaced
            // each time so that saveCustomersAndAttendees can use it.
            mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(context);
            mAppointmentDatabaseAdapter.open();
            // Never changed, so update and insert always receive customer id 0. Real customers are
            // linked through attendees afterwards.
            long customerId = 0;
            // Rebuilt with a single attendee for each appointment, and saveCustomersAndAttendees
            // reads it after the row is saved.
            mAttendeeList = new ArrayList<AttendeeModel>();

            AttendeeModel attendee = new AttendeeModel(name, "", phonenumber, customerEmailId, "", false, "");
            mAttendeeList.add(attendee);

            int appointmentTypeId = mAppointmentDatabaseAdapter.getAppointmentIdFromAppointmenttypeName(fetchedAppointmentType);
            saveActiveCustomer(name, phonenumber);

            // Combines the user's chosen date format with a 12-hour time, and is used to format
            // the local-time SMS date stored with new appointments.
            DateFormat dtFormate = new SimpleDateFormat(mSharedPrefs.getString(ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy") + " hh:mm a", Locale.getDefault());

            int mainNewAppointmentId = 0;
            if (mAppointmentDate > 0) {

                // The server id decides between updating the existing row and inserting a new one.
                // For updates, the local id is looked up again afterwards.
                if (mAppointmentDatabaseAdapter.isAppointmentExistFor(appointmentId)) {

                    mAppointmentDatabaseAdapter.updateAppointment((int) customerId, mAppointmentDate,
                            appointmentTypeId, "", mAppointmentToTime, "", appointmentId, addedbyClientName, appointmentStatus, amount);
                    mainNewAppointmentId = mAppointmentDatabaseAdapter.getAppointmentIdFromServerId(appointmentId);
                } else {

                    mainNewAppointmentId = (int) mAppointmentDatabaseAdapter
                            .saveAppointment((int) customerId,
                                    mAppointmentDate, appointmentTypeId, "", mAppointmentToTime, "", appointmentId, addedbyClientName, dtFormate.format(mSMSAppointmentDate));
                }
                // A local id of 0 means no row was found or created, so attendees are left alone.
                // Otherwise the old attendee rows are replaced.
                if (mainNewAppointmentId != 0) {
                    mAppointmentDatabaseAdapter.deleteAttendees(mainNewAppointmentId);
                    saveCustomersAndAttendees(mainNewAppointmentId);
                }
            }
            mAppointmentDatabaseAdapter.close();
        }
    }

    private void saveActiveCustomer(String name, String Number) {
        if (name.trim().length() != 0) {
            AppointmentModel mActiveCustomer = new AppointmentModel();
            mActiveCustomer.setCustomerName(name);
            if (Number.trim().length() != 0) {
                mActiveCustomer.setContactNumber(Number);
            } else {
                mActiveCustomer.setCountryCode("");
                mActiveCustomer.setContactNumber("");
            }
        }
    }

    private void saveCustomersAndAttendees(int appointmentId) {
        if (mAttendeeList != null) {
            for (AttendeeModel model : mAttendeeList) {
                // Attendees flagged as deleted are skipped. The customer is then updated or added,
                // and is linked only when a non-zero id comes back.
                if (!model.getIsDeleted()) {
                    int customerId = (int) mAppointmentDatabaseAdapter
                            .updateOrAddCustomer(model.getAttendeeName(),
                                    model.getCode(),
                                    model.getAttendeeNumber(),
                                    model.getAttendeeEmail(),
                                    model.getAttendeeAddress(), "");

                    if (customerId != 0) {
                        mAppointmentDatabaseAdapter.addAttendee(customerId, appointmentId);
                    }
                }
            }
        }
    }

    /**
     * For example, (" ", 5) and ("Ann", 0) both return false, while ("Ann", 5) returns true.
     */
    public boolean validateAllFields(String name, long date) {

        if (name.trim().length() == 0 || date <= 0) {
            return false;
        }
        return true;
    }

    /**
     * The host Activity receives the status-confirmation reply, the appointment-confirmation reply
     * and whether the network was reachable.
     */
    public static interface SyncMemberResultListener {
        public void onSyncMemberResult(String statusConfirmationResponse, String appointmentResponse, boolean isNetwork);
    }

}
