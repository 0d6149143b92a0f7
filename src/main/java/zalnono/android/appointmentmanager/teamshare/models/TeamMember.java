package zalnono.android.appointmentmanager.teamshare.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A team member, read by Gson from the ds.Table rows of TeamMembersResponse and also built from
 * the local TeamMembers table. The JSON keys are the ones the app sends to AddEditTeamMember.
 * serverMemberId is the server's id; memberId is the local row id and is not part of the JSON.
 */
public class TeamMember {

    private int memberId;

    @Expose
    @SerializedName("MemberId")
    private int serverMemberId;

    @Expose
    @SerializedName("MemberName")
    private String memberName = "";

    @Expose
    @SerializedName("MemberEmail")
    private String memberEmail = "";

    @Expose
    @SerializedName("MemberCode")
    private String memberCode = "";

    @Expose
    @SerializedName("MemberStatus")
    private String memberStatus = "";

    /**
     * Nothing in the app sets these two; they are sent as the empty defaults unless the JSON
     * carried them.
     */
    @Expose
    @SerializedName("FCMToken")
    private String fcmToken = "";

    @Expose
    @SerializedName("DeviceType")
    private String deviceType = "";

    /**
     * Selection flag for the choose-member list only.
     */
    private boolean isSelected;

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getServerMemberId() {
        return serverMemberId;
    }

    public void setServerMemberId(int serverMemberId) {
        this.serverMemberId = serverMemberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberEmail() {
        return memberEmail;
    }

    public void setMemberEmail(String memberEmail) {
        this.memberEmail = memberEmail;
    }

    public String getMemberCode() {
        return memberCode;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public String getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(String memberStatus) {
        this.memberStatus = memberStatus;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
