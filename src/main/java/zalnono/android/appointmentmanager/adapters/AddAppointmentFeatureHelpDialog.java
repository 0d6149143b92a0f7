/*
 * Builds a one-button alert dialog announcing two new settings. When its positive button is
 * pressed, it records the acknowledgement by writing true under get_new_feature_dialog in the
 * default shared preferences.
 */
package zalnono.android.appointmentmanager.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import zalnono.android.appointmentmanager.R;

public class AddAppointmentFeatureHelpDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("New Features");
        builder.setMessage("1. Set fixed time for SMS Reminders. Go to Settings -> Reminder SMS -> Fixed Time.\n\n2. Set default location for an appointment. Go to Settings -> Location.");
        // Only the positive button writes the flag, so dismissing the dialog any other way leaves
        // the preference unchanged.
        builder.setPositiveButton(Utility.getHintForDialogButtons("Ok, Got it"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences settingsSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = settingsSharedPreferences.edit();
                editor.putBoolean("get_new_feature_dialog", true);
                // commit() writes synchronously on the calling thread and returns whether the
                // write succeeded, a result that is ignored here.
                editor.commit();
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
