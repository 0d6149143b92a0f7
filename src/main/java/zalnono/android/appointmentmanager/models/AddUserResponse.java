package zalnono.android.appointmentmanager.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the StoreUserData replies: a status code such as "200", a message, and the
 * server's user id, all as strings.
 */
public class AddUserResponse {

    @Expose
    @SerializedName("Status")
    private String status = "";

    @Expose
    @SerializedName("Message")
    private String message = "";

    /**
     * "0" when the key is absent, which callers treat as no user id.
     */
    @Expose
    @SerializedName("UserId")
    private String userId = "0";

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
