/*
 * Signs a user in with mobile number and password. onClick validates both fields, builds a JSON
 * body and starts an AppointmentManagerAPIProvider call named "LoginUser"; the provider reports
 * back through onApiResponse. mApiProvider is non-null only while a call is in flight, and taps
 * during that time only show a "Wait.." toast. A "200" status with a positive UserId stores the
 * profile in the shared preferences, sets RESULT_OK and finishes. Any other outcome shows a
 * message in ShowErrorDialog and leaves the screen open.
 */
package zalnono.android.appointmentmanager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import zalnono.android.appointmentmanager.dataproviders.AppointmentManagerAPIProvider;
import zalnono.android.appointmentmanager.models.Utilities;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener, AppointmentManagerAPIProvider.ApiResponseListener {

    private EditText mMobileNumberBox;
    private EditText mPasswordBox;
    /**
     * Created on the first request and reused after that; it is not cancelable, so the spinner
     * stays until the response dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Doubles as the in-flight flag: set just before a request starts, cleared when its response
     * arrives.
     */
    private AppointmentManagerAPIProvider mApiProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_layout);

        mMobileNumberBox = (EditText) findViewById(R.id.mobile_number);
        mPasswordBox = (EditText) findViewById(R.id.password);
        Button signInButton = (Button) findViewById(R.id.button_sign_in);

        int countryCode = Utilities.getCurrentCountryCode(SignInActivity.this);

        // With a country code of 44 the box starts as "+44"; with 0 or less it starts as a bare
        // "+".
        if (countryCode > 0)
            mMobileNumberBox.setText("+" + countryCode);
        else
            mMobileNumberBox.setText("+");

        // Puts the cursor after the prefix so typing continues behind it.
        mMobileNumberBox.setSelection(mMobileNumberBox.getText().length());

        signInButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mApiProvider == null) {

            // Checks stop at the first failure: a trimmed number under 4 characters (the bare
            // "+44" prefix is 3, so it fails), then a missing leading "+", then an empty password;
            // each branch clears the other box's error so only one shows.
            if (mMobileNumberBox.getText().toString().trim().length() < 4) {
                mMobileNumberBox.setError("Enter mobile number");
                mMobileNumberBox.requestFocus();
                mPasswordBox.setError(null);
            } else if (!mMobileNumberBox.getText().toString().trim().startsWith("+")) {
                mMobileNumberBox.setError("Mobile number should be start with '+' and country ISD code");
                mMobileNumberBox.requestFocus();
                mPasswordBox.setError(null);
            } else if (mPasswordBox.getText().toString().length() == 0) {
                mPasswordBox.setError("Enter password");
                mPasswordBox.requestFocus();
                mMobileNumberBox.setError(null);
            } else {
                JSONObject postData = new JSONObject();
                try {
                    postData.put("MobileNumber", mMobileNumberBox.getText().toString().trim());
                    postData.put("Password", mPasswordBox.getText().toString());
                    postData.put("SecureKey", "YOUR_SECURE_KEY");
                } catch (JSONException e) {
                }

                // length() counts the keys added; only a failure on the very first put leaves it
                // at 0 and leads to the "Error!" toast.
                if (postData.length() > 0) {
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(SignInActivity.this, R.style.CustomProgressBarTheme);
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    }

                    mProgressDialog.show();
                    // Assigning the provider before execute marks the request as in flight, so
                    // further taps take the "Wait.." branch.
                    mApiProvider = new AppointmentManagerAPIProvider(SignInActivity.this, "LoginUser", postData.toString());
                    mApiProvider.execute();
                } else
                    Toast.makeText(SignInActivity.this, "Error!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Wait..", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onApiResponse(String errorMessage, String responseString, String extraString) {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        // Cleared on every outcome so that a later tap can send a new request.
        mApiProvider = null;

        // An empty errorMessage means responseString holds the server's JSON; otherwise
        // errorMessage itself is shown.
        if (errorMessage.length() == 0) {
            String message = "";
            int userId = 0;

            try {
                JSONObject response = new JSONObject(responseString);
                message = response.getString("Message");
                String status = response.getString("Status");

                // Status is compared as the string "200"; any other status leaves userId at 0, and
                // the server's Message is shown.
                if (status.equals("200")) {
                    userId = response.getInt("UserId");
                    if (userId > 0) {
                        // Store the signed-in user's profile
                        SharedPreferences.Editor editor = AppController.getInstance().getPrefsManager().edit();
                        editor.putInt("user_id_online", userId);
                        editor.putString("user_pay_link", response.getString("PaymentLink"));
                        editor.putString("user_first_name", response.getString("FirstName"));
                        editor.putString("user_last_name", response.getString("LastName"));
                        editor.putString("user_email_id", response.getString("Email"));
                        editor.putString("user_phone_number", response.getString("MobileNumber"));
                        editor.putString("user_company_name", response.getString("CompanyName"));
                        editor.putString("user_nature_of_business", response.getString("NatureOfBusiness"));
                        editor.putString("user_password", response.getString("Password"));
                        editor.putString("user_new_time_zone_gmt", response.getString("UserTimeZone"));
                        editor.putString("user_new_time_zone", response.getString("UserTimeZoneName"));
                        // apply is reached only when every field was read, so a missing key stores
                        // nothing; the writes are visible in memory at once.
                        editor.apply();
                    } else if (message.length() == 0)
                        message += "UserId = 0, Login failed!";
                }
            } catch (JSONException e) {
                // Any missing key or malformed JSON ends here; userId is reset because UserId may
                // already have been read, so the attempt still counts as failed and the exception
                // text is shown.
                userId = 0;
                message = e.toString();
            }

            if (userId > 0) {
                // RESULT_OK tells the starting screen that the sign-in succeeded.
                setResult(RESULT_OK);
                finish();
            } else {
                ShowErrorDialog dialog = new ShowErrorDialog();
                Bundle data = new Bundle();
                data.putString("message", message);
                dialog.setArguments(data);
                dialog.show(getSupportFragmentManager(), "error_dialog");
            }
        } else {
            ShowErrorDialog dialog = new ShowErrorDialog();
            Bundle data = new Bundle();
            data.putString("message", errorMessage);
            dialog.setArguments(data);
            dialog.show(getSupportFragmentManager(), "error_dialog");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the soft keyboard whenever the screen stops, including after a successful finish.
        Utilities.closeKeyboard(this, AppController.getInstance().getInputManager());
    }

    /**
     * Public and static so the fragment manager can recreate it; the text arrives through the
     * "message" argument.
     */
    public static class ShowErrorDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Pads the message with blank lines; a missing argument gives an empty message.
            builder.setMessage("\n" + getArguments().getString("message", "") + "\n");
            // The handler is empty because AlertDialog dismisses itself when a button is pressed.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            return builder.create();
        }
    }
}
