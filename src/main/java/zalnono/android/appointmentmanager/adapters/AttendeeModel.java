/*
 * Holds one attendee's name, code, phone number, email, address, deleted flag and photo string,
 * all supplied by the constructor; only the photo can be changed afterwards, through
 * setAttendeePhoto.
 */
package zalnono.android.appointmentmanager.adapters;

public class AttendeeModel {
    private String mAttendeeName;
    private String mCode;
    private String mContactNumber;
    private String mContactEmail;
    private String mContactAddress;
    /**
     * Set once in the constructor and exposed only through getIsDeleted, so an existing instance's
     * deleted state never changes.
     */
    private boolean mIsDeleted;
    private String mContactPhoto;
    public AttendeeModel(String name,String code,String number,String email,String address,boolean isDeleted,String photoUrl){
        mAttendeeName=name;
        mCode=code;
        mContactNumber=number;
        mContactEmail=email;
        mContactAddress=address;
        mIsDeleted=isDeleted;
        mContactPhoto=photoUrl;
    }

    public String getAttendeePhoto() {
        return mContactPhoto;
    }

    public void setAttendeePhoto(String mContactPhoto) {
        this.mContactPhoto = mContactPhoto;
    }

    public String getAttendeeName() {
        return mAttendeeName;
    }

    public String getCode() {
        return mCode;
    }

    public String getAttendeeNumber() {
        return mContactNumber;
    }

    public String getAttendeeEmail() {
        return mContactEmail;
    }

    public String getAttendeeAddress() {
        return mContactAddress;
    }

    public boolean getIsDeleted(){
        return mIsDeleted;
    }
}
