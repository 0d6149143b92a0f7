package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * TimePicker whose minute wheel steps by the interval saved under KEY_TIME_PICKER_INTERVAL.
 * After init, getCurrentMinute, setCurrentMinute and onTimeChanged work in steps, not minutes:
 * with a 10 minute interval, step 4 is 40 minutes. Needs spinner mode
 * (android:timePickerMode="spinner"); in clock mode the minutes stay plain.
 */
public class CustomTimePickerView extends TimePicker {

	public CustomTimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces the 0-59 minute values by one entry per interval step.
	 */
	public void init(Context context) {
		int interval = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(ConstantsBunch.KEY_TIME_PICKER_INTERVAL, 10);
		NumberPicker minutePicker = findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
		if (minutePicker == null) {
			return;
		}
		String[] labels = new String[60 / interval];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = String.format(Locale.getDefault(), "%02d", i * interval);
		}
		// Values go before the labels, since the labels must cover the whole range.
		minutePicker.setDisplayedValues(null);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(labels.length - 1);
		minutePicker.setDisplayedValues(labels);
	}
}
