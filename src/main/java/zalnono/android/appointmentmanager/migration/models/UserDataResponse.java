/*
 * Decodes the reply of the contacts-with-appointments endpoint: status, message and the
 * ContactServiceObject array, read as UserData rows.
 */
package zalnono.android.appointmentmanager.migration.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserDataResponse {
    @Expose
    @SerializedName("Status")
    private String status = "";
    @Expose
    @SerializedName("Message")
    private String message = "";
    /**
     * The list starts empty, so callers can iterate it even when the reply lacks this key.
     */
    @Expose
    @SerializedName("ContactServiceObject")
    private List<UserData> userDataList = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<UserData> getUserDataList() {
        return userDataList;
    }
}
