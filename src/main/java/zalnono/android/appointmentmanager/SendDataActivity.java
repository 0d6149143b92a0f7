/*
 * Exports appointments, services, clients and SMS templates to a spreadsheet file and passes it to
 * email. The user picks either all time or a date range (by default 15 days before to 15 days
 * after today) and at least one appointment status. The user then creates the target document
 * through the system document picker. The picker's result starts an ExportDataProvider task. The
 * task reads the screen's choices on the UI thread, writes the workbook in the background, and
 * then either emails the file or shows the error. The range and its widgets are static so the
 * static DatePickerFragment can read and update them; it keeps the start no later than the end.
 */
package zalnono.android.appointmentmanager;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.dialogs.SubscribeNowDialog;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Appointment;
import zalnono.android.appointmentmanager.models.AppointmentService;
import zalnono.android.appointmentmanager.models.Client;
import zalnono.android.appointmentmanager.models.SMSTemplate;
import zalnono.android.appointmentmanager.models.Utilities;

public class SendDataActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, SubscribeNowDialog.SubscribeListener {

    /**
     * Static so the static DatePickerFragment and the task can reach them; each onCreate points
     * them at the current instance's views.
     */
    private static RadioGroup mDateOptionRadioGroup;
    private LinearLayout mDateOptionLayout;
    private static Button mStartDateButton,mEndDateButton;
    /**
     * Millisecond values of normalized dates; the picker fragment keeps mStartDate <= mEndDate.
     */
    private static long mStartDate,mEndDate;
    private static CheckBox mPendingCheck,mCompletedCheck,mCancelledCheck;
    private SharedPreferences mSharedPrefs;
    private static SimpleDateFormat mDateFormatter;
    private ExportDataProvider mExportDataProvider;
    /**
     * The document chosen in the picker; the background task writes to it and the email attaches
     * it.
     */
    private Uri createdFileUri;

