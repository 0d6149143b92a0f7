/*
 * Carries a team-share reply parsed by Gson: status and message, the user, member and business
 * ids, the business and member names, and the currency symbol read from the Currency key. Each
 * field has a default, so a reply that leaves out a key yields 0, an empty string, or "$" for the
 * currency.
 */
package zalnono.android.appointmentmanager.teamshare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TeamShareResponse {

    @Expose
    @SerializedName("Status")
    private String status = "";

    @Expose
    @SerializedName("Message")
    private String message = "";

    /**
     * Unlike the other reply classes, UserId is an int here, so Gson fails on a non-numeric value
     * for this key.
     */
    @Expose
    @SerializedName("UserId")
    private int userId = 0;

    @Expose
    @SerializedName("MemberId")
    private int memberId = 0;

    @Expose
    @SerializedName("BusinessId")
    private int businessId = 0;

    @Expose
    @SerializedName("BusinessName")
    private String businessName = "";

    @Expose
    @SerializedName("MemberName")
    private String memberName = "";

    @Expose
    @SerializedName("Currency")
    private String currencySymbol = "$";

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getUserId() {
        return userId;
    }

    public int getMemberId() {
        return memberId;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }
}
