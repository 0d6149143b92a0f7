/*
 * Offers to sign in or sign up for the Auto SMS plan, using hard-coded title, message and button
 * texts. Each choice is passed to the host activity through SubscribeSMSPlanListener, and the
 * neutral Later button only closes the dialog.
 */
package zalnono.android.appointmentmanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import zalnono.android.appointmentmanager.R;

/**
 * The Class SubscribeToSMSPlanDialog
 *
 * This class shows a dialog offering to sign in or sign up for the Auto SMS plan
 */
public class SubscribeToSMSPlanDialog extends DialogFragment {
    /**
     * Set in onAttach; each of its two methods is tied to one of the dialog's action buttons.
     */
    public SubscribeSMSPlanListener subscribeListener;

    /*
     * This interface is used to handle Subscription dialog's action buttons clicks
     */
    public interface SubscribeSMSPlanListener {
        void onTapSignInForAutoSMS();
        void onTapSignUpForAutoSMS();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement SubscribeSMSPlanListener; otherwise attaching fails
            // with a ClassCastException naming the activity.
            this.subscribeListener = (SubscribeSMSPlanListener) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString() +
                    " must implement SubscribeSMSPlanListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Auto SMS Plan");
        builder.setMessage("Sign Up or Sign In for Auto SMS Plan.\n\nIntroductory Price $9.99/month");
        // SIGN IN takes the positive button slot and calls onTapSignInForAutoSMS.
        builder.setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                subscribeListener.onTapSignInForAutoSMS();
            }
        });
        // SIGN UP sits in the negative slot but still calls onTapSignUpForAutoSMS, so the activity
        // must treat it as a real action, not a cancel.
        builder.setNegativeButton("SIGN UP", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                subscribeListener.onTapSignUpForAutoSMS();
            }
        });
        // Unlike the other buttons, this label comes from a string resource; the click only
        // dismisses the dialog.
        builder.setNeutralButton(R.string.label_action_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }
}