    /**
     * Registered in a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> activityResultLaunch = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Cleared first so a cancelled or empty pick cannot reuse the previous file.
                    createdFileUri = null;
                    if (result.getResultCode() == RESULT_OK) {
                        createdFileUri = result.getData().getData();
                        if (createdFileUri != null) {
                            // A new task is made for each export because an AsyncTask instance can
                            // be executed only once.
                            mExportDataProvider = new ExportDataProvider();
                            mExportDataProvider.execute();
                        }
                        else
                            Toast.makeText(SendDataActivity.this,"URI is blank!",Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SendDataActivity.this, "Cancelled by you!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
    );


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_data_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this,toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        mSharedPrefs = AppController.getInstance().getPrefsManager();
        mDateFormatter = AppController.getInstance().getUserDateFormatter();

        mDateOptionRadioGroup = findViewById(R.id.date_option_radio_group);
        mDateOptionRadioGroup.setOnCheckedChangeListener(this);
        mDateOptionLayout = findViewById(R.id.option_layout);

        Button mCancelButton = findViewById(R.id.cancel_button);
        Button mSendDataButton = findViewById(R.id.send_data_button);

        mCancelButton.setOnClickListener(this);
        mSendDataButton.setOnClickListener(this);

        mStartDateButton = findViewById(R.id.from_date);
        mEndDateButton = findViewById(R.id.to_date);
        mStartDateButton.setOnClickListener(this);
        mEndDateButton.setOnClickListener(this);

        mPendingCheck = findViewById(R.id.pending);
        mCompletedCheck = findViewById(R.id.completed);
        mCancelledCheck = findViewById(R.id.cancelled);

        // Default range: from 15 days ago to 15 days ahead
        Calendar startDate = Calendar.getInstance();
        // Example: on day 20 of a month the start becomes day 5; adding 30 days to that start then
        // gives an end 15 days after today.
        startDate.add(Calendar.DATE, -15);
        startDate = Utilities.getNormalizedDate(startDate);
        mStartDate = startDate.getTimeInMillis();
        mStartDateButton.setText(mDateFormatter.format(startDate.getTime()));

        // This adds to the already shifted start Calendar, which is why the offset is 30 and not
        // 15.
        startDate.add(Calendar.DATE, 30);
        startDate = Utilities.getNormalizedDate(startDate);
        mEndDate = startDate.getTimeInMillis();
        mEndDateButton.setText(mDateFormatter.format(startDate.getTime()));
        // After recreation the saved range replaces the defaults, and both button labels are
        // formatted again from it.
        if (savedInstanceState != null) {
            mStartDate = savedInstanceState.getLong("range_start", mStartDate);
            mEndDate = savedInstanceState.getLong("range_end", mEndDate);
            mStartDateButton.setText(mDateFormatter.format(mStartDate));
            mEndDateButton.setText(mDateFormatter.format(mEndDate));
        }

        // The installed policy has no detections enabled, so any VM policy set earlier in the
        // process is replaced.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same keys in onCreate.
        outState.putLong("range_start", mStartDate);
        outState.putLong("range_end", mEndDate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Reads the group's checked id rather than the parameter. The range controls are hidden
        // only for all_time.
        if (mDateOptionRadioGroup.getCheckedRadioButtonId() == R.id.all_time)
            mDateOptionLayout.setVisibility(View.GONE);
        else
            mDateOptionLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                finish();
                break;
            case R.id.send_data_button:
                // At least one status must be ticked; otherwise a toast is shown and no file
                // picker opens.
                if (mPendingCheck.isChecked() || mCompletedCheck.isChecked() || mCancelledCheck.isChecked()) {
                    createFile();
                }
                else
                    Toast.makeText(this, R.string.label_select_status,Toast.LENGTH_LONG).show();
                break;
            case R.id.from_date:
                DatePickerFragment startDateFragment = new DatePickerFragment();
                Bundle startDateBundle = new Bundle();
                // This flag tells the fragment which end of the range to edit; each picker also
                // gets its own tag.
                startDateBundle.putBoolean("start_date", true);
                startDateFragment.setArguments(startDateBundle);
                startDateFragment.show(getSupportFragmentManager(), "start_date");
                break;
            case R.id.to_date:
                DatePickerFragment endDateFragment = new DatePickerFragment();
                Bundle endDateBundle = new Bundle();
                endDateBundle.putBoolean("start_date", false);
                endDateFragment.setArguments(endDateBundle);
                endDateFragment.show(getSupportFragmentManager(), "end_date");
                break;
        }

    }

    private void createFile(){
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/xlsx");
        // The file name ends in .xls. Its number is the calling thread's running time in
        // milliseconds, cast to int.
        intent.putExtra(Intent.EXTRA_TITLE, "BookTime_" + (int) SystemClock.currentThreadTimeMillis() +".xls");
        // The result arrives in activityResultLaunch's callback, which starts the export.
        activityResultLaunch.launch(intent);

    }

    @Override
    public void onTapSubscribeNow() {
        Intent i = new Intent(this,PremiumDetailsActivity.class);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with interrupt makes the task call onCancelled rather than onPostExecute. The
        // dialog is dismissed here because onCancelled does not dismiss it.
        if(mExportDataProvider !=null) {
            mExportDataProvider.cancel(true);
            if (mExportDataProvider.mProgressDialog != null)
                mExportDataProvider.mProgressDialog.dismiss();
        }
    }

    /**
     * A non-static inner class, so it uses the activity's createdFileUri, preferences and strings
     * directly.
     */
    private  class ExportDataProvider extends AsyncTask<Void, Void, Void> {
        /**
         * An empty mException means success; onPostExecute branches on its length.
         */
        private String mException, mEmailSubject;
        private ProgressDialog mProgressDialog;
        private AppointmentManagerDatabase mDbAdapter;
        private boolean mIsPending,mIsCompleted,mIsCancelled;
        /**
         * These stay 0 unless by_date is checked when the task starts.
         */
        private long mRangeStartDate,mRangeEndDate;

