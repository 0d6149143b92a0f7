/*
 * Wraps a team-members reply for Gson in the same shape as the appointments reply, with the status
 * fields at the top level and TeamMember rows under ds.Table. The defaults mean a missing ds or
 * Table gives an empty member list instead of null.
 */
package zalnono.android.appointmentmanager.teamshare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TeamMembersResponse {

    @Expose
    @SerializedName("Status")
    private String status = "";

    @Expose
    @SerializedName("Message")
    private String message = "";

    /**
     * Kept as a String, with "0" as the fallback when the key is absent.
     */
    @Expose
    @SerializedName("UserId")
    private String userId = "0";

    @Expose
    @SerializedName("ds")
    private TeamMembersResponse.Dataset dataset = new TeamMembersResponse.Dataset();

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }

    public TeamMembersResponse.Dataset getDataset() {
        return dataset;
    }

    public class Dataset {

        @Expose
        @SerializedName("Table")
        private ArrayList<TeamMember> teamMembers = new ArrayList<>();

        public ArrayList<TeamMember> getTeamMembers() {
            return teamMembers;
        }
    }
}
