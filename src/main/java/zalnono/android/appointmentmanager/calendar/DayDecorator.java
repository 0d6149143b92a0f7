package zalnono.android.appointmentmanager.calendar;

/**
 * Use this to set custom colours to dates.
 *
 */

public interface DayDecorator {

    /**
     * Decorates the given date view.
     *
     * @param dayView the view representing the date
     */
    void decorate(DayView dayView);
}
