/*
 * Holds one team appointment read from a JSON response by Gson. Each field is mapped from its JSON
 * key by @SerializedName and marked @Expose, and the class has only getters, so its values come
 * only from deserialization or from the field defaults.
 */
package zalnono.android.appointmentmanager.teamshare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TeamAppointment {

    @Expose
    @SerializedName("TeamsAppointmentID")
    private int teamsAppointmentId;

    @Expose
    @SerializedName("BusinessId")
    private int businessId;

    @Expose
    @SerializedName("BookedId")
    private int bookedId;

    /**
     * Starts as an empty string, as do clientLastName, amount and note. Because the class has an
     * implicit no-argument constructor, Gson keeps these defaults when a key is missing, while the
     * other String fields stay null.
     */
    @Expose
    @SerializedName("AppointmentDateTime")
    private String appointmentDateTime = "";

    @Expose
    @SerializedName("ClientId")
    private int clientId;

    @Expose
    @SerializedName("ClientFirstName")
    private String clientFirstName;

    @Expose
    @SerializedName("ClientLastName")
    private String clientLastName = "";

    @Expose
    @SerializedName("MobileNumber")
    private String mobileNumber;

    @Expose
    @SerializedName("ServiceName")
    private String serviceName;

    @Expose
    @SerializedName("ServiceId")
    private int serviceId;

    @Expose
    @SerializedName("Duration")
    private int duration;

    /**
     * The status is kept as the raw int from the response, and this class gives its values no
     * meaning.
     */
    @Expose
    @SerializedName("AppointmentStatus")
    private int appointmentStatus;

    /**
     * The amount arrives as a String, not a number, so callers must parse it before doing any
     * arithmetic.
     */
    @Expose
    @SerializedName("Amount")
    private String amount = "";

    @Expose
    @SerializedName("Note")
    private String note = "";

    @Expose
    @SerializedName("AddedById")
    private int addedById;

    /**
     * The ids of the adder, the assignee and the last updater stay 0 when their keys are absent.
     */
    @Expose
    @SerializedName("AssignedToId")
    private int assignedToId;

    @Expose
    @SerializedName("UpdatedById")
    private int updatedById;

    @Expose
    @SerializedName("IsSynced")
    private String isSynced;

    @Expose
    @SerializedName("DeviceType")
    private String deviceType;

    /**
     * The service color is passed through as received, with no check on its format.
     */
    @Expose
    @SerializedName("ServiceColor")
    private String serviceColor;

    @Expose
    @SerializedName("ClientEmail")
    private String clientEmail;

    public int getTeamsAppointmentId() {
        return teamsAppointmentId;
    }

    public int getBusinessId() {
        return businessId;
    }

    public int getBookedId() {
        return bookedId;
    }

    public String getAppointmentDateTime() {
        return appointmentDateTime;
    }

    public int getClientId() {
        return clientId;
    }

    public String getClientFirstName() {
        return clientFirstName;
    }

    public String getClientLastName() {
        return clientLastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getDuration() {
        return duration;
    }

    public int getAppointmentStatus() {
        return appointmentStatus;
    }

    public String getAmount() {
        return amount;
    }

    public String getNote() {
        return note;
    }

    public int getAddedById() {
        return addedById;
    }

    public int getAssignedToId() {
        return assignedToId;
    }

    public int getUpdatedById() {
        return updatedById;
    }

    public String getIsSynced() {
        return isSynced;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getServiceColor() {
        return serviceColor;
    }

    public String getClientEmail() {
        return clientEmail;
    }
}
