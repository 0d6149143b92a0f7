/*
 * Collects one contact's data. Lists gather every email, number, address and birthday passed in,
 * single "final" fields hold one chosen number, email and address, and further fields hold the
 * name, id, note, dates, an image and a selection flag. The set methods for list fields append
 * instead of replacing, so calling one twice keeps both values. List getters return the live
 * lists, so changes made through them change this model directly.
 */
package zalnono.android.appointmentmanager.models;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ContactModel {

    /**
     * The lists start empty and never null, so a getter called before any add returns an empty
     * list.
     */
    private ArrayList<String> mEmailIdsList = new ArrayList<>();
    private ArrayList<String> mContactNumberList = new ArrayList<>();
    private ArrayList<String> mAddressList = new ArrayList<>();
    private ArrayList<String> mBdayList = new ArrayList<>();
    /**
     * All these strings start as null. mContactBirthdate is set only by setmContactBirthdate,
     * while setBday fills mBdayList, and the two are never linked.
     */
    private String mContactName, mContactBirthdate, mContactAnniversarydate, mId, mNote, mFinalContactNumber, mFinalEmailId, mFinalAddress;
    private Bitmap mContactImageBitmap;
    private boolean mIsSelected;
    /**
     * Starts at 0 until setCustomerId is called.
     */
    private int mCustomerId;

    public void setContactImage(Bitmap contactImage) {
        mContactImageBitmap = contactImage;
    }

    /**
     * Appends to the list. Duplicates and nulls are kept as given, since ArrayList accepts both.
     */
    public void setEmailId(String emailId) {
        mEmailIdsList.add(emailId);
    }

    /**
     * Returns the list itself and not a copy, so a caller that adds or clears entries changes this
     * contact.
     */
    public ArrayList<String> getEmailIdsList() {
        return mEmailIdsList;
    }

    public void setContactNumber(String contactNumber) {
        mContactNumberList.add(contactNumber);
    }

    public ArrayList<String> getContactNumberList() {
        return mContactNumberList;
    }

    public void setAddress(String address) {
        mAddressList.add(address);
    }

    public ArrayList<String> getAddressList() {
        return mAddressList;
    }

    public ArrayList<String> getmBdayList() {
        return mBdayList;
    }

    public void setBday(String bday) {
        mBdayList.add(bday);
    }


    public void setContactId(String id) {
        mId = id;
    }

    public String getContactId() {
        return mId;
    }

    public void setContactName(String name) {
        mContactName = name;
    }

    public String getContactName() {
        return mContactName;
    }

    public String getContactBirthdate() {
        return mContactBirthdate;
    }

    public String getContactAnniversarydate() {
        return mContactAnniversarydate;
    }

    public void setContactAnniversarydate(String contactAnniversarydate) {
        mContactAnniversarydate = contactAnniversarydate;
    }

    public void setmContactBirthdate(String contactBirthdate) {
        mContactBirthdate = contactBirthdate;
    }

    public void setIsSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }

    public boolean getIsSelected() {
        return mIsSelected;
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    public String getNote() {
        return mNote;
    }

    public Bitmap getContactImage() {
        return mContactImageBitmap;
    }

    /**
     * Stores one chosen number separately from mContactNumberList. Setting it neither adds to nor
     * checks against that list.
     */
    public void setFinalContactNumber(String finalContactNumber) {
        mFinalContactNumber = finalContactNumber;
    }

    public String getFinalContactNumber() {
        return mFinalContactNumber;
    }

    public void setFinalEmailId(String finalEmailId) {
        mFinalEmailId = finalEmailId;
    }

    public String getFinalEmailId() {
        return mFinalEmailId;
    }

    public void setFinalAddress(String finalAddress) {
        mFinalAddress = finalAddress;
    }

    public String getFinalAddress() {
        return mFinalAddress;
    }

    public void setCustomerId(int customerId) {
        mCustomerId = customerId;
    }

    public int getCustomerId() {
        return mCustomerId;
    }
}