        public ExportDataProvider() {
            super();
            mException = mEmailSubject = "";
            mRangeStartDate = mRangeEndDate = 0L;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The choices are read here on the UI thread, so doInBackground never reads the
            // widgets. A by_date export gets a subject like the start date, label_to and the end
            // date.
            if (mDateOptionRadioGroup.getCheckedRadioButtonId() == R.id.by_date) {
                mRangeStartDate = mStartDate;
                mRangeEndDate = mEndDate;
                mEmailSubject = mDateFormatter.format(mRangeStartDate) + " " +
                        getString(R.string.label_to) + " " +
                        mDateFormatter.format(mRangeEndDate);
            }
            else
                mEmailSubject = getString(R.string.label_all_time);

            mIsPending = mPendingCheck.isChecked();
            mIsCompleted = mCompletedCheck.isChecked();
            mIsCancelled = mCancelledCheck.isChecked();
            mDbAdapter = AppController.getInstance().getDbAdapter();
            // Opened here and closed in onPostExecute or onCancelled, whichever runs.
            mDbAdapter.open();
            mProgressDialog = ProgressDialog.show(SendDataActivity.this, "", getString(R.string.alert_init));
                        // Not cancelable, so the dialog stays up until onPostExecute or onDestroy
                        // dismisses it.
                        mProgressDialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ParcelFileDescriptor pfd = null;
            FileOutputStream fileOutputStream = null;
            try {
                ContentResolver resolver = getContentResolver();
                // Any exception from here on, including from this permission call, is caught and
                // reported through mException.
                resolver.takePersistableUriPermission(createdFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                pfd = resolver.openFileDescriptor(createdFileUri, "w");
                fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                // Only the appointment query takes the range and status flags; the other three
                // lists are fetched without them.
                ArrayList<Appointment> mAppointments = mDbAdapter.getAppointmentsToExport(mRangeStartDate,mRangeEndDate,mIsPending,mIsCompleted,mIsCancelled);
                ArrayList<AppointmentService> mServices = mDbAdapter.getAllServicesToExport();
                ArrayList<Client> mClients = mDbAdapter.getClientsToExport();
                ArrayList<SMSTemplate> mSmsTemplates = mDbAdapter.getAllSMSTemplatesToExport();

                // The currency symbol defaults to "$" when none has been saved.
                Utilities.createGeneralExcelReport(mSharedPrefs.getString(AppConstants.CURRENCY_SYMBOL, "$"),
                        mAppointments, mServices,mClients, mSmsTemplates, SendDataActivity.this, fileOutputStream);
                // The stream and descriptor are closed here on success; after an exception they
                // are closed in the finally block.
                fileOutputStream.close();
                pfd.close();
            } catch (Exception e) {
                // toString gives the exception class and message, and that text is shown in the
                // toast.
                mException = e.toString();
            } finally {
                try {
                    // After success these closes run a second time. Errors from them are ignored
                    // so that both closes are attempted.
                    if (fileOutputStream != null) fileOutputStream.close();
                } catch (Exception ignored) { }
                try {
                    if (pfd != null) pfd.close();
                } catch (Exception ignored) { }
            }
            return null;
        }

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
            // Runs instead of onPostExecute after cancel(true), so the database is still closed.
            mDbAdapter.close();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mDbAdapter.close();
            mProgressDialog.dismiss();
            // The email uses the subject built in onPreExecute and the document URI that was just
            // written.
            if (mException.length() == 0) {
                Utilities.attachAndEmail(SendDataActivity.this, mEmailSubject , createdFileUri);
            }
            else {
                Toast.makeText(SendDataActivity.this, mException,Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Static, so it keeps no reference to the activity instance. It reads and writes the range
     * through the static fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        private boolean mIsStartDate;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // If the argument is missing, the fragment edits the start date.
            mIsStartDate = getArguments().getBoolean("start_date", true);
            Calendar cal = Calendar.getInstance();
            if (mIsStartDate)
                cal.setTimeInMillis(mStartDate);
            else
                cal.setTimeInMillis(mEndDate);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // Calendar months start at 0, as DatePickerDialog expects, so the month is passed
            // unchanged.
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {

            // Starts from the current time and sets the picked day, month and year, then
            // normalizes the result.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, day);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.YEAR, year);
            cal = Utilities.getNormalizedDate(cal);
            if (mIsStartDate) {
                // A start later than the end is rejected with a toast; a start equal to the end is
                // accepted.
                if (cal.getTimeInMillis() > mEndDate)
                    Toast.makeText(getActivity(),
                            R.string.alert_validation_start_time, Toast.LENGTH_LONG)
                            .show();
                else {
                    mStartDate = cal.getTimeInMillis();
                    mStartDateButton.setText(mDateFormatter.format(mStartDate));
                }
            } else {
                // An end earlier than the start is rejected; an end equal to the start is
                // accepted.
                if (cal.getTimeInMillis() < mStartDate)
                    Toast.makeText(getActivity(),
                            R.string.alert_validation_end_time, Toast.LENGTH_LONG)
                            .show();
                else {
                    mEndDate = cal.getTimeInMillis();
                    mEndDateButton.setText(mDateFormatter.format(mEndDate));
                }
            }
        }
    }

}
