/*
 * Holds one break entry: an id, the day id it belongs to, two slot strings (breakSlot and
 * userBreakSlot, read and set separately and never linked), and a selection flag. It is a plain
 * mutable bean with no checks, and unlike Appointment it is not Serializable.
 */
package zalnono.android.appointmentmanager.models;

public class BreakTime {


    private int breakId;
    private int dayId;
    private String breakSlot;
    private boolean isSelected;
    private String userBreakSlot;

    public int getBreakId() {
        return breakId;
    }

    public void setBreakId(int breakId) {
        this.breakId = breakId;
    }

    public int getDayId() {
        return dayId;
    }

    public void setDayId(int dayId) {
        this.dayId = dayId;
    }

    public String getBreakSlot() {
        return breakSlot;
    }

    public String getUserBreakSlot() {
        return userBreakSlot;
    }

    public void setUserBreakSlot(String userBreakSlot) {
        this.userBreakSlot = userBreakSlot;
    }

    public void setBreakSlot(String breakSlot) {
        this.breakSlot = breakSlot;

    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
