package com.brabetor.util;

/**
 * Holds the in-app product id strings, the purchase request and response codes, and the preference
 * key names used by the purchase flow.
 */
public class AddFree {
	
	public static final String SKU_ONE_MEMBER_PACKAGE = "am_team_member_package_1";
	
	public static final String SKU = "appointmentmanager.remove.adds";
	public static final String SKU_FIVE_MEMBER_PACKAGE = "am_team_member_package_5";
	// (arbitrary) request code for the purchase flow
	public static final int RC_REQUEST = 1101;
	// Does the user have the premium upgrade?
	public static final String IS_PURCHASED_SUCCESSFULLY = "purchased_successfully";
	/* (arbitrary) Response Code for the purchase flow*/
	public static final int RESPONSE_CODE = 7;
	public static final String KEY_CONFIRM_NOT_PURCHASED = "confirmation";

}
