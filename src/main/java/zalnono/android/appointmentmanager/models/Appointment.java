/*
 * Holds one appointment as a mutable bean: the booked service, its date and time both as strings
 * and as long values, client contact fields, amounts, team fields, and a second set of next*
 * service and time fields. Every field is read and written through a plain getter and setter with
 * no checks. Nothing keeps the year, month, day and time strings in step with the long date and
 * time values. Java serialization writes the whole object, including the selection flag.
 */
package zalnono.android.appointmentmanager.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding, removing
 * or retyping a field changes it, and copies serialized before the change then fail to read back
 * with InvalidClassException.
 */
public class Appointment implements Serializable {
    private int appointmentId;
    private String year;
    private String month;
    private String day;
    private String time;
    private String serviceName;
    /**
     * Starts as an empty string, so a read before any set returns "" and not null. The same holds
     * for billAmount, email, memberName, extraClientCount and mobileNumbersToSMS. The other String
     * fields start as null.
     */
    private String serviceColorCode = "";
    /**
     * Amounts are kept as strings, so any arithmetic needs parsing by the caller, and the default
     * "" does not parse as a number.
     */
    private String billAmount = "";
    private String note;
    /**
     * int fields start at 0, so an id, status, duration or count that was never set reads as 0.
     */
    private int appointmentStatus;
    private int serviceId;
    /**
     * Date and time are separate long values. Nothing here combines them or checks them against
     * the string year, month, day and time.
     */
    private long appointmentDate;
    private long appointmentTime;
    private String receivedAmount;
    private int parentId;
    private int payModeId;
    private String createdUpdatedDate;
    private String weekDay;
    private int serviceDuration;
    private String mobileNumber;
    private String customerFirstName;
    private String customerLastName;
    private int clientId;
    private String email = "";
    private int memberId;
    private int index;

    /**
     * The next* fields have their own setters. Setting one never changes the matching
     * current-appointment field, and they start at 0, null or false.
     */
    private long nextAppointmentDate;
    private long nextAppointmentTime;
    private String completedNote;


    private String nextServiceName;
    private int nextServiceId;
    private int nextServiceDuration;
    private int smsReminderCount;

    /**
     * Not transient, so the selection flag is serialized along with the data.
     */
    private boolean isSelected;
    /**
     * Named with a capital O and accessed through isOtherService and setOtherService.
     */
    private boolean OtherService;
    private boolean nextOtherService;

    /**
     * Starts at 0 until set, like memberId and index.
     */
    private int bookedIdForTeamShare;
    private String memberName = "";
    private String extraClientCount = "";
    private String mobileNumbersToSMS = "";

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getYear() {
        return year;
    }

    /**
     * Stores the value as given, with no format or range check. The other setters do the same.
     */
    public void setYear(String year) {
        this.year = year;

    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getServiceColorCode() {
        return serviceColorCode;
    }

    public void setServiceColorCode(String serviceColorCode) {
        this.serviceColorCode = serviceColorCode;
    }

    public int getAppointmentStatus() {
        return appointmentStatus;
    }

    public void setAppointmentStatus(int appointmentStatus) {
        this.appointmentStatus = appointmentStatus;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public void setBillAmount(String billAmount) {
        this.billAmount = billAmount;
    }

    public int getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(int appointmentId) {
        this.appointmentId = appointmentId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public long getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(long appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public long getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(long appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getReceivedAmount() {
        return receivedAmount;
    }

    public void setReceivedAmount(String receivedAmount) {
        this.receivedAmount = receivedAmount;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getCreatedUpdatedDate() {
        return createdUpdatedDate;
    }

    public void setCreatedUpdatedDate(String createdUpdatedDate) {
        this.createdUpdatedDate = createdUpdatedDate;
    }

    public int getPayModeId() {
        return payModeId;
    }

    public void setPayModeId(int payModeId) {
        this.payModeId = payModeId;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public int getServiceDuration() {
        return serviceDuration;
    }

    public void setServiceDuration(int serviceDuration) {
        this.serviceDuration = serviceDuration;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getCustomerFirstName() {
        return customerFirstName;
    }

    public void setCustomerFirstName(String customerFirstName) {
        this.customerFirstName = customerFirstName;
    }

    public String getCustomerLastName() {
        return customerLastName;
    }

    public void setCustomerLastName(String customerLastName) {
        this.customerLastName = customerLastName;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public long getNextAppointmentDate() {
        return nextAppointmentDate;
    }

    public void setNextAppointmentDate(long nextAppointmentDate) {
        this.nextAppointmentDate = nextAppointmentDate;
    }

    public long getNextAppointmentTime() {
        return nextAppointmentTime;
    }

    public void setNextAppointmentTime(long nextAppointmentTime) {
        this.nextAppointmentTime = nextAppointmentTime;
    }

    public String getCompletedNote() {
        return completedNote;
    }

    public void setCompletedNote(String completedNote) {
        this.completedNote = completedNote;
    }

    public String getNextServiceName() {
        return nextServiceName;
    }

    public void setNextServiceName(String nextServiceName) {
        this.nextServiceName = nextServiceName;
    }

    public int getNextServiceId() {
        return nextServiceId;
    }

    public void setNextServiceId(int nextServiceId) {
        this.nextServiceId = nextServiceId;
    }

    public int getNextServiceDuration() {
        return nextServiceDuration;
    }

    public void setNextServiceDuration(int nextServiceDuration) {
        this.nextServiceDuration = nextServiceDuration;
    }

    public int getSmsReminderCount() {
        return smsReminderCount;
    }

    public void setSmsReminderCount(int smsReminderCount) {
        this.smsReminderCount = smsReminderCount;
    }

    public boolean isOtherService() {
        return OtherService;
    }

    public void setOtherService(boolean otherService) {
        OtherService = otherService;
    }

    public boolean isNextOtherService() {
        return nextOtherService;
    }

    public void setNextOtherService(boolean nextOtherService) {
        this.nextOtherService = nextOtherService;
    }

    public int getBookedIdForTeamShare() {
        return bookedIdForTeamShare;
    }

    public void setBookedIdForTeamShare(int bookedIdForTeamShare) {
        this.bookedIdForTeamShare = bookedIdForTeamShare;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getExtraClientCount() {
        return extraClientCount;
    }

    public void setExtraClientCount(String extraClientCount) {
        this.extraClientCount = extraClientCount;
    }

    public String getMobileNumbersToSMS() {
        return mobileNumbersToSMS;
    }

    public void setMobileNumbersToSMS(String mobileNumbersToSMS) {
        this.mobileNumbersToSMS = mobileNumbersToSMS;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
