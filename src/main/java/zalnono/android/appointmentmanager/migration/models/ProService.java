/*
 * Describes one service from the services reply: its id, name, duration, cost and color, plus a
 * favourite flag read from IsDefault.
 */
package zalnono.android.appointmentmanager.migration.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProService {
    /**
     * The id is a string with "0" as its default, and the cost is also a string, while the
     * duration is an int. Each value must be handled in its own type.
     */
    @Expose
    @SerializedName("AppointmentTypeId")
    private String serviceId = "0";
    @Expose
    @SerializedName("AppointmentType")
    private String serviceName = "";
    @Expose
    @SerializedName("AppointmentDuration")
    private int serviceDuration;
    @Expose
    @SerializedName("Amount")
    private String defaultCost;
    @Expose
    @SerializedName("Color")
    private String serviceColor;
    /**
     * The IsDefault key is read into an int flag, which stays 0 when the key is absent.
     */
    @Expose
    @SerializedName("IsDefault")
    private int isFavouriteService = 0;
    /**
     * This field is not mapped to any JSON key; it is filled after decoding through setCreatedOn.
     */
    private String createdOn;

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getServiceDuration() {
        return serviceDuration;
    }

    public String getDefaultCost() {
        return defaultCost;
    }

    public String getServiceColor() {
        return serviceColor;
    }

    public int getIsFavouriteService() {
        return isFavouriteService;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }
}
