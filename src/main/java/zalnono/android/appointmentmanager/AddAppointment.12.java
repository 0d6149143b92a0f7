/*
 * Sends a booking built from the activity's appointment data to a web service on a background
 * thread, behind a progress dialog. The inner AsyncTask's constructor captures the values and
 * formats the date and time. When editing, it also replaces the client details, action and amount
 * with values from the activity's own state. doInBackground checks connectivity first. While the
 * saved-status preference is false, it reads business and team data from the local database and
 * uploads them before posting the booking. The task reaches mSharedPrefs, mAttendeeList,
 * mAppointmentStatus and mAmountEditText, some through sThisInstance, so that reference must be
 * set before the task is created.
 */
package zalnono.android.appointmentmanager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import zalnono.android.appointmentmanager.adapters.AppointmentDatabaseAdapter;
import zalnono.android.appointmentmanager.adapters.AttendeeModel;
import zalnono.android.appointmentmanager.adapters.ConstantsBunch;
import zalnono.android.appointmentmanager.adapters.PurchaseConfirmationDialog;
import zalnono.android.appointmentmanager.adapters.RemindBeforeSingleChoiceDialogFragment;
import zalnono.android.appointmentmanager.adapters.Utility;
import zalnono.android.appointmentmanager.adapters.WebCommunication;

