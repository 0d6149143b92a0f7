/*
 * Holds the data of one appointment, or of a customer summary, as mutable fields with plain
 * getters and setters and no validation or derived values. Four constructors each fill a different
 * subset of fields, so which getters return meaningful data depends on how an instance was built.
 * Anything a constructor skips keeps the Java default of null, zero or false until a setter
 * assigns it. Only the no-argument constructor gives the attendee list a non-null starting value.
 */
package zalnono.android.appointmentmanager.adapters;

import java.util.ArrayList;

public class AppointmentModel {
    private String mClientName;
    private String mAppointmentDate;
    private String mNextAppointmentDate;
    private String mEndTimeString;
    private String mNextEndTimeString;
    private String mTypeName;
    private String mNextTypeName;
    private int mStatus;
    private String mStatusString;
    private String mCountryCode;
    private String mContactNumber;
    private String mEmail;
    private String mAddress;
    private int mId;
    private int mAppointmentTypeId;
    private String mTypeColor;
    /**
     * The meaning depends on the constructor: it is the appointment amount in the full and payment
     * constructors, and the due amount in the customer-summary constructor.
     */
    private long mAmount;
    private String summary;
    private String description;
    private String mNote;
    private String mNextNote;
    private String mLocation;
    private String mNextLocation;
    /**
     * Selection flag, set through the full constructor or setIsSelected and false otherwise.
     */
    private boolean mIsSelected;
    private int mReminderFlag;
    private int mSmsReminderFlag;
    private int mReminderCode;
    private int mCalendarEventId;
    private String mImagePath;
    private long mAppointmentLongDate;
    private long mAppointmentLongEndTime;
    /**
     * True only when the contact-based constructor is given true; no setter exists, so every other
     * instance reports false from getFlagForCustomerFromContact.
     */
    private boolean isFromContact;
    private String mAddedBy;
    private String mOnlineCalendarEventId;
    private String mServerAppointmentid;
    /**
     * The three payment totals are stored exactly as passed and the balance is never derived here:
     * given total 500 and received 200, the balance holds whatever value was supplied, not
     * necessarily 300.
     */
    private long mTotalAmount;
    private long mReceivedAmount;
    private long mBalanceAmount;

    /**
     * Only the no-argument constructor replaces this null with an empty list, so getAttendeesList
     * returns null for instances built by the other constructors until setAttendeesList is called.
     */
    private ArrayList<AttendeeModel> mAttendeesList=null;


    /**
     * Leaves every field at its default except the attendee list, so all other values must come
     * through setters.
     */
    public AppointmentModel() {
        mAttendeesList=new ArrayList<AttendeeModel>();
    }

    /**
     * The apartment argument becomes the address, and the last argument, isSyncGoogleCal, is
     * stored as the online calendar event id returned by getOnlineCalendarEventId. The end time,
     * type id, next-appointment fields, status string, summary, description, totals and attendee
     * list are not set here.
     */
    public AppointmentModel(int id, String clientName, String countryCode, String contactNumber, String appointmentDate, long appointmentLongDate,
                            String apartment, String email, String typeName, String typeColor, boolean isSelected, int status, String note, long amount, int reminderFlag,
                            int smsReminderFlag, int reminderCode, String location, int eventId, String imagePath,String addedBy,String appointmentid,String isSyncGoogleCal) {
        mId = id;
        mClientName = clientName;
        mCountryCode = countryCode;
        mContactNumber = contactNumber;
        mAppointmentDate = appointmentDate;
        mAppointmentLongDate = appointmentLongDate;
        mAddress = apartment;
        mEmail = email;
        mTypeName = typeName;
        mTypeColor = typeColor;
        mStatus = status;
        mAmount = amount;
        mNote = note;
        mIsSelected = isSelected;
        mReminderFlag = reminderFlag;
        mSmsReminderFlag = smsReminderFlag;
        mReminderCode = reminderCode;
        mLocation = location;
        mCalendarEventId = eventId;
        mImagePath = imagePath;
        mAddedBy=addedBy;
        mServerAppointmentid=appointmentid;
        mOnlineCalendarEventId=isSyncGoogleCal;
    }

    /**
     * Carries only the date, type, status, amount, colour, note and the three payment totals,
     * leaving client, contact and id fields null or zero.
     */
    public AppointmentModel(String appointmentDate, String type, int status, long amount, String color, String note,
                            long totalamount,long receivedamount,long balanceamount){
        mAppointmentDate = appointmentDate;
        mTypeName = type;
        mTypeColor = color;
        mStatus = status;
        mAmount = amount;
        mNote = note;
        mTotalAmount = totalamount;
        mReceivedAmount = receivedamount;
        mBalanceAmount = balanceamount;
    }

    /**
     * Reuses appointment fields for a customer summary: customerId goes into the id, lastDate into
     * the appointment date string and due into the amount, so getId, getAppointmentDateString and
     * getAmount return those values.
     */
    public AppointmentModel(String clientName, String countryCode, String contactNumber, String email, String apartment, int customerId, String lastDate,
                            long due, String imagePath)
    {
        mClientName = clientName;
        mCountryCode = countryCode;
        mContactNumber = contactNumber;
        mEmail = email;
        mAddress = apartment;
        mId = customerId;
        mAppointmentDate = lastDate;
        mAmount = due;
        mImagePath = imagePath;
    }

    /**
     * The only constructor that sets the from-contact flag; appointment date, amount and status
     * stay at their defaults.
     */
    public AppointmentModel(String clientName, String countryCode, String contactNumber, String email, String apartment, int customerId, boolean isFromContact) {
        mClientName = clientName;
        mContactNumber = contactNumber;
        mCountryCode = countryCode;
        mEmail = email;
        mAddress = apartment;
        mId = customerId;
        this.isFromContact = isFromContact;
    }

