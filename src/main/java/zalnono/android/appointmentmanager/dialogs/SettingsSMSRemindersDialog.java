/*
 * Lets the user choose up to three relative SMS reminder options or a single fixed reminder time.
 * The choices are loaded from shared preferences when the dialog is built and written back when
 * Set is tapped. onCreateDialog inflates the views and restores the saved state, onStart replaces
 * the Set button handler so saving happens without the default auto-dismiss, and onClick switches
 * between spinner mode and fixed-time mode. The fixed time lives in static fields so the nested
 * TimePickerFragment can read and update it, which means onCreateDialog must run before the picker
 * is opened.
 */
package zalnono.android.appointmentmanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.AppConstants;

/**
 * The Class SettingsSMSRemindersDialog
 * <p/>
 * This class provides a dialog which helps the user in setting up default sms reminders for appointments
 */
public class SettingsSMSRemindersDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set in onAttach from the hosting activity; it receives true after the settings are saved,
     * and false when Set is tapped but the save condition fails.
     */
    public OnReminderSettingsListener onReminderSettingsListener;

    private ImageView mReminderNumber1, mReminderNumber2, mReminderNumber3;
    private Spinner mReminderSpinner1, mReminderSpinner2, mReminderSpinner3;

    /**
     * Static, like mIs24HourFormat and mFixedTimeCalendar, because the static TimePickerFragment
     * has no reference to the outer dialog and updates these fields directly.
     */
    private static TextView mFixedTimeTextView;
    private CheckBox mFixedTimeCheckBox;
    private RadioGroup mFixedTimeRadioGroup;

    private SharedPreferences mSharedPrefs;
    private static boolean mIs24HourFormat;
    private AlertDialog mainDialog;

    // Calendar variable to store time set by user
    private static Calendar mFixedTimeCalendar;

    /**
     * Callback the host activity must implement; it is called only from the Set button handler
     * attached in onStart.
     */
    public interface OnReminderSettingsListener {
        void onSetReminderOptions(boolean isSuccess);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnReminderSettingsListener; otherwise attaching fails
        // with a ClassCastException naming the activity.
        try {
            this.onReminderSettingsListener = (OnReminderSettingsListener) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString() + " must implement OnReminderSettingsListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.settings_reminder_sms_layout, null);
        builder.setTitle(R.string.label_sms_reminders);

        // Reminder number and options
        mReminderSpinner1 = (Spinner) view.findViewById(R.id.reminder_1_spinner);
        mReminderSpinner2 = (Spinner) view.findViewById(R.id.reminder_2_spinner);
        mReminderSpinner3 = (Spinner) view.findViewById(R.id.reminder_3_spinner);
        mReminderNumber1 = (ImageView) view.findViewById(R.id.reminder_num_1);
        mReminderNumber2 = (ImageView) view.findViewById(R.id.reminder_num_2);
        mReminderNumber3 = (ImageView) view.findViewById(R.id.reminder_num_3);

        mSharedPrefs = AppController.getInstance().getPrefsManager();
        String timeFormat = mSharedPrefs.getString(AppConstants.TIME_FORMAT,
                "hh:mm a");
        // The pattern's "a" (AM/PM marker) decides the picker layout: the default "hh:mm a" gives
        // a 12-hour picker, while a pattern like "HH:mm" without "a" gives a 24-hour one.
        mIs24HourFormat = !timeFormat.contains("a");

        // Initialize the Fixed time layout views
        this.mFixedTimeCheckBox = (CheckBox) view.findViewById(R.id.fixed_time_check);
        this.mFixedTimeCheckBox.setOnClickListener(this);

        this.mFixedTimeTextView = (TextView) view.findViewById(R.id.fixed_time);
        this.mFixedTimeTextView.setOnClickListener(this);

        this.mFixedTimeRadioGroup = (RadioGroup) view.findViewById(R.id.fixed_time_radio_group);

        // Start from the current time; replaced by the saved fixed time if one exists
        mFixedTimeCalendar = Calendar.getInstance();

        // Restores each spinner's saved position; with nothing saved, the first spinner starts at
        // position 3 and the other two at position 0.
        mReminderSpinner1.setSelection(mSharedPrefs.
                getInt("position_sms_reminder_1", 3), true);
        mReminderSpinner2.setSelection(mSharedPrefs.
                getInt("position_sms_reminder_2", 0), true);
        mReminderSpinner3.setSelection(mSharedPrefs.
                getInt("position_sms_reminder_3", 0), true);

        // Fixed Time Options
        if((mSharedPrefs.getLong("fixed_reminder_time", 0) > 0)) {
            // Low alpha for Reminder Number and disable spinners
            mReminderNumber1.setAlpha(0.2f);
            mReminderNumber2.setAlpha(0.2f);
            mReminderNumber3.setAlpha(0.2f);

            mReminderSpinner1.setEnabled(false);
            mReminderSpinner2.setEnabled(false);
            mReminderSpinner3.setEnabled(false);

            // Reaching here means the stored fixed_reminder_time is above zero, which the code
            // treats as fixed-time mode being on; zero, also the default when the key is absent,
            // means spinner mode. The stored millis restore both the date and the time of day into
            // the calendar.
            mFixedTimeCalendar.setTimeInMillis(mSharedPrefs.getLong("fixed_reminder_time", 0));
            mFixedTimeCheckBox.setChecked(true);
            mFixedTimeCheckBox.setVisibility(View.VISIBLE);

            mFixedTimeTextView.setText(AppController.getInstance().getUserTimeFormatter()
                    .format(mFixedTimeCalendar.getTime()));
            mFixedTimeTextView.setVisibility(View.VISIBLE);

            // A stored 1 selects the on-day option; 2, the default, or any other value selects one
            // day before, matching the 1 or 2 that the Set handler writes.
            if(mSharedPrefs.getInt("position_fixed_time", 2) == 1) {
                mFixedTimeRadioGroup.check(R.id.on_day);
            } else {
                mFixedTimeRadioGroup.check(R.id.one_day_before);
            }

            mFixedTimeRadioGroup.setVisibility(View.VISIBLE);
        }

        builder.setView(view);
        // The null listener only creates the button; its real handler is attached in onStart, so
        // tapping Set does not dismiss the dialog on its own.
        builder.setPositiveButton(R.string.label_set, null);
        // No work is needed here: AlertDialog dismisses itself on this click, and unsaved changes
        // are dropped.
        builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // forces the dialog not to be dismissed but local validation
        mainDialog = (AlertDialog) getDialog();
        if(mainDialog != null) {
            Button positiveButton = mainDialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving happens only when the stored in_app_expiry_date is above zero;
                    // otherwise nothing is written, the dialog closes and the listener gets false.
                    if(mSharedPrefs.getLong("in_app_expiry_date", 0) > 0) {
                        SharedPreferences.Editor editor = mSharedPrefs.edit();
                        editor.putInt("position_sms_reminder_1", mReminderSpinner1.
                                getSelectedItemPosition());
                        editor.putInt("position_sms_reminder_2", mReminderSpinner2.
                                getSelectedItemPosition());
                        editor.putInt("position_sms_reminder_3", mReminderSpinner3.
                                getSelectedItemPosition());

                        // With the checkbox on, the calendar's full millis are stored, so the date
                        // is kept along with the hour and minute. With it off, zero and the
                        // default position 2 are written, and onCreateDialog reads these back as
                        // spinner mode.
                        if(mFixedTimeCheckBox.isChecked()) {
                            editor.putLong("fixed_reminder_time", mFixedTimeCalendar.
                                    getTimeInMillis());

                            if(mFixedTimeRadioGroup.getCheckedRadioButtonId() == R.id.on_day) {
                                editor.putInt("position_fixed_time", 1);
                            } else {
                                editor.putInt("position_fixed_time", 2);
                            }
                        } else {
                            editor.putLong("fixed_reminder_time", 0);
                            editor.putInt("position_fixed_time", 2);
                        }
                        // apply updates the in-memory preferences at once and writes them to disk
                        // in the background, so the listener can read the new values right away.
                        editor.apply();
                        mainDialog.dismiss();
                        onReminderSettingsListener.onSetReminderOptions(true);
                    } else {
                        mainDialog.dismiss();
                        onReminderSettingsListener.onSetReminderOptions(false);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            // The picker takes its initial hour and minute from mFixedTimeCalendar, which
            // onCreateDialog sets up.
            case R.id.fixed_time :
                FragmentManager fragmentManager = getFragmentManager();
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.show(fragmentManager, "time_picker");
                break;

            case R.id.fixed_time_check :
                // The click listener runs after the checkbox has toggled, so isChecked already
                // gives the new state.
                if(mFixedTimeCheckBox.isChecked()) {
                    // Low alpha for Reminder Number
                    mReminderNumber1.setAlpha(0.2f);
                    mReminderNumber2.setAlpha(0.2f);
                    mReminderNumber3.setAlpha(0.2f);

                    mFixedTimeTextView.setVisibility(View.VISIBLE);
                    mFixedTimeRadioGroup.setVisibility(View.VISIBLE);
                    // Each switch into fixed mode resets the day option to one day before and the
                    // time to 09:00, discarding any previously picked time. Seconds, milliseconds
                    // and the date keep their previous values, so checking at 14:37:22 gives
                    // 09:00:22 on the same date.
                    mFixedTimeRadioGroup.check(R.id.one_day_before);

                    // Disable spinners
                    mReminderSpinner1.setEnabled(false);
                    mReminderSpinner2.setEnabled(false);
                    mReminderSpinner3.setEnabled(false);

                    // Set default time for fixed time reminder
                    mFixedTimeCalendar.set(Calendar.HOUR_OF_DAY, 9);
                    mFixedTimeCalendar.set(Calendar.MINUTE, 0);
                    mFixedTimeTextView.setText(AppController.getInstance().getUserTimeFormatter()
                            .format(mFixedTimeCalendar.getTime()));
                } else {
                    // High alpha for Reminder Number
                    mReminderNumber1.setAlpha(1f);
                    mReminderNumber2.setAlpha(1f);
                    mReminderNumber3.setAlpha(1f);

                    // Unchecking hides and clears the fixed-time views but leaves
                    // mFixedTimeCalendar unchanged; the stored value becomes zero only when Set is
                    // tapped.
                    mFixedTimeTextView.setVisibility(View.GONE);
                    mFixedTimeRadioGroup.setVisibility(View.GONE);
                    mFixedTimeRadioGroup.clearCheck();

                    // Enable spinners
                    mReminderSpinner1.setEnabled(true);
                    mReminderSpinner2.setEnabled(true);
                    mReminderSpinner3.setEnabled(true);
                }
                break;
        }
    }

    /*
     * This class helps in the selection of the fixed reminder time
     * via a time picker dialog
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        /**
         * Builds the picker from the outer dialog's static calendar, so
         * SettingsSMSRemindersDialog.onCreateDialog must already have run; the 12- or 24-hour
         * layout follows mIs24HourFormat.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current fixed reminder time as the default values for the picker
            int hour = mFixedTimeCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = mFixedTimeCalendar.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            // 12 or 24 hour layout time picker according to user preference
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    mIs24HourFormat);
        }

        /**
         * Only the hour and minute change, so picking 18:30 turns 09:00 into 18:30 on the same
         * date. The label is reformatted at once with the user's time formatter.
         */
        public void onTimeSet(TimePicker view, int hour, int minute) {
            mFixedTimeCalendar.set(Calendar.HOUR_OF_DAY, hour);
            mFixedTimeCalendar.set(Calendar.MINUTE, minute);
            mFixedTimeTextView.setText(AppController.getInstance().getUserTimeFormatter()
                    .format(mFixedTimeCalendar.getTime()));
        }
    }
}
