/*
 * Gson model of a send reply: the top-level counts and id are read into private fields by key
 * through SerializedName, and each entry of the results array becomes a Result holding one message
 * id.
 */
package zalnono.android.appointmentmanager.onlinecalendar.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessageResponse {

    @SerializedName("multicast_id")
    @Expose
    private long multicast_id;
    @SerializedName("success")
    @Expose
    private int success;
    @SerializedName("failure")
    @Expose
    private int failure;
    @SerializedName("canonical_ids")
    @Expose
    private int canonical_ids;
    /**
     * Public, unlike the other fields, and stays null when the reply has no results key.
     */
    @SerializedName("results")
    @Expose
    public ArrayList<Result> results;

    public long getMulticast_id() {
        return multicast_id;
    }

    public int getSuccess() {
        return success;
    }

    public int getFailure() {
        return failure;
    }

    public int getCanonical_ids() {
        return canonical_ids;
    }

    public ArrayList<Result> getResults() {
        return results;
    }

    public class Result {
        @SerializedName("message_id")
        @Expose
        private String message_id;

        public Result() {
        }

        public String getMessage_id() {
            return message_id;
        }
    }
}
