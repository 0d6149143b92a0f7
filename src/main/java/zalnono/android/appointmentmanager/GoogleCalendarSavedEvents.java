package zalnono.android.appointmentmanager;

//Holds the attributes of a saved Google Calendar event.
public class GoogleCalendarSavedEvents {
    /**
     * Times are stored as long values. Their unit is not fixed by this class.
     */
    public String calendarTitle;
    public String eventId;
    public long start;
    public long end;
    public String location;
}
