/*
 * Collects a from and to date with one shared date picker that two buttons switch between, keeping
 * from no later than to. The arguments may preset either end; otherwise the range runs from one
 * month before now to one month after. mIsThisFromDate, set by onClick, decides which stored
 * calendar the picker's change callback checks and updates. On Set, the range goes to
 * DateRangeListener, capped at 90 days unless the customers flag is set. Cancel and an over-long
 * range both report 0, 0.
 */
package zalnono.android.appointmentmanager.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;

public class DateRangePickerDialog extends DialogFragment implements View.OnClickListener {
    public DateRangeListener dateRangeListener;
    private DatePicker mDatePicker;
    private Calendar mFromDateCalendar, mToDateCalendar;
    private SimpleDateFormat mDateFormatter;
    /**
     * True while the picker edits the from date; it starts true because the picker is first set to
     * the from date.
     */
    private boolean mIsThisFromDate = true;
    private Button mFromDateButton, mToDateButton;
    /**
     * When true, the 90-day cap on Set is skipped.
     */
    private boolean fromCustomers = false;

    public DateRangePickerDialog() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            dateRangeListener = (DateRangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement DateRangeListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contentView = (getActivity().getLayoutInflater().inflate(R.layout.date_range_layout, null));
        mDatePicker = contentView.findViewById(R.id.date_picker);
        mFromDateButton = contentView.findViewById(R.id.from_date);
        mToDateButton = contentView.findViewById(R.id.to_date);
        mFromDateButton.setOnClickListener(this);
        mToDateButton.setOnClickListener(this);
        builder.setView(contentView);
        mDateFormatter = AppController.getInstance().getUserDateFormatter();
        mFromDateCalendar = Calendar.getInstance();
        // Callers must supply an arguments bundle; every key in it is optional.
        fromCustomers = getArguments().getBoolean("from_customers", false);

        if (getArguments().getLong("from_date", 0) > 0) {
            mFromDateCalendar.setTimeInMillis(getArguments().getLong("from_date"));
        } else {
            // The default range keeps the current time of day on both ends; for example, now on 15
            // May gives 15 April to 15 June.
            mFromDateCalendar.add(Calendar.MONTH, -1);
        }
        mToDateCalendar = Calendar.getInstance();
        if (getArguments().getLong("to_date", 0) > 0) {
            mToDateCalendar.setTimeInMillis(getArguments().getLong("to_date"));
        } else {
            mToDateCalendar.add(Calendar.MONTH, 1);
        }
        mFromDateButton.setText("From\n" + mDateFormatter.format(mFromDateCalendar.getTimeInMillis()));
        mToDateButton.setText("To\n" + mDateFormatter.format(mToDateCalendar.getTimeInMillis()));
        // The change callback runs on each picker change and checks the pick against the other end
        // before storing it.
        mDatePicker.init(mFromDateCalendar.get(Calendar.YEAR), mFromDateCalendar.get(Calendar.MONTH), mFromDateCalendar.get(Calendar.DAY_OF_MONTH), (datePicker, year, month, day) -> {
            if (mIsThisFromDate) {
                // This checks the newly picked date against the stored other end before applying it.
                Calendar picked = (Calendar) mFromDateCalendar.clone();
                picked.set(year, month, day);
                // Cloning keeps the stored time of day, so the comparison takes time of day into
                // account, and equal instants are allowed. A rejected pick stays visible in the
                // picker while the stored date and button text are unchanged.
                if (picked.getTimeInMillis() > mToDateCalendar.getTimeInMillis()) {
                    Toast.makeText(getActivity(), R.string.alert_start_date, Toast.LENGTH_LONG).show();
                } else {
                    mFromDateCalendar.set(year, month, day);
                    mFromDateButton.setText("From\n" + mDateFormatter.format(mFromDateCalendar.getTimeInMillis()));
                }
            } else {
                Calendar picked = (Calendar) mToDateCalendar.clone();
                picked.set(year, month, day);
                // The to end uses the mirror check, rejecting dates before from with the same
                // message.
                if (picked.getTimeInMillis() < mFromDateCalendar.getTimeInMillis()) {
                    Toast.makeText(getActivity(), R.string.alert_start_date, Toast.LENGTH_LONG).show();
                } else {
                    mToDateCalendar.set(year, month, day);
                    mToDateButton.setText("To\n" + mDateFormatter.format(mToDateCalendar.getTimeInMillis()));
                }
            }
        });
        builder.setPositiveButton(R.string.label_set, (dialog, id) -> {
            if (fromCustomers) {
                dateRangeListener.onSetDateRage(mFromDateCalendar.getTimeInMillis(), mToDateCalendar.getTimeInMillis());
            } else {
                long diffBetweenInMillis = mToDateCalendar.getTimeInMillis() - mFromDateCalendar.getTimeInMillis();
                // toDays truncates, so 90 days and 23 hours still counts as 90 and passes. The
                // dialog still closes after the toast, so the cancel signal is delivered in that case.
                long daysBetween = TimeUnit.MILLISECONDS.toDays(diffBetweenInMillis);
                // Exactly 90 days passes. For example, 1 January to 1 April in a non-leap year is
                // 90 days and is accepted, while 2 April gives 91 and is rejected.
                if (daysBetween > 90) {
                    Toast.makeText(getActivity(), "Date range should be less than 90 days!", Toast.LENGTH_LONG).show();
                    dateRangeListener.onSetDateRage(0, 0);
                } else {
                    dateRangeListener.onSetDateRage(mFromDateCalendar.getTimeInMillis(), mToDateCalendar.getTimeInMillis());
                }
            }
        });
        // The pair 0, 0 is the one signal for both cancel and rejection.
        builder.setNegativeButton(R.string.label_action_cancel, (dialog, id) -> dateRangeListener.onSetDateRage(0, 0));
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        // The flag is switched before updateDate. The change callback that updateDate triggers
        // then checks the newly active end and just re-stores that end's own date.
        switch (view.getId()) {
            case R.id.from_date:
                mIsThisFromDate = true;
                // Highlights the active end's button and dims the other.
                mFromDateButton.setBackgroundColor(Color.parseColor("#99303F9F"));
                mToDateButton.setBackgroundColor(Color.parseColor("#99787878"));
                mDatePicker.updateDate(mFromDateCalendar.get(Calendar.YEAR), mFromDateCalendar.get(Calendar.MONTH), mFromDateCalendar.get(Calendar.DAY_OF_MONTH));
                break;

            case R.id.to_date:
                mIsThisFromDate = false;
                mToDateButton.setBackgroundColor(Color.parseColor("#99303F9F"));
                mFromDateButton.setBackgroundColor(Color.parseColor("#99787878"));
                mDatePicker.updateDate(mToDateCalendar.get(Calendar.YEAR), mToDateCalendar.get(Calendar.MONTH), mToDateCalendar.get(Calendar.DAY_OF_MONTH));
                break;

            default:
                break;
        }
    }

    /**
     * Receives millisecond timestamps; 0 for both stands for no range.
     */
    public interface DateRangeListener {
        public void onSetDateRage(long from, long to);
    }
}
