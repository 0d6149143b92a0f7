/*
 * Asks the user to subscribe, with a title and message taken from string resources. Tapping
 * Subscribe now forwards to the host activity's SubscribeListener, and Later only closes the
 * dialog.
 */
package zalnono.android.appointmentmanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import zalnono.android.appointmentmanager.R;

public class SubscribeNowDialog extends DialogFragment {
    public SubscribeListener subscribeListener;

    public interface SubscribeListener {
        void onTapSubscribeNow();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Attaching to an activity that does not implement SubscribeListener fails with a
            // ClassCastException naming the activity.
            this.subscribeListener = (SubscribeListener) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString() +
            " must implement SubscribeListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_subscribe_now);
        builder.setMessage(getString(R.string.label_offered_packages));
        builder.setPositiveButton(R.string.label_subscribe_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog closes the dialog after this click, so the activity's handler does
                // not need to dismiss it.
                subscribeListener.onTapSubscribeNow();
            }
        });
        // Later has no action beyond AlertDialog's default dismissal.
        builder.setNegativeButton(R.string.label_action_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }
}
