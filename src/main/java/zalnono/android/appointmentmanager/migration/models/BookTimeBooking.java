/*
 * Holds one client booking row as Gson decodes it from the Table array of a BookedResponse. Each
 * field is bound to the server's JSON key by SerializedName, and the class has getters and no
 * setters.
 */
package zalnono.android.appointmentmanager.migration.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BookTimeBooking {
    @Expose
    @SerializedName("FirstName")
    private String firstName;
    @Expose
    @SerializedName("LastName")
    private String lastName;
    @Expose
    @SerializedName("MobileNumber")
    private String mobileNumber;
    @Expose
    @SerializedName("Email")
    private String email;
    /**
     * This is kept as the raw string from the server; no date parsing happens in this class.
     */
    @Expose
    @SerializedName("BookedDateTime")
    private String bookedDateTime;
    /**
     * The service id is an int here, while ProService and UserData carry service ids as strings,
     * so comparing across these models needs a conversion.
     */
    @Expose
    @SerializedName("ServiceId")
    private int serviceId;
    @Expose
    @SerializedName("ServiceName")
    private String serviceName;
    @Expose
    @SerializedName("DeviceType")
    private String deviceType;
    /**
     * This starts as an empty string, so a reply without the FCMId key yields "" rather than null.
     * The same holds for OtherServiceName below.
     */
    @Expose
    @SerializedName("FCMId")
    private String FCMId = "";
    /**
     * The value is 1 when the server omits BookingStatus; an explicit value in the JSON replaces
     * it.
     */
    @Expose
    @SerializedName("BookingStatus")
    private int bookingStatus = 1;
    @Expose
    @SerializedName("OtherServiceName")
    private String otherServiceName = "";
    @Expose
    @SerializedName("Duration")
    private int duration;
    @Expose
    @SerializedName("OtherServiceDuration")
    private int otherServiceDuration;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getBookedDateTime() {
        return bookedDateTime;
    }

    public int getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFCMId() {
        return FCMId;
    }

    public int getBookingStatus() {
        return bookingStatus;
    }

    public int getDuration() {
        return duration;
    }

    public int getOtherServiceDuration() {
        return otherServiceDuration;
    }

    public String getOtherServiceName() {
        return otherServiceName;
    }
}