public class AddAppointment
		extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
		View.OnFocusChangeListener, View.OnTouchListener,
		RemindBeforeSingleChoiceDialogFragment.AlertSetReminderListener, PurchaseConfirmationDialog.OnClickPurchaseListener,
		AdapterView.OnItemSelectedListener, SPInAppBillingHandler.PurchaseStatusEvent, TextWatcher{

	/**
	 * When true, the task treats the booking as an edit. It takes the client from the first
	 * attendee, derives the action from the status and may use the stored server id.
	 */
	private boolean mIsUpdate = false;
	private SharedPreferences mSharedPrefs;
	private ArrayList<AttendeeModel> mAttendeeList;
	/**
	 * 1 forces the action to "COMPLETE" and lets the amount field be read; 2 forces "CANCEL"; any
	 * other value keeps the caller's action.
	 */
	private int mAppointmentStatus = 0;
	private EditText mAmountEditText;
	/**
	 * Static handle the task uses as the dialog context and to reach the attendee list; it is
	 * dereferenced without a null check.
	 */
	static AddAppointment sThisInstance;
	private AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
	/**
	 * Sent as the appointment id on an edit when isNext is false; it stays "0" until assigned.
	 */
	private String mSavedAppointmentIdToServer = "0";

    /**
     * Captures booking data on the UI thread, uploads it in doInBackground and keeps the server
     * replies in response and saveBusinessDetailsResponse.
     */
    private class BookOnlineAppointmentWithYourTeam extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
        boolean isInternet = false;
		/**
		 * Stays "0" when offline, because doInBackground assigns it only after Utility.isOnline
		 * returns true.
		 */
		String response = "0";
		String saveBusinessDetailsResponse = "0";
		String appointmentId = "";
		long amount = 0;
		String businessId = "0";
		String clientName = "";
		String phoneNumber = "";
		String emailId = "";
		String appointmentType = "";
		String date = "";
		String time = "";
		String action = "";
		String device = "";
		String expiryStringVal = "";
		int repeatId = 0;
		SimpleDateFormat dateformat;
		SimpleDateFormat timeformat;
		String teamMemberGmailId;
        String note;

		public BookOnlineAppointmentWithYourTeam(String appointmentId, String teamMemberGmailId, String clientName,
									   String phoneNumber, String emailId, String appointmentType, long appointmentDate,
									   String action, String device, boolean isNext, long amount, String expiryStringVal,
									   int repeatId, String note) {
			response = "0";
			this.appointmentId = appointmentId;
			this.amount = amount;
			this.businessId = mSharedPrefs.getString("BusinessId", "0");
			this.teamMemberGmailId = teamMemberGmailId;
			this.clientName = clientName;
			this.phoneNumber = phoneNumber;
			this.emailId = emailId;
			this.expiryStringVal = expiryStringVal;
			this.repeatId = repeatId;
            this.note = note;

			this.appointmentType = appointmentType;

			// The spinner's placeholder text counts as no type selected, so an empty type is sent;
			// the match ignores case.
			if(appointmentType.equalsIgnoreCase("Select Appointment Type")){
				this.appointmentType = "";
			}

			java.util.Calendar appointmentDateTime = java.util.Calendar.getInstance();
			appointmentDateTime.setTimeInMillis(appointmentDate);
			// Both formats use the default locale, so month names and the AM/PM marker follow the
			// device language; "hh" gives 12-hour time, so 15:07 becomes "03:07 PM".
			dateformat = new SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.getDefault());
			timeformat = new SimpleDateFormat("hh:mm a", java.util.Locale.getDefault());

			this.date = dateformat.format(new Date(appointmentDate));
			this.time = timeformat.format(new Date(appointmentDate));

			this.action = action;
			this.device = device;

			// On an edit, the passed appointmentId is ignored unless isNext is true.
			if (mIsUpdate && !isNext) {
				this.appointmentId = mSavedAppointmentIdToServer;
			}

			if (mIsUpdate) {
				// Requires a non-empty attendee list; get(0) throws IndexOutOfBoundsException on
				// an empty one.
				this.clientName = sThisInstance.mAttendeeList.get(0).getAttendeeName();
				this.phoneNumber = sThisInstance.mAttendeeList.get(0)
						.getAttendeeNumber();
				this.emailId = sThisInstance.mAttendeeList.get(0)
						.getAttendeeEmail();

				if (mAppointmentStatus == 1) {
					this.action = "COMPLETE";
				} else if (mAppointmentStatus == 2) {
					this.action = "CANCEL";
				}
				// The amount is read only for a completed appointment with non-blank text. The
				// untrimmed text is parsed, so "120" gives 120, while "12.5" or " 120" throws and
				// falls back to 0.
				if ((mAmountEditText.getText().toString().trim().length() != 0)
						&& (mAppointmentStatus == 1)) {
					try {
						this.amount = Long.parseLong(mAmountEditText.getText()
								.toString());
					} catch (NumberFormatException e) {
						this.amount = 0;
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(sThisInstance, "Please Wait..", "Booking Online..");
		}

		@Override
		protected Void doInBackground(Void... params) {
			isInternet = Utility.isOnline();
			if (isInternet) {
				// Business details are uploaded only while this flag is false. When it is true,
				// only the booking is sent.
				if (!mSharedPrefs.getBoolean("status_saved_successfully", false)) {
					String BusinessName = "";
					String OwnerName = "";
					String OwnerEmailId = "";
					String BusinessContactNumber = "";
					String MobileNumber = "";
					String Currency = "";
					String Address = "";
					String NatureOfBusiness = "";
					String teamMembers = "";
					String isTeamShareActive = "N";
					String GCMRegitrationId = "";
					String dateFormat;
					String Latitude = "";
					String Longitude = "";
					int ShowAmount = 0;
					int cancellationBefore = 0;

					String OnlineCalendarExpiryDate = "";
					String TeamshareExpiryDate = "";

					String isOnlineCalendarActive;
					String Notecaption;

					Latitude = mSharedPrefs.getString("latitude",
							"0");
					Longitude = mSharedPrefs.getString("longitude",
							"0");

					// A non-empty expiry string marks team sharing as active, which also decides
					// whether team members are read from the database below.
					if (!expiryStringVal.equals("")) {
						isTeamShareActive = "Y";
					}
					if (mSharedPrefs.getBoolean("is_online_calendar_enabled",
							false)) {
						isOnlineCalendarActive = "Y";
					} else {
						isOnlineCalendarActive = "N";
					}
					String showEmail;
					if (mSharedPrefs.getBoolean("emailPref",false)) {
						showEmail = "1";
					} else {
						showEmail = "0";
					}
					Currency = mSharedPrefs.getString(
							"currencyPref", "$");

					GCMRegitrationId = mSharedPrefs.getString(
							"RegisteredId", "");

					dateFormat = mSharedPrefs.getString(
							ConstantsBunch.KEY_DATE_FORMAT, "dd-MMM-yyyy");

					// The database stays open across the admin query, the team-member read and the
					// building of the appointment-type pairs, and is closed after all three.
					mAppointmentDatabaseAdapter.open();

					Cursor cursor = mAppointmentDatabaseAdapter
							.fetchAdminDetails();
					// If the cursor is null or has no row, every business field stays an empty
					// string and the numeric fields stay 0, apart from cancellationBefore, which
					// remains 0 rather than gaining the +1.
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							BusinessName = cursor
									.getString(cursor
											.getColumnIndex("businessName"));
							OwnerName = cursor
									.getString(cursor
											.getColumnIndex("adminName"));
							OwnerEmailId = cursor
									.getString(cursor
											.getColumnIndex("adminEmailId"));
							BusinessContactNumber = cursor
									.getString(cursor
											.getColumnIndex("businessContactNumber"));
							NatureOfBusiness = cursor
									.getString(cursor
											.getColumnIndex("natureOfBusiness"));
							MobileNumber = cursor
									.getString(cursor
											.getColumnIndex("mobileNumber"));
							Address = cursor
									.getString(cursor
											.getColumnIndex("address"));
							ShowAmount = cursor
									.getInt(cursor
											.getColumnIndex("showAmount"));
							// The stored cancellation time is sent plus one; a stored 2 is
							// uploaded as "3".
							cancellationBefore = cursor
									.getInt(cursor
											.getColumnIndex("cancellationTime")) + 1;
						}
						if (!cursor.isClosed()) {
							cursor.close();
						}
					}

					if (isTeamShareActive.equals("Y")) {
						teamMembers = getTeamMembers(mAppointmentDatabaseAdapter);
					}
					String AppointmentTypeNameWithAmountCSV = makePairsOfAppointmentTypesAndAmount();

					mAppointmentDatabaseAdapter.close();

					Notecaption = mSharedPrefs.getString(
							"business_note", "Note");
					saveBusinessDetailsResponse = new WebCommunication()
							.saveBusinessDetailsToServer(BusinessName,
									OwnerName, OwnerEmailId,
									BusinessContactNumber, MobileNumber,
									Currency, Address, Latitude, Longitude,
									AppointmentTypeNameWithAmountCSV,
									NatureOfBusiness, GCMRegitrationId,
									String.valueOf(ShowAmount), teamMembers,
									String.valueOf(cancellationBefore),
									dateFormat, showEmail,
									isOnlineCalendarActive, isTeamShareActive,
									OnlineCalendarExpiryDate,
									TeamshareExpiryDate, Notecaption);
				}
				// The booking is posted whether or not the business-details upload succeeded;
				// saveBusinessDetailsResponse is not checked before this call.
				response = new WebCommunication().saveOnlineBookingToServer(
						appointmentId, businessId, teamMemberGmailId,
						clientName, phoneNumber, emailId, appointmentType,
						date, time, action, device, String.valueOf(amount), note);
			}
			return null;
		}

		// Builds a comma separated list of "name#email" entries for all team members.
		private String getTeamMembers(AppointmentDatabaseAdapter mHelper) {
			String members = "";
			Cursor memberCursor = mHelper.fetchTeamMembers();
			if (memberCursor != null) {
				if (memberCursor.moveToFirst()) {
					do {
						String name = memberCursor
								.getString(memberCursor
										.getColumnIndex("memberName"));
						String emailId = memberCursor
								.getString(memberCursor
										.getColumnIndex("emailId"));
						String comma = ",";
						// The separator is dropped on the last row, so two members give
						// "n1#e1,n2#e2". A cursor with no rows returns "", and the cursor is
						// closed either way.
						if (memberCursor.isLast()) {
							comma = "";
						}
						members = members + (name + "#" + emailId + comma);
					} while (memberCursor.moveToNext());
				}
				if (!memberCursor.isClosed()) {
					memberCursor.close();
				}
			}
			return members;
		}
	}
}
