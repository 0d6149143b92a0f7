/*
 * Holds one row of the combined contacts-with-appointments reply: a customer, the booked service,
 * and the appointment's date, start and end time, duration, note, action and received amount.
 * Server keys differ from the field names, so the SerializedName values must match what the server
 * sends.
 */
package zalnono.android.appointmentmanager.migration.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserData {
    @Expose
    @SerializedName("CustName")
    private String customerName;
    @Expose
    @SerializedName("CustMobileNumber")
    private String customerNumber;
    @Expose
    @SerializedName("CustEmailId")
    private String customerEmailId;
    /**
     * Ids arrive as strings with "0" as the default, so a missing key reads as "0". serviceName
     * below uses the same "0" default.
     */
    @Expose
    @SerializedName("AppointmentTypeId")
    private String serviceId = "0";
    @Expose
    @SerializedName("ServiceTypeName")
    private String serviceName = "0";
    @Expose
    @SerializedName("IsDefault")
    private int isFavouriteService = 0;
    @Expose
    @SerializedName("SlotAppointmentId")
    private String appointmentId = "0";
    /**
     * Date, start time and end time arrive as three separate strings. This class does not parse
     * them or check them against appointmentDuration.
     */
    @Expose
    @SerializedName("AppointmentDate")
    private String appointmentDate;
    @Expose
    @SerializedName("AppointmentTime")
    private String appointmentTime;
    @Expose
    @SerializedName("AppointmentToTime")
    private String appointmentToTime;
    @Expose
    @SerializedName("Action")
    private String action;
    @Expose
    @SerializedName("RemarkNote")
    private String note = "";
    /**
     * Because the field is an int, a non-numeric value in the JSON makes Gson fail the whole
     * response rather than just this field. A missing key leaves 0.
     */
    @Expose
    @SerializedName("AppointmentDuration")
    private int appointmentDuration = 0;
    @Expose
    @SerializedName("ReceivedAmount")
    private String receivedAmount = "";

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getCustomerEmailId() {
        return customerEmailId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public String getAppointmentToTime() {
        return appointmentToTime;
    }

    public String getNote() {
        return note;
    }

    public int getIsFavouriteService() {
        return isFavouriteService;
    }

    public int getAppointmentDuration() {
        return appointmentDuration;
    }

    public String getAction() {
        return action;
    }

    public String getReceivedAmount() {
        return receivedAmount;
    }

    /**
     * receivedAmount is the only field with a setter, so it can be replaced after decoding; its
     * default is an empty string.
     */
    public void setReceivedAmount(String receivedAmount) {
        this.receivedAmount = receivedAmount;
    }
}
