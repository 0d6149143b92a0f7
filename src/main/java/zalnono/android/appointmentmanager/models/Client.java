package zalnono.android.appointmentmanager.models;

/**
 * Plain holder for one client (customer) row, plus display-only values that list screens fill
 * in: last appointment, its service and revenue. Birth and anniversary dates are epoch
 * milliseconds, 0 when not set.
 */
public class Client {
    private int clientId;
    private String firstName;
    private String lastName;
    private String mobileNumber;
    private String email;
    private String address;
    private String note;
    private String photoPath;
    private String age;
    private String gender;
    private long birthDate;
    private long anniversaryDate;
    private String createdUpdatedDate;
    /**
     * Device type and push id of a client who booked online; used only for those clients.
     */
    private String deviceType;
    private String pushId;
    /**
     * These three start non-null because ClientAdapter calls length() and equals() on them, and a
     * list row without a last appointment never sets the service name. Revenue "0" means none.
     */
    private String serviceName = "";
    private String lastAppointmentDateTime = "";
    private String revenue = "0";
    /**
     * Position in a search result list; nothing reads it back yet.
     */
    private int index;

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
    }

    public long getAnniversaryDate() {
        return anniversaryDate;
    }

    public void setAnniversaryDate(long anniversaryDate) {
        this.anniversaryDate = anniversaryDate;
    }

    public String getCreatedUpdatedDate() {
        return createdUpdatedDate;
    }

    public void setCreatedUpdatedDate(String createdUpdatedDate) {
        this.createdUpdatedDate = createdUpdatedDate;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getLastAppointmentDateTime() {
        return lastAppointmentDateTime;
    }

    public void setLastAppointmentDateTime(String lastAppointmentDateTime) {
        this.lastAppointmentDateTime = lastAppointmentDateTime;
    }

    public String getRevenue() {
        return revenue;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
