package zalnono.android.appointmentmanager.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The view showing one date, handed to a DayDecorator to set its colours.
 */
public class DayView extends TextView {

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
