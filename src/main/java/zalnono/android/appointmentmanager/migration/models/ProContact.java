/*
 * Represents one contact from the contact-list reply. Server keys such as ContactName and
 * ContactPhoneNo map onto customer-named fields, so renaming a field is harmless but changing a
 * SerializedName value breaks the mapping.
 */
package zalnono.android.appointmentmanager.migration.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProContact {
    @Expose
    @SerializedName("ContactName")
    private String customerName;
    @Expose
    @SerializedName("ContactPhoneNo")
    private String customerNumber;
    @Expose
    @SerializedName("ContactEmail")
    private String customerEmailId;
    /**
     * The birth date stays as the server's string. birthDateLong below is a separate numeric form
     * that starts at 0 and changes only through its setter.
     */
    @Expose
    @SerializedName("Contactbirthdate")
    private String birthDate;
    @Expose
    @SerializedName("ContactAddress")
    private String address = "";
    @Expose
    @SerializedName("Contactnote")
    private String note;
    /**
     * createdOn and birthDateLong have no Expose or SerializedName. A Gson built to require Expose
     * skips them entirely; otherwise Gson matches them by field name.
     */
    private String createdOn;
    private long birthDateLong = 0;

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getCustomerEmailId() {
        return customerEmailId;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getAddress() {
        return address;
    }

    public String getNote() {
        return note;
    }

    /**
     * Note and address are the only server-mapped fields with setters, so a caller can adjust them
     * after decoding.
     */
    public void setNote(String note) {
        this.note = note;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public long getBirthDateLong() {
        return birthDateLong;
    }

    public void setBirthDateLong(long birthDateLong) {
        this.birthDateLong = birthDateLong;
    }
}
