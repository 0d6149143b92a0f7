package zalnono.android.appointmentmanager.adapters;

/**
 * Appointment counts for one calendar day, split into morning and evening; the calendar grid
 * adapters read the public fields directly. Both start at 0.
 */
public class CountModel {
    public int amCount;
    public int pmCount;
}
