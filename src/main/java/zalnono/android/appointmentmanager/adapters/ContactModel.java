/*
 * Holds one contact's data: a picture, growing lists of email ids, phone numbers and addresses, a
 * single chosen final value for each, plus name, note, two ids and a selection flag. The list
 * adders append, and the list getters return the lists themselves, so callers see and can change
 * the held data directly.
 */
package zalnono.android.appointmentmanager.adapters;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ContactModel {

	private Bitmap mContactImageBitmap;
	/**
	 * The lists start empty, never null, so size checks work before anything is added.
	 */
	private ArrayList<String> mEmailIdsList = new ArrayList<String>();
	private ArrayList<String> mContactNumberList = new ArrayList<String>();
	private ArrayList<String> mAddressList = new ArrayList<String>();
	/**
	 * The final values are set separately from the lists and stay null until their setters run.
	 */
	private String mId, mContactName, mNote, mFinalContactNumber,
			mFinalEmailId, mFinalAddress;
	private boolean mIsSelected;
	/**
	 * Defaults to 0 until setCustomerId is called.
	 */
	private int mCustomerId;

	public void setContactImage(Bitmap bitMap) {
		mContactImageBitmap = bitMap;
	}

	/**
	 * Despite the set prefix, each call appends; calling twice with the same string stores it
	 * twice.
	 */
	public void setEmailId(String mAddress) {
		mEmailIdsList.add(mAddress);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<String> getEmailIdsList() {
		return mEmailIdsList;
	}

	public void setContactNumber(String mContactNumber) {
		mContactNumberList.add(mContactNumber);
	}

	public ArrayList<String> getContactNumberList() {
		return mContactNumberList;
	}

	public void setAddress(String mAddress) {
		mAddressList.add(mAddress);
	}

	public ArrayList<String> getAddressList() {
		return mAddressList;
	}

	public void setContactId(String mId) {
		this.mId = mId;
	}

	public String getContactId() {
		return mId;
	}

	public void setContactName(String mContactName) {
		this.mContactName = mContactName;
	}

	public String getContactName() {
		return mContactName;
	}

	public void setIsSelected(boolean mIsSelected) {
		this.mIsSelected = mIsSelected;
	}

	public boolean getIsSelected() {
		return mIsSelected;
	}

	public void setNote(String mNote) {
		this.mNote = mNote;
	}

	public String getNote() {
		return mNote;
	}

	public Bitmap getContactImage() {
		return mContactImageBitmap;
	}

	public void setFinalContactNumber(String mFinalContactNumber) {
		this.mFinalContactNumber = mFinalContactNumber;
	}

	public String getFinalContactNumber() {
		return mFinalContactNumber;
	}

	public void setFinalEmailId(String mFinalEmailId) {
		this.mFinalEmailId = mFinalEmailId;
	}

	public String getFinalEmailId() {
		return mFinalEmailId;
	}

	public void setFinalAddress(String mFinalAddress) {
		this.mFinalAddress = mFinalAddress;
	}

	public String getFinalAddress() {
		return mFinalAddress;
	}

	public void setCustomerId(int mCustomerId) {
		this.mCustomerId = mCustomerId;
	}

	public int getCustomerId() {
		return mCustomerId;
	}
}
