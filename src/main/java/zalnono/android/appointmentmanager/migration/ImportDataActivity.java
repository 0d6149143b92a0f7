/*
 * Lets a user pick a Google account, asks a remote migration service whether that email belongs to
 * a Pro business, and on confirmation copies that business's services, contacts and appointments
 * into the local database. Control runs through chained asynchronous Retrofit callbacks:
 * authenticateProUser sets proBusinessId and appointmentSlotDuration, the confirmation dialog
 * calls getProServices, which leads to getProContacts, whose contacts are written on a background
 * thread before getProUserAppointments runs. Appointments are also written on a background thread.
 * The stages share one proDialog field, which each stage replaces with its own progress dialog.
 * When appointments are stored, or the server reports none, the service is told the import is
 * done, so a later authentication of the same account shows the finished state.
 */
package zalnono.android.appointmentmanager.migration;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.AccountPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.MainActivity;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.migration.api.MigrationService;
import zalnono.android.appointmentmanager.migration.api.RemoteApi;
import zalnono.android.appointmentmanager.migration.models.BusinessDetails;
import zalnono.android.appointmentmanager.migration.models.ContactDataResponse;
import zalnono.android.appointmentmanager.migration.models.ProContact;
import zalnono.android.appointmentmanager.migration.models.ProService;
import zalnono.android.appointmentmanager.migration.models.ServiceDataResponse;
import zalnono.android.appointmentmanager.migration.models.UserData;
import zalnono.android.appointmentmanager.migration.models.UserDataResponse;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.Utilities;

/**
 * Imports a Pro user's appointment types (services), contacts and appointments.
 */
public class ImportDataActivity extends AppCompatActivity {
    /**
     * Detail views and the import button, shown or hidden together by showHideUserDetails
     * depending on whether authentication found a business to import.
     */
    private TextView emailView, changeView, ownerNameView, businessNameView;
    private TextView mobileView, contactView, countryView, infoLabel1;
    private TextView infoLabel2, importView;
    /**
     * Request code for the account picker, used both by the first pick in onCreate and by the
     * Change link, and matched in onActivityResult.
     */
    private static final int PICK_CODE = 100;
    /**
     * Stays empty until an account is picked; onActivityResult checks its length after a cancel to
     * decide whether to show the "Select" prompt.
     */
    private String userEmail = "";
    private ProgressDialog proDialog;
    private MigrationService migrationService;
    private AppointmentManagerDatabase dbManager;
    /**
     * "0" means no business is ready to import. The import button refuses to open the confirmation
     * dialog while it holds "0", and every failed authentication resets it to "0".
     */
    private String proBusinessId = "0";
    /**
     * Taken from the time picker interval in the authentication response. It stays 0 if that value
     * never parses, and setAppointmentSlotDuration ignores any value below 5.
     */
    private int appointmentSlotDuration = 0;
    /**
     * Set in onCreate so the static AccountDialog, which has no outer instance, can start the
     * import on the activity.
     */
    private static ImportDataActivity self;

