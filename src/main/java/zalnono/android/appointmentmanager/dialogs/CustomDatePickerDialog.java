/*
 * Shows a single date picker and reports the choice to the host activity through
 * DatePickerListener. An optional appointment date in the arguments presets both the picker and a
 * stored calendar. The neutral button's label follows the current filter name, and it reports the
 * stored calendar with the flag set. OK first copies the picker's year, month and day into that
 * calendar.
 */
package zalnono.android.appointmentmanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.AppConstants;

public class CustomDatePickerDialog extends DialogFragment {
    /**
     * Assigned in onAttach; a host activity without the interface makes attaching throw.
     */
    public DatePickerListener datePickerListener;
    private DatePicker mDatePicker;
    private Calendar mSelectedDate;

    public CustomDatePickerDialog() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            datePickerListener = (DatePickerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement DatePickerListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contentView = (getActivity().getLayoutInflater().inflate(R.layout.custom_date_picker_layout, null));
        mDatePicker = contentView.findViewById(R.id.date_picker);
        builder.setView(contentView);
        // Starts at the current moment; later only year, month and day are changed, so its time of
        // day is kept.
        mSelectedDate = Calendar.getInstance();
        Bundle extras = getArguments();
        // A value of 0 or a missing key leaves the picker at its initial date and the calendar at
        // now.
        if (extras.getLong(AppConstants.APPOINTMENT_DATE, 0) > 0) {
            mSelectedDate.setTimeInMillis(extras.getLong(AppConstants.APPOINTMENT_DATE));
            mDatePicker.updateDate(mSelectedDate.get(Calendar.YEAR), mSelectedDate.get(Calendar.MONTH), mSelectedDate.get(Calendar.DAY_OF_MONTH));
        }
        // An unknown or missing filter name leaves the neutral label empty.
        String currentFilter = extras.getString("current_filter", "");
        String neutralButtonTitle = "";
        if (currentFilter.equals("filter_weekly")) {
            neutralButtonTitle = getString(R.string.label_this_week);
        } else if (currentFilter.equals("filter_daily")) {
            neutralButtonTitle = getString(R.string.label_today);
        } else if (currentFilter.equals("filter_monthly")) {
            neutralButtonTitle = getString(R.string.label_this_month);
        }
        builder.setPositiveButton(R.string.label_action_ok, (dialog, id) -> {
            // A three-field set leaves hour and minute unchanged: a preset of 14:30 on the 3rd,
            // picked to the 9th, yields the 9th at 14:30.
            mSelectedDate.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
            datePickerListener.onDateSelected(false, mSelectedDate);
        });
        builder.setNeutralButton(neutralButtonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Reports the calendar as first set up, ignoring any date scrolled to in the
                // picker.
                datePickerListener.onDateSelected(true, mSelectedDate);
            }
        });
        builder.setNegativeButton(R.string.label_action_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        return builder.create();
    }

    public interface DatePickerListener {
        public void onDateSelected(boolean isTodaySelected, Calendar cal);
    }
}
