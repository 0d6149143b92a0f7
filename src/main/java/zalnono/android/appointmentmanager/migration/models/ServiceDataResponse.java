/*
 * Decodes the reply that lists a professional's services, reading the ContactServiceObject array
 * as ProService entries.
 */
package zalnono.android.appointmentmanager.migration.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ServiceDataResponse {
    @Expose
    @SerializedName("Status")
    private String status = "";
    @Expose
    @SerializedName("Message")
    private String message = "";
    /**
     * The contact and user-data replies use the same JSON key; only the element type decides how
     * it is read. The list is empty when the key is missing.
     */
    @Expose
    @SerializedName("ContactServiceObject")
    private List<ProService> serviceList = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<ProService> getServiceList() {
        return serviceList;
    }
}