    /**
     * Binds the views, creates the Retrofit service and database helper once for all later
     * requests, then opens the account picker at once, so the screen starts with account
     * selection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_pro_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Apply window insets to the toolbar.
        Utilities.applyWindowsInsets(this, toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Apply bottom window insets.
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        setTitle("Import Data (Pro User)");
        self = this;
        emailView = findViewById(R.id.email_view);
        changeView = findViewById(R.id.change_view);
        // The underline flag makes the Change text look like a link.
        changeView.setPaintFlags(changeView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        ownerNameView = findViewById(R.id.owner_view);
        businessNameView = findViewById(R.id.business_view);
        mobileView = findViewById(R.id.mobile_view);
        contactView = findViewById(R.id.contact_view);
        countryView = findViewById(R.id.country_view);
        infoLabel1 = findViewById(R.id.info_label1);
        infoLabel2 = findViewById(R.id.info_label2);
        importView = findViewById(R.id.import_view);

        migrationService = RemoteApi.getClient().create(MigrationService.class);
        dbManager = new AppointmentManagerDatabase(this);

        // Opens the same picker with the same request code, so picking another account runs
        // authentication again for the new email.
        changeView.setOnClickListener(view ->
                startActivityForResult(AccountPicker.newChooseAccountIntent(null, null,
                        new String[]{"com.google"}, true, null, null, null, null), PICK_CODE));

        // The confirmation dialog opens only after authentication stored a real business id.
        // Otherwise the alert closes the screen, because its isFinish argument is true.
        importView.setOnClickListener(view -> {
            if (!proBusinessId.equals("0")) {
                new AccountDialog().show(getSupportFragmentManager(), "acc_dialog");
            } else {
                showAlertDialog("Invalid user, try again later!", true);
            }
        });

        // Everything set-up, now start gmail account picker
        startActivityForResult(AccountPicker.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, true, null, null, null, null), PICK_CODE);
    }

    /**
     * The Up arrow in the toolbar simply closes the activity.
     */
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
     * A successful pick stores the email and authenticates it. A cancel or any other result shows
     * a toast; if no email was picked before, it also shows the "Select" prompt so the user can
     * try again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_CODE && resultCode == RESULT_OK) {
            // The picker returns the chosen account name under the AccountManager name key;
            // without it the screen stays as it was.
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName == null) {
                Toast.makeText(this, "#No account received!", Toast.LENGTH_LONG).show();
                return;
            }
            userEmail = accountName;
            emailView.setText(accountName);
            changeView.setText("Change");
            changeView.setVisibility(View.VISIBLE);
            authenticateProUser();
        } else {
            Toast.makeText(this, "Cancelled!", Toast.LENGTH_LONG).show();
            // Only when nothing was picked earlier. A cancelled Change leaves the previous email
            // and its details on screen.
            if (userEmail.length() == 0) {
                emailView.setText("Gmail account");
                changeView.setText("Select");
                emailView.setVisibility(View.VISIBLE);
                changeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets one visibility on all detail views, the info labels and the import button, so the
     * button is never shown without the business details.
     */
    private void showHideUserDetails(int visibility) {
        ownerNameView.setVisibility(visibility);
        businessNameView.setVisibility(visibility);
        mobileView.setVisibility(visibility);
        contactView.setVisibility(visibility);
        countryView.setVisibility(visibility);
        infoLabel1.setVisibility(visibility);
        infoLabel2.setVisibility(visibility);
        importView.setVisibility(visibility);
    }

    /**
     * Sends the secure key and the picked email. A string status of "200" marks a Pro user. Any
     * other status, an empty body or a network failure clears proBusinessId and hides the details.
     */
    private void authenticateProUser() {
        proDialog = ProgressDialog.show(this, "Please wait...", "Authenticating with Pro");
        proDialog.setCancelable(false);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("SecureKey", "YOUR_SECURE_KEY");
        params.put("EmailId", userEmail);
        migrationService.authenticateUser(params).enqueue(new Callback<BusinessDetails>() {
            @Override
            public void onResponse(Call<BusinessDetails> call, Response<BusinessDetails> response) {
                // The progress dialog is dismissed first, so every branch below can show its own
                // alert.
                proDialog.dismiss();

                // Retrofit gives a null body for an unsuccessful HTTP response as well as for an
                // empty one; both are treated as a retryable error, and the screen stays open.
                if (response.body() == null) {
                    proBusinessId = "0";
                    showHideUserDetails(View.GONE);
                    showAlertDialog("Empty auth response, try again later!", false);
                    return;
                }

                if (response.body().getStatus().equals("200")) {
                    SharedPreferences pref = AppController.getInstance().getPrefsManager();
                    Calendar cal = Calendar.getInstance();

                    // Records a subscription start at the current instant and an expiry exactly
                    // one calendar year later, asks for the first expiry alert, and sets one more
                    // flag, all in one editor so they are saved together.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putLong("in_app_sub_date", cal.getTimeInMillis());
                    cal.add(Calendar.YEAR, 1);
                    editor.putLong("in_app_expiry_date", cal.getTimeInMillis());
                    editor.putBoolean("show_expiry_alert_1", true);
                    editor.putString("j485h4b3mn8m", "Yes");
                    editor.apply();

                    // Set a flag for reloading 'main activity' when user back to the main screen
                    MainActivity.mIsReloadForPurchased = true;

                    // A missing or non-numeric interval throws NumberFormatException and leaves
                    // appointmentSlotDuration unchanged. For example, "15" stores 15, while an
                    // empty string keeps the earlier value.
                    try {
                        appointmentSlotDuration = Integer.parseInt(response.body().getTimePickerInterval());
                    } catch (NumberFormatException ne) {
                        // Do nothing
                    }

                    // An account already marked as imported gets the done view: picker, label and
                    // details are hidden, and proBusinessId is not updated in this branch, so
                    // nothing can be imported twice from here.
                    if (response.body().getIsImportedBefore() != null && response.body().getIsImportedBefore().equals("1")) {
                        TextView doneView = findViewById(R.id.done_view);
                        TextView accLabelView = findViewById(R.id.acc_label);
                        emailView.setVisibility(View.GONE);
                        changeView.setVisibility(View.GONE);
                        doneView.setVisibility(View.VISIBLE);
                        accLabelView.setVisibility(View.GONE);
                        showHideUserDetails(View.GONE);
                    } else {
                        // Only this branch stores the business id that the import requests use.
                        proBusinessId = response.body().getBusinessDetailsId();

                        // Show user business details
                        ownerNameView.setText("Owner Name: " + response.body().getOwnerName());
                        businessNameView.setText("Business Name: " + response.body().getBusinessName());
                        mobileView.setText("Mobile No.: " + response.body().getMobileNumber());
                        contactView.setText("Contact No.: " + response.body().getContactNumber());
                        countryView.setText("Country: " + response.body().getCountry());
                        showHideUserDetails(View.VISIBLE);
                    }

                    // Save Pro user business info if none is saved yet
                    if (pref.getString("35m4n7h2hdgworbp", "").equals("")) {
                        // Runs only when the first business key is still empty, so business
                        // details saved earlier are never overwritten. Each field goes under its
                        // own preference key.
                        SharedPreferences.Editor ed = pref.edit();
                        ed.putString("35m4n7h2hdgworbp", response.body().getBusinessName());
                        ed.putString("m4n7h2hdgworbp", response.body().getMobileNumber());
                        ed.putString("5m4n7h2hdgworbp", response.body().getContactNumber());
                        ed.putString("dijsbhf83bf6753", response.body().getCountry());
                        ed.putString("ijsbhf83bf6753", response.body().getAddress());
                        ed.apply();
                    }
                } else {
                    // A non-200 status means the email is not a Pro user; the screen stays open so
                    // another account can be picked.
                    proBusinessId = "0";
                    showHideUserDetails(View.GONE);
                    showAlertDialog("Invalid Pro user id", false);
                }
            }

            @Override
            public void onFailure(Call<BusinessDetails> call, Throwable t) {
                // On a network failure the id is reset, and the alert closes the screen, because
                // isFinish is true.
                proBusinessId = "0";
                proDialog.dismiss();
                showHideUserDetails(View.GONE);
                showAlertDialog(t.getMessage(), true);
            }
        });
    }

    /**
     * First import stage. An empty service list or a non-200 status still moves on to contacts. A
     * null body or a network failure ends the chain with an alert.
     */
    private void getProServices() {
        proDialog = ProgressDialog.show(this, "Please wait...", "Syncing your appointment types (services)");
        proDialog.setCancelable(false);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("SecureKey", "YOUR_SECURE_KEY");
        params.put("BusinessDetailsId", proBusinessId);
        migrationService.getProServices(params).enqueue(new Callback<ServiceDataResponse>() {
            @Override
            public void onResponse(Call<ServiceDataResponse> call, Response<ServiceDataResponse> response) {
                proDialog.dismiss();
                if (response.body() == null) {
                    showAlertDialog("Services: Empty data response, try again later!", false);
                    return;
                }

                if (response.body().getStatus().equals("200")) {
                    List<ProService> services = response.body().getServiceList();
                    if (services == null || services.size() == 0) {
                        showAlertDialog("No appointment types found.", false);
                        getProContacts();
                        return;
                    }

                    // The database stays open for the whole loop, and every service gets the same
                    // creation timestamp.
                    dbManager.open();
                    String currDateTime = AppController.getInstance().getCurrentDateTime();

                    for (ProService s : services) {
                        s.setCreatedOn(currDateTime);
                        dbManager.addProMigratedService(s);
                    }
                    dbManager.close();
                    // The slot duration is applied only when services were actually saved, never
                    // on the empty or non-200 paths.
                    setAppointmentSlotDuration();
                    getProContacts();
                } else {
                    showAlertDialog(response.body().getMessage(), false);
                    getProContacts();
                }
            }

            @Override
            public void onFailure(Call<ServiceDataResponse> call, Throwable t) {
                proDialog.dismiss();
                showAlertDialog(t.getMessage(), false);
            }
        });
    }

    /**
     * Values below 5, including the default 0, are skipped. A value such as 15 is first checked
     * with isSlotDurationIsValid and saved under SLOT_DURATION only if that check passes.
     */
    private void setAppointmentSlotDuration() {
        // Apply the migrated slot duration if it is at least 5 minutes and valid.
        if (appointmentSlotDuration >= 5) {
            dbManager.open();
            boolean isValid = dbManager.isSlotDurationIsValid(appointmentSlotDuration);
            dbManager.close();
            if (isValid) {
                SharedPreferences.Editor editor = AppController.getInstance().getPrefsManager().edit();
                editor.putInt(AppConstants.SLOT_DURATION, appointmentSlotDuration);
                editor.apply();
            }
        }
    }

    /**
     * Only a non-empty contact list continues the chain. An empty list, a non-200 status or a
     * failure ends the import with an alert; the screen stays open, and the import status is not
     * sent.
     */
    private void getProContacts() {
        proDialog = ProgressDialog.show(this, "Please wait...", "Syncing your Pro contacts");
        proDialog.setCancelable(false);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("SecureKey", "YOUR_SECURE_KEY");
        params.put("BusinessDetailsId", proBusinessId);
        migrationService.getProContacts(params).enqueue(new Callback<ContactDataResponse>() {
            @Override
            public void onResponse(Call<ContactDataResponse> call, Response<ContactDataResponse> response) {
                if (response.body() == null) {
                    proDialog.dismiss();
                    showAlertDialog("Empty contacts response, try again later!", false);
                    return;
                }

                if (response.body().getStatus().equals("200")) {
                    List<ProContact> contacts = response.body().getContactList();
                    if (contacts == null || contacts.size() == 0) {
                        proDialog.dismiss();
                        showAlertDialog("No contacts found.", false);
                        return;
                    }
                    // The contacts progress dialog is not dismissed here; the write runs in the
                    // background while the user waits.
                    populateProContacts(contacts);
                } else {
                    proDialog.dismiss();
                    String srvMessage = response.body().getMessage();
                    // The server's "no details found." text is matched ignoring case and shown as
                    // a plainer message.
                    if (srvMessage.equalsIgnoreCase("no details found.")) {
                        srvMessage = "No contacts found.";
                    }
                    showAlertDialog(srvMessage, false);
                }
            }

            @Override
            public void onFailure(Call<ContactDataResponse> call, Throwable t) {
                proDialog.dismiss();
                showAlertDialog(t.getMessage(), false);
            }
        });
    }

    /**
     * Writes the contacts on a single-thread executor so the UI thread is not blocked. When all of
     * them are stored, it returns to the UI thread to fetch appointments. Calling shutdown right
     * after execute lets the submitted task finish and then releases the thread.
     */
    private void populateProContacts(List<ProContact> contacts) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            dbManager.open();
            String currDateTime = AppController.getInstance().getCurrentDateTime();
            // The birth date pattern uses a 12-hour clock with an AM/PM marker, so "03/15/1990
            // 12:00:00 AM" parses to midnight. A date that fails to parse leaves the long birth
            // date unset, and the contact is still saved.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");

            for (ProContact c : contacts) {
                if (c.getBirthDate() != null && !c.getBirthDate().isEmpty()){
                    Calendar cal = Calendar.getInstance();
                    try {
                        cal.setTime(formatter.parse(c.getBirthDate()));
                        c.setBirthDateLong(cal.getTimeInMillis());
                    } catch (ParseException pe) {
                        // NOP
                    }
                }

                // The literal text "NULL" from the server becomes an empty address or note before
                // the contact is stored.
                if (c.getAddress().equals("NULL")) {
                    c.setAddress("");
                }

                if (c.getNote().equals("NULL")) {
                    c.setNote("");
                }

                c.setCreatedOn(currDateTime);
                dbManager.addProMigratedClient(c);
            }

            dbManager.close();

            // The appointment request shows a ProgressDialog, so it has to start on the UI thread.
            runOnUiThread(() -> getProUserAppointments());
        });
        executor.shutdown();
    }

    /**
     * A status of "200" sets the main screen reload flag. Both an empty list and a "no details
     * found." message count as a finished import: the service is told the import is done, and the
     * screen closes.
     */
    private void getProUserAppointments() {
        proDialog = ProgressDialog.show(this, "Please wait...", "Syncing your Pro appointments");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("SecureKey", "YOUR_SECURE_KEY");
        params.put("BusinessDetailsId", proBusinessId);
        migrationService.getProUserData(params).enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                if (response.body() == null) {
                    proDialog.dismiss();
                    showAlertDialog("Appointments: Empty response, try again later!", false);
                    return;
                }

                if (response.body().getStatus().equals("200")) {
                    // The flag is set before the list is checked, so the main screen reloads even
                    // when there are no appointments, because contacts and services were already
                    // written.
                    MainActivity.sIsReloadContents = true;
                    List<UserData> list = response.body().getUserDataList();
                    if (list == null || list.size() == 0) {
                        proDialog.dismiss();
                        setProDataImportStatus();
                        showAlertDialog("Data has been synced. No appointments found!", true);
                        return;
                    }
                    populateAppointments(list);
                } else {
                    proDialog.dismiss();
                    String srvMessage = response.body().getMessage();
                    boolean finish = false;
                    if (srvMessage.equalsIgnoreCase("no details found.")) {
                        finish = true;
                        setProDataImportStatus();
                        srvMessage = "Data has been synced. No appointments found!";
                    }
                    // Any other server message leaves the screen open, and the import is not
                    // marked as done.
                    showAlertDialog(srvMessage, finish);
                }
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                proDialog.dismiss();
                showAlertDialog(t.getMessage(), false);
            }
        });
    }

    /**
     * Each appointment is matched to a local client by phone number and name, and to a service by
     * name. Appointments with no match, or with a date or time that fails to parse, are skipped
     * silently.
     */
    private void populateAppointments(List<UserData> list) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // Date and time come in separately. A time such as "02:30PM" parses to 14:30 on the
            // epoch day. The line below copies in the year, month and day of the appointment date,
            // so cal_time holds the full start instant.
            SimpleDateFormat frmt = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            SimpleDateFormat frmt_time = new SimpleDateFormat("hh:mma");
            String currDateTime = AppController.getInstance().getCurrentDateTime();
            dbManager.open();
            for (UserData l : list) {
                int clientID = dbManager.getClientIdUsingContactInfo(l.getCustomerNumber(), l.getCustomerName());
                if (clientID <= 0) {
                    continue;
                }
                int serviceID = dbManager.getServiceIdUsingName(l.getServiceName());
                if (serviceID <= 0) {
                    continue;
                }
                Calendar cal_date = Calendar.getInstance();
                Calendar cal_time = Calendar.getInstance();
                try {
                    cal_date.setTime(frmt.parse(l.getAppointmentDate()));
                    cal_time.setTime(frmt_time.parse(l.getAppointmentTime()));
                    cal_time.set(cal_date.get(Calendar.YEAR), cal_date.get(Calendar.MONTH), cal_date.get(Calendar.DATE));

                    cal_date.set(Calendar.MILLISECOND, 0);
                    cal_time.set(Calendar.MILLISECOND, 0);

                    // Skip appointments that already exist
                    int appointmentID = dbManager.checkExistingAppointment(serviceID, clientID, cal_time.getTimeInMillis());
                    // A result of 0 means no appointment with this service, client and start
                    // instant exists yet. Existing ones are skipped, so running the import again
                    // does not create duplicates.
                    if (appointmentID == 0) {
                        Appointment appointment = new Appointment();
                        appointment.setAppointmentDate(cal_date.getTimeInMillis());
                        appointment.setAppointmentTime(cal_time.getTimeInMillis());
                        appointment.setServiceId(serviceID);

                        // Per the inline comments, status 3 is cancelled, 2 completed and 1
                        // pending. Only completed appointments carry money: "0.00" is stored as
                        // "0", and any other amount is used as both the bill and the received
                        // amount.
                        if (l.getAction().equals("CANCEL")) {
                            // Add cancelled appointments
                            appointment.setAppointmentStatus(3);
                            appointment.setBillAmount("0");
                            appointment.setReceivedAmount("0");
                        } else if (l.getAction().equals("COMPLETE")) {
                            // Add completed appointment
                            appointment.setAppointmentStatus(2);
                            if (l.getReceivedAmount().equals("0.00")) {
                                appointment.setBillAmount("0");
                                appointment.setReceivedAmount("0");
                            } else {
                                appointment.setBillAmount(l.getReceivedAmount());
                                appointment.setReceivedAmount(l.getReceivedAmount());
                            }
                        } else {
                            // Add pending appointment
                            appointment.setAppointmentStatus(1);
                            appointment.setBillAmount("0");
                            appointment.setReceivedAmount("0");
                        }

                        appointment.setNote(l.getNote());
                        appointment.setPayModeId(0);
                        appointment.setOtherService(false);
                        appointment.setParentId(0);
                        appointment.setCreatedUpdatedDate(currDateTime);
                        long insertID = dbManager.addAppointment(appointment);

                        // Links the client to the new appointment through the row id returned by
                        // addAppointment, narrowed to int.
                        dbManager.addClientAppointments(clientID, (int) insertID);
                    }

                } catch (ParseException pe) {
                    // NOP
                }
            }
            // After all inserts, the UI thread dismisses the progress dialog, marks the import as
            // done on the server, and shows an alert that closes the screen.
            dbManager.close();
            runOnUiThread(() -> {
                proDialog.dismiss();
                setProDataImportStatus();
                showAlertDialog("Data has been synced.", true);
            });
        });
        executor.shutdown();
    }

    /**
     * Sets IsImportedBefore to "1" for this business, so a later authentication shows the done
     * view. Errors only show a toast: 1 for a null body, 2 for a non-200 status and 3 for a
     * network failure. None of them stops the finishing alert.
     */
    private void setProDataImportStatus() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("BusinessDetailsId", proBusinessId);
        params.put("IsImportedBefore", "1");
        params.put("SecureKey", "YOUR_SECURE_KEY");
        migrationService.setImportedStatus(params).enqueue(new Callback<BusinessDetails>() {
            @Override
            public void onResponse(Call<BusinessDetails> call, Response<BusinessDetails> response) {
                if (response.body() == null) {
                    Toast.makeText(ImportDataActivity.this, "1: Update import status Error!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!response.body().getStatus().equals("200")) {
                    Toast.makeText(ImportDataActivity.this, "2: Update import status Error!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<BusinessDetails> call, Throwable t) {
                Toast.makeText(ImportDataActivity.this, "3: Update import status Error!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The alert cannot be cancelled, so only OK closes it. When isFinish is true, OK also closes
     * the activity with a fade transition.
     */
    private void showAlertDialog(String message, boolean isFinish) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(message);
        adb.setCancelable(false);
        adb.setPositiveButton("OK", (dialog, id) -> {
            dialog.cancel();
            if (isFinish) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        AlertDialog alertDialog = adb.create();
        alertDialog.show();
    }

    /**
     * Import migrating appointments confirmation dialog
     */
    public static class AccountDialog extends DialogFragment {
        /**
         * "No" only closes the dialog. "Yes" starts the import chain with the service request on
         * the activity held in self.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Import Data");
            builder.setMessage("Are you sure, you want to import contacts, appointment types " +
                    "(services) & appointments from the Pro app?\n\nNote, you will not be able to add new appointment in the " +
                    "Pro app after this step.");

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Nop
                }
            });

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    self.getProServices();
                }
            });
            return builder.create();
        }
    }
}
