package zalnono.android.appointmentmanager.models;

/**
 * A scheduled alarm row: the appointment, or the client and event, it belongs to, its trigger
 * time in milliseconds and the request code it was registered with. Unset ids read as 0.
 */
public class ReminderAlarm {
    private int appointmentId;
    private int clientId;
    private int eventId;
    private long alarmTime;
    private int alarmCode;

    public int getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(int appointmentId) {
        this.appointmentId = appointmentId;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getAlarmCode() {
        return alarmCode;
    }

    public void setAlarmCode(int alarmCode) {
        this.alarmCode = alarmCode;
    }
}
