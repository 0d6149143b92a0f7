package zalnono.android.appointmentmanager.models;

/**
 * An appointment waiting to be written to, or removed from, the user's Google Calendar. Start and
 * end are epoch milliseconds; calendarEventId is the Google event id, which the sync service
 * reads as "not created yet" when it is "0".
 */
public class GoogleAppointment {
    private int appointmentId;
    private int appointmentStatus;
    private long appointmentStartTime;
    private long appointmentEndTime;
    private String note;
    private String serviceName;
    private String customerName;
    private String calendarEventId;

    public int getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(int appointmentId) {
        this.appointmentId = appointmentId;
    }

    public int getAppointmentStatus() {
        return appointmentStatus;
    }

    public void setAppointmentStatus(int appointmentStatus) {
        this.appointmentStatus = appointmentStatus;
    }

    public long getAppointmentStartTime() {
        return appointmentStartTime;
    }

    public void setAppointmentStartTime(long appointmentStartTime) {
        this.appointmentStartTime = appointmentStartTime;
    }

    public long getAppointmentEndTime() {
        return appointmentEndTime;
    }

    public void setAppointmentEndTime(long appointmentEndTime) {
        this.appointmentEndTime = appointmentEndTime;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCalendarEventId() {
        return calendarEventId;
    }

    public void setCalendarEventId(String calendarEventId) {
        this.calendarEventId = calendarEventId;
    }
}
