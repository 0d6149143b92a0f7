/*
 * Decodes the reply that lists a professional's contacts: status text plus the
 * ContactServiceObject array, read as ProContact entries.
 */
package zalnono.android.appointmentmanager.migration.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ContactDataResponse {
    @Expose
    @SerializedName("Status")
    private String status = "";
    @Expose
    @SerializedName("Message")
    private String message = "";
    /**
     * The list starts empty, so a reply without ContactServiceObject gives an empty list rather
     * than null.
     */
    @Expose
    @SerializedName("ContactServiceObject")
    private List<ProContact> contactList = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<ProContact> getContactList() {
        return contactList;
    }
}
