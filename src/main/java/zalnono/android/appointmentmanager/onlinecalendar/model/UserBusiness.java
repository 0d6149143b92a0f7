/*
 * Gson model of one business account record, filled only by deserialization since it has no
 * setters and no constructor arguments; each private field is bound to a capitalized JSON key and
 * read through a plain getter. Besides profile and location data it carries premium state and push
 * details. The same object also holds Status and Message, so one reply can carry a result status
 * next to the business data.
 */
package zalnono.android.appointmentmanager.onlinecalendar.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserBusiness {

    @SerializedName("UserId")
    @Expose
    private String userId;
    @SerializedName("BusinessName")
    @Expose
    private String businessName;
    @SerializedName("BusinessType")
    @Expose
    private String businessType;
    @SerializedName("EmailId")
    @Expose
    private String emailId;
    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("BusinessContactNumber")
    @Expose
    private String businessContactNumber;
    @SerializedName("BusinessAddress")
    @Expose
    private String businessAddress;
    @SerializedName("Country")
    @Expose
    private String country;
    /**
     * Bound to the key TimeZone1, not TimeZone, so a payload that uses TimeZone leaves this field
     * null.
     */
    @SerializedName("TimeZone1")
    @Expose
    private String timeZone;
    /**
     * Coordinates stay as strings here, as does Altitude, so callers must parse them before doing
     * any arithmetic.
     */
    @SerializedName("Latitude")
    @Expose
    private String latitude;
    @SerializedName("Longitude")
    @Expose
    private String longitude;
    @SerializedName("PushId")
    @Expose
    private String pushId;
    @SerializedName("UserName")
    @Expose
    private String userName;
    @SerializedName("Altitude")
    @Expose
    private String altitude;
    /**
     * Typed Object, so Gson keeps whatever JSON type arrives: a string stays a String, an object
     * becomes a map, a number becomes a Double, and JSON null gives null.
     */
    @SerializedName("FCMServerKey")
    @Expose
    private Object fCMServerKey;
    @SerializedName("PremiumPackage")
    @Expose
    private String premiumPackage;
    @SerializedName("PremiumExpiryDate")
    @Expose
    private String premiumExpiryDate;
    /**
     * Held as a string rather than a boolean, so callers compare text to decide whether the
     * calendar is active.
     */
    @SerializedName("IsOnlineCalendarActive")
    @Expose
    private String isOnlineCalendarActive;
    @SerializedName("Currency")
    @Expose
    private String currency;
    @SerializedName("DeviceType")
    @Expose
    private String deviceType;
    @SerializedName("BusinessWorkingTime")
    @Expose
    private String businessWorkingTime;
    @SerializedName("Status")
    @Expose
    private String status;
    @SerializedName("Message")
    @Expose
    private String message;

    public String getBusinessName() {
        return businessName;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPushId() {
        return pushId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getBusinessContactNumber() {
        return businessContactNumber;
    }

    public String getBusinessAddress() {
        return businessAddress;
    }

    public String getCountry() {
        return country;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * The getter name keeps the lowercase f of the field and returns the untyped value as it was
     * parsed.
     */
    public Object getfCMServerKey() {
        return fCMServerKey;
    }

    public String getPremiumPackage() {
        return premiumPackage;
    }

    public String getPremiumExpiryDate() {
        return premiumExpiryDate;
    }

    public String getIsOnlineCalendarActive() {
        return isOnlineCalendarActive;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getBusinessWorkingTime() {
        return businessWorkingTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }
}
