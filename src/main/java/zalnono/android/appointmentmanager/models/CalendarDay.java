/*
 * Holds two counters for one calendar day, isWorking (an int, not a boolean) and the
 * booked-appointment count, both starting at 0. The fields have package access, so classes in this
 * package can read them without the getters.
 */
package zalnono.android.appointmentmanager.models;

public class CalendarDay {

    int isWorking;
    int bookedAppointmentsCount;

    public int getIsWorking() {
        return isWorking;
    }

    public void setIsWorking(int isWorking) {
        this.isWorking = isWorking;
    }

    public int getBookedAppointmentsCount() {
        return bookedAppointmentsCount;
    }

    public void setBookedAppointmentsCount(int bookedAppointmentsCount) {
        this.bookedAppointmentsCount = bookedAppointmentsCount;
    }
}
