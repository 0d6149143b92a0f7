/*
 * Verifies a phone number by texting a random four-digit code to it and checking what the user
 * types back. onCreate takes the number from the "user_phone_number" extra and shows a
 * VerifyNumberDialog that the user cannot cancel. The dialog's button creates the code, shows a
 * progress dialog and starts a SendSMSProvider with this activity as listener. onSMSSend reads the
 * JSON reply and switches the dialog into verify mode. Widgets, timing and progress are shared
 * through static fields, and sSelf gives the static dialog access to the live activity. On a match
 * the activity returns RESULT_OK with the number; any other dismissal finishes it without a
 * result.
 */
package zalnono.android.appointmentmanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnono.android.appointmentmanager.dataproviders.SendSMSProvider;

public class VerifyMobileTrasparentActivity extends AppCompatActivity implements SendSMSProvider.SendSMSListener {
    private static String mMobileNumber;
    private static EditText mMobileNumberBox;
    private static EditText mOTPBox;
    private static Button mSendButton, mCancelButton;
    private static TextView mHelpView;
    private static SendSMSProvider mSendSmsGatewayService;
    /**
     * Becomes true only when the typed code matches; onDismiss reads it to decide whether to close
     * the activity.
     */
    private static boolean mSuccessfullyVerified;
    private static VerifyMobileTrasparentActivity sSelf;
    /**
     * Read and written from the static dialog through sSelf; it is empty whenever no valid code is
     * pending.
     */
    private String mVerificationCode;
    /**
     * Clock time in milliseconds at which the gateway reported success; it stays 0 until then.
     */
    private static long mVerificationCodeSentTime;
    private static InputMethodManager mInputMethodManager;
    private static ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The nested dialog classes are static, so this reference is how they reach the activity
        // and its pending code.
        sSelf = this;
        mSendSmsGatewayService = null;
        mVerificationCode = "";
        mVerificationCodeSentTime = 0;
        // Static fields outlive an activity instance, so they are reset here before a new
        // verification starts.
        mSuccessfullyVerified = false;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mMobileNumber = bundle.getString("user_phone_number", "");
            VerifyNumberDialog dialogFragment = new VerifyNumberDialog();
            dialogFragment.setCancelable(false);
            dialogFragment.show(getSupportFragmentManager(), "");
        } else {
            // Without extras there is no number to verify, so the activity closes without setting
            // a result.
            finish();
        }

    }

    /**
     * Receives the provider's result. A non-empty exception means the send failed; otherwise
     * message is expected to be JSON with response_code and data.messages[0].status.
     */
    @Override
    public void onSMSSend(String exception, String message) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        // Clearing the provider lets the send button accept taps again, because its handler
        // ignores taps while a provider exists.
        mSendSmsGatewayService = null;
        if (exception.length() > 0) {

            // show error to user
            ShowDialogToUser show = new ShowDialogToUser();
            Bundle bundle = new Bundle();
            bundle.putString("message", exception);
            show.setArguments(bundle);
            show.show(getSupportFragmentManager(), "info");

        } else {

            // handle response
            try {
                JSONObject object = new JSONObject(message);
                // If response_code is anything other than SUCCESS, nothing is shown and the dialog
                // keeps its current state.
                if (object.getString("response_code").equalsIgnoreCase("SUCCESS")) {

                    object = object.getJSONObject("data");
                    JSONArray array = object.getJSONArray("messages");
                    object = array.getJSONObject(0);
                    String status = object.getString("status");
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        // The two-minute validity window starts here, when the gateway confirms
                        // delivery, not when the code was generated.
                        mVerificationCodeSentTime = Calendar.getInstance().getTimeInMillis();
                        mCancelButton.setVisibility(View.INVISIBLE);
                        mMobileNumberBox.setEnabled(false);
                        mOTPBox.setVisibility(View.VISIBLE);
                        // The send button handler chooses its mode from this label, so the text
                        // acts as the dialog's state.
                        mSendButton.setText("VERIFY");
                        mHelpView.setText("Enter verification code you received.");
                        mOTPBox.requestFocus();
                        showKeyboard();
                    } else {
                        ShowDialogToUser show = new ShowDialogToUser();
                        Bundle bundle = new Bundle();
                        bundle.putString("message", status);
                        show.setArguments(bundle);
                        show.show(getSupportFragmentManager(), "info");
                    }

                }
            } catch (JSONException e) {
                // Malformed JSON or a missing key ends up here, and the raw exception text is
                // shown.
                ShowDialogToUser show = new ShowDialogToUser();
                Bundle bundle = new Bundle();
                bundle.putString("message", e.toString());
                show.setArguments(bundle);
                show.show(getSupportFragmentManager(), "info");
            }

        }
    }

    private static void showKeyboard() {
        // Both helpers depend on mInputMethodManager, which is only assigned once
        // VerifyNumberDialog has built its view.
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private static void closeKeyboard() {
        mInputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    /**
     * Builds the number and code form and stores its widgets in the activity's static fields so
     * that onSMSSend can change them later.
     */
    public static class VerifyNumberDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            // The null root is used because the AlertDialog provides the parent when the view is
            // set on the builder.
            @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.confirm_mobile_number, null);
            mMobileNumberBox = view.findViewById(R.id.mobile_number_box);
            mOTPBox = view.findViewById(R.id.otp_box);
            mSendButton = view.findViewById(R.id.button_send_otp);
            mCancelButton = view.findViewById(R.id.button_cancel);
            mHelpView = view.findViewById(R.id.help_view);

            mMobileNumberBox.setText(mMobileNumber);
            // Places the cursor after the prefilled number so the user can edit it from the end.
            mMobileNumberBox.setSelection(mMobileNumberBox.getText().length());

            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            mSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while an SMS request is still in progress.
                    if (mSendSmsGatewayService == null) {

                        if (mSendButton.getText().toString().equalsIgnoreCase("VERIFY")) {

                            // the code is valid for two minutes after it was sent
                            if (Calendar.getInstance().getTimeInMillis() - mVerificationCodeSentTime >= 120000) {

                                closeKeyboard();
                                // Clearing the stored code means the old digits can no longer
                                // match after an expiry.
                                sSelf.mVerificationCode = "";
                                mCancelButton.setVisibility(View.VISIBLE);
                                mMobileNumberBox.setEnabled(true);
                                mOTPBox.setText("");
                                mOTPBox.setVisibility(View.GONE);
                                mHelpView.setText("Your verification code has been expired.\n\nConfirm your mobile number and tap on 'RESEND' to send verification code to above number.");
                                mSendButton.setText("RESEND");

                            } else {
                                if (mOTPBox.getText().toString().equals(sSelf.mVerificationCode)) {
                                    closeKeyboard();
                                    // This is set before finishing so that onDismiss sees success
                                    // and does not call finish itself.
                                    mSuccessfullyVerified = true;

                                    Toast.makeText(getActivity(), "Verified", Toast.LENGTH_SHORT).show();

                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("user_phone_number", mMobileNumberBox.getText().toString());
                                    // The caller receives the number as it appears in the box,
                                    // which may have been edited from the one passed in.
                                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                                    getActivity().finish();
                                } else {
                                    mCancelButton.setVisibility(View.VISIBLE);
                                    ShowDialogToUser show = new ShowDialogToUser();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("message", "Verification code mismatched.\n\nEnter the code you received.");
                                    show.setArguments(bundle);
                                    show.show(getActivity().getSupportFragmentManager(), "info");
                                }
                            }
                        } else {
                            // The number must start with "+" and have at least 6 characters; for
                            // example "+12345" passes and "12345678" fails.
                            if (mMobileNumberBox.getText().toString().length() >= 6 && mMobileNumberBox.getText().toString().startsWith("+")) {
                                Random random = new SecureRandom();
                                // nextInt(10000) gives a value from 0 to 9999, and %04d pads it to
                                // four digits, so 42 becomes "0042".
                                sSelf.mVerificationCode = String.format("%04d", random.nextInt(10000));
                                String text = getString(R.string.app_name) + " - Verification Code: " + sSelf.mVerificationCode;

                                // This progress dialog is dismissed in onSMSSend when the provider
                                // reports back.
                                mProgressDialog = new ProgressDialog(sSelf, R.style.CustomProgressBarTheme);
                                mProgressDialog.setCancelable(false);
                                mProgressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                                mProgressDialog.show();

                                // Once this field is non-null, further taps are blocked until
                                // onSMSSend clears it.
                                mSendSmsGatewayService = new SendSMSProvider(sSelf, mMobileNumberBox.getText().toString(), text);
                                mSendSmsGatewayService.execute();
                            } else {

                                // show alert
                                ShowDialogToUser show = new ShowDialogToUser();
                                Bundle bundle = new Bundle();
                                bundle.putString("message", getResources().getString(R.string.alert_mobile_number));
                                show.setArguments(bundle);
                                show.show(getActivity().getSupportFragmentManager(), "info");

                            }

                        }

                    }
                }
            });

            builder.setView(view);
            // This gives showKeyboard and closeKeyboard the input manager they need.
            mInputMethodManager = AppController.getInstance().getInputManager();

            // Create the AlertDialog object and return it
            return builder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // Pressing cancel or finishing without a match leaves mSuccessfullyVerified false, so
            // the activity closes with no result set.
            if (!mSuccessfullyVerified) {
                getActivity().finish();
            }

        }

    }

    /**
     * Shows the "message" argument in a simple dialog with one button; every caller in this class
     * sets that argument before showing it.
     */
    public static class ShowDialogToUser extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_layout, null);
            ((TextView) view.findViewById(R.id.textView)).setText("\n" + getArguments().getString("message"));
            ((Button) view.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            builder.setView(view);
            // Create the AlertDialog object and return it
            return builder.create();
        }


    }

}
