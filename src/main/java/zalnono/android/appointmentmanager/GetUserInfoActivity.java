/*
 * Collects the user's name, phone, company, nature of business and a picked email account, then
 * saves them to default SharedPreferences, starts SaveUserInfoService and finishes with RESULT_OK.
 * When the screen opens, a background task shows a progress dialog and fetches the device's public
 * IP address from a web page if none is cached. It also fills in the FCM token when the stored one
 * is still the "0" placeholder. The email is written to preferences as soon as it is picked, and
 * validation reads it from there. Preferences are the state shared by the form, the picker result
 * and the task.
 */
package zalnono.android.appointmentmanager;

import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import zalnono.android.appointmentmanager.models.Utilities;
import zalnono.android.appointmentmanager.services.SaveUserInfoService;

public class GetUserInfoActivity extends AppCompatActivity {
    private SharedPreferences mSharedPrefs;
    private EditText mFirstNameBox;
    private EditText mLastNameBox;
    private Button mEmailButton;
    private EditText mPhoneNumberBox;
    private EditText mNatureOfBusinessBox;
    private EditText mCompanyBox;
    /**
     * Pairs the account picker launch with its result in onActivityResult, where any other request
     * code is ignored.
     */
    private static final int REQUEST_CODE_PICK_ACCOUNT = 1;
    /**
     * Kept so onDestroy can cancel the task if the activity goes away before it finishes.
     */
    private RetrieveIPTask mRetrieveIPTask;
    /**
     * Created by the task's onPreExecute and dismissed either in onPostExecute or in onDestroy,
     * whichever comes first.
     */
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_user_info);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);//back button

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(GetUserInfoActivity.this);

        mFirstNameBox = (EditText) findViewById(R.id.edittext_first_name);
        mLastNameBox = (EditText) findViewById(R.id.edittext_last_name);
        mEmailButton = (Button) findViewById(R.id.button_email);
        mPhoneNumberBox = (EditText) findViewById(R.id.edittext_phone_number);
        mNatureOfBusinessBox = (EditText) findViewById(R.id.edittext_nature_of_business);
        mCompanyBox = (EditText) findViewById(R.id.edittext_company_name);
        Button proceedButton = (Button) findViewById(R.id.button_proceed);

        // Empty defaults leave the boxes blank on first run; the email default is only prompt text
        // on the button and is never stored, so validation fails until an account is actually
        // picked.
        mFirstNameBox.setText(mSharedPrefs.getString("user_first_name",""));
        mLastNameBox.setText(mSharedPrefs.getString("user_last_name",""));
        mEmailButton.setText(mSharedPrefs.getString("user_email_id","Tap here to select email id"));
        mPhoneNumberBox.setText(mSharedPrefs.getString("user_phone_number",""));
        mCompanyBox.setText(mSharedPrefs.getString("user_company_name",""));
        mNatureOfBusinessBox.setText(mSharedPrefs.getString("user_nature_of_business",""));

        mEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Limits the picker to Google and legacy IMAP account types.
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{
                        "com.google", "com.google.android.legacyimap"}, false, null, null, null, null);
                startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
            }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isDataValid()){
                    // "0" marks that no token is stored yet; only then is a new token requested,
                    // and only when the Play Services check passes.
                    String userFCMId = mSharedPrefs.getString("user_fcm_id","0");
                    if(userFCMId.equals("0")) {
                        boolean playServicesSupported = Utilities.checkPlayServices(GetUserInfoActivity.this);
                        if(playServicesSupported){
                            userFCMId = FirebaseInstanceId.getInstance().getToken();
                        }
                    }
                    // get user time zone
                    TimeZone timezone = TimeZone.getDefault();
                    String userNewTimeZone = timezone.getID();
                    // Stores an empty string rather than null when the default time zone has no
                    // id.
                    if(userNewTimeZone == null){
                        userNewTimeZone = "";
                    }
                    // The email is not written here because onActivityResult already stored it
                    // when the account was picked.
                    SharedPreferences.Editor editor = mSharedPrefs.edit();
                    editor.putString("user_first_name", mFirstNameBox.getText().toString().trim());
                    editor.putString("user_last_name", mLastNameBox.getText().toString().trim());
                    editor.putString("user_phone_number", mPhoneNumberBox.getText().toString().trim());
                    editor.putString("user_company_name", mCompanyBox.getText().toString().trim());
                    editor.putString("user_nature_of_business", mNatureOfBusinessBox.getText().toString().trim());
                    editor.putString("user_new_time_zone", userNewTimeZone);
                    editor.putString("user_fcm_id", userFCMId);
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // the values are visible before the service is started.
                    editor.apply();

                    Intent intent = new Intent(GetUserInfoActivity.this,SaveUserInfoService.class);
                    startService(intent);

                    // Tells the calling activity the details were saved; the up button instead
                    // finishes without a result.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        // Runs on every onCreate, so it also runs again when the activity is recreated.
        mRetrieveIPTask = new RetrieveIPTask();
        mRetrieveIPTask.execute();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mRetrieveIPTask != null){
            // Passing true interrupts the background thread, and onPostExecute is skipped for a
            // cancelled task, so the dialog must be dismissed here.
            mRetrieveIPTask.cancel(true);
        }
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }
    /**
     * Checks run in order and stop at the first failure, so only one toast shows; for example,
     * empty first and last names give only the first-name message. Phone, company and nature of
     * business are optional.
     */
    private boolean isDataValid(){
        boolean isValid = true;
        if(mFirstNameBox.getText().toString().trim().length() == 0){
            isValid = false;
            Toast.makeText(this,"Enter valid first name!",Toast.LENGTH_LONG).show();
        } else if(mLastNameBox.getText().toString().trim().length() == 0){
            isValid = false;
            Toast.makeText(this,"Enter valid last name!",Toast.LENGTH_LONG).show();
        } else if(mSharedPrefs.getString("user_email_id","").length() == 0){
            isValid = false;
            Toast.makeText(this,"Select valid email id!",Toast.LENGTH_LONG).show();
        }
        return  isValid;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            // Receiving a result from the AccountPicker
            if (resultCode == RESULT_OK) {
                if(data != null){
                    // The account name returned by the picker is the address shown on the button
                    // and checked by isDataValid.
                    String emailId = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    SharedPreferences.Editor editor = mSharedPrefs.edit();
                    editor.putString("user_email_id", emailId);
                    editor.apply();
                    mEmailButton.setText(emailId);
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled pick leaves any previously stored email unchanged.
                Toast.makeText(this,"Cancelled",Toast.LENGTH_SHORT).show();
                // The account picker dialog closed without selecting an account.
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean valueToReturn = false;
        // Handles the up arrow enabled in onCreate by closing without saving.
        if(item.getItemId() == android.R.id.home){
            finish();
            valueToReturn = true;
        } else{
            valueToReturn = super.onOptionsItemSelected(item);
        }
        return valueToReturn;
    }

    private class RetrieveIPTask extends AsyncTask<Void,Void,Void> {
        /**
         * Stays empty if no address was obtained; a non-empty mException means the device was
         * offline and sends onPostExecute to its toast branch.
         */
        private String mIP = "";
        private String mException = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work; being cancelable lets the user
            // dismiss the dialog while the task keeps running.
            mProgressDialog = ProgressDialog.show(GetUserInfoActivity.this,"Wait","Initializing...");
            mProgressDialog.setCancelable(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // checking internet connection
            if (Utilities.isDeviceOnline(GetUserInfoActivity.this)) {
                // check IP address is already retrieve or not
                String lastIPAddress = mSharedPrefs.getString("user_device_IP_address","");
                // A cached address skips the network call; mIP then stays empty and the cache is
                // kept as it is.
                if(lastIPAddress.length() == 0){
                    //Downloading user's IP address
                    int maxRetryCounter = 2;
                    // With the check after each attempt, executedTimes goes 1, 2, 3 and the loop
                    // stops when 3 <= 2 fails, so there are at most three attempts.
                    int executedTimes = 0;
                    do {
                        executedTimes++;
                        try {
                            //Connecting to website
                            Document document = Jsoup.connect("http://www.checkip.org").get();
                            //Extracting text from HTML page
                            mIP = document.getElementById("yourip").select("h1").first()
                                    .select("span").text();
                        } catch (Exception e) {
                            // Ignored; the attempt is retried
                        }
                        // Stops retrying as soon as one attempt yields text.
                        if(mIP.length() > 0){
                            break;
                        }
                    }while (executedTimes <= maxRetryCounter);

                }
            } else {
                // Being non-empty, this message makes onPostExecute skip all preference writes.
                mException = "Check your internet connection & try again!";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void dummy) {
            super.onPostExecute(dummy);
            // Guards against the dialog never having been assigned.
            if(mProgressDialog != null){
                mProgressDialog.dismiss();
            }
            if(mException.length() == 0){
                SharedPreferences.Editor editor = mSharedPrefs.edit();
                // Only a non-empty address is stored, so a failed fetch leaves the key empty and
                // the next run of the task tries again.
                if(mIP.length() > 0){
                    editor.putString("user_device_IP_address", mIP);
                }
                // updating fcm id if needed
                String userFCMId = mSharedPrefs.getString("user_fcm_id", "0");
                if(userFCMId.equals("0")) {
                    String token = "0";
                    boolean playServicesSupported = Utilities.checkPlayServices(GetUserInfoActivity.this);
                    if(playServicesSupported){
                        token = FirebaseInstanceId.getInstance().getToken();
                    }
                    // A null token, meaning none is available yet, is stored as "0" so that later
                    // checks request it again.
                    if(token == null){
                        token = "0";
                    }
                    editor.putString("user_fcm_id", token);
                }
                editor.apply();
            } else{
                // Reached only when the device was offline; nothing is saved in this case.
                Toast.makeText(GetUserInfoActivity.this,mException,Toast.LENGTH_LONG).show();
            }
        }
    }
}
