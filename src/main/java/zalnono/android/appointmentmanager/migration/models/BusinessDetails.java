/*
 * Carries the business profile and request status returned when a professional account is
 * authenticated or its import flag is set. Every field is a String bound by SerializedName to the
 * server's JSON key, including numeric-looking values such as the import flag and picker interval.
 * The class offers getters only.
 */
package zalnono.android.appointmentmanager.migration.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BusinessDetails {
    /**
     * Status and Message hold the server's result for the request; the remaining fields describe
     * the business.
     */
    @Expose
    @SerializedName("Status")
    private String status;
    @Expose
    @SerializedName("Message")
    private String message;
    @Expose
    @SerializedName("BusinessDetailsId")
    private String businessDetailsId;
    @Expose
    @SerializedName("BusinessTypeId")
    private String businessTypeId;
    @Expose
    @SerializedName("BusinessName")
    private String businessName;
    @Expose
    @SerializedName("OwnerName")
    private String ownerName;
    @Expose
    @SerializedName("ContactNumber")
    private String contactNumber;
    @Expose
    @SerializedName("MobileNumber")
    private String mobileNumber;
    @Expose
    @SerializedName("Country")
    private String country;
    /**
     * This is "0" when the key is absent. Because it is a string, any check against it must
     * compare text, not a number or boolean.
     */
    @Expose
    @SerializedName("IsImportedBefore")
    private String isImportedBefore = "0";
    /**
     * This is also a numeric value held as text, with "0" as its default. Converting it to a
     * number is left to the caller, so a non-numeric reply fails at that point rather than during
     * parsing.
     */
    @Expose
    @SerializedName("TimePickerInterval")
    private String timePickerInterval = "0";
    /**
     * TimeZone and Address start as empty strings, so a reply missing either key still gives
     * non-null values.
     */
    @Expose
    @SerializedName("TimeZone")
    private String timeZone = "";
    @Expose
    @SerializedName("Address")
    private String address = "";

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getBusinessDetailsId() {
        return businessDetailsId;
    }

    public String getBusinessTypeId() {
        return businessTypeId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getCountry() {
        return country;
    }

    public String getIsImportedBefore() {
        return isImportedBefore;
    }

    public String getTimePickerInterval() {
        return timePickerInterval;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getAddress() {
        return address;
    }
}
