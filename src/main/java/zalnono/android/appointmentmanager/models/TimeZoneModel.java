package zalnono.android.appointmentmanager.models;

/**
 * A time zone entry of TimeZoneList: the GMT offset text (zone, e.g. "GMT+05:30") and the zone's
 * display name (label). Both are fixed at construction.
 */
public class TimeZoneModel {
    private final String zone;
    private final String label;
    /**
     * Selection flag for list display; nothing sets it, so it stays false.
     */
    private boolean isSelected;

    public TimeZoneModel(String zone, String label) {
        this.zone = zone;
        this.label = label;
    }

    public String getZone() {
        return zone;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
