package zalnono.android.appointmentmanager.calendar;

import java.util.Date;

/**
 * Interface to notify the outside world about what happened in the calendar.
 *
 */

public interface CalendarListener {

    /**
     * Fired when the user selects a new date.
     *
     * @param date the clicked date
     */
    void onDateSelected(Date date);

    /**
     * Fired when the calendar view is scrolled to another month.
     *
     * @param date A date inside the new month
     */
    void onMonthChanged(Date date);
}
