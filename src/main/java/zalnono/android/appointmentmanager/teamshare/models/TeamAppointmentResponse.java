/*
 * Wraps a team-appointments reply for Gson, with Status, Message and UserId at the top level and
 * the appointment rows under ds.Table. Every field has a default, so
 * getDataset().getAppointments() gives an empty list, not null, when ds or Table is absent.
 */
package zalnono.android.appointmentmanager.teamshare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TeamAppointmentResponse {

    @Expose
    @SerializedName("Status")
    private String status = "";

    @Expose
    @SerializedName("Message")
    private String message = "";

    /**
     * UserId is a String here, with "0" as its fallback.
     */
    @Expose
    @SerializedName("UserId")
    private String userId = "0";

    @Expose
    @SerializedName("ds")
    private Dataset dataset = new Dataset();

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }

    public Dataset getDataset() {
        return dataset;
    }

    public class Dataset {

        @Expose
        @SerializedName("Table")
        private ArrayList<TeamAppointment> appointments = new ArrayList<>();

        public ArrayList<TeamAppointment> getAppointments() {
            return appointments;
        }
    }
}