    /**
     * Stores the given list reference as is, so later changes to that list show through
     * getAttendeesList, and passing null makes the getter return null.
     */
    public void setAttendeesList(ArrayList<AttendeeModel> arrayList){

        mAttendeesList=arrayList;
    }
    public ArrayList<AttendeeModel> getAttendeesList(){
        return mAttendeesList;
    }


    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public boolean getFlagForCustomerFromContact() {
        return isFromContact;
    }

    public int getCalendarEventId() {
        return mCalendarEventId;
    }

    /**
     * Returns whatever was passed as the last argument of the full constructor; no setter changes
     * it.
     */
    public String getOnlineCalendarEventId() {
        return mOnlineCalendarEventId;
    }

    public void setCalendarEvenId(int eventId) {
        mCalendarEventId = eventId;
    }

    public String getAppointmentLocation() {
        return mLocation;
    }

    public String getServerAppointmentid(){
        return mServerAppointmentid;
    }

    /**
     * The next-appointment getters return null until their matching setNext setter runs, since no
     * constructor assigns them.
     */
    public String getNextAppointmentLocation() {
        return mNextLocation;
    }

    public String getEndTime(){
        return mEndTimeString;
    }

    public String getAddedBy(){
        return mAddedBy;
    }

    public String getNextEndTime() {
        return mNextEndTimeString;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setAppointmentTypeId(int typeId) {
        mAppointmentTypeId = typeId;
    }

    public int getAppointmentTypeId() {
        return mAppointmentTypeId;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public String getNote() {
        return mNote;
    }

    public String getNextNote() {
        return mNextNote;
    }

    public String getTypeColor() {
        return mTypeColor;
    }

    public String getNextTypeName() {
        return mNextTypeName;
    }

    public String getClientName() {
        return mClientName;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getContactNumber() {
        return mContactNumber;
    }

    public String getAppointmentDateString() {
        return mAppointmentDate;
    }

    public String getNextAppointmentDateString() {
        return mNextAppointmentDate;
    }

    public long getAppointmentLongDate() {
        return mAppointmentLongDate;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getEmail() {
        return mEmail;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getStatusString() {
        return mStatusString;
    }

    public long getAmount() {
        return mAmount;
    }

    public int getReminderFlag() {
        return mReminderFlag;
    }

    public int getSmsReminderFlag() {
        return mSmsReminderFlag;
    }

    /**
     * Reads the same field that the full constructor fills from reminderCode and
     * setSmsReminderCode overwrites.
     */
    public int getSmsReminderCode() {
        return mReminderCode;
    }

    public boolean getIsSelected() {
        return mIsSelected;
    }

    /**
     * Zero unless setAppointmentDateLongEnd was called, since no constructor assigns the end time.
     */
    public long getappointmentDateLongEnd(){
        return  mAppointmentLongEndTime;
    }

    public String getDescription(){
        return description;
    }

    public String getSummary(){
        return summary;
    }

    public void setAddedBy(String addedBy){
        mAddedBy=addedBy;
    }

    public void setSmsReminderCode(int code) {
        mReminderCode = code;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    /**
     * Writes the field that getClientName reads; no separate customer name is kept.
     */
    public void setCustomerName(String name) {
        mClientName = name;
    }

    public void setAppointmentDate(String date) {
        mAppointmentDate = date;
    }

    public void setNextAppointmentDate(String date) {
        mNextAppointmentDate = date;
    }

    public void setAppointmentLongDate(long date) {
        mAppointmentLongDate = date;
    }

    public void setAppointmentDateLongEnd(long date){
        mAppointmentLongEndTime = date;
    }

    /**
     * Sets the name read by getTypeName; the type id is separate and only changes through
     * setAppointmentTypeId.
     */
    public void setAppointmentType(String typeName) {
        mTypeName = typeName;
    }

    public void setNextAppointmentType(String typeName) {
        mNextTypeName = typeName;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * The status string is independent of the numeric status, and setStatus does not update it, so
     * both must be set if both are read.
     */
    public void setStatusString(String statusString) {
        mStatusString = statusString;
    }

    public void setAmount(long amount) {
        mAmount = amount;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setContactNumber(String contactNumber) {
        mContactNumber = contactNumber;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setTypeColor(String color) {
        mTypeColor = color;
    }

    public void setNote(String note) {
        mNote = note;
    }

    /**
     * Summary and description have no constructor argument and stay null until these setters run.
     */
    public void setSummary(String summaryt){
        summary=summaryt;
    }

    public void setDescription(String descr){
        description=descr;
    }

    public void setNextNote(String note) {
        mNextNote = note;
    }

    public void setEndTime(String End){
        mEndTimeString = End;
    }

    public void setNextEndTime(String End){
        mNextEndTimeString = End;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public void setNextLocation(String location) {
        mNextLocation = location;
    }

    public long getTotalAmount() {
        return mTotalAmount;
    }

    public void setTotalAmount(long mTotalAmount) {
        this.mTotalAmount = mTotalAmount;
    }

    public long getReceivedAmount() {
        return mReceivedAmount;
    }

    public void setReceivedAmount(long mReceivedAmount) {
        this.mReceivedAmount = mReceivedAmount;
    }

    public long getBalanceAmount() {
        return mBalanceAmount;
    }

    public void setBalanceAmount(long mBalanceAmount) {
        this.mBalanceAmount = mBalanceAmount;
    }
}
