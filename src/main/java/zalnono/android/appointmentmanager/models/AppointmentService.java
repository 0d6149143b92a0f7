/*
 * Mutable bean with only the implicit no-argument constructor, so every field starts at its Java
 * default until a setter runs. Each setter stores its argument unchanged and each getter returns
 * it, with no checks or conversions between them.
 */
package zalnono.android.appointmentmanager.models;

/**
 * Plain holder for one bookable service row. The cost is kept as text exactly as entered, the
 * duration is in minutes (0 for an untimed service), and isFavourite and isUsed are 0/1 flags.
 */
public class AppointmentService {
    /**
     * Reads 0 until set; nothing here guarantees uniqueness.
     */
    private int serviceId;
    private String serviceName;
    private int duration;
    private String cost;
    /**
     * Text with no format check; null until set.
     */
    private String color;
    private String description;
    private int isFavourite;
    private int isUsed;
    /**
     * No range is enforced, and an unset limit reads 0.
     */
    private int appointmentLimit;
    /**
     * Creation or last change time, as text.
     */
    private String date;

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Any int is accepted, including negative values.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCost() {
        return cost;
    }

    /**
     * Stored as given, so "12.50" keeps its trailing zero and non-numeric text is accepted too.
     */
    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIsFavourite() {
        return isFavourite;
    }

    /**
     * Any int is stored; the 0/1 meaning is a convention this class does not enforce, and the same
     * holds for setIsUsed.
     */
    public void setIsFavourite(int isFavourite) {
        this.isFavourite = isFavourite;
    }

    public int getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }

    public int getAppointmentLimit() {
        return appointmentLimit;
    }

    public void setAppointmentLimit(int appointmentLimit) {
        this.appointmentLimit = appointmentLimit;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
